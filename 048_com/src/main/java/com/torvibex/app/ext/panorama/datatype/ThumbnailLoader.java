/*
 * Loads panorama thumbnails in the background and puts them into ThumbnailManager. requestLoad
 * drops a request whose key matches a pending load, ignoring case, and otherwise records it and
 * hands it to a two-thread engine created on first use. Each Load task reads the photo image,
 * resamples it into an 800x400 buffer, stores it, updates the load time and counter, and then
 * removes itself from the pending list. The loader also listens to the system timer, and each tick
 * evicts stale thumbnails.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;

final class ThumbnailLoader implements Timer.Listener {

    // Multi-threaded engine responsible for actual loading of thumbnails
    private MTEngine engine;

    // List of pending loads, modified when tasks are queued or finished
    private ArrayList<Load> pendingLoads;

    // Total number of images loaded
    private MInteger loadCounter;

    // Last time when a thumbnail was loaded
    private long lastLoadTime;

    ThumbnailLoader() {
        Message.print("ThumbnailLoader", "Creating thumbnail loader");

        // Initialize load interface
        loadCounter = new MInteger(0);
        pendingLoads = new ArrayList<Load>();

        // Register with the system timer
        SystemTimer.getTimer1().addListener(this);
    }

    private final class Load implements Task {

        private String photoName;
        private Project project;
        private ObjectWrapper wrapper;
        String key;

        private Load(String photoName, Project project, ObjectWrapper wrapper, String key) {
            this.photoName = photoName;
            this.project = project;
            this.wrapper = wrapper;
            this.key = key;
        }

        /**
         * The busy cursor is set for the whole task. Exceptions from loading are caught and
         * logged, so the removal from the pending list and the cursor reset still run.
         */
        @Override
        public final void runTask() {
            CursorManager.setBusyCursor();
            PhotoImage image = null;
            try {
                Message.print("ThumbnailLoader", "Loading thumbnail of '" + key + "'");
                image = project.getType().getPhotoImage(null, wrapper,
                        photoName, null, null, null);
                PhotoImageBuffer buffer = PhotoImageBuffer.createNormalizedPanoramaSphericImage(image,
                        800, 400, null);
                Thumbnail thumbnail = new Thumbnail(buffer);
                ThumbnailManager.putThumbnail(key, thumbnail);

                // Remember loading time
                lastLoadTime = System.currentTimeMillis();

                // Increase load counter
                long loadCount = loadCounter.increase();
                // Logs on every tenth load; the byte total is shifted right by 10 for KB, so
                // 5,242,880 bytes print as 5120 KB.
                if ((loadCount % 10) == 0) {
                    Message.print("ThumbnailLoader", "Loaded " + loadCount + " thumbnails " +
                            "(" + (ThumbnailManager.getTotalByteSize() >> 10) + " KB)");
                }
            } catch (Exception e) {
                Message.printError("ThumbnailLoader", e, "Error while loading thumbnail '" + key + "'");
            }

            // Remove from list
            synchronized (pendingLoads) {
                // Once removed, the key no longer counts as a duplicate, so the same thumbnail can
                // be requested again, for example after it has been evicted.
                pendingLoads.remove(this);
            }
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Keys compare case-insensitively only against loads still pending; a key that has already
     * been loaded is not checked here.
     */
    final void requestLoad(String photoName, Project project, ObjectWrapper wrapper, String key) {
        // Create new engine once required
        if (engine == null) {
            engine = new MTEngine("ThumLoader", 2);
        }

        // Queue load request
        Load load = new Load(photoName, project, wrapper, key);
        synchronized (pendingLoads) {

            // Detect duplicates and drop them
            for (Load l: pendingLoads) {
                if (l.key.equalsIgnoreCase(key)) {
                    return;
                }
            }

            // Add as new entry
            pendingLoads.add(load);
        }
        try {
            // The request is added to pendingLoads before it is submitted, so a duplicate arriving
            // while the task runs is still dropped.
            engine.runBackground(load);
        } catch (Exception e) {
            Message.printError("ThumbnailLoader", e,
                    "Error while adding task");
        }
    }

    final long getLastLoadTime() { return lastLoadTime; }

    @Override
    public final void timerEvent(Timer timer) {

        // Remove obsolete thumbnails
        ThumbnailManager.evictStaleThumbnails();
    }
}
