/*
 * Holds one cloud resource entry. The name, storage space id, label and action are fixed at
 * construction. The file count, byte count, type, id and file are copied from a Mapping3DResource
 * by setResourceInfo. Until setResourceInfo is called, those copied values and
 * getMapping3DResource return null.
 */
package com.torvibex.app.ext.cloud3dm.model;

public final class CloudResource {

	// Application level fields
	private String resourceName;
	private Long storageSpaceId;
	private String label;
	
	// Internal API level fields
	private Long numberOfFiles;
	private Long numberOfBytes;
	private String resourceType;
	private Long resourceId;
	private String resourceFile;
	private String action;
	
	private Mapping3DResource mapping3DResource;

	public CloudResource(String resourceName, 
			Long storageSpaceId,
			String label,
			String action) {
		this.resourceName = resourceName;
		this.storageSpaceId = storageSpaceId;
		this.label = label;
		this.action = action;
	}

	public String getResourceName() {
		return resourceName;
	}

	public Long geStorageSpaceId() {
		return storageSpaceId;
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * The copied values are taken once, so later changes inside the given object show only through
	 * getMapping3DResource. A null argument throws NullPointerException at the first getter call.
	 */
	public void setResourceInfo(Mapping3DResource mapping3DResource) {
		this.mapping3DResource = mapping3DResource;
		numberOfFiles = this.mapping3DResource.getNum_Files();
		numberOfBytes = this.mapping3DResource.getNum_Bytes();
		resourceType = this.mapping3DResource.getResourceType();
		resourceId = this.mapping3DResource.getResourceId();
		resourceFile = this.mapping3DResource.getResourceFile();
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

	public Long getResourceID() {
		return resourceId;
	}

	public String getResourceFile() {
		return resourceFile;
	}

	public String getAction() {
		return action;
	}

	public Mapping3DResource getMapping3DResource() {
		return mapping3DResource;
	}
}
