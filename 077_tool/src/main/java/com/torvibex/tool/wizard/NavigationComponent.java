/*
 * Shows the current step's component above a right-aligned row of help, previous, next, finish and
 * cancel buttons, and redraws both on every controller event. Previous and next move to the
 * nearest enabled step through go. Finish and cancel only call the controller's callbacks, and the
 * canFinish and canCancel flags decide whether those buttons can be pressed.
 */
package com.torvibex.tool.wizard;

import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the current step of a wizard controller with the buttons to go to the previous and next
 * step, to show the help, and to finish or cancel the wizard.
 */
public class NavigationComponent implements AbstractController.Listener {

	private AbstractController controller;
	private JPanel panel;
	private JPanel stepHolder;
	private JButton helpButton, previousButton, nextButton, finishButton, cancelButton;

	public NavigationComponent(AbstractController controller) {
		this.controller = controller;
		helpButton = new JButton(Settings.getLanguage("tool.wizard.help", "Help"));
		previousButton = new JButton(Settings.getLanguage("tool.wizard.previous", "< Previous"));
		nextButton = new JButton(Settings.getLanguage("tool.wizard.next", "Next >"));
		finishButton = new JButton(Settings.getLanguage("tool.wizard.finish", "Finish"));
		cancelButton = new JButton(Settings.getLanguage("tool.wizard.cancel", "Cancel"));
		// The help dialog is owned by the panel and titled with the wizard's user name; the button
		// is visible only while a help component is set.
		helpButton.addActionListener(e -> JOptionPane.showMessageDialog(panel, controller.getHelpComponent(),
				controller.getUserName(), JOptionPane.PLAIN_MESSAGE));
		previousButton.addActionListener(e -> go(-1));
		nextButton.addActionListener(e -> go(1));
		finishButton.addActionListener(e -> controller.finished());
		cancelButton.addActionListener(e -> controller.cancelled());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(helpButton);
		buttons.add(previousButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		stepHolder = new JPanel(new BorderLayout());
		panel = new JPanel(new BorderLayout());
		panel.add(stepHolder, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		controller.addListener(this);
		// Draws the initial state at once, since nothing redraws the panel until the controller
		// fires.
		controllerChanged(controller);
	}

	public JComponent getComponent() {
		return panel;
	}

	/* Go to the nearest enabled step in a direction */
	private void go(int direction) {
		// With four steps, index 1 and direction 1, a disabled step 2 is skipped and step 3
		// becomes current; with no enabled step that way, the loop stops at the bounds and nothing
		// changes.
		for (int i = controller.getStepIndex() + direction; i >= 0 && i < controller.getStepCount(); i += direction) {
			if (controller.isEnabled(i)) {
				controller.setStepIndex(i);
				// setStepIndex does not notify listeners itself, so this event redraws this
				// component and the overview.
				controller.fireChangedStepIndexEvent();
				return;
			}
		}
	}

	/* Show the current step and the available buttons */
	@Override
	public void controllerChanged(AbstractController c) {
		int index = c.getStepIndex();
		stepHolder.removeAll();
		// The bound check keeps an empty wizard, with index 0 and no steps, from reading past the
		// arrays.
		if (index < c.getStepCount() && c.getStepComponent(index) != null) stepHolder.add(c.getStepComponent(index), BorderLayout.CENTER);
		stepHolder.revalidate();
		stepHolder.repaint();
		helpButton.setVisible(c.getHelpComponent() != null);
		previousButton.setEnabled(index > 0);
		// Next is enabled by position alone, so with three steps it works at index 0 and 1, and go
		// then skips disabled steps.
		nextButton.setEnabled(index < c.getStepCount() - 1);
		finishButton.setEnabled(c.canFinish);
		cancelButton.setEnabled(c.canCancel);
	}
}
