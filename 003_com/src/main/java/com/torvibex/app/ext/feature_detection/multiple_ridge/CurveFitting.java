package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.Matrices;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Function to calculate trends for points
 *
 */
public class CurveFitting {

    
    private static String logTag = CurveFitting.class.getSimpleName();
    private int degree;
    private double[] xs;
    private double[] ys;
    private double[] coefficients;
    private Double meanResidual;

    /**
     * Create a curve fitting
     * @param nDeg the degree of the fitting
     * @param points the points to calculate the degree
     */
    public CurveFitting(int nDeg, List<Coord3dDouble> points) {
        // degree must be set before fit runs, because fit and evaluate read it.
        degree = nDeg;
        fit(points);
    }

    /**
     * Fits the polynomial to the given samples
     * @param origX X coordinates of the samples
     * @param origY Y coordinates of the samples
     */
    public void fit(
            double[] origX,
            double[] origY) {
        xs = origX;
        ys = origY;
        // Make Y values a 2D array
        double[][] yMatrix = Matrices.transpose(origY);
        // Generate Vandermonde matrix
        double[][] vandermonde = Matrices.generateVandermonde(origX, degree);
        double[][] vandermondeT = Matrices.transpose(vandermonde);
        double[][] lstsq1 = Matrices.multiply(vandermondeT, vandermonde);
        double[][] lstsq2 = Matrices.invert(lstsq1);
        double[][] lstsq3 = Matrices.multiply(lstsq2, vandermondeT);
        double[][] lstsq4 = Matrices.multiply(lstsq3, yMatrix);
        // Coefficients are replaced only when the solution has a single column. Otherwise the
        // previous coefficients stay in place.
        if (lstsq4[0].length == 1) {
            coefficients = new double[lstsq4.length];
            for (int i = 0; i < lstsq4.length; i++) {
                coefficients[i] = lstsq4[i][0];
            }
        }
        // Calculate mean residual
        double residual = 0;
        for (int i = 0; i < xs.length; i++) {
            double y = evaluate(xs[i]);
            residual += y - ys[i];
        }
        residual /= xs.length * 1.;
        meanResidual = residual;
    }

    /**
     * Calculates the fitting for a list of points
     * @param points list of points
     */
    public void fit(List<Coord3dDouble> points) {
        // Only X and Y are fitted. Z is ignored.
        double[] xs = new double[points.size()];
        double[] ys = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            xs[i] = points.get(i).getX();
            ys[i] = points.get(i).getY();
        }
        fit(xs, ys);
    }

    /**
     * Gets the evaluated y at px x
     * @param x position in x axis
     * @return the fitted y value
     */
    private double evaluate(double x) {
        double y = 0;
        for (int i = 0; i <= degree; i++) {
            y += coefficients[i] * Math.pow(x, i);
        }
        if (meanResidual != null) {
            y -= meanResidual;
        }

        return y;
    }

    /**
     * Gets the fitted points
     * @param step the distance between samples
     * @return list with the points
     */
    public List<CloudPoint> getFittedPoints(double step) {
        // Generate interval points
        double min = Statistics.getMin(xs);
        double max = Statistics.getMax(xs);
        double h = step;
        List<Double> l = new ArrayList<Double>();
        // Samples run min, min + step, and so on while staying strictly below max, and then max is
        // added. For example, min 0, max 1 and step 0.3 give 0, 0.3, 0.6, 0.9, 1.0. step must be
        // positive for the loop to end.
        double x = min;
        l.add(x);
        while (x + h < max) {
            x += h;
            l.add(x);
        }
        l.add(max);
        double[] ys_l = new double[l.size()];
        for (int i = 0; i < l.size(); i++) {
            ys_l[i] = l.get(i);
        }
        double[] xs_int = ys_l;
        // Generate values
        double[] ys_int = new double[xs_int.length];
        for (int i = 0; i < xs_int.length; i++) {
            ys_int[i] = evaluate(xs_int[i]);
        }
        // Create samples
        double[][] samples = new double[xs_int.length][2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new double[]{xs_int[i], ys_int[i]};
        }
        double[][] out = samples;
        List<CloudPoint> dataList = new ArrayList<CloudPoint>();
        for (int i = 0; i < out.length; i++) {
            CloudPoint data = new CloudPoint();
            data.setX(out[i][0]);
            data.setY(out[i][1]);
            dataList.add(data);
        }

        return dataList;
    }

    /**
     * Calculate the trend improving the degree of the fitting
     * @param points the list of points
     * @param step the distance between calculated points
     * @return the list of fitted points
     */
    public static List<Coord3dDouble> adaptativeFitCatenary(List<Coord3dDouble> points, double step) {
        Double bestError = null;
        Integer bestDegree = null;
        //For each degree
        CurveFitting cf;
        // Degrees 0 to 49 that are below the number of points are tried. The lowest sum of squared
        // errors wins, and on a tie the lower degree is kept.
        for (int degree = 0; degree < 50 && degree < points.size(); degree++) {
            cf = new CurveFitting(degree, points);
            double error = 0;
            // Calculate sum of squared errors
            for (int i = 0; i < cf.xs.length; i++) {
                error += Math.pow(cf.ys[i] - cf.evaluate(cf.xs[i]), 2);
            }
            // Save best degree
            if (bestDegree == null || (error < bestError)) {
                bestError = error;
                bestDegree = degree;
            }
        }
        Message.print(logTag, "Best fitting degree: " + bestDegree + ".");
        cf = new CurveFitting(bestDegree, points);
        List<Coord3dDouble> list = Points3D.convertToCoordinates(cf.getFittedPoints(step));
        for (Coord3dDouble c : list) {
            // The fitted curve has no Z of its own, so each fitted point takes the Z of the input
            // point that Points2D.getClosest returns for it.
            c.setZ(Points2D.getClosest(points.toArray((new Coord3dDouble[points.size()])), c).getZ());
        }
        return list;
    }
}
