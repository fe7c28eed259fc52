package com.torvibex.orbitx.interactive.path3D.shapes;

import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Some util methods used to manage the shapes.
 */
public class ShapeController {

	/**
	 * Gets the 'shape' directory from the given directory.
	 * 
	 * @param projectDirectory
	 * @return The 'shape' directory inside the given directory.
	 */
	public static File getShapeDirectory(File projectDirectory) {
		// Only builds the path. Existence is checked by hasShapeDirectory.
		File shapeDirectory = new File(projectDirectory, "shape");
		return shapeDirectory;
	}

	/**
	 * Detects if the 'shape' directory exists.
	 * 
	 * @param directory
	 */
	public static boolean hasShapeDirectory(File directory) {
		// Besides answering, this logs an error when the check fails.
		if (directory == null || !directory.exists()) {
			Message.printError("ShapeController",
					"Can't find the 'shape' directory.");
			return false;
		}
		return true;
	}

	/**
	 * Gets the shape file defined in the given directory.
	 * 
	 * @param directory
	 */
	public static File getShapeFile(File directory) {
		if (directory == null || !directory.exists())
			return null;

		File[] files = directory.listFiles();
		// listFiles returns null when directory is a plain file. That exception is not caught here
		// and reaches the caller.
		for (int i = 0; i < files.length; i++) {
			File f = files[i];

			// Returns the first .ovf in listing order. listFiles gives no fixed order, so with
			// several .ovf files the choice is not stable.
			if (!f.isDirectory()
					&& Files.hasExtension(f.getAbsolutePath(), "ovf")) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Deletes the .ovf in the shape file directory.
	 * 
	 * @param directory
	 */
	public static void deleteShapeFile(File directory) {
		try {
			if (directory == null || !directory.exists())
				return;

			File[] files = directory.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (!f.isDirectory()
						&& Files.hasExtension(f.getAbsolutePath(), "ovf")) { // Presence of
																	// a .ovf
																	// file.
					FileSystem.deleteFile(f.getAbsolutePath());
					// Every .ovf is removed along with its ini file, not only the first one found.
					ShapeParameters.deleteShapeIniFile(f);
				}
			}
		} catch (Exception e) {
			Message.printError("ShapeController", e,
					"No while delete shape file.");
		}
	}

	/**
	 * Sets the 'shape' file in the given directory.
	 * 
	 * @param directory
	 * @param fileOvfSource
	 */
	public static void saveShapeFile(File directory, File fileOvfSource) {
		try {
			if (directory == null || !directory.exists())
				return;

			// The copy keeps the source name. An .ovf with another name already in the directory
			// remains, and getShapeFile may then return either file.
			Files.copyFile(fileOvfSource, new File(directory, fileOvfSource
					.getName()),
					null);
		} catch (Exception e) {
			Message.printError("ShapeController", e,
					"No while save shape file.");
		}
	}

	/**
	 * Detects if the input parameter (the shape file) exists.
	 * 
	 * @param shapeFile
	 */
	public static boolean hasShapeFile(File shapeFile) {
		// Logs an error as a side effect when false.
		if (shapeFile == null || !shapeFile.exists()) {
			Message.printError("ShapeController",
					"Can't find the 'shape' file.");
			return false;
		}

		return true;
	}

	/**
	 * Detects if the input parameter (the shape dataset) is not null.
	 * 
	 * @param shapeDataSet
	 */
	public static boolean canOpenShapeDataSet(I_DataSet shapeDataSet) {
		if (shapeDataSet == null) {
			Message.printError("ShapeController",
					"Can't open the 'shape' dataset.");
			return false;
		}

		return true;
	}
}
