/*
 * Shows a wizard step that lists groups of runs (project declarations) from the extension server
 * and either opens one of them or removes the selected ones, depending on the action code given at
 * construction. When the wizard sends "activatedStep", refreshList fills the list and records the
 * open project's path. In open mode, only declarations whose configuration names the user or one
 * of the user groups are listed. The kept declarations also drive the name search and the restore
 * on cancel. The action button or a double-click calls openSelectedGroup, or runs the removal in
 * actionPerformed, and results appear through showStatus.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.request.ListUserGroupNamesReply;
import com.torvibex.app.ext.mapping.request.ListUserGroupNamesRequest;
import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.trajectory.AreaTrajectory;
import com.torvibex.app.ext.publisher.config.ProjectConfiguration;
import com.torvibex.app.ext.publisher.config.PublisherPluginConfiguration;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.request.GetConfigurationReply;
import com.torvibex.app.ext.publisher.request.GetConfigurationRequest;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panorama :: Step to select a group of runs
 */
public final class ChooseRunGroupStep extends AbstractWizardStep implements I_WizardStep2, ActionListener, MouseListener, ListSelectionListener {


	/**
	 * Used as the step name when the action is ACTION_OPEN_RUN_GROUP. removeStepName is used for
	 * any other action value; the two use different language keys but the same fallback text.
	 */
	private static final String openStepName = Settings.getLanguage("ext_panorama.project.open.name", "Select Group of Runs");

	private static final String removeStepName = Settings.getLanguage("ext_panorama.project.remove.name", "Select Group of Runs");

	/**
	 * The constructor treats any value other than this one like removal when it builds the UI,
	 * while actionPerformed acts only on the two constants.
	 */
	public static final int ACTION_OPEN_RUN_GROUP = 1;

	public static final int ACTION_REMOVE_RUN_GROUP = 2;

	/**
	 * Kept so the step can fire can-finish, can-cancel and step-state events after an open or a
	 * removal.
	 */
	private I_Wizard wizard;

	private PanoramaViewer viewer;

	/** Action (open/remove) */
	private int action;

	private JTextField searchField;

	/**
	 * Each item is an ItemHolder built from a ProjectDeclaration, its name with the extension
	 * trimmed, and the path of the project file's grandparent directory.
	 */
	private JList<ItemHolder> runGroupList;

	/**
	 * Enabled by valueChanged only while a selected item holds a non-null declaration, and
	 * disabled by refreshList when no listed group is open.
	 */
	private JButton actionButton;

	private JLabel statusLabel;

	private JLabel detailLabel;

	/** Full path of the currently opened run-group */
	private String activeProjectPath;

	/**
	 * The declarations kept by the last refreshList, in server order; doSearch filters this list,
	 * and the cancel handler searches it to reopen the previous group.
	 */
	private ArrayList<ProjectDeclaration> declarations;


	/**
	 * Create an instance with default name and tooltip.
	 *
	 * @param wizard the wizard
	 * @param viewer the panorama module
	 * @param action the action
	 */
	public ChooseRunGroupStep(I_Wizard wizard, PanoramaViewer viewer, int action) {
		// Picks both the step name and the tooltip from the action, so the two always describe the
		// same mode.
		this(wizard, viewer, action == ACTION_OPEN_RUN_GROUP ? openStepName : removeStepName,
			action == ACTION_OPEN_RUN_GROUP ? viewer.getMappingLanguage("project.open.tooltip", "Open Mapping Group of Runs")
					: viewer.getMappingLanguage("project.remove.tooltip", "Remove Mapping Group of Runs"), action);
	}

