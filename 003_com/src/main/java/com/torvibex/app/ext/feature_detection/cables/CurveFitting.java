package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Matrices;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which stores the information of a curve fitting polynomial function.
 */
public class CurveFitting {

    private static String TAG = "CurveFitting";

    private double[] coefficients;
    private double[] xValues;
    private double[] yValues;
    private Double meanError;

    private int degree;

    private CableDetector detector;

    /**
     * Calculates the best polynomial fit for the given set of 2D points.
     *
     * @param degree is the degree of the polynomial function to use for the fit.
     * @param points is a valid non-empty list of 2D points.
     * @param detector is the CableDetector used for the interrupt verification.
     */
    public CurveFitting(int degree, List<CloudPoint> points, CableDetector detector) {
        this.detector = detector;
        this.degree = degree;

        // Fits immediately, so the coefficients exist as soon as the object is constructed.
        fit(points);
    }

    /**
     * Calculates the polynomial function which best describes the value of y,
     * represented by the values contained in the "yValues" array, for each
     * of the respective x values defined in the "xValues" array.
     *
     * @param xValues Array which contains the values along the x axis.
     * @param yValues Array which contains the corresponding values along the y
     * axis.
     */
    public void fit(double[] xValues, double[] yValues) {
        this.xValues = xValues;
        this.yValues = yValues;

        //result vector with a column for the y values.
        double[][] yT = Matrices.transpose(yValues);

        //generates the vandermonde matrix for the base of the polynomial fit.
        double[][] vandermonde = Matrices.generateVandermonde(xValues, degree);

        double[][] vandermondeT = Matrices.transpose(vandermonde);

        //(V'.V)
        double[][] vandermondePower = Matrices.multiply(vandermondeT, vandermonde);

        //((V'.V).inv)
        double[][] vandermondePowerInverse = Matrices.invert(vandermondePower);

        //((V'.V).inv.V')
        double[][] pseudoInverse = Matrices.multiply(vandermondePowerInverse, vandermondeT);

        //((V'.V).inv.V').Y)
        double[][] yRes = Matrices.multiply(pseudoInverse, yT);

        // Coefficients are filled only when the product has exactly one column.
        if (yRes[0].length == 1) {
            coefficients = new double[yRes.length];
            for (int i = 0; i < yRes.length; i++) {
                coefficients[i] = yRes[i][0];
            }
        }

        // Mean signed residual. On the constructor's fit meanError is still null, so the raw
        // polynomial is used here. For residuals +0.2, -0.1 and +0.5, meanError is 0.2.
        double meanErroriterator = 0.0;
        for (int i = 0; i < this.xValues.length; i++) {
            meanErroriterator += evaluate(this.xValues[i]) - this.yValues[i];
        }
        meanError = meanErroriterator / (1.0 * this.xValues.length);
    }

    /**
     * Calculates the polynomial function which best describes the value of y
     * for each of the respective x values defined in the two-dimensional
     * list of points.
     *
     * @param points two dimensional CloudPoints representing the list of points
     * to approximate.
     */
    public void fit(List<CloudPoint> points) {
        double[] xValues = new double[points.size()];
        double[] yValues = new double[points.size()];

        for (int i = 0; i < points.size(); i++) {
            xValues[i] = points.get(i).getX();
            yValues[i] = points.get(i).getY();
        }
        fit(xValues, yValues);
    }

    /**
     * Evaluation of the fitting polynomial function at the given x value.
     *
     * @param x X-value at which to evaluate the polynomial function.
     * @return Returns the Y-value returned by the polynomial function at the
     * given x value.
     */
    private double evaluate(double x) {
        double result = 0.0;

        for (int i = 0; i <= degree; i++) {
            result += coefficients[i] * Math.pow(x, i);
        }

        // Once set, every evaluation is shifted down by the mean signed residual.
        if (meanError != null) {
            result -= meanError;
        }

        return result;
    }

