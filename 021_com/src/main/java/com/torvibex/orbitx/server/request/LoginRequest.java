/*
 * Packs the values a login sends into seven string properties that a data-object framework reads
 * and fills: user name, password, local user and host details, a data-set name pattern and an
 * application name. Each property has one static definition, one field and one branch in each
 * accessor, and the definitions are matched by reference. Unlike the other requests shown
 * alongside it, it carries no login identifier and does not implement RetryLoginRequest.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LoginRequest extends ServerRequest {

    private static final DataPropertyDefinition USER_NAME =
            new DataPropertyDefinition("UserName", "u", "9", false);
    private static final DataPropertyDefinition PASSWORD =
            new DataPropertyDefinition("Password", "p", "9", false);
    private static final DataPropertyDefinition LOCAL_USER_NAME =
            new DataPropertyDefinition("LocalUserName", "lun", "9", false);
    private static final DataPropertyDefinition LOCAL_HOST_ADDRESS =
            new DataPropertyDefinition("LocalHostAddress", "lha", "9", false);
    private static final DataPropertyDefinition LOCAL_HOST_NAME =
            new DataPropertyDefinition("LocalHostName", "lhn", "9", false);
    private static final DataPropertyDefinition DATA_SET_NAME_PATTERN =
            new DataPropertyDefinition("DataSetNamePattern", "dnp", "9", false);
    private static final DataPropertyDefinition APPLICATION_NAME =
            new DataPropertyDefinition("ApplicationName", "a", "9", false);
    /**
     * Adding a property means adding its definition here plus a field and a branch in both
     * accessors. A definition listed here without a branch makes the accessors throw
     * PropertyNotFoundException for it.
     */
    private static final DataPropertyDefinition[] PROPERTIES = {USER_NAME, PASSWORD,
        LOCAL_USER_NAME, LOCAL_HOST_ADDRESS, LOCAL_HOST_NAME, DATA_SET_NAME_PATTERN, APPLICATION_NAME};

    private String userName;
    private String password;
    private String localUserName;
    private String localHostAddress;
    private String localHostName;
    private String dataSetNamePattern;
    private String applicationName;

    /**
     * Stores each argument as given, with no null or empty checks. The parameter order follows the
     * order of PROPERTIES.
     */
    public LoginRequest(String userName, String password, String localUserName, String localHostAddress, String localHostName, String dataSetNamePattern, String applicationName) {
        this.userName = userName;
        this.password = password;
        this.localUserName = localUserName;
        this.localHostAddress = localHostAddress;
        this.localHostName = localHostName;
        this.dataSetNamePattern = dataSetNamePattern;
        this.applicationName = applicationName;
    }

    /**
     * Any property the initializer leaves unset stays null, and its getter then returns null.
     */
    public LoginRequest(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    /**
     * Each branch compares by reference against one static definition. Any other definition
     * object, including an equal copy, falls through to PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter)
            throws PropertyNotFoundException {
        if (dataPropertyDefinition == USER_NAME) {
            i_propertyValueSetter.setString(userName);
        } else if (dataPropertyDefinition == PASSWORD) {
            i_propertyValueSetter.setString(password);
        } else if (dataPropertyDefinition == LOCAL_USER_NAME) {
            i_propertyValueSetter.setString(localUserName);
        } else if (dataPropertyDefinition == LOCAL_HOST_ADDRESS) {
            i_propertyValueSetter.setString(localHostAddress);
        } else if (dataPropertyDefinition == LOCAL_HOST_NAME) {
            i_propertyValueSetter.setString(localHostName);
        } else if (dataPropertyDefinition == DATA_SET_NAME_PATTERN) {
            i_propertyValueSetter.setString(dataSetNamePattern);
        } else if (dataPropertyDefinition == APPLICATION_NAME) {
            i_propertyValueSetter.setString(applicationName);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Mirrors getPropertyValue: each branch overwrites exactly one field with the getter's string.
     * Repeated calls for the same definition therefore keep only the last value.
     */
    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == USER_NAME) {
            userName = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == PASSWORD) {
            password = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == LOCAL_USER_NAME) {
            localUserName = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == LOCAL_HOST_ADDRESS) {
            localHostAddress = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == LOCAL_HOST_NAME) {
            localHostName = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == DATA_SET_NAME_PATTERN) {
            dataSetNamePattern = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == APPLICATION_NAME) {
            applicationName = i_propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final String getUserName() {
        return userName;
    }

    /**
     * Returns the password exactly as held in the field. Nothing in this class transforms it.
     */
    public final String getPassword() {
        return password;
    }

    public final String getLocalUserName() {
        return localUserName;
    }

    public final String getLocalHostAddress() {
        return localHostAddress;
    }

    public final String getLocalHostName() {
        return localHostName;
    }

    /**
     * Returned as stored; this class does not interpret the pattern.
     */
    public final String getDataSetNamePattern() {
        return dataSetNamePattern;
    }

    public final String getApplicationName() {
        return applicationName;
    }

}
