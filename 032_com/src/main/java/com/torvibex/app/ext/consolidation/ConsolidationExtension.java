package com.torvibex.app.ext.consolidation;

import com.torvibex.app.ext.consolidation.control.ControlCenter;
import com.torvibex.app.ext.consolidation.publics.IConsolidationExtension;
import com.torvibex.app.ext.mapping.client.MappingPreferencesListener;
import com.torvibex.app.ext.mapping.client.MappingPreferencesManager;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.trajectory.publics.ITrajectoryExtension;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.Properties;

/**
 * Controller of the Consolidation extension.
 * <p>
 * This extension manages a panel in the sidebar of the main frame.
 * This panel is associated with a MoMA project (version 3) and allows
 * a acquisition session consolidation.
 * </p>
 */
public final class ConsolidationExtension extends AbstractExtension implements IConsolidationExtension,
                 MappingPreferencesListener, IProjectListener, SideBarAreaListener {
    
    /** Consolidation extension key */
    public static final String EXTENSION_NAME = "consolidation";

    private Application application;
    private String label;
    private String extensionPath;
    private LicenseRequest licenseRequest;
    private IPanoramaViewer panoramaViewer;
    private SideBarArea sidebarArea;
    private ToolAction menuAction;
    
    private ControlCenter controlCenter;
    private PluginPanel pluginPanel;
    
    
    /**
     * The menu action is built here, before createExtension, because the plugin panel copies its
     * settings from it there.
     */
    public ConsolidationExtension() {
        this.menuAction = ToolActionFactory.create("", "consolidation.menu",
                    "Consolidation", null, null);
    }
    
    
    @Override
    public String getExtensionName() {
        return EXTENSION_NAME;
    }

    
    @Override
    public void saveToWorkspace(String fileName, DataKey dk) {
    }

    @Override
    public void loadFromWorkspace(String fileName, DataKey dk) {
    }

    @Override
    public Object getComponent(String name) {
        return null;
    }

    @Override
    public void activateWizard(String name) {
    }

    @Override
    public Object doAction(String action, Object... args) throws Exception {
        return null;
    }

    @Override
    public void createExtension(Application application, I_Service service, String canonicalName,
                                String rootDirectory, int userLevel, DataKey dk,
                                Properties extensionProperties) throws Exception {

        this.application = application;
        this.label = canonicalName;
        this.extensionPath = rootDirectory;
        this.licenseRequest = new LicenseRequest("264", "Orbit Consolidation", null);
        // The control center is created before the plugin panel, because the panel's content is
        // the control center's component.
        this.controlCenter = new ControlCenter(this);
        this.pluginPanel = new PluginPanel(this, this.controlCenter.getComponent())
                  .copyFromAction(this.menuAction).setShortLabel(ControlCenter.CONSOLIDATION_NAME);
        // sidebarArea is only set here. isPluginPanelVisible, sidebarToFront and closeExtension
        // dereference it, so they require createExtension to have run first.
        this.sidebarArea = this.application.getWorkspace().getSidebarArea();
        this.sidebarArea.addPanel(this.pluginPanel);
        // The listener is registered after the panel is added, so changedVisiblePanel can match
        // events against pluginPanel.
        this.sidebarArea.addListener(this);
    }

    
    @Override
    public void openExtension() throws Exception {
        
        // Check if there is a primary mapping extension
        IPanoramaViewer panoramaViewer = this.getPanoramaViewer();
        // If no primary viewer exists yet, no project listener is registered here.
        // mappingPreferenceChanged registers one once a default extension is chosen.
        if(panoramaViewer != null) {
            Message.print("ConsolidationExtension", "Panorama viewer found : "+
                                          panoramaViewer.getMappingDescription());
            panoramaViewer.addProjectListener(this);
        }

        // Let each panorama viewer create its 'Manage images' consolidation support
        IPanoramaExtension[] pan = PanoramaExtensionUtils.getPanoramaExtensions(this.application);
        // Every panorama extension gets consolidation support for image management, not only the
        // primary one.
        for(int i=0; i<pan.length; i++) {
             IPanoramaViewer panv = pan[i].getPanoramaViewer();
             panv.createManageImagesAtConsolidation();
        }
        
        // Listen to mapping primary extension choice
        MappingPreferencesManager.addMappingPreferencesListener(this);
    }


    @Override
    public void closeExtension() throws Exception {
        // Remove all sidebar areas associated with this extension
        this.sidebarArea.removeAll(this);
    }

    /**
     * Returns the directory of the extension.
     * 
     * @return Directory of the extension.
     */
    public File getExtensionDirectory() {
        return new File(this.extensionPath);
    }
    
    /**
     * Returns the Orbit application.
     * 
     * @return Orbit application.
     */
    public Application getApplication() {
        return this.application;
    }

    /**
     * Returns the TorviBex desktop.
     * 
     * @return TorviBex desktop.
     */
    public UIFDesktop getDesktop() {
        return this.application.getDesktop();
    }
    

    /**
     * Returns the TorviBex workspace.
     * 
     * @return TorviBex workspace.
     */
    public Workspace getWorkspace() {
        return this.application.getWorkspace();
    }

    /**
     * Returns the task manager.
     * 
     * @return Task manager.
     */
    public TaskManager getTaskManager() {
        return getDesktop().getTaskManager();
    }

    
    /**
     * The viewer is resolved once and cached. mappingPreferenceChanged clears the cache so that
     * the next call resolves the new default. A null result is not cached, so each call retries
     * until a viewer exists.
     */
    @Override
    public IPanoramaViewer getPanoramaViewer() {
        if(this.panoramaViewer == null) 
            this.panoramaViewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(this.application);
        return this.panoramaViewer;
    }

    /**
     * Returns the MoMa run currently selected in the mapping extension
     * only if the open project is a version 3 run and not a group project.
     * 
     * @return MoMa run (version 3) opened with the primary mapping extension
     *         or null if no project opened, if it is a group project
     *         or if the version is not 3.
     */
    @Override
    public Project getMoMaRun() {

        // Get the panorama viewer
        IPanoramaViewer pan = this.getPanoramaViewer();
        if(pan == null) 
            return null;

        // Get the current project
        Project pro = pan.getProject();
        if(pro == null) 
            return null;
        
        // The version is tested before the group type here, while checkMoMaRun tests the group
        // type first. Both still accept exactly the same projects.
        if(!pro.isVersion3()) 
            return null;
        
        ProjectType type = pro.getType();
        if(type instanceof GroupProject)
            return null;
        
        return pro;
    }
    
    
    /**
     * Returns null exactly when getMoMaRun() returns a project, and otherwise a reason text. A
     * group project is reported as a group even when its version is not 3.
     */
    @Override
    public String checkMoMaRun() {
        // Get the panorama viewer
        IPanoramaViewer pan = this.getPanoramaViewer();
        if(pan == null) 
            return "No Mapping extension";

        // Get the current project
        Project pro = pan.getProject();
        if(pro == null) {
            return " No " + pan.getMappingDescription() + " Run selected";
        }
        
        ProjectType type = pro.getType();
        if(type instanceof GroupProject)
            return "No single " + pan.getMappingDescription() + " Run";
        
        if(!pro.isVersion3()) 
            return "Wrong version --> "+pro.getVersion();
         
        return null;
    }
    
    
    @Override
    public Project getMoMaRun(String folder) throws Exception {
        IPanoramaViewer pan = this.getPanoramaViewer();
        if(pan == null) 
            return null;
        
        return pan.getRun(folder);
    }

    
    @Override
    public Project openMoMaRun(ProjectDeclaration declaration) throws Exception {
        IPanoramaViewer pan = this.getPanoramaViewer();
        if(pan == null) 
            return null;
        
        // The declaration must be non-null here. It is only dereferenced once a viewer exists.
        return pan.openRun(declaration.getProjectFile(), true);
    }
    
    
    /**
     * Returns the trajectory extension if it exists (even if there is no trajectory files for the current MoMa run).
     * 
     * @return Trajectory extension or null.
     */
    public ITrajectoryExtension getTrajectoryExtension() {
        // Null when no trajectory extension is installed, in which case getAdjustments also
        // returns null.
        return this.application.findExtension(ITrajectoryExtension.class);
    }
    
    
    @Override
    public TAdjustments getAdjustments(ProjectDeclaration declaration) {
        ITrajectoryExtension tra = this.getTrajectoryExtension();
        if(tra == null) 
            return null;
        
        return tra.getAdjustments(declaration);
    }
    
    
    @Override
    public boolean isPluginPanelVisible() {
        // Get the visible panel in the sidebar
        PluginPanel plu = this.sidebarArea.getVisiblePanel();
        if(plu == null) 
            return false;
        
        // The panels are compared by identity, not by equality.
        if(plu == this.pluginPanel)
            return true;
        else
            return false;
    }
    
    
    /**
     * Fired when a visible panel changed in the sidebar area.
     * 
     * Refreshes the consolidation panel when this plugin panel is the changed one.
     * 
     * @param sidebar Sidebar with changed visible panel.
     * @param panel Visible plugin panel in the sidebar.
     * @param toRestore Restore flag given by the sidebar.
     */
    @Override
    public void changedVisiblePanel(SideBarArea sidebar, PluginPanel panel, boolean toRestore) {
        // Only a visibility change of this extension's own panel triggers a refresh. The toRestore
        // flag is not used.
        if(this.pluginPanel == panel) {
            this.controlCenter.setPanel();
        }
    }
    

    /**
     * Bring this sidebar panel to front for the declaration/status file.
     * 
     * @param declaration Declaration of the run to show; nothing is done if null.
     */
    @Override
    public void sidebarToFront(ProjectDeclaration declaration) {
        
        if(declaration == null)
            return;

        try {
            // Get the selected project declaration file of the current project
            String tablefileselected = declaration.getProjectFile();

            // Get the current MoMa run
            Project pro = getMoMaRun();
            // The current run is kept only when its project file path equals the declaration's as
            // an exact string. Two spellings of the same path cause a reopen.
            if(pro == null) {
                // Try to open the declaration
                pro = openMoMaRun(declaration);
            }
            else {
                // Check that the current project is the same as the declaration
                ProjectDeclaration dec = pro.getDeclaration();
                String tablefiletraj = dec.getProjectFile();
                if(!tablefiletraj.equals(tablefileselected)) {
                    pro = openMoMaRun(declaration);
                }
            }

            // If the run could not be opened, the sidebar is left as it is.
            if(pro == null) 
                return;
            
            // Check the visible panel in the sidebar
            PluginPanel plu = this.sidebarArea.getVisiblePanel();
            if(plu != this.pluginPanel) {
                this.sidebarArea.showPanel(this.pluginPanel);
            }
            
            return;
        }
        catch(Exception e) {
            // Exceptions from reading or opening the run are logged and not rethrown, so callers
            // see no failure.
            Message.printError("ConsolidationExtension", e, "Error while sidebar to the front");
        }
    }

    
    @Override
    public void changedProject(IPanoramaViewer panoramaViewer) {
        // Events from any viewer other than the cached one are ignored, for example from a viewer
        // still notifying after the primary extension changed.
        if(this.panoramaViewer == panoramaViewer) {
            this.controlCenter.setPanel();
        }
    }


    @Override
    public void mappingPreferenceChanged(String property) {
        // property must be non-null. Other preference names leave the listener and the cache
        // unchanged.
        if (property.equals("DefaultExtension")) {
            Message.print("ConsolidationExtension", "Change primary mapping extension");
            // Stop listening to the old panorama viewer
            if(this.panoramaViewer != null) {
                 // The old listener is removed before the cache is cleared, because once the
                 // reference is gone the old viewer could no longer be reached to remove it.
                 this.panoramaViewer.removeProjectListener(this);
            }
            
            this.panoramaViewer = null;
            
            // Check if there is a primary mapping extension
            IPanoramaViewer panoramaViewer = this.getPanoramaViewer();
            if(panoramaViewer != null) {
                Message.print("ConsolidationExtension", "New panorama viewer found : "+
                                              panoramaViewer.getMappingDescription());
                panoramaViewer.addProjectListener(this);
            }
            
            // Refresh the consolidation panel
            this.controlCenter.setPanel();
        }
    }

}
