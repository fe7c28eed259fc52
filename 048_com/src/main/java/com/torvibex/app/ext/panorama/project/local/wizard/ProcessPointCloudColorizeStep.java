/*
 * Colours a run's point cloud from its panorama images through ColorizePointCloud, taking four
 * text options: colour-by mode, a maximum value, a mask image file and a mask colour. Both run
 * paths pass these in one order, and processNow gets them from getTaskData, so an immediate run
 * and a saved task see the same strings. The step also listens to its own mask button, which fills
 * the mask field from a file chooser.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.colorize.ColorizePointCloud;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.StandardWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This step colours the point cloud of the run with the colours of
 * its panorama images (point_cloud.colorized.opc).
 */
public final class ProcessPointCloudColorizeStep extends ProcessDataStep implements ActionListener {

	/** Colour-by modes, as saved in the task: the closest photo or the photo at the GPS time of the point. */
	private static final String[] COLOR_BY = new String[] { "closest", "time" };

	/**
	 * Option controls, null until addOptions creates them; enableOptions and getTaskData read them
	 * without checks.
	 */
	private JComboBox<String> colorByComboBox;
	private ONumericTextField valueField;
	private JTextField maskFileField;
	private JButton maskButton;
	private JTextField maskColorField;

	/**
	 * @param wizard The parent wizard
	 * @param panoramaViewer The panorama viewer
	 */
	public ProcessPointCloudColorizeStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
		super(wizard, panoramaViewer, "Colorize_PointCloud", "ext_panorama.process.colorize");
	}

	@Override
	public final String getUserName() {
		return Settings.getLanguage("ext_panorama.process.colorize.name", "Colorize");
	}

	@Override
	public final String getDescription() {
		return Settings.getLanguage("ext_panorama.process.colorize.tooltip", "Colorize Point Cloud");
	}

	@Override
	final String getText() {
		return Settings.getLanguage("ext_panorama.process.colorize.text1", "Colorize the point cloud with the panorama images.");
	}

	@Override
	final void addOptions(JPanel panel) {
		// The items are the COLOR_BY strings, so the selected item is saved as text such as
		// "closest".
		colorByComboBox = OrbitComponents.createComboBox(COLOR_BY);
		valueField = OrbitComponents.createNumericTextField(10.0, 6, 2);
		maskFileField = OrbitComponents.createTextField("", 20);
		maskButton = OrbitComponents.createButton("...");
		// The step itself handles the button, and actionPerformed checks the event source.
		maskButton.addActionListener(this);
		// The mask colour starts as the text "0" and is passed on without parsing here.
		maskColorField = OrbitComponents.createTextField("0", 8);
		JPanel options = OrbitComponents.createPanel(new HorizontalLayout());
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.colorize.label.color", "Color by") + " : "), HorizontalLayout.place(0));
		options.add(colorByComboBox, HorizontalLayout.place(2));
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.colorize.label.value", "Maximum") + " : "), HorizontalLayout.place(5));
		options.add(valueField, HorizontalLayout.place(2));
		panel.add(options, VerticalLayout.place(5, true));
		JPanel mask = OrbitComponents.createPanel(new HorizontalLayout());
		mask.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.colorize.label.mask", "Mask") + " : "), HorizontalLayout.place(0));
		mask.add(maskFileField, HorizontalLayout.place(2));
		mask.add(maskButton, HorizontalLayout.place(2));
		mask.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.colorize.label.mask_color", "Mask color") + " : "), HorizontalLayout.place(5));
		mask.add(maskColorField, HorizontalLayout.place(2));
		panel.add(mask, VerticalLayout.place(5, true));
	}

	@Override
	final void enableOptions(boolean enabled) {
		colorByComboBox.setEnabled(enabled);
		valueField.setEnabled(enabled);
		maskFileField.setEnabled(enabled);
		maskButton.setEnabled(enabled);
		maskColorField.setEnabled(enabled);
	}

	@Override
	final Object[] getTaskData() {
		// The order is mode, maximum, mask file, mask colour; the maximum becomes text through
		// concatenation, so 10.0 is saved as "10.0", and an empty mask field is passed as "".
		return new Object[] { (String) colorByComboBox.getSelectedItem(), "" + valueField.getDouble(),
				maskFileField.getText().trim(), maskColorField.getText().trim() };
	}

	@Override
	final boolean processNow(Project project, MoMaDataType dataType, ProgressMonitor monitor) throws Exception {
		Object[] data = getTaskData();
		// Data set items are detached while the point cloud is coloured and re-added in the
		// finally block, even when colorize fails.
		dataType.removeDataSetItems();
		try {
			return ColorizePointCloud.colorize(project, (String) data[0], (String) data[1], (String) data[2], (String) data[3], monitor);
		} finally {
			dataType.addDataSetItems();
		}
	}

	@Override
	final boolean processTask(Project project, ImportTask task, ProgressMonitor monitor) throws Exception {
		// Task values go through unchanged, with no defaults applied here.
		return ColorizePointCloud.colorize(project, task.getColorBy(), task.getValue(), task.getMaskFile(), task.getMaskColor(), monitor);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == maskButton) {
			String fileName = FileSelection.selectReadFile(
					Settings.getLanguage("ext_panorama.process.colorize.select.title", "Select mask image"),
					null, null, new String[] { "png", "bmp", "jpg" }, new String[] { "Mask image" });
			// A null result leaves the mask field as it was.
			if (fileName != null) {
				maskFileField.setText(fileName);
			}
		}
	}
}
