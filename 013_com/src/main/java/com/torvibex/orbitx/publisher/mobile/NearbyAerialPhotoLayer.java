/*
 * Keeps up to four navigation targets, one per screen direction, which
 * createNavigationPlanarOptions chooses from the nearby photos, and draws them as arrows in the
 * view's 2D pass. prepareToRender only records the view definition in the single reused render
 * request. render2D reads the projection size from that request to place the arrows, and it
 * registers each arrow's bounding box as a display hotspot that carries the photo. The options
 * array is replaced as a whole on each choice, and then a repaint is requested.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.Transform3D;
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * Offers, in an aerial photo view, the nearest nearby photo up, right, down and left of the
 * shown photo (relative to its pan) as arrows at the view edges; a click on an arrow opens that
 * photo (through the hotspot handler, the resource view).
 */
public class NearbyAerialPhotoLayer extends ViewLayer {

    private static final int ARROW_SIZE = 20;

    private MobileResourceView resourceView;
    private MapViewer mapViewer;
    private RenderRequest renderRequest;
    /** The photo offered up, right, down and left, or null. */
    private PhotoObject[] options = new PhotoObject[4];

    public NearbyAerialPhotoLayer(MobileResourceView resourceView, MapViewer mapViewer) {
        this.resourceView = resourceView;
        this.mapViewer = mapViewer;
        this.renderRequest = new RenderRequest();
        this.renderRequest.objectBlocks = new ArrayList<>();
    }

    /**
     * Chooses for each direction the nearest of the nearby photos whose bearing from the shown
     * photo, relative to its pan, lies within 45 degrees of that direction.
     */
    public void createNavigationPlanarOptions(PhotoProjection projection, ArrayList<PhotoObject> nearbyPhotos) {
        // Built in fresh arrays and assigned to options only after the loop, so the shown options
        // change in one step; null input clears all four.
        PhotoObject[] chosen = new PhotoObject[4];
        double[] distances = new double[4];
        if (projection != null && nearbyPhotos != null) {
            Coordinate center = projection.getPosition().getCoordinate();
            for (PhotoObject photo : nearbyPhotos) {
                // Both positions are taken in the projection's position CRS; only x and y enter
                // the distance and the bearing.
                Coordinate position = photo.position.transformTo(projection.getPositionCRS()).getCoordinate();
                double dx = position.getX() - center.getX();
                double dy = position.getY() - center.getY();
                double distance = Math.hypot(dx, dy);
                // A photo at the very center has no bearing, so it is skipped.
                if (distance == 0.0)
                    continue;
                // atan2(dx, dy) gives 0 along +y and 90 along +x; subtracting the pan makes the
                // bearing relative to the view direction.
                double bearing = Math.toDegrees(Math.atan2(dx, dy)) - projection.getPan();
                // Java's % keeps the sign, so adding 360 before the second % brings any bearing
                // into 0..360, and the extra 45 centers each 90 degree sector on its direction.
                // Example: bearing -30 gives (-30+360+45)%360 = 15, which maps to 0 (up); bearing
                // 100 gives 505%360 = 145, which maps to 1 (right); bearing 316 gives 1, which
                // maps to 0.
                int direction = (int) Math.floor(((bearing % 360.0 + 360.0 + 45.0) % 360.0) / 90.0);
                // Keeps the nearest photo per direction; on equal distances the photo that comes
                // earlier in the list stays.
                if (chosen[direction] == null || distance < distances[direction]) {
                    chosen[direction] = photo;
                    distances[direction] = distance;
                }
            }
        }
        options = chosen;
        // Repaints so that render2D draws the new arrows.
        mapViewer.repaint(true);
    }

    @Override
    public String getResourceName() {
        return resourceView.getProject().getLocation() + "/navigation";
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
        // Without a visible layer and a projected view there is no size to place arrows on, so
        // nothing is drawn and no hotspot is added.
        if (!isVisible() || request.view == null || request.view.getProjection() == null)
            return;
        int width = request.view.getProjection().getWidth();
        int height = request.view.getProjection().getHeight();
        // Arrow tips at the middle of the top, right, bottom and left edge
        int[][] tips = { { width / 2, 4 }, { width - 4, height / 2 }, { width / 2, height - 4 }, { 4, height / 2 } };
        for (int d = 0; d < 4; d++) {
            if (options[d] == null)
                continue;
            // d = 0..3 rotates the base arrow by 0, 90, 180 and 270 degrees; in screen coordinates
            // (y grows downward) this points the arrow up, right, down and left toward the tips.
            double angle = Math.toRadians(90.0 * d);
            int x = tips[d][0];
            int y = tips[d][1];
            Polygon arrow = new Polygon();
            arrow.addPoint(x, y);
            // The two base corners lie ARROW_SIZE back from the tip and ARROW_SIZE to either side;
            // for up (d = 0) they are (x-20, y+20) and (x+20, y+20), and for right (d = 1) they
            // are (x-20, y-20) and (x-20, y+20).
            arrow.addPoint(x + (int) Math.round(ARROW_SIZE * (-Math.cos(angle) - Math.sin(angle))), y + (int) Math.round(ARROW_SIZE * (Math.cos(angle) - Math.sin(angle))));
            arrow.addPoint(x + (int) Math.round(ARROW_SIZE * (Math.cos(angle) - Math.sin(angle))), y + (int) Math.round(ARROW_SIZE * (Math.cos(angle) + Math.sin(angle))));
            g2d.setColor(new Color(255, 153, 0, 200));
            g2d.fill(arrow);
            java.awt.Rectangle box = arrow.getBounds();
            // The hotspot is the arrow's bounding box, so a click beside the triangle but inside
            // the box still hits. A hotspot is added on every render2D call and carries the photo
            // and its id.
            viewRenderManager.getDisplayHotspotList().add(new DisplayHotspotRectangle(resourceView, options[d], 0.0, options[d].photoId, box.x, box.y, box.width, box.height));
        }
    }
}
