/*
 * Collects a shape drawn over one viewer and hands it to the panel as a selection region in view
 * pixels. In rectangle mode the drag gesture keeps a start and current point and sends the
 * rectangle to selectInRectangle on release. In polygon and polyline modes the click gesture
 * appends points, the move gesture tracks the rubber-band point, and a double click turns the
 * points into a polygon or a stroked polyline Area for selectInArea. The gestures share dragStart,
 * dragPoint and clickPoints with the overlay, which draws the shape in progress. Each gesture's
 * isActive is split by mode so only one set reacts, and clearPoints resets the shared state on a
 * mode change, a function switch or a finished shape.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseDrag;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.mouse.MouseMove;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.component.OPopupWrapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Selects the points of the point cloud of the selection panel that fall inside a rectangle, a
 * polygon or a thick polyline drawn in one viewer. The rectangle is dragged with the left mouse
 * button; polygon and polyline points are clicked and a double click ends them. Shift adds to the
 * selection and Control removes from it, as in the panel's merge modes.
 */
final class SelectFunction extends AbstractFunction implements I_ViewportOverlay, ToolAction.Listener {

	/** Action indexes of the selection modes */
	static final int MODE_RECTANGLE = 0;
	/**
	 * The same index is passed to activateFunctionSubViewers, so sub-viewer functions start in the
	 * mode chosen here.
	 */
	static final int MODE_POLYGON = 1;
	static final int MODE_POLYLINE = 2;

	private PointCloudSelectionPanel panel;
	private Viewer viewer;

	private ToolAction startAction;
	private ToolAction rectangleAction;
	private ToolAction polygonAction;
	private ToolAction polylineAction;
	private OPopupWrapper<JButton> selectButton;

	/** The selection mode used when the function is active */
	private int mode;
	/** Corner where the rectangle drag started, or null */
	private Point dragStart;
	/** Current mouse point of a drag or of the next polygon point, or null */
	private Point dragPoint;
	/** Clicked points of the polygon or polyline */
	private ArrayList<Point> clickPoints;

	private MouseGesture[] gestures;

	/** Creates the select function of the panel for the given viewer */
	SelectFunction(PointCloudSelectionPanel panel, Viewer viewer) {
		this.panel = panel;
		this.viewer = viewer;
		// Starts in rectangle mode, so the start action selects by rectangle until a popup entry
		// picks another mode.
		this.mode = MODE_RECTANGLE;
		this.clickPoints = new ArrayList<Point>();
		this.gestures = new MouseGesture[]{new SelectDrag(), new SelectClick(), new SelectMove()};

		startAction = ToolAction.create("", "torvibex.tools.pointcloud.select", "Select", "Select points in the view", this);
		startAction.setIcon(ToolAction.loadIcon("3D_select_rectangle.png"));
		rectangleAction = ToolAction.create("", "torvibex.tools.pointcloud.select.rectangle", "Rectangle", "Select by rectangle", this);
		polygonAction = ToolAction.create("", "torvibex.tools.pointcloud.select.polygon", "Polygon", "Select by polygon", this);
		polylineAction = ToolAction.create("", "torvibex.tools.pointcloud.select.polyline", "Polyline", "Select along a polyline", this);

		// The button starts the last mode used; its popup chooses the mode.
		JPopupMenu popupMenu = new JPopupMenu();
		rectangleAction.addTo(popupMenu);
		polygonAction.addTo(popupMenu);
		polylineAction.addTo(popupMenu);
		JButton button = OrbitLookAndFeel.createSideBarPanelButton(startAction);
		button.setText(Settings.getLanguage("torvibex.tools.pointcloud.button.select", "Select"));
		selectButton = new OPopupWrapper<JButton>(button, popupMenu);
	}

	/** The action that starts the function in its current mode */
	final ToolAction getAction() {
		return startAction;
	}

	/** The side bar button with the popup of the selection modes */
	final JComponent getButton() {
		return selectButton.getComponent();
	}

	/**
	 * Makes this function the active function of its viewer, in the mode of the given action
	 * index.
	 */
	final void startAction(int actionIndex) {
		mode = actionIndex;
		// Points from an earlier mode are dropped so a shape begun in one mode is not finished in
		// another.
		clearPoints();
		viewer.setActiveFunction(this);
		// Only the function of the panel's own viewer shows the line size row, after the function
		// it replaces has hidden its own row.
		if (isPanelFunction()) {
			// Only polyline mode shows the line size row, as only the polyline's width comes from
			// getLineSize.
			panel.setLineSizeControlsVisible(mode == MODE_POLYLINE);
		}
	}

	/** True for the function the panel made for its 3D viewer, false for the sub-viewer ones */
	private boolean isPanelFunction() {
		return viewer.getViewFunctionManager() != null && viewer.getViewFunctionManager() == panel.getFunctionGroup().getManager();
	}

