/*
 * Closes the mapping run that is open in the panorama viewer, as a single wizard step. The
 * constructor builds a panel with explanatory text, a close button that reports to this step, and
 * a status label. Pressing the button runs actionPerformed, which checks in turn that the viewer
 * has a project data type, that it holds a project, and that the project type is not a
 * GroupProject. Any failed check logs a line, shows an info dialog and sets the failure status. On
 * success it asks the viewer to close the project and tells the wizard it may finish but no longer
 * cancel.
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
 * This wizard step closes the currently opened mapping run.
 */

public final class CloseRunStep extends AbstractWizardStep implements
		I_WizardStep2, ActionListener {

	// Reference to wizard
	private I_Wizard wizard;

	// Reference to mapping viewer
	private IPanoramaViewer viewer;

	// Components
	private JButton closeButton;
	private JLabel statusLabel;

	/**
	 * Constructor
	 * 
	 * @param wizard
	 *            reference to wizard
	 * @param viewer
	 *            reference to mapping viewer
	 */
	public CloseRunStep(I_Wizard wizard, IPanoramaViewer viewer) {
		// The step name and tooltip are looked up through Settings language keys, with these
		// English texts passed as defaults.
		this(wizard, viewer, Settings.getLanguage("ext_panorama.run.close.name",
				"Close"), Settings.getLanguage("ext_panorama.run.close.tooltip",
				"Close Mapping Run"));
	}

	/**
	 * Constructor - to specify name and tool tip
	 * 
	 * @param wizard
	 *            reference to wizard
	 * @param viewer
	 *            reference to mapping viewer
	 * @param name
	 *            the wizard step name
	 * @param tooltip
	 *            the wizard step tool tip
	 */
	public CloseRunStep(I_Wizard wizard, IPanoramaViewer viewer, String name,
			String tooltip) {
		super(wizard, name, tooltip);

		// Rejecting a null viewer here lets actionPerformed call it without its own null check;
		// the wizard argument is not checked.
		if (viewer == null)
			throw new IllegalArgumentException(
					"CloseRunStep : The panorama viewer is null");

		this.wizard = wizard;
		this.viewer = viewer;

		// Create components
		JPanel panel = WizardStyle.stepPanel();

		WizardStyle.text(panel, Settings.getLanguage(
                "ext_panorama.run.close.text",
				"Click the button to close the currently opened Run."), 10);

		closeButton = OrbitComponents.createButton(Settings.getLanguage(
                "ext_panorama.run.close.button", "Close"));
		// The step is its own listener, and actionPerformed acts only when the event source is
		// this button.
		closeButton.addActionListener(this);
		WizardStyle.button(panel, closeButton, 10);

		// The label starts empty, and showStatus replaces its text after each attempt.
		statusLabel = OrbitComponents.createLabel("");
		WizardStyle.components(panel, new JComponent[] { statusLabel }, 0);

		// Put panel into container and set component
		JPanel cmp = super.generateBasicComponent();
		WizardStyle.component(cmp, panel, VerticalLayout.place(5, true, true));
		super.setComponent(cmp);
	}

	/**
	 * @see com.torvibex.tool.wizard2.I_WizardStep2#canProceed()
	 */
	public boolean canProceed() {
		// Proceeding is never blocked, whether or not a run has been closed.
		return true;
	}

	/**
	 * @see com.torvibex.tool.wizard2.I_WizardStep2#processEvent(java.lang.String,
	 *      java.lang.Object)
	 */
	public void processEvent(String event, Object info) {
		// Each activation clears the status (code 2), so a result from an earlier visit does not
		// remain; the other three events are ignored.
		if (event.equals("activatedStep"))
			showStatus(2);
		if (event.equals("deactivatedStep")) {
		}
		if (event.equals("cancelledWizard")) {
		}
		if (event.equals("stoppedWizard")) {
		}
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == closeButton) {
				// The old result is cleared before the checks, so a stale message is not shown
				// while this attempt runs.
				showStatus(2);

				// Get project data-type
				MoMaDataType dt = viewer.getProjectDataType();

				// With no data type, no run is loaded, so the step reports failure and returns
				// without changing the wizard's finish or cancel state.
				if(dt == null) {
					showStatus(1);
					Message.print("CloseRunStep",
					"No currently opened mapping run");

					MessageDialog.showInfoDialog(null,
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.message",
                                    "No currently opened Mapping Run"),
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.title",
                                    "Close"));
					return;
				}

				// Get project
				Project project = dt.getProject();
				if (null == project) {
					showStatus(1);
					Message.print("CloseRunStep",
					"No run opened");

					MessageDialog.showInfoDialog(null,
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.message1",
                                    "No Run opened"),
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.title",
                                    "Close"));
					return;
				} else if (project.getType()instanceof GroupProject) {
					// An open group of runs is not closed by this step; only a single run passes
					// this check.
					showStatus(1);
					Message.print("CloseRunStep",
							"There is a group project opened");

					MessageDialog.showInfoDialog(null,
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.message2",
                                    "There is a Group of Runs opened"),
                            Settings.getLanguage(
                                    "ext_panorama.close.run.step.dialog.title",
                                    "Close"));
					return;
				}

				// Close the currently opened mapping run
				viewer.closeCurrentProject();

				// Fire can-finish and step-state change
				wizard.getEventManager().fireCanFinish(true);
				// This reverses the initial state that CloseRunWizard sets (cancel on, finish
				// off), because after closing the only exit left is finish.
				wizard.getEventManager().fireCanCancel(false);
				wizard.getEventManager().fireStepStatesChange();

				showStatus(0);
			}
		} catch (Exception ee) {
			// Exceptions from the viewer or the event manager end up here, where they are logged
			// and reported as failure instead of reaching the Swing event thread.
			Message.printError("CloseRunStep", ee, "Error while closing run");
			showStatus(1);
		}
	}

	/**
	 * Display step status
	 * 
	 * @param status
	 *            the step status (0:successful, 1:not successful, 2:blank)
	 */
	private void showStatus(int status) {
		// Code 0 shows the success text and 1 the failure text; any other value, such as the 2
		// used by callers, blanks the label.
		if (status == 0)
			statusLabel.setText(Settings.getLanguage(
					"ext_panorama.step.success.label.operation", "Operation successful"));
		else if (status == 1)
			statusLabel.setText(Settings.getLanguage(
					"ext_panorama.step.not.success.label", "Operation not successful"));
		else
			statusLabel.setText("");
	}
}
