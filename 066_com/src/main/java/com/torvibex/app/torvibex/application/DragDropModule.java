/*
 * Opens files dropped on the 2D, 3D or GL viewers or on the data set list, and routes each one to
 * the part of the application that can handle it. DragOpenResource reports drops through
 * droppedFiles, which defers the work to the Swing event thread, where droppedFiles2 runs a chain
 * of checks. A check that claims a lone file replaces the array with an empty one, so every later
 * check skips it. Files no check claims are filtered for GL data sets and then opened through
 * resource drivers, data types, workspaces or the geocode wizard.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.torvibex.tool.geocode.GeocodeWizard;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.torvibex.util.DragOpenResource;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.datatype.DataTypeRegistry;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.pointcloud.format.e57.E57PointCloudProvider;
import com.torvibex.orbitx.pointcloud.format.vortex.VortexProvider;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.TextFileProvider;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.overlay.NavigationOverlay;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.image.ext.tiff.TIFFReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Module for the drag-and-drop support.
 */
public final class DragDropModule implements DragOpenResource.Target {
	/**
	 * Supplies the action center, the workspace loader and the application login used when opening
	 * files.
	 */
	private MainModule mainModule;
	/**
	 * Supplies the desktop, the viewers, the data set list and the orbit client into which data
	 * sets are opened.
	 */
	private ViewModule viewModule;
    /**
     * Drop handler shared by all registered components; dropFile2 also feeds files through it.
     */
    private DragOpenResource dragOpenResource;

	/**
	 * The 2D viewport is always a drop target, while the 3D and GL viewers are added only when
	 * they exist. The data set list also forwards its drops to the same handler, so every drop
	 * ends in droppedFiles.
	 */
	DragDropModule(MainModule mainModule, ViewModule viewModule) {
		this.mainModule = mainModule;
		this.viewModule = viewModule;

		UIFDesktop d = this.viewModule.getDesktop();

		List dropComponents = new ArrayList<>();
		dropComponents.add(d.getViewportComponent2D().getComponent());
		if (this.viewModule.getViewer3D() != null) {
			dropComponents.add(d.getViewerComponent3D().getComponent());
		}
		if (this.viewModule.getViewerGL() != null) {
			dropComponents.add(d.getViewerComponentGL().getComponent());
		}

		this.dragOpenResource = new DragOpenResource(dropComponents, this);

		this.viewModule.getDataSetList().addDropListener(dragOpenResource);
	}

	/**
	 * Splits the dropped files: GL data sets are opened here and left out of the result, and all
	 * other files are returned for the normal open path. A mesh file without its JSON file, or an
	 * online service without its INI file, is skipped and appears in neither group.
	 */
	private static String[] filterAcceptedFiles(MainModule mainModule,
			ViewModule viewModule, String[] fileNames) {

		ArrayList<String> acceptedFileNames = new ArrayList<>();
		for (String sf : fileNames) {
			if (GLUtils.isOrbitUsedMesh(sf)) {
				if (!GLUtils.hasJsonFile(sf)) {
					continue;
				}
			}
			if (MeshUtils.isOnlineService(sf)) {
				if (!GLUtils.hasIniFile(sf)) {
					continue;
				}
			}

			if (GLUtils.isGLDataSet(sf)) {
				try {
					Message.print("DragDropModule", "Adding GL dataset '" + sf
							+ "'");
					// The mesh check runs first, and the GL check runs only if the mesh check
					// returns false.
					boolean checked = MeshUtils.checkFilesNextGLFile(sf, null);
					if (!checked) {
						checked = GLUtils.checkFilesNextGLFile(sf, null, null);
					}

					Message.print("DragDropModule", "File '" + sf
							+ "' has been checked? " + checked);

					// The placeholder data set is only offered to the catalog when the workspace
					// element is active. Afterwards the GL layer is attached to the list item with
					// the same name, and that item is made visible.
					I_DataSet ds = GLUtils.openPlaceholderDataSet(
							viewModule.getOrbitClient(), sf);
					if (ds != null) {
						if (UIFWorkspaceElement
								.isActive2("torvibex_add_to_catalog")) {
							Message.print("DragDropModule",
									"Add GL dataset to catalog");
							mainModule.getActionCenter().addDataSetToCatalog(
									ds, false);
						}
					}
					DataSetItem d = viewModule.getDataSetList().find(
							ds.getDataSetName());
					if (d != null) {
						DataSetGL dglNew = new DataSetGL(sf);
						d.addDataSetGL(dglNew);

						d.setVisible(true);
					}
					Message.print("DragDropModule", "GL dataset '" + sf
							+ "' added to Orbit.");
				} catch (Exception e) {
					Message.printError("DragDropModule", e,
							"Error while adding GL dataset");
				}
			} else {
				// A file that the GL driver factory accepts is also checked for its GL files, but
				// it is still returned for the normal open path.
				if (DriverFactoryGL.acceptsFile(sf)) {
					GLUtils.checkFilesNextGLFile(sf, null, null);
				}

				acceptedFileNames.add(sf);
			}
		}

		return acceptedFileNames.toArray(new String[0]);
	}

