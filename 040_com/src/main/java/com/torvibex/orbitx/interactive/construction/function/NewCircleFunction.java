package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.ConstructionDataSet;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/**
 * Create a new construction circle by radius.
 */
public final class NewCircleFunction extends AbstractFunction
        implements ToolAction.Listener, MouseListener, MouseMotionListener {

    /** Name for this function */
    private String functionName = "NewCircleByRadius";

    /** Display group this function belongs to */
    private ConstructionFunctionGroup group;

    /** Action to start editing */
    private ToolAction startAction;

    /** Button for action */
    private JButton button;

    /** If listeners are attached */
    private boolean listenersAttached = false;

    /**
     * Create a new function.
     *
     * @param group group this function belongs to
     */
    public NewCircleFunction(ConstructionFunctionGroup group) {
        super();

        this.group = group;

        startAction = ToolActionFactory.create("",
                                               "interactive.constructioneditor.cln.circle",
                                               "New Circle",
                                               "Create a new circle by radius",
                                               this);
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Get the action that activates this function.
     *
     * @return ToolAction
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Get the button that represents this function.
     *
     * @return JButton
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the name of this function.
     */
    public String getName() {
        return functionName;
    }

    /**
     * Get the label shown for this function.
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Get the icon shown for this function.
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Get the group this function belongs to.
     */
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    /**
     * This is not a select function.
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * This is an edit function.
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Enable or disable the start action.
     */
    public void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Start editing.
     *
     * @param action the <code>ToolAction</code>
     * @see com.torvibex.tool.action.ToolAction.Listener#actionPerformed(ToolAction)
     */
    public void actionPerformed(ToolAction action) {
        if (action == startAction) {
            // Pressing the button only makes this the active function; circles are created later,
            // one per left mouse press in the viewport.
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // Make sure constructions are visible
            group.setConstructionsVisible(true);
        }
    }

    /**
     * Get the cursor to use when editing.
     *
     * @return Cursor
     */
    public Cursor getActiveCursor() {
        return Cursor.getDefaultCursor();
    }

    /**
     * @see com.torvibex.orbitx.uif.viewport.AbstractFunction#activate()
     */
    public void activate() {
        super.activate();

        // The flag keeps the listeners from being added twice; Swing notifies each registration
        // separately, so a double registration would create two circles per press.
        if (listenersAttached) {
            return;
        }

        I_ViewportComponent vc = group.getDataSetEditor().getUIManager()
                .getViewportComponent();
        vc.getComponent().addMouseListener(this);
        vc.getComponent().addMouseMotionListener(this);
        listenersAttached = true;
    }

    /**
     * Detach the mouse listeners from the viewport.
     */
    public void deactivate() {
        // Removing a listener that is not registered has no effect in AWT, so this can run even
        // when activate attached nothing. The flag is reset so the next activate attaches again.
        I_ViewportComponent vc = group.getManager().getViewportComponent();
        vc.getComponent().removeMouseListener(this);
        vc.getComponent().removeMouseMotionListener(this);
        listenersAttached = false;
    }

    /**
     * Create a new construction circle centred at the specified point.
     *
     * @param pt Coordinate
     */
    protected void newCircle(Coordinate pt) {
        ConstructionDataSet dataSet = group.getDataSet();
        // The radius is the group's current distance. With centre (100, 50) and distance 10 the
        // points are left (90, 50), right (110, 50), top (100, 60) and bottom (100, 40). A
        // distance of 0 puts all four on the centre.
        double distance = group.getDistance();
        // Points at the radius left, right, above and below the centre
        Coordinate leftP = Constructions.COORDINATE_MODEL.createXY(pt.
                getX() - distance, pt.getY());
        Coordinate rightP = Constructions.COORDINATE_MODEL.createXY(pt.
                getX() + distance, pt.getY());
        Coordinate topP = Constructions.COORDINATE_MODEL.createXY(pt.getX(),
                pt.getY() + distance);
        Coordinate bottomP = Constructions.COORDINATE_MODEL.createXY(pt.getX(),
                pt.getY() - distance);
        // The path uses the same coordinate model as the four points.
        SPath path = new SPath(Constructions.COORDINATE_MODEL);
        path.moveTo(leftP); // two half-circle arcs through these points
        path.arcTo(topP, rightP);
        path.arcTo(bottomP, leftP);
        path.close();

        // Create a new construction circle
        SpatialInformationObject obj = dataSet.createObject(301,
                new SpatialArea(path));

        // Null check
        if (obj == null) {
            // When the circle cannot be created, no centre point is made and nothing is repainted.
            return;
        }

        Message.print("NewCircleFunction", "Successfully created construction object " +
                obj.getObjectId());
        ObjectReference line = group.getDataSet().getReference(301, obj);

        // The new circle becomes the selected circle, which IntersectionObjPointFunction reads
        // through getSelectedCircle when no line is selected.
        group.setSelectedCircle(line);
        //Finally the center of the circle is being marked by a point
        OPoint2D oPoint = OPoint2D.fromCoordinate(pt, false);
        CoordinateModel cm = Constructions.COORDINATE_MODEL;
        // The centre point is created separately; if that fails, the circle remains and stays
        // selected.
        SpatialPoint sp = SpatialPoint.create(cm,
                cm.createXY(oPoint.getX(),
                oPoint.getY()));

        // Create the new construction point object
        SpatialInformationObject cpt = group.getDataSet().createObject(
                101, sp);

        // Null check
        if (cpt != null) {
            Message.print("NewCircleFunction",
                    "Successfully created construction object " +
                    cpt.getObjectId());

            // Add the point to the selection. Do not reset the selected
            // list nor rebuild the selection buffer.
            ObjectReference point1 = group.getDataSet().getReference(
                    101, cpt);
            group.addSelectedPoint(point1, false);
        }

        // The repaint runs whether or not the centre point was created.
        group.getDataSetEditor().getUIManager().getViewportComponent().
                getComponent().repaint();
    }

    /**
     * Mouse pressed.
     *
     * @param e the <code>MouseEvent</code>
     * @see MouseListener#mousePressed(MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // The press, not the click, creates the circle, so a press that turns into a drag still
        // creates one.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            // Ignore any but left button
            return;
        }

        // Convert to system coordinates
        Point2D.Double p = new Point2D.Double(e.getX(), e.getY());
        // Screen pixels are turned into system coordinates before snapping, so the centre is the
        // snapped position rather than the raw mouse position.
        Coord2dDouble cd =
                group.getDataSetEditor().getTransformManager().toSystem2D(p);

        // Now find snap
        Coordinate pt = group.getDataSetEditor().getSnapManager().findSnap(cd,
                null);

        // Create the circle
        newCircle(pt);

        // Enable functions. The manager keeps track of which function
        // is active.
        group.setEnabledFunctions();
    }

    /**
     * @see MouseListener#mouseClicked(MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * @see MouseListener#mouseEntered(MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * @see MouseListener#mouseExited(MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * @see MouseListener#mouseReleased(MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * @see MouseMotionListener#mouseDragged(MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * @see MouseMotionListener#mouseMoved(MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
    }
}
