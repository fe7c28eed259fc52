/*
 * Samples points from a point cloud dataset to find out whether any point carries a non-black
 * colour or a non-zero intensity. The static helpers create a fresh instance for each model
 * definition and hand it to the dataset's object operation, which resets the counters and flags in
 * startObjectProcessing and then feeds batches to processObjects until it returns true or the
 * points run out. The counter carries over between batches, so sampling stops after about a
 * hundred points per model, not per batch. Each helper returns true as soon as one model shows the
 * wanted attribute, and false when the dataset has no models.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectList;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;

import java.util.ArrayList;

/**
 * Check that the point cloud has color
 * 
 */
public final class HasColorCheck implements ObjectOperation {
    /**
     * Points still to sample in the current run; it starts at 100 and stops the run once it goes
     * below zero, so 101 points are examined.
     */
    private long remaining;
    private boolean colorFound;
    private boolean intensityFound;

    /**
     * Instances are only made by the static helpers, one per model run.
     */
    private HasColorCheck() {}

    @Override
    public final Object startObjectProcessing(DataSet dataset, ModelDefinition model, Object[] parameters) throws Exception {
        remaining = 100;
        colorFound = false;
        intensityFound = false;
        return null;
    }

    @Override
    public final boolean processObjects(DataSet dataset, ModelDefinition model, ObjectList objects, Object[] parameters, Object state) throws Exception {
        for (SpatialInformationObject spo : objects.getObjects()) {
            int rgb = PointCloudViewRenderer.getPointColor(spo, 0);
            // Only the low 24 colour bits count, so the top byte is ignored and pure black reads
            // as no colour.
            if ((rgb & 0xffffff) != 0) {
                colorFound = true;
            }
            int intensity = PointCloudViewRenderer.getPointIntensity(spo, 0);
            if (intensity != 0) {
                intensityFound = true;
            }
            // Decrementing after the checks means the 101st point is still examined before the
            // loop breaks at -1.
            remaining--;
            if (remaining < 0) {
                break;
            }
        }
        if (remaining < 0) {
            return true; // Enough points sampled, stop processing
        }
        return false;
    }

    @Override
    public final Object stopObjectProcessing(DataSet dataset, ModelDefinition model, Object[] parameters, Object state) throws Exception {
        return null;
    }

    /**
     * Check the point cloud has color
     * @param dataset Point cloud dataset
     * @return True if color
     */
    public static boolean hasColor(DataSet dataset) throws Exception {
        // Only the colour attribute is requested, which limits the data loaded for each sampled
        // point.
        AttributeNameList toFetch = new AttributeNameList();
        toFetch.add("Attributes", PointCloudDataSet.ATTRIBUTE_COLOR.getName());
        for (ModelDefinition model : dataset.getModelDefinitions()) {
            ArrayList<ObjectRestriction> returns = new ArrayList<>();
            ObjectDataMask mask = new ObjectDataMask(false, true, toFetch);
            HasColorCheck check = new HasColorCheck();
            dataset.runObjectOperation(model.getId(), returns, mask, check, null);
            // The flag is read after the run returns, so the operation must have finished before
            // it is checked.
            if (check.colorFound) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check the point cloud has intensity
     * @param dataset Point cloud dataset
     * @return True if intensity
     */
    public static boolean hasIntensity(DataSet dataset) throws Exception {
        AttributeNameList toFetch = new AttributeNameList();
        toFetch.add("Attributes", PointCloudDataSet.ATTRIBUTE_INTENSITY.getName());
        for (ModelDefinition model : dataset.getModelDefinitions()) {
            ArrayList<ObjectRestriction> returns = new ArrayList<>();
            ObjectDataMask mask = new ObjectDataMask(false, true, toFetch);
            HasColorCheck check = new HasColorCheck();
            dataset.runObjectOperation(model.getId(), returns, mask, check, null);
            if (check.intensityFound) {
                return true;
            }
        }
        return false;
    }
}
