/*
 * Builds one library side-bar browser. The constructor makes the actions, the hidden parent node,
 * the filtered resource table and the table tool bar. setupTopic or setupServerTopic then picks
 * the topic node and builds the location tree and tree tool bar around it. Tree selections arrive
 * in selectionMade, which loads the node's columns and resource list into the table model, and the
 * tool actions arrive in actionPerformed. Adding to and removing from the workspace go through the
 * registry's workspace list, which every panel shares.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserRegistry;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceListRefresh;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.root.FavoritesSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.LocalSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.RecentlyUsedSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.WorkspaceSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.table.ResourceTableModel;
import com.torvibex.orbitx.uif.resourcebrowser.table.ResourceTableSidePanel;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The side-panel twin of the {@link Browser}: a resource browser for one topic of the library
 * side bar (local files, a server type, favorites or recently used), with the location tree
 * above the resource table. The topic is set with setupTopic or setupServerTopic, then init and
 * selectTopicNode are called. The lists are those of the registry, shared by all library panels.
 */
public final class BrowserSidePanel implements ResourceLocationTreeSidePanel.SelectionListener, ToolAction.Listener {

	/**
	 * Library topic key; setupTopic compares it with fixed strings to choose the topic node.
	 */
	private final String typeBrowser;
	private final ResourceBrowserRegistry registry;
	private final I_OrbitClient orbitClient;
	private final ResourceFilter resourceFilter;
	private final DataSetList dataSetList;
	/** Parent of the topic, which is the root of the tree */
	private final CustomNode customNode;
	/**
	 * Replaced on every rebuildTree and null until a topic is set up; listeners and tool bars are
	 * attached to each new tree.
	 */
	private ResourceLocationTreeSidePanel resourceLocationTree;
	private final ResourceTableSidePanel resourceTable;
	private final JScrollPane resourceScrollPane;
	/**
	 * Rebuilt together with each tree, so it is also null until a topic is set up.
	 */
	private TreeToolBarSidePanel treeToolBar;
	private final TableToolBarSidePanel tableToolBar;
	private final ToolAction refreshAction;
	private final ToolAction refreshTreeAction;
	private final ToolAction refreshTableAction;
	private final ToolAction browseAction;
	private final ToolAction typePathAction;
	/**
	 * Root node of the tree; contextMenu compares nodes with it by identity to ask for the root's
	 * menu.
	 */
	private I_ResourceLocationNode topic;
	/**
	 * Last node selected or right-clicked in the tree; a node without a parent is never stored.
	 * reloadTable does nothing while this is null.
	 */
	private I_ResourceLocationNode selectedResourceLocationNode;
	/**
	 * Made at most once, by init, and only for a workspace topic.
	 */
	private OrbitClientResourceListSidePanel workspaceBinding;
	private Window parentWindow;

	/**
	 * @param typeBrowser The library topic ("LIBRARY_RESOURCE_FILES", "LIBRARY_RESOURCE_SERVER",
	 * "LIBRARY_RESOURCE_WEB", "LIBRARY_RESOURCE_FAVORITES" or "LIBRARY_RESOURCE_RECENTS").
	 * @param registry The shared lists of resources, locations and server connections.
	 * @param orbitClient The client in which workspace resources are opened.
	 * @param resourceFilter The resource filter, or null.
	 * @param dataSetList The data set list of the workspace.
	 */
	public BrowserSidePanel(String typeBrowser, ResourceBrowserRegistry registry, I_OrbitClient orbitClient,
			ResourceFilter resourceFilter, DataSetList dataSetList) throws Exception {
		this.typeBrowser = typeBrowser;
		this.registry = registry;
		this.orbitClient = orbitClient;
		this.resourceFilter = resourceFilter;
		this.dataSetList = dataSetList;

		// Every action reports to this panel's actionPerformed, which tells them apart by
		// identity.
		refreshAction = ToolActionFactory.create("", "resourcebrowser.action.refresh", "Refresh", "Refresh", this);
		refreshTreeAction = ToolActionFactory.create("", "resourcebrowser.action.refresh.tree", "Refresh", "Refresh the tree", this);
		refreshTableAction = ToolActionFactory.create("", "resourcebrowser.action.refresh.table", "Refresh", "Refresh the table", this);
		browseAction = ToolActionFactory.create("", "resourcebrowser.action.browse", "Browse", "Add a folder to browse", this);
		typePathAction = ToolActionFactory.create("", "resourcebrowser.action.typepath", "Type Path", "Type the path of a folder to browse", this);

		// Hidden parent handed to every topic node; the tree's root node wraps the topic, not this
		// node.
		customNode = new CustomNode(new ResourceLocation("OTHER", "Resources", "Resources"), new ResourceList(), null, new I_ResourceLocationNode[0]);

		resourceTable = new ResourceTableSidePanel(this);
		// The table starts filtered; enableFilter(false) later removes the filter from the model.
		resourceTable.getResourceTableModel().setFilter(resourceFilter);
		resourceScrollPane = OrbitComponents.createScrollPane(resourceTable);

		tableToolBar = new TableToolBarSidePanel(this);
	}

