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
 * This class expresses the reply about the success of the operation of
 * project's addition on the mapping server
 *
 */
public class AddProjectReply implements I_DataObject {

    /**
     * This reply has no properties. The empty array is shared by every instance and is what
     * getPropertyDefinitions lists.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[0];

    /**
     * Default constructor
     */
    public AddProjectReply() {
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public AddProjectReply(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        // The initializer is handed this object to fill. With no definitions declared, any call
        // back into setPropertyValue throws.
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
        // A new list is built on every call, around the same shared array.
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
        // No definition is known here, so this always throws and no value can be read from this
        // reply.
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
        // For the same reason, this always throws and no value can be stored.
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }
}
