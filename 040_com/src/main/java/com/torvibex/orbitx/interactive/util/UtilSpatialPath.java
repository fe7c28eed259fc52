package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentLine;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.snap.SnapAnimation;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * Static helpers that walk path segments. Segment types used here: 1 starts a part, 2 is a line, 7
 * closes the part back to its start coordinate.
 */
public class UtilSpatialPath {

    /**
     * Computes the current distance to snap on in system coords according to
     * the TransformManager of the snap manager.
     *
     * @param sm SnapManager
     * @return snap distance in system coords
     */
     public static double getSnapDistance(SnapManager sm){

        //convert the relative size of one pixel to the system distance
        //return an in normal coordinates the size of the pixel
        double pixelSize = sm.getManager().getTransformManager().toSystemSize(1.0);
        //system distance to snap on
        double snapDistance = pixelSize*sm.getPreferences().getMaximumPixels();
        return snapDistance;
    }



    /**
     * Returns true if the point p is near one of the edges of the SPart s
     * @param sm snap manager giving the snap distance
     * @param p point to test
     * @param s part to test
     * @return true if p snaps to the part
     */
    private static boolean isSnappedToPart(SnapManager sm, OPoint2D p, SPart s){
        //convert the relative size of one pixel to the system distance
        //return an in normal coordinates the size of the pixel
        double dist = getSnapDistance(sm);

        // ref follows the end of the previous segment, so each line or close segment forms the
        // edge ref to end. The part must begin with a segment of another type, or ref is still
        // null at the first edge.
        SegmentIterator si = s.getSegmentIterator();
        Segment sg; //current segment
        Coordinate ref = null; // previous point, start of the current edge
        Object[] match= null;
        while(si.hasNext()){
            sg = si.next();
            // segment types: 2 = line, 7 = close
            Coordinate end = null; // end of the current edge
            switch(sg.getType()){
                case 7 :
                    end=s.getStartCoordinate();
                    break;
                case 2 :
                    end=sg.getCoordinate(0);
            }
            if(sg.getType()== 7 || sg.getType() == 2){
                match = getFootPoint(ref.getX(), ref.getY(), end.getX(), end.getY(), p);
                // Null means a zero-length edge; such edges are skipped.
                if(match!=null){
                    OPoint2D po = (OPoint2D) match[0];
                    boolean isIn = (Boolean) match[1];
                    double min = po.getDistance(p);

                    // check if is in and at which distance
                    if(isIn && min < dist){
                        return true;
                    }
                }
            }
            // After a close segment, ref goes back to the start coordinate, so a following segment
            // starts its edge there.
            switch (sg.getType()) {
                case 7:
                    ref = s.getStartCoordinate();
                    break;
                default:
                    ref = sg.getLastCoordinate();
            }
        }
        return false;
    }


   /**
    * Updates clickedPart in place and returns the same array. min starts from the best distance of
    * earlier parts, so the result is the best over all parts tested so far.
    */
   private static Object[] findClosestPart(Object[] clickedPart, SnapManager sm, OPoint2D p,
           int currentPart, SPart s){
        // Best distance found so far
        double min = ((Double) clickedPart[1]).doubleValue();
        // Snap distance in system coords
        double dist = getSnapDistance(sm);

        // Parcours des segment de la part
        SegmentIterator si = s.getSegmentIterator();
        Segment sg; //current segment
        Coordinate ref = null; // previous point, start of the current edge
        Object[] match = null;
        while (si.hasNext()) {
            sg = si.next();
            // segment types: 2 = line, 7 = close
            Coordinate end = null; // end of the current edge
            switch (sg.getType()) {
                case 7:
                    end = s.getStartCoordinate();
                    break;
                case 2:
                    end = sg.getCoordinate(0);
            }
            if (sg.getType() == 7 || sg.getType() == 2) {
                match = getFootPoint(ref.getX(), ref.getY(), end.getX(), end.getY(), p);
                if (match != null) {
                    OPoint2D clickedpoint = (OPoint2D) match[0];
                    boolean isIn = (Boolean) match[1];
                    double d = Math.abs(clickedpoint.getDistance(p));
                    // Only a strictly smaller distance replaces the best, so on a tie the earlier
                    // part is kept.
                    if (isIn && d < min && d < dist) {
                        min = d;
                        clickedPart[0] = currentPart;
                        clickedPart[1] = d;
                    }
                }
            }
            switch (sg.getType()) {
                case 7:
                    ref = s.getStartCoordinate();
                    break;
                default:
                    ref = sg.getLastCoordinate();
            }
        }
        return clickedPart;
    }

