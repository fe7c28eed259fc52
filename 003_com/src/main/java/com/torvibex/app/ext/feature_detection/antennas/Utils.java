/*
 * Static geometry helpers for antenna detection that work on SPath outlines, 3D point lists and
 * lines. They shift a path or set its height, measure what share of a path's edges lie near given
 * points, trim a line to the projections of its nearest points, and compute a vertex mean, a
 * perimeter, a rectangle area and an expanded outline. None of them keeps state between calls. The
 * helpers that return paths build them with SPath.fromPart from a single part.
 */
package com.torvibex.app.ext.feature_detection.antennas;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * Writes the message to standard output only when detail is true.
     */
    protected static void prints(boolean detail, String message){
        if(detail){
            System.out.println(message);
        }
    }

    /**
     * Translates every vertex by the vector in all three axes; for example, (1,2,3) moved by
     * (0,0,0.5) becomes (1,2,3.5).
     */
    protected static SPath movePath(SPath path, Vector vector){
        Coordinate[] coords = new Coordinate[path.getCoordinateCount()];
        for(int a = 0; a < coords.length; a++){
            Coordinate c = path.getCoordinate(a);
            coords[a] = new Coord3dDouble(c.getX() + vector.getX(),
                    c.getY() + vector.getY(), c.getZ() + vector.getZ());
        }
        return SPath.fromPart(SPart.fromCoordinates(coords, true));
    }

    /**
     * Sets every vertex's Z to z and keeps X and Y, so (1,2,3) with z=10 becomes (1,2,10).
     */
    protected static SPath addZ(SPath path, double z){
        Coordinate[] coords = new Coordinate[path.getCoordinateCount()];
        for(int a = 0; a < coords.length; a++){
            Coordinate c = path.getCoordinate(a);
            coords[a] = new Coord3dDouble(c.getX(), c.getY(), z);
        }
        return SPath.fromPart(SPart.fromCoordinates(coords, true));
    }

    // Share of the path's edges (closing edge included) that have a point
    // projecting onto them within maxD.
    protected static double getPathMatch(SPath match,
                                         List<Coord3dDouble> c,
                                         double maxD){
        // A null path or null point list gives a match of 0.
        if(match == null || c == null){
            return 0;
        }
        List<OLine2D> lines = new ArrayList<>();
        // Adds one edge for each consecutive vertex pair; a pair for which OLine2D.fromCoordinates
        // throws is dropped, so it does not count in the denominator either.
        for(int a = 0; a < match.getCoordinateCount() - 1; a++){
            try {
                lines.add(OLine2D.fromCoordinates(match.getCoordinate(a),
                        match.getCoordinate(a + 1)));
            }
            catch (Exception e){

            }
        }
        try {
            lines.add(OLine2D.fromCoordinates(
                    match.getCoordinate(match.getCoordinateCount() - 1),
                    match.getCoordinate(0)));
        }
        catch (Exception e){

        }

        // check marks edges that are already matched, so each edge counts at most once.
        boolean[] check = new boolean[lines.size()];
        Arrays.fill(check, false);
        int matches = 0;

        // Each point matches at most one edge: the first unmatched edge it projects onto within
        // the segment (parameter 0 to 1) at a distance below maxD. The break then moves on to the
        // next point.
        for(Coord3dDouble rm : c){
            OPoint2D co = OPoint2D.fromCoordinate(rm, true);
            for(int a = 0; a < lines.size(); a++){
                if(!check[a]){
                    double projection = lines.get(a).getProjection(co);
                    if(projection < 0 || projection > 1){

                    }
                    else{
                        double d = lines.get(a).getDistance(co);
                        if(d < maxD){
                            check[a] = true;
                            matches++;
                            break;
                        }
                    }
                }
            }
            // Stops early once every edge has a match, because the share cannot rise further.
            if(matches == lines.size()){
                break;
            }
        }

        // The result is matched edges over all edges; 3 of 4 edges matched gives 0.75. If no edge
        // could be built, this is 0.0/0.0 and gives NaN.
        double random = 1 * matches;
        random = random / (1. * lines.size());
        return random;
    }

    // Cuts the base line at the projections of the closest point of each list.
    protected static OLine3D trimLine(OLine3D base,
                                      List<Coord3dDouble> left,
                                      List<Coord3dDouble> right){
        // Keeps the left point nearest to the base line; on equal distances the earlier point
        // wins, because only a strictly smaller distance replaces it.
        Coord3dDouble leftREdge = null;
        double leftRDist = 0;
        for(Coord3dDouble c : left){
            double distance = base.getDistance(OPoint3D.fromCoordinate(c,
                    true));
            if(leftREdge == null || distance < leftRDist){
                leftREdge = c;
                leftRDist = distance;
            }
        }

        Coord3dDouble rightREdge = null;
        for(Coord3dDouble c : right){
            double rdistance = base.getDistance(OPoint3D.fromCoordinate(c,
                    true));
            if(rightREdge == null || rdistance < leftRDist){
                rightREdge = c;
                leftRDist = rdistance;
            }
        }

        // Both lists need at least one point; otherwise the chosen edge is still null when it is
        // projected.
        OPoint3D leftProj = base.getProjectionPoint(
                OPoint3D.fromCoordinate(leftREdge, true));
        OPoint3D rightProj = base.getProjectionPoint(
                OPoint3D.fromCoordinate(rightREdge, true));

        return new OLine3D(leftProj, rightProj, true);
    }

    /**
     * Builds a two-vertex path from the line's endpoints, in order from point0 to point1.
     */
    protected static SpatialLine getSpatialLine(OLine3D line){
        return new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[]
                {line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate()}
                , false)));
    }

    /**
     * Returns the plain mean of the vertex X and Y values, not the area centroid, so a repeated
     * closing vertex is counted twice; the square (0,0),(2,0),(2,2),(0,2) gives (1,1). A null path
     * gives null.
     */
    protected static Coord2dDouble getCenter(SPath strict){
        if(strict == null){
            return null;
        }
        double x = 0, y = 0;
        for(Coordinate p : strict.listCoordinates()){
            x += p.getX();
            y += p.getY();
        }
        x = x / (1. * strict.getCoordinateCount());
        y = y / (1. * strict.getCoordinateCount());

        return new Coord2dDouble(x, y);
    }

    /**
     * Sums the lengths of consecutive edges. For the last vertex, index a+1 is past the end; if
     * that call or the line build throws, the step is skipped. In that case the closing edge is
     * added only when the path itself repeats its first vertex at the end.
     */
    protected static double getPerimeter(SPath path){
        double perimeter = 0;
        for(int a = 0; a < path.getCoordinateCount(); a++){
            OLine2D l;
            try {
                l = OLine2D.fromCoordinates(path.getCoordinate(a),
                        path.getCoordinate(a + 1));
            }
            catch (Exception e){
                continue;
            }
            perimeter += l.getLength();
        }
        return perimeter;
    }

    // Pushes each vertex outwards along the line from the area's centroid.
    protected static SPath extendMargin2D(SPath area, double factor){
        SpatialArea pijs = new SpatialArea(area);

        Coord2dDouble center = pijs.getCentroid();

        Coord2dDouble[] coords = new Coord2dDouble[area.getCoordinateCount()];
        for(int a = 0; a < area.getCoordinateCount(); a++){
            // Each vertex gets its own line from the area centroid out to that vertex.
            OLine2D toVertex = OLine2D.fromCoordinates(center, area.getCoordinate(a));
            double adp = LineUtils.convertToLineDistance(toVertex, factor);
            adp++;
            // With the 0 to 1 segment parameter that getPathMatch also relies on, 1 is the vertex
            // itself, so adp+1 lands past the vertex by the factor that LineUtils converted to
            // line units.
            coords[a] = toVertex.getPoint(adp).getCoordinate();
        }
        return SPath.fromPart(SPart.fromCoordinates(coords, true));
    }

    /**
     * Multiplies the lengths of the sides 0-1 and 1-2, so the first three points must be
     * consecutive corners; sides of 3 and 4 give 12.
     */
    protected static double getAreaRectangle(OPoint2D[] rectangleIn){
        return rectangleIn[0].getDistance(rectangleIn[1]) *
                rectangleIn[1].getDistance(rectangleIn[2]);

    }

    /**
     * Returns one 2D point for each vertex, in path order.
     */
    protected static OPoint2D[] getPathPoints(SPath path){
        OPoint2D[] anss = new OPoint2D[path.getCoordinateCount()];
        for(int a = 0; a < path.getCoordinateCount(); a++){
            anss[a] = OPoint2D.fromCoordinate(path.getCoordinate(a), true);
        }
        return anss;
    }

}
