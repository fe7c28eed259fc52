/*
 * Wraps a login identifier as a data object whose single string property is read and written
 * through the I_DataObject getter and setter pair. One constructor takes the identifier directly,
 * and the other lets an initializer populate it via setPropertyValue. resetLoginIdentifier
 * overwrites the same field that getPropertyValue emits, so the value set last is the one handed
 * out next.
 */
package com.torvibex.services.workspace.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

/**
 * Request to get a workspace
 */
public final class GetWorkspaceRequest implements I_DataObject, RetryLoginRequest {

    private static final DataPropertyDefinition loginIdentifierProperty;

    static {
        // Must stay ahead of the array initializer below, since static initialization runs top to
        // bottom and the array captures the reference at that point.
        loginIdentifierProperty = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    }
    private static final DataPropertyDefinition[] loginIdentifierProperties = new DataPropertyDefinition[]{loginIdentifierProperty};
    private String loginIdentifier;

    public GetWorkspaceRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * loginIdentifier remains null if the initializer never supplies the property.
     */
    public GetWorkspaceRequest(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, loginIdentifierProperties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        // Matched by identity, so only this class's own static definition is recognized; any other
        // definition throws.
        if (definition == loginIdentifierProperty) {
            setter.setString(loginIdentifier);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == loginIdentifierProperty) {
            loginIdentifier = getter.getString();
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    /**
     * Replaces the identifier in place on the existing request rather than building a new one.
     */
    public final void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }
}
