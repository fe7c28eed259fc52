package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

/**
 * The wizard used to close a mapping run-group.
 */
public final class CloseRunGroupWizard
{
	/**
	 * Not instantiable.
	 */
	private CloseRunGroupWizard()
	{
		;
	}
	
	
	/**
	 * Create the close-run-group wizard from the wizard-context. Note: Use initialiseCloseRunGroupWizard() to
	 * initialize the wizard by setting the ok/cancel-buttons.
	 * 
	 * @param wizardContext The wizard context
	 * @param panoramaViewer The panorama viewer
	 * 
	 * @return The wizard
	 */
	public static StandardWizard createCloseRunGroupWizard(StandardWizard.Context wizardContext, PanoramaViewer panoramaViewer)
	{
		// Returns null if construction fails, so callers must check before passing the result to
		// initialiseCloseRunGroupWizard.
		try
		{
			String text = Settings.getLanguage("ext_panorama.project.close.username", "Close Group");
			
			StandardWizard wizard = new StandardWizard(wizardContext, "CloseRunGroup", text, null);
			
			CloseRunGroupStep wizStep1 = new CloseRunGroupStep(wizard, panoramaViewer);
			
			wizard.setSteps(new I_WizardStep[] {wizStep1});
			
			return wizard;
		}
		catch(Exception e)
		{
			Message.printError("CloseRunGroupWizard", e, "Error while creating the close-run-group wizard");
		}
		
		return null;
	}
	
	
	/**
	 * Cancel starts enabled and Finish disabled. CloseRunGroupStep reverses both only after a
	 * successful close. A null wizard throws NullPointerException here.
	 */
	public static void initialiseCloseRunGroupWizard(StandardWizard wizard)
	{
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);
		
		wizard.start();
	}
	
}
