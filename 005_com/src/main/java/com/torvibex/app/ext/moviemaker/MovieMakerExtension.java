/*
 * Adds a "Movie Maker" entry to the host application and opens a HUD dialog holding the
 * ControlPanel for flights and video export. createExtension must run first, because it sets the
 * application, the dialog and the control panel that every later callback uses. The entry is a
 * toolbar button when the application supplies a toolbar, and a sidebar plugin panel otherwise. A
 * properties.ini file in the base directory decides whether getSpatialViewer returns the 3D viewer
 * or searches for a 2D map viewer. Once opened, the extension listens to the "mobile" panorama
 * viewer and refreshes the control panel when its viewers change.
 */
package com.torvibex.app.ext.moviemaker;

import com.torvibex.app.ext.moviemaker.control.ControlPanel;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** 
 * An application extension for creating fly-through movies and exporting video
 */
public final class MovieMakerExtension extends AbstractExtension implements IViewerListener, ToolAction.Listener, ActionListener {
	private Application application;
	private String id, baseDir;
	private ToolAction action;
	private JButton button;
	private ControlPanel controlPanel;
	private IPanoramaViewer panoramaViewer;
	private JDialog dialog;
    /**
     * Set once in createExtension and read on each getSpatialViewer call to choose between the 3D
     * and 2D viewer paths.
     */
    private boolean use3DMap;
	
	/** Returns an instance of this extension */
	public MovieMakerExtension() {}
	
	@Override
	public String getExtensionName() {
		return "FlyThrough";
	}
	
	@Override
    public Object getComponent(String idComponent) {
		return null;
	}

	@Override
	public void activateWizard(String arg0) {}
	
	@Override
	public Object doAction(String action, Object... parameters) throws Exception {
		return null;
	}

	@Override
	public void createExtension(Application application, final I_Service service,
			final String id, final String baseDir, int userLevel, final DataKey dataKey, Properties properties) throws Exception {
		this.application = application;
		this.id = id;
		this.baseDir = baseDir;
        // baseDir must be assigned before this call, because check3DMapProperty builds the
        // properties file path from it.
        use3DMap = check3DMapProperty();
        Message.print("MovieMakerExtension", "Use 3D-map viewer : " + use3DMap);
		
		// The extension registers itself as listener, and actionPerformed(ToolAction) opens the
		// dialog only when the action is this exact instance.
		this.action = ToolAction.create("", "ext.flythrough.open", "Movie Maker", null, this);
		this.button = action.createButton();

		// Created before the dialog because its component becomes the dialog's content.
		this.controlPanel = new ControlPanel(this);
				
		dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, Components.getParentFrame(application.getContainer()));
		dialog.setTitle(Settings.getLanguage("ext.flythrough.dialog.title", "Flight and Video Export"));
		dialog.getContentPane().add(controlPanel.getComponent());
		dialog.setSize(320, 500);
		
		// A null toolbar means the application has no toolbar, so the control panel is added to
		// the workspace sidebar instead of a button.
		final JPanel toolBar = (JPanel) application.doAction("GetToolBar");
		if (toolBar != null) { 
			toolBar.add(button, HorizontalLayout.place(20));	
		} 
		else {
			final PluginPanel plugin = new PluginPanel(this, controlPanel.getComponent()).copyFromAction(action).setShortLabel(Settings.getLanguage("ext.flythrough.username", "Movie Maker"));			
			application.getWorkspace().getSidebarArea().addPanel(plugin);
		}
	}

	@Override
	public void loadFromWorkspace(String name, DataKey key) {}

	@Override
	public void openExtension() throws Exception {
		// The panorama viewer is looked up only on the first open and then cached, but the
		// listener is added again on every call.
		if (panoramaViewer == null)
			panoramaViewer = PanoramaExtensionUtils.getPanoramaViewer(application, "mobile");

		if (panoramaViewer != null) 
			panoramaViewer.addViewerListener(this);
	}

	@Override
	public void saveToWorkspace(String name, DataKey key) {}

	@Override
	public void closeExtension() throws Exception {}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog opens only for events from this extension's own button.
		if (e.getSource() == button) 
			dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ToolAction action) {
		if (action == this.action) 
			dialog.setVisible(true);
	}
	
    /**
     * Check the 'properties.ini' file. Returns true only if the file exists and contains a 
     * property "Use3DMap" whose value is not "false". Any other case returns false.
     */
    private boolean check3DMapProperty() {
        try {
            // File(parent, child) resolves the leading slash inside baseDir, giving
            // baseDir/properties.ini.
            File propFile = new File(baseDir, "/properties.ini");
            Message.print("MovieMakerExtension", "Using Map-3D? Check properties file '" + propFile.getPath() + "'");
            if (!propFile.exists()) 
                return false;
            
            
            Properties properties = Resources.getProperties(propFile.getPath());            
            if (properties == null) return false;
            
            String val = properties.getProperty("Use3DMap");
            if (val == null) return false;            

            // The comparison ignores case, so "FALSE" also disables the 3D map, while any other
            // text such as "yes" or "0" enables it.
            if (val.equalsIgnoreCase("false"))
                return false;
            
            return true;
        }
        catch (Exception e) {
            // Any failure while reading the file falls back to the 2D map, so extension creation
            // goes on.
            Message.printError("MovieMakerExtension", e, "Error while check property 'Use3DMap'");      
            return false;      
        }
    }
    
	/** 
     * Returns a valid (2D or 3D) spatial viewer
     */
    public Viewer getSpatialViewer() {
        // 3D-map case:
        if (use3DMap) 
            return application.getDesktop().getViewerComponent3D().getViewer();
        
        // 2D-map case:
        ToolAppExtension[] exts = application.listExtensions();
        // Extensions are scanned in list order, and the first one whose ViewerGroup holds at least
        // one map viewer wins.
        for (ToolAppExtension ext : exts) {
            ViewerGroup viewerGroup = (ViewerGroup) ext.getComponent("ViewerGroup");
            if (viewerGroup != null) {
                MapViewer[] mapViewers = viewerGroup.getViewers();
                if (mapViewers.length > 0) {
                    return (Viewer) mapViewers[0];
                }
            }
        }        
        
        // Last chance...
        try {
            // Used only when no extension exposes a non-empty ViewerGroup, and any exception from
            // the action is turned into a null result.
            return (Viewer) application.doAction("GetViewer");
        } 
        catch (Exception e) {
            Message.printError("MovieMakerExtension", e, "Error while getting spatial viewer");
            return null;
        }        
        
    }        
       
    @Override
    public void changedViewers(IPanoramaViewer panoramaViewer) {
        // Relies on createExtension having built controlPanel before the listener was registered
        // in openExtension.
        controlPanel.refreshPanel();
    }

    @Override
    public void changedViewerMode(IPanoramaViewer iPanoramaViewer, IPhotoViewer photoViewer) {}    
    
}
