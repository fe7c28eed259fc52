/*
 * Tracks a selection at one of four levels (all datasets, one dataset, one model of a dataset, or
 * one object) and keeps it in step with the inspector's object list and the client's dataset
 * events. Changes arrive from list callbacks or from the explicit select methods; each rewrites
 * the selectedDataSet/Model/Object fields and then informs registered Listener instances. The
 * getAll methods read those fields from the narrowest non-null level outward to decide what the
 * selection covers, and panTo feeds the resulting objects back to the list.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manages the selection of datasets, datamodels, and objects.
 */
public final class ObjectController implements I_DataSetListener, ObjectListListener {

    private ObjectInspector inspector;
    /**
     * Set true only when the list becomes empty or by selectAllDataSets, and false by the three
     * narrower select methods; selectIndex and changedActiveObject leave it unchanged.
     */
    private boolean allDataSets;
    /**
     * The select methods set these so that a non-null object comes with a model and dataset, and a
     * non-null model comes with a dataset; getAllObjects dereferences all three when an object is
     * selected.
     */
    private I_DataSet selectedDataSet;
    private ModelDefinition selectedModel;
    private SpatialInformationObject selectedObject;
    private ArrayList<Listener> listeners;

    /**
     * The inspector must already return its object list, which is why ObjectInspector assigns its
     * list before creating this controller.
     */
    public ObjectController(ObjectInspector inspector) {
        this.inspector = inspector;
        this.inspector.getObjectList().addListener(this);
        this.inspector.getObjectList().getOrbitClient().addDataSetListener(this);
        listeners = new ArrayList<Listener>();
    }

    public final ObjectInspector getInspector() {
        return inspector;
    }

    /**
     * Example: with no active wrapper this returns -1, which setIndex treats as clearing the
     * selection.
     */
    public final int getIndex() {
        ObjectList list = inspector.getObjectList();
        ObjectWrapper ow = list.getActiveObject();
        if (ow == null) {
            return -1;
        } else {
            return list.indexOf(ow);
        }
    }

    /**
     * Never touches allDataSets, and exceptions are only logged, so the fields may be partly
     * updated after a failure.
     */
    private void selectIndex(int index, boolean notify) {
        try {
            ObjectList list = inspector.getObjectList();
            if (index >= 0 && index < list.size()) {
                ObjectWrapper ow = list.get(index);
                boolean objectChanged = false;
                boolean objectDiffers = false;
                // The active object is reset only when the wrapper is not already active or holds
                // a different object than the one selected, so reselecting the same index leaves
                // the list alone.
                if (list.getActiveObject() != ow) {
                    objectChanged = true;
                }
                if (ow.getObject() != selectedObject) {
                    objectDiffers = true;
                }
                if (objectChanged || objectDiffers) {
                    list.setActiveObject(ow);
                }
                selectedDataSet = ow.getDataSet();
                selectedModel = ow.getModelDefinition();
                selectedObject = ow.getObject();
            } else {
                list.clearActiveObject();
                selectedDataSet = null;
                selectedModel = null;
                selectedObject = null;
            }
            // List callbacks pass false because changedObjects sends its own list-changed
            // notification instead.
            if (notify) {
                notifyListeners(1);
            }
        } catch (Exception e) {
            Message.printError("ObjectController", e, "Error while setting index");
        }
    }

    public final void setIndex(int index) {
        selectIndex(index, true);
    }

    @Override
    public final void changedObjects(ObjectList list) {
        // An emptied list returns to the widest level; otherwise the active wrapper's new position
        // is re-applied. Example: three wrappers with the active one at index 2 gives
        // selectIndex(2, false).
        if (list.size() == 0) {
            allDataSets = true;
            selectedDataSet = null;
            selectedModel = null;
            selectedObject = null;
            selectIndex(-1, false);
        } else {
            int index = -1;
            ObjectWrapper ow = list.getActiveObject();
            if (ow != null) {
                index = list.indexOf(ow);
            }
            selectIndex(index, false);
        }
        // Only the list-changed notification is sent here, even when the selection fields were
        // changed above.
        notifyListeners(0);
    }

