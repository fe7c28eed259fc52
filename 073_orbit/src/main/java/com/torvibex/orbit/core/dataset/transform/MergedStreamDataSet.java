package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A set of {@link StreamDataSet} merged into a single one.
 */
public final class MergedStreamDataSet implements StreamDataSet
{
    /** The parented datasets */
    private StreamDataSet[] sets;

    /** Closed flag */
    private boolean closed;

    /** Lock to protect against multithread issues */
    private Object lock = new Object();

    /** Cache of model definitions */
    private ModelDefinition[] modelDefinitions;

    /**
     * Constructor
     * @param sets parented datasets
     */
    public MergedStreamDataSet(StreamDataSet[] sets)
    {
        this.sets = sets;
    } // MergedStreamDataSet

    /**
     * Get the content of this DataSet.
     * @return list of ModelDefinition.
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception
    {
        // The definition cache is built once under the lock. Later changes to the sets'
        // definitions are not seen.
        synchronized (lock)
        {
            if (modelDefinitions == null)
            {
                // Get all ModelDefinitions of the sets
                TreeMap<Long, ModelDefinition> list = new TreeMap<Long, ModelDefinition>();
                for (StreamDataSet set : sets)
                {
                    for (ModelDefinition def : set.getModelDefinitions())
                    {
                        // When several sets share a model id, the first set's definition wins. The
                        // TreeMap returns the definitions sorted by ascending id.
                        if (!list.containsKey(def.getId()))
                        {
                            list.put(def.getId(), def);
                        } // if not already in the list
                    } // for
                } // for sets
                modelDefinitions = list.values().toArray(new ModelDefinition[0]);
            } // if
            return modelDefinitions;
        } // synchronized
    } // getModelDefinitions

    /**
     * Get a ModelIterator iterating over the content of a model.
     * @param modelIdentifier modelIdentifier Id
     * @return a ModelIterator, null when the model is not found
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelIterator getModelContent(long modelIdentifier) throws Exception
    {
        // The id must exist in the merged list. The returned definition is the first set's
        // definition for that id.
        ModelDefinition modelDefinition = ModelDefinition.find(getModelDefinitions(), modelIdentifier);
        if (modelDefinition == null) return null;
        // Get a list of ModelIterator
        ArrayList<ModelIterator> iterators = new ArrayList<ModelIterator>();
        for (StreamDataSet set : sets)
        {
            ModelIterator iterator = set.getModelContent(modelIdentifier);
            // Sets that lack this model are skipped. Only the sets that have it count towards the
            // multiple-source renumbering.
            if (iterator != null) iterators.add(iterator);
        } // for sets
        return new MergedModelContent(modelDefinition, iterators);
    } // getModelContent

    /**
     * Close the DataSet after use, and the access to the DataSource it uses.
     * All the models & objects issued from this dataset become invalid.
     */
    @Override
    public final void close() throws Exception
    {
        closed = true;
        // Unlike MergedDataSet, closing here also closes every source set.
        for (StreamDataSet set : sets) set.close();
    } // close

    /**
     * Check if this stream has been closed
     * @return true if the stream is closed
     */
    @Override
    public final boolean isClosed()
    {
        return closed;
    } // isClosed

    /** Merged {@link ModelIterator} */
    private class MergedModelContent implements ModelIterator
    {
        /** Definition of the iterated content */
        private ModelDefinition modelDefinition;

        /** List of iterators */
        private ArrayList<ModelIterator> iterators;

        /** Current index */
        private int index;

        /** Set to true when several iterators are managed */
        private boolean multipleSources;

        /** Object counter to ensure unique objectIds */
        private long objectIdCounter;

        /**
         * Constructor
         * @param modelDefinition model definition
         * @param iterators list of iterators to be merged
         */
        private MergedModelContent(ModelDefinition modelDefinition, ArrayList<ModelIterator> iterators)
        {
            this.modelDefinition = modelDefinition;
            this.iterators = iterators;
            this.index = 0;
            // This is decided from the sets that actually have the model. When only one set
            // provides it, the object ids are left untouched.
            multipleSources = (iterators.size() > 1);
            objectIdCounter = 0;
        } // MergedModelContent

        /**
         * Get a {@link com.torvibex.orbit.core.model.definition.ModelDefinition} describing the content of the blocks returned by this iterator
         *
         * @return ModelDefinition
         */
        @Override
        public ModelDefinition getModelDefinition() throws Exception
        {
            return modelDefinition;
        } // getModelDefinition

        /**
         * Get the count of blocks contained into the model.
         *
         * @return the block count (number of time {@link #nextBlock()} can be called), -1 when this
         *         can't be known in advance without performing a complete scan of the model (which can lead to
         *         slow time access).
         */
        @Override
        public int getBlockCount() throws Exception
        {
            // The count is always reported as unknown, even when the sources could give one.
            return -1;
        } // getBlockCount

        /**
         * Get the next block of the model.
         * When no more blocks are available, the null value is returned.
         * The model and objectId becomes invalid after this method returns but the existing objects
         * it contains can used.
         *
         * @return the next block of objects or null
         */
        @Override
        public Model nextBlock() throws Exception
        {
            while (index < iterators.size())
            {
                ModelIterator iterator = iterators.get(index);
                Model model = iterator.nextBlock();
                if (model != null)
                {
                    // Ensure unique objectIds when several iterators are managed
                    if (multipleSources)
                    {
                        for (SpatialInformationObject object : model.getObjects())
                        {
                            // Objects are renumbered in place across all blocks and sources,
                            // starting at 1. The original ids are lost. For example, blocks of 3
                            // and 2 objects get ids 1..3 and 4..5.
                            object.setObjectId(++objectIdCounter);
                        } // for
                    } // if multipleSources
                    return model;
                } // if
                // Process the next iterator when done with the current one
                index++;
            } // while
            return null;
        } // nextBlock

        /**
         * Rewind this iterator, that is get ready for using again the first block of data
         */
        @Override
        public void rewind()
        {
            for (ModelIterator iterator : iterators) iterator.rewind();
            index = 0;
            // The counter is reset so that a second pass gives the same ids as the first.
            objectIdCounter = 0;
        } // rewind

        /**
         * Close the iterator when terminated
         */
        @Override
        public void close()
        {
            for (ModelIterator iterator : iterators) iterator.close();
            // After close, getModelDefinition returns null. The index is not reset.
            modelDefinition = null;
        } // close

    } // MergedModelContent

} // MergedStreamDataSet
