/*
 * Builds the same kinds of project paths as the advanced layout, but rooted directly in the
 * project directory, with no detected or candidates split. Every getter goes through getFile,
 * which appends the names and creates the parent directories when asked; in the getters that take
 * a 'read' flag, that flag is inverted into this create flag. addResultsToProjectDataSet writes
 * the vector results through MultisetService and uses the advanced layout's CSV writer, so both
 * layouts write CSV in the same format.
 */
package com.torvibex.detection.multiset;

import com.torvibex.detection.DetectedProject;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Project layout of the 'simplified' mode: the project directory holds the results file
 * results_&lt;type&gt;.ovf, the results text file, the directories vector, raster, pointclouds,
 * calculate and reference, and sub directories with the files of one object. The plain getters
 * create the directories, the WithoutCreateDirs getters (and a 'read' flag) only build the path.
 */
public final class MultisetServiceSimplified {

	/**
	 * Returns a file of the project.
	 * 
	 * @param projectDirectory Project directory.
	 * @param create True to create the parent directories.
	 * @param names Sub directories and file name.
	 * @return File.
	 */
	private static File getFile(File projectDirectory,boolean create,String... names) {
		// Example: "/p" with ("a", "b.tif") gives "/p/a/b.tif" and, when create is true, creates
		// "/p/a" if it is missing.
		File file=projectDirectory;
		for(int i=0;i<names.length;i++) file=new File(file,names[i]);
		if(create) {
			File parent=file.getParentFile();
			if(!parent.exists()) parent.mkdirs();
		}
		return file;
	}

	private static String getPointCloudName(int objId,String extension) {
		// A negative id gives the name without a suffix: -1 with "opc" gives FILENAME_POINTCLOUD
		// plus ".opc", while 3 gives a name ending in "_3.opc". The advanced layout always adds
		// the id as a suffix.
		if(objId<0) return MultisetService.FILENAME_POINTCLOUD+"."+extension;
		return MultisetService.FILENAME_POINTCLOUD+"_"+objId+"."+extension;
	}

	// Results files

	public static File getProjectFile(String featureType,File projectDirectory) {
		// Creates no directories; the file lies directly in the project directory, which
		// addResultsToProjectDataSet creates before it calls this getter.
		return getFile(projectDirectory,false,MultisetService.getProjectFileName(featureType));
	}

	public static File getProjectMainResultsFile(File projectDirectory) {
		// For a name at the top level, create true makes only the project directory itself.
		return getFile(projectDirectory,true,MultisetService.FILE_RESULTS);
	}

	public static String getProjectPixelsNotConvertedFile(String projectDirectory,boolean read) {
		// With read true the path is only built; with read false the project directory is created
		// when missing. The result is a String path.
		return getFile(new File(projectDirectory),!read,MultisetService.FILE_PIXELS_NOT_CONVERTED).getPath();
	}

	public static String getProjectPixelsNotConvertedPreviousFile(String projectDirectory,boolean read) {
		return getFile(new File(projectDirectory),!read,MultisetService.FILE_PIXELS_NOT_CONVERTED_PREVIOUS).getPath();
	}

	// Directories

	public static File getProjectCalculateDirectory(String projectDirectory,boolean read) {
		File directory=new File(projectDirectory,MultisetService.PROJECT_CALCULATE_DIR);
		// Unlike getFile, this creates the directory itself, not only its parent, when read is
		// false.
		if(!read && !directory.exists()) directory.mkdirs();
		return directory;
	}

	public static File getProjectReferenceDirectory(String projectDirectory,boolean read) {
		File directory=new File(projectDirectory,MultisetService.PROJECT_REFERENCE_DIR);
		if(!read && !directory.exists()) directory.mkdirs();
		return directory;
	}

	// Raster and vector files

	public static File getProjectRasterFile(File projectDirectory,String name) {
		return getFile(projectDirectory,true,MultisetService.RASTER_DIR,name);
	}

	public static File getProjectRasterFileWithoutCreateDirs(File projectDirectory,String name) {
		return getFile(projectDirectory,false,MultisetService.RASTER_DIR,name);
	}

	public static File getProjectVectorFile(File projectDirectory,String name) {
		return getFile(projectDirectory,true,MultisetService.VECTOR_DIR,name);
	}

