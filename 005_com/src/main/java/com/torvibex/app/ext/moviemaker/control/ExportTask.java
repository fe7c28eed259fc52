package com.torvibex.app.ext.moviemaker.control;

import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.io.File;

/**
 * Task that exports the frames of the control panel into a movie-file and
 * updates the panel afterwards.
 */
class ExportTask implements Runnable {

    /**
     * The file to export.
     */
    private File file;
    /**
     * The frame dimension.
     */
    private Dimension dimension;
    /**
     * The number of frames per second.
     */
    private int frameRate;
    /**
     * The JPEG quality.
     */
    private float quality;
    /**
     * The containing control panel.
     */
    private ControlPanel controlPanel;

    /**
     * Creates a task to export the frames.
     *
     * @param controlPanel    The control panel with the frames.
     * @param file            The file to export.
     * @param dimension       The dimension.
     * @param framesPerSecond The number of frames per second.
     * @param jpegQuality     The JPEG quality.
     */
    ExportTask(ControlPanel controlPanel, File file, Dimension dimension, int framesPerSecond, float jpegQuality) {
        super();
        // Holds the values taken from the panel when the export was started.
        this.controlPanel = controlPanel;
        this.file = file;
        this.dimension = dimension;
        this.frameRate = framesPerSecond;
        this.quality = jpegQuality;
    }

    /**
     * Runs on the thread started by the export action. Whether the export finishes, is cancelled
     * or throws, the panel leaves export mode afterwards.
     */
    @Override
    public void run() {

        // Start exporting frames.
        try {
            if (this.file != null) {
                this.controlPanel.exportFramesToMovie(this.file, this.dimension, this.frameRate, this.quality, this.controlPanel.manager.getFramePositionList());
            }
            // This is also reached after a cancel, so the path then names the partly written movie
            // and View opens it.
            this.controlPanel.movieFilePath = this.file.getPath();
            this.controlPanel.updateComponents2(false);
            this.controlPanel.updateExportingComponents(false);
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while exporting frames");
            // After a failure, no movie is offered for viewing.
            this.controlPanel.movieFilePath = null;
            this.controlPanel.updateComponents2(false);
            this.controlPanel.updateExportingComponents(false);
        }
    }

}
