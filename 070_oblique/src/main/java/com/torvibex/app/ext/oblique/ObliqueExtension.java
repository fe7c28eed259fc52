/*
 * Connects an oblique-imagery mapping extension to the host desktop application. createExtension
 * looks for a license by trying three license requests in turn, prepares a per-user data directory
 * and settings file, and builds the view interface, viewer manager and control center.
 * openExtension then adds the sidebar panel, the wizards and the preferences panel, so it must
 * follow createExtension. The open project is held in projectDataType: it decides which wizards
 * are enabled and what saveToWorkspace writes, and loadFromWorkspace restores it. A dropped
 * project file opens, replaces or adds a project, depending on whether its name and location are
 * already registered.
 */
package com.torvibex.app.ext.oblique;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.mapping.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.ext.mapping.request.GetProjectReply;
import com.torvibex.app.ext.mapping.request.GetProjectRequest;
import com.torvibex.app.ext.mapping.request.ListProjectsReply;
import com.torvibex.app.ext.mapping.request.ListProjectsRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewInterface;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewer;
import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.client.manager.SettingsManager;
import com.torvibex.app.ext.oblique.client.util.ControlCenter;
import com.torvibex.app.ext.oblique.client.util.ObliquePreferencesPanel;
import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.model.SettingsItem;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.ProjectManager;
import com.torvibex.app.ext.oblique.project.local.wizard.SetupWizard;
import com.torvibex.app.ext.oblique.project.wizard.ChooseProjectStep;
import com.torvibex.app.ext.oblique.project.wizard.OpenProject;
import com.torvibex.app.ext.oblique.publics.IObliqueExtension;
import com.torvibex.app.ext.oblique.publics.IObliqueViewer;
import com.torvibex.app.ext.publisher.config.ProjectConfiguration;
import com.torvibex.app.ext.publisher.config.PublisherPluginConfiguration;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.request.GetConfigurationReply;
import com.torvibex.app.ext.publisher.request.GetConfigurationRequest;
import com.torvibex.app.ext.publisher.request.SetConfigurationRequest;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.application.UsesDataSets;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Serves as the context object for the viewer manager, the project manager and the setup wizard,
 * so most of its getters are called back by those classes. It also listens for dropped files on
 * the data-set list and for license state changes.
 */
public final class ObliqueExtension extends AbstractExtension implements
        ObliqueViewerManager.Context, ProjectManager.Context, SetupWizard.Context,
        IObliqueExtension, AppExtension, UsesDataSets,