	/*
	 * Topic
	 */

	/**
	 * Makes the topic of the library type: local files, favorites or recently used.
	 */
	public void setupTopic() {
		// Any type other than favorites, recents or workspace, the files type included, gets the
		// local locations topic.
		if (typeBrowser.equals("LIBRARY_RESOURCE_FAVORITES")) {
			topic = new FavoritesSidePanel(this, customNode, registry.getFavoritesList(), registry.getFavoritesLocationList());
		} else if (typeBrowser.equals("LIBRARY_RESOURCE_RECENTS")) {
			topic = new RecentlyUsedSidePanel(this, customNode, registry.getRecentlyUsedList());
		} else if (typeBrowser.equals("LIBRARY_RESOURCE_WORKSPACE")) {
			topic = new WorkspaceSidePanel(this, customNode, registry.getWorkspaceList());
		} else {
			topic = new LocalSidePanel(this, customNode, registry.getLocalLocationList());
		}
		// The tree is rebuilt because it is made around the topic as its root.
		rebuildTree();
	}

	/**
	 * Makes a server topic for the server types ("EOS", or "WMS", "WFS", "WMTS").
	 */
	public void setupServerTopic(String[] serverTypes) {
		// Only the first type decides the list. "EOS" first uses the EOS connections; any other
		// first type, or an empty array, uses the web connections and the OGC name.
		boolean eos = serverTypes.length > 0 && serverTypes[0].equals("EOS");
		ServerConnectionList connections = eos ? registry.getEOSLocationList() : registry.getWebLocationList();
		String name = eos ? Settings.getLanguage("torvibex.resourcebrowser.eos", "EOS") : Settings.getLanguage("torvibex.resourcebrowser.ogc", "OGC");
		ServerRootSidePanel serverRoot = new ServerRootSidePanel(serverTypes, this, customNode, name, connections);
		topic = serverRoot;
		rebuildTree();
		// Added after rebuildTree, which makes a new tree, so the server root hears selections on
		// the tree actually shown, after this panel and the table tool bar.
		resourceLocationTree.addSelectionListener(serverRoot);
	}

	/**
	 * A workspace topic opens in the client the resources added to the workspace list, as the
	 * browser's workspace topic does; the other topics only add to that list (a second binding of
	 * the list would add each opened data set to it again).
	 */
	public void init() {
		// Repeated init calls reuse the binding made by the first one.
		if (workspaceBinding == null && topic instanceof WorkspaceSidePanel) {
			workspaceBinding = new OrbitClientResourceListSidePanel(orbitClient, registry.getWorkspaceList(), this);
		}
		// Needs a topic set up first, since the tree only exists after rebuildTree.
		resourceLocationTree.reload();
	}

	/**
	 * Selects the topic in the tree, which shows its resources in the table.
	 */
	public void selectTopicNode() {
		// Works through the tree's selection listeners, so the table is filled by selectionMade.
		resourceLocationTree.setSelectionRow(0);
	}

	public I_ResourceLocationNode getTopic() {
		return topic;
	}

	/**
	 * Makes the location tree with the topic as its root, as the tool bars read it.
	 */
	private void rebuildTree() {
		resourceLocationTree = new ResourceLocationTreeSidePanel(this, new ResourceLocationTreeNode(null, topic), true);
		resourceLocationTree.addSelectionListener(this);
		resourceLocationTree.addSelectionListener(tableToolBar);
		treeToolBar = new TreeToolBarSidePanel(this);
	}

	/*
	 * Accessors
	 */

	public String getTypeBrowser() {
		return typeBrowser;
	}

	public ResourceBrowserRegistry getRegistry() {
		return registry;
	}

	public I_OrbitClient getOrbitClient() {
		return orbitClient;
	}

	public DataSetList getDataSetList() {
		return dataSetList;
	}

	public ResourceFilter getResourceFilter() {
		return resourceFilter;
	}

	/**
	 * The component shown for the resources (the scroll pane of the table); the library side
	 * panel lays out the tree and the table itself.
	 */
	public JComponent getComponent() {
		return resourceScrollPane;
	}

	public void setParentWindow(Window parentWindow) {
		this.parentWindow = parentWindow;
	}

	public Window getParentWindow() {
		return parentWindow;
	}

	public ResourceLocationTreeSidePanel getResourceLocationTree() {
		return resourceLocationTree;
	}

	public ResourceTableSidePanel getResourceTable() {
		return resourceTable;
	}

