/*
 * Builds a titled side bar block with one row holding a file-name text field and an options menu
 * button, and optionally more content below it. Only the constructor that takes a Context fills
 * the menu itself, with New, Open, Save, Save As and Close, then any export actions. This object
 * listens to those standard items and forwards each one to the matching Context method. The export
 * items carry their own actions. The other constructors leave the menu to the caller, so the item
 * fields stay null there and enabledMenuItems does nothing.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A side bar block showing the name of the file being worked on, with an options menu button
 * beside it (New, Open, Save, ...), and optionally more content below.
 */
public class FileOptionsMenuSideBar implements ActionListener {

	/**
	 * Carries out the standard file menu items.
	 */
	public interface Context {
		public void newMenuAction();
		public void openMenuAction();
		public void saveMenuAction();
		public void saveAsMenuAction();
		public void closeMenuAction();
	}

	private Context context;
	private OMenuButton menuButton;
	private JTextField textField;
	private JPanel browserPanel;
	private JPanel component;

	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	private JMenuItem closeItem;
	private JMenuItem[] exportItems;

	/**
	 * Creates a "File" side bar with the given menu button.
	 */
	public FileOptionsMenuSideBar(OMenuButton menuButton) {
		// Uses the language setting for the title, with "File" as its default, and adds no extra
		// content.
		this(Settings.getLanguage("torvibex_tools.file.title", "File"), menuButton, null);
	}

	/**
	 * Creates a side bar with a title, the menu button and more content below the file name.
	 * @param content Shown below the file name, or null.
	 */
	public FileOptionsMenuSideBar(String title, OMenuButton menuButton, JPanel content) {
		this.menuButton = menuButton;
		textField = OrbitComponents.createTextField();
		OrbitLookAndFeel.setFixedSize(textField);
		browserPanel = OrbitComponents.createPanel(new HorizontalLayout());
		browserPanel.add(textField, HorizontalLayout.place(0, false, true));
		// The menu button goes to the right of the text field in the same row.
		browserPanel.add(menuButton.getComponent(), HorizontalLayout.place(2));
		component = OrbitLookAndFeel.createSideBarTitledPanel(title, true);
		component.add(browserPanel, VerticalLayout.place(0, true));
		if (content != null) component.add(content, VerticalLayout.place(5, true));
	}

	/**
	 * Creates a "File" side bar whose menu holds the chosen standard items, carried out by the
	 * context, followed by the export actions.
	 * @param exportActions Added at the end of the menu, or null.
	 */
	public FileOptionsMenuSideBar(Context context, boolean withNew, boolean withOpen, boolean withSave,
			boolean withSaveAs, boolean withClose, ToolAction[] exportActions) {
		// Chains to the plain "File" constructor with a fresh options button, so menuButton is set
		// before addItem adds to it.
		this(OrbitLookAndFeel.createOptionsMenuButton());
		this.context = context;
		// Each call returns an item even when it is not shown, so the five item fields are never
		// null here and enabledMenuItems can set them all.
		newItem = addItem(withNew, "uif.fileoptions.new", "New");
		openItem = addItem(withOpen, "uif.fileoptions.open", "Open...");
		saveItem = addItem(withSave, "uif.fileoptions.save", "Save");
		saveAsItem = addItem(withSaveAs, "uif.fileoptions.save_as", "Save As...");
		closeItem = addItem(withClose, "uif.fileoptions.close", "Close");
		// A null action array becomes an empty item array, so later loops over exportItems need no
		// null check.
		exportItems = new JMenuItem[exportActions == null ? 0 : exportActions.length];
		for (int i = 0; i < exportItems.length; i++) {
			// Export items carry their ToolAction, so they are not routed through actionPerformed.
			exportItems[i] = exportActions[i].createMenuItem(null, true, false, true);
			menuButton.add(exportItems[i]);
		}
	}

	/**
	 * Every item gets this listener. Only shown items are added to the menu, so a hidden item
	 * stays out of the menu and never fires.
	 */
	private JMenuItem addItem(boolean shown, String key, String text) {
		JMenuItem item = OrbitComponents.createMenuItem(Settings.getLanguage(key, text));
		item.addActionListener(this);
		if (shown) menuButton.add(item);
		return item;
	}

	/**
	 * Enables the standard items and, in order, the export items.
	 */
	public void enabledMenuItems(boolean enableNew, boolean enableOpen, boolean enableSave,
			boolean enableSaveAs, boolean enableClose, boolean[] enableExports) {
		// A null newItem marks a side bar built without a Context; then no items exist and the
		// call is ignored.
		if (newItem == null) return;
		newItem.setEnabled(enableNew);
		openItem.setEnabled(enableOpen);
		saveItem.setEnabled(enableSave);
		saveAsItem.setEnabled(enableSaveAs);
		closeItem.setEnabled(enableClose);
		// Flags beyond the number of export items are ignored, and export items beyond the flags
		// keep their state; with 3 items and 2 flags only the first two change.
		for (int i = 0; enableExports != null && i < enableExports.length && i < exportItems.length; i++) {
			exportItems[i].setEnabled(enableExports[i]);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a context there is nothing to dispatch to.
		if (context == null) return;
		Object source = e.getSource();
		// Dispatch is by identity of the source item, so only the five standard items reach the
		// context.
		if (source == newItem) context.newMenuAction();
		else if (source == openItem) context.openMenuAction();
		else if (source == saveItem) context.saveMenuAction();
		else if (source == saveAsItem) context.saveAsMenuAction();
		else if (source == closeItem) context.closeMenuAction();
	}

	/** The whole side bar block */
	public JComponent getComponent() {
		return component;
	}

	/** The row with the file name and the menu button */
	public JPanel getBrowserPanel() {
		return browserPanel;
	}

	public OMenuButton getMenuButton() {
		return menuButton;
	}

	public JTextField getTextField() {
		return textField;
	}

	/**
	 * Makes the file name read-only and returns its field.
	 */
	public JTextField getTextFieldNotEditable() {
		// The field stays read-only for good; no method here makes it editable again.
		setTextFieldNotEditable();
		return textField;
	}

	public void setTextFieldNotEditable() {
		textField.setEditable(false);
	}

}
