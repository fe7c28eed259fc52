/*
 * Wizard step with no options that renders point cloud panoramas at the run's panorama positions;
 * both the immediate path and the task path hand the run's project file name and the monitor to
 * ExportVirtualPanoramas.createVirtualPanoramas and return its result.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.pointcloud.tool.panorama.ExportVirtualPanoramas;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.StandardWizard;

import javax.swing.JPanel;

/**
 * This step renders a panorama of the point cloud at each panorama
 * position of the run (panorama1/vpanorama/*.omi with
 * panorama1/locations.virtual_panoramas.csv). It has no task type, so it
 * only runs now.
 */
public final class ProcessPanoramasFromPointCloudStep extends ProcessDataStep {

	/**
	 * @param wizard The parent wizard
	 * @param panoramaViewer The panorama viewer
	 */
	public ProcessPanoramasFromPointCloudStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
		super(wizard, panoramaViewer, null, "ext_panorama.process.panoramas_from_pointcloud");
	}

	@Override
	public final String getUserName() {
		return Settings.getLanguage("ext_panorama.process.panoramas_from_pointcloud.name", "Pano Point Cloud");
	}

	@Override
	public final String getDescription() {
		return Settings.getLanguage("ext_panorama.process.panoramas_from_pointcloud.tooltip", "Panoramas from Point Cloud");
	}

	@Override
	final String getText() {
		return Settings.getLanguage("ext_panorama.process.panoramas_from_pointcloud.text1", "Render a panorama of the point cloud at each panorama position.");
	}

	@Override
	final void addOptions(JPanel panel) {
	}

	@Override
	final void enableOptions(boolean enabled) {
	}

	@Override
	final Object[] getTaskData() {
		// With no options there is no task data, so callers get null.
		return null;
	}

	@Override
	final boolean processNow(Project project, MoMaDataType dataType, ProgressMonitor monitor) throws Exception {
		// The data type is not touched here, unlike the steps that detach its data set items while
		// writing.
		return ExportVirtualPanoramas.createVirtualPanoramas(project.getProjectFileName(), monitor);
	}

	@Override
	final boolean processTask(Project project, ImportTask task, ProgressMonitor monitor) throws Exception {
		// Same call as processNow; the task carries nothing this step reads.
		return ExportVirtualPanoramas.createVirtualPanoramas(project.getProjectFileName(), monitor);
	}
}
