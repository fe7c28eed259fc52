package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DSymbol;

import java.util.Date;

/**
 * One row of the cloud upload tables, built from either a resource or a symbol. The resource flag
 * picks the column layout used by getObjects and search.
 */
public class CloudUploadItem {
    private boolean resource;
    private String id;
    private String name;
    private String typeDescription;
    private String createdDate;
    private Date sortDate;
    private String modifiedDate;
    private String numFiles;
    private String numBytes;
    private String uploadPercentage;
    private String storageSpaceName;
    private String status;
    private String thumbnail;
    
    public CloudUploadItem(Mapping3DResource pResource) {
        resource = true;
        // The id is stored as text. selectRow in the tab matches it against ""+pId, and search
        // matches it as a substring.
        id = ""+pResource.getResourceId();
        name = pResource.getResourceName();
        typeDescription = pResource.getResourceTypeDescription();
        createdDate = pResource.getCreatedDate();
        sortDate = pResource.getSortDate();
        modifiedDate = pResource.getModifiedDate();
        numFiles = pResource.getNumFiles();
        numBytes = pResource.getNumBytes();
        uploadPercentage = pResource.getUploadPercentage();
        storageSpaceName = pResource.getStorageSpaceName();
        status = pResource.getResourceStatus();
        // Resources never carry a thumbnail, so hasThumbnail is always false for them.
        thumbnail = null;
    }
    
    public CloudUploadItem(Mapping3DSymbol pSymbol) {
        resource = false;
        id = ""+pSymbol.getResourceId();
        name = pSymbol.getResourceName();
        typeDescription = pSymbol.getResourceTypeDescription();
        createdDate = pSymbol.getCreatedDate();
        sortDate = pSymbol.getSortDate();
        modifiedDate = pSymbol.getModifiedDate();
        numFiles = pSymbol.getNumFiles();
        numBytes = pSymbol.getNumBytes();
        uploadPercentage = pSymbol.getUploadPercentage();
        storageSpaceName = pSymbol.getStorageSpaceName();
        status = pSymbol.getResourceStatus();
        thumbnail = pSymbol.getThumbnailImage();
    }
    
    public String getId() {
        return id;
    }
    
    public Date getSortDate() {
        return sortDate;
    }
    
    /** Checks whether a thumbnail has been created */
    public boolean hasThumbnail() {
    	if (thumbnail!=null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /** Sets the item status to uploading */
    public void setStatusUploading() {
    	// This literal must equal the one compared in isStatusUploading.
    	status = "uploading";
    }
    
    /** Checks whether cloud item status is uploading */
    public boolean isStatusUploading() {
    	// A missing status counts as not uploading.
    	if (status==null) {
    		return false;
    	}
    	return status.equals("uploading");
    }
    
    /**
     * Get the items in an array of objects.
     * @return the array of objects
     */
    public Object[] getObjects() {
    	// Both layouts hold ten values in the order of the table model headers. Column 2 is the
    	// type text for resources and a Boolean thumbnail flag for symbols, which the symbol
    	// renderer casts.
    	if (resource) {
	        return new Object[]{
	            id, 
	            name,
	            typeDescription,
	            createdDate,
	            modifiedDate,
	            numFiles,
	            numBytes,
	            uploadPercentage,
	            storageSpaceName,
	            status};
    	} else {
    		return new Object[]{
    			id,
    			name,
	            hasThumbnail(),
    			createdDate,
    			modifiedDate,
    			numFiles,
    			numBytes,
    			uploadPercentage,
    			storageSpaceName,
    			status};
    	}
    }

    /**
     * Checks whether the given text is searched with this object.
     * @param pText the search text
     * @return true if the text is empty or found in one of the fields
     */
    public boolean search(final String pText) {
        // Null or blank text matches every item, so an empty search field shows the whole list.
        if (pText==null || pText.trim().length()==0)
            return true;
        // The text is lowercased but not trimmed, so " abc" still has to match the leading space.
        final String text = pText.toLowerCase();
        
        // Every searched field is dereferenced, so each must be non-null here. Symbols skip the
        // type field because their column 2 is the thumbnail flag.
        if (resource) {
	        // Search on ID
	        if (id.toLowerCase().contains(text)) return true;
	
	        // Search on Name
	        if (name.toLowerCase().contains(text)) return true;
	        
	        // Search on Type
	        if (typeDescription.toLowerCase().contains(text)) return true;
	        
	        // Search on Created
	        if (createdDate.toLowerCase().contains(text)) return true;
	        
	        // Search on Modified
	        if (modifiedDate.toLowerCase().contains(text)) return true;
	        
	        // Search on Files
	        if (numFiles.toLowerCase().contains(text)) return true;
	
	        // Search on Bytes
	        if (numBytes.toLowerCase().contains(text)) return true;
	        
	        // Search on Percentage
	        if (uploadPercentage.toLowerCase().contains(text)) return true;

	        // Search on Datacenter
	        if (storageSpaceName.toLowerCase().contains(text)) return true;
	        
	        // Search on Status
	        if (status.toLowerCase().contains(text)) return true;
	        
    	} else {
    		
	        // Search on ID
	        if (id.toLowerCase().contains(text)) return true;
	
	        // Search on Name
	        if (name.toLowerCase().contains(text)) return true;
	        
	        // Search on Created
	        if (createdDate.toLowerCase().contains(text)) return true;
	        
	        // Search on Modified
	        if (modifiedDate.toLowerCase().contains(text)) return true;
	        
	        // Search on Files
	        if (numFiles.toLowerCase().contains(text)) return true;
	
	        // Search on Bytes
	        if (numBytes.toLowerCase().contains(text)) return true;
	        
	        // Search on Percentage
	        if (uploadPercentage.toLowerCase().contains(text)) return true;

	        // Search on Datacenter
	        if (storageSpaceName.toLowerCase().contains(text)) return true;
	        
	        // Search on Status
	        if (status.toLowerCase().contains(text)) return true;
    	}
        return false;
    }
    
}
