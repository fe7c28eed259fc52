/*
 * Static helpers over a mapping run's directory, with no state kept between calls. They recognise
 * its numbered panorama and planar image directories, follow link files to images kept elsewhere
 * and check names. They also write and read the access log through a fresh AccessLog per call,
 * read and save metadata, and read missing-file lists to delete the listed images or photo
 * positions. Further helpers thin photo positions by sequence, distance or orientation, and count
 * the points of a point cloud. Photo-position edits load the locations file into a MemoryDataSet,
 * remove objects from its first model through a PhotoProject view and save only when something was
 * removed.
 */
package com.torvibex.app.ext.mapping.util;

import com.torvibex.app.ext.mapping.logging.AccessLog;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfiguration;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfigurationList;
import com.torvibex.app.ext.mapping.model.MissingFile;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/**
 * Helpers on the folders of a mapping run: its image (camera) directories and their links, its
 * access log, its metadata, its missing files and its photo positions.
 */
public final class MappingUtil {

	/**
	 * Name of the link file. An image directory holding it keeps its images in the directory whose
	 * path is the first line of the file (relative paths are taken from the linked directory).
	 */
	public static final String LINK_FILENAME = "orbit_camera.link";

	/** Characters that a run or group name may not hold */
	private static final String WRONG_CHARACTERS = "\\/:*?\"<>|;,#%&{}$!'@`=+";

	/** Filter modes of deletePhotoPositionsInDataSetByFiltering */
	public static final int FILTER_SEQUENCE_RANKING = 0;
	public static final int FILTER_SEQUENCE_DISTANCE = 1;
	/**
	 * Any mode other than FILTER_SEQUENCE_RANKING and FILTER_SEQUENCE_DISTANCE is handled as this
	 * one.
	 */
	public static final int FILTER_LOCATION_ORIENTATION = 2;

	private MappingUtil() {
	}

	//MARK: Image directories

	// Directory named prefix + a number from 1 to MAX_NUMBER_IMAGE_DIRS
	private static boolean isNumberedDirectory(File file, String prefix) {
		if (file == null || !file.isDirectory()) {
			return false;
		}
		String name = file.getName();
		// The bare prefix is refused, so "planar" alone is no image directory.
		if (!name.startsWith(prefix) || name.length() == prefix.length()) {
			return false;
		}
		String number = name.substring(prefix.length());
		// Only digits may follow, and leading zeros pass, so "planar03" is number 3.
		for (int i = 0; i < number.length(); i++) {
			if (!Character.isDigit(number.charAt(i))) {
				return false;
			}
		}
		int n = Integer.parseInt(number);
		// The range check comes after parsing, so "planar0" is refused, as are numbers above the
		// limit.
		return n >= 1 && n <= MoMaNames.MAX_NUMBER_IMAGE_DIRS;
	}

	/**
	 * @return True for a panorama image directory: "panorama1" to "panorama10".
	 */
	public static boolean isImagePanoramaDirectory2(File file) {
		return isNumberedDirectory(file, MoMaNames.DIRECTORY_PANORAMA);
	}

	/**
	 * @return True for a planar image directory: "planar1" to "planar10".
	 */
	public static boolean isImagePlanarDirectory(File file) {
		return isNumberedDirectory(file, MoMaNames.DIRECTORY_PLANAR);
	}

	/**
	 * @return True for the directory of the planar groups made from panoramas.
	 */
	public static boolean isImageGroupDirectory(File file) {
		// Unlike the numbered kinds, the planar-group directory has one fixed name.
		return file != null && file.isDirectory() && file.getName().equals(MoMaNames.DIRECTORY_PANORAMA_PLANARGROUPS);
	}

	/**
	 * @return True for an image (camera) directory of a run: panorama, planar or planar group.
	 */
	public static boolean isImageDirectory(File file) {
		return isImagePanoramaDirectory2(file) || isImagePlanarDirectory(file) || isImageGroupDirectory(file);
	}

	//MARK: Links

	/**
	 * @return True if the directory holds a link file, its images being kept elsewhere.
	 */
	public static boolean hasLinkFile(File directory) {
		return directory != null && new File(directory, LINK_FILENAME).isFile();
	}

