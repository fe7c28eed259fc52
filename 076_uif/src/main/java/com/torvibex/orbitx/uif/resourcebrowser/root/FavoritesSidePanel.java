package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.ACustomListNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNodeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JPopupMenu;

/**
 * Favorite directory of the Browser.
 */
public class FavoritesSidePanel extends ACustomListNode {

    /**
     * Browser.
     */
    private BrowserSidePanel browserSidePanel;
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
     * @param browserSidePanel Browser.
     * @param parent Parent I_ResourceLocationNode.
     * @param dir ResourceList.
     * @param favorites ResourceLocationList.
     */
    public FavoritesSidePanel(final BrowserSidePanel browserSidePanel, I_ResourceLocationNode parent,
            ResourceList dir, ResourceLocationList favorites) {
        // The title comes from the "resourcebrowser.favorites.treetitle" setting, with "Favorites"
        // as the default text.
        super(new ResourceLocation("OTHER", "Favorites",
                Settings.getLanguage("resourcebrowser.favorites.treetitle", "Favorites")),
                dir, parent, favorites);
        this.browserSidePanel = browserSidePanel;
        // This listener never vetoes a change. Only an addition reloads the side panel tree;
        // clearing or removing favorites triggers no reload here.
        favorites.addListener(new ResourceLocationList.Listener() {
            // Returning true lets any clear go ahead.
            public boolean canClear(ResourceLocationList resourceLocationList) {
                return true;
            }

            // No tree reload happens after a clear.
            public void cleared(ResourceLocationList resourceLocationList) {
            }

            // Returning true lets any favorite be added.
            public boolean canAdd(ResourceLocationList resourceLocationList, ResourceLocation resourceLocation) {
                return true;
            }

            public void added(ResourceLocationList resourceLocationList, ResourceLocation resourceLocation) {
                // The tree is reloaded so the new favorite shows up, since getChildren rebuilds
                // its nodes from the list.
                browserSidePanel.reloadTree();
            }

            // Returning true lets any favorite be removed.
            public boolean canRemove(ResourceLocationList resourceLocationList, ResourceLocation resourceLocation) {
                return true;
            }

            // No tree reload happens after a removal.
            public void removed(ResourceLocationList resourceLocationList, ResourceLocation resourceLocation) {
            }
        });
    }

    /**
     * Returns its favorites I_ResourceLocationNode.
     * @return I_ResourceLocationNode
     */
    @Override
    public I_ResourceLocationNode[] getChildren() {
        // Children are rebuilt on every call, one node per favorite in list order.
        ResourceLocation[] result = resourceLocations.get();
        I_ResourceLocationNode[] nodes = new I_ResourceLocationNode[result.length];
        for (int i = 0; i < result.length; i++) {
            ResourceLocation loc = result[i];
            String t = loc.getType();
            // If Local File Directory add a DirectoryNodeSidePanel,
            // otherwise a custom node.
            if (t.equals("LOCAL")) {
                nodes[i] = new DirectoryNodeSidePanel(loc, this);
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
        // The menu is built once and reused on every later call.
        if (tableMenu == null) {
            tableMenu = OrbitComponents.createPopupMenu();
            browserSidePanel.getResourceActions().getAddToWorkspace().addTo(tableMenu);
            browserSidePanel.getResourceActions().getRemoveFromWorkspace().addTo(tableMenu);
            browserSidePanel.getResourceActions().getRemoveFromFavorites().addTo(tableMenu);
        }
        return tableMenu;
    }

    /**
     * Returns a JPopupMenu for the JTree component, none for the root.
     * @param isRoot Whether the menu is asked for the root node.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getTreeMenu(boolean isRoot) {
        // The root gets no tree menu. Callers must accept null here.
        if (isRoot) {
            return null;
        }
        // For non-root requests the menu is built once and then reused.
        if (treeMenu == null) {
            treeMenu = OrbitComponents.createPopupMenu();
            browserSidePanel.getResourceLocationActions().getRemoveFromFavorites().addTo(treeMenu);
            browserSidePanel.getRefreshAction().addTo(treeMenu);
        }
        return treeMenu;
    }

    /**
     * Returns if the Favorites is empty.
     * @return boolean
     */
    @Override
    public boolean isLeaf() {
        // A null or empty favorites list both show this node as a leaf.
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
        // Returns the field itself, not a copy.
        return tableColumns;
    }
}
