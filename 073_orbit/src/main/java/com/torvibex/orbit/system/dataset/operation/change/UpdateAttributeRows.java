package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * A change that replaces the whole attribute-set array of one object in one model. Applying it
 * returns another UpdateAttributeRows holding the former array, so applying that returned change
 * puts the object back as it was.
 */
public final class UpdateAttributeRows implements DataSetChange {
    // First, the definitions of the fields of this datainterface.
    private static final DataPropertyDefinition modelIdDefinition       = new DataPropertyDefinition("ModelId", "m", "5", false);
    private static final DataPropertyDefinition objectIdDefinition      = new DataPropertyDefinition("ObjectId", "o", "5", false);
    /**
     * Of the three definitions, only this array-valued one passes true as the last argument. It is
     * read and written with setObjects/getObjects rather than a single-value accessor.
     */
    private static final DataPropertyDefinition attributeSetsDefinition = new DataPropertyDefinition("AttributeSet", "a", AttributeSet.class.getName(), true);
    /**
     * This order is the order of the list that getPropertyDefinitions returns.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = { modelIdDefinition, objectIdDefinition, attributeSetsDefinition };
    
    // The id of the model that contain the object to update.
    private long modelId;
    // The id of the object in the model to update.
    private long objectId;
    // The new array of attribute sets to add to form a total
    // collection that will be members of the object.
    private AttributeSet[] attributeSets;
    
    
    /**
     * Main constructor. Will initialise a new AttributeSet change.
     * 
     * @param modelId      the id of the model that contain the object to update.
     * @param objectId     the id of the object in the model to update.
     * @param attributeSets the new collection (array) of attribute sets to form a total
     * collection of attribute sets that will be use by the given object.
     */
    public UpdateAttributeRows(long modelId, long objectId, AttributeSet[] attributeSets) {
        this.modelId = modelId;
        this.objectId = objectId;
        // The array is stored as given, not copied, so later edits to it by the caller change what
        // this change applies.
        this.attributeSets = attributeSets;
    }
    /**
     * The construction of a new instance using a data object initializer.
     * 
     * @param initializer the initializer that will set the property values of this instance.
     * 
     * @throws Exception if one or more errors occurs while setting the property values.
     */
    public UpdateAttributeRows(I_DataObjectInitializer initializer) throws Exception {
        // No need to check anything, just set the property values.
        initializer.setPropertyValues(this);
    }
    
    
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list is built on each call around the shared static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        // Definitions are matched by identity, so only these static instances match. Any other
        // definition, even one with the same name, ends in PropertyNotFoundException.
        if( definition == modelIdDefinition ) {
            valueSetter.setLong(modelId);
            
        }
        else if( definition == objectIdDefinition ) {
            valueSetter.setLong(objectId);
            
        }
        else if( definition == attributeSetsDefinition) {
            valueSetter.setObjects(attributeSets);
            
        }
        else throw new PropertyNotFoundException(definition);
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if( definition == modelIdDefinition ) {
            modelId = valueGetter.getLong();
            
        }
        else if( definition == objectIdDefinition ) {
            objectId = valueGetter.getLong();
            
        }
        else if( definition == attributeSetsDefinition ) {
            // getCount() sizes the target array, and the cast makes the result an AttributeSet
            // array.
            attributeSets = Types.getTypedArray(valueGetter.getObjects(), new AttributeSet[valueGetter.getCount()]);
        }
        else throw new PropertyNotFoundException(definition);
    }
    
    
    /**
     * This method return the id of the model that contain the object to update
     * with this change.
     * 
     * @return the id of the model that contain the object to update with this change.
     */
    public final long getModelId() {
        return modelId;
    }
    /**
     * This method return the id of the object that will be update with this change.
     * 
     * @return the id of the object that will be update with this change.
     */
    public final long getObjectId() {
        return objectId;
    }
    /**
     * Get the array of attribute sets that will form a total collection of 
     * attribute sets that will be use by the targeted object.<br>
     * Note : this is not the attribute set that must be added, but the total collection
     * of attribute that must be used by the given object after modification.
     * 
     * @return the array of attribute sets of the new collection (array) of attribute sets 
     * of the targeted object.
     */
    public final AttributeSet[] getAttributeSets() {
        // This is the stored array itself, so a caller that modifies it modifies this change.
        return attributeSets;
    }
    
    
    @Override
    public final String getDescription() {
        return "Updating the attribute sets of object " + objectId + " in model " + modelId;
    }
    @Override
    public final boolean isStructureChange() {
        // Only the object's attribute data changes, and the model definition is left untouched.
        return false;
    }
    @Override
    public final boolean isContentChange() {
        return true;
    }
    @Override
    public final boolean isDisplayChange() {
        return false;
    }
    @Override
    public final boolean readModels() {
        return true;
    }

    @Override
    public final DataSetChange change(DataSetUnit dsu, DataSet ds, DataSetGroup dsg) throws Exception { 
        Message.print("UpdateAttributeRows", "Updating attributes of object '" + objectId + "' of model " + modelId);
        // Get the model that we are looking for.
        Model model = dsu.findModel(modelId);
        // Both lookups throw before anything is modified, so a failed apply leaves the object
        // unchanged.
        if( model == null )
            throw new DataSetChangeException("UpdateAttributeRows : Model " + modelId + " not found in dataset '" + ds.getDataSetName() + "'");
        // See if we find the given object.
        int index = model.findObjectIndex(objectId);
        if( index < 0 )
            throw new DataSetChangeException("UpdateAttributeRows : Unable to find object " + objectId + " in model " + modelId + " of dataset '" + ds.getDataSetName() + "'");
        // We have the object, we set the new array of attributeSet.
        SpatialInformationObject obj = model.getObject(index);
        // This must be read before setAttributeSets so the returned change carries the former
        // sets.
        AttributeSet[] oldAttrSets = obj.listAttributeSets();
        // The given array is the full collection the object ends up with, not an addition to its
        // current sets.
        obj.setAttributeSets(attributeSets);
        // Return the change that restores the former attribute sets.
        return new UpdateAttributeRows(modelId, objectId, oldAttrSets);
    }



}
