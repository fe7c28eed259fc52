/*
 * Holds the user group names sent back for a group listing, as one string-array property named
 * "UserGroupNames" with short name "u". It is built either from a String array or by handing the
 * new object to an I_DataObjectInitializer, which fills the field through setPropertyValue. Both
 * accessors match the definition by reference against userGroupNamesDefinition and throw
 * PropertyNotFoundException for every other definition.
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
 * Message replying to the "ListUserGroupNames" Mapping request.
 *
 */
public final class ListUserGroupNamesReply implements I_DataObject {
    /**
     * The last argument is true, as for the other array-valued definitions in these messages.
     */
    private final static DataPropertyDefinition userGroupNamesDefinition =
            new DataPropertyDefinition(
                    "UserGroupNames", "u", "9", true );
    private final static
            DataPropertyDefinition[] definitions = { userGroupNamesDefinition };

    private String[] userGroupNames;

    /**
     * Stores the caller's array reference; neither null nor duplicate names are checked.
     */
    public ListUserGroupNamesReply( String[] i_userGroupNames ) {
        userGroupNames = i_userGroupNames;
    }

    public ListUserGroupNamesReply( I_DataObjectInitializer i_initializer ) throws Exception {
        // The names stay null unless the initializer assigns them; its exceptions escape the
        // constructor.
        i_initializer.setPropertyValues( this );
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList( 0, definitions, null, null );
    }

    public final void getPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueSetter i_valueSetter ) throws PropertyNotFoundException {
        if ( i_propertyDefinition == userGroupNamesDefinition ) {
            // Passes the array as held, which may be null.
            i_valueSetter.setStrings( userGroupNames );
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final void setPropertyValue( DataPropertyDefinition i_propertyDefinition, I_PropertyValueGetter i_valueGetter ) throws PropertyNotFoundException, InvalidPropertyValueException {
        if ( i_propertyDefinition == userGroupNamesDefinition ) {
            // The getter's array replaces the field whole; nothing is merged with earlier names.
            userGroupNames = i_valueGetter.getStrings();
        } else {
            throw new PropertyNotFoundException( i_propertyDefinition );
        }
    }

    public final String[] getUserGroupNames() {
        // Returns the stored array itself, so a caller that edits it changes this message.
        return userGroupNames;
    }
}
