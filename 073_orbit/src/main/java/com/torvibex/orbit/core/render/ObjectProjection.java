/*
 * Projects world-space geometry into 2D pixel-space geometry through a ViewProjection.
 * projectObject passes its spatial object to projectSpatialObject. That method projects points
 * coordinate by coordinate with worldToPixel, and hands paths to projectPath, which runs
 * projectPart on each part and merges the parts it gets back. Coordinates are staged in a reusable
 * TransformParameters by copyToPoint3D. Geometry that the projection rejects entirely comes back
 * as null rather than as an empty object.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

import java.util.ArrayList;

/**
 * This class applies a {@link ViewProjection} to a set of spatial objects.
 * 
 *
 */
public final class ObjectProjection {

	private ObjectProjection() {}

	/**
	 * A non-null zModel overrides the coordinate's own Z, so the same coordinate can be projected
	 * at different heights depending on the model passed in.
	 */
	private static void copyToPoint3D(Coordinate c, ZModel zModel, OPoint3D op) {
		op.setX(c.getX());
		op.setY(c.getY());
		if (zModel != null) {
			double z = zModel.getCoordinateZ(c);
			op.setZ(z);
		}
		else {
			op.setZ(c.getZ());
		}
	}

	/**
	 * Projects an {@link SPart}.
	 * @param part
	 * @param zModel
	 * @param projection
	 * @param parameters
	 * @param isLineString
	 * @return
	 */
	private static SPath projectPart(SPart part, 
			ZModel zModel,
			ViewProjection projection,
			TransformParameters parameters,
			boolean isLineString) {
		SPath result = new SPath(CoordinateModel.CM_2D);
		// iterate on each line segment
		// that belongs to this part
		LineSegmentIterator i = LineSegmentIterator.fromPart(part, 0);
		while (i.hasNext()) {
			LineSegment ls = i.next();
			// prepare input points
			copyToPoint3D(ls.getPoint0(), zModel, parameters.a);
			copyToPoint3D(ls.getPoint1(), zModel, parameters.b);
			// transform
			if (projection.lineWorldToPixel(parameters.a, parameters.b, parameters.c, parameters.d, !isLineString)) {
				Coord2dDouble c0 = new Coord2dDouble(parameters.c.getX(), parameters.c.getY());
				Coord2dDouble c1 = new Coord2dDouble(parameters.d.getX(), parameters.d.getY());
				// A segment whose start equals the end of the last part extends that part.
				// Otherwise, with isLineString set, a lineTo bridges the gap and everything stays
				// in one part; without it, a new part starts. For example, if A-B is kept and B-C
				// comes back starting at B'' instead of B', bridging gives A'-B'-B''-C' and not
				// bridging gives A'-B' and B''-C'.
				boolean needMoveTo = true;
				if (result.getPartCount() != 0) {
					SPart lastPart = result.getLastPart();
					if (c0.isEqual2D((Coord2dDouble) lastPart.getEndCoordinate())) {
						needMoveTo = false;
					}
					else {
						if (isLineString) {
							needMoveTo = false;
							lastPart.lineTo(c0);
						}
					}
				}
				if (needMoveTo) {
					result.moveTo(c0);
				}
				// add this segment to the new structure
				result.lineTo(c1);
			}
		}
		if (result.getPartCount() == 0) {
			return null;
		}
		else if (result.getCoordinateCount() == 0) {
			return null;
		}
		else {
			// Only part 0 is closed; with isLineString set the joining rule never starts a second
			// part, so this closes the whole projected ring.
			if (isLineString && part.isClosed()) {
				if (!result.getPart(0).isClosed()) {
					result.getPart(0).close();
				}
			}
			return result;
		}
	}

