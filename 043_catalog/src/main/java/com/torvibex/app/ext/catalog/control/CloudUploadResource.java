package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Lists catalog resources for cloud upload and finds their metadata by file path.
 */
public final class CloudUploadResource {

    /**
     * Get an array of all resource files
     * @param controlCenter The control center
     * @param only3DModels True to get only 3D models
     * @return_value An array of resource files
     */
    public static UploadResource[] getResourceFiles(ControlCenter controlCenter, boolean only3DModels) {
        try {
            Message.print("CloudUploadResource", "Try to get upload resources (Get 3D models? "+only3DModels+")");

            ResourceData resource;
            String contentType;
            boolean addResource;
            File resourceFile;
            UploadResource uploadResource;

            ArrayList<UploadResource> list = new ArrayList<UploadResource>();
            ArrayList<ResourceData> resources = controlCenter.getAllResources();
            if(resources!=null) {
                for(int i=0; i<resources.size(); i++) {
                    resource = resources.get(i);
                    // Only resources that are not archived, are available, and are marked
                    // uploadable are offered.
                    if(resource.isArchive()==false && resource.isAvailable()==true && resource.canBeUpload()==true) {
                        addResource = false;
                        // With only3DModels, a resource is kept only when is3DModelOrMesh matches
                        // its format, so point clouds are left out here.
                        if(only3DModels==true && CatalogResourceFilter.is3DModelOrMesh(resource)==true) {
                            addResource = true;
                        }
                        else if(only3DModels==false) {
                            addResource = true;
                        }

                        if(addResource==true) {
                            // Every resource uploads with content type "reference", whatever its
                            // own type. It is named by its declaration name.
                            contentType = "reference";
                            resourceFile = new File(resource.getResourceFile());
                            uploadResource = new UploadResource(contentType, resourceFile.getPath(), resource.getDeclarationName());
                            uploadResource.print();
                            list.add(uploadResource);
                        }
                    }
                }
            }
            return list.toArray(new UploadResource[0]);
        } catch(Exception e) {
            Message.printError("CloudUploadResource", e, "Error while get resource files");
            return new UploadResource[0];
        }
    }

    /**
     * Get the metadata properties associated with a file
     * @param controlCenter The control center
     * @param fileName The resource file
     * @return_value The properties
     */
    public static Properties getMetaData(ControlCenter controlCenter, String fileName) {
        // Paths are compared as exact strings after File normalisation, so a relative path and an
        // absolute path to the same file do not match. The first match wins. Null is returned when
        // there is no resource list or no match.
        ArrayList<ResourceData> resources = controlCenter.getAllResources();
        if(resources!=null) {
            ResourceData resource;
            String f1 = (new File(fileName)).getPath();
            String f2;
            for(int i=0; i<resources.size(); i++) {
                resource = resources.get(i);
                f2 = (new File(resource.getResourceFile())).getPath();
                if(f1.equals(f2)==true) {
                    return resource.getProperties();
                }
            }
        }
        return null;
    }

    /**
     * When a resource is registered in the cloud
     * @param resourceType The type of resource
     * @param id The ID used to save the resource
     * @param metaData The metaData properties of the resource
     * @param resourceFile The local resource file
     */
    public static void resourceRegistered(String resourceType, String id, String metaData, String resourceFile) {
    }
}
