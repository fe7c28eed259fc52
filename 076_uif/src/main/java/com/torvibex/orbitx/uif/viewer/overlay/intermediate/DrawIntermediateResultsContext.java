/*
 * Callback contract shared by the 2D, 3D and GL overlays: each overlay registers on the component
 * returned by its matching getter, skipping a null one, asks canRenderIntermediateResults before
 * every render, and then delegates the drawing to drawIntermediateResults with the view's
 * definition.
 */
package com.torvibex.orbitx.uif.viewer.overlay.intermediate;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.Graphics2D;

public interface DrawIntermediateResultsContext {

    //
    // call-back to draw intermediate results :

    public void drawIntermediateResults(Graphics2D graphics2D, ViewDefinition viewDefinition) ;

    //
    // get viewer :
    
    public ViewerComponent getViewerComponent3D();
    public ViewerComponent getViewerComponentGL();
    public I_ViewportComponent getViewportComponent2D();

    //
    // can paint :

    public boolean canRenderIntermediateResults();


}
