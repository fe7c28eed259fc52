package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.HasXYZ;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;

import java.util.ArrayList;

/**
 * This class implements a very simple formula that can be used to calculate a
 * basic indicator of the roughness by a host of the points around one given point.
 * This indicator is built using the following protocol :
 * - a new orthogonal plane is calculated at each point using all the points
 *   within a given radius around it,
 * - the distance between the point coordinate and its projection over the
 *   orthogonal plane is used as a basic indicator of the roughness.
 */
public final class RoughnessCalculator extends AttributeFormula {

    /** Floating point value that is returned for default points, and for points that have no roughness */
    private float defaultFloat;

    /** Formula that is used to mask all the points that should have the default float value */
    private AttributeFormula mask;

    /** Source CRS of the formula */
    private String sourceCrs;

    /** Target CRS of the formula */
    private String targetCrs;

    /** Radius of the search sphere */
    private float searchRadius;

    /** Default attribute value, which is also used by the mask formula */
    private AttributeValue defaultAttributeValue;

    /** Transformer between the point coordinates and the metric CRS */
    private CRSTransform transform;

    /** Pointcloud used as reference */
    private PointCloudReaderMR reader;

    /** Current set of neighbors around the current point */
    private ArrayList<OPoint3D> neighbors;

    /** List of tile points used to build the neighbors list */
    private ArrayList<CloudPoint> tilePoints;

    /** Current tile index which is visiting by this method */
    private Object lastTileIndex;

    /** Multi-level tile-based grid of this formula */
    private Grid3D tileGrid;

    /**
     * Creates a new roughness calculator.
     * @param defaultFloat Float value that is used for the default points and for points that have no roughness
     * @param mask Mask formula that is used to mask some point in the reference pointcloud
     * @param sourceCrs Common CRS of the pointcloud files
     * @param targetCrs Target metric CRS used to calculate the roughness (and especially the orthogonal planes)
     * @param searchRadius Radius of the search sphere to visit all the neighbors around one given point
     */
    public RoughnessCalculator(float defaultFloat, AttributeFormula mask, String sourceCrs, String targetCrs, float searchRadius) {
        // A null mask is allowed, in which case every point is evaluated. A non-null mask must
        // return boolean values.
        if((mask != null) && (!mask.isBoolean()))
            throw new RuntimeException("RoughnessCalculator : The mask should be a boolean formula, not " + mask);
        this.defaultFloat = defaultFloat;
        this.mask = mask;
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        this.searchRadius = searchRadius;
        // This value is returned for masked-off points and for points whose neighbourhood cannot
        // define a plane.
        defaultAttributeValue = new AttributeValue(defaultFloat);
        transform = new CRSTransform(this.sourceCrs, this.targetCrs);
        neighbors = new ArrayList<OPoint3D>();
        this.tilePoints = new ArrayList<CloudPoint>();
        // The Integer sentinel is never the same object as a TileIndex, so the first
        // collectNeighbors call always loads.
        lastTileIndex = Integer.valueOf(-1);
    }

    /**
     * Gets the default attribute value of this formula.
     * Should be an attribute.
     * @return Value that is considered as default for this formula
     */
    @Override
    public final AttributeValue getDefaultAttributeValue() {
        return defaultAttributeValue;
    }

    /**
     * Called before calculating the value of formulas for a given pointcloud level.
     * It can be used to build buffers, stores the pointcloud for future use, etc.
     * It can be called several times if the formula is applied to many levels.
     * @param pointcloud Reader of the pointcloud
     * @param level Level to which the formula is applied
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final void prepareFor(PointCloudReaderMR pointcloud, int level) throws Exception {
        // The mask is prepared on the same level first, because its block, tile and point tests
        // are called from here.
        if(mask != null) mask.prepareFor(pointcloud, level);
        this.reader = pointcloud;
        // The neighbour cache is reset so a tile object from the previous level is never reused.
        lastTileIndex = Integer.valueOf(-1);
        tileGrid = pointcloud.getLevelTileGrid(level);
    }

    /**
     * This method should return true if the formula uses the geometric
     * position of the points.
     * @return True if the formula uses geometric coordinates
     */
    @Override
    public final boolean needsGeometry() {
        return true;
    }