    /**
     * Returns a two-dimensional set of points representing the approximated
     * function.
     *
     * @param step indicates the step taken between the initial and final x
     * values. The fitted polynomial function will be calculated and evaluated to
     * this step.
     * @return Returns a two-dimensional set of points representing the
     * approximated function.
     */
    public double[][] getFitted(double step) {
        // The curve is sampled only between the smallest and largest input x, with no
        // extrapolation past the ends.
        double xMin = Statistics.getMin(xValues);
        double xMax = Statistics.getMax(xValues);

        List<Double> xRange = new ArrayList<>();
        double val = xMin;
        // stops early, keeping the values gathered so far, when the task is interrupted
        while (!detector.monitorStopOrCancel()) {
            xRange.add(val);
            // xMin 0, xMax 1 and step 0.3 give 0, 0.3, 0.6, 0.9, 1.0. The last gap can be shorter
            // than step. A single distinct x yields that value twice. An interrupted run may end
            // before xMax.
            if (val + step < xMax) {
                val = val + step;
            } else {
                xRange.add(xMax);
                break;
            }
        }

        double[] xRangeArr = new double[xRange.size()];
        for (int i = 0; i < xRange.size(); i++) {
            xRangeArr[i] = xRange.get(i);
        }

        double[] xAxis = xRangeArr;
        double[] yAxis = new double[xAxis.length];

        for (int i = 0; i < xAxis.length; i++) {
            yAxis[i] = evaluate(xAxis[i]);
        }

        double[][] fitted = new double[xAxis.length][2];

        for (int i = 0; i < fitted.length; i++) {
            fitted[i] = new double[]{xAxis[i], yAxis[i]};
        }

        return fitted;
    }

