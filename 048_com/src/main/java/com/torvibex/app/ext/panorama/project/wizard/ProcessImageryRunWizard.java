/*
 * Builds an imagery-processing wizard and, at start, rebuilds its steps from the project's folders
 * when the PROCESS_DATA license task is allowed. Creation adds a main ProcessImageryStep with no
 * folder and an OptimizeAnnotationsStep. Initialisation keeps the main ones, inserts one
 * ProcessImageryStep per panorama or planar image directory in the project folder, then appends
 * the first OptimizeAnnotationsStep, so annotation optimisation follows all imagery steps.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.LicenseRestriction;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.wizard.OptimizeAnnotationsStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessImageryStep;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProcessImageryRunWizard
{
  private ProcessImageryRunWizard()
  {
  }
  
  public static StandardWizard createProcessImageryRunWizard(StandardWizard.Context context,
                                                             PanoramaViewer panoramaViewer)
  {
    StandardWizard wizard;
    
    try
    {
      String title;
      
      title = Settings.getLanguage("ext_panorama.run.process.imagery.username", "Process Imagery");
      wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_PROCESS_IMAGERY, title, null);

      {
        List<I_WizardStep> steps;
        
        steps = new ArrayList<>();        
        steps.add(new ProcessImageryStep(wizard, panoramaViewer, null));
        steps.add(new OptimizeAnnotationsStep(wizard, panoramaViewer));
        
        wizard.setSteps(steps.toArray(new I_WizardStep[0]));
      }

      return wizard;
    }
    catch (Exception e)
    {
      Message.printError("ProcessImageryRunWizard", e, "Error while creating the 'process-imagery-run' wizard");
      return null;
    }
  }
  
  /**
   * Without the license, the two steps from creation are left in place and the wizard still
   * starts.
   */
  public static void initialiseProcessImageryRunWizard(StandardWizard wizard, PanoramaViewer panoramaViewer)
  {
    // Only rebuild the steps when the license allows processing...
    
    if (LicenseRestriction.canDo(LicenseRestriction.Task.PROCESS_DATA))
    {
      List<I_WizardStep> shownSteps;
      I_WizardStep[] steps;
      Project project;
      
      shownSteps = new ArrayList<>();
      // Reads the wizard's current steps, so this must run after create has set them; a
      // ProcessImageryStep whose isMainStep is false is dropped here.
      steps = wizard.getSteps();
      
      for (int i=0; i<steps.length; i++)
      {
        I_WizardStep step;
        
        step = steps[i];

        if (step instanceof ProcessImageryStep)
        {
          ProcessImageryStep resetStep;

          resetStep = (ProcessImageryStep) step;

          if (resetStep.isMainStep())
          {
            shownSteps.add(step);
          }
        }
      }
      
      project = panoramaViewer.getProject();
      
      // With no project, only the main step and the annotation step remain. Example: steps [main,
      // annotations] and a project folder holding two matching directories and one other file give
      // [main, dir step, dir step, annotations].
      if (project != null)
      {
        File[] files;
        File projectDirectory;
        
        projectDirectory = project.getProjectDirectory();
        files = projectDirectory.listFiles();
        
        // Directory steps follow the order listFiles returns, which File does not guarantee to be
        // sorted; an entry matching both checks still adds only one step.
        for (int i=0; i<files.length; i++)
        {
          File file;
          
          file = files[i];
          
          if (MappingUtil.isImagePanoramaDirectory2(file))
          {
            shownSteps.add(new ProcessImageryStep(wizard, panoramaViewer, file));
          }
          else if (MappingUtil.isImagePlanarDirectory(file))
          {
            shownSteps.add(new ProcessImageryStep(wizard, panoramaViewer, file));
          }
        }
      }
      
      for (int i=0; i<steps.length; i++)
      {
        I_WizardStep step;
        
        step = steps[i];

        if (step instanceof OptimizeAnnotationsStep)
        {
          shownSteps.add(step);
          break;
        }
      }

      wizard.setSteps(shownSteps.toArray(new I_WizardStep[0]));
    }
    
    wizard.start();
  }
}
