package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Function for creating construction points perpendicular to the selected
 * line, at the group's distance from each selected construction point.
 */

public final class PerpendicularPointFunction extends AbstractFunction
        implements ToolAction.Listener
{
    /** Name of the function */
    private String functionName = "PerpendicularPointFunction";

    /** Function group */
    private ConstructionFunctionGroup group;

    /** Start action */
    private ToolAction startAction;

    /* the button representing this action */
    private JButton button;

    /** Whether editors have been initialized (should be called only once) */
    private boolean initialized = false;

    /**
     * Create a new PerpendicularPointFunction.
     * @param group The group containing the associated dataSetEditor
     */
    public PerpendicularPointFunction(ConstructionFunctionGroup group)
    {
        this.group = group;

        // Registers this function as the listener, so pressing the action calls actionPerformed
        // with startAction.
        startAction = ToolActionFactory.create(
            "constructioneditor_perpendicular",
            "interactive.constructioneditor.cpt.perpendicular",
            "Perpendicular Point",
            "Create a new perpendicular construction point",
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
     * Built once in the constructor from startAction; every call returns that same button.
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

            // Copied so the loop walks the selection as it was at the start, while
            // addSelectedPoint below replaces and extends the group's selection.
            List<ObjectReference> points =
                    new ArrayList<ObjectReference>(group.getSelectedPoints());
            OPoint2D newPoint;
            // Cleared only after a point is really created, so when the first points fail, the
            // first one that succeeds still replaces the selection.
            boolean replaceSelection = true;


            // For every selected point, we
            // 1. compute the perpendicular point
            // 2. create the new point in the database
            // 3. select on the screen the point we just created
            // 4. repaint the screen
            for (int i = 0; i < points.size(); i++)
            {
                // Each new point is offset from its own source point; the selected line only gives
                // the direction, so all new points get the same offset.
                newPoint = computePerpendicularPoint(
                        group.getDataSet().getObject(
                                points.get(i)));

                // If the perpendicular point could be computed, we
                // create it
                if (newPoint != null)
                {
                    // We add the new construction point
                    SpatialPoint spatialPoint = SpatialPoint.create(
                            Constructions.COORDINATE_MODEL,
                            Constructions.COORDINATE_MODEL.createXY(
                                    newPoint.getX(),
                                    newPoint.getY()));

                    SpatialInformationObject object = group.getDataSet()
                            .createObject(101,
                                    spatialPoint);

                    // A failed creation returns at once: points later in the list are not
                    // processed and the viewport is not repainted.
                    if (object == null)
                    {
                        // error occured (should have been reported)
                        return;
                    }

                    Message.print(functionName,
                            "Successfully created construction object "
                                    + object.getObjectId());

                    ObjectReference ref = group.getDataSet().getReference(101,
                            object);

                    // Select it; only the first new point replaces any earlier selection
                    group.addSelectedPoint(ref, replaceSelection);
                    replaceSelection = false;

                    // Repainted after every created point, not once at the end.
                    Component c = group.getDataSetEditor().getUIManager().getViewportComponent().getComponent();
                    c.repaint();
                }else{
                    // Shown once for every point whose result is null, so several failures give
                    // several dialogs.
                    MessageDialog.showWarningDialog(null,
                        Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance", "Wrong Distance"), "Warning");
                }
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
   /**
     * Compute the perpendicular point to the line from this point.
     * @param pointObject Point
     * @return Perpendicular point.
    */
    private OPoint2D computePerpendicularPoint(SpatialInformationObject pointObject){

            OLine2D oLine;

            // The line is looked up again for every point, from whatever line the group has
            // selected at that moment.
            SpatialInformationObject lineObject =
                    group.getDataSet().getObject(group.getSelectedLine());

            // We get the 4 values to recreate the construction line
            double[] lineCoordinates =
                    new ConstructionLineUtil().getCoordinatesLine(lineObject);

            // We get the point for which we are going to compute the
            // new point
            SpatialInformationObject object1 = pointObject;
            // The cast is outside both try blocks, so an object that is not a SpatialPoint throws
            // out of actionPerformed and stops the loop; points created before it stay. Only
            // coordinate 0 is used.
            SpatialPoint point1 = (SpatialPoint) object1.getSpatialObject();
            Coordinate coord1 = point1.getCoordinate(0);
            OPoint2D oPoint1 = new OPoint2D(coord1.getX(), coord1.getY(), false);

            // Any exception while building the line or reading its angle ends in the outer catch
            // and gives null, which the caller reports as a wrong distance.
            try {
                // We try to create a line object
                oLine = OLine2D.fromXY(lineCoordinates[0], lineCoordinates[1],
                                       lineCoordinates[2], lineCoordinates[3]);

                // We get the angle of this line (used in the perpendicular
                // line creation.
                double angle = oLine.getAngle();

                // Only NumberFormatException is handled here; any other exception, including one
                // from getDistance, goes to the outer catch.
                try {
                    double distanceAB = group.getDistance();
                    // Offset is (d*sin(a), -d*cos(a)) with a in radians, so its length is |d| at
                    // any angle. Example: point (10, 20), d = 5: a = 0 gives (10, 15), a = pi/2
                    // gives (15, 20). A negative d lands on the other side; d = 0 returns the
                    // point itself.
                    double x = oPoint1.getX()+Math.sin(-angle) * -distanceAB;
                    double y = oPoint1.getY()+Math.cos(-angle) * -distanceAB;

                    OPoint2D resultPoint = new OPoint2D(x, y, false);
                    return resultPoint;

                } catch (NumberFormatException e) {
                    Message.printError(functionName, e,
                                "Error while calculating perpendicular point.");
                    return null;
                }
            } catch (Exception e) {
                Message.print(functionName, "Can't make oLine !!!!");
                return null;
            }
        }
}
