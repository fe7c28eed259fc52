/*
 * Runs the desktop program. start initialises the framework and runs open on the Swing event
 * thread, blocking another thread until it ends and rethrowing its failure. open builds the
 * application, workspace, views and action center, then the session manager, licence request and
 * extensions, shows the frame and starts the session; extensions are opened only from
 * openSessionInternal, once. The same object is the preference backing store and a listener for
 * preference, licence and recent-file changes, and it hands out lazily made managers.
 * closeApplication reverses this in order: session, extensions, views, licence, frame, exit.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.app.torvibex.util.DataFile;
import com.torvibex.app.torvibex.util.ProductCode;
import com.torvibex.orbitx.uif.catalog.manager.CatalogManager;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.crschooser.CRSItemsManager;
import com.torvibex.orbitx.uif.mapping.AssetInventoryManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.RecentItemsManager;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.services.login.client.Login;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.SettingsUtil;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.tool.wizard2.tree.WizardTreePanel;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The desktop program: holds main, creates the application, its workspace, the views, the action
 * center and the application extensions, and runs the session. It is also the main window of the
 * program: standalone in its own frame, or embedded in a container of a host.
 */
public final class MainModule implements SessionManager.Context, PreferenceManager.BackingStore,
        UIFPreferenceManager.ChangeListener, LicenseRequest.Listener, RecentItemsManager.Listener {

    /**
     * Null when standalone; isStandalone and isEmbedded derive only from this.
     */
    private final Container embeddedContainer;
    /**
     * Read from the "product" setting, default ORBIT_GIS and trimmed; a non-numeric value throws
     * from the constructor and so from start.
     */
    private final int productCode;

    /**
     * This and the managers below are null until their getter first runs, which then keeps the
     * instance.
     */
    private PreferenceManager preferenceManager;
    private UIFPreferenceManager preferences;
    private CRSItemsManager crsItemsManager;
    private TaskManager taskManager;
    private CatalogManager catalogManager;
    private MappingManager mappingManager;
    private AssetInventoryManager assetInventoryManager;
    private CloudUploadManager cloudUploadManager;
    private RecentItemsManager recentFilesManager;

    private TorviBexApplication application;
    private TorviBexWorkspace workspace;
    private ViewModule viewModule;
    private ActionCenter actionCenter;
    private SessionManager sessionManager;
    /**
     * Null when the LicenseRequest constructor threw; if only isGranted threw, this holds the
     * refused request.
     */
    private LicenseRequest licenseRequest;
    /**
     * Kept in creation order, which is also the order of opening, closing, findExtension and
     * getComponent.
     */
    private final ArrayList<AppExtension> extensions = new ArrayList<AppExtension>();
    /**
     * Set on the first openExtensions call, so later sessions never open the extensions again.
     */
    private boolean extensionsOpened;

    /**
     * Null when standalone or logged off; set by openSessionInternal and cleared when the session
     * closes.
     */
    private Login login;
    /**
     * Null until a workspace is opened or saved, and after reset; null makes saveWorkspace ask for
     * a file.
     */
    private String workspaceFile;

    private MainModule(Container embeddedContainer) {
        this.embeddedContainer = embeddedContainer;
        this.productCode = Integer.parseInt(Settings.get("product", String.valueOf(ProductCode.ORBIT_GIS)).trim());
    }

    public static void main(String[] arguments) {
        try {
            start(arguments);
        } catch (Exception e) {
            // Any failure during start is logged and ends the process with status 1.
            Message.printError("MainModule", e, "Error while starting the application");
            Start.exit(1);
        }
    }

    /**
     * Starts the program in its own frame.
     */
    public static MainModule start(String[] arguments) throws Exception {
        return start(arguments, null);
    }

    /**
     * Starts the program, in its own frame when the container is null, else in the container.
     */
    public static MainModule start(String[] arguments, Container container) throws Exception {
        // Runs before the constructor, which reads the product setting.
        Start.init(arguments);
        final MainModule mainModule = new MainModule(container);
        // The UI is built on the Swing event thread; from another thread invokeAndWait blocks
        // until open has finished.
        if (SwingUtilities.isEventDispatchThread()) {
            mainModule.open();
        } else {
            // run cannot throw checked exceptions, so the failure is carried out in this array and
            // rethrown on the caller's thread.
            final Exception[] failure = new Exception[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        mainModule.open();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
        return mainModule;
    }

    private void open() throws Exception {
        Message.print("MainModule", "Opening " + getApplicationName() + " (product " + productCode + ")");
        application = new TorviBexApplication(this);
        Start.setApplication(application);
        // Every frame step here and below is skipped when getFrame returns null.
        if (application.getFrame() != null) {
            application.getFrame().setTitle(getApplicationName());
            application.getFrame().addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window goes through closeApplication, which stops early when the
                    // user cancels closing the data sets.
                    closeApplication();
                }
            });
        }
        workspace = new TorviBexWorkspace(application, this);
        application.setWorkspace(workspace);

        // The views take their actions from the action center, which is set going once the views exist.
        viewModule = new ViewModule(this);
        actionCenter = new ActionCenter();
        viewModule.initializeViews();
        actionCenter.initialize(this);

        // The session manager is told whether this is the client product, the only one with
        // session control.
        sessionManager = new SessionManager(this, isOrbitClient());
        // The desktop context is set before the licence request is made.
        LicenseManager.setDesktopContext(application);
        try {
            licenseRequest = new LicenseRequest(String.valueOf(productCode), getApplicationName(), this);
            LicenseManager.setApplicationLicenseRequest(licenseRequest);
            licenseRequest.isGranted();
        } catch (Exception e) {
            Message.printWarning("MainModule", "No license for product " + productCode + " : " + e.getMessage());
            // The refused request stays in the licence manager's list; registered as the product's
            // request, it lets an unlicensed user open the licence manager.
            for (LicenseRequest request : LicenseManager.listRequests()) {
                if (request.getModuleId().equals(String.valueOf(productCode))) {
                    LicenseManager.setApplicationLicenseRequest(request);
                }
            }
        }

        // The workspace is built after the licence outcome, so the next steps can apply it; a null
        // request passes a null licence.
        workspace.create();
        workspace.setPanelMode(getPreferences().getWindowUiLayoutMode());
        // Registered after the initial mode is set; later layout changes arrive through
        // preferencesChanged.
        getPreferences().addChangeListener(this);
        workspace.updateLicenseSensitiveStuff(licenseRequest == null ? null : licenseRequest.getLicense());
        workspace.openBeforeExtensions();
        // The extensions find the resource browser made; they open with the session, once its
        // workspace is open.
        actionCenter.getResourceBrowser();
        // Runs after openBeforeExtensions, so extensions are created into a workspace that is
        // already half-opened.
        createExtensions();
        if ((licenseRequest != null) && licenseRequest.hasNotification()) {
            actionCenter.getMainMenu().setNotifications(true);
        }

        // The menu bar goes on before the frame is shown; the two dispatches bracket setVisible.
        if (application.getFrame() != null) {
            application.getFrame().setJMenuBar(application.getMenuBar());
            application.dispatchApplicationFrameShowing();
            application.getFrame().setVisible(true);
            application.dispatchApplicationFrameShowed();
        }
        // Runs last, once the frame and extensions exist.
        sessionManager.openSession();
    }

    /**
     * Creates every application extension whose class an extension registered. One declared in
     * <SYSTEMPATH>/extensions.ini (a key "Extension=<name>" whose "Class" names the class; the
     * key, with its settings, is the extension's data key) is created once per declaration; any
     * other once, under its class name, with an empty key. As in the login file, meta mappings
     * (<USERDATAPATH>, ...) in the values are replaced.
     */
    private void createExtensions() {
        // Each "Extension" child of the ini file is one declaration; its value is the extension's
        // name.
        DataKey[] declarations = DataFile.read(Settings.replaceMetaMappings("<SYSTEMPATH>/extensions.ini")).getDataKey().getChildren("Extension");
        for (DataKey declaration : declarations) {
            // Every value in a declaration is rewritten before any extension receives the key.
            replaceMetaMappings(declaration);
        }
        // Every declaration whose Class matches a registered name makes one instance. Two
        // declarations "A" and "B" naming the same class give extensions A and B. A declaration
        // naming an unregistered class makes nothing.
        for (String className : AppExtensionManager.getExtensions()) {
            boolean declared = false;
            for (DataKey declaration : declarations) {
                if (className.equals(declaration.getChildValue("Class", null))) {
                    declared = true;
                    createExtension(className, declaration.getValue(), declaration);
                }
            }
            if (!declared) {
                // For "x.y.GisModuleClient" the name and key are "GisModuleClient"; a name with no
                // dot stays whole, since lastIndexOf gives -1.
                String name = className.substring(className.lastIndexOf('.') + 1);
                createExtension(className, name, new DataKey(name, ""));
            }
        }
    }

    /**
     * Recursive and depth-first; only values are rewritten, key names stay.
     */
    private static void replaceMetaMappings(DataKey key) {
        key.setValue(Settings.replaceMetaMappings(key.getValue()));
        for (DataKey child : key.listChildren()) {
            replaceMetaMappings(child);
        }
    }

    private void createExtension(String className, String name, DataKey dataKey) {
        try {
            // Needs a public no-argument constructor. LinkageError is caught too, so a class that
            // fails to load or link is logged and the rest still get created.
            AppExtension extension = (AppExtension) Class.forName(className).getDeclaredConstructor().newInstance();
            // Each extension's directory is <SYSTEMPATH>/extensions/<name>, and the current user
            // level is passed.
            extension.createExtension(application, null, name, Settings.replaceMetaMappings("<SYSTEMPATH>/extensions/" + name),
                    UserLevel.getUserLevel(), dataKey, new Properties());
            // Added and announced only once createExtension returned; a failed extension is
            // neither listed nor opened.
            extensions.add(extension);
            application.dispatchApplicationExtensionCreated(extension);
        } catch (Exception | LinkageError e) {
            Message.printError("MainModule", e, "Error while creating extension '" + className + "'");
        }
    }

    /**
     * Opens the created extensions, once.
     */
    private void openExtensions() {
        if (extensionsOpened) {
            return;
        }
        extensionsOpened = true;
        // Iterates over a copy, so a change to the list during an extension's callbacks cannot
        // break the loop.
        for (AppExtension extension : extensions.toArray(new AppExtension[0])) {
            try {
                application.dispatchApplicationExtensionOpening(extension);
                extension.openExtension();
                // Dispatched only when openExtension returned; a failure is logged and the next
                // extension still opens.
                application.dispatchApplicationExtensionOpened(extension);
            } catch (Exception | LinkageError e) {
                Message.printError("MainModule", e, "Error while opening extension '" + extension.getClass().getName() + "'");
            }
        }
        // Fired after the loop even when some extensions failed, and only then does the workspace
        // finish opening.
        application.dispatchApplicationExtensionsOpened();
        workspace.openAfterExtensions();
    }

    // ===============================================================================
    // PARTS
    // ===============================================================================

    public ActionCenter getActionCenter() {
        return actionCenter;
    }

    public ViewModule getViewModule() {
        return viewModule;
    }

    public TorviBexApplication getApplication() {
        return application;
    }

    /**
     * Null whenever the application has no frame; callers here pass it on as the dialog parent.
     */
    public JFrame getFrame() {
        return application.getFrame();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TorviBexWorkspace getTorviBexWorkspace() {
        return workspace;
    }

    /**
     * This accessor and those down to getToolPanelManager all return the same workspace object.
     */
    public TorviBexWorkspace getWorkspace() {
        return workspace;
    }

    public TorviBexWorkspace getUiManager() {
        return workspace;
    }

    public TorviBexWorkspace getDesktopLayout() {
        return workspace;
    }

    public TorviBexWorkspace getViewportSwitcher() {
        return workspace;
    }

    public TorviBexWorkspace getVisibilitySettings() {
        return workspace;
    }

    public TorviBexWorkspace getToolPanelManager() {
        return workspace;
    }

    public MainModule getMainWindow() {
        return this;
    }

    public JComponent getConstructionSidebarPanel() {
        return actionCenter.getConstructionSidebarPanel();
    }

    // ===============================================================================
    // MANAGERS
    // ===============================================================================

    /**
     * The preferences of the user, read from and written to the user's preferences file.
     */
    public PreferenceManager getPreferenceManager() {
        // Each "Package" key of the preferences file names a package by its value, and its
        // children become properties; e.g. Package=ui with child Mode=tabs gives property
        // Mode=tabs in package "ui". Defaults are set only after loading.
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(this);
            DataFile file = DataFile.read(SettingsUtil.getPreferencesLocation());
            for (DataKey key : file.getDataKey().getChildren("Package")) {
                Properties properties = new Properties();
                for (DataKey child : key.listChildren()) {
                    properties.setProperty(child.getName(), child.getValue());
                }
                preferenceManager.getPackage(key.getValue()).setProperties(properties);
            }
            PreferenceManager.setDefaults(preferenceManager);
        }
        return preferenceManager;
    }

    public final void flush(PreferenceManager manager) {
        // Built from the manager's packages, not from the file read earlier, in the same
        // Package/property shape that getPreferenceManager reads.
        DataFile file = new DataFile(SettingsUtil.getPreferencesLocation());
        for (String name : manager.getPackageNames()) {
            DataKey key = file.getDataKey().addChild(new DataKey("Package", name));
            Properties properties = manager.getPackage(name).getProperties();
            for (String property : properties.stringPropertyNames()) {
                key.addChild(new DataKey(property, properties.getProperty(property)));
            }
        }
        file.write("Orbit Preferences");
    }

    public UIFPreferenceManager getPreferences() {
        // Creating this also creates, and loads, the preference manager.
        if (preferences == null) {
            preferences = new UIFPreferenceManager(getPreferenceManager());
        }
        return preferences;
    }

    /**
     * The layout the user chose (both panels, the map or the tabs maximized) is the panel mode
     * of the workspace.
     */
    public void preferencesChanged(UIFPreferenceManager source) {
        // Guards against a call while the workspace is null.
        if (workspace != null) {
            workspace.setPanelMode(source.getWindowUiLayoutMode());
        }
    }

    public CRSItemsManager getCRSItemsManager() {
        if (crsItemsManager == null) {
            crsItemsManager = new CRSItemsManager();
        }
        return crsItemsManager;
    }

    public TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    public CatalogManager getCatalogManager() {
        if (catalogManager == null) {
            catalogManager = new CatalogManager();
        }
        return catalogManager;
    }

    public MappingManager getMappingManager() {
        if (mappingManager == null) {
            mappingManager = new MappingManager();
        }
        return mappingManager;
    }

    public AssetInventoryManager getAssetInventoryManager() {
        if (assetInventoryManager == null) {
            assetInventoryManager = new AssetInventoryManager();
        }
        return assetInventoryManager;
    }

    public CloudUploadManager getCloudUploadManager() {
        if (cloudUploadManager == null) {
            cloudUploadManager = new CloudUploadManager();
        }
        return cloudUploadManager;
    }

    /**
     * The recently used workspace files.
     */
    public RecentItemsManager getRecentFilesManager() {
        if (recentFilesManager == null) {
            recentFilesManager = RecentItemsManager.createFilesNameManager("workspaces", 10);
            // The listener is added once, when the manager is made, so selections reach
            // recentItemSelected exactly once.
            recentFilesManager.addListener(this);
        }
        return recentFilesManager;
    }

    public void recentItemSelected(RecentItemsManager manager, String item) {
        // A selected recent item is opened as a workspace, with the same cancel rules as
        // openWorkspace(String).
        openWorkspace(item);
    }

    public void recentItemsChanged(RecentItemsManager manager) {
    }

    // ===============================================================================
    // PRODUCT AND LICENSE
    // ===============================================================================

    public boolean isExplorer() {
        return productCode == ProductCode.ORBIT_EXPLORER;
    }

    public boolean isImportUpload() {
        return productCode == ProductCode.ORBIT_IMPORT_UPLOAD;
    }

    public boolean isOrbitClient() {
        return productCode == ProductCode.ORBIT_CLIENT;
    }

    public LicenseRequest getLicenseRequest() {
        return licenseRequest;
    }

    /**
     * A null request counts as unlicensed.
     */
    private boolean isLicensed() {
        return (licenseRequest != null) && licenseRequest.isValid();
    }

    /**
     * Editing and the processing tools need a licensed product that is not a viewer.
     */
    public boolean productAllowsContentEditing() {
        // A licensed Explorer or Import Upload product still returns false, as does any product
        // whose request is missing or invalid.
        return isLicensed() && !isExplorer() && !isImportUpload();
    }

    public boolean productAllowsStructEditing() {
        return productAllowsContentEditing();
    }

    public boolean productAllowsLegendEditing() {
        return productAllowsContentEditing();
    }

    public boolean productAllowsAdvancedTools() {
        return productAllowsContentEditing();
    }

    /**
     * Only the client logs in to a server, so only it has a session to end.
     */
    public boolean productAllowsSessionControl() {
        return isOrbitClient();
    }

    public void changedLicenseState(LicenseRequest request, boolean granted) {
        Message.print("MainModule", "License of product " + productCode + " granted? " + granted);
        // Both checks cover a licence change that arrives during open, before these exist.
        if (workspace != null) {
            workspace.updateLicenseSensitiveStuff(request.getLicense());
        }
        if (actionCenter != null) {
            actionCenter.update();
        }
    }

    /**
     * Opens the license manager.
     */
    public void openSystemPanel() {
        try {
            LicenseManager.editLicenses();
        } catch (Exception e) {
            Message.printError("MainModule", e, "Error while editing the licenses");
            MessageDialog.showErrorDialog(getFrame(), Settings.getLanguage("torvibex.license.edit.error", "The licenses cannot be edited."));
        }
    }

    public void showCloudUploadStartupInfo() {
        MessageDialog.showInfoDialog(getFrame(), Settings.getLanguage("torvibex.startup_info.cloud_upload",
                "Open or drop your data sets, then upload them to the cloud from the extensions side bar."), getApplicationName());
    }

    public void showProductsStartupInfo() {
        String state = isLicensed() ? Settings.getLanguage("torvibex.startup_info.licensed", "licensed")
                : Settings.getLanguage("torvibex.startup_info.unlicensed", "not licensed");
        MessageDialog.showInfoDialog(getFrame(), getApplicationName() + " (" + productCode + ") : " + state, getApplicationName());
    }

    // ===============================================================================
    // EXTENSIONS
    // ===============================================================================

    public AppExtension[] listExtensions() {
        return extensions.toArray(new AppExtension[0]);
    }

    public AppExtension findExtension(String extensionId) {
        for (AppExtension extension : listExtensions()) {
            // Matches the extension's name (the declaration's value or the short class name), not
            // its class; the first match wins.
            if (extensionId.equals(extension.getExtensionName())) {
                return extension;
            }
        }
        return null;
    }

    /**
     * The first component of that id an extension offers.
     */
    public Object getComponent(String id) {
        for (AppExtension extension : listExtensions()) {
            // Extensions are asked in creation order, so the earliest that answers wins.
            Object component = extension.getComponent(id);
            if (component != null) {
                return component;
            }
        }
        return null;
    }

    // ===============================================================================
    // WORKSPACE FILES
    // ===============================================================================

    public static String makeRelativeToWorkspace(String workspaceFile, String fileName) {
        return Files.getRelative(workspaceFile, fileName);
    }

    public static String makeAbsoluteFromWorkspace(String workspaceFile, String fileName) {
        return Files.getAbsolute(workspaceFile, fileName);
    }

    public void newWorkspace() {
        // newWorkspace returning false means the user cancelled, and the file name is kept.
        if (viewModule.newWorkspace()) {
            resetWorkspace();
        }
    }

    /**
     * Forgets the workspace file, so the next save asks for one.
     */
    public void resetWorkspace() {
        workspaceFile = null;
    }

    public void openWorkspace() {
        String file = FileSelection.selectReadFile(Settings.getLanguage("torvibex.workspace.open", "Open Workspace"), getFrame(), workspaceFile,
                new String[]{"ogw"}, "Orbit Workspace");
        if (file != null) {
            openWorkspace(file);
        }
    }

    /**
     * Replaces the workspace by the one of the file.
     */
    public void openWorkspace(String file) {
        // When the user cancels replacing the current workspace, nothing is loaded and the file
        // name stays.
        if (!viewModule.newWorkspace()) {
            return;
        }
        Message.print("MainModule", "Opening workspace '" + file + "'");
        viewModule.loadWorkspaceFrom(DataFile.read(file));
        // Set only after loading returned, so a load that throws keeps the previous file name.
        workspaceFile = file;
        getRecentFilesManager().touchItem(file);
    }

    public void saveWorkspace() {
        if (workspaceFile == null) {
            saveWorkspaceAs();
        } else {
            saveWorkspace(workspaceFile);
        }
    }

    public void saveWorkspaceAs() {
        String file = FileSelection.selectWriteFile(Settings.getLanguage("torvibex.workspace.saveas", "Save Workspace As"), getFrame(), workspaceFile,
                new String[]{"ogw"}, "Orbit Workspace");
        if (file != null) {
            saveWorkspace(file);
        }
    }

    final void saveWorkspace(String file) {
        Message.print("MainModule", "Saving workspace '" + file + "'");
        // The workspace file name and the recent list change only after the write has returned.
        DataFile dataFile = new DataFile(file);
        viewModule.saveWorkspaceTo(dataFile);
        dataFile.write("Orbit Workspace");
        workspaceFile = file;
        getRecentFilesManager().touchItem(file);
    }

    // ===============================================================================
    // MAIN WINDOW
    // ===============================================================================

    public boolean isStandalone() {
        return embeddedContainer == null;
    }

    public boolean isEmbedded() {
        return embeddedContainer != null;
    }

    public Container getEmbeddedContainer() {
        return embeddedContainer;
    }

    public boolean isAutomated() {
        return Start.getArguments().has("automated");
    }

    /**
     * Closes the application once the events being handled are done.
     */
    public void initiateShutdown() {
        // Deferred, so the event being handled finishes before the close begins.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                closeApplication();
            }
        });
    }

    public boolean isPrintLayoutVisible() {
        return workspace.isPrintLayoutVisible();
    }

    public void setSideBarMode(String sideBarMode) {
        workspace.setSideBarMode(sideBarMode);
    }

    public void updateSideBar() {
        workspace.updateSideBar();
    }

    public I_Wizard getWizard() {
        return workspace.getWizard();
    }

    public WizardGroup getAdministrationWizardGroup() {
        return workspace.getAdministrationWizardGroup();
    }

    public WizardTreePanel getWizardTree() {
        return workspace.getWizardTree();
    }

    public void setProcedureToggles(boolean ok) {
        workspace.setProcedureToggles(ok);
    }

    public SideBarArea getSidebarArea() {
        return workspace.getSidebarArea();
    }

    // ===============================================================================
    // SESSION (SessionManager.Context)
    // ===============================================================================

    public String getApplicationName() {
        return Settings.getLanguage("torvibex.application.name", "TorviBex");
    }

    public Arguments getArguments() {
        return Start.getArguments();
    }

    public ServerLogin getServerLogin() {
        return login;
    }

    /**
     * Shows a panel, such as the login panel, in place of the workspace.
     */
    public void showPanel(JComponent panel) {
        Container container = application.getContainer();
        // A frame's own children are not the workspace, so its content pane is what gets swapped.
        if (container instanceof JFrame) {
            container = ((JFrame) container).getContentPane();
        }
        // validate and repaint after changing the children make the new panel lay out and show.
        container.removeAll();
        container.add(panel);
        container.validate();
        container.repaint();
    }

    /**
     * Shows the workspace again, with the data sets of the server when logged in, else with the
     * workspace given at start (-workspace <file>) or the last one; then opens the extensions.
     */
    public void openSessionInternal(Login login) throws Exception {
        this.login = login;
        // Puts the workspace back where showPanel placed another panel.
        workspace.setContentPanel();
        if (login != null) {
            Message.print("MainModule", "Opening session of user '" + login.getUserName() + "' on '" + login.getServerLocation() + "'");
            viewModule.loadServerDataSets(login);
        } else {
            String[] recent = getRecentFilesManager().getRecentItems();
            // A -workspace argument wins over the most recent file. Either is opened only if it is
            // an existing regular file, and a failure is logged without stopping the session.
            String file = getArguments().getValue("workspace", (recent.length > 0) ? recent[0] : null);
            if ((file != null) && new File(file).isFile()) {
                try {
                    openWorkspace(file);
                } catch (Exception e) {
                    Message.printError("MainModule", e, "Error while opening workspace '" + file + "'");
                }
            }
        }
        // Runs whether or not a user logged in, and after data loading, so extensions see the
        // loaded data.
        openExtensions();
        application.getContainer().validate();
        actionCenter.update();
    }

    /**
     * Closes the data sets (asking to save changed ones) and logs off. False when the user
     * cancelled.
     */
    public boolean closeSessionInternal(boolean exitAfterClose, boolean suspendSessionAfterClose) {
        // When the user cancels, nothing is reset and the login stays.
        if (!viewModule.confirmCloseDataSets(exitAfterClose)) {
            return false;
        }
        resetWorkspace();
        if (login != null) {
            login.close();
            login = null;
        }
        return true;
    }

    /**
     * Ends the session, closes the extensions, saves the lists of the views and exits.
     */
    public void closeApplication() {
        // A cancelled close leaves the whole application running.
        if (!closeSessionInternal(true, false)) {
            return;
        }
        for (AppExtension extension : listExtensions()) {
            // Each extension gets its close attempt even when an earlier one threw.
            try {
                application.dispatchApplicationExtensionClosing(extension);
                extension.closeExtension();
                application.dispatchApplicationExtensionClosed(extension);
            } catch (Exception e) {
                Message.printError("MainModule", e, "Error while closing extension '" + extension.getClass().getName() + "'");
            }
        }
        viewModule.shutdown();
        if (licenseRequest != null) {
            licenseRequest.close();
        }
        if (getFrame() != null) {
            getFrame().dispose();
        }
        // Reached only after the frame is disposed and the licence request closed.
        Start.exit(0);
    }

    public void editLicensesAndReboot() {
        openSystemPanel();
        // Shown after the licence manager returns; the close that follows can still be cancelled
        // by the user.
        MessageDialog.showInfoDialog(getFrame(), Settings.getLanguage("torvibex.license.restart",
                "Please start the application again to use the changed licenses."), getApplicationName());
        closeApplication();
    }
}
