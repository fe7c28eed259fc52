/*
 * Starts the photo locator as a standalone program. `main` fills in a default config argument,
 * initialises the framework, and builds a `PhotoLocator` with a toolbar and properties panel
 * inside a `VerticalWindow`. It then registers a license request and shows the window. The class
 * is also the callback target of `LicenseUserImpl`: a grant or revocation stores the license and
 * resets the revoked and editingLicenses flags. A revocation outside license editing goes through
 * `editLicense`, which exits with status 2. Closing the window closes the locator and exits with
 * 0, and any startup exception is logged, shown in a dialog and exits with 1.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.function.EditLicenseFunction;
import com.torvibex.app.ext.photolocator.function.I_LicenseEditor;
import com.torvibex.app.ext.photolocator.function.I_PhotoFunction;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.ext.photolocator.util.JVMVersion;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.CustomLineBorder;
import com.torvibex.tool.Components;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This class allows the user to run the application with a photoLocator, a cursorManager and a componentWindow.
 *
 */

public final class ApplicationStarter implements LicenseUserImpl.Application, I_LicenseEditor {

    /**
     * Stays null until `main` assigns it; `setupToolBar`, `closeApplication` and the panel layout
     * all dereference it, so it must be set first.
     */
    private PhotoLocator photoLocator;

    /** PropertiesPanel containing the I_PhotoLocatorSettings of the PhotoLocator*/
    private PropertiesPanel propertiesPanel;

    /** Program arguments configuration */
    private Arguments arguments;

    /** Handle component windows */
    private ComponentWindow componentWindow;

    /** Product license implementation */
    private LicenseUserImpl licenseUser;

    /** License */
    private License license;

    /** License server revocation */
    private boolean revoked;

    /** Editing licenses mode */
    private boolean editingLicenses;

    /** Cursor manager */
    private CursorManager cursorManager;

    /** JToolBar */
    private JToolBar toolBar;

