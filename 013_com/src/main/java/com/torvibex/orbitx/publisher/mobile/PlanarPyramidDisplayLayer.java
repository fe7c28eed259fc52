/*
 * A view layer that outlines the ground footprints of planar photos in orange and registers each
 * outline as a clickable hotspot. prepareToRender only stores the view definition in one reused
 * RenderRequest. render2D asks the supplier for the current list and rebuilds the footprints in
 * computeCoverages only when it gets a different list object than last time. Footprints are kept
 * as world coordinates and reprojected to pixels on every draw, so moving the view needs no
 * recomputation. coveragePhotos and coverages are parallel lists guarded by the object's lock,
 * which render2D and clearLastView share.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Draws the ground coverage of planar photos (where their view pyramid meets the ground at the
 * viewer's ground height) as outlines; a click on one goes to the hotspot handler with its photo.
 * The coverages are kept until the photos to draw change or clearLastView is called.
 */
class PlanarPyramidDisplayLayer extends ViewLayer {

    private MobileResourceView resourceView;
    private Supplier<List<PhotoObject>> photos;
    /**
     * A single request object is reused for every frame, with an empty list of object blocks.
     */
    private RenderRequest renderRequest;
    private DisplayHotspotHandler hotspotHandler;
    /**
     * Compared by identity: the same list with changed contents does not trigger a recompute,
     * which is why clearLastView exists.
     */
    private List<PhotoObject> lastPhotos;
    private ArrayList<PhotoObject> coveragePhotos = new ArrayList<PhotoObject>();
    private ArrayList<CRSCoordinate[]> coverages = new ArrayList<CRSCoordinate[]>();

    PlanarPyramidDisplayLayer(MobileResourceView resourceView, Supplier<List<PhotoObject>> photos) {
        this.resourceView = resourceView;
        this.photos = photos;
        this.renderRequest = new RenderRequest();
        this.renderRequest.objectBlocks = new ArrayList<>();
    }

    public void setHotspotHandler(DisplayHotspotHandler hotspotHandler) {
        this.hotspotHandler = hotspotHandler;
    }

    /**
     * Setting lastPhotos to null forces a recompute on the next draw, unless the supplier also
     * returns null; in that case there is nothing to draw anyway.
     */
    synchronized void clearLastView() {
        lastPhotos = null;
        coveragePhotos.clear();
        coverages.clear();
    }

    @Override
    public String getResourceName() {
        return resourceView.getProject().getLocation() + "/coverage";
    }

    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_AREA;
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
        if (!isVisible() || request.view == null || request.view.getProjection() == null || request.view.getCRS() == null)
            return;
        List<PhotoObject> current = photos.get();
        // Reference comparison, not equals.
        if (current != lastPhotos)
            computeCoverages(current);
        g2d.setStroke(new BasicStroke(2F));
        g2d.setColor(new Color(255, 153, 0));
        for (int i = 0; i < coverages.size(); i++) {
            Path2D.Double path = new Path2D.Double();
            OPoint3D pixel = OPoint3D.create();
            boolean drawn = true;
            // The loop stops at the first corner that fails to project, and the whole outline is
            // then skipped.
            for (int c = 0; c < coverages.get(i).length && drawn; c++) {
                drawn = request.view.getProjection().worldCoordinateToPixel(coverages.get(i)[c].transformTo(request.view.getCRS()).getCoordinate(), pixel);
                if (c == 0)
                    path.moveTo(pixel.getX(), pixel.getY());
                else
                    path.lineTo(pixel.getX(), pixel.getY());
            }
            if (!drawn)
                continue;
            path.closePath();
            g2d.draw(path);
            if (hotspotHandler != null) {
                // The hotspot is the outline's bounding rectangle, labelled with the photo id. A
                // click inside the rectangle but outside the polygon still hits it.
                java.awt.Rectangle box = path.getBounds();
                // Index i points at the matching photo because computeCoverages always appends to
                // both lists together.
                viewRenderManager.getDisplayHotspotList().add(new DisplayHotspotRectangle(hotspotHandler, coveragePhotos.get(i), 0.0,
                    coveragePhotos.get(i).photoId, box.x, box.y, box.width, box.height));
            }
        }
    }

    private void computeCoverages(List<PhotoObject> photoList) {
        // The old state is cleared before the new list is remembered, so a null list is also
        // remembered and draws nothing.
        clearLastView();
        lastPhotos = photoList;
        if (photoList == null)
            return;
        // A missing ground height means footprints are cut at height 0.0.
        Double groundHeight = resourceView.getViewer().getGroundHeight();
        for (PhotoObject photo : photoList) {
            if (!photo.isPlanarPhoto())
                continue;
            try {
                PhotoProjection projection = photo.run.getPhotoProjection(photo, true);
                SPart part = projection.getFootprintArea((groundHeight == null) ? 0.0 : groundHeight.doubleValue());
                // Photos whose projection gives no footprint at that height are left out of both
                // lists.
                if (part == null)
                    continue;
                Coordinate[] corners = part.listCoordinates();
                CRSCoordinate[] coverage = new CRSCoordinate[corners.length];
                for (int i = 0; i < coverage.length; i++)
                    coverage[i] = new CRSCoordinate(projection.getPositionCRS(), corners[i]);
                coveragePhotos.add(photo);
                coverages.add(coverage);
            } catch (Exception e) {
                // A failure drops only this photo; the rest are still computed.
                Message.printError("PlanarPyramidDisplayLayer", e, "Error computing the coverage of photo '" + photo.photoId + "'");
            }
        }
    }
}
