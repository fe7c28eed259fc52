/*
 * Models a 2D line as A·x + B·y + C = 0 plus a cached slope and y-intercept, built from slope and
 * intercept, from raw coefficients, or by least-squares fitting points. fit regresses y on x when
 * the points spread wider in x than in y, otherwise it regresses x on y and converts back, so
 * near-vertical sets stay finite. Distance, evaluation, normal and intersection work on the
 * coefficients. getCloserOnLine chains getNormal into intersection, while isVertical and
 * isHorizontal read the cache, which the setters do not update.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Equation2D {

    // A * (x) + B * (y) + C  = 0;
    // y = m*x +b
    // a*(- x/a - b/a) + 1*y + 0 = 0; a = -m, b = -b
    // y = -x/a;

    private Double coefA;

    /**
     * Boxed, so after fit on a null or empty list every field stays null, and getters that unbox,
     * such as getM or getParams, throw NullPointerException.
     */
    private Double coefB;

    private Double coefC;

    private Double slope;

    private Double yIntercept;


    /**
     * Maps y = m·x + b to A = -m, B = 1, C = -b; m = 2, b = 1 stores -2x + y - 1 = 0.
     */
    public Equation2D(double m, double b){
        slope = m;
        yIntercept = b;
        coefA = m * -1;
        coefB = 1d;
        coefC = b * -1;
    }

    public Equation2D(double a, double b, double c){
        coefA = a;
        coefB = b;
        coefC = c;
        slope = -1 * (a / b);
        yIntercept = -1 * (c / b);
    }


    public Equation2D(List<Coordinate> coords){
        fit(coords);
    }

    public Equation2D(Coordinate p1, Coordinate p2){
        this(Arrays.asList(p1,p2));
    }


    public Equation2D(OPoint2D p1, OPoint2D p2){
        this(p1.getCoordinate(), p2.getCoordinate());
    }


    public double getM(){
        return slope;
    }

    public double getB(){
        return yIntercept;
    }

    public Double get_A() {
        return coefA;
    }

    public Double get_B() {
        return coefB;
    }

    public Double get_C() {
        return coefC;
    }

    public double[] getParams(){
        return new double[]{coefA, coefB, coefC};
    }


    /**
     * atan of the slope, in [-π/2, π/2]; slope is computed here only if it is still null.
     */
    public double getAngle(){
        if(slope == null){
            slope = -1 * (coefA / coefB);
        }
        return Math.atan(slope);
    }

    public double getAngleToY(){
        if(slope == null){
            slope = -1 * (coefA / coefB);
        }
        return  (Math.PI / 2) - Math.atan(slope);
    }

    public void fit(List<Coordinate> cloudPoints){
        if(cloudPoints == null || cloudPoints.size() == 0){ return;}
        SpatialBounds bounds = Points3D.getBoundsCoordinates(cloudPoints);
        if(bounds.getSizeX() > bounds.getSizeY()){
            double[] res = fitMB(cloudPoints);
            coefA = -1 * res[0];
            coefB = 1d;
            coefC = -1 * res[1];
        }
        // on inverse x et y
        else{
            // Here fitMB fits x = m'·y + b', stored as x - m'·y - b' = 0; equal extents, including
            // a single point, land here too. For (3,0),(3,2): m' = 0, b' = 3, so A = 1, B = -0.0,
            // C = -3, slope +Infinity and yIntercept -Infinity.
            List<Coordinate> inversed = new ArrayList<>();
            for(Coordinate cp : cloudPoints){
                inversed.add(new Coord2dDouble(cp.getY(), cp.getX()));
            }
            double[] res = fitMB(inversed);
            coefA = 1d;
            coefB = -1 * res[0];
            coefC = -1 * res[1];
        }
        // A * (x) + B * (y) + C  = 0;
        // y = m*x +b
        // a*(- x/a - b/a) + 1*y + 0 = 0; a = -m, b = -b
        // y = -x/a;
        slope = -1 * (coefA / coefB);
        yIntercept = -1 * (coefC / coefB);
    }



    /**
     * Least squares of y on x: m = Σ(dx·dy)/Σ(dx²) around the means and b = meanY − m·meanX. For
     * (0,1),(2,5) the means are 1 and 3 and the sums 4 and 2, so m = 2 and b = 1. Only getX and
     * getY are read.
     */
    public static double[] fitMB(List<Coordinate> cloudPoints){
        // On récupère les sommes de X et Y
        double accX = 0, accY = 0;
        for(Coordinate cp : cloudPoints){
            accX += cp.getX();
            accY += cp.getY();
        }
        double meanX = accX / cloudPoints.size();
        double meanY = accY / cloudPoints.size();
        double dividend = 0, divisor = 0;
        for(Coordinate cp : cloudPoints){
            dividend += (cp.getX() - meanX) * (cp.getY() - meanY);
            divisor += Math.pow(cp.getX() - meanX, 2);
        }
        double m = dividend / divisor;
        double b;
        // m is NaN (0/0) when every x equals the mean, for example with one point; b then falls
        // back to meanY.
        if(!Double.isNaN(m)) {
            b = meanY - (m * meanX);
        }else{
            b= meanY;
        }
        double[] mb = new double[2];
        mb[0] = m;
        mb[1] = b;
        return mb;
    }

    public static Equation2D get(List<CloudPoint> cloudPoints){
        List<Coordinate> coords = new ArrayList<>();
        for(CloudPoint cp : cloudPoints){
            coords.add(cp.getCoordinate());
        }
        Equation2D eq = new Equation2D(coords);
        return eq;
    }

    public static Equation2D getFromCoord3dDouble(List<Coord3dDouble> input){
        List<Coordinate> coords = new ArrayList<>();
        for(Coordinate cp : input){
            coords.add(cp);
        }
        Equation2D eq = new Equation2D(coords);
        return eq;
    }




    /**
     * Takes the point on the line with pt's y (x solved) and the one with pt's x (y solved), and
     * accepts pt if either is within maxDistance; A = 0 or B = 0 makes one of them infinite or
     * NaN.
     */
    public boolean checkDistance(final Coordinate pt, final double maxDistance)
    {
        double x1 = ((-1 * coefC) - (coefB * pt.getY())) / coefA;
        double y1 = ((-1 * coefC) - (coefA * x1)) / coefB;
        double y2 = ((-1 * coefC) - (coefA * pt.getX())) / coefB;
        double x2 = ((-1 * coefC) - (coefB * y2)) / coefA;
        CloudPoint point1 = new CloudPoint();
        point1.setX(x1);
        point1.setY(y1);
        CloudPoint point2 = new CloudPoint();
        point2.setX(x2);
        point2.setY(y2);
        double d1 = Points2D.distance(point1.getCoordinate(), pt);
        double d2 = Points2D.distance(point2.getCoordinate(), pt);

        // test if either point1 or point2 is within maxDistance of pt
        if (d1 <= maxDistance ||
                d2 <= maxDistance) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * |A·x + B·y + C| / √(A² + B²): for -x + y = 0 and (1,0) it gives 1/√2 ≈ 0.707. It divides by
     * neither A nor B alone, so vertical lines work.
     */
    public double distanceTo(final Coordinate pt){
        return Math.abs(coefA * pt.getX() + coefB * pt.getY() + coefC) / Math.sqrt(Math.pow((coefA), 2) + Math.pow((coefB), 2));
    }


    public double getY(final double x){
        return -1 * (coefA / coefB) * x - (coefC / coefB);
    }

    public double getX(final double y){
        return -1 * (coefB / coefA) * y - (coefC / coefA);
    }


    /**
     * The perpendicular slope is B/A. For a horizontal line, A = 0 makes it infinite and the
     * slope-intercept constructor stores infinite A and C, which the block below rewrites as x =
     * pt.x. Example: y = 2 with pt (3,5) gives m = +Infinity and b = -Infinity, then x - 3 = 0.
     * The cached slope and intercept stay infinite, so isVertical holds.
     */
    public Equation2D getNormal(final Coordinate pt){
        double m = coefB / coefA;
        if(Double.isNaN(m)){
            m = 0d;
        }
        double b = pt.getY() - (m * pt.getX());
        // Infinity·0 is NaN when pt.x is 0; reusing m keeps C infinite so the rewrite below still
        // runs.
        if(Double.isNaN(b) && Double.isInfinite(m)){
            b = m;
        }
        Equation2D eq = new Equation2D(m, b);
        // Si l'équation vient de demander une ou plusieurs droites verticales/horizontales on fait quelques tests :
        if(Double.isInfinite(eq.get_C())){
            if(Double.isInfinite(eq.get_A())){
                eq.set_A(1);
                eq.set_B(0);
                eq.set_C(-1 * pt.getX());
            }else if(Double.isInfinite(eq.get_B())){
                eq.set_A(0);
                eq.set_B(1);
                eq.set_C(-1 * pt.getY());
            }
        }
        return eq;
    }

    public Coordinate getCloserOnLine(final Coordinate pt){
        // A * (x) + B * (y) + C  = 0;
        // y = m*x +b
        // a*(- x/a - b/a) + 1*y + 0 = 0; a = -m, b = -b
        // y = -x/a;
        Equation2D perpandicularLine = getNormal(pt);
        Coordinate inter = intersection(this, perpandicularLine);
        return inter;
    }



    /**
     * Substitution: if a1 < b1 it eliminates y through d2's B, else x through d2's A, and it tries
     * the other form when the first gives NaN. For -x + y = 0 and x - 2 = 0, the first form is
     * -Infinity/-Infinity = NaN; the second gives y = 2, then d1.getX gives x = 2.
     */
    public static Coordinate intersection(final Equation2D d1, final Equation2D d2){
        Double x = null;
        Double y = null;
        double a1 = d1.getParams()[0];
        double b1 = d1.getParams()[1];
        double c1 = d1.getParams()[2];
        double a2 =  d2.getParams()[0];
        double b2 =  d2.getParams()[1];
        double c2 =  d2.getParams()[2];
        if(a1 < b1) {
            x = ((b1 * c2 / b2) - c1) / (a1 - (b1 * a2 / b2));
            if(x != null && !Double.isNaN(x)){
                y = d1.getY(x);
            }else{
                y = ((c2 * a1 / a2) - c1) / (b1 - b2 * a1 / a2);
                x = d1.getX(y);
            }
        }else{
            y = ((c2 * a1 / a2) - c1) / (b1 - b2 * a1 / a2);
            if(Double.isNaN(y)) {
                x = ((b1 * c2 / b2) - c1) / (a1 - (b1 * a2 / b2));
                y = d1.getY(x);
            }else {
                x = d1.getX(y);
            }
        }
        // -C is the x of a vertical line only when its A = 1, as getNormal and fit's swapped
        // branch produce; below, -C is a horizontal line's y only when its B = 1.
        if(Double.isInfinite(x) || Double.isNaN(x)){
            if(d1.isVertical()) {
                x = -1 * d1.get_C();
            }else if(d2.isVertical()){
                x = -1 * d2.get_C();
            }
        }
        if(Double.isInfinite(y) || Double.isNaN(y)){
            if(d1.isHorizontal()) {
                y = -1 * d1.get_C();
            }else if(d2.isHorizontal()){
                y = -1 * d2.get_C();
            }
        }
        Coordinate inter = new Coord2dDouble(x, y);
        return inter;
    }


    /**
     * Both cached values must be infinite, as for getNormal's vertical result or a fitted x = k
     * with k ≠ 0.
     */
    public boolean isVertical(){
        if(Double.isInfinite(slope) && Double.isInfinite(yIntercept)){
            return true;
        }
        return false;
    }


    public boolean isHorizontal(){
        if(slope == 0){
            return true;
        }
        return false;
    }

    public void set_A(double value) {
        this.coefA = value;
    }

    public void set_B(double value) {
        this.coefB = value;
    }

    public void set_C(double value) {
        this.coefC = value;
    }

    public static Equation2D getFromVector(final Vector vec, final Coordinate coord){
        final double slope = vec.getY() / vec.getX();
        final double yInt = coord.getY() - (slope * coord.getX());
        Equation2D eq = new Equation2D(slope,yInt);
        return eq;
    }

    public static OLine2D getOLine2D(final Coordinate p1, final Coordinate p2){
        OLine2D l = new OLine2D(OPoint2D.fromCoordinate(p1, false),
                OPoint2D.fromCoordinate(p2, false),
                false
        );
        return l;
    }

    /**
     * Unit segment from the origin at getAngle(), so it keeps the direction but not the intercept;
     * slope 1 puts the second point at (√2/2, √2/2).
     */
    public OLine2D getOLine2D(){
        // creation du premier point à une distance 0
        OPoint2D p1 = new OPoint2D(0d,0d,false);

        // creation d'un second point à une distance 1 dans la direction de la droite
        double angle = getAngle();
        OPoint2D p2 = new OPoint2D(1d * Math.cos(angle), 1d * Math.sin(angle),false);

        OLine2D l = new OLine2D(p1,p2, false);
        return l;
    }



}
