/*
 * Runs the panorama's tile load at its own zoom, stopping once the given photo image is closed,
 * and logs any exception instead of letting it escape run.
 */
package com.torvibex.app.ext.panorama.project.online.earthmine;

import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.tool.message.Message;

class TileLoadTask implements Runnable {

    private EarthMinePanorama panorama;
    private PhotoImage image;

    TileLoadTask(EarthMinePanorama p, PhotoImage i) {
        panorama = p; image = i;
    }

    @Override
    public void run() {
        try {
            panorama.loadTiles(panorama.zoom, image);
        } catch (Exception e) {
            Message.printError("EarthMinePanorama", e, "Error while getting tiles");
        }
    }
    
}
