/*
 * Assembles a one-step wizard around CreateRunStep for importing a run. Callers build it with
 * createImportRunWizard, which logs any construction error and returns null. They then pass it to
 * initialiseImportRunWizard, which allows cancelling, blocks finishing until the step enables it,
 * and starts the wizard.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

public final class ImportRunWizard {
   private ImportRunWizard() {
   }

   public static StandardWizard createImportRunWizard(StandardWizard.Context context, PanoramaViewer viewer) {
      try {
         String title = Settings.getLanguage("ext_panorama.run.import.username", "Import Run");
         StandardWizard standardwizard = new StandardWizard(context, "ImportRun", title, null);
         CreateRunStep createRunStep = new CreateRunStep(standardwizard, viewer);
         standardwizard.setSteps(new I_WizardStep[]{createRunStep});
         return standardwizard;
      } catch (Exception ex) {
         Message.printError("ImportRunWizard", ex, "Error while creating the import-run wizard");
         return null;
      }
   }

   public static void initialiseImportRunWizard(StandardWizard wizard) {
      wizard.getEventManager().fireCanCancel(true);
      wizard.getEventManager().fireCanFinish(false);
      wizard.start();
   }

   public static CreateRunStep getCreateRunStep(StandardWizard wizard) {
      // Assumes the wizard came from createImportRunWizard, whose only step sits at index 0; any
      // other step array fails the cast.
      return (CreateRunStep)wizard.getSteps()[0];
   }
}
