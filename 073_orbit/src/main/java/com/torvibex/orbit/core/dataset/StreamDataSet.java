package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;

/**
 * Stream-oriented access to a dataset.
 */
public interface StreamDataSet {
    /**
     * List model definitions.
     *
     * @return
     *     The model definitions
     *
     * @exception
     *     Exception If error while listing models
     */
    public ModelDefinition[] getModelDefinitions()
            throws Exception;

    /**
     * Get a model content by using an iterator.
     *
     * @param modelId Model identifier
     *
     * @return
     *     Iterator instance
     *
     * @exception
     *     Exception If error while creating the model iterator
     */
    public ModelIterator getModelContent(long modelId)
            throws Exception;

    /**
     * Close the dataset.
     *
     * @exception Exception
     *     Exception If error while closing the dataset
     */
    public void close()
            throws Exception;

    /**
     * Is the dataset closed?
     *
     * @return
     *     The closing status (true if closed)
     */
    public boolean isClosed();

}
