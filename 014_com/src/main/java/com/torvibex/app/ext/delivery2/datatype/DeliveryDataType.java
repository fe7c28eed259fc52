/*
 * Keeps the settings of a delivery as flat child elements of a root element in one xml-file per
 * delivery, and reads them back. Every write goes through writeValues, which reads the file,
 * replaces only the named elements that have a non-null value, and writes the whole document
 * again. This lets the panel settings, process values, catalog lists and segment clearing each
 * update their own elements without erasing the others. Every read parses the file anew and falls
 * back to a default on any error. Instance state is the xml-file, the segment run, and the catalog
 * runs and run-groups, which openProject loads from the file and every change saves back.
 */
package com.torvibex.app.ext.delivery2.datatype;

import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.model.OpenDelivery;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.orbitx.interactive.path3D.areas.AreaGrid;
import com.torvibex.orbitx.interactive.path3D.areas.AreasOfInterest;
import com.torvibex.orbitx.interactive.path3D.model.WKTObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data type of a delivery: its settings are kept in an xml-file of the delivery directory, which
 * is also the definition file a saved delivery task is processed from (the static getters).
 */
public final class DeliveryDataType {

	/**
	 * The root element is created only for a new file; an existing file keeps its own root.
	 */
	private static final String ROOT = "Delivery";
	/**
	 * Files are matched against this extension ignoring case when listing and naming, but new
	 * files are always given the lowercase form.
	 */
	private static final String EXTENSION = ".xml";

	// xml elements
	private static final String VECTOR_FORMAT = "VectorFormat";
	private static final String USE_FENCE = "UseFence";
	private static final String FENCE_BOUNDRY = "FenceBoundry";
	private static final String FENCE_BOUNDRY_CRS = "FenceBoundryCRS";
	private static final String RUN_FILE = "RunFile";
	private static final String RUN_GROUP_FILE = "RunGroupFile";
	private static final String IMAGE_FORMAT = "ImageFormat";
	private static final String IMAGE_ORIGINAL = "ImageOriginal";
	private static final String IMAGE_ORIGINAL_TYPE = "ImageOriginalType";
	private static final String IMAGE_ORIGINAL_QUALITY = "ImageOriginalQuality";
	private static final String IMAGE_PROCESSED = "ImageProcessed";
	private static final String IMAGE_PROCESSED_TYPE = "ImageProcessedType";
	private static final String IMAGE_PROCESSED_BLURRING = "ImageProcessedBlurring";
	private static final String IMAGE_PROCESSED_QUALITY = "ImageProcessedQuality";
	private static final String IMAGE_PROCESSED_COMPRESSION = "ImageProcessedCompression";
	private static final String IMAGE_PROCESSED_PIXELSIZE = "ImageProcessedPixelsize";
	private static final String IMAGE_PROCESSED_THRESHOLD = "ImageProcessedThreshold";
	private static final String POINT_CLOUD_FORMAT = "PointCloudFormat";
	private static final String POINT_CLOUD_TYPE = "PointCloudType";
	private static final String POINT_CLOUD_NAME = "PointCloudName";
	private static final String POINT_CLOUD_ENABLED = "PointCloudEnabled";
	private static final String STRIP_TIMESTAMP = "PointCloudStripAttributesTimestamp";
	private static final String STRIP_RGB = "PointCloudStripAttributesRGB";
	private static final String STRIP_INTENSITY = "PointCloudStripAttributesIntensity";
	private static final String POINT_CLOUD_FILTER_POINTS = "PointCloudFilterPoints";
	private static final String POINT_CLOUD_DENSITY = "PointCloudDensity";
	private static final String SEGMENT_RUN_FILE = "SegmentRunFile";
	private static final String SEGMENT_RUN_PATH = "SegmentRunPath";
	private static final String SEGMENT_CRS = "SegmentCRS";
	private static final String SEGMENT_LINE = "SegmentLine";
	private static final String HAS_SEGMENT = "HasSegment";
	private static final String SEGMENT_FILE = "SegmentFile";
	private static final String SEGMENT_START_TIME = "SegmentStartTime";
	private static final String SEGMENT_STOP_TIME = "SegmentStopTime";
	private static final String CATALOG_LIST_FILE = "CatalogListFile";
	private static final String SOURCE_TYPE = "SourceType";
	private static final String TARGET_LOCATION = "TargetLocation";
	private static final String TARGET_NAME = "TargetName";
	private static final String OPTION_TYPE = "OptionType";
	private static final String PROCESS_DONE = "ProcessDone";
	private static final String IMAGE_OPTIMIZE = "ImageOptimize";
	private static final String USE_DATASET = "UseDataset";

