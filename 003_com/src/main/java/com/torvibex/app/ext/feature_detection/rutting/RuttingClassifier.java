/*
 * Supplies per-point values while a point-cloud attribute or selection file is written. For each
 * point it converts the coordinate into the detector's reference system and looks it up in either
 * a grid map or a single trajectory reader. It then writes either the angle found there or a flag
 * saying the angle exceeds a threshold. The four constructors choose the source (grid or
 * trajectory) and the output (angle or flag). prepareFor must run before the block and tile
 * checks, which let whole blocks or tiles keep the default when they miss the source.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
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

public class RuttingClassifier extends AttributeFormula {
    /**
     * Index constants paired with the attribute definitions below. The angle attributes hold
     * floats defaulting to 0, and the selection attribute holds a boolean defaulting to false.
     */
    public static int RUTTING_ANGLE = 0;
    public static PointAttribute ATTR_RUTTING_ANGLE = new PointAttribute("anglerut", "Surface Rutting Angle (deg)", 6, AttributeValue.createFloat4(0));
    public static int FORWARD_ANGLE = 1;
    public static PointAttribute ATTR_FORWARD_ANGLE = new PointAttribute("angleforw", "Surface Forward Inclination Angle (deg)", 6, AttributeValue.createFloat4(0));
    public static int ABSOLUTE_ANGLE = 2;
    public static PointAttribute ATTR_ABSOLUTE_ANGLE = new PointAttribute("angleabs", "Surface Absolute Inclination Angle (deg)", 6, AttributeValue.createFloat4(0));
    public static PointAttribute ATTR_RUTTING_SELECTION = new PointAttribute("rutingpt", "Point is rutting", 1, AttributeValue.createBoolean(false));

    private PointAttribute attribute;
    private RuttingDetector detector;
    private PointCloudReaderMR pointCloudReader;
    private int level;
    private GridMap gridMap;
    private SingleTrajectoryReader trajectoryReader;
    /**
     * Each constructor sets exactly one of useGrid and useTrajectory. useThreshold selects the
     * boolean output instead of the angle.
     */
    private boolean useGrid = false;
    private boolean useTrajectory = false;
    private boolean useThreshold = false;
    private double threshold;
    /**
     * Set when either classification list from the detector parameters is non-null. The lists are
     * read once, at construction.
     */
    private boolean useClassificationFilter = false;
    private Integer[] includedClassifications = null;
    private Integer[] excludedClassifications = null;

    /**
     * Creates a classifier providing the angle taken from the grid map.
     *
     * @param POA_ATUM_ROUGHNESS
     * @param gridMap
     * @param detector
     */
    public RuttingClassifier(PointAttribute POA_ATUM_ROUGHNESS, GridMap gridMap, RuttingDetector detector) {
        this.attribute = POA_ATUM_ROUGHNESS;
        this.gridMap = gridMap;
        this.detector = detector;
        this.useGrid = true;
        includedClassifications = detector.params.classificationInclude;
        excludedClassifications = detector.params.classificationExclude;
        if (includedClassifications != null || excludedClassifications != null) {
            useClassificationFilter = true;
        }
    }

    /**
     * Creates a classifier valid for directly creating OPA files.
     *
     * @param POA_ATUM_ROUGHNESS
     * @param trajectoryReader
     * @param detector
     */
    public RuttingClassifier(PointAttribute POA_ATUM_ROUGHNESS, SingleTrajectoryReader trajectoryReader, RuttingDetector detector) {
        this.attribute = POA_ATUM_ROUGHNESS;
        this.trajectoryReader = trajectoryReader;
        this.detector = detector;
        this.useTrajectory = true;
        includedClassifications = detector.params.classificationInclude;
        excludedClassifications = detector.params.classificationExclude;
        if (includedClassifications != null || excludedClassifications != null) {
            useClassificationFilter = true;
        }
    }


    /**
     * Creates a classifier valid for directly using threshold.
     *
     * @param POS_RUTTING_POINT
     * @param gridMap
     * @param ruttingMinAngle
     * @param detector
     */
    public RuttingClassifier(PointAttribute POS_RUTTING_POINT, GridMap gridMap, double ruttingMinAngle, RuttingDetector detector) {
        this.attribute = POS_RUTTING_POINT;
        this.gridMap = gridMap;
        this.threshold = ruttingMinAngle;
        this.detector = detector;
        useGrid = true;
        useThreshold = true;
        includedClassifications = detector.params.classificationInclude;
        excludedClassifications = detector.params.classificationExclude;
        if (includedClassifications != null || excludedClassifications != null) {
            useClassificationFilter = true;
        }
    }


    /**
     * Creates a classifier valid for directly using threshold.
     *
     * @param POS_ATUM_ROUGHNESS
     * @param trajectoryReader
     * @param _ruttingMinAngle
     * @param detector
     */
    public RuttingClassifier(PointAttribute POS_ATUM_ROUGHNESS, SingleTrajectoryReader trajectoryReader, double _ruttingMinAngle, RuttingDetector detector) {
        this.attribute = POS_ATUM_ROUGHNESS;
        this.trajectoryReader = trajectoryReader;
        this.threshold = _ruttingMinAngle;
        this.detector = detector;
        this.useTrajectory = true;
        this.useThreshold = true;
        includedClassifications = detector.params.classificationInclude;
        excludedClassifications = detector.params.classificationExclude;
        if (includedClassifications != null || excludedClassifications != null) {
            useClassificationFilter = true;
        }
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue value) throws Exception {
        // Every point starts at the default value, so each early return or missing angle leaves it
        // at 0 or false.
        getDefaultAttributeValue().copyTo(value);
        // Lookups in the grid and trajectory are made with the point's coordinate in the
        // detector's reference system.
        Coord3dDouble coordinate = CRSTransform.transformCoordinate(cloudPoint.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);

        // Points outside the chosen source keep the default value. If neither source flag is set,
        // this condition is false.
        if (useGrid ? gridMap.contains(coordinate) : (useTrajectory ? trajectoryReader.contains(coordinate) : false)) {
            // The classification filter is applied only to points that fall inside the source.
            if (useClassificationFilter && !PointCloudUtils.usePoint(cloudPoint, includedClassifications, excludedClassifications)) {
                return;
            }
            Double val = null;
            if (useGrid) {
                val = gridMap.getAngle(coordinate);
            } else if (useTrajectory) {
                val = trajectoryReader.getAngle(coordinate);
            }

            // A null angle means the source has no value at this point, so the default stays.
            if (val != null) {
                // There is a grid cell where the point should be
                if (useThreshold) {
                    // The comparison is strict: with threshold 5, an angle of 5 keeps false and an
                    // angle of 5.1 sets true.
                    if (val > threshold) {
                        // OK, the point is rutting
                        value.setBoolean(true);
                    }
                } else {
                    // We are not using threshold, we need to provide intermediate results
                    value.setFloat4((float)val.doubleValue());
                }
            }
        }
    }

    /**
     * Always reports that point coordinates are needed, since every value depends on the point's
     * position.
     */
    public boolean needsGeometry() {
        return true;
    }

    /**
     * Returns true, letting the whole block keep the default value, when the block's bounds do not
     * overlap the grid map. Without a grid map it tests the trajectory reader instead, and it also
     * returns true when neither is present. It relies on the reader and level stored by
     * prepareFor.
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        SpatialBounds bounds = pointCloudReader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        bounds.transformCRS(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
        if (gridMap != null) {
            // each point to be classified is within the grid
            return !gridMap.hasOverlap(bounds);
        } else if (trajectoryReader != null) {
            return !trajectoryReader.hasOverlap(bounds);
        }
        return true;
    }

    /**
     * Applies the same test as isDefaultBlock to one tile's bounds from the level's tile grid.
     */
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds bounds = pointCloudReader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        bounds.transformCRS(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
        if (gridMap != null) {
            // each point to be classified is within the grid
            return !gridMap.hasOverlap(bounds);
        } else if (trajectoryReader != null) {
            return !trajectoryReader.hasOverlap(bounds);
        }
        return true;
    }

    /**
     * Stores the reader and level that the block and tile checks use, and prints how many blocks
     * the level holds.
     */
    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReader, int level) throws Exception {
        this.level = level;
        this.pointCloudReader = pointCloudReader;
        Message.print(RuttingDetector.MODULE, "Loading level " + this.level + ", with " + pointCloudReader.getBlockIndexes(this.level).length +" block.");
    }
}
