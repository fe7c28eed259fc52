/*
 * Callbacks for listing uploadable resources, fetching a resource's metadata, reporting a
 * registration with its uploaded id and file location, and showing a resource, optionally
 * simplified.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

import java.util.Properties;

public interface ICloudUploadListener {
    UploadResource[] getUploadResources(String uploadFileContentType, boolean fileCanBeUploaded);

    Properties getMetaData(String objectTypeName, String resourceName, String defaultContentType);

    void resourceRegistered(String objectTypeName, String resourceName, String uploadedID, String uploadedFileLocation);

    void showResource(boolean simplified, String objectTypeName, String resourceName);
}
