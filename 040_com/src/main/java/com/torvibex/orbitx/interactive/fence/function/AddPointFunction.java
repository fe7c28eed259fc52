package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.add.AddPoint;
import com.torvibex.orbitx.interactive.support.point.add.I_AddPoint;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.AddHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractButton;

/**
 * An AddPointFunction allows the user to add points to the current fence.
 */
public final class AddPointFunction extends AbstractFunction
        implements FenceGroup.Behavior, I_AddPoint, UsesHandleBoxes, ToolAction.Listener {


    private String name;
    private FenceFunctionGroup group;
    private ToolAction toolAction;
    private AbstractButton button;
    private AddPoint addPoint;
    private boolean activated;

    /**
     * Creates a new AddPointFunction
     *
     * @param group the group controlling the current fence
     */
    public AddPointFunction(FenceFunctionGroup group) {
        this.name = "AddPointFunction";
        this.group = group;
        toolAction = ToolActionFactory.create("fenceeditor_add_point", "interactive.fenceeditor.add.point",
                "Add Point", "Add a point", this);
        // This replaces the name set above, so getName returns "add_point_fence".
        setName("add_point_fence");
        button = toolAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    public final ToolAction getStartAction() {
        return toolAction;
    }

    public final AbstractButton getButton() {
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
        return group.getSelectCursor();
    }

    /**
     * Deactivates this function.
     */
    public final void deactivate() {
        group.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Defines the action to perform when this function is to be activated.  For this function, that means making its
     * handleboxes visible.
     *
     * @param toolAction The action
     */
    public final void actionPerformed(ToolAction toolAction) {
        if (toolAction == this.toolAction) {
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            if (!activated) {
                activated = true;
            }

            // The fence is shown before the handle box mode is set. createHandleBox only adds
            // vertex handles while the fence is visible.
            group.setFenceVisible(true);
            group.getHandleBoxManager().setMode(this);
        }
    }

    /**
     * Creates a new HandleBox for this function.
     *
     * @param fenceGroup The group of functions controlling the fence
     * @param rect The bounding box (not used here)
     * @return A new HandleBox
     */
    public final HandleBox createHandleBox(FenceGroup fenceGroup, Rectangle2D.Double rect) {

        // Each new handle box replaces addPoint, so addLocalPoints uses the helper of the most
        // recent box. addLocalPoints must not be called before the first createHandleBox, while
        // addPoint is still null.
        addPoint = new AddPoint(this);
        Component component = group.getDataSetEditor().getUIManager().getViewportComponent().getComponent();

        if (!group.isFenceVisible()) {
            
           
            // While the fence is hidden, the add operation has an empty handle group array and no
            // cursor.
            AddHandleOperation addOp = new AddHandleOperation(new HandleGroup[0], addPoint, component);
            return new HandleBox(fenceGroup, null, null, new HandleOperation[]{addOp});
        }
        Cursor vertexCursor = group.getEditCursor();

        // The same edit cursor is passed as both cursors, so vertex handles look the same in every
        // state this maker distinguishes.
        HandlesOnPointsMaker goh = new HandlesOnPointsMaker(vertexCursor, vertexCursor, true);

        // One handle group per point list of the group's object holder, placed in screen space
        // through the transform manager.
        HandleGroup[] groups = goh.getPointLists(group.getObjectHolder(), group.getDataSetEditor().getTransformManager());
        
        
        AddHandleOperation addOp = new AddHandleOperation(groups, addPoint, component);
        return new HandleBox(fenceGroup, null, vertexCursor, new HandleOperation[]{addOp});
    }

    /**
     * Adds points to the fence at the selected handles.
     *
     * @param mouseX     the x-coordinate of the place next to which the new points will be inserted
     * @param mouseY     the y-coordinate of the place next to which the new points will be inserted
     * @param mv         the MoveVector used to transform the original points
     * @param handles    the handles in which the selected points are stored
     */
    public final void addLocalPoints(double mouseX, double mouseY, MoveVector mv, Handle[] handles) throws Exception {
        // Inserts one point per handle with non-null cargo. The cargo must be an Object[], because
        // anything else makes the cast below throw.
        ObjectHolder oh;
        SpatialInformationObject sio;
        SpatialObject spatialObject;
        DataSetEditor dataSetEditor;
        
        // Only the first object holder of the fence data set is edited.
        oh = group.getDataSet().getObjectHolder(0);
        sio = oh.getObject();
        spatialObject = sio.getSpatialObject();
        dataSetEditor = group.getDataSetEditor();
        
        // A single undo state covers every insertion in the loop, so one undo removes all of them.
        // It is pushed even when no handle has cargo.
        group.pushUndo();
        
        for (int i = 0; i < handles.length; i++) {

            Object[] quadHandleData = (Object[]) handles[i].getCargo();
            if (quadHandleData != null) {

            	addPoint.insert(quadHandleData, spatialObject, mouseX, mouseY, mv, handles[i],
            	        dataSetEditor.getTransformManager(), dataSetEditor.getSnapManager(), group.getListToSnap());
            }
        }
                
        // The snap list is cleared after the insertions. Later edits start without the previous
        // snap points.
        group.setListToSnap(new ArrayList<>());
        group.informFenceListeners();
        // The handle boxes are reset after the geometry changes, as in the other fence functions.
        group.getHandleBoxManager().resetHandleBoxes();
        group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }


}
