package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Create a simplified 2D profile from a 3D point cloud.
 */
public class Profile2D {

    private OPlane3D plane;
    private double pixelWidth;
    private double pixelHeight;
    private double planeWidth;
    private double planeHeight;
    private List<Coord2dDouble> projectedPoints;
    private List<Coord3dDouble> inputCoords;
    private List<Pixel> pixels;
    private List<Coord2dDouble> pixelCoords;
    private double resolution;
    private double searchResolution;
    private int minPointsPerPixel=3;
    private double percentPointsPerPixel = 0.2;
    private double marginFloor=0.5;
    private double percentParallel=0.1;
    private double straightAngleMoreThan= Math.toRadians(165);
    private double sharpenAnglesLessThan=Math.toRadians(160);


    public Profile2D(){}

    /**
     * Initiate this class
     * @param plane3D the plane used to project the points
     * @param res the vertical resolution (i.e. the resolution of the points parallel to the Z axis)
     * @param resSearch the research resolution (i.e. the horizontal resolution of the points parallel to the X axis)
     * @param attributes the other attributes needed.
     */
    public Profile2D(OPlane3D plane3D, double res, double resSearch, TreeMap<String,Object> attributes) {
        this.plane=plane3D;
        this.resolution =res;
        pixelWidth = MovementDetector.convert2PlaneWidth(plane, res);
        pixelHeight = MovementDetector.convert2PlaneHeight(plane, res);
        this.searchResolution =resSearch;
        planeWidth = MovementDetector.convert2PlaneWidth(plane, resSearch);
        planeHeight = MovementDetector.convert2PlaneHeight(plane, resSearch);

        // Each attribute is read in its own try. A missing key unboxes null, and a wrong type
        // fails the cast. Either way that field keeps its default without affecting the others.
        try{this.minPointsPerPixel= (Integer)attributes.get(ParamsDefinition.NUMPTSPIXEL);}catch (Exception ex){}
        try{this.marginFloor = (Double)attributes.get(ParamsDefinition.MARGINFLOOR);}catch (Exception ex){}
        try{this.percentPointsPerPixel=(Integer)attributes.get(ParamsDefinition.PERCENTPTSPIXEL);}catch (Exception ex){}
        try{this.percentParallel=(Double)attributes.get(ParamsDefinition.PERCENTPARALLEL);}catch (Exception ex){}
        try{this.straightAngleMoreThan=(Double)attributes.get(ParamsDefinition.STRAIGHTANGLEMORETHAN);}catch (Exception ex){}
        try{this.sharpenAnglesLessThan=(Double)attributes.get(ParamsDefinition.SHARPENANGLESLESSTHAN);}catch (Exception ex){}
    }

    /**
     * Main method. Call this method to identify a (polygonal) profile from a point cloud.
     *
     * @param coords initial coordinates (3D).
     *
     */
    public void identifyProfile(List<Coord3dDouble> coords) {
        // Only a reference to coords is kept. simplifyProfile later uses it as the raw cloud.
        inputCoords = coords;
        //Project point cloud
        List<OPoint3D> pt3d=new ArrayList<>();
        for(Coord3dDouble coord3D:coords){
            pt3d.add(OPoint3D.fromCoordinate(coord3D, false));
        }
        projectedPoints = MovementDetector.projectPointsTo(pt3d, plane);

        double minX, minY;
        List<Coord2dDouble> onePixelCoordinates;
        SpatialBounds bounds= SpatialBounds.fromCoordinateList(projectedPoints.toArray(new Coord2dDouble[projectedPoints.size()]));

        pixels = new ArrayList<>();
        //loop for each pixel
        for (minX = bounds.getMinX(); minX < bounds.getMaxX() ; minX += pixelWidth){
            // Get points in this range.
            onePixelCoordinates = toCoord2dList(filterCoordinatesInXRange(minX, minX+pixelWidth, copyAsCoordinates(projectedPoints)));
            //we first calc the y pixels!
            for (minY = bounds.getMinY(); minY < bounds.getMaxY(); minY += pixelHeight) {
                // Get corresponding pixel.
                Pixel pix = Pixel.getPixelY(onePixelCoordinates, minY, pixelWidth, pixelHeight);
                //if the pixel is not null and if it has enough coordinates: add it to the coord list
                if (!pix.isNull() && pix.getNumCoordinates() >= minPointsPerPixel) pixels.add(pix);
            }
        }

        //Find clusters of pixels in Y and gather them.
        mergePixels(percentPointsPerPixel);

        //getting the coordinates of each pixel
        pixelCoords = new ArrayList<>();
        for (Pixel pix : pixels) pixelCoords.add(pix.getCoord());
    }

    /**
     * The projected profile
     * @param simplify if true return a simplified profile, else return the 2D.5 profile.
     * @param rotate if true build a single-line profile, else build a 2D.5 polyline.
     * @return a list of 3D coordinates that represent the simplify or 2D.5 point cloud
     */
    public List<Coord3dDouble> getProfileProjected(boolean simplify, boolean rotate){
        List<Coord3dDouble> profile= new ArrayList<>();
        // Returns an empty list if identifyProfile has not run or kept no pixels.
        if(pixelCoords==null || pixelCoords.size()==0) return profile;
        // toPlanePoints builds a new list on each call. The builders below modify that list, but
        // pixelCoords is left untouched.
        List<Coord3dDouble> coordsProfile= toPlanePoints();
        if(rotate) profile= buildRotatedProfile(coordsProfile);
        else profile = buildPolyline(coordsProfile);

        if(simplify) profile = simplifyProfile(profile,resolution, straightAngleMoreThan);
        return profile;
    }

    //Project pixel coordinates from 2D to 3D
    private List<Coord3dDouble> toPlanePoints(){
        ArrayList<Coord3dDouble> coordsProfile=new ArrayList<>();
        for(Coord2dDouble coord2D:pixelCoords){
            coordsProfile.add(plane.getPlanePoint(coord2D.getX(), coord2D.getY(), 0).getCoordinate());
        }
        return coordsProfile;
    }

    //Build the 2D.5 profile: it must be a polylineZ.
    private List<Coord3dDouble> buildPolyline(List<Coord3dDouble> coords){
        List<Coord3dDouble> profile=new ArrayList<>();
        List<Coord3dDouble> closest;
        Equation3D equa;
        Coord3dDouble current;
        Coord3dDouble next;
        boolean enough;
        //Get closest coordinates.
        for(int i=0;i<coords.size();i+=3){
            closest = nearestCoordinates(coords.get(i),coords,3, marginFloor);
            if(closest.isEmpty()) continue;
            //Get closest points that are on the same plane
            equa=new Equation3D(closest);
            enough=true;
            for(Coord3dDouble coord3D:closest){
                //If one point is too far: quit
                if(equa.getDistanceTo(coord3D)>planeHeight){
                    enough=false;
                    break;
                }
            }
            if(enough){
                //Start with one end of the line
                current=Points3D.getEndsLineCoordinates(closest)[0];
                profile.add(current);
                // The group is taken out of coords both by equals and by exact value, so
                // duplicates of those points cannot be reused.
                coords.removeAll(closest);
                removeCoordinate(closest,current);
                //navigate through other points from the current to the closest one (positively)
                while(!closest.isEmpty()){
                    //get the closest point to the current point
                    next = nearestCoordinate3D(current,null, closest);
                    //add it to the current profile
                    profile.add(next);
                    //put it as new current
                    current=next;
                    removeCoordinate(closest,next);
                }
                break;
            }
        }

        // With fewer than two ordered points, the remaining input list is returned instead of a
        // profile.
        if(profile.size()<2) return coords;

        // 2D cloud. Nearest neighbor approach.
        Coord3dDouble first;
        Coord3dDouble last;
        // countRemain starts one above the size, so the loop runs at least once. It stops when
        // coords is empty or a pass removes nothing.
        int countRemain=coords.size()+1;
        while(!coords.isEmpty() && countRemain!=coords.size()) {
            countRemain=coords.size();
            first = profile.get(0);
            last = profile.get(profile.size() - 1);
            //Get the direct parent (the closest).
            List<Coord3dDouble> closestToFirst = nearestCoordinates(first,coords,10,marginFloor);
            List<Coord3dDouble> closestToLast = nearestCoordinates(last,coords,10,marginFloor);
            // When neither end has a neighbour within marginFloor, each end takes the nearest
            // remaining point that is not nearer to the opposite end. This lets the profile jump
            // across wider gaps.
            if(closestToFirst.size()==0 && closestToLast.size()==0 && coords.size()>0){
                first=nearestCoordinate3D(first,last,coords);
                if (first!=null) {
                    profile.add(0, first);
                    removeCoordinate(coords,first);
                }
                last=nearestCoordinate3D(last,first,coords);
                if (last!=null) {
                    profile.add(last);
                    removeCoordinate(coords,last);
                }
            }
            //remove these coords from the list of unvalidated coords
            removeCoordinates(coords, closestToFirst);
            removeCoordinates(coords, closestToLast);
            //If some coordinates are almost superimposed:
            if(hasCoincidentPoints(closestToFirst, closestToLast)){
               List<Coord3dDouble> superimposedCoord = extractCoincidentPoints(closestToFirst, closestToLast);
                while(!superimposedCoord.isEmpty()){
                    Coord3dDouble cds;
                    //Get the closest coords to the origin
                    if((cds=nearestCoordinate3D(first, last, superimposedCoord))!=null){
                        profile.add(0, cds);
                        removeCoordinate(superimposedCoord,cds);
                        first=cds;
                    }
                    //Get the closest coords to the end
                    if((cds=nearestCoordinate3D(last, first, superimposedCoord))!=null) {
                        profile.add(cds);
                        removeCoordinate(superimposedCoord,cds);
                        last=cds;
                    }
                }
            }
            // The front grows one point at a time. Each new point is the nearest candidate to the
            // current first point, so the chain follows the points outward.
            while(!closestToFirst.isEmpty()){
                //And we put his first child to this
                current=profile.get(0);
                next = nearestCoordinate3D(current,null, closestToFirst);
                profile.add(0, next);
                //we remove the remaining child
                removeCoordinate(closestToFirst,next);
            }
            while(!closestToLast.isEmpty()){
                current=profile.get(profile.size()-1);
                //We take the closest point of the tip
                next = nearestCoordinate3D(current,null, closestToLast);
                profile.add(next);
                //we remove the remaining child
                removeCoordinate(closestToLast,next);
            }
        }
        return profile;
    }

