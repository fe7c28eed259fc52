/*
 * Builds the upload panel when the extension is created, and adds the panel's sidebar panel to the
 * workspace sidebar when the extension is opened. The panel reaches the application and its
 * workspace through getApplication. Host actions are forwarded to the sidebar area together with
 * that same sidebar panel.
 */
package com.torvibex.app.ext.contextshare;

import com.torvibex.app.ext.contextshare.control.ContextShareUploadPanel;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

/**
 * Extension that puts the ContextShare upload panel into the workspace sidebar.
 */
public final class ContextShareExtension extends AbstractExtension {

	private Application application;
	private String extensionName;
	private ContextShareUploadPanel uploadPanel;

	@Override
	public void createExtension(Application application, I_Service networkService, String extensionName, String extensionLocation,
		int extensionID, DataKey dataKey, Properties extensionProperties) throws Exception {
		this.application = application;
		this.extensionName = extensionName;
		// The panel only gets this extension here; init creates its components later.
		uploadPanel = new ContextShareUploadPanel(this);
	}

	@Override
	public void openExtension() throws Exception {
		// init must run first, because it creates the content the sidebar panel is built from.
		uploadPanel.init();
		application.getWorkspace().getSidebarArea().addPanel(uploadPanel.getPluginPanelSidebar());
	}

	@Override
	public void closeExtension() throws Exception {
	}

	@Override
	public String getExtensionName() {
		return extensionName;
	}

	@Override
	public void saveToWorkspace(String host, DataKey dataKey) {
	}

	@Override
	public void loadFromWorkspace(String host, DataKey dataKey) {
	}

	@Override
	public Object getComponent(String componentID) {
		// No components are offered, whatever the id.
		return null;
	}

	@Override
	public void activateWizard(String wizardID) {
	}

	/**
	 * Passes the host action on to the sidebar area, together with this extension's sidebar panel.
	 */
	@Override
	public Object doAction(String host, Object... params) throws Exception {
		return DefaultSideBarArea.checkAction(host, application.getWorkspace(), uploadPanel.getPluginPanelSidebar());
	}

	@Override
	public Application getApplication() {
		return application;
	}
}
