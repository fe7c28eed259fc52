package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class allows for calculating the values for reflectivity in a point cloud and select a subset of points from
 * this based on these values.
 */
public class Reflectivity {

    /**
     * Replaced by getPointsOfInterest. The min and median statistics are always derived from this
     * list.
     */
    private List<CloudPoint> points;
    private int nullReflectivity;
    private int maxReflectPoints;
    private int minReflectivity;
    private int medianReflectivity;

    private TrafficSignDetector detector;

    /**
     * Creates an object from a point cloud. It avoids faulty points based on the
     * parameters of the given detector
     * @param points Point cloud
     * @param detector A TrafficSignDetector object
     */
    public Reflectivity(List<CloudPoint> points, TrafficSignDetector detector){
        this.points = points;
        this.nullReflectivity = detector.params._nullReflectivity;
        this.maxReflectPoints = detector.params._nPtsDefineMaxReflectCell;
        this.detector = detector;
        updateStatistics();
    }

    /**
     * Calculates stats (Min, Max and median)
     */
    private void updateStatistics(){

        // With no points the statistics keep their previous values. On a new object that is 0.
        if(points == null || points.isEmpty())
            return;

        // computeMinMax must run first. It leaves the highest intensity above nullReflectivity in
        // medianReflectivity, and computeMedian then overwrites that field.
        computeMinMax();
        computeMedian();
    }

    /**
     * Gets points with reflection higher than a given value
     * @param intensity Point's reflectivity intensity value
     * @return List of points
     */
    protected List<CloudPoint> getHighPoints(int intensity){

        List<CloudPoint> highPoints = new ArrayList<CloudPoint>();
        for(CloudPoint p : points){

            // A stop or cancel returns the points collected so far, not an empty list.
            if(detector.monitorStopOrCancel())
                break;

            if(p.getIntensity() >= intensity)
                highPoints.add(p);

        }

        return highPoints;
    }


    /**
     * Gets points with reflection higher than the greater of the two given values
     * @param relativeIntens First intensity threshold
     * @param defaultIntens Minimum intensity
     * @return List of points
     */
    protected List<CloudPoint> getHighPoints(double relativeIntens,
                                             double defaultIntens){

        // The greater threshold wins. For example, 40 and 55 give 55. The comparison below is
        // inclusive.
        double threshold = relativeIntens;

        if(relativeIntens < defaultIntens)
            threshold = defaultIntens;

        List<CloudPoint> highPoints = new ArrayList<CloudPoint>();
        for(CloudPoint p : points){

            if(detector.monitorStopOrCancel())
                break;

            if(p.getIntensity() >= threshold)
                highPoints.add(p);

        }

        return highPoints;
    }

    /**
     * Calculates an adaptive threshold: minimum + relativeIntens*(median - minimum)
     * @param relativeIntens Relative reflectivity
     * @return Threshold value
     */
    protected double calculateThreshold(double relativeIntens){
        // Example: min 10, median 110 and relativeIntens 0.5 give 10 + 0.5 * 100 = 60.
        return minReflectivity + relativeIntens * (medianReflectivity - minReflectivity);
    }


    /**
     * Gets points with high reflection values using an adaptive threshold based on the median, minimum and
     * relative intensity
     * @param coords List of CloudPoints object.
     * @param relativeIntens Relative reflectivity (minimum + relativeIntens*(median - minimum))
     *                       if &gt; the defined default one
     * @param defaultIntens Minimum intensity
     * @return List of points
     */
    protected List<CloudPoint> getHighPoints(List<CloudPoint> coords,
                                             double relativeIntens,
                                             double defaultIntens){
        List<CloudPoint> highPoints = new ArrayList<CloudPoint>();

        if(coords == null || coords.isEmpty())
            return highPoints;

        // The statistics come from this object's points, not from coords.
        double threshold = minReflectivity +
                ((medianReflectivity - minReflectivity) * relativeIntens);

        if(threshold < defaultIntens)
            threshold = defaultIntens;

        int min = coords.get(0).getIntensity();
        int max = coords.get(0).getIntensity();
        for(CloudPoint point : coords){

            if(detector.monitorStopOrCancel())
                break;

            if(point.getIntensity()>max)
                max = point.getIntensity();
            else{
                if(point.getIntensity()<min)
                    min = point.getIntensity();
            }
        }

        for(CloudPoint p : coords){
            if(p.getIntensity() >= threshold)
                highPoints.add(p);
        }

        return highPoints;
    }

    /**
     * Gets the points of a list with reflection higher than a given value
     * @param points List of points
     * @param intensity Minimum intensity
     * @param monitor Progress monitor (may be null)
     * @return List of points
     */
    protected static List<CloudPoint> getHighPoints(List<CloudPoint> points, int intensity, ProgressMonitor monitor){

        List<CloudPoint> highPoints = new ArrayList<CloudPoint>();

        for(CloudPoint p : points){
            // The monitor is optional. Without it the whole list is scanned.
            if(monitor != null && (monitor.shouldStop() || monitor.shouldCancel()))
                break;

            if(p.getIntensity() >= intensity)
                highPoints.add(p);
        }

        return highPoints;
    }

