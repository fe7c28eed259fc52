/*
 * Implements IObliqueViewer for other extensions and runs the project catalog and wizards of the
 * oblique extension. Catalog calls go through the extension server with the current login id,
 * listing, adding and removing project declarations, and the registered catalog listeners are told
 * of each change. The current project itself lives in the context; this class only opens and
 * closes it, through the context and OpenProject. Wizards are built on first use and kept in
 * fields for later calls, except the process-imagery wizard, which is built on every call.
 * Measurements of the desktop measure manager reach the oblique measure listeners through one
 * bridging listener added with the first of them.
 */
package com.torvibex.app.ext.oblique.client.manager;

import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.app.ext.mapping.request.AddProjectRequest;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.request.RemoveProjectRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.oblique.client.util.ControlCenter;
import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.ProjectManager;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.app.ext.oblique.project.wizard.CreateProjectStep;
import com.torvibex.app.ext.oblique.project.wizard.ImportProjectWizard;
import com.torvibex.app.ext.oblique.project.wizard.ObliqueWizardNames;
import com.torvibex.app.ext.oblique.project.wizard.OpenProject;
import com.torvibex.app.ext.oblique.project.wizard.OpenProjectWizard;
import com.torvibex.app.ext.oblique.project.wizard.ProcessImageryWizard;
import com.torvibex.app.ext.oblique.project.wizard.RemoveProjectWizard;
import com.torvibex.app.ext.oblique.publics.ICatalogObliqueListener;
import com.torvibex.app.ext.oblique.publics.IMeasureObliqueListener;
import com.torvibex.app.ext.oblique.publics.IObliqueProjectListener;
import com.torvibex.app.ext.oblique.publics.IObliqueViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Manager of the oblique viewer: the catalog of projects declared on the extension server, the
 * current project, the project wizards and the listeners of other extensions.
 */
public final class ObliqueViewerManager implements IObliqueViewer {

	/**
	 * The application as the oblique viewer manager sees it.
	 */
	public interface Context extends ObliqueViewer.Context, ProjectManager.Context {

		public Application getApplication();

		public ControlCenter getControlCenter();

		/** @return True to show the obliques in tabs */
		public boolean isInTabs();

		/** @return How the obliques are placed side by side: 0 in a row, 1 in a column, 2 tiled */
		public int getTabMode();
	}

	private final Context context;
	private final UIFDesktop desktop;
	private final SetupWizard.Context wizardContext;
	/**
	 * May be null, in which case all measure methods below answer null and no measure listener is
	 * registered.
	 */
	private final MeasureManager measureManager;

	/** Actions of the viewer by name ("setup" edits the current project) */
	private final HashMap<String, JComponent> actions = new HashMap<String, JComponent>();

	private final ArrayList<IObliqueProjectListener> projectListeners = new ArrayList<IObliqueProjectListener>();
	private final ArrayList<ICatalogObliqueListener> catalogListeners = new ArrayList<ICatalogObliqueListener>();
	private final ArrayList<IMeasureObliqueListener> measureListeners = new ArrayList<IMeasureObliqueListener>();
	/**
	 * Created and registered on the measure manager once, with the first oblique measure listener;
	 * removing oblique listeners leaves it in place.
	 */
	private MeasureListener measureListener;

	/**
	 * Each wizard stays null until first shown, then is reused on every later call.
	 */
	private SetupWizard openProjectWizard;
	private SetupWizard importProjectWizard;
	private SetupWizard addProjectWizard;
	private SetupWizard removeProjectWizard;
	private SetupWizard editProjectWizard;

