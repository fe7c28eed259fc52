package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.ZoomDataSetFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.snap.ViewSnap;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class creates and manages the basic UI elements of the georeferencing module.
 * Uses GeoreferenceModuleActions, which defines the georeferencing actions.
 */
public class GeoreferenceModule extends JFrame implements WindowListener {
	/** Reference to UIF desktop. */
	private UIFDesktop desktop;
	/** The Orbit client created by the OrbitClientFactory. */
	private I_OrbitClient orbitClient;
	/** The viewport of this module. */
	private I_Viewport viewport;
	/**
	 * In 3D mode this is the viewer's view component, and in 2D mode it is a ViewportComponent
	 * over the viewport.
	 */
	private I_ViewportComponent viewportComponent;
	/**  This is the viewport function manager. */
	private ViewportFunctionManager functionManager;
	/** The dataset editor. */
	private DataSetEditor editor;
	/**
	 * Graphic view of this module :<br>
	 * 2) for the 3D <b>map</b> viewer.<br>
	 * otherwise a 2D viewport.
	 */
	private int viewMode;
	/**
	 * This is the main desktop editor, not the 2D editor owned by this module.
	 */
	private DataSetEditor referenceEditor;
	/** Reference to the viewer. */
	private Viewer viewer;
	/** Actions from georeferencing module. */
	private GeoreferenceModuleActions actions;
	/** OToolBar panel toolbar containing the georeferencing files tools. */
	private OToolBar toolbar;
	/**
	 * This panel holds the toolbar and the view. It serves as the frame's content and is also
	 * handed out for tab display.
	 */
	private JPanel tabPanel;
	/** This is the setting for tab mode.	 */
	private boolean tabMode;
 