    //Build the 2D profile. Profile must be a single line.
    private List<Coord3dDouble> buildRotatedProfile(List<Coord3dDouble> coords){
        Equation2D lineToY=new Equation2D(toCoordinateList(new ArrayList<>(coords)));
        double angleToY =  lineToY.getAngleToY();
        // From here on, every X and Y test works in the rotated and permuted frame. The result is
        // mapped back at the end with the inverse steps in reverse order.
        coords=Rotations.rotateCoordinates3D(coords,angleToY);
        coords=permuteAxesForward(coords);

        //Extract line or rectangle.
        List<Coord3dDouble> mainParent=new ArrayList<>();
        List<Coord3dDouble> lineOrRectanglePts = extractLinePoints(coords,6,resolution);
        //No straight cluster found: the input points are returned instead of a profile
        if(lineOrRectanglePts==null) return Rotations.rotateBackCoordinates3D(permuteAxesBackward(coords),angleToY);
        List<Coord3dDouble> coordsUsed=new ArrayList<>();
        //Complete the line. Look for holes
        //first go left
        double minX, maxX;
        List<Coord3dDouble> coordsInt;
        Coord3dDouble vCoord;
        SpatialBounds bounds = boundsOf(toCoordinateList(coords));
        double sumListLeft = lineOrRectanglePts.get(0).getX();
        // Walk left from the first line point in steps of searchResolution. In each strip, the
        // coordinate with the smallest Y is prepended. Range filtering includes both edges, so a
        // point on a strip edge can be chosen twice.
        for(minX=sumListLeft;minX>bounds.getMinX();minX-=searchResolution){
            coordsInt = selectCoordinatesInXRange(minX-searchResolution,minX,coords);
            if(!coordsInt.isEmpty()){
                vCoord=null;
                for(Coord3dDouble coord:coordsInt){
                    if(vCoord==null || coord.getY()<vCoord.getY()) vCoord=coord;
                }
                lineOrRectanglePts.add(0,vCoord);
                coordsUsed.add(vCoord);
            }
        }

        double sumListRight = lineOrRectanglePts.get(lineOrRectanglePts.size()-1).getX();
        for(maxX=sumListRight;maxX<bounds.getMaxX();maxX+=searchResolution){
            coordsInt = selectCoordinatesInXRange(maxX,maxX+searchResolution,coords);
            if(!coordsInt.isEmpty()){
                vCoord=null;
                for(Coord3dDouble coord:coordsInt){
                    if(vCoord==null || coord.getY()<vCoord.getY()) vCoord=coord;
                }
                lineOrRectanglePts.add(vCoord);
                coordsUsed.add(vCoord);
            }
        }

        //remove these coords from the main list of free coords
        coords.removeAll(coordsUsed);

        //Keep the largest segment, split where more than 50% of the strips between two points are empty
        keepLargestSegment(lineOrRectanglePts, coords, marginFloor, resolution, 0.5);

        //Outputting the coords. Take the closest coords on the left ; and go right, a coordinate for each pixel column
        List<Coord3dDouble> finalCoords;
        int i;
        double minY, maxY;
        List<Coord3dDouble> coordsL;
        bounds= boundsOf(toCoordinateList(coords));
        finalCoords=new ArrayList<>();
        for(i=1;i<lineOrRectanglePts.size();i++) {
            coordsL = new ArrayList<>();
            if(i==lineOrRectanglePts.size()-1) {
                coordsInt = selectCoordinatesInXRange(lineOrRectanglePts.get(i).getX(), bounds.getMaxX(), coords);
                if (coordsInt.isEmpty()) finalCoords.add(lineOrRectanglePts.get(i));
                else {
                    coordsInt = sortByX(coordsInt);
                    for(Coord3dDouble p:coordsInt) if (Math.abs(p.getY() - lineOrRectanglePts.get(i).getY()) < resolution) finalCoords.add(p);
                    finalCoords.add(lineOrRectanglePts.get(i));
                }
            }
            else{
                coordsInt=selectCoordinatesInXRange(lineOrRectanglePts.get(i-1).getX(),lineOrRectanglePts.get(i).getX(),coords);
                if(coordsInt.isEmpty()) finalCoords.add(lineOrRectanglePts.get(i));
                else {
                    minY=lineOrRectanglePts.get(i-1).getY();
                    maxY=lineOrRectanglePts.get(i).getY();
                    if(lineOrRectanglePts.get(i-1).getY()>lineOrRectanglePts.get(i).getY()){
                        minY=lineOrRectanglePts.get(i).getY();
                        maxY=lineOrRectanglePts.get(i-1).getY();
                    }
                    // Between two line points, only coordinates whose Y lies within resolution of
                    // the span between the two points' Y values are kept. They are ordered from
                    // the previous point toward the current one.
                    for(Coord3dDouble coord:coordsInt) if (coord.getY()>=minY-resolution && coord.getY()<=maxY+resolution) coordsL.add(coord);
                    coordsL = orderBetweenEnds(coordsL, lineOrRectanglePts.get(i-1),lineOrRectanglePts.get(i));
                    finalCoords.addAll(coordsL);
                    finalCoords.add(lineOrRectanglePts.get(i));
                }
            }
        }

        finalCoords=Rotations.rotateBackCoordinates3D(permuteAxesBackward(finalCoords),angleToY);
        return finalCoords;
    }

