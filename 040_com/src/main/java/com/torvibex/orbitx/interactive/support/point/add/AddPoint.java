package com.torvibex.orbitx.interactive.support.point.add;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentLine;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.AddHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * This class holds the real implementation of the Directive to insert additional points in the spatial
 * object.
 */
public class AddPoint implements AddHandleOperation.Listener {

    private I_AddPoint pointListener;

    /**
     * Constructor
     * @param pointListener receives the points that have to be added.
     */
    public AddPoint(I_AddPoint pointListener) {
        this.pointListener = pointListener;
    }

    /**
     * Adds a point to the given spatial object.
     */
    private void addPointToPath(SpatialObject obj, int partIndex, MoveVector vector, Coordinate coord, TransformManager transformManager, SnapManager snapManager, SnapToPointList snapToPointList) {
        //Search the point that is snapped (if any)
        Coordinate fromCoord = vector.getFrom();
        // Z is read from the copy. Only when the copy reports no "Z" component is the Z of the
        // original coordinate used.
        Coordinate noM = coord.copy();
        double z = noM.getZ();
        if (noM.getComponent("Z") == null) {
            z = coord.getZ();
        }
        // The vertex is created by the object's own coordinate model. Only X, Y, Z and M are
        // carried over.
        Coordinate newPoint = obj.getCoordinateModel().create();
        newPoint.setX(noM.getX());
        newPoint.setY(noM.getY());
        newPoint.setZ(z);
        newPoint.setM(noM.getM());
        if (obj instanceof SpatialPath) {
            //add point to spatial path
            SPath path = ((SpatialPath) obj).getPath();
            SPart part = path.getPart(partIndex);
            UtilSpatialObject utilObj = new UtilSpatialObject();
            UtilSpatialPath utilPath = new UtilSpatialPath();
            // If the start of the move snaps to a point, fromCoord takes that point's X and Y. The
            // exact-equality vertex tests below depend on this.
            Coordinate snappedCoord = utilObj.isPointSnapped(snapToPointList, fromCoord, null, obj, false);
            if (snappedCoord != null) {//The points of the line will be snapped to the other point
                fromCoord.setX(snappedCoord.getX());
                fromCoord.setY(snappedCoord.getY());
            }
            // segmentIndex stays -1 when no place is found. In that case nothing is inserted and a
            // message is printed.
            int i = 0;
            SegmentIterator it = part.getSegmentIterator();
            int segmentIndex = -1;
            Coordinate previousCoord = null;
            while (it.hasNext()) {
                Segment segment = it.next();
                // In an open part, a match on the first segment's coordinate gives index 0,
                // meaning the point goes in front.
                if (!part.isClosed() && segment.getType() == 1) {
                    Coordinate coord0 = segment.getCoordinate(0);
                    if (fromCoord.getX() == coord0.getX() &&
                            fromCoord.getY() == coord0.getY()) {
                        segmentIndex = 0;
                        break;
                    }
                } else if (segment.getType() == 2 || segment.getType() == 7) {
                    Coordinate coord1 = segment.getType() == 2 ? segment.getCoordinate(0) : part.getStartCoordinate();
                    // On the last segment of an open part, a match on its end vertex gives i + 1,
                    // which appends after it.
                    if (!part.isClosed() && part.getSegmentCount() - 1 == i) {//test if we are on the last segment, in this case we also check the last coordinate:
                        if (fromCoord.getX() == coord1.getX() &&
                                fromCoord.getY() == coord1.getY()) {
                            segmentIndex = i + 1;
                            break;
                        }
                    } else if (fromCoord.getX() == coord1.getX() &&
                            fromCoord.getY() == coord1.getY()) {
                        break;
                    }
                    //calculating the foot Point, to test if the snapPoint is located on the line:
                    Object[] footPoint = UtilSpatialPath.getFootPoint(previousCoord.getX(), previousCoord.getY(), coord1.getX(), coord1.getY(), new OPoint2D(fromCoord.getX(), fromCoord.getY(), false));
                    if (footPoint != null) {
                        OPoint2D footPoint2D = (OPoint2D) footPoint[0];
                        boolean isIn = (Boolean) footPoint[1];
                        double dist = footPoint2D.getDistance(new OPoint2D(fromCoord.getX(), fromCoord.getY(), false));
                        // The tolerance is the maximum snap pixels in system units. For example,
                        // 0.5 units per pixel and 5 pixels give 2.5.
                        double limit1Point = transformManager.toSystemSize(1.0);
                        limit1Point *= snapManager.getPreferences().getMaximumPixels();
                        if (isIn && dist < limit1Point) {
                            segmentIndex = i;
                            break;
                        }
                    } else {
                        Message.print("AddPoint", "Warning : Can't calculate footpoint, because points of line are the same");
                    }
                }
                // previousCoord is not advanced by type 7 segments.
                if (segment.getType() != 7) {
                    previousCoord = segment.getLastCoordinate();
                }
                i++;
            }
            if (segmentIndex >= 0) {
                // The part is copied, cleared, restarted at the new point and then refilled from
                // the copy. This makes the new vertex the start.
                if (segmentIndex == 0) { // We must insert a point in front. We must make a new part.
                    SPart partClone = part.copy(true);
                    part.clear();
                    part.moveTo(newPoint);
                    part.addPart(partClone, false);
                } else {
                    part.addAt(segmentIndex, new SegmentLine(newPoint));
                }
            } else {
                Message.print("AddPoint", "There is no segment index found !!!");
            }
        }
    }

