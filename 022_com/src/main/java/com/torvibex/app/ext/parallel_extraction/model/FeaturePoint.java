package com.torvibex.app.ext.parallel_extraction.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.message.Message;

/**
 * This class represents a point.
 * It contains the line id, the point id, the slice id, and the coordinate of the point.
 * It also contains the indication of whether the point is interrupt,
 * or if the line is saved or not.
 */
public class FeaturePoint {

    /**
     * FeatureStructure rewrites this whenever it renumbers lines, which keeps it equal to the
     * owning line's id.
     */
    private int lineId; // line index.
    private int pointId; // point index of the current feature point.
    /**
     * FeatureStructure decrements this when a lower slice id is removed.
     */
    private int sliceId; // slice index.
    private Coordinate metricCoordinate; // a metric coordinate ( X, Y, Z ).
    /**
     * False on creation. FeatureStructure sets it to true for points on slice 0.
     * FeatureLine.createObjects ignores points where this is false.
     */
    private boolean saved; // true if the line from where this point is extracted is saved.
    /**
     * FeatureStructure copies this from the line's interrupt flag when it creates the point. Later
     * changes to the line flag do not update it.
     */
    private boolean interrupt; // true if the point is an interruption point.

    /**
     * Create a new Coordinate.
     *
     * @param lineId          is the line index.
     * @param pointId         is the number of the point which is the intersection point between the slice and the current feature.
     * @param sliceId         is the number of the slice.
     * @param metricCoordinate is a coordinate ( XYZ ) -> the intersection between the slice and the current feature line.
     * @param interrupt indicates if this coordinate is a formal interruption marker.
     */
    public FeaturePoint(int lineId,
                        int pointId,
                        int sliceId,
                        Coordinate metricCoordinate,
                        boolean interrupt) {

        this.lineId = lineId;
        this.pointId = pointId;
        this.sliceId = sliceId;
        this.metricCoordinate = metricCoordinate;
        this.saved = false;
        this.interrupt = interrupt;
    }

    /**
     * Accessor that gets the index of the line that we are going to create.
     *
     * @return the line index that we are going to create.
     */
    public int getLineId() {
        return lineId;
    }

    /**
     * The mutator that sets the identifier of the line that we want to create.
     *
     * @param lineId is the identifier of the line that we want to create.
     */
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    /**
     * Get the identifier of the point.
     *
     * @return the identifier of the point.
     */
    public int getPointId() {
        return pointId;
    }

    /**
     * Get slice identifier.
     *
     * @return the number of the slice.
     */
    public int getSliceId() {
        return sliceId;
    }

    /**
     * The mutator that sets the slice id of the current feature point.
     *
     * @param sliceId is the slice id to set on the current feature point.
     */
    public void setSliceId(int sliceId) {
        this.sliceId = sliceId;
    }

    /**
     * Get a metric coordinate ( XYZ ).
     *
     * @return the intersection point between the slice and the current feature line.
     */
    public Coordinate getMetricCoordinate() {
        return metricCoordinate;
    }

    /**
     * The modifier that sets the intersection point between the slice and the current feature line.
     *
     * @param coordinate is the coordinate that we are going to set to the intersection point between the slice and the current feature line.
     */
    public void setMetricCoordinate(Coordinate coordinate) {
        this.metricCoordinate = coordinate;
    }

    /**
     * Returns true if the feature line from where this point is extracted is saved.
     *
     * @return true if the feature line from where this point is extracted is saved.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Set the status of saving the feature line from where this point is extracted.
     *
     * @param saved is true if the feature line from where this point is extracted is saved.
     */
    public void setSave(boolean saved) {
        this.saved = saved;
    }

    /**
     * Returns true if the point is an interruption point.
     *
     * @return true if the point is an interruption point.
     */
    public boolean isInterrupt() {
        return interrupt;
    }

    /**
     * Set the interruption state of the point.
     *
     * @param interrupt is true if the point is an interruption point.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    /**
     * Display the feature point in the console.
     */
    public void print() {
        // Logs one message per field, six in all.
        Message.print("FeaturePoint", "-ID LINE : " + this.lineId);
        Message.print("FeaturePoint", "-ID POINT : " + this.pointId);
        Message.print("FeaturePoint", "-ID SLICE : " + this.sliceId);
        Message.print("FeaturePoint", "-COORD : " + this.metricCoordinate);
        Message.print("FeaturePoint", "-SAVE : " + this.saved);
        Message.print("FeaturePoint", "-INTERRUPT : " + this.interrupt);
    }
}
