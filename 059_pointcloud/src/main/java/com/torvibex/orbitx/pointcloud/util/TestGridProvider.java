package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * A test generator of points as a grid.
 * The points are coloured red or green in a checkerboard pattern
 * of 64 by 64 cells.
 */
public final class TestGridProvider implements PointCloudProvider {

    /**
     * width and height are cell counts, not map units. The transform maps a column and row to a
     * position.
     */
    private int width, height;
    private AffineTransform transform;

    private int currentColumn, currentRow;


    /**
     * Create a test provider which stores nodes in a grid with the
     * given width and height.
     */
    public TestGridProvider(int width, int height, AffineTransform transform)
            throws Exception {
        this.width = width;
        this.height = height;
        this.transform = transform;
        Message.print("TestGridProvider", "Opening test grid " + width + "x" + height);
        this.rewind();
    }



    @Override
    public final void rewind() throws Exception {
        this.currentColumn = 0;
        this.currentRow = 0;
    }



    @Override
    public final PointCloudReader hasReader() {
        // No reader is offered. Points are only available through nextPoint().
        return null;
    }



    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        // No pre-determined format, but it is determined by
        // what the points returned by nextPoint() have, such as
        // intensity and color values.
        return null;
    }



    @Override
    public final boolean hasPointData(String sa)
            throws Exception {
        // Only colour is reported. Intensity is passed as 0 on every point and not advertised, so
        // StandardWriters will not write it.
        if (sa.equalsIgnoreCase(StandardAttributes.COLOR.getName())) {
            return true;
        }

        return false;
    }



    @Override
    public final CloudPoint nextPoint() throws Exception {


        // Once currentRow reaches height, every call returns null until rewind().
        if (currentRow >= height) {
            return null;
        }

        // Cell indices are from 0 to width-1, height-1 i.e. counting,
        // not coordinates. The transform converts them to a position.
        // The red/green colour pattern is created for a cell.

        long nodeIndex = (long) currentRow * width + currentColumn;

        // The index is computed in long so that large grids cannot overflow int. Each point has z
        // 10.0. For cell (130, 70): 130/64 = 2 and 70/64 = 1, so the sum 3 is odd and the point is
        // green.
        CloudPoint point = CloudPoint.create(nodeIndex, Transforms.transformX(transform, currentColumn, currentRow), Transforms.transformY(transform, currentColumn,
                currentRow),
                10.0, ((currentColumn / 64) + (currentRow / 64)) % 2 == 0 ? Color.RED.getRGB() : Color.GREEN.getRGB(), 0);


        currentColumn++;

        // Points are emitted row by row, and the column wraps to 0 at the end of each row.
        if (currentColumn >= width) {
            currentColumn = 0;
            currentRow++;
        }


        return point;

    }



    @Override
    public final long skipPoints(long skipCount) throws Exception {

        long count = skipCount;
        while (count > 0) {
            nextPoint();
            count--;
        }

        // Returns skipCount as given, whether or not that many points remained.
        return skipCount;

    }



    @Override
    public final long getPointCountEstimate() throws Exception {

        // Cast before multiplying so the product is computed in long. 4096 * 4096 = 16,777,216.
        return (long) width * height;

    }



    @Override
    public final void close() {
    }




    /**
     * Test to see if the given file name ends with '.test_grid'.
     */
    public static boolean canOpen(String fileName) {

        // Only the suffix is checked, ignoring case, and the file itself is never read.
        if (fileName.toLowerCase().endsWith(".test_grid")) {
            return true;
        }

        return false;

    }



    /**
     * Open the given fixed 4k resolution grid and return a test provider.
     */
    public static TestGridProvider open(String fileName)
            throws Exception {

        // A 4096 x 4096 grid with cells of 0.015625 units, so 64 units
        // wide, with its origin at (100000, 200000) and y pointing down.

        AffineTransform transform = new AffineTransform(
                0.015625, 0.0, 0.0, -0.015625, 100000.0, 200000.0);

        // Row 4095 maps to y = 200000 - 4095 * 0.015625 = 199936.015625.
        return new TestGridProvider(4096, 4096, transform);

    }



}
