/*
 * Carries one login identifier string as a request object that a data-object framework reads and
 * fills one property at a time. getPropertyDefinitions publishes the single definition.
 * getPropertyValue passes the field to a setter callback, and setPropertyValue replaces it from a
 * getter callback. The initializer constructor hands the new object to that fill path. As a
 * RetryLoginRequest it also offers resetLoginIdentifier, which writes the same field the accessors
 * use.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

public final class LeaseRequest extends ServerRequest implements RetryLoginRequest {

    /**
     * Both accessors match this definition by reference, so a caller must pass this exact instance
     * from getPropertyDefinitions. An equal but separate definition object ends in
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition LOGIN_IDENTIFIER =
            new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER};

    private String loginIdentifier;

    public LeaseRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * loginIdentifier stays null if the initializer never sets it.
     */
    public LeaseRequest(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        if (dataPropertyDefinition == LOGIN_IDENTIFIER) {
            i_propertyValueSetter.setString(loginIdentifier);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == LOGIN_IDENTIFIER) {
            loginIdentifier = i_propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }

    /**
     * Overwrites the field in place, so the next getPropertyValue for LOGIN_IDENTIFIER emits the
     * new value.
     */
    public final void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

}
