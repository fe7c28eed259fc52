/*
 * Carries the one SpatialInformationObject read by ReadObjectOperation, which is null when the
 * object was not found. It is built from that object or by an I_DataObjectInitializer, exchanges
 * it through a single object-valued property, and returns it from getSpatialInformationObject.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result of ReadObjectOperation
 */
public final class ReadObjectResult implements DataSetOperationResult {
    /**
     * Matched by identity in both accessors; declared with false and passed as a single object.
     */
    private static final DataPropertyDefinition objectProperty = new DataPropertyDefinition("Object","o",SpatialInformationObject.class.getName(),false);
    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
        objectProperty
    };

    private SpatialInformationObject object;

    public ReadObjectResult(SpatialInformationObject _object) {
        // May be null, meaning the requested object was not found.
        this.object = _object;
    }

    public ReadObjectResult(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == objectProperty) {
            propertyValueSetter.setObject(this.object);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == objectProperty) {
            // Throws ClassCastException if the getter supplies something that is not a
            // SpatialInformationObject.
            this.object = (SpatialInformationObject)propertyValueGetter.getObject();
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final SpatialInformationObject getSpatialInformationObject() {
        // Callers must handle null for a missing object.
        return object;
    }

}