	public static File getProjectVectorFileWithoutCreateDirs(File projectDirectory,String name) {
		return getFile(projectDirectory,false,MultisetService.VECTOR_DIR,name);
	}

	public static File getProjectVectorFile(File projectDirectory,int id,String name) {
		// Per-object vector files go under RESULTS_PER_ITEM_DIR/<id>/VECTOR_DIR. No negative id is
		// sent to the set level here, so -1 becomes a directory named "-1".
		return getFile(projectDirectory,true,MultisetService.RESULTS_PER_ITEM_DIR,""+id,MultisetService.VECTOR_DIR,name);
	}

	/**
	 * Returns a file of one object: &lt;directory&gt;/&lt;id&gt;/&lt;name&gt;.
	 */
	public static File getProjectSubFile(File projectDirectory,String directory,int id,String name,boolean read) {
		// Example: directory "x", id 5 and name "f" give <project>/x/5/f, and read false creates
		// <project>/x/5.
		return getFile(projectDirectory,!read,directory,""+id,name);
	}

	// Point cloud files

	public static File getProjectMainPointCloudFile(File projectDirectory) {
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD);
	}

	public static File getProjectMainPointCloudFileWithoutCreateDirs(File projectDirectory) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD);
	}

	public static File getProjectPointCloudFile(File projectDirectory,int objId) {
		// With a negative id, getPointCloudName gives the name without a suffix; the ops and opa
		// getters below follow the same rule.
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"opc"));
	}

	public static File getProjectPointCloudFileWithoutCreateDirs(File projectDirectory,int objId) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"opc"));
	}

	public static File getProjectMainAttributeFile(File projectDirectory) {
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_ATTRIBUTE);
	}

	public static File getProjectMainAttributeFileWithoutCreateDirs(File projectDirectory) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_ATTRIBUTE);
	}

	public static File getProjectAttributeFile(File projectDirectory,int objId) {
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"opa"));
	}

	public static File getProjectAttributeFileWithoutCreateDirs(File projectDirectory,int objId) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"opa"));
	}

	public static File getProjectMainSelectionFile(File projectDirectory) {
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_SELECTION);
	}

	public static File getProjectMainSelectionFileWithoutCreateDirs(File projectDirectory) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,MultisetService.FILE_POINTCLOUD_SELECTION);
	}

	public static File getProjectSelectionFile(File projectDirectory,int objId) {
		return getFile(projectDirectory,true,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"ops"));
	}

	public static File getProjectSelectionFileWithoutCreateDirs(File projectDirectory,int objId) {
		return getFile(projectDirectory,false,MultisetService.POINTCLOUDS_DIR,getPointCloudName(objId,"ops"));
	}

	// Writing

	/**
	 * Writes the objects of a detected project to the results file of the project, with a CSV copy
	 * of their attributes when the project asks for it.
	 * 
	 * @param featureType Feature type.
	 * @param projectDirectory Project directory.
	 * @param project Detected project.
	 * @return True when written.
	 */
	public static boolean addResultsToProjectDataSet(String featureType,File projectDirectory,DetectedProject project) {
		if(featureType==null || projectDirectory==null || project==null) return false;
		// Needed because getProjectFile creates no directories and the results file lies directly
		// inside this one.
		if(!projectDirectory.exists()) projectDirectory.mkdirs();
		File file=getProjectFile(featureType,projectDirectory);
		Message.print("MultisetServiceSimplified","Write "+project.getObjects().size()+" result(s) to '"+file.getPath()+"'");
		// The CSV copy is written only after the vector write succeeds; CSV errors are logged by
		// writeCsvFile and do not change the result.
		if(!MultisetService.addVectorDataToProject(file,project)) return false;
		if(project.getCreateCsvOutput()) MultisetServiceAdvanced.writeCsvFile(file,project);
		return true;
	}

	public static boolean addResultsToProjectDataSet(String featureType,String projectDirectory,DetectedProject project) {
		// A null path returns false before the File is built, since new File(null) would throw a
		// NullPointerException.
		if(projectDirectory==null) return false;
		return addResultsToProjectDataSet(featureType,new File(projectDirectory),project);
	}

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private MultisetServiceSimplified() {
	}
}
