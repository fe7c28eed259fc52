/*
 * Sends the login identifier for a logout and, as a RetryLoginRequest, lets that identifier be
 * read and replaced on the same object. The one field serves both roles: getPropertyValue writes
 * whatever resetLoginIdentifier or a constructor last stored.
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
import com.torvibex.tool.login.RetryLoginRequest;

public final class LogoutRequest implements I_DataObject, RetryLoginRequest {

    private static final DataPropertyDefinition loginIdentifierProperty =
        new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    /**
     * Not final, because resetLoginIdentifier rewrites it after construction.
     */
    private String loginIdentifier;

    private static final DataPropertyDefinition[] propertyDefinitions =
        {loginIdentifierProperty};

    public LogoutRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public LogoutRequest(I_DataObjectInitializer initializer)
    throws Exception {
        // If the initializer does not supply the identifier, it stays null.
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // Reference comparison against the static definition; any other instance throws
        // PropertyNotFoundException.
        if (propertyDefinition == loginIdentifierProperty) {
            propertyValueSetter.setString(loginIdentifier);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == loginIdentifierProperty) {
            loginIdentifier = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final String getLoginIdentifier() {
        return loginIdentifier;
    }

    @Override
    public final void resetLoginIdentifier(String loginIdentifier) {
        // Overwrites the identifier without checks; null is accepted and sent as is on the next
        // getPropertyValue.
        this.loginIdentifier = loginIdentifier;
    }
}
