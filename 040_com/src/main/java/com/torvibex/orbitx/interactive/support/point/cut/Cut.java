package com.torvibex.orbitx.interactive.support.point.cut;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * Cut the selected object at the current cursor position.
 */
public class Cut {


    /**
     * Returns a point of the path near point where a cut may be made, or null when the object is
     * not a SpatialPath or no point is found within size. For geometry 2 any found point is
     * returned; otherwise a point equal in 2D to any part's start or end is refused, so the cut
     * lies inside a part.
     */
    public static Coordinate getCutPoint(Point2D.Double point,
                                         SpatialObject spatialObject,
                                         double size,
                                         int geometry,
                                         SnapToPointList snapList) {
        Coordinate cutCoord = null;
        if (spatialObject instanceof SpatialPath) {
            SPath path = ((SpatialPath) spatialObject).getPath();
            cutCoord = UtilSpatialPath.get2DPointOfPath(point, spatialObject, size, snapList);
            if (cutCoord != null) {
                // polygons may be cut at a part's start or end point
                if (geometry == 2) {
                    return cutCoord;
                }
                for (int k = 0; k < path.getPartCount(); k++) {
                    SPart part = path.getPart(k);
                    Coordinate startCoord = part.getStartCoordinate();
                    if ((cutCoord.getX() == startCoord.getX())
                            && (cutCoord.getY() == startCoord.getY())) {
                        return null;
                    }

                    if (cutCoord.isEqual2D(part.getEndCoordinate())) {
                        return null;
                    }
                } // for
            }
        }
        return cutCoord;
    }


    /**
     * Returns {part index, segment index} of the first type 1 or 2 segment whose start equals loc
     * exactly in x and y, or null after printing a message. The index counts every segment
     * whatever its type, so it matches positions in the part.
     */
    private static Object[] findSegmentIndex(SPath path, Coordinate loc) {
        for (int k = 0; k < path.getPartCount(); k++) {
            SPart part = path.getPart(k);

            //loop through all segements
            SegmentIterator segIt = part.getSegmentIterator();
            int segmentCounter = 0;
            while (segIt.hasNext()) {
                Segment seg = segIt.next();

                if (seg.getType() == 1
                        || seg.getType() == 2) {
                    Coordinate segStartCoord = seg.getCoordinate(0);
                    if (segStartCoord.getX() == loc.getX()
                            && segStartCoord.getY() == loc.getY()) {
                        return new Object[]{k, segmentCounter};
                    }
                }
                segmentCounter++;
            }
        }
        Message.print("Cut", "Location is null");
        return null;
    }


