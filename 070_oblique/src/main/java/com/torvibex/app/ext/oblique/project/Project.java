/*
 * Represents one oblique project on disk: it is loaded from its properties file when built and
 * tied to the ProjectManager that opened it. Paths of the photo positions and images are resolved
 * from the project file's directory with the ObliqueNames constants. getPhotos reads the photo
 * positions once, keeps them until close, and sorts photos into view directions by their pan
 * relative to the ReferencePan property. getImageFile then finds the image of a photo, preferring
 * processed over original images.
 */
package com.torvibex.app.ext.oblique.project;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.mapping.ObliqueNames;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * An oblique project: the directory holding its project file (orbit_oblique.oop, a properties
 * file), the photo positions in planar/locations.ovf and the images in original/ and, once
 * processed, in processed/. The view direction of a photo (N, E, S or W) follows from its
 * absolute pan compared with the reference pan of the project.
 */
public final class Project {

	/** Project property: the subtype of the project */
	public static final String PROPERTY_PROJECT_SUBTYPE = "ProjectSubType";
	/** Project property: the pan of the north looking camera, in degrees (0 by default) */
	public static final String PROPERTY_REFERENCE_PAN = "ReferencePan";

	/** View directions, clockwise from the reference pan */
	public static final String[] DIRECTIONS = { "N", "E", "S", "W" };

	/** Image extensions looked for, in this order */
	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".tif", ".png" };

	private final ProjectManager manager;
	private final ProjectDeclaration declaration;
	private final File projectFile;
	/**
	 * Loaded once by the constructor; changes made through getProjectProperties reach disk only
	 * through saveProjectProperties.
	 */
	private final Properties projectProperties = new Properties();

	/** The photo positions, read when first asked for */
	private PhotoProject photos;

	/**
	 * Read the project file of a declaration.
	 */
	public Project(ProjectManager manager, ProjectDeclaration declaration) throws Exception {
		this.manager = manager;
		this.declaration = declaration;
		this.projectFile = new File(declaration.getProjectFile());
		// A missing or unreadable project file makes the constructor throw, so every Project has
		// its properties loaded.
		try (InputStream in = new FileInputStream(projectFile)) {
			projectProperties.load(in);
		}
	}

	public ProjectManager getManager() {
		return manager;
	}

	public ProjectDeclaration getDeclaration() {
		return declaration;
	}

	public File getProjectFile() {
		return projectFile;
	}

	public String getProjectFileName() {
		return projectFile.getPath();
	}

	public File getProjectDirectory() {
		return projectFile.getParentFile();
	}

	/**
	 * @return The properties of the project file (the properties held, not a copy).
	 */
	public Properties getProjectProperties() {
		return projectProperties;
	}

	/**
	 * @return The subtype of the project, or null.
	 */
	public String getPropertyProjectSubType() {
		return projectProperties.getProperty(PROPERTY_PROJECT_SUBTYPE);
	}

	/**
	 * Write the project properties to the project file.
	 */
	public void saveProjectProperties() throws Exception {
		// Replaces the whole file with the properties held in memory.
		writeProjectFile(projectFile, projectProperties);
	}

	/**
	 * Write a project file.
	 */
	public static void writeProjectFile(File projectFile, Properties properties) throws Exception {
		try (OutputStream out = new FileOutputStream(projectFile)) {
			properties.store(out, "Orbit Oblique project");
		}
	}

	/**
	 * @param direction "N", "E", "S" or "W".
	 * @return The photos looking in that direction, in the order of the photo positions; none
	 *         when the project has no photo positions.
	 */
	public ArrayList<DataSetObject> getPhotos(String direction) throws Exception {
		ArrayList<DataSetObject> list = new ArrayList<DataSetObject>();
		// Photo positions are read on first use and reused until close. If the locations file is
		// missing, nothing is cached, so a later call looks for it again.
		if (photos == null) {
			File locations = new File(new File(getProjectDirectory(), ObliqueNames.DIRECTORY_PLANAR), ObliqueNames.LOCATIONS_OVF_FILENAME);
			if (!locations.exists()) {
				return list;
			}
			photos = PhotoProject.readFromFile(locations.getPath());
		}
		// ReferencePan is read on every call, so a change in the properties takes effect at the
		// next call; 0.0 is the default given for it.
		double referencePan = Numbers.getDouble(projectProperties.getProperty(PROPERTY_REFERENCE_PAN), 0.0);
		for (int i = 0; i < photos.getPhotoCount(); i++) {
			DataSetObject photo = photos.getPhoto(i);
			// The quarter of the circle around the reference pan the photo looks into
			double delta = PhotoProject.getAbsolutePan(photo) - referencePan;
			// Java's % keeps the sign of delta, so adding 360 makes the value non-negative, and
			// adding 45 centres each quarter on its direction. A delta of 100-10=90 gives
			// (90+405)%360=135, and 135/90 floors to 1, "E". A delta of -50 gives 355, so 3, "W".
			// A delta of -30 gives 15, so 0, "N". A delta of exactly 45 gives 90, so 1: a boundary
			// falls to the next direction clockwise.
			int quarter = (int) Math.floor((((delta % 360) + 360 + 45) % 360) / 90);
			// quarter indexes DIRECTIONS, so the clockwise order N, E, S, W must stay as it is.
			if (DIRECTIONS[quarter].equals(direction)) {
				list.add(photo);
			}
		}
		// The list is new on every call, filtered each time from the cached positions.
		return list;
	}

	/**
	 * @return The image of a photo: the processed image, else the original one, else null.
	 */
	public File getImageFile(DataSetObject photo) {
		String[] names = PhotoProject.getFileNames(photo);
		if (names == null) {
			return null;
		}
		// Processed is searched before original, and within each directory .jpg, then .tif, then
		// .png. The first file that exists wins, so a processed JPEG hides every other image of
		// the photo.
		for (String directory : new String[] { ObliqueNames.DIRECTORY_PROCESSED, ObliqueNames.DIRECTORY_ORIGINAL }) {
			for (String extension : IMAGE_EXTENSIONS) {
				// Only the first file name of the photo is used, as the base name of the image.
				File file = new File(new File(getProjectDirectory(), directory), names[0] + extension);
				if (file.exists()) {
					return file;
				}
			}
		}
		// Logged, and null returned, when neither directory has an image under any of the
		// extensions.
		Message.printWarning("Project", "No image for photo '" + PhotoProject.getPhotoId(photo) + "'");
		return null;
	}

	/**
	 * Release the photo positions.
	 */
	public void close() {
		// After close, a later getPhotos reads the positions from disk again.
		if (photos != null) {
			photos.close();
			photos = null;
		}
	}
}
