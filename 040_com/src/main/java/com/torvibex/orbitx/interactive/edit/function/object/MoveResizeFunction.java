/*
 * Implements the edit mode that lets the user drag and resize the current selection through handle
 * boxes, plus a static helper that moves a list of objects by a vector inside one transaction.
 * Activating the action makes this the active function, subscribes it once to selection changes
 * and sets it as the handle box manager's mode. createHandleBox then builds the box whose move and
 * resize operations call back movedBox and resized. Handle boxes are reset on deactivate, and on
 * selection changes while this function is the active modifier. resized builds an affine transform
 * from the two boxes and applies it to the selected group's spatial objects.
 */
package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.edit.function.SelectedSymbol;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.ResizeBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToolBar;

/**
 * <p> The MoveResizeFunction class allows to move and resize objects.
 *
 */
public final class MoveResizeFunction extends AbstractFunction implements
        SelectedObjectsGroup.Behavior,
        UsesHandleBoxes,
        MoveBoxOperation.Listener,
        ResizeBoxOperation.Listener,
        ObjectListListener,
        ToolAction.Listener {

    private String name;
    /**
     * With NORMAL_BUTTON the constructor makes a plain move/resize button; any other value, not
     * only TOGGLE_BUTTON, makes the "Object" toggle button in the given ButtonGroup.
     */
    public static final int NORMAL_BUTTON = 0;
    public static final int TOGGLE_BUTTON = 1;
    private EditFunctionContext context;
    private ToolAction action;
    private AbstractButton button;
    /**
     * Stops this listener from being added to the selection list more than once across repeated
     * activations.
     */
    private boolean listening;
    private int buttonType;
    /**
     * Handed to each handle box created here; replacing it through setMoveCursor affects only
     * boxes created afterwards.
     */
    private Cursor moveCursor;

    /**
     * Creates a new Resize/Move operation.
     */
    public MoveResizeFunction(EditFunctionContext context, int buttonType, ButtonGroup group) {
        this.name = "MoveResizeFunction";
        this.context = context;
        this.buttonType = buttonType;
        // The two branches differ in action id, label and button kind; the margin, the cursor and
        // the keyboard registration below are shared.
        if (this.buttonType == NORMAL_BUTTON) {
            action = ToolActionFactory.create("editeditor_move_resize",
                    "interactive.editeditor.move.resize",
                    "M/R", "Move or Resize object", this);
            button = this.action.createButton(false, true, true);
        } else {
            action = ToolActionFactory.create("editeditor_edit_objects",
                    "interactive.editeditor.objects",
                    "Object", "Edit the entire object", this);
            button = this.action.createToggleButton(true, group, false, true, true);
        }
        button.setMargin(new Insets(0, 0, 0, 0));
        moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        this.context.getManager().getKeyboardManager().add(action);
    }

    /**
     * Gets the move cursor.
     *
     * @return Returns the move cursor.
     */
    public Cursor getMoveCursor() {
        return moveCursor;
    }

    /**
     * Sets the move cursor.
     *
     * @param pMoveCursor Cursor.
     */
    public void setMoveCursor(Cursor pMoveCursor) {
        this.moveCursor = pMoveCursor;
    }

    public ToolAction getStartAction() {
        return action;
    }

    public void addToToolBar(JToolBar buttonBar) {
        action.addTo(buttonBar);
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
    public void setEnabled(boolean pEnabled) {
        action.setEnabled(pEnabled);
    }

    public Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    public void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    public void actionPerformed(ToolAction pAction) {
        if (pAction == this.action) {
            // Making this the active function comes first; the selection listener is added only on
            // the first activation.
            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!listening) {
                context.getDataSetEditor().getSelectedObjects().addListener(this);
                listening = true;
            }
            // Because this class implements UsesHandleBoxes, setting it as the mode lets the
            // handle box manager use createHandleBox below for the selection.
            context.getHandleBoxManager().setMode(this);
        }
        // This runs for any action passed in, not only this function's own action.
        context.setDefaultMouseClick(true);
    }

    public void changedActiveObject(ObjectList pObjectList) {
    }

    public void changedObjects(ObjectList pObjectList) {
        // Selection changes are ignored unless this function is the active modifier, so an
        // inactive instance leaves the handle boxes alone.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        context.getHandleBoxManager().resetHandleBoxes();
    }

    @Override
    public HandleBox createHandleBox(SelectedObjectsGroup pObjectsGroup,
                                     Rectangle2D.Double pBoundingBox) {
        SelectedSymbol ss = pObjectsGroup.getSelectedSymbol();
        // A symbol with a size attribute gets its own "resize" handle box, and the move and resize
        // operations built below are not used for it.
        if (ss.hasSizeAttribute()) {
            return ss.createHandleBox("resize");
        }
        Cursor moveCursor = this.moveCursor;
        Component component =
                context.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
        MoveBoxOperation moveBoxOperation = new MoveBoxOperation(this, component);
        HandleOperation[] handles;
        // When only a selected symbol is edited, the box can be moved but not resized; otherwise
        // the resize operation is listed before the move operation.
        if (!context.isOnlySelectedSymbol()) {
            ResizeBoxOperation resizeBoxOperation =
                    new ResizeBoxOperation(pBoundingBox, this, true, true, true);
            handles = new HandleOperation[]{
                    resizeBoxOperation, moveBoxOperation};
        } else {
            handles = new HandleOperation[]{
                    moveBoxOperation};
        }
        HandleBox handleBox =
                new HandleBox(pObjectsGroup, pBoundingBox, moveCursor, handles);
        handleBox.setInfiniteModifiers(new boolean[]{false, false, true});
        return handleBox;
    }

    public void resized(HandleEvent pEvent, Rectangle2D.Double old, Rectangle2D.Double rect) {
        // ResizeBoxOperation passes the final box as old and the original box as rect.
        // Scale factors are old/rect, so the transform maps rect onto old. Example: old 100 wide
        // centred at 50, rect 200 wide centred at 100 gives facX 0.5, and rect's right edge 200
        // maps to (200-100)*0.5+50 = 100, old's right edge. A zero rect width gives an infinite or
        // NaN factor, not an exception.
        double facX = old.width / rect.width;
        double facY = old.height / rect.height;
        double ncx = rect.x + rect.width / 2;
        double ncy = rect.y + rect.height / 2;
        double ocx = old.x + old.width / 2;
        double ocy = old.y + old.height / 2;
        // Concatenated transforms apply right to left: system to component, shift rect's centre to
        // the origin, scale, shift to old's centre, then component back to system. The objects'
        // system coordinates are therefore scaled in the component space the boxes are measured
        // in.
        AffineTransform at = new AffineTransform();
        at.concatenate(pEvent.getManager().getTransformManager().getComponentToSystem());
        at.concatenate(AffineTransform.getTranslateInstance(ocx, ocy));
        at.concatenate(AffineTransform.getScaleInstance(facX, facY));
        at.concatenate(AffineTransform.getTranslateInstance(-ncx, -ncy));
        at.concatenate(pEvent.getManager().getTransformManager().getSystemToComponent());
        // Failures, including a box object that is not a SelectedObjectsGroup, are only logged, so
        // the drag goes on.
        try {
            SelectedObjectsGroup objectsGroup =
                    (SelectedObjectsGroup) pEvent.getBox().getObject();
            objectsGroup.transformSpatialObjects(AffineTransform2D.fromAffineTransform(at, null));
        } catch (Exception ex) {
            Message.printError("MoveResizeFunction", ex, "Error while moving objects");
        }
    }

    public void movedBox(HandleEvent pEvent, double dx, double dy, MoveVector pMoveVector) {
        try {
            SelectedObjectsGroup objectsGroup = (SelectedObjectsGroup) pEvent.getBox().getObject();
            // The shift applied to the objects comes from pMoveVector.
            objectsGroup.moveSpatialObjects(pMoveVector);
        } catch (Exception ex) {
            Message.printError("MoveResizeFunction", ex, "Error while moving objects");
        }
    }

    public ToolAction getAction() {
        return action;
    }

    /**
     * Moves each object of objectList by the vector from starting to ending and commits once. A
     * null argument throws IllegalArgumentException, and an empty list returns before any
     * transaction is opened.
     */
    public static void moveObjects(EditFunctionContext context, ObjectList objectList, Coordinate starting,
                                   Coordinate ending) throws Exception {
        if (objectList == null) {
            throw new IllegalArgumentException("MoveResizeFunction : No object list");
        }
        if (starting == null) {
            throw new IllegalArgumentException("MoveResizeFunction : No 'from' point");
        }
        if (ending == null) {
            throw new IllegalArgumentException("MoveResizeFunction : No 'to' point");
        }

        if (objectList.size() == 0) {
            return;
        }

        MoveVector moveVector = new MoveVector(starting, ending);
        DataSetEditor dataSetEditor = context.getDataSetEditor();
        Transaction transaction =
                new Transaction(dataSetEditor, "Move objects transaction", objectList.list());
        for (int i = 0; i < transaction.getUpdateList().size(); i++) {
            UpdateObject updateObject = transaction.getUpdateList().get(i);
            // The view transform is looked up for each object because the objects can belong to
            // different data sets.
            CoordinateTransform toView =
                    dataSetEditor.getTransformManager().getViewTransform(updateObject.getDataSet());
            // The vector is applied between the transform call with false and the one with true,
            // so it works on the coordinates the first call produces.
            updateObject.getUpdateableObject().transform(toView, false);
            moveVector.move(updateObject.getUpdateableObject().getSpatialObject());
            updateObject.getUpdateableObject().transform(toView, true);
            updateObject.setUpdated();
        }
        // The single commit comes after all objects are moved; an exception inside the loop
        // propagates to the caller before reaching it.
        transaction.commit();
    }
}
