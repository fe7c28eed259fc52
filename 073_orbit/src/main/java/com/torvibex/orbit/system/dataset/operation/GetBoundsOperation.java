/*
 * Reports the coordinate reference system of a named data set together with the 2D minimum and
 * maximum of either the whole data set or one of its models. The three parameters are data
 * properties read and written by reference against static descriptors. runOperation builds a
 * GetBoundsResult from the data set description and the chosen bounds.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Get the bounding box of a data set or of a model in a data set
 */
public final class GetBoundsOperation implements DataSetOperation
{
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d",
            "9", false);
    /**
     * When true, the data set bounds are used and modelId is ignored.
     */
    private static final DataPropertyDefinition allModelsProperty = new DataPropertyDefinition("AllModels", "a",
            "1", false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m",
            "5", false);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            dataSetNameProperty,
            allModelsProperty,
            modelIdProperty};

    private String dataSetName;
    private boolean allModels;
    private long modelId;

    public GetBoundsOperation(String dataSetName, boolean allModels, long modelId) {
        this.dataSetName = dataSetName;
        this.allModels = allModels;
        this.modelId = modelId;
    }

    /**
     * Sets no field itself; unsupplied properties keep their defaults, such as false for allModels
     * and 0 for modelId.
     */
    public GetBoundsOperation(I_DataObjectInitializer dataObjectInitializer) throws Exception
    {
        dataObjectInitializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null,
                null);
    }

    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
    {
        // Each descriptor maps to the setter for its field type, with the flag going through
        // setBoolean; an unknown descriptor throws PropertyNotFoundException.
        if(dataPropertyDefinition == dataSetNameProperty)
            propertyValueSetter.setString(dataSetName);
        else if(dataPropertyDefinition == allModelsProperty)
            propertyValueSetter.setBoolean(allModels);
        else if(dataPropertyDefinition == modelIdProperty)
            propertyValueSetter.setLong(modelId);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // The flag is read with getBoolean and the id with getLong, matching the field types.
        if(dataPropertyDefinition == dataSetNameProperty)
            dataSetName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == allModelsProperty)
            allModels = propertyValueGetter.getBoolean();
        else if(dataPropertyDefinition == modelIdProperty)
            modelId = propertyValueGetter.getLong();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    @Override
    public String[] getDataSetNames()
    {
        // Gives one name only; runOperation looks up the same name in the group.
        return new String[] {dataSetName};
    }

    @Override
    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception
    {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
        // The CRS always comes from the data set description, even when only one model's bounds
        // are requested.
        String crs = dataSet.getDataSetDescription().getCRS();

        // Example: with allModels false and modelId 5 the result is getModelBounds(5) reduced by
        // getMinMax2D, while with allModels true it is the data set bounds, whatever modelId
        // holds.
        if(allModels)
            return new GetBoundsResult(crs, dataSet.getBounds().getMinMax2D());
        else
            return new GetBoundsResult(crs, dataSet.getModelBounds(modelId).getMinMax2D());
    }
}
