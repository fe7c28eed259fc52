package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.ACustomListNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JPopupMenu;

/**
 * Local directory of the Browser.
 */
public class Local extends ACustomListNode {

    /**
     * Browser.
     */
    private Browser browser;
    /**
     * Column index of the table.
     */
    private int[] tableColumns = {10, 20, 30, 50};
    /**
     * JPopupMenu for the Table component.
     */
    private JPopupMenu tableMenu;
    /**
     * JPopupMenu for the JTree component.
     */
    private JPopupMenu treeMenu;

    /**
     * Default constructor.
     * @param browser Browser.
     * @param parent Parent I_ResourceLocationNode.
     * @param favorites ResourceLocationList.
     */
    public Local(Browser browser, I_ResourceLocationNode parent,
            ResourceLocationList favorites) {
        // This node starts with a fresh empty ResourceList. Its children come from the local
        // roots, not from this list.
        super(new ResourceLocation("OTHER", "Local",
                Settings.getLanguage("resourcebrowser.local.treetitle", "Local")),
                new ResourceList(), parent, favorites);
        this.browser = browser;
    }

    /**
     * Returns its local directory I_ResourceLocationNode.
     * @return I_ResourceLocationNode[]
     */
    @Override
    public I_ResourceLocationNode[] getChildren() {
        // The local roots are looked up again on every call, and each call returns new nodes.
        return DirectoryNode.getLocalRoots(this);
    }

    /**
     * Returns Local.
     * @return Local
     */
    public I_ResourceLocationNode getNode() {
        return this;
    }

    /**
     * Returns a JPopupMenu for the Table component.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getTableMenu() {
        // This menu offers only adding to the workspace or to favorites; it has no remove entries.
        // It is built once.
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
        // isRoot is ignored, so the same cached menu is returned for every node.
        if (treeMenu == null) {
            treeMenu = OrbitComponents.createPopupMenu();
            browser.getResourceLocationActions().getAddToFavorites().addTo(treeMenu);
            browser.getRefreshAction().addTo(treeMenu);
        }
        return treeMenu;
    }

    /**
     * Returns if the node is a leaf.
     *
     * @return boolean.
     */
    @Override
    public boolean isLeaf() {
        // Always false, so the tree shows an expander before the roots are read, even when none
        // exist.
        return false;
    }

    /**
     * Returns index of the columns for the dataTable.
     * @return int[]
     */
    @Override
    public int[] getTableColumns() {
        // Returns the field itself; four columns, one fewer than Favorites.
        return tableColumns;
    }


}
