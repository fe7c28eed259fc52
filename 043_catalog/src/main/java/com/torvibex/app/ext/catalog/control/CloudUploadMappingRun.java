package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.CatalogTypes;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.CloudUploadMappingRunUtils;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Lists mapping runs for cloud upload and forwards the metadata and registration calls.
 */
public final class CloudUploadMappingRun {

    /**
     * Get an array of all resource files
     * @param controlCenter The control center
     * @return_value An array of resource files
     */
    public static UploadResource[] getResourceFiles(ControlCenter controlCenter) {
        try {
            Message.print("CloudUploadMappingRun", "Try to get upload resources");

            MappingRunData mappingRun;
            String contentType;
            File projectFile;
            UploadResource uploadResource;

            ArrayList<UploadResource> list = new ArrayList<UploadResource>();
            ArrayList<MappingRunData> mappingRuns = controlCenter.getAllMappingRuns();
            if(mappingRuns!=null) {
                for(int i=0; i<mappingRuns.size(); i++) {
                    mappingRun = mappingRuns.get(i);
                    // Only runs that are not archived, are available, and are marked uploadable
                    // are offered.
                    if(mappingRun.isArchive()==false && mappingRun.isAvailable()==true && mappingRun.canBeUpload()==true) {
                        contentType = CatalogTypes.getContentType(controlCenter, mappingRun.getCatalogType());
                        String projectFilePath = mappingRun.getProjectFile();
                        // This runs for every candidate before its File is built.
                        Project.checkAndCopyDisplayEnvelope(projectFilePath);
                        projectFile = new File(projectFilePath);
                        // The upload name is the project file's folder name, for example "R12" for
                        // "C:\runs\R12\project.x".
                        String folderName = projectFile.getParentFile().getName();
                        uploadResource = new UploadResource(contentType, projectFile.getPath(), folderName);
                        // The IDs from earlier uploads are attached before the resource is listed.
                        mappingRun.setAlreadyUploadedIDs(uploadResource);
                        uploadResource.print();
                        list.add(uploadResource);
                    }
                }
            }
            return list.toArray(new UploadResource[0]);
        } catch(Exception e) {
            Message.printError("CloudUploadMappingRun", e, "Error while get resource files");
            return new UploadResource[0];
        }
    }

    /**
     * Get the metadata properties associated with a file
     * @param fileName The resource file
     * @return_value The properties
     */
    public static Properties getMetaData(String fileName) {
        return CloudUploadMappingRunUtils.getMetaData(fileName);
    }

    /**
     * When a resource is registered in the cloud
     * @param uploadType The type of resource
     * @param id The ID used to save the resource
     * @param metaData The metaData properties of the resource
     * @param file The local resource file
     */
    public static void resourceRegistered(String uploadType, String id, String metaData, String file) {
        CloudUploadMappingRunUtils.resourceRegistered(uploadType, id, metaData, file);
    }
}
