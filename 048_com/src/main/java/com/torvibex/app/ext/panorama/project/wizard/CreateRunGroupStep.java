package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.publisher.config.ProjectConfiguration;
import com.torvibex.app.ext.publisher.config.PublisherPluginConfiguration;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.request.GetConfigurationReply;
import com.torvibex.app.ext.publisher.request.GetConfigurationRequest;
import com.torvibex.app.ext.publisher.request.SetConfigurationRequest;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Files;
import com.torvibex.tool.layout.TableLayout2;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This wizard step creates or updates a mapping group of runs.
 */
public final class CreateRunGroupStep extends AbstractWizardStep implements
		I_WizardStep2, ActionListener {

	// Step names
	private final static String updateGroupName = Settings.getLanguage(
			"ext_panorama.project.update.name", "Update group");
	/**
	 * Both step names are looked up once, when the class is loaded.
	 */
	private final static String createGroupName = Settings.getLanguage(
			"ext_panorama.project.create.name", "Create group");

	// Reference to wizard
	private I_Wizard wizard;

	// Reference to mapping viewer
	private PanoramaViewer viewer;

	// Update mode
	private boolean update;

	// Components
	private JTextField nameField;
	/**
	 * The location field and button stay null when the storage location is the user-data path.
	 * Every use below checks for null.
	 */
	private JTextField locationField;
	private JButton locationButton;
	private JButton submitButton;
	private JLabel statusLabel;
	private JLabel messageLabel;

	// Reference to associated 'ChooseRuns' step
	private ChooseRunsStep chooseRunsStep;

	// Selected run-group
	private ProjectDeclaration selectedRunGroup;

	/**
	 * Constructor
	 * 
	 * @param wizard
	 *            reference to wizard
	 * @param viewer
	 *            reference to mapping viewer
	 * @param update
	 *            true for update, false for create
	 */
	public CreateRunGroupStep(I_Wizard wizard, PanoramaViewer viewer,
			boolean update) {
		// The viewer must be non-null here, because it supplies the tool tip before the other
		// constructor's null check runs.
		this(wizard, viewer,
                update ? updateGroupName : createGroupName,
				update ? viewer.getMappingLanguage(
						"project.update.tooltip",
						"Update Mapping Group of Runs")
						: viewer.getMappingLanguage(
						"project.create.tooltip",
						"Create Mapping Group of Runs"), update);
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
	 * @param update
	 *            true for update, false for create
	 */
	public CreateRunGroupStep(I_Wizard wizard, PanoramaViewer viewer,
			String name, String tooltip, boolean update) {
		super(wizard, name, tooltip);

		if (viewer == null)
			throw new IllegalArgumentException(
					"CreateRunGroupStep : The panorama module is null");

		this.wizard = wizard;
		this.viewer = viewer;
		this.update = update;

		// Is the project storage location the user-data-path?
		boolean isProjectStorageLocationUserdatapath = this.viewer
				.isProjectStorageLocationUserdatapath();

		// Create components
		JPanel panel = WizardStyle.stepPanel();
		// Two-column table: the label goes on the left and its field on the right.
		JPanel fieldsPanel = OrbitComponents.createPanel();
		fieldsPanel.setLayout(new TableLayout2(2, new Insets(10, 10, 10, 10), 5,
				10));

		// Description text
		if (update)
			WizardStyle.text(
					panel,
					Settings.getLanguage("ext_panorama.project.update.text1",
							"Update the Group of Runs."), 10);
		else
			WizardStyle.text(
					panel,
					Settings.getLanguage("ext_panorama.project.create.text1",
							"Create a new Group of Runs."), 10);

		// Create button
		String buttonLabel;
		if (update)
			buttonLabel = Settings.getLanguage(
					"ext_panorama.project.update.button", "Update");
		else
			buttonLabel = Settings.getLanguage(
					"ext_panorama.project.create.button", "Create");
		submitButton = OrbitComponents.createButton(buttonLabel);
		submitButton.addActionListener(this);

		// Run-group name label
		fieldsPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
				"ext_panorama.project.create.name.label", "Name:")));

		// Run-group name field
		// Wider only when the project storage location is the user-data-path
		if (!isProjectStorageLocationUserdatapath) {
			nameField = OrbitComponents.createTextField();
		} else {
			nameField = OrbitComponents.createTextField(20);
		}
		fieldsPanel.add(nameField, TableLayout2.place(true, false));

		// Location components
		if (!isProjectStorageLocationUserdatapath) {
			// The location row exists only when projects are not stored in the user-data path.
			// Otherwise the projects-user directory is used (see createRunGroup).
			fieldsPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
					"ext_panorama.project.create.location", "Location:")));
			locationField = OrbitComponents.createTextField(18);
			locationButton = OrbitLookAndFeel.getFileSelectionButton();
			locationButton.addActionListener(this);
			fieldsPanel.add(OrbitLookAndFeel.getFileSelectionPanel(
					locationField, locationButton), TableLayout2.place(true,
					false));
		}

		// Add field-panel to main panel
		WizardStyle.components(panel, new JComponent[] { fieldsPanel }, 5);

		// Description text
		if (update)
			WizardStyle.text(
					panel,
					Settings.getLanguage("ext_panorama.project.update.text2",
							"Press the button below to update the Group of Runs."), 10);
		else
			WizardStyle.text(
					panel,
					Settings.getLanguage("ext_panorama.project.create.text2",
							"Press the button below to create a new Group of Runs."), 10);

		// Add button to main panel
		WizardStyle.components(panel, new JComponent[] { submitButton }, 10);

		// Add status label to main panel
		statusLabel = OrbitComponents.createLabel("");
		WizardStyle.components(panel, new JComponent[] { statusLabel }, 5);

		// Add message label to main panel
		messageLabel = OrbitComponents.createLabel("");
		WizardStyle.components(panel, new JComponent[] { messageLabel }, 0);

		// Put panel into container and set component
		JPanel cmp = super.generateBasicComponent();
		WizardStyle.component(cmp, panel, VerticalLayout.place(5, true, true));
		super.setComponent(cmp);
	}

	/**
	 * Set reference to associated 'ChooseRuns' step
	 * 
	 * @param chooseRunsStep
	 *            reference to the associated 'ChooseRuns' step
	 */
	public void setChooseRunsStep(ChooseRunsStep chooseRunsStep) {
		this.chooseRunsStep = chooseRunsStep;
	}

	/**
	 * Set the selected run-group
	 * 
	 * @param selectedRunGroup
	 *            the selected run-group (can be null)
	 */
	public void setSelectedRunGroup(ProjectDeclaration selectedRunGroup) {
		this.selectedRunGroup = selectedRunGroup;
	}

	/**
	 * @see com.torvibex.tool.wizard2.I_WizardStep2#canProceed()
	 */
	public boolean canProceed() {
		return true;
	}

	/**
	 * Create mapping run group
	 */
	private void createRunGroup() {
		try {
			// Blanks both labels so the outcome shown belongs to this attempt.
			showStatus(3);

			// ----------------------
			// Check the group-name
			// ----------------------

			// Get the name
			String name = nameField.getText();

			// Check name
			if (name.length() == 0) {
				// An empty name stops before anything is written. The name is not trimmed.
				Message.printError("CreateRunGroupStep", "No name");
				showStatus(1);
				return;
			}

			// Check characters
			String wrongChar = MappingUtil.checkWrongCharacters(name);
			// Each reported character is replaced by "_" until the check passes. The cleaned name
			// is used for the directory, the declaration and the server configuration match. The
			// loop ends only if "_" itself is never reported.
			while (wrongChar != null) {
				name = name.replace(wrongChar, "_");
				wrongChar = MappingUtil.checkWrongCharacters(name);
			}

			// -----------------------------
			// Check the root directory
			// -----------------------------

			// Get the directory
			String s;
			// A null location field means the user-data-path layout, so the projects-user
			// directory is the root.
			if (locationField != null)
				s = locationField.getText();
			else
				// Use the projects-user directory
				s = viewer.getProjectsUserDirectory().getPath();

			// Check that the path exists
			if (s.length() == 0 || !(new File(s).isDirectory())) {
				// Rejects an empty path or one that is not an existing directory.
				Message.printError("CreateRunGroupStep", "No root directory");
				showStatus(1);
				return;
			}

			// -----------------------------
			// Check selected runs
			// -----------------------------

			// Get and check selected runs
			String[] selectedRuns = chooseRunsStep.getSelectedRunNames();
			// setChooseRunsStep must have been called before the submit button is used.
			Message.print("CreateRunGroupStep", "Selected "
					+ selectedRuns.length + " runs");
			// At least one run is required; the run list below reads element 0 unconditionally.
			if (selectedRuns.length == 0) {
				Message.printError("CreateRunGroupStep",
						"No runs have been selected");
				showStatus(1);
				return;
			}

			// Create new run-group
			Message.print("CreateRunGroupStep", "Creating/updating run-group '"
					+ name + "'");

			// Create run-group directory
			File groupDir;

			// If s specifies a Panorama directory, use it
			File propertiesFile = Project.getProjectPropertiesFile(new File(s));
			// If the chosen directory already holds a project properties file, it is used as the
			// group directory as it is. Otherwise the group goes in a subdirectory named after the
			// group, e.g. root "/data/runs" and name "G1" give "/data/runs/G1".
			if (propertiesFile.exists()) {
				Message.print("CreateRunGroupStep", "Panorama directory is '"
						+ s + "'");
				groupDir = new File(s);
			}

			// If s specifies the root directory:
			// - get the group directory from the root
			// - create the group directory if it doesn't exist
			else {
				Message.print("CreateRunGroupStep", "Root directory is '" + s
						+ "'");
				groupDir = new File(s, name);
				// Parent directories are created as needed; an existing directory is reused.
				if (!groupDir.exists())
					groupDir.mkdirs();
			}

			// 'project.ini' file of the group
			File f = new File(groupDir, "project.ini");

			// Create new group:
			// - make a copy of the run-group template directory
			// - add declaration
			// - update user-permissions
			if (!update) {
				// Get run-group template directory
				File templateDir = viewer.getProjectTemplate("group");
				// Checked only when creating; update writes into the existing group directory.
				if (!templateDir.exists()) {
					Message.print("CreateRunGroupStep",
							"Failed to find run-group template directory '"
									+ templateDir.getPath() + "'");
					showStatus(1);
					return;
				}

				// Copy group template directory
				Message.print("CreateRunGroupStep",
						"Copying run-group template directory '"
								+ templateDir.getPath() + "' to '"
								+ groupDir.getPath() + "'");
				// 4096-byte buffer used for the copy.
				byte[] buffer = new byte[4096];
				Files.copyDirectory(templateDir, groupDir, true, buffer, false);
			}

			// Create declaration
			Properties props = new Properties();
			// The declaration points at project.ini inside the group directory.
			props.setProperty("ProjectFile", f.getPath());
			ProjectDeclaration decl = new ProjectDeclaration(name, props);

			// Add run-names to project.ini
			props = new Properties();
			// Joins the run names with commas, e.g. {"R1","R2","R3"} gives "R1,R2,R3".
			String list = selectedRuns[0];
			for (int i = 1; i < selectedRuns.length; ++i)
				list += "," + selectedRuns[i];
			props.setProperty("RunList", list);
			// UserList is written empty in both create and update mode.
			props.setProperty("UserList", "");
			Resources.setProperties(f.getPath(), props,
					"Mapping Group of Runs");

			if (!update) {
				// Add run-group
				Message.print("CreateRunGroupStep", "Adding run-group");
				// Only a new group is registered with the viewer; an updated one is already known.
				viewer.addRunGroup(decl);
			}

			// If creating new group, update user-permissions
			if (!update) {
				Message.print("CreateRunGroupStep",
						"- Update user-permissions -");

				// Get server
				I_Service server = viewer.getContext().getExtensionServer();

				// Get server key
				String serverKey = viewer.getContext().getApplication()
						.getServerLogin().getLoginId();

				// Get current logged-in user name
				String userName = viewer.getContext().getApplication()
						.getUserLoginName();

				// Get server configuration
				GetConfigurationRequest req = new GetConfigurationRequest(
						serverKey);
				// The reply is assumed to be a GetConfigurationReply; any other type throws
				// ClassCastException, which is caught below.
				GetConfigurationReply rep = (GetConfigurationReply) server
						.process(req);
				PublisherPluginConfiguration configuration = rep
						.getPanoramaConfiguration();

				// Get project-configurations
				ProjectConfiguration[] pcs = configuration.getProjects();

				// Find corresponding project
				for (int i = 0; i < pcs.length; ++i) {
					ProjectConfiguration pc = pcs[i];

					// Get project name
					String pname = pc.getName();
					Message.print("CreateRunGroupStep", "Run-group name : "
							+ pname);

					// Add user
					if (pname.equals(name)) {
						// Matches the server entry by the cleaned group name.
						Message.print("CreateRunGroupStep", "Add user");
						ArrayList<String> users = new ArrayList<String>();
						users.add(userName);
						// Replaces the user list with just the current user rather than adding to
						// it.
						pc.setUsers(users);

						// Send the configuration back to the server
						SetConfigurationRequest setreq = new SetConfigurationRequest(
								serverKey, configuration);
						// The whole configuration is sent once for every entry whose name matches.
						server.process(setreq);

					}
				}
			}

			// -----------------------------
			// Open run-group
			// -----------------------------

			// Open mapping run / run-group
			ChooseRunGroupStep.openProject(viewer, decl, true, true);

			// If updating, remember selected runs
			if (update) {
				// In update mode the saved selection is pushed back to the choose-runs step.
				chooseRunsStep.setSelectedRuns(selectedRuns);
			}

			// Fire can-finish and step-state change
			wizard.getEventManager().fireCanFinish(true);
			wizard.getEventManager().fireStepStatesChange();

			showStatus(0);
		} catch (Exception ee) {
			// Anything already written, registered or sent before the failure is kept.
			Message.printError("CreateRunGroupStep", ee,
					"Error while creating run-group");
			showStatus(1);
		}
	}

	/**
	 * Update fields states
	 */
	private void updateFieldStates() {
		// If no selected run-group, field should be blank
		if (selectedRunGroup == null) {
			// No selected group: the fields start blank and editable.
			nameField.setText("");
			nameField.setEnabled(true);

			if (locationField != null) {
				locationField.setText("");
				locationField.setEnabled(true);
			}

			if (locationButton != null)
				locationButton.setEnabled(true);
		}

		// Selected run during update - disable fields
		else {
			// Panorama name
			nameField.setText(selectedRunGroup.getName());
			// With a selected group, the name and location cannot be edited. The location shows
			// the directory of its project file, e.g. ".../G1/project.ini" gives ".../G1".
			nameField.setEnabled(false);

			// Root
			if (locationField != null) {
				String path = (new File(selectedRunGroup.getProjectFile()))
						.getParent();
				locationField.setText(path);
				locationField.setEnabled(false);
			}

			// Location button
			if (locationButton != null)
				locationButton.setEnabled(false);
		}

		// Blank status
		showStatus(3);
	}

	/**
	 * @see I_WizardStep2#processEvent(String, Object)
	 */
	public void processEvent(String event, Object info) {
		// Fields are reset on activation, cancel and stop, so a new session shows the current
		// selection.
		if (event.equals("activatedStep")) {
			updateFieldStates();
		}
		if (event.equals("deactivatedStep")) {
		}
		if (event.equals("cancelledWizard")) {
			updateFieldStates();
		}
		if (event.equals("stoppedWizard")) {
			updateFieldStates();
		}
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Starts the directory chooser at the typed location, if there is one.
		if (e.getSource() == locationButton) {
			// Set last location on file-selection if necessary
			if (locationField.getText().length() > 0)
				FileSelection.setLastLocation(new File(locationField.getText()));

			// Select directory
			String s = FileSelection.selectDirectory(Settings.getLanguage(
					"ext_panorama.project.create.dialog.title",
                    "Create Group of Runs"), null, null);
			// Null means the dialog was cancelled, and the field is kept.
			if (s != null) {
				locationField.setText(s);
				FileSelection.setLastLocation(s);
			}
		}
		if (e.getSource() == submitButton) {
			createRunGroup();
		}
	}

	/**
	 * Display step status
	 * 
	 * @param status
	 *            the step status (0:successful, 1:not successful, 2:unchanged,
	 *            3:blank)
	 */
	private void showStatus(int status) {
		// Codes: 0 success, 1 failure, 2 leaves both labels as they are, any other value blanks
		// both.
		if (status == 0) {
			statusLabel
					.setText(Settings
							.getLanguage("ext_panorama.step.success.label",
									"Successful operation"));
			messageLabel.setText("");
		} else if (status == 1) {
			statusLabel.setText(Settings.getLanguage(
					"ext_panorama.step.not.success.label", "Operation not successful"));
			messageLabel.setText("");
		} else if (status == 2) {
			// Labels are left unchanged
		} else {
			statusLabel.setText("");
			messageLabel.setText("");
		}
	}
}
