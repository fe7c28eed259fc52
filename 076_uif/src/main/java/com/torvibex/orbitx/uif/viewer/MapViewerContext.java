/*
 * Declares what a map viewer's host supplies: the viewer itself, placement and sizing in doubles,
 * focusing with its last focus time, and viewport function groups.
 */
package com.torvibex.orbitx.uif.viewer;

import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;

public interface MapViewerContext {
    public MapViewer getMapViewer();
    public void setPositionAndSize(double x, double y, double w, double h);
    public void setSize(double w, double h);
    public void focus();
    double getLastFocusTime();
    public BasicFunctionGroup getStandardFunctionGroup();
    public ViewportFunctionManager getViewportFunctionManager();
}
