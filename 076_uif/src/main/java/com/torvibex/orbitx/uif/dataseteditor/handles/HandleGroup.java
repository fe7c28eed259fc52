package com.torvibex.orbitx.uif.dataseteditor.handles;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;

import java.awt.Cursor;
import java.awt.Graphics2D;

/**
 * A set of handles composing a logical unit.
 */
public final class HandleGroup
{
    /** The handles in this group. This is a list of handles that can be connected using lines. */
    private Handle[] handles;

    /** If the handles are to be connected together. This does not mean they are a line at all but a topologically
     * connected series of handles. */
    private boolean connected;

    /** If the handles are closed, that is, the last handle is connected back to the first one. */
    private boolean closed;

    /** If the handle group is to be moveable or not. */
    private boolean moveable;

    /** The cursor to show when this group is in the range of the mouse.
     */
    private Cursor cursor;

    /** The custom object that may be referenced by the group. */
    private Object cargo;

    /**
     * Creates a new handle group.
     * @param handles The handles in this group. This is a list of handles that can be connected using lines.
     * @param connected If the handles are to be connected together. This does not mean they are a line at all but a topologically connected series of handles.
     * @param closed If the handles are closed, that is, the last handle is connected back to the first one.
     * @param moveable If the handle group is to be moveable or not.
     * @param cursor The cursor to show when this group is in the range of the mouse.
     * @param cargo The custom object the group may be referenced to.
     */
    public HandleGroup(Handle[] handles, boolean connected, boolean closed, boolean moveable, Cursor cursor, Object cargo)
    {
        // handles may never be null. An empty array is accepted, and it gives no lines.
        if (handles != null)
            this.handles = handles;
        else throw new IllegalArgumentException("HandleGroup : Handles are null");
        this.connected = connected;
        this.closed = closed;
        this.moveable = moveable;
        this.cursor = cursor;
        this.cargo = cargo;
    }

    /**
     * Gets the handles in this group.
     * @return The handles in this group.
     */
    public final Handle[] getHandles()
    {
        // The internal array is returned as is, so writing into it changes the group.
        return handles;
    }

    /**
     * Sets the handles in this group.
     * @param handles The handles in this group. This must not be null.
     */
    public final void setHandles(Handle[] handles)
    {
        if (handles != null)
            this.handles = handles;
        else throw new IllegalArgumentException("HandleGroup : Handles are null");
    }

    /**
     * Gets the number of handles in this group.
     * @return The number of handles in this group.
     */
    public final int getHandleCount()
    {
        return handles.length;
    }

    /**
     * Gets the handle at the specified index.
     * @param index The index of the handle to return
     * @return The handle at the specified index.
     */
    public final Handle getHandle(int index)
    {
        // An index outside 0 to getHandleCount() - 1 throws ArrayIndexOutOfBoundsException.
        return handles[index];
    }

    /**
     * If the handles are to be connected together. This does not mean they are a line at all but a topologically
     | connected series of handles.
     * @return True if the handles are to be connected together, false otherwise.
     */
    public final boolean isConnected()
    {
        return connected;
    }

    /**
     * If the handles are closed, that is, the last handle is connected back to the first one.
     * @return True if the handles are closed, false otherwise.
     */
    public final boolean isClosed()
    {
        return closed;
    }

    /**
     * If the handle group is to be moveable or not.
     * @return If the handle group is to be moveable or not.
     */
    public final boolean isMoveable()
    {
        return moveable;
    }

    /**
     * The cursor to show when this group is in the range of the mouse.
     * @return The cursor to show when this group is in the range of the mouse.
     */
    public final Cursor getCursor()
    {
        return cursor;
    }

    /**
     * Gets the custom object the group may be referenced to.
     * @return The custom object the group may be referenced to.
     */
    public final Object getCargo()
    {
        return cargo;
    }

    /**
     * Render this group's handles.
     * @param g2 The Graphics context to use for rendering.
     */
    final void renderHandles(Graphics2D g2, double tx, double ty)
    {
        //Render each handle, without offset.
        for (int i = 0; i < handles.length; i++)
            handles[i].render(g2, 0, 0);
    }
    
