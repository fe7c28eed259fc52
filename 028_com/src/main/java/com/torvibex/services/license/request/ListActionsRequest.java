package com.torvibex.services.license.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * List actions request object.
 */
public final class ListActionsRequest implements I_DataObject {
    /**
     * The only property of this request. Both accessors match it by reference, so callers must
     * pass this exact instance.
     */
    private static final DataPropertyDefinition loginIdentifierProperty = new DataPropertyDefinition("LoginIdentifier",
            "s", "9", false);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            loginIdentifierProperty
    };

    private String loginIdentifier;

    /**
     * This constructor is used to create object locally.
     */
    public ListActionsRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public ListActionsRequest(I_DataObjectInitializer initializer) throws Exception {
        // Fields are set only by setPropertyValue callbacks from the initializer. If
        // LoginIdentifier is not delivered, loginIdentifier stays null.
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a new list on each call around the shared static array. Changing that array would
        // affect every instance.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Gets the value of a property to be sent to client/server.
     */
    public final void getPropertyValue(DataPropertyDefinition dpd, I_PropertyValueSetter setter) throws
            PropertyNotFoundException {
        if (dpd == loginIdentifierProperty) {
            setter.setString(loginIdentifier);
            return;
        }

        // Any other definition is rejected, including an equal but distinct instance.
        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Sets the value of a property that is received from client/server.
     */
    public final void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter getter) throws
            PropertyNotFoundException, InvalidPropertyValueException {
        if (dpd == loginIdentifierProperty) {
            loginIdentifier = getter.getString();
            return;
        }

        throw new PropertyNotFoundException(dpd);
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }
}
