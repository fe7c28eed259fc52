package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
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
 * Replaces one attribute-set definition of a model, chosen by name, and brings the model's objects
 * in line with it. It returns null, so no undo change is produced.
 */
public final class UpdateAttributeSet implements DataSetChange {
    // First, the definitions of the fields of this datainterface.
    private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
    private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
    private static final DataPropertyDefinition attributeSetDefinitionDefinition = new DataPropertyDefinition("AttributeSetDefinition", "sd", AttributeSetDefinition.class.getName(), false);
    private static final DataPropertyDefinition[] propertyDefinitions = { modelIdDefinition, attributeSetNameDefinition, attributeSetDefinitionDefinition };
    
    private long modelId;       // The id of the model for which the changes will be done.
    private String attributeSetName; // The name of the attrSetdef that will be changed.
    private AttributeSetDefinition attributeSetDefinition; // The new attrSetdef.   
    
    /**
     * Main constructor. This will create a new change that will modify
     * the given attrSetDef in the given model.
     * 
     * @param modelId the id of the model for which the changes will be done.
     * @param attrSetName the name of the attrSetdef that will be changed.
     * @param attrSetdef the new attrSetdef. 
     */
    public UpdateAttributeSet(long modelId, String attrSetName, AttributeSetDefinition attrSetdef) {
        this.modelId = modelId;
        this.attributeSetName = attrSetName;
        this.attributeSetDefinition = attrSetdef;
    }
    /**
     * The construction of a new instance using a data object initializer.
     * 
     * @param initializer the initializer that will set the property values of this instance.
     * 
     * @throws Exception if one or more errors occurs while setting the property values.
     */
    public UpdateAttributeSet(I_DataObjectInitializer initializer) throws Exception {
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
        else if( definition == attributeSetDefinitionDefinition ) {
            valueSetter.setObject(attributeSetDefinition);
            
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
        else if( definition == attributeSetDefinitionDefinition ) {
            attributeSetDefinition = (AttributeSetDefinition)valueGetter.getObject();
            
        }
        else throw new PropertyNotFoundException(definition);
    }


    @Override
    public final String getDescription() {
        return "Updating attribute set definition '" + attributeSetName + "' in model " + modelId;
    }
    @Override
    public final boolean isStructureChange() {
        // Reported as both a structure and a content change because the definition is replaced and
        // objects' sets may be re-pointed or added.
        return true;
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
        Message.print("UpdateAttributeSet", "Updating attribute set '" + attributeSetName + "' of model " + modelId + " to " + attributeSetDefinition);
        // Get the model for which the changes are done.
        Model model = dsu.findModel(modelId);
        // The model and set lookups throw before any modification.
        if( model == null )
            throw new DataSetChangeException("UpdateAttributeSet : Model " + modelId + " not found in dataset '" + ds.getDataSetName() + "'");
        // Find the AttributeSet definition that we have to modify.
        ModelDefinition modDef= model.getDefinition();
        // The slot is found by the stored name, and the new definition goes into that slot
        // whatever its own name is.
        int index = modDef.indexOfAttributeSet(attributeSetName);
        if( index < 0 )
            throw new DataSetChangeException("UpdateAttributeSet : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + ds.getDataSetName() + "'");
        // Save to backup the former attribute set.
        AttributeSetDefinition oldAd = modDef.getAttributeSet(index);
        // Set the new one.
        modDef.setAttributeSet(index, attributeSetDefinition);
        // Look up the legend entry of the model; the result is not used.
        dsu.getLegend().getForModel(modelId);
        // Now we can update the spatial objects.
        int count = model.getObjectCount();
        // The loop runs over every object of the model, and an empty model is left with only the
        // definition replaced.
        for( int i=0; i<count; i++ ) {
            SpatialInformationObject sio = model.getObject(i);

            // If the id of the definition changed, the attribute sets of the
            // object that still use the old id are pointed to the new definition.
            if( attributeSetDefinition.getId() != oldAd.getId() ) {
                // The current object can use several attribute set.
                int cpt = sio.getAttributeSetCount();
                AttributeSet as;
                for( int j=0; j<cpt; j++ ) {
                    as = sio.getAttributeSetAt(j);
                    // Only sets tied to the old id are moved, and sets of other definitions on the
                    // same object stay as they are.
                    if( as.getSetDefinitionId() == oldAd.getId() ) {
                        as.setSetDefinitionId(attributeSetDefinition);
                    }
                }
            }
            // Finally, if the object should have attribute sets, verify it has
            // at least one for this definition.
            if( attributeSetDefinition.getShouldHaveAttributeSets() && sio.getAttributeSets(ds, modDef, attributeSetDefinition).length == 0 )
                sio.addAttributeSet(AttributeSet.createDefault(attributeSetDefinition, 0L));
        }
        // No undo change for this change.
        return null;
    }

}
