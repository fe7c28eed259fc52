package com.torvibex.orbit.core.spath.clip;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * @description
 *   Retrieves a clipped view of the specified path.
 */
public final class ClipPath {

  // Private Data

  private static int flatness = 4;

  // Private Methods

  /**
   * @description
   *   Returns the intersection point of two segments, or null if they are
   *   parallel or do not intersect.
   */
  private static Point2D.Double intersectSegments(Segment segmentA, Segment segmentB) {
    // Make sure they are not parallel
    if (segmentA.isParallel(segmentB, 0.000001)) return null;

    // Evaluate where the point would be
    double valueA = segmentA.intersectionParameter(segmentB, 0.000001);

    // If the parameter is outside this segment, then return null
    if ((valueA < 0.0) || (valueA > 1.0)) return null;

    // Evaluate where the point would be
    double valueB = segmentB.intersectionParameter(segmentA, 0.000001);

    // If the parameter is outside this segment, then return null
    if ((valueB < 0.0) || (valueB > 1.0)) return null;

    // Calculate the x and y for the point indicated
    double pointX = segmentA.pointX(valueA);
    // Both parameters lie in [0, 1], so the point from segment A matches the one from segment B
    // within tolerance.
    double pointY = segmentA.pointY(valueA);

    // Create this point
    return new Point2D.Double(pointX, pointY);
  } 

  /**
   * @description
   *   Add the specified line, clipped to the specified rectangle.
   *
   * At most one line is added: the part of the line inside the rectangle.
   * Nothing is added if no such part can be found.
   */
  private static void clipLineToRect(Line2D.Double line,
                                     Rectangle2D.Double rect,
                                     Segment[] segments,
                                     ArrayList<Shape> shapeList) {
    // Decompose the coordinates of this this line
    double startX = line.x1;
    double startY = line.y1;
    double endX = line.x2;
    double endY = line.y2;

    // Determine if the line is in the rectangle
    boolean containsStart = rect.contains(startX, startY);
    // Rectangle2D.contains excludes the max x and max y edges, so an end lying exactly on those
    // edges counts as outside.
    boolean containsEnd = rect.contains(endX, endY);

    // If both ends are inside, then immediately return this line
    if (containsStart && containsEnd) {
      // This line is wholly inside the area rect
      shapeList.add(new Line2D.Double(startX, startY, endX, endY));

      // Get out now
      return;
    }

    // We are now going to construct an intersection or two, so
    // create the segment that we will use to calculate intersections
    Segment segment = new Segment(startX, startY, endX, endY);

    // We first try to grab up all of the side intersections
    Segment sideLeft = segments[0]; 
    Segment sideTop =  segments[1];
    Segment sideRight =  segments[2];
    // segments[0] runs along minY from minX to maxX, [1] along maxX, [2] along maxY back to minX,
    // and [3] along minX back to minY.
    Segment sideBottom = segments[3];

    // Variables to receive the intersection coordinates
    Point2D.Double pointA = null;
    Point2D.Double pointB = null;

    // Test each of the segments, and say if no intersection
    Point2D.Double intersect = intersectSegments(segment, sideLeft);
    if (intersect != null) {
      if (pointA == null) {
        // pointA keeps the first hit in the order of segments.
        pointA = intersect;
      } else if ((pointB == null) || (intersect.distanceSq(pointA) > pointB.distanceSq(pointA))) {
        // pointB keeps the later hit farthest from pointA. A line through a corner hits two
        // sides at the same point, so a start or end on the min corner is not taken for the
        // other end.
        pointB = intersect;
      }
    }
    intersect = intersectSegments(segment, sideTop);
    if (intersect != null) {
      if (pointA == null) {
        pointA = intersect;
      } else if ((pointB == null) || (intersect.distanceSq(pointA) > pointB.distanceSq(pointA))) {
        pointB = intersect;
      }
    }
    intersect = intersectSegments(segment, sideRight);
    if (intersect != null) {
      if (pointA == null) {
        pointA = intersect;
      } else if ((pointB == null) || (intersect.distanceSq(pointA) > pointB.distanceSq(pointA))) {
        pointB = intersect;
      }
    }
    intersect = intersectSegments(segment, sideBottom);
    if (intersect != null) {
      if (pointA == null) {
        pointA = intersect;
      } else if ((pointB == null) || (intersect.distanceSq(pointA) > pointB.distanceSq(pointA))) {
        pointB = intersect;
      }
    }

    // We need to indicate the two points of the resulting line
    double resultX1;
    double resultY1;
    double resultX2;
    double resultY2;

    // There are three possible configurations to evaluate now

    // CASE 1.  The input line leaves the rectangle
    if (containsStart) {
      // The first intersection is used
      if (pointA == null) {
        // There is no line segment to add
        return;
      }

      // A start on an edge is itself a hit, so the hit farther from the start is the exit
      if ((pointB != null) && (pointB.distanceSq(startX, startY) > pointA.distanceSq(startX, startY))) {
        pointA = pointB;
      }

      // The result should be the line segment that starts inside and exits
      resultX1 = startX;
      resultY1 = startY;
      // The chosen hit is used when the start is inside. A corner exit records the same point
      // twice, which gives the same result.
      resultX2 = pointA.x;
      resultY2 = pointA.y;

    // CASE 2.  The input line enters the rectangle
    } else if (containsEnd) {
      // If here is no intersect, we should add nothing
      if (pointA == null) {
        // There is no line segment to add
        return;
      }

      // An end on an edge is itself a hit, so the hit farther from the end is the entry
      if ((pointB != null) && (pointB.distanceSq(endX, endY) > pointA.distanceSq(endX, endY))) {
        pointA = pointB;
      }

      // The result should be the line segment that enters and ends inside
      resultX1 = pointA.x;
      // The hit farther from the end is used when the end is inside.
      resultY1 = pointA.y;
      resultX2 = endX;
      resultY2 = endY;

    // CASE 3.  The input line may or may not enter and exit the area
    } else {
      // The line segment must enter and exit
      if (pointB == null) {
        // Either an edge case, or just did not intersect rectangle
        return;
      }

      // If here are two identical intersection points, we should
      // consider as just touching and add nothing
      if ((pointA.x == pointB.x) && (pointA.y == pointB.y)) {
        // There is no line segment to add
        return;
      }

      // The result should be the line segment that enters and exits
      resultX1 = pointA.x;
      // The points are in side order, not in line order, so this line may run opposite to the
      // input.
      resultY1 = pointA.y;
      resultX2 = pointB.x;
      resultY2 = pointB.y;
    }

    // Create the line using the specified coordinates
    shapeList.add(new Line2D.Double(resultX1, resultY1, resultX2, resultY2));
  }

