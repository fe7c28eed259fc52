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
 * List licences request object.
 */
public final class ListLicensesRequest implements I_DataObject {
    /**
     * Both accessors match this instance by reference, so only this exact object is accepted.
     */
    private static final DataPropertyDefinition loginIdentifierProperty = new DataPropertyDefinition(
            "LoginIdentifier", "s", "9", false);

    /**
     * The trailing comma adds no element. The array holds only loginIdentifierProperty.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            loginIdentifierProperty,
    };

    private String loginIdentifier;

    /**
     * This constructor is used to create object locally.
     */
    public ListLicensesRequest(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public ListLicensesRequest(I_DataObjectInitializer initializer) throws Exception {
        // loginIdentifier is set only through setPropertyValue. It stays null if the initializer
        // does not deliver it.
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list is built per call over the shared static array.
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

        // Reached for any definition other than loginIdentifierProperty, even an equal copy.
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
