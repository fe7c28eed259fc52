package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains methods to process the GPS time of a point cloud so that the points of a certain time interval can be
 * filtered out.
 *
 */
public class TimeFilter {
    /**
     * Interval bounds are in seconds, on the same scale that getPointGPSTime returns. Both ends
     * are inclusive in checkPointTime.
     */
    private double minTime;
    private double maxTime;

    /**
     * Creates a TimeFilter that filters out points with a GPS time which doesn't belong to the specified interval.
     *
     * @param minTime Minimum time (seconds since epoch, i.e. since 1970/1/1). It may be a fractional number (with
     *                milliseconds precision after the point).
     * @param maxTime Maximum time (seconds since epoch, i.e. since 1970/1/1). It may be a fractional number (with
     *                milliseconds precision after the point).
     */
    public TimeFilter(double minTime, double maxTime){
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    /**
     * Checks whether the specified point belongs to this TimeFilter's time interval.
     *
     * @param point Point to check.
     * @return Whether the point belong to this time filter.
     */
    protected boolean checkPointTime(CloudPoint point){
        Double time = getPointGPSTime(point);
        // A point without a GPS time attribute never passes the filter.
        if(time==null){
            return false;
        }else if(time < minTime || time > maxTime){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Gets the GPS time of the specified point.
     *
     * @param point Point to get the time from.
     * @return GPS time of the specified point, in seconds since epoch (i.e., since 1970/1/1) and with milliseconds as
     * a fractional number.
     */
    protected static Double getPointGPSTime(CloudPoint point){
        // This is null when the point has no GPS time attribute, so callers must handle a missing
        // value.
        AttributeValue time = point.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName());
        if(time==null){
            return null;
        }
        double doubleTime = time.asDouble();
        // The GPS time is converted to Java epoch milliseconds, and dividing by 1000.0 gives
        // seconds with the milliseconds as a fraction. For example, 1500 ms becomes 1.5.
        long timeInMillis = StandardAttributes.getJavaTimeFromGPSTime(doubleTime);
        return timeInMillis/1000.0;
    }

    /**
     * Creates a TimeFilter that filters by the time interval which contains the most points.
     *
     * @param points Points to be filtered.
     * @param csd CrossSectionsDetector that creates this time filter.
     * @return TimeFilter with the most points inside its interval, or null if no filter is needed.
     */
    protected static TimeFilter filterByTime(List<CloudPoint> points, CrossSectionsDetector csd){

        double timeGap = csd.params._timeGap;

        // Get the time intervals for the points.
        List<double[]> intervals = new ArrayList<double[]>();
        // Intervals are built in a single pass. Each one is {min time, max time, point count},
        // with the count kept as a double so it fits the same array.
        for(CloudPoint p : points){
            Double time = getPointGPSTime(p);
            // A point without a GPS time attribute never passes the filter, so it joins no interval.
            if(time==null){
                continue;
            }
            boolean hasAdded = addToNearbyInterval(time, intervals, timeGap);
            if(!hasAdded){
                intervals.add(new double[]{time, time, 1});
            }
        }
        // The single pass depends on point order. Two intervals created apart can later grow to
        // within timeGap of each other, so they are merged here before counting.
        List<double[]> groupedIntervals = groupIntervals(intervals, timeGap);

        // No filter.
        if(groupedIntervals.isEmpty() || groupedIntervals.size()==1){
            Message.print(CrossSectionsDetector.MODULE, "No points filtered by time.");
            return null;
        }

        // Get the time interval with most points.
        Message.print(CrossSectionsDetector.MODULE, "Number of time intervals found: " + groupedIntervals.size());
        for(int i = 0; i < groupedIntervals.size(); i++) {
            Message.print(CrossSectionsDetector.MODULE, "Time interval " + (i+1) + " has " + groupedIntervals.get(i)[2]
                    + " points.");
        }
        double[] interval = null;
        // The strict comparison keeps the earliest group when two groups have the same count.
        for(double[] t3 : groupedIntervals){
            if(interval==null || interval[2] < t3[2]){
                interval = t3;
            }
        }
        Message.print(CrossSectionsDetector.MODULE, "Filtering points to time interval with most points.");
        Message.print(CrossSectionsDetector.MODULE, "Number of points after filter by time: " + interval[2] +
                ". Original number of points: " + points.size() + ".");

        return new TimeFilter(interval[0], interval[1]);
    }

    /**
     * Checks if a certain time value can be added to an existing interval. For this, the method checks if the time falls
     * in the interval. If not, the method checks if the time can be added together with no gap bigger than gapTime,
     * which means that that will modify the interval.
     *
     * @param time Time to check.
     * @param intervals List of time intervals.
     * @param gapTime Maximum allowed gap.
     * @return Whether the time could be added into an existing interval.
     */
    private static boolean addToNearbyInterval(double time, List<double[]> intervals, double gapTime){
        if(intervals.isEmpty()){
            return false;
        }
        // The first interval that accepts the time wins and the rest are not checked, so each time
        // is counted once.
        for (double[] interval : intervals) {
            // Below the interval the gap must be strictly less than gapTime, but above it the gap
            // may equal gapTime. For example, with gapTime 2 and interval [10, 12], time 8 is not
            // joined but 14 is.
            if (interval[0] <= time && time <= interval[1]) {
                // Overlap, the time is in the interval.
                interval[2]++;
                return true;
            } else if (time < interval[0] && Math.abs(time - interval[0]) < gapTime) {
                // Overlap modifying the minimum of the interval.
                interval[0] = time;
                interval[2]++;
                return true;
            } else if (time > interval[1] && Math.abs(time - interval[1]) <= gapTime) {
                // Overlap modifying the maximum of the interval.
                interval[1] = time;
                interval[2]++;
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the intervals that overlap with a gap of maximum gapTime.
     *
     * @param intervals Interval to group.
     * @param gapTime Maximum allowed gap.
     * @return Grouped intervals.
     */
    private static List<double[]> groupIntervals(List<double[]> intervals, double gapTime){
        // intervalGrouped marks intervals already absorbed into an earlier group, so each input
        // interval ends up in exactly one output group.
        List<double[]> groupedIntervals = new ArrayList<>();
        boolean[] intervalGrouped = new boolean[intervals.size()];
        Arrays.fill(intervalGrouped, false);
        for(int i = 0; i < intervals.size(); i++) {

            if(!intervalGrouped[i]) {

                // group starts as the input array itself. unionInterval returns new arrays, so
                // merging never changes the input intervals.
                double[] group = intervals.get(i);
                // Check if the current grouped interval has been modified in the last iteration.
                boolean iterationModification = true;

                // The scan repeats until a full pass merges nothing, because a growing group can
                // come within gapTime of an interval skipped earlier in the same pass.
                while(iterationModification){
                    iterationModification = false;
                    // Only later indexes are scanned, since an earlier unabsorbed interval already
                    // seeded its own group.
                    for(int j = i+1; j < intervals.size(); j++){

                        if(!intervalGrouped[j]) {

                            double[] t2 = intervals.get(j);

                            // Test for overlap.
                            if ((t2[0] >= group[0] && t2[0] <= group[1]) ||
                                    (t2[1] >= group[0] && t2[1] <= group[1])) {
                                // Check for overlap with group.

                                group = unionInterval(group, t2);
                                intervalGrouped[j] = true;
                                iterationModification = true;

                            } else if (group[1] < t2[0] && Math.abs(group[1] - t2[0]) <= gapTime) {
                                // Check for overlap at the minimum value.
                                group = unionInterval(group, t2);
                                intervalGrouped[j] = true;
                                iterationModification = true;

                            } else if (group[0] > t2[1] && Math.abs(group[0] - t2[1]) <= gapTime) {
                                // Check for overlap at the maximum value.
                                group = unionInterval(group, t2);
                                intervalGrouped[j] = true;
                                iterationModification = true;

                            }
                        }
                    }
                }

                groupedIntervals.add(group);

            }
        }

        return groupedIntervals;
    }

    /**
     * Create an union interval between two intervals.
     *
     * @param t1 One interval
     * @param t2 Another interval
     * @return The union interval of the two intervals.
     */
    private static double[] unionInterval(double[] t1, double[] t2){
        // The union takes the lower minimum and the higher maximum and sums the point counts. For
        // example, {1, 3, 4} and {2, 5, 2} give {1, 5, 6}.
        double[] union = new double[3];
        if(t1[0] <= t2[0]){
            union[0] = t1[0];
        }else{
            union[0] = t2[0];
        }
        if(t1[1] >= t2[1]){
            union[1] = t1[1];
        }else{
            union[1] = t2[1];
        }
        union[2] = t1[2] + t2[2];
        return union;
    }

}
