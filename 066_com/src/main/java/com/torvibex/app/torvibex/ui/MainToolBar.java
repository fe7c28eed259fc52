/*
 * Builds the application's top toolbar panel and keeps its toggle buttons in step with the sidebar
 * panels. The constructor creates actions, toggle buttons and popup wrappers, then lays them out
 * in one of two arrangements, chosen by whether the main module is in import-upload mode and,
 * within that mode, whether the application is simplified. The update methods attach popup menus
 * after construction, and the setSelected methods copy sidebar state onto the buttons. Clicks
 * arrive through two actionPerformed overloads: ToolAction callbacks for the workspace, select,
 * preferences and menu actions, and Swing ActionEvents for the upload-mode toggles that open or
 * close sidebar panels.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitComponents.ButtonStyle;
import com.torvibex.tool.ui.OrbitComponents.ToolbarStyle;
import com.torvibex.tool.ui.border.RoundLineBorder;
import com.torvibex.tool.ui.component.OPopupWrapper;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * One instance serves as the listener for its own ToolActions, for popup-opening callbacks from
 * the tools, extensions and upload wrappers, and for plain Swing clicks on the toggles that are
 * not backed by an action-center action.
 */
public final class MainToolBar implements ToolAction.Listener, OPopupWrapper.Listener, ActionListener {

	/**
	 * Read only once, in the constructor, as the toolbar's preferred height, so changing it
	 * afterwards does not resize a toolbar that is already built.
	 */
	public static int HEIGHT_MAIN_TOOLBAR = 60;

	private TorviBexApplication application;
	private ActionCenter actionCenter;


	/**
	 * Holds only the measure, annotate, tools, library and extensions toggles, so selecting one of
	 * them clears the others. The upload-mode toggles are outside the group and are cleared by
	 * hand through deselectUploadButtons.
	 */
	private ButtonGroup toggleGroup;

	private JToggleButton toolsToggle;
	private JToggleButton extensionsToggle;

	private JToggleButton uploadToggle;
	private JToggleButton libraryToggle;

	private JToggleButton measureToggle;

	private JToggleButton annotateToggle;

	private JToggleButton optimizeToggle;

	private JToggleButton catalogToggle;

	private JToggleButton contextShareToggle;

	private JToggleButton cloud3dmToggle;

	private ToolAction workspaceAction;
	private ToolAction selectAction;
	private ToolAction preferencesAction;

	/**
	 * These two actions get no buttons here; they only open their popups when fired through
	 * actionPerformed(ToolAction), and the extensions one is handed out by getShowExtensionsMenu.
	 */
	private ToolAction toolsMenuAction;
	private ToolAction extensionsMenuAction;

	private GeocodeSearch geocodeSearch;
	private OPopupWrapper<JButton> helpPopup;
	private OPopupWrapper<JButton> workspacePopup;
	private OPopupWrapper<JButton> preferencesPopup;
	private OPopupWrapper<JToggleButton> toolsPopup;
	private OPopupWrapper<JToggleButton> extensionsPopup;

	/**
	 * Shares the sidebar area's popup menu with extensionsPopup and is laid out only in simplified
	 * import-upload mode.
	 */
	private OPopupWrapper<JToggleButton> uploadPopup;

	private JPanel panel;

