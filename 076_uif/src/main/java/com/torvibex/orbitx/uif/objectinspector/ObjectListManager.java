package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.tool.csv.CSVExport;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * External class to manage the behaviour of the object list toolbox
 * (new, open, save, save as, export) and buttons linked to the object list
 */
final public class ObjectListManager implements ToolAction.Listener {
	private ObjectListViewer viewer;

	private ToolAction newAction;

	private ToolAction openAction;

	private ToolAction saveAction;

	private ToolAction saveAsAction;

	private ToolAction exportAction;

	private OToolBar toolBar;

	/**
	 * Null until the list is saved or opened, and reset to null by New.
	 */
	private String objectListFile;

	private String lastExportPath;

	/**
	 * Create a new {@link ObjectListManager}
	 */
	ObjectListManager(ObjectListViewer viewer) {
		this.viewer = viewer;
		// Default for lastExportPath
		lastExportPath = "Export ObjectList.ovf";
		// Create the actions
		ObjectListManager manager = this;
		newAction = ToolActionFactory.create(
				"objectinspector_list_new",
				"objectinspector.list.new",
				"New",
				"Make a new object list",
				manager);
		manager.openAction = ToolActionFactory.create(
				"objectinspector_list_open",
				"objectinspector.list.open",
				"Open",
				"Open an object list",
				manager);
		manager.saveAction = ToolActionFactory.create(
				"objectinspector_list_save",
				"objectinspector.list.save",
				"Save",
				"Save the object list",
				manager);
		manager.saveAsAction = ToolActionFactory.create(
				"objectinspector_list_saveas",
				"objectinspector.list.saveas",
				"Save...",
				"Save the object list to a new place",
				manager);
		manager.exportAction = ToolActionFactory.create(
				"objectinspector_list_export",
				"objectinspector.list.export",
				"Export...",
				"Export the object list as a dataset",
				manager);
		// Create the toolbar
		ObjectListManager self = this;
		toolBar = OrbitComponents.createToolBar();
		self.newAction.addTo(self.toolBar);
		self.openAction.addTo(self.toolBar);
		self.saveAction.addTo(self.toolBar);
		self.saveAsAction.addTo(self.toolBar);
		// The export action is still created and returned by getExportAction when the button is
		// hidden.
		if (!self.viewer.isExplorer()) {
			self.exportAction.addTo(self.toolBar);
		}
	}

	/**
	 * Get the new Action for the ObjectListTool
	 * 
	 * @return The Action
	 */
	public final ToolAction getNewAction() {
		return newAction;
	}

	/**
	 * Get the open action for the ObjectListTool
	 * 
	 * @return The Action
	 */
	public final ToolAction getOpenAction() {
		return openAction;
	}

	/**
	 * Get the save action for the ObjectListTool
	 * 
	 * @return The Action
	 */
	public final ToolAction getSaveAction() {
		return saveAction;
	}

	/**
	 * Get the saveAs action for the ObjectListTool
	 * 
	 * @return The Action
	 */
	public final ToolAction getSaveAsAction() {
		return saveAsAction;
	}

	/**
	 * Get the export action for the ObjectListTool
	 * 
	 * @return The Action
	 */
	public final ToolAction getExportAction() {
		return exportAction;
	}

	/**
	 * Get the toolbar's JComponent
	 */
	public final JComponent getComponent() {
		return toolBar;
	}

	/**
	 * replace relative dataset paths with "normal" ones
	 */
	static String resolveRelativePath(String s, String parentPath) {
		// Not relative -> return as is
		if (!s.startsWith("<RELATIVE>")) {
			return s;
		}
		// The prefix "<RELATIVE>" is 10 characters long, so the rest is appended to the folder of
		// the object list file. For example, "<RELATIVE>/roads.ovf" with parent "/data/lists"
		// gives "/data/lists/roads.ovf". Values without the prefix come back unchanged.
		return parentPath + s.substring(10);
	}

