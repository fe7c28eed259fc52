/*
 * Runs the three-step wizard that creates a theme: a data step, an attribute step that is given
 * the data step, and an add step that is given both. start() rebuilds these steps, opens the first
 * one, and allows cancel but not finish. Once saveTheme has recorded a name, cancel() undoes that
 * theme: it removes its data, the theme, its data set and its data folder. finish() keeps whatever
 * was created. Both cancel() and finish() clear the steps, detach the wizard from the workspace,
 * repaint the map and unbind the navigation keys.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.AddStap;
import com.torvibex.app.ext.inventory_suite.thema.AttribuutStap;
import com.torvibex.app.ext.inventory_suite.thema.DataStap;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * Create wizard
 */
public class ThemeCreateWizard implements I_Wizard {

    /**
     * Every theme, data set, workspace and map action in this wizard goes through this client.
     */
    private InventorySuiteClient inventorySuiteClient;
    private WizardStepList stepList;
    private WizardEventManager eventManager;

    /**
     * The three step fields stay null until start() runs, and each start() replaces them with new
     * instances.
     */
    private AddStap addStep;
    private DataStap dataStep;
    private AttribuutStap attributeStep;
    /**
     * Stays null until saveTheme is called; a non-null value makes cancel() remove that theme and
     * everything tied to it.
     */
    private String themeName;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param inventorySuiteClient inventarisatie suite client class
     */
    public ThemeCreateWizard(InventorySuiteClient inventorySuiteClient) {
        this.inventorySuiteClient = inventorySuiteClient;
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
        // Keys are bound in start() and unbound in cancel() or finish(), so each start needs a
        // matching end.
        keystrokeWizard = new NavigationKeystrokeWizard(this.inventorySuiteClient.getKeyboardManager(),this);
    }

    public void start() {
        String dataName = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.name", "Information");
        String dataStapDescription = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.data.tooltip", "Completing the theme information");
        // The data step is built first because the attribute step takes it, and the add step then
        // takes both earlier steps.
        dataStep = new DataStap(inventorySuiteClient, this, dataName, dataStapDescription);

        String attrName = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attributes.name", "Attributes");
        String attrDescription = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attributes.tooltip", "Completing the attribute information");
        attributeStep = new AttribuutStap(inventorySuiteClient, this, attrName, attrDescription, dataStep);

        String addName = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.name", "Add");
        String addDescription = Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.tooltip", "Add a theme to the inventory suite");
        addStep = new AddStap(inventorySuiteClient, this, addName, addDescription, dataStep, attributeStep);

        // Clearing first lets start() run again without the old steps piling up in the list.
        stepList.clear();
        stepList.add(dataStep);
        stepList.add(attributeStep);
        stepList.add(addStep);

        stepList.setStepIndex(0);

        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish is off at the start; the wizard is expected to end through the add step.
        getEventManager().fireCanFinish(false);

        // Clears any name left from an earlier run, so cancel cannot remove a theme saved in a
        // previous session.
        themeName = null;
        keystrokeWizard.addKeystrokes();
    }

    public void nextComponent() {
        // Moves forward by exactly one step; this method does no bounds check of its own.
        getStepList().setStepIndex(getStepList().getStepIndex() + 1);
    }

    public void previousComponent() {
        getStepList().setStepIndex(getStepList().getStepIndex() - 1);
    }

    public void cancel() {
        try {
            if (themeName != null) {
                // The data set name is fetched while the theme still exists, because it is looked
                // up by theme name and the later removals need it.
                String dataSet = inventorySuiteClient.getDataSetNameByTheme(themeName);
                inventorySuiteClient.removeAllDataTheme(themeName,dataSet);
                boolean delete = inventorySuiteClient.removeTheme(themeName);
                Message.print("ThemeCreateWizard","Remove theme :  "+delete);

                // The search panel reset, data set removal, theme list refresh and folder removal
                // run only when removeTheme reports success.
                if (delete) {
                    inventorySuiteClient.getInventarisatiePanel().getZoekPanel().setDefaultTheme();
                    inventorySuiteClient.removeDataSet(dataSet);
                    inventorySuiteClient.setThemes();
                    inventorySuiteClient.removeDataFolder(themeName);
                }
            }

            // This teardown runs whether or not a rollback took place, but an exception earlier in
            // the try block skips it and is only logged.
            stepList.clear();
            inventorySuiteClient.getWorkspace().setWizard(null);
            inventorySuiteClient.repaintMap();
            keystrokeWizard.removeKeystrokes();
        } catch (Exception ex) {
            Message.printError("ThemeCreateWizard", ex, "Error while cancel Theme Create Wizard");
        }
    }

    public void finish() {
        // Unlike cancel(), finish leaves themeName as it is and removes nothing, so the created
        // theme stays.
        stepList.clear();
        inventorySuiteClient.getWorkspace().setWizard(null);
        inventorySuiteClient.repaintMap();
        keystrokeWizard.removeKeystrokes();
    }

    public String getInternalName() {
        return "ThemeCreateWizard";
    }

    public String getUserName() {
        return Settings.getLanguage("inventarisatie_suite.procedure.theme.new.user.name", "Add new theme");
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


    /**
     * Set the next (finish) button to disabled/enabled
     *
     * @param enable set to enable/disable next button
     */
    public void setEnabledLastStep(boolean enable) {
        // Needs start() to have run first, because addStep is null until then; the change event
        // lets listeners pick up the new enabled state.
        addStep.setEnabled(enable);
        getEventManager().fireStepConfigurationChange();
    }

    public DataStap getDataStap() {
        return dataStep;
    }

    public AttribuutStap getAttribuutStap() {
        return attributeStep;
    }

    /**
     * Save the theme name
     * @param themeName  new theme name
     */
    public void saveTheme(String themeName) {
        // Recording the name is what turns on the removal done by cancel().
        this.themeName = themeName;
    }
}
