/*
 * Builds the tabbed inventory view. The constructor creates one tab panel and fills it with five
 * sub-panels, each built from the same client. Getters then expose the tab panel and each
 * sub-panel so other code can reach them. Tab titles come from language settings with English
 * fallbacks. setSelectedTab switches both the inner tab and the workspace tab that holds this
 * view.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import javax.swing.JComponent;

/**
 * InventarisatiePanel
 * 
 * 
 */
public class InventarisatiePanel {

	private InventorySuiteClient client;

	private OTabPanel tabPanel;

	private DetailPanel detailPanel;

	private ZoekPanel zoekPanel;

	private FotoPanel fotoPanel;

	private DocumentenPanel documentenPanel;

	private PointCloudPanel pointCloudPanel;

	/**
	 * InventarisatiePanel
	 * 
	 * @param inventarisatieSuite
	 * 
	 * @throws Exception
	 */
	public InventarisatiePanel(InventorySuiteClient inventarisatieSuite)
			throws Exception {
		// The client is stored before the sub-panels are created, and setSelectedTab later reuses
		// it to reach the workspace.
		client = inventarisatieSuite;

		Message.print("InventarisatiePanel", "Create tab 'inventory suite'");
		
		tabPanel = OrbitComponents.createTabPanel();

		zoekPanel = new ZoekPanel(client);
		// Tabs appear in the order they are added, so Find comes first, then Attributes,
		// Snapshots, Documents and Point Clouds. The language key picks each title, and the second
		// argument is the fallback.
		tabPanel.add(Settings.getLanguage(
				"inventarisatie_suite.tab.find", "Find"), zoekPanel
				.getComponent());

		detailPanel = new DetailPanel(client);
		tabPanel.add(Settings.getLanguage(
				"inventarisatie_suite.tab.detail", "Attributes"), detailPanel
				.getComponent());

		fotoPanel = new FotoPanel(client);
		tabPanel.add(Settings.getLanguage(
				"inventarisatie_suite.tab.photo", "Snapshots"), fotoPanel
				.getComponent());

		documentenPanel = new DocumentenPanel(client);
		tabPanel.add(Settings.getLanguage(
				"inventarisatie_suite.tab.doc", "Documents"), documentenPanel
				.getComponent());

		pointCloudPanel = new PointCloudPanel(client);
		tabPanel.add(Settings.getLanguage(
				"inventarisatie_suite.tab.point_cloud", "Point Clouds"), pointCloudPanel
				.getComponent());

	}

	/**
	 * getComponent
	 * 
	 * @return JComponent
	 */
	public JComponent getComponent() {
		// setSelectedTab hands this same tab panel to the workspace, so callers comparing
		// components get this instance.
		return tabPanel;
	}

	/**
	 * setSelectedTab
	 * 
	 * @param tab
	 *            JComponent
	 */
	public void setSelectedTab(JComponent tab) {
		// Selecteer de tab
		tabPanel.setSelectedComponent(tab);
		// Selecteer het inventarisatie-domain.
		client.getWorkspace().setSelectedTab(getComponent());
	}

	/**
	 * getZoekPanel
	 * 
	 * @return ZoekPanel
	 */
	public ZoekPanel getZoekPanel() {
		return zoekPanel;
	}

	/**
	 * getDetailPanel
	 * 
	 * @return DetailPanel
	 */
	public DetailPanel getDetailPanel() {
		return detailPanel;
	}

	/**
	 * getFotoPanel
	 * 
	 * @return FotoPanel
	 */
	public FotoPanel getFotoPanel() {
		return fotoPanel;
	}

	/**
	 * getDocumentenPanel
	 * 
	 * @return DocumentenPanel
	 */
	public DocumentenPanel getDocumentenPanel() {
		return documentenPanel;
	}
	
	/**
	 * getPointCloudPanel
	 * @return PointCloudPanel
	 */
	public PointCloudPanel getPointCloudPanel() {
		return pointCloudPanel;
	}
}
