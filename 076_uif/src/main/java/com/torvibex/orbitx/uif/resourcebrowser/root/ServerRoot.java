package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.Server;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * ServerRoot of the Browser.
 */
public class ServerRoot implements I_ResourceLocationNode, ToolAction.Listener {

    /**
     * Table column index of the Table.
     */
    private int[] tableColumns = {10};
    /**
     * Parent I_ResourceLocationNode.
     */
    private I_ResourceLocationNode parentNode;
    /**
     * Browser.
     */
    private Browser browser;
    /**
     * Server Type (OGC Server).
     */
    private String[] serverTypes;
    /**
     * Name of the node.
     */
    private String name;
    /**
     * ServerConnectionList.
     */
    private ServerConnectionList connectionList;
    /**
     * JPopupMenu for the Table.
     */
    private JPopupMenu tableMenu;
    /**
     * JPopupMenu for the JTree.
     */
    private JPopupMenu serverTreeMenu, connectionTreeMenu;
    /**
     * Action to add a server.
     */
    private ToolAction addAction;
    /**
     * Action to remove a server.
     */
    private ToolAction removeAction;
    /**
     * Action to edit a server.
     */
    private ToolAction editAction;

    /**
     * Default constructor.
     * @param serverTypes Server Type (OGC Server).
     * @param browser Browser.
     * @param parentNode Parent I_ResourceLocationNode.
     * @param name Name of the node.
     * @param connectionList ServerConnectionList.
     */
    public ServerRoot(String[] serverTypes, Browser browser, I_ResourceLocationNode parentNode, String name,
            ServerConnectionList connectionList) {
        // The array is kept by reference. Only its first entry is ever used, as the type of a
        // newly added connection.
        this.serverTypes = serverTypes;
        this.browser = browser;
        this.parentNode = parentNode;
        this.name = name;
        this.connectionList = connectionList;
        // All three actions report to this object. actionPerformed tells them apart by identity,
        // so these fields must not be replaced after construction.
        addAction = ToolActionFactory.create("", "resourcebrowser.treemenu.add", "Add", "", this);
        removeAction = ToolActionFactory.create("", "resourcebrowser.treemenu.remove", "Remove", "", this);
        editAction = ToolActionFactory.create("", "resourcebrowser.treemenu.edit", "Edit", "", this);
    }

    /**
     * Returns the Server Type (OGC Server).
     * @return String[]
     */
    public String[] getServerTypes() {
        return serverTypes;
    }

    /**
     * Returns the parent I_ResourceLocationNode.
     * @return I_ResourceLocationNode.
     */
    public I_ResourceLocationNode getParent() {
        return parentNode;
    }

    /**
     * Returns the ResourceLocation of the ServerRoot.
     * @return ResourceLocation.
     */
    public ResourceLocation getResourceLocation() {
        // Each call builds a new ResourceLocation that uses name for both of its name arguments.
        return new ResourceLocation("OTHER", name, name);
    }

    /**
     * Returns a Empty ResourceList.
     * @return ResourceList.
     */
    public ResourceList getResourceList() {
        // Each call returns a new empty list, so anything added to it is not kept.
        return new ResourceList();
    }

    /**
     * Return its ServerConnection I_ResourceLocationNode.
     * @return I_ResourceLocationNode[].
     */
    public I_ResourceLocationNode[] getChildren() {
        // Get all the connections.
        I_ServerConnection[] connections = connectionList.list();
        // One new Server node is made per connection on every call, in list order.
        Server[] servers = new Server[connections.length];
        // Instantiate a new Server node for each connection.
        for (int i = 0; i < connections.length; i++) {
            servers[i] = new Server(connections[i], this);
        }
        return servers;
    }

    /**
     * Returns the ServerRoot.
     * @return ServerRoot
     */
    public I_ResourceLocationNode getNode() {
        return this;
    }

    /**
     * Returns the ServerConnectionList.
     * @return ServerConnectionList
     */
    public ServerConnectionList getOrbitServerConnectionList() {
        return connectionList;
    }

    /**
     * Returns the component of the Browser.
     * @return JComponent
     */
    public JComponent getBrowserComponent() {
        return browser.getComponent();
    }

    /**
     * Returns a JPopupMenu for the Table.
     * @return JPopupMenu.
     */
    public JPopupMenu getTableMenu() {
        if (tableMenu == null) {
            tableMenu = OrbitComponents.createPopupMenu();
            browser.getResourceActions().getAddToWorkspace().addTo(tableMenu);
            browser.getResourceActions().getAddToFavorites().addTo(tableMenu);
        }
        return tableMenu;
    }

