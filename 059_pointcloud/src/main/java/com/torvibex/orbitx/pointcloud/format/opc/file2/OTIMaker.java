package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridBounds3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.Files;
import com.torvibex.tool.Streams;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/** Class responsible for I/O of OPC tile index files. */
final class OTIMaker {
    // Hide constructor.
    private OTIMaker() {}

    /**
     * Write tile index ranges array to the provided output stream.
     * @param stream Output stream.
     * @param ranges Tile index ranges array.
     * @throws Exception Any exception that occurs.
     */
    private static void writeRanges(OutputStream stream, TileIndexRange[] ranges)
        throws Exception {
        // Range size header. readRanges rejects any other value, and TileDirectory.collectRecords
        // maps index v to range v / 1000, so this must match the size passed to
        // TileIndexRange.createRanges.
        EndianWriter.LITTLE.writeStreamInt(stream, 1000);
        Message.print("OTIMaker", "Writing " + ranges.length
                + " tile ranges");
        EndianWriter.LITTLE.writeStreamInt(stream, ranges.length);
        // Each range takes 48 bytes: two ints for start and count, six ints for the min and max
        // corners, then two longs for offset and length. readRanges must read in this same order.
        for (int i = 0; i < ranges.length; i++) {
            TileIndexRange r = ranges[i];
            EndianWriter.LITTLE.writeStreamInt(stream, r.getStartIndex());
            EndianWriter.LITTLE.writeStreamInt(stream, r.getCount());
            GridBounds3D b = r.getBounds();
            EndianWriter.LITTLE.writeStreamInt(stream, b.min.x);
            EndianWriter.LITTLE.writeStreamInt(stream, b.min.y);
            EndianWriter.LITTLE.writeStreamInt(stream, b.min.z);
            EndianWriter.LITTLE.writeStreamInt(stream, b.max.x);
            EndianWriter.LITTLE.writeStreamInt(stream, b.max.y);
            EndianWriter.LITTLE.writeStreamInt(stream, b.max.z);
            EndianWriter.LITTLE.writeStreamLong(stream, r.getFirstPointIndex());
            EndianWriter.LITTLE.writeStreamLong(stream, r.getPointCount());
        }
    }

    /**
     * Read tile index ranges array from the provided input stream.
     * @param stream Input stream.
     * @param tileDirectory Tile directory.
     * @return Tile index ranges.
     * @throws Exception Any exception that occurs.
     */
    private static TileIndexRange[] readRanges(InputStream stream,
        TileDirectory tileDirectory) throws Exception {
        // A file written with a different range size could not be mapped by collectRecords, so it
        // is rejected instead of reinterpreted.
        int r = EndianReader.LITTLE.readStreamInt(stream);
        if (r != 1000) {
            throw new RuntimeException("OTIMaker : Invalid tile range size "
                + r + ", expected 1000");
        }
        int len = EndianReader.LITTLE.readStreamInt(stream);
        if (len < 0) {
            throw new RuntimeException("OTIMaker : Invalid tile range count "
                + len);
        }
        Message.print("OTIMaker", "Reading " + len
            + " tile ranges");
        ArrayList<TileIndexRange> ranges = new ArrayList<TileIndexRange>();
        for (int i = 0; i < len; i++) {
            int startIndex = EndianReader.LITTLE.readStreamInt(stream);
            int recordCount = EndianReader.LITTLE.readStreamInt(stream);
            GridBounds3D bounds;
            {
                // Bounds are rebuilt by adding the stored min corner and then the max corner to an
                // empty box.
                GridBounds3D b2 = new GridBounds3D();
                b2.add(EndianReader.LITTLE.readStreamInt(stream),
                    EndianReader.LITTLE.readStreamInt(stream),
                    EndianReader.LITTLE.readStreamInt(stream));
                b2.add(EndianReader.LITTLE.readStreamInt(stream),
                    EndianReader.LITTLE.readStreamInt(stream),
                    EndianReader.LITTLE.readStreamInt(stream));
                bounds = b2;
            }
            long offset = EndianReader.LITTLE.readStreamLong(stream);
            long length = EndianReader.LITTLE.readStreamLong(stream);
            ranges.add(new TileIndexRange(tileDirectory, startIndex,
                recordCount, bounds, offset, length));
        }
        return ranges.toArray(new TileIndexRange[0]);
    }

