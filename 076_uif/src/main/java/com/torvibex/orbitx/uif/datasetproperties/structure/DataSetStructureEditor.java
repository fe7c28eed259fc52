package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Structure tab of the dataset properties: a tree of the current dataset's models, attribute sets
 * and attributes, with an attribute editor beside it when the properties modus is above 0. It
 * follows client dataset events so the tree stays in step with the dataset shown.
 */
public final class DataSetStructureEditor implements I_DataSetListener {

    private DataSetPropertiesView propertiesView;
    private I_DataSet dataSet;

    // Data for managing editions
    private EditorData editorData;

    // Tree.
    private StructureTree structureTree;
    private JComponent treeComponent;

    // Editor of the attributes.
    private EditorAttributes attributesEditor;
    private JScrollPane attributesScrollPane;

    // Main panel.
    private JSplitPane splitPane;
    private JPanel mainPanel;

    public DataSetStructureEditor(DataSetPropertiesView propertiesView) {
        this.propertiesView = propertiesView;
        this.editorData = new EditorData(DataSetStructureEditor.this);

        this.structureTree = new StructureTree(DataSetStructureEditor.this);
        this.treeComponent = this.structureTree.getPanel();
        this.attributesEditor = new EditorAttributes(DataSetStructureEditor.this);

        // Main panel of the editor.
        this.mainPanel = OrbitComponents.createPanel(new BorderLayout());

        // Split layout with the attribute editor when the properties modus is above 0.
        if (this.propertiesView.getPropertiesModus().getModus() > 0) {
            this.attributesScrollPane = OrbitComponents.createScrollPane(this.attributesEditor.getPanelComponent());
            this.attributesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            this.attributesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.splitPane = OrbitComponents.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, OrbitColor.GRAY_6);

            // Weights
            Components.setPreferredWidth(this.treeComponent, 150);
            // A resize weight of 1.0 gives all extra width to the tree on the left. The attribute
            // panel keeps its size, and resetToPreferredSizes then applies the 150 px preferred
            // tree width.
            this.splitPane.setDividerLocation(1.0);
            this.splitPane.setResizeWeight(1.0);
            this.splitPane.resetToPreferredSizes();
            this.mainPanel.add(this.splitPane, BorderLayout.CENTER);
        } else {
            // With modus 0 or below there is no split pane and no attribute scroll pane. The tree
            // is shown alone with its tool bar, and updateSplitLayout does nothing.
            this.mainPanel.add(this.treeComponent, BorderLayout.CENTER);
            this.mainPanel.add(this.structureTree.getToolBar(), BorderLayout.SOUTH);
        }
        // Runs while no dataset is set yet, to fill the split pane for the first time.
        updateSplitLayout();

        // Listen to the dataset events of the client.
        this.propertiesView.getDesktop().getViewportComponent().getViewport().getOrbitClient().addDataSetListener(this);
    }

    /**
     * Update the elements in the layout of the split pane depending on the type of dataset.
     */
    private void updateSplitLayout() {
        // Update the layout only if there is a split pane.
        if (this.splitPane != null) {
            File mappingProjectFile;

            // If the dataset is not a mapping project.
            if ((mappingProjectFile = MappingManager.getMappingProjectFile(this.propertiesView.getDesktop(), this.dataSet)) == null) {

                // Show the tree and the attribute editor.
                this.splitPane.setLeftComponent(this.treeComponent);
                this.splitPane.setRightComponent(this.attributesScrollPane);
            } else {
                // A mapping project hides the attribute editor: the right side is emptied and the
                // tree takes the whole pane.
                this.splitPane.setLeftComponent(this.treeComponent);
                this.splitPane.setRightComponent(null);
            }
        }
    }

    /* ---------------- */
    /* - INTERNAL API - */
    /* ---------------- */

    // Editor.
    public final JComponent getComponent() {
        return this.mainPanel;
    }

    public final DataSetPropertiesView getProperties() {
        return this.propertiesView;
    }

    public final I_DataSet getDataSet() {
        return this.dataSet;
    }

    /**
     * Setting the same dataset again does nothing. Null clears the view, as closingDataSet does.
     * updateSplitLayout runs last so the split contents match the new dataset.
     */
    public final void setDataSet(I_DataSet dataSet) {
        // Update only if different.
        if (!DataSetUtil.same(this.dataSet, dataSet)) {
            this.dataSet = dataSet;
            this.structureTree.refresh();
            this.attributesEditor.dataSetSelection();
            updateSplitLayout();
        }
    }

    /* ----------------- */
    /* - UTILS METHODS - */
    /* ----------------- */

    // Description of the model geometry.
    static String describeCoordinates(CoordinateModel coordinateModel) {
        if (coordinateModel.valid(new Coord2dDouble(0.0, 0.0))) {
            return "2D";
        }
        if (coordinateModel.valid(new Coord2dDoubleM(0.0, 0.0, 0.0))) {
            return "2D M";
        }
        if (coordinateModel.valid(new Coord3dDouble(0.0, 0.0, 0.0))) {
            return "3D";
        }
        if (coordinateModel.valid(new Coord3dDoubleM(0.0, 0.0, 0.0, 0.0))) {
            return "3D M";
        }
        return "";
    }

    /* --------------------------------------- */
    /* - METHODS FOR THE SUB-PANELS EDITORS. - */
    /* --------------------------------------- */

    // Return data for handling the editions.
    final EditorData getEditorData() {
        return this.editorData;
    }

    // Refresh the values view if any.
    final void refreshAttributes() {
        this.attributesEditor.refreshView();
    }

    public final void showNamingPanel() {
        this.attributesEditor.showNamingPanel();
    }

    public final void showStructurePanel() {
        this.attributesEditor.showStructurePanel();
    }

    public final void showRulesPanel() {
        this.attributesEditor.showRulesPanel();
    }

    public final void createWindowFormulas(Window parent) {
        this.attributesEditor.createWindowFormulas(parent);
    }

    /* -------------------------------------------------- */
    /* - TREE MANIPULATION INDEPENDENT OF THE EDITORS - */
    /* -------------------------------------------------- */

    public final void openAllModelsInTree() {
        this.structureTree.openAllModelsInTree();
    }

    final String[] getSelectedPaths() {
        return this.structureTree.getAttributeSetPath();
    }

    final String[] getExpandedPaths() {
        return this.structureTree.getAdjacentAttributePath();
    }

    final NodeInfo getSelectedNode() {
        return this.structureTree.getSelectedNodeInfo();
    }

    final NodeInfo[] getSelectedNodes() {
        return this.structureTree.getSelectedNodeInfos();
    }

    final void setSelectedPaths(String[] paths) {
        this.structureTree.selectPath(paths);
    }

    /* ---------------------------- */
    /* - IMPLEMENTATION SESSION I - */
    /* ---------------------------- */

    @Override
    public final void openedDataSet(I_DataSet dataSet) {
        // Nothing to do.
    }

    @Override
    public final void closingDataSet(I_DataSet dataSet) {
        // Clear the view if the closing dataset is the one shown.
        if (dataSet == getDataSet()) setDataSet(null);
    }

    @Override
    public final void closedDataSet(String fileName) {
        // Nothing to do.
    }

    @Override
    public final void copiedDataSet(I_DataSet original, I_DataSet copy) {
        // Nothing to do.
    }

    @Override
    public final void changedDataSet(I_DataSet dataSet) {
        // Update the view if the changed dataset is the one shown.
        if (dataSet == getDataSet()) {
            // Keeps the selection so the user stays on the same node after an edit elsewhere.
            this.structureTree.refreshKeepingSelection();
        }
    }
}