	/**
	 * GeoreferenceModule constructor.
	 * @param viewMode	Add new layer with this graphic view.<br>
	 * 					2) for the 3D map viewer.<br>
	 * 					otherwise a 2D viewport.
	 * @param desktop	Correspond to UIF desktop.
	 */
	public GeoreferenceModule(int viewMode, UIFDesktop desktop, boolean tabMode) {

		this.viewMode = viewMode;
		this.desktop = desktop;
		this.tabMode = tabMode;
		// The main desktop editor is captured once, before the client is opened. The desktop must
		// not be null, because this call dereferences it.
		referenceEditor = getDataSetEditor();

		// create Orbit client.
		try {
			orbitClient = OrbitClientFactory.create();
			orbitClient.open(); // open client before opening viewport.
		} catch (Exception e) {
			Message.printError("GeoreferenceModule", e,
					"Error while opening orbit client");
		}
		if (viewMode == 2) {

			// create the viewport.

			Viewer v = getViewerMap3D();

			BasicViewerGroup viewerGroup = new BasicViewerGroup();
			viewer = new Viewer(viewerGroup,
					new BasicViewerPreferences());
			viewerGroup.addViewer(viewer);
			viewer.setViewBackground(v.getViewBackground());
			viewer.setOrbitClient(orbitClient);
			DefaultViewComponent vc = new DefaultViewComponent(viewer);
			vc.setClearBusyCursorAfterRepaint(true);
			viewer.setViewComponent(vc);
			viewport = vc.getViewport();

			viewportComponent = viewer.getViewComponent();

			ViewportFunctionManager vfm = v.getViewFunctionManager();

			// The new manager reuses the main 3D viewer's application and preference manager but
			// is bound to this module's view component, so functions added to it act on this
			// viewer rather than on the main map.
			functionManager = new ViewportFunctionManager(vfm.getApplication(),
					vfm.getPreferenceManager(), viewportComponent);

			viewer.setViewFunctionManager(functionManager);

			BasicFunctionGroup bfg = new BasicFunctionGroup(functionManager,
					"BasicFunctionGroup");
			functionManager.add(bfg);
			PanFunction3D panFunction = new PanFunction3D(viewer,
					bfg);
			bfg.addFunction(panFunction);

			// Add the measure function of the map viewer.
			bfg.addFunction((MeasureFunction3D) vfm
					.findFunction(MeasureFunction3D.class));

			// set zoom extent function.
			DataSetList dataSetList = new DataSetList(orbitClient, true);
			bfg.addFunction(new ZoomDataSetFunction3D(bfg, viewer, dataSetList));

			// Pan is both the default and the active function, so the 3D view starts in pan mode.
			functionManager.setDefaultFunction(panFunction);
			functionManager.setActiveFunction(panFunction);

			// Registers this view component with the main viewer's background color function, so
			// background color changes there are applied here too.
			BackgroundColorFunction bgf = (BackgroundColorFunction) vfm
					.findFunction(BackgroundColorFunction.class);
			bgf.addViewportComponent(viewportComponent);

		} else { // 2D viewport.
			// get viewdefinition
			int width = 400;
			int height = 400;
			// A setting that is not an integer makes parseInt throw, and nothing here catches it,
			// so the constructor fails. A missing setting falls back to 400.
			width = Integer.parseInt(Settings.get(
					"torvibex_tools.georeference.window.width", "" + width));
			height = Integer.parseInt(Settings.get(
					"torvibex_tools.georeference.window.height", "" + height));

			ViewDefinition vd = new ViewDefinition(width, height, 0,
					3779.5275590551178);

			try {
				viewport = orbitClient.openViewport("viewport", vd);
			} catch (Exception e) {
				Message.printError("GeoreferenceModule", e,
						"Error while opening viewport");
			}

			viewportComponent = new ViewportComponent(viewport, true, true);
			functionManager = new ViewportFunctionManager(viewportComponent);
			StandardFunctionGroup standardFunctionGroup = new StandardFunctionGroup(
					functionManager, null);
			functionManager.add(standardFunctionGroup);
			// The 2D view starts with zoom-in as the active function.
			functionManager.setActiveFunction(standardFunctionGroup
					.getZoomInFunction());
			// The editor exists only in 2D mode, so getEditor returns null for a 3D module.
			editor = new DataSetEditor(functionManager);
			editor.getUIManager().setStandardFunctionGroup(
					standardFunctionGroup);
			ViewSnap viewSnap = new ViewSnap(
					editor.getSnapManager(), null, null);
			viewSnap.setMode(2);
			editor.getSnapManager().addProvider(viewSnap);
		}
		// The actions are created only after the viewer or viewport is set up, and they must exist
		// before addTo fills the toolbar.
		actions = new GeoreferenceModuleActions(viewMode, this);
		// init window.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// add window listener.
		this.addWindowListener(this);

		toolbar = OrbitComponents.createToolBar();

		actions.addTo(toolbar);

		tabPanel = OrbitComponents.createPanel(new BorderLayout());
		tabPanel.add(toolbar, BorderLayout.NORTH);
		tabPanel.add(viewportComponent.getComponent(), BorderLayout.CENTER);

		getContentPane().add(tabPanel);
		this.setLocation(70, 100);

		Image image = MessageDialog.getDefaultFrameIcon();
		if (image != null) {
			this.setIconImage(image);
		}
		// An empty title goes through the override and yields the default localized tool title.
		this.setTitle("");
		this.pack();
	}
	
	/**
	 * Get UIF desktop object.
	 * 
	 * @return uIFDesktop
	 */
	public UIFDesktop getDesktop() {
		return desktop;
	}

	/**
	 * Get main dataSet editor.
	 */
	public DataSetEditor getDataSetEditor() {
		return desktop.getDataSetEditor();
	}
	
	/**
	 * Get 3D view viewer map in main window.
	 */
	public Viewer getViewerMap3D() {
		return desktop.getViewerComponent3D().getViewer();
	}
	
	/**
     * Synchronize this viewer cursor properties with the map3D viewer.
     */
    public void setViewCursorProperties() {
    	
    	// The viewer is null in 2D mode, so there is nothing to synchronize.
    	if(viewer == null)
    		return;
    	
        ViewCursorProperties prop = getViewerMap3D().getViewCursor().getProperties();
        
        Message.print("GeoreferenceModule", "Set view cursor properties = " + prop);
        // A null property set is only printed and never copied, so the current cursor properties
        // stay in place.
        if(prop != null){
            viewer.getViewCursor().setProperties(prop);
        }
    }
	
	/**
	 * Get source CRS.
	 * 
	 * @return String The source CRS.
	 */
	public String getSourceCRS() {
		// The source CRS comes from this module's own view, while getTargetCRS reads it from the
		// main application's view of the same dimension.
		if (viewMode == 2)
			return viewer.getViewCRS();
		else
			// 2D viewport
			return viewportComponent.getViewDefinition().getCRS();
	}