    /**
     * Returns a JTree JPopupMenu for the ServerRoot or a Server node.
     * @param isRoot Whether the menu is asked for the root node.
     * @return JPopupMenu.
     */
    public JPopupMenu getTreeMenu(boolean isRoot) {
        // Both menus are created together, so checking serverTreeMenu alone also covers
        // connectionTreeMenu.
        if (serverTreeMenu == null) {
            serverTreeMenu = OrbitComponents.createPopupMenu();
            connectionTreeMenu = OrbitComponents.createPopupMenu();
            // The root menu holds only Add. Edit and Remove go to the menu shown for server
            // connections.
            addAction.addTo(serverTreeMenu, true, true, false);
            editAction.addTo(connectionTreeMenu);
            removeAction.addTo(connectionTreeMenu);
        }
        // Add is offered on the root. Edit and Remove are offered on any other node.
        if (isRoot) {
            return serverTreeMenu;
        } else {
            return connectionTreeMenu;
        }
    }

    /**
     * Called by every tool actions.
     * @param action ToolAction the user clicked.
     */
    @Override
    public void actionPerformed(ToolAction action) {
        if (action == addAction) {
            try {
                // serverTypes must hold at least one entry. The new connection is added only when
                // edit returns true; if addServerConnection refuses it, the existing connection
                // for the same location is named in an error dialog.
                Window window = browser.getParentWindow();
                // Server Connection to add.
                I_ServerConnection conn = ServerConnection.create(browser.getOrbitClient(), serverTypes[0], "", "", null);
                // Open the interface to edit the connection.
                if (conn.edit(window,
                        Settings.getLanguage("uif.resourcebrowser.server.addogc.title", "Add OGC Connection"))) {
                    // Add the server into the ResourceTree.
                    boolean ok = browser.getResourceLocationTree().addServerConnection(conn);
                    // If the connection wasn't added.
                    if (!ok) {
                        // Get the ServerConnection that is conflicting.
                        I_ServerConnection c = browser.getResourceLocationTree().findServerConnection(conn.getResourceLocation());
                        // Create the title of the error.
                        String title = Settings.getLanguage("resourcebrowser.add_server.error.dialog.title", "Add Server");
                        // Create the Message of the error.
                        String msg0 = Settings.getLanguage("resourcebrowser.add_server.error.dialog.message1",
                                "A connection to this server already exists.\nTry opening the connection named");
                        // The message is assembled as msg0 + " 'name' " + msg1, where name is the
                        // user name of the connection that is already present.
                        String msg1 = Settings.getLanguage("resourcebrowser.add_server.error.dialog.message2",
                                "to contact this server.");
                        // Build the complete message of the error.
                        String msg = msg0 + " '" + c.getDataSetLocation().getUserName() + "' " + msg1;
                        // Print the error dialog.
                        MessageDialog.showErrorDialog(browser.getComponent(), msg, title);
                    }
                }

            } catch (Exception ex) {
                // Any exception from creating, editing or adding the connection is reported here
                // instead of reaching the action caller.
                Message.printError("ServerRoot", ex, "Error while creating server of type "
                        + serverTypes[0] + ".");
            }

        } else if (action == removeAction) {
            // Selected node from the JTree.
            I_ResourceLocationNode node = browser.getSelectedResourceLocationNode();
            // Nothing selected.
            if (node == null) {
                // With nothing selected, Remove does nothing.
                return;
            }
            // The selected node must be a Server, or the cast throws. The connection is logged off
            // before it is removed from the tree.
            Server server = (Server) node;
            // Disconnect the server connection.
            server.getConnection().logoff();
            // Remove the connection from the tree.
            browser.getResourceLocationTree().removeServerConnection(server.getConnection());

        } else if (action == editAction) {
            // Selected node from the JTree.
            I_ResourceLocationNode node = browser.getSelectedResourceLocationNode();
            // Nothing selected.
            if (node == null) {
                // With nothing selected, Edit does nothing.
                return;
            }
            // The selected node must be a Server. The result of edit is ignored, so
            // updateServerConnection runs even when the dialog is closed without changes.
            Server server = (Server) node;
            // Open the interface to edit the connection.
            server.getConnection().edit(browser.getComponent(),
                    Settings.getLanguage("uif.resourcebrowser.server.editogc.title", "Edit OGC Connection"));
            // Update the connection in the tree.
            browser.getResourceLocationTree().updateServerConnection(server.getConnection());
        }
    }
    
    /**
     * This is a leaf only while the connection list is empty.
     */
    @Override
    public boolean isLeaf() {
        if (connectionList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A single column, returned as the field itself.
     */
    public int[] getTableColumns() {
        return tableColumns;
    }
}
