/*
 * One method, called with the project whose image files changed and a monitor for reporting the
 * progress of the work the implementation then does.
 */
package com.torvibex.app.ext.panorama.util.detection.publics;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.tool.progress.ProgressMonitor;

/**
 * Hears from the PixelsManager when the image files of a run were deleted or imported, so that
 * the lists of annotated images are refreshed.
 */
public interface ImagePixelListener {

    void setExtensionAfterDeletingOrImportingFiles(Project project, ProgressMonitor progress);
}
