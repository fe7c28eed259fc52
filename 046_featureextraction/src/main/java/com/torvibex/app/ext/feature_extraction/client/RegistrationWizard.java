package com.torvibex.app.ext.feature_extraction.client;

import com.torvibex.app.ext.feature_extraction.FeatureExtractionClient;
import com.torvibex.app.ext.feature_extraction.steps.RegistrationStep;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import javax.swing.JComponent;

/**
 * Wizard to register object using measures
 *
 */
public class RegistrationWizard implements I_Wizard {

    // Main client reference
    private FeatureExtractionClient client;

    // Wizard attributes
    private WizardStepList stepList;
    private WizardEventManager eventManager;
    private JComponent panel;

    // Steps reference
    private RegistrationStep registrationStep;

    /**
     * Create the wizard
     *
     * @param client Main client reference
     */
    public RegistrationWizard(FeatureExtractionClient client) {
        this.client = client;
        // The step list is bound to this wizard once and cleared on each start.
        stepList = new WizardStepList(this);
        eventManager = new WizardEventManager();
    }

    @Override
    public String getInternalName() {
        return "RegistrationWizard";//NOSONAR
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("feature_extraction.registration.username", "Registration");
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public JComponent getComponent() {
        // Null until start has run.
        return panel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public void nextComponent() {
        stepList.nextStep();
    }

    /**
     * Starts the wizard
     */
    public void start() {

        // Create registration step
        String stepName = Settings.getLanguage("feature_extraction.registration.step.name",
                "Registration");
        String stepTooltip = Settings.getLanguage("feature_extraction.registration.step.tooltip",
                "Registration new objects");
        // A new step on every start, so nothing carries over from an earlier run.
        registrationStep = new RegistrationStep(client, this, stepName, stepTooltip);

        // Configure step list
        stepList.clear();
        // Clearing first leaves exactly one step after repeated starts.
        stepList.add(registrationStep);

        // Panel component
        panel = WizardStyle.wizardPanel(this);
        // Fired after the step list and panel exist, so listeners see the final configuration.
        getEventManager().fireStepConfigurationChange();

        // Start event listener
        registrationStep.startRegistration();

        // Activate first step
        registrationStep.startStep();

        // Show attributes panel
        client.setWizardAssistantPanel(true);

        // Front mapping tab
        PanoramaExtensionUtils.mappingTabToFront(client.getApplication());

        // Enable Cancel & Finish buttons
        getEventManager().fireCanCancel(true);
        getEventManager().fireCanFinish(true);

        // Set first step
        getStepList().setStepIndex(0);
    }


    /**
     * Cancel and finish both assume start has run; otherwise registrationStep is null.
     */
    @Override
    public void cancel() {
        // Delete the current object
        registrationStep.deleteObject();
        // Tell steps to clean themselves on cancel
        getStepList().fireEvent("cancelledWizard", null);
        // Tear down wizard
        tearDown();
    }


    @Override
    public void finish() {
        getStepList().fireEvent("stoppedWizard", null);
        // Tear down wizard
        tearDown();
    }

    /**
     * Tear down wizard
     */
    private void tearDown() {
        // Stop event listener
        registrationStep.stopRegistration();
        // Stop step
        registrationStep.stopStep();
        // Hide attributes panel
        client.setWizardAssistantPanel(false);
        // Reset wizard panels
        client.getApplication().getWorkspace().setWizard(null);
    }


    /**
     * Get Event manager for this wizard
     *
     * @return Event manager for this wizard
     */
    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }

    /**
     * Get the registration step
     *
     * @return the registration step
     */
    public RegistrationStep getRegistrationStep() {
        return registrationStep;
    }

}