    //Look for a line or a potential rectangle.
    //Return the ordered points of this line or rectangle (from right to left).
    private static List<Coord3dDouble> extractLinePoints(List<Coord3dDouble> inputCoordinates, int maxLines, double distanceTo){
        Coord3dDouble vCoord;
        List<Coord3dDouble> internCoords;
        Equation2D lineToY;
        Double maxDistance;
        //Loop: look for a line. Or a rectangle!
        for(int i=0;i<inputCoordinates.size();i+=maxLines) {
            //Remove too far coordinates
            maxDistance=10 * distanceTo;
            vCoord=inputCoordinates.get(i);
            internCoords = nearestCoordinates2D(vCoord, inputCoordinates, maxLines, maxDistance);
            if(internCoords.isEmpty()) continue;
            lineToY = new Equation2D(toCoordinateList(internCoords));
            //max range to focus on the line
            boolean focusOn=true;
            SpatialBounds bounds = boundsOf(toCoordinateList(internCoords));
            if(bounds.getSizeY()>0.5*bounds.getSizeX()){
                focusOn=false;
            }
            if(focusOn) {
                for (Coord3dDouble p : internCoords) {
                    if (!lineToY.checkDistance(p, distanceTo)) {
                        focusOn = false;
                        break;
                    }
                }
            }
            if(focusOn) {
                //get ends
                Coord3dDouble[] ends = Points3D.getEndsLineCoordinates(internCoords);
                //order from -x to +x
                if(ends[0].getX()<ends[1].getX())internCoords=orderBetweenEnds(internCoords,ends[0],ends[1]);
                else internCoords=orderBetweenEnds(internCoords,ends[1],ends[0]);
                //adding ordered coords
                return internCoords;
            }
        }
        return null;
    }

    //Keep the largest segment of the 2D.5 profile. Criterion: a number of point is reached
    private static void keepLargestSegment(List<Coord3dDouble> coordsLine, List<Coord3dDouble> coordsNotUsed, double minusRemove, double planeUnitHeight, double percentMaxGaps ){
        double numGapsAvg;
        List<Coord3dDouble> internCoords;
        List<Integer> gapsX = new ArrayList<>();
        List<List<Coord3dDouble>> stripsCoords;

        //Look for gaps
        for(int i=0;i<coordsLine.size()-1;i++){
            //If a line does not stick... rather put a gap
            if(Math.abs((coordsLine.get(i).getY()-coordsLine.get(i+1).getY()))>minusRemove){
                //create Envelope and check numbers of points at each coord of the envelope
                SpatialBounds bounds=SpatialBounds.fromCoordinates(coordsLine.get(i), coordsLine.get(i+1));
                internCoords=new ArrayList<>();
                for(Coord3dDouble coord:coordsNotUsed){
                    if(bounds.contains2D(coord)) internCoords.add(coord);
                }
                //we add the min and max corners as at least one value should be here
                internCoords.addAll(Arrays.asList(coordsLine.get(i),coordsLine.get(i+1)));
                //We take each strip, out of planUnitHeight
                stripsCoords= splitIntoStrips(internCoords,planeUnitHeight);
                int numGaps=0;
                for(List<Coord3dDouble> stripes:stripsCoords){
                    if(stripes.isEmpty())numGaps+=1;
                }
                //Share of empty strips; a gap is kept if it is too big
                numGapsAvg=1.0*numGaps/(1.0*stripsCoords.size());
                if(numGapsAvg>percentMaxGaps) gapsX.add(i+1);
            }
        }

        if(gapsX.size()==0) return;

        //Gather each part of the line together
        List<Coord3dDouble> coordsTmp;
        List<List<Coord3dDouble>> linesTmp= new ArrayList<>();
        for(int i=0;i<=gapsX.size();i++){
            coordsTmp=new ArrayList<>();
            if(i==0){
                for(int j=0;j<gapsX.get(i);j++){
                    coordsTmp.add(coordsLine.get(j));
                }
            }else if(i==gapsX.size()){
                for(int j=gapsX.get(i-1);j<coordsLine.size();j++){
                    coordsTmp.add(coordsLine.get(j));
                }
            }else {
                for(int j=gapsX.get(i-1);j<gapsX.get(i);j++){
                    coordsTmp.add(coordsLine.get(j));
                }
            }
            linesTmp.add(coordsTmp);
        }
        //Find the longest segment
        coordsTmp=null;
        for(int i=0;i<linesTmp.size();i++){
            // On equal lengths the earliest piece wins. coordsLine is replaced in place, so
            // callers see only the kept piece.
            if(coordsTmp==null || linesTmp.get(i).size()>coordsTmp.size()) coordsTmp=linesTmp.get(i);
        }
        //add the longest segment to the main list
        coordsLine.clear();
        coordsLine.addAll(coordsTmp);
    }

    //Order by increasing X
    private static List<Coord3dDouble> sortByX(List<Coord3dDouble> coordsL){
        List<Coord3dDouble> coordsCopy=new ArrayList<>();
        Coord3dDouble vCoord;
        // This is a destructive selection sort: coordsL is left empty. On equal X the earlier
        // element comes first.
        while(!coordsL.isEmpty()){
            vCoord=null;
            for(Coord3dDouble coord:coordsL){
                if(vCoord==null || coord.getX()<vCoord.getX()) vCoord=coord;
            }
            coordsCopy.add(vCoord);
            coordsL.remove(vCoord);
        }
        return coordsCopy;
    }

    //Reorder coordinates considering ends.
    //Coordinates are ordered by distance relative to two ends
    private static List<Coord3dDouble> orderBetweenEnds(List<Coord3dDouble> coordsL, Coord3dDouble startCoordRef, Coord3dDouble endCoordRef){

        List<Coord3dDouble> newOrder = new ArrayList<>();
        List<Coord3dDouble> endOrder= new ArrayList<>();
        Coord3dDouble vCoord2;
        Coord3dDouble vCoord;
        double valueOnStart;
        double valueOnEnd;
        double tmp2=0;
        double tmp=0;

        // A single point is returned as the same list. An empty input yields a new empty list.
        if(coordsL.size()==1) return coordsL;

        //loop: we will extract point by point the ordered points
        vCoord2=startCoordRef;
        Coord3dDouble vCoord3=endCoordRef;
        while(!coordsL.isEmpty()){

            Coord3dDouble closestToEnd=null;tmp2=0;
            vCoord=null;tmp=0;
            // This is a two-ended greedy walk. Each pass takes the point nearest the current start
            // side and the point nearest the current end side, measured in 2D. If they are the
            // same point, it goes to the side it is strictly nearer to; on a tie it goes to the
            // end side. The end side's points are reversed and appended, and the input list is
            // emptied.
            for(Coord3dDouble coord:coordsL){
                valueOnStart=Points2D.distance(coord,vCoord2);
                valueOnEnd=Points2D.distance(coord,vCoord3);
                if(vCoord==null || valueOnStart<tmp){
                    vCoord=coord;
                    tmp=valueOnStart;
                }
                if(closestToEnd==null || valueOnEnd<tmp2) {
                    closestToEnd=coord;
                    tmp2=valueOnEnd;
                }
            }
            if(vCoord==closestToEnd){
                if(tmp<tmp2){
                    newOrder.add(vCoord);
                    coordsL.remove(vCoord);
                    vCoord2 = vCoord;
                }else {
                    endOrder.add(closestToEnd);
                    coordsL.remove(closestToEnd);
                    vCoord3 = closestToEnd;
                }
            } else {
                newOrder.add(vCoord);
                coordsL.remove(vCoord);
                vCoord2 = vCoord;
                endOrder.add(closestToEnd);
                coordsL.remove(closestToEnd);
                vCoord3 = closestToEnd;
            }
        }
        Collections.reverse(endOrder);
        newOrder.addAll(endOrder);
        return newOrder;
    }

    //Remove every coordinate equal in value to the given one
    private static void removeCoordinate(List<Coord3dDouble> coordsLeft, Coord3dDouble toRemove){
        removeCoordinates(coordsLeft, Arrays.asList(toRemove));
    }

    //Remove every coordinate equal in value to one of the given ones
    private static void removeCoordinates(List<Coord3dDouble> coordsLeft, List<Coord3dDouble> toRemove){
        List<Coord3dDouble> removed=new ArrayList<>();
        for(Coord3dDouble rm : toRemove){
            for(Coord3dDouble coord:coordsLeft){
                // Matching uses exact x, y and z values, and every duplicate is removed.
                if(rm.getX()==coord.getX() && rm.getY()==coord.getY() && rm.getZ()==coord.getZ()){
                    removed.add(coord);
                }
            }
        }
        coordsLeft.removeAll(removed);
    }

