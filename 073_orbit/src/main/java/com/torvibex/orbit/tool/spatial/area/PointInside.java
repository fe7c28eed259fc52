package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is responsible for calculating a point on the interior of a
 * 2D area, which is generally some distance from the perimeter of that area
 */
public final class PointInside {
    /**
     * Extract a point inside an area or null if a point cannot be determined.
     * Rays are cast at several angles through the centre of the shape bounds,
     * and the midpoint of the longest inside segment found is returned
     * @param path The SPath to extract point inside to
     * @return The point inside, null if a point cannot be determined
     */
    public static OPoint2D getPointInside( final SPath path ) {
        if( path == null ) {
            return null;
        }
        if( path.getPartCount() == 0 ) {
            return null;
        }
        // Only a closed path is searched; an open one gives null.
        if( !path.isClosed() ) {
            return null;
        }
        final OBounds2D bounds = path.addBounds2D( new OBounds2D() );
        final OPoint2D p0;
        if( !bounds.isValid() ) {
            p0 = null;
        } else {
            // Start from the centre and fire rays at various angles
            final double midX = ( bounds.getMinX() + bounds.getMaxX() ) * 0.5d;
            final double midY = ( bounds.getMinY() + bounds.getMaxY() ) * 0.5d;
            p0 = new OPoint2D( midX, midY, false );
        }
        if( p0 == null ) {
            return null;
        }
        // The midpoint of the largest inside segment found so far
        OPoint2D largestSegment = null;
        double largestDistance = 0d;
        for( int row = 0; row < 4; row++ ) {
            // Rays at 0, 45, 90 and 135 degrees
            double directionAngle = row * Math.PI / 4d;

            // p1 only fixes the direction of the ray, 100 units from the centre.
            final OPoint2D p1 = new OPoint2D( p0.getX() + 100d * Math.cos( directionAngle ),
                                              p0.getY() + 100d * Math.sin( directionAngle ),
                                              false );

            final OLine2D rayLine = new OLine2D( p0, p1, false );
            // List of the projections of all intersections with the path
            // onto the ray
            final List<Double> listT = new ArrayList<Double>();
            // Iterate through the paths and get all the intersection
            for( int i = 0; i < path.getPartCount(); i++ ) {
                final SPart part = path.getPart( i );
                for( final LineSegmentIterator iterator = LineSegmentIterator.fromPart( part, 0d ); iterator.hasNext(); ) {
                    final LineSegment segment = iterator.next();
                    // Get the two end points of the segment
                    final OPoint2D point0 = OPoint2D.fromCoordinate( segment.getPoint0(), false );
                    final OPoint2D point1 = OPoint2D.fromCoordinate( segment.getPoint1(), false );
                    // Skip degenerate segments
                    if( point1.isEqual( point0 ) ) {
                        continue;
                    }
                    final OLine2D line = new OLine2D( point0, point1, false );
                    // Skip segments parallel to the ray
                    if( line.isParallel( rayLine ) ) {
                        continue;
                    }
                    // Get the intersection of the segment and the ray as a
                    // parameter along the segment
                    double t = line.getIntersection( rayLine );
                    // The intersection lies outside the segment
                    if( t < 0d || t > 1d ) {
                        continue;
                    }
                    // The intersection point on the segment
                    final OPoint2D p = line.getPoint( t );
                    // Its position along the ray
                    final double u = rayLine.getProjection( p );
                    listT.add( new Double( u ) );
                }
            }
            // Sort the list by the intersection
            Collections.sort( listT );

            // Consecutive pairs of intersections bound the inside segments
            final double[] tList = new double[listT.size()];
            for( int idx = 0; idx < tList.length; idx++ ) {
                tList[idx] = listT.get( idx ) .doubleValue();
            }
            // Sorted crossings are taken two at a time as entry and exit. Crossings at u = -3, -1,
            // 2, 6 give spans of 2 and 4, and the longer gives the midpoint u = 4.
            for( int idx = 0, p = 0, n = Numbers.divInt( tList.length, 2 ); idx < n; idx++ ) {
                // Get the two points, which are presumed to be in order
                final double u0 = tList[p++];
                final double u1 = tList[p++];
                double maxSegmentDistance = u1 - u0;
                // The first span is always taken, even one of zero length, so a result exists
                // whenever any ray has two crossings.
                if( ( largestSegment == null ) || ( maxSegmentDistance > largestDistance ) ) {
                    // Take the point halfway through the segment
                    largestSegment = rayLine.getPoint( 0.5d * ( u0 + u1 ) );
                    largestDistance = maxSegmentDistance;
                }
            }
        }
        // Null if no ray had at least two crossings.
        return largestSegment;
    }
    /**
     * Constructor. The PointInside class cannot be instantiated
     */
    private PointInside() {
    }
}
