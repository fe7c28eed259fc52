package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.FenceGroup;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.point.remove.I_RemovePoint;
import com.torvibex.orbitx.interactive.support.point.remove.RemovePoint;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RemoveHandleOperation;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;

/**
 * <code>RemovePointFunction</code> is a viewport function that has a button to <br>
 * remove a point from a fence.
 */
public final class RemovePointFunction extends AbstractFunction implements FenceGroup.Behavior, I_RemovePoint,
        UsesHandleBoxes, ToolAction.Listener {
    /** Name */
    private String              m_name          = "RemovePointFunction";
    /** Function group */
    private FenceFunctionGroup  m_group;
    /** Action */
    private ToolAction          m_action;
    /** Button */
    private AbstractButton      m_button;
    /** Has been initialized */
    private boolean             m_initialized;
    /** Remove point */
    private RemovePoint         m_removePoint;

    /**
     * Creates a new remove point function.
     * @param group FenceFunctionGroup for fence editing.
     */
    public RemovePointFunction(FenceFunctionGroup group) {
        m_group = group;
        // Replaces the field's default name, so getName returns "remove_point_fence".
        setName("remove_point_fence");
        m_action = ToolActionFactory.create("fenceeditor_remove_point", "interactive.fenceeditor.remove.point",
                "Remove Point", "Remove a point from a fence", this);
        m_button = m_action.createButton(false, true, true);
        m_button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Returns the start action.
     * @return ToolAction start action.
     */
    public ToolAction getStartAction() {
        return m_action;
    }

    /**
     * Returns the button.
     * @return AbstractButton The start button.
     */
    public AbstractButton getButton() {
        return m_button;
    }

    /**
     * Returns the function's name.
     * @return String Name of the function.
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Returns the function's display name to be used in the window's title.
     * @return String Function's display name.
     */
    public String getDisplayName() {
        return m_action.getLabel();
    }

    /**
     * Returns the function's display icon to be used in the window's title.
     * @return Image Icon image.
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(m_action);
    }

    /**
     * Sets the name of the function.
     * @param name Name of the function.
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * Returns the function group containing the function.
     * @return ViewportFunctionGroup group.
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return m_group;
    }

    /**
     * Returns true if this is a selection function.
     * @return boolean True if this is a selection function, false otherwise.
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns true if this is an edit function.
     * @return boolean True if this is an edit function, false otherwise.
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Sets the enabled state of the function.
     * @param b Enabled state.
     */
    @Override
    public void setEnabled(boolean b) {
        m_action.setEnabled(b);
    }

    /**
     * Returns the active cursor of the function.
     * @return Cursor Active cursor of the function.
     */
    public Cursor getActiveCursor() {
        return m_group.getSelectCursor();
    }

    /**
     * Deactivates the function. This method is called to dispose the function.
     */
    public void deactivate() {
    }
    /**
     * Does the work associated with the action. 
     * @param action Performed ToolAction.
     */
    public void actionPerformed(ToolAction action) {
        if (action == m_action) {
            // Becomes the active viewport function before the handle box mode is set.
            m_group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            if (!m_initialized) {
                m_group.getDataSetEditor().getUIManager().getViewportComponent();
                // Do nothing for now.
                m_initialized = true;
            }
            // Visibility is set before setMode, so handle boxes created after this take the branch
            // with handles on the fence points.
            m_group.setFenceVisible(true);

            m_group.getHandleBoxManager().setMode(this);
        }
    }

    /**
     * Creates a new handle box.
     * @param group Handle group.
     * @param rec Local bound of creation box if any.
     * @return HandleBox New handle box.
     */
    @Override
    public HandleBox createHandleBox(FenceGroup group, Rectangle2D.Double rec) {
        Component additional = m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
        // A new RemovePoint replaces the previous one on every call. removeLocalPoint uses the one
        // from the latest box, and fails with a NullPointerException if no box was ever created.
        m_removePoint = new RemovePoint(this);
        if (!m_group.isFenceVisible()) {
            // A hidden fence gets an operation with no handle groups and a box with no cursor, so
            // no point can be picked.
            RemoveHandleOperation op = new RemoveHandleOperation(new HandleGroup[0], m_removePoint, additional);
            return new HandleBox(group, null, null, new HandleOperation[] { op });
        } else {
            // Create handle groups on the points of the fence object.
            Cursor cursor = m_group.getEditCursor();
            // One handle group is built per point list of the fence object, placed through the
            // editor's transform manager.
            HandlesOnPointsMaker maker = new HandlesOnPointsMaker(cursor, null, true);
            HandleGroup[] groups = maker.getPointLists(m_group.getObjectHolder(), m_group.getDataSetEditor().getTransformManager());
            RemoveHandleOperation op = new RemoveHandleOperation(groups, m_removePoint, additional);
            return new HandleBox(group, null, cursor, new HandleOperation[] { op });
        }
    }

    /**
     * Removes local handles.
     * @param handles Handles to remove.
     * @throws Exception If a point can't be removed.
     */
    @Override
    public void removeLocalPoint(Handle[] handles) throws Exception {
        FenceDataSet fenceDataSet = m_group.getDataSet();
        // One undo entry covers the whole batch, so a single undo restores every point removed
        // here. An empty handles array still pushes an entry and refreshes.
        m_group.pushUndo();
        for (int i = 0; i < handles.length; i++) {
            // Points are always taken from the data set's first object, in the editor's transform.
            m_removePoint.remove(handles[i], fenceDataSet.getObject(0).getSpatialObject(), m_group.getDataSetEditor()
                    .getTransformManager());
        }
        // If a removal throws, the undo entry stays pushed, but listeners are not informed and
        // handle boxes are not rebuilt.
        m_group.informFenceListeners();
        // Old handles point at removed points, so the boxes are rebuilt after the removal.
        m_group.getHandleBoxManager().resetHandleBoxes();
        m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();

    }
}