    /**
     * Write tile blocks to output stream.
     * @param stream Output stream.
     * @param blocks Tile blocks.
     * @throws Exception Any exception that occurs.
     */
    private static void writeBlocks(OutputStream stream,
        TreeMap<GridPoint3D, TileBlock> blocks) throws Exception {
        // Block edge in cells, matching the 16 used by TileBlock.toTileCoord and
        // TileDirectory.createGrid.
        EndianWriter.LITTLE.writeStreamInt(stream, 16);
        // Keys come out of the TreeMap in sorted order, so the same blocks always produce the same
        // bytes.
        GridPoint3D[] keys = blocks.keySet().toArray(new GridPoint3D[0]);
        Message.print("OTIMaker", "Writing " + keys.length
            + " tile blocks");
        EndianWriter.LITTLE.writeStreamInt(stream, keys.length);
        for (int i = 0; i < keys.length; i++) {
            TileBlock b = blocks.get(keys[i]);
            EndianWriter.LITTLE.writeStreamInt(stream, b.getPosition().x);
            EndianWriter.LITTLE.writeStreamInt(stream, b.getPosition().y);
            EndianWriter.LITTLE.writeStreamInt(stream, b.getPosition().z);
            int count = b.getCount();
            int[] indices = b.getIndices();
            EndianWriter.LITTLE.writeStreamInt(stream, count);
            // Only the first count entries are valid; the backing array may be longer because
            // TileBlock grows it by doubling.
            for (int j = 0; j < count; j++) {
                EndianWriter.LITTLE.writeStreamInt(stream, indices[j]);
            }
        }
    }

    /**
     * Read tile blocks from the provided input stream.
     * @param stream Input stream.
     * @param grid Grid definition used for calculating tile extents.
     * @param blocks Where the tile blocks are put.
     * @throws Exception Any exception that occurs.
     */
    private static void readBlocks(InputStream stream, Grid3D grid,
        TreeMap<GridPoint3D, TileBlock> blocks) throws Exception {
        int r = EndianReader.LITTLE.readStreamInt(stream);
        if (r != 16) {
            throw new RuntimeException(
                "OTIMaker : Invalid tile range size "
                + r + ", expected 16");
        }
        int len = EndianReader.LITTLE.readStreamInt(stream);
        if (len < 0) {
            throw new RuntimeException("OTIMaker : Invalid tile block count "
                + len);
        }
        Message.print("OTIMaker", "Reading " + len + " tile blocks");
        for (int i = 0; i < len; i++) {
            // Each block is three position ints, then the index count and that many indices.
            // Blocks are keyed by position, so a repeated position replaces the earlier block.
            TileBlock block = new TileBlock(grid,
                new GridPoint3D(EndianReader.LITTLE.readStreamInt(stream),
                EndianReader.LITTLE.readStreamInt(stream),
                EndianReader.LITTLE.readStreamInt(stream)));
            int count = EndianReader.LITTLE.readStreamInt(stream);
            if (count < 0) {
                throw new RuntimeException(
                    "OTIMaker : Invalid tile index count " + count);
            }
            for (int j = 0; j < count; j++) {
                block.addIndex(EndianReader.LITTLE.readStreamInt(stream));
            }
            blocks.put(block.getPosition(), block);
        }
    }

    /**
     * Returns true if the .oti file belonging to provided OPC reader exists.
     * @param r MR OPC reader.
     * @return True if .oti file exists, false if it does not.
     * @throws Exception Any exception that occurs.
     */
    static boolean otiExists(OPCReaderMR r) throws Exception {
        String file = Files.replaceExtension(r.getFileName(), "oti");
        return FileSystem.exists(file);
    }

