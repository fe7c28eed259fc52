/*
 * Builds and starts a wizard with a single ChooseRunStep tied to the given viewer, passing 2 where
 * the open-run wizard passes 1. Callers create it, check for null, then initialise it. The focus
 * and getter helpers cast step 0, so they depend on that slot still holding a ChooseRunStep.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class RemoveRunWizard {
    private RemoveRunWizard() {
    }

    public static StandardWizard createRemoveRunWizard(StandardWizard.Context context,
                                                    PanoramaViewer panoramaViewer) {
        // Any exception while reading the title or building the wizard or its step is logged and
        // becomes a null return, which callers must check before initialising.
        StandardWizard wizard;

        try {
            String title;

            title = Settings.getLanguage("ext_panorama.run.remove.username", "Remove Run");
            wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_REMOVE_RUN, title, null);

            I_WizardStep[] steps;

            steps = new I_WizardStep[1];
            steps[0] = new ChooseRunStep(wizard, panoramaViewer, 2);
            wizard.setSteps(steps);

            return wizard;
        } catch (Exception e) {
            Message.printError("RemoveRunWizard", e, "Error while creating the remove-run wizard");
            return null;
        }
    }

    public static void initialiseRemoveRunWizard(StandardWizard wizard) {
        // The wizard opens with Cancel enabled and Finish disabled.
        wizard.getEventManager().fireCanCancel(true);
        wizard.getEventManager().fireCanFinish(false);

        wizard.start();
    }

    public static void setFocusOnComponent(StandardWizard wizard) {
        ChooseRunStep chooseRunStep;

        chooseRunStep = (ChooseRunStep) wizard.getSteps()[0];
        chooseRunStep.setFocus();
    }

    public static ChooseRunStep getChooseRunStep(StandardWizard wizard) {
        return (ChooseRunStep) wizard.getSteps()[0];
    }
}
