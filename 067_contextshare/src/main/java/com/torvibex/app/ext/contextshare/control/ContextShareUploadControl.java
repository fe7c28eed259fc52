/*
 * Every upload step goes through a ContextShareLogin, whose reality data service lists, creates
 * and grants access to the reality data of the login's project. uploadResource creates the reality
 * data, asks for a writable container url, opens a file store on it and writes the resource's
 * files one by one while reporting to the progress monitor. Failures there end the upload with an
 * exception, while getSasUrl and getOrbitDate log the error and return null or an empty string.
 */
package com.torvibex.app.ext.contextshare.control;

import com.torvibex.app.ext.contextshare.model.LocalResource;
import com.torvibex.app.ext.contextshare.model.RealityDataRequest;
import com.torvibex.mapping3d.account.ContextShareLogin;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.upload.filter.ResourceFilter;
import com.torvibex.platform.bentley.contextshare.FileAccessKey;
import com.torvibex.platform.bentley.contextshare.RealityDataInstance;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.storage.azure.AzureCloudFileStore;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Static helpers of the ContextShare upload extension: the files of a local resource, the reality
 * data of a project, their container access (SAS) urls, and the upload of a local resource as a
 * new reality data.
 */
public final class ContextShareUploadControl {

	/** Upload a local resource as a new reality data */
	public static final String ACTION_UPLOAD = "upload";
	/** Compare the local resources with the reality data of the project */
	public static final String ACTION_COMPARE = "compare";

	// Timestamps of the reality data service, e.g. "2021-03-04T10:20:30.0000000"
	private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Only static members; no instances.
	 */
	private ContextShareUploadControl() {
	}

	public static boolean isCompareAction(String action) {
		return ACTION_COMPARE.equals(action);
	}

	/**
	 * The files of a resource, as full paths: its main file and the files its resource filter
	 * takes with it.
	 * @param uploadFile
	 * @return
	 */
	public static ArrayList<String> getCatalogResourceFiles(File uploadFile) {
		String directory = uploadFile.getParent();
		ArrayList<String> files = new ArrayList<String>();
		// The filter is built from the main file's path and picks names in its folder; each name
		// becomes directory + "/" + name, so "/data/scan" and "a.las" give "/data/scan/a.las".
		for (String name : ResourceFilter.createResourceFilter(uploadFile.getPath()).filterFiles(directory)) {
			files.add(directory + "/" + name);
		}
		return files;
	}

	/**
	 * A timestamp of the service in the Orbit date and time format, or "" if there is none.
	 * @param timestamp
	 * @return
	 */
	public static String getOrbitDate(String timestamp) {
		// Fewer than 19 characters cannot hold the pattern up to the seconds, so there is nothing
		// to parse.
		if (timestamp == null || timestamp.length() < 19) return "";
		try {
			// Only the first 19 characters are parsed, the date and time up to the seconds; the
			// fraction after them is dropped.
			return Times.DATETIME_FORMAT.format(TIMESTAMP_FORMAT.parse(timestamp.substring(0, 19)));
		} catch (Exception ex) {
			Message.printError("ContextShareUploadControl", ex, "Error while reading the date '" + timestamp + "'");
			return "";
		}
	}

	/**
	 * Logs in to ContextShare for a project, through the connection client.
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public static ContextShareLogin login(String projectId) throws Exception {
		return ContextShareLogin.login(null, null, ContextShareLogin.USERNAME, projectId);
	}

	/**
	 * Lists the reality data of the project of the login.
	 * @param login
	 * @return
	 * @throws Exception
	 */
	public static RealityDataRequest getRealityDataRequest(ContextShareLogin login) throws Exception {
		String projectId = login.getProjectId();
		return new RealityDataRequest(projectId, login.getRealityDataService().listRealityData(projectId, "all"));
	}

	/**
	 * The url, with shared access signature, of the container of a reality data, to read or also
	 * write its files; null if the service gives none.
	 * @param login
	 * @param id
	 * @param write
	 * @return
	 */
	public static String getSasUrl(ContextShareLogin login, String id, boolean write) {
		try {
			FileAccessKey key = login.getRealityDataService().getRealityDataFileAccessKey(login.getProjectId(), id, write);
			// A missing key and any exception both end as null, so callers check for null instead
			// of catching.
			return (key == null) ? null : key.getURL();
		} catch (Exception ex) {
			Message.printError("ContextShareUploadControl", ex, "Error while getting the SAS url of '" + id + "'");
			return null;
		}
	}

	/**
	 * Creates the reality data of a local resource (its name, main file, data type,
	 * classification and content type) and uploads the files of the resource into its container.
	 * @param login
	 * @param localResource
	 * @param monitor
	 * @return The new reality data as resource.
	 * @throws Exception If the reality data cannot be created or a file cannot be uploaded.
	 */
	public static Resource uploadResource(ContextShareLogin login, LocalResource localResource, ProgressMonitor monitor) throws Exception {
		File uploadFile = localResource.getUploadFile();
		RealityDataInstance instance = RealityDataInstance.create(1, null, localResource.getResourceName(), uploadFile.getName(), null,
			localResource.getDataType(), localResource.getClassification(), localResource.getDefaultContentType(), null);
		RealityDataInstance created = login.getRealityDataService().createRealityData(login.getProjectId(), instance);
		// Without a created instance there is no id to ask a container url for.
		if (created == null) {
			throw new RuntimeException("ContextShareUploadControl : The reality data of '" + uploadFile + "' was not created");
		}
		String url = getSasUrl(login, created.getId(), true);
		if (url == null) {
			throw new RuntimeException("ContextShareUploadControl : No write access to the reality data '" + created.getId() + "'");
		}
		// Opened on the write url; the finally below closes it whether the loop ends normally, by
		// cancel or by an error.
		AzureCloudFileStore store = AzureCloudFileStore.fromContainerSAS(url, false, false);
		try {
			ArrayList<String> files = getCatalogResourceFiles(uploadFile);
			// Skips the folder and the "/" that getCatalogResourceFiles added, so each file keeps
			// its name relative to the main file's folder: folder "/data/scan" has length 10,
			// start is 11, and "/data/scan/a.las" becomes "a.las".
			int start = uploadFile.getParent().length() + 1;
			monitor.newTask(Settings.getLanguage("contextshare_upload.progress.upload", "Uploading resource files"), 0, files.size());
			for (int i = 0; i < files.size(); i++) {
				String file = files.get(i);
				Message.print("ContextShareUploadControl", "Uploading '" + file + "'");
				store.writeFileStream(store.getFileNamePrefix() + file.substring(start), new FileInputStream(file), true);
				// After file i the position is i + 1 of files.size(); a true answer means the
				// monitor asked to stop.
				if (monitor.position(i + 1)) {
					throw new RuntimeException("ContextShareUploadControl : The upload of '" + uploadFile + "' was cancelled");
				}
			}
			monitor.finishTask();
		} finally {
			store.close();
		}
		// The created instance, not the upload, is turned into the returned resource.
		return RealityDataRequest.toResource(created);
	}

}
