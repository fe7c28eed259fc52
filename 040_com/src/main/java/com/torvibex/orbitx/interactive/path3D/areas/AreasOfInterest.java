/*
 * Lets a user feed areas into an IAreasOfInterest from the current object selection, the selected
 * Dataset List entry or an .ovf file picked on disk, and offers static helpers that check, copy,
 * write, read and bound such area datasets. Button clicks reach actionPerformed, which checks that
 * the target reports its data type, hands the selection or file to the target's add method,
 * reports any returned error text and then asks the target to refresh. The static helpers share
 * one convention: model 1 of a dataset holds the areas. Their failures are logged and returned as
 * a message string, or as null for a bounds lookup, rather than thrown, and a null message means
 * success.
 */
package com.torvibex.orbitx.interactive.path3D.areas;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.interactive.path3D.lines.LinesOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Button strip that drives an IAreasOfInterest, plus static helpers that read and write area
 * datasets stored as an .ovf file with a required .ord sibling and an optional .olg sibling; the
 * area counterpart of {@link LinesOfInterest}.
 */
public class AreasOfInterest implements ActionListener {
	private UIFDesktop desktop;
	/**
	 * Optional; when null both add buttons are shown and no reference option is consulted.
	 */
	private RangeOfInterestComponent rangeComponent;
	private IAreasOfInterest areasOfInterest;
	private JButton addSelectionButton;
	private JButton addDatasetButton;
	private JButton importButton;
	private JButton clearButton;
	/**
	 * Read by updateComponent to decide whether the import button is placed at all.
	 */
	private boolean importAllowed;
	private JPanel panel;
	/**
	 * Used as the title of the file dialog and of every warning and error dialog.
	 */
	private String title;

	/**
	 * Each button is created once and gets this instance as its listener; actionPerformed tells
	 * them apart by comparing the event source with these fields.
	 */
	public AreasOfInterest(UIFDesktop desktop, RangeOfInterestComponent rangeComponent, IAreasOfInterest areasOfInterest, String title, boolean importAllowed) {
		this.desktop = desktop;
		this.rangeComponent = rangeComponent;
		this.areasOfInterest = areasOfInterest;
		this.title = title;
		this.importAllowed = importAllowed;

		// Without a range component both add buttons are shown, so this one needs the longer label.
		addSelectionButton = OrbitComponents.createButton(rangeComponent == null ? OrbitNaming.getTextAddSelection() : OrbitNaming.getTextAdd());
		addSelectionButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_selection.area.tooltip", "Add selected objects from area dataset"));
		addSelectionButton.addActionListener(this);
		addDatasetButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
		addDatasetButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_dataset.area.tooltip", "Add all objects from selected area dataset in Dataset List"));
		addDatasetButton.addActionListener(this);
		importButton = OrbitComponents.createButton(OrbitNaming.getTextImport());
		importButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.import.area.tooltip", "Import areas from file on disk"));
		importButton.addActionListener(this);
		clearButton = OrbitComponents.createButton(OrbitNaming.getTextClear());
		clearButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.clear.area.tooltip", "Clear the list with areas"));
		clearButton.addActionListener(this);

		panel = OrbitComponents.createPanel(new HorizontalLayout());
		// Places the buttons for the first time; updateComponent empties the panel first, so it
		// can be called again later to re-place them.
		updateComponent();
	}

	public JPanel getComponent() {
		return panel;
	}

	/**
	 * Rebuilds the panel; with a range component at most one add button is shown, as its reference
	 * option says.
	 */
	public void updateComponent() {
		panel.removeAll();
		// When the reference option is neither add-selection nor add-active, no add button is
		// placed and only import, if allowed, and clear remain.
		if(rangeComponent == null) {
			panel.add(addSelectionButton, HorizontalLayout.place(0));
			panel.add(addDatasetButton, HorizontalLayout.place(5));
		} else if(RangeOfInterest.isReferenceOptionAddSelection(rangeComponent.getReferenceOption())) {
			panel.add(addSelectionButton, HorizontalLayout.place(0));
		} else if(RangeOfInterest.isReferenceOptionAddActive(rangeComponent.getReferenceOption())) {
			panel.add(addDatasetButton, HorizontalLayout.place(5));
		}
		if(importAllowed)
			panel.add(importButton, HorizontalLayout.place(5));
		panel.add(clearButton, HorizontalLayout.place(5));
		// Components were removed and added, so the panel is laid out and painted again to show
		// the new set.
		panel.revalidate();
		panel.repaint();
	}

