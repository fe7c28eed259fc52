package com.torvibex.orbitx.interactive.support.part.add;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.support.render.I_RenderManager;
import com.torvibex.orbitx.interactive.util.Distance;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.util.AddPopupMenuItemStop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * This class can be used by any viewport function that needs to add
 * vectorial drawings to a spatial object.
 */
public class AddPart implements I_ViewportOverlay {

	/** Return values of mousePressed. */
	public static final int ABORT = 0;
	public static final int CONTINUE = 1;

	public static Color color = Color.green.darker();

	/** Spatial geometry type: 0 point, 1 line, 2 polygon */
	private int geometryType;
	/** The starting point */
	private Coordinate startPoint;
	/** The current position of the mouse/pen */
	private Coordinate currentPosition;
	/** The list of coordinates/points come from mouse events and stored here */
	private List<Coordinate> pointList;
	/** The function which uses this class */
	private ViewportFunction function;
	/** The ModelDefinition used for the geometry */
	private ModelDefinition modelDefinition;
	private AddPopupMenuItemStop stopMenu;
	private AddPopupMenuItemStop.I_PopupMenuActions menuActions;
	/** If the geometry type is line or poly, should it snap to lines 90 degs? */
	private boolean constrained;
	private I_RenderManager renderManager;
	private OLine2D constructionLine;

	/**
	 * The constructor of AddPart.
	 * 
	 * @param function
	 *            The function which uses this
	 */

	public AddPart(ViewportFunction function,
			AddPopupMenuItemStop.I_PopupMenuActions menuActions,
			I_RenderManager renderManager) {
		// Defaults to constrained drawing and passes a null stop menu option.
		this(function, menuActions, true, renderManager, null);
	}

	/**
	 * The constructor of AddPart.
	 * 
	 * @param function
	 *            The function which uses this
	 * @param stopMenuOption
	 */

	public AddPart(ViewportFunction function,
			AddPopupMenuItemStop.I_PopupMenuActions menuActions, I_RenderManager renderManager,
			Boolean stopMenuOption) {
		this(function, menuActions, true, renderManager, stopMenuOption);
	}

	/**
	 * The constructor of AddPart.
	 * 
	 * @param function
	 *            The function which uses this
	 * @param stopMenuOption
	 */

	public AddPart(ViewportFunction function,
			AddPopupMenuItemStop.I_PopupMenuActions menuActions,
			boolean constrained, I_RenderManager renderManager,
			Boolean stopMenuOption) {
		this.function = function;
		this.menuActions = menuActions;
		this.constrained = constrained;

		this.renderManager = renderManager;
		createNewPointList();

		// stopMenu is always null here, so the menu exists exactly when menuActions is non-null.
		// mousePressed and getStopAction rely on that.
		if (stopMenu == null && menuActions != null) {
			stopMenu = new AddPopupMenuItemStop(stopMenuOption);
			stopMenu.open(this.function.getGroup().getDataSetEditor(),
					this.function, this.menuActions);
		}

		// Registering as a viewport overlay lets every repaint reach renderViewportOverlay.
		this.function.getGroup().getDataSetEditor().getUIManager()
				.getViewportComponent().addOverlay(this);
	}

	/**
	 * Get the ModelDefinition
	 * 
	 * @return
	 */
	public ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	/**
	 * Set the ModelDefinition and get the geometry type for the definition
	 * 
	 * @param modelDefinition
	 */
	public void setModelDefinition(ModelDefinition modelDefinition) {
		this.modelDefinition = modelDefinition;
		// Cached for the branches below: 0 point, 1 line, 2 polygon.
		geometryType = this.modelDefinition.getSpatialGeometry();
	}

	/**
	 * Create a new points list
	 */
	public void createNewPointList() {
		// Create the output point list
		pointList = new ArrayList<Coordinate>();
		renderManager.fireSetPointList(pointList);
	}

	/**
	 * Get the point list
	 * 
	 * @return
	 */
	public List<Coordinate> getPointList() {
		return pointList;
	}

	// -----------------------------
	// The methods below control the
	// PopUp stop menu
	// ------------------------------

	/**
	 * Close the resources if necessary
	 */
	public void close() {
		if (stopMenu != null) {
			stopMenu.close();
		}
	}

	/**
	 * Get the stop action
	 * 
	 * @return
	 */
	public ToolAction getStopAction() {
		// Needs the stop menu, which only exists when menuActions was given.
		return stopMenu.getStopAction();
	}

