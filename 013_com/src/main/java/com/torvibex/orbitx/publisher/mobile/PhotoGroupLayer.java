/*
 * Places a clickable square for each planar photo that the current photo lists, at a point
 * ICON_DISTANCE ahead of that planar camera, projected into the view. prepareToRender only stores
 * the view definition in the reused render request. render2D projects each point, draws the square
 * and registers it as a display hotspot that carries the planar photo. Each planar photo is
 * handled in its own try block, so one that fails logs an error and the rest are still drawn.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Draws, in a street level photo view, an icon in the viewing direction of each planar photo of
 * the group of the shown photo; a click on an icon opens that planar photo (through the hotspot
 * handler, the resource view).
 */
public class PhotoGroupLayer extends ViewLayer {

    /** Distance in meters ahead of a planar camera at which its icon is placed. */
    private static final double ICON_DISTANCE = 10.0;
    private static final int ICON_SIZE = 16;

    private MobileResourceView resourceView;
    private MapViewer mapViewer;
    private RenderRequest renderRequest;

    public PhotoGroupLayer(MobileResourceView resourceView, MapViewer mapViewer) {
        this.resourceView = resourceView;
        this.mapViewer = mapViewer;
        this.renderRequest = new RenderRequest();
        this.renderRequest.objectBlocks = new ArrayList<>();
    }

    @Override
    public String getResourceName() {
        return resourceView.getProject().getLocation() + "/photogroup";
    }

    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_POINT;
    }

    @Override
    public CRSSpatialBounds getDataBounds() {
        return null;
    }

    @Override
    public void doGarbageCollect(ViewRenderManager viewRenderManager) {
    }

    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDefinition, GLGraphics glGraphics, ViewRenderManager viewRenderManager,
        ViewDefinition viewDefinition, Transform3D geoToLocal) {
        renderRequest.view = viewDefinition;
        return renderRequest;
    }

    @Override
    public void render2D(Graphics2D g2d, ViewRenderManager viewRenderManager, RenderRequest request) {
        PhotoObject current = resourceView.getPhotoObject();
        // Without a current photo, its planar list or a view CRS there is nothing to place, so no
        // squares or hotspots are added.
        if (!isVisible() || current == null || current.getPlanarPhotos() == null || request.view == null || request.view.getCRS() == null)
            return;
        g2d.setStroke(new BasicStroke(2F));
        for (PhotoObject planar : current.getPlanarPhotos()) {
            try {
                // Each planar photo's projection is taken from that photo's own run.
                PhotoProjection projection = planar.run.getPhotoProjection(planar, true);
                // The forward point is in the projection's position CRS; wrapping it with that CRS
                // allows the transform into the view's CRS.
                CRSCoordinate ahead = new CRSCoordinate(projection.getPositionCRS(), projection.getForwardPoint(ICON_DISTANCE).getCoordinate());
                OPoint3D pixel = OPoint3D.create();
                // Points that the projection cannot map to a pixel get no square and no hotspot.
                if (!request.view.getProjection().worldCoordinateToPixel(ahead.transformTo(request.view.getCRS()).getCoordinate(), pixel))
                    continue;
                // The square is centered on the rounded pixel: for the pixel (200.4, 99.6) and
                // ICON_SIZE 16, x = 200 - 8 = 192 and y = 100 - 8 = 92.
                int x = (int) Math.round(pixel.getX()) - ICON_SIZE / 2;
                int y = (int) Math.round(pixel.getY()) - ICON_SIZE / 2;
                g2d.setColor(new Color(0, 0, 0, 120));
                g2d.fillRect(x, y, ICON_SIZE, ICON_SIZE);
                g2d.setColor(Color.WHITE);
                // drawRect covers one pixel more than fillRect in each direction, so the outline
                // runs along the right and bottom just outside the fill.
                g2d.drawRect(x, y, ICON_SIZE, ICON_SIZE);
                // The hotspot uses the same box as the fill and is added again on each render2D
                // call.
                viewRenderManager.getDisplayHotspotList().add(new DisplayHotspotRectangle(resourceView, planar, 0.0, planar.photoId, x, y, ICON_SIZE, ICON_SIZE));
            } catch (Exception e) {
                Message.printError("PhotoGroupLayer", e, "Error drawing the icon of photo '" + planar.photoId + "'");
            }
        }
    }
}