    /**
     * Finds which line segment is hit. If it is out, a negative number is returned.
     * @param x in user coordinate system.
     * @param y in user coordinate system.
     * @param tolerance The distance tolerance for the hit.
     * @return The hit line index, or -1.
     */
    public final int findLineIndex(double x, double y, double tolerance)
    {
        //If we don't have lines to be hit, like if we have only one point or no points, we can't do any work.
        if (handles.length < 2)
            return -1;

        //The number of lines to check.
        int count = handles.length - 1;

        //If it is a closed group, the line set is different from a non-closed one.
        //For 5 handles, the lines are not 1-2, 2-3, 3-4, 4-5, but
        //1-2, 2-3, 3-4, 4-5, 5-1.
        if (closed)
            count = handles.length;

        //Go through each edge and calculate the perpendicular projection length.
        OPoint2D hitPoint = new OPoint2D(x, y, false);
        // Line i runs from handle i to handle i + 1. With 4 handles an open group has lines 0 to
        // 2, and a closed one adds line 3, from handle 3 back to handle 0.
        for (int i = 0; i < count; i++)
        {
            //Compute the projection vector.
            Handle handle1= handles[i];
            // In a closed group the last index wraps around to handle 0.
            Handle handle2= handles[closed && i == handles.length - 1 ? 0 : i + 1];

            OPoint2D point1 = new OPoint2D(handle1.getLocation().getX(), handle1.getLocation().getY(), false);
            // An edge between two handles at the same location has no direction to project onto,
            // so it is skipped.
            OPoint2D point2 = new OPoint2D(handle2.getLocation().getX(), handle2.getLocation().getY(), false);
            //This is not an edge if the next handle has the same coordinate.
            if (!point2.isEqual(point1))
            {
                //We find how far we should go from one peak to the other to get to the projected point.
                OLine2D edge = new OLine2D(point1, point2, false);
                // t must lie strictly between 0 and 1. A point beyond either end of an edge never
                // hits it, however close it is.
                double t = edge.getProjection(hitPoint);

                //The projected point is on the edge, we have not hit any peak (at t=0 or 1).
                if (!(t <= 0d || t >= 1d))
                {
                    //We then find the distance to this edge. If it is under the tolerance, we return this edge.
                    double length = hitPoint.getDistance(edge.getPoint(t));
                    // The comparison is strict: with a tolerance of 2, a distance of exactly 2 is
                    // not a hit. The first matching line in index order is returned.
                    if (length < tolerance)
                        return i;
                }
            }
        }

        //No line is close enough.
        return -1;
    }

    /**
     * Gets the handles at the ends of the line having the given index, considering this group's closeness of course.
     * @param index The selectable line index.
     * @return The first and last points.
     */
    public final Handle[] getLineEnds(int index)
    {
        // The index follows findLineIndex. With 5 handles an open group accepts 0 to 3, and a
        // closed one accepts 0 to 4, where line 4 pairs handle 4 with handle 0. In an open group,
        // index handles.length - 1 reads past the end and throws.
        Handle handle1= handles[index];
        // If it is a closed group, the line set is different from a non-closed
        // one. For 5 handles, the lines are not 1-2, 2-3, 3-4, 4-5,
        // but 1-2, 2-3, 3-4, 4-5, 5-1.
        Handle handle2= handles[closed && index == handles.length - 1 ? 0 : index + 1];

        return new Handle[] { handle1, handle2 };       
    }
      
    /**
     * Gets the index of the given handle, or a negative number if this handle is no found in this group.
     * @param handle The handle to get the number for.
     * @return The index of the given handle, or a negative number if this handle is no found in this group.
     */
    public final int indexOf(Handle handle)
    {
        // Handles are compared by identity, so an equal but distinct handle is not found.
        for (int i = 0; i < handles.length; i++)
            if (handles[i] == handle)
                return i;

        return -1;
    }
      
    /**
     * Gets the first handle having the given type, or null if this handle is no found in this group.
     * @param type The type of handle to find.
     * @return The first handle having the given type, or null if this handle is no found in this group.
     */
    public final Handle findHandle(String type)
    {
        for (int i = 0; i < handles.length; i++)
            if (handles[i].getType() == type)
                return handles[i];

        return null;
    }
}
