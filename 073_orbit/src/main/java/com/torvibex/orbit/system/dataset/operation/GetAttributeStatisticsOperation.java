/*
 * Computes summary statistics for one attribute of one model in a named data set: the counts of
 * null and non-null values, the minimum and maximum, and, for numeric attribute types, the total
 * and the standard deviation. The operation carries its four parameters as data properties.
 * getPropertyValue and setPropertyValue read and write them by reference against static
 * descriptors, so it can be built from plain values or from an initializer. runOperation resolves
 * the data set and model definition, opens a model iterator that loads only the requested
 * attribute, passes it to run and closes it afterwards. run scans the iterator once for
 * non-numeric attributes and twice for numeric ones, rewinding between the passes, and the result
 * is wrapped in a GetAttributeStatisticsResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.ValueConvertor;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Get statistics about attribute values available in a model
 */
public final class GetAttributeStatisticsOperation implements DataSetOperation
{
    /**
     * Each descriptor is compared by reference in getPropertyValue and setPropertyValue, so only
     * these exact static instances select a field.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d",
            "9", false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m",
            "5", false);
    private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "s",
            "9", false);
    private static final DataPropertyDefinition attributeNameProperty = new DataPropertyDefinition("AttributeName", "a",
            "9", false);

    /**
     * The array order is the property order that getPropertyDefinitions exposes; a new property
     * has to be added here and in both accessor chains.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            dataSetNameProperty,
            modelIdProperty,
            attributeSetNameProperty,
            attributeNameProperty};

    private String dataSetName;
    private long modelId;
    private String attributeSetName;
    private String attributeName;

    public GetAttributeStatisticsOperation(String dataSetName, long modelId,
                                           String attributeSetName, String attributeName) {
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
    }

    /**
     * Sets no field itself; any property the initializer does not supply keeps its Java default,
     * such as null names and model id 0.
     */
    public GetAttributeStatisticsOperation(I_DataObjectInitializer dataObjectInitializer) throws Exception
    {
        dataObjectInitializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        // Builds a fresh list on every call around the shared static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null,
                null);
    }

    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
    {
        // Any descriptor that is not one of the four static instances ends in
        // PropertyNotFoundException.
        if(dataPropertyDefinition == dataSetNameProperty)
            propertyValueSetter.setString(dataSetName);
        else if(dataPropertyDefinition == modelIdProperty)
            propertyValueSetter.setLong(modelId);
        else if(dataPropertyDefinition == attributeSetNameProperty)
            propertyValueSetter.setString(attributeSetName);
        else if(dataPropertyDefinition == attributeNameProperty)
            propertyValueSetter.setString(attributeName);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Each field is read with the getter for its type, getLong for the model id and getString
        // for the three names.
        if(dataPropertyDefinition == dataSetNameProperty)
            dataSetName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == modelIdProperty)
            modelId = propertyValueGetter.getLong();
        else if(dataPropertyDefinition == attributeSetNameProperty)
            attributeSetName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == attributeNameProperty)
            attributeName = propertyValueGetter.getString();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    /**
     * The iterator must start at its first block, and it must support rewind when the attribute is
     * numeric, because the second pass re-reads every block.
     */
    public AttributeStatistics run(DataSet dataSet, ModelDefinition modelDefinition,
                         ModelIterator modelIterator) throws Exception
    {
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(attributeSetName);

        // Fails fast, naming the set, model and data set, before any block is read.
        if(attributeSetDefinition == null)
            throw new RuntimeException("GetAttributeStatisticsOperation : Unable to find attribute set '" +
                    attributeSetName + "' in model " + modelId + " of dataset '" + dataSetName + "'");

        attributeSetDefinition.getId();

        AttributeDefinition attributeDefinition = attributeSetDefinition.find(attributeName);
        // The index is looked up by name alongside the definition, and both are passed to
        // getAttributeValuesAt for each object.
        int attributeIndex = attributeSetDefinition.indexOf(attributeName);

        if(attributeDefinition == null)
            throw new RuntimeException("GetAttributeStatisticsOperation : Unable to find attribute '" +
                    attributeName + " in attribute set '" + attributeSetName + "' of model " + modelId +
                    " of dataset '" + dataSetName + "'");

        // These accumulators are shared across both passes: pass 0 fills the counts, min, max and
        // totalValue, and pass 1 only adds squared deviations to sumPctDev.
        int nullValues = 0;
        int nonNullValues = 0;
        Object minValue = null;
        Object maxValue = null;
        boolean isNumber = false;
        double totalValue = 0;
        double averageValue = 0;
        double sumPctDev = 0;

        int attributeType = attributeDefinition.getType();

        // Attribute types 2 to 7 hold numeric values
        if((attributeType == 2) ||
                (attributeType == 3) ||
                (attributeType == 4) ||
                (attributeType == 5) ||
                (attributeType == 6) ||
                (attributeType == 7))
            isNumber = true;

        int pass;
        // A non-numeric attribute needs no average, so one pass is enough, and totalValue and the
        // deviation stay 0.
        int passCount = isNumber ? 2 : 1;

        for(pass = 0; pass < passCount; pass++)
        {
            if(pass == 1)
            {
                // Deviations are calculated using the average of values
                averageValue = totalValue / nonNullValues;
            }

            // Pass 1 restarts the iterator because pass 0 has already consumed every block.
            if(pass > 0)
                modelIterator.rewind();

            while(true)
            {
                Model modelBlock = modelIterator.nextBlock();

                if(modelBlock == null)
                    break;

                int n = modelBlock.getObjectCount();
                int i;
                for(i = 0; i < n; i++)
                {
                    SpatialInformationObject obj = modelBlock.getObject(i);

                    // One object can yield several values, and each is counted separately, so
                    // nonNullValues counts values, not objects.
                    Object[] attrValues = obj.getAttributeValuesAt(dataSet, modelBlock.getDefinition(),
                            attributeSetDefinition, attributeDefinition, attributeIndex);

                    int value;

                    for(value = 0; value < attrValues.length; value++)
                    {
                        Object attrValue = attrValues[value];

                        if(pass == 0)
                        {
                            if(attrValue != null)
                            {
                                // The first non-null value seeds both the minimum and the maximum;
                                // later values replace them only on a strict comparison, so among
                                // equal values the first one seen is kept.
                                if(minValue == null)
                                    minValue = attrValue;
                                else
                                {
                                    if(AttributeValue.compare(attrValue, minValue) < 0)
                                        minValue = attrValue;
                                }

                                if(maxValue == null)
                                    maxValue = attrValue;
                                else
                                {
                                    if(AttributeValue.compare(attrValue, maxValue) > 0)
                                        maxValue = attrValue;
                                }

                                if(isNumber)
                                    totalValue += ValueConvertor.getDouble(attrValue);

                                nonNullValues ++;
                            }
                            else
                                nullValues ++;
                        }
                        else
                        {
                            if(attrValue != null)
                            {
                                // Example: values 2, 4 and 9 give a total of 15 and an average of
                                // 5 in pass 0; here their squared deviations 9, 1 and 16 sum to
                                // 26.
                                double value2 = ValueConvertor.getDouble(attrValue);
                                double dev = value2 - averageValue;
                                sumPctDev += dev * dev;
                            }
                        }
                    }
                }
            }

            // With no non-null value the loop stops before pass 1, so the average is never
            // computed as a division by zero and the deviation stays 0.
            if((pass == 0) && (nonNullValues == 0))
                break;
        }

        // This is the population deviation, dividing by the count rather than by the count minus
        // one; continuing the example, sqrt(26 / 3) is about 2.94.
        double standardDeviation = (isNumber && (nonNullValues > 0)) ? Math.sqrt(sumPctDev / nonNullValues) : 0;

        return new AttributeStatistics(nullValues, nonNullValues, minValue, maxValue, isNumber,
                totalValue, standardDeviation);
    }

    @Override
    public String[] getDataSetNames()
    {
        return new String[] {dataSetName};
    }

    @Override
    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception
    {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);

        // Only the requested attribute is named, so the iterator loads just that one.
        AttributeNameList attributeNameList = new AttributeNameList();
        attributeNameList.add(attributeSetName, attributeName);

        // Passes no view definition, and passes false in the position where GetAttributesOperation
        // passes its geometry flag.
        ModelIterator modelIterator = dataSet.getModel(this.modelId, null, false, true,
                attributeNameList);

        AttributeStatistics stats;
        // The finally block closes the iterator even when run throws, for example on an unknown
        // attribute set.
        try
        {
            stats = run(dataSet, modelDefinition, modelIterator);
        }
        finally
        {
            modelIterator.close();
        }

        return new GetAttributeStatisticsResult(stats);
    }
}
