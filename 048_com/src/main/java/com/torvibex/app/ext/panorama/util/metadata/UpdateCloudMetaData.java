/*
 * Refreshes the cloud-side metadata of one resource from its local project file, as a command-line
 * tool. The main method reads the rootDir and resourceId arguments and passes them to
 * refreshResourceMetadata. That method logs in, fetches the current metadata, and loads the run's
 * project to rebuild metadata from the file. It then merges the old entries into the new set and
 * sends the result back. Each early return closes the login first, and the process exit code is 0
 * on success and 1 on any exception.
 */
package com.torvibex.app.ext.panorama.util.metadata;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.upload.tool.MetaDataProvider;
import com.torvibex.mapping3d.session.upload.tool.UploadTool;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.setting.StringEncoder;
import com.torvibex.tool.start.Start;

import java.util.Properties;

/**
 * This tool refreshes the cloud metadata of a run from its local project.
 *
 */
public final class UpdateCloudMetaData {

    /**
     * Refresh metadata declaration of a resource.
     *
     * @param rootDir The local root directory.
     * @param resourceId The resource identifier.
     */
    private static void refreshResourceMetadata(final String rootDir,
            final String resourceId) throws Exception {
        // Create user login
        Message.print("UpdateCloudMetaData", "Creating login");
        Login login = UploadTool.createLogin("uploader@mail.example", StringEncoder.decode("PASSWORD_PLACEHOLDER"));

        // Get old cloud declaration
        Message.print("UpdateCloudMetaData", "Getting resource '" + resourceId + "'");
        // A missing resourceId arrives here as the empty string from main, so this parse throws
        // and main exits with code 1.
        Long resId = new Long(resourceId);
        String fields = "resource_metadata";
        MInteger rc = new MInteger(0);
        // The status code is written into rc and checked with Mapping3D.isOK, not signalled by an
        // exception.
        Resource oldResource = Mapping3D.getResource(null, login.getAccessToken(), resId, null, fields, rc);
        if (!Mapping3D.isOK(rc)) {
            Message.print("UpdateCloudMetaData", "Failed to get resource declaration (" + rc.get() + ")");
            login.close();
            return;
        }
        // A resource with no metadata is treated as an empty set so the size log and the merge
        // loop below need no null checks.
        Properties oldResourceMetadata = oldResource.resource_metadata;
        if (oldResourceMetadata == null) {
            oldResourceMetadata = new Properties();
        }
        Message.print("UpdateCloudMetaData", "The old metadata (" + oldResourceMetadata.size() + ") of the run is " + oldResourceMetadata);

        // Search the main file of the run
        String mainFile = rootDir + oldResource.file;
        // mainFile is a plain concatenation, so rootDir must end with a separator unless the
        // resource file starts with one; rootDir "/data/" with file "run/a" gives "/data/run/a".
        Message.print("UpdateCloudMetaData", "The main file of the run is '" + mainFile + "'");
        if (!FileSystem.exists(mainFile)) {
            Message.print("UpdateCloudMetaData", "Failed to find run '" + mainFile + "'");
            login.close();
            return;
        }

        // Compute new metadata
        Message.print("UpdateCloudMetaData", "Opening run project");
        // The project's info configuration is saved and the project unloaded before the metadata
        // provider reads the same mainFile.
        ServerProject sp = ServerProject.loadProject(mainFile);
        Project p = sp.getProject();
        ProjectChecks.saveInfoConfiguration(p, false, null);
        sp.unloadProject();
        MetaDataProvider provider = UploadTool.getMetaDataProvider(mainFile);
        Properties newResourceMetadata = provider.getResourceMetaData(mainFile, null);
        if (newResourceMetadata == null) {
            newResourceMetadata = new Properties();
        }
        Message.print("UpdateCloudMetaData", "The old metadata (" + oldResourceMetadata.size() + ") of the run is " + oldResourceMetadata);
        Message.print("UpdateCloudMetaData", "The new metadata (" + newResourceMetadata.size() + ") of the run is " + newResourceMetadata);

        // Update cloud declaration
        if (newResourceMetadata.size() > 0) {
            // Runs only when the provider produced at least one entry; otherwise the cloud record
            // is not sent an update. Tags are stripped from the new set first, so any old tag keys
            // are then copied back by the merge.
            CloudUploadManager.removeTagsFromMetadata(newResourceMetadata);
            // New values win and old keys absent from the new set are kept, e.g. old {a=1, b=2}
            // and new {a=3} give {a=3, b=2}.
            for (String key : oldResourceMetadata.stringPropertyNames()) {
                if (newResourceMetadata.getProperty(key) == null) {
                    String value = oldResourceMetadata.getProperty(key);
                    newResourceMetadata.setProperty(key, value);
                    Message.print("UpdateCloudMetaData", "Copied old metadata field '" + key + "' with value '" + value + "'");
                }
            }
            Message.print("UpdateCloudMetaData", "The updated metadata (" + newResourceMetadata.size() + ") of the run is " + newResourceMetadata);
            Resource updatedResource = new Resource();
            // Cleared so that only id and resource_metadata are set on the object passed to
            // updateResource.
            updatedResource.clear();
            updatedResource.id = oldResource.id;
            updatedResource.resource_metadata = newResourceMetadata;
            Mapping3D.updateResource(login.getAccessToken(), updatedResource, rc);
            Message.print("UpdateCloudMetaData", "The update-resource response code is " + rc.get());
            if (!Mapping3D.isOK(rc)) {
                Message.print("UpdateCloudMetaData", "Failed to update resource declaration (" + rc.get() + ")");
                login.close();
                return;
            }
        }

        // Done
        Message.print("UpdateCloudMetaData", "Updated resource " + resourceId);

        // Logout
        login.close();
    }

    /**
     * Main entry point of the tool.
     *
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            // Start.init must run before the tool prints its first message or reads argument
            // values.
            Start.init(arguments);
            Message.print("UpdateCloudMetaData", "Start update cloud metadata");
            String rootDir = arguments.getValue("rootDir");
            // Defaults to the empty string, whereas rootDir has no default given here.
            String resourceId = arguments.getValue("resourceId", "");
            refreshResourceMetadata(rootDir, resourceId);
            Message.print("UpdateCloudMetaData", "Done");
            Start.exit(0);
        } catch (Exception ex) {
            Message.printError("UpdateCloudMetaData", ex, "Error");
            Start.exit(1);
        }
    }
}
