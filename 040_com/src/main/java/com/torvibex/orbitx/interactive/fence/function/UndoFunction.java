package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.interactive.support.object.undo.Undo;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * <code>UndoFunction</code> is a viewport function that has a button to <br>
 * undo last action.
 */
public final class UndoFunction extends AbstractFunction implements Undo.Listener, ToolAction.Listener {
    /** Name */
    private String              m_name          = "UndoFunction";
    /** Function group */
    private FenceFunctionGroup  m_group;
    /** Action */
    private ToolAction          m_action;
    /** Button */
    private JButton             m_button;
    /** Has been initialized */
    private boolean             m_initialized;

    /**
     * Creates a new undo function.
     * @param group FenceFunctionGroup for fence editing.
     */
    public UndoFunction(FenceFunctionGroup group) {
        m_group = group;
        m_action = ToolActionFactory.create("fenceeditor_undo", "interactive.fenceeditor.undo", "Undo",
                "Undo the last action", this);
        m_button = m_action.createButton(false, true, true);
        m_button.setMargin(new Insets(0, 0, 0, 0));
        // Registered in the constructor, so the button follows the undo stack from the start
        // through changedUndoStack.
        m_group.addUndoListener(this);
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
        if (action == m_action) {
        	ViewDefinition view = m_group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();       
            // Without a system area in the view nothing is undone.
            if (!view.hasSystemArea()) {
                return;
            }

            if (!m_initialized) {
                m_initialized = true;
            }
            m_group.setFenceVisible(true);

            // Restores the last state pushed by pushUndo. Listeners, handle boxes and the repaint
            // follow, because the fence geometry may have changed.
            m_group.pullUndo();
            m_group.informFenceListeners();
            // Handles built on the pre-undo geometry would point at stale points, so the boxes are
            // rebuilt.
            m_group.getHandleBoxManager().resetHandleBoxes();
            m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        }
    }

    /**
     * Lets the listener adjust the button to undo action that is about to be performed.
     * @param nextEnabled True if the next undo is possible, false otherwise.
     */
    @Override
    public void changedUndoStack(boolean nextEnabled) {
        // The undo stack decides this button's state first. The group's recomputation runs last,
        // so if it also sets this action, its value is the final one.
        setEnabled(nextEnabled);
        m_group.setEnabledFunctions();
    }
}
