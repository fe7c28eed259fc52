package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.spath.SPart;

/**
 * A mathematical triangle in space.
 */
public final class OTriangle3D {

	private OPlane3D plane;
	
	/**
	 * Create a triangle with 3 points.
	 * 
	 * @param p0
	 * @param p1
	 * @param p2
	 */
	public OTriangle3D( OPoint3D p0, OPoint3D p1, OPoint3D p2 )
	{
		// The three points are held only by the plane, and the getters read them back from it.
		plane = new OPlane3D(p0,p1,p2);
	}
	

	/**
	 * Compute the area of a triangle.
	 * Returns 0 if the first 2 points are equal.
	 * @param p0
	 * @param p1
	 * @param p2
	 */
	public static double calculateArea( final OPoint3D p0, final OPoint3D p1, final OPoint3D p2 )
	{
		// Half base times height, where the height is the distance from p2 to its projection on
		// the base line. Example: (0,0,0),(4,0,0),(1,3,0) gives 0.5*4*3=6. Equal base points leave
		// the base line without a direction, so 0 is returned first.
		if (p1.isEqual(p0)) return 0.0;
		final OLine3D baseLine = new OLine3D(p0,p1,false);
		final OPoint3D proj = baseLine.getProjectionPoint(p2);
		return 0.5*baseLine.getLength()*proj.getDistance(p2);
	}
	

	public final OPoint3D getPoint0()
	{
		return plane.getPoint0();
	}
	

	public final OPoint3D getPoint1()
	{
		return plane.getPoint1();
	}
	

	public final OPoint3D getPoint2()
	{
		return plane.getPoint2();
	}
	

	public final OPoint3D getCenterPoint()
	{
		return OPoint3D.getAverage3(plane.getPoint0(),plane.getPoint1(),plane.getPoint2());
	}
	
	
	public final OPlane3D getPlane()
	{
		return plane;
	}
	

	/**
	 * Get the normal of the triangle plane.
	 */
	public final OPoint3D getNormal()
	{
		return plane.getNormal();
	}
	

	/**
	 * Return the (quick) bounding of this triangle.
	 */
	public final OBounds3D getBounds()
	{
		final OBounds3D box = new OBounds3D();
		box.add(plane.getPoint0());
		box.add(plane.getPoint1());
		box.add(plane.getPoint2());
		return box;
	}
	
	
	private static OPoint3D getPointIfWithin( OLine3D line, Double pos )
	{
		// Null when the edge does not meet the line or the hit lies outside the edge segment. The
		// positions 0 and 1 are included.
		if (pos==null) return null;
		else
		{
			double t = pos.doubleValue();
			if (t<0.0) return null;
			else if (t>1.0) return null;
			else return line.getPoint(t);
		} 
	}
	
	
	private static OLine3D getIntersectionWithLine( final OTriangle3D tri, final OLine3D refLine )
	{
		OLine3D line;
		OPoint3D p01 = getPointIfWithin( line=new OLine3D(tri.getPoint0(),tri.getPoint1(),false), line.checkIntersection(refLine) );
		OPoint3D p02 = getPointIfWithin( line=new OLine3D(tri.getPoint0(),tri.getPoint2(),false), line.checkIntersection(refLine) );
		OPoint3D p12 = getPointIfWithin( line=new OLine3D(tri.getPoint1(),tri.getPoint2(),false), line.checkIntersection(refLine) );
		OPoint3D pr1,pr2;
		// Keeps the first two distinct edge hits found. A line that touches a single vertex gives two
		// equal points and yields null.
		if (p01==null) { pr1 = p02; pr2 = p12; }
		else if (p02==null) { pr1 = p01; pr2 = p12; }
		else { pr1 = p01; pr2 = (p02.isEqual(p01) && p12!=null) ? p12 : p02; } // (pr1==null || pr2==null)==false
		if (pr1==null || pr2==null) return null;
		else if (pr1.isEqual(pr2)) return null; // Return only real lines... or intersection will be a point
		else return new OLine3D(pr1,pr2,false);
	}
	

	/**
	 * Return the (common) real line of 2 intersecting triangles, if any.
	 * 
	 * @param tri1
	 * @param tri2
	 */
	public static OLine3D getIntersectionBetween( final OTriangle3D tri1, final OTriangle3D tri2 )
	{
		// The bounds test is a cheap rejection before the plane intersection.
		if (tri1.getBounds().hasOverlap(tri2.getBounds())==false) return null;
		OLine3D planeIntersection = tri1.getPlane().getPlaneIntersection(tri2.getPlane());
		if (planeIntersection==null) return null;
		OLine3D inters1 = getIntersectionWithLine(tri1,planeIntersection);
		if (inters1==null) return null;
		OLine3D inters2 = getIntersectionWithLine(tri2,planeIntersection);
		if (inters2==null) return null;
		// Get the common range between 2 line linear clipping
		OLine3D other = inters2;
		OLine3D base = inters1;
		// The endpoints of the second segment are expressed as positions on the first, where 0 is
		// its point0 and 1 is its point1. The overlap is then [max(0,t0), min(1,t1)]; for example,
		// 0.5 and 1.5 give the part from 0.5 to base point1.
		double pos0 = base.getProjection(other.getPoint0());
		double pos1 = base.getProjection(other.getPoint1());
		double t0,t1;
		if (pos0<pos1) { t0=pos0; t1=pos1; } else { t0=pos1; t1=pos0; }
		OLine3D commonSection;
		// Segments that only touch at an end give no section.
		if (t0>=1.0) commonSection = null;
		else if (t1<=0.0) commonSection = null;
		else if (t0>=t1) commonSection = null;
		else
		{
			OPoint3D p0 = base.getPoint0();
			OPoint3D p1 = base.getPoint1();
			if (t0>0.0) p0 = base.getPoint(t0);
			if (t1<1.0) p1 = base.getPoint(t1);
			commonSection = new OLine3D(p0,p1,false);			
		} 
		if (commonSection==null) return null;
		return commonSection;
	}
	

