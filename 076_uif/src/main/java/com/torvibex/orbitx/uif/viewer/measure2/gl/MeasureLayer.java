/*
 * Hooks the measure tool into the view layer pipeline as a layer that draws nothing in 3D and
 * paints its overlay in 2D. prepareToRender returns a request with an empty object block list and
 * the current view, and render3D does nothing. render2D passes the Graphics2D, the manager's view
 * definition and the first viewer's component to the measure overlay. The layer holds no data and
 * no GL resources, so its bounds and content type are null and its reset, close and cleanup hooks
 * are empty.
 */
package com.torvibex.orbitx.uif.viewer.measure2.gl;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureOverlay;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The measure tool layer.
 */
public class MeasureLayer extends ViewLayer {
    private MeasureManager measureManager;
    private MeasureOverlay measureOverlay;

    public MeasureLayer(MeasureManager measureManager, MeasureOverlay measureOverlay) {
        this.measureManager = measureManager;
        this.measureOverlay = measureOverlay;
    }

    @Override
    public CRSSpatialBounds getDataBounds() {
        // The layer holds no spatial data of its own, so there are no bounds to report.
        return null;
    }

    public DataContentType getDataContentType() {
        return null;
    }

    @Override
    public String getResourceName() {
        return "Measure";
    }

    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDefinition, GLGraphics glGraphics, ViewRenderManager manager, ViewDefinition viewDefinition, Transform3D transform3D) {
        RenderRequest renderRequest = new RenderRequest();
        // The list is left empty, so the request carries only the view and gives render3D nothing
        // to draw.
        renderRequest.objectBlocks = new ArrayList<>();
        renderRequest.view = viewDefinition;
        return renderRequest;
    }

    @Override
    public void render3D(GLGraphics glGraphics, ViewRenderManager manager, RenderRequest request) {
    }

    public void render2D(Graphics2D g, ViewRenderManager manager, RenderRequest request) {
        // The map passes extra context to the overlay; here it holds just the viewer component
        // under the key "VIEWER".
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // Only the first viewer is used, and the manager must return at least one viewer or this
        // index throws.
        map.put("VIEWER", measureManager.getViewers()[0].getViewComponent());
        measureOverlay.renderViewportOverlay(g, manager.getViewDefinition(), map);
    }

    public void close(GLGraphics glGraphics) {

    }

    @Override
    public void resetGL(GLGraphics glGraphics) {
    }

    @Override
    public void doGarbageCollect(ViewRenderManager manager) {
    }
}
