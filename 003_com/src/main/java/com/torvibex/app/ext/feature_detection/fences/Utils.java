package com.torvibex.app.ext.feature_detection.fences;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility methods of the fence detector. Internal coordinates are in DETECTOR_CRS; files are
 * written in POINTCLOUD_CRS.
 */
public class Utils {

    //print messages
    protected static void print(boolean debug, String mess) {
        if (debug) Message.print(FenceDetector.MODULE, mess);
    }

    //print points in file
    protected static void print(FenceDetector detector, String filePath, List<Coord3dDouble> points) {
        if (points == null || points.isEmpty()) return;
        AttributeSetDefinition attDef =
                new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model m = Model.create(ModelDefinition.create(
                1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attDef}));
        int n = m.getObjectCount();
        AttributeSet aSet = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);
        int k = 1;
        for (Coord3dDouble c : points) {
            if (c == null) continue;
            m.addObject(SpatialInformationObject.create(k + n, SpatialPoint.create(CoordinateModel.CM_3D,
                    CRSTransform.transformCoordinate(c, detector.DETECTOR_CRS, detector.POINTCLOUD_CRS)), aSet), true);
            k++;
        }
        try {
            FileUtils.createOVFFile(m, filePath, detector.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //print detected fences in file
    protected static void print(List<DetectedFeature> features, String filePath, String crs) {
        if (features == null) return;
        Model model = Fence.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        for (DetectedFeature f : features) {
            model.addObject(f.getObject(), true);
        }
        try {
            FileUtils.createOVFFile(model, filePath, crs, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //get the point cloud coordinates within a bounding box (3D)
    protected static List<Coord3dDouble> getPointCloudCoordinates(FenceDetector detector, SpatialBounds box) {
        return PointCloudUtils.getCoordinatesBounds3D(detector.pointCloud, detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS, box, 0, detector.params.classificationInclude, detector.params.classificationExclude);
    }

    //get the point cloud coordinates in the vicinity (one segment length) of the given positions
    protected static List<Coord3dDouble> getPointCloudCoordinates(FenceDetector detector, Coord3dDouble[] positions) {
        SpatialBounds b = PointsUtils.getBounds(Arrays.asList(positions));
        b.extendMargin(detector.params._segmentsLength, true);
        return getPointCloudCoordinates(detector, b);
    }

    //coordinates with a height between zMin and zMax (inclusive)
    protected static List<Coord3dDouble> getZSlice(List<Coord3dDouble> points, double zMin, double zMax) {
        List<Coord3dDouble> slice = new ArrayList<>();
        for (Coord3dDouble c : points) {
            if (c.getZ() >= zMin && c.getZ() <= zMax)
                slice.add(c);
        }
        return slice;
    }

    //world distance converted to line parameter units
    protected static double convertToLineDist(OLine3D line, double distance) {
        return LineUtils.convertToLineDistance(line, distance);
    }

    //world distance converted to plane X units
    protected static double convertToPlaneX(OPlane3D plane, double distance) {
        return PlaneUtils.convertToPlaneXSize(plane, distance);
    }

    //world distance converted to plane Y units
    protected static double convertToPlaneY(OPlane3D plane, double distance) {
        return PlaneUtils.convertToPlaneYSize(plane, distance);
    }

    //coordinates within half the segment length from the plane (the slab of the next profile)
    protected static List<Coord3dDouble> getNextCoordinates(OPlane3D plane, double segmentsLength, List<Coord3dDouble> points) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble c : points) {
            if (plane.getDistance(OPoint3D.fromCoordinate(c, true)) <= 0.5 * segmentsLength)
                res.add(c);
        }
        return res;
    }

    //coordinates whose projection on the line lies in [from, to)
    protected static List<Coord3dDouble> getPointsLine(OLine3D line, double from, double to, List<Coord3dDouble> points) {
        List<Coord3dDouble> res = new ArrayList<>();
        for (Coord3dDouble c : points) {
            double pr = line.getProjection(OPoint3D.fromCoordinate(c, true));
            if (pr >= from && pr < to)
                res.add(c);
        }
        return res;
    }

    protected static ArrayList<OPoint3D> toPointsList(Coord3dDouble[] coordinates) {
        return PointsUtils.toOPoints3D(Arrays.asList(coordinates));
    }

    //line through the projections of the two coordinates on the given line (from c0 to c1)
    protected static OLine3D snapTo(OLine3D line, Coord3dDouble c0, Coord3dDouble c1) {
        return new OLine3D(line.getProjectionPoint(OPoint3D.fromCoordinate(c0, true)),
                line.getProjectionPoint(OPoint3D.fromCoordinate(c1, true)), true);
    }

    //bounds moved horizontally by (x, y)
    protected static SpatialBounds moveXY(SpatialBounds b, double x, double y) {
        return SpatialBounds.fromXYZ(b.getMinX() + x, b.getMinY() + y, b.getMinZ(),
                b.getMaxX() + x, b.getMaxY() + y, b.getMaxZ());
    }

    /**
     * Keeps the points of the next slab that are connected (gaps below the proximity distance)
     * to the position of the last profile.
     */
    protected static List<Coord3dDouble> cluster(List<Coord3dDouble> points, OPlane3D plane, Profile2D last,
                                                 FenceDetector detector) {
        Coord3dDouble ref = last.getCenterCoordinate();
        if (ref == null || points.isEmpty())
            return points;
        // position of the last profile in the new plane
        OPoint3D p = plane.getProjection(OPoint3D.fromCoordinate(ref, true));
        double seed = 0.5 * detector.params._sizeInner;
        List<Coord3dDouble> res = grow(points, c -> plane.getProjection(OPoint3D.fromCoordinate(c, true)).getDistance(p) <= seed,
                detector.params._proxDist, false);
        return res == null ? new ArrayList<>() : res;
    }

    /**
     * Keeps the plane coordinates connected (gaps below proxDist) to those inside the inner bounds.
     * @return the cluster, or null if no coordinate lies inside the inner bounds
     */
    protected static List<Coord3dDouble> clusterFence(List<Coord3dDouble> planeCoordinates, SpatialBounds inner,
                                                      OPlane3D plane, double proxDist) {
        double eps = Math.max(PlaneUtils.convertToPlaneXSize(plane, proxDist), PlaneUtils.convertToPlaneYSize(plane, proxDist));
        return grow(planeCoordinates, c -> inner.contains2D(c), eps, true);
    }

    //region growing from the seed points, linking points closer than eps
    private static List<Coord3dDouble> grow(List<Coord3dDouble> points, java.util.function.Predicate<Coord3dDouble> isSeed,
                                            double eps, boolean in2D) {
        boolean[] used = new boolean[points.size()];
        List<Coord3dDouble> res = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (isSeed.test(points.get(i))) {
                used[i] = true;
                res.add(points.get(i));
            }
        }
        if (res.isEmpty())
            return null;
        for (int k = 0; k < res.size(); k++) {
            Coord3dDouble a = res.get(k);
            for (int i = 0; i < points.size(); i++) {
                if (used[i]) continue;
                Coord3dDouble b = points.get(i);
                double dz = in2D ? 0 : a.getZ() - b.getZ();
                if (Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2) + dz * dz) <= eps) {
                    used[i] = true;
                    res.add(b);
                }
            }
        }
        return res;
    }
}