	public void enabledComponents(boolean enabled) {
		addSelectionButton.setEnabled(enabled);
		addDatasetButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
		// Reflects whether the list is non-empty at the moment of this call.
		clearButton.setEnabled(enabled && areasOfInterest.hasListAreasOfInterest());
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Every action is ignored unless the implementation reports the needed data type. After an
		// add, refresh runs even when an error was returned.
		if(!areasOfInterest.hasDataTypeWhenAreasOfInterestUsed()) {
			return;
		}
		String errorMessage = null;
		if(event.getSource() == addSelectionButton) {
			ObjectList objectList = desktop.getSelectedObjectList();
			// A null or empty selection ends the action with a warning, before the target is
			// called and without a refresh.
			if(objectList == null || objectList.size() == 0) {
				warn(Settings.getLanguage("interactive.path3d.message.add_selection.area", "First select objects in one area dataset!"));
				return;
			}
			// The target receives the whole list; which objects it accepts is decided by its
			// implementation.
			errorMessage = areasOfInterest.addAreasOfInterest(objectList);
		} else if(event.getSource() == addDatasetButton) {
			DataSetListItem dataSetListItem = desktop.getDataSetList().getSelected();
			if(dataSetListItem == null) {
				warn(Settings.getLanguage("interactive.path3d.message.add_dataset.area", "First select one area dataset in Dataset List!"));
				return;
			}
			// The dataset list name is used directly as a file path.
			errorMessage = areasOfInterest.addAreasOfInterest(new File(dataSetListItem.getDataSetName()));
		} else if(event.getSource() == importButton) {
			String fileName = FileSelection.selectReadFile(title, null, null, new String[] { "ovf" }, new String[] { "Orbit Vector File" });
			// Cancelling the file dialog gives null and ends the action without a refresh.
			if(fileName == null)
				return;
			errorMessage = areasOfInterest.addAreasOfInterest(new File(fileName));
		} else if(event.getSource() == clearButton) {
			// Clear returns no message, so errorMessage stays null and only the refresh below
			// follows.
			areasOfInterest.removeAreasOfInterest();
		}
		if(errorMessage != null) {
			Message.printError("AreasOfInterest", errorMessage);
			// The error is both logged and shown in a dialog titled with this panel's title.
			MessageDialog.showErrorDialog(null, errorMessage, title);
		}
		areasOfInterest.refreshAreasOfInterest();
	}

	private void warn(String message) {
		Message.printWarning("AreasOfInterest", message);
		MessageDialog.showWarningDialog(null, message, title);
	}

	/**
	 * Fixed file name inside the given directory; the .ord and .olg siblings used by the helpers
	 * below are derived from it by changing the extension.
	 */
	public static File getAreasOfInterestFile(File directory) {
		return new File(directory, "areas_of_interest.ovf");
	}

	public static File getAreaDirectory(File resourceDir) {
		return new File(resourceDir, "area");
	}

	/**
	 * Opens and closes its own client. A null result means the file is usable.
	 */
	public static String checkAreasOfInterest(File sourceFile) {
		try {
			// Any exception from creating, opening or checking is caught below and turned into a
			// fixed message, so callers only need to test the result for null.
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			String errorMessage = checkAreasOfInterest(orbitClient, sourceFile);
			orbitClient.close();
			return errorMessage;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while check source file (areas of interest).");
			return "Error while check source file (areas of interest).";
		}
	}