    /**
     * Returns true if all the points within a given block have the default attribute value.
     * @param block Block being processed
     * @return True if the block has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultBlock(BlockIndex block) throws Exception {
        if(mask != null) {
            // Skipping is valid only when the mask's default is FALSE. A default block then has
            // every point masked off, which yields defaultFloat. With a TRUE default, a default
            // block would mean every point is computed.
            if(mask.getDefaultAttributeValue().same(FALSE)) {
                if(mask.isDefaultBlock(block))
                    return true;
            }
        }
        // Without a usable mask, every block has to be computed.
        return false;
    }

    /**
     * Returns true if all the points within a given tile have the default attribute value.
     * @param block Block being processed
     * @param tile Tile being processed
     * @return True if the tile has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
        if(mask != null) {
            if(mask.getDefaultAttributeValue().same(FALSE)) {
                // This follows the same rule as isDefaultBlock, applied to the tile.
                if(mask.isDefaultTile(block, tile))
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects all the neighbors around the given point.
     * @param tileIndex Index of the tile to which the point belongs to
     * @param scratchCoord Scratch coordinate used for calculations
     * @return List of neighbor which intersect the search sphere
     * @throws Exception If anything goes wrong
     */
    private ArrayList<OPoint3D> collectNeighbors(TileIndex tileIndex, Coord3dDouble scratchCoord) throws Exception {

        // We had visited this tile already, so nothing to do
        if(tileIndex == lastTileIndex) return neighbors;
        // The cache hit above compares references. A different TileIndex object for the same tile
        // triggers a reload.
        lastTileIndex = tileIndex;

        // Clear the previous set of neighbors
        neighbors.clear();

        // Retrieve the tiles around the search sphere which is related to this tile
        SpatialBounds tileBounds = tileGrid.getTileBounds(tileIndex.getGridIndex());
        // The bounds are moved to targetCrs and then grown by searchRadius, so points near the
        // tile edges still find neighbours in adjacent tiles.
        tileBounds.transform(transform, false);
        tileBounds.extendMargin(searchRadius, true);
        TileIndex[] neighTiles = reader.getTileIndexesBox3D(sourceCrs, targetCrs, tileBounds, 0.0);
        // With no tiles the list stays empty, and getFormulaValue returns the default.
        if(neighTiles.length == 0) return neighbors;

        // Fill the private list with the neighbors that are inside the tile area
        ReadRequest request = ReadRequest.getGeometry();
        // The raw points are rebuilt for every new tile. The list wrapper appends what
        // readTilePoints delivers into tilePoints.
        tilePoints.clear();
        CloudPointList list = new CloudPointList(tilePoints);
        for(int i = 0; i < neighTiles.length; i++)
            reader.readTilePoints(neighTiles[i], request, list);

        // Transform the points and collect the points inside the bounds
        for(int i = 0; i < tilePoints.size(); i++) {
            CloudPoint currentPoint = tilePoints.get(i);
            scratchCoord.setX(currentPoint.getX());
            scratchCoord.setY(currentPoint.getY());
            scratchCoord.setZ(currentPoint.getZ());
            transform.transformTo(scratchCoord, scratchCoord);
            // Only points inside the grown box are kept, and they are stored in targetCrs.
            if(tileBounds.contains3D(scratchCoord))
                neighbors.add(OPoint3D.fromCoordinate(scratchCoord, false));
        }
        return neighbors;
    }

    /**
     * Gets the attribute value associated to a given point in the pointcloud.
     * @param block Block being processed
     * @param tile Tile being processed
     * @param point Point being processed
     * @param result Value of the attribute, if changed
     * @throws Exception if anything goes wrong
     */
    @Override
    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
                                      AttributeValue result) throws Exception {
        // The result starts as the default, so each early return below yields defaultFloat.
        defaultAttributeValue.copyTo(result);
        if(mask != null) {
            AttributeValue sampleValue = new AttributeValue();
            mask.getFormulaValue(block, tile, point, sampleValue);
            // A FALSE mask value means the point is excluded and keeps the default.
            if(sampleValue.same(FALSE)) return;
        }

        // Get the neighbors around this point
        Coord3dDouble scratchCoord = new Coord3dDouble(0.0, 0.0, 0.0);
        scratchCoord.setX(point.getX());
        scratchCoord.setY(point.getY());
        scratchCoord.setZ(point.getZ());
        transform.transformTo(scratchCoord, scratchCoord);
        // collectNeighbors writes into scratchCoord. The center is therefore read from it before
        // that call.
        OPoint3D center = OPoint3D.fromCoordinate(scratchCoord, false);

        // Collect the neighbors around the current point
        ArrayList<OPoint3D> neighbors = collectNeighbors(tile, scratchCoord);

        // Collect the neighbors around this point in the metric CRS
        if(neighbors.size() < 3) return;
        // Squared distances avoid a square root. A radius of 2 compares against 4.
        double squareSearchRadius = searchRadius * searchRadius;
        ArrayList<HasXYZ> neighsInside = new ArrayList<HasXYZ>();
        for(int i = 0; i < neighbors.size(); i++) {
            OPoint3D currentNeigh = neighbors.get(i);
            if(currentNeigh.getSquaredDistance(center) <= squareSearchRadius)
                neighsInside.add(currentNeigh);
        }
        // A plane needs at least three points. Fewer inside the sphere keeps the default.
        if(neighsInside.size() < 3) return;

        // Calculate the distance between the point and the orthogonal plane
        OPlane3D orthogonalPlane = PlaneFinder.getOrthogonalPlane(neighsInside);
        // When no plane can be found, the default is kept.
        if(orthogonalPlane == null) return;
        // The roughness is the center's distance to the fitted plane, in targetCrs units, narrowed
        // to float.
        result.setFloat4((float)orthogonalPlane.getDistance(center));
    }

}
