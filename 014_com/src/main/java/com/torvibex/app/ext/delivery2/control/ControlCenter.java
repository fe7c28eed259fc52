/*
 * Controls delivery projects through a side panel whose options menu offers new, open, recent,
 * close and delete. It holds at most one open DeliveryDataType. Menu actions, recent-list picks,
 * Enter in the name field and panorama project changes all lead to open, create, close or delete,
 * then to setPanels, which refreshes the process panel, open list, menu enabling and text field.
 * Static helpers check runs for image directories and point clouds, and read delivery settings
 * from the XML file into Properties. While ProcessPanel reports processing, menus are disabled and
 * run-list edits and project changes are ignored.
 */
package com.torvibex.app.ext.delivery2.control;

import com.torvibex.app.ext.consolidation.process2.ConsolidationParameters;
import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.app.ext.delivery2.manager.OpenListManager;
import com.torvibex.app.ext.delivery2.overlay.DeliveryOverlayMap2D;
import com.torvibex.app.ext.delivery2.overlay.DeliveryOverlayMap3D;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.orbitx.interactive.path3D.areas.AreaGrid;
import com.torvibex.orbitx.interactive.path3D.model.WKTObject;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.JScrollMenu;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.RecentItemsManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class controls all functions for the generation of deliveries and the opening and deleting of existing deliveries.
 */
public final class ControlCenter implements IProjectListener, RecentItemsManager.Listener, ActionListener, KeyListener {

	/**
	 * Title of the info dialogs shown from the recent list. It is resolved once when the class
	 * loads, with "Delivery" as the fallback text.
	 */
	public static final String DELIVERY_DIALOG_TITLE = Settings.getLanguage("delivery.dialog.title", "Delivery");

	public static final String DELIVERY_LABEL = Settings.getLanguage("delivery.label", "Delivery");
	public static final String DELIVERY_NAME = Settings.getLanguage("delivery.name", "Delivery");

	// torvibex extension
	private Delivery2Extension extension;

	// data type of the delivery
	private DeliveryDataType dataType;

	// panorama viewer
	private IPanoramaViewer panoramaViewer;

	// panel of this extension
	private JPanel panel;
	/**
	 * Holds the delivery settings and the processing state. Its isProcessing gates menu enabling,
	 * the text field, run-list edits and project changes in this class.
	 */
	private ProcessPanel processPanel;

	// background processes-manager
	private TaskManager taskManager;

	// list of open deliveries
	private OpenListManager openListManager;

	// list of recent deliveries
	private RecentItemsManager recentItemsManager;
	/**
	 * Owns the name text field shown at the top of the panel. It is built around the options menu
	 * button, which the constructor then fills.
	 */
	private FileOptionsMenuSideBar fileOptionsMenuSideBar;

	/**
	 * Shows the open delivery's name, and Enter renames the delivery (see keyPressed). It is
	 * disabled while processing or when no delivery is open.
	 */
	private JTextField textField;
	/**
	 * Menu items are compared by identity in actionPerformed to pick the action.
	 */
	private JMenuItem newItem;
	/**
	 * Its popup is filled by openListManager.
	 */
	private JScrollMenu openMenu;
	private JMenuItem closeItem;
	private JMenuItem deleteItem;
	/**
	 * Its popup is filled by recentItemsManager.
	 */
	private JScrollMenu recentMenu;

