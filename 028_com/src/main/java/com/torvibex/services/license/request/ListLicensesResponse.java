/*
 * Carries a list-licenses reply through the data-object layer as three arrays: license
 * descriptions, binding types and hostnames. A sender builds it with the array constructor, and
 * getPropertyValue then hands each array to the setter. A receiver builds it from an initializer,
 * and the arrays are assigned through setPropertyValue. Both methods find the property by
 * comparing the definition's reference with the static instances below.
 */
package com.torvibex.services.license.request;

import com.torvibex.services.license.client.BindingType;
import com.torvibex.services.license.client.LicenseDescription;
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
 * List licences response object.
 */
public final class ListLicensesResponse implements I_DataObject {
    /**
     * The getter and setter compare against these static instances with ==, so a definition built
     * elsewhere with equal arguments would not match and would raise PropertyNotFoundException.
     */
    private static final DataPropertyDefinition licenseProperty = new DataPropertyDefinition("License",
            "l", LicenseDescription.class.getName(), true);
    private static final DataPropertyDefinition bindingProperty = new DataPropertyDefinition("Binding",
            "a", BindingType.class.getName(), true);
    private static final DataPropertyDefinition hostnameProperty = new DataPropertyDefinition("Hostname",
            "h", "9", true);

    /**
     * A new property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue, or it is listed but cannot be read or written.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            licenseProperty,
            bindingProperty,
            hostnameProperty
    };

    /**
     * Each array stays null until the local constructor or setPropertyValue assigns it.
     */
    private LicenseDescription[] licenses;
    private BindingType[] bindings;
    private String[] hostnames;

    /**
     * This constructor is used to create object locally.
     */
    public ListLicensesResponse(LicenseDescription[] licenses, BindingType[] bindings, String[] hostnames) {
        this.licenses = licenses;
        this.bindings = bindings;
        this.hostnames = hostnames;
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public ListLicensesResponse(I_DataObjectInitializer initializer) throws Exception {
        // The fields are private, so the initializer can change them only through
        // setPropertyValue, and any property it never supplies stays null.
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a fresh list object on each call around the one shared static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Gets the value of a property to be sent to client/server.
     */
    public final void getPropertyValue(DataPropertyDefinition dpd, I_PropertyValueSetter setter) throws
            PropertyNotFoundException {
        // The arrays go out as stored, so a null array reaches the setter as null.
        if (dpd == licenseProperty) {
            setter.setObjects(licenses);
            return;
        }

        if (dpd == bindingProperty) {
            setter.setObjects(bindings);
            return;
        }

        // Hostnames use the string-array setter instead of setObjects.
        if (dpd == hostnameProperty) {
            setter.setStrings(hostnames);
            return;
        }

        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Sets the value of a property that is received from client/server.
     */
    public final void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter getter) throws
            PropertyNotFoundException, InvalidPropertyValueException {
        if (dpd == licenseProperty) {
            // The target array is sized from getCount(), so two received entries give new
            // LicenseDescription[2]. The cast assumes Types.getTypedArray returns an array of that
            // element type.
            licenses = (LicenseDescription[]) Types.getTypedArray(getter.getObjects(),
                    new LicenseDescription[getter.getCount()]);
            return;
        }

        if (dpd == bindingProperty) {
            bindings = (BindingType[]) Types.getTypedArray(getter.getObjects(),
                    new BindingType[getter.getCount()]);
            return;
        }

        if (dpd == hostnameProperty) {
            // Strings already come back typed, so no conversion step is needed.
            hostnames = getter.getStrings();
            return;
        }

        // Any definition other than the three static instances is rejected.
        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Returns the stored array itself, so callers share it and any change they make to it.
     */
    public final LicenseDescription[] getLicenses() {
        return licenses;
    }

    public final BindingType[] getBindings() {
        return bindings;
    }
}
