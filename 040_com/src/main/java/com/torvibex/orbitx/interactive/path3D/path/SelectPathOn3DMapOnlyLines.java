/*
 * Lets the user pick one straight segment of a line object shown in the 3D viewport and turn it
 * into a path, optionally with a width measured by the mouse. While active, it listens to mouse
 * events, to object selection changes and to changes of the active viewport function. A press and
 * a drag are recorded, and a single selected line is then matched against them in
 * `changedObjects`, which stores the segment end points. Each overlay render then previews that
 * segment and, from the cursor's position on the map, a band around it whose width is kept in
 * `thickness`. `commitSegment` hands the segment and width to the path controller, either at once
 * when no width drawing is wanted or on the next left click.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.model.FindSegment;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Select a line on a map to make a spath on top of it.
 */
public final class SelectPathOn3DMapOnlyLines implements I_ViewportOverlay, ObjectListListener, ViewportFunctionManager.FunctionListener, MouseListener, MouseMotionListener {

    /**
     * Supplies the 3D function manager, the object list, the path panel and controller, the
     * desktop's measure manager and the default width.
     */
    private ControlManager controlManager;
    private ViewportFunctionManager viewportFunctionManager;
    /**
     * Viewport whose component receives the mouse listeners and repaints, and whose view
     * definition gives the CRS and projection.
     */
    private I_ViewportComponent viewportComponent;
    /**
     * Selection function made active on activation, so clicks select objects and the object list
     * reports them to `changedObjects`.
     */
    private SelectFunction3D selectFunction;
    /**
     * First end of the picked segment, in the CRS of the view; it and `endPoint` are both null
     * until a segment is found, and rendering and committing do nothing while either is null.
     */
    private Coord3dDouble startPoint;
    private Coord3dDouble endPoint;
    /**
     * Pixel position of the last press; `mousePressed` sets it and clears `dragPoint`, and
     * `deactivate` resets it.
     */
    private Point2D.Double pressPoint;
    /**
     * Pixel position of the latest drag since that press; it stays null for a click without drag.
     */
    private Point2D.Double dragPoint;
    /**
     * Guards `deactivate` against running twice and is checked by `activatedFunction`.
     */
    private boolean activated;
    /**
     * Width last measured by the preview; zero or less means none was measured, so `commitSegment`
     * falls back to the ControlManager default.
     */
    private double thickness;

    /**
     * SelectPathOn3DMapOnlyLines constructor
     * @param controlManager ControlManager
     * @throws Exception Exception
     */
    public SelectPathOn3DMapOnlyLines(ControlManager controlManager) throws Exception {
        // Resolves the 3D function manager, its viewport and the registered SelectFunction3D once;
        // the cast assumes `findFunction` returns an instance of the requested class.
        this.controlManager = controlManager;

        viewportFunctionManager = controlManager.getViewportFunctionManager3D();
        viewportComponent = viewportFunctionManager.getViewportComponent();
        selectFunction = (SelectFunction3D) viewportFunctionManager.findFunction(SelectFunction3D.class);
    }

    /**
     * Activate the function.
     */
    public void activate() {
        Message.print("SelectPathOn3DMapOnlyLines", "Activate Function");
        // The overlay, the active select function and the listeners are added together here and
        // removed in `deactivate`.
        activated = true;
        viewportComponent.addOverlay(this);
        viewportFunctionManager.setActiveFunction(selectFunction);
        viewportComponent.getComponent().addMouseListener(this);
        viewportComponent.getComponent().addMouseMotionListener(this);
        controlManager.getObjectList().addListener(this);
        viewportFunctionManager.addListener(this);
        viewportComponent.getComponent().repaint();
    }

