package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.objectinspector.objectlistview.ObjectListNavigation;
import com.torvibex.orbitx.uif.objectinspector.objectlistview.ObjectListTableView;
import com.torvibex.orbitx.uif.objectinspector.objectlistview.ObjectListTreeView;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.tableview.ITableView;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class handles several views of the objects in the object list. It contains a manager for
 * loading / saving and selecting objects and several actions for manipulating the object list.
 *
 */
public final class ObjectListViewer implements ToolAction.Listener, ActionListener {
    private ObjectController controller;    // Object controller
    private ObjectListTreeView treeView;    // Tree view
    private ObjectListTableView tableView;    // Table view
    private ObjectListTreeView summaryTreeView;    // Summary view
    /**
     * Holds TREE_MODE, TABLE_MODE or SUMMARYTREE_MODE. updateView ignores any other value.
     */
    private int viewMode;            // View mode
    private JPanel viewPanel;        // Panel containing the view

    private ObjectListManager manager;        // List manager
    private ObjectListNavigation navigation;    // List navigation

    private JComponent component;        // Central component

    private ToolAction selectAction;    // Action for selecting objects
    private ToolAction removeAction;    // Action for removing objects
    private ToolAction removeOtherAction;    // Action for removing other objects
    private ToolAction invertAction;    // Action for inverting the selection
    private ToolAction panToAction;        // Action for activating pan-to
    /**
     * Always created in the constructor, so isAutoPan can read it without a null check.
     */
    private JCheckBoxMenuItem panToItem;    // Item for pan-to toggle
    private ToolAction linkWithMapAction;    // Action for linking with the map
    /**
     * Null in a simplified application, so every use checks for null first.
     */
    private JCheckBoxMenuItem linkWithMapItem;    // Item for linking with the map
    /**
     * Created on the first call of getLinkWithMapCheckBox and reused afterwards.
     */
    private JCheckBox linkWithMapCheckBox;  // Checkbox for linking with the map
    /**
     * Only the table view from the latest getLinkWithMapCheckBox call is linked.
     */
    private ITableView linkedTableView;

    private ToolAction treeModeAction;    // Action for switching to the tree view mode
    private ToolAction tableModeAction;    // Action for switching to the table view mode
    private ToolAction summaryTreeModeAction;    // Action for switching to the summary tree view mode

    private ToolAction deleteAction;    // Action for deleting objects

    private OMenuButton optionsButton;    // Options button


