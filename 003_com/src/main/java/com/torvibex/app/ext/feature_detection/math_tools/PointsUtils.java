/*
 * Static helpers that convert point data between the cloud-point, coordinate and OPoint3D types,
 * compute bounds, resample a polyline at a fixed spacing, and write points to an ovf file. The
 * methods share no state and need no call order. generatePointsLine places its points through
 * OLine3D and LineUtils, and print builds a local Model that FileUtils writes out.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class PointsUtils {

    /**
     * Get bounds of list of points
     *
     * @param points
     * @return
     */
    public static SpatialBounds getBounds(List<Coord3dDouble> points) {
        // A null or empty list yields this freshly constructed bounds object, so
        // fromCoordinateList is only called with at least one coordinate.
        SpatialBounds bounds = new SpatialBounds();
        if (points != null && !points.isEmpty()) {
            bounds = SpatialBounds.fromCoordinateList(points.toArray(new Coordinate[points.size()]));
        }
        return bounds;
    }

    /**
     * Convert List<CloudPoint> to List<Coord3dDouble>
     *
     * @param points
     */
    public static List<Coord3dDouble> toCoordinates(List<CloudPoint> points) {
        // Null in gives null out here, while toCloudPoints turns null into an empty list, so the
        // two conversions differ on null.
        if (points == null) {
            return null;
        }
        List<Coord3dDouble> list = new ArrayList<>();
        for (CloudPoint point : points) {
            list.add(point.getCoordinate());
        }
        return list;
    }

    /**
     * Convert List<Coordinates> to List<Coord3dDouble>
     *
     * @param points
     */
    public static List<Coord3dDouble> toCoordinates3D(List<Coordinate> points) {
        // There is no null check, so points must not be null; each element goes through
        // Coord3dDouble.fromCoordinate into a new list.
        List<Coord3dDouble> list = new ArrayList<>();
        for (Coordinate point : points) {
            list.add(Coord3dDouble.fromCoordinate(point));
        }

        return list;
    }

    /**
     * Convert CloudPoint[] points to Coord3dDouble[]
     *
     * @param points
     */
    public static Coord3dDouble[] toCoordinates(CloudPoint[] points) {

        Coord3dDouble[] coordinates = new Coord3dDouble[points.length];
        for (int i = 0; i < points.length; i++) {
            coordinates[i] = points[i].getCoordinate();
        }
        return coordinates;
    }

    /**
     * Convert List<Coord3dDouble> to List<CloudPoint>
     *
     * @param points
     */
    public static List<CloudPoint> toCloudPoints(List<Coord3dDouble> points) {
        // Only x, y and z are copied into each new CloudPoint, and no other CloudPoint field is
        // set; a null input gives an empty list.
        List<CloudPoint> list = new ArrayList<>();
        if (points == null) {
            return list;
        }
        for (Coord3dDouble point : points) {
            CloudPoint cp = new CloudPoint();
            cp.setX(point.getX());
            cp.setY(point.getY());
            cp.setZ(point.getZ());
            list.add(cp);

        }
        return list;
    }

    /**
     * Print List<Coord3dDouble> points in ovf file
     *
     * @param points
     */
    public static void print(List<Coord3dDouble> points, String previousEPSGCode, String newEPSGCode, String URL) {
        if (points == null || points.isEmpty()) {
            return;
        }

        AttributeSetDefinition attrSet = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes");
        ModelDefinition defModel = ModelDefinition.create(1L, "Model",
                CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attrSet});
        Model model = Model.create(defModel);
        // Object ids start at baseId + 1 and rise by one per stored point. id only advances when a
        // point is added, so with baseId 0 and points [a, null, b] the ids are 1 and 2, with no
        // gap for the null.
        int baseId = model.getObjectCount();
        int id = 1;
        AttributeSet attrSet_attrSet = AttributeSet.create(model
                        .getDefinition().getAttributeSet(0), 0L,
                new Object[]{}, true);
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == null) {
                continue;
            }
            // Each point is reprojected from previousEPSGCode to newEPSGCode before it is stored,
            // and the file is then written under newEPSGCode.
            SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(points.get(i),
                    previousEPSGCode, newEPSGCode));
            SpatialInformationObject object = SpatialInformationObject
                    .create(id + baseId, point, attrSet_attrSet);
            model.addObject(object, true);
            id++;
        }
        try {
            // A failure to write is only printed, and the method returns normally, so callers
            // cannot tell from it whether the file was written.
            FileUtils.createOVFFile(model, URL, newEPSGCode, null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


    }


    /**
     * Generate set of points along a line that contains the points
     *
     * @param points
     * @param dist
     * @return
     */
    public static List<Coord3dDouble> generatePointsLine(List<Coord3dDouble> points, double dist) {
        // Resamples the polyline so that consecutive output points lie dist apart along the line,
        // carrying leftover length across vertices; the first and last input points are always
        // kept.
        List<Coord3dDouble> newPoints = new ArrayList<>();
        // Fewer than two input points give an empty list, not the input itself.
        if (points == null || points.size() < 2) {
            return newPoints;
        }
        newPoints.add(points.get(0));
        double rest = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            OLine3D line;
            try {
                // A segment that OLine3D cannot build from its two ends is skipped, and its length
                // is not added to rest.
                line = OLine3D.fromCoordinates(points.get(i), points.get(i + 1));
            } catch (Exception e) {
                continue;
            }
            // Trace with dist 4: a first segment of length 10 gives points at 4 and 8 (12 is not
            // below 10), leaving rest 2; a following segment of length 3 then gets a point at 4 -
            // 2 = 2 along it, leaving rest 1.
            if (line.getLength() + rest >= dist) {
                double added = dist - rest;
                newPoints.add(line.getPoint(LineUtils.convertToLineDistance(line, added)).getCoordinate());
                while (added + dist < line.getLength()) {
                    added = added + dist;
                    newPoints.add(line.getPoint(LineUtils.convertToLineDistance(line, added)).getCoordinate());
                }
                rest = line.getLength() - added;
            } else {
                rest += line.getLength();
            }


        }
        newPoints.add(points.get(points.size() - 1));
        return newPoints;
    }

    public static ArrayList<OPoint3D> toOPoints3D(List<Coord3dDouble> points) {
        ArrayList<OPoint3D> list = new ArrayList<>();
        for (Coord3dDouble point : points) {
            list.add(OPoint3D.fromCoordinate(point, true));
        }
        return list;

    }

    /**
     * Returns coord2 minus coord1 component by component, the vector from coord1 to coord2:
     * (1,2,3) to (4,6,3) gives (3,4,0).
     */
    public static OPoint3D getVector(Coord3dDouble coord1, Coord3dDouble coord2) {
        return new OPoint3D(coord2.getX() - coord1.getX(), coord2.getY() - coord1.getY(), coord2.getZ() - coord1.getZ(), true);
    }
}
