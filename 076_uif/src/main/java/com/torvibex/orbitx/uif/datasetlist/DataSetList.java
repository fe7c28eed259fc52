/*
 * Keeps the ordered DataSetItem rows of an orbit client's data sets and paints them in a private
 * ListPanel inside a scroll pane. As a data set listener it adds opened data sets on top and
 * removes closed ones, and update() resynchronises with the client in full. As a LayerListFactory
 * it turns the shown rows into layers. As a render listener it marks model rows and their data set
 * rows waiting. Row positions are never cached: layoutRows recomputes them from the items on every
 * paint, size query and mouse hit, and stores each row's bounds in the item for hit tests. The
 * selection and the recordable model are single fields, cleared when their data set's row is
 * removed.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ZModelHorizontal;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.LayerListFactory;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ElevationRenderer;
import com.torvibex.orbit.core.render.style.ElevationStyle;
import com.torvibex.orbit.core.render.support.GrayscaleColorFilter;
import com.torvibex.orbit.core.render.support.ScaledTransparencyFilter;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.application.UIFApplications;
import com.torvibex.orbitx.uif.legenddisplay.VisibilityMode;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The list of the datasets opened in an orbit client, shown as a Swing component: a row per
 * dataset with toggle icons (visible, selectable, dim, isolate, lock, ...), folded model and
 * classification rows, and the legends drawn by an item renderer. The list follows the datasets
 * opened and closed in the client (unless it is updating), builds the layer list of the views
 * (first row on top) and marks rows while their layers render. Rows are selected, reordered and
 * dragged out (as dataset names) with the mouse; dropped files go to the drop listeners.
 */
public class DataSetList implements LayerListFactory, I_DataSetListener, RenderController.Listener {

	/**
	 * Changes of the list. Event types of changedItem: 0 visible, 6 selectable, 9 legend display,
	 * 15 overview, 18 dimmed, 19 locked, 20 isolated, 23 dataset extensions.
	 */
	public interface Listener {
		void changedItem(DataSetList list, int eventType, DataSetListItem item);

		void changedItems(DataSetList list);

		void changedSelectedItem(DataSetList list, DataSetListItem item);

		void changedRecordableItem(DataSetList list, DataSetListItem item);

		void showContextMenu(DataSetList list, DataSetListItem item, Component component, int x, int y);

		void moved(DataSetList list, DataSetListItem item);

		void save(DataSetList list, DataSetListItem item);
	}

	/** Adds entries to the context menu of an item before it shows. */
	public interface DataSetPopupListener {
		void showingDataSetPopup(JPopupMenu popupMenu, DataSetListItem item);
	}

	/** Draws extra content (a legend) under the rows of the list. */
	public interface ItemRenderer {
		boolean isVisible(DataSetList list, DataSetListItem item);

		int[] getSize(DataSetList list, DataSetListItem item);

		void render(DataSetList list, DataSetListItem item, Graphics2D graphics);

		VisibilityMode getVisibilityMode();

		void setVisibilityMode(VisibilityMode visibilityMode);
	}

	/** Receives files dropped on the list. */
	public interface DropListener {
		void dropFiles(List fileList);
	}

	/** Extensions that open dropped files of their own kind; true when the file was taken. */
	public interface DropFileExtensionListener {
		boolean dropFile(String fileName);
	}

	/** Sees (and may style) the layers the list adds to a layer list. */
	public interface LayerListener {
		void addedDataSetLayer(DataSetList list, DataSetItem dataSetItem, DataSetLayer dataSetLayer);

		void addedModelLayer(DataSetList list, ModelItem modelItem, ModelLayer modelLayer);

		void addedLayer(DataSetList list, DataSetItem dataSetItem, Layer layer);

		void addedLayer(DataSetList list, ModelItem modelItem, Layer layer);

		void checkClassificationItems(DataSetList list, ModelLayer modelLayer, DataSetItem dataSetItem);
	}

	private static final Color SELECTION = new Color(200, 215, 240);
	/**
	 * Lower bound for the panel's preferred width, and for the width rows are laid out with before
	 * the panel has a size.
	 */
	private static final int MIN_ROW_WIDTH = 120;

	private final I_OrbitClient client;
	/**
	 * List order is display order: index 0 is the top row, and its layers are added last so they
	 * draw over the others.
	 */
	private final ArrayList<DataSetItem> items = new ArrayList<DataSetItem>();
	/**
	 * May be a data set, model or classification row; compared by identity in setSelected and when
	 * painting.
	 */
	private DataSetListItem selected;
	private ModelItem recordable;

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private final ArrayList<DataSetPopupListener> popupListeners = new ArrayList<DataSetPopupListener>();
	private final ArrayList<LayerListener> layerListeners = new ArrayList<LayerListener>();
	private final ArrayList<DropListener> dropListeners = new ArrayList<DropListener>();
	private final ArrayList<DropFileExtensionListener> dropFileExtensionListeners = new ArrayList<DropFileExtensionListener>();
	private ItemRenderer itemRenderer;