	/**
	 * Null until createNewProject or openProject succeeds; most instance methods use it without
	 * checking.
	 */
	private ControlCenter controlCenter;
	private File xmlFile;
	/**
	 * Held only in memory and not read from the file. It is set through setSegmentRun and cleared
	 * by closeProject.
	 */
	private Project segmentRun;
	/**
	 * Kept in step with the RunFile and RunGroupFile elements: each add, remove or clear saves
	 * both lists back to the file.
	 */
	private ArrayList<ProjectDeclaration> catalogRuns = new ArrayList<ProjectDeclaration>();
	private ArrayList<ProjectDeclaration> catalogRunGroups = new ArrayList<ProjectDeclaration>();

	public DeliveryDataType(ControlCenter controlCenter) {
		this.controlCenter = controlCenter;
	}

	/* ---------------------------- project ---------------------------- */

	/**
	 * Create a new delivery xml-file ('Delivery_N.xml') in the delivery directory.
	 */
	public boolean createNewProject(File deliveryDirectory) {
		try {
			// Takes the first unused number. With Delivery_1 and Delivery_2 present it picks
			// Delivery_3; with only Delivery_2 present it picks Delivery_1.
			int index = 1;
			File file;
			while ((file = new File(deliveryDirectory, "Delivery_" + index + EXTENSION)).exists()) {
				index++;
			}
			// Only the source type and processed images are written, so every other getter returns
			// its default until the panel writes its values.
			LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
			values.put(SOURCE_TYPE, "CatalogList");
			values.put(IMAGE_PROCESSED, "true");
			writeValues(file, values);
			// xmlFile changes only after the write succeeded; on failure the previous file stays
			// open.
			xmlFile = file;
			Message.print("DeliveryDataType", "New delivery '" + file.getPath() + "'");
			return true;
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while create delivery");
			return false;
		}
	}

	/**
	 * Open the delivery of an xml-file: its catalog runs and run-groups are found again in the
	 * panorama viewer.
	 */
	public boolean openProject(File deliveryDirectory, File file) {
		try {
			// The file is parsed first, so a broken file throws before any state changes and the
			// previous delivery stays open.
			XMLDocuments.readDocument(file.getPath());
			xmlFile = file;
			catalogRuns.clear();
			catalogRunGroups.clear();
			// Runs and run-groups that cannot be found are logged and skipped. The file is not
			// rewritten here, so its entries survive until the next saveCatalogLists.
			for (String path : getRunFiles(file)) {
				ProjectDeclaration run = controlCenter.getDeliveryExtension().findRun(path);
				if (run != null) catalogRuns.add(run); else Message.printError("DeliveryDataType", "Run '" + path + "' not found");
			}
			for (String path : getProjectFiles(file)) {
				ProjectDeclaration group = controlCenter.getDeliveryExtension().findRunGroup(path);
				if (group != null) catalogRunGroups.add(group); else Message.printError("DeliveryDataType", "Run-group '" + path + "' not found");
			}
			return true;
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while open delivery '" + file + "'");
			return false;
		}
	}

	public void closeProject() {
		segmentRun = null;
		catalogRuns.clear();
		catalogRunGroups.clear();
	}

	public boolean deleteProject() {
		// The area folder, named after the delivery, is deleted recursively before the xml-file.
		// The lists are cleared only if the xml-file was deleted; xmlFile still points to its old
		// path afterwards.
		File areas = getAreasOfInterestFile(xmlFile).getParentFile();
		if (areas.exists()) Files.deleteFile(areas, true);
		boolean deleted = Files.deleteFile(xmlFile, false);
		if (deleted) closeProject();
		return deleted;
	}

	public File getXMLFile() {
		return xmlFile;
	}

	public String getRecentFileName() {
		return xmlFile.getPath();
	}

	public String getName() {
		return getFileName(xmlFile.getPath());
	}

