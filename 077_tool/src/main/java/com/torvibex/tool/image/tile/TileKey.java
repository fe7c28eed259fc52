/*
 * Bundles the identity of one tile (image, level, column and row) with its pixel bounds in public
 * final fields; there is no equals or hashCode, so two keys holding equal values are still
 * different keys.
 */
package com.torvibex.tool.image.tile;

import com.torvibex.tool.image.cache.CachedTile;

import java.awt.Rectangle;

/**
 * Identifies one tile of one level of a cached image, with the tile's pixel bounds in that level.
 */
public final class TileKey {

	public final CachedTile.Image image;
	public final int levelIndex;
	public final int tileColumn;
	public final int tileRow;
	public final Rectangle bounds;

	public TileKey(CachedTile.Image image, int levelIndex, int tileColumn, int tileRow, Rectangle bounds) {
		this.image = image;
		this.levelIndex = levelIndex;
		this.tileColumn = tileColumn;
		this.tileRow = tileRow;
		this.bounds = bounds;
	}
}