	private UIFDesktop desktop;
	private I_ViewportComponent viewportComponent;

	private boolean updating;
	private boolean soloView;
	private boolean useAutoFolding;

	private boolean showModels;
	private boolean showSaveButton;
	private boolean showSaveButtonAlways;
	private boolean showIsolateButton;
	private boolean showRecordButton;
	private boolean showDatatype;
	private boolean showSetSelectableButton = true;
	private boolean showSetDimButton;
	private boolean showResource;
	private boolean showStorageFormat;
	private boolean showDataSetExtensionsButton;
	private boolean extensionsUsesDataSetsInstalled;

	/**
	 * The effects of isolation and dimming; applyEffects reads these flags each time layers are
	 * built, so changing one does not repaint.
	 */
	private boolean isolateGreyscale = true;
	private boolean isolateTransparency = true;
	private boolean isolateWireframe;
	private boolean dimGreyscale;
	private boolean dimTransparency = true;

	private final ListPanel panel = new ListPanel();
	private final JScrollPane scrollPane = new JScrollPane(panel);

	/**
	 * A list of the datasets of the client; with update set, it is filled right away, otherwise
	 * on the first update().
	 */
	public DataSetList(I_OrbitClient client, boolean update) {
		this.client = client;
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		if (client != null) {
			// Registered even when update is false, so data sets opened later still get rows.
			client.addDataSetListener(this);
		}
		if (update) {
			update();
		}
	}

	//------------------------------------------------------------------ setup

	public I_OrbitClient getClient() {
		return client;
	}

	public void setDesktop(UIFDesktop desktop) {
		this.desktop = desktop;
	}

	/**
	 * The view whose rendering marks the rows as waiting.
	 */
	public void setViewportComponent(I_ViewportComponent component) {
		// The listener moves from the old viewport's render controller to the new one, so waiting
		// marks follow only the current view. A component that has no viewport yet is kept, but
		// nothing is registered for it.
		if (viewportComponent != null && viewportComponent.getViewport() != null) {
			viewportComponent.getViewport().getRenderController().removeListener(this);
		}
		viewportComponent = component;
		if (component != null && component.getViewport() != null) {
			component.getViewport().getRenderController().addListener(this);
		}
	}

	public I_ViewportComponent getViewportComponent() {
		return viewportComponent;
	}

	/**
	 * The Swing component of the list (scrollable).
	 */
	public JComponent getComponent() {
		return scrollPane;
	}

	public void setItemRenderer(ItemRenderer renderer) {
		this.itemRenderer = renderer;
		refreshStructure();
	}

	public void scrollToTop() {
		panel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
	}

	//------------------------------------------------------------------ display options

	public void setShowModels(boolean show) {
		// Display options change which icons and rows exist and how wide rows are, so each of
		// these setters relayouts rather than only repainting.
		showModels = show;
		refreshStructure();
	}

	boolean isShowModels() {
		return showModels;
	}

	/**
	 * Shows a save icon on changed datasets, or on all datasets when always is set.
	 */
	public void setShowSaveButton(boolean show, boolean always) {
		showSaveButton = show;
		showSaveButtonAlways = always;
		refreshStructure();
	}

	boolean isShowSaveButton() {
		return showSaveButton;
	}

	boolean isShowSaveButtonAlways() {
		return showSaveButtonAlways;
	}

	public void setShowIsolateButton(boolean show) {
		showIsolateButton = show;
		refreshStructure();
	}

	boolean isShowIsolateButton() {
		return showIsolateButton;
	}

	public void setShowRecordButton(boolean show) {
		showRecordButton = show;
		refreshStructure();
	}

	boolean isShowRecordButton() {
		return showRecordButton;
	}

	public void setShowDatatype(boolean show) {
		showDatatype = show;
		refreshStructure();
	}

	boolean isShowDatatype() {
		return showDatatype;
	}

	public void setShowSetSelectableButton(boolean show) {
		showSetSelectableButton = show;
		refreshStructure();
	}

	boolean isShowSetSelectableButton() {
		return showSetSelectableButton;
	}

	public void setShowSetDimButton(boolean show) {
		showSetDimButton = show;
		refreshStructure();
	}

	boolean isShowSetDimButton() {
		return showSetDimButton;
	}

	public void setShowResource(boolean show) {
		showResource = show;
		refreshStructure();
	}

	boolean isShowResource() {
		return showResource;
	}

