/*
 * Builds and starts a wizard with a single ChooseRunGroupStep tied to the given viewer, passing 2
 * where the open-group wizard passes 1. Callers create it, check for null, then initialise it. The
 * focus and getter helpers read step 0 and cast it, so they depend on that slot still holding a
 * ChooseRunGroupStep.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class RemoveRunGroupWizard {
    private RemoveRunGroupWizard() {
    }

    public static StandardWizard createRemoveRunGroupWizard(StandardWizard.Context context,
                                                    PanoramaViewer panoramaViewer) {
        // Any exception while reading the title or building the wizard or its step is logged and
        // turned into a null return, so callers must test the result before initialising.
        StandardWizard wizard;

        try {
            String title;

            title = Settings.getLanguage("ext_panorama.project.remove.username", "Remove Group");
            wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_REMOVE_RUN_GROUP, title, null);

            I_WizardStep[] steps;

            steps = new I_WizardStep[1];
            steps[0] = new ChooseRunGroupStep(wizard, panoramaViewer, 2);
            wizard.setSteps(steps);

            return wizard;
        } catch (Exception e) {
            Message.printError("RemoveRunGroupWizard", e, "Error while creating the remove-run-group wizard");
            return null;
        }
    }

    public static void initialiseRemoveRunGroupWizard(StandardWizard wizard) {
        // Cancel is enabled and Finish is switched off before start, so the wizard opens with only
        // Cancel available.
        wizard.getEventManager().fireCanCancel(true);
        wizard.getEventManager().fireCanFinish(false);

        wizard.start();
    }

    public static void setFocusOnComponent(StandardWizard wizard) {
        ChooseRunGroupStep chooseRunGroupStep;

        chooseRunGroupStep = (ChooseRunGroupStep) wizard.getSteps()[0];
        chooseRunGroupStep.setFocus();
    }

    public static ChooseRunGroupStep getChooseRunGroupStep(StandardWizard wizard) {
        return (ChooseRunGroupStep) wizard.getSteps()[0];
    }
}
