package com.torvibex.tool.wizard2;

import javax.swing.JComponent;

/**
 * A wizard: a list of steps the user goes through, shown in a component with navigation buttons.
 */
public interface I_Wizard {

	/** Start the wizard at its first step */
	void start();

	/** The user finished the wizard */
	void finish();

	/** The user cancelled the wizard */
	void cancel();

	WizardStepList getStepList();

	WizardEventManager getEventManager();

	/** @return the name shown to the user */
	String getUserName();

	/** @return the name identifying the wizard */
	String getInternalName();

	/** @return the help shown beside the wizard, or null */
	JComponent getHelpComponent();

	/** @return the component showing the wizard */
	JComponent getComponent();

	/** Go to the next step */
	default void nextComponent() {
		getStepList().nextStep();
	}

	/** Go to the previous step */
	default void previousComponent() {
		getStepList().previousStep();
	}
}