	public boolean sameXMLFile(File file) {
		// Absolute paths are compared as strings, so relative and absolute forms of the same path
		// match, but paths with ".." or links in them do not.
		return file != null && xmlFile != null && xmlFile.getAbsolutePath().equals(file.getAbsolutePath());
	}

	public boolean sameXMLFile(String path) {
		return path != null && sameXMLFile(new File(path));
	}

	/**
	 * Rename the xml-file of the delivery (name without extension); false when the name is empty or used.
	 */
	public boolean renameXMLFile(String name) {
		// A blank name is refused. Other names are trimmed, so " North " becomes "North.xml" next
		// to the current file.
		if (name == null || name.trim().length() == 0) return false;
		File file = new File(xmlFile.getParentFile(), name.trim() + EXTENSION);
		// If the target name exists or renameTo fails, false is returned and nothing has changed.
		if (file.exists() || !xmlFile.renameTo(file)) return false;
		// The area folder's old name comes from the current xmlFile, so it must be worked out
		// before xmlFile is replaced. Whether the folder rename succeeds is not checked.
		File areas = getAreasOfInterestFile(xmlFile).getParentFile();
		if (areas.exists()) areas.renameTo(getAreasOfInterestFile(file).getParentFile());
		xmlFile = file;
		return true;
	}

