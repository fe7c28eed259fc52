/*
 * Carries out the structural edits that the structure editor requests on the dataset its owner
 * currently shows: adding, removing and updating models, attribute sets and attributes, and moving
 * attributes. Each method builds a new DataSetStructureChanges from the desktop's DataSetEditor
 * and the owner's current dataset, then hands it one change, so the owner must have a dataset set
 * before any call. Add methods choose ids and default names first and return the new definition;
 * the other methods return true on success. Any exception, including one caused by a missing
 * dataset, is logged through Message and becomes null or false instead of being thrown.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetStructureChanges;
import com.torvibex.tool.message.Message;

final class EditorData {

    /**
     * Back-reference that supplies both the current dataset and, through its properties view, the
     * desktop whose DataSetEditor receives the changes.
     */
    private DataSetStructureEditor owner;

    EditorData(DataSetStructureEditor owner) {
        this.owner = owner;
    }

    /**
     * Looked up again on every edit rather than kept, so each change goes to whatever
     * DataSetEditor the desktop holds at that moment.
     */
    private DataSetEditor getDataSetEditor2() {
        return this.owner.getProperties().getDesktop().getDataSetEditor();
    }

    /* -------------- */
    /* - EDIT MODEL - */
    /* -------------- */

    final ModelDefinition addModel(int type, int geometry, Class<?> coordinate) {
        try {
            // Algorithm.
            long id = 0;
            // The new model id is one more than the largest existing id, starting from 0, so an
            // empty dataset gets id 1. With models 1 and 3 the new id is 4 and the name is 'Model
            // 4'. Gaps left by removed models are not reused.
            for (ModelDefinition definition : this.owner.getDataSet().getModelDefinitions()) {
                if (definition.getId() > id) {
                    id = definition.getId();
                }
            }
            id++;
            String name = "Model " + id;
            // The coordinate model is resolved from the class name of the coordinate type passed
            // in, so the caller passes a coordinate class rather than an instance.
            CoordinateModel coord = CoordinateModel.getInstanceForClass(coordinate.getName());
            ModelDefinition definition = new ModelDefinition(id, name, coord, type, geometry);

            // Edition.
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .addModel(definition, LegendFactory.createDefaultModelLegend(this.owner.getDataSet().getDataSetDescription(), definition));

            // Return result.
            return definition;
        } catch (Exception e) {
            // Failure is only logged, so callers must treat a null result as meaning nothing was
            // added.
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while adding a model to the dataset");
        }
        return null;
    }

    final boolean removeModel(ModelDefinition model) {
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .removeModel(model.getId());
            return true;
        } catch (Exception e) {
            // The model to remove is addressed by its id alone. A false result means the change
            // was logged and not applied.
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while removing a model from the dataset");
        }
        return false;
    }

    final boolean updateModel(ModelDefinition model) {
        // The given definition's own id selects which model it replaces.
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .updateModel(model.getId(), model);
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while updating a model of the dataset");
        }
        return false;
    }

    /* ------------------------ */
    /* - EDIT ATTRIBUTE SETS - */
    /* ------------------------ */

    final AttributeSetDefinition addAttributeSet(ModelDefinition model) {
        try {
            // Algorithm.
            long id;
            // The default attribute-set id is used first if no set in the model has it. Otherwise
            // the new id is the largest existing set id plus one; for example, it is 6 when the
            // largest is 5.
            if (model.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID) == null) {
                id = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;
            } else {
                id = 0;
                for (int i = 0; i < model.getAttributeSetCount(); i++) {
                    AttributeSetDefinition attributeSet = model.getAttributeSet(i);
                    if (attributeSet.getId() > id) {
                        id = attributeSet.getId();
                    }
                }
                id++;
            }
            // If 'Attributes' is already used in the model, the chosen id is appended, giving for
            // example 'Attributes 6'.
            String userName = "Attributes";
            if (model.findAttributeSet(userName) != null) {
                userName += " " + id;
            }

            // Edition.
            AttributeSetDefinition attributeSet = new AttributeSetDefinition(id, userName);
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .addAttributeSet(model.getId(), attributeSet);

            // Return result.
            return attributeSet;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while adding an attribute-set to the model");
        }
        return null;
    }

    final boolean removeAttributeSet(ModelDefinition model, AttributeSetDefinition attributeSet) {
        // The set is removed by its name within the model, and the dataset name is passed along
        // with it.
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .removeAttributeSet(this.owner.getDataSet().getDataSetName(), model.getId(), attributeSet.getName());
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while removing attribute-set from the model");
        }
        return false;
    }

    final boolean updateAttributeSet(ModelDefinition model, String submodelName,
                                      AttributeSetDefinition attributeSet) {
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .updateAttributeSet(model.getId(), submodelName, attributeSet);
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while updating an attribute set of the model");
        }
        return false;
    }

    /* ------------------- */
    /* - EDIT ATTRIBUTES - */
    /* ------------------- */

    final AttributeDefinition addAttribute(long modelId, AttributeSetDefinition attributeSet,
                                            int type, String userName) {
        try {
            // Algorithm.
            AttributeDefinition attribute = new AttributeDefinition(userName, null, type, null);

            // Edition.
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .addAttribute(modelId, attributeSet.getName(), attributeSet.size(), attribute);

            // Return result.
            return attribute;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while adding an attribute to the model");
        }
        return null;
    }

    final boolean removeAttribute(long modelId, AttributeSetDefinition attributeSet,
                                   AttributeDefinition attribute) {
        // The attribute is addressed by model id, set name and attribute name, so two sets can
        // hold attributes with the same name.
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .removeAttribute(modelId, attributeSet.getName(), attribute.getName());
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while removing an attribute from the model");
        }
        return false;
    }

    final boolean updateAttribute(long modelId, String subModelName,
                                   String attributeId, AttributeDefinition attribute) {
        // attributeId picks the attribute to replace, separately from the name carried by the new
        // definition.
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .updateAttribute(modelId, subModelName, attributeId, attribute);
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while updating an attribute of the model");
        }
        return false;
    }

    final boolean moveAttribute(long modelId, AttributeSetDefinition attributeSet,
                                 AttributeDefinition attribute, boolean up) {
        // up selects the direction in which the named attribute moves within its set. Its position
        // is decided by DataSetStructureChanges.
        try {
            (new DataSetStructureChanges(getDataSetEditor2(), this.owner.getDataSet()))
                    .moveAttribute(modelId, attributeSet.getName(), attribute.getName(), up);
            return true;
        } catch (Exception e) {
            Message.printError(EditorData.class.getSimpleName(),
                    e, "Error while moving an attribute of the model");
        }
        return false;
    }
}
