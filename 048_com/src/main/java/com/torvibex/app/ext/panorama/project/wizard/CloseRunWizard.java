package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

/**
 * This static class creates the wizard for closing a currently opened mapping
 * run.
 */

public final class CloseRunWizard {

	/**
	 * Don't instantiate
	 */
	private CloseRunWizard() {
	}

	/**
	 * Create the wizard
	 * 
	 * @param c
	 *            wizard context
	 * @param mapping
	 *            reference to mapping viewer
	 * @return the wizard (null : error)
	 */
	public static StandardWizard createCloseRunWizard(
            StandardWizard.Context c, PanoramaViewer mapping) {
		// Any failure while building the wizard or its step is logged and turned into a null
		// return. This includes a null viewer, which the step constructor rejects. Callers must
		// check for null.
		try {
			// Create the wizard
			String wizardLabel = Settings.getLanguage(
					"ext_panorama.run.close.username", "Close Run");
			StandardWizard w = new StandardWizard(c, "CloseRun", wizardLabel,
					null);

			// Create steps
			CloseRunStep step = new CloseRunStep(w, mapping);

			// Set steps
			w.setSteps(new I_WizardStep[] { step });
			return w;
		} catch (Exception e) {
			Message.printError("CloseRunWizard", e,
					"Error while creating the close-run wizard");
			// Null tells the caller the wizard could not be built.
			return null;
		}
	}

	/**
	 * Initialise the wizard
	 * 
	 * @param wizard
	 *            the wizard to initialise
	 */
	public static void initialiseCloseRunWizard(StandardWizard wizard) {
		// Enable cancel
		wizard.getEventManager().fireCanCancel(true);

		// Disable finish
		wizard.getEventManager().fireCanFinish(false);

		// Start the wizard
		wizard.start();
	}
}
