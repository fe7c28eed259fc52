package com.torvibex.app.ext.feature_detection.eye_dome_lighting;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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

/**
 * Utility class
 *
 */
public class Utils {

    /**
     * Print message on console.
     *
     * @param isDebugMessage True if message is part of debugging process.
     * @param message        The message to print.
     */
    protected static void print(boolean isDebugMessage, String message) {
        // Output only appears when EDLCalculator.debug is on, which only main sets.
        boolean print = EDLCalculator.debug && isDebugMessage;
        if (print) {
            System.out.println(message);
        }
    }

    /**
     * Print a list of coordinates 3D inside an OVF file.
     *
     * @param calculator Calculator.
     * @param path       Path of the output.
     * @param coordinate List of coordiantes to print. Can be null.
     */
    protected static void print(EDLCalculator calculator, String path, List<Coord3dDouble> coordinate) {
        // Null or empty input writes no file.
        if (coordinate == null || coordinate.isEmpty()) {
            return;
        }
        AttributeSetDefinition attDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = (Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attDef})));
        // Ids continue after the existing objects. ii counts only non-null coordinates, so ids
        // stay consecutive when entries are skipped.
        int id_ = model.getObjectCount();
        // One attribute set is shared by all points.
        AttributeSet atsVal = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[]{}, true);
        int ii = 1;
        for (int i = 0; i < coordinate.size(); i++) {
            if (coordinate.get(i) == null) continue;
            // Coordinates are mapped back from the local to the source CRS, matching the CRS the
            // file is written with.
            SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D,
                CRSTransform.transformCoordinate(coordinate.get(i), calculator.localCRS, calculator.sourceCRS));

            model.addObject(SpatialInformationObject.create(ii + id_, point, atsVal), true);
            ii += 1;
        }
        try {
            FileUtils.createOVFFile(model, path, calculator.sourceCRS,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return a list of coordinates which are in the context of a point.
     *
     * @param calculator Calculator.
     * @param point      The point to study.
     * @param radius     the radius of the context (can be kernel/dome radius, etc.).
     * @return List of coordinates in the context area of point.
     */
    protected static List<Coord3dDouble> getCoordinates(EDLCalculator calculator, Coord3dDouble point, double radius) {
        // Need to envelope the dome
        SpatialBounds bounds = SpatialBounds.fromCoordinate(point, radius, radius, radius);
        // If the query throws, the list stays empty, so the point has no context and its dome is
        // never shaded.
        List<CloudPoint> points = new ArrayList<>();
        try {
            // The query is a 2D box; points above or below the sphere are dropped by the distance
            // test below.
            points = PointCloudUtils.getCloudPointsBounds2D(
                calculator.reader, calculator.sourceCRS, calculator.localCRS,
                bounds, 0, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Coord3dDouble> cd = new ArrayList<>();
        for (CloudPoint cp : points) {
            // Keeps only points within radius in 3D, turning the box query into a sphere.
            if (CoordinateUtils.distance3D(cp.getCoordinate(), point) <= radius) {
                cd.add(cp.getCoordinate());
            }
        }
        return cd;
    }

    /**
     * Inserts the id before the extension: out.opc with id 2 gives out.2.opc. Requires a dot in
     * path.
     */
    protected static String getIntermediaryFilePath(String path, int id) {
        String base = path.substring(0, path.lastIndexOf("."));
        return base + "."+id+path.substring(path.lastIndexOf("."));
    }
}
