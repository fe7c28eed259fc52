/*
 * Keeps an ordered, duplicate-free list of object wrappers with one active object, and draws it as
 * a viewport overlay. Every content change goes through changed, which keeps the active object
 * among the listed ones, notifies listeners and repaints. setActiveObject and clearActiveObject
 * notify directly. The factory used fixes whether the list works on one view or on whatever view
 * the desktop shows. Navigation, rendering and export all read that view from
 * getViewportComponent, and drawing is handed to ObjectListRenderer.
 */
package com.torvibex.orbitx.uif.selection;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ZModelHorizontal;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.viewing.ViewUtils;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * A list of objects (a selection, query results) with one active object, drawn as an overlay in
 * the views with an object colour and a brighter colour for the active object. A list made for
 * the desktop works on the shown map; a list made for a view works on that view only.
 */
public final class ObjectList implements I_ViewportOverlay {

	/** addObjects modes: replace the list, merge into it, remove from it, toggle (exclude), intersect. */
	public static final int REPLACE = 1;
	public static final int MERGE = 2;
	public static final int REMOVE = 3;
	public static final int EXCLUDE = 4;
	public static final int INTERSECT = 5;

	/**
	 * Passed to extendFraction before zooming, so the objects do not sit right at the view edges.
	 */
	private static final double ZOOM_MARGIN = 0.025;

	private final String name;
	private final UIFDesktop desktop;
	/**
	 * Null for a desktop list, which asks the desktop each time instead.
	 */
	private final I_ViewportComponent viewportComponent;

	/**
	 * Kept free of duplicates by equals, and of nulls by the methods that add.
	 */
	private final ArrayList<ObjectWrapper> objects = new ArrayList<ObjectWrapper>();
	/**
	 * Null or one of the listed entries once changed has run.
	 */
	private ObjectWrapper activeObject;
	private final ArrayList<ObjectListListener> listeners = new ArrayList<ObjectListListener>();

	private Color objectColor;
	private Color activeObjectColor;
	private double objectLineWidth;
	private boolean showVertices;
	private boolean showDirections;
	/**
	 * Checked against the print flag of the render parameters; true by default.
	 */
	private boolean visibleOnPrint = true;
	private Coordinate[] highlightCoordinates;

	private ObjectList(String name, UIFDesktop desktop, I_ViewportComponent viewportComponent, Color objectColor, Color activeObjectColor) {
		this.name = name;
		this.desktop = desktop;
		this.viewportComponent = viewportComponent;
		// Null colours become red for objects and blue for the active one.
		this.objectColor = objectColor == null ? Color.RED : objectColor;
		this.activeObjectColor = activeObjectColor == null ? Color.BLUE : activeObjectColor;
	}

	/**
	 * A list working on the map the desktop shows. Null colours give red and blue.
	 */
	public static ObjectList forDesktop(String name, UIFDesktop desktop, Color objectColor, Color activeObjectColor) {
		return new ObjectList(name, desktop, null, objectColor, activeObjectColor);
	}

	/**
	 * A list working on one view. Null colours give red and blue.
	 */
	public static ObjectList forView(String name, I_ViewportComponent viewportComponent, Color objectColor, Color activeObjectColor) {
		return new ObjectList(name, null, viewportComponent, objectColor, activeObjectColor);
	}

	public String getName() {
		return name;
	}

	/**
	 * The view of the list, or the shown map for a desktop list.
	 */
	public I_ViewportComponent getViewportComponent() {
		// Asked from the desktop on every call, so a desktop list follows the map currently shown.
		return desktop != null ? desktop.getViewportComponent() : viewportComponent;
	}

	public I_OrbitClient getOrbitClient() {
		if (desktop != null) {
			return desktop.getOrbitClient();
		}
		// Only a desktop list has a desktop; a view list goes through its own viewport.
		return viewportComponent.getViewport().getOrbitClient();
	}

	//------------------------------------------------------------------ listeners

	public void addListener(ObjectListListener listener) {
		// A listener added twice is kept once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ObjectListListener listener) {
		listeners.remove(listener);
	}