	/**
	 * Opens each file with the first handler that matches: a workspace (.ogw), a local resource
	 * driver, a registered data type, the geocode wizard, or otherwise a log message. The list is
	 * sorted in place, so the caller's list changes order.
	 */
	private static void openDroppedFiles(MainModule mainModule,
			ViewModule viewModule, List<String> fileNames, boolean setVisible,
			boolean addToCatalog) {
		try {
			CursorManager.setBusyCursor();

			// Sort file list alphabetically
			Collections.sort(fileNames, new Comparator<String>() {
				@Override
				public int compare(String left, String right) {
					File l = new File(left);
					File r = new File(right);

					return l.getName().compareToIgnoreCase(r.getName());
				}
			});
			Collections.reverse(fileNames);

			// Driver lookup is done once for the whole batch. If it throws, the outer catch logs
			// it and no file is opened.
			ResourceDriverInfo[] driversLocal = ResourceDriverManager
					.getResourceDriverInfo();
			for (int i = 0; i < fileNames.size(); i++) {
				try {
					String fileName = fileNames.get(i);
					File file = new File(fileName);
					ResourceDriverInfo driverInfoLocal = null;

					// For example "pts.csv" gets a driver only if "pts.csv.import.ini" exists.
					// Without it, the CSV file falls through to the data type and geocode checks.
					if (Files.hasExtension(fileName, "csv")) {
						File csvImportIniFile = new File(fileName
								+ ".import.ini");

						// a CSV file only gets a driver when its *.import.ini exists
						if (csvImportIniFile.exists())
							driverInfoLocal = ResourceDriverManager
									.findReadDriver(driversLocal, fileName);
					} else {
						driverInfoLocal = ResourceDriverManager.findReadDriver(
								driversLocal, fileName);
					}

					// The extension is checked before the driver result, so a workspace file is
					// always opened as a workspace.
					if (Files.hasExtension(file.getName(), "ogw")) {
						if (file.exists() && file.canRead()) {
							mainModule.openWorkspace(file.getPath());
						} else {
							Message.printError("DragDropModule",
									"Workspace file cannot be opened or read.");
						}
					} else if (driverInfoLocal != null) {
						Message.print("DragDropModule",
								"Opening local dataset '" + file.getPath()
										+ "'");

						// A data set that is already open is reused. Only a newly opened one is
						// offered to the catalog, and only when addToCatalog is set.
						I_DataSet ds = viewModule.getOrbitClient()
								.findDataSet(file.getPath());
						if (ds == null) {
							// The location is marked local and takes the parent directory path as
							// its path and the directory's own name as its name.
							DataSetLocation dataSetLocation = new DataSetLocation(
									"LOCAL", file.getParent(),
									file.getParentFile().getName());

							ds = viewModule.getOrbitClient().openDataSet(
									file.getPath(), dataSetLocation, null,
									null, null);

							if (addToCatalog && ds != null) {
								if (UIFWorkspaceElement
										.isActive2("torvibex_add_to_catalog")) {
									Message.print("DragDropModule",
											"Add dataset to catalog (automatically)");
									mainModule.getActionCenter()
											.addDataSetToCatalog(ds, false);
								}
							}
						}

						// Only the visibility of the list item changes; an item that is already
						// visible is left alone.
						if (setVisible) {
							DataSetListItem d = viewModule.getDataSetList()
									.find(ds);
							if (d != null && !d.isVisible()) {
								d.setVisible(true);
							}
						}
					} else if (DataTypeRegistry.canOpen(fileName)) {
						// Drop a local datatype
						Message.print("DragDropModule",
								"Opening local datatype '" + fileName + "'");
						DataType dt = DataTypeRegistry
								.open(fileName,
										null,
										viewModule.getOrbitClient(),
										mainModule.getApplication(),
										mainModule.getApplication()
												.getServerLogin(), null);
						if (dt != null) {
							viewModule.getOrbitClient().addDataType(dt);
						}
					} else if (GeocodeWizard.canImport(file)) {
						// Try an automatic import with the wizard first.
						boolean ok = mainModule
								.getActionCenter().getGeocodeWizardWindow()
								.getWizard().doImport(file);

						// When the automatic import fails, the user is asked whether to import by
						// hand. Each dialog text is read from the language settings, with the
						// English text as the default.
						if (!ok) {

							String title = Settings
									.getLanguage(
											"torvibex.geocode.question.dialog.title",
											"Import & Geocode");
							String message1 = Settings.getLanguage(
									"torvibex.geocode.question.dialog.message1",
									"The file");
							String message2 = Settings
									.getLanguage(
											"torvibex.geocode.question.dialog.message2",
											"was recognized as a file for the Geocode & Import wizard,");
							String message3 = Settings
									.getLanguage(
											"torvibex.geocode.question.dialog.message3",
											"but the wizard failed to import the data automatically.");

							String message4 = Settings
									.getLanguage(
											"torvibex.geocode.question.dialog.message4",
											"Open the wizard for a manual import ?");

							String text = message1 + " '" + file.getName()
									+ "' " + message2 + "\n" + message3 + "\n"
									+ message4;

							int value = MessageDialog
									.showQuestionDialog(
											null,
											text,
											title,
											1);
							// A return value of 1 shows the wizard window. Any other answer
							// cancels the wizard and hides its window, so no half-done import
							// remains.
							if (value == 1) {

								// open the wizard for a manual import
								mainModule.getActionCenter()
										.getGeocodeWizardWindow().show();
							} else {
								mainModule.getActionCenter()
										.getGeocodeWizardWindow().getWizard()
										.cancel();
								mainModule.getActionCenter()
										.getGeocodeWizardWindow().hide();
							}
						}

					} else if (driverInfoLocal == null) {
						Message.print("DragDropModule",
								"Failed to find a resource driver for file '"
										+ fileName + "'");
					}
				} catch (Exception e) {
					Message.printError("DragDropModule", e,
							"Error opening file '" + fileNames.get(i) + "'");
				}
			}
		} catch (Exception e) {
			Message.printError("DragDropModule", e,
					"Error retrieving resource drivers!");
		} finally {
			CursorManager.clearBusyCursor();
			viewModule.getDataSetList().update();
		}
	}

