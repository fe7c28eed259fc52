package com.torvibex.services.license.request;

import com.torvibex.services.license.client.LicenseAction;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * List actions response object.
 */
public final class ListActionsResponse implements I_DataObject {
    /**
     * Declares LicenseAction as the element type, which matches the LicenseAction[] cast in
     * setPropertyValue. Change both together.
     */
    private static final DataPropertyDefinition actionProperty = new DataPropertyDefinition("Action",
            "a", LicenseAction.class.getName(), true);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            actionProperty
    };

    private LicenseAction[] actions;

    /**
     * This constructor is used to create object locally.
     */
    public ListActionsResponse(LicenseAction[] actions) {
        // The array is stored as given, not copied, so later changes by the caller show in what is
        // sent.
        this.actions = actions;
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public ListActionsResponse(I_DataObjectInitializer initializer) throws Exception {
        // actions stays null unless the initializer delivers the Action property.
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Gets the value of a property to be sent to client/server.
     */
    public final void getPropertyValue(DataPropertyDefinition dpd, I_PropertyValueSetter setter) throws
            PropertyNotFoundException {
        if (dpd == actionProperty) {
            setter.setObjects(actions);
            return;
        }

        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Sets the value of a property that is received from client/server.
     */
    public final void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter getter) throws
            PropertyNotFoundException, InvalidPropertyValueException {
        if (dpd == actionProperty) {
            // The cast needs a LicenseAction[] result, and the typed target array passed in
            // carries that element type.
            actions = (LicenseAction[]) Types.getTypedArray(getter.getObjects(), new LicenseAction[getter.getCount()]);
            return;
        }

        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final LicenseAction[] getActions() {
        return actions;
    }
}
