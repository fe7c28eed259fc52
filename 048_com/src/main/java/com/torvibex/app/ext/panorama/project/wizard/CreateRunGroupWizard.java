package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

/**
 * This static class creates a wizard that allows the user to create or edit a
 * mapping group of runs.
 */

public final class CreateRunGroupWizard {

	/**
	 * Don't instantiate
	 */
	private CreateRunGroupWizard() {
	}

	/**
	 * Create the wizard
	 * 
	 * @param c
	 *            wizard context
	 * @param mapping
	 *            reference to mapping
	 * @param update
	 *            true if mode is update, false if create
	 * @return the wizard (null : error)
	 */
	public static StandardWizard createCreateRunGroupWizard(
            StandardWizard.Context c, PanoramaViewer mapping, boolean update) {
		// Any failure while building the wizard or its steps is logged and returns null; callers
		// must check.
		try {
			// Create the wizard
			String wizardLabel = Settings.getLanguage("ext_panorama.project.create.username", "Create Group");
			if (update)
				wizardLabel = Settings.getLanguage("ext_panorama.project.edit.username", "Edit Group");
			// The internal wizard name differs by mode, while the label is localized separately.
			String wizardName = "CreateRunGroup";
			if (update)
				wizardName = "EditRunGroup";
			StandardWizard w = new StandardWizard(c, wizardName, wizardLabel,
					null);

			// Create steps
			ChooseRunsStep chooseStep = new ChooseRunsStep(w, mapping, 3,
					update);
			// The create step reads its selected runs from the choose step. The cross-reference
			// and the required-step link must both be set before the wizard starts.
			CreateRunGroupStep createStep = new CreateRunGroupStep(w, mapping,
					update);

			// Set cross-references between steps
			createStep.setChooseRunsStep(chooseStep);

			// Add required steps
			createStep.addRequiredStep(chooseStep);

			// Set steps
			I_WizardStep[] steps = new I_WizardStep[] { chooseStep, createStep, };
			// The order is fixed: index 0 is the choose step, index 1 the create step. The
			// accessors below cast by these indexes.
			w.setSteps(steps);

			// Return the wizard
			return w;
		} catch (Exception e) {
			Message.printError("CreateRunGroupWizard", e,
					"Error while creating the create-run-group wizard");
			return null;
		}
	}

	/**
	 * Initialise the wizard
	 * 
	 * @param wizard
	 *            the wizard to initialise
	 */
	public static void initialiseCreateRunGroupWizard(StandardWizard wizard) {
		// Enable cancel
		wizard.getEventManager().fireCanCancel(true);

		// Disable finish
		wizard.getEventManager().fireCanFinish(false);

		// Start the wizard
		wizard.start();
	}

	/**
	 * Set focus on component
	 * 
	 * @param wizard
	 *            the wizard
	 */
	public static void setFocusOnComponent(StandardWizard wizard) {
		// Relies on the step order set when the wizard was created; a different order fails the
		// cast.
		ChooseRunsStep step = (ChooseRunsStep) wizard.getSteps()[0];
		step.setFocus();
	}

	/**
	 * Return the 'Create run-group' step
	 * 
	 * @param wizard
	 *            the wizard whose step is to be returned
	 * @return the 'Create run-group' step
	 */
	public static CreateRunGroupStep getCreateRunGroupStep(StandardWizard wizard) {
		// Index 1 holds the create step, matching the order set in createCreateRunGroupWizard.
		return (CreateRunGroupStep) wizard.getSteps()[1];
	}

	/**
	 * Return the 'Choose runs' step
	 * 
	 * @param wizard
	 *            the wizard whose step is to be returned
	 * @return the 'Choose runs' step
	 */
	public static ChooseRunsStep getChooseRunsStep(StandardWizard wizard) {
		// Index 0 holds the choose step, matching the order set in createCreateRunGroupWizard.
		return (ChooseRunsStep) wizard.getSteps()[0];
	}
}