	private void fireChangedObjects() {
		// Notifies a copy of the list, so a listener may add or remove listeners while being told.
		for (ObjectListListener l : listeners.toArray(new ObjectListListener[0])) {
			l.changedObjects(this);
		}
	}

	private void fireChangedActiveObject() {
		for (ObjectListListener l : listeners.toArray(new ObjectListListener[0])) {
			l.changedActiveObject(this);
		}
	}

	//------------------------------------------------------------------ content

	public int size() {
		return objects.size();
	}

	public ObjectWrapper get(int index) {
		return objects.get(index);
	}

	public ObjectWrapper[] list() {
		return objects.toArray(new ObjectWrapper[0]);
	}

	/**
	 * Position of the object (same dataset, model and id), or -1.
	 */
	public int indexOf(ObjectWrapper wrapper) {
		return objects.indexOf(wrapper);
	}

	public int indexOfReference(ObjectReference reference) {
		for (int i = 0; i < objects.size(); i++) {
			// Compares with the reference's same method rather than equals.
			if (objects.get(i).getReference().same(reference)) {
				return i;
			}
		}
		return -1;
	}

	public boolean containsReference(ObjectReference reference) {
		return indexOfReference(reference) >= 0;
	}

	public ObjectReference[] listReferences() {
		ObjectReference[] refs = new ObjectReference[objects.size()];
		for (int i = 0; i < refs.length; i++) {
			refs[i] = objects.get(i).getReference();
		}
		return refs;
	}

	public ObjectHolder[] listHolders() {
		ObjectHolder[] holders = new ObjectHolder[objects.size()];
		for (int i = 0; i < holders.length; i++) {
			holders[i] = objects.get(i).getHolder();
		}
		return holders;
	}

	public ObjectWrapper[] listDataSet(String dataSetName) {
		ArrayList<ObjectWrapper> list = new ArrayList<ObjectWrapper>();
		for (ObjectWrapper w : objects) {
			if (w.getDataSetName().equals(dataSetName)) {
				list.add(w);
			}
		}
		return list.toArray(new ObjectWrapper[0]);
	}

	public ObjectWrapper[] listModel(String dataSetName, long modelId) {
		ArrayList<ObjectWrapper> list = new ArrayList<ObjectWrapper>();
		for (ObjectWrapper w : objects) {
			if (w.getDataSetName().equals(dataSetName) && w.getModelId() == modelId) {
				list.add(w);
			}
		}
		return list.toArray(new ObjectWrapper[0]);
	}

	/**
	 * The distinct client datasets of the objects.
	 */
	public I_DataSet[] getDataSets() {
		return ObjectWrapper.getDataSets(list());
	}

	/**
	 * The distinct datasets of the objects, client datasets or not.
	 */
	public DataSet[] getRawDataSets() {
		ArrayList<DataSet> list = new ArrayList<DataSet>();
		for (ObjectWrapper w : objects) {
			// Distinct by equals, in first-seen order.
			if (!list.contains(w.getRawDataSet())) {
				list.add(w.getRawDataSet());
			}
		}
		return list.toArray(new DataSet[0]);
	}

	public ModelDefinition[] getModelDefinitions(DataSet dataSet) {
		ArrayList<ModelDefinition> list = new ArrayList<ModelDefinition>();
		for (ObjectWrapper w : objects) {
			// The dataset is matched by identity; the model definitions are kept distinct by
			// equals, in order of first use.
			if (w.getRawDataSet() == dataSet && !list.contains(w.getModelDefinition())) {
				list.add(w.getModelDefinition());
			}
		}
		return list.toArray(new ModelDefinition[0]);
	}

	public SpatialInformationObject[] getObjects(DataSet dataSet, ModelDefinition model) {
		ArrayList<SpatialInformationObject> list = new ArrayList<SpatialInformationObject>();
		for (ObjectWrapper w : objects) {
			// Both the dataset and the model definition are matched by identity, as returned by
			// getRawDataSets and getModelDefinitions.
			if (w.getRawDataSet() == dataSet && w.getModelDefinition() == model) {
				list.add(w.getObject());
			}
		}
		return list.toArray(new SpatialInformationObject[0]);
	}

