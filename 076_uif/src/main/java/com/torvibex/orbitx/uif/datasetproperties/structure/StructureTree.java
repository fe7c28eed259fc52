package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * StructureTree shows the structure of a dataset, its models and their attributes in a tree.
 */
final class StructureTree implements ToolAction.Listener, TreeExpansionListener, TreeSelectionListener {

    private DataSetStructureEditor editor;
    private ToolAction openAllAction;
    private ToolAction closeAllAction;
    private ToolAction openModelAction;
    private ToolAction closeModelAction;
    private DefaultTreeModel treeModel;
    private JTree tree;
    private JScrollPane scrollPane;
    private JPanel panel;
    private OToolBar toolBar;

    /**
     * Create a StructureTree in a specified DataSetStructureEditor.
     *
     * @param editor DataSetStructureEditor that contains the StructureTree.
     */
    StructureTree(DataSetStructureEditor editor) {

        this.editor = editor;
        this.openAllAction = ToolActionFactory.create("", "datasetproperties.contents.model.tree.openall", this);
        this.closeAllAction = ToolActionFactory.create("", "datasetproperties.contents.model.tree.closeall", this);
        this.openModelAction = ToolActionFactory.create("", "datasetproperties.contents.model.tree.openmodel", this);
        this.closeModelAction = ToolActionFactory.create("", "datasetproperties.contents.model.tree.closemodel", this);

        // The tree starts with the placeholder root until refresh builds the dataset tree.
        this.treeModel = new DefaultTreeModel(createNoSelectionNode());
        this.tree = OrbitComponents.createTree();
        this.tree.setModel(this.treeModel);
        this.tree.addTreeSelectionListener(this);
        this.tree.addTreeExpansionListener(this);
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.scrollPane = OrbitComponents.createScrollPane(this.tree);

        this.toolBar = OrbitComponents.createToolBar();
        this.openAllAction.addTo(this.toolBar);
        this.closeAllAction.addTo(this.toolBar);
        this.openModelAction.addTo(this.toolBar);
        this.closeModelAction.addTo(this.toolBar);
        // No selection exists yet, so every action starts disabled.
        updateToolActionStates();

        this.panel = OrbitComponents.createPanel(new BorderLayout());
        this.panel.add(this.scrollPane, BorderLayout.CENTER);
    }

    /**
     * Get JComponent that holds tree.
     *
     * @return JComponent.
     */
    final JComponent getPanel() {
        return this.panel;
    }

    /**
     * Get dataset structure JToolBar.
     *
     * @return JComponent.
     */
    final JComponent getToolBar() {
        return this.toolBar;
    }

    /**
     * Create a node for when no dataset is selected.
     *
     * @return DefaultMutableTreeNode.
     */
    private static DefaultMutableTreeNode createNoSelectionNode() {
            // Every reference is null, so updateToolActionStates keeps all four actions disabled
            // while this node is shown.
            NodeInfo nodeInfo = new NodeInfo("NO_SELECTION", null, null, null, null, null);
        return new DefaultMutableTreeNode(nodeInfo);
    }

