/*
 * Carries the server's configuration, license information and user groups back to the client as a
 * data object with three properties. One constructor fills the fields directly for sending; the
 * other hands the empty object to an initializer, which fills it through setPropertyValue.
 * getPropertyValue and setPropertyValue map each of the three static definitions to its field, and
 * the getters expose the fields once the object is built.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.orbitx.server.config.UserGroupList;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.StringArrayDataObject;

/**
* ServerReply to GetConfigurationRequest
*/

public final class GetConfigurationReply extends ServerReply {


    /**
     * Each definition's second argument is a one-letter key (c, l, u) that differs within this
     * reply. The type argument comes from the class name, so renaming or moving
     * ServerConfiguration changes the recorded type string.
     */
    private static final DataPropertyDefinition configurationDefinition = new DataPropertyDefinition(
            "Configuration",
            "c",
            ServerConfiguration.class.getName(),
            false
    );

    private static final DataPropertyDefinition licenseInfoDefinition = new DataPropertyDefinition(
            "LicenseInfo",
            "l",
            StringArrayDataObject.class.getName(),
            false
    );

    private static final DataPropertyDefinition userGroupsDefinition = new DataPropertyDefinition(
            "UserGroups",
            "u",
            UserGroupList.class.getName(),
            false
    );


    /**
     * The array order is the order of the list built in getPropertyDefinitions, and this one
     * shared array backs every list returned.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            configurationDefinition,
            licenseInfoDefinition,
            userGroupsDefinition
    };


    private ServerConfiguration configuration;

    private String[] licenseInfo;

    private UserGroupList userGroups;


    public GetConfigurationReply(
            ServerConfiguration configuration,
            String[] licenseInfo,
            UserGroupList userGroups
    ) {

        this.configuration = configuration;

        this.licenseInfo = licenseInfo;

        this.userGroups = userGroups;

    }


    /**
     * Fields start null and stay null for any property the initializer does not set.
     */
    public GetConfigurationReply(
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

        // Definitions are matched by reference, so only these static instances select a field. Any
        // other definition object, even one with equal fields, ends in PropertyNotFoundException.
        if ( propertyDefinition == configurationDefinition ) {

            valueSetter.setObject( configuration );

        } else if ( propertyDefinition == licenseInfoDefinition ) {

            // A String[] is not a data object itself, so it is wrapped in a new
            // StringArrayDataObject on each read; setPropertyValue unwraps it again with getArray.
            valueSetter.setObject( new StringArrayDataObject( licenseInfo ) );

        } else if ( propertyDefinition == userGroupsDefinition ) {

            valueSetter.setObject( userGroups );

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }


    }


    public final void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        if ( propertyDefinition == configurationDefinition ) {

            // Each cast here throws ClassCastException if the getter yields an object of a type
            // other than the one its definition names.
            configuration = ( ServerConfiguration ) valueGetter.getObject();

        } else if ( propertyDefinition == licenseInfoDefinition ) {

            licenseInfo = ( ( StringArrayDataObject ) valueGetter.getObject() ).getArray();

        } else if ( propertyDefinition == userGroupsDefinition ) {

            userGroups = ( UserGroupList ) valueGetter.getObject();

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public final ServerConfiguration getConfiguration(
    ) {

        return configuration;

    }

    public final String[] getLicenseInfo(
    ) {

        return licenseInfo;

    }

    public final UserGroupList getUserGroups() {

        return userGroups;

    }


}
