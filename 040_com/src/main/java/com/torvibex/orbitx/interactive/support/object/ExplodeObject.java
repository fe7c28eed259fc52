package com.torvibex.orbitx.interactive.support.object;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Explodes an object into smaller ones
 */
public class ExplodeObject {
    /**
     * Explodes a multi-coordinate point into single points, and a path into one object per part.
     * Areas are built when the model's spatial geometry is 2 and lines otherwise. Any other
     * spatial object returns null. Points are split without looking at the model definition.
     */
    public static SpatialInformationObject[] doExplode(SpatialInformationObject sio_explode, ModelDefinition md) {
        ArrayList<SpatialObject> al_sobj = new ArrayList<SpatialObject>();

        // The objects is is a point so add all points seperatly as single
        // points to the lsit of all points to create
        if (sio_explode.getSpatialObject() instanceof SpatialPoint) {
            SpatialPoint spnt = (SpatialPoint) sio_explode.getSpatialObject();

            for (int i = 0; i < spnt.getCoordinateCount(); i++) {
                al_sobj.add(SpatialPoint.create(spnt.getCoordinateModel(), spnt.getCoordinate(i)));
            }
            // The objects is is a spatial path, so calculate the lines
        } else if (sio_explode.getSpatialObject() instanceof SpatialPath) {
            SpatialPath spath = (SpatialPath) sio_explode.getSpatialObject();

            // Any geometry value other than 2 produces lines, not only the value used for lines.
            if (md.getSpatialGeometry() == 2) {
                // Add each part to the list of new objects as area
                for (int i = 0; i < spath.getPath().getPartCount(); i++) {
                    // The part is copied with copy(true) before it is wrapped, so the new path is
                    // built from the copy and not from the original's part.
                    SPart spart = spath.getPath().getPart(i).copy(true);
                    al_sobj.add(new SpatialArea(SPath.fromPart(spart)));
                }
            } else {
                // Add each part to the list of new objects as line
                for (int i = 0; i < spath.getPath().getPartCount(); i++) {
                    SPart spart = spath.getPath().getPart(i).copy(true);
                    al_sobj.add(new SpatialLine(SPath.fromPart(spart)));
                }
            }
        } else {
            return null;
        }

        // Build the SpatialInformationObjects for all objects
        ArrayList<SpatialInformationObject> al_sinfobj = new ArrayList<SpatialInformationObject>();

        // Create all SpatialInformationObjects with the geometries only
        for (int i = 0; i < al_sobj.size(); i++) {
            SpatialObject sobj_info = al_sobj.get(i);
            // All results get id 0L and start without attributes. The attribute sets are added in
            // the next loop.
            al_sinfobj.add(new SpatialInformationObject(0L, sobj_info, null));
        }

        // Iterate now through all objects and add the attributes of the
        // original object
        // to all the new objects
        for (int i = 0; i < al_sinfobj.size(); i++) {
            // Each original attribute set is copied once for every new object.
            for (int j = 0; j < sio_explode.getAttributeSetCount(); j++) {
                // Add the attribute-objects from the original SpatialInfoObject
                // into the
                // new generated parts
                al_sinfobj.get(i).addAttributeSet(sio_explode.getAttributeSetAt(j).copy());
            }
        }

        // An empty path gives an empty array, while unsupported types give null.
        return al_sinfobj.toArray(new SpatialInformationObject[0]);
    }
}
