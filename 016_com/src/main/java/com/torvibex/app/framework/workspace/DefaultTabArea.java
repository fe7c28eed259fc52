/*
 * Shows plugin panels as tabs and keeps two groups in step with the tab panel: panels without an
 * extension in pluginPanels, and panels grouped by extension in extensionPanels. addPanel and
 * removePanel change the tabs and these lists together, then call orderTabs to reapply the tab
 * order read from settings. Each selection change reaches stateChanged, which passes the selected
 * panel to every registered listener and enables the sidebar button according to what the panel's
 * extension answers. Pressing that button asks the same extension to open its sidebar.
 */
package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.ui.plaf.OFixedWidthButtonUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Standard tab area implementation for the Application.
 * 
 */
public class DefaultTabArea implements TabArea, ToolAction.Listener, ChangeListener {

	private OTabPanel tabPanel = new OTabPanel(0.0F, 1.0F, 0);
	private OToolBar toolBar = OrbitComponents.createToolBar();
	private ToolAction sidebarAction;

	/**
	 * Panels owned by an extension, keyed by it. A panel whose extension is null is never stored
	 * here; addPanel routes it to pluginPanels instead.
	 */
	private Map<AppExtension, List<PluginPanel>> extensionPanels;
	/**
	 * Panels without an extension. addPanel inserts their tabs at index pluginPanels.size(), so
	 * they sit before extension tabs until orderTabs moves them.
	 */
	private List<PluginPanel> pluginPanels;
	/**
	 * Notified by stateChanged with each newly selected panel.
	 */
	private ArrayList<ITabAreaListener> tabListeners;

	/**
	 * Creates the tab area, with a toolbar if required.
	 * 
	 * @param withToolbar
	 */
	public DefaultTabArea(boolean withToolbar) {
		this.toolBar.setForceButtonStyle(true, new OFixedWidthButtonUI());

		// Add sidebar button
		this.sidebarAction = ToolActionFactory.create("", "tool.action.open_sidebar", "Open sidebar", null, this);

		// Both buttons go onto the toolbar in every case, but the toolbar is only placed in the
		// tab panel when withToolbar is true.
		ToolAction detachCurrentTabAction = this.tabPanel.getDetachCurrentTabAction();
		this.addRightToolbar(this.sidebarAction.createButton());
		this.addRightToolbar(detachCurrentTabAction.createButton());

		if (withToolbar) {
			this.tabPanel.addRight(this.toolBar);
		}

		// Every selection change in the tab panel is routed to stateChanged.
		this.tabPanel.addChangeListener(this);

		this.extensionPanels = new HashMap<>();
		this.pluginPanels = new ArrayList<>();
		this.tabListeners = new ArrayList<>();
	}

	public JComponent getComponent() {
		return this.tabPanel;
	}

	/**
	 * Adds a button to the right of the toolbar.
	 * 
	 * @param button
	 */
	public void addRightToolbar(JComponent button) {
		this.toolBar.addRight(button);
	}

	@Override
	public void setEnabledTabs(boolean enabled) {
		int count = this.tabPanel.getTabCount();
		// The tab count is read again on each pass, and every current tab gets the same flag.
		for (int i = 0; i < this.tabPanel.getTabCount(); i++) {
			this.tabPanel.setEnabledAt(i, enabled);
		}
	}

