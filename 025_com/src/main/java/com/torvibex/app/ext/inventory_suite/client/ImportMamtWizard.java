/*
 * Runs a one-step wizard that imports MAMT data through an ImportMamtStep, which each start builds
 * fresh. While the wizard runs, the detail panel stops following the selection and shows its
 * memorize toolbar. cancel and finish each fire their own event on the step list and then share
 * cleanUp. cleanUp clears the step, restores the detail panel, empties the selection, calls
 * activatedSelectFunction, detaches the wizard and repaints the map.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.ImportMamtStep;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to import MAMT data
 */
public class ImportMamtWizard implements I_Wizard {

    private InventorySuiteClient client;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    private NavigationKeystrokeWizard keystrokeWizard;
    /**
     * Null until start runs; cleanUp dereferences it, so cancel or finish require start to have
     * run first.
     */
    private ImportMamtStep importStep;

    /**
     * Constructor
     *
     * @param client the inventory client associated with this wizard
     */
    public ImportMamtWizard(InventorySuiteClient client) {
        this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        this.keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
    }

    /**
     * Starts the import mamt wizard
     */
    @Override
    public void start() {
        String naam = Settings.getLanguage("inventarisatie_suite.import_mamt.step1.name", "Import");
        String tooltip = Settings.getLanguage("inventarisatie_suite.import_mamt.step1.tooltip", "Import MAMT data");
        importStep = new ImportMamtStep(client, this, naam, tooltip);
        stepList.clear();
        stepList.add(importStep);

        getEventManager().fireStepConfigurationChange();

        // stop the detail panel listening to the selection
        client.getDetailPanel().setListenToSelection(false);
        // Paired with cleanUp, which hides this toolbar and turns selection listening back on;
        // change both sides together.
        client.getDetailPanel().setMemorizeToolbarVisible(true);

        getEventManager().fireCanCancel(true);
        // Finish starts disabled, and this class never enables it.
        getEventManager().fireCanFinish(false);
        getStepList().setStepIndex(0);
        keystrokeWizard.addKeystrokes();
    }

    /**
     * Cleans map info and closes step
     */
    private void cleanUp() {
        // The step is cleared before the panels are refreshed and the wizard is detached.
        importStep.clear();
        client.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
        // let the detail panel listen to the selection again
        client.getDetailPanel().setListenToSelection(true);
        client.getDetailPanel().setMemorizeToolbarVisible(false);
        // Emptying the selected objects means selection starts empty once the wizard closes.
        client.getClientManager().getSelectedObjectList().clear();
        client.activatedSelectFunction();
        client.getWorkspace().setWizard(null);
        client.repaintMap();
        keystrokeWizard.removeKeystrokes();
    }

    /**
     * Cancels the mamt import wizard
     */
    @Override
    public void cancel() {
        // Fired before cleanUp, so listeners hear of the cancel before importStep.clear runs.
        getStepList().fireEvent("cancelledWizard", null);
        cleanUp();
    }

    /**
     * Finishes the mamt import wizard
     */
    @Override
    public void finish() {
        // Differs from cancel only in the event name, which is "stoppedWizard" instead of
        // "cancelledWizard".
        getStepList().fireEvent("stoppedWizard", null);
        cleanUp();
    }

    @Override
    public String getInternalName() {
        return "ImportMamtWizard";
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.import_mamt.user_name", "Import MAMT");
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
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

}
