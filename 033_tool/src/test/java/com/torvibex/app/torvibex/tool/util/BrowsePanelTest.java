/*
 * Builds a browse panel with a listener that records each action it receives, clicks every button
 * among the panel's direct children, and expects exactly one recorded call.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.action.ToolAction;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The browse panel made with a listener: its browse button calls that listener.
 */
class BrowsePanelTest {

	@Test
	void browseButtonCallsTheGivenListener() {
		List<ToolAction> calls = new ArrayList<ToolAction>();
		BrowsePanel panel = new BrowsePanel("File", calls::add);
		// Only direct children are searched, so the browse button must sit on the panel itself.
		for (Component child : panel.getComponents()) {
			if (child instanceof JButton) {
				((JButton) child).doClick();
			}
		}
		assertEquals(1, calls.size());
	}
}