    /**
     * Create OPC tile index file for the provided OPC reader.
     * @param r OPC reader.
     * @throws Exception Any exception that occurs.
     */
    static void writeOti(OPCReaderMR r) throws Exception {
        // Each level is first written to its own file, the .oti name plus '.' plus the level
        // number, and all of them are then assembled into the single .oti file.
        String oti = Files.replaceExtension(r.getFileName(), "oti");
        Message.print("OTIMaker", "Writing MR OTI '" + oti + "'");
        ArrayList<String> levelFiles = new ArrayList<String>();
        for (int lvl = 0; lvl < r.getLevelCount(); lvl++) {
            String file = oti + "." + lvl;
            OPCReader rl = r.getLevel(lvl);
            Message.print("OTIMaker", "Writing OTI level '" + file + "'");
            OutputStream stream = new BufferedOutputStream(
                FileSystem.openOutputStream(file), 65536);
            // Marker that readOti checks at the start of each level.
            EndianWriter.LITTLE.writeStreamInt(stream, 0x26061972);
            // Ranges come before blocks, the order in which readOti reads them back.
            writeRanges(stream, rl.getTileDirectory().getRanges(rl));
            writeBlocks(stream, rl.getTileDirectory().getBlocks(rl));
            stream.close();
            levelFiles.add(file);
        }
        Message.print("OTIMaker", "Assembling MR OTI");
        MRFile.writeLevels(levelFiles.toArray(new String[0]), true, oti,
            "MOTI", null);
        Message.print("OTIMaker", "Assembled MR OTI (size "
            + FileSystem.getFileLength(oti) + ")");
    }

    /**
     * Read .oti file for the provided OPC reader.
     * @param r OPC reader.
     * @throws Exception Any exception that occurs.
     */
    static void readOti(OPCReaderMR r) throws Exception {
        // A missing .oti is not an error; the directory is left unchanged and builds its ranges on
        // demand through getRanges.
        String oti = Files.replaceExtension(r.getFileName(), "oti");
        if (!FileSystem.exists(oti)) {
            return;
        }
        Message.print("OTIMaker", "Reading MR OTI '" + oti + "' (size "
            + FileSystem.getFileLength(oti) + ")");
        ArrayList<Long> offsets = new ArrayList<Long>();
        // offsets holds the start of each level in the assembled file. It needs at least
        // getLevelCount entries, or offsets.get throws.
        MRFile.readLevelTable(oti, "MOTI", offsets, new ArrayList<Long>());
        for (int lvl = 0; lvl < r.getLevelCount(); lvl++) {
            Message.print("OTIMaker", "Reading OTI level " + lvl);
            OPCReader rl = r.getLevel(lvl);
            long offset = offsets.get(lvl);
            // A new stream is opened for each level and skipped forward to that level's offset, so
            // no level depends on where the previous one ended.
            InputStream stream = new BufferedInputStream(
                FileSystem.openInputStream(oti), 65536);
            Streams.skipFully(stream, offset);
            int marker = EndianReader.LITTLE.readStreamInt(stream);
            if (marker != 0x26061972) {
                throw new RuntimeException("OTIMaker : Expected OTI marker "
                    + 0x26061972 + ", not " + marker);
            }
            TileIndexRange[] ranges = readRanges(stream,
                rl.getTileDirectory());
            // Setting ranges stops getRanges from rebuilding them and their block map, so the
            // setBlocks call below is what supplies the blocks.
            rl.getTileDirectory().setRanges(ranges);
            TreeMap<GridPoint3D, TileBlock> blocks
                = new TreeMap<GridPoint3D, TileBlock>();
            // Blocks use the tile-level grid, which is 16 times the cell size, not the header
            // grid.
            Grid3D grid = TileDirectory.createGrid(rl);
            readBlocks(stream, grid, blocks);
            rl.getTileDirectory().setBlocks(blocks);
            stream.close();
        }
        Message.print("OTIMaker", "Read MR OTI");
    }
}
