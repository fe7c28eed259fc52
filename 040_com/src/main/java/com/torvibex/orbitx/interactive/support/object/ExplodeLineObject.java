package com.torvibex.orbitx.interactive.support.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

/**
 * Explodes a single LINE-object into more than one.
 */
public class ExplodeLineObject {
    /**
     * Splits every part of a path into separate two-point line objects, one per segment. Returns
     * null when the object is not a SpatialPath or the model's spatial geometry is not 1. Every
     * result gets id 0L and its own copy() of each of the original's attribute sets.
     */
    public static SpatialInformationObject[] doExplode(
        SpatialInformationObject sio_explode, ModelDefinition md) {
        ArrayList<SpatialObject> al_sobj = new ArrayList<SpatialObject>();

        // The objects is is a spatial path, so calculate the lines
        if (sio_explode.getSpatialObject() instanceof SpatialPath) {
            SpatialPath spath = (SpatialPath) sio_explode.getSpatialObject();

            // Only line geometries are exploded
            if (md.getSpatialGeometry() == 1) {
                for (int i = 0; i < spath.getPath().getPartCount(); i++) {
                    SPart spart = spath.getPath().getPart(i);
                    Coordinate[] coord = spart.listCoordinates();

                    // A part with n coordinates yields n-1 segments, so 4 coordinates give 3
                    // lines. A part with 0 or 1 coordinate yields nothing.
                    for (int j = 0; j < coord.length; j++) {
                        // The last coordinate has no successor, so it only ends the previous
                        // segment.
                        if (j != coord.length - 1) {
                            Coordinate coord_start = coord[j];
                            Coordinate coord_end = coord[j + 1];

                            // Build an SPath for each segment of the original
                            // object
                            SPath spath_sub = new SPath(spart.getCoordinateModel());
                            spath_sub.moveTo(coord_start);
                            spath_sub.lineTo(coord_end);

                            // Add the segment as new explorded object
                            al_sobj.add(new SpatialLine(spath_sub));
                        }
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

        // Build the SpatialInformationObjects for all objects
        ArrayList<SpatialInformationObject> al_sinfobj = new ArrayList<SpatialInformationObject>();

        // Create all SpatialInformationObjects with the geometries only
        for (int i = 0; i < al_sobj.size(); i++) {
            SpatialObject sobj_info = al_sobj.get(i);
            al_sinfobj.add(new SpatialInformationObject(0L, sobj_info, null));
        }

        // Iterate now through all objects and add the attributes of the
        // original object
        // to all the new objects
        for (int i = 0; i < al_sinfobj.size(); i++) {
            // copy() is called once per new object, so no two results receive the same
            // attribute-set instance from this call.
            for (int j = 0; j < sio_explode.getAttributeSetCount(); j++) {
                // Add the attribute-objects from the original SpatialInfoObject into
                // the
                // new generated parts
                al_sinfobj.get(i).addAttributeSet(sio_explode.getAttributeSetAt(j).copy());
            }
        }

        // This is an empty array, not null, when the path had no segment at all. Callers must tell
        // that apart from the null returned for unsupported input.
        return al_sinfobj.toArray(new SpatialInformationObject[0]);
    }
}
