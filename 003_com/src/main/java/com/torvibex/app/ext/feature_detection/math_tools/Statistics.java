package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.Arrays;
import java.util.List;

/**
 * A set of statistical methods applying to different types of objects
 */

public class Statistics {

    /**
     * Returns the first point with the smallest X, so on ties the earlier list element wins. An
     * empty list returns null.
     */
    public static CloudPoint getMinX(List<CloudPoint> c) {
        CloudPoint result = null;
        for (CloudPoint cp : c) {
            if (result == null || cp.getX() < result.getX()) {
                result = cp;
            }
        }
        return result;
    }

    /**
     * Returns the first point with the largest X; an empty list returns null.
     */
    public static CloudPoint getMaxX(List<CloudPoint> c) {
        CloudPoint result = null;
        for (CloudPoint cp : c) {
            if (result == null || cp.getX() > result.getX()) {
                result = cp;
            }
        }
        return result;
    }

    /**
     * Returns the first point with the smallest Y; an empty list returns null.
     */
    public static CloudPoint getMinY(List<CloudPoint> c) {
        CloudPoint result = null;
        for (CloudPoint cp : c) {
            if (result == null || cp.getY() < result.getY()) {
                result = cp;
            }
        }
        return result;
    }

    /**
     * Returns the first point with the largest Y; an empty list returns null.
     */
    public static CloudPoint getMaxY(List<CloudPoint> c) {
        CloudPoint result = null;
        for (CloudPoint cp : c) {
            if (result == null || cp.getY() > result.getY()) {
                result = cp;
            }
        }
        return result;
    }
    /**
     * Computes the average of all the points
     */
    public static Coord3dDouble getAverage(Coord3dDouble[] c) {
        double avX = 0;
        double avY = 0;
        double avZ = 0;

        for (Coord3dDouble coord : c) {
            avX += coord.getX();
            avY += coord.getY();
            avZ += coord.getZ();
        }

        // An empty array makes this 0/0, so every component becomes NaN rather than throwing.
        avX = avX / c.length;
        avY = avY / c.length;
        avZ = avZ / c.length;

                return new Coord3dDouble(avX, avY, avZ);
    }

    /**
     * Computes the average of all the points
     */
    public static Coord2dDouble getAverage(Coord2dDouble[] c) {
        double avX = 0;
        double avY = 0;

        for (Coord2dDouble coord : c) {
            avX += coord.getX();
            avY += coord.getY();
        }

        // An empty array gives NaN components here as well.
        avX = avX / c.length;
        avY = avY / c.length;

        return new Coord2dDouble(avX, avY);
    }

    /**
     * Computes the average intensity of a set of points
     */
    public static double getAverageIntensity(List<CloudPoint> points) {
        double av = 0;

        for (CloudPoint coord : points) {
            av += coord.getIntensity();
        }

        // An empty list gives NaN, since the sum and the size are both zero.
        av = av / points.size();

        return av;
    }

    /**
     * Computes the standard deviation of the intensity of the points
     */
    public static double getSDevIntensity(List<CloudPoint> points) {

        double values[] = new double[points.size()];

        for (int i=0;i< points.size(); i++) {
            values[i] = points.get(i).getIntensity();
        }

        return Statistics.getSDev(values);
    }

    /**
     * Computes the average of an array of values
     */
    public static double getAverage(double values[]) {
        double av = 0;

        for (double value : values) {
            av += value;
        }

        // An empty array gives NaN; no exception is raised.
        av = av / values.length;

        return av;
    }

    /**
     * Computes the average of an array of values
     */
    public static double getAverage(int values[]) {
        return Statistics.getAverage(Statistics.toDoubleArray(values));
    }

    /**
     * Computes the average of an vector of values
     */
    public static double getAverage(List<Double> values) {
        double values_arr[] = new double[values.size()];

        // Each element is unboxed, so a null entry throws NullPointerException.
        for (int i=0;i<values.size();i++) {
            double value = values.get(i);
            values_arr[i] = value;
        }
        return Statistics.getAverage(values_arr);
    }

