package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.ClusterNew;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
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
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * This method returns the point cloud points that are included in the spatial bounds given as an input.
     *
     * @param reader
     * @param crs1
     * @param crs2
     * @param bounds spatial bounds
     * @param step
     * @return List<Coord3dDouble> point cloud points
     * @throws Exception
     */
    protected static List<Coord3dDouble> getPoints(PointCloudReader reader, String crs1, String crs2, SpatialBounds bounds, double step) throws Exception {
        // Only geometry is requested. Tiles are chosen by a 2D box and can hold points outside
        // bounds, and the final contains2D test drops those.
        ReadRequest readrequest = ReadRequest.getGeometry();
        TileIndex[] tiles = reader.getTileIndexesBox2D(crs1, crs2, bounds, step);
        CloudPointList readpoints = new CloudPointList(new ArrayList<CloudPoint>());
        for (TileIndex tile : tiles) {
            reader.readTilePoints(tile, readrequest, readpoints);
        }
        List<Coord3dDouble> coordinates = new ArrayList<>();
        // Points are moved to crs2 before the bounds test, so bounds are compared in crs2
        // coordinates.
        for (CloudPoint pt : readpoints.getList()) {
            coordinates.add(CRSTransform.transformCoordinate(pt.getCoordinate(), crs1, crs2));
        }
        List<Coord3dDouble> pts = new ArrayList<>();
        for (Coord3dDouble coord : coordinates) {

            if (bounds.contains2D(coord)) {
                pts.add(coord);
            }
        }
        return pts;
    }


    protected static List<Coord3dDouble> getPoints(PointCloudReader reader, String crs1, String crs2, SpatialBounds bounds, double step, boolean usefilter, int[] classification) throws Exception {
        ReadRequest readrequest = ReadRequest.getGeometryAndAttributes();
        TileIndex[] tiles = reader.getTileIndexesBox2D(crs1, crs2, bounds, step);
        CloudPointList readpoints = new CloudPointList(new ArrayList<CloudPoint>());
        for (TileIndex tile : tiles) {
            reader.readTilePoints(tile, readrequest, readpoints);
        }
        List<Coord3dDouble> coordinates = new ArrayList<>();

        for (CloudPoint pt : readpoints.getList()) {
            if (usefilter) {
                // When filtering is on, points without a classification attribute are dropped, and
                // an empty classification array drops every point. When it is off, classification
                // is never read.
                AttributeValue val = pt.getNamedAttributeValue(StandardAttributes.CLASSIFICATION.getName());
                if (val != null) {
                    int classNbr = val.asInt();
                    for (int cl : classification) {
                        if (classNbr == cl) {
                            coordinates.add(CRSTransform.transformCoordinate(pt.getCoordinate(), crs1, crs2));
                            break;
                        }
                    }
                }
            } else {
                coordinates.add(CRSTransform.transformCoordinate(pt.getCoordinate(), crs1, crs2));
            }
        }
        List<Coord3dDouble> pts = new ArrayList<>();
        for (Coord3dDouble coord : coordinates) {

            if (bounds.contains2D(coord)) {
                pts.add(coord);
            }
        }
        return pts;
    }

    /**
     * Returns spatial bounds containing all coordinates
     *
     * @param coordinates
     * @return
     */
    protected static SpatialBounds getBounds(List<Coord3dDouble> coordinates) {
        return SpatialBounds.fromCoordinateList(coordinates.toArray(new Coord3dDouble[coordinates.size()]));
    }

    /**
     * This method can be used in order to see some given points.
     *
     * @param points List of points that will be displayed for debug
     * @param crs1   Spatial Reference System associated to the points
     * @param crs2   Spatial Reference System of the written file
     * @param path   Path of the file that will contain points
     */
    protected static void print(List<Coord3dDouble> points, String crs1, String crs2, String path) {
        // A null or empty list returns before any file is written.
        if (points == null || points.isEmpty()) {
            return;
        }
        AttributeSetDefinition attset = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition
                .create(1, "Model", CoordinateModel.CM_3D,
                        1, 0,
                        new AttributeSetDefinition[]{attset}));
        // Ids start one past the model's current object count. Null points are skipped without
        // using up an id. All objects share the same attribute set.
        int firstId = model.getObjectCount();
        AttributeSet objectAttributes = AttributeSet.create(
                model.getDefinition().getAttributeSet(0), 0, new Object[0], true);
        int cpt = 1;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) != null) {
                model.addObject(SpatialInformationObject
                        .create(cpt + firstId, SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(points.get(i), crs1, crs2)), objectAttributes), true);
                cpt++;
            }
        }

        try {

            // Write failures are only printed and are not passed on to the caller.
            FileUtils.createOVFFile(model, path, crs2, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    protected static void printBounds(SpatialBounds bounds, String crs1, String crs2, String path) {

        List<Coord3dDouble> bs = new ArrayList<>();
        // Only the four corners of the 2D footprint are written, all at z = 0.
        bs.add(new Coord3dDouble(bounds.getMinX(),bounds.getMinY(),0));
        bs.add(new Coord3dDouble(bounds.getMaxX(),bounds.getMinY(),0));
        bs.add(new Coord3dDouble(bounds.getMinX(),bounds.getMaxY(),0));
        bs.add(new Coord3dDouble(bounds.getMaxX(),bounds.getMaxY(),0));
        print(bs,crs1, crs2, path);
    }

    /**
     * This method returns points that are in the horizontal slice  between minZ and maxZ.
     *
     * @param points
     * @param minz
     * @param maxz
     * @return
     */
    protected static List<Coord3dDouble> getHorizontalSlice(List<Coord3dDouble> points, double minz, double maxz) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points){
            if (pt.getZ()>=minz && pt.getZ()<=maxz){
                res.add(pt);
            }
        }
        return res;
    }

    /**
     * This method converts a list of Coordinate into a list of Coord2d.
     *
     * @param coordinates List of coordinates
     * @return List of Coord2d
     */
    protected static List<Coord2dDouble> toCoord2dDouble(List<? extends Coordinate> coordinates) {
        // A null input gives a null result. Any element that is not a Coord2dDouble makes the cast
        // throw.
        if (coordinates == null) {
            return null;
        }
        List<Coord2dDouble> coord = new ArrayList<>();
        for (Coordinate coordinate : coordinates) {
            coord.add((Coord2dDouble) coordinate);
        }

        return coord;
    }

    /**
     * This method converts a list of Coord2dDouble into a list of Coordinate.
     * @param coordinates
     * @return
     */
    protected static List<Coordinate> toCoordinates(List<? extends Coordinate> coordinates) {
        List<Coordinate> coord = new ArrayList<>();

        for (Coordinate coordinate : coordinates) {
            coord.add(coordinate);
        }

        return coord;
    }

    /**
     * This method takes a list of clusters and tries to
     * merge the clusters that are closer than a certain distance given as an input.
     *
     * @param clusters List of clusters to merge together
     * @param nbr      Minimum distance for merging two clusters together
     * @return List of merged clusters
     */
    protected static List<ClusterNew> mergeClusters(List<ClusterNew> clusters, double nbr) {
        // This is greedy: each cluster not yet absorbed seeds a group, and the group keeps taking
        // in the nearest remaining cluster. The distance is measured against all coordinates
        // gathered so far, so merges can chain well beyond nbr from the seed.
        List<ClusterNew> clts = new ArrayList<>();
        boolean[] merged = new boolean[clusters.size()];
        Arrays.fill(merged, false);
        for (int i = 0; i < clusters.size(); i++) {
            if (!merged[i]) {
                List<Coordinate> coords = new ArrayList<>();
                // Each coordinate is cast to Coord2dDouble, so the clusters must hold 2D
                // coordinates or a ClassCastException is thrown.
                coords.addAll(toCoord2dDouble(clusters.get(i).getCoordinates()));
                List<Integer> mg = new ArrayList<>();
                mg.add(i);
                boolean close = true;
                while (close) {
                    Integer min = null;
                    Double d = null;
                    for (int j = 0; j < clusters.size(); j++) {
                        if (i != j && !merged[j]) {
                            double dist = Points3D.distance(
                                    coords, clusters.get(j).getCoordinates(), CoordinateModel.CM_2D);
                            if (d == null || dist < d) {
                                d = dist;
                                min = j;
                            }
                        }
                    }
                    // Merging stops when no other cluster is left or the nearest one is farther
                    // than nbr. A distance exactly equal to nbr still merges.
                    if (min == null || d > nbr) {
                        close = false;
                    } else {
                        coords.addAll(toCoord2dDouble(clusters.get(min).getCoordinates()));
                        merged[min] = true;
                    }
                }
                ClusterNew clus = new ClusterNew(CoordinateModel.CM_2D, coords);
                clts.add(clus);
            }
        }
        return clts;
    }

    /**
     * This method returns the diameter of a cloud of points.
     * @param coords List of coordinates
     * @return <code>OLine2D</code> The diameter.
     */
    protected static OLine2D getDiam(List<? extends Coordinate> coords) {

        if (coords == null || coords.size() < 2) {
            return null;
        }
        OLine2D mx = null;
        // This compares every pair, which is O(n²). Pairs made of the same object or of coincident
        // points are skipped, so if all points coincide the result is null. Because the test is a
        // strict >, the first longest pair found is kept on ties.
        for (Coordinate coord1 : coords) {
            for (Coordinate coord2 : coords) {
                double d = CoordinateUtils.distance2D(coord1, coord2);
                if (coord1 != coord2 && d!= 0 && (mx == null || d > mx.getLength())) {
                    mx = OLine2D.fromCoordinates(coord1, coord2);
                }
            }
        }
        return mx;
    }

    /**
     * This method returns the maximum radius of the cloud of points centered around the diameter given as an input.
     *
     * @param diam
     * @param coords
     * @return max radius
     */
    protected static double getMaxRadius(OLine2D diam, List<? extends Coordinate> coords) {

        if (coords == null || coords.size() < 2) {
            return 0;
        }
        // This is the largest 2D distance from any point to the diameter line, and it is 0 for
        // fewer than two points. diam must be non-null whenever there are at least two points.
        double max = 0;
        for (Coordinate coord : coords) {
            double d = diam.getDistance(OPoint2D.fromCoordinate(coord, false));
            if (d > max) {
                max = d;
            }
        }
        return max;
    }

    private static boolean debugEnabled = true;

    protected static void debugprint(boolean force, String string) {
        // Output happens only when force is true and debugEnabled is set.
        if (!force) return;
        if (debugEnabled) {
            Message.print(PoleDetector.MODULE, string);
        }

    }

    /**
     * This method splits the pole points around the peak of a pole into rings and compares the point density
     * of the inner rings with the density of the surrounding rings.
     *
     * @param peak the peak of the pole
     * @param pole all the pole points
     * @param maxRadius the maximum radius of the pole
     * @return a Candidate made of the inner rings' points once the density of the surrounding rings falls
     * below 30% of the inner density, null otherwise.
     */
    protected static Candidate checkGaussian(List<Coord2dDouble> peak, List<Coord3dDouble> pole, double maxRadius, PoleDetector poleDetector) {

        debugprint(false," [check gaussian] peak points = "+peak.size());
        debugprint(false," [check gaussian] pole points = "+pole.size());
        debugprint(false," [check gaussian] max radius = "+maxRadius);
        // The peak center is the mean of the peak points, and the largest distance from it to a
        // peak point becomes the ring width.
        Coord2dDouble peakCenter = Statistics.getAverage(peak.toArray(new Coord2dDouble[peak.size()]));
        double radius = 0;
        for (Coord2dDouble point : peak) {
            double d = CoordinateUtils.distance2D(peakCenter, point);
            if (radius < d) {
                radius = d;
            }
        }
        // Only pole points within twice maxRadius of the peak center are kept, so the ring
        // comparison below never looks farther out than 2 * maxRadius.
        List<Coord3dDouble> poleRestricted = trimCoordinates2D(pole, peakCenter, 2 * maxRadius);
        // The ring width is held between 0.05 and maxRadius. A zero width would make every ring
        // the same band [0, 0], and a point lying exactly on the center would keep the collection
        // loop from ever advancing.
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        else if (radius < 0.05){
            radius = 0.05;
        }
        List<List<Coord3dDouble>> holes = new ArrayList<>();
        // Rings are collected outward until the first empty one, so points beyond a gap are not
        // counted. Both ring bounds are inclusive, so a point exactly on a boundary falls into two
        // neighbouring rings.
        int cpt = 0;
        List<Coord3dDouble> hole = getRingPoints(poleRestricted, cpt * radius, (cpt + 1) * radius, peakCenter);
        while (!hole.isEmpty()) {
            holes.add(hole);
            cpt++;
            hole = getRingPoints(poleRestricted, cpt * radius, (cpt + 1) * radius, peakCenter);

        }
        if (holes.isEmpty()) {
            debugprint(false," [check gaussian] return null, rings is empty");
            return null;
        }
        // For nb inner rings this compares the density of the disk of radius nb*radius with that
        // of the annulus from nb*radius to 2*nb*radius. Example with radius 0.1 and nb 1: area1 =
        // pi*0.01 ≈ 0.0314 and area2 = pi*0.04 - area1 ≈ 0.0942. With 30 inner and 2 outer points
        // the ratio is (2/0.0942)/(30/0.0314) ≈ 0.022, which is below 0.3, so a candidate is
        // returned.
        int nb = 1;
        while (nb*radius < 2*maxRadius) {
            List<Coord3dDouble> peakPoints = new ArrayList<>();
            int l1 = 0;
            int l2 = 0;
            for (int i = 0; i < nb; i++) {
                l1 += holes.get(i).size();
                peakPoints.addAll(holes.get(i));
            }
            // Counting of the outer rings stops at the last collected ring, so rings past the
            // first empty one add nothing to l2.
            for (int i = nb; i < 2 * nb && i != holes.size(); i++) {
                l2 += holes.get(i).size();
            }
            double area1 = Math.PI * Math.pow(nb * radius, 2);
            double area2 = Math.PI * Math.pow(2 * nb * radius, 2) - area1;

            // The int counts are divided by double areas, so these are floating-point densities,
            // not integer quotients.
            double density1 = l1 / area1;
            double density2 = l2 / area2;
            if (density2/density1<0.3) {
                return new Candidate(peakPoints, poleDetector);

            }
            nb++;
        }
        debugprint(false," [check graussian] return null in the end");
        return null;
    }

    /**
     * This method returns the coordinates included between the inputs radius (rmin and rmax) centered in the center
     * given as an input.
     *
     * @param pole
     * @param rmin
     * @param rmax
     * @param center
     * @return
     */
    private static List<Coord3dDouble> getRingPoints(List<Coord3dDouble> pole, double rmin, double rmax, Coord2dDouble center) {

        // Both radii are inclusive.
        List<Coord3dDouble> holePoints = new ArrayList<>();
        if (pole == null || pole.isEmpty()) {
            return holePoints;
        }
        for (Coord3dDouble point : pole) {
            double d = CoordinateUtils.distance2D(point, center);
            if (d >= rmin && d <= rmax) {
                holePoints.add(point);
            }
        }
        return holePoints;
    }

    /**
     * This method returns the coordinates within binCellSize (3D distance) of the pixelCenter.
     *
     * @param pixelCenter center of the box
     * @param peak        cloud of points
     * @return coordinates included in the box
     */
    protected static List<Coord3dDouble> getClosePts(Coord3dDouble pixelCenter, List<Coord3dDouble> peak, double binCellSize) {

        // A box test runs first and the exact 3D distance check second, so only points passing
        // both are returned.
        SpatialBounds sb = SpatialBounds.fromCoordinate(pixelCenter, binCellSize, binCellSize, binCellSize);
        List<Coord3dDouble> coordinatesBox = new ArrayList<>();
        for (Coord3dDouble coord : peak) {
            if (sb.contains3D(coord)) {
                coordinatesBox.add(coord);
            }
        }
        List<Coord3dDouble> closePts = new ArrayList<>();
        for (Coord3dDouble coordinate : coordinatesBox) {
            if (CoordinateUtils.distance3D(pixelCenter, coordinate) <= binCellSize) {
                closePts.add(coordinate);
            }
        }
        return closePts;
    }

    /**
     * This method returns the center of the cloud of points given as an input.
     *
     * @param coords
     * @return center of a cloud of points
     */
    protected static Coord2dDouble getCenterAverage2D(List<? extends Coordinate> coords) {
        if (coords == null || coords.isEmpty()) {
            return null;
        }
        Coord2dDouble[] coord2d = new Coord2dDouble[coords.size()];
        for (int i = 0; i < coords.size(); i++) {
            coord2d[i] = new Coord2dDouble(coords.get(i).getX(), coords.get(i).getY());
        }
        return Statistics.getAverage(coord2d);
    }

    /**
     * This method returns a list of all the points included in the spatial bounds given as an input.
     *
     * @param coordinates
     * @param sb          spatial bounds
     * @return list of points included in the spatial bounds
     */
    protected static List<Coord3dDouble> getPointsBounds(List<Coord3dDouble> coordinates, SpatialBounds sb) {
        List<Coord3dDouble> list = new ArrayList<>();
        // Null or invalid bounds, or an empty list, give an empty result.
        if (sb == null || sb.isInvalid() || coordinates.isEmpty()) {
            return list;
        }
        for (Coord3dDouble coord : coordinates) {
            if (sb.contains3D(coord)) {
                list.add(coord);
            }

        }
        return list;
    }

    /**
     * This method returns all the Coordinate of the list of circles given as an input.
     *
     * @param circles List of circles
     * @return List of coordinates corresponding to the perimeter of the circles
     */
    protected static List<Coord3dDouble> getCoordinates(List<Circle> circles) {
        List<Coord3dDouble> coordinates = new ArrayList<>();
        if (circles == null || circles.isEmpty()) {
            return coordinates;
        }
        for (Circle circle : circles) {
            coordinates.addAll(circle.getCoordinates());
        }

        return coordinates;
    }

    /**
     * This method transforms the given coordinates in place from crs1 to crs2.
     *
     * @param coords coordinates to transform
     * @param crs1   source reference system
     * @param crs2   target reference system
     */
    protected static void convertCRS(Coord3dDouble[] coords, String crs1, String crs2) {
        if (coords == null || crs1 == null) {
            return;
        }
        crs1.equalsIgnoreCase(crs2);
        // The input coordinates are overwritten in place, and every element must be non-null.
        for (Coord3dDouble coord : coords) {
            Coord3dDouble transformed = CRSTransform.transformCoordinate(coord, crs1, crs2);
            coord.setX(transformed.getX());
            coord.setY(transformed.getY());
            coord.setZ(transformed.getZ());
        }
    }

    /**
     * This method returns the points whose height is between minz and maxz.
     * The input list itself is returned when all its points are already in that range.
     *
     * @param points
     * @param minz
     * @param maxz
     * @return
     */
    protected static List<Coord3dDouble> trimCoordinatesZ(List<Coord3dDouble> points, double minz, double maxz) {
        // When every point is already in range, the same list instance is returned, so changes to
        // the result also change the input.
        SpatialBounds sb = getBounds(points);
        if (sb.getMinZ() >= minz && sb.getMaxZ() <= maxz) {
            return points;
        }
        List<Coord3dDouble> res = new ArrayList<>();
        SpatialBounds trimmed = new SpatialBounds();
        trimmed.addXYZ(sb.getMinX(), sb.getMinY(), minz);
        trimmed.addXYZ(sb.getMaxX(), sb.getMaxY(), maxz);
        // Both height limits are inclusive.
        for (Coord3dDouble pt : points) {
            if (pt.getZ() >= minz && pt.getZ() <= maxz) {
                res.add(pt);
            }
        }
        return res;
    }

    /**
     * This method returns the points whose horizontal distance to the center is at most the given distance.
     *
     * @param points
     * @param center
     * @param dist
     * @return
     */
    protected static List<Coord3dDouble> trimCoordinates2D(List<Coord3dDouble> points, Coordinate center, double dist) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            if (CoordinateUtils.distance2D(pt, center) <= dist) {
                res.add(pt);
            }
        }
        return res;
    }

    protected static double[] getArray(List<Double> list) {
        List<Double> listDouble = new ArrayList<>();
        // Null entries are dropped, so the array can be shorter than the list and its indices need
        // not match the list's.
        for (Double d : list) {
            if (d != null) {
                listDouble.add(d);
            }
        }
        double[] res = new double[listDouble.size()];
        for(int i = 0; i<res.length; i++){
            res[i] = listDouble.get(i);
        }
        return res;
    }

    protected static double getDistance(List<Coord3dDouble> c1, List<Coord3dDouble> c2){
        // If either list is empty, the result stays Double.MAX_VALUE.
        double dist = Double.MAX_VALUE;
        for(Coord3dDouble pt1 : c1){
            for (Coord3dDouble pt2 : c2){
                double d2 = CoordinateUtils.distance3D(pt1,pt2);
                if(d2<dist){
                    dist = d2;
                }
            }
        }
        return dist;
    }

    /**
     * This method converts spatial bounds into the corresponding spatial area
     * @param sb spatial bounds
     * @return corresonding spatial area
     */
    protected static SpatialArea getArea2D(SpatialBounds sb){
        // The corners are listed in order around the rectangle so the resulting ring does not
        // cross itself.
        Coordinate[] coordinates = new Coordinate[4];
        coordinates[0] = new Coord2dDouble(sb.getMinX(),sb.getMinY());
        coordinates[1] = new Coord2dDouble(sb.getMaxX(),sb.getMinY());
        coordinates[2] = new Coord2dDouble(sb.getMaxX(),sb.getMaxY());
        coordinates[3] = new Coord2dDouble(sb.getMinX(),sb.getMaxY());
        return new SpatialArea(SPath.fromPart(SPart.fromCoordinates(coordinates,true)));
    }

    protected static Coord3dDouble getTrajectoryCoordinate(SpatialLine sline, Coord3dDouble source) {
        if(sline == null) return null;
        Coordinate[] coords = sline.listCoordinates();
        OPoint3D point = OPoint3D.fromCoordinate(source, true);
        // This returns the projection onto the first segment whose projection parameter lies in
        // [0, 1]. Segments that cannot be built are skipped. The result is null when the point
        // projects outside every segment or the line has fewer than two coordinates.
        for(int i = 0; i< coords.length-1; i++){
            OLine3D line = null;
            try {
                line = OLine3D.fromCoordinates(coords[i], coords[i+1]);
            }
            catch (Exception e){
                continue;
            }
            double d = line.getProjection(point);
            if (d<0 || d>1) continue;
            return line.getPoint(d).getCoordinate();
        }
        return null;
    }
}
