/*
 * Sends a user name, a password, a new ServerConfiguration and a license configuration string to
 * the server in one request object with four properties. The object is built directly by the
 * four-argument constructor, or built empty and then filled through setPropertyValue by an
 * initializer. getPropertyValue and setPropertyValue dispatch on the static definitions by
 * reference, treating three properties as strings and the configuration as an object, and the
 * getters give the server side each field.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
* Request send to server to set configuration.
* Return SetConfigurationReply.
*/

public final class SetConfigurationRequest extends ServerRequest {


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
     * The configuration uses the same key c and the same type name as in GetConfigurationReply, so
     * the same ServerConfiguration type moves in both directions.
     */
    private static final DataPropertyDefinition configurationDefinition = new DataPropertyDefinition(
            "Configuration",
            "c",
            ServerConfiguration.class.getName(),
            false
    );

    /**
     * The license configuration is passed as plain text under the key f, with the same "9" type
     * argument as the credentials, rather than as a structured object.
     */
    private static final DataPropertyDefinition licenseConfigurationDefinition = new DataPropertyDefinition(
            "LicenseConfiguration",
            "f",
            "9",
            false
    );


    /**
     * The array order fixes the order of definitions in the list that getPropertyDefinitions
     * wraps, and every list built shares this one array.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            userNameDefinition,
            passwordDefinition,
            configurationDefinition,
            licenseConfigurationDefinition
    };


    private String userName;

    private String password;

    private ServerConfiguration configuration;

    private String licenseConfiguration;


    public SetConfigurationRequest(
            String userName,
            String password,
            ServerConfiguration configuration,
            String licenseConfiguration
    ) {

        this.userName = userName;

        this.password = password;

        this.configuration = configuration;

        this.licenseConfiguration = licenseConfiguration;

    }


    public SetConfigurationRequest(
            I_DataObjectInitializer initializer
    ) throws Exception {

        // Fields are null for any property the initializer does not set, including the
        // configuration.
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

        } else if ( propertyDefinition == configurationDefinition ) {

            // Only the configuration goes through setObject; the license configuration is a string
            // and uses setString.
            valueSetter.setObject( configuration );

        } else if ( propertyDefinition == licenseConfigurationDefinition ) {

            valueSetter.setString( licenseConfiguration );

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public final void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        if ( propertyDefinition == userNameDefinition ) {

            userName = valueGetter.getString();

        } else if ( propertyDefinition == passwordDefinition ) {

            password = valueGetter.getString();

        } else if ( propertyDefinition == configurationDefinition ) {

            // Throws ClassCastException if the incoming object is not a ServerConfiguration.
            configuration = ( ServerConfiguration ) valueGetter.getObject();

        } else if ( propertyDefinition == licenseConfigurationDefinition ) {

            licenseConfiguration = valueGetter.getString();

        } else {

            // Any definition not identical to one of the four statics is rejected here, even if it
            // is equal in content.
            throw new PropertyNotFoundException( propertyDefinition );

        }

    }



    public final String getUserName(
    ) {

        return userName;

    }


    public final String getPassword(
    ) {

        return password;

    }


    public final ServerConfiguration getConfiguration(
    ) {

        return configuration;

    }


    /**
     * Returns the license string as it was set; this class does not parse or check it.
     */
    public final String getLicenseConfiguration(
    ) {

        return licenseConfiguration;

    }


}
