/*
 * Runs a side panel that keeps one point cloud selection in a hidden temporary working file
 * (selectionFile), tied to an OPC point cloud of version 3 or newer that is recorded in
 * activeDataSetName. Select and brush functions call selectInRectangle, selectInArea or
 * selectByIndices, which build a ViewSelection formula and pass it to applySelection.
 * applySelection either creates the working file or has mergeIntoSelection combine it with the old
 * one through LogicalAnd/LogicalOr/LogicalNot. The menu actions copy the working file to and from
 * user .ops files, and export, TIN, point deletion and ground removal all read it. After a change,
 * setPointCloudSelection pushes display modes and colors to the viewing manager and
 * updateEnabledState recomputes every control, disabling nearly all of them while ground removal
 * or selection export is busy.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.listeners.DetectorParameterListener;
import com.torvibex.detection.listeners.DetectorParameterUpdater;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.detection.util.point_cloud.ConvertPointCloudToObject;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbit.system.client.AbstractDataSetListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.LogicalAnd;
import com.torvibex.orbitx.pointcloud.formula.LogicalNot;
import com.torvibex.orbitx.pointcloud.formula.LogicalOr;
import com.torvibex.orbitx.pointcloud.formula.ViewSelection;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.util.Export;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.tool_pointcloud.tin.CreateTINDialog;
import com.torvibex.orbitx.tool_pointcloud.tin.CreateTINPanel;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.ClassificationItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.clip.SliceView;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;
import com.torvibex.toolx.license.engine.StandardValidation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Point cloud selection */
public final class PointCloudSelectionPanel implements DetectorParameterListener, FileOptionsMenuSideBar.Context, ToolAction.Listener, DropTextField.TargetListener, OColorButton.EditListener, ChangeListener {
	/**
	 * Shared by every createSelectionFile call here, so the working file and each temporary merged
	 * file are written with the same attribute, whose default value is AttributeValue.FALSE.
	 */
	private static final PointAttribute selectionAttribute = new PointAttribute("Selection", "", 1, AttributeValue.FALSE);

	/**
	 * Supplies the dataset list, the viewers, the viewing and mapping managers and the object
	 * inspector used throughout the panel.
	 */
	private UIFDesktop desktop;

	/**
	 * Built in the constructor with or without export actions depending on explorer mode; its text
	 * field shows the saved selection name and also accepts dropped .ops paths.
	 */
	private FileOptionsMenuSideBar fileOptionsSideBar;
	private ToolAction exportAction;
	private ToolAction convertSelectionAction;
	private ToolAction convertToObjectsAction;
	private ToolAction exportTinAction;
	private ToolAction addSelectionAction;
	private ToolAction intersectSelectionAction;
	private ToolAction removeSelectionAction;
	private ToolAction clearAction;
	private ToolAction deleteAction;
	private JButton deleteButton;
	private ToolAction clearGroundAction;
	private JButton clearGroundButton;
	private ToolAction cancelGroundAction;
	private JButton cancelGroundButton;
	/**
	 * Created on the first TIN export and reused for later ones.
	 */
	private CreateTINDialog tinDialog;
	/**
	 * Long-running actions whose busy() state makes updateEnabledState, exportToLocation,
	 * changeSelection and dropText refuse or disable work; both take their progress monitor from
	 * the matching progress bar.
	 */
	private RemoveGroundAction removeGroundAction;
	private ExportSelectionsAction exportSelectionsAction;

	/**
	 * Function group created in the constructor and exposed package-wide through getFunctionGroup.
	 */
	private BasicFunctionGroup functionGroup;
	/**
	 * Functions bound to the main 3D viewer; activateFunctionSubViewers creates extra instances
	 * for the other viewers.
	 */
	private SelectFunction selectFunction;
	private BrushFunction brushFunction;

	/**
	 * Range 0..300 on a log scale: position p below 300 means 10^(p/100) metres, and 300 means no
	 * depth limit (see getClipRange and stateChanged).
	 */
	private JSlider depthSlider;
	private JLabel depthLabel;
	private JLabel depthValueLabel;
	/**
	 * Range 1..50, read by getLineSize.
	 */
	private JSlider lineSizeSlider;
	private JLabel lineSizeLabel;
	private JLabel lineSizeValueLabel;
	private JPanel lineSizePanel;
	/**
	 * Range 5..100, starting at 30, read by getBrushSize.
	 */
	private JSlider brushSizeSlider;
	private JLabel brushSizeLabel;
	private JLabel brushSizeValueLabel;
	private JPanel brushSizePanel;

	/**
	 * Radio actions in one ButtonGroup; only their radio states matter, since applySelection reads
	 * them when no modifier flags are passed.
	 */
	private ToolAction replaceModeAction;
	private ToolAction addModeAction;
	private ToolAction intersectModeAction;
	private ToolAction removeModeAction;
	private JLabel mergeModeLabel;
	private JRadioButton replaceModeRadio;
	private JRadioButton addModeRadio;
	private JRadioButton intersectModeRadio;
	private JRadioButton removeModeRadio;

	/**
	 * Two radio groups (selection and outside); each action only re-runs setPointCloudSelection,
	 * which reads the radio states.
	 */
	private ToolAction highlightDisplayAction;
	private ToolAction normalDisplayAction;
	private ToolAction hiddenDisplayAction;
	private ToolAction normalOutsideAction;
	private ToolAction dimmedOutsideAction;
	private ToolAction hiddenOutsideAction;
	private JLabel selectionDisplayLabel;
	private JLabel outsideDisplayLabel;
	private JRadioButton highlightRadio;
	private JRadioButton normalDisplayRadio;
	private JRadioButton hiddenDisplayRadio;
	private JRadioButton normalOutsideRadio;
	private JRadioButton dimmedOutsideRadio;
	private JRadioButton hiddenOutsideRadio;
	/**
	 * Colors read by setPointCloudSelection; colorChanged re-applies them on every edit.
	 */
	private OColorButton selectColorButton;
	private OColorButton outsideColorButton;

	private JPanel mainPanel;
	private JPanel selectionButtonsPanel;
	private JPanel exportButtonsPanel;
	/**
	 * Not editable by typing; filled by refreshSelectionFields, the browse action or a dropped
	 * directory, and checked through getExportDirectory.
	 */
	private JTextField exportDirectoryField;
	private ToolAction browseAction;
	private ToolAction startExportAction;
	private JButton startExportButton;
	private ToolAction cancelExportAction;
	private JButton cancelExportButton;
	/**
	 * Their monitors go to the background actions on start, and the cancel actions request
	 * cancellation through the same monitors.
	 */
	private ToolProgressBar groundProgressBar;
	private ToolProgressBar exportProgressBar;

	/**
	 * Point cloud that the current selection belongs to, or null when no selection is open. It can
	 * differ from the dataset currently selected in the list, which getActiveDataSetName reports.
	 */
	private String activeDataSetName;
	/**
	 * CRS of activeDataSetName, set together with it and used for view selections and exports.
	 */
	private String activeCrs;
	/**
	 * Path of the hidden working file reserved in the constructor; whether the file exists is the
	 * test for a selection being present.
	 */
	private String selectionFile;
	/**
	 * User .ops file the selection was opened from or saved to, or null when there is none;
	 * saveMenuAction falls back to save-as while it is null.
	 */
	private String savedSelectionFile;

	//==========================================================================
	//===== Actions
	//==========================================================================

