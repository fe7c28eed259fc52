package com.torvibex.app.ext.panorama.publics;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.functions.ActionToolBar;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayControlPanel;

import java.io.File;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Interface to access panoramic viewer.
 */
public interface IPanoramaViewer {

    /**
     * @return The global control panel of the PanoramaViewer
     */
    JPanel getControlPanel();
    
    /**
     * This method can be used to access components defined in this interface.
     * @param name of Component
     * @return The JComponent, as defined in any menu or toolbar.
     */  
    JComponent getAction(String name);
    
    /**
     * Toolbar counterpart of getAction: looks the entry up by the same kind of name but returns it
     * typed as ActionToolBar.Button instead of a plain JComponent.
     */
    ActionToolBar.Button getToolBarAction(String name);
    
    /**
     * This method provides the UIFDesktop of the PanoramaViewer. This can be used 
     *   for example to create extra pop-up dialogs.
     * @return The UIFDesktop provided by the Panoramic Viewer extension.
     */
    UIFDesktop getDesktop();
    
    /**
     * This method provides the MoMaDataType, used to store parameters of the current project.
     * @return The MoMaDataType.
     */
    MoMaDataType getProjectDataType();
    
    /**
     * This method provides the default ProjectManager (used for the regular runs setup).
     * @return The ProjectManager.
     */
    ProjectManager getProjectManager();
    
    /**
     * This method provides the Oblique ProjectManager.
     */
    ObliqueManager getObliqueManager();
    
    /**
     * This method provides the current Project.
     * @return The current Project. May be null if still loading, other options may include
     *   loading a run without validation (ie. needs re-editing), or before branching.
     */
    Project getProject();
        
    /**
     * This method provides the current photo dataset (SceneDataset). Generally are "vroad" layer
     *   or the "photo_records" layer.
     * @return The current Photo DataSet.
     */
    I_DataSet getPanoramaPhotoDataSet();
    
    /**
     * This method provides the Coordinate on the map canvas of the provided photo.
     * @param photoAsObj The photo object.
     * @return The coordinate of the photo on the map canvas.
     */
    Coordinate getPhotoMapPosition(ObjectWrapper photoAsObj) throws Exception;
    
    /**
     * This method provides the Photo ID (name) of the provided photo object.
     * @param photoAsObj The Photo Object.
     * @return The photo ID for the given photo object.
     */
    String getPhotoId(ObjectWrapper photoAsObj) throws Exception;
    
    /**
     * This method provides the absolute pan for the provided photo
     * @param photoAsObj The photo object.
     * @return The absolute pan for the given photo object.
     */
    double getNorthPanAngle(ObjectWrapper photoAsObj) throws Exception;

    /**
     * This method provides the absolute tilt for the provided photo
     * @param photoAsObj The photo object.
     * @return The absolute tilt for the given photo object.
     */
    double getNorthTiltAngle(ObjectWrapper photoAsObj) throws Exception;

    /**
     * This method provides the absolute roll for the provided photo
     * @param photoAsObj The photo object.
     * @return The absolute roll for the given photo object.
     */
    double getNorthRollAngle(ObjectWrapper photoAsObj) throws Exception;

    /**
     * This method provides the vehicle pan for the provided photo
     * @param photoAsObj The photo object.
     * @return The vehicle pan for the given photo object.
     */
    double getVehiclePanAngle(ObjectWrapper photoAsObj) throws Exception;

    /**
     * This method provides the timestamp for the provided photo
     * @param photoAsObj The photo object.
     * @return The timestamp for the given photo object.
     */
    String getTimestamp(ObjectWrapper photoAsObj) throws Exception;

    /**
     * This method is used to request a repaint of all PhotoViewers (e.g. when gamma changed).
     */
    void repaintAllViewers(boolean all);
    
    /**
     * This method provides the number of PhotoViewers in the PUI.
     * @return The number of PhotoViewers.
     */
    int getPhotoViewerCount();
        
    /**
     * This method provides the PhotoViewer for the provided index.
     * @param index
     * @return The PhotoViewer
     */
    IPhotoViewer getPhotoViewer(int index);
    
    /**
     * This method provides the PhotoViewer for the provided viewerId
     * @param viewerId The ID of the viewer.
     * @return The PhotoViewer
     */
    IPhotoViewer findPhotoViewer(int viewerId);
        
    /**
     * This method provides the PhotoViewer for the provided photo
     * @param photoAsObj Photo Object
     * @return The PhotoViewer
     */
    IPhotoViewer findPhotoViewer(ObjectWrapper photoAsObj);
    
