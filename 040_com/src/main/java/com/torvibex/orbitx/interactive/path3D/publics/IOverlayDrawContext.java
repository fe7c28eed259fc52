/*
 * Hands overlay drawing what it needs: whether an overlay may be drawn now, the 3D, GL and 2D view
 * components, and the overlay objects to draw.
 */
package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimManager;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawObject;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.util.ArrayList;

/**
 * Context providing the objects to draw as overlays
 */
public interface IOverlayDrawContext {
    
    public boolean canRenderOverlay();
    
    public ViewerComponent getViewerComponent3D();
    
    public ViewerComponent getViewerComponentGL();

    public I_ViewportComponent getViewportComponent2D();
    
    /**
     * Returns a list of overlay objects rather than a boolean; likewise for each has method but
     * hasGroundPlane and hasBands.
     */
    public ArrayList<OverlayDrawObject> hasPaths();

    public OverlayDrawObject hasGroundPlane();
    
    public ArrayList<OverlayDrawObject> hasResults();
    
    public ArrayList<OverlayDrawObject> hasShapes();
    
    public ArrayList<OverlayDrawObject> hasFences();
    
    public ArrayList<OverlayDrawObject> hasPointsOfInterest(); 
    
    public TrajectoryTrimManager hasBands();
}