	/**
	 * @param context The manager context.
	 * @param desktop The UIF desktop.
	 * @param wizardContext The context showing the wizards.
	 * @param measureManager The measure manager, or null.
	 */
	public ObliqueViewerManager(Context context, UIFDesktop desktop, SetupWizard.Context wizardContext, MeasureManager measureManager) {
		this.context = context;
		this.desktop = desktop;
		this.wizardContext = wizardContext;
		this.measureManager = measureManager;
		// The edit button is built once here and shares its label key with the edit wizard's
		// title.
		JButton setup = new JButton(Settings.getLanguage("oblique.project.edit.username", "Edit Project"));
		// The button always goes through editProject, which only logs a message when no project is
		// open.
		setup.addActionListener(e -> editProject());
		actions.put("setup", setup);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * @return The action of that name, or null.
	 */
	public JComponent getAction(String name) {
		return actions.get(name);
	}

	// ************************************************************
	// WIZARDS
	// ************************************************************

	private void showWizard(SetupWizard wizard) {
		// Every showing starts with cancel allowed and finish disallowed; the wizard is then
		// started and handed to the wizard context to display.
		wizard.getEventManager().fireCanCancel(true);
		wizard.getEventManager().fireCanFinish(false);
		wizard.start();
		wizardContext.showWizard(wizard, wizard.getComponent());
	}

	/**
	 * Show the wizard opening a project; with a project file whose name is declared for another
	 * location, ask whether that declaration is replaced by the file.
	 */
	public void openAProject(File projectFile) {
		try {
			// Without a file the open wizard is shown, reinitialised on each call so it does not
			// keep choices from its last use.
			if (projectFile == null) {
				if (openProjectWizard == null) {
					openProjectWizard = OpenProjectWizard.createOpenProjectWizard(wizardContext, this);
				}
				OpenProjectWizard.initialiseOpenProjectWizard(openProjectWizard);
				wizardContext.showWizard(openProjectWizard, openProjectWizard.getComponent());
				// Focus is set only after the wizard is shown, when its component is on screen.
				OpenProjectWizard.setFocusOnComponent(openProjectWizard);
				return;
			}
			// The project is named after the directory holding its file: a file inside a directory
			// named city gives the name city.
			String name = projectFile.getParentFile().getName();
			String message = Settings.getLanguage("oblique.project.replace.message", "A project with this name is already declared. Replace it by the project of")
					+ " '" + projectFile.getPath() + "'?";
			// Goes on only when the dialog returns 1; any other answer leaves the catalog
			// unchanged.
			if (MessageDialog.showQuestionDialog(null, message, Settings.getLanguage("oblique.project.replace.title", "Replace Project"), 2) != 1) {
				return;
			}
			// Looked up on the server; an existing declaration of that name is removed first,
			// which also closes the current project when it uses that declaration's file.
			ProjectDeclaration declared = findProject(name);
			if (declared != null) {
				removeProject(declared);
			}
			// The new declaration carries only the project file property, under the directory
			// name.
			Properties properties = new Properties();
			properties.setProperty(ProjectDeclaration.PROJECT_FILE, projectFile.getPath());
			// True opens the project once it is declared.
			addProject(new ProjectDeclaration(name, properties), true);
		}
		catch (Exception ex) {
			// Errors from the server, the dialog or opening are logged here and never reach the
			// caller.
			Message.printError("ObliqueViewerManager", ex, "Error while opening project");
		}
	}

	/**
	 * Close the current project.
	 */
	public void closeProject() {
		// The context owns the current project, so closing is left to it.
		context.closeProjectDataType();
	}

	public void importProject() {
		if (importProjectWizard == null) {
			importProjectWizard = ImportProjectWizard.createImportProjectWizard(wizardContext, this);
		}
		// A null result from the factory shows nothing and the factory is tried again on the next
		// call.
		if (importProjectWizard != null) {
			// The create step is cleared of any project from an earlier import before the wizard
			// is reinitialised.
			ImportProjectWizard.getCreateProjectStep(importProjectWizard).setProject(null);
			ImportProjectWizard.initialiseImportProjectWizard(importProjectWizard);
			wizardContext.showWizard(importProjectWizard, importProjectWizard.getComponent());
		}
	}

	/**
	 * Show the wizard declaring the directory of an existing project.
	 */
	public void addProject() {
		if (addProjectWizard == null) {
			addProjectWizard = createProjectWizard(ObliqueWizardNames.WIZARD_NAME_ADD_PROJECT,
					Settings.getLanguage("oblique.project.add.username", "Add Project"));
		}
		((CreateProjectStep) addProjectWizard.getSteps()[0]).setProject(null);
		// The only step was cleared of any project from an earlier run, so the wizard starts as a
		// new declaration.
		showWizard(addProjectWizard);
	}

	/**
	 * Show the wizard editing the current project.
	 */
	@Override
	public void editProject() {
		// Editing needs an open project; without one only a message is printed.
		Project project = getProject();
		if (project == null) {
			Message.print("ObliqueViewerManager", "No project is open!");
			return;
		}
		if (editProjectWizard == null) {
			editProjectWizard = createProjectWizard(ObliqueWizardNames.WIZARD_NAME_EDIT_PROJECT,
					Settings.getLanguage("oblique.project.edit.username", "Edit Project"));
		}
		((CreateProjectStep) editProjectWizard.getSteps()[0]).setProject(project);
		// The step gets the current project on every call, so the reused wizard always edits the
		// project open now.
		showWizard(editProjectWizard);
	}

	private SetupWizard createProjectWizard(String name, String username) {
		SetupWizard wizard = new SetupWizard(wizardContext, name, username, null);
		// A single CreateProjectStep; addProject and editProject both cast step 0 and rely on
		// this.
		wizard.setSteps(new I_WizardStep[] { new CreateProjectStep(wizard, this) });
		return wizard;
	}

	public void removeProject() {
		if (removeProjectWizard == null) {
			removeProjectWizard = RemoveProjectWizard.createRemoveProjectWizard(wizardContext, this);
		}
		// As for import, a null wizard shows nothing and creation is tried again next time.
		if (removeProjectWizard != null) {
			RemoveProjectWizard.initialiseRemoveProjectWizard(removeProjectWizard);
			wizardContext.showWizard(removeProjectWizard, removeProjectWizard.getComponent());
			RemoveProjectWizard.setFocusOnComponent(removeProjectWizard);
		}
	}

	/**
	 * Show the wizard processing the imagery of the current project (built anew for the subtype of
	 * the project).
	 */
	public void processImagery() {
		// Not kept in a field, so each call builds a fresh wizard; a null result shows nothing.
		SetupWizard wizard = ProcessImageryWizard.createProcessImageryWizard(wizardContext, this);
		if (wizard != null) {
			ProcessImageryWizard.initialiseProcessImageryWizard(wizard);
			wizardContext.showWizard(wizard, wizard.getComponent());
		}
	}

	/**
	 * Closing the edit or process-imagery wizard tells the catalog that the current project
	 * changed.
	 */
	public void informCatalogWhenClosingWizard(I_Wizard wizard) {
		Project project = getProject();
		// Nothing is reported without a wizard or without an open project.
		if (wizard == null || project == null) {
			return;
		}
		String name = wizard.getInternalName();
		// Chosen by internal name, so closing any other wizard never tells the catalog.
		if (ObliqueWizardNames.WIZARD_NAME_EDIT_PROJECT.equals(name) || ObliqueWizardNames.WIZARD_NAME_PROCESS_IMAGERY.equals(name)) {
			// Listeners are called on a copy of the list, so one may unregister during its
			// callback without breaking the loop.
			for (ICatalogObliqueListener listener : catalogListeners.toArray(new ICatalogObliqueListener[0])) {
				listener.changeProjects(this, new ProjectDeclaration[] { project.getDeclaration() });
			}
		}
	}

	public void informProjectListeners() {
		// Same copy as for the catalog listeners, so a listener may remove itself while being
		// told.
		for (IObliqueProjectListener listener : projectListeners.toArray(new IObliqueProjectListener[0])) {
			listener.changedProject(this);
		}
	}

	/**
	 * The workspace is being replaced: close the current project.
	 */
	public void closingProject() {
		closeCurrentProject();
	}

	// ************************************************************
	// CATALOG
	// ************************************************************

	private String getLoginId() {
		// Every server request is sent with the login id of the context's server login.
		return context.getServerLogin().getLoginId();
	}

	/**
	 * @return The projects declared on the extension server; none when there is none (a standalone
	 * desktop) or it cannot be reached.
	 */
	@Override
	public ProjectDeclaration[] getProjects() {
		// Never returns null: no server, a reply without declarations, or any failure all give an
		// empty array.
		if (context.getExtensionServer() == null) {
			return new ProjectDeclaration[0];
		}
		try {
			// The reply is cast to ListProjectsReply; a different reply type fails the cast and is
			// logged like any other error.
			ListProjectsReply reply = (ListProjectsReply) context.getExtensionServer().process(new ListProjectsRequest(getLoginId(), false));
			if (reply.getProjectDeclarations() != null) {
				return reply.getProjectDeclarations();
			}
		}
		catch (Exception ex) {
			Message.printError("ObliqueViewerManager", ex, "Error while listing the projects");
		}
		return new ProjectDeclaration[0];
	}

	/**
	 * Declare a project on the extension server; without one (a standalone desktop) the project
	 * is only opened.
	 *
	 * @param declaration The project declaration.
	 * @param open True to open the project.
	 */
	public void addProject(ProjectDeclaration declaration, boolean open) throws Exception {
		// The server is optional here; without one the declaration only reaches the listeners and,
		// when asked, is opened.
		if (context.getExtensionServer() != null) {
			context.getExtensionServer().process(new AddProjectRequest(getLoginId(), declaration));
		}
		// Listeners hear of the new declaration even when no server holds it.
		for (ICatalogObliqueListener listener : catalogListeners.toArray(new ICatalogObliqueListener[0])) {
			listener.changeProjects(this, new ProjectDeclaration[] { declaration });
		}
		if (open) {
			// Opening is done by OpenProject after the declaration exists, so the project is
			// already in the server's list when opened.
			OpenProject.setProject(context.getExtension(), declaration, false);
		}
	}

	/**
	 * @return The name of the declared project with that name (ignoring case), or null.
	 */
	public String isNameProjectAlreadyInUse(ProjectDeclaration[] declarations, String name) {
		// Returns the name as declared, so asking for city finds City and returns City;
		// declarations without a name are skipped.
		for (ProjectDeclaration declaration : declarations) {
			if (declaration.getName() != null && declaration.getName().equalsIgnoreCase(name)) {
				return declaration.getName();
			}
		}
		return null;
	}

	/**
	 * @return The name of the declared project with that project file (ignoring case), or null.
	 */
	public String isLocationProjectAlreadyInUse(ProjectDeclaration[] declarations, String projectFile) {
		for (ProjectDeclaration declaration : declarations) {
			// Compares project file paths ignoring case and returns the name of the first match;
			// declarations without a file are skipped.
			if (declaration.getProjectFile() != null && declaration.getProjectFile().equalsIgnoreCase(projectFile)) {
				return declaration.getName();
			}
		}
		return null;
	}

	@Override
	public ProjectDeclaration findProject(String name) {
		// Each lookup lists the projects from the server again; nothing is cached here.
		return ProjectDeclaration.find(getProjects(), name);
	}

	@Override
	public Project getProject(String name) throws Exception {
		ProjectDeclaration declaration = findProject(name);
		if (declaration == null) {
			// Throws rather than returning null, unlike openProject below, which warns and returns
			// null.
			throw new Exception("Project '" + name + "' is not declared");
		}
		// A new ProjectManager is built on the context for every call.
		return new ProjectManager(context).openProject(declaration);
	}

	@Override
	public void removeProject(ProjectDeclaration project) {
		// A single project goes through the same path as a list, so it closes the current project
		// and informs listeners the same way.
		removeProjects(new ProjectDeclaration[] { project });
	}

	@Override
	public void removeProjects(ProjectDeclaration[] projects) {
		try {
			String[] names = new String[projects.length];
			for (int i = 0; i < projects.length; i++) {
				names[i] = projects[i].getName();
				// The current project is closed before the server removes it when its file matches
				// the declaration's file, ignoring case.
				if (getProject() != null && getProject().getProjectFileName().equalsIgnoreCase(projects[i].getProjectFile())) {
					closeCurrentProject();
				}
			}
			// All names go to the server in one request.
			context.getExtensionServer().process(new RemoveProjectRequest(getLoginId(), names));
			for (ProjectDeclaration project : projects) {
				// A remove log is written in the directory of each project file, under the user's
				// login name.
				MappingUtil.writeRemoveLogObject(new File(project.getProjectFile()).getParentFile(), context.getApplication().getUserLoginName());
			}
			// Listeners are told last; any exception earlier skips the remaining steps and is only
			// logged.
			for (ICatalogObliqueListener listener : catalogListeners.toArray(new ICatalogObliqueListener[0])) {
				listener.removeProjects(this, projects);
			}
		}
		catch (Exception ex) {
			Message.printError("ObliqueViewerManager", ex, "Error while removing projects");
		}
	}

	@Override
	public void closeCurrentProject() {
		// Same as closeProject: the context closes the project.
		closeProject();
	}

	@Override
	public Project openProject(String name) {
		ProjectDeclaration declaration = findProject(name);
		if (declaration == null) {
			// A warning and null instead of an exception, unlike getProject(String).
			Message.printWarning("ObliqueViewerManager", "Project '" + name + "' is not declared");
			return null;
		}
		// True here where addProject passes false, both through OpenProject.setProject.
		return OpenProject.setProject(context.getExtension(), declaration, true);
	}

	@Override
	public String getMappingDescription() {
		return MappingManager.getMappingDescription(MoMaNames.MAPPING_TYPE_OBLIQUE);
	}

	@Override
	public void addCatalogListener(ICatalogObliqueListener listener) {
		catalogListeners.add(listener);
	}

	@Override
	public void removeCatalogListener(ICatalogObliqueListener listener) {
		catalogListeners.remove(listener);
	}

	// ************************************************************
	// DESKTOP, PROJECT
	// ************************************************************

	@Override
	public UIFDesktop getDesktop() {
		return desktop;
	}

	@Override
	public ObliqueDataType getProjectDataType() {
		return context.getProjectDataType();
	}

	@Override
	public ProjectManager getProjectManager() {
		return context.getProjectManager();
	}

	@Override
	public Project getProject() {
		return context.getProject();
	}

	@Override
	public void addProjectListener(IObliqueProjectListener listener) {
		projectListeners.add(listener);
	}

	@Override
	public void removeProjectListener(IObliqueProjectListener listener) {
		projectListeners.remove(listener);
	}

	// ************************************************************
	// MEASURE
	// ************************************************************

	@Override
	public String getMeasureCRS() {
		// Null whenever there is no measure manager.
		return measureManager == null ? null : measureManager.getCRS();
	}

	@Override
	public SpatialObject getMeasureObject() {
		// The measured object is asked for in the measure CRS, so its coordinates match
		// getMeasureCRS.
		return measureManager == null ? null : measureManager.getSpatialObject(getMeasureCRS());
	}

	@Override
	public Coord3dDouble getMeasurePosition() {
		SpatialObject object = getMeasureObject();
		// Null when nothing is measured or the object has no coordinates; otherwise only the first
		// coordinate is used.
		if (object == null || object.listCoordinates().length == 0) {
			return null;
		}
		Coordinate c = object.listCoordinates()[0];
		// Copies the first coordinate into a Coord3dDouble, so later changes to the measured
		// object do not reach it.
		return new Coord3dDouble(c.getX(), c.getY(), c.getZ());
	}

	@Override
	public void addMeasureListener(IMeasureObliqueListener listener) {
		measureListeners.add(listener);
		// Only the first oblique listener creates and registers the bridge; later ones just join
		// the list it reads.
		if (measureManager != null && measureListener == null) {
			measureListener = new MeasureListener() {
				public void measuredObject(MeasureManager manager) {
					// Only measuredObject is forwarded, to a copy of the list; the other measure
					// events are ignored.
					for (IMeasureObliqueListener l : measureListeners.toArray(new IMeasureObliqueListener[0])) {
						l.measuredObject(ObliqueViewerManager.this);
					}
				}
				public void measuredPoint(MeasureManager manager, ViewerMeasurement point) {
				}
				public void measuredPositions(MeasureManager manager) {
				}
				public void startedMeasure(MeasureManager manager) {
				}
				public void stoppedMeasure(MeasureManager manager) {
				}
				public void deactivatingMeasureFunction(MeasureManager manager) {
				}
				public void replaceMeasure(MeasureManager manager) {
				}
			};
			measureManager.addMeasureListener(measureListener);
		}
	}

	@Override
	public void removeMeasureListener(IMeasureObliqueListener listener) {
		// Removes only from the list; the bridge keeps running and simply finds fewer listeners.
		measureListeners.remove(listener);
	}

	// ************************************************************
	// PROJECT FILES
	// ************************************************************

	// The directory of the extension in the user's data path, created when missing
	private File getUserDirectory(String name) {
		// Builds the path as the user data path, then the name of the extension home directory,
		// then name; mkdirs also creates missing parents and does nothing when the directory
		// exists.
		File directory = new File(new File(Settings.replaceMetaMappings("<USERDATAPATH>"), context.getExtensionHome().getName()), name);
		directory.mkdirs();
		return directory;
	}

	@Override
	public Boolean isProject(String name) {
		File projects = getUserDirectory("projects");
		// Three answers: TRUE for a .prj file, FALSE for a .otp file, null for neither; .prj is
		// checked first, so a name with both gives TRUE.
		if (new File(projects, name + ".prj").exists()) {
			return Boolean.TRUE;
		}
		if (new File(projects, name + ".otp").exists()) {
			return Boolean.FALSE;
		}
		return null;
	}

	@Override
	public File getProjectTemplate(String name) {
		File template = new File(getUserDirectory("template"), name);
		// Null when no template of that name exists in the template directory.
		return template.exists() ? template : null;
	}

	@Override
	public File[] getProjectTemplates() {
		// File.listFiles returns null when the path cannot be listed as a directory.
		return getUserDirectory("template").listFiles();
	}
}