	/**
	 * Resolve a directory through its link file.
	 * @param directory Directory, for example "panorama1/original".
	 * @param mustExist True to get null when the resolved directory does not exist.
	 * @return The linked directory, or the directory itself when it holds no link.
	 */
	public static File checkLinkDirectory(File directory, boolean mustExist) {
		File resolved = directory;
		// Without a link file the directory resolves to itself, which is still checked against
		// mustExist below.
		if (hasLinkFile(directory)) {
			try {
				String text = new String(Files.readAllBytes(new File(directory, LINK_FILENAME).toPath()), StandardCharsets.UTF_8);
				// Only the first line counts, trimmed, with either line ending; an empty first
				// line keeps the directory itself.
				String target = text.split("\r?\n")[0].trim();
				if (target.length() > 0) {
					resolved = new File(target);
					if (!resolved.isAbsolute()) {
						// A relative target is resolved against the directory holding the link
						// file: "../images" in "panorama1/original" gives
						// "panorama1/original/../images".
						resolved = new File(directory, target);
					}
				}
			} catch (Exception e) {
				// A read error is logged and the unlinked directory is used.
				Message.printError("MappingUtil", e, "Error while reading the link of '" + directory.getPath() + "'");
			}
		}
		// mustExist also applies to a directory without a link, so a missing directory gives null
		// either way.
		if (mustExist && !resolved.exists()) {
			return null;
		}
		return resolved;
	}

	/**
	 * Path form of checkLinkDirectory.
	 */
	public static String checkLinkDirectory(String directory, boolean mustExist) {
		File resolved = checkLinkDirectory(new File(directory), mustExist);
		return resolved == null ? null : resolved.getPath();
	}

	/**
	 * Locations of the linked cameras of a run: for each image directory whose "original" folder
	 * is linked, the linked location (the prefix of the image paths written elsewhere, for example
	 * in the XML of an analysis) maps to the camera directory name in the run.
	 * @param projectDirectory Run directory.
	 * @param xmlPath File whose image paths are to be resolved (reported only).
	 * @return Location to camera directory name; empty when no camera is linked.
	 */
	public static HashMap<String, String> getOrbitCameraLinkLocations2(File projectDirectory, String xmlPath) {
		HashMap<String, String> locations = new HashMap<String, String>();
		// listFiles gives null for a missing or unreadable directory, which ends in an empty map.
		File[] files = projectDirectory.listFiles();
		if (files == null) {
			return locations;
		}
		for (File camera : files) {
			if (!isImageDirectory(camera)) {
				continue;
			}
			File original = new File(camera, MoMaNames.DIRECTORY_ORIGINAL);
			// Only the "original" folder of each image directory is looked at; cameras without a
			// link there are left out.
			if (hasLinkFile(original)) {
				// With mustExist false the call cannot return null, so getPath is always reached.
				// The resolved path is the key, so when two cameras are linked to one location
				// only the one listed later remains.
				String location = checkLinkDirectory(original, false).getPath();
				locations.put(location, camera.getName());
				Message.print("MappingUtil", "Camera '" + camera.getName() + "' of '" + xmlPath + "' is linked to '" + location + "'");
			}
		}
		return locations;
	}

	//MARK: Names

