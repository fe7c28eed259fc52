package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.layer.Layer;

/**
 * Tool with function to get intersection of layer with view.
 */
public final class LayerIntersection {

    /** Constructor */
    private LayerIntersection() {
    }

    /** Create ray, based on point and direction angles.
     *
     * @param point Point from where the ray is starting
     * @param panAngle Pan angle
     * @param tiltAngle Tilt angle
     * @return Ray to the given direction
     * @throws Exception In case of error
     */
    public static OLine3D createRay(Coordinate point, double panAngle, double tiltAngle)
            throws Exception {

        // Direction in view space; Y and Z are swapped when building the world point
        OPoint3D direction = new OPoint3D(0.0, 0.0, 1.0, true);
        // Tilt is applied before pan. The rotations do not commute, so swapping them changes the
        // direction.
        ViewProjection.rotateTilt(direction, tiltAngle);
        ViewProjection.rotatePan(direction, panAngle);

        // Create ray from point along the direction
        OPoint3D pointFrom = OPoint3D.fromCoordinate(point, false);
        // View Y (up) becomes world Z and view Z becomes world Y. pointTo lies one unit of the
        // rotated direction away from pointFrom.
        OPoint3D pointTo = new OPoint3D(pointFrom.getX() + direction.getX(),
                pointFrom.getY() + direction.getZ(), pointFrom.getZ() + direction.getY(), false);
        return new OLine3D(pointFrom, pointTo, false);
    }

    /** Get intersection position of layer with a ray.
     * Note: only the view buffer is used, no display component.
     *
     * @param layer Layer to use for intersection
     * @param crsId CRS definition of the layer geometries and ray point
     * @param ray Ray for intersection search.
     * @return Intersection with ray
     * @throws Exception In case of error
     */
    public static ViewCursorPosition getIntersection(Layer layer, String crsId, OLine3D ray)
            throws Exception {

        // Pan and tilt are recovered from the ray so the search view looks along it from its first
        // point.
        double panAngle = ViewProjection.getPanAngle(ray.getDirection());
        double tiltAngle = ViewProjection.getTiltAngle(ray.getDirection());

        // Create view for intersection search
        double fieldOfView = 10.0; // [degree]
        // A 128x128 buffer with a 10 degree field of view; each pixel spans about 10/128 ≈ 0.078
        // degrees.
        int bufferSearchSizeXY = 128; // [pixel]
        double altitude = 1.0;
        ViewRaster bufferSearch = ViewRasterPerspective.create(
                1.0, bufferSearchSizeXY, bufferSearchSizeXY,
                ViewRasterPerspective.getPixelSizeForFOV(bufferSearchSizeXY, fieldOfView, altitude));
        ViewProjection globalSearchProjection = new ViewProjection(
                ray.getPoint0(), crsId, panAngle, tiltAngle, 0.0, bufferSearch);

        // Create view and render buffer, without using display component
        ViewDefinition view = ViewDefinition.createFromProjection(globalSearchProjection);
        // Only the given layer is rendered, into an offscreen mono buffer whose depth buffer is
        // searched below.
        RenderManager renderManager = RenderManager.createForView(view);
        DisplayBufferMono displayBuffer = new DisplayBufferMono(view);
        layer.renderDisplayBuffer(renderManager, displayBuffer);

        // Cursor properties
        ViewCursorProperties cursorProperties = new ViewCursorProperties();
        // Search window between 32 and 64 pixels, needing at least 5 depth points for a position.
        cursorProperties.setMinimumSize(32);
        cursorProperties.setMaximumSize(64);
        cursorProperties.setMinimumPointCount(5);
        // The center pixel (64, 64) lies on the ray, so the cursor is computed there.
        return ViewCursor.calculateCursorPosition(
                globalSearchProjection, displayBuffer.getViewBuffer().getDepthBuffer(),
                bufferSearch.getWidth() / 2, bufferSearch.getHeight() / 2, cursorProperties, false, 0.0);
    }

}
