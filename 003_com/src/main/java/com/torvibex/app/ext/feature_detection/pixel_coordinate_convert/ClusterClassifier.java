package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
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

/**
 * Classifier marking the cloud points that belong to a cluster of coordinates.
 */
public class ClusterClassifier extends AttributeFormula {

    //-------------------- class fields ---------------------

    private String sourceCRS;
    private String targetCRS;
    /**
     * level and reader are set by prepareFor, and isDefaultBlock and isDefaultTile both read them,
     * so prepareFor must run before either is called.
     */
    private int level;
    private PointCloudReaderMR reader;
    /**
     * Single flag whose default false marks a point outside the cluster; getFormulaValue only ever
     * changes it to true.
     */
    private PointAttribute attribute = new PointAttribute("clusterPt", "Does the point belong to the cluster?",
            1, new AttributeValue(false));
    private List<Coord3dDouble> coordinates;
    private SpatialBounds bounds;


    //-------------------- class constructors ---------------------

    /**
     * Constructor that sets CRS values
     */
    public ClusterClassifier(List<Coord3dDouble> coordinates, String targetCRS, String sourceCRS) {
        // Cluster coordinates must be in targetCRS, because cloud points are moved from sourceCRS
        // into it before any comparison. Note the argument order: target comes before source.
        this.coordinates = coordinates;
        // The bounds are computed once here, so later changes to the list are not reflected in the
        // box tests. They are widened by the 0.01 tolerance of getFormulaValue, so a point just
        // outside the box of the coordinates still reaches the distance test.
        this.bounds = PointsUtils.getBounds(coordinates);
        this.bounds.extendMargin(0.01, true);
        this.targetCRS = targetCRS;
        this.sourceCRS = sourceCRS;
    }

    /**
     * Returns ClusterClassifier Default value (the point does not belong to the cluster).
     *
     * @return The AttributeValue presenting the default value.
     */
    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    /**
     * Calculates and sets the formula value for the point.
     *
     * @param blockIndex      The block's index.
     * @param tileIndex       The tile's index.
     * @param point           One of the points contained in thr tile.
     * @param attributeVal    The attribute value output
     * @throws        Exception If something goes wrong while calculating the point value.
     */
    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point,
                                AttributeValue attributeVal) throws Exception {
        // The output is reset first so a value from a previous point never carries over.
        getDefaultAttributeValue().copyTo(attributeVal);
        //transform point to target CRS
        Coord3dDouble c1 = point.getCoordinate();
        Coord3dDouble c2 = CRSTransform.transformCoordinate(c1, this.sourceCRS, this.targetCRS);
        //is coordinate in bounds?
        if (bounds.contains3D(c2)) {
            boolean isClose = false;
            //find if coordinate falls within small distance from any cluster coordinate:
            for (Coord3dDouble c : coordinates) {
                // The tolerance is 0.01 in targetCRS units, and the first match ends the search.
                if (CoordinateUtils.distance3D(c, c2) <= 0.01) {
                    isClose = true;
                    break;
                }
            }
            if (isClose) {
                attributeVal.setBoolean(true);
            }
        }
    }

    /**
     * Analysis of whether or not to load a Block containing the point under classification to memory.
     *
     * @param blkIndex        Block index.
     * @return                True if the Block is outside the cluster bounds. False otherwise.
     * @throws        Exception If something goes wrong.
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blkIndex) throws Exception {
        //Transforms the Block extent to the Classifier CRS and analyzes if it over
        //laps with the cluster bounds
        SpatialBounds bounds = reader.getLevelBlockGrid(level).getTileBounds(blkIndex.getGridIndex());
        // Grid bounds come in sourceCRS and are transformed in place before they are compared with
        // the cluster bounds in targetCRS.
        bounds.transformCRS(sourceCRS, targetCRS);
        // Any 3D overlap means the block must be read. Returning true lets every point in it take
        // the default false.
        if (this.bounds.hasOverlap3D(bounds)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Analysis of whether or not to load a Tile containing the point under classification to memory.
     *
     * @param blkIndex         Block index.
     * @param tileIndex        Tile index.
     * @return                True if the Tile is outside the cluster bounds. False otherwise.
     * @throws        Exception If something goes wrong.
     */
    @Override
    public boolean isDefaultTile(BlockIndex blkIndex, TileIndex tileIndex) throws Exception {
        //Transforms the Tile extent to the Classifier CRS and analyzes if it overlaps wit the cluster bounds
        SpatialBounds bounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        bounds.transformCRS(sourceCRS, targetCRS);
        if (this.bounds.hasOverlap3D(bounds)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prepares the ClusterClassifier for use (prints a message on screen).
     *
     * @param currentReader The current PointCloudReader.
     * @param resolution    The resolution being calculated.
     */
    @Override
    public void prepareFor(PointCloudReaderMR currentReader, int resolution) throws Exception {
        this.level = resolution;
        this.reader = currentReader;
        Message.print(PixelToCoordinateConverter.MODULE, "Loading level " + this.level +
                ", with " + currentReader.getBlockIndexes(this.level).length + " block.");
    }

    /**
     * Retrieves a value determining if the ClusterClassififer needs access to geometry of the points to classify them.
     *
     * @return        True relays that the Classifier works with geometry.
     */
    public boolean needsGeometry() {
        // Geometry is needed because getFormulaValue reads each point's coordinate.
        return true;
    }

    /**
     * Retrieves the PointAttribute set to store the Classifier values.
     *
     * @return The Classifier PointAttribute.
     */
    protected PointAttribute getAttribute() {
        return attribute;
    }
}