	/**
	 * find a dataset based on its path
	 */
	private I_DataSet findDataSetInClient(I_OrbitClient ocl, String path) {
		// Returning null here is the only null result, and it keeps the final fallback from
		// calling getDataSet(0) on an empty client. With at least one dataset, some dataset is
		// always returned.
		if (ocl.getDataSetCount() == 0) {
			return null;
		}
		// First try finding it with the path as specified
		I_DataSet ds = ocl.findDataSet(path);
		if (ds != null) {
			return ds;
		}
		// Then roughly compare the endings of both paths
		String dsPath = path;
		dsPath = dsPath.toLowerCase();
		// The match ignores case and checks whether a loaded dataset name ends with the requested
		// path. The first match in client order wins.
		for (int i = 0; i < ocl.getDataSetCount(); ++i) {
			String p = ocl.getDataSet(i).getDataSetName();
			p = p.toLowerCase();
			if (p.endsWith(dsPath)) {
				return ocl.getDataSet(i);
			}
		}
		// Last way round: seek via the dataset list
		ds = ResourceUtils.findDataSetViaDataSetList(viewer.getDesktop(), path);
		if (ds != null) {
			return ds;
		}
		// Still not there: take the first dataset
		Message.print("ObjectListManager",
				"Dataset '" + path + "' not found, using first dataset '"
						+ ocl.getDataSet(0).getDataSetName() + "'");
		// The final fallback is the first loaded dataset, so the stored object ids are then
		// filtered against a dataset other than the one that was saved.
		return ocl.getDataSet(0);
	}

	/**
	 * Save the object list to a file
	 */
	private void saveObjectList() {
		// I'll use the dataset key store
		if (objectListFile == null) {
			saveObjectListAs();
			return;
		}
		CursorManager.setBusyCursor();
		try {
			String parentPath = new File(objectListFile).getParent();
			// Make the tree
			DataKey root = new DataKey("_ROOT_", "");
			ObjectList ol = viewer.getInspector().getObjectList();
			// Write everything
			I_DataSet[] dss = ol.getDataSets();
			for (int i = 0; i < dss.length; ++i) {
				I_DataSet ds = dss[i];
				// try to use a relative path
				String dataSetName = ds.getDataSetName();
				File f = new File(dataSetName);
				if (!f.exists()) {
					// not a local file: keep the name as is
				}
				else {
					// Try to make the path relative
					if (dataSetName.startsWith(parentPath)) {
						// Only existing local files whose path starts with the list file's folder
						// are stored relative, as the prefix plus the remainder. For example,
						// "/data/lists/roads.ovf" under "/data/lists" is stored as
						// "<RELATIVE>/roads.ovf". resolveRelativePath undoes this when reading.
						dataSetName = "<RELATIVE>"
								+ dataSetName.substring(parentPath.length());
					}
				}
				DataKey dkD = root.addChild(new DataKey("DataSet", dataSetName));
				// Add the username
				String dn = ds.getDataSetDescription().getUserName();
				// A missing user name is stored as an empty string.
				if (dn == null) dn = "";
				dkD.addChild(new DataKey("UserName", dn));
				// Write down all objects
				ModelDefinition[] mds = ol.getModelDefinitions(ds);
				for (int k = 0; k < mds.length; ++k) {
					ModelDefinition md = mds[k];
					DataKey dkM = dkD.addChild(new DataKey("Model", ""
							+ md.getId()));
					dkM.addChild(new DataKey("UserName", md.getUserName()));
					// Add the object set and the attribute we need to read the
					// object back
					dkM.addChild(new DataKey("AttributeSet", "{MetaAttributes}"));
					dkM.addChild(new DataKey("Attribute",
							ModelDefinition.META_OBJECT_ID.getName()));
					// Add the objects
					SpatialInformationObject[] objs = ol.getObjects(ds, md);
					for (int j = 0; j < objs.length; ++j) {
						SpatialInformationObject obj = objs[j];
						dkM.addChild(new DataKey("Object", ""
								+ obj.getObjectId()));
					}
				}
			}
			DataKeyStore dks = DataKeyStore.getWriteInstance(objectListFile);
			dks.writeToFile(objectListFile, "Orbit Object List", root
					.listChildren());
			Message.print("ObjectListManager", "Written objectlist file '"
					+ objectListFile + "'");
		}
		catch (Exception exc) {
			Message.printError("ObjectListManager", exc,
					"Error while saving object list");
		}
		// The cursor is cleared after both a successful write and a caught error.
		CursorManager.clearBusyCursor();
	}

