package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * This class stores the static content of a data model block which is read
 * from the block table: the location and size of its spatial and
 * descriptive data, its object count and its bounds.
 */
final class BlockDefinition {

	/** An index identifying this block inside its model */
	private int index;
	/** The offset in the file where the spatial data of this block begins */
	private long spatialOffset;
	/** The offset in the file where the descriptive data of this block begins */
	private long attributeOffset;
	/** The size in the file of the spatial data of this block */
	private int spatialSize;
	/** The size in the file of the descriptive data of this block */
	private int attributeSize;
	/** The number of object stored in this block */
	private int objectCount;
	/** The spatial extension of this block's objects */
	private SpatialBounds bounds;

	/**
	 * Creates a new block definition
	 *
	 * @param index The index by which this block will be identified
	 * @param spatialOffset The offset of the block's spatial data
	 * @param attributeOffset The offset of the block's descriptive data
	 * @param spatialSize The size of the block's spatial data
	 * @param attributeSize The size of the block's descriptive data
	 * @param objectCount The number of object stored in this block
	 * @param bounds The spatial extension of this block
	 */
	BlockDefinition(int index, long spatialOffset, long attributeOffset,
			int spatialSize, int attributeSize, int objectCount,
			SpatialBounds bounds) {
		// The index is the block's position in the block table, starting at 0; intersectBlocks
		// matches blocks by this value, so it must be unique within one model.
		this.index = index;
		// When read by readIndex these are absolute file positions; while writing, DataSetWriter
		// adds the section start to them before writing the table.
		this.spatialOffset = spatialOffset;
		this.attributeOffset = attributeOffset;
		// readIndex rejects negative sizes and requires at least 4 bytes per object in each
		// section, one identifier per object.
		this.spatialSize = spatialSize;
		this.attributeSize = attributeSize;
		// readIndex rejects a count above the block size or the model's object count; a value of 0
		// is accepted.
		this.objectCount = objectCount;
		this.bounds = bounds;
	}

	/**
	 * Returns the block's index.
	 *
	 * @return The block index
	 */
	final int getIndex() {
		return index;
	}

	/**
	 * Returns the offset in the file at which the spatial data of this block
	 * starts.
	 *
	 * @return Spatial data start offset
	 */
	final long getSpatialOffset() {
		return spatialOffset;
	}

	/**
	 * Returns the offset in the file at which the descriptive data of this
	 * block starts.
	 *
	 * @return Descriptive data start offset
	 */
	final long getAttributeOffset() {
		return attributeOffset;
	}

	/**
	 * Returns the size in bytes of the spatial data section of this block.
	 *
	 * @return Spatial data size
	 */
	final int getSpatialSize() {
		return spatialSize;
	}

	/**
	 * Returns the size in bytes of the descriptive data section of this block.
	 *
	 * @return Descriptive data size
	 */
	final int getAttributeSize() {
		return attributeSize;
	}

	/**
	 * Returns the number of object that can be found in this block.
	 *
	 * @return Block object count
	 */
	final int getObjectCount() {
		return objectCount;
	}

	/**
	 * Returns a <code>SpatialBounds</code> object holding the spatial
	 * bounds of the objects stored in this block.
	 *
	 * @return Spatial bounds of the objects stored in this block
	 */
	final SpatialBounds getBounds() {
		return bounds;
	}

}
