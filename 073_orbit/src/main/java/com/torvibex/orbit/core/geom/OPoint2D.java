package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * 
 * Simple utilities for 2D point vector :
 * <ul>
 * <li>{@link #getDistance(OPoint2D) distance}
 * <li>{@link #add(OPoint2D) sum}
 * <li>{@link #subtract(OPoint2D) and difference}
 * <li>{@link #addScaled(OPoint2D, double) linear combination}
 * <li>{@link #setLength(double) scale}
 * <li>{@link #rotate(double) rotation}
 * <li>etc...
 * </ul>
 * 
 */
public class OPoint2D implements Comparable<OPoint2D> {

	public OPoint2D(double x, double y, boolean mutable ) {
		this.x = x;
		this.y = y;
		this.mutable=mutable;
	}
	public static OPoint2D create() {
		// This gives a mutable origin, unlike the shared immutable ZERO constant.
		return new OPoint2D(0,0,true);
	}
	public static OPoint2D fromCoordinate(Coordinate coordinate, boolean mutable) {
		return new OPoint2D(coordinate.getX(), coordinate.getY(), mutable);
	}
	public static OPoint2D fromPoint2D(Point2D p2d, boolean mutable) {
		return new OPoint2D(p2d.getX(), p2d.getY(), mutable);
	}
	/**
	 * The z value is dropped and only x and y are kept.
	 */
	public static OPoint2D fromPoint3D(OPoint3D p, boolean mutable) { // drop z component
		return new OPoint2D(p.getX(), p.getY(), mutable);
	}
	/**
	 * Shows if this point can be modified. If the point is immutable, the modification operation
	 * will throw an exception.
	 */
	public boolean isMutable() {
		return mutable;
	}

	/**
	 * Return an immutable point.
	 */
	public OPoint2D asImmutable() {
		// An already immutable point is returned itself instead of being copied.
		if(isMutable())
			return new OPoint2D(x,y,false);
		else
			return this;
	}

	/**
	 * Return a mutable point.
	 */
	public OPoint2D asMutable() {
		// An already mutable point is returned itself, so changes through the result also change
		// this point.
		if(!isMutable())
			return new OPoint2D(x,y,true);
		else
			return this;
	}

	private boolean mutable;

	public void checkMutable() {
		if(!mutable)
			throw new RuntimeException("OPoint2D : This point is not mutable");	
	}
	
	
	public double getX() {
		return x;
	}
    /**
     * 
     * @throws RuntimeException If this point is not mutable
     */
	public void setX(double x) {
		checkMutable();
		this.x = x;
	}
	public double getY() {
		return y;
	}
    /**
     * 
     * @throws RuntimeException If this point is not mutable
     */
	public void setY(double y) {
		checkMutable();
		this.y = y;
	}
    /**
     * 
     * @throws RuntimeException If this point is not mutable
     */
	public void setXY(double x, double y) {
		checkMutable();
		this.x = x;
		this.y = y;
	}
    /**
     * 
     * @throws RuntimeException If this point is not mutable
     */
	public void set(OPoint2D p) {
		checkMutable();
		this.x = p.x;
		this.y = p.y;
	}
    /**
     * 
     * @throws RuntimeException If this point is not mutable
     */
	public void setCoordinate(Coordinate coordinate) {
		checkMutable();
		x = coordinate.getX();
		y = coordinate.getY();
	}
	public double getSquaredLength() {
		return x*x+y*y;
	}
	public double getLength() {
		return Math.sqrt(getSquaredLength());
	}
    /**
     * Creates a point collinear to this with a given length.
    */
	public OPoint2D setLength(double length) {
		return scale(length/getLength());
	}
    /**
     * Like {@link #setLength(double)}, but modifies this object.
     * @throws RuntimeException If this point is not mutable
    */
	public void  _setLength(double length) {
		_scale(length/getLength());
	}
    /**
	 * @param p another point
	 * @return the squared euclidean distance between point p and this 2D point  
	 * (the difference of the cartesian coordinates are used to calculate the distance).
	 */
	public double getSquaredDistance(OPoint2D p) {
		// Squared distance avoids the square root and is enough when only comparing distances.
		double x = p.x - this.x;
		double y = p.y - this.y;
		return x*x+y*y;
	}
	/**
	 * @param p another point
	 * @return the euclidean distance between point p and point 
	 * (the difference of the cartesian coordinates are used to calculate the distance).
	 */
	public double getDistance(OPoint2D p) {
		return Math.sqrt(getSquaredDistance(p));
	}
    public double getSquaredCoordinateDistance(Coordinate p) {
		double x = p.getX() - this.x;
		double y = p.getY() - this.y;
		return x*x+y*y;
	}
    public double getCoordinateDistance(Coordinate p) {
		return Math.sqrt(getSquaredCoordinateDistance(p));
	}
    public double getSquaredDistanceXY(double x, double y) {
		// The parameters are reused to hold the differences from this point.
		x -= this.x;
		y -= this.y;
		return x*x+y*y;
	}
    public double getDistanceXY(double x, double y) {
		return Math.sqrt(getSquaredDistanceXY(x,y));
	}
	
	/**
	 * @return the dot product of point p and this 2D point
	 */
	public double dotProduct(OPoint2D p) {
		return this.x*p.x+this.y*p.y;
	}

	/**
	 * @param dx X translation factor 
	 * @param dy Y translation factor 
	 * @return a translated point (warning: the point is not modified)
	 * 
	 */
	public OPoint2D move(double dx, double dy) {
		// Like the other non-underscore operations, this returns a new immutable point. Use
		// asMutable before calling the underscore variants on the result.
		return new OPoint2D(x+dx, y+dy, false);
	}
	/**
	 * Translation operation on X and Y axes.
	 * 
	 * @param dx X translation factor 
	 * @param dy Y translation factor 
	 * @throws RuntimeException If this point is not mutable.
	 * 
	 */
	public void _move(double dx, double dy) {
		checkMutable();
		x += dx;
		y += dy;
	}
	/**
	 * Create a point that equals the addition of this and another point : OPoint2D += OPoint2D
         *  @param p other point
	 */
	public OPoint2D add(OPoint2D p) {
		return new OPoint2D(x + p.getX(), y + p.getY(), false) ;
	}
	/**
	 * Create a point that equals the linear combination of this point with another point : OPoint2D += OPoint2D * factor
         * @param p other point
	 * @param factor factor for dx(v)
	 * 
	 */
	public OPoint2D addScaled(OPoint2D p, double factor) {
		return new OPoint2D(x + factor*p.x, y + factor* p.y, false) ;

	}
	/**
	 * Modify the addition of this and another point : OPoint2D += OPoint2D
         *  @param p other point
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _add(OPoint2D p) {
		checkMutable();
		x += p.getX();
		y += p.getY();
	}
	/**
	 * Modify the linear combination of this point with another point : OPoint2D += OPoint2D * factor
         * @param p other point
	 * @param factor factor for dx(v)
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _addScaled(OPoint2D p, double factor) {
		checkMutable();
		x += factor*p.getX();
		y += factor*p.getY();

	}

	/**
	 * Calculates vector this-p 
	 * @param p second point
	 */
	public OPoint2D subtract (OPoint2D p) {
		return new OPoint2D(x - p.getX(), y- p.getY(), false);
	}

	/**
     * Modify the vector: this -= p
	 * @param p second point
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _subtract(OPoint2D p) {
		checkMutable();
		x -= p.getX();
		y -= p.getY();
	}
	/**
	 * Create a point that results from the multiplication of this point by a scaling factor.
	 * 
         * @param factor scaling factor
	 */
	public OPoint2D scale(double factor) {
		return new OPoint2D(factor*x, factor*y, false);
	}
	/**
	 * Multiplication of this point by a scaling factor.
	 * 
         * @param factor scaling factor
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _scale(double factor) {
		checkMutable();
		x *= factor;
		y *= factor;
	}
	/**
	 * Create a point that results from the multiplication of this point by two scaling factors (separate factors for X and Y)
	 * 
         * @param factorX coordinate X scaling factor 
         * @param factorY coordinate Y scaling factor 
	 */
	public OPoint2D scaleXY(double factorX, double factorY) {
		return new OPoint2D(factorX*x, factorY*y, false);
	}
	/**
	 * Multiplication of this point by two scaling factors (separate factors for X and Y)
	 * 
         * @param factorX coordinate X scaling factor 
         * @param factorY coordinate Y scaling factor 
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _scaleXY(double factorX, double factorY) {
		checkMutable();
		x *= factorX;
		y *= factorY;
	}
	/**
	 * Create a point that results from the calculation of the vector (this) rotated from origin by an angle in radians.
	 * @param angle (in radian)
	 */
	public OPoint2D rotate(double angle) {
		double cos_th=Math.cos(angle);
		double sin_th=Math.sin(angle);
		return new OPoint2D(cos_th*x - sin_th*y, sin_th*x + cos_th*y, false);
	}
	/**
	 * Calculation of the vector (this) rotated from origin by an angle in radians.
	 * @param angle (in radian)
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _rotate(double angle) {
		checkMutable();
		double cos_th=Math.cos(angle);
		double sin_th=Math.sin(angle);
		// The old x is kept in tmp because the new y must be computed from the pre-rotation x;
		// assigning x first would rotate y with an already rotated x.
		double tmp=cos_th*x - sin_th*y;
		y=sin_th*x + cos_th*y;
		x=tmp;
	}
	/**
	 * @return a normalized vector of this point (warning: this point is not modified)
	 */
	public OPoint2D normalize(){
		double length;
		// A zero vector is returned unchanged as this instance, which may be mutable. Any other
		// vector gives a new immutable point of length 1.
		if((length=getLength())==0) return this;
		return scale(1/length);
	}
	/**
	 * Normalize this vector.
	 * @throws RuntimeException If this point is not mutable
	 */
	public void _normalize(){
		checkMutable();
		double length;
		// A zero vector is left as it is, but an immutable point still throws first.
		if((length=getLength())!=0)
			_scale(1/length);
	}
	/**
	 * @return this point transformed by the AffineTransform (warning: this point is not modified)
	 */
	public OPoint2D transform(AffineTransform at) {
		double x2, y2;
		// This applies the affine matrix by hand: x' = m00*x + m01*y + m02, y' = m10*x + m11*y +
		// m12. For example, a pure translation by (5,-2) maps (1,1) to (6,-1).
		x2= at.getScaleX()*x + at.getShearX()*y + at.getTranslateX();
		y2= at.getShearY()*x + at.getScaleY()*y + at.getTranslateY();
		return new OPoint2D(x2,y2, false);
	}
	/**
	 * Transformation of this point by an AffineTransform.
	 * @throws RuntimeException If this point is not mutable 
	 */
	public void _transform(AffineTransform at) {
		checkMutable();
		double x2, y2;
		// Both results are computed before either field is written, since each depends on the
		// original x and y.
		x2= at.getScaleX()*x + at.getShearX()*y + at.getTranslateX();
		y2= at.getShearY()*x + at.getScaleY()*y + at.getTranslateY();
		x=x2;
		y=y2;
	}

	public boolean isZero() {
		return  (x==0 && y==0);
	}

	public boolean isEqual(OPoint2D point) {
		// == treats -0.0 and 0.0 as equal, and a NaN coordinate is never equal to anything.
		return  (point.x==x && point.y==y);
	}

	/**
	 * Return true if two points are near. The x and y value must not differ from more than the specified tolerance.
         * @param p second point
	 * @param tolerance scalar
	 */	
	public boolean isNear(OPoint2D p, double tolerance) {
		double dx = p.getX() - this.getX();
		double dy = p.getY() - this.getY();
		// This is a per-axis box test, not a circular one. For example, an offset of (0.3,0.3)
		// with tolerance 0.3 counts as near even though the distance is about 0.42.
		return (Math.abs(dx)<=tolerance) && (Math.abs(dy)<=tolerance);
	}




	public Coord2dDouble getCoordinate() {
		return new Coord2dDouble(x,y);
	}
	public Coordinate copyToCoordinate(Coordinate coordinate) {
		coordinate.setX(x);
		coordinate.setY(y);
		return coordinate;
	}
	/**
	 * @throws RuntimeException If p is not mutable
	 */
	public void copyTo(OPoint2D p) {
		// p's setXY performs the mutability check, so an immutable target throws.
		p.setXY(x,y);
	}

	public double getAngle() {
		// atan2 gives the angle from the +x axis in (-Pi, Pi]. For example, (0,1) gives Pi/2 and
		// (-1,0) gives Pi.
		return Math.atan2(y,x);
	}
	/** create a OPoint3D from this one, using a given altitude */
	public OPoint3D to3D(double altitude) {
		// The 3D point is always created mutable, whatever this point's mutability.
		return new OPoint3D(x,y,altitude, true);
	}
        /**
         * Create a new copy of this point
         * 
         * @param mutable mutable status for the copy
         * @return Copy of the point
         */
	public OPoint2D copy(boolean mutable) {
		// An immutable point can be shared, so no new object is made when both this point and the
		// copy are immutable.
		if(!mutable && !this.mutable)
			return this;
		return new OPoint2D(x,y,mutable);
	}
	@Override
	public String toString() {
		return "[OPoint2D:x=" + x +",y=" + y + "]";
	}




	/**
	 * Angle between two point vectors, in radian between 0 and Pi
         * @param p1 First point
         * @param p2 Second point
	 */
	public static double getAngleBetween(OPoint2D p1, OPoint2D p2) {
		double lengthP1, lengthP2;
		// A zero-length vector has no direction, so 0 is returned. For example, (1,0) and (0,1)
		// give a dot product of 0 and acos(0) = Pi/2.
		if( (lengthP1 = p1.getLength()) ==0) return 0;
		if( (lengthP2 = p2.getLength()) ==0) return 0;
		double cosinus;
		return Math.acos( Math.max(-1, Math.min(1, (cosinus=p1.dotProduct(p2)/lengthP1/lengthP2))) );
	}
	/** calculates the average between two points
	 */
	public static OPoint2D getAverage2(OPoint2D p1, OPoint2D p2) {
		// For example, (0,0) and (2,4) give (1,2).
		return new OPoint2D(0.5*(p1.getX()+p2.getX()),0.5*(p1.getY()+p2.getY()),false);
	}
	public static OPoint2D getListAverage(List<OPoint2D> l) {
		if(l.size()==0) return null;
		// A single element is returned as the same instance, so the result keeps that point's
		// mutability and aliasing. Longer lists give a new immutable point, and an empty list
		// gives null.
		if(l.size()==1) return l.get(0);
		double x=0;
		double y=0;
		for(int i=0; i<l.size(); i++) {
			OPoint2D p=l.get(i);
			x += p.getX();
			y += p.getY();
		}
		return new OPoint2D(x/l.size(),y/l.size(),false);
	}
	public static OPoint2D getArrayAverage(OPoint2D[] parray) {
		if(parray.length==0) return null;
		// As in getListAverage, one element is returned as is rather than copied, and an empty
		// array gives null.
		if(parray.length==1) return parray[0];
		double x=0;
		double y=0;
		for(int i=0; i<parray.length; i++) {
			OPoint2D p=parray[i];
			x += p.getX();
			y += p.getY();
		}
		return new OPoint2D(x/parray.length,y/parray.length,false);
	}
        /**
         * Put the average coordinate in the specified point
         * 
         * @param parray Points
         * @param target Resulting average coordinates
        */
	public static void getArrayAverageTo(OPoint2D[] parray, OPoint2D target) {
		// The target is checked before the loop, so an immutable target fails even for an empty
		// array. An empty array throws here instead of returning null.
		target.checkMutable();
		if(parray.length==0) throw new RuntimeException("OPoint2D : Cannot get the average of 0 points");
		double x=0;
		double y=0;
		for(int i=0; i<parray.length; i++) {
			OPoint2D p=parray[i];
			x += p.getX();
			y += p.getY();
		}
		target.setXY(x/parray.length,y/parray.length);
	}
	private static int sign(double x) {
		if (x==0)
			return 0;
		if (x<0)
			return -1;
		else return 1;
	}

	@Override
	public int compareTo(OPoint2D o) {
    double lx=x;
    double ly=y;
    double rx=o.x;
    double ry=o.y;
    int sgn;
    // Points are ordered by x first, and by y only when the x values are equal. For example, (1,5)
    // sorts before (2,0).
    if ((sgn = sign(lx - rx))!=0) return sgn;
    else    if ((sgn = sign(ly - ry))!=0) return sgn;
    else return 0;  
	}

	@Override
	public int hashCode() {
		// -0.0 and 0.0 are equal under isEqual, so both give the same hash.
		return 31*Double.hashCode(x==0?0.0:x) + Double.hashCode(y==0?0.0:y);
	}

	/**
	 * Uses strict comparison
	 */
	@Override
	public boolean equals(Object o) {
		// Exact double comparison is used, so points that differ only by rounding are not equal.
		// isNear allows a tolerance.
		if(o instanceof OPoint2D) return isEqual((OPoint2D)o);
		return false;
	} 


	/** Definition of the origin (zero) vector  */
	public final static OPoint2D ZERO = new OPoint2D(0,0, false);
	/** definition of unitary vectors w.r.t axes */
	public final static OPoint2D UNIT_X = new OPoint2D(1,0, false);
	/**
	 * These constants are immutable, so the shared instances cannot be changed through the
	 * setters.
	 */
	public final static OPoint2D UNIT_Y = new OPoint2D(0,1, false);

	// Coordinates of the point
	private double x, y;

}
