/*
 * Manages the files that surround detection results in a project. Vector descriptions (.ord) are
 * written through ResourceDescriptor. Every legend helper ends in the private checkLegendFile,
 * which copies legends/<name>.olg from an extension directory next to a results file that has no
 * .olg yet. The 'simplified' helpers first resolve the results file through
 * getProjectFileSimplified, then open, close or look it up in a given I_OrbitClient, logging
 * failures instead of throwing them. Clearing the analyze directory releases every file through
 * FileSystem first and deletes second, in that order.
 */
package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.multiset.MultisetServiceAdvanced;
import com.torvibex.detection.multiset.MultisetServiceSimplified;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * Helpers around the files of detection projects: description and legend files, image names, the
 * analyze directory and the data sets of a 'simplified' project. Default legends are the files
 * legends/&lt;name&gt;.olg of the extension directory, for a results file of that name.
 */
public final class DetectionUtils {

	/**
	 * Writes the description file (.ord) of a vector file with its CRS, data type and user name,
	 * and copies the default legend of the extension when the vector file has none.
	 * 
	 * @param keepExisting True to leave an existing description file as it is.
	 * @param extensionDirectory Extension directory with the default legends, or null.
	 * @param vectorPath Path of the vector file.
	 * @param crs CRS code, or null.
	 * @param dataType Data type, or null.
	 * @param userName User name, or null.
	 * @param modelDefinitions Model definitions of the vector file, or null.
	 * @throws Exception When the description cannot be written.
	 */
	public static void saveDescriptionFile(boolean keepExisting,String extensionDirectory,String vectorPath,String crs,String dataType,String userName,ModelDefinition[] modelDefinitions) throws Exception {
		// The description file sits beside the vector file with its extension replaced, so
		// roads.shp is described by roads.ord.
		File ordFile=new File(Files.replaceExtension(vectorPath,"ord"));
		// Only an existing file combined with keepExisting stops the write; in every other case
		// the description is written again.
		if(keepExisting && ordFile.exists()) return;
		DataSetDescription description=new DataSetDescription(vectorPath);
		if(crs!=null) description.setCRS(crs);
		if(dataType!=null) description.setDataType(dataType);
		if(userName!=null) description.setUserName(userName);
		// An empty array stands in for null so writeFile always receives model definitions.
		if(modelDefinitions==null) modelDefinitions=new ModelDefinition[0];
		ResourceDescriptor.writeFile(vectorPath,description,modelDefinitions);
		// The legend is looked up by the vector file's own base name and never replaces a legend
		// the file already has; a null extension directory skips this step.
		if(extensionDirectory!=null) checkLegendFile(new File(extensionDirectory),new File(vectorPath),null,false);
	}

	/**
	 * Returns the path of the next free image file of the prefix in the directory:
	 * &lt;prefix&gt;.jpg, then &lt;prefix&gt;_1.jpg, &lt;prefix&gt;_2.jpg, ...
	 * 
	 * @param directory Directory path.
	 * @param prefix File name prefix.
	 * @return Path of a file that does not exist yet.
	 */
	public static String getNextImagePath(String directory,String prefix) {
		File file=new File(directory,prefix+".jpg");
		// Tries numbered names from 1 upwards until one is missing: with roads.jpg and roads_1.jpg
		// present, the result is roads_2.jpg. Only existence is checked, so the name is free at
		// the time of the call.
		for(int i=1;file.exists();i++) file=new File(directory,prefix+"_"+i+".jpg");
		return file.getAbsolutePath();
	}

	/**
	 * Deletes the files and sub directories in a directory; the directory itself stays.
	 * 
	 * @param directory Directory.
	 */
	public static void removeFilesInDirectory(File directory) {
		if(directory==null) return;
		File[] files=directory.listFiles();
		// listFiles gives null when the path is no directory or cannot be read, which ends the
		// call quietly.
		if(files==null) return;
		for(int i=0;i<files.length;i++) {
			// A failed delete only produces a warning and the loop goes on with the next entry, so
			// the caller is never told of the failure.
			if(!Files.deleteFile(files[i],true)) Message.printWarning("DetectionUtils","Can't delete '"+files[i].getPath()+"'");
		}
	}

