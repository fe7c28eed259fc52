/*
 * Carries the array of ObjectHolders produced by GetObjectsOperation, built either directly from
 * that array or by an I_DataObjectInitializer through setPropertyValue. Its single property is
 * read and written as a whole object array via setObjects and getObjects, and getHolders hands the
 * array back to the caller.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Result of GetObjectsOperation
 */
public final class GetObjectsResult implements DataSetOperationResult {
    /**
     * Matched by identity in both accessors; declared with true and exchanged as an array.
     */
    private static final DataPropertyDefinition objectHolderProperty = new DataPropertyDefinition("ObjectHolder","o",ObjectHolder.class.getName(),true);
    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
            objectHolderProperty
    };

    private ObjectHolder[] holders;

    public GetObjectsResult(ObjectHolder[] _holders) {
        // The array is kept as given, not copied, and may be null.
        this.holders = _holders;
    }

    public GetObjectsResult(I_DataObjectInitializer initializer) throws Exception {
        // holders stays null until the initializer sets the property.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == objectHolderProperty) {
            propertyValueSetter.setObjects(holders);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == objectHolderProperty) {
            // Copies the getter's objects into a new ObjectHolder array sized by getCount.
            this.holders = Types.getTypedArray(propertyValueGetter.getObjects(),new ObjectHolder[propertyValueGetter.getCount()]);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final ObjectHolder[] getHolders() {
        // Returns the stored array itself, so changes made by the caller alter this result.
        return holders;
    }

}
