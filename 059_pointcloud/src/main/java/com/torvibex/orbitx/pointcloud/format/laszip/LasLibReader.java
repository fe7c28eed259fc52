/*
 * Reads LAS and LAZ point clouds through a native LasZip library reached by JNA, exposing them as
 * a flat list of fixed-size tiles. The constructor creates and opens a native handle, maps the
 * header, derives the spatial bounds, and probes the first points to choose an 8-bit or 16-bit
 * color interpretation. Every tile or index query ends in readPointRange, which seeks the native
 * reader under readLock, converts each native point into one reused CloudPoint and forwards it
 * when it lies inside the bounds. close releases the handle, and afterwards the reader cannot be
 * used.
 */
package com.torvibex.orbitx.pointcloud.format.laszip;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.format.las.file.PointRecordFormat;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.ColorSampleTypeChecker;
import com.torvibex.orbitx.pointcloud.util.StandardTileIterator;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.stream.EndianReader;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.util.Iterator;

/**
 * Reads LAS files using the LasZipLib library.
 */

public final class LasLibReader implements PointCloudReader {
    /**
     * Tiles are plain consecutive slices of this many points, and tile i starts at point i *
     * TILE_SIZE.
     */
    private static final int TILE_SIZE = 10000;
    private static final Object LOCK = new Object();

    private String filePath;
    /**
     * Serializes seek-and-read sequences on the single native handle, whose current point is
     * shared state.
     */
    private Object readLock = new Object();

    private Pointer handle;
    private Structure_laszip_header header;
    private boolean checkSpatialBounds;
    private SpatialBounds bounds;
    /**
     * Holds 0 for no usable color, or 8 or 16 for the bits per channel. The constructor sets it,
     * and readPointRange uses it.
     */
    private int colorDepth;

    public static boolean isAvailable() {
        synchronized(LOCK) {
            return LasZipLib.getLibrary() != null;
        }
    }

    /**
     * The byte at offset 104 of a LAS header is the point data format, and LAZ files mark
     * compression by setting its high bit. Files shorter than 200 bytes are rejected before this
     * byte is read.
     */
    public static boolean isLazFile(String path) throws Exception {
        long length = FileSystem.getFileLength(path);
        if (length < 200)
            return false;
        byte[] bytes = FileSystem.readFilePart(path, 104, 1);
        FileSystem.releaseFile(path);
        int format = EndianReader.LITTLE.readBufferByte(bytes, 0);
        if ((format & 0b1000_0000) == 0b1000_0000)
            return true;
        return false;
    }

    private void checkError(int error) throws RuntimeException {
        if (error != 0)
            throw new RuntimeException("LasLibReader : LasZip error " + error + " on file '" + filePath + "'");
    }

    public LasLibReader(String aFilePath) throws Exception {
        if (!new File(aFilePath).exists())
            throw new RuntimeException("LasLibReader : File '" + aFilePath + "' not found");
        filePath = aFilePath;

        LasZipDll zip = LasZipLib.getLibrary();
        if (zip == null)
            throw new RuntimeException("LasLibReader : The LazZip library is not available for opening '" + aFilePath + "'");

        // The native create call returns the new handle through this reference, and every later
        // native call uses that handle.
        PointerByReference pp = new PointerByReference();
        checkError(zip.laszip_create(pp));
        handle = pp.getValue();

        IntByReference compressed = new IntByReference(0);
        if (zip.laszip_open_reader(handle, aFilePath, compressed) != 0)
            checkError(zip.laszip_open_reader(handle, aFilePath, compressed));

        pp = new PointerByReference();
        checkError(zip.laszip_get_header_pointer(handle, pp));
        // The header structure is mapped onto native memory owned by the handle, so it is valid
        // only until close.
        header = new Structure_laszip_header(pp.getValue());

        Message.print("LasLibReader","Opened LAS file '" + aFilePath + "', version " +
            header.version_major + "." + header.version_minor);
        Message.print("LasLibReader","File contains " + getPointCount() + " points of type " +
            header.point_data_format);

        bounds = new SpatialBounds();
        // The bounds come from the header's min and max values, not from the points themselves.
        bounds.addXYZ(header.min_x, header.min_y, header.min_z);
        bounds.addXYZ(header.max_x, header.max_y, header.max_z);

        // do not clip to bounds that are flat in any direction
        checkSpatialBounds = true;
        // A box with zero extent on any axis would reject most points, so clipping is turned off
        // in that case.
        if (bounds.hasZeroSizeX())
            checkSpatialBounds = false;
        if (bounds.hasZeroSizeY())
            checkSpatialBounds = false;
        if (bounds.hasZeroSizeZ())
            checkSpatialBounds = false;

        Message.print("LasLibReader","File spatial bounds are " + bounds);
        Message.print("LasLibReader","Clipping points to file bounds? " + checkSpatialBounds);

        // The color depth is guessed by reading up to the first 100 points twice, once with each
        // depth set, because readPointRange reads colorDepth. 16-bit wins if that pass finds
        // color, then 8-bit is tried, and otherwise color is ignored.
        if (hasPointData(StandardAttributes.COLOR.getName())) {
            long testCount = Math.min(100, getPointCount());
            colorDepth = 8;
            ColorSampleTypeChecker checker8 = new ColorSampleTypeChecker();
            readPointRange(0, testCount, checker8);
            colorDepth = 16;
            ColorSampleTypeChecker checker16 = new ColorSampleTypeChecker();
            readPointRange(0, testCount, checker16);
            if (checker16.hasColor())
                colorDepth = 16;
            else if (checker8.hasColor())
                colorDepth = 8;
            else
                colorDepth = 0;
        }
    }