    /**
     * Creates the viewer for the given object controller.
     */
    public ObjectListViewer(ObjectController controller) {
        // Must be set first, because isImportUpload and isExplorer in this constructor go through
        // the controller.
        this.controller = controller;

        // Create the actions
        treeModeAction = ToolActionFactory.create("", "objectinspector.treemode", this);
        tableModeAction = ToolActionFactory.create("", "objectinspector.tablemode", this);
        summaryTreeModeAction = ToolActionFactory.create("", "objectinspector.summarytreemode", this);
        selectAction = ToolAction.create("", "function.select.activate", this);
        removeAction = ToolActionFactory.create("objectinspector_object_remove",
                "objectinspector.object.remove", "Remove Selection", "Remove the selected object from the list", this);
        removeOtherAction = ToolActionFactory.create("objectinspector_object_remove_inverse",
                "objectinspector.object.remove_inverse", "Remove Other", "Remove the un-selected objects from the list", this);
        invertAction = ToolActionFactory.create("objectinspector_invert_selection",
                "objectinspector.invert.selection", "Invert Selection", "Select the unselected objects", this);
        panToAction = ToolActionFactory.create("objectinspector_pan_to",
                "objectinspector.pan.to", "PanTo", "Pan to the selected object from the list", this);
        // Created without a listener. The menu item and the check box report to
        // actionPerformed(ActionEvent) instead, which keeps the two in step.
        linkWithMapAction = ToolActionFactory.create("objectinspector_link_with_map",
                "objectinspector.link.with.map", "Link with Map", "Link the Map selection to the Attribute Table", null);
        deleteAction = ToolActionFactory.create("objectinspector_objects_delete",
                "objectinspector.objects.delete", "Delete Objects", "Delete the selected objects", this);

        // Create the views
        treeView = new ObjectListTreeView(controller, false, true);
        tableView = new ObjectListTableView(controller);
        summaryTreeView = new ObjectListTreeView(controller, true, true);

        // Create the manager
        manager = new ObjectListManager(this);
        navigation = new ObjectListNavigation(controller);

        // Create the toolbar
        OToolBar bar = OrbitComponents.createToolBar();
        // In import/upload mode the toolbar gets the select action but not the options button (see
        // below).
        if (isImportUpload()) {
            selectAction.addTo(bar);
        }
        removeAction.addTo(bar);
        deleteAction.addTo(bar);

        // Add the menu button
        optionsButton = OrbitLookAndFeel.createOptionsMenuButton();
        manager.getNewAction().addTo(optionsButton.getPopupMenu());
        manager.getOpenAction().addTo(optionsButton.getPopupMenu());
        manager.getSaveAction().addTo(optionsButton.getPopupMenu());
        manager.getSaveAsAction().addTo(optionsButton.getPopupMenu());
        optionsButton.addSeparator();
        optionsButton.add(removeAction.addTo(optionsButton.getPopupMenu()));
        optionsButton.add(removeOtherAction.addTo(optionsButton.getPopupMenu()));
        optionsButton.add(invertAction.addTo(optionsButton.getPopupMenu()));
        optionsButton.addSeparator();
        // Created in every mode, unlike the link-with-map item.
        panToItem = panToAction.addAsCheckBox(optionsButton.getPopupMenu(), null, false, true, false, true);
        // Without this item, isLinkWithMap returns false and getLinkWithMapCheckBox returns null.
        if (!Start.isSimplifiedApplication()) {
            linkWithMapItem = linkWithMapAction.addAsCheckBox(optionsButton.getPopupMenu(), null, false, true, false, true);
            linkWithMapItem.addActionListener(this);
        }
        optionsButton.addSeparator();
        optionsButton.add(deleteAction.addTo(optionsButton.getPopupMenu()));
        if (!isExplorer()) {
            manager.getExportAction().addTo(optionsButton.getPopupMenu());
        }
        if (!isImportUpload()) {
            bar.addRight(optionsButton.getComponent());
        }

        // Create the view group and the center panel
        ButtonGroup group = new ButtonGroup();
        group.add(null);
        group.add(null);
        group.add(null);
        viewPanel = OrbitComponents.createPanel(new BorderLayout());

        // Create the lists panel
        JPanel listsPanel = OrbitComponents.createPanel(new BorderLayout());
        listsPanel.add(navigation.getComponent(), BorderLayout.SOUTH);

        // Create the component
        component = OrbitComponents.createPanel(new BorderLayout(0, 0));
        component.add(bar, BorderLayout.NORTH);        // The toolbar on the top
        component.add(viewPanel, BorderLayout.CENTER);    // The views in the center
        component.add(listsPanel, BorderLayout.SOUTH);    // The navigation on the bottom

        // Set the default view mode
        viewMode = TREE_MODE;
        updateView();
    }

    /**
     * Get the component
     */
    public final JComponent getComponent() {
        return component;
    }

    public final ObjectInspector getInspector() {
        return controller.getInspector();
    }

    public final UIFDesktop getDesktop() {
        return getInspector().getApplication().getDesktop();
    }

    public final boolean isExplorer() {
        return getDesktop().isExplorer();
    }

    public final boolean isImportUpload() {
        return getDesktop().isImportUpload();
    }

    /**
     * Get the table view
     */
    public final ObjectListTableView getTableView() {
        return tableView;
    }

    /**
     * Get the tree view
     */
    public final ObjectListTreeView getTreeView() {
        return treeView;
    }

