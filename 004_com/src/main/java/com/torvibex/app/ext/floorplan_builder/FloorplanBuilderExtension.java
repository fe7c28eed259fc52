package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseRequest;

import java.util.Properties;

/**
 * The Class FloorplanBuilderExtension.
 */
public final class FloorplanBuilderExtension extends AbstractExtension implements AppExtension, ToolAction.Listener, WorkspaceElementListener {
	
	/** Application. */
	private Application application;

	/** Service. */
	private I_Service service;

	/** Extension name. */
	private String extensionName;

	/** Title. */
	private String title;

	/** Order. */
	private int order;

	/** Data key. */
	private DataKey dataKey;
	
	/** The side bar. */
	private FloorplanBuilderSideBar sideBar;
	
	/** The plugin panel. */
	private PluginPanel pluginPanel;
	
	/** The license request. */
	private LicenseRequest licenseRequest;

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#createExtension(com.torvibex.app.framework.Application, com.torvibex.tool.network.I_Service, java.lang.String, java.lang.String, int, com.torvibex.tool.datakey.DataKey, java.util.Properties)
	 */
	public final void createExtension(Application application, I_Service service, String extensionName, String title, int order, DataKey dataKey, Properties includedProperties) throws Exception {
		// Only stores the arguments and builds the sidebar. Nothing is shown in the workspace
		// until openExtension adds the panel.
		this.application = application;
		this.service = service;
		this.extensionName = extensionName;
		this.title = title;
		this.order = order;
		this.dataKey = dataKey;
		
		licenseRequest = new LicenseRequest("266", "Floorplan Builder", null);
		
		// The side bar must exist before the plugin panel, because the panel wraps
		// sideBar.getPanel().
		sideBar = new FloorplanBuilderSideBar(this);
		pluginPanel = new PluginPanel(this, sideBar.getPanel());
		pluginPanel.setLabel(Settings.getLanguage("floorplan.sidebar.title", "Floorplan Builder"));
	}

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#openExtension()
	 */
	public final void openExtension() throws Exception {
		// The panel is added before the element listener is registered, so
		// sideBar.enableComponents() can only be reached once the panel is in the sidebar area.
		getWorkspace().getSidebarArea().addPanel(pluginPanel);

		getWorkspace().addElementListener(this);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#closeExtension()
	 */
	public final void closeExtension() throws Exception {
		// This removes only the sidebar panel. The element listener registered in openExtension is
		// left as it is.
		getWorkspace().getSidebarArea().removePanel(pluginPanel);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#getExtensionName()
	 */
	public final String getExtensionName() {
		return extensionName;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#loadFromWorkspace(java.lang.String, com.torvibex.tool.datakey.DataKey)
	 */
	public final void loadFromWorkspace(String name, DataKey datakey) {
	}

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#saveToWorkspace(java.lang.String, com.torvibex.tool.datakey.DataKey)
	 */
	public final void saveToWorkspace(String name, DataKey datakey) {
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#getComponent(java.lang.String)
	 */
	public final Object getComponent(String componentName) {
		// No named components are exposed, so every name gives null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.app.framework.AppExtension#activateWizard(java.lang.String)
	 */
	public final void activateWizard(String wizardClass) {
		
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.action.ToolAction.Listener#actionPerformed(com.torvibex.tool.action.ToolAction)
	 */
	public final void actionPerformed(ToolAction action) {
		
	}
	
	/**
	 * Gets the application.
	 * 
	 * @return the application
	 */
	public final Application getApplication() {
		// This is null until createExtension runs, so getDesktop, getWorkspace and getViewer3D
		// must not be called before then.
		return application;
	}
	
	/**
	 * Gets the desktop.
	 * 
	 * @return the desktop
	 */
	public final UIFDesktop getDesktop() {
		return getApplication().getDesktop();
	}

	/**
	 * Gets the workspace.
	 * 
	 * @return the workspace
	 */
	public final Workspace getWorkspace() {
		return getApplication().getWorkspace();
	}
	
	/**
	 * Gets the Viewer3D.
	 * 
	 * @return the 3D viewer, or null when not in 3D mode
	 */
	public final Viewer getViewer3D() {
		// Callers must check for null. The 3D viewer component is only asked for while the desktop
		// is in 3D view.
		if (getDesktop().isView3D())
			return getDesktop().getViewerComponent3D().getViewer();
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.tool.application.WorkspaceElementListener#changedWorkspaceElement(com.torvibex.tool.application.ToolWorkspace, java.lang.String, java.lang.String)
	 */
	public final void changedWorkspaceElement(ToolWorkspace workspace, String type, String name) {
		// Only visibility changes of the 2D or 3D map element re-enable the sidebar. The name may
		// be null, but the type must not be null, or equals throws.
		if(type.equals("setElementVisible") && name!=null && (name.equals("torvibex_map3D")||name.equals("torvibex_map"))) {
			sideBar.enableComponents();
		}
	}
}