    /**
     * Opens a PhotoViewer at the provided coordinate, of the provided photo.
     * @param panoramaProject The project of the photo
     * @param cameraName Name of camera.
     * @param photoDataSet The DataSet of the PhotoRecord
     * @param focus Focus Coordinate.
     * @param photo Photo Object to open (if known)
     * @param camera Camera Coordinate.
     */
    void addPhotoViewer(Project panoramaProject, String cameraName, I_DataSet photoDataSet, CRSCoordinate focus, ObjectWrapper photo, CRSCoordinate camera);
    
    /**
     * Opens a PhotoViewer of the provided ObjectWrapper photo.
     * @param photo Photo Object
     * @param cameraName Name of Camera used.
     * @param rotAngle Rotation Angle (is used for tips, and initial view).
     */
    void addPhotoViewer(ObjectWrapper photo, String cameraName, Double rotAngle);
    
    /**
     * This method removes the given PhotoViewer.
     * @param photoViewer The PhotoViewer.
     */
    void removePhotoViewer(IPhotoViewer photoViewer);
    
    /**
     * This method removes all the currently opened PhotoViewers.
     */
    void removeAllPhotoViewers();
    
    /**
     * Gets the local CRS of the project which contains the current photo.
     * @param photo The current photo
     * @return Returns the local CRS
     */
    String getLocalCRS(ObjectWrapper photo);
    
    /**
     * Add a new listener to the Panoramic viewer.
     */
    void addViewerListener(IViewerListener viewerListener);
    
    /**
     * Remove a listener from the Panoramic viewer.
     */
    void removeViewerListener(IViewerListener trajectoryListener);

    /**
     * Add a new listener to the Panoramic viewer.
     */
    void addProjectListener(IProjectListener projectListener);
    
    /**
     * Remove a listener from the Panoramic viewer.
     */
    void removeProjectListener(IProjectListener projectListener);

    /**
     * This method is used to set the panoramic viewer to be displayer in "front". 
     */
    void toFront();

    /**
     * Shows the current 2D panorama also in 3D.
     * @throws Exception
     */
    void show3D(CRSCoordinate position, Double panoAngle, Double zoomFactor) throws Exception;
    
    /**
     * Indicates where the user has selected on the map.
     * @param position
     * @param panoAngle Absolute angle for pan.
     * @param keepZoom
     */
    String focusPanoViewerToPosition(CRSCoordinate position, Double panoAngle, OLine2D line, double distance, boolean slideThrough, boolean keepZoom, Map<String, Object> options);
    
    /**
     * Opens a project of the given project name.
     * @param projectName
     */
    Project openProject(String projectName);

    /**
     * Tries to open the project even through nothing is selected in the project explorer
     *
     * @param projectName
     * @param initialise
     *
     * @return The opened project
     */
    Project openRun(String projectName, boolean initialise);
    
    /**
     * Creates a run.
     *
     * @param projectDestination
     * @param projectDestinationFile
     * @param doClose
     */
    boolean createRun(String projectDestination, File projectDestinationFile, boolean doClose);
    
    /**
     * This method creates a Run Group, by inform all Project Explorer listeners that a Run Group should be created.
     */
    void createRunGroup(ProjectDeclaration[] runProjectDeclarations);
    
    /**
     * Brings up the Orbit Wizard.
     */
    void openRunWizard();
    
    /**
     * This method initializes removal of a run.
     * @param run The Run to be deleted.
     */
    void removeRun(ProjectDeclaration run);
    
    /**
     * This method initializes removal of all provided runs.
     * @param runs All Runs to be deleted.
     */
    void removeRuns(ProjectDeclaration[] runs);
       
    /**
     * This method initializes removal of a run.
     * @param runGroup The Run Group itself to be deleted.
     */
    void removeRunGroup(ProjectDeclaration runGroup);
    
    /**
     * This method initializes removal of a list of run groups.
     * @param runGroups All Run Groups to be removed
     */
    void removeRunGroups(ProjectDeclaration[] runGroups);
  
    /**
     * This method edits a run project.
     * @param addData True if adding data to the project. If not we're editing.
     * @param projectName Project Name.
     * @param isOpen True is project is currently open.
     */
    void editRun(boolean addData, String projectName, boolean isOpen);

    /**
     * This method add runs to a run-group. Used in the Orbit Wizard.
     */    
    void editRunGroup();

