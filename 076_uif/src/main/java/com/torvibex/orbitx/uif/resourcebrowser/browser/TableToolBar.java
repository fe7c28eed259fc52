package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTree;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.root.Favorites;
import com.torvibex.orbitx.uif.resourcebrowser.root.Local;
import com.torvibex.orbitx.uif.resourcebrowser.root.RecentlyUsed;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRoot;
import com.torvibex.orbitx.uif.resourcebrowser.root.Workspace;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.JCheckBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This class implements the resource browser table tool bar.
 */
public final class TableToolBar implements I_ResourceActions, 
	ResourceLocationTree.SelectionListener, ToolAction.Listener, 
	ListSelectionListener 
{	
	// The file browser.
	private Browser browser;
	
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

	/**
	 * Creates a new resource browser table tool bar.
	 * @param browser The table file browser.
	 */
	public TableToolBar(Browser browser)
	{
		this.browser = browser;
		
		addToWorkspaceAction = ToolActionFactory.create("Add to workspace", 
			"resourcebrowser.action.addtoworkspace", "ATW", 
			"Add to workspace", "resource_addtoworkspace.gif", this);
		removeFromWorkspaceAction = ToolActionFactory.create("Remove from workspace", 
			"resourcebrowser.action.removefromworkspace", "RFW", 
			"Remove from workspace", "resource_removefromworkspace.gif", this);
		addToFavoritesAction = ToolActionFactory.create("Add to favorites", 
			"resourcebrowser.action.addtofavorites", "ATF", "Add to favorites", 
			"resource_addtofavorites.gif", this);
		removeFromFavoritesAction = ToolActionFactory.create("Remove from favorites", 
			"resourcebrowser.action.removefromfavorites", "RFF", 
			"Remove from favorites", "resource_removefromfavorites.gif", this);
		// This action is not placed on the tool bar. It is reachable only through
		// getRemoveFromRecents.
		removeFromRecentsAction = ToolActionFactory.create("Remove from recents", 
			"resourcebrowser.action.removefromrecents", "RFF", 
			"Remove from recents", this);
		filterAction = ToolActionFactory.create("Filter", 
			"resourcebrowser.action.filter", "Filter", 
			"Filter the local resources", this);
		
		toolBar = OrbitComponents.createToolBar();
		addToWorkspaceAction.addTo(toolBar, false, true, true);
		removeFromWorkspaceAction.addTo(toolBar, false, true, true);
		addToFavoritesAction.addTo(toolBar, false, true, true);
		removeFromFavoritesAction.addTo(toolBar, false, true, true);
		// The refresh action belongs to the browser and is only placed on this tool bar here.
		this.browser.getRefreshAction().addTo(toolBar, false, true, true);

		toolBar.addSeparator();

		filterCheckBox = filterAction.createCheckBox(true, true, false, true);
		toolBar.add(filterCheckBox);

		// The four workspace and favorites actions start disabled until the table reports a
		// selection. The filter action keeps the state it was created with.
		disableActions();
		browser.getResourceTable().getSelectionModel().addListSelectionListener(this);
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
	 * Gets the action to add the selected resources to the favorites.
	 * @return The action to add the selected resources to the favorites.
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
	 * Gets the tool bar.
	 * @return The tool bar.
	 */
	public final OToolBar getToolBar()
	{
		return toolBar;
	}
	
	/** 
	 * Disables the workspace and favorites actions.
	 */
	final void disableActions()
	{
		addToWorkspaceAction.setEnabled(false);
		removeFromWorkspaceAction.setEnabled(false);
		addToFavoritesAction.setEnabled(false);
		removeFromFavoritesAction.setEnabled(false);
	}
	
	/**
	 * Setup the enabled components.
	 */
	@Override
	public final void setComponents()
	{
		try
		{
			// Everything is switched off first, so each early return below leaves all four actions
			// disabled. A location that matches none of the branches also keeps them disabled.
			disableActions();
			Resource resource = browser.getResourceTable().getSelectedResource();
			if (resource == null) return;
			TreePath path = browser.getResourceLocationTree().getSelectionPath();
			if (path == null) return;
			if (path.getPathCount() <= 1) return;
			// Component 0 of the path is the tree root, so component 1 is the top-level location
			// the selection lies under. The count check above makes sure that component exists.
			ResourceLocationTreeNode node = (ResourceLocationTreeNode)path.getPathComponent(1);		
			I_ResourceLocationNode locationNode = node.getResourceLocationNode();
			if (locationNode instanceof Workspace)
			{
				// Resources shown under Workspace are taken as already in the workspace, so only
				// removal is offered without a lookup. The favorites state is still checked
				// against the list.
				addToWorkspaceAction.setEnabled(false);
				removeFromWorkspaceAction.setEnabled(true);
				
				boolean present = browser.getFavorites().getResourceList().contains(resource);
				addToFavoritesAction.setEnabled(!present);
				removeFromFavoritesAction.setEnabled(present);
			}
			else if (locationNode instanceof Local || locationNode instanceof ServerRoot 
				|| locationNode instanceof RecentlyUsed)
			{
				boolean present = browser.getWorkspace().getResourceList().contains(resource);
				addToWorkspaceAction.setEnabled(!present);
				removeFromWorkspaceAction.setEnabled(present);

				present = browser.getFavorites().getResourceList().contains(resource);
				addToFavoritesAction.setEnabled(!present);
				removeFromFavoritesAction.setEnabled(present);
			}
			else if (locationNode instanceof Favorites)
			{
				boolean present = browser.getWorkspace().getResourceList().contains(resource);
				addToWorkspaceAction.setEnabled(!present);
				removeFromWorkspaceAction.setEnabled(present);
	
				// Resources shown under Favorites are taken as already favorites, so only removal
				// is offered without a lookup.
				addToFavoritesAction.setEnabled(false);
				removeFromFavoritesAction.setEnabled(true);
			}

			// This runs after the branches, so a resource that no longer exists overrides whatever
			// they enabled and turns all four actions off. It applies only while the browser
			// reports a selected resource, and it looks only at the table's single selected
			// resource.
			if (browser.getSelectedResource() != null)
			{
				if (resource.isExistant() == false)
				{
					addToFavoritesAction.setEnabled (false);
					addToWorkspaceAction.setEnabled (false);
					removeFromFavoritesAction.setEnabled (false);
					removeFromWorkspaceAction.setEnabled (false);
				}
			}
		}
		catch (Exception e)
		{
			Message.printError("TableToolBar", e, "Error during action " + 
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
				Resource[] resources = browser.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				for (int i=0; i<resources.length; i++)
				{
					browser.addToWorkspace(resources[i]);
				}
				// The states are set directly instead of being re-evaluated, on the basis that
				// every selected resource has just been added to the workspace.
				addToWorkspaceAction.setEnabled(false);
				removeFromWorkspaceAction.setEnabled(true);
			}
			else if (action == removeFromWorkspaceAction)
			{
				Resource[] resources = browser.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				for (int i=0; i<resources.length; i++)
				{
					browser.removeFromWorkspace(resources[i]);
				}
				// Set directly on the basis that every selected resource has just left the
				// workspace. The favorites actions keep their previous state.
				addToWorkspaceAction.setEnabled(true);
				removeFromWorkspaceAction.setEnabled(false);
			}
			else if (action == addToFavoritesAction)
			{
				Resource[] resources = browser.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				for (int i=0; i<resources.length; i++)
				{
					browser.getFavorites().getResourceList().add(resources[i]);
				}
				addToFavoritesAction.setEnabled(false);
				removeFromFavoritesAction.setEnabled(true);
			}
			else if (action == removeFromFavoritesAction)
			{
				Resource[] resources = browser.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				for (int i=0; i<resources.length; i++)
				{
					browser.getFavorites().getResourceList().remove(resources[i]);
				}
				addToFavoritesAction.setEnabled(true);
				removeFromFavoritesAction.setEnabled(false);
			}
			else if (action == removeFromRecentsAction)
			{
				Resource[] resources = browser.getResourceTable().getSelectedResources();
				if (resources.length == 0) return;
				ResourceList list = browser.getRecentlyUsed().getResourceList();
				for (int i=0; i<resources.length; i++)
				{
					list.remove(resources[i]);
				}
			}
			else if (action == filterAction)
			{
				// The browser filter follows the check box, which is created from this same
				// action.
				browser.enableFilter(filterCheckBox.isSelected());
			}
		}
		catch (Exception e)
		{
			Message.printError("TableToolBar", e, "Error during action callback");	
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
	public final void selectionMade(ResourceLocationTree resourceLocationTree, 
		I_ResourceLocationNode node)
	{
		// Nodes without a parent are ignored and leave the filter action and browser filter
		// unchanged.
		if (node == null || node.getParent() == null) return;
		if (node.getResourceLocation().getType().equals("LOCAL"))
		{
			filterAction.setEnabled(true);
			// The check box keeps its state while the filter is forced off elsewhere, so returning
			// to a LOCAL location reapplies the last choice.
			browser.enableFilter(filterCheckBox.isSelected());
		}
		else
		{
			filterAction.setEnabled(false);
			browser.enableFilter(false);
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
	public final void contextMenu(ResourceLocationTree tree, I_ResourceLocationNode node,
		int x, int y)
	{
	}
}
