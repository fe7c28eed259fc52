package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.root.FavoritesSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.LocalSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.RecentlyUsedSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.WorkspaceSidePanel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This class implements the resource browser table tool bar.
 */
public final class TableToolBarSidePanel implements I_ResourceActions, 
	ResourceLocationTreeSidePanel.SelectionListener, ToolAction.Listener,
	ActionListener, KeyListener, ListSelectionListener  
{	
	// The file browser.
	private BrowserSidePanel browserPanel;
	
	// The tool bar.
	private OToolBar toolBar;
	
	// The action to add the selected resources to the workspace.
	private ToolAction addToWorkspaceAction;
	
	// The action to remove the selected resources from the workspace.
	private ToolAction removeFromWorkspaceAction;
	
	// The action to add the selected resources to the favorites.
	private ToolAction addToFavoritesAction;
	
	// The action to remove the selected resources from the favorites.
	private ToolAction removeFromFavoritesAction;
	
	// The action to remove the selected resources from the recently used 
	// resources.
	private ToolAction removeFromRecentsAction;
	
	// The action to toggle the local resource filter.
	private ToolAction filterAction;

	// The check box to toggle the local resource filter.
	private JCheckBox filterCheckBox;
	
	private JComboBox columnComboBox;
	
	private JTextField searchField;

	/**
	 * Creates a new resource browser table tool bar.
	 * @param browserPanel The table file browser.
	 */
	public TableToolBarSidePanel(BrowserSidePanel browserPanel)
	{
		this.browserPanel = browserPanel;

		addToWorkspaceAction = ToolActionFactory.create("Add to workspace",
			"resourcebrowser.action.addtoworkspace", "ATW", 
			"Add to workspace", "action_plus.png", this);
		removeFromWorkspaceAction = ToolActionFactory.create("Remove from workspace",
			"resourcebrowser.action.removefromworkspace", "RFW", 
			"Remove from workspace", "action_minus.png", this);
		addToFavoritesAction = ToolActionFactory.create("Add to favorites", 
			"resourcebrowser.action.addtofavorites", "ATF", "Add to favorites", 
			"resource_addtofavorites.gif", this);
		removeFromFavoritesAction = ToolActionFactory.create("Remove from favorites", 
			"resourcebrowser.action.removefromfavorites", "RFF", 
			"Remove from favorites", "resource_removefromfavorites.gif", this);
		removeFromRecentsAction = ToolActionFactory.create("Remove from recents", 
			"resourcebrowser.action.removefromrecents", "RFR", 
			"Remove from recents", this);
		filterAction = ToolActionFactory.create("Filter", 
			"resourcebrowser.action.filter", "Filter", 
			"Filter the local resources", this);
		
		toolBar = OrbitComponents.createToolBar();
		addToWorkspaceAction.addTo(toolBar, false, true, true);
		removeFromWorkspaceAction.addTo(toolBar, false, true, true);
		addToFavoritesAction.addTo(toolBar, false, true, true);
		removeFromFavoritesAction.addTo(toolBar, false, true, true);
		this.browserPanel.getRefreshAction().addTo(toolBar, false, true, true);

		toolBar.addSeparator();

		filterCheckBox = filterAction.createCheckBox(true, true, false, true);
		toolBar.add(filterCheckBox);
		
		// Build the column choices for the browser type.
		String typeBrowser = this.browserPanel.getTypeBrowser();
		// Only these two browser types get a column combo box. For any other type it stays null,
		// which getFilterLocalResourcesComboBox callers and actionPerformed(ActionEvent) must
		// allow for. Every choice's array starts with 10, so each choice keeps that column and
		// adds at most one more.
		if(typeBrowser.equals("LIBRARY_RESOURCE_FILES"))
		{
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement(new ItemHolder(new int[]{ 10}, 
				Settings.getLanguage("resourcebrowser.table.column.none", "none")));
			model.addElement(new ItemHolder(new int[]{ 10, 20}, 
				Settings.getLanguage("resourcebrowser.table.column.format", "Format")));
			model.addElement(new ItemHolder(new int[]{ 10, 30}, 
				Settings.getLanguage("resourcebrowser.table.column.filesize", "File Size")));
			model.addElement(new ItemHolder(new int[]{ 10, 50}, 
				Settings.getLanguage("resourcebrowser.table.column.lastmod", "Last Modified Date")));
			columnComboBox = OrbitComponents.createComboBox(model);
			columnComboBox.addActionListener(this);
		}
		else if(typeBrowser.equals("LIBRARY_RESOURCE_FAVORITES")
			|| typeBrowser.equals("LIBRARY_RESOURCE_RECENTS"))
		{
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement(new ItemHolder(new int[]{ 10}, 
				Settings.getLanguage("resourcebrowser.table.column.none", "none")));
			model.addElement(new ItemHolder(new int[]{ 10, 20}, 
				Settings.getLanguage("resourcebrowser.table.column.format", "Format")));
			model.addElement(new ItemHolder(new int[]{ 10, 60}, 
				Settings.getLanguage("resourcebrowser.table.column.location", "Location")));
			model.addElement(new ItemHolder(new int[]{ 10, 30}, 
				Settings.getLanguage("resourcebrowser.table.column.filesize", "File Size")));
			model.addElement(new ItemHolder(new int[]{ 10, 50}, 
				Settings.getLanguage("resourcebrowser.table.column.lastmod", "Last Modified Date")));
			columnComboBox = OrbitComponents.createComboBox(model);
			columnComboBox.addActionListener(this);
		}
		
		// Create the search text field.
		searchField = OrbitComponents.createSearchTextField();
		searchField.addKeyListener(this);
		
		// All selection actions start disabled until the table reports a selection. The filter
		// action keeps the state it was created with.
		resetActions();
		this.browserPanel.getResourceTable().getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * Gets the action to add the selected resources to the workspace.
	 * @return The action to add the selected resources to the workspace.
	 */
	@Override
	public final ToolAction getAddToWorkspace()
	{
		return addToWorkspaceAction;
	}

	/**
	 * Gets the action to remove the selected resources from the workspace.
	 * @return The action to remove the selected resources from the workspace.
	 */
	@Override
	public final ToolAction getRemoveFromWorkspace()
	{
		return removeFromWorkspaceAction;
	}
	
	/**
	 * Gets the action to add the selected resources the favorites.
	 * @return The action to add the selected resources the favorites.
	 */
	@Override
	public final ToolAction getAddToFavorites()
	{
		return addToFavoritesAction;
	}
	
	/**
	 * Gets the action to remove the selected resources from the favorites.
	 * @return The action to remove the selected resources from the favorites.
	 */
	@Override
	public final ToolAction getRemoveFromFavorites()
	{
		return removeFromFavoritesAction;
	}
	
	/**
	 * Gets the action to remove the selected resources from the recently used 
	 * resources.
	 * @return The action to remove the selected resources from the recently used 
	 * resources.
	 */
	@Override
	public final ToolAction getRemoveFromRecents()
	{
		return removeFromRecentsAction;
	}
	
	/**
	 * Gets the check box to toggle the local resource filter.
	 * @return The check box to toggle the local resource filter.
	 */
	public final JCheckBox getFilterLocalResourcesCheckBox()
	{
		return filterCheckBox;
	}
	
	/**
	 * Gets the combo box to choose the shown columns.
	 * @return The combo box to choose the shown columns, or null if none.
	 */
	public final JComboBox getFilterLocalResourcesComboBox()
	{
		return columnComboBox;
	}
	
	/**
	 * Get the text field to input the search query.
	 * @return The text field.
	 */
	public final JTextField getSearchTextField()
	{
		return searchField;
	}
	
	/**
	 * Gets the tool bar.
	 * @return The tool bar.
	 */
	public final OToolBar getToolBar()
	{
		return toolBar;
	}
	
	/** 
	 * Disables the workspace, favorites and recents actions.
	 */
	final void resetActions()
	{
		addToWorkspaceAction.setEnabled(false);
		removeFromWorkspaceAction.setEnabled(false);
		addToFavoritesAction.setEnabled(false);
		removeFromFavoritesAction.setEnabled(false);
		removeFromRecentsAction.setEnabled(false);
	}
	
	/**
	 * Returns true as soon as one query is in the list, and false for an empty array. Removal is
	 * offered when at least one selected resource could actually be removed.
	 */
	private static boolean containsAny(ResourceList resources, 
		Resource[] querys)
	{
		for(int i=0; i<querys.length; i++)
		{
			if(resources.contains(querys[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true as soon as one query is missing from the list, and false for an empty array.
	 * For example, with 3 resources selected and 1 of them already a favorite, this returns true
	 * and containsAny returns true, so both add and remove are enabled.
	 */
	private static boolean containsNotAll(ResourceList resources, 
		Resource[] querys)
	{
		for(int i=0; i<querys.length; i++)
		{
			if(!resources.contains(querys[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Setup the enabled components.
	 */
	@Override
	public final void setComponents()
	{
		try
		{
			// Everything, including the recents action, is switched off first, so every early
			// return and every unmatched location type leaves all actions disabled.
			resetActions();
			Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
			if (resources.length == 0) return;
			TreePath path = browserPanel.getResourceLocationTree().getSelectionPath();
			if (path == null) return;
			if (path.getPathCount() <= 0) return;
			// In this tree the first path component is itself the location node, so any non-empty
			// path is enough.
			ResourceLocationTreeNode node = (ResourceLocationTreeNode)path.getPathComponent(0);
			I_ResourceLocationNode locationNode = node.getResourceLocationNode();
			if (locationNode instanceof WorkspaceSidePanel)
			{
				// Resources shown under Workspace are taken as already in the workspace. Favorites
				// are checked per resource so that mixed selections enable both actions.
				addToWorkspaceAction.setEnabled(false);
				removeFromWorkspaceAction.setEnabled(true);
				
				ResourceList favoritesList = browserPanel.getRegistry()
					.getFavoritesList();
				addToFavoritesAction.setEnabled(containsNotAll(favoritesList, 
					resources));
				removeFromFavoritesAction.setEnabled(containsAny(favoritesList, 
					resources));
			}
			else if (locationNode instanceof LocalSidePanel 
				|| locationNode instanceof ServerRootSidePanel 
				|| locationNode instanceof RecentlyUsedSidePanel)
			{
				ResourceList workspaceList = browserPanel.getRegistry().getWorkspaceList();
				addToWorkspaceAction.setEnabled(containsNotAll(workspaceList, 
					resources));
				removeFromWorkspaceAction.setEnabled(containsAny(workspaceList, 
					resources));

				ResourceList favoritesList = browserPanel.getRegistry()
					.getFavoritesList();
				addToFavoritesAction.setEnabled(containsNotAll(favoritesList, 
					resources));
				removeFromFavoritesAction.setEnabled(containsAny(favoritesList, 
					resources));
				// Removal from recents is possible only under Recently Used, and only if at least
				// one selected resource is in that list. Everywhere else it stays disabled from
				// resetActions.
				if(locationNode instanceof RecentlyUsedSidePanel)
				{
					ResourceList recentsList = browserPanel.getRegistry()
						.getRecentlyUsedList();
					removeFromRecentsAction.setEnabled(containsAny(recentsList, 
						resources));
				}
			}
			else if (locationNode instanceof FavoritesSidePanel)
			{
				ResourceList workspaceList = browserPanel.getRegistry().getWorkspaceList();
				addToWorkspaceAction.setEnabled(containsNotAll(workspaceList, 
					resources));
				removeFromWorkspaceAction.setEnabled(containsAny(workspaceList, 
					resources));
	
				// Resources shown under Favorites are taken as already favorites, so only removal
				// is offered without a lookup.
				addToFavoritesAction.setEnabled(false);
				removeFromFavoritesAction.setEnabled(true);
			}
			
			// A single non-existent resource anywhere in the selection disables all four workspace
			// and favorites actions, whatever the others are. The recents action is left as the
			// branch set it.
			boolean dectedNonExist = false;
			for(Resource resource : resources)
			{
				if(resource.isExistant() == false)
				{
					dectedNonExist = true;
					break;
				}
			}
			if(dectedNonExist)
			{
				addToFavoritesAction.setEnabled(false);
				addToWorkspaceAction.setEnabled(false);
				removeFromFavoritesAction.setEnabled(false);
				removeFromWorkspaceAction.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			Message.printError("TableToolBarSidePanel", e, "Error during action " + 
				"table event callback" + e);
		}
	}
	
	/**
	 * [Event Listener] On value changed to place the components in the
	 * correct state.
	 * @param e The event object.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{					
		// Intermediate events fired while a selection is still being dragged are skipped, so the
		// states are recomputed once per finished change.
		if (e.getValueIsAdjusting()) return;
		setComponents();
	}
	
	/**
	 * [Interface Method] the ToolAction.Listener action method.
	 * @param action The action that fired the event.
	 */
	public final void actionPerformed(ToolAction action)
	{
		try
		{
			if (action == addToWorkspaceAction)
			{
				Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList workspaceList = browserPanel.getRegistry().getWorkspaceList();
				for (int i=0; i<resources.length; i++)
				{
					Resource resource = resources[i];
					// Only resources missing from the workspace are added, so a mixed selection
					// does not add any resource twice.
					if(!workspaceList.contains(resource))
					{
						browserPanel.addToWorkspace(resource);
					}
				}
				// The states are recomputed from the lists instead of being set directly. This
				// keeps mixed selections, the recents action and the existence check consistent
				// with the new contents.
				setComponents();
			}
			else if (action == removeFromWorkspaceAction)
			{
				Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList workspaceList = browserPanel.getRegistry().getWorkspaceList();
				for (int i=0; i<resources.length; i++)
				{
					Resource resource = resources[i];
					// Only resources actually in the workspace are passed to removeFromWorkspace.
					if(workspaceList.contains(resource))
					{
						browserPanel.removeFromWorkspace(resource);
					}
				}
				setComponents();
			}
			else if (action == addToFavoritesAction)
			{
				Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList favoritesList = browserPanel.getRegistry().getFavoritesList();
				for (int i=0; i<resources.length; i++)
				{
					Resource resource = resources[i];
					if(!favoritesList.contains(resource))
					{
						favoritesList.add(resource);
					}
				}
				setComponents();
			}
			else if (action == removeFromFavoritesAction)
			{
				Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList favoritesList = browserPanel.getRegistry().getFavoritesList();
				for (int i=0; i<resources.length; i++)
				{
					Resource resource = resources[i];
					if(favoritesList.contains(resource))
					{
						favoritesList.remove(resource);
					}
				}
				setComponents();
			}
			else if (action == removeFromRecentsAction)
			{
				Resource[] resources = browserPanel.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList recentlyUsedList = browserPanel.getRegistry()
					.getRecentlyUsedList();
				for (int i=0; i<resources.length; i++)
				{
					Resource resource = resources[i];
					// Only resources still in the recents list are removed. The following
					// setComponents then disables this action once none remain.
					if(recentlyUsedList.contains(resource))
					{
						recentlyUsedList.remove(resource);
					}
				}
				setComponents();
			}
			else if (action == filterAction)
			{
				browserPanel.enableFilter(filterCheckBox.isSelected());
			}
		}
		catch (Exception e)
		{
			Message.printError("TableToolBarSidePanel", e, "Error during action callback");	
		}
		// Runs both after an action completes and after a caught exception, so the busy cursor is
		// reset in either case.
		CursorManager.clearBusyCursor();
	}

	/**
	 * [Event Listener] On selection  made.
	 * @param resourceLocationTree The resource tree sending the event.
	 * @param node The resource location node that was selected.
	 */
	@Override
	public final void selectionMade(ResourceLocationTreeSidePanel resourceLocationTree, 
		I_ResourceLocationNode node)
	{
		// Nodes without a parent are ignored and leave the filter action and panel filter
		// unchanged.
		if (node == null || node.getParent() == null) return;
		if (node.getResourceLocation().getType().equals("LOCAL"))
		{
			filterAction.setEnabled(true);
			// The check box keeps its state while the filter is forced off elsewhere, so returning
			// to a LOCAL location reapplies the last choice.
			browserPanel.enableFilter(filterCheckBox.isSelected());
		}
		else
		{
			filterAction.setEnabled(false);
			browserPanel.enableFilter(false);
		}
	}

	/**
	 * [Event Listener] On right click context menu.
	 * @param tree The resource tree sending the event.
	 * @param node The resource location node that was on contexted.
	 * @param x The mouse position x-value.
	 * @param y The mouse position y-value.
	 */
	@Override
	public final void contextMenu(ResourceLocationTreeSidePanel tree, I_ResourceLocationNode node,
		int x, int y)
	{
	}

	/**
	 * [Interface Method] action Performed to refresh on combo box selection.
	 * @param e The ActionEvent instance.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The combo box can be null for other browser types. Events from any other source are also
		// ignored.
		if(columnComboBox == null || columnComboBox != e.getSource())
		{
			return;
		}
		
		Message.print("TableToolBarSidePanel", "Refresh Tree");
		// The tree is refreshed first, then the table is reloaded with the current search text, so
		// changing columns keeps the active search.
		browserPanel.getResourceLocationTree().refreshTree();
		browserPanel.reloadTable(searchField.getText());
	}

	/**
	 * [Interface Method] Key Pressed.
	 * @param e The KeyEvent instance.
	 */
	@Override
	public final void keyPressed(KeyEvent e)
	{
	}

	/**
	 * [Interface Method] Key released.
	 * @param e The KeyEvent instance.
	 */
	@Override
	public final void keyReleased(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		// The table is reloaded only on Enter, not on every keystroke. The current text is passed
		// even when it is empty.
		if(e.getSource() == searchField && keyCode == KeyEvent.VK_ENTER)
		{
			browserPanel.reloadTable(searchField.getText());
		}
	}

	/**
	 * [Interface Method] Key typed.
	 * @param e The KeyEvent instance.
	 */
	@Override
	public final void keyTyped(KeyEvent e)
	{
	}
}
