package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentClose;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.tool.spatial.area.AreaContains;
import com.torvibex.orbit.tool.spatial.line.CatenaryCurve;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utility functions used for drawing 
 */
public class DrawUtil {
	
	/**
	 * The distance used for the green lines.
	 */
	public static final double DISTANCE_GREEN_LINE = 1000.0;
	
	/**
	 * Return the label String of an Object and add as suffix the unit used
	 * @param manager MeasureManager
	 * @param keys HashMap
	 * @param object Object
	 * @param unitUsed int
	 * @return String
	 */
	public static String getLabel(MeasureManager manager, HashMap<String, String> keys, String object, int unitUsed) {
		String valueDisplay = keys.get(object);
		// A key missing from the map gives null, not an empty label.
		if (valueDisplay == null) {
			return null;
		}
		String unit = null;
		// unitUsed 1, 2 and 3 select the three suffix variants of the display unit. Any other
		// value, or a unit without a suffix, returns the bare value.
		if (unitUsed == 1) {
			unit = UnitManager.getSuffixUnit(manager.getDisplayUnit());
		}
		else if (unitUsed == 2) {
			unit = UnitManager.getSuffixUnit2(manager.getDisplayUnit());
		}
		else if (unitUsed == 3) {
			unit = UnitManager.getSuffixUnit3(manager.getDisplayUnit());
		}
		if (unit == null) {
			return valueDisplay;
		}
		return valueDisplay + " " + unit;
	}
	
	/**
	 * Return the approximate radius of the circle from the center given in a CRS
	 * @param crs String
	 * @param pointCenter OPoint3D
	 * @return double
 	 */
	public static double getRadiusCircle(String crs, OPoint3D pointCenter) {
		CRS codeCrs = CRS.getCRS(crs);
		// Geographic CRS units are angles, not lengths. The radius is therefore found by stepping
		// 1 unit in X and 1 in Y in INTERN_CRS and measuring that step back in crs, which gives
		// the diagonal of the step in crs units. Every other CRS gets a fixed 0.8 in its own
		// units.
		if (codeCrs.isGeoGraphic()) {
			OPoint3D pointCenterIntern = CRSTransform.transformPoint(pointCenter, crs, MeasureManager.INTERN_CRS);
			OPoint3D pointCenterIntern2 = new OPoint3D(pointCenterIntern.getX() + 1.0, pointCenterIntern.getY() + 1.0, pointCenterIntern.getZ(), true);
			OPoint3D pointCenterBounds = CRSTransform.transformPoint(pointCenterIntern, MeasureManager.INTERN_CRS, crs);
			OPoint3D pointCenterBounds2 = CRSTransform.transformPoint(pointCenterIntern2, MeasureManager.INTERN_CRS, crs);
			return pointCenterBounds.getDistance2D(pointCenterBounds2);
		}
		return 0.8;
	}
	
	/**
	 * Return the ViewCursorPosition from a mouse Point
	 * @param vc ViewerComponent
	 * @param x int
	 * @param y int
	 * @return ViewCursorPosition
	 */
	public static ViewCursorPosition getCursorPosition(ViewerComponent vc, int x, int y) {
		MapViewer mapViewer = vc.getMapViewer();
		ViewCursor viewerCursor = mapViewer.getViewCursor();
		if (viewerCursor == null) {
			return null;
		}
		// A position the view cursor already holds is returned as it is. The fallback below runs
		// only when there is none.
		ViewCursorPosition vcp = viewerCursor.getCurrentPosition();
		if (vcp != null) {
			return vcp;
		}
		OPoint3D position = viewerCursor.calculateAPosition(x, y);
		if (position != null) {
			ViewProjection vp = vc.getDisplayViewProjection();
			// The pixel is used only as a test: a position that fails to project into the view
			// gives null.
			OPoint3D pixel = getPixel(vp, position);
			if (pixel != null) {
				OPoint3D origin = vp.getOrigin();
				double distance = origin.getDistance(position);
				// Cursor size of 10 pixels at that distance
				double size = 10.0 * vp.getRaster().getPixelSizeAtDistance(distance);
				// The fallback cursor always lies on a horizontal plane through the position.
				OPlane3D plane = OPlane3D.create(position, OPoint3D.UNIT_Z);
				return ViewCursor.createCursorPosition(vp, position, plane, size);
			}
		}
		return null;
	}
	
	/**
	 * Return the current cursor position in the world
	 * @param viewerComponent ViewerComponent
	 * @param x int
	 * @param y int
	 * @return OPoint3D
	 */
	public static OPoint3D getCurrentCursorPosition(ViewerComponent viewerComponent, int x, int y) {
		ViewCursorPosition vcp = DrawUtil.getCursorPosition(viewerComponent, x, y);
		if (vcp == null) {
			return null;
		}
		return vcp.getPosition();
	}
	
	/**
	 * Return the horizontal CRS code
	 * @param manager MeasureManager
	 * @return String
	 */
	public static String getHorizontalCRS(MeasureManager manager) {
		String[] crs = manager.getDisplayCRS();
		// The display CRS pair holds the horizontal code at index 0 and the vertical code at index
		// 1.
		return crs[0];
	}
	
	/**
	 * Return the vertical CRS code
	 * @param manager MeasureManager
	 * @return String
	 */
	public static String getVerticalCRS(MeasureManager manager) {
		String[] crs = manager.getDisplayCRS();
		return crs[1];
	}
	
	/**
	 * Return the sign of a double
	 * @param value double
	 * @return int
	 */
	public static int getSign(double value) {
		// NaN fails both comparisons and gives 0, the same as zero.
		if (value < 0.0) {
			return -1;
		}
		if (value > 0.0) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Return the center bounds of an Object3D
	 * @param object SpatialObject
	 * @return OPoint3D
	 */
	public static OPoint3D getCenterBounds(SpatialObject object) {
		SpatialBounds bounds = object.getBounds();
		// This is the centre of the 3D bounds, not a centroid of the vertices.
		Coord3dDouble coord = bounds.getCenter3D();
		OPoint3D pt = OPoint3D.fromCoordinate(coord, true);
		return pt;
	}
	
	/**
	 * Return if a point can be hovered; currently always true
	 * @param pt1 OPoint3D
	 * @param pt2 OPoint3D
	 * @return boolean
	 */
	public static boolean canHoveringPoint(OPoint3D pt1, OPoint3D pt2) {
		if (pt1 == null) {
			return true;
		}
		return true;
	}
	
	/**
	 * Return if a SpatialObject can be hovered, checked against the center of its bounds
	 * @param pt1 OPoint3D
	 * @param object SpatialObject
	 * @return boolean
	 */
	public static boolean canHovering(OPoint3D pt1, SpatialObject object) {
		if (pt1 == null) {
			return true;
		}
		OPoint3D centerPos = DrawUtil.getCenterBounds(object);
		return DrawUtil.canHoveringPoint(pt1, centerPos);
	}
	
	/**
	 * Return the intersection of the mouse ray with the horizontal plane through a reference position
	 * @param vertexReferencePosition OPoint3D
	 * @param vp ViewProjection
	 * @param evt Point
	 * @return OPoint3D
	 */
        public static OPoint3D getPlanePoint(OPoint3D vertexReferencePosition, ViewProjection vp, Point evt) {
                // The plane is horizontal through the reference point, so the result, when there
                // is one, keeps the reference's Z.
                OPlane3D planeZ = OPlane3D.createHorizontal(vertexReferencePosition);
		OLine3D lineRay = DrawUtil.getLineRayPoint(vp, evt);
                OPoint3D position = planeZ.getLineIntersection(lineRay);
        	return position;
        }
        
        public static OPoint3D getPlanePointWithViewerMeasurement2(OPoint3D vertexReferencePosition, ViewProjection vp, ViewerMeasurement vm, OPoint3D position3) {
                OPlane3D planeZ = OPlane3D.createHorizontal(vertexReferencePosition);
		OLine3D linePosition2 = DrawUtil.getLineRayFromPixel(vp, vm.getPixel());
                // The ray runs from the origin of the measurement's pick ray through position3,
                // and the result is where it crosses the horizontal plane through the reference.
                OPoint3D intersection = planeZ.getLineIntersection(OLine3D.fromPoints(linePosition2.getPoint0(), position3));
        	return intersection;
        }

	/**
	 * Return the point at the distance of position3 from the vertical plane through the reference
	 * and position1, placed on the same side as position3
	 * @param position1 OPoint3D
	 * @param vertexReferencePosition OPoint3D
	 * @param position3 OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getHorizontalPosition(OPoint3D position1, OPoint3D vertexReferencePosition, OPoint3D position3) {
		// Position1 must differ from the reference. The plane below is built from the reference,
		// position1 and a point one unit above the reference, and it collapses when the first two
		// coincide.
		if (vertexReferencePosition.isEqual(position1)) {
			return null;
		}
		OPoint3D relativePosition1 = OPoint3D.create();
		relativePosition1.setXYZ(vertexReferencePosition.getX(), vertexReferencePosition.getY(), vertexReferencePosition.getZ() + 1.0);
		OPoint3D vector1 = OPoint3D.create();
		vector1.setXYZ(position1.getX() - vertexReferencePosition.getX(), position1.getY() - vertexReferencePosition.getY(), position1.getZ() - vertexReferencePosition.getZ());
		OPoint3D relativeVector1 = OPoint3D.create();
		relativeVector1.setXYZ(relativePosition1.getX() - vertexReferencePosition.getX(), relativePosition1.getY() - vertexReferencePosition.getY(), relativePosition1.getZ() - vertexReferencePosition.getZ());
		// vector1 × up is horizontal and perpendicular to the reference→position1 direction, so it
		// is the normal of the vertical plane through both. Example: reference (0,0,0) and
		// position1 (10,0,0) give vector1 (10,0,0), relativeVector1 (0,0,1) and normal (0,-10,0),
		// so the plane is y = 0. The normal has no Z part, so the result keeps the reference's Z.
		OPoint3D normal = vector1.crossProduct(relativeVector1);
		OPlane3D plane = new OPlane3D(vertexReferencePosition, position1, relativePosition1);
		double distancePlane = plane.getDistance(position3);
		// The normal is scaled to the distance of position3 from the plane. In the example,
		// position3 (5,3,2) gives the offset (0,-3,0) and the candidate (0,-3,0).
		OPoint3D position2 = normal.setLength(distancePlane);
		OPoint3D position = OPoint3D.create();
		position.setXYZ(vertexReferencePosition.getX() + position2.getX(), vertexReferencePosition.getY() + position2.getY(), vertexReferencePosition.getZ() + position2.getZ());
		// getValue changes sign across the plane, so differing signs mean the candidate lies
		// opposite position3, and the offset is applied the other way. In the example this gives
		// (0,3,0). When position3 lies on the plane, the distance is 0, both signs are 0 and the
		// result is the reference itself.
		int sign1 = getSign(plane.getValue(position3));
		int sign2 = getSign(plane.getValue(position));
		if (sign1 != sign2) {
			position.setXYZ(vertexReferencePosition.getX() - position2.getX(), vertexReferencePosition.getY() - position2.getY(), vertexReferencePosition.getZ() - position2.getZ());
		}
		return position;
	}

	/**
	 * Return the other corner of the rectangle from vertexReferencePosition, position1 and rectangle's width position3
	 * @param position1 OPoint3D
	 * @param vertexReferencePosition OPoint3D
	 * @param position3 OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getRectanglePosition(OPoint3D position1, OPoint3D vertexReferencePosition, OPoint3D position3) {
		if (vertexReferencePosition.isEqual(position1)) {
			return null;
		}
		OPoint3D relativePosition1 = OPoint3D.create();
		relativePosition1.setXYZ(vertexReferencePosition.getX(), vertexReferencePosition.getY(), vertexReferencePosition.getZ() + 1.0);
		OPoint3D vector1 = OPoint3D.create();
		vector1.setXYZ(position1.getX() - vertexReferencePosition.getX(), position1.getY() - vertexReferencePosition.getY(), position1.getZ() - vertexReferencePosition.getZ());
		OPoint3D relativeVector1 = OPoint3D.create();
		relativeVector1.setXYZ(relativePosition1.getX() - vertexReferencePosition.getX(), relativePosition1.getY() - vertexReferencePosition.getY(), relativePosition1.getZ() - vertexReferencePosition.getZ());
		OPoint3D normal = vector1.crossProduct(relativeVector1);
		OPlane3D plane = new OPlane3D(vertexReferencePosition, position1, relativePosition1);
		double distance3 = plane.getDistance(position3);
		OPoint3D positionNormal = normal.setLength(distance3);
		OPoint3D position = OPoint3D.create();
		// Same construction as getHorizontalPosition, except that Z comes from position3 rather
		// than from the reference. The offset is horizontal because the normal has no Z part.
		position.setXYZ(vertexReferencePosition.getX() + positionNormal.getX(), vertexReferencePosition.getY() + positionNormal.getY(), position3.getZ());
		int sign1 = getSign(plane.getValue(position3));
		int sign2 = getSign(plane.getValue(position));
		if (sign1 != sign2) {
			position.setXYZ(vertexReferencePosition.getX() - positionNormal.getX(), vertexReferencePosition.getY() - positionNormal.getY(), position3.getZ());
		}
		return position;
	}

	/**
	 * Return the point at the distance of position3 from the plane through the three first points,
	 * placed on the same side as position3
	 * @param position1 OPoint3D
	 * @param vertexReferencePosition OPoint3D
	 * @param position2d OPoint3D
	 * @param position3 OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getVerticalPosition(OPoint3D position1, OPoint3D vertexReferencePosition, OPoint3D position2d, OPoint3D position3) {
		// All three defining points must be distinct. Any coinciding pair leaves the plane through
		// them undefined and yields null.
		if (vertexReferencePosition.isEqual(position1) || vertexReferencePosition.isEqual(position2d) || position1.isEqual(position2d)) {
			return null;
		}
		OPoint3D vector1 = OPoint3D.create();
		vector1.setXYZ(position1.getX() - vertexReferencePosition.getX(), position1.getY() - vertexReferencePosition.getY(), position1.getZ() - vertexReferencePosition.getZ());
		OPoint3D vector2 = OPoint3D.create();
		vector2.setXYZ(position2d.getX() - vertexReferencePosition.getX(), position2d.getY() - vertexReferencePosition.getY(), position2d.getZ() - vertexReferencePosition.getZ());
		// Unlike the horizontal variants, this is the normal of the plane through the three
		// points, so the offset can have a Z component.
		OPoint3D normal = vector1.crossProduct(vector2);
		OPlane3D plane = new OPlane3D(vertexReferencePosition, position1, position2d);
		double distancePlane = plane.getDistance(position3);
		OPoint3D position2 = normal.setLength(distancePlane);
		OPoint3D position = OPoint3D.create();
		position.setXYZ(vertexReferencePosition.getX() + position2.getX(), vertexReferencePosition.getY() + position2.getY(), vertexReferencePosition.getZ() + position2.getZ());
		int sign1 = getSign(plane.getValue(position3));
		int sign2 = getSign(plane.getValue(position));
		if (sign1 != sign2) {
			position.setXYZ(vertexReferencePosition.getX() - position2.getX(), vertexReferencePosition.getY() - position2.getY(), vertexReferencePosition.getZ() - position2.getZ());
		}
		return position;
	}
	
	/**
	 * Return the first or last position of the object
	 * @param object SpatialObject
	 * @param start boolean
	 * @return OPoint3D
	 */
	public static OPoint3D getPosition(SpatialObject object, boolean start) {
		if (object == null) {
			// A null object gives a newly created point rather than null.
			return OPoint3D.create();
		}
		Coordinate coord = getCoordinate(object, start);
		return OPoint3D.fromCoordinate(coord, true);
	}

	/**
	 * Return the first or last coordinate of the object
	 * @param object SpatialObject
	 * @param start boolean
	 * @return Coordinate
	 */
	public static Coordinate getCoordinate(SpatialObject object, boolean start) {
		SPath spathInitial = object.getPath();
		// The start comes from the first part and the end from the last part, so on a multi-part
		// path they belong to different parts.
		if (start) {
			SPart partStart = spathInitial.getPart(0);
			Coordinate coord = partStart.getStartCoordinate();
			return coord;
		}
		SPart partEnd = spathInitial.getPart(spathInitial.getPartCount() - 1);
		Coordinate coord = partEnd.getEndCoordinate();
		return coord;
	}
	
	/**
	 * Return the coordinate of the object at position index
	 * @param object SpatialObject
	 * @param index int
	 * @return OPoint3D
	 */
	public static OPoint3D getPositionIndex(SpatialObject object, int index) {
		if (object == null) {
			return OPoint3D.create();
		}
		Coordinate coord = getCoordinateIndex(object, index);
		if (coord == null) {
			return OPoint3D.create();
		}
		return OPoint3D.fromCoordinate(coord, true);
	}

	/**
	 * Return the coordinate of the object at position index
	 * @param object SpatialObject
	 * @param index int
	 * @return Coordinate
	 */
	public static Coordinate getCoordinateIndex(SpatialObject object, int index) {
		SPath spath = object.getPath();
		int countCoord = spath.getCoordinateCount();
		// An empty path gives null.
		if (countCoord == 0) {
			return null;
		}
		if (index > countCoord) {
			return null;
		}
		Coordinate coord = spath.getCoordinate(index);
		return coord;
	}
	
	/**
	 * Return a begin or end segment of an SPath of an object
	 * @param object SpatialObject
	 * @param start boolean
	 * @return SpatialLine
	 */
	public static SpatialLine getNewPart(SpatialObject object, boolean start) {
		if (object == null) {
			return null;
		}
		SPart partNew = getSPart(object, start);
		if (partNew == null) {
			return null;
		}
		return new SpatialLine(SPath.fromPart(partNew));
	}
	
	/**
	 * Return a begin or end segment of an SPath of an object
	 * @param object SpatialObject
	 * @param start boolean
	 * @return SPart
	 */
	public static SPart getSPart(SpatialObject object, boolean start) {
		SPath spathInitial = object.getPath();
		// Only the first part is considered, even for the end segment. The result is a new open
		// two-point part built from that segment's ends, or null when the part has no segments.
		SPart partStart = spathInitial.getPart(0);
		LineSegment[] segments = LineSegmentIterator.getPartSegments(partStart);
		if (segments.length == 0) {
			return null;
		}
		SPart partNew = null;
		if (start) {
			partNew = SPart.fromCoordinates(new Coordinate[]{segments[0].getPoint0(), segments[0].getPoint1()}, false);
		}
		else {
			partNew = SPart.fromCoordinates(new Coordinate[]{segments[segments.length - 1].getPoint0(), segments[segments.length - 1].getPoint1()}, false);
		}
		return partNew;
	}

	/**
	 * Return a new SpatialPoint from one OPoint3D
	 * @param pt OPoint3D
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialPoint
	 */
	public static SpatialPoint getSpatialPointFrom3DPoint(OPoint3D pt, String crsCode, String crsCoordinateSPath) {
		// In every conversion helper in this class, a null crsCoordinateSPath skips conversion.
		// Otherwise the input is converted from crsCode to crsCoordinateSPath.
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			Coordinate coord = pt.getCoordinate();
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
			return spat;
		}
		OPoint3D pt3D = CRSTransform.transformPoint(pt, crsCode, crsCoordinateSPath);
		Coordinate coord = pt3D.getCoordinate();
		SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
		return spat;
	}
	
