package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.tool.spatial.line.DirectedPart;
import com.torvibex.orbit.tool.spatial.line.LineString;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Function to create an area from a set of borders and an anchor point.
 * This class works with parts and not model objects.
 */
public final class AreaFromPoint2 {


    /**
     * Check that all the parts can be used, converting them to line parts
     * where needed
     *
     * @param parts
     */
    private static void validateLines(ArrayList<SPart> parts) {
        // An empty list is left as is, and the caller then finds no area.
        if (parts.size()==0) {
            return;
        }
        // The reference model is taken from the first part before any conversion, and every part
        // must share it.
        CoordinateModel cmodel = parts.get(0).getCoordinateModel();
        for (int i=0; i<parts.size(); i++) {
            SPart part = parts.get(i);
            // Ensure it is a line part
            if (!part.isLinePart()) {
                part = part.toLinePart(0);
                // The converted part replaces the original in the caller's list, so later sorting
                // and joining work on line parts.
                parts.set(i,part); // Save for next
            }
            // A line needs at least two coordinates to have a start and an end segment.
            if (part.getCoordinateCount()<2) {
                throw new RuntimeException("AreaFromPoint2 : Invalid line "+part);
            }
            // Check the coordinate model
            if (!part.getCoordinateModel().same(cmodel)) {
                throw new RuntimeException("AreaFromPoint2 : Different coordinate models "+part.getCoordinateModel()+" and "+cmodel);
            }
        }
    }


    private static ArrayList<DirectedPart> findConnectingLines(ArrayList<SPart> parts,DirectedPart line,LineString area) {
        LineSegment segment = line.getEndSegment(); // The end segment
        Coordinate endCoordinate = segment.getPoint1(); // The last coordinate of this last segment
        ArrayList<DirectedPart> connectingLines = new ArrayList<>();
        for (int i=0; i<parts.size(); i++) {
            SPart part = parts.get(i);
            // This is an identity check. The current part is never its own continuation here; the
            // dead-end case below handles turning back on it.
            if (part==line.getPart()) {
                // This is the part itself, so skip it
            } else {
                DirectedPart dpart = null;
                // Each candidate is oriented to start at the junction: true when its start
                // matches, false when its end matches. The start wins for a part closed at that
                // point.
                if (part.getStartCoordinate().isEqual2D(endCoordinate)) {
                    dpart = new DirectedPart(part,true);
                } else if (part.getEndCoordinate().isEqual2D(endCoordinate)) {
                    dpart = new DirectedPart(part,false);
                }
                // Directed parts already in the area are excluded, so each part is used at most
                // once per direction.
                if ((dpart!=null) && (!area.hasLine(dpart))) {
                    connectingLines.add(dpart);
                }
            }
        }
        // Sort the lines on their turn angle
        if (connectingLines.size()>1) {
            // Sorting is by descending turn angle, with the most counter-clockwise turn first and
            // the most clockwise last.
            Collections.sort(connectingLines,new PartDirectionComparator(segment));
        }
        // If there are no more connecting lines, try the current part again
        if (connectingLines.size()==0) {
            // At a dead end, the current part is offered again with isBackward() as its flag, i.e.
            // the opposite traversal, so the walk comes back along a dangling line.
            DirectedPart dline = new DirectedPart(line.getPart(),line.isBackward());
            if (!area.hasLine(dline)) {
                connectingLines.add(dline);
            }
        }
        return connectingLines;
    }


    /**
     *
     * @param parts
     * @param startingLine          Starting line, in the good direction
     * @return The area, which can contain loops
     */
    public static LineString createArea(ArrayList<SPart> parts,DirectedPart startingLine,boolean forward) {
        LineString area = new LineString(20);
        area.addLine(startingLine);
        // start incremental loop
        while (true) {
            // Each step adds a directed part not yet in the area, so the loop ends after at most
            // twice the number of parts.
            if (area.isClosed()) {
                return area; // The area is closed
            }
            ArrayList<DirectedPart> lines = findConnectingLines(parts,area.getEndLine(),area);
            if (lines.size()==0) {
                return null; // Can not find a line to add, so the area can not be closed
            } else {
                // Because of the descending sort, forward takes the most clockwise turn and
                // backward the most counter-clockwise.
                DirectedPart line = forward ? lines.get(lines.size()-1) : lines.get(0);
                area.addLine(line);
            }
        }
    }


