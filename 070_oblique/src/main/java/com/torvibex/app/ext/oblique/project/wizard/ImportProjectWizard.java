/*
 * Builds a one-step wizard for importing a project, whose only step is a CreateProjectStep tied to
 * the given viewer manager. Callers create the wizard first, then pass it to
 * initialiseImportProjectWizard to set the Cancel and Finish state and start it.
 * getCreateProjectStep reaches that step through index 0 of the step array.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;

public final class ImportProjectWizard {

	private ImportProjectWizard() {
	}

	public static SetupWizard createImportProjectWizard(SetupWizard.Context context,
			ObliqueViewerManager manager) {
		// Any exception during setup is logged and turned into a null return, so callers must
		// check for null before initialising.
		try {
			// get the name of the wizard for users
			String username = Settings.getLanguage("oblique.project.import.username", //$NON-NLS-1$
					"Import Project");

			SetupWizard wizard = new SetupWizard(context,
					ObliqueWizardNames.WIZARD_NAME_IMPORT_PROJECT, username, null);

			CreateProjectStep createProjectStep = new CreateProjectStep(wizard,
					manager);

			// add steps to the wizard
			wizard.setSteps(new I_WizardStep[] { createProjectStep });

			return wizard;

		} catch (Exception e) {
			Message.printError(ImportProjectWizard.class.getSimpleName(), e,
					"Error while creating the import-project wizard"); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Cancel is enabled and Finish disabled before start, so the wizard opens with Finish
	 * unavailable.
	 */
	public static void initialiseImportProjectWizard(SetupWizard wizard) {
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);

		wizard.start();
	}

	/**
	 * The cast holds because createImportProjectWizard installs the CreateProjectStep as the only
	 * element of the step array.
	 */
	public static CreateProjectStep getCreateProjectStep(SetupWizard wizard) {
		return (CreateProjectStep) wizard.getSteps()[0];
	}

}