	public void setShowStorageFormat(boolean show) {
		showStorageFormat = show;
		refreshStructure();
	}

	boolean isShowStorageFormat() {
		return showStorageFormat;
	}

	public void setShowDataSetExtensionsButton(boolean show) {
		showDataSetExtensionsButton = show;
		refreshStructure();
	}

	boolean isShowDataSetExtensionsButton() {
		return showDataSetExtensionsButton;
	}

	public void setExtensionsUsesDataSetsInstalled(boolean installed) {
		extensionsUsesDataSetsInstalled = installed;
		refreshStructure();
	}

	boolean isExtensionsUsesDataSetsInstalled() {
		return extensionsUsesDataSetsInstalled;
	}

	public void setIsolateGreyscale(boolean flag) {
		isolateGreyscale = flag;
	}

	public void setIsolateTransparency(boolean flag) {
		isolateTransparency = flag;
	}

	public void setIsolateWireframe(boolean flag) {
		isolateWireframe = flag;
	}

	public void setDimGreyscale(boolean flag) {
		dimGreyscale = flag;
	}

	public void setDimTransparency(boolean flag) {
		dimTransparency = flag;
	}

	/**
	 * In solo view only the selected dataset and the solo-safe ones are drawn.
	 */
	public boolean isSoloView() {
		return soloView;
	}

	public void setSoloView(boolean soloView) {
		this.soloView = soloView;
		// Only the list repaints; the views get the changed layers when they next ask for a layer
		// list.
		refreshDisplay();
	}

	/**
	 * With auto folding, selecting a dataset unfolds it and folds the others.
	 */
	public boolean getUseAutoFolding() {
		return useAutoFolding;
	}

	public void setUseAutoFolding(boolean useAutoFolding) {
		this.useAutoFolding = useAutoFolding;
	}

	/**
	 * While updating, datasets opened or closed in the client are not followed and the listeners
	 * are not told of changed items; call update() afterwards.
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	//------------------------------------------------------------------ listeners

	public void addListener(Listener listener) {
		// A listener that is already registered is not added again.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void addPopupListener(DataSetPopupListener listener) {
		if (!popupListeners.contains(listener)) {
			popupListeners.add(listener);
		}
	}

	public void addLayerListener(LayerListener listener) {
		if (!layerListeners.contains(listener)) {
			layerListeners.add(listener);
		}
	}

	public void addDropListener(DropListener listener) {
		if (!dropListeners.contains(listener)) {
			dropListeners.add(listener);
		}
	}

	public void addDropFileExtensionListener(DropFileExtensionListener listener) {
		if (!dropFileExtensionListeners.contains(listener)) {
			dropFileExtensionListeners.add(listener);
		}
	}

	public List<DropFileExtensionListener> getDropFileExtensionListener() {
		return dropFileExtensionListeners;
	}

	/**
	 * Listeners are called from this copy, so they may add or remove listeners while being called.
	 */
	private Listener[] listeners() {
		return listeners.toArray(new Listener[0]);
	}

	/**
	 * Tells the listeners that an item changed (see Listener for the event types).
	 */
	public void fireEvent(int eventType, DataSetListItem item) {
		for (Listener l : listeners()) {
			l.changedItem(this, eventType, item);
		}
	}

	private void fireChangedItems() {
		// Not while the list is being updated: a view state applied to it (DataSetListState.apply)
		// must not be read back by its listeners halfway
		if (updating) {
			return;
		}
		for (Listener l : listeners()) {
			l.changedItems(this);
		}
	}

	void fireSave(DataSetListItem item) {
		for (Listener l : listeners()) {
			l.save(this, item);
		}
	}

	/**
	 * Lets the popup listeners add their entries to the context menu of an item.
	 */
	public void showingDataSetPopup(JPopupMenu popupMenu, DataSetListItem item) {
		for (DataSetPopupListener l : popupListeners.toArray(new DataSetPopupListener[0])) {
			l.showingDataSetPopup(popupMenu, item);
		}
	}

	//------------------------------------------------------------------ content

	public int size() {
		return items.size();
	}

	public DataSetItem get(int index) {
		return items.get(index);
	}

	public DataSetItem[] list() {
		return items.toArray(new DataSetItem[0]);
	}

	public List<DataSetItem> getItems() {
		// Returns a copy, so changing it does not change the list.
		return new ArrayList<DataSetItem>(items);
	}

	public DataSetItem[] listVisible() {
		ArrayList<DataSetItem> list = new ArrayList<DataSetItem>();
		for (DataSetItem item : items) {
			// Only rows that are both in the current list view and visible are counted.
			if (item.isVisibleInList() && item.isVisible()) {
				list.add(item);
			}
		}
		return list.toArray(new DataSetItem[0]);
	}

