/*
 * Marks each point of a point cloud with a boolean "boxPt" attribute that is true when the point
 * lies inside a 3D box. The constructor moves the box into the target CRS and gathers a 2D
 * footprint from the box's fill paths. prepareFor must run before the other calls, because it sets
 * the reader, level and resource CRS they depend on. Blocks and tiles outside the optional view,
 * outside the footprint, or not overlapping the box are reported as default. For the remaining
 * points, each coordinate is moved from the resource CRS to the target CRS and tested against the
 * footprint, then against the box.
 */
package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

/**
 * BoxClassifier give a property i.e. a boolean attribute to each point of the point cloud where "true" means that the point belong to the indicated box.
 */
public class BoxClassifier extends AttributeFormula {

    public static String MODULE = "BoxClassifier";
    /**
     * The default value is false, so a point only becomes true when getFormulaValue finds it
     * inside the box.
     */
    protected static PointAttribute ATTRIBUTE = new PointAttribute("boxPt", "Does the point belong to the box?", 1, new AttributeValue(false));

    private SpatialBox box;
    private SpatialBounds footprint;
    private String targetCRS;
    private PointCloudReaderMR reader;
    private int level;
    private String resourceCRS;
    private ViewDefinition view;
    private String viewCRS;


    /**
     *Constructor
     * @param box box to be classified.
     * @param targetCRS targetCRS
     * @param view viewDefinition
     */
    public BoxClassifier(SpatialBox box, String targetCRS, ViewDefinition view){
        this.box = box.transformToCRS(targetCRS);
        // The footprint holds the bounds of every coordinate of the box's fill paths, and serves
        // as a quick 2D prefilter before the exact box test.
        this.footprint = new SpatialBounds();
        for(SPath path : this.box.getFillBoxPaths()){
            for(Coordinate coordinate : path.listCoordinates()){
                this.footprint.addCoordinate(coordinate);
            }
        }
        this.targetCRS = targetCRS;
        this.view = view;
        // viewCRS stays null when no view is given; the block and tile tests only read it when
        // view is not null.
        viewCRS = this.view != null ? this.view.getCRS() : null;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return ATTRIBUTE.getDefaultValue();
    }

    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReaderMR, int i) throws Exception {
        this.level = i;
        this.reader = pointCloudReaderMR;
        // resourceCRS is the CRS of the cloud file; bounds and points are transformed from it to
        // targetCRS before any comparison with the footprint or box.
        resourceCRS = DataSetCRS.getResourceCRS(reader.getFileName());
        Message.print(MODULE, "Loading level "+level+", with "+ reader.getBlockIndexes(level).length+" block.");
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        SpatialBounds spatialBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        if(view != null){
            // A block the view's projection cannot see is reported as default without any geometry
            // test.
            SpatialBounds viewBounds = spatialBounds.transformToCRS(resourceCRS, viewCRS);
            boolean isVisible = view.getProjection().isVisible(OBounds3D.fromBounds(viewBounds), null);
            if(!isVisible){
                return true;
            }
        }
        // From here on the bounds are in targetCRS, the same CRS as the footprint and the box.
        spatialBounds.transformCRS(resourceCRS, targetCRS);
        // The cheap 2D footprint test rejects first; only bounds that pass it reach the 3D overlap
        // test, which alone can return false.
        if(!footprint.hasOverlap2D(spatialBounds)){
            return true;
        }
        if(box.hasOverlap(spatialBounds)){
            return false;
        }
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        // Same three tests as isDefaultBlock, applied to tile bounds from the tile grid of the
        // same level.
        SpatialBounds spatialBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        if(view != null){
            SpatialBounds viewBounds = spatialBounds.transformToCRS(resourceCRS, viewCRS);
            boolean isVisible = view.getProjection().isVisible(OBounds3D.fromBounds(viewBounds), null);
            if(!isVisible){
                return true;
            }
        }
        spatialBounds.transformCRS(resourceCRS, targetCRS);
        if(!footprint.hasOverlap2D(spatialBounds)){
            return true;
        }
        if(box.hasOverlap(spatialBounds)){
            return false;
        }
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue attributeValue) throws Exception {
        // The output is set to the default false first, so each early return below leaves the
        // point marked false.
        AttributeValue defaultValue = ATTRIBUTE.getDefaultValue();
        defaultValue.copyTo(attributeValue);

        Coord3dDouble coord3dDouble = CRSTransform.transformCoordinate(cloudPoint.getCoordinate(), resourceCRS, targetCRS);
        // The 2D footprint test rejects most outside points before the exact 3D containment test.
        if(!footprint.contains2D(coord3dDouble)){
            return ;
        }
        if(box.contains(coord3dDouble)){
            attributeValue.setBoolean(true);
        }
    }

    public boolean needsGeometry() {
        return true;
    }
}
