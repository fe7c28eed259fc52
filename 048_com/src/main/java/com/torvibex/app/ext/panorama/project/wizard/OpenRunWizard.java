/*
 * Builds and starts a wizard with a single ChooseRunStep tied to the given viewer, passing 1 where
 * the remove-run wizard passes 2. Callers create it, check for null, then initialise it. The focus
 * and getter helpers cast step 0, so they depend on that slot still holding a ChooseRunStep.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class OpenRunWizard {
    private OpenRunWizard() {
    }

    public static StandardWizard createOpenRunWizard(StandardWizard.Context context,
                                                    PanoramaViewer panoramaViewer) {
        // Any exception while reading the title or building the wizard or its step is logged and
        // becomes a null return, which callers must check before initialising.
        StandardWizard wizard;

        try {
            String title;

            title = Settings.getLanguage("ext_panorama.run.open.username", "Select Run");
            wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_OPEN_RUN, title, null);

            I_WizardStep[] steps;

            steps = new I_WizardStep[1];
            steps[0] = new ChooseRunStep(wizard, panoramaViewer, 1);
            wizard.setSteps(steps);

            return wizard;
        } catch (Exception e) {
            Message.printError("OpenRunWizard", e, "Error while creating the open-run wizard");
            return null;
        }
    }

    public static void initialiseOpenRunWizard(StandardWizard wizard) {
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
