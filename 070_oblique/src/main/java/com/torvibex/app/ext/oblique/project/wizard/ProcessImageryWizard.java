/*
 * Builds a one-step wizard that processes imagery for the project currently open in the viewer
 * manager. The project's subtype is read, trimmed, logged and handed to the ProcessImageryStep.
 * initialiseProcessImageryWizard then only starts the wizard.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.local.wizard.ProcessImageryStep;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;

import java.util.ArrayList;

public final class ProcessImageryWizard {

	private ProcessImageryWizard() {
	}

	public static SetupWizard createProcessImageryWizard(SetupWizard.Context context,
			ObliqueViewerManager manager) {
		try {
			// get the name of the wizard for users
			String username = Settings.getLanguage(
					"oblique.project.process.imagery.username", //$NON-NLS-1$
					"Process Imagery");

			SetupWizard wizard = new SetupWizard(context,
					ObliqueWizardNames.WIZARD_NAME_PROCESS_IMAGERY, username, null);

			// get the subtype of the current project

			Project currentProject = manager.getProject();
			// If no project is open or its subtype is null, the NullPointerException is caught
			// below, logged, and the method returns null.
			String subType = currentProject.getPropertyProjectSubType();
			// Trimming strips surrounding whitespace, so a stored " X " reaches the log and the
			// step as "X".
			subType = subType.trim();
			Message.print(ProcessImageryWizard.class.getSimpleName(),
					"Subtype is '" + subType + "'");

			// Steps are collected in a list and then copied into an array, the form that setSteps
			// takes.
			ArrayList<I_WizardStep> steps = new ArrayList<I_WizardStep>();

			// register the imagery
			steps.add(new ProcessImageryStep(wizard, manager, subType));

			// add steps to the wizard
			wizard.setSteps(steps.toArray(new I_WizardStep[0]));

			return wizard;

		} catch (Exception e) {
			Message.printError(ProcessImageryWizard.class.getSimpleName(), e,
					"Error while creating the 'process-imagery' wizard"); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Only starts the wizard. Unlike the open, import and remove wizards, it fires no Cancel or
	 * Finish state first.
	 */
	public static void initialiseProcessImageryWizard(SetupWizard wizard) {
		wizard.start();
	}
}