    /**
     * Main function that runs the application.
     */
    public static void main( String[] args){
        // Every startup step runs inside this try, so any exception from argument parsing to
        // license lookup ends in the error dialog and exit status 1.
        try {
            // Process arguments
            Arguments arguments = new Arguments(args);
            // Only an absent "config" key is filled in, so a config passed on the command line
            // always wins over the bundled photolocator.ini path.
            if (!arguments.has("config")) {
                arguments.set("config", "config/photolocator.ini");
            }

            // Initialize JVM
            new JVMVersion();

            // Initialize framework
            Start.init(arguments);

            // Create instance
            final ApplicationStarter starter = new ApplicationStarter(arguments);
            // The locator must exist before `setupToolBar` runs, because that method reads its
            // browser and function group and builds `toolBar`, which the panel below adds.
            starter.photoLocator = new PhotoLocator();
            // The template path is built from the framework's `<SYSTEMPATH>` meta mapping, which
            // `Start.init` above has to set up first.
            starter.photoLocator.setTemplateDir(Settings.replaceMetaMappings("<SYSTEMPATH>/template"));
            starter.setupToolBar();

            //Panel settings
            final JPanel panel = OrbitComponents.createPanel(new BorderLayout());
            panel.add(starter.photoLocator.getComponent(), BorderLayout.CENTER);
            panel.add(starter.toolBar, BorderLayout.NORTH);
            // The properties panel is given no desktop here, whereas the extension variant passes
            // the host desktop.
            starter.propertiesPanel = new PropertiesPanel(starter.photoLocator, null, "Project",false);

            //Create a Vertical dialog
            final VerticalWindow verticalWindow = new VerticalWindow();
            verticalWindow.setTopPanel(starter.propertiesPanel.getComponent());
            verticalWindow.setCenterPanel(panel);
            // Fixes the preferred width at 550 pixels before the window is wrapped, so the first
            // layout uses that width.
            Components.setPreferredWidth(verticalWindow.getWindowComponent(), 550);
            starter.componentWindow = new ComponentWindow(verticalWindow);
            // Must follow the `ComponentWindow` creation because the license wrapper uses its
            // window as the GUI parent; passing this starter makes it the target of grant and
            // revoke notifications.
            starter.licenseUser = new LicenseUserImpl(starter.componentWindow.getWindow(), starter);
            // The request is registered with the `LicenseManager` before the current license for
            // it is fetched.
            LicenseManager.addRequest(starter.licenseUser.getRequest());
            starter.license = LicenseManager.getLicense(starter.licenseUser.getRequest());

            starter.componentWindow.getWindow().setVisible(true);

            // Listen
            starter.componentWindow.getWindow().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e){
                        starter.closeApplication();
                }
            });

        } catch ( Exception exception) {
            Message.printError("ApplicationStarter", exception,"Error while starting the application");
            MessageDialog.showErrorDialog(null,"Error while starting the application","Error");

            // A failed start exits with status 1, unlike a normal close (0) or a license
            // revocation (2).
            Start.exit(1);
        }
    }

    /**
     * Private constructor function
     */
    private ApplicationStarter( Arguments arguments) {
        this.arguments = arguments;
        // Each starter owns one `CursorManager`, handed out through `getApplicationCursorManager`.
        this.cursorManager = new CursorManager();
    }

    /**
     * Add the command to the internal JToolBar
     */
    private void setupToolBar(){
        //Toolbar and PopupMenu
        toolBar = createStyledToolBar();
        // One popup menu is shared: it is installed on the photo list and each function below adds
        // its entry to it, so list and toolbar expose the same actions.
        JPopupMenu popupMenu = OrbitComponents.createPopupMenu();
        photoLocator.getBrowser().getPhotoList().setPopup(popupMenu);
        PhotoFunctionGroup functions = photoLocator.getPhotoFunctionGroup();

        //Add action to toolbar and popupMenu
        List<I_PhotoFunction> photoFunctions = new ArrayList<I_PhotoFunction>();
        // The standalone program offers only the two export functions; placing, moving and the
        // other editing functions appear only in the extension variant.
        photoFunctions.add(functions.getExportToKMZFunction());
        photoFunctions.add(functions.getExportToVectorFunction());

        for (I_PhotoFunction photoFunction : photoFunctions) {
            photoFunction.addToPopup(popupMenu);
            photoFunction.addToToolbar(toolBar, true);
        }

        // In the X_AXIS `BoxLayout`, this glue takes the spare width and pushes the license button
        // added next to the far right end.
        toolBar.add(Box.createHorizontalGlue());

        // The function gets this starter as its `I_LicenseEditor`, so triggering it leads to
        // `editLicense` on this class.
        EditLicenseFunction editLicenseFunction = new EditLicenseFunction(functions, this);
        editLicenseFunction.addToToolbar(toolBar, true);
    }

    /**
     * Create a styled JToolBar
     * @return styled JToolBar
     */
    private static JToolBar createStyledToolBar() {
        JToolBar bar = Components.createToolBar();
        bar.setBorderPainted(true);
        // The background and border colours match the toolbar the extension variant builds inline,
        // so both look the same.
        bar.setBackground(new Color(227, 223, 215));
        EmptyBorder border = new EmptyBorder(2, 2, 2, 2);
        bar.setBorder(new CompoundBorder(new CustomLineBorder(new Color(162, 160, 162), 1, 1, 1, 1), border));
        // `BoxLayout` along X is what lets the horizontal glue added in `setupToolBar` stretch.
        bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
        return bar;
    }

    /////////////////////////////////////////////
    // LicenseUserImpl.Application interface
    //////////////////////////////////////////////

    /**
     * Return whether the application is an extension
     **/
    public final boolean isExtension() {
        // Returns false, which marks the standalone program, while `ExtensionManager` returns
        // true.
        return false;
    }

    /**
     * Return no server login
     **/
    public final ServerLogin getServerLogin() {
        // Null means `LicenseUserImpl.getServerLogin` also yields null for this program.
        return null;
    }

    /////////////////////////////////////////////
    // Application interface
    //////////////////////////////////////////////

    public final String getApplicationName() {
        // `getProductName` returns this same string, so it is also the product name
        // `LicenseUserImpl` puts on the license request.
        return "GPS Photo Locator";
    }

    public final Arguments getApplicationArguments() {
        return arguments;
    }

    public final Applet getApplicationApplet() {
        return null;
    }

    public final Frame getApplicationFrame() {
        return (Frame) componentWindow.getWindow();
    }

    public final Image getApplicationIcon() {
        return Resources.getImage(Start.getFrameIcon());
    }

    public final CursorManager getApplicationCursorManager() {
        return cursorManager;
    }

    /**
     * The extension argument is not used; the document is opened by name and path only.
     */
    public final void openDocument(String extension, String name, String path) {
        Document.openDocument(name, path);
    }

    ///////////////////////////
    // Closing
    //////////////////////////

    public final void closeApplication() {
        closeApplication(0);
    }

    /**
     * The locator is closed before `System.exit`, because nothing runs after exit.
     */
    public final void closeApplication(int exitValue) {
        photoLocator.close();
        System.exit(exitValue);
    }

    /**
     * Clears both flags so each license event starts from the same state before setting its own
     * flag.
     */
    private void resetLicenseState() {
        // Reset
        this.revoked = false;
        this.editingLicenses = false;
    }

    @Override
    public final void grantedLicense(License license) throws Exception {
        Message.print("ApplicationStarter","License granted");
        // Set license
        this.license = license;
        // After the reset, editingLicenses is true only if the `LicenseManager` reports license
        // editing at the moment of the grant.
        resetLicenseState();
        // Restrict
        if (LicenseManager.isEditingLicenses()) this.editingLicenses = true;
    }

    @Override
    public final void revokedLicense(License license) throws Exception {
        Message.print("ApplicationStarter","License revoked");
        // Set license
        this.license = license;
        resetLicenseState();
        // Set after the reset so that `editLicense`, reached on the next line, sees the revoked
        // state.
        revoked = true;

        // While licenses are being edited nothing more happens; otherwise `editLicense` runs and,
        // since revoked is now true, ends the program with status 2.
        if (LicenseManager.isEditingLicenses()) {} else editLicense();
    }

    @Override
    public final void editLicense() {
        // Exceptions here are only logged, so a failure never reaches the toolbar action or
        // license callback that called this method.
        try {
            if (LicenseManager.isEditingLicenses()) {}// License editing already. Silently ignore
            else {
                final ArrayList<LicenseRequest> requests = new ArrayList<LicenseRequest>();
                requests.add(licenseUser.getRequest());

                // Only a revoked license closes the program here, with status 2; otherwise the
                // method returns with no further effect.
                if (revoked) closeApplication(2);
            }
        } catch (Exception exception) {
            Message.printError("ApplicationStarter", exception,"Error while editing license");
        }
    }

    @Override
    public final String getProductName() {
        return getApplicationName();
    }

    public final String getProductCode() {
        return "photolocator";
    }
}
