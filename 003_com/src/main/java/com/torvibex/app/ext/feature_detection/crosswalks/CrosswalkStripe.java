/*
 * Holds one crosswalk stripe's area together with statistics computed once from the cloud points
 * inside it: the point count, the point density and the average intensity. The point statistics
 * are fixed at construction through Detector.getPointsArea; the width is only stored when
 * setLegend is called, so getLegendWidth returns 0 until then.
 */
package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.List;

/**
 * One stripe of a crosswalk: its area and the legend values of the points inside it.
 */
public class CrosswalkStripe {

    private final SpatialArea area;
    private final int numPoints;
    private final double density;
    private final double avgIntensity;
    private double width;

    /**
     * @param area     area of the stripe (4 corners)
     * @param detector detector giving the points of the stripe
     */
    public CrosswalkStripe(SpatialArea area, Detector detector) {
        this.area = area;
        List<CloudPoint> points = null;
        try {
            // If fetching the points throws, the failure is only printed and points stays null, so
            // the stripe gets 0 points, density 0 and intensity 0 instead of failing.
            points = detector.getPointsArea(area.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.numPoints = points == null ? 0 : points.size();
        // Only the first part of the path is measured; a zero or negative surface gives density 0
        // instead of a division by zero, e.g. 120 points over 2.4 square units give 50.
        double surface = area.getPath().getPart(0).calculateArea();
        this.density = surface > 0 ? numPoints / surface : 0;
        this.avgIntensity = points == null || points.isEmpty() ? 0 : Utils.getAvgIntensity(points);
    }

    protected SpatialArea getArea() {
        return area;
    }

    /** Corner i of the stripe (0 and 1 on the first edge, 2 and 3 on the second edge). */
    protected Coord3dDouble getCoordinate(int i) {
        Coordinate c = area.getPath().getCoordinate(i);
        // Copies the corner into a new Coord3dDouble, so callers can change the result without
        // touching the stripe's area.
        return new Coord3dDouble(c.getX(), c.getY(), c.getZ());
    }

    protected void setLegend(double width) {
        this.width = width;
    }

    protected double getLegendWidth() {
        return width;
    }

    protected int getLegendNumPoints() {
        return numPoints;
    }

    protected double getLegendDensity() {
        return density;
    }

    protected double getLegendAvgIntensity() {
        return avgIntensity;
    }
}
