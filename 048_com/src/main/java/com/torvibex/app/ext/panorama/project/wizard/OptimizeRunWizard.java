/*
 * Builds and starts a wizard whose one step is an OptimizeRunStep tied to the viewer. Unlike the
 * open and remove wizards it has no focus helper, only a getter that casts step 0. Creation
 * returns null on any exception, and initialisation opens it with Cancel on and Finish off.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class OptimizeRunWizard {
    /**
     * Looked up once when the class loads. The wizard created below reads its title from a
     * different language key, so changing this value does not change that window title.
     */
    public static final String TITLE;

    static {
        TITLE = Settings.getLanguage("ext_panorama.run.optimize.title", "Import & Process Run");
    }

    private OptimizeRunWizard() {
    }

    public static StandardWizard createOptimizeRunWizard(StandardWizard.Context context,
                                                    PanoramaViewer panoramaViewer) {
        StandardWizard wizard;

        try {
            String title;

            title = Settings.getLanguage("ext_panorama.run.optimize.username", "Import & Process Run");
            wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_OPTIMIZE_RUN, title, null);

            I_WizardStep[] steps;

            steps = new I_WizardStep[1];
            steps[0] = new OptimizeRunStep(wizard, panoramaViewer);
            wizard.setSteps(steps);

            return wizard;
        } catch (Exception e) {
            Message.printError("OptimizeRunWizard", e, "Error while creating the optimize-run wizard");
            return null;
        }
    }

    public static void initialiseOptimizeRunWizard(StandardWizard wizard) {
        wizard.getEventManager().fireCanCancel(true);
        wizard.getEventManager().fireCanFinish(false);

        wizard.start();
    }

    public static OptimizeRunStep getOptimizeRunStep(StandardWizard wizard) {
        return (OptimizeRunStep) wizard.getSteps()[0];
    }
}
