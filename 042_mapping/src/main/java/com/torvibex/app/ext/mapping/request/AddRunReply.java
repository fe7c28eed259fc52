package com.torvibex.app.ext.mapping.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class expresses the reply to the add run operation.
 *
 */
public class AddRunReply implements I_DataObject {

    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[0];

    /**
     * Default constructor
     */
    public AddRunReply() {
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public AddRunReply(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @return the property definition
     */
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueSetter i_PropertyValueSetter
     *
     * @throws PropertyNotFoundException always, this class has no property
     */
    @Override
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter i_PropertyValueSetter)
            throws PropertyNotFoundException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueGetter i_PropertyValueGetter
     *
     * @throws PropertyNotFoundException always, this class has no property
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    @Override
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter i_PropertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }
}