	public int getVisibleDataSetCount() {
		return listVisible().length;
	}

	public int indexOf(DataSetItem item) {
		return items.indexOf(item);
	}

	public DataSetItem find(String dataSetName) {
		for (DataSetItem item : items) {
			// Exact name match; a null name finds nothing.
			if (item.getDataSetName().equals(dataSetName)) {
				return item;
			}
		}
		return null;
	}

	public DataSetItem find(I_DataSet dataSet) {
		// Identity is tried over all rows before DataSetUtil.same, so the exact object wins over
		// an equal one further down.
		for (DataSetItem item : items) {
			if (item.getDataSet() == dataSet) {
				return item;
			}
		}
		for (DataSetItem item : items) {
			if (DataSetUtil.same(item.getDataSet(), dataSet)) {
				return item;
			}
		}
		return null;
	}

	public void add(int index, DataSetItem item) {
		items.add(index, item);
		refreshStructure();
		fireChangedItems();
	}

	public void remove(DataSetItem item) {
		if (items.remove(item)) {
			itemRemoved(item);
		}
	}

	public void remove(int index) {
		// A bad index throws from ArrayList.remove before any other state changes.
		itemRemoved(items.remove(index));
	}

	private void itemRemoved(DataSetItem item) {
		// The selection is matched by data set, so a selected model or class row of the removed
		// data set is cleared too; the recordable model is matched by its parent row.
		if (selected != null && selected.getDataSet() == item.getDataSet()) {
			selected = null;
		}
		if (recordable != null && recordable.getParentItem() == item) {
			recordable = null;
		}
		refreshStructure();
		fireChangedItems();
	}

	/**
	 * Makes the list follow the datasets of the client: closed ones leave, new ones come on top,
	 * visible.
	 */
	public void update() {
		// A missing or closed client leaves the rows as they are.
		if (client == null || client.isClosed()) {
			return;
		}
		I_DataSet[] dataSets = client.listDataSets();
		ArrayList<DataSetItem> gone = new ArrayList<DataSetItem>();
		for (DataSetItem item : items) {
			boolean open = false;
			for (I_DataSet set : dataSets) {
				// A row stays when its data set is the same object as one of the client's, or
				// DataSetUtil.same with it.
				open |= (set == item.getDataSet()) || DataSetUtil.same(item.getDataSet(), set);
			}
			if (!open) {
				gone.add(item);
			}
		}
		// Rows are removed in a second pass so the items list is not changed while it is being
		// iterated.
		for (DataSetItem item : gone) {
			items.remove(item);
			// itemRemoved refreshes and notifies for each removed row, and the end of update
			// notifies once more.
			itemRemoved(item);
		}
		for (I_DataSet set : dataSets) {
			// New data sets go in one by one at index 0, and each is selected in turn, so among
			// several new ones the last listed ends up on top and selected.
			if (find(set) == null) {
				addOpened(set);
			}
		}
		refreshStructure();
		fireChangedItems();
	}

	private DataSetItem addOpened(I_DataSet dataSet) {
		DataSetItem item = new DataSetItem(this, dataSet);
		// New rows go on top and are selected, which under auto folding collapses all other rows.
		items.add(0, item);
		refreshStructure();
		// setVisible(true) also makes every model and class row of the new data set visible.
		item.setVisible(true);
		setSelected(item);
		return item;
	}

	//------------------------------------------------------------------ selection and recording

	public DataSetListItem getSelected() {
		return selected;
	}

	public void setSelected(DataSetListItem item) {
		// Reselecting the current row does nothing: no event and no auto folding.
		if (item == selected) {
			return;
		}
		selected = item;
		// Auto folding applies only to data set rows; selecting a model or class row keeps the
		// current folding.
		if (useAutoFolding && item instanceof DataSetItem) {
			for (DataSetItem other : items) {
				other.setCollapsed(other != item);
			}
		}
		refreshDisplay();
		for (Listener l : listeners()) {
			l.changedSelectedItem(this, item);
		}
	}

	/**
	 * The model new objects are recorded in; null when none.
	 */
	public ModelItem getRecordable() {
		return recordable;
	}

	public void setRecordable(ModelItem item) {
		if (item == recordable) {
			return;
		}
		recordable = item;
		refreshDisplay();
		for (Listener l : listeners()) {
			l.changedRecordableItem(this, item);
		}
	}

	/**
	 * Interrupts the rendering of a model.
	 */
	public void cancelRendering(ModelItem item) {
		RenderController.Interruptible interruptible = item.getRenderInterruptible();
		// Only a model that is rendering holds an interruptible; for any other model nothing
		// happens.
		if (interruptible != null) {
			interruptible.interruptRendering(item.getRenderLayer());
		}
	}

