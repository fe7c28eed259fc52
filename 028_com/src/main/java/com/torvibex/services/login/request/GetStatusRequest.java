/*
 * Wraps one login identifier string so the data-object framework can send and rebuild a status
 * request. Get and set route that single property by definition identity, and any other definition
 * throws PropertyNotFoundException.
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

public class GetStatusRequest implements I_DataObject {

    private static final DataPropertyDefinition loginIdentifierProperty =
        new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private String loginIdentifier;

    private static final DataPropertyDefinition[] propertyDefinitions =
        {loginIdentifierProperty};

    public GetStatusRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public GetStatusRequest(I_DataObjectInitializer initializer)
    throws Exception {
        // If the initializer never supplies the identifier, loginIdentifier stays null.
        initializer.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // Reference comparison: only the static loginIdentifierProperty instance matches.
        if (propertyDefinition == loginIdentifierProperty) {
            propertyValueSetter.setString(loginIdentifier);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == loginIdentifierProperty) {
            loginIdentifier = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    /**
     * Replaces the identifier on this instance, so the next getPropertyValue call sends the new
     * value. LeaseRequest and LogoutRequest have the same pair of methods, but this class does not
     * implement RetryLoginRequest.
     */
    public void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }
}
