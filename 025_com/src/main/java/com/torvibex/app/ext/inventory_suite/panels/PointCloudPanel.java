package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.point_cloud.FocusPointCloudFunction;
import com.torvibex.app.ext.inventory_suite.point_cloud.OpenPointCloudFunction;
import com.torvibex.app.ext.inventory_suite.point_cloud.RemovePointCloudFunction;
import com.torvibex.app.gps_photography.client.PhotoBrowser;
import com.torvibex.app.gps_photography.function.I_PhotoFunction;
import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * PointCloudPanel
 * 
 * 
 */
public class PointCloudPanel {

	/** De cliënt */
	private InventorySuiteClient client;

	/** Het panel */
	private JPanel panel;

	/** Het label */
	private JLabel label;

	/** De photo-browse */
	private PhotoBrowser photoBrowser;

	/** De remove-functie. */
	private RemovePointCloudFunction removeFunction;

	/** De focus-functie. */
	private FocusPointCloudFunction focusFunction;

	/** De open-functie. */
	private OpenPointCloudFunction openFunction;

	/** Het popupmenu */
	private JPopupMenu popupMenu;

	/**
	 * PointCloudPanel
	 * 
	 * @param inventorySuite
	 *            InventorySuiteClient
	 */
	public PointCloudPanel(InventorySuiteClient inventorySuite) {

		// Point-cloud files are listed through a photo browser, reusing its list, thumbnails and
		// popup handling.
		client = inventorySuite;
		// Maak de PhotoBrowse aan
		photoBrowser = new PhotoBrowser(client.getDesktop());
		// Het labelPanel
		JPanel labelPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.panel.photo.label",
				"Inventory item")
				+ " : "));
		label = OrbitComponents.createLabel("");
		labelPanel.add(label);
		labelPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		// Assembleer alles
		panel = OrbitComponents.createPanel(new BorderLayout(5, 0));
		panel.add(labelPanel, BorderLayout.NORTH);
		panel.add(photoBrowser.getComponent(), BorderLayout.CENTER);
		//
		initPopupMenu();
	}

	/**
	 * initPopupMenu
	 */
	private void initPopupMenu() {

		// Maak het pop-upmenu aan en koppel dit.
		popupMenu = OrbitComponents.createPopupMenu();
		// The popup belongs to the browser's file list. Its contents are replaced by setPopupMenu.
		photoBrowser.getPhotoList().setPopup(popupMenu);
		PhotoFunctionGroup photoFunctionGroup = photoBrowser
				.getPhotoFunctionGroup();
		removeFunction = new RemovePointCloudFunction(photoFunctionGroup, this);
		focusFunction = new FocusPointCloudFunction(photoFunctionGroup, this);
		openFunction = new OpenPointCloudFunction(photoFunctionGroup, this);
		List<I_PhotoFunction> functions = new ArrayList<I_PhotoFunction>();
		// Initially only focus and open are offered. Remove appears only after setPopupMenu(true).
		functions.add(focusFunction);
		functions.add(openFunction);
		// Stop de functies in het popupMenu.
		for (I_PhotoFunction photoFunction : functions) {
			photoFunction.addToPopup(popupMenu);
		}
	}

	/**
	 * setLabelPanel
	 * 
	 * @param location
	 *            String
	 * @param inventoryItem
	 *            String
	 */
	public void setLabelPanel(String location, String inventoryItem) {
		// A null location shows "-". With a location set, a null item is printed as the text
		// "null".
		if (location == null) {
			label.setText("-");
		} else {
			label.setText((location + " " + inventoryItem));
		}
		label.repaint();
	}

	/**
	 * setPopupMenu
	 * 
	 * @param addRemoveFunction
	 *            boolean
	 */
	public void setPopupMenu(boolean addRemoveFunction) {

		// Verwijder alle items uit het popupMenu
		popupMenu.removeAll();

		List<I_PhotoFunction> functions = new ArrayList<I_PhotoFunction>();
		// The menu is emptied and refilled on each call, with remove first when requested, then
		// focus and open.
		if (addRemoveFunction)
			functions.add(removeFunction);
		functions.add(focusFunction);
		functions.add(openFunction);

		// Stop de functies (of enkele ervan) in het popupMenu.
		for (I_PhotoFunction photoFunction : functions) {
			photoFunction.addToPopup(popupMenu);
		}

		popupMenu.revalidate();
		popupMenu.repaint();
	}

	/**
	 * closePointCloudFiles
	 * 
	 * @param dataSetName
	 *            String
	 */
	public void closePointCloudFiles(String dataSetName) {
		try {
			ArrayList<File> pointCloudFiles = client
					.getPointCloudFiles (dataSetName);
			// A null list from the client ends in the catch below.
			if (pointCloudFiles.size() > 0) {
				// Sluit de files
				try {
				client.setIgnoreDataSetList(true);
				// Both ignore flags are raised before any dataset is closed and lowered once all
				// are closed. If a close throws, they are still lowered.
				client.getInventarisatiePanel().getZoekPanel()
						.setIgnoreRefreshChangedItems(true);

				for (int i = 0; i < pointCloudFiles.size(); i++) {
					File pointCloud =  pointCloudFiles.get(i);
					// Controleer of er een dataSet open staat van de pointCloud
					I_DataSet pointCloudDataSet = client.getOrbitClient()
							.findDataSet(pointCloud.getAbsolutePath());
					// Datasets are looked up by absolute path. Only files that are open as a
					// dataset get closed.
					if (pointCloudDataSet != null) {
						// Sluit de dataSet
						client.getOrbitClient().closeDataSet(
								pointCloud.getAbsolutePath());
					}
				}
				} finally {
				//
				client.setIgnoreDataSetList(false);
				client.getInventarisatiePanel().getZoekPanel()
						.setIgnoreRefreshChangedItems(false);
				}
			}
		} catch (Exception ex) {
			Message.printError(
					"PointCloudPanel",
					ex,
					"Error while close the point cloud files.");
		}
	}

	/**
	 * closePointCloudFile
	 * 
	 * @param dataSetName
	 *            String
	 * @param pointCloudFileName
	 *            String
	 */
	public void closePointCloudFile(String dataSetName,
			String pointCloudFileName) {
		try {
			// Haal het file op
			File pointCloudFile = client.getPointCloudFile(dataSetName,
					pointCloudFileName);
			//
			if (pointCloudFile != null) {
				// Sluit de file
				try {
				client.setIgnoreDataSetList(true);
				// The same ignore flags wrap the single close. A null file skips everything.
				client.getInventarisatiePanel().getZoekPanel()
						.setIgnoreRefreshChangedItems(true);

				// Controleer of er een dataSet open staat van de pointCloud
				I_DataSet pointCloudDataSet = client.getOrbitClient()
						.findDataSet(pointCloudFile.getAbsolutePath());
				if (pointCloudDataSet != null) {
					// Sluit de dataSet
					client.getOrbitClient().closeDataSet(
							pointCloudFile.getAbsolutePath());
				}

				} finally {
				//
				client.setIgnoreDataSetList(false);
				client.getInventarisatiePanel().getZoekPanel()
						.setIgnoreRefreshChangedItems(false);
				}
			}
		} catch (Exception ex) {
			Message.printError(
					"PointCloudPanel",
					ex,
					"Error while close the point cloud file.");
		}
	}

	/**
	 * setDirectory
	 * 
	 * @param directory
	 *            File
	 */
	public void setDirectory(File directory) {

		Message.print(
				"PointCloudPanel",
				"Directory with point clouds : " + directory);

		// The whole thumbnail cache is cleared before switching, so thumbnails from the previous
		// directory are not reused.
		photoBrowser.getThumbnailCache().clearAll();
		photoBrowser.setDirectory(directory);
	}

	/**
	 * getPhotoBrowser
	 * 
	 * @return PhotoBrowser
	 */
	public PhotoBrowser getPhotoBrowser() {
		return photoBrowser;
	}

	/**
	 * getComponent
	 * 
	 * @return JComponent
	 */
	public JComponent getComponent() {
		return panel;
	}

	/**
	 * getClient
	 * 
	 * @return InventorySuiteClient
	 */
	public InventorySuiteClient getClient() {
		return client;
	}
}
