/*
 * Asks for the user group names that belong to a login identifier, carried as the single-valued
 * property "LoginIdentifier" with short name "i". The value comes either from the string
 * constructor or from an I_DataObjectInitializer handed the new object, which sets it through
 * setPropertyValue. Both accessors compare the requested definition by reference with
 * loginIdentifierDefinition and throw PropertyNotFoundException when it differs.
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
 * Message requesting the list of user group names.
 *
 */
public final class ListUserGroupNamesRequest implements I_DataObject {
    /**
     * False as the last argument, since the field holds one string.
     */
    private final static DataPropertyDefinition loginIdentifierDefinition =
            new DataPropertyDefinition(
                    "LoginIdentifier", "i", "9", false );
    /**
     * The only definition, so getPropertyDefinitions always lists exactly one property.
     */
    private final static
            DataPropertyDefinition[] definitions =
                { loginIdentifierDefinition };

    private String loginIdentifier;

    public ListUserGroupNamesRequest( String i_loginIdentifier ) {
        // Stored as given; null or empty identifiers are not rejected here.
        loginIdentifier = i_loginIdentifier;
    }

    public ListUserGroupNamesRequest( I_DataObjectInitializer i_initializer )
                throws Exception {
        // The identifier is null until the initializer assigns it, and any exception it throws
        // leaves no object built.
        i_initializer.setPropertyValues( this );
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public final void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        // Only the exact static instance matches; an equal-looking definition from elsewhere
        // throws.
        if ( i_propertyDefinition == loginIdentifierDefinition ) {
            i_valueSetter.setString( loginIdentifier );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == loginIdentifierDefinition ) {
            // A later call replaces any earlier identifier.
            loginIdentifier = i_valueGetter.getString();
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }
}