	/**
	 * Save the object list to a new file
	 */
	private void saveObjectListAs() {
		// Find file
		String[] extensions = { "ool" };
		String[] descriptions = { "Orbit Object List" };
		String fn = FileSelection.selectWriteFile(null, viewer.getInspector()
				.getComponent(), objectListFile, extensions, descriptions);
		// Cancelling leaves objectListFile unchanged and saves nothing.
		if (fn == null) {
			return;
		}
		// Save
		objectListFile = fn;
		saveObjectList();
	}

	/**
	 * export an object list to a new dataset
	 * 
	 * @param dataSetName2
	 *            the name of the target dataset
	 */
	public static I_DataSet exportObjectList(JComponent component2,
			ObjectList objectList, String dataSetName2) throws Exception {
		if ((objectList.size() == 0)) {
			// No object to export, warn the user
			String msg = Settings.getLanguage(
					"objectinspector.list.export.noobjects",
					"There are no objects to export");
			MessageDialog.showWarningDialog(Components
					.getParentWindow(component2), msg);
			// The result is null when there is nothing to export, and in that case the busy cursor
			// was never set.
			return null;
		}
		CursorManager.setBusyCursor();
		// Object list contains all objects: save them all to a new dataset
		ArrayList<Model> targetModels = new ArrayList<Model>();
		// Create a new legend
		Legend legend = Legend.create();
		// Export the objects
		Message.print("ObjectListManager", "Exporting " + objectList.size()
				+ " objects");
		// Put the objects inside the model
		long curModelId = 1;
		// Duplicate all [selected] objects
		I_DataSet[] dataSets = objectList.getDataSets();
		for (int i = 0; i < dataSets.length; ++i) {
			I_DataSet ds = dataSets[i];
			Legend l = ds.getLegend();
			// Preserve name: using the name of the first ds in the list
			if (i == 0) {
				legend.setName(l.getName());
			}
			// Fetch all objects
			ModelDefinition[] mds = objectList.getModelDefinitions(ds);
			for (int k = 0; k < mds.length; ++k) {
				ModelDefinition md = mds[k];
				SpatialInformationObject[] objects = objectList
						.getObjects(ds, md);
				// Save these
				Message.print("ObjectListManager", "Adding target model "
						+ curModelId + " (" + objects.length + " objects)");
				ModelDefinition newMd = md.copy();
				newMd.setId(curModelId++);
				// New model definition for the new dataset
				Model targetModel = Model.create(newMd);
				targetModels.add(targetModel);
				// Duplicate all objects, and add them to the model
				for (SpatialInformationObject obj : objects) {
					SpatialInformationObject clone = obj.copy(true);
					targetModel.addObject(clone, true);
				}
				// Add the legend too
				LegendSetup lsOrig = l.getForModel(md.getId());
				if (lsOrig != null) {
					LegendSetup ls = lsOrig.copy();
					ls.setModelId(newMd.getId());
					// Add at the front of the legend
					legend.addAt(0, ls);
				}
			}
		}
		// Check CRS
		String crs = null;
		// Datasets without a CRS are ignored. The result is the common CRS when all others agree,
		// and null as soon as two differ. For example, "A", null, "A" gives "A", while "A", "B"
		// gives null.
		for (int i = 0; i < dataSets.length; ++i) {
			I_DataSet ds = dataSets[i];
			String crs2 = ds.getDataSetDescription().getCRS();
			if (crs2 != null) {
				if (crs == null) {
					// Initial CS
					crs = crs2;
				}
				else {
					// Another CS is already set
					if (!crs.equals(crs2)) {
						// unclear CRS, set it to null
						crs = null;
						break;
					}
				}
			}
		}
		Message.printDebug("ObjectListManager", "Shared CRS : " + crs);
		// Make a dataset description
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		Message.print("ObjectListManager", "Making target dataset '"
				+ dataSetName2 + "' with " + targetModels.size() + " models");
		I_DataSet targetDataSet = client.openDataSet(dataSetName2);
		DataSetDescription dsd = new DataSetDescription(dataSetName2);
		// Set the user name to the filename, cut off the extension
		File pfile = new File(dataSetName2);
		String userName = "";
		userName = pfile.getName();
		String extension = Files.getExtension(userName);
		// String.replace removes every occurrence of ".ext", not only the trailing one. For
		// example, "roads.shp" becomes "roads".
		if (extension != null) userName = userName
				.replace("." + extension, "");
		dsd.setUserName(userName);
		dsd.setStorageFormat(DataSetDescription
				.getDefaultStorageFormat(dataSetName2));
		dsd.setCRS(crs);
		targetDataSet.setDataSetDescription(dsd);
		targetDataSet.setLegend(legend);
		// Check the attributes when writing a shapefile dataset
		DataSetUtil.checkAttributesWhenSavingShpDataSet(dataSetName2, targetModels);
		// Write the models
		targetDataSet.setModels(
				targetModels.toArray(new Model[] {}), true);
		// Display this new dataset
		I_DataSet outputDataSet = objectList.getOrbitClient().openDataSet(
				targetDataSet.getDataSetName());
		outputDataSet.setDataSetDescription(dsd);
		outputDataSet.setLegend(legend);
		outputDataSet.setModels(targetDataSet.getModels(), false);
		// Close the temporary client
		client.close();
		CursorManager.clearBusyCursor();
		return outputDataSet;
	}

