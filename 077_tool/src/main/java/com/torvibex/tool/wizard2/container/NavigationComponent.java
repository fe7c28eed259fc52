package com.torvibex.tool.wizard2.container;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardParameters;
import com.torvibex.tool.wizard2.WizardStepList;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows the current step of a wizard with the buttons to go to the previous and next step, and to
 * finish or cancel the wizard.
 */
public class NavigationComponent implements ToolAction.Listener, WizardEventManager.Listener {

	/** The size of the button bar in a small window */
	public static final Dimension SIZE_WINDOW_UI = new Dimension(WizardParameters.SIZE_WINDOW_UI.width, 30);
	/** The size of the button bar in a standard window */
	public static final Dimension SIZE_STANDARD = new Dimension(WizardParameters.SIZE_STANDARD.width, 30);

	private I_Wizard wizard;
	private ToolAction previousAction, nextAction, finishAction, cancelAction;
	private JPanel panel;
	/** Holds the component of the current step */
	private JPanel stepHolder;

	public NavigationComponent(I_Wizard wizard) {
		this(wizard, false);
	}

	/**
	 * @param buttonsOnTop true to place the buttons above the step
	 */
	public NavigationComponent(I_Wizard wizard, boolean buttonsOnTop) {
		this.wizard = wizard;
		previousAction = ToolActionFactory.create("", "tool.wizard.previous", "< Previous", "Go to the previous step", this);
		nextAction = ToolActionFactory.create("", "tool.wizard.next", "Next >", "Go to the next step", this);
		finishAction = ToolActionFactory.create("", "tool.wizard.finish", "Finish", "Finish the wizard", this);
		cancelAction = ToolActionFactory.create("", "tool.wizard.cancel", "Cancel", "Cancel the wizard", this);
		OToolBar bar = new OToolBar();
		bar.addRight(previousAction.createButton());
		bar.addRight(nextAction.createButton());
		bar.addRight(finishAction.createButton());
		bar.addRight(cancelAction.createButton());
		bar.setPreferredSize(SIZE_STANDARD);
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.setOpaque(false);
		buttons.add(bar, BorderLayout.CENTER);
		stepHolder = new JPanel(new BorderLayout());
		stepHolder.setOpaque(false);
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(stepHolder, BorderLayout.CENTER);
		panel.add(buttons, buttonsOnTop ? BorderLayout.NORTH : BorderLayout.SOUTH);
		finishAction.setEnabled(false);
		cancelAction.setEnabled(false);
		wizard.getEventManager().addListener(this);
		buildSteps();
		showStep();
	}

	public JComponent getComponent() {
		return panel;
	}

	public ToolAction getPreviousButton() {
		return previousAction;
	}

	public ToolAction getNextButton() {
		return nextAction;
	}

	public ToolAction getFinishAction() {
		return finishAction;
	}

	public ToolAction getCancelAction() {
		return cancelAction;
	}

	@Override
	public void actionPerformed(ToolAction action) {
		WizardStepList steps = wizard.getStepList();
		if (action == previousAction) steps.previousStep();
		else if (action == nextAction) steps.nextStep();
		else if (action == finishAction) {
			wizard.finish();
			wizard.getEventManager().fireClosedWizard();
		}
		else if (action == cancelAction) {
			wizard.cancel();
			wizard.getEventManager().fireClosedWizard();
		}
	}

	@Override
	public void wizardEvent(WizardEventManager.Event event, boolean enabled) {
		switch (event) {
		case CAN_CANCEL:
			cancelAction.setEnabled(enabled);
			break;
		case CAN_FINISH:
			finishAction.setEnabled(enabled);
			break;
		case STEP_CONFIGURATION:
			buildSteps();
			showStep();
			break;
		case STEP_INDEX:
			showStep();
			break;
		case STEP_STATES:
			updateButtons();
			break;
		default:
			break;
		}
	}

	/* Build the component of every step: the steps use their controls before they are shown */
	private void buildSteps() {
		WizardStepList steps = wizard.getStepList();
		for (int i = 0; steps != null && i < steps.size(); i++) steps.get(i).getComponent();
	}

	/* Show the current step */
	private void showStep() {
		stepHolder.removeAll();
		WizardStepList steps = wizard.getStepList();
		if (steps != null && steps.getStepIndex() < steps.size()) {
			JComponent c = steps.get(steps.getStepIndex()).getComponent();
			if (c != null) stepHolder.add(c, BorderLayout.CENTER);
		}
		stepHolder.revalidate();
		stepHolder.repaint();
		updateButtons();
	}

	/* Enable previous and next when there is an enabled step to go to; the current step's
	 * canProceed() is asked when next is pressed */
	private void updateButtons() {
		WizardStepList steps = wizard.getStepList();
		boolean previous = false, next = false;
		if (steps != null && steps.getStepIndex() < steps.size()) {
			int index = steps.getStepIndex();
			for (int i = 0; i < index; i++) previous |= steps.get(i).isEnabled();
			for (int i = index + 1; i < steps.size(); i++) next |= steps.get(i).isEnabled();
		}
		previousAction.setEnabled(previous);
		nextAction.setEnabled(next);
	}
}
