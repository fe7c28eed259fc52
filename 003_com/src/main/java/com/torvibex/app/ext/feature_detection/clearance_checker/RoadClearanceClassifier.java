/*
 * Computes one attribute value per point for a single clearance cluster. Each point is transformed
 * from the point cloud CRS into the detector CRS. Only if it lies inside the cluster's 3D bounds
 * and the cluster accepts it as a clearance coordinate does it get true, or its Z clearance as a
 * float; otherwise it keeps the attribute default. prepareFor must run before the other overrides,
 * because it sets the reader, level and Z tolerance they use. isDefaultBlock and isDefaultTile
 * report as default any grid cell whose bounds do not overlap the cluster bounds.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.List;

public class RoadClearanceClassifier extends AttributeFormula {
    // attribute type 1: boolean
    protected static PointAttribute ATTRIBUTE_OPS = new PointAttribute("clearance", "Does this point belong to a road clearance?", 1, new AttributeValue(false));
    // attribute type 6: float
    protected static PointAttribute ATTRIBUTE_OPA = new PointAttribute("clearance", "Z Clearance of the point above ground", 6, new AttributeValue(0.0f));
    private static String LOG_TAG = "RoadClearanceClassifier";

    private PointAttribute attribute;
    private ClearanceCluster cluster;

    private List<Coord3dDouble> coordinates;
    private SpatialBounds bounds;

    private String pointCloudCrs;
    private String detectorCrs;

    private int level;
    private PointCloudReaderMR reader;
    private double zTolerance;
    private RoadClearancesDetector detector;

    public RoadClearanceClassifier(PointAttribute attr, ClearanceCluster cluster, RoadClearancesDetector detector) {
        this.attribute = attr;
        this.cluster = cluster;
        this.coordinates = this.cluster.getCoordinates();
        // Bounds are computed once here from the cluster coordinates, and every containment and
        // overlap test uses this copy.
        this.bounds = PointsUtils.getBounds(coordinates);
        this.detector = detector;
        this.detectorCrs = this.detector.DETECTOR_CRS;
        this.pointCloudCrs = this.detector.POINTCLOUD_CRS;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value) throws Exception {

        AttributeValue defaultValue = getDefaultAttributeValue();
        // Writing the default first means each early return below leaves the default in value.
        defaultValue.copyTo(value);

        // Both tests use the point transformed into the detector CRS, the CRS of the cluster.
        Coord3dDouble coordinateTarget = CRSTransform.transformCoordinate(point.getCoordinate(), pointCloudCrs, detectorCrs);
        if (!bounds.contains3D(coordinateTarget)
                ||
                !cluster.isClearanceCoordinate(coordinateTarget, zTolerance)
        ) {
            return;
        }

        if (attribute.getType() == 1) {
            value.setBoolean(true);

        } else if (attribute.getType() == 6) {
            Coord3dDouble correctedCoordinates = CRSTransform.transformCoordinate(point.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
            Double zClearance = cluster.getPointZClearance(correctedCoordinates);
            // A null clearance is written as the configured missing sample, which is -999.0 with
            // the reset defaults.
            value.setFloat4((float) (zClearance == null ? detector.params._missingSample : zClearance));
        }
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        SpatialBounds levelBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        // Grid bounds come in the point cloud CRS and are moved into the detector CRS before the
        // overlap test against the cluster bounds.
        levelBounds.transformCRS(pointCloudCrs, detectorCrs);

        if (this.bounds.hasOverlap3D(levelBounds)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds levelBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        levelBounds.transformCRS(pointCloudCrs, detectorCrs);

        if (this.bounds.hasOverlap3D(levelBounds)) {
            return false;
        }
        return true;
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        this.level = level;
        this.reader = reader;
        Message.print(LOG_TAG, "Loading level " + this.level + ", with " + this.reader.getBlockIndexes(this.level).length + " block.");
        // The tolerance grows with the level: 0 at level 0, and 0.03 at level 3.
        this.zTolerance = this.level * 0.01;
    }

    public boolean needsGeometry() {
        return true;
    }
}
