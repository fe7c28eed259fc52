/*
 * Builds a single-step StandardWizard for adding a run to a PanoramaViewer, starts it with cancel
 * enabled and finish disabled, and returns its one step. The other two methods expect a wizard
 * returned by createAddRunWizard.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class AddRunWizard {
    private AddRunWizard(){}
    public static StandardWizard createAddRunWizard(StandardWizard.Context context,
                              PanoramaViewer panoramaViewer) {
        try {
            String name = Settings.getLanguage("ext_panorama.run.add.username", "Add Run");
            StandardWizard wizard = new StandardWizard(context, "AddRun", name, null);
            AddRunStep step = new AddRunStep(wizard,panoramaViewer);
            wizard.setSteps(new I_WizardStep[]{step});
            return wizard;
        }
        catch (Exception e) {
            // Any failure while building is logged and yields null, so callers must check the
            // result before initialising it.
            Message.printError("AddRunWizard",e,"Error while creating the add-run wizard");
            return null;
        }
    }

    public static void initialiseAddRunWizard(StandardWizard wizard){
        wizard.getEventManager().fireCanCancel(true);
        wizard.getEventManager().fireCanFinish(false);
        wizard.start();
    }

    public static AddRunStep getAddRunStep(StandardWizard wizard){
        // Index 0 is the only step set above; a wizard built elsewhere may fail this cast.
        return (AddRunStep)wizard.getSteps()[0];
    }
}
