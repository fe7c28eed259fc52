package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.segment.remove.I_RemoveSegment;
import com.torvibex.orbitx.interactive.support.segment.remove.RemoveSegment;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Viewport edit function that removes the segment between two points of a selected path. Pressing
 * one of its own point handles switches the next mouse press to the remove-point function.
 */
public final class RemoveSegmentFunction extends AbstractFunction implements SelectedObjectsGroup.Behavior, I_RemoveSegment, HandleOperation, UsesHandleBoxes, ObjectListListener, ToolAction.Listener, MouseListener {
    private String name = "RemoveSegmentFunction";
    private com.torvibex.orbitx.interactive.edit.function.EditFunctionContext context;

    public static final int REMOVE_SEGMENT = 0;
    public static final int REMOVE_POINT = 1;

    private ToolAction action;
    private JButton button;
    private boolean overlayAdded;

    private RemoveSegment segmentTool;
    private HandleGroup[] handleGroups;
    /**
     * Either REMOVE_SEGMENT or REMOVE_POINT. pressed(HandleEvent[]) sets REMOVE_POINT, and the
     * next mousePressed consumes it and resets it to REMOVE_SEGMENT.
     */
    private int pendingRemovePoint = REMOVE_SEGMENT;

    /**
     * Creates a new RemoveSegmentFunction.
     *
     * @param context The context of the viewport function.
     */
    public RemoveSegmentFunction(com.torvibex.orbitx.interactive.edit.function.EditFunctionContext context) {
        this.context = context;
        action = ToolActionFactory.create("objecteditor_remove_segment", "interactive.pointeditor.remove.segment", "Remove", "Remove a line between 2 points", this);
        button = action.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
        this.context.getManager().getKeyboardManager().add(action);
    }

    /**
     * Add this function to a toolbar.
     *
     * @param toolBar The toolbar to add to.
     */
    public final void addToToolBar(JToolBar toolBar) {
        action.addTo(toolBar);
    }

    /**
     * Get the button associated with this function.
     *
     * @return The button associated with this function.
     */
    public final JButton getButton() {
        return button;
    }

    /**
     * Get the start action for this function.
     *
     * @return The start action for this function.
     */
    public final ToolAction getStartAction() {
        return action;
    }

    /**
     * Gets the name of this viewport function.
     *
     * @return The name of this viewport function.
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * Gets the description of this viewport function.
     *
     * @return The description of this viewport function.
     */
    public final String getDisplayName() {
        return action.getLabel();
    }

    /**
     * Gets the image for this icon.
     *
     * @return The image for this icon.
     */
    public final Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    /**
     * Sets the name of this viewport function.
     *
     * @param name The name to set.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the viewport function group this function belongs to.
     *
     * @return The viewport function group this function belongs to.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return context;
    }

    /**
     * Is this viewport function a selection function. (if it can only
     * select objects in the viewport)
     *
     * @return True if this viewport function is a selection function, otherwise false.
     */
    public final boolean isSelectFunction() {
        return false;
    }

    /**
     * Is this viewport function an editing function? (if it can alter objects in the
     * viewport)
     *
     * @return True if this viewport function can alter the objects in the viewport, otherwise false.
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Set the state of this functionality
     * (enabled/disabled)
     *
     * @param enabled True if this viewport function should be enabled, otherwise false.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    /**
     * Gets the active cursor of this viewport function.
     *
     * @return The active cursor of this viewport function.
     */
    public final Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Deactivates this viewport function.
     */
    public final void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Perform an action on the viewport function.
     *
     * @param action The action to be performed.
     */
    public final void actionPerformed(ToolAction action) {
        if (action == this.action) {
            // Without a system area the function is not made active and nothing is set up.
            if (!context.getDataSetEditor().getUIManager().getViewport().getViewDefinition().hasSystemArea()) {
                return;
            }

            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // The overlay and mouse listener are registered only on the first activation. Adding
            // the listener again would deliver every press to mousePressed more than once.
            // segmentTool is also created only here.
            if (!overlayAdded) {
                segmentTool = new RemoveSegment(this, this);
                I_ViewportComponent viewportComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
                viewportComponent.getComponent().addMouseListener(this);
                viewportComponent.addOverlay(segmentTool);
                overlayAdded = true;
            }
            // Every activation restarts in segment mode at phase 1, whatever state a previous use
            // left behind.
            pendingRemovePoint = REMOVE_SEGMENT;
            segmentTool.setPhaseRemove(1);
            context.setDefaultMouseClick(false);
            context.getHandleBoxManager().setMode(this);
        }
    }

