package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

import java.util.ArrayList;

/**
 * Creates, initialises and cancels the setup wizard.
 */
public final class GenericSetupWizard {
	
	// States of a run
	public static final String STATUS_DONE = "Done";
	public static final String STATUS_IMPORTING = "Importing";
	public static final String STATUS_ERROR = "Error";
	public static final String STATUS_CANCELED = "Canceled";
	public static final String STATUS_NOTHING =	"";
	
	
     /**
      * Shared by every wizard built here. It holds the full step list captured by the first
      * two-argument initialise call after the last createSetupWizard.
      */
     private static I_WizardStep[] steps = null;

	private GenericSetupWizard() {		
	}
	
	/**
	 * Create a new setup wizard, or null when creating it fails.
	 */
	public static StandardWizard createSetupWizard(StandardWizard.Context parentContext, boolean forImport){
		try {
			// Forget the steps remembered for a previous wizard
			steps = null;
			
			String setupUsername = Settings.getLanguage("ext_panorama.setup.username", "Edit Run");
			if (forImport == true) {
				setupUsername = Settings.getLanguage("ext_panorama.run.import.username", "Import Run");
			}
			StandardWizard wizard = new StandardWizard(parentContext, "Setup", setupUsername, null);
			return wizard;
		}
		catch (Exception e) {
			Message.printError("GenericSetupWizard", e, "Error while creating the setup wizard");
			return null;
		}
	}
	
	/**
	 * Initialise and start the wizard with its current steps.
	 * @param wizard
	 */
	public static void initialiseSetupWizard(StandardWizard wizard) {
		wizard.getEventManager().fireCanCancel(true);
		// Finish stays off until a step enables it.
		wizard.getEventManager().fireCanFinish(false);
		wizard.start();
	}
	
	/**
	 * Initialise and start the wizard, showing the delete missing panorama and delete missing
	 * planar steps only when requested. The full list of steps is remembered on the first call.
	 */
	public static void initialiseSetupWizard(StandardWizard wizard, boolean showMissingPanoramas, boolean showMissingPlanar ) {
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);

		// Remove the steps to be hidden
		ArrayList<I_WizardStep> nsteps = new ArrayList<I_WizardStep>();
		// The list is captured only once because setSteps below replaces the wizard's steps. A
		// later getSteps would return the already filtered list, and hidden steps could not be
		// shown again.
		if (steps == null) {
			steps = wizard.getSteps();
		}
		for (int i =0; i < steps.length; i++) {
			I_WizardStep step = steps[i]; 
			// Steps other than the two missing-data kinds are always kept, in their original
			// order.
			if (step instanceof DeleteMissingPanoramaStep) {
				if (showMissingPanoramas) {
					nsteps.add(step);
				}
			}
			else if (step instanceof DeleteMissingPlanarStep) {
				if (showMissingPlanar) {
					nsteps.add(step);
				}
			}
			else {
				nsteps.add(step);
			}
	
		}

		// Sets the new steps
		wizard.setSteps(nsteps.toArray(new I_WizardStep[0]));
		wizard.start();
	}

	/**
	 * Cancel the setup wizard
	 * @param wizard
	 */
	public static void cancelSetupWizard(StandardWizard wizard) {

		// Cancel is turned off and finish on before the steps are told to refresh their state.
		wizard.getEventManager().fireCanCancel(false);
		wizard.getEventManager().fireCanFinish(true);
		wizard.getEventManager().fireStepStatesChange();
		
	}
}
