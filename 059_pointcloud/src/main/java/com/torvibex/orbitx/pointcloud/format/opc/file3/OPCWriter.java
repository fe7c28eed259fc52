/*
 * Converts a PointCloudProvider into an OPC3 container in several passes over temporary files.
 * write turns each source point into a record with the chosen attributes, appends it to the
 * level-0 block file of its tile, and counts tiles per axis. It then moves the grid so that no
 * index is negative. Each writeLevel call reads one level's block files, writes that level's tile
 * and block directories, geometry and attributes, and appends the kept points to the next level's
 * block files. blockFiles, blockStreams and blockBytes are shared by these steps, so each pass
 * must call openBlockFiles before addToBlock and closeBlockFiles after it.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Density;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.orbitx.pointcloud.util.TileDataFilterDensity;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a point cloud as an OPC3 container, the layout read by FileReader. Level 0 holds every
 * point at 6 bytes per position; each next level doubles the tile size and keeps one point per
 * 1/64 of a tile (CellMaker), at 3 bytes per position, until a level has a single tile. Within a
 * level, tiles are grouped in blocks of BLOCK_SCALE tiles per axis, and blocks, tiles and points
 * are stored in that order, so running totals give each block and tile its first tile and point.
 * <p>
 * The points are first spread over temporary block files, one per block of the level, from which
 * each level is written and the points of the next level are gathered.
 */
public final class OPCWriter {

    /** Tiles per block along each axis, stored as the file record flags. */
    private static final int BLOCK_SCALE = 8;

    /** The OPC format version, to which the licence bits are added. */
    private static final int FORMAT_VERSION = 3;

    /** The most levels written. */
    private static final int MAX_LEVELS = 24;

    /** The most temporary block files kept open at once. */
    private static final int MAX_OPEN_BLOCKS = 64;

    private WriteRequest request;
    private String fileName;
    private String basePath;

    private PointAttribute[] attributes;
    private int gpsTimeIndex;
    private Grid3D grid;
    /**
     * Tile size of level 0 in meters; for a geographic CRS, createGrid turns it into degrees for x
     * and y.
     */
    private double metricCellSize;

    /** The open temporary block files and their streams. */
    private TreeMap<GridPoint3D, BlockOutputStream> blockFiles;
    /**
     * The open streams are kept apart from blockFiles, so that at most MAX_OPEN_BLOCKS streams are
     * open while blockFiles keeps every block of the pass.
     */
    private TreeMap<GridPoint3D, OutputStream> blockStreams;
    /**
     * Bytes written to all block files of the current pass; the total is passed to
     * BlockOutputStream when a stream is opened or its room is checked.
     */
    private long blockBytes;

    /**
     * Create a writer.
     * @param request What to write
     * @param fileName The OPC file to create
     */
    public OPCWriter(WriteRequest request, String fileName) {
        this.request = request;
        this.fileName = fileName;
        // All temporary parts are named from this prefix, for example 'a.opc.parts.0.directory'
        // for the file 'a.opc'.
        this.basePath = fileName + ".parts";
    }

