/*
 * Carries a status reply as five public fields and exposes them to the data-object framework
 * through static property definitions. The fields are three int counts, a long server time and an
 * array of LoginDescription. The framework takes the definitions from getPropertyDefinitions, then
 * calls getPropertyValue to write each field out or setPropertyValue to fill it in; both branch on
 * the definition instance. Because the fields are public they can also be set directly, and the
 * no-argument constructor leaves them at 0 and null.
 */
package com.torvibex.services.login.request;

import com.torvibex.services.login.model.LoginDescription;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public class GetStatusReply implements I_DataObject {

    private static final DataPropertyDefinition loginCountProperty =
        new DataPropertyDefinition("LoginCount", "l", "4", false);
    public int loginCount;

    private static final DataPropertyDefinition maxLoginCountProperty =
        new DataPropertyDefinition("MaxLoginCount", "ml", "4", false);
    public int maxLoginCount;

    private static final DataPropertyDefinition internalLoginCountProperty =
        new DataPropertyDefinition("InternalLoginCount", "il", "4", false);
    public int internalLoginCount;

    private static final DataPropertyDefinition serverTimeProperty =
        new DataPropertyDefinition("ServerTime", "s", "5", false);
    public long serverTime;

    /**
     * The only definition here built with true as its last argument, and the only value moved as
     * an array through setObjects and getObjects.
     */
    private static final DataPropertyDefinition loginDescriptionsProperty =
        new DataPropertyDefinition("LoginDescription", "ld",
                LoginDescription.class.getCanonicalName(), true);
    public LoginDescription[] loginDescriptions;

    /**
     * This array's order is the order getPropertyDefinitions hands the definitions out; the get
     * and set methods compare against these same static instances.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = {
        loginCountProperty, maxLoginCountProperty, internalLoginCountProperty,
        serverTimeProperty, loginDescriptionsProperty
        };

    public GetStatusReply() {
        // Nothing additional to be done.
    }

    /**
     * Any property the initializer does not supply keeps its default, so a missing count reads as
     * 0 and missing descriptions as null; an exception from the initializer propagates out of the
     * constructor.
     */
    public GetStatusReply(I_DataObjectInitializer initializer)
    throws Exception {
        initializer.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
    throws PropertyNotFoundException {
        // Matching is by reference, so only these exact static definitions are recognised; a
        // definition built elsewhere with the same name and abbreviation ends in
        // PropertyNotFoundException.
        if (propertyDefinition == loginCountProperty) {
            propertyValueSetter.setInt(loginCount);
        } else if (propertyDefinition == maxLoginCountProperty) {
            propertyValueSetter.setInt(maxLoginCount);
        } else if (propertyDefinition == internalLoginCountProperty) {
            propertyValueSetter.setInt(internalLoginCount);
        } else if (propertyDefinition == serverTimeProperty) {
            propertyValueSetter.setLong(serverTime);
        } else if (propertyDefinition == loginDescriptionsProperty) {
            propertyValueSetter.setObjects(loginDescriptions);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == loginCountProperty) {
            loginCount = propertyValueGetter.getInt();
        } else if (propertyDefinition == maxLoginCountProperty) {
            maxLoginCount = propertyValueGetter.getInt();
        } else if (propertyDefinition == internalLoginCountProperty) {
            internalLoginCount = propertyValueGetter.getInt();
        } else if (propertyDefinition == serverTimeProperty) {
            serverTime = propertyValueGetter.getLong();
        } else if (propertyDefinition == loginDescriptionsProperty) {
            // The cast needs the returned array's runtime type to be LoginDescription[]; an
            // Object[] holding LoginDescription elements still throws ClassCastException, while
            // null passes and leaves the field null.
            loginDescriptions = (LoginDescription[]) propertyValueGetter.getObjects();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }
}