  // Public Methods

  /**
   * @description
   *   Returns the path clipped to the specified rectangle.
   *
   * Returns null if no portion of the path is contained within the rect.
   */
  public static SPath clipLine(SPath path, Rectangle2D.Double pathBounds,
                               Rectangle2D.Double rect, boolean isFlattened) {
    // Bail if this rectangle has no intersect
    if (!rect.intersects(pathBounds)) return null;

    // Here are the viewable edge segments for intersection
    double edgeX1 = rect.getMinX();
    double edgeY1 = rect.getMinY();
    double edgeX2 = rect.getMaxX();
    double edgeY2 = rect.getMaxY();
    // The edges are built from rect's min and max in a closed loop, each ending where the next
    // starts.
    Segment left = new Segment(edgeX1, edgeY1, edgeX2, edgeY1);
    Segment top = new Segment(edgeX2, edgeY1, edgeX2, edgeY2);
    Segment right = new Segment(edgeX2, edgeY2, edgeX1, edgeY2);
    Segment bottom = new Segment(edgeX1, edgeY2, edgeX1, edgeY1);
    Segment[] segments = { left, top, right, bottom };

    // Create an array to hold the clipped components
    ArrayList<Shape> shapeList = new ArrayList<Shape>();

    // Extract the line vertices on a pass through the path
    PathIterator iterator = path.getPathIterator(null);

    // If requested, flatten the path
    if (isFlattened) {
      // Pave this path first
      iterator = new FlatteningPathIterator(iterator, 0.0, flatness);
    }

    // Create an object to use to communicate with clipping methods
    Line2D.Double line = new Line2D.Double();
    // Holders are reused for every segment, so quads and cubics are cloned when stored. A flatness
    // of 0.0 with a limit of 4 splits every curve into 2^4 = 16 lines, so a flattened path brings
    // no quads or cubics here.
    QuadCurve2D.Double quad = new QuadCurve2D.Double();
    CubicCurve2D.Double cubic = new CubicCurve2D.Double();

    // Starting coordinates are undefined, but will never be used when nec.
    double closeX = 0.0;
    double closeY = 0.0;
    double prevX = 0.0;
    // A PathIterator always starts with SEG_MOVETO, so these zeros are overwritten before a
    // segment uses them.
    double prevY = 0.0;

    // Allocate storage for the pathiterator to pass back coordinates
    double[] coordinates = new double[6];

    // Add every non-MOVETO coordinate to the end of this list
    while (!iterator.isDone()) {

      // Get the segment data
      int segmentType = iterator.currentSegment(coordinates);

      // Adjust the line differently, depending on this next coordinate
      if (segmentType == PathIterator.SEG_LINETO) {
        // Add this segment to the path
        line.x1 = prevX;
        line.y1 = prevY;
        line.x2 = coordinates[0];
        line.y2 = coordinates[1];

        // Remember the last coordinate
        prevX = line.x2;
        // The position moves on even when the segment misses rect, so the next segment starts in
        // the right place.
        prevY = line.y2;

        // If the segment intersects, then clip it
        if (line.intersects(rect)) {
          // Add the line, clipped to the specified rectangle
          clipLineToRect(line, rect, segments, shapeList);
        }

      // Adjust the quad differently, depending on this next coordinate
      } else if (segmentType == PathIterator.SEG_QUADTO) {
        // Add this segment to the path
        quad.x1 = prevX;
        quad.y1 = prevY;
        quad.ctrlx = coordinates[0];
        quad.ctrly = coordinates[1];
        quad.x2 = coordinates[2];
        quad.y2 = coordinates[3];

        // Remember the last coordinate
        prevX = quad.x2;
        prevY = quad.y2;

        // If the segment intersects, then clip it
        if (quad.intersects(rect)) {
          // Add into the shape array
          shapeList.add((QuadCurve2D.Double)(quad.clone()));
        }

      // Cubic curves are kept whole when they intersect
      } else if (segmentType == PathIterator.SEG_CUBICTO) {
        // Add this segment to the path
        cubic.x1 = prevX;
        cubic.y1 = prevY;
        cubic.ctrlx1 = coordinates[0];
        cubic.ctrly1 = coordinates[1];
        cubic.ctrlx2 = coordinates[2];
        cubic.ctrly2 = coordinates[3];
        cubic.x2 = coordinates[4];
        cubic.y2 = coordinates[5];

        // Remember the last coordinate
        prevX = cubic.x2;
        prevY = cubic.y2;

        // If the segment intersects, then keep it
        if (cubic.intersects(rect)) {
          // The clone is needed because cubic is overwritten by the next SEG_CUBICTO.
          shapeList.add((CubicCurve2D.Double)(cubic.clone()));
        }

      // Retrieve the closing movement distance for each closepath
      } else if (segmentType == PathIterator.SEG_MOVETO) {
        // MOVETO indicates the prev line closing coordinate
        closeX = coordinates[0];
        // The subpath start is kept so that SEG_CLOSE can draw the closing edge back to it.
        closeY = coordinates[1];

        // Closing now will close the last line
        prevX = closeX;
        prevY = closeY;

      // Handle all closepoint messages
      } else if (segmentType == PathIterator.SEG_CLOSE) {
        // The last CLOSE is not needed
        if ((prevX != closeX) || (prevY != closeY)) {
          // Add this segment to the path
          line.x1 = prevX;
          // The closing edge is clipped like any line. When the last point already equals the
          // subpath start, nothing is added.
          line.y1 = prevY;
          line.x2 = closeX;
          line.y2 = closeY;

          // Remember the last coordinate
          prevX = closeX;
          prevY = closeY;

          // If the segment intersects, then clip it
          if (line.intersects(rect)) {
            // Add the line, clipped to the indicated rectangle
            clipLineToRect(line, rect, segments, shapeList);
          }
        }
      }

      // Move to the next segment
      iterator.next();
    }

    // Count the shapes available to us
    int count = shapeList.size();

    // Return null if we have nothing to return
    if (count == 0) return null;

    // Get the coordinate model of the path
    CoordinateModel coordinateModel = path.getCoordinateModel();

    // Create a new path representing the clipped result
    SPath newPath = new SPath(coordinateModel);

    // Turn each of these components into path segments
    for (int index = 0; index < count; index++) {
      // Get the shape
      Shape shape = (shapeList.get(index));

      // Encode a simple line
      if (shape instanceof Line2D.Double) {
        // Cast to a line shape
        Line2D.Double line1 = (Line2D.Double)shape;

        // If the line begins at the same coordinate as where we are, then
        // MOVETO is unnecessary and can be skipped
        if (newPath.isEmpty() || (line1.x1 != prevX) || 
                                 (line1.y1 != prevY)) {
          // prevX still holds the last iterator position here. newPath.isEmpty() forces the first
          // MOVETO, and pieces that meet end to start are joined without a new MOVETO.
          newPath.moveTo(coordinateModel.createXY(line1.x1, line1.y1));
        }

        // Add this line
        newPath.lineTo(coordinateModel.createXY(line1.x2, line1.y2));

        // Remember where we start from next time
        prevX = line1.x2;
        prevY = line1.y2;

      // Encode a quadcurve with the various quad curve coordinates
      } else if (shape instanceof QuadCurve2D.Double) {
        // Cast to a quad shape
        QuadCurve2D.Double quad2 = (QuadCurve2D.Double)shape;

        // If the line begins at the same coordinate as where we are, then
        // MOVETO is unnecessary and can be skipped
        if (newPath.isEmpty() || (quad2.x1 != prevX) || 
                                 (quad2.y1 != prevY)) {
          newPath.moveTo(coordinateModel.createXY(quad2.x1, quad2.y1));
        }

        // Add this quad
        newPath.quadTo(coordinateModel.createXY(quad2.ctrlx, quad2.ctrly),
                       coordinateModel.createXY(quad2.x2, quad2.y2));

        // Remember where we start from next time
        prevX = quad2.x2;
        prevY = quad2.y2;

      // Encode a cubic curve with the various cubic curve coordinates
      } else if (shape instanceof CubicCurve2D.Double) {
        // Cast to a cubic shape
        CubicCurve2D.Double cubic2 = (CubicCurve2D.Double)shape;

        // If the line begins at the same coordinate as where we are, then
        // MOVETO is unnecessary and can be skipped
        if (newPath.isEmpty() || (cubic2.x1 != prevX) || 
                                 (cubic2.y1 != prevY)) {
          newPath.moveTo(coordinateModel.createXY(cubic2.x1, cubic2.y1));
        }

        // Add this cubic
        newPath.cubicTo(coordinateModel.createXY(cubic2.ctrlx1, cubic2.ctrly1),
                        coordinateModel.createXY(cubic2.ctrlx2, cubic2.ctrly2),
                        coordinateModel.createXY(cubic2.x2, cubic2.y2));

        // Remember where we start from next time
        prevX = cubic2.x2;
        prevY = cubic2.y2;
      }
    }

    // Return the path clipped to the specified rectangle
    return newPath;
  }

  /**
   * @description
   *   Returns a SPath representing the intersection with the rectangle.
   *
   * Returns null if the areas do not intersect.
   */
  public static SPath clipArea(SPath path, Rectangle2D.Double pathBounds,
                               Rectangle2D.Double rect) {
    // Bail if this rectangle has no intersect
    if (!rect.intersects(pathBounds)) return null;

    // Create a wrapper for the shape
    Area area = new Area(path);

    // Intersect this area with the specified rect
    area.intersect(new Area(rect));

    // Return null if the area has nothing left
    if (area.isEmpty()) return null;

    // Return a new area built with this area
    return new SPath(path.getCoordinateModel(), area);

  }

  /**
   * Only static methods; no instances.
   */
  private ClipPath() {}

}
