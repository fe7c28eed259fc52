package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.rails.Utils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Per-point formula that marks points above ground, or ground points when keepGround is set. It
 * uses a ground DEM in the local CRS and skips whole blocks and tiles outside the DEM or section.
 */
public class GroundSelection extends AttributeFormula {
    /**
     * Both attributes default to false; keepGround decides which one names the written selection.
     */
    protected static PointAttribute ATTRIBUTE_ABOVE_GROUND = new PointAttribute("aboveGroundPt", "Is the point above ground?",
            1, new AttributeValue(false));
    protected static PointAttribute ATTRIBUTE_IS_GROUND = new PointAttribute("isGroundPt", "Is the point ground?",
            1, new AttributeValue(false));

    private RasterImage zMinDEM;
    private RasterImage rangeDEM;
    private RasterImage groundDEM;
    private double noDataValue;
    private double verticalOffset;
    private SpatialBounds groundBounds;
    private AffineTransform inverseTransform;
    private CRSTransform crsTransform;
    private Coord3dDouble point3D;
    private Point2D.Double point2D;
    private Grid3D blockGrid;
    private Grid3D tileGrid;
    private boolean hasCandidateCells;
    private boolean keepGround;
    private SpatialBounds selectionBounds;

    private boolean useClassification = false;
    private Integer[] classificationInclude = null;
    private Integer[] classificationExclude = null;

    /**
     * Create a new formula for the ground
     * @param crs The 2D crs of the formula
     * @param localCRS The 3D local crs of the formula
     * @param selectionBounds selection geometry
     * @param zMinDEM RasterImage with the minimum elevation value
     * @param rangeDEM RasterImage the range value
     * @param groundDEM RasterImage with the ground value
     * @param noDataValue Value for no data and out of bounds
     * @param verticalOffset Vertical offset value.
     * @param groundThickness Threshold to consider a ground
     * @param keepGround Flag to keep ground points selected or deselected
     * @param useClassification Flag to use classification
     * @param classificationInclude Array with classification values to include
     * @param classificationExclude Array with classification values to exclude
     * @throws java.lang.Exception
     */
    public GroundSelection(String crs, String localCRS, SpatialBounds selectionBounds,
                           RasterImage zMinDEM, RasterImage rangeDEM, RasterImage groundDEM,
                           double noDataValue, double verticalOffset, double groundThickness,
                           boolean keepGround, boolean useClassification, Integer[] classificationInclude,
                           Integer[] classificationExclude) throws Exception {
        this.zMinDEM = zMinDEM;
        this.rangeDEM = rangeDEM;
        this.groundDEM = groundDEM;
        this.noDataValue = noDataValue;
        this.verticalOffset = verticalOffset;
        // Points and grid bounds pass through this transform into the local CRS before any
        // comparison with the DEM or the bounds.
        this.crsTransform = new CRSTransform(crs, localCRS);
        this.point3D = new Coord3dDouble(0, 0, 0);
        this.point2D = new Point2D.Double();
        // Maps local coordinates to fractional pixel positions. createInverse throws if the DEM's
        // geotransform cannot be inverted.
        this.inverseTransform = groundDEM.getGeoTransform().createInverse();
        this.groundBounds = new SpatialBounds();
        // groundBounds spans pixel corner (0,0) to (width,height) mapped into local coordinates.
        Point2D.Double point = new Point2D.Double();
        point.x = 0;
        point.y = 0;
        groundDEM.getGeoTransform().transform(point, point);
        groundBounds.addXY(point.x, point.y);
        point.x = groundDEM.getWidth();
        point.y = groundDEM.getHeight();
        groundDEM.getGeoTransform().transform(point, point);
        groundBounds.addXY(point.x, point.y);
        // This only needs the DEM fields and noDataValue, which are already assigned above.
        updateGroundFlag(groundThickness);
        this.keepGround = keepGround;
        this.selectionBounds = selectionBounds;
        this.useClassification = useClassification;
        this.classificationInclude = classificationInclude;
        this.classificationExclude = classificationExclude;
    }

    /**
     * True if there are no DEMs, or if any cell has range <= threshold and zMin <= ground +
     * threshold. For example, with threshold 0.2, ground 10.0, zMin 10.15 and range 0.1, the cell
     * qualifies. The three buffers are indexed as equal-length.
     */
    private void updateGroundFlag(double groundThresold) {
        if(this.zMinDEM == null || this.rangeDEM == null){
            this.hasCandidateCells = true;
            return;
        }

        this.hasCandidateCells = false;
        double[] zMin = ((DoubleRaster) this.zMinDEM.getRaster()).getDoubleBuffer();
        double[] zRange = ((DoubleRaster) this.rangeDEM.getRaster()).getDoubleBuffer();
        double[] zDem = ((DoubleRaster) this.groundDEM.getRaster()).getDoubleBuffer();

        for(int i=0; i<zRange.length; i++){
            if(zRange[i] != noDataValue
                    && zRange[i] <= groundThresold
                    && zMin[i] <= zDem[i] + groundThresold){
                this.hasCandidateCells = true;
                return;
            }
        }
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        // Must run before isDefaultBlock and isDefaultTile, which read these per-level grids.
        blockGrid = reader.getLevelBlockGrid(level);
        tileGrid = reader.getLevelTileGrid(level);
    }