	private void updateEnabledState() {
		// While either background action runs, everything is switched off except the cancel action
		// of the one that is running. The menu flags array has three entries for in-house builds
		// and two otherwise, to match the export actions given to the side bar in the constructor.
		if (removeGroundAction.busy() || exportSelectionsAction.busy()) {
			fileOptionsSideBar.enabledMenuItems(false, false, false, false, false, StandardValidation.isInhouse() ? new boolean[]{false, false, false}: new boolean[]{false, false});
			fileOptionsSideBar.getMenuButton().getButton().setEnabled(false);
			addSelectionAction.setEnabled(false);
			intersectSelectionAction.setEnabled(false);
			removeSelectionAction.setEnabled(false);
			selectFunction.setEnabled(false);
			selectFunction.getAction().setEnabled(false);
			brushFunction.getAction().setEnabled(false);
			lineSizeLabel.setEnabled(false);
			lineSizeValueLabel.setEnabled(false);
			lineSizeSlider.setEnabled(false);
			brushSizeLabel.setEnabled(false);
			brushSizeValueLabel.setEnabled(false);
			brushSizeSlider.setEnabled(false);
			clearAction.setEnabled(false);
			deleteAction.setEnabled(false);
			clearGroundAction.setEnabled(false);
			cancelGroundAction.setEnabled(removeGroundAction.busy());
			mergeModeLabel.setEnabled(false);
			replaceModeAction.setEnabled(false);
			addModeAction.setEnabled(false);
			intersectModeAction.setEnabled(false);
			removeModeAction.setEnabled(false);
			depthLabel.setEnabled(false);
			depthValueLabel.setEnabled(false);
			depthSlider.setEnabled(false);
			selectColorButton.enabled(false);
			outsideColorButton.enabled(false);
			selectionDisplayLabel.setEnabled(false);
			outsideDisplayLabel.setEnabled(false);
			highlightDisplayAction.setEnabled(false);
			normalDisplayAction.setEnabled(false);
			hiddenDisplayAction.setEnabled(false);
			normalOutsideAction.setEnabled(false);
			dimmedOutsideAction.setEnabled(false);
			hiddenOutsideAction.setEnabled(false);
			exportDirectoryField.setEnabled(false);
			browseAction.setEnabled(false);
			startExportAction.setEnabled(false);
			cancelExportAction.setEnabled(exportSelectionsAction.busy());
			return;
		}
		// hasActiveDataSet looks at the list selection now, reading the file version through
		// isPointCloudFile, while hasDataSet asks whether this panel holds a selection. The later
		// flags nest: hasSavedFile and hasListeners imply hasSelection, which implies hasDataSet.
		boolean hasActiveDataSet = getActiveDataSetName() != null;
		boolean hasDataSet = activeDataSetName != null;
		boolean hasSelection = hasDataSet && FileSystem.exists(selectionFile);
		boolean hasSavedFile = hasSelection && savedSelectionFile != null;
		boolean hasListeners = hasSelection && ConvertPointCloudToObject.hasListeners();
		// The array order matches the export actions: in-house gets convertSelection, exportTin,
		// convertToObjects as hasSelection, hasDataSet, hasListeners; other builds get
		// convertSelection, convertToObjects as hasSelection, hasListeners.
		fileOptionsSideBar.enabledMenuItems(hasActiveDataSet, hasActiveDataSet, hasSavedFile, hasSelection, false, StandardValidation.isInhouse() ? new boolean[]{hasSelection, hasDataSet, hasListeners}: new boolean[]{hasSelection, hasListeners});
		fileOptionsSideBar.getMenuButton().getButton().setEnabled(hasDataSet);
		addSelectionAction.setEnabled(hasDataSet);
		intersectSelectionAction.setEnabled(hasDataSet);
		removeSelectionAction.setEnabled(hasDataSet);
		selectFunction.setEnabled(hasDataSet);
		selectFunction.getAction().setEnabled(hasDataSet);
		brushFunction.getAction().setEnabled(hasDataSet);
		lineSizeLabel.setEnabled(hasDataSet);
		lineSizeValueLabel.setEnabled(hasDataSet);
		lineSizeSlider.setEnabled(hasDataSet);
		brushSizeLabel.setEnabled(hasDataSet);
		brushSizeValueLabel.setEnabled(hasDataSet);
		brushSizeSlider.setEnabled(hasDataSet);
		clearAction.setEnabled(hasDataSet);
		// Delete and Clear Ground need an existing working file, while drawing controls only need
		// an open dataset, so an empty selection can still be drawn.
		deleteAction.setEnabled(hasSelection);
		clearGroundAction.setEnabled(hasSelection);
		cancelGroundAction.setEnabled(false);
		mergeModeLabel.setEnabled(hasDataSet);
		replaceModeAction.setEnabled(hasDataSet);
		addModeAction.setEnabled(hasDataSet);
		intersectModeAction.setEnabled(hasDataSet);
		removeModeAction.setEnabled(hasDataSet);
		depthLabel.setEnabled(hasDataSet);
		depthValueLabel.setEnabled(hasDataSet);
		depthSlider.setEnabled(hasDataSet);
		// Display settings only take effect when a working file exists, so they follow
		// hasSelection.
		selectColorButton.enabled(hasSelection);
		outsideColorButton.enabled(hasSelection);
		selectionDisplayLabel.setEnabled(hasSelection);
		outsideDisplayLabel.setEnabled(hasSelection);
		highlightDisplayAction.setEnabled(hasSelection);
		normalDisplayAction.setEnabled(hasSelection);
		hiddenDisplayAction.setEnabled(hasSelection);
		normalOutsideAction.setEnabled(hasSelection);
		dimmedOutsideAction.setEnabled(hasSelection);
		hiddenOutsideAction.setEnabled(hasSelection);
		// Generating selections from classes needs classification items on the active dataset;
		// Start also needs a valid export directory at the moment of this update.
		if (!hasClassifications()) {
			exportDirectoryField.setEnabled(false);
			browseAction.setEnabled(false);
			startExportAction.setEnabled(false);
		} else {
			exportDirectoryField.setEnabled(hasDataSet);
			browseAction.setEnabled(hasDataSet);
			startExportAction.setEnabled(hasDataSet && getExportDirectory() != null);
		}
		cancelExportAction.setEnabled(false);
	}

