package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * Function to create an area from a set of borders and an anchor point
 */
public final class AreaFromPoint {


    /**
     * Compute the turn angle at a line junction, from the line (a,b) to the
     * line (b,c)
     *
     * @param a            First point of the first line
     * @param b            End of the first line (start of the second line)
     * @param cx           X of the end of the second line
     * @param cy           Y of the end of the second line
     * @return The angle
     */
    private static double turnAngle(Coordinate a,Coordinate b,double cx,double cy) {
        // Heading of the incoming line; a2 is the heading from b towards c, so a positive
        // difference is a counter-clockwise (left) turn.
        double a1 = Math.atan2(b.getY()-a.getY(),b.getX()-a.getX());
        double a2 = Math.atan2(cy-b.getY(),cx-b.getX());
        double angle = Angles.rad(a2-a1);
        // A turn of PI or more is shifted down by a full turn, so right turns come out negative.
        // For example, 3*PI/2 becomes -PI/2, and an exact reversal (PI) becomes -PI, the smallest
        // possible value.
        if (angle>=Math.PI) {
            angle -= 2*Math.PI;
        }
        return angle;
    }


    /**
     * Find the squared distance from a point to a polyline (returns null
     * if it is not possible to project the point inside the line)
     *
     * @param part         The polyline
     * @param point        The point, in the polyline coordinate model
     * @param left         Indicates if the point is at the left of the line
     * @return The squared distance
     */
    private static Double findClosestDistance(SPart part,OPoint2D point,MBoolean left) {
        Double distance = null;
        LineSegmentIterator i = LineSegmentIterator.fromPart(part,0);
        while (i.hasNext()) {
            LineSegment s = i.next();
            // A zero-length segment has no direction to project on, so it is ignored.
            if (s.getPoint0().isEqual2D(s.getPoint1())) {
                continue;
            }
            OLine2D line = OLine2D.fromSegment(s);
            double p = line.getProjection(point);
            // Only segments whose perpendicular foot falls inside the segment count. A point
            // beyond the polyline ends, or outside a convex corner, can get null even when it is
            // close.
            if ((p<0) || (p>1)) {
                continue;
            }
            OPoint2D lp = line.getPoint(p);
            double squareDistance = lp.getSquaredDistance(point);
            // Strict less-than keeps the first segment on ties. The side flag is updated only with
            // a new minimum, so it always describes the nearest segment.
            if ((distance==null) || (squareDistance<distance)) {
                distance = squareDistance;
                if (left!=null) {
                    double angle = turnAngle(s.getPoint0(),s.getPoint1(),point.getX(),point.getY());
                    // A positive turn from the segment towards the point means the point lies to
                    // its left.
                    left.set(angle>0);
                }
            }
        }
        return distance;
    }


    /**
     * Find the closest part from a set of models of objects to an anchor point.
     * Parts that are in the skip list are not included.
     *
     * @param models             The models
     * @param point              The anchor point
     * @param skip               The parts that should be skipped
     * @return The closest part
     */
    private static SPart findClosestPart(Model[] models,OPoint2D point,ArrayList<SPart> skip) {
        SPart closestPart = null;
        // This value is never compared, because the first candidate is taken while closestPart is
        // null.
        double minDistance = 0;

        // Find the closest edge to the anchor point
        for (int m=0; m<models.length; m++) {
            Model model = models[m];
            for (int o=0; o<model.getObjectCount(); o++) {
                SPath path = model.getObject(o).getSpatialObject().getPath();
                if (path==null) {
                    continue;
                }
                for (int p=0; p<path.getPartCount(); p++) {
                    SPart part = path.getPart(p);
                    // Skip membership uses equals, while findConnectedParts skips by identity.
                    if (skip.contains(part)) {
                        continue; // Skip this part
                    }
                    // Parts onto which the point cannot be projected return null and are never
                    // chosen.
                    Double distance = findClosestDistance(part,point,null);
                    if (distance!=null) {
                        if ((closestPart==null) || (distance<minDistance)) {
                            closestPart = part;
                            minDistance = distance;
                        }
                    }
                }
            }
        }
        return closestPart;
    }


