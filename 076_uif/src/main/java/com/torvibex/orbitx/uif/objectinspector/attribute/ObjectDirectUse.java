/*
 * Lets the attributes of one spatial object be edited through the legend's modifier-set editors
 * when the legend maps them to a renderer parameter by DirectUse, and writes the edited values
 * back. setObject resets all state and loads, for each such attribute, a copied legend modifier
 * whose default value is the object's current attribute value, plus mappings between attribute
 * definitions and parameter names. getEditor creates one editor per parameter on demand and caches
 * it; all editors share the same modifier set, context and configuration. Because this object
 * listens on the editor context, editor changes arrive in modifierChanged. That method converts
 * the modifier values back into attribute values and stores them in the matching objects inside a
 * transaction.
 */
package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.DirectUse;
import com.torvibex.orbit.core.legend.model.LegendModel;
import com.torvibex.orbit.core.legend.model.LegendModelFactory;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.util.HashMap;
import java.util.Map;

public class ObjectDirectUse implements I_ModifierSetEditorListener {

    /**
     * Filled only for DirectUse attributes, so a missing key makes getEditor return null.
     */
    private Map<AttributeDefinition, String> parameterNamesByDefinition;
    /**
     * Reverse mapping used by modifierChanged to find the attribute behind each modifier;
     * modifiers with no entry are not written back.
     */
    private Map<String, AttributeDefinition> definitionsByParameter;
    /**
     * Editor cache keyed by parameter name, closed and emptied on each setObject.
     */
    private Map<String, I_ModifierSetEditor> editorsByParameter;
    private I_DataSet dataSet;
    private ModelDefinition modelDefinition;
    private AttributeSetDefinition attributeSetDefinition;
    private SpatialInformationObject spatialObject;
    /**
     * Shared by every editor created in getEditor, so a change made in any editor lands here and
     * is read back in modifierChanged.
     */
    private ModifierSet modifierSet;
    private Renderer renderer;
    private LegendSetup legendSetup;
    private EditorContext editorContext;
    private EditorConfiguration editorConfiguration;
    private DataSetEditor dataSetEditor;
    private AttributeComponent attributeComponent;
    /**
     * True only after loadModifiers has completed without an exception.
     */
    private boolean initialized = false;

    public ObjectDirectUse(AttributeComponent attributeComponent, DataSetEditor dataSetEditor) {
        this.attributeComponent = attributeComponent;
        this.dataSetEditor = dataSetEditor;
        parameterNamesByDefinition = new HashMap<AttributeDefinition, String>();
        definitionsByParameter = new HashMap<String, AttributeDefinition>();
        editorsByParameter = new HashMap<String, I_ModifierSetEditor>();
        modifierSet = new ModifierSet();
    }

    public void setObject(I_DataSet dataSet, ModelDefinition modelDefinition, AttributeSetDefinition attributeSetDefinition,
            SpatialInformationObject spatialObject) {
        // The old editors are closed while the cache still references them, since the maps are
        // cleared right after.
        for (String parameterName : editorsByParameter.keySet()) {
            editorsByParameter.get(parameterName).close();
        }
        modifierSet.clear();
        parameterNamesByDefinition.clear();
        definitionsByParameter.clear();
        editorsByParameter.clear();
        // Detaching first stops the previous context from calling modifierChanged for the new
        // object.
        if (editorContext != null) {
            editorContext.removeListener(this);
        }
        editorContext = null;
        editorConfiguration = null;
        // Reset before loading, so an early return or an exception in loadModifiers leaves
        // getEditor and modifierChanged doing nothing.
        initialized = false;
        this.dataSet = dataSet;
        this.modelDefinition = modelDefinition;
        this.attributeSetDefinition = attributeSetDefinition;
        this.spatialObject = spatialObject;
        loadModifiers();
    }