    /**
     * Write the file.
     * @param monitor Progress monitor, or null
     * @return Null when written, OPCFile.CANCELLED_BY_USER when cancelled
     * @throws Exception If writing fails
     */
    public final Code write(ProgressMonitor monitor) throws Exception {
        PointCloudProvider source = request.getPointCloud();
        String crs = request.getPointCloudCRS();
        Message.print("OPCWriter", "Writing OPC file '" + fileName + "' (crs " + crs + ")");

        // The attributes: color and intensity first, then the other attributes to write
        MBoolean writeColor = new MBoolean(false);
        MBoolean writeIntensity = new MBoolean(false);
        ArrayList<PointAttribute> extra = new ArrayList<>();
        StandardWriters.getWriteAttributes(fileName, request.getTargetOptions(), source, writeColor, writeIntensity, extra);
        // Color and intensity come first, and an extra attribute whose name is already in the list
        // is dropped, so names are unique.
        ArrayList<PointAttribute> list = new ArrayList<>();
        if (writeColor.get()) list.add(StandardAttributes.COLOR);
        if (writeIntensity.get()) list.add(StandardAttributes.INTENSITY);
        for (PointAttribute attribute : extra) {
            if (!PointAttribute.listHasAttributeName(list, attribute.getName())) list.add(attribute);
        }
        attributes = list.toArray(new PointAttribute[0]);
        gpsTimeIndex = PointAttribute.indexOfName(attributes, StandardAttributes.GPS_TIME.getName());
        for (int i = 0; i < attributes.length; i++) {
            Message.print("OPCWriter", "Attribute " + i + " is " + attributes[i]);
        }

        // The cell (tile) size in meters: as requested, else 1 m divided by the density factor
        metricCellSize = request.getCellSize();
        if (metricCellSize <= 0.0) {
            // A density factor of 4, for example, gives 0.25 m.
            metricCellSize = (request.getPointCloudDensity() == null) ? 1.0 : 1.0 / Density.getDensityFactor(request.getPointCloudDensity());
        }
        Message.print("OPCWriter", "The cell size is " + metricCellSize + " m");

        // Spread the points over the level 0 block files
        TreeMap<Integer, MLong> histogramX = new TreeMap<>();
        TreeMap<Integer, MLong> histogramY = new TreeMap<>();
        TreeMap<Integer, MLong> histogramZ = new TreeMap<>();
        openBlockFiles();
        long pointCount = 0;
        long estimate = source.getPointCountEstimate();
        // At least 1, so an empty or zero estimate still gives a valid task range.
        if (monitor != null) monitor.newTask(Settings.getLanguage("opc.write.points", "Reading points"), 0, Math.max(1, estimate));
        CRS fileCRS = (crs == null) ? null : CRS.findCRS(crs);
        CloudPoint point;
        CloudPoint record = CloudPoint.createWithAttributes(attributes);
        GridPoint3D tile = new GridPoint3D();
        while ((point = source.nextPoint()) != null) {
            // The grid is built from the first point read, which anchors its origin.
            if (grid == null) grid = createGrid(point, fileCRS != null && fileCRS.isGeoGraphic());
            toRecord(point, record);
            tile.x = grid.getTileIndexX(point.getX());
            tile.y = grid.getTileIndexY(point.getY());
            tile.z = grid.getTileIndexZ(point.getZ());
            addToBlock(0, tile, record);
            count(histogramX, tile.x);
            count(histogramY, tile.y);
            count(histogramZ, tile.z);
            pointCount++;
            // Progress and cancelling are checked every 10000 points; on cancel the level-0 block
            // files are deleted.
            if (monitor != null && (pointCount % 10000) == 0) {
                monitor.position(pointCount);
                if (monitor.shouldCancel() || monitor.shouldStop()) {
                    deleteBlockFiles(blockFiles);
                    return OPCFile.CANCELLED_BY_USER;
                }
            }
        }
        // Streams are closed before the shift, so every block file is complete.
        closeBlockFiles();
        Message.print("OPCWriter", "Read " + pointCount + " points");
        // Without points the histograms are empty, so the shift, which reads their first keys, is
        // skipped and a grid at the origin is used.
        if (grid == null) grid = new Grid3D(0, 0, 0, metricCellSize, metricCellSize, metricCellSize);
        else shiftGridToFirstBlock(histogramX, histogramY, histogramZ);

        // Write the levels, each from the block files of the previous one
        ArrayList<ContainerFilePart> parts = new ArrayList<>();
        // The attribute writers span all levels; their values are set up once here.
        EmbeddedAttributeWriter[] attributeWriters = new EmbeddedAttributeWriter[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            attributeWriters[a] = new EmbeddedAttributeWriter(basePath, attributes[a], a);
            attributeWriters[a].initValues();
        }
        // Starts with the level-0 block files; each pass replaces it with the block files gathered
        // for the next level.
        TreeMap<GridPoint3D, BlockOutputStream> levelBlocks = blockFiles;
        int levelCount = 0;
        for (int level = 0; level < MAX_LEVELS; level++) {
            if (monitor != null) monitor.newTask(Settings.getLanguage("opc.write.level", "Writing level") + " " + level, 0, Math.max(1, levelBlocks.size()));
            // The last allowed level gathers no next level.
            boolean lastLevel = (level == MAX_LEVELS - 1);
            // A fresh set for the next level's points is opened before writeLevel reads the
            // current set.
            openBlockFiles();
            int tileCount = writeLevel(level, levelBlocks, attributeWriters, parts, !lastLevel, monitor);
            closeBlockFiles();
            levelCount++;
            if (monitor != null && (monitor.shouldCancel() || monitor.shouldStop())) {
                // blockFiles now holds the next level's files; the current level's files were
                // already deleted by writeLevel.
                deleteBlockFiles(blockFiles);
                deleteParts(parts);
                return OPCFile.CANCELLED_BY_USER;
            }
            // A single tile (or none) ends the levels
            if (tileCount <= 1 || lastLevel) {
                // Deletes the gathered next-level files, which will not be written.
                deleteBlockFiles(blockFiles);
                break;
            }
            levelBlocks = blockFiles;
        }
        Message.print("OPCWriter", "Written " + levelCount + " levels");

        // The file record, with the licence bits of this product in the version
        FileRecord fileRecord = new FileRecord(FileReader.applyLicenseOffset(FORMAT_VERSION), (crs == null) ? "" : crs,
            levelCount, attributes.length, BLOCK_SCALE, metricCellSize, System.currentTimeMillis());
        // The file record is written after all levels because it stores the final level count.
        OutputStream os = new BufferedOutputStream(FileSystem.openOutputStream(basePath + ".file"), 1024);
        fileRecord.write(os);
        os.close();
        addPart(parts, "file", basePath + ".file");

        // The level 0 tile histograms
        TileHistogram.writeHistograms(basePath, 0, histogramX, histogramY, histogramZ, parts);

        // Assemble the container
        ContainerFile.createFromPartList(parts, true, fileName, "OPC3", monitor);
        Message.print("OPCWriter", "Written OPC file '" + fileName + "' with " + pointCount + " points");
        if (monitor != null) monitor.finishTaskWithMessage(Settings.getLanguage("opc.write.done", "Writing is done"));
        return null;
    }

