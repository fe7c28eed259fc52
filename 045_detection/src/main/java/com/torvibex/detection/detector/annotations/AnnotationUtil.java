/*
 * Resolves annotation paths under a camera directory, reads import settings from an import.ini
 * properties file, and writes or deletes the annotations.ovf dataset by passing the data on to
 * AnnotatedDataSet.writeDataSet. The settings readers share the private helpers findImportIniFile
 * and loadImportProperties, which return null when the directory or file is absent or loading
 * fails. Each public getter turns that null into its own fallback. The isType, isAction and
 * isEngine checks compare a value already read by those getters against fixed strings, and they
 * call equals on the argument, so it must not be null.
 */
package com.torvibex.detection.detector.annotations;

import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Annotations util.
 * 
 *
 */
public final class AnnotationUtil {

	/**
	 * Default returned by getAction when no import.ini can be loaded or the file has no action
	 * key.
	 */
	public final static String ACTION_REPLACE = "replace";
	public final static String ACTION_ADD = "add";
	
	/* 用于识别不同引擎产生的结果的字段 */
	public final static String ENGINE_INSIGHT = "insight";
	/**
	 * isEngineInsight accepts this value as well as ENGINE_INSIGHT.
	 */
	public final static String ENGINE_CONTEXT_INSIGHTS = "contextinsights";
	public final static String ENGINE_INSIGHT_SEGMENTATION = "insight_segmentation";
	public final static String ENGINE_GENERIC = "generic";

	/* 利用OPTION_2D_OBJECTS和OPTION_2D_SEGMENTATIONS分别标识仅导入文件中的包围框数据和mask数据  */
	public final static int OPTION_2D_OBJECTS = 0;
	public final static int OPTION_2D_SEGMENTATIONS = 1;
	
	/**
	 * Find import ini file.
	 * <p><strong>import ini文件</strong>为webCam目录下的import/import.ini文件.</p>
	 * @param webCam webCam目录
	 */
	private static File findImportIniFile(File webCam) {
		File importIni = null;
		
		try {
			// Looks for webCam/import/import.ini. A missing import directory and a missing ini
			// file both give null, and any exception is logged and also ends in null.
			File importPath = new File(webCam, "import");
			if (!importPath.exists()) {
				return null;
			}
			
			importIni = new File(importPath, "import.ini");
			if (importIni.exists()) {
				return importIni;
			}
			return null;
			
		} catch (Exception e) {
			Message.printError("AnnotationUtil", e,
					"Error while get import ini file.");
		}
		
		return null;
	}
	
	/**
	 * Load import properties form import ini file.
	 * @param webCam webCam目录
	 */
	private static Properties loadImportProperties(File webCam) {
		try {
			File importIni = findImportIniFile(webCam);
			if (importIni == null) {
				return null;
			}
			// A null from findImportIniFile returns before this call is reached. An exception from
			// loading is logged and also yields null, so callers only need to check for null.
			return Resources.getProperties(
					importIni.getAbsolutePath());
			
		} catch (Exception e) {
			Message.printError("AnnotationUtil", e,
					"Error while get import properties.");
		}
		return null;
	}

	/**
	 * 判断annotations目录是否存在
	 * @param webCam
	 * @return
	 */
	public static File hasAnnotationsDirectory(File webCam) {
		File annotationsDir = new File(webCam, 
			"annotations");
		if (!annotationsDir.exists()) {
			return null;
		}
		return annotationsDir;
	}
	
	/**
	 * 得到AnnotationsFileName
	 * @return
	 */
	public static String getAnnotationsFileName() {
		// A path relative to the camera directory, matching the annotations/annotations.ovf
		// location that writeAnnotationsFile writes to.
		return ("annotations" + "/"
			+ "annotations.ovf");
	}
	
	/**
	 * 判断annotationsFile是否存在
	 * @param webCam
	 * @return
	 */
	public static File hasAnnotationsFile(File webCam) {
		// This checks for annotations.ovf directly inside webCam, not inside its annotations
		// subdirectory.
		File annotationsFile = new File(webCam, 
			"annotations.ovf");
		if (!annotationsFile.exists()) {
			return null;
		}
		return annotationsFile;
	}
	
	/**
	 * 写annotationsFile文件
	 * @param webCam
	 * @param add
	 * @param annotatedDataSetObjects
	 * @param previousDataSetFile
	 */
	public static void writeAnnotationsFile(File webCam, boolean add,
		ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects,
		File previousDataSetFile, ProgressMonitor pm) {
		
		// A null list means delete: webCam/annotations/annotations.ovf is removed if both the
		// directory and the file exist, and nothing is written.
		if (annotatedDataSetObjects == null) { 
			/* 删除文件 */
			File annotationsDir = new File(webCam, 
				"annotations");
			if (!annotationsDir.exists()) {
				return;
			}
			File annoationsFile = new File(annotationsDir, 
				"annotations.ovf");
			if (!annoationsFile.exists()) {
				return;
			}
			Message.print("AnnotationUtil", "Delete annotations file "
				+ annoationsFile.getPath() + ".");
			/* 删除文件 */
			Files.deleteFile(annoationsFile, false);
			return;
		}
		File annotationsDir = new File(webCam, 
			"annotations");
		if (!annotationsDir.exists()) {
			// mkdir creates only this one level, so webCam itself must already exist.
			annotationsDir.mkdir();
		}
		/* 创建annotation.ovf文件 */
		File annotationsFile = new File(annotationsDir, 
			"annotations.ovf");
		
		String previousDataSet = null;
		// The legend path is annotations/annotations.olg under the previous dataset directory.
		// Only that directory is checked for existence, not the legend file, and previousDataSet
		// stays null otherwise.
		if ((previousDataSetFile != null) && previousDataSetFile.exists()) {
			File annotationsDir2 = new File(previousDataSetFile, 
				"annotations");
			File annoationsLegend = new File(annotationsDir2, 
				"annotations.olg");
			previousDataSet = annoationsLegend.getPath();
		}
		Message.print("AnnotationUtil", "Write annotations file "
			+ annotationsFile.getPath() + " with '" 
			+ annotatedDataSetObjects.size() + "' annotated dataset objects.");

		// The add flag passes straight through: true adds or updates objects, and false deletes
		// matching objects when the file already exists.
		AnnotatedDataSet.writeDataSet(add, annotationsFile,
			annotatedDataSetObjects, "Annotations", previousDataSet, pm);
	}
	