    /**
     * Computes the standard deviation of an array of values
     */
    public static double getSDev(double values[]) {
        double av = getAverage(values);
        double sDev = 0;
        for (double value : values) {
            sDev += Math.pow(value-av,2);
        }
        // Divides by n, not n-1, so this is the population deviation. For {2,4} the mean is 3, the
        // squared deviations sum to 2, and 2/2 = 1 gives a deviation of 1.
        sDev = sDev / values.length;
        sDev = Math.sqrt(sDev);


                return sDev;
    }

    /**
     * Computes the standard deviation of an array of values
     */
    public static double getSDev(int values[]) {
        return Statistics.getSDev(Statistics.toDoubleArray(values));
    }

    /**
     * Scales every value by the maximum before taking the deviation, so the result is the plain
     * deviation divided by the absolute maximum. For {2,4} the scaled values are {0.5,1}, giving
     * 0.25. A maximum of zero makes the scaled values NaN or infinite.
     */
    public static double getSDevNorm(double values[]) {
        double values_bis[] = new double[values.length];
        double max = Statistics.getMax(values);
        for (int i=0;i<values.length;i++) {
            values_bis[i] = values[i] / max;
        }
        return Statistics.getSDev(values_bis);
    }

    /**
     * Computes the amplitude of an array of values, that is the difference between the max and the min values
     */
    public static double getAmplitude(double values[]) {
        Double min = null;
        Double max = null;

        for (double value : values) {
            if ((min == null) || (value < min)) {
                min = value;
            }
            if ((max == null) || (value > max)) {
                max = value;
            }
        }
        // If we could not get max or min we return 0
        return ((max == null)||(min==null)?0:(max - min));
    }

    /**
     * Computes the amplitude of an array of values, that is the difference between the max and the min values
     */
    public static int getAmplitude(int values[]) {
        return Statistics.getMax(values)-Statistics.getMin(values);
    }

    /**
     * Transforms an array of int into an array of double
     */
    private static double[] toDoubleArray(int values[]) {
        double values_bis[] = new double[values.length];
        int i=0;
        // The int loop variable widens to double on assignment, so values are copied exactly.
        for (double value : values) {
            values_bis[i] = value;
            i++;
        }
        return values_bis;
    }

    /**
     * Returns the maximum of an array of values
     */
    public static double getMax(double values[])
    {
        Double max = null;
        for (double value : values) {
            if ((max == null) || (value > max)) {
                max = value;
            }
        }
        // If we could not get max or min we return 0
        return ((max == null))?0:max;
    }

    /**
     * Returns the maximum of an array of values
     */
    public static int getMax(int values[])
    {
        Integer max = null;
        for (int value : values) {
            if ((max == null) || (value > max)) {
                max = value;
            }
        }
        return (max == null)?0:max;
    }

    /**
     * Returns the maximum of an array of values
     */
    public static double getMax(Double values[])
    {
        // Null entries are skipped, so only non-null values compete for the maximum.
        Double max = null;
        for (Double value : values) {
            if (value != null) {
                if ((max == null) || (value > max)) {
                    max = value;
                }
            }
        }
        return (max == null)?0:max;
    }

    /**
     * Returns the maximum of an array of values
     */
    public static double getMaxAbs(double values[])
    {
        // Compares by magnitude but keeps the sign: {-5, 3} returns -5. On equal magnitudes the
        // earlier value is kept.
        Double max = null;
        for (double value : values) {
            if ((max == null) || (Math.abs(value) > Math.abs(max))) {
                max = value;
            }
        }
        return (max == null)?0:max;
    }



    /**
     * Returns the minimum of an array of values
     */
    public static double getMin(double values[])
    {
        Double min = null;
        for (double value : values) {
            if ((min == null) || (value < min)) {
                min = value;
            }
        }
        // If we could not get max or min we return 0
        return ((min == null))?0:min;
    }