	// ---------------------------
	// Mouse related
	// ----------------------------

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * If the user pressed left mouse down, insert a new point
	 */
	public int mousePressed(InputCursorEvent cursorEvent) {
		// If the function is not active return
		if (!function.getGroup().getDataSetEditor().getUIManager()
				.hasActiveModifier(function)) {

			return ABORT;
		}

		if (cursorEvent.isShiftDown()) {
			// Shift-drawing needs a reference line. With no point the press is rejected. With one
			// point and no construction line it is consumed without adding anything.
			if (pointList.size() == 0) {
				return ABORT;
			} else if (pointList.size() == 1 && constructionLine == null) {
				return CONTINUE;
			}
		}

		if (menuActions != null) {
			stopMenu.open(this.function.getGroup().getDataSetEditor(),
					this.function, menuActions);
		}

		if (cursorEvent.isButtonDown(0)) {
			Coordinate prePoint = null;
			if (pointList.size() > 0) {
				prePoint = pointList.get(pointList.size() - 1);
			}
			OPoint3D cursor = cursorEvent.getCursorLocation();
			if (cursorEvent.isShiftDown()) {
				Coordinate preBase = null;
				try {
					// With fewer than two points this index is out of range. The exception is
					// swallowed and preBase stays null, so the construction line is used instead.
					preBase = pointList.get(pointList.size() - 2);
				} catch (Exception e) {
				}
				cursor = findPerpendicularPoint(preBase, prePoint, cursor);
			}
			Coordinate currentCoord = createCoordinate(cursor.getX(),
					cursor.getY(), cursor.getZ(), cursorEvent.isShiftDown(),
					cursorEvent.doSnap());
			// This uses a tolerance (isNear2D), not the exact match in addPoint. A second click
			// near the last point therefore removes that point, and the rubber-band end falls back
			// to the new last point, or to none.
			if (prePoint != null
					&& Distance.isNear2D(currentCoord, prePoint, null)) {
				// Just clicked twice before mouse was moved
				// remove one of these points.
				pointList.remove(pointList.size() - 1);
				currentPosition = null;
				renderManager.fireSetCurrentPos(currentPosition);
				if (pointList.size() > 0) {
					currentPosition = pointList.get(pointList.size() - 1);
					renderManager.fireSetCurrentPos(currentPosition);
				}
			} else {
				addPoint(currentCoord);

				// A polygon gets its first preview at two points. With a null cursor the preview
				// draws to the remembered currentPosition.
				if (this.modelDefinition.getSpatialGeometry() == 2
						&& pointList.size() == 2) {
					// render the preview of the polygon
					cursorEvent.isControlDown();
					renderPreview(null, cursorEvent.isShiftDown());
				}
			}

		}

		this.function.getGroup().getDataSetEditor().getUIManager()
				.getViewportComponent().getComponent().repaint();

		return CONTINUE;
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Mouse moving over the very same panel (and view area).
	 */
	public void mouseMoved(InputCursorEvent cursorEvent) {
		// If the function is not active return
		if (!function.getGroup().getDataSetEditor().getUIManager()
				.hasActiveModifier(function)) {

			return;
		}
		// Same shift rule as mousePressed: without two points or a construction line there is
		// nothing to be perpendicular to.
		if (cursorEvent.isShiftDown() && pointList.size() < 2
				&& constructionLine == null) {
			return;
		}

		// If the pop-up menu is visible, return
		if (stopMenu != null) {
			if (stopMenu.isVisible()) {
				return;
			}
		}

		if (geometryType == 1
				|| geometryType == 2) {
			// Points have no preview, and lines and polygons need a first point to draw from.
			if (pointList.size() == 0) {
				return;
			} else {
				OPoint3D cursor = cursorEvent.getCursorLocation();
				cursorEvent.isControlDown();
				renderPreview(cursor, cursorEvent.isShiftDown());
			}

		}
	}

	// ---------------------------
	// Drawing related
	// ----------------------------

	public void renderDrawObject(Graphics2D g) {
		// If the function is not active return
		if (!function.getGroup().getDataSetEditor().getUIManager()
				.hasActiveModifier(function)) {

			return;
		}

		// If we have a list of coordinates, and we are in the middle of adding
		// tool
		if (pointList != null && pointList.size() != 0
				&& geometryType != 0) {

			renderManager.fireStartCompleteRendering(g);

			Coordinate previous = pointList.get(0);
			for (int i = 1; i < pointList.size(); i++) {
				Coordinate current = pointList.get(i);
				renderLine(previous, current, false);
				previous = current;
			}

			// currentPosition contains the point that the mouse is sitting on
			renderLine(previous, currentPosition, true);

			renderManager.fireStopCompleteRendering();
		}
	}

	public void renderViewportOverlay(Graphics2D g, ViewDefinition viewmodel,
			TreeMap parameters) {
		renderDrawObject(g);
	}

	// /////// HELPERS /////////////////

	// ----------------------------
	// Process functions
	// ----------------------------

	/**
	 * Create the coordinate from the new point/pixel and snap snap it to the
	 * nearest point/line/polygon
	 * 
	 * @param x
	 * @param y
	 * @param doSnap
	 * @return
	 */
	private Coordinate createCoordinate(double x, double y, double z,
			boolean doShift, boolean doSnap) {

		CoordinateModel cModel = modelDefinition.getCoordinateModel();

		Coordinate coord = cModel.createXY(x, y);
		coord.setZ(z);

		// Snapping applies only without shift, so it never overrides the perpendicular constraint.
		// Z is taken from the snap only when the snapped coordinate has a Z component. For
		// example, snapping (10.2, 5.1, 3) to a 2D point (10, 5) gives (10, 5, 3).
		if (!doShift) {
			Coordinate cPoint = null;
			if (doSnap) {
				cPoint = function.getGroup().getDataSetEditor()
						.getSnapManager().findSnap(coord, null);
			}

			if (cPoint != null) {
				coord.setX(cPoint.getX());
				coord.setY(cPoint.getY());
				if (cPoint.getComponent("Z") != null) {
					coord.setZ(cPoint.getZ());
				}
				currentPosition = null;
				renderManager.fireSetCurrentPos(currentPosition);
			}
		}

		return coord;
	}

	/**
	 * Create the part from the list of coordinates
	 * 
	 * @param coords
	 * @return
	 */
	private SPart createPart(Coordinate[] coords) {
		int maxIndex = coords.length;
		// Minimum counts: a line needs 2 coordinates and a polygon 3. A point accepts at most 1.
		if ((geometryType == 1) && (maxIndex < 2)) {
			return null;
		} else if ((geometryType == 2) && (maxIndex < 3)) {
			return null;
		} else if ((geometryType == 0) && (maxIndex > 1)) {
			return null;
		}

		// A polygon whose last point lands near the first drops that last point, because
		// part.close() closes the ring later. For example, clicks A, B, C, A' give the
		// three-vertex part A, B, C.
		if ((geometryType == 2)
				&& (Distance.isNear2D(coords[0], coords[maxIndex - 1], null))) {
			maxIndex -= 1; // Avoid two near points.
		}

		CoordinateModel cModel = modelDefinition.getCoordinateModel();
		SPart part = new SPart(cModel);
		for (int i = 0; i < maxIndex; i++) {
			if (i == 0) {
				part.moveTo(coords[i]);
			} else {
				part.lineTo(coords[i]);
			}
		}

		return part;
	}

	/**
	 * Finish the draw and set the geom
	 * 
	 */
	public Coordinate[] finishDraw(double x, double y, double z,
			boolean control, boolean shift) {

		// Exactly (0, 0, 0) means there is no final cursor point, and the list is finished as it
		// is.
		if (!(x == y && y == z && y == 0.0)) {

			// Add the last point
			Coordinate currentCoord;
			OPoint3D cursor = new OPoint3D(x, y, z, false);
			if (shift && pointList.size() > 1) {
				cursor = findPerpendicularPoint(pointList
						.get(pointList.size() - 2),
						pointList.get(pointList.size() - 1), cursor);
			}

			currentCoord = createCoordinate(cursor.getX(), cursor.getY(), cursor
					.getZ(), shift, true);

			addPoint(currentCoord);
		}
		currentPosition = null;
		renderManager.fireSetCurrentPos(currentPosition);

		// Copied out before createNewPointList replaces the list, so the returned array and the
		// next drawing stay apart.
		Coordinate[] coords = pointList.toArray(new Coordinate[0]);
		createNewPointList();

		function.getGroup().getDataSetEditor().getUIManager()
				.getViewportComponent().getComponent().repaint();

		return coords;
	}

	/**
	 * Finish the draw and set the geom. Cancel the operation, if we don't have
	 * enough points. If the last point == first point in polygon, ignore the
	 * last point.
	 * 
	 */
	public void finishSpatialObject(SpatialObject spatialObject,
			Coordinate[] coords) throws Exception {

		if (spatialObject instanceof SpatialPoint) {
			SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
			Coordinate[] pathCoords = spatialPoint.getCoordinates();
			// Only coords[0] is used. A point equal in 3D to an existing one is rejected with an
			// exception and nothing changes.
			Coordinate newPoint = coords[0];
			for (int i = 0; i < pathCoords.length; i++) {
				if (pathCoords[i].isEqual3D(newPoint)) {
					Message.print("AddPart", "The point is already added");
					throw new Exception();
				}
			}
			List<Coordinate> pointList = Arrays.asList(pathCoords);
			List<Coordinate> newList = new ArrayList<Coordinate>();
			newList.addAll(pointList);
			newList.add(coords[0]);
			spatialPoint.setCoordinates(newList
					.toArray(new Coordinate[0]));
		} else {
			Message.printDebug("AddPart", "Creating part from "
					+ coords.length + " points in list");
			// createPart returns null when the count is out of range for the geometry type, and
			// that case is reported as an exception.
			SPart part = createPart(coords);
			if (part != null) {
				if (geometryType == 2) {
					part.close();
					Message.printDebug("AddPart", "Closed area.");
				}

				spatialObject.getPath().addPart(part);
			} else {
				Message.print("AddPart",
						"There are not enough points for creating a part");
				throw new Exception();
			}
		}
	}

	// ---------------------------
	// Misc functions
	// ----------------------------

	/**
	 * Add a new point to the list, with errorchecking
	 */
	public void addPoint(Coordinate newPoint) {
		if (pointList.size() > 0) {
			// Check that the current point is not the same as the last point
			Coordinate lastPoint = pointList.get(pointList.size() - 1);
			// X and Y are compared exactly and Z is ignored, so the same XY at a different height
			// is still dropped.
			if (newPoint.getX() == lastPoint.getX()
					&& newPoint.getY() == lastPoint.getY()) {
				Message.printWarning("AddPart", "Existing point");
				return;
			}
		} else {
			// The first point becomes the start point, which every renderLine call passes on.
			startPoint = newPoint;
		}

		pointList.add(newPoint);

		// True for the first point, and again when a later point equals the start in 3D, for
		// example when a polygon is closed exactly on it.
		if (startPoint.isEqual3D(newPoint)) {
			renderManager.fireSetPointList(pointList);
		}
	}

	/**
	 * If the user holds down shift-key while drawing LINE or POLY then calculate
	 * a line perpendicular to the last drawn line. Without a previous base
	 * point the construction line is used: a parallel to it through the base
	 * point, or the perpendicular of that parallel when the cursor direction
	 * is within 45 degrees of the parallel.
	 * 
	 * @param preBase
	 *            The point 1 on the base line (in pointlist).
	 * @param base
	 *            The point 2 on the base line (in pointlist).
	 * @param cursor
	 *            The last known position of point 2 on the current draw line.
	 *            
	 * @return The foot point of the cursor on the resulting line, keeping the
	 *         cursor's Z. Null if there is no preBase and no construction
	 *         line, or if the foot point can't be calculated.
	 */
	private OPoint3D findPerpendicularPoint(Coordinate preBase,
			Coordinate base, OPoint3D cursor) {

		OLine2D cross = null;
		OPoint2D end;
		OPoint2D start;

		if (preBase == null) {
			if (constructionLine == null) {
				return null;
			}
			end = new OPoint2D(base.getX(), base.getY(), false);
			// This gives the parallel to the construction line through base. The signed distance
			// moves it onto base's side.
			cross = constructionLine.getParallel(constructionLine
					.getDistance(end)
					* constructionLine.getSideSign(end));
			OLine2D vectorParam = new OLine2D(end, new OPoint2D(cursor.getX(),
					cursor.getY(), false), false);
			// If the cursor runs within 45° of the parallel (or at least 135°, the opposite
			// direction), cross is turned here. The perpendicular taken below then yields the
			// parallel again; otherwise the result is the perpendicular to it. The cursor thus
			// locks onto whichever of the two lines it follows more closely.
			if (Math.abs(cross.getAngle() - vectorParam.getAngle()) <= Math.PI / 4
					|| Math.abs(cross.getAngle() - vectorParam.getAngle()) >= 3 * Math.PI / 4) {
				cross = cross.getPerpendicular(end);
			}

		} else {
			start = new OPoint2D(preBase.getX(), preBase.getY(), false);
			end = new OPoint2D(base.getX(), base.getY(), false);
			cross = new OLine2D(start, end, false);
		}

		// Calculate the perpendicular to the cross line at base
		cross = cross.getPerpendicular(new OPoint2D(end.getX(), end.getY(),
				false));
		// The foot point is taken on the line through end and this point of the resulting line.
		start = cross.getPoint1();

		// Get path parameter of given cursor relative to cross line
		Object[] intersect = UtilSpatialPath.getFootPoint(end.getX(), end.getY(),
				start.getX(), start.getY(), new OPoint2D(cursor.getX(),
						cursor.getY(), false));

		if (intersect != null) {
			OPoint2D foot = (OPoint2D) (intersect[0]);
			// cursor = foot, but Z must be preserved.
			return new OPoint3D(foot.getX(), foot.getY(), cursor.getZ(), false);
		} else {
			Message.print("AddPart",
					"Can't calculate perpendicular point");
			return null;
		}
	}

	private void renderPreview(OPoint3D cursor, boolean shiftDown) {
		// The last segment is rendered when the cursor is
		// moved, or was moved before repaint call.
		if (cursor == null && currentPosition == null) {
			return;
		}

		// Prepare for perpendicular snap.
		if (shiftDown && pointList.size() < 2 && constructionLine == null) {
			return;
		}
		if (pointList.size() <= 0) {
			return;
		}

		// 'base' is the last point that was clicked, to which we draw a line to
		// 'currentPosition'
		Coordinate base = pointList.get(pointList.size() - 1);

		// render line from the last clicked point to the previous position
		if (currentPosition != null) {
			renderLine(base, currentPosition, true);
		}

		// draw the line from last coordinate to cursor pos
		if (cursor != null) {
			// Perpendicular snapping
			if (shiftDown) {
				Coordinate preBase = null;
				if (pointList.size() >= 2) {
					preBase = pointList.get(pointList.size() - 2);
				}
				// No foot point means no preview for this move.
				cursor = findPerpendicularPoint(preBase, base, cursor);
				if (cursor == null) {
					return;
				}
			}

			if (function.getGroup() instanceof EditFunctionGroup) {
				ViewportFunction selectMode = function.getGroup().getManager()
						.getActiveFunction();
				EditFunctionGroup editFunc = (EditFunctionGroup) function
						.getGroup();

				// In cut mode the clicked polyline is redrawn together with the preview.
				if ((selectMode != null) && (editFunc != null)
						&& (selectMode == editFunc.getCut())) {
					// Render existing
					Coordinate previous = pointList.get(0);
					for (int i = 1; i < pointList.size(); i++) {
						Coordinate current = pointList.get(i);
						renderLine(previous, current, false);
						previous = current;
					}
				}
			}

			CoordinateModel cModel = modelDefinition.getCoordinateModel();
			Coordinate coord = cModel.createXY(cursor.getX(), cursor.getY());
			coord.setZ(cursor.getZ());
			renderLine(base, coord, true);
			// Remembered so the next move or repaint draws from the same rubber-band end.
			currentPosition = coord;
			renderManager.fireSetCurrentPos(currentPosition);
		}
		renderManager.fireDisposingGraphics();

	}

	/**
	 * @param firstCoord
	 * @param secondCoord
	 * @param isPreRender
	 */
	private void renderLine(Coordinate firstCoord, Coordinate secondCoord,
			boolean isPreRender) {
		renderManager.fireLineRendering(firstCoord, secondCoord, startPoint,
				modelDefinition.getSpatialGeometry(), pointList.size(),
				constrained, isPreRender);
	}

	/**
	 * When shift is down and there is no previous base point, the
	 * perpendicular will be found relative to this line.
	 * 
	 * @param line
	 */
	public void setConstructionLine(OLine2D line) {
		constructionLine = line;
	}

	/**
	 * Get construction line.
	 * 
	 * @return Can be null.
	 */
	public OLine2D getConstructionLine() {
		return constructionLine;
	}
}
