/*
 * Offers a single button that closes the group of runs currently open in the panorama viewer and
 * reports the outcome in a status label. On a click, actionPerformed reads the viewer's project
 * data type to check that a project is open and that its type is a GroupProject, and shows an info
 * dialog when either check fails. Otherwise it closes the project and tells the wizard it may
 * finish but no longer cancel. Activating the step clears the status, and updateStatus maps a
 * numeric code to the label text.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard step: closing a mapping run-group
 */
public final class CloseRunGroupStep extends AbstractWizardStep implements I_WizardStep2, ActionListener
{
	/**
	 * Parent wizard; after a successful close its event manager is told that finishing is allowed
	 * and cancelling is not.
	 */
	private I_Wizard wizard;
	private IPanoramaViewer viewer;
	
	private JButton closeButton;
	private JLabel statusLabel;
	
	
	/**
	 * Creates a new close-run-group step with a default name and description.
	 * 
	 * @param wizard The enclosing wizard object
	 * @param panoramaViewer The corresponding panorama viewer
	 */
	public CloseRunGroupStep(I_Wizard wizard, IPanoramaViewer panoramaViewer)
	{
		this(wizard,
			panoramaViewer,
			Settings.getLanguage("ext_panorama.project.close.name", "Close"),
			Settings.getLanguage("ext_panorama.project.close.tooltip", "Close Mapping Group of Runs"));
	}
	

	/**
	 * Creates a new close-run-group step.
	 * 
	 * @param wizard The enclosing wizard object
	 * @param panoramaViewer The corresponding panorama viewer
	 * @param stepName The name of the step (e.g. shown in the step-label)
	 * @param stepDescription The description of the step (e.g. shown as tool-tip in the step-label)
	 */
	public CloseRunGroupStep(I_Wizard wizard, IPanoramaViewer panoramaViewer, String stepName, String stepDescription)
	{
		super(wizard, stepName, stepDescription);
		
		// Rejects a null viewer, since every button click reads the open project's state from it.
		if(panoramaViewer == null)
		{
			throw new IllegalArgumentException("CloseRunGroupStep : The panorama viewer is null");
		}
		
		this.wizard = wizard;
		this.viewer = panoramaViewer;
		
		JPanel panel = WizardStyle.stepPanel();
		
		String text = Settings.getLanguage("ext_panorama.project.close.text", "Click the button to close the currently opened Group of Runs.");
		
		WizardStyle.text(panel, text, 10);
		
		String buttonText = Settings.getLanguage("ext_panorama.project.close.button", "Close Group of Runs");
		
		closeButton = OrbitComponents.createButton(buttonText);
		
		closeButton.addActionListener(this);
		
		WizardStyle.button(panel, closeButton, 10);
		
		statusLabel = OrbitComponents.createLabel("");
		
		WizardStyle.components(panel, new JComponent[] {statusLabel}, 0);
		
		JPanel component = super.generateBasicComponent();
		
		WizardStyle.component(component, panel, VerticalLayout.place(5, true, true));
		
		super.setComponent(component);
	}
	
	
	/**
	 * This step can always proceed
	 */
	public final boolean canProceed()
	{
		return true;
	}
	
	
	/**
	 * Handle the wizard events.
	 */
	public final void processEvent(String eventName, Object source)
	{
		// Only activation matters: it clears any status left from an earlier use, and the other
		// events are ignored.
		if(eventName.equals("activatedStep") == true)
		{
			updateStatus(2);
		}
		else if(eventName.equals("deactivatedStep") == true)
		{
			;
		}
		else if(eventName.equals("cancelledWizard") == true)
		{
			;
		}
		else if(eventName.equals("stoppedWizard") == true)
		{
			;
		}
	}
	

	/**
	 * Take over the button action.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if(source == closeButton)
		{
			CloseRunGroupStep wizStep = this;
			
			try
			{
				// Clears the previous outcome before this attempt.
				wizStep.updateStatus(2);
				
				MoMaDataType dataType = wizStep.viewer.getProjectDataType();
				
				// No data type means no project is open: show not successful and an info dialog,
				// then stop.
				if(dataType == null)
				{
					wizStep.updateStatus(1);
					
					Message.print("CloseRunGroupStep", "No currently opened mapping run-group");
					
					String message = Settings.getLanguage("ext_panorama.close.project.step.dialog.message", "No currently opened Mapping Group of Runs");
					
					MessageDialog.showInfoDialog(null, message, Settings.getLanguage("ext_panorama.close.project.step.dialog.title", "Close"));
					
					return;
				}
				
				Project panoramaProject = dataType.getProject();
				
				// instanceof binds tighter than ==, so this reads as "is not a GroupProject"; a
				// missing project or a project of any other type is refused with its own message.
				if(panoramaProject == null || panoramaProject.getType() instanceof GroupProject == false)
				{
					wizStep.updateStatus(1);
					
					Message.print("CloseRunGroupStep", "No run-group opened");
					
					String message = Settings.getLanguage("ext_panorama.close.project.step.dialog.message2", "No Group of Runs opened");
					
					MessageDialog.showInfoDialog(null, message, Settings.getLanguage("ext_panorama.close.project.step.dialog.title", "Close"));
					
					return;
				}
				
				// Only a confirmed group is closed; afterwards finishing is allowed, cancelling is
				// not, and the step states are refreshed before the success status is shown.
				wizStep.viewer.closeCurrentProject();
				
				wizStep.wizard.getEventManager().fireCanFinish(true);
				wizStep.wizard.getEventManager().fireCanCancel(false);
				wizStep.wizard.getEventManager().fireStepStatesChange();
				
				wizStep.updateStatus(0);
			}
			catch(Exception e2)
			{
				// Any exception from the viewer or the dialogs is logged and shown as not
				// successful.
				Message.printError("CloseRunGroupStep", e2, "Error while closing run-group");
				
				wizStep.updateStatus(1);
			}
		}
	}
	
	
	/**
	 * Update the status depending on success or not.
	 *
	 * @param success Success or not? (0 = success, 1 = not success, 2 = no status)
	 */
	private void updateStatus(int success)
	{
		// Codes: 0 shows the success text, 1 the not-successful text, and anything else, such as
		// 2, clears the label.
		if(success == 0)
		{
			String text = Settings.getLanguage("ext_panorama.step.success.label.operation", "Operation successful");
			
			statusLabel.setText(text);
		}
		else if(success == 1)
		{
			String text = Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful");
			
			statusLabel.setText(text);
		}
		else
		{
			statusLabel.setText("");
		}
	}
	
}
