/*
 * Opens oblique projects from their declarations. It also carries the Context through which opened
 * projects reach the extension, the application's orbit client, the server login and the
 * workspace. openProject only builds a Project, which reads the project file at once; Context
 * implementations supply everything else.
 */
package com.torvibex.app.ext.oblique.project;

import com.torvibex.app.ext.oblique.ObliqueExtension;
import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;

/**
 * Oblique project manager.<br>
 * <br>
 * This manager opens oblique projects; its context (the obliques extension) connects them to
 * the application.
 */
public final class ProjectManager {

	/**
	 * The connection of an oblique project to the application.
	 */
	public interface Context {

		public ObliqueExtension getExtension();

		public ObliqueDataType getProjectDataType();

		public ProjectManager getProjectManager();

		public Project getProject();

		public I_OrbitClient getOrbitClient();

		public ServerLogin getServerLogin();

		/**
		 * Add a data-set to the workspace of the application.
		 */
		public void addDataSet(String dataSetName, String dataSetLocation) throws Exception;

		/**
		 * Add a data-set of a project to the workspace of the application.
		 *
		 * @return The data-set as the orbit client has it, or null.
		 */
		public I_DataSet addDataSet(Project project, String dataSetName, String dataSetLocation) throws Exception;
	}

	/**
	 * Fixed at construction. Every Project opened here can reach it through getManager and
	 * getContext.
	 */
	private final Context context;

	/**
	 * @param context Manager context.
	 */
	public ProjectManager(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Open the project of a declaration: read its project file.
	 *
	 * @param declaration The project declaration.
	 * @return The project.
	 */
	public Project openProject(ProjectDeclaration declaration) throws Exception {
		Message.print("ProjectManager", "Open project '" + declaration.getName() + "'");
		// Each call reads the file anew and returns a new Project, so opening the same declaration
		// twice gives two independent projects. An exception from reading the file reaches the
		// caller.
		return new Project(this, declaration);
	}
}
