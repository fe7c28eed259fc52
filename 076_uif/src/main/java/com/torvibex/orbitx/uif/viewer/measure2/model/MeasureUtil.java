/*
 * Turns photo-viewer measurements into point measurements, and those into point, line or area
 * geometry in a chosen CRS. Viewer measurements are grouped either from a map keyed by viewer or
 * from a flat list: the i-th measurement of each viewer goes into one point measurement, or in 3D
 * mode each measurement forms its own. createSpatialObjectFromPointMeasurements then checks the
 * counts, gets each position through createCoordinates and builds the shape with createPath.
 * Progress and failures are reported through Message.print and a null or empty result rather than
 * exceptions.
 */
package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurementCursor3D;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurementTriangulation;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.info.MeasureInfoProperty;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utilities to create point/spatial objects from the photo measurements
 *
 */
public class MeasureUtil {

	/**
	 * In getListPointMeasurements the 3D variant is given a single viewer measurement, and the
	 * triangulation variant gets one measurement from each viewer.
	 */
	public static PointMeasurement createPointMeasurement(boolean is3D) {
		if (is3D) {
			return new PointMeasurementCursor3D();
		} else {
			return new PointMeasurementTriangulation();
		}
	}


	/**
	 * Rebuilds every part with each coordinate transformed from src to dst: the transformed start
	 * coordinate becomes the first vertex and lineTo adds the rest. The parts are joined into one
	 * path, and the result is always a SpatialLine.
	 */
	public static SpatialObject createSpatialObject(SPart[] parts, String src, String dst) {
		Message.print("MeasureUtil","Transform CRS '" + src + "' to '" + dst + "'");
		SPath path = null;
		for (int i=0;i<parts.length;i++) {
			SPart part = parts[i];
			Coordinate c0 = part.getStartCoordinate();
			CRSCoordinate crs0 = new CRSCoordinate(src, c0);
			Coordinate crsTransform0 = crs0.transformTo(dst).getCoordinate();
			SPart newPart = new SPart(CoordinateModel.getInstanceForCoordinate(c0));
			Coordinate[] coordinates = part.listCoordinates();
			for (int k=0;k<coordinates.length;k++) {
				if (k == 0) {
					newPart.moveTo(crsTransform0);
				} else {
					Coordinate current = coordinates[k];
					CRSCoordinate crs = new CRSCoordinate(src, current);
					Coordinate crsTransform = crs.transformTo(dst).getCoordinate();
					newPart.lineTo(crsTransform);
				}
			}
			if (path == null) {
				path = SPath.fromPart(newPart);
			} else {
				path.addPart(newPart);
			}
		}
		return new SpatialLine(path);
	}


	/**
	 * Every viewer must hold the same number of measurements; the i-th of each, in key-set order,
	 * goes into the i-th point measurement. Two viewers with three measurements each give three
	 * point measurements of two viewer measurements each. Counts of three and two print a message
	 * and return an empty list.
	 */
	public static List<PointMeasurement> getPointMeasurements(
			Map<ViewerComponent, List<ViewerMeasurement>> viewerMeasurements, boolean is3D) {
		ArrayList<PointMeasurement> pointMeasurements = new ArrayList<PointMeasurement>();
		Map<ViewerComponent, List<ViewerMeasurement>> map = viewerMeasurements;
		boolean is3D_ = is3D;
		ArrayList<PointMeasurement> pointMeasurements_ = pointMeasurements;
		ArrayList<ViewerComponent> keys = new ArrayList<ViewerComponent>();
		for (ViewerComponent key : map.keySet()) {
			keys.add(key);
		}
		if (keys.size() == 0) {
			Message.print("MeasureUtil","No photo viewers");
		} else {
			// maxCount is the largest per-viewer count; 0 means no viewer has any measurement.
			int maxCount = 0;
			for (int i=0;i<keys.size();i++) {
				List<ViewerMeasurement> list = map.get(keys.get(i));
				maxCount = Math.max(maxCount, list.size());
			}
			if (maxCount == 0) {
				Message.print("MeasureUtil","No points measured");
			} else {
				boolean failed = false;
				for (int i=0;i<keys.size();i++) {
					List<ViewerMeasurement> list = map.get(keys.get(i));
					if (list.size() != maxCount) {
						failed = true;
						Message.print("MeasureUtil","Different point count in viewers");
						break;
					}
				}
				if (failed == false) {
					for (int i=0;i<maxCount;i++) {
						PointMeasurement pm = MeasureUtil.createPointMeasurement(is3D_);
						for (ViewerComponent key : keys) {
							if (i < map.get(key).size()) {
								pm.add(map.get(key).get(i),false);
							}
						}
						pointMeasurements_.add(pm);
					}
				}
			}
		}
		ArrayList<PointMeasurement> result = pointMeasurements;
		Message.print("MeasureUtil","Number of point-measurements : " + result.size());
		return result;
	}

