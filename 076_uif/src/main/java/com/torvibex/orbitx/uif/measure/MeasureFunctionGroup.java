package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;

import java.awt.event.MouseEvent;

/**
 * MeasureFunctionGroup contains the 4 functions for geometric measurement (line, circle,
 * distance and angle).
 */
public class MeasureFunctionGroup implements ViewportFunctionGroup,
        ToolAction.Listener {

    public final static String NAME = "MeasureFunctionGroup";

    private ToolAction stopAction;
    private LineMeasureFunction lineFunction;
    private CircleMeasureFunction circleFunction;
    private DistanceMeasureFunction distanceFunction;
    private AngleMeasureFunction angleFunction;
    private I_ViewportOverlay overlay;
    private ViewportFunctionManager manager;
    private String lastGroupName;
    private String lastFunctionName;

    /**
     * Create a new MeasureFunctionGroup.
     * @param manager The ViewportFunctionManager.
     */
    public MeasureFunctionGroup(ViewportFunctionManager manager) {
        this.manager = manager;

        this.stopAction = ToolActionFactory.create("", "torvibex.measure.stop",
                "Stop", "", this);
        // Disabled until the function listener sees a stoppable function of this group become
        // active.
        stopAction.setEnabled(false);
        lineFunction = new LineMeasureFunction(this);
        circleFunction = new CircleMeasureFunction(this);
        distanceFunction = new DistanceMeasureFunction(this);
        angleFunction = new AngleMeasureFunction(this);

        this.manager.addListener(new ViewportFunctionManager.FunctionListener() {
            @Override
            public void triggeringFunction(ViewportFunctionManager source) throws Exception {}

            // Remembers the last active function that belongs to another group, so close() can
            // return to it. Stop is enabled only while the active function is one of this group's
            // stoppable functions.
            @Override
            public void activatedFunction(ViewportFunctionManager source) throws Exception {
                boolean active = false;
                boolean stoppable = false;
                for (ViewportFunction function : getFunctions()) {
                    if (function == source.getActiveFunction()) {
                        active = true;
                        if (function instanceof I_StoppableMeasureFunction ) {
                            stoppable = true;
                        }
                    }
                }
                if (!active && (source.getActiveFunction() != null)) {
                    lastGroupName = source.getActiveFunction().getGroup().getName();
                    lastFunctionName = source.getActiveFunction().getName();
                }
                stopAction.setEnabled(stoppable);
            }

            @Override
            public void deactivatingFunction(ViewportFunctionManager source) throws Exception {}
        });
    }

    /**
     * Set a new active overlay, delete the old one.
     * @param overlay The overlay to activate.
     */
    public void setActiveOverlay(I_ViewportOverlay overlay) {
        if (this.overlay != null) {
            manager.getViewportComponent().removeOverlay(this.overlay);
        }
        this.overlay = overlay;
        manager.getViewportComponent().addOverlay(this.overlay);
    }

    /**
     * Get the stop action associated to this Function.
     * @return The stop action associated to this Function.
     */
    public ToolAction getStopAction() {
        return stopAction;
    }

    /**
     * Remove all the measurements done.
     */
    public void clearMeasurements() {
        for (ViewportFunction function : getFunctions()) {
            if (function instanceof I_MeasureFunction) {
                ((I_MeasureFunction) function).clearMeasurements();
            }
        }
        manager.getViewportComponent().render();
    }

    /**
     * Get the line measure function.
     * @return The line measure function.
     */
    public LineMeasureFunction getLineMeasureFunction() {
        return lineFunction;
    }

    /**
     * Get the circle measure function.
     * @return The circle measure function.
     */
    public CircleMeasureFunction getCircleMeasureFunction() {
        return circleFunction;
    }

    /**
     * Get the distance measure function.
     * @return The distance measure function.
     */
    public DistanceMeasureFunction getDistanceMeasureFunction() {
        return distanceFunction;
    }

    /**
     * Get the angle measure function.
     * @return The angle measure function.
     */
    public AngleMeasureFunction getAngleMeasureFunction() {
        return angleFunction;
    }

    /**
     * Removes the overlay, leaves the active measure function and reactivates
     * the last selected function of another group.
     */
    @Override
    public void close() {
        if (overlay != null) {
            manager.getViewportComponent().removeOverlay(overlay);
            overlay = null;
        }
        ViewportFunction function = null;
        for (ViewportFunction fun : getFunctions()) {
            if (fun == manager.getActiveFunction()) {
                function = fun;
                break;
            }
        }
        //if the current function exists then we leave it
        if (function != null){
            manager.setActiveFunction(null);
        }

        //if no function is activated then we reactivate the last selected function
        if (manager.getActiveFunction() == null) {
            ViewportFunction lastSelected = manager.findFunction(lastGroupName,
                    lastFunctionName);
            manager.setActiveFunction(lastSelected);
        }
    }

    @Override
    public boolean hasDisplayHotspot() {
        return false;
    }

    @Override
    public void findDisplayHotspot(MouseEvent event) {
    }

    @Override
    public void doClickDisplayHotspot() {
    }

    // We must implement this abstract function, but we return null
    @Override
    public DataSetEditor getDataSetEditor() {
        return null;
    }

    @Override
    public ViewportFunction[] getFunctions() {
        return new ViewportFunction[] {lineFunction, circleFunction,
                distanceFunction, angleFunction};
    }

    @Override
    public HandleBoxManager getHandleBoxManager() {
        return null;
    }

    @Override
    public ViewportFunctionManager getManager() {
        return manager;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public ChildWindow getToolBar() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void actionPerformed(ToolAction action) {

        if (action == stopAction) {
            if (manager.getActiveFunction() instanceof I_StoppableMeasureFunction) {
                ((I_StoppableMeasureFunction) manager.getActiveFunction()).stop();
            }
        }
    }
}
