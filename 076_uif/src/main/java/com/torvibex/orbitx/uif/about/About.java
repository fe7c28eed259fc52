package com.torvibex.orbitx.uif.about;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Provides a panel to set the about dialog of the application.
 *
 * A JPanel and a title are required to add a tab to the dialog.
 *
 * <b>Notes</b>
 *
 * <ul>
 * <li>
 * Class responsibilities:
 * <ul><li>provides a panel to set the about dialog of the application</li></ul>
 * </li>
 * <li>
 * Linked classes:
 * <ul><li>{@code AboutPanel}</li></ul>
 * </li>
 * </ul>
 *
 */
public class About {

	/**
	 * Every method delegates to this panel. About only exposes the part of its API that the dialog
	 * needs.
	 */
	private AboutPanel aboutPanel;

	/**
	 * Constructs the about content.
	 */
	public About() {
		aboutPanel = new AboutPanel();
	}

	/**
	 * Adds a component to a default position.
	 * @param panel The component to add.
	 * @param title The title for the component.
	 */
	public void addPanel(JPanel panel, String title) {
		aboutPanel.addPanel(panel, title);
	}

	/**
	 * Adds the panel to a position.
	 * @param panel The panel to add.
	 * @param title The title for the component.
	 * @param index The tab position to insert at.
	 */
	public void addPanel(JPanel panel, String title, int index) {
		// Unlike the two-argument overload, this inserts at index instead of appending. The
		// argument order also differs from AboutPanel.addTab.
		aboutPanel.addTab(title, panel, index);
	}

	/**
	 * Gets the about component.
	 * @return The about component.
	 */
	public JComponent getComponent() {
		return aboutPanel;
	}

	/**
	 * Selects an about tab.
	 * @param index Index of the tab selected.
	 */
	public void setSelectedTab(int index) {
		aboutPanel.setSelectedTab(index);
	}

	/**
	 * Adds the component to the dialog.
	 * @param title Title of the component.
	 * @param component The component to add.
	 */
	public void addTab(String title, JComponent component) {
		aboutPanel.addTab(title, component);
		// Setting the preferred size to its current value fixes it from now on. Tabs added
		// afterwards no longer change what getPreferredSize reports.
		aboutPanel.setPreferredSize(aboutPanel.getPreferredSize());
	}
}
