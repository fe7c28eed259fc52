/*
 * Plugs the context insights feature into the host application. createExtension stores the
 * application, name, directory path and property key, and prints the properties when there are
 * any. openExtension then builds the preferences and control panels and registers them in the
 * workspace sidebar and preference panel. closeExtension closes the control panel. createExtension
 * must run before openExtension, because the workspace is reached through the stored application,
 * and the getters backed by the preferences panel return null until openExtension has run.
 */
package com.torvibex.app.ext.cc_insight;

import com.torvibex.app.ext.cc_insight.control.CCInsightPreferencesPanel;
import com.torvibex.app.ext.cc_insight.control.ControlPanel;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The implementation of an extension dedicated to context insights.
 */

public final class CCInsightExtension extends AbstractExtension {

	/**
	 * Set in createExtension; getWorkspace, getDesktop and getPreferenceManager go through it, so
	 * calling them earlier throws a NullPointerException.
	 */
	private Application application;
	private String extensionName;
	/**
	 * Kept as a string; getExtensionDirectory wraps it in a new File on each call.
	 */
	private String extensionDirectoryPath;
	/**
	 * May be null; createExtension prints it only when present.
	 */
	private DataKey properties;
	// Panels
	private ControlPanel controlPanel;
	private SideBarArea sidebarArea;
	private PluginPanel sidebarPanel;
	/**
	 * Null until openExtension; enabledPreferenceComponents, getContextInsightsDetectors and
	 * getDetectorsDirectory check it and do nothing or return null before then.
	 */
	private CCInsightPreferencesPanel preferencesPanel;
	private PluginPanel preferencePluginPanel;

	@Override
	public String getExtensionName() {
		return extensionName;
	}

	@Override
	public File getExtensionDirectory() {
		File file = new File(extensionDirectoryPath);

		return file;
	}

	/**
	 * The workspace save and load hooks, the wizard hook and the action entry point are empty
	 * here, and getComponent and doAction return null whatever they are given.
	 */
	@Override
	public void saveToWorkspace(String path, DataKey key) {
		// no function yet
	}

	@Override
	public void loadFromWorkspace(String path, DataKey key) {
		// no function yet
	}

	@Override
	public Object getComponent(String name) {
		// no function yet
		return null;
	}

	@Override
	public void activateWizard(String label) {
		// no function yet
	}

	@Override
	public Object doAction(String code, Object... params) throws Exception {
		// no function yet
		return null;
	}

	@Override
	public void createExtension(Application application, I_Service orbitService, String name, String directoryPath,
				       int version, DataKey props, Properties prop) throws Exception {
		this.application = application;
		this.extensionName = name;
		this.extensionDirectoryPath = directoryPath;
		this.properties = props;

		// The heading is printed even when props is null, and then nothing follows it.
		Message.print("CCInsightExtension", "The properties of the 'context insights' extension are : ");

		if (properties != null) {
			properties.print();
		}
	}

	@Override
	public void openExtension() throws Exception {
		// Control panel creation
		preferencesPanel = new CCInsightPreferencesPanel(this);
		controlPanel = new ControlPanel(this);
		// Needs createExtension to have set the application, since getWorkspace reads it.
		sidebarArea = getWorkspace().getSidebarArea();
		// The sidebar entry and the preference entry both use CC_INSIGHT_NAME as their label.
		sidebarPanel = new PluginPanel(this, controlPanel.getComponent())
				.setLabel(ControlPanel.CC_INSIGHT_NAME);

		// Add panels
		sidebarArea.addPanel(sidebarPanel);

		// The icon file name is looked up in the language settings, and "prefs_cc_insight.png" is
		// used when no entry is found.
		preferencePluginPanel = new PluginPanel(this, preferencesPanel.getComponent())
				.setShortLabel(ControlPanel.CC_INSIGHT_LABEL)
				.setLabel(ControlPanel.CC_INSIGHT_NAME)
				.setIcon(Resources.getImageIcon(
						Settings.getLanguage("cc_insight.preferences.icon", "prefs_cc_insight.png")));
		// The internal name is set apart from the visible labels.
		preferencePluginPanel.setInternName("context_insights");
		getWorkspace().getPreferencePanel().addPanel(preferencePluginPanel);
	}

	@Override
	public void closeExtension() throws Exception {
		// close the panels
		if (controlPanel != null) {
			// Skipped when openExtension never ran and controlPanel is still null.
			controlPanel.close();
		}
	}

	public Application getApplication() {
		return this.application;
	}

	public Workspace getWorkspace() {
		return getApplication().getWorkspace();
	}

	public UIFDesktop getDesktop() {
		return getApplication().getDesktop();
	}

	public DataKey getProperties() {
		return properties;
	}

	public PreferenceManager getPreferenceManager() {
		return getDesktop().getPreferenceManager();
	}

	/**
	 * Get available panorama extensions
	 */
	public IPanoramaExtension[] getPanoramaExtensions() {
		// Queries the stored application on each call; nothing is cached here.
		return PanoramaExtensionUtils.getPanoramaExtensions(application);
	}

	/**
	 * Enabled preference components
	 */
	public void enabledPreferenceComponents(boolean enabled) {
		if (preferencesPanel == null) {
			return;
		}

		preferencesPanel.enabledComponents(enabled);
	}

	/**
	 * Get context insights detectors from preference GUI
	 */
	public ArrayList<ContextInsightsDetector> getContextInsightsDetectors() {
		if (preferencesPanel == null) {
			// Callers must handle null, which means the preferences panel does not exist yet.
			return null;
		} 

		return preferencesPanel.getContextInsightsDetectors();
	}

	/** 
	 * Get the detectors directory
	 */
	public File getDetectorsDirectory() {
		if (preferencesPanel == null) {
			return null;
		}

		return preferencesPanel.getDetectorsDirectory();
	}

	/**
	 * Refresh the sidebar
	 */
	public void refreshSidebar(boolean refresh) {
		// Does nothing before openExtension has created the control panel.
		if (controlPanel != null) {
			controlPanel.refreshSidebar(refresh);
		}
	}
}