	/**
	 * Decide whether to export to CSV or to datasets and call the proper
	 * exporter
	 */
	private void exportObjectListWithDialog() {
		try {
			JComponent component2 = viewer.getInspector().getComponent();
			ObjectList objectList = viewer.getInspector().getObjectList();
			if (objectList == null) {
				return;
			}
			// An empty list ends silently here, so the warning inside exportObjectList is reached
			// only by other callers.
			if (objectList.size() <= 0) {
				// No objects selected, no export!
				return;
			}
			// Under export restrictions only the listed formats are offered. Null means no limit,
			// while the excluded extensions always apply.
			boolean uselimit = Resources.hasExportRestrictions(Resources
					.getLicenseType());
			String[] limitedExt = null;
			if (uselimit) {
				limitedExt = new String[] { "ovf", "ovt", "oxf" };
			}
			String[] excludeExt = { "shp2", "ocr", "ovft", "opc" };
			// Find a location to save the dataset
			String fn = FileSelection.selectWriteDataset(null, component2,
					lastExportPath, limitedExt, excludeExt, true);
			if (fn == null) return;
			// A file with a csv extension goes to the CSV exporter. Anything else becomes a new
			// dataset.
			if (Files.hasExtension(fn, "csv")) {
				exportToCSV(objectList, fn, component2);
			}
			else {
				I_DataSet outputDataSet = exportObjectList(component2,
						objectList, fn);
				DataSetUtil.checkPrjFileWhenSavingShpDataSet(outputDataSet, outputDataSet.getDataSetDescription().getCRS());
				// Write a resource descriptor
				String targetDataSetName = outputDataSet.getDataSetName();
				Message.print("ObjectListManager",
						"Writing resource descriptor of '" + targetDataSetName
								+ "'");
				ResourceDescriptor.writeFile(targetDataSetName,
						outputDataSet.getDataSetDescription(), outputDataSet
								.getModelDefinitions());
				// Write the legend to a separate file
				Legend legend = outputDataSet.getLegend();
				// The legend is written next to the dataset with the same base name and the
				// extension "olg".
				String legFn = Files.replaceExtension(targetDataSetName, "olg");
				Message.print("ObjectListManager", "Saving legend file '"
						+ legFn + "'");
				LegendStore.writeLegend(legFn, "Orbit Legend file", legend, false);
				outputDataSet.save();
				// The remembered path is updated only after a successful dataset export, never
				// after CSV.
				lastExportPath = targetDataSetName;
			}
		}
		catch (Exception e) {
			// exportObjectList and exportToCSV set the busy cursor and do not clear it when they
			// throw, so it is cleared here.
			CursorManager.clearBusyCursor();
			Message.printError("ObjectListManager", e,
					"Error while exporting object list");
			return;
		}
	}

