package com.torvibex.tool.buffers;

/**
 * A typed view on a byte buffer.
 */
public interface ByteBufferView {

	/** The byte buffer under the view. */
	public ByteBuffer getByteBuffer();

}
