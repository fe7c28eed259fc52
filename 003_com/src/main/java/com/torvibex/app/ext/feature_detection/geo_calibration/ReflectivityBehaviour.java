package com.torvibex.app.ext.feature_detection.geo_calibration;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The Reflectivity behaviour defines some rules that allow to detect the 
 * positions of calibration nodes ({@link CalibrationPoint}) by using the 
 * reflectivity of cloud point data.
 * 
 * The points lying inside or on the border of a part ({@link SPart}) can be
 * retrieved.
 * 
 * 
 */
public class ReflectivityBehaviour {
    
    // A list of points ({@link CloudPoint})
    private List<CloudPoint> points;
    
    // A total list of intensities of the list of points
    private int[] intensities;
    
    // Some global statistics on the intensities of the points
    private Integer min = null;
    private Integer max = null;
    private Integer amplitude = null;
    private Double average = null;
    private Double spare = null;
    
    /**
     * A constructor of the {@code ReflectivityBehaviour}
     */ 
    public ReflectivityBehaviour(List<CloudPoint> points) {
        this.points = points;
        // Statistics are computed once here, so min, max and amplitude stay null when the list is
        // null or empty.
        computeStatistics();
    }
    
    /**
     * Method to compute some statistics of the {@code points} (the intensities).
     */
    private void computeStatistics() {
        
        // A null list also leaves intensities null.
        if(points == null){
            return;
        }
        
        // If the list of points is not empty the statistics can be computed.
        if (!points.isEmpty()) {
            // Intensities are copied in list order, so intensities[i] always belongs to
            // points.get(i).
            this.intensities = new int[this.points.size()];
            for (int i = 0; i < this.points.size(); i++) {
                CloudPoint p = this.points.get(i);
                intensities[i] = p.getIntensity();
            }

            this.min = Statistics.getMin(intensities);
            this.max = Statistics.getMax(intensities);
            this.amplitude = Statistics.getAmplitude(intensities);
        }
    }
    
    /**
     * Method to return the minimum intensity of the points
     */ 
    protected Integer getMin() {
        if(this.min == null){
            this.min = Statistics.getMin(intensities);
        }
        return this.min;
    }
    
    /**
     * Method to return the maximum intensity of the points
     */ 
    protected Integer getMax() {
        if(this.max == null){
            this.max = Statistics.getMax(intensities);
        }
        return this.max;
    }

    /**
     * Method to return the average of the intensities of all points
     */ 
    protected Double getAverage() {
        // The average is only computed on first request and then cached in the field.
        if(this.average == null){
            this.average = Statistics.getAverage(intensities);
        }
        return this.average;
    }
    
    /**
     * Method to fill {@code list} with the points whose intensity is at least
     * the threshold {@code min + ratio * (max - min)}, where {@code ratio} is
     * a value between [0,1].
     * @param ratio The position of the threshold between the minimum and the
     * maximum intensity.
     */ 
    protected void getPoints(double ratio, List<CloudPoint> list){
        // The caller's list is cleared first, so it ends up holding only this call's result.
        list.clear();
        
        // The threshold is inclusive. For example, min 10, max 110 and ratio 0.25 give 35, and a
        // point of intensity 35 is kept.
        double t = computeThreshold(ratio);
        for (CloudPoint p : points) {
            if (p.getIntensity() >= t) {
                list.add(p);
            }
        }
    }
    
    /**
     * Returns the points strictly inside the part's path plus those lying exactly on one of its
     * edges.
     */
    protected List<CloudPoint> getPoints(SPart part) {
        OLine2D[] lines = Utils.getLines(part);
        SPath sPath = SPath.fromPart(part);
        List<CloudPoint> pts = new ArrayList<>();

        // The same point can be added more than once: once for the path test and once per edge at
        // zero distance, for example at a vertex shared by two edges.
        for (CloudPoint p : this.points) {
            if (sPath.contains(p.getX(), p.getY())) {
                pts.add(p);
            }
            for (OLine2D l : lines) {
                // This is an exact zero test on the 2D distance, so a point only counts as on an
                // edge when it falls precisely on it.
                if (l.getDistance(OPoint2D.fromCoordinate(p.getCoordinate(), false)) == 0) {
                    pts.add(p);
                }
            }
        }
        return pts;
    }
    
    protected double getThreshold(double ratio) {
        return this.computeThreshold(ratio);
    }
    
    /**
     * Method to compute the intensity threshold used to consider the points 
     * representing the contour of the object or the calibration node (given 
     * a {@code ratio}).
     * @param ratio The position of the threshold between the minimum and the
     * maximum intensity
     * @return The intensity threshold.
     */
    private double computeThreshold(double ratio){
        // min and max are unboxed here, so this requires statistics from a non-empty point list.
        // Ratio 0 yields min and ratio 1 yields max.
        return min + ratio * (max - min);
    }
}