    //Look at nearest coordinates within a certain distance
    private static List<Coord3dDouble> nearestCoordinates(Coord3dDouble initial, List<Coord3dDouble> inputCoords, int maxChar, Double maxDist){
        //caution: do a sort of sort....
        int i, j, k;
        Integer[] indexCoord=new Integer[maxChar];
        double[] distances=new double[inputCoords.size()];
        List<Coord3dDouble> nearestCoords=new ArrayList<>();
        Arrays.fill(indexCoord, null);
        //first calculate the distance for each points
        for(i=0;i<inputCoords.size();i++) {
            distances[i] = CoordinateUtils.distance3D(inputCoords.get(i), initial);
        }
        double min;
        for(i=0;i<maxChar;i++) {
            //Now extract the smallest value.
            min = 0;
            Integer index=null;
            for (j = 0; j < distances.length; j++) {
                if (maxDist!=null && distances[j] > maxDist) continue;
                boolean added = false;
                for (k = 0; k < indexCoord.length; k++) {
                    //If the value has ever been added
                    if (indexCoord[k] != null && j == indexCoord[k]) {
                        added = true;
                        break;
                    }
                }
                //if value has been added: go to next
                if (added) continue;
                //compare other values to extract the smallest
                if(index==null || distances[j]<min) {
                    min=distances[j];
                    index=j;
                }
            }
            //adding index to list of idx to exclude
            indexCoord[i]=index;
        }
        for(Integer idx:indexCoord ) if (idx!=null) nearestCoords.add(inputCoords.get(idx));
        return nearestCoords;
    }

    //Look at nearest coordinates within a certain distance, measured in 2D
    private static List<Coord3dDouble> nearestCoordinates2D(Coord3dDouble initial, List<Coord3dDouble> inputCoords, int maxChar, Double maxDist){
        int i, j, k;
        Integer[] indexCoord=new Integer[maxChar];
        double[] distances=new double[inputCoords.size()];
        List<Coord3dDouble> nearestCoords=new ArrayList<>();
        Arrays.fill(indexCoord, null);
        //first calculate the distance for each points
        for(i=0;i<inputCoords.size();i++) {
            distances[i] = Points2D.distance(inputCoords.get(i), initial);
        }
        double min;
        for(i=0;i<maxChar;i++) {
            //Now extract the smallest value.
            min = 0;
            Integer index=null;
            for (j = 0; j < distances.length; j++) {
                if (maxDist!=null && distances[j] > maxDist) continue;
                boolean added = false;
                for (k = 0; k < indexCoord.length; k++) {
                    //If the value has ever been added
                    if (indexCoord[k] != null && j == indexCoord[k]) {
                        added = true;
                        break;
                    }
                }
                //if value has been added: go to next
                if (added) continue;
                //compare other values to extract the smallest
                if(index==null || distances[j]<min) {
                    min=distances[j];
                    index=j;
                }
            }
            //adding index to list of idx to exclude
            indexCoord[i]=index;
        }
        for(Integer idx:indexCoord ) if (idx!=null) nearestCoords.add(inputCoords.get(idx));
        return nearestCoords;
    }

    //Find the closest coordinate.
    private static Coord3dDouble nearestCoordinate3D(Coord3dDouble initial, Coord3dDouble except, List<Coord3dDouble> coordsL){
        Coord3dDouble vCoord=null;
        double value=0;
        double tmp=0;
        for(Coord3dDouble coord:coordsL){
            tmp=CoordinateUtils.distance3D(coord,initial);
            // A candidate is skipped when it is strictly nearer to except than to initial. The
            // method returns null for an empty list or when every candidate is skipped. Ties keep
            // the first candidate.
            if(except!=null) {
                if (CoordinateUtils.distance3D(coord,except)<tmp)continue;
            }
            if(vCoord==null || tmp<value){
                vCoord=coord;
                value=CoordinateUtils.distance3D(coord,initial);
            }
        }
        return vCoord;
    }

    //Find the closest coordinate.
    public static Coordinate getClosest2D(Coord2dDouble initial, Coord2dDouble except, List<Coordinate> coordsL){
        Coordinate vCoord=null;
        double value=0;
        double tmp=0;
        for(Coordinate coord:coordsL){
            tmp=Points2D.distance(coord,initial);
            if(except!=null) {
                if (Points2D.distance(coord,except)<tmp)continue;
            }
            if(vCoord==null || tmp<value){
                vCoord=coord;
                value=Points2D.distance(coord,initial);
            }
        }
        return vCoord;
    }

    //Look for point coordinate that are nearly the same
    private static boolean hasCoincidentPoints(List<Coord3dDouble> firstCoords, List<Coord3dDouble> secondCoords){
        //first check if the two coordinates envelope overlap
        SpatialBounds bounds1 = boundsOf(toCoordinateList(firstCoords));
        SpatialBounds bounds2 = boundsOf(toCoordinateList(secondCoords));
        // The envelope overlap test is only a quick rejection. Coincidence means exactly zero 3D
        // distance. An empty list gives invalid bounds and so false.
        if(bounds1.isInvalid() || bounds2.isInvalid() || !bounds1.hasOverlap3D(bounds2)) return false;
        //calculate distance between them. Return true is distance is zero
        for(Coord3dDouble coord1:firstCoords){
            for(Coord3dDouble coord2:secondCoords){
                if(CoordinateUtils.distance3D(coord1,coord2)==0)return true;
            }
        }
        return false;
    }

    //Extract coordinate points that nearby the same place and do the same
    private static List<Coord3dDouble> extractCoincidentPoints(List<Coord3dDouble> firstCoords, List<Coord3dDouble> secondCoords){
        List<Coord3dDouble> coordsToAdd=new ArrayList<>();
        List<Coord3dDouble> coordsToRemove1=new ArrayList<>();
        List<Coord3dDouble> coordsToRemove2=new ArrayList<>();

        //check for same coordinates and add them to another lists
        for(Coord3dDouble coord1:firstCoords){
            for(Coord3dDouble coord2:secondCoords){
                if(CoordinateUtils.distance3D(coord1,coord2)==0) {
                    coordsToAdd.add(coord1);
                    coordsToRemove1.add(coord1);
                    coordsToRemove2.add(coord2);
                    break;
                }
            }
        }
        //we remove the coordinates from the first list
        firstCoords.removeAll(coordsToRemove1);
        //we remove the coordinates from the second list
        secondCoords.removeAll(coordsToRemove2);
        return coordsToAdd;
    }