    /**
     * Do the cut of the part, and returns an array that contains the original
     * Object (the part that was cut), and optionaly a ObjectWrapper that will
     * be added to the dataset if addAsPart is set to false.
     *
     * @param cutCoord   first point that was selected
     * @param cutCoord2  second point that was selected
     * @param path       original path
     * @param geometry   spatial geometry of the object
     * @param wrapper    wrapper of the object that is cut
     * @param addAsPart  tells if a supplementary part have to be added to the path
     *                   or if a new object must be cut
     * @param pointList  list of points used to add segment after cut at a polygon
     *
     * @return an array of two objects (path and wrapper)
     * First element is the remain path after cut
     * Second element is the wrapper of the new object that has been cut off
     * or null if a part has been added to the path
     */
    public static Object[] doCut(Coordinate cutCoord,
                                 Coordinate cutCoord2,
                                 SPath path,
                                 int geometry,
                                 ObjectWrapper wrapper,
                                 boolean addAsPart,
                                 boolean reverse,
                                 Coordinate[] pointList) {
        if (cutCoord == null) {
            return null;
        }
        // Each cut coordinate must coincide exactly with a segment start; the first lookup decides
        // which part is cut.
        Object tmp[] = findSegmentIndex(path, cutCoord);
        if (tmp == null) {
            return null;
        }
        

        int cutPart = (Integer) tmp[0];
        int cutSegment = (Integer) tmp[1];
        int cutSegmentEnd = -1;
        if (cutCoord2 != null) {
            tmp = findSegmentIndex(path, cutCoord2);
            if (tmp == null) {
                return null;
            }
            cutSegmentEnd = (Integer) tmp[1];
            // Both points of a two-point cut must lie in the same part, otherwise nothing is cut.
            if (cutPart != (Integer) tmp[0]){
                return null;
            }
        }
        // part belongs to path and is trimmed in place; secondPart is a separate copy that becomes
        // the other piece.
        SPart part = path.getPart(cutPart);
        int segmentNumber = part.getSegmentCount();
        SPart secondPart = part.copy(true);
        
        if (cutSegmentEnd == -1){
            // End indices are inclusive (segmentNumber - 1 is the last): with 5 segments and
            // cutSegment 2, part keeps 0..2 and secondPart keeps 2..4, so both hold the cut
            // coordinate.
            UtilSpatialPath.removePoints(part, cutSegment + 1, segmentNumber - 1);
            UtilSpatialPath.removePoints(secondPart, 0, cutSegment - 1);
        } else {
            Coordinate[] tempList = null;
            // The first drawn point is dropped, since the drawing starts at the first cut point,
            // which the part already holds. tempList is the rest reversed when it has two or more
            // points.
            if (pointList != null && pointList.length > 0) {
                Coordinate[] newPointList = new Coordinate[pointList.length - 1];
                System.arraycopy(pointList, 1, newPointList, 0, pointList.length - 1);
                pointList = newPointList;
                Coordinate[] tmpCoordinate = pointList;
                if (pointList.length > 1) {
                    tmpCoordinate = new Coordinate[pointList.length];
                    int l = tmpCoordinate.length;
                    for (int i = l - 1; i >= 0; i--) {
                        tmpCoordinate[l - i - 1] = pointList[i].copy();
                    }
                }
                tempList = tmpCoordinate;
            }

            // Indices go into ascending order, and the two point lists swap with them so each
            // piece still runs continuously from one cut point to the other.
            if (cutSegment > cutSegmentEnd) {
                int swap = cutSegment;
                cutSegment = cutSegmentEnd;
                cutSegmentEnd = swap;
                Coordinate tmp_coord[] = pointList;
                pointList = tempList;
                tempList = tmp_coord;
            }
            // Example with 8 segments cut at 2 and 5: part keeps 2..5, gets the reversed drawn
            // points appended and is closed; secondPart keeps 0..2 and 5..7 with the drawn points
            // inserted after 2.
            UtilSpatialPath.removePoints(part, cutSegmentEnd + 1, segmentNumber - 1);
            UtilSpatialPath.removePoints(part, 0, cutSegment - 1);
            UtilSpatialPath.addSegmentsToPart(part, 2, part.getSegmentCount(), tempList);
            part.close();
            UtilSpatialPath.removePoints(secondPart, cutSegment + 1, cutSegmentEnd - 1);
            UtilSpatialPath.addSegmentsToPart(secondPart, 2, cutSegment + 1, pointList);
        }
        
        // Each piece needs at least 2 segments for geometry 1 and 3 for geometry 2, otherwise the
        // result is null.
        if (geometry == 1 && part.getSegmentCount() < 2) {
            return null;
        }
        if (geometry == 1 && secondPart.getSegmentCount() < 2) {
            return null;
        }
        if (geometry == 2 && part.getSegmentCount() < 3) {
            return null;
        }
        if (geometry == 2 && secondPart.getSegmentCount() < 3) {
            return null;
        }

        Object result[] = null;
        if (addAsPart) {
            path.addPart(secondPart);
            result = new Object[2];
            result[0] = path;
            result[1] = null;
        } else {
            // wrapper must be non-null here: the new object copies its object, data set and model
            // definition.
            SPart spart = secondPart;
            int partNumber = cutPart;
            ObjectWrapper wrap = wrapper;
            SPath currentPath = path;
            SPath newPath = SPath.fromPart(spart);
            int nbPart = currentPath.getPartCount();
            Message.print("Cut", "partCount : " + nbPart);
            
            // Parts after the cut part move to the new object; walking down from the last index
            // keeps the indices still to visit valid while parts are removed.
            for (int k = nbPart - 1; k > partNumber; k--) {
                Message.print("Cut", "currPart : " + k + ", cutPart : " + partNumber);
                
                SPart cur = currentPath.getPart(k);
                newPath.addPart(cur);
                currentPath.removePart(k);
            }
            

            SpatialInformationObject newObject;
            SPath dataSetPath;
            SpatialInformationObject currentObject;

            dataSetPath = newPath;


            currentObject = wrap.getObject();
            
            
            
            newObject = currentObject.copy(true);
            ((SpatialPath)newObject.getSpatialObject()).setPath(dataSetPath);
            
            
            ObjectWrapper newWrapper = new ObjectWrapper(wrap.getDataSet(), wrap.getModelDefinition(), newObject);
            result = new Object[2];
            result[0] = path;
            result[1] = newWrapper;
            
            
        }
        return result;
    }


    /**
     * Do the cut of the part, and returns an array that contains the original
     * Object (the part that was cut), and optionaly a ObjectWrapper that will
     * be added to the dataset if addAsPart is set to false.
     *
     * @param loc tells the position where the cut should occur
     * @param path original path
     * @param wrapper wrapper of the object that is cut
     * @param addAsPart tells if a supplementary part have to be added to the path
     * or if a new object must be cut
     *
     * @return an array of two objects (path and wrapper)
     * First element is the remain path after cut
     * Second element is the wrapper of the new object that has been cut off
     * or null if a part has been added to the path
     */
    public static Object[] doCut(Coordinate loc,
                                 Coordinate loc2,
                                 SPath path,
                                 ObjectWrapper wrapper,
                                 boolean addAsPart,
                                 boolean reverse,
                                 Coordinate[] pointList) {
        // The geometry comes from the wrapper's model definition, so wrapper must be non-null.
        return doCut(loc,
                loc2,
                path,
                wrapper.getModelDefinition().getSpatialGeometry(),
                wrapper,
                addAsPart,
                reverse,
                pointList);
    }
  
}
