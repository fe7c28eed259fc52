/*
 * Writes debug snapshots of ridge-detection results to OVF files and offers two small list
 * converters. Each print overload packs its input into a fresh in-memory model and hands it to
 * FileUtils.createOVFFile with the point-cloud CRS read from the RidgeDetector passed in. That
 * model is either the detector model from Ridge or a bare 3D model with one empty attribute set.
 * Coordinate lists are reprojected from that detector's DETECTOR_CRS to its POINTCLOUD_CRS before
 * they are added. Null or empty input writes nothing, and write failures are printed rather than
 * rethrown.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Every feature's object goes into one detector-type model, which is written to
     * RidgeDetector.DEBUG_targetpath, the same target as the two-argument coordinate overload.
     */
    protected static void print(ArrayList<DetectedFeature> features, RidgeDetector classRidgeDetector) {
        //DEBUG
        if (features == null || features.isEmpty()) return;

        Message.print("DEBUG", "print " + features.size() + " features");

        // Build model
        Model model = Ridge.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        // Build and add a feature
        for (DetectedFeature feature : features) {
            model.addObject(feature.getObject(), true);

        }

        // Print model
        try {
            FileUtils.createOVFFile(model, RidgeDetector.DEBUG_targetpath, classRidgeDetector.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            // The exception is printed and swallowed, so a failed debug write does not interrupt
            // the caller.
            ex.printStackTrace();
        }

        //END DEBUG
    }

    /**
     * Writes each non-null coordinate as a point object. Null entries are skipped without leaving
     * gaps in the ids, which start at the new model's object count plus one.
     */
    protected static void print(List<Coord3dDouble> list, RidgeDetector classRidgeDetector) {
        //DEBUG
        if (list == null || list.isEmpty()) return;

        // Build and additional attribute set
        AttributeSetDefinition attrDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Build model
        Model model = Model.create(
                ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0,
                        new AttributeSetDefinition[]{attrDef}));
        // Generate starting indentifier
        int iid = model.getObjectCount();

        // Build an attribute set with no attribute
        AttributeSet attrSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[]{}, true);

        // Build and add a feature
        int i = 1;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j) != null) {
                // Every point shares the one empty attribute set. Its coordinate is transformed
                // from DETECTOR_CRS to POINTCLOUD_CRS, so it matches the CRS given to
                // createOVFFile.
                model.addObject(SpatialInformationObject.create(i + iid, SpatialPoint.create(CoordinateModel.CM_3D,
                        CRSTransform.transformCoordinate(list.get(j), classRidgeDetector.DETECTOR_CRS, classRidgeDetector.POINTCLOUD_CRS)), attrSet), true);
                // i advances only for added points, so ids stay consecutive: for [a, null, b] with
                // an initial count of 0, a gets id 1 and b gets id 2.
                i++;
            }
        }

        // Print model
        try {
            FileUtils.createOVFFile(model, RidgeDetector.DEBUG_targetpath, classRidgeDetector.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //END DEBUG
    }

    /**
     * Behaves like the two-argument coordinate overload, except that the output target is the
     * given name instead of RidgeDetector.DEBUG_targetpath.
     */
    protected static void print(List<Coord3dDouble> list, String name, RidgeDetector classRidgeDetector) {
        //DEBUG
        if (list == null || list.isEmpty()) return;

        // Build and additional attribute set
        AttributeSetDefinition attrDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Build model
        Model model = Model.create(
                ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0,
                        new AttributeSetDefinition[]{attrDef}));
        // Generate starting indentifier
        int iid = model.getObjectCount();

        // Build an attribute set with no attribute
        AttributeSet attrSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[]{}, true);

        // Build and add a feature
        int i = 1;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j) != null) {
                model.addObject(SpatialInformationObject.create(i + iid, SpatialPoint.create(CoordinateModel.CM_3D,
                        CRSTransform.transformCoordinate(list.get(j), classRidgeDetector.DETECTOR_CRS, classRidgeDetector.POINTCLOUD_CRS)), attrSet), true);
                i++;
            }
        }

        // Print model
        try {
            FileUtils.createOVFFile(model, name, classRidgeDetector.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //END DEBUG
    }


    protected static void print(boolean b, String str) {
    }

    /**
     * Null input gives null and an empty list gives an empty list. Otherwise the order is kept
     * one-to-one, and each point's coordinate is converted with the flag false.
     */
    protected static ArrayList<OPoint3D> getOPoints(List<CloudPoint> segsBasicPoints) {
        if (segsBasicPoints == null) return null;
        ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
        for (CloudPoint point : segsBasicPoints) {
            points.add(OPoint3D.fromCoordinate(point.getCoordinate(), false));
        }
        return points;
    }


    /**
     * Remove consecutive duplicate points
     */
    protected static List<Coord3dDouble> clean(List<Coord3dDouble> points) {
        // Only neighbours are compared, via isEqual3D, so a repeat that is not adjacent stays: [A,
        // A, B, A] becomes [A, B, A]. The input must not be null, and it is left unchanged.
        List<Coord3dDouble> cleanedPoints = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble p : points) {
            if (cleanedPoints.isEmpty())
                cleanedPoints.add(p);
            else {
                // Check if point is not the previous one
                if (!cleanedPoints.get(cleanedPoints.size() - 1).isEqual3D(p)) {
                    cleanedPoints.add(p);
                }
            }
        }
        return cleanedPoints;
    }
}
