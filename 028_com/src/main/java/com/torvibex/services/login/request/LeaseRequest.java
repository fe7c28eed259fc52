/*
 * Carries the login identifier of a lease request and exposes it both as a data-object property
 * and through RetryLoginRequest, so the identifier can be read and swapped in place.
 * getPropertyValue always sends the current field, so calling resetLoginIdentifier before the
 * request is sent changes what goes out.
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

public final class LeaseRequest implements I_DataObject, RetryLoginRequest {

    private static final DataPropertyDefinition loginIdentifierProperty =
        new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    /**
     * Not final, because resetLoginIdentifier rewrites it after construction.
     */
    private String loginIdentifier;

    private static final DataPropertyDefinition[] propertyDefinitions =
        {loginIdentifierProperty};

    public LeaseRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public LeaseRequest(I_DataObjectInitializer initializer)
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
        // Reference comparison against the static definition; an equal-looking definition from
        // elsewhere throws PropertyNotFoundException.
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

    /**
     * Stores the new value without checks; null is kept as given and later passed to setString.
     */
    @Override
    public final void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }
}
