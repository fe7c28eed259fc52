package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.ACustomListNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JPopupMenu;

/**
 * Favorite directory of the Browser.
 */
public class Favorites extends ACustomListNode {

    /**
     * Browser.
     */
    private Browser browser;
    /**
     * Column index of the table.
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
     * Default constructor.
     * @param browser Browser.
     * @param parent Parent I_ResourceLocationNode.
     * @param dir ResourceList.
     * @param favorites ResourceLocationList.
     */
    public Favorites(Browser browser, I_ResourceLocationNode parent,
            ResourceList dir, ResourceLocationList favorites) {
        // The root's location is built here, not passed in. Its title comes from the
        // "resourcebrowser.favorites.treetitle" setting, with "Favorites" as the default text.
        super(new ResourceLocation("OTHER", "Favorites",
                Settings.getLanguage("resourcebrowser.favorites.treetitle", "Favorites")),
                dir, parent, favorites);
        this.browser = browser;
    }

    /**
     * Returns its favorites I_ResourceLocationNode.
     * @return I_ResourceLocationNode
     */
    @Override
    public I_ResourceLocationNode[] getChildren() {
        // Children are rebuilt on every call, one node per favorite in list order, so each call
        // returns new node objects.
        ResourceLocation[] result = resourceLocations.get();
        I_ResourceLocationNode[] nodes = new I_ResourceLocationNode[result.length];
        for (int i = 0; i < result.length; i++) {
            ResourceLocation loc = result[i];
            String t = loc.getType();
            // If Local File Directory add a DirectoryNode,
            // otherwise a custom node.
            if (t.equals("LOCAL")) {
                nodes[i] = new DirectoryNode(loc, this);
            } else {
                // Every other favorite becomes a CustomNode with an empty ResourceList and no
                // children.
                nodes[i] = new CustomNode(result[i], new ResourceList(),
                        this, new I_ResourceLocationNode[0]);
            }
        }
        return nodes;
    }

    /**
     * Returns Favorites.
     * @return Favorites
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
        // The menu is built once, on first request, and the same instance is returned afterwards.
        if (tableMenu == null) {
            tableMenu = OrbitComponents.createPopupMenu();
            browser.getResourceActions().getAddToWorkspace().addTo(tableMenu);
            browser.getResourceActions().getRemoveFromWorkspace().addTo(tableMenu);
            browser.getResourceActions().getRemoveFromFavorites().addTo(tableMenu);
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
        // isRoot is ignored, so every call returns the same cached menu.
        if (treeMenu == null) {
            treeMenu = OrbitComponents.createPopupMenu();
            browser.getResourceLocationActions().getRemoveFromFavorites().addTo(treeMenu);
            browser.getRefreshAction().addTo(treeMenu);
        }
        return treeMenu;
    }

    /**
     * Returns if the Favorites is empty.
     * @return boolean
     */
    @Override
    public boolean isLeaf() {
        // A null or empty favorites list both show this node as a leaf in the tree.
        if (resourceLocations == null || resourceLocations.count() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns index of the columns for the dataTable.
     * @return int[]
     */
    @Override
    public int[] getTableColumns() {
        // Returns the field itself, so a caller that changes the array changes this node's
        // columns.
        return tableColumns;
    }
}
