package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.model.definition.ModelDefinition;

/**
 * An iterator on a model
 */
public interface ModelIterator
{
	/**
	 * Gets the model definition.
	 */
	public ModelDefinition getModelDefinition() throws Exception;

	/**
	 * Gets the number of blocks.
	 */
	public int getBlockCount() throws Exception;

	/**
	 * Gets the next block of spatial objects.
	 */
	public Model nextBlock() throws Exception;

	/**
	 * Rewinds the iterator.
	 */
	public void rewind();

	/**
	 * Closes the iterator.
	 */
	public void close();
}
