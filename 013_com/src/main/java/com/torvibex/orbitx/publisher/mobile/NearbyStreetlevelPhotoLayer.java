/*
 * Draws ground markers for nearby photos in the 2D pass and remembers where each marker was drawn,
 * so that findPhoto can hit-test mouse and touch positions against the last frame. render2D and
 * findPhoto are synchronized on the layer because both use the parallel drawnPhotos and
 * drawnPixels lists, which render2D clears and refills on each frame. The photos come from the
 * view's nearby list when showAll is set, else from the resource view for the current photo. The
 * hovered photo, set by the mouse move gesture, is drawn highlighted.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.uif.viewer.MapViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;

/**
 * Draws, in a street level photo view, a marker on the ground under each nearby photo: all
 * nearby photos, or with showAll off only those of the camera of the shown photo. The gestures
 * of the view find the photo under the cursor through findPhoto.
 */
public class NearbyStreetlevelPhotoLayer extends ViewLayer {

    /** Radius of a marker in pixels. */
    static final int MARKER_RADIUS = 10;

    private MobileResourceView resourceView;
    private MapViewer mapViewer;
    private RenderRequest renderRequest;
    private boolean showAll;
    private PhotoObject hoveredPhoto;
    /** The photos drawn in the last frame and their marker centers. */
    private ArrayList<PhotoObject> drawnPhotos;
    /**
     * Kept at the same index as drawnPhotos: drawnPixels.get(i) is the marker center of
     * drawnPhotos.get(i).
     */
    private ArrayList<OPoint3D> drawnPixels;

    public NearbyStreetlevelPhotoLayer(MobileResourceView resourceView, MapViewer mapViewer) {
        this.resourceView = resourceView;
        this.mapViewer = mapViewer;
        this.renderRequest = new RenderRequest();
        this.renderRequest.objectBlocks = new ArrayList<>();
        this.drawnPhotos = new ArrayList<PhotoObject>();
        this.drawnPixels = new ArrayList<OPoint3D>();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // Repaints so that the marker set changes at once.
        mapViewer.repaint(true);
    }

    public PhotoObject getHoveredPhoto() {
        return hoveredPhoto;
    }

    public void setHoveredPhoto(PhotoObject hoveredPhoto) {
        // Does not repaint; the mouse move gesture repaints after calling this.
        this.hoveredPhoto = hoveredPhoto;
    }

    /**
     * The nearby photo whose marker was drawn at the pixel, or null.
     */
    public synchronized PhotoObject findPhoto(int x, int y) {
        // A hidden layer reports no hit even while the lists from an earlier frame are still
        // filled.
        if (!isVisible())
            return null;
        for (int i = 0; i < drawnPhotos.size(); i++) {
            OPoint3D pixel = drawnPixels.get(i);
            // A hit is within MARKER_RADIUS pixels of a center: a marker at (100, 100) and a click
            // at (106, 108) are 10 apart, which is a hit. Where markers overlap, the photo drawn
            // first wins.
            if (Math.hypot(pixel.getX() - x, pixel.getY() - y) <= MARKER_RADIUS)
                return drawnPhotos.get(i);
        }
        return null;
    }

    @Override
    public String getResourceName() {
        return resourceView.getProject().getLocation() + "/nearby";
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
    public synchronized void render2D(Graphics2D g2d, ViewRenderManager viewRenderManager, RenderRequest request) {
        // Cleared before any early return, so a frame that draws nothing leaves nothing clickable.
        drawnPhotos.clear();
        drawnPixels.clear();
        PhotoObject current = resourceView.getPhotoObject();
        // Without showAll and without a current photo, photos is null and nothing is drawn.
        ArrayList<PhotoObject> photos = showAll ? resourceView.getView().getNearbyPhotos() : (current == null ? null : resourceView.getNearbyPhotosForPlay(current));
        if (!isVisible() || photos == null || request.view == null || request.view.getProjection() == null || request.view.getCRS() == null)
            return;
        Double cameraHeight = resourceView.getProject().getCameraHeight();
        g2d.setStroke(new BasicStroke(2F));
        for (PhotoObject photo : photos) {
            // Transformed into the view's CRS so that the projection can map the position to a
            // pixel.
            Coordinate ground = photo.position.transformTo(request.view.getCRS()).getCoordinate();
            OPoint3D position = OPoint3D.fromCoordinate(ground, true);
            // Subtracting the project's camera height moves the marker from the camera position
            // down to the ground; z 52.1 with a height of 2.1 gives 50.0. A null height leaves z
            // unchanged.
            if (cameraHeight != null)
                position.setZ(position.getZ() - cameraHeight.doubleValue());
            OPoint3D pixel = OPoint3D.create();
            // Positions that the projection cannot map to a pixel are neither drawn nor recorded
            // for hit-testing.
            if (!request.view.getProjection().worldCoordinateToPixel(position.getCoordinate(), pixel))
                continue;
            Ellipse2D.Double marker = new Ellipse2D.Double(pixel.getX() - MARKER_RADIUS, pixel.getY() - MARKER_RADIUS, 2 * MARKER_RADIUS, 2 * MARKER_RADIUS);
            // The hovered photo is compared by reference and filled orange; the others are filled
            // translucent white, and every marker gets a white outline.
            g2d.setColor((photo == hoveredPhoto) ? new Color(255, 153, 0, 200) : new Color(255, 255, 255, 120));
            g2d.fill(marker);
            g2d.setColor(Color.WHITE);
            g2d.draw(marker);
            // Recorded only after drawing, so findPhoto knows only markers that were actually
            // shown.
            drawnPhotos.add(photo);
            drawnPixels.add(pixel);
        }
    }
}