	/**
	 * Get target CRS.
	 * 
	 * @return String The target CRS.
	 */
	public String getTargetCRS() {
		if (viewMode == 2)
			return getViewerMap3D().getViewCRS();
		else
			// 2D viewport
			return desktop.getViewportComponent2D().getViewDefinition()
					.getCRS();
	}

	/**
	 * Get orbitclient.
	 */
	public I_OrbitClient getOrbitClient() {
		return orbitClient;
	}
	
	/**
	 * Return true in the case, when the georeferencing module is active as a window tab.
	 */
	public boolean isTabUI() {
		return tabMode;
	}
	
	/**
	 * Returns true if the module has visible components.
	 */
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * Set title to window.
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(String title) {
		// A null or empty title gives the plain tool title, and anything else is appended after "
		// : ".
		if (title != null && title.length() > 0) {
			super.setTitle(Settings.getLanguage(
					"torvibex_tools.georeference.title", "Georeferencing Tool")
					+ " : " + title);
		} else {
			super.setTitle(Settings.getLanguage(
					"torvibex_tools.georeference.title", "Georeferencing Tool"));
		}
	}

	/** If this viewer's CRS is null, sets the view position from the given CRS. */
	public void setViewCRSIfNull(String crs) {
		// Acts only in 3D mode and only while the viewer has no CRS yet, so a position that is
		// already set is never overwritten.
		if (viewer != null) {
			String vcrs = viewer.getViewCRS();
			if (vcrs == null) {
				viewer.setViewPosition(crs, null);
				render();
			}
		}
	}

	/**
	 * Get viewport function manager.
	 */
	public ViewportFunctionManager getViewportFunctionManager() {
		return functionManager;
	}

	/**
	 * Get Toolbar panel.
	 */
	public OToolBar getToolbar() {
		return toolbar;
	}

	/**
	 * Get panel of georeferencing module. 
	 * This panel includes the toolbar and the view component.
	 */
	public JPanel getTabPanel() {
		return tabPanel;
	}
	
	/**
	 * Get GeoreferenceModuleActions.
	 */
	public GeoreferenceModuleActions getActions() {
		return actions;
	}
	
	/**
	 * Get georeference window in side bar.
	 * 
	 */
	public GeoreferenceWindow getGeoreferenceWindow() {
		// This may return null, which windowClosing checks for. getSidebarPanel does not check and
		// dereferences it.
		return actions.getGeoreferenceWindow();
	}
	
	/**
	 * Get side bar panel.
	 * 
	 */
	public JPanel getSidebarPanel() {
		return getGeoreferenceWindow().getPanel();
	}
	
	/**
	 * Get dataSet editor.
	 */
	public DataSetEditor getEditor() {
		return editor;
	}

	/**
	 * Allow to close client.
	 * 
	 */
	public void closeClient() {
		try {
			// Any failure while closing is printed and swallowed.
			orbitClient.close();
		} catch (Exception e) {
			Message.print("GeoreferenceModule", "Can't close client");
		}
	}
	
	/**
	 * Allow to close dataset.
	 * 
	 * @param dataSetName
	 * @throws Exception
	 */
	public void closeDataset(String dataSetName) throws Exception {
		// Does nothing when no client exists. Exceptions from closing the dataset propagate to the
		// caller.
		if (orbitClient != null) {
			Message.print("GeoreferenceModule", "Close dataset : "
					+ dataSetName);
			orbitClient.closeDataSet(dataSetName);
		}
	}

	/**
	 * Allow to set pointmanager.
	 * 
	 * @param pointMgr
	 */
	public void setPointMgr(PointManager pointMgr) {
		actions.setPointMgr(pointMgr);
	}

	/**
	 * Show georeferencing window.
	 */
	public void showWindow() {
		setVisible(true);
	}

	/**
	 * Open georeferenced data.
	 * 
	 * @param fileName
	 */
	public void openGeoFeoRefData(String fileName) {
		actions.openFile(fileName);
	}

	/**
	 * Open georeferenced data with a project file.
	 * 
	 * @param projectFile
	 */
	public void openGeoRefDataWithProjectFile(File projectFile) {
		actions.setProjectFile(projectFile);
	}
	
