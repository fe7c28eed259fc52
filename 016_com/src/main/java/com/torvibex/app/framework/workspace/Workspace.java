package com.torvibex.app.framework.workspace;

import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.tree.WizardGroup;

import javax.swing.JComponent;

/**
 * Interface for all the workspaces.
 * 
 */
public interface Workspace extends ToolWorkspace {

	/**
	 * The division map and detail panel. The detail component uses a
	 * multi-document interface.
	 */
	public static final int LAYOUT_SPLIT = 0;

	/**
	 * The detail panel is not displayed, the map is maximised.
	 */
	public static final int LAYOUT_MAP = 1;

	/**
	 * The map panel is not displayed, the detail is maximised.
	 */
	public static final int LAYOUT_DETAIL = 2;

	/**
	 * Returns the map panel.
	 * 
	 * @return
	 */
	public JComponent getMapComponent();

	/**
	 * Defines the map component of the workspace.
	 * 
	 * @param mapComponent
	 */
	public void setMapComponent(final JComponent mapComponent);

	/**
	 * Returns the object inspector.
	 * 
	 * @return
	 */
	public JComponent getObjectInspector();

	/**
	 * Defines the object inspector panel.
	 * 
	 * @param objectInspector
	 * 
	 */
	public void setObjectInspector(final JComponent objectInspector);

	/**
	 * Returns the group for default wizards.
	 * 
	 * @return
	 */
	public WizardGroup getDefaultWizardGroup();

	/**
	 * Returns the group for print wizards.
	 * 
	 * @return
	 */
	public WizardGroup getPrintWizardGroup();

	/**
	 * Returns the group for administration wizards.
	 * 
	 * @return
	 */
	public WizardGroup getAdministrationWizardGroup();

	/**
	 * Set the index of the middle component.
	 * 
	 */
	public boolean setSelectedTab(JComponent component);

	/**
	 * Returns the search panel. If the search is displayed in a toolbar, this
	 * search is returned.
	 * 
	 * @return
	 */
	public SearchPanel getSearchPanel();


	/**
	 * Returns the preference panel of the workspace.
	 * 
	 * @return
	 */
	public PreferencePanel getPreferencePanel();

	/**
	 * Defines the panel of the Tools sidebar
	 * 
	 * @param panel
	 */
	public void setToolSidebar(final JComponent panel);

	/**
	 * Returns the SideBarArea structure of the side bar.
	 * 
	 * @return
	 */
	public SideBarArea getSidebarArea();

	/**
	 * Returns the TabArea structure.
	 * 
	 * @return
	 */
	public TabArea getTabArea();

	/**
	 * Do not display the map component.
	 */
	public void setLayoutMaximizeDetail();

	/**
	 * Do not display the detail component.
	 */
	public void setLayoutMaximizeMap();

	/**
	 * Display the map and detail components.
	 */
	public void setLayoutDefault();

	/**
	 * Redraws the wizard tree of the workspace.
	 */
	public void repaintWizardTree();

	/**
	 * Reports whether the print layout is visible. The LAYOUT_ values 0, 1 and 2 above describe
	 * only how the map and detail share the window, as set through setLayoutDefault,
	 * setLayoutMaximizeMap and setLayoutMaximizeDetail.
	 */
	public boolean isPrintLayoutVisible();

	/**
	 * Returns true if the workspace element (a WorkspaceElement name) is visible.
	 */
	public boolean isElementVisible(String element);

	/**
	 * Defines the current wizard (procedure) and shows its component; null closes it.
	 */
	public void setWizard(I_Wizard wizard);

	/**
	 * Returns the current wizard, or null.
	 */
	public I_Wizard getWizard();

	/**
	 * True if a wizard component is shown.
	 */
	public boolean hasWizardComponent();

	/**
	 * Defines the help panel of the current wizard step.
	 */
	public void setWizardHelpPanel(JComponent panel);

	/**
	 * Defines the assistant panel of the current wizard step.
	 */
	public void setWizardAssistantPanel(JComponent panel);

}