    /**
     * Create an area from an anchor point and a set of lines.
     *
     * @param parts The lines that should form the valid area.
     * @param anchor The anchor point
     * @param cleanAreas Indicates if we try to remove the inner loops
     *  in the areas
     * @return The area, or null if it is not possible
     */
    public static SPart createArea(ArrayList<SPart> parts,OPoint2D anchor,boolean cleanAreas) {
        if (anchor==null) {
            throw new IllegalArgumentException("AreaFromPoint2 : The anchor point is null");
        }
        Message.print("AreaFromPoint2","Creating area for anchor ("+anchor.getX()+","+anchor.getY()+")");
        // Verify the parts
        Message.print("AreaFromPoint2","Preparing the "+parts.size()+" lines");
        validateLines(parts);
        // Sort the edges in order to find the closest edge to the anchor point
        Message.print("AreaFromPoint2","Sorting the lines on distance");
        // Sorting reorders the caller's list. Collections.sort is stable, so parts at equal
        // distance keep their order.
        Collections.sort(parts,new PartDistanceComparator(anchor));
        Message.print("AreaFromPoint2","Trying to create the area");
        // Now try with each closest edge
        for (int e=0; e<parts.size(); e++) {
            Message.print("AreaFromPoint2","Trying closest edge "+e);
            // Transform into a directed part, forward versus backward direction
            // is determined by the side of the anchor point
            DirectedPart line = new DirectedPart(parts.get(e),true);
            LineSegment s = line.getStartSegment();
            OPoint2D a = anchor;
            OLine2D sline = OLine2D.fromSegment(s);
            double p = sline.getValue(a);
            // A positive value of the anchor against the start segment's line selects forward.
            boolean forward = p>0;
            // Compute the potential area
            LineString area = createArea(parts,line,forward);
            if ((area!=null) && (!area.isEmpty())) {
                // The copy keeps the uncleaned area for the part count reported below.
                LineString cleaned = new LineString(area);
                if (cleanAreas) {
                    // With the joined direction, eliminate the inner areas
                    cleaned.removeInnerLoopsArea();
                }
                if (!cleaned.isEmpty()) { // Create the path from the parts, and check the anchor point
                    SPart path = cleaned.join();
                    if (path!=null) {
                        // Verify that the anchor point is inside of the path
                        SPath spath = SPath.fromPart(path);
                        // Loops that close without enclosing the anchor are dropped, and the next
                        // nearest part is tried.
                        if (spath.contains(anchor.getX(),anchor.getY())) { // OK found a suitable area
                            Message.print("AreaFromPoint2","Found an area with closest edge "+e);
                            Message.print("AreaFromPoint2","The original area has "+area.getLineCount()+" parts");
                            Message.print("AreaFromPoint2","The cleaned area has "+cleaned.getLineCount()+" parts");
                            return path;
                        }
                    }
                }
            }
        }
        Message.print("AreaFromPoint2","Unable to create the area");
        return null; // No area found
    }


    /**
     * Extract all the parts from a set of models
     *
     * @param models       The models
     * @return An array with the parts
     */
    private static ArrayList<SPart> collectParts(Model[] models) {
        // Create the array of all available parts
        int partCount = 0;
        // The first pass only counts parts, so the list below is sized once. Both passes skip
        // objects without a path.
        for (Model model:models) {
            for (int o=0; o<model.getObjectCount(); o++) {
                SPath path = model.getObject(o).getSpatialObject().getPath();
                if (path==null) {
                    continue;
                }
                partCount += path.getPartCount();
            }
        }
        // A fresh list is returned, so sorting and in-place conversion do not change the models'
        // own part lists.
        ArrayList<SPart> parts = new ArrayList<>(partCount);
        for (Model model:models) {
            for (int o=0; o<model.getObjectCount(); o++) {
                SPath path = model.getObject(o).getSpatialObject().getPath();
                if (path==null) {
                    continue;
                }
                for (int p=0; p<path.getPartCount(); p++) {
                    SPart part = path.getPart(p);
                    parts.add(part);
                }
            }
        }
        return parts;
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
            if (models[m].getDefinition().getSpatialObjectType()!=SpatialLine.TYPE) {
                throw new IllegalArgumentException("AreaFromPoint2 : The edges should be spatial paths");
            }
        }
        // Get all the parts from the models
        ArrayList<SPart> parts = collectParts(models);
        // Create the area
        return createArea(parts,point,false);
    }


    /**
     * Comparator that compares the parts based on their distance to an
     * anchor point.
     *
     */
    private static class PartDistanceComparator implements Comparator<SPart> {
        private OPoint2D anchor; // The anchor point
        
        private PartDistanceComparator(OPoint2D anchor) {
            this.anchor = anchor;
        }

        @Override
        public int compare(SPart part0,SPart part1) {
            double d0 = Lines.getPointDistanceToPart(anchor,part0);
            double d1 = Lines.getPointDistanceToPart(anchor,part1);
            // Equal distances compare as 0 and keep their input order in the stable sort.
            if (d0==d1) {
                return 0;
            } else if (d0<d1) {
                return -1;
            } else {
                return 1;
            }
        }
    }


    /**
     * Comparator that compares the parts based on their angle turning
     * compared to a previous segment.
     *
     */
    private static class PartDirectionComparator implements Comparator<DirectedPart> {
        private LineSegment segment; // The segment

        private PartDirectionComparator(LineSegment segment) {
            this.segment = segment;
        }

        private double angleFromSegment(DirectedPart part) {
            Coordinate c0 = segment.getPoint0();
            Coordinate c1 = segment.getPoint1();
            Coordinate c2 = part.getStartSegment().getPoint1();
            double a1 = Math.atan2(c1.getY()-c0.getY(),c1.getX()-c0.getX());
            double a2 = Math.atan2(c2.getY()-c1.getY(),c2.getX()-c1.getX());
            // The raw difference lies in (-2*PI, 2*PI), and the two shifts bring it into (-PI,
            // PI]. For example, -3*PI/2 becomes PI/2, a left turn. An exact reversal stays PI and
            // so sorts as the largest left turn.
            double a = a2-a1;
            if (a<0) {
                a += 2*Math.PI;
            }
            if (a>Math.PI) {
                a -= 2*Math.PI;
            }
            return a;
        }

        @Override
        public int compare(DirectedPart part0,DirectedPart part1) {
            // Parts with a larger turn angle come first
            double a0 = angleFromSegment(part0);
            double a1 = angleFromSegment(part1);
            if (a0==a1) {
                return 0;
            } else if (a0<a1) {
                return 1;
            } else {
                return -1;
            }
        }
    }


    private AreaFromPoint2() {
    }
}
