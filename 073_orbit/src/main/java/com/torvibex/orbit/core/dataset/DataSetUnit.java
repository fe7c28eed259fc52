/*
 * Wraps an in-memory array of models, a description and a legend so they act both as one dataset
 * and as a dataset group whose only member is that dataset. Model queries run a linear search by
 * identifier through indexOf and findModel, then wrap the found model in a SingleModelIterator,
 * placed inside a RestrictedModel when restrictions remain. The three instance fields are the
 * shared state: the constructors, the property getter and setter used by a data-object
 * initializer, and setContent read or replace them. Group operations first check that each
 * requested name matches this dataset's name case-insensitively, and rendering draws layers one at
 * a time from last to first, logging a failing layer and going on with the next.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.contenttype.ContentType;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This dataset group reduces a dataset to only one dataset
 * acting as this dataset group itself.
 *
 */
public final class DataSetUnit implements DataSet, DataSetGroup, I_DataObject
{
    /**
     * Property definitions that getPropertyValue and setPropertyValue compare by identity, so
     * callers must pass these very instances and not equal copies.
     */
    private static final DataPropertyDefinition DATA_SET_DESCRIPTION_PROPERTY;
    private static final DataPropertyDefinition MODEL_PROPERTY;
    private static final DataPropertyDefinition LEGEND_PROPERTY;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    /**
     * Built once when the class loads. Only the model property is created with true as its fourth
     * argument, and it is also the only one read and written as an array of objects rather than a
     * single object.
     */
    static
    {
        DATA_SET_DESCRIPTION_PROPERTY = new DataPropertyDefinition(
                "DataSetDescription",
                "d",
                DataSetDescription.class.getName(),
                false);

        MODEL_PROPERTY = new DataPropertyDefinition(
                "Model",
                "m",
                Model.class.getName(),
                true);

        LEGEND_PROPERTY = new DataPropertyDefinition(
                "Legend",
                "l",
                Legend.class.getName(),
                false);

        // The order of this array is the order getPropertyDefinitions reports: description, then
        // models, then legend.
        PROPERTY_DEFINITIONS =
        new DataPropertyDefinition[] { DATA_SET_DESCRIPTION_PROPERTY, MODEL_PROPERTY, LEGEND_PROPERTY };
    }

    /**
     * Never null after the two public constructors, because setDataSetDescription rejects null;
     * the initializer constructor assigns through setPropertyValue instead, which has no such
     * check, so the field stays null if the initializer never sets it.
     */
    private DataSetDescription description;
    /**
     * Held by reference: getModels hands out this same array and setContent swaps in a new one, so
     * a caller that edits the returned array edits this unit.
     */
    private Model[] models;
    private Legend legend;

    /**
     * Create a DataSetUnit
     * @param dataSetName Name of the dataset
     * @param models List of models
     */
    public DataSetUnit(String dataSetName, Model[] models, Legend legend)
    {
        // Builds a fresh description from the name alone, then runs the same checks as the
        // description constructor.
        this(new DataSetDescription(dataSetName), models, legend);
    }


    /**
     * Create a DataSetUnit
     * @param description Description of the dataset
     * @param models List of models
     */
    public DataSetUnit(DataSetDescription description, Model[] models, Legend legend)
    {
        // The description and model setters throw IllegalArgumentException on null, so a failing
        // call stops construction; a null legend is accepted.
        setDataSetDescription(description);
        setModels(models);
        setLegend(legend);
    }

    /**
     * @param initializer is the initializer used to set the property values.
     * @throws Exception
     */
    public DataSetUnit(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer is expected to call back setPropertyValue for each property it holds;
        // any of the three fields it does not supply keeps its default of null.
        initializer.setPropertyValues(this);
    }

