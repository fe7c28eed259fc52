/*
 * Runs a one-step wizard around SnapshotsStep. The constructor builds the step list, the step and
 * the keystroke handler once. start() refills the list, allows both cancel and finish from the
 * outset, and registers the keystrokes. cancel() and finish() both call the same tearDown(), which
 * empties the list, removes the wizard and its help panel from the workspace, and unregisters the
 * keystrokes.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.process_data.SnapshotsStep;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

public class ProcessDataWizard implements I_Wizard {

    private InventorySuiteClient client;

    private WizardStepList stepList;
    private WizardEventManager eventManager;

    /**
     * Created once and re-added to the list on each start(), because tearDown() empties the list.
     */
    private SnapshotsStep snapshotsStep;

    private NavigationKeystrokeWizard keystrokeWizard;

    public ProcessDataWizard(InventorySuiteClient client) {
        this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        this.snapshotsStep = new SnapshotsStep(this);
        // Built in the constructor, so getComponent() works even before start().
        this.keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
    }

    public InventorySuiteClient getClient() {
        return client;
    }

    @Override
    public void start() {
        stepList.clear();
        stepList.add(snapshotsStep);

        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish is enabled at once because the only step has nothing it must wait for.
        getEventManager().fireCanFinish(true);
        getStepList().setStepIndex(0);

        keystrokeWizard.addKeystrokes();
    }

    private void tearDown() {
        stepList.clear();
        // Both the wizard and its help panel are cleared from the workspace.
        client.getWorkspace().setWizard(null);
        client.getWorkspace().setWizardHelpPanel(null);

        keystrokeWizard.removeKeystrokes();
    }

    @Override
    public void cancel() {
        tearDown();
    }

    @Override
    public void finish() {
        tearDown();
    }

    @Override
    public String getInternalName() {
        return "ProcessDataWizard";
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventory_suite.process_data.wizard.username", "Process Data");
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

    @Override
    public JComponent getComponent() {
        return keystrokeWizard.getWizardComponent();
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }
}
