package com.torvibex.orbitx.interactive.support.point.connect;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

/**
 * The Connect class can connect all the lines that are selected to 
 * all the objects that are being clicked on.
 */
public final class Connect implements MouseListener {

    private ViewportFunction viewport;
    private OPoint2D snapPoint;
    private OLine2D connectLine;
    private I_Connect connectListener;

    /**
     * Constructor
     * @param viewport the viewport function that gives access to the
     * DataSetEditor and its TransformManager.
     * @param connectListener receives the clicked object to connect.
     */
    public Connect(ViewportFunction viewport, I_Connect connectListener) {
        this.viewport = viewport;
        this.connectListener = connectListener;
    }

    /**
     * Used to connect the objects that are being clicked. 
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Clicks are ignored unless the UI manager reports an active modifier for this viewport.
        if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
            return;
        }
        UtilSpatialPath utilPath = new UtilSpatialPath();
        UtilSpatialObject utilObj = new UtilSpatialObject();
        // Only left-button clicks take effect.
        boolean isLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        if (!isLeft) {
            return;
        }
        try {
            ObjectHolder obj = utilObj.getClickedObject(viewport.getGroup().getDataSetEditor(), viewport.getGroup().getDataSetEditor().getUIManager().getViewport(), null, 5, true, e.getX(), e.getY(), null);
            SpatialObject objSel = obj.getObject().getSpatialObject();
            if (objSel != null && objSel instanceof SpatialPath) {
                SPath pathSel = ((SpatialPath) objSel).getPath();
                // Closed paths are rejected; only open lines can be connected.
                if (pathSel.isClosed()) {// Connect is only permitted for line objects
                    Message.print("Connect", "There is no object selected");
                    return;
                } else {
                    DataSetEditor editor = viewport.getGroup().getDataSetEditor();
                    int partIndex = UtilSpatialPath.getClickedPartIndex(pathSel, e.getX(), e.getY(), editor.getTransformManager(), editor.getSnapManager());
                    SPart partSel = pathSel.getPart(partIndex);
                    // The previous snap point is cleared, and the reference line is rebuilt from
                    // the clicked part before the listener runs. The listener gets the Ctrl and
                    // Shift states.
                    snapPoint = null;
                    connectLine = findNearestLine(partSel, e.getX(), e.getY());
                    connectListener.connectLocal(obj.getReference(), pathSel, partIndex, e.isControlDown(), e.isShiftDown());
                }
            }
        } catch (Exception e2) {
            Message.printError("Connect", e2, "Connect is only permitted for line objects");
        }
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * Using the snappoint, a coordinate of the part where connect on will be changed.
     * Will only be changed, if the coordinate is not at position of the snapPoint.
     * @param part2Connect The part in which on part of it, the changes will be made.
     * @return true, if a change was done
     */
    public final boolean changeCoordinate(SPart part2Connect) {
        // Both a snap point and a reference line are required. Otherwise nothing changes and false
        // is returned.
        if (snapPoint != null && connectLine != null) {
            Coordinate coord;
            // The start is used when it equals point0 of the reference line. In every other case
            // the end coordinate is moved.
            coord = part2Connect.getStartCoordinate();
            if (connectLine.getPoint0().getX() != coord.getX() || connectLine.getPoint0().getY() != coord.getY()) {
                coord = part2Connect.getEndCoordinate();
            }
            boolean isParent = false;
            if (coord.getX() != snapPoint.getX() || coord.getY() != snapPoint.getY()) {
                isParent = true;
            }
            // The coordinate is always set, but true is returned only when its position actually
            // differed from the snap point.
            coord.setX(snapPoint.getX());
            coord.setY(snapPoint.getY());
            return isParent;
        }
        return false;
    }

