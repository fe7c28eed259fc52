package com.torvibex.tool.wizard2;

/**
 * A wizard step that takes wizard events and can stop the wizard from moving on.
 */
public interface I_WizardStep2 extends I_WizardStep {

	/** @return true if the wizard may move on to the next step */
	boolean canProceed();

	/**
	 * Process a wizard event, such as "activatedStep", "deactivatedStep", "cancelledWizard" or
	 * "stoppedWizard".
	 * @param id the event identifier
	 * @param object an optional object attached to the event
	 */
	void processEvent(String id, Object object);
}
