package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.support.object.parallel.I_ParallelCalculator;
import com.torvibex.orbitx.interactive.support.object.parallel.ParallelCalculator;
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

import javax.swing.JButton;

/**
 * Provides functionality for creating a parallel of the fence.
 */
public final class ParallelFunction extends AbstractFunction implements I_ParallelCalculator, ToolAction.Listener {

    /**
     * Function name of the ParallelFunction.
     */
    private String functionName = "ParallelFunction";
    /**
     * The FenceFunctionGroup.
     */
    private FenceFunctionGroup fenceGroup;
    /**
     * The start action.
     */
    private ToolAction startAction;
    /**
     * The button.
     */
    private JButton button;
    /**
     * The listener added.
     */
    private boolean listenerAdded;
    /**
     * The ParallelCalculator used by the ParallelFunction to compute a parallel.
     */
    private ParallelCalculator calculator;

    /**
     * Constructor.
     *
     * @param fenceGroup    The FenceFunctionGroup, it must be no null
     * @param calculateMode set the way to compute the parallel, for example
     *                      ParallelCalculator.CALCULATE_BY_POINT
     * @param cornerMode    set the way of the parallel representating, for example
     *                      ParallelCalculator.CORNER_MITER
     * @param replace       passed to the ParallelCalculator
     */
    public ParallelFunction(FenceFunctionGroup fenceGroup, int calculateMode, int cornerMode, boolean replace) {
        this.fenceGroup = fenceGroup;

        calculator = new ParallelCalculator(this, this, calculateMode, cornerMode, replace);

        // Only the miter and round corner modes assign startAction, and the button creation below
        // needs it. With miter, the calculation mode must be by point or by distance. With round,
        // any mode other than by point gets the distance action.
        if (calculator.isCornerMiter()) {
            if (calculator.isCalculatedByPoint()) {
                setName("FenceParallelPointFunction");
                startAction = ToolActionFactory.create("fenceeditor_parallel_point",
                        "interactive.fenceeditor.parallel.point", "Parallel Point",
                        "Make a parallel of the fence by clicking the mouse", this);

            } else if (calculator.isCalculatedByDistance()) {
                setName("FenceParallelDistanceFunction");
                startAction = ToolActionFactory.create("fenceeditor_parallel_distance",
                        "interactive.fenceeditor.parallel.distance", "Parallel Distance",
                        "Make a parallel of the fence by entering the distance", this);
            }
        } else if (calculator.isCornerRound()) {
            if (calculator.isCalculatedByPoint()) {
                setName("FenceRoundedParallelPointFunction");
                startAction = ToolActionFactory.create("fenceeditor_rounded_parallel_point",
                        "interactive.fenceeditor.roundedparallel.point", "Parallel Point (R)",
                        "Make a parallel of the fence (rounded corners) by clicking the mouse", this);

            } else {
                setName("FenceRoundedParallelDistanceFunction");
                startAction = ToolActionFactory.create("fenceeditor_rounded_parallel_distance",
                        "interactive.fenceeditor.roundedparallel.distance", "Parallel Distance (R)",
                        "Make a parallel of the fence (rounded corners) by entering the distance", this);
            }
        }

        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    //***********  Implemented Abstract Methods ************************************************

    /**
     * Get the start action.
     *
     * @return ToolAction
     */
    public ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Get the button.
     *
     * @return JButton
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Get the name of the function.
     *
     * @return String
     */
    @Override
    public String getName() {
        return functionName;
    }


    /**
     * Get the button display name.
     *
     * @return String
     */
    public String getDisplayName() {
        return startAction.getLabel();
    }


    /**
     * Get the button display icon.
     *
     * @return Image
     */
    public Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }


    /**
     * Set the name for the parallel function.
     *
     * @param functionName String
     */
    public void setName(String functionName) {
        this.functionName = functionName;
    }


    /**
     * Get the group of the ParallelFunction, which will be a FenceFunctionGroup.
     *
     * @return ViewportFunctionGroup
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        return fenceGroup;
    }

    /**
     * If this function is a selection function (like the zoom in function).
     *
     * @return boolean
     */
    public boolean isSelectFunction() {
        return false;
    }

    /**
     * If this function is an edit function (like the AddObjectFunction).
     *
     * @return boolean
     */
    public boolean isEditFunction() {
        return true;
    }

    /**
     * Set the start action enabled or disabled.
     *
     * @param newState boolean
     */
    @Override
    public void setEnabled(boolean newState) {
        startAction.setEnabled(newState);
    }

    /**
     * Get the active cursor.
     *
     * @return Cursor
     */
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }


    /**
     * Deactivate the function.
     */
    public void deactivate() {
    }

    /**
     * Called when the start action has been pressed.
     *
     * @param source ToolAction that was pressed
     */
    public void actionPerformed(ToolAction source) {

        if (source == startAction) {
            fenceGroup.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // Only point mode listens for clicks on the viewport. The flag is set in both modes,
            // so the calculator is added as a mouse listener at most once.
            if (!listenerAdded) {
                if (calculator.isCalculatedByPoint()) {
                    fenceGroup.getDataSetEditor().getUIManager().getViewportComponent().getComponent().addMouseListener(calculator);
                }
                listenerAdded = true;
            }

            // Distance mode calculates at once on the button press. A failure is logged and shown
            // as a warning, and the fence is still made visible.
            if (calculator.isCalculatedByDistance()) {
                try {
                    calculator.calculateByDistance();
                } catch (Exception e) {
                    Message.printError("ParallelFunction",
                            e, "Can't calculate parallel by entering distance");
                    MessageDialog.showWarningDialog(null, "Can't calculate parallel by entering distance", "Warning");
                }
            }

            fenceGroup.setFenceVisible(true);
        }
    }

    //***********  Implemented Methods of I_ParallelCalculator ************************************************

    /**
     * Get the distance parallel.
     *
     * @param start The start point
     * @return double
     */
    @Override
    public double getDistanceParallel(OPoint2D start) {
        if (calculator.isCalculatedByPoint()) {
            FenceDataSet fenceDataSet = fenceGroup.getDataSet();
            SpatialObject spatialObject = fenceDataSet.getObject(0).getSpatialObject();

            // In point mode the distance is measured from the clicked point to the fence path.
            return calculator.getDistPointToPath(spatialObject, start, 9.9999999E07);
        }
        try {

            // In distance mode the value comes from the group. If that throws
            // NumberFormatException, the user is warned and 0 is returned as the distance.
            return fenceGroup.getBufferDistance();

        } catch (NumberFormatException e) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance",
                    "Wrong Distance"), "Warning");
            return 0;
        }
    }

    /**
     * Calculate the local parallel.
     *
     * @param dist diff between the path
     */
    @Override
    public void calculateParallelLocal(double dist) {

        FenceDataSet fenceDataSet = fenceGroup.getDataSet();
        SpatialInformationObject origin = fenceDataSet.getObject(0);
        SpatialInformationObject parallel;

        // The parallel is computed from the fence object 0, using the data set's model definition.
        parallel = calculator.calculate(origin, fenceDataSet.getModelDefinition(), dist);
        if (parallel != null) {

            // Undo is pushed whenever a parallel was computed, even when the original is not
            // replaced. The fence changes only when the calculator asks for replacement.
            fenceGroup.pushUndo();
            if (calculator.mustOriginalReplaced()) {
                origin.setSpatialObject(parallel.getSpatialObject());
            }
        } else {
            Message.print("ParallelFunction", "Couldn't calculate object");
        }
    }
}
