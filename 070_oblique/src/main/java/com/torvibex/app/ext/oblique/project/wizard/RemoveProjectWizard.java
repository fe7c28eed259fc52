/*
 * Builds a one-step wizard for removing a project, reusing ChooseProjectStep with action code 2
 * where the open wizard passes 1. After creation, initialiseRemoveProjectWizard enables Cancel,
 * disables Finish and starts the wizard. setFocusOnComponent and getChooseProjectStep reach the
 * step at index 0.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;

public final class RemoveProjectWizard {

	private RemoveProjectWizard() {
	}

	public static SetupWizard createRemoveProjectWizard(SetupWizard.Context context,
			ObliqueViewerManager manager) {
		// Any exception while building is logged and the method returns null, so callers must test
		// the result before initialising it.
		try {
			// get the name of the wizard for users
			String username = Settings.getLanguage("oblique.project.remove.username", //$NON-NLS-1$
					"Remove Project");

			SetupWizard wizard = new SetupWizard(context,
					ObliqueWizardNames.WIZARD_NAME_REMOVE_PROJECT, username, null);

			// action 2: remove a project
			ChooseProjectStep chooseProjectStep = new ChooseProjectStep(wizard,
					manager, 2);

			// add steps to the wizard
			wizard.setSteps(new I_WizardStep[] { chooseProjectStep });

			return wizard;

		} catch (Exception e) {
			Message.printError(RemoveProjectWizard.class.getSimpleName(), e,
					"Error while creating the remove-project wizard"); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The flags are fired before start so the wizard begins with Cancel available and Finish off.
	 */
	public static void initialiseRemoveProjectWizard(SetupWizard wizard) {
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);

		wizard.start();
	}

	public static void setFocusOnComponent(SetupWizard wizard) {

		ChooseProjectStep chooseProjectStep = (ChooseProjectStep) wizard
				.getSteps()[0];
		chooseProjectStep.setFocus();

	}

	/**
	 * The cast holds only while the ChooseProjectStep is the sole element installed by
	 * createRemoveProjectWizard.
	 */
	public static ChooseProjectStep getChooseProjectStep(SetupWizard wizard) {
		return (ChooseProjectStep) wizard.getSteps()[0];
	}

}
