/*
 * Opens an oblique project and puts its footprints and envelope files on the map as data-sets of
 * the application's orbit client. openProject is the only way to create an instance. It opens the
 * project through a new ProjectManager on the view interface's context, then opens each of the two
 * files that exist and records the data-set names. closeGroup undoes both steps: it closes only
 * the recorded data-sets and then releases the project.
 */
package com.torvibex.app.ext.oblique.datatype;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewInterface;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.ProjectManager;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.tool.mapping.ObliqueNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.io.File;
import java.util.ArrayList;

/**
 * The open oblique project in the application: the project and the data-sets of it that are
 * opened on the map (footprints and envelope).
 */
public final class ObliqueDataType {

	/**
	 * Opened by openProject and released by closeGroup.
	 */
	private final Project project;
	/**
	 * The client that opened the data-sets; closeGroup closes them on the same client.
	 */
	private final I_OrbitClient orbitClient;

	/** Names of the data-sets opened for the project */
	private final ArrayList<String> dataSetNames = new ArrayList<String>();

	/** Rendering of the point cloud of the project */
	private final PointCloudLayer.RenderParameters pointCloudRenderParameters = new PointCloudLayer.RenderParameters();

	private ObliqueDataType(Project project, I_OrbitClient orbitClient) {
		this.project = project;
		this.orbitClient = orbitClient;
	}

	/**
	 * Open the project of a declaration and its footprints and envelope data-sets.
	 *
	 * @param declaration The project declaration.
	 * @param application The application, whose orbit client opens the data-sets.
	 * @param extensionServer The server of the extension.
	 * @param extensionName The name of the extension.
	 * @param viewInterface The view interface, whose context is the project manager context.
	 * @return The data type of the open project.
	 */
	public static ObliqueDataType openProject(ProjectDeclaration declaration, Application application,
			I_Service extensionServer, String extensionName, ObliqueViewInterface viewInterface) throws Exception {
		Message.print("ObliqueDataType", "Open project '" + declaration.getName() + "' for extension '" + extensionName + "'");
		Project project = new ProjectManager(viewInterface.getContext()).openProject(declaration);
		// Each call builds its own ProjectManager, so projects opened this way share no manager.
		ObliqueDataType dataType = new ObliqueDataType(project, application.getOrbitClient());
		File directory = project.getProjectDirectory();
		File[] files = { new File(new File(directory, ObliqueNames.DIRECTORY_FOOTPRINTS), ObliqueNames.FOOTPRINTS_FILENAME),
				new File(new File(directory, ObliqueNames.DIRECTORY_ENVELOPE), ObliqueNames.ENVELOPE_FILENAME) };
		// A missing file is skipped without error, so a project with neither file opens with no
		// data-sets.
		for (File file : files) {
			if (file.exists()) {
				I_DataSet dataSet = dataType.orbitClient.openDataSet(file.getPath());
				// The name is taken from the opened data-set rather than from the file, because
				// closeGroup and hasOpenedDataSet look data-sets up by that name.
				dataType.dataSetNames.add(dataSet.getDataSetName());
			}
		}
		return dataType;
	}

	public Project getProject() {
		return project;
	}

	public PointCloudLayer.RenderParameters getPointCloudRenderParameters() {
		// The same parameters object is handed out on every call, so a change made by one caller
		// is seen by all.
		return pointCloudRenderParameters;
	}

	/**
	 * @return True if the data-set was opened for the project.
	 */
	public boolean hasOpenedDataSet(String dataSetName) {
		// Exact, case-sensitive match against the names of the data-sets this instance opened.
		return dataSetNames.contains(dataSetName);
	}

	/**
	 * Close the data-sets of the project and release the project.
	 */
	public void closeGroup() throws Exception {
		for (String dataSetName : dataSetNames) {
			// A data-set already closed elsewhere is no longer found by the client and is skipped.
			if (orbitClient.findDataSet(dataSetName) != null) {
				orbitClient.closeDataSet(dataSetName);
			}
		}
		// With the list cleared, a second closeGroup closes no data-sets.
		dataSetNames.clear();
		project.close();
	}
}