    /**
     * With this method, it is possible to insert a point in a spatial
     * object.
     * @param objects holds the part index at position 1 and the coordinate at
     * position 3.
     * @param moveVector the vector which contains the points on which the
     * point has to be inserted.
     * @param handle the handle on the point.
     * @param transformManager used to convert the position to component
     * coordinates.
     */
    public void insert(Object[] objects, SpatialObject obj, double width, double height, MoveVector moveVector, Handle handle , TransformManager transformManager, SnapManager snapManager, SnapToPointList snapToPointList) {
        // objects must hold an Integer part index at position 1 and a Coordinate at position 3.
        // Any other type there throws ClassCastException.
        int partIndex = ((Integer) objects[1]);
        Coordinate pos = (Coordinate) objects[3];
        // The copy keeps the other components of pos, such as Z and M, but takes X and Y from the
        // move vector's target.
        Coordinate newDrawnPos = pos.copy();
        Coordinate to = moveVector.getTo();
        newDrawnPos.setX(to.getX());
        newDrawnPos.setY(to.getY());
        // The handle is placed at the original position pos, converted to component coordinates,
        // not at the target of the move.
        Point2D.Double p = transformManager.toComponent(new Point2D.Double(pos.getX(), pos.getY()));
        handle.getLocation().setLocation(p);
        addPointToPath(obj, partIndex, moveVector, newDrawnPos, transformManager, snapManager, snapToPointList);
    }

    /**
     * Called at the end of the insertion.
     * @param events the handle events; the first one supplies the
     * TransformManager
     * @param width the total width move of the mouse when the points were added.
     * @param height the total height move of the mouse when the points were
     * added.
     * @param moveVector the vector containing the original point and endpoint
     * @param handleArray the handles for the points moved
     */
    public void insertPoints(HandleEvent[] events, double width, double height,MoveVector moveVector, Handle[] handleArray) {
        try {
            // events must not be empty. Any exception, including one from the listener, is caught
            // and logged.
            TransformManager transformManager = events[0].getManager().getTransformManager();
            Message.print("AddPoint", "Begin Insert Point : !!!!!!");
            double w = transformManager.toSystemSize(width);
            // Height is negated before passing it on. For example, at 0.5 units per pixel, a move
            // of 10 by 4 pixels gives w = 5 and h = -2.
            double h = -transformManager.toSystemSize(height);
            pointListener.addLocalPoints(w, h, moveVector, handleArray);
        } catch (Exception e) {
            Message.printError("AddPoint", e, "Error while moving vertex");
        }
    }
}
