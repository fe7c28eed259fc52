package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.ACustomListNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNodeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.Arrays;

import javax.swing.JPopupMenu;

/**
 * Local directory of the Browser.
 */
public class LocalSidePanel extends ACustomListNode {

    /**
     * Browser.
     */
    private BrowserSidePanel browserSidePanel;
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
     * @param browserSidePanel Browser.
     * @param parent Parent I_ResourceLocationNode.
     * @param favorites ResourceLocationList.
     */
    public LocalSidePanel(BrowserSidePanel browserSidePanel, I_ResourceLocationNode parent,
            ResourceLocationList favorites) {
        // This node starts with a fresh empty ResourceList. Its children come from the local
        // roots and the local locations.
        super(new ResourceLocation("OTHER", "Local",
                Settings.getLanguage("resourcebrowser.local.treetitle", "Local")),
                new ResourceList(), parent, favorites);
        this.browserSidePanel = browserSidePanel;
    }

    /**
     * Returns its local directory I_ResourceLocationNode.
     * @return I_ResourceLocationNode[]
     */
    @Override
    public I_ResourceLocationNode[] getChildren() {
        // The local roots are looked up again on every call, and each call returns new nodes,
        // followed by the folders added to the local locations.
        I_ResourceLocationNode[] roots = DirectoryNodeSidePanel.getLocalRoots(this);
        ResourceLocation[] added = resourceLocations.get();
        I_ResourceLocationNode[] nodes = Arrays.copyOf(roots, roots.length + added.length, I_ResourceLocationNode[].class);
        for (int i = 0; i < added.length; i++) nodes[roots.length + i] = new DirectoryNodeSidePanel(added[i], this);
        return nodes;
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
        // This menu has add and remove entries for both the workspace and favorites. It is built
        // once and reused.
        if (tableMenu == null) {
            tableMenu = OrbitComponents.createPopupMenu();
            browserSidePanel.getResourceActions().getAddToWorkspace().addTo(tableMenu);
            browserSidePanel.getResourceActions().getRemoveFromWorkspace().addTo(tableMenu);
            browserSidePanel.getResourceActions().getAddToFavorites().addTo(tableMenu);
            browserSidePanel.getResourceActions().getRemoveFromFavorites().addTo(tableMenu);
        }
        return tableMenu;
    }

    /**
     * Returns a JPopupMenu for the JTree component.
     * @param isRoot Whether the menu is asked for the root node.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getTreeMenu(boolean isRoot) {
        // isRoot is ignored, so the root gets the same menu as any other node. FavoritesSidePanel
        // returns null for the root instead.
        if (treeMenu == null) {
            treeMenu = OrbitComponents.createPopupMenu();
            browserSidePanel.getResourceLocationActions().getAddToFavorites().addTo(treeMenu);
            browserSidePanel.getRefreshAction().addTo(treeMenu);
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
        // Always false, so the tree shows an expander even when no local roots exist.
        return false;
    }

    /**
     * Returns index of the columns for the dataTable.
     * @return int[]
     */
    @Override
    public int[] getTableColumns() {
        // Returns the field itself, not a copy.
        return tableColumns;
    }


}