    /**
     * Returns the list of points filling the gap between two given dots,
     * following the previously calculated polynomial function.
     *
     * @param step Represents the step taken between the initial and final points.
     * @return Returns an array of cloudPoints included between the two ends,
     * following the previously calculated polynomial function.
     */
    public List<CloudPoint> getFittedPoints(double step){
        double values[][] = this.getFitted(step);
        List<CloudPoint> res = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Only x and y are set, as a 2D point for convertTo3D.
            CloudPoint tmp = new CloudPoint();
            tmp.setX(values[i][0]);
            tmp.setY(values[i][1]);
            res.add(tmp);
        }
        return res;
    }

    /**
     * Transforms a given 3D array of 3D points into a 2D array of 2D points
     *
     * @param points is the array of 3D points to transform
     * @return Returns an array of 2D points (y and z become x and y, x is disregarded)
     */
    public static List<CloudPoint> convertTo2D(List<CloudPoint> points) {
        // x is dropped: y becomes the horizontal axis and z the vertical axis of the 2D fit.
        List<CloudPoint> result = new ArrayList<>();
        for(CloudPoint pt : points){
            CloudPoint p = new CloudPoint();
            p.setX(pt.getY());
            p.setY(pt.getZ());
            result.add(p);
        }
        return result;
    }

    /**
     * Transforms a given 2D array of 2D points into a 3D array of 3D points
     *
     * @param pointsv2 is the 2D projected set of points
     * @param pointsv1 is the 3D set of points whose mean x value is used as the
     * x value of every resulting point.
     * @return Returns an array of 3D points
     */
    public static List<CloudPoint> convertTo3D(List<CloudPoint> pointsv2, List<CloudPoint> pointsv1){
        List<CloudPoint> result = new ArrayList<>();
        double x = 0.0;
        for(CloudPoint pt : pointsv1){
            x += pt.getX();
        }
        // Every output point gets the same mean x. An empty pointsv1 gives 0/0, so x is NaN.
        x = x / (1.0 * pointsv1.size());
        for(CloudPoint pt : pointsv2){
            CloudPoint p = new CloudPoint();
            p.setX(x);
            p.setY(pt.getX());
            p.setZ(pt.getY());
            result.add(p);
        }
        return result;
    }

    /**
     * Performs a best fit polynomial extrapolation of detected data.
     *
     * @param points3D the set of 3D points to which apply the fitting.
     * @param degree the polynomial fitting degree to approximate the data.
     * @param step the step between the points extracted along the x axis of the
     * fitted curve.
     * @param detector the cableDetector calling the method. This value is used
     * to check for user interrups during the execution.
     * @return The approximation forms a 3D set of points, which will be
     * represented as lidar points.
     */
    protected static List<CloudPoint> polynomialFitting(List<CloudPoint> points3D, int degree, double step, CableDetector detector) {

        // The points are rotated by the angle of their 2D line to the Y axis before y and z are
        // kept. The fit therefore models height along the rotated y axis, and the result is
        // rotated back by the same angle.
        Equation2D line = Equation2D.get(points3D);
        double angle = line.getAngleToY();
        List<CloudPoint> temp = Rotations.rotate(points3D, angle);

        List<CloudPoint> v2Points = convertTo2D(temp);

        CurveFitting fitting = new CurveFitting(degree, v2Points, detector);
        List<CloudPoint> curve = fitting.getFittedPoints(step);
        List<CloudPoint> curve3D = convertTo3D(curve, temp);
        List<CloudPoint> result = Rotations.rotateBack(curve3D, angle);
        return result;
    }

    /**
     * Performs a best fit polynomial extrapolation of detected data by performing
     * it for different degrees. The best fit is then applied to the detected points.
     *
     * @param points3D the set of 3D points to which apply the fitting.
     * @param step the step between the points extracted along the x axis of the
     * fitted curve.
     * @param detector the cableDetector calling the method. This value is used
     * to check for user interrups during the execution.
     * @return The best approximation forms a 3D set of points, which will be
     * represented as lidar points.
     */
    protected static List<CloudPoint> adaptativePolynimialFit(List<CloudPoint> points3D, double step, CableDetector detector) {
        Equation2D line = Equation2D.get(points3D);
        double angle = line.getAngleToY();
        List<CloudPoint> temp = Rotations.rotate(points3D, angle);

        List<CloudPoint> v2Points = convertTo2D(temp);

        Double error = null;
        Integer degree = null;

        // Tries degrees 0 to 49, each fitted to every other point, and keeps the smallest sum of
        // squared residuals on the points left out, so a degree that only follows the scatter,
        // or that rounding spoils, misses the points left out and loses. Residuals use
        // evaluate(), which includes the meanError shift.
        List<CloudPoint> fitPoints = new ArrayList<>();
        List<CloudPoint> checkPoints = new ArrayList<>();
        for (int j = 0; j < v2Points.size(); j++) {
            (j % 2 == 0 ? fitPoints : checkPoints).add(v2Points.get(j));
        }
        for(int i = 0; i < 50; i++){
            if(detector.monitorStopOrCancel()) break;
            CurveFitting fitting = new CurveFitting(i, fitPoints, detector);
            double tmpError = 0.0;
            for (CloudPoint pt : checkPoints) {
                tmpError += Math.pow(pt.getY() - fitting.evaluate(pt.getX()), 2.0);
            }
            // Strict "<" means a tie keeps the lower degree.
            if(degree == null || tmpError < error){
                error = tmpError;
                degree = i;
            }
        }

        if (degree == null) {
            return new ArrayList<>();
        }

        Message.print(TAG,"Best fitting degree: "+degree+".");

        List<CloudPoint> curve2D;

        //TEST CODE: projects the points on their 3D line; the result is not used
        Equation3D l3d = new Equation3D(Points3D.convertToCoordinates(points3D));
        List<CloudPoint> points3DTest = new ArrayList<>();
        for(CloudPoint pt : points3D){
            CloudPoint tmp = new CloudPoint();
            Coord3dDouble c = l3d.getClosestOnLine(pt.getCoordinate());
            tmp.setX(c.getX());
            tmp.setY(c.getY());
            tmp.setZ(c.getZ());
            points3DTest.add(tmp);
        }
        // END of test code

        // The chosen degree is fitted again to all the points.
        CurveFitting fitting = new CurveFitting(degree, v2Points, detector);

        curve2D = fitting.getFittedPoints(step);

        // The rotated input points supply the mean x that restores the dropped axis before
        // rotating back.
        List<CloudPoint> curve3D = convertTo3D(curve2D, temp);
        List<CloudPoint> result = Rotations.rotateBack(curve3D, angle);
        return result;
    }
}