	/**
	 * Switches the dataset extensions flag of a dataset to what the application says.
	 */
	public void setDataSetExtensions(ToolApplication application, String dataSetName) {
		DataSetItem item = find(dataSetName);
		if (item != null) {
			// Passes false, whereas a click on the extensions icon in DataSetItem passes true.
			item.setDataSetExtensions(UIFApplications.isDataSetVisible(application, dataSetName), false);
		}
	}

	//------------------------------------------------------------------ display

	public void refreshDisplay() {
		panel.repaint();
	}

	public void refreshStructure() {
		// revalidate makes the scroll pane ask for the preferred size again; this is needed
		// whenever rows are added or removed or change height, while refreshDisplay only repaints.
		panel.revalidate();
		panel.repaint();
	}

	//------------------------------------------------------------------ layers

	@Override
	public LayerList createLayerList(ViewDefinition view) {
		LayerList layers = new LayerList();
		addToLayerList(layers, view);
		return layers;
	}

	public void addToLayerList(LayerList layers) {
		// Without a viewport component the view is null, so scale limits and draping do not apply.
		addToLayerList(layers, viewportComponent == null ? null : viewportComponent.getViewDefinition());
	}

	/**
	 * Adds the layers of the visible datasets, the last row first so the first row is drawn on
	 * top: a model layer per visible model (a dataset layer for a dataset without models). Solo
	 * view, scale limits, dimming, isolation and draping are applied here.
	 */
	public void addToLayerList(LayerList layers, ViewDefinition view) {
		// Isolation is decided over all shown rows first: as soon as one visible row is isolated,
		// every other shown row gets the isolation effect.
		boolean anyIsolated = false;
		for (DataSetItem item : items) {
			anyIsolated |= item.isVisibleInList() && item.isVisible() && item.isIsolated();
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			DataSetItem item = items.get(i);
			if (!item.isVisibleInList() || !item.isVisible()) {
				continue;
			}
			// Solo view keeps the selected data set, matched by data set so a selected model row
			// counts, plus the solo-safe rows.
			if (soloView && !isSelectedDataSet(item) && !item.isSoloSafe()) {
				continue;
			}
			boolean inside = insideScaleRange(item, view);
			// The scale state is stored on every shown row before the row may be skipped.
			item.setInsideScaleRange(inside);
			if (!inside) {
				continue;
			}
			boolean isolateEffect = anyIsolated && !item.isIsolated();
			// Drape applies only in a 3D view: the layers get a horizontal Z model at the view's
			// default height; otherwise the Z model is null.
			ZModel zModel = (item.getDrape() && view != null && view.is3D()) ? new ZModelHorizontal(view.getDefaultZ()) : null;
			ModelItem[] models = item.getModelItems();
			// A data set without models gets one data set layer, and its layer listeners hear the
			// specific add before the generic one.
			if (models.length == 0) {
				DataSetLayer layer = new DataSetLayer(item.getDataSet(), zModel, null);
				applyEffects(layer, item, isolateEffect);
				layers.add(layer);
				for (LayerListener l : layerListeners.toArray(new LayerListener[0])) {
					l.addedDataSetLayer(this, item, layer);
					l.addedLayer(this, item, layer);
				}
				continue;
			}
			for (ModelItem model : models) {
				// Hidden models and model rows without a loaded model are skipped, so a visible
				// data set whose models are all hidden adds no layer.
				if (!model.isVisible() || model.getModel() == null) {
					continue;
				}
				ModelLayer layer = ModelLayer.create(item.getDataSet(), model.getModel().getId(), zModel, null, null);
				// The effects use the model row's own dimmed state, filter and transparency, not
				// the data set row's.
				applyEffects(layer, model, isolateEffect);
				layers.add(layer);
				// Each listener gets the model add, then the classification check, then the
				// generic add, in that order.
				for (LayerListener l : layerListeners.toArray(new LayerListener[0])) {
					l.addedModelLayer(this, model, layer);
					l.checkClassificationItems(this, layer, item);
					l.addedLayer(this, model, layer);
				}
			}
		}
	}

	private boolean isSelectedDataSet(DataSetItem item) {
		return selected != null && selected.getDataSet() == item.getDataSet();
	}

	private static boolean insideScaleRange(DataSetItem item, ViewDefinition view) {
		// No view, no scale limits or a failed read all count as inside, so a read error never
		// hides a data set.
		if (view == null) {
			return true;
		}
		try {
			ScaleRange limits = item.getDataSet().getDataSetDescription().getScaleLimits();
			return limits == null || limits.isVisible(view);
		} catch (Exception e) {
			Message.printError("DataSetList", e, "Error while reading the scale limits of '" + item.getDataSetName() + "'");
			return true;
		}
	}

