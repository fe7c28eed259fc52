package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the access log which keeps the processes in the 'accesslog.xml' file. 
 * The logging file contains all the logged actions, organised by type.
 */
public final class AccessLog 
{
	/** Date time format */
	private static final SimpleDateFormat dateTimeFormat 		= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	/** Time format */
	private static final SimpleDateFormat timeFormat 			= new SimpleDateFormat("HH:mm:ss");

	/** Date format */
	private static final SimpleDateFormat dateFormat 			= new SimpleDateFormat("yyyy-MM-dd");

	/** Date time seconds format */
	private static final SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** The access log file in which all the processed actions are stored */
	private File logFile;


	/**
	 * Builds an access log that will store logs on the {@code logDirectory} directory.
	 * @param logDirectory the directory in which the logs will be recorded. 
	 * This points to a directory, not a file.
	 */
	public AccessLog(File logDirectory)
	{
		// A null or missing directory leaves logFile null, and every read and write on this
		// instance then does nothing.
		if((logDirectory == null) || (logDirectory.exists() == false)) {
			return;
		} else {
			this.logFile = new File(logDirectory, "accesslog.xml");
		}
	}

	//MARK: Static methods

	/**
	 * Return a log file for a given log directory
	 */
	public static File getLogFile(File logDirectory)
	{
		// Unlike the constructor, this does not check that the directory exists; it only builds
		// the same "accesslog.xml" path.
		File logFile = new File(logDirectory, "accesslog.xml");
		return logFile;
	}

	/**
	 * Format "%date / %time"
	 */
	public static String getDateTime(InfoLogObject info)
	{
		// Joins the stored date and time strings as they are, without parsing or reformatting
		// them.
		return info.getDate() + " / " + info.getTime();
	}

	/**
	 * Format "yyyy/MM/dd HH:mm:ss"
	 */
	public static String getDateTime()
	{
		// This slash form does not match the pattern getDate(InfoLogObject) parses; only getDate()
		// joined with getTime() by a space parses back.
		return dateTimeFormat.format(new Date());
	}

	/**
	 * Format "HH:mm:ss"
	 */
	public static String getTime()
	{
		return timeFormat.format(new Date());
	}

	/**
	 * Format "yyyy-MM-dd"
	 */
	public static String getDate()
	{
		return dateFormat.format(new Date());
	}

	/**
	 * Name of the operating system user
	 */
	public static String getUserOs()
	{
		// System.getProperty returns null if the property is not set.
		return System.getProperty("user.name");
	}

	/**
	 * Host name of the local machine, or "unknown"
	 */
	public static String getMachine()
	{
		// Any lookup failure yields "unknown", so callers always get a non-null string here.
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch(Exception e) {
			return "unknown";
		}		
	}

	/**
	 * Build a date from an InfoLogObject
	 * @throws ParseException 
	 */
	public static Date getDate(InfoLogObject info) throws ParseException
	{
		// Expects the date as yyyy-MM-dd and the time as HH:mm:ss, as getDate() and getTime()
		// produce; any other layout throws ParseException.
		String dateTimeStr = info.getDate() + " " + info.getTime();
		return dateTimeSecondsFormat.parse(dateTimeStr);
	}


	// MARK: Write / Read logs in files

	/**
	 * Write the logs configuration in a log file
	 */
	public final void writeLogConfiguration(LogObject log)
	{
		try {
			// Without a log directory nothing is written.
			if(logFile == null) {
				return;
			}

			DataKey key = DataKeyWriter.getProperties(log);
			// The key becomes the root element of the file, read back by loadLogObject and
			// readLogConfiguration.
			key.setName("logging");

			// The whole LogObject is written as one key, so each write persists the full state the
			// caller read beforehand.
			DataKeyStore.getWriteInstance(logFile.getName())
					.writeToFile(logFile.getPath(), "Access Log", new DataKey[]{key});

		} catch(Exception e) {
			// Failures are only reported, never thrown, so callers cannot tell that a write
			// failed.
			Message.printError("AccessLog", e, "Error while write log configuration");
		}		
	}

	/**
	 * Load the LogObject from a log file
	 * @return the logObject
	 */
	private LogObject loadLogObject()
	{
		// Returns null only when logFile is null or reading fails; a missing file gives an empty
		// LogObject.
		LogObject log = null;

		try {
			if(logFile == null) {
				return null;
			}

			if(logFile.exists() == true) {
				// The file holds the one "logging" key that writeLogConfiguration wrote.
				DataKey logging = DataKeyStore.getReadInstance(logFile.getName()).readFromFile(logFile.getPath(), "Access Log")[0];
				log = (LogObject)DataKeyReader.create(logging, LogObject.class.getCanonicalName());
			}

			// With no file yet, an empty log is returned, so the first write call creates the
			// file.
			if(log == null) {
				log = new LogObject();
			}

		} catch(Exception e) {
			// A failed read leaves log null, so every write method skips its write and the file
			// stays untouched.
			Message.printError("AccessLog", e, "Error while read log configuration");
		}

		return log;
	}