	/**
	 * Strict form: ignoreCount is false, so in 2D mode unequal per-viewer counts give an empty
	 * list.
	 */
	public static List<PointMeasurement> getListPointMeasurements(
			List<ViewerMeasurement> viewerMeasurements,
			boolean is3D) {
		ArrayList<PointMeasurement> result = getListPointMeasurements(viewerMeasurements, is3D, false);
		Message.print("MeasureUtil","Number of point-measurements : " + result.size());
		return result;
	}

	/**
	 * Groups the map per viewer with getPointMeasurements and passes the result to
	 * createSpatialObjectFromPointMeasurements, which fills measuredPoints as it goes.
	 */
	public static SpatialObject createSpatialObject(
			String writtenCRS, int type, CoordinateModel model, 
			Map<ViewerComponent,List<ViewerMeasurement>> viewerMeasurements, boolean is3D,
			List<OPoint3D> measuredPoints, 
			int numberOfPoints) {  
		List<PointMeasurement> pointMeasurements = getPointMeasurements(viewerMeasurements,is3D);			
		return createSpatialObjectFromPointMeasurements(writtenCRS,type,model,pointMeasurements,is3D,measuredPoints,numberOfPoints);
	}

	/**
	 * Same as the map overload, but groups a flat list through the strict
	 * getListPointMeasurements.
	 */
	public static SpatialObject createSpatialObject(
			String writtenCRS, int type, CoordinateModel model, 
			List<ViewerMeasurement> viewerMeasurements, boolean is3D, 
			List<OPoint3D> measuredPoints,  
			int numberOfPoints) {			
		List<PointMeasurement> pointMeasurements = getListPointMeasurements(viewerMeasurements,is3D);
		return createSpatialObjectFromPointMeasurements(writtenCRS, type, model, pointMeasurements,is3D,measuredPoints,numberOfPoints);
	}

	/**
	 * Averages only the X component of the error, over the point measurements whose getPosition
	 * succeeds. An empty list gives 0, but if every position fails count stays 0 and 0.0 / 0
	 * yields NaN.
	 */
	public static double getAverageError(String writtenCRS, List<PointMeasurement> pointMeasurements) {
		if (pointMeasurements.size() == 0) return 0;
		double sum = 0.0;
		int count = 0;
		for (int i=0;i<pointMeasurements.size();i++) {
			PointMeasurement pm = pointMeasurements.get(i);
			OPoint3D point = OPoint3D.create();
			OPoint3D error = OPoint3D.create();
			boolean b = pm.getPosition(writtenCRS, point, error);
			if (b) { 
				count += 1; 
				sum = sum + error.getX(); 
			}
		}
		double result = sum / count;
		return result;
	}

	/**
	 * Works like getAverageError, but propertyName picks the X, Y or Z error component and a null
	 * name gives 0. Any other name still counts valid points while adding nothing, so it averages
	 * to 0.0, or NaN if none were valid.
	 */
	public static double getAverageError2(String writtenCRS, List<PointMeasurement> pointMeasurements, String propertyName) {
		if (pointMeasurements.size() == 0) return 0;
		if (propertyName == null) return 0;
		double sum = 0.0;
		int count = 0;
		for (int i=0;i<pointMeasurements.size();i++) {
			PointMeasurement pm = pointMeasurements.get(i);
			OPoint3D point = OPoint3D.create();
			OPoint3D error = OPoint3D.create();
			boolean b = pm.getPosition(writtenCRS, point, error);
			if (b) { 
				count += 1; 
				if (propertyName.equals(MeasureInfoProperty.PROPERTY_X)) 
				sum = sum + error.getX();
				else if (propertyName.equals(MeasureInfoProperty.PROPERTY_Y)) sum = sum + error.getY();
				else if (propertyName.equals(MeasureInfoProperty.PROPERTY_Z)) sum = sum + error.getZ();
			}
		}
		double result = sum / count;
		return result;
	}

