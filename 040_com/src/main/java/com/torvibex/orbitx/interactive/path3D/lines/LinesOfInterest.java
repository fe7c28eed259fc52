/*
 * Builds a row of Swing buttons that add line objects from the current selection, from the dataset
 * selected in the Dataset List or from an imported file, and that clear them, passing each action
 * to an ILinesOfInterest holder. Each action runs only when the holder says lines are in use, logs
 * and shows any error text the holder returns, then asks the holder to refresh. The static helpers
 * handle lines stored as files. They check that a source is a vector dataset with a CRS whose
 * model 1 holds lines, copy or write the .ovf together with its .ord and optional .olg companions,
 * and load the objects of model 1 into lists of CRS-tagged lines. Helpers given a client open and
 * close datasets on it but leave the client itself open.
 */
package com.torvibex.orbitx.interactive.path3D.lines;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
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

public class LinesOfInterest implements ActionListener {
	private UIFDesktop desktop;
	private RangeOfInterestComponent rangeComponent;
	/**
	 * Receives every button action and decides whether Clear may be enabled.
	 */
	private ILinesOfInterest linesOfInterest;
	private JButton addSelectionButton;
	private JButton addDatasetButton;
	private JButton importButton;
	private JButton clearButton;
	/**
	 * Last value passed to enabledComponents; only read there.
	 */
	private boolean enabled;
	/**
	 * When false the Import button is never placed on the panel, though it is still created and
	 * enabled along with the others.
	 */
	private boolean importAllowed;
	private JPanel panel;
	/**
	 * Used as the title of the file chooser and of every warning and error dialog.
	 */
	private String title;

	/**
	 * All four buttons are created and wired up front, whichever ones the layout shows, so
	 * updateComponent can swap them in and out without adding listeners again. rangeComponent may
	 * be null.
	 */
	public LinesOfInterest(UIFDesktop orbitUIF, RangeOfInterestComponent rangeComponent, ILinesOfInterest linesOfInterest, String title, boolean importAllowed) {
		this.desktop = orbitUIF;
		this.rangeComponent = rangeComponent;
		this.linesOfInterest = linesOfInterest;
		this.title = title;
		this.importAllowed = importAllowed;
		enabled = false;

		// Without a range component both add buttons sit side by side, so the selection one gets
		// the longer add-selection label; with one, at most one add button is shown at a time, so
		// both read just Add.
		if(this.rangeComponent == null) {
			addSelectionButton = OrbitComponents.createButton(OrbitNaming.getTextAddSelection());
		} else {
			addSelectionButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
		} 
		addSelectionButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_selection.line.tooltip", "Add selected objects from line dataset"));
		addSelectionButton.addActionListener(this);
		addDatasetButton = OrbitComponents.createButton(OrbitNaming.getTextAdd());
		addDatasetButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.add_dataset.line.tooltip", "Add all objects from selected line dataset in Dataset List"));
		addDatasetButton.addActionListener(this);
		importButton = OrbitComponents.createButton(OrbitNaming.getTextImport());
		importButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.import.line.tooltip", "Import lines from file on disk"));
		importButton.addActionListener(this);
		clearButton = OrbitComponents.createButton(OrbitNaming.getTextClear());
		clearButton.setToolTipText(Settings.getLanguage("interactive.path3d.button.clear.line.tooltip", "Clear the list with lines"));
		clearButton.addActionListener(this);

		panel = OrbitComponents.createPanel(new HorizontalLayout());

		// The panel reflects the range component's reference option only as of each
		// updateComponent call, so it has to be called again after that option changes.
		updateComponent();
	}

	public JPanel getComponent() {
		return panel;
	}

