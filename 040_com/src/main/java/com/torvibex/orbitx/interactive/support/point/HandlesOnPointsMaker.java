/*
 * Builds on-screen editing handles for every vertex of spatial objects, grouped per path part or
 * per point coordinate. Both public getPointLists overloads feed each object into
 * buildHandleGroups and concatenate the groups it returns. Holders are placed without a coordinate
 * transform, while wrappers first fetch their dataset's view transform. Each coordinate is mapped
 * to component space through the TransformManager. Every handle keeps the object reference, part
 * and coordinate indexes, and the untransformed coordinate in its user data, so the handle can be
 * traced back to the vertex it stands for.
 */
package com.torvibex.orbitx.interactive.support.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Generates Handle on points
 */
public class HandlesOnPointsMaker {

    /**
     * Handle type tags: POINT_OBJECT marks a vertex of a path part, POINT_POINT marks one
     * coordinate of a point object.
     */
    public static final String POINT_OBJECT = "POINT_OBJECT";
    public static final String POINT_POINT = "POINT_POINT";
    private Cursor handleCursor;
    private Cursor groupCursor;
    /**
     * Passed to every handle and group built here, and for point objects it also decides whether
     * the single handle gets a cursor.
     */
    private boolean enabled;

    public HandlesOnPointsMaker(Cursor handle, Cursor group, boolean enabled) {
        this.handleCursor = handle;
        this.groupCursor = group;
        this.enabled = enabled;
    }

    /**
     * Returns one group per path part or one group per point coordinate, and returns null for any
     * other spatial type.
     */
    private HandleGroup[] buildHandleGroups(SpatialObject so, ObjectReference objectReference, TransformManager transformManager, CoordinateTransform transform) {
        ArrayList groups = new ArrayList();

        if (so instanceof SpatialPath) {
            SpatialPath pl = (SpatialPath) so;
            SPath path = pl.getPath();
            for (int i = 0; i < path.getPartCount(); i++) {
                SPart part = path.getPart(i);
                ArrayList handles = new ArrayList();
                Coordinate[] pts = part.listCoordinates();
                for (int j = 0; j < pts.length; j++) {
                    Coordinate point = pts[j];
                    // The transform only moves the displayed location; the handle and its user
                    // data keep the original pts[j].
                    if (transform != null) {
                        point = transform.transform(point);
                    }
                    Point2D.Double loc = transformManager.toComponent(point.getX(), point.getY());
                    // Holds the reference, part index i, coordinate index j and the untransformed
                    // coordinate.
                    Object[] userData = {objectReference, i, j, pts[j]};
                    Handle handle = new Handle(POINT_OBJECT, loc, pts[j], enabled, handleCursor, userData);
                    handles.add(handle);
                }
                boolean closed = part.isClosed();
                // Drops the closing vertex that repeats the first, so a closed part does not show
                // two stacked handles. It applies only with more than three handles: a closed
                // triangle stored as 4 coordinates with the last equal to the first loses its last
                // handle and keeps 3. A 3-coordinate closed part is never trimmed.
                if (closed && handles.size() > 3) {
                    Handle h1 = (Handle) handles.get(0);
                    Point2D loc1 = h1.getLocation();
                    Handle h2 = (Handle) handles.get(handles.size() - 1);
                    Point2D loc2 = h2.getLocation();
                    // The comparison is exact on component locations, so a closing point that
                    // differs even slightly stays as a separate handle.
                    if ((loc1.getX() == loc2.getX()) && (loc1.getY() == loc2.getY())) {
                        handles.remove(handles.size() - 1);
                    }
                }
                Handle[] pointHandles = (Handle[]) handles.toArray(new Handle[]{});
                Object[] groupUserData = {objectReference, i};
                // The closed flag comes from the part and is passed on unchanged, even when the
                // duplicate end handle was removed.
                HandleGroup group = new HandleGroup(
                        pointHandles, true, closed, enabled, groupCursor, groupUserData);
                groups.add(group);
            }
        } else if (so instanceof SpatialPoint) {
            SpatialPoint sp = (SpatialPoint) so;
            Coordinate[] pts = sp.getCoordinates();
            // Each coordinate of a point object becomes its own one-handle group, with j fixed at
            // 0 in the user data.
            for (int i = 0; i < pts.length; i++) {
                Coordinate point = pts[i];
                if (transform != null) {
                    point = transform.transform(point);
                }
                Point2D.Double loc = transformManager.toComponent(point.getX(), point.getY());
                Object[] userData = {objectReference, i, 0, pts[i]};
                // A disabled point handle gets no cursor, but its group below still receives
                // handleCursor.
                Cursor pointCursor = null;
                if (enabled) {
                    pointCursor = handleCursor;
                }
                Handle handle = new Handle(POINT_POINT, loc, pts[i], enabled, pointCursor, userData);
                Handle[] pointHandles = new Handle[]{handle};
                Object[] groupUserData = {objectReference, i};
                HandleGroup group = new HandleGroup(pointHandles, false, false, enabled, handleCursor, groupUserData);
                groups.add(group);
            }
        } else {
            return null;
        }
        HandleGroup[] groupz = (HandleGroup[]) groups.toArray(new HandleGroup[]{});
        return groupz;
    }

