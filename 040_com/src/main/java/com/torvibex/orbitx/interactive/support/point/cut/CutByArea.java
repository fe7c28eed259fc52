/*
 * Clips spatial objects against a polygon held in areaPath, in one of two modes per object. Mode 2
 * replaces an object's path with its overlap with the area. Mode 1 splits each part of a line at
 * the points where it crosses the area boundary, using Cut to add the pieces as extra parts, and
 * then drops the parts whose first segment's midpoint falls outside the area. Point objects and
 * any other mode value are left untouched. Both modes change the object's path in place rather
 * than returning a new one.
 */
package com.torvibex.orbitx.interactive.support.point.cut;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.interactive.util.Distance;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

public class CutByArea {

    /**
     * Polygon used as the clipping area; it is only read, never changed.
     */
    private SPath areaPath;


    public CutByArea(SPath areaPath){
        this.areaPath = areaPath;
    }

    /**
     * Walks the parts backwards so that removing part i does not shift the indices of parts still
     * to be checked. Each part is judged only by the midpoint of its first two coordinates, so it
     * relies on every part having at least two coordinates.
     */
    private void removePartsOutsideArea(SPath path){
        for (int i = path.getPartCount() - 1; i >= 0; i = i - 1) {
            SPart part = path.getPart(i);
            Coordinate [] tmpCoord = part.listCoordinates();
            Coordinate point1 = tmpCoord[0];
            Coordinate point2 = tmpCoord[1];
            double xMid = (point1.getX() + point2.getX())/2;
            double yMid = (point1.getY() + point2.getY())/2;
            boolean contain = Areas.pointInside(new OPoint2D(xMid, yMid, false),areaPath,true);
            if (!contain){
                 path.removePart(i);
            }
        }
    }


    /**
     * Uses the first crossing it finds, not the closest: the first area segment and part segment
     * whose intersection lies on both segments and is not at the part's start or end. The two
     * breaks after the inner loop carry that exit out through the area-segment and area-part
     * loops.
     */
    private void cutAtAreaBoundary(SpatialObject spatialObject, SPath path) throws Exception {
        for (int i=0; i<path.getPartCount(); i++){
            SPart part = path.getPart(i);
            SPath areaPathToCut = areaPath;
            OPoint2D minFootPoint = null;

            //loop through all segments, for try to find intersection
            for (int j=0; j<areaPathToCut.getPartCount(); j++){
                SPart areaPart = areaPathToCut.getPart(j);
                LineSegmentIterator areaSegIt = LineSegmentIterator.fromPart(areaPart, 0);
                while (areaSegIt.hasNext()) {
                    LineSegment areaSeg = areaSegIt.next();
                    OLine2D areaLine = OLine2D.fromCoordinates(areaSeg.getPoint0(),areaSeg.getPoint1());

                    //loop through all segments of the part that has been selected
                    LineSegmentIterator refPartIt = LineSegmentIterator.fromPart(part, 0);
                    while (refPartIt.hasNext()) {
                        LineSegment partSeg = refPartIt.next();
                        OLine2D partLine = OLine2D.fromCoordinates(partSeg.getPoint0(),partSeg.getPoint1());
                        OPoint2D intersection = partLine.getIntersectionPoint(areaLine);


                        if (intersection != null){                          
                            // getFootPoint returns the foot of the perpendicular from the
                            // intersection onto the segment in slot 0, and whether it lies on the
                            // segment in slot 1; it returns null when the segment's two points
                            // coincide.
                            Object [] areaFoot = UtilSpatialPath.getFootPoint(areaLine.getPoint0().getX(), areaLine.getPoint0().getY(), areaLine.getPoint1().getX(), areaLine.getPoint1().getY(), intersection);
                            Object [] partFoot = UtilSpatialPath.getFootPoint(partLine.getPoint0().getX(), partLine.getPoint0().getY(), partLine.getPoint1().getX(), partLine.getPoint1().getY(), intersection);
                            
                            if (areaFoot == null || partFoot == null){
                                Message.print("CutByArea", "Warning : Can't calculate footpoint, because points of line are the same");
                                continue;
                            }
                            OPoint2D foot1 = (OPoint2D)areaFoot[0];
                            OPoint2D foot2 = (OPoint2D)partFoot[0];
                            boolean onSeg1 = (Boolean)areaFoot[1];
                            boolean onSeg2 = (Boolean)partFoot[1];
                            double a1 = intersection.getDistance(foot1);
                            double a2 = intersection.getDistance(foot2);

                            // Accepts the crossing only if it lies on both segments, each foot is
                            // within 0.001 of it, and it is not near either end of the part, so an
                            // existing part end is not cut again.
                            if (onSeg1 && onSeg2 && a1 < 0.001 && a2 < 0.001) {
                                Coordinate footCoord = CoordinateModel.CM_2D.createXY(foot1.getX(), foot1.getY());
                                Coordinate startCoordinate = part.getStartCoordinate();
                                Coordinate endCoordinate = part.getEndCoordinate();
                                if (!Distance.isNear2D(footCoord, startCoordinate, null)
                                    && !Distance.isNear2D(footCoord, endCoordinate, null)){
                                    minFootPoint = foot1;
                                    break;
                                }
                            }
                        }
                    }

                    if (minFootPoint != null) break;
                }

                if (minFootPoint != null) break;
            }


            if (minFootPoint != null) {
                //check if cutPoint is a part startpoint or endpoint
                Coordinate cutPoint = Cut.getCutPoint(new Point2D.Double(minFootPoint.getX(), minFootPoint.getY()),
                                                                         spatialObject,
                                                                         0.001,
                                                                         1,
                                                                         new SnapToPointList(0.1));
                
                
                // With addAsPart set to true, doCut shortens the part in place and appends the
                // cut-off piece to the end of path, so no wrapper is needed and result[1] is null.
                Object[] result = Cut.doCut(cutPoint, null, path, 1, null, true, false, null);
                if (result != null){
                    // Steps back so the shortened part at index i is checked again for further
                    // crossings; the appended piece is reached later because the loop bound reads
                    // getPartCount each time.
                    i = i - 1;
                }
            }
        }
        //remove parts outside of polygon
        this.removePartsOutsideArea(path);
    }



