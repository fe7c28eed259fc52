/*
 * Builds a gridded elevation raster (DEM) from a point cloud, optionally limited to an area of
 * interest and to chosen classification classes. The parameter-list create treats the whole
 * requested bounds as one section and can return the DEM without writing a file. The map-based
 * create cuts the bounds into square sections, writes one raster per section into a temporary
 * folder, merges them with MergeDEM and deletes the folder. Each section runs through
 * createSectionDEM in a fixed order: readCloudPoints bins points into Pixel cells,
 * calculatePixelValues reduces each cell to one height, optional filters then invalidate cells,
 * and gap filling runs last. Every stage polls the monitor and stops with false or null on
 * cancellation, reporting progress inside the range given by its caller.
 */
package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.app.ext.feature_detection.detection.CRSUtils;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create a DEM elevation model from a point cloud and an optional area of interest.
 */
public final class CreateDEM {

	/**
	 * Tag passed to every Message.print and to most cancellation checks, so log lines and stop
	 * messages name this process.
	 */
	protected static final String MODULE = "CreateDEM";
	/**
	 * Selector codes 0 to 3 for the valueOfInterest argument, handed unchanged to
	 * Pixel.calculateValue; they are public static and not final, so any code can reassign them.
	 */
	public static int VALUE_OF_INTEREST_AVERAGE = 0;
	public static int VALUE_OF_INTEREST_HIGHEST = 1;
	public static int VALUE_OF_INTEREST_LOWEST = 2;
	public static int VALUE_OF_INTEREST_MEDIAN = 3;

	/**
	 * Only static members, so no instance is ever created.
	 */
	private CreateDEM() {
		// private constructor - utility class
	}

