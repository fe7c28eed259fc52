/*
 * Acknowledges a configuration update with a reply that holds no properties. Its definition list
 * is empty and both property accessors throw PropertyNotFoundException for any definition. The
 * initializer constructor still passes the empty instance to setPropertyValues, so it is built
 * like the other replies.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
* ServerReply to SetConfigurationRequest.
*/

public final class SetConfigurationReply extends ServerReply {


    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[ 0 ];


    public SetConfigurationReply(
    ) {
    }


    public SetConfigurationReply(
            I_DataObjectInitializer initializer
    ) throws Exception {

        initializer.setPropertyValues( this );

    }


    public final DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList( 0, definitions, null, null );

    }


    public final void getPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter valueSetter
    ) throws PropertyNotFoundException {

        // With no definitions there is no field to read, so every definition is reported as not
        // found.
        throw new PropertyNotFoundException( propertyDefinition );

    }


    public final void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        throw new PropertyNotFoundException( propertyDefinition );

    }


}