	private boolean isActive() {
		return viewer.getActiveFunction() == this;
	}

	private void clearPoints() {
		dragStart = null;
		dragPoint = null;
		clickPoints.clear();
	}

	private void repaint() {
		viewer.getViewComponent().getComponent().repaint();
	}

	@Override
	public final void actionPerformed(ToolAction action) {
		// The start action keeps the current mode, each popup entry sets its own, and any other
		// action is ignored.
		int actionIndex = mode;
		if (action == rectangleAction) {
			actionIndex = MODE_RECTANGLE;
		} else if (action == polygonAction) {
			actionIndex = MODE_POLYGON;
		} else if (action == polylineAction) {
			actionIndex = MODE_POLYLINE;
		} else if (action != startAction) {
			return;
		}
		startAction(actionIndex);
		// The other map and slice viewers get a select function in the same mode
		if (isPanelFunction()) {
			panel.activateFunctionSubViewers(viewer, false, actionIndex);
		}
	}

	//==========================================================================
	//===== Function
	//==========================================================================

	@Override
	public final ViewportFunctionGroup getGroup() {
		return panel.getFunctionGroup();
	}

	@Override
	public final String getName() {
		return "PointCloudSelect";
	}

	@Override
	public final String getDisplayName() {
		return startAction.getLabel();
	}

