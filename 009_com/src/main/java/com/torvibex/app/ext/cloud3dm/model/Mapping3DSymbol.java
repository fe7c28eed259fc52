package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadControl;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Define some Mapping3D resource (symbol) properties and methods to print the
 * Cloud upload file table model.
 * <p>
 * In this class, we will find:
 * <ul>
 * <li>Properties:
 * <ul>
 * <li>Job file</li>
 * <li>User identifier</li>
 * <li>Resource identifier</li>
 * <li>Resource file</li>
 * <li>Thumbnail image</li>
 * <li>Resource name</li>
 * <li>Resource type</li>
 * <li>Resource type description</li>
 * <li>Creation date</li>
 * <li>Modified date</li>
 * <li>Number of files</li>
 * <li>Number of bytes</li>
 * <li>Upload percentage</li>
 * <li>Status</li>
 * <li>Storage space identifier</li>
 * <li>Storage space name</li>
 * <li>Upload file</li>
 * </ul>
 * </li>
 * <li>Methods:
 * <ul>
 * <li>Conversion to a Mapping3D resource</li>
 * </ul>
 * </li>
 * </ul>
 *
 * @see CloudUploadControl
 *
 */
public final class Mapping3DSymbol {
    // Job file
    private File jobFile;
    // User identifier
    private Long userId;
    // Resource identifier
    private Long resourceId;
    // Resource name
    private String resourceName;
    // Resource type
    private String resourceType;
    // Resource type description
    private String typeDescription;
    // Resource file
    private String resourceFile;
    // Resource thumbnail image
    private String thumbnailImage;
    // Resource creation date
    private String createdAt;
    // Resource modified date
    private String modifiedAt;
    // Resource number of files
    private Long numFiles;
    // Resource number of bytes
    private Long numBytes;
    // Resource upload percentage
    private Long uploadPercentage;
    // Resource status
    private String resourceStatus;
    // Resource storage space identifier
    private Long storageSpaceId;
    // Resource storage space name
    private String storageSpaceName;
    // Resource uploaded file
    private String uploadFile;

    /**
     * Constructor of the Mapping3DSymbol object from their symbol properties.
     *
     * @param resource
     * @param uploadFile
     * @param storageSpaceName
     */
    public Mapping3DSymbol(Resource resource, String uploadFile, String storageSpaceName) {
    	// User identifier
    	this.userId = resource.userId;
    	// Resource identifier
    	this.resourceId = resource.id;
        // Resource file
        this.resourceFile = resource.file;
        // Resource thumbnail image
        this.thumbnailImage = resource.thumbnail_image;
        // Resource name
        this.resourceName = resource.name;
        // Resource type
        this.resourceType = resource.type;
        // Resource type description
        this.typeDescription = CloudUploadControl.getTypeDescription(resourceType);
        // Resource creation date
        this.createdAt = resource.created_at;
        // Resource modified date
        this.modifiedAt = resource.modified_at;
        // Resource number of files
        this.numFiles = resource.num_files;
        // Resource number of bytes
        this.numBytes = resource.num_bytes;
        // Resource upload percentage
        this.uploadPercentage = resource.upload_pct;
        // Resource status
        this.resourceStatus = resource.status;
        // Resource storage space identifier
        this.storageSpaceId = resource.storage_spaceId;
        // Resource storage space name
        this.storageSpaceName = storageSpaceName;
        // Resource uploaded file
        this.uploadFile = uploadFile;
    }

    /**
     * Constructor of the Mapping3DSymbol object from their mapping resource properties.
     * 
     * @param resource
     * @param storageSpaceName
     */
    public Mapping3DSymbol(Resource resource, String storageSpaceName) {
        // Same as the three-argument constructor with no upload file, so getUploadFile returns
        // null.
        this(resource, null, storageSpaceName);
    }

    /**
	 * Return the mapping3D resource from the Mapping3D symbol properties
	 * 
	 * @return
	 * 		The Mapping3D resource
	 */
    public final Mapping3DResource getMapping3DResource() {
    	// Copies every field except the thumbnail image and the job file. Those two are lost in
    	// the conversion. The resulting resource keeps this symbol's type description rather than
    	// looking it up again.
    	return new Mapping3DResource(this.userId, this.resourceId, 
    			this.resourceFile, this.resourceName, this.resourceType, this.typeDescription, 
    			this.createdAt, this.modifiedAt, this.numFiles, this.numBytes, this.uploadPercentage, this.resourceStatus, 
    			this.storageSpaceId, this.storageSpaceName, this.uploadFile);
    }
    
