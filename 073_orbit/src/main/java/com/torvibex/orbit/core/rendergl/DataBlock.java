package com.torvibex.orbit.core.rendergl;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;

/**
 * Block of data with an index and a byte buffer, which can be buffered
 * in GPU memory by the DataManager class.
 */
public class DataBlock
{
	private int id;
	private int blockIndex;
	private ByteBuffer blockData;
	private double accessTime;

	/**
	 * Constructs a data block instance associated with a given block index and contents.
	 * @param blockIndex Index of the data block
	 * @param blockData Buffer to store in the data block
	 */
	public DataBlock(int blockIndex, ByteBuffer blockData)
	{
		// DataManager matches blocks by this id rather than by reference or blockIndex, so two
		// instances with the same index are buffered separately.
		this.id = Numbers.getNextId();
		this.blockIndex = blockIndex;
		this.blockData = blockData;
		// An access time of 0 sorts after any later time in DataBlockTimeSorter.
		this.accessTime = 0.0;
	}

	/**
	 * Closes this data block, releasing its data buffer.
	 */
	public void close()
	{
		this.blockIndex = 0;
		// Closed means blockData is null, so a block constructed with null data counts as closed
		// from the start. DataManager refuses to buffer closed blocks and drops them in
		// removeClosedBlocks.
		this.blockData = null;
	}

	/**
	 * Indicate if this block is closed, meaning it has no data buffer anymore.
	 * @return True if this instance is closed.
	 */
	public boolean isClosed()
	{
		if (this.blockData == null) return true;
		return false;
	}

	/**
	 * Gets the internal ID number assigned to this data block on creation.
	 * @return Numeric ID which is unique for this data block instance.
	 */
	public int getId()
	{
		return this.id;
	}

	/**
	 * Gets the index of this block.
	 * @return Index value
	 */
	public int getBlockIndex()
	{
		return this.blockIndex;
	}

	/**
	 * Gets a reference to the data buffer contained by this instance.
	 * @return Data buffer
	 */
	public ByteBuffer getBlockData()
	{
		return this.blockData;
	}

	/**
	 * Gets the size of the data currently contained in this data block.
	 * @return Size of the data buffer
	 */
	public int getBlockDataSize()
	{
		// Must not be called once the block is closed, because blockData is then null.
		return this.blockData.size();
	}

	/**
	 * Gets the time associated with the last access to this data block.
	 * @return Time value
	 */
	public double getAccessTime()
	{
		return this.accessTime;
	}

	/**
	 * Sets the time of the last access to this data block.
	 * @param accessTime Time value
	 */
	public void setAccessTime(double accessTime)
	{
		this.accessTime = accessTime;
	}
}
