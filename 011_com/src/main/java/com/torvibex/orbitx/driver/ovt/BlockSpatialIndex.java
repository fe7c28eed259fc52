package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.identifier.IdentifierSet;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An ordered list of blocks and an index to represent them spatially.
 * The main usage of this class is to find the subset of blocks which 
 * intersects with a bounding box.
 * <p>The internal storage of this class is an array of block
 * definitions.</p>
 */
final class BlockSpatialIndex {

	/**
	 * The maximum object count per block, as given to readIndex.
	 */
	private int blockSize;
	private BlockDefinition[] blocks;
	private SpatialBounds bounds;
	/**
	 * The model's total from the caller, not the sum of the block counts read.
	 */
	private long objectCount;

	/** Creates a new blocks spatial index from a block array */
	private BlockSpatialIndex(int blockSize, BlockDefinition[] blocks,
			SpatialBounds bounds, long objectCount) {
		this.blockSize = blockSize;
		this.blocks = blocks;
		this.bounds = bounds;
		this.objectCount = objectCount;
	}

	/** Returns all the blocks of this index in the order of the indices */
	final BlockDefinition[] getBlocks() {
		return blocks;
	}

	/** Returns the number of blocks in this index */
	final int getBlockCount() {
		return blocks.length;
	}

	/**
	 * Returns the block with the specified ID.
	 *
	 * @param index The ID of the block to get from this spatial index
	 * @return The block definition with the specified ID
	 */
	final BlockDefinition getBlock(int index) {
		// No range check: an index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
		return blocks[index];
	}

	/**
	 * Returns a subset of this spatial index specified as an array of
	 * block IDs. Not all the blocks are copied: only references are kept.
	 *
	 * @param indices The IDs of the blocks to get from this spatial index
	 * @return An array of block definitions for each specified index
	 */
	final BlockDefinition[] selectBlocks(int[] indices) {
		// The result follows the order of the indices; a repeated index gives a repeated
		// reference.
		BlockDefinition[] selected = new BlockDefinition[indices.length];
		for (int i = 0; i < selected.length; i++) {
			// Only the reference is copied, not the block
			selected[i] = blocks[indices[i]];
		}
		return selected;
	}