    @Override
    public final void changedActiveObject(ObjectList list) {
        // A cleared active object leaves the current selection fields as they are.
        ObjectWrapper ow = list.getActiveObject();
        if (ow == null) {
            return;
        }
        if (inspector.getObjectListViewer().isAutoPan()) {
            try {
                // Pans the inspector's current list, which may differ from the one passed in.
                list = inspector.getObjectList();
                list.panToActive();
            } catch (Exception e) {
                Message.printError("ObjectController", e, "Error while panning to active object");
            }
        }
        boolean newSelection = false;
        // Equality is by dataset name, model id and object id, so a fresh wrapper for the already
        // selected object does not trigger a notification.
        if (selectedDataSet == null || selectedModel == null || selectedObject == null) {
            newSelection = true;
        } else {
            if (!(ow.getDataSetName().equals(selectedDataSet.getDataSetName()) && ow.getModelId() == selectedModel.getId() && ow.getObjectId() == selectedObject.getObjectId()  )) {
                newSelection = true;
            }
        }
        if (newSelection) {
            selectedDataSet = ow.getDataSet();
            selectedModel = ow.getModelDefinition();
            selectedObject = ow.getObject();
            notifyListeners(1);
        } 
    }

    /**
     * Opening, closing, closed and copied dataset events are ignored; only changedDataSet
     * resynchronises.
     */
    @Override
    public final void openedDataSet(I_DataSet dataSet) {
    }

    @Override
    public final void closingDataSet(I_DataSet dataSet) {
    }

    @Override
    public final void closedDataSet(String name) {
    }

    @Override
    public final void copiedDataSet(I_DataSet source, I_DataSet copy) {
    }

    @Override
    public final void changedDataSet(I_DataSet dataSet) {
        // Re-applying the same index copies the wrapper's current dataset, model and object into
        // the fields and sends a selection notification; with no active wrapper it clears them.
        int index = getIndex();
        setIndex(index);
    }

    public final boolean areAllDataSetsSelected() {
        return allDataSets;
    }

    public final I_DataSet getSelectedDataSet() {
        return selectedDataSet;
    }

    public final ModelDefinition getSelectedModel() {
        return selectedModel;
    }

    public final SpatialInformationObject getSelectedObject() {
        return selectedObject;
    }

    /**
     * An object- or model-level selection still yields just the selected dataset; only with
     * nothing selected does it return every dataset of the list.
     */
    public final I_DataSet[] getAllDataSets() {
        if (selectedObject != null) {
            return new I_DataSet[]{selectedDataSet};
        }
        if (selectedModel != null) {
            return new I_DataSet[]{selectedDataSet};
        }
        if (selectedDataSet != null) {
            return new I_DataSet[]{selectedDataSet};
        }
        return inspector.getObjectList().getDataSets();
    }

    /**
     * With nothing selected the models of all datasets are concatenated in list order without
     * removing duplicates; e.g. datasets with 2 and 3 models give 5.
     */
    public final ModelDefinition[] getAllModels() throws Exception {
        if (selectedObject != null) {
            return new ModelDefinition[]{selectedModel};
        }
        if (selectedModel != null) {
            return new ModelDefinition[]{selectedModel};
        }
        if (selectedDataSet != null) {
            return inspector.getObjectList().getModelDefinitions(selectedDataSet);
        }
        ArrayList<ModelDefinition> list = new ArrayList<ModelDefinition>();
        I_DataSet[] dataSets = inspector.getObjectList().getDataSets();
        ModelDefinition[] models;
        for (int i = 0; i < dataSets.length; i++) {
            models = inspector.getObjectList().getModelDefinitions(dataSets[i]);
            for (int j = 0; j < models.length; j++) {
                list.add(models[j]);
            }
        }
        models = list.toArray(new ModelDefinition[0]);
        return models;
    }

    public final ObjectWrapper[] getAllObjects() throws Exception {
        if (selectedObject != null) {
            // The list's own wrapper is looked up by a reference built from names and ids, rather
            // than wrapping the selected object anew.
            ObjectReference or = new ObjectReference(selectedDataSet.getDataSetName(), selectedModel.getId(), selectedObject.getObjectId());
            int index = inspector.getObjectList().indexOfReference(or);
            return new ObjectWrapper[]{inspector.getObjectList().get(index)};
        }
        if (selectedModel != null) {
            ObjectWrapper[] objects = inspector.getObjectList().listModel(selectedDataSet.getDataSetName(), selectedModel.getId());
            return objects;
        }
        if (selectedDataSet != null) {
            ObjectWrapper[] objects = inspector.getObjectList().listDataSet(selectedDataSet.getDataSetName());
            return objects;
        }
        ObjectWrapper[] objects = inspector.getObjectList().list();
        return objects;
    }

