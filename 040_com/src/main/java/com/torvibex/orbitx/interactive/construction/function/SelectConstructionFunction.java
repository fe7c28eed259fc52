package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;

/**
 * Function for selecting construction objects, thereby allowing
 * the construction to proceed.
 *
 */

public final class SelectConstructionFunction extends AbstractFunction
        implements ToolAction.Listener, MouseListener
{
    /** Name of the function */
    public final static String NAME =
            "SelectConstructionFunction";

    /** Function group */
    private ConstructionFunctionGroup group;

    /** Start action */
    private ToolAction startAction;

    /**
     * Built once in the constructor from startAction and returned by getButton.
     */
    private JButton button;

    /** Whether a listener has been set on map */
    private boolean listenerAdded = false;

    /** Cursor of this function - null before initialization */
    private Cursor cursor = null;

    /**
     * Create a new SelectConstructionFunction.
     * @param group The group containing the associated dataSetEditor
     */
    public SelectConstructionFunction(ConstructionFunctionGroup group)
    {
        this.group = group;

        startAction = ToolActionFactory.create(
            "constructioneditor_select_construction",
            "interactive.constructioneditor.select",
            "Select",
            "Select a construction",
            this);

        button =
            startAction.createButton(
            false,
            true,
            true);
        button.setMargin(new Insets(0,0,0,0));
    }

    /**
     * Get the start action of this function.
     */
    public ToolAction getStartAction()
    {
        return startAction;
    }

    public JButton getButton()
    {
        return button;
    }

    /**
     * Get the name of the function.
     * @return Unique name
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * Get the human-readable name of the function.
     * @return Human-readable name
     */
    public String getDisplayName()
    {
        return startAction.getLabel();
    }

    /**
     * Get the icon of the function.
     * @return Icon associated with the function
     */
    public Image getDisplayIcon()
    {
        return getDisplayIcon(startAction);
    }

    /**
     * Get the function group.
     * @return The group to which this function belongs.
     */
    @Override
    public ViewportFunctionGroup getGroup()
    {
        return group;
    }

    /**
     * Check whether this function will select things.
     * @return True if this function selects objects, false otherwise
     */
    public boolean isSelectFunction()
    {
        return true;
    }

    /**
     * Check whether this function will edit objects.
     * @return True if the functions edits or creates objects, false otherwise
     */
    public boolean isEditFunction()
    {
        return false;
    }

    /**
     * Enable the function.
     * @param enabled True or False
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        startAction.setEnabled(enabled);
    }

    /**
     * Called when an action is performed on this function.
     *
     * @param action Action which was performed.
     */
    public void actionPerformed(ToolAction action)
    {
        if (action == startAction)
        {
            // Made active because mouseClicked ignores every click while another function is
            // active.
            group.getDataSetEditor().getFunctionManager().setActiveFunction(this);
            group.setConstructionsVisible(true);

            // The listener is added once and never removed, not even in deactivate; this is why
            // mouseClicked checks the active function.
            if (!listenerAdded)
            {
                // Attach the mouse listener to the viewport component once
                I_ViewportComponent viewportComponent = group.getDataSetEditor().
                        getUIManager().getViewportComponent();
                viewportComponent.getComponent().addMouseListener(this);
                listenerAdded = true;
            }
        }
    }

    /**
     * Get the cursor which should be used while this function is active.
     * @return Cursor used while the function is active. Use the cursor
     * "none" to indicate that the default cursor should be used. Null may
     * cause errors.
     */
    public Cursor getActiveCursor()
    {
        // Created on first use and cached for all later calls.
        if (cursor == null)
        {
            cursor = CursorFactory.create("interactive.constructionscursor");
        }

        return cursor;
    }

    /**
     * Creates a set of bounds around the given mouse position, of size
     * 2*pixels x 2*pixels.
     * @param pickX Pixel x position
     * @param pickY Pixel y position
     * @param pixels Size in pixels of the pick area.
     */
    private SpatialBounds createPickBounds(int pickX, int pickY, int pixels)
    {
        // A null result means the pixel could not be mapped to system coordinates; the click then
        // picks nothing.
        Point2D.Double pickPoint = group.getDataSetEditor().
                getTransformManager().toSystem(pickX, pickY);

        if (pickPoint == null)
        {
            return null;
        }

        // Create a pick block, and use it to find the objects.
        double systemOffset =
            group.getDataSetEditor().getTransformManager().toSystemSize(pixels);
        // Example: pick point (100, 50) with toSystemSize(1) = 0.5 gives bounds (99.5, 49.5) to
        // (100.5, 50.5).
        return SpatialBounds.fromXY(
            pickPoint.x - systemOffset, pickPoint.y - systemOffset,
            pickPoint.x + systemOffset, pickPoint.y + systemOffset);
    }

    /**
     * Called when the function is deactivated. This method should be
     * used to restore the state of the component to what it was before
     * the function was activated, insofar as possible.
     */
    public void deactivate()
    {
    }

    // ------------------------------------------------------------------------
    //  Implementation of MouseListener interface
    // ------------------------------------------------------------------------

    /**
     * Select the construction objects under the mouse position.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {


        // Check that left mouse button was pressed
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
        {
            return;
        }

        if (group.getDataSetEditor().getFunctionManager().
                getActiveFunction() != this)
        {
            return;
        }

        if (!group.getDataSetEditor().getUIManager().hasActiveModifier(this))
        {
            return;
        }

        ViewDefinition vd = group.getDataSetEditor().
                getUIManager().getViewport().getViewDefinition();
        if (!vd.hasSystemArea())
        {
            return;
        }

        // Find the objects under a pick block of 1 pixel size
        SpatialBounds pickBounds = createPickBounds(e.getX(), e.getY(), 1);
        ObjectReference[] refList;

        if (pickBounds == null)
        {
            // No objects were selected: select area is null
            refList = null;
        }
        else
        {
            // The exact 1-pixel pick is tried first and the wider snap box only when it finds
            // nothing, so a direct hit wins over nearby objects.
            refList = group.getRenderer().findObjects(pickBounds);
            if (refList.length == 0)
            {
                // Nothing found: retry with the snap proximity
                SpatialBounds snapBounds = createPickBounds(e.getX(), e.getY(),
                        group.getPreferences().getSnapProximity());
                refList = group.getRenderer().findObjects(snapBounds);
            }
        }

        // Handle every picked object of the construction data set
        if (refList != null && refList.length > 0)
        {
            int selectedIndex = 0;

            // By default, if we haven't pressed the shift key, we must remove
            // the already selected objects.
            boolean removePossible = true;

            // Flag indicating that a point has been selected
            // during the current mouse click event . This is to beware of
            // selecting 2 things at the same time
            boolean pointSelected = false;

            // Only one line is selected per click
            boolean lineSelected = false;

            for (int i = 0; i < refList.length; i++)
            {
                Message.print(NAME, "Setting the selected object to "
                    + refList[i]);

                ObjectReference reference = refList[i];
                // Hits from other data sets are skipped and do not set pointSelected.
                if (!reference.getDataSetName().equals(
                        group.getDataSet().getDataSetName()))
                {
                    continue;
                }

                // Model id 200 or more goes to this branch, and after a point is picked in a click
                // without Shift every later hit does too. Example: 101 is a point; 250 is a line;
                // 301 is a circle; exactly 200 selects nothing. A later point (id below 200)
                // reaching this branch matches neither test and is ignored.
                if ((pointSelected && !e.isShiftDown())
                    || reference.getModelId() - 100L >= 100L)
                {
                    // If it is a circle or a line, we just add
                    // it to the selected objects
                    if (reference.getModelId() > 300L)
                    {
                        // Called for every circle in the pick; lines, by contrast, are limited to
                        // the first one by lineSelected.
                        group.setSelectedCircle(refList[i]);

                    }else if(lineSelected == false &&
                            reference.getModelId() - 100L > 100L){

                        group.setSelectedLine(refList[i]);

                        // We have selected a line
                        lineSelected = true;
                    }
                }
                else
                {
                    // This is a point

                    selectedIndex = -1;
                    // Once Shift is seen, removePossible stays false for the rest of this click,
                    // so no point hit in it clears the selection.
                    if (e.isShiftDown())
                    {
                        Message.print(NAME,
                            "The Shift key is pressed !!!");
                        selectedIndex = group.getSelectedPointIndex(
                            refList[i]);

                        // If we are deselecting a construction point,
                        // we don't have to deselect other selections
                        removePossible = false;
                    }

                    // A -1 from getSelectedPointIndex means the point is not yet selected, so it
                    // is added; otherwise Shift toggles it off.
                    if (selectedIndex == -1)
                    {
                        // Without Shift, removePossible is true, so this point replaces the
                        // current selection.
                        group.addSelectedPoint(refList[i],
                            removePossible);
                    }
                    else
                    {
                        // The shift button is used on the current point
                        group.removeSelectedPoint(selectedIndex);
                    }
                    // After this, a click without Shift ignores every further point in the pick.
                    pointSelected = true;
                }
            }

            // Redraw.
            Component c = group.getDataSetEditor().getUIManager().
                    getViewportComponent().getComponent();
            // Repainted whenever the pick found something, even if every hit was skipped.
            c.repaint();
        }
    }

    /**
     * Just here for the MouseListener interface.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Just here for the MouseListener interface.
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Just here for the MouseListener interface.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Just here for the MouseListener interface.
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
