package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.data.ViewRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * @class EllipsoidModel
 * <p>
 * <p/>
 * A geometry model for a simple ellipsoid representing a whole planet.
 * The model uses an internal geometry representation with two quad
 * trees, one for the left hemisphere, one for the right hemisphere.
 * <p/>
 *
 */
final class EllipsoidModel implements AGeometryModel {

    // Tree parameters
    private CRS crs;
    private Ellipsoid ellipsoid;
    private int levelCount;

    // Tree data
    private EllipsoidTile leftHemisphere;
    private EllipsoidTile rightHemisphere;
    private DataModelBlock[] topLevelBlocks;

    // Pixel size of the most detailed level
    private double bottomPixelSize;

    EllipsoidModel(int levels)
    {
        // Level 0 holds the two hemispheres and level 19 is the most detailed, which matches the 1
        // << 19 divisor below.
        levelCount = 20;
        crs = CRS.getCRS("4326");
        ellipsoid = crs.getEllipsoid();

        // Create the hemisphere blocks
        leftHemisphere = new EllipsoidTile(this, null, true, 0, 0, 0, new Point2D.Double(0.0, 6960.8));
        // Each hemisphere covers 180 degrees of longitude: left is -180 to 0, right is 0 to 180.
        // Tiles created by subdivide have no height range of their own, so they inherit these.
        rightHemisphere = new EllipsoidTile(this, null, false, 0, 0, 0, new Point2D.Double(0.0, 8848.0));

        // Create the array of top levels
        topLevelBlocks = new DataModelBlock[2];
        topLevelBlocks[0] = leftHemisphere;
        topLevelBlocks[1] = rightHemisphere;

        // Compute the pixel sizes of the top and bottom levels
        double topPixelSize = (2.0 * Math.PI * ellipsoid.getA() * 0.5) / 256.0;
        // The top tile spans half the equatorial circumference over 256 pixels, and each of the 19
        // halvings reaches the finest level. For a = 6378137 m the top pixel is about 78272 m and
        // the bottom about 0.149 m.
        bottomPixelSize = topPixelSize / ((double) (1 << 19));

        // Display info
        Message.print("EllipsoidModel", "Created lon-lat globe model");
        Message.print("EllipsoidModel", "Number of levels: " + levelCount);
        Message.print("EllipsoidModel", "Top pixel size: " + topPixelSize);
        Message.print("EllipsoidModel", "Bottom pixel size: " + bottomPixelSize);
        Message.print("EllipsoidModel", "Left hemisphere: " + leftHemisphere);
        Message.print("EllipsoidModel", "Left hemisphere bounds: " + leftHemisphere.getSpatialBounds());
        Message.print("EllipsoidModel", "Right hemisphere: " + rightHemisphere);
        Message.print("EllipsoidModel", "Right hemisphere bounds: " + rightHemisphere.getSpatialBounds());
    }

    public final CRS getCRS()
    {
        return crs;
    }

    final Ellipsoid getEllipsoid()
    {
        return ellipsoid;
    }

    public final CRSSpatialBounds getSpatialBounds()
    {
        double ax = ellipsoid.getA();
        double bz = ellipsoid.getB();
        SpatialBounds bounds = new SpatialBounds();
        // The box encloses the bare ellipsoid, with a for x and y and b for z. Tile elevations are
        // not added.
        bounds.addXYZ(-ax, -ax, -bz);
        bounds.addXYZ(ax, ax, bz);
        // These bounds are geocentric XYZ, so they carry the geocentric code rather than the
        // model's lon-lat CRS.
        return new CRSSpatialBounds("4978", bounds);
    }

    public final int getLevelCount()
    {
        return levelCount;
    }

    public final DataModelBlock[] getTopLevelBlocks()
    {
        return topLevelBlocks;
    }
    
    /**
     * Culls back-facing blocks. A block is hidden only when all 8 corners of its box project at or
     * past the globe centre along the eye-to-centre line.
     */
    public final boolean isHiddenFromView(ViewRequest viewRequest, DataModelBlock modelBlock)
    {
        ViewProjection viewProj = viewRequest.getViewProjection();
        DataModelBlock block = modelBlock;

        // Create the ray from the current viewer's position to the globe center
        OLine3D ray = new OLine3D(viewProj.getOrigin(), OPoint3D.ZERO, false);

        // Check if all the bounding box vertexes are in the negative halfspace
        boolean inView = true;
        SpatialBounds bounds = block.getSpatialBounds();
        // The corner and point objects are reused for all 8 corners instead of being allocated per
        // corner.
        Coord3dDouble corner = new Coord3dDouble(0,0,0);
        OPoint3D point = OPoint3D.create();

        // A single corner with a projection below 1.0, on the eye's side of the centre, keeps the
        // block visible.
        for (int i = 0; i < 8; i++) {
            bounds.getCorner(i, corner);
            point.setCoordinate(corner);
            if (ray.getProjection(point) < 1.0) {
                inView = false;
                break;
            }
        }

        // All corners lie beyond the globe center: the block is hidden.
        if (inView) {
            return true;
        }

        // The tile is not hidden.
        return false;
    }

