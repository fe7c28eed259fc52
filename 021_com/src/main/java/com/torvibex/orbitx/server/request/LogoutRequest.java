/*
 * Holds one login identifier string as a request whose single property a data-object framework can
 * read or fill. getPropertyValue sends the field to a setter callback, and setPropertyValue takes
 * a new value from a getter callback. The initializer constructor routes the fresh object through
 * that fill. As a RetryLoginRequest it offers resetLoginIdentifier, which changes the same field
 * the accessors use.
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

public final class LogoutRequest extends ServerRequest implements RetryLoginRequest {

    /**
     * Compared by reference in both accessors, so callers must use this instance as returned by
     * getPropertyDefinitions. A separately built but equal definition gets
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition LOGIN_IDENTIFIER =
            new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER};

    private String loginIdentifier;

    public LogoutRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * loginIdentifier remains null when the initializer does not set it.
     */
    public LogoutRequest(I_DataObjectInitializer initializer) throws Exception {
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
     * Changes the identifier in place, and the next getPropertyValue for LOGIN_IDENTIFIER returns
     * the new string.
     */
    public final void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

}
