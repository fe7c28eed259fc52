/*
 * Holds a 3D point or vector of doubles whose setters and in-place operations are guarded by a
 * mutable flag fixed at construction. Most operations come in pairs: the plain method returns a
 * new point, usually immutable, while the underscore-prefixed twin calls checkMutable and then
 * overwrites this point's fields. Conversion helpers move values between this type, Coordinate
 * objects and the 2D point type, and static helpers compute angles and averages. equals, hashCode
 * and compareTo all compare the three coordinates exactly, and compareTo orders by x, then y, then
 * z.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * 3D geometry point in space.
 *
 */
public class OPoint3D implements HasXYZ, Comparable<OPoint3D> {

	private double xCoord;
	private double yCoord;
	private double zCoord;
	/**
	 * Set only by the constructor and never changed afterwards; asImmutable, asMutable and copy
	 * give a point with a different flag by making a new instance.
	 */
	private boolean mutable;
	
	
	/**
	 * Create a new point with the specified coordinates.
	 * @param x
	 * @param y
	 * @param z
	 * @param mutable mutable point ?
	 */
	public OPoint3D (double x, double y, double z, boolean mutable) {	
		this.xCoord=x;
		this.yCoord=y;
		this.zCoord=z;
		this.mutable=mutable;
	}
	
	/** Create a new mutable point with coordinates (0,0,0) */
	public static OPoint3D create() {
		// Returns a mutable origin, handy as a scratch point that later set or setCoordinate calls
		// overwrite.
		return new OPoint3D(0.0,0.0,0.0,true);
	}
	
	public static OPoint3D fromCoordinate(Coordinate cs, boolean mutable) {
		return new OPoint3D(cs.getX(),cs.getY(),cs.getZ(),mutable);
	}
	/** Return an immutable point */
	public static OPoint3D fromCoordinateI(Coordinate cs) {
		return new OPoint3D(cs.getX(),cs.getY(),cs.getZ(),false);
	}
	/** Return a mutable point */
	public static OPoint3D fromCoordinateM(Coordinate cs) {
		return new OPoint3D(cs.getX(),cs.getY(),cs.getZ(),true);
	}
	
	public static OPoint3D fromCoordinateWithZ(Coordinate cs, ZModel zs, boolean mutable) {
		// When zs is null the coordinate's own Z is kept; otherwise Z comes from the model, while
		// X and Y always come from cs.
		return new OPoint3D(cs.getX(),cs.getY(),zs==null ? cs.getZ() : zs.getCoordinateZ(cs), mutable);
	}
	
	public static OPoint3D fromPoint(OPoint3D p, boolean mutable) {
		return new OPoint3D(p.getX(),p.getY(),p.getZ(),mutable);
	}
	
	public static OPoint3D fromPoint2D(OPoint2D p, double z, boolean mutable) {
		return new OPoint3D(p.getX(),p.getY(),z, mutable);
	}
	
	/**
	 * Is this point mutable or immutable ?
	 */
	public boolean isMutable() {
		return mutable;
	}
	
	/**
	 * Ensure that this object is not mutable.
	 * Create a new point if necessary.
	 */
	public OPoint3D asImmutable() {
		// A mutable point is copied so that later writes to it do not show in the result; an
		// immutable point is returned as the same instance.
		if (mutable) return new OPoint3D(xCoord,yCoord,zCoord,false);
		else return this;
	}
	

	public OPoint3D asMutable() {
		// Returns this when already mutable, so writes through the result also change the
		// original.
		if (!mutable) return new OPoint3D(xCoord,yCoord,zCoord,true);
		else return this;
	}

	
	/**
	 * Ensure that this object can be modified.
	 * @throw RuntimeException if it is not mutable.
	 */
	public void checkMutable() {
		// Every setter and underscore method calls this before touching a field, so an immutable
		// point throws before any coordinate changes.
		if (!mutable) throw new RuntimeException("OPoint3D : This point is not mutable");
	}
	

	public OPoint2D to2D() {
		// Drops Z; the 2D result is always mutable, whatever this point's flag is.
		return new OPoint2D(xCoord,yCoord,true);
	}
	

