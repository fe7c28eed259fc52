/*
 * A 2D viewport tool that selects objects by click, drag box or given area and hands the results
 * to registered listeners. Mouse positions are turned into viewport coordinates, and LayerList
 * looks up objects in the viewport's layers, or in layers built from the dataset list. The lookup
 * is restricted by createFilter, which is derived from getSelectionDataSets. Results are wrapped,
 * sent to listeners together with the shift (keep) and control (invert) flags, and the viewport is
 * then invalidated and repainted. Mouse handlers act only while the group's manager reports this
 * function as active; right-button drags pan the view instead.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.DataSetNameFilter;
import com.torvibex.orbit.core.filter.ext.StaticFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.MouseDragBox;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Selects objects in the 2D view: a click selects at the mouse, a drag selects in a box, an area
 * can be given. Shift keeps the existing selection, control toggles it. Only the datasets allowed
 * by the selection filter (visible ones; only selectable ones when limited; only the selected
 * dataset with filter 1) are searched. The found objects go to the listeners.
 */
public final class SelectFunction extends AbstractFunction
		implements ViewportFunction, ToolAction.Listener, MouseListener, MouseMotionListener, HandleBoxManager.DefaultFunction {

	public static final String NAME = "Select";

	/** Selection filter: all the visible datasets. */
	public static final int FILTER_ALL = 0;
	/** Selection filter: only the selected dataset of the list. */
	public static final int FILTER_SELECTED_DATASET = 1;

	/** Drags of at most this many pixels are clicks. */
	private static final int CLICK_SIZE = 3;

	private final ViewportFunctionGroup group;
	private final I_ViewportComponent viewportComponent;
	private final DataSetList dataSetList;
	private Cursor cursor;
	/**
	 * Not final because setColor replaces the whole drag box.
	 */
	private MouseDragBox dragBox;
	private final MouseDragMove dragMove;
	private final ToolAction action;
	private final ToolAction clearAction;
	private final ToolAction popupAction;
	/**
	 * Guarded by its own lock; notifyListeners works on a copy, so listeners may add or remove
	 * listeners while being called.
	 */
	private final ArrayList<SelectFunctionListener> listeners = new ArrayList<SelectFunctionListener>();

	private int selectionFilter = FILTER_ALL;
	private boolean limitToSelectables;
	/**
	 * True between a left press and its release; it keeps drags of other buttons from drawing or
	 * ending a box.
	 */
	private boolean dragging;

	/**
	 * Null cursor and colour give the select cursor and a blue box.
	 */
	public SelectFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, DataSetList dataSetList, Cursor cursor, Color color) {
		this.group = group;
		this.viewportComponent = viewportComponent;
		this.dataSetList = dataSetList;
		this.cursor = (cursor == null) ? CursorFactory.create("function.select.cursor") : cursor;
		this.dragBox = new MouseDragBox(viewportComponent, color == null ? Color.blue.darker() : color);
		this.dragMove = new MouseDragMove(viewportComponent);
		// The three actions activate this function, clear the selection, and select at the popup
		// location; all of them come back to actionPerformed.
		this.action = ToolActionFactory.create("", "function.select.activate", this);
		this.clearAction = ToolActionFactory.create("", "function.select.clear", this);
		this.popupAction = ToolActionFactory.create("", "function.select.popup", this);
		// Mouse listeners stay attached from construction until close, so every event arrives here
		// and each handler's active() check filters it.
		viewportComponent.getComponent().addMouseListener(this);
		viewportComponent.getComponent().addMouseMotionListener(this);
		// Without a keyboard manager, the activate action is simply not registered with one.
		if (group.getManager().getKeyboardManager() != null) {
			group.getManager().getKeyboardManager().add(action);
		}
	}

	public ToolAction getAction() {
		return action;
	}

	public ToolAction getClearAction() {
		return clearAction;
	}

	public void addListener(SelectFunctionListener listener) {
		synchronized (listeners) {
			// Null and duplicate listeners are ignored.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(SelectFunctionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Colour of the selection box.
	 */
	public void setColor(Color color) {
		dragBox = new MouseDragBox(viewportComponent, color);
	}

	/**
	 * FILTER_ALL or FILTER_SELECTED_DATASET.
	 */
	public void setSelectionFilter(int filter) {
		selectionFilter = filter;
	}

	/**
	 * Only datasets marked selectable in the list are searched.
	 */
	public void setLimitToSelectables(boolean limit) {
		limitToSelectables = limit;
	}

	/**
	 * The datasets in which objects are selected.
	 */
	public DataSetItem[] getSelectionDataSets() {
		ArrayList<DataSetItem> list = new ArrayList<DataSetItem>();
		// Without a dataset list there are no selection datasets, so createFilter returns a filter
		// that passes nothing.
		if (dataSetList == null) {
			return new DataSetItem[0];
		}
		DataSetListItem selected = dataSetList.getSelected();
		// Only visible items are considered. With FILTER_SELECTED_DATASET and nothing selected,
		// every item is skipped and the result is empty; otherwise items are matched against the
		// selected dataset by identity.
		for (DataSetItem item : dataSetList.listVisible()) {
			if (limitToSelectables && !item.isSelectable()) {
				continue;
			}
			if (selectionFilter == FILTER_SELECTED_DATASET && (selected == null || selected.getDataSet() != item.getDataSet())) {
				continue;
			}
			list.add(item);
		}
		return list.toArray(new DataSetItem[0]);
	}

	/**
	 * A filter passing the objects of the selection datasets only.
	 */
	public ObjectFilter createFilter() {
		DataSetItem[] items = getSelectionDataSets();
		// An empty set gives a constant false filter, so a click then finds nothing instead of
		// everything.
		if (items.length == 0) {
			return new StaticFilter(false);
		}
		ModelFilter[] names = new ModelFilter[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = new DataSetNameFilter(items[i].getDataSetName());
		}
		// One name filter per dataset, joined with OR, so an object passes if it belongs to any of
		// them.
		return new CombinedObjectFilter(CombinedObjectFilter.OR, null, names);
	}

	//------------------------------------------------------------------ selecting

	/**
	 * Selects the objects at a pixel of the component.
	 */
	public void selectAt(int x, int y, boolean keepExisting, boolean invert) {
		try {
			// The pixel is transformed in place into viewport coordinates and then rounded for the
			// lookup, so 12.6 becomes 13.
			Point2D.Double p = new Point2D.Double(x, y);
			viewportComponent.getComponentToViewportTransform().transform(p, p);
			I_Viewport viewport = viewportComponent.getViewport();
			ObjectHolder[] holders = LayerList.findLocationObjects(viewport.getOrbitClient(), viewport.getViewDefinition(),
					layers(viewport), (int) Math.round(p.x), (int) Math.round(p.y), createFilter());
			publish(viewport.getOrbitClient(), holders, keepExisting, invert);
		} catch (Exception e) {
			Message.printError(NAME, e, "Error while selecting objects");
		}
	}

	/**
	 * Selects the objects in an area, given in render and in system coordinates.
	 */
	public void selectObjects(SPath renderArea, SPath systemArea, boolean keepExisting, boolean invert) {
		try {
			I_Viewport viewport = viewportComponent.getViewport();
			// The lookup uses the system-coordinate area.
			ObjectHolder[] holders = LayerList.findAreaObjects(viewport.getOrbitClient(), viewport.getViewDefinition(),
					layers(viewport), systemArea, false, createFilter());
			publish(viewport.getOrbitClient(), holders, keepExisting, invert);
		} catch (Exception e) {
			Message.printError(NAME, e, "Error while selecting objects in an area");
		}
	}

	// Selects in a box of component pixels.
	private void selectBox(int minX, int minY, int maxX, int maxY, boolean keepExisting, boolean invert) {
		// Both corners are taken to viewport coordinates, and the rectangle is spanned from p0 by
		// the differences; pixels 10,20 to 50,60 give 40 by 40 before the transform. A copy is
		// then moved to system coordinates with the work set's render-to-system transform.
		Point2D.Double p0 = new Point2D.Double(minX, minY);
		Point2D.Double p1 = new Point2D.Double(maxX, maxY);
		viewportComponent.getComponentToViewportTransform().transform(p0, p0);
		viewportComponent.getComponentToViewportTransform().transform(p1, p1);
		SPath render = new SPath(CoordinateModel.CM_2D, new Rectangle2D.Double(p0.x, p0.y, p1.x - p0.x, p1.y - p0.y));
		SPath system = render.copy(true);
		ViewDefinition view = viewportComponent.getViewport().getViewDefinition();
		system.transformAffine(view.getWorkSet().getRenderToSystemTransform());
		selectObjects(render, system, keepExisting, invert);
	}

	private LayerList layers(I_Viewport viewport) {
		// Prefers the viewport's layer list, then one built from the dataset list, and falls back
		// to an empty list so the lookup always gets one.
		LayerList layers = viewport.getLayerList();
		if (layers == null && dataSetList != null) {
			layers = new LayerList();
			dataSetList.addToLayerList(layers, viewport.getViewDefinition());
		}
		return layers == null ? new LayerList() : layers;
	}

	private void publish(I_OrbitClient client, ObjectHolder[] holders, boolean keepExisting, boolean invert) throws Exception {
		ObjectWrapper[] wrappers = ObjectWrapper.create(client, holders);
		// Listeners are called synchronously before the invalidate and repaint, so the repaint
		// happens after they have handled the selection.
		notifyListeners(wrappers, invert, keepExisting);
		viewportComponent.getViewport().invalidate();
		viewportComponent.getComponent().repaint();
	}

	/**
	 * Takes invert before keepExisting, the order selectedObjects expects, which differs from
	 * publish.
	 */
	private void notifyListeners(ObjectWrapper[] wrappers, boolean invert, boolean keepExisting) {
		SelectFunctionListener[] array;
		synchronized (listeners) {
			// The snapshot is taken under the lock and the calls are made outside it; each
			// listener's exception is caught, so the remaining listeners are still called.
			array = listeners.toArray(new SelectFunctionListener[0]);
		}
		for (SelectFunctionListener listener : array) {
			try {
				listener.selectedObjects(wrappers, invert, keepExisting);
			} catch (Exception e) {
				Message.printError(NAME, e, "Error while informing selection listener");
			}
		}
	}

	@Override
	public void doDefaultAction(HandleBoxManager source, MouseEvent e) {
		// Only the left button selects; shift keeps the existing selection and control inverts it.
		if (e.getButton() == MouseEvent.BUTTON1) {
			selectAt(e.getX(), e.getY(), e.isShiftDown(), e.isControlDown());
		}
	}

	//------------------------------------------------------------------ ViewportFunction

	@Override
	public ViewportFunctionGroup getGroup() {
		return group;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplayName() {
		return action.getLabel();
	}

	@Override
	public Image getDisplayIcon() {
		return getDisplayIcon(action);
	}

	@Override
	public void addToToolBar(JToolBar toolBar) {
		toolBar.add(action.createButton());
	}

	@Override
	public void addToPopup(JPopupMenu popupMenu) {
		popupMenu.add(popupAction.createMenuItem(null, true, false, false));
	}

	@Override
	public void setEnabled(boolean enabled) {
		// All three actions are switched together.
		action.setEnabled(enabled);
		clearAction.setEnabled(enabled);
		popupAction.setEnabled(enabled);
	}

	@Override
	public Cursor getActiveCursor() {
		return cursor;
	}

	@Override
	public void setActiveCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public void close() {
		viewportComponent.getComponent().removeMouseListener(this);
		viewportComponent.getComponent().removeMouseMotionListener(this);
	}

	@Override
	public void actionPerformed(ToolAction toolAction) {
		if (toolAction == action) {
			// Activation goes through the manager; clear sends an empty array with both flags
			// false.
			group.getManager().setActiveFunction(this);
		} else if (toolAction == clearAction) {
			notifyListeners(new ObjectWrapper[0], false, false);
		} else if (toolAction == popupAction) {
			Point p = group.getManager().getLastPopupMenuLocation();
			// A null popup location does nothing.
			if (p != null) {
				selectAt(p.x, p.y, false, false);
			}
		}
	}

	//------------------------------------------------------------------ mouse

	private boolean active() {
		return group.getManager().isActiveFunction(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!active()) {
			return;
		}
		// The right button pans through dragMove whatever the dragging flag says.
		if (SwingUtilities.isRightMouseButton(e)) {
			dragMove.mousePressed(e);
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// A left press starts a box that the release turns into a click or a box selection.
			dragging = true;
			dragBox.mousePressed(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!active()) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			dragMove.mouseDragged(e);
		} else if (dragging) {
			dragBox.mouseDragged(e);
		}
	}

	/**
	 * A release after a small drag selects at the mouse, after a larger one in the box.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (!active()) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			MouseDragMove.mouseReleasedPan(dragMove, viewportComponent, e);
			return;
		}
		// Ignores releases that did not follow a left press or that are not of the left button.
		if (!dragging || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		dragging = false;
		// b holds minX, minY, maxX, maxY in the order selectBox takes them; null means there is no
		// box.
		int[] b = dragBox.mouseReleased(e);
		if (b == null) {
			return;
		}
		// A box from 100,100 to 102,103 is 2 by 3, within CLICK_SIZE, and so selects at the
		// release point; 100,100 to 110,103 selects in the box.
		if (b[2] - b[0] <= CLICK_SIZE && b[3] - b[1] <= CLICK_SIZE) {
			selectAt(e.getX(), e.getY(), e.isShiftDown(), e.isControlDown());
		} else {
			selectBox(b[0], b[1], b[2], b[3], e.isShiftDown(), e.isControlDown());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}