    private void loadModifiers() {
        try {
            // No legend can be looked up without a model, so initialized stays false.
            if (modelDefinition == null) {
                return;//No direct use here
            }
            legendSetup = dataSet.getLegend().getForModel(modelDefinition.getId());
            renderer = legendSetup.getRenderer();
            for (int i = 0; i < attributeSetDefinition.size(); i++) {
                AttributeDefinition attributeDefinition = attributeSetDefinition.get(i);
                // A LegendModel is built from the model, renderer and legend modifier set, and
                // findAttribute looks up the node by attribute set name and attribute name.
                LegendModel testModel = LegendModelFactory.createModel(modelDefinition, legendSetup.getRenderer(), legendSetup.getModifierSet());
                AttributeNode node = testModel.findAttribute(attributeSetDefinition.getName(), attributeDefinition.getName());
                // Attributes without a node, or whose use is not DirectUse, get no modifier,
                // mapping or editor.
                if (node == null || !(node.getAttributeUse() instanceof DirectUse)) {
                    continue;
                }
                DirectUse use = (DirectUse) node.getAttributeUse();
                Object[] attributeValues = spatialObject.getAttributeValues(dataSet, modelDefinition, attributeSetDefinition, attributeDefinition);
                Object value;
                // Only the first value is used; a missing or empty value array passes null on to
                // convertValue.
                if (attributeValues == null || attributeValues.length <= 0) {
                    value = null;//Get the null value
                } else {
                    value = attributeValues[0];
                }
                String parameterName = use.getParameterName();
                ParameterDescription pd = renderer.getParameterManager().find(parameterName);
                // The legend's modifier for the parameter serves as a template; the result of
                // copyDefault receives the object's value and is added to the local set.
                Modifier directModifier = legendSetup.getModifierSet().find(parameterName, null);
                directModifier = directModifier.copyDefault();
                Object convValue = convertValue(value, attributeDefinition, pd);
                directModifier.setDefaultValue(pd, convValue);
                modifierSet.add(directModifier);
                parameterNamesByDefinition.put(attributeDefinition, parameterName);
                definitionsByParameter.put(parameterName, attributeDefinition);
                // Symbol.Name also needs the legend's Symbol.Library modifier in the set; it is
                // added as found and has no attribute mapping, so it is never written back.
                if (parameterName.equals("Symbol.Name")) {
                    Modifier symbolLibrary = legendSetup.getModifierSet().find("Symbol.Library", null);
                    modifierSet.add(symbolLibrary);
                }
            }
            // The context has no viewport; registering this object routes editor changes to
            // modifierChanged.
            editorContext = new EditorContext((I_ViewportComponent) null);
            editorContext.addListener(this);
            HashMap map = new HashMap();
            // The configuration map switches value-type editing off for the editors built from it.
            EditorUtil.setValueTypeEditing(map, false);
            editorConfiguration = new EditorConfiguration(renderer, renderer.getParameterManager(), "", map, null);
            // Set last, so any exception above leaves the object uninitialized.
            initialized = true;
        } catch (Exception ex) {
            Message.printError("ObjectDirectUse", ex, "Error while reading modifiers for direct-use attributes.");
        }

    }

    /**
     * Converts through text: the attribute definition formats the value, and the parameter
     * description parses that string into the parameter's type.
     */
    private static Object convertValue(Object value, AttributeDefinition definition, ParameterDescription pd) {
        String s = definition.valueToString(value);
        return pd.valueFromString(s);
    }

    /**
     * Returns null when not initialized, when the attribute has no DirectUse mapping, or when the
     * factory returns null or throws; otherwise repeated calls for one parameter return the same
     * cached editor.
     */
    public I_ModifierSetEditor getEditor(AttributeDefinition attributeDefinition) {
        if (!initialized) {
            return null;
        }
        if (parameterNamesByDefinition.get(attributeDefinition) == null) {
            return null;
        }
        String parameterName = parameterNamesByDefinition.get(attributeDefinition);
        // A null editor from the factory is not cached, so a later call tries to create it again.
        if (editorsByParameter.get(parameterName) == null) {
            try {
                I_ModifierSetEditor editor = ParameterEditorFactory.createEditor(parameterName,
                        editorContext, editorConfiguration, modifierSet);
                if (editor != null) {
                    editorsByParameter.put(parameterName, editor);
                }
            } catch (Exception ex) {
                Message.printError("ObjectDirectUse", ex, "Error while creating editor.");
                return null;
            }
        }
        return editorsByParameter.get(parameterName);
    }

