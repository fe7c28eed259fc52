package com.torvibex.orbitx.uif.measure;

/**
 * The {@code I_StoppableMeasureFunction} interface defines a measure function
 * that can be stopped, finishing the current measurement.
 * 
 */
 
public interface I_StoppableMeasureFunction extends I_MeasureFunction {

    /**
     * Finishes the current measurement; LineMeasureFunction then adds no final point.
     */
    public void stop();

}
