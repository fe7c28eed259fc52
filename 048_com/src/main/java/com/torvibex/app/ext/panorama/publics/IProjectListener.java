package com.torvibex.app.ext.panorama.publics;

/**
 * Interface used to notify when the current project has changed.
 */
public interface IProjectListener {

    /**
     * This method is called when the current project is changed.
     */
    void changedProject(IPanoramaViewer panoramaViewer);
}
