package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.EditPropertiesStep;
import com.torvibex.app.ext.inventory_suite.stappen.GeometryStep;
import com.torvibex.app.ext.inventory_suite.stappen.InventoryObject;
import com.torvibex.app.ext.inventory_suite.stappen.RegistrationStep;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Fast inventory wizard
 */
public class FastInventoryWizard implements I_InventoryItemWizard, ToolAction.Listener {
    private InventorySuiteClient client;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    private SpatialObject measureObject;
    private String measureCRS;
    private String theme;
    private boolean addPhotoSnapshot;
    private ToolAction nextObjectAction;
    private RegistrationStep registrationStep;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param client the inventory client associated with this wizard
     */
    public FastInventoryWizard(InventorySuiteClient client) {
        this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        // Created and registered with the keyboard manager once per wizard instance, not once per
        // start. actionPerformed responds to it.
        nextObjectAction = ToolActionFactory.create("",
            "inventarisatie_suite.fast.inventory.step.registration.next.object.button", "Next Object", "", this);
        this.client.addActionToKeyboardManager(nextObjectAction);
    }

    /**
     * Gets the next object action
     *
     * @return the next object action
     */
    @Override
    public ToolAction getNextObjectAction() {
        return nextObjectAction;
    }

    /**
     * Go to next step
     */
    @Override
    public void nextComponent() {
        stepList.nextStep();
    }

    /**
     * Resets the state for fast inventory. This means removing the reference to the measured object (measureObject and
     * measureCRS), resetting theme, addPhotoSnapshot and setting the current object ID to null.
     */
    private void resetInventoryState() {
        client.setObjectId(null, true);
        client.setObjectTheme(null);
        registrationStep.reset(true);
        registrationStep.stopRegistration();
        measureCRS = null;
        measureObject = null;
        theme = null;
        addPhotoSnapshot = false;
    }

    /**
     * Starts the fast inventory wizard
     */
    @Override
    public void start() {
        client.setFastInventory(true);
        client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(false);
        // The registration step is built once and reused on later starts, so its state must be
        // cleared through resetInventoryState rather than by rebuilding it.
        if (registrationStep == null) {
            String naam = Settings.getLanguage("inventarisatie_suite.fast.inventory.registration.naam.step",
                "Registration");
            String tooltip = Settings.getLanguage("inventarisatie_suite.fast.inventory.registration.tooltip.step",
                "Fast registration new objects");
            registrationStep = new RegistrationStep(client, this, naam, tooltip);
        }
        stepList.clear();
        stepList.add(registrationStep);
        // A new keystroke wizard is made on each start. getComponent, cancel and finish all need
        // start to have run first, or the keystroke wizard or registration step is still null.
        keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
        getEventManager().fireStepConfigurationChange();

        // The combo is filled before a theme is chosen, so the selection below has entries to pick
        // from.
        registrationStep.fillThemesComboModel();
        String activeDataSetName = client.getClientManager().getActiveDataSetName();
        Message.print("FastInventoryWizard", "Active dataset is " + activeDataSetName);
        String selectedTheme = null;
        // If there is no active dataset or no theme matches it, the combo keeps its default
        // selection.
        if (activeDataSetName != null) {
            selectedTheme = client.getThemeByDataSetName(activeDataSetName);
        }
        Message.print("FastInventoryWizard", "Selected theme " + selectedTheme);
        if (selectedTheme != null) {
            registrationStep.setComboBoxWithThemes(selectedTheme);
        }

        // Registration begins only after the theme has been preselected.
        registrationStep.startRegistration();

        // stop the detail panel listening to the selection
        client.getDetailPanel().setListenToSelection(false);
        client.getDetailPanel().setMemorizeToolbarVisible(true);
        client.getMeasureManager().refresh(false);
        getEventManager().fireCanCancel(true);
        // Unlike the other wizards, finishing is allowed right from the start.
        getEventManager().fireCanFinish(true);
        getStepList().setStepIndex(0);
        keystrokeWizard.addKeystrokes();
    }

    /**
     * Cancel the fast inventory wizard
     */
    @Override
    public void cancel() {
        try {
            InventoryObject object = registrationStep.getInventoryObject();
            // A pending inventory object is removed only while the next-object action is enabled;
            // otherwise it is kept.
            if (object != null && nextObjectAction.isEnabled()) {
                Message.print("FastInventoryWizard",  "Remove inventory-object : " + client.removeInventoryObject(object));
            }
            // Listeners get the event before teardown. Any failure here is logged and swallowed,
            // so cancel never throws.
            getStepList().fireEvent("cancelledWizard", null);
            endFastInventory();
        } catch (Exception e) {
            Message.printError("FastInventoryWizard", e, "Error while cancel Fast Inventory Wizard");
        }
    }