    /**
     * Find the nearest reference line of a given clicked part in screen
     * coordinates.
     * @param clickedPart
     * @param x the x screen coordinate
     * @param y the y screen coordinate
     * @return the line of the given part that can be used as refernce line for
     * connecting other lines.
     */
    private OLine2D findNearestLine(SPart clickedPart, int x, int y) {
        // The click is converted to system units and compared with both ends of the part. For a
        // part (0,0),(10,0),(20,0) and a click at (3,1), the start is nearer, giving the line
        // (0,0)-(10,0).
        TransformManager trans = viewport.getGroup().getDataSetEditor().getTransformManager();
        Point2D.Double p = trans.toSystem(x, y);
        OPoint2D click = new OPoint2D(p.getX(), p.getY(), false);
        Coordinate[] coords = clickedPart.listCoordinates();
        Coordinate coord = coords[0];
        OPoint2D part0 = new OPoint2D(coord.getX(), coord.getY(), false);
        double dist0 = part0.getDistance(click);
        coord = clickedPart.getEndCoordinate();
        OPoint2D part1 = new OPoint2D(coord.getX(), coord.getY(), false);
        double dist1 = part1.getDistance(click);
        // A tie goes to the end. In both branches point0 is the outer end vertex, which
        // changeCoordinate relies on. The part needs at least two coordinates.
        if (dist0 < dist1) {
            coord = coords[1];
            OPoint2D part2 = new OPoint2D(coord.getX(), coord.getY(), false);
            try {
                OLine2D connectLine = new OLine2D(part0, part2, false);
                return connectLine;
            } catch (Exception e) {
                Message.print("Connect", "Can't make line 1 !!!!");
                return null;
            }
        } else {
            coord = coords[coords.length - 2];
            OPoint2D part2 = new OPoint2D(coord.getX(), coord.getY(), false);
            try {
                OLine2D connectLine = new OLine2D(part1, part2, false);
                return connectLine;
            } catch (Exception e) {
                Message.print("Connect", "Can't make line 2 !!!!");
                return null;
            }
        }
    }

