/*
 * Asks the server to stop, carrying a user name and a password as two string properties of a
 * request data object. The object is either built directly with both values, or built empty and
 * filled by an initializer through setPropertyValue. Both accessors select the field by reference
 * to the static definitions and reject any other definition with PropertyNotFoundException.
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
* Request send to server to stop.
*/

public final class ShutDownRequest extends ServerRequest {


    private static final DataPropertyDefinition userNameDefinition = new DataPropertyDefinition(
            "UserName",
            "u",
            "9",
            false
    );

    /**
     * This property is named "Password" here, while the configuration requests name the same
     * property "PassWord"; the one-letter key p is the same in all of them.
     */
    private static final DataPropertyDefinition passwordDefinition = new DataPropertyDefinition(
            "Password",
            "p",
            "9",
            false
    );


    /**
     * Shared by every list from getPropertyDefinitions, in the order user name then password.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            userNameDefinition,
            passwordDefinition
    };


    private String userName;

    private String password;


    public ShutDownRequest(
            String userName,
            String password
    ) {

        this.userName = userName;

        this.password = password;

    }


    public ShutDownRequest(
            I_DataObjectInitializer initializer
    ) throws Exception {

        // Fields stay null for any property the initializer leaves out.
        initializer.setPropertyValues( this );

    }


    public final DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList( 0, definitions, null, null );

    }


    public final void getPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter valueSetter
    ) throws PropertyNotFoundException {

        if ( propertyDefinition == userNameDefinition ) {

            valueSetter.setString( userName );

        } else if ( propertyDefinition == passwordDefinition ) {

            valueSetter.setString( password );

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public final void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        if ( propertyDefinition == userNameDefinition ) {

            // Both values are read with getString, matching the setString calls in
            // getPropertyValue.
            userName = valueGetter.getString();

        } else if ( propertyDefinition == passwordDefinition ) {

            password = valueGetter.getString();

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public final String getUserName() {

        return userName;

    }


    /**
     * Returns the password as held in the object; nothing in this class checks or clears it.
     */
    public final String getPassword() {

        return password;

    }


}