    @Override
    public AttributeValue getDefaultAttributeValue(){
        if(this.keepGround){
            return ATTRIBUTE_IS_GROUND.getDefaultValue();
        }

        return ATTRIBUTE_ABOVE_GROUND.getDefaultValue();
    }

    @Override
    public boolean needsGeometry() {
        return true;
    }

    @Override
    public boolean needsAttribute(int attributeIndex, PointAttribute attribute) {
        // The classification is read only when the class lists filter the points.
        return useClassification && attribute.getName().equalsIgnoreCase(StandardAttributes.CLASSIFICATION.getName());
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // A default block gives every point the default value: true is returned when the block is
        // outside the section or misses the DEM.
        SpatialBounds bounds = blockGrid.getTileBounds(blockIndex.getGridIndex());
        bounds.transform(crsTransform, false);

        if(selectionBounds != null && !bounds.hasOverlap2D(selectionBounds)) {
            Utils.print(false, "************* return true");
            return true;
        }

        if(bounds.hasOverlap2D(groundBounds)){
            Utils.print(false, "************* return false");
            return false;
        }
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        // Same test as isDefaultBlock at tile level, using the tile grid.
        SpatialBounds bounds = tileGrid.getTileBounds(tileIndex.getGridIndex());
        bounds.transform(crsTransform, false);

        if(selectionBounds != null && !bounds.hasOverlap2D(selectionBounds)) {
            return true;
        }


        if(bounds.hasOverlap2D(groundBounds)){
            return false;
        }
        return true;
    }

    /**
     *
     * @param dem DEM to sample elevation at x,y position
     * @param p The 2d point to sample in the DEM
     * @return The altitude of the point at position x,y, interpolated using a linear interpolation
     */
    public static Double getDEMZ(RasterImage dem, Point2D.Double p) {
        // Callers must keep 0 <= x, 0 <= y, x+1 < width and y+1 < height; no-data cells are
        // blended like any other value. For p = (2.25, 3.5), the weights are 0.375 at (2,3), 0.125
        // at (3,3), 0.125 at (3,4) and 0.375 at (2,4).
        if (dem == null){
            return null;
        }

        double[] demRasterBuffer = ((DoubleRaster) dem.getRaster()).getDoubleBuffer();

        int x0 = (int) p.x;
        int y0 = (int) p.y;

        double sx = p.x - x0;
        double sy = p.y - y0;

        double lrx = 1.0 - sx, lry = 1.0 - sy;
        double uX = lrx * lry * demRasterBuffer[x0 + y0 * dem.getWidth()];
        uX += sx * lry * demRasterBuffer[(x0 + 1) + y0 * dem.getWidth()];
        uX += sx * sy * demRasterBuffer[(x0 + 1) + (y0 + 1) * dem.getWidth()];
        uX += lrx * sy * demRasterBuffer[x0 + (y0 + 1) * dem.getWidth()];
        return uX;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint geometry, AttributeValue value) throws Exception {

        // Every early return below leaves the point with the default, unselected value.
        getDefaultAttributeValue().copyTo(value);

        // A point left out by the include or exclude classes is not selected.
        if (useClassification && !PointCloudUtils.usePoint(geometry, classificationInclude, classificationExclude)) {
            return;
        }

        point3D.setX(geometry.getX());
        point3D.setY(geometry.getY());
        point3D.setZ(geometry.getZ());

        // The transform is done in place on the shared point3D, so one instance evaluates one
        // point at a time.
        crsTransform.transformTo(point3D, point3D);

        if(selectionBounds != null && !selectionBounds.contains2D(point3D)){
            return;
        }

        point2D.x = point3D.getX();
        point2D.y = point3D.getY();
        inverseTransform.transform(point2D, point2D);

        // The (int) cast truncates toward zero, so negative pixel positions are rejected here
        // rather than read as pixel 0.
        if (point2D.x < 0){
            return;
        }

        if (point2D.y < 0){
            return;
        }

        // Interpolation reads pixel x0+1 and y0+1, so the last row and column are excluded.
        if (point2D.x + 1 >= groundDEM.getWidth()){
            return;
        }

        if (point2D.y + 1 >= groundDEM.getHeight()){
            return;
        }

        double groundZ = getDEMZ(groundDEM, point2D);

        // The local-CRS Z is compared with ground plus offset. With ground 10.0 and offset
        // 0.3, z 10.4 is above ground, while z 10.3 counts as ground.
        if (point3D.getZ() > groundZ + verticalOffset) {
            if (!keepGround){
                TRUE.copyTo(value);
            }

        } else {
            if(keepGround){
                TRUE.copyTo(value);
            }
        }
    }

}