	/**
	 * Replaces the content. The active object stays if it is still listed, otherwise the first
	 * object becomes active.
	 */
	public void replace(ObjectWrapper... wrappers) {
		// Nulls and repeated wrappers are dropped: replace(A, null, A, B) lists A and B.
		objects.clear();
		for (ObjectWrapper w : wrappers) {
			if (w != null && !objects.contains(w)) {
				objects.add(w);
			}
		}
		changed();
	}

	/**
	 * Combines objects with the list: REPLACE, MERGE (add), REMOVE, EXCLUDE (toggle: listed ones
	 * are removed, the others added) or INTERSECT (keep only listed ones that are given).
	 */
	public void addObjects(int mode, ObjectWrapper[] wrappers) {
		// Every case but REPLACE edits the list in place and then calls changed; REPLACE does so
		// through replace.
		switch (mode) {
		case REPLACE:
			replace(wrappers);
			return;
		case MERGE:
			for (ObjectWrapper w : wrappers) {
				if (w != null && !objects.contains(w)) {
					objects.add(w);
				}
			}
			break;
		case REMOVE:
			for (ObjectWrapper w : wrappers) {
				// Wrappers not listed, and nulls, are ignored.
				objects.remove(w);
			}
			break;
		case EXCLUDE:
			for (ObjectWrapper w : wrappers) {
				// Toggle: with A and B listed, giving B and C leaves A and C.
				if (w != null && !objects.remove(w)) {
					objects.add(w);
				}
			}
			break;
		case INTERSECT:
			// With A, B and C listed, giving B and D keeps only B; given entries not already
			// listed are never added.
			ArrayList<ObjectWrapper> given = new ArrayList<ObjectWrapper>();
			for (ObjectWrapper w : wrappers) {
				given.add(w);
			}
			objects.retainAll(given);
			break;
		default:
			// An unknown mode throws before any change or notification.
			throw new IllegalArgumentException("ObjectList : Invalid mode " + mode);
		}
		changed();
	}

	public void remove(ObjectWrapper[] wrappers) {
		addObjects(REMOVE, wrappers);
	}

	public void clear() {
		objects.clear();
		changed();
	}

	// Keeps the active object valid, then tells the listeners and repaints.
	private void changed() {
		ObjectWrapper before = activeObject;
		// Looks the active object up by equals, so an equal wrapper now in the list takes its
		// place.
		int index = activeObject == null ? -1 : objects.indexOf(activeObject);
		if (index >= 0) {
			activeObject = objects.get(index);
		} else {
			// If the active object left the list, the first object becomes active. Removing B from
			// A, B with B active makes A active; an empty list leaves none.
			activeObject = objects.isEmpty() ? null : objects.get(0);
		}
		fireChangedObjects();
		// The active-object event fires after the content event, and only when the active instance
		// changed.
		if (before != activeObject) {
			fireChangedActiveObject();
		}
		repaint();
	}

	//------------------------------------------------------------------ active object

	public ObjectWrapper getActiveObject() {
		return activeObject;
	}

	/**
	 * Activates a listed object; an object not in the list is added first.
	 */
	public void setActiveObject(ObjectWrapper wrapper) {
		if (wrapper == null) {
			clearActiveObject();
			return;
		}
		int index = objects.indexOf(wrapper);
		// An unlisted wrapper is appended with a content event; a listed one is swapped for the
		// given instance.
		if (index < 0) {
			objects.add(wrapper);
			fireChangedObjects();
		} else {
			objects.set(index, wrapper);
		}
		activeObject = wrapper;
		// Fires even when the same object was already active.
		fireChangedActiveObject();
		repaint();
	}

	public void clearActiveObject() {
		// No event or repaint when nothing was active.
		if (activeObject != null) {
			activeObject = null;
			fireChangedActiveObject();
			repaint();
		}
	}

	//------------------------------------------------------------------ display

	public Color getObjectColor() {
		return objectColor;
	}

	/**
	 * The colour and style setters do not repaint; a change shows at the next render.
	 */
	public void setObjectColor(Color objectColor) {
		this.objectColor = objectColor;
	}

	public Color getActiveObjectColor() {
		return activeObjectColor;
	}