    /**
     * The level 0 tile grid, with its origin on the cell below the first point. For a geographic
     * CRS the metric cell size is turned into degrees at the latitude of that point.
     */
    private Grid3D createGrid(CloudPoint first, boolean geographic) {
        double sizeX = metricCellSize;
        double sizeY = metricCellSize;
        if (geographic) {
            double metersPerDegree = 111319.49;
            sizeY = metricCellSize / metersPerDegree;
            // Example at latitude 60 with 1 m cells: sizeY is 1/111319.49 degrees and sizeX twice
            // that, since cos 60° is 0.5; the 0.01 floor bounds sizeX near the poles.
            sizeX = metricCellSize / (metersPerDegree * Math.max(0.01, Math.cos(Math.toRadians(first.getY()))));
        }
        // The origin snaps down to a cell edge: x 12.7 with size 1 gives 12, and x -0.3 gives -1.
        double x0 = Math.floor(first.getX() / sizeX) * sizeX;
        double y0 = Math.floor(first.getY() / sizeY) * sizeY;
        // Height always uses the metric size, even for a geographic CRS.
        double z0 = Math.floor(first.getZ() / metricCellSize) * metricCellSize;
        Message.print("OPCWriter", "The tile grid origin is (" + x0 + "," + y0 + "," + z0 + "), size (" + sizeX + "," + sizeY + "," + metricCellSize + ")");
        return new Grid3D(x0, y0, z0, sizeX, sizeY, metricCellSize);
    }