	/**
	 * Creates the panel to control deliveries, open, close and delete deliveries.
	 * 
	 * @param extension
	 * 		TorviBex extension
	 */
	public ControlCenter(Delivery2Extension extension) {
		// The extension must be set first, because taskManager is taken from it and every getter
		// below reaches the desktop through it.
		this.extension = extension;

		// create panel
		panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));

		// get background processes-manager
		taskManager = extension.getTaskManager();

		// create options menu
		OMenuButton button = OrbitLookAndFeel.createOptionsMenuButton();
		// The options button is passed to the sidebar before items are added to it, so the sidebar
		// shows the same button that gets filled below.
		fileOptionsMenuSideBar = new FileOptionsMenuSideBar(button);
		textField = fileOptionsMenuSideBar.getTextField();
		// The key listener handles Enter, which renames the open delivery to the typed name.
		textField.addKeyListener(this);

		// new delivery
		newItem = new JMenuItem(Settings.getLanguage("delivery.menu.item.new", "New Delivery"));
		newItem.addActionListener(this);

		// open delivery
		openMenu = new JScrollMenu(Settings.getLanguage("delivery.menu.item.open", "Open Delivery"));
		// The open list manager fills the popup of the open menu. updateOpenListManager rebuilds
		// it whenever the panels are refreshed.
		openListManager = new OpenListManager(this);
		// Only the popup is handed over, and the manager rebuilds its contents on each createList.
		openListManager.addManagedPopup(openMenu.getPopupMenu());

		button.add(openMenu);

		// close delivery
		closeItem = new JMenuItem(Settings.getLanguage("delivery.menu.item.close", "Close Delivery"));
		closeItem.addActionListener(this);

		// delete delivery
		deleteItem = new JMenuItem(Settings.getLanguage("delivery.menu.item.delete", "Delete Delivery"));
		deleteItem.addActionListener(this);

		// open recent delivery
		recentItemsManager = RecentItemsManager.createFilesNameManager("ext_delivery2", 10);
		recentMenu = new JScrollMenu(Settings.getLanguage("delivery.menu.item.open.recent", "Open Recent"));
		// The recent list is keyed "ext_delivery2", so it is kept apart from other recent-item
		// managers.
		recentItemsManager.addManagedPopup(recentMenu.getPopupMenu());
		// This class listens for selections from the recent list, which open the chosen delivery.
		recentItemsManager.addListener(this);

		// The resulting menu order is new, open, recent, close, delete.
		button.add(newItem);
		button.add(openMenu);
		button.add(recentMenu);
		button.add(closeItem);
		button.add(deleteItem);

		// process panel
		processPanel = new ProcessPanel(this);

		// add components to panel
		panel.add(fileOptionsMenuSideBar.getComponent(), VerticalLayout.place(0, true));
		// The process panel is created after the menu, and it receives this controller so it can
		// call back into the checks and getters here.
		panel.add(processPanel.getComponent(), VerticalLayout.place(5, true));

		// delivery overlays 2D and 3D
		new DeliveryOverlayMap2D(this);
		// No reference to the overlays is kept here. Each gets this controller, through which it
		// can reach the open delivery.
		new DeliveryOverlayMap3D(this);
	}

	/* -------------------------------------------------------------- */
	/* -------------------- Initialize Methods ---------------------- */
	/* -------------------------------------------------------------- */

	/**
	 * Set listeners and menu.
	 * <p>
	 * Methods to taking action when:
	 * changed the project in panorama
	 */
	public final void addListeners() {
		// Runs separately from the constructor, once the application exists. The viewer found here
		// is the one getStructurePanoramaViewer returns later, and it stays null until this runs.
		panoramaViewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(extension.getApplication());
		// Without a panorama viewer no project-change events arrive, so the segment run is never
		// set automatically.
		if (panoramaViewer != null) {
			panoramaViewer.addProjectListener(this);
		}

		// The template combo box is filled here, not in the constructor.
		processPanel.fillComboBoxWithTemplateDirectories();

	}

	/* -------------------------------------------------------------- */
	/* --------------------- Delivery Methods ----------------------- */
	/* -------------------------------------------------------------- */

	/**
	 * Get panel
	 * 
	 * @return
	 * 		panel
	 */
	public final JComponent getComponent() {
		return panel;
	}

	/**
	 * Rebuilds the open-deliveries popup. setPanels calls it on every refresh, before menu
	 * enabling reads its size.
	 */
	public final void updateOpenListManager() {
		openListManager.createList();
	}

	/**
	 * Get data type of the delivery.
	 * 
	 * @return
	 * 		data type of a delivery
	 */
	public final DeliveryDataType getDeliveryDataType() {
		// Null whenever no delivery is open, so callers must check before use.
		return dataType;
	}

	/**
	 * Get background processes-manager.
	 * 
	 * @return
	 * 		task manager
	 */
	public final TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Get the delivery extension.
	 * 
	 * @return
	 * 		delivery extension
	 */
	public final Delivery2Extension getDeliveryExtension() {
		return extension;
	}

	/**
	 * Get the Desktop.
	 * 
	 * @return
	 * 		desktop
	 */
	public final UIFDesktop getDesktop() {
		return getDeliveryExtension().getDesktop();
	}

	/**
	 * Get map canvas.
	 * 
	 * @return
	 * 		map canvas
	 */
	public final I_ViewportComponent getViewportComponent() {
		// The main viewport, which both zoomToBounds and repaintMapcanvas use. The 2D and 3D
		// components are reached through their own getters.
		return getDesktop().getViewportComponent();
	}

	/**
	 * Get map canvas 2D.
	 * 
	 * @return
	 * 		map canvas
	 */
	public final I_ViewportComponent getViewportComponent2D() {
		return getDesktop().getViewportComponent2D();
	}

	/**
	 * Get map canvas 3D.
	 * 
	 * @return
	 * 		map canvas
	 */
	public final ViewerComponent getViewerComponent3D() {
		return getDesktop().getViewerComponent3D();
	}

	/**
	 * If catalog lists are selected.
	 * 
	 * @return
	 * 		true or false
	 */
	public final boolean isCatalogListSelected() {
		// Forwarded to the process panel, which owns the source choice. The check methods below
		// read it through here.
		return processPanel.isCatalogListSelected();
	}

	/**
	 * If run is selected.
	 * 
	 * @return
	 * 		true or false
	 */
	public final boolean isSegmentSelected() {
		return processPanel.isSegmentSelected();
	}

	public final boolean hasPathComponentFile() {
		return processPanel.hasPathComponentFile();
	}

	public final boolean useFenceBoundry() {
		return processPanel.useFenceBoundry();
	}

	public final boolean useAreaDataset() {
		return processPanel.useAreaDataset();
	}

	/**
	 * Get the panorama viewer of the mapping extension that holds the runs (the default one).
	 */
	public final IPanoramaViewer getStructurePanoramaViewer() {
		// Null until addListeners has run, or when no default panorama viewer was found.
		return panoramaViewer;
	}

	/**
	 * Refresh the map canvas in the current render.
	 */
	public final void repaintMapcanvas() {
		// Renders only the main viewport.
		getViewportComponent().render();
	}

	/**
	 * Set all values in the xml-file of the delivery.
	 * 
	 * @param vectorFormat
	 * 		vector format
	 * @param useFence
	 * 		true if fence boundry is used
	 * @param fenceBoundary
	 * 		fence boundary
	 * @param fenceBoundaryCRS
	 * 		CRS of the fence boundary
	 * @param runFiles
	 * 		paths of omr-project files
	 * @param runGroupFiles
	 * 		paths of omr-project-group files
	 * @param fenceBoundaryObject 
	 * 		fence boundary object
	 * @param segmentRunFile
	 * 		path of omr-project file
	 * @param hasSegment
	 * 		true if segment is created
	 * @param segmentLine
	 * 		segment line
	 * @param segmentCRS
	 * 		CRS of the segment line
	 * @param segmentRunPath
	 * 		path of the last run for a segment
	 * @see DeliveryDataType#setValuesInXMLFile(String, boolean, String, String, String[], String[], WKTObject, String, String, String, String, String, String, String, String, String, String, String, String, boolean, String, boolean, String, boolean, int, int, String, int, String, String, boolean, boolean, boolean, int, double, boolean)
	 */
	public final void setValuesInXMLFile(String vectorFormat, boolean useFence, String fenceBoundary, String fenceBoundaryCRS, String[] runFiles, String[] runGroupFiles, WKTObject fenceBoundaryObject,

			String imageFormat, String imageOriginal, String imageOriginalType, String imageProcessed, String imageProcessedType, String imageProcessedBlurring,

			String pointCloudFormat, String pointCloudType,

			String segmentRunFile, String segmentRunPath, String segmentCRS, String segmentLine, boolean hasSegment, String segmentFile, boolean segmentSelected, String catalogListFile, boolean catalogListSelected,

			int imageOriginalQuality, int imageProcessedQuality, String imageProcessedCompression, int imageProcessedPixelsize, String imageProcessedThreshold, String pointCloudName, boolean stripTimestamp,
			boolean stripRGB, boolean stripIntensity, int pointCloudFilterPoints, double pointCloudDensity, boolean pointCloudEnabled) {
		try {
			// Without an open delivery this is a no-op. Write errors are logged, not thrown.
			if (dataType != null) {
				// The arguments are passed straight through in the same order, so any change to
				// one signature must be mirrored in the other.
				dataType.setValuesInXMLFile(vectorFormat, useFence, fenceBoundary, fenceBoundaryCRS, runFiles, runGroupFiles, fenceBoundaryObject, imageFormat, imageOriginal, 
						imageOriginalType, imageProcessed, imageProcessedType, imageProcessedBlurring, pointCloudFormat, pointCloudType, segmentRunFile, segmentRunPath, segmentCRS, 
						segmentLine, hasSegment, segmentFile, segmentSelected, catalogListFile, catalogListSelected, imageOriginalQuality, imageProcessedQuality, imageProcessedCompression, imageProcessedPixelsize, imageProcessedThreshold, pointCloudName, stripTimestamp,
						stripRGB, stripIntensity, pointCloudFilterPoints, pointCloudDensity, pointCloudEnabled);
			}
		}
		catch (Exception ex) {
			Message.printError("ControlCenter", ex, "Set new values in xml-file");
		}
	}

	/**
	 * Reset the data type and create the new data type.
	 */
	private void resetDataType() throws Exception {
		// An existing data type is closed before being replaced, so two projects are never left
		// open.
		if (dataType != null) {
			dataType.closeProject();
		}
		// The new data type has nothing open yet. Callers must still call openProject or
		// createNewProject and drop it on failure.
		dataType = new DeliveryDataType(this);
	}

	/**
	 * Open delivery with the xml-file.
	 * 
	 * @param xmlPath
	 * 		file path to delivery xml-file 
	 */
	public final void openDeliveryDataType(String xmlPath) throws Exception {
		// check if delivery directory exists
		File dir = getDeliveryExtension().getDeliveryDirectory();
		// The deliveries directory is checked first because openProject needs it together with the
		// XML file.
		if (dir == null || !dir.exists()) {
			Message.printError("ControlCenter", "Directory with deliveries not exists");
			// Even when the delivery directory is missing, the panels are refreshed so the menus
			// match the current state.
			setPanels(false);
			zoomToBounds();
			return;
		}
		File xmlFile = new File(xmlPath);
		// Nothing is closed until the XML file is known to exist, so a stale recent path leaves
		// the current delivery open.
		if (!xmlFile.exists()) {
			// A missing XML file returns without closing the current delivery or refreshing the
			// panels.
			return;
		}

		// closeDataType below informs listeners and refreshes panels for the old delivery and sets
		// the field to null. resetDataType then finds nothing to close, so the old delivery is
		// never closed twice.
		Message.print("ControlCenter", "Open delivery datatype with xml-file '" + xmlFile + "'");

		// close current data type
		closeDataType();

		// create new data type
		resetDataType();
		// openProject gets both the deliveries directory and the XML file.
		boolean open = dataType.openProject(dir, xmlFile);
		if (!open) {
			Message.printError("ControlCenter", "Can't open datatype 'delivery'");
			// On a failed open the new data type is dropped, so every getter and check afterwards
			// sees no open delivery.
			dataType = null;
		} else {
			// add delivery to recent delivery list
			addDeliveryToRecentManager(dataType.getRecentFileName());
		}

		// The panels are refreshed before zooming, so they show the new state while the view moves
		// to the fence or segment. Listeners are not informed here; recentItemSelected does that
		// afterwards.
		setPanels(false);
		zoomToBounds();
	}

	/**
	 * Close open delivery, if one exists.
	 */
	private void closeDataType() throws Exception {
		// Listeners and panels are updated only when a delivery was actually open.
		if (dataType != null) {
			// closeProject runs before the field is cleared, while the data type is still
			// reachable.
			dataType.closeProject();
			dataType = null;

			setPanels(false);
			// Passes true, as the new and open paths do. Delete passes false.
			getDeliveryExtension().informChangeDataTypeListeners(true);
		}
	}

	/**
	 * Delete delivery.
	 */
	public final void deleteDeliveryDataType() throws Exception {
		// With no open delivery there is nothing to delete, and no refresh happens.
		if (dataType == null) {
			return;
		}

		// getRecentFileName is read after a successful delete but before the field is cleared,
		// since the object is still needed for the name.
		boolean delete = dataType.deleteProject();
		if (delete) {
			// remove last delivery form recent list
			removeDeliveryFromRecentManager(dataType.getRecentFileName());
			dataType = null;
		} else {
			// When the delete fails, the delivery stays open and stays in the recent list.
			Message.printError("ControlCenter", "Can't delete datatype 'delivery'");
		}

		// Panels are refreshed and listeners informed whether or not the delete succeeded.
		setPanels(false);

		getDeliveryExtension().informChangeDataTypeListeners(false);
	}

	/**
	 * Open and create pass getRecentFileName here, while rename passes the XML file path.
	 */
	public final void addDeliveryToRecentManager(String filePath) {
		recentItemsManager.touchItem(filePath);
	}

	public final void removeDeliveryFromRecentManager(String filePath) {
		recentItemsManager.removeItem(filePath);
	}

	/**
	 * Set menu items in the main options menu.
	 */
	private void updateMenuItems() {
		// check if delivery is created
		if (processPanel.isProcessing()) {
			// While processing, every action including new is disabled, and the later checks are
			// skipped.
			newItem.setEnabled(false);
			openMenu.setEnabled(false);
			recentMenu.setEnabled(false);
			closeItem.setEnabled(false);
			deleteItem.setEnabled(false);
			return;
		} else {
			newItem.setEnabled(true);
		}

		// check if open delivery list is empty
		if (openListManager.size() == 0) {
			// setPanels rebuilds the open list before this runs, so the size reflects the current
			// list.
			openMenu.setEnabled(false);
		} else {
			openMenu.setEnabled(true);
		}
		// check if recent delivery list is empty
		if (recentItemsManager.getRecentItems().length == 0) {
			recentMenu.setEnabled(false);
		} else {
			recentMenu.setEnabled(true);
		}
		// if no datatype open
		if (dataType == null) {
			// Close and delete need an open delivery. New, open and recent do not.
			closeItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		// open datatype exists
		else {
			closeItem.setEnabled(true);
			deleteItem.setEnabled(true);
		}
	}

	/**
	 * Set name of the delivery in the text field.
	 */
	private void updateTextField() {
		// While processing, the field is disabled but keeps its text. Without a delivery it is
		// disabled and cleared.
		if (processPanel.isProcessing()) {
			textField.setEnabled(false);
			return;
		}

		// no datatype open
		if (dataType == null) {
			textField.setEnabled(false);
			textField.setText("");
		}
		// datatype open
		else {
			textField.setEnabled(true);
			// Shows getName of the delivery. keyPressed later passes the edited text to
			// renameXMLFile.
			textField.setText(dataType.getName());
		}
	}

	/**
	 * Set menu items when processing consolidation.
	 */
	public final void setPanelWhenProcessing() {
		// Unlike setPanels, this neither resets the process panel nor rebuilds the open list. Only
		// menu enabling and the text field change.
		updateMenuItems();
		updateTextField();
	}

	public final void setPanels(boolean setDefault) {
		// The order is process panel first, with setDefault passed through, then the open list,
		// then menu enabling, which reads the list size, then the text field.
		processPanel.setPanel(setDefault);
		updateOpenListManager();
		updateMenuItems();
		updateTextField();
	}

	/**
	 * Get information about the value.
	 * 
	 * @param value
	 * 		value
	 * @return
	 * 		true if the value is finite
	 */
	private static boolean isFiniteValue(double value) {
		// negative infinity value
		if (value == Double.NEGATIVE_INFINITY) {
			return false;
		}
		// positive infinity value
		if (value == Double.POSITIVE_INFINITY) {
			return false;
		}
		// NaN
		if (Double.isNaN(value)) {
			return false;
		}
		// Reached only when the value is neither infinite nor NaN. Zero and negative values pass,
		// so a zero-size extent still counts as finite.
		return true;
	}

	/**
	 * Set the view definition to a specific bounds
	 * 
	 * @param mapCanvas
	 * 			map canvas
	 * @param bounds
	 * 			bounds
	 */
	private static void applyBounds(I_ViewportComponent mapCanvas, CRSSpatialBounds bounds) {
		// Invalid bounds are ignored without a message and without a render.
		if (bounds.getBounds().isValid()) {
			// The view definition is changed in place and then set back on the viewport, which
			// applies the change.
			ViewDefinition view = mapCanvas.getViewport().getViewDefinition();
			// If the view has no CRS yet, it takes the CRS of the bounds. The bounds are then
			// transformed into the view CRS, so the size checks below work in view units.
			if (view.getCRS() == null) {
				view.setCRS(bounds.getCRS());
			}
			bounds = bounds.transformTo(view.getCRS());

			// Sizes are taken after the transform, so they are in view units. A transform that
			// fails numerically shows up here as NaN or infinity.
			double sizeY = bounds.getBounds().getSizeY();
			double sizeX = bounds.getBounds().getSizeX();
			boolean finiteH = isFiniteValue(sizeY);
			boolean finiteW = isFiniteValue(sizeX);
			// Width and height must both be finite. NaN or infinity from the transform is logged
			// and the view is left unchanged.
			if (finiteH && finiteW) {
				final SpatialBounds currentBounds = bounds.getBounds();
				// The projection test uses the view CRS, not the CRS the bounds came in.
				CRS crs = CRSFactory.findCRS(view.getCRS());

				// create a new bound object with a margin around the bounds
				SpatialBounds boundsToSet = currentBounds.copy();
				// no margin when unprojected
				if (crs.isProjected()) {
					// No margin is added for unprojected systems. For projected systems the margin
					// is half the larger side. Example: bounds 200 wide and 100 high give max 200,
					// so extendMargin is called with 100.
					double max = Math.max(boundsToSet.getSizeY(), boundsToSet.getSizeX());
					boundsToSet.extendMargin(max * 0.5d, false);
				}

				// set bounds
				view.setBoundsSystemArea(boundsToSet);

				// set information to mapcanvas
				mapCanvas.getViewport().setViewDefinition(view);
				// Rendering happens only after a successful change. Invalid or non-finite bounds
				// never trigger a render.
				mapCanvas.render();
			} else {
				Message.printError("ControlCenter", "Invalid bounds with height '" + sizeY + "' and width '" + sizeX + "'");
			}
		}
	}

	/**
	 * Zoom to bounds of the spatial objects of the delivery (fence boundary or segment run)
	 */
	public final void zoomToBounds() {
		try {
			if (dataType == null) {
				return;
			}

			// Only the exact string "CatalogList" selects the fence branch, and the match is
			// case-sensitive.
			String sourceType = dataType.getSourceType();

			// For the "CatalogList" source the zoom target is the fence area, and only when the
			// fence is enabled. Every other source type zooms to the segment line. A null area or
			// line leaves the view unchanged.
			if (sourceType.equals("CatalogList")) {
				boolean useFence = dataType.getUseFence();
				if (useFence) {
					// get extent of the spatialBoundry of the fence
					SpatialArea area = dataType.getFenceBoundryArea();
					if (area != null) {
						String crs = dataType.getFenceBoundryCRS();
						// The bounds carry the fence CRS code, and applyBounds converts them to
						// the view CRS.
						CRSSpatialBounds bounds = new CRSSpatialBounds(crs, area.getBounds());
						applyBounds(getViewportComponent(), bounds);
					}
				}
			} else {
				// get extent of the spatial line
				SpatialLine line = dataType.getSegmentSpatialLine();
				if (line != null) {
					String crs = dataType.getSegmentSpatialLineCRS();
					// The segment line uses its own CRS code, kept apart from the fence CRS.
					CRSSpatialBounds bounds = new CRSSpatialBounds(crs, line.getBounds());
					applyBounds(getViewportComponent(), bounds);
				}
			}
		}
		catch (Exception ex) {
			// Errors are only logged. Zooming is best effort, and the open and delete paths carry
			// on after it.
			Message.printError("ControlCenter", ex, "Error while zoom to");
		}
	}

	/**
	 * Get all omr-project-files favorable for processing a delivery.
	 * 
	 * @param extension
	 * 		TorviBex extension
	 * @param group
	 * 		project declaration of a project group
	 * @return
	 * 		path of all omr-project files of the group
	 */
	public static String[] getOmrFiles(Delivery2Extension extension, ProjectDeclaration group) {
		// Holds the project file path of each run of the group, in the order getRuns returns them.
		ArrayList<String> list = new ArrayList<>();
		try {
			// On an exception, the paths gathered before it are still returned.
			Project[] projects = extension.getRuns(group);
			for (int i = 0; i < projects.length; i++) {
				Project project = projects[i];
				File file = project.getProjectFile();
				list.add(file.getPath());
			}
		}
		catch (Exception ex) {
			Message.printError("ControlCenter", ex, "Error while get omr files.");
		}
		// Always an array, empty when the group has no runs or the lookup fails first.
		return list.toArray(new String[]{});
	}

	/**
	 * Get the template of a runs.
	 * 
	 * @param panoramaViewer
	 * 		panoramaView
	 * @param omrPaths
	 * 		path of run
	 * @return
	 * 		template directory
	 */
	public static File getTemplateDirectory(IPanoramaViewer panoramaViewer, String[] omrPaths) {
		try {
			// Runs are tried in order, and the first existing template directory wins. A run is
			// skipped when it is not found, has no import log, or has a blank template name. Null
			// means no run gave a usable template.
			for (int i = 0; i < omrPaths.length; i++) {
				String path = omrPaths[i];
				Message.print("ControlCenter", "Omr-file of the run : " + path);

				// get run
				Project project = panoramaViewer.getRun(path);
				// Each run is looked up by its omr path through the panorama viewer.
				if (project == null) {
					Message.printError("ControlCenter", "No run found");
					continue;
				}

				// get directory of the run
				File runDirectory = project.getProjectDirectory();

				// get import log object
				ImportLogObject importLogObject = MappingUtil.getImportLogObject(runDirectory);
				if (importLogObject == null) {
					Message.printError("ControlCenter", "No import log object found");
					continue;
				}

				// template name
				String template_name = importLogObject.getTemplate();
				if (template_name == null || template_name.trim().length() == 0) {
					Message.printError("ControlCenter", "No template found");
					continue;
				}

				// template directory
				File templateDirectory = panoramaViewer.getProjectTemplate(template_name);
				// getProjectTemplate maps the name to a directory. Only an existing directory is
				// returned, and otherwise the next run is tried.
				if (templateDirectory.exists()) {
					return templateDirectory;
				}
				Message.printError("ControlCenter", "Template directory '" + templateDirectory.getPath() + "' not exists.");
			}
		}
		catch (Exception ex) {
			// An exception ends the search and null is returned, even if later runs could have
			// given a template.
			Message.printError("ControlCenter", ex, "Error while get template directory.");
		}
		return null;
	}

	/**
	 * Get the template of a runs with the name of a template.
	 * 
	 * @param panoramaViewer
	 * 		panoramaView
	 * @param templateName
	 * 		template name
	 * @return
	 * 		template directory
	 */
	public static File getTemplateDirectory(IPanoramaViewer panoramaViewer, String templateName) {
		try {
			// A blank name returns null. Otherwise the name must equal a template directory name
			// exactly.
			if (templateName.trim().length() == 0) {
				return null;
			}

			// Only directory names are compared, with case-sensitive equals, and the first match
			// in array order wins.
			File[] templateDirectories = panoramaViewer.getProjectTemplates();
			for (int i = 0; i < templateDirectories.length; i++) {
				File templateDirectory = templateDirectories[i];
				if (templateName.equals(templateDirectory.getName())) {
					return templateDirectory;
				}
			}
		}
		catch (Exception ex) {
			// A null templateName fails at trim and is logged here, and the method then returns
			// null.
			Message.printError("ControlCenter", ex, "Error while get template directory");
		}
		return null;
	}

	/**
	 * Get the time range of the selected trajectory.
	 * 
	 * @param dataType
	 * 		data type of the delivery
	 */
	public static double[] getTimeRange(DeliveryDataType dataType) throws Exception {
		// A null delivery gives null, the same as an unset time.
		if (dataType == null) {
			return null;
		}

		// get time range of the trajectory
		double startTime = dataType.getSegmentStartTime();
		// A time of zero is treated as unset, and then no range is returned. Otherwise the result
		// is {start, stop} in the order read.
		if (startTime == 0) {
			return null;
		}

		double stopTime = dataType.getSegmentStopTime();
		if (stopTime == 0) {
			return null;
		}

		// Example: start 100.5 and stop 230.0 give {100.5, 230.0}.
		return new double[] { startTime, stopTime };
	}

	/**
	 * Count image directory in a directory.
	 * 
	 * @param runDir
	 * 		directory
	 * @return
	 * 		image directory count
	 */
	private static int countImageDirectories(File runDir) {
		int number = 0;
		// listFiles returns null for a path that is not a readable directory, so callers must pass
		// an existing run directory.
		File[] files = runDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Only direct children are checked, with no recursion. MappingUtil decides what counts
			// as an image directory.
			if (MappingUtil.isImageDirectory(file)) {
				number++;
			}
		}
		return number;
	}

	/**
	 * Check if image directories exist for the selected omr-files in the delivery datatype.
	 * 
	 * @param dataType 
	 * 		data type of a delivery
	 */
	public final boolean checkImageDirectories(DeliveryDataType dataType) {
		// Sources are tried in order: catalog runs, then catalog run groups, then the segment run.
		// The first branch whose condition holds decides the result. If none holds the result is
		// true, so an empty selection passes here, and checkSelectedSomething covers that case.
		try {
			// if catalog lists selected
			if (isCatalogListSelected() && dataType.hasCatalogRuns()) {
				// get runs
				ProjectDeclaration[] runs = dataType.getCatalogRuns();
				for (int i = 0; i < runs.length; i++) {
					// get run
					ProjectDeclaration run = runs[i];
					// Catalog runs are declarations, so the run folder is the parent of the
					// declared project file.
					File runFile = new File(run.getProjectFile());
					File runFolder = runFile.getParentFile();

					// find image directory
					boolean hasDir = false;
					File[] inFiles = runFolder.listFiles();
					// A run folder that cannot be listed counts as a run without images.
					if (inFiles == null) {
						return false;
					}
					// Each run needs at least one image directory. The first run without one fails
					// the whole check.
					for (int j = 0; j < inFiles.length; j++) {
						if (MappingUtil.isImageDirectory(inFiles[j])) {
							hasDir = true;
							break;
						}
					}

					if (hasDir) {
						continue;
					} else {
						return false;
					}
				}
				return true;
			}
			// if catalog lists selected
			else if (isCatalogListSelected() && dataType.hasCatalogRunGroups()) {
				// get runs
				ProjectDeclaration[] groups = dataType.getCatalogRunGroups();
				for (int i = 0; i < groups.length; i++) {
					// Group runs are resolved to projects through the extension, so their folder
					// comes from getProjectDirectory.
					Project[] runs = getDeliveryExtension().getRuns(groups[i]);
					for (int j = 0; j < runs.length; j++) {
						// get run
						Project project = runs[j];
						File runFolder = project.getProjectDirectory();

						// find image directory
						boolean hasDir = false;
						File[] inFiles = runFolder.listFiles();
						if (inFiles == null) {
							return false;
						}
						for (int k = 0; k < inFiles.length; k++) {
							if (MappingUtil.isImageDirectory(inFiles[k])) {
								hasDir = true;
								break;
							}
						}

						if (hasDir) {
							continue;
						} else {
							return false;
						}
					}
				}
				return true;
			}
			// if segment selected
			else if (isSegmentSelected() && dataType.getSegmentRun() != null) {
				// get run
				Project run = dataType.getSegmentRun();
				File runFolder = run.getProjectDirectory();

				// find image directory
				boolean hasDir = false;
				File[] inFiles = runFolder.listFiles();
				if (inFiles == null) {
					return false;
				}
				// There is no early break here. The result is the same, only more files are
				// examined.
				for (int i = 0; i < inFiles.length; i++) {
					if (MappingUtil.isImageDirectory(inFiles[i])) {
						hasDir = true;
					}
				}

				if (hasDir) {
					return true;
				} else {
					return false;
				}
			}
		}
		catch (Exception ex) {
			// An exception is logged and the check passes.
			Message.printError("ControlCenter", ex, "Error while check the image directories");
			return true;
		}
		return true;
	}

	/**
	 * Get information if the directory has one opc point cloud file.
	 * 
	 * @param runFolder
	 * 		directory of a run
	 * @return
	 * 		information if the directory has one opc point cloud file
	 */
	private static boolean hasPointCloud(File runFolder) {
		// A path that is not a directory counts as having no point cloud.
		if (runFolder.isDirectory()) {
			// A run has a point cloud only if this exact relative file exists under its folder.
			File opcFile = new File(runFolder, "pointcloud/point_cloud.opc");
			if (opcFile.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the point cloud files are available for selected omr-files in the delivery datatype.
	 * 
	 * @param dataType 
	 * 		data type of a delivery
	 */
	public final boolean checkPointCloudDirectories(DeliveryDataType dataType) {
		// Uses the same branch order and fallbacks as checkImageDirectories. The first run lacking
		// the file fails the check, and no matching branch or an exception gives true.
		try {
			// if catalog lists selected
			if (isCatalogListSelected() && dataType.hasCatalogRuns()) {
				// get runs
				ProjectDeclaration[] runs = dataType.getCatalogRuns();
				for (int i = 0; i < runs.length; i++) {
					// get run
					ProjectDeclaration run = runs[i];
					File runFile = new File(run.getProjectFile());
					File runFolder = runFile.getParentFile();

					boolean hasPointCloud = hasPointCloud(runFolder);
					if (!hasPointCloud) {
						return false;
					}

				}
				return true;
			}
			// if catalog lists selected
			else if (isCatalogListSelected() && dataType.hasCatalogRunGroups()) {
				// get runs
				ProjectDeclaration[] groups = dataType.getCatalogRunGroups();
				for (int i = 0; i < groups.length; i++) {
					Project[] runs = getDeliveryExtension().getRuns(groups[i]);
					for (int j = 0; j < runs.length; j++) {
						// get run
						Project project = runs[j];
						File runFolder = project.getProjectDirectory();

						boolean hasPointCloud = hasPointCloud(runFolder);
						if (!hasPointCloud) {
							return false;
						}

					}
				}
				return true;
			}
			// if segment selected
			else if (isSegmentSelected() && dataType.getSegmentRun() != null) {
				// get run
				Project run = dataType.getSegmentRun();
				File runFolder = run.getProjectDirectory();

				boolean hasPointCloud = hasPointCloud(runFolder);
				if (!hasPointCloud) {
					return false;
				} else {
					return true;
				}
			}
		}
		catch (Exception ex) {
			Message.printError("ControlCenter", ex, "Error while check the image directories");
			return true;
		}
		return true;
	}

	/**
	 * Check the run for delivery datatype. 
	 * <p>
	 * A run is ready for delivery if the project version is 3 and it's a local run.
	 * 
	 * @param run
	 * 		project
	 * @return
	 * 		true if the project of the run is for the delivery datatype available
	 * 
	 * @see checkRuns(String[])
	 * @see countImageDirectories(File)
	 */
	public static boolean checkRun(Project run) {
		// no run open
		if (run == null) {
			return false;
		}
		// is not project version 3
		if (!run.isVersion3()) {
			Message.printError("ControlCenter", "Wrong version of the run");
			return false;
		}
		// is no local project
		if (!(run.getType() instanceof LocalProject)) {
			Message.printError("ControlCenter", "No project type 'local'");
			return false;
		}

		// Only a non-null, version-3, local run gets here. addDeliveryRun and changedProject both
		// rely on this result before attaching a run.
		Message.print("ControlCenter", "The run is OK for delivery");
		return true;
	}

	/**
	 * Check the runs for delivery datatype. 
	 * <p>
	 * All runs in the list must have the same number of image directories as the first one.
	 * 
	 * @param runs
	 * 		project declarations of runs
	 * @return
	 * 		error message, if the run is not ready for delivery
	 * 
	 * @see countImageDirectories(File)
	 */
	public static String checkRuns(ProjectDeclaration[] runs) {
		// The first run sets the reference count of image directories, and every later run must
		// match it. Example: counts 4, 4, 3 stop at the third run with "must be 4 directories". An
		// empty array or all counts equal returns null, meaning no error.
		Integer number = null;
		for (int i = 0; i < runs.length; i++) {
			ProjectDeclaration run = runs[i];

			// run file not exists
			File file = new File(run.getProjectFile());
			// The first missing project file stops the check and its message is returned to the
			// caller.
			if (!file.exists()) {
				Message.printError("ControlCenter", "Project file '" + run.getProjectFile() + "' not exists");
				// The same text is printed and returned, so the caller can show it to the user.
				return "Project file '" + run.getProjectFile() + "' not exists";
			}

			// count image directories
			File runDir = file.getParentFile();
			int dirs = countImageDirectories(runDir);

			// if no run check
			if (number == null) {
				number = dirs;
			}
			// check number of image directories
			else {
				if (dirs != number) {
					Message.printError("ControlCenter", "Wrong number of image directories  : " + run.getName() + " (must be " + number + " directories)");
					return "Wrong number of image directories  : " + run.getName() + " (must be " + number + " directories)";
				}
			}
		}
		return null;
	}

	/**
	 * Check the runs for delivery datatype. 
	 * <p>
	 * All runs in the list must have the same number of image directories as the first one.
	 * 
	 * @param omrPaths
	 * 		paths of omr-project files
	 * @return
	 * 		error message, if the run is not ready for delivery
	 * 
	 * @see countImageDirectories(File)
	 */
	public static String checkRuns(String[] omrPaths) {
		// This is the same rule as the ProjectDeclaration overload, but keyed by file path.
		// Messages use the file name instead of the run name.
		Integer number = null;
		for (int i = 0; i < omrPaths.length; i++) {
			String path = omrPaths[i];

			// run file not exists
			File file = new File(path);
			if (!file.exists()) {
				Message.printError("ControlCenter", "Project file '" + file.getPath() + "' not exists");
				return "Project file '" + file.getPath() + "' not exists";
			}

			// count image directories
			File runDir = file.getParentFile();
			int dirs = countImageDirectories(runDir);

			// if no run check
			if (number == null) {
				number = dirs;
			}
			// check number of image directories
			else {
				if (dirs != number) {
					Message.printError("ControlCenter", "Wrong number of image directories  : " + file.getName() + " (must be " + number + " directories)");
					return "Wrong number of image directories  : " + file.getName() + " (must be " + number + " directories)";
				}
			}
		}
		return null;
	}

	/**
	 * For the data type there is something selected for a delivery generation.
	 * <p>
	 * Rule: no delivery without file(s)
	 * 
	 * @param dataType 
	 * @return true if something is selected
	 */
	public final boolean checkSelectedSomething(DeliveryDataType dataType) {
		// Same branch order as the checks above, but here no matching branch gives false. So a
		// source chosen with nothing behind it, or no source at all, blocks generation. An
		// exception is logged and also gives false.
		try {
			// catalog lists selected
			if (isCatalogListSelected() && dataType.hasCatalogRuns()) {
				return true;
			}
			// catalog lists selected
			else if (isCatalogListSelected() && dataType.hasCatalogRunGroups()) {
				return true;
			}
			// segment selected
			else if (isSegmentSelected() && dataType.getSegmentRun() != null) {
				return true;
			} else {
				return false;
			}
		}
		catch (Exception ex) {
			Message.printError("ControlCenter", ex, "Error while check selected something");
		}
		return false;
	}

	/**
	 * Get all properties of the data type.
	 * 
	 * @param dataType 
	 * 		delivery data type
	 */
	public static Properties getProperties(DeliveryDataType dataType) throws Exception {
		// Reads the settings back from the delivery's XML file, as every DeliveryDataType overload
		// here does.
		return getProperties(dataType.getXMLFile());
	}

	/**
	 * Get all properties of the data type.
	 * 
	 * @param xmlFile
	 * 		xml-file of the selected data type
	 */
	public static Properties getProperties(File xmlFile) throws Exception {
		// The numeric and boolean settings are turned into strings with +"" because the parameter
		// set takes only strings.
		return ConsolidationParameters.getProperties(xmlFile.getPath(), 
				DeliveryDataType.getVectorFormat(xmlFile), 
				DeliveryDataType.getImageOriginal(xmlFile)+"", DeliveryDataType.getImageOriginalType(xmlFile), 
				DeliveryDataType.getImageProcessed(xmlFile)+"", DeliveryDataType.getImageProcessedType(xmlFile), DeliveryDataType.getImageOptimize(xmlFile)+"",
				DeliveryDataType.getImageProcessedBlurring(xmlFile)+"", 
				DeliveryDataType.getPointCloudFormat(xmlFile), DeliveryDataType.getPointCloudType(xmlFile), "false");
	}

	/**
	 * Get image properties of the delivery.
	 * 
	 * @param dataType
	 * 		data type of the consolidation
	 */
	public static Properties getImageProperties(DeliveryDataType dataType) throws Exception {
		return getImageProperties(dataType.getXMLFile());
	}

	/**
	 * Get image properties of the delivery.
	 * 
	 * @param xmlFile
	 * 		xml-file of the selected data type
	 */
	public static Properties getImageProperties(File xmlFile) throws Exception {
		// All four values come straight from the XML file through static getters, so no open
		// delivery is needed.
		int quality = DeliveryDataType.getImageProcessedQuality(xmlFile);
		int pixelsize = DeliveryDataType.getImageProcessedPixelsize(xmlFile);
		int threshold = DeliveryDataType.getImageProcessedThreshold(xmlFile);
		String compression = DeliveryDataType.getImageProcessedCompression(xmlFile);

		Properties properties = new Properties();
		// Every value is stored as a string, under the keys quality, pixelsize, compression and
		// threshold.
		properties.setProperty("quality", quality + "");
		properties.setProperty("pixelsize", pixelsize + "");
		properties.setProperty("compression", compression);
		properties.setProperty("threshold", threshold + "");

		return properties;
	}

	/**
	 * Get point cloud properties of the delivery.
	 * 
	 * @param dataType
	 * 		data type of the consolidation
	 */
	public static Properties getPointCloudProperties(DeliveryDataType dataType) throws Exception {
		return getPointCloudProperties(dataType.getXMLFile());
	}

	/**
	 * Get point cloud properties of the delivery.
	 * 
	 * @param xmlFile
	 * 		xml-file of the selected data type
	 */
	public static Properties getPointCloudProperties(File xmlFile) throws Exception {
		boolean timestep = DeliveryDataType.getPointCloudStripAttributesTimestamp(xmlFile);
		boolean rgb = DeliveryDataType.getPointCloudStripAttributesRGB(xmlFile);
		boolean intensity = DeliveryDataType.getPointCloudStripAttributesIntensity(xmlFile);
		int filterPoints = DeliveryDataType.getPointCloudFilterPoints(xmlFile);
		double density = DeliveryDataType.getPointCloudDensity(xmlFile);

		Properties properties = new Properties();
		// Each attribute key is "write.attribute." followed by the attribute name. The filter
		// point count goes under "density.filter.threshold" and the density under "block.size".
		properties.setProperty("write.attribute." + StandardAttributes.GPS_TIME.getName(), timestep + "");
		properties.setProperty("write.attribute." + StandardAttributes.COLOR.getName(), rgb + "");
		properties.setProperty("write.attribute." + StandardAttributes.INTENSITY.getName(), intensity + "");
		properties.setProperty("density.filter.threshold", filterPoints + "");
		// The density is a double, so it is written with a decimal point. For example 0.5 becomes
		// "0.5" and 2 becomes "2.0".
		properties.setProperty("block.size", density + "");

		return properties;
	}

	/**
	 * Get fence boundary area of the delivery.
	 * 
	 * @param dataType
	 * 		data type of the consolidation
	 */
	public static SpatialArea getFenceArea(DeliveryDataType dataType) throws Exception {
		return getFenceArea(dataType.getXMLFile());
	}

	/**
	 * Get fence boundary area of the delivery.
	 * 
	 * @param xmlFile
	 * 		xml-file of the selected data type
	 */
	public static SpatialArea getFenceArea(File xmlFile) throws Exception {
		// UseFence
		boolean hasFence = DeliveryDataType.getUseFence(xmlFile);
		// Each missing piece returns null: fence disabled, empty WKT, empty CRS code, or
		// unreadable WKT.
		if (!hasFence) {
			return null;
		}

		// FenceBoundry
		String spatialObjectString = DeliveryDataType.getFenceBoundry(xmlFile);
		if (spatialObjectString == null || spatialObjectString.length() == 0) {
			return null;
		}

		// FenceBoundryCRS
		String codeCrs = DeliveryDataType.getFenceBoundryCRS(xmlFile);
		if (codeCrs == null || codeCrs.length() == 0) {
			return null;
		}

		// The WKT is parsed before any transform. The final cast expects an area, and a
		// ClassCastException reaches the caller if the WKT holds another geometry.
		SpatialObject object = WellKnownText.readObject(spatialObjectString);
		if (object == null) {
			return null;
		}

		// transform if necessary
		String CODE_WGS84_HEIGHT = "4326";
		if (!codeCrs.equals(CODE_WGS84_HEIGHT)) {
			// Any fence that is not already in CODE_WGS84_HEIGHT is transformed into that code, so
			// callers always get the area in one CRS.
			object = object.transformCRS(codeCrs, CODE_WGS84_HEIGHT);
		}

		// read SpatialArea
		return (SpatialArea) object;
	}

	/**
	 * Get the area of an area of interest, in WGS84 as the fence boundary.
	 * 
	 * @param grid
	 * 		area of interest of the area dataset
	 */
	public static SpatialArea getFenceAreaByAreaDataset(AreaGrid grid) throws Exception {
		CRSSpatialObject object = grid.getCRSSpatialObject();
		// A grid without a spatial object gives null, like a disabled fence in getFenceArea.
		if (object == null || object.getObject() == null) {
			return null;
		}
		SpatialObject area = object.getObject();
		String CODE_WGS84_HEIGHT = "4326";
		// The constant is compared first, so a null CRS code counts as different and is passed to
		// transformCRS.
		if (!CODE_WGS84_HEIGHT.equals(object.getCRS())) {
			area = area.transformCRS(object.getCRS(), CODE_WGS84_HEIGHT);
		}
		return (SpatialArea) area;
	}

	/**
	 * Get information if the project is used in a delivery.
	 * 
	 * @param path
	 * 		path of run
	 * @return
	 * 		information if the path is represented in the delivery run list
	 */
	public final boolean isDeliveryRun(String path) {
		// Without an open delivery no path counts as part of it.
		if (getDeliveryDataType() == null) {
			return false;
		}

		// Matching a path against the run list is left to the data type.
		return getDeliveryDataType().isDeliveryRun(path);
	}

	/**
	 * Add run to the current delivery.
	 * 
	 * @param declaration
	 * 		declaration of the project for the run
	 */
	public final void addDeliveryRun(ProjectDeclaration declaration) {
		if (declaration == null) {
			return;
		}

		// Run lists are frozen while a delivery is processing. Add, remove and clear requests are
		// then ignored.
		if (processPanel.isProcessing()) {
			return;
		}
		if (getDeliveryDataType() != null) {
			// The declaration is resolved to a Project through the extension, so checkRun can test
			// its version and type.
			Project project = getDeliveryExtension().getRun(declaration);

			// A run is added only if checkRun accepts it. setPanels(true) then refreshes the
			// panels with the new list.
			if (checkRun(project)) {
				getDeliveryDataType().addCatalogRun(declaration);

				// Passing true here, unlike the open, close and delete paths, which pass false.
				setPanels(true);
			}
		}
	}

	/**
	 * Remove run from the current delivery.
	 * 
	 * @param declaration
	 * 		declaration of the project for the run
	 */
	public final void removeDeliveryRun(ProjectDeclaration declaration) {
		if (declaration == null) {
			return;
		}

		if (processPanel.isProcessing()) {
			return;
		}

		if (getDeliveryDataType() != null) {
			// Removal has no checks beyond an open delivery and not processing. The panels refresh
			// with true, as after an add.
			getDeliveryDataType().removeCatalogRun(declaration);

			setPanels(true);
		}
	}

	/**
	 * Get information if the group is used in a delivery.
	 * 
	 * @param path
	 * 		path of project-group
	 * @return
	 * 		information if the path is represented in the delivery run-group list
	 */
	public final boolean isDeliveryRunGroup(String path) {
		if (getDeliveryDataType() == null) {
			return false;
		}

		return getDeliveryDataType().isDeliveryRunGroup(path);
	}

	/**
	 * Add run-group to the current delivery.
	 * 
	 * @param declaration
	 * 		declaration of the project for the run-group
	 */
	public final void addDeliveryRunGroup(ProjectDeclaration declaration) {
		if (declaration == null) {
			return;
		}

		if (processPanel.isProcessing()) {
			return;
		}
		if (getDeliveryDataType() != null) {
			// getRunGroup resolves the group declaration, as getRun does for single runs.
			Project project = getDeliveryExtension().getRunGroup(declaration);

			boolean okay = false;

			// When no group project is found, okay stays false and nothing is added. No message is
			// logged in this case.
			if (project == null) {
			} else

				// check project
				if (!(project.getType() instanceof GroupProject)) {
					// The project must be of type GroupProject. A group without runs is rejected
					// as well.
					Message.printError("ControlCenter", "No project type 'group'");
				} else {
					GroupProject gtype = (GroupProject) project.getType();
					Project[] runs = gtype.getRuns();

					if (runs == null || runs.length == 0) {
						Message.printError("ControlCenter", "No runs detected");

					} else {

						// A group is accepted only when every run has an existing project file
						// ending in ".omr", is version 3, and has the same number of image
						// directories as the first run. The first failure stops the loop. Unlike
						// checkRun, the run type is not required to be local here.
						Integer number = null;
						boolean error = false;
						for (int i = 0; i < runs.length; i++) {
							Project runProject = runs[i];

							File projectDir = runProject.getProjectDirectory();
							// The project file and directory are read from each run itself, not
							// from the group declaration.
							File projectFile = runProject.getProjectFile();
							String path = projectFile.getPath();
							Message.print("ControlCenter", "Run : " + path);

							if (!projectFile.exists()) {
								Message.printError("ControlCenter", "Project file not exists");
								error = true;
								break;
							}
							// Example: a run whose existing file is named run.xml fails here.
							if (!path.endsWith(".omr")) {
								Message.printError("ControlCenter", "Wrong omr file");
								error = true;
								break;
							}
							if (!runProject.isVersion3()) {
								Message.printError("ControlCenter", "Wrong version of the run");
								error = true;
								break;
							}

							// count image directories
							int dirs = countImageDirectories(projectDir);
							// Example: runs with 4, 4 and 3 image directories fail at the third. A
							// group with a single run always passes the count.
							if (number == null) {
								number = dirs;
							} else {

								if (dirs != number) {
									Message.printError("ControlCenter", "Wrong number of image directories");
									error = true;
									break;
								}
							}
						}
						if (!error) {
							Message.print("ControlCenter", "The run-group is OK for delivery");
							okay = true;
						}
					}
				}

			if (okay) {
				// The declaration, not the resolved project, is stored in the delivery.
				getDeliveryDataType().addCatalogRunGroup(declaration);

				setPanels(true);
			}
		}
	}

	/**
	 * Remove run-group from the current delivery.
	 * 
	 * @param declaration
	 * 		declaration of the project for the run-group
	 */
	public final void removeDeliveryRunGroup(ProjectDeclaration declaration) {
		if (declaration == null) {
			return;
		}

		if (processPanel.isProcessing()) {
			return;
		}

		if (getDeliveryDataType() != null) {
			getDeliveryDataType().removeCatalogRunGroup(declaration);

			setPanels(true);
		}
	}

	/**
	 * Clear all delivery lists in the data type of the current delivery.
	 */
	public final void clearDeliveryLists() {
		if (processPanel.isProcessing()) {
			return;
		}
		if (getDeliveryDataType() != null) {

			// Both the run list and the run-group list are emptied in one call.
			getDeliveryDataType().clearCatalogLists();

			setPanels(true);
		}
	}

	/**
	 * Get information if the data type has selected projects.
	 * 
	 * @return
	 * 		true if the data type has runs or run-groups in its lists
	 */
	public final boolean hasDeliveryLists() {
		if (getDeliveryDataType() != null) {
			// True when either the run list or the run-group list is non-empty.
			if (!getDeliveryDataType().hasCatalogRunGroups() && !getDeliveryDataType().hasCatalogRuns()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Get information if data type exists.
	 * 
	 * @return
	 * 		true or false
	 */
	public final boolean hasDeliveryDataType() {
		if (getDeliveryDataType() != null) {
			return true;
		} else {
			return false;
		}
	}

	/* -------------------------------------------------------------- */
	/* ------------------------ Listeners -------------------------- */
	/* -------------------------------------------------------------- */

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			// The menu sources are compared one by one. A missing delivery directory only logs an
			// error, but the defaults, panels and listeners are still reset.
			if (e.getSource() == newItem) {
				// check if delivery directory exists
				File dir = getDeliveryExtension().getDeliveryDirectory();
				if (dir == null || !dir.exists()) {
					Message.printError("ControlCenter", "Directory with deliveries not exists");
				} else {
					// close current datatype
					closeDataType();

					// reset datatype
					resetDataType();
					// createNewProject gets the deliveries directory. The new delivery enters the
					// recent list only if creation succeeds.
					boolean create = dataType.createNewProject(dir);
					if (!create) {
						Message.printError("ControlCenter", "Can't create datatype 'delivery'");
						// If creation fails, dataType is set to null, so no half-created delivery
						// stays open.
						dataType = null;
					} else {
						// add datatype to recent delivery list
						addDeliveryToRecentManager(dataType.getRecentFileName());
					}

				}

				// set default settings
				processPanel.setDefaultWhenStartNewDelivery();
				// Defaults are applied before setPanels(false), so the refresh shows them.
				// Listeners then get true, as after an open.
				setPanels(false);
				getDeliveryExtension().informChangeDataTypeListeners(true);
			}
			// Each source matches at most one item, so at most one of these branches runs.
			if (e.getSource() == closeItem) {
				closeDataType();

			}
			if (e.getSource() == deleteItem) {
				deleteDeliveryDataType();
			}
		}
		catch (Exception ex) {
			// Failures from create, close or delete are logged here, and the menu stays usable.
			Message.printError("ControlCenter", ex, "Error action menu item");
		}
	}

	@Override
	public final void changedProject(IPanoramaViewer panoramaViewer) {
		// Project changes are ignored while a delivery is processing, so the segment run cannot
		// change under a running consolidation.
		if (processPanel.isProcessing()) {
			return;
		}

		// set project file in the data type
		if (dataType != null) {
			// The segment run is cleared before the new project is checked, so a rejected project
			// never leaves the previous run attached to the delivery.
			dataType.setSegmentRun(null);
		}

		// check run
		boolean ok = checkRun(panoramaViewer.getProject());
		// checkRun also rejects a null project, so a viewer with nothing open clears the segment.
		if (!ok) {
			if (dataType != null) {
				dataType.clearSegmentPath();
			}
			// The panels are refreshed even when the project is rejected, so the cleared segment
			// shows at once.
			setPanels(true);
			return;
		} else {
			// set project file in the datatype
			if (dataType != null) {
				try {
					dataType.setSegmentRun(panoramaViewer.getProject());

					// The stored segment path is kept only when the delivery's segment run file
					// equals the path of the newly opened project file. A different run means the
					// old segment no longer applies, so it is cleared.
					boolean equal = dataType.getSegmentRunFile().equals(panoramaViewer.getProject().getProjectFile().getPath());
					if (!equal) {
						dataType.clearSegmentPath();
					}
				}
				catch (Exception ex) {
					// An exception here is logged only, and the panels are still refreshed below.
					Message.printError("ControlCenter", ex, "Error while check segment path");
				}
			}

			// update panel
			setPanels(true);

		}
	}

	@Override
	public final void recentItemSelected(RecentItemsManager manager, String item) {
		// Only events from this controller's own recent manager are handled.
		if (manager == recentItemsManager) {

			try {
				// A null or missing file is removed from the recent list, and the user is told it
				// cannot be opened.
				if (item == null || !new File(item).exists()) {
					Message.print("ControlCenter", "Can't open this recent delivery");
					// removeItem is called even when the item is null.
					removeDeliveryFromRecentManager(item);

					String message = Settings.getLanguage("delivery.recent.dialog.message1", "Can't open this recent delivery!");
					MessageDialog.showInfoDialog(panel, message, DELIVERY_DIALOG_TITLE);
					return;
				}

				// check if the recent delivery is already available
				if (dataType != null) {
					// Reopening the XML file that is already open is refused with a dialog, so the
					// open delivery is not closed and reloaded.
					boolean already = dataType.sameXMLFile(item);
					if (already) {
						Message.print("ControlCenter", "Delivery already open");
						String message = Settings.getLanguage("delivery.recent.dialog.message2", "Delivery already open!");
						MessageDialog.showInfoDialog(panel, message, DELIVERY_DIALOG_TITLE);
						return;
					}
				}

				// open delivery
				openDeliveryDataType(item);
				// Listeners are told whether or not the open succeeded, because
				// openDeliveryDataType reports a failed open by leaving dataType null rather than
				// by throwing.
				getDeliveryExtension().informChangeDataTypeListeners(true);
			}
			catch (Exception ex) {
				Message.printError("ControlCenter", ex, "Error while open recent delivery");
			}
		}
	}

	@Override
	public final void recentItemsChanged(RecentItemsManager manager) {
		// nothing to do
	}

	@Override
	public final void keyPressed(KeyEvent k) {
		// Enter in the name field renames the open delivery. Other keys are ignored.
		if (textField == k.getSource() && k.getKeyCode() == KeyEvent.VK_ENTER) {
			if (dataType != null) {
				// old xmlFile
				File prevXMLFile = dataType.getXMLFile();

				// The old XML file is captured before the rename because the rename changes what
				// getXMLFile returns. On success the recent list drops the old path and adds the
				// new one. On failure the recent list is left as it is. setPanels runs in both
				// cases, so the text field shows the name the delivery really has.
				boolean rename = dataType.renameXMLFile(textField.getText());

				if (!rename) {
					Message.printError("ControlCenter", "Error while rename xml file");
				} else {
					// set path of xml file in recent manager
					removeDeliveryFromRecentManager(prevXMLFile.getPath());
					addDeliveryToRecentManager(dataType.getXMLFile().getPath());
				}
				setPanels(false);
			}
		}
	}

	/**
	 * Only keyPressed acts, and Enter is handled there.
	 */
	@Override
	public final void keyReleased(KeyEvent k) {

	}

	@Override
	public final void keyTyped(KeyEvent k) {

	}

}
