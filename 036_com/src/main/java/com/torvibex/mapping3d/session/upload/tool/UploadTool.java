/*
 * Builds, reads and runs job lists that create, update, delete or download cloud resources. A job
 * list is a DataKey tree with a Login child, holding the user name and password encoded with
 * StringEncoder, and Job children whose keys become Properties. readFromFile splits such a tree
 * into a command list and a property list that runJobs consumes index by index under one login.
 * Uploads choose their files with ResourceFilter, copy them with a FileSyncJob in an upload
 * session and report counts and status back through partial Resource updates. Downloads copy files
 * the other way in a view session.
 */
package com.torvibex.mapping3d.session.upload.tool;

import com.torvibex.mapping3d.account.CloudLogin;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.mapping3d.session.upload.filter.ResourceFilter;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.StringEncoder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Upload jobs of cloud resources. A job file holds the (encoded) login and a list of jobs, each a
 * command with its properties: "new" uploads the files of a registered resource and sets it ready,
 * "update" uploads them again (files no longer there are deleted), "delete" deletes the resource
 * and "download" copies its files to a local directory. Files go to and from the storage nodes
 * through an upload session.
 */
public final class UploadTool
{
	/**
	 * Values of the Command property; runJobs compares them case-sensitively, so "New" is rejected
	 * as an invalid command.
	 */
	public static final String COMMAND_NEW = "new";
	public static final String COMMAND_UPDATE = "update";
	public static final String COMMAND_DELETE = "delete";
	public static final String COMMAND_DOWNLOAD = "download";

	/**
	 * Keys shared by the builders, readFromFile and runJobs, so that the job files written and the
	 * job files read agree.
	 */
	private static final String COMMAND = "Command";
	private static final String RESOURCE_ID = "ResourceId";
	private static final String UPLOAD_FILE = "UploadFile";
	private static final String TARGET_DIRECTORY = "TargetDirectory";
	private static final String RESOURCE_NAME = "ResourceName";
	private static final String DOWNLOAD_DIRECTORY = "DownloadDirectory";
	private static final String USER_NAME = "UserName";
	private static final String PASSWORD = "Password";

	private UploadTool()
	{
	}

	/*=======================================================================
	 * Login
	 */

	/** Log in to the cloud as the uploader application. */
	public static Login createLogin(String userName, String password) throws Exception
	{
		// runJobs always logs in through this method and never through createLoginFree.
		return CloudLogin.login("3dmapping_uploader", "YOUR_CLIENT_ID", userName, password, true);
	}

	/** Log in to the cloud as the free (import) uploader application. */
	public static Login createLoginFree(String userName, String password) throws Exception
	{
		return CloudLogin.login("3dmapping_free_uploader", "YOUR_CLIENT_ID", userName, password, true);
	}

	/** The login with encoded user name and password (a null login is stored empty). */
	public static DataKey getEncodeLoginDataKey(String userName, String password)
	{
		// A null name or password is stored as an empty value instead of being encoded; runJobs
		// decodes whatever value is stored.
		DataKey login = new DataKey("Login", "");
		login.addChild(new DataKey(USER_NAME, (userName == null) ? "" : StringEncoder.encode(userName)));
		login.addChild(new DataKey(PASSWORD, (password == null) ? "" : StringEncoder.encode(password)));
		return login;
	}

	/*=======================================================================
	 * Job configurations
	 */

	/**
	 * @param targetDirectory The data directory of the resource in its storage space, or null for
	 *   the default location.
	 */
	public static Properties createNewResourceConfiguration(Long resourceId, String uploadFile, String targetDirectory)
	{
		Properties properties = new Properties();
		properties.setProperty(COMMAND, COMMAND_NEW);
		// Concatenation turns a null id into the text "null", which runJobs then fails to parse
		// with Long.valueOf.
		properties.setProperty(RESOURCE_ID, "" + resourceId);
		// Properties accepts no null values, so a null uploadFile throws NullPointerException
		// here.
		properties.setProperty(UPLOAD_FILE, uploadFile);
		// Without this key, uploadResource uses the organisation's default data location for the
		// resource.
		if (targetDirectory != null)
			properties.setProperty(TARGET_DIRECTORY, targetDirectory);
		return properties;
	}

	public static Properties createUpdateResourceConfiguration(Long resourceId, String uploadFile)
	{
		Properties properties = new Properties();
		properties.setProperty(COMMAND, COMMAND_UPDATE);
		properties.setProperty(RESOURCE_ID, "" + resourceId);
		properties.setProperty(UPLOAD_FILE, uploadFile);
		return properties;
	}

	public static Properties createDeleteResourceConfiguration(Long resourceId)
	{
		Properties properties = new Properties();
		properties.setProperty(COMMAND, COMMAND_DELETE);
		properties.setProperty(RESOURCE_ID, "" + resourceId);
		return properties;
	}

	/** The files of the resource are downloaded to the directory downloadDirectory/resourceName. */
	public static Properties createDownloadResourceConfiguration(String resourceId, String resourceName, String downloadDirectory)
	{
		Properties properties = new Properties();
		properties.setProperty(COMMAND, COMMAND_DOWNLOAD);
		properties.setProperty(RESOURCE_ID, resourceId);
		properties.setProperty(RESOURCE_NAME, resourceName);
		properties.setProperty(DOWNLOAD_DIRECTORY, downloadDirectory);
		return properties;
	}