	@Override
	public double getX() {
		return this.xCoord;
	}
	

	public void setX(double v) {
		checkMutable();
		this.xCoord = v;
	}
	

	@Override
	public double getY() {
		return this.yCoord;
	}
	

	public void setY(double v) {
		checkMutable();
		this.yCoord = v;
	}
	

	@Override
	public double getZ() {
		return this.zCoord;
	}
	

	public void setZ(double v) {
		checkMutable();
		this.zCoord = v;
	}
	
	
	public void setXYZ (double vx, double vy, double vz) {
		checkMutable();
		this.xCoord = vx;
		this.yCoord = vy;
		this.zCoord = vz;
	}
	
	
	public void set (OPoint3D p) {
		checkMutable();
		this.xCoord = p.xCoord;
		this.yCoord = p.yCoord;
		this.zCoord = p.zCoord;
	}
	

	public void setCoordinate(Coordinate cs) {
		checkMutable();
		this.xCoord = cs.getX();
		this.yCoord = cs.getY();
		this.zCoord = cs.getZ();
	}
	
	
	/**
	 * Get the squared length of this vector from point (0,0,0) to point (x,y,z).
	 */
	public double getSquaredLength() {
		// No square root is taken, so this is cheaper for comparisons; (1,2,2) gives 9.
		return (xCoord*xCoord + yCoord*yCoord + zCoord*zCoord);
	}

	
	public double getLength() {
		return Math.sqrt(getSquaredLength());
	}
	
	
	public OPoint3D setLength(double length) {
		// Rescales by the ratio of the wanted to the current length: (1,2,2) with length 6 gives f
		// = 6/3 = 2 and (2,4,4). A zero-length point divides by zero here, unlike normalize, which
		// tests for it.
		double f = length/getLength();
		return scale(f);
	}
	
	
	public void _setLength(double length) {
		// The mutability check happens inside _scale, after the factor is computed.
		double f = length/getLength();
		_scale(f);
	}

	
	public double getSquaredDistance(OPoint3D p) {
		// Subtraction order does not matter because each difference is squared.
		double dx = p.xCoord - this.xCoord;
		double dy = p.yCoord - this.yCoord;
		double dz = p.zCoord - this.zCoord;
		return (dx*dx + dy*dy + dz*dz);
	}

	
	public double getDistance(OPoint3D p) {
		return Math.sqrt(getSquaredDistance(p));
	}
	

	public double getSquaredCoordinateDistance(Coordinate cs) {
		double dx = cs.getX() - this.xCoord;
		double dy = cs.getY() - this.yCoord;
		double dz = cs.getZ() - this.zCoord;
		return (dx*dx + dy*dy + dz*dz);
	}

	
	public double getCoordinateDistance(Coordinate cs) {
		return Math.sqrt(getSquaredCoordinateDistance(cs));
	}

	
	public double getSquaredDistanceXYZ(double vx, double vy, double vz) {
		double dx = vx - this.xCoord;
		double dy = vy - this.yCoord;
		double dz = vz - this.zCoord;
		return (dx*dx + dy*dy + dz*dz);
	}
	
	
	public double getDistanceXYZ(double vx, double vy, double vz) {
		return Math.sqrt(getSquaredDistanceXYZ(vx,vy,vz));
	}
	
	
	/**
	 * The 2D variants ignore Z: (0,0,5) and (3,4,0) give 25, so distance 5.
	 */
	public double getSquaredDistance2D(OPoint3D p) {
		double dx = p.xCoord - this.xCoord;
		double dy = p.yCoord - this.yCoord;
		return (dx*dx + dy*dy);
	}
	
	
	public double getDistance2D(OPoint3D p) {
		return Math.sqrt(getSquaredDistance2D(p));
	}
	

