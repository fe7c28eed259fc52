/*
 * Packs a user name, a password and a RemoteServerLogin into a request object with three
 * properties: two strings and the login object. Values are set directly by the three-argument
 * constructor or by an initializer calling setPropertyValue. They are read back through
 * getPropertyValue and the getters, and both accessors pick the field by comparing the definition
 * by reference with the static instances.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.config.RemoteServerLogin;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public class ListRemoteServerDataSetDescriptionsRequest extends ServerRequest {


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


    /**
     * Unlike the other definitions in these files, this type string comes from getCanonicalName
     * rather than getName. The two agree for a top-level class but differ for a nested one, which
     * uses a dot instead of a dollar sign, so switching between them could change the recorded
     * type name.
     */
    private static final DataPropertyDefinition loginDefinition = new DataPropertyDefinition(
            "RemoteServerLogin",
            "r",
            RemoteServerLogin.class.getCanonicalName(),
            false
    );


    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            userNameDefinition,
            passwordDefinition,
            loginDefinition
    };


    private String userName;

    private String password;

    private RemoteServerLogin login;


    /**
     * The user name and password are those of a server administrator.
     */
    public ListRemoteServerDataSetDescriptionsRequest(
            String userName,
            String password,
            RemoteServerLogin login
    ) {

        this.userName = userName;

        this.password = password;

        this.login = login;

    }


    public ListRemoteServerDataSetDescriptionsRequest(
            I_DataObjectInitializer initializer
    ) throws Exception {

        // Fields stay null for any property the initializer does not provide.
        initializer.setPropertyValues( this );

    }


    public DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList( 0, definitions, null, null );

    }


    public void getPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter valueSetter
    ) throws PropertyNotFoundException {

        // An unknown definition object, or a copy of one of the statics, falls through to
        // PropertyNotFoundException.
        if ( propertyDefinition == userNameDefinition ) {

            valueSetter.setString( userName );

        } else if ( propertyDefinition == passwordDefinition ) {

            valueSetter.setString( password );

        } else if ( propertyDefinition == loginDefinition ) {

            valueSetter.setObject( login );

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        if ( propertyDefinition == userNameDefinition ) {

            userName = valueGetter.getString();

        } else if ( propertyDefinition == passwordDefinition ) {

            password = valueGetter.getString();

        } else if ( propertyDefinition == loginDefinition ) {

            // The cast throws ClassCastException if the value is not a RemoteServerLogin.
            login = ( RemoteServerLogin ) valueGetter.getObject();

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


    /**
     * Returns null when the request was built with a null login or when the initializer did not
     * set it.
     */
    public RemoteServerLogin getLogin(
    ) {

        return login;

    }


}
