/*
 * An output stream base that holds a chunked content provider, which subclasses can read back
 * through the getter.
 */
package com.torvibex.tool.stream;

import java.io.OutputStream;

public abstract class ChunkedOutputStream extends OutputStream {
	
	private ChunkedContentProvider chunkedContent = null;
	
	public ChunkedContentProvider getChunkedContent() {
		return chunkedContent;
	}
	
	/**
	 * Only stores the provider; no bytes are written here.
	 */
	public void writeChunkedContent(ChunkedContentProvider content) {
		this.chunkedContent = content;
	}
}
