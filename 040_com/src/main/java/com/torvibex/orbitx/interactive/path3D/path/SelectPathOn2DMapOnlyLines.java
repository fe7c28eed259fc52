/*
 * Turns one segment of a selected line object on the 2D map into a two-point path with a width.
 * When the object list holds exactly one line, changedObjects picks the segment crossed by the
 * last press-and-drag gesture (or the first segment) and stores its endpoints in the reference
 * CRS. The path is committed at once, or after the user sets a width by hovering and then
 * left-clicks. The overlay draws the segment, its length in metres and, while the mouse hovers, a
 * width rectangle whose size is kept in thickness for commitPath. activate registers the overlay,
 * mouse, object-list and function listeners; deactivate removes them and resets all state.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * State is shared between the mouse callbacks, which record positions, renderViewportOverlay,
 * which reads them and sets thickness, and changedObjects or mouseClicked, which consume them in
 * commitPath.
 */
public final class SelectPathOn2DMapOnlyLines implements I_ViewportOverlay,
        ObjectListListener, ViewportFunctionManager.FunctionListener, MouseListener, MouseMotionListener {

    private ControlManager controlManager;
    private ViewportFunctionGroup functionGroup;
    private I_ViewportComponent viewportComponent;
    private SelectFunction selectFunction;
    /**
     * Segment start in the reference CRS; null until changedObjects picks a segment, and null
     * again after deactivate.
     */
    private Coord3dDouble startCoordinate;
    private Coord3dDouble endCoordinate;
    /**
     * Last mouse position in the reference CRS; it drives the rubber band before an end exists and
     * the width preview after.
     */
    private Coord2dDouble hoverCoordinate;
    /**
     * Press and drag positions form the gesture segment that changedObjects tests against the
     * line's segments; mousePressed clears the drag so a plain click leaves it null.
     */
    private Coord2dDouble pressCoordinate;
    private Coord2dDouble dragCoordinate;
    /**
     * Full width in metric units, set by each hover render; zero means "not set", so commitPath
     * falls back to the control manager's default.
     */
    private double thickness;
    /**
     * Guards deactivate so that a second call, or one made before activate, does not unregister
     * listeners or reset the toggle buttons again.
     */
    private boolean activated;

    public SelectPathOn2DMapOnlyLines(ControlManager controlManager) throws Exception {
        this.controlManager = controlManager;
        functionGroup = this.controlManager.getStandardFunctionGroup();
        this.viewportComponent = this.controlManager.getViewportComponent();
        this.selectFunction = this.controlManager.getStandardFunctionGroup().getSelectFunction();
    }

    /**
     * The select function is made active before this object registers as a function listener;
     * activatedFunction also returns early while the select function is active, so activating does
     * not undo itself.
     */
    public void activate() {
        Message.print("SelectPathOn2DMapOnlyLines", "Activate Function");
        activated = true;
        this.viewportComponent.addOverlay(this);
        controlManager.getViewportFunctionManager2D().setActiveFunction(this.selectFunction);
        this.viewportComponent.getComponent().addMouseListener(this);
        this.viewportComponent.getComponent().addMouseMotionListener(this);
        controlManager.getObjectList().addListener(this);
        controlManager.getViewportFunctionManager2D().addListener(this);
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Safe to call repeatedly; everything after the guard runs only on the transition from active
     * to inactive.
     */
    public void deactivate() {
        if (!activated) {
            return;
        }
        Message.print("SelectPathOn2DMapOnlyLines", "Deactivate Function");
        activated = false;
        this.viewportComponent.removeOverlay(this);
        this.viewportComponent.getComponent().removeMouseListener(this);
        this.viewportComponent.getComponent().removeMouseMotionListener(this);
        controlManager.getObjectList().removeListener(this);
        controlManager.getViewportFunctionManager2D().removeListener(this);
        startCoordinate = null;
        endCoordinate = null;
        hoverCoordinate = null;
        pressCoordinate = null;
        dragCoordinate = null;
        thickness = 0;
        controlManager.getPathComponent().clearAllToggleButtons(false,
                false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false);
        controlManager.getPathComponent().setToggleButtonSelectOn2DMapOnlyLines();
        this.viewportComponent.getComponent().repaint();
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Places the label at the integer midpoint of two screen points, shifted up-left by offset on
     * both axes; for example, start (10,20), end (30,40) and offset 12 give x = 20-12 = 8 and y =
     * 30-12 = 18.
     */
    private static void drawLengthLabel(Graphics2D graphics2D, Coord2dDouble start, Coord2dDouble end, String text, int offset) {
        int x = (int) (start.getX() + (int) end.getX()) / 2 - offset;
        int y = (int) (start.getY() + (int) end.getY()) / 2 - offset;
        DrawGraphicsUtil.drawText(graphics2D, x, y, text, ControlManager.getColor());
    }

    /**
     * Composite, rendering hints and colour are saved first and restored in finally, so the
     * overlay's antialiasing and alpha settings do not leak into later viewport painting.
     */
    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition, TreeMap treeMap) {
        Composite old = g.getComposite();
        RenderingHints oldRenderingHints = g.getRenderingHints();
        Color oldColor = g.getColor();
        g.setColor(ControlManager.getColor());
        g.setStroke(new BasicStroke(ControlManager.getStroke()));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ControlManager.getComposite()));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            DataSet pointCloudDataSet = controlManager.getPathComponent().getPointCloudDataSet();
            String crs = controlManager.getPathComponent().getReferenceCRS();
            SpatialBounds bounds = pointCloudDataSet.getBounds();
            // Lengths are measured in a metric CRS local to the centre of the point cloud's
            // bounds, created on each render and dropped at the end if it differs from the
            // reference CRS.
            String mCRS = LocalGeoGraphicPlane.createMetricCRS(crs, bounds.getCenter3D());
            // Three states: with no start, nothing is drawn; with a start only, a rubber band runs
            // to the cursor; with both ends, the segment is drawn, plus the width rectangle while
            // hovering.
            if (startCoordinate != null) {
                if (endCoordinate == null) {
                    Coord2dDouble start = ControlManager.getRenderCoordinate(viewDefinition, startCoordinate, crs);
                    int sX = (int) start.getX();
                    int sY = (int) start.getY();

                    if (hoverCoordinate != null) {
                        Coord2dDouble hover = ControlManager.getRenderCoordinate(viewDefinition, hoverCoordinate, crs);
                        int eX = (int) hover.getX();
                        int eY = (int) hover.getY();
                        DrawGraphicsUtil.drawConnectionLineXY(g, sX, sY, eX, eY, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                        DrawGraphicsUtil.drawHandleOverlayImage(g, eX, eY, ControlManager.getImage(), ControlManager.getComposite());
                        // Distance is taken between metric-transformed coordinates, not screen
                        // pixels, so the label does not change with zoom.
                        double lenght = CoordinateUtils.distance2D(ControlManager.transformCoordinateTo(startCoordinate, crs, mCRS), ControlManager.transformCoordinateTo(hoverCoordinate, crs, mCRS));
                        String labelLenght = UnitManager.getUnitValue1(lenght, 3, true, false, null, null);
                        drawLengthLabel(g, start, hover, labelLenght, 0);
                    }
                    DrawGraphicsUtil.drawHandleOverlayImage(g, sX, sY, ControlManager.getImage(), ControlManager.getComposite());
                } else {
                    Coord2dDouble start = ControlManager.getRenderCoordinate(viewDefinition, startCoordinate, crs);
                    int sX = (int) start.getX();
                    int sY = (int) start.getY();
                    Coord2dDouble end = ControlManager.getRenderCoordinate(viewDefinition, endCoordinate, crs);
                    int eX = (int) end.getX();
                    int eY = (int) end.getY();

                    // The rectangle geometry is worked out in reference-CRS map units from X/Y
                    // only; each corner is converted to screen coordinates afterwards.
                    OPoint2D s = new OPoint2D(startCoordinate.getX(), startCoordinate.getY(), false);
                    OPoint2D e = new OPoint2D(endCoordinate.getX(), endCoordinate.getY(), false);
                    if (hoverCoordinate != null) {
                        // Rectangle around the segment, as wide as the cursor's distance from it
                        OPoint2D m = new OPoint2D(hoverCoordinate.getX(), hoverCoordinate.getY(), false);
                        OLine2D base = new OLine2D(s, e, false);
                        // The cursor is projected onto the base line, and the distance from that
                        // foot point is the rectangle's half-width.
                        OPoint2D near = base.getProjectionPoint(m);
                        double distance = near.getDistance(m);

                        // Corners lie on the perpendiculars through e and s at plus and minus
                        // distance; for example, the segment (0,0)-(10,0) with the cursor at (5,3)
                        // gives corners (10,±3) and (0,±3), so the width is 6.
                        OLine2D perpendicularLine = base.getPerpendicular(e);
                        OPoint2D ge = perpendicularLine.getPointAtDistance(distance);
                        OPoint2D fe = perpendicularLine.getPointAtDistance(-distance);
                        perpendicularLine = base.getPerpendicular(s);
                        OPoint2D gs = perpendicularLine.getPointAtDistance(distance);
                        OPoint2D fs = perpendicularLine.getPointAtDistance(-distance);

                        Coord2dDouble gee = new Coord2dDouble(ge.getX(), ge.getY());
                        gee = ControlManager.getRenderCoordinate(viewDefinition, gee, crs);

                        Coord2dDouble fee = new Coord2dDouble(fe.getX(), fe.getY());
                        fee = ControlManager.getRenderCoordinate(viewDefinition, fee, crs);

                        Coord2dDouble gse = new Coord2dDouble(gs.getX(), gs.getY());
                        gse = ControlManager.getRenderCoordinate(viewDefinition, gse, crs);

                        Coord2dDouble fse = new Coord2dDouble(fs.getX(), fs.getY());
                        fse = ControlManager.getRenderCoordinate(viewDefinition, fse, crs);

                        int gxe = (int) gee.getX();
                        int gye = (int) gee.getY();
                        int fxe = (int) fee.getX();
                        int fye = (int) fee.getY();

                        int gxs = (int) gse.getX();
                        int gys = (int) gse.getY();
                        int fxs = (int) fse.getX();
                        int fys = (int) fse.getY();

                        // Draws the four edges in order: end edge, one long side, start edge,
                        // other long side.
                        DrawGraphicsUtil.drawConnectionLineXY(g, gxe, gye, fxe, fye, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                        DrawGraphicsUtil.drawConnectionLineXY(g, gxe, gye, gxs, gys, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                        DrawGraphicsUtil.drawConnectionLineXY(g, gxs, gys, fxs, fys, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                        DrawGraphicsUtil.drawConnectionLineXY(g, fxe, fye, fxs, fys, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());

                        // Thickness is the metric distance between the two end corners, so it is
                        // twice the cursor's distance; it is recomputed on every hover repaint,
                        // and the value from the last render is what a click commits.
                        Coordinate sP1 = ControlManager.transformCoordinateTo(ge.getCoordinate(), crs, mCRS);
                        Coordinate eP1 = ControlManager.transformCoordinateTo(fe.getCoordinate(), crs, mCRS);
                        thickness = CoordinateUtils.distance2D(sP1, eP1);

                        String labelLenght = UnitManager.getUnitValue1(thickness, 1, true, false, null, null);
                        // An offset of 12 moves the width label off the end-edge midpoint so it
                        // does not sit on the line itself.
                        drawLengthLabel(g, gee, fee, labelLenght, 12);

                    }
                    // The segment and handles are drawn after the rectangle so they stay on top of
                    // it.
                    DrawGraphicsUtil.drawConnectionLineXY(g, sX, sY, eX, eY, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    DrawGraphicsUtil.drawHandleOverlayImage(g, sX, sY, ControlManager.getImage(), ControlManager.getComposite());
                    DrawGraphicsUtil.drawHandleOverlayImage(g, eX, eY, ControlManager.getImage(), ControlManager.getComposite());
                    double lenght = CoordinateUtils.distance2D(ControlManager.transformCoordinateTo(startCoordinate, crs, mCRS), ControlManager.transformCoordinateTo(endCoordinate, crs, mCRS));
                    String labelLenght = UnitManager.getUnitValue1(lenght, 3, true, false, null, null);
                    drawLengthLabel(g, start, end, labelLenght, 0);
                }
            }
            // The temporary metric CRS is dropped only when it is a different CRS from the
            // reference one, since dropping the reference CRS would remove the CRS still in use.
            if (!Strings.equals(mCRS, crs)) LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(mCRS), true);
        } catch (Exception x) {
            // Errors are logged and swallowed, so one failing frame does not break the viewport's
            // paint cycle.
            Message.printError("SelectPathOn2DMapOnlyLines", x, "Error whil render");
        } finally {
            g.setComposite(old);
            g.setRenderingHints(oldRenderingHints);
            g.setColor(oldColor);
        }
    }

    /**
     * Does nothing until both endpoints are set. It builds a 3D two-point path, hands it to the
     * path controller in the reference CRS, reports the thickness to path listeners, then resets
     * thickness. Start and end stay set, so the segment stays drawn.
     */
    private void commitPath() {
        if (startCoordinate != null && endCoordinate != null) {
            if (thickness <= 0) {
                thickness = controlManager.getThickness();
            }
            SPath path = new SPath(CoordinateModel.CM_3D);
            path.moveTo(startCoordinate);
            path.lineTo(endCoordinate);
            SpatialLine line = new SpatialLine(path);
            String crs = controlManager.getPathComponent().getReferenceCRS();
            controlManager.getPathController().setPathWithSpatialObject(true, line, crs);
            controlManager.getPathComponent().informPathListener(true, thickness);
            thickness = 0;
            controlManager.getPathComponent().clearPanel();
        }
    }

    /**
     * Only the left button commits; the width used is the one from the most recent hover render,
     * or the default if the mouse has not hovered since the last commit.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        commitPath();
        this.viewportComponent.getComponent().repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    /**
     * Starts a new gesture: the old drag is cleared and the press is stored in the reference CRS
     * for changedObjects.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        dragCoordinate = null;
        pressCoordinate = ControlManager.getSystemCoordinate(this.viewportComponent.getViewDefinition(),
                new Point2D.Double(e.getX(), e.getY()),
                controlManager.getPathComponent().getReferenceCRS());
    }

    /**
     * Every move repaints so the rubber band and width preview follow the cursor.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        hoverCoordinate = ControlManager.getSystemCoordinate(this.viewportComponent.getViewDefinition(),
                new Point2D.Double(e.getX(), e.getY()),
                controlManager.getPathComponent().getReferenceCRS());
        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Only records the position; no repaint is needed because nothing drawn depends on the drag.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        dragCoordinate = ControlManager.getSystemCoordinate(this.viewportComponent.getViewDefinition(),
                new Point2D.Double(e.getX(), e.getY()),
                controlManager.getPathComponent().getReferenceCRS());
    }

    /**
     * Ignored; only changes to the selected set matter here.
     */
    public void changedActiveObject(ObjectList list) {

    }

    /**
     * Acts only when exactly one object is selected, its dataset has a CRS, it is a SpatialLine,
     * and its first part has at least two coordinates; any other selection just repaints.
     */
    public void changedObjects(ObjectList list) {
        try {
            if (list.size() != 1) return;
            ObjectWrapper wrapper = list.get(0);
            I_DataSet dataSet = wrapper.getDataSet();
            DataSetDescription description = dataSet.getDataSetDescription();
            String lineCRS = description.getCRS();
            if (lineCRS == null) return;
            String pointCRS = controlManager.getPathComponent().getReferenceCRS();
            SpatialInformationObject object = wrapper.getObject();
            SpatialObject spatialObject = object.getSpatialObject();
            if (spatialObject instanceof SpatialLine) {
                SpatialLine line = (SpatialLine) spatialObject;
                SPath lPath = line.getPath();
                if (lPath.getPartCount() == 0) return;
                SPart lPart = lPath.getPart(0);
                int cC = lPart.getCoordinateCount();
                if (cC < 2) return;
                // Defaults to the first segment, used when there is no complete gesture or the
                // gesture crosses no segment.
                int li = 0;
                // Pick the segment crossed by the drag gesture, else the first one
                if (pressCoordinate != null && dragCoordinate != null) {
                    OLine2D ol = OLine2D.fromCoordinates(pressCoordinate, dragCoordinate);
                    // Segments run from i to i+1, so the last index is skipped. For example, four
                    // coordinates give segments 0, 1 and 2; a drag across the one between
                    // coordinates 1 and 2 sets li to 1. The first crossing wins.
                    for (int i = 0; i < cC; ++i) {
                        if (i == cC - 1) {
                            continue;
                        }
                        Coordinate c1 = lPart.getCoordinate(i);
                        Coordinate c2 = lPart.getCoordinate(i + 1);
                        // Line coordinates are converted from the dataset's CRS into the reference
                        // CRS, so they match the press and drag positions.
                        Coord2dDouble c1Sys = ControlManager.getSystem2DCoordinate(c1, lineCRS, pointCRS);
                        Coord2dDouble c2Sys = ControlManager.getSystem2DCoordinate(c2, lineCRS, pointCRS);
                        OLine2D o = OLine2D.fromCoordinates(c1Sys, c2Sys);
                        if (Lines.isSegmentIntersectingSegment(ol, o, true)) {
                            li = i;
                            break;
                        }
                    }
                }
                Coordinate c1 = lPart.getCoordinate(li);
                Coordinate c2 = lPart.getCoordinate(li + 1);
                // The chosen endpoints replace any earlier segment and keep their 3D values in the
                // reference CRS.
                startCoordinate = ControlManager.getSystem3DCoordinate(c1, lineCRS, pointCRS);
                endCoordinate = ControlManager.getSystem3DCoordinate(c2, lineCRS, pointCRS);
                // Without width drawing, the path is committed at once with the default thickness;
                // otherwise it waits for hover and a left click.
                if (!controlManager.getPathComponent().drawThickness()) {
                    commitPath();
                }
            }
            this.viewportComponent.getComponent().repaint();
        } catch (Exception x) {
            Message.printError("SelectPathOn2DMapOnlyLines", x, "Error while changed objects");
        }
    }

    /**
     * Any other function becoming active in the manager ends this tool; re-activating the select
     * function keeps it running.
     */
    @Override
    public void activatedFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {
        if (functionGroup.getManager().isActiveFunction(selectFunction)) {
            return;
        }
        if (activated) {
            deactivate();
        }
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {

    }

    @Override
    public void triggeringFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {

    }

}
