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
 * Message requesting the list of Projects.
 *
 */
public final class ListProjectsRequest implements I_DataObject {
    /**
     * The last argument is false on both definitions in this class, matching their single-value
     * setString and setBoolean access.
     */
    private final static DataPropertyDefinition loginIdentifierDefinition =
            new DataPropertyDefinition(
                    "LoginIdentifier", "i", "9", false );
    private final static DataPropertyDefinition checkProjectFileExistsDefinition =
            new DataPropertyDefinition(
                    "CheckProjectFileExists", "c", "1", false );
    private final static
            DataPropertyDefinition[] definitions = {
                loginIdentifierDefinition,
                checkProjectFileExistsDefinition };

    private String loginIdentifier;
    /**
     * Built through the initializer, this keeps Java's default false unless the incoming message
     * sets it. The one-argument constructor passes true instead.
     */
    private boolean checkProjectFileExists;

    public ListProjectsRequest( String i_loginIdentifier ) {
        // Callers that omit the flag get the file-existence check enabled.
        this( i_loginIdentifier, true );
    }

    public ListProjectsRequest( String i_loginIdentifier, boolean i_checkProjectFileExists ) {
        loginIdentifier = i_loginIdentifier;
        checkProjectFileExists = i_checkProjectFileExists;
    }

    /**
     * Fields start at Java defaults (null, false) and only change through setPropertyValue
     * callbacks made by the initializer.
     */
    public ListProjectsRequest( I_DataObjectInitializer i_initializer ) throws Exception {
        i_initializer.setPropertyValues( this );
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public final void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        // Definitions are matched by identity. An equal but distinct definition instance falls
        // through to PropertyNotFoundException.
        if ( i_propertyDefinition == loginIdentifierDefinition ) {
            i_valueSetter.setString( loginIdentifier );
        } else if ( i_propertyDefinition == checkProjectFileExistsDefinition ) {
            i_valueSetter.setBoolean( checkProjectFileExists );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == loginIdentifierDefinition ) {
            loginIdentifier = i_valueGetter.getString();
        } else if ( i_propertyDefinition == checkProjectFileExistsDefinition ) {
            checkProjectFileExists = i_valueGetter.getBoolean();
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }

    public final boolean getCheckProjectFileExists() {
        return checkProjectFileExists;
    }
}
