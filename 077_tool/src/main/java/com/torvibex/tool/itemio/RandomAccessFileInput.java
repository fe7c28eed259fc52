/*
 * Reads a local file through a single cached block of up to 8192 bytes. open must run before
 * reading: it opens the file, records its length and empties the cache. seek then only moves
 * position, and fill reloads the block just when the read position leaves it, so sequential small
 * reads cost one file read per block.
 */
package com.torvibex.tool.itemio;

import com.torvibex.tool.io.TrackedRandomAccessFile;

import java.io.EOFException;

/**
 * Random item input on a local file, read through a block buffer.
 */
public final class RandomAccessFileInput implements RandomItemInput {

	private static final int BLOCK_SIZE = 8192;

	private String path;
	private TrackedRandomAccessFile file;
	private long length;
	/** File position of the next byte to read. */
	private long position;
	/** Buffered bytes, read from the file at blockStart. */
	private byte[] block = new byte[BLOCK_SIZE];
	private long blockStart;
	private int blockLength;

	public RandomAccessFileInput(String path) {
		this.path = path;
	}

	public String getDescription() {
		return path;
	}

	public void open() throws Exception {
		file = new TrackedRandomAccessFile(path, "r");
		length = file.length();
		position = 0L;
		// blockLength 0 makes every position miss the cache, so nothing from an earlier opening is
		// served.
		blockLength = 0;
	}

	public void close() throws Exception {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	/** True while the file is open. */
	public boolean hasFile() {
		return file != null;
	}

	public long getLength() {
		return length;
	}

	public long getInputPointer() {
		return position;
	}

	public void seek(long pos) {
		position = pos;
	}

	public RandomItemInput copy() {
		return new RandomAccessFileInput(path);
	}

	/** Make the block hold the byte at the read position; false at the end of the file. */
	private boolean fill() throws Exception {
		if (position >= blockStart && position < blockStart + blockLength)
			return true;
		if (position >= length)
			return false;
		blockStart = position;
		// Loads from the read position on, cut at the end of the file: length 10000 and position
		// 8192 give 1808 bytes.
		blockLength = (int) Math.min(BLOCK_SIZE, length - position);
		file.seek(blockStart);
		file.readFully(block, 0, blockLength);
		return true;
	}

	public int read() throws Exception {
		if (!fill())
			return -1;
		return block[(int) (position++ - blockStart)] & 0xFF;
	}

	public void readBytes(byte[] b, int start_index, int num_bytes) throws Exception {
		if (num_bytes > length - position)
			throw new EOFException("RandomAccessFileInput : End of file '" + path + "'");
		// Larger reads would need several refills, so they go to the file directly; the cached
		// block stays valid because the file is only read.
		if (num_bytes > BLOCK_SIZE) {
			// Large reads go straight to the file.
			file.seek(position);
			file.readFully(b, start_index, num_bytes);
			position += num_bytes;
			return;
		}
		while (num_bytes > 0) {
			// The length check guarantees the bytes exist, so fill finds them. Example: block
			// 0-8191, position 8190, 10 bytes: 2 come from this block, then fill loads at 8192 for
			// the other 8.
			fill();
			int n = Math.min(num_bytes, (int) (blockStart + blockLength - position));
			System.arraycopy(block, (int) (position - blockStart), b, start_index, n);
			position += n;
			start_index += n;
			num_bytes -= n;
		}
	}

	public void skipBytes(int num_bytes) throws Exception {
		if (num_bytes > length - position)
			throw new EOFException("RandomAccessFileInput : End of file '" + path + "'");
		position += num_bytes;
	}

}
