/*
 * Connects the fence dataset to the editor's handle framework. It works out the component-space
 * bounds of the fence path, hands them to a caller-supplied Behavior that builds the handle box,
 * and draws a preview of the path. Both transform methods have empty bodies, so handle operations
 * leave the geometry unchanged. Bounds and drawing both use the editor's transform manager, and
 * dispose clears the editor, so the group should not be used for bounds or drawing after it.
 */
package com.torvibex.orbitx.interactive.fence;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public final class FenceGroup implements HandledObject {

    private DataSetEditor editor;
    private FenceDataSet dataSet;

    public FenceGroup(DataSetEditor editor, FenceDataSet dataSet) {
        if (editor == null) {
            throw new IllegalArgumentException("FenceGroup : Editor is null");
        }
        if (dataSet == null) {
            throw new IllegalArgumentException(
                    "FenceGroup : DataSet Fence is null");
        }
        this.editor = editor;
        this.dataSet = dataSet;
    }

    private Rectangle2D.Double computeBounds() {
        // Bounds are collected in system coordinates and converted to component coordinates at the
        // end.
        SpatialBounds workAreaBounds = new SpatialBounds();
        try {
            ObjectHolder holder = dataSet.getObjectHolder( 0 );
            if ( holder == null ) {
                return null;
            }
            SpatialPath sp = (SpatialPath) holder.getObject().getSpatialObject();
            SPath path = sp.getPath();
            // An empty fence path yields null, so no handle box is created.
            if ( path.getPartCount() <= 0 ) {
                return null;
            }
            workAreaBounds.add( path.addBounds( new SpatialBounds() ) );
        } catch ( Exception e ) {
            Message.printError( "FenceGroup",e,
                               "Error while getting object bounds" );
        }
        if ( !workAreaBounds.isValid() ) {
            return null;
        }
        // Converts to component coordinates, where the handle box is placed.
        return editor.getTransformManager().toComponent(workAreaBounds);
    }

    public final HandleBox createHandleBox(Object behavior) {
        Rectangle2D.Double r = computeBounds();
        if ( r != null ) {
            if ( r == null ) {
                return null;
            }
            // The behavior must implement FenceGroup.Behavior or this cast throws
            // ClassCastException; a null behavior returns null.
            Behavior groupBehavior = (Behavior) behavior;
            if ( groupBehavior == null ) {
                return null;
            }
            return groupBehavior.createHandleBox( this, r );
        } else {
            return null;
        }
    }

    public final void drawPreview(Graphics2D g) {
        // The original transform is saved so it can be restored after drawing, even if an error
        // occurs.
        AffineTransform af = g.getTransform();

        try {
            // The path holds system coordinates, so the graphics is moved into that space before
            // drawing.
            g.transform(editor.getTransformManager().getSystemToComponent());

            ObjectHolder holder = dataSet.getObjectHolder(0);
            SpatialObject spath =
                        holder.getObject().getSpatialObject();
            SPath path = null;
            // Only a SpatialPath yields a drawable path; any other spatial object draws nothing.
            if ( spath instanceof SpatialPath ) {
                path = ((SpatialPath)spath).getPath();
            }
            if ( path!=null ) {
                g.draw(path);
            }

        } catch ( Exception e ) {
            Message.printError( "FenceGroup",e,
                               "Error while getting object bounds" );
        }
        // Restoring the transform keeps later painting on this graphics unaffected.
        g.setTransform( af );
    }

    public final void transformSpatialObjects(CoordinateTransform coordTransform) throws Exception {
    }


    @Override
    public final void transform(AffineTransform af, MoveVector [] vectors) {
    }

    /**
     * Supplied through createHandleBox's argument; it receives the fence bounds already in
     * component coordinates.
     */
    public interface Behavior {
        HandleBox createHandleBox(FenceGroup group, Rectangle2D.Double selectedBounds);
    }

    public final void dispose() {
        editor = null;
    }

    public final boolean defaultMouseClick() {
        return false;
    }
}