	/**
	 * Save the selected objects to a CSV table
	 */
	private void exportToCSV(ObjectList objectList, String fileName,
			JComponent component) throws Exception {
		if ((objectList.size() == 0)) {
			// No object to export, warn the user
			String msg = Settings.getLanguage(
					"objectinspector.list.export.noobjects",
					"There are no objects to export");
			MessageDialog.showWarningDialog(Components
					.getParentWindow(component), msg);
			return;
		}
		CursorManager.setBusyCursor();
		// The directory for the new CSV files
		File df = new File(fileName).getParentFile();
		Message.print("ObjectListManager", "Exporting " + objectList.size()
				+ " objects");
		I_DataSet[] dataSets = objectList.getDataSets();
		for (int i = 0; i < dataSets.length; ++i) {
			I_DataSet ds = dataSets[i];
			// Fetch all objects
			ModelDefinition[] mds = objectList.getModelDefinitions(ds);
			for (int k = 0; k < mds.length; ++k) {
				ModelDefinition md = mds[k];
				SpatialInformationObject[] objects = objectList
						.getObjects(ds, md);
				// Save these
				String f2s = fileName;
				// A single dataset with a single model is written to the chosen file as is.
				// Otherwise each model gets its own file in the same folder, prefixed with the
				// dataset index followed directly by the model id and "_". For example, index 0
				// and model 12 give the prefix "012_", followed by the second and third parts from
				// Files.split3.
				if ((dataSets.length != 1) || (mds.length != 1)) {
					// Make the new filename to save the objects to
					String[] fParts = Files.split3(fileName);
					String f2 = "" + i + md.getId() + "_"
							+ fParts[1] + fParts[2];
					// When the chosen name has no folder, df is null and File treats the new name
					// as a plain relative path.
					File fx = new File(df, f2);
					f2s = fx.getPath();
				}
				CSVExport.exportObjects(ds, md, objects, f2s, null);
			}
		}
		CursorManager.clearBusyCursor();
	}

