package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.BasicViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The side bar of the floorplan builder. The 3D map is shown from the top or from the front
 * around a horizontal slice (its height and thickness, clipped or not); the reference view is the
 * last front view, with the slice drawn over it. In top view the edit, construction, area and
 * symbol functions draw the floorplan into the recordable dataset.
 */
final class FloorplanBuilderSideBar implements ActionListener, PlacePointFunction3DListener, I_ViewportOverlay {

	/** Ids of the point placements started from the side bar. */
	private static final int PLACE_SYMBOL = 21;
	private static final int ADJUST_AREA = 22;
	private static final int CREATE_AREA = 23;

	/** The symbol library the symbols are placed from, the name the placed points refer to. */
	private static final String SYMBOL_LIBRARY = "FloorplanBuilder";

	private static final int REFERENCE_WIDTH = 240;
	private static final int REFERENCE_HEIGHT = 160;

	private final FloorplanBuilderExtension extension;
	private final JPanel panel;
	private final JRadioButton topViewButton;
	private final JRadioButton frontViewButton;
	private final JCheckBox clipCheckBox;
	private final ONumericTextField heightField;
	private final ONumericTextField thicknessField;
	private final ReferenceViewPanel referenceViewPanel;
	private final JComboBox<String> symbolBox;
	private final JButton placeSymbolButton;
	private DataSetEditor dataSetEditor;
	private final EditFunctions editFunctions;
	private final ConstructionFunctions constructionFunctions;
	private final NavigationFunction navigationFunction;
	private final FunctionPlaceSymbol functionPlaceSymbol;
	private final FunctionAdjustArea functionAdjustArea;
	private final FunctionCreateNewArea2 functionCreateNewArea2;
	private ViewBuffer referenceViewBuffer;
	private boolean topView;
	private PlacePointFunction3D placePointFunction;
	private int placePointId;

	/**
	 * Builds the functions on the 3D map of the desktop and lays out the side bar.
	 */
	FloorplanBuilderSideBar(FloorplanBuilderExtension extension) {
		this.extension = extension;
		UIFDesktop desktop = extension.getDesktop();
		Viewer viewer = desktop.getViewerComponent3D().getViewer();

		editFunctions = new EditFunctions(desktop, this);
		constructionFunctions = new ConstructionFunctions(desktop, this);
		navigationFunction = new NavigationFunction(this, viewer, editFunctions.getGroup());
		functionPlaceSymbol = new FunctionPlaceSymbol(desktop, this);
		functionAdjustArea = new FunctionAdjustArea(desktop, this);
		functionCreateNewArea2 = new FunctionCreateNewArea2(desktop, this);
		// Draws the previews of the area and symbol placements
		viewer.getViewComponent().addDynamicViewOverlay(this);

		topViewButton = OrbitComponents.createRadioButton(Settings.getLanguage("floorplan.sidebar.top_view", "Top view"));
		frontViewButton = OrbitComponents.createRadioButton(Settings.getLanguage("floorplan.sidebar.front_view", "Front view"));
		ButtonGroup views = new ButtonGroup();
		views.add(topViewButton);
		views.add(frontViewButton);
		clipCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("floorplan.sidebar.clip", "Clip"), true);
		heightField = OrbitComponents.createNumericTextField(0.0, 6, 2);
		thicknessField = OrbitComponents.createNumericTextField(0.2, 6, 2);
		thicknessField.setValue(0.2);
		referenceViewPanel = new ReferenceViewPanel(this);
		referenceViewPanel.setPreferredSize(new Dimension(REFERENCE_WIDTH, REFERENCE_HEIGHT));
		symbolBox = OrbitComponents.createComboBox();
		SymbolLibrary library = getSymbolLibrary();
		if (library != null) {
			for (String name : library.getSymbolNames()) {
				symbolBox.addItem(name);
			}
		}
		placeSymbolButton = OrbitComponents.createButton(Settings.getLanguage("floorplan.sidebar.place_symbol", "Place"));
		topViewButton.addActionListener(this);
		frontViewButton.addActionListener(this);
		clipCheckBox.addActionListener(this);
		heightField.addActionListener(this);
		thicknessField.addActionListener(this);
		placeSymbolButton.addActionListener(this);