    /**
     * The a line is connected to lines of other Spatialobjects
     * @param minDist the minimal distance from the position of the mouse to 
     * all the parts of the objects.
     * @param connectObject the object with the lines to which the line will be
     * snapped
     * @param doUntil when true, intersections near the first or last segment
     * also count when they lie outside the segment
     * @return the distance that is between the line that was connected and the
     * other lines. If there are no other lines connected, minDist will be 
     * returned.
     */
    public final double connectLineToOthers(double minDist, SpatialObject connectObject, boolean doUntil) {
        // There is no reference line, so nothing can be connected.
        if (connectLine == null) {
            return minDist;
        }
        if (connectObject instanceof SpatialPath) {
            SPath path = ((SpatialPath) connectObject).getPath();
            for (int i = 0; i < path.getPartCount(); i++) {
                SPart part = path.getPart(i);
                SegmentIterator it = part.getSegmentIterator();
                Coordinate previousCoord = null;
                int s = 0;
                while (it.hasNext()) {
                    Segment segment = it.next();
                    if (segment.getType() == 2 || segment.getType() == 7) {
                        // For type 7 segments the end point is the part's start coordinate.
                        Coordinate coord1 = segment.getType() == 2 ? segment.getCoordinate(0) : part.getStartCoordinate();
                        try {
                            OLine2D tempLine = OLine2D.fromCoordinates(previousCoord, coord1);
                            if (tempLine != null) {
                                OPoint2D pt = tempLine.getIntersectionPoint(connectLine);
                                if (pt != null) {
                                    // A projection between 0 and 1 puts the intersection within
                                    // the segment. doUntil also admits the segments counted as 1
                                    // and as segmentCount - 1.
                                    double percentage = tempLine.getProjection(pt);
                                    // Distance is measured to the outer end vertex. minDist
                                    // carries over between calls, so the nearest intersection over
                                    // several objects wins.
                                    double dist = tempLine.getDistance(connectLine.getPoint0());
                                    // Intersections at either vertex of the reference line are
                                    // rejected.
                                    if (((percentage >= 0.0 && percentage <= 1.0) || (doUntil && (s == 1 || s == part.getSegmentCount() - 1))) && dist < minDist
                                            && !connectLine.getPoint0().isEqual(pt) && !connectLine.getPoint1().isEqual(pt)) {
                                        minDist = dist;
                                        snapPoint = pt;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Message.print("Connect", "Can't make line !!!!");
                        }
                    }
                    s++;
                    // previousCoord follows the same end-point rule as coord1.
                    previousCoord = segment.getType() == 2 ? segment.getCoordinate(0) : part.getStartCoordinate();
                }
            }
        }
        return minDist;
    }

    /**
     * A line of another selected object can be connected to the selected 
     * spatialobject
     * @param clickedObject reference of the clicked spatial object
     * @param selectedObject reference of one of the selected spatial objects
     * @param connectFeature Spatial object that has to be connected to
     * @param clickedPath Spatial path of the spatial object that has to be 
     * connected to
     * @param doUntil boolean used to set if the line to which the others have
     * to be connected will be used as though the line can be expanded. This
     * could make, intersections outside the line to become an intersection when
     * the line is expanded more and more
     */
    public final SPart connectLinesToSelected(ObjectReference clickedObject, ObjectReference selectedObject,
            SpatialObject connectFeature, SPath clickedPath, boolean doUntil) {
        snapPoint = null;
        // Only intersections nearer than this start distance can be chosen.
        double minDist = 9999999.0;
        SPart connectPart = null;
        // An object is never connected to itself, and null is returned.
        if (clickedObject.same(selectedObject)) {
            return null;
        }
        if (connectFeature instanceof SpatialPath) {
            SPath path = ((SpatialPath) connectFeature).getPath();
            for (int i = 0; i < path.getPartCount(); i++) {
                SPart partParent = path.getPart(i);
                // beginLine runs from the first to the second vertex and endLine from the last to
                // the second-to-last vertex. So point0 is always the outer end. A part that fails
                // to build its lines is logged and skipped.
                Coordinate[] coords = partParent.listCoordinates();
                Coordinate coord = coords[0];
                OPoint2D part0 = new OPoint2D(coord.getX(), coord.getY(), false);
                coord = coords[1];
                OPoint2D part1 = new OPoint2D(coord.getX(), coord.getY(), false);
                try {
                    OLine2D beginLine = new OLine2D(part0, part1, false);
                    coord = coords[coords.length - 2];
                    part1 = new OPoint2D(coord.getX(), coord.getY(), false);
                    coord = partParent.getEndCoordinate();
                    part0 = new OPoint2D(coord.getX(), coord.getY(), false);
                    try {
                        OLine2D endLine = new OLine2D(part0, part1, false);
                        for (int j = 0; j < clickedPath.getPartCount(); j++) {
                            SPart part = clickedPath.getPart(j);
                            SegmentIterator it = part.getSegmentIterator();
                            Coordinate previousCoord = null;
                            int s = 0;
                            while (it.hasNext()) {
                                Segment segment = it.next();
                                if (segment.getType() == 2 || segment.getType() == 7) {
                                    Coordinate coord1 = segment.getType() == 2 ? segment.getCoordinate(0) : part.getStartCoordinate();
                                    try {
                                        OLine2D tempLine = OLine2D.fromCoordinates(previousCoord, coord1);
                                        // Both end lines are tested against every segment of the
                                        // clicked path. The nearest intersection sets snapPoint,
                                        // connectLine and connectPart together.
                                        OPoint2D pt = tempLine.getIntersectionPoint(beginLine);
                                        if (pt != null) {
                                            double percentage = tempLine.getProjection(pt);
                                            double dist = tempLine.getDistance(beginLine.getPoint0());
                                            if (((percentage >= 0.0 && percentage <= 1.0) || (doUntil && (s == 1 || s == part.getSegmentCount() - 1))) && dist < minDist) {
                                                minDist = dist;
                                                snapPoint = pt;
                                                connectLine = beginLine;
                                                connectPart = partParent;
                                            }
                                        }
                                        pt = tempLine.getIntersectionPoint(endLine);
                                        if (pt != null) {
                                            double percentage = tempLine.getProjection(pt);
                                            double dist = tempLine.getDistance(endLine.getPoint0());
                                            if (((percentage >= 0.0 && percentage <= 1.0) || (doUntil && (s == 1 || s == part.getSegmentCount() - 1))) && dist < minDist) {
                                                minDist = dist;
                                                snapPoint = pt;
                                                connectLine = endLine;
                                                connectPart = partParent;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Message.print("Connect", "Can't make line !!!!");
                                    }
                                }
                                s++;
                                previousCoord = segment.getLastCoordinate();
                            }
                        }
                    } catch (Exception e) {
                        Message.print("Connect", "Can't make endline !!!!");
                    }
                } catch (Exception e) {
                    Message.print("Connect", "Can't make beginLine !!!!");
                }
            }
        }
        // This is the part whose end should be moved, or null. snapPoint and connectLine are kept
        // for changeCoordinate.
        return connectPart;
    }
}