    /**
     * Finishes the fast inventory wizard
     */
    @Override
    public void finish() {
        getStepList().fireEvent("stoppedWizard", null);
        endFastInventory();
    }

    /**
     * Ends the fast inventory, by resetting status and removing listeners
     */
    private void endFastInventory() {
        // Undoes what start set: fast-inventory mode, the assistant panel, selection listening and
        // the memorize toolbar.
        client.setFastInventory(false);
        client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(true);
        client.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
        // let the detail panel listen to the selection again
        client.getDetailPanel().setListenToSelection(true);
        client.getDetailPanel().setMemorizeToolbarVisible(false);
        client.getDetailPanel().clearAnnotationDataSet();
        // Clears the object id and theme and stops registration before the measurement stops and
        // the selection is cleared.
        resetInventoryState();
        client.getMeasureManager().stop();
        client.getClientManager().getSelectedObjectList().clear();
        client.activatedSelectFunction();
        // The wizard is detached and its keystrokes removed last, after all client state has been
        // reset.
        client.getWorkspace().setWizard(null);
        client.repaintMap();
        keystrokeWizard.removeKeystrokes();
    }

    @Override
    public String getInternalName() {
        return "FastInventoryWizard";
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.fast.inventory.user.name", "Fast Inventory");
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public JComponent getComponent() {
        return keystrokeWizard.getWizardComponent();
    }

    @Override

    /**
     * Gets the help component
     */
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

    /**
     * Sets the object for which the measurement is made
     *
     * @param measureObject the measured object
     */
    public void setMeasureObject(SpatialObject measureObject) {
        Message.print("FastInventoryWizard", "MeasureObject : " + measureObject);
        this.measureObject = measureObject;
    }

    /**
     * Sets the measure CRS
     *
     * @param measureCRS String
     */
    public void setMeasureCRS(String measureCRS) {
        Message.print("FastInventoryWizard", "MeasureCRS : " + measureCRS);
        this.measureCRS = measureCRS;
    }

    /**
     * Gets the registration step
     *
     * @return the registration step
     */
    public RegistrationStep getRegistrationStep() {
        return registrationStep;
    }

    @Override
    public SpatialObject getMeasureObject() {
        return measureObject;
    }

    @Override
    public String getMeasureCRS() {
        return measureCRS;
    }

    @Override
    public void clearMeasuredObject() {
        measureObject = null;
        measureCRS = null;
    }

    @Override
    public IPanoramaViewer getAddPanoramaSnapshots() {
        return null;
    }

    @Override
    public void clearAddPanoramaSnapshots() {
    }

    @Override
    public String getTheme() {
        return theme;
    }

    /**
     * Sets the theme for fast inventory
     *
     * @param theme String
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    @Override
    public void clearTheme() {
        theme = null;
    }

    @Override
    public boolean getAddPhotoSnapshot() {
        return addPhotoSnapshot;
    }

    @Override
    public void clearAddPhotoSnapshot() {
        addPhotoSnapshot = false;
    }

    /**
     * This wizard has no geometry or properties step, so callers must handle null from both of
     * these.
     */
    @Override
    public GeometryStep getGeometryStep() {
        return null;
    }

    @Override
    public EditPropertiesStep getEditPropertiesStep() {
        return null;
    }

    @Override
    public void previousStep() {

    }

    @Override
    public void completedFalse() {
    }

    /**
     * Set method for boolean addPhotoSnapshot
     *
     * @param addPhotoSnapshot boolean
     */
    public void setAddPhotoSnapshot(boolean addPhotoSnapshot) {
        this.addPhotoSnapshot = addPhotoSnapshot;
    }

    /**
     * Clears the measured object and the object id and prepares the registration of the next object
     */
    public void reset() {
        // Unlike resetInventoryState, this keeps the theme and the photo-snapshot flag, so the
        // next object is registered under the same theme.
        clearMeasuredObject();
        client.setObjectId(null, true);
        registrationStep.resetNextObject();
    }

    /**
     * Resets the wizard when the next object action is performed.
     *
     * @param action Tool action.
     */
    @Override
    public void actionPerformed(ToolAction action) {
        // An identity check: only this wizard's own next-object action triggers a reset.
        if (action == nextObjectAction) {
            Message.print("FastInventoryWizard", "Next Object");
            reset();
        }
    }

    /**
     * Public method to set object theme
     *
     * @param theme Name of Theme
     */
    public void setInventoryTheme(String theme){
        // Requires start to have created the registration step.
        registrationStep.setInventoryTheme(theme);
    }

}
