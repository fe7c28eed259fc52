/*
 * Wraps a PreferencesPanel with no controls added, which getComponent returns for display. The
 * preferences context given to the constructor is stored in a field.
 */
package com.torvibex.app.torvibex.preferencepanel;

import javax.swing.JComponent;

public class PreferencesOfSoftwareUpdate {
	private PreferencesPanel preferencesPanel;
	private I_PreferencesContext context;

	private boolean updating=false;
	public PreferencesOfSoftwareUpdate(I_PreferencesContext context) {
		this.context=context;
		
		preferencesPanel=new PreferencesPanel();
	}
	public JComponent getComponent() {
		return preferencesPanel.getComponent();
	}
	
	public void copyPanelToPreferences(UIFPreferenceManager pref) {
		
	}
	
	public void copyPreferencesToPanel(UIFPreferenceManager pref) {
		updating=true;
		
		updating=false;
	}
}
