/*
 * Facade over the image pixel objects. Most methods forward to ImagePixelReader, ImagePixelWriter,
 * ImagePixelOptimize and ImagePixelUtils. The logic kept here covers: copying config files without
 * overwriting, filling new pixel elements from a directory config, removing duplicate images
 * across pixel types for the overview, deleting XML files, and exporting to XML or CSV. Failures
 * while copying, deleting or exporting are logged and turned into null, -1 or no action rather
 * than thrown. The listener list is static shared state; it is copied under its lock, and the
 * listeners are then called without holding it.
 */
package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.app.ext.panorama.util.detection.publics.ImagePixelListener;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.detection.detector.pixels.PixelUtil;
import com.torvibex.detection.detector.pixels.PixelsNotConverted;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;

/**
 * Public entry point for the image pixel objects (the XML files next to the images and the
 * image_pixel.ini configuration of their directories). It delegates to the package-private
 * reader, writer and optimizer.
 */
public final class PixelsManager {

	/** Pixel types read by ImagePixelReader.getPixelDetectionObjects */
	private static final int[] TYPE_SOURCES = {0, 1, 2, 3};

	private static final ArrayList<ImagePixelListener> listeners = new ArrayList<ImagePixelListener>();

	private PixelsManager() {
	}

	public static void addImagePixelListener(ImagePixelListener listener) {
		// contains compares with equals, so a listener added twice is notified only once.
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Tells the listeners that image files of the project were deleted or imported.
	 */
	public static void setExtensionAfterDeletingOrImportingFiles(Project project, ProgressMonitor progress) {
		ArrayList<ImagePixelListener> list;
		synchronized (listeners) {
			// The snapshot lets callbacks run without the lock, and registrations made during a
			// callback do not disturb the loop.
			list = new ArrayList<ImagePixelListener>(listeners);
		}
		for (ImagePixelListener listener : list)
			listener.setExtensionAfterDeletingOrImportingFiles(project, progress);
	}

	/**
	 * Whether the directory holds an image pixel config file.
	 */
	public static boolean hasImagePixelConfig(String basePath) {
		// hasImagePixelConfig gives the config file path or null; only its presence matters here.
		return ImagePixelManager.hasImagePixelConfig(basePath) != null;
	}

	/**
	 * Gives the directory of the destination image the image pixel config file of the directory
	 * of the original image, if it has none yet.
	 */
	public static void setImagePixelConfigFile(String originalImagePath, String destinationImagePath) {
		// When the original directory has no config, the path is null and copyConfigFile does
		// nothing.
		copyConfigFile(ImagePixelManager.hasImagePixelConfig(FileSystem.getParentFile(originalImagePath)),
				FileSystem.getParentFile(destinationImagePath));
	}

	/**
	 * Gives every image directory (original and processed) of the project the default image pixel
	 * config file of the extension, where it has none yet.
	 */
	public static void setImagePixelConfigFiles(Project project, File extensionHome) {
		if ((project == null) || (extensionHome == null))
			return;
		// Nothing is copied when the extension home holds no config file.
		String source = ImagePixelManager.hasImagePixelConfig(extensionHome.getPath());
		if (source == null)
			return;
		for (File imageTypeDirectory : ImageDirManager.getImageTypeDirectories(project.getProjectDirectory())) {
			// Only existing 'original' and 'processed' subdirectories of each image type directory
			// receive the file; no directory is created.
			for (String name : new String[] {"original", "processed"}) {
				File directory = new File(imageTypeDirectory, name);
				if (directory.isDirectory())
					copyConfigFile(source, directory.getPath());
			}
		}
	}

	private static void copyConfigFile(String configFile, String directory) {
		if ((configFile == null) || (directory == null))
			return;
		// The target name comes from ImagePixelManager, so the copy always takes the standard
		// config name in the directory.
		String target = ImagePixelManager.getImagePixelConfigFile(directory);
		// An existing config is never overwritten.
		if (FileSystem.exists(target))
			return;
		try {
			Files.copyFile(new File(configFile), new File(target), null);
			Message.print("PixelsManager", "Image pixel config file set : " + target);
		} catch (Exception e) {
			// Errors are only logged; the caller is not told whether the copy happened.
			Message.printError("PixelsManager", e, "Error while copying image pixel config file to '" + target + "'");
		}
	}

	/**
	 * The pixel object of the XML file next to the image, or null.
	 */
	public static PixelDetectionObject findPixelDetectionObject(String orbitFileName, String orbitCameraName, String imagePath) {
		// Same reader call as getPixelDetectionObject, but without an image coordinate, and it
		// returns null instead of a new object.
		return ImagePixelReader.findPixelDetectionObject(false, orbitFileName, orbitCameraName, imagePath, null, false);
	}

	/**
	 * Replaces the pixel elements of the object and writes its XML file.
	 * @return The entry of the annotations dataset, or null if nothing was written.
	 */
	public static AnnotatedDataSetObject savePixelObjects(PixelDetectionObject object,
			PixelDetectionRectangle[] rectangles, PixelDetectionCoordinate[] coordinates,
			PixelDetectionLine[] lines, PixelDetectionArea[] areas) {
		// All four kinds are replaced before writing, so a caller must pass the current elements
		// of every kind it wants to keep.
		object.setPixelRectangles(rectangles);
		object.setPixelCoordinates(coordinates);
		object.setPixelLines(lines);
		object.setPixelAreas(areas);
		return ImagePixelWriter.writePixelDetectionObject(true, object);
	}

	/**
	 * Carries the pixel file of a processed image over to its original image.
	 */
	public static void checkOriginal(Project project, PixelDetectionObject duplicateObject) {
		ImagePixelOptimize.checkOriginal(project, duplicateObject);
	}

	/**
	 * Carries the pixel file of an original image over to its processed image, transformed from
	 * one projection to the other (copied when both are null).
	 */
	public static void optimizeFiles(Project project, ObjectWrapper objectWrapper, String originalLocalPath,
			String destinationLocalPath, PhotoProjection fromPhotoProjection, PhotoProjection toPhotoProjection) {
		ImagePixelOptimize.optimizeFiles(project, objectWrapper, originalLocalPath, destinationLocalPath, fromPhotoProjection, toPhotoProjection);
	}

	/**
	 * Used for refresh of the overview dataset: one entry per project image with pixel objects.
	 */
	public static ArrayList<AnnotatedDataSetObject> getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(Project project,
			ProgressMonitor pm) {
		ArrayList<AnnotatedDataSetObject> list = new ArrayList<AnnotatedDataSetObject>();
		ArrayList<String> images = new ArrayList<String>();
		// Cancelling stops reading further types but returns what was gathered so far. A null from
		// the reader makes the whole method return null.
		for (int typeSource : TYPE_SOURCES) {
			if ((pm != null) && pm.shouldCancel())
				break;
			PixelDetectionObject[] objects = ImagePixelReader.getPixelDetectionObjects(false, project, typeSource);
			if (objects == null)
				return null;
			for (PixelDetectionObject object : objects) {
				// the reader gives an image once per pixel type it holds
				if (images.contains(object.getImageFileName()))
					continue;
				images.add(object.getImageFileName());
				// The count comes from the full object read from the XML file; the type-wise
				// object's own count is used only when that read gives null.
				PixelDetectionObject all = findPixelDetectionObject(object.getOrbitFileName(), object.getOrbitCameraName(), object.getImageFileName());
				list.add(new AnnotatedDataSetObject(object.getOrbitFileName(), object.getOrbitCameraName(),
						object.getImageCoordinate(), all != null ? all.getNumberOfPixelObjects() : object.getNumberOfPixelObjects()));
			}
		}
		return list;
	}
	/**
	 * The pixel object of the XML file next to the image, or a new empty one when it has none.
	 */
	public static PixelDetectionObject getPixelDetectionObject(String orbitFileName, String orbitCameraName, String imagePath,
			CRSCoordinate imageCoordinate) {
		PixelDetectionObject object = ImagePixelReader.findPixelDetectionObject(false, orbitFileName, orbitCameraName, imagePath, imageCoordinate, false);
		// A missing file yields a fresh object rather than null, so callers always get something
		// to add elements to.
		return (object != null) ? object : getNewPixelDetectionObject(orbitFileName, orbitCameraName, imagePath, imageCoordinate);
	}

	/**
	 * A new pixel object of the image, holding the constants of its image pixel config.
	 */
	public static PixelDetectionObject getNewPixelDetectionObject(String orbitFileName, String orbitCameraName, String imagePath,
			CRSCoordinate imageCoordinate) {
		return ImagePixelReader.createNewPixelDetectionObject(orbitFileName, orbitCameraName, imagePath, imageCoordinate);
	}

	/**
	 * The image pixel config of the directory of the image, or null.
	 */
	public static ImagePixelConfig findImagePixelConfig(String imagePath) {
		// A null path gives null without consulting ImagePixelUtils.
		return (imagePath == null) ? null : ImagePixelUtils.getImagePixelConfig(imagePath);
	}

	/**
	 * Forgets the image pixel configs read so far (they are read again on their next use).
	 */
	public static void clearImagePixelConfigs() {
		ImagePixelUtils.clearImagePixelConfigs();
	}

	/** The new pixel elements get the attributes and the tag name of the config of the image. */
	private static ImagePixelConfig getElementConfig(String imagePath) {
		return findImagePixelConfig(imagePath);
	}

	public static PixelDetectionCoordinate createPixelDetectionCoordinate(String imagePath, Coord2dDouble coordinate, String tags) {
		PixelDetectionCoordinate element = new PixelDetectionCoordinate(coordinate);
		ImagePixelConfig config = getElementConfig(imagePath);
		// Without a config, the element carries only the tags passed in.
		if (config != null) {
			element.addAttributes(config.getAttributes());
			element.setNameTags(ImagePixelUtils.getNameTag(config.getTags()));
		}
		// Set in every case, after any attributes and name tags from the config.
		element.setTags(tags);
		return element;
	}

	public static PixelDetectionRectangle createPixelDetectionRectangle(String imagePath, Rectangle2D.Double rectangle, String tags) {
		// Same steps as createPixelDetectionCoordinate, applied to a rectangle.
		PixelDetectionRectangle element = new PixelDetectionRectangle(rectangle);
		ImagePixelConfig config = getElementConfig(imagePath);
		if (config != null) {
			element.addAttributes(config.getAttributes());
			element.setNameTags(ImagePixelUtils.getNameTag(config.getTags()));
		}
		element.setTags(tags);
		return element;
	}

	public static PixelDetectionLine createPixelDetectionLine(String imagePath, SPath line, String tags) {
		// Same steps as createPixelDetectionCoordinate, applied to a line path.
		PixelDetectionLine element = new PixelDetectionLine(line);
		ImagePixelConfig config = getElementConfig(imagePath);
		if (config != null) {
			element.addAttributes(config.getAttributes());
			element.setNameTags(ImagePixelUtils.getNameTag(config.getTags()));
		}
		element.setTags(tags);
		return element;
	}

	public static PixelDetectionArea createPixelDetectionArea(String imagePath, SPath area, String tags) {
		// Same steps as createPixelDetectionCoordinate, applied to an area path.
		PixelDetectionArea element = new PixelDetectionArea(area);
		ImagePixelConfig config = getElementConfig(imagePath);
		if (config != null) {
			element.addAttributes(config.getAttributes());
			element.setNameTags(ImagePixelUtils.getNameTag(config.getTags()));
		}
		element.setTags(tags);
		return element;
	}

	/**
	 * Deletes the XML file of the image (and the pixel file of the original image of a processed
	 * one).
	 * @return The entry of the annotations dataset (no items left), or null if nothing was deleted.
	 */
	private static AnnotatedDataSetObject deleteXmlFile(Project project, String orbitFileName, String orbitCameraName,
			String imagePath, CRSCoordinate imageCoordinate) {
		try {
			String xmlFile = ImagePixelUtils.getImageXmlFile(imagePath);
			// Null is returned when the image has no XML path, the file is absent or deleting it
			// fails. The original image's file is handled only after a successful delete.
			if ((xmlFile == null) || !FileSystem.exists(xmlFile) || !FileSystem.deleteFile(xmlFile))
				return null;
			Message.print("PixelsManager", "Pixel file deleted : " + xmlFile);
			ImagePixelOptimize.deleteOriginal(project, orbitFileName, orbitCameraName, imagePath);
			// The entry reports 0 pixel objects, matching the deleted file.
			return new AnnotatedDataSetObject(orbitFileName, orbitCameraName, imageCoordinate, 0);
		} catch (Exception e) {
			Message.printError("PixelsManager", e, "Error while deleting the pixel file of '" + imagePath + "'");
			return null;
		}
	}

	public static AnnotatedDataSetObject deletePixelObjects(Project project, PixelDetectionObject object) {
		// The names, image path and coordinate are taken from the object itself.
		return deleteXmlFile(project, object.getOrbitFileName(), object.getOrbitCameraName(), object.getImageFileName(),
				object.getImageCoordinate());
	}

	public static AnnotatedDataSetObject deleteXmlFile(Project project, ImageAnnotationItem item) {
		return deleteXmlFile(project, item.getOrbitFileName(), item.getOrbitCameraName(), item.getImagePath(), item.getImageCoordinate());
	}

	/**
	 * Deletes the XML files of the items.
	 * @return The entries of the annotations dataset of the deleted files.
	 */
	public static ArrayList<AnnotatedDataSetObject> deleteAllXmlFiles(Project project, ArrayList<ImageAnnotationItem> items,
			ProgressMonitor progress) {
		ArrayList<AnnotatedDataSetObject> deleted = new ArrayList<AnnotatedDataSetObject>();
		// A null item list gives an empty result. Items whose file was not deleted are left out,
		// and cancelling keeps the entries deleted so far.
		for (int i = 0; (items != null) && (i < items.size()); i++) {
			if ((progress != null) && progress.shouldCancel())
				break;
			AnnotatedDataSetObject object = deleteXmlFile(project, items.get(i));
			if (object != null)
				deleted.add(object);
		}
		return deleted;
	}

	/**
	 * Exports the pixel objects of the items: into one XML file (the XML content of every image
	 * under one root) or, for any other extension, a CSV file with one line per pixel object.
	 * @return The number of exported pixel objects, -1 on failure.
	 */
	public static int exportAllPixelObjectsFiles(Project project, String filePath, ArrayList<ImageAnnotationItem> items) {
		if ((filePath == null) || (items == null))
			return -1;
		try {
			// Only a .xml name gives XML output; any other name, such as out.txt, gets CSV text.
			boolean xml = Files.hasExtension(filePath, "xml");
			DataKey root = new DataKey("ImagePixels", "");
			StringBuilder csv = new StringBuilder("OrbitFileName;OrbitCameraName;Image;Type;Tags;Pixels\n");
			// Both outputs are built in memory, and only one of them is written, after all items
			// are read.
			int total = 0;
			for (ImageAnnotationItem item : items) {
				PixelDetectionObject object = ImagePixelReader.findPixelDetectionObject(false, item.getOrbitFileName(),
						item.getOrbitCameraName(), item.getImagePath(), item.getImageCoordinate(), false);
				// Items without a pixel file are skipped and add nothing to the total.
				if (object == null)
					continue;
				// The total counts pixel objects in both formats.
				total += object.getNumberOfPixelObjects();
				if (xml) {
					// The XML export copies the file content as read from disk. A file that cannot
					// be read is left out of the XML, though its count is already in the total.
					DataKey image = DataKeyStore.readFile2(ImagePixelUtils.getImageXmlFile(item.getImagePath()));
					if (image != null)
						root.addChild(new DataKey("Image", item.getImagePath())).addChild(image);
					continue;
				}
				// Fields are separated by ';', values inside the Pixels field by a space, and
				// points of a line or area by ','. For example, a rectangle row reads
				// "run;cam;img.jpg;rectangle;car;10.0 20.0 30.0 40.0".
				String prefix = object.getOrbitFileName() + ";" + object.getOrbitCameraName() + ";" + item.getImageName() + ";";
				for (PixelDetectionCoordinate c : object.getPixelCoordinates())
					csv.append(prefix).append("coordinate;").append(c.getTags()).append(';')
						.append(c.getCoordinate().getX()).append(' ').append(c.getCoordinate().getY()).append('\n');
				for (PixelDetectionRectangle r : object.getPixelRectangles())
					csv.append(prefix).append("rectangle;").append(r.getTags()).append(';').append(r.getRectangle().getMinX()).append(' ')
						.append(r.getRectangle().getMinY()).append(' ').append(r.getRectangle().getMaxX()).append(' ')
						.append(r.getRectangle().getMaxY()).append('\n');
				for (PixelDetectionLine l : object.getPixelLines())
					csv.append(prefix).append("line;").append(l.getTags()).append(';').append(toText(l.getLine())).append('\n');
				for (PixelDetectionArea a : object.getPixelAreas())
					csv.append(prefix).append("area;").append(a.getTags()).append(';').append(toText(a.getArea())).append('\n');
			}
			// writeFile2 receives the root with one Image child per readable file.
			if (xml)
				DataKeyStore.writeFile2(filePath, "Image Pixels", root);
			else
				Files.writeText(new File(filePath), csv.toString());
			return total;
		} catch (Exception e) {
			Message.printError("PixelsManager", e, "Error while exporting the pixel objects to '" + filePath + "'");
			// -1 separates a failed export from a successful export of zero objects.
			return -1;
		}
	}

	private static String toText(SPath path) {
		StringBuilder text = new StringBuilder();
		for (Coordinate c : path.listCoordinates())
			text.append(text.length() == 0 ? "" : ",").append(c.getX()).append(' ').append(c.getY());
		return text.toString();
	}

	/**
	 * The keys (ImagePixelUtils.getPixelCoordinateKey / getPixelRectangleKey form) of the pixel
	 * objects that the last analysis of the target directory could not convert: each row of its
	 * pixels-not-converted file, its columns up to the error message joined with "_".
	 */
	public static ArrayList<String> getListFromPixelsNotConvertedFile(String targetDirectory) {
		PixelsNotConverted table = PixelUtil.getPixelsNotConverted(targetDirectory, false);
		// Without a pixels-not-converted table the result is null, not an empty list.
		if (table == null)
			return null;
		ArrayList<String> keys = new ArrayList<String>();
		// Columns from the error message column onward are dropped; if that header is missing, end
		// is -1 and whole rows are joined.
		int end = java.util.Arrays.asList(table.getHeaders()).indexOf(PixelUtil.TAG_ERROR_MESSAGE);
		for (String[] row : table.getDataRecords()) {
			// Math.min guards rows shorter than the header index. For example, headers A, B and
			// the error message with row r1, 5, bad give the key r1_5.
			int n = (end < 0) ? row.length : Math.min(end, row.length);
			keys.add(String.join("_", java.util.Arrays.copyOf(row, n)));
		}
		return keys;
	}
}
