package com.torvibex.orbit.core.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLBuffer;

/**
 * Hold a reference to a data block and define the associated GL buffer in which it was buffered.
 */
public final class BufferedDataBlock
{
	/**
	 * A null glBuffer means the block has no GPU copy yet, or its copy was dropped by
	 * clearGLBufferExtent. DataManager tests this field, not the offset or size, to decide whether
	 * to upload.
	 */
	private DataBlock dataBlock;
	private GLBuffer glBuffer;
	private int glBufferOffset;
	private int glBufferSize;

	/**
	 * Construct a buffered data block. The data is not uploaded to the GPU yet, and only
	 * the DataBlock reference instance is kept.
	 * @param dataBlock Data block to buffer
	 */
	public BufferedDataBlock(DataBlock dataBlock)
	{
		// Null is rejected here, so getDataBlock never returns null and DataManager can call getId
		// on it without a check.
		if (dataBlock == null)
		{
			throw new IllegalArgumentException("BufferedDataBlock : Unable to buffer a null data block");
		}
		this.dataBlock = dataBlock;
		this.clearGLBufferExtent();
	}

	/**
	 * Get a reference to the data block this instance is buffering.
	 * @return Data block
	 */
	public final DataBlock getDataBlock()
	{
		return this.dataBlock;
	}

	/**
	 * Removes the reference to any GL buffer where this instance was buffered.
	 */
	public final void clearGLBufferExtent()
	{
		this.glBuffer = null;
		// An offset of -1 and a size of 0 mark the block as not buffered. A real upload by
		// DataManager always records offset 0 and the full buffer length.
		this.glBufferOffset = -1;
		this.glBufferSize = 0;
	}

	/**
	 * Sets a reference to the GL buffer where this instance was buffered.
	 * @param glBuffer Buffer
	 * @param glBufferOffset Buffer offset, in bytes
	 * @param glBufferSize Buffer size, in bytes
	 */
	public final void setGLBufferExtent(GLBuffer glBuffer, int glBufferOffset, int glBufferSize)
	{
		// No validation is done; the caller must pass values that match what was actually
		// uploaded, since DataManager.updateBlock checks the new data length against glBufferSize.
		this.glBuffer = glBuffer;
		this.glBufferOffset = glBufferOffset;
		this.glBufferSize = glBufferSize;
	}

	/**
	 * Gets a reference to the GL buffer where this instance was buffered.
	 * @return Buffer, or null if this buffer was not buffered yet.
	 */
	public final GLBuffer getGLBuffer()
	{
		return this.glBuffer;
	}

	/**
	 * Gets the offset in the GL buffer where this instance was buffered.
	 * @return Offset, in bytes
	 */
	public final int getGLBufferOffset()
	{
		return this.glBufferOffset;
	}

	/**
	 * Gets the size in the GL buffer where this instance was buffered.
	 * @return Size, in bytes
	 */
	public final int getGLBufferSize()
	{
		return this.glBufferSize;
	}
}
