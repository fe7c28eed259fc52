package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * <code>SelectObjectsFunction</code> is a viewport function that has a button to <br>
 * select the objects within the fence.
 */
public final class SelectObjectsFunction extends AbstractFunction implements ToolAction.Listener {
    /** Name */
    public static String NAME = "SelectObjectsFunction";
    /** Function group */
    private FenceFunctionGroup  m_group;
    /** Action */
    private ToolAction          m_action;
    /** Button */
    private JButton             m_button;
    /** Has been initialized */
    private boolean             m_initialized;

    /**
     * Creates a new select objects function.
     * @param group FenceFunctionGroup for fence editing.
     */
    public SelectObjectsFunction(FenceFunctionGroup group) {
        m_group = group;
        m_action = ToolActionFactory.create("fenceeditor_select_objects", "interactive.fenceeditor.select.objects",
                "Select objects", "Select object(s) within a fence", this);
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
     * @return JButton The start button.
     */
    public JButton getButton() {
        return m_button;
    }

    /**
     * Returns the function's name.
     * @return String Name of the function.
     */
    @Override
    public String getName() {
        return NAME;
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
        // NAME is static, so renaming one instance renames every SelectObjectsFunction. getName
        // then returns the new name for all of them.
        NAME = name;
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
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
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
    public void actionPerformed(ToolAction action) 
    {
        if (action == m_action) 
        {
        	ViewDefinition view = m_group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // Without a system area in the view nothing is selected and nothing is logged.
            if (!view.hasSystemArea())
            {
                return;
            }

            if (!m_initialized)
            {
                m_initialized = true;
            }
            // The fence is made visible even when the select function turns out to be missing
            // below.
            m_group.setFenceVisible(true);
            I_Viewport viewport = m_group.getDataSetEditor().getUIManager().getViewport();
            ViewportFunctionManager fm = m_group.getDataSetEditor().getUIManager().getViewportFunctionManager();
            // Looked up by group and name on every call. The cast throws ClassCastException if
            // that name holds a function that is not a SelectFunction.
            SelectFunction sf = (SelectFunction) fm.findFunction("StandardFunctionGroup", "Select");
            // A missing select function is only logged. The fence stays visible and no selection
            // is made.
            if (sf == null) 
            {
                Message.printError("SelectObjectsFunction",
                "Unable to find the 'select' function StandardFunctionGroup:Select");
                return;
            }            
            FenceDataSet fenceDataSet = m_group.getDataSet();
            // The data set's first object must have a SpatialPath as its spatial object, or the
            // cast throws.
            SpatialPath spatialPath = (SpatialPath) fenceDataSet.getObject(0).getSpatialObject();            
            SPath path0 = spatialPath.getPath();
            // Render-space copy of the fence, passed along with the system-space path.
            SPath path = path0.copy(true);
            path.transformAffine(viewport.getViewDefinition().getWorkSet().getSystemToRenderTransform());
            // The render-space path is passed first and the system-space path second.
            sf.selectObjects(path, path0, false, false);
        }
    }

}
