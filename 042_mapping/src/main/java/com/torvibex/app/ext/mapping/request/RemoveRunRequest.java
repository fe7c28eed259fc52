/*
 * Asks to remove runs for a login identifier, carrying the identifier as "LoginIdentifier" ("i")
 * and the run names as the string-array property "Run" ("r"). Values come from the constructor or
 * from an I_DataObjectInitializer handed the new object, which fills fields through
 * setPropertyValue. Both accessors match the definition by reference against the two static
 * instances and throw PropertyNotFoundException for anything else.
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
 * Request for removing the run.
 * 
 */
public class RemoveRunRequest implements I_DataObject {
    private final static DataPropertyDefinition loginIdentifierDefinition =
            new DataPropertyDefinition(
                    "LoginIdentifier", "i", "9", false );
    /**
     * The true last argument matches the array of run names behind this property.
     */
    private final static DataPropertyDefinition runDefinition =
            new DataPropertyDefinition(
                    "Run", "r", "9", true );
    private final static DataPropertyDefinition[] definitions = {
        loginIdentifierDefinition,
        runDefinition };

    private String loginIdentifier;
    private String[] runNames;

    public RemoveRunRequest( String i_loginIdentifier, String[] i_runNames ) {
        loginIdentifier = i_loginIdentifier;
        // Stores the caller's array reference without checking for null, empty or duplicate names.
        runNames = i_runNames;
    }

    public RemoveRunRequest( I_DataObjectInitializer i_initializer ) throws Exception {
        // The identifier and names stay null until the initializer assigns them.
        i_initializer.setPropertyValues( this );
    }

    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    @ Override
    public void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        // Identity comparison means only the instances listed by getPropertyDefinitions are
        // served.
        if ( i_propertyDefinition == runDefinition ) {
            i_valueSetter.setStrings( runNames );
        } else if ( i_propertyDefinition == loginIdentifierDefinition ) {
            i_valueSetter.setString( loginIdentifier );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    @ Override
    public void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == runDefinition ) {
            // A new array from the getter replaces any earlier run names whole.
            runNames = i_valueGetter.getStrings();
        } else if ( i_propertyDefinition == loginIdentifierDefinition ) {
            loginIdentifier = i_valueGetter.getString();
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    public String[] getRunNames() {
        // Returns the stored array itself, so changes by the caller show in this request.
        return runNames;
    }
}