	// Object filter, dimming (greyscale, transparency) and isolation of the other datasets
	// (greyscale, transparency, wireframe).
	private void applyEffects(Layer layer, DataSetListItem item, boolean isolateEffect) {
		if (item.getObjectFilter() != null) {
			layer.setObjectFilter(item.getObjectFilter());
		}
		// Dimming and isolation combine. With the default flags, a dimmed row under the isolation
		// effect is greyscale and transparent, while a row that is only dimmed is transparent but
		// not greyscale.
		boolean greyscale = (item.isDimmed() && dimGreyscale) || (isolateEffect && isolateGreyscale);
		boolean transparent = (item.isDimmed() && dimTransparency) || (isolateEffect && isolateTransparency);
		if (greyscale) {
			layer.setColorFilter(new GrayscaleColorFilter());
		}
		if (transparent) {
			// The transparency t is passed as 1 - t and t; for example, t = 0.25 passes 0.75 and
			// 0.25.
			double t = item.getTransparency();
			layer.setTransparencyFilter(new ScaledTransparencyFilter(1.0 - t, t));
		}
		if (isolateEffect && isolateWireframe && layer instanceof ModelLayer) {
			ModelLayer modelLayer = (ModelLayer) layer;
			// An existing modifier set is extended rather than replaced, so modifiers already on
			// the layer stay.
			ModifierSet modifiers = modelLayer.getModifierSet() == null ? new ModifierSet() : modelLayer.getModifierSet();
			modifiers.add(Modifier.create(ElevationStyle._WIREFRAME.addPrefix(ElevationRenderer.PREFIX_ELEVATION_STYLE), Integer.valueOf(1)));
			modelLayer.setModifierSet(modifiers);
		}
	}

	//------------------------------------------------------------------ client events

	@Override
	public void openedDataSet(I_DataSet dataSet) {
		// Ignored while updating or when a row already exists for the data set; the later update()
		// picks up what was skipped.
		if (updating || find(dataSet) != null) {
			return;
		}
		addOpened(dataSet);
		fireChangedItems();
	}

	@Override
	public void closingDataSet(I_DataSet dataSet) {
		if (updating) {
			return;
		}
		// The row is removed while the data set object can still be matched by identity or
		// DataSetUtil.same.
		DataSetItem item = find(dataSet);
		if (item != null) {
			remove(item);
		}
	}

	@Override
	public void closedDataSet(String dataSetName) {
		if (updating) {
			return;
		}
		DataSetItem item = find(dataSetName);
		// At this point only the name is known, so the row is removed only if its data set reports
		// itself closed; a row whose data set is still open is kept.
		if (item != null && item.getDataSet().isClosed()) {
			remove(item);
		}
	}

	@Override
	public void copiedDataSet(I_DataSet source, I_DataSet copy) {
	}

	@Override
	public void changedDataSet(I_DataSet dataSet) {
		// Unlike the other client events this one is not blocked while updating, so model rows are
		// re-read during an update too.
		DataSetItem item = find(dataSet);
		if (item != null) {
			item.refreshModelItems();
		}
		refreshDisplay();
	}

	//------------------------------------------------------------------ render events

	@Override
	public void startRendering() {
	}

	/**
	 * Rows whose layers render show as waiting, and their models can be cancelled.
	 */
	@Override
	public void startRendering(Layer[] layers, RenderController.Interruptible interruptible) {
		for (Layer layer : layers) {
			// Only model layers of known rows are marked; data set layers and unknown layers are
			// ignored.
			ModelItem model = findModelItem(layer);
			if (model != null) {
				model.setRenderingContext(interruptible, layer);
				model.setWaiting(true);
				// The parent is marked too, which makes its dim and isolate icons ignore clicks
				// while it waits.
				model.getParentItem().setWaiting(true);
			}
		}
	}

	@Override
	public void stopRendering(Layer[] layers) {
		for (Layer layer : layers) {
			ModelItem model = findModelItem(layer);
			if (model != null) {
				model.setRenderingContext(null, null);
				model.setWaiting(false);
				// The parent is unmarked as soon as any of its layers stops, even if another of
				// its models still renders.
				model.getParentItem().setWaiting(false);
			}
		}
	}

	@Override
	public void stopRendering() {
		// The no-argument form clears every row and model, whether or not it was marked.
		for (DataSetItem item : items) {
			item.setWaiting(false);
			for (ModelItem model : item.getModelItems()) {
				model.setRenderingContext(null, null);
				model.setWaiting(false);
			}
		}
	}

