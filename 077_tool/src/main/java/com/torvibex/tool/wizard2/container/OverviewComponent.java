/*
 * Keeps a vertical panel of clickable labels, one per step of the wizard's step list, in step with
 * the wizard's events. A step configuration event rebuilds every label, and a step index or step
 * state event only refreshes the labels that already exist. Labels are matched to steps by their
 * position in the panel, so updateLabels depends on createLabels having added them in step order.
 */
package com.torvibex.tool.wizard2.container;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardParameters;
import com.torvibex.tool.wizard2.WizardStepList;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Lists the steps of a wizard: the current step in bold, completed steps checked, disabled steps
 * greyed. Clicking an enabled step goes to it.
 */
public class OverviewComponent implements WizardEventManager.Listener {

	private I_Wizard wizard;
	private JPanel panel;

	public OverviewComponent(I_Wizard wizard) {
		this.wizard = wizard;
		panel = new JPanel(new VerticalLayout(WizardParameters.DEFAULT_SPACING, 0f));
		panel.setBackground(WizardParameters.BACKGROUND_OVERVIEW);
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		wizard.getEventManager().addListener(this);
		createLabels();
	}

	public JComponent getComponent() {
		return panel;
	}

	@Override
	public void wizardEvent(WizardEventManager.Event event, boolean enabled) {
		if (event == WizardEventManager.Event.STEP_CONFIGURATION) createLabels();
		else if (event == WizardEventManager.Event.STEP_INDEX || event == WizardEventManager.Event.STEP_STATES) updateLabels();
	}

	/* Create a label for each step */
	private void createLabels() {
		panel.removeAll();
		WizardStepList steps = wizard.getStepList();
		// A null step list leaves the panel empty instead of failing.
		for (int i = 0; steps != null && i < steps.size(); i++) {
			JLabel label = new JLabel();
			label.setForeground(WizardParameters.FOREGROUND_OVERVIEW);
			// The loop variable is copied so the anonymous listener can capture a fixed index per
			// label.
			int index = i;
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The size check matters because the list may shrink before the next rebuild.
					// A disabled JLabel still receives mouse events, so this enabled test is what
					// blocks clicks on greyed steps. Clicking the current step does nothing.
					if (index < steps.size() && steps.get(index).isEnabled() && index != steps.getStepIndex()) steps.setStepIndex(index);
				}
			});
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			panel.add(label, VerticalLayout.place(i == 0 ? 0 : WizardParameters.DEFAULT_SPACING, true));
		}
		// New labels have no text, so updateLabels fills them before the panel is laid out again
		// after removeAll and add.
		updateLabels();
		panel.revalidate();
		panel.repaint();
	}

	/* Show the state of each step */
	private void updateLabels() {
		WizardStepList steps = wizard.getStepList();
		// Bounding by the component count means steps added since the last rebuild are skipped
		// rather than causing an out-of-range getComponent. Those steps get labels at the next
		// configuration event.
		for (int i = 0; steps != null && i < steps.size() && i < panel.getComponentCount(); i++) {
			I_WizardStep step = steps.get(i);
			JLabel label = (JLabel) panel.getComponent(i);
			// Three spaces stand in for the check mark and its space, so completed and open step
			// names start at about the same place.
			label.setText((step.isCompleted() ? "\u2713 " : "   ") + step.getUserName());
			label.setFont(label.getFont().deriveFont(i == steps.getStepIndex() ? Font.BOLD : Font.PLAIN));
			label.setEnabled(step.isEnabled());
		}
	}
}
