/*
 * Builds a two-tab page that holds connection and driver editors for the shared JDSAConfiguration.
 * The page registers as a listener on that configuration and loads it the first time it is needed.
 * After that, every data source or driver add, delete or update saves the whole configuration at
 * once, so there is no separate apply step. Errors while loading or saving are printed through
 * Message.printError rather than thrown.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.toolx.jdsa.I_JDSAConfigurationListener;
import com.torvibex.toolx.jdsa.JDSAConfiguration;
import com.torvibex.toolx.jdsa.editor.DataSourcePanel;
import com.torvibex.toolx.jdsa.editor.DriverPanel;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Preferences panel for the JDSA tool-x.
 */
public class PreferencesOfJDSA implements I_JDSAConfigurationListener {
	private OTabPanel tabPanel;
	private DriverPanel driverPanel;
	private DataSourcePanel dataSourcePanel;
		
	/**
	 * Creates a Preferences for the JDSA tool-x
	 */
	public PreferencesOfJDSA() {
		driverPanel=new DriverPanel();
		dataSourcePanel=new DataSourcePanel();
		tabPanel=new OTabPanel();
		tabPanel.add(Settings.getLanguage("torvibex.preferences.jdsa.connection.name","Connection"), dataSourcePanel.getComponent());
		tabPanel.add(Settings.getLanguage("torvibex.preferences.jdsa.driver.name","Driver"), driverPanel.getComponent());
		tabPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The configuration is a shared instance, so the isLoaded check stops a second panel from
		// loading it again.
		JDSAConfiguration.getInstance().addListener(this);
		// A failed load is only reported, so the panel is still built and returned, possibly
		// showing an empty configuration.
		try {
			if(!JDSAConfiguration.getInstance().isLoaded()) {
				JDSAConfiguration.getInstance().load();
			}
		} catch (Exception e) {
			Message.printError("", e, "Error loading JDSA config!");
		}
	}
	
	/**
	 * Gets the UI component
	 * @return the tabbed panel
	 */
	public JComponent getComponent() {
		return tabPanel;
	}

	/**
	 * Static because it works on the shared configuration instance. Save errors are caught here,
	 * so the listener callbacks below never throw.
	 */
	private static void saveConfiguration() {
		try {
			JDSAConfiguration.getInstance().save();
		} catch (Exception e) {
			Message.printError("PreferencesOfJDSA", e, "Error saving JDSA configuration.");
		}
	}
	
	/*
	 * Configuration listeners
	 */	
	
	@Override
	public void jdsaConfigurationLoaded(JDSAConfiguration config) {}

	@Override
	public void jdsaDataSourceAdded(JDSAConfiguration config, DataSource ds) {
		// Each change event triggers a full save of the configuration, so a run of edits saves
		// once per event.
		saveConfiguration();
	}

	@Override
	public void jdsaDataSourceDeleted(JDSAConfiguration config, DataSource ds) {
		saveConfiguration();
	}

	@Override
	public void jdsaDataSourceUpdated(JDSAConfiguration config, DataSource ds1, DataSource ds2) {
		saveConfiguration();
	}

	@Override
	public void jdsaDriverAdded(JDSAConfiguration config, DataSourceDriver dd) {
		saveConfiguration();
	}

	@Override
	public void jdsaDriverDeleted(JDSAConfiguration config, DataSourceDriver dd) {
		saveConfiguration();
	}

	@Override
	public void jdsaDriverUpdated(JDSAConfiguration config, DataSourceDriver dd1, DataSourceDriver dd2) {
		saveConfiguration();
	}
}
