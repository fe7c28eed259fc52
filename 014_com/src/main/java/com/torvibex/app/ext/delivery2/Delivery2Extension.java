/*
 * Plugs the delivery feature into the host application. createExtension stores the application, ID
 * and install path, resolves a per-user data folder, builds the ControlCenter and wraps its
 * component in a sidebar PluginPanel; openExtension later attaches the control center's listeners.
 * The rest is a facade. Panorama lookups go either to the structure panorama viewer held by the
 * control center or to every panorama extension of the application. Delivery run and run-group
 * lists are delegated to the control center. Data-type change listeners are kept here and notified
 * in the order they were added.
 */
package com.torvibex.app.ext.delivery2;

import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.publics.IChangeDataTypeListener2;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Delivery extension for the TorviBex application.
 *
 */
public final class Delivery2Extension extends AbstractExtension implements SideBarAreaListener {
    /**
     * Set by createExtension; getDesktop, getWorkspace and getPanoramaExtensions all read it, so
     * they depend on that call having run.
     */
    private Application application;
    private String id;
    /**
     * Install path passed to createExtension; getExtensionDirectory turns it into a new File on
     * each call.
     */
    private String directory;
    private LicenseRequest licenseRequest;

    private SideBarArea sideBarArea;
    private ToolAction menuAction;
    
    private ControlCenter controlCenter;
    private PluginPanel pluginPanel;
    
    /**
     * Per-user data folder named after getExtensionName, under the user data path; stays null when
     * that path is absent or the folder can't be created.
     */
    private File deliveryDirectory;
    
    /**
     * Latches to true the first time the plugin panel's visibility changes, so
     * controlCenter.setPanels(false) runs at most once.
     */
    private boolean panelsHidden;
    
    /**
     * Created in createExtension, so add and remove calls must come after it.
     */
    private ArrayList<IChangeDataTypeListener2> changeDataTypeListeners;

    /**
     * Delivery extension for the TorviBex application.
     */
    public Delivery2Extension() {
        // Built in the constructor so it already exists when createExtension copies from it into
        // the plugin panel.
        menuAction = ToolActionFactory.create("", "delivery.menu", "Delivery", null, null);
    }
    
    @Override
    public String getExtensionName() {
        // Also the folder name used under the user data path by createExtension and
        // getPathDirectory, so changing it moves where delivery data is looked up.
        return "delivery";
    }

    @Override
    public void saveToWorkspace(String id, DataKey settings) {
        // Nothing there
    }

    @Override
    public void loadFromWorkspace(String id, DataKey settings) {
        // Nothing there
    }

    @Override
    public Object getComponent(String key) {
        // Nothing there
    	return null;
    }

    @Override
    public void activateWizard(String key) {
        // Nothing there
    }

    @Override
    public Object doAction(String key,
                           Object... params) throws Exception {
        // Nothing there
    	return null;
    }
    
    @Override
    public final void createExtension(final Application application,
                                      I_Service service,
                                      String extensionID,
                                      String path,
                                      int version,
                                      DataKey settings,
                                      Properties xmlProperties) throws Exception {
        this.application = application;
        this.id = extensionID;
        this.directory = path;

        this.licenseRequest = new LicenseRequest(
            "277",
            "Orbit Delivery",
            null);
        
        changeDataTypeListeners = new ArrayList<IChangeDataTypeListener2>();

        File userDataPath;
        // Settings resolves the meta mapping; if the resulting user data folder doesn't exist,
        // nothing is created and deliveryDirectory stays null.
        if ((userDataPath = new File(Settings.replaceMetaMappings("<USERDATAPATH>"))).exists()) {
        	File deliveryDataPath;
        	// mkdir makes only this last level; an existing folder is reused as is, and a new one
        	// is kept only if mkdir reports success.
        	if (! (deliveryDataPath = new File(userDataPath, getExtensionName())).exists()) {
        		boolean created;
        		if ((created = deliveryDataPath.mkdir())) {
        			deliveryDirectory = deliveryDataPath;
        		}
       		} else {
       			deliveryDirectory = deliveryDataPath;
       		}
        }
        
        // Control center
        controlCenter = new ControlCenter(this);
        
        // Plugin panel
        pluginPanel = new PluginPanel(this, controlCenter.getComponent()).
           copyFromAction(menuAction).
           setShortLabel(ControlCenter.DELIVERY_NAME);
        
        // Ajout du panneau
    	sideBarArea = getWorkspace().getSidebarArea();
    	sideBarArea.addPanel(pluginPanel);
    	// The control center was built first because the panel wraps its component; this
    	// registration routes sidebar visibility changes to changedVisiblePanel, and
    	// closeExtension calls removeAll(this) on the same area.
    	sideBarArea.addListener(this);
    }

    /**
     * Must follow createExtension, since it dereferences the controlCenter built there.
     */
    @Override
    public void openExtension() throws Exception {
    	// Add listeners to control center
    	controlCenter.addListeners();
    }
    