	/**
	 * Apply the order defined in the setting "client.display_order.tabs"
	 * (comma-separated intern names or extension names).
	 * 
	 */
	private void orderTabs() {
		String tabNames = Settings.get("client.display_order.tabs");
		// Without the setting, the current tab order is kept.
		if (tabNames == null) {
			return;
		}
		// Moving tabs removes and reinserts them, which can change the selection, so the selected
		// panel is remembered and restored at the end.
		PluginPanel selectedPluginPanel = this.getSelectedPluginPanel();
		if (selectedPluginPanel != null) {
			Message.print("DefaultTabArea", "Selected plugin panel = " + selectedPluginPanel.getLabel());
		}
		int tabIndex = 0;
		Message.print("DefaultTabArea", "Order the tabs with list : " + tabNames);
		// Each listed name claims the next slots from index 0 on, and tabs not named keep their
		// relative order after them. Names are compared exactly, so a space after a comma prevents
		// a match. Example: tabs [X, A1, A2, M] with setting "orbit_map,ExtA", where M has intern
		// name orbit_map and A1 and A2 belong to ExtA. M moves to 0, giving [M, X, A1, A2]. A1
		// moves to 1 and A2 to 2, giving [M, A1, A2, X].
		String[] array = tabNames.split(",");
		for (int i = 0; i < array.length; i++) {
			String tabName = array[i];
			// Is it a tab from the workspace ?
			for (PluginPanel plugin : this.pluginPanels) {
				// Is the name matching ?
				String internName = plugin.getInternName();
				// Every panel with a matching intern name is moved, not just the first.
				if (internName != null && internName.equals(tabName)) {
					// Tab found. Get the index and move it.
					int index = this.tabPanel.indexOfTab((Component) plugin.getComponent());
					if (index >= 0) {
						// Move the tab to the new place.
						boolean enabled = this.tabPanel.isEnabledAt(index);
						this.tabPanel.removeTabAt(index);
						this.tabPanel.insertTab(DefaultTabArea.tabTitle(plugin), (JComponent) plugin.getComponent(), tabIndex);
						this.tabPanel.setEnabledAt(tabIndex, enabled);
						// Increment index.
						tabIndex++;
					}
				}
			}
			// Is it a tab from an extension ?
			for (AppExtension appExtension : this.extensionPanels.keySet()) {
				// Extensions without a name can never be matched by the setting.
				if (appExtension == null || appExtension.getExtensionName() == null) {
					continue;
				} else if (tabName.equals(appExtension.getExtensionName())) {
					// An extension's tabs keep the order of its list.
					List<PluginPanel> pluginPanels = this.extensionPanels.get(appExtension);
					for (PluginPanel plugin : pluginPanels) {
						int index = this.tabPanel.indexOfTab((Component) plugin.getComponent());
						if (index >= 0) {
							// Move the tab to the new place.
							boolean enabled = this.tabPanel.isEnabledAt(index);
							this.tabPanel.removeTabAt(index);
							this.tabPanel.insertTab(DefaultTabArea.tabTitle(plugin), (JComponent) plugin.getComponent(), tabIndex);
							this.tabPanel.setEnabledAt(tabIndex, enabled);
							// Increment index.
							tabIndex++;
						}
					}
				}
			}
		}
		// Reselect the previous panel
		if (selectedPluginPanel != null) {
			// No warning is given, so a selected panel that no longer has a tab is silently
			// ignored.
			this.selectPanel(selectedPluginPanel, false);
		}
	}

	@Override
	public void addPanel(PluginPanel pluginPanel) {
		// Checked before any list or tab changes, so a rejected panel leaves no trace.
		if (!(pluginPanel.getComponent() instanceof Component)) {
			throw new RuntimeException("Only JComponent plugins are supported by the tab area.");
		}
		List<PluginPanel> list = this.extensionPanels.get(pluginPanel.getExtension());
		if (pluginPanel.getExtension() == null) {
			list = this.pluginPanels;
		}
		// The first panel of an extension creates that extension's list.
		if (list == null) {
			list = new ArrayList<PluginPanel>();
			this.extensionPanels.put(pluginPanel.getExtension(), list);
		}

		// If panel already exists, do not create it twice.
		if (list.contains(pluginPanel)) {
			return;
		}
		// Non-extension tabs go right after the existing non-extension tabs. For example, with two
		// such panels the third is inserted at index 2. Extension tabs are appended at the end.
		if (list == this.pluginPanels) {
			this.tabPanel.insertTab(DefaultTabArea.tabTitle(pluginPanel), (JComponent) pluginPanel.getComponent(),
					this.pluginPanels.size());
		} else {
			this.tabPanel.insertTab(DefaultTabArea.tabTitle(pluginPanel), (JComponent) pluginPanel.getComponent(),
					this.tabPanel.getTabCount());
		}
		// Added after the insert, so the size used above is the count before this panel.
		list.add(pluginPanel);

		// Order the tabs.
		this.orderTabs();
	}

