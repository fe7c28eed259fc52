/*
 * Reviews the files of a run and records the results beside it: a CRS comparison for a point
 * cloud, timestamp scans over photo data sets, an info configuration written into the run's
 * metadata file, and text lists of missing images and photo positions. saveInfoConfiguration loads
 * the existing metadata configuration list, fills its InfoObject from the project, its photo data
 * sets, point cloud and envelope, writes it back through a DataKeyStore, then optionally runs
 * saveImageConfiguration. The image review compares each photo data set's photo names with the
 * image files under the original and processed directories of every camera directory. All methods
 * are static and share no state between calls.
 */
package com.torvibex.app.ext.panorama.project;

import com.torvibex.app.ext.mapping.metadata.InfoObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfigurationList;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Checks of the files of a run, whose results are kept with the run: the info configuration (the
 * informative fields of metadata/metadata.xml) and the image configuration (the lists of missing
 * images and photo positions, missing_*.txt in the run directory, read by
 * {@link MappingUtil#getMissingPanoramaFiles(File)}).
 */
public final class ProjectChecks {

	/**
	 * Order matters: in saveInfoConfiguration the first type whose data set has a CRS supplies the
	 * run CRS. Only "Panorama" is matched literally there; any other type fills the planar fields.
	 * The lowercased names also form the list file names.
	 */
	private static final String[] PHOTO_TYPES = { "Panorama", "Planar" };

	private ProjectChecks() {
	}

	/**
	 * @param pointCloudFile Point cloud (opc) of a run.
	 * @return False if the CRS of its descriptor differs from the CRS of its header (true when
	 *         either is not given).
	 */
	public static boolean checkCRSForPointCloudFile(File pointCloudFile) {
		try {
			// The descriptor is the sibling file with the extension replaced by "ord", e.g.
			// run/cloud.opc gives run/cloud.ord.
			String descriptorCRS = DataSetCRS.getResourceCRS(Files.replaceExtension(pointCloudFile.getPath(), "ord"));
			PointCloudReader reader = StandardReaders.getReader(pointCloudFile.getPath());
			String headerCRS = (reader == null) ? null : reader.getCRS();
			// A null reader leaves the header CRS null, so the check below passes.
			if (reader != null) {
				reader.close();
			}
			// A missing or empty CRS on either side counts as passing, so false comes only from a
			// real conflict or an error.
			if (descriptorCRS == null || headerCRS == null || descriptorCRS.length() == 0 || headerCRS.length() == 0) {
				return true;
			}
			// Case and surrounding whitespace are ignored, so " abc" matches "ABC".
			boolean same = descriptorCRS.trim().equalsIgnoreCase(headerCRS.trim());
			if (!same) {
				Message.printWarning("ProjectChecks", "CRS '" + descriptorCRS + "' of the descriptor differs from CRS '" + headerCRS + "' of '" + pointCloudFile.getPath() + "'");
			}
			return same;
		} catch (Exception e) {
			// Any exception is logged and reported as a failed check.
			Message.printError("ProjectChecks", e, "Error while checking the CRS of '" + pointCloudFile.getPath() + "'");
			return false;
		}
	}

	//MARK: Timestamps

	/**
	 * @return True if the photos of a data set have timestamps.
	 */
	public static boolean getPhotoTimestamp(Project project, I_DataSet dataSet) throws Exception {
		// Returns at the first photo with a non-blank timestamp; a data set without photos gives
		// false.
		for (ObjectWrapper photo : Project.getPhotosFromDataSet(dataSet, null, null)) {
			String timestamp = project.getTimestamp(photo);
			if (timestamp != null && timestamp.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return The oldest and the latest timestamp of the photos of a data set, or null without.
	 */
	public static String[] getPhotoTimestampMinMax(Project project, I_DataSet dataSet) throws Exception {
		String min = null;
		String max = null;
		for (ObjectWrapper photo : Project.getPhotosFromDataSet(dataSet, null, null)) {
			String timestamp = project.getTimestamp(photo);
			if (timestamp == null || timestamp.trim().length() == 0) {
				continue;
			}
			timestamp = timestamp.trim();
			// Ordering uses Project.compareSequenceIds rather than plain string comparison; min
			// and max stay null until the first non-blank timestamp.
			if (min == null || Project.compareSequenceIds(timestamp, min) < 0) {
				min = timestamp;
			}
			if (max == null || Project.compareSequenceIds(timestamp, max) > 0) {
				max = timestamp;
			}
		}
		// With a single timestamped photo, both entries hold the same value.
		return (min == null) ? null : new String[] { min, max };
	}

	//MARK: Info configuration

	/**
	 * Review the data of a run and store it in its info configuration, the images too.
	 */
	public static void saveInfoConfiguration(Project project, ProgressMonitor monitor) throws Exception {
		// The image configuration is always reviewed too.
		saveInfoConfiguration(project, true, monitor);
	}

	/**
	 * Review the data of a run (CRS, version, camera height, bounds, photos, point cloud, data
	 * volume) and store it in the info configuration of its metadata.
	 * @param images Review the image availability too (see {@link #saveImageConfiguration}).
	 * @param monitor Progress monitor, or null.
	 */
	public static void saveInfoConfiguration(Project project, boolean images, ProgressMonitor monitor) throws Exception {
		if (monitor != null) {
			monitor.newIndeterminateTask("Reviewing the data of '" + project.getName() + "'");
		}
		File metaDataFile = MappingUtil.getMetaDataFile(project.getProjectFileName());
		// The existing configuration is loaded and its infoObject changed in place, so fields not
		// set below keep their loaded values.
		MetaDataConfigurationList list = MappingUtil.getMetaDataConfigurationList(metaDataFile);
		InfoObject info = list.infoObject;
		info.setVersion("" + project.getVersion());
		info.setCameraHeight("" + project.getCameraHeight());
		// Recursive byte count of everything under the project directory.
		info.setTotalSize("" + getSize(project.getProjectDirectory()));

		/* Photos */
		String crs = null;
		for (String photoType : PHOTO_TYPES) {
			I_DataSet photos = project.getPhotoDataSet(photoType);
			if (photos == null) {
				continue;
			}
			String photoCRS = photos.getDataSetDescription().getCRS();
			// The first non-null CRS wins: if the panorama set has none, the planar set's CRS is
			// used.
			crs = (crs == null) ? photoCRS : crs;
			// The photos are fetched here and again inside getPhotoTimestampMinMax.
			String count = "" + Project.getPhotosFromDataSet(photos, null, null).length;
			String[] range = getPhotoTimestampMinMax(project, photos);
			if (photoType.equals("Panorama")) {
				info.setSphericalImagesCount(count);
				info.setSphericalImagesCrs(photoCRS);
				// Stored as "true" or "false"; without a range the loaded min and max fields are
				// left unchanged.
				info.setSphericalImagesTimestamp("" + (range != null));
				if (range != null) {
					info.setSphericalImagesTimestampMin(range[0]);
					info.setSphericalImagesTimestampMax(range[1]);
				}
			} else {
				info.setPlanarImagesCount(count);
				info.setPlanarImagesCrs(photoCRS);
			}
		}

		/* Point cloud */
		String pointCloudFile = project.getPointCloudFile();
		if (pointCloudFile != null) {
			PointCloudReader reader = StandardReaders.getReader(pointCloudFile);
			if (reader != null) {
				// The header CRS is written only when a reader exists for the file.
				info.setPointcloudCrsHeader(reader.getCRS());
				reader.close();
			}
			info.setPointcloudCrs(DataSetCRS.getResourceCRS(Files.replaceExtension(pointCloudFile, "ord")));
			info.setPointcloudCount("" + MappingUtil.getPointCount(pointCloudFile));
			// The point cloud's descriptor CRS is used only when no photo data set supplied one.
			crs = (crs == null) ? info.getPointcloudCrs() : crs;
		}
		info.setCRS(crs);

		/* Bounds in WGS84 */
		CRSSpatialBounds bounds = project.getEnvelopeBounds();
		if (bounds != null) {
			// Each corner is transformed separately to EPSG 4326 (WGS84); without bounds the
			// loaded WGS fields stay unchanged.
			OPoint3D min = CRSTransform.transformPoint(new OPoint3D(bounds.getBounds().getMinX(), bounds.getBounds().getMinY(), bounds.getBounds().getMinZ(), true), bounds.getCRS(), "4326");
			OPoint3D max = CRSTransform.transformPoint(new OPoint3D(bounds.getBounds().getMaxX(), bounds.getBounds().getMaxY(), bounds.getBounds().getMaxZ(), true), bounds.getCRS(), "4326");
			info.setWgsBoundsMinx("" + min.getX());
			info.setWgsBoundsMiny("" + min.getY());
			info.setWgsBoundsMinz("" + min.getZ());
			info.setWgsBoundsMaxx("" + max.getX());
			info.setWgsBoundsMaxy("" + max.getY());
			info.setWgsBoundsMaxz("" + max.getZ());
		}

		/* Write the metadata */
		metaDataFile.getAbsoluteFile().getParentFile().mkdirs();
		// The whole configuration list becomes one DataKey named "metadata"; the store is chosen
		// from the file name.
		DataKey key = DataKeyWriter.getProperties(list);
		key.setName("metadata");
		DataKeyStore.getWriteInstance(metaDataFile.getName()).writeToFile(metaDataFile.getPath(), "Metadata", new DataKey[] { key });
		Message.print("ProjectChecks", "Info configuration written to '" + metaDataFile.getPath() + "'");
		// Runs after the metadata is written, so a cancelled image review leaves the info
		// configuration in place.
		if (images) {
			saveImageConfiguration(project, monitor);
		}
		if (monitor != null) {
			monitor.finishTask();
		}
	}

	//MARK: Image configuration

	/**
	 * Review the images of a run: write the lists of images without photo position and of photo
	 * positions without image (original and processed, panorama and planar) into the run
	 * directory; a list with nothing missing is deleted.
	 * @param monitor Progress monitor, or null.
	 */
	public static void saveImageConfiguration(Project project, ProgressMonitor monitor) throws Exception {
		// Only local projects are reviewed; for others nothing is written.
		if (!(project.getType() instanceof LocalProject)) {
			return;
		}
		for (String photoType : PHOTO_TYPES) {
			// Cancellation is checked only between photo types; lists already written for an
			// earlier type stay.
			if (monitor != null && monitor.shouldCancel()) {
				return;
			}
			String imageType = photoType.toLowerCase();
			TreeSet<String> missingOriginal = new TreeSet<String>();
			TreeSet<String> missingProcessed = new TreeSet<String>();
			TreeSet<String> unknownOriginal = new TreeSet<String>();
			TreeSet<String> unknownProcessed = new TreeSet<String>();
			I_DataSet photos = project.getPhotoDataSet(photoType);
			// Without a data set all four sets stay empty, so writeList deletes any old lists for
			// this type.
			if (photos != null) {
				HashSet<File> cameraDirectories = new HashSet<File>();
				HashSet<String> names = new HashSet<String>();
				for (ObjectWrapper photo : Project.getPhotosFromDataSet(photos, null, null)) {
					String name = project.getPhotoName(photo);
					String cameraDir = project.getCameraDir(photo);
					// Photos lacking a name or camera directory are skipped entirely, so image
					// files with those names are reported as unknown.
					if (name == null || cameraDir == null) {
						continue;
					}
					names.add(name);
					cameraDirectories.add(new File(cameraDir));
					// The extension is appended to the name, e.g. camera dir c, name p and ".jpg"
					// give c/<original dir>/p.jpg.
					if (!new File(new File(cameraDir, MoMaNames.DIRECTORY_ORIGINAL), name + project.getPhotoFileExtension()).exists()) {
						missingOriginal.add(name);
					}
					if (!new File(new File(cameraDir, MoMaNames.DIRECTORY_PROCESSED), name + Project.getProcessedPhotoFileExtension()).exists()) {
						missingProcessed.add(name);
					}
				}
				// Each camera directory's files are checked against the names from all photos of
				// this type, so a name known in any camera directory is not unknown.
				for (File cameraDirectory : cameraDirectories) {
					addUnknownImages(new File(cameraDirectory, MoMaNames.DIRECTORY_ORIGINAL), project.getPhotoFileExtension(), names, unknownOriginal);
					addUnknownImages(new File(cameraDirectory, MoMaNames.DIRECTORY_PROCESSED), Project.getProcessedPhotoFileExtension(), names, unknownProcessed);
				}
			}
			File directory = project.getProjectDirectory();
			// Image files without a photo go to the photo_positions lists; photos without a file
			// go to the image_files lists.
			writeList(new File(directory, "missing_original_" + imageType + "_photo_positions.txt"), unknownOriginal);
			writeList(new File(directory, "missing_processed_" + imageType + "_photo_positions.txt"), unknownProcessed);
			writeList(new File(directory, "missing_original_" + imageType + "_image_files.txt"), missingOriginal);
			writeList(new File(directory, "missing_processed_" + imageType + "_image_files.txt"), missingProcessed);
		}
		Message.print("ProjectChecks", "Image configuration of '" + project.getProjectDirectoryName() + "' written");
	}

	// The images of a directory whose names have no photo position
	private static void addUnknownImages(File directory, String extension, HashSet<String> names, TreeSet<String> result) {
		// listFiles returns null for a missing or non-directory path; the loop guard then adds
		// nothing.
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// The suffix is matched ignoring case, e.g. "P1.JPG" with ".jpg" yields "P1"; cutting
			// by length keeps the name's own case. Subdirectories are ignored.
			if (files[i].isFile() && name.toLowerCase().endsWith(extension.toLowerCase())) {
				String photoName = name.substring(0, name.length() - extension.length());
				if (!names.contains(photoName)) {
					result.add(photoName);
				}
			}
		}
	}

	// Size in bytes of a file or of the files of a directory
	private static long getSize(File file) {
		// A plain file makes listFiles return null, so its length is used; a directory sums its
		// children recursively, and an empty one gives 0.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += getSize(child);
		}
		return size;
	}

	// Write a list of names, one a line; an empty list deletes the file
	private static void writeList(File file, TreeSet<String> names) throws Exception {
		// Nothing missing removes an old list instead of leaving an empty file; a failed delete
		// only warns.
		if (names.isEmpty()) {
			if (file.exists() && !file.delete()) {
				Message.printWarning("ProjectChecks", "Unable to delete '" + file.getPath() + "'");
			}
			return;
		}
		// Overwrites any existing file in UTF-8; the TreeSet gives natural sorted order, and
		// finally closes the writer even if printing fails.
		PrintWriter writer = new PrintWriter(file, "UTF-8");
		try {
			for (String name : new ArrayList<String>(names)) {
				writer.println(name);
			}
		} finally {
			writer.close();
		}
	}
}
