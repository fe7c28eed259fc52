/*
 * Hosts the theme removal wizard, which has one step for choosing the theme to remove. start()
 * rebuilds that step, opens it, allows cancel and disables finish. This class removes no data
 * itself. cancel() clears the step list, detaches the wizard from the workspace and unbinds the
 * navigation keys. finish() does the same teardown by calling cancel(), then repaints the map.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.SelecteerThemaVerwijderStap;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to delete a theme
 */
public class ThemeDeleteWizard implements I_Wizard {
    private InventorySuiteClient inventorySuiteClient;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param inventorySuiteClient the inventory suite
     */
    public ThemeDeleteWizard(InventorySuiteClient inventorySuiteClient) {
        this.inventorySuiteClient = inventorySuiteClient;
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
        // Keys bound here are registered in start() and released in cancel(), which finish() also
        // calls.
        keystrokeWizard = new NavigationKeystrokeWizard(this.inventorySuiteClient.getKeyboardManager(),this);
    }

    public void start() {
        String stapName = Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.step.select.name", "Select theme");
        String stapDescription = Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.step.select.tooltip", "Select a theme");
        // A new selection step is made on every start, so no choice carries over from an earlier
        // run.
        SelecteerThemaVerwijderStap selectStep = new SelecteerThemaVerwijderStap(inventorySuiteClient, this, stapName, stapDescription);

        // Clearing first keeps a restarted wizard at exactly one step.
        stepList.clear();
        stepList.add(selectStep);

        stepList.setStepIndex(0);

        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish starts disabled and must be turned on later by other code.
        getEventManager().fireCanFinish(false);
        keystrokeWizard.addKeystrokes();
    }

    public void nextComponent() {
        // With only one step, these index moves have no bounds check of their own here.
        getStepList().setStepIndex(getStepList().getStepIndex() + 1);
    }

    public void previousComponent() {
        getStepList().setStepIndex(getStepList().getStepIndex() - 1);
    }

    public void cancel() {
        stepList.clear();
        inventorySuiteClient.getWorkspace().setWizard(null);
        keystrokeWizard.removeKeystrokes();
    }

    public void finish() {
        // Reuses the teardown in cancel() and then repaints the map, which cancel() alone does not
        // do.
        cancel();
        inventorySuiteClient.repaintMap();
    }

    public String getInternalName() {
        return "ThemeDeleteWizard";
    }

    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.theme.remove.user.name", "Remove theme");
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