    //Look for clusters of points in the pixel range
    private void mergePixels(double percentMaxNumPtsPixel){
        List<Pixel> removePixels=new ArrayList<>();
        List<Pixel> addPixels=new ArrayList<>();
        boolean[] added=new boolean[pixels.size()];
        Arrays.fill(added,false);
        Pixel pix;
        int[] indexNeighborhood;
        SpatialBounds boundsEnvelope;
        int max=(int)Math.ceil(planeHeight/(1*pixelHeight));
        int maxX=(int)Math.ceil(planeWidth/(1*pixelWidth));
        //we look for neighborhood
        for(int i=0; i<pixels.size(); i++) {
            //if added: skip this step
            if(added[i])continue;
            // max = ceil(planeHeight/pixelHeight); for example, planeHeight 0.5 and pixelHeight
            // 0.1 give 5. A pixel is merged only if it has at least one neighbour but fewer than
            // 2*max (here 10). The combined envelope must also be no taller than planeHeight.
            indexNeighborhood=findNeighborsY(i, pixels, max);
            if(indexNeighborhood.length==0 || indexNeighborhood.length>=2*max)continue;
            //extract coords for the new pixel
            List<Coord2dDouble> coords=new ArrayList<>(pixels.get(i).getCoordinates());
            for(int idx:indexNeighborhood){
                if(!added[idx]) coords.addAll(pixels.get(idx).getCoordinates());
            }
            //Check if the new geom remains within the boundaries of the original image
            boundsEnvelope = boundsOf(copyAsCoordinates(coords));
            if(!boundsEnvelope.isValid() || boundsEnvelope.getSizeY()>planeHeight) continue;
            //Extract pixel from the new coordinates
            pix = Pixel.getPixel(coords,pixelWidth,pixelHeight);
            if(pix.isNull())continue;
            addPixels.add(pix);
            removePixels.add(pixels.get(i));
            added[i]=true;
            for(int idx:indexNeighborhood) {
                if(added[idx]) continue;
                removePixels.add(pixels.get(idx));
                added[idx]=true;
            }
        }
        // Merged pixels are replaced by one new pixel built from all their points. Removal happens
        // after the pass, so the added flags index the list as it was before.
        pixels.removeAll(removePixels);
        pixels.addAll(addPixels);

        //same for the X.
        added=new boolean[pixels.size()];
        Arrays.fill(added,false);
        addPixels.clear();
        removePixels.clear();
        //we look for neighborhood
        for(int i=0; i<pixels.size(); i++) {
            //if added: skip this step
            if(added[i])continue;
            indexNeighborhood=findNeighborsX(i,pixels, maxX);
            if(indexNeighborhood.length==0 || indexNeighborhood.length>=2*maxX)continue;
            //extract coords for the new pixel
            List<Coord2dDouble> coords=new ArrayList<>(pixels.get(i).getCoordinates());
            for(int idx:indexNeighborhood){
                if(!added[idx]) coords.addAll(pixels.get(idx).getCoordinates());
            }
            //Check if the new geom remains within the boundaries of the original image
            boundsEnvelope = boundsOf(copyAsCoordinates(coords));
            if(!boundsEnvelope.isValid() || boundsEnvelope.getSizeX()>planeWidth) continue;
            //Extract pixel from the new coordinates
            pix = Pixel.getPixel(coords,pixelWidth,pixelHeight);
            if(pix.isNull())continue;
            addPixels.add(pix);
            added[i]=true;
            removePixels.add(pixels.get(i));
            for(int idx:indexNeighborhood) {
                if(added[idx]) continue;
                removePixels.add(pixels.get(idx));
                added[idx]=true;
            }
        }
        pixels.removeAll(removePixels);
        pixels.addAll(addPixels);


        //Here we can remove isolated pixels, lonely pixels that are quite far from the main group.
        //First we calc velocity for each block of points.
        List<Pixel> tabList = new ArrayList<>();
        SpatialBounds boundsPixels=new SpatialBounds();
        for(Pixel pixel:pixels){
            boundsPixels.addCoordinate(pixel.getCoord());
        }
        // Blocks are a tenth of the pixels' X extent. In each block, pixels with fewer points than
        // percentMaxNumPtsPixel times the block average are removed. For example, 0.2 times an
        // average of 20 gives a limit of 4. A block with no pixels removes nothing.
        double minX= boundsPixels.getSizeX()/10;
        //All pixels share the same X: the blocks would have no width
        if(minX<=0) return;
        double avgVeloc;
        int count;
        double minXRef= boundsPixels.getMinX();
        while(minXRef<=boundsPixels.getMaxX()){
            //look for velocity within the range
            avgVeloc=0;
            count=0;
            for(Pixel p:pixels) {
                if(p.getCoord().getX()>=minXRef && p.getCoord().getX()<minXRef+minX){
                    avgVeloc+=p.getNumCoordinates();
                    count+=1;
                }
            }
            avgVeloc=avgVeloc/(count*1d);
            //If a pixel is not dense enough compared to the other pixels: remove it; it will not be part of the 2D.5 profile.
            for(Pixel p:pixels) {
                if(p.getCoord().getX()>=minXRef && p.getCoord().getX()<minXRef+minX && p.getNumCoordinates()<percentMaxNumPtsPixel*avgVeloc){
                    tabList.add(p);
                }
            }
            minXRef+=minX;
        }
        //remove too-light pixel
        int f;
        for(Pixel p:tabList){
            f=pixels.indexOf(p);
            pixels.remove(f);
        }

    }

    private int[] findNeighborsX(int index, List<Pixel> pixelList, int limit){
        List<Integer> indexNeighborhood=new ArrayList<>();
        Pixel pixel=pixelList.get(index);
        //The neighborhood is the pixel, a high epsilon in X and nothing in Y
        double minX=pixel.getMinX()-limit*pixelWidth;
        double maxX=pixel.getMaxX()+limit*pixelWidth;
        SpatialBounds bounds= SpatialBounds.fromCoordinateList(new Coord2dDouble[]{
                new Coord2dDouble(minX,pixel.getMinY()),
                new Coord2dDouble(maxX,pixel.getMaxY())});
        for(int i=0;i<pixelList.size();i++) {
            if(i==index)continue;
            if(!bounds.containsBox2D(pixelList.get(i).getBounds())) continue;
            //adding index of neighborhood element
            indexNeighborhood.add(i);
        }
        if(indexNeighborhood.isEmpty())return new int[0];
        int[] finalIndexNeigborhood= new int[indexNeighborhood.size()];
        for(int i=0;i<indexNeighborhood.size();i++) finalIndexNeigborhood[i]=indexNeighborhood.get(i);
        return finalIndexNeigborhood;
    }

    private int[] findNeighborsY(int index, List<Pixel> pixelList, int limitY){
        List<Integer> indexNeighborhood=new ArrayList<>();
        Pixel pixel=pixelList.get(index);
        //The neighboorhood is the pixel, an epsilon*2 in Y and nothing in X
        double minY=pixel.getMinY()-limitY*pixelHeight;
        double maxY=pixel.getMinY()+limitY*pixelHeight;
        SpatialBounds bounds= SpatialBounds.fromCoordinateList(new Coord2dDouble[]{
                new Coord2dDouble(pixel.getMinX(),minY),
                new Coord2dDouble(pixel.getMaxX(),maxY)});
        for(int i=0;i<pixelList.size();i++) {
            if(i==index)continue;
            if(!bounds.containsBox2D(pixelList.get(i).getBounds())) continue;
             //adding index of neighborhood element
            indexNeighborhood.add(i);
        }
        if(indexNeighborhood.isEmpty())return new int[0];
        int[] finalIndexNeigborhood= new int[indexNeighborhood.size()];
        for(int i=0;i<indexNeighborhood.size();i++) finalIndexNeigborhood[i]=indexNeighborhood.get(i);
        return finalIndexNeigborhood;
    }

    // COORDINATE RANGE ON X
    private static List<Coord3dDouble> selectCoordinatesInXRange(double x1, double x2, List<Coord3dDouble> coordinatesTab){
        return toCoord3dList(filterCoordinatesInXRange(x1, x2,toCoordinateList(coordinatesTab)));
    }

    private static List<Coordinate> filterCoordinatesInXRange(double x1, double x2, List<Coordinate> coordinatesTab){
        List<Coordinate> xRangeTab=new ArrayList<>();
        //look for coordinates
        Coordinate coord;
        for (Coordinate coordinate1 : coordinatesTab) {
            coord = coordinate1;
            //add XY value if is within the range
            if (coord.getX() < x1 || coord.getX() > x2) {
                continue;
            }
            xRangeTab.add(coord);
        }
        return xRangeTab;
    }