	/**
	 * Return an ArrayList with a new SpatialPoint from one OPoint3D
	 * @param pt OPoint3D
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialPointFrom3DPoint(OPoint3D pt, String crsCode, String crsCoordinateSPath) {
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			Coordinate coord = pt.getCoordinate();
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
			list.add(spat);
			return list;
		}
		OPoint3D pt3D = CRSTransform.transformPoint(pt, crsCode, crsCoordinateSPath);
		Coordinate coord = pt3D.getCoordinate();
		SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
		list.add(spat);
		return list;
	}

	/**
	 * Return one new SpatialPoint from many OPoint3D
	 * @param lPosition OPoint3D[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialPoint
	 */
	public static SpatialPoint getSpatialPointFromMultiple3DPoints(OPoint3D[] lPosition, String crsCode, String crsCoordinateSPath) {
		if (lPosition == null) {
			return null;
		}
		if (lPosition.length == 0) {
			return null;
		}
		// All positions go into one multi-coordinate SpatialPoint. The list variant below makes
		// one SpatialPoint per position instead.
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
			for (int i = 0;i < lPosition.length; i++) {
				OPoint3D pos = lPosition[i];
				coords.add(pos.getCoordinate());
			}
			SpatialPoint spat = new SpatialPoint(CoordinateModel.CM_3D, coords.toArray(new Coordinate[0]));
			return spat;
		}
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
		for (int i = 0;i < lPosition.length; i++) {
			OPoint3D pos = lPosition[i];
			OPoint3D pos3D = CRSTransform.transformPoint(pos, crsCode, crsCoordinateSPath);
			coords.add(pos3D.getCoordinate());
		}
		SpatialPoint spat = new SpatialPoint(CoordinateModel.CM_3D, coords.toArray(new Coordinate[0]));
		return spat;
	}

	/**
	 * Return an ArrayList with one new SpatialPoint from many OPoint3D
	 * @param lPosition OPoint3D[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialPointFromMultiple3DPoints(OPoint3D[] lPosition, String crsCode, String crsCoordinateSPath) {
		// A null or empty array gives null, not an empty list.
		if (lPosition == null) {
			return null;
		}
		if (lPosition.length == 0) {
			return null;
		}
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			for (int i = 0;i < lPosition.length; i++) {
				OPoint3D pos = lPosition[i];
				SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, pos.getCoordinate());
				list.add(spat);
			}
			return list;
		}
		for (int i = 0;i < lPosition.length; i++) {
			OPoint3D pos = lPosition[i];
			OPoint3D pos3D = CRSTransform.transformPoint(pos, crsCode, crsCoordinateSPath);
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, pos3D.getCoordinate());
			list.add(spat);
		}
		return list;
	}

	/**
	 * Return one new SpatialPoint from one SpatialLine
	 * @param spatLine SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @param startPoint boolean
	 * @return SpatialPoint
	 */
	public static SpatialPoint getSpatialPointFromSpatialLine(SpatialLine spatLine, String crsCode, String crsCoordinateSPath, boolean startPoint) {
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			Coordinate coord = getCoordinate(spatLine, startPoint);
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
			return spat;
		}
		SpatialObject spatLineCRS = spatLine.transformCRS(crsCode, crsCoordinateSPath);
		Coordinate coord = DrawUtil.getCoordinate(spatLineCRS, startPoint);
		SpatialPoint spatNew = SpatialPoint.create(CoordinateModel.CM_3D, coord);
		return spatNew;
	}

	/**
	 * Return an ArrayList with one new SpatialObject from one SpatialLine
	 * @param spatLine SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @param startPoint boolean
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialPointFromSpatialLine(SpatialLine spatLine, String crsCode, String crsCoordinateSPath, boolean startPoint) {
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			Coordinate coord = getCoordinate(spatLine, startPoint);
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, coord);
			list.add(spat);
			return list;
		}
		SpatialObject spatLineCRS = spatLine.transformCRS(crsCode, crsCoordinateSPath);
		Coordinate coord = DrawUtil.getCoordinate(spatLineCRS, startPoint);
		SpatialPoint spatNew = SpatialPoint.create(CoordinateModel.CM_3D, coord);
		list.add(spatNew);
		return list;
	}

	/**
	 * Return an ArrayList of SpatialLines from one SpatialArea
	 * @param spatArea SpatialArea
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialLine> getSpatialLinesFromSpatialArea(SpatialArea spatArea, String crsCode, String crsCoordinateSPath) {
		ArrayList <SpatialLine> list = new ArrayList<>();
		// A null area gives an empty list. Each segment of the area, in path order, becomes its
		// own two-point line in the 3D model.
		if (spatArea == null) {
			return list;
		}
		SPath spath = null;
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			spath = spatArea.getPath();
		}
		else {
			SpatialObject spatLineCRS = spatArea.transformCRS(crsCode, crsCoordinateSPath);
			spath = spatLineCRS.getPath();
		}
		LineSegment[] segments = LineSegmentIterator.getPathSegments(spath);
		for (int i = 0; i < segments.length; i++) {
			LineSegment segment = segments[i];
			SpatialLine spatLine = createSpatialLineFromCoordinatePair(segment.getPoint0(), segment.getPoint1());
			list.add(spatLine);
		}
		return list;
	}

	/**
	 * Return one new SpatialArea from 2 SpatialLines
	 * @param spatLine1 SpatialLine
	 * @param spatLine2 SpatialLine
	 * @return SpatialArea
	 */
	public static SpatialArea getSpatialAreaFromSpatialLines(SpatialLine spatLine1, SpatialLine spatLine2) {
		SPath spathLine1 = spatLine1.getPath();
		SPath spathLine2 = spatLine2.getPath();
		SPath newpath = new SPath(spatLine1.getCoordinateModel());
		// Only coordinates 0 and 1 of each line are used. The second line is walked backwards, so
		// two lines drawn in the same direction give a simple quadrilateral. Example: (0,0)→(10,0)
		// and (0,5)→(10,5) give the ring (0,0), (10,0), (10,5), (0,5).
		newpath.moveTo(spathLine1.getCoordinate(0));
		newpath.lineTo(spathLine1.getCoordinate(1));
		newpath.lineTo(spathLine2.getCoordinate(1));
		newpath.lineTo(spathLine2.getCoordinate(0));
		newpath.close();
		SpatialArea spatArea = new SpatialArea(newpath);
		return spatArea;
	}

	/**
	 * Return one new SpatialArea from one SpatialArea
	 * @param spatArea1 SpatialArea
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialArea
	 */
	public static SpatialArea getSpatialAreaFromSpatialArea(SpatialArea spatArea1, String crsCode, String crsCoordinateSPath) {
		SpatialArea spatArea = null;
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = spatArea1.getPath();
			// The path is copied before wrapping, so the new area is not built on the input's own
			// path object.
			SPath newPath = spath.copy(true);
			spatArea = new SpatialArea(newPath);
		}
		else {
			spatArea = (SpatialArea) spatArea1.transformCRS(crsCode, crsCoordinateSPath);
		}
		return spatArea;
	}

	/**
	 * Return an ArrayList from one SpatialArea
	 * @param spatArea1 SpatialArea
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialAreaFromSpatialArea(SpatialArea spatArea1, String crsCode, String crsCoordinateSPath) {
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = spatArea1.getPath();
			SPath newPath = spath.copy(true);
			SpatialArea spatArea = new SpatialArea(newPath);
			list.add(spatArea);
		}
		else {
			SpatialObject spatArea = spatArea1.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatArea);
		}
		return list;
	}

	/**
	 * Return the new SpatialArea from an array of SpatialArea
	 * @param lSpatialAreas SpatialArea[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialArea
	 */
	public static SpatialArea getSpatialAreaFromMultipleSpatialAreas(SpatialArea[] lSpatialAreas, String crsCode, String crsCoordinateSPath) {
		if (lSpatialAreas == null) {
			return null;
		}
		if (lSpatialAreas.length == 0) {
			return null;
		}
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = new SPath(CoordinateModel.CM_3D);
			for (int i = 0;i < lSpatialAreas.length; i++) {
				SpatialArea sa = lSpatialAreas[i];
				SPath sp = sa.getPath();
				spath.addParts(sp.copy(true));
			}
			SpatialArea spat = new SpatialArea(spath);
			return spat;
		}
		// With conversion, all parts are first merged into one area, and the merged area is then
		// converted once.
		SPath spath = new SPath(CoordinateModel.CM_3D);
		for (int i = 0;i < lSpatialAreas.length; i++) {
			SpatialArea sa = lSpatialAreas[i];
			SPath sp = sa.getPath();
			spath.addParts(sp.copy(true));
		}
		SpatialObject spatObject = new SpatialArea(spath);
		SpatialArea spatNewCRS = (SpatialArea)spatObject.transformCRS(crsCode, crsCoordinateSPath);
		return spatNewCRS;
	}

	/**
	 * Return one new ArrayList with SpatialAreas from an array of SpatialArea
	 * @param lSpatialAreas SpatialArea[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialAreaFromMultipleSpatialAreas(SpatialArea[] lSpatialAreas, String crsCode, String crsCoordinateSPath) {
		if (lSpatialAreas == null) {
			return null;
		}
		if (lSpatialAreas.length == 0) {
			return null;
		}
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			for (int i = 0; i < lSpatialAreas.length; i++) {
				SpatialArea sa = lSpatialAreas[i];
				SPath sp = sa.getPath();
				SpatialArea spatArea = new SpatialArea(sp.copy(true));
				list.add(spatArea);
			}
			return list;
		}
		for (int i = 0;i < lSpatialAreas.length; i++) {
			SpatialArea sa = lSpatialAreas[i];
			SpatialObject spatNewCRS = sa.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatNewCRS);
		}
		return list;
	}
	
	/**
	 * Return the new SpatialLine from one SpatialLine
	 * @param spatLine SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialLine
	 */
	public static SpatialLine getSpatialLineFromSpatialLine(SpatialLine spatLine, String crsCode, String crsCoordinateSPath) {
		SpatialLine spatLineNew = null;
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = spatLine.getPath();
			SPath newPath = spath.copy(true);
			spatLineNew = new SpatialLine(newPath);
		}
		else {
			SpatialObject spatLineCRS = spatLine.transformCRS(crsCode, crsCoordinateSPath);
			spatLineNew = (SpatialLine)spatLineCRS;
		}
		return spatLineNew;
	}
	
	/**
	 * Return the ArrayList of new SpatialLine from one SpatialLine
	 * @param spatLine SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getListSpatialLineFromSpatialLine(SpatialLine spatLine, String crsCode, String crsCoordinateSPath) {
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = spatLine.getPath();
			SPath newPath = spath.copy(true);
			SpatialLine sl = new SpatialLine(newPath);
			list.add(sl);
			return list;
		}
		SpatialObject spatLineCRS = spatLine.transformCRS(crsCode, crsCoordinateSPath);
		list.add(spatLineCRS);
		return list;
	}

	/**
	 * Return one new SpatialLine from 2 or 3 SpatialLines
	 * @param spatLine1 SpatialLine
	 * @param spatLine2 SpatialLine
	 * @param spatLine3 SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialLine
	 */
	public static SpatialLine getSpatialLineFromMultipleSpatialLines(SpatialLine spatLine1, SpatialLine spatLine2, SpatialLine spatLine3, String crsCode, String crsCoordinateSPath) {
		// Null lines are skipped, and null is returned only when all three are null. Parts keep
		// the argument order 1, 2, 3.
		if (spatLine1 == null && spatLine2 == null && spatLine3 == null) {
			return null;
		}
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = new SPath(CoordinateModel.CM_3D);
			if (spatLine1 != null) {
				SPath sp1 = spatLine1.getPath();
				spath.addParts(sp1.copy(true));
			}
			if (spatLine2 != null) {
				SPath sp2 = spatLine2.getPath();
				spath.addParts(sp2.copy(true));
			}
			if (spatLine3 != null) {
				SPath sp3 = spatLine3.getPath();
				spath.addParts(sp3.copy(true));
			}
			SpatialLine spat = new SpatialLine(spath);
			return spat;
		}
		SPath spath = new SPath(CoordinateModel.CM_3D);
		if (spatLine1 != null) {
			SPath sp1 = spatLine1.getPath();
			spath.addParts(sp1.copy(true));
		}
		if (spatLine2 != null) {
			SPath sp2 = spatLine2.getPath();
			spath.addParts(sp2.copy(true));
		}
		if (spatLine3 != null) {
			SPath sp3 = spatLine3.getPath();
			spath.addParts(sp3.copy(true));
		}
		SpatialObject spatObject = new SpatialLine(spath);
		SpatialLine spatNewCRS = (SpatialLine)spatObject.transformCRS(crsCode, crsCoordinateSPath);
		return spatNewCRS;
	}

	/**
	 * Return the ArrayList of new SpatialLine from 2 or 3 SpatialLines
	 * @param spatLine1 SpatialLine
	 * @param spatLine2 SpatialLine
	 * @param spatLine3 SpatialLine
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getSpatialLineListFromMultipleSpatialLines(SpatialLine spatLine1, SpatialLine spatLine2, SpatialLine spatLine3, String crsCode, String crsCoordinateSPath) {
		// Unlike the merged variant, three null lines give an empty list rather than null.
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			if (spatLine1 != null) {
				SPath sp1 = spatLine1.getPath();
				SpatialLine sa = new SpatialLine(sp1.copy(true));
				list.add(sa);
			}
			if (spatLine2 != null) {
				SPath sp2 = spatLine2.getPath();
				SpatialLine sa = new SpatialLine(sp2.copy(true));
				list.add(sa);
			}
			if (spatLine3 != null) {
				SPath sp3 = spatLine3.getPath();
				SpatialLine sa = new SpatialLine(sp3.copy(true));
				list.add(sa);
			}
			return list;
		}
		if (spatLine1 != null) {
			SpatialObject spatLine1R = spatLine1.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatLine1R);
		}
		if (spatLine2 != null) {
			SpatialObject spatLine2R = spatLine2.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatLine2R);
		}
		if (spatLine3 != null) {
			SpatialObject spatLine3R = spatLine3.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatLine3R);
		}
		return list;
	}
	
	/**
	 * Return the new SpatialLine from an array of SpatialLine
	 * @param lSpatialLines SpatialLine[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialLine
	 */
	public static SpatialLine getSpatialLineFromMultipleSpatialLineList(SpatialLine[] lSpatialLines, String crsCode, String crsCoordinateSPath) {
		if (lSpatialLines == null) {
			return null;
		}
		if (lSpatialLines.length == 0) {
			return null;
		}
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			SPath spath = new SPath(CoordinateModel.CM_3D);
			for (int i = 0;i < lSpatialLines.length; i++) {
				SpatialLine sa = lSpatialLines[i];
				SPath sp = sa.getPath();
				spath.addParts(sp.copy(true));
			}
			SpatialLine spat = new SpatialLine(spath);
			return spat;
		}
		SPath spath = new SPath(CoordinateModel.CM_3D);
		for (int i = 0;i < lSpatialLines.length; i++) {
			SpatialLine sa = lSpatialLines[i];
			SPath sp = sa.getPath();
			spath.addParts(sp.copy(true));
		}
		SpatialObject spatObject = new SpatialLine(spath);
		SpatialLine spatNewCRS = (SpatialLine)spatObject.transformCRS(crsCode, crsCoordinateSPath);
		return spatNewCRS;
	}

	/**
	 * Return an ArrayList with new SpatialLine from an array of SpatialLine
	 * @param lSpatialLines SpatialLine[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialObject> getSpatialLineListFromSpatialLineList(SpatialLine[] lSpatialLines, String crsCode, String crsCoordinateSPath) {
		if (lSpatialLines == null) {
			return null;
		}
		if (lSpatialLines.length == 0) {
			return null;
		}
		ArrayList <SpatialObject> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			for (int i = 0; i < lSpatialLines.length; i++) {
				SpatialLine sa = lSpatialLines[i];
				SPath sp = sa.getPath();
				SpatialLine sal = new SpatialLine(sp.copy(true));
				list.add(sal);
			}
			return list;
		}
		for (int i = 0; i < lSpatialLines.length; i++) {
			SpatialLine sa = lSpatialLines[i];
			SpatialObject spatLineR = sa.transformCRS(crsCode, crsCoordinateSPath);
			list.add(spatLineR);
		}
		return list;
	}

	/**
	 * Return an ArrayList with new SpatialPoint from a SpatialArea
	 * @param spatArea SpatialArea
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return ArrayList
	 */
	public static ArrayList <SpatialPoint> getSpatialPointsFromSpatialArea(SpatialArea spatArea, String crsCode, String crsCoordinateSPath) {
		ArrayList <SpatialPoint> list = new ArrayList<>();
		if (crsCoordinateSPath == null) {
			// Pas de conversion de crs
			CoordinateIterator iter = spatArea.getCoordinateIterator();
			while (iter.hasNext()) {
				Coordinate pt = iter.next();
				SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, pt);
				list.add(spat);
			}
			return list;
		}
		// One transform is built once and applied to every coordinate in iteration order.
		CRSTransform crsTransform = new CRSTransform(crsCode, crsCoordinateSPath);
		CoordinateIterator iter = spatArea.getCoordinateIterator();
		while (iter.hasNext()) {
			Coordinate pt = iter.next();
			pt = crsTransform.transform(pt);
			SpatialPoint spat = SpatialPoint.create(CoordinateModel.CM_3D, pt);
			list.add(spat);
		}
		return list;
	}
	
	// Cable

	/**
	 * Return a list with one OPoint3D only
	 * @param pos ArrayList
	 * @param num int
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> retainOnePoint(ArrayList <OPoint3D> pos, int num) {
		ArrayList <OPoint3D> posRetain = new ArrayList<>();
		// An index outside the list gives an empty list; otherwise the result holds one element.
		for (int i = 0; i < pos.size(); i++) {
			if (num == i) {
				posRetain.add(pos.get(i));
			}
		}
		return posRetain;
	}
	
	/**
	 * Return a list without one OPoint3D
	 * @param pos ArrayList
	 * @param num int
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> removeOnePoint(ArrayList <OPoint3D> pos, int num) {
		ArrayList <OPoint3D> posRetain = new ArrayList<>();
		// An index outside the list gives a copy of every point.
		for (int i = 0; i < pos.size(); i++) {
			if (num != i) {
				posRetain.add(pos.get(i));
			}
		}
		return posRetain;
	}

	/**
	 * Return an ArrayList of 2 OPoint3D where the first is above the second
	 * @param pos ArrayList
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> checkList(ArrayList <OPoint3D> pos) {
		if (pos.size() == 2) {
			OPoint3D pos0 = pos.get(0);
			OPoint3D pos1 = pos.get(1);
			// The comparison is strict, so two points with equal Z are swapped. Lists of any other
			// size are returned as the same instance, unsorted. A reordered pair is a new list.
			if (pos0.getZ() > pos1.getZ()) {
				return pos;
			}
			ArrayList <OPoint3D> posSorted = new ArrayList<>();
			posSorted.add(pos1);
			posSorted.add(pos0);
			return posSorted;
		}
		return pos;
	}

	/**
	 * Return one OPoint3D from an ArrayList of OPoint3D followed by the OPoint3D pointed by the mouse
	 * @param pos ArrayList
	 * @param posMouse OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D checkListMouse(ArrayList <OPoint3D> pos, OPoint3D posMouse) {
		// The list keeps the higher of the stored point and the mouse point, and the lower one is
		// returned. Example: stored Z 12 and mouse Z 8 return the mouse point and leave the list
		// alone. Stored Z 5 and mouse Z 8 replace the list content with the mouse point and return
		// the stored point. Equal Z takes the second path. Any other list size returns posMouse
		// and leaves the list as it is.
		if (pos.size() == 1) {
			OPoint3D pos0 = pos.get(0);
			if (pos0.getZ() > posMouse.getZ()) {
				return posMouse;
			}
			pos.clear();
			pos.add(posMouse);
			return pos0;
		}
		return posMouse;
	}
	
	// Manipulations graphiques 2D
	
	/**
	 * Return if Point graphic MouseEvent and OPoint3D are in the same position
	 * @param pt OPoint3D
	 * @param evt MouseEvent
	 * @return boolean
	 */
	public static boolean checkMeasurementWithPixel(OPoint3D pt, MouseEvent evt) {
		if (pt == null) {
			return false;
		}
		double dx = Math.abs(pt.getX() - evt.getX());
		double dy = Math.abs(pt.getY() - evt.getY());
		// The bound is strict: both offsets must be under 5 pixels, which for whole pixels is a 9
		// by 9 square around pt. checkMeasurementWithScreen also accepts exactly 5. Example: pt
		// (100,100) and mouse (105,100) miss here but hit there.
		if (dx < 5.0 && dy < 5.0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return if MouseEvent and a screen point are in the same position
	 * @param pt Point2D.Double
	 * @param evt MouseEvent
	 * @return boolean
	 */
	public static boolean checkMeasurementWithScreen(Point2D.Double pt, MouseEvent evt) {
		if (pt == null) {
			return false;
		}
		double dx = Math.abs(pt.getX() - evt.getX());
		double dy = Math.abs(pt.getY() - evt.getY());
		if (dx <= 5.0 && dy <= 5.0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return if MouseEvent and ViewerMeasurement are in the same position
	 * @param viewComponent ViewerComponent
	 * @param evt MouseEvent
	 * @param pt OPoint3D
	 * @param vm ViewerMeasurement
	 * @return boolean
	 */
	public static boolean checkMeasurementWhenDrawing(ViewerComponent viewComponent, MouseEvent evt, OPoint3D pt, ViewerMeasurement vm) {
		if (pt == null) {
			return false;
		}
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		// The measurement position is in its viewer's CRS and is converted to the display
		// projection's CRS before projecting.
		OPoint3D pixel = getPixel(vp, CRSTransform.transformPoint(pt, vm.getViewer().getViewCRS(), vp.getCRS()));
		return checkMeasurementWithPixel(pixel, evt);
	}
	
	/**
	 * Return if MouseEvent and OPoint3D are in the same position in pixel
	 * @param vc ViewerComponent
	 * @param evt MouseEvent
	 * @param pt OPoint3D
	 * @return boolean
	 */
	public static boolean checkMeasurement(ViewerComponent vc, MouseEvent evt, OPoint3D pt) {
		if (pt == null) {
			return false;
		}
		ViewProjection vp = vc.getDisplayViewProjection();
		OPoint3D pixel = getPixel(vp, pt);
		return checkMeasurementWithPixel(pixel, evt);
	}
	
	/**
	 * Return if the MouseEvent is on the segment between two OPoint3D
	 * @param vc ViewerComponent
	 * @param evt MouseEvent
	 * @param pt1 OPoint3D
	 * @param pt2 OPoint3D
	 * @return boolean
	 */
	public static boolean checkMeasurementWhenCircle(ViewerComponent vc, MouseEvent evt, OPoint3D pt1, OPoint3D pt2) {
		if (pt1 == null || pt2 == null) {
			return false;
		}
		ViewProjection vp = vc.getDisplayViewProjection();
		OPoint3D pix1 = getPixel(vp, pt1);
		if (pix1 == null) {
			return false;
		}
		OPoint3D pix2 = getPixel(vp, pt2);
		if (pix2 == null) {
			return false;
		}
		// Two ends on the same pixel give the band no direction, so nothing is hit.
		if (pix1.isEqual(pix2)) {
			return false;
		}
		// Band of 2 pixels on each side of the segment
                OPoint2D pix1n2 = pix1.to2D();
                OPoint2D pix2n2 = pix2.to2D();
		OLine2D line = new OLine2D(pix1n2, pix2n2, false);
		OLine2D perp = line.getPerpendicular(pix1n2);
		OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
		OPoint2D pt1n2 = line1.getPointAtDistance(2.0);
		OPoint2D pt1n2p = line1.getPointAtDistance(-2.0);
		OLine2D perp2 = line.getPerpendicular(pix2n2);
		OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
		OPoint2D pt2n2 = line2.getPointAtDistance(2.0);
		OPoint2D pt2n2p = line2.getPointAtDistance(-2.0);
		SPath path = new SPath(CoordinateModel.CM_2D);
                path.moveTo(pt1n2.getCoordinate());
                path.lineTo(pt1n2p.getCoordinate());
                path.lineTo(pt2n2p.getCoordinate());
                path.lineTo(pt2n2.getCoordinate());
		path.close();
		if (AreaContains.contains(path, evt.getX(), evt.getY())) {
			return true;
		}
		return false;
	}
	
	// Modification d'un Dessin
	
	/**
	 * Return measure index under a MouseEvent
	 * @param so SpatialObject
	 * @param vc ViewerComponent
	 * @param evt MouseEvent
	 * @return int
	 */
	public static int hasMeasureHandle(SpatialObject so, ViewerComponent vc, MouseEvent evt) {
		SPath sp = so.getPath();
		Coordinate[] coords = sp.listCoordinates();
		// Coordinates are tested in order and the first one inside the 5-pixel box wins. With
		// overlapping handles, the lower index is returned.
		for (int i = 0; i < coords.length; i++) {
			Coordinate coord = coords[i];
			if (checkMeasurement(vc, evt, OPoint3D.fromCoordinate(coord, true))){ 
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Return measure index under a MouseEvent
	 * @param so SpatialObject
	 * @param vc ViewerComponent
	 * @param evt MouseEvent
	 * @return int
	 */
	public static int hasMeasureHandleWhenCircle(SpatialObject so, ViewerComponent vc, MouseEvent evt) {
		SPath sp = so.getPath();
		Coordinate[] coords = sp.listCoordinates();
		for (int i = 0; i < coords.length; i++) {
			Coordinate coord = coords[i];
			OPoint3D pt = OPoint3D.fromCoordinate(coord, true);
			// A vertex is tested before the segment leaving it, and a segment hit reports its
			// start index. The last coordinate has no following segment here.
			if (checkMeasurement(vc, evt, pt)) {
				return i;
			}
			if (i < coords.length - 1) {
				Coordinate coord2 = coords[i + 1];
				OPoint3D pt2 = OPoint3D.fromCoordinate(coord2, true);
				if (checkMeasurementWhenCircle(vc, evt, pt, pt2)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Return measure index under a MouseEvent
	 * @param measurements ViewerMeasurement[]
	 * @param viewComponent ViewerComponent
	 * @param evt MouseEvent
	 * @return int
	 */
	public static int hasMeasureHandleWhenDrawing(ViewerMeasurement[] measurements, ViewerComponent viewComponent, MouseEvent evt) {
		for (int i = 0; i < measurements.length; i++) {
			ViewerMeasurement vm = measurements[i];
			if (checkMeasurementWhenDrawing(viewComponent, evt, vm.getWorldPosition(), vm)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Return index
	 * @param pt OPoint3D
	 * @param viewComponent ViewerComponent
	 * @param evt MouseEvent
	 * @param index int
	 * @return int
	 */
	public static int hasMeasureHandlePoint(OPoint3D pt, ViewerComponent viewComponent, MouseEvent evt, int index) {
		if (checkMeasurement(viewComponent, evt, pt)) {
			return index;
		}
		return -1;
	}

	/**
	 * Replace an OPoint3D under the mouse and update to the modified coordinate CRS equals to model CRS
	 * @param newPos OPoint3D
	 * @param crsCode String
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandlePoint(OPoint3D newPos, String crsCode, ViewerComponent viewComponent, Point evt) {
		OPoint3D posn = getCurrentCursorPosition(viewComponent, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		OPoint3D posn2 = CRSTransform.transformPoint(posn, viewComponent.getMapViewer().getViewCRS(), crsCode);
		// The result is written into the caller's newPos. newPos stays unchanged when there is no
		// cursor position.
		posn2.copyTo(newPos);
	}

	/**
	 * Replace an OPoint3D under the mouse, used for moving body Z to the Z of the cursor
	 * @param newPos OPoint3D
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandlePointZValue(OPoint3D newPos, ViewerComponent viewComponent, Point evt) {
		OPoint3D posn = getCurrentCursorPosition(viewComponent, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		newPos.setZ(posn.getZ());
	}

	/**
	 * Replace an OPoint3D of a SpatialObject under the mouse
	 * @param index int
	 * @param so SpatialObject
	 * @param crsCode String
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandle(int index, SpatialObject so, String crsCode, ViewerComponent viewComponent, Point evt) {
		// -1 is the no-handle result of the hasMeasureHandle methods.
		if (index == -1) {
			return;
		}
		OPoint3D posn = getCurrentCursorPosition(viewComponent, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		Coordinate[] coords = so.listCoordinates();
		Coordinate coord = coords[index];
		// The cursor is in the map viewer's view CRS, while the object stores its coordinates in
		// crsCode.
		OPoint3D posn2 = CRSTransform.transformPoint(posn, viewComponent.getMapViewer().getViewCRS(), crsCode);
		posn2.copyToCoordinate(coord);
		// Bounds are cleared after the coordinate is written, so the old extent is not reused.
		so.clearBounds();
	}

	/**
	 * Replace an OPoint3D of a SpatialObject under the mouse
	 * @param index int
	 * @param measurements ViewerMeasurement[]
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandleWhenDrawing(int index, ViewerMeasurement[] measurements, ViewerComponent viewComponent, Point evt) {
		if (index == -1) {
			return;
		}
		if (measurements.length <= index) {
			return;
		}
		ViewerMeasurement vm = measurements[index];
		OPoint3D posn1 = vm.getWorldPosition();
		if (posn1 == null) {
			return;
		}
		OPoint3D posn = getCurrentCursorPosition(viewComponent, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		// The stored position is not edited in place. A copy receives the new coordinates and is
		// then set back on the measurement.
		OPoint3D posn1Copy = posn1.copy(true);
		// Cursor positions come in the map viewer's view CRS, while the measurement keeps
		// positions in its own viewer's CRS.
		OPoint3D posn2 = CRSTransform.transformPoint(posn, viewComponent.getMapViewer().getViewCRS(), vm.getViewer().getViewCRS());
		posn2.copyTo(posn1Copy);
		vm.setWorldPosition(posn1Copy);
		// Any earlier snap is cleared, since the position now comes from the free cursor.
		vm.setSnap(null);
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		OPoint3D pixel = OPoint3D.create();
		boolean test = vp.worldToPixel(posn1Copy, pixel);
		// If the new position cannot be projected, the previous pixel is kept.
		if (test) {
			vm.setPixel(pixel);
		}
	}

	/**
	 * Replace an OPoint3D of a SpatialObject under the mouse when vertical ellipsis
	 * @param index int
	 * @param so SpatialObject
	 * @param crsCode String
	 * @param vc ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandleVertical(int index, SpatialObject so, String crsCode, ViewerComponent vc, Point evt) {
		if (index == -1) {
			return;
		}
		OPoint3D posn = getCurrentCursorPosition(vc, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		Coordinate[] coords = so.listCoordinates();
		String viewCRS = vc.getMapViewer().getViewCRS();
		// The object is treated as a two-point vertical segment. The dragged end takes the cursor
		// position, and the other end takes its X and Y while keeping its own Z, so the segment
		// stays vertical. Any index other than 0 moves coordinate 1.
		if (index == 0) {
			// Modifier l'autre extremite
			Coordinate coord = coords[0];
			OPoint3D posn2 = CRSTransform.transformPoint(posn, viewCRS, crsCode);
			posn2.copyToCoordinate(coord);
			Coordinate coord2 = coords[1];
			coord2.setX(coord.getX());
			coord2.setY(coord.getY());
		}
		else {
			Coordinate coord = coords[1];
			OPoint3D posn2 = CRSTransform.transformPoint(posn, viewCRS, crsCode);
			posn2.copyToCoordinate(coord);
			Coordinate coord2 = coords[0];
			coord2.setX(coord.getX());
			coord2.setY(coord.getY());
		}
		so.clearBounds();
	}

	/**
	 * Replace an OPoint3D of a SpatialObject under the mouse when only z value of the mouse is modified
	 * @param index int
	 * @param so SpatialObject
	 * @param vc ViewerComponent
	 * @param evt Point
	 */
	public static void replaceMeasureHandleZValue(int index, SpatialObject so, ViewerComponent vc, Point evt) {
		if (index == -1) {
			return;
		}
		OPoint3D posn = getCurrentCursorPosition(vc, evt.x, evt.y);
		if (posn == null) {
			return;
		}
		Coordinate[] coords = so.listCoordinates();
		Coordinate coord = coords[index];
		// Only Z is replaced, taken straight from the cursor without any CRS conversion. X and Y
		// keep their values.
		coord.setZ(posn.getZ());
		so.clearBounds();
	}
	
	/**
	 * Remove a measurement from a MultiPoint
	 * @param index int
	 * @param so SpatialObject
	 * @param lineWithTool boolean
	 * @return SpatialObject
	 */
	public static SpatialObject removeMeasureHandle(int index, SpatialObject so, boolean lineWithTool) {
		SPath spath = so.getPath();
		SPath spathNew = new SPath(spath.getCoordinateModel());
		Coordinate[] coords = spath.listCoordinates();
		// The path is rebuilt as one part without coordinate index, and the first kept coordinate
		// starts it. An out-of-range index keeps every coordinate.
		for (int i = 0; i < coords.length; i++) {
			if (i != index) {
				if (spathNew.getCoordinateCount() == 0) {
					spathNew.moveTo(coords[i]);
				}
				else {
					spathNew.lineTo(coords[i]);
				}
			}
		}
		if (lineWithTool) {
			SpatialObject soRes = new SpatialLine(spathNew);
			return soRes;
		}
		spathNew.close();
		SpatialObject soRes = new SpatialArea(spathNew);
		return soRes;
	}

	/**
	 * Return the answer to the question : " One LineSegment of the SpatialObject is under the mouse Point ?"
	 * @param so SpatialObject
	 * @param viewComponent ViewerComponent
	 * @param evt MouseEvent
	 * @return boolean
	 */
	public static boolean aboveLineSegment(SpatialObject so, ViewerComponent viewComponent, MouseEvent evt) {
		Coordinate[] coords = so.listCoordinates();
		if (coords.length == 0) {
			return false;
		}
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		// For n coordinates, n segments are tested: each i to i+1, plus, at the last index, the
		// segment from the last coordinate back to the first. With a single coordinate that
		// closing segment has equal ends and is skipped. The first segment whose band contains the
		// mouse ends the search.
		for (int i = 0; i < coords.length; i++) {
			if (i == coords.length - 1) {
				// Closing segment from the last coordinate to the first one
                            	OPoint3D pt1 = OPoint3D.fromCoordinate(coords[0], true);
		    		OPoint3D pt2 = OPoint3D.fromCoordinate(coords[i], true);
				if (pt1 != null && pt2 != null) {
               				if (pt1.isEqual(pt2)) {
						continue;
					}
					OPoint3D pix1 = getPixel(vp, pt1);
					if (pix1 == null) {
						continue;
					}
					OPoint3D pix2 = getPixel(vp, pt2);
					if (pix2 == null) {
						continue;
					}
					OPoint2D pix1n2 = pix1.to2D();
					OPoint2D pix2n2 = pix2.to2D();
					// Distinct world points can project onto the same pixel. The band then has no
					// direction, so the segment is skipped.
					if (pix1n2.isEqual(pix2n2)) {
						continue;
					}
					// The band is a rectangle 4 pixels wide: 2 pixels on each side of the segment,
					// measured along the perpendiculars through both end pixels.
					OLine2D line = new OLine2D(pix1n2, pix2n2, false);
					OLine2D perp = line.getPerpendicular(pix1n2);
					OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
					OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
					OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
					OLine2D perp2 = line.getPerpendicular(pix2n2);
					OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
					OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
					OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
					SPath path = new SPath(CoordinateModel.CM_2D);
                                	path.moveTo(pt1n2l.getCoordinate());
					path.lineTo(pt1n2lp.getCoordinate());
					path.lineTo(pt2n2lp.getCoordinate());
					path.lineTo(pt2n2l.getCoordinate());
					path.close();
					if (AreaContains.contains(path, evt.getX(), evt.getY())) {
						return true;
					}
				}
			}
			else {
                            	OPoint3D pt1 = OPoint3D.fromCoordinate(coords[i], true);
		    		OPoint3D pt2 = OPoint3D.fromCoordinate(coords[i + 1], true);
				if (pt1 != null && pt2 != null) {
               				if (pt1.isEqual(pt2)) {
						continue;
					}
					OPoint3D pix1 = getPixel(vp, pt1);
					if (pix1 == null) {
						continue;
					}
					OPoint3D pix2 = getPixel(vp, pt2);
					if (pix2 == null) {
						continue;
					}
					OPoint2D pix1n2 = pix1.to2D();
					OPoint2D pix2n2 = pix2.to2D();
					if (pix1n2.isEqual(pix2n2)) {
						continue;
					}
					OLine2D line = new OLine2D(pix1n2, pix2n2, false);
					OLine2D perp = line.getPerpendicular(pix1n2);
					OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
					OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
					OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
					OLine2D perp2 = line.getPerpendicular(pix2n2);
					OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
					OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
					OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
					SPath path = new SPath(CoordinateModel.CM_2D);
                                	path.moveTo(pt1n2l.getCoordinate());
					path.lineTo(pt1n2lp.getCoordinate());
					path.lineTo(pt2n2lp.getCoordinate());
					path.lineTo(pt2n2l.getCoordinate());
					path.close();
					if (AreaContains.contains(path, evt.getX(), evt.getY())) {
						return true;
					}
				}
                        }
		}
		return false;
	}

	/**
	 * Return an added OPoint3D to a SpatialObject
	 * @param index int
	 * @param so SpatialObject
	 * @param position OPoint3D
	 * @param lineWithTool boolean
	 * @return SpatialObject
	 */
	public static SpatialObject addPointWhenAboveMeasureLine(int index, SpatialObject so, OPoint3D position, boolean lineWithTool) {
		if (position == null) {
			return null;
		}
		SPath spath = so.getPath();
		SPath spathNew = new SPath(spath.getCoordinateModel());
		Coordinate[] coords = spath.listCoordinates();
		for (int i = 0; i < coords.length; i++) {
			if (spathNew.getCoordinateCount() == 0) {
				spathNew.moveTo(coords[i]);
			}
			else {
				spathNew.lineTo(coords[i]);
			}
			if (i == index) {
				if (spathNew.getCoordinateCount() == 0) {
					spathNew.moveTo(position.getCoordinate());
				}
				else {
					spathNew.lineTo(position.getCoordinate());
				}
			}
		}
		if (lineWithTool) {
			SpatialObject soRes = new SpatialLine(spathNew);
			return soRes;
		}
		spathNew.close();
		SpatialObject soRes = new SpatialArea(spathNew);
		return soRes;
	}

	/**
	 * Copies the coordinates of so into a single new part and adds position right after coordinate
	 * index, converted from crsCoordinateSPath to crsCode. An index outside 0..n-1 adds nothing. A
	 * multi-part path comes back as one part.
	 */
	private static SpatialObject insertPointIntoObject(int index, SpatialObject so, String crsCode, OPoint3D position, String crsCoordinateSPath, boolean lineWithTool) {
		SPath spath = so.getPath();
		SPath spathNew = new SPath(spath.getCoordinateModel());
		Coordinate[] coords = spath.listCoordinates();
		for (int i = 0; i < coords.length; i++) {
			if (spathNew.getCoordinateCount() == 0) {
				spathNew.moveTo(coords[i]);
			}
			else {
				spathNew.lineTo(coords[i]);
			}
			if (i == index) {
				OPoint3D pt = CRSTransform.transformPoint(position, crsCoordinateSPath, crsCode);
				if (spathNew.getCoordinateCount() == 0) {
					spathNew.moveTo(pt.getCoordinate());
				}
				else {
					spathNew.lineTo(pt.getCoordinate());
				}
			}
		}
		if (lineWithTool) {
			SpatialObject soRes = new SpatialLine(spathNew);
			return soRes;
		}
		// Areas are closed again because the rebuilt path starts open.
		spathNew.close();
		SpatialObject soRes = new SpatialArea(spathNew);
		return soRes;
	}

	/**
	 * Return an added OPoint3D to a SpatialObject
	 * @param so SpatialObject
	 * @param crsCode String
	 * @param measureManager MeasureManager
	 * @param mapViewer MapViewer
	 * @param evt MouseEvent
	 * @param lineWithTool boolean
	 * @return SpatialObject
	 */
	public static SpatialObject addPointWhenAboveLineSegment(SpatialObject so, String crsCode, MeasureManager measureManager, MapViewer mapViewer, MouseEvent evt, boolean lineWithTool) {
		String crsCoordinateSPath = mapViewer.getViewCRS();
		// Hit testing needs the coordinates in the viewer CRS, but the point is inserted into the
		// original so. The two coordinate lists must therefore match index for index.
		SpatialObject SpatialObjectCRS = so.transformCRS(crsCode, crsCoordinateSPath);
		Coordinate[] coords = SpatialObjectCRS.listCoordinates();
		if (coords.length == 0) {
			return null;
		}
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		// This is the same segment walk as aboveLineSegment, including the closing segment at the
		// last index. A hit on that closing segment inserts after the last coordinate, which for
		// an area places the point between the last and the first vertex.
		for (int i = 0; i < coords.length; i++) {
			if (i == coords.length - 1) {
                            	OPoint3D pt1 = OPoint3D.fromCoordinate(coords[0], true);
		    		OPoint3D pt2 = OPoint3D.fromCoordinate(coords[i], true);
				if (pt1 != null && pt2 != null) {
               				if (pt1.isEqual(pt2)) {
						continue;
					}
					OPoint3D pix1 = getPixel(vp, pt1);
					if (pix1 == null) {
						continue;
					}
					OPoint3D pix2 = getPixel(vp, pt2);
					if (pix2 == null) {
						continue;
					}
					OPoint2D pix1n2 = pix1.to2D();
					OPoint2D pix2n2 = pix2.to2D();
					if (pix1n2.isEqual(pix2n2)) {
						continue;
					}
					OLine2D line = new OLine2D(pix1n2, pix2n2, false);
					OLine2D perp = line.getPerpendicular(pix1n2);
					OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
					OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
					OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
					OLine2D perp2 = line.getPerpendicular(pix2n2);
					OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
					OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
					OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
					SPath path = new SPath(CoordinateModel.CM_2D);
                                	path.moveTo(pt1n2l.getCoordinate());
					path.lineTo(pt1n2lp.getCoordinate());
					path.lineTo(pt2n2lp.getCoordinate());
					path.lineTo(pt2n2l.getCoordinate());
					path.close();
					if (AreaContains.contains(path, evt.getX(), evt.getY())) {
						// The new measurement is created at the mouse pixel, not at a projection
						// onto the segment.
						ViewerMeasurement vm = MeasureFunction3D.createMeasurement(measureManager, mapViewer, evt.getX(), evt.getY(), true, true);
						if (vm == null) {
							Message.printWarning("DrawUtil", "Unable to create a viewer measurement");
							return null;
						}
						// A measurement at exactly the same pixel as an existing one is refused,
						// and nothing is inserted.
						boolean existing = existingMeasurement(measureManager, mapViewer, vm);
						if (existing) {
							Message.printWarning("DrawUtil", "Viewer measurement already available");
							return null;
						}
						OPoint3D position = vm.getWorldPosition();
						if (position == null) {
							Message.printWarning("DrawUtil", "Unable to get position");
							return null;
						}
						// The position is in the measurement's viewer CRS. insertPointIntoObject
						// converts it to crsCode.
						return insertPointIntoObject(i, so, crsCode, position, vm.getViewer().getViewCRS(), lineWithTool);
					}
				}
			}
			else {
                            	OPoint3D pt1 = OPoint3D.fromCoordinate(coords[i], true);
		    		OPoint3D pt2 = OPoint3D.fromCoordinate(coords[i + 1], true);
				if (pt1 != null && pt2 != null) {
               				if (pt1.isEqual(pt2)) {
						continue;
					}
					OPoint3D pix1 = getPixel(vp, pt1);
					if (pix1 == null) {
						continue;
					}
					OPoint3D pix2 = getPixel(vp, pt2);
					if (pix2 == null) {
						continue;
					}
					OPoint2D pix1n2 = pix1.to2D();
					OPoint2D pix2n2 = pix2.to2D();
					if (pix1n2.isEqual(pix2n2)) {
						continue;
					}
					OLine2D line = new OLine2D(pix1n2, pix2n2, false);
					OLine2D perp = line.getPerpendicular(pix1n2);
					OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
					OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
					OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
					OLine2D perp2 = line.getPerpendicular(pix2n2);
					OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
					OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
					OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
					SPath path = new SPath(CoordinateModel.CM_2D);
                                	path.moveTo(pt1n2l.getCoordinate());
					path.lineTo(pt1n2lp.getCoordinate());
					path.lineTo(pt2n2lp.getCoordinate());
					path.lineTo(pt2n2l.getCoordinate());
					path.close();
					if (AreaContains.contains(path, evt.getX(), evt.getY())) {
						ViewerMeasurement vm = MeasureFunction3D.createMeasurement(measureManager, mapViewer, evt.getX(), evt.getY(), true, true);
						if (vm == null) {
							Message.printWarning("DrawUtil", "Unable to create a viewer measurement");
							return null;
						}
						boolean existing = existingMeasurement(measureManager, mapViewer, vm);
						if (existing) {
							Message.printWarning("DrawUtil", "Viewer measurement already available");
							return null;
						}
						OPoint3D position = vm.getWorldPosition();
						if (position == null) {
							Message.printWarning("DrawUtil", "Unable to get position");
							return null;
						}
						return insertPointIntoObject(i, so, crsCode, position, vm.getViewer().getViewCRS(), lineWithTool);
					}
				}
                        }
		}
		return null;
	}

	/**
	 * Return the answer to the question : " A segment between two measurements is under the mouse Point ?" when creating a MultiPoint
	 * @param measurements ViewerMeasurement[]
	 * @param viewComponent ViewerComponent
	 * @param evt MouseEvent
	 * @return boolean
	 */
	public static boolean aboveLineSegmentWhenDrawing(ViewerMeasurement[] measurements, ViewerComponent viewComponent, MouseEvent evt) {
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		String crsCoordinateSPath = vp.getCRS();
		for (int i = 0; i < measurements.length; i++) {
			if (i >= measurements.length - 1) {
				return false;
			}
			ViewerMeasurement measurement = measurements[i];
			ViewerMeasurement measurementSuivant = measurements[i + 1];
			OPoint3D index1 = measurement.getWorldPosition();
			OPoint3D index2 = null;
			if (index1 == null) {
				continue;
			}
			index1 = CRSTransform.transformPoint(index1, measurement.getViewer().getViewCRS(), crsCoordinateSPath);
			index2 = measurementSuivant.getWorldPosition();
			if (index2 == null) {
				continue;
			}
			index2 = CRSTransform.transformPoint(index2, measurementSuivant.getViewer().getViewCRS(), crsCoordinateSPath);
                        OPoint3D pt1 = index1;
                        OPoint3D pt2 = index2;
			if (pt1 != null && pt2 != null) {
				OPoint3D pix1 = getPixel(vp, pt1);
				if (pix1 == null) {
					continue;
				}
				OPoint3D pix2 = getPixel(vp, pt2);
				if (pix2 == null) {
					continue;
				}
				OPoint2D pix1n2 = pix1.to2D();
				OPoint2D pix2n2 = pix2.to2D();
				if (pix1n2.isEqual(pix2n2)) {
					continue;
				}
				OLine2D line = new OLine2D(pix1n2, pix2n2, false);
				OLine2D perp = line.getPerpendicular(pix1n2);
				OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
				OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
				OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
				OLine2D perp2 = line.getPerpendicular(pix2n2);
				OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
				OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
				OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
				SPath path = new SPath(CoordinateModel.CM_2D);
                                path.moveTo(pt1n2l.getCoordinate());
				path.lineTo(pt1n2lp.getCoordinate());
				path.lineTo(pt2n2lp.getCoordinate());
				path.lineTo(pt2n2l.getCoordinate());
				path.close();
				if (AreaContains.contains(path, evt.getX(), evt.getY())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return the new measurements with an added ViewerMeasurement
	 * @param measurements ViewerMeasurement[]
	 * @param measureManager MeasureManager
	 * @param mapViewer MapViewer
	 * @param evt MouseEvent
	 * @return boolean
	 */
	public static boolean addPointWhenAboveLineSegmentWhenDrawing(ViewerMeasurement[] measurements, MeasureManager measureManager, MapViewer mapViewer, MouseEvent evt) {
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		String crsCoordinateSPath = vp.getCRS();
		for (int i = 0; i < measurements.length; i++) {
			// Only segments between consecutive measurements are tested, and there is no closing
			// segment. Fewer than two measurements always give false.
			if (i >= measurements.length - 1) {
				return false;
			}
			ViewerMeasurement measurement = measurements[i];
			ViewerMeasurement measurementSuivant = measurements[i + 1];
			OPoint3D index1 = measurement.getWorldPosition();
			OPoint3D index2 = null;
			if (index1 == null) {
				continue;
			}
			// World positions are held in each measurement's own viewer CRS. They must be brought
			// into the display CRS before projecting to pixels.
			index1 = CRSTransform.transformPoint(index1, measurement.getViewer().getViewCRS(), crsCoordinateSPath);
			index2 = measurementSuivant.getWorldPosition();
			if (index2 == null) {
				continue;
			}
			index2 = CRSTransform.transformPoint(index2, measurementSuivant.getViewer().getViewCRS(), crsCoordinateSPath);
                        OPoint3D pt1 = index1;
                        OPoint3D pt2 = index2;
			if (pt1 != null && pt2 != null) {
				OPoint3D pix1 = getPixel(vp, pt1);
				if (pix1 == null) {
					continue;
				}
				OPoint3D pix2 = getPixel(vp, pt2);
				if (pix2 == null) {
					continue;
				}
				OPoint2D pix1n2 = pix1.to2D();
				OPoint2D pix2n2 = pix2.to2D();
				if (pix1n2.isEqual(pix2n2)) {
					continue;
				}
				OLine2D line = new OLine2D(pix1n2, pix2n2, false);
				OLine2D perp = line.getPerpendicular(pix1n2);
				OLine2D line1 = new OLine2D(pix1n2, perp.getPoint1(), false);
				OPoint2D pt1n2l = line1.getPointAtDistance(2.0);
				OPoint2D pt1n2lp = line1.getPointAtDistance(-2.0);
				OLine2D perp2 = line.getPerpendicular(pix2n2);
				OLine2D line2 = new OLine2D(pix2n2, perp2.getPoint1(), false);
				OPoint2D pt2n2l = line2.getPointAtDistance(2.0);
				OPoint2D pt2n2lp = line2.getPointAtDistance(-2.0);
				SPath path = new SPath(CoordinateModel.CM_2D);
                                path.moveTo(pt1n2l.getCoordinate());
				path.lineTo(pt1n2lp.getCoordinate());
				path.lineTo(pt2n2lp.getCoordinate());
				path.lineTo(pt2n2l.getCoordinate());
				path.close();
				if (AreaContains.contains(path, evt.getX(), evt.getY())) {
					ViewerMeasurement vm = MeasureFunction3D.createMeasurement(measureManager, mapViewer, evt.getX(), evt.getY(), true, true);
					if (vm == null) {
						Message.printWarning("DrawUtil", "Unable to create a viewer measurement");
						return false;
					}
					boolean existing = existingMeasurement(measureManager, mapViewer, vm);
					if (existing) {
						Message.printWarning("DrawUtil", "Viewer measurement already available");
						return false;
					}
					// The new measurement goes right after measurement i, between the two ends of
					// the hit segment. The manager's whole list is then replaced.
					List <ViewerMeasurement> measurementsList = new ArrayList<>();
					for (int j = 0; j < measurements.length; j++) {
						measurementsList.add(measurements[j]);
						if (j == i) {
							measurementsList.add(vm);
						}
					}
					measureManager.setViewerMeasurements(measurementsList);
					return true;
				}
			}
		}
		return false;
	}
	
	// PointMeasurement
	
	/**
	 * Return if a ViewerMeasurement exists
	 * @param measureManager MeasureManager
	 * @param mapViewer MapViewer
	 * @param newMeasure ViewerMeasurement
	 * @return boolean
	 */
	public static boolean existingMeasurement(MeasureManager measureManager, MapViewer mapViewer, ViewerMeasurement newMeasure) {
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewerMeasurement[] measurements = measureManager.getViewerMeasurements(viewComponent);
		for (int i = 0; i < measurements.length; i++) {
			ViewerMeasurement vm = measurements[i];
			OPoint3D pixel = vm.getPixel();
			// Duplicates are found by exact pixel equality only, so a measurement one pixel away
			// counts as new. Every stored measurement must have a non-null pixel.
			if (pixel.isEqual(newMeasure.getPixel())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return the OPoint3D position of a PointMeasurement in a CRS of code crsCode
	 * @param pm PointMeasurement
	 * @param crsCode String
	 * @return OPoint3D
	 */
	public static OPoint3D getWorldPosition(PointMeasurement pm, String crsCode) {
		OPoint3D posn = OPoint3D.create();
		OPoint3D posn2 = OPoint3D.create();
		// The second position filled by getPosition is dropped. A failed lookup gives null.
		boolean test = pm.getPosition(crsCode, posn, posn2);
		if (test) {
			return posn;
		}
		return null;
	}

	/**
	 * Return the OPoint3D list of positions of a list of PointMeasurement in a CRS of code crsCode
	 * @param pointMeasurements PointMeasurement[]
	 * @param crsCode String
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> getWorldPositions(PointMeasurement[] pointMeasurements, String crsCode) {
		ArrayList <OPoint3D> poss = new ArrayList<>();
		for (int i = 0; i < pointMeasurements.length; i++) {
			PointMeasurement pointMeasure = pointMeasurements[i];
			OPoint3D pos = getWorldPosition(pointMeasure, crsCode);
			// Failed positions are dropped, so list indices can differ from array indices.
			if (pos != null) {
				poss.add(pos);
			}
		}
		return poss;
	}

	/**
	 * Return the OPoint3D list of positions of a list of PointMeasurement in a CRS of code crsCode
	 * @param pointMeasurements PointMeasurement[]
	 * @param crsCode String
	 * @param pointLast OPoint3D
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> getWorldPositions2(PointMeasurement[] pointMeasurements, String crsCode, OPoint3D pointLast) {
		ArrayList <OPoint3D> poss = new ArrayList<>();
		for (int i = 0; i < pointMeasurements.length; i++) {
			PointMeasurement pointMeasure = pointMeasurements[i];
			OPoint3D pos = getWorldPosition(pointMeasure, crsCode);
			if (pos != null) {
				poss.add(pos);
			}
		}
		if (pointLast != null) {
			poss.add(pointLast);
		}
		return poss;
	}

	/**
	 * Return the OPoint3D list of positions of a SpatialObject
	 * @param so SpatialObject
	 * @return ArrayList
	 */
	public static ArrayList <OPoint3D> getWorldPositionsFromSpatialObject(SpatialObject so) {
		Coordinate[] coords = so.listCoordinates();
		ArrayList <OPoint3D> poss = new ArrayList<>();
		for (int i = 0; i < coords.length; i++) {
			Coordinate pointMeasure = coords[i];
			poss.add(OPoint3D.fromCoordinate(pointMeasure, true));
		}
		return poss;
	}
	
	/**
	 * Return the OPoint3D pixel position from a world position
	 * @param vp ViewProjection
	 * @param pos OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getPixel(ViewProjection vp, OPoint3D pos) {
		if (pos == null) {
			return null;
		}
		if (vp == null) {
			return null;
		}
		OPoint3D pixel = OPoint3D.create();
		// worldToPixel receives a copy, never pos itself. A null pos or vp, or a failed
		// projection, gives null.
		boolean test = vp.worldToPixel(pos.copy(true), pixel);
		if (test) {
			return pixel;
		}
		return null;
	}
	
	// Transformation

	/**
	 * Return if a rectangle contains one OPoint3D
	 * @param rect Rectangle
	 * @param pos OPoint3D
	 * @return boolean
	 */
	public static boolean inside(Rectangle rect, OPoint3D pos) {
		if (pos == null) {
			return false;
		}
		// Casting to int truncates toward zero, so x = -0.5 becomes 0 and would pass this first
		// test against a rectangle that starts at 0. The three checks below also test the point
		// shifted one pixel left, up, and both, and (int)(-1.5) is -1, which rejects it. A point
		// counts as inside only when its own cell and the cells to its left, above it and
		// above-left all lie in rect.
		if (!rect.contains((int)pos.getX(), (int) pos.getY())) {
			return false;
		}
		if (!rect.contains((int)(pos.getX() - 1.0), (int) pos.getY())) {
			return false;
		}
		if (!rect.contains((int) pos.getX(), (int) (pos.getY() - 1.0))) {
			return false;
		}
		if (!rect.contains((int) (pos.getX() - 1.0), (int) (pos.getY() - 1.0))) {
			return false;
		}
		return true;
	}
	
	// Contains Area
	
	/**
	 * Return if a SpatialBounds contains one position
	 * @param sb SpatialBounds
	 * @param pos OPoint3D
	 * @return boolean
	 */
	public static boolean insideBounds(SpatialBounds sb, OPoint3D pos) {
		if (sb == null) {
			return false;
		}
		if (pos == null) {
			return false;
		}
		// Only X and Y are compared; Z is ignored.
		return sb.containsPoint2D(pos.to2D());
	}

	/**
	 * Return if a rectangle contains one position of a SpatialObject
	 * @param rect Rectangle
	 * @param so SpatialObject
	 * @return boolean
	 */
	public static boolean insideSpatialObject(Rectangle rect, SpatialObject so) {
		if (so == null) {
			return false;
		}
		// The result is true as soon as one vertex lies in rect. An object whose edges cross rect
		// with no vertex inside gives false.
		if (so instanceof SpatialPoint) {
			SpatialPoint multi = (SpatialPoint) so;
			CoordinateIterator iter = multi.getCoordinateIterator();
			while (iter.hasNext()) {
				Coordinate coord = iter.next();
				if (rect.contains(coord.getX(), coord.getY())) {
					return true;
				}
			}
		}
		else {
			SPath spath = so.getPath();
			if (spath == null) {
				return false;
			}
			CoordinateIterator iter = spath.getCoordinateIterator();
			while (iter.hasNext()) {
				Coordinate coord = iter.next();
				if (rect.contains(coord.getX(), coord.getY())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return if a SpatialBounds contains one position of a SpatialObject
	 * @param extent SpatialBounds
	 * @param so SpatialObject
	 * @return boolean
	 */
	public static boolean insideSpatialObject2(SpatialBounds extent, SpatialObject so) {
		if (extent == null) {
			return false;
		}
		if (so == null) {
			return false;
		}
		if (so instanceof SpatialPoint) {
			SpatialPoint multi = (SpatialPoint) so;
			CoordinateIterator iter = multi.getCoordinateIterator();
			while (iter.hasNext()) {
				Coordinate coord = iter.next();
				// This is the same vertex-only test as insideSpatialObject, done in 2D against the
				// bounds.
				if (extent.contains2D(coord)) {
					return true;
				}
			}
		}
		else {
			SPath spath = so.getPath();
			if (spath == null) {
				return false;
			}
			CoordinateIterator iter = spath.getCoordinateIterator();
			while (iter.hasNext()) {
				Coordinate coord = iter.next();
				if (extent.contains2D(coord)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return the Point2D position from a OPoint3D and an affineTransform
	 * @param pt OPoint3D
	 * @param affineTransform AffineTransform
	 * @return Point2D.Double
	 */
	public static Point2D.Double transformPosition(OPoint3D pt, AffineTransform affineTransform) {
		Point2D.Double evt = new Point2D.Double(0.0, 0.0);
		evt.x = pt.getX();
		evt.y = pt.getY();
		// AffineTransform accepts the same point as source and destination, so the point is
		// transformed in place.
		affineTransform.transform(evt, evt);
		return evt;
	}

	/**
	 * Return the Point2D position from a Position Coordinate and an affineTransform
	 * @param pr Coordinate
	 * @param affineTransform AffineTransform
	 * @return Point2D.Double
	 */
	public static Point2D.Double transformCoordinate(Coordinate pr, AffineTransform affineTransform) {
		Point2D.Double evt = new Point2D.Double(0.0, 0.0);
		evt.x = pr.getX();
		evt.y = pr.getY();
		affineTransform.transform(evt, evt);
		return evt;
	}

	/**
	 * Return a copy of the SPath transformed by the affine transform
	 * @param spath SPath
	 * @param affineTransform AffineTransform
	 * @return SPath
	 */
	public static SPath transformSPath(SPath spath, AffineTransform affineTransform) {
		if (spath == null) {
			return null;
		}
		// The transform is applied to a copy, leaving the caller's path as it was.
		SPath spathCopy = spath.copy(true);
		spathCopy.transformAffine(affineTransform);
		return spathCopy;
	}
	
	// Lines
	
	/**
	 * Return the Line3D from a pixel position
	 * @param vp ViewProjection
	 * @param evt OPoint3D
	 * @return OLine3D
	 */
	public static OLine3D getLineRayFromPixel(ViewProjection vp, OPoint3D evt) {
		OLine3D lineRay = OLine3D.create();
		vp.pixelToWorld(evt.getX(), evt.getY(), lineRay);
		return lineRay;
	}
	
	/**
	 * Return the Line3D from a mouse Point
	 * @param vp ViewProjection
	 * @param evt Point
	 * @return OLine3D
	 */
	public static OLine3D getLineRayPoint(ViewProjection vp, Point evt) {
		OLine3D lineRay = OLine3D.create();
		vp.pixelToWorld(evt.getX(), evt.getY(), lineRay);
		return lineRay;
	}

	/**
	 * Return a first approximation position from a ViewerMeasurement
	 * @param vm ViewerMeasurement
	 * @return OPoint3D
	 */
	public static OPoint3D getWorldPositionApproximation(ViewerMeasurement vm) {
		OLine3D lineRay = getLineRayFromPixel(vm.getProjection(), vm.getPixel());
		// This is the second point of the pick ray through the measurement's pixel, not an
		// intersection with any surface.
		return lineRay.getPoint1();
	}

	/**
	 * Return the Point3D position from a mouse Point
	 * @param measureManager MeasureManager
	 * @param vp ViewProjection
	 * @param position OPoint3D
	 * @param evt Point
	 * @return OPoint3D
	 */
	public static OPoint3D getIntersectionPoint(MeasureManager measureManager, ViewProjection vp, OPoint3D position, Point evt) {
		double distance_Start_End = measureManager.getDistanceTriangulationLines();
		OPoint3D position3 = new OPoint3D(position.getX(), position.getY(), position.getZ() + distance_Start_End, false);
		OLine3D measureLinePoints = new OLine3D(position, position3, false);
		OPoint3D positionApproximation = measureLinePoints.getIntersectionPoint(getLineRayPoint(vp, evt));
		return positionApproximation;		
	}

	/**
	 * Return the Point3D position from a ViewerMeasurement
	 * @param measureManager MeasureManager
	 * @param vp ViewProjection
	 * @param position OPoint3D
	 * @param vm ViewerMeasurement
	 * @return OPoint3D
	 */
	public static OPoint3D getIntersectionPointWithViewerMeasurement(MeasureManager measureManager, ViewProjection vp, OPoint3D position, ViewerMeasurement vm) {
		double distance_Start_End = measureManager.getDistanceTriangulationLines();
		OPoint3D position3 = new OPoint3D(position.getX(), position.getY(), position.getZ() + distance_Start_End, false);
		OLine3D measureLinePoints = new OLine3D(position, position3, false);
		OLine3D line = DrawUtil.getLineRayFromPixel(vp, vm.getPixel());
		OPoint3D positionApproximation = measureLinePoints.getIntersectionPoint(line);
		return positionApproximation;		
	}
	
	/**
	 * Return the Point3D position from a ViewerMeasurement
	 * @param measureManager MeasureManager
	 * @param vp ViewProjection
	 * @param position OPoint3D
	 * @param vm ViewerMeasurement
	 * @param pos OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getIntersectionPointWithViewerMeasurement2(MeasureManager measureManager, ViewProjection vp, OPoint3D position, ViewerMeasurement vm, OPoint3D pos) {
		double distance_Start_End = measureManager.getDistanceTriangulationLines();
		OPoint3D position3 = new OPoint3D(position.getX(), position.getY(), position.getZ() + distance_Start_End, false);
		OLine3D measureLinePoints = new OLine3D(position, position3, false);
		OLine3D line = DrawUtil.getLineRayFromPixel(vp, vm.getPixel());
		// This ray runs from the origin of the measurement's pick ray through pos, not through the
		// pixel.
		OLine3D line2 = OLine3D.fromPoints(line.getPoint0(), pos);
		OPoint3D positionApproximation = measureLinePoints.getIntersectionPoint(line2);
		return positionApproximation;		
	}
	
	/**
	 * Return the ViewerMeasurement
	 * @param measureManager MeasureManager
	 * @param mapViewer MapViewer
	 * @param evt Point
	 * @return ViewerMeasurement
	 */
	public static ViewerMeasurement getViewerMeasurementWhenGroundMeasurements(MeasureManager measureManager, MapViewer mapViewer, Point evt) {
		ViewerMeasurement viewerMeasurementLast = measureManager.getLastViewerMeasurement();
		if (viewerMeasurementLast == null) {
			return null;
		}
		OPoint3D position = viewerMeasurementLast.getWorldPosition();
		if (position == null) {
			return null;
		}
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewerMeasurement[] vms = measureManager.getViewerMeasurements(viewComponent);
		// Besides a last measurement with a world position, the manager must hold at least one
		// measurement for this view component.
		if (vms.length == 0) {
			return null;
		}
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		OPoint3D posn1 = DrawUtil.getIntersectionPoint(measureManager, vp, position, evt);
		if (posn1 == null) {
			return null;
		}
		// The pixel keeps the mouse X and Y, with Z set to 0.
		OPoint3D pixel = new OPoint3D(evt.getX(), evt.getY(), 0.0, false);
		ViewerMeasurement vmj = new ViewerMeasurement(mapViewer, vp, pixel, posn1);
		return vmj;
	}
	
	/**
	 * Return the ViewerMeasurement of an OPoint3D
	 * @param measureManager MeasureManager
	 * @param mapViewer MapViewer
	 * @param evt Point
	 * @return ViewerMeasurement
	 */
	public static ViewerMeasurement getViewerMeasurementWhenGroundMeasurements2(MeasureManager measureManager, MapViewer mapViewer, Point evt) {
		List <PointMeasurement> pointMeasurements = measureManager.getPointMeasurementsList();
		// The point measurement list must not be empty. Its last entry is the reference.
		PointMeasurement pmRef = pointMeasurements.get(pointMeasurements.size() - 1);
		String crsCoord = mapViewer.getViewCRS();
		OPoint3D refPosition = OPoint3D.create();
		OPoint3D refPosition2 = OPoint3D.create();
		boolean found = pmRef.getPosition(crsCoord, refPosition, refPosition2);
		if (!found) {
			return null;
		}
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewProjection vp = viewComponent.getDisplayViewProjection();
		// The new world position lies where the mouse ray crosses the horizontal plane through the
		// reference.
		OPoint3D posn1 = getPlanePoint(refPosition, vp, evt);
		OPoint3D pixel = new OPoint3D(evt.getX(), evt.getY(), 0.0, false);
		ViewerMeasurement vmj = new ViewerMeasurement(mapViewer, vp, pixel, posn1);
		return vmj;
	}

	/**
	 * Fill the OPoint3D posts of a circle in a plane
	 * @param g OPlane3D
	 * @param position OPoint3D
	 * @param interZ double
	 * @param sides OPoint3D[]
	 */
	public static void createCircleInternal(OPlane3D g, OPoint3D position, double interZ, OPoint3D[] sides) {
		OPoint3D rad1 = g.getDirection1();
		rad1 = rad1.setLength(interZ);
		OPoint3D rad2 = g.getNormal();
		// rad3 = rad1 × normal lies in the plane and is perpendicular to rad1, so rad1 and rad3
		// together span the circle.
		OPoint3D rad3 = rad1.crossProduct(rad2);
		double angl = 0.0;
		// The sides array is filled in place, starting on rad1 at angle 0. With 64 sides the step
		// is 2π/64, about 0.098 rad or 5.625°. The first point is not repeated at the end.
		double interAngl = Math.PI * 2.0 / sides.length;
		for (int i = 0; i < sides.length; i++) {
			OPoint3D side = sides[i];
			double cx = Math.cos(angl);
			double cy = Math.sin(angl);
			double sidex = position.getX() + cx * rad1.getX() + cy * rad3.getX();
			double sidey = position.getY() + cx * rad1.getY() + cy * rad3.getY();
			double sidez = position.getZ() + cx * rad1.getZ() + cy * rad3.getZ();
			side.setX(sidex);
			side.setY(sidey);
			side.setZ(sidez);
			angl = angl + interAngl;
		}
	}
	
	/**
	 * Return the OPoint3D posts of a circle sector, approximated by putting side + 1 positions
	 * @param g OPlane3D
	 * @return OPoint3D[]
	 */
	public static OPoint3D[] createPieInternal(OPlane3D g) {
		ArrayList <OPoint3D> coords = new ArrayList<>();
		double intersection = g.getPoint0().getDistance(g.getPoint1());
		double intersection2 = g.getPoint0().getDistance(g.getPoint2());
		if (intersection > intersection2) {
			intersection = intersection2;
		}
		// The sector radius is a fifth of the shorter arm, so arms of 10 and 20 give 2.
		double intersection3 = intersection / 5.0;
		OPoint3D position = g.getPoint0();
		OPoint3D rad1 = g.getDirection2();
		rad1 = rad1.setLength(intersection3);
		OPoint3D rad2 = rad1.crossProduct(g.getNormal());
		double angl = 0.0;
		double interAngl = Math.PI * 2.0 / 64.0;
		double interAngl2 = OPoint3D.getAngle(g.getDirection1(), g.getDirection2());
		// A NaN angle between the directions gives an empty array.
		if (Double.isNaN(interAngl2)) {
			return coords.toArray(new OPoint3D[0]);
		}
		// The do/while always emits the angle-0 point, then one point every 2π/64 while the angle
		// is below the sector angle. The exact end angle is added afterwards when the steps did
		// not land on it.
		do { 
			OPoint3D side = OPoint3D.create();
			double cx = Math.cos(angl);
			double cy = Math.sin(angl);
			double sidex = position.getX() + cx * rad1.getX() + cy * rad2.getX();
			double sidey = position.getY() + cx * rad1.getY() + cy * rad2.getY();
			double sidez = position.getZ() + cx * rad1.getZ() + cy * rad2.getZ();
			side.setX(sidex);
			side.setY(sidey);
			side.setZ(sidez);
			coords.add(side);
			angl = angl + interAngl;
		}
		while (interAngl2 > angl);
		if (interAngl2 != angl) {
			OPoint3D side = OPoint3D.create();
			double cx = Math.cos(interAngl2);
			double cy = Math.sin(interAngl2);
			double sidex = position.getX() + cx * rad1.getX() + cy * rad2.getX();
			double sidey = position.getY() + cx * rad1.getY() + cy * rad2.getY();
			double sidez = position.getZ() + cx * rad1.getZ() + cy * rad2.getZ();
			side.setX(sidex);
			side.setY(sidey);
			side.setZ(sidez);
			coords.add(side);
		}
		return coords.toArray(new OPoint3D[0]);
	}

	/**
	 * Return the OPoint3D posts of an arc or a full circle, approximated by putting side + 1 positions
	 * @param g OPlane3D
	 * @param cercle boolean true for a full circle
	 * @return OPoint3D[]
	 */
	private static OPoint3D[] createArcPoints(OPlane3D g, boolean cercle) {
		ArrayList <OPoint3D> coords = new ArrayList<>();
		// The arc is centred on the plane's point0, with its radius set by the distance to point2.
		// The distance to point1 plays no part.
		double intersection2 = g.getPoint0().getDistance(g.getPoint2());
		double intersection = intersection2;
		double intersection3 = intersection;
		OPoint3D position = g.getPoint0();
		OPoint3D rad1 = g.getDirection2();
		rad1 = rad1.setLength(intersection3);
		OPoint3D rad2 = rad1.crossProduct(g.getNormal());
		double angl = 0.0;
		int divisions = 100;
		// The arc uses 100 steps per full turn, 3.6° each.
		double interAngl = Math.PI * 2.0 / divisions;
		double interAngl2 = OPoint3D.getAngle(g.getDirection1(), g.getDirection2());
		if (cercle) {
			// A full circle sweeps 2π, whatever the angle between the two directions.
			interAngl2 = Math.PI * 2.0;
		}
		if (Double.isNaN(interAngl2)) {
			return coords.toArray(new OPoint3D[0]);
		}
		do { 
			OPoint3D side = OPoint3D.create();
			double cx = Math.cos(angl);
			double cy = Math.sin(angl);
			double sidex = position.getX() + cx * rad1.getX() + cy * rad2.getX();
			double sidey = position.getY() + cx * rad1.getY() + cy * rad2.getY();
			double sidez = position.getZ() + cx * rad1.getZ() + cy * rad2.getZ();
			side.setX(sidex);
			side.setY(sidey);
			side.setZ(sidez);
			coords.add(side);
			angl = angl + interAngl;
		}
		while (interAngl2 > angl);
		if (interAngl2 != angl) {
			OPoint3D side = OPoint3D.create();
			double cx = Math.cos(interAngl2);
			double cy = Math.sin(interAngl2);
			double sidex = position.getX() + cx * rad1.getX() + cy * rad2.getX();
			double sidey = position.getY() + cx * rad1.getY() + cy * rad2.getY();
			double sidez = position.getZ() + cx * rad1.getZ() + cy * rad2.getZ();
			side.setX(sidex);
			side.setY(sidey);
			side.setZ(sidez);
			coords.add(side);
		}
		return coords.toArray(new OPoint3D[0]);
	}

	/**
	 * Return a horizontal circle SpatialArea at the given ground height
	 * @param centre OPoint3D
	 * @param interZ double
	 * @param zGround double
	 * @return SpatialArea
	 */
	public static SpatialArea createCircleAreaHorizontal(OPoint3D centre, double interZ, double zGround) {
		if (centre == null) {
			return null;
		}
		int sides = 64;
		OPoint3D[] coords = new OPoint3D[sides];
		for (int i = 0; i < sides; i++) {
			coords[i] = OPoint3D.create();
		}
		OPoint3D zRef = OPoint3D.UNIT_Z;
		OPlane3D g = OPlane3D.create(centre, zRef);
		createCircleInternal(g, centre, interZ, coords);
		SPart spart = new SPart(CoordinateModel.CM_3D);
		for (int i = 0; i < sides; i++) {
			OPoint3D pos = coords[i];
			Coord3dDouble coord = pos.getCoordinate();
			// Every vertex takes zGround as its Z, so the circle lies flat at ground height
			// regardless of the centre's Z.
			Coord3dDouble coord2 = new Coord3dDouble(coord.getX(), coord.getY(), zGround);
			if (i == 0) {
				spart.moveTo(coord2);
			}
			else {
				spart.lineTo(coord2);
			}
		}
		spart.close();
		SPath spath = SPath.fromPart(spart);
		SpatialArea sa = new SpatialArea(spath);
		return sa;
	}

	/**
	 * Return a SpatialArea approximated by putting side + 1 positions, of a vertical circle, from two points
	 * @param centreCercle OPoint3D
	 * @param positionEcran OPoint3D
	 * @return SpatialArea
	 */
        public static SpatialArea createCircleAreaVertical(OPoint3D centreCercle, OPoint3D positionEcran) {
		if (centreCercle == null) {
			return null;
		}
		if (positionEcran == null) {
			return null;
		}
		// Coinciding points give a zero radius, so null is returned.
		if (centreCercle.isEqual(positionEcran)) {
			return null;
		}
		int sides = 64;
		OPoint3D[] coords = new OPoint3D[sides];
		for (int i = 0; i < sides; i++) {
			coords[i] = OPoint3D.create();
		}
		double radius = centreCercle.getDistance(positionEcran);
		OPlane3D g = OPlane3D.createVertical(centreCercle, positionEcran);
		createCircleInternal(g, centreCercle, radius, coords);
		SPart spart = new SPart(CoordinateModel.CM_3D);
		for (int i = 0; i < sides; i++) {
			OPoint3D pos = coords[i];
			Coord3dDouble coord = pos.getCoordinate();
			if (i == 0) {
				spart.moveTo(coord);
			}
			else {
				spart.lineTo(coord);
			}
		}
		spart.close();
		SPath spath = SPath.fromPart(spart);
		SpatialArea sa =  new SpatialArea(spath);
		return sa;
	}

	/**
	 * Return a SpatialLine approximated by putting side + 1 positions, of an arc, from 3 points
	 * @param position1 OPoint3D
	 * @param position2 OPoint3D
	 * @param position3 OPoint3D
	 * @return SpatialLine
	 */
	public static SpatialLine createArcLine(OPoint3D position1, OPoint3D position2, OPoint3D position3) {
		OPlane3D g = OPlane3D.fromCoordinates(position1.getCoordinate(), position2.getCoordinate(), position3.getCoordinate());
		OPoint3D[] coords = createArcPoints(g, false);
		if (coords != null) {
			SPart spart = new SPart(CoordinateModel.CM_3D);
			for (int i = 0; i < coords.length; i++) {
				OPoint3D pos = coords[i];
				Coord3dDouble coord = pos.getCoordinate();
				if (i == 0) {
					spart.moveTo(coord);
				}
				else {
					spart.lineTo(coord);
				}
			}
			SPath spath = SPath.fromPart(spart);
			SpatialLine sl = new SpatialLine(spath);
			return sl;
		}
		return null;
	}

	/**
	 * Return a SpatialArea approximated by putting side + 1 positions, of a circle, from 3 points
	 * @param position1 OPoint3D
	 * @param position2 OPoint3D
	 * @param position3 OPoint3D
	 * @return SpatialArea
	 */
	public static SpatialArea createCircleArea(OPoint3D position1, OPoint3D position2, OPoint3D position3) {
		OPlane3D g = OPlane3D.fromCoordinates(position1.getCoordinate(), position2.getCoordinate(), position3.getCoordinate());
		OPoint3D[] coords = createArcPoints(g, true);
		if (coords != null) {
			SPart spart = new SPart(CoordinateModel.CM_3D);
			for (int i = 0; i < coords.length; i++) {
				OPoint3D pos = coords[i];
				Coord3dDouble coord = pos.getCoordinate();
				if (i == 0) {
					spart.moveTo(coord);
				}
				else {
					spart.lineTo(coord);
				}
			}
			spart.close();
			SPath spath = SPath.fromPart(spart);
			SpatialArea sl = new SpatialArea(spath);
			return sl;
		}
		return null;
	}

	/**
	 * Return the OPoint3D circle center from 3 points in the XY plane
	 * @param extremite1 OPoint3D
	 * @param centre OPoint3D
	 * @param extremite2 OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getCircleCenterXY(OPoint3D extremite1, OPoint3D centre, OPoint3D extremite2) {
		double a = centre.getY() - extremite1.getY();
		double b = centre.getX() - extremite1.getX();
		double c = extremite2.getY() - centre.getY();
		double d = extremite2.getX() - centre.getX();
		OPoint3D barycenter = OPoint3D.create();
		// m1 and m2 are the slopes of the chords extremite1→centre and centre→extremite2, and the
		// centre is where their perpendicular bisectors meet. A vertical chord (b or d zero), a
		// horizontal first chord (m1 zero) or collinear points (m1 = m2) give infinite or NaN
		// values. Example: (0,0), (1,1), (2,0) give m1 = 1, m2 = -1 and the centre (1,0), which is
		// at distance 1 from all three.
		double m1 = a / b;
		double m2 = c / d;
		barycenter.setX(((m1 * m2 * (extremite1.getY() - extremite2.getY())) + (m2 * (extremite1.getX() + centre.getX())) - (m1 * (centre.getX() + extremite2.getX()))) / (2.0 * (m2 - m1)));
		barycenter.setY(-1.0 * (barycenter.getX() - ((extremite1.getX() + centre.getX()) / 2.0)) / m1 + (extremite1.getY() + centre.getY()) / 2.0);
		// Z is copied from extremite1; the Z values of the other two points are ignored.
		barycenter.setZ(extremite1.getZ());
		return barycenter;
	}

	/**
	 * Return the OPoint3D circle center from 3 points in the XYZ space
	 * @param position1 OPoint3D
	 * @param position2 OPoint3D
	 * @param position3 OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getCircleCenterXYZ(OPoint3D position1, OPoint3D position2, OPoint3D position3) {
		double xd = position2.getX() - position1.getX();
		double yd = position2.getY() - position1.getY();
		double zd = position2.getZ() - position1.getZ();
		double xe = position3.getX() - position1.getX();
		double ye = position3.getY() - position1.getY();
		double ze = position3.getZ() - position1.getZ();
		double squares13 = position1.getX() * position1.getX() - position3.getX() * position3.getX() + position1.getY() * position1.getY() - position3.getY() * position3.getY()
				+ position1.getZ() * position1.getZ() - position3.getZ() * position3.getZ();
		double squares12 = position1.getX() * position1.getX() - position2.getX() * position2.getX() + position1.getY() * position1.getY() - position2.getY() * position2.getY()
				+ position1.getZ() * position1.getZ() - position2.getZ() * position2.getZ();
		// Normal of the plane through the 3 points
		double normalX = yd * ze - zd * ye;
		double normalY = xd * ze - zd * xe;
		double normalZ = xd * ye - yd * xe;
		// Center expressed as a linear function of its Z
		double yPerZ = -(ze - zd * xe / xd) / (ye - yd * xe / xd);
		double yConst = -(squares13 - xe / xd * squares12) / (2.0 * (ye - yd * xe / xd));
		double xPerZ = -(yPerZ * yd + zd) / xd;
		double xConst = -(yConst * 2.0 * yd + squares12) / (xd * 2.0);
		OPoint3D pos = OPoint3D.create();
		double z = -((xConst - position1.getX()) * normalX - (yConst - position1.getY()) * normalY - position1.getZ() * normalZ) / (xPerZ * normalX - yPerZ * normalY + normalZ);
		pos.setZ(z);
		pos.setX(xPerZ * z + xConst);
		pos.setY(yPerZ * z + yConst);
		return pos;
	}
	
	/**
	 * Return a SpatialLine between the center and the first coordinate of a SpatialObject
	 * @param so SpatialObject
	 * @return SpatialLine
	 */
	public static SpatialLine getRadiusLine(SpatialObject so) {
		if (so == null) {
			return null;
		}
		SpatialBounds soBounds = so.getBounds();
		// The line starts at the centre of the bounds, not at a computed circle centre.
		Coord3dDouble coordMoyen = soBounds.getCenter3D();
		SPath factory2 = so.getPath();
		Coordinate[] sides = factory2.listCoordinates();
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(coordMoyen);
		spath1.lineTo(sides[0]);
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	/**
	 * Return a SpatialLine between the center and the middle coordinate of a SpatialObject
	 * @param so SpatialObject
	 * @return SpatialLine
	 */
	public static SpatialLine getRadiusLine2(SpatialObject so) {
		if (so == null) {
			return null;
		}
		SpatialBounds soBounds = so.getBounds();
		Coord3dDouble coordMoyen = soBounds.getCenter3D();
		SPath factory2 = so.getPath();
		Coordinate[] sides = factory2.listCoordinates();
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(coordMoyen);
		// sides.length / 2 is integer division, so 64 coordinates pick index 32 and 65 pick index
		// 32 as well.
		spath1.lineTo(sides[sides.length / 2]);
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	// Construction Objets 3D

	/**
	 * Return a SpatialLine from a list of OPoint3D
	 * @param position ArrayList
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLineFromPoints(ArrayList <OPoint3D> position) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		for (int i = 0; i < position.size(); i++) {
			OPoint3D position1 = position.get(i);
			if (i == 0) {
				spath1.moveTo(position1.getCoordinate());
			}
			else {
				spath1.lineTo(position1.getCoordinate());
			}
		}
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}

	/**
	 * Return a SpatialLine from 2 OPoint3D
	 * @param position1 OPoint3D
	 * @param position2 OPoint3D
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLineFromPointPair(OPoint3D position1, OPoint3D position2) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(position1.getCoordinate());
		spath1.lineTo(position2.getCoordinate());
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	/**
	 * Return a SpatialLine from 2 Coordinate
	 * @param position1 Coordinate
	 * @param position2 Coordinate
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLineFromCoordinatePair(Coordinate position1, Coordinate position2) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(position1);
		spath1.lineTo(position2);
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	/**
	 * Return a SpatialLine from 2 points
	 * @param ol OLine3D
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLineFromOLine3D(OLine3D ol) {
		OPoint3D position1 = ol.getPoint0();
		OPoint3D position2 = ol.getPoint1();
		SpatialLine sl = createSpatialLineFromPointPair(position1, position2);
		return sl;
	}
	
	/**
	 * Return a closed SpatialArea from an SPath of a SpatialOject 
	 * @param spatArea SpatialObject
	 * @return SpatialArea
	 */
	public static SpatialArea checkSpatialArea(SpatialObject spatArea) {
		SPath SPath1 = spatArea.getPath();
		SPath spath2 = SPath1;
		boolean isClosed = false;
		SPart[] parts = SPath1.listParts();
		for (int i = 0; i < parts.length; i++) {
			SPart spart1 = parts[i];
			Object segmentRang = spart1.getEndSegment();
			if (segmentRang instanceof SegmentClose) {
				isClosed = true;
				break;
			}
		}
		// An open path is rebuilt as one closed part from all its coordinates except the last,
		// which is replaced by close(). This matches a path whose last coordinate repeats the
		// first. Example: (0,0), (1,0), (1,1), (0,0) becomes the ring (0,0), (1,0), (1,1). All
		// parts are flattened into that single part.
		if (!isClosed) {
			SPath spath1 = new SPath(CoordinateModel.CM_3D);
			Coordinate[] sides = spath2.listCoordinates();
			for (int i = 0; i < sides.length; i++) {
				if (i < sides.length - 1) {
					Coordinate position1 = sides[i];
					if (i == 0) {
						// Coordinates are copied, so the rebuilt area holds its own coordinate
						// objects.
						spath1.moveTo(position1.copy());
					}
					else {
						spath1.lineTo(position1.copy());
					}
				}
				else {
					spath1.close();
				}
			}
			SpatialArea sa = new SpatialArea(spath1);
			return sa;
		}
		// A path with any closed part is returned unchanged. The object must then already be a
		// SpatialArea, or the cast throws ClassCastException.
		return (SpatialArea) spatArea;
	}
	
	/**
	 * Return a SpatialArea from a list of OPoint3D
	 * @param position ArrayList
	 * @return SpatialArea
	 */
	public static SpatialArea createSpatialArea(ArrayList <OPoint3D> position) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		for (int i = 0; i < position.size(); i++) {
			OPoint3D position1 = position.get(i);
			if (i == 0) {
				spath1.moveTo(position1.getCoordinate());
			}
			else {
				spath1.lineTo(position1.getCoordinate());
			}
		}
		// close() joins the last point to the first, so the list needs no repeated first point.
		spath1.close();
		SpatialArea sl = new SpatialArea(spath1);
		return sl;
	}
	
	/**
	 * Return a SpatialArea from 4 Coordinates
	 * @param position1 Coordinate
	 * @param position2 Coordinate
	 * @param position3 Coordinate
	 * @param position4 Coordinate
	 * @return SpatialArea
	 */
	public static SpatialArea createSpatialAreaFromPointTripletCoordinates(Coordinate position1, Coordinate position2, Coordinate position3, Coordinate position4) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(position1);
		spath1.lineTo(position2);
		spath1.lineTo(position3);
		spath1.lineTo(position4);
		spath1.close();
		SpatialArea sl = new SpatialArea(spath1);
		return sl;
	}
	
	/**
	 * Return a SpatialArea from 4 OPoint3D
	 * @param position1 OPoint3D
	 * @param position2 OPoint3D
	 * @param position3 OPoint3D
	 * @param position4 OPoint3D
	 * @return SpatialArea
	 */
	public static SpatialArea createSpatialAreaFromPointTriplet(OPoint3D position1, OPoint3D position2, OPoint3D position3, OPoint3D position4) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.moveTo(position1.getCoordinate());
		spath1.lineTo(position2.getCoordinate());
		spath1.lineTo(position3.getCoordinate());
		spath1.lineTo(position4.getCoordinate());
		spath1.close();
		SpatialArea sl = new SpatialArea(spath1);
		return sl;
	}
	
	/**
	 * Return the transformed first position of a SpatialPoint
	 * @param so SpatialObject
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return OPoint3D
	 */
	public static OPoint3D createSpatialPoint(SpatialObject so, String crsCode, String crsCoordinateSPath) {
		SpatialPoint multi = (SpatialPoint) so;
		Coordinate coord = multi.getCoordinate(0);
		OPoint3D position2d = OPoint3D.fromCoordinate(coord, true);
		OPoint3D position3dDisplay = CRSTransform.transformPoint(position2d, crsCode, crsCoordinateSPath);
		return position3dDisplay;
	}
	
	/**
	 * Return a SpatialLine from a SpatialObject
	 * @param so SpatialObject
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLineFromSpatialObject(SpatialObject so) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		// The object's parts go into a new 3D path, so an area comes back as a line made of its
		// parts.
		spath1.addParts(so.getPath());
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	/**
	 * Return an SpatialLine array from a SpatialObject array
	 * @param lSpatialObjects SpatialObject[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialLine[]
	 */
	public static SpatialLine[] createSpatialLines(SpatialObject[] lSpatialObjects, String crsCode, String crsCoordinateSPath) {
		SpatialLine[] spats = new SpatialLine[lSpatialObjects.length];
		for (int i = 0; i < lSpatialObjects.length; i++) {
			SpatialObject sat = lSpatialObjects[i];
			SpatialLine sl = createSpatialLineFromSpatialObject(sat);
			sl = (SpatialLine)sl.transformCRS(crsCode, crsCoordinateSPath);
			spats[i] = sl;
		}
		return spats;
	}
	
	/**
	 * Return a SpatialArea from an SPart
	 * @param spart SPart
	 * @return SpatialArea
	 */
	public static SpatialArea createSpatialAreaFromSPart(SPart spart) {
		SPath spath1 = SPath.fromPart(spart);
		SpatialArea sl = new SpatialArea(spath1);
		return sl;
	}

	/**
	 * Return a SpatialArea from an SPath of a SpatialOject 
	 * @param so SpatialObject
	 * @return SpatialArea
	 */
	public static SpatialArea createSpatialAreaFromSpatialObject(SpatialObject so) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.addParts(so.getPath());
		SpatialArea sl = new SpatialArea(spath1);
		return sl;
	}
	
	/**
	 * Return an SpatialArea array from a SpatialObject array
	 * @param lSpatialObjects SpatialObject[]
	 * @param crsCode String
	 * @param crsCoordinateSPath String
	 * @return SpatialArea[]
	 */
	public static SpatialArea[] createSpatialAreas(SpatialObject[] lSpatialObjects, String crsCode, String crsCoordinateSPath) {
		SpatialArea[] spats = new SpatialArea[lSpatialObjects.length];
		for (int i = 0; i < lSpatialObjects.length; i++) {
			SpatialObject sat = lSpatialObjects[i];
			SpatialArea sl = createSpatialAreaFromSpatialObject(sat);
			sl = (SpatialArea)sl.transformCRS(crsCode, crsCoordinateSPath);
			spats[i] = sl;
		}
		return spats;
	}
	
	/**
	 * Return a SpatialLine from a CatenaryCurve
	 * @param cc CatenaryCurve
	 * @return SpatialLine
	 */
	public static SpatialLine createSpatialLine(CatenaryCurve cc) {
		SPath spath1 = new SPath(CoordinateModel.CM_3D);
		spath1.addPart(cc.getPart());
		SpatialLine sl = new SpatialLine(spath1);
		return sl;
	}
	
	/**
	 * Return the angle in degrees formed by 3 points
	 * @param vertex OPoint3D
	 * @param end1 OPoint3D
	 * @param end2 OPoint3D
	 * @return double
	 */
	public static double getAngleWith3PlanePoints(OPoint3D vertex, OPoint3D end1, OPoint3D end2) {
		if (vertex == null || end1 == null || end2 == null) {
			// Any null point gives 0 degrees rather than an error.
			return 0.0;
		}
		OPlane3D plane = new OPlane3D(vertex, end1, end2);
		double angle = OPoint3D.getAngle(plane.getDirection1(), plane.getDirection2());
		return Angles.radToDeg(angle);
	}
	
	/**
	 * Return the intersection of the base line with the line from vertex to the projection of pos
	 * @param beginReference OPoint3D
	 * @param endReference OPoint3D
	 * @param vertex OPoint3D
	 * @param pos OPoint3D
	 * @return OPoint3D
	 */
	public static OPoint3D getAnglePointWith4Points(OPoint3D beginReference, OPoint3D endReference, OPoint3D vertex, OPoint3D pos) {
		if (vertex.isEqual(pos)) {
			return null;
		}
		OLine3D baseLine = new OLine3D(beginReference, endReference, false);
		// pos is projected onto the plane through the vertex's foot on the base line, the vertex
		// and endReference. The result is where the line from the vertex through that projection
		// meets the base line.
		OPoint3D projVertex = baseLine.getProjectionPoint(vertex);
		OPlane3D plane2 = new OPlane3D(projVertex, vertex, endReference);
		OPoint3D pos2 = plane2.getProjection(pos);
		// A projection that falls on the vertex leaves no line to intersect.
		if (vertex.isEqual(pos2)) {
			return null;
		}
		OLine3D measureLine = new OLine3D(vertex, pos2, false);
		OPoint3D intersection = baseLine.getIntersectionPoint(measureLine);
		OPoint3D newPos = intersection.copy(true);
		return newPos;
	}
	
	/**
	 * Return the center of a SpatialLine
	 * @param vertex SpatialLine
	 * @return OPoint3D
	 */
	public static OPoint3D getCenterPointOfLine(SpatialLine vertex) {
		OLine3D lineCentral;
                lineCentral = OLine3D.fromCoordinates(getCoordinate(vertex, true), getCoordinate(vertex, false));
		// This is the midpoint of the straight chord between the first and last coordinates, not
		// the midpoint along the path.
		OPoint3D pos2 = lineCentral.getPoint(0.5);
		return pos2;
	}

        /**
         * Returns a line between the given point, and a corresponding z ground point.
         * @param position
         * @param viewerComponent
         * @return
         */
        public static SpatialLine getMinimumLineToGround(OPoint3D position, ViewerComponent viewerComponent) {
            Double groundHeight = viewerComponent.getMapViewer().getGroundHeight();
            // Without a ground height, an error is printed and null is returned.
            if(groundHeight==null) {
                Message.printError(DrawUtil.class.getSimpleName(), null, "No reference ground height");
                return null;
            }
            return getMinimumLine(position, groundHeight);
        }
        
        /**
         * Returns a line between the given point, and given the given ground z.
         * @param position
         * @param zGround
         * @return
         */
        public static SpatialLine getMinimumLine(OPoint3D position, double zGround) {
            OPoint3D positionGround = OPoint3D.create();
            positionGround.setXYZ(position.getX(), position.getY(), zGround);
            return createSpatialLineFromPointPair(position, positionGround);
        }
	
	/**
	 * Return a line centered on 2 extremities
	 * @param beginReference OPoint3D
	 * @param endReference OPoint3D
	 * @param distance_Green double
	 * @return SpatialLine
	 */
	public static SpatialLine getGreenLine(OPoint3D beginReference, OPoint3D endReference, double distance_Green) {
		OLine3D line1 = new OLine3D(beginReference, endReference, true);
		OPoint3D start = OPoint3D.create();
		OPoint3D end = OPoint3D.create();
		// The sign is flipped for the start point and flipped back for the end point, giving
		// points at -d and +d along the line.
		distance_Green = -distance_Green;
		line1.getPointAtDistanceTo(distance_Green, start);
		distance_Green = -distance_Green;
		line1.getPointAtDistanceTo(distance_Green, end);
		SpatialLine sl = createSpatialLineFromPointPair(start, end);
		return sl;
	}

	/**
	 * Return a line extended on both extremities
	 * @param beginReference OPoint3D
	 * @param endReference OPoint3D
	 * @param distance_Green double
	 * @return SpatialLine
	 */
	public static SpatialLine getLongLine(OPoint3D beginReference, OPoint3D endReference, double distance_Green) {
		// The line is built on copies because getPointAtDistanceTo writes into line1's own end
		// points. The caller's points stay unchanged.
		OLine3D line1 = new OLine3D(beginReference.copy(true), endReference.copy(true), true);
		// point1 is moved first, while point0 still holds the original start.
		line1.getPointAtDistanceTo(distance_Green, line1.getPoint1());
		distance_Green = -distance_Green;
		line1.getPointAtDistanceTo(distance_Green, line1.getPoint0());
		SpatialLine sl = createSpatialLineFromOLine3D(line1);
		return sl;
	}
	
	/**
	 * Return a line extended at the 1st extremity
	 * @param beginReference OPoint3D
	 * @param endReference OPoint3D
	 * @param distance_Green double
	 * @return SpatialLine
	 */
	public static SpatialLine getExtentLine(OPoint3D beginReference, OPoint3D endReference, double distance_Green) {
		OLine3D line1 = new OLine3D(beginReference, endReference, true);
		line1.getPointAtDistanceTo(distance_Green, line1.getPoint1());
		SpatialLine sl = createSpatialLineFromOLine3D(line1);
		return sl;
	}
	
	/**
	 * Return SpatialLine distance
	 * @param crsCoordinateSPath String
	 * @param so SpatialLine
	 * @return double
	 */
	public static double getDistance(String crsCoordinateSPath, SpatialLine so) {
		// so must not be null, because the Double result is unboxed.
		double len = getDistanceXYZ(crsCoordinateSPath, so);
		return len;
	}
	
	/**
	 * Return SpatialLine volume
	 * @param crsCoordinateSPath String
	 * @param so1 SpatialLine
	 * @param so2 SpatialLine
	 * @param so3 SpatialLine
	 * @return double
	 */
	public static double getVolume(String crsCoordinateSPath, SpatialLine so1, SpatialLine so2, SpatialLine so3) {
		double distance3D = getDistance(crsCoordinateSPath, so1);
		double distance2D = getDistance(crsCoordinateSPath, so2);
		double distance1D = getDistance(crsCoordinateSPath, so3);
		// Each of the three factors is a 3D path length from getDistance.
		double volume = distance3D * distance2D * distance1D;
		return volume;
	}
	
	// Create and manage a Polygon to symbolize an arrow
	
	/**
	 * Return an isocele start SPath from a start OPoint3D and a next position OPoint3D
	 * @param begin OPoint3D
	 * @param beginOrigin OPoint3D
	 * @param distance double
	 * @param angleLength double
	 * @return Shape
	 */
	public static Shape createTriangleOnBegin(OPoint3D begin, OPoint3D beginOrigin, double distance, double angleLength) {
		OPoint2D beginPos = new OPoint2D(begin.getX(), begin.getY(), false);
		OPoint2D beginOriginPos = new OPoint2D(beginOrigin.getX(), beginOrigin.getY(), false);
		OLine2D line2 = new OLine2D(beginOriginPos, beginPos, false);
		// The base lies distance back from begin along the line from beginOrigin, and the triangle
		// is angleLength wide. Example: begin (10,0), origin (0,0), distance 3 and width 4 give
		// corners (7,2) and (7,-2) with the apex at (10,0). Only X and Y are used.
		OPoint2D intersectionPos = line2.getPointAtDistance(line2.getLength() - distance);
		OLine2D perp = line2.getPerpendicular(intersectionPos);
		OPoint2D intersection2 = perp.getPointAtDistance(angleLength * 0.5);
		OPoint2D intersection3 = perp.getPointAtDistance(angleLength * -0.5);
		SPath path = new SPath(CoordinateModel.CM_3D);
		double x = intersection2.getX();
		double y = intersection2.getY();
		path.moveTo(new Coord2dDouble(x, y));
		x = beginPos.getX();
		y = beginPos.getY();
		path.lineTo(new Coord2dDouble(x, y));
		x = intersection3.getX();
		y = intersection3.getY();
		path.lineTo(new Coord2dDouble(x, y));
		path.close();
		return path;
	}

	/**
	 * Return an isocele end SPath from a previous position OPoint3D and an end OPoint3D
	 * @param orientationPoint OPoint3D
	 * @param orientationOriginPoint OPoint3D
	 * @param distance double
	 * @param angleLength double
	 * @return Shape
	 */
	public static Shape createTriangleOnEnd(OPoint3D orientationPoint, OPoint3D orientationOriginPoint, double distance, double angleLength) {
		OPoint2D beginPos = new OPoint2D(orientationPoint.getX(), orientationPoint.getY(), false);
		OPoint2D beginOriginPos = new OPoint2D(orientationOriginPoint.getX(), orientationOriginPoint.getY(), false);
		OLine2D line2 = new OLine2D(beginPos, beginOriginPos, false);
		// This is the same construction with the apex at orientationOriginPoint, measured back
		// toward orientationPoint.
		OPoint2D intersectionPos = line2.getPointAtDistance(line2.getLength() - distance);
		OLine2D perp = line2.getPerpendicular(intersectionPos);
		OPoint2D intersection2 = perp.getPointAtDistance(angleLength * 0.5);
		OPoint2D intersection3 = perp.getPointAtDistance(angleLength * -0.5);
		SPath path = new SPath(CoordinateModel.CM_3D);
		double x = intersection2.getX();
		double y = intersection2.getY();
		path.moveTo(new Coord2dDouble(x, y));
		x = beginOriginPos.getX();
		y = beginOriginPos.getY();
		path.lineTo(new Coord2dDouble(x, y));
		x = intersection3.getX();
		y = intersection3.getY();
		path.lineTo(new Coord2dDouble(x, y));
		path.close();
		return path;
	}

	/**
	 * Return a circle SPath through a start OPoint3D and a position OPoint3D
	 * @param centre OPoint3D
	 * @param pos OPoint3D
	 * @param pointLength double
	 * @return Shape
	 */
	public static Shape createCircle(OPoint3D centre, OPoint3D pos, double pointLength) {
		OPoint2D intersection1 = new OPoint2D(centre.getX(), centre.getY(), false);
		OPoint2D intersection2 = new OPoint2D(pos.getX(), pos.getY(), false);
		OLine2D line2 = new OLine2D(intersection1, intersection2, false);
		OPoint2D intersection3 = line2.getPoint(0.5);
		line2 = line2.getPerpendicular(intersection3);
		OPoint2D intersection4 = line2.getPointAtDistance(pointLength);
		OPoint2D intersection5 = line2.getPointAtDistance(-pointLength);
		SPath path = new SPath(CoordinateModel.CM_3D);
		double x = centre.getX();
		double y = centre.getY();
		path.moveTo(new Coord2dDouble(x, y));
		x = intersection4.getX();
		y = intersection4.getY();
		double x2 = intersection2.getX();
		double y2 = intersection2.getY();
		path.arcTo(new Coord2dDouble(x, y), new Coord2dDouble(x2, y2));
		x = intersection5.getX();
		y = intersection5.getY();
		x2 = intersection1.getX();
		y2 = intersection1.getY();
		path.arcTo(new Coord2dDouble(x, y), new Coord2dDouble(x2, y2));
		path.close();
		return path;
	}

	/**
	 * Return an SPath equivalent to an isocele triangle from an OPoint3D and the mouse position as apex
	 * @param begin OPoint3D
	 * @param end Point
	 * @param pointLength double
	 * @param angle double
	 * @return Shape
	 */
	public static Shape createTriangleOnEndMouse(OPoint3D begin, Point end, double pointLength, double angle) {
		// The mouse point becomes the apex, with Z set to 0.
		OPoint3D pos = new OPoint3D(end.getX(), end.getY(), 0.0, false);
		return createTriangleOnEnd(begin, pos, pointLength, angle);
	}
		
        /**
	 * Return if we have the right to measure in two viewers
	 * @param measureManager MeasureManager
	 * @param measurements ViewerMeasurement[]
	 * @param pointMeasurements PointMeasurement[]
	 * @return boolean
	 */
	public static boolean measureIn2ViewersOK(MeasureManager measureManager, ViewerMeasurement[] measurements, PointMeasurement[] pointMeasurements) {
		// The result is false in single-viewer mode, with no measurements, or when any point
		// measurement does not hold exactly 2 steps. An empty point-measurement array passes.
		boolean measureIn1Viewer = measureManager.isMeasureIn1Viewer();
		if (measureIn1Viewer) {
			return false;
		}
		int nMeasure = measurements.length;
		if (nMeasure == 0) {
			return false;
		}
		for (int i = 0; i < pointMeasurements.length; i++) {
			PointMeasurement measure = pointMeasurements[i];
			int nStep = measure.size();
			if (nStep != 2) {
				return false;
			}
		}
		return true;
	}
        
	// Resultat
	
	/**
	 * Return the 2D length of the SpatialLine in a CRS crsCode
	 * @param crsCode String
	 * @param lineArc SpatialLine
	 * @return double
	 */
	public static double calculateDistance(String crsCode, SpatialLine lineArc) {
		double len = getDistanceXY(crsCode,lineArc);
		return len;
	}

        /**
	 * Return the 3D, 2D and Z lengths
	 * @param source String
	 * @param sg SpatialObject
	 * @param target String
	 * @return double[]
	 */
	public static double[] calculateLengths(String source, SpatialObject sg, String target) {
                Message.printDebug("DrawUtil", "Calculating lengths in crs " + target + " for line crs " + source);
		double length2D = 0.0;
		double length3D = 0.0;
		double lengthZ = 0.0;
		SPath spath2 = DisplayCRSUtil.toTargetPath(source, sg.getPath(), target);
		LineSegmentIterator seqstr = LineSegmentIterator.fromPath(spath2, 0.0);
		while (seqstr.hasNext()) {
			LineSegment seSegm = seqstr.next();
			length2D = length2D + CoordinateUtils.distance2D(seSegm.getPoint0(), seSegm.getPoint1());
			length3D = length3D + CoordinateUtils.distance3D(seSegm.getPoint0(), seSegm.getPoint1());
			lengthZ = lengthZ + CoordinateUtils.distanceZ(seSegm.getPoint0(), seSegm.getPoint1());
		}
		// The order is 3D, 2D, Z, and getLengthXYZ, getLengthXY and getLengthZ read the array by
		// that index.
		double[] res = new double[3];
		res[0] = length3D;
		res[1] = length2D;
		res[2] = lengthZ;
		return res;
	}

	/**
	 * Return the 3D distance between the start coordinates of two SpatialPaths
	 * @param crsCode String
	 * @param sp1 SpatialPath
	 * @param sp2 SpatialPath
	 * @return double
	 */
	public static double calculateWidth(String crsCode, SpatialPath sp1, SpatialPath sp2) {
		SPath spath1 = sp1.getPath();
		SPath spath2 = sp2.getPath();
		SPart spart1 = spath1.getFirstPart();
		SPart spart2 = spath2.getFirstPart();
		Coordinate position1 = spart1.getStartCoordinate();
		Coordinate position2 = spart2.getStartCoordinate();
		// Only the start coordinate of each path's first part is used. A null crsCode, or
		// INTERN_CRS itself, leaves the coordinates as they are.
		if (crsCode != null) {
			if (!crsCode.equals(MeasureManager.INTERN_CRS)) {
				position1 = CRSTransform.transformCoordinate(position1, crsCode, MeasureManager.INTERN_CRS);
			}
		}
		if (crsCode != null) {
			if (!crsCode.equals(MeasureManager.INTERN_CRS)) {
				position2 = CRSTransform.transformCoordinate(position2, crsCode, MeasureManager.INTERN_CRS);
			}
		}
		double width = CoordinateUtils.distance3D(position1, position2);
		return width;
	}
	
	/**
	 * Return the surfaces in square meters of a SpatialObject, from its points and from its path
	 * @param source String
	 * @param lineArc SpatialObject
	 * @param target String
	 * @return double[]
	 */
	public static double[] calculateAreas(String source, SpatialObject lineArc, String target) {
		SPath spath2 = DisplayCRSUtil.toTargetPath(source, lineArc.getPath(), target);
		SpatialArea spatialAreaLocal = new SpatialArea(spath2);
		ArrayList <OPoint3D> poss = DrawUtil.getWorldPositionsFromSpatialObject(spatialAreaLocal);
		// The area is computed twice, once from the vertex list and once from the path. Each call
		// passes null for the other input.
		double areaPoints = UnitManager.getUnitValue_2(null, poss, 0.0, "metre");
		double areaSPaths = UnitManager.getUnitValue_2(spath2, null, 0.0, "metre");
		double[] pos2Polar = {areaPoints, areaSPaths};
		return pos2Polar;
	}
	
	/**
	 * Return the summed surfaces in square meters of a SpatialObject array
	 * @param crsCodeMeasure String
	 * @param so SpatialObject[]
	 * @param displayGeoCRS String
	 * @return double[]
	 */
	public static double[] calculateAreasForList(String crsCodeMeasure, SpatialObject[] so, String displayGeoCRS) {
		double totalAreaPoints = 0;
                double totalAreaSPaths = 0;
                double[] specimenAreaSpecimen;
		for (int i = 0; i < so.length; i++) {
                    // Each object is measured in INTERN_CRS, and the two kinds of area are summed
                    // separately.
                    specimenAreaSpecimen = calculateAreas(crsCodeMeasure, so[i], MeasureManager.INTERN_CRS);
                    totalAreaPoints += specimenAreaSpecimen[0];
                    totalAreaSPaths += specimenAreaSpecimen[1];
		}
		double[] total = {totalAreaPoints, totalAreaSPaths};
		return total;
	}
	
	/**
	 * Return the length in meters of the first curve
	 * @param crsCode String
	 * @param so SpatialObject[]
	 * @return double
	 */
	public static double calculateDistanceOfCurve2(String crsCode, SpatialObject[] so) {
		if (so == null) {
			return 0.0;
		}
		if (so.length == 0) {
			return 0.0;
		}
		// Only the first object is measured; the rest are ignored.
		SpatialObject soMaster = so[0];
		return calculateDistanceOfCurve(crsCode, soMaster);
	}
	
	/**
	 * Return the length in meters of a curve
	 * @param crsCode String
	 * @param so SpatialObject
	 * @return double
	 */
	public static double calculateDistanceOfCurve(String crsCode, SpatialObject so) {
		double length = 0.0;
		SPath spath2 = DisplayCRSUtil.toTargetPath(crsCode, so.getPath(), MeasureManager.INTERN_CRS);
		LineSegmentIterator iter = LineSegmentIterator.fromPath(spath2, 0.0);
		while (iter.hasNext()) {
			LineSegment segment = iter.next();
			length = length + CoordinateUtils.distance3D(segment.getPoint0(), segment.getPoint1());
		}
		return length;
	}
	
	/**
	 * Return the clearance in meters for a span of a SpatialObject in a CRS crsCode
	 * @param crsCode String
	 * @param lineArc SpatialLine
	 * @return double
	 */
	public static double calculateClearance(String crsCode, SpatialLine lineArc) {
		if (lineArc == null) {
			return 0.0;
		}
		// The clearance is the 3D length of the line after conversion to INTERN_CRS.
		double levelFloor3D = getDistanceXYZ(crsCode, lineArc);
		return levelFloor3D;
	}

	/**
	 * Return the span length in meters of a cable in a CRS crsCode
	 * @param crsCode String
	 * @param lineArc SpatialLine[]
	 * @return double
	 */
	public static double calculateSpan2(String crsCode, SpatialLine[] lineArc) {
		if (lineArc == null) {
			return 0.0;
                }
		if (lineArc.length == 0) {
			return 0.0;
                }
		// Only the first line is measured; the rest are ignored.
		SpatialLine lineArc2 = lineArc[0];
		return calculateSpan(crsCode, lineArc2);
	}
	
	/**
	 * Return the span length in meters of a cable in a CRS crsCode
	 * @param crsCode String
	 * @param lineArc SpatialLine
	 * @return double
	 */
	public static double calculateSpan(String crsCode, SpatialLine lineArc) {
		double len2D = getDistanceXY(crsCode, lineArc);
		return len2D;
	}

	/**
	 * Return the object plane under the cursor, transformed between two CRS
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 * @param source String
	 * @param target String
	 * @return OPlane3D
	 */
	public static OPlane3D getObjectPlane(ViewerComponent viewComponent, Point evt, String source, String target) {
		ViewCursorPosition cursor = getCursorPosition(viewComponent, evt.x, evt.y);
                if (cursor == null) {
			return null;
		}
		OPlane3D plane = cursor.getObjectPlane();
		if (plane == null) {
			return null;
		}
        	OPlane3D cptPlane = transformPlane(plane, source, target);
		return cptPlane;
	}
	
	/**
	 * Return the symbol points of the cursor, transformed between two CRS
	 * @param viewComponent ViewerComponent
	 * @param evt Point
	 * @param source String
	 * @param target String
	 * @return OPoint3D[]
	 */
	public static OPoint3D[] getSymbolPoints(ViewerComponent viewComponent, Point evt, String source, String target) {
		ViewCursorPosition cursor = DrawUtil.getCursorPosition(viewComponent, evt.x, evt.y);
		if (cursor == null) {
			return null;
		}
		OPoint3D[] points = cursor.getSymbolPoints();
		if (points == null) {
			return null;
		}
		OPoint3D[] cptPoint = new OPoint3D[points.length];
		for (int i = 0; i < cptPoint.length; i++) {
			// Each symbol point is copied before conversion.
			cptPoint[i] = CRSTransform.transformPoint(points[i].copy(true), source, target);
		}
		return cptPoint;
	}
	
        /**
         * Returns the minimum z point of the first part.
         * 
         * @param crsCode
         * @param so
         * @return 
         */
	public static OPoint3D findMinimumPointOnCurve(String crsCode, SpatialLine so) {
            SPath spath2 = so.getPath();		
            SPart spart2 = spath2.getPart(0);		
            double z = 0.0;
            Coordinate position = null;
            for (int i = 0; i < spart2.getCoordinateCount(); i++) {
                Coordinate coordinate22 = spart2.getCoordinate(i);				
                if (z == 0.0) {
                    z = coordinate22.getZ();
                    position = coordinate22.copy();
                }
                else if (coordinate22.getZ() < z) {
                    z = coordinate22.getZ();
                    position = coordinate22.copy();
                }
            }
            if (position == null) {
                return null;
            }
            OPoint3D position3 = OPoint3D.fromCoordinate(position, true);
            return position3;
	}
        
        /**
         * Calculates the area of the points projected on their fitting plane.
         * @param crsCode
         * @param points
         * @return 
         */
        public static double getSurface3D(String crsCode, List<OPoint3D> points) {
            OPlane3D plane = PlaneFinder.getPlane(points);
            // When no fitting plane is found, the surface is 0.
            if(plane==null) return 0;
            // The plane is made orthonormal so that projected coordinates keep their true
            // distances, and the area comes out in the plane's units.
            OPlane3D plane2 = plane.makeOrthoNormal();
            SPart spart2 = new SPart(CoordinateModel.CM_2D);
            double[] coords = new double[2];
            // Points are joined in list order, so they must trace the outline in sequence.
            for(int i=0;i<points.size();i++) {
                OPoint3D p = points.get(i);
                plane2.getProjectionXY(p.getX(), p.getY(), p.getZ(), coords);
                double x = coords[0];
                double y = coords[1];
                if (i == 0) {
                    spart2.moveTo(CoordinateModel.CM_2D.createXY(x, y));
                }
                else {
                    spart2.lineTo(CoordinateModel.CM_2D.createXY(x, y));
                }
            }
            if(!spart2.isClosed()) spart2.close();
            double surface = spart2.calculateArea();
            return surface;
        }

	/**
	 * Return an OPoint3D array of transformed crs
	 * @param positions OPoint3D[]
	 * @param source String
	 * @param target String
	 * @return OPoint3D[]
	 */
	public static OPoint3D[] transformPoints(OPoint3D[] positions, String source, String target) {
		OPoint3D[] transPoint = new OPoint3D[positions.length];
		for (int i = 0; i < transPoint.length; i++) {
			OPoint3D point = positions[i];
			OPoint3D pointTrans = CRSTransform.transformPoint(point, source, target);
			transPoint[i] = pointTrans;
		}
		return transPoint;
	}
	
	/**
	 * Return a transformed OPlane3D
	 * @param newPlane OPlane3D
	 * @param source String
	 * @param target String
	 * @return OPlane3D
	 */
	public static OPlane3D transformPlane(OPlane3D newPlane, String source, String target) {
		OPoint3D pos1 = newPlane.getPoint0();
		OPoint3D posCopy1 = CRSTransform.transformPoint(pos1, source, target);
		OPoint3D pos2 = newPlane.getPoint1();
		OPoint3D posCopy2 = CRSTransform.transformPoint(pos2, source, target);
		OPoint3D pos3 = newPlane.getPoint2();
		OPoint3D posCopy3 = CRSTransform.transformPoint(pos3, source, target);
		// The plane is rebuilt from its three converted defining points.
		OPlane3D cptPlane = new OPlane3D(posCopy1, posCopy2, posCopy3);
		return cptPlane;		
	}
	
	// Altimetrie OPoint3D
	
	/**
	 * Return the height above the ground
	 * @param viewer MapViewer
	 * @param heightAbsolute double
	 * @return Double
	 */
	public static Double getGroundHeight(MapViewer viewer, double heightAbsolute) {
		if (viewer == null) {
			Message.printError("DrawUtil", null, "No viewer for get ground height");
			return null;
		}
		Double floorLevel = viewer.getGroundHeight();
		if (floorLevel == null) {
			Message.printError("DrawUtil", null, "No reference ground height");
			return null;
		}
		// Example: an absolute height of 152.5 over a ground of 150.0 gives 2.5. Below the ground
		// the result is negative.
		double heightFloorLevel = heightAbsolute - floorLevel;
		Double result = new Double(heightFloorLevel);
		return result;
	}
	
	/**
	 * Return the 3D length of segments in meters of a SpatialObject in a crs
	 * @param source String
	 * @param lineArc SpatialLine
	 * @return Double
	 */
	public static Double getDistanceXYZ(String source, SpatialLine lineArc) {
		if (lineArc == null) {
			return null;
		}
		// Segments are measured after conversion to INTERN_CRS, so the sum is in that CRS's units.
		SpatialLine lineArc2 = DisplayCRSUtil.toTargetLine(source, lineArc, MeasureManager.INTERN_CRS);
		double length = 0.0;
		SPath spath0 = lineArc2.getPath();
		LineSegmentIterator seqstr = LineSegmentIterator.fromPath(spath0, 0.0);
		while (seqstr.hasNext()) {
			LineSegment seSegm = seqstr.next();
			length = length + CoordinateUtils.distance3D(seSegm.getPoint0(), seSegm.getPoint1());
		}
		Double result = new Double(length);
		return result;
	}
	
	/**
	 * Return the 2D length of segments in meters of a SpatialObject in a measurement crs
	 * @param source String
	 * @param lineArc SpatialLine
	 * @return Double
	 */
	public static Double getDistanceXY(String source, SpatialLine lineArc) {
		if (lineArc == null) {
			return null;
		}
		SpatialLine lineArc2 = DisplayCRSUtil.toTargetLine(source, lineArc, MeasureManager.INTERN_CRS);
		double length = 0.0;
		SPath spath0 = lineArc2.getPath();
		LineSegmentIterator seqstr = LineSegmentIterator.fromPath(spath0, 0.0);
		while (seqstr.hasNext()) {
			LineSegment seSegm = seqstr.next();
			length = length + CoordinateUtils.distance2D(seSegm.getPoint0(), seSegm.getPoint1());
		}
		Double result = new Double(length);
		return result;
	}
	
	/**
	 * Return the X distance between the extremities of a line
	 * @param source String
	 * @param so SpatialLine
	 * @return Double
	 */
    public static Double getDistanceX(String source, SpatialLine so) {
        if (so == null) {
                        return null;
                }
		SpatialLine so2 = DisplayCRSUtil.toTargetLine(source, so, MeasureManager.INTERN_CRS);
                OPoint3D position1 = DrawUtil.getPosition(so2, true);
                OPoint3D position2 = DrawUtil.getPosition(so2, false);
                // Only the two end points count; any change in X between them along the path is
                // not measured.
                double x = position1.getX() - position2.getX(); 
                x = Math.abs(x);
                Double result = new Double(x);
                return result;
        }
	
	/**
	 * Return the Y distance between the extremities of a line
	 * @param source String
	 * @param so SpatialLine
	 * @return Double
	 */
    public static Double getDistanceY(String source, SpatialLine so) {
		SpatialLine so2 = DisplayCRSUtil.toTargetLine(source, so, MeasureManager.INTERN_CRS);
                OPoint3D position26 = DrawUtil.getPosition(so2, true);
                OPoint3D position27 = DrawUtil.getPosition(so2, false);
                double x = position26.getY() - position27.getY(); 
                x = Math.abs(x);
                Double result = new Double(x);
                return result;
        }
	
	/**
	 * Return the Z distance between the extremities of a line
	 * @param source String
	 * @param so SpatialLine
	 * @return Double
	 */
    public static Double getDistanceZ(String source, SpatialLine so) {
		SpatialLine so2 = DisplayCRSUtil.toTargetLine(source, so, MeasureManager.INTERN_CRS);
                OPoint3D position = DrawUtil.getPosition(so2, true);
                OPoint3D position3 = DrawUtil.getPosition(so2, false);
                double x = position.getZ() - position3.getZ(); 
                x = Math.abs(x);
                Double result = new Double(x);
                return result;
        }
	
	/**
	 * Return the 3D length in meters of a SpatialObject in a crs
	 * @param source String
	 * @param lineArc SpatialLine
	 * @param target String
	 * @return Double
	 */
	public static Double getLengthXYZ(String source, SpatialLine lineArc, String target) {
		double len[] = calculateLengths(source, lineArc, target);
		Double result = new Double(len[0]);
		return result;
	}
	
	/**
	 * Return the 2D length in meters of a SpatialObject in a crs
	 * @param source String
	 * @param lineArc SpatialLine
	 * @param target String
	 * @return Double
	 */
	public static Double getLengthXY(String source, SpatialLine lineArc, String target) {
		double len[] = calculateLengths(source, lineArc, target);
		Double result = new Double(len[1]);
		return result;
	}
	
	/**
	 * Return the Z length in meters of a SpatialObject in a crs
	 * @param source String
	 * @param lineArc SpatialLine
	 * @param target String
	 * @return Double
	 */
	public static Double getLengthZ(String source, SpatialLine lineArc, String target) {
		double len[] = calculateLengths(source, lineArc, target);
		Double result = new Double(len[2]);
		return result;
	}
	
	/**
	 * Return the slope in percent of a segment
	 * @param source String
	 * @param so SpatialLine
	 * @return Double
	 */
    public static Double getSlope(String source, SpatialLine so) {
                double len1 = DrawUtil.getDistanceXY(source, so);
                double len2 = DrawUtil.getDistanceZ(source, so);
                // This is the Z difference between the end points over the 2D path length, in
                // percent, so 5 over 50 gives 10. A zero 2D length gives an infinite or NaN
                // result.
                double x = len2 / len1 * 100.0;
                Double result = new Double(x);
                return result;
        }
	
	/**
	 * Return the slant angle in degrees of a segment
	 * @param source String
	 * @param so SpatialLine
	 * @return Double
	 */
    public static Double getSlant(String source, SpatialLine so) {
                double len2 = DrawUtil.getDistanceXYZ(source, so);
                double len1 = DrawUtil.getDistanceXY(source, so);
                double x = Math.asin(len1 / len2);
                x = Angles.radToDeg(x);
                Double result = new Double(x);
                return result;
        }

        /**
         * Returns the bounds of these SpatialLine array
         *
         * @param so
         * @return
         */
        public static SpatialBounds getLineBounds(SpatialLine[] so) {
            SpatialBounds extent = new SpatialBounds();
            for (int i = 0; i < so.length; i++) {
                SpatialBounds extent0 = so[i].getBounds();
                extent.add(extent0);
            }
            return extent;
        }

        public static SpatialBounds getAreaBounds(SpatialArea[] so) {
            SpatialBounds extent = new SpatialBounds();
            for (int i = 0; i < so.length; i++) {
                SpatialBounds extent0 = so[i].getBounds();
                extent.add(extent0);
            }
            return extent;
        }

	/**
	 * Return the number of cables whose first points lie close together
	 * @param p ArrayList
	 * @param crsCode String
	 * @return int
	 */
	public static int getNumberOfCables(ArrayList <OPoint3D> p, String crsCode) {
		// Counts the leading points that fall within a 2.0 margin of the bounds of the points
		// already accepted, in INTERN_CRS. The first point outside stops the count. Each accepted
		// point widens the bounds, so a chain of close points can reach far from the first. p must
		// hold at least one point.
		int count = 1;
		OPoint3D first = p.get(0);
		first = CRSTransform.transformPoint(first, crsCode, MeasureManager.INTERN_CRS);
		SpatialBounds extent = new SpatialBounds();
		extent.addPoint(first);
		for(int i=1;i<p.size();i++) {
			OPoint3D x = p.get(i);
			x = CRSTransform.transformPoint(x, crsCode, MeasureManager.INTERN_CRS);
			// The margin is added to a copy, so the stored bounds grow only through accepted
			// points.
			SpatialBounds extent2 = extent.copy();
			extent2.extendMargin(2.0, true);
			// Check if x  inside extent
			boolean inside = extent2.containsPoint3D(x);
			if(!inside) {
				break;
			}
			count++;
			extent.addPoint(x.copy(true));
		}
		Message.print("DrawUtil", "Number of cables = " + count);
		return count;
	}
	
	/**
	 * Return if a line can be followed from the last point set when mouse clicks are still remaining
	 * @param p ArrayList
	 * @param maxNum int
	 * @param posMouse OPoint3D
	 * @param crsCoordinateSPath String
	 * @return boolean
	 */
	public static boolean canShowMouseLineWhenDrawingCables(ArrayList <OPoint3D> p, int maxNum, OPoint3D posMouse, String crsCoordinateSPath) {
		if (posMouse == null) {
			return false;
		}
		// Until maxNum points are placed, the line is always shown. After that it is hidden while
		// the mouse stays within the 2.0 margin of their bounds.
		if (p.size() == maxNum) {
			SpatialBounds extent = new SpatialBounds();
			for(int i=0;i<p.size();i++) {
				OPoint3D x = p.get(i);
				extent.addPoint(CRSTransform.transformPoint(x, crsCoordinateSPath, MeasureManager.INTERN_CRS));
			}
			extent.extendMargin(2.0, true);
			// Check if posMouse is inside extent
			boolean inside = extent.containsPoint3D(CRSTransform.transformPoint(posMouse, crsCoordinateSPath, MeasureManager.INTERN_CRS));
			if(inside) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Return the direction vectors between successive cable points
	 * @param p ArrayList
	 * @param number int
	 * @param position OPoint3D
	 * @param dimensions ArrayList
	 * @return OPoint3D[]
	 */
	public static OPoint3D[] getCableVectors(ArrayList <OPoint3D> p, int number, OPoint3D position, ArrayList <String> dimensions) {
		OPoint3D[] vectors = new OPoint3D[number - 1];
		// The first vector runs from position to p[1], and p[0] is not used. The rest run from
		// p[i] to p[i+1], so p needs at least number points and number - 1 vectors are returned.
		OPoint3D posMouse2 = position.copy(true);
		for(int i=0;i<vectors.length;i++) {
			if (dimensions != null) {
				// Labels are 1-based, from "1" to number - 1, one per vector.
				dimensions.add("" + (i + 1));
			}
			OPoint3D x2 = p.get(i + 1);
			OLine3D line = OLine3D.fromPoints(posMouse2, x2);
			OPoint3D direction = line.getDirection().copy(true);
			vectors[i] = direction;
			posMouse2 = x2.copy(true);
		}
		return vectors;
	}
        
	/**
	 * Return the number of attachments of an element
	 * @param attachments ArrayList
	 * @return Integer
	 */
        public static Integer getNumberOfAttachments(ArrayList<AttachmentObject> attachments) {
            Integer result = null;
            // A null list gives null, not 0.
            if(attachments != null) {
                result = new Integer(attachments.size());
            }
            return result;
        }
	
	/**
	 * Return a DisplayHotspotRectangle from SpatialBounds and DisplayHotspotHandler
	 * @param hotspotHandler DisplayHotspotHandler
	 * @param source String
	 * @param sb SpatialBounds
	 * @return DisplayHotspotRectangle
	 */
        public static DisplayHotspotRectangle getDisplayHotspotWithBounds(DisplayHotspotHandler hotspotHandler, String source, SpatialBounds sb) {
		Rectangle2D.Double rec = sb.getRectangle();
		double zLevel = 0.0D;
		// Each value is truncated to int, dropping fractions of a pixel. The hotspot sits at Z
		// level 0.
		int x = (int)rec.getX();
		int y = (int)rec.getY();
		int width = (int)rec.getWidth();
		int height = (int)rec.getHeight();
		return new DisplayHotspotRectangle(hotspotHandler, source, zLevel, null, x, y, width, height);
	}

	/**
	 * Return a SpatialBounds around a point
	 * @param x double
	 * @param y double
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBoundsPoint(double x, double y) {
		// This is a 40 by 40 box centred on the point.
		double xMin = x - 20.0;
		double yMin = y - 20.0;
		double xMax = x + 20.0;
		double yMax = y + 20.0;
		SpatialBounds sb = SpatialBounds.fromXY(xMin, yMin, xMax, yMax);
		return sb;
	}
	
	/**
	 * Return a SpatialBounds
	 * @param x double
	 * @param y double
	 * @param medianOffsetY int
	 * @param iconHeight int
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBoundsXYIcon(double x, double y, int medianOffsetY, int iconHeight) {
		double xMin = x - 20.0;
		// Example: x 100, y 100, offset 10 and height 30 give X from 80 to 120 and Y from 70 to
		// 140.
		double yMin = y - 20.0 - medianOffsetY;
		double xMax = x + 20.0;
		double yMax = y + 20.0 - medianOffsetY + iconHeight;
		SpatialBounds sb = SpatialBounds.fromXY(xMin, yMin, xMax, yMax);
		return sb;
	}
	
	/**
	 * Return a SpatialBounds
	 * @param x double
	 * @param y double
	 * @param offsetX int
	 * @param height int
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBoundsXYIcon2(double x, double y, int offsetX, int height) {
		// X spans offsetX on either side; Y runs from y to y + height.
		double xMin = x - offsetX;
		double yMin = y;
		double xMax = x + offsetX;
		double yMax = y + height;
		SpatialBounds sb = SpatialBounds.fromXY(xMin, yMin, xMax, yMax);
		return sb;
	}
	
	/**
	 * Return a SpatialBounds
	 * @param centre SPath
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBoundsSpath(SPath centre) {
		SpatialBounds extent = new SpatialBounds();
		centre.addBounds(extent);
		extent.extendFraction(0.1, false);
		return extent;
	}
	
	/**
	 * Return a SpatialBounds
	 * @param centre SpatialObject
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBoundsSpatialObject(SpatialObject centre) {
		SpatialBounds extent = centre.getBounds();
		extent.extendFraction(0.1, false);
		return extent;
	}
	
	/**
	 * Return a SpatialBounds
	 * @param centre OPoint3D
	 * @param pour OPoint3D
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBounds2Points(OPoint3D centre, OPoint3D pour) {
		SpatialBounds extent = SpatialBounds.fromCoordinates(centre.getCoordinate(), pour.getCoordinate());
		extent.extendFraction(0.1, false);
		return extent;
	}
	
	/**
	 * Return the extended bounds encompassing the Point2D entered
	 * @param centre Point2D.Double
	 * @param pour Point2D.Double
	 * @return SpatialBounds
	 */
	public static SpatialBounds getExtendSpatialBounds2PointsOnMap2D(Point2D.Double centre, Point2D.Double pour) {
		SpatialBounds extent = SpatialBounds.fromCoordinates(new Coord2dDouble(centre.getX(), centre.getY()), new Coord2dDouble(pour.getX(), pour.getY()));
		extent.extendFraction(0.1, false);
		return extent;
	}
	
}
