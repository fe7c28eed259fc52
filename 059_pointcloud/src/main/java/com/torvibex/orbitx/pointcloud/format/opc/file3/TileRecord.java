package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility methods to write, read and decode tiles.
 *
 */
final class TileRecord {

    /** Not instantiable. */
    private TileRecord() {
        
        super();
    }
    
    /**
     * Write the index of a tile index list.
     *
     * @param tile the tile index to write
     * @param stream the output stream to write to
     * @exception Exception if an error occurs
     */
    static void writeIndex(TileIndex tile, OutputStream stream)
            throws Exception {

        // Each entry takes 16 bytes: x, y and z grid index, then the point count, as little-endian
        // ints.
        int x = tile.getGridIndex().x;
        int y = tile.getGridIndex().y;
        int t = tile.getGridIndex().z;
        EndianWriter.LITTLE.writeStreamInt(stream, x);
        EndianWriter.LITTLE.writeStreamInt(stream, y);
        EndianWriter.LITTLE.writeStreamInt(stream, t);
        EndianWriter.LITTLE.writeStreamInt(stream, tile.getPointCount());
    }

    /**
     * Read the index of a tile index list.
     *
     * @param tile the returned tile index
     * @param level the level of the tile
     * @param stream the input stream to read from
     * @param index the index of the tile among the siblings
     * @param pointIndex the index of the first point of the tile file
     * @exception Exception if an error occurs
     */
    static void readIndex(TileIndex tile, int level, InputStream stream,
            int index, long pointIndex)
            throws Exception {

        // Level, sibling index and first point index are not stored in the entry; the caller
        // supplies them.
        tile.setLevel(level);
        tile.setIndex(index);
        tile.getGridIndex().x = EndianReader.LITTLE.readStreamInt(stream);
        tile.getGridIndex().y = EndianReader.LITTLE.readStreamInt(stream);
        tile.getGridIndex().z = EndianReader.LITTLE.readStreamInt(stream);
        tile.setPointCount(EndianReader.LITTLE.readStreamInt(stream));
        tile.setPointIndex(pointIndex);
    }
    
    /**
     * Get the squared distance of a tile to a point.
     *
     * @param tile the tile
     * @param point the point
     * @return the squared distance
     */
    static int squaredDistance(TileIndex tile, GridPoint3D point) {

        // Distances are in grid units; squaring avoids a square root when only the ordering
        // matters.
        int dx = tile.getGridIndex().x - point.x;
        int dy = tile.getGridIndex().y - point.y;
        int dz = tile.getGridIndex().z - point.z;
        return dx*dx + dy*dy + dz*dz;
    }
    
    /**
     * Sort a tile list by the distance of the tiles to a point.
     *
     * @param tiles the tile list to sort
     * @param point the point
     */
    static void sortByDistance(ArrayList<TileIndex> tiles, GridPoint3D point) {

        Collections.sort(tiles, new TileDistanceSorter(point));
    }

    /**
     * Halve a grid coordinate, rounding negative values down.
     *
     * @param value the grid coordinate value
     * @return the halved value
     */
    private static int halveFloor(int value) {
        
        // With division truncating toward zero, -3 gives -4 / 2 = -2 and -2 gives -3 / 2 = -1, the
        // floor of the half; 3 gives 1.
        if (value < 0)
            return Numbers.divInt(value - 1, 2);
        return Numbers.divInt(value, 2);
    }
    
    /**
     * Get the parent grid point of a grid point by halving its coordinates.
     *
     * @param point the point
     * @return the parent grid point
     */
    static GridPoint3D halve(GridPoint3D point) {
        
        int x = halveFloor(point.x);
        int y = halveFloor(point.y);
        int t = halveFloor(point.z);
        return new GridPoint3D(x, y, t);
    }
    
