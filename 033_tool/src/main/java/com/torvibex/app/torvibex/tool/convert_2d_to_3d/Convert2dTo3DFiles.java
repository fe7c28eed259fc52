package com.torvibex.app.torvibex.tool.convert_2d_to_3d;

import com.torvibex.tool.Files;

import java.io.File;

/**
 * <P>
 * This class save the files of the tool.
 */

public final class Convert2dTo3DFiles {
	/**
	 * Source file is OVF
	 */
	private File sourceFile;
	/**
	 * Target file for OVF 3D
	 */
	private File targetFileWithResults;
	/**
	 * Target file for OVF no 3D
	 */
	private File targetFileWithNoResults;
	
	/**
	 * Constructor for Convert2dTo3DFiles. It saves the path of the selected files for the tool.
	 */
	public Convert2dTo3DFiles (File sourceFile, File targetFileWithResults) {
		this.sourceFile = sourceFile;
		this.targetFileWithResults = targetFileWithResults;
		File dataTarget2 = targetFileWithResults;
		// Index 1 of the split is used as the bare name and index 2 is appended unchanged after
		// it.
		String [] theFileName = Files.split3 (dataTarget2.getAbsolutePath ());
		String name = theFileName [1];
		// Example: "roads_3d" becomes "roads_no3d", and "roads" also becomes "roads_no3d".
		// String.replace changes every "_3d", so "a_3d_3d" becomes "a_no3d_no3d".
		if (name.endsWith("_3d")) {
			String recast = name.replace("_3d","_no3d");
			recast += theFileName [2];
			// The no-results file is placed in the same directory as the results file.
			dataTarget2 = new File(dataTarget2.getParentFile(), recast);
		} else {
			String recast = name;
			recast += "_no3d";
			recast += theFileName[2];
			dataTarget2 = new File(dataTarget2.getParentFile(), recast);
		}
		targetFileWithNoResults = dataTarget2;
	}
	
	/**
	 * Returns the new target path of the data (OVF) for the tool.
	 * @param path Path of OVF original
	 * @param extension Extension for the target
	 * @return New target path
	 */
	public static String getNewTargetPath (String path, String extension) {
		File dataSource1 = new File (path);
		String [] ThefileName = Files.split3 (path);
		String name = ThefileName [1];
		// The original extension is dropped and the given one is added after a dot. Example:
		// "roads.shp" with "ovf" gives "roads_3d.ovf" in the same directory.
		String recast = name;
		recast += "_3d";
		recast += ".";
		recast += extension;
		File dataTarget1 = new File(dataSource1.getParentFile(), recast);
		return dataTarget1.getPath ();
	}
	
	/**
	 * Returns the source file
	 * @return File
	 */
	public final File getSourceFile () {
		return sourceFile;
	}
	
	/**
	 * Returns the target file
	 * @return File
	 */
	public final File getTargetFileWithResults () {
		return targetFileWithResults;
	}
	
	/**
	 * Returns the target file with no results
	 * @return File
	 */
	public final File getTargetFileWithNoResults () {
		return targetFileWithNoResults;
	}
}
