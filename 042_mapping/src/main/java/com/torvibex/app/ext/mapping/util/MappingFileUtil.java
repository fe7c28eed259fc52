/*
 * Small helpers on the files of a mapping run: deleting with a warning, reading the CRS from a
 * resource descriptor, finding an image directory's import locations descriptor, reading the
 * camera of an image directory from its photo positions, and laying out long paths as HTML lines.
 * getCameraAttributes finds the photo positions through MappingUtil.getLocationsFile, and
 * getCameraName falls back to the directory name whenever no camera can be read.
 */
package com.torvibex.app.ext.mapping.util;

import com.torvibex.app.ext.mapping.model.CameraAttributes;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Helpers on the files of a mapping run.
 */
public final class MappingFileUtil {

	/** Longest line of a path shown by split */
	private static final int SPLIT_LENGTH = 60;

	private MappingFileUtil() {
	}

	/**
	 * Delete a file, or a directory with its content.
	 */
	public static boolean deleteFile(File file) {
		boolean deleted = Files.deleteFile(file, true);
		// A failure is only logged; the caller just gets false.
		if (!deleted) {
			Message.printWarning("MappingFileUtil", "Unable to delete '" + file.getPath() + "'");
		}
		return deleted;
	}

	/**
	 * @param descriptor Resource descriptor (ord).
	 * @return The CRS its DataSetCRS operation gives, or null if it has none.
	 */
	public static String findCRSAttribute(ResourceDescriptor descriptor) {
		ResourceOperation[] operations = descriptor.getOperations();
		if (operations == null) {
			return null;
		}
		for (ResourceOperation operation : operations) {
			// The first DataSetCRS operation with properties decides; a non-empty vertical CRS is
			// appended after "+", so a value "A" with VerticalCRS "B" gives "A+B".
			if (operation instanceof DataSetCRS) {
				DataKey properties = operation.getAllProperties();
				if (properties != null) {
					String crs = properties.getValue();
					DataKey vertical = properties.getChild("VerticalCRS");
					if (vertical != null && vertical.getValue() != null && vertical.getValue().length() > 0) {
						crs = crs + "+" + vertical.getValue();
					}
					return crs;
				}
			}
		}
		return null;
	}

	/**
	 * @param imageDirectory Planar image directory.
	 * @return Its import locations descriptor (import/import_locations.ord), or null if missing.
	 */
	public static File getImportLocationsOrd(File imageDirectory) {
		File file = new File(new File(imageDirectory, MoMaNames.DIRECTORY_IMPORT), MoMaNames.IMPORT_LOCATIONS_ORD_FILENAME);
		return file.isFile() ? file : null;
	}

	/**
	 * Camera of an image directory, from the first photo of its photo positions.
	 * @return The camera, or null if the directory has no readable photo positions.
	 */
	public static CameraAttributes getCameraAttributes(File cameraDirectory) {
		if (cameraDirectory == null) {
			return null;
		}
		File locations = MappingUtil.getLocationsFile(cameraDirectory);
		if (locations == null) {
			return null;
		}
		try {
			PhotoProject project = PhotoProject.readFromFile(locations.getPath());
			try {
				// A project without photos gives null, as does a missing locations file; once
				// opened, the project is closed in finally on every path.
				if (project.getPhotoCount() == 0) {
					return null;
				}
				DataSetObject photo = project.getPhoto(0);
				String name = PhotoProject.getCameraName(photo);
				// A missing camera name or description each fall back to the directory name.
				if (name == null || name.length() == 0) {
					name = cameraDirectory.getName();
				}
				String description = PhotoProject.getCameraDescription(photo);
				if (description == null || description.length() == 0) {
					description = cameraDirectory.getName();
				}
				return new CameraAttributes(name, description, project.getCRS());
			} finally {
				project.close();
			}
		} catch (Exception e) {
			Message.printError("MappingFileUtil", e, "Error while reading the camera of '" + cameraDirectory.getPath() + "'");
			return null;
		}
	}

	/**
	 * @param imageDirectory Image directory, or null for all cameras.
	 * @return Name of its camera (the directory name when the photos name none), null for null.
	 */
	public static String getCameraName(File imageDirectory) {
		if (imageDirectory == null) {
			return null;
		}
		CameraAttributes camera = getCameraAttributes(imageDirectory);
		// Without readable photo positions the directory name is used as the camera name.
		return camera == null ? imageDirectory.getName() : camera.getCameraName();
	}

	/**
	 * Lay out a long path for a label: lines of at most 60 characters, broken after separators.
	 */
	public static String split(String path) {
		// Paths of 60 characters or fewer come back unchanged, not as HTML.
		if (path.length() <= SPLIT_LENGTH) {
			return path;
		}
		StringBuilder text = new StringBuilder("<html>");
		int lineStart = 0;
		int lastBreak = -1;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/' || c == '\\') {
				lastBreak = i + 1;
			}
			// A line is cut only once 60 characters have passed since its start and a separator
			// has been seen since then. The cut falls just after the last separator, which starts
			// the next line, and a segment longer than 60 characters without separators stays
			// whole. For an 80-character path with slashes at positions 49 and 69, the first line
			// holds 50 characters and the other 30 follow after the break.
			if (i - lineStart >= SPLIT_LENGTH && lastBreak > lineStart) {
				text.append(escape(path.substring(lineStart, lastBreak))).append("<br>");
				lineStart = lastBreak;
			}
		}
		text.append(escape(path.substring(lineStart))).append("</html>");
		return text.toString();
	}

	private static String escape(String text) {
		// "&" is replaced first, so the entities made for "<" and ">" are not escaped a second
		// time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
