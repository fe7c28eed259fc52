package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This class is a dataset built from several models, each one merging one or more models of source datasets.<br>
 * <br>The original datasets of the models and the mapping between original and merged model
 * can be retrieved with {@link #getMergedModels()} and {@link #getMergedModel(long)}.<br>
 * <br>When created from a list of datasets, one merged model is created for each model of the source datasets.<br>
 * <br>The {@link com.torvibex.orbit.core.dataset.DataSet} methods to get an iterator ({@link #getModel(long, com.torvibex.orbit.core.render.ViewDefinition, boolean, boolean, com.torvibex.orbit.core.object.attribute.AttributeNameList)} and {@link #getModel(long, com.torvibex.orbit.core.object.ObjectIdRestriction, com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction, com.torvibex.orbit.core.object.attribute.AttributeRestriction, boolean, boolean, com.torvibex.orbit.core.object.attribute.AttributeNameList)})
 * return first the objects of one source dataset, then of the second dataset, etc...
 */
public final class MergedDataSet extends AbstractDataSet implements MemoryUser
{
    /** This dataset description */
    private DataSetDescription description;

    /** Permissions of this dataset */
    private DataSetPermissions permissions;

    /** List of models */
    private MergedModel[] models;

    /** Associated legend */
    private Legend legend;

    /** True when closed */
    private boolean closed;

    /**
     * Constructor
     * @param description This dataset description
     * @param permissions Permissions of this dataset
     * @param models List of models
     * @param legend Associated legend
     */
    public MergedDataSet(DataSetDescription description, DataSetPermissions permissions, MergedModel[] models, Legend legend)
    {
        this.description = description;
        this.permissions = permissions;
        this.models = models;
        this.legend = legend;
    } // MergedDataSet

    /**
     * Constructor
     * @param description This dataset description
     * @param permissions Permissions of this dataset
     * @param dataSets List of datasets to be merged
     * @throws Exception an exception occurred
     */
    public MergedDataSet(DataSetDescription description, DataSetPermissions permissions, DataSet[] dataSets) throws Exception
    {
        this.description = description;
        this.permissions = permissions;

        // Get a list of source models
        ArrayList<MergedModel> mlist = new ArrayList<MergedModel>();
        // Merged model ids are numbered from 1 in source order across all datasets. For example,
        // datasets with 2 and 3 models give merged ids 1..5.
        long id = 0;
        for (DataSet dataSet : dataSets)
        {
            // Each merged model built here wraps exactly one source model. Its object ids are
            // therefore never shifted, and the getObjects methods take their single-source path.
            for (ModelDefinition md : dataSet.getModelDefinitions())
            {
                // Add a merged model
                id++;
                mlist.add(new MergedModel(id,
                                          new DataSet[] { dataSet },
                                          new long[] { md.getId() } ));
            } // for ModelDefinition
        } // for DataSet

        // Create the array
        this.models = mlist.toArray(new MergedModel[0]);
    } // MergedDataSet

    /**
     * Get a list contained in this dataset
     * @return a list of {@link MergedModel}
     */
    public final MergedModel[] getMergedModels()
    {
        return models;
    } // getMergedModels

    /**
     * Get a merged model from its id
     * @return a {@link MergedModel}, null if not found
     */
    public final MergedModel getMergedModel(long modelId)
    {
        return findMergedModel(modelId);
    } // getMergedModel

    /**
     * Find a merged model by its modelId
     * @param modelId
     * @return null when not found
     */
    private MergedModel findMergedModel(long modelId)
    {
        // This is a linear scan that returns the first model with a matching id. Models are not
        // indexed, so with duplicate ids the later ones are never found.
        for (int c=0; c<models.length; c++)
        {
            if (Numbers.equalsLong(models[c].getModelId(), modelId)) return models[c];
        } // for
        return null;
    } // findMergedModel

    /**
     * Get the DataSet name
     * @return the short DataSet name, can be null
     */
    @Override
    public final String getDataSetName()
    {
        // The name comes only from the description given at construction or by
        // setDataSetDescription, never from the source datasets.
        return description.getDataSetName();
    } // getDataSetName

    /**
     * Get the DataSet description
     * @return the DataSet description
     * @throws Exception an exception occurred
     */
    @Override
    public final DataSetDescription getDataSetDescription() throws Exception
    {
        return description;
    } // getDataSetDescription

    /**
     * Set the DataSet description
     * @param description the DataSet description
     * @throws Exception an exception occurred
     */
    @Override
    public final void setDataSetDescription(DataSetDescription description) throws Exception
    {
        this.description = description;
    } // setDataSetDescription

    /**
     * Get the DataSet permissions
     * @return the DataSet permissions
     * @throws Exception an exception occurred
     */
    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception
    {
        return permissions;
    } // getDataSetPermissions

    /**
     * Get a list of models contained in this dataset
     * @return a list of {@link ModelDefinition}
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception
    {
        // The order follows the models array, which is the order of the constructor input.
        ModelDefinition[] def = new ModelDefinition[models.length];
        for (int c=0; c<models.length; c++) def[c] = models[c].getModelDefinition();
        return def;
    } // getModelDefinitions

    /**
     * Get a model definition
     * @param modelId model Id
     * @return the model definition, null if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelDefinition getModelDefinition(long modelId) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return null;
        return model.getModelDefinition();
    } // getModelDefinition

    /**
     * Get the object count of this dataset
     * @return object count
     * @throws Exception an exception occurred
     */
    @Override
    public final long getObjectCount() throws Exception
    {
        long result = 0;
        // This is the sum of every merged model's own sum over its source models. A zero-length
        // models array gives 0.
        for (int c=0; c<models.length; c++) result += models[c].getObjectCount();
        return result;
    } // getObjectCount

    /**
     * Get the object count of a model
     * @param modelId model Id
     * @return the object count, -1 if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final long getModelObjectCount(long modelId) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return -1;
        return model.getObjectCount();
    } // getModelObjectCount

    /**
     * Get the bounds of this dataset
     * @return the bounds as a {@link SpatialBounds} object
     * @throws Exception an exception occurred
     */
    @Override
    public final SpatialBounds getBounds() throws Exception
    {
        // This is the union of the model bounds. With no models the result is an empty
        // SpatialBounds.
        SpatialBounds result = new SpatialBounds();
        for (int c=0; c<models.length; c++) result.add(models[c].getBounds());
        return result;
    } // getBounds

    /**
     * Get the bounds of the objects contained in a model
     * @param modelId model Id
     * @return the bounds as a {@link SpatialBounds} object, returns an empty SpatialBounds if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final SpatialBounds getModelBounds(long modelId) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return new SpatialBounds();
        return model.getBounds();
    } // getModelBounds

    /**
     * Get a ModelIterator iterating over the objects of a model.
     * @param modelId model Id
     * @param view view definition used to filter loaded objects, null to load all the model
     * @param requireSpatial true when models are required
     * @param requireAttributes true when attributes are required
     * @param requestedAttributes requested attributes, null to get all of them
     * @return a {@link ModelIterator}, null if the model is not found
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelIterator getModel(long modelId,
                                        ViewDefinition view,
                                        boolean requireSpatial,
                                        boolean requireAttributes,
                                        AttributeNameList requestedAttributes) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return null;
        // The offsets are null for a single-source model. MergedModelIterator never reads them in
        // that case, because it takes its one-iterator branch. For several sources, the first call
        // scans every source model once, and later calls reuse the cached table.
        long[] oidOffsets = model.computeObjectIdOffsets(); // When several datasets, the objectIds must be shifted
        return new MergedModelIterator(model, oidOffsets, view, requireSpatial, requireAttributes, requestedAttributes);
    } // getModel

    /**
     * Get a restricted {@link com.torvibex.orbit.core.model.ModelIterator} iterating over the objects of a model.
     * The objects are filtered using the filter functions.
     * @param modelIdentifier model Id
     * @param objectIdRestriction object Id filter, null for no filter
     * @param spatialRestriction spatial filter, null for no filter
     * @param attributeRestriction attribute filter, null for no filter
     * @param requireSpatial true when models are required
     * @param requireAttributes true when attributes are required
     * @param attributes requested attributes, null to get all of them
     * @return a {@link com.torvibex.orbit.core.model.ModelIterator}, null if the model is not found
     * @throws Exception an exception occurred
     */
    @Override
    public final ModelIterator getModel(long modelIdentifier,
                                              ObjectIdRestriction objectIdRestriction,
                                              SpatialRestriction spatialRestriction,
                                              AttributeRestriction attributeRestriction,
                                              boolean requireSpatial,
                                              boolean requireAttributes,
                                              AttributeNameList attributes) throws Exception
    {
        // Get the view definition from the spatialRestriction
        ViewDefinition view = null;
        // Only a ViewRestriction is pushed down to the source iterators as a view. Any other
        // spatial restriction reaches the sources with no view and is applied afterwards by
        // RestrictedModel.
        if (spatialRestriction instanceof ViewRestriction)
        {
            view = ((ViewRestriction)spatialRestriction).getView();
        } // if

        // Get an iterator
        ModelIterator iterator = getModel(modelIdentifier, view, requireSpatial, requireAttributes, attributes);
        if (iterator == null) return null;
        // The wrapper is added whenever any restriction is given. A ViewRestriction is therefore
        // applied both as the view on the sources and again by RestrictedModel.
        if ((objectIdRestriction != null) ||
            (spatialRestriction != null) ||
            (attributeRestriction != null)) iterator = new RestrictedModel(this,
                                                                           iterator,
                                                                           objectIdRestriction,
                                                                           spatialRestriction,
                                                                           attributeRestriction);
        return iterator;
    } // getModel

    /**
     * Get objects from their objectIds. To avoid using too much memory, the user should  request the
     * attributes if and only when they are required. This method should reconnect to the data source to avoid
     * storing them in a local cache.
     * @param modelId the model Id
     * @param objectIds requested object Ids, null to get all the objects
     * @param view the view containing geographical constraints (null if no constraint)
     * @return an array of {@link com.torvibex.orbit.core.object.SpatialInformationObject}, containing the objects found, an empty array if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId,
                                                             long[] objectIds,
                                                             ViewDefinition view) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return new SpatialInformationObject[0];
        // With one source model, the call goes straight to the source dataset with its own model
        // id. No offset applies there, so the object ids match those the iterator of this dataset
        // returns.
        if (model.getSourceModelIds().length == 1) return model.getSourceDataSets()[0].getObjects(model.getSourceModelIds()[0],
                                                                                                  objectIds,
                                                                                                  view);
        // Iterate to find the objects..
        // TODO : optimize to avoid parsing the whole model
        ModelIterator iterator = getModel(modelId, view, true, true, null);
        SpatialInformationObject[] result = ObjectReference.getModelIteratorObjects(iterator, objectIds);
        // The iterator is closed so the source iterators it opened are released.
        iterator.close();
        return result;
    } // getObjects

    /**
     * Get objects from their attributes. To avoid using too much memory, the user should  request the attributes
     * if and only when they are required. This method should reconnect to the data source to avoid storing them
     * in a local cache.
     * @param modelId the model Id
     * @param attributeRestriction constraints applied on on attributes, null for no constraint
     * @param view the view containing geographical constraints (null if no constraint)
     * @return an array of {@link com.torvibex.orbit.core.object.SpatialInformationObject}, containing the objects found, an empty array if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId,
                                                             AttributeRestriction attributeRestriction,
                                                             ViewDefinition view) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return new SpatialInformationObject[0];
        // This is the same single-source delegation as above. The attribute restriction is passed
        // through unchanged.
        if (model.getSourceModelIds().length == 1) return model.getSourceDataSets()[0].getObjects(model.getSourceModelIds()[0],
                                                                                                  attributeRestriction,
                                                                                                  view);
        // Iterate to find the objects..
        // TODO : optimize to avoid parsing the whole model
        ModelIterator iterator = getModel(modelId, view, true, true, null);
        // The restriction is evaluated against this dataset, so objects are seen with the merged
        // model definition and shifted ids.
        SpatialInformationObject[] result = (attributeRestriction == null)
                                            ? Model.filterModelObjects(this, iterator, null, null, null)
                                            : attributeRestriction.getModelIteratorObjects(this, iterator, false);
        iterator.close();
        return result;
    } // getObjects

    /**
     * Get objects from their attributes. To avoid using too much memory, the user should  request the attributes
     * if and only when they are required. This method should reconnect to the data source to avoid storing them
     * in a local cache.
     * @param modelId the model Id
     * @param objectIdRestriction list of objectIds, null to filter none
     * @param spatialRestriction the spatial view, null to filter none
     * @param attributeRestriction a attribute filter, null to filter none
     * @return an array of {@link com.torvibex.orbit.core.object.SpatialInformationObject}, containing the objects found, an empty array if not found
     * @throws Exception an exception occurred
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId,
                                                             ObjectIdRestriction objectIdRestriction,
                                                             SpatialRestriction spatialRestriction,
                                                             AttributeRestriction attributeRestriction) throws Exception
    {
        MergedModel model = findMergedModel(modelId);
        if (model == null) return new SpatialInformationObject[0];
        // The single-source case passes all three restrictions to the source dataset.
        if (model.getSourceModelIds().length == 1) return model.getSourceDataSets()[0].getObjects(model.getSourceModelIds()[0],
                                                                                                  objectIdRestriction, spatialRestriction, attributeRestriction);
        // Iterate to find the objects..
        // TODO : optimize to avoid parsing the whole model
        ModelIterator iterator = getModel(modelId, null, true, true, null);
        SpatialInformationObject[] result = Model.filterModelObjects(this, iterator, objectIdRestriction, spatialRestriction, attributeRestriction);
        iterator.close();
        return result;
    } // getObjects

    /**
     * Check if this DataSet can perform changes
     * @return true if changes can be applied
     * @throws Exception an exception occurred
     */
    @Override
    public final boolean canApplyChanges() throws Exception
    {
        // A merged dataset is read-only. Callers are expected to check this before calling
        // applyChanges.
        return false;
    } // canApplyChanges

    /**
     * Apply changes on this dataset. This action may not be supported or partially supported.
     * @param changeList list of changes
     * @param parse must be set to true when the change set is not attached to this object specificly
     * @param status the a status list component where the process inform the user about its progression
     * @return a DataSetChangeList with the summary of the successful and failed actions.
     * @throws Exception an exception occurred
     */
    @Override
    public final DataSetChangeList applyChanges(DataSetChangeList changeList,
                                                      boolean parse,
                                                      StatusList status) throws Exception
    {
        // This always throws rather than returning a change list with failures.
        throw new RuntimeException("MergedDataSet : The content of a merged dataset cannot be changed");
    } // applyChanges

    /**
     * Check if the content of a DataSet can be modified
     * @return true if the DataSet content can be totally modified with the {@link #setContent(DataSet, boolean, com.torvibex.tool.status.StatusList)}
     * method
     * @throws Exception an exception occurred
     */
    @Override
    public final boolean canSetContent() throws Exception
    {
        // Content can never be replaced, and setContent always throws.
        return false;
    } // canSetContent

    /**
     * Set the content of this DataSet from another DataSet. This action may not be supported or partially supported.
     * After this call, the original DataSet is closed if dropOldContent is set to true.
     * @param content the DataSet to add to this one
     * @param dropOldContent when set to true, the old content is removed, else content is added to what is already contained
     * @param status the a status list component where the process inform the user about its progression
     * @throws Exception an exception occurred
     */
    @Override
    public final void setContent(DataSet content,
                                       boolean dropOldContent,
                                       StatusList status) throws Exception
    {
        throw new RuntimeException("MergedDataSet : The content of a merged dataset cannot be set");
    } // setContent

    /**
     * Get the legend setup for this dataset
     * @return a {@link Legend} object
     * @throws Exception an exception occurred
     */
    @Override
    public final Legend getLegend() throws Exception
    {
        // The legend is built lazily, once, with one setup per merged model in models order. A
        // legend given to the constructor or to setLegend is kept as is. Setting null makes the
        // next call rebuild it from the models.
        if (legend == null)
        {
            // Create a new legend
            legend = new Legend("Merged Legend", false, new LegendSetup[0]);
            // Add the setups of the models into it
            for (int c=0; c<models.length; c++)
            {
                legend.add(models[c].getLegendSetup());
            } // for
        } // if
        return legend;
    } // getLegend

    /**
     * Set the legend setup for this dataset
     * @param legend a {@link Legend} object
     * @throws Exception an exception occurred
     */
    @Override
    public final void setLegend(Legend legend) throws Exception
    {
        this.legend = legend;
    } // setLegend

    /**
     * Get the resource name used by this DataSet, can be null (a local memory datasource for example)
     * @return the resource name, can be null
     * @throws Exception an exception occurred
     */
    @Override
    public final String getResourceName() throws Exception
    {
        return null;
    } // getResourceName

    /**
     * Get a {@link Properties} object describing this dataSet (localized properties, retrievable with the {@link Properties#getProperty(String, String)}).
     * @return null when this information cannot be retrieved
     * @throws Exception an exception occurred
     */
    @Override
    public final Properties getResourceInfo() throws Exception
    {
        // The resource info is taken from the first source dataset of the first model only. It is
        // null when there are no models.
        if (models.length > 0) return models[0].getSourceDataSets()[0].getResourceInfo();
        return null;
    } // getResourceInfo

    /**
     * Get the resource descriptor (can be null)
     */
    @Override
    public final ResourceDescriptor getResourceDescriptor() throws Exception
    {
        return null;
    } // getResourceDescriptor

    /**
     * Get an attribute table manager connected to the resource used by this DataSet (can return LocalAttributeTableManager).
     * When several attribute tables can be available for a dataset, the convention is to use the first one as default.
     * @return a AttributeTableManager, null if this dataset is not connected to one
     * @throws Exception an exception occurred
     */
    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception
    {
        // The table manager of the first source dataset of the first model is used. The local
        // manager is the fallback when there are no models.
        if (models.length > 0) return models[0].getSourceDataSets()[0].getAttributeTableManager();
        return LocalAttributeTableManager.getInstance();
    } // getAttributeTableManager

    /**
     * Close the DataSet and all the resources it uses.
     * All the models & objects issued from this dataset become invalid.
     */
    @Override
    public final void close() throws Exception
    {
        // This only sets the flag. The source datasets are not closed by this dataset.
        closed = true;
    } // close

    /**
     * Check if this DataSet has been closed
     * @return true if the DataSet is closed
     */
    @Override
    public final boolean isClosed()
    {
        return closed;
    } // isClosed

    /**
     * Add memory use information for this object
     * @param container memory use container
     */
    @Override
    public final void addMemoryUse(MemoryUse container)
    {
        for (MergedModel model : models)
        {
            // There is one memory entry per merged model, labelled with its merged id.
            model.addMemoryUse(container.add("Model "+model.getModelId()));
        } // for models
    } // addMemoryUse

} // MergedDataSet
