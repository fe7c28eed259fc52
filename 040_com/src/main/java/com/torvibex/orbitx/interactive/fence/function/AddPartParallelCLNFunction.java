/*
 * Lets the user drag a rectangle whose sides follow the first segment of the line selected in the
 * construction function group, then adds it as a closed part to the fence's first object. Running
 * the tool action makes this the active function, registers it once as mouse and motion listener
 * on the viewport component, and resets the stage to DIGITIZE_POINT_1. A left press records the
 * start pixel and moves to DIGITIZE_POINT_2. Each drag erases the previous XOR outline and draws a
 * new one. A release erases the last outline, computes the corners, converts them to system
 * coordinates, pushes undo and appends the part. The corners array is shared by computeCorners,
 * drawOutline and mouseReleased.
 */
package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/**
 * Lets the user drag out a rectangular part aligned with the selected construction line.
 */
public final class AddPartParallelCLNFunction extends AbstractFunction implements ToolAction.Listener,
        MouseListener, MouseMotionListener {
    private String name;
    private FenceFunctionGroup group;
    private ToolAction toolAction;
    private JButton button;

    private double scaleX;
    private double scaleY;

    /**
     * True while an XOR outline drawn at lastX, lastY is on screen; drawing it again at the same
     * spot erases it.
     */
    private boolean drawn;
    private double lastX, lastY;
    /**
     * Component pixel position of the left press that started the rectangle.
     */
    private double startX, startY;

    public static final int DIGITIZE_POINT_1 = 0;
    public static final int DIGITIZE_POINT_2 = 1;

    /**
     * Holds DIGITIZE_POINT_1 until a left press, then DIGITIZE_POINT_2 until the release or the
     * next activation.
     */
    private int stage;
    /**
     * Guards registration, so repeated activations do not add this function twice as a listener,
     * which would handle every event twice.
     */
    private boolean listenersAdded;


    /**
     * Creates a new AddPartParallelCLNFunction
     *
     * @param group The fence group controlling this function
     */
    public AddPartParallelCLNFunction(FenceFunctionGroup group) {
        this.name = "AddPartParallelCLNFunction";
        this.group = group;

        toolAction = ToolActionFactory.create(
                "fenceeditor_add_part_parallel_cln",
                "interactive.fenceeditor.add.part.parallel.cln",
                "Add part par. CLN",
                "Make a part parallel to a construction line",
            this);
        button = toolAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        // Four slots filled by computeCorners: 0 is the press point, 2 is the drag point, and 1
        // and 3 are the derived corners between them.
        corners = new Point2D.Double[4];
    }


public final ToolAction getStartAction() {

        return toolAction;
    }

    public final JButton getButton() {

        return button;
    }

    public final String getName() {

        return name;
    }

    public final String getDisplayName() {

        return toolAction.getLabel();
    }

    public final Image getDisplayIcon() {

        return super.getDisplayIcon(toolAction);
    }

    public final void setName(String name) {

        this.name = name;
    }

    public final ViewportFunctionGroup getGroup() {

        return group;
    }

    /**
     * Tells the caller that this function is able to select entities.
     *
     * @return true iff this function is able to select entities
     */
    public final boolean isSelectFunction() {

        return false;
    }

    /**
     * Tells the caller that this function is able to modify entities.
     *
     * @return true iff this function is able to modify entities
     */
    public final boolean isEditFunction() {

        return true;
    }

    /**
     * Determines whether this function is active or not.
     *
     * @param active true iff the function should be active
     */
    public final void setEnabled(boolean active) {

        toolAction.setEnabled(active);
    }


    /**
     * Returns the active cursor for the current viewport function.
     *
     * @return The active cursor of the current viewport function
     */
    public final Cursor getActiveCursor() {

        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }


    /**
     * Deactivates this function.
     */
    public final void deactivate() {
    }


    public final void actionPerformed(ToolAction toolAction) {

        if (toolAction == this.toolAction) {
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // Listeners are added on first activation and never removed here, so the handlers
            // below also check hasActiveModifier.
            if (!listenersAdded) {
                I_ViewportComponent view = group.getDataSetEditor().getUIManager().getViewportComponent();
                view.getComponent().addMouseListener(this);
                view.getComponent().addMouseMotionListener(this);
                listenersAdded = true;
            }

            // Restarting at the first stage drops any half-finished drag.
            stage = DIGITIZE_POINT_1;
        }
    }


    public final void mouseClicked(MouseEvent e) {
        //using drag listeners.
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {

        // Only events that carry the left button are handled.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        // Only the first stage records a start point; a press while already in DIGITIZE_POINT_2
        // changes nothing.
        switch (stage) {
            case DIGITIZE_POINT_1:
                double x;
                double y;
                x = (double) e.getX();
                y = (double) e.getY();
                startX = x;
                startY = y;
                scaleX = 1.0;
                scaleY = 1.0;
                stage = DIGITIZE_POINT_2;
                break;
            default:
                break;
        }

    }

    public final void mouseReleased(MouseEvent e) {

        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        SPart localPart;
        SpatialPath spath;

        try {
            // Redrawing the last outline in XOR mode removes it before the part is committed;
            // errors here are only logged.
            if (drawn) {
                drawOutline(lastX, lastY);
                drawn = false;
            }
        } catch (Exception ie) {
            Message.printError("AddPartParallelCLNFunction", ie, "Error while removing content");
        }
        // A release on the exact press pixel counts as a click: no part is made and the tool waits
        // for a new press.
        if (e.getX() == startX && e.getY() == startY) {
            stage = DIGITIZE_POINT_1;
            return;
        }
        computeCorners(e.getX(), e.getY());

        localPart = new SPart(CoordinateModel.CM_2D);

        //create the part from the corners.
        Point2D.Double pnt = group.getDataSetEditor().getTransformManager().toSystem(corners[ 0 ].x, corners[ 0 ].y);
        // The first corner opens the part and the other three follow in array order, and close
        // ends the ring, giving four vertices in system coordinates.
        localPart.moveTo(new Coord2dDouble(pnt.getX(), pnt.getY()));
        for (int i = 1; i < corners.length; i++) {
            pnt = group.getDataSetEditor().getTransformManager().toSystem(corners[ i ].x, corners[ i ].y);
            localPart.lineTo(new Coord2dDouble(pnt.getX(), pnt.getY()));
        }
        localPart.close();


        //add the spart to the SPath.
        FenceDataSet dataSet;
        SpatialInformationObject sio;

        dataSet = group.getDataSet();
        dataSet.getModelDefinition();


        // Undo is pushed before the path is changed, so undoing removes the new part.
        group.pushUndo();

        sio = dataSet.getObject(0);
        // The cast requires the first object to hold a SpatialPath; any other type throws a
        // ClassCastException, and it is not caught in this method.
        spath = (SpatialPath) sio.getSpatialObject();
        spath.getPath().addPart(localPart);


        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();

        group.informFenceListeners();

        stage = DIGITIZE_POINT_1;
    }

    public final void mouseDragged(MouseEvent e) {
        // Unlike press and release, dragging does not check for the left button; only the stage
        // decides.
        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        switch (stage) {
            case DIGITIZE_POINT_2:
                double x;
                double y;
                x = (double) e.getX();
                y = (double) e.getY();

                try {

                    // The previous outline is drawn again to erase it under XOR, then the new one
                    // is drawn and remembered in lastX, lastY.
                    if (drawn) {
                        drawOutline(lastX, lastY);
                    }
                    drawOutline(x, y);

                    lastX = x;
                    lastY = y;
                    drawn = true;

                } catch (Exception ie) {
                    Message.printError("AddPartParallelCLNFunction", ie, "Error while resizing");
                }
                break;
            default:
                break;
        }

    }

    public final void mouseMoved(MouseEvent e) {
    }

    private Point2D.Double[] corners;

    /**
     * Builds a rectangle with opposite corners at the start and at the given point, with sides
     * along and across direction h. Example with angle 0, start (10,10) and end (50,30): l1 is
     * y=10 and l3 is x=50, so corner 1 is (50,10); l2p is x=10 and l2 is y=30, so corner 3 is
     * (10,30). If any line fails to build, a message is printed and corners 1 and 3 keep the
     * values they held before.
     */
    private void computeCorners(double lastX, double lastY) {
        corners[ 0 ] = new Point2D.Double(startX, startY);
        corners[ 2 ] = new Point2D.Double(lastX, lastY);

        double h;
        // The angle of the construction line is used negated as the direction for both sides.
        h = -getConstructionLineAngle();

        OPoint2D p1;
        OPoint2D p2;
        OLine2D l1;
        OLine2D l2;
        p1 = new OPoint2D(startX, startY, false);
        // A point one unit from the start along direction h, so l1 runs through the start parallel
        // to that direction.
        p2 = new OPoint2D(
                startX + Math.cos(h),
                startY + Math.sin(h),
                false
        );
        try {
            l1 = new OLine2D(p1, p2, false);
            OLine2D l2p;
            try {
                l2p = l1.getPerpendicular(p1);

                OPoint2D p3;
                OPoint2D p4;

                p3 = new OPoint2D(lastX, lastY, false);
                // The same offset from the end point gives l2, which is parallel to l1.
                p4 = new OPoint2D(
                        lastX + Math.cos(h),
                        lastY + Math.sin(h),
                        false
                );
                try {
                    l2 = new OLine2D(p3, p4, false);


                    OLine2D l3;
                    try {
                        l3 = l2.getPerpendicular(p3);

                        OPoint2D ip3;
                        OPoint2D ip4;

                        // Corner 1 lies on l1 and on the perpendicular through the end point.
                        ip3 = l1.getIntersectionPoint(l3); //le point est sur l3
                        // Corner 3 lies on l2 and on the perpendicular through the start point.
                        ip4 = l2p.getIntersectionPoint(l2);

                        corners[ 1 ] = new Point2D.Double(ip3.getX(), ip3.getY());
                        corners[ 3 ] = new Point2D.Double(ip4.getX(), ip4.getY());
                    } catch (Exception lEp) {
                        Message.print("AddPartParallelCLNFunction", "Can't calculate perpendicular line 2 !!!!");
                        return;
                    }
                } catch (Exception lEl1) {
                    Message.print("AddPartParallelCLNFunction", "Can't make endLine1 !!!!");
                }

            } catch (Exception lEp) {
                Message.print("AddPartParallelCLNFunction", "Can't calculate perpendicular line 1 !!!!");
                return;
            }

        } catch (Exception lEl1) {
            Message.print("AddPartParallelCLNFunction", "Can't make startLine1 !!!!");
        }

    }

    /**
     * Reads the first two vertices of the selected construction line and returns the angle of the
     * line through them. It returns 0.0 when the construction group is not found, when no line is
     * selected, or when that line cannot be built.
     */
    private double getConstructionLineAngle() {
        ConstructionFunctionGroup group;
        group = (ConstructionFunctionGroup) (this.group.getDataSetEditor().getFunctionManager().findFunctionGroup(
                "ConstructionFunctionGroup"));
        if (group != null) {
            SpatialInformationObject sio = group.getSIOSelectedLine();
            if (sio != null) {
                SPath clnSPath;
                clnSPath = ((SpatialPath) sio.getSpatialObject()).getPath();
                PathIterator pi;

                pi = clnSPath.getPathIterator(null);
                // Flattening with flatness 0 and recursion limit 4 turns curves into line
                // segments, so the next point read is a vertex even when the first segment is a
                // curve.
                FlatteningPathIterator fpi = new FlatteningPathIterator(pi, 0, 4);
                double[] coords = new double[ 4 ];
                fpi.currentSegment(coords);
                fpi.next();
                double[] coords2 = new double[ 2 ];
                fpi.currentSegment(coords2);

                // The second vertex is copied in beside the first, so coords holds both endpoints
                // for fromXY.
                coords[ 2 ] = coords2[ 0 ];
                coords[ 3 ] = coords2[ 1 ];

                OLine2D clnLine;
                try {
                    clnLine = OLine2D.fromXY(coords[ 0 ], coords[ 1 ], coords[ 2 ], coords[ 3 ]);
                    return clnLine.getAngle();
                }
                catch (Exception e) {
                    Message.print("AddPartParallelCLNFunction", "Can't make clnLine !!!!");
                    return  0.0;
                }

            }
        }
        
        // An angle of 0 makes the rectangle's sides follow the component axes.
        return 0.0; //angle = 0
    }

    private void drawOutline(double lastX, double lastY) {
        computeCorners(lastX, lastY);
        Graphics2D g2;


        I_ViewportComponent view;
        view = group.getDataSetEditor().getUIManager().getViewportComponent();

        // The outline is painted straight onto the component's Graphics outside the paint cycle,
        // so any repaint clears it.
        g2 = (Graphics2D) view.getComponent().getGraphics();

        // In XOR mode, drawing the same lines twice restores the pixels underneath, which is how
        // drag and release erase the previous outline.
        g2.setXORMode(Color.white);
        g2.setColor(Color.green);
        g2.setStroke(new BasicStroke((float) 1.0));

        // The corner coordinates are truncated to int pixels for drawing; the part itself is built
        // from the unrounded values.
        g2.drawLine((int) corners[ 0 ].x, (int) corners[ 0 ].y, (int) corners[ 1 ].x, (int) corners[ 1 ].y);
        g2.drawLine((int) corners[ 1 ].x, (int) corners[ 1 ].y, (int) corners[ 2 ].x, (int) corners[ 2 ].y);
        g2.drawLine((int) corners[ 2 ].x, (int) corners[ 2 ].y, (int) corners[ 3 ].x, (int) corners[ 3 ].y);
        g2.drawLine((int) corners[ 3 ].x, (int) corners[ 3 ].y, (int) corners[ 0 ].x, (int) corners[ 0 ].y);

        // Releases the Graphics obtained from getGraphics on each call.
        g2.dispose();

    }
}
