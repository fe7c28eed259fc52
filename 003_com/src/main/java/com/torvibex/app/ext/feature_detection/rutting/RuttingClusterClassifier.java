/*
 * Marks each point of a point cloud with a boolean attribute that is true when the point lies in
 * one rutting cluster and false otherwise. prepareFor must run first: it stores the reader and
 * level that isDefaultBlock and isDefaultTile use to look up block and tile bounds. Those bounds
 * are moved from sourceCRS to targetCRS and then tested for overlap with the cluster.
 * getFormulaValue resets each value to the attribute default before the per-point cluster test.
 */
package com.torvibex.app.ext.feature_detection.rutting;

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
 * Class for getting a formula for a cluster.
 */
public class RuttingClusterClassifier extends AttributeFormula {

    private PointAttribute clusterAttribute;          /** Attribute for points that belong to the cluster */

    private RuttingCluster cluster;
    private PointCloudReaderMR reader;
    private int level;
    private String sourceCRS;
    private String targetCRS;


    public RuttingClusterClassifier(RuttingCluster cluster, String sourceCRS, String targetCRS){
        // The default AttributeValue(false) is what getDefaultAttributeValue returns, and every
        // point keeps it unless the cluster contains the point.
        this.clusterAttribute = new PointAttribute("clusterPt", "Does the point belong to the cluster?", 1, new AttributeValue(false)) ;
        this.cluster = cluster;
        this.sourceCRS = sourceCRS;
        this.targetCRS = targetCRS;
    }


    @Override
    public AttributeValue getDefaultAttributeValue() {
        return clusterAttribute.getDefaultValue() ;
    }


    protected PointAttribute getAttribute(){
        return clusterAttribute ;
    }


    /**
     * Standard getFormulaValue from AttributeFormula
     */
    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value) throws Exception {
        // Copying the default first means a reused value object never keeps true from an earlier
        // point.
        getDefaultAttributeValue().copyTo(value);
        if(cluster.isClusterPoint(point.getCoordinate())){
            value.setBoolean(true);
        }
    }


    @Override
    /**
     * If the cluster overlap a block, return false, else, return true.
     */
    public boolean isDefaultBlock(BlockIndex block) throws Exception {
        // Needs reader and level from prepareFor, since reader stays null until that call. The
        // bounds object is transformed in place, so the overlap test runs in targetCRS.
        SpatialBounds blockBounds = reader.getLevelBlockGrid(level).getTileBounds(block.getGridIndex());
        blockBounds.transformCRS(sourceCRS,targetCRS);
        if(cluster.overlaps(blockBounds)){
            return false;
        }
        return true;
    }


    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tile) throws Exception {
        // Same test as isDefaultBlock but on the level's tile grid: it returns true, marking the
        // tile as default-only, when the transformed tile bounds don't overlap the cluster.
        SpatialBounds tileBounds = reader.getLevelTileGrid(level).getTileBounds(tile.getGridIndex());
        tileBounds.transformCRS(sourceCRS,targetCRS);
        if(cluster.overlaps(tileBounds)){
            return false;
        }
        return true;
    }


    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        this.reader = reader;
        this.level = level;
        Message.print(RuttingDetector.MODULE, "Loading level " + this.level + ", with " + reader.getBlockIndexes(this.level).length + " block.") ;
    }


    public boolean needsGeometry() {
        return true;
    }
}
