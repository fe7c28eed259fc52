package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Replaces the join definition that a model holds under an attribute-set name. The current one is
 * removed and the new one is added through AddJoin.addJoinToModel. No undo change is returned.
 */
public final class UpdateJoin implements DataSetChange {
    // First, the definitions of the fields of this datainterface.
    private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
    /**
     * This name picks the join to replace, and the new join definition is added whatever it
     * targets.
     */
    private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
    private static final DataPropertyDefinition joinDefinitionDefinition = new DataPropertyDefinition("JoinDefinition", "jd", JoinDefinition.class.getName(), false);
    private static final DataPropertyDefinition[] propertyDefinitions = { modelIdDefinition, attributeSetNameDefinition, joinDefinitionDefinition };
    
    private long modelId;        // The id of the model for which the changes will be done.
    private String attributeSetName;  // The name of the attribute set that hold the Join Definition to change.
    private JoinDefinition joinDefinition; // The new join def.
    

    /**
     * Main constructor. This will create a new Update Join change that will update 
     * the join definition of the model with the given parameters.
     * 
     * @param modelId the id of the model for which the changes will be done.
     * @param attributeSetName the name of the attribute set that hold the Join Definition to change.
     * @param joinDefinition the new join def.
     */    
    public UpdateJoin(long modelId, String attributeSetName, JoinDefinition joinDefinition) {
        this.modelId = modelId;
        this.attributeSetName = attributeSetName;
        this.joinDefinition = joinDefinition;
    }
    /**
     * The construction of a new instance using a data object initializer.
     * 
     * @param initializer the initializer that will set the property values of this instance.
     * 
     * @throws Exception if one or more errors occurs while setting the property values.
     */
    public UpdateJoin(I_DataObjectInitializer initializer) throws Exception {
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
        else if( definition == joinDefinitionDefinition ) {
            valueSetter.setObject(joinDefinition);
            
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
        else if( definition == joinDefinitionDefinition ) {
            joinDefinition = (JoinDefinition)valueGetter.getObject();
            
        }
        else throw new PropertyNotFoundException(definition);
    }

    @Override
    public final String getDescription() {
        return "Updating join definition '" + attributeSetName + "' in model " + modelId;
    }
    @Override
    public final boolean isStructureChange() {
        // Reported as both a structure and a content change because the model's join set is
        // altered.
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
        Message.print("UpdateJoin", "Updating attributeset join '" + attributeSetName + "' of model " + modelId + " to " + joinDefinition);
        // Get the model that we are looking for.
        Model model = dsu.findModel(modelId);
        // The model and join lookups throw before anything is removed, so a missing join leaves
        // the model unchanged.
        if( model == null )
            throw new DataSetChangeException("UpdateJoin : Model " + modelId + " not found in dataset '" + ds.getDataSetName() + "'");
        // The JoinDefinition that we have to modify has for attributeSetName...
        ModelDefinition modelDef = model.getDefinition();
        JoinDefinition def = modelDef.findJoinDefinition(attributeSetName);
        if( def == null )
            throw new DataSetChangeException("UpdateJoin : Join definition of '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + ds.getDataSetName() + "'");
        // From here on, the method reads these local copies rather than the fields.
        String attributeSetName2 = attributeSetName;
        JoinDefinition joinDefinition2 = joinDefinition;
        ds.getResourceName();
        // Alias the model as well.
        Model model2 = model;
        ModelDefinition modDef = model2.getDefinition();
        // This is the same lookup as above, made again with the same name on the same model.
        JoinDefinition joinDef = modDef.findJoinDefinition(attributeSetName2);
        // Remove the former JoinDefinition.
        modDef.removeJoinDefinition(joinDef);
        // And finally, add the new join definition.
        AddJoin.addJoinToModel(model2, joinDefinition2);
        // No undo change for this change.
        return null;
    }

}
