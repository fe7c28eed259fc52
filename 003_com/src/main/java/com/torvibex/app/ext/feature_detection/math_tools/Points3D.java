package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Points3D {

    /**
     * Gives the bounding box of the set of points
     */
    public static SpatialBounds getBounds(List<CloudPoint> pointsList) {
        // A null list gives empty bounds, not null.
        if (pointsList == null) return new SpatialBounds();

        SpatialBounds bounds = new SpatialBounds();

        for(CloudPoint p : pointsList) {
            // A point already inside cannot enlarge the box, so it is skipped.
            if(!bounds.contains3D(p.getCoordinate()))
                bounds.addCoordinate(p.getCoordinate());
        }

        return bounds;
    }

    /**
     * Gives the bounding box of the set of coordinates
     */
    public static SpatialBounds getBoundsCoordinates(List<Coordinate> pointsList) {
        SpatialBounds bounds = new SpatialBounds();

        // pointsList must not be null.
        for(Coordinate c : pointsList) {
            if(!bounds.contains3D(c))
                bounds.addCoordinate(c);
        }

        return bounds;
    }

    /**
     * Gives the bounding box of the set of coordinates
     */
    public static SpatialBounds getBoundsCoordinates(Coordinate[] pointsList) {
        return getBoundsCoordinates(Arrays.asList(pointsList));
    }

    /**
     * Gives the bounding box of the set of points
     */
    public static SpatialBounds getBounds(CloudPoint[] pointsList) {
        return getBounds(Arrays.asList(pointsList));
    }

    /**
     * Calculates the distance between any two points on the list, and returns the minimal distance
     */
    public static Double distance(List<CloudPoint> list1, List<CloudPoint> list2) {
        Double dist = null;

        // The result is null when either list is null or empty, so callers must check it before
        // unboxing.
        if(list1 != null && list1.size() > 0 && list2 != null && list2.size() > 0) {

            for(CloudPoint p1 : list1) {
                for(CloudPoint p2 : list2) {
                    if(dist == null || p1.getDistance(p2) < dist) dist = p1.getDistance(p2);
                }
            }

        }

        return dist;
    }

    /**
     * Calculates the distance between the coordinate and the list, and returns the minimal distance
     */
    public static Double distance(Coord3dDouble c, List<CloudPoint> list) {
        Double dist = null;

        // The result is null for a null coordinate or a null or empty list.
        if(c != null && list != null && list.size() > 0) {
            for(CloudPoint p : list) {
                if(dist == null || CoordinateUtils.distance3D(c,p.getCoordinate()) < dist) dist = CoordinateUtils.distance3D(c, p.getCoordinate());
            }
        }

        return dist;
    }

    /**
     * Returns the floor points of the cloud
     */
    public static List<CloudPoint> getFloor(List<CloudPoint> list, double z) {
        List<CloudPoint> floorPoints = new ArrayList<>();
        SpatialBounds bounds = getBounds(list);

        for(CloudPoint p: list) {
            // Floor points are those strictly below the lowest Z plus the band height z. list must
            // not be null: the bounds call accepts null, but this loop does not.
            if(p.getZ() < (bounds.getMinZ() + z)) {
                floorPoints.add(p);
            }
        }
        return floorPoints;
    }

    /**
     * Gets all points from the cloud_total that are within the polygon
     */
    public static List<Coord3dDouble> getPointsInBounds(SpatialBounds polygon, List<Coord3dDouble> cloud_total) {
        List<Coord3dDouble> points=new ArrayList<Coord3dDouble>();
        // null and empty input give null, while invalid bounds give an empty list. Callers must
        // handle both.
        if(polygon == null || cloud_total == null || cloud_total.size() == 0) return null;

        if(polygon.isInvalid()) return points;

        for(Coord3dDouble c : cloud_total) {
            // The test follows the dimension of the bounds: 3D bounds also check Z, while 2D
            // bounds check only X and Y.
            if((polygon.is3D() && polygon.contains3D(c)) ||
                    (polygon.is2D() && polygon.contains2D(c))) points.add(c);
        }

        return points;
    }

    /**
     * Gets all points from the cloud_total that are within the polygon
     */
    public static List<CloudPoint> getCloudPointsInBounds(SpatialBounds polygon, List<CloudPoint> cloud_total) {
        // The returned points are new CloudPoint objects rebuilt from coordinates. cloud_total
        // must not be null, because the conversion does not check it.
        return convertToCloudPoints(getPointsInBounds(polygon, convertToCoordinates(cloud_total)));
    }

    /**
     * Gets the closest point to c in the list
     */
    public static CloudPoint getClosest(Coord3dDouble c, List<CloudPoint> list) {
        return convertToCloudPoints(Arrays.asList(getClosestCoordinate(c, convertToCoordinates(list)))).get(0);
    }

    /**
     * Gets the closest point to c in the list
     */
    public static Coord3dDouble getClosestCoordinate(Coord3dDouble c, List<Coord3dDouble> list) {
        Coord3dDouble minCoordinate=null;
        Double minDistance=null;
        for(Coord3dDouble point:list){
            double distance= CoordinateUtils.distance3D(point, c);

            // Ties keep the first coordinate found. An empty list returns null.
            if(minCoordinate==null ||  distance < minDistance) {
                minCoordinate = point;
                minDistance = distance;
            }
        }

        return minCoordinate;
    }

    /**
     * Gets all points from the list that are within the radius of the cloud point
     */
    public static List<CloudPoint> getClose(CloudPoint centerP, List<CloudPoint> list, double radius) {
        List<CloudPoint> points = new ArrayList<>();
        if(list == null || list.size() == 0) return points;

        for(CloudPoint p : list) {
            if(p.getDistance(centerP) <= radius) {
                points.add(p);
            }
        }

        return points;
    }

    /**
     * Gets all coordinates from the list that are within the radius of the coordinate
     */
    public static List<Coord3dDouble> getCloseCoordinates(Coord3dDouble centerP, List<Coord3dDouble> list, double radius) {
        List<Coord3dDouble> points = new ArrayList<>();
        if(list == null || list.size() == 0) return points;

        for(Coord3dDouble c : list) {
            if(CoordinateUtils.distance3D(c,centerP) <= radius) {
                points.add(c);
            }
        }

        return points;
    }

    /**
     * Gets the amount of the closest points to c following the order minDistance - maxDistance
     */
    public static List<CloudPoint> getClose(Coord3dDouble c, List<CloudPoint> list, int amount) {
        List<CloudPoint> closestPoints = new ArrayList<>();
        List<CloudPoint> tmp_list=new ArrayList<CloudPoint>(list);

        // Clamping keeps getClosest from running on an empty list, where its get(0) throws.
        if(amount > tmp_list.size()) amount = tmp_list.size();

        for(int i = 0; i < amount; i++) {
            // getClosest returns a new CloudPoint built from the coordinate, not the list element.
            // So the remove below matches by CloudPoint equality, and the result holds copies.
            CloudPoint p = getClosest(c, tmp_list);
            closestPoints.add(p);
            tmp_list.remove(p);
        }

        return closestPoints;
    }

    /**
     * Gets the amount of the closest coordinates to c following the order minDistance - maxDistance
     */
    public static List<Coord3dDouble> getClosest(Coord3dDouble c, List<Coord3dDouble> list, int amount) {
        List<Coord3dDouble> closestPoints = new ArrayList<>();
        List<Coord3dDouble> tmp_list=new ArrayList<>(list);

        // There is no clamp here. Once tmp_list is empty, getClosestCoordinate returns null, so
        // entries past the list size are null.
        for(int i = 0; i < amount; i++) {
            Coord3dDouble p = getClosestCoordinate(c, tmp_list);
            closestPoints.add(p);
            // remove drops the first element equal to p. Duplicated coordinates are therefore
            // returned once per occurrence.
            tmp_list.remove(p);
        }

        return closestPoints;
    }

    /**
     * Divides the Z range of the cloud's bounding box into the given number of equal slices
     * and returns the points belonging to each slice
     */
    public static List<List<CloudPoint>> getSlicesZCloudPoints(List<CloudPoint> cloud, int distance) {
        List<List<CloudPoint>> slices = new ArrayList<>();
        SpatialBounds bounds = getBounds(cloud);

        if(!bounds.isValid()) return slices;

        double sizeZ = bounds.getSizeZ();

        for(int i = 0; i < distance; i++)  {
            slices.add(new ArrayList<CloudPoint>());
        }
        // Slices are half-open ranges [min + i*part, min + (i+1)*part). With Z from 10 to 20 and 4
        // slices, part is 2.5 and the first slice is [10, 12.5). distance must be positive.
        double part = sizeZ / distance;

        for(CloudPoint p : cloud) {
            for(int i = 0; i < distance; i++) {
                if(p.getZ() >= (bounds.getMinZ() + (i * part)) && p.getZ() < (bounds.getMinZ() + ((i + 1) * part))) {
                    slices.get(i).add(p);
                }
            }
        }

        return slices;
    }

    /**
     * Divides the Z range of the cloud's bounding box into the given number of equal slices
     * and returns the coordinates belonging to each slice
     */
    public static List<List<Coord3dDouble>> getSlicesZ(List<Coord3dDouble> cloud, int distance) {
        List<List<Coord3dDouble>> slices = new ArrayList<>();
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(cloud.toArray(new Coord3dDouble[cloud.size()]));

        if(!bounds.isValid()) return slices;

        double sizeZ = bounds.getSizeZ();

        for(int i = 0; i < distance; i++)  {
            slices.add(new ArrayList<Coord3dDouble>());
        }
        // Same half-open slicing as getSlicesZCloudPoints.
        double part = sizeZ / distance;

        for(Coord3dDouble p : cloud) {
            for(int i = 0; i < distance; i++) {
                if(p.getZ() >= (bounds.getMinZ() + (i * part)) && p.getZ() < (bounds.getMinZ() + ((i + 1) * part))) {
                    slices.get(i).add(p);
                }
            }
        }

        return slices;
    }

    public static List<List<Coord3dDouble>> getFixedSlicesZ(List<Coord3dDouble> cloud, double distanceInZ) {
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(cloud.toArray(new Coord3dDouble[cloud.size()]));
        List<List<Coord3dDouble>> slices = new ArrayList<>();

        // Slice starts run from minZ in steps of distanceInZ while they do not pass maxZ.
        // distanceInZ must be positive or the loop never ends. With minZ 0, maxZ 1 and step 0.5
        // there are three slices, and the last holds only points at exactly 1.0.
        for(double i = bounds.getMinZ(); i <= bounds.getMaxZ(); i += distanceInZ) {
            List<Coord3dDouble> slice = new ArrayList<>();
            for(Coord3dDouble p : cloud) {
                if(p.getZ() >= i && p.getZ() < (i + distanceInZ)) {
                    slice.add(p);
                }
            }
            slices.add(new ArrayList<>(slice));
        }
        return slices;
    }

    public static double getMaxZValue(List<Coord3dDouble> slice) {

        Coord3dDouble max = null;
        for(Coord3dDouble p : slice) {
            if(max == null || (p.getZ()> max.getZ())) {
                max = p;
            }
        }
        // slice must not be empty: max stays null and this throws.
        return max.getZ();
    }

    public static double getMinZValue(List<Coord3dDouble> slice) {
        Double min = null;
        for(Coord3dDouble p : slice) {
            if(min == null || (p.getZ() < min)) {
                min = p.getZ();
            }
        }
        // slice must not be empty: unboxing the null min throws.
        return min;
    }

    /**
     * Returns the average coordinate of list
     */
    public static Coord3dDouble getAverageCoordinate(List<Coord3dDouble> list) {
        // null or empty input gives null, not the origin.
        if(list == null || list.size() == 0) return null;
        double valueX = 0;
        double valueY = 0;
        double valueZ = 0;

        for(Coord3dDouble c : list) {
            valueX += c.getX();
            valueY += c.getY();
            valueZ += c.getZ();
        }

        // Plain arithmetic mean: (0,0,0) and (2,4,6) give (1,2,3).
        Coord3dDouble coord = new Coord3dDouble(valueX / (1.0 * list.size()),
                valueY / (1.0 * list.size()), valueZ / (1.0 * list.size()));

        return coord;
    }

    /**
     * Returns the average coordinate of list
     */
    public static CloudPoint getAverage(List<CloudPoint> list) {
        // The result is a new CloudPoint. An empty list makes the conversion throw, because a null
        // average yields no point to take.
        return convertToCloudPoints(getAverageCoordinate(convertToCoordinates(list)));
    }

    /**
     * Given a set of points in a line, this method returns the two endpoints  of the stick
     * First, it analyzes the type of line. If the line is alongside XY axis, ends, are obtained
     * the 2D method. If it is aligned with Z axis, the 2D method must be applied to the YZ or XZ plane.
     */
    public static CloudPoint[] getEndsLine(List<CloudPoint> linePoints) {
        // Fewer than two points gives null. Exactly two are returned as the original objects,
        // without projection.
        if(linePoints == null || linePoints.size() < 2) return null;
        if(linePoints.size() == 2) return new CloudPoint[]{linePoints.get(0), linePoints.get(1)};

        SpatialBounds bounds = getBounds(linePoints);
        List<CloudPoint> listAux;
        CloudPoint[] result, return_result;

        /**
         * If z range is higher than x or y range, the line is "vertical", so 2D points translation
         * is needed
         */
        if(bounds.getSizeZ() > bounds.getSizeX() && bounds.getSizeZ() > bounds.getSizeY()) {

            listAux = new ArrayList<>();
            for(CloudPoint c : linePoints) {
                CloudPoint p = new CloudPoint();
                // The horizontal axis with the larger span is kept beside Z, so the projected
                // plane holds most of the line's spread. When X spans more, a point (x, y, z)
                // becomes (x, z, y); otherwise it becomes (y, z, x).
                if(bounds.getSizeX() > bounds.getSizeY()) {
                    p.setX(c.getX());
                    p.setY(c.getZ());
                    p.setZ(c.getY());
                }
                else {
                    p.setX(c.getY());
                    p.setY(c.getZ());
                    p.setZ(c.getX());
                }
                listAux.add(p);
            }

            result = Points2D.getEndsLine(listAux);
            return_result = new CloudPoint[result.length];

            for(int i = 0; i < result.length; i++) {
                return_result[i] = new CloudPoint();
                // Undo the swap made above: (x, z, y) maps back by swapping Y and Z again, so the
                // ends come back in the original axes as new CloudPoint objects.
                if(bounds.getSizeX() > bounds.getSizeY()) {
                    return_result[i].setX(result[i].getX());
                    return_result[i].setY(result[i].getZ());
                    return_result[i].setZ(result[i].getY());
                }
                else {
                    // Inverse of the (y, z, x) mapping: original X is the third value, Y the
                    // first, Z the second.
                    return_result[i].setX(result[i].getZ());
                    return_result[i].setY(result[i].getX());
                    return_result[i].setZ(result[i].getY());
                }
            }
        }
        /**
         * If the line is not vertical, return result of 2D methods
         */
        else
            return_result = Points2D.getEndsLine(linePoints);

        return return_result;
    }

    /**
     * Given a set of coordinates in a line, this method returns the two endpoints  of the stick,
     * taken as the farthest pair of coordinates. If the line is aligned with Z axis, the axes
     * are swapped before searching and swapped back afterwards.
     */
    public static Coord3dDouble[] getEndsLineCoordinates(List<Coord3dDouble> linePoints) {
        if(linePoints == null || linePoints.size() < 2) return null;
        if(linePoints.size() == 2) return new Coord3dDouble[]{linePoints.get(0), linePoints.get(1)};

        // Bounds come from converted points, so a null coordinate in the list is skipped there.
        SpatialBounds bounds = getBounds(convertToCloudPoints(linePoints));
        List<Coord3dDouble> listAux;
        Coord3dDouble[] result, return_result;
        /**
         * If z range is higher than x or y range, the line is "vertical", so points translation
         * is needed
         */
        if(bounds.getSizeZ() > bounds.getSizeX() && bounds.getSizeZ() > bounds.getSizeY()) {


            listAux = new ArrayList<>();
            for(Coord3dDouble c : linePoints) {
                Coord3dDouble p;
                if(bounds.getSizeX() > bounds.getSizeY()) {
                    p = new Coord3dDouble(c.getX(), c.getZ(), c.getY());
                }
                else {
                    p = new Coord3dDouble(c.getY(), c.getZ(), c.getX());
                }
                listAux.add(p);
            }


            result = getFarthestPair(listAux);
            return_result = new Coord3dDouble[2];

            for(int i = 0; i < 2; i++) {
                return_result[i] = null;
                if(bounds.getSizeX() > bounds.getSizeY()) {
                    return_result[i] = new Coord3dDouble(result[i].getX(), result[i].getZ(), result[i].getY());
                }
                else {
                    // Inverse of the (y, z, x) mapping, so the result is (z, x, y) of the swapped
                    // pair.
                    return_result[i] = new Coord3dDouble(result[i].getZ(), result[i].getX(), result[i].getY());
                }
            }
            return return_result;
        }
        /**
         * If the line is not vertical, return the farthest pair directly
         */
        else
            return getFarthestPair(linePoints);
    }

    /**
     * Gets the two coordinates in the list that are the most distant between them in 3D
     */
    private static Coord3dDouble[] getFarthestPair(List<Coord3dDouble> linePoints) {
        // The pair of coordinates that are farthest between them
        Coord3dDouble[] points = new Coord3dDouble[2];
        points[0] = points[1] = null;
        double distance = 0;

        for(Coord3dDouble c1 : linePoints) {
            for(Coord3dDouble c2 : linePoints) {
                // This compares references, not values, so two distinct objects at the same
                // position are still paired, at distance 0. With fewer than two distinct objects
                // both entries stay null. Each pair is seen in both orders, and the strict
                // comparison keeps the first order found.
                if(c1 != c2) {
                    if(points[0] == null || CoordinateUtils.distance3D(c1,c2) > distance) {
                        distance = CoordinateUtils.distance3D(c1, c2);
                        points[0] = c1;
                        points[1] = c2;
                    }
                }
            }
        }
        return points;
    }

    /**
     * Finds the two ends of a curve. Starting from the farthest pair of points, the search radius
     * around each end is doubled until a nearby pair is found that tells where the curve ends.
     */
    public static CloudPoint[] getEndsCurve(List<CloudPoint> point) {
        return convertToCloudPoints(getEndsCurveCoordinates(convertToCoordinates(point)));
    }

    /**
     * Finds the two ends of a curve. Starting from the farthest pair of coordinates, the search radius
     * around each end is doubled until a nearby pair is found that tells where the curve ends.
     */
    public static Coord3dDouble[] getEndsCurveCoordinates(List<Coord3dDouble> point) {
        // Fewer than two coordinates gives null. Two are returned as given.
        if(point == null || point.size() < 2) return null;
        if(point.size() == 2) return new Coord3dDouble[]{point.get(0), point.get(1)};

        Coord3dDouble[] edge_2D = getFarthestPair(point);

        List<Coord3dDouble> tmpAux;
        Coord3dDouble[] tmpCouple;
        List<Coord3dDouble> tmpActive;
        Coord3dDouble[] edge = new Coord3dDouble[2];
        boolean arounded;

        for(int i = 0; i < 2; i++) {
            tmpAux = new ArrayList<>();
            tmpAux.addAll(point);
            // The search radius starts at 1 and doubles until at least two coordinates lie within
            // it of this end. tmpAux is a copy of the input and is never changed here.
            double distanceActive = 1;
            tmpActive = getCloseCoordinates(edge_2D[i], tmpAux, distanceActive);

            while(tmpActive.size() < 2) {
                distanceActive *= 2;
                tmpActive = getCloseCoordinates(edge_2D[i], tmpAux, distanceActive);
            }
            arounded = true;

            while(arounded) {
                tmpCouple = getFarthestPair(tmpActive);

                // The farthest pair has null entries when the neighbourhood has fewer than two
                // distinct objects, so the radius is widened instead.
                if(tmpCouple[0] == null || tmpCouple[1] == null) {
                    distanceActive *= 2;
                    tmpActive = getCloseCoordinates(edge_2D[i], tmpAux, distanceActive);
                }

                else {
                    // The threshold is 80% of the current radius; with radius 4 it is 3.2. If
                    // exactly one of the farthest pair lies inside it, that one is taken as the
                    // end. If one lies exactly on it, neither is taken and the radius doubles.
                    if ((CoordinateUtils.distance3D(tmpCouple[0], edge_2D[i]) < (distanceActive * (0.80)))
                            && (CoordinateUtils.distance3D(tmpCouple[1], edge_2D[i]) > (distanceActive * (0.80)))) {
                        edge[i] = tmpCouple[0];
                    } else if ((CoordinateUtils.distance3D(tmpCouple[1], edge_2D[i]) < (distanceActive * (0.80)))
                            && (CoordinateUtils.distance3D(tmpCouple[0], edge_2D[i]) > (distanceActive * (0.80)))) {
                        edge[i] = tmpCouple[1];
                    } else if (!((CoordinateUtils.distance3D(tmpCouple[0], edge_2D[i]) < (distanceActive * (0.80)))
                            && (CoordinateUtils.distance3D(tmpCouple[1], edge_2D[i]) < (distanceActive * (0.80))))) {
                        // Not both inside the inner radius: widen the search
                        distanceActive *= 2;
                        tmpActive = getCloseCoordinates(edge_2D[i], tmpAux, distanceActive);
                        continue;
                    }
                    // Reached only when an end was picked above or both lie inside the threshold.
                    // In the second case the farthest-pair end itself is kept.
                    if(edge[i] == null) edge[i] = edge_2D[i];
                    arounded = false;
                }
            }
        }

        return edge;
    }

    /**
     * Converts coordinates in clouds
     */
    public static CloudPoint[] convertToCloudPoints(Coord3dDouble[] convertedClouds) {
        // null input gives null. Null coordinates are dropped, so the array can be shorter than
        // the input.
        if(convertedClouds == null) return null;

        List<CloudPoint> points = convertToCloudPoints(Arrays.asList(convertedClouds));
        CloudPoint[] result = new CloudPoint[points.size()];

        for(int i = 0; i < points.size(); i++) {
            result[i] = points.get(i);
        }

        return result;
    }

    /**
     * Converts coordinates in clouds, skipping null coordinates
     */
    public static List<CloudPoint> convertToCloudPoints(List<Coord3dDouble> convertedClouds) {
        if(convertedClouds == null) return null;

        List<CloudPoint> points = new ArrayList<>();
        for(Coord3dDouble c : convertedClouds) {
            if(c != null) {
                CloudPoint p = new CloudPoint();
                p.setX(c.getX());
                p.setY(c.getY());
                p.setZ(c.getZ());
                points.add(p);
            }
        }

        return points;
    }

    public static CloudPoint convertToCloudPoints(Coord3dDouble convertedCloud) {
        // A null coordinate makes the list empty and get(0) throws.
        return convertToCloudPoints(Arrays.asList(convertedCloud)).get(0);
    }

    /**
     * Converts clouds in coordinates
     */
    public static List<Coord3dDouble> convertToCoordinates(List<CloudPoint> convertedClouds) {
        List<Coord3dDouble> points = new ArrayList<>();
        // Neither the list nor its elements may be null.
        for(CloudPoint c : convertedClouds) {
            points.add(c.getCoordinate());
        }
        return points;
    }

    /**
     * Converts clouds in coordinates
     */
    public static Coord3dDouble[] convertToCoordinates(CloudPoint[] convertedClouds) {
        Coord3dDouble[] points = new Coord3dDouble[convertedClouds.length];

        for(int i = 0; i < convertedClouds.length; i++) {
            points[i] = convertedClouds[i].getCoordinate();
        }

        return points;
    }

    /**
     * Calculates the mean z between all cloud
     */
    public static double getMeanZ(List<CloudPoint> edge) {
        double sum = 0;

        for(CloudPoint p : edge) {
            sum += p.getZ();
        }

        // An empty list gives 0/0, which is NaN.
        return sum / (1.0 * edge.size());
    }

    /**
     * Calculates the distance 2D or 3D between any two points on the list, and returns the minimal distance
     */
    public static Double distance(List<Coordinate> list1, List<Coordinate> list2, CoordinateModel model_dist) {
        boolean calc_3D = false;    //2D by default

        // Only CM_3D and CM_3DM measure in 3D. Any other model, null included, measures in 2D.
        if(model_dist == CoordinateModel.CM_3D || model_dist == CoordinateModel.CM_3DM) calc_3D = true;

        Double dist = null;

        if(list1 != null && list1.size() > 0 && list2 != null && list2.size() > 0) {

            double d;
            for(Coordinate c1 : list1) {
                for(Coordinate c2 : list2) {

                    if(calc_3D) d = CoordinateUtils.distance3D(c1, c2);
                    else d = CoordinateUtils.distance2D(c1,c2);

                    if(dist == null || d < dist) dist = d;
                }
            }

        }

        return dist;
    }

    /**
     * Calculates the distance 2D or 3D between any two points on the list, and returns the minimal distance
     */
    public static Double distance(List<Coordinate> list1, List<Coordinate> list2,
                                  CoordinateModel model_dist, ProgressMonitor pm) {
        boolean calc_3D = false;    //2D by default

        if(model_dist == CoordinateModel.CM_3D || model_dist == CoordinateModel.CM_3DM) calc_3D = true;

        Double dist = null;

        if(list1 != null && list1.size() > 0 && list2 != null && list2.size() > 0) {

            double d;
            for(Coordinate c1 : list1) {
                for(Coordinate c2 : list2) {

                    // Checked before every pair, so cancelling returns null. That null is the same
                    // value returned for empty input.
                    if(pm != null && (pm.shouldStop() || pm.shouldCancel())) {
                        return null;
                    }

                    if(calc_3D) d = CoordinateUtils.distance3D(c1, c2);
                    else d = CoordinateUtils.distance2D(c1,c2);

                    if(dist == null || d < dist) dist = d;
                }
            }

        }

        return dist;
    }

    /**
     * Calculates the distance 2D or 3D between any two points on the list, and returns the minimal distance
     */
    public static Double distance(Coordinate[] list1, Coordinate[] list2, CoordinateModel model_dist) {
        return distance(Arrays.asList(list1), Arrays.asList(list2), model_dist);
    }

    /**
     * Calculates the distance 2D or 3D between the coordinate and each one in the list, and returns the minimal distance
     */
    public static Double distance(Coordinate c, List<Coordinate> list, CoordinateModel model_dist) {
        boolean calc_3D = false;    //2D by default

        if(model_dist == CoordinateModel.CM_3D || model_dist == CoordinateModel.CM_3DM) calc_3D = true;

        Double dist = null;

        double d;
        // list must not be null. An empty list returns null.
        for(Coordinate c2 : list) {

            if(calc_3D) d = CoordinateUtils.distance3D(c2, c);
            else d = CoordinateUtils.distance2D(c2, c);

            if(dist == null || d < dist) dist = d;
        }

        return dist;
    }

    public static double getMaxDistance(List<Coordinate> polyPoints, CoordinateModel model) {
        boolean calc_2D, calc_3D;
        calc_2D = (model == CoordinateModel.CM_2D || model == CoordinateModel.CM_2DM);
        calc_3D = (model == CoordinateModel.CM_3D || model == CoordinateModel.CM_3DM);

        if(polyPoints.size() < 2) return 0;
        double max_dist = 0;
        double dist = 0;

        for(Coordinate c1: polyPoints) {
            for(Coordinate c2: polyPoints) {
                // Reference comparison: distinct objects with equal values are still measured.
                if(c1 != c2) {
                    if(calc_2D) dist =CoordinateUtils.distance2D(c1,c2);
                    // A model outside the 2D and 3D families leaves dist at 0, so the result is 0.
                    if(calc_3D) dist =CoordinateUtils.distance3D(c1,c2);

                    if(dist > max_dist) max_dist = dist;
                }
            }
        }

        return max_dist;
    }

    public static double getMaxDistance(Coordinate[] polyPoints, CoordinateModel model) {
        return getMaxDistance(Arrays.asList(polyPoints), model);
    }

    public static CloudPoint getMinZ(List<CloudPoint> cloud) {
        CloudPoint min = null;

        for(CloudPoint p : cloud) {
            if(min == null || (p.getZ() < min.getZ())) {
                min = p;
            }
        }
        return min;
    }

    public static CloudPoint getMaxZ(List<CloudPoint> cloud) {
        CloudPoint min = null;

        for(CloudPoint p : cloud) {
            if(min == null || (p.getZ() > min.getZ())) {
                min = p;
            }
        }
        return min;
    }

    /**
     * Calculates the angle between the segments p1-vertexPoint and vertexPoint-p3.
     * Returns 0 if the segments are parallel.
     */
    public static double calculateAnglePoints(OPoint3D p1, OPoint3D vertexPoint, OPoint3D p3) {
        OLine3D l1 = new OLine3D(p1, vertexPoint, false);
        OLine3D l2 = new OLine3D(vertexPoint, p3, false);

        // Parallel segments return 0 without asking OLine3D for the angle.
        if(l1.isParallel(l2)) return 0;
        else return l1.getAngle(l2);
    }

}