    //simplify the profile
    private List<Coord3dDouble> simplifyProfile(List<Coord3dDouble> geomCoord, double resolution, double straightAngleMoreThan){
        //rotate
        Equation2D lineToY=new Equation2D(toCoordinateList(geomCoord));
        double angleToY =  lineToY.getAngleToY();
        geomCoord=Rotations.rotateCoordinates3D(geomCoord, angleToY);
        geomCoord=permuteAxesForward(geomCoord);

        // The raw input cloud is rotated and permuted by the same angle, so snapCornersToLines
        // compares the profile and the cloud in one frame. This relies on inputCoords still
        // holding the list given to identifyProfile.
        List<Coord3dDouble> internGeomCoord=Rotations.rotateCoordinates3D(inputCoords, angleToY);
        internGeomCoord=permuteAxesForward(internGeomCoord);

        //first get angle left and angles right.
        double leftAngle;
        int increment=0;
        List<Coord3dDouble> finalProfile=new ArrayList<>();
        List<Coord3dDouble> potentialSharpAngle=new ArrayList<>();
        // A vertex is kept when its angle is under straightAngleMoreThan (165° by default). On
        // nearly straight runs, every fifth consecutive straight vertex is stored as a candidate
        // that insertMissingPoints may put back. The two end points are always kept.
        for(int i=1;i<geomCoord.size()-1;i++){
            leftAngle= new Vector(geomCoord.get(i-1),geomCoord.get(i)).angleWith(new Vector(geomCoord.get(i+1),geomCoord.get(i)));
            if(leftAngle<straightAngleMoreThan){
                finalProfile.add(geomCoord.get(i));
                increment=0;
            } else{
                increment+=1;
                if(increment==5){
                    potentialSharpAngle.add(geomCoord.get(i));
                    increment=0;
                }
            }
        }
        finalProfile.add(0,geomCoord.get(0));
        finalProfile.add(geomCoord.get(geomCoord.size()-1));

        //Remove coincident coordinates and points lying on straight parts.
        List<Integer> drop = null;
        List<Coord3dDouble> coordToRemove= new ArrayList<>();
        for(int i=0;i<finalProfile.size()-1;i++){
            // The threshold resolution*√2 is the diagonal of a square cell of side resolution; for
            // example, resolution 0.1 gives about 0.141. Consecutive points closer than this form
            // a run in drop.
            if(Points2D.distance(finalProfile.get(i),finalProfile.get(i+1)) < resolution*Math.sqrt(2)) {
                if(drop==null){
                    drop=new ArrayList<>();
                    drop.add(i);
                    drop.add(i+1);
                }else{
                    drop.add(i+1);
                }
            }else {
                if(drop==null){
                    if(i==0 || i==finalProfile.size()-1)continue;
                    //check for parallelism
                    Coord3dDouble cop=null;
                    Coord3dDouble cen=finalProfile.get(i+1);
                    for(int n=i-1;n>=0;n--){
                        if(!coordToRemove.contains(finalProfile.get(n))) {
                            cop=finalProfile.get(n);
                            break;
                        }
                    }
                    if(cop==null) continue;
                    Vector[] vectors = new Vector[]{new Vector(cop, finalProfile.get(i)), new Vector(finalProfile.get(i), cen)};
                    // An isolated vertex (not part of a run) is marked when the incoming and
                    // outgoing vectors are parallel within percentParallel.
                    if(vectors[0].isParallel(vectors[1],percentParallel)) coordToRemove.add(finalProfile.get(i));
                    continue;
                }
                //check for parallelism
                Coord3dDouble cop=finalProfile.get(drop.get(0));
                Coord3dDouble cen=finalProfile.get(drop.get(drop.size()-1));
                Vector v1=null,v2=null;
                if (drop.get(0)!=0)
                    v1=Vector.fromCoords2D(finalProfile.get(drop.get(0)-1), finalProfile.get(drop.get(0)));
                if(drop.get(drop.size()-1)!=finalProfile.size()-1)
                    v2=Vector.fromCoords2D(finalProfile.get(drop.get(drop.size()-1)),finalProfile.get(drop.get(drop.size()-1)+1));

                // A run is removed only if the segments on both sides of it are parallel within
                // percentParallel. Each run end must also lie within resolution/2 of the line
                // through the other side's segment. A run touching either end of the profile has
                // no outer segment, so it is never removed.
                if(v1!=null && v2!=null && v1.isParallel(v2,percentParallel)){
                    //distance point to the far vector
                    double distance1= distanceFromVector(cop,v1, cen);
                    double distance2= distanceFromVector(cen, v2, cop);

                    if(distance1<resolution*0.5 && distance2<resolution*0.5)
                        for(Integer idx:drop) coordToRemove.add(finalProfile.get(idx));
                }
                drop=null;
            }
        }

        // Removal must happen before insertMissingPoints. That method locates segments by vertex
        // index in this same list.
        finalProfile.removeAll(coordToRemove);

        insertMissingPoints(finalProfile, potentialSharpAngle);

        finalProfile=reorderNeighbors(finalProfile);

        finalProfile=mergeNearbyPoints(finalProfile);

        finalProfile=snapCornersToLines(finalProfile, internGeomCoord);

        //return
        return Rotations.rotateBackCoordinates3D(permuteAxesBackward(finalProfile), angleToY);
    }

    //Merge nearby lines
    private List<Coord3dDouble> mergeNearbyPoints(List<Coord3dDouble> internGeomCoord){
        double angle1, angle2=0, lengthDiff;
        List<Coord3dDouble> drop=new ArrayList<>();
        boolean firstAdjacentToAZero=false;
        //Drop zigzag points: the turn flips sign with a similar angle and the two segments have similar lengths
        OLine2D lineBase;
        for(int i=1;i<internGeomCoord.size()-1;i++){
            lengthDiff=Math.abs(Points2D.distance(internGeomCoord.get(i-1),internGeomCoord.get(i))-Points2D.distance(internGeomCoord.get(i),internGeomCoord.get(i+1)));
            lineBase=new OLine2D(OPoint2D.fromCoordinate(internGeomCoord.get(i-1), false),OPoint2D.fromCoordinate(internGeomCoord.get(i), false), false);
            angle1 = angleDifference(lineBase, OPoint2D.fromCoordinate(internGeomCoord.get(i+1), false));
            // A zigzag vertex is one where two consecutive turns have opposite signs, their sum is
            // under 30°, and the two adjoining segments differ in length by less than resolution.
            // angle2 starts at 0, so the first inner vertex can never match. firstAdjacentToAZero
            // stops two neighbouring vertices from both being dropped.
            if(Math.abs(angle1+angle2)<Math.toRadians(30) && (angle1*angle2)<0){
                //not adjacent or head or tail
                if(firstAdjacentToAZero || lengthDiff>=resolution) {
                    firstAdjacentToAZero = false;
                } else {
                    drop.add(internGeomCoord.get(i));
                    firstAdjacentToAZero=true;
                }
            }else firstAdjacentToAZero=false;
            angle2=angle1;
        }

        internGeomCoord.removeAll(drop);
        drop.clear();
        Coord3dDouble multiPt;
        //next: if two points are almost superimposed
        for(int i=1;i<internGeomCoord.size()-1;i++){
            // Pairs closer than resolution are averaged into the first point, and the second is
            // dropped. i++ skips the merged partner, so chains merge pairwise and not all into one
            // point. The first vertex is never merged, but the last one can be absorbed by its
            // predecessor.
            if(Points2D.distance(internGeomCoord.get(i), internGeomCoord.get(i+1)) < resolution){
                multiPt=Statistics.getAverage(new Coord3dDouble[]{internGeomCoord.get(i), internGeomCoord.get(i+1)});
                // This mutates the coordinate objects in place. They are the permuted copies built
                // in simplifyProfile, not the caller's coordinates.
                internGeomCoord.get(i).setX(multiPt.getX());
                internGeomCoord.get(i).setY(multiPt.getY());
                internGeomCoord.get(i).setZ(multiPt.getZ());
                drop.add(internGeomCoord.get(i+1));
                i++;
            }
        }
        internGeomCoord.removeAll(drop);
        return internGeomCoord;
    }

    //Snap angles to lines
    private List<Coord3dDouble> snapCornersToLines(List<Coord3dDouble> internGeomCoord, List<Coord3dDouble> cloudRot){
        //For each sharp corner, try moving it onto one of its segments; keep the move if the cloud fits better.
        int i=1;
        OLine2D line1, line2;
        OPoint2D coord2d;
        List<Coord3dDouble> cloudRotaIn;
        double mirrorScoreByChange, mirrorScore, simpleAngleValue;

        while(i<internGeomCoord.size()-1){
            line1 = new OLine2D(OPoint2D.fromCoordinate(internGeomCoord.get(i-1), false), OPoint2D.fromCoordinate(internGeomCoord.get(i), false), false);
            // The corner angle is π minus the folded turn. A straight continuation gives π (180°).
            // Only corners between 90° and sharpenAnglesLessThan (160° by default) are candidates
            // for snapping.
            simpleAngleValue = Math.PI - Math.abs(angleDifference(line1, OPoint2D.fromCoordinate(internGeomCoord.get(i+1), false)));

            if(simpleAngleValue<sharpenAnglesLessThan && simpleAngleValue>Math.PI/2){
                //Points of the cloud around the corner
                SpatialBounds bounds = SpatialBounds.fromCoordinateList(new Coord3dDouble[]{internGeomCoord.get(i-1), internGeomCoord.get(i), internGeomCoord.get(i+1)});
                cloudRotaIn = toCoord3dList(Points2D.getPointsInBounds(bounds, toCoordinateList(cloudRot)));

                OLine2D[] line2Ds = new OLine2D[]{line1, new OLine2D(OPoint2D.fromCoordinate(internGeomCoord.get(i), false),OPoint2D.fromCoordinate(internGeomCoord.get(i+1),false), false)};
                mirrorScoreByChange= averageDistanceToSegments(cloudRotaIn, line2Ds[0], line2Ds[1]);
                //test by changing position: project each outer end onto the other segment
                OPoint2D start = line2Ds[0].getPoint0();
                OPoint2D end = line2Ds[1].getPoint1();
                // Each candidate moves the corner to the foot of one outer end on the other
                // segment's line. The first candidate projects the far end onto the first segment.
                // The second projects the start onto the second segment.
                OPoint2D[] altPoints = new OPoint2D[]{
                        line2Ds[0].getPoint(line2Ds[0].getProjection(end)),
                        line2Ds[1].getPoint(line2Ds[1].getProjection(start))};
                //check which candidate position fits better
                if (averageDistanceToSegments(cloudRotaIn, OLine2D.fromPoints(start, altPoints[0]), OLine2D.fromPoints(altPoints[0], end)) < averageDistanceToSegments(cloudRotaIn, OLine2D.fromPoints(start, altPoints[1]), OLine2D.fromPoints(altPoints[1], end)))
                    coord2d = altPoints[0];
                else
                    coord2d = altPoints[1];

                line2 = OLine2D.fromPoints(OPoint2D.fromCoordinate(internGeomCoord.get(i-1), false), coord2d);
                line1 = OLine2D.fromPoints(coord2d, OPoint2D.fromCoordinate(internGeomCoord.get(i+1), false));
                mirrorScore=averageDistanceToSegments(cloudRotaIn, line2, line1);
                // The corner moves only if both scores are positive and the moved corner fits the
                // cloud better. A score of -1 means a segment shorter than 0.03. An empty cloud
                // gives 0/0 = NaN. In both cases the test fails and the corner stays. Only X and Y
                // change; Z keeps its old value.
                if(mirrorScore>0 && mirrorScoreByChange>0 && mirrorScoreByChange>mirrorScore){
                    internGeomCoord.get(i).setX(coord2d.getX());
                    internGeomCoord.get(i).setY(coord2d.getY());
                }
            }
            i+=1;
        }
        return internGeomCoord;
    }