    /**
     * Read the selected attribute values from a tile and run a process on them.
     *
     * @param reader the point cloud reader
     * @param request the read request
     * @param mask the attribute mask
     * @param level the level to read
     * @param tile the tile to read
     * @param pointFirst the index of the first point in the tile to read
     * @param pointCount the number of points in the tile to read
     * @param buffer the tile read buffers
     * @param processor the point processor
     * @param selectionType the selection type cf. PointCloudSelectionParameters
     * @param outsideType the outside type cf. PointCloudSelectionParameters
     * @param maskReader the selection mask attribute reader
     * @param maskValue the selection mask value
     * @exception Exception if an error occurs
     */
    static void readTilePoints(
            FileReader reader, ReadRequest request, AttributeMask mask,
            int level, TileIndex tile, int pointFirst, int pointCount,
            TileReadBuffer buffer, PointCloudProcessor processor,
            int selectionType, int outsideType,
            ExternalAttributeReader maskReader, AttributeValue maskValue)
            throws Exception {
        
        // Read the tile data.
        GeometryReader geometryReader = null;
        // The geometry and attribute data of the requested point range are loaded into the buffers
        // first; attribute i uses buffer slot i.
        if (request.readGeometry()) {
            geometryReader = reader.getGeometryReader(level);
            geometryReader.readTileData(
                    tile, Numbers.intToLong(pointFirst), pointCount, buffer, request);
        }
        ArrayList<AttributeReader> attributeReaders = mask.readers;
        for (int i = 0; i < attributeReaders.size(); i++) {
            AttributeReader attributeReader = attributeReaders.get(i);
            attributeReader.readTile(level, tile, Numbers.intToLong(pointFirst),
                    pointCount, buffer, i, request);
        }
        int thinning = request.getThinning();
        // A thinning of 0 or 1 means every point is kept.
        if (thinning < 2) thinning = 0;
        
        // There is a deletion mask file reader: prepare to use it.
        ExternalAttributeReader deleteMaskReader = reader.getDeleteFileReader();
        // When deleted points are requested, the deletion mask is ignored.
        if (request.readDeleted())
            deleteMaskReader = null;
        // The deletion mask needs a value holder even when no selection mask value was passed.
        if ((deleteMaskReader != null) && (maskValue == null))
            maskValue = new AttributeValue();
        ExternalAttributeReaderCursor deleteMaskCursor = null;
        if (deleteMaskReader != null)
            deleteMaskCursor = deleteMaskReader.getCursor();
        
        // There is a selection mask file reader: prepare to use it.
        ExternalAttributeReaderCursor selectionMaskCursor = null;
        if (maskReader != null)
            selectionMaskCursor = maskReader.getCursor();
        
        // Store each decoded point and process it.
        CloudPoint point = CloudPoint.createWithAttributes(mask.attributes);
        for (int i = 0; i < pointCount; i++) {
            
            // Ignore this point if it is deleted or not selected and should be skipped.
            long pointIndex = Numbers.addLongInt(tile.getPointIndex(), pointFirst + i);
            if ((thinning == 0) || (Numbers.compareLong(
                    pointIndex % thinning, 0L) == 0)) {
                boolean visible = true;
                boolean selected = false;
                if (maskReader != null) {
                    maskReader.readValue(level, pointIndex, maskValue, selectionMaskCursor);
                    // The selection flag is copied out before the deletion mask read reuses
                    // maskValue.
                    selected = maskValue.getBoolean();
                    visible = PointCloudSelectionParameters.isPointVisible(selected, selectionType, outsideType);
                }
                if (visible) {
                    boolean deleted = false;
                    if (deleteMaskReader != null) {
                        deleteMaskReader.readValue(level, pointIndex, maskValue, deleteMaskCursor);
                        deleted = maskValue.getBoolean();
                    }
                    if (!deleted) {
                        
                        // Decode the point.
                        point.setIndex(pointIndex);
                        if (request.readGeometry())
                            geometryReader.decodePoint(tile, buffer, i, point);
                        for (int j = 0; j < attributeReaders.size(); j++) {
                            AttributeReader attributeReader = attributeReaders.get(j);
                            attributeReader.readPoint(level, buffer, j, i, point);
                        }
                        
                        // Store the selection of the point.
                        point.setSelected(selected);

                        // Run the required process.
                        processor.processPoint(point);
                    }
                }
            }
        }
    }

