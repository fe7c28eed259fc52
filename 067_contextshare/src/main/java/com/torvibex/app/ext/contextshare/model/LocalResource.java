/*
 * Holds one local file chosen for upload, together with catalog details that are computed on
 * demand. The constructor stores only the upload identity and sets the counts to zero.
 * setResourceInfo must run before the type, description, classification and count getters return
 * real values. It must also run before sameFile can match, since sameFile returns false while
 * dataType is still null. sameFile then matches a server RealityDataResource by data type and by
 * the upload file's name.
 */
package com.torvibex.app.ext.contextshare.model;

import com.torvibex.app.ext.contextshare.control.ContextShareUploadControl;
import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.formats.GeoDataFormats;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;

/**
 * A local resource with file.
 * 
 */
public final class LocalResource {
	
	private String uploadType;	
	private String resourceName;
	private File uploadFile;	
	private String defaultContentType;
	private boolean alreadyUploaded;
	private ArrayList<String> catalogFiles;
	private Long numberOfFiles;
	private Long numberOfBytes;
	private String resourceType;
	private String dataType;
	private String description;
	private String classification;

	/**
	 * Creates the object.
	 * @param uploadType
	 * @param resourceName
	 * @param uploadFile
	 * @param defaultContentType
	 * @param alreadyUploaded
	 */
	public LocalResource(String uploadType, String resourceName, String uploadFile, String defaultContentType, boolean alreadyUploaded) {
		this.uploadType = uploadType;
		this.resourceName = resourceName;
		// Only the path string is wrapped here; the constructor does not check that the file
		// exists.
		this.uploadFile = new File(uploadFile);
		this.defaultContentType = defaultContentType;
		this.alreadyUploaded = alreadyUploaded;
		this.catalogFiles = new ArrayList<String>();
		// The counts start at zero, so their getters never return null, even before
		// setResourceInfo runs.
		this.numberOfFiles = (long) 0;
		this.numberOfBytes = (long) 0;
	}

	public final String getUploadType() {
		return uploadType;
	}


	public final String getResourceName() {
		return resourceName;
	}

	public final String getUploadPath() {
		return uploadFile.getPath();
	}

	public final String getRoot() {
		// Returns the second element of Files.split3 on the absolute path, which is the same
		// element RealityDataResource uses as its file name.
		return Files.split3(uploadFile.getAbsolutePath())[1];
	}
	
	public final File getUploadFile() {
		return uploadFile;
	}

	public final String getDefaultContentType() {
		return defaultContentType;
	}

	public final boolean alreadyUploaded() {
		return alreadyUploaded;
	}

	public final void setResourceInfo(String acquisitionAction) {
		// A compare action empties the catalog list, so both counts below become zero. Any other
		// action replaces the list with the one built for the upload file.
		if (ContextShareUploadControl.isCompareAction(acquisitionAction)) catalogFiles.clear();
		else catalogFiles = ContextShareUploadControl.getCatalogResourceFiles(uploadFile);
		Message.print("LocalResource", "Number of catalog files : " + catalogFiles.size());
		if (Settings.isDebug()) {
			for (int i = 0; i < catalogFiles.size(); i++) {
				Message.print("LocalResource", "" + (i + 1) + ") " + catalogFiles.get(i));
			}
		}
		// The count is passed as text with a 0 fallback; for example, 3 catalog files give 3L.
		numberOfFiles = Numbers.getLong("" + catalogFiles.size(), 0L);
		numberOfBytes = Numbers.getLong(FileFilter.getFileSize(catalogFiles) + "", 0L);
		// Takes the third split3 element and strips its dots, so ".las" becomes "las". dataType is
		// looked up from this value and classification from dataType, so this line must run first.
		resourceType = Files.split3(uploadFile.getPath())[2].replace(".", "");
		dataType = GeoDataFormats.getDataTypeWithCatalogResource(resourceType);
		description = GeoDataFormats.getDescription(resourceType);
		classification = GeoDataFormats.getClassificationWithDataType(dataType);
	}

	public final Long getNumberOfFiles() {
		return numberOfFiles;
	}

	public final Long getNumberOfBytes() {
		return numberOfBytes;
	}

	public final String getResourceType() {
		return resourceType;
	}

	public final String getDataType() {
		return dataType;
	}

	public final String getDescription() {
		return description;
	}

	public final String getClassification() {
		return classification;
	}

	public final boolean sameFile(RealityDataResource resource) {
		if (dataType == null) return false;
		if (resource.getDataType() == null || resource.getRootFile() == null) return false;
		Message.print("LocalResource", "Check the data-type : " + dataType + " <--> " + resource.getDataType());
		// Data types must match exactly before names are compared. The name check uses only the
		// local file name, without its directory, against the resource's root file string.
		if (!dataType.equals(resource.getDataType())) return false;// Not the same type 
		String localFile = uploadFile.getName();
		String rootFile = resource.getRootFile();
		Message.print("LocalResource", "Check the root-file : " + localFile + " <--> " + rootFile);
		if (localFile.equals(rootFile)) return true;// Same file
		return false;
	}
	
}