	/** Read a legend file. */
	public static void readLegend(I_DataSet set, String fileName) {
		try {
			// The legend file is the dataset file name with its extension replaced by "olg".
			fileName = Files.replaceExtension(fileName, "olg");
			File f = new File(fileName);
			// A missing legend file is not an error, and the dataset keeps whatever legend it
			// already has.
			if (!f.exists()) {
				return; // fast return
			}
			Legend legend = LegendStore.readLegend(fileName);
			// The legend and its file name are set together, and only when a legend was actually
			// read.
			if (legend != null) {
				set.setLegend(legend);
				set.setLegendFileName(fileName);
			}
		} catch (Exception e) {
			Message.printError("GeoreferenceModule", e,
					"Error while reading legend");
		}
	}

	/**
	 * Add layer to viewport component.
	 * 
	 * @param fileName
	 * @return I_DataSet the opened dataset, or null on error
	 */
	public I_DataSet openDataset(String fileName) {
		try {
			I_DataSet set = orbitClient.openDataSet(fileName);
			if (viewMode == 2) {
				// In 3D mode the dataset layer is added to the existing layers, while in 2D mode
				// the layer list is replaced, so only the last opened dataset is shown. A legend
				// file is read only in 2D mode.
				viewer.addViewportLayer(new DataSetLayer(set.getDataSetName(),
						null));
				CRSSpatialBounds bounds = new CRSSpatialBounds(
						set.getDataSetDescription().getCRS(), set.getBounds());

				ZoomDataSetFunction3D zoom = (ZoomDataSetFunction3D) functionManager
						.findFunction(ZoomDataSetFunction3D.class);
				zoom.zoomToExtentWithBounds(bounds);
			} else {
				readLegend(set, fileName);
				LayerList ll = new LayerList();
				ll.add(new DataSetLayer(set.getDataSetName(), null));
				viewport.setLayerList(ll);
				// The bounds are set on the view definition and then passed back to the viewport,
				// which then shows the whole dataset.
				ViewDefinition vd = viewportComponent.getViewport()
						.getViewDefinition();
				vd.setBoundsSystemArea(set.getBounds());
				viewportComponent.getViewport().setViewDefinition(vd);
			}
			return set;

		} catch (Exception e) {
			Message.printError("GeoreferenceModule", e,
					"Error while open dataset");
		}
		// Any failure returns null, even if the dataset was already opened on the client before
		// the error.
		return null;
	}

	/**
	 * Clear viewers (viewport).
	 */
	public void clearViewer() {
		try {
			if (viewMode == 2) {
				// 3D mode clears the viewer's layers in place, while 2D mode installs an empty
				// layer list.
				viewer.getViewportLayers().clear();

			} else {
				LayerList ll = new LayerList();
				viewport.setLayerList(ll);
			}
		} catch (Exception e) {
			Message.printError("GeoreferenceModule", e,
					"Error while clear viewer");
		}
	}
	
	/**
	 * Redraw the viewport. 
	 */
	public void render() {
		viewportComponent.render();
	}
	
	/**
	 * Redraw the viewport. 
	 */
	public void render(boolean bool) {
		viewportComponent.render(bool);
	}

	/**
	 * This event is fired every time this window is activated.
	 */
	@Override
	public void windowActivated(WindowEvent e) {
	}

	/** This event is fired every time this window is closed. */
	@Override
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * This event is fired every time this window is set to be closed.<br>
	 * It is fired when we close the window pressing the X button on it.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		//Close the georeference window
		GeoreferenceWindow georeferenceWindow = getGeoreferenceWindow();
		// The dataset is closed and the title reset before the sidebar window is hidden. The
		// window is hidden and its measurements reset only if the window exists.
		actions.closeDataset();
		setTitle("");
		
		if(georeferenceWindow != null){
			georeferenceWindow.hideWindow(true);
			georeferenceWindow.resetMeasurements();
		}
	}

	/** This event is fired every time this window is deactivated. */
	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/** This event is fired every time this window is changed to normal state. */
	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * This event is fired every time this window is changed to iconified
	 * state.
	 */
	@Override
	public void windowIconified(WindowEvent e) {
	}

	/** This event is fired every time this window is opened. */
	@Override
	public void windowOpened(WindowEvent e) {
	}

	public DataSetEditor getReferenceEditor() {
		return referenceEditor;
	}

}