	/**
	 * Empties the analyze directory before a new analysis, after releasing its files.
	 * 
	 * @param analyzeDirectory Analyze directory.
	 */
	public static void clearAnalyzeDirectory(File analyzeDirectory) {
		// A null or missing directory is left alone without any message.
		if(analyzeDirectory==null || !analyzeDirectory.exists()) return;
		Message.print("DetectionUtils","Clear analyze directory '"+analyzeDirectory.getPath()+"'");
		// Files are released before removeFilesInDirectory deletes them; swapping the two calls
		// would try the deletes while the files are still unreleased.
		releaseDirectory(analyzeDirectory);
		removeFilesInDirectory(analyzeDirectory);
	}

	/**
	 * Releases every file in a directory and its sub directories, so that the file stores close
	 * their handles on them.
	 * 
	 * @param directory Directory.
	 */
	public static void releaseDirectory(File directory) {
		if(directory==null) return;
		File[] files=directory.listFiles();
		if(files==null) return;
		for(int i=0;i<files.length;i++) {
			// Recurses into sub directories; only plain files are passed to
			// FileSystem.releaseFile, never the directories themselves.
			if(files[i].isDirectory()) releaseDirectory(files[i]);
			else FileSystem.releaseFile(files[i].getAbsolutePath());
		}
	}

	/**
	 * Copies the default legend of the extension next to a results file that has no legend.
	 * 
	 * @param extensionDirectory Extension directory.
	 * @param resultFile Results file.
	 * @param legendName Name of the default legend, or null for the name of the results file.
	 * @param overwrite True to replace an existing legend.
	 * @return True when the results file has a legend afterwards.
	 */
	private static boolean checkLegendFile(File extensionDirectory,File resultFile,String legendName,boolean overwrite) {
		// Without an extension directory or an existing results file there is nothing to attach a
		// legend to, so false is returned.
		if(extensionDirectory==null || resultFile==null || !resultFile.exists()) return false;
		File legendFile=new File(Files.replaceExtension(resultFile.getPath(),"olg"));
		// An existing legend wins unless overwrite is set, and then true is returned without
		// copying.
		if(legendFile.exists() && !overwrite) return true;
		// The default legend name is the results file name without its extension: for detected.ovf
		// the file legends/detected.olg of the extension is used.
		if(legendName==null) legendName=Files.trimExtension(resultFile.getName());
		File defaultLegend=new File(new File(extensionDirectory,"legends"),Files.replaceExtension(legendName,"olg"));
		// With no default legend available, the answer is whether a legend was already there,
		// which can be true when overwrite was set.
		if(!defaultLegend.exists()) return legendFile.exists();
		try {
			Files.copyFile(defaultLegend,legendFile,null);
			return true;
		} catch(Exception e) {
			// Copy errors are logged and reported as false rather than thrown.
			Message.printError("DetectionUtils",e,"Error while copy legend '"+defaultLegend.getPath()+"'");
			return false;
		}
	}

	/**
	 * Gives the detected and candidates results of an 'advanced' project the default legend of the
	 * extension when they have none.
	 * 
	 * @param extensionDirectory Extension directory.
	 * @param featureType Feature type.
	 * @param analyzeDirectory Project (analyze) directory.
	 * @param legendName Name of the default legend, or null for the name of the results file.
	 */
	public static void checkLegendFilesAdvanced(File extensionDirectory,String featureType,File analyzeDirectory,String legendName) {
		// Both results files get the same legend name and keep any legend they already have; a
		// results file that does not exist is simply skipped by checkLegendFile.
		checkLegendFile(extensionDirectory,MultisetServiceAdvanced.getDetectedFileWithoutCreateDirs(featureType,analyzeDirectory),legendName,false);
		checkLegendFile(extensionDirectory,MultisetServiceAdvanced.getCandidatesFileWithoutCreateDirs(featureType,analyzeDirectory),legendName,false);
	}

