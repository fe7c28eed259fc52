/*
 * Deletes a resource's stored files on a background thread and reports progress through Mapping3D
 * resource updates. The run marks the resource "deleting" and resolves the resource's directory in
 * the FileStore. It then deletes every listed file, pushing throttled progress updates as it goes.
 * Finally it resets the file counts and marks the resource "deleted". Per-file failures are logged
 * and skipped, while any other exception ends the run with an error log.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.tool.Times;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

/**
 * Created and started by DeleteResourceService once the caller's ownership, storage space and
 * store have been checked.
 */
final class DeleteResourceOperation implements Runnable {

    private StorageService storageService;
    private String accessToken;
    private Resource resource;
    private FileStore store;

    /**
     * Set by start and cleared when run ends.
     */
    private Thread thread;

    DeleteResourceOperation(StorageService storageService, String accessToken, Resource resource, FileStore store) {
        this.storageService = storageService;
        this.accessToken = accessToken;
        this.resource = resource;
        this.store = store;
    }

    @Override
    public final void run() {
        try {
            // Labels the log output of this thread with the resource id, so that concurrent
            // deletions can be told apart.
            Message.setThreadLabel("<" + getClass().getSimpleName() + ":" + resource.id + ">");
            Message.print(getClass().getSimpleName(), "Start of resource delete " + resource);
            // Delete the resource files in the store.
            DeleteResourceOperation that = this;
            // Update the status of the resource to 'deleting'.
            Resource updateResource = new Resource();
            // Cleared before filling, so only the id and status are sent; other fields of the
            // partial update are left out.
            updateResource.clear();
            updateResource.id = that.resource.id;
            updateResource.status = "deleting";
            MInteger statusCode = new MInteger(0);
            // Failure is only logged as a warning; deletion continues regardless of the returned
            // status. The same statusCode holder is reused by every later update.
            Mapping3D.updateResource(that.accessToken, updateResource, statusCode);
            if (!Mapping3D.isOK(statusCode)) {
                Message.printWarning(getClass().getSimpleName(), "Failed first update of resource " + that.resource.id + " (response " + statusCode.get() + ")");
            }
            Message.print(getClass().getSimpleName(), "Updated status to 'deleting' for resource " + that.resource.id);
            // Find the resource upload location.
            String fileName = that.resource.file;
            // A resource without a file name falls back to the default data location for its
            // organisation and id, plus "file.omi". Only that name's parent directory is used
            // afterwards.
            if (fileName == null) fileName = Resource.getDefaultDataLocation(that.resource.organisationId, that.resource.id) + "file.omi";
            String fileDirectory = FileSystem.getParentFile(fileName);
            // Get the absolute file name.
            String resourceLocation = that.storageService.getContext().toAbsoluteFileName(that.accessToken, that.resource.id, fileDirectory);
            // The store prefix is prepended to the context-resolved directory. With CloudContext
            // the directory passes through unchanged.
            String storeDirectory = that.store.getFileNamePrefix() + resourceLocation;

            Message.print(getClass().getSimpleName(), "Listing files to delete in directory '" + storeDirectory + "' for resource " + that.resource);
            String[] fileNames = that.store.listFiles(storeDirectory);
            // A null listing is treated as no files, so the run goes straight to the final
            // "deleted" update.
            if (fileNames == null) fileNames = new String[0];
            Message.print(getClass().getSimpleName(), "Found " + fileNames.length + " files to delete for resource " + that.resource);

            // Progress and time of the last reported update, used to throttle how often updates
            // are sent.
            int lastProgress = 0, progress;
            double lastTime = Times.currentTime(), time;
            for (int i=0; i<fileNames.length; i++) {
                String fileToDelete = fileNames[i];
                try {
                    that.store.deleteFile(fileToDelete);
                    // Percent of the list processed, counted by index. With 5 files, i=2 gives
                    // 2*100/4 = 50 and i=4 gives 100; a single file gives 100 at once.
                    progress = (fileNames.length > 1) ? (i * 100) / (fileNames.length - 1) : 100;
                    time = Times.currentTime();
                    // An update is sent only when progress has grown and more than 10 units of
                    // Times.currentTime have passed since the last one, which avoids one remote
                    // update per file.
                    if ((progress > lastProgress) && (time > lastTime + 10)) {

                        // Update the resource progress when it increased and at least 10 seconds have passed.
                        Resource progressUpdateResource = new Resource();
                        progressUpdateResource.clear();
                        progressUpdateResource.id = that.resource.id;
                        // upload_pct counts down as deletion advances: at 50% deleted it is set to
                        // 100-50 = 50.
                        progressUpdateResource.upload_pct = new Long(100 - progress);
                        Mapping3D.updateResource(that.accessToken, progressUpdateResource, statusCode);
                        if (!Mapping3D.isOK(statusCode)) {
                            Message.printWarning(getClass().getSimpleName(), "Failed to update the 'upload_pct' property of resource " + that.resource.id + " (response " + statusCode.get() + ")");
                        }
                        lastProgress = progress;
                        lastTime = time;
                        Message.print(getClass().getSimpleName(), "Deleted " + (i+1) + "/" + fileNames.length + " files of resource " + that.resource.id);
                    }
                } catch (Exception exception) {
                    // A file that fails to delete is logged and skipped; the loop moves on to the
                    // next file.
                    Message.printError(getClass().getSimpleName(), "Error while deleting file '" + fileToDelete + "'");
                }
                // Logs at i = 0, 100, 200 and so on, independent of the timed progress updates.
                if (i % 100 == 0) {
                    Message.print(getClass().getSimpleName(), "Deleted " + (i+1) + "/" + fileNames.length + " files for resource " + that.resource.id);
                }
            }
            Message.print(getClass().getSimpleName(), "Deleted all " + fileNames.length + " files for resource " + that.resource.id);

            // Update the resource.
            Resource finalUpdateResource = new Resource();
            finalUpdateResource.clear();
            finalUpdateResource.id = that.resource.id;
            // The final state zeroes the file count, byte count and percent, and sets the status
            // "deleted", even if some files failed above.
            finalUpdateResource.num_files = 0L;
            finalUpdateResource.num_bytes = 0L;
            finalUpdateResource.upload_pct = 0L;
            finalUpdateResource.status = "deleted";
            Mapping3D.updateResource(that.accessToken, finalUpdateResource, statusCode);
            if (!Mapping3D.isOK(statusCode)) {
                Message.printWarning(getClass().getSimpleName(), "Failed final update of resource " + that.resource.id + " (response " + statusCode.get() + ")");
            }
            Message.print(getClass().getSimpleName(), "Updated status to 'deleted' for resource " + that.resource.id);
            Message.print(getClass().getSimpleName(), "End of resource delete " + resource);
        } catch (Exception exception) {
            // Catches failures outside the per-file loop, such as the listing or context lookup,
            // and stops without sending a final update.
            Message.printError(getClass().getSimpleName(), exception, "Error while deleting resource " + resource);
        }
        // Runs after both the normal path and the caught-exception path.
        thread = null;
    }

    /**
     * Each call starts a new thread that runs this object.
     */
    final void start() {
        thread = new Thread(this);
        thread.start();
    }
}