    @Override
    public final void close() {
        // The handle is reset to null, so a second close does nothing.
        if (handle != null) {
            LasZipDll zip = LasZipLib.getLibrary();
            zip.laszip_close_reader(handle);
            zip.laszip_destroy(handle);
            handle = null;
        }
    }

    public final boolean isCheckSpatialBounds() {
        return checkSpatialBounds;
    }

    public final void setCheckSpatialBounds(boolean checkSpatialBounds) {
        this.checkSpatialBounds = checkSpatialBounds;
    }

    @Override
    public final String getCRS() {
        return null;
    }

    /**
     * The attribute list depends only on the header's point data format.
     */
    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        return PointRecordFormat.getAttributes(header.point_data_format);
    }

    @Override
    public final AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception {
        return null;
    }

    @Override
    public final AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception {
        return null;
    }

    @Override
    public final boolean hasPointData(String pointAttribute) throws Exception {
        return PointRecordFormat.hasAttribute(header.point_data_format, pointAttribute);
    }

    @Override
    public final boolean supportsMultiResolution() {
        return false;
    }

    @Override
    public final boolean hasMultiResolution() {
        return false;
    }

    @Override
    public final void makeMultiResolution(ProgressMonitor progress) throws Exception {
        throw new RuntimeException("LasLibReader : Cannot make multiresolution");
    }

    @Override
    public final long getPointCount() throws Exception {
        // The legacy 32-bit count is read as unsigned, so a stored -1 gives 4294967295. When it is
        // zero, the 64-bit extended count is used instead.
        if (header.number_of_point_records != 0)
            return 0x0 | (header.number_of_point_records & 0xFFFFFFFFL);
        else
            return header.extended_number_of_point_records;
    }

    @Override
    public final SpatialBounds getPointBounds() throws Exception {
        return bounds.copy();
    }

    @Override
    public final TileIndex[] getAllTileIndexes(boolean highResolution) throws Exception {
        long pointCount = getPointCount();
        // The tile count is rounded up: 25000 points give (24999/10000)+1 = 3 tiles, and the last
        // is trimmed to 25000-20000 = 5000 points. With zero points the division yields 0, so one
        // empty tile is returned.
        int tileCount = (int)((pointCount-1)/TILE_SIZE+1);
        TileIndex[] tiles = new TileIndex[tileCount];
        for (int i = 0; i < tileCount; i++)
            tiles[i] = new TileIndex(0, i, null, i*(long)TILE_SIZE, TILE_SIZE);
        tiles[tileCount-1].setPointCount((int)(pointCount-(tileCount-1)*(long)TILE_SIZE));
        return tiles;
    }

    @Override
    public final Iterator<TileIndex> getTileIndexIterator(boolean highResolution) throws Exception {
        return new StandardTileIterator(getAllTileIndexes(highResolution));
    }

    /**
     * The file has no spatial index, so the box and view queries ignore their arguments and return
     * every tile.
     */
    @Override
    public final TileIndex[] getTileIndexesBox2D(String dimension1, String dimension2,
                                                 SpatialBounds bounds, double minSize) throws Exception {
        return getAllTileIndexes(true);
    }

    @Override
    public final TileIndex[] getTileIndexesBox3D(String verticalDimension, String horizontalDimension,
                                                 SpatialBounds bounds, double minSize) throws Exception {
        return getAllTileIndexes(true);
    }

    @Override
    public final TileIndex[] getTileIndexesView3D(String verticalDimension, ViewDefinition view,
                                                  DistanceRange range, Object[] viewPoints) throws Exception {
        return getAllTileIndexes(true);
    }

    @Override
    public final int getTilePointCount(TileIndex tileIndex) throws Exception {
        // For example, with 25000 points, tile 2 starts at 20000, and because 30000 exceeds the
        // count, 5000 points are left.
        long first = tileIndex.getIndex()*(long)TILE_SIZE;
        long left = TILE_SIZE;
        if (first+TILE_SIZE > getPointCount())
            left = getPointCount()-first;
        return (int)left;
    }

    @Override
    public final void readTilePoints(TileIndex tileIndex, ReadRequest request,
                                     PointCloudProcessor renderer) throws Exception {
        readSomeTilePoints(tileIndex, 0, getTilePointCount(tileIndex), request, renderer);
    }

    @Override
    public final void readSomeTilePoints(TileIndex tileIndex, int firstPointInTile, int pointCount,
                                         ReadRequest request, PointCloudProcessor renderer)
        throws Exception {
        readPointRange(tileIndex.getIndex()*(long)TILE_SIZE+firstPointInTile, pointCount, renderer);
    }

    @Override
    public final CloudPoint[] getTilePoints(long[] indexes, ReadRequest request) throws Exception {
        // Each index is read as a one-point range. An entry stays null when that point is dropped
        // by the bounds check, because then the list does not hold exactly one point.
        CloudPoint[] points = new CloudPoint[indexes.length];
        CloudPointList list = new CloudPointList(null);
        for (int i = 0; i < indexes.length; i++) {
            list.getList().clear();
            readPointRange(indexes[i], 1, list);
            if (list.getList().size() == 1)
                points[i] = list.getList().get(0);
        }
        return points;
    }

    /**
     * 8-bit colors take the low byte of each channel, and 16-bit colors take the high byte. For
     * example, r=0x1234, g=0x5678 and b=0x9ABC give 0x12569A.
     */
    private static int combineRgb(int r, int g, int b, int colorDepth) {
        if (colorDepth == 8)
            return ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
        return ((r&0xFF00)<<8) | (g&0xFF00) | ((b>>8)&0xFF);
    }

    /**
     * Clipping applies only when it is enabled and the bounds are valid, and otherwise every point
     * passes.
     */
    private boolean isInsideBounds(CloudPoint point) {
        if (checkSpatialBounds && bounds.isValid())
            return bounds.containsXYZ(point.getX(), point.getY(), point.getZ());
        return true;
    }

    /**
     * Reads a given range of points from the file.
     *
     * @param startIndex   First point to read
     * @param pointCount   Number of points to read
     * @param processor    Where to send the points
     */

    private void readPointRange(long startIndex, long pointCount, PointCloudProcessor processor)
        throws Exception {
        if (pointCount <= 0)
            return;
        if (processor == null)
            return;

        // One CloudPoint and one value array are reused for every point, so processors receive the
        // same object on each call.
        CloudPoint point = new CloudPoint();
        PointAttribute[] attributes = getPointAttributes();
        AttributeValue[] values = new AttributeValue[attributes.length];
        for (int i = 0; i < values.length; i++)
            values[i] = AttributeValue.createDefault(attributes[i].getType());
        point.setAttributes(attributes, values);

        boolean hasColor = colorDepth > 0;
        // The GPS time value is looked up once before the loop, and stays null when the format has
        // no GPS time.
        int gpsIndex = PointAttribute.indexOf(attributes, StandardAttributes.GPS_TIME);
        AttributeValue gpsValue = gpsIndex < 0 ? null : values[gpsIndex];
        int classIndex = PointAttribute.indexOf(attributes, StandardAttributes.CLASSIFICATION);

        LasZipDll zip = LasZipLib.getLibrary();
        PointerByReference pp = new PointerByReference();
        checkError(zip.laszip_get_point_pointer(handle, pp));
        Structure_laszip_point stp = new Structure_laszip_point(pp.getValue());
        // The seek and the following reads must not interleave with another thread's range, or
        // points would come from the wrong position.
        synchronized(readLock) {
            checkError(zip.laszip_seek_point(handle, startIndex));

            for (long i = 0; i < pointCount; i++) {
                checkError(zip.laszip_read_point(handle));
                // The mapped point structure is refreshed after each native read, before its
                // fields are used.
                stp.refresh();
                // Real coordinates are offset plus scale times the stored integer. For example,
                // 500000 + 0.01 * 12345 gives 500123.45.
                point.setX(header.x_offset + header.x_scale_factor * stp.X);
                point.setY(header.y_offset + header.y_scale_factor * stp.Y);
                point.setZ(header.z_offset + header.z_scale_factor * stp.Z);
                point.setIntensity(stp.intensity);
                if (hasColor)
                    point.setColor(combineRgb(stp.rgb0, stp.rgb1, stp.rgb2, colorDepth));
                if (gpsValue != null)
                    gpsValue.setFloat8(stp.gps_time);
                if (classIndex > 0)
                    point.getAttributeValue(classIndex).setInt1(stp.classification);
                // Each point gets its absolute file index, counted from startIndex.
                point.setIndex(startIndex++);
                if (isInsideBounds(point))
                    processor.processPoint(point);
            }
        }
    }
}
