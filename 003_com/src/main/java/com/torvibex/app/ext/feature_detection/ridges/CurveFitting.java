package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Matrices;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows to fit a catenary on a set of points.
 */
public class CurveFitting {
    
    private static String logTag = "CurveFitting";
    
    /** Degree of the polynomial to fit on the points */
    private int degree;
    /** x values of the points */
    private double[] xValues;
    /** y values of the points*/
    private double[] yValues;
    /** Array of coefficients of the fitting curve */
    private double[] coefficients;
    /** Offset, if the polynomial doesnt fit exactly the points */
    private Double meanOffset;
    
    /**
     * Creates a polynomial fitting of the given degree on the coordinates.
     * @param degree
     * @param coordinates
     */
    public CurveFitting(int degree, List<Coord3dDouble> coordinates){
        // degree must be set before fit, which builds the Vandermonde matrix from it.
        this.degree = degree;
        fit(coordinates);
    }
    
    /**
     * Fits the given set of points, modelized by the points xValues[i], yValues[i].
     * 
     * @param xValues
     * @param yValues
     */
    public void fit(double[] xValues, double[] yValues){
        this.xValues = xValues;
        this.yValues = yValues;
        
        // Least squares by the normal equations: coefficients = (AᵀA)⁻¹Aᵀy. AᵀA is invertible only
        // with at least degree + 1 distinct x values. evaluate reads coefficients[i] as the factor
        // of x^i.
        double[][] y = Matrices.transpose(yValues);
        double[][] A = Matrices.generateVandermonde(xValues, degree);
        double[][] At = Matrices.transpose(A);
        double[][] P = Matrices.invert(Matrices.multiply(At, A));
        P = Matrices.multiply(P, At);
        double[][] coeffs = Matrices.multiply(P, y);
        // coefficients is replaced only when the product is a single column; otherwise the
        // previous coefficients stay.
        if(coeffs[0].length == 1){
            this.coefficients = new double[coeffs.length];
            for(int i = 0 ; i < coeffs.length ; i++)
                coefficients[i] = coeffs[i][0];
        }
        
        // Mean of fitted minus observed y. evaluate here still applies any offset from an earlier
        // fit; on the first fit it is null. Fitted 2, 4 against observed 1, 3 gives 1.
        double er = 0;
        for(int i = 0 ; i < this.xValues.length ; i++)
            er += evaluate(this.xValues[i]) - this.yValues[i];
        this.meanOffset = er / (1.0 * this.xValues.length);
    }
    
    /**
     * Fits the given set of points, provided by the list of Coord3dDouble (z is ignored).
     * @param coordinates 
     */
    public void fit(List<Coord3dDouble> coordinates){
        double[] xValues = new double[coordinates.size()];
        double[] yValues = new double[coordinates.size()];
        for(int i = 0 ; i < coordinates.size() ; i++){
            xValues[i] = coordinates.get(i).getX();
            yValues[i] = coordinates.get(i).getY();
        }
        fit(xValues, yValues);
    }
    
    /**
     * Evaluate a value of x.
     * @return the fitted y value, corrected by the mean offset
     */
    private double evaluate(double x){
        double ans = 0;
        for(int i = 0 ; i <= degree ; i++){
            ans += coefficients[i] * Math.pow(x, i);
        }
        if(meanOffset != null)
            ans -= meanOffset;
        return ans;
    }
    
    /**
     * Get the points along the fitted curve, spaced with the provided method.
     * @param spacing Step size of the points.
     * @return the fitted points
     */
    public List<CloudPoint> getFittedPoints(double spacing){
        // Samples min, min + spacing, ... while below max, then max itself: min 0, max 1, spacing
        // 0.4 gives 0, 0.4, 0.8, 1. spacing must be positive for the loop to end. If min equals
        // max, that point appears twice.
        double min = Statistics.getMin(xValues);
        double max = Statistics.getMax(xValues);
        List<Double> xList = new ArrayList<Double>();
        double x = min;
        do{
            xList.add(x);
            x += spacing;
        }while(x < max);
        xList.add(max);
        double[] xValues = new double[xList.size()];
        for(int i = 0 ; i < xList.size() ; i++)
            xValues[i] = xList.get(i);
        double[] yValues = new double[xValues.length];
        for(int i = 0 ; i < xValues.length ; i++)
            yValues[i] = evaluate(xValues[i]);
        double[][] fittedPoints = new double[xValues.length][2];
        for(int i = 0 ; i < fittedPoints.length ; i++){
           fittedPoints[i] = new double[]{xValues[i], yValues[i]};
        }
        List<CloudPoint> result = new ArrayList<CloudPoint>();
        for(int i = 0 ; i < fittedPoints.length ; i++){
            // Only X and Y are set; Z is left to the caller.
            CloudPoint p = new CloudPoint();
            p.setX(fittedPoints[i][0]);
            p.setY(fittedPoints[i][1]);
            result.add(p);
        }
        return result;
    }
    
    /**
     * Find the catenary, which fits the best the given set of points.
     */
    public static List<Coord3dDouble> adaptativeFitCatenary(List<Coord3dDouble> coords, double spacing){
        Double lastError = null;
        Integer bestDegree = null;
        // Tries degrees 0 to 49, each below the number of distinct x values, and keeps the one with
        // the smallest sum of squared residuals on the input points. With strict <, a tie keeps the
        // lower degree.
        Set<Double> distinctX = new HashSet<Double>();
        for(Coord3dDouble c : coords)
            distinctX.add(c.getX());
        for(int degree = 0 ; degree < 50 && degree < distinctX.size() ; degree++){
            CurveFitting fitting = new CurveFitting(degree, coords);
            double error = 0;
            for(int i = 0 ; i < fitting.xValues.length ; i++)
                error += Math.pow(fitting.yValues[i] - 
                        fitting.evaluate(fitting.xValues[i]), 2);
            if(bestDegree == null || error < lastError){
                lastError = error;
                bestDegree = degree;
            }
        }
        Message.print(logTag, "Best fitting degree: " + bestDegree + ".");
        // Refit at the best degree, since only the degree was kept.
        CurveFitting fitting = new CurveFitting(bestDegree, coords);
        List<Coord3dDouble> fittedPoints = Points3D.convertToCoordinates(fitting.getFittedPoints(spacing));
        for(Coord3dDouble c : fittedPoints){
            // Each fitted point takes the Z of the input coordinate that Points2D.getClosest
            // returns.
            Coord3dDouble closest = (Coord3dDouble) Points2D.getClosest(coords.toArray(new Coord3dDouble[coords.size()]), c);
            c.setZ(closest.getZ());
        }
        return fittedPoints;
    }
}
