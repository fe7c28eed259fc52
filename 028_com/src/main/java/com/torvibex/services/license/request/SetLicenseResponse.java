/*
 * Carries the result of setting a license: a success flag, a failure code, a code description and
 * failure details. A sender builds it with the no-argument constructor for success, or from a
 * LicenseFailure that may be null. A receiver builds it from an initializer, and the fields are
 * filled through setPropertyValue. getPropertyValue and setPropertyValue match the definition by
 * reference against the four static instances, and any other definition throws
 * PropertyNotFoundException.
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
import com.torvibex.toolx.license.LicenseFailure;

/**
 * Set license response object.
 */
public final class SetLicenseResponse implements I_DataObject {
    /**
     * These four static instances are the only definitions that getPropertyValue and
     * setPropertyValue recognise.
     */
    private static final DataPropertyDefinition successProperty = new DataPropertyDefinition("Success",
            "s", "1", false);
    private static final DataPropertyDefinition failureCodeProperty = new DataPropertyDefinition("FailureCode",
            "fc", "4", false);
    private static final DataPropertyDefinition failureCodeDescriptionProperty = new DataPropertyDefinition(
            "FailureCodeDescription", "fcd", "9", false);
    private static final DataPropertyDefinition failureDetailsProperty = new DataPropertyDefinition(
            "FailureDetails", "fd", "9", false);

    /**
     * Adding a property means an entry here and a branch in both property methods.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{
            successProperty,
            failureCodeProperty,
            failureCodeDescriptionProperty,
            failureDetailsProperty
    };

    /**
     * success is a primitive and defaults to false, while failureCode is a boxed Integer that
     * defaults to null.
     */
    private boolean success;
    private Integer failureCode;
    private String failureCodeDescription;
    private String failureDetails;

    /**
     * This constructor is used to create object locally.
     */
    public SetLicenseResponse() {
        // Reports success with failureCode -1 and leaves the description and details null.
        this.success = true;
        this.failureCode = -1;
    }

    /**
     * This constructor is used to create object locally. Success is true if failure is null.
     */
    public SetLicenseResponse(LicenseFailure failure) {
        // Success is derived from the argument. A null failure gives success true but leaves
        // failureCode null, unlike the no-argument constructor's -1. A non-null failure gives
        // false and copies its code, description and details.
        this.success = failure == null;
        if (failure != null) {
            this.failureCode = failure.getCode();
            this.failureCodeDescription = failure.getCodeDescription();
            this.failureDetails = failure.getDetails();
        }
    }

    /**
     * This constructor must be called for messages that are received.
     */
    public SetLicenseResponse(I_DataObjectInitializer initializer) throws Exception {
        // The private fields change only through setPropertyValue, so an unsupplied property keeps
        // its default, false or null.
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
        if (dpd == successProperty) {
            // The flag goes out through setBoolean, and each branch returns after one match.
            setter.setBoolean(success);
            return;
        }

        if (dpd == failureCodeProperty) {
            // The boxed code is handed to setInt.
            setter.setInt(failureCode);
            return;
        }

        if (dpd == failureCodeDescriptionProperty) {
            setter.setString(failureCodeDescription);
            return;
        }

        if (dpd == failureDetailsProperty) {
            setter.setString(failureDetails);
            return;
        }

        // Reached only for a definition that is none of the four static instances.
        throw new PropertyNotFoundException(dpd);
    }

    /**
     * Sets the value of a property that is received from client/server.
     */
    public final void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter getter) throws
            PropertyNotFoundException, InvalidPropertyValueException {
        if (dpd == successProperty) {
            // A received flag overwrites the false default.
            success = getter.getBoolean();
            return;
        }

        if (dpd == failureCodeProperty) {
            // The int from getInt is boxed into failureCode.
            failureCode = getter.getInt();
            return;
        }

        if (dpd == failureCodeDescriptionProperty) {
            failureCodeDescription = getter.getString();
            return;
        }

        if (dpd == failureDetailsProperty) {
            failureDetails = getter.getString();
            return;
        }

        // Any unknown definition is rejected, not ignored.
        throw new PropertyNotFoundException(dpd);
    }
}
