/*
 * Lets the user draw a straight two-point path on the 2D map and optionally give it a width. It
 * acts as a viewport function that is also its own overlay and mouse listener, and activate
 * registers all three. mouseMoved keeps a hover point, and mouseClicked fills firstPoint and then
 * secondPoint. Each repaint runs renderViewportOverlay, which draws a rubber-band line or, once
 * both points exist, the segment plus a width rectangle that follows the hover point. Rendering
 * stores that width in thickness, and commitPath reads it, so the most recent paint decides the
 * committed width.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.TreeMap;

public final class DrawPathOn2DMapOnlyLines extends AbstractFunction implements I_ViewportOverlay, MouseListener, MouseMotionListener {

    /**
     * Source of the function group, viewport, path component and path controller, and of the
     * colours and coordinate conversions used below.
     */
    private ControlManager controlManager;
    private ViewportFunctionGroup functionGroup;
    private I_ViewportComponent viewportComponent;
    private Cursor activeCursor;
    /**
     * The first and second clicked points, in the path component's reference CRS rather than in
     * pixels. secondPoint is only set while firstPoint is set.
     */
    private Coord2dDouble firstPoint;
    private Coord2dDouble secondPoint;
    /**
     * The last mouse position in the reference CRS. It is updated on every move but only drawn
     * once firstPoint exists.
     */
    private Coord2dDouble hoverPoint;
    /**
     * Metric width of the rectangle, written by renderViewportOverlay and consumed by commitPath.
     * Zero means no width has been drawn yet, and commitPath then falls back to the manager's
     * default.
     */
    private double thickness;
    /**
     * Tracks registration so that deactivate only removes the overlay and listeners when activate
     * has added them.
     */
    private boolean activated;

    public DrawPathOn2DMapOnlyLines(ControlManager controlManager) throws Exception {
        this.controlManager = controlManager;
        this.functionGroup = this.controlManager.getStandardFunctionGroup();
        this.viewportComponent = this.controlManager.getViewportComponent();
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return functionGroup;
    }

    @Override
    public final String getName() {
        return "Draw Path";
    }

    public final String getDisplayName() {
        return getName();
    }

    public final Image getDisplayIcon() {
        return ControlManager.getConstructionCursorImageName();
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    public final void setActiveCursor(Cursor activeCursor) {
        this.activeCursor = activeCursor;
    }

    @Override
    public final void activate() {
        Message.print("DrawPathOn2DMapOnlyLines", "Activate Function");
        this.activated = true;
        viewportComponent.addOverlay(this);
        viewportComponent.getComponent().addMouseListener(this);
        viewportComponent.getComponent().addMouseMotionListener(this);
        viewportComponent.getComponent().repaint();
    }

    /**
     * Returns early when not activated, so repeated calls are harmless. Otherwise it unregisters
     * everything activate added, closes the function, and resets all three points and thickness so
     * the next activation starts with no clicks.
     */
    public final void deactivate() {
        if (!activated) {
            return;
        }
        Message.print("DrawPathOn2DMapOnlyLines", "Deactivate Function");
        this.activated = false;
        viewportComponent.removeOverlay(this);
        viewportComponent.getComponent().removeMouseListener(this);
        viewportComponent.getComponent().removeMouseMotionListener(this);
        close();
        firstPoint = null;
        secondPoint = null;
        hoverPoint = null;
        thickness = 0;

        // Only the tenth flag of this toggle-button reset is true.
        controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false);
        controlManager.getPathComponent().setToggleButtonDrawOn2DMapOnlyLines();
        viewportComponent.getComponent().repaint();
    }

    public final boolean isActivated() {
        return activated;
    }

    /**
     * Places the label at the integer midpoint of two pixel positions, shifted up and left by
     * offset. For example, (100,40) and (200,80) with offset 12 put the text at (138,48).
     */
    private static void drawDistanceLabel(Graphics2D graphics, Coord2dDouble point0, Coord2dDouble point1, String label, int offset) {
        int midX = (int) (point0.getX() + (int) point1.getX()) / 2;
        int midY = (int) (point0.getY() + (int) point1.getY()) / 2;
        DrawGraphicsUtil.drawText(graphics, midX - offset, midY - offset, label, ControlManager.getColor());
    }

    /**
     * Draws nothing unless this function is the manager's active one. It assumes the path
     * component has a point cloud data set, because its bounds centre anchors the metric plane
     * used for every distance label.
     */
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition, TreeMap parameters) {
        if (!functionGroup.getManager().isActiveFunction(this)) {
            return;
        }

        /*
         * Save rendering hints that might be changed.
         */
        Composite composite = graphics.getComposite();
        // These four graphics settings are restored in the finally block, so other overlays
        // painted on the same Graphics2D are not affected, even when drawing throws.
        RenderingHints renderingHints = graphics.getRenderingHints();
        Color color = graphics.getColor();
        Stroke stroke = graphics.getStroke();

        /*
         * Now draw the path lines over the map.
         */
        graphics.setColor(ControlManager.getColor());
        graphics.setStroke(new BasicStroke(ControlManager.getStroke()));
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ControlManager.getComposite()));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            DataSet pointCloudDataSet = this.controlManager.getPathComponent().getPointCloudDataSet();
            String referenceCRS = this.controlManager.getPathComponent().getReferenceCRS();
            SpatialBounds pointCloudBounds = pointCloudDataSet.getBounds();
            // A local metric CRS centred on the point cloud. Distances are measured after
            // transforming into it, so labels show metric lengths rather than differences in
            // reference-CRS units.
            String metricCrs = LocalGeoGraphicPlane.createMetricCRS(referenceCRS, pointCloudBounds.getCenter3D());

            // State after one click: the anchor handle, plus a line to the hover point labelled
            // with its metric length when the mouse has moved.
            if (this.firstPoint != null && this.secondPoint == null) {
                Coord2dDouble rendered_1 = ControlManager.getRenderCoordinate(viewDefinition, this.firstPoint, referenceCRS);
                int x0 = (int) rendered_1.getX();
                int y0 = (int) rendered_1.getY();
                if (this.hoverPoint != null) {
                    Coord2dDouble rendered_2 = ControlManager.getRenderCoordinate(viewDefinition, this.hoverPoint, referenceCRS);
                    int x1 = (int) rendered_2.getX();
                    int y1 = (int) rendered_2.getY();
                    DrawGraphicsUtil.drawConnectionLineXY(graphics, x0, y0, x1, y1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    double distance_3d_first_hover = CoordinateUtils.distance2D(ControlManager.transformCoordinateTo(this.firstPoint, referenceCRS, metricCrs), ControlManager.transformCoordinateTo(this.hoverPoint, referenceCRS, metricCrs));
                    String strDistance_3d_first_hover = UnitManager.getUnitValue1(distance_3d_first_hover, 3, true, false, null, null);
                    drawDistanceLabel(graphics, rendered_1, rendered_2, strDistance_3d_first_hover, 0);

                }
                DrawGraphicsUtil.drawHandleOverlayImage(graphics, x0, y0, ControlManager.getImage(), ControlManager.getComposite());
            } else if (this.firstPoint != null && this.secondPoint != null) {

                /*
                 * first and second point
                 */
                Coord2dDouble rendered_1 = ControlManager.getRenderCoordinate(viewDefinition, this.firstPoint, referenceCRS);
                int x0 = (int) rendered_1.getX();
                int y0 = (int) rendered_1.getY();

                Coord2dDouble rendered_2 = ControlManager.getRenderCoordinate(viewDefinition, this.secondPoint, referenceCRS);
                int x1 = (int) rendered_2.getX();
                int y1 = (int) rendered_2.getY();

                // Geometry is done on the reference-CRS coordinates, and only the results are
                // converted to screen positions.
                OPoint2D firstPoint2D = new OPoint2D(this.firstPoint.getX(), this.firstPoint.getY(), false);
                OPoint2D secondPoint2D = new OPoint2D(this.secondPoint.getX(), this.secondPoint.getY(), false);

                //third (hover) point
                if (this.hoverPoint != null) {

                    OPoint2D hoverPoint2D = new OPoint2D(this.hoverPoint.getX(), this.hoverPoint.getY(), false);
                    OLine2D line = new OLine2D(firstPoint2D, secondPoint2D, false);
                    // The hover point's perpendicular distance to the line through both clicks
                    // becomes the half-width. For example, clicks at (0,0) and (10,0) with the
                    // hover point at (4,3) give a distance of 3.
                    OPoint2D projectionPoint = line.getProjectionPoint(hoverPoint2D);
                    double distance = projectionPoint.getDistance(hoverPoint2D);
                    OPoint2D perpendicularPlus_on_second;
                    OPoint2D perpendicularMinus_on_second;
                    OPoint2D perpendicularPlus_on_first;
                    OPoint2D perpendicularMinus_on_first;

                    {
                        // Offsetting each end point by plus and minus distance along the
                        // perpendicular through it gives four corners, a rectangle centred on the
                        // segment with a full width of twice the distance.
                        OLine2D perpendicular_from_second = line.getPerpendicular(secondPoint2D);
                        perpendicularPlus_on_second = perpendicular_from_second.getPointAtDistance(distance);
                        perpendicularMinus_on_second = perpendicular_from_second.getPointAtDistance(-distance);
                    }
                    {
                        OLine2D perpendicular_from_first = line.getPerpendicular(firstPoint2D);
                        perpendicularPlus_on_first = perpendicular_from_first.getPointAtDistance(distance);
                        perpendicularMinus_on_first = perpendicular_from_first.getPointAtDistance(-distance);
                    }

                    // drawing/render

                    Coord2dDouble rendered_plus_1 = new Coord2dDouble(perpendicularPlus_on_second.getX(), perpendicularPlus_on_second.getY());
                    rendered_plus_1 = ControlManager.getRenderCoordinate(viewDefinition, rendered_plus_1, referenceCRS);

                    Coord2dDouble rendered_minus_1 = new Coord2dDouble(perpendicularMinus_on_second.getX(), perpendicularMinus_on_second.getY());
                    rendered_minus_1 = ControlManager.getRenderCoordinate(viewDefinition, rendered_minus_1, referenceCRS);

                    Coord2dDouble rendered_plus_0 = new Coord2dDouble(perpendicularPlus_on_first.getX(), perpendicularPlus_on_first.getY());
                    rendered_plus_0 = ControlManager.getRenderCoordinate(viewDefinition, rendered_plus_0, referenceCRS);

                    Coord2dDouble rendered_minus_0 = new Coord2dDouble(perpendicularMinus_on_first.getX(), perpendicularMinus_on_first.getY());
                    rendered_minus_0 = ControlManager.getRenderCoordinate(viewDefinition, rendered_minus_0, referenceCRS);

                    int x_plus_1 = (int) rendered_plus_1.getX();
                    int y_plus_1 = (int) rendered_plus_1.getY();
                    int x_minus_1 = (int) rendered_minus_1.getX();
                    int y_minus_1 = (int) rendered_minus_1.getY();

                    int x_plus_0 = (int) rendered_plus_0.getX();
                    int y_plus_0 = (int) rendered_plus_0.getY();
                    int x_minus_0 = (int) rendered_minus_0.getX();
                    int y_minus_0 = (int) rendered_minus_0.getY();

                    // Draws the four sides: across the second end, along the plus side, across the
                    // first end, and along the minus side.
                    DrawGraphicsUtil.drawConnectionLineXY(graphics, x_plus_1, y_plus_1, x_minus_1, y_minus_1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    DrawGraphicsUtil.drawConnectionLineXY(graphics, x_plus_1, y_plus_1, x_plus_0, y_plus_0, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    DrawGraphicsUtil.drawConnectionLineXY(graphics, x_plus_0, y_plus_0, x_minus_0, y_minus_0, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    DrawGraphicsUtil.drawConnectionLineXY(graphics, x_minus_1, y_minus_1, x_minus_0, y_minus_0, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());

                    // The width is the metric distance between the two corners at the second end.
                    // With the half-width of 3 above, that span is 6 before the metric transform.
                    // It is kept in the field so a following click commits it.
                    thickness = CoordinateUtils.distance2D(ControlManager.transformCoordinateTo(perpendicularPlus_on_second.getCoordinate(), referenceCRS, metricCrs), ControlManager.transformCoordinateTo(perpendicularMinus_on_second.getCoordinate(), referenceCRS, metricCrs));
                    String strThickness = UnitManager.getUnitValue1(thickness, 1, true, false, null, null);
                    drawDistanceLabel(graphics, rendered_plus_1, rendered_minus_1, strThickness, 12);

                }
                //lines
                DrawGraphicsUtil.drawConnectionLineXY(graphics, x0, y0, x1, y1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());

                //image
                DrawGraphicsUtil.drawHandleOverlayImage(graphics, x0, y0, ControlManager.getImage(), ControlManager.getComposite());
                DrawGraphicsUtil.drawHandleOverlayImage(graphics, x1, y1, ControlManager.getImage(), ControlManager.getComposite());

                //distance 2D
                double distance_3d_first_second = CoordinateUtils.distance2D(ControlManager.transformCoordinateTo(this.firstPoint, referenceCRS, metricCrs), ControlManager.transformCoordinateTo(this.secondPoint, referenceCRS, metricCrs));
                String strDistance_3d_first_second = UnitManager.getUnitValue1(distance_3d_first_second, 3, true, false, null, null);

                drawDistanceLabel(graphics, rendered_1, rendered_2, strDistance_3d_first_second, 0);
            }
            // Releases the metric CRS created for this paint, if one was created.
            if (!Strings.equals(metricCrs, referenceCRS)) LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCrs), true);
        } catch (Exception exception) {
            // Errors are logged and not thrown, so a failed paint does not stop the viewport from
            // repainting.
            Message.printError("DrawPathOn2DMapOnlyLines", exception, "Error while render");
        } finally {
            graphics.setComposite(composite);
            graphics.setRenderingHints(renderingHints);
            graphics.setColor(color);
            graphics.setStroke(stroke);
        }
    }

    private void commitPath() {
        // Without a width from rendering, the manager's default thickness is used.
        if (thickness <= 0) {
            thickness = controlManager.getThickness();
        }
        DataSet pointCloudDataSet = this.controlManager.getPathComponent().getPointCloudDataSet();
        String referenceCRS = this.controlManager.getPathComponent().getReferenceCRS();
        double bias_z = this.controlManager.getPathComponent().getExtraZValue();    // get z

        // Each clicked 2D point is turned into a 3D coordinate from the point cloud data set and
        // the extra Z value, and the two are joined into a single line.
        SPath sPath = new SPath(CoordinateModel.CM_3D);
        sPath.moveTo(ControlManager.getDrapedCoordinate(pointCloudDataSet, bias_z, this.firstPoint, referenceCRS));
        sPath.lineTo(ControlManager.getDrapedCoordinate(pointCloudDataSet, bias_z, this.secondPoint, referenceCRS));
        SpatialLine spatialLine = new SpatialLine(sPath);
        controlManager.getPathController().setPathWithSpatialObject(true, spatialLine, referenceCRS);
        controlManager.getPathComponent().informPathListener(true, thickness);
        // Only thickness is reset here. The clicked points stay set until deactivate clears them.
        thickness = 0;
        controlManager.getPathComponent().clearPanel();
        controlManager.getPathComponent().setToggleButtonDrawOn2DMapOnlyLines();
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // Ignores clicks while another function is active, and ignores any button other than the
        // primary one.
        if (!functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        if (event.getButton() != MouseEvent.BUTTON1) { // only the primary mouse button
            return;
        }

        // Third click: both points exist, so the path is committed with the current width.
        if (this.firstPoint != null && this.secondPoint != null) {
            commitPath();
        } else if (this.firstPoint == null) {
            this.firstPoint = ControlManager.getSystemCoordinate(viewportComponent.getViewDefinition(), new Point2D.Double(event.getX(), event.getY()), controlManager.getPathComponent().getReferenceCRS());
            Message.print("DrawPathOn2DMapOnlyLines", "First system point : " + this.firstPoint);
        } else {
            this.secondPoint = ControlManager.getSystemCoordinate(viewportComponent.getViewDefinition(), new Point2D.Double(event.getX(), event.getY()), controlManager.getPathComponent().getReferenceCRS());
            Message.print("DrawPathOn2DMapOnlyLines", "Second system point : " + this.secondPoint);
            // A second click on the first point is discarded, so a zero-length segment never
            // reaches commitPath. When the panel does not ask for a width, the path is committed
            // on the second click and the rectangle step is skipped.
            if (this.secondPoint.isEqual(this.firstPoint)) {
                Message.print("DrawPathOn2DMapOnlyLines", "Clear second system point");
                secondPoint = null;
            } else if (!controlManager.getPathComponent().drawThickness()) {
                commitPath();
            }
        }
        viewportComponent.getComponent().repaint();
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        if (!functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        // Stores the position and repaints, which lets the rubber band and the rectangle follow
        // the mouse.
        this.hoverPoint = ControlManager.getSystemCoordinate(viewportComponent.getViewDefinition(), new Point2D.Double(event.getX(), event.getY()), controlManager.getPathComponent().getReferenceCRS());
        viewportComponent.getComponent().repaint();
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
    }
}
