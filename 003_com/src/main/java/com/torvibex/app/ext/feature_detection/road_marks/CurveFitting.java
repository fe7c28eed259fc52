/*
 * Fits y as a polynomial in x to a list of 3D points by least squares and resamples the curve.
 * Each instance fits once in its constructor: x is centred and scaled, the normal equations give
 * the coefficients, and the mean residual is stored as an offset that evaluate subtracts
 * afterwards. adaptativeFitCatenary builds one instance per candidate degree, picks the one with
 * the lowest residual variance and refits with that degree. It then steps x from its minimum to
 * its maximum at the mean point spacing and takes each sample's z from the nearest input point.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Matrices;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class CurveFitting {

    private static String logTag = "CurveFitting";

    private int degree;
    private double[] xValues;
    private double[] yValues;
    private double[] coefficients;
    /**
     * Mean of fitted minus observed y. It is null until fit sets it, so the residuals summed
     * inside fit come from the uncorrected polynomial.
     */
    private Double offset;
    private double xCenter;
    private double xScale = 1;

    public CurveFitting(int degree, List<Coord3dDouble> averagePoints) {
        this.degree = degree;
        fit(averagePoints);
    }


    private void fit(List<Coord3dDouble> averagePoints) {

        double[] X = new double[averagePoints.size()];
        double[] Y = new double[averagePoints.size()];

        for (int i = 0; i < averagePoints.size(); i++) {
            X[i] = averagePoints.get(i).getX();
            Y[i] = averagePoints.get(i).getY();
        }
        xValues = X;
        yValues = Y;

        // Powers are taken of x centred and scaled to [-1, 1], which keeps AᵀA well conditioned.
        double minX = Statistics.getMin(X);
        double maxX = Statistics.getMax(X);
        // Halving each end before adding keeps the sum from overflowing for huge values. Example:
        // x from 10 to 30 gives xCenter 20 and xScale 10, so x = 25 maps to 0.5.
        xCenter = minX / 2 + maxX / 2;
        xScale = (maxX - minX) / 2;
        // When all x are equal, including the single-point case, the range is zero; 1 keeps the
        // division defined and maps every x to 0.
        if (xScale == 0) xScale = 1;
        double[] U = new double[X.length];
        for (int i = 0; i < X.length; i++) U[i] = (X[i] - xCenter) / xScale;

        double[][] A = Matrices.generateVandermonde(U, degree);
        double[][] y_mat = Matrices.transpose(yValues);
        double[][] A_trans = Matrices.transpose(A);
        // The coefficients are solved from the normal equations, (AᵀA)⁻¹·Aᵀ·y.
        double[][] b = Matrices.multiply(A_trans, A);
        double[][] d = Matrices.invert(b);

        b = Matrices.multiply(d, A_trans);
        b = Matrices.multiply(b, y_mat);

        // Coefficients are copied only when the product is a single column. evaluate expects
        // degree + 1 entries, with coefficients[i] weighting the i-th power of the scaled x.
        if (b[0].length == 1) {
            coefficients = new double[b.length];
            for (int i = 0; i < b.length; i++) {
                coefficients[i] = b[i][0];
            }
        }

        double n = 0;

        for (int i = 0; i < xValues.length; i++) {
            n += evaluate(xValues[i]) - yValues[i];
        }
        // Example: residuals of 0.1, -0.05 and 0.1 give an offset of 0.05, and evaluate then
        // lowers the whole curve by 0.05.
        offset = n / (1.0 * xValues.length);
    }

    private double evaluate(double x) {
        double y = 0;
        for (int i = 0; i <= degree; i++) {
            y += coefficients[i] * Math.pow((x - xCenter) / xScale, i);
        }
        if (offset != null) {
            y += -offset;
        }
        return y;

    }

    protected static List<Coord3dDouble> adaptativeFitCatenary(List<Coord3dDouble> averagePoints) {

        //Get the best degree
        Double errorMin = null;
        Integer bestDegree = null;

        // Tries degrees 0 to 49, below the point count less one (two points still try a line),
        // and keeps the one with the lowest residual variance (squared residuals over the
        // remaining degrees of freedom). The strict < keeps the lower degree on a tie.
        for (int degree = 0; degree < 50 && degree < Math.max(2, averagePoints.size() - 1); degree++) {
            CurveFitting fit;
            // Fit a polynomial for the entire averagePoints dataset
            fit = new CurveFitting(degree, averagePoints);

            //Calculate the error
            double error = 0;
            for (int i = 0; i < fit.xValues.length; i++) {
                error += Math.pow(fit.yValues[i] - fit.evaluate(fit.xValues[i]), 2);
            }
            // Example: 6 points at degree 2 divide the squared sum by 3. The floor of 1 covers
            // fits with no freedom left, such as two points at degree 1.
            error = error / Math.max(1, fit.xValues.length - degree - 1);

            // Check for lower error
            if (bestDegree == null || error < errorMin) {
                errorMin = error;
                bestDegree = degree;
            }
        }

        Message.print(logTag, "Best fitting degree: " + bestDegree + ".");

        // Fit a polynomial for the entire averagePoints dataset
        // Using the best-fit polynomial degree
        CurveFitting fit = new CurveFitting(bestDegree, averagePoints);

        double dist = 0;
        for (int i = 0; i < averagePoints.size() - 1; i++) {
            dist += CoordinateUtils.distance3D(averagePoints.get(i), averagePoints.get(i + 1));
        }

        // This is the mean 3D distance between consecutive input points; spacings of 1.0, 1.2 and
        // 0.8 give 1.0. Below it is used as a step along x alone.
        dist = dist / (1.0 * averagePoints.size() - 1);

        double stepSize = dist;
        double start = Statistics.getMin(fit.xValues);
        double end = Statistics.getMax(fit.xValues);

        List<Double> newStartPointsList = new ArrayList<Double>();

        double j = start;

        // Example: start 0, end 10 and step 3 give 0, 3, 6, 9, and end is then appended to make 0,
        // 3, 6, 9, 10. The last gap can be shorter than the step, and when start equals end that
        // value appears twice.
        while (true) {
            newStartPointsList.add(j);
            if (j + stepSize < end)
                j = j + stepSize;
            else break;
        }
        newStartPointsList.add(end);

        double[] newStartPoints = new double[newStartPointsList.size()];

        for (int k = 0; k < newStartPointsList.size(); k++) {
            newStartPoints[k] = newStartPointsList.get(k);
        }

        double[] catenaryY = new double[newStartPoints.length];

        for (int k = 0; k < newStartPoints.length; k++) {
            catenaryY[k] = fit.evaluate(newStartPoints[k]);
        }

        double[][] newAveragePointsDouble = new double[newStartPoints.length][2];

        for (int k = 0; k < newAveragePointsDouble.length; k++) {
            newAveragePointsDouble[k] = new double[]{newStartPoints[k], catenaryY[k]};
        }

        List<CloudPoint> cenarioPoints = new ArrayList<CloudPoint>();
        for (int l = 0; l < newAveragePointsDouble.length; l++) {
            CloudPoint p = new CloudPoint();
            p.setX(newAveragePointsDouble[l][0]);
            p.setY(newAveragePointsDouble[l][1]);
            cenarioPoints.add(p);
        }

        List<Coord3dDouble> coord3ds = Points3D.convertToCoordinates(cenarioPoints);

        for (Coord3dDouble p : coord3ds) {
            // Each sample copies z from the input point that Points2D.getClosest returns, so
            // heights are taken from measured points rather than fitted.
            Coord3dDouble closestPoint = (Coord3dDouble) Points2D.getClosest(averagePoints.toArray(new Coord3dDouble[averagePoints.size()]), p);
            p.setZ(closestPoint.getZ());
        }

        return coord3ds;

    }

}