	/**
	 * As checkLegendFilesAdvanced, for the extension of the given name in the program's ext
	 * directory.
	 */
	public static void checkLegendFilesAdvanced(String extensionName,String featureType,File analyzeDirectory,String legendName) {
		// The <SYSTEMPATH> token is expanded by Settings.replaceMetaMappings, so the extension
		// name "rail" points at <SYSTEMPATH>/ext/rail.
		checkLegendFilesAdvanced(new File(Settings.replaceMetaMappings("<SYSTEMPATH>/ext/"+extensionName)),featureType,analyzeDirectory,legendName);
	}

	/**
	 * Gives the results file of a 'simplified' project the default legend of the extension when it
	 * has none.
	 */
	public static void checkLegendFilesSimplified(File extensionDirectory,String featureType,File analyzeDirectory) {
		// A null legend name makes the default legend follow the results file name.
		checkLegendFile(extensionDirectory,getProjectFileSimplified(featureType,analyzeDirectory),null,false);
	}

	/**
	 * Gives sub results files the default legend of their name.
	 * 
	 * @param extensionDirectory Extension directory.
	 * @param resultFiles Sub results files.
	 * @param overwrite True to replace existing legends.
	 */
	public static void checkLegendSubResultFiles(File extensionDirectory,File[] resultFiles,boolean overwrite) {
		if(resultFiles==null) return;
		// Each file uses the default legend of its own name; null entries are passed on and
		// rejected by checkLegendFile.
		for(int i=0;i<resultFiles.length;i++) checkLegendFile(extensionDirectory,resultFiles[i],null,overwrite);
	}

	/**
	 * Returns the results file of a 'simplified' project.
	 */
	public static File getProjectFileSimplified(String featureType,File analyzeDirectory) {
		// Null inputs give null, which the open, close and find helpers below treat as nothing to
		// do.
		if(featureType==null || analyzeDirectory==null) return null;
		return MultisetServiceSimplified.getProjectFile(featureType,analyzeDirectory);
	}

	/**
	 * Opens the results file of a 'simplified' project in the client.
	 */
	public static void openDataSetsSimplified(I_OrbitClient client,String featureType,File analyzeDirectory) {
		File file=getProjectFileSimplified(featureType,analyzeDirectory);
		// Only an existing results file is opened; open errors are logged and swallowed.
		if(client==null || file==null || !file.exists()) return;
		try {
			client.openDataSet(file.getPath());
		} catch(Exception e) {
			Message.printError("DetectionUtils",e,"Error while open '"+file.getPath()+"'");
		}
	}

	/**
	 * Closes the results file of a 'simplified' project in the client.
	 */
	public static void closeDataSetsSimplified(I_OrbitClient client,String featureType,File analyzeDirectory) {
		File file=getProjectFileSimplified(featureType,analyzeDirectory);
		if(client==null || file==null) return;
		try {
			// Closing is only requested when the client already holds the data set, so calling
			// this for a project that was never opened does nothing.
			if(client.findDataSet(file.getPath())!=null) client.closeDataSet(file.getPath());
		} catch(Exception e) {
			Message.printError("DetectionUtils",e,"Error while close '"+file.getPath()+"'");
		}
	}

	/**
	 * Returns the open results data set of a 'simplified' project, or null.
	 */
	public static I_DataSet findMainDataSetSimplified(I_OrbitClient client,String featureType,File analyzeDirectory) {
		File file=getProjectFileSimplified(featureType,analyzeDirectory);
		if(client==null || file==null) return null;
		try {
			// Gives null both when the data set is not open and when the lookup fails, so callers
			// cannot tell the two cases apart.
			return client.findDataSet(file.getPath());
		} catch(Exception e) {
			Message.printError("DetectionUtils",e,"Error while find '"+file.getPath()+"'");
			return null;
		}
	}

	/**
	 * Private constructor: all members are static.
	 */
	private DetectionUtils() {
	}
}