	/**
	 * Sends one file through the same drop handler that the viewer components use, instead of
	 * opening it directly.
	 */
	final void dropFile2(String fileName) {
		Message.print("DragDropModule", "Drop one file '" + fileName + "'");

		ArrayList<String> files = new ArrayList<>();
		files.add(fileName);

		dragOpenResource.dropFiles(files);
	}
	
	/**
	 * Copies the array into a new list so that the in-place sort in openDroppedFiles does not
	 * change the caller's array.
	 */
	final void openFiles2(String[] fileNames, boolean setVisible,
			boolean addToCatalog) {
		List<String> fileNameList = new ArrayList<>();
		for (String s : fileNames) {
			fileNameList.add(s);
		}

		openDroppedFiles(mainModule, viewModule, fileNameList, setVisible,
				addToCatalog);
	}
	
	/**
	 * Returns true after it opens the image or point cloud optimizing sidebar for the file.
	 * Fast-format and OPC point clouds return false because they can be opened directly.
	 */
	final boolean showSidebarIfSupported(String fileName) {
		if (fileName == null)
			return false;
		
		if (TIFFReader.canOpen(fileName)) {
			mainModule.getActionCenter().showAndSetOptimizeImageSidebar(
					fileName);
			return true;
		} else if (TextFileProvider.canOpen(fileName)) {
			mainModule.getActionCenter().showAndSetOptimizePointCloudSidebar(
					fileName);
			return true;
		} else if (VortexProvider.canOpen(fileName)) {
			this.mainModule.getActionCenter()
					.showAndSetOptimizePointCloudSidebar(fileName);
			return true;
		} else if (E57PointCloudProvider.canOpen(fileName)) {
			this.mainModule.getActionCenter()
					.showAndSetOptimizePointCloudSidebar(fileName);
			return true;
		} else if (StandardReaders.canOpen(fileName)) {
			if (StandardReaders.isFastFormat(fileName)) {
				return false;
			} else if (PointCloudUtils.isOPCFile(fileName)) {
				return false;
			} else {
				this.mainModule.getActionCenter()
						.showAndSetOptimizePointCloudSidebar(fileName);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Called when files have been dropped into orbit.
	 */
	protected final void droppedFiles2(String[] fileNames) {
		// apply the data license restrictions to the file names
		fileNames = DataLicenseTypeRestrictions.checkFileNames(fileNames);

		// check for drop-file extensions

		if (fileNames.length == 1) {
			// Drop-file extensions are asked only when exactly one file was dropped. The first
			// extension that returns true takes the file, and the loop stops.
			final String fileName = fileNames[0];
			final ViewModule view = viewModule;

			List<DataSetList.DropFileExtensionListener> listener = view
					.getDataSetList().getDropFileExtensionListener();

			Message.print("DragDropModule",
					"Number of drop-file extensions to check : "
							+ listener.size());
			boolean wasContracted;

			for (int i = 0; i < listener.size(); i++) {
				DataSetList.DropFileExtensionListener l = listener.get(i);
				if (wasContracted = l.dropFile(fileName)) {
					Message.print("DragDropModule", "File '" + fileName
							+ "' is dropped by an extension!");

					fileNames = new String[0];
					break;
				}
			}
		}

		// discard all *.omr files
		ArrayList<String> cleaned = new ArrayList<>();
		// .omr and .oop files are removed from every drop, including drops of several files, and a
		// warning is logged for each one.
		for (int i = 0; i < fileNames.length; i++) {
			final String file = fileNames[i];

			if (Files.hasExtension(file, "omr")) {
				Message.printWarning("DragDropModule", "Discard omr file!");
			}
			// discard all *.oop files
			else if (Files.hasExtension(file, "oop")) {
				Message.printWarning("DragDropModule", "Discard oop file!");
			} else {
				cleaned.add(file);
			}
		}
		fileNames = cleaned.toArray(new String[0]);

		// check for point cloud resource
		final MainModule main1 = this.mainModule;
		// A lone point cloud in a text, Vortex, E57 or slow standard format opens the optimizing
		// sidebar instead of being loaded. Fast-format and OPC files stay in the array and are
		// opened below.
		if (fileNames.length == 1) {
			final String fileName = fileNames[0];

			if (TextFileProvider.canOpen(fileName)) {
				main1.getActionCenter()
						.showAndSetOptimizePointCloudSidebar(fileName);
				fileNames = new String[0];
			} else if (VortexProvider.canOpen(fileName)) {
				main1.getActionCenter()
						.showAndSetOptimizePointCloudSidebar(fileName);
				fileNames = new String[0];
			} else if (E57PointCloudProvider.canOpen(fileName)) {
				main1.getActionCenter()
						.showAndSetOptimizePointCloudSidebar(fileName);
				fileNames = new String[0];
			} else if (StandardReaders.canOpen(fileName)) {
				if (StandardReaders.isFastFormat(fileName)) {
					// forward to openFiles2 method below
				} else if (PointCloudUtils.isOPCFile(fileName)) {
					// forward to openFiles2 method below
				} else {
					main1.getActionCenter()
							.showAndSetOptimizePointCloudSidebar(fileName);
					fileNames = new String[0];
				}

			}
		}

		// check OPS
		final MainModule main2 = this.mainModule;
		final ViewModule view2 = this.viewModule;
		if (fileNames.length == 1) {
			String fileName = fileNames[0];

			// A selection file is applied to the point cloud data set selected in the list. It is
			// consumed even when nothing is selected or the selection is not a point cloud.
			if (Files.hasExtension(fileName, "ops")) {
				Message.print("DragDropModule", "Try to open " + fileName
						+ " in Point Cloud Selection sidebar.");
				DataSetListItem ds = view2.getDataSetList().getSelected();

				if (ds != null) {
					I_DataSet item = ds.getDataSet();
					if (ResourceUtils.isPointCloudDataSet(item)) {
						main2.getActionCenter()
								.changeSelectionOfThePointCloudSelectionPanel(
										item, fileName, false);
					} else {
						Message.printWarning("DragDropModule",
								"No point cloud dataset selected in datasetlist!");
					}
				}
				fileNames = new String[0];
			} else if (Files.hasExtension(fileName, "opa")) {
				Message.print("DragDropModule", "Not possible to open "
						+ fileName + " in Orbit via drag&drop.");
				fileNames = new String[0];
			} else if (Files.hasExtension(fileName, "opd")) {
				Message.print("DragDropModule", "Not possible to open "
						+ fileName + " in Orbit via drag&drop.");
				fileNames = new String[0];
			}
		}

		// check for image resource
		final MainModule main3 = this.mainModule;
		if (fileNames.length == 1) {
			final String fileName = fileNames[0];

			// A lone TIFF opens the image optimizing sidebar.
			if (TIFFReader.canOpen(fileName)) {
				main3.getActionCenter().showAndSetOptimizeImageSidebar(
						fileName);
				fileNames = new String[0];
			}
		}

		// check for plugin-mesh resource
		final MainModule main4 = this.mainModule;
		if (fileNames.length == 1) {
			final String fileName = fileNames[0];

			// A lone plugin mesh opens the mesh optimizing sidebar.
			if (GLUtils.isPluginMeshFile(fileName)) {
				main4.getActionCenter().showAndSetOptimizeMeshSidebar(fileName);
				fileNames = new String[0];
			}
		}

		// Runs even when an earlier check emptied the array. In that case openFiles2 only sets the
		// busy cursor and refreshes the list.
		fileNames = filterAcceptedFiles(mainModule, viewModule, fileNames);
		openFiles2(fileNames, true, true);

		// check for annotations resource (.oaf)

		String openString = null;
		// The annotation check reads the array after filtering, so it needs a lone file that
		// survived filterAcceptedFiles. That file has also been passed to openFiles2.
		if (fileNames.length == 1) {
			openString = fileNames[0];
			if (!Files.hasExtension(openString, "oaf")) {
				openString = null;
			}
		}

		// The annotation tool bar is shown first, and then the annotation group opens the file.
		if (openString != null) {
			mainModule.getActionCenter().actionPerformed(
					mainModule.getActionCenter().getShowAnnotationToolBar());
			mainModule.getActionCenter().getAnnotationFunctionGroup()
					.openDataSet(openString);
		}

		// check for geographic annotation (.o3a)

		ArrayList<String> openO3A = new ArrayList<>();
		// Unlike .oaf, every .o3a file among the remaining files is collected and opened in one
		// call.
		if (fileNames.length > 0) {
			for (int i = 0; i < fileNames.length; i++) {
				final String fileName = fileNames[i];

				if (Files.hasExtension(fileName, "o3a")) {
					openO3A.add(fileName);
				}
			}
		}

		if (openO3A.size() > 0) {
			this.viewModule.getAnnotationControlPanel().openFiles(openO3A);
		}

		UIFDesktop desktop = this.viewModule.getDesktop();
		// For a 3D desktop, the check uses the GL viewer if the GL view is active and the 3D
		// viewer otherwise. If that viewer has no CRS yet, NavigationOverlay.doTop is called on
		// it.
		if (desktop.isView3D()) {
			boolean isInitialized = true;

			/*
			 * Check whether the 3D or the GL view already has a CRS
			 * (Coordinate reference system).
			 */

			if (desktop.isViewGL()) {
				if (this.viewModule.getViewerGL().getViewCRS() == null) {
					isInitialized = false;
				}
			} else {
				if (this.viewModule.getViewer3D().getViewCRS() == null) {
					isInitialized = false;
				}
			}

			// Part that will initialize the view if it has not been done
			if (isInitialized == false) {
				if (desktop.isViewGL()) {
					NavigationOverlay.doTop(this.viewModule.getViewerGL(),
							false);
				} else {
					NavigationOverlay.doTop(this.viewModule.getViewer3D(),
							false);
				}
			}
		}

	}

	/**
	 * Handles the dropped files later on the Swing event thread.
	 * 
	 * @param fileNames
	 *            Files to open.
	 */
	@Override
	public final void droppedFiles(final String[] fileNames) {
		// The drop callback only schedules the work, so droppedFiles2 runs later on the Swing
		// event thread, where it shows dialogs and changes the views.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				droppedFiles2(fileNames);

			}
		});
	}

}