	public void setActiveObjectColor(Color activeObjectColor) {
		this.activeObjectColor = activeObjectColor;
	}

	/**
	 * Width of the highlight lines, in metres on the screen.
	 */
	public double getObjectLineWidth() {
		return objectLineWidth;
	}

	public void setObjectLineWidth(double objectLineWidth) {
		this.objectLineWidth = objectLineWidth;
	}

	public boolean isShowVertices() {
		return showVertices;
	}

	public void setShowVertices(boolean showVertices) {
		this.showVertices = showVertices;
	}

	public boolean isShowDirections() {
		return showDirections;
	}

	public void setShowDirections(boolean showDirections) {
		this.showDirections = showDirections;
	}

	public void setVisibleOnPrint(boolean visibleOnPrint) {
		this.visibleOnPrint = visibleOnPrint;
	}

	/**
	 * Vertices (in the view CRS) drawn as highlighted handles; null for none.
	 */
	public Coordinate[] getHighlightCoordinates() {
		return highlightCoordinates;
	}

	public void setHighlightCoordinates(Coordinate[] coordinates) {
		this.highlightCoordinates = coordinates;
		// Unlike the style setters, this repaints at once.
		repaint();
	}

	private void repaint() {
		I_ViewportComponent component = getViewportComponent();
		// Nothing is repainted while there is no view or it has no component.
		if (component != null && component.getComponent() != null) {
			component.getComponent().repaint();
		}
	}

	@Override
	public void renderViewportOverlay(Graphics2D graphics, ViewDefinition view, TreeMap<String, Object> parameters) {
		// Skipped when there are no objects and no handles to draw.
		if (objects.isEmpty() && highlightCoordinates == null) {
			return;
		}
		// A print render passes a true print flag; the list is hidden there only after
		// setVisibleOnPrint(false).
		if (!visibleOnPrint && Boolean.TRUE.equals(parameters.get(FOR_PRINT))) {
			return;
		}
		if (getViewportComponent() == null) {
			return;
		}
		// In a 3D view flat objects are drawn at the ground height of the viewer.
		ZModel zModel = null;
		Object viewer = parameters.get("VIEWER");
		// Only a 3D view inside a viewer with a known ground height gets a horizontal Z model;
		// otherwise null goes to the renderer.
		if (view.is3D() && viewer instanceof ViewerComponent) {
			MapViewer mapViewer = ((ViewerComponent) viewer).getMapViewer();
			Double groundHeight = mapViewer == null ? null : mapViewer.getGroundHeight();
			if (groundHeight != null) {
				zModel = new ZModelHorizontal(groundHeight);
			}
		}
		try {
			// Render errors are logged and swallowed, so they never reach the caller of the
			// overlay.
			ObjectListRenderer.renderSelection(this, graphics, view, zModel);
		} catch (Exception e) {
			Message.printError("ObjectList", e, "Error while rendering object list '" + name + "'");
		}
	}

	//------------------------------------------------------------------ navigation

	/**
	 * Moves the view so the objects are centred, keeping the zoom.
	 */
	public void panTo(ObjectWrapper[] wrappers) {
		moveView(wrappers, false);
	}

	public void panToActive() {
		// Does nothing without an active object.
		if (activeObject != null) {
			moveView(new ObjectWrapper[]{activeObject}, false);
		}
	}

	/**
	 * Zooms the view to all objects of the list.
	 */
	public void zoomTo() {
		moveView(list(), true);
	}

	private void moveView(ObjectWrapper[] wrappers, boolean zoom) {
		// Failures are logged only, so panTo, panToActive and zoomTo never throw.
		try {
			moveViewTo(wrappers, zoom);
		} catch (Exception e) {
			Message.printError("ObjectList", e, "Error while moving the view to the objects");
		}
	}

