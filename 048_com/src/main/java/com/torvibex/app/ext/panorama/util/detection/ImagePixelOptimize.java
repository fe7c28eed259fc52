package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Properties;

/**
 *  The ImagePixelOptimize manage the information to optimize pixel locations.
 */
final class ImagePixelOptimize {

	/**
	 * Gets the transformed path.
	 * @param path The path.
	 * @param close If true then we close the path
	 * @param fromPhotoProjection Original projection
	 * @param toPhotoProjection Destination projection
	 */
	private static SPath transformPath(
			SPath path, boolean close,
			PhotoProjection fromPhotoProjection,
			PhotoProjection toPhotoProjection) {
		final SPath pathT = new SPath(path.getCoordinateModel());

		//
		// Transform all coordinates
		//
		final CoordinateIterator iterator = path.getCoordinateIterator();
		while (iterator.hasNext()) {
			final Coord2dDouble coordinate = (Coord2dDouble) iterator.next();

			final double xx = coordinate.getX();
			final double yy = coordinate.getY();

			// Gets the world position of the object on the original projection
			final OPoint3D worldPos = OPoint3D.create();
			// A pixel is mapped through the world. The direction through (xx, yy) plus the source
			// projection position gives a world point, which is then projected into the target
			// projection. Every transform below follows this pattern.
			fromPhotoProjection.getDirectionWorld(0, xx, yy, worldPos);
			worldPos._add(fromPhotoProjection.getPosition());

			// Gets the pixel position on the transformed projection
			final BufferPixelPosition pixel = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos, pixel, true);

			// Add the transformed coordinate into the path
			if (pathT.isEmpty())
				pathT.moveTo(new Coord2dDouble(pixel.fx,  pixel.fy));
			else pathT.lineTo(new Coord2dDouble(pixel.fx,  pixel.fy));
		}

		// Close the path if needed
		if (close)
			pathT.close();

