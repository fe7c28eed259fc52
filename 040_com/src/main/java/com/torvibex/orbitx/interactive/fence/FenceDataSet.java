/*
 * Holds one model and its legend for a single fence object, as either a line or an area chosen at
 * construction. The constructor calls the Fence factories, which also set Fence's static
 * definitions that object creation reads later. Object 0 is the working fence: getObject creates
 * it and adds it to the model when the model is empty, and getPath, setPath, removeObject and
 * hasObjects all go through it. createDataSetUnit packages the model and legend under the name
 * "FenceDataSet" for rendering.
 */
package com.torvibex.orbitx.interactive.fence;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;

public final class FenceDataSet {

    private Model model;
    private Legend legend;
    private boolean lines;

    public FenceDataSet(boolean lines) {
        this.lines = lines;
        // Creating the definition here stores it in Fence's static field, which createObject later
        // reads through Fence.createSpatialPath or createLineSpatialPath.
        model = Model.create(lines ? Fence.createLineModelDefinition() : Fence.createAreaModelDefinition());
        legend = lines ? Fence.createLineLegend() :  Fence.createLegend();
    }

    public FenceDataSet() {
        this(false);
    }

    public final boolean hasLines() {
        return lines;
    }

    public final String getDataSetName() {
        return "FenceDataSet";
    }

    public final SpatialInformationObject createObject() {
        SpatialInformationObject object = lines ? Fence.createLineObject() : Fence.createAreaObject();
        model.addObject( object, true );
        return object;
    }

    public final void addObjectToModel(SpatialInformationObject obj) {
        // A null object is ignored without any error.
        if(obj==null) return;
        model.addObject(obj, true);
    }

    public final ModelDefinition getModelDefinition() {
        return model.getDefinition();
    }

    final DataSetUnit createDataSetUnit() {
        Model[] models = new Model[1];
        models[0] = model;
        return new DataSetUnit(getDataSetName(), models, legend);
    }

    public final Model getModel() {
        return model;
    }

    public final SpatialInformationObject getObject(int index) {
        SpatialInformationObject object;
        // When the model is empty, any index returns a newly created and added object; otherwise
        // the index goes straight to model.getObject.
        if ( model.getObjectCount()>0 ) {
            object = model.getObject( index );
        } else {
            object = createObject();
        }
        return object;
    }

    public final SPath getPath() {
        // On an empty dataset this first creates object 0, so the returned path is never taken
        // from a missing object.
        return getObject(0).getSpatialObject().getPath();
    }

    /**
     * Replaces the path of object 0 in place and returns the argument itself.
     */
    public final SPath setPath(SPath path) {
        SpatialPath sp = (SpatialPath) getObject(0).getSpatialObject();
        sp.setPath(path);
        return path;
    }

    public final ObjectHolder getObjectHolder(int index) {
        SpatialInformationObject sio = getObject(index);
        return new ObjectHolder(getDataSetName(), model.getId(), sio);
    }

    public final ObjectReference getReference() {
        // Object id 1 matches the id that Fence.createAreaObject and createLineObject assign.
        return new ObjectReference(getDataSetName(), getModel().getId(), 1L);
    }

    public final SpatialInformationObject getObject(ObjectReference reference) {
        if (reference == null) {
            throw new RuntimeException(
                    "Can't get object, because the objectreference is NULL");
        }
        long modelId = reference.getModelId();
        long objectId = reference.getObjectId();
        // Only the model id is checked; the dataset name stored in the reference is not compared.
        if (modelId == model.getId()) {
            return model.findObject(objectId);
        } else {
            throw new RuntimeException("FenceDataSet : Model " + modelId
                    + " is not an construction model");
        }
    }

    public final void removeObject() {
        SpatialInformationObject obj = getObject( 0 );
        // Object 0 stays in the model. Only its geometry is replaced by a fresh empty path of the
        // matching kind, so existing references still resolve.
        obj.setSpatialObject(lines?Fence.createLineSpatialPath():Fence.createSpatialPath());
    }

    public final boolean hasObjects() {
        SpatialInformationObject sio = getObject( 0 );
        SPath path = sio.getSpatialObject().getPath();
        // The fence counts as present only when object 0's path has at least one part; on an empty
        // model this call first creates object 0.
        if ( path.getPartCount() > 0 ) {
            return true;
        } else {
            return false;
        }
    }
}