	@Override
	public void removePanel(PluginPanel pluginPanel) {
		int index = this.tabPanel.indexOfTab((Component) pluginPanel.getComponent());
		// A panel without a tab is left untouched, including its list entry.
		if (index != -1) {
			// Find if we have to pick another panel
			int selectedIndex = this.tabPanel.getSelectedIndex();
			boolean selectNext = selectedIndex == index;

			// If the tab was detached it should be silently reattached.
			boolean tabDetached = this.tabPanel.isTabDetached(index);
			// A detached tab is reattached before removal, and this always leads to a new
			// selection.
			if (tabDetached) {
				// Reattach tab.
				selectNext = true;
				this.tabPanel.setTabDetached(index, false);
			}
			// Remove panel
			this.tabPanel.removeTabAt(index);

			List<PluginPanel> list = this.extensionPanels.get(pluginPanel.getExtension());
			if (pluginPanel.getExtension() == null) {
				list = this.pluginPanels;
			}
			if (list != null) {
				if (list.contains(pluginPanel)) {
					Message.print("DefaultTabArea", "Remove panel : " + pluginPanel.getLabel());

					// Remove
					list.remove(pluginPanel);
				}

			}
			// Falls back to the first non-extension panel. If there is none, the tab panel's own
			// choice stands.
			if (selectNext) {
				// Display first plugin
				if (this.pluginPanels.size() > 0) {
					this.showPanel(this.pluginPanels.get(0));
				}
			}

			// Order the tabs.
			this.orderTabs();
		}
	}

	@Override
	public void removeAll(AppExtension extension) {
		// Find all extension tabs
		List<PluginPanel> list = this.extensionPanels.get(extension);
		// Tabs are removed one by one without reselecting or reordering, and the extension's whole
		// entry is dropped afterwards even when it had no list.
		if (list != null) {
			// For each tab : ensure closing it
			for (PluginPanel pluginPanel : list) {
				JComponent component = (JComponent) pluginPanel.getComponent();

				// Find the tab component
				int index = this.tabPanel.indexOfTab(component);
				if (index >= 0) {
					boolean tabDetached = this.tabPanel.isTabDetached(index);
					if (tabDetached) {
						// Reattach tab.
						this.tabPanel.setTabDetached(index, false);
					}
					this.tabPanel.removeTabAt(index);
				}
			}
		}
		this.extensionPanels.remove(extension);
	}

	@Override
	public void reattachAllTabs() {
		// Get all component.
		Message.print("DefaultTabArea", "Reattach all tabs : " + this.tabPanel.getTabCount());
		for (int i = 0; i < this.tabPanel.getTabCount(); i++) {
			// Each tab's component is looked up again to get its index, and each detached tab is
			// reattached in place.
			JComponent component = this.tabPanel.getTabComponent(i);
			// Find the tab component
			int index = this.tabPanel.indexOfTab(component);
			if (index >= 0) {
				boolean tabDetached = this.tabPanel.isTabDetached(index);
				if (tabDetached) {
					// Reattach tab.
					this.tabPanel.setTabDetached(index, false);
				}
			}
		}
	}

	private PluginPanel getSelectedPluginPanel() {
		JComponent component = this.tabPanel.getSelectedComponent();
		if (component == null) {
			return null;
		} else {
			return this.findPanelByComponent(component);
		}
	}

	@Override
	public PluginPanel findPanelByComponent(JComponent component) {
		if (component == null) {
			return null;
		}
		// Matches by identity, searching non-extension panels before extension panels.
		for (PluginPanel pluginPanel : this.pluginPanels) {
			if (pluginPanel.getComponent() == component) {
				return pluginPanel;
			}
		}
		for (AppExtension appExtension : this.extensionPanels.keySet()) {
			for (PluginPanel pluginPanel : this.extensionPanels.get(appExtension)) {
				if (pluginPanel.getComponent() == component) {
					return pluginPanel;
				}
			}
		}
		return null;
	}

	@Override
	public void showPanel(PluginPanel pluginPanel) {
		this.selectPanel(pluginPanel, true);
	}

	/**
	 * warning separates showPanel, which logs an error for a missing tab, from the silent reselect
	 * in orderTabs.
	 */
	private void selectPanel(PluginPanel plugin, boolean warning) {
		// Get Tab number
		int index = this.tabPanel.indexOfTab((Component) plugin.getComponent());
		if (index != -1) {
			// Select tab
			this.tabPanel.setSelectedIndex(index);
		} else {
			if (warning) {
				Message.printError("DefaultTabArea", "Panel not found : " + plugin.getLabel());
			}
		}
	}

	@Override
	public boolean isShowingPanel(PluginPanel pluginPanel) {
		// False when nothing is selected or the panel has no tab.
		int selectedIndex = this.tabPanel.getSelectedIndex();
		if (selectedIndex < 0) {
			return false;
		}
		int index = this.tabPanel.indexOfTab((Component) pluginPanel.getComponent());
		if (index < 0) {
			return false;
		}
		if (index == selectedIndex) {
			return true;
		}
		return false;
	}

