/*
 * Acts as an application extension that, once opened, offers one registration wizard under its own
 * group in the workspace wizard tree. createExtension only stores the application, extension name
 * and user level and registers the language properties. openExtension then creates a license
 * request, caches the desktop's measure manager and adds the wizard entries. When "registration"
 * is activated, measures are reset and the lazily created RegistrationWizard is started and
 * installed in the workspace. That wizard calls back into setWizardAssistantPanel, which shows the
 * attribute panel of a cached object inspector that follows the desktop selection.
 */
package com.torvibex.app.ext.feature_extraction;

import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.feature_extraction.client.RegistrationWizard;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.toolx.license.LicenseRequest;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Main client of the module
 *
 */
public class FeatureExtractionClient extends AbstractExtension {

    // Module name
    public static final String MODULE_NAME = "feature_extraction";

    // Application attributes, required in most of cases
    private Application application;

    // ExtensionName
    private String extensionName;
    /**
     * Built from the integer level received in createExtension and passed on to addWizards when
     * the extension opens.
     */
    private UserLevel userLevel;

    private LicenseRequest licenseRequest;

    // ObjectInspector
    private ObjectInspector objectInspector;

    // MeasureManager
    private MeasureManager measureManager;

    // Wizards
    private RegistrationWizard registrationWizard;


    /**
     * Stores references only and touches neither desktop nor workspace, so it can run before the
     * UI exists; that work waits for openExtension.
     */
    @Override
    public void createExtension(Application application, I_Service service, String extensionName, String extensionId, int userLevel, DataKey dataKey, Properties p) throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        this.userLevel = new UserLevel(userLevel);
        // Registers the given properties with Settings so the later getLanguage lookups for wizard
        // group, wizard and step labels can find their keys.
        Settings.addLanguage(p);
    }

    public void openExtension() throws Exception {
        Message.print("FeatureExtractionClient", "Open extension Feature Extraction");
        // Declare the extension to the license manager
        licenseRequest = new LicenseRequest("261", "Feature Extraction", null);
        Message.print("FeatureExtractionClient", "Get measure manager");
        // measureManager stays null until this line runs, and activateWizard dereferences it, so
        // openExtension must run before any wizard is activated.
        measureManager = getDesktop().getMeasureManager();
        // Add Wizards
        addWizards(userLevel, getWorkspace().getDefaultWizardGroup(), getWorkspace().getPrintWizardGroup(), getWorkspace().getAdministrationWizardGroup());
    }

    public void closeExtension() throws Exception {
    }

    /**
     * Creates one child group named after the extension under the default wizard group. It
     * declares a single wizard whose internal name "registration" must match the string tested in
     * activateWizard.
     */
    public void addWizards(UserLevel level, WizardGroup wizards, WizardGroup print, WizardGroup admin) {
        String ext = getExtensionName();
        WizardGroup group = new WizardGroup(ext, wizards, Settings.getLanguage("feature_extraction.wizard.group.name", "Feature Extraction"));
        wizards.add(group);
        // Add registration wizard
        group.add(new WizardDeclaration(ext, group,
                "registration",
                Settings.getLanguage("feature_extraction.wizard.registration.name", "Registration")));
    }

    @Override
    public void activateWizard(String name) {
        if (name == null) return;
        // Only the name declared in addWizards is handled; any other name, like null above, is
        // silently ignored.
        if (name.equals("registration")) {
            // Reset measures
            measureManager.reset(false, -1);
            // start() runs before setWizard because it builds the step list and the panel that
            // getComponent returns, so the workspace sees a ready wizard.
            getRegistrationWizard().start();
            getWorkspace().setWizard(getRegistrationWizard());
        }
    }

    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public void saveToWorkspace(String name, DataKey key) {

    }

    @Override
    public void loadFromWorkspace(String name, DataKey key) {

    }

    @Override
    public Object getComponent(String key) {
        return null;
    }

    /**
     * Get the application
     *
     * @return the application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Get the desktop
     *
     * @return the desktop
     */
    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    /**
     * Get the workspace
     *
     * @return the workspace
     */
    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    /**
     * Get the object inspector (create it if needed)
     *
     * @return the object inspector
     */
    public ObjectInspector getObjectInspector() {
        // Created on first use and cached, so every call and every wizard run shares one inspector
        // bound to the desktop's selected object list, with editing enabled.
        if (objectInspector == null) {
            objectInspector = new ObjectInspector(getDesktop().getSelectedObjectList(), getApplication());
            objectInspector.getOptions().setEditingAllowed(true);
        }
        return objectInspector;
    }

    /**
     * Get the attribute component
     *
     * @return the attribute component
     */
    public JComponent getAttributeComponent() {
        ObjectInspector objectInspector = getObjectInspector();
        if (objectInspector == null) {
            return null;
        }
        // Takes the Swing component of the inspector's attribute view, then fixes its preferred
        // width and adds an empty top inset before handing it to the workspace.
        AttributeComponent attributeComponent = objectInspector.getObjectViewer().getAttributeComponent();
        JComponent ac = attributeComponent.getComponent();
        Components.setPreferredWidth(ac, 250);
        ac.setBorder(new EmptyBorder(57, 0, 0, 0));
        return ac;
    }

    /**
     * Get the MeasureManager (used by other classes of the plugin)
     *
     * @return the MeasureManager
     */
    public MeasureManager getMeasureManager() {
        return measureManager;
    }


    /**
     * Get the RegistrationWizard (create it if needed)
     *
     * @return the RegistrationWizard
     */
    public RegistrationWizard getRegistrationWizard() {
        // Created once and reused on every activation; each start() rebuilds its registration step
        // and step list, so state does not carry over between runs.
        if (registrationWizard == null) {
            registrationWizard = new RegistrationWizard(this);
        }
        return registrationWizard;
    }


    /**
     * Repaint the maps
     */
    public void repaintMaps() {
        // Re-renders both the 2D viewport and the 3D viewer so changes show in both views.
        getDesktop().getViewportComponent2D().render(true);
        getDesktop().getViewerComponent3D().render(true);
    }

    /**
     * Set the wizard assistant panel visible or not
     *
     * @param visible True to set the panel visible
     */
    public void setWizardAssistantPanel(boolean visible) {
        // RegistrationWizard.start calls this with true and its tearDown calls it with false. A
        // null attribute component leaves the workspace panel unchanged.
        if (visible) {
            JComponent attributeComponent = getAttributeComponent();
            if (attributeComponent == null) {
                return;
            }
            getWorkspace().setWizardAssistantPanel(attributeComponent);
        } else {
            getWorkspace().setWizardAssistantPanel(null);
        }
    }
}
