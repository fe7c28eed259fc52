/*
 * Changes the default value of one modifier parameter in a named dataset's legend, then stores the
 * legend back on that dataset. Its three settings, the dataset name, the modifier name and the
 * value, travel together as one "Properties" data property holding a three-slot DataObject; the
 * initializer constructor restores them through setPropertyValue. runOperation walks from the
 * dataset to the legend, its first setup, that setup's modifier set and renderer, the renderer's
 * parameter manager, the named modifier and its parameter description. It returns a
 * DataObjectResult wrapping FALSE at the first missing link, or TRUE once the legend has been
 * stored.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.dataset.operation.DataObjectResult;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;
import com.torvibex.tool.message.Message;

/**
 * Sets the default value of a legend modifier parameter in a dataset.
 */
public class LegendOperation implements DataSetOperation {
    
    /**
     * The only property this operation exposes; get and set compare against it by reference, so
     * only this exact instance is accepted.
     */
    private static final DataPropertyDefinition legendPropertyDefinition;
    private static final DataPropertyDefinition[] legendPropertyDefinitions;

    static {
        legendPropertyDefinition = new DataPropertyDefinition("Properties", "p", PropertiesDataObject.class.getName(), false);
        legendPropertyDefinitions = new DataPropertyDefinition[] { legendPropertyDefinition };
    }

    private String dataSetName;
    private String modifierName;
    private Object value;

    public LegendOperation(String dataSetName, String modifierName, Object value) {
        this.dataSetName = dataSetName;
        this.modifierName = modifierName;
        this.value = value;
    }

    public LegendOperation(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, legendPropertyDefinitions, null, null);
    }

    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == legendPropertyDefinition) {
            // Slot order 0 = dataset name, 1 = modifier name, 2 = value must match the reads in
            // setPropertyValue, or a round trip would swap the fields.
            DataObject properties = new DataObject(3);
            properties.setString(0, dataSetName);
            properties.setString(1, modifierName);
            properties.setObject(2, value);
            propertyValueSetter.setObject(properties);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == legendPropertyDefinition) {
            // Assumes the getter yields a DataObject built in the same three-slot layout as
            // getPropertyValue writes; any other object type fails the cast.
            DataObject properties = (DataObject) propertyValueGetter.getObject();
            dataSetName = properties.getString(0);
            modifierName = properties.getString(1);
            value = properties.getObject(2);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * The operation declares exactly one dataset, the one whose legend it edits.
     */
    public String[] getDataSetNames() {
        return new String[] { dataSetName };
    }

    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        DataSet dataSet = null;
        // Get the dataset.
        dataSet = dataSetGroup.getDataSet(dataSetName);
        if (dataSet != null) {
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            // A dataset that returns no model definition array is treated as not editable and
            // yields FALSE.
            if (modelDefinitions == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }

            Legend legend = dataSet.getLegend();
            if (legend == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            // Only the setup at index 0 is edited; any later setups in the legend are left
            // unchanged.
            LegendSetup setup = legend.get(0);
            if (setup == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            ModifierSet set = setup.getModifierSet();
            if (set == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            Renderer renderer = setup.getRenderer();
            if (renderer == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            ParameterManager pm = renderer.getParameterManager();
            if (pm == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            // The modifier is matched by modifierName; its parameter name then selects the
            // parameter description from the renderer's parameter manager, so both must exist for
            // the update to happen.
            Modifier modifier = set.find(modifierName, null);
            if (modifier == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            ParameterDescription pd = pm.find(modifier.getParameterName());
            if (pd == null) {
                return new DataObjectResult(new DataObject(Boolean.FALSE));
            }
            Message.print("LegendOperation", "Set value '" + value + "' for parameter '" + modifierName + "'");
            // The new default is set on the modifier inside the legend object that was read above,
            // so passing that same legend to setLegend carries the change.
            modifier.setDefaultValue(pd, value);

            Message.print("LegendOperation", "Save legend");
            dataSet.setLegend(legend);
            
            return new DataObjectResult(new DataObject(Boolean.TRUE));
        }
        // A dataset name not found in the group gives the same FALSE as every other failure, so
        // callers cannot tell which step was missing.
        return new DataObjectResult(new DataObject(Boolean.FALSE));
    }
    
}
