/*
 * Side-panel counterpart of the tree toolbar: it offers short "Add" and "Remove" favorites actions
 * for the side panel's resource location tree and enables them to match the current selection. The
 * constructor wires this object as the listener of both actions and of the tree's selection
 * events. valueChanged works out availability from the root node the selection starts at, reading
 * favorites from the panel's registry. actionPerformed then applies the add or remove through the
 * tree, and both callbacks clear the busy cursor at the end.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.FavoritesSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.LocalSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.WorkspaceSidePanel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public final class TreeToolBarSidePanel implements I_ResourceLocationActions, ToolAction.Listener, TreeSelectionListener {
    /**
     * Owning panel, through which the tree, the table toolbar and the registry are reached.
     */
    private BrowserSidePanel browserSidePanel;
    private OToolBar toolBar;
    private ToolAction addToFavoritesAction;
    private ToolAction removeFromFavoritesAction;

    public TreeToolBarSidePanel(BrowserSidePanel browserSidePanel) {
        this.browserSidePanel = browserSidePanel;

        // Construct actions
        addToFavoritesAction = ToolActionFactory.create("",
                "resourcebrowser.action.tree.addtofavorites","Add",
                "Add to favorites", this);
        removeFromFavoritesAction = ToolActionFactory.create("",
                "resourcebrowser.action.tree.removefromfavorites","Remove",
                "Remove from favorites", this);

        // Create toolBar
        toolBar = OrbitComponents.createToolBar();
        addAction(addToFavoritesAction);
        addAction(removeFromFavoritesAction);
        // Both actions start disabled until a selection below a root enables one.
        disableActions();

        // Listen to tree selection events
        this.browserSidePanel.getResourceLocationTree().addTreeSelectionListener(this);
    }

    @Override
    public final ToolAction getAddToFavorites() {
        return addToFavoritesAction;
    }

    @Override
    public final ToolAction getRemoveFromFavorites() {
        return removeFromFavoritesAction;
    }

    /**
     * Places the action's control on this toolbar; public so more actions can be appended later.
     */
    public final void addAction(ToolAction action) {
        action.addTo(toolBar, false, true, true);
    }

    public final OToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Disables all actions
     */
    private void disableActions() {
        addToFavoritesAction.setEnabled(false);
        removeFromFavoritesAction.setEnabled(false);
    }

    @Override
    public final void valueChanged(TreeSelectionEvent event) {
        try {
            // A new tree selection resets the table toolbar's actions before the tree's own state
            // is worked out.
            browserSidePanel.getTableToolBar().resetActions();
            
            TreePath selectedPath = browserSidePanel.getResourceLocationTree().getSelectionPath();
            if (selectedPath == null) return;

            // The selection path should have more than 1 component
            disableActions();
            // Here the tree's own root is a side-panel root, so component 0 selects the case and a
            // path such as [LocalSidePanel, folder] already counts; a single-component path, the
            // root alone, leaves both actions disabled.
            if (selectedPath.getPathCount() > 1) {
                ResourceLocationTreeNode parentNode = (ResourceLocationTreeNode) selectedPath.getPathComponent(0);
                I_ResourceLocationNode parentLocationNode = parentNode.getResourceLocationNode();
                ResourceLocationTreeNode childNode = (ResourceLocationTreeNode) selectedPath.getLastPathComponent();
                I_ResourceLocationNode childLocationNode = childNode.getResourceLocationNode();
                // When Workspace node is selected
                if (parentLocationNode instanceof WorkspaceSidePanel) {
                } else if (parentLocationNode instanceof LocalSidePanel) {// When Local node is selected
                    // For a Local location the registry's favorites list decides: if it already
                    // contains the location, only remove is enabled, otherwise only add.
                    // WorkspaceSidePanel and ServerRootSidePanel paths keep both disabled.
                    ResourceLocation location = childLocationNode.getResourceLocation();
                    ResourceLocationList favoritesLocationList = browserSidePanel.getRegistry().getFavoritesLocationList();
                    boolean found = favoritesLocationList.contains(location);
                    addToFavoritesAction.setEnabled(found == false);
                    removeFromFavoritesAction.setEnabled(found != false);
                } else if (parentLocationNode instanceof ServerRootSidePanel) {// When Server root node is selected
                } else if (parentLocationNode instanceof FavoritesSidePanel) {// When favorite node is selected
                    // Nodes under the favorites root count as favorites, so only removal is
                    // offered.
                    addToFavoritesAction.setEnabled(false);
                    removeFromFavoritesAction.setEnabled(true);

                }
            }
        } catch (Exception e) {
            // Failures, including a cast of a component that is not a ResourceLocationTreeNode,
            // are logged rather than thrown into the Swing event thread.
            Message.printError(TreeToolBarSidePanel.class.getSimpleName(), e, "Error during action tree event callback");
        }
        CursorManager.clearBusyCursor();
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        try {
            if (action == addToFavoritesAction) {// Add to favorites action
                TreePath selectedPath = browserSidePanel.getResourceLocationTree().getSelectionPath();
                ResourceLocationTreeNode selectedLocationNode = (ResourceLocationTreeNode) selectedPath.getLastPathComponent();
                ResourceLocation location = selectedLocationNode.getResourceLocationNode().getResourceLocation();
                // With no location there is nothing to add or remove; the finally block still
                // restores the cursor.
                if (location == null) return;
                browserSidePanel.getResourceLocationTree().addedToFavorites(location);
                addToFavoritesAction.setEnabled(false);
                // The selection stays the same, so no selection event will recompute the states;
                // they are set here to match the node now being a favorite.
                removeFromFavoritesAction.setEnabled(true);
            } else if (action == removeFromFavoritesAction) {
                TreePath selectedPath = browserSidePanel.getResourceLocationTree().getSelectionPath();
                ResourceLocationTreeNode selectedLocationNode = (ResourceLocationTreeNode) selectedPath.getLastPathComponent();
                ResourceLocation location = selectedLocationNode.getResourceLocationNode().getResourceLocation();
                if (location == null) return;
                browserSidePanel.getResourceLocationTree().removedFromFavorites(location);
                addToFavoritesAction.setEnabled(false);
                // Once removed, neither action is offered until another selection change
                // recomputes them.
                removeFromFavoritesAction.setEnabled(false);
            }
        } catch (Exception e) {
            Message.printError(TreeToolBarSidePanel.class.getSimpleName(), e, "Error during action callback");
        } finally {
            CursorManager.clearBusyCursor();
        }
    }
}
