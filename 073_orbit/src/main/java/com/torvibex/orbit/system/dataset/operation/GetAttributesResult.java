/*
 * Holds the array of attribute values returned by GetAttributesOperation as one data property. It
 * is written with setVariants and read back with getVariants, so values of mixed types travel in a
 * single array. getAttributes returns the stored array itself, not a copy.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetAttributesResult implements DataSetOperationResult
{
    /**
     * Flagged true, as are the other array-valued descriptors in these files.
     */
    private static final DataPropertyDefinition attributeProperty = new DataPropertyDefinition("Attribute", "a",
            "10", true);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            attributeProperty};

    private Object[] attributes;

    public GetAttributesResult(Object[] attributes)
    {
        this.attributes = attributes;
    }

    /**
     * attributes stays null unless the initializer supplies it.
     */
    public GetAttributesResult(I_DataObjectInitializer dataObjectInitializer) throws Exception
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
        // Any descriptor other than the one static instance throws PropertyNotFoundException.
        if(dataPropertyDefinition == attributeProperty)
            propertyValueSetter.setVariants(attributes);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Replaces the whole array with the one the getter returns.
        if(dataPropertyDefinition == attributeProperty)
            attributes = propertyValueGetter.getVariants();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public Object[] getAttributes()
    {
        return attributes;
    }
}
