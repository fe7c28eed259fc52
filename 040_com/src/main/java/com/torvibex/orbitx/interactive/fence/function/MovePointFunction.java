package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.move.I_MoveLine;
import com.torvibex.orbitx.interactive.support.point.move.I_MovePoint;
import com.torvibex.orbitx.interactive.support.point.move.MoveLine;
import com.torvibex.orbitx.interactive.support.point.move.MovePoint;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveLineOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;

/**
 *Function to move points of the fence.
 */
public final class MovePointFunction extends AbstractFunction implements
        FenceGroup.Behavior, I_MoveLine, I_MovePoint, UsesHandleBoxes, ToolAction.Listener, MouseListener {
    /**
     * Function name.
     */
    private String functionName = "MovePointFunction";
    /**
     * Constants used for find the right action to the point we move.
     */
    public static final int MOVE_POINT = 0;

    /**
     * Values of mode. createHandleBox reads mode to choose between a point move and a line move.
     */
    public static final int MOVE_LINE = 1;
    /**
     * The FenceFunctionGroup of the MovePointFunction.
     */
    private FenceFunctionGroup fenceGroup;
    /**
     * The start action.
     */
    private ToolAction startAction;
    /**
     * The button.
     */
    private AbstractButton button;
    /**
     * The MovePoint class used for move a point.
     */
    private MovePoint movePoint;
    /**
     * The MoveLine class used for move a Line.
     */
    private MoveLine moveLine;
    /**
     * The mode.
     */
    private int mode;
    /**
     * The move cursor.
     */
    private Cursor moveCursor;
    /**
     * The cursor used if we move a point.
     */
    private Cursor moveHandleCursor;
    /**
     * True once this class has been added as a MouseListener to the viewport component.
     */
    private boolean mouseListenerAdded;

    /**
     * Constructor for the MovePointFunction.
     *
     * @param fenceGroup FenceFunctionGroup
     */
    public MovePointFunction(FenceFunctionGroup fenceGroup) {
        this.fenceGroup = fenceGroup;
        // Overwrites the field initializer, so getName returns "move_point_fence".
        setName("move_point_fence");

        startAction = ToolActionFactory.create("fenceeditor_edit_vertex", "interactive.fenceeditor.move.point",
                "Edit Vertex", "Move point of a fence", this);

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));

        moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        moveHandleCursor = CursorFactory.create("interactive.editeditor.move.handle.cursor");
    }

    //***********  Implemented Abstract Methods ************************************************

    /**
     * Get the start action.
     *
     * @return ToolAction
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Get the button.
     *
     * @return AbstractButton
     */
    public AbstractButton getButton() {
        return button;
    }

    /**
     * Get the name of the function.
     *
     * @return String
     */
    @Override
    public String getName() {
        return functionName;
    }


    /**
     * Get the button display name.
     *
     * @return String
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }


    /**
     * Get the button display icon.
     *
     * @return Image
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }


    /**
     * Set the function name.
     *
     * @param newName String
     */
    public void setName(String newName) {
        functionName = newName;
    }


    /**
     * Get the group of the MovePointFunction, which will be a FenceFunctionGroup.
     *
     * @return ViewportFunctionGroup
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return fenceGroup;
    }

    /**
     * If this function is a selection function (like the zoom in function).
     *
     * @return boolean
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * If this function is an edit function (like the AddObjectFunction).
     *
     * @return boolean
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Set the start action enabled or disabled.
     *
     * @param newState boolean
     */
    @Override
    public void setEnabled(boolean newState) {
        startAction.setEnabled(newState);
    }

    /**
     * Get the active cursor.
     *
     * @return Cursor
     */
    public Cursor getActiveCursor() {
        return fenceGroup.getSelectCursor();
    }


    /**
     * Deactivate the function.
     */
    public void deactivate() {
        fenceGroup.getHandleBoxManager().resetHandleBoxes();
    }

    //***********  Implemented Methods of ToolAction.Listener ************************************************

    /**
     * Called when the startAction has been pressed.
     *
     * @param source ToolAction that was pressed
     */
    public void actionPerformed(ToolAction source) {
        if (source == startAction) {
            fenceGroup.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // The listener is added on the first activation only. Every registered copy would get
            // each press, so the flag keeps it to one.
            if (!mouseListenerAdded) {
                fenceGroup.getDataSetEditor().getUIManager().getViewportComponent().getComponent().addMouseListener(this);
                mouseListenerAdded = true;
            }

            // Each activation starts in point mode. A failure in setMode is only logged, and the
            // fence is still made visible.
            try {
                mode = MOVE_POINT;
                fenceGroup.getHandleBoxManager().setMode(this);

            } catch (Exception e) {
                Message.printError("MovePointFunction", e, "Error while moving point list");
            }

            fenceGroup.setFenceVisible(true);
        }
    }

    /**
     * Click event.
     *
     * @param evt MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * Entered event.
     *
     * @param evt MouseEvent
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    /**
     * Exited event.
     *
     * @param evt MouseEvent
     */
    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Pressed event.
     *
     * @param evt MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        // The listener stays on the component after another function takes over, so presses are
        // ignored unless this function is the active modifier.
        if (!fenceGroup.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // Only presses that include the left button start a move.
        if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        Point2D.Double point = fenceGroup.getDataSetEditor().getTransformManager().toSystem(evt.getX(), evt.getY());
        Coord2dDouble coord = new Coord2dDouble(point.getX(), point.getY());

        UtilSpatialObject uSpatial = new UtilSpatialObject();

        FenceDataSet dataset = fenceGroup.getDataSet();
        SpatialObject targetObject = dataset.getObject(0).getSpatialObject();

        // A press that snaps to a vertex of the fence moves that point. Any other press moves
        // lines.
        Coordinate pointSnapped = uSpatial.isPointSnapped(fenceGroup.getListToSnap(), coord, null, targetObject, false);
        if (pointSnapped != null) {
            mode = MOVE_POINT;
        } else {
            mode = MOVE_LINE;
        }

        // Clearing and setting the mode again lets the handle box be created anew through
        // createHandleBox with the mode just chosen. The press is passed on only after that, so it
        // reaches the new operation.
        fenceGroup.getHandleBoxManager().setMode(null);
        fenceGroup.getHandleBoxManager().setMode(this);

        fenceGroup.getHandleBoxManager().pressed(evt.getX(), evt.getY(),
            evt.isControlDown(), evt.isShiftDown(), evt.isAltDown());
    }

    /**
     * Released event.
     *
     * @param evt MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {

    }

    //***********  Implemented Methods of FenceGroup.Behavior ************************************************

    /**
     * Create the moveHandle box.
     *
     * @param group     FenceGroup
     * @param boxBounds Box bounds
     * @return HandleBox
     */
    @Override
    public HandleBox createHandleBox(FenceGroup group, Rectangle2D.Double boxBounds) {
        // Created once and reused by every point operation built below.
        if (movePoint == null) {
            movePoint = new MovePoint(this);
        }

        Component component = fenceGroup.getDataSetEditor().getUIManager().getViewportComponent().getComponent();

        // While the fence is hidden, the box has no handle groups and no cursor, so nothing can be
        // grabbed.
        if (!fenceGroup.isFenceVisible()) {
            MoveHandleOperation movePointListOperation = new MoveHandleOperation(new HandleGroup[0],
                movePoint, component);
            return new HandleBox(group, null, null, new HandleOperation[]{movePointListOperation});
        }

        Cursor cursor = fenceGroup.getEditCursor();

        // Handles are rebuilt from the current object holder on every call, so they follow the
        // latest geometry and transform.
        HandlesOnPointsMaker handlesOnPointsMaker = new HandlesOnPointsMaker(moveHandleCursor, moveCursor, true);
        HandleGroup[] groups = handlesOnPointsMaker.getPointLists(fenceGroup.getObjectHolder(),
            fenceGroup.getDataSetEditor().getTransformManager());

        if (mode == MOVE_POINT) {
            MoveHandleOperation movePointListOperation = new MoveHandleOperation(groups, movePoint, component);
            return new HandleBox(group, null, cursor, new HandleOperation[]{movePointListOperation});
        } else { //mode == MovePointFunction.MOVE_LINE
            // Created on the first line-mode box. It always exists before any line operation can
            // call moveLocalLines.
            if (moveLine == null) {
                moveLine = new MoveLine(this);
            }
            MoveLineOperation moveLineOperation = new MoveLineOperation(groups, moveLine, component);
            return new HandleBox(group, null, cursor, new HandleOperation[]{moveLineOperation});
        }
    }

    /**
     * Move a point of the working object.
     *
     * @param handles    Handle
     * @param moveVector MoveVector
     * @throws Exception Any exception
     */
    @Override
    public void moveLocalPoints(Handle[] handles, MoveVector moveVector) throws Exception {
        FenceDataSet dataset = fenceGroup.getDataSet();
        ObjectHolder holder = dataset.getObjectHolder(0);

        SpatialObject targetObject = holder.getObject().getSpatialObject();
        // One undo entry per call, pushed before any point moves and even if no handle carries
        // data.
        fenceGroup.pushUndo();

        for (int i = 0; i < handles.length; i++) {
            // Handles without cargo are skipped. Cargo is expected to be an Object array.
            Object[] data = (Object[]) handles[i].getCargo();
            if (data != null) {
                movePoint.move(data, targetObject, moveVector, handles[i],
                    fenceGroup.getDataSetEditor().getTransformManager());
            }
        }

        // Listeners are told once, after all points have moved.
        fenceGroup.informFenceListeners();
    }

    /**
     * Move the parts of the path referenced by the handle groups.
     *
     * @param handles    the List of HandleGroup
     * @param moveVector the MoveVector
     * @throws Exception if there is an error while moving the list of point
     */
    @Override
    public void moveLocalGroups(HandleGroup[] handles, MoveVector moveVector) throws Exception {
        fenceGroup.pushUndo();
        for (int i = 0; i < handles.length; i++) {
            Object[] data = (Object[]) handles[i].getCargo();
            if (data != null) {
                // The second cargo entry holds the index of the path part to move.
                int iPart = (Integer) data[1];

                FenceDataSet dataset = fenceGroup.getDataSet();
                ObjectHolder holder = dataset.getObjectHolder(0);
                SPath path = holder.getObject().getSpatialObject().getPath();

                // The whole part is shifted by the vector, not single points.
                moveVector.move(path.getPart(iPart));
            }
        }

        fenceGroup.informFenceListeners();
    }

    //***********  Implemented Methods of I_MoveLine ************************************************

    /**
     * Method called when the two points of the selected lines are moved.
     *
     * @param pointsToMove the pairs of Handle that create the selected lines
     * @param start        the start point
     * @param end          the end point
     * @param moveVector   the MoveVector
     * @throws Exception if there is an error while moving the handles
     */
    @Override
    public void moveLocalLines(Handle[][] pointsToMove, Point2D.Double start, Point2D.Double end,
                               MoveVector moveVector) throws Exception {

        FenceDataSet dataset = fenceGroup.getDataSet();
        ObjectHolder holder = dataset.getObjectHolder(0);
        SpatialObject targetObject = holder.getObject().getSpatialObject();
        fenceGroup.pushUndo();

        // A line moves only when both of its end handles carry data, so one end is never moved
        // alone.
        for (int i = 0; i < pointsToMove.length; i++) {
            Object[] data1 = (Object[]) pointsToMove[i][0].getCargo();
            if (data1 != null) {
                Object[] data2 = (Object[]) pointsToMove[i][1].getCargo();
                if (data2 != null) {
                    moveLine.movePoint(data1, targetObject, moveVector, pointsToMove[i][0],
                        fenceGroup.getDataSetEditor().getTransformManager());
                    moveLine.movePoint(data2, targetObject, moveVector, pointsToMove[i][1],
                        fenceGroup.getDataSetEditor().getTransformManager());
                }

            }
        }
        fenceGroup.informFenceListeners();
    }
}