    /**
     * Mouse clicked
     *
     * @param event The mouse event.
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    /**
     * Mouse entered
     *
     * @param event The mouse event.
     */
    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    /**
     * Mouse exited
     *
     * @param event The mouse event.
     */
    @Override
    public final void mouseExited(MouseEvent event) {
    }

    /**
     * Mouse pressed
     *
     * @param event The mouse event.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        // Check if this function has the right to capture the mouse event
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;    // This function has not captured the event, another function has.
        }
        // Only presses that include the primary button are handled.
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return; // not button1, so ignore this event.
        }

        // A point handle was hit earlier. The press goes to the remove-point function's handle
        // mode, and the next press falls back to segment removal.
        if (pendingRemovePoint == REMOVE_POINT) {
            context.getHandleBoxManager().setMode(context.getRemovePointFunction());
            context.getHandleBoxManager().pressed(event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());
            pendingRemovePoint = REMOVE_SEGMENT;
        } else {
            context.getHandleBoxManager().setMode(this);
            UtilSpatialObject uso = new UtilSpatialObject();
            int pixelDistance = context.getDataSetEditor().getSnapManager().getPreferences().getMaximumPixels();
            ObjectList activeObjects = context.getDataSetEditor().getSelectedObjects();
            TransformManager transformManager = context.getDataSetEditor().getTransformManager();
            SnapToPointList snapToPointList = context.getListToSnap();
            // The cargo describes the point on a selected path that lies within pixelDistance
            // screen pixels of the click. The segment tool receives it together with the event.
            Object[] cargo = uso.getCargoOfPointOnPath(event.getX(), event.getY(), pixelDistance, activeObjects, transformManager, snapToPointList, context.getDataSetEditor());

            segmentTool.mouseClicked(event, cargo);

            // The click did not land on a selected object. Handles are cleared, the viewport's
            // default handling gets the event, and the tool restarts at phase 1.
            if (segmentTool.isNotSelectedObject()) {
                context.getHandleBoxManager().resetHandleBoxes();
                context.getDataSetEditor().getUIManager().defaultEvent(event);
                segmentTool.setPhaseRemove(1);
            }
        }
    }

    /**
     * Mouse released
     *
     * @param event The mouse event.
     */
    @Override
    public final void mouseReleased(MouseEvent event) {
        // Check if this function has the right to capture the mouse event
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;    // This function has not captured the event, another function has.
        }
        // mousePressed may have switched the handle mode to the remove-point function. Releasing
        // restores this function as the handle mode.
        context.getHandleBoxManager().setMode(this);
    }

    /**
     * when the list of selected objects is changed.
     *
     * @param selectedObjects The list of selected objects.
     */
    public final void changedObjects(ObjectList selectedObjects) {
        // Handle boxes built for the previous selection are discarded so they do not point at
        // objects that are no longer selected.
        context.getHandleBoxManager().resetHandleBoxes();
    }

    public final void changedActiveObject(ObjectList selectedObjects) {
    }

    /**
     * handleGroups stays null until createHandleBox has run once. Until then an empty array is
     * returned instead of null.
     */
    public final HandleGroup[] getHandleGroups() {
        if (handleGroups == null) {
            return new HandleGroup[0];
        }
        return handleGroups;
    }

    /**
     * When a handle is pressed.
     *
     * @param events All the handle events.
     * @return True if the using the handle to start the remove of the point.
     */
    public final boolean pressed(HandleEvent[] events) {
        HandleGroup group;
        Handle handle;
        // Only a handle of type "POINT_POINT" in one of this function's own groups counts. The
        // first match arms REMOVE_POINT and returns true. Otherwise false is returned and the mode
        // stays unchanged.
        for (int i = 0; i < events.length; i++) {
            group = events[i].getGroup();
            if ((handle = events[i].getHandle()) != null) {
                if (handle.getType().equals("POINT_POINT")) {
                    if (isOnHandleGroups(group)) {
                        pendingRemovePoint = REMOVE_POINT;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Is this handle group in the list of handleGroups of this function ?
     *
     * @param testhandleGroup handleGroup to test
     * @return true if this handle group is in the list of handleGroups of this function.
     */
    private boolean isOnHandleGroups(HandleGroup testhandleGroup) {
        if (testhandleGroup != null) {
            for (int i = 0; i < handleGroups.length; i++) {
                // Identity comparison: only the exact group instances built in createHandleBox
                // match, not equal copies.
                if (handleGroups[i] == testhandleGroup) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void dragged(HandleEvent[] events) {
    }

    public final void released(HandleEvent[] events) {
    }

    /**
     * Create a Handle box.
     *
     * @param group The group.
     * @param bounds the bounds.
     * @return The handle box.
     */
    @Override
    public final HandleBox createHandleBox(SelectedObjectsGroup group, Rectangle2D.Double bounds) {
        Cursor overInsideCursor = context.getEditCursor();
        Cursor overOutsideCursor = overInsideCursor;
        HandlesOnPointsMaker pointMaker = new HandlesOnPointsMaker(overInsideCursor, overOutsideCursor, true);
        // The point handle groups are rebuilt on every call from the current object wrappers.
        // Groups from earlier boxes then stop matching in isOnHandleGroups.
        handleGroups = pointMaker.getPointLists(context.getObjectWrappers(), context.getDataSetEditor().getTransformManager());

        HandleBox handleBox = new HandleBox(group, null, overInsideCursor, new HandleOperation[]{this});
        return handleBox;
    }

    /**
     * Replace this part.
     *
     * @param parts      The part to set.
     * @param objectRef2 The reference of the object.
     * @param partIndex  The part index.
     * @throws Exception If the part cannot be replaced.
     */
    @Override
    public final void replacePartsLocal(SPart[] parts, int partIndex, ObjectReference objectRef2) throws Exception {
        // Only the first update entry whose reference matches objectRef2 is changed. When none
        // matches, the transaction is still committed with nothing marked updated. Exceptions
        // propagate to the caller.
        Transaction transaction = new Transaction(context.getDataSetEditor(), "Remove segment");
        UpdateObject updateObject;
        SpatialObject spatialObject;
        // Walks the transaction's update list looking for the object being edited.
        for (int i = 0; i < transaction.getUpdateList().size(); i++) {
            updateObject = transaction.getUpdateList().get(i);
            if (updateObject.getReference().same(objectRef2)) {
                spatialObject = updateObject.getUpdateableObject().getSpatialObject();
                segmentTool.replaceParts(spatialObject, parts, partIndex);
                updateObject.setUpdated();
                break;
            }
        }
        transaction.commit();
    }

    /**
     * Remove part
     *
     * @param partIndex partIndex
     * @param objectRef objectRef
     */
    @Override
    public final void removePartLocal(int partIndex, ObjectReference objectRef) {
        // Declared outside the try so the catch block can cancel it.
        Transaction transaction = null;
        try {
            transaction = new Transaction(context.getDataSetEditor(), "Remove part");
            UpdateObject updateObject;
            SpatialObject spatialObject;
            for (int i = 0; i < transaction.getUpdateList().size(); i++) {
                updateObject = transaction.getUpdateList().get(i);
                if (updateObject.getReference().same(objectRef)) {
                    spatialObject = updateObject.getUpdateableObject().getSpatialObject();
                    if (spatialObject instanceof SpatialPath) {
                        SpatialPath sPath = (SpatialPath) spatialObject;
                        SPath path = sPath.getPath();
                        // The path must keep at least one part, so removal needs two or more. With
                        // a single part the method prints a message and returns without
                        // committing.
                        if (path.getPartCount() > 1) {
                            path.removePart(partIndex);
                        } else {
                            transaction.cancel();
                            Message.print("RemoveSegmentFunction", "Can't remove part, because there are too less parts in the object (there must be at least 2 parts)");
                            return;
                        }
                    }
                    // A matching object that is not a SpatialPath is still marked updated and
                    // committed unchanged.
                    updateObject.setUpdated();
                    // The commit comes before the handle reset and repaint, so both reflect the
                    // edited object.
                    transaction.commit();
                    context.getHandleBoxManager().resetHandleBoxes();
                    I_ViewportComponent viewportComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
                    Component comp = viewportComponent.getComponent();
                    comp.repaint();
                    return;
                }
            }
        } catch (Exception e) {
            try {
                // Failures while cancelling are ignored, so the original exception is the one
                // reported.
                if (transaction != null) {
                    transaction.cancel();
                }
            } catch (Exception ex) {
                //Do nothing.
            }
            Message.printError("RemoveSegmentFunction", e, "Can't do remove part !!!!");
        }
    }
}