		panel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
		JPanel viewPanel = OrbitComponents.createPanel(new HorizontalLayout());
		viewPanel.add(topViewButton, HorizontalLayout.place(0));
		viewPanel.add(frontViewButton, HorizontalLayout.place(2));
		viewPanel.add(clipCheckBox, HorizontalLayout.place(2));
		panel.add(viewPanel, VerticalLayout.place(2, false));
		JPanel slicePanel = OrbitComponents.createPanel(new HorizontalLayout());
		slicePanel.add(OrbitComponents.createLabel(Settings.getLanguage("floorplan.sidebar.height", "Height")), HorizontalLayout.place(0));
		slicePanel.add(heightField, HorizontalLayout.place(2));
		slicePanel.add(OrbitComponents.createLabel(Settings.getLanguage("floorplan.sidebar.thickness", "Thickness")), HorizontalLayout.place(2));
		slicePanel.add(thicknessField, HorizontalLayout.place(2));
		panel.add(slicePanel, VerticalLayout.place(2, false));
		panel.add(referenceViewPanel, VerticalLayout.place(2, false));
		panel.add(editFunctions.getPanel(), VerticalLayout.place(2, false));
		panel.add(constructionFunctions.getPanel(), VerticalLayout.place(2, false));
		JPanel symbolPanel = OrbitComponents.createPanel(new HorizontalLayout());
		symbolPanel.add(symbolBox, HorizontalLayout.place(0));
		symbolPanel.add(placeSymbolButton, HorizontalLayout.place(2));
		panel.add(symbolPanel, VerticalLayout.place(2, false));