    /**
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on every call, but it wraps the one shared static definitions array.
        return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
    }

    /**
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition,
     *      com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public final void getPropertyValue(DataPropertyDefinition definition,
            I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Identity comparison: a definition that is equal but not the same object falls through to
        // PropertyNotFoundException.
        if(definition == DATA_SET_DESCRIPTION_PROPERTY)
        {
            setter.setObject(description);
            return;
        }
        if(definition == MODEL_PROPERTY)
        {
            // The models go out as an array of objects, matching the array read back through
            // getObjects in setPropertyValue.
            setter.setObjects(models);
            return;
        }
        if(definition == LEGEND_PROPERTY)
        {
            setter.setObject(legend);
            return;
        }
        // Reached for any definition other than the three static ones.
        throw new PropertyNotFoundException(definition);
    }

    /**
     * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueGetter)
     */
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if(definition == DATA_SET_DESCRIPTION_PROPERTY)
        {
            // Plain cast with no null check, unlike setDataSetDescription, so an initializer can
            // leave the description null.
            description = (DataSetDescription)getter.getObject();
            return;
        }
        if(definition == MODEL_PROPERTY)
        {
            // Builds a Model array from the getter's objects, using a new array sized by
            // getCount() as the target type; this path skips the null check that setModels makes.
            models = Types.getTypedArray(getter.getObjects(), new Model[getter.getCount()]);
            return;
        }
        if(definition == LEGEND_PROPERTY)
        {
            legend = (Legend)getter.getObject();
            return;
        }
        throw new PropertyNotFoundException(definition);
    }

    /**
     * Get the array of models.
     * @return array of models
     */
    public final Model[] getModels()
    {
        // Returns the live internal array, not a copy.
        return models;
    }


    /**
     * Change the list of models
     * @param models
     */
    public final void setModels(Model[] models)
    {
        // Only null is rejected; an empty array is accepted and gives zero counts, empty bounds
        // and no model found by any identifier.
        if(models == null)
        {
            throw new IllegalArgumentException("DataSetUnit : Models are null");
        }
        this.models = models;
    }

    /**
     * Find the index of a model by its identifier.
     * @param models
     * @param modelId identifier of the model
     * @return index of the model in the array, -1 if not found
     */
    public static int indexOf(Model[] models, long modelId)
    {
        // A null array counts as empty, so the loop does not run and the result is -1. The first
        // match wins when identifiers repeat: for ids 4, 7, 7 a search for 7 returns 1.
        int count = models == null ? 0 : models.length;
        for(int i = 0; i < count; i++)
        {
            if(Numbers.equalsLong(models[i].getId(), modelId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find a model by its identifier.
     * @param models Array of models.
     * @param modelId identifier of the model
     * @return model or null if not found
     */
    public static Model findModel(Model[] models, long modelId)
    {
        int index = indexOf(models, modelId);
        // Maps the -1 of indexOf to null, so callers test for null rather than an index.
        return index < 0 ? null : models[index];
    }

    /**
     * Find a model by its identifier.
     * @param modelId identifier of the model
     * @return model or null if not found
     */
    public final Model findModel(long modelId)
    {
        return findModel(models, modelId);
    }

    /**
     * Uses getBounds() of each model to get the full bounds.
     * @return SpatialBounds
     */
    public static SpatialBounds getBounds(Model[] models)
    {
        // Starts from new empty bounds and adds each model's bounds in turn; a null or empty array
        // returns those empty bounds unchanged.
        SpatialBounds spatialBounds = new SpatialBounds();
        int count = models == null ? 0 : models.length;
        for(int i = 0; i < count; i++)
        {
            spatialBounds.add(models[i].getBounds());
        }
        return spatialBounds;
    }

    /**
     * Uses getBounds() of each model to get the full bounds.
     * @return SpatialBounds
     */
    public final SpatialBounds getBounds2D()
    {
        // Same result as getBounds(), but it goes through the static helper, which also copes with
        // a null array.
        return getBounds(models);
    }

        /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getDataSetName()
     */
    @Override
    public final String getDataSetName()
    {
        // Delegates to the description, so this throws NullPointerException when an initializer
        // left the description unset.
        return description.getDataSetName();
    }


    /**
     * Set the name of the dataset.
     * @param dataSetName
     */
    public final void setDataSetName(String dataSetName)
    {
        // Renames by changing the shared description object in place, so anyone holding that
        // description sees the new name too.
        description.setDataSetName(dataSetName);
    }

    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getDataSetDescription()
     */
    @Override
    public final DataSetDescription getDataSetDescription()
    {
        return description;
    }


    /**
     * Set the description of the dataset.
     * @param description
     */
    @Override
    public final void setDataSetDescription(DataSetDescription description)
    {
        if(description == null)
        {
            throw new IllegalArgumentException("DataSetUnit : The dataset description cannot be null");
        }
        this.description = description;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getDataSetPermissions()
     */
    @Override
    public final DataSetPermissions getDataSetPermissions()
    {
        // A new permissions object with all three flags set to true on every call, whatever the
        // caller's context.
        return new DataSetPermissions(true, true, true);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelDefinitions()
     */
    @Override
    public final ModelDefinition[] getModelDefinitions()
    {
        // One definition per model, at the same index as its model in the array.
        ModelDefinition[] definitions = new ModelDefinition[models.length];
        for(int i = 0; i < models.length; i++)
        {
            definitions[i] = models[i].getDefinition();
        }
        return definitions;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelDefinition(long)
     */
    @Override
    public final ModelDefinition getModelDefinition(long modelId)
    {
        Model model = findModel(modelId);
        return model == null ? null : model.getDefinition();
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getObjectCount()
     */
    @Override
    public final long getObjectCount()
    {
        // Sums the counts of all models, for example 10 and 25 give 35; the total is kept in an
        // int and widened to long on return.
        int count = 0;
        for(int i = 0; i < models.length; i++)
        {
            count += models[i].getObjectCount();
        }
        return count;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelObjectCount(long)
     */
    @Override
    public final long getModelObjectCount(long modelId)
    {
        Model model = findModel(modelId);
        // Returns -1 for an unknown identifier, so a caller can tell a missing model from an empty
        // one, which returns 0.
        return model == null ? -1 : model.getObjectCount();
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getBounds()
     */
    @Override
    public final SpatialBounds getBounds()
    {
        // Same sum as the static getBounds, except that it reads the field directly and so needs a
        // non-null model array.
        SpatialBounds spatialBounds = new SpatialBounds();
        for(int i = 0; i < models.length; i++)
        {
            spatialBounds.add(models[i].getBounds());
        }
        return spatialBounds;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelBounds(long)
     */
    @Override
    public final SpatialBounds getModelBounds(long modelId)
    {
        // Unknown identifiers give null here, while a known model gives new bounds that hold only
        // that model's bounds.
        Model model = findModel(modelId);
        if(model == null)
        {
            return null;
        }
        SpatialBounds spatialBounds = new SpatialBounds();
        spatialBounds.add(model.getBounds());
        return spatialBounds;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModel(long, com.torvibex.orbit.core.render.ViewDefinition, boolean, boolean, com.torvibex.orbit.core.object.attribute.AttributeNameList)
     */
    @Override
    public final ModelIterator getModel(long modelId, ViewDefinition view, boolean needSpatialInformation, boolean needAttributeInformation, AttributeNameList attributeNameList)
    {
        // The view, the two flags and the attribute name list are not consulted; the whole model
        // is returned as one block.
        Model model = findModel(modelId);
        if(model == null)
        {
            return null;
        }
        return new SingleModelIterator(model);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModel(long, com.torvibex.orbit.core.object.ObjectIdRestriction, com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction, com.torvibex.orbit.core.object.attribute.AttributeRestriction, boolean, boolean, com.torvibex.orbit.core.object.attribute.AttributeNameList)
     */
    @Override
    public final ModelIterator getModel(long modelId, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction, boolean needSpatialInformation, boolean needAttributeInformation, AttributeNameList attributeNameList) throws Exception
    {
        Model model = findModel(modelId);
        if(model == null)
        {
            return null;
        }
        // A view restriction is dropped, because all models are already in memory and there is no
        // view to select.
        if(spatialRestriction instanceof ViewRestriction)
        {
            spatialRestriction = null;
        }
        // With nothing left to filter, the plain iterator is returned; for example, passing only a
        // ViewRestriction ends here after the step above.
        if(objectIdRestriction == null && spatialRestriction == null && attributeRestriction == null)
        {
            return new SingleModelIterator(model);
        }
        // Passes this unit as the dataset, so the restricted model can call back into it for the
        // filtering.
        return new RestrictedModel(this, new SingleModelIterator(model), objectIdRestriction, spatialRestriction, attributeRestriction);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelContent(long)
     */
    @Override
    public final ModelIterator getModelContent(long modelId) throws Exception
    {
        // Same result as the view-based getModel: null for an unknown identifier, otherwise the
        // whole model as one block.
        Model model = findModel(modelId);
        return model == null ? null : new SingleModelIterator(model);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#hasModelBlocks(long)
     */
    @Override
    public final boolean hasModelBlocks(long modelId) throws Exception
    {
        // Models are not split into blocks, so the block methods below return null or 0 for any
        // model and block name.
        return false;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#listModelBlocks(long, com.torvibex.orbit.core.render.ViewDefinition, com.torvibex.orbit.core.object.spatial.CRSSpatialBounds)
     */
    @Override
    public final ArrayList<String> listModelBlocks(long modelId, ViewDefinition viewDefinition, CRSSpatialBounds bounds) throws Exception
    {
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelBlockBounds(long, java.lang.String)
     */
    @Override
    public final SpatialBounds getModelBlockBounds(long modelId, String modelBlockName) throws Exception
    {
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelBlockObjectCount(long, java.lang.String)
     */
    @Override
    public final long getModelBlockObjectCount(long modelId, String modelBlockName) throws Exception
    {
        return 0;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getModelBlock(long, java.lang.String)
     */
    @Override
    public final Model getModelBlock(long modelId, String modelBlockName) throws Exception
    {
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getObjects(long, long[], com.torvibex.orbit.core.render.ViewDefinition)
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, long[] objectIds, ViewDefinition viewDefinition) throws Exception
    {
        Model model = findModel(modelId);
        // An unknown model gives an empty array rather than null, as in the other two getObjects
        // overloads.
        return model == null ? new SpatialInformationObject[0] : ObjectReference.getModelObjects(model, objectIds);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getObjects(long, com.torvibex.orbit.core.object.attribute.AttributeRestriction, com.torvibex.orbit.core.render.ViewDefinition)
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction, ViewDefinition viewDefinition) throws Exception
    {
        Model model = findModel(modelId);
        // The attribute restriction is dereferenced only when the model exists, so a null
        // restriction with a known model throws.
        return model == null ? new SpatialInformationObject[0] : attributeRestriction.getModelObjects(this, model);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getObjects(long, com.torvibex.orbit.core.object.ObjectIdRestriction, com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction, com.torvibex.orbit.core.object.attribute.AttributeRestriction)
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction) throws Exception
    {
        Model model = findModel(modelId);
        // The model filters its own objects, getting this unit as the dataset context along with
        // all three restrictions, any of which may be null as the model allows.
        return model == null ? new SpatialInformationObject[0] : model.filterObjects(this,
                objectIdRestriction, spatialRestriction, attributeRestriction);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#runObjectOperation(long, java.util.List, com.torvibex.orbit.core.object.ObjectDataMask, com.torvibex.orbit.core.object.operation.ObjectOperation, java.lang.Object[])
     */
    @Override
    public final Object runObjectOperation(long modelId,
            List<ObjectRestriction> objectRestrictions, ObjectDataMask dataMask,
            ObjectOperation operation, Object[] parameters)
            throws Exception
    {
        // Delegates to the shared static routine in AbstractDataSet, passing this unit as the
        // dataset to act on.
        return AbstractDataSet.runObjectOperation(this, modelId, objectRestrictions, dataMask, operation, parameters);
    }

    /**
     * Check if changes can be applied directly to the dataset.
     * @return true if the dataset accepts change.
     * @throws Exception
     */
    @Override
    public final boolean canApplyChanges() throws Exception
    {
        return true;
    }

    /**
     * @see com.torvibex.orbit.core.dataset.AbstractDataSet#applyChanges(com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList, boolean, com.torvibex.tool.status.StatusList)
     */
    @Override
    public final DataSetChangeList applyChanges(DataSetChangeList changeList, boolean undo, StatusList statusList) throws Exception
    {
        // Changes run in list order, and each result lands at the same index it came from, so the
        // returned list lines up with the input one change for one change.
        DataSetChange[] changes = new DataSetChange[changeList.size()];
        for(int i = 0; i < changeList.size(); i++)
        {
            // This unit is passed three times, since it serves as the dataset and in the other two
            // roles the change expects.
            changes[i] = changeList.get(i).change(this, this, this);
        }
        // The result keeps the user, host and timestamp of the incoming list; only the changes
        // themselves are replaced.
        return new DataSetChangeList(changeList.getUser(), changeList.getHost(), changeList.getTimestamp(), changes);
    }

    /**
     * Check if the whole dataset content can be changed to a dataset.
     * @return true if the dataset accepts changes.
     * @throws Exception
     */
    @Override
    public final boolean canSetContent() throws Exception
    {
        return true;
    }

    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#setContent(com.torvibex.orbit.core.dataset.DataSet, boolean, com.torvibex.tool.status.StatusList)
     */
    @Override
    public final void setContent(DataSet set, boolean robust, StatusList statusList) throws Exception
    {
        // The new models are built completely before the field is touched, so if createModels
        // throws, the old models stay in place.
        Model[] newModels = ModelMerger.createModels(set);
        // Replaces only the model array; the description, name and legend stay as they were.
        models = newModels;
    }

    /**
     * @see com.torvibex.orbit.core.dataset.AbstractDataSet#getLegend()
     */
    @Override
    public final Legend getLegend()
    {
        return legend;
    }

    /**
     * @see com.torvibex.orbit.core.dataset.AbstractDataSet#setLegend(com.torvibex.orbit.core.legend.Legend)
     */
    @Override
    public final void setLegend(Legend legend)
    {
        // Null is accepted and simply stored.
        this.legend = legend;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getResourceName()
     */
    @Override
    public final String getResourceName()
    {
        // The resource name is the dataset name, read from the description.
        return getDataSetName();
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getResourceInfo()
     */
    @Override
    public final Properties getResourceInfo()
    {
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getResourceDescriptor()
     */
    @Override
    public final ResourceDescriptor getResourceDescriptor()
    {
        return null;
    }

    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getAttributeTableManager()
     */
    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception
    {
        // Returns the one shared local manager rather than a manager tied to this unit.
        return LocalAttributeTableManager.getInstance();
    }


    /**
     * Nothing to release: the models stay in memory.
     */
    @Override
    public final void close()
    {
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#isClosed()
     */
    @Override
    public final boolean isClosed()
    {
        // Since close keeps everything, this unit always reports itself as open, even after close
        // is called.
        return false;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSet#getLocation()
     */
    @Override
    public final DataSetLocation getLocation()
    {
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#listDataSets()
     */
    @Override
    public final DataSet[] listDataSets() throws Exception
    {
        // The group holds exactly one dataset, which is this unit itself.
        return new DataSet[] { this };
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#findDataSet(java.lang.String)
     */
    @Override
    public final DataSet findDataSet(String dataSetName) throws Exception
    {
        // Matching ignores case, so "Roads" finds a dataset named "roads"; a null name throws
        // NullPointerException.
        if(dataSetName.equalsIgnoreCase(getDataSetName()))
        {
            return this;
        }
        return null;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#getDataSet(java.lang.String)
     */
    @Override
    public final DataSet getDataSet(String dataSetName) throws Exception
    {
        // Turns a missing dataset into a RuntimeException that carries the requested name, instead
        // of returning null as findDataSet does.
        DataSet set = findDataSet(dataSetName);
        if(set == null)
        {
            throw new RuntimeException("DataSetUnit : Dataset '" + dataSetName + "' not found");
        }
        return set;
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#openDataSet(java.lang.String)
     */
    @Override
    public final DataSet openDataSet(String dataSetName) throws Exception
    {
        // The single member is fixed at construction time, so opening by name is refused; callers
        // should use findDataSet or getDataSet.
        throw new RuntimeException("DataSetUnit : This dataset group does not allow opening datasets");
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#openDataSetWithPermissions(java.lang.String, com.torvibex.orbit.core.dataset.DataSetPermissions)
     */
    @Override
    public final DataSet openDataSetWithPermissions(String dataSetName, DataSetPermissions permissions) throws Exception
    {
        // Refused for the same reason as openDataSet, whatever permissions are requested.
        throw new RuntimeException("DataSetUnit : This dataset group does not allow opening datasets");
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#closeDataSet(java.lang.String)
     */
    @Override
    public final void closeDataSet(String dataSetName) throws Exception
    {
        // Closing a member is refused as well, since the only member is this group itself.
        throw new RuntimeException("DataSetUnit : This dataset group does not allow closing datasets");
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#runOperation(com.torvibex.orbit.system.dataset.operation.DataSetOperation)
     */
    @Override
    public final DataSetOperationResult runOperation(DataSetOperation operation) throws Exception
    {
        // The operation must name at least one dataset, and every name must match this unit
        // case-insensitively; the operation then runs against this group. For example, the names
        // "a" and "A" both pass for a dataset named "a".
        String[] dataSetNames = operation.getDataSetNames();
        if(dataSetNames == null || dataSetNames.length == 0)
        {
            throw new RuntimeException("DataSetUnit : Missing dataset specification for operation '" +
                    operation.getClass().getName() + "'");
        }
        for(int i = 0; i < dataSetNames.length; i++)
        {
            if(findDataSet(dataSetNames[i]) == null)
            {
                throw new RuntimeException("DataSetUnit : Dataset '" + dataSetNames[i] +
                "' not found for running operation '" + operation.getClass().getName() + "'");
            }
        }
        return operation.runOperation(this);
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#render(java.lang.String, com.torvibex.orbit.core.render.ViewDefinition, com.torvibex.orbit.core.render.layer.LayerList, com.torvibex.orbit.core.render.graphics.ViewGraphics)
     */
    @Override
    public final void render(String dataSetName, ViewDefinition viewDefinition, LayerList layers, ViewGraphics graphics) throws Exception
    {
        // Walks the layers from last to first, drawing each one in its own single-layer list, so a
        // layer that throws is logged and skipped while the rest are still drawn.
        for(int i = layers.size() - 1; i >= 0; i--)
        {
            Layer layer = layers.get(i);
            try
            {
                LayerList layerList = new LayerList();
                layerList.add(layer);
                // A new render manager is built from the view for every layer, so no render state
                // carries over from one layer to the next.
                RenderManager renderManager = RenderManager.createForView(viewDefinition);
                renderManager.render(this, layerList, graphics);
            }
            catch(Exception e)
            {
                Message.printError("DataSetUnit", e, "Error while rendering layer");
            }
        }
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#renderDisplayBuffer(java.lang.String, com.torvibex.orbit.core.render.RenderManager, com.torvibex.orbit.core.render.ViewDefinition, com.torvibex.orbit.core.render.layer.LayerList, com.torvibex.orbit.core.render.display.DisplayBuffer, java.util.TreeMap)
     */
    @Override
    public final void renderDisplayBuffer(String dataSetName, RenderManager renderManager, ViewDefinition view, LayerList layers, DisplayBuffer buffer, TreeMap<String, Object> parameters) throws Exception
    {
        // Same reverse, one-layer-at-a-time order as render, but all layers share the caller's
        // render manager, buffer and parameters.
        for(int i = layers.size() - 1; i >= 0; i--)
        {
            Layer layer = layers.get(i);
            try
            {
                LayerList layerList = new LayerList();
                layerList.add(layer);
                renderManager.renderDisplayBuffer(this, layerList, buffer, parameters);
            }
            catch(Exception e)
            {
                Message.printError("DataSetUnit", e, "Error while rendering layer");
            }
        }
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#listAllDescriptions()
     */
    @Override
    public final DataSetDescription[] listAllDescriptions() throws Exception
    {
        // Returns empty arrays instead of describing this unit's own dataset.
        return new DataSetDescription[0];
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#listAllPermissions()
     */
    @Override
    public final DataSetPermissions[] listAllPermissions() throws Exception
    {
        // Empty for the same reason as listAllDescriptions, even though getDataSetPermissions
        // reports full permissions.
        return new DataSetPermissions[0];
    }


    /**
     * @see com.torvibex.orbit.core.dataset.DataSetGroup#closeGroup()
     */
    @Override
    public final void closeGroup() throws Exception
    {
    }

    /**
     * Save the models through a client into the given resource,
     * then set its CRS and data type from the description.
     * @param fileName
     * @param description
     * @param models
     * @throws Exception
     */
    public static void saveFile(String fileName, DataSetDescription description, Model[] models) throws Exception
    {
        // Order matters: the client is created and opened, the named dataset is opened through it,
        // the models are written and the dataset and client are closed before the resource's
        // metadata is set.
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        I_DataSet set = client.openDataSet(fileName);
        set.setModels(models, true);
        set.close();
        client.close();
        // The CRS and the data type are written to the resource only when the description holds
        // them; a null value leaves that setting untouched.
        if(description.getCRS() != null)
        {
            DataSetCRS.setResourceCRS(fileName, description.getCRS());
        }
        if(description.getDataType() != null)
        {
            ContentType.setResourceDataType(fileName, description.getDataType());
        }
    }
}
