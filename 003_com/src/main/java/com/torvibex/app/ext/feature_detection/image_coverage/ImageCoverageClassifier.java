package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

/**
 * This class is called by the scanner to attribute this attribute the right value
 * When it is called by the scanner the method getFormulaValue is called
 * This way we can set the detection attribute value on the point cloud
 */
public class ImageCoverageClassifier extends AttributeFormula {

    public PointAttribute attribute;

    // a 2D bounds to compare only X and Y when a point of the point cloud is passed in during computation
    private SpatialBounds bounds;
    private SpatialArea area;
    private VoxelGrid grid;
    private Detector detector;
    private PointCloudReaderMR reader;
    // the level currently being processed
    private int level;
    // the crs from orbit, to be used in all process
    private String pointCloudCRS;
    private String detectorCRS;

    /**
     * The value points get when no distance is computed for them.
     */
    private double invalidValue;


    public ImageCoverageClassifier(VoxelGrid voxelGrid, SpatialBounds boundaries, Detector detector) {
        attribute = new PointAttribute("closestImg",
                "Distance to closest image", 6,
                AttributeValue.createFloat4((float) invalidValue));
        bounds = boundaries;
        grid = voxelGrid;
        this.detector = detector;
        pointCloudCRS = detector.detector.POINTCLOUD_CRS;
        detectorCRS = detector.detector.DETECTOR_CRS;
        invalidValue = detector.detector.params._invalidValue;
    }

    public ImageCoverageClassifier(VoxelGrid voxelGrid, SpatialBounds boundaries, SpatialArea area,  Detector detector) {
        attribute = new PointAttribute("closestImg",
                "Distance to closest image", 6,
                AttributeValue.createFloat4((float) invalidValue));
        bounds = boundaries;
        this.area = area;
        grid = voxelGrid;
        this.detector = detector;
        pointCloudCRS = detector.detector.POINTCLOUD_CRS;
        detectorCRS = detector.detector.DETECTOR_CRS;
        invalidValue = detector.detector.params._invalidValue;
    }




    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    /**
     * Called per level, and the reader and level are kept for the block and tile bounds lookups
     * below.
     */
    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        this.reader = reader;
        this.level = level;
        Message.print(ImageCoverageDetector.MODULE, "Loading level "
                + this.level + ", with " + this.reader.getBlockIndexes(this.level).length + " block.");
    }

    /**
     * getFormulaValue needs point coordinates.
     */
    public boolean needsGeometry() {
        return true;
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // The grid bounds are in the point-cloud CRS, while the section bounds are in the detector
        // CRS, hence the transform.
        SpatialBounds blockBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        // transform its bounds from the pointcloud CRS to the one of the tool
        blockBounds.transformCRS(pointCloudCRS, detectorCRS);
        // load all points, we must assign default value when the grid isn't contained in the bounds
        if (bounds != null && bounds.hasOverlap2D(blockBounds)) {
            // Only blocks that overlap the section in X and Y are loaded; all others, and every
            // block when bounds is null, take the default value.
            return false;
        }
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds tileBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());

        // transform its bounds from the pointcloud CRS to the one of the tool
        tileBounds.transformCRS(pointCloudCRS, detectorCRS);

        // load all points, we must assign default value when the grid isn't contained in the bounds
        if (bounds != null && bounds.hasOverlap2D(tileBounds)) {
            return false;
        }
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point,
                                AttributeValue attributeValue) throws Exception {

        // Each point starts from the default, so any early return leaves it there.
        attributeValue.setFloat4(attribute.getDefaultValue().getFloat4());
        // transform the coordinate from the pointcloud CRS to the one of the tool
        Coord3dDouble coord3D = CRSTransform.transformCoordinate(point.getCoordinate(), pointCloudCRS, detectorCRS);
        boolean skip = true;
        // The cheap 2D box test runs first, and only points passing it get the polygon test; Z is
        // never compared.
        if (bounds != null) {
            if (bounds.contains2D(coord3D)) {
                // if there is no area, this should be picked, that is, skip = false
                if (area == null) {
                    skip = false;
                } else {
                    // if the area path contains the coordinate, this should be picked
                    if (area.getPath().contains(coord3D.getX(), coord3D.getY())) {
                        skip = false;
                    }
                }
            }
            if (skip) {
                // leave it with the default value
                return;
            }
        }

        // The grid path adds nothing to statistics here because Detector already added the whole
        // grid.
        if (grid != null) {
            // use the grid
            attributeValue.setFloat4((float) grid.getVoxelDistance(coord3D));
        } else {
            // use the point cloud directly
            double closestImg = VoxelGrid.findDistanceToClosestPhoto(coord3D, detector);
            attributeValue.setFloat4((float) closestImg);
            detector.addValueToStatistics(closestImg);
        }
    }
}
