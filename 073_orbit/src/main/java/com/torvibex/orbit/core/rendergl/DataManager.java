package com.torvibex.orbit.core.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLBuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Helper class that manages buffered OpenGL data blocks for a given view rendering manager.
 */
final class DataManager
{
	private ViewRenderManager renderManager;
	private ArrayList<BufferedDataBlock> blocks;
	private int glInstanceId;
	
	/**
	 * Creates a manager for a given rendering manager.
	 * @param renderManager Rendering manager owning this data manager.
	 */
	DataManager(ViewRenderManager renderManager)
	{
		this.renderManager = renderManager;
		this.blocks = new ArrayList<BufferedDataBlock>();
		// Starts at -1, so the first resetGLContext call with any other instance id clears all
		// extents and records the new id.
		this.glInstanceId = -1;
	}
	
	/**
	 * Clears the GL buffer references of all blocks when the OpenGL instance has changed.
	 * @param gl OpenGL graphics exchange object.
	 */
	final void resetGLContext(GLGraphics gl)
	{
		// GL buffer references taken under another GL instance are dropped, so the next
		// bufferBlock call uploads those blocks again.
		if (gl.getInstanceId() != this.glInstanceId)
		{
			Message.print("DataManager","GL reset of data manager of view '"+this.renderManager.getName()+"'");
			for (BufferedDataBlock bdBlock:this.blocks)
			{
				bdBlock.clearGLBufferExtent();
			}
			this.glInstanceId = gl.getInstanceId();
		}
	}

	/**
	 * Gets a list of all buffered blocks in this data manager.
	 * @return List of all buffered blocks
	 */
	final ArrayList<BufferedDataBlock> getBlocks()
	{
		// This is the live list; changes made by callers affect this manager directly.
		return this.blocks;
	}

	/**
	 * Finds any loaded data block matching a given data block.
	 * @param dBlock Data block to match
	 * @return Matching data block
	 */
	private BufferedDataBlock findBlock(DataBlock dBlock)
	{
		for (BufferedDataBlock bdBlock:this.blocks)
		{
			// This is a linear scan over all buffered blocks, and matching is by DataBlock id.
			if (bdBlock.getDataBlock().getId() == dBlock.getId()) return bdBlock;
		}
		return null;
	}
	
	/**
	 * Buffers a data block into a GL buffer block. If the requested block is already
	 * buffered, this method only binds its buffer.
	 * @param gl OpenGL exchange
	 * @param dBlock Data block to buffer
	 * @return Buffered block, from the buffered block list, or null if the data block is null
	 */
	final BufferedDataBlock bufferBlock(GLGraphics gl, DataBlock dBlock)
	{
		if (dBlock == null) return null;
		if (dBlock.isClosed()) throw new RuntimeException("DataManager : Cannot buffer a closed data block");
		BufferedDataBlock bdBlock = this.findBlock(dBlock);
		if (bdBlock == null)
		{
			bdBlock = new BufferedDataBlock(dBlock);
			// The block is listed before the index checks below, so a failing check leaves it
			// listed without a GL buffer.
			this.blocks.add(bdBlock);
		}
		GLBuffer buffer = bdBlock.getGLBuffer();
		if (buffer == null)
		{
			ByteBuffer dbBuffer = dBlock.getBlockData();
			int bufferLength = dbBuffer.getBufferLength();
			// The whole backing buffer is uploaded, so the data must span it exactly from index 0
			// to its length.
			if (dbBuffer.getBeginIndex() != 0) throw new RuntimeException("DataManager : Expected data buffer begin index 0, not "+dbBuffer.getBeginIndex());
			if (dbBuffer.getEndIndex() != bufferLength) throw new RuntimeException("DataManager : Expected data buffer end index "+bufferLength+", not "+dbBuffer.getEndIndex());
			buffer = gl.createBuffer();
			gl.bindBuffer(101, buffer);
			gl.bufferData(101, dbBuffer, 202);
			// Each block gets its own GL buffer, starting at offset 0 and holding the full length.
			bdBlock.setGLBufferExtent(buffer, 0, bufferLength);
		}
		else gl.bindBuffer(101, buffer);
		return bdBlock;
	}

	/**
	 * Updates a data block into its corresponding GL buffer block.
	 * No new buffering is done. If the requested data block was not previously buffered,
	 * nothing is done and a null reference is returned.
	 * @param gl OpenGL exchange
	 * @param dBlock Data block to buffer
	 * @return Buffered block, from the buffered block list, or null if the requested data block was not found
	 */
	final BufferedDataBlock updateBlock(GLGraphics gl, DataBlock dBlock)
	{
		if (dBlock == null) return null;
		if (dBlock.isClosed()) throw new RuntimeException("DataManager : Cannot buffer a closed data block");
		BufferedDataBlock bdBlock = this.findBlock(dBlock);
		if (bdBlock == null) return null;
		GLBuffer buffer = bdBlock.getGLBuffer();
		// This also returns null after a GL reset has cleared the extent; the caller must then use
		// bufferBlock to upload again.
		if (buffer == null) return null;
		ByteBuffer dbBuffer = dBlock.getBlockData();
		int bufferLength = dbBuffer.getBufferLength();
		if (dbBuffer.getBeginIndex() != 0) throw new RuntimeException("DataManager : Expected data buffer begin index 0, not "+dbBuffer.getBeginIndex());
		if (dbBuffer.getEndIndex() != bufferLength) throw new RuntimeException("DataManager : Expected data buffer end index "+bufferLength+", not "+dbBuffer.getEndIndex());
		// bufferSubData only overwrites storage that was already allocated, so the new data must
		// have exactly the size first uploaded.
		if (bdBlock.getGLBufferSize() != bufferLength) throw new RuntimeException("DataManager : Expected data block rebuffer size "+bdBlock.getGLBufferSize()+" instead of "+bufferLength+" for view '"+this.renderManager.getName()+"'");
		gl.bindBuffer(101, buffer);
		gl.bufferSubData(101, bdBlock.getGLBufferOffset(), dbBuffer);
		return bdBlock;
	}
	
	/**
	 * Remove all closed blocks from the internal buffered block list.
	 */
	final void removeClosedBlocks()
	{
		// Closed blocks are collected first and removed afterwards, because removing from the list
		// inside the for-each would throw ConcurrentModificationException.
		ArrayList<BufferedDataBlock> closedBlocks = new ArrayList<BufferedDataBlock>();
		for (BufferedDataBlock bdBlock:this.blocks)
		{
			if (bdBlock.getDataBlock().isClosed())
			{
				closedBlocks.add(bdBlock);
			}
		}
		for (BufferedDataBlock bdBlock:closedBlocks)
		{
			this.blocks.remove(bdBlock);
		}
		if (this.blocks.size() > 0)
		{
			Message.print("DataManager", "View '"+this.renderManager.getName()+"' buffers "+this.blocks.size()+" data blocks");
		}
	}
}
