package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Class that stores a certain ridge: its ends, the planes that generate it and its center line
 *
 */
public class Ridge implements DetectionFeature.I_DetectionFeature {

    // In order to save the boundaries of the ridge
    private OPlane3D firstPlane;
    /**
     * Both planes are kept for getEnds, which needs them while the ridge has a single coordinate.
     */
    private OPlane3D secondPlane;
    // Its gravity centers
    private List<Coord3dDouble> coordinates;

    /**
     * One plane pair per accepted coordinate, starting with the constructor's pair.
     * getClosestPlanes and getLastPlanes read it.
     */
    private List<OPlane3D[]> planePairs;
    // 3D curve that represents the ridge
    private Curve3D curve;
    // Feature ID for the detected objects
    private int featureID;
    // True if the ridge forms a closed perimeter
    private boolean closed;


    /**
     * Ridge constructor. Creates a ridge from the first coordinate, that will form its center line, and the two planes
     * that define its boundaries
     * @param firstPlane OPlane3D
     * @param secondPlane OPlane3D
     * @param firstCoordinate Coord3dDouble
     */
    public Ridge(OPlane3D firstPlane, OPlane3D secondPlane, Coord3dDouble firstCoordinate){

        this.firstPlane = firstPlane;
        this.secondPlane = secondPlane;

        coordinates = new ArrayList<>();
        planePairs = new ArrayList<>();

        // The first coordinate and the first plane pair go in at the same index, and addPoint
        // keeps that pairing.
        coordinates.add(firstCoordinate);
        planePairs.add(new OPlane3D[]{firstPlane, secondPlane});
    }

    /**
     * Returns the bounds of the ridge.
     * With a single coordinate, the points of both planes are projected on their intersection line, the ends of those
     * projections are taken and shifted by the offset between the first coordinate and its projection on the line
     * @return Coord3dDouble[]
     */
    protected Coord3dDouble[] getEnds(){

        // With one coordinate the ridge has no extent yet. Its ends come from the footprint of the
        // two planes projected onto their intersection line.
        if(coordinates.size() == 1){

            OLine3D intersection = Hover3D.getPlaneIntersection(firstPlane, secondPlane);
            Equation3D midLine = new Equation3D(new Coord3dDouble(intersection.getPoint0().getX(), intersection.getPoint0().getY(),
                    intersection.getPoint0().getZ()), new Coord3dDouble(intersection.getPoint1().getX(),
                    intersection.getPoint1().getY(), intersection.getPoint1().getZ()));

            // Projections of the plane points on the intersection line
            List<Coord3dDouble> pointsToProject = new ArrayList<>();

            OPlane3D[] pairs = new OPlane3D[2];
            pairs[0] = firstPlane;
            pairs[1] = secondPlane;

            OPoint3D point0;
            OPoint3D point1;
            OPoint3D point2;

            for(OPlane3D pair : pairs){

                // Get the coordinates of the plane
                point0 = pair.getPoint0();
                point1 = pair.getPoint1();
                point2 = pair.getPoint2();

                // Project it on the MidLine
                pointsToProject.add(midLine.getClosestOnLine(new Coord3dDouble(point0.getX(), point0.getY(),
                        point0.getZ())));
                pointsToProject.add(midLine.getClosestOnLine(new Coord3dDouble(point1.getX(), point1.getY(),
                        point1.getZ())));
                pointsToProject.add(midLine.getClosestOnLine(new Coord3dDouble(point2.getX(), point2.getY(),
                        point2.getZ())));

            }


            // Get the ends of the projected points
            CloudPoint[] ends = Points3D.getEndsLine(Points3D.convertToCloudPoints(pointsToProject));


            // Shift the ends by the offset of the first coordinate from the line
            Coord3dDouble orig = coordinates.get(0);
            // The offset moves the projected ends off the plane intersection onto a parallel line
            // through the first coordinate.
            Coord3dDouble origProj = midLine.getClosestOnLine(orig);
            Coord3dDouble offset = new Coord3dDouble(orig.getX() - origProj.getX(), orig.getY() - origProj.getY(),
                    orig.getZ() - origProj.getZ());

            for(CloudPoint pointIt : ends){

                pointIt.setX(pointIt.getX() + offset.getX());
                pointIt.setY(pointIt.getY() + offset.getY());
                pointIt.setZ(pointIt.getZ() + offset.getZ());

            }

            // Create the ends
            return new Coord3dDouble[]{ends[0].getCoordinate(), ends[1].getCoordinate()};


        } else if(coordinates.size() == 2){

            // With two coordinates, the ends are those two in list order.
            return new Coord3dDouble[]{coordinates.get(0), coordinates.get(1)};

        } else {

            // With three or more, the ends come from the curve through the points. This is the
            // only branch that can return null.
            CloudPoint[] ends = Points3D.getEndsCurve(Points3D.convertToCloudPoints(coordinates));

            if (ends != null) {
                return new Coord3dDouble[]{ends[0].getCoordinate(), ends[1].getCoordinate()};
            } else {
                return null;
            }
        }
    }

