/*
 * An editing tool for the map viewport that lets the user drag a vertex, a segment or a whole part
 * of the selected objects, and that offers a static helper to replace one coordinate in a list of
 * objects. The constructor builds a push or toggle button according to the editing mode.
 * actionPerformed makes the tool the active function, hooks the mouse listeners once and sets
 * MOVE_POINT. A left press chooses MOVE_POINT or MOVE_LINE, resets the handle box manager's mode
 * so createHandleBox rebuilds the box with the matching operation, then forwards the press. The
 * moveLocal callbacks apply each move inside one Transaction per call and commit it; a
 * right-button drag pans instead.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.move.I_MoveLine;
import com.torvibex.orbitx.interactive.support.point.move.I_MovePoint;
import com.torvibex.orbitx.interactive.support.point.move.MoveLine;
import com.torvibex.orbitx.interactive.support.point.move.MovePoint;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveLineOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Function to move a point.
 */
public final class MovePointFunction extends AbstractFunction implements
        SelectedObjectsGroup.Behavior, I_MoveLine, I_MovePoint, UsesHandleBoxes,
        ToolAction.Listener, MouseListener, MouseMotionListener {
	
	/**
	 * Default name; the constructor replaces it with "move_point" or "move_point_toggle" for the
	 * two known editing modes.
	 */
	private String name = "MovePointFunction";

    /**
     * Editing mode that gives the tool a plain push button.
     */
    public final static int NORMAL_OBJECT_EDITING = 0;

    /**
     * Editing mode that gives the tool a toggle button in the caller's ButtonGroup.
     */
    public final static int TOGGLE_OBJECT_EDITING = 1;

    /**
     * Move mode set when a press lands on a snappable vertex; createHandleBox then builds a
     * MoveHandleOperation.
     */
    public final static int MOVE_POINT = 10;

    /**
     * Move mode set when a press lands on a selected object but not on a vertex; createHandleBox
     * then builds a MoveLineOperation.
     */
    public final static int MOVE_LINE = 11;

    private EditFunctionContext context;

    private ToolAction action;

    private AbstractButton button;

    /**
     * Chosen once in the constructor and only read there, to pick the action and button kind.
     */
    private int editingMode;

    /**
     * Created lazily by createHandleBox on the first MOVE_POINT box and reused afterwards;
     * moveLocalPoints calls it.
     */
    private MovePoint pointMover;

    /**
     * Created lazily by createHandleBox on the first MOVE_LINE box and reused; moveLocalLines
     * calls it.
     */
    private MoveLine lineMover;

    private int moveMode;

    /**
     * Passed to HandlesOnPointsMaker for every handle box built.
     */
    private Cursor moveCursor, handleCursor;

    /**
     * Handles panning of the viewport for presses and drags with any button other than the left
     * one.
     */
    private MouseDragMove dragPanner;

    /**
     * Cleared while a right-button drag pans and set again on mouse move or right release; exposed
     * through allowsDefaultPopup.
     */
    private boolean defaultPopupAllowed;

    /**
     * Guards the listener registration in actionPerformed so the viewport component gets this
     * listener only once, however often the tool is activated; duplicates would handle each mouse
     * event more than once.
     */
    private boolean listenersAdded;

    /**
     * editingMode must be NORMAL_OBJECT_EDITING or TOGGLE_OBJECT_EDITING, because only those two
     * branches create action and button, which the later steps dereference.
     */
    public MovePointFunction(EditFunctionContext context, int editingMode,
            ButtonGroup g) {
        this.context = context;
        this.editingMode = editingMode;

        if (editingMode == NORMAL_OBJECT_EDITING) {
            setName("move_point");
            action = ToolActionFactory
                    .create(
                            "pointeditor_move_point",
                            "interactive.pointeditor.move.point",
                            "Move",
                            "Move a point",
                            this);
            button = action.createButton(false, true, true);
        } else if (editingMode == TOGGLE_OBJECT_EDITING) {
            // The toggle variant uses a different action id and label and passes the group g to
            // the button factory.
            setName("move_point_toggle");
            action = ToolActionFactory
                    .create(
                            "pointeditor_edit_point",
                            "interactive.editeditor.vertex",
                            "Edit Vertex",
                            "Edit Vertex and move a point",
                            this);
            button = action.createToggleButton(true, g, false, true, true);
        }

        // Zero margins keep the icon button compact in the toolbar.
        button.setMargin(new Insets(0, 0, 0, 0));

        dragPanner = new MouseDragMove(this.context.getManager()
                .getViewportComponent());
        moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        handleCursor = CursorFactory
                .create("interactive.editeditor.move.handle.cursor");
        // Registers the action with the keyboard manager as well as the button, so it can also be
        // triggered from there.
        this.context.getManager().getKeyboardManager().add(action);
    }

    /**
     * Returns the same action as getAction.
     */
    public ToolAction getStartAction() {
        return action;
    }

    public void addToToolBar(JToolBar tb) {
        action.addTo(tb);
    }

    public AbstractButton getButton() {
        return button;
    }

    @Override
    public String getName() {
    	return name;
    }
    
    public String getDisplayName() {
        return action.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }
    
    public void setName(String _name) {
    	this.name = _name;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return context;
    }

    public boolean isSelectFunction() {
        return false;
    }

    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    public boolean allowsDefaultPopup() {
        return defaultPopupAllowed;
    }

    /**
     * Returns the context's select cursor, while handle boxes built by createHandleBox use the
     * edit cursor.
     */
    public Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Drops every handle box so none stay on screen once another function takes over.
     */
    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    public void actionPerformed(ToolAction toolAction) {
        // Only reacts to its own action, since the listener may receive other tool actions.
        if (toolAction == action) {
            context.getDataSetEditor().getFunctionManager()
                    .setActiveFunction(this);
            if (!listenersAdded) {
                I_ViewportComponent comp;
                comp = context.getDataSetEditor().getUIManager()
                        .getViewportComponent();
                comp.getComponent().addMouseListener(this);
                comp.getComponent().addMouseMotionListener(this);
                listenersAdded = true;
            }
            try {
                // Each activation starts in point mode, whatever mode the last press left.
                moveMode = MOVE_POINT;
                // A failure while building handle boxes is reported, and the default mouse click
                // is still turned off below.
                context.getHandleBoxManager().setMode(this);
            } catch (Exception e) {
            	Message.printError("MovePointFunction",e, "Error while moving point list");
            }
            context.setDefaultMouseClick(false);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Every mouse handler ignores events unless the UI manager reports this function as
        // holding the active modifier, so the listeners can stay attached while other tools are
        // active.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // If it is not a left mouse click,
        // this is just for pan
        if (!SwingUtilities.isLeftMouseButton(e)) {
            dragPanner.mousePressed(e);
            return;
        }

        // The press position is converted from screen pixels to system coordinates for the snap
        // test, while isClickOnSelectedObject and the handle manager take raw pixels.
        UtilSpatialObject util = new UtilSpatialObject();
        Coordinate closestCoordinate = null;

        Point2D.Double p = context.getDataSetEditor().getTransformManager()
                .toSystem(e.getX(), e.getY());

        boolean clickOnSelectedObject;
        Coordinate ci = new Coord2dDouble(p.getX(), p.getY());

        ObjectList objectList = context.getDataSetEditor()
                .getSelectedObjects();

        // Is it a point contained by the object list to snap ?
        for (int i = 0; i < objectList.size(); i++) {
            ObjectWrapper wrapper = objectList.get(i);
            // The search stops at the first selected object with a snappable coordinate near the
            // click, so with overlapping objects the one earlier in the selection wins.
            closestCoordinate = util.isPointSnapped(context.getListToSnap(), ci,
                    null, wrapper.getObject().getSpatialObject(),
                    false);
            if (closestCoordinate != null) {
                break;
            }
        }

        // Example: a press on a vertex gives MOVE_POINT; a press on a segment away from its
        // vertices gives MOVE_LINE; a press elsewhere is passed on as a normal event, which may
        // change the selection, and the boxes are rebuilt for it.
        if (closestCoordinate != null) {
            moveMode = MOVE_POINT;
        } else {
            // Is the click on a selected object ?
            clickOnSelectedObject = isClickOnSelectedObject(e.getX(), e.getY(),
                    util);

            if (clickOnSelectedObject) {
                moveMode = MOVE_LINE;
            } else {
                // nope : proceed as usual for the mouse click event
                context.getDataSetEditor().getUIManager().defaultEvent(e);
                // Cleanup previous handle boxes
                context.getHandleBoxManager().resetHandleBoxes();
                // Resetting the mode makes the handle box manager build fresh boxes for whatever
                // is selected after the default event.
                context.getHandleBoxManager().setMode(this);
                return;
            }
        }

        // Activate handle
        context.getHandleBoxManager().setMode(null); // change mode
        // Setting the mode to null and then back to this forces the manager to rebuild the handle
        // box through createHandleBox, so the box uses the moveMode just chosen rather than the
        // previous one.
        context.getHandleBoxManager().setMode(this);
        // The press is forwarded with its modifier keys so the handle under the cursor in the
        // fresh box starts the drag.
        context.getHandleBoxManager().pressed(e.getX(), e.getY(),
                e.isControlDown(), e.isShiftDown(), e.isAltDown());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // A right release ends any pan and allows the default popup again.
        if (SwingUtilities.isRightMouseButton(e)) {
            defaultPopupAllowed = true;

            // Pan
            MouseDragMove.mouseReleasedPan(dragPanner, context.getManager()
                    .getViewportComponent(), e);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // Only right-button drags are handled here, as panning; they suppress the default popup
        // for the duration of the drag.
        if (SwingUtilities.isRightMouseButton(e)) {
            defaultPopupAllowed = false;
            dragPanner.mouseDragged(e);
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        defaultPopupAllowed = true;
    }

    @Override
    public HandleBox createHandleBox(SelectedObjectsGroup base,
            Rectangle2D.Double envelope) {
        // The handle groups come from the context's object wrappers, placed in screen space
        // through the transform manager; base is passed through and each box carries a single
        // operation.
        Cursor selectCursor = context.getEditCursor();
        Component comp = context.getDataSetEditor().getUIManager()
                .getViewportComponent().getComponent();

        HandlesOnPointsMaker h = new HandlesOnPointsMaker(handleCursor,
                moveCursor, true);
        HandleGroup[] handleGroup = h.getPointLists(context.getObjectWrappers(),
                context.getDataSetEditor().getTransformManager());

        MoveHandleOperation mho;
        MoveLineOperation mlo;

        if (moveMode == MOVE_POINT) {
            if (pointMover == null) {
                pointMover = new MovePoint(this);
            }
            mho = new MoveHandleOperation(handleGroup, pointMover, comp);

            return new HandleBox(base, null, selectCursor,
                    new HandleOperation[] { mho });
        } else {
            // Any moveMode other than MOVE_POINT gives the line operation.
            if (lineMover == null) {
                lineMover = new MoveLine(this);
            }
            mlo = new MoveLineOperation(handleGroup, lineMover, comp);

            return new HandleBox(base, null, selectCursor,
                    new HandleOperation[] { mlo });
        }
    }

    /**
     * Tests the selected objects in order with a tolerance of 0 and returns true at the first one
     * whose hit index is not -1; false means no selected object was hit.
     */
    private boolean isClickOnSelectedObject(int x, int y,
            UtilSpatialObject util) {

        DataSetEditor editor = context.getDataSetEditor();
        ObjectList objects = context.getDataSetEditor().getSelectedObjects();
        boolean clickOnSelectedObject = false;
        int index;

        for (int i = 0; i < objects.size(); i++) {
            index = util.isClickedOnObject(objects.get(i), x, y,
                    0,
                    editor.getTransformManager(), editor.getSnapManager());
            if (index != -1) {
                clickOnSelectedObject = true;
                break;
            }
        }

        return clickOnSelectedObject;
    }

    @Override
    public void moveLocalPoints(Handle[] handles, MoveVector move)
            throws Exception {
        // Handle cargo is an Object array whose first element is the ObjectReference of the object
        // the handle belongs to; handles with no cargo are skipped.
        Handle handle;
        Object[] data;
        UpdateObject upo;
        ObjectReference oref;
        DataSetEditor editor = context.getDataSetEditor();

        // All handles of one drag are applied in this single transaction, which is committed once
        // at the end.
        Transaction transaction = new Transaction(editor, "MovePoint");

        for (int i = 0; i < handles.length; i++) {
            handle = handles[i];
            data = (Object[]) handle.getCargo();

            if (data == null) {
                continue;
            }

            oref = (ObjectReference) data[0];

            for (int j = 0; j < transaction.getUpdateList().size(); j++) {
                upo = transaction.getUpdateList().get(j);

                // Each handle is applied to the first update entry whose reference matches; the
                // loop breaks so one handle moves one object.
                if (upo.getReference().same(oref)) {

                    CoordinateTransform replaceRenderer = editor
                            .getTransformManager().getViewTransform(
                                    upo.getDataSet());
                    // The dataset's view transform is applied with false before the move and with
                    // true after it, bracketing the move so the mover works on the object in the
                    // same space as its handles.
                    upo.getUpdateableObject().transform(replaceRenderer,
                            false);

                    SpatialObject xobj = upo.getUpdateableObject()
                            .getSpatialObject();
                    pointMover.move(data, xobj, move, handle,
                            context.getDataSetEditor().getTransformManager());

                    upo.getUpdateableObject()
                            .transform(replaceRenderer, true);
                    // Marks the entry as changed so the commit writes it back.
                    upo.setUpdated();
                    break;
                }
            }

        }
        transaction.commit();
    }

    @Override
    public void moveLocalGroups(HandleGroup[] handleGroups, MoveVector move)
            throws Exception {
        HandleGroup group;
        Object[] data;
        UpdateObject upo;
        ObjectReference oref;
        DataSetEditor editor = context.getDataSetEditor();

        Transaction transaction = new Transaction(editor,
                "Moving point list");

        for (int i = 0; i < handleGroups.length; i++) {
            group = handleGroups[i];
            data = (Object[]) group.getCargo();

            if (data == null) {
                continue;
            }

            oref = (ObjectReference) data[0];
            // Group cargo holds the object reference at index 0 and the part index as an Integer
            // at index 1.
            int part = ((Integer) data[1]).intValue();

            for (int j = 0; j < transaction.getUpdateList().size(); j++) {
                upo = transaction.getUpdateList().get(j);

                // Unlike the other callbacks this loop has no break, so every update entry
                // matching the reference is moved.
                if (upo.getReference().same(oref)) {

                    CoordinateTransform replaceRenderer = editor
                            .getTransformManager().getViewTransform(
                                    upo.getDataSet());
                    upo.getUpdateableObject().transform(replaceRenderer,
                            false);

                    SpatialObject xobj = upo.getUpdateableObject()
                            .getSpatialObject();
                    // Only path geometry has parts to shift; other object kinds are transformed
                    // back and marked updated without being moved.
                    if (xobj instanceof SpatialPath) {
                        SPath path = ((SpatialPath) xobj).getPath();
                        move.move(path.getPart(part));
                    }

                    upo.getUpdateableObject()
                            .transform(replaceRenderer, true);
                    upo.setUpdated();
                }
            }

        }
        transaction.commit();

    }

    @Override
    public void moveLocalLines(Handle[][] handles, Point2D.Double initialPoint,
            Point2D.Double finalPoint, MoveVector move) throws Exception {
        Handle[] handle;
        Object[] data1, data2;
        UpdateObject upo;
        ObjectReference oref;
        DataSetEditor editor = context.getDataSetEditor();

        Transaction transaction = new Transaction(editor,
                "Move point transaction");

        // Each entry is the pair of handles at the two ends of a segment; both ends are moved by
        // the same vector on the object named by the first end's cargo.
        for (int i = 0; i < handles.length; i++) {
            handle = handles[i];
            data1 = (Object[]) handle[0].getCargo();
            // A missing cargo on either end returns at once, before the commit, so no segment of
            // this call is committed.
            if (data1 == null) {
                return;
            }

            data2 = (Object[]) handle[1].getCargo();
            if (data2 == null) {
                return;
            }

            oref = (ObjectReference) data1[0];

            for (int j = 0; j < transaction.getUpdateList().size(); j++) {
                upo = transaction.getUpdateList().get(j);

                if (upo.getReference().same(oref)) {

                    CoordinateTransform replaceRenderer = editor
                            .getTransformManager().getViewTransform(
                                    upo.getDataSet());
                    upo.getUpdateableObject().transform(replaceRenderer,
                            false);

                    SpatialObject xobj = upo.getUpdateableObject()
                            .getSpatialObject();

                    lineMover.movePoint(data1, xobj, move, handle[0],
                            context.getDataSetEditor().getTransformManager());
                    lineMover.movePoint(data2, xobj, move, handle[1],
                            context.getDataSetEditor().getTransformManager());

                    upo.getUpdateableObject()
                            .transform(replaceRenderer, true);
                    upo.setUpdated();
                    break;
                }
            }

        }

        transaction.commit();
    }

    public ToolAction getAction() {
    	return action;
    }
    
    /**
     * Replace in the specified object, all occurrences of the specified source
     * point by the values of the specified replacement point. Returns true if at
     * least one occurrence was replaced.
     * 
     * @param obj
     *            the object in which to replace any occurrences of the source
     *            point
     * @param source
     *            the point to replace in the specified object
     * @param replace
     *            the point whose values will replace any occurrences of the
     *            source point
     * @return true if at least one occurrence was replaced
     */
    private static boolean replaceCoordinate(SpatialObject obj,
            Coordinate source, Coordinate replace) {
        // Compares only x and y, but copies x, y, z and m; a source of (3, 4) therefore matches
        // (3, 4, z 7) and that z is replaced by the replacement's z. Every matching coordinate is
        // changed, such as both the first and last point of a closed ring.
        boolean replaced = false;
        CoordinateIterator it = obj.getCoordinateIterator();
        Coordinate ci;

        while (it.hasNext()) {
            ci = it.next();

            if (ci.isEqual2D(source)) {
                ci.setX(replace.getX());
                ci.setY(replace.getY());
                ci.setZ(replace.getZ());
                ci.setM(replace.getM());
                replaced = true;
            }
        }

        return replaced;
    }

    /**
     * Move a point to another location.
     * 
     * @param context
     *            edit function context
     * @param objectList
     *            object list
     * @param source
     *            coordinate to be replaced
     * @param replace
     *            coordinate by which the coordinate to be replaced is going to
     *            be replaced
     * @throws IllegalArgumentException
     *             if the object list or a coordinate is null
     */
    public static void movePoint(EditFunctionContext context,
            ObjectList objectList, Coordinate source, Coordinate replace)
            throws Exception {
        // Null arguments are rejected with an exception, while an empty list returns quietly
        // without opening a transaction.
        if (objectList == null) {
            throw new IllegalArgumentException("MovePointFunction : No object list");
        }

        if (source == null) {
            throw new IllegalArgumentException("MovePointFunction : No 'from' point");
        }

        if (replace == null) {
            throw new IllegalArgumentException("MovePointFunction : No 'to' point");
        }

        if (objectList.size() == 0) {
            return;
        }

        DataSetEditor de = context.getDataSetEditor();

        // Unlike the moveLocal callbacks, the transaction is given the objects, so its update list
        // holds one entry per listed object.
        Transaction transaction = new Transaction(de, "Move point transaction",
                objectList.list());

        UpdateObject o;

        for (int i = 0; i < transaction.getUpdateList().size(); i++) {
            o = transaction.getUpdateList().get(i);
            CoordinateTransform replaceRenderer = de.getTransformManager()
                    .getViewTransform(o.getDataSet());
            // Same false and true bracketing as in the moveLocal callbacks; the object is
            // transformed back even when nothing matched.
            o.getUpdateableObject().transform(replaceRenderer, false);

            SpatialObject xobj = o.getUpdateableObject()
                    .getSpatialObject();

            // Replace the coordinate
            boolean replaced = replaceCoordinate(xobj, source, replace);

            o.getUpdateableObject().transform(replaceRenderer, true);
            // Only objects that actually contained the source point are marked updated; the rest
            // are left out of the commit.
            if (replaced) {
                o.setUpdated();
            }
        }

        transaction.commit();
    }
}
