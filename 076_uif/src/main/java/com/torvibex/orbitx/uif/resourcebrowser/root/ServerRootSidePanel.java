/*
 * Presents the stored server connections as one node in the resource browser tree and manages
 * adding, editing and removing them. Each call to getChildren wraps the entries of the shared
 * ServerConnectionList in new ServerSidePanel nodes. The add, edit and remove ToolActions created
 * in the constructor report back to actionPerformed through the ToolAction.Listener interface.
 * Their enabled states are recomputed from the BrowserSidePanel's current selection whenever the
 * resource list, a tree menu, a selection or a context menu is requested. Connection changes are
 * pushed into the browser's resource location tree rather than into the list directly.
 */
package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerSidePanel;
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

public class ServerRootSidePanel implements I_ResourceLocationNode, 
		ResourceLocationTreeSidePanel.SelectionListener, ToolAction.Listener {
	/**
	 * Supplies the current tree selection, the parent window, the resource actions and the
	 * resource location tree that the action handlers work with.
	 */
	private BrowserSidePanel browserSidePanel;
	
	/** Root name. */
	private String rootName;
	private String[] serverTypes;
	private I_ResourceLocationNode parent;
	/**
	 * Backs both getChildren and isLeaf, so the node's children follow whatever this list holds at
	 * the time of each call.
	 */
	private ServerConnectionList serverConnectionList;

    /**
     * Built lazily by getTableMenu and reused on later calls.
     */
    private JPopupMenu tableMenu;
    
    /**
     * Both tree menus are created together on the first getTreeMenu call; only this field is
     * null-checked, so the edit/remove menu always exists once this one does.
     */
    private JPopupMenu addTreeMenu;
    private JPopupMenu editRemoveTreeMenu;
    
    private int[] tableColumns = new int[] {10};

    private ToolAction addAction;
    private ToolAction removeAction;
    private ToolAction editAction;
    
    /**
	 * Create a ServerRootSidePanel from the array of possible server types 
	 */
	public ServerRootSidePanel(String[] serverTypes, BrowserSidePanel browserSidePanel,
			I_ResourceLocationNode parent, 
			String rootName, ServerConnectionList serverConnectionList) {
		this.serverTypes = serverTypes;
		this.browserSidePanel = browserSidePanel;
		this.parent = parent;
        this.rootName = rootName;
        this.serverConnectionList = serverConnectionList;
        
        // All three actions name this object as their listener, so each one reaches
        // actionPerformed, where they are told apart by reference.
        addAction = ToolActionFactory.create("", 
        		"resourcebrowser.treemenu.add", "Add", "", this);

        removeAction = ToolActionFactory.create("", 
        		"resourcebrowser.treemenu.remove", "Remove", "", this);
        
        editAction = ToolActionFactory.create("", 
        		"resourcebrowser.treemenu.edit", "Edit", "", this);
	}
	
	/**
	 * Get the array of possible server types
	 * @return array of server types
	 */
	public String[] getServerTypes() {
		return serverTypes;
	}
	
	/**
	 * Overrides {@link I_ResourceLocationNode#getParent()}.
	 */
	public I_ResourceLocationNode getParent() {
		return parent;
	}

	/**
	 * Overrides {@link I_ResourceLocationNode#getResourceLocation()}.
	 */
	public ResourceLocation getResourceLocation() {
		// Uses the root name as both the location name and its display text, building a new
		// location on each call.
		return new ResourceLocation("OTHER", rootName, rootName);
	}

	/**
	 * Overrides {@link I_ResourceLocationNode#getResourceList()}
	 */
	public ResourceList getResourceList() {
		// Recomputes action states as a side effect; the root itself holds no resources, so the
		// returned list is always empty.
		updateActionStates();
		return new ResourceList();
	}

	/**
	 * Starts with all three actions disabled. A ServerSidePanel selection enables add, edit and
	 * remove, and a selection of this root type enables only add. No selection, or any other node
	 * type, leaves all three disabled.
	 */
	private void updateActionStates() {
		addAction.setEnabled(false);
		editAction.setEnabled(false);
		removeAction.setEnabled(false);		
		
    	I_ResourceLocationNode selectedResourceLocationNode = 
    		browserSidePanel.getSelectedResourceLocationNode();
    	
    	if (selectedResourceLocationNode == null) {
    		return;
    	}
    	
		if (selectedResourceLocationNode instanceof ServerSidePanel) {
			addAction.setEnabled(true);
			editAction.setEnabled(true);
			removeAction.setEnabled(true);
    	}
		else if  (selectedResourceLocationNode instanceof ServerRootSidePanel) {
			addAction.setEnabled(true);
			editAction.setEnabled(false);
			removeAction.setEnabled(false);
		}
	}

	/**
	 * Overrides {@link I_ResourceLocationNode#getChildren()}
	 */
	public I_ResourceLocationNode[] getChildren() {
		// Builds one new ServerSidePanel per connection on every call, in list order, each with
		// this root as its parent; an empty list yields an empty array.
		I_ServerConnection[] serverConnectionArray = serverConnectionList.list();
		
		ServerSidePanel[] serverSidePanelArray = 
			new ServerSidePanel[serverConnectionArray.length];
		for (int i = 0; i < serverConnectionArray.length; i++) {
			serverSidePanelArray[i] = 
				new ServerSidePanel(serverConnectionArray[i], this);
		}
		
		return serverSidePanelArray;
	}

	public I_ResourceLocationNode getNode() {
		return this;
	}

	public ServerConnectionList getOrbitServerConnectionList() {
		return serverConnectionList;
	}

	public ToolAction getAddAction() {
		return addAction;
	}

	public ToolAction getEditAction() {
		return editAction;
	}

	public ToolAction getRemoveAction() {
		return removeAction;
	}

	public JComponent getBrowserComponent() {
		return browserSidePanel.getComponent();
	}	
	
	/**
	 * Gets the popup menu that is displayed on the resource table.
	 * 
     * @return JPopupMenu
	 */
	public JPopupMenu getTableMenu() {
		// Created once; the four workspace and favorites actions come from the browser panel and
		// are added in this order.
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
	 * Gets the popup menu that is displayed on the folder tree.
	 * 
     * @return JPopupMenu.
	 */	
	public JPopupMenu getTreeMenu(boolean addMenu) {
		if (addTreeMenu == null) {
			addTreeMenu = OrbitComponents.createPopupMenu();
			editRemoveTreeMenu = OrbitComponents.createPopupMenu();
			
			// The add menu holds only the add action, while edit and remove share the second menu.
			addAction.addTo(addTreeMenu, true, true, false);
			
			editAction.addTo(editRemoveTreeMenu);
			removeAction.addTo(editRemoveTreeMenu);
		}
		
		// Runs on every call, not only the first, so the returned menu reflects the selection at
		// the moment it is requested.
		updateActionStates();
		
		if (addMenu) {
	    	return addTreeMenu;
		}
		else {
	    	return editRemoveTreeMenu;		
		}
	}

	/**
	 * Handles the add, remove and edit server connection actions.
	 * 
	 * @param toolAction the action that was performed.
	 */
	public void actionPerformed(ToolAction toolAction) {
		// Actions are matched by reference against the three fields set in the constructor; any
		// other action does nothing.
		if (toolAction == addAction) {
			try {
				Window w = browserSidePanel.getParentWindow();
				
				// Create a new ServerConnection instance.
				I_ServerConnection newServerConnection = ServerConnection.create(
					browserSidePanel.getOrbitClient(), serverTypes[0], "", "", null);
				
				// Allow the user to edit the new ServerConnection instance.
				// If the user completed entering the information....
				if (newServerConnection.edit(w, 
						Settings.getLanguage("uif.resourcebrowser.server.addogc.title",
								"Add OGC Connection"))) {
					// A false result means the tree did not accept the connection. The code then
					// looks up an existing connection with the same resource location so the error
					// dialog can name it.
					if (! browserSidePanel.getResourceLocationTree().addServerConnection(
							newServerConnection)) {							
						Message.printDebug("ServerRootSidePanel", "Failed to add connection : "+
								newServerConnection);
						
						I_ServerConnection existingServerConnection =
							browserSidePanel.getResourceLocationTree().findServerConnection(
								newServerConnection.getResourceLocation());

						Message.printDebug("ServerRootSidePanel", 
							"Existing connection : "+ existingServerConnection);
						
						JComponent component = browserSidePanel.getComponent();
						
						// Stays "default" when no existing connection is found or it has no data
						// set location. For example, an existing connection whose data set
						// location has the user name "admin" produces a message ending "named
						// 'admin' to contact this server."
						String userName = "default";
						
						if (existingServerConnection != null) {
							if (existingServerConnection.getDataSetLocation() != null) {
								userName = existingServerConnection.getDataSetLocation().getUserName();
							}
						}
						
						String message = Settings.getLanguage("resourcebrowser.add_server.error.dialog.message1",
								"A connection to this server already exists.\nTry opening the connection named") +
							" '" + userName + "' " +
							Settings.getLanguage("resourcebrowser.add_server.error.dialog.message2",
								"to contact this server.");
						
						String errorTitle = Settings.getLanguage("resourcebrowser.add_server.error.dialog.title",
								"Add Server");
						
						MessageDialog.showErrorDialog(component, message, errorTitle);						
					}
				}				
			}
			catch (Exception e) {
				// Any exception while creating, editing or adding the connection is logged
				// together with the first server type, and the handler ends without showing a
				// dialog.
				Message.printError("ServerRootSidePanel", e, 
					"Error while creating server of type "+
					serverTypes[0] + ".");
				return;				
			}
		}
		else if (toolAction == removeAction) {
			I_ResourceLocationNode selectedResourceLocationNode = 
	    		browserSidePanel.getSelectedResourceLocationNode();
	    	
	    	// Determine whether any rows were selected by the user.
	    	if (selectedResourceLocationNode == null) {
	            return;
	    	}
	    	
	    	// The cast expects a server node; updateActionStates enables remove only while a
	    	// ServerSidePanel is selected.
	    	ServerSidePanel serverSidePanel = (ServerSidePanel) selectedResourceLocationNode;
				
			// Logoff from the selected server connection.
			I_ServerConnection serverConnection = serverSidePanel.getConnection();
			
			// The connection is logged off before it is taken out of the tree.
			serverConnection.logoff();				

			// Delete the selected server connection.
			browserSidePanel.getResourceLocationTree().removeServerConnection(
				serverSidePanel.getConnection());
			
			int rowCount = browserSidePanel.getResourceLocationTree().getRowCount();

			// If the tree still has rows, the selection moves to row 0; when the tree is empty,
			// nothing is selected.
			if (rowCount > 0) {
				browserSidePanel.getResourceLocationTree().setSelectionRow(0);
			}
		}
		else if (toolAction == editAction) {
			I_ResourceLocationNode selectedResourceLocationNode = 
	    		browserSidePanel.getSelectedResourceLocationNode();
	    	
	    	// Determine whether any rows were selected by the user.
	    	if (selectedResourceLocationNode == null) {
	            return;
	    	}
	    	
	    	ServerSidePanel serverSidePanel = (ServerSidePanel) selectedResourceLocationNode;
				
			// Allow the user to edit the connection.
			serverSidePanel.getConnection().edit(browserSidePanel.getComponent(), 
				Settings.getLanguage("uif.resourcebrowser.server.editogc.title",
				"Edit OGC Connection"));		
			
			// The tree is refreshed with the connection whether or not the edit dialog was
			// completed, because the result of edit is not checked.
			browserSidePanel.getResourceLocationTree().updateServerConnection(
				serverSidePanel.getConnection());			
		}
	}

	/**
	 * Overrides {@link I_ResourceLocationNode#isLeaf()}
	 */
	public boolean isLeaf() {
		// A root with zero connections reports itself as a leaf, and any connection makes it
		// expandable.
		if (serverConnectionList.size() == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Overrides {@link I_ResourceLocationNode#getTableColumns()}
	 */
	public int[] getTableColumns() {
		// Returns the shared array itself, so a caller that changes it also changes what later
		// calls return.
		return tableColumns;
	}

	/**
	 * Selection changes and context-menu requests only refresh action states; the source, node and
	 * coordinate arguments are not used.
	 */
	public void selectionMade(ResourceLocationTreeSidePanel source, I_ResourceLocationNode node) {
		updateActionStates();
	}

	public void contextMenu(ResourceLocationTreeSidePanel source, I_ResourceLocationNode node,
			int x, int y) {
		updateActionStates();
	}
}