	/** A job list with the encoded login (as getEncodeLoginDataKey gives it) and one job. */
	public static DataKey getJobListDataKey(String encodedUserName, String encodedPassword, Properties job)
	{
		DataKey jobList = new DataKey("JobList", "");
		// addChild returns the key it added, which is how the login and job children are filled in
		// place.
		DataKey login = jobList.addChild(new DataKey("Login", ""));
		// The values are stored as given, so callers pass strings that are already encoded;
		// runJobs decodes them when it logs in.
		login.addChild(new DataKey(USER_NAME, encodedUserName));
		login.addChild(new DataKey(PASSWORD, encodedPassword));
		DataKey jobKey = jobList.addChild(new DataKey("Job", ""));
		// Each property becomes one child key; stringPropertyNames has no fixed order, so the
		// order of keys in the file can vary.
		for (String name : job.stringPropertyNames())
			jobKey.addChild(new DataKey(name, job.getProperty(name)));
		return jobList;
	}

	/** Reads a job list file: its commands, its login and the properties of each job. */
	public static void readFromFile(String fileName, ArrayList<String> commandList, Properties loginProperties,
		ArrayList<Properties> jobPropertiesList) throws Exception
	{
		DataKey jobList = DataKeyStore.readFile2(fileName);
		if (jobList == null)
			throw new RuntimeException("UploadTool : The job file '" + fileName + "' is empty");
		DataKey login = jobList.getChild("Login");
		if (login != null)
			loginProperties.putAll(login.toProperties("/"));
		for (DataKey jobKey : jobList.getChildren("Job"))
		{
			Properties job = jobKey.toProperties("/");
			// A job without a Command gets an empty command, which runJobs rejects as invalid.
			// Both lists are appended together, so they stay aligned by index.
			commandList.add(job.getProperty(COMMAND, ""));
			jobPropertiesList.add(job);
		}
	}

	/*=======================================================================
	 * Running jobs
	 */

	/**
	 * Runs the jobs in order with one login. A failing job ends the run with its exception.
	 *
	 * @param homeDir The directory that relative upload files are in, or null.
	 */
	public static void runJobs(ArrayList<String> commandList, Properties loginProperties, ArrayList<Properties> jobPropertiesList,
		String jobFileName, String homeDir, PrintWriter logWriter, ProgressMonitor monitor) throws Exception
	{
		// One login serves every job and is closed in the finally block below, even when a job
		// throws.
		Login login = createLogin(StringEncoder.decode(loginProperties.getProperty(USER_NAME, "")),
			StringEncoder.decode(loginProperties.getProperty(PASSWORD, "")));
		try
		{
			for (int i = 0; i < commandList.size(); i++)
			{
				String command = commandList.get(i);
				Properties job = jobPropertiesList.get(i);
				logWriter.println("Running job " + (i + 1) + " '" + command + "' of '" + jobFileName + "' " + job);
				// Every command needs a ResourceId; a missing one makes Long.valueOf throw
				// NumberFormatException before the command is even checked.
				Long resourceId = Long.valueOf(job.getProperty(RESOURCE_ID));
				MInteger status = new MInteger(0);
				if (command.equals(COMMAND_NEW) || command.equals(COMMAND_UPDATE))
				{
					String uploadFile = job.getProperty(UPLOAD_FILE);
					// A relative path is resolved against homeDir, so "data/run.omr" with homeDir
					// "/jobs" becomes "/jobs/data/run.omr"; absolute paths and a null homeDir
					// leave it unchanged.
					if ((homeDir != null) && !new File(uploadFile).isAbsolute())
						uploadFile = homeDir + "/" + uploadFile;
					uploadResource(login, resourceId, uploadFile, job.getProperty(TARGET_DIRECTORY),
						command.equals(COMMAND_UPDATE), logWriter, monitor);
				}
				else if (command.equals(COMMAND_DELETE))
				{
					Mapping3D.deleteResource(login.getAccessToken(), resourceId, status);
					if (!Mapping3D.isOK(status))
						throw new RuntimeException("UploadTool : Failed to delete resource " + resourceId + " (status " + status.get() + ")");
				}
				else if (command.equals(COMMAND_DOWNLOAD))
				{
					Resource resource = getResource(login, resourceId);
					Session session = Session.create(Session.TYPE_VIEW, login, new Properties());
					try
					{
						session.openResource(resource);
						// The source is the session's file store at the server name of the data
						// directory, and the target is DownloadDirectory/ResourceName. Unlike the
						// upload, no file list is passed and the flag is false.
						FileSyncJob sync = new FileSyncJob(FileSyncJob.JOB_TYPE_SYNC, session.getFileStore(),
							session.getServerFileName(resource.getDataDirectory()), null,
							job.getProperty(DOWNLOAD_DIRECTORY) + "/" + job.getProperty(RESOURCE_NAME), null, false, logWriter, monitor);
						checkDone(sync, resourceId);
					}
					finally
					{
						session.close();
					}
				}
				else
					throw new RuntimeException("UploadTool : Invalid job command '" + command + "'");
				logWriter.println("Finished job " + (i + 1) + " '" + command + "'");
			}
		}
		finally
		{
			login.close();
		}
	}

