/*
 * Callback contract for a project extension: it is notified after files are imported, after files
 * are deleted (with a reprocessYaw flag), and after reprocessing, and it is asked for a
 * per-project list of strings.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;

public interface BlurringListener {

    void setExtensionAfterImportingFiles(Project project, ArrayList<AnnotateImageObject> imageObjectList, ProgressMonitor progressMonitor);

    void setExtensionAfterDeletingFiles(Project project, boolean reprocessYaw, ProgressMonitor progressMonitor);

    void setExtensionAfterReprocessing(Project project, ArrayList<AnnotateImageObject> imageObjectList, ProgressMonitor progressMonitor);

    ArrayList<String> getIgnoreDeletePhotoList(Project project);

}