    @Override
    public void closeExtension() throws Exception {
    	sideBarArea.removeAll(this);
    }

    
    /**
     * Get delivery extension directory.
     * @return Where is installed the extension.
     */
    @Override
    public File getExtensionDirectory() {
        return new File(directory);
    }
    
	/**
	 * Obtient l'Application courante.
	 */
	public Application getApplication() {
		return application;
	}
	
	/**
	 * Obtient le Bureau d'Orbisgis.
	 */
	public UIFDesktop getDesktop() {
		return getApplication().getDesktop();
	}	
	
	/**
	 * Obtient le Workspace.
	 */
	public Workspace getWorkspace() {
		return getApplication().getWorkspace();
	}

    /**
     * Get View Definition 2D
     */
    public ViewDefinition getViewDefinition() {
    	return getDesktop().getViewportComponent2D().getViewDefinition();
    }

    /**
     * Get View Definition 3D
     */
    public ViewDefinition getViewDefinition3D() {
    	return getDesktop().getViewerComponent3D().getViewDefinition();
    }
    
    /**
     * Get delivery data path.
     */
    public File getDeliveryDirectory() {
    	return deliveryDirectory;
    }
    
    /**
     * Get task manager
     */
    public TaskManager getTaskManager() {
    	return getDesktop().getTaskManager();
    }
    
    /**
     * Get path directory (created if missing)
     */
	public File getPathDirectory() {
		String strPath;
		
		// Rebuilds '<USERDATAPATH>/' + extension name + '/path' and resolves it on every call,
		// independently of deliveryDirectory.
		strPath = "<USERDATAPATH>/" + getExtensionName() + "/path";

		File path;		
		if ( ! (path = new File(Settings.replaceMetaMappings(strPath))).exists()) {
			// mkdir creates only the last folder, so if the delivery folder itself is missing this
			// fails, is logged, and the method returns null.
			boolean create = path.mkdir();
			Message.print("Delivery2Extension", "Create path directory '" + path.getPath() + "' : Created? " + create);
			if ( ! create) return null;
		}
		
		return path;
	}
    
    /**
     * Get open structure panorama viewer
     */
    public IPanoramaViewer getStructurePanoramaViewer() {
    	// Null-safe before createExtension; the lookups that use the structure viewer return null,
    	// or an empty array, when it's absent.
    	if (controlCenter == null) return null;
    	return controlCenter.getStructurePanoramaViewer();
    }
  
    /**
     * Get height adjustment mobile-mapping
     */
    public double getHeightAdjustment(double z) {
    	// The viewer passed on is null when no structure viewer is open; MoMaDataType decides what
    	// that yields.
    	return MoMaDataType.getHeightAdjustment(getStructurePanoramaViewer(), z);
    }	
    
    /**
     * Get opened project in the structure panorama viewer
     * @return null if structure panorama viewer is closed
     *         null if project is not open
     */
    public Project getOpenProject() throws Exception {
    	IPanoramaViewer panoramaViewer;
    	if ((panoramaViewer = getStructurePanoramaViewer()) == null) return null;
    	return panoramaViewer.getProject();
    }    
 
    
    /**
     * Find run-group from a panorama viewer
     * @return null if not found
     */
    public ProjectDeclaration findRunGroup(String name) throws Exception {
    	IPanoramaViewer panoramaViewer;
    	if ((panoramaViewer  = getStructurePanoramaViewer()) == null) return null;
    	// Unlike getRunGroup(ProjectDeclaration), only the structure viewer is searched, and by
    	// name.
    	return panoramaViewer.findProject(name);
    }
    
    /**
     * Find run from a panorama viewer
     * @return null if not found
     */
    public ProjectDeclaration findRun(String name) throws Exception {
    	IPanoramaViewer panoramaViewer;
    	if ((panoramaViewer = getStructurePanoramaViewer()) == null) return null;
    	return  panoramaViewer.findRun(name);
    }    

    /**
     * Get run from panorama
     */
    public Project getRun(String name) {
    	try {
        	IPanoramaViewer panoramaViewer;
        	if ((panoramaViewer = getStructurePanoramaViewer()) == null) return null;
    		return panoramaViewer.getRun(name);
    	} catch (Exception e) {
			// Any lookup failure is logged and reported as null, so callers can't tell an error
			// from a missing run.
			Message.printError("Delivery2Extension", e, "Error while get run from panorama");
    	}
    	return null;
    }

    /**
     * Get run from panorama
     */
    public Project getRun(ProjectDeclaration declaration) {
    	try {
	        IPanoramaExtension[] panoramaExtensions = getPanoramaExtensions();
	        // Extensions are tried in the order getPanoramaExtensions returns them, skipping those
	        // with no open viewer, and the first non-null run wins. Example: with A (no viewer), B
	        // (run absent) and C (run present), C's run is returned.
	        for (int i=0; i<panoramaExtensions.length; i++) {
		        Project run;
	        	IPanoramaViewer panoramaViewer = panoramaExtensions[i].getPanoramaViewer();
	        	if (panoramaViewer != null && (run = panoramaViewer.getRun(declaration.getProjectFile())) != null) return run;
	        }
    	} catch (Exception e) {
			Message.printError("Delivery2Extension", e, "Error while get run from panoramas");
    	}
    	return null;
    }
    