    /**
     * Get the summary tree view
     */
    public final ObjectListTreeView getSummaryTreeView() {
        return summaryTreeView;
    }

    /**
     * Get the list manager
     */
    public final ObjectListManager getManager() {
        return manager;
    }

    /**
     * Get the list navigation
     */
    public final ObjectListNavigation getNavigation() {
        return navigation;
    }

    ///
    /// Implementation
    ///

    /**
     * Set the view
     */
    private void setView(JComponent view) {
        try {
            // Remove the old view
            viewPanel.removeAll();
            if (view != null) {
                viewPanel.add(BorderLayout.CENTER, view);
            }

            // Invalidate the view
            viewPanel.validate();
            viewPanel.repaint();
        } catch (Exception e) {
            Message.printError(ObjectListViewer.class.getSimpleName(), e, "Error while changing view");
        }
    }

    /**
     * Update the view
     */
    private void updateView() {
        // An unknown mode leaves the current view in place.
        if (viewMode == TREE_MODE) {
            setView(treeView.getComponent());
        } else if (viewMode == TABLE_MODE) {
            setView(tableView.getComponent());
        } else if (viewMode == SUMMARYTREE_MODE) {
            setView(summaryTreeView.getComponent());
        }
    }

    /**
     * Retain or remove objects from the object list
     *
     * @param retain    Retain / Remove mode
     */
    private void retainOrRemoveObjects(boolean retain) {
        try {
            // Get the selected object
            ObjectWrapper[] objects = controller.getAllObjects();

            // Update the object list
            ObjectList objectList = controller.getInspector().getObjectList();
            // retain true keeps only the controller's objects; false removes them from the list.
            // Failures are logged, not rethrown.
            if (retain) {
                objectList.replace(objects);
            } else {
                objectList.remove(objects);
            }
        } catch (Exception e) {
            Message.printError(ObjectListViewer.class.getSimpleName(), e, "Error while removing/retaining objects");
        }
    }

    /**
     * Check whether to perform an auto pan
     */
    final boolean isAutoPan() {
        return panToItem.isSelected();
    }

    public final boolean isLinkWithMap() {
        if (linkWithMapItem == null) {
            return false;
        }
        return linkWithMapItem.isSelected();
    }

    /**
     * Get the linkWithMap checkbox
     * @param tableView the parent tableView which will be linked or not to the Map
     * @return the link with map checkbox
     */
    public final JCheckBox getLinkWithMapCheckBox(ITableView tableView) {
        // Callers must handle null, which is returned when the menu item was not created.
        if (linkWithMapItem == null) {
            return null;
        }

        // Each call rebinds the shared check box to the given table view.
        this.linkedTableView = tableView;

        if (linkWithMapCheckBox == null) {
            // The check box starts from the menu item's state so both agree.
            linkWithMapCheckBox = linkWithMapAction.createCheckBox(linkWithMapItem.isSelected());
            linkWithMapCheckBox.setToolTipText(Settings.getLanguage("objectinspector.link.with.map.checkbox.tooltip", "Link the Attribute Table to the Map selection"));
            linkWithMapCheckBox.addActionListener(this);
        }

        return linkWithMapCheckBox;
    }

    /**
     * Sets the enabled state of the delete button
     */
    final void updateDeleteAction() {
        deleteAction.setEnabled(getInspector().getObjectViewer().canDeleteObjects());
    }