	/**
	 * 判断import ini file是否存在
	 * @param webCam
	 * @return
	 */
	public static boolean hasImportIniFile(File webCam) {
		if (findImportIniFile(webCam) != null) {
			return true;
		}
		return false;
	}
	

	/**
	 * 判断import ini file 文件的type，engine字段是否完整
	 * @param webCam
	 * @return
	 */
	public static boolean hasImportIniFileToUse(File webCam) {
		// Usable only when webCam/import/import.ini loads and has both a type and an engine key.
		// No action key is needed, because getAction falls back to replace.
		Properties properties = loadImportProperties(webCam);
		if (properties == null) {
			return false;
		}
		String type = properties.getProperty("type", null);
		if (type == null) {
			return false;
		}
		String engine = properties.getProperty("engine", null);
		if (engine == null) {
			return false;
		}
		return true;
	}

	/**
	 * 获取type值
	 * @param webCam
	 * @return
	 */
	public static String getType(File webCam) {
		try {
			File annotationsDir = new File(webCam, 
				"annotations");
			/* 判断annotation目录是否存在 */
			if (!annotationsDir.exists()) {
				return null;
			}
			
			// Because the annotations directory is passed as the base, the settings come from
			// webCam/annotations/import/import.ini, not the webCam/import/import.ini that
			// hasImportIniFile checks.
			Properties properties = loadImportProperties(annotationsDir);
			if (properties == null) {
				return null;
			}
			
			String type = properties.getProperty("type", null);
			
			return type;
			
		} catch (Exception e) {
			Message.printError("AnnotationUtil", e,
					"Error while get type.");
		}
		return null;
	}

	/**
	 * 获取action值，默认为replace
	 * @param webCam
	 * @return
	 */
	public static String getAction(File webCam) {
		try {
			File annotationsDir = new File(webCam, 
				"annotations");
			/* 判断annotation目录是否存在 */
			if (!annotationsDir.exists()) {
				return null;
			}
			
			// Returns null when the annotations directory is missing. Returns replace when the
			// directory exists but has no loadable ini or the ini has no action key.
			Properties properties = loadImportProperties(annotationsDir);
			if (properties == null) {
				return ACTION_REPLACE;
			}
			
			String action = properties.getProperty("action", ACTION_REPLACE);
			
			return action;
			
		} catch (Exception e) {
			Message.printError("AnnotationUtil", e,
					"Error while get action.");
		}
		return null;
	}

	/**
	 * 获取engine值
	 * @param webCam
	 * @return
	 */
	public static String getEngine(File webCam) {
		try {
			File annotationsDir = new File(webCam, 
				"annotations");
			/* 判断annotation目录是否存在 */
			if (!annotationsDir.exists()) {
				return null;
			}
			
			Properties properties = loadImportProperties(annotationsDir);
			if (properties == null) {
				return null;
			}
			
			String engine = properties.getProperty("engine", null);
			
			return engine;
			
		} catch (Exception e) {
			Message.printError("AnnotationUtil", e,
					"Error while get engine.");
		}
		return null;
	}
	
	//判断type值是否为object
	public static boolean isTypeObject(String type) {
		// Exact, case-sensitive match; a null type throws NullPointerException.
		if (type.equals("object")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断type值是否为blur
	 * @param type
	 * @return
	 */
	public static boolean isTypeBlur(String type) {
		if (type.equals("blur")) {
			return true;
		}
		return false;
	}
	

	/**
	 * 判断type值是否为erase
	 * @param type
	 * @return
	 */
	public static boolean isTypeErase(String type) {
		if (type.equals("erase")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断action值是否为replace
	 * @param action
	 * @return
	 */
	public static boolean isActionReplace(String action) {
		if (action.equals(ACTION_REPLACE)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断engine是否为insight
	 * @param engine
	 * @return
	 */
	public static boolean isEngineInsight(
			String engine) {
		
		// Both the plain and the context engine names count as insight. For example,
		// contextinsights returns true and insight_segmentation returns false.
		if (engine.equals(ENGINE_INSIGHT)) {
			return true;
		}
		if (engine.equals(ENGINE_CONTEXT_INSIGHTS)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断engine是否为insight_segmentation
	 * @param engine
	 * @return
	 */
	public static boolean isEngineInsightSegmentation(
			String engine) {
		if (engine.equals(ENGINE_INSIGHT_SEGMENTATION)) {
			return true;
		}
		return false;
	}
}