    /**
     * Holder coordinates are placed as they are, with a null transform.
     */
    private HandleGroup[] buildHandleGroupsForHolder(ObjectHolder oh, TransformManager transformManager) {
        SpatialObject so = oh.getObject().getSpatialObject();
        ObjectReference objectReference = oh.getReference();
        return buildHandleGroups(so, objectReference, transformManager, null);
    }

    private HandleGroup[] buildHandleGroupsForWrapper(ObjectWrapper wrapper, TransformManager transformManager) throws Exception {
        // May throw; getPointLists catches the exception and ends the whole loop.
        CoordinateTransform orbitTransform = transformManager.getViewTransform(wrapper.getDataSet());
        SpatialObject so = wrapper.getObject().getSpatialObject();
        ObjectReference objectReference = wrapper.getReference();
        return buildHandleGroups(so, objectReference,
                transformManager, orbitTransform);
    }

    /**
     * Builds the handle groups for the points of the given objects
     *
     * @return an array of HandleGroups
     */
    public HandleGroup[] getPointLists(ObjectHolder[] objectHolders, TransformManager transformManager) {
        ArrayList groups = new ArrayList();
        // On an exception the loop stops and the error is logged. The groups collected before the
        // failure are still returned, so the result can be partial or empty.
        try {
            for (int i = 0; i < objectHolders.length; i++) {
                ObjectHolder oh = objectHolders[i];
                HandleGroup[] objectGroups = buildHandleGroupsForHolder(oh, transformManager);
                // Null means an unsupported spatial type, and that object is skipped.
                if (objectGroups != null) {
                    for (int j = 0; j < objectGroups.length; j++) {
                        groups.add(objectGroups[j]);
                    }
                }
            }

        } catch (Exception e) {
            Message.printError("HandlesOnPointsMaker", e, "Error while getting object point lists");
        }
        return (HandleGroup[]) groups.toArray(new HandleGroup[]{});
    }

    public HandleGroup[] getPointLists(ObjectWrapper[] objectWrappers, TransformManager transformManager) {
        ArrayList groups = new ArrayList();
        try {
            for (int i = 0; i < objectWrappers.length; i++) {
                ObjectWrapper oh = objectWrappers[i];
                HandleGroup[] objectGroups = buildHandleGroupsForWrapper(oh, transformManager);
                if (objectGroups != null) {
                    for (int j = 0; j < objectGroups.length; j++) {
                        groups.add(objectGroups[j]);
                    }
                }
            }

        } catch (Exception e) {
            Message.printError("HandlesOnPointsMaker", e, "Error while getting object point lists");
        }
        return (HandleGroup[]) groups.toArray(new HandleGroup[]{});
    }
}
