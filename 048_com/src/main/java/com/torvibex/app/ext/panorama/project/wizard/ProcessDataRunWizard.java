/*
 * Builds a data-processing wizard holding all nine processing steps, then at initialisation keeps
 * only those the current project can use and starts it. The two methods share a positional
 * contract: initialise reads the array by index 0 to 8 and expects exactly the order in which
 * create adds the steps. Inserting, removing or reordering a step in one method therefore needs
 * the same change in the other.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.wizard.FilterPhotoPositions;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessImagesFromPointCloudStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessPanoramaImageStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessPanoramasFromPointCloudStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessPlanarsFromPanoramaStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessPointCloudColorizeStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessPointCloudImageStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessTemplateStep;
import com.torvibex.app.ext.panorama.project.local.wizard.ProcessVirtualPanoramasStep;
import com.torvibex.app.ext.panorama.util.virtualpanorama.CreateVirtualPanoramas;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.StandardWizard;

import java.util.ArrayList;
import java.util.List;

public final class ProcessDataRunWizard {
    /**
     * Resolved once when the class loads; the wizard itself takes its title from the separate
     * run.process.data key.
     */
    public static final String TITLE;

    static {
        TITLE = Settings.getLanguage("ext_panorama.process.data.title", "Process Data");
    }

    private ProcessDataRunWizard() {
    }

    public static StandardWizard createProcessDataRunWizard(StandardWizard.Context context,
                                                    PanoramaViewer panoramaViewer) {
        StandardWizard wizard;

        try {
            String title;

            title = Settings.getLanguage("ext_panorama.run.process.data.username", "Process Data");
            wizard = new StandardWizard(context, PanoramaWizardNames.WIZARD_NAME_PROCESS_DATA, title, null);

            List<I_WizardStep> steps;

            // The add order fixes each step's index for initialise: panorama image 0, point-cloud
            // image 1, colorize 2, virtual panoramas 3, planars 4, embedded images 5, panoramas
            // from point cloud 6, template 7, photo-position filter 8.
            steps = new ArrayList<>();
            steps.add(new ProcessPanoramaImageStep(wizard, panoramaViewer));
            steps.add(new ProcessPointCloudImageStep(wizard, panoramaViewer));
            steps.add(new ProcessPointCloudColorizeStep(wizard, panoramaViewer));
            steps.add(new ProcessVirtualPanoramasStep(wizard, panoramaViewer));
            steps.add(new ProcessPlanarsFromPanoramaStep(wizard, panoramaViewer));
            steps.add(new ProcessImagesFromPointCloudStep(wizard, panoramaViewer));
            steps.add(new ProcessPanoramasFromPointCloudStep(wizard, panoramaViewer));
            steps.add(new ProcessTemplateStep(wizard, panoramaViewer));
            steps.add(new FilterPhotoPositions(wizard, panoramaViewer));

            wizard.setSteps(steps.toArray(new I_WizardStep[0]));

            return wizard;
        } catch (Exception e) {
            Message.printError("ProcessDataRunWizard", e, "Error while creating the 'process-data-run' wizard");
            return null;
        }
    }

    /**
     * Expects the full nine-step array from creation, not the wizard's steps after an earlier
     * call. The setSteps below replaces those steps with the filtered subset, and a shorter array
     * fails the length check. Any exception, including one from a missing project, is logged and
     * leaves the wizard unstarted.
     */
    public static void initialiseProcessDataRunWizard(StandardWizard wizard,
                                                      I_WizardStep[] initialsteps,
                                                      PanoramaViewer panoramaViewer) {
        try {

            I_WizardStep[] steps;
            List<I_WizardStep> shownSteps;
            Project project;
            I_DataSet pcDataSet;
            I_DataSet panoDataSet;
            I_DataSet plDataSet;

            shownSteps = new ArrayList<>();
            steps = initialsteps;

            if (steps.length != 9) {
                Message.printError("ProcessDataRunWizard", "No 9 steps for wizard 'ProcessData'");
                return;
            }

            // Each data set is looked up by name and counts as present when non-null. For example,
            // a project that is not version 1, has only a Panorama set, has no virtual panoramas
            // and passes neither capability check shows steps 0, 7 and 8.
            project = panoramaViewer.getProject();
            pcDataSet = project.getDataSet("PointCloud");
            panoDataSet = project.getDataSet("Panorama");
            plDataSet = project.getDataSet("Planar");

            if (panoDataSet != null) {
                shownSteps.add(steps[0]);
            }

            if (pcDataSet != null) {
                shownSteps.add(steps[1]);
            }

            // Colorizing needs both a point cloud and panoramas, the same condition that gates
            // step 6.
            if (pcDataSet != null && panoDataSet != null) {
                shownSteps.add(steps[2]);
            }

            if (CreateVirtualPanoramas.hasVirtualPanoramas(project)) {
                shownSteps.add(steps[3]);
            }

            if (panoDataSet != null && ProcessPlanarsFromPanoramaStep.canSplitPanoramaImages(panoramaViewer)) {
                shownSteps.add(steps[4]);
            }

            if (ProcessImagesFromPointCloudStep.canExportEmbeddedImages(panoramaViewer)) {
                shownSteps.add(steps[5]);
            }

            if (pcDataSet != null && panoDataSet != null) {
                shownSteps.add(steps[6]);
            }

            if (!project.isVersion1()) {
                shownSteps.add(steps[7]);
            }

            // The photo-position filter is shown when either panorama or planar data exists.
            if (panoDataSet != null || plDataSet != null) {
                shownSteps.add(steps[8]);
            }

            // If no condition holds, the wizard is set with an empty step array and still started.
            wizard.setSteps(shownSteps.toArray(new I_WizardStep[0]));
            wizard.start();
        } catch (Exception e) {
            Message.printError("ProcessDataRunWizard", e, "Error while initialise the 'process-data-run' wizard");
        }
    }
}
