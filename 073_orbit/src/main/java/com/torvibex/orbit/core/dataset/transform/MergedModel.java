package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;

/**
 * This class stores information about a merged model of a {@link MergedDataSet}:
 * multiple models issued from the same dataset or different datasets can be merged into a single one.
 * @see MergedDataSet
 */
public final class MergedModel implements MemoryUser
{
    /** Identifier of this model in the parented dataset */
    private long modelId;

    /** Reference to original datasets */
    private DataSet[] sourceDataSets;

    /** Reference to original models */
    private long[] sourceModelIds;

    /** The model definition */
    private ModelDefinition modelDefinition;

    /** ObjectIds offsets, used for models merged from several datasets */
    private long[] objectIdOffsets;

    /**
     * Constructor
     * @param modelId This model identifier in the parent dataset
     * @param sourceDataSets model original datasets
     * @param sourceModelIds model original model ids
     */
    public MergedModel(long modelId, DataSet[] sourceDataSets, long[] sourceModelIds)
    {
        // A merged model needs at least one source. The two arrays are parallel, so index c pairs
        // a source dataset with a source model id. Both arrays are kept by reference.
        if (sourceModelIds.length == 0) throw new IllegalArgumentException("MergedModel : Cannot merge 0 models");
        if (sourceDataSets.length != sourceModelIds.length) throw new IllegalArgumentException("MergedModel : Dataset count "+sourceDataSets.length+" differs from model count "+sourceModelIds.length);
        this.modelId = modelId;
        this.sourceDataSets = sourceDataSets;
        this.sourceModelIds = sourceModelIds;
    } // MergedModel

    /**
     * Get the ModelId in the parent dataset
     * @return ModelId
     */
    public final long getModelId()
    {
        return modelId;
    } // getModelId

    /**
     * Get source DataSets
     * @return list of source datasets
     */
    public final DataSet[] getSourceDataSets()
    {
        return sourceDataSets;
    } // getSourceDataSets

    /**
     * Get source ModelIds
     * @return list of source ModelIds
     */
    public final long[] getSourceModelIds()
    {
        return sourceModelIds;
    } // getSourceModelIds

    /**
     * Get the model definition.<br>
     * The content of this structure is read from the first dataset.
     * @return model definition
     */
    public final ModelDefinition getModelDefinition() throws Exception
    {
        // The definition is built once from the first source and cached. Later changes in the
        // sources are not reflected. Id and resource name are set on the result of copy(), so they
        // carry the merged id and the first source's resource name.
        if (modelDefinition == null)
        {
            // Get the definition from the first dataset
            modelDefinition = sourceDataSets[0].getModelDefinition(sourceModelIds[0]).copy();
            modelDefinition.setId(modelId);
            modelDefinition.setResourceName(sourceDataSets[0].getResourceName());
        } // if
        return modelDefinition;
    } // getModelDefinition

    /**
     * Get the object count
     * @return object count
     * @throws Exception an exception occurred
     */
    public final long getObjectCount() throws Exception
    {
        long result = 0;
        for (int c=0; c<this.sourceDataSets.length; c++)
        {
            // Each source is asked for the count of its own model id, not the merged id.
            result += sourceDataSets[c].getModelObjectCount(sourceModelIds[c]);
        } // for sets
        return result;
    } // getObjectCount

    /**
     * Get the object bounds
     * @return object bounds
     * @throws Exception an exception occurred
     */
    public final SpatialBounds getBounds() throws Exception
    {
        SpatialBounds result = new SpatialBounds();
        for (int c=0; c<this.sourceDataSets.length; c++)
        {
            result.add(sourceDataSets[c].getModelBounds(sourceModelIds[c]));
        } // for sets
        return result;
    } // getBounds

