/*
 * Sends a user name and password to the server to ask for its configuration, as a data object with
 * two string properties. The object is either built directly with both values, or built empty and
 * then filled by an initializer through setPropertyValue. getPropertyValue reads the same two
 * fields by matching the static definitions by reference, and the getters expose the credentials
 * on the server side.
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
* Request send to server to get configuration.
* Return GetConfigurationReply.
*/

public final class GetConfigurationRequest extends ServerRequest {


    /**
     * Both properties share the type argument "9" and differ only in their name and their
     * one-letter key, u and p.
     */
    private static final DataPropertyDefinition userNameDefinition = new DataPropertyDefinition(
            "UserName",
            "u",
            "9",
            false
    );

    private static final DataPropertyDefinition passwordDefinition = new DataPropertyDefinition(
            "PassWord",
            "p",
            "9",
            false
    );


    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            userNameDefinition,
            passwordDefinition
    };


    private String userName;

    private String password;


    public GetConfigurationRequest(
            String userName,
            String password
    ) {

        this.userName = userName;

        this.password = password;

    }


    public GetConfigurationRequest(
            I_DataObjectInitializer initializer
    ) throws Exception {

        // Fields remain null for any property the initializer leaves unset.
        initializer.setPropertyValues( this );

    }


    public final DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList( 0, definitions, null, null );

    }


    public final void getPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter valueSetter
    ) throws PropertyNotFoundException {

        // Any definition other than the two static instances, even one equal in content, throws
        // PropertyNotFoundException.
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

            // Both values are read with getString, mirroring the setString calls in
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


    public final String getPassword() {

        return password;

    }

}
