/*
 * A mouse drag handler that is active from press to release. A press is accepted only while the
 * photo set through updatePhotoObject is planar, and the press point is stored. On release, the
 * drag vector picks a neighbouring planar photo of the group through PlanarPhotos, which is then
 * opened through NearbyStreetlevelPhotoClick.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * In an aerial photo view, a drag over more than a quarter of the view switches to the planar
 * photo of the group on that side: a drag to the left shows the photo to the right, a drag down
 * the photo forward, and so on.
 */
public class SwitchPlanarDrag extends MouseDrag {

    private MapViewer viewer;
    private MobileProject project;
    private MobileResourceView resourceView;
    private PhotoObject photo;
    private Point start;

    public SwitchPlanarDrag(MapViewer viewer, MobileProject project, MobileResourceView resourceView) {
        this.viewer = viewer;
        this.project = project;
        this.resourceView = resourceView;
    }

    /**
     * The photo the view shows now, or null.
     */
    public void updatePhotoObject(PhotoObject photo) {
        this.photo = photo;
    }

    @Override
    public String getName() {
        return "SwitchPlanarDrag";
    }

    @Override
    public boolean isActive() {
        // The drag is active exactly while a press point is stored.
        return start != null;
    }

    @Override
    public boolean acceptsPress(MouseEvent event) {
        return photo != null && photo.isPlanarPhoto();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        start = event.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (start == null)
            return;
        int dx = event.getX() - start.x;
        int dy = event.getY() - start.y;
        // The press point is cleared before the search, so the drag ends even if the search finds
        // nothing.
        start = null;
        // A quarter of the view width is the threshold for both axes; for example, width 800 needs
        // more than 200 pixels.
        int minimum = viewer.getViewComponent().getDisplayViewProjection().getWidth() / 4;
        PhotoObject next = null;
        // The horizontal move wins ties. A drag left (dx < 0) asks for the right photo, and a drag
        // down (dy > 0) asks for the forward photo.
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > minimum)
            next = PlanarPhotos.findLeftRightPlanarPhoto(project, photo, dx < 0);
        else if (Math.abs(dy) > minimum)
            next = PlanarPhotos.findForwardBackwardPlanarPhoto(project, photo, dy > 0);
        // Called even when next is null, which happens when the drag was too short or no neighbour
        // matched.
        NearbyStreetlevelPhotoClick.openPhoto(resourceView, next);
    }
}
