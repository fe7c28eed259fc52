package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Block record management.
 */
final class BlockRecord {

	// ========================================================
	// Creation.

    /**
     * Private constructor to stop instantiation.
     */
    private BlockRecord() {
    }

	// ========================================================
	// Methods.

    /**
     * Compute the block index of a grid index, rounding down for
     * negative indices.
     * @param i Global grid (tile) index.
     * @param blockSizeInTiles Size of a block in tiles.
     * @return Block index.
     */
    static int toBlockIndex(int i, int blockSizeInTiles) {
        // Adding one before dividing and subtracting one after turns truncating division into
        // rounding down. With 4 tiles per block, -1 to -4 map to block -1 and -5 maps to block -2.
        if (i < 0) {
            return Numbers.divInt(i + 1, blockSizeInTiles) - 1;
        } else {
            return Numbers.divInt(i, blockSizeInTiles);
        }
    }
    
    /**
     * Write a block index to a stream. 
     * @param bi Block index.
     * @param output Open output stream.
     */
    static void writeBlockIndex(BlockIndex bi, OutputStream output)
    throws Exception {

        // Prepare.
        final int gx = bi.getGridIndex().x;
        final int gy = bi.getGridIndex().y;
        final int gz = bi.getGridIndex().z;

        // Write.
        EndianWriter.LITTLE.writeStreamInt(output, gx);
        EndianWriter.LITTLE.writeStreamInt(output, gy);
        EndianWriter.LITTLE.writeStreamInt(output, gz);
        EndianWriter.LITTLE.writeStreamInt(output, bi.getTileCount());
        EndianWriter.LITTLE.writeStreamLong(output, bi.getPointCount());
    }

    /**
     * Read a block index from a stream. 
     * @param level Resolution level.
     * @param input Open input stream.
     * @param blockIndex Block index.
     * @param tileIndex Index of the first tile.
     * @param pointIndex Index of the first point.
     * @return Block index.
     */
    static BlockIndex readBlockIndex(
    		int level, InputStream input, 
    		int blockIndex, int tileIndex, long pointIndex)
    throws Exception {

		// Check.
		if (tileIndex < 0) {
			// The arguments are checked before any bytes are read, so a rejected call leaves the
			// stream untouched.
			throw new IllegalArgumentException(
					"BlockRecord : Invalid tile index " + tileIndex);
		}
		if (Numbers.compareLong(pointIndex, 0L) < 0) {
			throw new IllegalArgumentException(
					"BlockRecord : Invalid point index " + pointIndex);
		}

    	// Prepare.
        final int gx = EndianReader.LITTLE.readStreamInt(input);
        final int gy = EndianReader.LITTLE.readStreamInt(input);
        final int gz = EndianReader.LITTLE.readStreamInt(input);
        // The file stores only the counts; the first tile index and first point index come from
        // the caller.
        final int tileSize = EndianReader.LITTLE.readStreamInt(input);
        final long pointSize = EndianReader.LITTLE.readStreamLong(input);

        // The result.
        return new BlockIndex(
        		level, 
        		blockIndex, new GridPoint3D(gx,gy,gz), 
        		tileIndex, tileSize, 
        		pointIndex, pointSize);
    }

}
