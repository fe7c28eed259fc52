package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;

import java.awt.Component;

/**
 * Contains a measurement location in a viewer: the viewer and its projection, the position
 * (pixel, world and optional object snapping), an optional plane and an optional cursor position.
 */
public final class ViewerMeasurement {

    /* Viewer for which the measurement occurs */
    private MapViewer viewer;
    // Information to define a measurement location
    private ViewProjection projection;
    private OPoint3D pixel;
    private OPoint3D worldPosition;
    private ViewCursorPosition cursorPosition;
    private SnapPoint snap;
    private OPlane3D plane;
    private Component viewerComponent;

    /**
     * Creates a new {@link ViewerMeasurement} with no cursor position.
     */
    public ViewerMeasurement(MapViewer viewer, ViewProjection projection, OPoint3D pixel, OPoint3D worldPosition) {
        // viewer must not be null, because its view component is read at the end of the
        // constructor.
        this.viewer = viewer;
        this.projection = projection;
        // pixel must not be null, because setPixel dereferences it.
        setPixel(pixel);
        this.worldPosition = worldPosition;
        snap = null;
        plane = null;
        this.viewerComponent = viewer.getViewComponent().getComponent();
    }


    /**
     * worldPosition is taken from cursorPosition, or is null when there is no cursor position.
     */
    public static ViewerMeasurement createWithCursorPosition(MapViewer viewer, ViewProjection projection, OPoint3D pixel, ViewCursorPosition cursorPosition) {
        ViewerMeasurement viewerMeasurement;
        if (cursorPosition == null)
            viewerMeasurement = new ViewerMeasurement(viewer, projection, pixel, null);
        else
            viewerMeasurement = new ViewerMeasurement(viewer, projection, pixel, cursorPosition.getPosition());
        // Set after construction because the constructor has no cursor parameter.
        viewerMeasurement.cursorPosition = cursorPosition;
        return viewerMeasurement;
    }

    /**
     * Gets the value of viewer.
     *
     * @return the viewer value.
     */
    public final MapViewer getViewer() {
        return viewer;
    }

    /**
     * Gets the view component of the viewer.
     *
     * @return the view component.
     */
    public final ViewerComponent getViewComponent() {
        return viewer.getViewComponent();
    }

    /**
     * Compares by identity against the viewer's current view component, not the stored AWT
     * component.
     */
    public final boolean sameViewComponent(ViewerComponent viewerComponent) {
        if (getViewComponent() == viewerComponent)
            return true;
        return false;
    }

    /**
     * Gets the viewer projection.
     *
     * @return the projection.
     */
    public final ViewProjection getProjection() {
        return projection;
    }

    /**
     * Gets the pixel.
     *
     * @return the pixel.
     */
    public final OPoint3D getPixel() {
        return pixel;
    }

    /**
     * Sets the pixel value.
     *
     * @param pixel pixel value.
     */
    public final void setPixel(OPoint3D pixel) {
        // Only the asImmutable form is stored. copy and copyTo pass this stored value on directly.
        this.pixel = pixel.asImmutable();
    }

    /**
     * Gets the worldPosition.
     *
     * @return the worldPosition.
     */
    public final OPoint3D getWorldPosition() {
        return worldPosition;
    }

    public final CRSCoordinate getWorldCoordinate() {
        if (worldPosition == null)
            return null;
        // The CRS is read from the viewer at call time, so it follows any later change of the view
        // CRS.
        return new CRSCoordinate(viewer.getViewCRS(), worldPosition.getCoordinate());
    }

    /**
     * Sets the worldPosition value.
     *
     * @param worldPosition worldPosition value.
     */
    public final void setWorldPosition(OPoint3D worldPosition) {
        this.worldPosition = worldPosition;
    }

    /**
     * Gets the value of cursorPosition.
     *
     * @return the cursorPosition value.
     */
    public final ViewCursorPosition getCursorPosition() {
        return cursorPosition;
    }

    /**
     * To determine if this position corresponds to a snap position.
     *
     * @return true if a snap point is set.
     */
    public final boolean isSnap() {
        if (snap != null)
            return true;
        return false;
    }

    /**
     * Set the snap.
     */
    public final void setSnap(SnapPoint snap) {
        this.snap = snap;
    }

    public final CRSCoordinate getSnapCoordinate() {
        if (snap == null)
            return null;
        return snap.getCoordinate();
    }

    /**
     * False when there is no snap.
     */
    public final boolean isSnapZChanged() {
        if (snap == null)
            return false;
        return snap.isZChanged();
    }

    /**
     * Gets the plane.
     *
     * @return the plane value.
     */
    public final OPlane3D getPlane() {
        return plane;
    }

    /**
     * Sets the plane value.
     *
     * @param plane plane value.
     */
    public final void setPlane(OPlane3D plane) {
        this.plane = plane;
    }

    /**
     * Identity comparison. A null on either side never matches.
     */
    public final boolean sameViewerComponent(Component c) {
        if (viewerComponent == null || c == null)
            return false;

        if (viewerComponent == c)
            return true;
        return false;
    }

    public final Component getViewerComponent() {
        return viewerComponent;
    }

    public final void setViewerComponent(Component viewerComponent) {
        this.viewerComponent = viewerComponent;
    }

    /**
     * Get a line ray to check the intersection with plane on a pixel.
     */
    public final OLine3D getRay(double length) {
        // The ray is rebuilt from the stored pixel and projection on each call.
        OLine3D line = DrawUtil.getLineRayFromPixel(projection, pixel);
        // Set the length to show the line
        line.getPointAtDistanceTo(length, line.getPoint1());
        return line;
    }

    /**
     * A shallow copy: worldPosition, snap, plane and cursorPosition are shared with the original.
     * viewerComponent is reassigned because the constructor resets it from the viewer.
     */
    public final ViewerMeasurement copy() {
        ViewerMeasurement viewerMeasurement = new ViewerMeasurement(viewer, projection, pixel, worldPosition);
        viewerMeasurement.cursorPosition = cursorPosition;
        viewerMeasurement.snap = snap;
        viewerMeasurement.plane = plane;
        viewerMeasurement.viewerComponent = viewerComponent;

        return viewerMeasurement;
    }

    /**
     * Overwrites every field of the target, including its viewer, with references shared with this
     * object.
     */
    public final void copyTo(ViewerMeasurement viewerMeasurement) {
        viewerMeasurement.viewer = viewer;
        viewerMeasurement.projection = projection;
        viewerMeasurement.pixel = pixel;
        viewerMeasurement.worldPosition = worldPosition;
        viewerMeasurement.cursorPosition = cursorPosition;
        viewerMeasurement.snap = snap;
        viewerMeasurement.plane = plane;
        viewerMeasurement.viewerComponent = viewerComponent;
    }

    /**
     * Only the projection and pixel are compared. World position, snap, plane and cursor position
     * are ignored.
     */
    public final boolean same(ViewerMeasurement viewerMeasurement) {
        if (!viewerMeasurement.projection.same(projection))
            return false;
        if (!viewerMeasurement.pixel.isEqual(pixel))
            return false;
        return true;
    }
}