	public double getSquaredCoordinateDistance2D(Coordinate cs) {
		double dx = cs.getX() - this.xCoord;
		double dy = cs.getY() - this.yCoord;
		return (dx*dx + dy*dy);
	}
	
	
	public double getCoordinateDistance2D(Coordinate cs) {
		return Math.sqrt(getSquaredCoordinateDistance2D(cs));
	}

	
	public double getSquaredDistanceXY(double vx, double vy) {
		double dx = vx - this.xCoord;
		double dy = vy - this.yCoord;
		return (dx*dx + dy*dy);
	}
	
	
	public double getDistanceXY(double vx, double vy) {
		return Math.sqrt(getSquaredDistanceXY(vx,vy));
	}
	
	
	public OPoint3D crossProduct(OPoint3D p) {
		// Standard cross product: UNIT_X crossed with UNIT_Y gives (0,0,1).
		double vx = this.yCoord*p.zCoord - this.zCoord*p.yCoord;
        double vy = this.zCoord*p.xCoord - this.xCoord*p.zCoord;
        double vz = this.xCoord*p.yCoord - this.yCoord*p.xCoord;
        return new OPoint3D(vx,vy,vz,false);
	}
	
	
	public void _crossProduct(OPoint3D p) {
		checkMutable();
		// All three results go into locals first because each formula reads the old values of the
		// other two fields; assigning xCoord early would corrupt vy and vz.
		double vx = this.yCoord*p.zCoord - this.zCoord*p.yCoord;
        double vy = this.zCoord*p.xCoord - this.xCoord*p.zCoord;
        double vz = this.xCoord*p.yCoord - this.yCoord*p.xCoord;
        this.xCoord = vx;
        this.yCoord = vy;
        this.zCoord = vz;
	}
	
	
	public double dotProduct(OPoint3D p) {
		// Zero for perpendicular vectors; getAngle divides this by both lengths to get the cosine.
		return (this.xCoord*p.xCoord + this.yCoord*p.yCoord + this.zCoord*p.zCoord);
	}
	
	
	public OPoint3D move(double incX, double incY, double incZ) {
		// Keeps this point's mutable flag, unlike add, subtract and scale, which always return
		// immutable points.
		return new OPoint3D(this.xCoord+incX,this.yCoord+incY,this.zCoord+incZ,mutable);
	}
	
	
	public void _move(double incX, double incY, double incZ) {
		checkMutable();
		this.xCoord += incX;
		this.yCoord += incY;
		this.zCoord += incZ;
	}
	
	
	public OPoint3D add(OPoint3D other) {
		return new OPoint3D(xCoord+other.xCoord, yCoord+other.yCoord, zCoord+other.zCoord, false);
	}
	
	
	public OPoint3D addScaled(OPoint3D other, double scale) {
		return new OPoint3D(xCoord+scale*other.xCoord, yCoord+scale*other.yCoord, zCoord+scale*other.zCoord, false);
	}
	
	
	public void _add(OPoint3D other) {
		checkMutable();
		xCoord += other.getX();
		yCoord += other.getY();
		zCoord += other.getZ();
	}
	
	
	public void _addScaled(OPoint3D other, double scale) {
		checkMutable();
		xCoord += scale*other.getX();
		yCoord += scale*other.getY();
		zCoord += scale*other.getZ();
	}
	
	
	public OPoint3D subtract(OPoint3D other) {
		return new OPoint3D(xCoord-other.xCoord, yCoord-other.yCoord, zCoord-other.zCoord, false);
	}
	
	
	public void _subtract(OPoint3D other) {
		checkMutable();
		xCoord -= other.getX();
		yCoord -= other.getY();
		zCoord -= other.getZ();
	}
	
	
	public OPoint3D scale(double f) {
		// Returns an immutable point even when this one is mutable.
		return new OPoint3D(f*xCoord, f*yCoord, f*zCoord, false);
	}
	
	
	public OPoint3D scale3(double fx, double fy, double fz) {
		return new OPoint3D(fx*xCoord, fy*yCoord, fz*zCoord, false);
	}
	
	
	public void _scale(double f) {
		checkMutable();
		xCoord *= f;
		yCoord *= f;
		zCoord *= f;
	}
	
	
	public void _scale3(double fx, double fy, double fz) {
		checkMutable();
		xCoord *= fx;
		yCoord *= fy;
		zCoord *= fz;
	}
	
	
	/** 
	 * Interpolate between 2 OPoint3D objects.
	 * For t=0 the result will be 'p0', for t=1 the result will be 'p1'
	 * 
	 * @param p0 Start OPoint3D
	 * @param p1 End OPoint3D
	 * @param t Interpolation coefficient [0,1]
	 * @param result Interpolation result
	 */
	public static void interpolate( OPoint3D p0, OPoint3D p1, double t, OPoint3D result)
	{
		// Writes through the setters, so result must be mutable or setX throws first. Each axis
		// reads only its own component, so result may be p0 or p1. t is not clamped: t=0.25
		// between x=0 and x=8 gives 2, and t=2 extrapolates to 16.
		double ti = 1.0-t;
		result.setX(ti*p0.getX()+t*p1.getX());
		result.setY(ti*p0.getY()+t*p1.getY());
		result.setZ(ti*p0.getZ()+t*p1.getZ());
	}
	
	
	public OPoint3D rotate2D(double angle)
	{
		// Rotates about the Z axis by angle in radians, counter-clockwise seen from +Z; (1,0,z) by
		// π/2 becomes roughly (0,1,z), and Z is untouched.
		double cosa = Math.cos(angle);
		double sina = Math.sin(angle);
		return new OPoint3D(cosa*xCoord - sina*yCoord, sina*xCoord+cosa*yCoord, zCoord, false);
	}
	
	
	public void _rotate2D(double angle)
	{
		checkMutable();
		double cosa = Math.cos(angle);
		double sina = Math.sin(angle);
		// Both new values are computed before assigning because ny needs the old xCoord.
		double nx = cosa*xCoord - sina*yCoord;
		double ny = sina*xCoord + cosa*yCoord;
		xCoord = nx;
		yCoord = ny;
	}
	
	
	public OPoint3D makeHorizontal()
	{
		// Projects the point onto the Z=0 plane.
		return new OPoint3D(xCoord, yCoord, 0.0, false);
	}
	
	
	public OPoint3D normalize()
	{
		double d = getLength();
		// A zero-length point is returned as this instance, possibly mutable, rather than as a new
		// immutable point.
		if (d==0.0) return this;
		OPoint3D result = scale(1.0/d);
		return result;
	}
	
	
	public void _normalize()
	{
		checkMutable();
		double d = getLength();
		// A zero vector is left unchanged instead of dividing by zero.
		if (d==0.0) return;
		_scale(1.0/d);
	}
	
	
	public OPoint3D transform(AffineTransform aff)
	{
		// Applies the transform's 2x3 matrix to X and Y including translation, so the point is
		// treated as a position: a translation by (5,0) maps (1,2,z) to (6,2,z). Z is kept.
		double x1 = aff.getScaleX()*xCoord + aff.getShearX()*yCoord + aff.getTranslateX();
		double y1 = aff.getShearY()*xCoord + aff.getScaleY()*yCoord + aff.getTranslateY();
		return new OPoint3D(x1, y1, zCoord, false);
	}
	
	
	public void _transform(AffineTransform aff)
	{
		checkMutable();
		double x1 = aff.getScaleX()*xCoord + aff.getShearX()*yCoord + aff.getTranslateX();
		// Both results are computed before assigning because y1 needs the old xCoord.
		double y1 = aff.getShearY()*xCoord + aff.getScaleY()*yCoord + aff.getTranslateY();
		xCoord = x1;
		yCoord = y1;
	}

	
	public boolean isZero()
	{
		// Exact comparison; in Java -0.0 == 0.0 is true, so negative zeros count as zero.
		if (xCoord==0.0 && yCoord==0.0 && zCoord==0.0) return true;
		return false;
	}
	
	
	public boolean isEqual (OPoint3D other)
	{
		// Exact comparison with no tolerance; a NaN coordinate never compares equal, not even to
		// itself.
		if (other.xCoord==xCoord && other.yCoord==yCoord && other.zCoord==zCoord) return true;
		return false;
	}
	
	
	public boolean isNear (OPoint3D other, double tolerance)
	{
		double dx = other.xCoord - xCoord;
		double dy = other.yCoord - yCoord;
		double dz = other.zCoord - zCoord;
		// Tests each axis separately, a box rather than a sphere: an offset of (1,1,1) with
		// tolerance 1 counts as near although its distance is about 1.73.
		if (Math.abs(dx)<=tolerance && Math.abs(dy)<=tolerance && Math.abs(dz)<=tolerance) return true;
		return false;
	}
	
	
	public boolean isZero2D()
	{
		if (xCoord==0.0 && yCoord==0.0) return true;
		return false;
	}
	
	
	public boolean isEqual2D (OPoint3D other)
	{
		if (other.xCoord==xCoord && other.yCoord==yCoord) return true;
		return false;
	}
	
	
	public boolean isNear2D (OPoint3D other, double tolerance)
	{
		double dx = other.xCoord - xCoord;
		double dy = other.yCoord - yCoord;
		if (Math.abs(dx)<=tolerance && Math.abs(dy)<=tolerance) return true;
		return false;
	}
	
	
	public Coord3dDouble getCoordinate()
	{
		// The new coordinate holds copies of the values, so later changes to this point do not
		// reach it.
		return new Coord3dDouble(xCoord, yCoord, zCoord);
	}
	
	
	public Coord2dDouble getCoordinate2D()
	{
		return new Coord2dDouble(xCoord, yCoord);
	}
	
	
	public Coordinate copyToCoordinate(Coordinate cs)
	{
		// Writes into the caller's object and returns it, so the call can be chained.
		cs.setX(xCoord);
		cs.setY(yCoord);
		cs.setZ(zCoord);
		return cs;
	}
	
	
	public void copyTo2D(OPoint2D p)
	{
		p.setXY(xCoord, yCoord);
	}
	
	
	public OPoint3D copyTo(OPoint3D p) {
		// Goes through setXYZ, so the target must be mutable or this throws.
		p.setXYZ(xCoord, yCoord, zCoord);
		return p;
	}

	
	/** Pan or longitude angle */
	public double getPanAngle()
	{
		// atan2 gives a result in (-π, π]; (0,1,z) gives π/2.
		return Math.atan2(yCoord, xCoord);
	}
	
	
	/** Tilt or latitude angle */
	public double getTiltAngle()
	{
		// Elevation above the XY plane, in [-π/2, π/2]; (1,0,1) gives π/4.
		return Math.atan2(zCoord, Math.sqrt(xCoord*xCoord + yCoord*yCoord));
	}
	
	
	public OPoint3D copy (boolean newMutable)
	{
		// Only when both the current and the requested flag are immutable is this shared, since
		// neither side can change it through the setters; every other case makes a new instance.
		if (newMutable==false && mutable==false) return this;
		return new OPoint3D(xCoord,yCoord,zCoord,newMutable);
	}
	
	
	@Override
	public String toString()
	{
		// Produces text such as [OPoint3D:x=1.0,y=2.0,z=3.0].
		return new StringBuilder().append("[OPoint3D:").
				append("x=").append(xCoord).append(",y=").append(yCoord).append(",z=").append(zCoord).append("]").toString();
	}
	


