/*
 * Shows the inspector's object list as a read-only, single-selection table with one row per
 * object, giving its data set, model and object label. changedList rebuilds every row from the
 * list, grouped by data set and then by model. When the user selects a row, it is turned back into
 * an object reference, looked up in the list and passed to the controller's selectObject. When the
 * controller's selection changes elsewhere, the row at the controller's index is selected. Two
 * flags stop these two directions from feeding each other.
 */
package com.torvibex.orbitx.uif.objectinspector.objectlistview;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public final class ObjectListTableView implements ObjectController.Listener, ListSelectionListener {

  private static final String[] columnNames = {"DataSet", "Model", "Object"};

  private ObjectController controller;

  private JTable table;
  private JScrollPane scrollPane;

  /**
   * Set while the table selection is changed from code, so valueChanged ignores the event this
   * causes.
   */
  private boolean updatingTableSelection;
  /**
   * Set while this view calls selectObject, so the controller's changedSelection callback does not
   * move the table selection back.
   */
  private boolean notifyingSelection;

  /**
   * Creates a table view for the given controller. The controller is notified of the selections
   * made from inside the table component.
   */
  public ObjectListTableView(ObjectController controller) {
    this.controller = controller;
    this.controller.addListener(this);

    table = OrbitComponents.createTable();
    // Cells cannot be edited. Each cell holds an ItemHolder that pairs a value with the text
    // shown.
    table.setModel(new DefaultTableModel(columnNames, 0) {
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    });
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setColumnSelectionAllowed(false);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);

    scrollPane = OrbitComponents.createScrollPane(table);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  }

  public final JComponent getComponent() {
    return scrollPane;
  }

  /**
   * Called when a new row has been selected. We look for the corresponding object in the controller
   * and if found, notify it.
   */
  @Override
  public final void valueChanged(ListSelectionEvent e) {
    try {
      if (updatingTableSelection) {
        return;
      }
      // Skips the interim events fired while the user is still dragging the selection.
      if (e.getValueIsAdjusting()) {
        return;
      }
      int row = table.getSelectedRow();
      if (row < 0 || row >= table.getModel().getRowCount()) {
        return;
      }
      // The columns hold the data set, the model id as a Long and the object id as a Long, as
      // changedList wrote them.
      ItemHolder dataSetHolder = (ItemHolder) table.getModel().getValueAt(row, 0);
      ItemHolder modelHolder = (ItemHolder) table.getModel().getValueAt(row, 1);
      ItemHolder objectHolder = (ItemHolder) table.getModel().getValueAt(row, 2);
      I_DataSet dataSet = (I_DataSet) dataSetHolder.getObject();
      long modelId = (Long) modelHolder.getObject();
      long objectId = (Long) objectHolder.getObject();
      ModelDefinition modelDef = dataSet.getModelDefinition(modelId);

      ObjectReference objectRef = new ObjectReference(dataSet.getDataSetName(), modelId, objectId);
      // The row is matched to the list by reference rather than by row number. A row whose object
      // is no longer in the list is ignored.
      int objectIndex = controller.getInspector().getObjectList().indexOfReference(objectRef);
      if (objectIndex < 0) {
        return;
      }
      SpatialInformationObject spatialObject = controller.getInspector().getObjectList().get(objectIndex).getObject();

      notifyingSelection = true;
      try {
        controller.selectObject(dataSet, modelDef, spatialObject);
      } finally {
        notifyingSelection = false;
      }
    } catch (Exception ex) {
      Message.printError("ObjectListTableView", ex, "Error while selecting table row");
    }
  }

  @Override
  public final void changedList(ObjectController controller) {
    try {
      ObjectList objectList = this.controller.getInspector().getObjectList();
      DefaultTableModel model = (DefaultTableModel) table.getModel();
      // Clears all rows first, so the table holds only the current list's objects.
      model.setRowCount(0);
      I_DataSet[] dataSets = objectList.getDataSets();
      for (int i = 0; i < dataSets.length; i++) {
        I_DataSet dataSet = dataSets[i];
        String dataSetDescription = dataSet.getDataSetDescription().getUserName();
        if (dataSetDescription == null) {
          dataSetDescription = dataSet.getDataSetName();
        }
        ModelDefinition[] modelDefinitions = objectList.getModelDefinitions(dataSet);
        for (int j = 0; j < modelDefinitions.length; j++) {
          ModelDefinition modelDef = modelDefinitions[j];
          Long modelId = new Long(modelDef.getId());
          String modelDescription = modelDef.getUserName();
          SpatialInformationObject[] objects = objectList.getObjects(dataSet, modelDef);
          for (int k = 0; k < objects.length; k++) {
            SpatialInformationObject object = objects[k];
            Long objectId = new Long(object.getObjectId());
            // The label starts as the object id. It is replaced by the first value of the model's
            // primary attribute when both the attribute set and the attribute are defined and that
            // value is not null.
            String objectDescription = "" + object.getObjectId();
            String groupID = modelDef.getPrimaryAttributeSet();
            String attrID = modelDef.getPrimaryAttribute();
            if (groupID != null && attrID != null) {
              Object[] values = object.getNamedAttributeValues(dataSet, modelDef, groupID, attrID);
              Object value = values != null && values.length > 0 ? values[0] : null;
              if (value != null) {
                objectDescription = "" + value;
              }
            }
            ItemHolder dataSetHolder = new ItemHolder(dataSet, dataSetDescription);
            ItemHolder modelHolder = new ItemHolder(modelId, modelDescription);
            ItemHolder objectHolder = new ItemHolder(objectId, objectDescription);
            model.addRow(new Object[]{dataSetHolder, modelHolder, objectHolder});
          }
        }
      }
    } catch (Exception e) {
      Message.printError("ObjectListTableView", e, "Exception while adjusting table");
    }
  }

  /**
   * Called when the selection has changed externally. The table row at the controller's index
   * is selected.
   */
  @Override
  public final void changedSelection(ObjectController controller) {
    if (notifyingSelection) {
      return;
    }
    SpatialInformationObject spatialObject = controller.getSelectedObject();
    if (spatialObject == null) {
      return;
    }
    updatingTableSelection = true;
    // Uses the controller index directly as the row number. This relies on rows having been added
    // in the same order in which the object list indexes its objects.
    table.changeSelection(controller.getIndex(), 0, false, false);
    updatingTableSelection = false;
  }
}