    /**
     * Move the grid origin down by whole blocks so that no tile index is negative. Parent indexes
     * round down, so a negative and a non-negative index never meet in one tile; with all
     * indexes at zero or more the levels end in a single tile. The block files, keyed by block,
     * and the histograms, keyed by tile, are keyed anew.
     */
    private void shiftGridToFirstBlock(TreeMap<Integer, MLong> histogramX, TreeMap<Integer, MLong> histogramY,
            TreeMap<Integer, MLong> histogramZ) {
        // The smallest block index on each axis, derived from the smallest tile index counted.
        int bx = BlockRecord.toBlockIndex(histogramX.firstKey(), BLOCK_SCALE);
        int by = BlockRecord.toBlockIndex(histogramY.firstKey(), BLOCK_SCALE);
        int bz = BlockRecord.toBlockIndex(histogramZ.firstKey(), BLOCK_SCALE);
        if (bx == 0 && by == 0 && bz == 0) return;
        // The origin moves by whole blocks; if bx is -3 it moves by -24 cells in x.
        grid = new Grid3D(grid.getX0() + bx * BLOCK_SCALE * grid.getCellSizeX(),
            grid.getY0() + by * BLOCK_SCALE * grid.getCellSizeY(),
            grid.getZ0() + bz * BLOCK_SCALE * grid.getCellSizeZ(),
            grid.getCellSizeX(), grid.getCellSizeY(), grid.getCellSizeZ());
        Message.print("OPCWriter", "The tile grid origin is moved to (" + grid.getX0() + "," + grid.getY0() + "," + grid.getZ0() + ")");
        TreeMap<GridPoint3D, BlockOutputStream> shifted = new TreeMap<>();
        for (Map.Entry<GridPoint3D, BlockOutputStream> entry : blockFiles.entrySet()) {
            GridPoint3D key = entry.getKey();
            // Only the map keys change; each block file keeps the path named from its old index.
            shifted.put(new GridPoint3D(key.x - bx, key.y - by, key.z - bz), entry.getValue());
        }
        blockFiles = shifted;
        // Histogram keys move by the same number of tiles, so with bx -3 the shift is -24 and tile
        // -20 becomes 4. The maps are changed in place, so write later saves the shifted counts.
        shiftKeys(histogramX, bx * BLOCK_SCALE);
        shiftKeys(histogramY, by * BLOCK_SCALE);
        shiftKeys(histogramZ, bz * BLOCK_SCALE);
    }

    private static void shiftKeys(TreeMap<Integer, MLong> histogram, int shift) {
        if (shift == 0) return;
        // The entries are copied first because keys cannot be renamed while the map is iterated.
        TreeMap<Integer, MLong> copy = new TreeMap<>(histogram);
        histogram.clear();
        for (Map.Entry<Integer, MLong> entry : copy.entrySet()) histogram.put(entry.getKey() - shift, entry.getValue());
    }

    /** The tile grid of a level: the level 0 grid with cells 2^level times larger. */
    private Grid3D getLevelGrid(int level) {
        // Level 2, for example, has cells four times larger than level 0 along each axis.
        return grid.scale(1 << level);
    }

    /** Copy a source point and its values to a record with the written attributes. */
    private void toRecord(CloudPoint point, CloudPoint record) {
        record.setX(point.getX());
        record.setY(point.getY());
        record.setZ(point.getZ());
        AttributeValue[] values = record.getAttributeValues();
        for (int i = 0; i < attributes.length; i++) {
            PointAttribute attribute = attributes[i];
            if (attribute == StandardAttributes.COLOR) {
                // Only the low 24 bits of the color are kept.
                values[i].setColor(point.getColor() & 0xffffff);
            } else if (attribute == StandardAttributes.INTENSITY) {
                // Saved at 8 bits, the high byte of a 16-bit intensity is kept
                int intensity = point.getIntensity();
                // For example, the 16-bit intensity 0xABCD is saved as 0xAB = 171 in 8-bit mode.
                values[i].setInt2(request.getIntensity8() ? (intensity >> 8) & 0xff : intensity & 0xffff);
            } else {
                AttributeValue value = point.getNamedAttributeValue(attribute.getName());
                // A missing value, or one of another type, is replaced by the attribute default,
                // so every record has one value per attribute.
                if (value == null || value.getType() != attribute.getType()) value = attribute.getDefaultValue();
                value.copyTo(values[i]);
                if (i == gpsTimeIndex && request.getTimeOffset() != 0.0) {
                    values[i].setFloat8(values[i].getFloat8() + request.getTimeOffset());
                }
            }
        }
    }

