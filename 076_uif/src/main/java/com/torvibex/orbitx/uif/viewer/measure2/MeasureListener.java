package com.torvibex.orbitx.uif.viewer.measure2;

/**
 * Callbacks raised by MeasureManager during a measurement. Every method receives the manager that
 * raised the event, so one listener can serve several managers.
 */
public interface MeasureListener {

    /**
     * Called when a point was measured
     * @param manager measure manager
     * @param point the measured point
     */
    void measuredPoint(MeasureManager manager, ViewerMeasurement point);

    /**
     * Called when measured positions was generated
     * @param manager measure manager
     */
    void measuredPositions(MeasureManager manager);

    /**
     * Called when a spatial object was measured
     * @param manager measure manager
     */
    void measuredObject(MeasureManager manager);

    /**
     * Called when the measure start
     * @param manager measure manager
     */
    void startedMeasure(MeasureManager manager);

    /**
     * Called when the measure was stopped
     * @param manager measure manager
     */
    void stoppedMeasure(MeasureManager manager);

    /**
     * Called when the current measure is deactivating
     * @param manager measure manager
     */
    void deactivatingMeasureFunction(MeasureManager manager);

    /**
     * Called when the current measure is deactivating and another one is activated.
     * @param manager measure manager
     */
    void replaceMeasure(MeasureManager manager);
}
