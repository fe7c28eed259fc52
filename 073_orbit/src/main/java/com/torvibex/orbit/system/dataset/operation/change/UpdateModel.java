/*
 * Replaces the definition of one model in a dataset unit and moves that model's legend setup to
 * the new definition's id. When the coordinate model differs from the old one, it also converts
 * the geometry of each object in the model to the new coordinate model. The two fields are filled
 * either by the main constructor or by an initializer through setPropertyValue, and change reads
 * them when it runs. change returns null, so there is no inverse change to apply afterwards.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Method for updating the model definition.
 * This change is not reversible.
 */
public final class UpdateModel implements DataSetChange {
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition(
            "ModelId",
            "m", "5", false);
    private static final DataPropertyDefinition modelDefinitionProperty = new DataPropertyDefinition(
            "ModelDefinition",
            "md",
            ModelDefinition.class.getName(), false);
    /**
     * The order here is the order getPropertyDefinitions exposes. The accessors compare against
     * these exact instances.
     */
    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]{
            modelIdProperty, modelDefinitionProperty};

    /**
     * Id used to look up the model to update. It can differ from the id of the new definition.
     */
    private long modelId;
    private ModelDefinition modelDefinition;

    /**
     * Main constructor.
     * @param modelId Id of the model to update
     * @param modelDefinition New definition
     */
    public UpdateModel(long modelId, ModelDefinition modelDefinition) {
        this.modelId = modelId;
        this.modelDefinition = modelDefinition;
    }

    /**
     * The initializer calls back into setPropertyValue for each property. A property it never sets
     * keeps its default: 0 for modelId, null for modelDefinition.
     */
    public UpdateModel(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueSetter getter)
            throws PropertyNotFoundException {
        // Matching is by reference, so only the two static definitions above are accepted. Any
        // other DataPropertyDefinition, even one with the same name, ends in
        // PropertyNotFoundException.
        if (prop == modelIdProperty)
            getter.setLong(modelId);
        else if (prop == modelDefinitionProperty)
            getter.setObject(modelDefinition);
        else
            throw new PropertyNotFoundException(prop);
    }

    public final void setPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueGetter setter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        // The object value is cast to ModelDefinition, so a value of another type fails with
        // ClassCastException rather than InvalidPropertyValueException.
        if (prop == modelIdProperty)
            modelId = setter.getLong();
        else if (prop == modelDefinitionProperty)
            modelDefinition = (ModelDefinition) setter.getObject();
        else
            throw new PropertyNotFoundException(prop);
    }

    public final String getDescription() {
        return "Updating model definition " + modelDefinition.getId();
    }

    /**
     * Reported as both a structure and a content change, but not a display change.
     */
    public final boolean isStructureChange() {
        return true;
    }

    public final boolean isContentChange() {
        return true;
    }

    public final boolean isDisplayChange() {
        return false;
    }

    public final boolean readModels() {
        return true;
    }

    public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataSet,
                                      DataSetGroup parentGroup) throws Exception {
        Message.print("UpdateModel", "Updating model " + modelId +
                " to " + modelDefinition);
        // The lookup uses the id stored in this change, not the new definition's id. A missing
        // model aborts with the dataset name before anything is modified.
        Model model = dataSetUnit.findModel(modelId);
        if (model == null)
            throw new DataSetChangeException("UpdateModel : Model " + modelId +
                    " not found in dataset '" + dataSet.getDataSetName() + "'");

        // Update the model definition
        ModelDefinition origin = model.getDefinition();
        // The old definition was saved in origin before this call, because the coordinate model
        // comparison below still needs it once the model holds the new one.
        model.setDefinition(modelDefinition);

        // Updates legend
        LegendSetup legend = dataSetUnit.getLegend().getForModel(modelId);
        // The legend is found under the old modelId and then re-keyed to the new definition's id.
        // A model without a legend setup skips this step.
        if (legend != null)
            legend.setModelId(modelDefinition.getId());

        // The coordinate models are compared with equals. When they are equal, no geometry is
        // touched at all.
        if (!modelDefinition.getCoordinateModel().equals(
                origin.getCoordinateModel())) {
            // Coordinate model has changed - change all spatial objects
            ModelDefinition definition = modelDefinition;
            Model modelObjects = model;
            int objectCount = modelObjects.getObjectCount();
            for (int i = 0; i < objectCount; i++) {
                SpatialInformationObject o = modelObjects.getObject(i);
                SpatialObject so = o.getSpatialObject();
                // An object without a spatial object has no geometry to convert and is passed
                // over.
                if (so != null)
                    so.changeCoordinateModel(definition.getCoordinateModel());
            }
        }

        // Logs the model's full object count, whether or not any geometry was converted.
        Message.print("UpdateModel", "Changing " + model.getObjectCount() +
                " objects");

        // Null is returned where other changes return their inverse, so callers get nothing to
        // undo this update with.
        return null;
    }
}
