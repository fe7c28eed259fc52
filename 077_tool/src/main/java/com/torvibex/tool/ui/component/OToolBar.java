/*
 * Builds a transparent tool bar on HorizontalLayout, where components go straight into the bar or
 * into left, centred and right sections. The sections are nested panels made on the first add to
 * any of them; the centred one sits inside a GridBagLayout panel. Every button entering the bar or
 * a section goes through prepare, which applies the forced button UI and the unfilled content
 * area. The setters apply the style again to buttons already present, which they find by walking
 * nested panels.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.plaf.OFixedWidthButtonUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A tool bar panel. Components added with add() are placed from left to right; components added
 * with addLeft, addCenter and addRight go to a left aligned, a centered and a right aligned
 * section of the bar.
 */
public class OToolBar extends JPanel {

	/** The gap between components */
	private int gap;
	/** The vertical alignment of the components */
	private float alignment;
	/** The sections, created on first use */
	private JPanel left, center, right;
	/** The UI buttons get when the button style is forced */
	private OFixedWidthButtonUI buttonUI;
	/** True to force the button style */
	private boolean forceButtonStyle;
	/** False to let buttons paint no content area */
	private boolean contentAreaFilled = true;
	/** False to paint no border */
	private boolean borderPainted = true;

	public OToolBar() {
		this(5, 0.5f);
	}

	/**
	 * @param gap the gap between components
	 * @param alignment the vertical alignment of the components
	 */
	public OToolBar(int gap, float alignment) {
		super(new HorizontalLayout(gap, alignment));
		this.gap = gap;
		this.alignment = alignment;
		setOpaque(false);
	}

	/**
	 * Force a button UI on the buttons of this bar.
	 * @param force true to force the UI
	 * @param ui the UI to set on the buttons
	 */
	public void setForceButtonStyle(boolean force, OFixedWidthButtonUI ui) {
		// A null UI is never forced, even when force is true.
		this.forceButtonStyle = force && ui != null;
		this.buttonUI = ui;
		// Buttons already added get the new style too. prepare only sets a style, so clearing a
		// flag leaves buttons that were already styled as they are.
		for (AbstractButton b : buttons(this)) prepare(b);
	}

	/**
	 * Set whether the buttons of this bar paint their content area.
	 */
	public void setContentAreaFilled(boolean filled) {
		this.contentAreaFilled = filled;
		for (AbstractButton b : buttons(this)) prepare(b);
	}

	/** Set whether the border of the bar is painted */
	public void setBorderPainted(boolean painted) {
		this.borderPainted = painted;
		repaint();
	}

	@Override
	protected void paintBorder(java.awt.Graphics g) {
		if (borderPainted) super.paintBorder(g);
	}

	/* The buttons of the bar and its sections */
	private static java.util.List<AbstractButton> buttons(java.awt.Container c) {
		java.util.List<AbstractButton> list = new java.util.ArrayList<AbstractButton>();
		for (Component child : c.getComponents()) {
			// Recursing into panels reaches the buttons inside the sections and inside the
			// centring wrapper.
			if (child instanceof AbstractButton) list.add((AbstractButton) child);
			else if (child instanceof JPanel) list.addAll(buttons((JPanel) child));
		}
		return list;
	}

	/* Apply the button style of the bar */
	private void prepare(Component c) {
		if (!(c instanceof AbstractButton)) return;
		AbstractButton b = (AbstractButton) c;
		if (forceButtonStyle) b.setUI(buttonUI);
		if (!contentAreaFilled) b.setContentAreaFilled(false);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		prepare(comp);
		// Components added straight to the bar pass through here. Sections are plain panels, so
		// addTo calls prepare itself.
		super.addImpl(comp, constraints, index);
	}

	/* Create the three sections; the centered one takes the free width */
	private void createSections() {
		// center is assigned after left and right, so a non-null center means all sections exist
		// and later calls return at once.
		if (center != null) return;
		left = section();
		right = section();
		JPanel inner = section();
		center = inner;
		JPanel wrapper = new JPanel(new GridBagLayout());
		wrapper.setOpaque(false);
		// With default constraints, GridBagLayout centres the single section inside the wrapper.
		wrapper.add(inner);
		add(left, HorizontalLayout.place(0, true));
		add(wrapper, HorizontalLayout.place(0, true, true));
		add(right, HorizontalLayout.place(0, true));
	}

	private JPanel section() {
		JPanel p = new JPanel(new HorizontalLayout(gap, alignment));
		p.setOpaque(false);
		return p;
	}

	/* Add to a section, at the bar's gap from the previous component */
	private void addTo(JPanel section, JComponent c, int gap, float alignment) {
		createSections();
		prepare(c);
		// The first component of a section gets no gap: addLeft(a) then addLeft(b) places a at 0
		// and b at the gap, 5 by default.
		section.add(c, HorizontalLayout.place(section.getComponentCount() == 0 ? 0 : gap, alignment));
		revalidate();
	}

	public void addLeft(JComponent c) {
		addTo(left(), c, gap, alignment);
	}

	public void addCenter(JComponent c) {
		addTo(center(), c, gap, alignment);
	}

	/**
	 * Add to the centered section.
	 * @param gap the gap before the component
	 * @param alignment the vertical alignment of the component
	 */
	public void addCenter(JComponent c, int gap, float alignment) {
		addTo(center(), c, gap, alignment);
	}

	public void addRight(JComponent c) {
		addTo(right(), c, gap, alignment);
	}

	/** Add a vertical separator after the components added with add() */
	public void addSeparator() {
		// The separator is appended to the bar itself, so once the sections exist it comes after
		// the right section.
		add(separator());
	}

	/** Add a vertical separator to the centered section */
	public void addSeparatorCenter() {
		addCenter(separator());
	}

	private static JSeparator separator() {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(2, 20));
		return separator;
	}

	private JPanel left() {
		// Each accessor makes the sections on demand, so addLeft, addCenter and addRight work in
		// any order.
		createSections();
		return left;
	}

	private JPanel center() {
		createSections();
		return center;
	}

	private JPanel right() {
		createSections();
		return right;
	}
}