	/**
	 * Return the title.
	 * 
	 * @param p
	 * @return
	 */
	private static String tabTitle(PluginPanel p) {
		String title = p.getLabel();
		if (title != null) {
			// Do not lowercase 'ContextShare'
			if (title.equalsIgnoreCase("ContextShare")) {
				return title;
			}
		}
		// Others titles : uppercase first letter.
		String[] strs = Strings.split(title, " ");
		for (int i = 0; i < strs.length; i++) {
			String str = strs[i];
			// Despite its name, this flag turns false once a lowercase letter is found. Words with
			// any lowercase letter are lowercased and then capitalised, while words without one
			// keep their case: "object INSPECTOR" becomes "Object INSPECTOR" and "taskManager"
			// becomes "Taskmanager".
			boolean lowerCase = true;
			for (int j = 0; j < str.length(); j++) {
				if (Character.isLetter(str.charAt(j)) && Character.isLowerCase(str.charAt(j))) {
					lowerCase = false;
					break;
				}
			}
			if (lowerCase == false) {
				str = str.toLowerCase();
			}
			strs[i] = Character.toUpperCase(str.charAt(0)) + str.substring(1);
		}
		title = Strings.join(strs, " ");
		// Add beta tag if required.
		if (p.isBetaVersion()) {
			// The beta label is applied after the casing, so its own text is not altered.
			title = Start.getBetaLabel(title);
		}
		return title;
	}

	/**
	 * Implementations are called by stateChanged each time the selection lands on a known panel.
	 */
	public static interface ITabAreaListener {
		/**
		 * Triggered when a plugin panel is displayed in this tab area.
		 * 
		 * @param pp
		 */
		public void showPanel(PluginPanel pp);
	}

	@Override
	public void addListener(ITabAreaListener l) {
		// Duplicates are kept, so a listener added twice is notified twice.
		this.tabListeners.add(l);
	}

	/**
	 * Passed to the selected panel's extension through doAction, in canOpenSidebar and
	 * actionPerformed.
	 */
	public static final String ACTION_CAN_OPEN_SIDEBAR = "can_open_sidebar";

	public static final String ACTION_OPEN_SIDEBAR = "open_sidebar";

	/**
	 * True only when the selected panel's extension returns a value whose text Numbers.getBoolean
	 * reads as true, with false as the default. Any exception is logged and gives false.
	 */
	private boolean canOpenSidebar() {
		try {
			PluginPanel pluginPanel = this.getSelectedPluginPanel();
			if (pluginPanel == null) {
				return false;
			}
			AppExtension extension = pluginPanel.getExtension();
			if (extension == null) {
				return false;
			}
			Object obj = extension.doAction(ACTION_CAN_OPEN_SIDEBAR);
			if (obj == null) {
				return false;
			}
			return Numbers.getBoolean(obj.toString(), false);
		} catch (Exception ex) {
			Message.printError("DefaultTabArea", ex, "Error while check if sidebar can be opened.");
			return false;
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Notify the listeners of the newly selected panel.
		PluginPanel selectedPanel = this.getSelectedPluginPanel();
		// When the selection is not a known panel, no listener is called and the sidebar button
		// keeps its previous state.
		if (selectedPanel == null) {
			return;
		}
		final PluginPanel pluginPanel = selectedPanel;
		final DefaultTabArea settingPanel = this;
		// Listeners are copied first, so a listener that registers another during notification
		// does not disturb the loop.
		ITabAreaListener[] array = this.tabListeners.toArray(new ITabAreaListener[0]);
		for (final ITabAreaListener actionListener : array) {
			actionListener.showPanel(pluginPanel);
		}
		// Set the sidebar button
		this.sidebarAction.setEnabled(this.canOpenSidebar());
	}

	@Override
	public void actionPerformed(ToolAction action) {
		// Only the sidebar action is handled, and the result of doAction is ignored.
		if (action == this.sidebarAction) {
			try {
				PluginPanel pluginPanel = this.getSelectedPluginPanel();
				if (pluginPanel == null) {
					return;
				}
				AppExtension extension = pluginPanel.getExtension();
				if (extension == null) {
					return;
				}
				extension.doAction(ACTION_OPEN_SIDEBAR);
			} catch (Exception ex) {
				Message.printError("DefaultTabArea", ex, "Error while open sidebar.");
			}
		}
	}
}
