package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Provides the main panel of the about window of the application.
 *
 * This panel is made of tabs within a folder pane.
 * It works together with the {@code About.java} class to create the about
 * dialog.
 *
 * <b>Notes</b>
 *
 * <ul>
 * <li>
 * Class responsibilities:
 * <ul><li>provides the main panel of the about dialog of the application</li></ul>
 * </li>
 * <li>
 * Linked classes:
 * <ul><li>{@code About}</li></ul>
 * </li>
 * </ul>
 *
 */
public class AboutPanel extends JPanel {

	/**
	 * All tabs live in this one tab panel. The methods below differ only in appending versus
	 * inserting and in argument order.
	 */
	private OTabPanel tabPanel;

	/**
	 * Constructs an about panel.
	 */
	public AboutPanel() {
		tabPanel = OrbitComponents.createTabPanel();

		setOpaque(false);
		setLayout(new BorderLayout());
		add(tabPanel, BorderLayout.CENTER);
		// The five-pixel top inset separates the tabs from the window edge. There is no side or
		// bottom inset.
		setBorder(new EmptyBorder(5, 0, 0, 0));
	}

	/**
	 * Adds a panel to the about dialog.
	 * @param panel The panel to add.
	 * @param title The name of the panel or tab.
	 */
	public void addPanel(JComponent panel, String title) {
		// The title comes second here but first in addTab.
		tabPanel.add(panel, title);
	}

	/**
	 * Adds a panel to the about dialog at the index position.
	 * @param panel The panel to add.
	 * @param title The name of the panel or tab.
	 * @param index The index of the panel or tab.
	 */
	public void addPanel(JComponent panel, String title, int index) {
		tabPanel.add(panel, title, index);
	}

	/**
	 * Selects an about tab.
	 * @param index Index of the tab that is selected.
	 */
	public void setSelectedTab(int index) {
		tabPanel.setSelectedIndex(index);
	}

	/**
	 * Adds an about tab.
	 * @param title The title of the tab.
	 * @param component The component to add.
	 */
	public void addTab(String title, JComponent component) {
		tabPanel.addTab(title, component);
	}

	/**
	 * Adds an about tab.
	 * @param title The title of the tab.
	 * @param component The component to add.
	 * @param index The index of the component.
	 */
	public void addTab(String title, JComponent component, int index) {
		// Index is the insert position among the existing tabs.
		tabPanel.insertTab(title, component, index);
	}
}