	/**
	 * Read the {@code LogObject} persisted into the {@code logFile} file.
	 * @param logFile the log file in which a serialized LogObject is persisted.
	 * @return the {@code LogObject} persisted in the {@code logFile} file, or null.
	 */
	public static LogObject readLogConfiguration(File logFile)
	{
		LogObject log = null;

		if(logFile == null) {
			return null;
		}
		
		try {
			// Unlike loadLogObject, a missing file gives null rather than an empty LogObject.
			if(logFile.exists() == true) {
				DataKey logging = DataKeyStore.getReadInstance(logFile.getName()).readFromFile(logFile.getPath(), "Access Log")[0];
				log = (LogObject)DataKeyReader.create(logging, LogObject.class.getCanonicalName());
			}

		} catch(Exception e) {
			Message.printError("AccessLog", e, "Error while read log configuration");
		}

		return log;
	}
	
	/**
	 * Adds an 'import'-log object to the log file
	 */
	public final void writeImportLogObject(String providerName, String containerDataType, String containerSrs, String runSrs)
	{
		// Every write method reads the whole file, adds one entry and writes it back.
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'import'-log object");

		ImportLogObject importObject = new ImportLogObject(providerName, containerDataType, containerSrs, runSrs);
		log.getImportLogList().setImportObject(importObject);

		writeLogConfiguration(log);
	}
	


	/**
	 * Adds the given 'import'-log object to the log file
	 */
	public final void writeImportLogObject(ImportLogObject importObject)
	{
		// A null entry is ignored and nothing is written.
		if(importObject == null) {
			return;
		}

		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'import'-log object");

		log.getImportLogList().setImportObject(importObject);

		writeLogConfiguration(log);
	}



	/**
	 * Returns the first 'import'-log object of the log file, or null
	 */
	public final ImportLogObject getImportLogObject()
	{
		LogObject log = readLogObject();

		if(log == null) {
			return null;
		}		

		Message.print("AccessLog", "log : Get 'import'-log object");

		ImportLogList importLogList = log.getImportLogList();

		if(importLogList == null) {
			return null;
		}

		ImportLogObject[] importObjects = importLogList.getImportObjects();
		if((importObjects == null) || (importObjects.length == 0)) {
			return null;
		} else {
			// Only the entry at index 0 is returned, however many are stored.
			return importObjects[0];
		}
	}

	/**
	 * Adds an 'add'-log object to the log file
	 */
	public final void writeAddLogObject(String addList)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'add'-log object");

		AddLogObject addObject = new AddLogObject(addList);
		log.getAddLogList().setAddObject(addObject);

