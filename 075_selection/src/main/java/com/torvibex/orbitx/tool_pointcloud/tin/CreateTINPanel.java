/*
 * Holds the settings for turning a point cloud into a DEM file, a TIN file or both, and runs the
 * creation. setPointCloud must be called first: it stores the dataset name, its CRS and the
 * reader, and fills the fields with default target file names and the CRS. createTIN then reads
 * and checks the fields, hands everything to CreateTIN.createRaster under a busy cursor and opens
 * each created file in the desktop's client. The two browse actions report back through
 * actionPerformed and replace a file field only when the user picked a file.
 */
package com.torvibex.orbitx.tool_pointcloud.tin;

import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.tool.tin.CreateTIN;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The settings of a DEM and/or TIN made from a point cloud (the selection of the point cloud
 * panel), and their creation through CreateTIN. The created files are opened in the desktop.
 */
public final class CreateTINPanel implements ToolAction.Listener {

	/**
	 * Used only after a successful creation, to reach the client that opens the results.
	 */
	private UIFDesktop desktop;

	/** The point cloud to grid, set before each showing */
	private String dataSetName;
	private String pointCloudCrs;
	/**
	 * Stays null until setPointCloud is called; createTIN refuses to run without it.
	 */
	private PointCloudReaderMR reader;

	private JTextField demFileField;
	private JTextField tinFileField;
	private JTextField crsField;
	private JTextField pixelSizeField;
	private JTextField invalidField;
	private JTextField exaggerationField;
	private JRadioButton topRadio;
	private JRadioButton bottomRadio;
	private JCheckBox fillGapsCheckBox;
	private ToolAction browseDemAction;
	private ToolAction browseTinAction;
	private JPanel mainPanel;

