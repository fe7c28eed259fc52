/*
 * Collects detection results for the whole process in static state: addDetectedFeatures numbers
 * each call as a group, keeps a copy of its features as the last detection, points the detector
 * attribute functions at the single context instance, stores the detector's attachments for the
 * group and, given a data set name, hands the group to the inventory listener. LOCK guards the
 * group counter, the last features and the attachment map; THEME_LOCK guards the theme names and
 * the listener calls. The file helpers build paths below the user data detection directory,
 * creating missing directories on each call.
 */
package com.torvibex.detection;

import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Takes the features detected during this session: each call of addDetectedFeatures makes one
 * detected group, whose attachments are kept. The features of the last group are the context
 * of the detector attribute functions, and groups added for a data set are handed on to the
 * inventory listener. It also hands out the locations of selection files, attachment directories
 * and temporary files, under the user data directory.
 */
public final class DetectionManager {

	/** The manager instance given as context to the detector attribute functions */
	private static final DetectionManager CONTEXT=new DetectionManager();

	/** Listener that puts detected groups into inventory themes, or null */
	private static DetectionInventoryListener inventoryListener=null;

	/** Lock of the detection state */
	private static final Object LOCK=new Object();

	/** Lock of the themes and of handing groups on to the inventory */
	private static final Object THEME_LOCK=new Object();

	/** Attachments by feature type and group id */
	private static final HashMap<String,ArrayList<AttachmentObject>> attachments=new HashMap<String,ArrayList<AttachmentObject>>();

	/** Names of the data sets (themes) that already received detected groups */
	private static final ArrayList<String> themes=new ArrayList<String>();

	/** The features of the last detection */
	private static ArrayList<DetectedFeature> measureDetectedFeatures=new ArrayList<DetectedFeature>();

	/** Last group id handed out */
	private static int lastGroupId=0;

	/**
	 * Only the context instance exists.
	 */
	private DetectionManager() {
	}

	/**
	 * Returns the features of the last detection (the first one is the measured feature).
	 * 
	 * @return Detected features, never null.
	 */
	public final ArrayList<DetectedFeature> getMeasureDetectedFeatures() {
		// Copies under LOCK so callers get a stable list while addDetectedFeatures swaps in a new
		// one; the copy is shallow, so the features themselves are shared.
		synchronized(LOCK) {
			return new ArrayList<DetectedFeature>(measureDetectedFeatures);
		}
	}

	/**
	 * Sets the listener that receives the groups detected for a data set.
	 * 
	 * @param listener Listener.
	 */
	public static void setDetectionInventoryListener(DetectionInventoryListener listener) {
		inventoryListener=listener;
	}

	/**
	 * Removes the inventory listener.
	 */
	public static void clearDetectionInventoryListener() {
		inventoryListener=null;
	}

	/**
	 * Adds detected features as a new detected group of the feature type. The features become the
	 * context of the detector attribute functions, the attachments the detector finds in them are
	 * kept for the group, and with a data set name the group goes to the inventory listener: into
	 * a new theme the first time, added to that theme afterwards.
	 * 
	 * @param featureType Feature type.
	 * @param features Detected features.
	 * @param dataSetName Name of the data set the features go to, or null.
	 */
	public static void addDetectedFeatures(String featureType,ArrayList<DetectedFeature> features,String dataSetName) {
		// A null type or a null or empty list does nothing: no group id is used and the previous
		// last detection stays.
		if(featureType==null || features==null || features.size()==0) return;
		DetectedGroup group;
		synchronized(LOCK) {
			// Ids start at 1 and grow by one per accepted call for the life of the process,
			// because the counter is static and only changed under LOCK.
			lastGroupId++;
			// A new formatter per call since SimpleDateFormat is not thread-safe; the text reads
			// year-month-day hour:minute:second.
			String created=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// The group's model comes from the first feature only.
			group=new DetectedGroup(lastGroupId,created,features.get(0).getModel());
			for(int i=0;i<features.size();i++) {
				group.addObject(features.get(i).getObject());
			}
			// A new list is stored rather than the caller's, so later changes to the caller's list
			// leave the last detection as it was.
			measureDetectedFeatures=new ArrayList<DetectedFeature>(features);
		}
		Message.print("DetectionManager","Added detected group "+group.getGroupId()+" of type '"+featureType+"' with "+features.size()+" feature(s)");
		// Set on every call; since CONTEXT reads measureDetectedFeatures, the functions then work
		// on this group's features.
		DetectorAttributeFunctionLibrary.setGlobalContext(CONTEXT);

		// Attachments of the detection
		try {
			FeatureDetector detector=DetectorManager.findDetector(featureType);
			if(detector!=null) {
				ArrayList<AttachmentObject> list=detector.getAttachmentsFromList(features);
				if(list!=null) {
					synchronized(LOCK) {
						// Keyed as type, slash, group id: type "T" and group 3 give "T/3", the key
						// getAttachments(String,int) rebuilds; a null list leaves no entry, so
						// that lookup returns null.
						attachments.put(featureType+"/"+group.getGroupId(),list);
					}
				}
			}
		} catch(Exception e) {
			Message.printError("DetectionManager",e,"Error while get the attachments of the detected features");
		}

		// Hand the group on to the inventory
		DetectionInventoryListener listener=inventoryListener;
		if(dataSetName!=null && listener!=null) {
			ArrayList<DetectedGroup> list=new ArrayList<DetectedGroup>();
			list.add(group);
			// Check and add share one lock, so two calls for a new data set cannot both create its
			// theme; the listener runs while the lock is held, which serializes its calls. If
			// createNewTheme throws, the name is not recorded and the next group tries to create
			// the theme again.
			synchronized(THEME_LOCK) {
				if(!themes.contains(dataSetName)) {
					listener.createNewTheme(dataSetName,list);
					themes.add(dataSetName);
				}
				else listener.addToTheme(dataSetName,list);
			}
		}
	}

