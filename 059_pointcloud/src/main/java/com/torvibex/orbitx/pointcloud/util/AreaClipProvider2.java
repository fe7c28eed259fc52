package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.awt.geom.Area;

/**
 * A {@link PointCloudProvider provider} that clips an area.
 * This providers uses a
 * {@link PointCloudReader reader} to
 * retrieve the tile index, select the tiles intersected by the
 * clip area, and then select all points that are inside the area.
 * This type of provider can be used to clip cloudpoint on a
 * given area.
 *
 */

public final class AreaClipProvider2 implements PointCloudProvider {

    /** The current provider SRC crs. */

    private String srcCrs;

    /**
     * The cloudpoint reader.
     */

    private PointCloudReader reader;

    /**
     * The target CRS.
      */

    private String dstCrs;

    /**
     * The area to use to clip.
     */

    private Area clipArea;

    /**
     * The CRS transform required to convert from the provider
     * CRS to the target CRS.
     */

    private CRSTransform transform;

    /**
     * The current provider tile indexes.
     */

    private TileIndex tileIndexes[];

    /**
     * The current tile position.
     */

    private int tilePosition;

    /**
     * A tile point buffer.
     */

    private CloudPointList buffer;

    /**
     * The current buffer position.
     */

    private int bufferPosition;

    /**
     * Default constructor.
     * The area MUST be in the target CRS.
     * @param srcCrs the source tile CRS
     * @param reader the source reader to clip.
     * @param dstCrs the CRS to use to match with the area CRS.
     * @param clipArea the area to use for clipping
     * @throws Exception if an error occurs.
     */

    public AreaClipProvider2(String srcCrs, PointCloudReader reader, String  dstCrs, Area clipArea) throws Exception {

        this.srcCrs = srcCrs;
        this.reader = reader;
        this.dstCrs = dstCrs;

        this.clipArea = clipArea;

        // The result is null when no conversion is needed. nextPoint checks for null before
        // transforming.
        transform = CRSTransform.isNeeded(this.srcCrs, this.dstCrs);
        // Tiles are selected by the bounding box of the area, so a selected tile may still hold
        // points outside the area. Each point is tested again in nextPoint.
        tileIndexes = this.reader.getTileIndexesBox2D(this.srcCrs, this.dstCrs, SpatialBounds.fromRectangle(this.clipArea.getBounds2D()), 0.0);

        // -1 with an empty buffer makes the first nextPoint call advance to tile 0 and load it.
        tilePosition = -1;
        buffer = new CloudPointList(null);
        bufferPosition = 0;

    }

    /**
     * The reader is left open here; it stays with the caller.
     */
    @Override
    public final void close() {

    }

    @Override
    public final void rewind() throws Exception {

        // Rewinding reloads from the first tile on the next call. The tile index list is kept, not
        // recomputed.
        tilePosition = -1;
        buffer.clear();
        bufferPosition = 0;

    }

    @Override
    public final PointCloudReader hasReader() {
        return reader;
    }

    @Override

    public final PointAttribute[] getPointAttributes() throws Exception {
        return reader.getPointAttributes();
    }

    @Override
    public final boolean hasPointData(String attrName) throws Exception {
        return reader.hasPointData(attrName);
    }

    @Override
    public final long getPointCountEstimate() throws Exception {
        // This is the reader's count, not the clipped count, so it can exceed the number of points
        // returned.
        return reader.getPointCount();
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {

        CloudPoint point;
        double x, y;

        while (true) {

            // Once all tiles are consumed, tilePosition stays at the array length, so later calls
            // return null without reading again.
            if (tilePosition >= tileIndexes.length) {
                return null;
            }

            // A loop rather than an if, so tiles that yield no points are passed over.
            while (bufferPosition >= buffer.size()) {

                tilePosition++;
                if (tilePosition >= tileIndexes.length) {
                    return null;
                }

                buffer.clear();
                // The buffer collects copies of the tile points, so it is cleared first to hold
                // only the current tile.
                reader.readTilePoints(tileIndexes[tilePosition], ReadRequest.READ_ALL, buffer);
                bufferPosition = 0;

            }

            point = buffer.getList().get(bufferPosition);
            bufferPosition++;

            x = point.getX();
            y = point.getY();
            if (transform != null) {
                // transform x,y to crs
                Coord3dDouble cd = new Coord3dDouble(x, y, point.getZ());
                transform.transformTo(cd, cd);
                x = cd.getX();
                y = cd.getY();
            }

            // The test uses destination CRS coordinates, matching the CRS the area must be given
            // in.
            if (clipArea.contains(x, y)) {
                return point;
            }

        }

      }

    @Override
    public final long skipPoints(long count) throws Exception {
        return StandardProvider.doLazySkipPoints(this, count);
    }

}