    /**
     * Reloads through setObject, so the current modifiers, mappings and editors are cleared and
     * the listener is detached before the new attribute set is loaded.
     */
    public void setAttributeSet(AttributeSetDefinition attributeSetDefinition) {
        setObject(dataSet, modelDefinition, attributeSetDefinition, spatialObject);
    }

    @Override
    public void modifierChanged(I_ModifierSetEditor source, String parameterName) {
        DataSetEditor dse = dataSetEditor;
        // Changes arriving before a successful load are ignored.
        if (!initialized) {
            return;
        }
        Transaction transaction = null;
        try {
            // The transaction's update list supplies the candidate objects that may receive the
            // edit.
            transaction = new Transaction(dse, "Change attribute");
            UpdateList updateList = transaction.getUpdateList();
            for (int i = 0; i < updateList.size(); i++) {
                UpdateObject object = updateList.get(i);
                UpdateObject matching = null;
                // With apply-to-selection on, every update object of the same data set and model
                // matches; otherwise only the one whose object id equals the inspected object's
                // id.
                if (attributeComponent.getExistingEditACFunctionGroup().isApplyEditsToSelectionSelected()) {
                    if (object.getDataSetName().equals(dataSet.getDataSetName()) && object.getModelId() == modelDefinition.getId()) {
                        matching = object;
                    }
                } else {
                    if (object.getDataSetName().equals(dataSet.getDataSetName()) && object.getModelId() == modelDefinition.getId() &&
                            object.getObjectId() == spatialObject.getObjectId()) {
                        matching = object;
                    }
                }

                if (matching != null) {
                    //The modifier should be applied to this object
                    for (int j = 0; j < modifierSet.size(); j++) {
                        Modifier modifier = modifierSet.get(j);
                        String mp = modifier.getParameterName();
                        AttributeDefinition attributeDefinition = definitionsByParameter.get(mp);
                        // Modifiers without an attribute mapping, such as Symbol.Library, are
                        // skipped.
                        if (attributeDefinition == null) {
                            continue;
                        }
                        ParameterDescription pd = renderer.getParameterManager().find(mp);
                        Object defaultPValue = modifier.getDefaultPValue(pd);
                        int atIndex = attributeSetDefinition.indexOf(attributeDefinition.getName());
                        // The first attribute set returned for the attribute set definition is the
                        // one that is updated.
                        AttributeSet attributeSet = matching.getUpdateableObject().getAttributeSets(matching.getDataSet(), matching.getModelDefinition(), attributeSetDefinition)[0];
                        // Reverses convertValue: the parameter formats its default value as text
                        // and the attribute definition parses it back.
                        Object newValue = attributeDefinition.valueFromString(pd.valueToString(defaultPValue));
                        Object currentValue = attributeSet.getObjectAt(spatialObject, attributeSetDefinition, attributeDefinition, atIndex, null);
                        // Only a changed value is stored, and only then is the object marked as
                        // updated for the commit.
                        if (!newValue.equals(currentValue)) {
                            attributeSet.setObject(attributeSetDefinition, atIndex, newValue);
                            matching.setUpdated();
                        }
                    }
                }

            }
            // After a successful commit the apply-to-selection option is turned off, so the next
            // change applies to the single object unless it is switched on again.
            transaction.commit();
            attributeComponent.getExistingEditACFunctionGroup().setApplyEditsToSelectionSelected(false);

        } catch (Exception ex) {
            Message.printError("ObjectDirectUse", ex, "Error while writing modifiers for direct-use attributes.");
            // On failure the transaction, if one was created, is cancelled; an error while
            // cancelling is logged on its own.
            try {
                if (transaction != null) {
                    transaction.cancel();
                }
            } catch (Exception ex2) {
                Message.printError("ObjectDirectUse", ex2, "Error while cancelling transaction!");
            }

        }
    }
}