		writeLogConfiguration(log);
	}
	
	/**
	 * Adds a 'processed'-log object to the log file
	 */
	public final void writeProcessedLogObject(String deliveryList, String CrsRun)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}

		Message.print("AccessLog", "log : Add 'processed'-log object");

		ProcessedLogObject importObject = new ProcessedLogObject(deliveryList, CrsRun);
		log.getProcessedLogList().setProcessedObject(importObject);

		writeLogConfiguration(log);
	}

	/**
	 * Returns the 'processed'-log objects of the log file, or null if there are none
	 */
	public final ProcessedLogObject[] getProcessedLogObjects()
	{
		LogObject log = readLogObject();
		if(log == null) {
			return null;
		}

		Message.print("AccessLog", "log : Get 'processed'-log objects");

		ProcessedLogList processedLogList = log.getProcessedLogList();

		if(processedLogList == null) {
			return null;
		}

		ProcessedLogObject[] processedObjects = processedLogList.getProcessedObjects();
		// An empty list is reported as null, not as a zero-length array.
		if((processedObjects == null) || (processedObjects.length == 0)) {
			return null;
		} else {
			return processedObjects;
		}
	}

	/**
	 * Adds an 'in_process'-log object to the log file
	 */
	public final void writeInProcessLogObject(String deliveryList, String runlist)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'in_process'-log object");

		InProcessLogObject inProcessObject = new InProcessLogObject(deliveryList, runlist);
		log.getInProcessLogList().setInProcessObject(inProcessObject);

		writeLogConfiguration(log);
	}

	/**
	 * Adds a 'consolidated'-log object to the log file
	 */
	public final void writeConsolidatedLogObject(String deliveryList, String runs)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'consolidated'-log object");

		ConsolidatedLogObject consolidatedObject = new ConsolidatedLogObject(deliveryList, runs);
		log.getConsolidatedLogList().setConsolidatedObject(consolidatedObject);

		writeLogConfiguration(log);
	}

	/**
	 * Returns the 'consolidated'-log objects of the log file, or null if there are none
	 */
	public final ConsolidatedLogObject[] getConsolidatedLogObjects()
	{
		LogObject log = readLogObject();
		if(log == null) {
			return null;
		}

		Message.print("AccessLog", "log : Get 'consolidated'-log objects");

		ConsolidatedLogList consolidatedLogList = log.getConsolidatedLogList();

		if(consolidatedLogList == null) {
			return null;
		}

		ConsolidatedLogObject[] consolidatedObjects = consolidatedLogList.getConsolidatedObjects();

		if((consolidatedObjects == null) || (consolidatedObjects.length == 0)) {
			return null;
		} else {
			return consolidatedObjects;
		}
	}


	/**
	 * Adds an 'export'-log object to the log file
	 */
	public final void writeExportLogObject(String deliveryList, String crsContainer, String crsRun)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'export'-log object");

		// Null CRS values are stored as empty strings.
		if(crsContainer == null) {
			crsContainer = "";
		}

		if(crsRun == null) {
			crsRun = "";
		}

		ExportLogObject exportObject = new ExportLogObject(deliveryList, crsContainer, crsRun);
		log.getExportLogList().setExportObject(exportObject);

		writeLogConfiguration(log);
	}


	/**
	 * Adds an 'open'-log object to the log file
	 */
	public final void writeOpenLogObject(String containerPath)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'open'-log object");

		OpenLogObject openObject = new OpenLogObject(containerPath);
		log.getOpenLogList().setOpenObject(openObject);

		writeLogConfiguration(log);
	}


	/**
	 * Adds a 'process_image'-log object to the log file
	 */
	public final void writeProcessImageLogObject(String imgType, String type, String recovery, String list)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'process_image'-log object");

		ProcessImageLogObject processImageObject = new ProcessImageLogObject(imgType, type, recovery, list);
		log.getProcessImageLogList().setProcessImageObject(processImageObject);

		writeLogConfiguration(log);
	}


	/**
	 * Adds a 'process_pointcloud_image'-log object to the log file
	 */
	public final void writeProcessPointCloudImageLogObject(String imgType, String type, String recovery)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'process_pointcloud_image'-log object");

		ProcessPointCloudImageLogObject processPointCloudImageObject = new ProcessPointCloudImageLogObject(imgType, type, recovery);
		log.getProcessPointCloudImageLogList().setProcessPointCloudImageObject(processPointCloudImageObject);

		writeLogConfiguration(log);
	}

	/**
	 * Adds a 'process_panorama_image'-log object to the log file
	 */
	public final void writeProcessPanoramaImageLogObject(String directory, String type, String recovery, String list, String b7)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'process_panorama_image'-log object");

		ProcessPanoramaImageLogObject processPanoramaImageObject = new ProcessPanoramaImageLogObject(directory, type, recovery, list, b7);
		log.getProcessPanoramaImageLogList().setProcessPanoramaImageObject(processPanoramaImageObject);

		writeLogConfiguration(log);
	}


    /**
     * Adds a 'delivery'-log object to the log file
     */
    public final void writeDeliveryLogObject(String filePathName, String deliveryObject, String zipName)
    {
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}

		Message.print("AccessLog", "log : Add 'delivery'-log object");

		// A null delivery object is stored as an empty string.
		if(deliveryObject == null) {
			deliveryObject = "";
		}

		DeliveryLogObject deliveryObjectObject = new DeliveryLogObject(filePathName, deliveryObject, zipName);
		log.getDeliveryLogList().setDeliveryObject(deliveryObjectObject);

		writeLogConfiguration(log);    
    }

    /**
     * Adds an 'upload'-log object to the log file; nothing is written without a remote path
     */
    public final void writeUploadLogObject(String localFilePathName, String sftpFilePathName, String containerName)
    {
    	if(sftpFilePathName == null) {
    		return;
    	}
    	
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'upload'-log object");

		UploadLogObject uploadObject = new UploadLogObject(localFilePathName, sftpFilePathName, containerName);
		log.getUploadLogList().setUploadObject(uploadObject);

		writeLogConfiguration(log);
    }
    
	/**
	 * Adds a 'remove'-log object to the log file
	 */
	public final void writeRemoveLogObject(String removeList)
	{
		LogObject log = readLogObject();
		if(log == null) {
			return;
		}		

		Message.print("AccessLog", "log : Add 'remove'-log object");

		RemoveLogObject removeObject = new RemoveLogObject(removeList);
		log.getRemoveLogList().setRemoveObject(removeObject);

		writeLogConfiguration(log);
	}
	
	/**
	 * Access the log object persisting in the {@code logFile} file.
	 * @return the {@code LogObject} persisting in the {@code logFile} file.
	 */
	public final LogObject readLogObject()
	{
		// The file is read again on every call; changes to the returned object persist only
		// through writeLogConfiguration.
		return loadLogObject();
	}
}