		return pathT;
	}

	/**
	 * Gets the transformed rectangles.
	 * @param rectangles The rectangles.
	 * @param fromPhotoProjection Original projection
	 * @param toPhotoProjection Destination projection
	 */
	private static PixelDetectionRectangle[] transformRectangles(
			PixelDetectionRectangle[] rectangles,
			PhotoProjection fromPhotoProjection,
			PhotoProjection toPhotoProjection) {
		// The output has the same length and index order as the input. Each entry is built on
		// copy() with only its geometry replaced.
		final PixelDetectionRectangle[] rects =
			new PixelDetectionRectangle[rectangles.length];

		for (int i=0; i < rectangles.length; i++) {
			final PixelDetectionRectangle rectangle = rectangles[i];

			// Create a new rectangle
			final PixelDetectionRectangle rectangleT = rectangle.copy();

			final Rectangle2D.Double rect = rectangle.getRectangle();

			final double xMin00 = rect.getMinX();
			final double yMin00 = rect.getMinY();
			final double xMax01 = rect.getMaxX();
			final double yMax11 = rect.getMaxY();

			// Top-left
			final OPoint3D worldPos00 = OPoint3D.create();
			fromPhotoProjection.getDirectionWorld(0, xMin00, yMin00, worldPos00);
			worldPos00._add(fromPhotoProjection.getPosition());
			final BufferPixelPosition pixel00 = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos00, pixel00, true);

			// Top-right
			final OPoint3D worldPos01 = OPoint3D.create();
			fromPhotoProjection.getDirectionWorld(0, xMax01, yMin00, worldPos01);
			worldPos01._add(fromPhotoProjection.getPosition());
			final BufferPixelPosition pixel01 = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos01, pixel01, true);

			// Bottom-right
			final OPoint3D worldPos11 = OPoint3D.create();
			fromPhotoProjection.getDirectionWorld(0, xMax01, yMax11, worldPos11);
			worldPos11._add(fromPhotoProjection.getPosition());
			final BufferPixelPosition pixel11 = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos11, pixel11, true);

			// Bottom-left
			final OPoint3D worldPos10 = OPoint3D.create();
			fromPhotoProjection.getDirectionWorld(0, xMin00, yMax11, worldPos10);
			worldPos10._add(fromPhotoProjection.getPosition());
			final BufferPixelPosition pixel10 = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos10, pixel10, true);

			// Compute new rectangle
			final int minX = Math.min(pixel00.ix, pixel10.ix);
			final int maxX = Math.max(pixel01.ix, pixel11.ix);
			final int minY = Math.min(pixel00.iy, pixel01.iy);
			final int maxY = Math.max(pixel10.iy, pixel11.iy);

			final Rectangle2D.Double rectT = new Rectangle2D.Double(minX, minY, maxX-minX, maxY-minY);

			// Keep the new rectangle
			rectangleT.setRectangle(rectT);

			// Add the rectangle
			rects[i] = rectangleT;
		}

		return rects;
	}

	/**
	 * Gets the transformed coordinates.
	 * @param coordinates The coordinates.
	 * @param fromPhotoProjection Original projection
	 * @param toPhotoProjection Destination projection
	 */
	private static PixelDetectionCoordinate[] transformCoordinates(
			PixelDetectionCoordinate[] coordinates,
			PhotoProjection fromPhotoProjection,
			PhotoProjection toPhotoProjection) {
		final PixelDetectionCoordinate[] coords =
			new PixelDetectionCoordinate[coordinates.length];

		for (int i=0; i < coordinates.length; i++) {
			final PixelDetectionCoordinate coordinate = coordinates[i];

			// Create a new coordinate
			final PixelDetectionCoordinate coordinateT = coordinate.copy();

			final Coord2dDouble coord = coordinate.getCoordinate();

			final double xx = coord.getX();
			final double yy = coord.getY();

			// Gets the world position of the object on the original projection
			final OPoint3D worldPos = OPoint3D.create();
			fromPhotoProjection.getDirectionWorld(0, xx, yy, worldPos);
			worldPos._add(fromPhotoProjection.getPosition());

			// Gets the pixel position on the transformed projection
			final BufferPixelPosition pixel = BufferPixelPosition.create();
			toPhotoProjection.getPixelPositionWorld(worldPos, pixel, true);

			// Keep the new coordinate
			coordinateT.setCoordinate(new Coord2dDouble(pixel.fx, pixel.fy));

			// Add the coordinate
			coords[i] = coordinateT;
		}

		return coords;
	}

	/**
	 * Gets the transformed lines.
	 * @param lines The lines.
	 * @param fromPhotoProjection Original projection
	 * @param toPhotoProjection Destination projection
	 */
	private static PixelDetectionLine[] transformLines(
			PixelDetectionLine[] lines,
			PhotoProjection fromPhotoProjection,
			PhotoProjection toPhotoProjection) {
		final PixelDetectionLine[] recurvedLines =
			new PixelDetectionLine[lines.length];

		for (int i=0; i < lines.length; i++) {
			final PixelDetectionLine line = lines[i];

			// Create a new line
			final PixelDetectionLine lineT = line.copy();

			// Set the transformed line
			final SPath orig = line.getLine();
			final SPath dest = transformPath(orig, false, fromPhotoProjection, toPhotoProjection);

			lineT.setLine(dest);
			recurvedLines[i] = lineT;
		}

		return recurvedLines;
	}

	/**
	 * Gets the transformed areas.
	 * @param areas The areas.
	 * @param fromPhotoProjection Original projection
	 * @param toPhotoProjection Destination projection
	 */
	private static PixelDetectionArea[] transformAreas(
			PixelDetectionArea[] areas,
			PhotoProjection fromPhotoProjection,
			PhotoProjection toPhotoProjection) {
		final PixelDetectionArea[] recurvedAreas =
			new PixelDetectionArea[areas.length];

		for (int i=0; i < areas.length; i++) {
			final PixelDetectionArea area = areas[i];

			// Create a new area
			final PixelDetectionArea areaT = area.copy();

			// Set the transformed area
			final SPath orig = area.getArea();
			final SPath dest = transformPath(orig, true, fromPhotoProjection, toPhotoProjection);

			areaT.setArea(dest);
			recurvedAreas[i] = areaT;
		}

		return recurvedAreas;
	}

	/**
	 *	Copies or transforms the pixel file of the original image to the processed image
	 */
	protected static void optimizeFiles(
			Project project, ObjectWrapper objectWrapper,
			String originalLocalPath, String destinationLocalPath,
			PhotoProjection fromPhotoProjection, PhotoProjection toPhotoProjection) {

		try {
			// This runs before either branch, so the config file is set for the destination even
			// when no pixel file is copied or transformed.
			PixelsManager.setImagePixelConfigFile(originalLocalPath, destinationLocalPath);

			// Is it a duplicate without projection
			if ((fromPhotoProjection == null) && (toPhotoProjection == null)) {
				String originalPixelXmlPath = ImagePixelUtils.getImageXmlFile(originalLocalPath);
				if (FileSystem.exists(originalPixelXmlPath)) {
					// Copy the pixel files to the destination
					String destinationPixelXmlPath = ImagePixelUtils.getImageXmlFile(destinationLocalPath);
					Message.print("ImagePixelOptimize", "Copy original image pixel file '"+originalPixelXmlPath
							+"' to processed image pixel file '"+destinationPixelXmlPath+"'");
					Files.copyFile(
							new File(originalPixelXmlPath),
							new File(destinationPixelXmlPath), null);
				}
				return;
			}

			String fileName = project.getPhotoName(objectWrapper);
			// Both the file name and the camera name are needed to look up the original pixel
			// object. A missing one stops with a warning.
			if (fileName == null) {
				Message.printWarning("ImagePixelOptimize", "No orbit filename found!");
				return;
			}

			String cameraName = PhotoProject.getCameraName(objectWrapper.asDataSetObject());
			if (cameraName == null) {
				Message.printWarning("ImagePixelOptimize", "No orbit camera-name found!");
				return;
			}

			// Get the pixel detection object of the original photo
			PixelDetectionObject originalObject = PixelsManager.findPixelDetectionObject(
					fileName, cameraName, originalLocalPath);
			// Without an original pixel object, nothing is written for the destination.
			if (originalObject == null)
				return;

			// Creates a new object for the destination
			PixelDetectionObject destinationObject = new PixelDetectionObject(
					originalObject.getOrbitFileName(), originalObject.getOrbitCameraName(),
					destinationLocalPath, null);
			destinationObject.addConstants(originalObject.getConstants());

			// Apply the transformation/recoding on all objects
			PixelDetectionRectangle[] rectangles = transformRectangles(
					originalObject.getPixelRectangles(),
					fromPhotoProjection, toPhotoProjection);
			PixelDetectionCoordinate[] coordinates = transformCoordinates(
					originalObject.getPixelCoordinates(),
					fromPhotoProjection, toPhotoProjection);
			PixelDetectionLine[] lines = transformLines(
					originalObject.getPixelLines(), fromPhotoProjection, toPhotoProjection);
			PixelDetectionArea[] areas = transformAreas(
					originalObject.getPixelAreas(), fromPhotoProjection, toPhotoProjection);

			// Update the pixel detection object model
			AnnotatedDataSetObject dataSetObject = PixelsManager.savePixelObjects(
					destinationObject, rectangles, coordinates, lines, areas);
			if (dataSetObject != null)
				Message.print("ImagePixelOptimize", "Processed image pixel file saved!");
			else Message.printError("ImagePixelOptimize", "No processed image pixel file saved!");
		} catch (Exception e) {
			Message.printError("ImagePixelOptimize", e, "Error while optimizing image pixel files");
		}
	}

	/**
	 * Search for the best original object.
	 * @param project The project
	 * @param dataSetName The original dataset name.
	 * @param duplicateObject The object to check.
	 * @param onlyExistingObject If true then only the file names of the original object are needed.
	 */
	private static PixelDetectionObject findOriginalObject(
			Project project, String dataSetName,
			PixelDetectionObject duplicateObject, boolean onlyExistingObject) throws Exception {
		// Get the original dataset
		I_DataSet dataSet = project.getDataSet(dataSetName);
		if (dataSet == null)
			return null;

		// Only a LocalProject is supported
		ProjectType projectType = project.getType();
		// Only a LocalProject is searched. Other project types give null.
		if (! (projectType instanceof LocalProject))
			return null;

		// Get the old filename information
		final String fileName = duplicateObject.getOrbitFileName();
		// The search restricts on both file name and camera name, so both are required.
		if (fileName == null)
			return null;
		final String cameraName = duplicateObject.getOrbitCameraName();
		if (cameraName == null)
			return null;

		// First try to find the original photo with filename and camera name
		for (ModelDefinition modelDefinition : dataSet.getModelDefinitions()) {
			AttributeRestriction restriction = new AttributeRestriction(modelDefinition.getId());

			// Restrict to the file name
			restriction.add(new AttributeRestrictionItem(
					"Attributes",
					PhotoAttributes.FILE_NAME.getName(),
					new Object[] { fileName}, false));

			// Restrict to the camera name
			if (cameraName != null) {
				restriction.add(new AttributeRestrictionItem(
						"Attributes",
						PhotoAttributes.CAMERA_NAME.getName(),
						new Object[] { cameraName}, false));
			}

			ObjectHolder[] objectHolders = dataSet.findObjects(restriction);
			if (objectHolders == null)
				continue;

			// Load the original image from the project
			for (int i=0; i < objectHolders.length; i++) {
				ObjectWrapper objectWrapper = ObjectWrapper.fromHolder(dataSet, objectHolders[i]);

				// Load the original image
				Properties env = new Properties();
				// ForceOriginal is set in the environment passed to getPhotoImage for the matched
				// object.
				env.setProperty("ForceOriginal", "true");
				PhotoImage photoImage = projectType.getPhotoImage(null, objectWrapper, null, env, null, null);
				if (photoImage == null)
					continue;

				// Get the path name of the object
				if (! (photoImage instanceof PhotoImageFile))
					continue;
				PhotoImageFile photoImageFile = (PhotoImageFile) photoImage;
				String originalImageName = photoImageFile.getFileNames()[0];

				// Create the original object
				if (onlyExistingObject)
					return new PixelDetectionObject(fileName, cameraName, originalImageName, null);

				// Get the camera name if needed
				String newCameraName = cameraName;
				if (newCameraName == null)
					newCameraName = PhotoProject.getCameraName(objectWrapper.asDataSetObject());

				PixelDetectionObject originalObject =
					new PixelDetectionObject(fileName, newCameraName, originalImageName, null);

				// Get the original projection for panorama
				if (dataSetName.equals("Panorama")) {
					originalObject.setPhotoAttributes(photoImage);

					// Check if the duplicate object has no projection
					if ((duplicateObject != null) && (duplicateObject.getPhotoProjection() == null)) {
						duplicateObject.setPhotoAttributes(PhotoImageBuffer.createNormalizedPanoramaSphericImage(
								photoImage, 0, 0, null));
					}
				}

				// The first match over all model definitions is returned.
				return originalObject;
			}
		}

		return null;
	}

	/**
	 * Check the original pixel file
	 * @param project The project
	 * @param duplicateObject The duplicate (optimized) image pixel file to check.
	 */
	protected static void checkOriginal(Project project, PixelDetectionObject duplicateObject) {
		if ((project == null) || (duplicateObject == null))
			return;

		try {
			// Only for duplicate image
			String duplicateImageName = duplicateObject.getImageFileName();
			if (duplicateImageName == null)
				return;
			// Only ".omi" images are treated as processed duplicates. Any other image is left
			// alone.
			if (! duplicateImageName.endsWith(".omi"))
				return;

			// Test if the duplicate pixel file exists
			String pixelXmlPath = ImagePixelUtils.getImageXmlFile(duplicateImageName);
			// A missing duplicate pixel file is taken as deleted, and the deletion is carried over
			// to the original instead of syncing pixels.
			boolean onlyExistingObject = ! FileSystem.exists(pixelXmlPath);

			Message.print("ImagePixelOptimize", "Check original pixel file with processed file : "
					+duplicateImageName+" (deleted? "+onlyExistingObject+")");

			// First try to get the original panorama
			PixelDetectionObject originalObject = findOriginalObject(
					project, "Panorama", duplicateObject, onlyExistingObject);
			// No original panorama so let's find the original photo
			if (originalObject == null)
				originalObject = findOriginalObject(
						project, "Planar", duplicateObject, onlyExistingObject);

			// Check if we have the original object
			if (originalObject == null) {
				Message.printError("ImagePixelOptimize", "No original pixel detection object found!");
				return;
			}
			Message.print("ImagePixelOptimize", "We have original pixel detection object = "
					+originalObject.getImageName());

			// If the duplicate file have been deleted, then we delete the original too
			if (onlyExistingObject) {
				String originalImageName = originalObject.getImageFileName();
				String originalPixelXmlPath = ImagePixelUtils.getImageXmlFile(originalImageName);
				if (! FileSystem.exists(originalPixelXmlPath))
					return;

				boolean deleted = FileSystem.deleteFile(originalPixelXmlPath);
				if (deleted)
					Message.print("ImagePixelOptimize", "Original pixel file deleted!");
				else Message.printError("ImagePixelOptimize", "No original pixel file deleted!");
				return;
			}

			// Get the projections for the original object
			PhotoProjection fromPhotoProjection = originalObject.getPhotoProjection();

			// If we have no projection then we copy the duplicate information to the original
			if (fromPhotoProjection == null) {
				originalObject.addConstants(duplicateObject.getConstants());

				// Update the pixel detection object model
				AnnotatedDataSetObject dataSetObject = PixelsManager.savePixelObjects(
						originalObject,
						duplicateObject.getPixelRectangles(),
						duplicateObject.getPixelCoordinates(),
						duplicateObject.getPixelLines(),
						duplicateObject.getPixelAreas());
				if (dataSetObject != null)
					Message.print("ImagePixelOptimize", "Original pixel file saved!");
				else Message.printError("ImagePixelOptimize", "No original pixel file saved!");
				return;
			}

			// Get the projection fo the duplicate object
			PhotoProjection toPhotoProjection = duplicateObject.getPhotoProjection();
			if (toPhotoProjection == null) {
				Message.printError("ImagePixelOptimize", "No processed projection found!");
				return;
			}

			// We have to transform all pixel locations
			originalObject.addConstants(duplicateObject.getConstants());

			// Apply the transformation/recoding on all objects
			PixelDetectionRectangle[] rectangles = transformRectangles(
					duplicateObject.getPixelRectangles(),
					toPhotoProjection, fromPhotoProjection);
			PixelDetectionCoordinate[] coordinates = transformCoordinates(
					duplicateObject.getPixelCoordinates(),
					toPhotoProjection, fromPhotoProjection);
			PixelDetectionLine[] lines = transformLines(
					duplicateObject.getPixelLines(), toPhotoProjection, fromPhotoProjection);
			PixelDetectionArea[] areas = transformAreas(
					duplicateObject.getPixelAreas(), toPhotoProjection, fromPhotoProjection);

			// Update the pixel detection object model
			AnnotatedDataSetObject dataSetObject = PixelsManager.savePixelObjects(
					originalObject, rectangles, coordinates, lines, areas);
			if (dataSetObject != null)
				Message.print("ImagePixelOptimize", "Original pixel file saved!");
			else Message.printError("ImagePixelOptimize", "No original pixel file saved!");
		} catch (Exception e) {
			Message.printError("ImagePixelOptimize", e, "Error while check original file");
		}
	}

	/**
	 * Delete original pixel file if the duplicate pixel file is deleted
	 * @param project The project
	 * @param orbitFileName The orbit filename.
	 * @param orbitCameraName The orbit camera-name
	 * @param duplicateImageName The duplicate image file path name
	 */
	protected static void deleteOriginal(Project project, String orbitFileName, String orbitCameraName,
			String duplicateImageName) {
		if (project == null)
			return;

		try {
			// Only for duplicate image
			if (duplicateImageName == null)
				return;
			if (! duplicateImageName.endsWith(".omi"))
				return;

			// Test if the duplicate pixel file exists
			String pixelXmlPath = ImagePixelUtils.getImageXmlFile(duplicateImageName);
			// Deletion is propagated only when the duplicate pixel file is already gone.
			if (FileSystem.exists(pixelXmlPath))
				return;

			Message.print("ImagePixelOptimize", "Delete original pixel file with processed file : "
					+duplicateImageName);

			// This object carries only names and path and serves solely as search input.
			final PixelDetectionObject duplicateObject =
				new PixelDetectionObject(orbitFileName, orbitCameraName, duplicateImageName, null);

			// First try to get the original panorama
			PixelDetectionObject originalObject = findOriginalObject(
					project, "Panorama", duplicateObject, true);
			// No original panorama so let's find the original photo
			if (originalObject == null)
				originalObject = findOriginalObject(
						project, "Planar", duplicateObject, true);

			// Check if we have the original object
			if (originalObject == null) {
				Message.printError("ImagePixelOptimize", "No original pixel detection object found!");
				return;
			}
			Message.print("ImagePixelOptimize", "We have original pixel detection object = "
					+originalObject.getImageName());

			// Delete the original pixel file
			String originalImageName = originalObject.getImageFileName();
			String originalPixelXmlPath = ImagePixelUtils.getImageXmlFile(originalImageName);
			if (! FileSystem.exists(originalPixelXmlPath))
				return;

			boolean deleted = FileSystem.deleteFile(originalPixelXmlPath);
			if (deleted)
				Message.print("ImagePixelOptimize", "Original pixel file deleted!");
			else Message.printError("ImagePixelOptimize", "No original pixel file deleted!");
		} catch (Exception e) {
			Message.printError("ImagePixelOptimize", e, "Error while check original file");
		}
	}

}
