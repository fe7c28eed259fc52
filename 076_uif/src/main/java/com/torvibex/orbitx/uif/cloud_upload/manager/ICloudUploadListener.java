package com.torvibex.orbitx.uif.cloud_upload.manager;

import java.util.Properties;

public interface ICloudUploadListener {
    UploadResource[] getUploadResources(String uploadFileContentType, boolean fileCanBeUploaded);

    Properties getMetaData(String processType, String cloudId, String fileFullLocation);

    void resourceRegistered(String cloudId, String defaultContentType, String uploadedID, String uploadedFileLocation);

    void showResource(boolean uploadedFile, String uploadedID, String resourceLocationURL);
}
