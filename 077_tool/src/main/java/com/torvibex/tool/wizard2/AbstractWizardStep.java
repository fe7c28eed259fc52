package com.torvibex.tool.wizard2;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of wizard steps. A step is complete once setCompleted(true) was called, and enabled once
 * all its required steps are complete; the wizard moves on from it only when it is complete.
 */
public abstract class AbstractWizardStep implements I_WizardStep2 {

	private I_Wizard wizard;
	private String userName;
	private String description;
	private JComponent component;
	private boolean completed;
	private boolean enabled = true;
	/** The steps that must be complete before this step is enabled */
	private ArrayList<I_WizardStep> requiredSteps = new ArrayList<I_WizardStep>();

	/**
	 * @param wizard the wizard of the step
	 * @param userName the name shown to the user
	 * @param description the description, shown as title of the step
	 */
	public AbstractWizardStep(I_Wizard wizard, String userName, String description) {
		this.wizard = wizard;
		this.userName = userName;
		this.description = description;
	}

	/**
	 * @return a new step panel with the description of the step as title
	 */
	public JPanel generateBasicComponent() {
		JPanel panel = WizardStyle.stepPanel();
		WizardStyle.stepTitle(panel, getDescription());
		return panel;
	}

	/** Set the component showing the step */
	public void setComponent(JComponent component) {
		this.component = component;
	}

	/** Create the component of the step; called when the component is first needed */
	protected void createWizardComponents() {
	}

	@Override
	public JComponent getComponent() {
		if (component == null) createWizardComponents();
		return component;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public JComponent getHelpComponent() {
		return null;
	}

	/** Set whether the input of the step is complete, updating the wizard */
	public void setCompleted(boolean completed) {
		if (this.completed == completed) return;
		this.completed = completed;
		fireStatesChange();
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	/** Reset the step: its input is no longer complete */
	public void reset() {
		setCompleted(false);
	}

	/** Update the wizard with the state of the step */
	public void updateState() {
		fireStatesChange();
	}

	/** Give the focus to the step */
	public void setFocus() {
		if (getComponent() != null) getComponent().requestFocusInWindow();
	}

	/** The step starts its work; steps with work override this */
	public void startStep() {
	}

	/** The step stops its work; steps with work override this */
	public void stopStep() {
	}

	/** Add a step that must be complete before this step is enabled */
	public void addRequiredStep(I_WizardStep step) {
		requiredSteps.add(step);
	}

	/** Switches the step off (or on again) independently of its required steps */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		fireStatesChange();
	}

	@Override
	public boolean isEnabled() {
		if (!enabled) return false;
		for (I_WizardStep step : requiredSteps) if (!step.isCompleted()) return false;
		return true;
	}

	/** The step became current: the wizard shows its state */
	@Override
	public void activatedStep() {
		fireStatesChange();
	}

	@Override
	public boolean canProceed() {
		return isCompleted();
	}

	/** Steps reacting to wizard events override this; others ignore them */
	@Override
	public void processEvent(String id, Object object) {
	}

	private void fireStatesChange() {
		if (wizard != null && wizard.getEventManager() != null) wizard.getEventManager().fireStepStatesChange();
	}
}
