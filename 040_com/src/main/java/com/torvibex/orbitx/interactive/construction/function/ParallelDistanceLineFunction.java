/*
 * Creates a construction line parallel to the currently selected construction line, offset by the
 * distance held by the group, in one step when its action fires. actionPerformed shows
 * constructions and calls computeParallelLine, which reads the selected line through
 * ConstructionLineUtil and offsets it with OLine2D.getParallel. A null result from that call shows
 * a "Wrong Distance" warning. Otherwise the two endpoints are ordered by x, stored as a
 * one-segment line with model id 201, selected and repainted. Unlike ObjectLineFunction, it
 * neither becomes the active function nor listens to the mouse.
 */
package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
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
import java.awt.geom.Point2D;

import javax.swing.JButton;

public final class ParallelDistanceLineFunction
        extends AbstractFunction
        implements ToolAction.Listener {

    /** The function name */
    private String name = "ParallelDistanceLineFunction";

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
    public ParallelDistanceLineFunction(ConstructionFunctionGroup group) {
        this.group = group;

        // The action id, language key, fallback label and tooltip define the toolbar entry, and
        // this object receives its actionPerformed calls.
        startAction = ToolActionFactory.create
            ("constructioneditor_line_parallel_distance",
                "interactive.constructioneditor.cln.parallel.distance",
                "Parallel Line dist",
                "Create a new parallel construction line by entering the distance",
                this);

        button = startAction.createButton(false, true, true);        
        // Zero insets keep the toolbar button compact.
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
     * Sets the name of the function.
     */
    public void setName(String name) {
        this.name = name;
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
        // Only this function's own action is handled.
        if (source == startAction) {
            // set the construction visible
            group.setConstructionsVisible(true);

            if (!initialized) {
                group.getDataSetEditor().getUIManager().getViewportComponent();
                initialized = true;
            }

            // Null means there is no selected construction line, or that computing the parallel
            // raised a NumberFormatException; both cases show the same warning.
            Point2D.Double pointArr[] = computeParallelLine();
            if (pointArr == null) {
                // A null parent component leaves placement of the dialog to Swing; each text is
                // looked up by language key with an English fallback.
                MessageDialog.showWarningDialog(null,
                    Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance",
                        "Wrong Distance"),
                    Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance.title",
                        "Warning"));
                return;
            }

            SPath newPath = new SPath(Constructions.COORDINATE_MODEL);

            // The plain points are turned into coordinates of the construction model so that the
            // SPath below can hold them.
            Coordinate coor0 = Constructions.COORDINATE_MODEL.createXY
                                (pointArr[0].x, pointArr[0].y);
            Coordinate coor1 = Constructions.COORDINATE_MODEL.createXY
                        (pointArr[1].x, pointArr[1].y);
            
            // The endpoints are swapped so the line runs toward increasing x, the same order
            // ObjectLineFunction uses; for example (8,0),(2,4) becomes (2,4),(8,0).
            if (coor0.getX() > coor1.getX()){
                Coordinate coorTmp = coor0;
                coor0 = coor1;
                coor1 = coorTmp;
            }

            newPath.moveTo(coor0);
            newPath.lineTo(coor1);

            //Add the SPath to the SpatialLine Object
            SpatialLine spatialLine = new SpatialLine(newPath);

            // A failed create returns quietly, with no warning dialog, unlike the distance failure
            // above.
            final SpatialInformationObject spatialObject =
                    group.getDataSet().createObject(201, spatialLine);
            if (spatialObject == null)
                return;
            
            Message.print("ParallelDistanceLineFunction","Successfully created construction object "
                        + spatialObject.getObjectId());

            // select the new object
            final ObjectReference ref = group.getDataSet().getReference(201, spatialObject);
            // The new line becomes the selected line, which is what the parallel functions read as
            // their reference.
            group.setSelectedLine(ref);

            // repaint all
            group.getDataSetEditor().getUIManager().getViewportComponent()
                    .getComponent().repaint();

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
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Function deactivation callback.
     */
    public void deactivate() {
    }

    /**
     * Compute the parallel line
     * @return 2 points (Point2D)
     */
    private Point2D.Double[] computeParallelLine() {
        final ConstructionLineUtil util = new ConstructionLineUtil();
        // With no selected construction line there is nothing to offset, and the caller turns the
        // null into a warning.
        final OLine2D selectedLine = ConstructionLineUtil.getSelectedConstructionLine(group);
        if (selectedLine == null)
            return null;

        
        OLine2D parallelLine;
        Point2D.Double pointArr[];
        try {
            // Only NumberFormatException is caught here; any other exception from getDistance or
            // getParallel propagates out of actionPerformed.
            parallelLine = selectedLine.getParallel(group.getDistance());
            Message.print("ParallelDistanceLineFunction", "parallelLine : " + parallelLine);
            // The endpoints are copied into plain Point2D values so the caller does not need
            // OLine2D.
            pointArr = new Point2D.Double[2];
            pointArr[0] = new Point2D.Double(parallelLine.getPoint0().getX(), 
                                        parallelLine.getPoint0().getY());
            pointArr[1] = new Point2D.Double(parallelLine.getPoint1().getX(), 
                                        parallelLine.getPoint1().getY());
        }
        catch (NumberFormatException e) {
            Message.printError("ParallelDistanceLineFunction", e, "Error while calculating parallel.");
            return null;
        }
        
        return pointArr;
    }
}
