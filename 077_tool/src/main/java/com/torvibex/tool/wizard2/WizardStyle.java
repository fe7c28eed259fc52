package com.torvibex.tool.wizard2;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitFont;
import com.torvibex.tool.wizard2.container.NavigationComponent;
import com.torvibex.tool.wizard2.container.OverviewComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The layout of wizards: the panels of steps, with titles, texts and components placed from top to
 * bottom, and the panel showing a whole wizard.
 */
public final class WizardStyle {

	private WizardStyle() {
	}

	// ------------------------------------------------------------------ panels

	/** @return a panel placing its components from top to bottom */
	public static JPanel getPanel() {
		return getPanel(WizardParameters.DEFAULT_SPACING, WizardParameters.DEFAULT_ALIGNMENTX);
	}

	/** @return a panel placing its components from top to bottom, with a gap and alignment */
	public static JPanel getPanel(int gap, float alignment) {
		JPanel panel = new JPanel(new VerticalLayout(gap, alignment));
		panel.setOpaque(false);
		return panel;
	}

	/** @return the main panel of a step */
	public static JPanel stepPanel() {
		JPanel panel = getPanel();
		setOuterBorder(panel);
		return panel;
	}

	public static JPanel getBorderPanel(int hgap, int vgap) {
		JPanel panel = new JPanel(new BorderLayout(hgap, vgap));
		panel.setOpaque(false);
		return panel;
	}

	public static JPanel getFlowPanel(int hgap, int vgap) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, hgap, vgap));
		panel.setOpaque(false);
		return panel;
	}

	/** @return a scroll pane around a panel, scrolling vertically */
	public static JScrollPane getScrollPanel(JPanel panel) {
		JScrollPane scroll = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		return scroll;
	}

	/** Set the space around the contents of a wizard panel */
	public static void setOuterBorder(JComponent panel) {
		panel.setBorder(new EmptyBorder(WizardParameters.DEFAULT_SPACING, WizardParameters.DEFAULT_SPACING,
				WizardParameters.DEFAULT_SPACING, WizardParameters.DEFAULT_SPACING));
	}

	/** Indent a component by a number of indentation steps */
	public static void addIndentation(JComponent component, int level) {
		EmptyBorder indent = new EmptyBorder(0, level * WizardParameters.INDENT_STEP, 0, 0);
		component.setBorder(component.getBorder() == null ? indent : BorderFactory.createCompoundBorder(indent, component.getBorder()));
	}

	// ------------------------------------------------------------------ titles and texts

	/** @return the title label of a step */
	public static JLabel getStepTitle(String title) {
		JLabel label = new JLabel(title);
		label.setFont(OrbitFont.getSubHeaderFont().deriveFont(14f));
		return label;
	}

	public static void stepTitle(JPanel panel, String title) {
		panel.add(getStepTitle(title), VerticalLayout.place(0, true));
	}

	public static void subTitle(JPanel panel, String title) {
		subTitle(panel, title, WizardParameters.DEFAULT_SPACING);
	}

	public static void subTitle(JPanel panel, String title, int gap) {
		JLabel label = new JLabel(title);
		label.setFont(OrbitFont.getSubHeaderFont());
		panel.add(label, VerticalLayout.place(gap, true));
	}

	/**
	 * Add a wrapping, not editable text.
	 * @param gap the space above the text
	 * @return the text area
	 */
	public static JTextArea text(JPanel panel, String text, int gap) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setBorder(null);
		area.setFont(new JLabel().getFont());
		panel.add(area, VerticalLayout.place(gap, true));
		return area;
	}

	/** Add a help text */
	public static JTextArea helpText(JPanel panel, String text) {
		return text(panel, text, 2);
	}

	public static void label(JPanel panel, JLabel label, int gap) {
		panel.add(label, VerticalLayout.place(gap, true));
	}

	/** Add empty space of a height */
	public static void space(JPanel panel, int height) {
		JPanel space = new JPanel();
		space.setOpaque(false);
		space.setPreferredSize(new Dimension(0, height));
		panel.add(space, VerticalLayout.place(0));
	}

	// ------------------------------------------------------------------ components

	/** Add a component; buttons keep their width, others fill the width */
	public static void component(JPanel panel, JComponent component) {
		component(panel, component, WizardParameters.DEFAULT_SPACING);
	}

	public static void component(JPanel panel, JComponent component, int gap) {
		panel.add(component, VerticalLayout.place(gap, !(component instanceof AbstractButton)));
	}

	/** Add a component with a VerticalLayout placement */
	public static void component(JPanel panel, JComponent component, Object placement) {
		panel.add(component, placement);
	}

	public static void component(JPanel panel, JButton button, int gap, float alignment) {
		panel.add(button, VerticalLayout.place(gap, alignment));
	}

	/** Add components in a row */
	public static void components(JPanel panel, JComponent[] components, int gap) {
		JPanel row = new JPanel(new HorizontalLayout(WizardParameters.DEFAULT_SPACING, 0.5f));
		row.setOpaque(false);
		for (JComponent c : components) row.add(c);
		panel.add(row, VerticalLayout.place(gap, true));
	}

	public static void button(JPanel panel, JButton button, int gap) {
		buttons(panel, new JButton[] { button }, gap);
	}

	/** Add buttons in a row */
	public static void buttons(JPanel panel, JButton[] buttons, int gap) {
		components(panel, buttons, gap);
	}

	// ------------------------------------------------------------------ wizards

	/** @return the panel showing a wizard, with the buttons below the steps */
	public static JPanel wizardPanel(I_Wizard wizard) {
		return wizardPanel(wizard, false);
	}

	/**
	 * @param buttonsOnTop true to place the navigation buttons above the steps
	 * @return the panel showing a wizard
	 */
	public static JPanel wizardPanel(I_Wizard wizard, boolean buttonsOnTop) {
		return wizardPanel(wizard, new OverviewComponent(wizard), new NavigationComponent(wizard, buttonsOnTop));
	}

	/**
	 * @return the panel showing a wizard: its title on top, the overview of the steps on the left
	 * and the navigation (current step and buttons) in the center
	 */
	public static JPanel wizardPanel(I_Wizard wizard, OverviewComponent overview, NavigationComponent navigation) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName(WizardParameters.NAME_WIZARD_PANEL);
		JLabel title = getStepTitle(wizard.getUserName());
		title.setName(WizardParameters.NAME_WIZARD_PANEL_TITLE);
		setOuterBorder(title);
		JComponent overviewComponent = overview.getComponent();
		overviewComponent.setName(WizardParameters.NAME_WIZARD_PANEL_OVERVIEW);
		JComponent navigationComponent = navigation.getComponent();
		navigationComponent.setName(WizardParameters.NAME_WIZARD_PANEL_NAVIGATION);
		panel.add(title, BorderLayout.NORTH);
		panel.add(overviewComponent, BorderLayout.WEST);
		panel.add(navigationComponent, BorderLayout.CENTER);
		return panel;
	}
}