    /**
     * Method to add a new point that is inside the bounds of the ridge.
     * Returns true if the point has been added
     * @param coord Coord3dDouble
     * @return boolean
     */
    protected boolean addPoint(Coord3dDouble coord, OPlane3D[] planes){

        // The curve starts empty on the first call. A point is accepted only when the curve
        // agrees, and then coordinates and planePairs grow together, so each accepted point keeps
        // its plane pair.
        if(this.curve == null){

            curve = new Curve3D(new ArrayList<CloudPoint>());

        }

        if(curve.shouldAddPoint(coord)){

            coordinates.add(coord);
            curve.addPoint(Points3D.convertToCloudPoints(coord));
            planePairs.add(planes);

            return true;
        }

        return false;
    }

    /**
     * num counts back from the newest pair: 0 gives the last pair, 1 the one before it. With 4
     * pairs, num 3 gives the first and num 4 gives null.
     */
    protected OPlane3D[] getLastPlanes(int num){

        if(planePairs == null || planePairs.size() == 0){
            return null;
        }

        if((planePairs.size()-1-num) >= 0){
            return planePairs.get(planePairs.size()-1-num);
        }

        return null;
    }

    /**
     * Getters
     */
    public List<CloudPoint> getPoints(){

        return Points3D.convertToCloudPoints(coordinates);
    }

    public List<Coord3dDouble> getCoordinates(){
        return coordinates;
    }

    public int getNumPoints(){
        if(coordinates == null) return 0;

        return coordinates.size();
    }

    /**
     * Returns the minimum distance from a point to the ridge
     * @param coord Coord3dDouble
     * @return double
     */
    protected double getDistance(Coord3dDouble coord){

        // -1 marks an empty ridge, and the two-argument overload tests for it.
        if(coordinates.size() == 0){
            return -1;
        }

        // Only the intersection lines of the up to three nearest plane pairs are measured, not
        // every pair.
        OPlane3D[][] pairsPlanes = getClosestPlanes(coord);

        Double minDist = null;
        double distAux;

        for(int i = 0; i < pairsPlanes.length; i++){
            OLine3D dir = Hover3D.getPlaneIntersection(pairsPlanes[i]);

            Equation3D eq = new Equation3D(dir.getPoint0().getCoordinate(),
                    dir.getPoint1().getCoordinate());

            distAux = eq.getDistanceTo(coord);

            if(minDist == null || distAux < minDist){
                minDist = distAux;
            }
        }


        return minDist;
    }

    /**
     * Returns the minimum distance from a point to the ridge when the first distance computation is not accurate enough
     * @param coord Coord3dDouble
     * @param dist1 double
     * @return double
     */
    protected double getDistance(Coord3dDouble coord, double dist1){

        double dist0 = getDistance(coord);

        // The refinement runs only when the plane-based distance is not already under dist1 and
        // the ridge is not empty.
        if(dist0 < dist1 || dist0 < 0){
            return dist0;
        }

        // Fit a line through the three closest points of the ridge
        List<CloudPoint> closest = Points3D.getClose(coord, getPoints(), 3);

        // A line needs at least two points. When one can be fitted, the smaller of the two
        // distances is kept.
        if (closest == null || closest.size() < 2) {
            return dist0;
        } else {
            Equation3D eq = new Equation3D(Points3D.convertToCoordinates(closest));
            double dist2 = eq.getDistanceTo(coord);

            if(dist2 < dist0){
                dist0 = dist2;
            }
            return dist0;
        }
    }

