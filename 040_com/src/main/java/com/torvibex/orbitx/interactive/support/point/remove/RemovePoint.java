package com.torvibex.orbitx.interactive.support.point.remove;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RemoveHandleOperation;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Removes a single point from a SpatialPoint or a path part, and hands batch removal to the given
 * I_RemovePoint.
 */
public class RemovePoint implements RemoveHandleOperation.Listener {
    private I_RemovePoint pointRemover;

    public RemovePoint(I_RemovePoint pointRemover) {
        this.pointRemover = pointRemover;
    }

    /**
     * Remove a point from a path or an area.
     * @param dimToRemove The index of the part holding the point
     * @param path The path to edit
     * @param coord1 The coordinate of the point to remove
     */
    private static void removePathPoint(int dimToRemove, SPath path, Coordinate coord1) {
        // Only the first segment whose start lies within 1e-6 of coord1 is handled, and the method
        // then returns. If no segment matches, the part is not changed.
        SPart part = path.getPart(dimToRemove);
        SegmentIterator iterator = part.getSegmentIterator();

        // Counts every segment, type 7 included, so it stays the position that part.remove
        // expects.
        int counter=0;
        while(iterator.hasNext()){
            Segment segment = iterator.next();
            int type = segment.getType();

            // segments of type 7 are never matched, but still counted
            if(type != 7 && segment.getCoordinate(0).isNear2D(coord1,1e-6)){
                // Segments of type 2 are removed by their position in the part.
                if(type == 2){
                    part.remove(counter);
                    return;
                } else if(type == 1){
                    // rebuild the part starting from the following segment
                    SPart copyPart = part.copy(true);
                    SegmentIterator copyIt = copyPart.getSegmentIterator();
                    // Skips the matched first segment. The start of the second segment becomes the
                    // new moveTo point, and the rest are appended in order.
                    copyIt.next();
                    Segment seg = copyIt.next();
                    Coordinate next = seg.getCoordinate(0);
                    part.clear();
                    part.moveTo(next);
                    while(copyIt.hasNext()){
                        seg = copyIt.next();
                        part.add(seg);
                    }
                return;
                }
            }
            counter++;

        }


    }

    /**
     * Remove the point pointed by the handle
     * @param point The handle we want to remove
     * @param toEdit the spatial object it belongs to
     * @param tm The transformManager used to transform coordinates from Component units to System units.
     */
    public void remove(Handle point, SpatialObject toEdit, TransformManager tm) {
        Coordinate coord = null;
        // Try to obtain coordinate form handle
        coord = point.getSystemLocation();

        if(coord == null){
            // Find the coordinates
            Point2D.Double p = tm.toSystem(point.getLocation());
            coord = new Coord2dDouble(p.getX(), p.getY());
        }

        Object[] cargo = (Object[]) point.getCargo();
        // For a SpatialPoint this is the coordinate index. For a path it is the part index, and
        // the point is matched by location.
        int dimToRemove = (Integer) cargo[1];

        if(toEdit instanceof SpatialPoint) {
            SpatialPoint multiPoint = (SpatialPoint)toEdit;
            Coordinate[] coords = multiPoint.getCoordinates();
            // Arrays.asList has a fixed size, so it is copied into an ArrayList before removing.
            List<Coordinate> lst = Arrays.asList(coords);
            List<Coordinate> editableList = new ArrayList<Coordinate>();
            editableList.addAll(lst);
            // dimToRemove is an int, so this removes by index rather than by equality.
            editableList.remove(dimToRemove);
            multiPoint.setCoordinates(editableList.toArray(new Coordinate[0]));

        }
        else if(toEdit instanceof SpatialPath){
            SpatialPath path = (SpatialPath)toEdit;
            RemovePoint.removePathPoint(dimToRemove, path.getPath(), coord);
        }
    }

    /**
     * Failures are logged and not rethrown.
     */
    public void removePoint(HandleEvent[] events, Handle[] handles) {
        try{
			pointRemover.removeLocalPoint(handles);
        } catch (Exception e){
            Message.printError("RemovePoint", e, "Error while removing point");
        }
    }
}
