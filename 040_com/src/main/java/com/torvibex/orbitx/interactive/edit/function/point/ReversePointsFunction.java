package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Reverse the points of a line.
 */
public final class ReversePointsFunction extends AbstractFunction implements ToolAction.Listener {
    private String name = "ReversePointsFunction";
    private EditFunctionContext context;

    private ToolAction action;
    private AbstractButton button;
    
    /**
     * Kept as a field so the catch block can cancel it. It keeps referring to the last transaction
     * after the action ends.
     */
    private Transaction transaction;

    /**
     * Creates a new ReversePointsFunction.
     *
     * @param context The context of the viewport function.
     */
    public ReversePointsFunction(EditFunctionContext context) {
        this.context = context;
        action = ToolActionFactory.create("pointeditor_remove_point", "interactive.editeditor.reverse", "Reverse Points", "Reverse points of a line", this);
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
     * Get the start action for this function.
     *
     * @return The start action for this function.
     */
    public final ToolAction getStartAction() {
        return action;
    }

    /**
     * Get the button associated with this function (for add to toolbar).
     *
     * @return The button associated with this function.
     */
    public final AbstractButton getButton() {
        return button;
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
     * @param name The name of this viewport function.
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
     * @return If True then this viewport function is an editing function, otherwise false.
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Sets the state of this viewport function
     * (enabled/disabled)
     *
     * @param enabled The state of this viewport function
     * (enabled/disabled)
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
    }

    /**
     * Performs an action on this viewport function.
     * This is the ToolAction.Listener interface implementation.
     *
     * @param action The action to be performed.
     */
    public final void actionPerformed(ToolAction action) {
        // Runs at once when the action fires. Unlike the other edit functions it does not become
        // the active viewport function.
        if (action == this.action) {
            try {
                transaction = new Transaction(context.getDataSetEditor(), "Reverse points order");
                UpdateObject updateObject;
                SpatialObject spatialObject;
                for (int i = 0; i < transaction.getUpdateList().size(); i++) {
                    updateObject = transaction.getUpdateList().get(i);
                    spatialObject = updateObject.getUpdateableObject().getSpatialObject();
                    if (spatialObject instanceof SpatialPoint) {
                        SpatialPoint thisPoint = (SpatialPoint) spatialObject;
                        // The coordinates are copied into an ArrayList before reversing.
                        // Collections.reverse on the Arrays.asList view would reverse the array
                        // returned by getCoordinates in place. Example: [A, B, C] becomes [C, B,
                        // A].
                        List coords = Arrays.asList(thisPoint.getCoordinates());
                        List newCoords = new ArrayList();
                        newCoords.addAll(coords);
                        Collections.reverse(newCoords);
                        thisPoint.setCoordinates((Coordinate[]) newCoords.toArray(new Coordinate[0]));
                    } else if (spatialObject instanceof SpatialPath) {
                        SpatialPath thisPath = (SpatialPath) spatialObject;
                        SPath path = thisPath.getPath();
                        SPart part;
                        // Each part is reversed on its own and the part order is kept. Example:
                        // parts [1, 2, 3] and [4, 5] become [3, 2, 1] and [5, 4].
                        for (int j = 0; j < path.getPartCount(); j++) {
                            part = path.getPart(j);
                            part.inverse();
                        }
                    } else {
                        // Neither a point nor a path: leave the object untouched.
                        continue;
                    }
                    // Only points and paths reach this line, so untouched objects are never marked
                    // updated.
                    updateObject.setUpdated();
                }
                transaction.commit();
            } catch (Exception e) {
                Message.printError("ReversePointsFunction", e, "Error");
                // Cancelling rolls back the objects already reversed when a later object fails.
                try {
                    if (transaction != null) {
                        transaction.cancel();
                    }
                } catch (Exception e2) {
                    Message.printError("ReversePointsFunction", e, "Error");
                }
            }
            // REPAINT THE VIEWPORT
            I_ViewportComponent viewportComponent = context.getDataSetEditor().getUIManager().getViewportComponent();
            Component comp = viewportComponent.getComponent();
            comp.repaint();
        }
    }
}