	public static double getAngle( OPoint3D p1, OPoint3D p2 )
	{
		// A zero-length vector has no direction, so 0 is returned instead of dividing by zero.
		double l1 = p1.getLength();
		if (l1==0.0) return 0.0;
		double l2 = p2.getLength();
		if (l2==0.0) return 0.0;
		double cos = p1.dotProduct(p2) / l1 / l2;
		// Rounding can push the quotient slightly past ±1, where Math.acos returns NaN; clamping
		// maps those cases to 0 or π. (1,0,0) and (0,1,0) give cos 0 and π/2.
		if (cos>=1.0) return 0.0;
		if (cos<=-1.0) return Math.PI;
		return Math.acos(cos);
	}
	
	
	/**
	 * Return the middle point between 2 points.
	 */
	public static OPoint3D getAverage2( OPoint3D p1, OPoint3D p2 )
	{
		return new OPoint3D(0.5*(p1.getX()+p2.getX()), 0.5*(p1.getY()+p2.getY()), 0.5*(p1.getZ()+p2.getZ()), false);
 	}
	
	
	/**
	 * Return the middle point between 3 points.
	 */
	public static OPoint3D getAverage3( OPoint3D p1, OPoint3D p2, OPoint3D p3 )
	{
		return new OPoint3D((p1.getX()+p2.getX()+p3.getX())/3.0, (p1.getY()+p2.getY()+p3.getY())/3.0, (p1.getZ()+p2.getZ()+p3.getZ())/3.0, false);
 	}
	
	
	public static OPoint3D getListAverage( final List<OPoint3D> points )
	{
		// An empty list yields null, and a single element is returned as that same instance,
		// possibly mutable, not as a new immutable point.
		if (points.size()==0) return null;
		if (points.size()==1) return points.get(0);
		double dx = 0.0;
		double dy = 0.0;
		double dz = 0.0;
		for ( int i=0; i<points.size(); i++ )
		{
			final OPoint3D p = points.get(i);
			dx += p.getX();
			dy += p.getY();
			dz += p.getZ();
		} 
		// (0,0,0) and (2,4,6) sum to (2,4,6) and divide by 2 to give (1,2,3).
		return new OPoint3D(dx/points.size(),dy/points.size(),dz/points.size(), false);
	}
	
	
	public static OPoint3D getArrayAverage( final OPoint3D[] points )
	{
		if (points.length==0) return null;
		// Same empty and single-element rules as the list version.
		if (points.length==1) return points[0];
		double dx = 0.0;
		double dy = 0.0;
		double dz = 0.0;
		for ( int i=0; i<points.length; i++ )
		{
			final OPoint3D p = points[i];
			dx += p.getX();
			dy += p.getY();
			dz += p.getZ();
		} 
		return new OPoint3D(dx/points.length,dy/points.length,dz/points.length, false);
 	}
	
	
	public static void getArrayAverageTo( final OPoint3D[] points, OPoint3D dest )
	{
		// dest is checked first, so an immutable dest throws even for an empty array; an empty
		// array throws instead of returning null.
		dest.checkMutable();
		if (points.length==0) throw new RuntimeException("OPoint3D : Cannot get the average of 0 points");
		if (points.length==1) { points[0].copyTo(dest); return; }
		double dx = 0.0;
		double dy = 0.0;
		double dz = 0.0;
		for ( int i=0; i<points.length; i++ )
		{
			final OPoint3D p = points[i];
			dx += p.getX();
			dy += p.getY();
			dz += p.getZ();
		} 
		dest.setXYZ(dx/points.length,dy/points.length,dz/points.length);
 	}
	
	
	private static int sign(double a)
	{
		if (a==0.0) return 0;
		else if (a<0) return -1;
		else return 1;
	}
	
	
	@Override
	public int compareTo( final OPoint3D other )
	{
		int s;
		// Only the sign of each difference counts: x decides first, then y, then z. (1,5,0)
		// against (2,0,0) gives -1 from x alone.
		if ((s=sign(this.xCoord-other.xCoord))!=0) return s;
		else if ((s=sign(this.yCoord-other.yCoord))!=0) return s;
		else if ((s=sign(this.zCoord-other.zCoord))!=0) return s;
		else return 0;
	}
	
	
	@Override
	public boolean equals( final Object other )
	{
		// Uses the same exact comparison as isEqual, which matches compareTo returning 0 and the
		// hash built below.
		if (other instanceof OPoint3D) return isEqual((OPoint3D)other);
		else return false;
	}
	
	
	@Override
	public int hashCode()
	{
		// Adding 0.0 turns -0.0 into 0.0, so points that compare equal share a hash code.
		int h = Double.hashCode(xCoord + 0.0);
		// Combines the three coordinate hashes with the usual multiplier of 31, so equal
		// coordinates give equal hashes.
		h = 31*h + Double.hashCode(yCoord + 0.0);
		h = 31*h + Double.hashCode(zCoord + 0.0);
		return h;
	}
	
	
	/**
	 * Shared immutable constants; calling a setter or underscore method on them throws.
	 */
	public static final OPoint3D ZERO = new OPoint3D(0.0,0.0,0.0,false);
	
	public static final OPoint3D UNIT_X = new OPoint3D(1.0,0.0,0.0,false);
	public static final OPoint3D UNIT_Y = new OPoint3D(0.0,1.0,0.0,false);
	public static final OPoint3D UNIT_Z = new OPoint3D(0.0,0.0,1.0,false);

	
}
