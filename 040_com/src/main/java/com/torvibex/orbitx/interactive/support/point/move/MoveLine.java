/*
 * Applies drag edits of line handles to spatial paths. The two movePoint overloads shift one
 * stored path coordinate in place and then re-place its handle on screen. movedLines and
 * movedGroups convert the drag and pass the work to the I_MoveLine given at construction. Handle
 * cargo is an Object array whose entries 1 and 2 are Integer part and coordinate indexes. Any
 * exception from the line mover is caught and logged, so a failed move never escapes the listener
 * callback.
 */
package com.torvibex.orbitx.interactive.support.point.move;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveLineOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

public class MoveLine implements MoveLineOperation.Listener{
    /**
     * The I_MoveLine used to move the handles
     */
    private I_MoveLine lineMover;

    /**
     * Creates a new MoveLine operation
     * @param lineMover The I_MoveLine used to move the handles
     */
    public MoveLine(I_MoveLine lineMover) {
        this.lineMover = lineMover;
    }
    public void movePoint(Object[] cargo, SpatialObject object, double movedX, double movedY,
                          Handle handle, TransformManager manager) {

       // Cargo entry 1 selects the part within the path and entry 2 the coordinate within that
       // part; both must be Integer or the unboxing cast fails.
       int index = (Integer) cargo[1];
       int indexCoord = (Integer)cargo[2];

       // Objects that are not paths are left untouched, and their handle stays where it was.
       if(object instanceof SpatialPath){
           SPath path = ((SpatialPath)object).getPath();
           SPart part = path.getPart(index);
           Coordinate[] coords = part.listCoordinates();
           Coordinate coord = coords[indexCoord];
           // The offsets are added to the stored coordinate object itself, so the path changes
           // without being rebuilt.
           coord.setX(coord.getX()+ movedX);
           coord.setY(coord.getY()+ movedY);
           // The handle follows the new coordinate in component units, so it stays drawn over the
           // moved point.
           Point2D.Double loc = manager.toComponent(new Point2D.Double(coord.getX(), coord.getY()));
           handle.getLocation().setLocation(loc);
       }
    }

    public void movePoint(Object[] cargo, SpatialObject object, MoveVector moveVector,
                     Handle handle, TransformManager manager) {
        Message.printDebug("MoveLine","Spatial Object: "+object);
       int index = (Integer) cargo[1];
       int indexCoord = (Integer)cargo[2];

       if(object instanceof SpatialPath){
           SPath path = ((SpatialPath)object).getPath();
           SPart part = path.getPart(index);
           Coordinate[] coords = part.listCoordinates();
           Coordinate coord = coords[indexCoord];
           if(coord != null){
               moveVector.move(coord);
           }

           Point2D.Double loc = manager.toComponent(new Point2D.Double(coord.getX(), coord.getY()));
           handle.getLocation().setLocation(loc);
       }
    }

    public void movedLines(HandleEvent[] handles, Point2D.Double startLocation, Point2D.Double endLocation,
                           MoveVector moveVector,  Handle[][] handleGroup) {
        try{
            // The first event's manager supplies the transform, so the events array must hold at
            // least one entry.
            TransformManager tm = handles[0].getManager().getTransformManager();

            // Start and end are converted as sizes rather than positions, with y negated: a
            // component point (10, 4) becomes (toSystemSize(10), -toSystemSize(4)).
            Point2D.Double start = new Point2D.Double(tm.toSystemSize(startLocation.x), -tm.toSystemSize(startLocation.y));
            Point2D.Double end = new Point2D.Double(tm.toSystemSize(endLocation.x), -tm.toSystemSize(endLocation.y));

            lineMover.moveLocalLines(handleGroup, start, end, moveVector);
        } catch (Exception ex){
            Message.printError("MoveLine", ex, "Error while moving handle");
        }
    }

    public void movedGroups(HandleEvent[] handles, double movedX, double movedY, MoveVector move, HandleGroup[] groups) {
        try{
			// The x and y offsets are not used; only the MoveVector reaches the line mover.
			lineMover.moveLocalGroups(groups, move);
        } catch (Exception ex){
            Message.printError("MoveLine", ex, "Error while moving point list");
        }
    }
}
