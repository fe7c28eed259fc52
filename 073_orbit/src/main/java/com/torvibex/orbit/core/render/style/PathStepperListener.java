package com.torvibex.orbit.core.render.style;

/**
 * Listener for PathStepper.
 */
public interface PathStepperListener {

    /**
     * Called at beginning of stepping.
     */
    public void startingSteps();

    /**
     * Called once for each step done.
     * 
     * @param   stepX           X of the calculated step point
     * @param   stepY           Y of the calculated step point
     * @param   segmentStartX   X of the start of the segment that was being parsed
     * @param   segmentStartY   Y of the start of the segment that was being parsed
     * @param   segmentEndX     X of the end of the segment that was being parsed
     * @param   segmentEndY     Y of the end of the segment that was being parsed
     * @param   quality         Relative position of the step along the segment
     */
    public void madeStep(double stepX,double stepY,double segmentStartX,double segmentStartY,double segmentEndX,double segmentEndY,double quality);

    /**
     * Called at end of stepping.
     */
    public void finishedSteps();

}