    private static double averageDistanceToSegments(List<Coord3dDouble> pointsToDist, OLine2D segment1, OLine2D segment2){
        // -1 flags a segment shorter than 0.03 in the rotated frame. Callers must treat a
        // non-positive score as "no score", never as a perfect fit.
        if(segment1.getLength()<0.03 || segment2.getLength()<0.03) return -1;
        double mirrorScore=0;
        double lengthProjection1, lengthProjection2;
        OPoint2D coord2d;
        double minDist;
        boolean inProjection1, inProjection2;
        for(Coord3dDouble coord3d:pointsToDist){
            coord2d= OPoint2D.fromCoordinate(coord3d, false);
            lengthProjection1=segment1.getProjection(coord2d);
            lengthProjection2=segment2.getProjection(coord2d);
            inProjection1=false;
            inProjection2=false;
            // A projection parameter in [0,1] is treated as falling inside the segment. A point
            // inside exactly one segment's span is scored against that segment only. Otherwise it
            // takes the smaller of the two distances.
            if(lengthProjection1>=0 && lengthProjection1<=1) inProjection1=true;
            if(lengthProjection2>=0 && lengthProjection2<=1) inProjection2=true;

            if(inProjection1 && !inProjection2){mirrorScore+=segment1.getDistance(coord2d);continue;}
            if(!inProjection1 && inProjection2){mirrorScore+=segment2.getDistance(coord2d);continue;}
            minDist = (segment1.getDistance(coord2d));
            if(minDist<(segment2.getDistance(coord2d))){
                mirrorScore+=minDist;
            } else mirrorScore+=(segment2.getDistance(coord2d));
        }
        mirrorScore/=1*pointsToDist.size();
        return mirrorScore;
    }

    private static double angleDifference(OLine2D line2D, OPoint2D p){
        OLine2D trend2;
        double angle1, angle2, angleDiff;
        angle1 = line2D.getAngle();
        //Linear: angle between 0 and half pi or -half pi and 0
        if(angle1>Math.PI/2){
            angle1-=Math.PI;
        }else if(angle1<-1*Math.PI/2)angle1+=Math.PI;

        trend2 = new OLine2D(line2D.getPoint1(), p, false);
        angle2=trend2.getAngle();
        //Linear: angle between 0 and half pi or -half pi and 0
        if(angle2>Math.PI/2){
            angle2-=Math.PI;
        }else if(angle2<-1*Math.PI/2)angle2+=Math.PI;
        angleDiff=angle1-angle2;

        if(angleDiff>Math.PI/2){
            angleDiff-=Math.PI;
        }else if(angleDiff<-1*Math.PI/2)angleDiff+=Math.PI;
        return angleDiff;
    }


    //Because of some shifts we may lose cloud of points.
    private void insertMissingPoints(List<Coord3dDouble> finalGeomCoords, List<Coord3dDouble> topProfilePoints){
        //Check for missing nodes: parent1 - child - parent2 but distance parent1;child < distance parent1;parent2
        OLine2D line=null;
        Coord3dDouble[] parent;
        List<Coord3dDouble> additionalParent = new ArrayList<>();
        double lineProjection=-1;
        // First pass: a candidate point is collected when it lies more than resolution from its
        // nearest segment. The segment is searched again only when the point's projection falls
        // outside the one found last. Segments shorter than 2*resolution are ignored in that
        // search.
        for(Coord3dDouble coord:topProfilePoints){
            if(line!=null) lineProjection=line.getProjection(OPoint2D.fromCoordinate(coord, false));
            if(line==null || lineProjection<0 || lineProjection>1) {
                parent = findNearestSegment(finalGeomCoords, coord, 2 * resolution);
                if (parent!=null) line = Equation2D.getOLine2D(parent[0], parent[1]);
                else continue;
            }
            if(line.getDistance(OPoint2D.fromCoordinate(coord, false))>resolution)
                additionalParent.add(coord);
        }

        if(additionalParent.isEmpty()) return;

        parent=null;
        int dec=1;
        double tol=-1;
        OLine2D line2=null;
        for(int i=0;i<additionalParent.size();i++){
            if(line2!= null) tol=line2.getProjection(OPoint2D.fromCoordinate(additionalParent.get(i), false));
            if(line2==null || tol<0 || tol>1){
                parent = findNearestSegment(finalGeomCoords,additionalParent.get(i), resolution);
                if(parent!=null) {
                    line2 = Equation2D.getOLine2D(parent[0], parent[1]);
                    dec=1;
                } else continue;
            }else dec+=1;
            if(parent==null) continue;
            // The insert index is the position of the segment's first vertex plus dec. Successive
            // extra points that project onto the same segment get offsets 1, 2, 3…, so they land
            // after that vertex in the order they were collected. A point that opens a new segment
            // resets dec to 1.
            finalGeomCoords.add(finalGeomCoords.indexOf(parent[0])+dec, additionalParent.get(i));
        }
    }

