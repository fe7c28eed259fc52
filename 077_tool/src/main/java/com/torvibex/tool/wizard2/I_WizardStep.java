package com.torvibex.tool.wizard2;

import javax.swing.JComponent;

/**
 * A step of a wizard.
 */
public interface I_WizardStep {

	/** The step became the current step */
	void activatedStep();

	/** @return true if the user can go to this step */
	boolean isEnabled();

	/** @return true if the input of this step is complete */
	boolean isCompleted();

	/** @return the name shown to the user */
	String getUserName();

	/** @return the description of the step */
	String getDescription();

	/** @return the help of the step, or null */
	JComponent getHelpComponent();

	/** @return the component showing the step */
	JComponent getComponent();

	/** Clear the input of the step; steps with input override this */
	default void clearStep() {
	}

	/** Make the step accessible or not; steps controlled by their wizard override this */
	default void setAccessible(boolean accessible) {
	}

	/** Show a status of the wizard in the step; steps showing one override this */
	default void setShow(int status) {
	}

	/** @return true for the main step of a wizard */
	default boolean isMainStep() {
		return false;
	}
}