	private void moveViewTo(ObjectWrapper[] wrappers, boolean zoom) throws Exception {
		I_ViewportComponent component = getViewportComponent();
		// Nothing happens without a view or with no objects.
		if (component == null || wrappers.length == 0) {
			return;
		}
		ViewDefinition view = component.getViewport().getViewDefinition();
		String viewCRS = view.getCRS();
		SpatialBounds bounds = new SpatialBounds();
		for (ObjectWrapper w : wrappers) {
			SpatialBounds b = w.getObject().getSpatialObjectBounds();
			// Objects without valid bounds are skipped; if none is valid, the view is left as it
			// is.
			if (b == null || b.isInvalid()) {
				continue;
			}
			b = b.copy();
			// Each object's bounds go from its own dataset's CRS into the view CRS before merging,
			// so objects from several datasets combine.
			CoordinateTransform transform = ViewTransform.createForDataSet(w.getRawDataSet().getDataSetDescription(), viewCRS);
			if (transform != null) {
				b.transform(transform, true);
			}
			bounds.add(b);
		}
		if (bounds.isInvalid()) {
			Message.print("ObjectList", "No valid bounds to move to");
			return;
		}
		if (component instanceof ViewerComponent) {
			ViewerComponent viewerComponent = (ViewerComponent) component;
			CRSCoordinate center = new CRSCoordinate(viewCRS, bounds.getCenter3D());
			// In a viewer, a pan passes no bounds when the desktop has a viewing manager, but
			// passes the bounds when there is none.
			CRSSpatialBounds zoomBounds = zoom ? new CRSSpatialBounds(viewCRS, bounds) : null;
			if (zoomBounds == null && (desktop == null || desktop.getViewingManager() == null)) {
				zoomBounds = new CRSSpatialBounds(viewCRS, bounds);
			}
			ViewUtils.move3DView(desktop == null ? null : desktop.getViewingManager(), viewerComponent, center, zoomBounds);
			// The viewer is rendered at once and the 2D path below is skipped.
			viewerComponent.render(true);
			return;
		}
		// A pan, or bounds with no width or height such as one point, recentres at the current
		// scale and orientation; otherwise the bounds with a margin become the view area.
		if (!zoom || bounds.hasZeroSizeX() || bounds.hasZeroSizeY()) {
			view.setPointSystemArea(bounds.getCenterX(), bounds.getCenterY(), view.getScale(), view.getOrientation());
		} else {
			bounds.extendFraction(ZOOM_MARGIN, false);
			view.setBoundsSystemArea(bounds);
		}
		// The changed definition is set back on the viewport before rendering.
		component.getViewport().setViewDefinition(view);
		component.render();
	}

	//------------------------------------------------------------------ export

	/**
	 * The objects as a dataset unit in the CRS of the view.
	 */
	public DataSetUnit toDataSetUnit(String dataSetName) throws Exception {
		String crs = null;
		I_ViewportComponent component = getViewportComponent();
		// With no view the CRS stays null, and the objects keep their own coordinates.
		if (component != null && component.getViewDefinition() != null) {
			crs = component.getViewDefinition().getCRS();
		}
		return toDataSetUnit(dataSetName, crs);
	}

	/**
	 * The objects as a dataset unit, one model per model id, transformed to the CRS (kept as they
	 * are when it is null).
	 */
	public DataSetUnit toDataSetUnit(String dataSetName, String crs) throws Exception {
		DataSetDescription description = new DataSetDescription(dataSetName);
		description.setCRS(crs);
		// One model per model id, in the order the ids first appear among the objects.
		LinkedHashMap<Long, Model> models = new LinkedHashMap<Long, Model>();
		for (ObjectWrapper w : objects) {
			SpatialInformationObject object = w.getObject();
			if (crs != null) {
				// The transform goes from each object's own dataset to the target CRS, so objects
				// from different datasets end up in one CRS.
				CoordinateTransform transform = ViewTransform.createForDataSet(w.getRawDataSet().getDataSetDescription(), crs);
				object = ViewTransform.dataSetToViewObject(object, transform, null);
			}
			Model model = models.get(w.getModelId());
			if (model == null) {
				model = Model.create(w.getModelDefinition());
				models.put(w.getModelId(), model);
			}
			// Model ids from different datasets are not kept apart, so objects with equal ids
			// share one model.
			model.addObject(object, false);
		}
		return new DataSetUnit(description, models.values().toArray(new Model[0]), null);
	}
}