    /**
     * Search from a part all the parts that start or end at its end
     * coordinate. The first returned array holds the parts oriented so that
     * they start at that coordinate, the second the original parts.
     *
     * @param models
     * @param part0
     * @param skip
     * @return Connected parts (oriented ones, and the originals in the same order)
     */
    private static SPart[][] findConnectedParts(Model[] models,SPart part0,SPart skip) {
        ArrayList<SPart> parts0 = new ArrayList<>();
        ArrayList<SPart> parts1 = new ArrayList<>();
        // Only the end of part0 is matched, so part0 must already be oriented in the walking
        // direction.
        Coordinate lastCoord = part0.getEndCoordinate(); // Last coordinate of the first part
        for (int m=0; m<models.length; m++) {
            Model model = models[m];
            for (int o=0; o<model.getObjectCount(); o++) {
                SPath path = model.getObject(o).getSpatialObject().getPath();
                if (path==null) {
                    continue;
                }
                for (int p=0; p<path.getPartCount(); p++) {
                    SPart part = path.getPart(p);
                    // This is an identity check. Callers pass the original part, because part0 may
                    // be an inverted copy that belongs to no model.
                    if (part==skip) {
                        continue;
                    }
                    if (part.getStartCoordinate().isEqual2D(lastCoord)) {
                        parts0.add(part);
                        parts1.add(part);
                    } else if (part.getEndCoordinate().isEqual2D(lastCoord)) {
                        parts0.add(part.inverseCopy());
                        parts1.add(part);
                    }
                }
            }
        }
        SPart[] p0 = parts0.toArray(new SPart[0]);
        SPart[] p1 = parts1.toArray(new SPart[0]);
        return new SPart[][] { p0,p1 };
    }


    /**
     * Choose a connected part to continue creating the area. If the forward
     * direction is specified, the part with the largest turn angle is chosen,
     * otherwise the one with the smallest turn angle is chosen.
     *
     * @param part
     * @param connectedParts
     * @return The index of the chosen part (among the connectedParts)
     */
    private static int chooseNextPart(SPart part,SPart[] connectedParts,boolean forward) {
        // A single candidate is returned without its angle being computed.
        if (connectedParts.length==1) {
            return 0; // Only one possible part
        }
        // Get the last segment of the existing geometry
        SPart p = part;
        LineSegment lastSegment = null;
        // Walk to the last segment; part must have at least one segment.
        LineSegmentIterator i = LineSegmentIterator.fromPart(p,0);
        while (i.hasNext()) {
            lastSegment = i.next();
        }
        LineSegment s = lastSegment;
        Coordinate coord0 = lastSegment.getPoint0();
        Coordinate coord1 = s.getPoint1();
        boolean minimum = !forward;
        int choice = -1;
        double choiceAngle = 0;
        for (int j=0; j<connectedParts.length; j++) {
            SPart cp = connectedParts[j];
            LineSegment r = null;
            LineSegmentIterator c = LineSegmentIterator.fromPart(cp,0);
            if (c.hasNext()) {
                r = c.next();
            }
            // A candidate's direction is taken from the end of its first segment only.
            Coordinate coord2 = r.getPoint1();
            double angle = turnAngle(coord0,coord1,coord2.getX(),coord2.getY());
            // Strict comparisons keep the earliest candidate when angles are equal. Forward picks
            // the most counter-clockwise turn, otherwise the most clockwise one.
            if ((choice<0) || (forward && (angle>choiceAngle)) || (minimum && (angle<choiceAngle))) {
                choice = j;
                choiceAngle = angle;
            }
        }
        return choice;
    }