	/**
	 * Looks up the list item for activeDataSetName and returns false when no selection is open,
	 * when the item is absent or when it has zero classification items.
	 */
	private boolean hasClassifications() {
		// if there is no active dataSet, then there are no classifications
		if (activeDataSetName == null) {
			return false;
		}
		// try to find the active dataSet
		DataSetList dataSetList = desktop.getDataSetList();
		DataSetItem dataSetItem = dataSetList.find(activeDataSetName);
		if (dataSetItem == null) {
			return false;
		}
		// if there are no classifications, then false
		ClassificationItem[] classItems = dataSetItem.getClassificationItems();
		if (classItems.length <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty list in the same cases where hasClassifications is false. Otherwise it
	 * returns the codes of the visible classification items in list order, keeping any repeated
	 * codes.
	 */
	private ArrayList<Integer> getVisibleClassCodes() {
		ArrayList<Integer> visibleClassCodes = new ArrayList<Integer>();
		// if there is no active dataSet, then there are no classifications
		if (activeDataSetName == null) {
			return visibleClassCodes;
		}
		// try to find the active dataSet
		DataSetList dataSetList = desktop.getDataSetList();
		DataSetItem dataSetItem = dataSetList.find(activeDataSetName);
		if (dataSetItem == null) {
			return visibleClassCodes;
		}
		// collect the class codes of the visible classifications
		ClassificationItem[] classItems = dataSetItem.getClassificationItems();
		for (int i = 0; i < classItems.length; i++) {
			ClassificationItem classItem = classItems[i];
			if (classItem.isVisible()) {
				int classCode = classItem.getClassCode();
				visibleClassCodes.add(classCode);
			}
		}
		return visibleClassCodes;
	}

	/**
	 * Returns the field text only when it is non-blank and names an existing directory. For
	 * example, "  " gives null, and the path of a regular file also gives null. Used to gate Start
	 * and as the browse start point.
	 */
	private String getExportDirectory() {
		String exportDirectory = exportDirectoryField.getText();
		if (exportDirectory == null) {
			return null;
		}
		if (exportDirectory.trim().length() <= 0) {
			return null;
		}
		if (!new File(exportDirectory).isDirectory()) {
			return null;
		}
		return exportDirectory;
	}

	/**
	 * Shows the keep-ground text only when both advanced settings and keep ground are on; in every
	 * other case the button keeps the action's own label. Rerun from detectorParameterChanged.
	 */
	private void updateClearGroundLabel() {
		if (ParametersUtils.advancedSettings()) {
			if (ParametersUtils.keepGround()) {
				clearGroundButton.setText(Settings.getLanguage("torvibex.tools.pointcloud.keep.ground", "Keep Ground"));
				return;
			}
		}
		clearGroundButton.setText(clearGroundAction.getLabel());
	}

	private void refreshSelectionButtons() {
		// Cleared first so that repeated calls rebuild the row rather than append to it;
		// revalidate and repaint are needed because the contents change after the panel is shown.
		selectionButtonsPanel.removeAll();
		// While busy, the row holds only the cancel button over the ground progress bar; otherwise
		// it holds Clear All, Clear Ground and Delete.
		if (removeGroundAction.busy()) {
			JPanel buttonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			buttonsPanel.add(cancelGroundButton);
			JPanel panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
			panel.add(buttonsPanel, VerticalLayout.place(0, true));
			panel.add(groundProgressBar.getComponent(), VerticalLayout.place(2, true));
			selectionButtonsPanel.add(panel, HorizontalLayout.place(0, true, true));
		} else {
			selectionButtonsPanel.add(clearAction.createButton(), HorizontalLayout.place(0));
			selectionButtonsPanel.add(clearGroundButton, HorizontalLayout.place(5));
			selectionButtonsPanel.add(deleteButton, HorizontalLayout.place(5));
		}
		selectionButtonsPanel.revalidate();
		selectionButtonsPanel.repaint();
	}

	private void refreshExportButtons() {
		exportButtonsPanel.removeAll();
		// Same pattern as refreshSelectionButtons: cancel plus progress bar while exporting,
		// otherwise only Start.
		if (exportSelectionsAction.busy()) {
			JPanel buttonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			buttonsPanel.add(cancelExportButton);
			JPanel panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
			panel.add(buttonsPanel, VerticalLayout.place(0, true));
			panel.add(exportProgressBar.getComponent(), VerticalLayout.place(2, true));
			exportButtonsPanel.add(panel, HorizontalLayout.place(0, true, true));
		} else {
			exportButtonsPanel.add(startExportButton, HorizontalLayout.place(0));
		}
		exportButtonsPanel.revalidate();
		exportButtonsPanel.repaint();
	}

	/**
	 * Rebuilds the button row before recomputing enabled state, so that both reflect
	 * removeGroundAction.busy() at the moment of the call.
	 */
	public final void refreshPanelForRemoveGroundAction() {
		refreshSelectionButtons();
		updateEnabledState();
	}

	/**
	 * Export counterpart of refreshPanelForRemoveGroundAction, keyed on
	 * exportSelectionsAction.busy().
	 */
	public final void refreshPanelForExportSelectionsAction() {
		refreshExportButtons();
		updateEnabledState();
	}

	final ViewportFunctionGroup getFunctionGroup() {
		return functionGroup;
	}

	/**
	 * Viewer of the 3D viewer component; the default select and brush functions and ground removal
	 * all run on it.
	 */
	private Viewer getViewer2() {
		return desktop.getViewerComponent3D().getViewer();
	}

	public final JComponent getComponent() {
		return mainPanel;
	}

	/**
	 * The brush row is hidden in both cases; the constructor calls this with false, so initially
	 * neither size row is visible.
	 */
	final void setLineSizeControlsVisible(boolean visible) {
		lineSizePanel.setVisible(visible);
		brushSizePanel.setVisible(false);
	}

	/**
	 * Shows only the brush size row, hiding the line size row.
	 */
	final void setBrushSizeControlsVisible() {
		lineSizePanel.setVisible(false);
		brushSizePanel.setVisible(true);
	}

	final int getLineSize() {
		return lineSizeSlider.getValue();
	}

	final int getBrushSize() {
		return brushSizeSlider.getValue();
	}

	/**
	 * Prefers the view cursor position. Otherwise it asks the viewing manager, but only when that
	 * manager's current mouse component is this viewer's component; any other case returns null.
	 */
	final Point getMousePoint2(Viewer viewer) {
		// try the viewport
		Point mousePoint = viewer.getViewCursor().getMousePosition();
		if (mousePoint != null) {
			return mousePoint;
		}
		// try the viewingManager
		Component viewportComponent = viewer.getViewComponent().getComponent();
		if (viewportComponent != desktop.getViewingManager().getMouseComponent()) {
			return null;
		}
		mousePoint = desktop.getViewingManager().getMousePoint(viewportComponent);
		return mousePoint;
	}

	//==========================================================================
	//===== Selection Files
	//==========================================================================

	private static boolean isPointCloudFile(String pointCloudName) {
		Message.print("PointCloudSelectionPanel", "Selected dataset is '" + pointCloudName + "'");
		// The point cloud dataset must be an OPC file
		if (!Files.hasExtension(pointCloudName, "opc")) {
			return false;
		}
		// The point cloud must be readable
		int pointCloudVersion = 0;
		try {
			pointCloudVersion = OPCFile.getVersion(pointCloudName);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while getting point cloud version");
			return false;
		}
		// Selections are only supported on version 3 or newer OPC
		if (pointCloudVersion < 3) {
			Message.print("PointCloudSelectionPanel", "Point cloud '" + pointCloudName + "' version " + pointCloudVersion + " is too old for selections");
			return false;
		}
		// The point cloud is good
		return true;
	}

	/** Return the active point cloud dataset */
	private String getActiveDataSetName() {
		// The point cloud dataset must be selected and active
		DataSetListItem selectedItem = desktop.getDataSetList().getSelected();
		if (selectedItem == null) {
			return null;
		}
		// The dataset must be a point cloud file
		String pointCloudName = selectedItem.getDataSetName();
		if (pointCloudName == null) {
			return null;
		}
		if (isPointCloudFile(pointCloudName)) {
			return pointCloudName;
		}
		return null;
	}

	/** Called when the active dataSet is changed by selecting a new dataSet */
	protected final void changedActiveDataSet() {
		updateEnabledState();
		String newDataSet = getActiveDataSetName();
		if (newDataSet == null) {
			return;
		}
		if (activeDataSetName != null && newDataSet.equalsIgnoreCase(activeDataSetName)) {
			return;
		}
		newMenuAction();
	}

	/**
	 * Returns true when the file is absent or was deleted, and false only when delete() fails; a
	 * failed release is logged but does not stop the delete. Callers stop their operation on
	 * false.
	 */
	private static boolean deleteFileIfExists(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			try {
				FileMonitor.releaseFile(filename);
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while releasing file '" + filename + "'");
			}
			boolean deleted = file.delete();
			if (!deleted) {
				Message.printError("PointCloudSelectionPanel", "Failed to delete file '" + filename + "'");
				return false;
			}
			Message.print("PointCloudSelectionPanel", "Deleted file '" + filename + "'");
		}
		return true;
	}

	/**
	 * The side-bar text is element 1 of Files.split3 applied to the saved file, or empty when
	 * there is no saved file.
	 */
	private void refreshSelectionFields() {
		String selectionFilename = "";
		if (savedSelectionFile != null) {
			String[] chunks = Files.split3(savedSelectionFile);
			selectionFilename = chunks[1];
		}
		fileOptionsSideBar.getTextField().setText(selectionFilename);

		// configure export directory in DETECTION panel to location of activeDataset
		if (hasClassifications() && activeDataSetName != null) {
			exportDirectoryField.setText(FileSystem.getParentFile(activeDataSetName));
		} else {
			exportDirectoryField.setText("");
		}
	}

	/** New selection from active point cloud dataset (only on version 3 or newer OPC) */
	public final void newMenuAction() {
		// The point cloud dataset must be selected and active
		String pointCloudName = getActiveDataSetName();
		if (pointCloudName == null) {
			Message.printError("PointCloudSelectionPanel", "No point cloud dataset has been selected");
			return;
		}
		// Get the CRS of the point cloud
		String pointCloudCRS = null;
		try {
			pointCloudCRS = desktop.getDataSetList().getSelected().getDataSet().getDataSetDescription().getCRS();
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while getting CRS");
		}
		if (pointCloudCRS == null) {
			Message.printWarning("PointCloudSelectionPanel", "The point cloud dataset has no CRS");
			return;
		}
		// Delete old selection
		if (!deleteFileIfExists(selectionFile)) {
			return;
		}
		// Create new selection
		Message.print("PointCloudSelectionPanel", "New selection");
		Message.print("PointCloudSelectionPanel", "Active point cloud '" + pointCloudName + "' (" + pointCloudCRS + ")");
		// State is assigned only after every check has passed; the working file is left absent,
		// which means an empty selection.
		activeDataSetName = pointCloudName;
		activeCrs = pointCloudCRS;
		savedSelectionFile = null;
		setPointCloudSelection();
		refreshSelectionFields();
		updateEnabledState();
	}

	/** Open existing selection for active point cloud dataset */
	public final void openMenuAction() {
		// The point cloud dataset must be selected and active
		String pointCloudName = getActiveDataSetName();
		if (pointCloudName == null) {
			Message.printError("PointCloudSelectionPanel", "No point cloud dataset has been selected");
			return;
		}
		// Get the CRS of the point cloud
		String pointCloudCRS = null;
		try {
			pointCloudCRS = desktop.getDataSetList().getSelected().getDataSet().getDataSetDescription().getCRS();
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while getting CRS");
		}
		if (pointCloudCRS == null) {
			Message.printWarning("PointCloudSelectionPanel", "The point cloud dataset has no CRS");
			return;
		}
		// Get the selection file
		String fileDirectory;
		// The chooser starts at the last saved file or, failing that, at the point cloud path with
		// the ops extension.
		if (this.savedSelectionFile != null) {
			fileDirectory = this.savedSelectionFile;
		} else {
			fileDirectory = Files.replaceExtension(pointCloudName, "ops");
		}
		String selectedFile = FileSelection.selectReadFile(null, desktop.getDataSetList().getComponent(), fileDirectory, new String[]{"ops"}, new String[]{"Orbit Point Cloud Selection"});
		if (selectedFile == null) {
			return;
		}
		if (!FileSystem.exists(selectedFile)) {
			return;
		}
		if (!Files.hasExtension(selectedFile, "ops")) {
			return;
		}
		// Delete old selection
		if (!deleteFileIfExists(selectionFile)) {
			return;
		}
		// Open selection
		try {
			File from = new File(selectedFile);
			File to = new File(selectionFile);
			Files.copyFile(from, to, null);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while copying file");
			return;
		}
		Message.print("PointCloudSelectionPanel", "Open selection file '" + selectedFile + "'");
		Message.print("PointCloudSelectionPanel", "Active point cloud '" + pointCloudName + "' (" + pointCloudCRS + ")");
		activeDataSetName = pointCloudName;
		activeCrs = pointCloudCRS;
		// Remembering the chosen file lets saveMenuAction overwrite it later without asking.
		this.savedSelectionFile = selectedFile;
		setPointCloudSelection();
		refreshSelectionFields();
		updateEnabledState();
	}

	/** Save existing selection */
	public final void saveMenuAction() {
		// If selection does not have a file yet, then go to save-as
		if (savedSelectionFile == null) {
			saveAsMenuAction();
			return;
		}
		// There must be an active dataset for this selection
		if (activeDataSetName == null) {
			return;
		}
		// The selection file must exist
		if (!FileSystem.exists(selectionFile)) {
			return;
		}
		// Save selection
		Message.print("PointCloudSelectionPanel", "Save selection file '" + savedSelectionFile + "'");
		if (!deleteFileIfExists(savedSelectionFile)) {
			return;
		}
		try {
			File from = new File(selectionFile);
			File to = new File(savedSelectionFile);
			Files.copyFile(from, to, null);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while copying file");
			return;
		}
		refreshSelectionFields();
	}

	/** Save selection to chosen file */
	public final void saveAsMenuAction() {
		// There must be an active dataSet for this selection
		if (activeDataSetName == null) {
			return;
		}
		// The selection file must exist
		if (!FileSystem.exists(selectionFile)) {
			return;
		}
		// Choose the file to save the selection to
		String fileDirectory = Files.replaceExtension(activeDataSetName, "ops");
		String selectedFile = FileSelection.selectWriteFile(null, desktop.getDataSetList().getComponent(), fileDirectory, new String[]{"ops"}, new String[]{"Orbit Point Cloud Selection"});
		if (selectedFile == null) {
			return;
		}
		if (FileSystem.exists(selectedFile)) {
			return;
		}
		if (!Files.hasExtension(selectedFile, "ops")) {
			return;
		}
		Message.print("PointCloudSelectionPanel", "SaveAs selection file '" + selectedFile + "'");
		// Assigned before the copy, so savedSelectionFile keeps the new path even when the copy
		// fails.
		savedSelectionFile = selectedFile;
		// Delete old selection
		if (!deleteFileIfExists(savedSelectionFile)) {
			return;
		}
		// Save selection
		try {
			File from = new File(selectionFile);
			File to = new File(savedSelectionFile);
			Files.copyFile(from, to, null);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while copying file");
			return;
		}
		// Re-running the visualization and the fields shows the new saved name in the side bar.
		setPointCloudSelection();
		refreshSelectionFields();
	}

	/** Close the current selection */
	public final void closeMenuAction() {
		// Clear the current selection
		Message.print("PointCloudSelectionPanel", "Close selection");
		activeDataSetName = null;
		activeCrs = null;
		savedSelectionFile = null;
		setPointCloudSelection();
		refreshSelectionFields();
		updateEnabledState();
	}

	/** Check if the active point cloud is closed. */
	protected final void checkCloseDataSet(String closedDataSet) {
		if (activeDataSetName == null) {
			return;
		}
		if (closedDataSet.equals(activeDataSetName)) {
			closeMenuAction();
		}
	}

	/**
	 * Returns the unclipped source reader when no working file exists. The caller owns the
	 * returned reader and must close it.
	 */
	private PointCloudReaderMR createClippedReader() throws Exception {
		// Get a reader for the active point cloud
		PointCloudReaderMR sourceReader = (PointCloudReaderMR)OPCFile.createReader(activeDataSetName);
		PointCloudReaderMR reader = sourceReader;
		// Clip to the selection
		if (FileSystem.exists(selectionFile)) {
			PointCloudSelectionParameters clipParameters = new PointCloudSelectionParameters(selectionFile);
			reader = reader.clipToSelection(clipParameters);
		}
		// Return the reader
		return reader;
	}

	/**
	 * Writes the combined formula to selectionFile + ".merged" and then swaps it in. Both flags
	 * give AND (intersect), expand alone gives OR (add), invert alone gives old AND NOT new
	 * (remove), and neither gives the new formula (replace). Example with old {A,B} and new {B,C}:
	 * add {A,B,C}, intersect {B}, remove {A}, replace {B,C}.
	 */
	private void mergeIntoSelection(AttributeFormula newFormula, boolean regExpand, boolean regInvert) throws Exception {
		// Log merge
		String mergedFilename = selectionFile + ".merged";
		Message.print("PointCloudSelectionPanel", "Merging selection to file '" + mergedFilename + "'");
		Message.print("PointCloudSelectionPanel", "Shift down? " + regExpand);
		Message.print("PointCloudSelectionPanel", "Control down? " + regInvert);
		// Open the original selection formula
		AttributeFormula oldFormula = OPCFile.openSelectionFile(selectionFile);
		// Get the regular formula
		AttributeFormula regularFormula = newFormula;
		if (regExpand && regInvert) {
			// Merge based on intersection
			regularFormula = new LogicalAnd(oldFormula, newFormula);
		} else if (regExpand) {
			// Merge based on expand
			regularFormula = new LogicalOr(oldFormula, newFormula);
		} else if (regInvert) {
			// Merge based on remove
			regularFormula = new LogicalAnd(oldFormula, new LogicalNot(newFormula));
		}
		// Create a new selection with the new formula
		OPCFile.createSelectionFile(activeDataSetName, mergedFilename, selectionAttribute, regularFormula, null);
		// Close the original selection formula
		oldFormula.close();
		// Delete the original file
		Message.print("PointCloudSelectionPanel", "Deleting the original file '" + selectionFile + "'");
		// The rename happens only when the old working file was removed; otherwise the merged file
		// stays beside it and the old selection remains in place.
		if (deleteFileIfExists(selectionFile)) {
			// Rename the merged name to the original filename
			Message.print("PointCloudSelectionPanel", "Renaming the merged file to '" + selectionFile + "'");
			boolean renamed = FileSystem.renameFile(mergedFilename, selectionFile);
			if (renamed) {
				Message.print("PointCloudSelectionPanel", "Rename successfull");
			}
			else {
				Message.printError("PointCloudSelectionPanel", "Unable to rename '" + mergedFilename + "' to '" + selectionFile + "'");
			}
		}
	}

	/**
	 * Merges the chosen files one at a time in chooser order, each into the result of the previous
	 * merge, with the given mode. The early returns come before the busy cursor is set.
	 */
	private void mergeSelectionFiles(boolean regExpand, boolean regInvert) {
		try {
			// Check if there is a selection
			if (!FileSystem.exists(selectionFile)) {
				return;
			}
			// Get the other files
			String otherFiles = Files.replaceExtension(activeDataSetName, "ops");
			String[] otherFilenames = FileSelection.selectReadFiles(null, desktop.getDataSetList().getComponent(), otherFiles, new String[]{"ops"}, new String[]{"Orbit Point Cloud Selection"});
			if (otherFilenames == null) {
				return;
			}
			if (otherFilenames.length == 0) {
				return;
			}
			// Busy
			CursorManager.setBusyCursor();
			// Merge in other files (if existing, unlike SaveAs)
			for (String otherFilename : otherFilenames) {
				if (!FileSystem.exists(otherFilename)) {
					continue;
				}
				if (!Files.hasExtension(otherFilename, "ops")) {
					continue;
				}
				// Merge in this file
				AttributeFormula newFormula = OPCFile.openSelectionFile(otherFilename);
				mergeIntoSelection(newFormula, regExpand, regInvert);
				newFormula.close();
			}
			// Show merged selection
			setPointCloudSelection();
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while merging selection files");
		}
		// Clear busy
		CursorManager.clearBusyCursor();
	}

	/** Export the active point cloud dataset with this selection */
	public final boolean exportToLocation(String outputFile) {
		try {
			// Cannot export when busy with remove ground
			if (removeGroundAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'remove ground' action!");
				return false;
			}
			// Cannot export when busy with Export Selections
			if (exportSelectionsAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'export selections' action!");
				return false;
			}
			// There must be an active point cloud dataset with a known CRS
			if (activeDataSetName == null) {
				return false;
			}
			if (activeCrs == null) {
				return false;
			}
			// The selection file must exist
			if (!FileSystem.exists(selectionFile)) {
				return false;
			}
			// Export the filtered point cloud
			Message.print("PointCloudSelectionPanel", "Exporting selection to '" + outputFile + "'");
			CursorManager.setBusyCursor();
			// Passing an empty Properties and no extra options gives the default export settings.
			PointCloudReaderMR clippedReader = createClippedReader();
			Export.export(clippedReader, activeCrs, outputFile, new Properties(), null);
			clippedReader.close();
			Message.print("PointCloudSelectionPanel", "Exported selection to '" + outputFile + "'");
			CursorManager.clearBusyCursor();
			return true;
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while exporting point cloud to location");
			CursorManager.clearBusyCursor();
			return false;
		}
	}

	/** Do the selection actions */
	@Override
	public final void actionPerformed(ToolAction action) {
		// Export active point cloud dataset
		if (action == exportAction) {
			try {
				// The selection file must exist
				if (!FileSystem.exists(selectionFile)) {
					return;
				}
				// Choose the file name of the export
				String[] allExtensions = Export.getFileExtensions();
				String[] allDescriptions = Export.getFileExtensionDescriptions();
				boolean licenseRestricted = Resources.hasExportRestrictions(Resources.getLicenseType());
				if (licenseRestricted) {
					allExtensions = new String[]{"opc"};
					allDescriptions = new String[]{".opc"};
				}
				String outputFile = FileSelection.selectWriteFile(null, desktop.getDataSetList().getComponent(), null, allExtensions, allDescriptions, false);
				if (outputFile == null) {
					return;
				}
				// Log exporting selection
				Message.print("PointCloudSelectionPanel", "Exporting selection to '" + outputFile + "'");
				// POD files only support CRS with units in meters
				if (Files.hasExtension(outputFile, "pod")) {
					if (!CRS.isMetricCRS(activeCrs)) {
						Message.printError("PointCloudSelectionPanel", "Pod files only support CRS with units in meters");
						MessageDialog.showWarningDialog(null, Settings.getLanguage("torvibex.tools.pointcloud.export.warning.message", "Pod files only support CRS with units in meters!"), Settings.getLanguage("torvibex.tools.pointcloud.export.warning.title", "Export"));
						return;
					}
				}
				// Export the filtered point cloud
				CursorManager.setBusyCursor();
				PointCloudReaderMR clippedReader = createClippedReader();
				// If exporting from OPC to OPC without a write-options file, then create a temporary one
				File tempWriteOptionsFile = null;
				// Only for opc to opc exports without a write-options file beside the output, a
				// temporary one is written. It sets block.size from the Z cell size of level 0 of
				// the source tile grid, so the output uses the source's block size.
				if (Files.hasExtension(activeDataSetName, "opc") && Files.hasExtension(outputFile, "opc")) {
					String writeOptionsFile = Files.replaceExtension(outputFile, ".write.options.ini");
					File writeFileOptions = new File(writeOptionsFile);
					boolean writeFileOptionsExists = writeFileOptions.exists();
					Message.print("PointCloudSelectionPanel", "Checking export write-options file '" + writeOptionsFile + "' (exists? " + writeFileOptionsExists + ")");
					if (!writeFileOptionsExists) {
						// Use the block size of the source point cloud
						PointCloudReaderMR pcReader = (PointCloudReaderMR)StandardReaders.getReader(activeDataSetName);
						double blockSize = pcReader.getLevelTileGrid(0).getCellSizeZ();
						pcReader.close();
						Properties writeOptions = new Properties();
						writeOptions.setProperty("block.size", "" + blockSize);
						tempWriteOptionsFile = new File(writeOptionsFile);
						com.torvibex.tool.resource.Resources.setProperties(tempWriteOptionsFile.getPath(), writeOptions, null);
					}
				}
				// Export to file
				Properties opcProperties = new Properties();
				Export.export(clippedReader, activeCrs, outputFile, opcProperties, null);
				clippedReader.close();
				// Delete temporary write-options file
				if (tempWriteOptionsFile != null) {
					boolean deleted = tempWriteOptionsFile.delete();
					Message.print("PointCloudSelectionPanel", "Delete write-options file : " + deleted);
				}
				Message.print("PointCloudSelectionPanel", "Exported selection to '" + outputFile + "'");
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while exporting");
			}
			CursorManager.clearBusyCursor();
		} else if (action == convertSelectionAction) {
			try {
				if ((activeDataSetName == null) || !FileSystem.exists(activeDataSetName)) {
					return;
				}
				if (!FileSystem.exists(selectionFile)) {
					return;
				}
				// Hands the dataset path and working file path to the application action
				// "convertSelectionFile".
				desktop.getObjectInspector().getApplication().doAction("convertSelectionFile", new Object[]{activeDataSetName, selectionFile});
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while converting");
				return;
			}

		} else if (action == convertToObjectsAction) {
			if ((activeDataSetName == null) || !FileSystem.exists(activeDataSetName)) {
				return;
			}
			if (!FileSystem.exists(selectionFile)) {
				return;
			}
			// Registers the dataset and working file with ConvertPointCloudToObject; the menu item
			// is enabled only while it has listeners.
			ConvertPointCloudToObject.setPointCloudSelectionFile(activeDataSetName, selectionFile);
		} else if (action == exportTinAction) {
			try {
				if (activeDataSetName == null) {
					return;
				}
				if (tinDialog == null) {
					tinDialog = new CreateTINDialog(new CreateTINPanel(desktop));
				}
				// The clipped reader goes to the TIN panel and is closed once show() returns.
				PointCloudReaderMR clippedReader = createClippedReader();
				tinDialog.getPanel().setPointCloud(activeDataSetName, activeCrs, clippedReader);
				tinDialog.show(mainPanel);
				clippedReader.close();
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while exporting");
				return;
			}

		} else if (action == addSelectionAction) {
			// Add, intersect and remove map to the (expand, invert) pairs (true,false),
			// (true,true) and (false,true) that mergeIntoSelection understands.
			mergeSelectionFiles(true, false);
		} else if (action == intersectSelectionAction) {
			mergeSelectionFiles(true, true);
		} else if (action == removeSelectionAction) {
			mergeSelectionFiles(false, true);
		} else if (action == clearAction) {
			try {
				Message.print("PointCloudSelectionPanel", "Clearing selection");
				// Clearing removes the working file and forgets the saved file but keeps the
				// dataset open, so a new selection can be drawn at once.
				if (FileSystem.exists(selectionFile)) {
					deleteFileIfExists(selectionFile);
					savedSelectionFile = null;
					setPointCloudSelection();
					refreshSelectionFields();
					updateEnabledState();
				}
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while clearing selection");
			}
		} else if (action == deleteAction) {
			try {
				Message.print("PointCloudSelectionPanel", "Deleting selection");
				if (activeDataSetName != null && FileSystem.exists(selectionFile)) {
					// Removes the selected points from the point cloud dataset itself; the working
					// file stays and the view is refreshed.
					OPCFile.deletePoints(activeDataSetName, selectionFile, null);
					setPointCloudSelection();
				}
			}
			catch (Exception e) {
				Message.printError("PointCloudSelectionPanel", e, "Error while deleting selection");
			}
		} else if (action == clearGroundAction) {
			// Starts background ground removal on the main viewer with the ground progress bar's
			// monitor.
			removeGroundAction.startAction(activeDataSetName, selectionFile, getViewer2(), groundProgressBar.getMonitor());
		} else if (action == cancelGroundAction) {
			groundProgressBar.getMonitor().requestCancel();
			// Disabled right away so that cancellation is requested once; the action itself
			// decides when to stop.
			cancelGroundAction.setEnabled(false);
		} else if (action == browseAction) {
			String fileDirectory = getExportDirectory();
			String selectedDirectory = FileSelection.selectWriteDirectory(null, mainPanel, fileDirectory);
			// A cancelled chooser changes nothing; a chosen directory re-evaluates whether Start
			// is allowed.
			if (selectedDirectory != null) {
				exportDirectoryField.setText(selectedDirectory);
				updateEnabledState();
			}
		} else if (action == startExportAction) {
			ArrayList visibleClasses = getVisibleClassCodes();
			Message.print("PointCloudSelectionPanel", "Export selections with " + visibleClasses.size() + " classifications");
			String outputDirectory = getExportDirectory();
			// Visible class codes go as an Integer array; the directory comes from
			// getExportDirectory again at the moment of the click.
			exportSelectionsAction.startAction(activeDataSetName, (Integer[])visibleClasses.toArray(new Integer[0]), outputDirectory, exportProgressBar.getMonitor());
		} else if (action == cancelExportAction) {
			exportProgressBar.getMonitor().requestCancel();
			cancelExportAction.setEnabled(false);
		} else if (action == highlightDisplayAction) {
			setPointCloudSelection();
		} else if (action == normalDisplayAction) {
			setPointCloudSelection();
		} else if (action == hiddenDisplayAction) {
			setPointCloudSelection();
		} else if (action == normalOutsideAction) {
			setPointCloudSelection();
		} else if (action == dimmedOutsideAction) {
			setPointCloudSelection();
		} else if (action == hiddenOutsideAction) {
			setPointCloudSelection();
		}
	}

	//==========================================================================
	//===== Subviewers
	//==========================================================================

	public final void activateFunctionSubViewers(Viewer subviewer, boolean brush, int actionIndex) {
		// Get a list of all viewers to update the selection
		ArrayList viewers = new ArrayList();
		// Get all map viewers except the GL and 3D canvases
		MapViewer[] mapViewers = desktop.getViewingManager().getViewerGroup().getViewers();
		for (int i = 0; i < mapViewers.length; i++) {
			MapViewer mapViewer = mapViewers[i];
			String viewerId = mapViewer.getViewerId();
			if (viewerId != null) {
				if (viewerId.equals("mapCanvasGL")) {
					continue;
				}
			}
			if (viewerId != null) {
				if (viewerId.equals("mapCanvas3D")) {
					continue;
				}
			}
			viewers.add(mapViewer);
		}
		// Get all slice viewers
		SliceView[] sliceViews = desktop.getSliceViewManager().getSliceViews();
		for (int i = 0; i < sliceViews.length; i++) {
			SliceView sliceView = sliceViews[i];
			Viewer sliceViewer = sliceView.getSliceViewer();
			viewers.add(sliceViewer);
		}
		// Apply the action to all registered viewers
		Viewer[] allViewers = (Viewer[])viewers.toArray(new Viewer[0]);
		for (int i = 0; i < allViewers.length; i++) {
			Viewer viewer = allViewers[i];
			// Start the brush or select function on this viewer
			if (brush) {
				BrushFunction subFunction = new BrushFunction(this, viewer);
				subFunction.getAction().doAction();
			}
			else {
				SelectFunction subFunction = new SelectFunction(this, viewer);
				subFunction.startAction(actionIndex);
			}
		}
	}

	//==========================================================================
	//===== Selection
	//==========================================================================

	/** Apply a formula to the selection */
	private void applySelection(AttributeFormula newFormula, boolean regExpand, boolean regInvert) throws Exception {
		// If nor shift and/or control are down, then determine the selection mode from the selection radio's
		if (!regExpand && !regInvert) {
			if (addModeRadio.isSelected()) {
				regExpand = true;
			}
			if (intersectModeRadio.isSelected()) {
				regExpand = true;
				regInvert = true;
			}
			if (removeModeRadio.isSelected()) {
				regInvert = true;
			}
		}
		// Merge the selection depending on Shift and/or Control
		if (!FileSystem.exists(selectionFile)) {
			// Create new selection
			Message.print("PointCloudSelectionPanel", "Creating selection file '" + selectionFile + "'");
			OPCFile.createSelectionFile(activeDataSetName, selectionFile, selectionAttribute, newFormula, null);
			updateEnabledState();
		} else {
			// Update existing selection
			Message.print("PointCloudSelectionPanel", "Updating selection file '" + selectionFile + "'");
			mergeIntoSelection(newFormula, regExpand, regInvert);
		}
		// Show selection status
		setPointCloudSelection();
	}

	/**
	 * Slider position p below 300 gives 10^(p/100) metres, for example 150 → about 31.6 m; 300
	 * gives 0, meaning no limit. The view's clip distance, or else the distance in the dataset's
	 * .olg legend, replaces a zero range or is combined with it through
	 * RenderModes.combineViewDepths. Errors return 0.
	 */
	private double getClipRange(Viewer viewer) {
		try {
			// Get the clipRange from the depth slider (10^(position/100) meters, the maximum means unlimited)
			double clipRange = 0;
			int position = depthSlider.getValue();
			if (position < 300) {
				clipRange = Math.pow(10.0, position / 100.0);
			}
			// Get the clipRange from the view
			Double viewRange = desktop.getMappingManager().getClipDistance(viewer);
			if (viewRange == null) {
				if (activeDataSetName != null) {
					String styleFilename = Files.replaceExtension(activeDataSetName, "olg");
					if (FileSystem.fileExists(styleFilename)) {
						Legend legend = LegendStore.readLegend(styleFilename);
						PointCloudLayer.RenderParameters styleParameters = PointCloudStyle.createParameters(legend);
						viewRange = styleParameters.getDistance();
					}
				}
			}
			if (viewRange != null && viewRange != 0) {
				if (clipRange == 0) {
					clipRange = viewRange;
				} else {
					clipRange = RenderModes.combineViewDepths(clipRange, viewRange);
				}
			}
			return clipRange;
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while get clip distance.");
			return 0;
		}
	}

	/**
	 * Builds a ViewSelection from the active CRS, the viewer's display view definition, the
	 * rectangle and getClipRange, then applies it with the given modifier flags. The busy cursor
	 * is cleared after the catch, so it is also cleared when an error occurs.
	 */
	final void selectInRectangle(Viewer viewer, Rectangle rect, boolean regExpand, boolean regInvert) {
		try {
			// busy
			CursorManager.setBusyCursor();
			// Get the view definition and clip range to the selection
			ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
			double clipRange = getClipRange(viewer);
			// Create the selection for the view rectangle
			Message.print("PointCloudSelectionPanel", "Creating view selection");
			Message.print("PointCloudSelectionPanel", "View CRS is " + viewDefinition.getCRS());
			Message.print("PointCloudSelectionPanel", "Point cloud CRS is " + activeCrs);
			Message.print("PointCloudSelectionPanel", "View projection is " + viewDefinition.getProjection());
			Message.print("PointCloudSelectionPanel", "Rectangle is " + rect);
			Message.print("PointCloudSelectionPanel", "ClipRange is " + clipRange);
			ViewSelection viewFormula = new ViewSelection(activeCrs, viewDefinition, rect, clipRange);
			applySelection(viewFormula, regExpand, regInvert);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while selecting in point cloud");
		}
		CursorManager.clearBusyCursor();
	}

	/**
	 * Same flow as selectInRectangle, with an arbitrary Area instead of a rectangle.
	 */
	final void selectInArea(Viewer viewer, Area area, boolean regExpand, boolean regInvert) {
		try {
			// busy
			CursorManager.setBusyCursor();
			// Get the view definition and clip range to the selection
			ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
			double clipRange = getClipRange(viewer);
			// Create the selection for the view area
			Message.print("PointCloudSelectionPanel", "Creating view selection");
			Message.print("PointCloudSelectionPanel", "View CRS is " + viewDefinition.getCRS());
			Message.print("PointCloudSelectionPanel", "Point cloud CRS is " + activeCrs);
			Message.print("PointCloudSelectionPanel", "View projection is " + viewDefinition.getProjection());
			Message.print("PointCloudSelectionPanel", "Area is " + area);
			ViewSelection viewFormula = new ViewSelection(activeCrs, viewDefinition, area, clipRange);
			applySelection(viewFormula, regExpand, regInvert);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while selecting in point cloud");
		}
		CursorManager.clearBusyCursor();
	}

	/**
	 * Same flow as selectInRectangle, selecting by the given index array.
	 */
	final void selectByIndices(Viewer viewer, int[] indices, boolean regExpand, boolean regInvert) {
		try {
			// busy
			CursorManager.setBusyCursor();
			// Get the view definition and clip range to the selection
			ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
			double clipRange = getClipRange(viewer);
			// Create the selection for the given indices
			Message.print("PointCloudSelectionPanel", "Creating view selection");
			Message.print("PointCloudSelectionPanel", "View CRS is " + viewDefinition.getCRS());
			Message.print("PointCloudSelectionPanel", "Point cloud CRS is " + activeCrs);
			Message.print("PointCloudSelectionPanel", "View projection is " + viewDefinition.getProjection());
			ViewSelection viewFormula = new ViewSelection(activeCrs, viewDefinition, indices, clipRange);
			applySelection(viewFormula, regExpand, regInvert);
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while selecting in point cloud");
		}
		CursorManager.clearBusyCursor();
	}

	//==========================================================================
	//===== Visualization
	//==========================================================================

	protected final void setPointCloudSelection() {
		// If there is no dataSet, then clear everything
		if (activeDataSetName == null) {
			desktop.getViewingManager().clearPointCloudVisualization();
			return;
		}
		// If both the selection and the outside are hidden, then clear the visualization
		if (hiddenDisplayRadio.isSelected() && hiddenOutsideRadio.isSelected()) {
			desktop.getViewingManager().clearPointCloudVisualization();
			return;
		}
		// Set the selected point style
		String selectedMode = "SelectHighlight";
		if (highlightRadio.isSelected()) {
			selectedMode = "SelectHighlight";
		}
		if (normalDisplayRadio.isSelected()) {
			selectedMode = "SelectNormal";
		}
		if (hiddenDisplayRadio.isSelected()) {
			selectedMode = "SelectHidden";
		}
		// Set the style of the points outside the selection
		String unselectedMode = "OutsideNormal";
		if (normalOutsideRadio.isSelected()) {
			unselectedMode = "OutsideNormal";
		}
		if (dimmedOutsideRadio.isSelected()) {
			unselectedMode = "OutsideDimmed";
		}
		if (hiddenOutsideRadio.isSelected()) {
			unselectedMode = "OutsideHidden";
		}
		// set the color of the selection
		Color selectionColor = selectColorButton.getColor();
		// set color of the outside of the selection
		Color outsideColor = outsideColorButton.getColor();
		// Apply the visualization parameters and the selection file
		desktop.getViewingManager().setPointCloudSelectionParameters(selectedMode, unselectedMode, selectionColor, outsideColor);
		desktop.getViewingManager().setPointCloudVisualization(activeDataSetName, selectionFile);
	}

	public final void colorChanged(OColorButton source, Color newColor) {
		setPointCloudSelection();
	}

	// Slider event
	@Override
	public final void stateChanged(ChangeEvent event) {
		if (event.getSource() == depthSlider) {
			int position = depthSlider.getValue();
			if (position >= 300) {
				depthValueLabel.setText("\u221e");
				return;
			}
			int distance = (int)Math.pow(10.0, position / 100.0);
			depthValueLabel.setText("" + distance + " m");
			return;
		}
		if (event.getSource() == lineSizeSlider) {
			lineSizeValueLabel.setText("" + lineSizeSlider.getValue() + " p");
			return;
		}
		if (event.getSource() == brushSizeSlider) {
			brushSizeValueLabel.setText("" + brushSizeSlider.getValue() + " p");
			return;
		}
	}

	//==========================================================================
	//===== Enter Command
	//==========================================================================

	/** Set the selection to the given point cloud selection file */
	public final boolean changeSelection(String[] activeDataSets, String selectionFile) {
		try {
			// Cannot select when busy with remove ground
			if (removeGroundAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'remove ground' action!");
				return false;
			}
			// Cannot select when busy with Export Selections
			if (exportSelectionsAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'export selections' action!");
				return false;
			}
			// The selection file must exist to create a selection
			if ((selectionFile == null) || !FileSystem.exists(selectionFile)) {
				Message.printError("PointCloudSelectionPanel", "No selection file available!");
				return false;
			}
			// There must be an active dataSet
			if ((activeDataSetName == null)) {
				Message.printError("PointCloudSelectionPanel", "No point cloud active!");
				return false;
			}
			// The active dataSet must be in the list of active datasets
			boolean activeDataSetFound = false;
			if (activeDataSets != null) {
				for (int i = 0; i < activeDataSets.length; i++) {
					if (activeDataSetName.equals(activeDataSets[i])) {
						activeDataSetFound = true;
						break;
					}
				}
			}
			if (!activeDataSetFound) {
				Message.printError("PointCloudSelectionPanel", "No active point cloud send!");
				return false;
			}
			// Apply the given selection file to the active selection
			Message.print("PointCloudSelectionPanel", "Change selection");
			Message.print("PointCloudSelectionPanel", "Selection file '" + selectionFile + "'");
			AttributeFormula selectionFormula = OPCFile.openSelectionFile(selectionFile);
			applySelection(selectionFormula, false, false);
			return true;
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while change the selection of the point cloud selection panel");
		}
		return false;
	}

	/** Set the selection to the given point cloud selection file */
	public final boolean changeSelection(I_DataSet i_dataSet, String selectionFile, boolean highlightAll) {
		try {
			// Cannot select when busy with remove ground
			if (removeGroundAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'remove ground' action!");
				return false;
			}
			// Cannot select when busy with Export Selections
			if (exportSelectionsAction.busy()) {
				Message.printWarning("PointCloudSelectionPanel", "Busy with 'export selections' action!");
				return false;
			}
			// Without a dataset, clear the current selection of this panel
			if (i_dataSet == null) {
				if (activeDataSetName != null) {
					// Clear the current selection
					Message.print("PointCloudSelectionPanel", "Clear this panel");
					deleteFileIfExists(this.selectionFile);
					activeDataSetName = null;
					activeCrs = null;
					savedSelectionFile = null;
					setPointCloudSelection();
					refreshSelectionFields();
					updateEnabledState();
					return false;
				} else {
					Message.printWarning("PointCloudSelectionPanel", "No point cloud dataset available");
					return false;
				}
			}
			else {
				// The selection file must exist to create a selection
				if ((selectionFile == null) || !FileSystem.exists(selectionFile)) {
					Message.printError("PointCloudSelectionPanel", "No selection file available");
					return false;
				}
				// The activeDataSet must exist
				String newDataSetName = i_dataSet.getDataSetName();
				if (newDataSetName == null) {
					Message.printError("PointCloudSelectionPanel", "No point cloud filename available");
					return false;
				}
				// The point cloud dataset must be an OPC file
				if (!isPointCloudFile(newDataSetName)) {
					Message.printError("PointCloudSelectionPanel", "No point cloud dataset has been selected");
					return false;
				}
				// Get the CRS of the selected point cloud
				String activeDataSetCRS = null;
				try {
					activeDataSetCRS = i_dataSet.getDataSetDescription().getCRS();
				}
				catch (Exception e) {
					Message.printError("PointCloudSelectionPanel", e, "Error while getting CRS");
				}
				if (activeDataSetCRS == null) {
					Message.printError("PointCloudSelectionPanel", "The point cloud dataset has no CRS");
					return false;
				}
				// Delete old selection
				if (!deleteFileIfExists(this.selectionFile)) {
					return false;
				}
				//copy the selected file from the selection panel to this panel
				File from = new File(selectionFile);
				File to = new File(this.selectionFile);
				Files.copyFile(from, to, null);
				// Create new selection
				Message.print("PointCloudSelectionPanel", "New selection");
				Message.print("PointCloudSelectionPanel", "Active point cloud '" + i_dataSet + "' (" + activeDataSetCRS + ")");
				activeDataSetName = newDataSetName;
				activeCrs = activeDataSetCRS;
				savedSelectionFile = selectionFile;
				// highlightAll resets the display to highlighted selection with a normal outside
				// before the visualization is applied.
				if (highlightAll) {
					highlightRadio.setSelected(true);
					normalOutsideRadio.setSelected(true);
				}
				setPointCloudSelection();
				refreshSelectionFields();
				updateEnabledState();
			}
			return true;
		}
		catch (Exception e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while change the selection of the point cloud selection panel");
		}
		return false;
	}

	//==========================================================================
	//===== Listener to detector parameter changes
	//==========================================================================

	/** Update the remove ground button if the keep ground parameter or the settings visibility changes */
	public final void detectorParameterChanged(String featureType, String parameterName) {
		if (featureType.equals(DetectorManager.FEATURETYPE_GROUND)) {
			if (parameterName.equals("grounddetector.keep_ground") || parameterName.equals("grounddetector.advanced_settings")) {
				updateClearGroundLabel();
			}
		}
	}

	//==========================================================================
	//===== Listeners for drag and drop
	//==========================================================================

	/** Set the selection from the fileOptionsSideBar and the export directory */
	public final boolean dropText(JTextField target) {
		// cannot drop text when busy with remove ground
		if (removeGroundAction.busy()) {
			return false;
		}
		// cannot drop text when busy with Export Selections
		if (exportSelectionsAction.busy()) {
			return false;
		}
		// there must be an active dataset
		if (activeDataSetName == null) {
			return false;
		}
		// the target field must be the fileOptionsSideBar
		if (fileOptionsSideBar.getTextField() == target) {
			// the given filename must be an .ops file
			String selectionFilePath = target.getText();
			File selectionFile = new File(selectionFilePath);
			if (!selectionFile.isFile()) {
				return false;
			}
			if (!Files.hasExtension(selectionFilePath, "ops")) {
				return false;
			}
			// the active pointcloud must be in the datasetlist
			DataSetList dataSetList = desktop.getDataSetList();
			DataSetItem dataSetItem = dataSetList.find(activeDataSetName);
			if (dataSetItem == null) {
				return false;
			}
			// change the selection
			I_DataSet activeDataSet = dataSetItem.getDataSet();
			// The result of changeSelection is not checked, so the drop is accepted even if the
			// change fails.
			changeSelection(activeDataSet, selectionFilePath, false);
			// finished with accepting the filename for the filechooser
			return true;
		} else if (exportDirectoryField == target) {
			// the target should be enabled
			if (!exportDirectoryField.isEnabled()) {
				return false;
			}
			// the given file should be a directory
			String exportDirectory = target.getText();
			File dir = new File(exportDirectory);
			if (!dir.isDirectory()) {
				return false;
			}
			// refresh the enabled state for the dropped directory
			updateEnabledState();
			return true;
		}
		return false;
	}

	//==========================================================================
	//===== Constructor
	//==========================================================================

	/** Construct a point cloud selection panel for the given desktop */
	public PointCloudSelectionPanel(UIFDesktop desktop) {
		// Keep a reference to the desktop
		this.desktop = desktop;
		// Construct the function group
		functionGroup = new BasicFunctionGroup(this.desktop.getViewportFunctionManager3D(), "PointCloudSelectionFunctions");
		// Construct the sub-functions
		selectFunction = new SelectFunction(PointCloudSelectionPanel.this, getViewer2());
		brushFunction = new BrushFunction(PointCloudSelectionPanel.this, getViewer2());
		// Construct the actions
		addSelectionAction = ToolAction.create("", "torvibex.tools.pointcloud.merge.add", "Open (add)...", null, PointCloudSelectionPanel.this);
		intersectSelectionAction = ToolAction.create("", "torvibex.tools.pointcloud.merge.intersect", "Open (intersect)...", null, PointCloudSelectionPanel.this);
		removeSelectionAction = ToolAction.create("", "torvibex.tools.pointcloud.merge.remove", "Open (remove)...", null, PointCloudSelectionPanel.this);
		exportAction = ToolAction.create("", "torvibex.tools.pointcloud.export", "Export...", null, PointCloudSelectionPanel.this);
		convertSelectionAction = ToolAction.create("", "torvibex.tools.pointcloud.export", "Export...", null, PointCloudSelectionPanel.this);
		convertToObjectsAction = ToolAction.create("", "torvibex.tools.pointcloud.convert_to_objects", "Convert to Objects...", null, PointCloudSelectionPanel.this);
		exportTinAction = ToolAction.create("", "torvibex.tools.pointcloud.export.tin", "Export TIN/DEM...", null, PointCloudSelectionPanel.this);
		clearAction = ToolAction.create("", "torvibex.tools.pointcloud.clear", "Clear All", null, PointCloudSelectionPanel.this);
		deleteAction = ToolAction.create("", "torvibex.tools.pointcloud.delete", "Delete", null, PointCloudSelectionPanel.this);
		clearGroundAction = ToolAction.create("", "torvibex.tools.pointcloud.remove.ground", "Clear Ground", null, PointCloudSelectionPanel.this);
		cancelGroundAction = ToolAction.create("", "torvibex.tools.pointcloud.remove.ground.cancel", "Cancel", null, PointCloudSelectionPanel.this);
		// Make the file options sideBar
		if (!desktop.isExplorer()) {
			ToolAction[] exportActions = null;
			if (StandardValidation.isInhouse()) {
				exportActions = new ToolAction[]{convertSelectionAction, exportTinAction, convertToObjectsAction};
			} else {
				exportActions = new ToolAction[]{convertSelectionAction, convertToObjectsAction};
			}
			fileOptionsSideBar = new FileOptionsMenuSideBar(PointCloudSelectionPanel.this, true, true, true, true, false, exportActions);
		} else {
			fileOptionsSideBar = new FileOptionsMenuSideBar(PointCloudSelectionPanel.this, true, true, true, true, false, null);
		}
		// The three merge items are inserted at popup positions 3, 4 and 5, among the side bar's
		// own items.
		fileOptionsSideBar.getMenuButton().getPopupMenu().insert(addSelectionAction.createMenuItem(null, true, false, true), 3);
		fileOptionsSideBar.getMenuButton().getPopupMenu().insert(intersectSelectionAction.createMenuItem(null, true, false, true), 4);
		fileOptionsSideBar.getMenuButton().getPopupMenu().insert(removeSelectionAction.createMenuItem(null, true, false, true), 5);
		fileOptionsSideBar.setTextFieldNotEditable();
		new DropTextField(fileOptionsSideBar.getTextField(), PointCloudSelectionPanel.this);
		// Make the modify panel
		JPanel modifyPanel = OrbitLookAndFeel.createSideBarPanel();
		modifyPanel.setLayout(new VerticalLayout(0, 0.5f));
		// Make the selection function buttons
		JPanel selectionFunctionPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		selectionFunctionPanel.add(selectFunction.getButton(), HorizontalLayout.place(0));
		selectionFunctionPanel.add(brushFunction.getButton(), HorizontalLayout.place(10));
		modifyPanel.add(selectionFunctionPanel);
		// Make the depth slider
		int labelHeight = OrbitComponents.createLabel("Size").getPreferredSize().height;
		// Starting at position 300 means the depth is unlimited; the value label is set to the
		// infinity sign to match.
		depthSlider = OrbitComponents.createSlider(0, 300);
		depthSlider.setValue(300);
		depthSlider.setPreferredSize(new Dimension(100, labelHeight));
		depthSlider.addChangeListener(PointCloudSelectionPanel.this);
		depthLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.clip.distance", "Depth"));
		depthValueLabel = OrbitComponents.createLabel("300 m");
		depthValueLabel.setText("\u221e");
		// Make the line size slider
		lineSizeSlider = OrbitComponents.createSlider(1, 50);
		lineSizeSlider.setValue(5);
		lineSizeSlider.setPreferredSize(new Dimension(100, labelHeight));
		lineSizeSlider.addChangeListener(PointCloudSelectionPanel.this);
		lineSizeLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.line.size", "Line Size"));
		lineSizeValueLabel = OrbitComponents.createLabel("30 p");
		// Make the brush size slider
		brushSizeSlider = OrbitComponents.createSlider(5, 100);
		brushSizeSlider.setValue(30);
		brushSizeSlider.setPreferredSize(new Dimension(100, labelHeight));
		brushSizeSlider.addChangeListener(PointCloudSelectionPanel.this);
		brushSizeLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.brush.size", "Brush Size"));
		brushSizeValueLabel = OrbitComponents.createLabel("30 p");
		// Make the depth slider row
		JPanel heightSliderPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		heightSliderPanel.add(depthLabel);
		heightSliderPanel.add(depthSlider, HorizontalLayout.place(5));
		heightSliderPanel.add(depthValueLabel, HorizontalLayout.place(5, false, true));
		modifyPanel.add(heightSliderPanel, VerticalLayout.place(5, true));
		// Make the line size slider row
		lineSizePanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		lineSizePanel.add(lineSizeLabel);
		lineSizePanel.add(lineSizeSlider, HorizontalLayout.place(5));
		lineSizePanel.add(lineSizeValueLabel, HorizontalLayout.place(5, false, true));
		modifyPanel.add(lineSizePanel, VerticalLayout.place(5, true));
		// Make the brush size slider row
		brushSizePanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		brushSizePanel.add(brushSizeLabel);
		brushSizePanel.add(brushSizeSlider, HorizontalLayout.place(5));
		brushSizePanel.add(brushSizeValueLabel, HorizontalLayout.place(5, false, true));
		modifyPanel.add(brushSizePanel, VerticalLayout.place(5, true));
		// Make the mode selection buttons
		replaceModeAction = ToolAction.create("", "torvibex.tools.pointcloud.option.replace", "Replace", null, PointCloudSelectionPanel.this);
		addModeAction = ToolAction.create("", "torvibex.tools.pointcloud.option.add", "Add", null, PointCloudSelectionPanel.this);
		intersectModeAction = ToolAction.create("", "torvibex.tools.pointcloud.option.intersect", "Intersect", null, PointCloudSelectionPanel.this);
		removeModeAction = ToolAction.create("", "torvibex.tools.pointcloud.option.remove", "Remove", null, PointCloudSelectionPanel.this);
		String modeString = Settings.getLanguage("torvibex.tools.pointcloud.merge.mode", "Merge mode") + " : ";
		mergeModeLabel = OrbitComponents.createLabel(modeString);
		replaceModeRadio = replaceModeAction.createRadioButton(true);
		replaceModeRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		addModeRadio = addModeAction.createRadioButton(false);
		addModeRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		intersectModeRadio = intersectModeAction.createRadioButton(false);
		intersectModeRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		removeModeRadio = removeModeAction.createRadioButton(false);
		removeModeRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		// Mutually exclusive modes; Replace is selected at start.
		ButtonGroup modeButtonGroup = new ButtonGroup();
		modeButtonGroup.add(replaceModeRadio);
		modeButtonGroup.add(addModeRadio);
		modeButtonGroup.add(intersectModeRadio);
		modeButtonGroup.add(removeModeRadio);
		modifyPanel.add(mergeModeLabel, VerticalLayout.place(10));
		modifyPanel.add(replaceModeRadio, VerticalLayout.place(5));
		modifyPanel.add(addModeRadio, VerticalLayout.place(2));
		modifyPanel.add(intersectModeRadio, VerticalLayout.place(2));
		modifyPanel.add(removeModeRadio, VerticalLayout.place(2));
		// Clear ground progress bar
		groundProgressBar = new ToolProgressBar();
		// Make the clear ground button
		clearGroundButton = clearGroundAction.createButton();
		cancelGroundButton = cancelGroundAction.createButton();
		// Make the delete button
		deleteButton = deleteAction.createButton();
		// Make the selection buttons panel
		selectionButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		selectionButtonsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
		modifyPanel.add(selectionButtonsPanel);
		// Make the generate title panel
		exportDirectoryField = OrbitComponents.createTextField();
		exportDirectoryField.setEditable(false);
		new DropTextField(exportDirectoryField, PointCloudSelectionPanel.this);
		browseAction = ManageProjectUtils.getBrowseAction(PointCloudSelectionPanel.this);
		JPanel exportDirectorySelectionPanel = ManageProjectUtils.fileSelectionPanel(exportDirectoryField, browseAction);
		startExportAction = ToolAction.create("", "torvibex.tools.pointcloud.export.selections.start", "Start", null, PointCloudSelectionPanel.this);
		cancelExportAction = ToolAction.create("", "torvibex.tools.pointcloud.export.selections.cancel", "Cancel", null, PointCloudSelectionPanel.this);
		startExportButton = startExportAction.createButton();
		cancelExportButton = cancelExportAction.createButton();
		exportProgressBar = new ToolProgressBar();
		exportButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		exportButtonsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
		JPanel exportPanel = OrbitLookAndFeel.createSideBarPanel();
		exportPanel.setLayout(new VerticalLayout(0, 0.5f));
		exportPanel.add(exportDirectorySelectionPanel, VerticalLayout.place(0, true));
		exportPanel.add(exportButtonsPanel);
		// Make the display settings actions
		highlightDisplayAction = ToolAction.create("", "torvibex.tools.pointcloud.display.highlight", "Highlight", null, PointCloudSelectionPanel.this);
		normalDisplayAction = ToolAction.create("", "torvibex.tools.pointcloud.display.normal", "Normal", null, PointCloudSelectionPanel.this);
		hiddenDisplayAction = ToolAction.create("", "torvibex.tools.pointcloud.display.hidden", "Hidden", null, PointCloudSelectionPanel.this);
		normalOutsideAction = ToolAction.create("", "torvibex.tools.pointcloud.display.normal", "Normal", null, PointCloudSelectionPanel.this);
		dimmedOutsideAction = ToolAction.create("", "torvibex.tools.pointcloud.display.dimmed", "Dimmed", null, PointCloudSelectionPanel.this);
		hiddenOutsideAction = ToolAction.create("", "torvibex.tools.pointcloud.display.hidden", "Hidden", null, PointCloudSelectionPanel.this);
		// Make the display settings labels
		selectionDisplayLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.display.selection", "Selection") + " : ");
		outsideDisplayLabel = OrbitComponents.createLabel(Settings.getLanguage("torvibex.tools.pointcloud.display.outside", "Data Outside Selection") + " : ");
		// Make the display settings buttons
		highlightRadio = highlightDisplayAction.createRadioButton(true);
		highlightRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		normalDisplayRadio = normalDisplayAction.createRadioButton(false);
		normalDisplayRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		hiddenDisplayRadio = hiddenDisplayAction.createRadioButton(false);
		hiddenDisplayRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		normalOutsideRadio = normalOutsideAction.createRadioButton(true);
		normalOutsideRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		dimmedOutsideRadio = dimmedOutsideAction.createRadioButton(false);
		dimmedOutsideRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		hiddenOutsideRadio = hiddenOutsideAction.createRadioButton(false);
		hiddenOutsideRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		// Make the selection color button group
		ButtonGroup selectionButtonGroup = new ButtonGroup();
		selectionButtonGroup.add(highlightRadio);
		selectionButtonGroup.add(normalDisplayRadio);
		selectionButtonGroup.add(hiddenDisplayRadio);
		// Make the outside selection color button group
		ButtonGroup outsideButtonGroup = new ButtonGroup();
		outsideButtonGroup.add(normalOutsideRadio);
		outsideButtonGroup.add(dimmedOutsideRadio);
		outsideButtonGroup.add(hiddenOutsideRadio);
		// Make the color picker for the selection color
		selectColorButton = new OColorButton(PointCloudSelectionPanel.this, PointCloudSelectionParameters.DEFAULT_SELECT_COLOR);
		// Make the color picker for the outside selection color
		outsideColorButton = new OColorButton(PointCloudSelectionPanel.this, PointCloudSelectionParameters.DEFAULT_OUTSIDE_COLOR);
		// Make the selection color subpanel
		JPanel selectionColorPanel = OrbitComponents.createPanel(new HorizontalLayout());
		// The highlight radio shares a row with the selection color button, and the dimmed radio
		// with the outside color button, next to the modes those colors are for.
		selectionColorPanel.add(highlightRadio, HorizontalLayout.place(0));
		selectionColorPanel.add(selectColorButton.getComponent(), HorizontalLayout.place(10));
		// Make the outside selection color subpanel
		JPanel outsideColorPanel = OrbitComponents.createPanel(new HorizontalLayout());
		outsideColorPanel.add(dimmedOutsideRadio, HorizontalLayout.place(0));
		outsideColorPanel.add(outsideColorButton.getComponent(), HorizontalLayout.place(10));
		// Make the display settings panel
		JPanel displaySettingsPanel = OrbitLookAndFeel.createSideBarPanel();
		displaySettingsPanel.setLayout(new VerticalLayout());
		displaySettingsPanel.add(selectionDisplayLabel, VerticalLayout.place(5));
		displaySettingsPanel.add(selectionColorPanel, VerticalLayout.place(3));
		displaySettingsPanel.add(normalDisplayRadio, VerticalLayout.place(0));
		displaySettingsPanel.add(hiddenDisplayRadio, VerticalLayout.place(0));
		displaySettingsPanel.add(outsideDisplayLabel, VerticalLayout.place(5));
		displaySettingsPanel.add(normalOutsideRadio, VerticalLayout.place(3));
		displaySettingsPanel.add(outsideColorPanel, VerticalLayout.place(0));
		displaySettingsPanel.add(hiddenOutsideRadio, VerticalLayout.place(0));
		// Make the main panel
		mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
		mainPanel.add(fileOptionsSideBar.getComponent(), VerticalLayout.place(0, true));
		mainPanel.add(ManageProjectUtils.getPanelSelection(modifyPanel), VerticalLayout.place(2, true));
		JPanel detectionPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.tools.pointcloud.label.generate", "Generate Selection from Classification"), new JComponent[]{exportPanel});
		mainPanel.add(detectionPanel, VerticalLayout.place(2, true));
		mainPanel.add(ManageProjectUtils.getPanelViewSettings(displaySettingsPanel), VerticalLayout.place(2, true));
		// Make the actions
		removeGroundAction = new RemoveGroundAction(PointCloudSelectionPanel.this);
		exportSelectionsAction = new ExportSelectionsAction(PointCloudSelectionPanel.this);
		// Initial status
		setLineSizeControlsVisible(false);
		updateEnabledState();
		updateClearGroundLabel();
		refreshSelectionButtons();
		refreshExportButtons();
		// Add listeners
		desktop.getDataSetList().addListener(new AbstractDataSetListListener() {
			public final void changedSelectedItem(DataSetList dataSetList, DataSetListItem dataSetListItem) {
				changedActiveDataSet();
			}
		});
		desktop.getOrbitClient().addDataSetListener(new AbstractDataSetListener() {
			public final void closedDataSet(String closedDataSet) {
				checkCloseDataSet(closedDataSet);
			}
		});
		// Construct the hidden selection file
		try {
			// createTempFile reserves a unique path; the file is deleted right away because an
			// absent working file means there is no selection.
			File selectionFile = File.createTempFile("orbit.opc.selection.", ".tmp");
			this.selectionFile = selectionFile.getPath();
		}
		catch (IOException e) {
			Message.printError("PointCloudSelectionPanel", e, "Error while creating temp file");
		}
		File selectionFile = new File(this.selectionFile);
		selectionFile.delete();
		Message.print("PointCloudSelectionPanel", "Using selection work file '" + this.selectionFile + "'");
		// Set the first active dataSet, if any
		changedActiveDataSet();
		// Listen to detector parameter changes
		DetectorParameterUpdater.addDetectorParameterListener(PointCloudSelectionPanel.this);
	}
}