	public MainToolBar(TorviBexApplication application) {

		this.application = application;
		// Cached once, so the application's main module and its action center must already exist
		// when the toolbar is built.
		this.actionCenter = this.application.getMainModule().getActionCenter();

		// The select and preferences actions are built through the factory with a visible label,
		// while the workspace and menu actions use ToolAction.create with empty texts; all of them
		// report back to this class.
		this.selectAction = ToolActionFactory.create("", "torvibex.toolbar.select", "Select", "", (ToolAction.Listener)this);
		this.preferencesAction = ToolActionFactory.create("", "torvibex.toolbar.preferences", "Preferences", "", (ToolAction.Listener)this);
		this.workspaceAction = ToolAction.create(null, "torvibex.toolbar.workspace", "", "", (ToolAction.Listener)this);
		this.extensionsMenuAction = ToolAction.create(null, "torvibex.toolbar.show_extensions_menu", "", "", (ToolAction.Listener)this);
		this.toolsMenuAction = ToolAction.create(null, "torvibex.toolbar.show_tools_menu", "", "", (ToolAction.Listener)this);

		// Create all toggle buttons

		this.toggleGroup = new ButtonGroup();

		// Create the tools toggle button
		toolsToggle = actionCenter.getShowTools().createToggleButton(ButtonStyle.Preference, false, true, true, true);

		// Create the optimize toggle button
		optimizeToggle = OrbitComponents.createToggleButton(ButtonStyle.Preference, Resources.getImageIcon("toolbar_tools.png"), Settings.getLanguage("torvibex.toolbar.optimize_menu", "Optimize"));
		// Unlike the action-center toggles, this one is plain Swing, so its clicks reach
		// actionPerformed(ActionEvent), which opens the tools sidebar.
		optimizeToggle.addActionListener(this);

		// Create the library toggle button
		libraryToggle = actionCenter.getShowLibrary().createToggleButton(ButtonStyle.Preference, false, true, true, true);

		// Create the measure toggle button
		measureToggle = actionCenter.getShowMeasure().createToggleButton(ButtonStyle.Preference, false, true, true, true);

		// Create the annotate toggle button
		annotateToggle = actionCenter.getShowAnnotate().createToggleButton(ButtonStyle.Preference, false, true, true, true);

		// Add the geocode search
		this.geocodeSearch = new GeocodeSearch(actionCenter);

		// All buttons together
		OToolBar toolbar = OrbitComponents.createToolBar(ToolbarStyle.Plain, 3, 0.5f);
		// The second colour is fully transparent (alpha 0), so only the rounded background shape
		// shows.
		toolbar.setBorder(new RoundLineBorder(OrbitComponents.DefaultRounding, OrbitComponents.WORKSPACE_BACKGROUND_PANEL, new Color(0, 0, 0, 0)));
		toolbar.setForceButtonStyle(false, null);

		Components.setPreferredHeight(toolbar, HEIGHT_MAIN_TOOLBAR);

		panel = OrbitComponents.createPanel();
		// Insets of 4 pixels on the top, left and right with none at the bottom, so the toolbar
		// sits flush against whatever is below it.
		Components.addBorder(panel, new EmptyBorder(4, 4, 0, 4));
		panel.setLayout(new BorderLayout());
		panel.add(toolbar, BorderLayout.CENTER);

		JButton workspaceButton = workspaceAction.createButton(ButtonStyle.Preference, true, true, true);
		JButton preferencesButton = preferencesAction.createButton(ButtonStyle.Preference, true, true, true);
		// The workspace button drops down the main menu's File popup rather than a menu of its
		// own.
		workspacePopup = new OPopupWrapper<>(workspaceButton, actionCenter.getMainMenu().getFileMenu().getPopupMenu());
		workspacePopup.setArrowButtonMoreRight(true);
		// Created without a menu; updatePreferencesPopup supplies one later from the action
		// center.
		preferencesPopup = new OPopupWrapper<>(preferencesButton);
		preferencesPopup.setArrowButtonMoreRight(true);

		JButton selectButton = selectAction.createButton(ButtonStyle.Preference, true, true, true);

		extensionsToggle = actionCenter.getShowExtensions().createToggleButton(ButtonStyle.Preference, false, true, true, true);
		uploadToggle = OrbitComponents.createToggleButton(ButtonStyle.Preference, Resources.getImageIcon("toolbar_upload.png"), Settings.getLanguage("torvibex.toolbar.upload_menu", "Upload"));
		// Starts unselected so the first click selects it and opens an upload panel in
		// actionPerformed(ActionEvent).
		uploadToggle.setSelected(false);
		uploadToggle.addActionListener(this);
		catalogToggle = OrbitComponents.createToggleButton(ButtonStyle.Preference, Resources.getImageIcon("toolbar_catalog.png"), Settings.getLanguage("torvibex.toolbar.catalog_menu", "Catalog"));
		catalogToggle.addActionListener(this);
		// The ContextShare and 3DMC toggles reuse the upload icon and differ only by their label.
		contextShareToggle = OrbitComponents.createToggleButton(ButtonStyle.Preference, Resources.getImageIcon("toolbar_upload.png"), Settings.getLanguage("torvibex.toolbar.contextshare_menu", "ContextShare"));
		contextShareToggle.addActionListener(this);
		cloud3dmToggle = OrbitComponents.createToggleButton(ButtonStyle.Preference, Resources.getImageIcon("toolbar_upload.png"), Settings.getLanguage("torvibex.toolbar.3dmcloud_menu", "3DMC"));
		cloud3dmToggle.addActionListener(this);

		// Registering this class lets preOpeningPopupMenu restyle fonts just before these three
		// menus appear.
		toolsPopup = new OPopupWrapper<>(toolsToggle);
		toolsPopup.addListener(this);
		extensionsPopup = new OPopupWrapper<>(extensionsToggle);
		extensionsPopup.addListener(this);
		uploadPopup = new OPopupWrapper<>(uploadToggle);
		uploadPopup.addListener(this);
		uploadPopup.setArrowButtonMoreRight(true);

		// Only these five toggles become mutually exclusive.
		toggleGroup.add(measureToggle);
		toggleGroup.add(annotateToggle);
		toggleGroup.add(toolsToggle);
		toggleGroup.add(libraryToggle);
		toggleGroup.add(extensionsToggle);

		JButton helpButton = actionCenter.getShowLocalHelp().createButton(ButtonStyle.Preference, true, true, true);
		// The help button drops down the main menu's Help popup.
		helpPopup = new OPopupWrapper<>(helpButton, actionCenter.getMainMenu().getHelpMenu().getPopupMenu());

		// Laid out only when the debug setting below is on.
		JButton viewingButton = actionCenter.getShowViewing().createButton(ButtonStyle.Preference, true, true, true);


		workspaceButton.setForeground(OrbitColor.BLACK);
		preferencesButton.setForeground(OrbitColor.BLACK);
		selectButton.setForeground(OrbitColor.BLACK);
		measureToggle.setForeground(OrbitColor.BLACK);
		annotateToggle.setForeground(OrbitColor.BLACK);
		toolsToggle.setForeground(OrbitColor.BLACK);
		optimizeToggle.setForeground(OrbitColor.BLACK);
		extensionsToggle.setForeground(OrbitColor.BLACK);
		uploadToggle.setForeground(OrbitColor.BLACK);
		catalogToggle.setForeground(OrbitColor.BLACK);
		contextShareToggle.setForeground(OrbitColor.BLACK);
		cloud3dmToggle.setForeground(OrbitColor.BLACK);
		libraryToggle.setForeground(OrbitColor.BLACK);
		helpButton.setForeground(OrbitColor.BLACK);

		// Normal mode puts workspace (if its UIF element is visible) and preferences on the left,
		// select, geocode search and optional viewing in the centre, and measure, annotate, tools,
		// extensions and library on the right. Import-upload mode shows preferences unless
		// simplified, then optimize and catalog, followed by ContextShare, 3DMC and library in the
		// full application or the single upload popup in the simplified one.
		if (!application.getMainModule().isImportUpload()) {
			boolean workspaceVisible = UIFWorkspaceElement.isVisible("torvibex_menu_workspace");
			if (workspaceVisible) {
				toolbar.addLeft(workspacePopup.getComponent());
			}
			toolbar.addLeft(preferencesPopup.getComponent());
			toolbar.addCenter(selectButton);
			toolbar.addCenter(geocodeSearch.getComponent());
			// The setting is read as a boolean, with false passed as the fallback.
			boolean debugEnabled = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, null), false);
			if (debugEnabled) {
				toolbar.addCenter(viewingButton);
			}
			toolbar.addRight(measureToggle);
			toolbar.addRight(annotateToggle);
			toolbar.addRight(toolsPopup.getComponent());
			toolbar.addRight(extensionsPopup.getComponent());
			toolbar.addRight(libraryToggle);
		} else {
			if (!Start.isSimplifiedApplication()) {
				toolbar.addLeft(preferencesPopup.getComponent());
			}
			toolbar.addRight(optimizeToggle);
			toolbar.addRight(catalogToggle);
			if (!Start.isSimplifiedApplication()) {
				toolbar.addRight(contextShareToggle);
				toolbar.addRight(cloud3dmToggle);
				toolbar.addRight(libraryToggle);
			} else {
				toolbar.addRight(uploadPopup.getComponent());
			}
		}
		// Help is added last on the right in both modes.
		toolbar.addRight(helpPopup.getComponent());

		// Registering the select action with the keyboard manager lets its shortcut reach
		// actionPerformed(ToolAction) without the button.
		this.application.getDesktop().getKeyboardManager().add(selectAction);
	}

	public final JComponent getComponent() {
		return panel;
	}

	public final ToolAction getActivateSelect() {
		return selectAction;
	}

	public final ToolAction getShowExtensionsMenu() {
		return extensionsMenuAction;
	}

	/**
	 * Each flag drives the notification marker on one popup button.
	 */
	public final void setNotifications(boolean help, boolean workspace, boolean extensions) {
		helpPopup.setNotification(help);
		workspacePopup.setNotification(workspace);
		extensionsPopup.setNotification(extensions);
	}

	/**
	 * Fetches the menu again on each call, so calling this after the action center rebuilds its
	 * preferences menu picks up the new one.
	 */
	public final void updatePreferencesPopup() {
		JPopupMenu menu = actionCenter.getPreferencesPopupMenu();
		preferencesPopup.setPopupMenu(menu);
	}

	public final void updateExtensionsPopup() {
		// The cast assumes the workspace's sidebar area is a DefaultSideBarArea; any other type
		// throws ClassCastException here and in preOpeningPopupMenu.
		DefaultSideBarArea sidebarArea = (DefaultSideBarArea)application.getWorkspace().getSidebarArea();
		extensionsPopup.setPopupMenu(sidebarArea.getPopupMenu());
		uploadPopup.setPopupMenu(sidebarArea.getPopupMenu());

		// Show only the upload buttons whose panels are available
		if (application.getMainModule().isImportUpload()) {
			// Toggles whose panel is missing are only hidden; nothing here makes them visible
			// again.
			Message.print("MainToolBar", "Check visibility of the extension toggle buttons");
			boolean available = actionCenter.isPluginPanelAvailableByCheckInternName("catalog");
			Message.print("MainToolBar", "catalog available? " + available);
			if (!available) {
				catalogToggle.setVisible(false);
			}
			available = actionCenter.isPluginPanelAvailableByCheckInternName("upload_contextshare");
			Message.print("MainToolBar", "upload_contextshare available? " + available);
			if (!available) {
				contextShareToggle.setVisible(false);
			}
			available = actionCenter.isPluginPanelAvailableByCheckInternName("upload_cloud_3dm");
			Message.print("MainToolBar", "upload_cloud_3dm available? " + available);
			if (!available) {
				cloud3dmToggle.setVisible(false);
			}
		}

		// Open the first upload panel that is available; hide the upload menu if none is
		if (application.getMainModule().isImportUpload() && Start.isSimplifiedApplication()) {
			boolean available = actionCenter.isPluginPanelAvailableByCheckInternName("upload_contextshare");
			if (available) {
				actionCenter.openExtensionsSidebarWithInternName("upload_contextshare", false);
				return;
			}
			available = actionCenter.isPluginPanelAvailableByCheckInternName("upload_cloud_3dm");
			if (available) {
				actionCenter.openExtensionsSidebarWithInternName("upload_cloud_3dm", false);
				return;
			}
			Message.print("MainToolBar", "Set upload menu invisible");
			uploadPopup.getComponent().setVisible(false);
		}
	}

	public final void updateToolsPopup() {
		toolsPopup.setPopupMenu(actionCenter.getToolsPopupMenu());
	}

	/**
	 * Needed because these five toggles are not in toggleGroup, so selecting a grouped toggle does
	 * not clear them.
	 */
	private void deselectUploadButtons() {
		optimizeToggle.setSelected(false);
		catalogToggle.setSelected(false);
		contextShareToggle.setSelected(false);
		cloud3dmToggle.setSelected(false);
		uploadToggle.setSelected(false);
	}

	public final void clearSelectedToggleButtons() {
		// Clears the grouped toggles; the upload-mode toggles, which are outside the group, are
		// cleared only in import-upload mode.
		toggleGroup.clearSelection();

		if (application.getMainModule().isImportUpload()) {
			deselectUploadButtons();
		}
	}

	/**
	 * Selecting this toggle clears the other grouped toggles through toggleGroup, and in
	 * import-upload mode the ungrouped ones are cleared by hand.
	 */
	public final void setSelectedToggleButtonMeasure() {
		measureToggle.setSelected(true);

		if (application.getMainModule().isImportUpload()) {
			deselectUploadButtons();
		}
	}

	public final void setSelectedToggleButtonAnnotate() {
		annotateToggle.setSelected(true);

		if (application.getMainModule().isImportUpload()) {
			deselectUploadButtons();
		}
	}

	/**
	 * optimizeToggle is left as it is here, since optimize opens the tools sidebar (see
	 * actionPerformed(ActionEvent)) and may be what triggered this call.
	 */
	public final void setSelectedToggleButtonTools() {
		toolsToggle.setSelected(true);

		if (application.getMainModule().isImportUpload()) {
			catalogToggle.setSelected(false);
			contextShareToggle.setSelected(false);
			cloud3dmToggle.setSelected(false);
			uploadToggle.setSelected(false);
		}
	}

	/**
	 * In import-upload mode each upload toggle copies the visibility of its own sidebar panel, and
	 * the upload toggle is selected when either upload panel shows. For example, if only catalog
	 * is visible, catalogToggle is selected and uploadToggle is cleared.
	 */
	public final void setSelectedToggleButtonExtensions() {
		extensionsToggle.setSelected(true);

		if (application.getMainModule().isImportUpload()) {
			optimizeToggle.setSelected(false);
			if (!actionCenter.isSidebarPanelVisible("catalog")) {
				catalogToggle.setSelected(false);
			} else {
				catalogToggle.setSelected(true);
			}

			if (!actionCenter.isSidebarPanelVisible("upload_contextshare")) {
				contextShareToggle.setSelected(false);
			} else {
				contextShareToggle.setSelected(true);
			}

			if (!actionCenter.isSidebarPanelVisible("upload_cloud_3dm")) {
				cloud3dmToggle.setSelected(false);
			} else {
				cloud3dmToggle.setSelected(true);
			}

			if (contextShareToggle.isSelected() || cloud3dmToggle.isSelected()) {
				uploadToggle.setSelected(true);
			} else {
				uploadToggle.setSelected(false);
			}
		}
	}

	public final void setSelectedToggleButtonLibrary() {
		libraryToggle.setSelected(true);

		if (application.getMainModule().isImportUpload()) {
			deselectUploadButtons();
		}
	}

	@Override
	public final void actionPerformed(ToolAction action) {
		if (action == this.workspaceAction) {
			workspacePopup.showPopup();
		} else if (action == this.selectAction) {
			actionCenter.doActivateSelect();
		} else if (action == this.preferencesAction) {
			actionCenter.getShowPreferences().doAction();
		} else if (action == this.extensionsMenuAction) {
			extensionsPopup.showPopup();
		} else if (action == this.toolsMenuAction) {
			toolsPopup.showPopup();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == catalogToggle) {
			if (catalogToggle.isSelected()) {
				actionCenter.openExtensionsSidebarWithInternName("catalog", true);
			} else {
				actionCenter.closeSidebar();
			}
		} else if (actionEvent.getSource() == contextShareToggle) {
			if (contextShareToggle.isSelected()) {
				actionCenter.openExtensionsSidebarWithInternName("upload_contextshare", true);
			} else {
				actionCenter.closeSidebar();
			}
		} else if (actionEvent.getSource() == cloud3dmToggle) {
			if (cloud3dmToggle.isSelected()) {
				actionCenter.openExtensionsSidebarWithInternName("upload_cloud_3dm", true);
			} else {
				actionCenter.closeSidebar();
			}
		} else if (actionEvent.getSource() == optimizeToggle) {
			if (optimizeToggle.isSelected()) {
				actionCenter.openToolsSidebar();
			} else {
				actionCenter.closeSidebar();
			}
		} else if (actionEvent.getSource() == uploadToggle) {
			if (uploadToggle.isSelected()) {
				// When neither upload panel is showing, this opens ContextShare if it is available,
				// else the 3D cloud panel. Otherwise it reopens the extensions sidebar without
				// choosing a panel.
				if (!actionCenter.isSidebarPanelVisible("upload_contextshare") && !actionCenter.isSidebarPanelVisible("upload_cloud_3dm")) {
					String uploadPanel = actionCenter.isPluginPanelAvailableByCheckInternName("upload_contextshare") ? "upload_contextshare" : "upload_cloud_3dm";
					actionCenter.openExtensionsSidebarWithInternName(uploadPanel, true);
				} else {
					actionCenter.openExtensionsSidebar();
				}
			} else {
				actionCenter.closeSidebar();
			}
		}
	}

	@Override
	public final void preOpeningPopupMenu(OPopupWrapper wrapper, JPopupMenu popupMenu) {
		if (wrapper == toolsPopup) {
			actionCenter.getTools2D().setFontPopupMenu(popupMenu);
			actionCenter.getTools3D().setFontPopupMenu(popupMenu);
			actionCenter.getToolsGL().setFontPopupMenu(popupMenu);
		} else if (wrapper == extensionsPopup) {
			DefaultSideBarArea sidebarArea = (DefaultSideBarArea)application.getWorkspace().getSidebarArea();
			sidebarArea.setFontPopupMenu(popupMenu);
		} else if (wrapper == uploadPopup) {
			DefaultSideBarArea sidebarArea = (DefaultSideBarArea)application.getWorkspace().getSidebarArea();
			sidebarArea.setFontPopupMenu(popupMenu);
		}
	}
}