	/**
	 * Method linked to the actionPerformed on objectList tools
	 * 
	 * @param action
	 *            : action done on an objectList
	 */
	public final void actionPerformed(ToolAction action) {
		if (action == newAction) {
			ObjectListManager manager = this;
			ObjectList ol = manager.viewer.getInspector().getObjectList();
			// Forgetting the file makes the next Save ask for a location.
			ol.clear();
			manager.objectListFile = null;
		}
		else if (action == openAction) {
			ObjectListManager manager = this;
			String[] extensions = { "ool" };
			String[] descriptions = { "Orbit Object List" };
			JComponent component = manager.viewer.getInspector()
					.getComponent();
			// Select the file to read
			String fn = FileSelection.selectReadFile(null, component,
					manager.objectListFile, extensions, descriptions);
			if (fn == null) {
				return;
			}
			// Get the resource folder: all relative datasets are relative from
			// this folder
			String previousFile = manager.objectListFile;
			manager.objectListFile = fn;
			String parentPath = new File(manager.objectListFile).getParent();
			// Read from the file and add to the object list
			ObjectList ol = manager.viewer.getInspector().getObjectList();
			try {
				ArrayList<ObjectWrapper> objects = new ArrayList<ObjectWrapper>();
				Message.print("ObjectListManager",
						"Reading objectlist from file '"
								+ manager.objectListFile + "'");
				// Read data
				DataKeyStore dks = DataKeyStore.getReadInstance(manager.objectListFile);
				DataKey[] keys = dks.readFromFile(manager.objectListFile, manager.objectListFile);
				DataKey root = new DataKey("_ROOT_", "");
				// The keys are placed under a root so datasets can be fetched with getChildren.
				root.addChildren(keys);
				// Make a list of all objects to include
				DataKey[] dataSets = root.getChildren("DataSet");
				for (int i = 0; i < dataSets.length; ++i) {
					DataKey dkD = dataSets[i];
					String dataSetName = dkD.getValue();
					// Check if the dataset name is relative to the name of the
					// object list
					dataSetName = resolveRelativePath(dataSetName, parentPath);
					// Get the username
					String dn = dkD.getChildValue("UserName", dataSetName);
					// Find the dataset
					I_DataSet ds = findDataSetInClient(ol.getOrbitClient(),
							dataSetName);
					if (ds == null) {
						Message.printWarning("ObjectListManager", "Dataset '"
								+ dataSetName + "', username '" + dn
								+ "' not found");
						String msg = Settings.getLanguage(
								"objectinspector.list.dataset.notfound",
								"Unable to find dataset");
						MessageDialog.showWarningDialog(Components
								.getParentWindow(component), msg + " '" + dn
								+ "' (" + dataSetName + ").");
					}
					else {
						// Fetch all its models
						DataKey[] mdks = dkD.getChildren("Model");
						for (int k = 0; k < mdks.length; ++k) {
							DataKey dkM = mdks[k];
							// A model value that is not numeric throws and ends the whole read
							// through the catch below.
							long modelid = Long.parseLong(dkM.getValue());
							// Get the username for error messages
							String dnm = dkM.getChild("UserName").getValue();
							ModelDefinition mdef = ds
									.getModelDefinition(modelid);
							if (mdef == null) {
								Message.printWarning("ObjectListManager",
										"Model " + modelid + ", username '"
												+ dnm + "' of dataset '"
												+ dataSetName + "', username '"
												+ dn + "' not found");
								String msg1 = Settings
										.getLanguage(
												"objectinspector.list.model.notfound1",
												"Unable to find model");
								String msg2 = Settings
										.getLanguage(
												"objectinspector.list.model.notfound2",
												"of dataset");
								MessageDialog
										.showWarningDialog(Components
														.getParentWindow(component),
												msg1 + " '" + dnm + "' ("
														+ modelid + ") " + msg2
														+ " '" + dn + "'.");
							}
							else {
								// Seek the attribute set and filter
								String attributeCategory = dkM.getChildValue(
										"AttributeSet", "{MetaAttributes}");
								AttributeSetDefinition as = mdef
										.findAttributeSet(attributeCategory);
								if (as == null) {
									Message.printWarning("ObjectListManager",
											"Attribute set '"
													+ attributeCategory
													+ "' not found in model "
													+ modelid + " of dataset '"
													+ dataSetName + "'");
									String msg1 = Settings
											.getLanguage(
													"objectinspector.list.attributeset.notfound1",
													"Unable to find attribute set");
									String msg3 = Settings
											.getLanguage(
													"objectinspector.list.attributeset.notfound3",
													"of model");
									String msg4 = Settings
											.getLanguage(
													"objectinspector.list.attributeset.notfound4",
													"of dataset");
									MessageDialog
											.showWarningDialog(Components
															.getParentWindow(component),
													msg1 + " '"
															+ attributeCategory
															+ "' " + msg3
															+ " " + modelid
															+ " " + msg4
															+ " '" + dataSetName
															+ "'.");
								}
								else {
									// Seek the attribute definition to filter
									// with
									String attributeName = dkM
											.getChildValue(
													"Attribute",
													ModelDefinition.META_OBJECT_ID
															.getName());
									AttributeDefinition ad = as
											.find(attributeName);
									if (ad == null) {
										Message
												.printWarning(
														"ObjectListManager",
														"Attribute '"
																+ attributeName
																+ "' not found in set '"
																+ attributeCategory
																+ "' in model "
																+ modelid
																+ " of dataset '"
																+ dataSetName
																+ "'");
										String msg1 = Settings
												.getLanguage(
														"objectinspector.list.attributeset.notfound1",
														"Unable to find attribute");
										String msg2 = Settings
												.getLanguage(
														"objectinspector.list.attributeset.notfound2",
														"of attribute set");
										String msg3 = Settings
												.getLanguage(
														"objectinspector.list.attributeset.notfound3",
														"of model");
										String msg4 = Settings
												.getLanguage(
														"objectinspector.list.attributeset.notfound4",
														"of dataset");
										MessageDialog
												.showWarningDialog(
														Components
																.getParentWindow(component),
														msg1
																+ " '"
																+ attributeName
																+ "' "
																+ msg2
																+ " '"
																+ attributeCategory
																+ "' "
																+ msg3
																+ " "
																+ modelid
																+ " "
																+ msg4
																+ " '"
																+ dataSetName
																+ "'.");
									}
									else {
										// Make the filter
										ArrayList<Object> filterValues = new ArrayList<Object>();
										// Fetch all values
										DataKey[] objs = dkM
												.getChildren("Object");
										for (int j = 0; j < objs.length; ++j) {
											Object v = ad
													.valueFromString(objs[j]
															.getValue());
											// Ids that the attribute cannot parse are dropped from
											// the filter.
											if (v != null) {
												filterValues.add(v);
											}
										}
										// Filter
										Message.print("ObjectListManager",
												"Filter on '" + attributeCategory
														+ ":" + attributeName
														+ "' of model "
														+ modelid + " in '"
														+ dataSetName + "'");
										// The filter selects the objects whose attribute value is
										// among the stored ids.
										AttributeFilter of = new AttributeFilter(
												ds.getDataSetName(), modelid,
												attributeCategory,
												attributeName, "IN",
												filterValues.toArray());
										ObjectHolder[] foundObjects = ds
												.filterObjects(of);
										Message.print("ObjectListManager",
												"Found " + foundObjects.length
														+ " objects");
										// Add the found objects to the list
										for (int j = 0; j < foundObjects.length; ++j) {
											objects
													.add(ObjectWrapper
															.fromHolder(
																	ds,
																	foundObjects[j]));
										}
									}
								}
							}
						}
					}
				}
				// Set these objects
				ObjectWrapper[] obs = objects.toArray(new ObjectWrapper[] {});
				Message.print("ObjectListManager", "Replace " + obs.length
						+ " objects");
				// The list is replaced only after every dataset has been read, so a failure part
				// way leaves the current list untouched.
				ol.replace(obs);
			}
			catch (Exception e) {
				Message.printError("ObjectListManager", e,
						"Error while reading object list");
				manager.objectListFile = previousFile;
			}
			CursorManager.clearBusyCursor();
		}
		else if (action == saveAction) {
			saveObjectList();
		}
		else if (action == this.saveAsAction) {
			saveObjectListAs();
		}
		else if (action == exportAction) {
			exportObjectListWithDialog();
		}
	}
}
