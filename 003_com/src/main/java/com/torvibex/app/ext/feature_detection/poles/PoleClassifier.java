/*
 * Point cloud formula that marks a point true when, after conversion from the cloud's CRS to the
 * pole's CRS, it lies within a distance tolerance of one of the pole's own coordinates. An
 * optional selection formula is checked first, and points it rejects stay false. prepareFor must
 * run before the block and tile checks, because it stores the reader and level those checks use.
 * It also widens the tolerance according to the level. isDefaultBlock and isDefaultTile report
 * regions whose converted bounds overlap no pole, so the caller can treat all their points as
 * default.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/** Point cloud formula flagging the points that lie close to one of the poles.
 */
public class PoleClassifier extends AttributeFormula{
    protected static PointAttribute ATTRIBUTE = new PointAttribute("featPt", "Does the point belong to the feature?",
            1, new AttributeValue(false));
    //Shape information
    private List<Pole> poles;
    private String sourceCrs;
    private String targetCrs;
    private int level;

    /**
     * Base matching distance in target-CRS units; prepareFor raises it.
     */
    private double tolerance=0.01;

    private PointCloudReaderMR reader;
    private static String tag ="ShapeClassifier";
    private AttributeFormula selectionFormula;

    /**
     * Creates a classifier for the given pole.
     *
     * @param pole pole whose points are flagged
     * @param selectionFile optional selection file restricting the points
     * @param sourceCrs CRS of the point cloud
     * @param targetCrs CRS of the pole coordinates
     */
    public PoleClassifier(Pole pole, String selectionFile, String sourceCrs, String targetCrs) {
        poles = new ArrayList<>();
        try {
            // If the selection file cannot be opened, the exception is dropped and
            // selectionFormula stays null, so no selection restriction applies.
            selectionFormula = OPCFile.openSelectionFile(selectionFile);
        }catch(Exception e){}
        this.poles.add(pole);
        this.targetCrs = targetCrs;
        this.sourceCrs = sourceCrs;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttributeValue getDefaultAttributeValue() {
       return ATTRIBUTE.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value) throws Exception {
        // The passed-in value is reset to false first, so every early return leaves it at the
        // default.
        getDefaultAttributeValue().copyTo(value);
        if(selectionFormula!=null){
            // Starts as true so that only the selection formula's own result decides.
            AttributeValue v = new AttributeValue(true);
            selectionFormula.getFormulaValue(blockIndex,tileIndex,point,v);
            if(!v.getBoolean()){
                return;
            }
        }
        if(isNearPole(point.getCoordinate())){
            value.setBoolean(true);
        }
    }

    private boolean isNearPole(Coord3dDouble point){
        Coord3dDouble transformedPoint = CRSTransform.transformCoordinate(point,sourceCrs,targetCrs);
        for(Pole pole : poles) {
            // The bounds check skips the per-coordinate scan for points outside the pole's box.
            // Inside the box, the point is compared against each pole coordinate until one lies
            // within tolerance.
            if (pole.getBounds().contains3D(transformedPoint)) {
                for (Coord3dDouble c : pole.getCoordinates()) {
                    if (CoordinateUtils.distance3D(c, transformedPoint) <= tolerance) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    @Override
    public boolean isDefaultBlock(BlockIndex index) throws Exception{
        // Grid bounds are in the source CRS, so they are converted before being compared with pole
        // bounds in the target CRS.
        SpatialBounds bounds = reader.getLevelBlockGrid(level).getTileBounds(index.getGridIndex());
        bounds.transformCRS(sourceCrs,targetCrs);
        for(Pole pole : poles){
            SpatialBounds b =pole.getBounds();
            if(b.hasOverlap3D(bounds)){
                return false;
            }
        }
        // true means no pole's bounds overlap this block.
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex index, TileIndex tileIndex) throws Exception{
        SpatialBounds bounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        bounds.transformCRS(sourceCrs, targetCrs);
        for(Pole pole : poles){
            SpatialBounds b =pole.getBounds();
            if(b.hasOverlap3D(bounds)){
                return false;
            }
        }
        return true;
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception{
        this.level = level;
        this.reader = reader;
        Message.print(tag,"Loading level "+this.level+", with " + reader.getBlockIndexes(this.level).length + " block.");
        // Starting from the initial 0.01, level 0 leaves 0.01 and level 3 gives 0.04. The
        // increment is added to the current tolerance value.
        tolerance = tolerance + level * 0.01;
        if(selectionFormula!=null){
            // The selection formula is prepared with the same reader and level so that both
            // formulas read the same blocks.
            selectionFormula.prepareFor(reader,level);
        }
    }

    public boolean needsGeometry() {
        // Point coordinates are required because isNearPole reads them.
        return true;
    }

    protected void closePointCloudSelectionFormula(){
        if(selectionFormula!=null){
            selectionFormula.close();
        }
    }


}