		enableComponents();
	}

	final JPanel getPanel() {
		return panel;
	}

	/**
	 * The 3D viewer, or null when the desktop is not in 3D view.
	 */
	final Viewer getViewer3D() {
		return extension.getViewer3D();
	}

	final boolean isTopView() {
		return topView;
	}

	/**
	 * True when what lies outside the slice is hidden.
	 */
	final boolean isClipping() {
		return clipCheckBox.isSelected();
	}

	/**
	 * The last front view rendered for the reference view; null before the first front view.
	 */
	final ViewBuffer getReferenceViewBuffer() {
		return referenceViewBuffer;
	}

	/**
	 * The editor of the 3D map the floorplan is drawn in, sharing the selection of the desktop.
	 */
	final DataSetEditor getDataSetEditor() {
		if (dataSetEditor == null) {
			UIFDesktop desktop = extension.getDesktop();
			dataSetEditor = new DataSetEditor(desktop.getViewportFunctionManager3D());
			dataSetEditor.getUIManager().setDataSetList(desktop.getDataSetList());
			dataSetEditor.getUIManager().setSelectionManager(desktop.getSelectionManager());
		}
		return dataSetEditor;
	}

	/**
	 * Gives a function button the side bar look, and the listener when it has none yet.
	 */
	final JButton initButton(JButton button, ActionListener listener) {
		OrbitLookAndFeel.createSideBarPanelButton(button);
		if (listener != null && !Arrays.asList(button.getActionListeners()).contains(listener)) {
			button.addActionListener(listener);
		}
		return button;
	}

	/**
	 * The buttons work while the 3D map is shown.
	 */
	final void enableComponents() {
		boolean enabled = extension.getDesktop().isView3D();
		editFunctions.setButtonsEnabled(enabled);
		constructionFunctions.setButtonsEnabled(enabled);
		topViewButton.setEnabled(enabled);
		frontViewButton.setEnabled(enabled);
		clipCheckBox.setEnabled(enabled);
		heightField.setEnabled(enabled);
		thicknessField.setEnabled(enabled);
		placeSymbolButton.setEnabled(enabled && symbolBox.getItemCount() > 0);
	}

	/**
	 * Keeps the top view navigation next to the gestures of a function just started.
	 */
	final void functionStarted(ViewportFunction function) {
		Viewer viewer = getViewer3D();
		if (viewer == null) {
			return;
		}
		Message.print("FloorplanBuilderSideBar", "Started function '" + function.getName() + "'");
		MouseController mouseController = viewer.getViewComponent().getMouseController();
		for (MouseGesture gesture : navigationFunction.getTopViewGestures()) {
			mouseController.removeGesture(gesture);
			mouseController.addGesture(gesture);
		}
	}

	final void extendArea() {
		functionAdjustArea.startAdjustArea();
	}

	final void createArea() {
		functionCreateNewArea2.createArea();
	}

	/**
	 * Readies the viewer for a new point placement: the previous one of the side bar is dropped.
	 */
	final void activateViewer(Viewer viewer) {
		if (placePointFunction != null) {
			placePointFunction.getViewer().getViewComponent().removeDynamicViewOverlay(placePointFunction);
			placePointFunction.getViewer().getViewComponent().removeDisplayBufferOverlay(placePointFunction);
			placePointFunction = null;
		}
		viewer.getViewComponent().render(false);
	}

	/**
	 * A point placement on the 3D viewer whose points go, by its id, to a function of the side
	 * bar; with navigation, the top view gestures stay usable while placing.
	 */
	final PlacePointFunction3D createPlacePointFunction(int id, boolean navigation) {
		placePointFunction = new PlacePointFunction3D(getViewer3D(), editFunctions.getGroup(), this);
		placePointId = id;
		if (navigation) {
			placePointFunction.setBasicGestures(navigationFunction.getTopViewGestures());
		}
		return placePointFunction;
	}

	/**
	 * Renders the front view of the viewer as the reference view, without the slice clip.
	 */
	final void updateView(Viewer viewer) {
		ViewDefinition view = viewer.getRenderViewDefinition(REFERENCE_WIDTH, REFERENCE_HEIGHT);
		if (view == null) {
			return;
		}
		view.setViewClip(null);
		try {
			ViewBuffer buffer = BasicViewComponent.renderMono(viewer, view, false).getViewBuffer();
			referenceViewBuffer = buffer;
			referenceViewPanel.setImage(buffer.getColorBuffer().getImageRGB());
		} catch (Exception e) {
			Message.printError("FloorplanBuilderSideBar", e, "Error while rendering the reference view");
		}
	}

	final void refresh() {
		referenceViewPanel.repaint();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == topViewButton) {
			showView(true);
		} else if (source == frontViewButton) {
			showView(false);
		} else if (source == clipCheckBox || source == heightField || source == thicknessField) {
			Viewer viewer = getViewer3D();
			if (viewer != null) {
				applySlice(viewer);
			}
		} else if (source == placeSymbolButton) {
			SymbolLibrary library = getSymbolLibrary();
			Symbol symbol = library == null ? null : library.findSymbol((String) symbolBox.getSelectedItem());
			if (symbol == null) {
				Message.printWarning("FloorplanBuilderSideBar", "No symbol '" + symbolBox.getSelectedItem() + "' in library '" + SYMBOL_LIBRARY + "'");
				return;
			}
			functionPlaceSymbol.startPlacing(symbol);
		}
	}

	/**
	 * Looks from the top onto the whole data, or from the front at its center, and shows the slice.
	 */
	final void showView(boolean top) {
		Viewer viewer = getViewer3D();
		if (viewer == null) {
			Message.printWarning("FloorplanBuilderSideBar", "Not in 3D mode");
			return;
		}
		SpatialBounds bounds = viewer.getDataBounds();
		if (!bounds.isValid()) {
			Message.printWarning("FloorplanBuilderSideBar", "No data in the 3D view");
			return;
		}
		topView = top;
		(top ? topViewButton : frontViewButton).setSelected(true);
		OPoint3D center = OPoint3D.fromCoordinate(bounds.getCenter3D(), false);
		double size = Math.max(1.0, Math.max(bounds.getSizeX(), bounds.getSizeY()));
		// The slice starts at the middle height of the data
		if (viewer.getGroundHeight() == null) {
			heightField.setValue(center.getZ());
		}
		try {
			if (top) {
				viewer.setViewPosition(null, new OPoint3D(center.getX(), center.getY(), bounds.getMaxZ() + 1.5 * size, false), viewer.getViewPan(), -90.0);
			} else {
				OPoint3D position = new OPoint3D(center.getX(), center.getY() - 1.5 * size, center.getZ(), false);
				viewer.setViewPosition(null, position, ViewProjection.getPanAngle(center.subtract(position)), 0.0);
			}
		} catch (Exception e) {
			Message.printError("FloorplanBuilderSideBar", e, "Error while changing the view");
		}
		applySlice(viewer);
		viewer.getViewFunctionManager().setActiveFunction(navigationFunction);
		// Installed again when the navigation was already active
		navigationFunction.installGestures();
		if (!top) {
			updateView(viewer);
		}
		refresh();
	}

	/**
	 * Clips the viewer to the slice (or only marks it) and puts new points at its height.
	 */
	private void applySlice(Viewer viewer) {
		double height = heightField.getValue();
		double thickness = thicknessField.getValue();
		if (thickness <= 0.0) {
			Message.printWarning("FloorplanBuilderSideBar", "The thickness must be positive");
			return;
		}
		SpatialBounds bounds = viewer.getDataBounds();
		OPoint3D center = bounds.isValid() ? OPoint3D.fromCoordinate(bounds.getCenter3D(), false) : viewer.getViewPosition();
		SpatialBox box = new SpatialBox(viewer.getViewCRS(), new OPoint3D(center.getX(), center.getY(), height, false), 1.0, 1.0, 0.5 * thickness);
		box.setSizeXInfinite(true);
		box.setSizeYInfinite(true);
		ViewClipBox clip = new ViewClipBox(box);
		clip.setOutsideMode(isClipping() ? ViewClip.MODE_OUTSIDE_HIDDEN : ViewClip.MODE_OUTSIDE_NORMAL);
		viewer.setGroundHeight(height);
		viewer.setViewClip(clip);
		refresh();
	}

	private static SymbolLibrary getSymbolLibrary() {
		SymbolLibraryWrapper wrapper = SymbolLibraryManager.findLibrary(SYMBOL_LIBRARY);
		try {
			return wrapper == null ? null : wrapper.getLibrary();
		} catch (Exception e) {
			Message.printError("FloorplanBuilderSideBar", e, "Error while reading symbol library '" + SYMBOL_LIBRARY + "'");
			return null;
		}
	}

	/**
	 * Symbols and area adjustments are made as soon as enough points are placed.
	 */
	@Override
	public final void pointPlaced(PlacePointFunction3D function, OPoint3D point) {
		if (function != placePointFunction) {
			return;
		}
		if (placePointId == PLACE_SYMBOL) {
			functionPlaceSymbol.finishPlacement(function);
		} else if (placePointId == ADJUST_AREA) {
			functionAdjustArea.adjustArea(function);
		}
	}

	/**
	 * An area is made when its drawing is finished.
	 */
	@Override
	public final void finishedPointPlacement(PlacePointFunction3D function) {
		if (function == placePointFunction && placePointId == CREATE_AREA) {
			functionCreateNewArea2.finishArea(function);
		}
	}

	/**
	 * Draws the preview of the area or symbol being placed up to the mouse.
	 */
	@Override
	public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition view, TreeMap<String, Object> parameters) {
		PlacePointFunction3D function = placePointFunction;
		if (function == null || function.getViewer().getActiveFunction() != function || !view.hasSystemArea()) {
			return;
		}
		Point mouse = function.getViewer().getViewCursor().getMousePosition();
		if (placePointId == CREATE_AREA) {
			FunctionCreateNewArea2.drawPreview(graphics, view, function, mouse);
		} else if (placePointId == PLACE_SYMBOL) {
			FunctionPlaceSymbol.drawPlacementPreview(graphics, view, function, mouse);
		}
	}
}