    /**
     * Get run group from panorama
     */
    public Project getRunGroup(ProjectDeclaration declaration) {
    	try {
	        IPanoramaExtension[] panoramaExtensions = getPanoramaExtensions();
	        // Same search as getRun(ProjectDeclaration), but through getProject on the
	        // declaration's project file.
	        for (int i=0; i<panoramaExtensions.length; i++) {
		        Project runGroup;
	        	IPanoramaViewer panoramaViewer = panoramaExtensions[i].getPanoramaViewer();
	        	if (panoramaViewer != null && (runGroup = panoramaViewer.getProject(declaration.getProjectFile())) != null) return runGroup;
	        }
    	} catch (Exception e) {
			Message.printError("Delivery2Extension", e, "Error while get run-group from panoramas");
    	}
    	return null;
    }

    /**
     * Get runs for a run-group
     */
    public Project[] getRuns(ProjectDeclaration declaration) throws Exception {
    	// Returns an empty array, never null, when the declaration is null, no structure viewer is
    	// open, or that viewer has no project for the declaration's file.
    	if (declaration == null) return new Project[0];
    	IPanoramaViewer structurePanoramaViewer;
    	if ((structurePanoramaViewer = getStructurePanoramaViewer()) == null) return new Project[0];
    	Project runGroup;
    	if ((runGroup = structurePanoramaViewer.getProject(declaration.getProjectFile())) == null) return new Project[0];
    	GroupProject groupProject;
    	// The project's type is cast to GroupProject, so a project of another type throws
    	// ClassCastException here rather than returning an empty array.
    	return (groupProject = (GroupProject)runGroup.getType()).getRuns();
    }
    
    /**
     * Get panorama extensions
     */
    public IPanoramaExtension[] getPanoramaExtensions() {
    	return PanoramaExtensionUtils.getPanoramaExtensions(application);
    }
    
    /**
     * Return true if corresponding run is in list
     */
    public boolean isDeliveryRun(String name) {
    	// This and the list methods below delegate straight to controlCenter with no null check,
    	// unlike getStructurePanoramaViewer.
    	return controlCenter.isDeliveryRun(name);
    }
    
    /**
     * Add declaration to list
     */
    public void addDeliveryRun(ProjectDeclaration declaration) {
    	controlCenter.addDeliveryRun(declaration);
    }
    
    /**
     * Remove declaration from list
     */
    public void removeDeliveryRun(ProjectDeclaration declaration) {
    	controlCenter.removeDeliveryRun(declaration);
    }

    /**
     * Return true if corresponding run-group is in list
     */
    public boolean isDeliveryRunGroup(String name) {
    	return controlCenter.isDeliveryRunGroup(name);
    }

    /**
     * Add declaration group to list
     */
    public void addDeliveryRunGroup(ProjectDeclaration declaration) {
    	controlCenter.addDeliveryRunGroup(declaration);
    }
    
    /**
     * Remove declaration group to list
     */
    public void removeDeliveryRunGroup(ProjectDeclaration declaration) {
    	controlCenter.removeDeliveryRunGroup(declaration);
    }    
        
    /**
     * Remove all runs and runs group
     */
    public void clearDeliveryLists() {
    	controlCenter.clearDeliveryLists();
    }
    
    /**
     * Has runs in list
     */
    public boolean hasDeliveryLists() {
    	return controlCenter.hasDeliveryLists();
    }
    
    /**
     * Has delivery data type selected
     */
    public boolean hasDeliveryDataType() {
    	return controlCenter.hasDeliveryDataType();
    }

	@Override
	public void changedVisiblePanel(SideBarArea area, PluginPanel panel, boolean visible) {
		// Reacts only to this extension's panel, whatever the visible flag, and only once, because
		// panelsHidden is never reset here.
		if ((pluginPanel == panel) && ! panelsHidden) {
            panelsHidden = true;
            controlCenter.setPanels(false);
		}
	}
	

	/**
	 * Add a data type change listener
	 */
	public void addChangeDataTypeListener(IChangeDataTypeListener2 listener) {
		changeDataTypeListeners.add(listener);
	}

	/**
	 * Remove a data type change listener
	 */
	public void removeChangeDataTypeListener(IChangeDataTypeListener2 listener) {
		changeDataTypeListeners.remove(listener);
	}
	
	/**
	 * Inform all data type change listeners
	 */
	public void informChangeDataTypeListeners(boolean change) {
		IChangeDataTypeListener2 listener;
		// Iterates over a snapshot so a listener may add or remove listeners while being notified
		// without a ConcurrentModificationException; such changes apply from the next call.
		IChangeDataTypeListener2[] listeners = changeDataTypeListeners.toArray(new IChangeDataTypeListener2[] {});
		for(int i=0; i<listeners.length; i++) {
			listener = listeners[i];
			listener.changeDataType2(change);
		}
	}
}
