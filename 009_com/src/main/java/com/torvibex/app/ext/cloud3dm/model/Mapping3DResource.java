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
 * Define some Mapping3D resource properties and methods to print the Cloud
 * upload file table model.
 * <p>
 * In this class, we will find:
 * <ul>
 * <li>Properties:
 * <ul>
 * <li>Job file</li>
 * <li>User identifier</li>
 * <li>Resource identifier</li>
 * <li>Resource file</li>
 * <li>Resource name</li>
 * <li>Resource type</li>
 * <li>Resource type description</li>
 * <li>Creation date</li>
 * <li>Modified date</li>
 * <li>Number of files</li>
 * <li>Number of bytes</li>
 * <li>Upload percentage</li>
 * <li>Resource status</li>
 * <li>Storage space identifier</li>
 * <li>Storage space name</li>
 * <li>Upload file</li>
 * </ul>
 * </li>
 * <li>Methods:
 * <ul>
 * <li>Formatted dates, sizes and percentages for display</li>
 * </ul>
 * </li>
 * </ul>
 *
 * @see CloudUploadControl
 *
 */
public final class Mapping3DResource {
    // Job file
    private File jobFile;
    // User identifier
    private Long userId;
    // Resource identifier
    private Long resourceId;
    // Resource file name
    private String resourceFile;
    // Resource name
    private String resourceName;
    // Resource type
    private String resourceType;
    // Resource type description
    private String typeDescription;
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
     * Constructor of the Mapping3DResource object to create a new resource from
     * their mapping properties.
     *
     * @param userId
     * @param id
     * @param file
     * @param name
     * @param type
     * @param typeDescription
     * @param createdAt
     * @param modifiedAt
     * @param numFiles
     * @param numBytes
     * @param uploadPercentage
     * @param status
     * @param storageSpaceId
     * @param storageSpaceName
     * @param uploadFile
     */
    public Mapping3DResource(Long userId, Long id, String file, String name, String type, String typeDescription, String createdAt, String modifiedAt, Long numFiles,
    Long numBytes, Long uploadPercentage, String status, Long storageSpaceId, String storageSpaceName, String uploadFile) {
        // Takes the type description as given rather than looking it up from the type. Nothing
        // here sets the job file, so it stays null until setJobFile is called.
        this.userId = userId;
        this.resourceId = id;
        this.resourceFile = file;
        this.resourceName = name;
        this.resourceType = type;
        this.typeDescription = typeDescription;
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
        this.numFiles = numFiles;
        this.numBytes = numBytes;
        this.uploadPercentage = uploadPercentage;
        this.resourceStatus = status;
        this.storageSpaceId = storageSpaceId;
        this.storageSpaceName = storageSpaceName;
        this.uploadFile = uploadFile;
    }

    /**
     * Constructor of the Mapping3DResource object from their mapping resource
     * properties.
     *
     * @param resource
     * @param uploadFile
     * @param storageSpaceName
     */
    public Mapping3DResource(Resource resource, String uploadFile, String storageSpaceName) {
    	// User identifier
    	userId = resource.userId;
    	// Resource identifier
    	resourceId = resource.id;
        // Resource file name
        resourceFile = resource.file;
        // Resource name
        resourceName = resource.name;
        // Resource type
        resourceType = resource.type;
        // Resource type description
        typeDescription = CloudUploadControl.getTypeDescription(resourceType);
        // Resource creation date
        createdAt = resource.created_at;
        // Resource modified date
        modifiedAt = resource.modified_at;
        // Resource number of files
        numFiles = resource.num_files;
        // Resource number of bytes
        numBytes = resource.num_bytes;
        // Resource upload percentage
        uploadPercentage = resource.upload_pct;
        // Resource status
        resourceStatus = resource.status;
        // Resource storage space identifier
        storageSpaceId = resource.storage_spaceId;
        // Resource storage space name
        this.storageSpaceName = storageSpaceName;
        // Resource uploaded file
        this.uploadFile = uploadFile;
    }

    /**
     * Constructor of the Mapping3DResource object from their mapping resource properties.
     * 
     * @param resource
     * @param storageSpaceName
     */
    public Mapping3DResource(Resource resource, String storageSpaceName) {
        // Same as the three-argument constructor with no upload file, so getUploadFile returns
        // null.
        this(resource, null, storageSpaceName);
    }
    
    /**
     * @return The job file.
     */
    public final File getJobFile() {
    	// Only setJobFile assigns this, so it is null on every freshly built instance.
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
     * @return The resource file name as a string format
     */
    public final String getResourceFile() {
        return resourceFile;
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
        // Returns the type description as stored, without the type code.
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
            // Prints the day and month as two digits and the year as four, separated by dashes.
            String value = new SimpleDateFormat("dd-MM-yyyy").format(date);
            return value;
        } catch(Exception e) {
            Message.printError("Mapping3DResource", e, "Error while get created date");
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
            // Reads with the shared Mapping3D timestamp format, the same one getModifiedDate uses,
            // so both fields must arrive in that format.
            return Mapping3D.TIMESTAMP_FORMAT.parse(createdAt);
        } catch(Exception e) {
            Message.printError("Mapping3DResource", e, "Error while get sort date");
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
            // Parses with the Mapping3D timestamp format, then prints two-digit day and month, a
            // four-digit year and 24-hour time to the minute.
            String value = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(Mapping3D.TIMESTAMP_FORMAT.parse(modifiedAt));
            return value;
        } catch(Exception e) {
            Message.printError("Mapping3DResource", e, "Error while get modified date");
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
        // Raw value behind getNumFiles, which returns text.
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
        // Raw value behind getUploadPercentage, which returns text.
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