	/**
	 * Calls Pixel.checkNonHorizontal on every cell with the noise thickness and invalid value;
	 * returns false as soon as the monitor asks to stop, leaving later cells unchecked. Every
	 * entry must be non-null, which calculatePixelValues ensures because it runs first.
	 */
	private static boolean removeNonHorizontal(Pixel[] pixels, double invalidValue, double noiseThickness, 
			ProgressMonitor monitor, double startProgress, double endProgress) {
		Message.print(MODULE, "Removing non-horizontal surfaces.");
		int monitorFrequency = 50; 
		// Progress per pixel; with start 0.5, end 0.7 and 10000 pixels each pixel adds 0.00002, so
		// pixel 5000 reports 0.6. An empty array yields an infinite step that is never used,
		// because the loop does not run.
		double progressRange = (endProgress - startProgress) / (1.0 * pixels.length);
		for (int i = 0; i < pixels.length; i++) {
			if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
				return false;
			}
			// The monitor is updated only on every 50th pixel to keep the number of update calls
			// small.
			if (i % monitorFrequency == 0) {
				StandardDetector.monitorUpdate(monitor, startProgress + progressRange * i);
			}
			pixels[i].checkNonHorizontal(noiseThickness, invalidValue);
		}
		return true;
	}	
	
	/**
	 * Second stage of a section: turns each cell's collected heights into one value through
	 * Pixel.calculateValue, using the selector, the minimum point count and the missing-sample
	 * value. pixelMinPts may be null, as the parameter-list create passes it that way.
	 */
	private static boolean calculatePixelValues(Pixel[] pixels, Integer pixelMinPts, double missingSampleValue, int valueOfInterest,
			ProgressMonitor monitor, double startProgress, double endProgress) {	
		Message.print(MODULE, "Calculating pixel values.");
		int monitorFrequency = 50; 
		double progressRange = (endProgress - startProgress) / (1.0 * pixels.length);
		for (int i = 0; i < pixels.length; i++) {
			if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
				return false;
			}
			if (i % monitorFrequency == 0) {
				StandardDetector.monitorUpdate(monitor, startProgress + progressRange * i);
			}
			// Cells that received no point are still null after readCloudPoints; an empty Pixel is
			// put there so every later stage can call methods on every cell without null checks.
			if (pixels[i] == null) {
				pixels[i] = new Pixel();
			}
			pixels[i].calculateValue(valueOfInterest, pixelMinPts, missingSampleValue);
		}
		return true;
	}	

	/**
	 * Looks at each valid cell together with its neighbours within a square window of radius
	 * horizontalNeighborhood and lets Pixel.checkCarRoof decide, with the vertical threshold,
	 * whether the cell is changed. With radius 2 a cell sees up to 24 neighbours (5 x 5 minus
	 * itself), and fewer at the grid border.
	 */
	private static boolean filterCarRoofs(Pixel[] pixels, int width, int height, 
			double value, int horizontalNeighborhood, double verticalNeighborhood, 
			ProgressMonitor monitor, double startProgress, double endProgress) {	
		Message.print(MODULE, "Filtering car roofs.");	
		int monitorFrequency = 50; 
		// Heights are copied once before the loop, so cells changed by checkCarRoof earlier in the
		// loop do not alter the neighbour values that later cells see.
		double[] heightData = getHeights(pixels);
		double[][] data = Utils.convertTo2D(heightData, width, height);
		double progressRange = (endProgress - startProgress) / (1.0 * pixels.length);
		for (int i = 0; i < pixels.length; i++) {
			if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
				return false;
			}
			if (i % monitorFrequency == 0) {
				StandardDetector.monitorUpdate(monitor, startProgress + progressRange * i);
			}
			// Invalid cells are neither tested nor changed.
			if (pixels[i].isInvalid()) {
				continue;
			}
			// The two indices of this cell in the 2D grid, taken as the centre of the window
			// below.
			int[] currentPos = Utils.pixelIndexToPos(i, width, height);
			// collect the valid heights of the surrounding pixels
			List<Double> neighborHeights = new ArrayList<>();
			for (int y = currentPos[0] - horizontalNeighborhood; y <= currentPos[0] + horizontalNeighborhood; y++) {
				for (int x = currentPos[1] - horizontalNeighborhood; x <= currentPos[1] + horizontalNeighborhood; x++) {
					// Window positions outside the grid are skipped, which is why edge cells have
					// fewer neighbours.
					if (x < 0 || y < 0) {
						continue;
					}
					if (y >= width || x >= height) {
						continue;
					}
					// The centre cell itself is not counted as a neighbour.
					if (y != currentPos[0] || x != currentPos[1]) {
						// Neighbours whose height equals the invalid value exactly are left out,
						// so only measured heights reach checkCarRoof.
						if (data[x][y] != value) {
							neighborHeights.add(data[x][y]);
						}
					}
				}
			}
			// Unboxed into a plain array for checkCarRoof; it is empty when every neighbour is
			// invalid or the radius is 0.
			double[] neighborHeightData = new double[neighborHeights.size()];
			for (int j = 0; j < neighborHeightData.length; j++) {
				neighborHeightData[j] = neighborHeights.get(j);
			}
			Pixel current = pixels[i];
			current.checkCarRoof(neighborHeightData, verticalNeighborhood, value);
		}	
		return true;
	}

	/**
	 * One height per cell in the same row-major order as the pixel array; every entry must be
	 * non-null.
	 */
	private static double[] getHeights(Pixel[] pixels) {
		double[] heights = new double[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			heights[i] = pixels[i].getHeight();
		}
		return heights;
	}		

	/**
	 * Create DEM from parameters. 
	 * @param sourcePath Path of the point cloud file
	 * @param targetPath Path of the raster file to write (no file is written if null)
	 * @param targetCRS Target CRS (if geographic, the UTM CRS at the cloud center is used)
	 * @param pixelSize Size of a pixel
	 * @param invalidValue Value of the missing samples
	 * @param noiseThickness Noise thickness (in meter)
	 * @param horizontalNeighborhood Number of neighbor pixels visited when filtering car roofs
	 * @param verticalNeighborhood Vertical threshold used to detect car roofs (in meter)
	 * @param removeNonHorizontal Remove the objects located on non horizontal surfaces
	 * @param removeCarRoofs Remove the objects located on the roof of cars
	 * @param fillGaps Fill the raster gaps
	 * @param valueOfInterest Value kept for a pixel with several points
	 * @param areaSPath Path of the area of interest
	 * @param areaBounds Bounds of the area of interest
	 * @param areaCRS CRS of the area of interest
	 * @param classificationInclude Classification classes to include
	 * @param classificationExclude Classification classes to exclude
	 * @param monitor Process monitor
	 * @return The created DEM, or null on error or cancellation
	 */
	public static DEM create(
			String sourcePath,
			String targetPath, 
			String targetCRS, 
			double pixelSize,
			double invalidValue,
			double noiseThickness,
			int horizontalNeighborhood,
			double verticalNeighborhood, 
			boolean removeNonHorizontal,
			boolean removeCarRoofs,
			boolean fillGaps,
			int valueOfInterest,
			SPath areaSPath,
			SpatialBounds areaBounds,
			String areaCRS,
			String classificationInclude, 
			String classificationExclude, 
            ProgressMonitor monitor) throws Exception {
		
		// The reader is closed in the finally block, so it is released on the early null return,
		// on the normal return and when an exception is thrown.
		PointCloudReaderMR cloud = (PointCloudReaderMR)StandardReaders.getReader(sourcePath);
		try {
	
		// CRS of the source cloud, used to transform block, tile and point coordinates into the
		// target CRS.
		String cloudCRS = DataSetCRS.getResourceCRS(sourcePath);

		// get UTM code if needed
		if (CRS.findCRS(targetCRS).isGeoGraphic()) {
			// For a geographic target the UTM zone is taken at the centre of the cloud's point
			// bounds, so that pixel size, noise thickness and thresholds, which the parameter
			// definitions give in metres, apply to projected coordinates.
			SpatialBounds bounds = cloud.getPointBounds();
			Coord3dDouble coord = bounds.getCenter3D();
			String targetUTMCRS = CRSUtils.getUTMCRSCodeAt(coord.getX(), coord.getY());
			Message.print(MODULE, "Geographic Target CRS : " + targetCRS + ".");
			Message.print(MODULE, "Geometric UTM Target CRS : " + targetUTMCRS + ".");
			// Without a UTM code nothing is processed and null is returned.
			if (targetUTMCRS == null) {
				Message.print(MODULE, "Error: could not find UTM CRS code from the geographic CRS.");
				return null;
			}
			else {
				// From here on every transform and the written raster use the UTM code instead of
				// the requested geographic CRS.
				targetCRS = targetUTMCRS;
			}
		}
		
		// The area path and bounds are moved into the target CRS so they can be compared with
		// transformed blocks, tiles and points; both must be non-null in this overload.
		SpatialArea areaOfInterest = new SpatialArea(areaSPath);
		areaOfInterest = (SpatialArea)areaOfInterest.transformCRS(areaCRS, targetCRS);
		areaBounds = areaBounds.transformToCRS(areaCRS, targetCRS);
				
		Message.print(MODULE, "Creating DEM with the following parameters:\n" 
				+ " source path: " + sourcePath + ";\n"
				+ " target path: " + targetPath + ";\n"
				+ " target CRS: " + targetCRS + ";\n"
				+ " area of interest: " + areaCRS.toString() + ";\n"
				+ " area of interest CRS: " + areaCRS + ";\n"
				+ " pixel size: " + pixelSize + ";\n"
				+ " missing sample value: " + invalidValue + ";\n"
				+ " noise thickness: " + noiseThickness + ";\n"
				+ " horizontal neighborhood: " + horizontalNeighborhood + ";\n"
				+ " vertical neighborhood: " + verticalNeighborhood + ";\n"
				+ " remove non horizontal surfaces: " + removeNonHorizontal + ";\n"
				+ " remove car roofs: " + removeCarRoofs + ";\n"
				+ " fill gaps: " + fillGaps + ";\n"
				+ " value of interest " + valueOfInterest + ";\n"
				+ " classification include: " + classificationInclude + ";\n"
				+ " classification exclude: " + classificationExclude + ".");
		
		// An empty result for both lists disables filtering; giving either list turns on the
		// per-point classification check.
		Integer[] filterIncludeClasses = ParametersUtils.getClassificationClasses(classificationInclude);
		Integer[] filterExcludeClasses = ParametersUtils.getClassificationClasses(classificationExclude);
		boolean useClassificationFilter = (filterIncludeClasses != null || filterExcludeClasses != null);

		// The whole area bounds form a single section; pixelMinPts is null and progress covers 0
		// to 1, and the DEM is returned whether or not targetPath names a file to write.
		return createSectionDEM(cloud, cloudCRS, targetPath, targetCRS, areaOfInterest, areaBounds, 
				pixelSize, null, invalidValue, noiseThickness, 
				horizontalNeighborhood, verticalNeighborhood, 
				removeNonHorizontal, removeCarRoofs, fillGaps, valueOfInterest,
				useClassificationFilter, filterIncludeClasses, filterExcludeClasses,  
				monitor, 0, 1);
		} finally {
			cloud.close();
		}
	}
		
	/**
	 * Get the list of parameters used by the Create DEM process
	 * @return Parameters as an array of DetectionPropertyDefinition instances 
	 */
	public static DetectionPropertyDefinition[] getParameters() {
		// Definitions are listed in a fixed order; their keys are the same ones the map-based
		// create reads back, including the two classification keys.
		List<DetectionPropertyDefinition> properties = new ArrayList<>();
        
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.SOURCE_FILE_NAME, 
				"9", "", null, false));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.TARGET_FILE_NAME, 
				"9", "", null, false));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.TARGET_CRS, 
				"9", "", null, false));
		
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.SECTION_SIZE, 
				"7", "m", null, false));
		
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.PIXEL_SIZE, 
				"7", DEMParams.pixelSize, "m", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.PIXEL_PTS_MIN, 
				"4", DEMParams.pixelMinPts, "#", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.INVALID_VALUE, 
				"7", DEMParams.invalidValue, "m", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.NOISE_THICKNESS, 
				"7", DEMParams.noiseThickness, "m", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.HORIZONTAL_NEIGHBORHOOD, 
				"4", DEMParams.horizontalNeighborhood, "#", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.VERTICAL_NEIGHBORHOOD, 
				"7", DEMParams.verticalNeighborhood, "m", true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.REMOVE_NON_HORIZONTAL, 
				"1", DEMParams.removeNonHorizontal, null, true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.REMOVE_CAR_ROOFS, 
				"1", DEMParams.removeCarRoofs, null, true));
		properties.add(new DetectionPropertyDefinition(
				"automated", "algorithm", DEMParams.FILL_GAPS, 
				"1", DEMParams.fillGaps, null, true));
		// This entry uses a different constructor that also takes the list of allowed selector
		// values from DEMParams.getValuesOfInterest.
		properties.add(
				new DetectionPropertyDefinition(
						"algorithm", DEMParams.VALUE_OF_INTEREST, "10", 
						DEMParams.valueOfInterest, true, DEMParams.getValuesOfInterest()));

		// CLASSIFICATION FILTER INCLUDING CLASSES
		properties.add(
				new DetectionPropertyDefinition(
						"automated", "algorithm", "detector.classification_classes_title", "9", 
						null, null, true));
		properties.add(
				new DetectionPropertyDefinition(
						"automated", "algorithm", null, "detector.classification_classes_include", "104",
						"", null, true, false, null, null));
		properties.add(
				new DetectionPropertyDefinition(
						"automated", "algorithm", null, "detector.classification_classes_exclude", "104",
						"", null, true, false, null, null));

		
		// Converted to an array sized to the list.
		return properties.toArray(new DetectionPropertyDefinition[properties.size()]);
	}

	/**
	 * Create a DEM by sections and merge the sections into the target file.
	 * @param areaOfInterest Area of interest (may be null)
	 * @param areaCRS CRS of the area of interest
	 * @param properties Map of DEM creation properties
	 * @param monitor Process monitor
	 * @throws Exception  
	 */
	public static void create(SpatialArea areaOfInterest, String areaCRS, Map<String, Object> properties, ProgressMonitor monitor) throws Exception {
		
		// Each property is read inside its own try; a missing key makes toString throw, the
		// exception is swallowed and the variable keeps null or its default.
		String sourceFileName = null, targetFileName = null, targetCRS = null;
		try {
			sourceFileName = properties.get(DEMParams.SOURCE_FILE_NAME).toString();
		} catch (Exception e) {
			// NOOP
		}
		try {
			targetFileName = properties.get(DEMParams.TARGET_FILE_NAME).toString();
		} catch (Exception e) {
			// NOOP
		}

		// Without both file names nothing is read or written and the method just logs and returns.
		if (sourceFileName == null || targetFileName == null) {
			Message.print("CreateDEM", "Error: Source or target file name is null.");
			return;
		}

		try {
			targetCRS = properties.get(DEMParams.TARGET_CRS).toString();
		} catch (Exception e) {
			// NOOP
		}
		if (targetCRS == null) {
			Message.print(MODULE, "Error: No target CRS definted.");
			return;
		}
		
		// get properties
		Double sectionSize = DEMParams.sectionSize;
		// Defaults come from DEMParams; each map entry that exists and parses replaces its default
		// below. sectionSize is a Double and may stay null, which is handled before sectioning.
		double pixelSize = DEMParams.pixelSize;
		Integer pixelMinPts = DEMParams.pixelMinPts;
		double invalidValue  = DEMParams.invalidValue;
		double noiseThickness  = DEMParams.noiseThickness;
		int horizontalNeighborhood = DEMParams.horizontalNeighborhood;
		double verticalNeighborhood = DEMParams.verticalNeighborhood;
		boolean removeNonHorizontal = DEMParams.removeNonHorizontal;
		boolean removeCarRoofs = DEMParams.removeCarRoofs;
		boolean fillGaps = DEMParams.fillGaps;
		int valueOfInterest = DEMParams.valueOfInterest;
		String classificationInclude = DEMParams.classificationInclude;
		String classificationExclude = DEMParams.classificationExclude;

		// get properties from passed map
		try {
			// If the value is absent or Numbers.getDouble throws, the default set above is kept.
			sectionSize = Numbers.getDouble(properties.get(DEMParams.SECTION_SIZE).toString());
		} catch (Exception e) {
			//NOOP
		}
		try {
			pixelSize = Numbers.getDouble(properties.get(DEMParams.PIXEL_SIZE).toString());
		} catch (Exception e) {
			//NOOP
		}
		try {
			// The integer and boolean readers take the current value as fallback, so unparsable
			// text keeps the default.
			pixelMinPts = Numbers.getInteger(properties.get(DEMParams.PIXEL_PTS_MIN).toString(), pixelMinPts);
		} catch (Exception e) {
			//NOOP
		}
		try {
			invalidValue  = Numbers.getDouble(properties.get(DEMParams.INVALID_VALUE).toString());
		} catch (Exception e) {
			//NOOP
		}
		try {
			noiseThickness  = Numbers.getDouble(properties.get(DEMParams.NOISE_THICKNESS).toString());
		} catch (Exception e) {
			//NOOP
		}
		try {
			horizontalNeighborhood = Numbers.getInteger(properties.get(DEMParams.HORIZONTAL_NEIGHBORHOOD).toString(), pixelMinPts);
		} catch (Exception e) {
			//NOOP
		}
		try {
			verticalNeighborhood = Numbers.getDouble(properties.get(DEMParams.VERTICAL_NEIGHBORHOOD).toString());
		} catch (Exception e) {
			//NOOP
		}
		try {
			removeNonHorizontal = Numbers.getBoolean(properties.get(DEMParams.REMOVE_NON_HORIZONTAL).toString(), removeNonHorizontal);
		} catch (Exception e) {
			//NOOP
		}
		try {
			removeCarRoofs = Numbers.getBoolean(properties.get(DEMParams.REMOVE_CAR_ROOFS).toString(), removeCarRoofs);
		} catch (Exception e) {
			//NOOP
		}
		try {
			fillGaps = Numbers.getBoolean(properties.get(DEMParams.FILL_GAPS).toString(), fillGaps);
		} catch (Exception e) {
			//NOOP
		}
		try {
			valueOfInterest = Numbers.getInteger(properties.get(DEMParams.VALUE_OF_INTEREST).toString(), valueOfInterest);
		} catch (Exception e) {
			//NOOP
		}
		try {
			// An empty string is treated like a missing entry, which turns the include filter off.
			classificationInclude = properties.get("detector.classification_classes_include").toString();
			if (classificationInclude.isEmpty()) classificationInclude = null; 
		} catch (Exception e) {
			//NOOP
		}
		try {
			classificationExclude = properties.get("detector.classification_classes_exclude").toString();
			// The same empty-string rule applies to the exclude list.
			if (classificationExclude.isEmpty()) classificationExclude = null; 
		} catch (Exception e) {
			//NOOP
		}

		// open file
		PointCloudReaderMR cloud = (PointCloudReaderMR)StandardReaders.getReader(sourceFileName);
		// The reader opened above is shared by all sections and closed once the section loop ends.
		String cloudCRS = DataSetCRS.getResourceCRS(sourceFileName);

		// get UTM code if needed
		if (CRS.findCRS(targetCRS).isGeoGraphic()) {
			SpatialBounds bounds = cloud.getPointBounds();
			Coord3dDouble coord = bounds.getCenter3D();
			String targetUTMCRS = CRSUtils.getUTMCRSCodeAt(coord.getX(), coord.getY());
			Message.print(MODULE, "Geographic Target CRS : " + targetCRS + ".");
			Message.print(MODULE, "Geometric UTM Target CRS : " + targetUTMCRS + ".");
			if (targetUTMCRS == null) {
				Message.print(MODULE, "Error: Could not find UTM CRS code from the geographic CRS.");
				return;
			}
			else {
				targetCRS = targetUTMCRS;
			}
		}

		// Section creation runs as one monitor task that is finished before merging starts.
		StandardDetector.monitorNewTask(monitor, "Creating DEM");

		// Only shown in the log; nothing else reads it.
		String selectPath = "null";
		String areaString = "null";
		if (areaOfInterest != null) {
			areaString = areaOfInterest.toString();
		}

		Message.print(MODULE, "Creating DEM with the following parameters:\n"
				+ " source path: " + sourceFileName + ";\n"
				+ " selection path: " + selectPath + ";\n"
				+ " target path: " + targetFileName + ";\n"
				+ " target CRS: " + targetCRS + ";\n"
				+ " area of interest: " + areaString + ";\n"
				+ " area of interest CRS: " + areaCRS + ";\n"
				+ " pixel size: " + pixelSize + ";\n"
				+ " min pts per pixel: " + pixelMinPts + ";\n"
				+ " missing sample value: " + invalidValue + ";\n"
				+ " noise thickness: " + noiseThickness + ";\n"
				+ " horizontal neighborhood: " + horizontalNeighborhood + ";\n"
				+ " vertical neighborhood: " + verticalNeighborhood + ";\n"
				+ " remove non horizontal surfaces: " + removeNonHorizontal + ";\n"
				+ " remove car roofs: " + removeCarRoofs + ";\n"
				+ " fill gaps: " + fillGaps + ";\n"
				+ " value of interest " + valueOfInterest + "\n"
				+ " classification include: " + classificationInclude + ";\n"
				+ " classification exclude: " + classificationExclude + ".");

		// Stays null when no area is given, which disables every area test in readCloudPoints.
		SpatialArea areaOfInterestT = null;
		if (areaOfInterest != null) {
			areaOfInterestT = (SpatialArea)areaOfInterest.transformCRS(areaCRS, targetCRS);
		}
		
		Integer[] filterIncludeClasses = ParametersUtils.getClassificationClasses(classificationInclude);
		Integer[] filterExcludeClasses = ParametersUtils.getClassificationClasses(classificationExclude);
		boolean useClassificationFilter = (filterIncludeClasses != null || filterExcludeClasses != null);

		// MANAGE SECTIONING
		//
		if (sectionSize == null) sectionSize = 20.0;  // 20m x 20m
		SpatialBounds bounds = null;
		// Sections tile the bounding box of the area when there is one, otherwise the cloud's
		// point bounds in the target CRS.
		if (areaOfInterestT != null) {
			bounds = areaOfInterestT.getBoundingBox();
		}
		else {
			bounds = cloud.getPointBounds().transformToCRS(cloudCRS, targetCRS);
		}
		
		File targetFile = new File(targetFileName);
		// The temporary folder sits next to the target and is named after the target file without
		// its extension. Example: out/dem.omi gives folder out/dem and base name out/dem/dem.omi.
		File folderTmp = new File(targetFile.getParentFile(),
							targetFile.getName().substring(0, targetFile.getName().lastIndexOf(".")));
		// Folder handed to MergeDEM and deleted at the end. The target name must contain a dot,
		// otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
		String folderTmpName = folderTmp.getPath();
		folderTmp.mkdirs();
		// Base name inside the temporary folder; each section file name is derived from it with
		// the section number.
		String fileTmpName = new File(folderTmp, targetFile.getName()).getPath();
		
		int nbSections = 0;
		// Starts at -1 so the first increment in the loop gives section 0.
		int currentSectionCounter = -1;

		// count the sections
		for (double x = bounds.getMinX(); x < bounds.getMaxX(); x += sectionSize) {
			for (double y = bounds.getMinY(); y < bounds.getMaxY(); y += sectionSize) {
				nbSections++;
			}
		}

		// calculate progress values
		double progressRange = 1. / (1.0 * nbSections);
		
		// if more than one section, the gap filling is done after merging the sections
		boolean nonSectionedFillGaps = fillGaps; 
		// With several sections each one would fill gaps using only its own data, so filling is
		// left to the merge, which gets the original fillGaps flag.
		if (nbSections > 1) {
			nonSectionedFillGaps = false;
		}

		// create one DEM file per section
		for (double x = bounds.getMinX(); x < bounds.getMaxX(); x += sectionSize) {
			for (double y = bounds.getMinY(); y < bounds.getMaxY(); y += sectionSize) {
				// get section bounds
				currentSectionCounter++;
				// The break leaves only the inner loop; each further column hits the same check at
				// once, and after the loops the merge still runs on the section files already
				// written.
				if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
					break;
				}
				StandardDetector.monitorUpdate(monitor, currentSectionCounter * progressRange);
				// Square section of sectionSize per side starting at the current grid corner;
				// sections never overlap.
				SpatialBounds sectionBounds = SpatialBounds.fromXY(x, y, x + sectionSize, y + sectionSize);
				
				// create section DEM
				String fileName = Utils.addExtension(fileTmpName, "_" + currentSectionCounter);
				Message.print(MODULE, "Creating DEM file for section " + currentSectionCounter + " of " + nbSections + ": " + fileName);
				// The returned DEM is not kept; the section lives only in its file, and a
				// cancelled section writes none.
				createSectionDEM(cloud, cloudCRS, fileName, targetCRS, areaOfInterestT, sectionBounds, 
						pixelSize, pixelMinPts, invalidValue, noiseThickness, horizontalNeighborhood, verticalNeighborhood, 
						removeNonHorizontal, removeCarRoofs, nonSectionedFillGaps, valueOfInterest, 
						useClassificationFilter, filterIncludeClasses, filterExcludeClasses,
						monitor, currentSectionCounter * progressRange,  
						(currentSectionCounter + 1) * progressRange);
			}
		}
		// The reader is closed before merging, since the merge works only on the section files.
		cloud.close();
		StandardDetector.monitorFinishTask(monitor);
		
		
		// merge files
		MergeDEM.merge(folderTmpName, targetCRS, invalidValue,
				fillGaps, targetFileName, null, monitor);

		// Section files and their folder are removed once the merged file has been written.
		FileUtils.deleteFilesDir(folderTmpName, monitor);
	}

	/**
	 * Runs all stages for one section and returns the DEM, or null on cancellation or when the
	 * cloud blocks cannot be listed. Stages share the pixel array and must keep this order, since
	 * later stages expect every cell to be non-null.
	 */
	private static DEM createSectionDEM(PointCloudReaderMR cloud, String cloudCRS,
			String targetFileName, String targetCRS, SpatialArea areaOfInterest, SpatialBounds sectionBounds, 
			double pixelSize, Integer pixelMinPts,
			double invalidValue, double noiseThickness, int horizontalNeighborhood, double verticalNeighborhood,
			boolean removeNonHorizontal, boolean removeCarRoof, boolean fillGaps, 
			int valueOfInterest, boolean useClassificationFilter, Integer[] filterIncludeClasses, Integer[] filterExcludeClasses,  
			ProgressMonitor monitor, double percentFrom, double percentTo) throws Exception {
	
		// Width of this section's share of the overall progress; each stage reports fixed
		// fractions of it.
		double progressRange = percentTo - percentFrom;
		
		// 1. create raster from bounds (target crs)
		Rectangle rect = Utils.convertSPathCRS(sectionBounds.getPath2D(), targetCRS, targetCRS).getBounds();
		// Cell counts round up, so the raster covers at least the section. Example: 20 m with 0.3
		// m pixels gives 66.67, so 67 cells covering 20.1 m. The bounds come from a
		// java.awt.Rectangle, whose corners are whole numbers.
		int width  = (int)Math.ceil(rect.getWidth()  / pixelSize);
		int height = (int)Math.ceil(rect.getHeight() / pixelSize);
		
		// 2. Pixel to world transform
		double minX = rect.getMinX();
		double maxY = rect.getMaxY();
		// Maps pixel (col, row) to world x = minX + col * pixelSize and y = maxY - row *
		// pixelSize, so row 0 is the top edge. Example: minX 1000, maxY 2000 and 0.5 m pixels put
		// pixel (4, 2) at (1002, 1999).
		AffineTransform transform = new AffineTransform(pixelSize, 0, 0, -pixelSize, minX, maxY);
		
		Message.print(MODULE, "Height raster size is (" + width + "," + height + ")");
		
		// STEP 1/5. Read cloud points
		StandardDetector.monitorUpdate(monitor, percentFrom + 0.1 * progressRange);
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}  
		// Row-major cells, index row * width + col; entries stay null until a point lands in them.
		Pixel[] pixels = new Pixel[width * height];
		if (!readCloudPoints(cloud, cloudCRS, areaOfInterest, sectionBounds, pixels, width, height, transform, targetCRS, 
				useClassificationFilter, filterIncludeClasses, filterExcludeClasses,  
				monitor)) {
			return null;
		}
		if (StandardDetector.monitorStopOrCancel(targetCRS, monitor)) {
			return null;
		}
		
		// STEP 2/5. Calculate pixel values
		if (!calculatePixelValues(pixels, pixelMinPts, invalidValue, valueOfInterest, monitor, 
				percentFrom + 0.3 * progressRange,
				percentFrom + 0.5 * progressRange)) {
			return null;
		}
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}

		// STEP 3/5. Remove non horizontal
		if (removeNonHorizontal) {
			// Runs only after pixel values exist, because the per-cell check works on computed
			// values and needs non-null cells.
			if (!removeNonHorizontal(pixels, invalidValue, noiseThickness, monitor, 
					percentFrom + 0.5 * progressRange,
					percentFrom + 0.7 * progressRange)) {
				return null;
			}		
		}
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}
	
		// STEP 4/5. Remove Car roofs
		if (removeCarRoof) {
			// Runs on the cell state left by the previous step, so cells already invalidated there
			// are skipped and excluded as neighbours.
			if (!filterCarRoofs(pixels, width, height, invalidValue, horizontalNeighborhood, verticalNeighborhood, monitor,
					percentFrom + 0.7 * progressRange, 
					percentFrom + 0.7 * progressRange)) {
				return null;
			}
		}
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}

		// STEP 5/5. Create DEM
		double[] data = getHeights(pixels);

		// fill gaps
		if (fillGaps) {
			Message.print(MODULE, "Filling raster gaps.");
			// Applied to the height array after all filters, so gaps left by filtering are filled
			// too.
			TIN.fillGaps(5, data, width, height, invalidValue);
		}
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}
		StandardDetector.monitorUpdate(monitor, percentFrom + 0.9 * progressRange);
		// The DEM and the written raster share the same height array, transform and invalid value;
		// with a null file name the DEM is returned without writing anything.
		DEM dem = new DEM(width, height, data, transform, targetCRS, invalidValue);
		if (targetFileName == null) {
			return dem;
		}
		RasterImage raster = RasterImage.createImage(data, width, height, invalidValue, transform);
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}
		StandardDetector.monitorUpdate(monitor, percentFrom + 0.95 * progressRange);

		// stats
		int nbPixels = width * height;
		// Counts cells holding the invalid value by exact comparison; a NaN invalid value would
		// count 0, since NaN never equals itself.
		int missingSamples = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == invalidValue) {
				missingSamples++;
			}
		}
		Message.print(MODULE, nbPixels + " pixels");
		Message.print(MODULE, missingSamples + " invalid samples");
				
		if (targetFileName != null) {
			Message.print(MODULE, "Writing raster.");
			RasterImage.writeImage(raster, targetFileName);
			// Records the target CRS for the written file so that later reads of it can find its
			// coordinate system.
			DataSetCRS.setResourceCRS(targetFileName, targetCRS);
			Message.print(MODULE, "Written raster to '" + targetFileName + "'");
		}
		
		if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
			return null;
		}

		return dem;
	}
		
	/**
	 * Bins the points of one section into cells, keeping only points inside the section and inside
	 * the area when one is given. Blocks and then tiles are pruned by their transformed bounds
	 * before any point is read. Returns false on cancellation or when the block list cannot be
	 * obtained.
	 */
	private static boolean readCloudPoints(PointCloudReaderMR cloud, String cloudCRS, 
			SpatialArea areaOfInterest, SpatialBounds sectionBounds, 
			Pixel[] pixels, int width, int height, AffineTransform transform, String targetCRS,
			boolean useClassificationFilter, Integer[] filterIncludeClasses, Integer[] filterExcludeClasses, 
			ProgressMonitor monitor) throws Exception {

		// 2D bounds of the raster
		SpatialBounds areaBounds2D = new SpatialBounds();
		Point2D.Double area = new Point2D.Double();
		// World corners of pixel (0, 0) and (width, height); this box is only used in the log
		// message below.
		area.x = 0; area.y = 0; transform.transform(area, area); areaBounds2D.addXY(area.x, area.y);
		area.x = width; area.y = height; transform.transform(area, area); areaBounds2D.addXY(area.x, area.y);

		CRSTransform crsTran = new CRSTransform(cloudCRS, targetCRS);
		// Inverse of the pixel-to-world transform, used to turn each point's world position into a
		// pixel position.
		AffineTransform invTransform = transform.createInverse();

		Message.print(MODULE, "Reading pointcloud (" + cloudCRS + ") tiles for 2D area " 
					+ areaBounds2D + " (" + targetCRS + ")");

		// create reading request properties
		ReadRequest readRequest = ReadRequest.getGeometryAndAttributes();
				
		// Reading cloud points
		CloudPointList readList = new CloudPointList(null);
		CloudPoint cp = null;
		Coord3dDouble cp3d = new Coord3dDouble(0, 0, 0);
		int readTotal = 0;
		
		BlockIndex[] blocks = null;
		try {
			// Level 0 block indexes; a failure is swallowed and reported as false, which makes the
			// section return null.
			blocks = cloud.getBlockIndexes(0);
		} catch (Exception e) {
			// NOOP
		}
		if (blocks == null) {
			return false;
		}
		for (BlockIndex bi : blocks) {
			SpatialBounds blockBounds = cloud.getLevelBlockGrid(0).getTileBounds(bi.getGridIndex());
			SpatialBounds blockBounds2D = blockBounds.transformToCRS(cloudCRS, targetCRS);
			// Bounds of whole blocks are tested first, so every tile of a block outside the
			// section or area is skipped without reading.
			if (!blockBounds2D.hasOverlap2D(sectionBounds)) {
				// block not in section (2D): discard
				continue;
			}
			if (areaOfInterest != null && !areaOfInterest.hasOverlap(blockBounds2D)) {
				// block not in area of interest: discard
				continue;
			}
			TileIndex[] tiles = null;
			try {
				tiles = cloud.getBlockTileIndexes(bi);
			} catch (Exception e) {
				// NOOP
			}
			if (tiles == null) {
				continue;
			}
			for (TileIndex ti : tiles) {
				if (StandardDetector.monitorStopOrCancel(MODULE, monitor)) {
					return false;
				}
				SpatialBounds tileBounds = cloud.getLevelTileGrid(0).getTileBounds(ti.getGridIndex());
				SpatialBounds tileBounds2D = tileBounds.transformToCRS(cloudCRS, targetCRS);
				// The same two tests on each tile avoid reading points from tiles that cannot
				// contribute.
				if (!tileBounds2D.hasOverlap2D(sectionBounds)) {
					// tile not in section (2D): discard
					continue;
				}
				if (areaOfInterest != null && !areaOfInterest.hasOverlap(tileBounds2D)) {
					// tile not in area of interest: discard
					continue;
				}
				// read tile points
				readList = new CloudPointList(new ArrayList<>());
				cloud.readTilePoints(ti, readRequest, readList);
				
				// get tile cloud point into working variables
				for (CloudPoint cloudPoint : (ArrayList<CloudPoint>) (ArrayList) readList.getList()) {
					// Classification filtering runs before the coordinate transform, so rejected
					// points cost no transform.
					if (useClassificationFilter) {
						if (!PointCloudUtils.usePoint(cloudPoint, filterIncludeClasses, filterExcludeClasses)) {
							continue;
						}
					}
					cp = cloudPoint;
					cp3d = cp.getCoordinate();
					crsTran.transformTo(cp3d, cp3d);
					// Tiles can overlap the section only in part, so each point is also tested
					// against the section itself.
					if (!sectionBounds.contains2D(cp3d)) {
						continue;
					}
					// The area is tested with its exact outline, not just its bounding box.
					if (areaOfInterest != null && !areaOfInterest.getPath().contains(cp3d.getX(), cp3d.getY())) {
						continue;
					}

					// update pixel
					readTotal++;
					area.x = cp3d.getX();
					area.y = cp3d.getY();
					invTransform.transform(area, area);
					// Adding 0.5 before truncating rounds to the nearest cell for non-negative
					// values, so cell 3 collects pixel positions from 2.5 up to 3.5. Example: 3.4
					// gives 3 and 3.6 gives 4.
					int px = (int)(0.5 + area.getX());
					int py = (int)(0.5 + area.getY());
					// Positions that round outside the grid, for example to width at the right
					// edge, are dropped.
					if (px >= 0 && py >= 0 && px < width && py < height) {
						int pos = py * width + px;
						// A cell is created only when its first point arrives, so cells that get
						// no point stay null.
						if (pixels[pos] == null) {
							pixels[pos] = new Pixel();
						}
						double value = cp3d.getZ();
						// Only the point's height is stored; its x and y serve only to pick the
						// cell.
						pixels[pos].update(value);
					}
				}
			}
		}
		Message.print(MODULE, "Read "+readTotal+" cloud points");
		
		// Returns true even when no point was read; the empty cells then get the missing-sample
		// value in the next stage.
		return true;
	}
	
	/**
	 * Sample run of the map-based create with a sample point cloud, an area read from a vector
	 * file and the area's CRS as target CRS, with no progress monitor; the elapsed time is
	 * printed.
	 */
	public static void main(final String[] args) {
		
		try {
			final Arguments arguments = new Arguments(args);
			Start.init(arguments);

			Long start = System.currentTimeMillis();

			//=====================================
			// 1. Get parameter values from default
			//   (see DEMParams.java for more details)
			//=====================================

			int minPts = (int)DEMParams.pixelMinPts;
			double invalidValue = DEMParams.invalidValue;
			double noiseThickness = DEMParams.noiseThickness;
			
			// Number of neighbor pixel when filtering car roof
			int hNbrhood = DEMParams.horizontalNeighborhood;
			// Difference in elevation with neighbor pixels used to detect car roof
			double vNbrhd = DEMParams.verticalNeighborhood;
			
			// remove objects located on non horizontal surfaces (such as facades)
			boolean removeNonHorizontal = DEMParams.removeNonHorizontal;
			
			// remove objects located above horizontal surfaces (such as car roofs)
			boolean removeCarRoofs = DEMParams.removeCarRoofs;
			
			// remove holes
			boolean crossTinFilling = DEMParams.fillGaps;
			
			// value to keep (used with overlapping z values in a pixel)
			int valueOfInterest = DEMParams.valueOfInterest;
			
			//=====================================
			// 2. Set parameter values 
			//   (See DEMParams.java for more details)
			//=====================================
			
			Map<String, Object> parameterValues = new HashMap<>();
			parameterValues.put(DEMParams.SOURCE_FILE_NAME, "D:\\DATA\\sample\\point_cloud.opc");
			parameterValues.put(DEMParams.TARGET_FILE_NAME, "D:\\DEV\\4 dem\\7.0\\sample\\raster_by_sections.omi");
			String areaName = "D:\\DEV\\4 dem\\7.0\\sample\\area_0.ovf";
			// Only the first area found in the file is used; an empty list makes get(0) throw,
			// which is caught below.
			SpatialArea area = FileUtils.getAreas(MODULE, areaName).get(0);
			String crsArea = DataSetCRS.getResourceCRS(areaName);
			// The area's CRS doubles as target CRS; a geographic one is replaced by the UTM zone
			// inside create.
			parameterValues.put(DEMParams.TARGET_CRS, crsArea);
	
			create(area, crsArea, parameterValues, null);
			
			Long stop = System.currentTimeMillis();
			
			// Milliseconds divided by 1000 to print seconds.
			System.out.println(" **** PROCESSING TIME = " + (stop - start)/1000.d);

			Start.exit(0);
		}
		catch (final Exception e) {
			// On any exception the stack trace is printed and Start.exit is skipped.
			e.printStackTrace();
		}
	}

	
}