	/**
	 * Rebuilds the button row from scratch; removeAll comes first so repeated calls never place a
	 * button twice. With a range component the reference option picks the selection button, the
	 * dataset button, or neither when the option matches neither test. Import follows
	 * importAllowed, and Clear is always placed last.
	 */
	public void updateComponent() {
		panel.removeAll();
		if(rangeComponent == null) {
			panel.add(addSelectionButton, HorizontalLayout.place(0));
			panel.add(addDatasetButton, HorizontalLayout.place(5));
		} else {
			if(RangeOfInterest.isReferenceOptionAddSelection(rangeComponent.getReferenceOption())) {
				panel.add(addSelectionButton, HorizontalLayout.place(0));
			} else if(RangeOfInterest.isReferenceOptionAddActive(rangeComponent.getReferenceOption())) {
				panel.add(addDatasetButton, HorizontalLayout.place(5));
			}
		}

		if(importAllowed)
			panel.add(importButton, HorizontalLayout.place(5));
		panel.add(clearButton, HorizontalLayout.place(5));

		// Components may be swapped while the panel is already showing, so layout is redone and
		// the panel repainted.
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * Disabling turns all four buttons off. Enabling turns on the add and import buttons but turns
	 * on Clear only if the holder has lines right now. actionPerformed never updates Clear, so its
	 * state stays as set here until this is called again.
	 */
	public void enabledComponents(boolean enabled) {
		this.enabled = enabled;

		if(!this.enabled) {
			addSelectionButton.setEnabled(false);
			addDatasetButton.setEnabled(false);
			importButton.setEnabled(false);
			clearButton.setEnabled(false);
		} else {
			addSelectionButton.setEnabled(true);
			addDatasetButton.setEnabled(true);
			importButton.setEnabled(true);
			clearButton.setEnabled(linesOfInterest.hasListLinesOfInterest());
		}
	}

	/**
	 * Dispatches by comparing the event source to each button reference. Every branch does nothing
	 * unless hasDataTypeWhenLinesOfInterestUsed is true. Error text from an add is logged and
	 * shown in a dialog, but refreshLinesOfInterest still runs afterwards.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == addSelectionButton) {
			if(linesOfInterest.hasDataTypeWhenLinesOfInterestUsed()) {
				ObjectList objectList = desktop.getSelectedObjectList();
				// A missing or empty selection ends the action with a warning and no refresh.
				if(objectList == null || objectList.size() == 0) {
					String message = Settings.getLanguage("interactive.path3d.message.add_selection.line", "First select objects in one line dataset!");
					Message.printWarning("LinesOfInterest", message);
					MessageDialog.showWarningDialog(null, message, title);
					return;
				}

				String errorMessage = linesOfInterest.addLinesOfInterest(objectList);
				if(errorMessage != null) {
					Message.printError("LinesOfInterest", errorMessage);
					MessageDialog.showErrorDialog(null, errorMessage, title);
				}
				linesOfInterest.refreshLinesOfInterest();
			}
		} else if(event.getSource() == addDatasetButton) {
			if(linesOfInterest.hasDataTypeWhenLinesOfInterestUsed()) {
				DataSetListItem dataSetListItem = desktop.getDataSetList().getSelected();
				if(dataSetListItem == null) {
					String message = Settings.getLanguage("interactive.path3d.message.add_dataset.line", "First select one line dataset in Dataset List!");
					Message.printWarning("LinesOfInterest", message);
					MessageDialog.showWarningDialog(null, message, title);
					return;
				}

				String dataSetName = dataSetListItem.getDataSetName();
				// The name of the selected list entry is passed on as a file path; no check is
				// made here that such a file exists.
				String errorMessage = linesOfInterest.addLinesOfInterest(new File(dataSetName));
				if(errorMessage != null) {
					Message.printError("LinesOfInterest", errorMessage);
					MessageDialog.showErrorDialog(null, errorMessage, title);
				}
				linesOfInterest.refreshLinesOfInterest();
			}
		} else if(event.getSource() == importButton) {
			if(linesOfInterest.hasDataTypeWhenLinesOfInterestUsed()) {
				// Only ovf files are offered, and a null result from the chooser ends the action
				// without a message.
				String extensions[] = { "ovf" };
				String description[] = { "Orbit Vector File" };
				String fileName = FileSelection.selectReadFile(title, null, null, extensions, description);
				if(fileName == null)
					return;

				String errorMessage = linesOfInterest.addLinesOfInterest(new File(fileName));
				if(errorMessage != null) {
					Message.printError("LinesOfInterest", errorMessage);
					MessageDialog.showErrorDialog(null, errorMessage, title);
				}
				linesOfInterest.refreshLinesOfInterest();
			}
		} else if(event.getSource() == clearButton) {
			// Clear asks for no confirmation: it removes and then refreshes.
			if(linesOfInterest.hasDataTypeWhenLinesOfInterestUsed()) {
				linesOfInterest.removeLinesOfInterest();
				linesOfInterest.refreshLinesOfInterest();
			}
		}
	}

	/**
	 * Fixed file name for lines kept inside a given directory.
	 */
	public static File getLinesOfInterestFile(File directory) {
		return new File(directory, "lines_of_interest.ovf");
	}

	/**
	 * Takes the argument's absolute path and hands it to Files.replaceExtension with ovf, so the
	 * result sits beside the argument rather than inside it.
	 */
	public static File getLinesOfInterestFileWithXml(File directory) {
		return new File(Files.replaceExtension(directory.getAbsolutePath(), "ovf"));
	}

	public static File getLineDirectory(File resourceDir) {
		return new File(resourceDir, "line");
	}

	/**
	 * Logs its own error when the directory is missing, so callers only need the boolean.
	 */
	public static boolean hasLineDirectory(File lineDir) {
		if(!lineDir.exists()) {
			Message.printError("LinesOfInterest", "Can't find the 'line' directory.");
			return false;
		}
		return true;
	}

	/**
	 * A null file counts as missing and is logged the same way.
	 */
	public static boolean hasLineFile(File lineFile) {
		if(lineFile == null || !lineFile.exists()) {
			Message.printError("LinesOfInterest", "Can't find the 'line' file.");
			return false;
		}
		return true;
	}

	/**
	 * Checks run in order and the first failure logs its message and returns false. Exceptions
	 * thrown by the dataset pass to the caller.
	 */
	public static boolean canOpenLineDataSet(I_DataSet lineDataSet) throws Exception {
		if(lineDataSet == null) {
			Message.printError("LinesOfInterest", "Can't open the 'line' dataset.");
			return false;
		}

		// The CRS is tested before the vector check, so a non-vector dataset without a CRS reports
		// the CRS message.
		String crs = lineDataSet.getDataSetDescription().getCRS();
		if(crs == null) {
			Message.printError("LinesOfInterest", "No CRS for 'line' dataset.");
			return false;
		}

		if(!ResourceUtils.isVectorDataSet(lineDataSet)) {
			Message.printError("LinesOfInterest", "No vector line dataset available.");
			return false;
		}
		return true;
	}

	public static boolean hasLine(SPath line) {
		if(line == null) {
			Message.printError("LinesOfInterest", "Can't get the 'line'.");
			return false;
		}
		return true;
	}

	/**
	 * Opens a fresh client for a single check. The inner overload catches its own exceptions, so
	 * this catch only sees failures in creating, opening or closing the client.
	 */
	public static String checkLinesOfInterest(File sourceFile) {
		try {
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			String errorMessage = checkLinesOfInterest(orbitClient, sourceFile);
			orbitClient.close();
			return errorMessage;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while check source file (lines of interest).");
			return "Error while check source file (lines of interest).";
		}
	}

	/**
	 * Returns null when the file can be used as lines, otherwise a short reason. The .ord
	 * companion must exist before anything is opened. After that the dataset must be vector and
	 * have a CRS, and its model with id 1 must report spatial geometry 1, which is what this class
	 * treats as lines.
	 */
	public static String checkLinesOfInterest(I_OrbitClient orbitClient, File sourceFile) {
		try {
			File sourceOrdFile = new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "ord"));
			if(!sourceOrdFile.exists()) {
				return "No ord file found : " + sourceOrdFile.getAbsolutePath();
			}

			I_DataSet dataSetWrapper = orbitClient.openDataSet(sourceFile.getAbsolutePath());
			// Each early return after the open closes the dataset again, so the client is not left
			// holding it.
			if(!ResourceUtils.isVectorDataSet(dataSetWrapper)) {
				orbitClient.closeDataSet(sourceFile.getAbsolutePath());
				return "No vector line dataset available!";
			}

			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			if(crs == null) {
				orbitClient.closeDataSet(sourceFile.getAbsolutePath());
				return "No CRS found!";
			}

			String errorMessage = null;

			ModelDefinition modelDef = dataSetWrapper.getModelDefinition(1L);
			if(modelDef != null) {
				// Any geometry value other than 1 is rejected with the no-lines message.
				if(modelDef.getSpatialGeometry() != 1) {
					errorMessage = "First model has no lines!";
				}
			} else {
				errorMessage = "No model found with id : 1";
			}
			// Runs for both the good and the bad model outcome; an exception anywhere above skips
			// it.
			orbitClient.closeDataSet(sourceFile.getAbsolutePath());
			return errorMessage;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while check source file (lines of interest).");
			return "Error while check source file (lines of interest).";
		}
	}

	/**
	 * Same checks as the file overload, but only the dataset of the first selected object is
	 * inspected. There is no .ord check, and nothing is opened or closed.
	 */
	public static String checkLinesOfInterest(ObjectList objectList) {
		try {
			if(objectList == null || objectList.size() == 0) {
				return "No objects in list!";
			}

			ObjectWrapper obw = objectList.get(0);
			I_DataSet dataSetWrapper = obw.getDataSet();
			if(!ResourceUtils.isVectorDataSet(dataSetWrapper)) {
				return "No vector line dataset available!";
			}

			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			if(crs == null) {
				return "No CRS found!";
			}

			ModelDefinition modelDef = dataSetWrapper.getModelDefinition(1L);
			if(modelDef == null) {
				return "No model found with id : 1";
			}

			int spatialGeometry = modelDef.getSpatialGeometry();
			if(spatialGeometry == 1)
				return null;
			else
				return "First model has no lines!";
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while check object list (lines of interest).");
			return "Error while check object list (lines of interest).";
		}
	}

	/**
	 * The cast is unchecked: an object whose spatial part is not a SpatialLine throws
	 * ClassCastException. Every caller runs this inside its try and reports that as its generic
	 * error.
	 */
	private static CRSSpatialObject toCrsSpatialObject(String crs, SpatialInformationObject spatialInfObject) {
		SpatialLine spatialLine = (SpatialLine)spatialInfObject.getSpatialObject();
		return new CRSSpatialObject(crs, spatialLine);
	}

	/**
	 * Replaces the list contents with every object of model 1 in the file. The list is cleared
	 * first, so a missing file or a dataset that fails to open leaves it empty rather than stale.
	 * Errors are only logged, and a failure inside the loop leaves the objects read so far in the
	 * list.
	 */
	public static void setLinesOfInterest(I_OrbitClient orbitClient, final File linesOfInterestFile, final ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			linesOfInterest.clear();

			if(linesOfInterestFile == null || !linesOfInterestFile.exists())
				return;

			I_DataSet dataSetWrapper = orbitClient.openDataSet(linesOfInterestFile.getAbsolutePath());
			if(dataSetWrapper == null)
				return;

			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			Model model = dataSetWrapper.getModel(1L);
			for(int i=0 ; i < model.getObjectCount() ; i++) {
				SpatialInformationObject spatialInfObject = model.getObject(i);
				linesOfInterest.add(toCrsSpatialObject(crs, spatialInfObject));
			}
			// Reached only when the loop finishes.
			orbitClient.closeDataSet(linesOfInterestFile.getAbsolutePath());
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while set lines of interest.");
		}
	}

	/**
	 * Deletes the .ovf and its .ord and .olg companions where present, then empties the list. The
	 * file is dereferenced at once, so it must not be null.
	 */
	public static void removeLinesOfInterest(File linesOfInterestFile, ArrayList<CRSSpatialObject> linesOfInterest) {
		if(linesOfInterestFile.exists()) {
			Files.deleteFile(linesOfInterestFile, false);
		}
		File ordFile = new File(Files.replaceExtension(linesOfInterestFile.getAbsolutePath(), "ord"));
		if(ordFile.exists()) {
			Files.deleteFile(ordFile, false);
		}
		File olgFile = new File(Files.replaceExtension(linesOfInterestFile.getAbsolutePath(), "olg"));
		if(olgFile.exists()) {
			Files.deleteFile(olgFile, false);
		}
		linesOfInterest.clear();
	}

	/**
	 * Clears only the in-memory list; files on disk stay.
	 */
	public static void removeLinesOfInterest(ArrayList<CRSSpatialObject> linesOfInterest) {
		linesOfInterest.clear();
	}

	/**
	 * Copies a source line dataset to linesOfInterestFile with its .ord and, if present, its .olg,
	 * then appends each object of the source's model 1 to the list without clearing it first.
	 * Unlike the .olg, the .ord is copied without checking that it exists.
	 */
	public static String addLinesOfInterest(I_OrbitClient orbitClient, File linesOfInterestFile, File sourceFile, ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			File sourceOrdFile = new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "ord"));

			I_DataSet dataSetWrapper = orbitClient.openDataSet(sourceFile.getAbsolutePath());
			String crs = dataSetWrapper.getDataSetDescription().getCRS();

			Files.copyFile(sourceFile, linesOfInterestFile, null);
			Files.copyFile(sourceOrdFile, new File(Files.replaceExtension(linesOfInterestFile.getAbsolutePath(), "ord")), null);

			File sourceOlgFile = new File(Files.replaceExtension(sourceFile.getAbsolutePath(), "olg"));
			if(sourceOlgFile.exists()) {
				Files.copyFile(sourceOlgFile, new File(Files.replaceExtension(linesOfInterestFile.getAbsolutePath(), "olg")), null);
			}

			// Objects and CRS are both read from the source dataset, not from the copy.
			Model model = dataSetWrapper.getModel(1L);
			for(int i=0 ; i < model.getObjectCount() ; i++) {
				SpatialInformationObject spatialInfObject = model.getObject(i);
				linesOfInterest.add(toCrsSpatialObject(crs, spatialInfObject));
			}
			orbitClient.closeDataSet(sourceFile.getAbsolutePath());
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with source file.");
			return "Error while add lines of interest with source file.";
		}
	}

	/**
	 * Appends each object of model 1 in an existing file to the list without clearing it; unlike
	 * setLinesOfInterest there is no exists check first.
	 */
	public static String addLinesOfInterest(I_OrbitClient orbitClient, File targetLinesOfInterestFile, final ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			I_DataSet dataSetWrapper = orbitClient.openDataSet(targetLinesOfInterestFile.getAbsolutePath());
			String crs = dataSetWrapper.getDataSetDescription().getCRS();

			Model model = dataSetWrapper.getModel(1L);
			for(int i=0 ; i < model.getObjectCount() ; i++) {
				SpatialInformationObject spatialInfObject = model.getObject(i);
				linesOfInterest.add(toCrsSpatialObject(crs, spatialInfObject));
			}
			orbitClient.closeDataSet(targetLinesOfInterestFile.getAbsolutePath());
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with source file.");
			return "Error while add lines of interest with source file.";
		}
	}

	/**
	 * Wraps each object of model 1 in an ObjectWrapper that also holds the dataset and its
	 * definition. It creates its own client, which is closed only when every step succeeds.
	 */
	public static String addLinesOfInterest(File selectedFile, ArrayList<ObjectWrapper> linesOfInterest) {
		try {
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
			
			I_DataSet dataSetWrapper = orbitClient.openDataSet(selectedFile.getAbsolutePath());
			Model model = dataSetWrapper.getModel(1L);
			ModelDefinition modelDefinition = model.getDefinition();

			for(int i=0 ; i < model.getObjectCount() ; i++) {
				SpatialInformationObject spatialInfObject = model.getObject(i);
				linesOfInterest.add(new ObjectWrapper(dataSetWrapper, modelDefinition, spatialInfObject));
			}
			orbitClient.closeDataSet(selectedFile.getAbsolutePath());
			orbitClient.close();
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with source file.");
			return "Error while add lines of interest with source file.";
		}
	}

	/**
	 * Sets the CRS on the dataset's description, then writes that description and all model
	 * definitions to the .ord beside file, so the CRS is stored next to the vector data.
	 */
	private static void writeDataSetCrs(File file, I_DataSet dataSetWrapper, String crs) throws Exception {
		DataSetDescription dataSetDesc = dataSetWrapper.getDataSetDescription();
		dataSetDesc.setCRS(crs);
		String fileName = Files.replaceExtension(file.getAbsolutePath(), "ord");
		ResourceDescriptor.writeFile(fileName, dataSetDesc, dataSetWrapper.getModelDefinitions());
	}

	/**
	 * Writes the selected objects into linesOfInterestFile as one model and appends them to the
	 * list. The definition and CRS come from model 1 of the first object's dataset.
	 */
	public static String addLinesOfInterest(I_OrbitClient orbitClient, File linesOfInterestFile, ObjectList objectList, final ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			ObjectWrapper obw = objectList.get(0);
			I_DataSet dataSetWrapper = obw.getDataSet();
			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			ModelDefinition modelDefinition = dataSetWrapper.getModelDefinition(1L);
			I_DataSet lineDataSet = orbitClient.openDataSet(linesOfInterestFile.getAbsolutePath());

			Model model = Model.create(modelDefinition);
			for(int i=0 ; i < objectList.size() ; i++) {
				ObjectWrapper sourceObjectWrapper = objectList.get(i);
				// Definitions are compared by their toString text, and objects whose text differs
				// are skipped without a message.
				if(!modelDefinition.toString().equals(sourceObjectWrapper.getModelDefinition().toString())) {
					continue;
				}
				// Each stored object is a copy, so the file and the list do not hold the
				// selection's own object.
				SpatialInformationObject spatialInfObject = sourceObjectWrapper.getObject().copy(true);
				model.addNewObject(spatialInfObject, false);
				linesOfInterest.add(toCrsSpatialObject(crs, spatialInfObject));
			}
			// The target file's content is set to this single model before the CRS and definitions
			// are written to its .ord.
			lineDataSet.setModels(new Model[] { model }, true);

			writeDataSetCrs(linesOfInterestFile, lineDataSet, crs);
			orbitClient.closeDataSet(linesOfInterestFile.getAbsolutePath());
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with object list.");
			return "Error while add lines of interest with object list.";
		}
	}

	/**
	 * Writes the list to the file as one new model and returns the file's path. It returns null
	 * when nothing is written: an empty list, a null file or an error. Only the first entry's CRS
	 * is written to the .ord.
	 */
	public static String saveLinesOfInterest(I_OrbitClient orbitClient, File linesOfInterestFile, final ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			if(linesOfInterest.size() == 0 || linesOfInterestFile == null)
				return null;

			File parentFile = linesOfInterestFile.getParentFile();
			// Missing parent directories are created so that the dataset and its .ord can be
			// written.
			if(!parentFile.exists()) {
				parentFile.mkdirs();
			}

			CRSSpatialObject crsSpatialObject = linesOfInterest.get(0);
			String crs = crsSpatialObject.getCRS();
			// The new definition gets id 1, so readers using getModel(1L) find it; the other
			// arguments are passed as they stand.
			ModelDefinition modelDef = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, null);
			I_DataSet lineDataSet = orbitClient.openDataSet(linesOfInterestFile.getAbsolutePath());

			Model model = Model.create(modelDef);
			for(int i=0 ; i < linesOfInterest.size() ; i++) {
				CRSSpatialObject crsSpatialObject2 = linesOfInterest.get(i);
				// Each id is one past the current maximum, so ids rise as objects are added and
				// the entries' own ids are not kept.
				long objectId = model.getMaxObjectId() + 1;
				model.addNewObject(SpatialInformationObject.create(objectId, crsSpatialObject2.getObject(), null), false);
			}
			lineDataSet.setModels(new Model[] { model }, true);

			writeDataSetCrs(linesOfInterestFile, lineDataSet, crs);
			orbitClient.closeDataSet(linesOfInterestFile.getAbsolutePath());
			return linesOfInterestFile.getAbsolutePath();
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while save lines of interest.");
			return null;
		}
	}

	/**
	 * In-memory variant of the object-list add: copies of the objects whose definition text
	 * matches model 1 of the first object's dataset are tagged with that dataset's CRS and
	 * appended. No files are written.
	 */
	public static String addLinesOfInterest(ObjectList objectList, final ArrayList<CRSSpatialObject> linesOfInterest) {
		try {
			CRSSpatialObject targetCrsSpatialObject = null;

			ObjectWrapper obw = objectList.get(0);
			I_DataSet dataSetWrapper = obw.getDataSet();
			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			ModelDefinition modelDefinition = dataSetWrapper.getModelDefinition(1L);

			for(int i=0 ; i < objectList.size() ; i++) {
				ObjectWrapper sourceObjectWrapper = objectList.get(i);
				if(!modelDefinition.toString().equals(sourceObjectWrapper.getModelDefinition().toString())) {
					continue;
				}

				SpatialInformationObject spatialInfObject = sourceObjectWrapper.getObject().copy(true);
				targetCrsSpatialObject = toCrsSpatialObject(crs, spatialInfObject);
				linesOfInterest.add(targetCrsSpatialObject);
			}
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with object list.");
			return "Error while add lines of interest with object list.";
		}
	}

	/**
	 * Adds the selected wrappers themselves, not copies. It keeps only those whose dataset name
	 * matches the first object's dataset and whose definition text matches that dataset's model 1.
	 */
	public static String addLinesOfInterest3(ObjectList objectList, final ArrayList<ObjectWrapper> linesOfInterest) {
		try {
			ObjectWrapper obw = objectList.get(0);
			I_DataSet dataSetWrapper = obw.getDataSet();
			ModelDefinition modelDefinition = dataSetWrapper.getModelDefinition(1L);

			for(int i=0 ; i < objectList.size() ; i++) {
				ObjectWrapper sourceObjectWrapper = objectList.get(i);
				
				I_DataSet dataSetWrapper2 = sourceObjectWrapper.getDataSet();
				ModelDefinition modelDefinition2 = sourceObjectWrapper.getModelDefinition();
				if(!(dataSetWrapper.getDataSetName().equals(dataSetWrapper2.getDataSetName())) || !modelDefinition.toString().equals(modelDefinition2.toString())) {
					continue;
				}
				linesOfInterest.add(sourceObjectWrapper);
			}
			return null;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while add lines of interest with object list.");
			return "Error while add lines of interest with object list.";
		}
	}

	/**
	 * Returns the bounds of model 1 tagged with the dataset's CRS. It returns null if the file is
	 * missing, the dataset cannot be opened or an error occurs.
	 */
	public static CRSSpatialBounds getBoundsLinesOfInterest(I_OrbitClient orbitClient, File linesOfInterestFile) {
		try {
			if(!linesOfInterestFile.exists())
				return null;

			I_DataSet dataSetWrapper = orbitClient.openDataSet(linesOfInterestFile.getAbsolutePath());
			if(dataSetWrapper == null)
				return null;

			String crs = dataSetWrapper.getDataSetDescription().getCRS();
			Model model = dataSetWrapper.getModel(1L);
			CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, model.getBounds());
			orbitClient.closeDataSet(linesOfInterestFile.getAbsolutePath());
			return crsSpatialBounds;
		} catch (Exception exception) {
			Message.printError("LinesOfInterest", exception, "Error while get bounds lines of interest.");
			return null;
		}
	}
}
