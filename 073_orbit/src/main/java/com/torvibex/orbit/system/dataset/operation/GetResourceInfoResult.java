/*
 * Holds the Properties returned by GetResourceInfoOperation. Because its property is declared as a
 * PropertiesDataObject, getPropertyValue wraps the Properties in a new PropertiesDataObject on
 * each call. setPropertyValue unwraps one with getProperties, and getInformation returns the
 * stored Properties.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

/**
 * Result of GetResourceInfoOperation
 */
public final class GetResourceInfoResult implements DataSetOperationResult {
    /**
     * Declared with PropertiesDataObject as its type, which is why the accessors wrap and unwrap
     * rather than pass Properties directly.
     */
    private static final DataPropertyDefinition informationProperty = new DataPropertyDefinition("Information","i",PropertiesDataObject.class.getName(),false);
    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
            informationProperty
    };

    private Properties information;

    public GetResourceInfoResult(Properties _information) {
        this.information = _information;
    }

    public GetResourceInfoResult(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == informationProperty) {
            // A fresh wrapper is made on every call, around the current field value.
            propertyValueSetter.setObject(new PropertiesDataObject(this.information));
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == informationProperty) {
            // Throws ClassCastException if the getter supplies any object other than a
            // PropertiesDataObject.
            this.information = ((PropertiesDataObject)propertyValueGetter.getObject()).getProperties();
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final Properties getInformation() {
        // Returns the stored Properties itself, not a copy; it is null until set.
        return information;
    }

}
