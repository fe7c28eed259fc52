package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * <code>RemoveFenceFunction</code> is a viewport function that has a button to <br>
 * remove the fence.
 */
public final class RemoveFenceFunction extends AbstractFunction implements ToolAction.Listener {
    /** Name */
    private String              m_name          = "RemoveFenceFunction";
    /** Function group */
    private FenceFunctionGroup  m_group;
    /** Action */
    private ToolAction          m_action;
    /** Button */
    private JButton             m_button;
    /** Has been initialized */
    private boolean             m_initialized;

    /**
     * Creates a new remove fence function.
     * @param group FenceFunctionGroup for fence editing.
     */
    public RemoveFenceFunction(FenceFunctionGroup group) {
        m_group = group;
        m_action = ToolActionFactory.create("fenceeditor_remove_fence", "interactive.fenceeditor.remove.fence",
                "Remove Fence", "Remove fence", this);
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
     * Returns the action bound to the function (null if the function has none).
     * @return ToolAction Action associated with the function.
     */
    public ToolAction getAction() {
        return m_action;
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
    public void actionPerformed(ToolAction action) {
        // Only this function's own action is handled; any other action passed to the listener is
        // ignored.
        if (action == m_action) {
        	ViewDefinition view = m_group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();       
            // Without a system area in the view nothing is removed, no undo entry is pushed and no
            // warning is shown.
            if (!view.hasSystemArea()) {
                return;
            }

            if (!m_initialized) {
                m_initialized = true;
            }
            // The fence is made visible before removal, so the cleared fence is what the viewport
            // shows afterwards.
            m_group.setFenceVisible(true);
            try {
                FenceDataSet fenceDataSet = m_group.getDataSet();
                // The undo entry is pushed before removeObject so that undo brings back the fence
                // as it was. Pushing it afterwards would store the already empty fence.
                m_group.pushUndo();
                fenceDataSet.removeObject();
                // Handle boxes were built on the removed object's points and are rebuilt after the
                // removal.
                m_group.getHandleBoxManager().resetHandleBoxes();
                m_group.getDataSetEditor().getUIManager().getViewport().invalidate();
                m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
                // Enabled states are recomputed after the data set changes, so buttons that need a
                // fence see the new state.
                m_group.setEnabledFunctions();
                m_group.informFenceListeners();
            } catch (Exception e) {
				// Any failure in the steps above only shows a warning. Steps that already ran,
				// such as pushUndo, are not reversed.
				MessageDialog.showWarningDialog(null, "Can't remove fence ", "Warning");
			}
        }
    }
}
