/*
 * Builds the application's Swing menu bar in the constructor, filling the File, Edit, Window and
 * Help menus with actions taken from the main module's action center. Exit, Preferences and About
 * are handed to OSHandler, and Exit and About get a menu item only when OSHandler reports it did
 * not install its own listener for them. Edit commands appear only when the product allows content
 * editing. The Help menu is cleared and rebuilt whenever notifications change, so it reflects each
 * action's enabled state and icon at that moment.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.MainModule;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.app.torvibex.util.OSHandler;
import com.torvibex.orbitx.uif.viewport.standard.CopyFunction;
import com.torvibex.orbitx.uif.viewport.standard.PasteFunction;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Platform;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.plaf.MenuBarUI;

public final class MainMenu {

	// Parts
	private MainModule mainModule;

	// UI components
	private JMenuBar menuBar;
	private JMenu fileMenu, editMenu, windowMenu, helpMenu;
	/**
	 * Both checkbox items are created in the constructor with their initial state from preferences
	 * and are handed out through the getters below.
	 */
	protected JCheckBoxMenuItem showStatusbarToggle;
	protected JCheckBoxMenuItem showDataSetListToggle;

	public MainMenu(final TorviBexApplication torviBexApplication) {
		this.mainModule = torviBexApplication.getMainModule();

		// Component
		menuBar = OrbitComponents.createMenuBar();
		// Swing does not paint the background of a non-opaque component, so this is needed for the
		// gray background to show.
		menuBar.setOpaque(true);
		menuBar.setBackground(OrbitColor.GRAY_4);

		// Customize menu bar for OSX
		if (Platform.isOSX()) {
			// If the Aqua menu bar UI class cannot be loaded or created, the error is logged and
			// the default menu bar UI stays in place.
			try {
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				menuBar.setUI((MenuBarUI) Class.forName("com.apple.laf.AquaMenuBarUI").newInstance());
			} catch (Exception err) {
				Message.printError(MainMenu.class.getSimpleName(), err, "Error while setting OSX menubar.");
			}
		}

		ActionCenter actions = mainModule.getActionCenter();
		final boolean isEditable = mainModule.productAllowsContentEditing();

		// Runs before the OSHandler install calls for quit, preferences and about further down.
		OSHandler.initialize();

		// File
		fileMenu = new JMenu(Settings.getLanguage("menu.file", "File"));
		// The shortcut uses the platform menu modifier: Ctrl on Windows and Linux, Command on
		// macOS.
		actions.getNewWorkspace().addTo(fileMenu, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
		actions.getOpenWorkspace().addTo(fileMenu, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
		JMenu recentSubmenu = new JMenu(Settings.getLanguage("submenu.recent", "Recent Workspaces"));
		// The submenu's popup is registered with the recent-files manager, which fills it, so no
		// items are added here.
		mainModule.getRecentFilesManager().addManagedPopup(recentSubmenu.getPopupMenu());
		fileMenu.add(recentSubmenu);
		actions.getSaveWorkspace().addTo(fileMenu, null, true, false, true);
		actions.getSaveWorkspaceAs().addTo(fileMenu, true, false, true);
		fileMenu.addSeparator();
		actions.getOpenOCR().addTo(fileMenu, null, true, false, true);
		actions.getSaveAsOCR().addTo(fileMenu, null, true, false, true);
		fileMenu.addSeparator();
		actions.getSaveAllDataSets().addTo(fileMenu, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
		fileMenu.addSeparator();
		actions.getViewportModePrint().addTo(fileMenu, null, true, false, true);
		actions.getShowPrint().addTo(fileMenu, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
		actions.getExportViewAsImage().addTo(fileMenu, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
		actions.getCopyViewToClipboard().addTo(fileMenu, null, true, false, true);
		// The Exit item and its separator are added only when installQuitListener returns false.
		if (!OSHandler.installQuitListener(actions.getExit())) {
			fileMenu.addSeparator();
			actions.getExit().addTo(fileMenu, null, true, false, true);
		}

		// File menu
		menuBar.add(fileMenu);

		// Edit
		editMenu = new JMenu(Settings.getLanguage("menu.edit", "Edit"));
		if (isEditable) {
			actions.getUndo().addTo(editMenu, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
			actions.getRedo().addTo(editMenu, KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
			editMenu.addSeparator();
		}
		if (isEditable) {
			// Each cast assumes the function manager returns a CopyFunction for "Copy" and a
			// PasteFunction for "Paste" in the standard group.
			CopyFunction copyFunction = ((CopyFunction) mainModule.getViewModule().getViewportFunctionManager().findFunction("StandardFunctionGroup", "Copy"));
			PasteFunction pasteFunction = ((PasteFunction) mainModule.getViewModule().getViewportFunctionManager().findFunction("StandardFunctionGroup", "Paste"));
			copyFunction.getCutAction().addTo(editMenu, KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
			copyFunction.getAction().addTo(editMenu, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
			pasteFunction.getAction().addTo(editMenu, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), true, false, true);
			pasteFunction.getAsNewAction().addTo(editMenu, null, true, false, true);
		}
		// Preferences gets no Edit menu item either way; outside simplified import-upload mode it
		// is reached only through this OS hook.
		OSHandler.installPreferencesListener(actions.getShowPreferences());

		// Edit menu
		menuBar.add(editMenu);

		// Window
		windowMenu = new JMenu(Settings.getLanguage("menu.window", "Window"));
		boolean showInitialDataSetList = mainModule.getPreferences().getWindowUiHideShowDataSetList();
		// The preference is a hide flag, so it is negated. For example, a stored hide value of
		// true gives an unchecked box and a hidden list.
		showDataSetListToggle = actions.getToggleDataSetList().addAsCheckBox(windowMenu, !showInitialDataSetList);
		boolean showInitialStatusbar = mainModule.getPreferences().getMapShowStatusBar();
		// Unlike the data set list, the status bar preference is a show flag and is used as is.
		showStatusbarToggle = actions.getToggleStatusbar().addAsCheckBox(windowMenu, showInitialStatusbar);

		// Window menu
		menuBar.add(windowMenu);

		// Help
		helpMenu = new JMenu(Settings.getLanguage("menu.help", "Help"));
		populateHelpMenu(actions);

		// Help menu
		menuBar.add(helpMenu);

	}

	public final JMenu getFileMenu() {
		return fileMenu;
	}

	public final JMenu getEditMenu() {
		return editMenu;
	}

	public final JMenu getHelpMenu() {
		return helpMenu;
	}

	/**
	 * Returns the created menu item, or null when the action is disabled, in which case the menu
	 * is not touched.
	 */
	private static JMenuItem addActionIfEnabled(JMenu menu, ToolAction action, boolean includeIcon) {
		if (action.isEnabled())
			return action.addTo(menu, true, includeIcon, true);
		return null;
	}

	private static boolean isActionAdded(JMenu menu, ToolAction action, boolean includeIcon) {
		if (addActionIfEnabled(menu, action, includeIcon) != null)
			return true;
		return false;
	}

	public final JMenuBar getComponent() {
		return menuBar;
	}

	public final JCheckBoxMenuItem getToggleStatusBar() {
		return showStatusbarToggle;
	}

	public final JCheckBoxMenuItem getToggleDataSetList() {
		return showDataSetListToggle;
	}

	/**
	 * Builds two groups of items, each followed by a separator only if at least one of its items
	 * was added, then About and the log file entry.
	 */
	private void populateHelpMenu(ActionCenter actions) {
		// Clearing first lets this method be called again from setNotifications without
		// duplicating items.
		helpMenu.removeAll();
		boolean separator_inserted = false;
		if (isActionAdded(helpMenu, actions.getShowWebsiteFrontpage(), false))
			separator_inserted = true;
		if (isActionAdded(helpMenu, actions.getShowWebsiteHelp(), false))
			separator_inserted = true;
		if (isActionAdded(helpMenu, actions.getShowCloudUploadStartupInfo(), false))
			separator_inserted = true;
		if (isActionAdded(helpMenu, actions.getShowProductsStartupInfo(), false))
			separator_inserted = true;
		// In simplified import-upload mode the Preferences action is shown in place of the startup
		// configuration action, but with that action's label.
		if (mainModule.isImportUpload() && Start.isSimplifiedApplication()) {
			JMenuItem startup_item =  addActionIfEnabled(helpMenu, actions.getShowPreferences(), false);
			if (startup_item!=null) {
				startup_item.setText(actions.getShowStartUpConfiguration().getLabel());
				separator_inserted = true;
			}
		} else {
			if (isActionAdded(helpMenu, actions.getShowStartUpConfiguration(), false))
				separator_inserted = true;
		}
		if (separator_inserted)
			helpMenu.addSeparator();
		// Resets the flag so the license group decides its own trailing separator.
		separator_inserted = false;
		// This is the only item added with its icon, so the notification dot set in
		// setNotifications shows here.
		if (isActionAdded(helpMenu, actions.getShowLicenseEditor(), true))
			separator_inserted = true;
		if (isActionAdded(helpMenu, actions.getShowLicenseAgreement(), false))
			separator_inserted = true;
		if (isActionAdded(helpMenu, actions.getShowLicenseLegal(), false))
			separator_inserted = true;
		if (separator_inserted)
			helpMenu.addSeparator();
		// About gets a menu item only when the OS about hook could not be installed.
		if (!OSHandler.installAboutListener(actions.getShowAbout()))
			isActionAdded(helpMenu, actions.getShowAbout(), false);
		// Passes true to Numbers.getBoolean as its fallback value; when the setting reads as
		// false, the Open Logfile item is left out.
		boolean logall = Numbers.getBoolean(Settings.get("system.logall"), true);
		if (logall) {
			isActionAdded(helpMenu, actions.getOpenLogfile(), false);
		}
	}

	/**
	 * Sets or clears the red dot icon on the license editor action, then rebuilds the Help menu so
	 * the new icon appears on its item.
	 */
	public final void setNotifications(boolean notificationArrived) {
		ActionCenter actions = mainModule.getActionCenter();
		if (notificationArrived)
			actions.getShowLicenseEditor().setIcon(Resources.getImageIcon("ogx_dot8_red.png"));
		else
			actions.getShowLicenseEditor().setIcon(null);
		populateHelpMenu(actions);
	}

}