	/**
	 * Returns the attachments of a detected group.
	 * 
	 * @param featureType Feature type of the group.
	 * @param groupId Group id.
	 * @return Attachments, or null when the group has none.
	 */
	public static ArrayList<AttachmentObject> getAttachments(String featureType,int groupId) {
		synchronized(LOCK) {
			return attachments.get(featureType+"/"+groupId);
		}
	}

	/**
	 * Returns the attachments the detector of the feature type wrote in a results directory.
	 * 
	 * @param featureType Feature type.
	 * @param resultsDirectory Results directory of the detection.
	 * @return Attachments, or null.
	 */
	public static ArrayList<AttachmentObject> getAttachments(String featureType,File resultsDirectory) {
		try {
			FeatureDetector detector=DetectorManager.findDetector(featureType);
			// No detector for the type gives null, and so does any exception from the detector.
			if(detector==null) return null;
			return detector.getAttachments(resultsDirectory);
		} catch(Exception e) {
			Message.printError("DetectionManager",e,"Error while get the attachments from '"+resultsDirectory+"'");
			return null;
		}
	}

	/**
	 * Returns the attachments among detected features.
	 * 
	 * @param featureType Feature type.
	 * @param features Detected features.
	 * @return Attachments, or null.
	 */
	public static ArrayList<AttachmentObject> getAttachments(String featureType,ArrayList<DetectedFeature> features) {
		try {
			FeatureDetector detector=DetectorManager.findDetector(featureType);
			if(detector==null || features==null) return null;
			return detector.getAttachmentsFromList(features);
		} catch(Exception e) {
			Message.printError("DetectionManager",e,"Error while get the attachments from the detected features");
			return null;
		}
	}

	/**
	 * Returns true when the detected feature is an attachment (pole attachment detection).
	 * 
	 * @param feature Detected feature.
	 * @return True for an attachment.
	 */
	public static boolean isAttachment(DetectedFeature feature) {
		if(feature==null || feature.getProperties()==null) return false;
		// Only the presence of the key counts; its value is never read.
		return feature.getProperties().containsKey("poleattachments.is_attachment");
	}

	/**
	 * Returns the detection directory of the user data, created when missing.
	 * 
	 * @return Detection directory.
	 */
	private static File getDetectionDirectory() {
		// Settings.replaceMetaMappings fills in the user data path; the directory is recreated
		// whenever it is missing.
		File directory=new File(Settings.replaceMetaMappings("<USERDATAPATH>/detection"));
		if(!directory.exists()) directory.mkdirs();
		return directory;
	}

	/**
	 * Returns the directory of a feature type below the detection directory, created when missing.
	 * 
	 * @param featureType Feature type.
	 * @param name Sub directory name.
	 * @return Directory.
	 */
	private static File getFeatureDirectory(String featureType,String name) {
		// The type's subdirectory is named by PropertiesUtils.getName, not by the raw type string.
		File directory=new File(new File(getDetectionDirectory(),PropertiesUtils.getName(featureType)),name);
		if(!directory.exists()) directory.mkdirs();
		return directory;
	}

	/**
	 * Returns the path of a new selection file for a detection of the feature type:
	 * detection/&lt;type&gt;/selections/selection_N.ops with the first free number N.
	 * 
	 * @param featureType Feature type.
	 * @return Path of the selection file (not created).
	 */
	public static String getNextSelectionFileLocation(String featureType) {
		File directory=getFeatureDirectory(featureType,"selections");
		// Counts up from 1 to the first name not on disk: with selection_1.ops and selection_2.ops
		// present, selection_3.ops is returned. The file is not created, so the number stays free
		// until the caller writes it.
		int n=1;
		File file;
		while((file=new File(directory,"selection_"+n+".ops")).exists()) n++;
		return file.getAbsolutePath();
	}

	/**
	 * Returns the path of a new, empty attachments directory for a detection of the feature type:
	 * detection/&lt;type&gt;/attachments/N with the first free number N.
	 * 
	 * @param featureType Feature type.
	 * @return Path of the created directory.
	 */
	public static String getNextAttachmentLocation(String featureType) {
		File directory=getFeatureDirectory(featureType,"attachments");
		// Counts from 1 as for selection files, but creates the directory so the number is taken
		// at once; with 1 and 3 present, 2 is returned and created.
		int n=1;
		File file;
		while((file=new File(directory,""+n)).exists()) n++;
		file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * Returns a file with the given name in the temporary detection directory.
	 * 
	 * @param fileName File name.
	 * @return File (not created).
	 */
	public static File getTemporarilyFileName(String fileName) {
		// Only the temp directory is created; the returned file is not.
		File directory=new File(getDetectionDirectory(),"temp");
		if(!directory.exists()) directory.mkdirs();
		return new File(directory,fileName);
	}
}