    // PROTECTED

    protected boolean isNull(){

        if(coordinates == null || coordinates.size() == 0){
            return true;
        }

        return false;
    }

    protected Coord3dDouble getNextPoint(Coord3dDouble initPoint, double distance){

        // The curve is built once and reused. Later changes to coordinates reach it only through
        // addPoint or resetCurve. Fewer than two coordinates build it from the two ends instead. A
        // failure while building is swallowed and curve stays null.
        if(this.curve == null){

            if(coordinates.size() >= 2){

                this.curve = new Curve3D(Points3D.convertToCloudPoints(coordinates));

            }

            else {
                try {
                    this.curve = new Curve3D(Points3D.convertToCloudPoints(Arrays.asList(getEnds())));
                } catch (Exception e){ }
            }
        }

        CloudPoint nextPoint = curve.getNextPoint(Points3D.convertToCloudPoints(initPoint), distance);

        return nextPoint.getCoordinate();
    }

    protected Coord3dDouble getNextPoint2(Coord3dDouble initPoint, double distance){

        // Same lazy build as getNextPoint; only the step along the curve differs.
        if(this.curve == null){

            if(coordinates.size() >= 2){

                this.curve = new Curve3D(Points3D.convertToCloudPoints(coordinates));
            }

            else {

                try {
                    this.curve = new Curve3D(Points3D.convertToCloudPoints(Arrays.asList(getEnds())));
                }catch (Exception e){ }
            }
        }

        CloudPoint nextPoint = curve.getNextPoint2(Points3D.convertToCloudPoints(initPoint), distance);

        return nextPoint.getCoordinate();
    }

    protected void resetCurve(Coord3dDouble[] ends){
        curve = new Curve3D(Points3D.convertToCloudPoints(Arrays.asList(ends)));
    }