    private static void count(TreeMap<Integer, MLong> histogram, int index) {
        MLong count = histogram.get(index);
        // Counts points per tile index along one axis.
        if (count == null) histogram.put(index, count = new MLong(0));
        count.increase();
    }

    /** The size of a point record in the temporary block files. */
    private int getRecordSize() {
        // Three 8-byte doubles for x, y and z, then each attribute's byte size; readBlock divides
        // the file length by this, so it must match what addToBlock writes.
        int size = 24;
        for (PointAttribute attribute : attributes) {
            size += PointAttribute.getByteSize(attribute.getType(), 1);
        }
        return size;
    }

    private void openBlockFiles() {
        // The maps are replaced rather than cleared, since write still holds the previous map for
        // the level being read.
        blockFiles = new TreeMap<>();
        blockStreams = new TreeMap<>();
        blockBytes = 0;
    }

    /** Append a point to the block file of the given tile of a level. */
    private void addToBlock(int level, GridPoint3D tile, CloudPoint point) throws Exception {
        GridPoint3D block = new GridPoint3D(BlockRecord.toBlockIndex(tile.x, BLOCK_SCALE),
            BlockRecord.toBlockIndex(tile.y, BLOCK_SCALE), BlockRecord.toBlockIndex(tile.z, BLOCK_SCALE));
        BlockOutputStream file = blockFiles.get(block);
        if (file == null) {
            // Block (1,0,2) of level 0, for example, is named basePath + '.0.block.1_0_2'; the
            // grid passed is the level grid scaled to block size.
            file = new BlockOutputStream(basePath + "." + level + ".block." + block.x + "_" + block.y + "_" + block.z,
                getLevelGrid(level).scale(BLOCK_SCALE), block);
            blockFiles.put(block, file);
            // When the limit is reached, every open stream is closed before a new one opens, so at
            // most MAX_OPEN_BLOCKS streams are open.
            if (blockStreams.size() >= MAX_OPEN_BLOCKS) {
                for (GridPoint3D key : blockStreams.keySet()) blockFiles.get(key).closeStream();
                blockStreams.clear();
            }
            blockStreams.put(block, file.openStream(blockBytes));
        }
        OutputStream stream = blockStreams.get(block);
        // A block whose stream was closed by the limit, or whose file reports no room, gets a new
        // stream before writing.
        if (!file.hasRoom(blockBytes)) {
            // Keep the number of open files and their buffers small
            if (blockStreams.size() >= MAX_OPEN_BLOCKS) {
                for (GridPoint3D key : blockStreams.keySet()) blockFiles.get(key).closeStream();
                blockStreams.clear();
            }
            stream = file.openStream(blockBytes);
            blockStreams.put(block, stream);
        }
        // The record is little-endian x, y and z doubles, then the attribute values in attribute
        // order; readBlock reads them back in the same order.
        EndianWriter.LITTLE.writeStreamDouble(stream, point.getX());
        EndianWriter.LITTLE.writeStreamDouble(stream, point.getY());
        EndianWriter.LITTLE.writeStreamDouble(stream, point.getZ());
        for (int i = 0; i < attributes.length; i++) {
            AttributeValue.writeToStream(stream, attributes[i], point.getAttributeValue(i));
        }
        blockBytes += getRecordSize();
    }

    private void closeBlockFiles() throws Exception {
        // Streams are closed, but the files are kept for the next pass.
        for (BlockOutputStream file : blockFiles.values()) file.closeStream();
        blockStreams.clear();
    }

    private static void deleteBlockFiles(TreeMap<GridPoint3D, BlockOutputStream> files) throws Exception {
        for (BlockOutputStream file : files.values()) {
            file.closeStream();
            FileSystem.deleteFile(file.getPath());
        }
        files.clear();
    }

    private static void deleteParts(ArrayList<ContainerFilePart> parts) throws Exception {
        for (ContainerFilePart part : parts) FileSystem.deleteFile(part.getFileAccess().getFileName());
    }