DataSetList.DropFileExtensionListener, LicenseRequest.Listener {

    /** The application */
    private Application application;

    /** The server for the extension */
    private I_Service extensionServer;

    /** The extension name */
    private String extensionName;

    /** The home of the extension as filename (no URL) */
    private String extensionHomePath;

    /** The user level */
    private UserLevel userLevel;
    /**
     * Holds whichever of the three license requests in createExtension was built without an
     * exception. It is null when all three failed, and initSidebar then skips its validity check
     * altogether.
     */
    private LicenseRequest licenseRequest;

    /** The Oblique view interface */
    private ObliqueViewInterface obliqueViewInterface;

    /** The control center */
    private ControlCenter controlCenter;

    /** The menu action for the Oblique panel */
    private ToolAction menuAction;

    /** The oblique center manager */
    private ObliqueViewerManager obliqueViewerManager;

    /** The project data type that is opened */
    private ObliqueDataType projectDataType;

    /** User data directory to be used by the extension */
    private File userDataDirectory;

    /** The settingsManager */
    private SettingsManager settingsManager;

    /**
     * Absolute path of the project file named in the last loaded workspace. loadFromWorkspace
     * resets it to null at the start of every load.
     */
    private String projectFile;
    /**
     * Set by openExtension and cleared by closeExtension. While it is false, initSidebar returns
     * at once, so a license change that arrives before the extension is opened builds nothing.
     */
    private boolean opened;
    /**
     * Set to true only in the finally block of initSidebar, so it becomes true even when building
     * the sidebar throws part-way through.
     */
    private boolean sidebarInitialized;
    /**
     * The control-center panel placed in the workspace sidebar. It stays null until initSidebar
     * has built it, and doAction and openObliqueSideBar pass it on as it is.
     */
    private PluginPanel sidebarPanel;

    /**
     * Kept as fields so that updateWizardStates can enable and disable them. Each one stays null
     * when addWizards did not create it, because of the user level, a license task check or the
     * chosen layout.
     */
    private WizardDeclaration editProjectWizard;
    private WizardDeclaration processImageryWizard;
    private WizardDeclaration closeProjectWizard;
    /**
     * Created only when operator and admin wizards sit in separate groups. It is the admin group's
     * copy of Close Project, and activateWizard checks it when the operator copy is not enabled.
     */
    private WizardDeclaration closeProjectWizardAdmin;

    /**
     * Created in createExtension. It supplies the tab and north-up preferences returned by
     * isInTabs, getTabMode and isKeepNorthUpwards.
     */
    private ObliquePreferencesPanel preferencesPanel;

    /**
     * Wrapper around the preferences component with its labels and icon. openExtension adds it to
     * the workspace preference panel, and closeExtension removes it.
     */
    private PluginPanel preferencesPluginPanel;

    /**
     * Hands the action to DefaultSideBarArea.checkAction together with this extension's sidebar
     * panel, which is still null before initSidebar has run.
     */
    public Object doAction(String actionName, Object... data) throws Exception {
        return DefaultSideBarArea.checkAction(actionName, getWorkspace(), sidebarPanel);
    }

    /**
     * The extension was loaded from a user with a specific user level.
     *
     * @param application The app.
     * @param extensionServer The extension server.
     * @param extensionName The extension name;
     * @param extensionHomePath The extension home path.
     * @param userLevel The users user level.
     * @param mainDataKey The data key that created the extension (see call of
     *                    create)
     * @param restrictiveUserProperties Properties map from the main data key
     *                  that may restrict the user to just set certain settings.
     * @throws Exception
     */
    public void createExtension(Application application, I_Service extensionServer,
            String extensionName, String extensionHomePath,
            int userLevel, DataKey mainDataKey,
            Properties restrictiveUserProperties) throws Exception {

        // Everything stored here is used later by initSidebar, the wizards and the server
        // requests. The int user level is wrapped in UserLevel so that atLeast comparisons are
        // possible in addWizards.
        this.application = application;
        this.extensionServer = extensionServer;
        new ModuleServer(this.extensionServer);
        this.extensionName = extensionName;
        this.extensionHomePath = extensionHomePath;
        this.userLevel = new UserLevel(userLevel);
        Message.print("ObliqueExtension", "UserLevel is " + this.userLevel.getName());

        // Get the license of the extension
        try {
            // Tries three license requests in turn: if building a request or registering it with
            // LicenseRestriction throws, the next one is tried, each with its own pair of flags.
            // Each request gets this object as listener, so changedLicenseState reruns initSidebar
            // when a license changes. When all three throw, licenseRequest ends up null.
            licenseRequest = new LicenseRequest("271", "Orbit Oblique", this);
            LicenseRestriction.setLicenseRequest(licenseRequest, false, true);
            Message.print("ObliqueExtension", "Found the 'manager' license of the obliques extension");
        }
        catch (Exception ex) {
            Message.printWarning("ObliqueExtension", "Failed to load the 'manager' license of the obliques extension");
            try {
                licenseRequest = new LicenseRequest("270", "Obliques", this);
                LicenseRestriction.setLicenseRequest(licenseRequest, true, false);
                Message.print("ObliqueExtension", "Found the 'explorer' license of the obliques extension");
            }
            catch (Exception ex2) {
                Message.printWarning("ObliqueExtension", "Failed to load the 'explorer' license of the obliques extension");
                try {
                    licenseRequest = new LicenseRequest("260", "Obliques", this);
                    LicenseRestriction.setLicenseRequest(licenseRequest, false, false);
                    Message.print("ObliqueExtension", "Found the 'feature extraction' license of the obliques extension");
                }
                catch (Exception ex3) {
                    Message.printWarning("ObliqueExtension", "Failed to load the 'feature extraction' license of the obliques extension");
                    // A null request means initSidebar performs no license check at all.
                    licenseRequest = null;
                }
            }
        }

        // Determine the user's extension data-directory and make sure that it
        // exists
        File dirUserData;
        // The user data path comes from the <USERDATAPATH> meta mapping. The per-extension folder
        // is created only when that base directory already exists. The folder is named after the
        // last element of the extension home path, so a home of /opt/app/ext/oblique gives
        // <userdata>/oblique. If the base directory is missing, userDataDirectory stays null.
        if ((dirUserData = new File(Settings.replaceMetaMappings("<USERDATAPATH>")))
                .exists()) {
            File dirExtensionData;
            String nameExtension = getExtensionHome().getName();
            if (!(dirExtensionData = new File(dirUserData, nameExtension)).exists()) {
                dirExtensionData.mkdir();
            }
            this.userDataDirectory = dirExtensionData;
        }

        // The label, text and icon of this action are later copied onto the sidebar panel through
        // copyFromAction.
        this.menuAction = ToolActionFactory.create("", "oblique.menu", "Oblique Mapping",
                "Open the panel Obliques", null);

        preferencesPanel = new ObliquePreferencesPanel(this);
        preferencesPluginPanel = new PluginPanel(this, preferencesPanel.getComponent()).
                setShortLabel(Settings.getLanguage("oblique.preferences.short_label", "Oblique")).
                setLabel(Settings.getLanguage("oblique.preferences.label", "Oblique Mapping")).
                setIcon(Resources.getImageIcon(Settings.getLanguage(
                "oblique.preferences.icon",
                "prefs_oblique_mapping.png")));

        // Without a user data directory the settings file stays null, and the SettingsManager is
        // built with that null file.
        File fileSettings = null;
        if (userDataDirectory != null) {
            String path = this.userDataDirectory.getPath() + "/settings.xml";
            fileSettings = new File(path);
        }

        this.settingsManager = new SettingsManager(fileSettings);

        // Order matters: the viewer manager is given the view interface's measure manager, so the
        // view interface must be built first. The control center is built last, and initSidebar
        // later uses its component.
        obliqueViewInterface = new ObliqueViewInterface(this, getDesktop());
        obliqueViewerManager = new ObliqueViewerManager(this, getDesktop(), this, obliqueViewInterface.getMeasureManager());
        controlCenter = new ControlCenter(getDesktop(), this);
    }

    public void openExtension() throws Exception {

        // opened must be true before initSidebar is called, because initSidebar returns early
        // while it is false.
        this.opened = true;
        this.initSidebar();
        getWorkspace().getPreferencePanel().addPanel(preferencesPluginPanel);
        // Registers this object with the data-set list, so that dropFile receives the files
        // dropped there.
        this.getDesktop().getDataSetList().addDropFileExtensionListener(this);

    }

    public void closeExtension() throws Exception {
        // Removes everything this extension added to the sidebar area and the preference panel.
        // The panels themselves are not rebuilt here.
        this.opened = false;
        this.getWorkspace().getSidebarArea().removeAll(this);
        this.getWorkspace().getPreferencePanel().removeAll(this);
    }

    /**
     * Called from openExtension and from changedLicenseState. It builds the sidebar at most once,
     * and only when the extension is open and any license request present is valid. In that case
     * it adds the control-center panel and the wizards, then registers the view interface's
     * component listener.
     */
    private void initSidebar() {
        if (!opened) {
            return;
        }
        if (licenseRequest != null) {
            // If the request is different from null, we must have a working license
            if (!licenseRequest.isValid()) {
                Message.print("ObliqueExtension", "No valid license request");
                return;
            }
        }
        if (sidebarInitialized) {
            return;
        }
        // The finally block marks the sidebar as initialized even if building it fails, so later
        // license changes do not try again.
        try {
            sidebarPanel = new PluginPanel(this, controlCenter.getComponent()).
                    copyFromAction(menuAction).
                    setShortLabel(Settings.getLanguage("oblique.sidebar.title",
                    "Oblique Mapping"));

            // Wizards are added only after the panel is in the sidebar, and the component listener
            // is registered last.
            getWorkspace().getSidebarArea().addPanel(sidebarPanel);
            // Add the Oblique wizards
            this.addWizards(userLevel, getWorkspace().getDefaultWizardGroup(),
                    getWorkspace().getPrintWizardGroup(),
                    getWorkspace().getAdministrationWizardGroup());
            obliqueViewInterface.addComponentListener();
        }
        finally {
            sidebarInitialized = true;
        }

    }

    /**
     * Add the Oblique wizards.
     *
     * @param userLevel The user level
     * @param mainWizardGroup The main wizard group to add the Oblique wizards to.
     * @param printWizardGroup The print wizard group (not used).
     * @param adminWizardGroup The administration wizard group to add the Oblique
     *                         admin wizards to.
     */
    public void addWizards(UserLevel userLevel, WizardGroup mainWizardGroup,
            WizardGroup printWizardGroup, WizardGroup adminWizardGroup) {
        // Three layouts are possible. Outside import-upload mode there are two: either all Oblique
        // wizards share one group under the main group, or operator wizards go in the main group
        // and admin wizards in the administration group. In import-upload mode only Import, Add
        // and Process Imagery are offered, with no Open, Close or Edit. The name given to each
        // WizardDeclaration is the string that activateWizard matches.
        if (!getDesktop().isImportUpload()) {

            // The merge setting defaults to false, so unless it is set the split layout in the
            // else branch is used.
            if (Numbers.getBoolean(Settings.get("merge.admin.operator.procedures",
                    "false"), false)) {

                // Operator and admin wizards are merged into one Oblique wizard group
                WizardGroup obliqueGroup = new WizardGroup(
                        getExtensionName(),
                        mainWizardGroup,
                        Settings.getLanguage("oblique.operator.wizardgroup.username",
                        "Oblique Mapping"));
                mainWizardGroup.add(obliqueGroup);
                obliqueGroup.add(
                        new WizardDeclaration(getExtensionName(), obliqueGroup, "OpenProject",
                        Settings.getLanguage("oblique.project.open.wizard.username",
                        "Open Project")));

                // Import, Add and Edit are offered only to administrators. Import and Edit also
                // need the matching LicenseRestriction task, while Add needs only the user level.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_PROJECT)) {
                        obliqueGroup.add(new WizardDeclaration(getExtensionName(),
                                obliqueGroup, "ImportProject",
                                Settings.getLanguage("oblique.project.import.username",
                                "Import Project")));
                    }

                    obliqueGroup.add(new WizardDeclaration(getExtensionName(),
                            obliqueGroup, "AddProject",
                            Settings.getLanguage("oblique.project.add.username",
                            "Add Project")));

                    if (LicenseRestriction.canDo(LicenseRestriction.Task.EDIT_PROJECT)) {
                        this.editProjectWizard = new WizardDeclaration(getExtensionName(),
                                obliqueGroup, "EditProject",
                                Settings.getLanguage("oblique.project.edit.username", "Edit Project"));
                        obliqueGroup.add(editProjectWizard);
                    }
                }
                // Close Project is offered to every user level. It starts disabled through
                // updateWizardStates and is enabled only while a project is open.
                this.closeProjectWizard = new WizardDeclaration(getExtensionName(),
                        obliqueGroup, "CloseProject",
                        Settings.getLanguage("oblique.project.close.wizard.username",
                        "Close Project"));
                obliqueGroup.add(closeProjectWizard);

                // Remove is offered to any administrator, and Process Imagery also needs its
                // license task.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    obliqueGroup.add(new WizardDeclaration(getExtensionName(),
                            obliqueGroup, "RemoveProject",
                            Settings.getLanguage("oblique.project.remove.username",
                            "Remove Project")));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGERY)) {
                        this.processImageryWizard = new WizardDeclaration(getExtensionName(),
                                obliqueGroup, "ProcessImagery",
                                Settings.getLanguage("oblique.project.process.imagery.username",
                                "Process Imagery"));
                        obliqueGroup.add(processImageryWizard);
                    }
                }