	public static String checkAreasOfInterest(I_OrbitClient orbitClient, File sourceFile) {
		try {
			// The .ord sibling is checked first, so a missing descriptor returns a message without
			// the dataset ever being opened.
			File sourceOrdFile = new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "ord"));
			if(!sourceOrdFile.exists()) {
				return "No ord file found : " + sourceOrdFile.getAbsolutePath();
			}
			I_DataSet dataSet = orbitClient.openDataSet(sourceFile.getAbsolutePath());
			// The dataset is closed after the check whichever message the check returns.
			String errorMessage = checkAreaDataSet(dataSet);
			orbitClient.closeDataSet(sourceFile.getAbsolutePath());
			return errorMessage;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while check source file (areas of interest).");
			return "Error while check source file (areas of interest).";
		}
	}

	/**
	 * Only the dataset of the first object is checked.
	 */
	public static String checkAreasOfInterest(ObjectList objectList) {
		try {
			if(objectList == null || objectList.size() == 0) {
				return "No objects in list!";
			}
			// A selection mixing datasets passes whenever the dataset of its first object passes.
			return checkAreaDataSet(objectList.get(0).getDataSet());
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while check object list (areas of interest).");
			return "Error while check object list (areas of interest).";
		}
	}

	/**
	 * A vector dataset with a CRS whose model 1 holds areas passes (null).
	 */
	private static String checkAreaDataSet(I_DataSet dataSet) throws Exception {
		// The checks run in this order and the first one that fails decides the message; later
		// checks never run.
		if(!ResourceUtils.isVectorDataSet(dataSet)) {
			return "No vector area dataset available!";
		}
		if(dataSet.getDataSetDescription().getCRS() == null) {
			return "No CRS found!";
		}
		ModelDefinition modelDef = dataSet.getModelDefinition(1L);
		if(modelDef == null) {
			return "No model found with id : 1";
		}
		// Any geometry code other than 2 gives the no-areas message.
		return modelDef.getSpatialGeometry() == 2 ? null : "First model has no areas!";
	}

	/**
	 * Appends the areas of model 1 of the dataset to the list.
	 */
	private static void readAreas(I_DataSet dataSet, ArrayList<CRSSpatialObject> areasOfInterest) throws Exception {
		// Every area gets the dataset's CRS string, so one dataset always yields objects of one
		// CRS.
		String crs = dataSet.getDataSetDescription().getCRS();
		Model model = dataSet.getModel(1L);
		// Objects are appended; setAreasOfInterest clears the list before calling this, the add
		// helpers do not.
		for(int i = 0 ; i < model.getObjectCount() ; i++) {
			// A geometry other than an area throws here, and the callers turn that into their error.
			areasOfInterest.add(new CRSSpatialObject(crs, (SpatialArea) model.getObject(i).getSpatialObject()));
		}
	}

	/**
	 * Replaces the list with the areas of the file; a missing file leaves it empty.
	 */
	public static void setAreasOfInterest(I_OrbitClient orbitClient, File areasOfInterestFile, ArrayList<CRSSpatialObject> areasOfInterest) {
		try {
			// Cleared before any check, so a missing file or null dataset leaves the list empty,
			// and a read that throws midway leaves only the areas read before it.
			areasOfInterest.clear();
			if(areasOfInterestFile == null || !areasOfInterestFile.exists())
				return;
			I_DataSet dataSet = orbitClient.openDataSet(areasOfInterestFile.getAbsolutePath());
			if(dataSet == null)
				return;
			readAreas(dataSet, areasOfInterest);
			orbitClient.closeDataSet(areasOfInterestFile.getAbsolutePath());
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while set areas of interest.");
		}
	}

	/**
	 * Deletes the .ovf, .ord and .olg files and clears the list.
	 */
	public static void removeAreasOfInterest(File areasOfInterestFile, ArrayList<CRSSpatialObject> areasOfInterest) {
		LinesOfInterest.removeLinesOfInterest(areasOfInterestFile, areasOfInterest);
	}

	/**
	 * Copies the source files to the areas-of-interest file and appends its areas to the list.
	 */
	public static String addAreasOfInterest(I_OrbitClient orbitClient, File areasOfInterestFile, File sourceFile, ArrayList<CRSSpatialObject> areasOfInterest) {
		try {
			// An exception from opening the source ends the method before any file is copied.
			I_DataSet dataSet = orbitClient.openDataSet(sourceFile.getAbsolutePath());
			// The parent of the absolute target path is created, so a relative target resolves
			// against the working directory first.
			areasOfInterestFile.getAbsoluteFile().getParentFile().mkdirs();
			Files.copyFile(sourceFile, areasOfInterestFile, null);
			Files.copyFile(new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "ord")), new File(Files.replaceExtension(areasOfInterestFile.getAbsolutePath(), "ord")), null);
			File sourceOlgFile = new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "olg"));
			// Unlike the .ovf and .ord copies, the .olg copy is made only when the source has one.
			if(sourceOlgFile.exists()) {
				Files.copyFile(sourceOlgFile, new File(Files.replaceExtension(areasOfInterestFile.getAbsolutePath(), "olg")), null);
			}
			// Areas are read from the source dataset, not from the copy, and appended to the list.
			readAreas(dataSet, areasOfInterest);
			orbitClient.closeDataSet(sourceFile.getAbsolutePath());
			return null;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while add areas of interest with source file.");
			return "Error while add areas of interest with source file.";
		}
	}

	/**
	 * Writes the selected objects of the model of the first one to the areas-of-interest file,
	 * with the CRS of their dataset, and appends them to the list.
	 */
	public static String addAreasOfInterest(I_OrbitClient orbitClient, File areasOfInterestFile, ObjectList objectList, ArrayList<CRSSpatialObject> areasOfInterest) {
		try {
			// Only the first object supplies dataset, CRS and model definition; an empty list
			// fails here and becomes the returned error.
			I_DataSet sourceDataSet = objectList.get(0).getDataSet();
			String crs = sourceDataSet.getDataSetDescription().getCRS();
			// The definition of model 1 of that dataset, not of the first object's own model; the
			// filter below compares against it by its string form.
			ModelDefinition modelDefinition = sourceDataSet.getModelDefinition(1L);
			areasOfInterestFile.getAbsoluteFile().getParentFile().mkdirs();
			I_DataSet areaDataSet = orbitClient.openDataSet(areasOfInterestFile.getAbsolutePath());
			Model model = Model.create(modelDefinition);
			for(int i = 0 ; i < objectList.size() ; i++) {
				ObjectWrapper wrapper = objectList.get(i);
				// Objects of another model definition are skipped.
				if(!modelDefinition.toString().equals(wrapper.getModelDefinition().toString())) {
					continue;
				}
				SpatialInformationObject object = wrapper.getObject().copy(true);
				model.addNewObject(object, false);
				// A non-area geometry fails this cast, so the whole call returns the error while
				// the list keeps the areas appended before it.
				areasOfInterest.add(new CRSSpatialObject(crs, (SpatialArea) object.getSpatialObject()));
			}
			// The models are written once after the loop, as a one-element array holding the
			// filtered model.
			areaDataSet.setModels(new Model[] { model }, true);
			DataSetDescription description = areaDataSet.getDataSetDescription();
			description.setCRS(crs);
			// The .ord sibling is written from the target's description, with the source CRS set
			// just above, and the target's model definitions.
			ResourceDescriptor.writeFile(Files.replaceExtension(areasOfInterestFile.getAbsolutePath(), "ord"), description, areaDataSet.getModelDefinitions());
			orbitClient.closeDataSet(areasOfInterestFile.getAbsolutePath());
			return null;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while add areas of interest with object list.");
			return "Error while add areas of interest with object list.";
		}
	}

	/**
	 * Wraps each object of model 1 of the file together with its dataset and definition.
	 */
	public static String addAreasOfInterest(File selectedFile, ArrayList<ObjectWrapper> areasOfInterest) {
		// Unlike the CRSSpatialObject helpers, no area check is made and no CRS is attached; every
		// object of model 1 is wrapped.
		try {
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			I_DataSet dataSet = orbitClient.openDataSet(selectedFile.getAbsolutePath());
			Model model = dataSet.getModel(1L);
			for(int i = 0 ; i < model.getObjectCount() ; i++) {
				areasOfInterest.add(new ObjectWrapper(dataSet, model.getDefinition(), model.getObject(i)));
			}
			orbitClient.closeDataSet(selectedFile.getAbsolutePath());
			orbitClient.close();
			return null;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while add areas of interest with source file.");
			return "Error while add areas of interest with source file.";
		}
	}

	/**
	 * Adds the selected objects from the dataset and model of the first one, as they are.
	 */
	public static String addAreasOfInterest3(ObjectList objectList, ArrayList<ObjectWrapper> areasOfInterest) {
		try {
			// An empty list fails here and returns the error message.
			ObjectWrapper first = objectList.get(0);
			String dataSetName = first.getDataSet().getDataSetName();
			String modelDefinition = first.getDataSet().getModelDefinition(1L).toString();
			for(int i = 0 ; i < objectList.size() ; i++) {
				ObjectWrapper wrapper = objectList.get(i);
				// A wrapper is kept only if its dataset name matches the first object's and its
				// model definition string matches model 1 of that dataset, so even the first
				// object is dropped when its own model differs. Example: with a selection of A/m1,
				// B/m1 and A/m1 and A first, the two A objects are added and the B object is
				// skipped.
				if(dataSetName.equals(wrapper.getDataSet().getDataSetName()) && modelDefinition.equals(wrapper.getModelDefinition().toString())) {
					areasOfInterest.add(wrapper);
				}
			}
			return null;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while add areas of interest with object list.");
			return "Error while add areas of interest with object list.";
		}
	}

	/**
	 * The bounds of model 1 in the dataset's CRS, or null when the file is missing or unreadable.
	 */
	public static CRSSpatialBounds getBoundsAreasOfInterest(I_OrbitClient orbitClient, File areasOfInterestFile) {
		try {
			if(!areasOfInterestFile.exists())
				return null;
			I_DataSet dataSet = orbitClient.openDataSet(areasOfInterestFile.getAbsolutePath());
			if(dataSet == null)
				return null;
			// Bounds of model 1 only, paired with the dataset's CRS string.
			CRSSpatialBounds bounds = new CRSSpatialBounds(dataSet.getDataSetDescription().getCRS(), dataSet.getModel(1L).getBounds());
			orbitClient.closeDataSet(areasOfInterestFile.getAbsolutePath());
			return bounds;
		} catch (Exception exception) {
			Message.printError("AreasOfInterest", exception, "Error while get bounds areas of interest.");
			return null;
		}
	}
}
