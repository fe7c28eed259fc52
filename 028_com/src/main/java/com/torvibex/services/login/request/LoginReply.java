/*
 * Holds the outcome of a login: an identifier and display name on success, or a non-zero failure
 * code with detail text. The two-value constructor leaves failureCode at 0, which
 * getLoginIdentifier treats as success; the four-value constructor and setPropertyValue can store
 * a non-zero code. All four fields travel through the data-object framework by definition
 * identity, in the order of the propertyDefinitions array.
 */
package com.torvibex.services.login.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LoginReply implements I_DataObject {

    private static final DataPropertyDefinition loginIdentifierProperty =
        new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private String loginIdentifier;

    private static final DataPropertyDefinition userDisplayNameProperty =
        new DataPropertyDefinition("UserDisplayName", "u", "9", false);
    private String userDisplayName;

    private static final DataPropertyDefinition failureCodeProperty =
        new DataPropertyDefinition("FailureCode", "fc", "4", false);
    /**
     * 0 means no failure to getLoginIdentifier; 0 is also the value when the initializer omits
     * this property.
     */
    private int failureCode;

    private static final DataPropertyDefinition failureDetailProperty =
        new DataPropertyDefinition("FailureDetail", "fd", "9", false);
    private String failureDetail;

    private static final DataPropertyDefinition[] propertyDefinitions = {
        loginIdentifierProperty, userDisplayNameProperty,
        failureCodeProperty, failureDetailProperty
        };

    /**
     * Success form: failureCode keeps its default 0 and failureDetail stays null.
     */
    public LoginReply(String loginIdentifier, String userDisplayName) {
        this.loginIdentifier = loginIdentifier;
        this.userDisplayName = userDisplayName;
    }

    /**
     * Sets every field, so an identifier and a non-zero failure code can be stored together;
     * nothing here checks them against each other.
     */
    public LoginReply(String loginIdentifier, String userDisplayName,
                      int failureCode, String failureDetail) {
        this.loginIdentifier = loginIdentifier;
        this.userDisplayName = userDisplayName;
        this.failureCode = failureCode;
        this.failureDetail = failureDetail;
    }

    public LoginReply(I_DataObjectInitializer initializer)
    throws Exception {
        // Fields the initializer skips keep their defaults, so a reply rebuilt without FailureCode
        // counts as successful.
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        if (propertyDefinition == loginIdentifierProperty) {
            propertyValueSetter.setString(loginIdentifier);
        } else if (propertyDefinition == userDisplayNameProperty) {
            propertyValueSetter.setString(userDisplayName);
        } else if (propertyDefinition == failureCodeProperty) {
            propertyValueSetter.setInt(failureCode);
        } else if (propertyDefinition == failureDetailProperty) {
            propertyValueSetter.setString(failureDetail);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == loginIdentifierProperty) {
            loginIdentifier = propertyValueGetter.getString();
        } else if (propertyDefinition == userDisplayNameProperty) {
            userDisplayName = propertyValueGetter.getString();
        } else if (propertyDefinition == failureCodeProperty) {
            failureCode = propertyValueGetter.getInt();
        } else if (propertyDefinition == failureDetailProperty) {
            failureDetail = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Access to the identifier depends on the failure code. For example, with failureCode 7 and
     * failureDetail "locked" the call throws a RuntimeException whose message contains "failure
     * code 7 (locked)". With failureCode 0 it returns the stored identifier, which can still be
     * null.
     */
    public final String getLoginIdentifier() {
        if (failureCode != 0)
            throw new RuntimeException("Login reply has failure code " + failureCode
                                       + " (" + failureDetail + "), login identifier is null.");
        return loginIdentifier;
    }

    public final String getUserDisplayName() {
        // Unlike getLoginIdentifier, this getter ignores the failure code.
        return userDisplayName;
    }

    public final int getFailureCode() {
        return failureCode;
    }

    public final String getFailureDetail() {
        return failureDetail;
    }
}
