package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.Application;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is the Wizard object that supplies a GIS Wizard which brings the user
 * through a step-by-step process in which a collection of geographic features
 * are used to create a kernel density.
 *
 */
public class KernelDensityWizard implements I_Wizard {
    // The following fields provide details of the Wizard.
    private final String internalName = "KernelDensityWizard";
    private final String wizardName = "KernelDensityWizard";
    private final String userName = Settings.getLanguage(
            "kerneldensity.wizard.username", "Create a kernel density.");

    // The following fields manage the operation of the Wizard
    private WizardEventManager eventManager;
    private WizardStepList stepList;
    private JComponent component;
    private JPanel helpComponent;
    private SourceStep sourceStep;
    private SettingStep settingStep;
    private CreateStep createStep;
    private ShowStep showStep;
    private DataSetList dataSetList;
    private KernelDensityWizardLogic kernelDensityWizardLogic;
    private ChildWindow window;
    private Application application;

    /**
     * creates a new kernel density Wizard.
     *
     * @param cw          The window that holds the Wizard.
     * @param embedded    Indicates if the logos appear around the Wizard.
     * @param DataSetList The list of data sets to choose the source from.
     * @param application The application.
     * @throws Exception
     */
    public KernelDensityWizard(ChildWindow cw, boolean embedded, DataSetList DataSetList, Application application) throws Exception {

        this.application = application;
        window = cw;
        dataSetList = DataSetList;
        // Create the Managing Classes
        eventManager = new WizardEventManager();
        // The step list must exist before prepareSteps runs, because that method clears it and
        // adds the four steps to it.
        stepList = new WizardStepList(this);

        // The steps are built before the wizard component, so the wizard passed to wizardPanel
        // already holds its full step list.
        prepareSteps();

        // Create the Wizard Component
        component = WizardStyle.wizardPanel(this, embedded);
    }

    /**
     * Provide a simple mechanism for disabling components within a
     * JPanel
     */
    public static void setPanelEnabled(JPanel panel, boolean isEnabled) {
        // Nested JPanels are walked into rather than changed, so a JPanel's own enabled flag is
        // never set; only its non-panel children are. Other containers are set directly and their
        // children are not visited.
        Component[] comps = panel.getComponents();
        for (int x = 0; x < comps.length; x++) {
            if (comps[x] instanceof JPanel) {
                setPanelEnabled((JPanel) comps[x], isEnabled);
            } else {
                Component c = comps[x];
                c.setEnabled(isEnabled);
            }
        }

    }

    /**
     * Tells the Wizard to start.
     */
    public void start() {

        // Inform the first step that it's active.
        getEventManager().fireStepConfigurationChange();

        // Inform the Wizard Component that we can cancel.
        eventManager.fireCanCancel(true);

        // Start at the first step.
        stepList.setStepIndex(0);
    }

    /**
     * Initializes the steps that will be included in the Wizard and
     * adds the WizardSteps to the WizardStepList.
     */
    public void prepareSteps() throws Exception {
        // Create the source step of the wizard.
        sourceStep = new SourceStep(this, dataSetList, application);

        // Create the setting step of the wizard.
        settingStep = new SettingStep(this);

        // Create the show step of the wizard.
        showStep = new ShowStep(this);

        // Create the create step of the wizard.
        createStep = new CreateStep(this, sourceStep);

        // Create the wizard logic.
        kernelDensityWizardLogic = new KernelDensityWizardLogic(this, sourceStep, settingStep, showStep, createStep, application);

        // Clearing first means a second call replaces the steps instead of adding four more. Each
        // call still builds new step objects and a new logic object.
        stepList.clear();

        // Add the steps.
        stepList.add(sourceStep);
        // The order of these adds is the order the user sees: source, setting, show, create. The
        // objects above are built in a different order because CreateStep needs sourceStep and the
        // logic needs all four.
        stepList.add(settingStep);
        stepList.add(showStep);
        stepList.add(createStep);
    }

    /**
     * Is called to cancel the Wizard. The window should be closed and
     * the data set should not be made.
     */
    public void cancel() {
        Message.print(internalName, "Cancelling...");
        // finish also comes through here, so the kernel-made flag is set to false on finish too,
        // even after a successful run.
        createStep.setKernelMade(false);
        // The window is hidden, not disposed, so it can be shown again with its current state.
        window.setVisible(false);
    }

    /**
     * Is called to finish the Wizard. Here the finish and cancel
     * methods do the same thing.
     */
    public void finish() {
        cancel();
    }

    /**
     * Returns the internal name of the Wizard.
     *
     * @return The internal name of the Wizard.
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * Returns the user friendly name for the Wizard.
     *
     * @return The user friendly name for the Wizard.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the step list for this Wizard.
     *
     * @return The step list for this Wizard.
     */
    public WizardStepList getStepList() {
        return stepList;
    }

    /**
     * Returns the component for this Wizard.
     *
     * @return The component for this Wizard.
     */
    public JComponent getComponent() {
        return component;
    }


    /**
     * Returns the help component for this Wizard. This module has a
     * help file.
     *
     * @return The help component for this Wizard.
     */
    public JComponent getHelpComponent() {
        // The help panel is built on first request and cached, so the language strings are read
        // only once.
        if (helpComponent == null) {
            helpComponent = WizardStyle.getBorderPanel(0, 0);
            WizardStyle.setOuterBorder(helpComponent);
            helpComponent.add(WizardStyle
                    .getStepTitle(Settings.getLanguage(
                            "kerneldensity.help", "Help")), BorderLayout.NORTH);

            final JPanel panel = WizardStyle.getPanel(0, 0.0F);
            WizardStyle.space(panel, 5);
            WizardStyle.subTitle(panel, Settings.getLanguage(
                    "kerneldensity.help.step1.title", "Source"));
            WizardStyle.helpText(panel, Settings.getLanguage(
                    "kerneldensity.help.step1.text", "Select a type of source material you " +
                    "want to use to create a kernel density with."));
            WizardStyle.space(panel, 5);
            WizardStyle.subTitle(panel, Settings.getLanguage(
                    "kerneldensity.help.step2.title", "Setting"));
            WizardStyle.helpText(panel, Settings.getLanguage(
                    "kerneldensity.help.step2.text", "Settings of the kernel density."));
            WizardStyle.space(panel, 5);
            WizardStyle.subTitle(panel, Settings.getLanguage(
                    "kerneldensity.help.step3.title", "Show"));
            WizardStyle.helpText(panel, Settings.getLanguage(
                    "kerneldensity.help.step3.text", "Show the kernel density."));
            WizardStyle.space(panel, 5);
            WizardStyle.subTitle(panel, Settings.getLanguage(
                    "kerneldensity.help.step4.title", "Create"));
            WizardStyle.helpText(panel, Settings.getLanguage(
                    "kerneldensity.help.step4.text", "Calculating the kernel density."));

            helpComponent.add(WizardStyle.getScrollPanel(panel),
                    BorderLayout.CENTER);
        }
        return helpComponent;
    }

    /**
     * Returns the WizardEventManager for this Wizard.
     *
     * @return The WizardEventManager for this Wizard.
     */
    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

}
