/*
 * Hosts a one-step wizard built around ThemesManagerStep. Unlike the other theme wizards, it
 * enables finish right away. start() marks the step with setIgnore(true), and reset() marks it
 * false again. A help panel can be placed in the workspace through setExtendedHelp. reset() clears
 * that panel and detaches the wizard. cancel() and finish() both call reset(), so they behave the
 * same.
 */
package com.torvibex.app.ext.inventory_suite.client;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.stappen.ThemesManagerStep;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

/**
 * A wizard to manage themes
 */
public final class ThemesManagerWizard  implements I_Wizard {
    private InventorySuiteClient inventorySuiteClient;
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    /**
     * Null until start() runs; reset() reads it, so cancel() or finish() must not come before
     * start().
     */
    private ThemesManagerStep themesStep;
    private NavigationKeystrokeWizard keystrokeWizard;

    /**
     * Constructor
     *
     * @param inventorySuiteClient the inventory suite
     */
    public ThemesManagerWizard(InventorySuiteClient inventorySuiteClient) {
        this.inventorySuiteClient = inventorySuiteClient;
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
        keystrokeWizard = new NavigationKeystrokeWizard(this.inventorySuiteClient.getKeyboardManager(),this);
    }

    public final void start() {
        stepList.clear();
        // The step receives this wizard, and through it getInventorySuiteClient and
        // setExtendedHelp.
        themesStep = new ThemesManagerStep(this);

        stepList.add(themesStep);

        getEventManager().fireStepConfigurationChange();
        getEventManager().fireCanCancel(true);
        // Finish is enabled from the start, because this wizard has only one step and no commit
        // step.
        getEventManager().fireCanFinish(true);
        getStepList().setStepIndex(0);
        // This flag is set after the index is moved to the first step, and reset() turns it back
        // off.
        themesStep.setIgnore(true);
        keystrokeWizard.addKeystrokes();
    }

    /**
     * Get the main inventory suite client.
     * @return The main inventory suite client.
     */
    public final InventorySuiteClient getInventorySuiteClient() {
        return this.inventorySuiteClient;
    }

    private void reset() {
        stepList.clear();
        inventorySuiteClient.getWorkspace().setWizard(null);
        // Removes any help panel added through setExtendedHelp, so it does not stay in the
        // workspace after the wizard closes.
        inventorySuiteClient.getWorkspace().setWizardHelpPanel(null);
        this.themesStep.setIgnore(false);
        keystrokeWizard.removeKeystrokes();
    }

    public final void cancel() {
        // Cancel and finish share reset(), so closing the wizard either way ends in the same
        // state.
        reset();
    }

    public final void finish() {
        reset();
    }

    public final String getInternalName() {
        return "ThemesManagerWizard";
    }

    public final String getUserName() {
        return Settings.getLanguage("inventory_suite.themes.manager.wizard.username", "Themes manager");
    }

    @Override
    public final WizardStepList getStepList() {
        return this.stepList;
    }

    @Override
    public final WizardEventManager getEventManager() {
        return this.eventManager;
    }

    public final JComponent getComponent() {
        return keystrokeWizard.getWizardComponent();
    }

    public final JComponent getHelpComponent() {
        return null;
    }

    /**
     * Set the extended help for this panel.
     * @param extendedHelpPanel the help component to show
     */
    public final void setExtendedHelp(final JComponent extendedHelpPanel) {
        // The panel goes straight into the workspace and stays there until reset() clears it.
        inventorySuiteClient.getWorkspace().setWizardHelpPanel(extendedHelpPanel);
    }
}