	/**
	 * @param name Run or group name.
	 * @return The first character the name may not hold, or null if the name is fine.
	 */
	public static String checkWrongCharacters(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// ISO control characters such as tab or newline count as wrong too; for example
			// "run#1" gives "#".
			if (WRONG_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c)) {
				return String.valueOf(c);
			}
		}
		return null;
	}

	//MARK: Access log (accesslog.xml in the run directory)

	public static void writeLogObject(File directory, LogObject logObject) {
		// Each access-log helper makes its own AccessLog for the directory, so no log object is
		// shared between calls.
		new AccessLog(directory).writeLogConfiguration(logObject);
	}

	public static ImportLogObject getImportLogObject(File directory) {
		return new AccessLog(directory).getImportLogObject();
	}

	public static void writeImportLogObject(File directory, ImportLogObject importLogObject) {
		new AccessLog(directory).writeImportLogObject(importLogObject);
	}

	/**
	 * @param user User who imported the run.
	 * @param template Template the run was made from.
	 * @param crs CRS of the template.
	 * @param crsTarget Second (target) CRS of the template.
	 */
	public static void writeImportLogObject(File directory, String user, String template, String crs, String crsTarget) {
		new AccessLog(directory).writeImportLogObject(user, template, crs, crsTarget);
	}

	public static void writeAddLogObject(File directory, String user) {
		new AccessLog(directory).writeAddLogObject(user);
	}

	public static void writeOpenLogObject(File directory, String user) {
		new AccessLog(directory).writeOpenLogObject(user);
	}

	public static void writeRemoveLogObject(File directory, String user) {
		new AccessLog(directory).writeRemoveLogObject(user);
	}

	/**
	 * @param runFrom Project file of the run this one was exported from, or null.
	 * @param runTo Project file of the run exported from this one, or null.
	 */
	public static void writeExportLogObject(File directory, String user, String runFrom, String runTo) {
		new AccessLog(directory).writeExportLogObject(user, runFrom, runTo);
	}

	/**
	 * @param run Project file of the run this one was consolidated to.
	 */
	public static void writeProcessedLogObject(File directory, String user, String run) {
		new AccessLog(directory).writeProcessedLogObject(user, run);
	}

	/**
	 * @param run Project file of the run this one was consolidated from.
	 */
	public static void writeConsolidatedLogObject(File directory, String user, String run) {
		new AccessLog(directory).writeConsolidatedLogObject(user, run);
	}

	public static ProcessedLogObject[] getProcessedLogObjects(File directory) {
		return new AccessLog(directory).getProcessedLogObjects();
	}

	public static void writeProcessImageLogObject(File directory, String name, String originalImages, String processedImages, String description) {
		new AccessLog(directory).writeProcessImageLogObject(name, originalImages, processedImages, description);
	}

	/**
	 * Nothing is written without an upload id.
	 * @param uploadId Id given by the cloud.
	 * @param resourceName Uploaded resource.
	 * @param user User who uploaded.
	 */
	public static void writeUploadLogObject(File directory, String uploadId, String resourceName, String user) {
		// The arguments go to AccessLog in a different order than this method takes them: the user
		// comes first there.
		new AccessLog(directory).writeUploadLogObject(user, uploadId, resourceName);
	}

	//MARK: Metadata (metadata/metadata.xml in the run directory)

	public static File getMetaDataDirectory(File runDirectory) {
		return new File(runDirectory, MoMaNames.DIRECTORY_METADATA);
	}

	public static File getMetaDataFile2(File metaDataDirectory) {
		return new File(metaDataDirectory, MoMaNames.METADATA_FILENAME);
	}

	/**
	 * @param projectFile Project (omr) file of the run.
	 * @return The metadata file of the run.
	 */
	public static File getMetaDataFile(String projectFile) {
		// The absolute form makes a bare project file name still have its run directory as parent.
		return getMetaDataFile2(getMetaDataDirectory(new File(projectFile).getAbsoluteFile().getParentFile()));
	}

	/**
	 * Read a metadata file. A missing or unreadable file gives an empty list; every metadata type
	 * has a configuration in the result.
	 */
	public static MetaDataConfigurationList getMetaDataConfigurationList(File metaDataFile) {
		MetaDataConfigurationList list = null;
		try {
			// A missing file is no error; it falls through to the empty list below.
			if (metaDataFile.exists()) {
				DataKey metadata = DataKeyStore.getReadInstance(metaDataFile.getName()).readFromFile(metaDataFile.getPath(), "Metadata")[0];
				list = (MetaDataConfigurationList) DataKeyReader.create(metadata, MetaDataConfigurationList.class.getCanonicalName());
			}
		} catch (Exception e) {
			Message.printError("MappingUtil", e, "Error while reading metadata '" + metaDataFile.getPath() + "'");
		}
		if (list == null) {
			list = new MetaDataConfigurationList();
		}
		// The check runs on a list read from the file and on the empty fallback alike.
		MetaDataConfigurationList.checkMetaDataConfigurationList(list);
		return list;
	}

	/**
	 * Read an existing metadata file; errors are thrown to the caller.
	 */
	private static MetaDataConfigurationList readMetaDataConfigurationList(File metaDataFile) throws Exception {
		// Unlike getMetaDataConfigurationList, no error is caught here and a null result throws,
		// so a caller never goes on with a blank list by mistake.
		DataKey metadata = DataKeyStore.getReadInstance(metaDataFile.getName()).readFromFile(metaDataFile.getPath(), "Metadata")[0];
		MetaDataConfigurationList list = (MetaDataConfigurationList) DataKeyReader.create(metadata, MetaDataConfigurationList.class.getCanonicalName());
		if (list == null) {
			throw new Exception("No metadata in '" + metaDataFile.getPath() + "'");
		}
		MetaDataConfigurationList.checkMetaDataConfigurationList(list);
		return list;
	}

	/**
	 * Write a metadata file (its directory is made when missing).
	 */
	private static void writeMetaDataConfigurationList(File metaDataFile, MetaDataConfigurationList list) throws Exception {
		// getAbsoluteFile gives a parent even for a bare file name, and mkdirs creates the
		// metadata directory for a run that has none yet.
		metaDataFile.getAbsoluteFile().getParentFile().mkdirs();
		DataKey key = DataKeyWriter.getProperties(list);
		key.setName("metadata");
		DataKeyStore.getWriteInstance(metaDataFile.getName()).writeToFile(metaDataFile.getPath(), "Metadata", new DataKey[] { key });
	}

	/**
	 * @param projectFileName Project file of the run.
	 * @return The metadata configurations of the run as name to value.
	 */
	public static Properties getMetadataProperties(String projectFileName) {
		Properties properties = new Properties();
		for (MetaDataConfiguration configuration : getMetaDataConfigurationList(getMetaDataFile(projectFileName)).getMetaDataConfigurations()) {
			// Properties is a Hashtable and rejects null keys and values, hence the check.
			if (configuration.getName() != null && configuration.getValue() != null) {
				properties.setProperty(configuration.getName(), configuration.getValue());
			}
		}
		return properties;
	}

	/**
	 * Store metadata values of a run: each property sets the configuration of that name.
	 */
	public static void saveMetadataProperties(String projectFileName, Properties properties) {
		File file = getMetaDataFile(projectFileName);
		try {
			// An existing file is read with readMetaDataConfigurationList, so a read error aborts
			// the save instead of replacing the file's content with a fresh list; only a missing
			// file starts from getMetaDataConfigurationList.
			MetaDataConfigurationList list = file.exists() ? readMetaDataConfigurationList(file) : getMetaDataConfigurationList(file);
			for (String name : properties.stringPropertyNames()) {
				MetaDataConfiguration configuration = list.findMetaDataConfiguration(name);
				// Names not yet in the list are added as new configurations; known names only get
				// a new value.
				if (configuration == null) {
					list.addMetaDataConfiguration(new MetaDataConfiguration(name, properties.getProperty(name)));
				} else {
					configuration.setValue(properties.getProperty(name));
				}
			}
			writeMetaDataConfigurationList(file, list);
		} catch (Exception e) {
			Message.printError("MappingUtil", e, "Error while saving metadata '" + file.getPath() + "'");
		}
	}

	//MARK: Missing files

	/**
	 * The lists of missing files are text files in the run directory, one name a line: images
	 * without photo position ("..._photo_positions.txt") and photo positions without image
	 * ("..._image_files.txt").
	 */
	private static MissingFile[] getMissingFiles(File projectDirectory, String imageType) {
		ArrayList<MissingFile> result = new ArrayList<MissingFile>();
		String[][] kinds = {
			{ "original", "photo_positions", "Original " + imageType + " images without photo position" },
			{ "processed", "photo_positions", "Processed " + imageType + " images without photo position" },
			{ "original", "image_files", "Photo positions without original " + imageType + " image" },
			{ "processed", "image_files", "Photo positions without processed " + imageType + " image" } };
		for (String[] kind : kinds) {
			// For imageType "panorama" the first kind gives
			// "missing_original_panorama_photo_positions.txt".
			String type = "missing_" + kind[0] + "_" + imageType + "_" + kind[1] + ".txt";
			File list = new File(projectDirectory, type);
			if (!list.isFile()) {
				continue;
			}
			ArrayList<String> names = new ArrayList<String>();
			try {
				for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
					// Blank lines are skipped and names are trimmed.
					if (line.trim().length() > 0) {
						names.add(line.trim());
					}
				}
			} catch (Exception e) {
				// An unreadable list is logged and skipped; the other kinds are still read.
				Message.printError("MappingUtil", e, "Error while reading '" + list.getPath() + "'");
				continue;
			}
			// A list with no names produces no MissingFile.
			if (names.isEmpty()) {
				continue;
			}
			MissingFile missingFile = new MissingFile(type);
			// The language key is the file name without ".txt" under "mapping.missing_file.", for
			// example "mapping.missing_file.missing_original_panorama_photo_positions", with
			// kind[2] as the default text.
			missingFile.setDescription(Settings.getLanguage("mapping.missing_file." + type.substring(0, type.length() - 4), kind[2]));
			missingFile.addFiles(names);
			result.add(missingFile);
		}
		return result.toArray(new MissingFile[0]);
	}

	public static MissingFile[] getMissingPanoramaFiles(File projectDirectory) {
		return getMissingFiles(projectDirectory, "panorama");
	}

	public static MissingFile[] getMissingPlanarFiles(File projectDirectory) {
		return getMissingFiles(projectDirectory, "planar");
	}

	/**
	 * Delete the image files of a missing-file list from a directory.
	 * @param extension Extension of the images (with its dot), added to names that lack it.
	 */
	public static void deleteImageFilesOnDisk(MissingFile missingFile, File directory, String extension) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (String name : missingFile.getFiles()) {
			// The extension test ignores case: with ".jpg", "img1" becomes "img1.jpg", while
			// "IMG1.JPG" is used as it is.
			String fileName = name.toLowerCase().endsWith(extension.toLowerCase()) ? name : name + extension;
			File file = new File(directory, fileName);
			// Names with no file on disk are passed over silently; a failed delete only logs a
			// warning.
			if (file.isFile()) {
				Message.print("MappingUtil", "Delete image file '" + file.getPath() + "'");
				if (!file.delete()) {
					Message.printWarning("MappingUtil", "Unable to delete '" + file.getPath() + "'");
				}
			}
		}
	}

	/**
	 * @return The photo positions file of an image directory (locations.ovf, else locations.ovt), or
	 *         null if it has none.
	 */
	public static File getLocationsFile(File imageDirectory) {
		File file = new File(imageDirectory, MoMaNames.LOCATIONS_OVF_FILENAME);
		if (file.isFile()) {
			return file;
		}
		file = new File(imageDirectory, MoMaNames.LOCATIONS_OVT_FILENAME);
		return file.isFile() ? file : null;
	}

	/**
	 * Delete from the photo positions of an image directory the photos of a missing-file list,
	 * matched by photo id or image file name (with or without extension).
	 */
	public static void deletePhotoPositionsInDataSet(MissingFile missingFile, File imageDirectory) {
		// The names go into a set so that each photo's id and file names are looked up without
		// scanning the list.
		HashSet<String> names = new HashSet<String>();
		for (String name : missingFile.getFiles()) {
			names.add(name);
		}
		File file = getLocationsFile(imageDirectory);
		if (file == null) {
			return;
		}
		try {
			MemoryDataSet dataSet = MemoryDataSet.loadFile(file.getPath());
			Model model = dataSet.getFirstModel();
			// Photos are listed through a PhotoProject over the data set's first model, and
			// removals go to that model directly, so the save below writes them.
			PhotoProject photos = new PhotoProject(file.getPath(), dataSet.getDataSetDescription().getCRS(), model);
			int removed = 0;
			for (DataSetObject photo : photos.listPhotos()) {
				if (matches(photo, names)) {
					model.removeObject(photo.getObject());
					removed++;
				}
			}
			Message.print("MappingUtil", "Removed " + removed + " photo positions from '" + file.getPath() + "'");
			// The file is rewritten only when at least one photo was removed.
			if (removed > 0) {
				dataSet.saveFile(file.getPath(), false, false);
			}
			dataSet.close();
		} catch (Exception e) {
			Message.printError("MappingUtil", e, "Error while deleting photo positions in '" + file.getPath() + "'");
		}
	}

	// Photo id or image file name in the list
	private static boolean matches(DataSetObject photo, HashSet<String> names) {
		// A photo matches by its id or by any of its file names, with or without extension: the
		// list entry "img1" matches the file "img1.jpg".
		if (names.contains(PhotoProject.getPhotoId(photo))) {
			return true;
		}
		String[] fileNames = PhotoProject.getFileNames(photo);
		if (fileNames != null) {
			for (String fileName : fileNames) {
				if (fileName != null && (names.contains(fileName) || names.contains(com.torvibex.tool.Files.trimExtension(fileName)))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Thin out the photo positions of an image directory.
	 * @param filterMode FILTER_SEQUENCE_RANKING: keep one photo, then skip sequenceSkip photos;
	 *        FILTER_SEQUENCE_DISTANCE: keep a photo at separationDistance (3D) or more from the
	 *        previous kept one; FILTER_LOCATION_ORIENTATION: drop a photo closer than
	 *        separationDistance to a kept photo whose pan, tilt and roll all differ less than the
	 *        given orientation.
	 * @param orientation Pan, tilt and roll tolerances (degrees) for FILTER_LOCATION_ORIENTATION.
	 */
	public static void deletePhotoPositionsInDataSetByFiltering(File imageDirectory, int filterMode, int sequenceSkip, double separationDistance, OPoint3D orientation) {
		File file = getLocationsFile(imageDirectory);
		if (file == null) {
			Message.printWarning("MappingUtil", "No photo positions in '" + imageDirectory.getPath() + "'");
			return;
		}
		try {
			MemoryDataSet dataSet = MemoryDataSet.loadFile(file.getPath());
			Model model = dataSet.getFirstModel();
			PhotoProject photos = new PhotoProject(file.getPath(), dataSet.getDataSetDescription().getCRS(), model);
			List<DataSetObject> kept = new ArrayList<DataSetObject>();
			int removed = 0;
			int index = 0;
			for (DataSetObject photo : photos.listPhotos()) {
				boolean keep;
				if (filterMode == FILTER_SEQUENCE_RANKING) {
					// Keeps every (sequenceSkip + 1)th photo, starting with the first:
					// sequenceSkip 2 keeps indexes 0, 3 and 6, and zero or a negative value keeps
					// every photo.
					keep = (index % (Math.max(0, sequenceSkip) + 1)) == 0;
				} else if (filterMode == FILTER_SEQUENCE_DISTANCE) {
					// The first photo is always kept. After that, distance is measured to the last
					// kept photo, not to the one just before, so a run of close photos keeps one
					// photo per separationDistance along the way.
					keep = kept.isEmpty() || distance(kept.get(kept.size() - 1), photo) >= separationDistance;
				} else {
					// Each photo is checked against all photos kept so far, so the first is always
					// kept and the work grows with the square of the photo count.
					keep = true;
					for (DataSetObject other : kept) {
						if (distance(other, photo) < separationDistance && sameOrientation(other, photo, orientation)) {
							keep = false;
							break;
						}
					}
				}
				if (keep) {
					kept.add(photo);
				} else {
					model.removeObject(photo.getObject());
					removed++;
				}
				index++;
			}
			// index now holds the number of photos seen.
			Message.print("MappingUtil", "Filtering removed " + removed + " of " + index + " photo positions in '" + file.getPath() + "'");
			if (removed > 0) {
				dataSet.saveFile(file.getPath(), false, false);
			}
			dataSet.close();
		} catch (Exception e) {
			Message.printError("MappingUtil", e, "Error while filtering photo positions in '" + file.getPath() + "'");
		}
	}

	private static double distance(DataSetObject a, DataSetObject b) {
		return PhotoProject.getPosition(a).getDistance(PhotoProject.getPosition(b));
	}

	private static boolean sameOrientation(DataSetObject a, DataSetObject b, OPoint3D tolerance) {
		// A null tolerance counts every pair of orientations as the same, so only the distance
		// decides.
		if (tolerance == null) {
			return true;
		}
		// Each difference must be strictly below its tolerance: X for pan, Y for tilt, Z for roll.
		return angle(PhotoProject.getVehiclePan(a), PhotoProject.getVehiclePan(b)) < tolerance.getX()
			&& angle(PhotoProject.getVehicleTilt(a), PhotoProject.getVehicleTilt(b)) < tolerance.getY()
			&& angle(PhotoProject.getVehicleRoll(a), PhotoProject.getVehicleRoll(b)) < tolerance.getZ();
	}

	// Difference of two angles in degrees, from 0 to 180
	private static double angle(double a, double b) {
		// The difference is folded to the short way round: 350 and 10 give 340, then 20.
		double d = Math.abs(a - b) % 360.0;
		return d > 180.0 ? 360.0 - d : d;
	}

	//MARK: Point clouds

	/**
	 * @return Number of points of a point cloud file, 0 if it cannot be read.
	 */
	public static long getPointCount(String fileName) {
		PointCloudProvider provider = null;
		try {
			provider = StandardReaders.findProvider(fileName, new ReadRequest());
			if (provider == null) {
				return 0;
			}
			PointCloudReader reader = provider.hasReader();
			// The reader's count is used when there is a reader; without one, the provider's
			// estimate is returned.
			return reader != null ? reader.getPointCount() : provider.getPointCountEstimate();
		} catch (Exception e) {
			Message.printError("MappingUtil", e, "Error while counting the points of '" + fileName + "'");
			return 0;
		} finally {
			// The provider is closed on every path, including the 0 return for errors.
			if (provider != null) {
				provider.close();
			}
		}
	}
}
