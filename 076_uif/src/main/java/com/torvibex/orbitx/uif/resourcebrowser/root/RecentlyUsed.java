package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceListRefresh;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JPopupMenu;

/**
 * Recently used directory of the Browser.
 */
public class RecentlyUsed extends CustomNode implements ToolAction.Listener {

    /**
     * Browser.
     */
    private Browser browser;

    /**
     * Column index.
     */
    private int[] tableColumns = {10, 20, 30, 50, 60};

    /**
     * JPopupMenu for the Table component.
     */
    private JPopupMenu tableMenu;

    /**
     * JPopupMenu for the JTree component.
     */
    private JPopupMenu treeMenu;

    /**
     * Action to clear recently used list.
     */
    private ToolAction clearAction;

    /**
     * Default constructor.
     * @param browser Browser.
     * @param parent Parent I_ResourceLocationNode.
     * @param dir recentlyUsedResourceList.
     */
    public RecentlyUsed(Browser browser, I_ResourceLocationNode parent,
            ResourceList dir) {
        // The node gets an empty child array. Recent entries live in dir and show only in the
        // table, never in the tree.
        super(new ResourceLocation("OTHER", "RecentlyUsed",
                Settings.getLanguage("resourcebrowser.recent.treetitle", "Recently used")),
                dir, parent, new I_ResourceLocationNode[0]);
        // The refresh of dir is started without waiting for it, so the list may still be loading
        // when the constructor returns.
        ResourceListRefresh.refreshAsync(dir);
        // This node is the action's listener, so clicks on Clear arrive at actionPerformed.
        clearAction = ToolActionFactory.create("",
                "resourcebrowser.recent.treemenu.clear", "Clear", "", this);
        this.browser = browser;
    }

    /**
     * Returns this node.
     * @return I_ResourceLocationNode
     */
    public I_ResourceLocationNode getNode() {
        return this;
    }

    /**
     * This override only delegates, so it returns exactly what the superclass returns.
     */
    @Override
    public ResourceList getResourceList() {
        ResourceList rl = super.getResourceList();
        return rl;
    }

    /**
     * Returns a JPopupMenu for the Table component.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getTableMenu() {
        // This menu offers only adding to the workspace or to favorites. It is built once and
        // reused.
        if (tableMenu == null) {
            tableMenu = OrbitComponents.createPopupMenu();
            browser.getResourceActions().getAddToWorkspace().addTo(tableMenu);
            browser.getResourceActions().getAddToFavorites().addTo(tableMenu);
        }
        return tableMenu;
    }

    /**
     * Returns a JPopupMenu for the JTree component.
     * @param isRoot Top-level node.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getTreeMenu(boolean isRoot) {
        // Clear comes first and Refresh second. isRoot is ignored, so one cached menu serves
        // every call.
        if (treeMenu == null) {
            treeMenu = OrbitComponents.createPopupMenu();
            clearAction.addTo(treeMenu);
            browser.getRefreshAction().addTo(treeMenu);
        }
        return treeMenu;
    }

    /**
     * Returns whether the node is a leaf.
     * @return boolean
     */
    @Override
    public boolean isLeaf() {
        // Always a leaf, so recent entries never expand in the tree.
        return true;
    }

    /**
     * Returns index of the columns for the dataTable.
     * @return int[]
     */
    @Override
    public int[] getTableColumns() {
        return tableColumns;
    }

    /**
     * Called when a tool action is performed.
     *
     * @param action ToolAction the user clicked.
     */
    public void actionPerformed(ToolAction action) {
        // The identity check matches only the clear action made in the constructor. Clear empties
        // the list that getResourceList returns.
        if (action == clearAction) {
            getResourceList().clear();
        }
    }

}
