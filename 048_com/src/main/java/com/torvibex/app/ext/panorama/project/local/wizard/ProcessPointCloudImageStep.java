/*
 * Renders an ortho image of a run's point cloud through OrthoFromPointCloud, in one of four colour
 * modes indexed 0 to 3. The combo box holds the mode descriptions in index order, so its selected
 * index is the mode passed to createOrtho and saved in the task. Each mode has its own output file
 * from getOutputFileName. processNow deletes the old files for that output before rendering and
 * resets the data type's resources afterwards, while processTask only renders.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ortho.OrthoFromPointCloud;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.StandardWizard;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This step creates an ortho image of the point cloud of the run
 * (pointcloud_ortho/point_cloud_*.omi), coloured by a fixed colour, rgb,
 * intensity or height.
 */
public final class ProcessPointCloudImageStep extends ProcessDataStep {

	/**
	 * Option controls, null until addOptions creates them.
	 */
	private JTextField crsField;
	private ONumericTextField pixelSizeField;
	private JComboBox<String> colorByComboBox;

	/**
	 * @param wizard The parent wizard
	 * @param panoramaViewer The panorama viewer
	 */
	public ProcessPointCloudImageStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
		super(wizard, panoramaViewer, "Process_Ortho_PointCloud", "ext_panorama.process.pointcloud_image");
	}

	@Override
	public final String getUserName() {
		return Settings.getLanguage("ext_panorama.process.pointcloud_image.name", "Point Cloud Image");
	}

	@Override
	public final String getDescription() {
		return Settings.getLanguage("ext_panorama.process.pointcloud_image.tooltip", "Ortho Image from Point Cloud");
	}

	@Override
	final String getText() {
		return Settings.getLanguage("ext_panorama.process.pointcloud_image.text1", "Create an ortho image of the point cloud.");
	}

	@Override
	final void addOptions(JPanel panel) {
		// Defaults to the point cloud's CRS, or to empty, which createOrtho resolves to that same
		// CRS.
		crsField = OrbitComponents.createTextField(getPointCloudCRS(), 12);
		pixelSizeField = OrbitComponents.createNumericTextField(0.05, 6, 3);
		colorByComboBox = OrbitComponents.createComboBox(new String[] {
				OrthoFromPointCloud.getDescription(0), OrthoFromPointCloud.getDescription(1),
				OrthoFromPointCloud.getDescription(2), OrthoFromPointCloud.getDescription(3) });
		// Index 1 (rgb) is the default, matching the fallback processTask applies.
		colorByComboBox.setSelectedIndex(1);
		JPanel options = OrbitComponents.createPanel(new HorizontalLayout());
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.pointcloud_image.label.crs", "CRS") + " : "), HorizontalLayout.place(0));
		options.add(crsField, HorizontalLayout.place(2));
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.pointcloud_image.label.pixel", "Pixel size") + " : "), HorizontalLayout.place(5));
		options.add(pixelSizeField, HorizontalLayout.place(2));
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.pointcloud_image.label.color", "Color") + " : "), HorizontalLayout.place(5));
		options.add(colorByComboBox, HorizontalLayout.place(2));
		panel.add(options, VerticalLayout.place(5, true));
	}

	/** @return The CRS of the point cloud of the opened run, or "". */
	private String getPointCloudCRS() {
		// A failure is reported and gives "", as does a missing project or point cloud, so
		// building the options is not stopped by it.
		try {
			Project project = viewer.getProject();
			I_DataSet pointCloud = (project == null) ? null : project.getDataSet("PointCloud");
			if (pointCloud != null && pointCloud.getDataSetDescription().getCRS() != null) {
				return pointCloud.getDataSetDescription().getCRS();
			}
		} catch (Exception e) {
			Message.printError("ProcessPointCloudImageStep", e, "Error while getting the point cloud CRS");
		}
		return "";
	}

	@Override
	final void enableOptions(boolean enabled) {
		crsField.setEnabled(enabled);
		pixelSizeField.setEnabled(enabled);
		colorByComboBox.setEnabled(enabled);
	}

	@Override
	final Object[] getTaskData() {
		// The order is CRS, pixel size, mode index; numbers become text by concatenation, for
		// example "0.05" and "1".
		return new Object[] { crsField.getText().trim(), "" + pixelSizeField.getDouble(), "" + colorByComboBox.getSelectedIndex() };
	}

	@Override
	final boolean processNow(Project project, MoMaDataType dataType, ProgressMonitor monitor) throws Exception {
		int colorBy = colorByComboBox.getSelectedIndex();
		// The old files of this mode's output are removed through the data type before the new
		// image is written.
		OrthoFromPointCloud.deleteFiles(dataType, OrthoFromPointCloud.getOutputFileName(project, colorBy));
		boolean done = createOrtho(project, crsField.getText().trim(), pixelSizeField.getDouble(), colorBy, monitor);
		// Resources are reset whatever createOrtho returned, after the files on disk have changed.
		dataType.resetResources();
		return done;
	}

	@Override
	final boolean processTask(Project project, ImportTask task, ProgressMonitor monitor) throws Exception {
		// Task values are text, with 0.05 and colour mode 1 as the fallbacks handed to Numbers.
		return createOrtho(project, task.getCRS(), Numbers.getDouble(task.getPixelSize(), 0.05), Numbers.getInteger(task.getColorBy(), 1), monitor);
	}

	/**
	 * Creates the ortho image of the point cloud of a run.
	 *
	 * @param colorBy 0 fixed, 1 rgb, 2 intensity, 3 height.
	 */
	static boolean createOrtho(Project project, String crs, double pixelSize, int colorBy, ProgressMonitor monitor) throws Exception {
		I_DataSet pointCloud = project.getDataSet("PointCloud");
		// Without a point cloud nothing is written and false is returned.
		if (pointCloud == null) {
			Message.printError("ProcessPointCloudImageStep", "No point cloud in run '" + project.getProjectFileName() + "'");
			return false;
		}
		if (crs == null || crs.length() == 0) {
			crs = pointCloud.getDataSetDescription().getCRS();
		}
		PointCloudLayer.RenderParameters params = new PointCloudLayer.RenderParameters();
		// The mode index is used directly as the render colour type.
		params.setColorType(colorBy);
		params.setPixelSize(1);
		// One symbol pixel spans one ortho pixel.
		ModifierSet modifiers = OrthoFromPointCloud.createLegend(params, pointCloud, pixelSize);
		// This is the same name processNow deletes beforehand, so a rerun replaces the earlier
		// output of the same mode.
		String fileName = OrthoFromPointCloud.getOutputFileName(project, colorBy);
		// The parent directory is created when missing, before OrthoFromPointCloud writes into it.
		new File(fileName).getParentFile().mkdirs();
		return OrthoFromPointCloud.createOrtho(fileName, crs, pointCloud, modifiers, pixelSize, monitor);
	}
}
