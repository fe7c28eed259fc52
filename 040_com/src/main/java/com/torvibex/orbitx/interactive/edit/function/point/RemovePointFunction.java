package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.remove.I_RemovePoint;
import com.torvibex.orbitx.interactive.support.point.remove.RemovePoint;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RemoveHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Function that removes points from the selected objects.
 */
public final class RemovePointFunction extends AbstractFunction implements
                SelectedObjectsGroup.Behavior, I_RemovePoint, UsesHandleBoxes, ObjectListListener,
                ToolAction.Listener {
        /** Function name. */
        private String name = "RemovePointFunction";

        /** Function context. */
        private EditFunctionContext context;

        /** Action that starts this function. */
        private ToolAction action;

        /** Button configured with the remove action. */
        private AbstractButton button;

        /**
         * Indicate that this function is listen the selected objects list for
         * action to do.
         */
        private boolean listening;

        /** Remove points object. */
        private RemovePoint removePoint;

        /**
         * Creates a new remove point function.
         * 
         * @param myContext
         *                The function context.
         */
        public RemovePointFunction(final EditFunctionContext myContext) {
                this.context = myContext;
                // This object is the listener, so actionPerformed receives this action's events.
                action = ToolActionFactory.create("pointeditor_remove_point",
                                "interactive.pointeditor.remove.point", "Remove Point",
                                "Remove a point from a part", this);
                // The button is kept so getButton can hand the same configured instance to
                // callers.
                button = action.createButton(false, true, true);
                // Zero margins keep the button no larger than its icon and text need.
                button.setMargin(new Insets(0, 0, 0, 0));
                // Registering with the keyboard manager lets the shortcut start the function
                // without the button.
                context.getManager().getKeyboardManager().add(action);
        }

        /**
         * Add the start action to the tool bar.
         * 
         * @param bar
         *                The tool bar.
         */
        public void addToToolBar(final JToolBar bar) {
                action.addTo(bar);
        }

        /**
         * Get the action that starts this function.
         * 
         * @return The start action.
         */
        public ToolAction getStartAction() {
                return action;
        }

        /**
         * Get the button used by this function, configured for this
         * function.
         * 
         * @return The button.
         */
        public AbstractButton getButton() {
                return button;
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#getName()
         */
        @Override
        public String getName() {
                return name;
        }

        /**
         * Get the label of the start action.
         * 
         * @return The display name.
         */
        public String getDisplayName() {
                return action.getLabel();
        }

        /**
         * Get the icon of the start action.
         * 
         * @return The display icon.
         */
        public Image getDisplayIcon() {
                return getDisplayIcon(action);
        }

        /**
         * Set the function name.
         * 
         * @param myName
         *                The new function name.
         */
        public void setName(final String myName) {
                // Changes the value returned by getName, which the function manager sees as this
                // function's name.
                this.name = myName;
        }

        /**
         * Get the function group.
         * 
         * @return The parent group.
         */
        @Override
        public ViewportFunctionGroup getGroup() {
                return context;
        }

        /**
         * @see com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup.Behavior
         */
        public boolean isSelectFunction() {
                // Flagged as an edit function, not a select function, for the selected-objects
                // group.
                return false;
        }

        /**
         * @see com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup.Behavior
         */
        public boolean isEditFunction() {
                return true;
        }

        /**
         * @see com.torvibex.orbitx.uif.viewport.ViewportFunction#setEnabled(
         *      boolean)
         */
        @Override
        public void setEnabled(final boolean enabled) {
                this.action.setEnabled(enabled);
        }

        /**
         * Get the active cursor of this function.
         * 
         * @return The cursor to display when this tool is used.
         */
        public Cursor getActiveCursor() {
                // The select cursor shows while idle. The handles built in createHandleBox use the
                // edit cursor instead.
                return context.getSelectCursor();
        }

        /**
         * Reset the handle boxes on deactivation.
         */
        public void deactivate() {
                context.getHandleBoxManager().resetHandleBoxes();
        }

        /**
         * Set this function to be active, listen the selected objects and
         * set the handle box mode to build its handles.
         */
        public void actionPerformed(final ToolAction tool) {
                // Events from any other action are ignored.
                if (tool == this.action) {
                        context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
                        // The selection listener is added only once, guarded by the flag. It is
                        // never removed here, so repeated activations do not register duplicates.
                        if (!listening) {
                                context.getDataSetEditor().getSelectedObjects().addListener(this);
                                listening = true;
                        }
                        // Setting the handle-box mode to this function makes the manager call
                        // createHandleBox to build the point handles.
                        context.getHandleBoxManager().setMode(this);
                        context.setDefaultMouseClick(true);
                }
        }

        /**
         * @see com.torvibex.orbitx.uif.selection.ObjectListListener#
         *      changedObjects(com.torvibex.orbitx.uif.selection.ObjectList)
         */
        public void changedObjects(final ObjectList formerList) {
                // The listener stays registered after deactivation, so selection changes are
                // ignored unless this function is the active modifier.
                if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
                        return;
                }
                // Resetting makes the handle boxes rebuild for the new selection.
                context.getHandleBoxManager().resetHandleBoxes();
        }

        /**
         * The active object has changed.
         * 
         * @see com.torvibex.orbitx.uif.selection.ObjectListListener#
         *      changedActiveObject(com.torvibex.orbitx.uif.selection.ObjectList)
         * 
         * @param list
         *                The list of object that is edited.
         */
        public void changedActiveObject(final ObjectList list) {
                // Do nothing.
        }

        /**
         * Build the handles box from the object wrappers that been selected.
         * 
         * @param parent
         *                The parent group.
         * @param viewRect
         *                The view rectangle.
         * 
         * @return <code>HandleBox</code> box.
         */
        @Override
        public HandleBox createHandleBox(final SelectedObjectsGroup parent,
                        final Rectangle2D.Double viewRect) {
                Cursor cursor = context.getEditCursor();
                Component component = context.getDataSetEditor().getUIManager().getViewportComponent()
                                .getComponent();
                // Puts one handle on each point of the wrapped objects, in the coordinates given
                // by the transform manager.
                HandlesOnPointsMaker maker = new HandlesOnPointsMaker(cursor, null, true);
                HandleGroup[] handles = maker.getPointLists(context.getObjectWrappers(), context
                                .getDataSetEditor().getTransformManager());
                // A new RemovePoint is made each time the box is built. removeLocalPoint uses the
                // latest one, so it expects createHandleBox to have run first.
                removePoint = new RemovePoint(this);
                HandleOperation handleAction = new RemoveHandleOperation(handles, removePoint, component);
                return new HandleBox(parent, null, cursor, new HandleOperation[] { handleAction });
        }

        /**
         * Remove the Handle representing the point from the geometry, then do
         * updateobject.setupdated command, after that make a commit.
         * 
         * @param myHandles
         *                The handles of the points to remove.
         * @throws Exception
         *                 If the transaction cannot be created.
         * 
         * @see com.torvibex.orbitx.interactive.support.point.remove.
         *      I_RemovePoint#removeLocalPoint(
         *      com.torvibex.orbitx.uif.dataseteditor.handles.Handle[])
         */
        @Override
        public void removeLocalPoint(final Handle[] myHandles) throws Exception {
                Transaction transaction = new Transaction(context.getDataSetEditor(),
                                "Remove point");
                for (int i = 0; i < myHandles.length; i++) {
                        Handle handle = myHandles[i];
                        // Each handle's cargo must be an Object[] whose first element is the
                        // ObjectReference of its object. Anything else throws a ClassCastException
                        // before the transaction is committed.
                        Object[] obj = (Object[]) handle.getCargo();
                        ObjectReference reference = (ObjectReference) obj[0];
                        // Every update entry whose reference matches is changed. A handle whose
                        // object has no entry in the transaction is skipped.
                        for (int j = 0; j < transaction.getUpdateList().size(); j++) {
                                UpdateObject updateObject = transaction.getUpdateList().get(j);
                                if (updateObject.getReference().same(reference)) {
                                        SpatialObject spatialObject = updateObject
                                                        .getUpdateableObject().getSpatialObject();
                                        removePoint.remove(handle, spatialObject, context
                                                        .getDataSetEditor().getTransformManager());
                                        updateObject.setUpdated();
                                }
                        }
                }
                // A commit failure only shows a warning and is not rethrown. The handle reset and
                // repaint below still run, while exceptions raised earlier skip them.
                try {
                        transaction.commit();
                } catch (Exception ex) {
                        MessageDialog.showWarningDialog(null,
                                        "Remove point, can't do commit", "Warning");
                }
                // Handles are rebuilt from the changed geometry so that no handle stays on a
                // removed point.
                context.getHandleBoxManager().resetHandleBoxes();
                context.getDataSetEditor().getUIManager().getViewportComponent().getComponent()
                                .repaint();
        }


}
