/*
 * Checks that the buffer wizard's output step leaves the New Fence radio button disabled when
 * multiple rings are set before the step's panel is requested.
 */
package com.torvibex.app.torvibex.tool.buffer;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JRadioButton;

import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The output step of the buffer wizard: fence output stays unavailable with multiple rings.
 */
class SelectOutputStepTest {

	@Test
	void keepsFenceOffWhenMultipleRingsAreSetBeforeThePanelIsBuilt() {
		SelectOutputStep step = new SelectOutputStep(null);
		// The ring setting is made before getComponent is first called, so the panel has to take
		// up state that already exists when it is built.
		step.multipleRingsSet(true);
		assertFalse(find(step.getComponent(), "New Fence").isEnabled());
	}

	private static JRadioButton find(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof JRadioButton && text.equals(((JRadioButton) child).getText())) {
				return (JRadioButton) child;
			}
			// A nested container is searched twice, once to test for a match and once to return
			// it; if no button matches, find returns null and the assertion fails with a
			// NullPointerException.
			if (child instanceof Container && find((Container) child, text) != null) {
				return find((Container) child, text);
			}
		}
		return null;
	}
}
