/*
 * An empty reply that publishes no property definitions. The framework has nothing to read or
 * fill, and both accessors throw PropertyNotFoundException for whatever definition they receive.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LogoutReply extends ServerReply {

    /**
     * An empty array, so getPropertyDefinitions returns a list with no entries.
     */
    private static final DataPropertyDefinition[] PROPERTIES = {};

    public LogoutReply() {
    }

    /**
     * No property is defined, so any setPropertyValue call the initializer makes throws
     * PropertyNotFoundException.
     */
    public LogoutReply(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        throw new PropertyNotFoundException(dataPropertyDefinition);
    }

}
