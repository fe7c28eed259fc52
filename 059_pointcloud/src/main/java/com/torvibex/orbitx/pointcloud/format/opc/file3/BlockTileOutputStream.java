package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Collects tile data in a file or in memory, to be read back after writing.
 */
final class BlockTileOutputStream {

	// ========================================================
	// Member variables.

	/**
	 * File path. If null, output goes to buffer instead.
	 */
	private String path;

	/**
	 * Output stream.
	 */
	private OutputStream output;

	/**
	 * Count of tiles written since creation.
	 */
	private long tileCount;

	// Creation.

	/**
	 * Constructor based on path.
	 * @param p Path to tile file. 
	 */
	BlockTileOutputStream(String p)
	throws Exception {
		this.path = p;
		// Creates the tile file with a 16 KiB buffer.
		this.output = new BufferedOutputStream(FileSystem.openOutputStream(this.path), 16384);
		this.tileCount = 0;
	}

	/**
	 * Constructor for writing in-memory.
	 */
	BlockTileOutputStream() {
		this.path = null;
		// openInput depends on this being a BufferOutputStream when no path is set.
		this.output = new BufferOutputStream();
		this.tileCount = 0;
	}

	// Methods.

	/**
	 * Get the output stream.
	 * @return Output stream.
	 */
	final OutputStream getOutput()
    throws Exception {
		return this.output;
	}

	/**
	 * Close the stream.
	 */
	final void close() 
	throws Exception {
		this.output.close();
	}

	/**
	 * Increment the tile count.
	 */
	final void incrementTileCount() {
		this.tileCount++;
	}

	/**
	 * Get the tile count.
	 * @return Tile count.
	 */
	final long getTileCount() {
		return this.tileCount;
	}

	/**
	 * Open an input stream on the written tile data.
	 * @return Open input stream.
	 */
	final InputStream openInput() 
	throws Exception {

		// Reading depends on the storage type.
		if (this.path != null) {
			// Buffered bytes reach the file only after close, so close must come before reading
			// back.
			return new BufferedInputStream(
					FileSystem.openInputStream(path), 4096);
		} else {
			final BufferOutputStream out = (BufferOutputStream) this.output;
			// Reads back only the first getSize() bytes of the buffer. This cannot be used after
			// delete, because the output has been released.
			return new ByteArrayInputStream(out.getBuffer(), 0, out.getSize());
		}
	}

	/**
	 * Delete the tile file, if one is used, and release the output stream.
	 */
	final void delete() {

		// If an external path is used.
		if (this.path != null) {
			new File(this.path).delete();
		}

		// Release the output stream.
		this.output = null;
	}

}
