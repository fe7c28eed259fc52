/*
 * Rebuilds a vertical list from scratch on each controller event. It shows the user name as the
 * title, then one numbered label per step, marked with a check once complete, bold when current
 * and greyed when not enabled. Last comes the current step's description, rendered as HTML.
 */
package com.torvibex.tool.wizard;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitFont;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Lists the steps of a wizard controller with the description of the current one; the current
 * step is shown in bold, disabled steps greyed.
 */
public class OverviewComponent implements AbstractController.Listener {

	private JPanel panel;

	public OverviewComponent(AbstractController controller) {
		panel = new JPanel(new VerticalLayout(5, 0f));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		controller.addListener(this);
		// Fills the list once at construction, before any event arrives.
		controllerChanged(controller);
	}

	public JComponent getComponent() {
		return panel;
	}

	@Override
	public void controllerChanged(AbstractController c) {
		panel.removeAll();
		JLabel title = new JLabel(c.getUserName());
		title.setFont(OrbitFont.getSubHeaderFont());
		panel.add(title, VerticalLayout.place(0, true));
		for (int i = 0; i < c.getStepCount(); i++) {
			JLabel label = new JLabel((c.isCompleted(i) ? "\u2713 " : "   ") + (i + 1) + ". " + c.getStepName(i));
			label.setFont(label.getFont().deriveFont(i == c.getStepIndex() ? Font.BOLD : Font.PLAIN));
			label.setEnabled(c.isEnabled(i));
			panel.add(label, VerticalLayout.place(5, true));
		}
		// With no steps the index is not below the count, so no description is read.
		if (c.getStepIndex() < c.getStepCount())
			panel.add(new JLabel("<html>" + c.getStepDescription(c.getStepIndex()) + "</html>"), VerticalLayout.place(15, true));
		panel.revalidate();
		panel.repaint();
	}
}