	/**
	 * Makes one coordinate per point measurement in list order and appends each position to the
	 * caller's measuredPoints. The first measurement with no position ends the loop with null, and
	 * points already appended stay in that list.
	 */
	public static Coordinate[] createCoordinates(String writtenCRS, CoordinateModel model,
			List<PointMeasurement> pointMeasurements, List<OPoint3D> measuredPoints) {
		Coordinate[] coordinates = new Coordinate[pointMeasurements.size()];
		for (int i=0;i<coordinates.length;i++) {
			PointMeasurement pm = pointMeasurements.get(i);
			OPoint3D point = OPoint3D.create();
			OPoint3D error = OPoint3D.create();
			boolean b = pm.getPosition(writtenCRS, point, error);
			if (b) {
				coordinates[i] = model.createXYZ(point.getX(),point.getY(),point.getZ());
				measuredPoints.add(point);
			} else {
				Message.print("MeasureUtil","Invalid measurement");
				return null;
			}
		}
		Message.print("MeasureUtil","Created " + coordinates.length + " coordinates");
		return coordinates;
	}

	/**
	 * Needs at least one coordinate, since coordinates[0] is read unconditionally; vertices are
	 * joined in order, and close calls part.close(), as the area case does.
	 */
	public static SPath createPath(CoordinateModel model, Coordinate[] coordinates,boolean close) {
		SPart part = new SPart(model);
		part.moveTo(coordinates[0]);
		for (int i=1;i<coordinates.length;i++) {
			part.lineTo(coordinates[i]);
		}
		if (close) { part.close(); }
		SPath path = SPath.fromPart(part);
		return path;
	}


	/**
	 * Checks run in order: null or empty list, then count mismatch, then a failed position, and
	 * each returns null before any geometry is built. numberOfPoints 0 accepts any count, while
	 * numberOfPoints 2 with three measurements returns null before measuredPoints is touched.
	 * Lines need two coordinates on an open path; areas need three on a closed path.
	 */
	public static SpatialObject createSpatialObjectFromPointMeasurements(
			String writtenCRS, int type, CoordinateModel model, 
			List<PointMeasurement> pointMeasurements,boolean is3D,
			List<OPoint3D> measuredPoints,
			int numberOfPoints) {  
		if (pointMeasurements == null || pointMeasurements.size() == 0) { 
			Message.print("MeasureUtil","No points measured");
			return null; 
		}
		if (numberOfPoints != 0 && numberOfPoints != pointMeasurements.size()) {
			return null;
		}
		Coordinate[] coordinates = createCoordinates(writtenCRS,model,pointMeasurements,measuredPoints);
		if (coordinates == null) { 
			Message.print("MeasureUtil","Unable to create coordinates"); 
			return null; 
		}
		// type: 1 = point, 5 = line, 6 = area
		if (type == 1) {
			if (coordinates.length <= 0) { 
				Message.print("MeasureUtil","Too few coordinates"); 
				return null; 
			}
			return new SpatialPoint(model,coordinates);
		} else if (type == 5) {
			if (coordinates.length < 2) { 
				Message.print("MeasureUtil","Too few coordinates"); 
				return null; 
			}
			return new SpatialLine(createPath(model,coordinates,false));
		} else if (type == 6) {
			if (coordinates.length < 3) { 
				Message.print("MeasureUtil","Too few coordinates"); 
				return null; 
			}
			return new SpatialArea(createPath(model,coordinates,true));
		} 
		Message.print("MeasureUtil","Invalid spatial object type " + type);
		return null;
	}

	/**
	 * Keeps, in their original order, the measurements whose sameViewComponent matches the given
	 * viewer.
	 */
	public static ArrayList<ViewerMeasurement> getListViewerMeasurements(List<ViewerMeasurement> list, ViewerComponent viewerComponent) {
		ArrayList<ViewerMeasurement> result = new ArrayList<ViewerMeasurement>();
		for (int i=0;i<list.size();i++) {
			ViewerMeasurement vm = list.get(i);
			if (vm.sameViewComponent(viewerComponent)) {
				result.add(vm);
			}
		}
		return result;
	}

