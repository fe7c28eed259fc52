package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.trees.SeedPointPointer;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * SeedPoint.java
 */

public class SeedPoint {

    /**
     * A seed position, with either raw attributes from a file or a pointer back to a data set for
     * attributes and selection.
     */
    private Coord3dDouble coordinate;
    private Object[] attributes;
    private SeedPointPointer pointer;

    public SeedPoint() {
    }

    public SeedPoint(Coord3dDouble coordinate) {
        this.coordinate = coordinate;
    }

    public SeedPoint(Coord3dDouble coordinate, Object[] attributes) {
        this.coordinate = coordinate;
        this.attributes = attributes;
    }

    public SeedPoint(Coord3dDouble coordinate, SeedPointPointer pointerToDataSet) {
        this.coordinate = coordinate;
        this.pointer = pointerToDataSet;
    }

    public Coord3dDouble getCoordinate() {
        return coordinate;
    }

    public Object[] getAttributes() {
        return attributes;
    }

    /**
     * Get seed points from a file.
     *
     * @param path			Path to a model
     * @param targetCrs		Target coordinate reference system
     * @param list			List of seed points
     *
     * @return model loaded or null
     */
    public static Model getSeedPoints(String path, String targetCrs, List<SeedPoint> list) {

        if (path == null) {
            return null;
        }

        // Get the Coordinate Reference System defined in the file
        String resourceCrs = null;
        try {
            resourceCrs = DataSetCRS.getResourceCRS(path);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Read the file
        MemoryDataSet ds = null;
        try {
            // Load errors are swallowed and reported only as a null result.
            ds = MemoryDataSet.loadFile(path);
        }
        catch (Exception e) {
            ds = null;
        }
        if (ds == null) {
            return null;
        }
        Model[] models = ds.getModels();
        if (models == null || models.length == 0) {
            return null;
        }

        // Get the first model
        Model model = null;
        if (models.length > 0) {
            model = models[0];
        }
        else {
            return null;
        }

        // List the objects of the model
        List<?> objects= model.listObjects();
        for (int i=0; i<objects.size(); i++) {

            // Each object must be a SpatialInformationObject with a Coord3dDouble as its first
            // coordinate. Only that first coordinate becomes the seed, moved from the file CRS to
            // targetCrs.
            SpatialInformationObject object = (SpatialInformationObject) objects.get(i);
            Coord3dDouble firstCoord = (Coord3dDouble)object.getSpatialObject().listCoordinates()[0];
            Coord3dDouble transformedCoord = CRSTransform.transformCoordinate(firstCoord, resourceCrs, targetCrs);
            // Attributes come from attribute set 0 only.
            list.add(new SeedPoint(transformedCoord, object.getAttributeSetAt(0).getRawObjects()));
        }

        return model;
    }

    /**
     * Get attributes from pointer (if possible)
     *
     * @return attributes
     */
    public LinkedHashMap<AttributeDefinition, Object> getAttributesFromPointer() {

        // Null when the seed was built without a pointer, e.g. from a file.
        if (pointer == null) {
            return null;
        }

        return pointer.getAttributes();
    }

    /**
     * Get selection path (if possible)
     *
     * @return selection path
     */
    public String getSelection() {

        if (pointer == null) {
            return null;
        }

        return pointer.getSelectionPath();
    }
}
