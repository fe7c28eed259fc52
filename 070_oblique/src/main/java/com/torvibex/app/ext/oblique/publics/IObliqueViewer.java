package com.torvibex.app.ext.oblique.publics;

import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.oblique.project.ProjectManager;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.util.UIFDesktop;

import java.io.File;

/**
 * Access to the oblique viewer: desktop, project datatype, current project, measurement, the
 * catalog of declared projects, and project files.
 */
public interface IObliqueViewer {

	// ************************************************************
	// DESKTOP
	// ************************************************************

	public UIFDesktop getDesktop();

	// ***************************************
	// DATATYPE
	// ***************************************

	public ObliqueDataType getProjectDataType();

	// ************************************************************
	// PROJECTS
	// ************************************************************

	// ***************************************
	// MANAGER
	// ***************************************
	
	public ProjectManager getProjectManager();

	// ***************************************
	// CURRENT PROJECT
	// ***************************************

	public Project getProject();

	// ************************************************************
	// MEASURE
	// ************************************************************
	
	public String getMeasureCRS();
	
	public Coord3dDouble getMeasurePosition();
	
	public SpatialObject getMeasureObject();
	
	/**
	 * Remove with the same listener instance that was added; an unpaired add leaves the listener
	 * registered.
	 */
	public void addMeasureListener(IMeasureObliqueListener listener);

	public void removeMeasureListener(IMeasureObliqueListener listener);

	// ************************************************************
	// CATALOG
	// ************************************************************

	// ***************************************
	// LIST OF PROJECTS
	// ***************************************

	public ProjectDeclaration[] getProjects();
	
	/**
	 * The same add/remove pairing applies to catalog listeners.
	 */
	public void addCatalogListener(ICatalogObliqueListener listener);
	
	public void removeCatalogListener(ICatalogObliqueListener listener);
	
	// ***************************************
	// ADD
	// - mapping descr.
	// ***************************************
		
	public String getMappingDescription();

	// ***************************************
	// REMOVE
	// - close current
	// ***************************************

	public ProjectDeclaration findProject(String name);

	/**
	 * Unlike findProject, which returns only the catalog declaration, this returns a full Project
	 * and declares a checked Exception that callers must handle.
	 */
	public Project getProject(String name) throws Exception;
	
	/**
	 * Removes a project. If this project is the current open one, tell to close it.
	 * 
	 * @param project
	 */
	public void removeProject(ProjectDeclaration project);

	/**
	 * Removes projects. If one of these projects is the current open one, tell to close it.
	 * 
	 * @param project
	 */
	public void removeProjects(ProjectDeclaration[] project);
	
	public void closeCurrentProject();

	// ***************************************
	// OTHER ACTIONS
	// - open (at startup)
	// - edit
	// ***************************************

	public Project openProject(String name);

	public void editProject();

	// ************************************************************
	// LISTENERS FOR PROJECT MANAGEMENT
	// ************************************************************

	public void addProjectListener(IObliqueProjectListener listener);

	/**
	 * Pass the same instance given to addProjectListener.
	 */
	public void removeProjectListener(IObliqueProjectListener listener);

	// ************************************************************
	// PROJECT FILES
	// ************************************************************
	
	/**
	 * Test if a project exist
	 * By default a project is considered to be a name without extension
	 * @param name name on the project
	 * @return null if the project doesn't exist False if the project is a .otp file
	 * or True if the project is a prj file
	 */
	public Boolean isProject(String name);

	/**
	 * get a project with a filename
	 * @param name of the Project
	 * @return Template of the project, null if it doesnt exist
	 */
	public File getProjectTemplate(String name);

	/**
	 * get All the projectFile
	 * @return All the projectTemplates
	 */
	public File[] getProjectTemplates();

}
