package com.torvibex.app.ext.workingarea.publics;

/**
 * Working area functions offered to the other extensions.
 */
public interface WorkingArea {

    /**
     * Zoom the map to the working area.
     */
    public void zoomToWorkingArea();

}
