/*
 * Wizard step that lists the projects declared in the viewer manager and then opens or removes the
 * selected one. Each activation reloads the declarations into an array whose indexes match the
 * list rows, and preselects the open project. The button is enabled only while a row is selected
 * and runs doAction. doAction reports the result in the status label and tells the wizard whether
 * it may finish or cancel.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.AbstractWizardStep;

import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Step listing the declared projects, to open one (action 1) or remove one (action 2).
 */
public final class ChooseProjectStep extends AbstractWizardStep {

	private final SetupWizard wizard;
	private final ObliqueViewerManager manager;
	/**
	 * 1 opens; any other value takes the remove path, both in the step text and in doAction.
	 */
	private final int action;

	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	/**
	 * Row i of the list is declarations[i], so the array and listModel must be refilled together.
	 */
	private ProjectDeclaration[] declarations = new ProjectDeclaration[0];
	private JList<String> projectList;
	private JButton actionButton;
	private JLabel statusLabel;

	/**
	 * @param wizard The wizard of the step.
	 * @param manager The oblique viewer manager.
	 * @param action 1 to open a project, 2 to remove one.
	 */
	public ChooseProjectStep(SetupWizard wizard, ObliqueViewerManager manager, int action) {
		super(wizard, Settings.getLanguage("oblique.project.choose.step.username", "Choose Project"),
				action == 1 ? Settings.getLanguage("oblique.project.choose.step.open", "Choose the project to open")
						: Settings.getLanguage("oblique.project.choose.step.remove", "Choose the project to remove"));
		this.wizard = wizard;
		this.manager = manager;
		this.action = action;
	}

	@Override
	protected void createWizardComponents() {
		JPanel panel = generateBasicComponent();
		projectList = new JList<String>(listModel);
		// Keeps the button in step with the selection, including when clearing the list drops the
		// selection.
		projectList.addListSelectionListener(e -> actionButton.setEnabled(projectList.getSelectedIndex() >= 0));
		actionButton = new JButton(action == 1 ? Settings.getLanguage("oblique.project.choose.step.button.open", "Open")
				: Settings.getLanguage("oblique.project.choose.step.button.remove", "Remove"));
		actionButton.setEnabled(false);
		actionButton.addActionListener(e -> doAction());
		statusLabel = new JLabel(" ");
		panel.add(new JScrollPane(projectList));
		panel.add(actionButton);
		panel.add(statusLabel);
		setComponent(panel);
	}

	/**
	 * Fill the list with the declared projects; the open project is selected.
	 */
	@Override
	public void activatedStep() {
		// Called for its side effect of building the components before the list and label are used
		// here.
		getComponent();
		declarations = manager.getProjects();
		listModel.clear();
		for (int i = 0; i < declarations.length; i++) {
			listModel.addElement(declarations[i].getName());
			// If several declarations match the open project, the last one stays selected.
			if (isCurrentProject(manager, new File(declarations[i].getProjectFile()))) {
				projectList.setSelectedIndex(i);
			}
		}
		statusLabel.setText(" ");
		super.activatedStep();
	}

	/**
	 * Open or remove the selected project.
	 */
	private void doAction() {
		int index = projectList.getSelectedIndex();
		if (index < 0) {
			return;
		}
		ProjectDeclaration declaration = declarations[index];
		boolean done;
		if (action == 1) {
			// A null project means the open failed; done is then false, and the wizard may cancel
			// but not finish.
			Project project = OpenProject.setProject(manager.getContext().getExtension(), declaration, true);
			if (done = (project != null)) {
				// The open log is written only after a successful open.
				MappingUtil.writeOpenLogObject(project.getProjectDirectory(), manager.getContext().getApplication().getUserLoginName());
			}
		} else {
			manager.removeProject(declaration);
			// Reactivating reloads the declarations, so the removed project leaves the list and
			// the array stays aligned with it.
			activatedStep();
			// Removal always counts as done, so the failure text is shown only for an open.
			done = true;
		}
		Message.print("ChooseProjectStep", (action == 1 ? "Open" : "Remove") + " project '" + declaration.getName() + "': " + done);
		statusLabel.setText(done ? Settings.getLanguage("oblique.project.choose.step.done", "Done")
				: Settings.getLanguage("oblique.project.choose.step.failed", "The project could not be opened"));
		setCompleted(done);
		wizard.getEventManager().fireCanFinish(done);
		// Cancel stays possible only while the action has not succeeded.
		wizard.getEventManager().fireCanCancel(!done);
	}

	/**
	 * Check if a file is the project file of the open project.
	 *
	 * @param manager The oblique viewer manager.
	 * @param file The project file.
	 * @return True if the project file is open.
	 */
	public static boolean isCurrentProject(ObliqueViewerManager manager, File file) {
		Project project = manager.getProject();
		if (project == null || file == null) {
			return false;
		}
		// The declared path has its meta mappings replaced first, then is compared without case
		// against the open project's path, with no other normalising. So "C:\Data\a.oop" matches
		// "c:\data\A.OOP", but a path that differs by a "..\" segment does not.
		return Settings.replaceMetaMappings(file.getPath()).equalsIgnoreCase(project.getProjectFileName());
	}
}
