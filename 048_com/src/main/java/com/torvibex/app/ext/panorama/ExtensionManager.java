package com.torvibex.app.ext.panorama;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.mapping.MappingManager;
import com.torvibex.app.ext.mapping.client.ImagePixelPreferencesListener;
import com.torvibex.app.ext.mapping.client.ImagePixelPreferencesManager;
import com.torvibex.app.ext.mapping.client.MappingPreferencesListener;
import com.torvibex.app.ext.mapping.client.MappingPreferencesManager;
import com.torvibex.app.ext.mapping.client.RearrangeView;
import com.torvibex.app.ext.mapping.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.ext.mapping.metadata.CalculatedInfo;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.underground.UndergroundUtil;
import com.torvibex.app.ext.panorama.client.MappingSidebar;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunGroupStep;
import com.torvibex.app.ext.panorama.project.wizard.OptimizeRunStep;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.underground.UndergroundTab;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.util.mask.MaskParameters;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.AbstractDataSetListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudDataType;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.uif.application.UsesDataSets;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IMappingDownListener;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * An extension for panoramic images.
 */
public final class ExtensionManager extends AbstractExtension implements MappingManager.Context,
        ImagePixelPreferencesListener, MappingPreferencesListener, PanoramaViewer.Context, ProjectManager.Context,
        IPanoramaExtension, AppExtension, UsesDataSets, DataSetList.DropFileExtensionListener, IMappingDownListener,
        ObjectListListener, StandardWizard.Context {
    /**
     * The current user level
     */
    private UserLevel userLevel;
    /**
     * The application
     */
    private Application application;
    /**
     * The extension properties
     */
    private DataKey extensionProperties;
    /**
     * The extension server.
     */
    private I_Service extensionServer;
    /**
     * The extension name
     */
    private String extensionName;
    /**
     * The home directory of the extension.
     */
    private String homeDirectory;
    /**
     * Workspace project file.
     */
    private String workspaceProjectFile;
    /**
     * The extension license.
     */
    private LicenseRequest license;
    /**
     * The mapping manager.
     */
    private MappingManager mappingManager;
    /**
     * The mapping extension.
     */
    private MappingExtension mappingExtension;
    /**
     * The extension configuration (configuration.ini).
     */
    private Properties configuration;
    /**
     * The panorama viewer that allows to see the photos.
     */
    private PanoramaViewer panoramaViewer;
    /**
     * Label containing the name of the current project.
     */
    private JLabel projectLabel;
    /**
     * For tab of main viewer.
     */
    private PluginPanel panoramaTabPanel;
    /**
     * The mapping sidebar.
     */
    private MappingSidebar mappingSidebar;
    /**
     * For sidebar.
     */
    private PluginPanel sidebarPanel;
    /**
     * For underground.
     */
    private UndergroundTab undergroundTab;
    /**
     * For underground tab.
     */
    private PluginPanel undergroundPanel;
    /**
     * The panorama data type (= project file)
     */
    private MoMaDataType momaDataType;
    /**
     * Preferences panel.
     */
    private PluginPanel preferencesPanel;
    /**
     * Wizard to process an existent run.
     */
    private WizardDeclaration optimizeRunWizard;
    /**
     * Wizard to edit an existent run.
     */
    private WizardDeclaration editRunWizard;
    /**
     * Wizard to close an existent run.
     */
    private WizardDeclaration closeRunWizard;
    /**
     * Wizard to process the imagery of an existent run.
     */
    private WizardDeclaration processImageryWizard;
    /**
     * Wizard to process the data of an existent run.
     */
    private WizardDeclaration processDataWizard;
    /**
     * Wizard to edit an existent run group.
     */
    private WizardDeclaration editRunGroupWizard;
    /**
     * Wizard to close an existent run group.
     */
    private WizardDeclaration closeRunGroupWizard;

    /**
     * All fields stay null until createExtension runs, so getters that go through application,
     * mappingManager or homeDirectory fail before then.
     */
    public ExtensionManager() {
    }

    // //////////////////////////////////////
    //
    // Desktop and workspace
    //
    // //////////////////////////////////////

    @Override
    public final UIFDesktop getDesktop() {
        return application.getDesktop();
    }

    public final Workspace getWorkspace() {
        return application.getWorkspace();
    }

    @Override
    public final MappingSidebar getMappingSidebar() {
        return mappingSidebar;
    }

    public final KeyboardManager getKeyboardManager() {
        return getDesktop().getKeyboardManager();
    }

    // ////////////////////////////////
    //
    // Worry about opening a project.
    //
    // ////////////////////////////////

    /**
     * Open a project, non-interactively, from a given path.
     *
     * @param projectFile A path to the project file.
     */
    private void openProject(String projectFile) throws Exception {
        openProjectDataType(projectFile, getOrbitClient());
    }

    /**
     * Create the panorama viewer
     */
    private void createPanoramaViewer() {
        try {
            Message.print("ExtensionManager", "Creating the panorama viewer");
            // What is the license level?
            int licenseLevel = 0;
            // The module id of the license found in createExtension sets the viewer level: 217
            // gives 2 and 256 gives 1. Anything else, including 278 or no license at all, leaves
            // 0. The two checks are independent because an id can match only one of them.
            if (license != null && license.getModuleId().equals("217"))
                licenseLevel = 2;
            if (license != null && license.getModuleId().equals("256"))
                licenseLevel = 1;
            // Create the configuration if not already done
            if (configuration == null) {
                // The child path is resolved under the home directory, so a home of /opt/ext gives
                // /opt/ext/config/configuration.ini. The file is read only once, and a missing or
                // unreadable one becomes an empty Properties, so the viewer never receives null.
                File configFile = new File(homeDirectory, "/config/configuration.ini");
                configuration = Resources.getProperties(configFile.getPath());
                if (configuration == null)
                    configuration = new Properties();
            }
            // Create the viewer
            panoramaViewer = new PanoramaViewer(licenseLevel, this, configuration, null, getDesktop(), this, this);
            // A project file remembered from a workspace load is opened as soon as the viewer
            // exists.
            if (workspaceProjectFile != null)
                openProjectFile(workspaceProjectFile);
            // Build the "select" panel
            JPanel actionPanel1 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
            actionPanel1.add(panoramaViewer.getAction("select"));
            actionPanel1.add(panoramaViewer.getAction("focus"), HorizontalLayout.place(5));
            actionPanel1.add(panoramaViewer.getAction("clear"), HorizontalLayout.place(5));
            // Build the gamma panel
            JPanel actionPanel2 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
            actionPanel2.add(OrbitComponents.createLabel("       "));
            actionPanel2.add(panoramaViewer.getAction("gammaSlider"));
            // The viewer's action panels are emptied before filling, so each holds exactly the
            // panel built here.
            panoramaViewer.getActionPanel1().removeAll();
            panoramaViewer.getActionPanel1().add(actionPanel1);
            panoramaViewer.getActionPanel2().removeAll();
            panoramaViewer.getActionPanel2().add(actionPanel2);
            // Build the project label
            JLabel label = projectLabel = OrbitComponents.createLabel();
            label.setBorder(new EmptyBorder(0, 0, 0, 5));
            panoramaViewer.getActionPanel4().removeAll();
            panoramaViewer.getActionPanel4().add(label);
            // Build the preferences panel
            preferencesPanel = new PluginPanel(this, panoramaViewer.getPreferencesPanel().getComponent())
                    .setShortLabel(getMappingLanguage("preferences.short_label", "MM"))
                    .setLabel(getMappingLanguage("preferences.label", "Mobile Mapping"))
                    .setIcon(getMappingIcon("preferences.icon", Settings.getLanguage("ext_panorama.preferences.icon", "prefs_panorama.png")));
        } catch (Exception e) {
            // Errors are only logged. If the PanoramaViewer constructor throws, panoramaViewer
            // stays null and the lazy getters try again on their next call.
            Message.printError("ExtensionManager", e, "Error while creating the viewer");
        }
    }

    // ////////////////////
    //
    // AppExtension
    //
    // ////////////////////

    /**
     * Create the extension.
     *
     * @param application The application that is responsible for this extension
     */
    public final void createExtension(Application application, I_Service application_server, String extensionName, String extensionDirectory, int userLevel, DataKey extensionProperties, Properties props) throws Exception {
        this.extensionName = extensionName;
        this.application = application;
        this.extensionProperties = extensionProperties;
        Message.print("ExtensionManager", "The properties of the panorama extension are:");
        if (extensionProperties != null)
            extensionProperties.print();
        extensionServer = application_server;
        // The created instance is not kept.
        new ModuleServer(extensionServer);
        homeDirectory = extensionDirectory;
        Message.print("ExtensionManager", "Home directory is " + extensionDirectory);
        // Keep the user level
        this.userLevel = new UserLevel(userLevel);
        Message.print("ExtensionManager", "UserLevel is " + this.userLevel.getName());
        // Get the mapping manager.
        mappingManager = new MappingManager(this.extensionProperties);
        // Find the license of the extension.
        // Try "manager" license 217
        try {
            // Licenses are tried in a fixed order, 217, then 256, then 278, and the first
            // LicenseRequest whose constructor does not throw is kept. Each one passes its own
            // pair of flags to LicenseRestriction, and the later addWizards calls read those flags
            // through canDo. Reordering the attempts changes which license wins when several are
            // present.
            license = new LicenseRequest("217", "Orbit Mobile Mapping", null);
            // Inform the license restrictions
            LicenseRestriction.setLicenseRequest(license, false, true);
            // Finish
            Message.print("ExtensionManager", "Found the 'manager' license of the panorama extension");
        } catch (Exception e) {
            Message.printWarning("ExtensionManager", "Failed to load the 'manager' license of the panorama extension");
            // Try "explorer" license 256
            try {
                license = new LicenseRequest("256", "Orbit Mobile Mapping", null);
                // Inform the license restrictions
                LicenseRestriction.setLicenseRequest(license, true, false);
                // Finish
                Message.print("ExtensionManager", "Found the 'explorer' license of the panorama extension");
            } catch (Exception ee) {
                Message.printWarning("ExtensionManager", "Failed to load the 'explorer' license of the panorama extension");
                // Try "feature extraction" license 278
                try {
                    license = new LicenseRequest("278", "Orbit Mobile Mapping", null);
                    // Inform the license restrictions
                    LicenseRestriction.setLicenseRequest(license, false, false);
                    // Finish
                    Message.print("ExtensionManager", "Found the 'feature extraction' license of the panorama extension");
                } catch (Exception eee) {
                    Message.printWarning("ExtensionManager", "Failed to load the 'feature extraction' license of the panorama extension");
                    // With none of the three licenses, license stays null. That turns
                    // openExtension, closeExtension, loadFromWorkspace and saveToWorkspace into
                    // no-ops, and createPanoramaViewer uses level 0. The viewer is still created
                    // and the listeners below are still registered.
                    license = null;
                }
            }
        }
        // Make the panorama viewer
        if (panoramaViewer == null)
            createPanoramaViewer();
        // Listen for the PanoramaExtension data set being auto-closed.
        application.getOrbitClient().addDataSetListener(new AbstractDataSetListener() {
            @Override
            public void closedDataSet(String dataSetName) {
                // This is called for every closed data set; closedDataSetCheck filters by name.
                closedDataSetCheck(dataSetName);
            }
        });
        // Listen for the downloading of files from clouds.
        getDesktop().getMappingManager().addDownListener(this);
        // Listen for the changed action object.
        getDesktop().getSelectedObjectList().addListener(this);
    }

    /**
     * Open the extension.
     */
    public final void openExtension() throws Exception {
        // Without a license nothing is added. The main tab is built here but added to the tab area
        // only when a project opens. The sidebar is added at once, and the underground panel is
        // added per project by setUndergroundTab.
        if (license != null) {
            // Tell the workspace that we have preferences to show
            getWorkspace().getPreferencePanel().addPanel(preferencesPanel);
            // Create the main tab panel.
            String mainTabName = getMappingLanguage("tab.name", "Mobile Mapping");
            panoramaTabPanel = new PluginPanel(this, panoramaViewer.getComponent()).setLabel(mainTabName);
            // Create the sidebar.
            mappingSidebar = new MappingSidebar(this);
            String sidebarName = getMappingLanguage("sidebar.name", "Mobile Mapping");
            sidebarPanel = new PluginPanel(this, mappingSidebar.getComponent()).setLabel(sidebarName);
            getWorkspace().getSidebarArea().addPanel(sidebarPanel);
            // Create the underground tab.
            undergroundTab = new UndergroundTab(panoramaViewer);
            String undergroundName = Settings.getLanguage("ext_panorama.underground.tab.name", "Underground");
            undergroundPanel = new PluginPanel(this, undergroundTab.getComponent()).setLabel(undergroundName);
            // Fill-in the wizard list.
            WizardGroup defaultGroup = getWorkspace().getDefaultWizardGroup();
            WizardGroup printGroup = getWorkspace().getPrintWizardGroup();
            WizardGroup adminGroup = getWorkspace().getAdministrationWizardGroup();
            addWizards(userLevel, defaultGroup, printGroup, adminGroup);
            // Only the name of the home directory is passed; a home of /opt/ext/panorama gives
            // "panorama".
            MaskParameters.fillUserMaskDirectory(getExtensionHome().getName());
            // Start the task manager.
            if (panoramaViewer != null)
                panoramaViewer.prepareTaskManager();
            // Attach this mapping extension.
            MappingExtension mappingExtension = findMappingExtension();
            // The mapping extension is told to show this extension's component only when it is
            // present.
            if (mappingExtension != null)
                mappingExtension.setExtensionComponentVisible(getMappingType());
            // Listen for drop-file events.
            getDesktop().getDataSetList().addDropFileExtensionListener(this);
            // Listen for preferences changes.
            MappingPreferencesManager.addMappingPreferencesListener(this);
            ImagePixelPreferencesManager.addImagePixelPreferencesListener(this);
        }
    }

    /**
     * Close the extension.
     */
    public final void closeExtension() throws Exception {
        // Panels are removed by owner. Every PluginPanel here was created with this as its owner,
        // so they all go, while the listeners registered earlier stay attached.
        if (license != null) {
            //  Remove the UI elements.
            getWorkspace().getTabArea().removeAll(this);
            getWorkspace().getPreferencePanel().removeAll(this);
            getWorkspace().getSidebarArea().removeAll(this);
        }
    }

    /**
     * Add the wizards to the given groups.
     */
    public final void addWizards(UserLevel userLevel, WizardGroup defaultGroup, WizardGroup printGroup, WizardGroup adminGroup) {
        // There are three layouts. Without import-upload and with merge.admin.operator.procedures
        // set, one mapping group under the default group holds both admin and operator procedures.
        // Without import-upload and without the setting, group procedures go under the default
        // group and run procedures go into a separate group under the administration group. With
        // import-upload, only a reduced run set is added, and only for operators and above.
        if (!getDesktop().isImportUpload()) {
            // A missing or unparsable setting counts as false.
            if (Numbers.getBoolean(Settings.get("merge.admin.operator.procedures", "false"), false)) {
                // a mix of admin and operator procedures
                // A new wizard group for mapping activities.
                WizardGroup mappingGroup = new WizardGroup(getExtensionName(), defaultGroup, getMappingLanguage("operator.wizardgroup.username", "Mobile Mapping"));
                mappingGroup.setMappingGroup(true);
                defaultGroup.add(mappingGroup);
                // A user below operator level still gets this mapping group, with Open Group and
                // Close Group only.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    // Open a mobile mapping run.
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
                    // Add a new run.
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "AddRun", Settings.getLanguage("ext_panorama.run.add.username", "Add Run")));
                    // Import a mobile mapping run
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_RUN)) {
                        mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "ImportRun", Settings.getLanguage("ext_panorama.run.import.username", "Import Run")));
                    }
                    // Import and process a mobile mapping run.
                    optimizeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "OptimizeRun", Settings.getLanguage("ext_panorama.run.optimize.username", "Import & Process Run"));
                    mappingGroup.add(optimizeRunWizard);
                    // Edit a mobile mapping run.
                    editRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "EditRun", Settings.getLanguage("ext_panorama.run.edit.username", "Edit Run"));
                    // The field is assigned even when the license forbids editing and the wizard
                    // is not added to the tree. A non-null wizard field therefore does not mean
                    // the wizard is visible; enableMappingWizards still toggles it.
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.EDIT_RUN))
                        mappingGroup.add(editRunWizard);
                    // Close a mobile mapping run.
                    closeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
                    mappingGroup.add(closeRunWizard);
                    // Remove a mobile mapping run.
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "RemoveRun", Settings.getLanguage("ext_panorama.run.remove.username", "Remove Run")));
                    // Process imagery
                    processImageryWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "ProcessImageryRun", Settings.getLanguage("ext_panorama.run.process.imagery.username", "Process Imagery"));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGES))
                        mappingGroup.add(processImageryWizard);
                    // Process data
                    processDataWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "ProcessDataRun", Settings.getLanguage("ext_panorama.run.process.data.username", "Process Data"));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_DATA))
                        mappingGroup.add(processDataWizard);
                } else if (userLevel.atLeast(UserLevel.OPERATOR)) {
                    // Open a mobile mapping run.
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
                    // Close a mobile mapping run.
                    closeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
                    mappingGroup.add(closeRunWizard);
                }
                // Open a group.
                mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRunGroup", Settings.getLanguage("ext_panorama.project.open.wizard.username", "Open Group")));
                // Create a group.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "CreateRunGroup", Settings.getLanguage("ext_panorama.project.create.username", "Create Group")));
                    // Edit a group.
                    editRunGroupWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "EditRunGroup", Settings.getLanguage("ext_panorama.project.edit.username", "Edit Group"));
                    mappingGroup.add(editRunGroupWizard);
                }
                // Close a group.
                closeRunGroupWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRunGroup", Settings.getLanguage("ext_panorama.project.close.wizard.username", "Close Group"));
                mappingGroup.add(closeRunGroupWizard);
                // Remove a group.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR))
                    mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "RemoveRunGroup", Settings.getLanguage("ext_panorama.project.remove.username", "Remove Group")));
                // Enable the 'mappping' wizards, according to the current project.
                enableMappingWizards();
            } else {
                // An operator has a group wizard.
                // A new wizard group for mapping activities.
                WizardGroup mappingGroup = new WizardGroup(getExtensionName(), defaultGroup, getMappingLanguage("operator.wizardgroup.username", "Mobile Mapping"));
                // In this layout the group wizards are added for every user level, while the run
                // wizards depend on the level below.
                mappingGroup.setMappingGroup(true);
                defaultGroup.add(mappingGroup);
                // Open a group.
                mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRunGroup", Settings.getLanguage("ext_panorama.project.open.wizard.username", "Open Group")));
                // Close a group.
                closeRunGroupWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRunGroup", Settings.getLanguage("ext_panorama.project.close.wizard.username", "Close Group"));
                mappingGroup.add(closeRunGroupWizard);
                // An administrator has extra wizard.
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    // A new wizard group for mapping admin activities.
                    WizardGroup adminMappingGroup = new WizardGroup(getExtensionName(), adminGroup, getMappingLanguage("admin.wizardgroup.username", "Mobile Mapping"));
                    adminMappingGroup.setMappingGroup(true);
                    adminGroup.add(adminMappingGroup);
                    // Open a mobile mapping run.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
                    // Add a new run.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "AddRun", Settings.getLanguage("ext_panorama.run.add.username", "Add Run")));
                    // Import a run
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_RUN)) {
                        adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "ImportRun", Settings.getLanguage("ext_panorama.run.import.username", "Import Run")));
                    }
                    // Import and process a run.
                    optimizeRunWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "OptimizeRun", Settings.getLanguage("ext_panorama.run.optimize.username", "Import & Process Run"));
                    adminMappingGroup.add(optimizeRunWizard);
                    // Edit a mobile mapping run.
                    editRunWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "EditRun", Settings.getLanguage("ext_panorama.run.edit.username", "Edit Run"));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.EDIT_RUN))
                        adminMappingGroup.add(editRunWizard);
                    // Close a mobile mapping run.
                    closeRunWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
                    adminMappingGroup.add(closeRunWizard);
                    // Remove a run.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "RemoveRun", Settings.getLanguage("ext_panorama.run.remove.username", "Remove Run")));
                    // Process imagery
                    processImageryWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "ProcessImageryRun", Settings.getLanguage("ext_panorama.run.process.imagery.username", "Process Imagery"));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGES))
                        adminMappingGroup.add(processImageryWizard);
                    // Process data
                    processDataWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "ProcessDataRun", Settings.getLanguage("ext_panorama.run.process.data.username", "Process Data"));
                    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_DATA))
                        adminMappingGroup.add(processDataWizard);
                    // Create a group.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "CreateRunGroup", Settings.getLanguage("ext_panorama.project.create.username", "Create Group")));
                    // Edit a run group.
                    editRunGroupWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "EditRunGroup", Settings.getLanguage("ext_panorama.project.edit.username", "Edit Group"));
                    adminMappingGroup.add(editRunGroupWizard);
                    // Remove a group.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "RemoveRunGroup", Settings.getLanguage("ext_panorama.project.remove.username", "Remove Group")));
                } else if (userLevel.atLeast(UserLevel.OPERATOR)) {
                    // A new wizard group for mapping admin activities.
                    WizardGroup adminMappingGroup = new WizardGroup(getExtensionName(), adminGroup, getMappingLanguage("admin.wizardgroup.username", "Mobile Mapping"));
                    adminMappingGroup.setMappingGroup(true);
                    adminGroup.add(adminMappingGroup);
                    // Open a mobile mapping run.
                    adminMappingGroup.add(new WizardDeclaration(getExtensionName(), adminMappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
                    // Close a mobile mapping run.
                    closeRunWizard = new WizardDeclaration(getExtensionName(), adminMappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
                    adminMappingGroup.add(closeRunWizard);
                }
                // Enable the 'mappping' wizards, according to the current project.
                enableMappingWizards();
            }
        } else if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
            // Import-upload: a reduced set of run procedures.
            WizardGroup mappingGroup = new WizardGroup(getExtensionName(), defaultGroup, getMappingLanguage("operator.wizardgroup.username", "Mobile Mapping"));
            // Import-upload administrators get no Remove Run, no Process Data and no group
            // wizards. Users below operator get no mapping group at all.
            mappingGroup.setMappingGroup(true);
            defaultGroup.add(mappingGroup);
            // Open a mobile mapping run.
            mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
            // Add a new run.
            mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "AddRun", Settings.getLanguage("ext_panorama.run.add.username", "Add Run")));
            // Import a mobile mapping run
            if (LicenseRestriction.canDo(LicenseRestriction.Task.IMPORT_RUN)) {
                mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "ImportRun", Settings.getLanguage("ext_panorama.run.import.username", "Import Run")));
            }
            // Import and process a mobile mapping run.
            optimizeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "OptimizeRun", Settings.getLanguage("ext_panorama.run.optimize.username", "Import & Process Run"));
            mappingGroup.add(optimizeRunWizard);
            // Edit a mobile mapping run.
            editRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "EditRun", Settings.getLanguage("ext_panorama.run.edit.username", "Edit Run"));
            if (LicenseRestriction.canDo(LicenseRestriction.Task.EDIT_RUN))
                mappingGroup.add(editRunWizard);
            // Close a mobile mapping run.
            closeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
            mappingGroup.add(closeRunWizard);
            // Process imagery
            processImageryWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "ProcessImageryRun", Settings.getLanguage("ext_panorama.run.process.imagery.username", "Process Imagery"));
            if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_IMAGES))
                mappingGroup.add(processImageryWizard);
            // Enable the 'mappping' wizards, according to the current project.
            enableMappingWizards();
        } else if (userLevel.atLeast(UserLevel.OPERATOR)) {
            WizardGroup mappingGroup = new WizardGroup(getExtensionName(), defaultGroup, getMappingLanguage("operator.wizardgroup.username", "Mobile Mapping"));
            mappingGroup.setMappingGroup(true);
            defaultGroup.add(mappingGroup);
            // Open a mobile mapping run.
            mappingGroup.add(new WizardDeclaration(getExtensionName(), mappingGroup, "OpenRun", Settings.getLanguage("ext_panorama.run.open.wizard.username", "Open Run")));
            // Close a mobile mapping run.
            closeRunWizard = new WizardDeclaration(getExtensionName(), mappingGroup, "CloseRun", Settings.getLanguage("ext_panorama.run.close.username", "Close Run"));
            mappingGroup.add(closeRunWizard);
            // Enable the 'mappping' wizards, according to the current project.
            enableMappingWizards();
        }
    }

    /**
     * Decide which wizards should be enabled, according to the current project.
     */
    private void enableMappingWizards() {
        // Every tracked wizard is disabled first and then enabled again from the current project.
        // With no project they all stay disabled. A group project enables only Edit Group and
        // Close Group, and a run enables only the run wizards.
        try {
            Message.print("ExtensionManager", "Enable/disable the 'mapping' wizards");
            // Disable the 'mapping' wizards.
            if (optimizeRunWizard != null)
                optimizeRunWizard.setEnabled(false);
            if (editRunWizard != null)
                editRunWizard.setEnabled(false);
            if (closeRunWizard != null)
                closeRunWizard.setEnabled(false);
            if (processImageryWizard != null)
                processImageryWizard.setEnabled(false);
            if (processDataWizard != null)
                processDataWizard.setEnabled(false);
            if (editRunGroupWizard != null)
                editRunGroupWizard.setEnabled(false);
            if (closeRunGroupWizard != null)
                closeRunGroupWizard.setEnabled(false);
            // Is there a current project?
            if (momaDataType == null || momaDataType.getProject() == null)
                return;
            Project project = momaDataType.getProject();
            // Enable the 'mapping' wizards for a group
            if (project.getType() instanceof GroupProject) {
                if (editRunGroupWizard != null)
                    editRunGroupWizard.setEnabled(true);
                if (closeRunGroupWizard != null)
                    closeRunGroupWizard.setEnabled(true);
            } else {
                // a project/run
                // Process an existent run.
                if (optimizeRunWizard != null)
                    optimizeRunWizard.setEnabled(OptimizeRunStep.hasOptimizeObjects(project));
                if (editRunWizard != null)
                    editRunWizard.setEnabled(true);
                if (closeRunWizard != null)
                    closeRunWizard.setEnabled(true);
                if (processImageryWizard != null) {
                    // Version 1 projects never get Process Imagery. Later versions need at least
                    // one Panorama or Planar data set.
                    if (project.isVersion1()) {
                        processImageryWizard.setEnabled(false);
                    } else {
                        I_DataSet pano = project.getDataSet("Panorama");
                        I_DataSet planar = project.getDataSet("Planar");
                        if (pano == null && planar == null)
                            processImageryWizard.setEnabled(false);
                        else
                            processImageryWizard.setEnabled(true);
                    }
                }
                if (processDataWizard != null) {
                    I_DataSet pc = project.getDataSet("PointCloud");
                    I_DataSet pano = project.getDataSet("Panorama");
                    I_DataSet planar = project.getDataSet("Planar");
                    // Process Data needs at least one of the PointCloud, Panorama or Planar data
                    // sets.
                    if (pc != null || pano != null || planar != null)
                        processDataWizard.setEnabled(true);
                    else
                        processDataWizard.setEnabled(false);
                }
            }
        } catch (Exception e) {
            // An exception is only logged, so the wizards keep whatever mixed enabled state was
            // reached when it happened.
            Message.printError("ExtensionManager", e, "Error while enabled/disabled the 'mapping' wizards");
        }
    }

    @Override
    public final String getExtensionName() {
        return extensionName;
    }

    // ////////////////////////////
    // //
    // Workspace related methods //
    // //
    // ////////////////////////////

    /**
     * Load from files
     */
    public final void loadFromWorkspace(String workspaceFile, DataKey workspaceFileData) {
        if (license == null)
            return;
        // Any open project is closed and the remembered file cleared before reading. A file from
        // the previous workspace is therefore never reopened, even when the new data is null or
        // lacks this extension's key.
        closeCurrentProject();
        workspaceProjectFile = null;
        // Get the data.
        if (workspaceFileData == null)
            return;
        DataKey projectData = workspaceFileData.getChild(mappingManager.getWorkspaceName());
        if (projectData == null)
            return;
        // Find the project file.
        DataKey keyProjectFile = projectData.getChild("ProjectFile");
        if (keyProjectFile != null) {
            String fileName = keyProjectFile.getValue();
            if (fileName != null) {
                fileName = fileName.trim();
                // The trimmed name is used only to reject blank entries; the untrimmed value is
                // what gets resolved against the workspace file.
                if (fileName.length() > 0) {
                    workspaceProjectFile = application.makeAbsoluteFromWorkspace(workspaceFile, keyProjectFile.getValue());
                }
            }
        }
        Message.print("ExtensionManager", mappingManager.getWorkspaceName() + " : Workspace project file = " + workspaceProjectFile);
        if (workspaceProjectFile != null) {
            // Open the project directly.
            openProjectFile(workspaceProjectFile);
            // openProjectFile only logs its failures, so the data type and project are checked
            // before the name is shown.
            if (momaDataType != null) {
                Project project = momaDataType.getProject();
                if (project != null) {
                    // Show the project name.
                    setProjectName(project.getDeclaration().getName());
                }
            }
        }
        // Show the dataset objects.
        DataKey keyDatasetsVisible = projectData.getChild("DataSetsVisibleExtension");
        if (keyDatasetsVisible != null) {
            String datasetsVisibleExt = keyDatasetsVisible.getValue();
            if (datasetsVisibleExt != null) {
                panoramaViewer.getObjectOverlayUpdater().setDataSetsVisibleExtension(datasetsVisibleExt);
            }
        }
    }

    /**
     * Save to files
     */
    public final void saveToWorkspace(String workspaceFile, DataKey workspaceFileData) {
        // Saving only happens with a license. The project file is written relative to the
        // workspace file and only while a project is open; without it, a later load opens nothing.
        if (license == null)
            return;
        // Find it.
        DataKey projectData = workspaceFileData.getChild(mappingManager.getWorkspaceName());
        // An existing entry for this workspace name is reused, and one is created only when
        // absent.
        if (projectData == null)
            projectData = workspaceFileData.addChild(new DataKey(mappingManager.getWorkspaceName(), ""));
        // Save the project file.
        Project project = (momaDataType == null) ? null : momaDataType.getProject();
        if (project != null) {
            File projectFile = project.getProjectFile();
            String fileName = projectFile.getPath();
            fileName = application.makeRelativeToWorkspace(workspaceFile, fileName);
            projectData.addChild(new DataKey("ProjectFile", "" + fileName));
        }
        // Save the datasets visible extension.
        String datasetsVisibleExt = panoramaViewer.getObjectOverlayUpdater().getDataSetsVisibleExtension();
        if (datasetsVisibleExt != null) {
            projectData.addChild(new DataKey("DataSetsVisibleExtension", datasetsVisibleExt));
        }
    }

    // //////////////////////////////////////
    //
    // Communication with the container.
    //
    // //////////////////////////////////////

    public final Object getComponent(String key) {
        // Only the key "ViewerGroup" is answered; key must not be null.
        if (key.equals("ViewerGroup")) {
            return panoramaViewer;
        }
        return null;
    }

    public final Object doAction(String key, Object... args) throws Exception {
        // The key is handed to the sidebar check together with this extension's sidebar panel, and
        // args is not read.
        return DefaultSideBarArea.checkAction(key, getWorkspace(), sidebarPanel);
    }

    public final void activateWizard(String wizardName) {
        // Only the wizards kept in fields and toggled by enableMappingWizards are checked for
        // isEnabled before running. The others always run, and unknown names are ignored.
        // wizardName must not be null.
        if (wizardName.equals("OpenRun")) {
            panoramaViewer.openRun();
        } else if (wizardName.equals("CloseRun")) {
            // close a mobile mapping run.
            if (closeRunWizard != null && closeRunWizard.isEnabled()) {
                panoramaViewer.closeRun();
            }
        } else if (wizardName.equals("ImportRun")) {
            // import a mobile mapping run.
            panoramaViewer.importRun();
        } else if (wizardName.equals("AddRun")) {
            // add a new run
            panoramaViewer.addRun(null);
        } else if (wizardName.equals("OptimizeRun")) {
            // import and processs a mobile mapping run.
            if (optimizeRunWizard != null && optimizeRunWizard.isEnabled()) {
                panoramaViewer.optimizeRun();
            }
        } else if (wizardName.equals("EditRun")) {
            // edit a mobile mapping run.
            panoramaViewer.editRun(false, null, false);
        } else if (wizardName.equals("RemoveRun")) {
            // remove a mobile mapping run.
            panoramaViewer.removeRun();
        } else if (wizardName.equals("ProcessImageryRun")) {
            // process imagery
            if (processImageryWizard != null && processImageryWizard.isEnabled()) {
                panoramaViewer.processImageryRun();
            }
        } else if (wizardName.equals("ProcessDataRun")) {
            // process data
            if (processDataWizard != null && processDataWizard.isEnabled()) {
                panoramaViewer.processDataRun();
            }
        } else if (wizardName.equals("CreateRunGroup")) {
            // create a group.
            panoramaViewer.createRunGroup();
        } else if (wizardName.equals("EditRunGroup")) {
            // edit a group.
            panoramaViewer.editRunGroup();
        } else if (wizardName.equals("RemoveRunGroup")) {
            // remove a group.
            panoramaViewer.removeRunGroup();
        } else if (wizardName.equals("OpenRunGroup")) {
            // open a group.
            panoramaViewer.openRunGroup();
        } else if (wizardName.equals("CloseRunGroup")) {
            //  close a group.
            if (closeRunGroupWizard != null && closeRunGroupWizard.isEnabled()) {
                panoramaViewer.closeRunGroup();
            }
        }
    }

    @Override
    public final void openWizard(String wizardName, String wizardStep) {
        activateWizard(wizardName);
        // The only step handled is Template of ProcessDataRun; any other step is ignored after the
        // wizard is activated.
        if (wizardStep != null) {
            // show the template step, if the wizard step is 'Template'
            if (wizardName.equals("ProcessDataRun") && wizardStep.equals("Template")) {
                panoramaViewer.showTemplateStep();
            }
        }
    }


    /**
     * Set the project label
     *
     * @param label The project label.
     */
    public final void setProjectLabel(String label) {
        // projectLabel exists only after createPanoramaViewer. A label change recomputes which
        // wizards are enabled, and the tree is repainted so the change shows.
        projectLabel.setText(label);
        // Disable/enable the 'mapping' wizards, according to the current project type (project/group).
        enableMappingWizards();
        getWorkspace().repaintWizardTree();
    }

    // //////////////////////////////////////
    //
    // Panorama viewer
    //
    // //////////////////////////////////////

    /**
     * Return the PanoramaViewer, creating it if need be.
     */
    private PanoramaViewer ensurePanoramaViewer() {
        // This may still return null if createPanoramaViewer failed.
        if (panoramaViewer == null)
            createPanoramaViewer();
        return panoramaViewer;
    }

    /**
     * Open the given project file.
     */
    private void openProjectFile(String projectFile) {
        try {
            // Close any open project.
            Project project;
            // Reopening the file of the current project does nothing. Paths are compared as given
            // and case-insensitively, so "C:\Runs\a.omr" and "c:\runs\A.OMR" match, but a relative
            // and an absolute path to the same file do not.
            if (momaDataType != null && ((project = momaDataType.getProject()) != null)) {
                if (project.getProjectFile().getPath().equalsIgnoreCase(projectFile))
                    return;
                // The old project is torn down in this order: viewers closed, group closed, field
                // cleared, listeners told, components refreshed. Only then is the new project
                // opened, because openProjectDataType overwrites the field without closing
                // anything.
                panoramaViewer.closeAllViewers();
                momaDataType.closeGroup();
                momaDataType = null;
                panoramaViewer.informProjectListeners();
                panoramaViewer.enabledComponents();
            }
            openProject(projectFile);
        } catch (Exception e) {
            // A failure is only logged, so after this call momaDataType may be null or may still
            // be the previous project.
            Message.printError("ExtensionManager", e, "Error while opening project '" + projectFile + "'");
        }
    }

    /**
     * Close the current project.
     */
    private void closeCurrentProject() {
        // Nothing happens when there is no project or the project has no file; projectFile is read
        // only for that test.
        try {
            Project project = getProject();
            File projectFile = null;
            if (project == null || (projectFile = project.getProjectFile()) == null)
                return;
            Message.print("ExtensionManager", "Closing the current project");
            panoramaViewer.closeCurrentProject();
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Error while closing project");
        }
    }

    /**
     * If the PanoramaExtension dataset has been closed automatically,
     * we must close the current panorama project.
     *
     * @param datasetName The name of the closed dataset.
     */
    protected final void closedDataSetCheck(String datasetName) {
        // Only the Panorama data set of the current project triggers a close, matched by name
        // without case. Any other closed data set is ignored.
        if (momaDataType != null) {
            I_DataSet pano = null;
            try {
                // A failure looking up the data set is logged and treated as no match, so nothing
                // is closed.
                pano = momaDataType.getProject().getType().getDataSet("Panorama");
            } catch (Exception e) {
                Message.printError("ExtensionManager", e, "Error while getting dataset");
            }
            if (pano != null && pano.getDataSetName().equalsIgnoreCase(datasetName)) {
                Message.printWarning("ExtensionManager", "The panorama photo dataset has been closed, so we close the current project/run");
                panoramaViewer.closeAllViewers();
                closeProjectDataType();
            }
        }
    }

    /**
     * Show a wizard or a sequence of wizards.
     *
     * @param wizard  The wizard to be shown.
     * @param finally_show_this The component to be shown, within this wizard (or null).
     */
    @Override
    public final void showWizard(StandardWizard wizard, JComponent finally_show_this) {
        // A null component means the wizard closed. The catalog must be told about the wizard
        // still held by the workspace before that wizard is cleared.
        if (finally_show_this == null) {
            // Close all the wizards.
            if (panoramaViewer != null)
                panoramaViewer.informCatalogWhenClosingWizard(getWorkspace().getWizard());
            getWorkspace().setWizard(null);
            // Navigation keystrokes are removed for the closing wizard, mirroring their
            // registration when a wizard is shown.
            NavigationKeystrokeWizard.removeKeystrokes(getKeyboardManager(), wizard.getNavigationComponent());
        } else {
            // Wizard not closed.
            getWorkspace().setWizard(wizard);
            // Register some keys for the navigation buttons.
            NavigationKeystrokeWizard.addKeystrokes(getKeyboardManager(), wizard.getNavigationComponent());
        }
    }

    /**
     * True if this wizard is being shown within the main window (not within a separate window).
     */
    @Override
    public final boolean isShowingWizard(StandardWizard wizard, JComponent parent) {
        // Only identity with the workspace wizard counts; parent is ignored.
        if (getWorkspace().getWizard() == wizard)
            return true;
        return false;
    }

    /**
     * Intentionally empty; the width request is ignored.
     */
    public final void setExtendedWizardWidth(StandardWizard wizard, int width) {
    }

    @Override
    public final Application getApplication() {
        return application;
    }

    @Override
    public final I_Service getExtensionServer() {
        return extensionServer;
    }

    @Override
    public final File getExtensionHome() {
        // A new File is built on every call from homeDirectory, which is null before
        // createExtension.
        return new File(homeDirectory);
    }

    @Override
    public final void showObjectInspector(PanoramaViewer viewer) {
        // An inspector window is shown only if one already exists; none is created here.
        ObjectInspector inspector = getDesktop().getObjectInspector();
        if (inspector != null) {
            if (inspector.getWindow() != null) {
                inspector.getWindow().getWindow().setVisible(true);
            }
        }
    }

    @Override
    public final I_ViewportComponent getMainViewportComponent(PanoramaViewer viewer) {
        return application.getViewManager().getViewportComponent();
    }

    @Override
    public final DataSetEditor getDataSetEditor(PanoramaViewer viewer) {
        return getDesktop().getDataSetEditor();
    }

    @Override
    public final I_DataSet[] getSelectionDataSets(PanoramaViewer viewer) {
        // Get the standard function group.
        StandardFunctionGroup standard = getDesktop().getStandardFunctionGroup();
        // An empty array, never null, is returned when there is no standard function group or
        // select function.
        if (standard == null)
            return new I_DataSet[0];
        // Get the selection function.
        SelectFunction select = standard.getSelectFunction();
        if (select == null)
            return new I_DataSet[0];
        // Get the group of data sets.
        DataSetItem[] dataSets = select.getSelectionDataSets();
        I_DataSet[] result = new I_DataSet[dataSets.length];
        for (int i = 0; i < dataSets.length; i++)
            result[i] = dataSets[i].getDataSet();
        return result;
    }

    @Override
    public final boolean customizeNewObject(PanoramaViewer viewer, I_DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object, PointMeasurement measurement) {
        // New objects are accepted unchanged.
        return true;
    }

    @Override
    public final boolean requestSnapshot(PanoramaViewer viewer, Viewer viewPanel) {
        // Snapshot requests and measuring are not handled by this context.
        return false;
    }

    @Override
    public final boolean measure(PanoramaViewer viewer) {
        return false;
    }

    @Override
    public final boolean isMeasuring(PanoramaViewer viewer) {
        return false;
    }

    @Override
    public final File getProductionRootDirectory() {
        // No production root directory is provided.
        return null;
    }

    /**
     * Open the project file with the given path, and create a new panorama project type.
     *
     * @param projectFile The given project file.
     * @param client I_OrbitClient containing the data sets to be opened.
     * @return The panorama project type.
     */
    @Override
    public final MoMaDataType openProjectDataType(String projectFile, I_OrbitClient client) throws Exception {
        // The client argument is not read here. If openProject throws, momaDataType keeps its
        // previous value.
        momaDataType = MoMaDataType.openProject(projectFile, application, extensionServer, extensionName, this, panoramaViewer);
        // Don't show the close button of the photos.
        momaDataType.getPanoramaRenderParameters().setShowCloseButton(false);
        // By default, don't show the point cloud
        momaDataType.getPointCloudRenderParameters().setVisible(false);
        // Use the viewer's default for filling the depth buffer
        momaDataType.getPointCloudRenderParameters().setFillDepthBuffer(panoramaViewer.getFillDepthBufferDefault());
        // Vertical offset range of the object overlay.
        double vertical_delta_min = Numbers.getDouble(momaDataType.getProject().getProjectProperties().getProperty("data2d.overlay.min.offset"), -5.0);
        // Missing or unparsable offsets default to -5.0 and 5.0. For example,
        // data2d.overlay.min.offset=-2.5 with no max gives the range -2.5 to 5.0. The two values
        // are not checked against each other.
        double vertical_delta_max = Numbers.getDouble(momaDataType.getProject().getProjectProperties().getProperty("data2d.overlay.max.offset"), 5.0);
        // The tab is added and listeners are told only after the data type and its render
        // parameters are set. setUndergroundTab below reads momaDataType, so it must come after
        // the assignment.
        panoramaViewer.getObjectOverlayParameters().setVerticalOffsetRange(vertical_delta_min, vertical_delta_max);
        // Add a tab.
        getWorkspace().getTabArea().addPanel(panoramaTabPanel);
        // Tell the panorama viewer that there's a new project.
        panoramaViewer.informProjectListeners();
        // The viewer has changed. It must update its components.
        panoramaViewer.enabledComponents();
        // Set the measure control panel for the project.
        panoramaViewer.setMeasureControlPanel(momaDataType.getProject());
        // Show the underground tab, if need be.
        setUndergroundTab();
        // List the images that have been erased.
        ManageImagesAtConsolidation manageImagesAtConsolidation = panoramaViewer.getManageImagesAtConsolidation();
        if (manageImagesAtConsolidation != null) {
            manageImagesAtConsolidation.fillInTheListWithDeletedImages();
        }
        PixelsManager.setImagePixelConfigFiles(momaDataType.getProject(), getExtensionHome());

        return momaDataType;
    }

    /**
     * Close the project associated with this project type.
     * Close the underlying project directory, and remove the project type.
     */
    @Override
    public final void closeProjectDataType() {
        // closeGroup errors are logged, and the field is cleared anyway, so a failed close never
        // leaves a project current.
        if (momaDataType != null) {
            Message.print("ExtensionManager", "Closing project '" + momaDataType.getProject().getProjectFileName() + "'");
            try {
                // Close the underlying project directory.
                momaDataType.closeGroup();
            } catch (Exception e) {
                Message.printError("ExtensionManager", e, "Error while closing project");
            }
            // Remove the project type
            momaDataType = null;
        }
        // The tab removal, listener notice and mapping manager notice run whenever the viewer
        // exists, even when no project was open.
        if (panoramaViewer != null) {
            // Remove the tab
            getWorkspace().getTabArea().removePanel(panoramaTabPanel);
            // Tell the panorama viewer that the project has closed.
            panoramaViewer.informProjectListeners();
            // We need to tell the mapping manager that the current project was closed.
            getDesktop().getMappingManager().projectClosed(getMappingType());
            // The viewer has changed. It must update its components.
            panoramaViewer.enabledComponents();
        }
    }

    /**
     * Return the panorama data type of the current project.
     */
    @Override
    public final MoMaDataType getProjectDataType() {
        return momaDataType;
    }

    /**
     * Get the project manager for the current project, if any.
     *
     * @return The project manager, or null.
     */
    @Override
    public final ProjectManager getProjectManager() {
        // null means no project is open.
        if (momaDataType == null)
            return null;
        else
            return momaDataType.getProject().getManager();
    }

    /**
     * Return the current project, if any.
     *
     * @return The project.
     */
    @Override
    public final Project getProject() {
        if (momaDataType == null)
            return null;
        else
            return momaDataType.getProject();
    }

    /**
     * Return the main tab panel.
     *
     * @return A component that display the main form of the panorama.
     */
    @Override
    public final PluginPanel getPanoramaTab() {
        return panoramaTabPanel;
    }

    @Override
    public final void addDataSet(String dataSetName, String resourceName) throws Exception {
        // This overload registers only the data set name; resourceName is not used.
        ResourceBrowser workspace = getDesktop().getResourceBrowser();
        workspace.getWorkspaceList().add(new Resource(dataSetName));
    }

    @Override
    public final void addDataSet(String dataSetName, String resourceName, DataSetLocation dataSetLocation, String userName, String password, String driver) throws Exception {
        // connect to the dataset server, if need be
        if (dataSetLocation != null) {
            // A data set server is opened only when none is known for the location, and the
            // credentials are used only then. A null location skips the connection.
            DataSetGroup dataSetGroup = getDesktop().getOrbitClient().findDataSetServer(dataSetLocation);
            if (dataSetGroup == null) {
                Message.print("ExtensionManager", "Connecting to dataset server " + dataSetLocation);
                getDesktop().getOrbitClient().openDataSetServer(dataSetLocation, userName, password, driver);
            }
        }
        // remember the data set, using the resource name (not the data set name)
        ResourceBrowser workspace = getDesktop().getResourceBrowser();
        // The resource is listed under resourceName, with the data set name stored alongside it.
        workspace.getWorkspaceList().add(new Resource(resourceName, "", "", dataSetName, new ResourceLocation(dataSetLocation)));
    }

    @Override
    public final void setProjectName(String projectName) {
        setProjectLabel(projectName);
    }

    @Override
    public final DataKey getExtensionProperties() {
        return extensionProperties;
    }

    @Override
    public final void showPanoramaPreferencesPanel() {
        getWorkspace().getPreferencePanel().showPanel(preferencesPanel);
    }

    // ///////////////////////////////
    //
    // Mapping extension
    //
    // ///////////////////////////////

    /**
     * Find the mapping extension, if any.
     *
     * @return A mapping extension, or null
     */
    private MappingExtension findMappingExtension() {
        // A found extension is cached. When none exists, the lookup and the warning repeat on
        // every call.
        if (mappingExtension == null) {
            // Find it in the application
            mappingExtension = getApplication().findExtension(MappingExtension.class);
            if (mappingExtension == null) {
                Message.printWarning("ExtensionManager", "No 'Mapping Extension'");
            }
        }
        return mappingExtension;
    }

    /**
     * Test if this is the primary mapping extension.
     *
     * @return True if the mapping extension exist, and has chosen this mapping extension as its
     * default mapping extension.
     */
    private boolean isPrimaryMappingExtension() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        // Test the type
        String defaultType = mappingExtension.getDefaultExtension();
        // This extension is primary only when the mapping extension names this extension's mapping
        // type as its default.
        if (defaultType != null && defaultType.equals(getMappingType()))
            return true;
        return false;
    }

    @Override
    public final boolean canSyncViews() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canSyncViews();
    }

    @Override
    public final boolean canSyncMaps() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canSyncMaps();
    }

    @Override
    public final boolean canFollowZoom() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canFollowZoom();
    }

    @Override
    public final boolean canForceEqualZoom() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canForceEqualZoom();
    }

    @Override
    public final String showViewsInTab() {
        MappingExtension mappingExtension = findMappingExtension();
        // Without a mapping extension, views are laid out horizontally.
        if (mappingExtension == null)
            return "horizontal";
        return mappingExtension.showViewsInTab();
    }

    @Override
    public final boolean canDisplayViewingDirection() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canDisplayViewingDirection();
    }

    @Override
    public final boolean canRearrangeViews() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.canRearrangeViews();
    }

    @Override
    public final void setRearrangeViews(ArrayList<RearrangeView> rearrangeViews) {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension != null)
            mappingExtension.setRearrangeViews(getMappingType(), rearrangeViews);
    }

    @Override
    public final void setMaximizeOrRestoreView(Component view) {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension != null)
            mappingExtension.setMaximizeOrRestoreView(view);
    }

    @Override
    public final boolean isRearrangeViewsMaximized() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension != null)
            return mappingExtension.isRearrangeViewsMaximized();
        return false;
    }

    @Override
    public final JButton getReattachButton() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension != null)
            return mappingExtension.getReattachButton();
        return null;
    }

    @Override
    public final boolean showImagePixels() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.showImagePixels();
    }

    @Override
    public final boolean showTagsImagePixels() {
        MappingExtension mappingExtension = findMappingExtension();
        // Without a mapping extension, tags are shown, unlike the other show flags, which default
        // to false.
        if (mappingExtension == null)
            return true;
        return mappingExtension.showTagsImagePixels();
    }

    @Override
    public final Color getImagePixelColor() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return ImagePixelPreferencesManager.DEFAULT_IMAGE_PIXEL_COLOR;
        return mappingExtension.getImagePixelColor();
    }

    @Override
    public final boolean showSegmentations() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.showSegmentations();
    }

    @Override
    public final Color getSegmentationColor() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return ImagePixelPreferencesManager.DEFAULT_SEGMENTATION_COLOR;
        return mappingExtension.getSegmentationColor();
    }

    @Override
    public final double getSegmentationTransparency() {
        MappingExtension mappingExtension = findMappingExtension();
        // Without a mapping extension, segmentation transparency is 0.2.
        if (mappingExtension == null)
            return 0.2;
        return mappingExtension.getSegmentationTransparency();

    }

    @Override
    public final boolean isBlurAndEraseExtensionAvailable() {
        MappingExtension mappingExtension = findMappingExtension();
        if (mappingExtension == null)
            return false;
        return mappingExtension.isBlurringAvailable();
    }

    /**
     * Get the orbit client through which to open or find any data sets.
     *
     * @return The orbit client.
     */
    @Override
    public final I_OrbitClient getOrbitClient() {
        return getDesktop().getViewport().getOrbitClient();
    }

    /**
     * Add a dataset from the resource name, whatever the resource (folder/database tables...)
     *
     * @param project The project.
     * @param dataSetName The dataset name.
     * @param resourceName A descriptive name/label of the dataset to add.
     * @return The opened dataset, or null.
     * @throws Exception
     */
    @Override
    public final I_DataSet addDataSet(Project project, String dataSetName, String resourceName) throws Exception {
        // Open it within the application
        addDataSet(dataSetName, resourceName);
        // Return it.
        return getOrbitClient().findDataSet(dataSetName);
    }

    @Override
    public final ServerLogin getServerLogin() {
        return application.getServerLogin();
    }

    @Override
    public final MoMaDataType getMoMaDataType() {
        // This always returns null; the current data type is reached through getProjectDataType.
        return null;
    }

    @Override
    public final IPanoramaViewer getPanoramaViewer() {
        // The viewer is created lazily and may still be null if creation fails.
        if (panoramaViewer == null)
            createPanoramaViewer();
        return panoramaViewer;
    }

    /**
     * True if a data set has been opened within the project.
     *
     * @param name The name of the data set.
     * @return True/false.
     */
    public final boolean hasOpenedDataSet(String name) {
        // false when no project is open.
        if (momaDataType == null)
            return false;
        if (momaDataType.hasOpenedDataSet(name))
            return true;
        return false;
    }

    /**
     * True if the objects of the given data set are visible in the viewers.
     *
     * @param dataSetName The name of the data set.
     * @return True/false.
     */
    public final boolean isDataSetVisible(String dataSetName) {
        return panoramaViewer.getObjectOverlayUpdater().isDataSetVisible(dataSetName);
    }

    /**
     * Set if the objects of the given data set are visible or invisible in the photo viewers.
     *
     * @param dataSetName The name of the data set to show or hide.
     * @param show True/false.
     */
    public final void setDataSetVisible(String dataSetName, boolean show) {
        panoramaViewer.getObjectOverlayUpdater().setDataSetVisible(dataSetName, show);
    }

    /**
     * Register the data set extensions of the given data set in the application.
     *
     * @param dataSetName The name of the data set.
     * @param show True/false.
     */
    public final void setDataSetVisibleInApplication(String dataSetName, boolean show) {
        // The show flag is not read; the data set extensions are registered either way.
        getDesktop().getDataSetList().setDataSetExtensions(application, dataSetName);
    }

    /**
     * Return the mapping type of this mapping extension.
     *
     * @return The mapping type.
     */
    @Override
    public final String getMappingType() {
        return mappingManager.getMappingType();
    }

    /**
     * Describe the mapping type of this mapping extension.
     *
     * @return The description of the mapping type.
     */
    @Override
    public final String getMappingDescription() {
        return mappingManager.getMappingDescription();
    }

    /**
     * Return the package name of the mapping.
     *
     * @return The package name.
     */
    @Override
    public final String getPackageName() {
        return mappingManager.getPackageName();
    }

    /**
     * True if this is mobile mapping.
     *
     * @return boolean.
     */
    @Override
    public final boolean isMobileMapping() {
        return mappingManager.isMobileMapping();
    }

    /**
     * True if this is UAS mapping.
     *
     * @return boolean.
     */
    @Override
    public final boolean isUASMapping() {
        return mappingManager.isUASMapping();
    }

    /**
     * True if this is indoor mapping.
     *
     * @return boolean.
     */
    @Override
    public final boolean isIndoorMapping() {
        return mappingManager.isIndoorMapping();
    }

    /**
     * Returns true if this is oblique mapping.
     *
     * @return boolean.
     */
    @Override
    public final boolean isObliqueMapping() {
        return mappingManager.isObliqueMapping();
    }

    /**
     * True if this is terrestrial mapping.
     *
     * @return boolean.
     */
    @Override
    public final boolean isTerrestrialMapping() {
        return mappingManager.isTerrestrialMapping();
    }

    @Override
    public final String getMappingLanguage(String key, String defaultValue) {
        // This relies on mappingManager, which createExtension builds before creating the viewer.
        // Calling it before createExtension throws NullPointerException.
        return mappingManager.getMappingLanguage(key, defaultValue);
    }

    public final ImageIcon getMappingIcon(String key, String defaultName) {
        return mappingManager.getMappingIcon(key, defaultName);
    }

    /**
     * Check if the given project file is of the mapping type of this mapping manager.
     *
     * @param projectFile Project file.
     * @return Boolean.
     */
    @Override
    public final boolean checkMappingType(File projectFile) {
        return mappingManager.checkMappingType(projectFile);
    }

    /**
     * Open a run from the given omr file.
     *
     * @param opprmFile String.
     * @return Boolean.
     */
    private boolean openRunFile(String opprmFile) {
        try {
            File omrFile = new File(opprmFile);
            File projectDir = omrFile.getParentFile();
            boolean isValid = DataLicenseTypeRestrictions.checkMappingDirectory(projectDir);
            if (!isValid) {
                Message.printError("ExtensionManager", "Invalid project directory");
                return false;
            }
            // Get the panorama viewer.
            PanoramaViewer viewer = (PanoramaViewer) getPanoramaViewer();
            // Check that another run can be opened
            if (viewer.canOpenAnotherRunOrRunGroup(false) == false) {
                // If the viewer refuses to open another run, the method still returns true.
                // Nothing is opened, but dropFile shows no failure dialog, because the refusal is
                // the viewer's own decision.
                return true;
            }
            ProjectDeclaration[] runs = viewer.getRuns();
            String nameExist = viewer.isNameRunAlreadyInUse(runs, projectDir.getName());
            String locationExist = viewer.isLocationRunAlreadyInUse(runs, omrFile.getPath());
            Message.print("ExtensionManager", "Is name run already in use = " + nameExist);
            Message.print("ExtensionManager", "Is location run already in use = " + locationExist);
            // nameExist and locationExist are non-null when the run name (the parent directory
            // name) or the omr path is already registered. Both in use means the same run, which
            // is reopened. Only the name in use means a replacement. Neither in use means a new
            // run is added.
            if (nameExist != null && locationExist != null) {
                // Open run
                Message.print("ExtensionManager", "Open Run");
                // Check if the project is the current project
                if (ChooseRunGroupStep.isCurrentProject(viewer, omrFile) == false) {
                    Project currentProject = viewer.openRun(omrFile.getAbsolutePath(), true);
                    if (currentProject != null) {
                        openWizard("OptimizeRun", null);
                    }
                } else {
                    Message.print("ExtensionManager", "Run is already open");
                }
                return true;
            } else if (nameExist != null) {
                // Replace run
                Message.print("ExtensionManager", "Replace Run");
                viewer.addRun(omrFile);
                return true;
            } else if (nameExist == null && locationExist == null) {
                // Add run and open run
                Message.print("ExtensionManager", "Add Run and Open Run");
                // Create project file
                Properties props = new Properties();
                props.setProperty("ProjectFile", omrFile.getPath());
                // A newly added run is declared under its directory name. Dropping
                // /data/run7/run7.omr, for example, declares a run named "run7" whose ProjectFile
                // is that omr path.
                ProjectDeclaration declaration = new ProjectDeclaration(projectDir.getName(), props);
                // Add declaration
                Message.print("ExtensionManager", "Adding declaration");
                viewer.addRun(declaration, true);
                // Open project
                Project project = ChooseRunGroupStep.openProject(viewer, declaration, true, false);
                if (project != null) {
                    // Write add log object.
                    String userName = viewer.getContext().getApplication().getUserLoginName();
                    MappingUtil.writeAddLogObject(project.getProjectDirectory(), userName);
                    // Process data
                    openWizard("OptimizeRun", null);
                }
                return true;
            }
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Error while open Run when drop file.");
        }
        // A path that is already registered under a different name matches none of the branches
        // above and ends here with false. dropFile then shows the "cannot be opened" dialog.
        return false;
    }

    /**
     * Sent when the user drops a file into some dataset list.
     *
     * @param file file.
     */
    public final boolean dropFile(String file) {
        // A true result means the drop was handled by this extension, even when opening failed and
        // a warning was shown. A false result means the file was not for this mapping type, so
        // other extensions may take it.
        try {
            // Honour OMR files.
            if (file != null && MoMaNames.endsWithOmrFile(file)) {
                Properties props = Resources.getProperties(file);
                boolean canOpen = false;
                // The omr content type is matched in the order indoor, UAS, oblique, terrestrial,
                // mobile. A branch is taken only when this extension is of that kind and the
                // file's properties report the same kind. A file of another kind is refused with
                // false.
                if (mappingManager.isIndoorMapping() && CloudUploadManager.checkIndoorMapping(props)) {
                    Message.print("ExtensionManager", "Open INDOOR Run");
                    canOpen = openRunFile(file);
                } else if (mappingManager.isUASMapping() && CloudUploadManager.checkUASMapping(props)) {
                    Message.print("ExtensionManager", "Open UAS Run");
                    canOpen = openRunFile(file);
                } else if (mappingManager.isObliqueMapping() && CloudUploadManager.checkObliqueMapping(props)) {
                    Message.print("ExtensionManager", "Open OBLIQUE Run");
                    canOpen = openRunFile(file);
                } else if (mappingManager.isTerrestrialMapping() && CloudUploadManager.checkTerrestrialMapping(props)) {
                    Message.print("ExtensionManager", "Open TERRESTRIAL Run");
                    canOpen = openRunFile(file);
                } else if (mappingManager.isMobileMapping() && CloudUploadManager.checkMobileMapping(props)) {
                    Message.print("ExtensionManager", "Open MOBILE Run");
                    canOpen = openRunFile(file);
                } else {
                    // file not accepted
                    Message.printWarning("ExtensionManager", "'" + file + "' is not from content-type '" + mappingManager.getMappingType() + "'");
                    return false;
                }
                if (canOpen == false) {
                    Message.printError("ExtensionManager", "The omr file cannot be opened.");
                    String title = Settings.getLanguage("ext_panorama.open.omr.title", "Open Run");
                    String message = Settings.getLanguage("ext_panorama.open.omr.message", "The omr file cannot be opened. Please consult logfile.");
                    MessageDialog.showWarningDialog(panoramaViewer.getComponent(), message, title);
                }
                return true;
            } else if (file != null && (file.endsWith("orbit_oblique.oop"))) {
                // Make an omr file.
                if (mappingManager.isObliqueMapping() == false) {
                    // file not accepted
                    Message.printWarning("ExtensionManager", "'orbit_oblique.oop' is not from content-type '" + mappingManager.getMappingType() + "'");
                    return false;
                }
                boolean canOpen = false;
                File opprmFile = new File(file);
                File directory = opprmFile.getParentFile();
                File omrFile = MoMaNames.getOmrFileInDirectory(directory);
                // For an oop drop, an omr already in the same directory is reused, and one is
                // generated from the oop only when none exists. Generation may return null, so
                // existence is checked again before opening.
                if (omrFile.exists() == false) {
                    omrFile = PanoramaExtensionUtils.createOmrFromOop(opprmFile);
                }
                if (omrFile != null && omrFile.exists()) {
                    Message.print("ExtensionManager", "Open OBLIQUE Run");
                    canOpen = openRunFile(omrFile.getAbsolutePath());
                }
                if (canOpen == false) {
                    Message.printError("ExtensionManager", "The oop file cannot be opened.");
                    String title = Settings.getLanguage("ext_panorama.open.oop.title", "Open Run");
                    String message = Settings.getLanguage("ext_panorama.open.oop.message", "The oop file cannot be opened. Please consult logfile.");
                    MessageDialog.showWarningDialog(panoramaViewer.getComponent(), message, title);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Error while drop file.");
            return false;
        }
    }

    public final void mappingPreferenceChanged(String updatedFunction) {
        // Layout changes rebuild the viewer panels, the viewing direction only re-renders, and
        // maximize or restore only updates the toolbars. updatedFunction must not be null.
        if (updatedFunction.equals("ViewsInTab")) {
            ensurePanoramaViewer().refreshPanelViewers();
        } else if (updatedFunction.equals("DisplayViewingDirection")) {
            ensurePanoramaViewer().renderViewers(true);
        } else if (updatedFunction.equals("RearrangeViews")) {
            ensurePanoramaViewer().refreshPanelViewers();
        } else if (updatedFunction.equals("MaximizeRestoreViews")) {
            ensurePanoramaViewer().updateToolbarViewers();
        } else if (updatedFunction.equals("DefaultExtension")) {
            // Only the primary extension tells the desktop mapping manager about a new default.
            if (isPrimaryMappingExtension()) {
                // We need to tell the mapping manager it has a new primary extension
                getDesktop().getMappingManager().primaryMappingExtensionChanged(getMappingType());
            }
        }
    }

    public final void imagePixelPreferenceChanged(String updatedFunction) {
        // Pixel overlay changes only re-render.
        if (updatedFunction.equals("ShowImagePixels")) {
            ensurePanoramaViewer().renderViewers(true);
        } else if (updatedFunction.equals("ShowTagsImagePixels")) {
            ensurePanoramaViewer().renderViewers(true);
        } else if (updatedFunction.equals("ImagePixelColor")) {
            ensurePanoramaViewer().renderViewers(true);
        } else if (updatedFunction.equals("ShowSegmentations")) {
            // Segmentation changes go through reloadPhotos instead of a re-render.
            ensurePanoramaViewer().reloadPhotos();
        } else if (updatedFunction.equals("SegmentationColor")) {
            ensurePanoramaViewer().reloadPhotos();
        } else if (updatedFunction.equals("SegmentationTransparency")) {
            ensurePanoramaViewer().reloadPhotos();
        }
    }

    public final File getProjectFile(String mappingType) {
        File file = null;
        // The result is null unless the type is this extension's and a project is open.
        if (mappingType != null && mappingType.equals(getMappingType())) {
            Project project = getProject();
            if (project != null) {
                file = project.getProjectFile();
            }
        }
        return file;
    }

    public final boolean closeRunOfCertainMappingType(String mappingType) {
        if (mappingType != null && mappingType.equals(getMappingType())) {
            // True is returned whenever the mapping type matches, even when the viewer refuses to
            // close. False only means the type belongs to another extension.
            if (panoramaViewer.canCloseRunOrRunGroup(false)) {
                closeCurrentProject();
            }
            return true;
        }
        return false;
    }

    public final void showOpenRunWizard() {
    }

    /**
     * Open a photo in a viewer by a given search value.
     * The search value is typically a ShortName or identifier.
     *
     * @param mappingType String.
     * @param searchValue String.
     * @return The position of the photo (if found) or null.
     */
    public final CRSCoordinate openPhotoBySearchValue(String mappingType, String searchValue) {
        if (mappingType != null && mappingType.equals(getMappingType())) {
            try {
                // Get the current project.
                Project project = getProject();
                if (project == null)
                    return null;
                // Look for this photo in the "panorama" dataset.
                I_DataSet panoramaDataSet = project.getDataSet("Panorama");
                // Panorama is searched first, and Planar is searched only when the photo is not
                // found there. Either way the viewers are replaced by the single photo, and its
                // position is returned.
                ObjectWrapper photo = Project.findPhotoInDataSet(panoramaDataSet, searchValue);
                if (photo != null) {
                    // Take the position (northing/easting/altitude);
                    CRSCoordinate coordinate = project.getPhotoPosition2(photo);
                    // Bring the viewer to the front.
                    panoramaViewer.toFront();
                    // Remove all photo viewers.
                    panoramaViewer.removeAllPhotoViewers();
                    // Add this photo.
                    panoramaViewer.addPhotoViewer(project, "Panorama", panoramaDataSet, coordinate, photo, null);
                    return coordinate;
                }
                // Look for this photo in the "planar" dataset.
                I_DataSet planarDataSet = project.getDataSet("Planar");
                photo = Project.findPhotoInDataSet(planarDataSet, searchValue);
                if (photo == null)
                    return null;
                // Take the position (northing/easting/altitude);
                CRSCoordinate coordinate = project.getPhotoPosition2(photo);
                // Bring the viewer to the front.
                panoramaViewer.toFront();
                // Remove all photo viewers.
                panoramaViewer.removeAllPhotoViewers();
                // Add this photo.
                panoramaViewer.addPhotoViewer(project, "Planar", planarDataSet, coordinate, photo, null);
                return coordinate;
            } catch (Exception e) {
                Message.printError("ExtensionManager", e, "Error while opening photo by search value");
            }
        }
        return null;
    }



    /**
     * Open photos in viewers by the given search values.
     * The search value is typically a ShortName or identifier.
     *
     * @param searchValues String[].
     * @param objectSelectionLocation The position of the object selection (if found) or null.
     */
    public final void openPhotosBySearchValues(String[] searchValues, CRSCoordinate objectSelectionLocation) {
        if (isPrimaryMappingExtension() == false)
            return;
        try {
            // Get the current project.
            Project project = getProject();
            if (project == null)
                return;
            // Get the panorama datast.
            I_DataSet panoramaDataSet = project.getDataSet("Panorama");
            // Get the planar dataset.
            I_DataSet planarDataSet = project.getDataSet("Planar");
            // Photo viewers are cleared only before the first photo that is found, so every later
            // hit is added alongside it. If searchValues is ["A", "B"], A is only in Panorama and
            // B is in both, one clear happens and three viewers are opened. If nothing is found,
            // the existing viewers stay untouched.
            boolean removeViewers = true;
            // Each search value is the name of a recorded photograph.
            for (int i = 0; i < searchValues.length; i++) {
                String searchValue = searchValues[i];
                // Look for this photo in the "panorama" dataset.
                ObjectWrapper photo = Project.findPhotoInDataSet(panoramaDataSet, searchValue);
                if (photo != null) {
                    // Take the position (northing/easting/altitude);
                    CRSCoordinate coordinate = project.getPhotoPosition2(photo);
                    // Bring the viewer to the front.
                    panoramaViewer.toFront();
                    // Remove all photo viewers.
                    if (removeViewers) {
                        panoramaViewer.removeAllPhotoViewers();
                        removeViewers = false;
                    }
                    // Add this photo.
                    panoramaViewer.addPhotoViewer(project, "Panorama", panoramaDataSet, coordinate, photo, objectSelectionLocation);
                }
                // Look for this photo in the "planar" dataset.
                photo = Project.findPhotoInDataSet(planarDataSet, searchValue);
                // A search value is looked up in Planar even when it was already found in
                // Panorama, so one value can open two viewers.
                if (photo != null) {
                    // Take the position (northing/easting/altitude);
                    CRSCoordinate coordinate = project.getPhotoPosition2(photo);
                    // Bring the viewer to the front.
                    panoramaViewer.toFront();
                    // Remove all photo viewers.
                    if (removeViewers) {
                        panoramaViewer.removeAllPhotoViewers();
                        removeViewers = false;
                    }
                    // Add this photo.
                    panoramaViewer.addPhotoViewer(project, "Planar", planarDataSet, coordinate, photo, objectSelectionLocation);
                }
            }
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Error while opening photos by search values");
        }
    }


    /**
     * True if this is the primary mapping extension and a run is open.
     *
     * @return Boolean.
     */
    public final boolean runOpenPrimaryMappingExtension() {
        // True only when this extension is primary and a project is open.
        if (isPrimaryMappingExtension())
            if (getProject() != null)
                return true;
        return false;
    }

    /**
     * Get the metadata properties of the current project.
     *
     * @param mappingType String.
     * @return Properties.
     */
    public final Properties getMetadataProperties(String mappingType) {
        Properties props = null;
        // The result is null unless the type is this extension's and a project is open.
        if (mappingType != null && mappingType.equals(getMappingType())) {
            Project project = getProject();
            if (project != null) {
                props = MappingUtil.getMetadataProperties(project.getProjectFileName());
            }
        }
        return props;
    }

    /**
     * Just save the metadata properties.
     *
     * @param mappingType String.
     * @param props Properties.
     * @return boolean.
     */
    public final boolean saveMetadataProperties(String mappingType, Properties props) {
        if (mappingType != null && mappingType.equals(getMappingType())) {
            Project project = getProject();
            if (project != null) {
                MappingUtil.saveMetadataProperties(project.getProjectFileName(), props);
                return true;
            }
        }
        return false;
    }

    /**
     * Get the time-range of all recorded photos.
     * The first array contains the time of the oldest photo and the second the time of the latest.
     * Both are given in the requested format.
     * If no time is specified return null.
     *
     * @param mappingType String.
     * @param dateFormat String.
     * @return String[].
     */
    public final String[] getTimeRange(String mappingType, String dateFormat) {
        try {
            if (mappingType != null && mappingType.equals(getMappingType())) {
                Project project = getProject();
                if (project != null) {
                    // Get the time range.
                    String[] timeRange = null;
                    // Get any point cloud dataset.
                    I_DataSet pc = project.getDataSet("PointCloud");
                    // Time sources are tried in the order PointCloud, Panorama, Planar. A source
                    // counts only when it reports timestamps, and the first non-null range wins,
                    // so a point cloud range hides the photo ranges.
                    if (pc != null) {
                        boolean hasStamp = CalculatedInfo.getPointCloudTimestamp(pc.getDataSetName());
                        Message.print("ExtensionManager", "Has Point Cloud timestamp? " + hasStamp);
                        if (hasStamp)
                            timeRange = StandardAttributes.getPointCloudTimeRange(pc.getDataSetName());
                    }
                    // Get any panorama dataset.
                    if (timeRange == null) {
                        I_DataSet pano = project.getDataSet("Panorama");
                        if (pano != null) {
                            boolean hasStamp = ProjectChecks.getPhotoTimestamp(project, pano);
                            Message.print("ExtensionManager", "Has Panorama timestamp? " + hasStamp);
                            if (hasStamp)
                                timeRange = ProjectChecks.getPhotoTimestampMinMax(project, pano);
                        }
                    }
                    // Get any planar dataset.
                    if (timeRange == null) {
                        I_DataSet planar = project.getDataSet("Planar");
                        if (planar != null) {
                            boolean hasStamp = ProjectChecks.getPhotoTimestamp(project, planar);
                            Message.print("ExtensionManager", "Has Planar timestamp? " + hasStamp);
                            if (hasStamp)
                                timeRange = ProjectChecks.getPhotoTimestampMinMax(project, planar);
                        }
                    }
                    if (timeRange == null) {
                        return null;
                    }
                    // Format the min time.
                    String minTime = timeRange[0];
                    // timeRange[0] is the oldest time and timeRange[1] the latest. If either bound
                    // fails to format with dateFormat, the whole result is null, never a
                    // half-filled array.
                    String min_formatted = StandardAttributes.getDateFormat(minTime, dateFormat);
                    Message.print("ExtensionManager", "Timestamp (min) " + minTime + " formatted to " + min_formatted);
                    if (min_formatted == null)
                        return null;
                    // Format the max time.
                    String maxTime = timeRange[1];
                    String max_formatted = StandardAttributes.getDateFormat(maxTime, dateFormat);
                    Message.print("ExtensionManager", "Timestamp (max) " + maxTime + " formatted to " + max_formatted);
                    if (max_formatted == null)
                        return null;
                    String[] result = new String[2];
                    result[0] = min_formatted;
                    result[1] = max_formatted;
                    return result;
                }
            }
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Error while get time-range.");
        }
        return null;
    }

    /**
     * Refresh the point cloud viewers with the given selection parameters.
     *
     * @param parameters PointCloudSelectionParameters.
     */
    public final void refreshPointCloudSelectionParameters(PointCloudSelectionParameters parameters) {
        // Find the point cloud type.
        PointCloudDataType type;
        // The render parameters shared by the point cloud type are changed, not a per-viewer copy.
        // Nothing happens without a project or point cloud type.
        if (momaDataType != null && ((type = momaDataType.getPointCloudDataType()) != null)) {
            // Here, we modify the common render parameters.
            PointCloudLayer.RenderParameters renderParameters = type.getRenderParameters();
            // Remember the new selection parameters.
            renderParameters.setSelection(parameters);
        }
    }

    /**
     * Get the current clipping distance of the given viewer.
     *
     * @param view Viewer.
     * @return Double.
     */
    public final Double getClipDistance(Viewer view) {
        // There are three outcomes. null means the view is null or is not one of this extension's
        // photo viewers. 0.0 means the view is ours but no project or point cloud type is open.
        // Otherwise the shared point cloud render distance is returned.
        if (view == null || (ensurePanoramaViewer().findPhotoViewer(view) == null))
            return null;
        // Find the point cloud type.
        PointCloudDataType type;
        if (momaDataType == null || ((type = momaDataType.getPointCloudDataType()) == null))
            return 0.0;
        //  clipping distance
        PointCloudLayer.RenderParameters renderParameters = type.getRenderParameters();
        return renderParameters.getDistance();
    }

    /**
     * Do nothing
     *
     * @param list List.
     */
    public final void changedObjects(ObjectList list) {
    }

    /**
     * Open a photo of the object at the selection for a primary mapping Type.
     *
     * @param list List.
     */
    public final void changedActiveObject(ObjectList list) {
        // Each guard returns silently. The cheap checks on the object run before the
        // primary-extension, project and preference checks.
        if (list == null)
            return;
        // Get the active object.
        ObjectWrapper activeObject = list.getActiveObject();
        if (activeObject == null)
            return;
        try {
            // Get the data set of this object.
            I_DataSet dataSet = activeObject.getDataSet();
            if (dataSet == null)
                return;
            if (dataSet.getDataSetDescription() == null)
                return;
            String crs = dataSet.getDataSetDescription().getCRS();
            if (crs == null)
                return;
            // Get the model definition of this object.
            ModelDefinition definition = activeObject.getModelDefinition();
            if (definition == null)
                return;
            if (isPrimaryMappingExtension() == false)
                return;
            if (getProject() == null)
                return;
            // the user might use the setting 'no image should be opened at the object selection'
            if (findMappingExtension().openImageAtSelection() == false)
                return;
            // Get the object.
            SpatialInformationObject object = activeObject.getObject();
            // Get its bounds.
            SpatialObject so = object.getSpatialObject();
            if (so == null)
                return;
            SpatialBounds bounds = so.getBounds();
            if (bounds != null) {
                // Get the center of the bounds.
                Coordinate center;
                // Objects whose model has a Z component are centred in 3D, others in 2D. The
                // centre is paired with the CRS of the object's data set.
                if (definition.getCoordinateModel().hasComponentZ()) {
                    center = bounds.getCenter3D();
                } else {
                    center = bounds.getCenter2D();
                }
                // Viewers are cleared before addPhotos is asked for photos at this location.
                CRSCoordinate location = new CRSCoordinate(crs, center);
                Message.print("ExtensionManager", "Open a new Mapping View with location : " + location);
                // Bring the viewer to the front.
                panoramaViewer.toFront();
                // Remove all photo viewers.
                panoramaViewer.removeAllPhotoViewers();

                // Add a panoramic photo, if any.
                panoramaViewer.addPhotos(location);
            }
        } catch (Exception e) {
            Message.printError("ExtensionManager", e, "Open image at selection.");
        }
    }

    // ///////////////////////////////
    //
    // UNDERGROUND PROJECTS (GEORADAR)
    //
    // ///////////////////////////////
    /**
     * Determine if there are underground projects inside the MOMA project.
     */
    public final void setUndergroundTab() {
        // Is there a current project?
        if (momaDataType != null) {
            // Is there a georadar directory?
            Project project = momaDataType.getProject();
            // The underground tab is shown only when the project directory has a GPR directory;
            // otherwise its tab is cleared and its panel removed. undergroundTab is created in
            // openExtension, so this must not run before then.
            File mainDirectory = project.getProjectDirectory();
            boolean hasGprDirectory = UndergroundUtil.hasGprDirectory(mainDirectory);
            // Show the underground tab.
            if (hasGprDirectory) {
                undergroundTab.setTab("underground");
                getWorkspace().getTabArea().addPanel(undergroundPanel);
            } else {
                undergroundTab.setTab(null);
                getWorkspace().getTabArea().removePanel(undergroundPanel);
            }
        } else {
            // With no project the underground panel is always removed.
            undergroundTab.setTab(null);
            getWorkspace().getTabArea().removePanel(undergroundPanel);
        }
    }
}
