/*
 * Offers a 3x3 grid of toggle buttons for a compass direction or the centre, and reports each
 * click by its code. The buttons share one ButtonGroup, so at most one is selected at a time. Each
 * click is re-sent to the single listener given to the constructor, with the panel as source and
 * the code as command. The centre button takes part only when centerAllowed is set, and setEnabled
 * keeps that rule when the panel is enabled again.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A 3x3 grid of toggle buttons to choose a direction, by its code: NW, N, NE, W, C, E, SW, S, SE.
 * A click selects the direction and is sent to the listener.
 */
public class DirectionPanel2 extends JPanel implements ActionListener {

	/**
	 * Codes in row-major order, which is the order GridLayout fills its cells; index 4 is the
	 * centre cell, and the symbol at the same index in ARROWS labels each button.
	 */
	private static final String[] CODES = {"NW", "N", "NE", "W", "C", "E", "SW", "S", "SE"};
	private static final String[] ARROWS = {"\u2196", "\u2191", "\u2197", "\u2190", "\u2022", "\u2192", "\u2199", "\u2193", "\u2198"};

	private JToggleButton[] buttons = new JToggleButton[CODES.length];
	private ActionListener listener;
	private boolean centerAllowed;

	/**
	 * Creates the panel.
	 * @param centerAllowed True if the center (C) can be chosen.
	 * @param selection The code selected at the start.
	 * @param listener Told of each choice, or null.
	 */
	public DirectionPanel2(boolean centerAllowed, String selection, ActionListener listener) {
		super(new GridLayout(3, 3, 1, 1));
		setOpaque(false);
		this.listener = listener;
		this.centerAllowed = centerAllowed;
		ButtonGroup group = new ButtonGroup();
		// Each button's action command holds its code, which getSelection returns and setSelection
		// matches on.
		for (int i = 0; i < CODES.length; i++) {
			buttons[i] = OrbitComponents.createToggleButton(ARROWS[i]);
			buttons[i].setActionCommand(CODES[i]);
			buttons[i].setToolTipText(CODES[i]);
			buttons[i].setMargin(new java.awt.Insets(0, 0, 0, 0));
			buttons[i].setPreferredSize(new Dimension(22, 22));
			buttons[i].setFocusPainted(false);
			buttons[i].addActionListener(this);
			// Disables only the centre button; a disabled button still keeps its place in the
			// grid.
			if (i == 4) buttons[i].setEnabled(centerAllowed);
			group.add(buttons[i]);
			add(buttons[i]);
		}
		// Called after all buttons are in the group, so the starting selection obeys the
		// one-selected rule; a null or unknown code leaves nothing selected.
		setSelection(selection);
	}

	/**
	 * Gets the code of the selected direction, or null when none is selected.
	 */
	public String getSelection() {
		for (JToggleButton button : buttons) {
			if (button.isSelected()) return button.getActionCommand();
		}
		return null;
	}

	/**
	 * Selects the direction with the given code; the listener is not told.
	 */
	public void setSelection(String code) {
		// Matching is exact and case-sensitive; an unknown code leaves the previous selection
		// unchanged. setSelected fires no ActionEvent, so the listener is not called.
		for (JToggleButton button : buttons) {
			if (button.getActionCommand().equals(code)) button.setSelected(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Re-applies the centre rule, so enabling the panel never enables the centre button when
		// centerAllowed is false.
		for (int i = 0; i < buttons.length; i++) buttons[i].setEnabled(enabled && (i != 4 || centerAllowed));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new event is built so the listener sees the panel, not the single button, as the
		// source, with the direction code as the action command.
		if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
	}

}
