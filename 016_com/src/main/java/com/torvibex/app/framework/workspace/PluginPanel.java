package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.tool.action.ToolAction;

import javax.swing.Icon;

/**
 * Panel associated to a plugin (extension), containing a visible JComponent.
 * 
 */
public class PluginPanel {
	private AppExtension extension;
	/**
	 * Held as Object, but DefaultTabArea only accepts a Component and casts it to JComponent.
	 */
	private Object component;
	private boolean betaVersion;

	private String label;
	private String shortLabel;
	private Icon icon;
	private String toolTip;

	/**
	 * DefaultTabArea matches this exactly against the entries of client.display_order.tabs to
	 * order tabs.
	 */
	private String internName;

	/**
	 * Label, short label, icon, tool tip and intern name start null, and betaVersion starts false.
	 */
	public PluginPanel(AppExtension extension, Object component) {
		this.extension = extension;
		this.component = component;
		this.betaVersion = false;
	}

	/**
	 * Returns the extension that holds this plugin panel.
	 * 
	 * @return
	 */
	public AppExtension getExtension() {
		return this.extension;
	}

	/**
	 * Returns the component panel.
	 * 
	 * @return
	 */
	public Object getComponent() {
		return this.component;
	}

	/**
	 * Get information from an action.
	 * 
	 * @param action
	 */
	public PluginPanel copyFromAction(ToolAction action) {
		// Copies only the label, icon and tool tip; the short label and intern name are kept.
		// Returns this for chaining, like the label, icon and tool-tip setters.
		this.label = action.getLabel();
		this.icon = action.getIcon();
		this.toolTip = action.getToolTip();
		return this;
	}

	/**
	 * Returns the label of this panel.
	 * 
	 * @return
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Defines the label of this panel.
	 * 
	 */
	public PluginPanel setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * Returns the short label of this panel.
	 * 
	 * @return
	 */
	public String getShortLabel() {
		return this.shortLabel;
	}

	/**
	 * Defines the short label of this panel.
	 * 
	 */
	public PluginPanel setShortLabel(String shortLabel) {
		this.shortLabel = shortLabel;
		return this;
	}

	/**
	 * Returns the icon of this panel.
	 * 
	 * @return
	 */
	public Icon getIcon() {
		return this.icon;
	}

	/**
	 * Defines the icon of this panel.
	 * 
	 * @param icon
	 */
	public PluginPanel setIcon(Icon icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Returns the tool-tip of this panel.
	 * 
	 * @return
	 */
	public String getToolTipText() {
		return this.toolTip;
	}

	/**
	 * Defines the tool-tip of this panel.
	 * 
	 * @param str
	 */
	public PluginPanel setToolTipText(String str) {
		this.toolTip = str;
		return this;
	}

	/**
	 * Returns the internal name of this panel.
	 * 
	 * @return
	 */
	public String getInternName() {
		return this.internName;
	}

	/**
	 * Defines the internal name of this panel.
	 * 
	 * @param str
	 */
	public void setInternName(String str) {
		this.internName = str;
	}

	public boolean isBetaVersion() {
		return betaVersion;
	}

	public void setBetaVersion(boolean betaVersion) {
		this.betaVersion = betaVersion;
	}
}