	private static Resource getResource(Login login, Long resourceId) throws Exception
	{
		MInteger status = new MInteger(0);
		// A null resource signals failure, and status then holds the code used in the message.
		Resource resource = Mapping3D.getResource(null, login.getAccessToken(), resourceId, null, null, status);
		if (resource == null)
			throw new RuntimeException("UploadTool : Failed to get resource " + resourceId + " (status " + status.get() + ")");
		return resource;
	}

	private static void checkDone(FileSyncJob sync, Long resourceId) throws Exception
	{
		// runJob performs the transfer; any end state other than STATE_DONE becomes an exception
		// carrying the job's state description.
		if (sync.runJob() != FileSyncJob.STATE_DONE)
			throw new RuntimeException("UploadTool : The file transfer of resource " + resourceId + " ended " + sync.getStateDescription());
	}

	/**
	 * Callers pass a freshly cleared Resource with only the id and the fields to change set, so a
	 * single call sends one partial change.
	 */
	private static void updateResource(Login login, Resource update) throws Exception
	{
		MInteger status = new MInteger(0);
		Mapping3D.updateResource(login.getAccessToken(), update, status);
		if (!Mapping3D.isOK(status))
			throw new RuntimeException("UploadTool : Failed to update resource " + update.id + " (status " + status.get() + ")");
	}

	/**
	 * Uploads the files of the resource's main file (as its resource filter selects them) to its
	 * data directory and sets the resource ready. A new resource first gets its main file in the
	 * target directory (by default its default data location).
	 */
	private static void uploadResource(Login login, Long resourceId, String uploadFile, String targetDirectory, boolean update,
		PrintWriter logWriter, ProgressMonitor monitor) throws Exception
	{
		Resource resource = getResource(login, resourceId);
		// The filter runs on the main file's parent directory. The names and total size found here
		// are what the final declaration reports, so they describe the selection rather than the
		// transfer.
		String directory = FileSystem.getParentFile(uploadFile);
		FileFilter filter = ResourceFilter.createResourceFilter(uploadFile);
		ArrayList<String> fileNames = filter.filterFiles(directory);
		long uploadSize = FileFilter.getFileSize(directory, fileNames);
		Message.print("UploadTool", "Uploading " + fileNames.size() + " files (" + uploadSize + " bytes) of resource " + resourceId);

		if (!update)
		{
			// A new resource gets its main file registered before any file moves; the target
			// directory is joined to the file name with no separator added between them.
			if (targetDirectory == null)
				targetDirectory = Resource.getDefaultDataLocation(resource.organisationId, resource.id);
			Resource declaration = new Resource();
			declaration.clear();
			declaration.id = resource.id;
			declaration.file = targetDirectory + FileSystem.getName(uploadFile, true);
			// The resource is marked as uploading on the server. The local copy then takes the new
			// file and directory, so that getDataDirectory below points at the target location.
			declaration.status = Resource.STATUS_UPLOADING;
			updateResource(login, declaration);
			resource.file = declaration.file;
			resource.directory = targetDirectory;
		}

		Session session = Session.create(Session.TYPE_UPLOAD, login, new Properties());
		try
		{
			session.openResource(resource);
			// The update flag is handed to the sync job, which per the class comment deletes
			// server files that no longer exist locally.
			checkDone(new FileSyncJob(FileSyncJob.JOB_TYPE_SYNC, null, directory, session.getFileStore(),
				session.getServerFileName(resource.getDataDirectory()), fileNames, update, logWriter, monitor), resourceId);
		}
		finally
		{
			session.close();
		}

		// Reached only after the transfer ended in STATE_DONE, because checkDone throws otherwise.
		// The counts, 100 percent and the ready status are then sent as one partial update.
		Resource declaration = new Resource();
		declaration.clear();
		declaration.id = resource.id;
		declaration.num_files = new Long(fileNames.size());
		declaration.num_bytes = new Long(uploadSize);
		declaration.upload_pct = 100L;
		declaration.status = Resource.STATUS_READY;
		updateResource(login, declaration);
	}

	/*=======================================================================
	 * Metadata
	 */

	/**
	 * The metadata provider of a resource: that of mapping runs (.omr, in the mobile mapping
	 * extension) or that of references (in the desktop program).
	 */
	public static MetaDataProvider getMetaDataProvider(String filePath) throws Exception
	{
		// The extension test ignores case, so "RUN.OMR" chooses the mapping run provider. The
		// class is loaded by name and built with its no-argument constructor, so the lookup or the
		// cast throws if the class is absent or is not a MetaDataProvider.
		String className = FileSystem.getExtension(filePath).equalsIgnoreCase("omr")
			? "com.torvibex.app.ext.panorama.util.CloudUploadMappingRunUtils"
			: "com.torvibex.app.torvibex.util.CloudUploadReference";
		return (MetaDataProvider) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