    /**
     * Read all the selected attribute values from a tile and run a process on them.
     *
     * @param reader the point cloud reader
     * @param request the read request
     * @param mask the attribute mask
     * @param level the level to read
     * @param tile the tile to read
     * @param buffer the buffer to read from
     * @param processor the point processor
     * @exception Exception if an error occurs
     */
    static void readTilePoints(
            FileReader reader, ReadRequest request, AttributeMask mask,
            int level, TileIndex tile, TileReadBuffer buffer,
            PointCloudProcessor processor)
            throws Exception {
        
        // This covers the whole tile with no selection mask; types 0 and 0 match what OPCSelection
        // returns for a null selection.
        readTilePoints(reader, request, mask, level, tile,
                0, tile.getPointCount(), buffer, processor, 0, 0, null, null);
    }

    /**
     * Read the selected attribute values from a tile, and return them in a point list.
     *
     * @param reader the point cloud reader
     * @param request the read request
     * @param mask the attribute mask
     * @param level the level to read
     * @param tile the tile to read
     * @param pointFirst the index of the first point to read in the tile
     * @param pointCount the number of points of the tile to read
     * @param buffer the buffer to read from
     * @param contents the file contents to read from
     * @return the point list, or null if the contents are unavailable
     * @exception Exception if an error occurs
     */
    static CloudPointList readTilePointList(
            FileReader reader, ReadRequest request, AttributeMask mask,
            int level, TileIndex tile, int pointFirst, int pointCount,
            TileReadBuffer buffer, FileContents contents)
            throws Exception {
        
        // Request reading the index and the selected attributes from the file.
        if (request.readGeometry()) {
            // These only request data into contents; decoding waits until contents report the data
            // as available.
            GeometryReader geometryReader = reader.getGeometryReader(level);
            geometryReader.requestTileData(tile, Numbers.intToLong(pointFirst),
                    pointCount, buffer, request, contents);
        }
        ArrayList<AttributeReader> attributeReaders = mask.readers;
        for (int i = 0; i < attributeReaders.size(); i++) {
            AttributeReader attributeReader = attributeReaders.get(i);
            attributeReader.readTileWithContents(
                    level, tile, Numbers.intToLong(pointFirst),
                    pointCount, buffer, i, request, contents);
        }
        
        // Return null if the data is unavailable.
        if (!contents.isAvailable())
            return null;
        
        // Store each decoded point.
        GeometryReader geometryReader = null;
        if (request.readGeometry())
            geometryReader = reader.getGeometryReader(level);
        int thinning = request.getThinning();
        if (thinning < 2) thinning = 0;
        CloudPointList pointList = new CloudPointList(new ArrayList<CloudPoint>(pointCount));
        for (int i = 0; i < pointCount; i++) {
            CloudPoint point = CloudPoint.createWithAttributes(mask.attributes);
            // Thinning counts from the first requested point: with thinning 3, points 0, 3, 6… of
            // the range are kept.
            if ((thinning == 0) || (i % thinning == 0)) {
                
                // Decode the point.
                point.setIndex(Numbers.addLongInt(tile.getPointIndex(), pointFirst + i));
                if (request.readGeometry())
                    geometryReader.decodePoint(tile, buffer, i, point);
                for (int j = 0; j < attributeReaders.size(); j++) {
                    AttributeReader attributeReader = attributeReaders.get(j);
                    attributeReader.readPoint(level, buffer, j, i, point);
                }
                // Each kept point is its own object, so the list entries are independent.
                pointList.getList().add(point);
            }
        }
        return pointList;
    }
}
