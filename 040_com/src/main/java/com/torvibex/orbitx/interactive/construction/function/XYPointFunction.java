package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Function for creating points based on x and y value
 *
 */

public final class XYPointFunction extends AbstractFunction
        implements ToolAction.Listener
{
    /** Name of the function */
    private String functionName = "XYPointFunction";

    /** Function group */
    private ConstructionFunctionGroup group;

    /** Start action */
    private ToolAction startAction;

    /**
     * Built once in the constructor from startAction and returned by getButton.
     */
    private JButton button;

    /** Whether editors have been initialized (should be called only once) */
    private boolean initialized = false;

    /**
     * Null until the first action; then kept and reused for every later one.
     */
    private MoveToCoordinatePanel coordinatePanel;

    /**
     * Create a new XYPointFunction.
     * @param group The group containing the associated dataSetEditor
     */
    public XYPointFunction(ConstructionFunctionGroup group)
    {
        this.group = group;

        startAction = ToolActionFactory.create(
            "constructioneditor_xy_point",
            "interactive.constructioneditor.cpt.xy",
            "XY Point",
            "Create a new xy construction point",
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

    /**
     * Get the button for the action of this function.
     */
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
        return functionName;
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
        return false;
    }

    /**
     * Check whether this function will edit objects.
     * @return True if the functions edits or creates objects, false otherwise
     */
    public boolean isEditFunction()
    {
        return true;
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
            group.setConstructionsVisible(true);

            if (!initialized)
            {
                initialized = true;
            }

            I_Viewport v = group.getViewport();

            // The viewport is given only when the panel is first built; later calls keep using
            // that first viewport.
            if(coordinatePanel == null){
                // If we don't have a MoveToCoordinatePanel field, we create it
                coordinatePanel = new MoveToCoordinatePanel(null, v);
            }

            // The panel is initialized each time it is shown
            coordinatePanel.initialize();

            int returnValue = ButtonWindow.show(null,
                    Settings.getLanguage("interactive.constructioneditor.cpt.xydialog.title", "XY-Dialog"),
                    coordinatePanel,
                    new int[]{0,
                    1}, null);

            // Only a return value of 0 goes on to create a point; any other value leaves without
            // changing anything.
            if (returnValue != 0)
            {
                return;
            }

            // Create a new point at the entered coordinates
            Coordinate coord = Constructions.COORDINATE_MODEL.convert(
                    coordinatePanel.getViewportCoordinate());
            // The entered coordinate was converted into the construction coordinate model above,
            // the same model the point is created in.
            SpatialPoint spatialPoint = SpatialPoint.create(
                    Constructions.COORDINATE_MODEL,
                    coord);
            SpatialInformationObject object = group.getDataSet().createObject(
                    101, spatialPoint);

            // On failure nothing is selected and the viewport is not repainted.
            if (object == null)
            {
                // error occured (should have been reported)
                return;
            }

            Message.print(functionName,
                    "Successfully created construction object "
                    + object.getObjectId());

            // Must use the same model id as createObject above.
            ObjectReference ref = group.getDataSet().getReference(
                    101, object);

            // Select it, as a single point that replaces any earlier selection
            group.addSelectedPoint(ref, true);

            // Repainted so the new point and its selection show at once.
            Component c = group.getDataSetEditor().getUIManager().
                    getViewportComponent().getComponent();
            c.repaint();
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
        return Cursor.getDefaultCursor();
    }

    /**
     * Called when the function is deactivated. This method should be
     * used to restore the state of the component to what it was before
     * the function was activated, insofar as possible.
     */
    public void deactivate()
    {
    }
}