	/**
	 * Same filter for an AWT Component, matched through sameViewerComponent instead.
	 */
	public static ArrayList<ViewerMeasurement> getListViewerMeasurements(List<ViewerMeasurement> list, Component component) {
		ArrayList<ViewerMeasurement> result = new ArrayList<ViewerMeasurement>();
		for (int i=0;i<list.size();i++) {
			ViewerMeasurement vm = list.get(i);
			if (vm.sameViewerComponent(component)) {
				result.add(vm);
			}
		}
		return result;
	}

	/**
	 * Inverse of the filter: builds a new list without that viewer's measurements and only reads
	 * the input list.
	 */
	public static List<ViewerMeasurement> removeViewerMeasurements(List<ViewerMeasurement> list, ViewerComponent viewerComponent) {
		List<ViewerMeasurement> result = new ArrayList<ViewerMeasurement>();
		for (int i=0;i<list.size();i++) {
			ViewerMeasurement vm = list.get(i);
			if (vm.sameViewComponent(viewerComponent) == false) {
				result.add(vm);
			}
		}
		return result;
	}

	/**
	 * In 3D mode each viewer measurement becomes its own point measurement. Otherwise viewers are
	 * collected in order of first appearance, and the i-th measurement of each is combined. With
	 * ignoreCount false, unequal counts give an empty list. With ignoreCount true, a viewer with
	 * three measurements and one with two give three point measurements, and the last holds only
	 * the first viewer's measurement.
	 */
	public static ArrayList<PointMeasurement> getListPointMeasurements(
			List<ViewerMeasurement> list,
			boolean is3D,
			boolean ignoreCount) {
		ArrayList<PointMeasurement> result = new ArrayList<PointMeasurement>();
		if (list.size() == 0) { return result; }
		if (is3D) {
			for (int i=0;i<list.size();i++) {
				ViewerMeasurement vm = list.get(i);
				PointMeasurement pm = MeasureUtil.createPointMeasurement(is3D);
				pm.add(vm,false);
				result.add(pm);
			}
		} else {
			ArrayList<ViewerComponent> keys = new ArrayList<ViewerComponent>();
			for (int i=0;i<list.size();i++) {
				ViewerMeasurement vm = list.get(i);
				if (keys.contains(vm.getViewComponent()) == false) {
					keys.add(vm.getViewComponent());
				}
			}
			if (keys.size() == 0) {
				Message.print("MeasureUtil","No photo viewers");
			} else {
				int maxCount = 0;
				for (int i=0;i<keys.size();i++) {
					List<ViewerMeasurement> mm = getListViewerMeasurements(list,keys.get(i));
					maxCount = Math.max(maxCount, mm.size());
				}
				if (maxCount == 0) {
					Message.print("MeasureUtil","No points measured");
				} else {
					boolean failed = false;
					if (ignoreCount == false) {
						for (int i=0;i<keys.size();i++) {
							List<ViewerMeasurement> mm = getListViewerMeasurements(list,keys.get(i));
							if (mm.size() != maxCount) {
								failed = true;
								Message.print("MeasureUtil","Different point count in viewers");
								break;
							}
						}
					}
					if (failed == false) {
						for (int i=0;i<maxCount;i++) {
							PointMeasurement pm = MeasureUtil.createPointMeasurement(is3D);
							for (ViewerComponent key : keys) {
								// The guard only matters when ignoreCount is true, where it skips
								// viewers that have no i-th measurement.
								if (i < getListViewerMeasurements(list,key).size()) {
									pm.add(getListViewerMeasurements(list,key).get(i),false);
								}
							}
							result.add(pm);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Always false outside 3D mode; in 3D the measurement is tried alone in a cursor point
	 * measurement and counts as invalid when getPosition fails.
	 */
	public static boolean isInvalidPhotoMeasurement(ViewerMeasurement vm, boolean is3D, String writtenCRS) {
		if (is3D == false) { return false; }
		PointMeasurement pm = MeasureUtil.createPointMeasurement(true);
		pm.add(vm,false);
		OPoint3D point = OPoint3D.create();
		OPoint3D error = OPoint3D.create();
		boolean b = pm.getPosition(writtenCRS,point, error );
		if (b == false) { 
			Message.print("MeasureUtil","Point measurement rejected");
			return true; 
		} 
		return false;
	}

}