    /** Read the points of a block file, grouped by their tile on the given level grid. */
    private TreeMap<GridPoint3D, ArrayList<CloudPoint>> readBlock(BlockOutputStream file, Grid3D levelGrid) throws Exception {
        TreeMap<GridPoint3D, ArrayList<CloudPoint>> tiles = new TreeMap<>();
        // The record count comes from the file length, so the record size here must equal the one
        // used when writing.
        long recordCount = file.getLength() / getRecordSize();
        InputStream input = new BufferedInputStream(FileSystem.openInputStream(file.getPath()), 65536);
        for (long r = 0; r < recordCount; r++) {
            CloudPoint point = CloudPoint.createWithAttributes(attributes);
            point.setX(EndianReader.LITTLE.readStreamDouble(input));
            point.setY(EndianReader.LITTLE.readStreamDouble(input));
            point.setZ(EndianReader.LITTLE.readStreamDouble(input));
            for (int i = 0; i < attributes.length; i++) {
                AttributeValue.readFromStreamTo(input, attributes[i].getType(), point.getAttributeValue(i));
            }
            // Points are grouped by tile on the level grid, and the TreeMap orders the tiles by
            // GridPoint3D order.
            GridPoint3D tile = new GridPoint3D(levelGrid.getTileIndexX(point.getX()),
                levelGrid.getTileIndexY(point.getY()), levelGrid.getTileIndexZ(point.getZ()));
            ArrayList<CloudPoint> points = tiles.get(tile);
            if (points == null) tiles.put(tile, points = new ArrayList<>());
            points.add(point);
        }
        input.close();
        return tiles;
    }

