/*
 * Swaps the geometry of one object in a model and leaves the rest of that object as it is. The
 * target is addressed by model id and object id, not by an object instance. change looks both up,
 * stores the given spatial object in the object it finds, and returns a new UpdateSpatialObject
 * carrying the geometry it displaced. Running that returned change restores the previous geometry.
 * The fields come from the main constructor or from an initializer through setPropertyValue.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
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
 * Method for changing the spatial object. Used to change the geometry
 * of the spatial object and only this.
 */
public final class UpdateSpatialObject implements DataSetChange {
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition(
            "ModelId",
            "m", "5", false);
    private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition(
            "ObjectId",
            "o", "5", false);
    private static final DataPropertyDefinition spatialObjectProperty = new DataPropertyDefinition(
            "SpatialObject",
            "s",
            SpatialObject.class.getName(), false);

    /**
     * Order of the three properties as exposed by getPropertyDefinitions. The accessors compare
     * against these exact instances.
     */
    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]{
            modelIdProperty, objectIdProperty, spatialObjectProperty
    };

    private long modelId;
    private long objectId;
    /**
     * New geometry to install. It may be null, for example in an inverse built from an object that
     * had no geometry.
     */
    private SpatialObject spatialObject;

    /**
     * Main constructor.
     * @param modelId Id of the model to modify
     * @param objectId Id of the target object
     * @param spatialObject New definition for the spatial object
     */
    public UpdateSpatialObject(long modelId, long objectId, SpatialObject spatialObject) {
        this.modelId = modelId;
        this.objectId = objectId;
        this.spatialObject = spatialObject;
    }

    /**
     * The initializer fills the fields by calling setPropertyValue. Unset ids stay 0 and the
     * geometry stays null.
     */
    public UpdateSpatialObject(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueSetter getter)
            throws PropertyNotFoundException {
        // Matching is by reference, so only the three static definitions above are recognised. Any
        // other definition throws PropertyNotFoundException.
        if (prop == modelIdProperty)
            getter.setLong(modelId);
        else if (prop == objectIdProperty)
            getter.setLong(objectId);
        else if (prop == spatialObjectProperty)
            getter.setObject(spatialObject);
        else
            throw new PropertyNotFoundException(prop);
    }

    public final void setPropertyValue(DataPropertyDefinition prop,
                                       I_PropertyValueGetter setter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // The object value is cast to SpatialObject, so a value of another type fails with
        // ClassCastException.
        if (prop == modelIdProperty)
            modelId = setter.getLong();
        else if (prop == objectIdProperty)
            objectId = setter.getLong();
        else if (prop == spatialObjectProperty)
            spatialObject = (SpatialObject) setter.getObject();
        else
            throw new PropertyNotFoundException(prop);
    }

    public final long getModelId() {
        return modelId;
    }

    public final long getObjectId() {
        return objectId;
    }

    public final SpatialObject getSpatialObject() {
        return spatialObject;
    }

    /**
     * Built from the two ids only, so it never reads spatialObject and works when that is null.
     */
    public final String getDescription() {
        return "Updating the spatial object of object " + objectId +
                " in model " + modelId;
    }

    /**
     * A geometry swap counts as a content change only.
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
        Message.print("UpdateSpatialObject", "Updating spatial object '" + objectId +
                "' of model " + modelId);

        // The model must exist in the unit, or the change aborts before any object is touched.
        Model model = dataSetUnit.findModel(modelId);
        if (model == null)
            throw new DataSetChangeException("UpdateSpatialObject : Model " + modelId +
                    " not found in dataset '" + dataSet.getDataSetName() + "'");
        // A negative index means the model has no object with this id, and the change aborts with
        // nothing modified.
        int objectIndex = model.findObjectIndex(objectId);
        if (objectIndex < 0)
            throw new DataSetChangeException("UpdateSpatialObject : Unable to find object " +
                    objectId + " in model " + modelId + " of dataset '" +
                    dataSet.getDataSetName() + "'");
        SpatialInformationObject obj = model.getObject(objectIndex);
        // The current geometry is captured before it is overwritten. If the object had none, it is
        // null, and the returned change sets the geometry back to null.
        SpatialObject originalSpatialObject = obj.getSpatialObject();
        // The object instance stays in the model; only its spatial object reference is replaced.
        obj.setSpatialObject(spatialObject);

        // Example: object 7 in model 3 holds geometry A, and this change carries B. Running it
        // returns UpdateSpatialObject(3, 7, A), and running that returns UpdateSpatialObject(3, 7,
        // B).
        return new UpdateSpatialObject(modelId, objectId, originalSpatialObject);
    }
}