    /**
     * Method that checks if the ridge transverses the terrain
     * @return boolean
     */
    protected boolean isHorizontal(){

        Coord3dDouble[] ends = getEnds();

        // Horizontal when the rise is below half of |dx| + |dy|. Example: dx 3 and dy 1 give a
        // limit of 2, so a rise of 1.5 counts as horizontal.
        if(Math.abs(ends[0].getZ() - ends[1].getZ()) < 0.5*(Math.abs(ends[0].getX()-ends[1].getX()) +
                Math.abs(ends[0].getY() - ends[1].getY()))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method to smooth and filter all the coordinates of the ridge. It also orders the coordinates according to their
     * location from the first point
     * @param detector RidgeDetector
     * @param endPoint Coord3dDouble
     * @throws java.lang.Exception ee
     */
    protected void buildFinalPoints(RidgeDetector detector, Coord3dDouble endPoint) throws Exception {

        if(isNull()){
            return;
        }

        List<Coord3dDouble> newCoordinates = getPointsToPrint(detector.params._distancePrint_Points, detector.params._smoothMargin);

        if(newCoordinates == null || newCoordinates.isEmpty()){
            return;
        }

        // Only horizontal ridges take the resampled points. Otherwise the existing coordinates go
        // on unchanged to the later steps.
        if(isHorizontal()) {

            List<Coord3dDouble> smoothedCoordinates = SmoothLineNew.smooth(newCoordinates, detector);

            // Smoothing is accepted only if it keeps more than 80% of the points. With 20
            // resampled points, the smoothed list needs at least 17.
            if (smoothedCoordinates.size() > 0.8 * newCoordinates.size()) {
                coordinates = new ArrayList<>(smoothedCoordinates);
            } else {
                coordinates = new ArrayList<>(newCoordinates);
            }
        }

        if(detector.params._fitLinearLine){
            coordinates = projectOnLine(coordinates);
        }

        coordinates = Utils.clean(coordinates);

        /** Attractor point */

        if(endPoint != null){

            // The attractor replaces whichever end is nearer in plan (2D) distance. On a tie the
            // last point is replaced.
            if (CoordinateUtils.distance2D(endPoint, coordinates.get(0)) < CoordinateUtils.distance2D(endPoint,
                    coordinates.get(coordinates.size() - 1))) {
                coordinates.remove(0);
                coordinates.add(0, endPoint);
            }
            else {
                coordinates.remove(coordinates.size() - 1);
                coordinates.add(endPoint);
            }
        }

        // Check if we can determine that the ridge is closed
        if(CoordinateUtils.distance3D(coordinates.get(0), coordinates.get(coordinates.size()-1)) <
                detector.params._distancePrint_Points){

            // Closure needs ends nearer than the print distance in 3D, at least four points, and
            // first and last segments within 10 degrees of each other. closed is only ever set to
            // true, never cleared.
            if(coordinates.size() < 4){
                // Too small to be closed
                return;
            }

            // Check the angle of the closure
            OLine3D firstSegment = OLine3D.fromCoordinates(coordinates.get(0), coordinates.get(1));
            OLine3D lastSegment = OLine3D.fromCoordinates(coordinates.get(coordinates.size()-2),
                    coordinates.get(coordinates.size()-1));

            // Angle less than 10 degrees
            if(Math.toDegrees(firstSegment.getAngle(lastSegment)) < 10){
                closed = true;
            }

        }
    }

    /**
     * Method to re-arrange the coordinates of the ridge
     * @param distance double
     * @param pointComparison double
     * @return List of Coord3dDouble objects
     */
    public List<Coord3dDouble> getPointsToPrint(double distance, double pointComparison){

        Utils.print(false, " [get points to print] start");

        Utils.print(false, " [get points to print] dist print points = " + distance);

        Utils.print(false, " [get points to print] margin same point = " + pointComparison);

        Utils.print(false, " [get points to print] start number of points = " + coordinates.size());

        List<Coord3dDouble> orderedCoordinates = new ArrayList<>();

        // BORDES
        Coord3dDouble[] coordinateBounds = getEnds();
        if(coordinateBounds == null || coordinateBounds[0] == null || coordinateBounds[1] == null){
            return this.coordinates;
        }
        // TODAS LAS COORDENADAS
        List<Coord3dDouble> closedCoordinates = new ArrayList<>(coordinates);

        // INICIO
        Coord3dDouble initPoint = coordinateBounds[0];
        // COLOCA EL PRIMER PUNTO
        orderedCoordinates.add(initPoint);
        // ELIMINA DE LA LISTA LOS PUNTOS IGUALES AL DEL INICIO
        removeEqualCoordinates(initPoint, closedCoordinates);

        Coord3dDouble nearPoint;

        // Search along the ridge
        while(!closedCoordinates.isEmpty()){

            // COGE LOS PUNTOS CERCANOS AL INICIO
            List<Coord3dDouble> pointsAround = getPointsAround(initPoint, closedCoordinates);
            // COGE EL MAS CERCANO
            nearPoint = getClosestCoordinate(initPoint, pointsAround);
            // INSERTA EN LA LISTA DE COORDENADAS ORDENADAS
            orderedCoordinates.add(nearPoint);
            // BORRA ESE PUNTO MAS CERCANO DE LA LISTA
            closedCoordinates.remove(nearPoint);
            initPoint = nearPoint;
            // repite el mismo procedimiento
        }

        Utils.print(false, " [get points to print] ordered number of points = " + orderedCoordinates.size());

        Coord3dDouble[] coordinateBounds2 = getEnds();

        Utils.print(false, " [get points to print] LIMITS[0]  " + coordinateBounds2[0].getX() + "  "
                + coordinateBounds2[0].getY());
        Utils.print(false, " [get points to print] LIMITS[1]  " + coordinateBounds2[1].getX()  + "  "
                + coordinateBounds2[1].getY());


        // If the limits of the ridge are somehow undefined
        if(coordinateBounds2 == null || coordinateBounds2[0] == null || coordinateBounds2[1] == null){
            Utils.print(false, " [get points to print] return dos limits");

            return this.coordinates;

        }

        if(coordinateBounds2 != null && coordinateBounds2[0] != null && coordinateBounds2[1] != null) {

            double dist = CoordinateUtils.distance3D(coordinateBounds2[0], coordinateBounds2[1]);
            if(dist < (distance * 0.5)){

                Utils.print(false, " [get points to print] return limits as array");
            }
        }

        // If the two bounds are very close, return only the bounds
        if(CoordinateUtils.distance3D(coordinateBounds2[0], coordinateBounds2[1]) < (distance * 0.5)){


            return Arrays.asList(coordinateBounds2);

        }

        List<Coord3dDouble> newCoordinates = new ArrayList<>();

        // The first end is always the first output point.
        newCoordinates.add(orderedCoordinates.get(0));

        int num = orderedCoordinates.size();

        Utils.print(false, " [get points to print] new coordinates size = " + newCoordinates.size());

        OLine3D segment;

        // Distance covered since the last added point
        double alreadyCovered = 0.;
        // Resampling walk. alreadyCovered carries the length walked since the last emitted point
        // across segment joins, which keeps the spacing even over bends. Example with distance 2
        // and segments of 1.5 and 3: the first segment only adds 1.5 to alreadyCovered. The second
        // emits points at 0.5 and 2.5 along it and leaves 0.5 covered.
        for(int i=0; i<num-1; i++) {

            Utils.print(false, " [get points to print] F O R " + i);

            Utils.print(false, " [get points to print]     acumulado " + alreadyCovered);

            // DISTANCIA DEL PUNTO I AL SIGUIENTE
            // si es menor que la precision se salta
            if(CoordinateUtils.distance3D(orderedCoordinates.get(i), orderedCoordinates.get(i + 1))
                    < pointComparison) {

                continue;
            }

            // SIGUIENTE LINE DESDE EL I AL SIGUIENTE
            segment = OLine3D.fromCoordinates(orderedCoordinates.get(i), orderedCoordinates.get(i + 1));

            Utils.print(false, " [get points to print]     line length " + segment.getLength());

            // Points are added once the accumulated length reaches the print distance
            if(segment.getLength() + alreadyCovered >= distance){


                Utils.print(false, " [get points to print]     line length + acumulado > dist print points");
                // Distance along the segment to the next point
                double alphaAux = distance - alreadyCovered;

                // Point on the segment at that distance
                Coordinate newPoint = segment.getPoint(alphaAux/segment.getLength()).getCoordinate();

                Utils.print(false, " [get points to print]      ADD new coordinate X " + newPoint.getX() +
                        " Y " + newPoint.getY());
                newCoordinates.add((Coord3dDouble) newPoint);


                // Keep adding points every print distance while they fall inside the segment
                while(alphaAux + distance < segment.getLength()){

                    alphaAux = alphaAux + distance;
                    newPoint = segment.getPoint(alphaAux/segment.getLength()).getCoordinate();
                    newCoordinates.add((Coord3dDouble) newPoint);
                }

                // la distancia que queda hasta el final del segmento
                alreadyCovered = segment.getLength() - alphaAux;

            }else{
                // si la distancia es muy pequeña no se guarda ningun punto
                Utils.print(false, " [get points to print]     line length + acumulado < dist print points");
                Utils.print(false, " [get points to print]      should not add a new coordinate");
                // se añade esa distancia entre i y i+1 a acumulado para seguir con el punto siguiente
                alreadyCovered = alreadyCovered + segment.getLength();
            }

        }

        // Add the last point
        newCoordinates.add(orderedCoordinates.get(num - 1));

        Utils.print(false, " [get points to print] fim new coordinates size = " + newCoordinates.size());


        return newCoordinates;
    }

    /**
     * Returns the points inside the smallest bounds around a coordinate, grown by steps of 0.5, that contain any
     * @param coord Coord3dDouble
     * @param coordinates List of Coord3dDouble objects
     * @return List of Coord3dDouble objects
     */
    private static List<Coord3dDouble> getPointsAround(Coord3dDouble coord, List<Coord3dDouble> coordinates){

        List<Coord3dDouble> nearPoints = new ArrayList<>();
        SpatialBounds sb = SpatialBounds.fromCoordinate(coord, 0, 0, 0);

        // Grow the bounds until some point falls inside
        while(nearPoints.isEmpty()){
            sb.extendMargin(0.5, true);

            for(Coord3dDouble point : coordinates){
                if(sb.contains3D(point)){
                    nearPoints.add(point);
                }
            }
        }

        return nearPoints;
    }

    /**
     * Returns the closest coordinate from an origin point and a list of other points
     * @param origPoint Coord3dDouble
     * @param testPoints List of Coord3dDouble objects
     * @return Coord3dDouble
     */
    private static Coord3dDouble getClosestCoordinate(Coord3dDouble origPoint, List<Coord3dDouble> testPoints){

        if(testPoints.size() == 1){
            return testPoints.get(0);
        }

        Coord3dDouble closest = null;

        Double closestDistance = 0.;
        Double currentDistance;
        for(Coord3dDouble coord3dDouble : testPoints){

            currentDistance = CoordinateUtils.distance3D(coord3dDouble, origPoint);
            // On equal distances the earlier point in the list wins.
            if(closest == null || currentDistance < closestDistance){
                closest = coord3dDouble;
                closestDistance = currentDistance;
            }
        }

        return closest;
    }

    /**
     * Removes the coordinates equal to the origin point
     * @param origPoint Coord3dDouble
     * @param candidates List of Coord3dDouble objects
     */
    private static void removeEqualCoordinates(Coord3dDouble origPoint, List<Coord3dDouble> candidates){

        List<Coord3dDouble> coordinatesToRemove = new ArrayList<>();
        // Matches are collected first and removed after the loop, because removing from the list
        // while iterating it throws ConcurrentModificationException.
        for(Coord3dDouble cd : candidates){

            if(cd.isEqual3D(origPoint)){
                coordinatesToRemove.add(cd);
            }
        }

        if(!coordinatesToRemove.isEmpty()) {
            candidates.removeAll(coordinatesToRemove);
        }

    }

    /**
     * Method to project the coordinates on the line that better defines the ridge
     * @param coordinates List of Coord3dDouble objects
     * @return List of Coord3dDouble objects
     */
    private static List<Coord3dDouble> projectOnLine(List<Coord3dDouble> coordinates){

        Equation3D eq = new Equation3D(coordinates);

        List<Coord3dDouble> newCoordinates = new ArrayList<>();

        Coord3dDouble aux;
        for(Coord3dDouble coord : coordinates){
            aux = eq.getClosestOnLine(coord);
            // Points whose projection is NaN are dropped, so the result can hold fewer points than
            // the input.
            if(Double.isNaN(aux.getX()) || Double.isNaN(aux.getY()) || Double.isNaN(aux.getZ())){
                continue;
            }
            newCoordinates.add(aux);
        }

        return newCoordinates;
    }

    /**
     * Returns up to three plane pairs, nearest first, ranked by the distance from coord to the
     * mean of each pair's six plane vertices. With no pairs the array is empty.
     */
    protected OPlane3D[][] getClosestPlanes(Coord3dDouble coord){

        OPlane3D[][] pairs;

        if(planePairs.size() >= 3){
            pairs = new OPlane3D[3][];
        }
        else {
            pairs = new OPlane3D[planePairs.size()][];
        }

        // Save the indexes of the closest planes
        Integer[] indexes = new Integer[pairs.length];
        Arrays.fill(indexes, null);
        Integer index;

        // Each round is a linear scan that skips indexes already chosen, so three rounds yield the
        // three nearest pairs without sorting.
        for(int u = 0; u < pairs.length; u++){

            index = null;
            // Now get the 3 closest points
            double minDist = 0;

            for(int i = 0; i < planePairs.size(); i++){

                // Check if it is any of the indexes
                boolean contains = false;
                for(Integer ind: indexes){
                    if(ind != null && i == ind){
                        contains = true;
                        break;
                    }
                }
                if(contains) continue;

                // Get the average coordinate of a pair of planes
                Coord3dDouble averageCoord = Points3D.getAverageCoordinate(Arrays.asList(planePairs.get(i)[0].getPoint0().getCoordinate(),
                        planePairs.get(i)[0].getPoint1().getCoordinate(), planePairs.get(i)[0].getPoint2().getCoordinate(),
                        planePairs.get(i)[1].getPoint0().getCoordinate(), planePairs.get(i)[1].getPoint1().getCoordinate(),
                        planePairs.get(i)[1].getPoint2().getCoordinate()));

                if(index == null || CoordinateUtils.distance3D(averageCoord, coord) < minDist){

                    minDist = CoordinateUtils.distance3D(averageCoord, coord);
                    index = i;
                }
            }

            indexes[u] = index;
        }

        for(int i = 0; i < pairs.length; i++){
            pairs[i] = planePairs.get(indexes[i]);
        }

        return pairs;
    }

    /**
     * Applies new ends, where a null entry means that side is dropped. actualEnds is taken once
     * before the loop, so the second end is compared against the ends as they were before the
     * first one was applied.
     */
    protected void addNewEnds(Coord3dDouble[] ends){

        if(ends == null || (ends[0] == null && ends[1] == null)){

            return;
        }

        Coord3dDouble[] actualEnds = getEnds();
        for(int i = 0; i < ends.length; i++){
            // For a missing end, the current end that is farther, in 2D, from the other new end is
            // removed.
            if(ends[i] == null){

                Coord3dDouble pointToRemove = null;
                if(i == 0){
                    if(Points2D.distance(ends[1], actualEnds[0]) < Points2D.distance(ends[1], actualEnds[1])){
                        pointToRemove = actualEnds[1];
                    }
                    else {
                        pointToRemove = actualEnds[0];
                    }
                }
                else if(i == 1){
                    if(Points2D.distance(ends[0], actualEnds[0]) < Points2D.distance(ends[0], actualEnds[1])){
                        pointToRemove = actualEnds[1];
                    }
                    else {
                        pointToRemove = actualEnds[0];
                    }
                }

                if(pointToRemove == null){
                    continue;
                }

                // Remove the coordinate from the list if it is still in the list
                for(Coord3dDouble coord : coordinates){
                    if(coord.getX() == pointToRemove.getX() && coord.getY() == pointToRemove.getY() &&
                            coord.getZ() == pointToRemove.getZ()){
                        pointToRemove = coord;
                        break;
                    }
                }

                this.coordinates.remove(pointToRemove);
                continue;
            }

            // At most five existing points are candidates for trimming, fewer on short ridges.
            int numClose = 5;

            if(this.coordinates.size() < 5){
                numClose = this.coordinates.size();
            }

            List<Coord3dDouble> closeExistingCoordinates = Points3D.getCloseCoordinates(ends[i], this.coordinates, numClose);
            if(CoordinateUtils.distance3D(ends[i], actualEnds[0]) < CoordinateUtils.distance3D(ends[i], actualEnds[1])){

                // A new end lying farther from end1 than the current ridge length extends the
                // ridge past end0. Otherwise it falls inside the ridge: nearby points closer to
                // end0 than the new end are trimmed first.
                if(CoordinateUtils.distance3D(ends[i], actualEnds[1]) > CoordinateUtils.distance3D(actualEnds[0], actualEnds[1])){

                    // New ends go to the tail of the list in every branch, so list order is not
                    // kept here. With three or more points, getEnds finds the ends from geometry
                    // instead.
                    this.coordinates.add(ends[i]);
                }
                else {
                    // Points close to the left end
                    List<Coord3dDouble> toRemove = new ArrayList<>();

                    double distToEnd0 = CoordinateUtils.distance3D(ends[i], actualEnds[0]);
                    for(Coord3dDouble closeExistingCoordinate: closeExistingCoordinates){
                        if(CoordinateUtils.distance3D(closeExistingCoordinate, actualEnds[0]) < distToEnd0){
                            toRemove.add(closeExistingCoordinate);
                        }
                    }

                    if(toRemove.size() > 0){
                        this.coordinates.removeAll(toRemove);
                    }
                    this.coordinates.add(ends[i]);
                }
            }

            else {

                if(CoordinateUtils.distance3D(ends[i], actualEnds[0]) > CoordinateUtils.distance3D(actualEnds[1], actualEnds[0])){

                    this.coordinates.add(ends[i]);
                }
                else {

                    // Points close to the right end
                    List<Coord3dDouble> toRemove = new ArrayList<>();

                    double distToEnd1 = CoordinateUtils.distance3D(ends[i], actualEnds[1]);
                    for(Coord3dDouble closeExistingCoordinate: closeExistingCoordinates){
                        if(CoordinateUtils.distance3D(closeExistingCoordinate, actualEnds[1]) < distToEnd1){
                            toRemove.add(closeExistingCoordinate);
                        }
                    }

                    if(toRemove.size() > 0){
                        this.coordinates.removeAll(toRemove);
                    }
                    this.coordinates.add(ends[i]);
                }
            }
        }
    }

    public void addStartPoint(Coord3dDouble[] initialCoordinates){

        // Does nothing while the ridge has a single point. Otherwise the start goes to whichever
        // end of the list is nearer, with ties going to the front.
        if(this.coordinates == null || this.coordinates.size() == 1){
            return;
        }

        if(CoordinateUtils.distance3D(initialCoordinates[0], this.coordinates.get(0)) <=
                CoordinateUtils.distance3D(initialCoordinates[0], this.coordinates.get(this.coordinates.size()-1))){

            this.coordinates.add(0, initialCoordinates[0]);
        }
        else {

            this.coordinates.add(initialCoordinates[0]);
        }
    }


    /**
     * Method that checks if a given spatial coordinate is contained in the bounds of the coordinate. It is an
     * alternative to the getDistance method for checking inclusion in ridges very thin along the initial line
     * @param coordinate Coord3dDouble
     * @return true if the coordinate falls between the bounds of the ridge
     */
    protected boolean checkClosed(Coord3dDouble coordinate, double margin){

        if(this.coordinates == null || this.coordinates.isEmpty()){
            return false;
        }

        SpatialBounds sb = SpatialBounds.fromCoordinate(coordinate, margin, margin, margin);

        // Returns true as soon as one ridge coordinate lies within margin of coordinate, inclusive
        // of margin itself, and the box test passes.
        for(int i = 0; i < this.coordinates.size(); i++){

            if(sb.contains3D(coordinate) && !(CoordinateUtils.distance3D(coordinate, this.coordinates.get(i)) > margin)){

                return true;
            }
        }

        return false;
    }

    protected void smoothPoints(double distPrintPoints, double veryClosePoint){

        this.coordinates = LineUtils.linearSmoothing(this.coordinates, distPrintPoints, veryClosePoint);
    }

    /**
     * Methods implemented from the DetectionFeature.I_DetectionFeature interface
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> infoObjects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        // Add the points of the ridge
        for(Coord3dDouble coord: coordinates) {
            points.add(SpatialPoint.create(CoordinateModel.CM_3D, coord.copy()));
        }
    }

    @Override
    public void setFeatureID(int id) {
        featureID = id;
    }

    @Override
    public int getFeatureID() {
        return featureID;
    }

    @Override
    public Object[] getModelLegend(String targetModelType) {
        if(DetectionFeature.modelTypeDetector(targetModelType)){
            return new Object[]{ DetectionFeature.createFeatureLegend(null, null) };
        }
        return new Object[0];
    }

    @Override
    public Object[] getModelLegend(String s, int i) {
        return null;
    }

    @Override
    public DetectedFeature getFeature(String inCRS, String outCRS, String targetModelType) {

        List<CloudPoint> ridgePoints = getPoints();

        if(ridgePoints == null || ridgePoints.isEmpty()){
            return null;
        }

        Coord3dDouble[] coords = new Coord3dDouble[ridgePoints.size()];
        for(int i = 0; i < ridgePoints.size(); i++){
            coords[i] = (Coord3dDouble) ridgePoints.get(i).getCoordinate().copy();
        }

        // Copy the ridge path, in order to transform its CRS
        SPart part = SPart.fromCoordinates(coords, closed);
        SPath path = SPath.fromPart(part);
        SpatialLine line = new SpatialLine(path);
        line = (SpatialLine) line.transformCRS(inCRS, outCRS);

        Model m = getModel(targetModelType);

        // The attribute set is built from the first attribute set definition of the model.
        AttributeSet as = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0L, getModelLegend(targetModelType), true);

        TreeMap properties = new TreeMap<>();

        SpatialInformationObject sio = SpatialInformationObject.create(featureID, line, as);

        // Every feature gets a fixed confidence of 100 and an empty position map.
        return new DetectedFeature(m.getDefinition(), outCRS, sio, properties, 100.0);
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
        return null;
    }



    /**
     * Static methods for the features
     */

    protected static Model getModel(String modelType){

        AttributeSetDefinition asd;

        // Detector model types use the detection attributes; any other type gets an empty default
        // attribute set.
        if(DetectionFeature.modelTypeDetector(modelType)){
            asd = DetectionAttributes.getAttributeSetDefinition();
        }
        else {
            asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }

        return Model.create(ModelDefinition.create(1L, "Model",
                CoordinateModel.CM_3D, 5, 1,
                new AttributeSetDefinition[] { asd }));
    }

    public static AttributeDefinition[] getAttributeDefinitionList(){

        return new AttributeDefinition[]{};
    }
}