    /**
     * Finds which part is clicked on the screen, in the system coords appropriate for the
     * transform manager.
     *
     * @param p Path to query
     * @return for closed paths the closest part within the snap distance, for open
     * paths the first part that snaps, or -1 if not found
      */
    public static int  getClickedPartIndex(
            SPath p,
            int xClick,
            int yClick,
            TransformManager tm,
            SnapManager sm) {
        // Gets the clicked system point
        Point2D.Double pt = tm.toSystem(xClick, yClick);
        OPoint2D pc = new OPoint2D(pt.getX(), pt.getY(), false);
        // Snap on outline of selection
        SPart s;


        boolean closed = p.isClosed();

        Object[] clikedPart = null;

        // The large start distance only marks "nothing yet". A hit must also be under the snap
        // distance, so a result of -1 remains when no edge is close enough.
        clikedPart = new Object[]{-1, 999999.0};  // [part index, distance]

        // going throw all the parts of the path
        for (int part = 0; part < p.getPartCount(); part++) {
            s = p.getPart(part);

            // if it's a closed path, we need to find the smallest distance
            // from the point to an edge
            if (closed) {
                // Closed parts can lie inside one another, so every part is scanned and the
                // nearest edge wins.
                clikedPart = findClosestPart(clikedPart, sm, pc, part, s);
            } // if the path is not closed, we only return the first index that snaps
            else {
                // For open paths, part order decides and the scan stops at the first part that
                // snaps.
                if (isSnappedToPart(sm, pc, s)) {
                    return part;
                }
            }
        }
        if(closed){
            // The part index was stored as an autoboxed Integer.
            return ((Integer) clikedPart[0]).intValue();
        }
        else {
            return -1;
        }
    }

    /**
     * Finds on the path selected a point near the p2DD point  at the tolerance distance.
     * If she finds the path she return the point.
     * @return the point of the sobj and modify the graphic representation of the sobj for add the point
     * @param p2DD Point to test
     * @param sobj SpatialObject to test
     * @param dist double
     */
    public static Coordinate get2DPointOfPath(Point2D.Double p2DD, SpatialObject sobj, double dist,
            SnapToPointList toTestList) {

        //Reference to the segment for the operation
        Segment segment = null;

        //Point on the segment find
        Coordinate coordinateOnPath = null;

        //end point of the current edge
        Coordinate ref=null;
        //foot point from a point for a line
        Object[] match = null;
        UtilSpatialObject uso = new UtilSpatialObject();
        SPart sp = null;
        SPath path = ((SpatialPath) sobj).getPath();
        SegmentIterator si = null;
        int currentSegment = 0;
        // Snap on points
        coordinateOnPath = uso.isPointSnapped(toTestList, new Coord2dDouble(p2DD.getX(), p2DD.getY()), null, sobj,false);
        if (coordinateOnPath != null) {
            Message.print("UtilSpatialPath", "Point is snapped");
        }
        else {
            OPoint2D pc = new OPoint2D(p2DD.getX(), p2DD.getY(), false);
            // Parcours les paths pour savoir s'il correspond a l'un d'eux et ajouter
            // un point eventuellement
            for (int currentPartIndex = 0; currentPartIndex < path.getPartCount(); currentPartIndex++) {
                sp = path.getPart(currentPartIndex);
                si = sp.getSegmentIterator();
                currentSegment = 0;
                // last coordinate of the previous segment
                Coordinate c = null;

                while (si.hasNext()) {
                    segment = si.next();

                    // segment types: 2 = line, 7 = close
                    switch (segment.getType()) {
                        case 7:
                            ref = sp.getStartCoordinate();
                            break;
                        case 2:
                            ref = segment.getCoordinate(0);
                    }
                    if (segment.getType() == 7 || segment.getType() == 2) {
                        // check that the previous coordinate differs from the
                        // coordinate of the segment
                        if (!c.isEqual2D(ref)) {
                            match = getFootPoint(c.getX(), c.getY(), ref.getX(), ref.getY(), pc);
                            if (match != null) {
                                OPoint2D clickedpoint = (OPoint2D) match[0];
                                boolean isIn = (Boolean) match[1];
                                double distance = clickedpoint.getDistance(pc);
                                // The tolerance here is inclusive, unlike the strict test in the
                                // other methods.
                                if (isIn && distance <= dist) { //check also to see if the closest part endites the tolerance
                                    // Starts from ref, then takes the click position, not the foot
                                    // point, as x and y.
                                    coordinateOnPath = ref.copy();
                                    coordinateOnPath.setX(pc.getX());
                                    coordinateOnPath.setY(pc.getY());

                                    // Insert the new point as a line segment
                                    SegmentLine newSegment = new SegmentLine(coordinateOnPath);
                                    // Inserted at the index of the segment that ends at ref, so
                                    // the new point sits between c and ref. The path is modified
                                    // in place, and the first matching edge ends the search.
                                    path.getPart(currentPartIndex).addAt(currentSegment, newSegment);
                                    return coordinateOnPath;
                                }
                            }
                        }
                        if (segment.getType() == 7) {
                            // This break leaves the while loop, not the switch, so the scan moves
                            // on to the next part.
                            break;
                        } //Next part


                    }
                    c = segment.getLastCoordinate();
                    // Counts every segment, including the start segment, so it matches the index
                    // used by addAt.
                    currentSegment++;
                }
            }
        }
        return coordinateOnPath;
    }


