/*
 * Fills the ToolSidePanel hooks to turn an image, an OID database or a directory into an OMI file.
 * A directory is first made into an images.oid file inside it, and that file is then converted
 * like any other source, with the output type fixed to omi.
 */
package com.torvibex.app.torvibex.tool.image;

import com.torvibex.app.orbit.oid.OIDMaker;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.app.torvibex.tool.util.ToolSidePanel;
import com.torvibex.app.util.imageconvertor.ImageConvertor;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Properties;

/**
 * The image tab of the Optimize side bar: makes a multi-resolution image (OMI) of an image, of an
 * image database (OID) or of the georeferenced images of a directory.
 */
public class MakeMultiresolutionImageSidePanel extends ToolSidePanel {

	private BrowseManagePanel browsePanel;

	public MakeMultiresolutionImageSidePanel(BrowseManagePanel browsePanel) {
		super(Settings.getLanguage("torvibex_tools.makemultiresolutionimage.title", "Make Multi-resolution Image"));
		this.browsePanel = browsePanel;
		build(null, null);
	}

	/**
	 * Sets the source image and shows this tab.
	 */
	public void setSourceFile(String sourceFile) {
		setSource(sourceFile);
	}

	@Override
	protected String browseSource(String current) {
		return DataLicenseTypeRestrictions.selectReadImage(title, getPanel(), current, true, false, null, null);
	}

	@Override
	protected String browseTarget(String current) {
		return FileSelection.selectWriteFile(title, getPanel(), current, new String[] { "omi" }, "Orbit Multi-resolution Image");
	}

	@Override
	protected String getTargetPath(String source) {
		File file = new File(source);
		// A directory gets an OMI named after it, placed inside it; for example, /data/tiles gives
		// /data/tiles/tiles.omi. A file has its extension replaced by omi.
		return file.isDirectory() ? new File(file, file.getName() + ".omi").getPath() : Files.replaceExtension(source, "omi");
	}

	@Override
	protected boolean accepts(File file) {
		// OID files are accepted by their extension alone, other files only if an image reader can
		// open them.
		return file.isDirectory() || (file.isFile() && (Files.hasExtension(file.getPath(), "oid") || ImageReadManager.read(file.getPath()) != null));
	}

	@Override
	protected void rejectedFile(File file) {
		// Hands the file to the browse panel to try another tab.
		browsePanel.tryToSetOtherTab(getPanel(), file);
	}

	@Override
	protected String process(ProgressMonitor monitor) throws Exception {
		String source = sourceField.getText();
		File directory = new File(source);
		if (directory.isDirectory()) {
			// The images of a directory become one image database first.
			source = new File(directory, "images.oid").getPath();
			OIDMaker.make(directory.getPath(), source);
		}
		Properties properties = new Properties();
		// The type is always omi, whatever extension the target field has.
		properties.put("type", "omi");
		WriteStatus status = ImageConvertor.convertImage(source, targetField.getText(), properties, monitor);
		// A null status counts as success; otherwise its error message is returned.
		return (status == null) ? null : status.getErrorMessage();
	}

	@Override
	protected void processed() {
		// Opens the written OMI in the data set list.
		ManageProjectUtils.openTargetResultInDataSetList(browsePanel.getDesktop(), targetField.getText(), true);
	}
}
