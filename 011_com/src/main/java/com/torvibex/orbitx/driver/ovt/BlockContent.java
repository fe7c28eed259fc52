package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.model.Model;

/**
 * This class stores the content of a data model block which is read
 * from disk at runtime: the model built from its spatial and descriptive
 * data.
 */
final class BlockContent {

	/** The definition of this block */
	private BlockDefinition definition;
	/** The data model stored in this block */
	private Model model;

	/**
	 * Creates a new block content to hold a model data.
	 *
	 * @param definition The block definition
	 * @param model The model which is stored in the block
	 */
	BlockContent(BlockDefinition definition, Model model) {
		// The definition is kept with the model, but getModel is the only accessor, so only the
		// model is read back from a block content.
		this.definition = definition;
		this.model = model;
	}

	/**
	 * Returns this block's data as a <code>Model</code> object.
	 *
	 * @return The data model stored in this block
	 */
	final Model getModel() {
		return model;
	}

}
