/*
 * Returns a login identifier string as the one property of a reply object that a data-object
 * framework reads and fills. getPropertyValue hands the field to a setter callback, and
 * setPropertyValue replaces it from a getter callback. Both match the single static definition by
 * reference. Unlike the requests that carry the same property, this reply has no method to change
 * the identifier after construction or initialization.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LoginReply extends ServerReply {

    /**
     * Must be the very instance the framework got from getPropertyDefinitions. Any other
     * definition object makes both accessors throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition LOGIN_IDENTIFIER =
            new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER};

    private String loginIdentifier;

    public LoginReply(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * The identifier stays null unless the initializer sets it.
     */
    public LoginReply(I_DataObjectInitializer initializer) throws Exception {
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

}
