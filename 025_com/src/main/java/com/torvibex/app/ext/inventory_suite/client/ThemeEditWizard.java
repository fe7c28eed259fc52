/*
 * Runs the four-step wizard that edits a theme. The steps are select theme, edit data, edit
 * attributes and update. Each later step gets references to the steps before it, so it can read
 * what was chosen or entered there. start() builds the chain, opens the select step, allows cancel
 * and disables finish. setEnabledLastStep toggles the update step. cancel() clears the steps,
 * detaches the wizard from the workspace and unbinds the keys. finish() calls cancel() and then
 * repaints the map.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.EditeerDataStap;
import com.torvibex.app.ext.inventory_suite.thema.EditeerStap;
import com.torvibex.app.ext.inventory_suite.thema.EditeerThemaStap;
import com.torvibex.app.ext.inventory_suite.thema.SelecteerThemaEditeerStap;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Edit wizard
 */
public class ThemeEditWizard implements I_Wizard {
    private InventorySuiteClient inventorySuiteClient;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    /**
     * Only the update step is kept as a field, because setEnabledLastStep needs it after start();
     * it is null before start() runs.
     */
    private EditeerStap editStep;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param inventorySuiteClient  the inventory suite
     */
    public ThemeEditWizard(InventorySuiteClient inventorySuiteClient) {
        this.inventorySuiteClient = inventorySuiteClient;
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
        keystrokeWizard = new NavigationKeystrokeWizard(this.inventorySuiteClient.getKeyboardManager(),this);
    }

    public void start() {
        // The same name and description variables are reused for each step's label and tooltip in
        // turn.
        String name = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.select.name", "Select theme");
        String description = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.select.tooltip", "Select a theme");
        SelecteerThemaEditeerStap selecteerStep = new SelecteerThemaEditeerStap(inventorySuiteClient, this, name, description);

        name = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.edit.data.name", "Information");
        description = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.edit.data.tooltip", "Edit the theme information");
        // Each step is built after the steps it depends on: the data step needs the select step,
        // the attribute step needs both, and the update step needs all three.
        EditeerDataStap dataStep = new EditeerDataStap(inventorySuiteClient, this, name, description, selecteerStep);

        name = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.edit.attributes.name", "Edit attributes");
        description = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.edit.attributes.tooltip", "Edit the attributes information");
        EditeerThemaStap attributeStep = new EditeerThemaStap(inventorySuiteClient, this, name, description, selecteerStep, dataStep);

        name = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.update.name", "Update");
        description = Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.step.update.tooltip", "Update the theme");
        editStep = new EditeerStap(inventorySuiteClient, this, name, description, selecteerStep, dataStep, attributeStep);

        // Clearing before adding keeps a restarted wizard at exactly four steps in this order.
        stepList.clear();
        stepList.add(selecteerStep);
        stepList.add(dataStep);
        stepList.add(attributeStep);
        stepList.add(editStep);
        // The wizard always opens on the theme selection step.
        stepList.setStepIndex(0);
        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish stays off until the wizard is enabled again by other code.
        getEventManager().fireCanFinish(false);
        keystrokeWizard.addKeystrokes();
    }

    public void nextComponent() {
        // Moves by one in either direction; this method does not keep the index inside the four
        // steps.
        getStepList().setStepIndex(getStepList().getStepIndex() + 1);
    }

    public void previousComponent() {
        getStepList().setStepIndex(getStepList().getStepIndex() - 1);
    }

    /**
     * Set the finish button to enable/disable
     * @param enable set to enable/disable finish button
     */
    public void setEnabledLastStep(boolean enable) {
        // Calling this before start() fails, because editStep is still null; the change event lets
        // listeners refresh the step.
        editStep.setEnabled(enable);
        getEventManager().fireStepConfigurationChange();
    }

    public void cancel() {
        // Teardown only; no theme data is changed here.
        stepList.clear();
        inventorySuiteClient.getWorkspace().setWizard(null);
        keystrokeWizard.removeKeystrokes();
    }

    public void finish() {
        // Shares the teardown in cancel() and adds the map repaint that cancel() skips.
        cancel();
        inventorySuiteClient.repaintMap();
    }

    public String getInternalName() {
        return "ThemeEditWizard";
    }

    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.theme.edit.user.name", "Edit theme");
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    public JComponent getComponent() {
        return keystrokeWizard.getWizardComponent();
    }

    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }
}
