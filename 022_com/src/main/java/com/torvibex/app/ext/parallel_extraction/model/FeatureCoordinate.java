package com.torvibex.app.ext.parallel_extraction.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * This class is a geographic (potentially true elevation) coordinate (XYZ). It
 * contains the line id, the slice id, and the list of slices that are attached to this object.
 */
public class FeatureCoordinate {

    /**
     * No setters exist, so every field is fixed at construction; a different value needs a new
     * instance.
     */
    private int lineId; // line index of the current feature slice.
    private int pointId; // point index of the current feature slice.
    private int sliceId; // slice index.
    /**
     * Must not be null: getCoordinate, getCRS and getCoordinate(crs) dereference it without a
     * check, so a null here throws NullPointerException on first access.
     */
    private CRSCoordinate crsCoordinate; // geographic coordinate. ( X, Y, Z ).

    private boolean interrupt; // this attribute becomes true if it is an interruption point.
    private int groupId; // group id.
    private boolean direction;   // the direction of the line 1:true, if not 2:false.

    /**
     * Create a new coordinate.
     *
     * @param lineId       is the line index.
     * @param pointId      is the index of the point from where the slice is extracted.
     * @param sliceId      indicates the index of the slice from where the metric coordinate has been extracted.
     * @param crsCoordinate   is a geographic ( potentially true elevation ) coordinate  ( X, Y, Z ).
     * @param interrupt    indicates if this coordinate is a formal interruption marker.
     * @param groupId      is group identifier.
     * @param direction   indicates the direction of the line 1:true, if not 2:false.
     */
    public FeatureCoordinate(int lineId,
                             int pointId,
                             int sliceId,
                             CRSCoordinate crsCoordinate,
                             boolean interrupt,
                             int groupId,
                             boolean direction) {

        this.lineId = lineId;
        this.pointId = pointId;
        this.sliceId = sliceId;
        this.crsCoordinate = crsCoordinate;
        this.interrupt = interrupt;
        this.groupId = groupId;
        this.direction = direction;
    }

    /**
     * Get line identifier.
     *
     * @return the line index of the current feature slice.
     */
    public int getLineId() {
        return lineId;
    }

    /**
     * Get point identifier.
     *
     * @return the point index of the current feature slice.
     */
    public int getPointId() {
        return pointId;
    }

    /**
     * Get slice identifier.
     *
     * @return the slice index.
     */
    public int getSliceId() {
        return sliceId;
    }

    /**
     * Get Geographic coordinate.
     *
     * @return ( X, Y, Z ).
     */
    public Coordinate getCoordinate() {
        return crsCoordinate.getCoordinate();
    }

    /**
     * Get CRS code.
     *
     * @return the CRS of the coordinate.
     */
    public String getCRS() {
        return crsCoordinate.getCRS();
    }

    /**
     * Return the geographic equivalent.
     *
     * @param crs the CRS wanted.
     * @return a coordinate in the wanted CRS.
     */
    public Coordinate getCoordinate(String crs) {

        // Transforms on every call and caches nothing, so repeated calls repeat the conversion.
        return crsCoordinate.transformTo(crs).getCoordinate();
    }

    /**
     * Get CRS coordinate. ( X, Y, Z ).
     *
     * @return the code and the coordinate ( X, Y, Z ).
     */
    public CRSCoordinate getCRSCoordinate() {
        return crsCoordinate;
    }

    /**
     * The accessor that indicates whether the position is an interruption marker
     *
     * @return true if the position is an interruption marker.
     */
    public boolean isInterrupt() {
        return interrupt;
    }

    /**
     * Get the group identifier.
     *
     * @return the group ID.
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Get the direction of the line.
     * @return the boolean value 1:true, if not 2:false.
     */
    public boolean isDirection() {
        return direction;
    }

    /**
     * Create a copy of this feature coordinate.
     *
     * @return the copy of the feature coordinate.
     */
    public FeatureCoordinate copy() {
        // The CRSCoordinate reference is passed as is, so the copy and this object share it. The
        // other fields are primitives and are copied by value.
        return new FeatureCoordinate(lineId, pointId, sliceId, crsCoordinate, interrupt, groupId, direction);
    }

}