    /**
     * Write one level from its block files, gathering the points of the next level in new block
     * files when asked. Returns the number of tiles of the level.
     */
    private int writeLevel(int level, TreeMap<GridPoint3D, BlockOutputStream> levelBlocks,
            EmbeddedAttributeWriter[] attributeWriters, ArrayList<ContainerFilePart> parts,
            boolean gatherNextLevel, ProgressMonitor monitor) throws Exception {
        Grid3D levelGrid = getLevelGrid(level);
        Grid3D nextGrid = getLevelGrid(level + 1);
        // Each level writes its own tile directory, block directory and geometry stream, named by
        // level.
        OutputStream tileDirectory = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".tile.directory"), 65536);
        OutputStream blockDirectory = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".block.directory"), 65536);
        OutputStream geometry = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".geometry.data"), 262144);
        for (EmbeddedAttributeWriter writer : attributeWriters) writer.openStreams(level);

        // Level 0 tiles may be filtered
        TileDataFilterDensity densityFilter = null;
        if (level == 0 && request.getDensityFilterThreshold() > 0) {
            // The density filter applies only at level 0 and is closed once the level is done.
            densityFilter = new TileDataFilterDensity(request.getDensityFilterThreshold(), 64, false);
        }

        SpatialBounds bounds = new SpatialBounds();
        long pointIndex = 0;
        int tileIndex = 0;
        int blockIndex = 0;
        int blockNumber = 0;
        CellMaker cellMaker = null;
        GridPoint3D parent = new GridPoint3D();
        for (Map.Entry<GridPoint3D, BlockOutputStream> entry : levelBlocks.entrySet()) {
            TreeMap<GridPoint3D, ArrayList<CloudPoint>> tiles = readBlock(entry.getValue(), levelGrid);
            // Each block file is deleted as soon as it is read, so disk use stays near one level's
            // block files plus the next level's.
            FileSystem.deleteFile(entry.getValue().getPath());
            blockNumber++;
            if (monitor != null) monitor.position(blockNumber);

            // First tile and point of this block, taken from the running totals.
            int blockTileIndex = tileIndex;
            long blockPointIndex = pointIndex;
            for (EmbeddedAttributeWriter writer : attributeWriters) writer.resetTileRange();
            for (Map.Entry<GridPoint3D, ArrayList<CloudPoint>> tileEntry : tiles.entrySet()) {
                GridPoint3D tile = tileEntry.getKey();
                ArrayList<CloudPoint> points = tileEntry.getValue();
                if (level == 0) {
                    // The filters may remove points from the list in place; a tile left empty is
                    // skipped below.
                    if (request.getTileDataFilter() != null) request.getTileDataFilter().filterTileData(fileName, levelGrid, tile, points);
                    if (densityFilter != null) densityFilter.filterTileData(fileName, levelGrid, tile, points);
                } else {
                    // One point per 1/64 of the tile is kept from the points of the level below
                    cellMaker = new CellMaker(levelGrid, tile, 0);
                    cellMaker.clear();
                    for (CloudPoint point : points) cellMaker.processPoint(point);
                    points = new ArrayList<>();
                    cellMaker.copyPointsTo(points);
                }
                // Empty tiles get no record and no tile index, so tile indexes stay dense.
                if (points.size() == 0) continue;

                // The tile record, its positions and attribute values
                TileRecord.writeIndex(new TileIndex(level, tileIndex, tile, pointIndex, points.size()), tileDirectory);
                // The last argument separates level 0 from the higher levels.
                GeometryWriter.writePoints(geometry, levelGrid, tile, points, points.size(), (level > 0) ? 1 : 0);
                for (EmbeddedAttributeWriter writer : attributeWriters) writer.writePoints(points, points.size());
                for (CloudPoint point : points) {
                    bounds.addXYZ(point.getX(), point.getY(), point.getZ());
                    if (gatherNextLevel) {
                        // parent is reused; addToBlock builds its own block key from it and keeps
                        // no reference.
                        tile.getNextLevelIndex(parent);
                        addToBlock(level + 1, parent, point);
                    }
                }
                tileIndex++;
                pointIndex += points.size();
            }
            // A block whose tiles were all empty gets no record and no block index. Otherwise, a
            // block starting at tile 40 with tiles of 100, 50 and 20 points records 3 tiles from
            // 40 and 170 points from its first point index.
            if (tileIndex == blockTileIndex) continue;

            // The block record
            BlockRecord.writeBlockIndex(new BlockIndex(level, blockIndex, entry.getKey(), blockTileIndex,
                tileIndex - blockTileIndex, blockPointIndex, pointIndex - blockPointIndex), blockDirectory);
            for (EmbeddedAttributeWriter writer : attributeWriters) writer.finishBlock();
            blockIndex++;
        }
        tileDirectory.close();
        blockDirectory.close();
        geometry.close();
        if (densityFilter != null) {
            Message.print("OPCWriter", "The density filter removed " + densityFilter.getRemoveCount() + " points");
            densityFilter.close();
        }

        // The level directory and geometry definition
        OutputStream os = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".directory"), 64);
        // Totals for the level: points, tiles and blocks written.
        new DirectoryRecord(pointIndex, tileIndex, blockIndex).write(os);
        os.close();
        os = new BufferedOutputStream(FileSystem.openOutputStream(basePath + "." + level + ".geometry.definition"), 128);
        // The bounds cover only the points written at this level.
        new GeometryRecord(bounds, levelGrid).writeTo(os);
        os.close();
        for (EmbeddedAttributeWriter writer : attributeWriters) {
            writer.finishLevel(level);
            writer.collectParts(level, parts);
        }
        addPart(parts, level + ".directory", basePath + "." + level + ".directory");
        addPart(parts, level + ".tile.directory", basePath + "." + level + ".tile.directory");
        addPart(parts, level + ".block.directory", basePath + "." + level + ".block.directory");
        addPart(parts, level + ".geometry.definition", basePath + "." + level + ".geometry.definition");
        addPart(parts, level + ".geometry.data", basePath + "." + level + ".geometry.data");
        Message.print("OPCWriter", "Level " + level + " has " + pointIndex + " points, " + tileIndex + " tiles, " + blockIndex + " blocks");
        // write stops when this is 1 or less.
        return tileIndex;
    }

    private static void addPart(ArrayList<ContainerFilePart> parts, String name, String path) {
        // Each part is registered with its file's current length, so the file must be closed
        // first.
        parts.add(ContainerFilePart.create(name, new FileAccess(path, FileSystem.getFileLength(path))));
    }
}
