package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTree;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.AddManualResource;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceListRefresh;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.Favorites;
import com.torvibex.orbitx.uif.resourcebrowser.root.Local;
import com.torvibex.orbitx.uif.resourcebrowser.root.RecentlyUsed;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRoot;
import com.torvibex.orbitx.uif.resourcebrowser.root.Workspace;
import com.torvibex.orbitx.uif.resourcebrowser.table.ResourceTable;
import com.torvibex.orbitx.uif.resourcebrowser.table.ResourceTableModel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This is a resource browser. It resembles a file browser, with a location
 * tree on the left and a table to select a resource on the right.
 */
public final class Browser implements
                                   ResourceLocationTree.SelectionListener,
                                   ToolAction.Listener {

    /**
     * Only stored and handed to OrbitClientResourceList and getOrbitClient, never used directly
     * here.
     */
    private I_OrbitClient orbitClient;
    private CustomNode customNode;
    private Workspace workspace;
    private Local local;
    private Favorites favorites;
    private RecentlyUsed recentlyUsed;
    private ResourceLocationTree resourceLocationTree;
    private ResourceTable resourceTable;
    private TreeToolBar treeToolBar;
    private TableToolBar tableToolBar;
    private ResourceFilter resourceFilter;
    private I_ResourceLocationNode selectedResourceLocationNode;
    private Resource selectedResource;
    private JPanel component;
    private Window parentWindow;
    private ToolAction refreshAction;
    /**
     * Topics in the order they were added. rebuildTree copies this list into customNode's
     * children, and selectRecentlyUsed relies on that order.
     */
    private List<I_ResourceLocationNode> topLevelNodes;

    /**
     * Create a new Browser. Topics are added with addFavoritesTopic(),
     * addLocalTopic(), addServerTopic(), addRecentlyUsedTopic() and
     * addWorkspaceTopic().
     *
     * @param orbitwebclient the OrbitClient used in the Workspace topic
     * @param resourcefilter the resource filter, if null, no filter
     * @param datasetList the datasetlist used by layermanager (required in
     * workspace topic)
     */
    public Browser(I_OrbitClient orbitwebclient, ResourceFilter resourcefilter,
                   DataSetList datasetList)
            throws Exception {

        // The listener is this browser. actionPerformed matches the action by identity.
        refreshAction = ToolActionFactory.create(
                "", "resourcebrowser.action.refresh", "Refresh", "Refresh", this);

        this.orbitClient = orbitwebclient;
        this.topLevelNodes = new ArrayList<I_ResourceLocationNode>();
        // Invisible root holding every topic as a child. Its location type is "OTHER" and it has
        // no parent.
        this.customNode = new CustomNode(new ResourceLocation("OTHER",
                                                              "Resources",
                                                              "Resources"),
                                         new ResourceList(),
                                         null,
                                         null);
        this.resourceLocationTree =
                new ResourceLocationTree(this,
                                         new ResourceLocationTreeNode(null,
                                                                      customNode),
                                         true);
        this.resourceLocationTree.addSelectionListener(this);
        // Runs while topLevelNodes is still empty, so the root starts with no children. It touches
        // only customNode and the tree, so the table need not exist yet.
        rebuildTree();

        // A null filter means the table shows every resource.
        this.resourceFilter = resourcefilter;
        this.resourceTable = new ResourceTable(this);
        this.resourceTable.getResourceTableModel().setFilter(resourceFilter);

        this.treeToolBar = new TreeToolBar(this);
        this.tableToolBar = new TableToolBar(this);

        // The table toolbar receives tree selections besides this browser.
        this.resourceLocationTree.addSelectionListener(tableToolBar);

        JPanel leftPanel = OrbitComponents.createPanel(new BorderLayout());
        leftPanel.add(treeToolBar.getToolBar(), BorderLayout.NORTH);
        leftPanel.add(OrbitComponents.createScrollPane(this.resourceLocationTree),
                      BorderLayout.CENTER);
        // Preferred widths of 280 for the tree and 300 for the table, both 200 high.
        leftPanel.setPreferredSize(new Dimension(280, 200));

        JPanel rightPanel = OrbitComponents.createPanel(new BorderLayout());
        rightPanel.add(this.tableToolBar.getToolBar(),
                       BorderLayout.NORTH);
        rightPanel.add(OrbitComponents.createScrollPane(resourceTable),
                       BorderLayout.CENTER);
        rightPanel.setPreferredSize(new Dimension(300, 200));

        JSplitPane splitPane = OrbitComponents.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                               false,
                                                               leftPanel,
                                                               rightPanel);

        this.component = OrbitComponents.createPanel(new BorderLayout());
        this.component.add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Add a Local-files topic. Limited to one occurrence.
     *
     * @param resourcesLocations the list of local resources locations
     */
    public final void addLocalTopic(ResourceLocationList resourcesLocations) {

        // A second call throws before anything is added, so the tree is left unchanged.
        if (local != null) {
            throw new RuntimeException("Only one local-files topic can be added.");
        }
        local = new Local(this, customNode, resourcesLocations);
        topLevelNodes.add(local);
        rebuildTree();
    }

    /**
     * Add a Server topic.
     *
     * @param name the name of the topic
     * @param serverTypes Array containing the types of servers ("EOS" or "WMS")
     * @param orbitServerConnectionList the list of valid server connections
     */
    public final void addServerTopic(String name, String[] serverTypes,
                                     ServerConnectionList orbitServerConnectionList) {

        // Server topics are unlimited. getEOS and getOGC return the first one whose types contain
        // the requested string.
        final ServerRoot topicNode =
                new ServerRoot(serverTypes,
                               this,
                               customNode,
                               name,
                               orbitServerConnectionList);
        this.topLevelNodes.add(topicNode);
        rebuildTree();
    }

    /**
     * Add a Favorites topic. Limited to one occurrence.
     *
     * @param resourceList the list of resources (a variable)
     * @param resourceLocationList the list of locations (if any, a constant
     * list)
     */
    public final void addFavoritesTopic(ResourceList resourceList,
                                        ResourceLocationList resourceLocationList) {

        if (favorites != null) {
            throw new RuntimeException("Only one favorites topic can be added.");
        }
        favorites = new Favorites(this,
                                  customNode,
                                  resourceList,
                                  resourceLocationList);
        topLevelNodes.add(favorites);
        rebuildTree();
    }

    /**
     * Add a Recently Used topic. Limited to one occurrence.
     *
     * @param resourceList the list of resources
     */
    public final void addRecentlyUsedTopic(ResourceList resourceList) {

        if (recentlyUsed != null) {
            throw new RuntimeException("Only one recently-used topic can be added.");
        }
        recentlyUsed = new RecentlyUsed(this,
                                        customNode,
                                        resourceList);
        topLevelNodes.add(recentlyUsed);
        rebuildTree();
    }

    /**
     * Add a Workspace topic. If the workspace topic has already been added, it
     * is removed and a new workspace topic is created in its place. Of
     * course, this means that if code hangs on to the old workspace object,
     * things will get out of sync.
     *
     * @param resourceList the workspace list that we are modifying
     */
    public final void addWorkspaceTopic(ResourceList resourceList) {

        // Replacing removes the old node and appends the new one at the end, so the topic order
        // changes. The table is added as a listener only on the first call, and only to the list
        // passed then.
        if (workspace != null) {
            topLevelNodes.remove(workspace);
        } else {
            resourceList.addListener(resourceTable);
        }
        workspace = new Workspace(this, customNode, resourceList);
        this.topLevelNodes.add(workspace);

        // Created for the side effects of its constructor only
        new OrbitClientResourceList(orbitClient, resourceList, this);
        rebuildTree();
    }

    /**
     * Returns the object exposing the resource actions interface.
     *
     * @return
     */
    public final I_ResourceActions getResourceActions() {

        return tableToolBar;
    }

    /**
     * Returns the object exposing the resource location actions interface.
     *
     * @return
     */
    public final I_ResourceLocationActions getResourceLocationActions() {
        return treeToolBar;
    }

    private void rebuildTree() {

        // The children array is rebuilt from the list each time, and the tree then reloads from
        // it.
        customNode.setChildren(
                this.topLevelNodes.toArray(new I_ResourceLocationNode[0]));
        this.resourceLocationTree.reload();
    }

    /**
     * Adds the last top-level topic (the RecentlyUsed one when it was added
     * last) to the tree selection.
     */
    public final void selectRecentlyUsed() {
        TreeNode rootNode = (TreeNode) resourceLocationTree.getRoot();
        // This is the last topic added, not a lookup by type. With Favorites, Local and
        // RecentlyUsed added in that order, the index is 2. With no topics it is -1.
        int recentIndex = (customNode.getChildren().length) - 1;
        TreeNode recentlyUsedNode = rootNode.getChildAt(recentIndex);
        TreePath pathToNode =
                ResourceLocationTree.getPathForNode(recentlyUsedNode);
        resourceLocationTree.addSelectionPath(pathToNode);
    }

    /**
     * Get the refresh action
     *
     * @return
     */
    public final ToolAction getRefreshAction() {

        return refreshAction;
    }

    /**
     * Get the OrbitClient associated with this browser. This will be the
     * object passed at construction.
     *
     * @return
     */
    public final I_OrbitClient getOrbitClient() {

        return orbitClient;
    }

    /**
     * Use this method to define a parent window that can be used later by
     * clients. This is often used when the resource browser is in a separate
     * dialog or frame.
     *
     * @param parentWindow
     */
    public final void setParentWindow(final Window parentWindow) {

        this.parentWindow = parentWindow;
    }

    /**
     * Get the parent window, as defined from invoking
     * {@link Browser#setParentWindow}.
     *
     * @return
     */
    public final Window getParentWindow() {
        return parentWindow;
    }

    /**
     * Get the workspace object.
     *
     * @return
     */
    public final Workspace getWorkspace() {

        return workspace;
    }

    /**
     * Get the local resources topic object.
     *
     * @return
     */
    public final Local getLocal() {

        return local;
    }

    /**
     * Get the EOS server's topic object.
     *
     * @return
     */
    public final ServerRoot getEOS() {
        return findServerRoot("EOS");
    }

    /**
     * Get the OGC server's topic object.
     *
     * @return
     */
    public final ServerRoot getOGC() {
        return findServerRoot("WMS");
    }

    private ServerRoot findServerRoot(String serverType) {
        for (I_ResourceLocationNode topNode : topLevelNodes) {
            if (topNode instanceof ServerRoot) {
                ServerRoot srvroot = (ServerRoot) topNode;
                // Matching uses equals and is case-sensitive, so "eos" does not match "EOS".
                if (Arrays.asList(srvroot.getServerTypes()).indexOf(serverType) != -1) {
                    return srvroot;
                }
            }
        }
        return null;
    }

    /**
     * Get the Favorites object.
     *
     * @return
     */
    public final Favorites getFavorites() {

        return favorites;
    }

    /**
     * Get the RecentlyUsed object.
     *
     * @return
     */
    public final RecentlyUsed getRecentlyUsed() {

        return recentlyUsed;
    }

    /**
     * Returns the resource filter, if any.
     *
     * @return
     */
    public final ResourceFilter getResourceFilter() {

        return resourceFilter;
    }

    /**
     * Get the ResourceLocationTree object.
     *
     * @return
     */
    public final ResourceLocationTree getResourceLocationTree() {

        return resourceLocationTree;
    }

    /**
     * Get the ResourceTable object.
     *
     * @return
     */
    public final ResourceTable getResourceTable() {

        return resourceTable;
    }

    /**
     * Get the TreeToolBar object.
     *
     * @return
     */
    public final TreeToolBar getTreeToolBar() {
        return treeToolBar;
    }

    /**
     * Get the TableToolBar object.
     *
     * @return
     */
    public final TableToolBar getTableToolBar() {
        return tableToolBar;
    }

    /**
     * Return the component associated with this Browser, meant to be placed in
     * JFrame or JDialog (or any other container).
     */
    public final JComponent getComponent() {

        return this.component;
    }

    /**
     * Add a resource. Clients can use this method to add resources to the
     * workspace. In case of a local file, this method verify the existence of
     * the file and the compatibility of the type of file with the resource
     * filter (if it's defined).
     *
     * @param resource the resource to add.
     * @return false if impossible
     */
    public final boolean addToWorkspace(final Resource resource) {

        try {
            CursorManager.setBusyCursor();
            // Only resources of type "LOCAL" are checked on disk and against the filter. All other
            // types go straight to the workspace.
            if (resource.getLocation().getType().equalsIgnoreCase("LOCAL")) {
                String path =
                        new ExtendedResourceName(resource.getDataSetName()).
                        getResourceName();
                // Only names containing a path separator and no URL scheme are checked on disk
                boolean isFilePath = !(path.indexOf('/') < 0 && path.indexOf('\\') < 0
                        || path.indexOf("://") >= 0);
                if (isFilePath && !new File(path).exists()) {
                    MessageDialog.showErrorDialog(null,
                                                  "Dataset " + path + "  is not accessible",
                                                  "Error");
                    return false;
                }
                // A zero-length file is rejected even though it exists.
                if (isFilePath && new File(path).length() == 0) {
                    MessageDialog.showErrorDialog(null,
                                                  "Dataset " + path + " is empty",
                                                  "Error");
                    return false;
                }
                // The filter applies only to LOCAL resources here. Other types bypass it.
                if ((getResourceFilter() != null)
                        && !getResourceFilter().accepts(resource)) {
                    MessageDialog.showErrorDialog(
                            null,
                            "Dataset " + resource.getDataSetName()
                            + " is not accepted",
                            "Error");
                    return false;
                }
            }
            // Runs before the duplicate check, so a resource already in the list is still updated.
            Resource.updateFilesystemProperties(resource);
            // Duplicates, as judged by contains, are not added, yet the method still returns true.
            if (!workspace.getResourceList().contains(resource)) {
                workspace.getResourceList().add(resource);
            }
            return true;
        } catch (RuntimeException rex) {
            MessageDialog.showErrorDialog(
                    null, "Error while adding dataset " + resource.getDataSetName(), "Error");
            Message.printError("Browser", rex, "Error while adding resource");
            return false;
        } finally {
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Remove a resource. Clients can use this method to remove resources from
     * the workspace.
     *
     * @param resource the resource to remove.
     */
    public final boolean removeFromWorkspace(final Resource resource) {
        try {
            CursorManager.setBusyCursor();
            // Returns true whether or not the resource was in the list.
            workspace.getResourceList().remove(resource);
            return true;
        } catch (RuntimeException rex) {
            Message.printError("Browser", rex, "Error while removing resource");
            return false;
        } finally {
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Invoked when a selection is made in the tree. The node which was selected
     * is shown as a list in the table.
     */
    @Override
    public final void selectionMade(ResourceLocationTree source,
                                    I_ResourceLocationNode node) {

        // Ignores null and the invisible root, which has no parent.
        if ((node == null) || (node.getParent() == null)) {
            return;
        }
        selectedResourceLocationNode = node;
        ResourceLocation nodeRL = node.getResourceLocation();
        // A manual node opens a dialog instead of filling the table. The table keeps showing the
        // previous listing, and the result of addToWorkspace is ignored.
        if (DirectoryNode.isManualNode(nodeRL)) {
            AddManualResource manualDialog =
                    AddManualResource.create(getParentWindow(),
                                             "Add a manual resource");
            manualDialog.setVisible(true);
            if (!manualDialog.cancelled()) {
                Resource manualResource = manualDialog.getResource();
                if (manualResource != null) {
                    addToWorkspace(manualResource);
                }
            }
        } else {
            ResourceList rsl = node.getResourceList();
            // Columns are set before the list, then the row count is fired, so the rows are laid
            // out against the new columns.
            resourceTable.getResourceTableModel().setColumns(node.getTableColumns());
            resourceTable.getResourceTableModel().setResourceList(rsl);
            resourceTable.getResourceTableModel().fireRowCountUpdate();

            resourceTable.setPopupMenu(node.getTableMenu());
        }
    }

    /**
     * Invoked when a right click is made in the tree.
     */
    @Override
    public final void contextMenu(ResourceLocationTree source,
                                  I_ResourceLocationNode node,
                                  int xx, int yy) {

        if ((node == null) || (node.getParent() == null)) {
            return;
        }
        // Recorded before the early returns, so a right click on any non-root node still changes
        // the selected node.
        selectedResourceLocationNode = node;
        // Nothing to do on the workspace
        if (node == workspace) {
            return;
        }
        // No popup menu on the favorites
        if (node == favorites) {
            return;
        }
        // Find the topLevelNode
        I_ResourceLocationNode topLevelNode = node;
        // Climbs until the parent is the root. The check above ensures node has a parent, so the
        // first getParent is non-null.
        while (topLevelNode.getParent().getParent() != null) {
            topLevelNode = topLevelNode.getParent();
        }
        // The popup menu depends on the node selected
        // No popup menu on manual nodes
        if (DirectoryNode.isManualNode(node.getResourceLocation())) {
            return;
        }

        // The flag is true when the clicked node is itself a topic.
        JPopupMenu popupMenu = node.getTreeMenu(topLevelNode.equals(node));
        if (popupMenu != null) {
            popupMenu.show(source, xx, yy);
        }
    }

    /**
     * Sets the specified resource.
     *
     * @param res
     */
    public final void setSelectedResource(Resource res) {

        selectedResource = res;
    }

    /**
     * Gets the selected resource.
     *
     * @return
     */
    public final Resource getSelectedResource() {

        // Reads from the table, not from the field set by setSelectedResource.
        return resourceTable.getSelectedResource();
    }

    /**
     * Sets the currently selected resource location node (there is no guarantee
     * the node will be matched automagically).
     *
     * @param rln
     */
    public final void setSelectedResourceLocationNode(
            I_ResourceLocationNode rln) {

        selectedResourceLocationNode = rln;
    }

    /**
     * Gets the currently selected resource location node. This can be null,
     * notably if no locations were added or none were selected.
     *
     * @return
     */
    public final I_ResourceLocationNode getSelectedResourceLocationNode() {

        return selectedResourceLocationNode;
    }

    /**
     * Method used to allow the user to enable the resource filter,
     * and cancel it's usage.
     *
     * @param enabled
     */
    public final void enableFilter(boolean enabled) {
        ResourceTableModel rtm = resourceTable.getResourceTableModel();
        // The stored filter is kept, so enabling again restores it. Disabling shows all rows.
        rtm.setFilter(enabled ? resourceFilter : null);
        rtm.fireRowCountUpdate();
    }

    /**
     * Sends a request to the current tree to reload itself. The selected
     * node's contents are reloaded, then the whole tree is reloaded.
     */
    public final void reloadTree() {

        // The selected node is reloaded first, then the whole tree.
        resourceLocationTree.reloadSelectedNode();
        resourceLocationTree.reload();
    }

    /**
     * Sends a request to the currently selected node's listing to reload
     * itself. The listing is set on the table and refreshed, asynchronously
     * for the recently used topic.
     */
    public final void reloadTable() {

        ResourceList rl;
        if (selectedResourceLocationNode == null) {
            // With nothing selected there is no listing to reload.
            return;
        }
        rl = selectedResourceLocationNode.getResourceList();
        resourceTable.getResourceTableModel().setResourceList(rl);
        // RecentlyUsed is refreshed asynchronously. Other lists refresh on the caller's thread.
        if (selectedResourceLocationNode instanceof RecentlyUsed) {
            ResourceListRefresh.refreshAsync(rl);
        } else {
            rl.refresh();
        }
    }

    public final void mouseEntered(final MouseEvent event) {
    }

    public final void mouseExited(final MouseEvent event) {
    }

    public final void mousePressed(final MouseEvent event) {
    }

    public final void mouseReleased(final MouseEvent event) {
    }

    /**
     * ToolAction.Listener
     */
    @Override
    public final void actionPerformed(ToolAction action) {
        // Table before tree. Other actions are ignored.
        if (action == refreshAction) {
            reloadTable();
            reloadTree();
        }
    }
}