    public final void panTo() {
        try {
            ObjectWrapper[] ows = getAllObjects();
            ObjectList list = inspector.getObjectList();
            list.panTo(ows);
        } catch (Exception e) {
            Message.printError("ObjectController", e, "Error while panning");
        }
    }

    /**
     * Each select method calls this after notifying listeners, so panning follows the new
     * selection only when the viewer's auto-pan is on.
     */
    public final void checkAutoPan() {
        if (inspector.getObjectListViewer().isAutoPan()) {
            panTo();
        }
    }

    public final void selectAllDataSets() {
        Message.print("ObjectController", "Selected all datasets");
        allDataSets = true;
        selectedDataSet = null;
        selectedModel = null;
        selectedObject = null;
        ObjectList list = inspector.getObjectList();
        // No single object belongs to a dataset-wide selection, so the list's active object is
        // cleared; selectDataSet and selectModel do the same.
        list.clearActiveObject();
        notifyListeners(1);
        checkAutoPan();
    }

    public final void selectDataSet(I_DataSet dataSet) {
        // Null arguments are rejected before any field changes, here and in selectModel and
        // selectObject.
        if (dataSet == null) {
            throw new IllegalArgumentException("ObjectController : Dataset is null");
        }
        Message.print("ObjectController", "Selected dataset '" + dataSet.getDataSetName() + "'");
        allDataSets = false;
        selectedDataSet = dataSet;
        selectedModel = null;
        selectedObject = null;
        ObjectList list = inspector.getObjectList();
        list.clearActiveObject();
        notifyListeners(1);
        checkAutoPan();
    }

    public final void selectModel(I_DataSet dataSet, ModelDefinition model) throws Exception {
        if (dataSet == null) {
            throw new IllegalArgumentException("ObjectController : Dataset is null");
        }
        if (model == null) {
            throw new IllegalArgumentException("ObjectController : Model is null");
        }
        Message.print("ObjectController", "Selected model " + model.getId() + " of dataset '" + dataSet.getDataSetName() + "'");
        allDataSets = false;
        selectedDataSet = dataSet;
        selectedModel = model;
        selectedObject = null;
        ObjectList list = inspector.getObjectList();
        list.clearActiveObject();
        notifyListeners(1);
        checkAutoPan();
    }

    public final void selectObject(I_DataSet dataSet, ModelDefinition model, SpatialInformationObject obj) throws Exception {
        if (dataSet == null) {
            throw new IllegalArgumentException("ObjectController : Dataset is null");
        }
        if (model == null) {
            throw new IllegalArgumentException("ObjectController : Model is null");
        }
        if (obj == null) {
            throw new IllegalArgumentException("ObjectController : Object is null");
        }
        Message.print("ObjectController", "Selected object " + obj.getObjectId() + " of model " + model.getId() + " of dataset '" + dataSet.getDataSetName() + "'");
        allDataSets = false;
        selectedDataSet = dataSet;
        selectedModel = model;
        selectedObject = obj;
        ObjectList list = inspector.getObjectList();
        // Unlike the other select methods this makes a new wrapper the list's active object,
        // before listeners are told.
        list.setActiveObject(new ObjectWrapper(dataSet, model, obj));
        notifyListeners(1);
        checkAutoPan();
    }

    public final void addListener(Listener listener) {
        // Null is ignored, but duplicates are kept, so a listener added twice is notified twice;
        // removeListener drops one occurrence.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // type 0: the list changed, type 1: the selection changed
    private void notifyListeners(int type) {
        // Iterating over a copy lets a listener add or remove listeners while being notified; a
        // failing listener is logged and the rest still run, and type values other than 0 and 1
        // notify nobody.
        Listener[] ls = listeners.toArray(new Listener[0]);
        for (int i = 0; i < ls.length; i++) {
            try {
                Listener listener = ls[i];
                if (type == 0) {
                    listener.changedList(this);
                } else if (type == 1) {
                    listener.changedSelection(this);
                }
            } catch (Exception e) {
                Message.printError("ObjectController", e, "Error while informing listener");
            }
        }
    }

    /**
     * Each callback receives the controller so the listener can read the new state through the
     * getters.
     */
    public static interface Listener {

        public void changedList(ObjectController controller);

        public void changedSelection(ObjectController controller);
    }
}
