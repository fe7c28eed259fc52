/*
 * Acknowledges a run removal and carries no properties. It declares an empty definition array, and
 * both accessors throw PropertyNotFoundException for any definition passed in. The initializer
 * constructor still hands the new object to setPropertyValues, which finds no field it could fill.
 */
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
 * Message replying to the "RemoveRun" Mapping request.
 *
 */
public class RemoveRunReply implements I_DataObject {
    /**
     * Empty, so getPropertyDefinitions offers no property to read or write.
     */
    private final static DataPropertyDefinition[] definitions = {};

    public RemoveRunReply(){
    }

    public RemoveRunReply( I_DataObjectInitializer i_initializer ) throws Exception {
        // Any exception from the initializer propagates, although nothing can be assigned.
        i_initializer.setPropertyValues( this );
    }

    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        // No property exists, so every call ends in this exception.
        throw new PropertyNotFoundException( i_propertyDefinition );
    }

    public void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        // Always throws; the reply has no state to change.
        throw new PropertyNotFoundException( i_propertyDefinition );
    }
}
