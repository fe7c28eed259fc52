/*
 * Describes one local file, or set of files, to upload. The upload type, resource name, upload
 * file path, default content type and the already-uploaded flag are fixed at construction.
 * setResourceInfo later fills the file count, total byte size, resource type and metadata from a
 * command list. sameStorageFormat and sameFile compare the upload file against a format or another
 * path, and both return false when either side is null.
 */
package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class LocalResource {

	// Application level fields
	private String uploadType;
	private String resourceName;
	private String uploadFile;
	private String defaultContentType;
	private boolean alreadyUploaded;
	
	// Internal API level fields
	private Long numberOfFiles;
	private Long numberOfBytes;
	private String resourceType;
	private Properties metaData;

	public LocalResource(String uploadType,
			String resourceName,
			String uploadFile,
			String defaultContentType,
			boolean alreadyUploaded) {
		this.uploadType = uploadType;
		this.resourceName = resourceName;
		this.uploadFile = uploadFile;
		this.defaultContentType = defaultContentType;
		this.alreadyUploaded = alreadyUploaded;
	}

	public String getUploadType() {
		return uploadType;
	}
	
	public String getResourceName() {
		return resourceName;
	}

	public String getUploadFile() {
		return uploadFile;
	}
	
	public String getDefaultContentType() {
		return defaultContentType;
	}
	
	public boolean alreadyUploaded() {
		return alreadyUploaded;
	}
	
	public void setResourceInfo(
			ArrayList<String> commandList,
			Properties metaData) {
		
		// With debug settings on, each command is also logged with a one-based number.
		Message.print("LocalResource", "Number of upload files : " + commandList.size());
		if (Settings.isDebug()) {
			for (int i=0; i<commandList.size(); i++) {
				Message.print("LocalResource", (i + 1) + ") " + commandList.get(i));
			}
		}
		
		// The count and size are built as text before Long.valueOf; FileFilter sums the size over
		// the same command list.
		numberOfFiles = Long.valueOf("" + commandList.size());
		numberOfBytes = Long.valueOf("" + FileFilter.getFileSize(commandList));
		// The type is the third part Files.split3 returns for the upload path, with every dot
		// stripped out.
		resourceType = Files.split3(new File(uploadFile).getPath())[2].replace(".", "");
		
		this.metaData = metaData;
	}

	public Long getNumberOfFiles() {
		return numberOfFiles;
	}

	public Long getNumberOfBytes() {
		return numberOfBytes;
	}

	public String getResourceType() {
		return resourceType;
	}

	public Properties getMetaData() {
		// Callers always get a Properties object. Before setResourceInfo, or after it was given
		// null, this is a new empty one each time, so changes made to it are not kept.
		if (metaData == null) {
			return new Properties();
		}
		return metaData;
	}
	
	public boolean sameStorageFormat(String storageFormat) {
		if (storageFormat == null) {
			return false;
		}
		
		if (uploadFile == null) {
			return false;
		}
		
		// Matches on the suffix only and is case-sensitive: format las matches data.las but not
		// data.LAS.
		return uploadFile.endsWith("." + storageFormat);
 	}
	
	public boolean sameFile(String uploadFilePath) {
		if (uploadFilePath == null) {
			return false;
		}
		
		if (uploadFile == null) {
			return false;
		}
		
		// Only the final name parts are compared, so /a/x.txt and /b/x.txt count as the same file.
		File uploadFileObj = new File(uploadFile);
		String uploadFileName = uploadFileObj.getName();
		
		File uploadFileToCompareObj = new File(uploadFilePath);
		String uploadFileToCompareName = uploadFileToCompareObj.getName();
		
		Message.print("LocalResource", "Check the name of the files : " 
				+ uploadFileName
				+ " <--> "
				+ uploadFileToCompareName);
		
		return (uploadFileName.equals(uploadFileToCompareName));
	}
}
