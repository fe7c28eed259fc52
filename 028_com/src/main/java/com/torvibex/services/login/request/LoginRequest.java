/*
 * Collects a login's credentials and context for transfer through the data-object framework. These
 * are the user, password, group, domain, workspace and application names plus a Properties set.
 * The six strings pass as plain string properties. The Properties value is wrapped in a
 * PropertiesDataObject on the way out and unwrapped on the way in. The constructor or the
 * initializer sets the fields, and afterwards the class only reads them, through the getters and
 * getPropertyValue.
 */
package com.torvibex.services.login.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

public final class LoginRequest implements I_DataObject {

    private static final DataPropertyDefinition userNameProperty =
        new DataPropertyDefinition("UserName", "u", "9", false);
    private String userName;

    private static final DataPropertyDefinition passwordProperty =
        new DataPropertyDefinition("Password", "p", "9", false);
    private String password;

    private static final DataPropertyDefinition groupNameProperty =
        new DataPropertyDefinition("GroupName", "g", "9", false);
    private String groupName;

    private static final DataPropertyDefinition domainNameProperty =
        new DataPropertyDefinition("DomainName", "d", "9", false);
    private String domainName;

    private static final DataPropertyDefinition workspaceNameProperty =
        new DataPropertyDefinition("WorkspaceName", "w", "9", false);
    private String workspaceName;

    private static final DataPropertyDefinition applicationNameProperty =
        new DataPropertyDefinition("ApplicationName", "a", "9", false);
    private String applicationName;

    /**
     * Declared with the PropertiesDataObject class name rather than Properties, because the value
     * crosses the framework as that wrapper.
     */
    private static final DataPropertyDefinition loginPropertiesProperty =
        new DataPropertyDefinition("LoginProperties", "l", PropertiesDataObject.class.getName(), false);
    /**
     * Held as a plain java.util.Properties; only getPropertyValue and setPropertyValue deal with
     * the wrapper.
     */
    private Properties loginProperties;

    private static final DataPropertyDefinition[] propertyDefinitions = {
        userNameProperty, passwordProperty, groupNameProperty,
        domainNameProperty, workspaceNameProperty, applicationNameProperty,
        loginPropertiesProperty
        };

    /**
     * Stores each argument as given, nulls included, and keeps the caller's Properties instance
     * itself.
     */
    public LoginRequest(String userName, String password,
                        String groupName, String domainName,
                        String workspaceName, String applicationName,
                        Properties loginProperties) {
        this.userName = userName;
        this.password = password;
        this.groupName = groupName;
        this.domainName = domainName;
        this.workspaceName = workspaceName;
        this.applicationName = applicationName;
        this.loginProperties = loginProperties;
    }

    public LoginRequest(I_DataObjectInitializer initializer)
    throws Exception {
        // Properties the initializer does not supply stay null.
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // Each branch compares by reference against the static definitions above; any definition
        // not among them throws PropertyNotFoundException.
        if (propertyDefinition == userNameProperty) {
            propertyValueSetter.setString(userName);
        } else if (propertyDefinition == passwordProperty) {
            propertyValueSetter.setString(password);
        } else if (propertyDefinition == groupNameProperty) {
            propertyValueSetter.setString(groupName);
        } else if (propertyDefinition == domainNameProperty) {
            propertyValueSetter.setString(domainName);
        } else if (propertyDefinition == workspaceNameProperty) {
            propertyValueSetter.setString(workspaceName);
        } else if (propertyDefinition == applicationNameProperty) {
            propertyValueSetter.setString(applicationName);
        } else if (propertyDefinition == loginPropertiesProperty) {
            // Builds a new wrapper on each read around the current Properties reference, even when
            // loginProperties is null.
            propertyValueSetter.setObject(new PropertiesDataObject(loginProperties));
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == userNameProperty) {
            userName = propertyValueGetter.getString();
        } else if (propertyDefinition == passwordProperty) {
            password = propertyValueGetter.getString();
        } else if (propertyDefinition == groupNameProperty) {
            groupName = propertyValueGetter.getString();
        } else if (propertyDefinition == domainNameProperty) {
            domainName = propertyValueGetter.getString();
        } else if (propertyDefinition == workspaceNameProperty) {
            workspaceName = propertyValueGetter.getString();
        } else if (propertyDefinition == applicationNameProperty) {
            applicationName = propertyValueGetter.getString();
        } else if (propertyDefinition == loginPropertiesProperty) {
            // The getter must return a PropertiesDataObject: another type throws
            // ClassCastException, and null throws NullPointerException at getProperties.
            PropertiesDataObject propertiesDataObject = (PropertiesDataObject) propertyValueGetter.getObject();
            loginProperties = propertiesDataObject.getProperties();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final String getUserName() {
        return userName;
    }

    public final String getPassword() {
        return password;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final String getDomainName() {
        return domainName;
    }

    public final String getWorkspaceName() {
        return workspaceName;
    }

    public final String getApplicationName() {
        return applicationName;
    }

    public final Properties getLoginProperties() {
        // Returns the held instance, not a copy, so a caller's changes show up here and in later
        // getPropertyValue calls.
        return loginProperties;
    }
}
