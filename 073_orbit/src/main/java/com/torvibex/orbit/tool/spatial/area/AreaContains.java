package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

/**
 * This class is used to determine if a position (x,y) is into an area.
 * The algorithm used to test the position consists in emitting a projection and to
 * count the number of crossings with the edge of the polygon.
 */
public final class AreaContains
{
    /** No contructor available, this class is 'static'. **/
    private AreaContains()
    {
    }


    /**
     * Test if the specified segment intersect the projection from the
     * specified coordinate with an horizontal ray towards the right of the point.
     * @param segment Segment
     * @param x X coordinate
     * @param y Y coordinate
     * @return {@code true} if the segment and the ray intersect otherwise {@code false}
     */
    private static boolean isRayCrossingSegment(LineSegment segment, double x, double y)
    {
        double segmentY1;
        double segmentY2;
        double deltaY;
        double ratio;
        double segmentX1;

        // Test if the segment is horizontal
        segmentY1 = segment.getPoint0().getY();
        segmentY2 = segment.getPoint1().getY();
        // Horizontal edges never count as crossings. Skipping them also avoids dividing by zero in
        // the ratio below.
        if (segmentY2 == segmentY1)
        {
            return false;
        }

        // Get the horizontal projection ratio corresponding to the Y (north) coordinate
        deltaY = y - segmentY1;
        // This is the fraction along the segment, from point0, at which the segment reaches y. For
        // example, Y1=0, Y2=10 and y=4 give 0.4.
        ratio = deltaY / (segmentY2 - segmentY1);

        // If the segment does not intersect the Y Value
        if (segmentY2 > segmentY1)
        {
            if (ratio < 0.0)
            {
                return false;
            }
            if (ratio >= 1.0)
            {
                return false;
            }
        }
        else
        {
            if (ratio <= 0.0)
            {
                return false;
            }
            if (ratio > 1.0)
            {
                return false;
            }
        }

        // Get the X value for the Y value of the projection
        segmentX1 = segment.getPoint0().getX();

        // And check if the coordinate on the left of the segment
        if (x < (segmentX1 + ratio * (segment.getPoint1().getX() - segmentX1)))
        {
            return true;
        }

        return false;
    }


    /**
     * This function tests if the specified coordinate (x,y) is inside
     * the specified part. If the part is null, has less than three segments
     * or is not closed, {@code false} is returned.
     * @param x X coordinate to test
     * @param y Y coordinate to test
     * @param part Part containing the line to inspect
     * @return <i>true</i> if the coordinate is inside otherwise <i>false</i>
     */
    public static boolean isPointInsideAreaPart(double x, double y, SPart part)
    {
        LineSegmentIterator iterator;
        LineSegment segment;
        int crossingCount = 0;

        // If the part is null
        if (part == null)
        {
            return false;
        }

        // If the part does not have at least three segments
        if (part.getSegmentCount() < 3)
        {
            return false;
        }

        // If the part is not closed
        if (!part.isClosed())
        {
            return false;
        }

        // Loop on all the segments of the part
        iterator = LineSegmentIterator.fromPart(part, 0.0);
        while (iterator.hasNext())
        {
            segment = iterator.next();

            // If the segment and the ray projection towards right intersect
            if (isRayCrossingSegment(segment, x, y))
            {
                crossingCount++;
            }
        }

        // An odd count of crossings means a (x,y) position is inside
        if ((crossingCount % 2) == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * This function tests if the specified coordinate (x,y) is inside
     * the specified path. If the path is null, has no part or is not
     * closed, {@code false} is returned.
     * @param x X coordinate to test
     * @param y Y coordinate to test
     * @param path Path containing the line to inspect
     * @return <i>true</i> if the coordinate is inside otherwise <i>false</i>
     */
    public static boolean isPointInsideAreaPath(double x, double y, SPath path)
    {
        int crossingCount = 0;

        // If the path is null
        if (path == null)
        {
            return false;
        }

        // If the path does not have parts
        if (path.getPartCount() == 0)
        {
            return false;
        }

        // If the path is not closed
        if (!path.isClosed())
        {
            return false;
        }

        // Loop on all the segments of the path
        {
            LineSegmentIterator iterator;
            LineSegment segment;
            iterator = LineSegmentIterator.fromPath(path, 0.0);
            while (iterator.hasNext())
            {
                segment = iterator.next();

                // If the segment and the ray projection towards right intersect
                if (isRayCrossingSegment(segment, x, y))
                {
                    crossingCount++;
                }
            }
        }

        // An odd count of crossings means a (x,y) position is inside
        if ((crossingCount % 2) == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * This function tests if the specified point (x,y) is inside
     * the specified closed path.
     * @param path Path
     * @param x X coordinate
     * @param y Y coordinate
     * @return <i>true</i> if the point is inside
     */
    public static boolean contains(SPath path, double x, double y)
    {
        // The arguments are passed in the order isPointInsideAreaPath expects, which differs from
        // this method's order.
        return isPointInsideAreaPath(x, y, path);
    }
}
