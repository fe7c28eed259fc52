package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.message.Message;

/** Iterates over a subset of blocks of a dataset or a dataset model */
final class BlockIterator implements ModelIterator {

	/** A reader for the subset */
	private BlockReader reader;
	/** The definitions of the blocks in this subset */
	private BlockDefinition[] definitions;
	/** The definition of the model/dataset to which the blocks belong */
	private ModelDefinition modelDefinition;
	/** The index of the current block */
	private int currentIndex;
	/** Prevents concurrent access to internal objects */
	private Object lock = new Object();

	/**
	 * Creates a new block iterator.
	 */
	BlockIterator(BlockReader reader, BlockDefinition[] definitions,
			ModelDefinition modelDefinition) {
		this.reader = reader;
		this.definitions = definitions;
		this.modelDefinition = modelDefinition;
		// Starting at -1 makes the first nextBlock call return block 0.
		rewind();
	}

	/**
	 * Returns the definition of the model used by this block iterator.
	 *
	 * @return The definition of this block iterator's model
	 */
	public final ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	/**
	 * Returns the number of blocks which are contained by this block iterator.
	 *
	 * @return Number of blocks
	 */
	public final int getBlockCount() {
		return definitions.length;
	}

	/** Returns the next data model in the list */
	@Override
	public final Model nextBlock() throws Exception {
		ByteArrayInput spatialInput = null, attributeInput = null;
		BlockContent blockContent;
		BlockDefinition definition;
		boolean readSpatial = reader.isReadSpatial(),
			readAttributes = reader.isReadAttributes();
		// If no data is read by default, read at least the spatial data
		if (!(readSpatial || readAttributes)) readSpatial = true;
		// Advancing the index and reading the raw sections happen under the lock, so concurrent
		// callers each get a different block and take turns on the reader's inputs; decoding by
		// readBlock runs outside the lock.
		synchronized (lock) {
			// Once past the last block this keeps returning null until rewind is called.
			if (currentIndex + 1 >= definitions.length) return null;
			currentIndex++;
			// Log progress every 1000 blocks
			if (definitions.length > 0) {
				// currentIndex is 0-based, so "block 1000" is logged when the 1001st block is
				// fetched.
				if (currentIndex > 0 && (currentIndex % 1000) == 0) {
					Message.print("BlockIterator", "Getting block "
							+ currentIndex + " of " + definitions.length);
				}
			}
			definition = definitions[currentIndex];
			// Read the input data
			if (readSpatial) spatialInput = reader.readSpatialData(definition);
			if (readAttributes) attributeInput =
				reader.readAttributeData(definition);
		}
		blockContent = reader.readBlock(definition, spatialInput,
				attributeInput);
		return blockContent.getModel();
	}

	/** Rewinds this block iterator to the start state. */
	public final void rewind() {
		synchronized (lock) {
			currentIndex = -1;
		}
	}

	/** Closes all inputs this block iterator has opened */
	@Override
	public final void close() {
		synchronized (lock) {
			// Locked so the inputs are not closed while nextBlock is reading; a later read reopens
			// them.
			reader.closeInputs();
		}
	}

}
