package com.torvibex.app.ext.catalog;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.consolidation.publics.IConsolidationExtension;
import com.torvibex.app.ext.delivery.DeliveryExtension;
import com.torvibex.app.ext.delivery.publics.IChangeDataTypeListener;
import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.publics.IChangeDataTypeListener2;
import com.torvibex.app.ext.panorama.datatype.LayerTrajectory;
import com.torvibex.app.ext.panorama.datatype.LayerTrajectoryControlPanel;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.ITrajectoryListener;
import com.torvibex.app.ext.panorama.trajectory.LegendPanel;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.trajectory.publics.ITrajectoryExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.message.Message;

import javax.swing.JCheckBox;

/**
 * Interface for external accesses to catalog information
 */
public final class CatalogExtern {

	/** Main control center of catalog extension */
	private ControlCenter controlCenter; 

	/**
	 * Creates the catalog extern class.
	 * 
	 * @param controlpanel
	 *            control panel of catalog extension
	 */
	public CatalogExtern(ControlCenter controlpanel) {
		this.controlCenter = controlpanel;
	}

	/**
	 * Returns current application.
	 * 
	 * @return application
	 */
	private Application getApplication() {
		CatalogExtension ext = this.controlCenter.getExtension();
		return ext.getApplication();
	}

	/**
	 * Returns consolidation extension.
	 * 
	 * @return consolidation extension
	 */
	public final IConsolidationExtension getConsolidationExtension() {
		// The extension is looked up from the application on every call, not cached in this
		// object.
		Application app = this.getApplication();
		return app.findExtension(IConsolidationExtension.class);
	}

	/**
	 * Returns trajectory extension.
	 * 
	 * @return trajectory extension
	 */
	public final ITrajectoryExtension getTrajectoryExtension() {
		Application app = this.getApplication();
		return app.findExtension(ITrajectoryExtension.class);
	}

	/**
	 * Returns delivery extension if it available, null otherwise.
	 * 
	 * @return delivery extension or null
	 */
	private DeliveryExtension getDeliveryExtension() {
		// Looked up on every call. Null here makes every delivery method skip this extension.
		Application app = this.getApplication();
		return app.findExtension(DeliveryExtension.class);
	}

	/**
	 * Returns delivery extension of version 2 if it available, null otherwise.
	 * 
	 * @return delivery extension or null
	 */
	private Delivery2Extension getDelivery2Extension() {
		// Looked up on every call. Null here makes every delivery method skip version 2.
		Application app = this.getApplication();
		return app.findExtension(Delivery2Extension.class);
	}

