/*
 * Carries a set-license request with four string values: login identifier, product id, module id
 * list and license string. A sender builds it with one of two local constructors. The two-argument
 * form leaves the first two values null. A receiver builds it from an initializer, and the values
 * are filled through setPropertyValue. getPropertyValue and setPropertyValue match the requested
 * definition by reference against the four static instances. They read or write the matching
 * field, and any other definition throws PropertyNotFoundException.
 */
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
 * Set license request object.
 */
public final class SetLicenseRequest implements I_DataObject {
    /**
     * All four definitions are compared by reference, so callers must pass these exact instances,
     * not equal copies.
     */
    private static final DataPropertyDefinition loginIdentifierProperty = new DataPropertyDefinition(
            "LoginIdentifier", "s", "9", false);
    private static final DataPropertyDefinition productIdProperty = new DataPropertyDefinition(
            "ProductId", "pid", "9", false);
    private static final DataPropertyDefinition moduleIdListProperty = new DataPropertyDefinition(
            "ModuleIdList", "mid", "9", false);
    private static final DataPropertyDefinition licenseStringProperty = new DataPropertyDefinition(
            "LicenseString", "l", "9", false);

    /**
     * Each entry must have a matching branch in both the getter and the setter, or a listed
     * property would throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            loginIdentifierProperty,
            productIdProperty,
            moduleIdListProperty,
            licenseStringProperty
    };

    /**
     * The module id list is kept as a single string and is not split or checked here.
     */
    private String loginIdentifier;
    private String productId;
    private String moduleIdList;
    private String licenseString;

    /**
     * This constructor is used to create object locally.
     */
    public SetLicenseRequest(String loginIdentifier, String productId, String moduleIdList, String licenseString) {
        // Values are stored as given, with no null or format checks.
        this.loginIdentifier = loginIdentifier;
        this.productId = productId;
        this.moduleIdList = moduleIdList;
        this.licenseString = licenseString;
    }

    /**
     * Creates a request without login identifier and product id.
     */
    public SetLicenseRequest(String moduleIdList, String licenseString) {
        // Passes null for the login identifier and product id, so getPropertyValue later hands
        // null to setString for both.
        this(null, null, moduleIdList, licenseString);
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public SetLicenseRequest(I_DataObjectInitializer initializer) throws Exception {
        // The private fields can only be changed through setPropertyValue, so any property the
        // initializer does not supply stays null.
        initializer.setPropertyValues(this);
    }

    /**
     * Returns the properties of this object.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a new list on each call around the shared static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Gets the value of a property to be sent to client/server.
     */
    public final void getPropertyValue(DataPropertyDefinition dpd, I_PropertyValueSetter setter) throws
            PropertyNotFoundException {
        // Each identity check returns on a match, so at most one field is read per call.
        if (dpd == loginIdentifierProperty) {
            setter.setString(loginIdentifier);
            return;
        }

        if (dpd == productIdProperty) {
            setter.setString(productId);
            return;
        }

        if (dpd == moduleIdListProperty) {
            setter.setString(moduleIdList);
            return;
        }

        // The license string is sent unchanged, as stored.
        if (dpd == licenseStringProperty) {
            setter.setString(licenseString);
            return;
        }

        // Reached only when the definition is none of the four static instances.
        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Sets the value of a property that is received from client/server.
     */
    public final void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter getter) throws
            PropertyNotFoundException, InvalidPropertyValueException {
        // Each received value replaces the field outright, and a second call for the same property
        // overwrites the first.
        if (dpd == loginIdentifierProperty) {
            loginIdentifier = getter.getString();
            return;
        }

        if (dpd == productIdProperty) {
            productId = getter.getString();
            return;
        }

        if (dpd == moduleIdListProperty) {
            moduleIdList = getter.getString();
            return;
        }

        // The license string is taken as received, with no validation here.
        if (dpd == licenseStringProperty) {
            licenseString = getter.getString();
            return;
        }

        throw new PropertyNotFoundException(dpd);
    }

    /**
     * The getters return the fields directly, which may be null if the two-argument constructor
     * was used or the property was never received.
     */
    public final String getLoginIdentifier() {
        return loginIdentifier;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getModuleIdList() {
        return moduleIdList;
    }

    public final String getLicenseString() {
        return licenseString;
    }
}