    /**
     * Returns an object composed with: ObjectWrapper, Coordinate, int, int;which
     * defines : the ObjectWrapper in the ObjectList selected;
     * the Point2D modified, and its other:the index of a part of this ObjectWrapper ;
     * the last for the index of segment of the part.
     * if the return object is null they are no point on the path.
     * @param pixelTolerance int : tolerance in pixels
     * @param path SPath to test
     * @param c snapped coordinate, or null if the click did not snap to a point
     * @return return a Object[] composed of : ObjectWrapper, Point2D.Double index of
     * the part and index of a segment of the part selected.
     */
    protected static Object[] getCargoOfPointOnPath(ObjectWrapper ow, SPath path, Point2D.Double p2DD, Coordinate c, int pixelTolerance,
            TransformManager tm, DataSetEditor de) {
        Coord2dDouble p = new Coord2dDouble(p2DD.getX(), p2DD.getY());
        // Snap on points
        if (c != null) {
            // Parcours les paths pour savoir s'il correspond a l'un d'eux et ajouter 
            // un point eventuellement
            for (int part = 0; part < path.getPartCount(); part++) {
                SPart s = path.getPart(part);
                SegmentIterator si = s.getSegmentIterator();
                Coordinate ref = null;
                // In this branch nseg counts every segment, so it is the index of the segment
                // whose first coordinate matched c.
                int nseg = 0;
                Segment sg;

                while (si.hasNext()) {
                    sg = si.next();
                    ref = sg.getCoordinate(0);
                    //Snap of the points:
                    if (Distance.isNear2D(ref, c, null)) {
                        // The animation is created at the snapped vertex; the instance is not
                        // kept.
                        SnapAnimation sa = new SnapAnimation(de.getUIManager().getViewportComponent(), new Point2D.Double(ref.getX(), ref.getY()));
                        Object[] onjectParam = new Object[]{ow, ref, part, nseg};
                        return onjectParam;
                    }
                    nseg++;
                }
            }
        }
        else {
            // Parcours les paths pour savoir s'il correspond a l'un d'eux et ajouter 
            // un point eventuellement
            OPoint2D pc = new OPoint2D(p.getX(), p.getY(), false);
            Object[] match = null;
            for (int part = 0; part < path.getPartCount(); part++) {
                SPart s = path.getPart(part);
                SegmentIterator si = s.getSegmentIterator();
                Coordinate ref = null; //previous point, start of the current edge
                int nseg = 0;
                Segment sg;

                while (si.hasNext()) {
                    sg = si.next();
                    // segment types: 2 = line, 7 = close
                    Coordinate end = null; // end of the current edge
                    switch (sg.getType()) {
                        case 7:
                            end = s.getStartCoordinate();
                            break;
                        case 2:
                            end = sg.getCoordinate(0);
                    }
                    if (sg.getType() == 7 || sg.getType() == 2) {
                        match = getFootPoint(ref.getX(), ref.getY(), end.getX(), end.getY(), pc);
                        if (match != null) {
                            OPoint2D clickedpoint = (OPoint2D) match[0];
                            boolean isIn = (Boolean) match[1];
                            double min = clickedpoint.getDistance(pc);
                            // Tolerance in system units is the pixel size times pixelTolerance.
                            // For example, 0.25 units per pixel and 4 pixels give 1.0.
                            double pixelSize = tm.toSystemSize(1.0);
                            double dist = pixelSize*pixelTolerance;//system distance to snap on

                            //if there is a part that endites the tolarance -> add the coordinate to the path
                            if (isIn && min < dist) {
                                Coordinate onPath = end.copy();
                                onPath.setX(clickedpoint.getX());
                                onPath.setY(clickedpoint.getY());
                                // nseg counts the segments before the current one, so nseg - 1 is
                                // the segment holding the edge start. Example: a hit on the edge
                                // from segment 0 to segment 1 gives 0.
                                Object[] onjectParam = new Object[]{ow, onPath, part, new Integer(nseg - 1)};
                                return onjectParam;
                            }
                        }
                    }
                    // Close segments advance neither ref nor nseg; their edge ends at the part
                    // start.
                    if (sg.getType() != 7) {
                        ref = sg.getLastCoordinate();
                        nseg++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Add some segments in a SPart.
     * @param s Original SPart
     * @param type Type of segment
     * @param beginningIndex int
     * @param coord Coordinates table
     */
    public static void addSegmentsToPart(SPart s, int type, int beginningIndex, Coordinate[] coord) {
        // Index 0 rebuilds the part: coord[0] becomes the new start segment, the other coordinates
        // follow with the given type, and then the old segments are appended. coord must not be
        // empty here.
        if (beginningIndex == 0) {
            //keep a copy of the original segments to append them after the new ones
            SPart clone = s.copy(true);
            s.clear();
            // 1 = start segment
            s.add(SegmentUtil.createSegment(1, coord, 0));

            for (int i = 1; i < coord.length; i++) {
                // The part was cleared, so index i is the end of the part and the coordinates stay
                // in order.
                s.addAt(beginningIndex + i,
                        SegmentUtil.createSegment(type, coord, i));
            }
            //Add the points of the sPart of the obj after the insert
            s.addPart(clone, false);
        }
        else {
            //we insert the new point
            if (coord.length > 0) {
                for (int i = 0; i < coord.length; i++) {
                    // Example: beginningIndex 3 with two coordinates puts them at positions 3 and
                    // 4, after which the old segments shift by two.
                    s.addAt(beginningIndex + i, SegmentUtil.createSegment(type, coord, i));

                }
            }
            else if (type == 7) { // a close segment needs no coordinates
                s.addAt(beginningIndex,
                        SegmentUtil.createSegment(type, coord, 0));
            }
        }
    }

    /**
     * Remove some points during the path.
     * @param s SPart
     * @param start int : the beginning index in the SPart (0 to s.getSegmentCount()-1)
     * @param stop int : the stopping index in the SPart (0 to s.getSegmentCount()-1)
     */
    public static void removePoints(SPart s, int start, int stop) {
        // Out-of-range bounds are only reported; the loop below still runs with them.
        if (start < 0 || start > s.getSegmentCount() - 1) {
            Message.print("UtilSpatialPath", "Start is out of range !!!!");
        }

        if (stop < 0 || stop > s.getSegmentCount() - 1) {
            Message.print("UtilSpatialPath", "Stop is out of range !!!!");
        }
        //remove segments in the current part
        for (int i = stop; i >= start; i--) {
            // The start segment cannot simply be dropped. The part is rebuilt so the next
            // segment's coordinate becomes the new start, and that segment itself is not re-added.
            if (i == 0) { //the point to remove is the start point of all
                SPart cloneS = s.copy(true);
                SegmentIterator si = cloneS.getSegmentIterator();
                si.next();
                if (si.hasNext()) { //will not be empty after the removing ->we need to change the start point
                    Segment newSegment = si.next(); //get the first segment after the start point
                    Coordinate c = newSegment.getCoordinate(0); //get the second point
                    s.clear();
                    s.moveTo(c);
                    while (si.hasNext()) { //add all the segments to the part
                        s.add(si.next());
                    }
                }
                else { //the part will be empty
                    // A part with only a start segment becomes empty.
                    s.clear();
                }
            }
            else { //point to remove is not the start point
                s.remove(i);
            }
        }
    }

    /**
     * Compute the footpoint of a point on a line, by projecting the point onto
     * the line through the two given points.
     *
     * @param x1 x coordinate of line's first point.
     * @param y1 y coordinate of line's first point.
     * @param x2 x coordinate of line's second point.
     * @param y2 y coordinate of line's second point.
     * @param p point.
     * @return the footpoint and whether it lies on the segment, or null if the
     * two line points are equal
     */
    public static Object[] getFootPoint(double x1, double y1, double x2, double y2, OPoint2D p) {
        // If the points are identical, we cannot compute the footpoint !
        if (x1 == x2 && y1 == y2) {
            Message.print("UtilSpatialPath","The first point and the second point of the line for calculating footpoint are equal");
            return null;
        }

        // Creating the line from the two points
        OLine2D line = new OLine2D(new OPoint2D(x1, y1, false), new OPoint2D(x2, y2, false), false);

        // Compute the projection of the point onto the line
        double interPt = line.getProjection(p);

        // Find point at interPt on the line
        OPoint2D interPoint = line.getPoint(interPt);

        // check if the point is in the segment
        boolean onSegment = false;
        // Both ends are inclusive, so a projection onto a vertex counts as on the segment.
        if (interPt >= 0 && interPt <= 1) {
            onSegment = true;
        }
        // Return the footpoint and a boolean for to know if it's in the segment
        return new Object[]{interPoint, onSegment};

    }
}
