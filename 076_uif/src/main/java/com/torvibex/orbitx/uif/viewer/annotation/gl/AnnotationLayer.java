/*
 * Adds the annotation overlay to the GL view render pipeline as a layer that holds no data of its
 * own. prepareToRender returns a request with the view and an empty object block list, the GL
 * hooks do nothing, and render2D hands the Graphics2D to the overlay. The overlay gets a metadata
 * map holding the first viewer's component under "VIEWER". The manager and overlay passed to the
 * constructor are used only in render2D.
 */
package com.torvibex.orbitx.uif.viewer.annotation.gl;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationManager;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationOverlay;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draw the annotation overlay.
 */
public class AnnotationLayer extends ViewLayer {
    //The annotation manager
    private AnnotationManager annotationManager;
    //The annotation overlay
    private AnnotationOverlay overlay;

    /**
     * Constructor.
     * @param annotationManager The annotation manager.
     * @param overlay The overlay.
     */
    public AnnotationLayer(AnnotationManager annotationManager, AnnotationOverlay overlay) {
        this.annotationManager = annotationManager;
        this.overlay = overlay;
    }
    
    @Override
    public String getResourceName() {
        return "Annotation";
    }

    /**
     * Reports no bounds because the layer only draws the overlay and has no data extent.
     */
    @Override
    public CRSSpatialBounds getDataBounds() {
        //No actual data
        return null;
    }

    public DataContentType getDataContentType() {
        //No actual data
        return null;
    }
    
    /**
     * The layer creates no GL resources, so there is nothing to collect, reset or close.
     */
    @Override
    public void doGarbageCollect(ViewRenderManager manager) {}
    
    @Override
    public void resetGL(GLGraphics glGraphics) {}

    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDefinition, GLGraphics glGraphics, ViewRenderManager manager, ViewDefinition view, Transform3D staticRenderLocalToUTMTransform) {
        //Request to render operations in 2D
        RenderRequest renderRequest = new RenderRequest();
        // Empty list, so the request carries no GL objects; this layer draws only in render2D.
        renderRequest.objectBlocks = new ArrayList<>();
        renderRequest.view = view;
        
        //All done
        return renderRequest;
    }

    @Override
    public void render3D(GLGraphics g, ViewRenderManager manager, RenderRequest renderRequest) {}

    public void render2D(Graphics2D g, ViewRenderManager manager, RenderRequest renderRequest) {
        //We need to provide metadata with the viewer component
        TreeMap<String,Object>  renderMetadata = new TreeMap<String, Object>();
        // The manager must have at least one viewer, since index 0 of an empty array throws
        // ArrayIndexOutOfBoundsException. The first viewer's component is passed whichever viewer
        // is being rendered.
        renderMetadata.put("VIEWER", annotationManager.getViewers()[0].getViewComponent());
        
        //Render
        overlay.renderViewportOverlay(g, manager.getViewDefinition(), renderMetadata);
    }
    
    public void close(GLGraphics glGraphics) {}
}
