/*
 * Mutable three-component vector with dot and cross products, angles, a parallel test and in-place
 * normalization, plus factories that build difference vectors (end minus origin) from several
 * point and coordinate types. A z of exactly 0 marks a vector as 2D. Magnitude and dot product
 * then leave z out, so 2D and 3D vectors can be mixed. The 2D factories always produce z equal to
 * 0.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.geom.Point2D;

public class Vector {

    private double x,y,z;

    public Vector(double x,double y,double z) {
        this.x=x;
        this.y=y;
        this.z=z;
    }

    public Vector(double x,double y) {
        this(x,y,0d);
    }

    public Vector(){
        this.x=0d;
        this.y=0d;
        this.z=0d;
    }

    /**
     * Components are end minus origin on all three axes, e.g. origin (1,2,0) and end (4,6,0) give
     * (3,4,0), whose magnitude is 5.
     */
    public Vector(Coordinate origin,Coordinate end){
        this(end.getX()-origin.getX(),end.getY()-origin.getY(),
                end.getZ()-origin.getZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Double getZ() {
        return z;
    }

    /**
     * Only an exact 0.0 counts as 2D; a tiny nonzero z from rounding makes the vector 3D, while
     * -0.0 compares equal to 0.0 and counts as 2D.
     */
    public boolean is2D() {
        if (z==0.0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean is3D() {
        if (z!=0.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When z is 0 both formulas give the same value, e.g. (3,4) gives 5.
     */
    public double getMagnitude(){
        if(is3D())
            return Math.sqrt(Math.pow(x,2d) + Math.pow(y,2d) + Math.pow(z,2d));

        return Math.sqrt(Math.pow(x,2d) + Math.pow(y,2d));
    }

    //returns the angle in radians between this vector and b.
    public double angleWith(Vector b) {
        // Divides the dot product by the product of the magnitudes, e.g. (1,0) and (0,1) give
        // acos(0) = pi/2. A zero-length vector makes this 0/0, so the result is NaN.
        return Math.acos(this.dotProduct(b) / (this.getMagnitude()*b.getMagnitude()));
    }

    /**
     * A 2D vector's z is 0, so for finite values this branch gives the same sum as the full
     * three-term formula.
     */
    public double dotProduct(Vector b) {
        if(is3D()&&b.is3D())
            return this.x*b.x+this.y*b.y+this.z*b.z;
        else
            return this.x*b.x+this.y*b.y;
    }

    /**
     * Right-handed cross product over all three axes; for two 2D vectors only z can be nonzero,
     * e.g. (1,0) x (0,1) = (0,0,1).
     */
    public Vector crossProduct(Vector b){
        return new Vector(
        this.y*b.getZ() - this.z*b.getY(),
        this.z*b.getX() - this.x*b.getZ(),
        this.x*b.getY() - this.y*b.getX()
    );}

    /**
     * The cross magnitude divided by one vector's length is the other's length times sin of the
     * angle, so the tolerance scales with length. E.g. (2,0) and (1,0.1): the cross magnitude is
     * 0.2, giving 0.1 and about 0.199, and both must be within tolerance.
     */
    public boolean isParallel(Vector b,double tolerance){
        Vector v=this.crossProduct(b);
        double tolerance1=v.getMagnitude()/this.getMagnitude();
        double tolerance2=v.getMagnitude()/b.getMagnitude();
        if(tolerance1>tolerance||tolerance2>tolerance)
            return false;
        else
            return true;
    }

    @Override
    public String toString(){
        return  "[Vector:" + x + "," + y + "]";
    }

    /**
     * Changes this vector in place; a zero vector divides by 0 and turns every component into NaN.
     */
    public void normalize(){
        double module =this.getMagnitude();
        this.x /=module;
        this.y /=module;
        this.z /=module;
    }

    public static Vector fromCoords2D(Coordinate origin,Coordinate end){
        return new Vector(end.getX()-origin.getX(),end.getY()-origin.getY());
    }

    public static Vector fromPoints2D(Point2D origin,Point2D end){
        return new Vector(end.getX()-origin.getX(),end.getY()-origin.getY());
    }

    public static Vector fromOPoints2D(OPoint2D origin,OPoint2D end){
        return new Vector(end.getX()-origin.getX(),end.getY()-origin.getY());
    }

    public static Vector fromOPoints3D(OPoint3D origin,OPoint3D end){
        return new Vector(end.getX()-origin.getX(),end.getY()-origin.getY(),
                end.getZ()-origin.getZ());
    }

    public static Vector fromCoords3D(Coord3dDouble origin,Coord3dDouble end){
        return new Vector(end.getX()-origin.getX(),end.getY()-origin.getY(),
                end.getZ()-origin.getZ());
    }

    /**
     * Component-wise mean; an empty array divides 0 by 0.0 and yields NaN components.
     */
    public static Vector getAverage(Vector vectors[]) {
        double av_x = 0;
        double av_y = 0;
        double av_z = 0;
        for (Vector vector : vectors) {
            av_x += vector.getX();
            av_y += vector.getY();
            av_z += vector.getZ();
        }
        av_x /= vectors.length*1.0;
        av_y /= vectors.length*1.0;
        av_z /= vectors.length*1.0;
        return new Vector(av_x,av_y,av_z);
    }

    /**
     * Only the vector's x and y are added, and a new array is returned; null input gives null.
     */
    public static Coord2dDouble[] translateCoordinates(Coord2dDouble coordinates[], Vector vector) {
        if (coordinates==null || vector == null) {
            return null;
        }
        Coord2dDouble[] newcoordinates = new Coord2dDouble[coordinates.length];

        for (int i=0;i<coordinates.length;i++) {
            newcoordinates[i] = new Coord2dDouble(coordinates[i].getX()+vector.getX(),coordinates[i].getY()+vector.getY());
        }

        return newcoordinates;
    }

    /**
     * Points from point0 to point1, as a 2D vector.
     */
    public static Vector fromLine2D(OLine2D line) {
        if (line==null) {
            return null;
        }
        return  Vector.fromCoords2D(line.getPoint0().getCoordinate(),line.getPoint1().getCoordinate());
    }

}
