/*
 * Adds a format choice to the shared ToolSidePanel flow. The base class provides the source and
 * target fields, browsing, the accept checks and the run of process followed by processed, and
 * this class fills in those hooks. The suggested target path follows the selected extension, while
 * the conversion takes its output type from the extension of the target field.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.app.util.imageconvertor.ImageConvertor;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * The image tab of the Convert side bar: converts an image to another image format chosen from the
 * formats the image writers offer.
 */
public class ConvertImageFormatSidePanel extends ToolSidePanel {

	private BrowseManagePanel browsePanel;
	private JComboBox<String> formatComboBox;

	public ConvertImageFormatSidePanel(BrowseManagePanel browsePanel) {
		super(Settings.getLanguage("torvibex_tools.convertimage.title", "Convert Image"));
		this.browsePanel = browsePanel;
		// A sorted set drops extensions offered by more than one writer and lists them in lower
		// case, in alphabetical order.
		TreeSet<String> extensions = new TreeSet<String>();
		for (ImageFormat format : ImageWriteManager.getAllFormats()) {
			extensions.add(format.getFileExtension().toLowerCase());
		}
		formatComboBox = OrbitComponents.createComboBox(extensions.toArray(new String[0]));
		formatComboBox.addActionListener(e -> {
			// Changing the format rewrites the target path, but only once a source has been set.
			if (sourceField.getText().length() > 0) {
				targetField.setText(getTargetPath(sourceField.getText()));
			}
		});
		build(null, formatComboBox);
	}

	/**
	 * Sets the file of an image data set as source and shows this tab.
	 */
	public void setImageDataSet(I_DataSet dataSet) {
		// Uses the data set name as the source.
		setSource(dataSet.getDataSetName());
	}

	@Override
	protected String browseSource(String current) {
		return DataLicenseTypeRestrictions.selectReadImage(title, getPanel(), current, true, false, null, null);
	}

	@Override
	protected String browseTarget(String current) {
		return FileSelection.selectWriteImage(title, getPanel(), current, true, true, null, null);
	}

	@Override
	protected String getTargetPath(String source) {
		String target = Files.replaceExtension(source, (String) formatComboBox.getSelectedItem());
		// If the source already has the chosen extension, a suffix keeps the target from being the
		// same file: with png chosen, photo.png becomes photo_converted.png.
		return target.equals(source) ? Files.trimExtension(source) + "_converted." + formatComboBox.getSelectedItem() : target;
	}

	@Override
	protected boolean accepts(File file) {
		// A file is accepted only if an image reader can open it; other files go to rejectedFile.
		return file.isFile() && ImageReadManager.read(file.getPath()) != null;
	}

	@Override
	protected void rejectedFile(File file) {
		// Hands the file to the browse panel to try another tab.
		browsePanel.tryToSetOtherTab(getPanel(), file);
	}

	@Override
	protected String process(ProgressMonitor monitor) throws Exception {
		Properties properties = new Properties();
		// The output type comes from the target field's extension, so a target typed by hand with
		// another extension takes precedence over the combo box.
		properties.put("type", Files.getExtension(targetField.getText()).toLowerCase());
		WriteStatus status = ImageConvertor.convertImage(sourceField.getText(), targetField.getText(), properties, monitor);
		// A null status counts as success; otherwise its error message is returned.
		return (status == null) ? null : status.getErrorMessage();
	}

	@Override
	protected void processed() {
		// Opens the written image in the data set list.
		ManageProjectUtils.openTargetResultInDataSetList(browsePanel.getDesktop(), targetField.getText(), true);
	}
}
