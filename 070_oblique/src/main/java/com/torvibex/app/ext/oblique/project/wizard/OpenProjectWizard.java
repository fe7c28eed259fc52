/*
 * Builds a one-step wizard for opening a project, using a ChooseProjectStep with action code 1.
 * The wizard is created first, then initialiseOpenProjectWizard sets the Cancel and Finish state
 * and starts it. setFocusOnComponent and getChooseProjectStep both reach the step at index 0.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;

public final class OpenProjectWizard {

	private OpenProjectWizard() {
	}

	public static SetupWizard createOpenProjectWizard(SetupWizard.Context context,
			ObliqueViewerManager manager) {
		// On any exception the error is logged and null is returned instead of a wizard, so
		// callers must test the result before initialising it.
		try {
			// get the name of the wizard for users
			String username = Settings.getLanguage("oblique.project.open.username", //$NON-NLS-1$
					"Open Project");

			SetupWizard wizard = new SetupWizard(context,
					ObliqueWizardNames.WIZARD_NAME_OPEN_PROJECT, username, null);

			// action 1: open a project
			ChooseProjectStep chooseProjectStep = new ChooseProjectStep(wizard,
					manager, 1);

			// add steps to the wizard
			wizard.setSteps(new I_WizardStep[] { chooseProjectStep });

			return wizard;

		} catch (Exception e) {
			Message.printError(OpenProjectWizard.class.getSimpleName(), e,
					"Error while creating the open-project wizard"); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Cancel is enabled and Finish disabled before start, so the wizard opens with Finish
	 * unavailable.
	 */
	public static void initialiseOpenProjectWizard(SetupWizard wizard) {
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);

		wizard.start();
	}

	/**
	 * The cast of index 0 to ChooseProjectStep holds only because createOpenProjectWizard installs
	 * that step alone.
	 */
	public static void setFocusOnComponent(SetupWizard wizard) {

		ChooseProjectStep chooseProjectStep = (ChooseProjectStep) wizard
				.getSteps()[0];
		chooseProjectStep.setFocus();

	}

	public static ChooseProjectStep getChooseProjectStep(SetupWizard wizard) {
		return (ChooseProjectStep) wizard.getSteps()[0];
	}

}