	public JScrollPane getResourceScrollPane() {
		return resourceScrollPane;
	}

	public TableToolBarSidePanel getTableToolBar() {
		return tableToolBar;
	}

	public TreeToolBarSidePanel getTreeToolBar() {
		return treeToolBar;
	}

	/**
	 * Both action sets are the tool bars themselves: the table tool bar serves the resources and
	 * the tree tool bar serves the locations.
	 */
	public I_ResourceActions getResourceActions() {
		return tableToolBar;
	}

	public I_ResourceLocationActions getResourceLocationActions() {
		return treeToolBar;
	}

	public ToolAction getRefreshAction() {
		return refreshAction;
	}

	public ToolAction getRefreshTreeAction() {
		return refreshTreeAction;
	}

	public ToolAction getRefreshTableAction() {
		return refreshTableAction;
	}

	public ToolAction getBrowseAction() {
		return browseAction;
	}

	public ToolAction getTypePathAction() {
		return typePathAction;
	}

	public I_ResourceLocationNode getSelectedResourceLocationNode() {
		return selectedResourceLocationNode;
	}

	public Resource[] getSelectedResources() {
		return resourceTable.getSelectedResources();
	}

	/*
	 * Workspace
	 */

	/**
	 * Adds a resource to the workspace (which opens it). A local file must exist, not be empty
	 * and be accepted by the filter.
	 * @return false if impossible
	 */
	public boolean addToWorkspace(Resource resource) {
		try {
			CursorManager.setBusyCursor();
			// The existence, size and filter checks apply only to local resources; other resources
			// go straight to the workspace list.
			if (resource.getLocation().getType().equalsIgnoreCase("LOCAL")) {
				// The checks use the resource name part of the data set name.
				String path = new ExtendedResourceName(resource.getDataSetName()).getResourceName();
				boolean isFilePath = !(path.indexOf('/') < 0 && path.indexOf('\\') < 0 || path.indexOf("://") >= 0);
				// Each failed check shows an error and returns false; the finally block still
				// clears the busy cursor.
				if (isFilePath && !new File(path).exists()) {
					MessageDialog.showErrorDialog(parentWindow, "Dataset " + path + "  is not accessible", "Error");
					return false;
				}
				if (isFilePath && new File(path).length() == 0) {
					MessageDialog.showErrorDialog(parentWindow, "Dataset " + path + " is empty", "Error");
					return false;
				}
				if (resourceFilter != null && !resourceFilter.accepts(resource)) {
					MessageDialog.showErrorDialog(parentWindow, "Dataset " + resource.getDataSetName() + " is not accepted", "Error");
					return false;
				}
			}
			Resource.updateFilesystemProperties(resource);
			ResourceList workspace = registry.getWorkspaceList();
			// A data set open already (dropped, or opened from a file dialog) is listed under its
			// own location; a second resource for it would outlive its closing and keep it out.
			if (!workspace.contains(resource) && orbitClient.findDataSet(resource.getDataSetName()) == null) workspace.add(resource);
			return true;
		} catch (RuntimeException rex) {
			MessageDialog.showErrorDialog(parentWindow, "Error while adding dataset " + resource.getDataSetName(), "Error");
			Message.printError("BrowserSidePanel", rex, "Error while adding resource");
			return false;
		} finally {
			CursorManager.clearBusyCursor();
		}
	}

	/**
	 * Removes a resource from the workspace (which closes it).
	 */
	public boolean removeFromWorkspace(Resource resource) {
		try {
			CursorManager.setBusyCursor();
			// Removal from the shared list is all this does; the result is true unless the list
			// throws a runtime error.
			registry.getWorkspaceList().remove(resource);
			return true;
		} catch (RuntimeException rex) {
			Message.printError("BrowserSidePanel", rex, "Error while removing resource");
			return false;
		} finally {
			CursorManager.clearBusyCursor();
		}
	}

	/*
	 * Table and tree
	 */

	/**
	 * Applies the resource filter to the table, or shows all resources.
	 */
	public void enableFilter(boolean enabled) {
		ResourceTableModel model = resourceTable.getResourceTableModel();
		// Disabling sets a null filter on the model; the row count event makes the table show the
		// new set of rows.
		model.setFilter(enabled ? resourceFilter : null);
		model.fireRowCountUpdate();
	}

	public void reloadTree() {
		// Reloads the selected node's content, then the whole tree model so the display follows.
		resourceLocationTree.reloadSelectedNode();
		resourceLocationTree.reload();
	}

	/**
	 * Reloads the listing of the selected location.
	 */
	public void reloadTable() {
		reloadTable(null);
	}

