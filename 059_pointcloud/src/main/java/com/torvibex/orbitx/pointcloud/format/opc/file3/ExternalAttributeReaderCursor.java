package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.PagedDataFileCachedPage;

// An external attribute reader cursor implementation
final class ExternalAttributeReaderCursor {
	
	// The cached pages for point, block and tile data
	PagedDataFileCachedPage pointPage;
	/**
	 * A cursor is used only by the thread or filter call that created it.
	 */
	PagedDataFileCachedPage blockPage;
	PagedDataFileCachedPage tilePage;
	
}