    /**
     * Keeps only the points within a vertical range relative to the lowest point and updates the statistics.
     * @param zMin Min height of the range
     * @param zMax Max height of the range
     */
    protected void getPointsOfInterest(double zMin, double zMax){

        // The range is measured from the lowest Z of the current points. With min Z 100, zMin 0.5
        // and zMax 3, points with Z in [100.5, 103] are kept.
        SpatialBounds bounds = PointsUtils.getBounds(PointsUtils.toCoordinates(
                this.points));

        // Invalid bounds, for example from no points, leave the point list and statistics
        // untouched.
        if(bounds.isInvalid())
            return;
        List<CloudPoint> highPoints = new ArrayList<CloudPoint>();
        double newMin = bounds.getMinZ() + zMin;
        double newMax = bounds.getMinZ() + zMax;
        for(CloudPoint p : points){

            if(detector.monitorStopOrCancel())
                break;

            if(p.getZ()>= newMin && p.getZ() <= newMax)
                highPoints.add(p);
        }

        // Later calls on this object see only the reduced list, and the statistics are recomputed
        // from it.
        this.points = new ArrayList<CloudPoint>(highPoints);

        updateStatistics();
    }

    /**
     * Computes the average of the highest reflectivity values, taking a given fraction of the points.
     *
     * @param coords List of points
     * @param nClusMin Fraction of the points whose highest values are averaged
     * @param monitor Progress monitor (may be null)
     *
     * @return Average of the highest reflectivity values
     */
    protected static double getAverageReflectivity(List<CloudPoint> coords, double nClusMin, ProgressMonitor monitor){

        // The truncation floors the count. For example, 250 points with nClusMin 0.1 keep the top
        // 25 values.
        int size = (int)(coords.size()*nClusMin);
        int[] maxItens = new int[size];
        // Slots start at 0, so only positive intensities enter. With fewer qualifying points than
        // slots, the zeros stay in and lower the average.
        Arrays.fill(maxItens,0);

        for(CloudPoint p : coords){

            if(monitor != null && (monitor.shouldStop() || monitor.shouldCancel()))
                break;

            int iten = p.getIntensity();

            // This is an insertion into a descending array. The lower values shift down one slot
            // and the last one drops out.
            for(int i=0; i< size;i++){
                if(iten > maxItens[i]){
                    for(int j=size-1; j > i; j--){
                        maxItens[j] = maxItens[j-1];
                    }
                    maxItens[i] = iten;
                    break;
                }
            }

        }
        return Statistics.getAverage(maxItens);
    }

    /**
     * Computes the median from the highest points reflectivity values
     */
    private void computeMedian() {

        int size = maxReflectPoints;
        int[] maxItens = new int[size];
        // Only intensities above nullReflectivity enter. Unfilled slots keep nullReflectivity and
        // take part in the median.
        Arrays.fill(maxItens, nullReflectivity);

        for (CloudPoint p : points) {

            // On stop or cancel the value left by computeMinMax is kept.
            if(detector.monitorStopOrCancel())
                return;

            int iten = p.getIntensity();

            for (int i = 0; i < size; i++) {

                if (iten > maxItens[i]) {
                    for (int j = size - 1; j > i; j--) {
                        maxItens[j] = maxItens[j - 1];
                    }
                    maxItens[i] = iten;
                    break;
                }
            }
        }

        // Sorted ascending before the median is taken.
        Arrays.sort(maxItens);

        medianReflectivity = (int) Statistics.getMedian(maxItens);
    }

    /**
     * Computes the min and max values for the reflectivity levels
     */
    private void computeMinMax(){
        // Stays nullReflectivity if no point exceeds it.
        minReflectivity = nullReflectivity;
        for(CloudPoint p : points){

            if(detector.monitorStopOrCancel())
                break;

            int iten = p.getIntensity();

            if(iten > nullReflectivity){
                if(minReflectivity == nullReflectivity ||
                   minReflectivity > iten){
                    minReflectivity = iten;
                }
                if(medianReflectivity == nullReflectivity ||
                   medianReflectivity < iten){
                    medianReflectivity = iten;
                }
            }
        }
    }

    /**
     * Checks if a coordinate is within the vertical scanning range around its projection on the trajectory.
     * @param detector Detector holding the vertical range parameters
     * @param c Coordinate to test
     * @param line Trajectory line
     * @param messages List of messages about the test (if any).
     * @return True if there is no line or the coordinate is within the vertical range. False, otherwise.
     */
    protected boolean checkZTestCoordinate(Detector detector, Coord3dDouble c, OLine3D line, List<String> messages){

        if(line == null)
            return true;

        // Example: a projection Z of 50 with down 2 and up 3 accepts Z in [48, 53], bounds
        // inclusive.
        double verMin = detector.detector.params._trajectory_vertical_down;
        double verMax = detector.detector.params._trajectory_vertical_up;

        OPoint3D centroid = line.getProjectionPoint(OPoint3D.fromCoordinate(c, true));
        double zMin = centroid.getZ() - verMin;
        double zMax = centroid.getZ() + verMax;

        if(c.getZ() < zMin || c.getZ() > zMax){
            TestMessages.notOnTrajectoryVerticalScanningRange(messages);
            return false;
        }

        return true;
    }
}
