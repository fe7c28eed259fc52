/*
 * Shows the inspector's object list as a tree of data sets and their models, with each model's
 * objects below it unless objects are summarized. changedList rebuilds the tree and expands it
 * fully. Selecting a node turns its ItemHolder value into a controller call: selectObject for an
 * object and, when group selection is allowed, selectModel, selectDataSet or selectAllDataSets for
 * a model, a data set or the root. changedSelection works the other way, finding the deepest node
 * that matches the controller's selected data set, model and object. A double-click on an object
 * node asks the controller to pan to it, and two flags stop the two directions from triggering
 * each other.
 */
package com.torvibex.orbitx.uif.objectinspector.objectlistview;

import com.torvibex.orbit.core.model.ModelReference;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class ObjectListTreeView implements ObjectController.Listener, MouseListener, TreeSelectionListener {

  private ObjectController controller;
  /**
   * When true the root is shown, model labels carry an object count and no object nodes are built.
   */
  private boolean summarizeObjects;
  /**
   * When false, selecting the root, a data set node or a model node does nothing.
   */
  private boolean allowGroupSelection;

  private JTree tree;
  private JScrollPane scrollPane;

  /**
   * Set while the tree selection is changed from code, so valueChanged and mouseClicked ignore it.
   */
  private boolean updatingTree;
  /**
   * Set while this view calls the controller, so changedSelection does not reselect nodes in
   * response.
   */
  private boolean updatingController;

  /**
   * Creates a tree view for the given controller. The controller is notified of the selections
   * made from inside the tree component.
   */
  public ObjectListTreeView(ObjectController controller, boolean summarizeObjects, boolean allowGroupSelection) {
    this.controller = controller;
    this.summarizeObjects = summarizeObjects;
    this.allowGroupSelection = allowGroupSelection;
    this.controller.addListener(this);

    tree = OrbitComponents.createTree();
    if (!this.summarizeObjects) {
      tree.setRootVisible(false);
    }
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);
    tree.addMouseListener(this);

    scrollPane = OrbitComponents.createScrollPane(tree);
  }

  public final JComponent getComponent() {
    return scrollPane;
  }

  /**
   * Builds the tree model from the given object list.
   */
  private DefaultTreeModel buildTreeModel(ObjectList objectList) {
    DefaultTreeModel model;
    try {
      String rootName = Settings.getLanguage("objectinspector.tree.rootname", "All Objects");
      // The root holds an ItemHolder with a null value. valueChanged treats that null as a request
      // to select all data sets.
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new ItemHolder(null, rootName));
      I_DataSet[] dataSets = objectList.getDataSets();
      for (int i = 0; i < dataSets.length; i++) {
        I_DataSet dataSet = dataSets[i];
        String dataSetDescription = dataSet.getDataSetDescription().getUserName();
        if (dataSetDescription == null) {
          dataSetDescription = dataSet.getDataSetName();
        }
        DefaultMutableTreeNode dataSetNode = new DefaultMutableTreeNode(new ItemHolder(dataSet, dataSetDescription));
        rootNode.add(dataSetNode);

        ModelDefinition[] modelDefinitions = objectList.getModelDefinitions(dataSet);
        for (int j = 0; j < modelDefinitions.length; j++) {
          ModelDefinition modelDef = modelDefinitions[j];
          SpatialInformationObject[] objects = objectList.getObjects(dataSet, modelDef);
          String modelDescription = modelDef.getUserName();
          if (summarizeObjects) {
            // For example, a model with 12 objects gets the label suffix " (12 objects)".
            modelDescription += " (" + objects.length + " objects)";
          }
          // Model nodes hold a ModelReference built from the data set name and the model id.
          // changedSelection matches on that id.
          DefaultMutableTreeNode modelNode = new DefaultMutableTreeNode(new ItemHolder(new ModelReference(dataSet.getDataSetName(), modelDef.getId()), modelDescription));
          dataSetNode.add(modelNode);
          // In summary mode the loop runs zero times, so no object nodes are added.
          int len = summarizeObjects ? 0 : objects.length;
          for (int k = 0; k < len; k++) {
            SpatialInformationObject object = objects[k];
            // The label is the object id, or the first value of the primary attribute when the
            // attribute is defined and the value is not null.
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
            ObjectReference objectRef = new ObjectReference(dataSet.getDataSetName(), modelDef.getId(), object.getObjectId());
            DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(new ItemHolder(objectRef, objectDescription));
            modelNode.add(objectNode);
          }
        }
      }
      model = new DefaultTreeModel(rootNode);
    } catch (Exception e) {
      Message.printError("ObjectListTreeView", e, "Error while building tree model");
      // On any failure the error is logged and a tree holding a lone placeholder node is returned.
      model = new DefaultTreeModel(new DefaultMutableTreeNode("Nothing..."));
    }
    return model;
  }

  /**
   * Called when a new node has been selected. We look for the object that has been selected
   * and notify the controller.
   */
  @Override
  public final void valueChanged(TreeSelectionEvent e) {
    try {
      if (updatingTree) {
        return;
      }
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
      if (node == null) {
        return;
      }
      // Each node built by buildTreeModel holds an ItemHolder. The type of its value tells which
      // level of the tree was picked.
      Object userObject = ((ItemHolder) node.getUserObject()).getObject();
      if (userObject instanceof ObjectReference) {
        ObjectReference objectRef = (ObjectReference) userObject;
        // The object is fetched through the list so that the controller receives the wrapper's
        // data set and model along with it.
        int objectIndex = controller.getInspector().getObjectList().indexOfReference(objectRef);
        if (objectIndex < 0) {
          return;
        }
        ObjectWrapper objectWrapper = controller.getInspector().getObjectList().get(objectIndex);
        SpatialInformationObject object = objectWrapper.getObject();
        updatingController = true;
        try {
          controller.selectObject(objectWrapper.getDataSet(), objectWrapper.getModelDefinition(), object);
        } finally {
          updatingController = false;
        }
      } else if (userObject instanceof ModelReference) {
        if (!allowGroupSelection) {
          return;
        }
        // In the built tree a model node's parent is its data set node. That node's value gives
        // the data set used to resolve the model id.
        DefaultMutableTreeNode dataSetNode = (DefaultMutableTreeNode) node.getParent();
        I_DataSet dataSet = (I_DataSet) ((ItemHolder) dataSetNode.getUserObject()).getObject();
        ModelReference modelRef = (ModelReference) userObject;
        ModelDefinition modelDef = dataSet.getModelDefinition(modelRef.getModelId());
        updatingController = true;
        try {
          controller.selectModel(dataSet, modelDef);
        } finally {
          updatingController = false;
        }
      } else if (userObject instanceof I_DataSet) {
        if (!allowGroupSelection) {
          return;
        }
        I_DataSet dataSet = (I_DataSet) userObject;
        updatingController = true;
        try {
          controller.selectDataSet(dataSet);
        } finally {
          updatingController = false;
        }
      } else if (userObject == null) {
        if (allowGroupSelection) {
          updatingController = true;
          try {
            controller.selectAllDataSets();
          } finally {
            updatingController = false;
          }
        }
      }
    } catch (Exception ex) {
      Message.printError("ObjectListTreeView", ex, "Error while selecting tree node");
    }
  }

  @Override
  public final void changedList(ObjectController controller) {
    tree.setModel(buildTreeModel(controller.getInspector().getObjectList()));
    // getRowCount is read on every pass, so rows that appear as their parents expand are visited
    // too, and the whole tree ends up expanded.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
    }
    // Restores the selection in the new model when the controller has a current index.
    if (controller.getIndex() != -1) {
      changedSelection(controller);
    }
  }

  @Override
  public final void changedSelection(ObjectController controller) {
    if (updatingController) {
      return;
    }
    I_DataSet dataSet = controller.getSelectedDataSet();
    ModelDefinition modelDef = controller.getSelectedModel();
    SpatialInformationObject object = controller.getSelectedObject();

    // Find the tree nodes matching the selection
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
    DefaultMutableTreeNode dataSetNode = null;
    DefaultMutableTreeNode modelNode = null;
    DefaultMutableTreeNode objectNode = null;

    // Each level is searched only when the controller has a value for it. Data sets are matched by
    // name, models by id and objects by object id, and each loop stops at its first match.
    int nbDataSet = dataSet == null ? 0 : rootNode.getChildCount();
    for (int i = 0; i < nbDataSet; i++) {
      DefaultMutableTreeNode tmp = (DefaultMutableTreeNode) rootNode.getChildAt(i);
      I_DataSet tmpDataSet = (I_DataSet) ((ItemHolder) tmp.getUserObject()).getObject();
      if (tmpDataSet.getDataSetName().equals(dataSet.getDataSetName())) {
        dataSetNode = tmp;
        int nbModel = modelDef == null ? 0 : tmp.getChildCount();
        for (int j = 0; j < nbModel; j++) {
          DefaultMutableTreeNode tmpModel = (DefaultMutableTreeNode) tmp.getChildAt(j);
          ModelReference modelRef = (ModelReference) ((ItemHolder) tmpModel.getUserObject()).getObject();
          if (modelRef.getModelId() == modelDef.getId()) {
            modelNode = tmpModel;
            int nbObject = object == null ? 0 : tmpModel.getChildCount();
            for (int k = 0; k < nbObject; k++) {
              DefaultMutableTreeNode tmpObject = (DefaultMutableTreeNode) tmpModel.getChildAt(k);
              ObjectReference objectRef = (ObjectReference) ((ItemHolder) tmpObject.getUserObject()).getObject();
              if (objectRef.getObjectId() == object.getObjectId()) {
                objectNode = tmpObject;
                break;
              }
            }
            break;
          }
        }
        break;
      }
    }
    // The deepest selected level decides the target node. If that level's node was not found,
    // targetNode stays null and the selection is cleared. For example, an object may be selected
    // while summarizeObjects leaves no object nodes in the tree.
    DefaultMutableTreeNode targetNode = null;
    if (object != null) {
      targetNode = objectNode;
    } else if (modelDef != null) {
      targetNode = modelNode;
    } else if (dataSet != null) {
      targetNode = dataSetNode;
    } else {
      targetNode = rootNode;
    }
    if (targetNode != null) {
      TreePath path = new TreePath(targetNode.getPath());
      // updatingTree stops this selection made from code from being sent back to the controller.
      updatingTree = true;
      tree.setSelectionPath(path);
      updatingTree = false;
      tree.scrollPathToVisible(path);
    } else {
      updatingTree = true;
      tree.clearSelection();
      updatingTree = false;
    }
  }

  /**
   * Double-click on an object in the tree will call the controller for panning on the selected object.
   * Double-click on other nodes is ignored.
   */
  @Override
  public final void mouseClicked(MouseEvent e) {
    // The second click of a double-click acts on the node that the first click selected. Only
    // object nodes lead to panning.
    if (e.getClickCount() == 2) {
      try {
        if (updatingTree) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
          return;
        }
        Object userObject = ((ItemHolder) node.getUserObject()).getObject();
        if (!(userObject instanceof ObjectReference)) {
          return;
        }
        controller.panTo();
      } catch (Exception ex) {
        Message.printError("ObjectListTreeView", ex, "Error while selecting tree node");
      }
    }
  }

  @Override
  public final void mousePressed(MouseEvent e) {
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
  }

  @Override
  public final void mouseExited(MouseEvent e) {
  }
}
