package com.torvibex.app.torvibex.tool.create.database_connection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.uif.datasetproperties.create.AttributeEditor2;
import com.torvibex.orbitx.uif.viewer.measure2.CopyToFeature;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <P>
 * Step in the creation process of the database connection. It creates the SQL attributes of the data.
 * 
 */
public class ConfigurationStep implements I_WizardStep {
	/**
	 * Step Name
	 */
	private final String stepId = "ConfigurationStep";
	/**
	 * Is the step enabled
	 */
	private boolean enabled;
	/**
	 * Is the step completed
	 */
	private boolean completed;
	/**
	 * User name of the wizard
	 */
	private String userName = Settings.getLanguage ("uif.databaseconnection.wizard.configuration.username", "Attributes");
	/**
	 * Title of the wizard
	 */
	private String title = Settings.getLanguage ("uif.databaseconnection.wizard.configuration.title", "Attribute Component");
	/**
	 * Description of the wizard
	 */
	private String description = Settings.getLanguage ("uif.databaseconnection.wizard.configuration.description", "Overview attributes in existing table");
	/**
	 * The wizard
	 */
	private I_Wizard wizard;
	/**
	 * The source resource step
	 */
	private ResourceStep resourceStep;
	/**
	 * The current panel of the component (step)
	 */
	private JPanel panel;
	/**
	 * AttributeEditor2 of the wizard
	 */
	private AttributeEditor2 attributeEditor;
	
	/**
	 * Constructor for the step. It sets the wizard and the resource step.
	 * @param wizard
	 * @param resourceStep
	 */
	public ConfigurationStep (I_Wizard wizard, ResourceStep resourceStep) {
		this.wizard = wizard;
		this.resourceStep = resourceStep;
	}
	
	/**
	 * Returns the list of attributes created by the tool.
	 * @return Attribute List
	 */
	public ArrayList<AttributeDefinition> getAttributeList () {
		// The editor is only created in getComponent. Calling this, createWindow, clearStep or
		// activatedStep before it throws a NullPointerException.
		ArrayList<AttributeDefinition> list = attributeEditor.getAttributeList ();
		ArrayList<AttributeDefinition> nl = new ArrayList<AttributeDefinition> ();
		for (int i = 0; i < list.size (); i++) {
			AttributeDefinition ad = list.get (i);
			String name = ad.getName ();
			// The identifier is matched ignoring letter case.
			if (name.equalsIgnoreCase (CopyToFeature.OG_OBJ_ID)) {
				continue;
				// Do not add the identifier
			}
			if (OrbitSQL.isSpatialAttribute (name)) {
				continue;
				// Do not add spatial attributes
			}
			// The result is a new list, so the editor's own list is left unchanged.
			nl.add (ad);
		}
		return nl;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#createWindow(java.awt.Window)
	 */
	public void createWindow (Window window) {
		// Needs getComponent to have run first, because that creates the editor.
		attributeEditor.createWindow (window);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#clearStep()
	 */
	public void clearStep () {
		// Clear the editor
		attributeEditor.clearEditor ();
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#setAccessible(boolean)
	 */
	public void setAccessible (boolean isEnabled) {
		// Accessible
		enabled = isEnabled;
		// We complete as soon as it is enabled
		completed  = isEnabled;
		// Update wizard
		wizard.getEventManager ().fireStepStatesChange ();
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#getUserName()
	 */
	public String getUserName () {
		return userName;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#getDescription()
	 */
	public String getDescription () {
		return description;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#getComponent()
	 */
	public JComponent getComponent () {
		// The panel and the editor are built once. Later calls return the same panel, so edits
		// made in the editor are kept.
		if (panel == null) {
			panel = WizardStyle.getPanel ();
			WizardStyle.setOuterBorder (panel);
			WizardStyle.stepTitle (panel, title);
			WizardStyle.text (panel, description, 8);
			attributeEditor = new AttributeEditor2 (true, true);
			JPanel panel2 = OrbitComponents.createPanel ();
			panel2.add (attributeEditor.getComponent ());
			WizardStyle.component (panel, panel2);
		}
		return panel;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#getHelpComponent()
	 */
	public JComponent getHelpComponent () {
		// This step has no help component.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#isEnabled()
	 */
	public boolean isEnabled () {
		return enabled;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#isCompleted()
	 */
	public boolean isCompleted () {
		return completed;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.tool.wizard2.I_WizardStep#activatedStep()
	 */
	public void activatedStep () {
		// The editor is reloaded from the resource step's columns only when arriving from step
		// index 0. Coming from any other step leaves its current contents.
		int previousStep = wizard.getStepList ().getPreviousStepIndex ();
		if (previousStep == 0) {
			// Set the editor
			attributeEditor.setEditor (resourceStep.getColumns ());
		}
	}

	
	
}