	/**
	 * Name of a delivery from the path of its xml-file.
	 */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		// "Delivery_3.XML" gives "Delivery_3"; "notes.txt" is returned unchanged.
		return name.toLowerCase().endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
	}

	/**
	 * The deliveries (xml-files) of the delivery directory, by name.
	 */
	public static List<OpenDelivery> getXmlFilesInDeliveryDirectory(File deliveryDirectory) {
		ArrayList<OpenDelivery> list = new ArrayList<OpenDelivery>();
		// A null directory, or one that cannot be listed, gives an empty list.
		File[] files = (deliveryDirectory == null) ? null : deliveryDirectory.listFiles();
		if (files != null) {
			// Files sort by path as text, so Delivery_10 comes before Delivery_2.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(EXTENSION)) list.add(new OpenDelivery(file));
			}
		}
		return list;
	}

	/* ---------------------------- values ---------------------------- */

	/**
	 * Write the settings of the delivery; a null value keeps the one in the file.
	 */
	public void setValuesInXMLFile(String vectorFormat, boolean useFence, String fenceBoundary, String fenceBoundaryCRS, String[] runFiles, String[] runGroupFiles, WKTObject fenceBoundaryObject,
			String imageFormat, String imageOriginal, String imageOriginalType, String imageProcessed, String imageProcessedType, String imageProcessedBlurring,
			String pointCloudFormat, String pointCloudType,
			String segmentRunFile, String segmentRunPath, String segmentCRS, String segmentLine, boolean hasSegment, String segmentFile, boolean segmentSelected, String catalogListFile, boolean catalogListSelected,
			int imageOriginalQuality, int imageProcessedQuality, String imageProcessedCompression, int imageProcessedPixelsize, String imageProcessedThreshold, String pointCloudName, boolean stripTimestamp,
			boolean stripRGB, boolean stripIntensity, int pointCloudFilterPoints, double pointCloudDensity, boolean pointCloudEnabled) throws Exception {
		// Insertion order is kept, so replaced elements are appended to the root in this order.
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		values.put(VECTOR_FORMAT, vectorFormat);
		values.put(USE_FENCE, useFence + "");
		// A fence object, when given, takes precedence over both fence string parameters.
		values.put(FENCE_BOUNDRY, (fenceBoundaryObject != null) ? fenceBoundaryObject.getWKT() : fenceBoundary);
		values.put(FENCE_BOUNDRY_CRS, (fenceBoundaryObject != null) ? fenceBoundaryObject.getCRS() : fenceBoundaryCRS);
		values.put(RUN_FILE, runFiles);
		values.put(RUN_GROUP_FILE, runGroupFiles);
		values.put(IMAGE_FORMAT, imageFormat);
		values.put(IMAGE_ORIGINAL, imageOriginal);
		values.put(IMAGE_ORIGINAL_TYPE, imageOriginalType);
		values.put(IMAGE_PROCESSED, imageProcessed);
		values.put(IMAGE_PROCESSED_TYPE, imageProcessedType);
		values.put(IMAGE_PROCESSED_BLURRING, imageProcessedBlurring);
		values.put(POINT_CLOUD_FORMAT, pointCloudFormat);
		values.put(POINT_CLOUD_TYPE, pointCloudType);
		values.put(SEGMENT_RUN_FILE, segmentRunFile);
		values.put(SEGMENT_RUN_PATH, segmentRunPath);
		values.put(SEGMENT_CRS, segmentCRS);
		values.put(SEGMENT_LINE, segmentLine);
		values.put(HAS_SEGMENT, hasSegment + "");
		values.put(SEGMENT_FILE, segmentFile);
		values.put(CATALOG_LIST_FILE, catalogListFile);
		// When neither source is selected the type is null, so the stored source type stays.
		values.put(SOURCE_TYPE, segmentSelected ? "Segment" : (catalogListSelected ? "CatalogList" : null));
		// Numbers and booleans are always written, because adding "" never gives null; only String
		// and array parameters can be null to keep the stored value.
		values.put(IMAGE_ORIGINAL_QUALITY, imageOriginalQuality + "");
		values.put(IMAGE_PROCESSED_QUALITY, imageProcessedQuality + "");
		values.put(IMAGE_PROCESSED_COMPRESSION, imageProcessedCompression);
		values.put(IMAGE_PROCESSED_PIXELSIZE, imageProcessedPixelsize + "");
		values.put(IMAGE_PROCESSED_THRESHOLD, imageProcessedThreshold);
		values.put(POINT_CLOUD_NAME, pointCloudName);
		values.put(STRIP_TIMESTAMP, stripTimestamp + "");
		values.put(STRIP_RGB, stripRGB + "");
		values.put(STRIP_INTENSITY, stripIntensity + "");
		values.put(POINT_CLOUD_FILTER_POINTS, pointCloudFilterPoints + "");
		values.put(POINT_CLOUD_DENSITY, pointCloudDensity + "");
		values.put(POINT_CLOUD_ENABLED, pointCloudEnabled + "");
		writeValues(xmlFile, values);
	}

	/**
	 * Write the new run (location and name), the segment times, the option ("Export" or "OrbitRun"),
	 * the image optimization and the use of the area dataset of the delivery; a null value keeps
	 * the one in the file.
	 */
	public void setProcessValues(String targetLocation, String targetName, String segmentStartTime, String segmentStopTime,
			String optionType, String imageOptimize, String useDataset) throws Exception {
		// All values are Strings, so each one passed as null keeps what the file already has.
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		values.put(TARGET_LOCATION, targetLocation);
		values.put(TARGET_NAME, targetName);
		values.put(SEGMENT_START_TIME, segmentStartTime);
		values.put(SEGMENT_STOP_TIME, segmentStopTime);
		values.put(OPTION_TYPE, optionType);
		values.put(IMAGE_OPTIMIZE, imageOptimize);
		values.put(USE_DATASET, useDataset);
		writeValues(xmlFile, values);
	}

	/**
	 * Mark the delivery of a task definition file as processed.
	 */
	public static void setProcessDone(File file) throws Exception {
		// Static, so it marks any task definition file. All other elements in that file are kept.
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		values.put(PROCESS_DONE, "true");
		writeValues(file, values);
	}

	/**
	 * Each instance getter passes xmlFile to its static counterpart, so every call reads the file
	 * again and needs an open delivery.
	 */
	public String getSourceType() { return getSourceType(xmlFile); }
	public boolean getUseFence() { return getUseFence(xmlFile); }
	public String getFenceBoundryCRS() { return getFenceBoundryCRS(xmlFile); }
	public String getTargetLocation() { return getTargetLocation(xmlFile); }
	public String getTargetName() { return getTargetName(xmlFile); }
	public String getSegmentRunFile() { return getSegmentRunFile(xmlFile); }
	public double getSegmentStartTime() { return getSegmentStartTime(xmlFile); }
	public double getSegmentStopTime() { return getSegmentStopTime(xmlFile); }
	public boolean getImageOriginal() { return getImageOriginal(xmlFile); }
	public String getImageOriginalType() { return getImageOriginalType(xmlFile); }
	public boolean getImageProcessed() { return getImageProcessed(xmlFile); }
	public String getImageProcessedType() { return getImageProcessedType(xmlFile); }
	public boolean getImageOptimize() { return getImageOptimize(xmlFile); }
	public boolean getImageProcessedBlurring() { return getImageProcessedBlurring(xmlFile); }
	public int getImageProcessedQuality() { return getImageProcessedQuality(xmlFile); }
	public int getImageProcessedPixelsize() { return getImageProcessedPixelsize(xmlFile); }
	public String getImageProcessedCompression() { return getImageProcessedCompression(xmlFile); }
	public int getImageProcessedThreshold() { return getImageProcessedThreshold(xmlFile); }
	public boolean getUseDataset() { return getUseDataset(xmlFile); }
	public File getTargetDirectory() { return getTargetDirectory(xmlFile); }
	public File getTargetDirectoryByAreaDataset(AreaGrid grid) { return getTargetDirectoryByAreaDataset(xmlFile, grid); }
	public ArrayList<AreaGrid> getAreasOfInterest() { return getAreasGrid(xmlFile); }
	/**
	 * No static getter exists for the segment CRS; its empty default is read directly.
	 */
	public String getSegmentSpatialLineCRS() { return getValue(xmlFile, SEGMENT_CRS, ""); }

	public SpatialArea getFenceBoundryArea() {
		// An empty boundary gives null, and so does a WKT geometry that is not an area.
		SpatialObject object = readObject(getFenceBoundry(xmlFile));
		return (object instanceof SpatialArea) ? (SpatialArea) object : null;
	}

	public SpatialLine getSegmentSpatialLine() {
		SpatialObject object = readObject(getValue(xmlFile, SEGMENT_LINE, ""));
		return (object instanceof SpatialLine) ? (SpatialLine) object : null;
	}

	/**
	 * Forget the segment (line, times and run) of the delivery.
	 */
	public void clearSegmentPath() {
		try {
			LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
			// The elements are overwritten with empty strings rather than left out, because
			// writeValues skips null values. An empty segment line then reads back as null through
			// readObject.
			for (String key : new String[] { SEGMENT_RUN_FILE, SEGMENT_RUN_PATH, SEGMENT_CRS, SEGMENT_LINE, SEGMENT_FILE, SEGMENT_START_TIME, SEGMENT_STOP_TIME }) {
				values.put(key, "");
			}
			values.put(HAS_SEGMENT, "false");
			writeValues(xmlFile, values);
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while clear segment");
		}
	}

	/* ---------------------------- runs ---------------------------- */

	public Project getSegmentRun() { return segmentRun; }
	public void setSegmentRun(Project run) { segmentRun = run; }

	public boolean hasCatalogRuns() { return !catalogRuns.isEmpty(); }
	public boolean hasCatalogRunGroups() { return !catalogRunGroups.isEmpty(); }
	public ProjectDeclaration[] getCatalogRuns() { return catalogRuns.toArray(new ProjectDeclaration[0]); }
	public ProjectDeclaration[] getCatalogRunGroups() { return catalogRunGroups.toArray(new ProjectDeclaration[0]); }

	public boolean isDeliveryRun(String path) { return indexOf(catalogRuns, path) >= 0; }
	public boolean isDeliveryRunGroup(String path) { return indexOf(catalogRunGroups, path) >= 0; }

	public void addCatalogRun(ProjectDeclaration declaration) {
		// A run whose project file is already listed is not added twice. The lists are saved even
		// when nothing changed.
		if (!isDeliveryRun(declaration.getProjectFile())) catalogRuns.add(declaration);
		saveCatalogLists();
	}

	public void removeCatalogRun(ProjectDeclaration declaration) {
		int index = indexOf(catalogRuns, declaration.getProjectFile());
		if (index >= 0) catalogRuns.remove(index);
		saveCatalogLists();
	}

	public void addCatalogRunGroup(ProjectDeclaration declaration) {
		if (!isDeliveryRunGroup(declaration.getProjectFile())) catalogRunGroups.add(declaration);
		saveCatalogLists();
	}

	public void removeCatalogRunGroup(ProjectDeclaration declaration) {
		int index = indexOf(catalogRunGroups, declaration.getProjectFile());
		if (index >= 0) catalogRunGroups.remove(index);
		saveCatalogLists();
	}

	public void clearCatalogLists() {
		catalogRuns.clear();
		catalogRunGroups.clear();
		saveCatalogLists();
	}

	/**
	 * Matches project file paths by exact string equality; a path spelled differently is treated
	 * as a different run.
	 */
	private static int indexOf(ArrayList<ProjectDeclaration> list, String path) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getProjectFile().equals(path)) return i;
		}
		return -1;
	}

	private static String[] getProjectFiles(ArrayList<ProjectDeclaration> list) {
		String[] files = new String[list.size()];
		for (int i = 0; i < files.length; i++) files[i] = list.get(i).getProjectFile();
		return files;
	}

	/**
	 * The arrays are never null, so an empty list removes every RunFile or RunGroupFile element
	 * from the file.
	 */
	private void saveCatalogLists() {
		try {
			LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
			values.put(RUN_FILE, getProjectFiles(catalogRuns));
			values.put(RUN_GROUP_FILE, getProjectFiles(catalogRunGroups));
			writeValues(xmlFile, values);
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while save catalog lists");
		}
	}

	/**
	 * The omr-files of the selected runs, or else of the runs of the selected run-groups.
	 */
	public String[] getOmrFiles(Delivery2Extension extension) {
		return getOmrFiles(getRunDeclarations(extension));
	}

	/**
	 * The selected runs, or else the runs of the selected run-groups.
	 */
	public ProjectDeclaration[] getRunDeclarations(Delivery2Extension extension) {
		// Selected runs take precedence. With two runs and one run-group selected, the run-group
		// is ignored.
		return hasCatalogRuns() ? getCatalogRuns() : getRuns(extension, getCatalogRunGroups());
	}

	/**
	 * The omr-file of the run whose structure the new run takes (the first run).
	 */
	public String getRunStructure(Delivery2Extension extension) {
		String[] omrFiles = getOmrFiles(extension);
		// The first run in the order of getRunDeclarations; with no runs the result is null.
		return (omrFiles.length == 0) ? null : omrFiles[0];
	}

	public static String[] getOmrFiles(Delivery2Extension extension, File file) throws Exception {
		return getOmrFiles(getRunDeclarations(extension, file));
	}

	/**
	 * The runs of a task definition file: its runs, or else the runs of its run-groups.
	 */
	public static ProjectDeclaration[] getRunDeclarations(Delivery2Extension extension, File file) throws Exception {
		// Unlike openProject, a run or run-group that cannot be found throws here, so a task never
		// runs with part of its source missing.
		ArrayList<ProjectDeclaration> runs = new ArrayList<ProjectDeclaration>();
		for (String path : getRunFiles(file)) {
			ProjectDeclaration run = extension.findRun(path);
			if (run == null) throw new Exception("No catalog run found (" + path + ")");
			runs.add(run);
		}
		// Any run found makes the run-groups irrelevant, and they are not even looked up.
		if (!runs.isEmpty()) return runs.toArray(new ProjectDeclaration[0]);
		ArrayList<ProjectDeclaration> groups = new ArrayList<ProjectDeclaration>();
		for (String path : getProjectFiles(file)) {
			ProjectDeclaration group = extension.findRunGroup(path);
			if (group == null) throw new Exception("No catalog run-group found (" + path + ")");
			groups.add(group);
		}
		return getRuns(extension, groups.toArray(new ProjectDeclaration[0]));
	}

	private static ProjectDeclaration[] getRuns(Delivery2Extension extension, ProjectDeclaration[] groups) {
		ArrayList<ProjectDeclaration> runs = new ArrayList<ProjectDeclaration>();
		for (ProjectDeclaration group : groups) {
			try {
				// A run-group whose runs cannot be read is logged and skipped, and the remaining
				// groups still contribute their runs.
				for (Project run : extension.getRuns(group)) runs.add(run.getDeclaration());
			} catch (Exception e) {
				Message.printError("DeliveryDataType", e, "Error while get runs of '" + group.getName() + "'");
			}
		}
		return runs.toArray(new ProjectDeclaration[0]);
	}

	private static String[] getOmrFiles(ProjectDeclaration[] runs) {
		String[] files = new String[runs.length];
		for (int i = 0; i < files.length; i++) files[i] = runs[i].getProjectFile();
		return files;
	}

	/* ---------------------------- new run and areas ---------------------------- */

	/**
	 * Directory of the new run: target location / target name.
	 */
	public static File getTargetDirectory(File file) {
		return new File(getTargetLocation(file), getTargetName(file));
	}

	/**
	 * Directory of the new run of an area of the area dataset: target location / 'name_area'.
	 */
	public static File getTargetDirectoryByAreaDataset(File file, AreaGrid grid) {
		return new File(getTargetLocation(file), grid.getRunName(getTargetName(file)));
	}

	/**
	 * Area dataset of a delivery: 'areas_of_interest.ovf' in the folder of the delivery's name.
	 */
	public static File getAreasOfInterestFile(File file) {
		// For /d/Delivery_1.xml the folder is /d/Delivery_1. The absolute file is used so that a
		// bare file name still has a parent directory.
		return AreasOfInterest.getAreasOfInterestFile(new File(file.getAbsoluteFile().getParentFile(), getFileName(file.getPath())));
	}

	/**
	 * The areas of the area dataset of a delivery, numbered from 1.
	 */
	public static ArrayList<AreaGrid> getAreasGrid(File file) {
		ArrayList<AreaGrid> grids = new ArrayList<AreaGrid>();
		try {
			ArrayList<CRSSpatialObject> areas = new ArrayList<CRSSpatialObject>();
			// A client is opened only to read the area dataset and is closed afterwards.
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			AreasOfInterest.setAreasOfInterest(orbitClient, getAreasOfInterestFile(file), areas);
			orbitClient.close();
			// Areas are numbered in dataset order, so three areas are named "1", "2" and "3". If
			// reading fails, the list returned is empty.
			for (int i = 0; i < areas.size(); i++) grids.add(new AreaGrid(Integer.toString(i + 1), areas.get(i)));
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while read areas of interest");
		}
		return grids;
	}

	/* ---------------------------- definition file ---------------------------- */

	public static String getSourceType(File file) { return getValue(file, SOURCE_TYPE, ""); }
	public static String getOptionType(File file) { return getValue(file, OPTION_TYPE, ""); }
	public static String getTargetLocation(File file) { return getValue(file, TARGET_LOCATION, ""); }
	public static String getTargetName(File file) { return getValue(file, TARGET_NAME, ""); }
	public static String getSegmentRunFile(File file) { return getValue(file, SEGMENT_RUN_FILE, ""); }
	public static double getSegmentStartTime(File file) { return Numbers.getDouble(getValue(file, SEGMENT_START_TIME, ""), 0.0); }
	public static double getSegmentStopTime(File file) { return Numbers.getDouble(getValue(file, SEGMENT_STOP_TIME, ""), 0.0); }
	/** Project files of the selected run-groups. */
	public static String[] getProjectFiles(File file) { return getValues(file, RUN_GROUP_FILE); }
	/** Project files of the selected runs. */
	public static String[] getRunFiles(File file) { return getValues(file, RUN_FILE); }
	/**
	 * These defaults apply when an element is missing or the file cannot be read: "ovt", "copy",
	 * quality 75, pixel size 24, threshold 180, "average", "opc" and "nothing".
	 */
	public static String getVectorFormat(File file) { return getValue(file, VECTOR_FORMAT, "ovt"); }
	public static boolean getImageOriginal(File file) { return getBoolean(file, IMAGE_ORIGINAL); }
	public static String getImageOriginalType(File file) { return getValue(file, IMAGE_ORIGINAL_TYPE, "copy"); }
	public static boolean getImageProcessed(File file) { return getBoolean(file, IMAGE_PROCESSED); }
	public static String getImageProcessedType(File file) { return getValue(file, IMAGE_PROCESSED_TYPE, "copy"); }
	public static boolean getImageOptimize(File file) { return getBoolean(file, IMAGE_OPTIMIZE); }
	public static boolean getUseDataset(File file) { return getBoolean(file, USE_DATASET); }
	public static boolean getImageProcessedBlurring(File file) { return getBoolean(file, IMAGE_PROCESSED_BLURRING); }
	public static int getImageProcessedQuality(File file) { return Numbers.getInteger(getValue(file, IMAGE_PROCESSED_QUALITY, ""), 75); }
	public static int getImageProcessedPixelsize(File file) { return Numbers.getInteger(getValue(file, IMAGE_PROCESSED_PIXELSIZE, ""), 24); }
	public static int getImageProcessedThreshold(File file) { return Numbers.getInteger(getValue(file, IMAGE_PROCESSED_THRESHOLD, ""), 180); }
	public static String getImageProcessedCompression(File file) { return getValue(file, IMAGE_PROCESSED_COMPRESSION, "average"); }
	public static String getPointCloudFormat(File file) { return getValue(file, POINT_CLOUD_FORMAT, "opc"); }
	public static String getPointCloudType(File file) { return getValue(file, POINT_CLOUD_TYPE, "nothing"); }
	public static boolean getPointCloudStripAttributesTimestamp(File file) { return getBoolean(file, STRIP_TIMESTAMP); }
	public static boolean getPointCloudStripAttributesRGB(File file) { return getBoolean(file, STRIP_RGB); }
	public static boolean getPointCloudStripAttributesIntensity(File file) { return getBoolean(file, STRIP_INTENSITY); }
	public static int getPointCloudFilterPoints(File file) { return Numbers.getInteger(getValue(file, POINT_CLOUD_FILTER_POINTS, ""), 0); }
	public static double getPointCloudDensity(File file) { return Numbers.getDouble(getValue(file, POINT_CLOUD_DENSITY, ""), 0.0); }
	public static boolean getUseFence(File file) { return getBoolean(file, USE_FENCE); }
	public static String getFenceBoundry(File file) { return getValue(file, FENCE_BOUNDRY, ""); }
	public static String getFenceBoundryCRS(File file) { return getValue(file, FENCE_BOUNDRY_CRS, ""); }

	/* ---------------------------- xml ---------------------------- */

	private static SpatialObject readObject(String wkt) {
		// Null or empty text gives null without parsing anything.
		return (wkt == null || wkt.length() == 0) ? null : WellKnownText.readObject(wkt);
	}

	private static boolean getBoolean(File file, String name) {
		// A missing element reads as "false", so every boolean setting defaults to false.
		return Numbers.getBoolean(getValue(file, name, "false"), false);
	}

	private static String getValue(File file, String name, String defaultValue) {
		try {
			// The file is parsed on every call. Any error is logged and the default returned, so
			// an unreadable file looks the same as one with default values.
			Document document = XMLDocuments.readDocument(file.getPath());
			return XMLDocuments.getChildValue(document.getDocumentElement(), name, defaultValue);
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while read '" + name + "' in '" + file + "'");
			return defaultValue;
		}
	}

	private static String[] getValues(File file, String name) {
		try {
			Document document = XMLDocuments.readDocument(file.getPath());
			// Returns every value of a repeated element, in document order, and an empty array on
			// error.
			return XMLDocuments.getChildValues(document.getDocumentElement(), name);
		} catch (Exception e) {
			Message.printError("DeliveryDataType", e, "Error while read '" + name + "' in '" + file + "'");
			return new String[0];
		}
	}

	/**
	 * Replace the elements of the names with the values (a String[] gives one element per item), in
	 * a new file or the existing one; null values are left out.
	 */
	private static void writeValues(File file, Map<String, Object> values) throws Exception {
		Document document;
		Element root;
		// An existing file keeps all elements not named in values; a missing file starts as a new
		// document with the ROOT element.
		if (file.exists()) {
			document = XMLDocuments.readDocument(file.getPath());
			root = document.getDocumentElement();
		} else {
			document = XMLDocuments.newDocument();
			root = XMLDocuments.appendElement(document, ROOT, null);
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value == null) continue;
			// All existing elements of the name are removed before appending. So RunFile entries a
			// and b replaced by {c} leave one element c, placed at the end of the root.
			for (Element element : XMLDocuments.getChildren2(root, entry.getKey())) {
				root.removeChild(element);
			}
			// Values must be a String or a String[]; any other type fails this cast with a
			// ClassCastException.
			String[] items = (value instanceof String[]) ? (String[]) value : new String[] { (String) value };
			for (String item : items) {
				XMLDocuments.appendElement(root, entry.getKey(), item);
			}
		}
		// The whole document is written back to the same path, including the elements it kept.
		XMLDocuments.writeDocument(document, file.getPath(), true);
	}
}
