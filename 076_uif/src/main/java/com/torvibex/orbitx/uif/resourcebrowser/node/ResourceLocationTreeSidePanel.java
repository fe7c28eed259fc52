package com.torvibex.orbitx.uif.resourcebrowser.node;

import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.OGCUtils;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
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

/**
 * Provides a tree view of resource locations.
 * <!--
 * Describe: this is basically a JTree with some callback functionality.
 *           Selection listeners are notified of node selections and
 *           context menu requests.
 * -->
 */
public class ResourceLocationTreeSidePanel extends JTree 
implements TreeSelectionListener
{
    // Data members.
    private BrowserSidePanel browser;       // Browser side panel owning the tree.
    /**
     * getRoot returns this reference, the node given to the constructor. Nothing shown updates it
     * if the model's root is changed later.
     */
    private ResourceLocationTreeNode root;  // Root location node.
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    private ArrayList<SelectionListener> selectionListeners;  // Tree selection listeners.

    /**
     * Construct a ResourceLocationTree.
     * @param browser Browser side panel associated with tree.
     * @param root The root node of the tree.
     * @param rootVisibleFlag Indicates if the root should be visible or not.
     */
    public ResourceLocationTreeSidePanel(
					 BrowserSidePanel browser,
					 ResourceLocationTreeNode root,
					 boolean rootVisibleFlag) {
        // The model starts as a DefaultTreeModel, which getDefaultModel relies on when it casts.
        super(new DefaultTreeModel(root));
        this.browser = browser;
        this.root = root;
        setRootVisible(rootVisibleFlag);
        setCellRenderer(new CellRenderer());
        // With single selection, getSelectionPath names the one node that is passed to listeners.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        selectionListeners = new ArrayList<SelectionListener>();
        // The tree listens to its own selections, so every selection change becomes a
        // selectionMade call through refreshTree.
        addTreeSelectionListener(this);
    }

    /**
     * Return root of tree.
     * @return Root node of tree.
     */
    public ResourceLocationTreeNode getRoot() {
        return root;
    }

    /**
     * Return more specific return type for tree model.
     * @return Tree model for the tree.
     */
    public DefaultTreeModel getDefaultModel() {
        // The cast holds only while no model of another type has been set through setModel.
        return (DefaultTreeModel)getModel();
    }

    /** 
     * Add listener for pick events.
     * @param listener Pick event listener.
     */
    public void addSelectionListener(SelectionListener listener) {
        // Null listeners are ignored rather than stored, so the notification loops never call a
        // null entry.
        if (listener == null) {
            return;
        }
        synchronized (selectionListeners) {
            selectionListeners.add(listener);
        }
    }

    /**
     * Remove listener for pick events.
     * @param listener Pick event listener.
     */
    public void removeSelectionListener(SelectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (selectionListeners) {
            // Only the first matching entry is removed, so a listener added twice stays registered
            // once.
            selectionListeners.remove(listener);
        }
    }

    /**
     * Notify the selection listeners of the currently selected node.
     */
    public void refreshTree() {
        // With nothing selected, no listener is called.
        TreePath path = getSelectionPath();
        if (path == null) {
            return;
        }
        ResourceLocationTreeNode node =
            (ResourceLocationTreeNode)path.getLastPathComponent();
        // The size is read once, so listeners added during this notification are not called in
        // this pass.
        int size = selectionListeners == null ? 0 : selectionListeners.size();
        for (int i = 0; i < size; i++) {
            // A listener that throws is logged and skipped, so the remaining listeners are still
            // notified.
            try {
                SelectionListener listener =
                    selectionListeners.get(i);
                listener.selectionMade(this, node.getResourceLocationNode());
            }
            catch (RuntimeException e) {
                Message.printError("ResourceLocationTreeSidePanel", e, "Error during selection event");
            }
        }
    }

    /**
     * React to node selections.
     * @param e The tree selection event.
     */
    public void valueChanged(TreeSelectionEvent e) {
        refreshTree();
    }

    /**
     * Process mouse popup events and only respond if the click event happens
     * on top of a tree node.  It seems that normally you get the event
     * for the enture tree and it needs to be attributed to a row.
     * @param event Mouse event to process.
     */
    public void processMouseEvent(MouseEvent event) {
        // Popup triggers are handled here and never passed to super. The default tree handling
        // only sees other mouse events.
        if (event.isPopupTrigger()) {
		    int x = event.getX();
		    int y = event.getY();
            // The closest row is used, so a click below the last row targets that last row. The
            // result is -1 only when the tree has no rows.
            int row = getClosestRowForLocation( x, y);
            if ( row < 0 ) {
                return;
            }
            // Selecting first fires valueChanged if the selection changes. Listeners then get
            // selectionMade for this row before contextMenu.
            setSelectionRow(row);
            TreePath path = getPathForRow(row);
            ResourceLocationTreeNode node =
                (ResourceLocationTreeNode)path.getLastPathComponent();
            // x and y are passed on in tree component coordinates so listeners can place the menu.
            I_ResourceLocationNode n = node.getResourceLocationNode();
            int size = selectionListeners == null ? 0 : selectionListeners.size();
            for (int i = 0; i < size; i++) {
                try {
                    SelectionListener listener =
                        selectionListeners.get(i);
                    listener.contextMenu(this, n, x, y);
                }
                catch (RuntimeException e) {
                    Message.printError("ResourceLocationTreeSidePanel", e, "Error during selection event");
                }
            }
        }
        else {
            super.processMouseEvent(event);
        }
    }

    /**
     * Reload the tree by refreshing all the nodes in the tree.  If any node in
     * the tree reports a reload is necessary, refresh the tree again.
     */
    public void reload() {
        // Keep track of the nodes that have been updated.  Once
        // everything has been updated once, try again to reset things.
        ArrayList<ResourceLocationTreeNode> updatedNodes = new ArrayList<ResourceLocationTreeNode>();
        // This counts passes only for the long-loop message below. It does not stop the loop.
        int loop_count = 0;
        boolean reloadAgain = false;
        // The loop repeats only when a newly visited node asks for another pass. Each repeat adds
        // a node to updatedNodes, so the loop ends once a pass finds no unseen row that asks
        // again.
        do {
            reloadAgain = false;
            ++loop_count;
            // Always start at top
            int size = getRowCount();
            // Each pass walks visible rows from row 0, because a refresh that returns true may
            // have added or removed rows and shifted the indices.
            for (int i = 0; i < size; i++) {
                TreePath path = getPathForRow(i);
                ResourceLocationTreeNode node =
                    (ResourceLocationTreeNode)path.getLastPathComponent();
                // See if the node has been updated
                if (updatedNodes.contains(node)) {
                    // updatedNodes limits each node to one refresh per reload, even when later
                    // passes revisit its row. Membership is decided by equals.
                    continue;
                }
                updatedNodes.add(node);
                // Refresh the node
                reloadAgain = node.refresh(getDefaultModel());
                if (reloadAgain) {
                    // Breaking here restarts from row 0 with the rows as they are after this
                    // refresh.
                    break;
                }
            }
            // Report an unusually long reload loop
            if (reloadAgain && loop_count > 100) {
                // This only logs, once for each pass beyond 100. The loop keeps going while
                // reloadAgain is true.
                Message.printError("ResourceLocationTreeSidePanel", "Breaking out of tree reload loop");
            }
        }
        while ( reloadAgain );
    }

    /**
     * Reload the tree for the currently selected node by refreshing just the selected
     * nodes in the tree.
     */
    public void reloadSelectedNode() {
        TreePath path = getSelectionPath();
        // With no selection, nothing is refreshed. Here the selected node's request for another
        // pass is ignored.
        if (path != null) {
            ResourceLocationTreeNode node =
                (ResourceLocationTreeNode)path.getLastPathComponent();
            // Refresh the node
            node.refresh(getDefaultModel());
        }
    }

    /**
     * Add a server connection to the list of server connections.
     * @param serverConnection the I_ServerConnection to be added.
     * @return true if the configuration was added, false if not added (probably
     * because it is a duplicate).
     */
    public boolean addServerConnection(I_ServerConnection serverConnection) {
        // Try to get the root location for the tree
        ServerRootSidePanel root = (ServerRootSidePanel)browser.getTopic();
        // The topic must be null or a ServerRootSidePanel; any other type fails the cast above
        // with ClassCastException. With no topic, nothing is added and false is returned.
        if ( root != null ) {
            return addConnectionToList(root.getOrbitServerConnectionList(), serverConnection );
        }
        return false;
    }
    
    /**
     * Find a server connection based on a ResourceLocation.
     * @param location The resource location to find.
     * @return the server connection in the list that matches the location
     */
    public I_ServerConnection findServerConnection(ResourceLocation location) {
        // Try to get the root location for the tree
        ServerRootSidePanel root = (ServerRootSidePanel)browser.getTopic();
        // With no topic this returns null without searching.
        if ( root != null ) {
			return root.getOrbitServerConnectionList().find(location);
        }
        return null;
    }
    
    /**
     * Remove a server connection from the list of server connections it exists in the list.  If it does
     * not exist in the list, don't do anything.
     * @param serverConnection the I_ServerConnection to be removed.
     */
    public void removeServerConnection(I_ServerConnection serverConnection) {
        // Try to get the root location for the tree
        ServerRootSidePanel root = (ServerRootSidePanel)browser.getTopic();
        // With no topic, nothing is removed and the tree is not refreshed.
        if ( root != null ) {
            removeConnectionFromList(root.getOrbitServerConnectionList(), serverConnection );
        }
    }
    
    /**
     * Update a server connection in the list of server connections.
     * @param serverConnection the I_ServerConnection that was updated.
     */
    public void updateServerConnection(I_ServerConnection serverConnection) {
        // Try to get the root location for the tree
        ServerRootSidePanel root = (ServerRootSidePanel)browser.getTopic();
        if ( root != null ) {
            // The whole root is reloaded whichever connection changed.
            updated(root, root.getOrbitServerConnectionList(), serverConnection );
        }
    }
    
    /**
     * Add a ResourceLocation to a local location list.
     * @param resourceLocation ResourceLocation to add.
     */
    public void addedToLocal(ResourceLocation resourceLocation) {
        // The topic is requested but not used here
        browser.getTopic();
        // addLocation skips duplicates and refreshes the tree root when the registry's local list
        // changes.
        addLocation(browser.getRegistry().getLocalLocationList(), resourceLocation);
    }

    /**
     * Remove a ResourceLocation from the local location list.
     * @param resourceLocation ResourceLocation to remove.
     */
    public void removedFromLocal(ResourceLocation resourceLocation) {
        // The topic is requested but not used here
        browser.getTopic();
        removeLocation(browser.getRegistry().getLocalLocationList(), resourceLocation);
    }

    /**
     * Add a ResourceLocation to a favorites location list.
     * @param resourceLocation ResourceLocation to add.
     */
    public void addedToFavorites(ResourceLocation resourceLocation) {
        // The topic is requested but not used here
        browser.getTopic();
        addLocation(browser.getRegistry().getFavoritesLocationList(), resourceLocation);
    }

    /**
     * Remove a ResourceLocation from the favorites location list.
     * @param resourceLocation ResourceLocation to remove.
     */
    public void removedFromFavorites(ResourceLocation resourceLocation) {
        // The topic is requested but not used here
        browser.getTopic();
        removeLocation(browser.getRegistry().getFavoritesLocationList(), resourceLocation);
    }

    /**
     * Add a location (or folder) to the list of locations.
     * @return true if the configuration was added, false if not added (probably
     * because it is a duplicate).
     */
    private boolean addLocation(
				    ResourceLocationList locationList,
				    ResourceLocation location)
    {
        // Detect duplicates...
	if (locationList.contains(location)) {
	    // contains decides what counts as a duplicate, so the list's own equality rules apply.
	    return false;
	}
	try {
	    locationList.add(location);
	    ResourceLocationTreeNode root = getRoot();
	    // The root is refreshed so the new entry appears. If add or refresh throws, false is
	    // returned, though an add that succeeded before a failing refresh stays in the list.
	    root.refresh(getDefaultModel());
	    return true;
	}
	catch (RuntimeException e) {
	    Message.printError("ResourceLocationTreeSidePanel", e, "Error while adding location " + location);
	    return false;
	}
    }
    
    /**
     * Add a I_ServerConnection to a list of connections.
     * @return true if the configuration was added, false if not added (probably
     * because it is a duplicate).
     */
    private boolean addConnectionToList(
				    ServerConnectionList serverConnectionList,
				    I_ServerConnection serverConnection)
    {
        // Detect duplicates...
		if (serverConnectionList.contains(serverConnection)) {
			return false;
		}
		try {
			serverConnectionList.add(serverConnection);
			// Sorting before the refresh makes the tree show connections in name order.
			serverConnectionList.sortByName();
			ResourceLocationTreeNode root = getRoot();
			root.refresh(getDefaultModel());
			return true;
		}
		catch (RuntimeException e) {
			Message.printError("ResourceLocationTreeSidePanel", e, "Error while adding location "
				+ serverConnection.getResourceLocation().getName());
			return false;
		}
    }
    
    /**
     * Remove a location (or folder) from the list of locations.
     */
    private void removeLocation( ResourceLocationList locationList, ResourceLocation location )
    {
        // See if the item is in the list...
    	if ( locationList.contains(location) == false ) {
    	    // An absent entry leaves the tree untouched, with no refresh.
    	    return;
    	}
    	try {
    	    // Remove the location
			locationList.remove ( location );
			// Errors are logged, not returned, so the caller cannot tell whether removal happened.
			ResourceLocationTreeNode root = getRoot();
			root.refresh(getDefaultModel());
    	}
	    catch (RuntimeException e) {
	        Message.printError("ResourceLocationTreeSidePanel", e, "Error while removing location " + location);
	    }
    }
    
    /**
     * Remove a server connection from the list of connections.
     */
    private void removeConnectionFromList( ServerConnectionList serverConnectionList, I_ServerConnection serverConnection )
    {
        // See if the item is in the list...
    	if ( serverConnectionList.contains(serverConnection) == false ) {
    	    return;
    	}
    	try {
    	    // Remove the connection
			serverConnectionList.remove ( serverConnection );
			ResourceLocationTreeNode root = getRoot();
			root.refresh(getDefaultModel());
    	}
	    catch (RuntimeException e) {
	        Message.printError("ResourceLocationTreeSidePanel", e, "Error while removing location " + serverConnection);
	    }
    }

    /**
     * Call when a server connection has been updated, to reload the root node.
     * @param parent Node owning the connection list.
     * @param serverConnectionList List containing the connection.
     * @param serverConnection The updated connection.
     */
    public void updated(I_ResourceLocationNode parent, ServerConnectionList serverConnectionList, I_ServerConnection serverConnection) {
        try {
			// Get the root node
			ResourceLocationTreeNode root = getRoot();
			// Now reload the root node, which should again fill out the tree...
			root.loadChildren();
			// All of the root's children are reloaded, but only the root is reported changed to
			// the model. The parent and list arguments do not narrow this.
			getDefaultModel().nodeChanged(root);
		}
	    catch (RuntimeException e) {
	        Message.printError("ResourceLocationTreeSidePanel", e, "Error while removing location " + serverConnection);
	    }
    }

    /**
     * Return the tree path for a node, built from the node and all of its
     * parents, starting at the top.
     */
    public static TreePath getPathForNode(TreeNode node) {
        // Example: for C under B under root A, the loop prepends C, then B, then A, giving the
        // path A, B, C.
        ArrayList<TreeNode> search_list = new ArrayList<TreeNode>();
        // Search up the path until null is found
        TreeNode searchNode = node;
        while (searchNode != null) {
            // Inserting at index 0 keeps the topmost ancestor first.
            search_list.add(0, searchNode);
            searchNode = searchNode.getParent();
        }
        TreeNode[] search_path_nodes = new TreeNode[0];
        // A zero-length array lets toArray allocate one of the right size and type.
        search_path_nodes = search_list.toArray(search_path_nodes);
        // A null node leaves the list empty, and TreePath rejects an empty array with
        // IllegalArgumentException.
        return new TreePath(search_path_nodes);
    }

    /**
     * Renderer for tree cells, shows the location name of each node.
     */
    private static class CellRenderer implements TreeCellRenderer {
        /**
         * One delegate serves all rows, so the label it returns is reused and its text must be set
         * on every call.
         */
        private DefaultTreeCellRenderer defaultRenderer =
            new DefaultTreeCellRenderer();

        /**
         * Constructor.
         */
        public CellRenderer() {
        }

        /**
         * Return the rendered component.  Currently the default component
         * is returned but with the text set to the location name (or location,
         * if there is no name), prefixed with the type for OGC locations.
         */
        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value, boolean selected,
                boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            // Every value in the tree must be a ResourceLocationTreeNode or this cast fails.
            ResourceLocationTreeNode node = (ResourceLocationTreeNode)value;
            I_ResourceLocationNode locNode =node.getResourceLocationNode();
            // Call the default component to render the tree node
            JLabel rc = (JLabel)defaultRenderer.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);
            // Now change the text of the node to the location name
            String locationName = locNode.getResourceLocation().getName();
            // A null or empty name falls back to the location string.
            if ( (locationName == null) || (locationName.length() == 0) ) {
            	locationName = locNode.getResourceLocation().getLocation();
            }
            String valueString = locationName;
            // Example: an OGC location of type WMS named Roads shows as "WMS - Roads".
            if ( OGCUtils.isOGCLocation(locNode.getResourceLocation()) ) {
            	valueString = locNode.getResourceLocation().getType() + " - " + valueString;
				
            }
            rc.setText(valueString);
            // Additionally, change the icon in the tree depending on the top-level name
            ImageIcon icon = null;
            // Icons are chosen by comparing the final label with the localized titles, so an
            // OGC-prefixed label never gets these icons.
            if ( valueString.equals(Settings.getLanguage("resourcebrowser.workspace.treetitle"))) {
                icon = Resources.getImageIcon("resource_workspace.gif");
			}
            else if ( valueString.equals(Settings.getLanguage("resourcebrowser.local.treetitle"))) {
				icon = Resources.getImageIcon("resource_local.gif");
			}
            // Otherwise the icon set by the default renderer stays.
            if ( icon != null ) {
                rc.setIcon(icon);
            }
            return rc;
        }
    }

    /**
        Interface that must be implemented by classes interested in knowing
        about tree selection.
    */
    public interface SelectionListener {

        /**
            Triggered after a selection has been made.
            @param tree ResourceLocationTreeSidePanel that generated the pick
            event.
            @param resourceLocationNode Information about the node that was selected.
        */
        public void selectionMade(ResourceLocationTreeSidePanel tree,
				  I_ResourceLocationNode resourceLocationNode);

        /**
            Triggered after a context menu is requested (e.g., in response
            to a right-mouse click).
            @param tree ResourceLocationTreeSidePanel that generated the pick
            event.
            @param info Information about the node that was selected.
            @param x Horizontal mouse position in component coordinates.
            @param y Vertical mouse position in component coordinates.
        */
        public void contextMenu(ResourceLocationTreeSidePanel tree,
				I_ResourceLocationNode info, int x, int y);
    }
}