    /**
     * Create an attribute set node and a children node for each attribute.
     *
     * @param dataSet            I_DataSet that contains node.
     * @param modelDefinition    ModelDefinition that contains node.
     * @param modelProperties    ModelProperties that contains node.
     * @param attributeSetDefinition AttributeSetDefinition.
     * @return A node and its subnodes.
     */
    private static DefaultMutableTreeNode createAttributeSetNode(I_DataSet dataSet, ModelDefinition modelDefinition,
                                                                 ModelProperties modelProperties,
                                                                 AttributeSetDefinition attributeSetDefinition) {
        NodeInfo nodeInfo = new NodeInfo("ATTRIBUTE_SET_DEFINITION",
                dataSet, modelDefinition, modelProperties, attributeSetDefinition, null);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeInfo);
        // One leaf per attribute, in the set's own order. An empty set gives a node without
        // children.
        for (int i = 0; i < attributeSetDefinition.size(); i++) {
            AttributeDefinition attributeDefinition = attributeSetDefinition.get(i);
            NodeInfo leafNodeInfo = new NodeInfo("ATTRIBUTE_DEFINITION",
                    dataSet, modelDefinition, modelProperties, attributeSetDefinition, attributeDefinition);
            node.add(new DefaultMutableTreeNode(leafNodeInfo));
        }
        return node;
    }

    /**
     * Create a model node and children folder nodes.
     *
     * @param dataSet         I_DataSet that contains node.
     * @param modelDefinition ModelDefinition that contains node.
     * @param modelProperties ModelProperties that contains node.
     * @return A node and its subnodes.
     */
    private DefaultMutableTreeNode createModelNode(I_DataSet dataSet, ModelDefinition modelDefinition,
                                                   ModelProperties modelProperties) {

        // Model.
        NodeInfo nodeInfo = new NodeInfo("MODEL_DEFINITION", dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeInfo);

        // Model description.
        NodeInfo descriptionNodeInfo = new NodeInfo("MODEL_DESCRIPTION",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode descriptionNode = new DefaultMutableTreeNode(descriptionNodeInfo);
        // The description must stay the first child, because toggleModel reads child 0 to tell
        // whether the model is open.
        node.add(descriptionNode);

        // Model id.
        NodeInfo idNodeInfo = new NodeInfo("MODEL_ID", dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode idNode = new DefaultMutableTreeNode(idNodeInfo);
        node.add(idNode);

        // Model object count.
        NodeInfo objectCountNodeInfo = new NodeInfo("MODEL_OBJECT_COUNT",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode objectCountNode = new DefaultMutableTreeNode(objectCountNodeInfo);
        node.add(objectCountNode);

        // Spatial.
        NodeInfo spatialNodeInfo = new NodeInfo("MODEL_SPATIAL", dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode spatialNode = new DefaultMutableTreeNode(spatialNodeInfo);
        node.add(spatialNode);

        // Spatial type.
        NodeInfo spatialTypeNodeInfo = new NodeInfo("MODEL_TYPE",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode spatialTypeNode = new DefaultMutableTreeNode(spatialTypeNodeInfo);
        spatialNode.add(spatialTypeNode);

        // Spatial content type.
        NodeInfo contentTypeNodeInfo = new NodeInfo("MODEL_CONTENT_TYPE",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode contentTypeNode = new DefaultMutableTreeNode(contentTypeNodeInfo);
        spatialNode.add(contentTypeNode);

        // Spatial coordinates.
        NodeInfo coordinatesNodeInfo = new NodeInfo("MODEL_COORDINATES",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode coordinatesNode = new DefaultMutableTreeNode(coordinatesNodeInfo);
        spatialNode.add(coordinatesNode);

        // Bounds.
        NodeInfo boundsNodeInfo = new NodeInfo("MODEL_BOUNDS",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode boundsNode = new DefaultMutableTreeNode(boundsNodeInfo);
        spatialNode.add(boundsNode);

        // Bounds min X.
        NodeInfo minXNodeInfo = new NodeInfo("MODEL_BOUNDS_MIN_X",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode minXNode = new DefaultMutableTreeNode(minXNodeInfo);
        boundsNode.add(minXNode);

        // Bounds max X.
        NodeInfo maxXNodeInfo = new NodeInfo("MODEL_BOUNDS_MAX_X",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode maxXNode = new DefaultMutableTreeNode(maxXNodeInfo);
        boundsNode.add(maxXNode);

        // Bounds min Y.
        NodeInfo minYNodeInfo = new NodeInfo("MODEL_BOUNDS_MIN_Y",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode minYNode = new DefaultMutableTreeNode(minYNodeInfo);
        boundsNode.add(minYNode);

        // Bounds max Y.
        NodeInfo maxYNodeInfo = new NodeInfo("MODEL_BOUNDS_MAX_Y",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode maxYNode = new DefaultMutableTreeNode(maxYNodeInfo);
        boundsNode.add(maxYNode);

        // Check if the coordinate model is three-dimensional.
        if (modelDefinition.getCoordinateModel().hasComponent("z")) {

            // Bounds min Z.
            NodeInfo minZNodeInfo = new NodeInfo("MODEL_BOUNDS_MIN_Z",
                    dataSet, modelDefinition, modelProperties, null, null);
            DefaultMutableTreeNode minZNode = new DefaultMutableTreeNode(minZNodeInfo);
            boundsNode.add(minZNode);

            // Bounds max Z.
            NodeInfo maxZNodeInfo = new NodeInfo("MODEL_BOUNDS_MAX_Z",
                    dataSet, modelDefinition, modelProperties, null, null);
            DefaultMutableTreeNode maxZNode = new DefaultMutableTreeNode(maxZNodeInfo);
            boundsNode.add(maxZNode);
        }

        // Attribute set count root.
        NodeInfo attributeSetCountNodeInfo = new NodeInfo("MODEL_ATTRIBUTE_SET_COUNT",
                dataSet, modelDefinition, modelProperties, null, null);
        DefaultMutableTreeNode attributeSetCountNode = new DefaultMutableTreeNode(attributeSetCountNodeInfo);
        node.add(attributeSetCountNode);

        // Attribute sets.
        for (int i = 0; i < modelDefinition.getAttributeSetCount(); i++) {
            AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(i);
            attributeSetCountNode.add(
                    createAttributeSetNode(dataSet, modelDefinition, modelProperties, attributeSetDefinition));
        }
        return node;
    }

    /**
     * Rebuild tree with the structure of the DataSet and the information that contains.
     */
    private void rebuildTree() {
        try {

            // Get dataSet contained in editor.
            I_DataSet dataSet = this.editor.getDataSet();

            // If the result is null, create an empty node. Otherwise rebuild tree.
            if (dataSet == null) {

                // No elements
                this.treeModel.setRoot(createNoSelectionNode());
            } else {

                // Create root node.
                NodeInfo nodeInfo = new NodeInfo("DATASET", dataSet, null, null, null, null);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeInfo);

                // Copy and sort model definitions.
                ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
                ModelDefinition[] newModelDefinitions = new ModelDefinition[modelDefinitions.length];
                // Sorting runs on a new array, so the array returned by getModelDefinitions is not
                // reordered.
                for (int i = 0; i < newModelDefinitions.length; i++)
                    newModelDefinitions[i] = modelDefinitions[i].copy();
                // Arrays.asList is backed by newModelDefinitions, so sorting the list also sorts
                // that array. Models end up in ascending id order.
                List<ModelDefinition> list = Arrays.asList(newModelDefinitions);
                Collections.sort(list, new Comparator<ModelDefinition>() {
                    @Override
                    public int compare(ModelDefinition a, ModelDefinition b) {
                        return Long.valueOf(a.getId()).compareTo(Long.valueOf(b.getId()));
                    }
                });

                // Create a node for each model definition.
                for (ModelDefinition modelDefinition : list) {
                    // Properties are looked up by the id of each model definition.
                    node.add(createModelNode(dataSet, modelDefinition, dataSet.getModelProperties(modelDefinition.getId())));
                }
                this.treeModel.setRoot(node);
            }

            // If the dataset contains a single model, open all models.
            if (ResourceUtils.isSingleModelDataSet(dataSet))
                openAllModels();
        } catch (Exception e) {
            // Any failure is only reported. If it happens before setRoot, the previous tree stays
            // shown unchanged.
            Message.printError("StructureTree", e, "Error while rebuilding structure tree");
        }
    }

    /**
     * Refresh by rebuilding the tree.
     */
    final void refresh() {
        rebuildTree();
    }

    /**
     * Refresh the tree keeping the current selection.
     */
    final void refreshKeepingSelection() {
        // The viewport position is captured before the rebuild, because setRoot resets expansion
        // and scrolling.
        Point viewPosition = this.scrollPane.getViewport().getViewPosition();

        // Get expanded paths.
        java.util.List<String[]> expandedPaths = new ArrayList<String[]>();
        // Only rows that are currently visible are scanned. An expanded node under a collapsed
        // parent is not recorded and comes back collapsed.
        int rowCount = tree.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            TreePath path = tree.getPathForRow(row);
            if (tree.isExpanded(path))
                expandedPaths.add(getNodePath((TreeNode) path.getLastPathComponent()));
        }
        String[][] expandedPathsArray = expandedPaths.toArray(new String[0][]);

        // Get selected path.
        String[] selectedPath = null;
        TreePath treePath = tree.getSelectionPath();
        if (treePath != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            if (node != null)
                selectedPath = getNodePath(node);
        }
        rebuildTree();
        // Expansion is restored before selection, and the viewport is restored last so it
        // overrides any scrolling done by expanding or selecting. Expansions made during the
        // rebuild, for a single-model dataset, stay in effect as well.
        expandPaths(expandedPathsArray);

        // Restore selected path.
        selectPath(selectedPath);

        // Restore viewport position.
        this.scrollPane.getViewport().setViewPosition(viewPosition);
    }

    /**
     * Expand a node and, optionally, its subnodes except the spatial ones.
     *
     * @param node     Tree node to expand.
     * @param subNodes Whether to expand the subnodes too.
     */
    private void expandNode(TreeNode node, boolean subNodes) {
        this.tree.expandPath(new TreePath(this.treeModel.getPathToRoot(node)));
        // Leaves are expanded only as paths; children are visited just when subNodes is set.
        if (subNodes && !node.isLeaf()) {
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode next = (DefaultMutableTreeNode) children.nextElement();
                NodeInfo nodeInfo = (NodeInfo) next.getUserObject();
                // The spatial branch is skipped, so its type, coordinates and bounds stay closed
                // until opened by hand.
                if (nodeInfo.getKind() != "MODEL_SPATIAL")
                    expandNode(next, true);
            }
        }
    }

    /**
     * Move scrollbars of the tree to place it in view.
     *
     * @param node Node to scroll to.
     */
    private void scrollToNode(TreeNode node) {
        int value = this.scrollPane.getHorizontalScrollBar().getValue();
        TreeNode[] path = this.treeModel.getPathToRoot(node);
        if (path.length > 2) {
            // The model row is brought into view first, then the target node. The horizontal
            // offset is saved and restored so that only vertical scrolling results.
            TreeNode[] prefix = {path[0], path[1]};
            this.tree.scrollPathToVisible(new TreePath(prefix));
        }
        this.tree.scrollPathToVisible(new TreePath(path));
        this.scrollPane.getHorizontalScrollBar().setValue(value);
    }

    public final void openAllModelsInTree(){
        openAllModels();
    }

    /**
     * Open all models.
     */
    private void openAllModels() {
        DefaultMutableTreeNode dataSetNode = (DefaultMutableTreeNode) this.treeModel.getRoot();
        for (int i = 0; i < dataSetNode.getChildCount(); i++) {
            // Only the first level under the root is expanded directly. Each model expansion fires
            // treeExpanded, which opens that model's subnodes. The no-selection root has no
            // children, so nothing happens for it.
            this.tree.expandPath(new TreePath(this.treeModel.getPathToRoot(dataSetNode.getChildAt(i))));
        }
        DefaultMutableTreeNode modelNode = getSelectedModelNode();
        if (modelNode != null)
            scrollToNode(modelNode);
    }

    /**
     * Close the open models.
     */
    private void closeAllModels() {
        DefaultMutableTreeNode dataSetNode = (DefaultMutableTreeNode) this.treeModel.getRoot();
        for (int i = 0; i < dataSetNode.getChildCount(); i++) {
            // Only model nodes are collapsed; their descendants are not touched here.
            this.tree.collapsePath(new TreePath(this.treeModel.getPathToRoot(dataSetNode.getChildAt(i))));
        }
        DefaultMutableTreeNode modelNode = getSelectedModelNode();
        if (modelNode != null)
            scrollToNode(modelNode);
    }

    /**
     * Open the selected model; if it is already open, open its subnodes too.
     */
    private void toggleModel() {
        DefaultMutableTreeNode modelNode = getSelectedModelNode();
        if (modelNode != null)
            expandNode(modelNode, this.tree.isVisible(new TreePath(this.treeModel.getPathToRoot(modelNode.getChildAt(0)))));
    }

    /**
     * Close selected model.
     */
    private void closeModel() {
        DefaultMutableTreeNode modelNode = getSelectedModelNode();
        if (modelNode != null) {
            this.tree.collapsePath(new TreePath(this.treeModel.getPathToRoot(modelNode)));
            this.scrollToNode(modelNode);
        }
    }

    public final void actionPerformed(ToolAction action) {
        // Dispatch is by identity against the four actions created in the constructor; any other
        // action is ignored.
        if (action == this.openAllAction)
            openAllModels();
        else if (action == this.closeAllAction)
            closeAllModels();
        else if (action == this.openModelAction)
            toggleModel();
        else if (action == this.closeModelAction)
            closeModel();
    }

    /**
     * Get the path to the selected attribute set ("ATTRIBUTE_SET_DEFINITION" node).
     *
     * @return String path.
     */
    final String[] getAttributeSetPath() {
        NodeInfo selectedInfo;
        if ((selectedInfo = getSelectedNodeInfo()) == null)
            return null;

        // Get attribute set node key
        NodeInfo attributeSetInfo = new NodeInfo("ATTRIBUTE_SET_DEFINITION", selectedInfo.getDataSet(),
                selectedInfo.getModelDefinition(), selectedInfo.getModelProperties(),
                selectedInfo.getAttributeSetDefinition(), null);
        // Both the set node and its attribute leaves carry the same attribute set definition, so
        // this works whichever of them is selected.
        String nodeKey = attributeSetInfo.getNodeKey();

        // Iterate over visible nodes to check node.
        for (int i = 0; i < tree.getRowCount(); i++) {

            // Get node key.
            TreePath path = tree.getPathForRow(i);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            String pathNodeKey = ((NodeInfo) node.getUserObject()).getNodeKey();

            // Compare node keys.
            if (pathNodeKey.equals(nodeKey))
                return getNodePath(node);
        }
        return null;
    }

    /**
     * Get the path of the parent or adjacent attribute.
     * The attribute is keyed by attribute name.
     *
     * @return String path.
     */
    final String[] getAdjacentAttributePath() {
        NodeInfo selectedInfo;
        if ((selectedInfo = getSelectedNodeInfo()) == null)
            return null;
        AttributeDefinition selectedAttributeDefinition = selectedInfo.getAttributeDefinition();
        if (selectedAttributeDefinition == null)
            return null;
        String selectedAttributeName = selectedAttributeDefinition.getName();

        // Find attribute index in attribute set definition.
        AttributeSetDefinition attributeSetDefinition = selectedInfo.getAttributeSetDefinition();
        int attributeIndex = -1;
        int count = attributeSetDefinition.size();
        for (int j = 0; j < count; j++) {
            AttributeDefinition attributeDefinition = attributeSetDefinition.get(j);
            if (attributeDefinition.getName().equals(selectedAttributeName)) {
                attributeIndex = j;
                // The first attribute with a matching name wins, so among duplicate names the
                // earliest one sets the index.
                break;
            }
        }
        if (attributeIndex < 0)
            return null;

        // Check if the index is out of bounds, and adjust if necessary.
        if (++attributeIndex >= count)
            attributeIndex = count - 2;

        // No other attribute, use attribute set node.
        if (attributeIndex < 0) {

            // Get attribute set node key
            NodeInfo attributeSetInfo = new NodeInfo("ATTRIBUTE_SET_DEFINITION", selectedInfo.getDataSet(),
                    selectedInfo.getModelDefinition(), selectedInfo.getModelProperties(),
                    selectedInfo.getAttributeSetDefinition(), null);
            String nodeKey = attributeSetInfo.getNodeKey();

            // Iterate over visible nodes to check node.
            for (int i = 0; i < tree.getRowCount(); i++) {

                // Get node key.
                TreePath path = tree.getPathForRow(i);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                String pathNodeKey = ((NodeInfo) node.getUserObject()).getNodeKey();

                // Compare node keys.
                if (pathNodeKey.equals(nodeKey))
                    return getNodePath(node);
            }
            return null;
        }

        // Adjacent attribute found, use it.
        else {

            // Construct the node key for the new selection.
            AttributeDefinition newSelectedAttributeDefinition = attributeSetDefinition.get(attributeIndex);
            // The selected node's kind is reused, so the new key differs from the selected one
            // only in the attribute definition.
            NodeInfo attributeInfo = new NodeInfo(selectedInfo.getKind(), selectedInfo.getDataSet(),
                    selectedInfo.getModelDefinition(), selectedInfo.getModelProperties(),
                    selectedInfo.getAttributeSetDefinition(), newSelectedAttributeDefinition);
            String nodeKey = attributeInfo.getNodeKey();

            // Iterate over visible nodes to check node.
            for (int i = 0; i < tree.getRowCount(); i++) {

                // Get node key.
                TreePath path = tree.getPathForRow(i);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                String pathNodeKey = ((NodeInfo) node.getUserObject()).getNodeKey();

                // Compare node keys.
                if (pathNodeKey.equals(nodeKey))
                    return getNodePath(node);
            }
            return null;
        }
    }

    /**
     * Get tree selected node info.
     *
     * @return Node info.
     */
    final NodeInfo getSelectedNodeInfo() {
        TreePath path = tree.getSelectionPath();

        // If path is null return null.
        if (path == null) {
            return null;
        }

        // Fetch node.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

        // If there is no node, return null.
        if (node == null) {
            return null;
        }

        // Return node info.
        return (NodeInfo) node.getUserObject();
    }

    /**
     * Get node info for multiple tree selection.
     *
     * @return an array of node info.
     */
    final NodeInfo[] getSelectedNodeInfos() {
        TreePath[] paths = tree.getSelectionPaths();

        // If paths is null return null.
        if (paths == null) {
            return null;
        }

        // Fetch nodes and add to array.
        List<NodeInfo> nodeInfoArrayList = new ArrayList<>();
        // While the single-selection mode set in the constructor stands, this array holds at most
        // one entry.
        for (TreePath selectedPath : paths) {

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();

            if (node != null) {
                nodeInfoArrayList.add((NodeInfo) node.getUserObject());
            }
        }
        return nodeInfoArrayList.toArray(new NodeInfo[0]);
    }

    /**
     * Get the model node that contains the selected tree node.
     *
     * @return DefaultMutableTreeNode model node.
     */
    private DefaultMutableTreeNode getSelectedModelNode() {
        TreePath path = this.tree.getSelectionPath();
        if (path == null)
            return null;
        if (path.getPathCount() < 2)
            return null;
        // The tree is dataset, then model, then detail nodes, so path component 1 is always the
        // model node. A path of length 1, meaning the root is selected, has no model and gives
        // null.
        DefaultMutableTreeNode modelNode = (DefaultMutableTreeNode) path.getPathComponent(1);
        return modelNode;
    }

    /**
     * Update tool action states depending on new selection.
     */
    private void updateToolActionStates() {
        NodeInfo selectedInfo = getSelectedNodeInfo();
        // Open all and close all need a node that carries a dataset, which is every node except
        // the no-selection placeholder.
        boolean enable = selectedInfo != null && selectedInfo.getDataSet() != null;
        this.openAllAction.setEnabled(enable);
        this.closeAllAction.setEnabled(enable);
        // Model actions need a node below a model; the dataset root has no model definition.
        enable = selectedInfo != null && selectedInfo.getModelDefinition() != null;
        this.openModelAction.setEnabled(enable);
        this.closeModelAction.setEnabled(enable);
    }

    /**
     * Update the tool action states and notify the editor when the selection changes.
     */
    @Override
    public final void valueChanged(TreeSelectionEvent e) {
        updateToolActionStates();

        // Notify the editor of the selection change.
        this.editor.refreshAttributes();
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent event) {
    }

    @Override
    public final void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        if (path == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null)
            return;
        NodeInfo nodeInfo = (NodeInfo) node.getUserObject();
        if (nodeInfo == null)
            return;
        String kind = nodeInfo.getKind();
        // Only model nodes trigger this. The children that expandNode opens have other kinds, so
        // this listener does not recurse through them. Opening a model therefore opens its whole
        // subtree except the spatial branch.
        if (kind.equals("MODEL_DEFINITION"))
            expandNode(node, true);
    }

    /**
     * Fetch path keys as Strings.
     *
     * @param node Last node in path.
     * @return A list of Strings with the path keys.
     */
    private String[] getNodePath(TreeNode node) {
        TreeNode[] path = this.treeModel.getPathToRoot(node);
        String[] nodePath = new String[path.length];
        for (int i = 0; i < nodePath.length; i++) {
            DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) path[i];
            // One key per level, from the root down to the given node.
            nodePath[i] = ((NodeInfo) nextNode.getUserObject()).getNodeKey();
        }
        return nodePath;
    }

    /**
     * Search for the tree nodes in the path keys.
     *
     * @param nodePath An array list with path keys.
     * @return The tree nodes.
     */
    private TreeNode[] findNodes(String[] nodePath) {
        TreeNode[] nodes = new TreeNode[nodePath.length];
        // The root is taken as it is, without comparing its key, so nodePath must have at least
        // one element. Any level that is not found makes the whole lookup return null, which drops
        // paths that no longer exist after a rebuild.
        nodes[0] = (TreeNode) this.treeModel.getRoot();
        for (int i = 1; i < nodePath.length; i++) {
            nodes[i] = findChildNode(nodes[i - 1], nodePath[i]);
            if (nodes[i] == null)
                return null;
        }
        return nodes;
    }

    /**
     * Search for a child of a specific node identified by a key.
     *
     * @param parentNode The node to search the child.
     * @param key        The key associated with the child.
     * @return The child node.
     */
    private DefaultMutableTreeNode findChildNode(TreeNode parentNode, String key) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            NodeInfo childNodeInfo = (NodeInfo) childNode.getUserObject();
            // The first child with an equal key is returned.
            if (childNodeInfo.getNodeKey().equals(key))
                return childNode;
        }
        return null;
    }

    /**
     * Expand paths on the tree.
     *
     * @param nodePaths Paths specified by strings arrays.
     */
    private void expandPaths(String[][] nodePaths) {
        for (int i = 0; i < nodePaths.length; i++) {
            TreeNode[] nodePath = findNodes(nodePaths[i]);
            if (nodePath != null) {
                TreePath treePath = new TreePath(nodePath);
                tree.expandPath(treePath);
            }
        }
    }

    /**
     * Select a path, if it exists.
     *
     * @param nodePath Path specified by string arrays.
     */
    final void selectPath(String[] nodePath) {
        if (nodePath == null)
            return;
        TreeNode[] nodes = findNodes(nodePath);
        if (nodes == null)
            return;
        TreePath treePath = new TreePath(nodes);
        // Paths that no longer resolve are ignored, so the previous selection simply stays
        // cleared.
        tree.setSelectionPath(treePath);
    }
}