    private static List<Coord3dDouble> reorderNeighbors(List<Coord3dDouble> finalGeomCoords){
        //Swap two following points when the path through them gets shorter
        double dist1, dist2, distTmp, distTmp2;
        Coord3dDouble tmpC, tmpC2;
        //start by the beginning
        for(int i=0;i<finalGeomCoords.size()-2;i++) {
            if (Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 1)) > Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 2))) {
                dist1 = 0;
                if (i + 3 <= finalGeomCoords.size() - 1) {
                    //path as it is
                    distTmp= Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 1));
                    distTmp2= Points2D.distance(finalGeomCoords.get(i + 1), finalGeomCoords.get(i + 2));
                    dist2 = distTmp + distTmp2;
                    distTmp = Points2D.distance(finalGeomCoords.get(i + 2), finalGeomCoords.get(i + 3));
                    dist2 += distTmp;
                    //path with the two points swapped
                    distTmp = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 2));
                    dist1 = distTmp;
                    distTmp = Points2D.distance(finalGeomCoords.get(i + 2), finalGeomCoords.get(i + 1));
                    dist1 += distTmp;
                    distTmp = Points2D.distance(finalGeomCoords.get(i + 1), finalGeomCoords.get(i + 3));
                    dist1 += distTmp;
                } else {
                    distTmp = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 1));
                    distTmp2 = Points2D.distance(finalGeomCoords.get(i + 1), finalGeomCoords.get(i + 2));
                    dist2 = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i + 2));
                    distTmp = Points2D.distance(finalGeomCoords.get(i + 2), finalGeomCoords.get(i + 1));
                    dist2 += distTmp;
                }
                // In the short branch near the tail, dist1 stays 0. The swap therefore happens
                // whenever the test above passed and dist2 is positive. In the long branch, the
                // swap happens only if visiting i+2 before i+1 shortens the path to i+3.
                if (dist1 < dist2) {
                    tmpC = finalGeomCoords.get(i + 2);
                    tmpC2 = finalGeomCoords.get(i + 1);
                    finalGeomCoords.set(i + 1, tmpC);
                    finalGeomCoords.set(i + 2, tmpC2);
                }
            }
        }

        //and the end:
        for(int i=finalGeomCoords.size()-1;i>=2;i--) {
            if (Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 1)) > Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 2))) {
                dist1 = 0;
                if (i - 3 >= 0) {
                    //path as it is
                    distTmp= Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 1));
                    distTmp2= Points2D.distance(finalGeomCoords.get(i - 1), finalGeomCoords.get(i - 2));
                    dist2 = distTmp + distTmp2;
                    distTmp = Points2D.distance(finalGeomCoords.get(i - 2), finalGeomCoords.get(i - 3));
                    dist2 += distTmp;
                    //path with the two points swapped
                    distTmp = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 2));
                    dist1 = distTmp;
                    distTmp = Points2D.distance(finalGeomCoords.get(i - 2), finalGeomCoords.get(i - 1));
                    dist1 += distTmp;
                    distTmp = Points2D.distance(finalGeomCoords.get(i - 1), finalGeomCoords.get(i - 3));
                    dist1 += distTmp;
                } else {
                    distTmp = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 1));
                    distTmp2 = Points2D.distance(finalGeomCoords.get(i - 1), finalGeomCoords.get(i - 2));
                    dist2 = Points2D.distance(finalGeomCoords.get(i), finalGeomCoords.get(i - 2));
                    distTmp = Points2D.distance(finalGeomCoords.get(i - 2), finalGeomCoords.get(i - 1));
                    dist2 += distTmp;
                }
                // This is the mirror of the forward pass, run from the tail. It swaps i-1 and i-2
                // under the same rules, so misplaced points near either end get a chance to move.
                if (dist1 < dist2) {
                    tmpC = finalGeomCoords.get(i - 2);
                    tmpC2 = finalGeomCoords.get(i - 1);
                    finalGeomCoords.set(i - 1, tmpC);
                    finalGeomCoords.set(i - 2, tmpC2);
                }
            }
        }
        return finalGeomCoords;
    }

    //Find the segment on which the coordinate is near
    private static Coord3dDouble[] findNearestSegment(List<Coord3dDouble> coordList, Coord3dDouble coord, double gapSize){
        OPoint2D coord2D=OPoint2D.fromCoordinate(coord, false);
        OPoint2D point0, point1;
        Coord3dDouble[] nearCoords=null;
        Coord3dDouble coordSelected=(Coord3dDouble)getClosest2D(Coord2dDouble.fromCoordinate(coord),null,toCoordinateList(coordList));
        OLine2D geom= null;
        double lineProjection;
        for(int i=0;i<coordList.size()-1;i++){
            // skip segments shorter than the gap size
            if(Points2D.distance(coordList.get(i),coordList.get(i+1))<gapSize) continue;
            point0 = OPoint2D.fromCoordinate(coordList.get(i), false);
            point1 = OPoint2D.fromCoordinate(coordList.get(i+1), false);
            OLine2D geompTmp = new OLine2D(point0,point1, false);
            lineProjection=geompTmp.getProjection(coord2D);
            if(lineProjection<0 || lineProjection>1)continue;
            // This is an identity comparison. Only the exact list instance returned by
            // getClosest2D matches. When such a segment contains the projection, it is returned at
            // once, ahead of any segment that is nearer by perpendicular distance.
            if(coordList.get(i)==coordSelected || coordList.get(i+1)==coordSelected) return new Coord3dDouble[]{coordList.get(i), coordList.get(i+1)};
            if(geom==null || geom.getDistance(coord2D)>geompTmp.getDistance(coord2D)){
                geom=geompTmp;
                nearCoords = new Coord3dDouble[]{coordList.get(i), coordList.get(i+1)};
            }
        }
        if(nearCoords==null)return null;
        return nearCoords;
    }

    private static double distanceFromVector(Coordinate coord1, Vector v1, Coordinate coord2){
        Equation2D equa2D = Equation2D.getFromVector(v1,coord1);
        return equa2D.distanceTo(coord2);
    }

    //Permute the axes: (x, y, z) becomes (y, z, x)
    //THIS TECHNIQUE IS ALWAYS QUESTIONABLE - Do not use or think twice!
    private static List<Coord3dDouble> permuteAxesForward(List<Coord3dDouble> originalGeomCoords){
        List<Coord3dDouble> permutedCoords=new ArrayList<>();
        Coord3dDouble othersCoord;
        for(Coord3dDouble coord:originalGeomCoords){
            // Example: (1,2,3) becomes (2,3,1), and permuteAxesBackward turns it back into
            // (1,2,3). Both methods build new coordinate objects.
            othersCoord=new Coord3dDouble(coord.getY(),coord.getZ(),coord.getX());
            permutedCoords.add(othersCoord);
        }
        return permutedCoords;
    }

    //Undo permuteAxesForward: (x, y, z) becomes (z, x, y)
    //THIS TECHNIQUE IS ALWAYS QUESTIONABLE - Do not use or think twice!
    private static List<Coord3dDouble> permuteAxesBackward(List<Coord3dDouble> originalGeomCoords){
        List<Coord3dDouble> permutedCoords=new ArrayList<>();
        Coord3dDouble othersCoord;
        for(Coord3dDouble coord:originalGeomCoords){
            othersCoord=new Coord3dDouble(coord.getZ(),coord.getX(),coord.getY());
            permutedCoords.add(othersCoord);
        }
        return permutedCoords;
    }

    private static SpatialBounds boundsOf(List<Coordinate> coords){
        SpatialBounds bounds=new SpatialBounds();
        // A null list gives an empty default bounds instead of failing.
        if(coords==null) return bounds;
        bounds= SpatialBounds.fromCoordinateList(coords.toArray(new Coordinate[coords.size()]));
        return bounds;
    }

    private static List<Coordinate> copyAsCoordinates(List<Coord2dDouble> coordList2d){
        if(coordList2d==null)return null;
        return new ArrayList<Coordinate>(coordList2d);
    }

    private static List<Coordinate> toCoordinateList(List<Coord3dDouble> coordList2d){
        return new ArrayList<Coordinate>(coordList2d);
    }

    private static List<Coord3dDouble> toCoord3dList(List<Coordinate> coords){
        List<Coord3dDouble> coord3Ds= new ArrayList<>();
        // Casts each element. Any element that is not a Coord3dDouble throws ClassCastException.
        for(Coordinate coord:coords) coord3Ds.add((Coord3dDouble)coord);
        return coord3Ds;
    }

    private static List<Coord2dDouble> toCoord2dList(List<Coordinate> coords){
        List<Coord2dDouble> coord2Ds= new ArrayList<>();
        for(Coordinate coord:coords) coord2Ds.add((Coord2dDouble)coord);
        return coord2Ds;
    }

    /**
     * Strips start at the lowest Y and step by unityHeight while below the top, so the last strip
     * may reach past it. filterByYRange includes both edges, so a point on an edge counts in two
     * strips.
     */
    private static List<List<Coord3dDouble>> splitIntoStrips(List<Coord3dDouble> coordsS, double unityHeight){
        SpatialBounds bounds = boundsOf(toCoordinateList(coordsS));
        // Returns null when there are no points. keepLargestSegment always passes at least the two
        // end points, so it never sees null.
        if(bounds.isInvalid()) return null;
        double start=bounds.getMinY();
        List<List<Coord3dDouble>> strips= new ArrayList<>();
        while(start<bounds.getMaxY()){
            strips.add(filterByYRange(coordsS, start, start+unityHeight));
            start+=unityHeight;
        }
        return strips;
    }

    private static List<Coord3dDouble> filterByYRange(List<Coord3dDouble> coordsS, double minY, double maxY){
        List<Coord3dDouble> eligibleCoords=new ArrayList<>();
        for(Coord3dDouble coords:coordsS){
            if(coords.getY()<minY || coords.getY()>maxY)continue;
            eligibleCoords.add(coords);
        }
        return eligibleCoords;
    }

}
