/*
 * Replaces one object of a model with a new version, after running the dataset's one-time
 * attribute functions on that version. change looks up the model and the stored object's index by
 * the new object's id, keeps the stored object, and hands the new one to the model. It then
 * returns a new UpdateObject holding the replaced object, so running the returned change puts it
 * back. The fields come either from the main constructor or from an initializer that fills them
 * through setPropertyValue.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Change operation for modifying an object whole definition.
 */
public final class UpdateObject implements DataSetChange {
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition(
            "ModelId",
            "m", "5", false);
    private static final DataPropertyDefinition objectProperty = new DataPropertyDefinition(
            "Object",
            "o",
            SpatialInformationObject.class.getName(), false);

    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]{
            modelIdProperty, objectProperty
    };

    private long modelId;
    private SpatialInformationObject object;

    /**
     * Main constructor
     * @param modelId Id of the model to modify an object
     * @param object New definition for the object
     */
    public UpdateObject(long modelId, SpatialInformationObject object) {
        this.modelId = modelId;
        this.object = object;
    }

    /**
     * setPropertyValue is called back by the initializer. Fields it does not set stay at 0 or
     * null.
     */
    public UpdateObject(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueSetter getter)
            throws PropertyNotFoundException {
        // Definitions are matched by reference to the static instances. Anything else throws
        // PropertyNotFoundException.
        if (prop == modelIdProperty)
            getter.setLong(modelId);
        else if (prop == objectProperty)
            getter.setObject(object);
        else
            throw new PropertyNotFoundException(prop);
    }

    public final void setPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueGetter setter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // The object value is cast to SpatialInformationObject, so a value of another type fails
        // with ClassCastException.
        if (prop == modelIdProperty)
            modelId = setter.getLong();
        else if (prop == objectProperty)
            object = (SpatialInformationObject) setter.getObject();
        else
            throw new PropertyNotFoundException(prop);
    }

    public final long getModelId() {
        return modelId;
    }

    public final SpatialInformationObject getObject() {
        return object;
    }

    public final String getDescription() {
        return "Updating object " + object.getObjectId();
    }

    /**
     * Only the content changes; the model structure and the display are reported unaffected.
     */
    public final boolean isStructureChange() {
        return false;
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
        Message.print("UpdateObject", "Updating object '" + object.getObjectId() +
                "' of model " + modelId);

        // The model must exist in the unit, or the change aborts before the object is touched.
        Model model = dataSetUnit.findModel(modelId);
        if (model == null)
            throw new DataSetChangeException("UpdateObject : Model " + modelId +
                    " not found in dataset '" + dataSet.getDataSetName() + "'");
        // The slot to replace is found by the id carried in the new object itself. A negative
        // index means no stored object has that id, and nothing is modified.
        int objectIndex = model.findObjectIndex(object.getObjectId());
        if (objectIndex < 0)
            throw new DataSetChangeException("UpdateObject : Unable to find object " +
                    object.getObjectId() + " in model " + modelId + " of dataset '" +
                    dataSet.getDataSetName() + "'");

        // Check the one-time attribute functions for the new object
        AttributeFunctionManager.checkOneTimeFunctions(dataSet,
                model.getDefinition(), model, object);

        // The stored object is read before addObject, so the returned change holds the version
        // being replaced rather than the new one.
        SpatialInformationObject originalObject = model.getObject(objectIndex);
        // The index found above is used only to fetch the original. The new object is passed to
        // the model with the flag true.
        model.addObject(object, true);
        Message.print("UpdateObject", "Updated object " + object.getObjectId() +
                " in model " + model.getId());

        // The inverse keeps the same model id. Running it goes through this same method, so it in
        // turn returns an UpdateObject holding whatever object was stored at that time.
        return new UpdateObject(modelId, originalObject);
    }
}
