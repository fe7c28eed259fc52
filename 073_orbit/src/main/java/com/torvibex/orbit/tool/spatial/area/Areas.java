package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.tool.spatial.line.Lines;

/**
 * Static methods to process shapes.
 */
public final class Areas
{
    private Areas()
    {
    }


    // ******************************************************************** //
    // SURFACE AREA                                                         //
    // ******************************************************************** //

    /**
     * @param point1 First point
     * @param point2 Second point
     * @param point3 Third point
     * @return The angle between the two segments (point1,point2) and (point2,point3)
     */
    public static double getSegmentAngle(OPoint2D point1, OPoint2D point2, OPoint2D point3)
    {
        double angle1;
        double angle2;
        double delta;

        angle1 = point2.subtract(point1).getAngle();
        angle2 = point3.subtract(point2).getAngle();
        // The turn is brought back into [-PI, PI]. For example, 170 degrees followed by -170
        // degrees gives a raw -340, which becomes a left turn of +20.
        delta = angle2 - angle1;
        if (delta < -Math.PI)
        {
            delta = delta + (2.0 * Math.PI);
        }
        else if (delta > Math.PI)
        {
            delta = delta - (2.0 * Math.PI);
        }
        return delta;
    }


    /**
     * Test is the specified part is oriented clockwise. The part must be closed otherwise an exception is
     * generated.
     * @param part Part to process
     * @return {@code true} if the part is oriented clockwise otherwise {@code false}
     */
    public static boolean isPartClockwise(SPart part)
    {
        LineSegmentIterator iterator;
        LineSegment segment;
        OPoint2D p0;
        OPoint2D p1;
        OPoint2D start;
        OPoint2D p2;
        OPoint2D firstP1;
        OPoint2D firstP2;
        double sum;
        double angle;

        // The closing turn computed below joins the last segment back to the first one, so the
        // part must form a loop.
        if (!part.isClosed())
        {
            throw new IllegalArgumentException("Areas : Part " + part + " is not closed");
        }

        p0 = null;
        p1 = null;
        firstP1 = null;
        firstP2 = null;

        // Loop on all the segments of the part and evaluate the angle between each segment.
        iterator = LineSegmentIterator.fromPart(part, 0.0);
        sum = 0.0;
        while (iterator.hasNext())
        {
            segment = iterator.next();

            // If the segment is vertical, iterate to next one
            if (segment.isVertical())
            {
                continue;
            }

            start = OPoint2D.fromCoordinate(segment.getPoint0(), false);
            p2 = OPoint2D.fromCoordinate(segment.getPoint1(), false);
            // The first usable segment is kept so the loop can be closed after the iteration.
            if (p0 == null)
            {
                firstP1 = start;
                firstP2 = p2;
                p0 = firstP1;
                p1 = firstP2;
                continue;
            }

            angle = getSegmentAngle(p0, p1, p2);
            sum += angle;

            p0 = p1;
            p1 = p2;
        }

        // Add angle for first and last points
        angle = getSegmentAngle(p0, p1, firstP2);
        sum += angle;

        // If the sum is negative, the part is oriented clockwise
        if (sum <= 0.0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * @param part Part to process
     * @return the part surface area or {@code 0.0}
     */
    public static double calculatePartSurfaceArea(SPart part)
    {
        LineSegmentIterator iterator;
        LineSegment segment;
        Coordinate p0;
        Coordinate p1;
        Coordinate startPoint;
        double sum1;
        double sum2;

        // If the part is null
        if (part == null)
        {
            return 0.0;
        }

        // If the part is not closed
        if (!part.isClosed())
        {
            return 0.0;
        }

        // Loop on all the segments of the part
        iterator = LineSegmentIterator.fromPart(part, 0.0);
        startPoint = null;
        sum1 = 0.0;
        sum2 = 0.0;
        while (iterator.hasNext())
        {
            segment = iterator.next();

            // If the segment is vertical, iterate to next one
            if (segment.isVertical())
            {
                continue;
            }

            p0 = segment.getPoint0();
            p1 = segment.getPoint1();

            // Coordinates are taken relative to the first point. This keeps products small when
            // coordinates are large.
            if (startPoint == null)
            {
                startPoint = p0;
            }

            sum1 += (p0.getX() - startPoint.getX()) * (p1.getY() - startPoint.getY());
            sum2 += (p0.getY() - startPoint.getY()) * (p1.getX() - startPoint.getX());
        }

        // The absolute value makes the result independent of the part's orientation. Orientation
        // is applied by the callers.
        return 0.5 * Math.abs(sum1 - sum2);
    }


    /**
     * @param path Path to process
     * @return the path surface area or {@code 0.0}
     */
    public static double calculatePathSurfaceArea(SPath path)
    {
        SPart part;
        double area;
        double surfaceArea;

        // If the path is null
        if (path == null)
        {
            return 0.0;
        }

        // If the path is not closed
        if (!path.isClosed())
        {
            return 0.0;
        }

        area = 0.0;
        for (int partIndex = 0; partIndex < path.getPartCount(); partIndex++)
        {
            part = path.getPart(partIndex);
            surfaceArea = Areas.calculatePartSurfaceArea(part);
            // Clockwise parts add and counter-clockwise parts subtract, so holes drawn in the
            // opposite orientation reduce the total. The result is negative if the outer ring is
            // counter-clockwise.
            if (!Areas.isPartClockwise(part))
            {
                surfaceArea = -surfaceArea;
            }
            area += surfaceArea;
        }
        return area;
    }


    // ******************************************************************** //
    // RECTANGLE                                                            //
    // ******************************************************************** //

    /**
     * Check if a position is into the specified box.
     * @param x X position
     * @param y Y position
     * @param box Box
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the position is inside the specified box
     */
    public static boolean isPositionInsideBox(double x, double y, OBounds2D box, boolean withBoundary)
    {
        // An invalid box contains nothing, even when the boundary is included.
        if (!box.isValid())
        {
            return false;
        }

        if (withBoundary)
        {
            if (x >= box.getMinX() && x <= box.getMaxX() &&
                    y >= box.getMinY() && y <= box.getMaxY())
            {
                return true;
            }
        }
        else
        {
            if (x > box.getMinX() && x < box.getMaxX() &&
                    y > box.getMinY() && y < box.getMaxY())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check if a point is into the specified box.
     * @param point Point
     * @param box Box
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the point is inside the specified box
     */
    public static boolean isPointInsideBox(OPoint2D point, OBounds2D box, boolean withBoundary)
    {
        return isPositionInsideBox(point.getX(), point.getY(), box, withBoundary);
    }


    /**
     * Check if the specified segment intersects the specified box.
     * @param segment Segment to test
     * @param box Box to test
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the segment intersects the specified box
     */
    public static boolean isSegmentIntersectingBox(OLine2D segment, OBounds2D box, boolean withBoundary)
    {
        double x0;
        double y0;
        double x1;
        double y1;
        double a;
        double b;
        double c;
        double h1;
        double h2;
        double h3;
        double h4;

        if (!box.isValid())
        {
            return false;
        }

        x0 = segment.getPoint0().getX();
        y0 = segment.getPoint0().getY();
        x1 = segment.getPoint1().getX();
        y1 = segment.getPoint1().getY();

        // These quick rejections always include the boundary, whatever withBoundary is.
        if (Math.max(x0, x1) < box.getMinX())
        {
            return false;
        }
        if (Math.min(x0, x1) > box.getMaxX())
        {
            return false;
        }
        if (Math.max(y0, y1) < box.getMinY())
        {
            return false;
        }
        if (Math.min(y0, y1) > box.getMaxY())
        {
            return false;
        }

        if (isPointInsideBox(segment.getPoint0(), box, withBoundary))
        {
            return true;
        }
        if (isPointInsideBox(segment.getPoint1(), box, withBoundary))
        {
            return true;
        }

        // Line equation
        a = y1 - y0;
        b = x0 - x1;
        c = x1 * y0 - x0 * y1;

        // Test the left side function value on the four box corners
        h1 = a * box.getMinX() + b * box.getMinY() + c;
        h2 = a * box.getMaxX() + b * box.getMinY() + c;
        h3 = a * box.getMaxX() + b * box.getMaxY() + c;
        h4 = a * box.getMinX() + b * box.getMaxY() + c;

        // If all four corners lie strictly on one side, the line misses the box. Because the
        // ranges already overlap, a line crossing the box means the segment crosses it. A corner
        // lying exactly on the line counts as a hit.
        if ((h1 < 0.0) && (h2 < 0.0) && (h3 < 0.0) && (h4 < 0.0))
        {
            return false;
        }
        if ((h1 > 0.0) && (h2 > 0.0) && (h3 > 0.0) && (h4 > 0.0))
        {
            return false;
        }

        return true;
    }


    /**
     * Check if the specified (line) part described by coordinates
     * intersects the specified box.
     * @param part Part to test
     * @param box Box to test
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the part intersects the specified box
     */
    public static boolean isLinePartIntersectingBox(SPart part, OBounds2D box, boolean withBoundary)
    {
        Coordinate coordinate;
        int count;

        count = part.getCoordinateCount();
        for (int i = 0; i < count; i++)
        {
            coordinate = part.getCoordinate(i);
            if (box.containsInsideXY(coordinate.getX(), coordinate.getY()))
            {
                return true;
            }
        }

        LineSegment segment;
        OLine2D internalSegment;
        LineSegmentIterator iterator;
        iterator = LineSegmentIterator.fromPart(part, 0.0);
        while (iterator.hasNext())
        {
            segment = iterator.next();

            // If the segment is vertical, iterate to next one
            if (segment.isVertical())
            {
                continue;
            }

            internalSegment = OLine2D.fromSegment(segment);
            if (isSegmentIntersectingBox(internalSegment, box, withBoundary))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check if the specified (line) path described by coordinates
     * intersects the specified box.
     * @param path Path to test
     * @param box Box to test
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the path intersects the specified box
     */
    public static boolean isLinePathIntersectingBox(SPath path, OBounds2D box, boolean withBoundary)
    {
        for (int i = 0; i < path.getPartCount(); i++)
        {
            if (isLinePartIntersectingBox(path.getPart(i), box, withBoundary))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check if the specified box1 intersects box2. Intersection is done
     * by considering boundary.
     * @param box1 Box 1
     * @param box2 Box 2
     * @return {@code true} if boxes intersect otherwise {@code false}
     */
    public static boolean isBoxOverlappingBox(OBounds2D box1, OBounds2D box2)
    {
        if (!box1.isValid())
        {
            return false;
        }
        if (!box2.isValid())
        {
            return false;
        }

        // The comparisons are inclusive, so boxes that only share an edge or a corner overlap.
        if ((box1.getMaxX() >= box2.getMinX()) && (box1.getMinX() <= box2.getMaxX()) &&
                (box1.getMaxY() >= box2.getMinY()) && (box1.getMinY() <= box2.getMaxY()))
        {
            return true;
        }

        return false;
    }


    /**
     * Return {@code true} if box 1 contains box 2 (box2 is inside or equals box1).
     * @param box1 Box 1
     * @param box2 Box 2
     * @return {@code true} if box2 is into box1 otherwise {@code false}
     */
    public static boolean isBoxContainingBox(OBounds2D box1, OBounds2D box2)
    {
        if (!box1.isValid())
        {
            return false;
        }
        if (!box2.isValid())
        {
            return false;
        }

        // Equal boxes count as containing each other.
        if ((box2.getMinX() >= box1.getMinX()) && (box2.getMinY() >= box1.getMinY()) &&
                (box2.getMaxX() <= box1.getMaxX()) && (box2.getMaxY() <= box1.getMaxY()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Check if the specified part intersects the specified box.
     * @param part Part to test
     * @param box Box to test
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the part intersects the specified box
     */
    public static boolean isAreaPartOverlappingBox(SPart part, OBounds2D box, boolean withBoundary)
    {
        OBounds2D partBox;

        // If the box is not valid
        if (!box.isValid())
        {
            return false;
        }

        partBox = new OBounds2D();
        part.addBounds2D(partBox);
        if (!partBox.isValid())
        {
            return false;
        }

        if (!partBox.hasOverlap(box))
        {
            return false;
        }

        // This handles the case of a part lying entirely within the box.
        if (isBoxContainingBox(box, partBox))
        {
            return true;
        }

        if (isLinePartIntersectingBox(part, box, withBoundary))
        {
            return true;
        }

        // Test if the center of the box is into the part
        if (AreaContains.isPointInsideAreaPart(box.getCenterX(), box.getCenterY(), part))
        {
            return true;
        }

        return false;
    }


    /**
     * Check if the specified position is into the specified area (closed part).
     * @param x X position
     * @param y Y position
     * @param part Part
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the position is inside the specified area otherwise {@code false}
     */
    public static boolean isPositionInsideAreaPart(double x, double y, SPart part, boolean withBoundary)
    {
        OBounds2D partBox;

        // If the part is not closed
        if (!part.isClosed())
        {
            return false;
        }

        partBox = new OBounds2D();
        part.addBounds2D(partBox);
        if (!partBox.isValid())
        {
            return false;
        }

        // withBoundary only affects this bounding-box pre-filter. Points on the edge are then
        // decided by the ray test.
        if (!isPositionInsideBox(x, y, partBox, withBoundary))
        {
            return false;
        }

        return AreaContains.isPointInsideAreaPart(x, y, part);
    }


    /**
     * Check if the specified point is into the specified area (closed part).
     * @param point Point
     * @param part Part
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the point is inside the specified area otherwise {@code false}
     */
    public static boolean isPointInsideAreaPart(OPoint2D point, SPart part, boolean withBoundary)
    {
        return isPositionInsideAreaPart(point.getX(), point.getY(), part, withBoundary);
    }


    /**
     * Check if the specified coordinate is into the specified area (closed part).
     * @param coordinate Coordinate
     * @param part Part
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the coordinate is inside the specified area otherwise {@code false}
     */
    public static boolean isCoordinateInsideAreaPart(Coordinate coordinate, SPart part, boolean withBoundary)
    {
        return isPositionInsideAreaPart(coordinate.getX(), coordinate.getY(), part, withBoundary);
    }


    /**
     * Check if the specified part (area) contains the specified box (inside or equals).
     * @param part Part
     * @param box Box
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the area contains the specified box otherwise {@code false}
     */
    public static boolean isAreaPartContainingBox(SPart part, OBounds2D box, boolean withBoundary)
    {
        OBounds2D partBox;

        // If the part is not closed
        if (!part.isClosed())
        {
            return false;
        }

        partBox = new OBounds2D();
        part.addBounds2D(partBox);
        if (!partBox.isValid())
        {
            return false;
        }

        if (!partBox.hasOverlap(box))
        {
            return false;
        }

        // Any edge touching the box means the box is not entirely inside the part.
        if (isLinePartIntersectingBox(part, box, withBoundary))
        {
            return false;
        }

        // With no edge touching, the box is either entirely inside or entirely outside, so its
        // centre decides.
        return isPositionInsideAreaPart(box.getCenterX(), box.getCenterY(), part, withBoundary);
    }


    // ******************************************************************** //
    // PATH OPERATIONS                                                      //
    // ******************************************************************** //

    public static boolean intersect(SPath path1, SPath path2, boolean withBoundary)
    {
        NestedArea area;

        // Only path2 is treated as a surface. When no edges meet, each part of path1 is either
        // entirely inside it or entirely outside it, so testing one coordinate per part is enough.
        if (Lines.isPathIntersectingPath(path1, path2, withBoundary))
        {
            return true;
        }

        area = NestedAreaFactory.buildArea(path2);
        if (area == null)
        {
            return false;
        }

        for (int index1 = 0; index1 < path1.getPartCount(); index1++)
        {
            if (area.pointInside(OPoint2D.fromCoordinate(path1.getPart(index1).getStartCoordinate(), false), true))
            {
                return true;
            }
        }

        return false;
    }


    // ******************************************************************** //
    // POLYGON OPERATIONS                                                   //
    // ******************************************************************** //

    public static SPath overlap(SPath path1, SPath path2)
    {
        java.awt.geom.Area area1;
        java.awt.geom.Area area2;

        area1 = new java.awt.geom.Area(path1);
        area2 = new java.awt.geom.Area(path2);
        area1.intersect(area2);
        // An empty intersection gives null rather than an empty path.
        if (area1.isEmpty())
        {
            return null;
        }
        return new SPath(path1.getCoordinateModel(), area1.getPathIterator(null));
    }


    public static boolean overlap(SPath path, OBounds2D box, boolean withBoundary)
    {
        if (!box.isValid())
        {
            return false;
        }

        if (path == null)
        {
            return false;
        }

        if (path.getCoordinateCount() == 0)
        {
            return false;
        }

        // The cheap edge test runs first. The full intersection then covers a path lying inside
        // the box or a box lying inside the path.
        if (isLinePathIntersectingBox(path, box, withBoundary))
        {
            return true;
        }

        if (overlap(path, box.toPath2D()) != null)
        {
            return true;
        }

        return false;
    }


    /**
     * Test if the specified area contains the specified point.
     * @param point Point
     * @param area Area
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the area contains the point otherwise {@code false}
     */
    public static boolean pointInside(OPoint2D point, SPath area, boolean withBoundary)
    {
        NestedArea nestedArea;

        if (area.getPartCount() == 0)
        {
            return false;
        }

        // A single part is tested directly, without building a nested area.
        if (area.getPartCount() == 1)
        {
            return isPointInsideAreaPart(point, area.getPart(0), withBoundary);
        }

        nestedArea = NestedAreaFactory.buildArea(area);
        if (nestedArea == null)
        {
            return false;
        }

        return nestedArea.pointInside(point, withBoundary);
    }


    /**
     * Test if the specified area contains the specified coordinate.
     * @param coordinate Coordinate
     * @param area Area
     * @param withBoundary {@code true} if the boundary is included
     * @return {@code true} if the area contains the coordinate otherwise {@code false}
     */
    public static boolean pointInside(Coordinate coordinate, SPath area, boolean withBoundary)
    {
        return pointInside(new OPoint2D(coordinate.getX(), coordinate.getY(), false), area, withBoundary);
    }


    private static void addOrientedArea(NestedArea area, boolean clockwise, SPath path)
    {
        SPart part;
        boolean childClockwise;

        part = area.getPart();
        // A part from the tree must be closed, otherwise isPartClockwise throws.
        if (isPartClockwise(part) == clockwise)
        {
            path.addPart(part);
        }
        else
        {
            path.addPart(part.inverseCopy());
        }

        // Each nesting level gets the opposite orientation, so holes wind against their outer
        // ring.
        childClockwise = !clockwise;
        for (int childIndex = 0; childIndex < area.getChildCount(); childIndex++)
        {
            addOrientedArea(area.getChild(childIndex), childClockwise, path);
        }
    }


    /**
     * Force the areas orientation. Outer areas get the specified orientation
     * and each nested level gets the opposite one.
     * @param area Area to process
     * @param clockwise {@code true} if the path must be clockwise
     * @return forced orientation path
     */
    public static SPath forceOrientation(NestedArea area, boolean clockwise)
    {
        SPath path;

        if (area.getChildCount() == 0)
        {
            throw new IllegalArgumentException("Areas : Area is empty");
        }

        // The coordinate model is taken from the first outer area. The check above guarantees that
        // this area exists.
        path = new SPath(area.getChild(0).getPart().getCoordinateModel());

        for (int childIndex = 0; childIndex < area.getChildCount(); childIndex++)
        {
            addOrientedArea(area.getChild(childIndex), clockwise, path);
        }

        return path;
    }


    /**
     * Force the areas orientation. Outer areas get the specified orientation
     * and each nested level gets the opposite one.
     * @param path Path to process
     * @param clockwise {@code true} if the path must be clockwise
     * @return the reoriented path, or the specified path if no nested area can be built
     */
    public static SPath forceOrientation(SPath path, boolean clockwise)
    {
        // Build the inside map of the path
        NestedArea area;
        SPath result;

        area = NestedAreaFactory.buildArea(path);
        if (area == null)
        {
            // The input instance itself is returned, not a copy.
            return path;
        }

        result = new SPath(path.getCoordinateModel());

        for (int childIndex = 0; childIndex < area.getChildCount(); childIndex++)
        {
            addOrientedArea(area.getChild(childIndex), clockwise, result);
        }

        return result;
    }


    /**
     * @param path Path to process
     * @return the path surface area or {@code 0.0}
     */
    public static double calculateSurfaceArea(SPath path)
    {
        NestedArea area;

        // If the path is not closed
        if (!path.isClosed())
        {
            return 0.0;
        }

        // Create a nested area to calculate the complete surface area
        area = NestedAreaFactory.buildArea(path);
        if (area == null)
        {
            return 0.0;
        }

        return area.getSurfaceArea();
    }


    /**
     * Compute surface area by using the part one.
     * @param path Path to process
     * @return surface area for the specified path
     */
    public static double calculateSurfaceArea2(SPath path)
    {
        SPart part;
        double area;
        double surfaceArea;

        // If the path is not closed
        if (!path.isClosed())
        {
            return 0.0;
        }

        area = 0.0;
        for (int partIndex = 0; partIndex < path.getPartCount(); partIndex++)
        {
            part = path.getPart(partIndex);
            surfaceArea = Areas.calculatePartSurfaceArea(part);
            if (!Areas.isPartClockwise(part))
            {
                surfaceArea = -surfaceArea;
            }
            area += surfaceArea;
        }

        return area;
    }


    public static boolean check(SPath path1, boolean areaCheck1, SPath path2, boolean areaCheck2)
    {
        if (areaCheck1 && areaCheck2)
        {
            if (overlap(path1, path2) != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        if ((areaCheck1 == false) && (areaCheck2 == false))
        {
            return Lines.isPathIntersectingPath(path1, path2, true);
        }

        // The path flagged as an area is always passed second, because intersect tests points only
        // against its second argument.
        return intersect(areaCheck1 ? path2 : path1, areaCheck1 ? path1 : path2, true);
    }


    /**
     * @param parts Array of parts to union
     * @return path corresponding to the union of the parts
     */
    public static SPath join(SPart[] parts)
    {
        java.awt.geom.Area area1;

        if (parts.length == 0)
        {
            return null;
        }

        if (parts.length == 1)
        {
            // A single part skips the union, so its coordinates are kept as they are.
            return SPath.fromPart(parts[0]);
        }

        area1 = new java.awt.geom.Area(SPath.fromPart(parts[0]));
        for (int index = 1; index < parts.length; index++)
        {
            area1.add(new java.awt.geom.Area(SPath.fromPart(parts[index])));
        }
        // The union is rebuilt with the coordinate model of the first part.
        return new SPath(parts[0].getCoordinateModel(), area1.getPathIterator(null));
    }


    /**
     * @param areas Array of areas to union
     * @return path corresponding to the union of the areas
     */
    public static SPath join(SPath[] areas)
    {
        java.awt.geom.Area area1;

        if (areas.length == 0)
        {
            return null;
        }

        if (areas.length == 1)
        {
            // The same instance is returned, not a copy.
            return areas[0];
        }

        area1 = new java.awt.geom.Area(areas[0]);
        for (int index = 1; index < areas.length; index++)
        {
            area1.add(new java.awt.geom.Area(areas[index]));
        }
        return new SPath(areas[0].getCoordinateModel(), area1.getPathIterator(null));
    }


    /**
     * @param area AWT Area
     * @param coordinateIterator Iterator on the coordinates to test
     * @return {@code true} if one of the coordinates is into the specified area
     */
    private static boolean anyCoordinateInside(java.awt.geom.Area area, CoordinateIterator coordinateIterator)
    {
        Coordinate coordinate;

        while (coordinateIterator.hasNext())
        {
            coordinate = coordinateIterator.next();
            if (area.contains(coordinate.getX(), coordinate.getY()))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Check if two areas overlap in 2D.
     * @param path Path
     * @param area AWT Area
     * @param algorithm Algorithm used by the user
     * @param objectQuery Object query
     * @return {@code true} if the specified area and the shape of the object overlap
     */
    public static boolean hasOverlap(SPath path, java.awt.geom.Area area, int algorithm, SpatialObject objectQuery)
    {
        SPath path2;

        // Algorithm 0 tests object vertices only. Algorithm 1 treats the object as a line, and
        // algorithm 2 treats it as an area. Any other value gives false. The area argument is used
        // only for the vertex test, and path is used for the full check.
        if (algorithm == 0)
        {
            return anyCoordinateInside(area, objectQuery.getCoordinateIterator());
        }
        else if (algorithm == 1)
        {
            // Test first if any object coordinate is in the area before building full shape
            if (anyCoordinateInside(area, objectQuery.getCoordinateIterator()))
            {
                return true;
            }

            path2 = objectQuery.getPath();
            if (path2 == null)
            {
                return false;
            }

            return Areas.check(path, true, path2, false);
        }
        else if (algorithm == 2)
        {
            // Test first if any object coordinate is in the area before building full shape
            if (anyCoordinateInside(area, objectQuery.getCoordinateIterator()))
            {
                return true;
            }

            path2 = objectQuery.getPath();
            if (path2 == null)
            {
                return false;
            }

            return Areas.check(path, true, path2, true);
        }
        else
        {
            return false;
        }
    }
}