    /**
     * Maps a pixel size to a level index counted from the finest level, clamped to [0, levelCount
     * - 1]. As called here, the second argument is the finest pixel size. Pixel sizes finer than
     * that give index 0. Example: ratio 8 gives log2 3.0 and index 3; ratio 9.5 gives 3.25 and
     * index 4; ratio 8.5 gives 3.09 and index 3.
     */
    private static int selectLevel(int levelCount, double topPixelSize, double pixelSize)
    {
        // Level is the base-2 logarithm of the pixel size ratio, rounded up past 1/8.
        double level = Math.log(pixelSize / topPixelSize) / Math.log(2.0);
        if (level < 0) {
            level = 0;
        }
        int validLevelCount = (int) Math.floor(level);
        // A fractional part of at least 0.125 rounds up, choosing the coarser level.
        if ((level - (double) validLevelCount) >= 0.125) {
            validLevelCount += 1;
        }
        if(validLevelCount < 0) {
           validLevelCount = 0;
        }
        if (validLevelCount >= levelCount) {
            validLevelCount = levelCount - 1;
        }

        return validLevelCount;
    }

    /**
     * Returns true while a tile is coarser than the view needs. Levels 0 to 2 always split, so at
     * least the 128 level-3 tiles are reached.
     */
    public final boolean shouldSplitBlock(ViewRequest viewRequest, DataModelBlock modelBlock)
    {
        EllipsoidTile block = (EllipsoidTile)modelBlock;

        // The first 3 levels are always split.
        if (block.getLevel() <= 2) {
            return true;
        }

        // Level index 0 is the finest level, so splitting stops there.
        if (block.getLevelIndex() == 0) {
            return false;
        }

        // Get the viewer's projection.
        ViewProjection viewProj = viewRequest.getViewProjection();

        // Check if we are dealing with parallel or perspective projection.
        if (viewProj.getRaster() instanceof ViewRasterParallel) {
            // Get the pixel size.
            ViewRasterParallel rasterPara = (ViewRasterParallel)viewProj.getRaster();
            double pixelSize = rasterPara.getPixelSize();

            // Select the level matching the pixel size.
            int validLevelCount = selectLevel(this.levelCount, this.bottomPixelSize, pixelSize);
            // Example: a tile at index 5 splits when the pixel size selects index 3.
            if (block.getLevelIndex() > validLevelCount) {
                // This block is too coarse.
                return true;
            }
            // Display this block.
            return false;
        }
        else if (viewProj.getRaster() instanceof ViewRasterPerspective) {
            // Compute the distance from the origin to the tile.
            // Transform to geographic coordinates.
            OPoint3D pointLL = CRSTransform.transformPoint(viewProj.getOrigin(), viewProj.getCRS(), "4326");
            double longitude = pointLL.getX();
            // Wraps the eye longitude into [-180, 180) to match tile longitudes. Only one
            // 360-degree shift is applied.
            if ( longitude < -180 ) {
                longitude += 360;
            }
            else if ( longitude >= 180 ) {
                longitude -= 360;
            }
            double latitude = pointLL.getY();

            double adjLongitude = longitude;
            double adjLatitude = latitude;

            // Adjust longitude depending on tile corners.
            if (adjLongitude < block.getLonMin()) {
                adjLongitude = block.getLonMin();
            }
            else if (adjLongitude > block.getLonMax()) {
                adjLongitude = block.getLonMax();
            }

            // Adjust latitude depending on tile corners.
            if (adjLatitude < block.getLatMin()) {
                adjLatitude = block.getLatMin();
            }
            else if (adjLatitude > block.getLatMax()) {
                adjLatitude = block.getLatMax();
            }

            // Transform to geocentric coordinates.
            pointLL = new OPoint3D(adjLongitude, adjLatitude, 0.0, false);
            // Elevation 0 is used, so the distance is measured to the ellipsoid surface, not to
            // the tile's height range.
            OPoint3D pointXYZ = CRSTransform.transformPoint(pointLL, "4326", "4978");

            // Compute the distance to the eye point.
            double distance = pointXYZ.getDistance(viewProj.getOrigin());

            // Compute the pixel size at the given distance from the origin.
            double pixelSize = viewProj.getRaster().getPixelSizeAtDistance(distance);

            // Select the level matching the pixel size.
            int validLevelCount = selectLevel(this.levelCount, this.bottomPixelSize, pixelSize);
            if (block.getLevelIndex() > validLevelCount) {
                // This block is too coarse.
                return true;
            }
            // Display this block.
            return false;
        }
        // With any other raster type, tiles below level 3 are never split.
        return false;
    }

    /**
     * Splits a block into its children and adds them to the given list.
     *
     * @param viewRequest the view information that determines which blocks should be displayed
     * @param modelBlock the model block from the DataModelCollection
     * @param blocks     list receiving the child blocks
     * @param split      set to false
     * @return always true
     */
    public final boolean splitBlock(ViewRequest viewRequest, DataModelBlock modelBlock, ArrayList<DataModelBlock> blocks, MBoolean split)
    {
        // Split is always cleared. The true return means the block is replaced by its children.
        split.set(false);
        // subdivide caches its children, so repeated splits of one tile add the same four objects.
        EllipsoidTile block = (EllipsoidTile) modelBlock;

        // Split the current block into 4 new blocks.
        EllipsoidTile[] children = block.subdivide(true);

        // Add the new blocks to the list.
        if (children != null) {
            EllipsoidTile[] blockArray = children;
            int size = children.length;
            // Children are added in subdivide's order: (2x,2y), (2x+1,2y), (2x,2y+1), (2x+1,2y+1).
            for (int i = 0; i < size; i++) {
                EllipsoidTile subBlock = blockArray[i];
                blocks.add(subBlock);
            }
        }

        // Block split.
        return true;
    }
}