    private void overlapWithArea(SpatialObject spatialObject, SPath path) throws Exception{
        // The overlap result's coordinate model is switched to the object's own model before it
        // replaces the path. When the overlap is null the object is left unchanged.
        SPath overlapPath = Areas.overlap(areaPath, path);
        
        if (overlapPath != null && spatialObject instanceof SpatialPath){
            overlapPath.changeCoordinateModel(spatialObject.getCoordinateModel());
            ((SpatialPath)spatialObject).setPath(overlapPath);
        } else {
            // A non-null overlap on an object that is not a SpatialPath has nowhere to be stored,
            // so a plain Exception is thrown.
            if (overlapPath != null) throw new Exception();
        }
    }


    /**
     * modes[j] applies to spatialObjects[j], so modes must be at least as long as spatialObjects.
     */
    public void cut(SpatialObject[] spatialObjects, int [] modes) throws Exception {
        for (int j = 0; j < spatialObjects.length; j++) {
            SpatialObject spatialObject = spatialObjects[j];
            if (spatialObject instanceof SpatialPoint) continue;
            
            SPath path = spatialObject.getPath();
            int mode = modes[j];
            //intersection
            if (mode == 2){
                overlapWithArea(spatialObject, path);
            } else if (mode == 1){
                cutAtAreaBoundary(spatialObject, path);
            }
        }
    }

    
    
    /**
     * Same dispatch as the array version, for a single object.
     */
    public void cut(int mode, SpatialInformationObject spatialInformationObject) throws Exception {
        SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
        if (spatialObject instanceof SpatialPoint) return;
        
        SPath path = spatialObject.getPath();
        if (mode == 2){
            overlapWithArea(spatialObject, path);
        } else if (mode == 1){
            cutAtAreaBoundary(spatialObject, path);
        }
    }
    
   
}