	/**
	 * Finds all the blocks which have an overlap on the XY plane with a
	 * specified bounds. No transformation is made on the bounds: they
	 * must be specified with the same CRS as the blocks' bounds.
	 *
	 * @param bounds The bounds to use as a selection window
	 * @return The blocks which overlap on the XY plane with the specified
	 *         bounds
	 */
	final BlockDefinition[] findBlocks(SpatialBounds bounds) {
		// A little optimization using the global bounds
		if (bounds.containsBox2D(this.bounds)) return blocks;
		// A window containing the global bounds returns the internal array itself, not a copy, so
		// results must not be modified; otherwise blocks come back in index order.
		ArrayList list = new ArrayList(50);
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i].getBounds().hasOverlap2D(bounds)) {
				list.add(blocks[i]);
			}
		}
		return (BlockDefinition[]) list.toArray(new BlockDefinition[0]);
	}

	/**
	 * Finds all the blocks which visible for a view in the 3D space.
	 * The blocks' bounds are transformed in the view's CRS before making
	 * the intersection test.
	 *
	 * @param crs The CRS in which the blocks' bounds are represented
	 * @param modelDefinition The definition of the data model to which the
	 *                        blocks belong
	 * @param viewDefinition The definition of the view for which visible
	 *                       blocks are searched
	 * @return The blocks which are visible for the specified view
	 */
	final BlockDefinition[] findVisibleBlocks(String crs, ModelDefinition
			modelDefinition, ViewDefinition viewDefinition) {
		int index;
		SpatialBounds originalBounds, transformedBounds;
		ArrayList list;
		// Models without Z get the view's default Z as a flat extent so their 2D bounds can be
		// tested by the 3D projection.
		boolean addZ = !modelDefinition.getCoordinateModel().hasComponent("z");
		double viewZ = viewDefinition.getDefaultZ();
		// Store the visible blocks in a temporary list
		list = new ArrayList(50);
		for (index = 0; index < blocks.length; index++) {
			originalBounds = blocks[index].getBounds();
			// Transform the blocks' bounds to the view CRS
			transformedBounds = originalBounds.transformToCRS(crs,
					viewDefinition.getCRS());
			if (addZ) transformedBounds.setMinMaxZ(viewZ, viewZ);
			if (viewDefinition.getProjection().isVisible(
					OBounds3D.fromBounds(transformedBounds), null)) {
				list.add(blocks[index]);
			}
		}
		// Convert the list to the output array
		return (BlockDefinition[]) list.toArray(new BlockDefinition[0]);
	}

	/**
	 * Intersects two sets of blocks as arrays of block references.
	 *
	 * @param blocks1 The first set of blocks (ordered)
	 * @param blocks2 The second set of blocks (ordered)
	 * @return An ordered array of block references which are both in the
	 *         first and second array
	 */
	static BlockDefinition[] intersectBlocks(BlockDefinition[] blocks1,
			BlockDefinition[] blocks2) {
		int index;
		// Trivial cases
		if (blocks1.length == 0) return blocks1;
		if (blocks2.length == 0) return blocks2;
		// Put the second set of block in an identifier set, to query its
		// membership
		IdentifierSet blockSet = new IdentifierSet(blocks2.length);
		for (index = 0; index < blocks2.length; index++) {
			blockSet.add(blocks2[index].getIndex());
		}
		ArrayList list = new ArrayList(blocks1.length);
		for (index = 0; index < blocks1.length; index++) {
			BlockDefinition block = blocks1[index];
			if (blockSet.contains(block.getIndex())) {
				list.add(block);
			}
		}
		// Convert the list to the output array (see findVisibleBlocks)
		return (BlockDefinition[]) list.toArray(new BlockDefinition[0]);
	}

	/**
	 * Reads a block table definition from a RandomItemInput and returns
	 * it as a BlockSpatialIndex object.
	 *
	 * @param input The input to read the block table from
	 * @param modelDefinition The definition of the data model to which
	 *                        this block table refers
	 * @param blockTableOffset Offset of the block table in the input
	 * @param objectCount The total number of objects in the model described
	 *                    in this block table
	 * @param blockSize The size of the blocks: the maximum number of objects
	 *                  which should be stored in each block
	 */
	static BlockSpatialIndex readIndex(RandomItemInput input,
			ModelDefinition modelDefinition, long blockTableOffset,
			long objectCount, int blockSize) throws Exception {
		boolean hasZ, hasM;
		int blockCount, blockObjectCount;
		BlockDefinition[] blocks;
		RandomItemInput blockTableInput;
		long spatialOffset, attributeOffset;
		int i, spatialSize, attributeSize, totalObjectCount;
		SpatialBounds blockBounds, totalBounds;
		Message.print("BlockSpatialIndex", "Reading block-table of model "
				+ modelDefinition.getId());
		// Read the global parameters of the block table
		CoordinateModel coordinateModel;
		coordinateModel = modelDefinition.getCoordinateModel();
		hasZ = coordinateModel.hasComponent("z");
		hasM = coordinateModel.hasComponent("m");
		// Compute the number of blocks from the model's object count and
		// block size
		if (blockSize <= 0 || objectCount < 0 || blockTableOffset < 0 ||
				objectCount / blockSize >= Integer.MAX_VALUE / 76) {
			// A bad header aborts before anything is read from the table.
			throw new IOException("Invalid block table for model "
					+ modelDefinition.getId() + " (" + objectCount
					+ " objects, block size " + blockSize + ")");
		}
		blockCount = Numbers.countGroupsLong(objectCount, blockSize);
		// 76 = 8 (long) + 8 (long) + 4 (int) + 4 (int) + 4 (int) + 6 * 8 (double)
		blockTableInput = input.readPart(blockTableOffset,
				blockCount * 76, "block-table");
		blocks = new BlockDefinition[blockCount];
		// Read each block's data
		totalObjectCount = 0;
		totalBounds = new SpatialBounds();
		for (i = 0; i < blockCount; i++) {
			// Each record holds these five fields followed by six doubles of bounds, matching the
			// 76 bytes per block read above.
			spatialOffset = blockTableInput.readLong();
			attributeOffset = blockTableInput.readLong();
			spatialSize = blockTableInput.readInt();
			attributeSize = blockTableInput.readInt();
			blockObjectCount = blockTableInput.readInt();
			// Each object starts with its identifier (at least 4 bytes)
			// in both the spatial and the descriptive data
			if (spatialOffset < 0 || attributeOffset < 0 ||
					spatialSize < 0 || attributeSize < 0 ||
					blockObjectCount < 0 || blockObjectCount > blockSize ||
					blockObjectCount > objectCount ||
					blockObjectCount > spatialSize / 4 ||
					blockObjectCount > attributeSize / 4) {
				// One bad record aborts the whole index read.
				throw new IOException("Invalid definition of block " + i
						+ " in model " + modelDefinition.getId());
			}
			blockBounds = ObjectReader.readBounds(blockTableInput);
			// The table position becomes the block index used by intersectBlocks.
			blocks[i] = new BlockDefinition(i, spatialOffset,
					attributeOffset, spatialSize, attributeSize,
					blockObjectCount, blockBounds);
			// The union of block bounds is what findBlocks compares a window against.
			totalBounds.add(blockBounds);
			// This sum is only logged; the index keeps the objectCount argument.
			totalObjectCount += blockObjectCount;
		}
		Message.print("BlockSpatialIndex", "Read " + blockCount +
				" blocks (" + totalObjectCount + " objects)");
		return new BlockSpatialIndex(blockSize, blocks, totalBounds,
				objectCount);
	}

}