    /**
     * Get the legend setup associated with this model. The legend information is read from the first source DataSet.
     * @return the Legend information, a default setup when the first source DataSet has none for the model
     */
    public final LegendSetup getLegendSetup() throws Exception
    {
        Legend legend = sourceDataSets[0].getLegend();
        if (legend != null)
        {
            // The setup is looked up with the source model id. It is then copied and retargeted to
            // the merged id, so it matches the merged model definition.
            LegendSetup setup = legend.getForModel(sourceModelIds[0]);
            if (setup != null)
            {
                setup = setup.copy();
                setup.setModelId(modelId);
                return setup;
            } // if
        } // if
        // Returns a default setup
        return LegendSetup.createDefault(sourceDataSets[0].getDataSetDescription(), getModelDefinition());
    } // getLegendSetup

    /**
     * Check all the objectIds for a model, returns the objectId range
     * @param dataSet
     * @param modelId
     * @return an array [ MinObjectId, MaxObjectId ], null when the model is empty
     * @throws Exception an exception occurred
     */
    private static long[] computeObjectIdRange(DataSet dataSet, long modelId) throws Exception
    {
        // Open a ModelIterator
        long[] result = null;
        // Spatial data and attributes are not requested, because only the object id range of each
        // block is needed.
        ModelIterator iterator = dataSet.getModel(modelId, null, false, false, null);
        Model block;
        while ((block = iterator.nextBlock()) != null)
        {
            // Empty blocks are skipped, so their min and max values never enter the range. A model
            // with no objects yields null.
            if (block.getObjectCount() != 0)
            {
                // Process starting/ending objectid of this model block
                long min = block.getMinObjectId();
                long max = block.getMaxObjectId();
                if (result == null)
                {
                    // First block to be processed
                    result = new long[] { min, max };
                } // if
                else
                {
                    // Extend the range
                    if (min < result[0]) result[0] = min;
                    if (max > result[1]) result[1] = max;
                } // else
            } // if
        } // while
        iterator.close();
        return result;
    } // computeObjectIdRange

    /**
     * Check all dataset and models to compute the offset to apply all objectIds to avoid duplicated objectIds.
     * @return objectId offsets, null when a single model is managed
     * @throws Exception an exception occurred
     */
    final long[] computeObjectIdOffsets() throws Exception
    {
        // A single source needs no shift, so null is returned. MergedModelIterator relies on that
        // null only in its one-iterator branch.
        if (sourceModelIds.length < 2) return null;
        // The table is computed once, and each call reads every object id of every source model.
        // Entry 0 is always 0.
        if (objectIdOffsets == null)
        {
            DataSet[] sets = this.sourceDataSets;
            long[] ids = this.sourceModelIds;
            long[] offsets = new long[ids.length];
            // When merging several models or models, the ObjectIds must be shifted with an offset
            if (ids.length > 1)
            {
                Message.print("MergedModel", "Creating ObjectId offset table");
                long[] start = computeObjectIdRange(sets[0], ids[0]);
                for (int c=1; c<ids.length; c++)
                {
                    long[] current = computeObjectIdRange(sets[c], ids[c]);
                    // An empty model keeps offset 0 and does not move the reference range. A
                    // leading empty model leaves start null, so the next non-empty model is not
                    // shifted.
                    if (current != null)
                    {
                        if (start != null)
                        {
                            // The starting objectIds of this model must be shifted
                            long offset = (start[1]-current[0])+1;
                            current[0] += offset;
                            current[1] += offset;
                            Message.print("MergedModel", "Model "+c+" ObjectId offset is "+offset);
                            offsets[c] = offset;
                        } // if
                        start = current;
                    } // if
                } // for
            } // if
            objectIdOffsets = offsets;
        } // if objectIdOffsets
        return objectIdOffsets;
    } // computeObjectIdOffsets

    /**
     * Add memory use information for this object
     * @param container memory use container
     */
    @Override
    public final void addMemoryUse(MemoryUse container)
    {
        for (DataSet set : sourceDataSets)
        {
            // Only sources that implement MemoryUser are reported. Each one is reported under a
            // generic "Dataset" label.
            if (set instanceof MemoryUser)
            {
                ((MemoryUser)set).addMemoryUse(container.add("Dataset"));
            } // if
        } // for sets
    } // addMemoryUse

} // MergedModel