    /**
     * Will run the "Optimize Imagery" options on the current open project.
     */
    void optimizeImageryRun();
    
    /**
     * Will open the template creation prompt.
     */
    void createTemplate();

    /**
     * This method will lookup a project, and give you the ProjectDeclaration.
     */
    ProjectDeclaration findProject(String projectName);
    
    /**
     * This method will lookup a run, and give you the ProjectDeclaration.
     */
    ProjectDeclaration findRun(String runName);
    
    /**
     * This method will lookup the runs-groups and return all the are in the current projects-directory.
     */
    ProjectDeclaration[] getRunGroups();

    /**
     * This method will lookup the runs and return all the are in the current projects-directory.
     */
    ProjectDeclaration[] getRuns();
  
    /**
     * This method will return a SSE / Simplified Run Project for the requested runName. 
     * Note this may not be 100% the same as a regular run.
     *
     * @param runName
     */
    Project getRun(final String runName) throws Exception;
    
    /**
     * This method will return a fully editable Run for the requested runName.
     * Note that this will run needs to be installed in a Run-Group. 
     * @param runName
     */
    Project getProject(String runName) throws Exception;

    /**
     * Informs the listener that the project has changed.
     */
    void informCatalogListener(Project project);
    
    /**
     * This method will archive the run of the provided name
     * @param run The ProjectDeclaration of the run
     * @param setNotes If true set URL notes. By default we do not overwrite URL/Alias.
     */
    void archive(ProjectDeclaration run, boolean setNotes);
        
    /**
     * Gets the Panorama tab from the Data Source panel
     * @return Returns the PluginPanel for the data source
     */
    PluginPanel getPanoramaTab();
    
    /**
     * Adds the ICatalogMappingListener.
     */
    void addCatalogListener(ICatalogMappingListener listener);

    /**
     * Removes the ICatalogMappingListener.
     */
    void removeCatalogListener(ICatalogMappingListener listener);

    /**
     * Closes the current project
     */
    void closeCurrentProject();

    /**
     * This method will check if a run or runGroup with the provided name already exists.
     *
     * @param name
     * @param isEdit
     * @return The panoramaDirectory corresponding to the given name (may not be the same as the alias).
     * @throws java.lang.Exception
     */
    String checkRunAlreadyInUse(String name, boolean isEdit) throws Exception;
    
    /**
     * Gets the ObjectOverlayControlPanel which contains the planar layers panel
     * @return Returns the planar layers panel
     */
    ObjectOverlayControlPanel getObjectOverlayControlPanel();

    /**
     * Gets the given template for the given file name
     * @param name The file name of the template
     * @return Returns the template
     */
    File getProjectTemplate(String name);
   
    /**
     * Gets all the templates for project window
     */
    File[] getProjectTemplates();
    
    /**
     * This method will add a list of runs to the given runGroup.
     */    
    void addRunNamesToRunGroup(String[] runNames, ProjectDeclaration runGroup);
   
    /**
     * Will check if selection is a Run (true) or Run Group (false) or Not-Valid (null).
     */
    Boolean isRunOrRunGroup(final String alias);
    
    /**
     * This method returns the Mapping Description.
     */
    String getMappingDescription();
        
    /**
     * This method is used to allow the catalog to recognize various Mobile Mapping systems.
     */
    boolean isMobileMapping();
       
    /**
     * Whether the current project is from an UAS mapping system
     */
    boolean isUASMapping();
   
    /**
     * Whether the current project is from an Indoor mapping system
     */
    boolean isIndoorMapping();
    
    /**
     * Whether the current project is from an Oblique Datatype
     */
    boolean isObliqueMapping();

    /**
     * Whether the current project is from a Terrestrial Scanning system
     */
    boolean isTerrestrialMapping();
    
    /**
     * This method returns whether the current project should show the "Include Overlays On Snapshots"
     */    
    boolean includeOverlaysOnSnapshots();
    
    /**
     * This method will return if another run or run-group can be open.
     * 
     * @param forOpen If true requested for opening, else requested to close.
     */
    boolean canOpenAnotherRunOrRunGroup(boolean forOpen);
        
    /**
     * This method will return if a run or run-group should be closed.
     * 
     * @param forClose If we want to know if a Run Group should be closed.
     */
    boolean canCloseRunOrRunGroup(boolean forClose);
    
    /**
     * This method will create a dialog, which handles all images in a Run-Group. 
     */    
    void createManageImagesAtConsolidation();
}