    /**
     * @return The job file.
     */
    public final File getJobFile() {
    	// Only setJobFile assigns this. It is not carried over by getMapping3DResource.
    	return this.jobFile;
    }
    
    /**
     * @param jobFile
     * 
     * To set the job file.
     */
    public final void setJobFile(File jobFile) {
    	this.jobFile = jobFile;
    }
    
    /**
     * Getters
     */
    
    /**
     * @return The user id as a long format
     */
    public final Long getUserId() {
    	return this.userId;
    }

    /**
     * @return The resource id as a long format
     */
    public final Long getResourceId() {
        return resourceId;
    }

    /**
     * @return The resource file as a string format
     */
    public final String getResourceFile() {
        return resourceFile;
    }

    /**
     * @return The resource thumbnail image as a string format
     */
    public final String getThumbnailImage() {
        return thumbnailImage;
    }

    /**
     * @return The resource name as a string format
     */
    public final String getResourceName() {
        return resourceName;
    }

    /**
     * @return The resource upload file as a string format
     */
    public final String getUploadFile() {
        return uploadFile;
    }

    /**
     * @return The resource type as a string format
     */
    public final String getResourceType() {
        return resourceType;
    }

    /**
     * @return The resource type description as a string format
     */
    public final String getResourceTypeDescription() {
        // Returns the description looked up for the resource type when the symbol was built.
        return typeDescription;
    }

    /**
     * @return The resource created date as a string format
     */
    public final String getCreatedDate() {
        // An empty or unparsable creation timestamp makes getSortDate return null. Formatting that
        // null throws, so the error is logged here too and the result is "".
        try {
            Date date = getSortDate();
            String value = new SimpleDateFormat("dd-MM-yyyy").format(date);
            return value;
        } catch(Exception e) {
            Message.printError("Mapping3DSymbol", e, "Error while get created date");
            return "";
        }
    }

    /**
     * @return The sort date as a date format
     */
    public final Date getSortDate() {
        try {
            // A null or blank creation timestamp gives null without logging. Only a parse failure
            // is logged.
            if((createdAt == null) || (createdAt.trim().length() == 0)) {
                return null;
            }
            // Reads with the shared Mapping3D timestamp format, the same one getModifiedDate uses.
            return Mapping3D.TIMESTAMP_FORMAT.parse(createdAt);
        } catch(Exception e) {
            Message.printError("Mapping3DSymbol", e, "Error while get sort date");
            return null;
        }
    }

    /**
     * @return The resource modified date as a string format
     */
    public final String getModifiedDate() {
        try {
            // Unlike the creation date, a missing modified timestamp returns "" without logging
            // anything.
            if((modifiedAt == null) || (modifiedAt.trim().length() == 0)) {
                return "";
            }
            // Prints two-digit day and month, a four-digit year and 24-hour time to the minute.
            String value = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(Mapping3D.TIMESTAMP_FORMAT.parse(modifiedAt));
            return value;
        } catch(Exception e) {
            Message.printError("Mapping3DSymbol", e, "Error while get modified date");
            return "";
        }
    }

    /**
     * @return The resource number of files as a string format
     */
    public final String getNumFiles() {
        // String concatenation turns a null count into the text "null".
        return "" + numFiles;
    }

    /**
     * @return The resource number of files as a long format
     */
    public final Long getNum_Files() {
        return numFiles;
    }

    /**
     * @return The resource number of bytes as a string format
     */
    public final String getNumBytes() {
        // Display form of the byte count. getNum_Bytes gives the raw number.
        return CloudUploadManager.getFileSizeRepresentation(numBytes);
    }

    /**
     * @return The resource number of bytes as a long format
     */
    public final Long getNum_Bytes() {
        return numBytes;
    }

    /**
     * @return The resource upload percentage as a string format
     */
    public final String getUploadPercentage() {
        // Appends a percent sign without range checks, e.g. 42 gives "42%" and null gives "null%".
        return uploadPercentage + "%";
    }

    /**
     * @return The resource upload percentage as a long format
     */
    public final Long getUpload_Percentage() {
        return uploadPercentage;
    }

    /**
     * @return The resource status as a string format
     */
    public final String getResourceStatus() {
        return resourceStatus;
    }

    /**
     * @return The storage space id
     */
    public final Long getStorageSpaceId() {
    	return this.storageSpaceId;
    }
    
    /**
     * @return The storage space name as a string format
     */
    public final String getStorageSpaceName() {
        return storageSpaceName;
    }

}
