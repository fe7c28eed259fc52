/*
 * Turns a construction line object into an OLine2D by reading the first two points of its path.
 * getCoordinatesLine does the reading, and the getConstructionLine overloads differ only in how
 * they find the object: from the group's selected line, from an object reference resolved through
 * the group's data set, or by index into the data set's lines. Whenever OLine2D.fromXY throws, the
 * method prints a message and returns null.
 */
package com.torvibex.orbitx.interactive.construction.util;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.ConstructionDataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;

public class ConstructionLineUtil {

    /**
     * Returns {x1, y1, x2, y2} from the first two points of the flattened path; later points are
     * ignored, so a path (0,0) to (3,4) to (6,0) gives [0, 0, 3, 4]. The object's spatial object
     * must be a SpatialPath or the cast throws.
     */
    public static double [] getCoordinatesLine(SpatialInformationObject sioLine){
        SPath spatialPath = ((SpatialPath) sioLine.getSpatialObject()).getPath();
        PathIterator pIt = spatialPath.getPathIterator(null);
        double [] coords = new double[4];
        // Flattening reduces curves to straight segments, so every segment after the first carries
        // a single point, which fits the two-element array used below.
        FlatteningPathIterator flatPathIterator = new FlatteningPathIterator(pIt, 0, 4);
        // The first segment is the starting move, which fills coords[0] and coords[1]; slots 2 and
        // 3 are overwritten just after.
        flatPathIterator.currentSegment(coords);
        flatPathIterator.next();
        double [] current = new double[2];
        flatPathIterator.currentSegment(current);
        coords[2] = current[0];
        coords[3] = current[1];
        return coords;
    }

    public static OLine2D getSelectedConstructionLine(ConstructionFunctionGroup group){
        SpatialInformationObject sioLine;
        // A null group or a group with no selected line gives null without any message.
        if(group != null && (sioLine = group.getSIOSelectedLine()) != null){
            double [] coordinates = getCoordinatesLine(sioLine);

            try {
                return OLine2D.fromXY(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
            } catch (Exception e3) {
                Message.print("ConstructionLineUtil", "Can't make construction Line !!!!");
                return null;
            }
        }

        return null;
    }

    /**
     * The group must not be null, since its data set resolves the reference.
     */
    public static OLine2D getConstructionLine(ConstructionFunctionGroup group, ObjectReference sioLine){
        return getConstructionLine(group, group.getDataSet().getObject(sioLine));
    }

    public static OLine2D getConstructionLine(ConstructionFunctionGroup group, SpatialInformationObject sioLine){
        double [] lineCoordinates = getCoordinatesLine(sioLine);

        try {
            return OLine2D.fromXY(lineCoordinates[0], lineCoordinates[1], lineCoordinates[2], lineCoordinates[3]);
        } catch (Exception e3) {
            Message.print("ConstructionLineUtil", "Can't make construction Line !!!!" );
            return null;
        }
    }

    public static OLine2D getConstructionLine(ConstructionFunctionGroup group, int iLine){

        ConstructionDataSet data = group.getDataSet();
        // Valid indices run from 0 to getSizeLines() - 1: with 3 lines, 0, 1 and 2 pass, while -1
        // or 3 print a message and return null. A null line at a valid index returns null
        // silently.
        if( iLine < data.getSizeLines() && iLine >= 0){
            if(group != null){
                SpatialInformationObject sioLine = data.getLine(iLine);
                if(sioLine != null){
                    double [] lineCoordinates = getCoordinatesLine(sioLine);

                    try {
                        return OLine2D.fromXY(lineCoordinates[0], lineCoordinates[1], lineCoordinates[2], lineCoordinates[3]);
                    } catch (Exception e3) {
                        Message.print("ConstructionLineUtil", "Can't make construction Line !!!!"  );
                        return null;
                    }
                }
            }
        }else{
            Message.print("ConstructionLineUtil", "Have the wrong index : " + iLine);
        }

        return null;
    }
}
