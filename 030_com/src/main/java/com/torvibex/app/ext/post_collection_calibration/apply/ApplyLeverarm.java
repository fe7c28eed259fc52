package com.torvibex.app.ext.post_collection_calibration.apply;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * Class used to apply the leverarm by importing the photo positions of a camera in a separate thread.
 **/
public final class
ApplyLeverarm implements Runnable{
    private ControlPanel controlPanel;
    private ToolProgressBar progressBar;
    private boolean busy;
    // ---
    private MoMaDataType moMaDataType;
    private File cameraFile;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor

    /**
     * Constructor of the apply.
     * @param controlPanel Control panel to enable or not the components.
     * @param progressBar The progress bar.
     */
    public ApplyLeverarm(final ControlPanel controlPanel, final ToolProgressBar progressBar){
        this.controlPanel = controlPanel;
        this.progressBar = progressBar;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getter

    /**
     * This method is to get if the apply is working.
     * @return True is applying. Else False.
     */
    public final boolean applying(){return this.busy;}

    //-----------------------------------------------------------------------------------------------------------------
    // Run

    /**
     * This method is to apply the leverarm with the import of the photo positions from the camera file.
     */
    @Override
    public final void run(){
        try{
            // busy is set before the first enabledComponents call and cleared before the second.
            // Each call then sees the current state through applying().
            this.busy = true;
            this.progressBar.getMonitor().newIndeterminateTask(Settings.getLanguage(
                    "post_collection_calibration.apply.progress_bar", "Applying"));
            this.controlPanel.enabledComponents();

            // The inner try lets a failed import still clear busy, re-enable the components and
            // finish the progress task.
            try{
                // If the camera file exists, process it ...
                final Project project;
                // Nothing is imported unless the data type, the camera file and the project are
                // all present and the file exists. The task still finishes.
                if (this.moMaDataType != null && this.cameraFile != null &&
                        (project = this.moMaDataType.getProject()) != null && this.cameraFile.exists()){
                    final String filename = this.cameraFile.getName();
                    Message.print(ApplyLeverarm.class.getSimpleName(),
                            "Apply leverarm with import photo positions for camera '" + filename + "'");
                    // Only the file name is passed to the project action, not the full path.
                    project.doAction("importPhotoPositions", filename);
                    // Reset the resources of the data type
                    this.moMaDataType.resetResources();
                }
            } catch (final Exception e) {Message.printError(ApplyLeverarm.class.getSimpleName(), e,
                    "Error while apply");}

            // Enable the components in the end.
            this.busy = false;
            this.controlPanel.enabledComponents();
            this.progressBar.getMonitor().finishTask();
        } catch (final Exception e){
            Message.printError(ApplyLeverarm.class.getSimpleName(), e, "Error while applying the leverarm");
        }
    }

    /**
     * This method is to execute the apply in a new thread.
     * @param moMaDataType Project and viewer for the resources utils.
     * @param cameraFile The camera file with the photo positions.
     */
    public final void startApply(final MoMaDataType moMaDataType, final File cameraFile){
        // Each call starts a new thread and overwrites these fields. The current value of
        // applying() is not checked here.
        this.moMaDataType = moMaDataType;
        this.cameraFile = cameraFile;
        (new Thread(this)).start();
    }
}
