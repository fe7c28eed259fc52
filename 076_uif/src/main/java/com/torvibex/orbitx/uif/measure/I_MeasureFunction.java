package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;

/**
 * The {@code I_MeasureFunction} interface defines the structure
 * of any measurement.
 * 
 * Measure functions all open onto a tool action that starts them.
 * 
 */

public interface I_MeasureFunction extends ViewportFunction {

    public void addMeasureListener(MeasureListener listener);
    public void removeMeasureListener(MeasureListener listener);

    /**
     * Triggering this action makes the function the active one in the viewport.
     */
    public ToolAction getStartAction();

    public void clearMeasurements();

    public String getDescription();
}
