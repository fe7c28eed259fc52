/*
 * Lets the user declare a directory as an oblique project, or change the subtype of a project
 * already set on the step. setProject fills and locks the fields before the step is shown. The OK
 * button runs apply, and the step counts as completed only when apply returns true. A new
 * declaration checks the manager's declarations for a clash, writes the project file only when the
 * directory has none, and hands the declaration to the manager. On success the wizard is told it
 * can finish but no longer cancel; on failure only the status label changes.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.mapping.ObliqueNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.AbstractWizardStep;

import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Step declaring a project directory as an oblique project: its project file is written when the
 * directory has none, then the project is declared on the server and opened. With a project set
 * (edit), the step saves the subtype of that project instead.
 */
public final class CreateProjectStep extends AbstractWizardStep {

	private final SetupWizard wizard;
	private final ObliqueViewerManager manager;

	/** The project edited, or null to declare a new one */
	private Project project;

	private final JTextField directoryField = new JTextField(24);
	private final JTextField nameField = new JTextField(24);
	private final JTextField subTypeField = new JTextField(24);
	private final JButton browseButton = new JButton("...");
	private final JLabel statusLabel = new JLabel(" ");

	public CreateProjectStep(SetupWizard wizard, ObliqueViewerManager manager) {
		super(wizard, Settings.getLanguage("oblique.project.create.step.username", "Project"),
				Settings.getLanguage("oblique.project.create.step.description", "Choose the project directory"));
		this.wizard = wizard;
		this.manager = manager;
	}

	@Override
	protected void createWizardComponents() {
		JPanel panel = generateBasicComponent();
		// Choosing a folder fills both the directory and, from the folder's last path element, the
		// project name; the user can still edit the name before pressing OK.
		browseButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
				directoryField.setText(chooser.getSelectedFile().getPath());
				nameField.setText(chooser.getSelectedFile().getName());
			}
		});
		JButton okButton = new JButton(Settings.getLanguage("oblique.project.create.step.button", "OK"));
		// A failed apply leaves the step not completed, so the user can correct the fields and
		// press OK again.
		okButton.addActionListener(e -> setCompleted(apply()));
		panel.add(new JLabel(Settings.getLanguage("oblique.project.create.step.directory", "Project directory")));
		panel.add(directoryField);
		panel.add(browseButton);
		panel.add(new JLabel(Settings.getLanguage("oblique.project.create.step.name", "Project name")));
		panel.add(nameField);
		panel.add(new JLabel(Settings.getLanguage("oblique.project.create.step.subtype", "Project subtype")));
		panel.add(subTypeField);
		panel.add(okButton);
		panel.add(statusLabel);
		setComponent(panel);
	}

	/**
	 * Edit a project instead of declaring a new one (null to declare a new one).
	 */
	public void setProject(Project project) {
		this.project = project;
		// In edit mode the directory, name and browse button are locked because apply then writes
		// only the subtype; a null subtype property shows as an empty field.
		directoryField.setText(project == null ? "" : project.getProjectDirectory().getPath());
		nameField.setText(project == null ? "" : project.getDeclaration().getName());
		subTypeField.setText(project == null || project.getPropertyProjectSubType() == null ? "" : project.getPropertyProjectSubType());
		directoryField.setEditable(project == null);
		nameField.setEditable(project == null);
		browseButton.setEnabled(project == null);
		statusLabel.setText(" ");
		// Any earlier completion is reset, so the step must be applied again after each change of
		// project.
		setCompleted(false);
	}

	/**
	 * Save the edited project, or declare and open the project of the directory.
	 *
	 * @return True when done.
	 */
	public boolean apply() {
		String subType = subTypeField.getText().trim();
		try {
			if (project != null) {
				// Editing rewrites only the subtype in the project's own properties; a blank field
				// stores an empty string rather than removing the property.
				project.getProjectProperties().setProperty(Project.PROPERTY_PROJECT_SUBTYPE, subType);
				project.saveProjectProperties();
				return done("Project saved");
			}
			File directory = new File(directoryField.getText().trim());
			String name = nameField.getText().trim();
			// A path that does not exist or is a file, or a name that is blank after trimming,
			// stops here before the manager is queried.
			if (!directory.isDirectory() || name.length() == 0) {
				return failed("Choose an existing directory and a name");
			}
			File projectFile = new File(directory, ObliqueNames.OOP_FILENAME);
			ProjectDeclaration[] declarations = manager.getProjects();
			// Both checks run against one list fetched from the manager; a non-null result from
			// either means the name or the project file path is already declared.
			if (manager.isNameProjectAlreadyInUse(declarations, name) != null
					|| manager.isLocationProjectAlreadyInUse(declarations, projectFile.getPath()) != null) {
				return failed("A project with this name or directory is already declared");
			}
			// An existing project file is kept as it is, so in that case the subtype typed here is
			// not written.
			if (!projectFile.exists()) {
				Properties properties = new Properties();
				properties.setProperty(Project.PROPERTY_PROJECT_SUBTYPE, subType);
				Project.writeProjectFile(projectFile, properties);
			}
			Properties declarationProperties = new Properties();
			declarationProperties.setProperty(ProjectDeclaration.PROJECT_FILE, projectFile.getPath());
			// The declaration refers to the project file path, not to the directory.
			manager.addProject(new ProjectDeclaration(name, declarationProperties), true);
			return done("Project declared");
		}
		catch (Exception ex) {
			// An exception from the file write or the manager is logged and reported as a failure;
			// a project file written just before stays on disk.
			Message.printError("CreateProjectStep", ex, "Error while declaring the project");
			return failed("The project could not be declared");
		}
	}

	private boolean done(String message) {
		statusLabel.setText(message);
		wizard.getEventManager().fireCanFinish(true);
		wizard.getEventManager().fireCanCancel(false);
		return true;
	}

	private boolean failed(String message) {
		statusLabel.setText(message);
		return false;
	}
}
