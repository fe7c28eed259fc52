/*
 * Drives editing of a single selected spatial feature from the measure sidebar through four tool
 * actions: edit, update, cancel and delete. It listens to the selected object list, the data set
 * list and the measure manager, and recomputes which actions are enabled when these report
 * changes. The state sits in two pairs of fields. The selection pair (selectedWrapper, crs) is set
 * only when exactly one object with a box, point, line or area geometry and a known CRS is
 * selected. The editing pair (editingWrapper, editingCrs) is set by Edit and cleared by Update,
 * Cancel, Delete or a closed data set. Edit hands the geometry to the measure manager, and Update
 * writes the measured geometry back through a transaction.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunctionLibrary;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawBoxUtil;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class EditFeature implements DataSetList.Listener, ObjectListListener, MeasureListener, ToolAction.Listener {
    // - GUI - //
    private UIFDesktop desktop;
    private MeasureManager measureManager;
    private MeasureAttributeFunctionLibrary attributeLibrary;

    // Selected object
    private ObjectWrapper selectedWrapper;
    /**
     * CRS of the selected object's data set. It is set and cleared together with selectedWrapper.
     */
    private String crs;

    // Editing object
    private ObjectWrapper editingWrapper;
    /**
     * Copied from crs when Edit starts. While it is null, getMeasuredSpatialObject returns null,
     * which keeps Update and Cancel disabled.
     */
    private String editingCrs;

    // Tool Actions
    private ToolAction editAction;
    private ToolAction updateAction;
    private ToolAction cancelAction;
    private ToolAction deleteAction;

    public EditFeature(UIFDesktop desktop, MeasureManager measureManager) {
        this.desktop = desktop;
        this.measureManager = measureManager;
        attributeLibrary = new MeasureAttributeFunctionLibrary();

        // Each action is registered with the keyboard manager and starts disabled. enabledButtons
        // turns them on once the selection and measure state allow it.
        editAction = ToolActionFactory.create("edit_object", "core_uif.edit_object.button", "Edit", null, this);
        this.desktop.getKeyboardManager().add(editAction);
        editAction.setEnabled(false);

        updateAction = ToolActionFactory.create("update_object", "core_uif.update_object.button", "Update", null, this);
        this.desktop.getKeyboardManager().add(updateAction);
        updateAction.setEnabled(false);

        cancelAction = ToolActionFactory.create("cancel_object", "core_uif.cancel_object.button", "Cancel", null, this);
        this.desktop.getKeyboardManager().add(cancelAction);
        cancelAction.setEnabled(false);

        deleteAction = ToolActionFactory.create("delete_object", "core_uif.delete_object.button", "Delete", null, this);
        this.desktop.getKeyboardManager().add(deleteAction);
        deleteAction.setEnabled(false);

        // Listeners are registered only after all four actions exist, so no callback can reach
        // enabledButtons with an action still null.
        this.desktop.getSelectedObjectList().addListener(this);
        this.desktop.getDataSetList().addListener(this);
        this.measureManager.addMeasureListener(this);
    }

    public final JPanel getButtons() {
        JPanel panel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
        panel.add(editAction.createButton());
        panel.add(updateAction.createButton());
        panel.add(cancelAction.createButton());
        panel.add(deleteAction.createButton());

        return panel;
    }

    private SpatialObject getEditedSpatialObject() {
        if (editingWrapper == null) {
            return null;
        } else {
            SpatialInformationObject information = editingWrapper.getObject();
            return information.getSpatialObject();
        }
    }

    /**
     * Box geometries are read back with getSpatialObject2 and the model's spatial type, all other
     * geometries with getSpatialObject. Both use the CRS captured when editing began, not the
     * current selection's CRS.
     */
    private SpatialObject getMeasuredSpatialObject(int modelSpatialType) {
        if (editingCrs == null) {
            return null;
        } else {
            SpatialObject spatialObject = getEditedSpatialObject();
            if (DrawBoxUtil.isSpatialBoxObject(spatialObject)) {
                return measureManager.getSpatialObject2(modelSpatialType, editingCrs);
            } else {
                return measureManager.getSpatialObject(editingCrs);
            }
        }
    }

    /**
     * Drops both selection and editing state, then rebuilds the selection from the desktop's
     * current list, so Edit can be enabled again for an object that is still selected.
     */
    public final void clear() {
        resetEditState();
        updateSelection(desktop.getSelectedObjectList());
    }

    private void resetEditState() {
        // selection
        selectedWrapper = null;
        crs = null;

        // editing
        editingWrapper = null;
        editingCrs = null;
    }

    public final void enabledButtons() {
        // When the measure manager refuses feature editing, all four actions are disabled and no
        // other check runs.
        if (!measureManager.canEditFeatures()) {
            Message.print("EditFeature", "Can't edit features");
            editAction.setEnabled(false);
            updateAction.setEnabled(false);
            cancelAction.setEnabled(false);
            deleteAction.setEnabled(false);
            return;
        }

        // EditButton
        if (selectedWrapper == null) {
            editAction.setEnabled(false);
        } else {
            // TODO understand why sometimes this null
            String viewCRS = measureManager.getViewCRS();
            // Edit needs both a selection and a non-null view CRS.
            if (viewCRS == null) {
                editAction.setEnabled(false);
            } else {
                editAction.setEnabled(true);
            }
        }

        // UpdateButton & CancelButton
        if (editingWrapper != null) {
            // Update and Cancel are always enabled or disabled together. They are enabled only
            // when the editing data set is content-editable, the edited geometry exists, a
            // measured geometry exists, and both are the same kind: point with point, line with
            // line or area with area. For example, editing a line while the manager holds a point
            // disables both.
            I_DataSet dataSet = editingWrapper.getDataSet();
            if (dataSet == null || !dataSet.isContentEditable()) {
                updateAction.setEnabled(false);
                cancelAction.setEnabled(false);
            } else {
                SpatialObject editSpatialObject = getEditedSpatialObject();
                if (editSpatialObject == null) {
                    updateAction.setEnabled(false);
                    cancelAction.setEnabled(false);
                } else {
                    int modelSpatialType = editingWrapper.getModelDefinition().getSpatialObjectType();
                    SpatialObject measureSpatialObject = getMeasuredSpatialObject(modelSpatialType);
                    if (measureSpatialObject == null) {
                        updateAction.setEnabled(false);
                        cancelAction.setEnabled(false);
                    } else {
                        if (editSpatialObject instanceof SpatialPoint && measureSpatialObject instanceof SpatialPoint) {
                            updateAction.setEnabled(true);
                            cancelAction.setEnabled(true);
                        } else if (editSpatialObject instanceof SpatialLine && measureSpatialObject instanceof SpatialLine) {
                            updateAction.setEnabled(true);
                            cancelAction.setEnabled(true);
                        } else if (editSpatialObject instanceof SpatialArea && measureSpatialObject instanceof SpatialArea) {
                            updateAction.setEnabled(true);
                            cancelAction.setEnabled(true);
                        } else {
                            updateAction.setEnabled(false);
                            cancelAction.setEnabled(false);
                        }
                    }
                }
            }
        } else {
            updateAction.setEnabled(false);
            cancelAction.setEnabled(false);
        }

        // DeleteButton
        int size = desktop.getSelectedObjectList().size();
        // Delete depends only on the list having at least one entry, not on selectedWrapper, so it
        // stays enabled when several objects are selected.
        if (size == 0) {
            deleteAction.setEnabled(false);
        } else {
            deleteAction.setEnabled(true);
        }
    }

    public final void actionPerformed(ToolAction toolAction) {
        // The editing wrapper is a separate ObjectWrapper built from the selected one's data set,
        // definition and object. The measure manager receives the geometry in the selection's CRS,
        // and the image selection is replaced with the editing wrapper. With no selection the
        // action does nothing.
        if (toolAction == editAction) {
            // use the copy of selected object wrapper
            if (selectedWrapper != null) {
                editingWrapper = new ObjectWrapper(selectedWrapper.getDataSet(),
                        selectedWrapper.getModelDefinition(),
                        selectedWrapper.getObject());
                editingCrs = crs;
                SpatialObject spatialObject = getEditedSpatialObject();
                measureManager.startMeasuringSpatialObject(spatialObject, crs); // row-selection + description
                desktop.getSelectionManager().getSelectedObjects().replace(editingWrapper); // image-selection
            }
        } else if (toolAction == updateAction) {
            // Takes the measured geometry, converts it to the model's coordinate model and sets it
            // on the object returned by copy(true). That object then goes through the one-time
            // measure functions and is committed as an updated object in its own transaction. Any
            // exception is only logged, including the one from a null measured geometry, and the
            // edit state then stays as it was.
            try {
                // use temp variables
                I_DataSet dataSet = editingWrapper.getDataSet();
                ModelDefinition definition = editingWrapper.getModelDefinition();
                SpatialObject spatialObject = getMeasuredSpatialObject(definition.getSpatialObjectType());
                spatialObject.changeCoordinateModel(definition.getCoordinateModel());

                // create object
                SpatialInformationObject information = editingWrapper.getObject().copy(true);
                information.setSpatialObject(spatialObject);

                // function library
                attributeLibrary.checkOneTimeMeasureFunctions(dataSet, definition, null, information, true, -1);

                // transaction update object
                Transaction transaction = new Transaction(desktop.getDataSetEditor(), "Update Object");
                ObjectWrapper objectWrapper = new ObjectWrapper(dataSet, definition, information);
                UpdateObject updateObject = new UpdateObject(objectWrapper);
                updateObject.setUpdated();
                transaction.getUpdateList().add(new UpdateObject[]{updateObject});
                transaction.commit();

                // reset & update selection
                resetEditState();
                measureManager.stop();
                measureManager.setMeasureFunctionActivated(false);
                desktop.getSelectionManager().getSelectedObjects().replace(objectWrapper);
            } catch (Exception e) {
                Message.printError("EditFeature", e, "Error while update selected object.");
            }
        } else if (toolAction == cancelAction) {
            // Measuring is stopped and deactivated before clear, so the rebuilt selection is
            // judged with measuring already off.
            measureManager.stop();
            measureManager.setMeasureFunctionActivated(false);
            clear();
        } else if (toolAction == deleteAction) {
            try {
                // Deletes every selected object, each in its own transaction. Objects whose data
                // set is not content-editable are skipped with a warning and the loop goes on. A
                // commit that throws ends the loop, and the catch only logs it.
                ObjectList objectList = desktop.getSelectedObjectList();
                ObjectWrapper[] objectWrappers = objectList.list();
                Message.print("EditFeature", "Delete " + objectWrappers.length + " objects from measure sidebar");
                for (int i = 0; i < objectWrappers.length; i++) {
                    ObjectWrapper objectWrapper = objectWrappers[i];
                    I_DataSet dataSet = objectWrapper.getDataSet();
                    if (!dataSet.isContentEditable()) {
                        Message.printWarning("EditFeature", "DataSet " + dataSet.getDataSetName() + " is not content editable!");
                        continue; // go on!
                    }

                    Transaction transaction = new Transaction(desktop.getDataSetEditor(), "Delete Object");
                    UpdateObject updateObject = new UpdateObject(objectWrapper);
                    updateObject.setDeleted();
                    transaction.getUpdateList().add(new UpdateObject[]{updateObject});
                    transaction.commit();
                }

                // reset everything
                if (editingWrapper != null) {
                    // Measuring is stopped only when an edit was in progress.
                    measureManager.stop();
                    measureManager.setMeasureFunctionActivated(false);
                }
                // Selection and edit state are cleared in every case. enabledButtons then
                // recomputes the buttons from the list, and the viewport is rendered again.
                resetEditState();
                enabledButtons();
                desktop.getViewportComponent().render(true);
            } catch (Exception e) {
                Message.printError("EditFeature", e, "Error while delete selected objects.");
            }
        }
    }

    // - Listener - //

    public final void changedObjects(ObjectList objectList) {
        updateSelection(objectList);
    }

    public final void changedActiveObject(ObjectList objectList) {
        //nothing
    }

    /**
     * Clears the selection first and refreshes the buttons, so every early return below leaves
     * Edit disabled. An editing copy survives selection changes unless its data set has been
     * closed. A selection is taken only when the list holds exactly one object and its active
     * object, data object, geometry, data set, description and CRS are all non-null.
     */
    private void updateSelection(ObjectList objectList) {
        try {
            // reset selection
            crs = null;
            selectedWrapper = null;

            // if editing object is closed -> reset editing state
            if (editingWrapper != null && editingWrapper.getDataSet().isClosed()) {
                editingCrs = null;
                editingWrapper = null;
            }
            // This call is needed because the early returns below skip the final enabledButtons.
            enabledButtons();

            if (objectList.size() != 1) {
                Message.print("EditFeature", "Multiple objects selected.");
                return;
            }

            ObjectWrapper objectWrapper = objectList.getActiveObject();
            if (objectWrapper == null) return;

            SpatialInformationObject information = objectWrapper.getObject();
            if (information == null) return;

            SpatialObject spatialObject = information.getSpatialObject();
            if (spatialObject == null) return;

            I_DataSet dataSet = objectWrapper.getDataSet();
            if (dataSet == null) return;

            DataSetDescription description = dataSet.getDataSetDescription();
            if (description == null) return;

            String crs = description.getCRS();
            if (crs == null) return;

            if (DrawBoxUtil.isSpatialBoxObject(spatialObject)) {
                // this.crs is the field. The local crs shadows it in this method.
                this.crs = crs;
                selectedWrapper = objectWrapper; // want original!

                // TODO show bounding box
            } else if (spatialObject instanceof SpatialPoint) {
                this.crs = crs;
                selectedWrapper = objectWrapper; // want original!
            } else if (spatialObject instanceof SpatialLine) {
                this.crs = crs;
                selectedWrapper = objectWrapper; // want original!
            } else if (spatialObject instanceof SpatialArea) {
                this.crs = crs;
                selectedWrapper = objectWrapper; // want original!
            }

            enabledButtons();
        } catch (Exception e) {
            Message.printError("EditFeature", e, "Error while get selected object wrapper.");
        }
    }

    public final void changedItem(DataSetList dataSetList, int i, DataSetListItem dataSetListItem) {
        // nothing
    }

    public final void changedItems(DataSetList dataSetList) {
        // nothing
    }

    public final void changedRecordableItem(DataSetList dataSetList, DataSetListItem dataSetListItem) {
        // This is the only data set list event that recomputes the buttons. The others are
        // ignored.
        enabledButtons();
    }

    public final void moved(DataSetList dataSetList, DataSetListItem dataSetListItem) {
        // nothing
    }

    public final void save(DataSetList dataSetList, DataSetListItem dataSetListItem) {
        // nothing
    }

    public final void showContextMenu(DataSetList dataSetList, DataSetListItem dataSetListItem, Component component, int i, int i1) {
        // nothing
    }

    public final void changedSelectedItem(DataSetList dataSetList, DataSetListItem dataSetListItem) {
        // nothing
    }

    @Override
    public final void measuredPositions(MeasureManager measureManager) {
        // A new measured position or object can change the kind of measured geometry, and that
        // kind decides whether Update and Cancel are enabled.
        enabledButtons();
    }

    @Override
    public final void measuredObject(MeasureManager measureManager) {
        enabledButtons();
    }

    @Override
    public final void measuredPoint(MeasureManager measureManager, ViewerMeasurement viewerMeasurement) {
        // nothing
    }

    @Override
    public final void startedMeasure(MeasureManager measureManager) {
        // nothing
    }

    @Override
    public final void stoppedMeasure(MeasureManager measureManager) {
        // nothing
    }

    @Override
    public final void deactivatingMeasureFunction(MeasureManager measureManager) {
        // nothing
    }

    @Override
    public final void replaceMeasure(MeasureManager measureManager) {
        // nothing
    }
}
