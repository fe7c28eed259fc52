/*
 * Adapts the shared DrawIntermediateResultsContext into an overlay for the 3D viewer component,
 * registering itself on that component at construction when the context returns one. Each render
 * is skipped unless the view has a system area and the context allows drawing. Otherwise drawing
 * goes to the context's callback, with stroke, rendering hints, color and composite saved first
 * and restored in a finally block, so an exception in the callback cannot leave the shared
 * Graphics2D altered.
 */
package com.torvibex.orbitx.uif.viewer.overlay.intermediate;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.TreeMap;

public final class DrawIntermediateResults3DOverlay implements I_ViewportOverlay {

    //
    // members :

    private DrawIntermediateResultsContext context;


    //
    // create :

    public DrawIntermediateResults3DOverlay(DrawIntermediateResultsContext drawCurrentFeatureContext) {
        super();
        this.context = drawCurrentFeatureContext;

        ViewerComponent viewerComponent3D = context.getViewerComponent3D();
        if(viewerComponent3D!=null) {
            // With no 3D component the overlay is still created but stays unregistered.
            viewerComponent3D.addOverlay(this);
        }
    }


    //
    // render viewport overlay :

    @Override
    public final void renderViewportOverlay(Graphics2D graphics2D, ViewDefinition viewDefinition, TreeMap<String,Object> hints) {
        // Both checks run before any state is saved, so a skipped render leaves the graphics
        // untouched.
        if(!viewDefinition.hasSystemArea()) return;
        if(!this.context.canRenderIntermediateResults()) return;

        DrawIntermediateResults3DOverlay overlay = this;
        
        Graphics2D g2d = graphics2D;
        ViewDefinition definition = viewDefinition;

        Stroke oldStroke = g2d.getStroke();
        RenderingHints oldHints = g2d.getRenderingHints();
        Color oldColor = g2d.getColor();
        Composite oldComposite = g2d.getComposite();

        try {
            //
            // draw intermediate results :
            //
            overlay.context.drawIntermediateResults(g2d, definition);
        } finally {
            //
            // restore :
            //
            g2d.setStroke(oldStroke);
            g2d.setRenderingHints(oldHints);
            g2d.setColor(oldColor);
            g2d.setComposite(oldComposite);
        }
    }
}
