/*
 * Represents a logout reply with no content. Its definition list is empty, and reading or writing
 * any property throws PropertyNotFoundException. Neither constructor sets any state, but the
 * initializer form still passes the object to the initializer.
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

public final class LogoutReply implements I_DataObject {

    /**
     * One shared empty array, reused by every getPropertyDefinitions call.
     */
    private static final DataPropertyDefinition[] noPropertyDefinitions =
        new DataPropertyDefinition[0];

    public LogoutReply() {
        // Nothing to be done.
    }

    public LogoutReply(I_DataObjectInitializer initializer)
    throws Exception {
        // No definitions are offered, so there is nothing to set; any setPropertyValue call still
        // throws.
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, noPropertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // This class declares no definitions, so every one passed in is unknown.
        throw new PropertyNotFoundException(propertyDefinition);
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(propertyDefinition);
    }
}