// end of Oblique wrap
            } else {
            // Operator wizards in the main group, admin wizards in the administration group

                WizardGroup obliqueGroup = new WizardGroup(
                        getExtensionName(),
                        mainWizardGroup,
                        Settings.getLanguage("oblique.operator.wizardgroup.username",
                        "Oblique Mapping"));
                mainWizardGroup.add(obliqueGroup);
                obliqueGroup.add(
                        new WizardDeclaration(getExtensionName(), obliqueGroup, "OpenProject",
                        Settings.getLanguage("oblique.project.open.wizard.username",
                        "Open Project")));

                this.closeProjectWizard = new WizardDeclaration(getExtensionName(),
                        obliqueGroup, "CloseProject",
                        Settings.getLanguage("oblique.project.close.wizard.username",
                        "Close Project"));
                obliqueGroup.add(closeProjectWizard);

                // Administrators get their own copies of Open and Close Project. The admin Close
                // Project is kept in closeProjectWizardAdmin so that its enabled state is tracked
                // separately.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {

                    //administrationWizardGroup
                    WizardGroup obliqueGroup2 = new WizardGroup(
                            getExtensionName(),
                            adminWizardGroup,
                            Settings.getLanguage("oblique.admin.wizardgroup.username",
                            "Oblique Mapping"));
                    adminWizardGroup.add(obliqueGroup2);
                    obliqueGroup2.add(
                            new WizardDeclaration(getExtensionName(), obliqueGroup2, "OpenProject",
                            Settings.getLanguage("oblique.project.open.wizard.username",
                            "Open Project")));

                    if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_PROJECT)) {
                        obliqueGroup2.add(new WizardDeclaration(getExtensionName(),
                                obliqueGroup2, "ImportProject",
                                Settings.getLanguage("oblique.project.import.username",
                                "Import Project")));
                    }

                    obliqueGroup2.add(new WizardDeclaration(getExtensionName(),
                            obliqueGroup2, "AddProject",
                            Settings.getLanguage("oblique.project.add.username",
                            "Add Project")));

                    if (LicenseRestriction.canDo(LicenseRestriction.Task.EDIT_PROJECT)) {
                        this.editProjectWizard = new WizardDeclaration(getExtensionName(),
                                obliqueGroup2, "EditProject",
                                Settings.getLanguage("oblique.project.edit.username", "Edit Project"));
                        obliqueGroup2.add(editProjectWizard);
                    }
                    this.closeProjectWizardAdmin = new WizardDeclaration(getExtensionName(),
                            obliqueGroup2, "CloseProject",
                            Settings.getLanguage("oblique.project.close.wizard.username",
                            "Close Project"));
                    obliqueGroup2.add(closeProjectWizardAdmin);

                    obliqueGroup2.add(new WizardDeclaration(getExtensionName(),
                            obliqueGroup2, "RemoveProject",
                            Settings.getLanguage("oblique.project.remove.username",
                            "Remove Project")));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGERY)) {
                        this.processImageryWizard = new WizardDeclaration(getExtensionName(),
                                obliqueGroup2, "ProcessImagery",
                                Settings.getLanguage("oblique.project.process.imagery.username",
                                "Process Imagery"));
                        obliqueGroup2.add(processImageryWizard);
                    }
                }
            }

            // All project-dependent wizards start disabled here, unless a project is already open.
            this.updateWizardStates();
        } else {
            // In import-upload mode Add Project is always offered, while Import and Process
            // Imagery still depend on their license tasks.
            WizardGroup obliqueGroup = new WizardGroup(
                    getExtensionName(),
                    mainWizardGroup,
                    Settings.getLanguage("oblique.operator.wizardgroup.username",
                    "Oblique Mapping"));

            mainWizardGroup.add(obliqueGroup);

            if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_PROJECT)) {
                obliqueGroup.add(
                        new WizardDeclaration(getExtensionName(), obliqueGroup, "ImportProject",
                        Settings.getLanguage("oblique.project.import.username",
                        "Import Project")));
            }
            obliqueGroup.add(
                    new WizardDeclaration(getExtensionName(), obliqueGroup, "AddProject",
                    Settings.getLanguage("oblique.project.add.username", "Add Project")));

            if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGERY)) {
                this.processImageryWizard = new WizardDeclaration(getExtensionName(),
                        obliqueGroup, "ProcessImagery",
                        Settings.getLanguage("oblique.project.process.imagery.username",
                        "Process Imagery"));
                obliqueGroup.add(processImageryWizard);
            }
            this.updateWizardStates();

        }
    }

    /**
     * First disables all four tracked wizards that exist, then enables them again only when
     * projectDataType and its project are both non-null. Missing declarations are skipped. It is
     * called after addWizards, after a project is opened and after a project is closed.
     */
    private void updateWizardStates() {
        if (this.editProjectWizard != null) {
            this.editProjectWizard.setEnabled(false);
        }
        if (this.processImageryWizard != null) {
            this.processImageryWizard.setEnabled(false);
        }
        if (this.closeProjectWizard != null) {
            this.closeProjectWizard.setEnabled(false);
        }
        if (this.closeProjectWizardAdmin != null) {
            this.closeProjectWizardAdmin.setEnabled(false);
        }
        if (this.projectDataType != null) {
            if (this.projectDataType.getProject() != null) {
                if (this.editProjectWizard != null) {
                    this.editProjectWizard.setEnabled(true);
                }
                if (this.processImageryWizard != null) {
                    this.processImageryWizard.setEnabled(true);
                }
                if (this.closeProjectWizard != null) {
                    this.closeProjectWizard.setEnabled(true);
                }
                if (this.closeProjectWizardAdmin != null) {
                    this.closeProjectWizardAdmin.setEnabled(true);
                }
            }
        }

    }

    public String getExtensionName() {
        return this.extensionName;
    }

    /**
     * Load the data belonging to this extension from the Workspace
     *
     * @param workspaceFileName The filename of the workspace
     * @param keyExtension The data key that contains the extension data
     */
    public void loadFromWorkspace(String workspaceFileName, DataKey keyExtension) {

        // Restores the project named in a workspace: it reads the Oblique/ProjectFile key,
        // resolves it to an absolute path, and opens the server-registered project whose file path
        // matches exactly.
        Message.print("ObliqueExtension", "Load from workspace");

        // Any project currently open is handed to closingProject before the workspace is read.
        // projectFile is cleared so that a workspace without a project entry leaves it null.
        this.obliqueViewerManager.closingProject();
        projectFile = null;

        // Look for the Oblique key and its project file
        if (keyExtension != null) {
            DataKey keyOblique;
            // With no Oblique child key, nothing more happens. With an Oblique key but no
            // ProjectFile child, projectFile stays null and the method returns at the null check
            // below.
            if ((keyOblique = keyExtension.getChild("Oblique")) == null) {
                return;
            }
            DataKey keyProjectFile;
            if ((keyProjectFile = keyOblique.getChild("ProjectFile")) != null) {
                String projectFileName;
                if ((projectFileName = keyProjectFile.getValue()) == null || projectFileName.trim().length() == 0) {
                    return;
                }

                // Only files whose name ends with orbit_oblique.oop are accepted. A stored
                // relative name is resolved against the workspace file, the reverse of
                // makeRelativeToWorkspace in saveToWorkspace.
                if (!projectFileName.endsWith("orbit_oblique.oop")) {
                    Message.printError("ObliqueExtension", "Project file '" + projectFileName + "' incorrect");
                    return;
                }
                projectFile = application.makeAbsoluteFromWorkspace(
                        workspaceFileName, projectFileName);
            }
        }
        try {
            if (projectFile == null) {
                return;
            }

            Message.print("ObliqueExtension", "Open project with project-file '" + projectFile + "'");
            // Get the project for the project file
            I_Service extensionServer;
            String nameServerLogin;
            // Let the server list the project declarations
            extensionServer = getExtensionServer();
            nameServerLogin = getServerLogin().getLoginId();
            ProjectDeclaration[] listProjects;
            ListProjectsReply listProjectsReply;
            // The extension server lists the project declarations for the current login, and a
            // project is chosen only by exact string equality of its project file path. If no
            // declaration matches, the loop ends and nothing is opened or reported.
            listProjectsReply = (ListProjectsReply) extensionServer.process(new ListProjectsRequest(nameServerLogin, false));
            // Let the extension figure out which of the projects belongs to the
            // project name
            listProjects = listProjectsReply.getProjectDeclarations();
            for (int ii = 0; ii < listProjects.length; ii++) {
                ProjectDeclaration declarationProject = listProjects[ii];

                String projectFileExisting = declarationProject.getProjectFile();
                if (!projectFile.equals(projectFileExisting)) {
                    continue;
                }

                // Open the project
                Project projectOpened;
                // The open log is written only when setProject returns a project. The loop stops
                // at the first matching declaration, whether or not the open succeeded.
                if ((projectOpened = OpenProject.setProject(this,
                        declarationProject, true)) != null) {

                    String workspaceAuthor = obliqueViewerManager.getContext().getApplication().getUserLoginName();
                    MappingUtil.
                            writeOpenLogObject(projectOpened.
                            getProjectDirectory(), workspaceAuthor);

                }

                break;
            }
        }
        catch (Exception ex) {
            // Any failure while listing or opening projects is logged and swallowed, so loading
            // the rest of the workspace goes on.
            Message.printError("ObliqueExtension", ex, "Error while open workspace project");
        }
    }

    /**
     * Save the extension data to the Workspace
     *
     * @param workspaceFileName The filename of the workspace
     * @param keyExtension The data object that contains the extension data
     */
    public void saveToWorkspace(String workspaceFileName, DataKey keyExtension) {
        // keyExtension must not be null, since it is dereferenced straight away. An Oblique child
        // is created when missing, so the key is present even when no project is open.
        DataKey keyOblique;
        if ((keyOblique = keyExtension.getChild("Oblique")) == null) {
            keyOblique = keyExtension.addChild(new DataKey("Oblique", ""));
        }
        Project projectDataType;
        // A ProjectFile entry is written only when a project is open. Its path is stored relative
        // to the workspace file so that loadFromWorkspace can resolve it again.
        if ((projectDataType = this.projectDataType == null ? null
                : this.projectDataType.getProject()) != null) {
            // Write the file
            String projectFileName = application.
                    makeRelativeToWorkspace(workspaceFileName,
                    projectDataType.getProjectFile().getPath());
            keyOblique.addChild(new DataKey("ProjectFile", "" + projectFileName));
        }
    }

    public Object getComponent(String compName) {
        // Returns null for every component name.
        return null;
    }

    /**
     * Reads the integer WindowUiLayoutMode from the uif preference package. Only when it is 1 is
     * it set to 0, and the package change is signalled so that listeners pick up the new value. A
     * missing preference manager or package leaves everything as it is, and any exception is
     * logged. It is called after each handled wizard action.
     */
    private void restoreLayoutMode() {
        try {
            PreferenceManager preferenceManager;
            if ((preferenceManager = this.getDesktop().getPreferenceManager()) == null) {
                return;
            }
            PreferencePackage preferencePackage;
            if ((preferencePackage = preferenceManager.getPackage("uif")) == null) {
                return;
            }
            int layoutMode;
            if ((layoutMode = preferencePackage.getInt("WindowUiLayoutMode")) == 1) {
                Message.print("ObliqueExtension", "Change layout mode");
                preferencePackage.put("WindowUiLayoutMode", 0);
                preferenceManager.signalPackageChanged("uif");
            }
        }
        catch (Exception ex) {
            Message.printError("ObliqueExtension", ex, "Error while going ou maximize mode");
            return;
        }

    }

    /**
     * Compares the name against each wizard name in a chain of separate if statements, so a name
     * that matches none does nothing. Every handled action is followed by setWizardOpen(true) and
     * restoreLayoutMode.
     */
    public void activateWizard(String wizardlabelUsername) {
        if (wizardlabelUsername.equals("OpenProject")) {
            this.obliqueViewerManager.openAProject(null);
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }
        if (wizardlabelUsername.equals("CloseProject")) {
            // Close Project runs only if one of its two declarations exists and is enabled. By
            // updateWizardStates that means a project is open, so otherwise the call does nothing.
            if (this.closeProjectWizard != null && this.closeProjectWizard.isEnabled()) {
                obliqueViewerManager.closeProject();
                this.setWizardOpen(true);
                this.restoreLayoutMode();
            } else if (this.closeProjectWizardAdmin != null && this.closeProjectWizardAdmin.isEnabled()) {
                obliqueViewerManager.closeProject();
                this.setWizardOpen(true);
                this.restoreLayoutMode();
            }
        }
        if (wizardlabelUsername.equals("ImportProject")) {
            this.obliqueViewerManager.importProject();
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }
        if (wizardlabelUsername.equals("AddProject")) {
            this.obliqueViewerManager.addProject();
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }
        if (wizardlabelUsername.equals("EditProject")) {
            Project projectDeclaration;
            // Edit acts through the viewer manager's action registered as setup: it clicks it as a
            // JButton, and the cast throws if that action is something else. Without an open
            // project it only prints a message.
            if ((projectDeclaration = this.obliqueViewerManager.getProject()) == null) {
                Message.print("ObliqueExtension", "No project is open!");
                return;
            }
            JButton btn = (JButton) this.obliqueViewerManager.getAction("setup");
            btn.doClick();
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }
        if (wizardlabelUsername.equals("RemoveProject")) {
            this.obliqueViewerManager.removeProject();
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }
        if (wizardlabelUsername.equals("ProcessImagery")) {
            Project projectDeclaration;
            // Only the open project is checked here, not the enabled state of the Process Imagery
            // declaration.
            if ((projectDeclaration = this.obliqueViewerManager.getProject()) == null) {
                Message.print("ObliqueExtension", "No project is open!");
                return;
            }
            this.obliqueViewerManager.processImagery();
            this.setWizardOpen(true);
            this.restoreLayoutMode();
        }

    }

    /**
     * The flag goes to the control center unchanged, but its components are enabled only while a
     * project data type is open, whatever value the flag has.
     */
    public void setWizardOpen(boolean isWizardOpen) {
        this.controlCenter.setWizardOpen(isWizardOpen);
        boolean enableComponents = false;
        if (projectDataType != null) {
            enableComponents = true;
        }
        this.controlCenter.enabledComponents(enableComponents);
    }

    public void openObliqueSideBar() {
        // Shows the panel built by initSidebar. Before that, sidebarPanel is still null.
        this.getWorkspace().getSidebarArea().showPanel(sidebarPanel);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Methods of ObliqueViewerManager.Context
    //
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public Application getApplication() {
        return application;
    }

    public Workspace getWorkspace() {
        return application.getWorkspace();
    }

    public PreferenceManager getPreferenceManager() {
        return getDesktop().getPreferenceManager();
    }

    public ObliqueViewInterface getObliqueViewInterface() {
        return obliqueViewInterface;
    }

    public ObliqueViewerManager getObliqueViewerManager() {
        return obliqueViewerManager;
    }

    public ControlCenter getControlCenter() {
        return controlCenter;
    }

    /**
     * Returns false when no project is open. Otherwise it asks the open project data type.
     */
    public boolean hasOpenedDataSet(String dataSetName) {
        if (projectDataType != null) {
            if (projectDataType.hasOpenedDataSet(dataSetName)) {
                return true;
            }
        }
        // The project data type has no data-set opened
        return false;
    }

    public boolean isDataSetVisible(String dataSetName) {
        // Data-set visibility lives in the view interface's object overlay updater, so this getter
        // and the setter below both delegate to it.
        return this.obliqueViewInterface.getObjectOverlayUpdater().isDataSetVisible(dataSetName);
    }

    public void setDataSetVisible(String dataSetName, boolean visible) {
        this.obliqueViewInterface.getObjectOverlayUpdater().setDataSetVisible(dataSetName, visible);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Methods of ObliqueViewer.Context
    //
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public I_Service getExtensionServer() {
        return extensionServer;
    }

    @Override
    public File getExtensionHome() {
        // Builds a new File from the stored path string on every call. createExtension uses its
        // name as the name of the user data folder.
        return new File(this.extensionHomePath);
    }

    @Override
    public UIFDesktop getDesktop() {
        return application.getDesktop();
    }

    @Override
    public void showObjectInspector() {
        ObjectInspector objectInspector;
        // Returns without doing anything when the desktop has no object inspector or the inspector
        // has no window. The inner getWindow call unwraps the actual window that is made visible.
        if ((objectInspector = getDesktop().getObjectInspector()) == null || objectInspector.getWindow() == null) {
            return;
        }
        objectInspector.getWindow().getWindow().setVisible(true);
    }

    /**
     * This is a hook method. It allows to customize a new object that was just
     * added or (re)measured to a data-set.
     *
     * @param obliqueViewCenterManager The oblique manager
     * @param dataSet The data-set
     * @param model The model struct
     * @param object The spatial-information object
     * @param measurement The measurement
     * @return True if the object is customized successfully, otherwise false.
     */
    @Override
    public boolean customizeNewObject(
            ObliqueViewerManager obliqueViewCenterManager,
            com.torvibex.orbit.system.client.I_DataSet dataSet,
            ModelDefinition model,
            SpatialInformationObject object,
            PointMeasurement measurement) {
        // Leaves the object unchanged and reports success for every input.
        return true;
    }

    @Override
    public I_ViewportComponent getMainViewportComponent() {
        // The main viewport comes from the application's view manager, whereas getOrbitClient goes
        // through the desktop viewport.
        return application.getViewManager().getViewportComponent();
    }

    @Override
    public DataSetEditor getDataSetEditor() {
        return getDesktop().getDataSetEditor();
    }

    @Override
    public ObliqueDataType openProjectDataType(
            ProjectDeclaration projectDeclaration,
            I_OrbitClient orbitClient) throws Exception {
        // Opens the declared project as a data type and makes it the current project: it hides its
        // point cloud, passes it to the view interface and refreshes the wizard states. It then
        // sets the overlay vertical offset range from the project properties and notifies the
        // project listeners last, so they see a project that is fully set up.
        Message.print("ObliqueExtension", "--- Create a project data type ---");
        this.projectDataType = ObliqueDataType.openProject(projectDeclaration,
                application, extensionServer, extensionName, obliqueViewInterface);

        this.projectDataType.getPointCloudRenderParameters().setVisible(false);

        // Update the project in the Oblique view interface
        this.obliqueViewInterface.openProject(this.projectDataType);
        this.obliqueViewInterface.setProjectInControlCenter(true);

        this.updateWizardStates();

        // Both bounds fall back to -50 and 50 through Numbers.getDouble. For example, if only
        // data2d.overlay.min.offset is "-20", the range becomes -20 to 50.
        double min = Numbers.getDouble(this.projectDataType.getProject().getProjectProperties().getProperty("data2d.overlay.min.offset"), -50f);
        double max = Numbers.getDouble(this.projectDataType.getProject().getProjectProperties().getProperty("data2d.overlay.max.offset"), 50f);

        this.obliqueViewInterface.getObjectOverlayParameters().setVerticalOffsetRange(min, max);

        this.obliqueViewerManager.informProjectListeners();

        return projectDataType;
    }

    public void refreshProjectDataType(ObliqueDataType pdType) throws Exception {
        // Sends the given data type to the view interface again. projectDataType and the wizard
        // states are left as they are.
        this.obliqueViewInterface.openProject(pdType);
    }

    public static void refreshConfiguration(I_Service extensionServer, String nameServerLogin) throws Exception {

        // Fetches the publisher configuration for the login and sends it back unchanged in a
        // SetConfigurationRequest, which makes two server round trips.
        GetConfigurationRequest requestGetConfig = new GetConfigurationRequest(nameServerLogin);
        GetConfigurationReply replyGetConfig = (GetConfigurationReply) extensionServer.process(requestGetConfig);
        PublisherPluginConfiguration publisherConfig = replyGetConfig.getPanoramaConfiguration();

        // Save the publisher extension configuration
        SetConfigurationRequest request = new SetConfigurationRequest(
                nameServerLogin, publisherConfig);
        extensionServer.process(request);

    }

    /**
     * For every project configuration whose name equals projectName, replaces its user list with a
     * single entry, workspaceAuthor, and saves the whole publisher configuration again. That is
     * one save per match, and none when no name matches. For example, a project called city ends
     * up with its users set to [workspaceAuthor].
     */
    public static void setConfiguration(I_Service extensionServer, String nameServerLogin, String projectName, String workspaceAuthor) throws Exception {
        GetConfigurationRequest requestGetConfig = new GetConfigurationRequest(nameServerLogin);
        GetConfigurationReply replyGetConfig = (GetConfigurationReply) extensionServer.process(requestGetConfig);
        PublisherPluginConfiguration publisherConfig = replyGetConfig.getPanoramaConfiguration();

        // Get list of all configurations
        ProjectConfiguration[] listConfig = publisherConfig.getProjects();

        for (int i = 0; i < listConfig.length; i++) {
            ProjectConfiguration projectConfiguration = listConfig[i];
            String projectnameExist = projectConfiguration.getName();
            Message.print("ObliqueExtension", "Set configuration --> Projectname : " + projectnameExist);

            if (projectnameExist.equals(projectName)) {
                Message.print("ObliqueExtension", "Add user");
                ArrayList<String> listUsers = new ArrayList<String>();
                // Add actual user to Projectname per default
                listUsers.add(workspaceAuthor);
                projectConfiguration.setUsers(listUsers);
                // Save the publisher extension configuration
                SetConfigurationRequest request = new SetConfigurationRequest(
                        nameServerLogin, publisherConfig);
                extensionServer.process(request);
            }
        }
    }

    @Override
    public void closeProjectDataType() {
        // Does nothing when no project is open. The view interface and the data type's group are
        // closed before the field is cleared, so updateWizardStates then disables the project
        // wizards and the listeners see no project.
        if (projectDataType != null) {
            Message.print("ObliqueExtension", "--- Closing project '"
                    + projectDataType.getProject().getProjectFileName()
                    + "' ---");

            try {
                this.obliqueViewInterface.closeProject();
                projectDataType.closeGroup();

                projectDataType = null;
                this.obliqueViewInterface.setProjectInControlCenter(false);
                this.updateWizardStates();

                this.obliqueViewerManager.informProjectListeners();
            }
            catch (Exception ex) {
                Message.printError("ObliqueExtension", ex, "Error while closing project");
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Methods of ProjectManager
    //
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public ObliqueExtension getExtension() {
        return this;
    }

    @Override
    public ObliqueDataType getProjectDataType() {
        return projectDataType;
    }

    @Override
    public ProjectManager getProjectManager() {
        // Both this getter and getProject return null while no project is open, so callers must
        // check for null.
        if (projectDataType == null) {
            return null;
        }
        return projectDataType.getProject().getManager();
    }

    @Override
    public Project getProject() {
        if (projectDataType == null) {
            return null;
        }
        return projectDataType.getProject();
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Methods of the Oblique connector
    //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * The Oblique app wants to add a data-set
     *
     * @param dataSetName The name of the data set to add
     * @param dataSetLocation The location (directory where the data-set is
     * located)
     * @throws Exception
     */
    @Override
    public void addDataSet(String dataSetName, String dataSetLocation) throws Exception {
        // Only the data-set name is used to build the Resource added to the workspace list in the
        // resource browser.
        ResourceBrowser workspaceBrowser = this.getDesktop().getResourceBrowser();
        workspaceBrowser.getWorkspaceList().add(new Resource(dataSetName));
    }

    @Override
    public void showWizard(SetupWizard setupWizard, JComponent componentBelow) {
        // A null componentBelow means the wizard is closing. In that case the catalog is told
        // about the current wizard before the workspace wizard is cleared, because clearing it
        // first would leave getWizard with nothing to report. Otherwise the given setup wizard
        // becomes the workspace wizard.
        if (componentBelow == null) {
            // We are closing the wizard, so clean it up
            if (this.obliqueViewerManager != null) {
                this.obliqueViewerManager.informCatalogWhenClosingWizard(
                        this.getWorkspace().getWizard());
            }
            this.getWorkspace().setWizard(null);
        } else {
            this.getWorkspace().setWizard(setupWizard);
        }
    }

    @Override
    public boolean isShowingWizard(SetupWizard setupWizard, JComponent componentBelow) {
        // Compares the workspace wizard with the given one by reference. componentBelow plays no
        // part in the result.
        if (this.getWorkspace().getWizard() == setupWizard) {
            return true;
        }
        return false;
    }

    @Override
    public void setExtendedWizardWidth(SetupWizard setupWizard, int i) {
    }

    @Override
    public I_OrbitClient getOrbitClient() {
        // TODO: Is this the correct choice to switch between the embedded and
        // remote situation?
        return getDesktop().getViewport().getOrbitClient();
    }

    @Override
    public I_DataSet addDataSet(
            com.torvibex.app.ext.oblique.project.Project project,
            String dataSetName, String
            dataSetLocation) throws Exception {
        // Registers the data set by name in the workspace list, then looks it up by that same name
        // in the orbit client. The result is whatever findDataSet returns.
        addDataSet(dataSetName, dataSetLocation);
        I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
        return dataSet;
    }

    @Override
    public ServerLogin getServerLogin() {
        return application.getServerLogin();
    }

    @Override
    public ObliqueDataType getObliqueDataType() {
        // Returns null on every call. The open project's data type is available through
        // getProjectDataType.
        return null;
    }

    public boolean isInTabs() {
        // These three getters read the current preferences from the preferences panel built in
        // createExtension.
        return this.preferencesPanel.isInTabs();
    }

    public int getTabMode() {
        return this.preferencesPanel.getTabMode();
    }

    public boolean isKeepNorthUpwards() {
        return this.preferencesPanel.isKeepNorthUpwards();
    }

    public void repaint(boolean onlyOnRight) {
        // Passes the flag to the desktop viewport component's render call.
        this.getDesktop().getViewportComponent().render(onlyOnRight);
    }

    /****
     * Get the settingsItem.
     *
     *****/
    public SettingsItem getSettingsItem() {
        // Returns null when there is no settings manager or it holds no items. Otherwise it
        // returns the first item, the only one that the setters below ever read or change.
        SettingsItem settingsItem = null;
        if (this.settingsManager == null) {
            return settingsItem;
        }
        SettingsItem[] settingsItems;
        if ((settingsItems = this.settingsManager.getSettingsItems()) == null || settingsItems.length == 0) {
            return settingsItem;
        }
        return settingsItems[0];
    }

    /**
     * Copies only the colors that are not null, so a null argument leaves that direction's current
     * footprint color as it is.
     */
    private static void setFootprintColors(SettingsItem settingsItem, Color colorNorth,
            Color colorSouth, Color colorEast, Color colorWest) {
        if (colorNorth != null) {
            settingsItem.setColorFootprintNorth(colorNorth);
        }
        if (colorSouth != null) {
            settingsItem.setColorFootprintSouth(colorSouth);
        }
        if (colorEast != null) {
            settingsItem.setColorFootprintEast(colorEast);
        }
        if (colorWest != null) {
            settingsItem.setColorFootprintWest(colorWest);
        }
    }

    /**
     * Saves all the settings to disk.
     *
     * Only the colors which are different from null in the inputparameters will be saved.
     *
     * @param colorNorth
     * @param colorSouth
     * @param colorEast
     * @param colorWest
     *
     */
    public void setSettingsManager(Color colorNorth, Color colorSouth,
            Color colorEast, Color colorWest) {
        // Stores footprint colors in the first settings item. If there is no item yet, a new one
        // is filled and added to the manager; if there is one, it is edited and then saved
        // explicitly with saveSettingsItems. For example, (red, null, null, null) on an existing
        // item changes only its north color. Without a settings manager nothing happens.
        if (this.settingsManager == null) {
            return;
        }
        SettingsItem[] settingsItems = this.settingsManager.getSettingsItems();

        // add new settingsItem if not found
        if (settingsItems.length == 0) {
            SettingsItem settingsItem = new SettingsItem();
            setFootprintColors(settingsItem, colorNorth, colorSouth, colorEast, colorWest);
            this.settingsManager.addSettingsItem(settingsItem);
        }// edit settingsItem when found
        else {
            SettingsItem settingsItem;
            settingsItem = settingsItems[0]; // only the first settings
            setFootprintColors(settingsItem, colorNorth, colorSouth, colorEast, colorWest);
            this.settingsManager.saveSettingsItems();
        }
    }

    /**
     * Sets one direction's footprint color by name through setFootprintColor, creating and adding
     * a first item when none exists yet. Without a settings manager nothing happens.
     */
    public void setSettingsManager(String cardinalDirection, Color color) {
        if (this.settingsManager == null) {
            return;
        }
        SettingsItem[] settingsItems = this.settingsManager.getSettingsItems();

        // add new settingsItem if not found
        if (settingsItems.length == 0) {
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.setFootprintColor(cardinalDirection, color);
            this.settingsManager.addSettingsItem(settingsItem);
        }// edit settingsItem when found
        else {
            SettingsItem settingsItem;
            settingsItem = settingsItems[0]; // only the first settings
            settingsItem.setFootprintColor(cardinalDirection, color);
        }
    }

    public void setColorFootprintsWhenCurrentViewingObliques(Color color) {
        // Nothing happens when the view interface has no viewer array.
        ObliqueViewer[] currentViewingObliques = obliqueViewInterface.getObliqueViewers();

        if (currentViewingObliques == null) {
            return;
        }

        for (int ii = 0; ii < currentViewingObliques.length; ii++) {
            ObliqueViewer ov = currentViewingObliques[ii];

            // Only viewers the view interface reports as current are used. Each one's view
            // direction letter picks the argument slot, in the order north, south, east, west, so
            // E goes to the third slot and W to the fourth. Any other letter is ignored, and with
            // several current viewers each one writes its own color.
            if (obliqueViewInterface.isCurrentOblique(ov)) {
                String str = ov.getViewDirection();
                if (str.equals("N")) {
                    setSettingsManager(color, null, null, null);
                } else if (str.equals("S")) {
                    setSettingsManager(null, color, null, null);
                } else if (str.equals("W")) {
                    setSettingsManager(null, null, null, color);
                } else if (str.equals("E")) {
                    setSettingsManager(null, null, color, null);
                }
            }

        }
    }

    @Override
    public void changedLicenseState(LicenseRequest rq, boolean isNowValid) {
        // Ignores isNowValid, because initSidebar checks the license itself and builds the sidebar
        // only if it is still unbuilt.
        this.initSidebar();
    }

    @Override
    public IObliqueViewer getObliqueViewer() {
        return this.obliqueViewerManager;
    }

    /**
     * Decides how to open a project file according to what is already registered. The parent
     * directory's name is checked as a project name and the file path as a location, and a
     * non-null result means that value is already in use. For /data/city/orbit_oblique.oop the
     * name is city and the location is the full path. Returns false on an invalid directory, on an
     * unmatched case, or on any exception.
     */
    private boolean openProjectFromFile(String projectFilePath) {
        try {
            boolean result;
            File fileProjectDeclaration = new File(projectFilePath);
            File directoryProject = fileProjectDeclaration.getParentFile();

            // The directory holding the project file must pass the mapping directory check of the
            // data license restrictions before anything is looked up.
            if (!(result = DataLicenseTypeRestrictions.checkMappingDirectory(directoryProject))) {
                Message.printError("ObliqueExtension", "Invalid project directory");
                return false;
            }

            ProjectDeclaration[] projectDeclarations = obliqueViewerManager.getProjects();

            String projectNamePart = directoryProject.getName();
            String resultName = this.obliqueViewerManager.isNameProjectAlreadyInUse(
                    projectDeclarations, projectNamePart);

            String projectFilePart = fileProjectDeclaration.getPath();
            String resultLocation = this.obliqueViewerManager.isLocationProjectAlreadyInUse(
                    projectDeclarations, projectFilePart);

            Message.print("ObliqueExtension", "Is name project already in use = " + resultName);
            Message.print("ObliqueExtension", "Is location project already in use = " + resultLocation);



            // Both name and location are already in use for a project with the same name or one of the other data
            if (resultName != null && resultLocation != null) {
                // Open project, without any question
                // Request the ProjectDeclaration from the server
                I_Service extensionServer;
                String nameServerLogin;
                extensionServer = this.getExtensionServer();
                nameServerLogin = this.getApplication().getServerLogin().getLoginId();
                GetProjectReply replyGetProject;
                ProjectDeclaration declaration;
                replyGetProject = (GetProjectReply) extensionServer.
                        process(new GetProjectRequest(nameServerLogin,
                        projectFilePath));
                // Get the project declaration from the reply
                if ((declaration = replyGetProject.getProjectDeclaration()) == null) {
                    return false;
                }

                Message.print("ObliqueExtension", "Open Project");
                // This check keeps an already current project from being opened a second time.
                if (!ChooseProjectStep.isCurrentProject(obliqueViewerManager, fileProjectDeclaration)) {
                    Project projectOpened;
                    if ((projectOpened = OpenProject.setProject(this.getExtension(),
                            declaration, false)) != null) {
                        String workspaceAuthor = this.getApplication().getUserLoginName();
                        MappingUtil.
                                writeOpenLogObject(projectOpened.
                                getProjectDirectory(), workspaceAuthor);
                    }
                } else {
                    Message.print("ObliqueExtension", "Project is already open");
                }

                // Return true
                return true;
            } // Only the name is already in use for a project with the same name or one of the other data
            // Ask for replacement
            else if (resultName != null) {
                Message.print("ObliqueExtension", "Replace Project");
                obliqueViewerManager.openAProject(fileProjectDeclaration);
                return true;
            } // The name and location are not in use, so Add Project without question
            else if (
                    resultName == null && resultLocation == null) {
                Message.print("ObliqueExtension", "Add Project and Open Project");
                Properties properties = new Properties();
                properties.setProperty("ProjectFile", fileProjectDeclaration.getPath());
                ProjectDeclaration declaration = new ProjectDeclaration(projectNamePart, properties);
                Message.print("ObliqueExtension", "Adding declaration");
                obliqueViewerManager.addProject(declaration, true);
                // set configuation for the project, kept by the extension server (none on a
                // standalone desktop)
                if (this.getExtensionServer() != null) {
                    setConfiguration(this.getExtensionServer(), this.getApplication().getServerLogin().getLoginId(),
                            projectNamePart, this.getApplication().getUserLoginName());
                }
                Project projectOpened;
                if ((projectOpened = OpenProject.setProject(this.getExtension(),
                        declaration, false)) != null) {
                    String workspaceAuthor = this.getApplication().getUserLoginName();
                    MappingUtil.
                            writeAddLogObject(projectOpened.
                            getProjectDirectory(), workspaceAuthor);
                }
                return true;
            } else {
                return false;
            }


        } catch (Exception ex) {
            Message.printError("ObliqueExtension", ex, "Error while open Project when drop file.");
            return false;
        }
    }

    @Override
    public boolean dropFile(String absoluteFileName) {
        // Returns false, leaving the drop unhandled, in import-upload mode, for a null name, or
        // for a file not ending in orbit_oblique.oop. Any such project file makes it return true
        // even when opening fails, and in that case a warning dialog with the localized title and
        // text is shown instead. An exception thrown here returns false.
        try {
            if (this.getDesktop().isImportUpload()) {
                // We must not add a project if we are only uploading data
                return false;
            }
            if (absoluteFileName == null) {
                return false;
            }
            if (!absoluteFileName.endsWith("orbit_oblique.oop")) {
                return false;
            }
            Message.print("ObliqueExtension", "Open OBLIQUE Project");
            boolean closingSucceeded;
            if (!(closingSucceeded = this.openProjectFromFile(absoluteFileName))) {
                Message.printError("ObliqueExtension", "The oop file cannot be opened.");
                String tittle = Settings.getLanguage("oblique.open.oop.title",
                        "Open Project");
                String message = Settings.getLanguage("oblique.open.oop.message",
                        "The oop file cannot be opened. Please consult logfile.");
                MessageDialog.showWarningDialog(null, message, tittle);
            }
            return true;
        }
        catch (Exception ex) {
            Message.printError("ObliqueExtension", ex, "Error while drop file.");
            return false;
        }
    }
}