	/**
	 * Reloads the listing of the selected location, showing only the resources whose name holds
	 * the search text (ignoring case); all of them for an empty text.
	 */
	public void reloadTable(String search) {
		if (selectedResourceLocationNode == null) return;
		ResourceList list = selectedResourceLocationNode.getResourceList();
		// Recently used lists are refreshed in the background; every other list is refreshed
		// before the table is set.
		if (selectedResourceLocationNode instanceof RecentlyUsedSidePanel) ResourceListRefresh.refreshAsync(list);
		else list.refresh();
		// Search text is trimmed and lower-cased, so "  Roads " matches a resource named
		// Main_Roads.shp. Resources without a name are left out of a search.
		if (search != null && search.trim().length() > 0) {
			String text = search.trim().toLowerCase();
			ResourceList found = new ResourceList();
			for (Resource resource : list.get()) {
				if (resource.getName() != null && resource.getName().toLowerCase().contains(text)) found.add(resource);
			}
			// A search shows a new list, so filtering never changes the node's own list.
			list = found;
		}
		resourceTable.getResourceTableModel().setResourceList(list);
		resourceTable.getResourceTableModel().fireRowCountUpdate();
	}

	/**
	 * The columns chosen in the column box of the table tool bar, or those of the node.
	 */
	private int[] getTableColumns(I_ResourceLocationNode node) {
		// The column box wins when its selected item holds an int array; any other item, or no
		// box, falls back to the node's columns.
		JComboBox box = tableToolBar.getFilterLocalResourcesComboBox();
		if (box != null && box.getSelectedItem() instanceof ItemHolder) {
			Object columns = ((ItemHolder) box.getSelectedItem()).getObject();
			if (columns instanceof int[]) return (int[]) columns;
		}
		return node.getTableColumns();
	}

	@Override
	public void selectionMade(ResourceLocationTreeSidePanel tree, I_ResourceLocationNode node) {
		// Null and parentless nodes are ignored, and the selection and table stay as they were.
		if (node == null || node.getParent() == null) return;
		selectedResourceLocationNode = node;
		ResourceTableModel model = resourceTable.getResourceTableModel();
		model.setColumns(getTableColumns(node));
		model.setResourceList(node.getResourceList());
		model.fireRowCountUpdate();
		// The table's popup menu follows the node, so each location offers its own table actions.
		resourceTable.setPopupMenu(node.getTableMenu());
	}

	@Override
	public void contextMenu(ResourceLocationTreeSidePanel tree, I_ResourceLocationNode node, int x, int y) {
		if (node == null || node.getParent() == null) return;
		selectedResourceLocationNode = node;
		// Passing node == topic asks for the root's menu; a node with no menu shows nothing.
		JPopupMenu popupMenu = node.getTreeMenu(node == topic);
		if (popupMenu != null) popupMenu.show(tree, x, y);
	}

	/*
	 * Actions
	 */

	@Override
	public void actionPerformed(ToolAction action) {
		// Actions not made by this panel fall through every test and are ignored.
		if (action == refreshAction) {
			// Refresh reloads the table without search text, then the tree.
			reloadTable();
			reloadTree();
		} else if (action == refreshTreeAction) {
			reloadTree();
		} else if (action == refreshTableAction) {
			// The table refresh keeps the search typed in the table tool bar.
			reloadTable(tableToolBar.getSearchTextField().getText());
		} else if (action == browseAction) {
			String title = Settings.getLanguage("resourcebrowser.browse.title", "Add a folder");
			String directory = FileSelection.selectReadDirectory(title, getComponent(), null);
			// A null directory means the chooser was cancelled.
			if (directory != null) addLocalFolder(directory);
		} else if (action == typePathAction) {
			String path = JOptionPane.showInputDialog(getComponent(), Settings.getLanguage("resourcebrowser.typepath.message", "Path of the folder :"),
					Settings.getLanguage("resourcebrowser.typepath.title", "Type Path"), JOptionPane.QUESTION_MESSAGE);
			if (path != null && path.trim().length() > 0) {
				// The typed path is trimmed and must name an existing directory; otherwise the
				// error quotes the path as typed.
				if (new File(path.trim()).isDirectory()) addLocalFolder(path.trim());
				else MessageDialog.showErrorDialog(getComponent(), Settings.getLanguage("resourcebrowser.typepath.error", "The folder is not found :") + " " + path, "Error");
			}
		}
	}

	/**
	 * Adds a folder to the local locations shown.
	 */
	private void addLocalFolder(String directory) {
		File folder = new File(directory);
		// A root such as / or C:\ has an empty file name, so its path is used as the display name.
		String name = folder.getName().length() == 0 ? folder.getPath() : folder.getName();
		// The folder is added through the tree as a LOCAL location, and the tree is reloaded to
		// show it.
		resourceLocationTree.addedToLocal(new ResourceLocation("LOCAL", folder.getPath(), name));
		reloadTree();
	}

}