	/**
	 * Projects an {@link SPath}.
	 * @param path
	 * @param zModel
	 * @param projection
	 * @param isLineString
	 * @return
	 */
	public static SPath projectPath(SPath path, 
			ZModel zModel,
			ViewProjection projection,
			boolean isLineString) {
		if (path.getPartCount() == 0) {
			return null;
		}
		else {
			TransformParameters parameters = new TransformParameters();
			if (path.getPartCount() == 1) {
				SPath result = projectPart(path.getPart(0), zModel, projection, parameters , isLineString);
				if (result == null) {
					return null;
				}
				else {
					return result;
				}
			}
			else {
				// One source part may split into several output parts, so all of them are
				// flattened into one list; source parts that vanish are skipped.
				ArrayList<SPart> parts = new ArrayList<SPart>();
				for (int i=0; i<path.getPartCount(); i++) {
					SPath transformedPart = projectPart(path.getPart(i), zModel, projection, parameters, isLineString);
					if (transformedPart != null) {
						for (int j=0; j<transformedPart.getPartCount(); j++) {
							parts.add(transformedPart.getPart(j));
						}
					}
				}
				if (parts.size() == 0) {
					return null;
				}
				else if (parts.size() == 1) {
					return SPath.fromPart(parts.get(0));
				}
				else {
					SPath result = new SPath(CoordinateModel.CM_2D);
					for (SPart part: parts) {
						result.addPart(part);
					}
					return result;
				}
			}
		}
	}

	/**
	 * Projects a {@link SpatialObject}.
	 * @param so
	 * @param zModel
	 * @param projection
	 * @return
	 */
	public static SpatialObject projectSpatialObject(SpatialObject so, ZModel zModel, ViewProjection projection) {
		// Points keep their original coordinate model but take the projected pixel X and Y;
		// rejected coordinates are dropped, and a point with none left becomes null.
		if (so instanceof SpatialPoint) {
			SpatialPoint sp = (SpatialPoint) so;
			TransformParameters parameters = new TransformParameters();
			CoordinateModel model = sp.getCoordinateModel();
			if (sp.getCoordinateCount() == 1) {
				copyToPoint3D(sp.getCoordinate(0), zModel, parameters.a);
				if (projection.worldToPixel(parameters.a, parameters.c)) {
					return SpatialPoint.create(
							model, 
							model.createXY(parameters.c.getX(), parameters.c.getY()));
				}
				else {
					return null;
				}
			}
			else {
				ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(sp.getCoordinateCount());
				for (int i=0; i<sp.getCoordinateCount(); i++) {
					copyToPoint3D(sp.getCoordinate(i), zModel, parameters.a);
					if (projection.worldToPixel(parameters.a, parameters.c)) {
						coordinates.add(model.createXY(parameters.c.getX(), parameters.c.getY()));
					}
				}
				if (coordinates.size() == 0) {
					return null;
				}
				else {
					return new SpatialPoint(model, coordinates.toArray(new Coordinate[0]));
				}
			}
		}
		else if (so instanceof SpatialPath) {
			SpatialPath sp = (SpatialPath) so;
			if (sp != null) {
				SPath tp = projectPath(sp.getPath(), zModel, projection, sp instanceof SpatialArea);
				if (tp != null) {
					if (sp instanceof SpatialArea) {
						return new SpatialArea(tp);
					}
					else if (sp instanceof SpatialLine) {
						return new SpatialLine(tp);
					}
				}
			}
			// Path subtypes other than SpatialArea and SpatialLine, paths that project to nothing,
			// and all other spatial object kinds yield null.
			return null;
		}
		else {
			return null;
		}
	}

	/**
	 * Projects a {@link SpatialInformationObject}.
	 * @param sio
	 * @param zModel
	 * @param projection
	 * @return
	 */
	public static SpatialInformationObject projectObject(SpatialInformationObject sio, ZModel zModel, ViewProjection projection) {
		// The projected spatial object may be null when nothing is visible, and that value is
		// passed to replaceSpatial as is.
		return sio.replaceSpatial(projectSpatialObject(sio.getSpatialObject(), zModel, projection));
	}

}
