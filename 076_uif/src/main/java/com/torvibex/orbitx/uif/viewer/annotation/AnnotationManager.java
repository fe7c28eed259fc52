package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationCircleArea;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationFreeArea;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationFreeLine;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationIcon;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationImage;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationLine;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationObject;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationPolyline;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationTag;
import com.torvibex.orbitx.uif.viewer.annotation.draw.AnnotationText;
import com.torvibex.orbitx.uif.viewer.annotation.functions.AnnotationSelectFunction2D;
import com.torvibex.orbitx.uif.viewer.annotation.functions.AnnotationSelectFunction3D;
import com.torvibex.orbitx.uif.viewer.annotation.gl.AnnotationLayer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureGraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.select.MeasureSelectContext2D;
import com.torvibex.orbitx.uif.viewer.measure2.select.MeasureSelectContext3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Annotation manager, for managing all annotations.
 *
 */
public final class AnnotationManager implements ViewerGroupListener, MeasureListener,
		MeasureSelectContext2D, MeasureSelectContext3D {

	/**
	 * Name of viewer function
	 */
	public static final String FUNCTION_NAME_3D = "Annotate 3D";

	/**
	 * Name of viewer function
	 */
	public static final String FUNCTION_NAME_2D = "Annotate 2D";

	/**
	 * Required extension format understanded after the '.'
	 */
	public static final String EXTENSION_FORMAT = "o3a";

	/**
	 * Description of the extension format
	 */
	public static final String DESCRIPTION_FORMAT = "Orbit 3DM Annotation format";

	/**
	 * Viewer group reference
	 */
	private ViewerGroup viewerGroup;
	
	/**
	 * Panel listener on the annotation sidebar
	 */
	private AnnotationPanelListener panelListener;

	/**
	 * Desktop
	 */
	private UIFDesktop desktop;
	
	/**
	 * Measure manager
	 */
	private MeasureManager measureManager;
	
	/**
	 * Memory items stored
	 */
	private MemoryAnnotationItems memoryItems;
	
	/**
	 * Unique selected item
	 */
	private AnnotationItem selectedItem;

	/**
	 * Select function 3D
	 */
	private AnnotationSelectFunction3D selectFunction3D;

	/**
	 * Select function 2D
	 */
	private AnnotationSelectFunction2D selectFunction2D;
	
	/**
	 * Overlay to over draw the viewers with annotation items
	 */
	private AnnotationOverlay overlay3D;

	/**
	 * Overlay to over draw the viewers with annotation items on 2D map
	 */
	private AnnotationOverlay2D overlay2D;
	
	/**
	 * Protected layer for rendering annotation items
	 */
	protected AnnotationLayer annotationLayer;

	/**
	 * Active control
	 */
	private AnnotationControl activeControl;
	
	/**
	 * The graphic attributes generated when the sidebar was closing last time.
	 */
	private GraphicAttributes savedGraphicAttributes;
	
	/**
	 * Icon control
	 */
	private AnnotationControl iconControl;

	/**
	 * Line control
	 */
	private AnnotationControl lineControl;

	/**
	 * Free area control
	 */
	private AnnotationControl freeAreaControl;

	/**
	 * Circle area control
	 */
	private AnnotationControl circleAreaControl;

	/**
	 * Polyline control
	 */
	private AnnotationControl polylineControl;

	/**
	 * Free line control
	 */
	private AnnotationControl freeLineControl;

	/**
	 * Tag control
	 */
	private AnnotationControl tagControl;

	/**
	 * Object control
	 */
	private AnnotationControl objectControl;

	/**
	 * Text control
	 */
	private AnnotationControl textControl;

	/**
	 * Image control
	 */
	private AnnotationControl imageControl;
	
	/**
	 * List of listeners
	 */
	private List<AnnotationListener> listeners;
	
	/**
	 * Hyperlinks
	 */
	private AnnotationHyperlinks hyperlinks;
	
	/**
	 * Sidebar panel already open
	 */
	private Boolean sidebarOpen;
	
	/**
	 * Index of the select item (begin at 1)
	 */
	private int indexMoveSelect;
	
	/**
	 * Pause
	 */
	private boolean suspended;

	/**
	 * Depth to view.
	 */
	private double viewDepth;

	/**
	 * Display annotation on the reference.
	 */
	private boolean displayOnReference;

	/**
	 * Constructor
	 * 
	 * @param viewerGroup
	 * @param g
	 * @param panelListener
	 * @param desktop
	 * @param measureManager
	 */
	public AnnotationManager(ViewerGroup viewerGroup, ViewportFunctionGroup g,
			AnnotationPanelListener panelListener, UIFDesktop desktop, MeasureManager measureManager) {
		// The overlays must exist before addOverlays hands them to the viewers and before the GL
		// layer, which is given overlay3D.
		this.viewerGroup = viewerGroup;
		this.panelListener = panelListener;
		this.desktop = desktop;
		this.measureManager = measureManager;
		this.displayOnReference = true;
		// Null means the sidebar has been neither shown nor hidden yet. prepareForSidebar lets its
		// first call through in either direction; the select hooks treat null as closed.
		sidebarOpen = null;
		suspended = false;
		// The navigation index is 1-based; 1 is also its value with nothing selected.
		indexMoveSelect = 1;
		viewDepth = 0;
		listeners = new ArrayList<AnnotationListener>();
		hyperlinks = new AnnotationHyperlinks(this);
		selectFunction3D = new AnnotationSelectFunction3D(this.viewerGroup, g, this);
		selectFunction2D = new AnnotationSelectFunction2D(this.desktop.getViewportComponent2D(),
				this.desktop.getStandardFunctionGroup(), this);
		// As a measure listener, this object turns finished measures into annotation items through
		// measuredPositions and measuredObject.
		this.measureManager.addMeasureListener(this);
		iconControl = new AnnotationIcon();
		lineControl = new AnnotationLine();
		freeAreaControl = new AnnotationFreeArea();
		circleAreaControl = new AnnotationCircleArea();
		polylineControl = new AnnotationPolyline();
		freeLineControl = new AnnotationFreeLine();
		tagControl = new AnnotationTag();
		objectControl = new AnnotationObject();
		textControl = new AnnotationText();
		imageControl = new AnnotationImage();
		memoryItems = new MemoryAnnotationItems();
		this.viewerGroup.addGroupListener(this);
		overlay3D = new AnnotationOverlay(this);
		overlay2D = new AnnotationOverlay2D(this);
		annotationLayer = new AnnotationLayer(this, overlay3D);
		addOverlays();
		this.measureManager.setMeasureSelectContext3D(this);
		this.measureManager.setMeasureSelectContext2D(this);
	}

	/**
	 * Define the display on reference
	 *
	 * @param mode Display on reference / on all viewers.
	 */
	public final void setDisplayOnReference(boolean mode) {
		this.displayOnReference = mode;
	}

	/**
	 * Get the display on reference
	 *
	 * @return Display on reference / on all viewers.
	 */
	public final boolean getDisplayOnReference() {
		return this.displayOnReference;
	}
	
	/**
	 * Current depth to view.
	 * 
	 * @return The current depth to view.
	 */
	public final double getViewDepth() {
		return viewDepth;
	}

	/**
	 * Update the depth to view.
	 * 
	 * @param distance The view depth to use.
	 */
	public final void setViewDepth(double distance) {
		viewDepth = distance;
	}

	/**
	 * Get the viewer group.
	 * 
	 * @return The current viewer group.
	 */
	public final ViewerGroup getViewerGroup() {
		return viewerGroup;
	}
	
	/**
	 * Add protected overlays to the viewers on the viewer group
	 */
	private void addOverlays() {
		// The group may be null; the 2D overlay is added to the 2D viewport either way.
		if (viewerGroup != null) {
			MapViewer[] viewers = viewerGroup.getViewers();
			for (int i = 0; i < viewers.length; i++) {
				Message.print("AnnotationManager", "Add annotation overlay 3D");
				viewers[i].getViewComponent().addDynamicViewOverlay(overlay3D);
			}
		}
		Message.print("AnnotationManager", "Add annotation overlay 2D");
		desktop.getViewportComponent2D().addOverlay(overlay2D);
	}

	/**
	 * Add a listener
	 * 
	 * @param l
	 */
	public final void addAnnotationListener(AnnotationListener l) {
		listeners.add(l);
	}

	/**
	 * Remove a listener
	 * 
	 * @param l
	 */
	public final void removeAnnotationListener(AnnotationListener l) {
		listeners.remove(l);
	}

	/**
	 * Fire state changed and if current function changed with the current annotation manager
	 * 
	 * @param currentFunctionChanged
	 */
	public final void fireStateChanged(boolean currentFunctionChanged) {
		// Listeners are copied to an array first, so one may add or remove listeners while being
		// notified without disturbing the loop. The other fire methods do the same.
		AnnotationListener[] arr = listeners.toArray(new AnnotationListener[0]);
		for(AnnotationListener l : arr) {
			l.changedAnnotationState(this, currentFunctionChanged);
		}
	}

	/**
	 * Fire prepare new annotation item
	 * 
	 * @param item
	 */
	public final void firePrepareNewAnnotationItem(AnnotationItem item) {
		AnnotationListener[] arr = listeners.toArray(new AnnotationListener[0]);
		for(AnnotationListener l : arr) {
			l.prepareNewAnnotationItem(this, item);
		}
	}
	
	/**
	 * Fire data changed
	 */
	public final void fireDataChanged() {
		AnnotationListener[] arr = listeners.toArray(new AnnotationListener[0]);
		for(AnnotationListener l : arr) {
			l.changedAnnotationData(this);
		}
	}
	
	/**
	 * Fire annotation item clicked
	 * 
	 * @param item Annotation item clicked
	 */
	public final void fireAnnotationClicked(AnnotationItem item) {
		AnnotationListener[] arr = listeners.toArray(new AnnotationListener[0]);
		for(AnnotationListener l : arr) {
			l.clickedAnnotation(this, item);
		}
	}
	
	/**
	 * Get the index move select
	 * 
	 * @return indexMoveSelect (starting at 1)
	 */
	public final int getIndexMoveSelect() {
		return indexMoveSelect;
	}
	
	public final MapViewer[] getViewers() {
		return getViewerGroup().getViewers();
	}
	
	/**
	 * Get the measure manager
	 * 
	 * @return measure manager
	 */
	public final MeasureManager getMeasureManager() {
		return measureManager;
	}
	
	/**
	 * Get the GL layer
	 * 
	 * @return GL layer
	 */
	public final AnnotationLayer getAnnotationLayerGL() {
		return annotationLayer;
	}

	/**
	 * Are a view is selected and activated ?
	 * 
	 * @param v View (can be 'null')
	 * @return true or false
	 */
	public final boolean isSelectFunction3DActivated(MapViewer v) {
		// With no viewer given, the answer is the select function's own active flag, not a
		// viewer's function manager.
		if (v == null) {
			return selectFunction3D.isActive();
		}
		return v.getViewFunctionManager().isActiveFunction(selectFunction3D);
	}

	/**
	 * Is the select function 2D activated ?
	 * 
	 * @return true or false
	 */
	public final boolean isSelectFunction2DActivated() {
		return desktop.getViewportFunctionManager2D().isActiveFunction(selectFunction2D);
	}

	/**
	 * Clear and add Annotation items
	 * 
	 * @param items
	 */
	private void clearAndAddItems(ArrayList<AnnotationItem> items) {
		// A null list leaves the current items and symbol placements untouched.
		if (items == null) return;
		Message.print("AnnotationManager", "-Clear and add Annotation items : "+items.size());
		// Placements of all stored items and of the selection are removed before the store is
		// replaced, because they are found by the ids of those items.
		deleteSymbolPlacements(true);
		memoryItems.clearAddItems(items);
		panelListener.setComponents(false);
		measureManager.repaintAllViewers(false, false);
	}

	/**
	 * Add Annotation items
	 * 
	 * @param items
	 */
	private void addItems(ArrayList<AnnotationItem> items) {
		// Unlike clearAndAddItems, existing items and their placements stay; the loaded items are
		// appended.
		if (items == null) return;
		Message.print("AnnotationManager", "-Add Annotation items : "+items.size());
		memoryItems.addItems(items);
		panelListener.setComponents(false);
		measureManager.repaintAllViewers(false, false);
	}

	/**
	 * Get the list of all annotation items, which are ready to draw
	 * 
	 * @return Set of all draw items
	 */
	public final ArrayList<AnnotationItem> getAllAnnotationItems() {
		return memoryItems.getAllItems();
	}
	
	/**
	 * Sorted a list of all annotation items, which are ready to draw.
	 * @return Sorted list of all draw items
	 */
	public final ArrayList<AnnotationItem> getSortAnnotationItems() {
		
		// The selection is held outside the store, so it is added here to take its place in the
		// sorted order. This order drives next/previous navigation and the selection index.
		ArrayList<AnnotationItem> list = getAllAnnotationItems();
		if (hasSelectedAnnotationItem()) {
			list.add(selectedItem);
		}
		
		Collections.sort(list, new AnnotationItemSorter());
		return list;
	}
	
	/**
	 * Get the set of annotation items with a specific Annotation mode
	 * 
	 * @param filter
	 * @return Set of draw items
	 */
	public final ArrayList<AnnotationItem> getAnnotationItems(int filter) {
		return memoryItems.getItems(filter);
	}
	
	/**
	 * Has annotation items
	 * 
	 * @return has or not
	 */
	public final boolean hasAnnotationItems() {
		// Counts stored items only; a selection alone does not make this true.
		if (memoryItems.size() > 0) return true;
		return false;
	}
	
	/**
	 * Has selected Annotation item
	 * 
	 * @return has or not
	 */
	public final boolean hasSelectedAnnotationItem() {
		if (selectedItem != null) return true;
		return false;
	}
	
	/**
	 * Get the selected annotation item
	 * 
	 * @return selected annotation item (can be 'null')
	 */
	public final AnnotationItem getSelectedAnnotationItem() {
		return selectedItem;
	}
	
	/**
	 * Get active Annotation mode
	 * 
	 * @return mode
	 */
	public final int getActiveAnnotationMode() {
		return getMode();
	}
	
	/**
	 * Get the mode of the selected Annotation item
	 * 
	 * @return mode
	 */
	public final int getModeSelectedAnnotationItem() {
		// 0 with no selection, the same value getMode uses for free mode.
		if (selectedItem == null) return 0;
		return selectedItem.getMode();
	}
	
	/**
	 * Set a new selected Annotation item
	 * 
	 * @param item
	 */
	public final void setSelectedAnnotationItem(AnnotationItem item) {
		// Null is ignored and the current selection stays.
		if (item == null) return;
		
		Message.print("AnnotationManager", "-Set selected Annotation item");
		
		// While selected, an item lives only in selectedItem: it is fully copied here and the
		// original is taken out of the stored items. That is why getSize, getSizeMode and
		// getSortAnnotationItems add the selection back in. The item returns to the store only
		// through commitSelectedItem.
		AnnotationItem i = item.fullCopy();
		memoryItems.remove(item);
		
		MeasureGraphicAttributes a = getMeasureGraphicAttributes();
		
		// The shared measure attributes are loaded with the item's attributes before the control
		// is activated, because activateControl then adjusts their visibility flags for the item's
		// mode. Sidebar edits act on these shared attributes and are captured when the item is
		// committed.
		a.setGraphicAttributes(i.getGraphicAttributes());
		// The item's mode number is the control id. A mode that no control reports leaves no
		// control active.
		activateControl(""+i.getMode(), true);
		selectedItem = i;
		SpatialObject o = i.getSpatialObject(MeasureManager.INTERN_CRS);
		// Hands the item's geometry to the measure manager so it is edited as the current measure.
		measureManager.setNewSpatialObject(MeasureManager.INTERN_CRS, o);
		// Runs after selectedItem is set, so the index points at the new selection.
		updateIndexOfSelection();
		panelListener.setComponents(false);
		fireStateChanged(false);
	}

	/**
	 * Get the focus coordinate
	 * 
	 * @param item
	 * @return coordinate
	 */
	public final CRSCoordinate getFocusCoordinate(AnnotationItem item) {
		// The focus point is the centre of the item's bounds in the internal CRS.
		SpatialObject o = item.getSpatialObject(MeasureManager.INTERN_CRS);
		OPoint3D center = o.getBounds().getCenterPoint3D();
		CRSCoordinate coordinate = new CRSCoordinate(MeasureManager.INTERN_CRS, 
				center.getCoordinate());
		return coordinate;
	}

	/**
	 * Is visible on the snapshot with the name of the viewer
	 * 
	 * @param view
	 * @param viewer
	 * @return visible or not
	 */
	public final boolean isVisibleOnSnapshotWithViewerName(TreeMap<String,Object> view,
			Viewer viewer) {
		return desktop.getViewingManager().
			isVisibleOnSnapshotWithViewerName(view, viewer.getName());
	}
	
	/**
	 * Change camera view to looking at item with the zooming centered on it
	 * 
	 * @param item Annotation to focus on
	 * @param position From where the view have to look (can be 'null')
	 */
	private void focusOnItem(AnnotationItem item, CRSSpatialObject position) {
		// In 3D or GL views each free-moving viewer's camera is moved; otherwise the 2D viewport
		// is recentred.
		if (item == null) return;

		boolean isGraphic = false;
		if (desktop.isView3D() || desktop.isViewGL()) isGraphic = true;

		if (isGraphic) { // View 3D
			
			MapViewer viewers[] = getViewers();
			if (viewers == null || viewers.length == 0) return;
			for (int i=0; i<viewers.length; i++) {
				MapViewer v = viewers[i];
				// position, when given, is the previously selected item, and its centre is the
				// reference point. Otherwise the viewer cursor's centre position is used.
				if (v.isFreeMoving()) { // Free view move
				
					OPoint3D pPos = null;
					if (position != null) {
						SpatialObject o = position.transformTo(v.getViewCRS()).getObject();
						pPos = o.getBounds().getCenterPoint3D();
					} else {
						pPos = v.getViewCursor().getCenterPositionPoint();
					}
				
					if (pPos != null) {
						SpatialObject o = item.getSpatialObject(v.getViewCRS());
						if (o != null) {
							OPoint3D iPos = o.getBounds().getCenterPoint3D();

							OPoint3D mPos = v.getViewPosition();
							if (mPos != null) {
								double dist = mPos.getDistance(iPos);
		
								// A camera farther than 100 view-CRS units from the item's centre
								// is moved onto the line through item and camera, at distance 10
								// as getPointAtDistance measures it, and turned to face the item.
								// For example, a camera 250 units away ends 10 units away on that
								// line.
								if (dist > 100) {
		
									double distNew = 10;
									OPoint3D newMPos = OLine3D.fromPoints(iPos, mPos).
										getPointAtDistance(distNew);

									OLine3D view = OLine3D.fromPoints(newMPos, iPos);

									double pan = ViewProjection.getPanAngle(view.getDirection());
									double tilt = ViewProjection.getTiltAngle(view.getDirection());
									
									// Roll and field of view are kept; only position, pan and tilt
									// change.
									v.setViewPositionAndAngles(v.getViewCRS(), newMPos, pan, tilt,
											v.getViewRoll(), v.getViewFOV(), true);
								} else {
									// Closer cameras are shifted by the offset from the reference
									// point to the item's centre, keeping their placement relative
									// to what they looked at, then re-aimed at the item. Reference
									// (0,0,0), item (5,0,0) and camera (0,-20,3) move the camera
									// to (5,-20,3).
									OPoint3D delta = iPos.subtract(pPos);
									OPoint3D newMPos = mPos.add(delta);

									OLine3D view = OLine3D.fromPoints(newMPos, iPos);
		
									double pan = ViewProjection.getPanAngle(view.getDirection());
									double tilt = ViewProjection.getTiltAngle(view.getDirection());
									
									v.setViewPositionAndAngles(v.getViewCRS(), newMPos, pan, tilt,
											v.getViewRoll(), v.getViewFOV(), true);
								}
							}
						}
					}
				} else { // Fix view move
					if (!v.hasFixedPosition()) {
						v.hasFixedProjection();
					}
				}
			}
			
		} else {
			I_ViewportComponent comp = desktop.getViewportComponent();
			if (comp != null) {
				ViewDefinition d = comp.getViewDefinition();
				// Only the origin moves to the item's centre; the rest of the view definition is
				// kept, so the 2D zoom is unchanged.
				Coordinate pos = item.getSpatialObject(d.getCRS()).getBounds().getCenter3D();
				d.setOrigin(pos.getX(), pos.getY());
				comp.getViewport().setViewDefinition(d);
				comp.render(true);
			}
		}
	}
	
	/**
	 * Next Annotation item
	 * 
	 * @return The next annotation id or null
	 */
	public final String nextAnnotationItem() {
		// The count includes the selected item. An empty set returns null and changes nothing.
		int size = getSize();
		if (size == 0) return null;
		
		int i = getIndexMoveSelect();
		i++;
		// Wraps past the last item to the first: with 3 items, index 3 becomes 1.
		if (i > size) i = 1;
		selectByIndex(i);
		if (selectedItem != null) {
			return ""+selectedItem.getId();
		}
		return null;
	}

	/**
	 * Previous Annotation item
	 * 
	 * @return The previous annotation id or null
	 */
	public final String previousAnnotationItem() {
		int size = getSize();
		if (size == 0) return null;
		
		int i = getIndexMoveSelect();
		i--;
		// Wraps before the first item to the last: with 3 items, index 1 becomes 3.
		if (i == 0) i = size;
		selectByIndex(i);
		if (selectedItem != null) {
			return ""+selectedItem.getId();
		}
		return null;
	}

	/**
	 * Select by an index
	 * 
	 * @param index (has to be greater than 1 - begin with 1)
	 */
	private CRSCoordinate selectByIndex (int index) {
		// index is 1-based and must lie between 1 and getSize(); list.get throws otherwise. The id
		// is read before the current selection is committed, because committing stores a copy, not
		// the object in this list. The target is therefore looked up again by id below.
		ArrayList<AnnotationItem> list = getSortAnnotationItems();
		AnnotationItem i0 = list.get(index-1);
		int id = i0.getId();
		
		CRSSpatialObject position = null;
		
		// Save current selected item
		if (selectedItem != null) {
			// The old selection's geometry becomes the reference point for focusOnItem. Its copy
			// carries the current edits from the shared attributes back into the store.
			position = selectedItem.getCRSSpatialObject();
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			GraphicAttributes g = a.getGraphicAttributes();
			AnnotationItem i1 = selectedItem.copy(g);
			i1.clearImagePhotoWhenNoModeImage();
			memoryItems.add(i1);
			selectedItem = null;
		}
		
		// Get the annotation reference
		ArrayList<AnnotationItem> items = getAllAnnotationItems();
		AnnotationItem i2 = null;
		for (int i=0; i<items.size(); i++) {
			AnnotationItem i3 = items.get(i);
			if (i3.getId() == id) {
				i2 = i3;
				break;
			}
		}
		
		// Set the new selected item and focus on it
		setSelectedAnnotationItem(i2);
		focusOnItem(i2, position);

		// Always returns null; callers read the new selection from selectedItem.
		return null;
	}
	
	/**
	 * Update the select index
	 */
	private void updateIndexOfSelection() {
		// Reset to 1 when nothing is selected or the selection is not in the sorted list.
		indexMoveSelect = 1;
		if (hasSelectedAnnotationItem()) {
			ArrayList<AnnotationItem> list = getSortAnnotationItems();
			int pos = list.indexOf(selectedItem);
			if (pos >= 0) {
				indexMoveSelect = pos+1;
			}
		}
	}
	
	/**
	 * Clear the selected Annotation item
	 */
	private void clearSelection() {
		// Only the reference is dropped; the item is not written back here. Callers that keep
		// edits call commitSelectedItem first.
		if (selectedItem == null) return;
		
		Message.print("AnnotationManager", "-Clear selected Annotation item");
		
		selectedItem = null;
		updateIndexOfSelection();
		panelListener.setComponents(false);
		measureManager.repaintAllViewers(false, false);
	}

	/**
	 * Changed the global graphic attribute
	 * 
	 * @param attributeName
	 * @param value
	 */
	public final void changedGlobalGraphicAttribute(String attributeName, int value) {
		// A null attribute name is ignored without a repaint.
		if (attributeName != null) {
			memoryItems.changedGlobalGraphicAttribute(attributeName, value);
			measureManager.repaintAllViewers(false, false);
		}
	}
	
	/**
	 * Changed the global graphic attribute direct link
	 * 
	 * @param directLink
	 */
	public final void changedGlobalGraphicAttributeDirectLink(boolean directLink) {
		memoryItems.changedGlobalGraphicAttributeDirectLink(directLink);
		measureManager.repaintAllViewers(false, false);
	}

	/**
	 * Set value of a measure graphic attribute by its id
	 *
	 * @param id
	 * @param value
	 */
	public final void setValueMeasureGraphicAttribute(String id, Object value) {
		if (id != null) {
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			a.setValueAttribute(id, value);
			measureManager.repaintAllViewers(false, false);
			fireStateChanged(false);
			fireDataChanged();
		}
	}
	
	/**
	 * Get value of a measure graphic attribute by its id
	 * 
	 * @param id
	 * @return value
	 */
	public final Object getValueMeasureGraphicAttribute(String id) {
		MeasureGraphicAttributes a = getMeasureGraphicAttributes();
		return a.getValueAttribute(id);
	}

	/**
	 * Set the model resource id
	 *
	 * @param value
	 */
	public final void setModelResourceId(Object value) {
		if (value != null) {
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			a.setValueAttribute("model_resource_id", value);
		}
	}
	
	/**
	 * Clear the text attributes
	 */
	public final void clearTextAttributes() {
		MeasureGraphicAttributes a = getMeasureGraphicAttributes();
		a.clearTextAttributes();
	}
	
	/**
	 * Get the keep 3D ratio
	 * 
	 * @return value
	 */
	public final boolean getKeep3DRatio() {
		return measureManager.getKeep3DRatio();
	}

	/**
	 * Set the keep 3D ratio
	 */
	public final void setKeep3DRatio(boolean value) {
		measureManager.setKeep3DRatio(value);
		fireStateChanged(false);
	}
	
	/**
	 * Get the object length
	 * 
	 * @return value
	 */
	public final String getObjectLength() {
		return measureManager.getObjectLength();
	}

	/**
	 * Set the object length
	 * 
	 * @param value
	 */
	public final void setObjectLength(String value) {
		measureManager.setObjectLength(value);
		fireStateChanged(false);
	}

	/**
	 * Get the object width
	 * 
	 * @return value
	 */
	public final String getObjectWidth() {
		return measureManager.getObjectWidth();
	}

	/**
	 * Set the object width
	 * 
	 * @param value
	 */
	public final void setObjectWidth(String value) {
		measureManager.setObjectWidth(value);
		fireStateChanged(false);
	}

	/**
	 * Get the object height
	 * 
	 * @return value
	 */
	public final String getObjectHeight() {
		return measureManager.getObjectHeight();
	}
	
	/**
	 * Set the object height
	 * 
	 * @param value
	 */
	public final void setObjectHeight(String value) {
		measureManager.setObjectHeight(value);
		fireStateChanged(false);
	}
	
	/**
	 * Resize the 3D object
	 */
	public final void resizeObject() {
		measureManager.resizeObject();
		fireStateChanged(false);
	}

	/**
	 * Drop the 3D object to the ground
	 * 
	 * @param s Selection of drop
	 */
	public final void dropToGround(String[] s) {
		measureManager.dropToGround(s);
		fireStateChanged(false);
	}

	/**
	 * Reset the 3D sizes
	 */
	public final void resetSize() {
		measureManager.resetSize();
		fireStateChanged(false);
	}
	
	/**
	 * Set the show box mode
	 *
	 * @param mode
	 */
	public final void setShowBoxSizes(boolean mode) {
		measureManager.setShowBoxSizes(mode);
	}
	
	/**
	 * Active control
	 * 
	 * @param id
	 * @param clearMeasureGraphicAttributes
	 */
	private void activateControl(String id, boolean clearMeasureGraphicAttributes) {
		// The previous control is dropped first, so an id that no control reports leaves none
		// active: attributes fall back to defaults and no measure starts.
		activeControl = null;
		// A null id means no control. The measure stops fully when clearMeasureGraphicAttributes
		// is true, otherwise through the annotation stop. Viewers are not rendered on this path.
		if (id == null) {
			applyMeasureGraphicAttributes();
			stopMeasure(clearMeasureGraphicAttributes);
			panelListener.refresh();
			return;
		}
		Message.print("AnnotationManager", "Activated annotation control : "+id);

		// Each control is matched by the decimal string of its mode, so ids are mode numbers such
		// as "1" or "9".
		if (id.equals(""+iconControl.getMode())) {
			activeControl = iconControl;
		} else if (id.equals(""+lineControl.getMode())) {
			activeControl = lineControl;			
		} else if (id.equals(""+freeAreaControl.getMode())) {
			activeControl = freeAreaControl;			
		} else if (id.equals(""+circleAreaControl.getMode())) {
			activeControl = circleAreaControl;			
		} else if (id.equals(""+polylineControl.getMode())) {
			activeControl = polylineControl;
		} else if (id.equals(""+freeLineControl.getMode())) {
			activeControl = freeLineControl;
		} else if (id.equals(""+tagControl.getMode())) {
			activeControl = tagControl;			
		} else if (id.equals(""+objectControl.getMode())) {
			activeControl = objectControl;			
		} else if (id.equals(""+textControl.getMode())) {
			activeControl = textControl;			
		} else if (id.equals(""+imageControl.getMode())) {
			activeControl = imageControl;			
		}
		applyMeasureGraphicAttributes();
		startMeasureFromControl();
		panelListener.refresh();
		renderViewers();
	}
	
	/**
	 * Has annotation control
	 * 
	 * @return has or not
	 */
	public final boolean hasAnnotationControl() {
		if (activeControl != null) return true;
		return false;
	}
	
	/**
	 * Start the measure with the active control
	 */
	private void startMeasureFromControl() {
		// Without an active control no measure starts.
		if (activeControl == null) return;
		measureManager.startFromAnnotation(activeControl.getMeasureMode());
	}
	
	/**
	 * Get the measure graphic attributes
	 * 
	 * @return measure graphic attributes
	 */
	public final MeasureGraphicAttributes getMeasureGraphicAttributes() {
		return measureManager.getMeasureGraphicAttributes();
	}
	
	/**
	 * Apply measure graphic attributes
	 */
	private void applyMeasureGraphicAttributes() {
		MeasureGraphicAttributes a = getMeasureGraphicAttributes();
		
		// Defaults are applied first so no setting from an earlier control carries over; they
		// remain when no control is active.
		a.setShowGenericSettings(false);
		a.clearVisibleNames();
		a.setShowAngleComponent(true);
		a.setShowRadiusComponent(true);
		a.setShowCircumferenceComponent(true);
		a.setUseGroundHeightAsDefault(false);
		a.setDrawText(false);
		
		if (activeControl == null) return;

		a.setShowGenericSettings(true);
		a.setNamesVisible(activeControl.getVisibleNames());
		a.setShowAngleComponent(activeControl.showAngleComponent());
		a.setShowRadiusComponent(activeControl.showRadiusComponent());
		a.setShowCircumferenceComponent(activeControl.showCircumferenceComponent());
		a.setUseGroundHeightAsDefault(true);
		
		// Text mode
		a.setDrawText(activeControl.getMode() == 9);
	}
	
	/**
	 * Stop the measure
	 */
	private void stopMeasure(boolean stop) {
		// true stops the measure fully; false uses the measure manager's annotation stop.
		if (stop) {
			measureManager.stop();
		} else {
			measureManager.stopFromAnnotation();
		}
	}
	
	/**
	 * Render the viewport component (if exists)
	 */
	private void renderViewportComponent(boolean createImage) {
		// The 2D viewport component may be absent; rendering is then skipped.
		if (desktop.getViewportComponent() == null) return;
		desktop.getViewportComponent().render(createImage);
	}

	/**
	 * Render the viewers
	 */
	private void renderViewers() {
		// Same as renderAllViewers, except that the 2D viewport component is rendered with image
		// creation requested.
		MapViewer[] viewers = getViewers();
		for (MapViewer v : viewers) {
			v.getViewComponent().render(false);
		}
		renderViewportComponent(true);
	}
	
	/**
	 * Render all viewers and 2D component
	 */
	public final void renderAllViewers() {
		MapViewer[] viewers = getViewers();
		for (MapViewer v : viewers) {
			v.getViewComponent().render(false);
		}
		renderViewportComponent(false);
	}
	
	/**
	 * Get the annotation mode (=0 free mode)
	 * 
	 * @return mode
	 */
	public final int getMode() {
		// 0 is free mode, returned whenever no control is active; createItem refuses it.
		if (activeControl == null) return 0;
		return activeControl.getMode();
	}
	
	/**
	 * Get the annotation description
	 * 
	 * @return description
	 */
	public final String getDescription() {
		if (activeControl == null) return "";
		return activeControl.getDescription();
	}
	
	/**
	 * Get the visible names
	 * 
	 * @return visible names
	 */
	public final String [] getVisibleNames() {
		if (activeControl == null) return null;
		return activeControl.getVisibleNames();
	}
	
	/**
	 * Get the number of annotation items with a mode (the selected item included)
	 * 
	 * @param filter
	 * @return size
	 */
	public final int getSizeMode(int filter) {
		// The selected item is not in the store, so it is counted when its mode equals the filter.
		int size = memoryItems.getItems(filter).size();
		int m = getModeSelectedAnnotationItem();
		if (m == filter) size++;
		return size;
	}
	
	/**
	 * Get the number of all annotation items (the selected item included)
	 * 
	 * @return size
	 */
	public final int getSize() {
		// Stored items plus one for the selection held apart; the navigation index runs from 1 to
		// this value.
		int size = memoryItems.size();
		if (hasSelectedAnnotationItem()) size++;
		return size;
	}
	
	/**
	 * Is an item hovered with select function
	 * 
	 * @param i
	 * @return is or not
	 */
	private boolean isHoveredItem(AnnotationItem i) {
		// The 3D select function is asked first; the 2D one only when the 3D one reports no hover.
		boolean b = selectFunction3D.isHoveredAnnotationItem(i);
		if (!b) {
			b = selectFunction2D.isHoveredAnnotationItem(i);
		}
		return b;
	}

	/**
	 * Returns the mouse position at which a hyperlink tooltip is drawn for this item, or null for
	 * no tooltip. A point is given only when the item's attributes ask for a hyperlink tooltip and
	 * the hotspot tooltip currently shown belongs to this item's identifier.
	 */
	private static Point hoverTooltipPoint(AnnotationHyperlinks hyperlinks,
			ViewerComponent component, AnnotationItem item) {
		if (item == null) return null;
		GraphicAttributes a = item.getGraphicAttributes();
		if (a == null || !a.hasHyperlinkTooltip()) return null;
		String hid = hyperlinks.getDisplayHotspotTooltip();
		if (hid == null || !hid.equals(item.getIdentifier())) return null;
		return component.getMapViewer().getViewCursor().getMousePosition();
	}

	/**
	 * Draw icon symbol on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawIcon(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		// The draw methods below differ only in the control used. Each passes the item's geometry
		// in the projection's CRS, its attributes, the hover state and the tooltip point.
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		iconControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw line on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawLine(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		lineControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the free area on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawFreeArea(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		freeAreaControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the circle area on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawCircleArea(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		circleAreaControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the polyline on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawPolyline(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		polylineControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the free line on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawFreeLine(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		freeLineControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the tag on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawTag(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		tagControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the object on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawObject(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		objectControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}
	
	/**
	 * Draw the text on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawText(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		textControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}

	/**
	 * Draw the image on the component
	 * 
	 * @param item
	 * @param g
	 * @param component
	 * @param viewProjection
	 * @param normalBounds
	 */
	public final void drawImage(AnnotationItem item, Graphics2D g, ViewerComponent component,
			ViewProjection viewProjection, Rectangle normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(viewProjection.getCRS());
		GraphicAttributes a = item.getGraphicAttributes();
		// Image items are skipped in viewers that have no image viewer for their attributes.
		// cursorSpatialObject applies the same test, so in such a viewer these images are neither
		// drawn nor hit.
		if (!AnnotationImage.hasImageViewer(measureManager, component, a)) return;
		boolean hover = isHoveredItem(item);
		String identifier = item.getIdentifier();
		Point hp = hoverTooltipPoint(hyperlinks, component, item);
		imageControl.drawSpatialObject(measureManager, g, component, viewProjection, o, normalBounds,
				a, hover, hyperlinks, identifier, hotspots, hp);
	}

	/**
	 * Is a spatial object on the cursor
	 * 
	 * @param component
	 * @param cursor
	 * @param cursorPosition
	 * @return item on the cursor or 'null'
	 */
	public final AnnotationItem cursorSpatialObject(ViewerComponent component, OPoint3D cursor,
			Point cursorPosition) {
		// Without a display projection nothing can be hit, so null is returned. Only stored items
		// are tested; the selected item is held apart and is never returned.
		ViewProjection projection = component.getDisplayViewProjection();
		if (projection == null) return null;
		String crs = projection.getCRS();
		// The first hit wins, so the order of these blocks decides which item a click over
		// overlapping items returns: icons, texts and tags are tested before lines, areas, objects
		// and images. Mode numbers used here: 1 icon, 9 text, 7 tag, 2 line, 5 polyline, 6 free
		// line, 4 circle area, 3 free area, 8 object, 10 image.
		ArrayList<AnnotationItem> list0 = getAnnotationItems(1);
		SpatialObject spatialObject; AnnotationItem i;
		
		// Icon
		for (int i0=0; i0<list0.size(); i0++) {
			i = list0.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (iconControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Text
		ArrayList<AnnotationItem> list1 = getAnnotationItems(9);
		for (int i0=0; i0<list1.size(); i0++) {
			i = list1.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (textControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Tag
		ArrayList<AnnotationItem> list8 = getAnnotationItems(7);
		for (int i0=0; i0<list8.size(); i0++) {
			i = list8.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (tagControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Line
		ArrayList<AnnotationItem> list2 = getAnnotationItems(2);
		for (int i0=0; i0<list2.size(); i0++) {
			i = list2.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (lineControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Polyline
		ArrayList<AnnotationItem> list6 = getAnnotationItems(5);
		for (int i0=0; i0<list6.size(); i0++) {
			i = list6.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (polylineControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Freeline
		ArrayList<AnnotationItem> list7 = getAnnotationItems(6);
		for (int i0=0; i0<list7.size(); i0++) {
			i = list7.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (freeLineControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Circle area
		ArrayList<AnnotationItem> list5 = getAnnotationItems(4);
		for (int i0=0; i0<list5.size(); i0++) {
			i = list5.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (circleAreaControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Free area
		ArrayList<AnnotationItem> list4 = getAnnotationItems(3);
		for (int i0=0; i0<list4.size(); i0++) {
			i = list4.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (freeAreaControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Object
		ArrayList<AnnotationItem> list9 = getAnnotationItems(8);
		for (int i0=0; i0<list9.size(); i0++) {
			i = list9.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (objectControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Image
		ArrayList<AnnotationItem> list10 = getAnnotationItems(10);
		for (int i0=0; i0<list10.size(); i0++) {
			i = list10.get(i0);
			if (!AnnotationImage.hasImageViewer(measureManager, component, i.getGraphicAttributes())) {
				continue;
			}
			spatialObject = i.getSpatialObject(crs);
			if (imageControl.cursorSpatialObject(measureManager, projection,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}

		return null;
	}

	/**
	 * Get the current desktop standard function group
	 * 
	 * @return StandardFunctionGroup
	 */
	public final StandardFunctionGroup getStandardFunctionGroup() {
		return desktop.getStandardFunctionGroup();
	}

	/**
	 * 2D counterpart of hoverTooltipPoint. Besides the same hyperlink checks, the mouse must
	 * currently be over the 2D viewport component, otherwise null is returned.
	 */
	private static Point tooltipPointOnMap2D(UIFDesktop desktop, AnnotationHyperlinks hyperlinks,
			AnnotationItem item) {
		if (item == null) return null;
		GraphicAttributes a = item.getGraphicAttributes();
		if (a == null || !a.hasHyperlinkTooltip()) return null;
		String hid = hyperlinks.getDisplayHotspotTooltip();
		if (hid == null || !hid.equals(item.getIdentifier())) return null;
		Component c = desktop.getViewingManager().getMouseComponent();
		if (c == null) return null;
		if (desktop.getViewportComponent2D().getComponent() != c) return null;
		return desktop.getViewingManager().getMousePoint();
	}

	/**
	 * Draw the icon on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawIconOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		// The 2D draw methods below differ only in the control used; geometry is taken in the
		// given map CRS.
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		iconControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the line on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawLineOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		lineControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the free area on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawFreeAreaOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		freeAreaControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the circle area on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawCircleAreaOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		circleAreaControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the polyline on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawPolylineOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		polylineControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the free line on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawFreeLineOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		freeLineControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the tag on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawTagOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		tagControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the object on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawObjectOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		objectControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Draw the text on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawTextOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		textControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}
	
	/**
	 * Draw the image on the 2D map
	 * 
	 * @param item
	 * @param g
	 * @param transform
	 * @param crs
	 * @param normalBounds
	 */
	public final void drawImageOnMap2D(AnnotationItem item, Graphics2D g, AffineTransform transform,
				String crs, SpatialBounds normalBounds, DisplayHotspotList hotspots) {
		SpatialObject o = item.getSpatialObject(crs);
		GraphicAttributes a = item.getGraphicAttributes();
		String id = item.getIdentifier();
		boolean hover = isHoveredItem(item);
		Point hp = tooltipPointOnMap2D(desktop, hyperlinks, item);
		imageControl.drawSpatialObjectOnMap2D(measureManager, g, transform, crs, o, normalBounds, a,
				hover, id, hotspots, hp);
	}

	/**
	 * Is a spatial object on the cursor on the 2D map
	 * 
	 * @param transform
	 * @param crs
	 * @param cursor
	 * @return item on the cursor or 'null'
	 */
	public final AnnotationItem cursorSpatialObjectOnMap2D(AffineTransform transform, String crs,
			OPoint3D cursor, Point cursorPosition) {
		// Same order and first-hit rule as cursorSpatialObject, with geometry taken in the given
		// CRS. Only stored items are searched.
		ArrayList<AnnotationItem> list0 = getAnnotationItems(1);
		SpatialObject spatialObject; AnnotationItem i;
		
		// Icon
		for (int i0=0; i0<list0.size(); i0++) {
			i = list0.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (iconControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Text
		ArrayList<AnnotationItem> list1 = getAnnotationItems(9);
		for (int i0=0; i0<list1.size(); i0++) {
			i = list1.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (textControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Tag
		ArrayList<AnnotationItem> list8 = getAnnotationItems(7);
		for (int i0=0; i0<list8.size(); i0++) {
			i = list8.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (tagControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Line
		ArrayList<AnnotationItem> list2 = getAnnotationItems(2);
		for (int i0=0; i0<list2.size(); i0++) {
			i = list2.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (lineControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Polyline
		ArrayList<AnnotationItem> list6 = getAnnotationItems(5);
		for (int i0=0; i0<list6.size(); i0++) {
			i = list6.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (polylineControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Freeline
		ArrayList<AnnotationItem> list7 = getAnnotationItems(6);
		for (int i0=0; i0<list7.size(); i0++) {
			i = list7.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (freeLineControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Circle area
		ArrayList<AnnotationItem> list5 = getAnnotationItems(4);
		for (int i0=0; i0<list5.size(); i0++) {
			i = list5.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (circleAreaControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Free area
		ArrayList<AnnotationItem> list4 = getAnnotationItems(3);
		for (int i0=0; i0<list4.size(); i0++) {
			i = list4.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (freeAreaControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}

		// Object
		ArrayList<AnnotationItem> list9 = getAnnotationItems(8);
		for (int i0=0; i0<list9.size(); i0++) {
			i = list9.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (objectControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		
		// Image
		ArrayList<AnnotationItem> list10 = getAnnotationItems(10);
		for (int i0=0; i0<list10.size(); i0++) {
			i = list10.get(i0);
			spatialObject = i.getSpatialObject(crs);
			if (imageControl.cursorSpatialObjectOnMap2D(measureManager, transform,
					cursor, spatialObject, cursorPosition, i.getGraphicAttributes())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Commit the selected Annotation item
	 */
	private void commitSelectedItem() {
		if (selectedItem == null) {
			Message.print("AnnotationManager", "Selected annotation item is 'null'");
			return;
		}
		
		MeasureGraphicAttributes a = getMeasureGraphicAttributes();
		GraphicAttributes g = a.getGraphicAttributes();
		// The stored copy takes the current shared attributes, so edits made since the item was
		// selected are kept.
		AnnotationItem i = selectedItem.copy(g);
		
		Message.print("AnnotationManager", "-Add new Annotation item");
		i.clearImagePhotoWhenNoModeImage();
		// selectedItem still references the item after this. Callers follow with clearSelection so
		// the item is not counted both in the store and as the selection.
		memoryItems.add(i);

		panelListener.setComponents(false);
		measureManager.repaintAllViewers(false, false);
	}

	/**
	 * Next free ID
	 * 
	 * @param items
	 * @return free ID
	 */
	private static int nextFreeId(ArrayList<AnnotationItem> items) {
		// Returns one more than the largest id, or 1 for an empty list; gaps are not reused. Ids
		// 1, 5 and 3 give 6.
		if (items.size() == 0) return 1;
		int id = 1;
		for (int i=0; i<items.size(); i++) {
			AnnotationItem item = items.get(i);
			int idItem = item.getId();
			if (idItem >= id) {
				id = idItem+1;
			}
		}
		return id;
	}
	
	/**
	 * Create item
	 * 
	 * @param measureManager
	 * @param id
	 * @param mode
	 * @return Annotation item
	 */
	private static AnnotationItem createItem(MeasureManager measureManager, int id, int mode) {
		// Mode 0 (free) or an empty measure yields null, with an error logged. The geometry comes
		// from the measure manager in the internal CRS, the attributes from the shared measure
		// attributes.
		if (mode == 0) {
			Message.printError("AnnotationManager", null, "Annotation mode is 'free'!!");
			return null;
		}
		String crs = MeasureManager.INTERN_CRS;
		SpatialObject o = measureManager.getSpatialObject(crs);
		if (o == null) {
			Message.printError("AnnotationManager", null, "Annotation object is 'null'!!");
			return null;
		}
		CRSSpatialObject cs = new CRSSpatialObject(crs, o);
		MeasureGraphicAttributes a = measureManager.getMeasureGraphicAttributes();
		GraphicAttributes g = a.getGraphicAttributes();
		AnnotationItem i = new AnnotationItem(id, mode, cs, null, g, null);
		return i;
	}
	
	/**
	 * Update the spatial object of the item
	 * 
	 * @param measureManager
	 * @param mode
	 * @param item
	 */
	private static void updateItemSpatialObject(MeasureManager measureManager,
			int mode, AnnotationItem item) {
		// Same guards as createItem; on failure the item keeps its previous geometry.
		if (mode == 0) {
			Message.printError("AnnotationManager", null, "Annotation mode is 'free'!!");
			return;
		}
		String crs = MeasureManager.INTERN_CRS;
		SpatialObject o = measureManager.getSpatialObject(crs);
		if (o == null) {
			Message.printError("AnnotationManager", null, "Annotation object is 'null'!!");
			return;
		}
		CRSSpatialObject cs = new CRSSpatialObject(crs, o);
		item.setCRSSpatialObject(cs);
	}

	/**
	 * Delete the symbol placements of all items (if asked) and of the selected item
	 *
	 * @param all
	 */
	private void deleteSymbolPlacements(boolean all) {
		// Symbol placements are keyed by the item id as a decimal string. With all false, only the
		// selection's placement is removed.
		if (all) {
			ArrayList<AnnotationItem> items = getAllAnnotationItems();
			for (int i=0; i<items.size(); i++) {
				int id = items.get(i).getId();
				getMeasureManager().deleteSymbolPlacement(""+id);
			}
		}
		if (selectedItem != null) {
			getMeasureManager().deleteSymbolPlacement(""+selectedItem.getId());
		}
	}
	
	/**
	 * Delete the selected Annotation item
	 */
	public final void actionDelete() {
		// While suspended, measuredPositions and measuredObject ignore the callbacks that the
		// reset and deselection below may trigger. The other actions use the same bracket.
		suspended = true;
		// Deleting drops the selected item without committing it. A selected item is not in the
		// store, so stored items are untouched.
		deleteSymbolPlacements(false);
		getMeasureManager().reset(false, -1);
		clearSelection();
		fireStateChanged(false);
		fireDataChanged();
		suspended = false;
	}
	
	/**
	 * Delete all Annotation items
	 */
	public final void actionDeleteAll() {
		suspended = true;
		// Placements are deleted before the store is cleared, because their ids are read from the
		// stored items.
		deleteSymbolPlacements(true);
		getMeasureManager().reset(false, -1);
		
		// Panel refresh and repaint happen here only when there were stored items; clearSelection
		// repaints on its own when something was selected.
		if (memoryItems.size() != 0) {
			Message.print("AnnotationManager", "-Clear Annotation items");
			
			memoryItems.clear();
			panelListener.setComponents(false);
			measureManager.repaintAllViewers(false, false);
		}

		clearSelection();
		fireStateChanged(false);
		fireDataChanged();
		suspended = false;
	}

	/**
	 * Activate the select Annotation item function
	 * 
	 * @param status
	 */
	public final void actionSelect(boolean status) {
		suspended = true;
		// The selection is committed first so its edits survive. The select function is then made
		// active on every 3D viewer and on the 2D viewport. status false skips the state event,
		// for callers that select an item right afterwards.
		commitSelectedItem();
		getMeasureManager().reset(false, -1);
		clearSelection();
		activateControl(null, true);
		MapViewer[] vs = getViewers();
		for (MapViewer v : vs) {
			v.getViewFunctionManager().setActiveFunction(selectFunction3D);
		}
		desktop.getViewportFunctionManager2D().setActiveFunction(selectFunction2D);
		if (status) fireStateChanged(false);
		suspended = false;
	}

	/**
	 * De-activate the actual Annotation item function
	 */
	public final void actionDeselect() {
		suspended = true;
		commitSelectedItem();
		getMeasureManager().reset(false, -1);
		clearSelection();
		fireStateChanged(false);
		suspended = false;
	}
	
	/**
	 * Download Annotation
	 * 
	 * @param filename
	 */
	public final void actionDownload(String filename) {
		// Commits first so the selected item is written to the file; afterwards the selection is
		// cleared and the measure reset.
		commitSelectedItem();
		ArrayList<AnnotationItem> items = getAllAnnotationItems();
		File file = new File(filename);
		String name = file.getPath();
		AnnotationModelManager.save(name, items);
		suspended = true;
		getMeasureManager().reset(false, -1);
		clearSelection();
		fireStateChanged(false);
		suspended = false;
	}
	
	/**
	 * Get saved buffer text
	 * 
	 * @return saved text or 'null'
	 */
	public final String getSavedBufferText() {
		// Same commit-then-clear sequence as actionDownload, returning the text instead of writing
		// a file.
		commitSelectedItem();
		ArrayList<AnnotationItem> items = getAllAnnotationItems();
		String text = AnnotationModelManager.getSavedBuffer(items);
		suspended = true;
		getMeasureManager().reset(false, -1);
		clearSelection();
		fireStateChanged(false);
		suspended = false;
		return text;
	}

	/**
	 * Get saved buffer text only (not committed !!)
	 * 
	 * @return saved text or 'null'
	 */
	public final String getSavedBufferTextOnly() {
		// Leaves the selection and the measure as they are; the selection is written as a copy
		// with the current shared attributes.
		ArrayList<AnnotationItem> items = getAllAnnotationItems();
		if (selectedItem != null) {
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			GraphicAttributes g = a.getGraphicAttributes();
			items .add(selectedItem.copy(g));
		}
		String text = AnnotationModelManager.getSavedBuffer(items);
		return text;
	}

	/**
	 * Get bytes for a complete buffer of the saved Annotations
	 * 
	 * @param format
	 * @return buffer bytes (can be empty)
	 */
	public final byte[] getSavedBuffer(String format) {
		Message.print("AnnotationManager", "Get saved buffer from saved annotations : "+format);

		// Only the "o3a" format is produced. A null or other format, a null text and any exception
		// all give an empty array. Text is encoded as UTF-8.
		if (format != null && format.equals(EXTENSION_FORMAT)) {
			try {
				commitSelectedItem();
				ArrayList<AnnotationItem> items = getAllAnnotationItems();
				String text = AnnotationModelManager.getSavedBuffer(items);
				suspended = true;
				getMeasureManager().reset(false, -1);
				clearSelection();
				fireStateChanged(false);
				suspended = false;
				if (text == null) return new byte[0];
				return Strings.stringToBytes(text, "UTF-8");
			} catch (Exception ex) {
				Message.printError("AnnotationManager", ex, "Error while get saved buffer");
				return new byte[0];
			}
		} else {
			Message.print("AnnotationManager", "Wrong type --> "+EXTENSION_FORMAT+" is correct!");
			return new byte[0];
		}
	}
	
	/**
	 * Add URL links
	 * 
	 * @param items
	 */
	private void addUrlLinks(ArrayList<AnnotationItem> items) {
		// Registers each loaded item's icon and tag image URLs with the measure manager.
		for (int i=0; i<items.size(); i++) {
			AnnotationItem item = items.get(i);
			GraphicAttributes g = item.getGraphicAttributes();
			String urlImageIcon = g.getImageIconUrl();
			addNewUrlLink("icon", urlImageIcon);
			String urlImageTag = g.getImageTagUrl();
			addNewUrlLink("tag", urlImageTag);
		}
	}
	
	/**
	 * Add a new url link
	 * 
	 * @param type
	 * @param url
	 */
	public final void addNewUrlLink(String type, String url) {
		measureManager.addNewUrlLink(type, url);
	}
	
	/**
	 * Add the saved annotations
	 * 
	 * @param filename
	 */
	public final void actionAddWithFileName(String filename) {
		// Add keeps the existing items; the open variants replace them.
		ArrayList<AnnotationItem> items = AnnotationModelManager.openWithFileName(measureManager, filename);
		addItems(items);
		addSymbolPlacements(items);
		addUrlLinks(items);
		fireStateChanged(false);
		fireDataChanged();
	}

	/**
	 * Open the saved annotations
	 * 
	 * @param filename
	 */
	public final void actionOpenWithFileName(String filename) {
		// Replaces all stored items; placements for the new items are added after clearAndAddItems
		// removed the old ones.
		ArrayList<AnnotationItem> items = AnnotationModelManager.openWithFileName(measureManager, filename);
		clearAndAddItems(items);
		addSymbolPlacements(items);
		addUrlLinks(items);
		fireStateChanged(false);
		fireDataChanged();
	}

	/**
	 * Add the saved annotations (buffer UTF-8 text)
	 * 
	 * @param data
	 */
	public final void actionAddWithDocumentText(String data) {
		ArrayList<AnnotationItem> items =
			AnnotationModelManager.openWithDocumentText(measureManager, data);
		addItems(items);
		addSymbolPlacements(items);
		addUrlLinks(items);
		fireStateChanged(false);
		fireDataChanged();
	}

	/**
	 * Open the saved annotations (buffer UTF-8 text)
	 * 
	 * @param data
	 */
	public final void actionOpenWithDocumentText(String data) {
		ArrayList<AnnotationItem> items =
			AnnotationModelManager.openWithDocumentText(measureManager, data);
		clearAndAddItems(items);
		addSymbolPlacements(items);
		addUrlLinks(items);
		fireStateChanged(false);
		fireDataChanged();
	}

	/**
	 * Add the symbol placements
	 * 
	 * @param items
	 */
	private void addSymbolPlacements(ArrayList<AnnotationItem> items) {
		// Only object items (mode 8) have symbol placements. Each is registered with its model
		// resource id and placement id.
		if (items == null) return;
		for (int i=0; i<items.size(); i++) {
			AnnotationItem item = items.get(i);
			// Object mode
			if (item.getMode() == 8) {
				CRSSpatialObject spatialObject = item.getCRSSpatialObject();
				GraphicAttributes a = item.getGraphicAttributes();
				String modelId = a.getModelResourceId();
				String placementId = a.getSymbolPlacementId();
				measureManager.addSymbolPlacement(spatialObject, modelId, placementId);
			}
		}
	}

	/**
	 * Activate a function of the UIF Annotation
	 * 
	 * @param function
	 */
	public final void actionTools(int function) {
		Message.print("AnnotationManager", "Activate Annotation function : "+function);
		String id = ""+function;
		suspended = true;
		// The current selection is committed with its edits before the control changes.
		commitSelectedItem();
		// Text attributes are cleared before the control is activated, so the new control starts
		// without the previous text attributes.
		clearTextAttributes();
		activateControl(id, true);
		clearSelection();
		fireStateChanged(false);
		suspended = false;
	}

	/**
	 * Stop
	 * 
	 * @param fromUser Is stopped from user ? Else from disactivate.
	 */
	public final void actionStop(boolean fromUser) {
		// fromUser true stops the measure fully; a deactivation uses the annotation stop. The
		// measure is reset last, after listeners were notified.
		commitSelectedItem();
		clearSelection();
		activateControl(null, fromUser);
		fireStateChanged(false);
		fireDataChanged();
		measureManager.reset(false, -1);
	}
	
	/**
	 * Zoom to the extent of the selected item
	 */
	public final void actionZoomToExtent() {
		CRSSpatialBounds bounds = memoryItems.getSpatialBounds(selectedItem);
		NavigationActions.zoomToBoundsExtent(desktop, bounds);
	}
	
	/**
	 * Position measured
	 */
	@Override
	public final void measuredPositions(MeasureManager measureManager) {
		// Callbacks caused by the actions' own resets are ignored while suspended.
		if (suspended) {
			Message.print("AnnotationManager", "Ignore measure updating (position)");
			return;
		}
		// Only icon (1) and text (9) items are built from a single measured position; all other
		// modes go through measuredObject.
		if (!hasAnnotationControl()) return;
		// Only icon and text modes
		if (getMode() != 1 &&
				getMode() != 9) {
			return;
		}

		// A measured position updates the selection's geometry when there is a selection and the
		// measure has a geometry. Otherwise a new item with the next free id becomes the
		// selection. No position means the measure ended, so the selection is committed and
		// cleared.
		if (measureManager.getMeasureCRS() != null &&
				measureManager.getMeasurePosition() != null) {
					
			if (hasSelectedAnnotationItem() && measureManager.getSpatialObject(null) != null) {

				Message.print("AnnotationManager", "Update (position)");
				updateItemSpatialObject(measureManager, getMode(), selectedItem);
				fireStateChanged(false);
				fireDataChanged();
				
			} else {

				Message.print("AnnotationManager", "Create (position)");
				int id = nextFreeId(getAllAnnotationItems());
				int mode = getMode();
				// The new item, or null from createItem, becomes the selection without being
				// stored.
				selectedItem = createItem(measureManager, id, mode);

				// Prepare annotation item for the controls
				firePrepareNewAnnotationItem(selectedItem);
				
				// Update index
				updateIndexOfSelection();
				
				// Last (text or tag mode)
				boolean tCurFunc = mode == 9 ||
					mode == 7;
				// Text and tag modes report that the current function changed, so the panel and
				// listeners switch to editing the new item.
				panelListener.setComponents(tCurFunc);
				fireStateChanged(tCurFunc);
				fireDataChanged();
				this.measureManager.repaintAllViewers(false, false);
			}
		} else {
			if (hasSelectedAnnotationItem()) {

				Message.print("AnnotationManager", "Add (position)");
				commitSelectedItem();
				clearSelection();
				fireStateChanged(false);
				fireDataChanged();
			}
		}
	}

	/**
	 * Object measured
	 */
	@Override
	public final void measuredObject(MeasureManager measureManager) {
		if (suspended) {
			Message.print("AnnotationManager", "Ignore measure updating (object)");
			return;
		}
		if (!hasAnnotationControl()) return;
		// Icon and text modes are handled as positions
		if (getMode() == 1 ||
				getMode() == 9) {
			// Icon and text modes are left to measuredPositions; every other mode is created and
			// updated from the measured object.
			return;
		}
				
		if (measureManager.getMeasureCRS() != null &&
				measureManager.getMeasureObject() != null) {

			if (hasSelectedAnnotationItem() && measureManager.getSpatialObject(null) != null) {

				Message.print("AnnotationManager", "Update (object)");
				updateItemSpatialObject(measureManager, getMode(), selectedItem);
				fireStateChanged(false);
				fireDataChanged();
								
			} else {

				Message.print("AnnotationManager", "Create (object)");
				int id = nextFreeId(getAllAnnotationItems());
				int mode = getMode();
				selectedItem = createItem(measureManager, id, mode);

				// Prepare annotation item for the controls
				firePrepareNewAnnotationItem(selectedItem);

				// Drop object directly !
				if (mode == 8) {
					// Object items (mode 8) are committed as soon as they are created, so no
					// selection remains and the index falls back to 1.
					commitSelectedItem();
					clearSelection();
				}

				// Update index
				updateIndexOfSelection();
				
				// Last (text or tag mode)
				boolean tCurFunc = mode == 9 ||
					mode == 7;
				panelListener.setComponents(tCurFunc);
				fireStateChanged(tCurFunc);
				fireDataChanged();
				this.measureManager.repaintAllViewers(false, false);
			}
		} else {
			if (hasSelectedAnnotationItem()) {
				
				Message.print("AnnotationManager", "Add (object)");
				commitSelectedItem();
				clearSelection();
				fireStateChanged(false);
				fireDataChanged();
			}
		}
	}

	/**
	 * Started measure
	 */
	@Override
	public final void startedMeasure(MeasureManager measureManager) {}

	/**
	 * Stopped measure
	 */
	@Override
	public final void stoppedMeasure(MeasureManager measureManager) {}

	/**
	 * Deactivating measure function
	 */
	@Override
	public final void deactivatingMeasureFunction(MeasureManager measureManager) {}

	/**
	 * Replace measure
	 */
	@Override
	public final void replaceMeasure(MeasureManager measureManager) {}

	/**
	 * Point measured
	 */
	@Override
	public final void measuredPoint(MeasureManager measureManager, ViewerMeasurement m) {}

	/**
	 * Changed viewers
	 */
	@Override
	public final void changedViewers(ViewerGroup viewerGroup) {}

	/**
	 * Added a viewer
	 */
	@Override
	public final void addedViewer(ViewerGroup viewerGroup, MapViewer viewer) {
		// Only viewers of this manager's group get the overlay. A new viewer also gets the select
		// function when it is active.
		if (viewerGroup == this.viewerGroup) {
			Message.print("AnnotationManager", "Add annotation overlay 3D");
			viewer.getViewComponent().addDynamicViewOverlay(overlay3D);
			if (selectFunction3D.isActive()) {
				viewer.getViewFunctionManager().setActiveFunction(selectFunction3D);
			}
		}
	}

	/**
	 * Removed a viewer
	 */
	@Override
	public final void removedViewer(ViewerGroup viewerGroup, MapViewer viewer) {
		if (viewerGroup == this.viewerGroup) {
			Message.print("AnnotationManager", "Remove annotation overlay 3D");
			viewer.getViewComponent().removeDynamicViewOverlay(overlay3D);
		}
	}

	/**
	 * Prepare the sidebar panel
	 * @param show True is open.
	 */
	public final void prepareForSidebar(boolean show) {

		Message.print("AnnotationManager", "ANNOTATION : Show sidebar? "+show);

		if (show) {
			Message.print("AnnotationManager", "ANNOTATION : Sidebar already open? "+sidebarOpen);
			// A repeated call with the same state returns early. A null state lets the first call
			// through in either direction.
			if (sidebarOpen != null && sidebarOpen) return;
			sidebarOpen = true;

			// Set the special attributes from the graphic attributes
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			GraphicAttributes g = a.getGraphicAttributes();
			// Special attributes are taken from the current graphic attributes before the measure
			// is reset and stopped.
			GraphicAttributes.setSpecialAttributes(g);

			// Clear and stop
			measureManager.reset(false, -1);
			stopMeasure(true);

			// Copy the last saved graphic attributes
			if (savedGraphicAttributes != null) {
				// Attributes saved when the sidebar last closed are restored as a copy and then
				// forgotten, so they apply once.
				a.setGraphicAttributes(savedGraphicAttributes.copy());
			}
			savedGraphicAttributes = null;
			
		} else {
			Message.print("AnnotationManager", "ANNOTATION : Sidebar already open? "+sidebarOpen);
			if (sidebarOpen != null && !sidebarOpen) return;
			sidebarOpen = false;

			// Commit selected item
			commitSelectedItem();
			
			// Save the graphic attributes
			MeasureGraphicAttributes a = getMeasureGraphicAttributes();
			GraphicAttributes g = a.getGraphicAttributes();
			// The copy is taken before the deactivation and reset below change the shared
			// attributes; it is what the next opening restores.
			savedGraphicAttributes = g.copy();

			// Clear selection (and de-activate function)
			clearSelection();
			activateControl(null, true);
			fireStateChanged(false);
			fireDataChanged();

			// Restore default graphic attributes
			MeasureGraphicAttributes a2 = getMeasureGraphicAttributes();
			// The shared attributes go back to defaults, so other measures run with default
			// attributes while the sidebar is closed.
			a2.resetGraphicAttributes();
			measureManager.repaintAllViewers(false, false);

			measureManager.reset(false, -1);
		}
	}
	
	/**
	 * Change visible sidebar panel
	 * @param show True is open.
	 */
	public final void changeVisibleSidebarPanel(boolean show) {
		prepareForSidebar(show);
	}
	
	/**
	 * Specified measure position visual select
	 */
	@Override
	public final void tryToMeasureSelect(MapViewer viewer, Point point) {
		// Hover selection runs only while the sidebar is open; null counts as closed.
		if (sidebarOpen == null || !sidebarOpen) return;
		selectFunction3D.moveMouse(viewer, point, false);
	}

	/**
	 * Clear measure selection
	 */
	@Override
	public final void clearMeasureSelection() {
		selectFunction3D.clearHoveredAnnotationItem(false);
	}

	/**
	 * Has measure selection ?
	 */
	@Override
	public final boolean hasMeasureSelection() {
		return selectFunction3D.hasHoveredAnnotationItem();
	}

	/**
	 * Do measure selection
	 */
	@Override
	public final void doMeasureSelect() {
		// Commits and clears the current selection and activates the select functions, then
		// selects the hovered item.
		actionSelect(false);
		selectFunction3D.selectAnnotationItem(false);
	}

	/**
	 * Specified measure position visual select
	 */
	@Override
	public final void tryToMeasureSelectOnMap2D(Point point) {
		if (sidebarOpen == null || !sidebarOpen) return;
		selectFunction2D.moveMouse(point, false);
	}

	/**
	 * Clear measure selection on the 2D map
	 */
	@Override
	public final void clearMeasureSelectionOnMap2D() {
		selectFunction2D.clearHoveredAnnotationItem(false);
	}

	/**
	 * Has measure selection on the 2D map ?
	 */
	@Override
	public final boolean hasMeasureSelectionOnMap2D() {
		return selectFunction2D.hasHoveredAnnotationItem();
	}

	/**
	 * Do measure selection on the 2D map
	 */
	@Override
	public final void doMeasureSelectOnMap2D() {
		actionSelect(false);
		selectFunction2D.selectAnnotationItem(false);
	}
	
	/**
	 * Search string in an annotation (text and/or description and/or hyperlink).
	 * 
	 * @param string String to search (ignore not case sensitive)
	 * @return List of the ids of the matching annotations.
	 */
	public final String [] searchAnnotations(String string) {
		// Matches case-insensitively in the hyperlink description, label and tooltip and in the
		// text. Each id appears once, in the sorted order, with the selection included.
		List<String> results = new ArrayList<String>();
		
		List<AnnotationItem> items = new ArrayList<AnnotationItem>();
		items.addAll(memoryItems.getAllItems());
		if (hasSelectedAnnotationItem()) {
			items.add(selectedItem);
		}
		Collections.sort(items, new AnnotationItemSorter());
		
		for (AnnotationItem i : items) {
			
			if (Strings.containsIgnoreCase(
					i.getGraphicAttributes().getHyperlinkDescription(), string)) {
				results.add(""+i.getId());
				continue;
			}
			if (Strings.containsIgnoreCase(
					i.getGraphicAttributes().getHyperlinkLabel(), string)) {
				results.add(""+i.getId());
				continue;
			}
			if (Strings.containsIgnoreCase(
					i.getGraphicAttributes().getHyperlinkTooltip(), string)) {
				results.add(""+i.getId());
				continue;
			}
			if (Strings.containsIgnoreCase(
					i.getGraphicAttributes().getTextText(), string)) {
				results.add(""+i.getId());
				continue;
			}
		}

		return results.toArray(new String[0]);
	}
	
	/**
	 * Find an annotation by id
	 * 
	 * @param id Id text
	 * @return annotation or null
	 */
	public final AnnotationItem findAnnotationById(String id) {
		// Text that is not an integer gives -1, so "-1" itself also finds nothing. The selection
		// is searched too.
		int i = Numbers.getInteger(id, -1);
		if (i == -1) return null;
		
		List<AnnotationItem> items = new ArrayList<AnnotationItem>();
		items.addAll(memoryItems.getAllItems());
		if (hasSelectedAnnotationItem()) {
			items.add(selectedItem);
		}
		
		for (AnnotationItem a : items) {
			if (a.getId() == i) return a;
		}
		return null;
	}
}