    /**
     * Deactivate the function.
     */
    public void deactivate() {
        if (!activated) {
            return;
        }
        Message.print("SelectPathOn3DMapOnlyLines", "Deactivate Function");
        activated = false;
        viewportComponent.removeOverlay(this);
        viewportComponent.getComponent().removeMouseListener(this);
        viewportComponent.getComponent().removeMouseMotionListener(this);
        controlManager.getObjectList().removeListener(this);
        viewportFunctionManager.removeListener(this);
        // Dropping the segment, the press and drag points and the width means a later activation
        // starts with no preview and with the default width until a new one is measured.
        startPoint = null;
        endPoint = null;
        pressPoint = null;
        dragPoint = null;
        thickness = 0;
        controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false);
        controlManager.getPathComponent().setToggleButtonSelectOn3DMapOnlyLines();
        viewportComponent.getComponent().repaint();
    }

    /**
     * Is the function activated
     * @return boolean
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Places a label near the pixel midpoint of two projected points, shifted 12 pixels up and
     * left. Integer division is used, e.g. x values 100.7 and 201.9 give (int)(100.7 + 201) / 2 =
     * 150, then 138.
     */
    private static void drawDistanceLabel(Graphics2D g, OPoint3D mainPoint, OPoint3D secondPoint, String label) {
        int x = (int) (mainPoint.getX() + ((int) (secondPoint.getX()))) / 2;
        int y = (int) (mainPoint.getY() + ((int) (secondPoint.getY()))) / 2;
        x -= 12;
        y -= 12;

        DrawGraphicsUtil.drawText(g, x, y, label, ControlManager.getColor());
    }

    /**
     * Draw the SelectPathOn3DMapOnlyLines interactive function.
     * @param g2 Graphics2D
     * @param viewDefinition ViewDefinition
     * @param variables TreeMap
     */
    @Override
    public void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition, TreeMap variables) {
        renderViewportOverlay3D( g2, viewDefinition, variables);
    }

    private void  renderViewportOverlay3D(Graphics2D g, ViewDefinition viewDefinition, TreeMap variables) {
        // Renders that pass no viewer component, or that are flagged as static, get no preview.
        final ViewerComponent viewerComponent = (ViewerComponent) variables.get("VIEWER");
        if (viewerComponent == null) {
            return;
        }
        Boolean isStatic = (Boolean) variables.get("STATIC");
        if (isStatic == null) {
            isStatic = false;
        }
        if (isStatic) {
            return;
        }
        final ViewProjection projection = viewDefinition.getProjection();
        // Stroke, hints, color and composite are saved so that the finally block restores them on
        // every exit, including the early returns inside the try.
        final Stroke originalStroke = g.getStroke();
        final RenderingHints originalHints = g.getRenderingHints();
        final Color originalColor = g.getColor();
        final Composite originalComposite = g.getComposite();

        try {
            if (startPoint == null || this.endPoint == null) {
                return;
            }
            // Local copies shadow the fields, so the rest of the render works on one consistent
            // pair.
            final Coordinate startPoint = this.startPoint;
            final Coordinate endPoint = this.endPoint;
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(ControlManager.getColor());
                g.setStroke(new BasicStroke(ControlManager.getStroke()));
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ControlManager.getComposite()));
                final Viewer viewer = viewerComponent.getViewer();

                OPoint3D endPoint3 = null;
                // AWT gives null here when the pointer is outside the component, and then only the
                // saved state is restored and nothing is drawn.
                Point ePoint = viewerComponent.getComponent().getMousePosition();
                if (ePoint != null) {
                    MeasureManager manager = this.controlManager.getDesktop().getMeasureManager();
                    Point p = (Point) ePoint.clone();
                    OPoint3D point = null;
                    // Finds the point on the 3D map under the cursor; without one, neither the
                    // segment nor the band is drawn.
                    point = MeasureManager.getPointOn3DMap(manager, viewer, p.x, p.y);
                    if (point == null) {
                        point = null;
                    }
                    endPoint3 = point;
                }

                if (endPoint3 != null) {
                    final OPoint3D p1 = new OPoint3D(startPoint.getX(), startPoint.getY(), startPoint.getZ(), true);
                    final OPoint3D p2 = new OPoint3D(endPoint.getX(), endPoint.getY(), endPoint.getZ(), true);

                    final OPoint3D pt0 = OPoint3D.create();
                    final OPoint3D pt1 = OPoint3D.create();
                    // Projects the segment into pixels, writing the ends into pt0 and pt1; the
                    // returned flag says whether any of it is visible.
                    boolean pt_visible = projection.lineWorldToPixel(p1, p2, pt0, pt1, true);

                    if (pt_visible) {
                        DrawGraphicsUtil.drawConnectionLine3D(g, pt0, pt1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                    }
                    // calcul des deux droites paralleles a P1-P2 et contenant U1 et U2

                    // point U1 au-dessus de p2
                    OPoint3D U1 = OPoint3D.create();
                    // U1 lies one unit straight above p2, so the plane through p2, p1 and U1 is
                    // the vertical plane that contains the segment.
                    U1.setXYZ(p2.getX(), p2.getY(), p2.getZ() + 1);
                    // p1-p2
                    OPoint3D p1_p2 = OPoint3D.create();
                    p1_p2.setXYZ(p1.getX() - p2.getX(), p1.getY() - p2.getY(), p1.getZ() - p2.getZ());

                    OPoint3D u1_p2 = OPoint3D.create();
                    u1_p2.setXYZ(U1.getX() - p2.getX(), U1.getY() - p2.getY(), U1.getZ() - p2.getZ());

                    // vecteur normal au plan defini par P2,P1,U1
                    OPoint3D n1 = p1_p2.crossProduct(u1_p2);

                    // creation du plan
                    OPlane3D M1_P1_P2 = new OPlane3D(p2, p1, U1);

                    // The cursor's distance from that vertical plane becomes the half width; a
                    // cursor at (5,3,0) gives l = 3 and v0 = (0,3,0).
                    double l = M1_P1_P2.getDistance(endPoint3);
                    OPoint3D v0 = n1.setLength(l);

                    OPoint3D w1 = OPoint3D.create();
                    w1.setXYZ(p2.getX() + v0.getX(), p2.getY() + v0.getY(), p2.getZ() + v0.getZ());
                    // Comparing the sign of the plane equation at the cursor and at w1 keeps w1 on
                    // the cursor's side; with the example, w1 is (10,3,0) if no flip is needed.
                    int sign1 = DrawUtil.getSign(M1_P1_P2.getValue(endPoint3));
                    int sign2 = DrawUtil.getSign(M1_P1_P2.getValue(w1));
                    if (sign1 != sign2) {
                        w1.setXYZ(p2.getX() - v0.getX(), p2.getY() - v0.getY(), p2.getZ() - v0.getZ());
                    }

                    // point M2 au-dessus de p1
                    OPoint3D M2 = OPoint3D.create();
                    M2.setXYZ(p1.getX(), p1.getY(), p1.getZ() + 1);
                    OPoint3D p2_p1 = OPoint3D.create();
                    p2_p1.setXYZ(p2.getX() - p1.getX(), p2.getY() - p1.getY(), p2.getZ() - p1.getZ());

                    OPoint3D M2_P1 = OPoint3D.create();
                    M2_P1.setXYZ(M2.getX() - p1.getX(), M2.getY() - p1.getY(), M2.getZ() - p1.getZ());

                    // vecteur normal au plan defini par P2,P1,M2
                    OPoint3D n2 = p2_p1.crossProduct(M2_P1);

                    // creation du plan
                    OPlane3D M1_P1_M2 = new OPlane3D(p2, p1, M2);

                    // The plane is built from the same three-point scheme through p2 and p1 with a
                    // vertical third point, so the distance is again the cursor's offset, 3 in the
                    // example.
                    l = M1_P1_M2.getDistance(endPoint3);
                    OPoint3D v1 = n2.setLength(l);

                    OPoint3D w2 = OPoint3D.create();
                    w2.setXYZ(p1.getX() + v1.getX(), p1.getY() + v1.getY(), p1.getZ() + v1.getZ());
                    sign1 = DrawUtil.getSign(M1_P1_M2.getValue(endPoint3));
                    sign2 = DrawUtil.getSign(M1_P1_M2.getValue(w2));
                    // Here the flip does fire in the example: the cursor at y = 3 and w2 at y = -3
                    // differ in sign, so w2 becomes (0,3,0).
                    if (sign1 != sign2) {
                        w2.setXYZ(p1.getX() - v1.getX(), p1.getY() - v1.getY(), p1.getZ() - v1.getZ());
                    }

                    OPoint2D p1_2D = new OPoint2D(p1.getX(), p1.getY(), false);
                    OPoint2D w2_2D = new OPoint2D(w2.getX(), w2.getY(), false);
                    // When the cursor lies in the segment's vertical plane, l is zero and w2
                    // equals p1 in plan view; no 2D line can be formed, so rendering stops here.
                    if (p1_2D.equals(w2_2D)) {
                            return;
                    }

                   // Works in plan view only; the heights of p1 and p2 are added back when M1Final
                   // and P2Final are built.
                   OLine2D M1W2_2D = new OLine2D(p1_2D, w2_2D, false);

                    // Asks the line from p1 toward w2 for the point at the negated p1–w2 distance,
                    // which sets the corner of the band opposite w2.
                    OPoint2D point3D = M1W2_2D.getPointAtDistance(-p1_2D.getDistance(w2_2D));

                    final OPoint3D M1Final = new OPoint3D(point3D.getX(), point3D.getY(), p1.getZ(), true);

                    OPoint2D p2_2D = new OPoint2D(p2.getX(), p2.getY(), false);
                    OPoint2D w1_2D = new OPoint2D(w1.getX(), w1.getY(), false);
                    // Same zero-length guard for the p2 end, as w1 equals p2 in plan view when l
                    // is zero.
                    if (p2_2D.equals(w1_2D)) {
                            return;
                    }

                    OLine2D P2W1_2D = new OLine2D(p2_2D, w1_2D, false);
                    point3D = P2W1_2D.getPointAtDistance(-p2_2D.getDistance(w1_2D));

                    final OPoint3D P2Final = new OPoint3D(point3D.getX(), point3D.getY(), p2.getZ(), true);

                    final OPoint3D pt_M1 = OPoint3D.create();
                    final OPoint3D pt_P2 = OPoint3D.create();
                    // The band's far edge M1Final–P2Final and its near edge w2–w1 are projected
                    // separately, and each gives its own visibility flag.
                    boolean pt_M1_visible = projection.lineWorldToPixel(M1Final.copy(true), P2Final.copy(true), pt_M1, pt_P2, true);


                    final OPoint3D pt_W2 = OPoint3D.create();
                    final OPoint3D pt_W1 = OPoint3D.create();
                    boolean pt_W2_visible = projection.lineWorldToPixel(w2.copy(true), w1.copy(true), pt_W2, pt_W1, true);

                    // The four edges and the width label are drawn only when both edges are
                    // visible, so `thickness` is updated only by renders that show the band.
                    if (pt_M1_visible && pt_W2_visible) {
                       DrawGraphicsUtil.drawConnectionLine3D(g, pt_M1, pt_P2, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                       DrawGraphicsUtil.drawConnectionLine3D(g, pt_M1, pt_W2, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                       DrawGraphicsUtil.drawConnectionLine3D(g, pt_P2, pt_W1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                       DrawGraphicsUtil.drawConnectionLine3D(g, pt_W2, pt_W1, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());

                       M1Final.set(OPoint3D.fromCoordinate(M1Final.getCoordinate(),false));
                       w2.set(OPoint3D.fromCoordinate(w2.getCoordinate(),false));
                       // The width is the distance from M1Final to w2, the full band across the
                       // segment; if M1Final lands at (0,-3,0) in the example, it is 6.
                       // `commitSegment` later reads this value.
                       this.thickness = M1Final.getDistance(w2);
                       drawDistanceLabel(g, pt_P2, pt_W1, UnitManager.getUnitValue1(this.thickness,1,true, false, null, null));
                    }

                    // Handles and the length label are drawn after the band, so they paint over
                    // its lines.
                    if (pt_visible) {
                        DrawGraphicsUtil.drawHandleOverlayImage(g, (int) (pt0.getX()), (int) (pt0.getY()), ControlManager.getImage(), ControlManager.getComposite());
                        DrawGraphicsUtil.drawHandleOverlayImage(g, (int) (pt1.getX()), (int) (pt1.getY()), ControlManager.getImage(), ControlManager.getComposite());
                        // The label shows the true 3D length of the segment in view coordinates,
                        // not its length on screen.
                        final double distance = CoordinateUtils.distance3D(p1.getCoordinate(), p2.getCoordinate());
                        drawDistanceLabel(g, pt0, pt1, UnitManager.getUnitValue1(distance, 3, true, false, null, null));
                    }
                }
            } catch (Exception drawEx) {
                Message.printError("SelectPathOn3DMapOnlyLines", drawEx, "Error while draw area");
            }
        } catch (Exception ex) {
            Message.printError("SelectPathOn3DMapOnlyLines", ex, "Error while render 'select on 3D-Map (onlylines)'");
        } finally {
            g.setStroke(originalStroke);
            g.setRenderingHints(originalHints);
            g.setColor(originalColor);
            g.setComposite(originalComposite);
        }
    }

    private void commitSegment() {
        if (this.startPoint == null || this.endPoint == null) {
            return;
        }
        // If the preview never measured a width (or measured zero), the ControlManager default is
        // used. A positive value stays from the last preview until the function is deactivated.
        if (thickness <= 0) {

            thickness = controlManager.getThickness();
        }
        // A two-point path in the view CRS, from the stored start to the stored end.
        final SPath tempPath = new SPath(CoordinateModel.CM_3D);
        tempPath.moveTo(this.startPoint);
        tempPath.lineTo(this.endPoint);

        String systemCRS = this.viewportComponent.getViewDefinition().getCRS();
        String spathCRS = this.controlManager.getPathComponent().getReferenceCRS();

        // Converts the path from the view's CRS to the reference CRS of the path panel, the CRS
        // the controller receives with it.
        SPath path = ControlManager.contourTo(tempPath, systemCRS, spathCRS);

        SpatialLine sline = new SpatialLine(path);

        controlManager.getPathController().setPathWithSpatialObject(true,sline, spathCRS);
        // Listeners get the width from the last preview render, or the default when no band was
        // measured.
        controlManager.getPathComponent().informPathListener(true, thickness);
        controlManager.getPathComponent().clearPanel();
    }

    /**
     * Commits the selected segment on a left click.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the left button commits; other buttons leave the segment and its preview in place.
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        commitSegment();
        viewportComponent.getComponent().repaint();
   }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A new press clears the old drag, so a drag from an earlier gesture never pairs with this
        // press.
        this.pressPoint = new Point2D.Double(e.getX(), e.getY());
        this.dragPoint = null;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The preview reads the live mouse position during rendering, so each move repaints it to
        // follow the cursor.
        viewportComponent.getComponent().repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Only the latest drag position is kept; with the press point, it is what `findSegment`
        // uses to choose a segment.
        this.dragPoint = new Point2D.Double(e.getX(), e.getY());
    }
    
    @Override
    public void changedActiveObject(ObjectList list) {
    }

    @Override
    public void changedObjects(ObjectList list) {
        try {
            // Reacts only when exactly one object is selected; none or several leave the segment
            // unchanged.
            if (list.size() != 1) {
                return;
            }
            ObjectWrapper ow = list.get(0);
            I_DataSet ds = ow.getDataSet();
            DataSetDescription dsd = ds.getDataSetDescription();
            // Source CRS of the selected object's data set; the path is converted from it into the
            // view's CRS, so the stored end points and the projection share one CRS.
            String systemCRS = dsd.getCRS();
            if (systemCRS == null) {
                Message.printError("SelectPathOn3DMapOnlyLines", "No CRS found!");
                return;
            }
            ViewDefinition viewDefinition = viewportComponent.getViewDefinition();
            String spathCRS = viewDefinition.getCRS();
            SpatialInformationObject spatialInformation = ow.getObject();
            SpatialObject spatialObject = spatialInformation.getSpatialObject();
            // Objects other than lines are ignored, but the viewport is still repainted below.
            if (spatialObject instanceof SpatialLine) {
                SpatialLine sline = (SpatialLine) spatialObject;
                SPath tempPath = sline.getPath();
                SPath path = ControlManager.contourTo(tempPath, systemCRS, spathCRS);
                // A segment is picked only after a press and a drag have both been recorded. A
                // plain click, with no drag after its press, picks nothing.
                if (this.pressPoint != null && this.dragPoint != null) {
                    // Searches the converted path, via the view projection, for the segment that
                    // matches the press and drag pixels; null means none matched and the old
                    // segment stays.
                    final LineSegment lineSegment = FindSegment.findSegment(path, viewDefinition.getProjection(), this.pressPoint, this.dragPoint);
                    if (lineSegment == null) {
                        return;
                    }
                    this.startPoint = new Coord3dDouble(lineSegment.getPoint0().getX(), lineSegment.getPoint0().getY(), lineSegment.getPoint0().getZ());
                    this.endPoint = new Coord3dDouble(lineSegment.getPoint1().getX(), lineSegment.getPoint1().getY(), lineSegment.getPoint1().getZ());
                    // When the panel asks for no width drawing, the segment is committed at once
                    // with the stored or default width; otherwise it waits for a left click after
                    // the preview.
                    if (!controlManager.getPathComponent().drawThickness()) {
                        commitSegment();
                    }
                }

            }
            viewportComponent.getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("SelectPathOn3DMapOnlyLines", ex, "Error while changed objects");
        }

    }

    @Override
    public void activatedFunction(ViewportFunctionManager vfm) throws Exception {
        // The function manager reports every change of the active function; while its own select
        // function stays active, nothing changes.
        if (viewportFunctionManager.isActiveFunction(selectFunction)) {
            return;
        }
        // Any other function becoming active ends this one, which removes the overlay and
        // listeners.
        if (activated) {
            deactivate();
        }
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager vfm) throws Exception {
    }

    @Override
    public void triggeringFunction(ViewportFunctionManager vfm) throws Exception {
    }



}