	@Override
	public final Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}

	@Override
	public final Cursor getActiveCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// The popup entries are disabled together with the button that carries them.
		selectButton.setEnabled(enabled);
		rectangleAction.setEnabled(enabled);
		polygonAction.setEnabled(enabled);
		polylineAction.setEnabled(enabled);
	}

	@Override
	public final void activate() {
		// Clears any shape left from before activation so the overlay starts empty.
		clearPoints();
		viewer.getViewComponent().addDynamicViewOverlay(this);
		// The selection gestures come first, so the left button drag selects instead of rotating.
		// Zoom, context menu and hotspots stay with the pan function's gestures.
		MouseController mouseController = viewer.getViewComponent().getMouseController();
		mouseController.clearGestures();
		for (MouseGesture gesture : gestures) {
			mouseController.addGesture(gesture);
		}
		PanFunction3D panFunction = (PanFunction3D)viewer.findFunction(PanFunction3D.class);
		if (panFunction != null) {
			for (MouseGesture gesture : panFunction.getBasicGestures(false)) {
				mouseController.addGesture(gesture);
			}
		}
	}

	@Override
	public final void deactivate() {
		// Unfinished points are dropped, so a shape half-clicked is lost when another function is
		// chosen.
		clearPoints();
		viewer.getViewComponent().removeDynamicViewOverlay(this);
		if (isPanelFunction()) {
			panel.setLineSizeControlsVisible(false);
		}
		repaint();
	}

	//==========================================================================
	//===== Selection
	//==========================================================================

	/** Rectangle between the drag start and the current point, at least one pixel wide and high */
	private Rectangle getDragRectangle() {
		if (dragStart == null || dragPoint == null) {
			return null;
		}
		int x0 = Math.min(dragStart.x, dragPoint.x);
		int y0 = Math.min(dragStart.y, dragPoint.y);
		int x1 = Math.max(dragStart.x, dragPoint.x);
		int y1 = Math.max(dragStart.y, dragPoint.y);
		// Start (10, 20) and current (4, 30) give a 6 by 10 rectangle at (4, 20); a press and
		// release without moving gives 1 by 1, so a plain click still selects at that pixel.
		return new Rectangle(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
	}

	/** The clicked points, followed by the mouse point if any, as one path */
	private Path2D.Double getClickPath(boolean withMousePoint) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < clickPoints.size(); i++) {
			Point point = clickPoints.get(i);
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		// The mouse point is added only after a clicked point, because lineTo on a Path2D with no
		// moveTo throws IllegalPathStateException.
		if (withMousePoint && dragPoint != null && clickPoints.size() > 0) {
			path.lineTo(dragPoint.x, dragPoint.y);
		}
		return path;
	}

	private Area getPolylineArea(Path2D.Double path) {
		// The line size is the full stroke width, so points within half of it from the polyline
		// fall inside; round caps and joins round the ends and corners.
		BasicStroke stroke = new BasicStroke(panel.getLineSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		return new Area(stroke.createStrokedShape(path));
	}

	/** Select with the clicked polygon or polyline, once it has enough points */
	private void finishClickSelection(boolean regExpand, boolean regInvert) {
		// The points and the path are taken before clearPoints empties the shared list.
		ArrayList<Point> points = new ArrayList<Point>(clickPoints);
		Path2D.Double path = getClickPath(false);
		clearPoints();
		Area area = null;
		// A polygon needs three points to enclose an area and a polyline two for a segment; with
		// fewer, area stays null and the shape is dropped with a log line.
		if (mode == MODE_POLYGON && points.size() >= 3) {
			Polygon polygon = new Polygon();
			for (Point point : points) {
				polygon.addPoint(point.x, point.y);
			}
			area = new Area(polygon);
		} else if (mode == MODE_POLYLINE && points.size() >= 2) {
			area = getPolylineArea(path);
		}
		if (area == null) {
			Message.print("PointCloudSelectFunction", "Too few points for a selection");
			repaint();
			return;
		}
		// The Shift and Control state at the finishing double click chooses adding or removing, as
		// at the rectangle release.
		panel.selectInArea(viewer, area, regExpand, regInvert);
		repaint();
	}

	//==========================================================================
	//===== Overlay
	//==========================================================================

	@Override
	public final void renderViewportOverlay(Graphics2D canvas, ViewDefinition viewDefinition, TreeMap<String, Object> parameters) {
		if (!isActive()) {
			return;
		}
		canvas.setColor(Color.YELLOW);
		canvas.setStroke(new BasicStroke(2.0f));
		if (mode == MODE_RECTANGLE) {
			Rectangle rect = getDragRectangle();
			if (rect != null) {
				canvas.draw(rect);
			}
			// Rectangle mode never draws clicked points.
			return;
		}
		if (clickPoints.size() == 0) {
			return;
		}
		// The mouse point is included so the outline follows the cursor before the next click.
		Path2D.Double path = getClickPath(true);
		if (mode == MODE_POLYGON) {
			// Closing the path adds the edge from the mouse point back to the first point, showing
			// the polygon as it would be selected.
			path.closePath();
			canvas.draw(path);
		} else {
			// The translucent fill shows the band getPolylineArea would select at the current line
			// size, with the centre line drawn over it.
			canvas.setColor(new Color(255, 255, 0, 96));
			canvas.fill(getPolylineArea(path));
			canvas.setColor(Color.YELLOW);
			canvas.draw(path);
		}
	}

	//==========================================================================
	//===== Mouse gestures
	//==========================================================================

	/** Drags the selection rectangle with the left button */
	private final class SelectDrag extends MouseDrag {
		@Override
		public final String getName() {
			return "PointCloudSelectDrag";
		}

		@Override
		public final boolean isActive() {
			// Drag is active only in rectangle mode and click and move only in the others, so a
			// left press goes to one shape only.
			return SelectFunction.this.isActive() && mode == MODE_RECTANGLE;
		}

		@Override
		public final boolean acceptsPress(MouseEvent event) {
			return event.getButton() == MouseEvent.BUTTON1;
		}

		@Override
		public final void mousePressed(MouseEvent event) {
			dragStart = event.getPoint();
			// Start and current point are equal until the first drag, giving the 1 by 1 rectangle
			// for a plain click.
			dragPoint = event.getPoint();
		}

		@Override
		public final void mouseDragged(MouseEvent event) {
			dragPoint = event.getPoint();
			repaint();
		}

		@Override
		public final void mouseReleased(MouseEvent event) {
			dragPoint = event.getPoint();
			Rectangle rect = getDragRectangle();
			// Cleared before the panel call, so the next repaint no longer draws the rectangle.
			clearPoints();
			if (rect == null) {
				return;
			}
			panel.selectInRectangle(viewer, rect, event.isShiftDown(), event.isControlDown());
			repaint();
		}
	}

	/** Clicks the polygon or polyline points; a double click ends the shape */
	private final class SelectClick extends MouseClick {
		@Override
		public final String getName() {
			return "PointCloudSelectClick";
		}

		@Override
		public final boolean isActive() {
			return SelectFunction.this.isActive() && mode != MODE_RECTANGLE;
		}

		@Override
		public final boolean acceptsClick(MouseEvent event) {
			return event.getButton() == MouseEvent.BUTTON1;
		}

		@Override
		public final void mouseClicked(MouseEvent event) {
			// The first click of a double click has already added its point
			if (event.getClickCount() >= 2) {
				// With clicks at A and B and a double click at C, the first click at C adds C and
				// the second finishes with three points.
				finishClickSelection(event.isShiftDown(), event.isControlDown());
				return;
			}
			clickPoints.add(event.getPoint());
			repaint();
		}
	}

	/** Follows the mouse for the rubber band of the polygon or polyline */
	private final class SelectMove extends MouseMove {
		@Override
		public final String getName() {
			return "PointCloudSelectMove";
		}

		@Override
		public final boolean isActive() {
			return SelectFunction.this.isActive() && mode != MODE_RECTANGLE;
		}

		@Override
		public final void mouseMoved(MouseEvent event) {
			// dragPoint follows the mouse even before the first click, but repaint waits for a
			// point, as the overlay draws nothing without one.
			dragPoint = event.getPoint();
			if (clickPoints.size() > 0) {
				repaint();
			}
		}
	}
}
