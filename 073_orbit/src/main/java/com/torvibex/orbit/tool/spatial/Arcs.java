/*
 * Builds polyline approximations of elliptical arcs and full ellipses, as an SPart or as a
 * single-part SPath. Every variant ends up in the center/angle/axes createArcPart. That method
 * samples points on an axis-aligned ellipse, rotates them and moves them onto the center, then
 * links them with moveTo and lineTo. The two-coordinate variants first derive the angle and both
 * axes from a center and a major-axis end point. The ellipse variants sweep a full 2π from angle
 * 0.
 */
package com.torvibex.orbit.tool.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class Arcs {


    /**
     * Sweeps from startAngle by arcAngle radians, so a negative arcAngle runs the other way round.
     * The angle parameter turns the major axis away from the x axis.
     */
    public static SPart createArcPart(CoordinateModel cm, Coordinate center, double angle, double majorAxis, double minorAxis, double startAngle, double arcAngle) {
		
		SPart arc = new SPart(cm);
		
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		
		// Rotates each sampled point by angle, then translates it to the center.
		AffineTransform transform = new AffineTransform(cos, sin, -sin, cos, center.getX(), center.getY());
		
		Point2D.Double pt = new Point2D.Double();
		
		// Roughly 20 facets per π of sweep, never fewer than 10. A full ellipse (2π) gets 40
		// facets and 41 points, π/2 gets ceil(10)=10, and a negative sweep also falls back to 10.
		int facets = Math.max(10, (int)Math.ceil((arcAngle / Math.PI) * 20));
		
		for (int i=0;i<=facets;i++) {

			// The parameter angles are evenly spaced, and i == facets lands exactly on startAngle
			// + arcAngle.
			double a = startAngle + (arcAngle * i / facets);

			pt.x = majorAxis * Math.cos(a);
			pt.y = minorAxis * Math.sin(a);
			
			// The single Point2D is overwritten in place for each sample. Its x and y are passed
			// as numbers into a new Coordinate before the next step.
			transform.transform(pt, pt);

			Coordinate coordinate = cm.createXY(pt.x, pt.y);
			
			if (i == 0) {

				arc.moveTo(coordinate);
				
			} else {
				
				arc.lineTo(coordinate);
				
			}
		}
		
		// Because the comparison is exact, only an arcAngle equal to 2π closes the part, which is
		// what the ellipse methods pass.
		if (arcAngle == 2 * Math.PI && !arc.isClosed()) {
			
			arc.close();
			
		}
		
		return arc;
	}
    
    
    public static SPath createArc(CoordinateModel cm, Coordinate center, double angle, double majorAxis, double minorAxis, double startAngle, double arcAngle) {

    	return SPath.fromPart(createArcPart(cm, center, angle, majorAxis, minorAxis, startAngle, arcAngle));
    	
    }

    
    public static SPath createArc(CoordinateModel cm, Coordinate c1, Coordinate c2, double minorRatio, double startAngle, double arcAngle) {
    
    	return SPath.fromPart(createArcPart(cm, c1, c2, minorRatio, startAngle, arcAngle));
    	
    }
    
    
    /**
     * c1 is the center and c2 the end of the major axis, so the axis direction and length come
     * from c1→c2. For example, c1 (0,0), c2 (3,4) and minorRatio 0.5 give angle atan2(4,3),
     * majorAxis 5 and minorAxis 2.5.
     */
    public static SPart createArcPart(CoordinateModel cm, Coordinate c1, Coordinate c2, double minorRatio, double startAngle, double arcAngle) {
    
		double angle = Math.atan2(c2.getY() - c1.getY(), c2.getX() - c1.getX());
		
		double majorAxis = new Point2D.Double(c2.getX(), c2.getY()).distance(new Point2D.Double(c1.getX(), c1.getY()));
		double minorAxis = majorAxis * minorRatio;
		
		return createArcPart(cm, c1, angle, majorAxis, minorAxis, startAngle, arcAngle);
		
    }
    
    
    public static SPath createEllipse(CoordinateModel cm, Coordinate center, double angle, double majorAxis, double minorAxis) {
    	
    	return SPath.fromPart(createEllipsePart(cm, center, angle, majorAxis, minorAxis));
    	
    }

    
    public static SPart createEllipsePart(CoordinateModel cm, Coordinate center, double angle, double majorAxis, double minorAxis) {
    	
    	return createArcPart(cm, center, angle, majorAxis, minorAxis, 0, 2 * Math.PI);
    	
    }
    
    
    public static SPath createEllipse(CoordinateModel cm, Coordinate c1, Coordinate c2, double minorRatio) {
    	
    	return SPath.fromPart(createEllipsePart(cm, c1, c2, minorRatio));
    	
    }

    
    /**
     * Derives angle and axes from c1 and c2 exactly as the two-coordinate createArcPart does, but
     * for a full ellipse.
     */
    public static SPart createEllipsePart(CoordinateModel cm, Coordinate c1, Coordinate c2, double minorRatio) {
    	
		double angle = Math.atan2(c2.getY() - c1.getY(), c2.getX() - c1.getX());
		
		double majorAxis = new Point2D.Double(c2.getX(), c2.getY()).distance(new Point2D.Double(c1.getX(), c1.getY()));
		double minorAxis = majorAxis * minorRatio;
		
		return createEllipsePart(cm, c1, angle, majorAxis, minorAxis);
		
    }
    
    
    private Arcs() {
    }


}
