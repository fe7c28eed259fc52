/*
 * Supplies content in successive byte chunks and reports how much has been given out and how much
 * is left.
 */
package com.torvibex.tool.stream;

public interface ChunkedContentProvider {
	public long getContentSize();
	public long getRemainingSize();
	public long getRequestedSize(); //size-required (contentSize-remainingSize)
	
	/**
	 * Returns the next chunk, or null when no content remains, as ChunkedFileContentRange does.
	 */
	public byte[] getNextPart() throws Exception; 
}