    /**
     * Returns the minimum of an array of values
     */
    public static int getMin(int values[])
    {
        Integer min = null;
        for (int value : values) {
            if ((min == null) || (value < min)) {
                min = value;
            }
        }
        // An empty array returns 0.
        return (min == null)?0:min;
    }

    /**
     * Returns the minimum of an array of values
     */
    public static double getMin(Double values[])
    {
        Double min = null;
        for (Double value : values) {
            if (value != null) {
                if ((min == null) || (value < min)) {
                    min = value;
                }
            }
        }
        // Null entries are ignored, and an array with no non-null value returns 0.
        return (min == null)?0:min;
    }

    /**
     * Calculates the dispersion of a set of points around an equation.
     * The dispersion is defined by the percentage of the points which is around a predefined interval around the
     * equation
     */
    public static double calculateDispersion(List<CloudPoint> points, Equation2D coef, double max_distance) {
        double score = 0;
        double size = points.size();
        for (CloudPoint point : points) {
            if (coef.checkDistance(point.getCoordinate(), max_distance)) {
                score++;
            }
        }
        // Gives the fraction of points within max_distance of the equation, in the range 0 to 1 (3
        // of 4 points gives 0.75). An empty list gives NaN.
        return (score*1.0)/(size*1.0);
    }

    public static double getAverageZ(List<Coord3dDouble> points) {
        double average_z = 0;
        for (Coord3dDouble point : points) {
            average_z += point.getZ();
        }
        // An empty list gives NaN.
        average_z /= (double)points.size();
        return average_z;
    }

    /**
     * Orders the indexes of an array in a descending way.
     */
    public static int[] orderDescending(int values[]) {
        int result_indexes[] = new int[values.length];
        boolean used_indexes[] = new boolean[values.length];
        Arrays.fill(used_indexes,false);

        for (int i=0;i<values.length;i++) {
            Integer max_index = null;
            for (int j=0;j<values.length;j++) {
                if (!used_indexes[j]) {
                    if (max_index == null || values[j]>values[max_index]) {
                        max_index = j;
                    }
                }
            }
            used_indexes[max_index] = true;
            result_indexes[i] = max_index;
        }
        return result_indexes;
    }

    /**
     * Same ordering as the int version; ties keep ascending index order.
     */
    public static int[] orderDescending(double values[]) {
        int result_indexes[] = new int[values.length];
        boolean used_indexes[] = new boolean[values.length];
        Arrays.fill(used_indexes,false);

        for (int i=0;i<values.length;i++) {
            Integer max_index = null;
            for (int j=0;j<values.length;j++) {
                if (!used_indexes[j]) {
                    if (max_index == null || values[j]>values[max_index]) {
                        max_index = j;
                    }
                }
            }
            used_indexes[max_index] = true;
            result_indexes[i] = max_index;
        }
        return result_indexes;
    }

    /**
     * Reads the middle positions as given without sorting, so the caller must pass sorted values.
     * Length 4 averages indexes 1 and 2; length 5 returns index 2. An empty array returns 0.
     */
    public static double getMedian(int values[]) {
        if (values.length==0) {
            return 0.0;
        } else if (values.length%2==0) {
            int posA = (int)(values.length/2.0)-1;
            int posB =  posA+1;
            double a = values[posA];
            double b = values[posB];
            return 0.5*(a+b);

        } else {
            int posA = (int)Math.floor((values.length)/2.0);
            return values[posA];
        }
    }

    /**
     * Same rule as the int version: the input must already be sorted.
     */
    public static double getMedian(double values[]) {
        if (values.length==0) {
            return 0.0;
        } else if (values.length%2==0) {
            int posA = (int)(values.length/2.0)-1;
            int posB =  posA+1;
            double a = values[posA];
            double b = values[posB];
            return 0.5*(a+b);

        } else {
            int posA = (int)Math.floor((values.length)/2.0);
            return values[posA];
        }
    }

}
