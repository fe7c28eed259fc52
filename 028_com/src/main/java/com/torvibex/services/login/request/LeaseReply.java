/*
 * Holds the one response string of a lease reply and exchanges it with the data-object framework
 * through a single property definition. The class keeps no other state, so getResponse returns
 * whatever the constructor or setPropertyValue last stored.
 */
package com.torvibex.services.login.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LeaseReply implements I_DataObject {

    public static final String TERMINATE = "terminate";

    private static final DataPropertyDefinition responseProperty =
        new DataPropertyDefinition("Response", "r", "9", false);
    private String response;

    private static final DataPropertyDefinition[] propertyDefinitions =
        {responseProperty};

    public LeaseReply(String response) {
        this.response = response;
    }

    public LeaseReply(I_DataObjectInitializer initializer)
    throws Exception {
        // If the initializer does not set the response, it stays null.
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // Only the static responseProperty instance matches, because the comparison is by
        // reference; any other definition throws.
        if (propertyDefinition == responseProperty) {
            propertyValueSetter.setString(response);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == responseProperty) {
            response = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Can be null when the constructor was given null or the initializer skipped the property.
     */
    public final String getResponse() {
        return response;
    }
}