	public final OLine3D getIntersection( final OTriangle3D other )
	{
		return getIntersectionBetween(this,other);
	}
	

	@Override
	public final String toString()
	{
		return new StringBuilder().append("[OTriangle3D:").append("p0=").append(plane.getPoint0()).
				append(",p1=").append(plane.getPoint1()).append(",p2=").append(plane.getPoint2()).append("]").toString();
	}
	

	/**
	 * Test the intersection of a line segment with a triangle.
	 * @param inputLine Do not modify this input line
	 * @param v0
	 * @param v1
	 * @param v2
	 * @return a line starting at the intersection point and going along the triangle normal,
	 * or null if there is no intersection
	 */
	public static OLine3D getTriangleIntersection( final OLine3D inputLine, final OPoint3D v0, final OPoint3D v1, final OPoint3D v2 )
	{
		final OPoint3D Q = inputLine.getPoint0(); 
		final OPoint3D QP = inputLine.getPoint1();
		final double a = Q.getX()-QP.getX();
		final double b = v1.getX()-v0.getX();
		final double c = v2.getX()-v0.getX();
		final double d = Q.getY()-QP.getY();
		final double e = v1.getY()-v0.getY();
		final double f = v2.getY()-v0.getY();
		final double g = Q.getZ()-QP.getZ();
		final double h = v1.getZ()-v0.getZ();
		final double i = v2.getZ()-v0.getZ();
		// The system is solved by Cramer's rule. det is zero when the line runs parallel to the
		// triangle plane or the triangle is degenerate, and then no hit is reported.
		double det = a*(e*i-h*f) - b*(d*i-g*f) + c*(d*h-g*e);
		if (det==0.0) return null;
		// Cofactors of the 3x3 system matrix (the first row is the triangle normal)
		final double adj00 = e*i-f*h;
		final double adj01 = -(b*i-c*h);
		final double adj02 = b*f-c*e;
		final double adj10 = -(d*i-f*g);
		final double adj11 = a*i-c*g;
		final double adj12 = -(a*f-c*d);
		final double adj20 = d*h-e*g;
		final double adj21 = -(a*h-b*g);
		final double adj22 = a*e-b*d;
		final double j = Q.getX()-v0.getX();
		final double k = Q.getY()-v0.getY();
		final double l = Q.getZ()-v0.getZ();
		// With a triangle (0,0,0),(1,0,0),(0,1,0) and a line from (0.2,0.2,1) to (0.2,0.2,-1),
		// det=2, u=0.5, v=0.2 and w=0.2, so the hit is (0.2,0.2,0).
		final double u = (adj00*j + adj01*k + adj02*l) / det;
		final double v = (adj10*j + adj11*k + adj12*l) / det;
		final double w = (adj20*j + adj21*k + adj22*l) / det;
		// u is the position along Q to QP. Only hits strictly past Q are kept, and no upper limit
		// on u is tested here.
		if (u<=0.0) return null;
		if (v<0.0) return null;
		if (w<0.0) return null;
		// v and w are barycentric weights of the two edges. Points on the edges or at the vertices
		// count as inside.
		if ((v+w)>1.0) return null;
		OPoint3D intersectionPoint = (new OPoint3D(
				v0.getX() + v*b + w*c, 
				v0.getY() + v*e + w*f, 
				v0.getZ() + v*h + w*i,
				false));
		// The returned line points along the unnormalized normal (v1-v0)x(v2-v0), so its direction
		// follows the vertex order.
		return new OLine3D(intersectionPoint,intersectionPoint.move(adj00,adj01,adj02),false);
	}
	

	/**
	 * Try to find a non zero 3D normal to an input 3D part,
	 * using the largest triangle made with its first point.
	 * @param part
	 * @return normal candidate, null if no such triangle is found
	 */
	public static OPoint3D getBestNormal( final SPart part )
	{
		// Starting below zero lets a zero-area triple be chosen when nothing larger exists. With
		// fewer than 3 coordinates, or only duplicates, null is returned.
		double bestArea = -1.0;
		int bestI = -1;
		int bestJ = -1;
		// Scratch points are reused across all pairs to avoid an allocation per pair. The part
		// must hold at least one coordinate.
		final OPoint3D p0 = OPoint3D.create();
		final OPoint3D p1 = OPoint3D.create();
		final OPoint3D p2 = OPoint3D.create();
		p0.setCoordinate(part.getCoordinate(0));
		for ( int i=1; i<part.getCoordinateCount(); i++ )
		{
			p1.setCoordinate(part.getCoordinate(i));
			if (p1.isEqual(p0)) continue;
			for ( int j=i+1; j<part.getCoordinateCount(); j++ )
			{
				p2.setCoordinate(part.getCoordinate(j));
				if (p2.isEqual(p0) || p2.isEqual(p1)) continue;
				double area = OTriangle3D.calculateArea(p0, p1, p2);
				if (area>bestArea)
				{
					bestArea = area;
					bestI = i;
					bestJ = j;
				} 
			} 
		} 
		if (bestI<0) return null;
		// p1 and p2 still hold the last visited coordinates, so the best pair is reloaded.
		p1.setCoordinate(part.getCoordinate(bestI));
		p2.setCoordinate(part.getCoordinate(bestJ));
		// Normal of the plane of the largest triangle
		final OPlane3D plane = new OPlane3D(p0,p1,p2);
		return plane.getNormal();
	}
	


}
