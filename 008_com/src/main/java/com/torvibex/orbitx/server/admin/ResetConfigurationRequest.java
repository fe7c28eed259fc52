/*
 * Asks the server to reset its configuration with a request object that carries no properties at
 * all. Because the definition list is empty, getPropertyValue and setPropertyValue have no field
 * to map to, and they throw PropertyNotFoundException for any definition passed in. The
 * initializer constructor still calls setPropertyValues, so an initializer can build this request
 * the same way as the requests that carry data.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
* Request send to server to reset configuration.
*/

public final class ResetConfigurationRequest extends ServerRequest {


    /**
     * This zero-length array is shared, so every list returned by getPropertyDefinitions is empty.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[ 0 ];


    public ResetConfigurationRequest(
    ) {
    }


    public ResetConfigurationRequest(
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

        throw new PropertyNotFoundException( propertyDefinition );

    }


    public final void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        throw new PropertyNotFoundException( propertyDefinition );

    }


}
