package com.torvibex.app.ext.panorama.publics;

/**
 * Interface used to notify when Viewers are changed (added,removed,etc).
 */
public interface IViewerListener {

    /**
     * This method is called when PhotoViewers are changed (added/removed).
     */
    void changedViewers(IPanoramaViewer panoramaViewer);
    
    /**
     * This method is called when the PhotoViewer Mode has changed.
     */
    void changedViewerMode(IPanoramaViewer panoramaViewer, IPhotoViewer photoviewer);
}
