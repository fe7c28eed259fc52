/*
 * Shows resource locations as a single-selection Swing tree whose nodes are
 * ResourceLocationTreeNode wrappers around I_ResourceLocationNode objects, and forwards selections
 * and popup clicks to registered SelectionListener objects. The add, remove and update methods
 * first find a category node among the root's direct children: local, favorites, or a server root
 * chosen by type. They then change that category's backing list, rebuild its child wrappers with
 * loadChildren and send the matching DefaultTreeModel event so the view redraws. The list must
 * change before loadChildren runs, because the child array is rebuilt from the wrapped node's
 * current children. reload refreshes visible rows pass by pass until no node reports a change.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.OGCUtils;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRoot;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ResourceLocationTree extends JTree implements TreeSelectionListener {

    /**
     * Supplies the local, favorites, EOS and OGC category nodes that the add, remove and update
     * methods look up under the root.
     */
    private Browser browser;
    /**
     * Same object the model was built on, kept typed so callers get a ResourceLocationTreeNode
     * without casting.
     */
    private ResourceLocationTreeNode root;

    public ResourceLocationTree(Browser browser, ResourceLocationTreeNode root,
                                boolean show_root) {
        super(new DefaultTreeModel(root));
        this.browser = browser;
        this.root = root;
        setRootVisible(show_root);
        setCellRenderer(new CellRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Created here rather than at its declaration; the dispatch loops still guard against
        // null.
        selectionListeners = new ArrayList();
        // The tree listens to its own selection model and turns each new selection into a
        // selectionMade call on its listeners.
        addTreeSelectionListener(this);
    }

    public ResourceLocationTreeNode getRoot() {
        return root;
    }

    /**
     * The cast holds for the model installed by the constructor; after setModel with another model
     * type it would throw ClassCastException.
     */
    public DefaultTreeModel getDefaultModel() {
        return (DefaultTreeModel) getModel();
    }

    /**
     * add and remove lock on this list, while the dispatch loops in valueChanged and
     * processMouseEvent read it without locking.
     */
    private ArrayList<SelectionListener> selectionListeners;

    /**
     * Null listeners are ignored; duplicates are not checked, so a listener added twice is
     * notified twice.
     */
    public void addSelectionListener(SelectionListener selectionListener) {
        if (selectionListener == null) {
            return;
        }

        synchronized (selectionListeners) {
            selectionListeners.add(selectionListener);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
     * needs two calls.
     */
    public void removeSelectionListener(SelectionListener selectionListener) {
        if (selectionListener == null) {
            return;
        }

        synchronized (selectionListeners) {
            selectionListeners.remove(selectionListener);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath newSelectPath
                = getSelectionPath();
        if (newSelectPath == null) {
            return;
        }

        ResourceLocationTreeNode node
                = (ResourceLocationTreeNode) newSelectPath
                .getLastPathComponent();

        int size
                = selectionListeners == null ? 0 : selectionListeners.size();
        for (int i = 0; i < size; i++) {
            try {
                SelectionListener listener
                        = selectionListeners.get(i);
                listener.selectionMade(this, node.getResourceLocationNode());
            } catch (RuntimeException e2) {
                Message.printError("ResourceLocationTree", e2,
                        "Error during selection event");
            }
        }
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int x = e.getX();
            int y = e.getY();
            int row = getClosestRowForLocation(x, y);
            if (row < 0) {
                return;
            }
            // Selects the clicked row first so the context menu and getSelectionPath refer to the
            // same node; if the row was not already selected, listeners get selectionMade before
            // contextMenu.
            setSelectionRow(row);
            TreePath newSelectPath
                    = getPathForRow(row);
            ResourceLocationTreeNode node
                    = (ResourceLocationTreeNode) newSelectPath
                    .getLastPathComponent();
            I_ResourceLocationNode locationNode
                    = node.getResourceLocationNode();

            int size
                    = selectionListeners == null ? 0 : selectionListeners.size();
            for (int i = 0; i < size; i++) {
                try {
                    SelectionListener listener = selectionListeners.get(i);
                    // x and y are the event's coordinates, relative to this tree.
                    listener.contextMenu(this, locationNode, x, y);
                } catch (RuntimeException e2) {
                    Message.printError("ResourceLocationTree", e2, "Error during selection event");
                }
            }
        } else {
            super.processMouseEvent(e);
        }
    }

    /**
     * Each pass walks the visible rows in order and refreshes the first node not yet refreshed
     * during this call. When a refresh reports a change, rows may have shifted, so the pass stops
     * and a new pass starts from row 0; the reloaded list keeps nodes from being refreshed twice.
     * refresh also returns true after a caught exception, which likewise starts a new pass.
     * Example: rows A, B, C where B gains child B1: pass one refreshes A (no change) and B
     * (change, break); pass two skips A and B, refreshes B1 (never loaded, false) and C, and ends
     * the loop.
     */
    public void reload() {
        ArrayList reloaded
                = new ArrayList();
        int count = 0;
        while (true) {
            count++;
            int size
                    = getRowCount();

            boolean refreshed = false;
            for (int i = 0; i < size; i++) {
                TreePath newSelectPath
                        = getPathForRow(i);
                ResourceLocationTreeNode node
                        = (ResourceLocationTreeNode) newSelectPath
                        .getLastPathComponent();
                if (reloaded.contains(node)) {
                    continue;
                }
                reloaded.add(node);

                if (node.refresh(getDefaultModel())) {
                    refreshed = true;
                    break;
                }
            }

            if (!refreshed) {
                break;
            } else {

                if (count > 100) {
                    Message.printError("ResourceLocationTree", "Breaking out of tree reload loop");
                }
            }
        }
    }

    /**
     * Refreshes only the selected node's direct children. Requires a selection, because
     * getSelectionPath returns null when there is none and the cast line then throws
     * NullPointerException.
     */
    public void reloadSelectedNode() {
        TreePath newSelectPath
                = getSelectionPath();

        ResourceLocationTreeNode node
                = (ResourceLocationTreeNode) newSelectPath
                .getLastPathComponent();
        node.refresh(getDefaultModel());
    }

    /**
     * Nothing happens if the resource is already listed or the category is not a direct child of
     * the root. The child count is read before the list changes, so it is the index of the new
     * child when loadChildren appends it at the end; a category with 3 children reports an
     * insertion at index 3. A RuntimeException is logged, not rethrown.
     */
    private void addLocation(I_ResourceLocationNode typeNode,
                             ResourceLocationList resourceLocationsList,
                             ResourceLocation resource) {

        if (resourceLocationsList.contains(resource)) {
            return;
        }

        try {
            ResourceLocationTreeNode root
                    = getRoot();

            int index
                    = root.findLocation(typeNode.getResourceLocation());
            if (index < 0) {
                return;
            }

            ResourceLocationTreeNode typeTreeNode
                    = (ResourceLocationTreeNode) root.getChildAt(index);

            int insertChildIndex
                    = typeTreeNode.getChildCount();
            resourceLocationsList.add(resource);

            typeTreeNode.loadChildren();

            getDefaultModel().nodesWereInserted(typeTreeNode,
                    new int[]{insertChildIndex});
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTree", e,
                    "Error while adding location " + resource);
        }
    }

    /**
     * Same steps as addLocation, but the result is reported. It returns true when the connection
     * is added or already listed, and false when the category is missing or a RuntimeException was
     * caught and logged.
     */
    private boolean addConnection(I_ResourceLocationNode typeNode,
                                  ServerConnectionList resourceLocationsList,
                                  I_ServerConnection connection) {
        if (resourceLocationsList.contains(connection)) {
            Message.print("ResourceLocationTree", "Connection already contained.");
            return true;
        }

        try {
            ResourceLocationTreeNode root
                    = getRoot();

            int index
                    = root.findLocation(typeNode.getResourceLocation());
            if (index < 0) {
                Message.printDebug("ResourceLocationTree", "Topic node not found.");
                return false;
            }

            ResourceLocationTreeNode typeTreeNode
                    = (ResourceLocationTreeNode) root.getChildAt(index);

            int insertChildIndex
                    = typeTreeNode.getChildCount();
            resourceLocationsList.add(connection);

            typeTreeNode.loadChildren();

            getDefaultModel().nodesWereInserted(typeTreeNode,
                    new int[]{insertChildIndex});
            return true;
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTree", e,
                    "Error while adding location " + connection.getResourceLocation().getName());
            return false;
        }
    }

    /**
     * Matching is exact and case-sensitive: "EOS" gives the EOS root, and "WMS" and "WFS" both
     * give the OGC root. Any other type logs a warning and returns null, which the public server
     * methods treat as nothing to do.
     */
    private ServerRoot rootForType(String type) {
        if (type.equals("EOS")) {
            return browser.getEOS();
        }
        if (type.equals("WMS") || type.equals("WFS")) {
            return browser.getOGC();
        }
        Message.printWarning("ResourceLocationTree", "No root found for resource type " + type);
        return null;
    }

    /**
     * Returns false for an unknown server type; otherwise it returns addConnection's result.
     */
    public boolean addServerConnection(I_ServerConnection serverConnection) {
        ServerRoot server;
        if ((server = rootForType(serverConnection.getServerType())) != null) {
            return addConnection(server, server.getOrbitServerConnectionList(), serverConnection);
        }
        return false;
    }

    /**
     * Lookup only; the tree and lists are left unchanged, and an unknown type gives null.
     */
    public I_ServerConnection findServerConnection(ResourceLocation resource) {
        ServerRoot serverRoot;
        if ((serverRoot = rootForType(resource.getType())) != null) {
            return serverRoot.getOrbitServerConnectionList().find(resource);
        }
        return null;
    }

    public void removeServerConnection(I_ServerConnection serverConnection) {
        ServerRoot serverRoot;
        if ((serverRoot = rootForType(serverConnection.getServerType())) != null) {
            ServerConnectionList serverConnectionList = serverRoot.getOrbitServerConnectionList();
            removeConnection(serverRoot, serverConnectionList, serverConnection);
        }
    }

    /**
     * The connection's position in the list, found by its ResourceLocation, is used as the child
     * index under the category. The node at that index is captured before the list changes and
     * loadChildren rebuilds the array, so the removal event can carry the old index and node. A
     * missing category or an unlisted connection ends the call with no change.
     */
    private void removeConnection(I_ResourceLocationNode typeNode,
                                  ServerConnectionList resourceLocationsList,
                                  I_ServerConnection connection) {
        try {
            ResourceLocationTreeNode root
                    = getRoot();

            int index
                    = root.findLocation(typeNode.getResourceLocation());
            if (index < 0) {
                return;
            }

            ResourceLocationTreeNode typeTreeNode
                    = (ResourceLocationTreeNode) root.getChildAt(index);

            int locsIndex
                    = resourceLocationsList.indexOf(connection.getResourceLocation());
            if (locsIndex < 0) {
                return;
            }

            ResourceLocationTreeNode toRemove
                    = (ResourceLocationTreeNode) typeTreeNode.getChildAt(locsIndex);

            resourceLocationsList.remove(connection);
            typeTreeNode.loadChildren();

            getDefaultModel().nodesWereRemoved(typeTreeNode,
                    new int[]{locsIndex},
                    new Object[]{toRemove});
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTree", e,
                    "Error while removing location " + connection);
        }
    }

    /**
     * Only known server types reach updated; others stop after rootForType's warning.
     */
    public void updateServerConnection(I_ServerConnection serverConnection) {
        ServerRoot serverRoot;
        if ((serverRoot = rootForType(serverConnection.getServerType())) != null) {
            updated(serverRoot, serverRoot.getOrbitServerConnectionList(), serverConnection);
        }
    }

    /**
     * Adds to the local category's list and inserts the matching node.
     */
    public void addedToLocal(ResourceLocation resource) {
        addLocation(browser.getLocal(), browser.getLocal().getResourceLocationList(), resource);
    }

    public void addedToFavorites(ResourceLocation resource) {
        addLocation(browser.getFavorites(), browser.getFavorites().getResourceLocationList(), resource);
    }

    /**
     * Unlike removeConnection, the child index comes from the category's findLocation, which
     * compares children with ResourceLocation.same, not from the list's indexOf. Otherwise it
     * follows the same capture, change, reload and notify order.
     */
    private void removeLocation(I_ResourceLocationNode typeNode,
                                ResourceLocationList resourceLocationsList,
                                ResourceLocation resource) {
        try {
            ResourceLocationTreeNode root
                    = getRoot();

            int index
                    = root.findLocation(typeNode.getResourceLocation());
            if (index < 0) {
                return;
            }

            ResourceLocationTreeNode typeTreeNode
                    = (ResourceLocationTreeNode) root.getChildAt(index);

            int locsIndex
                    = typeTreeNode.findLocation(resource);
            if (locsIndex < 0) {
                return;
            }

            ResourceLocationTreeNode toRemove
                    = (ResourceLocationTreeNode) typeTreeNode.getChildAt(locsIndex);

            resourceLocationsList.remove(resource);
            typeTreeNode.loadChildren();

            getDefaultModel().nodesWereRemoved(typeTreeNode,
                    new int[]{locsIndex},
                    new Object[]{toRemove});
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTree", e,
                    "Error while removing location " + resource);
        }
    }

    /**
     * Only the category row gets nodeChanged, and only when the connection is in the list; its
     * children are not rebuilt, so added or removed entries are not picked up here.
     */
    public void updated(I_ResourceLocationNode typeNode,
                        ServerConnectionList resourceLocationsList,
                        I_ServerConnection connection) {
        try {
            ResourceLocationTreeNode root
                    = getRoot();

            int index
                    = root.findLocation(typeNode.getResourceLocation());
            if (index < 0) {
                return;
            }

            ResourceLocationTreeNode typeTreeNode
                    = (ResourceLocationTreeNode) root.getChildAt(index);

            int locsIndex
                    = resourceLocationsList.indexOf(connection.getResourceLocation());
            if (locsIndex < 0) {
                return;
            }

            getDefaultModel().nodeChanged(typeTreeNode);
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTree", e,
                    "Error while removing location " + connection);
        }
    }

    /**
     * Removes from the local category's list and removes the matching node.
     */
    public void removedFromLocal(ResourceLocation resource) {
        removeLocation(browser.getLocal(), browser.getLocal().getResourceLocationList(), resource);
    }

    public void removedFromFavorites(ResourceLocation resource) {
        removeLocation(browser.getFavorites(), browser.getFavorites().getResourceLocationList(), resource);
    }

    /**
     * Reuses one DefaultTreeCellRenderer for the default look and only replaces the text and
     * sometimes the icon. The text is the location's name, or its location string when the name is
     * null or empty, with the type prepended for OGC locations; type WMS and name Roads give "WMS
     * - Roads". The icon is chosen by comparing that final text with localized category titles, so
     * any node whose text equals a title gets that title's icon.
     */
    private static class CellRenderer
            implements TreeCellRenderer {

        private DefaultTreeCellRenderer delegate
                = new DefaultTreeCellRenderer();

        public CellRenderer() {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
            ResourceLocationTreeNode node
                    = (ResourceLocationTreeNode) value;
            I_ResourceLocationNode locationNode
                    = node.getResourceLocationNode();

            JLabel renderer
                    = (JLabel) delegate.getTreeCellRendererComponent(tree,
                    value, selected, expanded, leaf, row, hasFocus);

            String name
                    = locationNode.getResourceLocation().getName();
            if (name == null || name.length() == 0) {
                name = locationNode.getResourceLocation().getLocation();
            }
            if (OGCUtils.isOGCLocation(locationNode.getResourceLocation())) {
                name = locationNode.getResourceLocation().getType() + " - " + name;
            }

            renderer.setText(name);

            ImageIcon icon
                    = null;
            if (name.equals(Settings.getLanguage("resourcebrowser.workspace.treetitle", "Workspace"))) {
                icon = Resources.getImageIcon("resource_workspace.gif");
            } else if (name.equals(Settings.getLanguage("resourcebrowser.local.treetitle", "Local"))) {
                icon = Resources.getImageIcon("resource_local.gif");
            } else if (name.equals(Settings.getLanguage("torvibex.resourcebrowser.eos", "EOS Servers"))) {
                // The EOS and web server categories share the same icon.
                icon = Resources.getImageIcon("resource_wms.gif");
            } else if (name.equals(Settings.getLanguage("torvibex.resourcebrowser.ogc", "Web Servers"))) {
                icon = Resources.getImageIcon("resource_wms.gif");
            } else if (name.equals(Settings.getLanguage("resourcebrowser.favorites.treetitle", "Favorites"))) {
                icon = Resources.getImageIcon("resource_favorites.gif");
            } else if (name.equals(Settings.getLanguage("resourcebrowser.recent.treetitle", "Recently used"))) {
                icon = Resources.getImageIcon("resource_history.gif");
            }

            // When no title matches, the icon the delegate chose for leaf, open or closed nodes is
            // kept.
            if (icon != null) {
                renderer.setIcon(icon);
            }

            return renderer;
        }
    }

    /**
     * Callbacks receive the wrapped I_ResourceLocationNode; x and y in contextMenu are mouse
     * coordinates relative to the tree.
     */
    public interface SelectionListener {
        void selectionMade(ResourceLocationTree tree,
                           I_ResourceLocationNode selection);

        void contextMenu(ResourceLocationTree tree,
                         I_ResourceLocationNode selection, int x, int y);
    }

    /**
     * Walks parent links up to a node with a null parent, inserting each at the front, so the
     * topmost ancestor comes first; a leaf under a category under the root gives [root, category,
     * leaf]. A null node gives an empty array, which TreePath rejects with
     * IllegalArgumentException.
     */
    public static TreePath getPathForNode(TreeNode node) {
        ArrayList pathList = new ArrayList();
        while (node != null) {
            pathList.add(0, node);
            node = node.getParent();
        }

        return new TreePath(
                pathList.toArray(new TreeNode[0]));
    }
}
