package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.Numbers;

/**
 * Default implementations of DataSet methods, built on iterating
 * over the models returned by getModel().
 */
public final class DefaultDataSet
{
    /**
     * Static helpers only; no instances.
     */
    private DefaultDataSet()
    {
    }

    /**
     * Get the count of objects for a model.
     * This method is not efficient for large models as it iterates
     * over all blocks of the model.
     * @param dataSet DataSet
     * @param modelId Identifier of the model
     * @return count of objects of the model or 0 if the model is not found
     * @throws Exception
     */
    public static int getModelObjectCount(DataSet dataSet, long modelId)
            throws Exception
    {
        // The counts of all blocks are summed as an int. An unknown model, where getModel returns
        // null, gives 0.
        int objectCount = 0;
        // No view and no attribute names are passed, and readObjects is false: only counts are
        // needed.
        ModelIterator modelIterator = dataSet.getModel(
                modelId, null, true, false, null);
        if(modelIterator != null)
        {
            Model model;
            while((model = modelIterator.nextBlock()) != null)
            {
                objectCount += model.getObjectCount();
            }
            // The iterator is closed only after its last block has been read.
            modelIterator.close();
        }
        return objectCount;
    }

    /**
     * Get the full number of objects of the dataset.
     * This method is not efficient for large models as it iterates
     * over all blocks of every model.
     * @param dataSet DataSet
     * @return count of objects of the dataset
     * @throws Exception
     */
    public static int getObjectCount(DataSet dataSet)
            throws Exception
    {
        int objectCount = 0;
        // Each model is counted separately, and each count opens its own iterator.
        for(ModelDefinition modelDefinition : dataSet.getModelDefinitions())
        {
            objectCount += getModelObjectCount(dataSet, modelDefinition.getId());
        }
        return objectCount;
    }

    /**
     * Get the bounds of a whole model.
     * This method is not efficient for large models as it iterates
     * over all blocks of the model.
     * @param dataSet DataSet
     * @param modelId Identifier of the model
     * @return SpatialBounds of the model, empty if the model is not found
     * @throws Exception
     */
    public static SpatialBounds getModelBounds(DataSet dataSet, long modelId)
            throws Exception
    {
        // Starts empty, so an unknown model yields empty bounds rather than null.
        SpatialBounds bounds = new SpatialBounds();
        ModelIterator modelIterator = dataSet.getModel(
                modelId, null, true, false, null);
        if(modelIterator != null)
        {
            Model model;
            while((model = modelIterator.nextBlock()) != null)
            {
                bounds.add(model.getBounds());
            }
            modelIterator.close();
        }
        return bounds;
    }

    /**
     * Get the bounds of a whole dataset.
     * This method is not efficient for large models as it iterates
     * over all blocks of every model.
     * @param dataSet DataSet
     * @return SpatialBounds of the dataset
     * @throws Exception
     */
    public static SpatialBounds getBounds(DataSet dataSet)
            throws Exception
    {
        SpatialBounds bounds = new SpatialBounds();
        for(ModelDefinition modelDefinition : dataSet.getModelDefinitions())
        {
            // The per-model bounds are merged into one SpatialBounds for the whole dataset.
            bounds.add(getModelBounds(dataSet, modelDefinition.getId()));
        }
        return bounds;
    }

    /**
     * Collects objects by their identifiers.
     * @param dataSet DataSet
     * @param modelId Identifier of the model
     * @param objectIds Array of object identifiers of the objects to collect
     * @param viewDefinition ViewDefinition
     * @return Array of objects
     * @throws Exception
     */
    public static SpatialInformationObject[] getObjects(DataSet dataSet,
            long modelId, long[] objectIds, ViewDefinition viewDefinition)
            throws Exception
    {
        // An empty id list returns at once without opening an iterator. objectIds must not be
        // null.
        if(objectIds.length == 0)
        {
            return new SpatialInformationObject[0];
        }
        ModelIterator modelIterator = dataSet.getModel(
                modelId, viewDefinition, true, true, null);
        if(modelIterator != null)
        {
            ObjectIdRestriction objectIdRestriction = new ObjectIdRestriction(
                    objectIds);
            SpatialInformationObject[] objects = objectIdRestriction
                    .getModelIteratorObjects(dataSet, modelIterator, false);
            modelIterator.close();
            return objects;
        }
        return new SpatialInformationObject[0];
    }

    /**
     * Selects object by attributes restriction.
     * @param dataSet DataSet
     * @param modelId Identifier of the model
     * @param attributeRestriction Restriction applied to attributes
     * @param viewDefinition ViewDefinition
     * @return Array of objects
     * @throws Exception
     */
    public static SpatialInformationObject[] getObjects(DataSet dataSet,
            long modelId, AttributeRestriction attributeRestriction,
            ViewDefinition viewDefinition)
            throws Exception
    {
        // attributeRestriction must not be null once the iterator exists, since it does the
        // selection.
        ModelIterator modelIterator = dataSet.getModel(
                modelId, viewDefinition, true, true, null);
        if(modelIterator != null)
        {
            SpatialInformationObject[] objects =
                attributeRestriction.getModelIteratorObjects(dataSet, modelIterator, false);
            modelIterator.close();
            return objects;
        }
        return new SpatialInformationObject[0];
    }

    /**
     * Filters objects by applying different kinds of restrictions.
     * A view restriction is used to select the view of the model.
     * @param dataSet DataSet
     * @param modelId Identifier of the model
     * @param objectIdRestriction Restriction applied to object identifiers
     * @param spatialRestriction Restriction applied to object bounds for fast filtering
     * @param attributeRestriction Restriction applied to attributes
     * @return Array of objects
     * @throws Exception
     */
    public static SpatialInformationObject[] getObjects(DataSet dataSet,
            long modelId, ObjectIdRestriction objectIdRestriction,
            SpatialRestriction spatialRestriction,
            AttributeRestriction attributeRestriction)
            throws Exception
    {
        // A view restriction gives its view to getModel so the matching view of the model is read.
        // It is still passed on as the spatial restriction for filtering.
        ViewDefinition viewDefinition = null;
        if(spatialRestriction instanceof ViewRestriction)
        {
            viewDefinition = ((ViewRestriction)spatialRestriction).getView();
        }
        ModelIterator modelIterator = dataSet.getModel(
                modelId, viewDefinition, true, true, null);
        if(modelIterator != null)
        {
            SpatialInformationObject[] objects = Model.filterModelObjects(
                    dataSet, modelIterator, objectIdRestriction,
                    spatialRestriction, attributeRestriction);
            modelIterator.close();
            return objects;
        }
        return new SpatialInformationObject[0];
    }

    /**
     * Check if the dataset contains identifiers stored on 64 bits.
     * Must scan all attribute sets.
     */
    public static boolean hasIdentifiers64(DataSet dataSet) throws Exception
    {
        // Returns true at the first model identifier, or non-joined attribute set identifier, for
        // which Numbers.isShort is false. Joined attribute sets are not checked.
        for(ModelDefinition modelDefinition : dataSet.getModelDefinitions())
        {
            if(!Numbers.isShort(modelDefinition.getId()))
            {
                return true;
            }
            for(AttributeSetDefinition attributeSetDefinition : modelDefinition.listNonJoinedAttributeSets())
            {
                if(!Numbers.isShort(attributeSetDefinition.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
