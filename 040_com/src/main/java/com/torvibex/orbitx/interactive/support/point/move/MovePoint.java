/*
 * Applies drag edits of point handles to spatial objects. move finds the one coordinate a handle
 * stands for in a line, area or multipoint, shifts it with the MoveVector, and re-places the
 * handle on screen. For an area it may also shift the matching other end of the ring. movedHandles
 * and movedGroups pass the whole drag to the I_MovePoint given at construction and log any
 * exception instead of passing it on.
 */
package com.torvibex.orbitx.interactive.support.point.move;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveHandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

public class MovePoint implements MoveHandleOperation.Listener {
    /**
     * The I_MovePoint used to move the handles
     */
    private I_MovePoint pointMover;

    /**
     * Create a new MovePoint operation
     * @param pointMover The I_MovePoint used to move the points
     */
    public MovePoint(I_MovePoint pointMover) {
        this.pointMover = pointMover;
    }

    public void move(Object[] cargo, SpatialObject object, MoveVector moveVector,
                     Handle handle, TransformManager manager) {
        Message.printDebug("MovePoint","Spatial Object: "+object);
       // Cargo entry 1 is the part index for lines and areas but the point index for multipoints;
       // entry 2, the coordinate index, is read only for lines and areas.
       int index = (Integer) cargo[1];
       int indexCoord = (Integer)cargo[2];
       Coordinate coord1 = null;
       Coordinate coord2 = null;

       if(object instanceof SpatialLine){
           // The line is reached through its path, so the SpatialPath cast must succeed for any
           // SpatialLine handled here.
           SPath path = ((SpatialPath)object).getPath();
           SPart part = path.getPart(index);
           Coordinate[] coords = part.listCoordinates();
           coord1 = coords[indexCoord];
       }
       else if(object instanceof SpatialArea){
           SPath path = ((SpatialPath)object).getPath();
           SPart part = path.getPart(index);
           Coordinate[] coords = part.listCoordinates();
           coord1 = coords[indexCoord];
           Message.printDebug("MovePoint", "Moving 1 coordinate.");
           // When an area's first or last coordinate is moved and the ring's ends are separate but
           // equal objects, the other end is moved too so the ring stays closed. When both ends are
           // the same object, moving it once is enough.
           if((indexCoord==0 || indexCoord==coords.length-1)
                   && coords[0]!=coords[coords.length-1]
                   && coords[0].isEqual(coords[coords.length-1]) ){
               // The opposite end is chosen: with five coordinates, moving index 0 also moves
               // index 4, and moving index 4 also moves index 0.
               coord2 = coords[indexCoord==0 ? coords.length-1 : 0];

               Message.printDebug("MovePoint", "Moving 2 coindicental start-and-end coordinates.");
           }

       } else if(object instanceof SpatialPoint){
           SpatialPoint multiPoint = (SpatialPoint)object;
           Coordinate[] coords = multiPoint.getCoordinates();
           // A multipoint has no parts, so only cargo entry 1 picks the coordinate.
           coord1 = coords[index];
       }

       if(coord1 != null){
           moveVector.move(coord1);
       }

       // The second end gets the same MoveVector, so both ends stay equal after the move.
       if(coord2!=null){
            moveVector.move(coord2);
       }

        // The handle is placed from coord1 converted to component units; the extra ring end gets
        // no handle update here.
        Point2D.Double loc = manager.toComponent(new Point2D.Double(coord1.getX(), coord1.getY()));
        handle.getLocation().setLocation(loc);
    }

    public void movedHandles(HandleEvent[] handles, double movedX, double movedY, MoveVector move, Handle[] replacements) {
        try{
            // The replacement handles, not the events, tell the point mover what to move.
            pointMover.moveLocalPoints(replacements, move);
        } catch (Exception ex){
            Message.printError("MovePoint", ex, "Error while moving handles");
        }
    }

    public void movedGroups(HandleEvent[] handles, double movedX, double movedY, MoveVector move, HandleGroup[] groups) {
        try{
			// Groups are moved with only the MoveVector; the x and y offsets are not passed on.
			pointMover.moveLocalGroups(groups, move);
        } catch (Exception ex){
            Message.printError("MovePoint", ex, "Error while moving groups");
        }
    }
}