    /**
     * Action listener
     *
     * @param event Event
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // The check box and menu item mirror each other. A check box change calls doLinkToMap and
        // a menu change calls doLinkFromMap. linkWithMapItem is non-null here because the check
        // box only exists when the item does.
        if (event.getSource() == linkWithMapCheckBox) {
            linkWithMapItem.setSelected(linkWithMapCheckBox.isSelected());
            if (linkedTableView != null) {
                linkedTableView.doLinkToMap();
            }
        } else if (event.getSource() == linkWithMapItem) {
            // The check box may not exist yet if no table view has asked for it.
            if (linkWithMapCheckBox != null) {
                linkWithMapCheckBox.setSelected(linkWithMapItem.isSelected());
            }

            if (linkedTableView != null) {
                linkedTableView.doLinkFromMap();
            }
        }
    }

    /**
     * Action performed
     *
     * @param action Action object
     */
    public final void actionPerformed(ToolAction action) {
        if (action == panToAction) {
            controller.checkAutoPan();
        } else if (action == selectAction) {
            UIFDesktop desktop = getDesktop();
            // Picks the 3D or 2D select function from the desktop state. If that function is not
            // registered, nothing happens.
            if (desktop.isView3D()) {
                SelectFunction3D select3dFunction = (SelectFunction3D) desktop.getViewportFunctionManager3D().findFunction(SelectFunction3D.class);
                if (select3dFunction != null) {
                    desktop.getViewportFunctionManager3D().setActiveFunction(select3dFunction);
                }
            } else {
                SelectFunction selectFunction = (SelectFunction) desktop.getViewportFunctionManager2D().findFunction(SelectFunction.class);
                if (selectFunction != null) {
                    desktop.getViewportFunctionManager2D().setActiveFunction(selectFunction);
                }
            }
        } else if (action == removeAction) {
            retainOrRemoveObjects(false);
        } else if (action == removeOtherAction) {
            retainOrRemoveObjects(true);
        } else if (action == invertAction) {
            try {
                // Get the all references of the current list of the selected objects
                ObjectList objectList = controller.getInspector().getObjectList();
                ObjectReference[] objectRefs = objectList.listReferences();

                //Get all the objects from the orbit client
                I_OrbitClient orbitClient = objectList.getOrbitClient();
                // The objects are fetched again from the client for every reference in the list
                // before the list is replaced.
                ObjectHolder[] holders = orbitClient.getObjects(objectRefs, true);

                //transform the current objectHolders in ObjectWrapper
                ObjectWrapper[] wrappers = ObjectWrapper.create(objectList.getOrbitClient(), holders);

                // The active object is cleared before the list contents are replaced.
                objectList.clearActiveObject();
                objectList.replace(wrappers);
            } catch (Exception e) {
                Message.printError(ObjectListViewer.class.getSimpleName(), e, "Error while inverting selection");
            }
        } else if (action == deleteAction) {
            try {
                UIFDesktop desktop = controller.getInspector().getApplication().getDesktop();
                DataSetEditor dataSetEditor = desktop.getDataSetEditor();

                // Uses the dataset editor's selection, not the objects in this list.
                ObjectList objectList = dataSetEditor.getSelectedObjects();
                // With an empty selection nothing is deleted or redrawn.
                if (objectList.size() != 0) {
                    dataSetEditor.getObjectChangeManager().deleteObjects();

                    StandardFunctionGroup standardFunctionGroup = dataSetEditor.getUIManager().getStandardFunctionGroup();
                    // The function group or its handle box manager may be absent. Handles are
                    // reset only when both exist.
                    if (standardFunctionGroup != null && standardFunctionGroup.getHandleBoxManager() != null) {
                        standardFunctionGroup.getHandleBoxManager().resetHandleBoxes();
                    }

                    // The viewport is invalidated, then repainted, so deleted objects disappear
                    // from the map.
                    dataSetEditor.getUIManager().getViewport().invalidate();
                    dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
                }
            } catch (Exception e) {
                Message.printError(ObjectListViewer.class.getSimpleName(), e, "Error while deleting object(s)");
            }
        } else {
            // Update the view mode
            if (action == treeModeAction) {
                viewMode = TREE_MODE;
            } else if (action == tableModeAction) {
                viewMode = TABLE_MODE;
            } else if (action == summaryTreeModeAction) {
                viewMode = SUMMARYTREE_MODE;
            }
            updateView();
        }
    }

    // View modes
    static private final int TREE_MODE = 1;
    static private final int TABLE_MODE = 2;
    static private final int SUMMARYTREE_MODE = 3;
}
