package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Replaces the dataset's whole description with the stored object. It returns null, so no undo
 * change is produced.
 */
public final class UpdateDataSetDescription implements DataSetChange {
    // First, the definitions of the fields of this datainterface.
    private static final DataPropertyDefinition dataSetDescriptionDefinition = new DataPropertyDefinition("DataSetDescription", "d", DataSetDescription.class.getName(), false);
    /**
     * This is the only property, so any other definition ends in PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = { dataSetDescriptionDefinition };
    
    // The description that will be used as the new description of this change.
    private DataSetDescription dataSetDescription;
    
    
    /**
     * Main constructor. This will initialise a new Dataset description change
     * that will use the given value to overwrite the old value. The given object
     * is kept as is, not copied.
     * 
     * @param dsd the DataSetDescription of the new description that will be used
     * to replace the current one.
     */
    public UpdateDataSetDescription(DataSetDescription dsd) {
        // The given object is kept as is, so later edits to it by the caller show up when the
        // change is applied.
        this.dataSetDescription = dsd;
    }
    /**
     * The construction of a new instance using a data object initializer.
     * 
     * @param initializer the initializer that will set the property values of this instance.
     * 
     * @throws Exception if one or more errors occurs while setting the property values.
     */
    public UpdateDataSetDescription(I_DataObjectInitializer initializer) throws Exception {
        // No need to check anything, just set the property values.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if( definition == dataSetDescriptionDefinition ) {
            valueSetter.setObject(this.dataSetDescription);
            
        }
        else throw new PropertyNotFoundException(definition);
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if( definition == dataSetDescriptionDefinition ) {
            this.dataSetDescription = (DataSetDescription)valueGetter.getObject();
            
        }
        else throw new PropertyNotFoundException(definition);
    }
    
    
    @Override
    public final String getDescription() {
        return "Updating dataset description";
    }
    @Override
    public final boolean isStructureChange() {
        // This is reported as a structure change only, because the description is swapped and no
        // model content is touched.
        return true;
    }
    @Override
    public final boolean isContentChange() {
        return false;
    }
    @Override
    public final boolean isDisplayChange() {
        return false;
    }
    @Override
    public final boolean readModels() {
        // False here because change() works on the dataset alone and never looks up a model.
        return false;
    }

    @Override
    public final DataSetChange change(DataSetUnit dsu, DataSet ds, DataSetGroup dsg) throws Exception {
        Message.print("UpdateDataSetDescription", "Updating dataset description of '" + ds.getDataSetName() + "'");
        // The stored instance is handed over directly, and a null description is passed on without
        // a check.
        ds.setDataSetDescription(this.dataSetDescription);
        // No undo action, return null
        return null;
    }
    
}