	private ModelItem findModelItem(Layer layer) {
		if (!(layer instanceof ModelLayer)) {
			return null;
		}
		ModelLayer modelLayer = (ModelLayer) layer;
		// Matched by data set name first, then by model id.
		DataSetItem item = find(modelLayer.getDataSetName());
		return item == null ? null : item.findModelItem(modelLayer.getModelId());
	}

	//------------------------------------------------------------------ rows

	// One painted row: the item, its top and height, and the legend height under it.
	private static final class Row {
		final DataSetListItem item;
		final int y;
		final int height;
		final int legendHeight;

		Row(DataSetListItem item, int y, int height, int legendHeight) {
			this.item = item;
			this.y = y;
			this.height = height;
			this.legendHeight = legendHeight;
		}
	}

	/**
	 * Recomputed on every call from the current items, and each row's layout is stored in its item
	 * as a side effect for painting and icon hits. For example, two rows without children, of
	 * heights 24 and 20, where the first has a 30 pixel legend, get tops 0 and 54.
	 */
	private ArrayList<Row> layoutRows(int width) {
		ArrayList<Row> rows = new ArrayList<Row>();
		int y = 0;
		for (DataSetItem item : items) {
			if (!item.isVisibleInList()) {
				continue;
			}
			int height = item.computeSize().height;
			item.setRowLayout(new int[]{0, y, width});
			int legend = legendHeight(item);
			rows.add(new Row(item, y, height, legend));
			y += height + legend;
			if (item.isCollapsed() || !item.hasChildItems()) {
				continue;
			}
			// Model rows appear only when there is more than one model.
			if (item.getModelItems().length > 1) {
				for (ModelItem model : item.getModelItems()) {
					height = model.computeSize().height;
					model.setRowLayout(new int[]{0, y, width});
					legend = legendHeight(model);
					rows.add(new Row(model, y, height, legend));
					y += height + legend;
				}
			}
			// Class rows have no legend, and their bounds go through setBounds instead of
			// setRowLayout.
			for (ClassificationItem cls : item.getClassificationItems()) {
				height = cls.getPreferredSize().height;
				cls.setBounds(new int[]{0, y, width});
				rows.add(new Row(cls, y, height, 0));
				y += height;
			}
		}
		return rows;
	}

	private int legendHeight(DataSetListItem item) {
		if (itemRenderer == null || !itemRenderer.isVisible(this, item)) {
			return 0;
		}
		// A negative legend height counts as 0.
		return Math.max(0, itemRenderer.getSize(this, item)[1]);
	}

	private Row rowAt(int y) {
		for (Row row : layoutRows(panel.getWidth())) {
			// The hit area includes the legend under the row, so a click on a legend selects its
			// row.
			if (y >= row.y && y < row.y + row.height + row.legendHeight) {
				return row;
			}
		}
		return null;
	}

	private static boolean clickIcon(DataSetListItem item, int x, int y) {
		if (item instanceof DataSetItem) {
			return ((DataSetItem) item).handleIconClick(x, y);
		}
		if (item instanceof ModelItem) {
			return ((ModelItem) item).handleIconClick(x, y);
		}
		// Any row that is neither a data set row nor a model row is taken to be a classification
		// row.
		return ((ClassificationItem) item).handleClick(x, y);
	}

	// Moves a dataset row in front of another one (or to the end) and tells the listeners.
	private void moveItem(DataSetItem item, DataSetItem before) {
		// Moving a row onto itself, or moving a row not in the list, does nothing. The row is
		// removed before the target index is looked up, so indexes have already shifted: in [A, B,
		// C, D], moving A before D gives [B, C, A, D].
		if (item == before || !items.remove(item)) {
			return;
		}
		int index = before == null ? items.size() : items.indexOf(before);
		// A target that is no longer in the list puts the row at the end.
		items.add(index < 0 ? items.size() : index, item);
		refreshStructure();
		for (Listener l : listeners()) {
			l.moved(this, item);
		}
	}

	/**
	 * The painted list: rows, their icons and legends; mouse selection, icon clicks, context
	 * menu, dragging rows out and dropping rows or files in.
	 */
	private final class ListPanel extends JComponent implements DragGestureListener {

