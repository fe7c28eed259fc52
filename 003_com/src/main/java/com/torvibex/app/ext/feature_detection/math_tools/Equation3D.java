/*
 * Represents a 3D line by its three plane projections, XY, YZ and XZ, each stored as A·u + B·v + C
 * = 0 where (u,v) is (x,y), (y,z) or (x,z). The point and list constructors fit each projection
 * independently with Equation2D. getX, getY and getZ recover a coordinate from the two projections
 * that contain it and average the estimates. getClosestOnLine projects a point onto each 2D line,
 * lifts each foot back to 3D with those solvers, and keeps the nearest; getDistanceTo and
 * checkDistance build on it.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.Arrays;
import java.util.List;

public class Equation3D {

    /**
     * Coefficients of the XY projection, A·x + B·y + C = 0; the YZ and XZ triples below follow the
     * same layout with (y,z) and (x,z).
     */
    private double xyCoefA; // x
    private double xyCoefB; // y
    private double xyCoefC;
    private double yzCoefA; // y
    private double yzCoefB; // z
    private double yzCoefC;
    private double xzCoefA; // x
    private double xzCoefB; // z
    private double xzCoefC;


    // TODO :  rethink the consturctor since for now it's not clear
    public Equation3D(double aXY, double cXY, double aYZ, double cYZ){
        // A1y1 + B1 x1 + C1 = 0;
        // A2y2 + B2 z2 + C2 = 0;
        xyCoefA = aXY;
        // Sets XY to aXY·x + y − cXY = 0 and YZ to B = 1, C = -cYZ. yzCoefA and every XZ
        // coefficient keep their default 0, so the YZ line reads z = cYZ and the XZ projection
        // yields NaN in getX and getZ.
        xyCoefB = 1;
        xyCoefC = -1 * cXY;
        yzCoefB = 1;
        yzCoefC = -1 * cYZ;
    }

    /**
     * Each array is {A, B, C} for its projection, in the same row order getParams returns, so
     * getParams output can rebuild the line.
     */
    public Equation3D(double[] coefficientsXY, double[] coefficientsYZ, double[] coefficientsXZ){
        xyCoefA = coefficientsXY[0];
        xyCoefB = coefficientsXY[1];
        xyCoefC = coefficientsXY[2];
        yzCoefA = coefficientsYZ[0];
        yzCoefB = coefficientsYZ[1];
        yzCoefC = coefficientsYZ[2];
        xzCoefA = coefficientsXZ[0];
        xzCoefB = coefficientsXZ[1];
        xzCoefC = coefficientsXZ[2];
    }

    /**
     * Each projection is the Equation2D line through the two projected points. If both points
     * share a projection, for example the same x and y for a line parallel to z, that fit sees one
     * repeated point and stores A = 1, B = NaN, C = -u, which the NaN branches in getX, getY and
     * getZ handle.
     */
    public Equation3D(Coord3dDouble p1, Coord3dDouble p2){
        Equation2D xy = new Equation2D(new Coord2dDouble(p1.getX(), p1.getY()),
                                            new Coord2dDouble(p2.getX(), p2.getY()));
        double[] params = xy.getParams();
        xyCoefA = params[0];
        xyCoefB = params[1];
        xyCoefC = params[2];
        Equation2D yz = new Equation2D(new Coord2dDouble(p1.getY(), p1.getZ()),
                                            new Coord2dDouble(p2.getY(), p2.getZ()));
        double[] params2 = yz.getParams();
        yzCoefA = params2[0];
        yzCoefB = params2[1];
        yzCoefC = params2[2];
        Equation2D xz = new Equation2D(new Coord2dDouble(p1.getX(), p1.getZ()),
                                            new Coord2dDouble(p2.getX(), p2.getZ()));
        double[] params3 = xz.getParams();
        xzCoefA = params3[0];
        xzCoefB = params3[1];
        xzCoefC = params3[2];
        //TODO : check that corresponding is it OK ?
    }


    /**
     * Needs at least one point: an empty list leaves the Equation2D fields null, and getParams
     * then throws NullPointerException.
     */
    public Equation3D(List<Coord3dDouble> coords){
        Coordinate[] xyCoord = new Coordinate[coords.size()];
        for(int i = 0; i < coords.size(); i ++){
            xyCoord[i] = new Coord2dDouble(coords.get(i).getX(), coords.get(i).getY());
        }

        Coordinate[] yzCoord = new Coordinate[coords.size()];
        for(int i = 0; i < coords.size(); i ++){
            yzCoord[i] = new Coord2dDouble(coords.get(i).getY(), coords.get(i).getZ());
        }

        Coordinate[] xzCoord = new Coordinate[coords.size()];
        for(int i = 0; i < coords.size(); i ++){
            xzCoord[i] = new Coord2dDouble(coords.get(i).getX(), coords.get(i).getZ());
        }

        Equation2D xy = new Equation2D(Arrays.asList(xyCoord));
        double[] params = xy.getParams();
        Equation2D yz = new Equation2D(Arrays.asList(yzCoord));
        double[] params2 = yz.getParams();
        Equation2D xz = new Equation2D(Arrays.asList(xzCoord));
        double[] params3 = xz.getParams();
        xyCoefA = params[0];
        xyCoefB = params[1];
        xyCoefC = params[2];
        yzCoefA = params2[0];
        yzCoefB = params2[1];
        yzCoefC = params2[2];
        xzCoefA = params3[0];
        xzCoefB = params3[1];
        xzCoefC = params3[2];

       // TODO : Check it !

    }

    /**
     * Slope getters return -A/B, the change of the second coordinate per unit of the first (dz/dx
     * for XZ); intercept getters return -C/B, the second coordinate where the first is 0.
     */
    public double getSlopeXY(){
        return -1 * (xyCoefA / xyCoefB);
    }

    public double getAngleXY(){
        return Math.atan(-1 * (xyCoefA / xyCoefB));
    }

    public double getYInterceptXY(){
        return -1 * (xyCoefC / xyCoefB);
    }

    public double getSlopeYZ(){
        return -1 * (yzCoefA / yzCoefB);
    }

    public double getSlopeXZ(){
        return -1 * (xzCoefA / xzCoefB);
    }


    public double getAngleYZ(){
        return Math.atan(-1 * (yzCoefA / yzCoefB));
    }

    public double getYInterceptYZ(){
        return -1 * (yzCoefC / yzCoefB);
    }

    public double getYInterceptXZ(){
        return -1 * (xzCoefC / xzCoefB);
    }

    public double[][] getParams(){
        double[][] params = {{xyCoefA, xyCoefB, xyCoefC},
                            {yzCoefA, yzCoefB, yzCoefC},
                            {xzCoefA, xzCoefB, xzCoefC}};
        return params;
    }


    public double getDistanceTo(Coord3dDouble p){
        Coord3dDouble n = getClosestOnLine(p);
        double dist = CoordinateUtils.distance3D(p, n);
        return dist;
    }


    public boolean checkDistance(CloudPoint pt, double dist){
        double d = getDistanceTo(pt.getCoordinate());
        if(d <= dist){
            return true;
        }
        return false;
    }


    /**
     * Estimates x from XY (needs y) and from XZ (needs z); each estimate stays null when its input
     * is null. XY with B = 0 is A·x + C = 0, read as x = -C, which holds when A = 1 as fit sets
     * it. NaN B is the repeated-point fit, giving x = -C/A. XZ with A = 0 leaves x free, so that
     * estimate is NaN.
     */
    public Double getX(final Double y, final Double z){
        Double x1 = null;
        Double x2 = null;
        // On test les plans
        if(y != null) {
            if (xyCoefB == 0) {
                x1 = -1 * xyCoefC;
            }else if(Double.isNaN(xyCoefB)) {
                x1 = (-1 * xyCoefC) / xyCoefA;
            } else {
                x1 = (-1 * (xyCoefC / xyCoefA)) - (xyCoefB / xyCoefA) * y;
            }
        }
        if(z != null) {
            if (xzCoefA == 0) {
                x2 = Double.NaN;
            }else if(Double.isNaN(xzCoefB)) {
                x2 = (-1 * xzCoefC) / xzCoefA;
            } else {
                x2 = (-1 * (xzCoefC / xzCoefA)) - (xzCoefB / xzCoefA) * z;
            }
        }
        // Returns x1 whenever x2 is null or NaN, even if x1 is NaN too. Two usable estimates are
        // averaged, so 2 and 4 give 3; with neither usable, the result is null.
        if(x1 != null && (x2== null || Double.isNaN(x2))){
            return x1;
        }
        if(x2 != null && (x1 == null || Double.isNaN(x1))){
            return x2;
        }
        if(x2 != null && !Double.isNaN(x2) && x1 != null && !Double.isNaN(x1)){
             return 0.5 * (x1 + x2);
        }else{
            return null;
        }
    }


    /**
     * Mirrors getX: y comes from XY (given x) and from YZ (given z). XY with B = 0 leaves y free,
     * hence NaN. YZ with B = 0 is A·y + C = 0, read as y = -C.
     */
    public Double getY(final Double x, final Double z){
        Double y1 = null;
        Double y2 = null;
        // On test les plans
        if(x != null) {
            if (xyCoefB == 0) {
                y1 = Double.NaN;
            }else if(Double.isNaN(xyCoefA)) {
                y1 = (-1 * xyCoefC) / xyCoefB;
            }else{
                y1 = (-1 * ((xyCoefC) / (xyCoefB))) - ((xyCoefA) / (xyCoefB)) * x;
            }
        }
        if(z != null) {
            if (yzCoefB == 0) {
                y2 = -1 * yzCoefC;
            }else if(Double.isNaN(yzCoefA)){
                y2 = (-1 * yzCoefC) / yzCoefB;
            }else {
                y2 = (-1 * ((yzCoefC) / (yzCoefA))) - ((yzCoefB) / (yzCoefA)) * z;
            }
        }
        if(y1 != null && (y2 == null || Double.isNaN(y2))){
            return y1;
        }
        if(y2 != null && (y1 == null || Double.isNaN(y1))){
            return y2;
        }
        if(y1 != null && !Double.isNaN(y1) && y2 != null && !Double.isNaN(y2)){
             return 0.5 * (y1 + y2);
        }else {
           return null;
        }
    }


    /**
     * Mirrors getX: z comes from XZ (given x) and from YZ (given y). B = 0 in either plane leaves
     * z free, so that estimate is NaN and the other one is returned.
     */
    public Double getZ(final Double x, final Double y){
        Double z1 = null;
        Double z2 = null;
        // On test les plans
        if(x != null) {
            if (xzCoefB == 0) {
                z1 = Double.NaN;
            }else if(Double.isNaN(xzCoefA)) {
                z1 = (-1 * (xzCoefC)) / xzCoefB;
            } else {
                z1 = (-1 * xzCoefC) / xzCoefB - (xzCoefA / xzCoefB) * x;
            }
        }
        if(y != null) {
            if (yzCoefB == 0) {
                z2 = Double.NaN;
            }else if(Double.isNaN(yzCoefA)) {
                z2 = (-1 * yzCoefC) / yzCoefB;
            } else {
                z2 = (-1 * (yzCoefC / yzCoefB)) - (yzCoefA / yzCoefB) * y;
            }
        }
        if(z1 != null && (z2 == null || Double.isNaN(z2))){
            return z1;
        }
        if(z2 != null && (z1 == null || Double.isNaN(z1))){
            return z2;
        }
        if(z1 != null && !Double.isNaN(z1) && z2 != null && !Double.isNaN((z2))){
            return 0.5 * (z1 + z2);
        }else{
            return null;
        }
    }

    /**
     * Text form of the XY and YZ equations only; the XZ triple is omitted.
     */
    public String get(){
        return " " + xyCoefA + " x + "+ xyCoefB+" y + "+ xyCoefC+ " = 0 ; " + yzCoefA+ " y + "+ yzCoefB+" z + "+ yzCoefC + " = 0";
    }



    /**
     * For each projection, finds the foot of the perpendicular from pt's projection with
     * Equation2D.getCloserOnLine. It fills the third coordinate from the other projections through
     * getZ, getX or getY, then keeps the candidate nearest pt. Candidates whose distance is NaN
     * are skipped; if all are skipped, null is returned.
     */
    public Coord3dDouble getClosestOnLine(Coord3dDouble pt){
        double[][] params = getParams();
        Coordinate p1;
        Coord3dDouble cp1;
        Coordinate p2;
        Coord3dDouble cp2;
        Coordinate p3;
        Coord3dDouble cp3;

        Equation2D e1 = new Equation2D(params[0][0], params[0][1],params[0][2]);
        p1 = e1.getCloserOnLine(new Coord2dDouble(pt.getX(), pt.getY()));
        cp1 = new Coord3dDouble(p1.getX(), p1.getY(), getZ(p1.getX(), p1.getY()));
        Equation2D e2 = new Equation2D(params[1][0], params[1][1], params[1][2]);
        p2 = e2.getCloserOnLine(new Coord2dDouble(pt.getY(), pt.getZ()));
        cp2 = new Coord3dDouble(getX(p2.getX(), p2.getY()), p2.getX(), p2.getY());
        Equation2D e3 = new Equation2D(params[2][0], params[2][1], params[2][2]);
        p3 = e3.getCloserOnLine(new Coord2dDouble(pt.getX(), pt.getZ()));
        cp3 = new Coord3dDouble(p3.getX(), getY(p3.getX(), p3.getY()), p3.getY());
        Coord3dDouble[] mins = new Coord3dDouble[]{cp1, cp2 , cp3};
        // Its initial value is never compared, because min == null forces the first usable
        // candidate in.
        double squareMin= 0d;
        Coord3dDouble min = null;
        for(Coord3dDouble p : mins){
            double dist = CoordinateUtils.distance3D(p, pt);
            if(!Double.isNaN(dist)){
                if(min == null || dist < squareMin){
                    min = p;
                    squareMin = dist;
                }
            }
        }
        return min;
    }

}
