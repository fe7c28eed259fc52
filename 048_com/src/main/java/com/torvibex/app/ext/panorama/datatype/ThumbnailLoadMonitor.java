/*
 * Refreshes a viewer when background thumbnail loads complete. A 1-second timer, started in the
 * constructor, compares ThumbnailManager's last load time with the value seen on the previous tick
 * and re-renders the viewer only when it has changed. A time of 0 means nothing has been loaded
 * yet, and setViewer redirects later refreshes to another viewer.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

final class ThumbnailLoadMonitor implements Timer.Listener {

    // Viewer to render once thumbnails have been loaded
    private Viewer viewer;

    // Monitor timer
    private Timer timer;

    // Last thumbnail load time seen by this monitor
    private long lastLoadCount;

    ThumbnailLoadMonitor(Viewer v) {
        viewer = v;
        timer = new Timer(1000, "ThumbnailLoadMonitor");
        timer.addListener(this);
        timer.start();
    }

    public final void setViewer(Viewer v) {
        viewer = v;
    }

    @Override
    public final void timerEvent(Timer timer) {
        final long count = ThumbnailManager.getLastLoadTime();
        if (count == 0)
            return;
        // Despite its name, lastLoadCount holds the last load time seen, so several loads
        // finishing within one tick cause a single render.
        if (count == lastLoadCount)
            return;
        lastLoadCount = count;
        Message.print("ThumbnailLoadMonitor", "Panorama thumbnail load viewer refresh");
        viewer.getViewComponent().render(true);
    }
}