		ListPanel() {
			setOpaque(true);
			setBackground(Color.WHITE);
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					pressed(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						popup(e);
					}
				}
			};
			addMouseListener(mouse);
			// Drag and drop needs a display, so in headless mode the panel handles only mouse
			// clicks.
			if (!GraphicsEnvironment.isHeadless()) {
				DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
				new DropTarget(this, new DropTargetAdapter() {
					@Override
					public void drop(DropTargetDropEvent event) {
						dropped(event);
					}
				});
			}
		}

		private void pressed(MouseEvent e) {
			Row row = rowAt(e.getY());
			// The popup trigger is checked on both press and release, since Swing reports it on
			// either one depending on the platform.
			if (e.isPopupTrigger()) {
				popup(e);
				return;
			}
			if (row == null || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			// Icons are tested only inside the row itself, not in its legend. A hit icon consumes
			// the click without changing the selection.
			if (e.getY() < row.y + row.height && clickIcon(row.item, e.getX(), e.getY())) {
				return;
			}
			setSelected(row.item);
			// A double click first selects the row and then toggles its folding.
			if (e.getClickCount() == 2 && row.item instanceof DataSetItem) {
				DataSetItem item = (DataSetItem) row.item;
				item.setCollapsed(!item.isCollapsed());
			}
		}

		private void popup(MouseEvent e) {
			Row row = rowAt(e.getY());
			if (row == null) {
				return;
			}
			setSelected(row.item);
			for (Listener l : listeners()) {
				l.showContextMenu(DataSetList.this, row.item, this, e.getX(), e.getY());
			}
		}

		@Override
		public void dragGestureRecognized(DragGestureEvent event) {
			Point origin = event.getDragOrigin();
			Row row = rowAt(origin.y);
			if (row != null && row.item instanceof DataSetItem) {
				// Only data set rows can be dragged. The drag carries just the name as text, which
				// dropped() resolves again with find.
				event.startDrag(DragSource.DefaultMoveDrop, new StringSelection(row.item.getDataSetName()));
			}
		}

		// A dataset name dropped here moves that row; dropped files go to the drop listeners.
		private void dropped(DropTargetDropEvent event) {
			try {
				Transferable transferable = event.getTransferable();
				// File lists are checked first, so a drag that carries both files and text is
				// taken as files.
				if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					List files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
					event.dropComplete(true);
					for (DropListener l : dropListeners.toArray(new DropListener[0])) {
						l.dropFiles(files);
					}
				} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					event.acceptDrop(DnDConstants.ACTION_MOVE);
					// Text that names no row is accepted, but the drop is reported as failed.
					DataSetItem item = find((String) transferable.getTransferData(DataFlavor.stringFlavor));
					event.dropComplete(item != null);
					if (item != null) {
						Row row = rowAt(event.getLocation().y);
						DataSetItem before = null;
						if (row != null) {
							// Dropping on a model or class row moves the dragged row before that
							// row's data set row; dropping below the last row moves it to the end.
							before = (row.item instanceof DataSetItem) ? (DataSetItem) row.item : find(row.item.getDataSetName());
						}
						moveItem(item, before);
					}
				} else {
					event.rejectDrop();
				}
			} catch (Exception e) {
				Message.printError("DataSetList", e, "Error while dropping on the dataset list");
				event.dropComplete(false);
			}
		}

		@Override
		public Dimension getPreferredSize() {
			int width = MIN_ROW_WIDTH;
			int height = 0;
			// Rows are laid out with at least the minimum width so an unsized panel still gets
			// rows. The height is the bottom of the last row, including its legend.
			for (Row row : layoutRows(Math.max(getWidth(), MIN_ROW_WIDTH))) {
				width = Math.max(width, rowWidth(row));
				height = row.y + row.height + row.legendHeight;
			}
			return new Dimension(width, height);
		}

		private int rowWidth(Row row) {
			int width;
			if (row.item instanceof DataSetItem) {
				width = ((DataSetItem) row.item).computeSize().width;
			} else if (row.item instanceof ModelItem) {
				width = ((ModelItem) row.item).computeSize().width;
			} else {
				width = ((ClassificationItem) row.item).getPreferredSize().width;
			}
			if (row.legendHeight > 0) {
				// The legend's width counts only when a legend is shown for the row.
				width = Math.max(width, itemRenderer.getSize(DataSetList.this, row.item)[0]);
			}
			return width;
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			Graphics2D g = (Graphics2D) graphics;
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			for (Row row : layoutRows(getWidth())) {
				if (row.item == selected) {
					g.setColor(SELECTION);
					// The selection highlight covers the row but not its legend.
					g.fillRect(0, row.y, getWidth(), row.height);
				}
				if (row.item instanceof DataSetItem) {
					((DataSetItem) row.item).paintRow(g);
				} else if (row.item instanceof ModelItem) {
					((ModelItem) row.item).paintRow(g);
				} else {
					((ClassificationItem) row.item).paint(g);
				}
				if (row.legendHeight > 0) {
					AffineTransform saved = g.getTransform();
					// The legend is drawn 16 pixels in, below its row. The transform is restored
					// afterwards so the next row paints in its own place.
					g.translate(16, row.y + row.height);
					itemRenderer.render(DataSetList.this, row.item, g);
					g.setTransform(saved);
				}
			}
		}
	}
}