	/**
	 * Create an instance.
	 *
	 * @param wizard the wizard
	 * @param viewer the panorama module
	 * @param name the name
	 * @param text the step description
	 * @param action the action
	 */
	public ChooseRunGroupStep(I_Wizard wizard, PanoramaViewer viewer, String name, String text, int action) {

		super(wizard, name, text);

		if (viewer == null) {
			throw new IllegalArgumentException("ChooseRunGroupStep : The panorama module is null");
		}

		this.wizard = wizard;
		this.viewer = viewer;
		this.action = action;

		this.declarations = new ArrayList<ProjectDeclaration>();

		// Lets the anonymous key listener below call back into this instance.
		final ChooseRunGroupStep step = this;

		// Create the phase component (a vertical layout)
		// * a text field for searching
		// * the list of available run groups
		JPanel c = WizardStyle.stepPanel();
		step.searchField = OrbitComponents.createSearchTextFieldBig();
		// Listens on key release so the field text already includes the typed character when
		// doSearch reads it.
		step.searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				step.doSearch();
			}
		});

		WizardStyle.components(c, new JComponent[] {step.searchField}, 10);

		// Create run group list
		step.runGroupList = OrbitComponents.createList();
		step.runGroupList.addListSelectionListener(step);
		// Opening takes exactly one group, while removal can act on several selected groups in one
		// click.
		if (step.action == ACTION_OPEN_RUN_GROUP) {
			step.runGroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		} else {
			step.runGroupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		step.runGroupList.addMouseListener(step);
		c.add(OrbitComponents.createScrollPane(step.runGroupList), VerticalLayout.place(2, true, true));

		// Create the open/remove button
		if (step.action == ACTION_OPEN_RUN_GROUP) {
			step.actionButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.project.open.button", "Open"));
		} else {
			step.actionButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.project.remove.button", "Remove"));
		}
		step.actionButton.addActionListener(step);
		WizardStyle.button(c, step.actionButton, 5);

		// Add status panels
		step.statusLabel = OrbitComponents.createLabel("");
		WizardStyle.components(c, new JComponent[] {step.statusLabel}, 0);
		step.detailLabel = OrbitComponents.createLabel("");
		WizardStyle.components(c, new JComponent[] {step.detailLabel}, 0);

		// Add a few pixels padding at bottom
		WizardStyle.components(c, new JComponent[] {OrbitComponents.createPanel(new BorderLayout())}, 5);

		// The step's own panel is placed inside the superclass's basic component, which then
		// becomes the step component.
		JPanel basicComponent = generateBasicComponent();
		WizardStyle.component(basicComponent, c, VerticalLayout.place(5, true, true));
		setComponent(basicComponent);
	}


	/**
	 * Always allows the wizard to move on, whether or not anything was opened or removed.
	 */
	@Override
	public final boolean canProceed() {
		return true;
	}


	/**
	 * Refill the run group list
	 */
	private void refreshList() {
		// Clears the search text and the kept declarations, then asks the server for every
		// declaration. In open mode it also requests the run-group configurations and the
		// user-group names, and keeps only the permitted declarations. It then selects the first
		// kept declaration that is already open. Any exception is logged instead of thrown.
		try {
			searchField.setText("");
			declarations.clear();

			// Get the available run-groups on the server
			I_Service service = viewer.getContext().getExtensionServer();
			String login = viewer.getContext().getApplication().getServerLogin().getLoginId();
			ListProjectsReply reply = (ListProjectsReply) service.process(new ListProjectsRequest(login, false));
			ProjectDeclaration[] decl = reply.getProjectDeclarations();
			ArrayList<ProjectDeclaration> filteredDecls = new ArrayList<ProjectDeclaration>();
			Message.print("ChooseRunGroupStep", "Got " + decl.length + " run-groups from server");
			for (ProjectDeclaration element : decl) {
				Message.print("ChooseRunGroupStep", "Group of Runs is '" + element.getName() + "'");
			}

			// Add the run-groups to the list and filter out the ones we have no permissions
			DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
			// Only opening is filtered by permissions; the remove mode lists every declaration the
			// server returned.
			if (action == ACTION_OPEN_RUN_GROUP) {
				// Get the configuration for run-groups
				GetConfigurationReply reply2 = (GetConfigurationReply) service.process(new GetConfigurationRequest(login));
				PublisherPluginConfiguration ppc = reply2.getPanoramaConfiguration();
				ProjectConfiguration[] pcs = ppc.getProjects();
				Message.print("ChooseRunGroupStep", "Got " + pcs.length + " run-group configurations from server");
				for (int i = 0; i < pcs.length; i++) {
					Message.print("ChooseRunGroupStep", "Run-group configuration is '" + pcs[i].getName() + "'");
				}

				// Get current user login name
				String loginName = viewer.getContext().getApplication().getUserLoginName();
				// A missing login name becomes the empty string, so it can match only an empty
				// user entry in a configuration.
				if (loginName == null) {
					loginName = "";
				}

				// Get the list of user groups
				ListUserGroupNamesReply reply3 = (ListUserGroupNamesReply) service.process(new ListUserGroupNamesRequest(login));
				String[] userGroups = reply3.getUserGroupNames();
				Message.print("ChooseRunGroupStep", "Got " + userGroups.length + " user-groups from server");
				for (String userGroup : userGroups) {
					Message.print("ChooseRunGroupStep", "User group is '" + userGroup + "'");
				}
				Message.print("ChooseRunGroupStep", "User login name is '" + loginName + "'");

				// Check which run groups to show
				nextDeclaration:
				for (ProjectDeclaration dcl : decl) {
					String projName = dcl.getName();
					Message.print("ChooseRunGroupStep", "Checking run-group '" + projName + "'");
					boolean found = false;
					// Every configuration with the same name is checked, so a declaration is kept
					// if any of its matching configurations grants access.
					for (ProjectConfiguration pc : pcs) {
						String cfgName = pc.getName();
						if (projName.equals(cfgName)) {
							found = true;
							Message.print("ChooseRunGroupStep", "Found run-group configuration");

							// Check if include current user
							List users = pc.getUsers();
							List groups = pc.getUserGroups();

							// Check user groups with permissions from server
							for (int j = 0; j < groups.size(); j++) {
								String group = (String) groups.get(j);
								// Match against the user groups known on the server
								for (String userGroup : userGroups) {
									if (group.equalsIgnoreCase(userGroup)) {
										Message.print("ChooseRunGroupStep", "Add to list, usergroup '" + userGroup + "'");
										// The directory shown is two levels above the project
										// file: for a project file /data/groups/G1/G1.prj it is
										// /data/groups.
										String dirname = new File(dcl.getProjectFile()).getParentFile().getParent();
										model.addElement(new ItemHolder(dcl, Files.trimExtension(projName), dirname));
										filteredDecls.add(dcl);
										declarations.add(dcl);
										continue nextDeclaration;
									}
								}
							}

							// Check if user is in list of users
							for (int j = 0; j < users.size(); j++) {
								String u = (String) users.get(j);
								// Matches the login name against the configured users, ignoring
								// case, only when no user group matched.
								if (u.equalsIgnoreCase(loginName)) {
									Message.print("ChooseRunGroupStep", "Add to list, user '" + u + "'");
									String dirname = new File(dcl.getProjectFile()).getParentFile().getParent();
									model.addElement(new ItemHolder(dcl, Files.trimExtension(projName), dirname));
									filteredDecls.add(dcl);
									declarations.add(dcl);
									continue nextDeclaration;
								}
							}
						}
					}

					// Reached only when the declaration was not added: found tells whether no
					// configuration had its name or a configuration existed but granted no access.
					if (!found) {
						Message.printWarning("ChooseRunGroupStep", "Unable to find run-group configuration");
					} else {
						Message.printWarning("ChooseRunGroupStep", "Unable to find user or user group");
					}
				}
			} else {
				for (ProjectDeclaration dcl : decl) {
					String projName = dcl.getName();
					String dirname = new File(dcl.getProjectFile()).getParentFile().getParent();
					model.addElement(new ItemHolder(dcl, Files.trimExtension(projName), dirname));
					filteredDecls.add(dcl);
					declarations.add(dcl);
				}
			}
			// Replacing the model drops any selection, so the open group is selected again below.
			runGroupList.setModel(model);

			// Check if project is opened and select in list if so
			int index = -1;
			ProjectDeclaration[] filteredDeclArray = filteredDecls.toArray(new ProjectDeclaration[0]);
			for (int i = 0; i < filteredDeclArray.length; i++)  {
				if (isDeclarationOpen(viewer, filteredDeclArray[i])) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				// Selecting the row fires valueChanged, which enables the action button.
				runGroupList.setSelectedIndex(index);
				runGroupList.ensureIndexIsVisible(index);
			} else {
				// With no open group in the list, the button stays disabled until the user selects
				// a row.
				actionButton.setEnabled(false);
			}
		} catch (Exception e) {
			Message.printError("ChooseRunGroupStep", e, "Error while filling the list of run-groups");
		}
	}

	/**
	 * Search for run groups
	 */
	protected final void doSearch() {
		// Matches the lower-cased query as a substring of the lower-cased full name, including its
		// extension, even though the list shows names without the extension. An empty query shows
		// every kept declaration. For example, "lab" matches "Lab1.prj". The new model carries no
		// selection.
		String origQry = searchField.getText().trim();
		String qry = origQry.toLowerCase();

		DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();

		for (int i = 0; i < declarations.size(); i++) {
			ProjectDeclaration dcl = declarations.get(i);
			String projName = dcl.getName();
			String projNameLC = projName.toLowerCase();
			if (qry.length() == 0 || projNameLC.contains(qry)) {
				// Add to list
				String dirname = new File(dcl.getProjectFile()).getParentFile().getParent();
				model.addElement(new ItemHolder(dcl, Files.trimExtension(projName), dirname));
			}
		}
		runGroupList.setModel(model);
	}

	/**
	 * Check if the declaration matches the project fileName
	 *
	 * @param viewer the panorama module
	 * @param f the project file
	 * @return TRUE if project file is loaded
	 */
	public static boolean isCurrentProject(PanoramaViewer viewer, File f) {
		// Returns false when there is no project, no file or no project file. Otherwise the path,
		// after Settings.replaceMetaMappings, is compared with the open project's path, ignoring
		// case.
		Project proj = viewer.getContext().getProject();
		if (proj == null) {
			return false;
		}
		if (f == null) {
			return false;
		}
		File projFile = proj.getProjectFile();
		if (projFile == null) {
			return false;
		}
		String projFileName = projFile.getPath();
		return Settings.replaceMetaMappings(f.getPath()).equalsIgnoreCase(projFileName);
	}

	/**
	 * Checks if the run-group is open. A declaration is considered
	 * as "open" if it matches the project filename.
	 *
	 * @param viewer the panorama module
	 * @param declaration the declaration
	 * @return TRUE if open, else FALSE
	 */
	static boolean isDeclarationOpen(PanoramaViewer viewer, ProjectDeclaration declaration) {
		// A null declaration counts as not open, so callers can pass a list item's object
		// unchecked.
		if (declaration == null) {
			return false;
		}
		return isCurrentProject(viewer, new File(declaration.getProjectFile()));
	}

	/**
	 * Open a group of runs, close current group of runs. Optionally
	 * zoom the main viewer to the total bounds.
	 *
	 * @param viewer the panorama module
	 * @param declaration declaration or NULL to close only
	 * @param zoomBounds whether to zoom to project
	 * @param checksRestrictions TRUE to check restrictions
	 * @return project or NULL
	 * @throws Exception if error
	 */
	public static Project openProject(PanoramaViewer viewer, ProjectDeclaration declaration, boolean zoomBounds, boolean checksRestrictions) throws Exception {

		// Place in busy cursor while opening
		CursorManager.setBusyCursor();

		// Any open group is closed first, even before the license checks below, so a failed check
		// or a null declaration leaves no group open.
		MoMaDataType dataType = viewer.getProjectDataType();
		if (dataType != null) {
			Project project = dataType.getProject();
			if (project != null) {
				Message.print(ChooseRunGroupStep.class.getSimpleName(), "Closing project '" + project.getProjectFileName() + "'");
				viewer.removeAllPhotoViewers();
				dataType.closeGroup();
				viewer.getContext().setProjectName("");
			}
			viewer.invalidateViewport();
			viewer.repaintViewport();
		}

		// Open new run-group
		dataType = null;
		// With a null declaration the method only closes the current group and returns null.
		if (declaration != null) {
			String fileName = declaration.getProjectFile();

			// Check restrictions
			if (checksRestrictions) {
				File file = new File(fileName);
				String[] projectRunList = GroupProject.getRunList(file);
				// A file with no run list is handled as a single run, and only its own directory
				// is checked. Otherwise each run name is looked up, by exact name, among the
				// viewer's runs, and each matching run's directory is checked.
				if (projectRunList == null || projectRunList.length <= 0) {
					// ---- The project is a Run Project
					boolean isRightsOK = DataLicenseTypeRestrictions.checkMappingDirectory(file.getParentFile());
					if (!isRightsOK) {
						// Each early return clears the busy cursor set at the start, because the
						// clear at the end is not reached.
						CursorManager.clearBusyCursor();
						return null;
					}
				} else {
					// ---- The project is a Group Project
					ProjectDeclaration[] runDeclarations = viewer.getRuns();
					for (int i = 0; i < projectRunList.length; i++) {
						String projectRun = projectRunList[i];
						for (int j = 0; j < runDeclarations.length; j++) {
							ProjectDeclaration runDecl = runDeclarations[j];
							if (runDecl.getName().equals(projectRun)) {
								file = new File(runDecl.getProjectFile());
								boolean isRightsOK = DataLicenseTypeRestrictions.checkMappingDirectory(file.getParentFile());
								if (!isRightsOK) {
									CursorManager.clearBusyCursor();
									return null;
								}

							}
						}
					}
				}
			}

			Message.print(ChooseRunGroupStep.class.getSimpleName(), "Opening run-group '" + fileName + "'");
			// A missing file is only logged; the open is still attempted.
			if (!FileSystem.fileExists(fileName)) {
				Message.printWarning(ChooseRunGroupStep.class.getSimpleName(), "Run-group '" + fileName + "' not existing!");
			}
			dataType = viewer.getContext().openProjectDataType(fileName, viewer.getOrbitClient());
			// In explorer mode, a project type with online photos is opened but returns null,
			// without zooming or setting the project name.
			if (viewer.isExplorer() && dataType.getProject().getType().hasOnlinePhotos()) {
				CursorManager.clearBusyCursor();
				return null;
			}
			if (zoomBounds) {
				ZoomBoundsAction.zoomToBounds(viewer.getDesktop(), dataType.getDataBounds());
			}

			viewer.getContext().setProjectName(declaration.getName());
		}
		CursorManager.clearBusyCursor();

		if (dataType == null) {
			return null;
		}

		// The trajectory check runs only when a data type was opened.
		Project project = dataType.getProject();

		// Check the trajectories of the data set
		AreaTrajectory.checkDataSet(project, null);

		return project;
	}

	/**
	 * Open the selected group of runs.
	 */
	private void openSelectedGroup() {
		try {
			// Works on the first selected row, which is the only one in open mode.
			ItemHolder val = runGroupList.getSelectedValue();

			ProjectDeclaration dcl = (ProjectDeclaration) val.getObject();

			if (dcl != null) {
				Message.print("ChooseRunGroupStep", "Opening run-group '" + dcl.getName() + "'");
			} else {
				Message.print("ChooseRunGroupStep", "Clearing run-group");
			}

			// An already open group is still passed to openProject, which closes and reopens it.
			// This path reports status 2 and fires no wizard events.
			if (isDeclarationOpen(viewer, dcl)) {
				// The run-group is already open in viewer
				Message.print("ChooseRunGroupStep", "Run-group '" + dcl.getName() + "' already open");
				openProject(viewer, dcl, false, true);
				showStatus(2);
			} else {
				// Check that project file exists
				if (dcl != null && !FileSystem.fileExists(dcl.getProjectFile())) {
					Message.print("ChooseRunGroupStep", "Run-group '" + dcl.getName() + "' can not be found");
					showStatus(4);
					return;
				}

				Project project = openProject(viewer, dcl, false, true);
				// These events fire whether or not the open succeeded, so after an attempt the
				// wizard can finish but no longer cancel.
				wizard.getEventManager().fireCanFinish(true);
				wizard.getEventManager().fireCanCancel(false);
				wizard.getEventManager().fireStepStatesChange();
				// A null project, from a failed license check, explorer online photos or a null
				// declaration, is reported as status 1.
				if (project != null) {
					showStatus(0);
				} else {
					showStatus(1);
				}
			}
		} catch (Exception e) {
			Message.printError("ChooseRunGroupStep", e, "Error while opening run-group");
			showStatus(1);
		}
	}

	/**
	 * Reload the choices.
	 */

	private void reload() {
		// Refill run group list
		refreshList();
	}

	@Override
	public final void setFocus() {
		searchField.requestFocus();
	}

	@Override
	public final void processEvent(String eventName, Object source) {
		// Handle wizard events
		if (eventName.equals("activatedStep")) {
			// Refill run group list
			refreshList();

			// Save current run-group
			Project project = viewer.getContext().getProject();
			if (project != null && project.getProjectFile() != null) {
				// The raw project file path is kept; on cancel it is compared, ignoring case, with
				// each declaration path after Settings.replaceMetaMappings.
				activeProjectPath = project.getProjectFile().getPath();
			} else {
				activeProjectPath = null;
			}
		}
		if (eventName.equals("deactivatedStep")) {
			// Nothing to do when leaving the step
		}
		// Cancelling cannot undo a removal already done, so in remove mode the list is only
		// reloaded to match the disk.
		if (eventName.equals("cancelledWizard")) {
			// User cancels wizard.
			// Run groups are added/removed immediately, so the list
			// is refreshed for the remove wizard.
			if (action == ACTION_REMOVE_RUN_GROUP) {
				refreshList();
			}
			showStatus(6);

			// Restore to previous run-group if necessary
			if (action == ACTION_OPEN_RUN_GROUP) {
				// If no group was open at activation, whatever is open now is closed. Otherwise
				// every kept declaration whose path matches the saved path is reopened, so a
				// previous group that was not listed is not restored.
				try {
					if (activeProjectPath == null) {
						// No project was opened before, close the current one
						openProject(viewer, null, false, true);
					}
					for (int i = 0; i < declarations.size(); i++) {
						ProjectDeclaration declaration = declarations.get(i);
						if (declaration != null) {
							String path = Settings.replaceMetaMappings(declaration.getProjectFile());
							if (path.equalsIgnoreCase(activeProjectPath)) {
								// Reopen the previous run-group
								openProject(viewer, declaration, false, true);
							}
						}
					}
				} catch (Exception e) {
					Message.printError("ChooseRunGroupStep", e, "Error while opening run-group");
				}
			}
		}
		if (eventName.equals("stoppedWizard")) {
			// Wizard stopped
			if (action == ACTION_REMOVE_RUN_GROUP) {
				refreshList();
			}
			showStatus(6);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == actionButton) {
			// The two action checks are independent; the action value decides which branch runs.
			if (action == ACTION_OPEN_RUN_GROUP) {
				openSelectedGroup();
			}
			if (action == ACTION_REMOVE_RUN_GROUP) {
				try {
					// Clears the status before the removals; if an exception occurs, it is logged
					// and the status stays empty.
					showStatus(6);
					List<ItemHolder> selected = runGroupList.getSelectedValuesList();
					for (int i = 0; i < selected.size(); i++) {
						ItemHolder val = selected.get(i);
						ProjectDeclaration dcl = (ProjectDeclaration) val.getObject();
						if (dcl != null) {
							Message.print("ChooseRunGroupStep", "Removing run-group '" + dcl.getName() + "'");

							// Close the current group if needed
							if (isDeclarationOpen(viewer, dcl)) {
								Message.print("ChooseRunGroupStep", "Run-group '" + dcl.getName() + "' is open");
								String title = Settings.getLanguage("ext_panorama.remove.project.title", "Remove Group of Runs");
								String message = Settings.getLanguage("ext_panorama.remove.project.message1", "You are about to remove the currently opened Group of Runs.")
										+ "\n" + Settings.getLanguage("ext_panorama.remove.project.message2", "If continued this Group of Runs will be closed and removed.");
								// A reply of 1 is treated as yes. Any other reply skips this
								// group, leaves it open and moves to the next selected one.
								int closeOption = MessageDialog.showQuestionDialog(viewer.getComponent(), message, title, 2);
								if (closeOption == 1) {
									// Yes, close
									Message.print("ChooseRunGroupStep", "Closing the current run-group");
									viewer.closeCurrentProject();
								} else {
									// No, do not close
									continue;
								}
							}

							// Remove group from viewer
							viewer.removeRunGroup(dcl);

							// Delete project folder from disk
							boolean isDeleted = Boolean.FALSE;
							if (dcl != null) {
								File projectFile = new File(dcl.getProjectFile());
								if (projectFile.exists()) {
									String parent = projectFile.getParent();
									File projectFolder = new File(parent);
									if (projectFolder.exists()) {
										File templateFolder = viewer.getProjectTemplate("group");
										if (templateFolder.exists()) {
											File[] templateFiles = templateFolder.listFiles();
											// Only files whose names appear in the "group"
											// template folder are deleted from the project folder,
											// plus the project file's ".moma" companion. For
											// example, if the folder also holds a file not named
											// in the template, it stays non-empty and the folder
											// is kept.
											for (int k = 0; k < templateFiles.length; k++) {
												File templateFile = templateFiles[k];
												String templateFileName = templateFile.getName();
												File fileToDelete = new File(projectFolder + "/" + templateFileName);
												if (fileToDelete.exists()) {
													Message.print("ChooseRunGroupStep", "Delete file : " + fileToDelete.getPath());
													MappingFileUtil.deleteFile(fileToDelete);
												}
											}
											File momaFile = new File(projectFile.getPath() + ".moma");
											if (momaFile.exists()) {
												Message.print("ChooseRunGroupStep", "Delete file : " + momaFile.getPath());
												MappingFileUtil.deleteFile(momaFile);
											}
											File[] fileList = projectFolder.listFiles();
											// The folder is deleted only when nothing is left in
											// it.
											if (fileList.length == 0) {
												Message.print("ChooseRunGroupStep", "Delete file : " + projectFolder.getPath());
												MappingFileUtil.deleteFile(projectFolder);
												isDeleted = Boolean.TRUE;
											}
										}
									}
								}
							}
							Message.print("ChooseRunGroupStep", "Folder run-group is deleted ? " + isDeleted);
							// The first group whose folder remains ends the whole removal with
							// status 3, so later selected groups are not processed.
							if (!isDeleted) {
								wizard.getEventManager().fireCanFinish(true);
								wizard.getEventManager().fireCanCancel(false);
								wizard.getEventManager().fireStepStatesChange();
								reload();
								showStatus(3);
								return;
							}
						}
					}
					// Reached when every selected group was skipped or had its folder deleted; the
					// list is reloaded and success is shown.
					wizard.getEventManager().fireCanFinish(true);
					wizard.getEventManager().fireCanCancel(false);
					wizard.getEventManager().fireStepStatesChange();
					reload();
					showStatus(0);
				} catch (Exception ex) {
					Message.printError("ChooseRunGroupStep", ex, "Error while removing run-groups");
				}
			}
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Any selection change clears the status labels left by an earlier action.
		showStatus(6);

		ItemHolder val = runGroupList.getSelectedValue();
		if (val == null) {
			actionButton.setEnabled(false);
			return;
		}
		ProjectDeclaration dcl = (ProjectDeclaration) val.getObject();
		if (dcl == null) {
			actionButton.setEnabled(false);
			return;
		}
		actionButton.setEnabled(true);
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// Open run-group on double-click
		if (e.getClickCount() == 2 && action == ACTION_OPEN_RUN_GROUP) {
			openSelectedGroup();
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// Ignore
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		// Ignore
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Ignore
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		// Ignore
	}


	/**
	 * Show status message: 0 success, 1 not successful, 2 already open,
	 * 3 folder not deleted, 4 not existing, 5 leaves the labels unchanged,
	 * any other value clears them.
	 *
	 * @param status the status
	 */
	private void showStatus(int status) {
		if (status == 0) {
			statusLabel.setText(Settings.getLanguage("ext_panorama.step.success.label", "Successful operation"));
			detailLabel.setText("");
		} else if (status == 1) {
			statusLabel.setText(Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful"));
			detailLabel.setText("");
		} else if (status == 2) {
			statusLabel.setText(Settings.getLanguage("ext_panorama.step.project.already.open.label", "Group of Runs is already opened"));
			detailLabel.setText("");
		} else if (status == 3) {
			statusLabel.setText(Settings.getLanguage("ext_panorama.step.project.remove.folder.message", "Group of Runs folder could not be deleted."));
			detailLabel.setText("");
		} else if (status == 4) {
			statusLabel.setText(Settings.getLanguage("ext_panorama.step.project.not.existing.label",
					"The Group of Runs cannot be found"));
			detailLabel.setText(Settings.getLanguage("ext_panorama.step.project.not.existing.label2",
					"Re-import the Group of Runs or contact your supplier."));
		} else if (status != 5) {
			statusLabel.setText("");
			detailLabel.setText("");
		}
	}


}
