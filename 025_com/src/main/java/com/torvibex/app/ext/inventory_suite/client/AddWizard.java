/*
 * Runs a one-step wizard that adds objects to a theme. start builds a fresh SelecteerThemaAddStap,
 * makes it the only step at index 0, and enables cancel but not finish. The keystroke helper
 * created in the constructor supplies both the component and keyboard navigation. cancel detaches
 * the wizard from the workspace and removes the keystrokes that start added, and finish is cancel
 * followed by a map repaint.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.SelecteerThemaAddStap;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Wizard to add objects to a theme
 */
public class AddWizard implements I_Wizard {
    private InventorySuiteClient client;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    /**
     * Null until start runs, and replaced by a new step on each start.
     */
    private SelecteerThemaAddStap selectThemaStep;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param client the inventory client associated with this wizard
     */
    public AddWizard(InventorySuiteClient client) {
        this.client = client;
        this.stepList = new WizardStepList(this);
        this.eventManager = new WizardEventManager();
        keystrokeWizard = new NavigationKeystrokeWizard(this.client.getKeyboardManager(), this);
    }

    /**
     * Sets the new resource File.
     *
     * @param newResourceFile the new resource file
     */
    public void setNewResourceFile(String newResourceFile) {
        // Calls made before start are dropped, because no step exists yet to receive the file.
        if (selectThemaStep != null) {
            selectThemaStep.setNewResourceFile(newResourceFile);
        }
    }

    /**
     * Starts the add wizard
     */
    @Override
    public void start() {
        String naam = Settings.getLanguage("inventarisatie_suite.procedure.theme.add.step.select.name", "Add");
        String tooltip = Settings.getLanguage("inventarisatie_suite.procedure.theme.add.step.select.tooltip",
            "Add objects to theme");
        selectThemaStep = new SelecteerThemaAddStap(client, this, naam, tooltip);
        stepList.clear();
        stepList.add(selectThemaStep);
        // Fired once the list holds the new step, so listeners see the final step configuration
        // before the flags and index change.
        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish starts disabled, and nothing in this class turns it on.
        getEventManager().fireCanFinish(false);
        getStepList().setStepIndex(0);
        keystrokeWizard.addKeystrokes();
    }

    /**
     * Go to next step
     */
    @Override
    public void nextComponent() {
        // Index arithmetic is left to WizardStepList; with the single step from start, moving next
        // from 0 requests index 1.
        getStepList().setStepIndex(getStepList().getStepIndex() + 1);
    }

    /**
     * Go to previous step
     */
    @Override
    public void previousComponent() {
        getStepList().setStepIndex(getStepList().getStepIndex() - 1);
    }

    /**
     * Cancels the add wizard
     */
    @Override
    public void cancel() {
        stepList.clear();
        client.getWorkspace().setWizard(null);
        keystrokeWizard.removeKeystrokes();
    }

    /**
     * Finishes the add wizard and repaints the map
     */
    @Override
    public void finish() {
        // Finishing reuses cancel's teardown, so the step list is cleared and the wizard detached
        // before the map is repainted.
        cancel();
        client.repaintMap();
    }

    @Override
    public String getInternalName() {
        return "AddWizard";
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.theme.add.user.name", "Add to Theme");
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
