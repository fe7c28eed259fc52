/*
 * Runs a one-step wizard that exports a theme. start builds a new SelecteerThemaExportStap, makes
 * it the only step at index 0, and enables cancel but not finish. The keystroke helper created in
 * the constructor supplies the component and keyboard navigation. finish runs cancel's teardown,
 * which detaches the wizard and removes the keystrokes, and then repaints the map.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.SelecteerThemaExportStap;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to export a theme to shape or ovf file
 */
public class ExportWizard implements I_Wizard {
    private InventorySuiteClient client;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    private NavigationKeystrokeWizard keystrokeWizard;
    /**
     * Defaults to false and is read only inside start, where it is passed to the step's
     * constructor.
     */
    private boolean exportSnapshotsAndDocumentsAndPointclouds;

    /**
     * Constructor
     *
     * @param client the inventory client associated with this wizard
     */
    public ExportWizard(InventorySuiteClient client) {
        this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
        exportSnapshotsAndDocumentsAndPointclouds = false;
    }

    /**
     * Starts the export wizard
     */
    @Override
    public void start() {
        String name = Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.select.name",
            "Export theme");
        String tooltip = Settings.getLanguage("inventarisatie_suite.procedure.theme.export.step.select.tooltip",
            "Export a theme");
        // A new step is built on every start, so a flag set since the last run takes effect on the
        // next run.
        SelecteerThemaExportStap selectStep = new SelecteerThemaExportStap(client, this, name, tooltip,
            exportSnapshotsAndDocumentsAndPointclouds);
        // Clearing first keeps the list at one step even if start runs again without an
        // intervening cancel.
        stepList.clear();
        stepList.add(selectStep);
        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        getEventManager().fireCanFinish(false);
        getStepList().setStepIndex(0);
        keystrokeWizard.addKeystrokes();
    }

    /**
     * Go to next step
     */
    @Override
    public void nextComponent() {
        getStepList().setStepIndex(getStepList().getStepIndex() + 1);
    }

    /**
     * Go to previous step
     */
    @Override
    public void previousComponent() {
        // From index 0 this requests index -1; handling that range is left to WizardStepList.
        getStepList().setStepIndex(getStepList().getStepIndex() - 1);
    }

    /**
     * Sets exportSnapshotsAndDocumentsAndPointclouds boolean
     *
     * @param exportSnapshotsAndDocumentsAndPointclouds boolean
     */
    public void setExportSnapshotsAndDocumentsAndPointclouds(boolean exportSnapshotsAndDocumentsAndPointclouds) {
        // The boolean is copied into the step when the step is constructed, so a step that already
        // exists keeps its earlier value until start runs again.
        this.exportSnapshotsAndDocumentsAndPointclouds = exportSnapshotsAndDocumentsAndPointclouds;
    }

    /**
     * Cancels the Export wizard
     */
    @Override
    public void cancel() {
        stepList.clear();
        // This detach-and-remove sequence is the whole teardown, shared with finish.
        client.getWorkspace().setWizard(null);
        keystrokeWizard.removeKeystrokes();
    }

    /**
     * Finishes the export wizard and repaints the map
     */
    @Override
    public void finish() {
        cancel();
        client.repaintMap();
    }

    @Override
    public String getInternalName() {
        return "ExportWizard";
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.theme.export.user.name",
            "Export to Shape/OVF-file");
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
