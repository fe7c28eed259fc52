package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.filter.ext.AttributeRestriction;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Writes one value into one attribute of every attribute set of the named definition, across all
 * objects of a model. A row filter can narrow which sets are written. It returns null, so no undo
 * change is produced.
 */
public final class UpdateAttributeValue implements DataSetChange {
    // First, the definitions of the fields of this datainterface.
    private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
    private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
    private static final DataPropertyDefinition attributeNameDefinition = new DataPropertyDefinition("AttributeName", "a", "9", false);
    /**
     * The value travels as a variant, so its type is not fixed by this definition.
     */
    private static final DataPropertyDefinition newValueDefinition = new DataPropertyDefinition("NewValue", "v", "10", false);
    /**
     * The filter may be null, and null means every set is written.
     */
    private static final DataPropertyDefinition rowFilterDefinition = new DataPropertyDefinition("RowFilter", "f", AttributeRestriction.class.getName(), false);
    private static final DataPropertyDefinition[] propertyDefinitions = { modelIdDefinition, attributeSetNameDefinition, attributeNameDefinition, newValueDefinition, rowFilterDefinition };
    
    private long modelId;       // The id of the model for which the changes will be done.
    private String attributeSetName; // The name of the AttrSetdef that owns the attribute.
    private String attributeName;  // The name of the Attribute that will be changed.
    /**
     * The same object is written into every matching set. It is not copied per row.
     */
    private Object attributeValue; // The new attributeValue.  
    private AttributeRestriction rowFilter; // A filter that will be used to filter the rows that
    // will be concerned by the new attribute value. If this filter is null, all rows are concerned.
    
    /**
     * Main constructor. This will create a new change that will modify
     * the value of the given attribute in the given model.
     * 
     * @param modelId the id of the model for which the changes will be done.
     * @param attSetName the name of the AttrSetdef that owns the attribute.
     * @param attrName the name of the Attribute that will be changed.
     * @param attrVal the new attributeValue.
     * @param rowFilter is the filter that will be use to filter the rows.
     * 
     */    
    public UpdateAttributeValue(long modelId, String attSetName, String attrName, Object attrVal, AttributeRestriction rowFilter) {
        this.modelId = modelId;
        this.attributeSetName = attSetName;
        this.attributeName = attrName;
        this.attributeValue = attrVal;
        this.rowFilter = rowFilter;
    }
    /**
     * The construction of a new instance using a data object initializer.
     * 
     * @param initializer the initializer that will set the property values of this instance.
     * 
     * @throws Exception if one or more errors occurs while setting the property values.
     */
    public UpdateAttributeValue(I_DataObjectInitializer initializer) throws Exception {
        // No need to check anything, just set the property values.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if( definition == modelIdDefinition ) {
            valueSetter.setLong(modelId);
            
        }
        else if( definition == attributeSetNameDefinition ) {
            valueSetter.setString(attributeSetName);
            
        }
        else if( definition == attributeNameDefinition ) {
            valueSetter.setString(attributeName);
           
        }
        else if( definition == newValueDefinition ) {
            valueSetter.setVariant(attributeValue);
            
        }
        else if( definition == rowFilterDefinition ) {
            valueSetter.setObject(rowFilter);
            
        }
        else throw new PropertyNotFoundException(definition);
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if( definition == modelIdDefinition ) {
            modelId = valueGetter.getLong();
            
        }
        else if( definition == attributeSetNameDefinition ) {
            attributeSetName = valueGetter.getString();
            
        }
        else if( definition == attributeNameDefinition ) {
            attributeName = valueGetter.getString();
            
        }
        else if( definition == newValueDefinition ) {
            attributeValue = valueGetter.getVariant();
            
        }
        else if( definition == rowFilterDefinition ) {
            rowFilter = (AttributeRestriction)valueGetter.getObject();
            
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
     * Return the name of the attribute set that concern this change.
     * 
     * @return the name of the attribute set that concern this change.
     */
    public final String getAttributeSetName() {
        return attributeSetName;
    }
    /**
     * Return the name of the attribute that will be updated.
     * 
     * @return the name of the attribute that will be updated.
     */
    public final String getAttributeName() {
        return attributeName;
    }
    /**
     * Return the new value of the targeted attribute.
     * 
     * @return the new value of the targeted attribute.
     */
    public final Object getAttributeValue() {
        return attributeValue;
    }
    /**
     * Get the filter that will be used to filter the rows. If this filter is null,
     * it means that all rows will be concerned by the new attribute value.
     * 
     * @return the filter that will be used to filter the rows.
     */
    public final AttributeRestriction getRowFilter() {
        return rowFilter;
    }
    
    
    @Override
    public final String getDescription() {
        return "Update attribute value '" + attributeSetName + ":" + attributeName + "' from model " + modelId;
    }
    @Override
    public final boolean isStructureChange() {
        // No definition is modified here. Definitions are only read to locate the attribute.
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
        Message.print("UpdateAttributeValue", "Updating attribute value of '" + attributeName 
                + "' from set '" + attributeSetName + "' of model " + modelId + " to '" + attributeValue + "'");
        dsu.getDataSetDescription();
        // Get the model for which the changes are done.
        Model model = dsu.findModel(modelId);
        // All lookups throw before any value is written, so a bad name leaves every object
        // unchanged.
        if( model == null )
            throw new DataSetChangeException("UpdateAttributeValue : Model " + modelId + " not found in dataset '" + ds.getDataSetName() + "'");
        // Find the AttributeSet definition that we have to modify.
        ModelDefinition modDef= model.getDefinition();
        AttributeSetDefinition as = modDef.findAttributeSet(attributeSetName);
        if( as == null )
            throw new DataSetChangeException("UpdateAttributeValue : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + ds.getDataSetName() + "'");
        AttributeDefinition ad = as.find(attributeName);
        // setObject uses this position within the definition. The lookup by name only confirms
        // that the attribute exists.
        int attributeIndex = as.indexOf(attributeName);
        if( ad == null )
            throw new DataSetChangeException("UpdateAttributeValue : Attribute '" + attributeName + " of set '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + ds.getDataSetName() + "'");
        // Now, set the value for each object of the model.
        int count = model.getObjectCount();
        // With no objects, nothing is written and the change still completes without error.
        for( int i=0; i<count; i++ ) {
            // For each object in the model...
            SpatialInformationObject sio = model.getObject(i);
            // ... Get the attribute set array that concerns the AttributeSetDefinition as that
            // will be changed :
            AttributeSet[] asArray = sio.getAttributeSets(ds, modDef, as);
            AttributeSet as2set;
            // For each attribute set in this array...
            for( int j=0; j<asArray.length; j++ ) {
                as2set = asArray[j];
                // Verify if it should be updated (if there is a filter) or not.
                if( rowFilter != null ) {
                    // This AttributeSetDefinition should be filtered by the given 
                    // filter. If not...
                    if( !rowFilter.filter(ds, modDef, sio, new AttributeSetDefinition[] { as }, new AttributeSet[] { as2set }) )
                        // ... skip to the next one.
                        continue;
                }
                // Set the value of the AttributeDefinition to the given
                // attributeValue.
                as2set.setObject(as, attributeIndex, attributeValue);
            }
        }
        // No undo change for this change.
        return null;
    }
    
}
