package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectImport;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ViewDefinition;

/**
 * Iterator associated with a MergedDataSet.
 */
final class MergedModelIterator implements ModelIterator
{
    /** Merged model information */
    private MergedModel mergedModel;

    /** Offsets used for merged objectIds, see {@link MergedModel#computeObjectIdOffsets()} */
    private long[] objectIds;

    /** Model definition */
    private ModelDefinition modelDefinition;

    /** List of iterators */
    private ModelIterator[] iterators;

    /** Index of the current iterator */
    private int currentIndex;

    /** {@link #iterators}, {@link #currentIndex} are protected against multithread access */
    private Object lock = new Object();

    /**
     * Constructor
     * @param mergedModel MergedModel
     * @param objectIds objectId offsets to apply to shift objectIds to avoid duplication, null when single model
     * @param view requested in-memory view
     * @param requireSpatial requires spatial info
     * @param requireAttributes requires attribute info
     * @param requestedAttributes list of requested attributes
     * @throws Exception an exception occurred
     */
    MergedModelIterator(MergedModel mergedModel,
                        long[] objectIds,
                        ViewDefinition view,
                        boolean requireSpatial,
                        boolean requireAttributes,
                        AttributeNameList requestedAttributes) throws Exception
    {
        // Store parameters
        this.mergedModel = mergedModel;
        // This array holds per-source object id offsets, not object ids. It is null for a single
        // source.
        this.objectIds = objectIds;
        this.modelDefinition = mergedModel.getModelDefinition();

        // Get iterators
        iterators = new ModelIterator[this.mergedModel.getSourceDataSets().length];
        // Every source iterator is opened up front and stays open until close. Element c reads
        // source model c of mergedModel.
        for (int c=0; c<iterators.length; c++)
        {
            DataSet dataSet = this.mergedModel.getSourceDataSets()[c];
            long modelId =  this.mergedModel.getSourceModelIds()[c];
            iterators[c] = dataSet.getModel(modelId,
                                            view,
                                            requireSpatial,
                                            requireAttributes,
                                            requestedAttributes);
        } // for models
        currentIndex = 0;
    } // MergedModelIterator

    /**
     * Get a {@link ModelDefinition} describing the content of the blocks returned by this iterator
     * @return ModelDefinition
     */
    @Override
    public final ModelDefinition getModelDefinition() throws Exception
    {
        return modelDefinition;
    } // getModelDefinition

    /**
     * Get the count of blocks contained into the model.
     * @return the block count (number of time {@link #nextBlock()} can be called), -1 when this
     *         can't be known in advance without performing a complete scan of the model (which can lead to
     *         slow time access).
     */
    @Override
    public final int getBlockCount() throws Exception
    {
        // The lock keeps iterators from being replaced by a concurrent close while the counts are
        // summed.
        synchronized(lock)
        {
            int result = 0;
            for (int c=0; c<iterators.length; c++)
            {
                ModelIterator it = iterators[c];
                if (it != null)
                {
                    int count = it.getBlockCount();
                    // If any source cannot give its count, the total is unknown as well. For
                    // example, counts 3 and 4 give 7, while 3 and -1 give -1.
                    if (count < 0) return -1;
                    result += count;
                } // if
            } // for iterators
            return result;
        } // synchronized
    } // getBlockCount

    /**
     * Get the next block of the model.
     * When no more blocks are available, the null value is returned.
     * @return the next block of objects or null. Please keep in mind that this method is synchornized with the nextBlock and close methods
     * (the returned model will not be disposed when nextBlock is called)
     */
    @Override
    public final Model nextBlock() throws Exception
    {
        synchronized (lock)
        {
            // Do a loop to process the different datasets and models
            while (currentIndex < iterators.length)
            {
                ModelIterator iterator = iterators[currentIndex];
                if (iterator != null)
                {
                    // Get the next block to process
                    Model block = iterator.nextBlock();
                    // A null block means this source is exhausted. In that case the loop advances
                    // to the next source, so sources are read strictly in order.
                    if (block != null)
                    {
                        Model result;
                        DataSet dataSet = mergedModel.getSourceDataSets()[currentIndex];
                        // With one source, objects keep their ids and are only wrapped in a block
                        // that carries the merged definition.
                        if (iterators.length == 1)
                        {
                            // A single iterator is processed (simplest case)
                            result = new Model(modelDefinition,
                                               block.getObjectList(),
                                               block.peekBounds());
                        } // if
                        else
                        {
                            // Creates a new model having the same definition and content (except objectIds)
                            long objectIdOffset = objectIds[currentIndex];
                            Model newBlock = Model.createWithSize(modelDefinition,
                                                                block.getObjectCount());
                            for (int c=0; c<block.getObjectCount(); c++)
                            {
                                SpatialInformationObject object = block.getObject(c);
                                // Each object is converted from the source block definition to the
                                // merged definition taken from the first source. Objects that
                                // cannot be converted return null and are dropped.
                                object = ObjectImport.importObject(dataSet, block.getDefinition(), object, modelDefinition);
                                if (object != null)
                                {
                                    // Shift objectId to avoid repetition
                                    object.setObjectId(object.getObjectId()+objectIdOffset);
                                    // Add to the transformed model
                                    newBlock.addObject(object, false);
                                } // if
                            } // for
                            // Bounds are taken from the new block, which holds only the objects
                            // that were kept.
                            newBlock.setBounds(newBlock.peekBounds());
                            result = newBlock;
                        } // else to create a new block
                        return result;
                    } // if block != null
                } // if iterator != null

                // Try with the next iterator
                currentIndex++;
            } // while currentIndex
            // We've returned all the data sets and all the fields
            return null;
        } // synchronized
    } // nextBlock

    /**
     * Rewind this iterator, that is request it benig able to retrieve again the first block of this DataSet.
     */
    @Override
    public final void rewind()
    {
        synchronized (lock)
        {
            for (ModelIterator iterator : iterators)
            {
                if (iterator != null) iterator.rewind();
            } // for iterator
            // Rewinding restarts from the first source. After close the array is empty, so
            // rewinding does nothing and nextBlock returns null.
            currentIndex = 0;
        } // synchronized
    } // rewind

    /**
     * Close this ModelIterator (and the resources it uses). The resources used might be locked until close is called (DataBase for example).
     */
    @Override
    public final void close()
    {
        synchronized (lock)
        {
            for (ModelIterator iterator : iterators)
            {
                if (iterator != null) iterator.close();
            } // for iterator
            // Replacing the array with an empty one makes a later nextBlock return null and a
            // second close do nothing.
            iterators = new ModelIterator[0];
        } // synchronized
    } // close

} // MergedModelIterator
