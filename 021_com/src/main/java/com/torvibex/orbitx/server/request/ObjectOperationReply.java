/*
 * Wraps one operation result as the single property of a reply that a data-object framework reads
 * and fills. The field is typed Object, but the property is declared with the I_DataObject class
 * name and getPropertyValue casts to I_DataObject. The value written out must therefore be null or
 * an I_DataObject. setPropertyValue stores whatever getObject returns, and getResult hands it back
 * unchanged.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ObjectOperationReply extends ServerReply {

    private static final DataPropertyDefinition OPERATION_RESULT =
            new DataPropertyDefinition("OperationResult", "r", I_DataObject.class.getName(), false);
    private static final DataPropertyDefinition[] PROPERTIES = {OPERATION_RESULT};

    private Object result;

    /**
     * Accepts any Object. A value that is not an I_DataObject fails only later, with a
     * ClassCastException when getPropertyValue runs.
     */
    public ObjectOperationReply(Object result) {
        this.result = result;
    }

    /**
     * result stays null if the initializer does not set it.
     */
    public ObjectOperationReply(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        if (dataPropertyDefinition == OPERATION_RESULT) {
            // The cast succeeds only for null or an I_DataObject; anything else throws
            // ClassCastException here.
            i_propertyValueSetter.setObject((I_DataObject)result);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == OPERATION_RESULT) {
            result = i_propertyValueGetter.getObject();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final Object getResult() {
        return result;
    }

}
