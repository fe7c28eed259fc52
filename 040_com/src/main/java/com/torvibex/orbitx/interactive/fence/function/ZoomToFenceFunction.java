package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * <code>ZoomToFenceFunction</code> is a viewport function that has a button to <br>
 * zoom to the extent of the fence.
 */
public final class ZoomToFenceFunction extends AbstractFunction implements ToolAction.Listener {
    /** Name */
    private String              m_name          = "ZoomToFenceFunction";
    /** Function group */
    private FenceFunctionGroup  m_group;
    /** Action */
    private ToolAction          m_action;
    /** Button */
    private JButton             m_button;

    /**
     * Creates a new zoom to fence function.
     * @param group FenceFunctionGroup for fence editing.
     */
    public ZoomToFenceFunction(FenceFunctionGroup group) {
        m_group = group;
        m_action = ToolActionFactory.create("fenceeditor_zoom_to_fence", "interactive.fenceeditor.zoom.to.fence", "Zoom",
                "Zoom to fence", this);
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
        return null;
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
            ViewDefinition view = m_group.getDataSetEditor().getUIManager().getViewport()
                    .getViewDefinition();
            // Without a system area in the view the zoom does nothing.
            if (!view.hasSystemArea()) {
                return;
            }

            // The fence is shown so the area being zoomed to is visible. Zooming changes only the
            // view, so no undo entry is pushed.
            m_group.setFenceVisible(true);
            FenceDataSet fenceDataSet = m_group.getDataSet();
            // The data set's first object must have a SpatialPath as its spatial object, or the
            // cast throws.
            SpatialPath spatialPath = (SpatialPath) fenceDataSet.getObject(0).getSpatialObject();
            SPath path = spatialPath.getPath();
            // Bounds are collected into a fresh SpatialBounds, so they cover only the fence path.
            SpatialBounds bounds = path.addBounds(new SpatialBounds());
            ViewDefinition vd = m_group.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // Set view definition, creating gap around.
            double gapX = (bounds.getMaxX() - bounds.getMinX()) / 10;
            double gapY = (bounds.getMaxY() - bounds.getMinY()) / 10;
            vd.setBoxSystemArea(bounds.getMinX() - gapX, bounds.getMinY() - gapY, bounds.getMaxX() + gapX, bounds.getMaxY()
                    + gapY, 0.0);
            // The changed view definition is handed back to the viewport, and the component is
            // repainted so the new area shows.
            m_group.getDataSetEditor().getUIManager().getViewport().setViewDefinition(vd);
            m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
        }
    }
}
