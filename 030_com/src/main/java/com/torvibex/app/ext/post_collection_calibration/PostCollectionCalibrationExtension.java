/*
 * Adds a post collection calibration panel to the sidebar and keeps a calibration data type in
 * step with the project of the default panorama viewer. createExtension builds the ControlPanel
 * and puts its component in a PluginPanel on the sidebar. openExtension then registers this object
 * with the workspace, the panorama viewer and the mapping preferences. Project changes open or
 * close the data type, while viewer and sidebar events stop the panel's running functions. A
 * change of the default mapping extension moves every listener to the new viewer; the dataType and
 * panoramaViewer fields are the state these listeners share.
 */
package com.torvibex.app.ext.post_collection_calibration;

import com.torvibex.app.ext.mapping.client.MappingPreferencesListener;
import com.torvibex.app.ext.mapping.client.MappingPreferencesManager;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.datatype.PostCollectionCalibrationDataType;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

/**
 * This extension is to process the post collection calibration
 **/
public final class
PostCollectionCalibrationExtension extends AbstractExtension implements MappingPreferencesListener, IProjectListener,
		IViewerListener, SideBarAreaListener, WorkspaceElementListener{
	/**
	 * Set in createExtension; getWorkspace and the other desktop getters go through it, so they
	 * can only be used after createExtension has run.
	 */
	private Application application;
	private String extensionName;
	private String extensionVersion;
	private DataKey dataKey;
	private ControlPanel controlPanel;
	/**
	 * Null while no project is loaded or the project fails the processed-directory check, so every
	 * listener tests it before use.
	 */
	private PostCollectionCalibrationDataType dataType;
	
	private SideBarArea sideBarArea ;
	private PluginPanel pluginPanel;
	/**
	 * Filled lazily by getPanoramaViewer and cleared on a default mapping change, so it names the
	 * viewer this object listens to.
	 */
	private IPanoramaViewer panoramaViewer;
	
	public final String getExtensionName(){
		return this.extensionName;
	}
	
	@Override
	public final void saveToWorkspace(final String path, final DataKey dataKey){}
	
	@Override
	public final void loadFromWorkspace(final String path, final DataKey dataKey){}
	
	@Override
	public final Object getComponent(final String functionName) {return null;}
	
	@Override
	public final void activateWizard(final String wizardName){}

	@Override
	public final Object doAction(final String actionCommand, final Object... objects)throws Exception { return null;}
	
	@Override
	public final void createExtension(final Application application, final I_Service service, final String extensionName, final String extensionVersion, final int userLevel, final DataKey dataKey, final Properties properties)throws Exception {
		this.application = application;
		this.extensionName = extensionName;
		this.extensionVersion = extensionVersion;
		this.dataKey = dataKey;

		Message.print(PostCollectionCalibrationExtension.class.getSimpleName(), "The properties of the " +
				"'post collection calibration' extension are : ");
		if (dataKey != null){dataKey.print();}

		// The control panel must exist before the PluginPanel, which wraps its component.
		this.controlPanel = new ControlPanel(this);
		this.sideBarArea = this.getWorkspace().getSidebarArea();
		this.sideBarArea.addListener(this);
		this.pluginPanel = new PluginPanel(this, this.controlPanel.getComponent()).
				setLabel(ControlPanel.POST_COLLECTION_CALIBRATION_NAME);
		this.sideBarArea.addPanel(this.pluginPanel);
	}

	@Override
	public final void openExtension()throws Exception {
		// getPanoramaViewer caches the viewer here, so the identity test in changedProject later
		// matches the viewer these listeners were added to.
		this.getWorkspace().addElementListener(this);
		IPanoramaViewer panoramaViewer;
		if((panoramaViewer = this.getPanoramaViewer()) != null){
			Message.print(PostCollectionCalibrationExtension.class.getSimpleName(), "Panorama viewer found : "
					+ panoramaViewer.getMappingDescription());
			panoramaViewer.addProjectListener(this);
			panoramaViewer.addViewerListener(this);
		}
		MappingPreferencesManager.addMappingPreferencesListener(this);
	}

	@Override
	public final void closeExtension()throws Exception {}

	//-----------------------------------------------------------------------------
	// Get from workspace

	public final Application getApplication(){return this.application;}
	public final Workspace getWorkspace(){return this.getApplication().getWorkspace();}
	public final UIFDesktop getDesktop(){return this.getApplication().getDesktop();}
	public final DataSetList getDataSetList(){return this.getDesktop().getDataSetList();}
	public final boolean isView3D(){return this.getDesktop().isView3D();}
	public final PostCollectionCalibrationDataType getDataType(){return this.dataType;}

	public final MeasureManager getMeasureManager(){return this.getDesktop().getMeasureManager();}
	/**
	 * The lookup runs only while the field is null, so a null result is retried on the next call
	 * rather than cached.
	 */
	public final IPanoramaViewer getPanoramaViewer(){
		if(this.panoramaViewer == null){this.panoramaViewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(
				this.getApplication());}
		return this.panoramaViewer;
	}
	//-----------------------------------------------------------------------------
	// Check the states

	/**
	 * This method is to check if this panel is visible in the side bar.
	 * @return The visibility state.
	 */
	public final boolean isThisPanelVisibleInSidebar() {return this.controlPanel.getComponent().isShowing();}
	
	@Override
	public final void changedProject(final IPanoramaViewer iPanoramaViewer) {
		// Events from any other viewer are ignored, and so are all events while no viewer is
		// cached.
		if (this.panoramaViewer == iPanoramaViewer) {
			Project project;
			// There are three cases. With no project, the data type is dropped. A project that
			// passes checkProcessedDirectory gets a fresh data type. Otherwise a warning is
			// printed and the data type is dropped. In every case the previous data type is closed
			// first.
			if ((project = iPanoramaViewer.getProject()) == null){
				if (this.dataType != null) {
					this.dataType.close();
				}
				this.dataType = null;
			} else if (PostCollectionCalibrationDataType.checkProcessedDirectory(project)){
				if (this.dataType != null) {
					this.dataType.close();
				}
				this.dataType = new PostCollectionCalibrationDataType(this.controlPanel);
				this.dataType.open(iPanoramaViewer.getProjectDataType(), project);
			} else {
				Message.printWarning(PostCollectionCalibrationExtension.class.getSimpleName(),
						"Existing 'processed' directory with processed images.");
				if (this.dataType != null) {
					this.dataType.close();
				}
				this.dataType = null;
			}
			// Runs in all three cases so that the panel shows whether a data type now exists.
			this.controlPanel.setComponents();
		}
	}
	// -------------------------------
	// Viewer listener
	
	private static IPhotoViewer[] getPhotoViewers(final IPanoramaViewer iPanoramaViewer){
		// A missing viewer yields an empty array, so callers can pass it on without a null check.
		if(iPanoramaViewer == null) {return new IPhotoViewer[0];}
		int n;
		// A viewer reporting 3 photo viewers gives an array filled from indices 0, 1 and 2.
		final IPhotoViewer[] photoViewers = new IPhotoViewer[n = iPanoramaViewer.getPhotoViewerCount()];
		for(int i=0; i<n; ++i){photoViewers[i] = iPanoramaViewer.getPhotoViewer(i);}
		return photoViewers;
	}
	
	@Override
	public final void changedViewers(final IPanoramaViewer panoramaViewer) {
		if(this.dataType != null) {
			// Reads the cached field rather than the event argument, so the photo viewers always
			// come from the viewer this extension follows.
			final IPhotoViewer[] photoViewers = getPhotoViewers(this.panoramaViewer);
			// Running functions are stopped before the data type receives the new set of photo
			// viewers.
			this.controlPanel.stopFunctionsOfThisExtension();
			this.dataType.addPhotoViewers(photoViewers);
			this.controlPanel.refreshComponents();
		}
	}
	
	@Override
	public final void changedViewerMode(final IPanoramaViewer panoramaViewer, final IPhotoViewer photoViewer) {
		this.controlPanel.stopFunctionsOfThisExtension();
	}
	
	@Override
	public final void changedVisiblePanel(final SideBarArea sideBarArea, final PluginPanel panel, final boolean b) {
		// Showing or hiding any other panel stops the functions; events for this extension's own
		// panel leave them running, whatever the flag says.
		if (this.pluginPanel != panel) {
			this.controlPanel.stopFunctionsOfThisExtension();
		}
	}
	
	@Override
	public final void changedWorkspaceElement(final ToolWorkspace toolWorkspace, final String type, final String name) {
		// Only the "updateSideBar" change with the value "torvibex_tool" stops the functions.
		if (type.equals("updateSideBar") && name != null && name.equals("torvibex_tool")) {
			this.controlPanel.stopFunctionsOfThisExtension();
		}
	}
	
	public final void mappingPreferenceChanged(final String preferenceName){
		if (preferenceName.equals("DefaultExtension")){
			Message.print(PostCollectionCalibrationExtension.class.getSimpleName(), "Change primary mapping extension");
			// Listeners come off the old viewer before the field is cleared, so that viewer stops
			// calling back here.
			if (this.panoramaViewer != null){
				this.panoramaViewer.removeProjectListener(this);
				this.panoramaViewer.removeViewerListener(this);
			}
			this.panoramaViewer = null;
			// All state is torn down before the new lookup, so a failed lookup leaves no data type
			// and no viewer.
			this.controlPanel.stopFunctionsOfThisExtension();
			if (this.dataType != null){this.dataType.close();}
			this.dataType = null;
			
			final IPanoramaViewer panoramaViewer;
			if((panoramaViewer = this.getPanoramaViewer()) != null){
				Message.print(PostCollectionCalibrationExtension.class.getSimpleName(), "New panorama viewer found : "
						+ panoramaViewer.getMappingDescription());
				panoramaViewer.addProjectListener(this);
				panoramaViewer.addViewerListener(this);
				
				final Project project;
				if ((project = panoramaViewer.getProject()) != null) {
					// Unlike changedProject, a failing check prints no warning here, and the photo
					// viewers are passed through addPhotoViewers2.
					if (PostCollectionCalibrationDataType.checkProcessedDirectory(project)){
						this.dataType = new PostCollectionCalibrationDataType(this.controlPanel);
						this.dataType.open(panoramaViewer.getProjectDataType(), project);
						final IPhotoViewer[] photoViewers = getPhotoViewers(panoramaViewer);
						this.dataType.addPhotoViewers2(photoViewers);
						this.controlPanel.refreshComponents();
					}
				}
			}
			// Runs even when no new viewer or project was found, so the panel reflects the cleared
			// state.
			this.controlPanel.setComponents();
		}
	}
}