    /**
     * Joins a part to the connected ones in order to obtain an area that
     * includes the anchor point. Returns the joined part with all the segments
     * (or null if it is not possible to construct the area)
     *
     * @param models             The models of spatial objects
     * @param point              The anchor point
     * @param firstPart          The first part of the area
     * @param forward            Indicates if we choose the next connected parts
     *                           with the largest (true) or smallest (false) turn angle
     * @return The area
     */
    private static SPart joinPartsToArea(Model[] models,OPoint2D point,SPart firstPart,boolean forward) {
        // If the part is closed, it must contain the anchor point
        if (firstPart.isClosed()) {
            // A closed first part needs no joining; it is accepted only if its interior holds the
            // anchor.
            SPath path = SPath.fromPart(firstPart);
            Area area = new Area(path);
            if (area.contains(point.getX(),point.getY())) {
                return firstPart; // OK, the first part forms an area
            } else {
                return null; // The closed part does not form an area that includes the anchor point
            }
        }
        SPart area = new SPart(firstPart.getCoordinateModel());
        area.addPart(firstPart,false);
        // ids and reversed are parallel lists holding the original part and whether it was added
        // as an inverted copy.
        ArrayList<SPart> ids = new ArrayList<>();
        ArrayList<Boolean> reversed = new ArrayList<>();
        ids.add(firstPart);
        reversed.add(false); // We keep this line as-is
        int partCount = 1; // Number of parts that have been added to the area
        SPart part0 = firstPart; // From which line we get the next line
        SPart containingPart = firstPart; // The original part of part0
        // Explore all possible connected parts until we get back to the first part
        while (true) {
            // Get the lines that can be placed there
            SPart[][] sp = findConnectedParts(models,part0,containingPart);
            SPart[] connectedParts = sp[0];
            SPart[] sourceParts = sp[1];
            if (connectedParts.length==0) {
                Message.print("AreaFromPoint","Unable to find a next line for line "+part0);
                return null; // Unable to find a next line, no area
            }
            // Choose one of the next lines (the largest turn angle in forward mode, the smallest in backward mode)
            int n = chooseNextPart(part0,connectedParts,forward);
            SPart nextPart = connectedParts[n];
            SPart nextContainingPart = sourceParts[n]; // The next part can be placed forward or backward
            // findConnectedParts returns the original object when no inversion was needed, so
            // identity tells whether nextPart is an inverted copy.
            boolean nextReversed = nextPart!=nextContainingPart;
            // Check if we have not finished with this next part
            if (nextContainingPart==firstPart) { // Back to the starting part
                break; // We have finished
            } else {
                // Check if we have already used this next part
                int index = ids.indexOf(nextContainingPart);
                // A part may appear once per orientation, which lets the walk go out and back
                // along a dangling edge. The same orientation again means a cycle that never
                // reaches firstPart.
                if (index>=0) {
                    // The part is already there
                    if (reversed.get(index)==nextReversed) {
                        // We are trying to add the same geometry again: the area will not be closed
                        Message.print("AreaFromPoint","Breaking circular loop for part "+nextContainingPart);
                        return null;
                    }
                }
                // OK, add this new part
                area.addPart(nextPart,true);
                ids.add(nextContainingPart);
                reversed.add(nextReversed ? true : false);
                partCount++;
            }
            // Continue from the oriented part, so its end coordinate is the next junction.
            part0 = nextPart;
            containingPart = nextContainingPart;
        }
        // Now check that we have proper area
        Area ar = new Area(SPath.fromPart(area));
        if (ar.contains(point.getX(),point.getY())) {
            Message.print("AreaFromPoint","Combined "+partCount+" parts ("+area.getSegmentCount()+" segments) into an area");
            return area; // OK we have created a good shape
        } else {
            Message.print("AreaFromPoint","The anchor point is not inside the joined area");
            return null; // The anchor point is outside of the area, the shape is not OK
        }
    }


    /**
     * Create an area path from a set of edges and an anchor point
     *
     * @param models             Models of spatial objects
     * @param point              The anchor point
     * @return The created area
     */
    public static SPart createArea(Model[] models,OPoint2D point) {
        // Check that there are paths everywhere
        for (int m=0; m<models.length; m++) {
            // Models are checked before the point, so a wrong model type is reported even when the
            // point is also null.
            if (models[m].getDefinition().getSpatialObjectType()!=SpatialLine.TYPE) {
                throw new IllegalArgumentException("AreaFromPoint : The edges should be spatial paths");
            }
        }
        // Check that we have a valid point
        if (point==null) {
            throw new IllegalArgumentException("AreaFromPoint : The anchor point is null");
        }
        // Try to find a shape starting without some edges
        ArrayList<SPart> skip = new ArrayList<>(); // Parts to skip when searching area
        Message.print("AreaFromPoint","Creating area for anchor ("+point.getX()+","+point.getY()+")");
        // Each failed start part goes into skip, so every pass tries the next nearest part. The
        // loop ends once no projectable part is left.
        while (true) {
            Message.print("AreaFromPoint","Finding closest edge ("+skip.size()+" edges to ignore)");
            // Find the closest edge from the models
            SPart closestPart = findClosestPart(models,point,skip);
            if (closestPart==null) {
                Message.print("AreaFromPoint","Unable to create an area");
                return null;
            }
            // Compute if the point corresponds to a left-turn from this edge
            MBoolean left = new MBoolean(false);
            findClosestDistance(closestPart,point,left);
            // With the anchor on the left, the walk takes the most counter-clockwise turn at each
            // junction first; the opposite rule is the fallback.
            boolean leftTurn = left.get();
            // Start with the direction given by the side of the anchor point
            SPart area = joinPartsToArea(models,point,closestPart,leftTurn);
            // Swap direction if no area
            if (area==null) {
                area = joinPartsToArea(models,point,closestPart,!leftTurn);
            }
            if (area==null) {
                Message.print("AreaFromPoint","No valid area from this closest edge");
                skip.add(closestPart); // Mark it as a bad closest geometry
            } else {
                Message.print("AreaFromPoint","Found a valid area");
                return area.copy(true);
            }
        }
    }


    private AreaFromPoint() {
    }
}
