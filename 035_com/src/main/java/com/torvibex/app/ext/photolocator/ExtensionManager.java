/*
 * Runs the photo locator as an extension inside a host `Application`. The constructor creates the
 * open and about actions with this object as listener. `createExtension` stores the host and
 * builds the locator, toolbar, popup, properties panel and window only on its first call. On every
 * call it then sets the template directory from the extension path and registers a license request
 * parented on the host frame. `openExtension` adds the open action to the host sidebar and
 * `closeExtension` removes this extension's sidebar entries. The open action shows the window, and
 * license grant and revocation enable or disable that action.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.function.I_PhotoFunction;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.CustomLineBorder;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ExtensionManager extends AbstractExtension implements LicenseUserImpl.Application, AppExtension, ToolAction.Listener {

    public static final String MODULE = "ExtensionManager";

    private String extensionName;

    /**
     * Null until `createExtension` runs; `getServerLogin`, `openExtension` and `closeExtension`
     * all go through it.
     */
    private Application application;
    private ToolAction openAction;
    private ToolAction aboutAction;

    /** PhotoLocator */
    private PhotoLocator photoLocator;
    /** PropertiesPanel containing the
     * {@link com.torvibex.app.ext.photolocator.I_PhotoLocatorSettings} of the PhotoLocator*/
    private PropertiesPanel propertiesPanel;
    private ComponentWindow componentWindow;
    /** Product license implementation */
    private LicenseUserImpl licenseUser;

    private JToolBar toolBar;

    private String directory;
    private String directoryCopy;

    private JPanel panel;
    private VerticalWindow verticalWindow;

    /**
     * Construct extension
     **/
    public ExtensionManager() {
        // Both actions exist from construction on and report to `actionPerformed` on this object.
        this.openAction = ToolActionFactory.create("","gpsimport.extension.open", "Open Photo Locator", "Open the Photo Locator extension.", this);
        this.aboutAction = ToolActionFactory.create("","uif.about.extensions.openabout", "About", "Open a splashscreen with more information.", this);
    }

    /**
     * Return whether the application is an extension
     **/
    public boolean isExtension() {
        return true;
    }

    /**
     * Return server login
     **/
    public ServerLogin getServerLogin() {
        // Forwards to the host, so the host's login is what `LicenseUserImpl` reports for the
        // extension; this needs `createExtension` to have set the application first.
        return application.getServerLogin();
    }

    /**
     * Creates the extension
     **/
    public void createExtension(Application application, I_Service service, String extensionName, String extensionPath, int userLevel, DataKey docKey, Properties properties) throws Exception {
        this.extensionName = extensionName;
        this.application = application;

        this.directory = extensionPath;
        this.directoryCopy = directory;

        // The null check means a second `createExtension` call reuses the existing locator,
        // toolbar and window instead of building new ones.
        if (photoLocator == null) {
            photoLocator = new PhotoLocator(application.getDesktop());
            photoLocator.setCustomLocation("c:/temp");

            /*
            Creating toolbar
             */
            JToolBar bar = Components.createToolBar();
            bar.setBorderPainted(true);
            bar.setBackground(new Color(227, 223, 215));
            EmptyBorder border = new EmptyBorder(2, 2, 2, 2);
            bar.setBorder(new CompoundBorder(new CustomLineBorder(new Color(162, 160, 162), 1, 1, 1, 1), border));
            bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
            this.toolBar = bar;
            JPopupMenu popupMenu = OrbitComponents.createPopupMenu();
            photoLocator.getBrowser().getPhotoList().setPopup(popupMenu);
            PhotoFunctionGroup functions = photoLocator.getPhotoFunctionGroup();


            //Add action to toolbar and popupMenu
            List<I_PhotoFunction> photoFunctions = new ArrayList<I_PhotoFunction>();
            // The extension offers the editing functions (place, move, rotate, import, focus) in
            // both popup and toolbar.
            photoFunctions.add(functions.getPlacePhotoFunction());
            photoFunctions.add(functions.getMovePhotoFunction());
            photoFunctions.add(functions.getRotatePhotoFunction());
            photoFunctions.add(functions.getImportPhotoFunction());
            photoFunctions.add(functions.getFocusPhotoFunction());

            for (I_PhotoFunction photoFunction : photoFunctions) {
                photoFunction.addToPopup(popupMenu);
                photoFunction.addToToolbar(toolBar, false);
            }
            // The glue pushes the KMZ export button added next to the right end; that button goes
            // on the toolbar only, not in the popup.
            toolBar.add(Box.createHorizontalGlue());

            functions.getExportToKMZFunction().addToToolbar(toolBar, false);

            //panel settings
            panel = OrbitComponents.createPanel(new BorderLayout());
            panel.add(photoLocator.getComponent(), BorderLayout.CENTER);
            panel.add(toolBar, BorderLayout.NORTH);

            // Unlike the standalone program, the panel receives the host desktop.
            propertiesPanel = new PropertiesPanel(photoLocator, application.getDesktop(), "Project",false);

            verticalWindow = new VerticalWindow();
            verticalWindow.setTopPanel(propertiesPanel.getComponent());
            verticalWindow.setCenterPanel(panel);

            Components.setPreferredWidth(verticalWindow.getWindowComponent(), 550);

            componentWindow = new ComponentWindow(verticalWindow);
        }


        // Runs on every call, outside the build block, so the template directory always follows
        // the latest extension path.
        photoLocator.setTemplateDir(directory + File.separator + "template");

        // A new wrapper and request are created and registered on each call, with the host frame
        // as GUI parent.
        licenseUser = new LicenseUserImpl(this.application.getFrame(), this);
        LicenseManager.addRequest(licenseUser.getRequest());

    }

    public void openExtension() throws Exception {
        // The window can only be opened through this sidebar action, and
        // `grantedLicense`/`revokedLicense` switch that action on and off.
        application.getWorkspace().getSidebarArea().addAction(this, openAction);
    }

    public void closeExtension() throws Exception {
        // Removes every sidebar entry registered under this extension, which includes the open
        // action.
        application.getWorkspace().getSidebarArea().removeAll(this);
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void loadFromWorkspace(String name, DataKey docKey) {
    }

    public void saveToWorkspace(String name, DataKey docKey) {
    }

    /**
     * Returns null for any component name.
     */
    public Object getComponent(String componentName) {
        return null;
    }

    public void activateWizard(String wizardTitle) {
    }

    /**
     * {@link com.torvibex.tool.action.ToolAction.Listener}.
     */
    public void actionPerformed(ToolAction toolaction) {
        // Actions are compared by identity, and the window is shown only for the open action.
        if (toolaction == openAction) {
            // The window exists only after `createExtension` has run.
            componentWindow.getWindow().setVisible(true);
        }
    }

    @Override
    public void grantedLicense(License license) throws Exception {
        // A granted license enables the open action, so the window can be reached only while
        // licensed.
        this.openAction.setEnabled(true);
    }

    @Override
    public void revokedLicense(License license) throws Exception {
        this.openAction.setEnabled(false);
    }

    @Override
    public String getProductName() {
        // The extension's product name differs from the standalone "GPS Photo Locator" and is what
        // its license request carries.
        return "PhotoLocator";
    }
}
