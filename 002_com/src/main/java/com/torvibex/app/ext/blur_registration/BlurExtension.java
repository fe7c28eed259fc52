package com.torvibex.app.ext.blur_registration;

import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

/**
 * createExtension() builds both panels, openExtension() adds them to the workspace and
 * closeExtension() removes them again.
 */
public final class BlurExtension extends AbstractExtension {
	
    private Application application;
    private String extensionName;
    private String extensionDescription;
    private DataKey configuration;
    private BlurSideBar sideBar;
    private PluginPanel sideBarPanel;
    private BlurTab tab;
    private PluginPanel tabPanel;

    /**
     * creates the extension. set the extension name and id
     */
    @Override
    public final void createExtension (final Application application,  final I_Service orbitjmsService,
    						final String name, final String extensionId, final int userLevel, 
    						final DataKey configuration, final Properties properties) throws Exception {
        this.application = application;
        this.extensionName = name;
        // The extension id is kept in the description field.
        this.extensionDescription = extensionId;
        this.configuration = configuration;
        Message.print ("BlurExtension","Blur registration config is:");
        // Prints the whole configuration to the message output.
        configuration.print ();
        
        // The side bar and tab receive this extension, so application and configuration are
        // assigned above, before they are built.
        this.sideBar = new BlurSideBar (this);
        this.sideBarPanel = new PluginPanel (this, this.sideBar.getPanel ());
        this.sideBarPanel.setLabel (Settings.getLanguage ("blur.registration.sidebar.title", "Blur Registration"));
        
        this.tab = new BlurTab (this);
        this.tabPanel = new PluginPanel (this, this.tab.getPanel ());
        this.tabPanel.setLabel (Settings.getLanguage ("blur.registration.tab.title", "Blur Registration"));
    }
    
    /**
     * Get the side-bar object.
     * @return The sidebar object.
     */
    final BlurSideBar getSideBar () {
    	return this.sideBar;
    }
    
    /**
     * Get the main tab object.
     * @return The tab object.
     */
    final BlurTab getTab () {
    	return this.tab;
    }
    
    /**
     * Check whether the tab panel is now showing.
     * @return true if it is.
     */
    final boolean isTabPanelShowing () {
    	return this.application.getWorkspace ().getTabArea ().isShowingPanel (this.tabPanel);
    }

    /**
     * Show the tab panel, unless it is already showing.
     */
    final void showTabPanel () {
    	// Guard so a panel already showing is not shown again.
    	if (this.application.getWorkspace ().getTabArea ().isShowingPanel (this.tabPanel))
    		return;
		this.application.getWorkspace ().getTabArea ().showPanel (this.tabPanel);
    }

    /**
     * Add the panels to the workspace.
     */
    @Override
    public final void openExtension() throws Exception {
    	// The panels come from createExtension(), which must run first. The tab must be added
    	// before showTabPanel() can show it.
    	this.application.getWorkspace ().getSidebarArea ().addPanel (this.sideBarPanel);
    	this.application.getWorkspace ().getTabArea ().addPanel (this.tabPanel);
    	
    	// Show the tab panel at the start.
    	showTabPanel ();
    }

    /**
     * Remove the panels from the workspace.
     */
    @Override
    public final void closeExtension() throws Exception {
    	this.application.getWorkspace ().getSidebarArea ().removePanel (this.sideBarPanel);
    	this.application.getWorkspace ().getTabArea ().removePanel (this.tabPanel);
    }

    /**
     * is called when the application ask for the extension name
     * @return extension name
     */
    @Override
    public final String getExtensionName() {
        return this.extensionName;
    }

    /**
     * Nothing is saved to or loaded from the workspace; both methods do nothing.
     */
    @Override
    public final void saveToWorkspace(final String path, final DataKey setting) {
    }

    @Override
    public final void loadFromWorkspace(final String path, final DataKey setting) {
    }

    @Override
    public final Object getComponent(final String key) {
        // No components are exposed by key; always returns null.
        return null;
    }

    @Override
    public final void activateWizard(final String id) {
    }

    @Override
    public final Object doAction(final String action, final Object... args) throws Exception {
        // No actions are supported; always returns null.
        return null;
    }

    /**
     * return the application instance
     * @return Application
     */
    @Override
    public final Application getApplication() {
        return this.application;
    }

    /**
     * return the application desktop instance
     * @return the application desktop
     */
    @Override
    public final UIFDesktop getDesktop() {
        return this.application.getDesktop();
    }

    public final DataKey getConfiguration() {
        return this.configuration;
    }
}
