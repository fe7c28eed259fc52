/*
 * Creates new construction points by shifting each currently selected construction point along the
 * direction of the selected construction line, by the distance held by the group. actionPerformed
 * copies the selected point references and passes each point object to computeParallelPoint. That
 * method reads the line's endpoints through ConstructionLineUtil and adds cos and sin of the line
 * angle times the distance. Each result is stored as a point with model id 101 and added to the
 * selection, the first with flag true and the rest with false, and the viewport is repainted after
 * each one.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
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

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public final class ParallelPointFunction
        extends AbstractFunction
        implements ToolAction.Listener {

    /** The function name */
    private String name = "ParallelPointFunction";

    /** Construction function group manager */
    private ConstructionFunctionGroup group;

    /** Main ToolAction */
    private ToolAction startAction;

    /** Function button */
    private JButton button;

    /** Whether the function was initialized */
    private boolean initialized;

    /**
     * Creates a new function.
     */
    public ParallelPointFunction(ConstructionFunctionGroup group) {
        this.group = group;

        // The action id, language key, fallback label and tooltip define the toolbar entry, and
        // this object receives its actionPerformed calls.
        startAction = ToolActionFactory.create
            ("constructioneditor_parallel",
                "interactive.constructioneditor.cpt.parallel",
                "Parallel Point",
                "Create a new parallel construction point",
                this);

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Gets the main action of the function.
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    public JButton getButton() {
        return button;
    }

    /**
     * Gets the name of the function.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Gets the display name of the function.
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Gets the display icon of the function.
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * Gets the function group.
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    /**
     * Returns whether this is a select function.
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns whether this is an edit function.
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Enables or disables the functions action.
     */
    @Override
    public void setEnabled(boolean enable) {
        startAction.setEnabled(enable);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  implements ToolAction.Listener.
    //
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Performs an action by a UI component.
     */
    public void actionPerformed(ToolAction source) {
        if (source == startAction) {
            // set the construction visible
            group.setConstructionsVisible(true);

            if (!initialized) {
                initialized = true;
            }

            // The loop works on a copy taken before any addSelectedPoint call, so its bound is the
            // number of points selected when the action fired.
            final List listLong = new ArrayList(group.getSelectedPoints());
            // Only the first created point is passed true to addSelectedPoint; every later one
            // gets false.
            boolean start = true;
            for (int i = 0; i < listLong.size(); i++){
                final OPoint2D point = computeParallelPoint
                        (group.getDataSet().getObject
                            ((ObjectReference)listLong.get(i)));

                // A failing point shows one warning dialog and is skipped, so several failures
                // show several dialogs.
                if (point == null){
                    MessageDialog.showWarningDialog(null,
                        Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance",
                            "Wrong Distance"),
                        "Warning");
                    continue;
                }

                final CoordinateModel coordinateModel = Constructions.COORDINATE_MODEL;
                final SpatialPoint spatialPoint = SpatialPoint.create
                                                (coordinateModel,
                                                coordinateModel.createXY(point.getX(), point.getY()));

                final SpatialInformationObject spatialObject =
                        group.getDataSet().createObject(101, spatialPoint);
                // A failed create stops the whole loop, and points already created in earlier
                // iterations remain.
                if (spatialObject == null)
                    return;

                Message.print("ParallelPointFunction","Successfully created construction object "
                            + spatialObject.getObjectId());

                // select the new object
                final ObjectReference ref = group.getDataSet().getReference(101, spatialObject);
                group.addSelectedPoint(ref, start);
                start = false;

                // repaint all
                group.getDataSetEditor().getUIManager().getViewportComponent()
                        .getComponent().repaint();
            }
            
            
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  Function callbacks.
    //
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the active cursor.
     */
    public Cursor getActiveCursor() {
        // The default cursor is used because this function takes no mouse input.
        return Cursor.getDefaultCursor();
    }

    /**
     * Function deactivation callback.
     */
    public void deactivate() {
    }

    /**
     * Gets the point moved by the group distance along the direction of the selected line.
     * @return the parallel point, or null on error
     */
    private OPoint2D computeParallelPoint(SpatialInformationObject spatialObject) {
        // The selected line is read again for every point, so all points of one run shift in the
        // same direction.
        final SpatialInformationObject oLine = group.getDataSet().getObject(group.getSelectedLine());
        final ConstructionLineUtil utilLine = new ConstructionLineUtil();
        // The array is read as x0, y0, x1, y1 at the fromXY call below.
        final double lineCoor[] = ConstructionLineUtil.getCoordinatesLine(oLine);

        //Get Point Coordinates
        final Coordinate coor = ((SpatialPoint)spatialObject.getSpatialObject()).getCoordinate(0);
        final OPoint2D point2d = new OPoint2D(coor.getX(), coor.getY(), false);

        try {
            final OLine2D line2D = OLine2D.fromXY(lineCoor[0], lineCoor[1], lineCoor[2], lineCoor[3]);
            final double angle = line2D.getAngle();
            double dist = group.getDistance();

            // a line drawn from right to left reverses the direction
            if (lineCoor[0] > lineCoor[2])
                dist = -dist;

            // For the point (1,1), angle 0 and distance 2, the new point is (3,1); for angle π/2
            // it is (1,3).
            double xPoint = point2d.getX() + Math.cos(angle) * dist;
            double yPoint = point2d.getY() + Math.sin(angle) * dist;
            return new OPoint2D(xPoint, yPoint, false);
        }

        catch (Exception e) {
            // Any exception inside the try block is logged and turned into null, which the caller
            // reports as a wrong distance.
            Message.printError("ParallelPointFunction", e, "Error while making line.");
            return null;
        }


    }
}