	/** Creates the panel, whose results are opened in the given desktop */
	public CreateTINPanel(UIFDesktop desktop) {
		this.desktop = desktop;

		demFileField = OrbitComponents.createTextField(30);
		tinFileField = OrbitComponents.createTextField(30);
		// Both browse actions call back into this panel's actionPerformed, which tells them apart
		// by identity.
		browseDemAction = ToolAction.create("", "torvibex.tools.pointcloud.tin.browse.dem", "...", null, this);
		browseTinAction = ToolAction.create("", "torvibex.tools.pointcloud.tin.browse.tin", "...", null, this);
		crsField = OrbitComponents.createTextField(12);
		// Initial texts only; createTIN parses each field again on every run, passing 0.0, -9999.0
		// and 1.0 as the fallback values to Numbers.getDouble.
		pixelSizeField = OrbitComponents.createTextField("1.0", 8);
		invalidField = OrbitComponents.createTextField("-9999.0", 8);
		exaggerationField = OrbitComponents.createTextField("1.0", 8);
		// Top keeps the highest point of each cell (a surface model), bottom the lowest (terrain)
		topRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.tools.pointcloud.tin.top", "Top (surface)"));
		bottomRadio = OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.tools.pointcloud.tin.bottom", "Bottom (terrain)"));
		ButtonGroup heightGroup = new ButtonGroup();
		heightGroup.add(topRadio);
		heightGroup.add(bottomRadio);
		// The group keeps exactly one of the two selected, so topRadio's state alone is passed on
		// as the height choice.
		topRadio.setSelected(true);
		fillGapsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.tools.pointcloud.tin.fill.gaps", "Fill gaps"));
		fillGapsCheckBox.setSelected(true);

		// Two columns, label then control, so each pair of add calls forms one row; the empty
		// labels keep the bottom radio and the check box in the right column.
		mainPanel = OrbitComponents.createPanel(new TableLayout(2, new Insets(10, 10, 10, 10), 5, 5));
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.dem.file", "DEM file") + " : "));
		mainPanel.add(OrbitLookAndFeel.getFileSelectionPanel(demFileField, OrbitLookAndFeel.getFileSelectionButton(browseDemAction)));
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.tin.file", "TIN file") + " : "));
		mainPanel.add(OrbitLookAndFeel.getFileSelectionPanel(tinFileField, OrbitLookAndFeel.getFileSelectionButton(browseTinAction)));
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.crs", "Target CRS") + " : "));
		mainPanel.add(crsField);
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.pixel.size", "Cell size") + " : "));
		mainPanel.add(pixelSizeField);
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.height", "Cell height") + " : "));
		mainPanel.add(topRadio);
		mainPanel.add(OrbitComponents.createLabel(""));
		mainPanel.add(bottomRadio);
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.invalid", "Invalid value") + " : "));
		mainPanel.add(invalidField);
		mainPanel.add(OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.tin.exaggeration", "Exaggeration") + " : "));
		mainPanel.add(exaggerationField);
		mainPanel.add(OrbitComponents.createLabel(""));
		mainPanel.add(fillGapsCheckBox);
	}

	/** The panel's component */
	public final JComponent getComponent() {
		return mainPanel;
	}

	/**
	 * Sets the point cloud to grid: its dataset name, CRS and the reader of its points (the
	 * caller closes it). The target files default to names beside the dataset.
	 */
	public final void setPointCloud(String dataSetName, String crs, PointCloudReaderMR reader) {
		this.dataSetName = dataSetName;
		this.pointCloudCrs = crs;
		this.reader = reader;
		// Both defaults are derived from the dataset name with different extensions, so the DEM
		// and the TIN default to separate files beside it.
		demFileField.setText(Files.replaceExtension(dataSetName, "dem.tif"));
		tinFileField.setText(Files.replaceExtension(dataSetName, "tin.oxf"));
		// A null CRS leaves the field empty, which createTIN rejects until the user enters a
		// target CRS.
		crsField.setText(crs == null ? "" : crs);
	}

	/** Text of a field, or null when blank */
	private static String getText(JTextField field) {
		String text = field.getText();
		// Whitespace-only text counts as blank, so a field holding only spaces means no DEM or no
		// TIN file.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return text.trim();
	}

	/**
	 * Creates the DEM and/or TIN of the point cloud with the panel's settings and opens them.
	 * Returns false, after telling the user, when a setting is missing or the creation failed.
	 */
	public final boolean createTIN() {
		String title = Settings.getLanguage("torvibex.tools.pointcloud.export.tin", "Export TIN/DEM");
		String demFile = getText(demFileField);
		String tinFile = getText(tinFileField);
		String targetCrs = getText(crsField);
		double pixelSize = Numbers.getDouble(pixelSizeField.getText(), 0.0);
		// Either target may be null, meaning that file is not made, but not both; a missing reader
		// is reported with the same message.
		if (reader == null || (demFile == null && tinFile == null)) {
			MessageDialog.showWarningDialog(mainPanel, Settings.getLanguage("torvibex.tools.pointcloud.tin.no.target", "Give a DEM file, a TIN file or both."), title);
			return false;
		}
		// A cell size of zero or less, including the 0.0 fallback for text that gives no number,
		// is refused before any work starts.
		if (targetCrs == null || pixelSize <= 0) {
			MessageDialog.showWarningDialog(mainPanel, Settings.getLanguage("torvibex.tools.pointcloud.tin.no.grid", "Give the target CRS and a cell size above zero."), title);
			return false;
		}
		// The busy cursor is cleared on both paths below, before the error dialog or the opening
		// of results.
		CursorManager.setBusyCursor();
		try {
			Message.print("CreateTINPanel", "Creating TIN/DEM of '" + dataSetName + "'");
			// Passes the point cloud's own CRS beside the target CRS from the field, the DEM and
			// TIN paths as they stand (one may be null), and true for top or false for bottom
			// height.
			CreateTIN.createRaster(reader, pointCloudCrs, demFile, tinFile, targetCrs, pixelSize, topRadio.isSelected(), Numbers.getDouble(invalidField.getText(), -9999.0), Numbers.getDouble(exaggerationField.getText(), 1.0), fillGapsCheckBox.isSelected(), null);
		}
		catch (Exception e) {
			// Any exception ends the run with false, so the dialog stays open; the details go to
			// the message log and the user sees only a general error.
			CursorManager.clearBusyCursor();
			Message.printError("CreateTINPanel", e, "Error while creating TIN/DEM");
			MessageDialog.showErrorDialog(mainPanel, Settings.getLanguage("torvibex.tools.pointcloud.tin.failed", "The TIN/DEM could not be created."), title);
			return false;
		}
		CursorManager.clearBusyCursor();
		// The results are opened in the desktop's client, which shows them in the data set list
		String[] results = new String[]{demFile, tinFile};
		for (String result : results) {
			if (result == null) {
				continue;
			}
			// A file that fails to open is only logged: the creation has succeeded, so the method
			// still returns true and the dialog closes.
			try {
				desktop.getOrbitClient().openDataSet(result);
			}
			catch (Exception e) {
				Message.printError("CreateTINPanel", e, "Error while opening '" + result + "'");
			}
		}
		return true;
	}

	@Override
	public final void actionPerformed(ToolAction action) {
		if (action == browseDemAction) {
			// The current field text, or null when blank, is offered as the starting file; a
			// cancelled choice gives null and leaves the field as it was.
			String file = FileSelection.selectWriteRaster(null, mainPanel, getText(demFileField), false, true, null, null);
			if (file != null) {
				demFileField.setText(file);
			}
		} else if (action == browseTinAction) {
			String file = FileSelection.selectWriteDataset(null, mainPanel, getText(tinFileField), null, null, false);
			if (file != null) {
				tinFileField.setText(file);
			}
		}
	}
}