	/**
	 * Test if filename is in the opened delivery.
	 * 
	 * @param filename
	 *            filename of the delivery run
	 * @return true, if filename is in the opened delivery
	 */
	public final boolean isDeliveryRun(String filename) {
		// Both delivery extensions are optional. The file counts as a delivery run if either one
		// reports it. Version 2 is not asked once version 1 has answered true.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			if (deliveryExtension.isDeliveryRun(filename)) {
				return true;
			}
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			if (delivery2Extension.isDeliveryRun(filename)) {
				return true;
			}
		}
		// not a delivery run
		return false;
	}

	/**
	 * Test if filename is in the opened delivery group runs.
	 * 
	 * @param filename
	 *            filename of the delivery group run
	 * @return true, if filename is in the opened delivery group runs
	 */
	public final boolean isDeliveryRunGroup(String filename) {
		// Same rule as isDeliveryRun: true if either optional delivery extension reports the group
		// run.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			if (deliveryExtension.isDeliveryRunGroup(filename)) {
				return true;
			}
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			if (delivery2Extension.isDeliveryRunGroup(filename)) {
				return true;
			}
		}
		// not a delivery group run
		return false;
	}

	/**
	 * Adds a run into the delivery.
	 * 
	 * @param declaration
	 *            declaration of the run to add
	 */
	public final void addDeliveryRun(ProjectDeclaration declaration) {
		// The run is added to every delivery extension present. With neither present, the call
		// does nothing.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.addDeliveryRun(declaration);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.addDeliveryRun(declaration);
		}
	}

	/**
	 * Removes a run from the delivery.
	 * 
	 * @param declaration
	 *            declaration of the run to remove
	 */
	public final void removeDeliveryRun(ProjectDeclaration declaration) {
		// The run is removed from every delivery extension present, the same as when adding.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.removeDeliveryRun(declaration);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.removeDeliveryRun(declaration);
		}
	}

	/**
	 * Adds a group run into the delivery.
	 * 
	 * @param declaration
	 *            declaration of the group run to add
	 */
	public final void addDeliveryRunGroup(ProjectDeclaration declaration) {
		// The group run is added to every delivery extension present.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.addDeliveryRunGroup(declaration);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.addDeliveryRunGroup(declaration);
		}
	}

	/**
	 * Removes a group run from the delivery.
	 * 
	 * @param declaration
	 *            declaration of the group run to remove
	 */
	public final void removeDeliveryRunGroup(ProjectDeclaration declaration) {
		// The group run is removed from every delivery extension present.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.removeDeliveryRunGroup(declaration);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.removeDeliveryRunGroup(declaration);
		}
	}

	/**
	 * Clear all delivery lists.
	 */
	public final void clearDeliveryLists() {
		// Lists are cleared in every delivery extension present.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.clearDeliveryLists();
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.clearDeliveryLists();
		}
	}

	/**
	 * Test if delivery lists are not empty
	 * 
	 * @return true if a delivery list is not empty
	 */
	public final boolean hasDeliveryLists() {
		// True if either delivery extension has a non-empty list. With neither present, the result
		// is false.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			if (deliveryExtension.hasDeliveryLists()) {
				return true;
			}
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			if (delivery2Extension.hasDeliveryLists()) {
				return true;
			}
		}
		// lists are empty or null
		return false;
	}

	/**
	 * Test if delivery data types are not empty
	 * 
	 * @return true if a delivery data type is not empty
	 */
	public final boolean hasDeliveryDataType() {
		// True if either delivery extension reports a data type. With neither present, the result
		// is false.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			if (deliveryExtension.hasDeliveryDataType()) {
				return true;
			}
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			if (delivery2Extension.hasDeliveryDataType()) {
				return true;
			}
		}
		// data type are empty or null
		return false;
	}

	/**
	 * Adds a change data type listener into the delivery controller.
	 * 
	 * @param listener
	 *            change data type listener
	 * @param listener2
	 *            change data type listener of delivery version 2
	 */
	public final void addChangeDataTypeListener(IChangeDataTypeListener listener, IChangeDataTypeListener2 listener2) {
		// Each listener goes only to the extension of its own version. listener2 is never
		// registered with version 1, nor listener with version 2.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.addChangeDataTypeListener(listener);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.addChangeDataTypeListener(listener2);
		}
	}

	/**
	 * Removes a change data type listener from the delivery controller.
	 * 
	 * @param listener
	 *            listener to remove
	 * @param listener2
	 *            listener of delivery version 2 to remove
	 */
	public final void removeChangeDataTypeListener(IChangeDataTypeListener listener, IChangeDataTypeListener2 listener2) {
		// Removal mirrors registration, with each listener going to its own version only.
		DeliveryExtension deliveryExtension = this.getDeliveryExtension();
		if (deliveryExtension != null) {
			deliveryExtension.removeChangeDataTypeListener(listener);
		}
		Delivery2Extension delivery2Extension = this.getDelivery2Extension();
		if (delivery2Extension != null) {
			delivery2Extension.removeChangeDataTypeListener(listener2);
		}
	}

	/**
	 * Get the MoMa data type of the current panorama viewer with data type
	 * property.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return MoMa data type with different controllers for the UI and
	 *         loading/managing of projects
	 */
	private MoMaDataType getMoMaDataType(String ext) {
		// Null when no panorama viewer exists for this mapping type. The private trajectory
		// helpers below all pass this null on.
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return null;
		}
		return panoramaViewer.getProjectDataType();
	}

	/**
	 * Test if the project file is opened inside the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param projectFile
	 *            file name of the project
	 * @return true if this project is opened
	 */
	public final boolean isMappingOpen(String ext, String projectFile) {
		MoMaDataType datatype = this.getMoMaDataType(ext);
		if (datatype == null) {
			return false;
		}
		// No data type, no current project or no file name all count as "not open".
		Project currentProject = datatype.getProject();
		if (currentProject == null) {
			return false;
		}
		String currentProjectName = currentProject.getProjectFileName();
		if (currentProjectName == null) {
			return false;
		}
		// Exact string comparison of file names. A null projectFile gives false.
		return currentProjectName.equals(projectFile);
	}

	/**
	 * Add a trajectory listener to the trajectory control panel.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param listener
	 *            trajectory change listener
	 */
	public final void addTrajectoryListener(String ext, ITrajectoryListener listener) {
		LayerTrajectoryControlPanel panel = this.getTrajectoryControlPanel(ext);
		if (panel == null) {
			return;
		}
		// The check keeps the same listener from being registered twice on the panel.
		boolean hasListener = panel.hasTrajectoryListener(listener);
		if (!hasListener) {
			panel.addTrajectoryListener(listener);
		}
	}

	/**
	 * Get the trajectory control panel of the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return trajectory control panel
	 */
	private LayerTrajectoryControlPanel getTrajectoryControlPanel(String ext) {
		MoMaDataType datatype = this.getMoMaDataType(ext);
		if (datatype == null) {
			return null;
		}
		return datatype.getTrajectoryParameterControlPanel(this.controlCenter.getViewComponent());
	}

	/**
	 * Get the trajectory render parameters of the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return trajectory render parameters
	 */
	private LayerTrajectory.RenderParameters getTrajectoryRenderParameters(String ext) {
		MoMaDataType datatype = this.getMoMaDataType(ext);
		if (datatype == null) {
			return null;
		}
		return datatype.getTrajectoryRenderParameters();
	}

	/**
	 * Get all trajectories into the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return all trajectories
	 * @throws Exception
	 *             trajectories can't be loaded for this data type
	 */
	private Trajectory[] getTrajectories(String ext) throws Exception {
		MoMaDataType datatype = this.getMoMaDataType(ext);
		if (datatype == null) {
			return null;
		}
		return datatype.getTrajectories();
	}

	/**
	 * Test if any trajectory file available.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return true if trajectory files are available
	 * @throws Exception
	 *             trajectories can't be loaded for this data type
	 */
	public final boolean hasTrajectories(String ext) throws Exception {
		Trajectory[] trajectories = this.getTrajectories(ext);
		// A null or empty trajectory array counts as no trajectories. Load errors are passed on to
		// the caller.
		if ((trajectories != null) && (trajectories.length != 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets an opened run inside the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param projectFile
	 *            project file name of the run
	 * @return mapping run with the specific project file name or null
	 */
	public final Project getMappingRun(String ext, String projectFile) {
		try {
			IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
			if (panoramaViewer == null) {
				return null;
			}
			Project run = panoramaViewer.getRun(projectFile);
			if (run == null) {
				// not found
				return null;
			}
			// Runs with a version below 3 are reported as not found, the same as a missing run.
			int version = run.getVersion();
			if (version < 3) {
				// versions older than 3
				return null;
			}
			ProjectType type = run.getType();
			// The cast to Object lets the instanceof test compile whatever the static relation
			// between ProjectType and GroupProject. Group projects give null here, so only plain
			// runs are returned.
			boolean isRunGroup = ((Object) type instanceof GroupProject);
			if (!isRunGroup) {
				// this is a run
				return run;
			}
		} catch (Exception ex) {
			// Any failure while looking up the run is logged and turned into a null result, so
			// callers cannot tell an error from a missing run.
			Message.printError("CatalogExtern", ex, "Error while get mapping run.");
		}
		return null;
	}

	/**
	 * Test if another run or run group can be opened.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param table_type
	 *            run or run-group
	 * @return true if this run or run group can be opened
	 */
	public final boolean canOpenAnotherRunOrRunGroup(String ext, String table_type) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return false;
		}
		// table_type must not be null, since equals is called on it. Only the two literal table
		// types are recognized. The boolean tells the viewer whether a run group (true) or a run
		// (false) is meant.
		if (table_type.equals("table_type_run")) {
			return panoramaViewer.canOpenAnotherRunOrRunGroup(false);
		} else if (table_type.equals("table_type_run_group")) {
			return panoramaViewer.canOpenAnotherRunOrRunGroup(true);
		} else {
			// unknown table type
			return false;
		}
	}

	/**
	 * Test if the current run or run group can be closed.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param table_type
	 *            run or run-group
	 * @return true if this run or run group can be closed
	 */
	public final boolean canCloseRunOrRunGroup(String ext, String table_type) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return false;
		}
		// Same table type mapping as canOpenAnotherRunOrRunGroup. Unknown types cannot be closed.
		if (table_type.equals("table_type_run")) {
			return panoramaViewer.canCloseRunOrRunGroup(false);
		} else if (table_type.equals("table_type_run_group")) {
			return panoramaViewer.canCloseRunOrRunGroup(true);
		} else {
			return false;
		}
	}

	/**
	 * Opens a run or run group inside the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param table_type
	 *            run or run-group
	 * @param declaration
	 *            run declaration
	 * @return true if this run or run group can be open
	 * @throws Exception
	 *             run or run group can't be open
	 */
	public final boolean openMappingProject(String ext, String table_type, ProjectDeclaration declaration)
			throws Exception {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return false;
		}
		// Runs are opened through openRun and run groups through openProject. A null project from
		// either counts as failure. declaration must not be null.
		if (table_type.equals("table_type_run")) {
			Project run = panoramaViewer.openRun(declaration.getProjectFile(), false);
			if (run == null) {
				return false;
			} else {
				return true;
			}
		} else if (table_type.equals("table_type_run_group")) {
			Project group = panoramaViewer.openProject(declaration.getProjectFile());
			if (group == null) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Adds a run name list to a run group.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param runFiles
	 *            run file names
	 * @param projectGroup
	 *            run group declaration
	 */
	public final void addRunNamesToRunGroup(String ext, String[] runFiles, ProjectDeclaration projectGroup) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		// Without a viewer for this mapping type, the run names are dropped without notice.
		if (panoramaViewer == null) {
			return;
		}
		panoramaViewer.addRunNamesToRunGroup(runFiles, projectGroup);
	}

	/**
	 * Closes a run or run group inside the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param table_type
	 *            run or run-group
	 * @return true if this run or run group can be closed
	 */
	public final boolean closeMappingProject(String ext, String table_type) {
		// The viewer is only fetched and closed after the close check for this table type has
		// passed. closeCurrentProject closes whatever project is current, whatever table_type
		// named.
		if (canCloseRunOrRunGroup(ext, table_type)) {
			IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
			if (panoramaViewer == null) {
				return false;
			}
			panoramaViewer.closeCurrentProject();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calls the run-group edit method of the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 */
	public final void editMappingRunGroup(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		// Without a viewer for this mapping type, no edit is started.
		if (panoramaViewer == null) {
			return;
		}
		panoramaViewer.editRunGroup();
	}

	/**
	 * Calls the run edit method of the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 */
	public final void editMappingRun(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return;
		}
		panoramaViewer.editRun(false, null, false);
	}

	/**
	 * Calls the optimization for an opened imagery run.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 */
	public final void optimizeImageryRun(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return;
		}
		panoramaViewer.optimizeImageryRun();
	}

	/**
	 * Creates a mapping template with a project.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 */
	public final void createTemplate(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return;
		}
		panoramaViewer.createTemplate();
	}

	/**
	 * Gets run groups that are available into the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return run group declarations
	 */
	public final ProjectDeclaration[] getMappingRunGroups(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		// Without a viewer for this mapping type, the declarations are read through the catalog
		// extension instead of the viewer.
		if (panoramaViewer == null) {
			// read run-groups without managing the project
			return this.controlCenter.getExtension().getExistingMappingRunGroups(ext);
		}
		return panoramaViewer.getRunGroups();
	}

	/**
	 * Gets runs that are available into the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return run declarations
	 */
	public final ProjectDeclaration[] getMappingRuns(String ext) {
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		// Same fallback as getMappingRunGroups when no viewer exists for this mapping type.
		if (panoramaViewer == null) {
			// read runs without managing the project
			return this.controlCenter.getExtension().getExistingMappingRuns(ext);
		}
		return panoramaViewer.getRuns();
	}

	/**
	 * Creates a run group into the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param runGroupProjectDeclaration
	 *            run group declaration which should be created
	 * @throws Exception
	 *             run group can't be created
	 */
	public final void createMappingRunGroup(String ext, ProjectDeclaration[] runGroupProjectDeclaration)
			throws Exception {
		// The run group is only created when the current run group may be closed. Otherwise the
		// call does nothing and reports nothing.
		if (this.canCloseRunOrRunGroup(ext, "table_type_run_group")) {
			IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
			if (panoramaViewer == null) {
				return;
			}
			panoramaViewer.createRunGroup(runGroupProjectDeclaration);
		}
	}

	/**
	 * Test if mapping runs or run-groups can be removed from the mapping
	 * extension.
	 * 
	 * @param extern
	 *            access class to catalog information
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param panoramaViewer
	 *            viewer with its own data types
	 * @param projects
	 *            run or group-run declarations to remove from the data base
	 * @return true, if runs or run-group can be removed
	 */
	private static boolean canRemoveMappings(CatalogExtern extern, String ext, IPanoramaViewer panoramaViewer,
			ProjectDeclaration[] projects) {
		// A null array or any exception from the viewer is logged and reported as false, so
		// callers treat it as "cannot remove". An empty array returns true.
		try {
			for (int i = 0; i < projects.length; i++) {
				ProjectDeclaration projectDec = projects[i];
				String runFile = projectDec.getProjectFile();
				boolean isOpen = extern.isMappingOpen(ext, runFile);
				// Only the first open project in the array matters. Its close result becomes the
				// answer for the whole array, and the projects after it are never checked. If none
				// of the given files is open, nothing is closed and the answer is true.
				if (isOpen) {
					Boolean isRunOrRunGroup = panoramaViewer.isRunOrRunGroup(runFile);
					// A null result means the kind of the file could not be determined. Such a
					// file is skipped, even though it is open, and does not block removal.
					if (isRunOrRunGroup == null)
						continue;
					boolean isRunGroup = isRunOrRunGroup.booleanValue();
					if (isRunGroup) {
						// run-group
						return extern.closeMappingProject(ext, "table_type_run_group");
					} else {
						// run
						return extern.closeMappingProject(ext, "table_type_run");
					}
				}
			}
			// runs or run-groups can be deleted
			return true;
		} catch (Exception ex) {
			Message.printError("CatalogExtern", ex, "Error while check if run or run-group should be closed");
			return false;
		}
	}

	/**
	 * Removes mapping runs from the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param projects
	 *            run declarations to remove from the data base
	 */
	public final void removeMappingRuns(String ext, ProjectDeclaration[] projects) {
		// Runs are only removed when the current run may be closed. Open runs in the array may
		// then be closed by canRemoveMappings before removal.
		if (this.canCloseRunOrRunGroup(ext, "table_type_run")) {
			IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
			if (panoramaViewer == null) {
				return;
			}
			boolean canRemove = canRemoveMappings(this, ext, panoramaViewer, projects);
			if (!canRemove) {
				// Nothing is removed when the open project could not be closed or the check
				// failed.
				Message.printWarning("CatalogExtern", "Mapping runs can't be removed!");
				return;
			}
			panoramaViewer.removeRuns(projects);
		}
	}

	/**
	 * Removes mapping run groups from the mapping extension.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param projects
	 *            run group declarations to remove from the data base
	 */
	public final void removeMappingRunGroups(String ext, ProjectDeclaration[] projects) {
		// Same guard as removeMappingRuns, but checked against the run-group table type.
		if (this.canCloseRunOrRunGroup(ext, "table_type_run_group")) {
			IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
			if (panoramaViewer == null) {
				return;
			}
			boolean canRemove = canRemoveMappings(this, ext, panoramaViewer, projects);
			if (!canRemove) {
				Message.printWarning("CatalogExtern", "Mapping run-groups can't be removed!");
				return;
			}
			panoramaViewer.removeRunGroups(projects);
		}
	}

	/**
	 * Returns the legend panel of the trajectory.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param visible
	 *            if not null, the visibility of the trajectory control panel
	 * @return legend panel of the trajectory or null
	 */
	private LegendPanel getLegendPanel(String ext, Boolean visible) {
		LayerTrajectoryControlPanel panel_Trajectory = this.getTrajectoryControlPanel(ext);
		if (panel_Trajectory == null) {
			return null;
		}

		// Null leaves the current panel visibility unchanged.
		if (visible != null) {
			// set trajectory visibility
			panel_Trajectory.setVisible(visible.booleanValue());
		}
		return panel_Trajectory.getLegendPanel();
	}

	/**
	 * Sets the trajectory visible and calculates the legend with the
	 * trajectories.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @throws Exception
	 *             trajectory can't be loaded
	 */
	public final void setTrajectoryVisible(String ext) throws Exception {
		LayerTrajectoryControlPanel panel_Trajectory = this.getTrajectoryControlPanel(ext);
		if (panel_Trajectory == null) {
			return;
		}

		LegendPanel legendPanel = panel_Trajectory.getLegendPanel();
		// Any missing piece of the legend setup ends the method before anything is changed.
		if (legendPanel == null) {
			return;
		}

		JCheckBox checkbox = legendPanel.getVisibilityCheckBox();
		if (checkbox == null) {
			return;
		}

		LayerTrajectory.RenderParameters parameters = this.getTrajectoryRenderParameters(ext);
		if (parameters == null) {
			return;
		}

		// Exceptions from loading trajectories leave the panel, render parameters and checkbox
		// unchanged, because all state changes come after this call.
		Trajectory[] trajectories = this.getTrajectories(ext);
		// The control panel is only shown when at least one trajectory exists. The legend, the
		// render parameters and the checkbox are still updated when the array is null or empty.
		if ((trajectories != null) && (trajectories.length != 0)) {
			panel_Trajectory.setVisible(true);
		}
		legendPanel.calculate(trajectories);
		parameters.setVisible(true);
		checkbox.setSelected(true);
	}

	/**
	 * Sets the checkbox "show trajectory" of the control center to the state
	 * of the legend visibility checkboxes.
	 */
	public final void selectCheckBoxShowTrajectory() {
		// Every mapping type with a legend checkbox writes its state to the control center in
		// turn. The last such type in MAPPING_TYPES decides the final state. If no type has one,
		// the control center is not touched.
		for (int i = 0; i < CatalogTypes.MAPPING_TYPES.length; i++) {
			String ext = CatalogTypes.MAPPING_TYPES[i];
			LegendPanel legendPanel = this.getLegendPanel(ext, null);
			if (legendPanel == null) {
				continue;
			}
			JCheckBox checkbox = legendPanel.getVisibilityCheckBox();
			if (checkbox == null) {
				continue;
			}
			this.controlCenter.selectCheckBoxShowTrajectory(checkbox.isSelected());
		}
	}

	/**
	 * Test if the visibility checkbox of the trajectory legend is selected.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @return true, if the visibility checkbox is selected
	 */
	public final boolean isCheckBoxShowTrajectorySelected(String ext) {
		LegendPanel legendPanel = this.getLegendPanel(ext, null);
		if (legendPanel == null) {
			return false;
		}
		JCheckBox checkbox = legendPanel.getVisibilityCheckBox();
		if (checkbox == null) {
			return false;
		}
		return checkbox.isSelected();
	}

	/**
	 * Calculates the trajectory legend and connects it with the "show
	 * trajectory" checkbox of the preferences.
	 *
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param visible
	 *            if active the trajectory is visible for the user
	 * @throws Exception
	 *             trajectory can't be loaded
	 */
	public final void visibleTrajectory(String ext, Boolean visible) throws Exception {
		// A non-null visible flag is applied to the control panel here, even when the method later
		// returns early because the render parameters are missing.
		LegendPanel legendPanel = this.getLegendPanel(ext, visible);
		if (legendPanel == null) {
			return;
		}
		LayerTrajectory.RenderParameters parameters = this.getTrajectoryRenderParameters(ext);
		if (parameters == null) {
			return;
		}
		Trajectory[] trajectories = this.getTrajectories(ext);
		legendPanel.calculate(trajectories);

		JCheckBox checkBox = this.controlCenter.getExtension().getPreferencesPanel().getCheckBoxShowTrajectory();
		// The preferences checkbox is attached first and its current state is then pushed into the
		// legend, so legend and preferences start out in step.
		legendPanel.addShowTrajectoryCheckBox(checkBox);

		// apply the preferences checkbox to the legend panel
		legendPanel.setShowTrajectory(checkBox);
	}

	/**
	 * Test if a run declaration is a run and the viewer manages it.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param declaration
	 *            run declaration
	 * @return true, if declaration is a run into the mapping extension
	 */
	public final boolean isMappingRun(String ext, ProjectDeclaration declaration) {
		// A null declaration is answered with false before the viewer is looked up.
		if (declaration == null) {
			return false;
		}
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return false;
		}
		// A null result means the kind is unknown and counts as neither run nor run group.
		Boolean isRunOrRunGroup = panoramaViewer.isRunOrRunGroup(declaration.getProjectFile());
		if (isRunOrRunGroup == null) {
			return false;
		}
		boolean isRunGroup = isRunOrRunGroup.booleanValue();
		if (!isRunGroup) {
			// no run-group
			return true;
		}
		return false;
	}

	/**
	 * Test if a declaration is a run group and the viewer manages it.
	 * 
	 * @param ext
	 *            mapping extension that contains its own data types
	 * @param declaration
	 *            run group declaration
	 * @return true, if declaration is a run group into the mapping extension
	 */
	public final boolean isMappingRunGroup(String ext, ProjectDeclaration declaration) {
		if (declaration == null) {
			return false;
		}
		IPanoramaViewer panoramaViewer = CatalogTypes.getPanoramaViewer(this.controlCenter, ext);
		if (panoramaViewer == null) {
			return false;
		}
		// Same null handling as isMappingRun: an unknown kind counts as not a run group.
		Boolean isRunOrRunGroup = panoramaViewer.isRunOrRunGroup(declaration.getProjectFile());
		if (isRunOrRunGroup == null) {
			return false;
		}
		boolean isRunGroup = isRunOrRunGroup.booleanValue();
		if (isRunGroup) {
			return true;
		}
		return false;
	}
}
