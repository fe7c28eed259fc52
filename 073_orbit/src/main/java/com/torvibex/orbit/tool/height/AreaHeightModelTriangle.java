package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.box.SpatialBoxObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.index.RTree;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Factory to create an elevation model. This model triangulates each area
 * and calculates the height using the plane through the triangle. This is
 * useful for areas that model structures, i.e. roofs or parcels. The
 * triangulation is very simple and assumes the point coordinates are ordered
 * as they would be in a array representing the area as a SPart.<br>
 * 
 * TODO This only works for simple convex areas or triangles. For concave areas
 * holes might occur.
 * 
 */
public final class AreaHeightModelTriangle implements HeightModel {

	/* The areas that are used to check whether an area exists at a location */
	private RTree areaIndex;

	/* The list of triangles */
	private ArrayList<Triangle> triangles = new ArrayList<Triangle>(100);

	/* The index of the all triangles */
	private RTree triangleIndex;

	/**
	 * Creates a triangulation model for the specified spatial objects. This
	 * object only clones the areas, so any changes in the areas that are propagated
	 * to the dataset will not affect this model.
	 */
	public AreaHeightModelTriangle(SpatialInformationObject[] objects) {
		// Areas and triangles live in separate indices. A location needs both an enclosing area
		// and a covering triangle for hasHeight to report a height.
		this.areaIndex = new RTree();
		this.triangleIndex = new RTree();

		for (SpatialInformationObject sio : objects) {
			SPath path = sio.getSpatialObject().getPath();

			// Only single-part paths are accepted. Any other part count aborts the whole
			// construction, so one such object fails every object.
			if (path.getPartCount() != 1) {
				throw new IllegalArgumentException(
						"AreaHeightModelTriangle : Cannot process areas with " + path.getPartCount() + " parts");
			}

			SPart part = path.getPart(0);

			if (!part.isClosed()) {
				throw new IllegalArgumentException("AreaHeightModelTriangle : Area part not closed " + part);
			}

			/*
			 * We do not need curve parts and we also always use the first part. The last
			 * point is the first, so we skip it. This results in one triangle for
			 * triangular areas etc.
			 */
			Coordinate[] coordinates = part.toLinePart(0).listCoordinates();
			// The closed part repeats its first point at the end, so size counts distinct
			// vertices. Example: a square listed as 5 coordinates gives size 4.
			int size = coordinates.length - 1;

			/* We cannot proccess sections with too few points */
			if (size < 3) {
				throw new IllegalArgumentException("AreaHeightModelTriangle : Too few points in area " + part);
			}

			HeightArea area = new HeightArea(path);
			this.areaIndex.addObject(area);

			// Fan triangulation from vertex 0 gives size - 2 triangles, for the square (0,1,2) and
			// (0,2,3). This covers the area only when every fan triangle lies inside it, as with
			// convex areas.
			for (int i = 0; i < size - 2; i++) {
				Coordinate pA = coordinates[0];
				Coordinate pB = coordinates[1 + i];
				Coordinate pC = coordinates[2 + i];

				/* The triangle needs three different 2D coordinates */
				if (!pB.isEqual2D(pA) && !pC.isEqual2D(pA) && !pC.isEqual2D(pB)) {
					// Triangles with coincident 2D vertices are dropped, so fewer than size - 2
					// triangles per area are possible.
					Triangle triangle = new Triangle(pA, pB, pC);
					this.triangles.add(triangle);
					this.triangleIndex.addObject(triangle);
				}
			}
		}

		Message.print("AreaHeightModelTriangle",
				"Created " + this.triangles.size() + " triangles for " + objects.length + " objects");
	}

	/**
	 * Returns <code>true</code> if the elevation model has a height for the
	 * specified coordinates. This model uses point in polygon queries on the areas
	 * to figure out whether a height exists for a location.
	 */
	@Override
	public final boolean hasHeight(double x, double y) {
		/*
		 * First we need to check whether an area exists. This is sort of redundant, but
		 * it allows us to define areas that have no height (think holes).
		 */
		ArrayList curAreas = new ArrayList();
		// The index returns candidates by bounding box only, and the exact area test follows.
		this.areaIndex.findObjects(x, y, curAreas);

		boolean contains = false;

		for (int i = 0; i < curAreas.size(); i++) {
			HeightArea area = (HeightArea) curAreas.get(i);

			if (area.contains(x, y)) {
				contains = true;
				break;
			}
		}

		if (!contains) {
			return false;
		}

		/*
		 * The area exists, so now we check the triangle to get the height
		 */
		ArrayList curTriangles = new ArrayList();
		this.triangleIndex.findObjects(x, y, curTriangles);

		if (curTriangles.size() == 0) {
			return false;
		}

		OPoint2D p = new OPoint2D(x, y, false);

		for (int i = 0; i < curTriangles.size(); i++) {
			Triangle triangle = (Triangle) curTriangles.get(i);

			if (triangle.contains(p)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the height for the specified coordinates.
	 *
	 * @throws RuntimeException If no height exists for the point
	 */
	@Override
	public final double getHeight(double x, double y) {
		ArrayList curTriangles = new ArrayList();
		// Unlike hasHeight, only triangles are consulted here, so a point covered by a triangle
		// gets a height even where the area test would reject it.
		this.triangleIndex.findObjects(x, y, curTriangles);

		OPoint2D p = new OPoint2D(x, y, false);

		for (int i = 0; i < curTriangles.size(); i++) {
			Triangle triangle = (Triangle) curTriangles.get(i);

			if (triangle.contains(p)) {
				// Where triangles overlap, the first candidate returned by the index decides the
				// height.
				return triangle.getPlane().getZ(x, y);
			}
		}

		throw new RuntimeException("AreaHeightModelTriangle : No height for point (" + x + "," + y + ")");
	}

	/**
	 * Returns the intersection of the specified ray with the model. The ray is
	 * intersected with all triangles to check whether and where the ray intersects
	 * the triangle plane. If there is an intersection it is point in triangle
	 * tested to check that the intersection point is actually also within the
	 * triangle.
	 * 
	 * @param c0 The start position of the ray
	 * @param c1 The end position of the ray
	 * @return The intersection of the ray with the model, <code>null</code> if no
	 *         intersections exists.
	 */
	@Override
	public final Coord3dDouble getRayIntersection2(Coord3dDouble c0, Coord3dDouble c1) {
		// All triangles are scanned in insertion order without the index. The first one the ray
		// passes through is returned, not the nearest.
		Iterator<Triangle> iTriangles = this.triangles.iterator();

		while (iTriangles.hasNext()) {
			Triangle triangle = iTriangles.next();

			OPlane3D plane = triangle.getPlane();
			double z = (plane.getPoint0().getZ() + plane.getPoint1().getZ() + plane.getPoint2().getZ()) / 3;
			// s is the ray parameter where the ray meets the horizontal plane at z. Start and end
			// must differ in Z, or this divides by zero.
			double s = (z - c0.getZ()) / (c1.getZ() - c0.getZ());
			double x = c0.getX() + s * (c1.getX() - c0.getX());
			double y = c0.getY() + s * (c1.getY() - c0.getY());

			/* Test whether the x,y is within the triangle */
			if (triangle.contains(new OPoint2D(x, y, false))) {
				/*
				 * Here we do 5 iterations to get a better z value
				 */
				plane = triangle.getPlane();
				double x0 = x;
				double y0 = y;
				z = 0;

				// Each step evaluates the triangle plane at the current hit and re-intersects the
				// ray at that height, without re-testing containment. z comes from the position
				// before the last update.
				for (int i = 0; i < 5; i++) {
					z = plane.getZ(x0, y0);
					s = (z - c0.getZ()) / (c1.getZ() - c0.getZ());
					x0 = c0.getX() + s * (c1.getX() - c0.getX());
					y0 = c0.getY() + s * (c1.getY() - c0.getY());
				}

				return new Coord3dDouble(x0, y0, z);
			}
		}

		return null;
	}

	/**
	 * Returns the intersection of the specified ray with the model. The ray is
	 * intersected with all triangles to check whether and where the ray intersects
	 * the triangle plane. If there is an intersection it is point in triangle
	 * tested to check that the intersection point is actually also within the
	 * triangle.
	 * 
	 * @param sourceCrs System of the ray
	 * @param ray       The ray to intersect
	 * @return The intersection of the ray with the model, <code>null</code> if no
	 *         intersections exists.
	 */
	@Override
	public final OPoint3D getRayIntersection(String sourceCrs, OLine3D ray) {
		Coord3dDouble c0 = ray.getPoint0().getCoordinate();
		Coord3dDouble c1 = ray.getPoint1().getCoordinate();
		Coord3dDouble cInter = getRayIntersection2(c0, c1);

		if (cInter == null) {
			return null;
		}

		return OPoint3D.fromCoordinate(cInter, false);
	}

	/**
	 * A class to store the areas in the index. An are consists of a bounds object
	 * and an Java Area object for a fast point in area test.
	 */
	protected static class HeightArea implements SpatialBoxObject {

		/* The area of the section */
		private Area area;

		/* The bounds of the section for optimizing point in area */
		private SpatialBounds bounds;

		/**
		 * Creates a new section object.
		 */
		protected HeightArea(SPath path) {
			// Area copies the path geometry, so later changes to the path do not reach the model.
			this.area = new Area(path);

			this.bounds = new SpatialBounds();
			path.addBounds(this.bounds);
		}

		/**
		 * Returns <code>true</code> if the specified coordinates are within the area.
		 */
		protected boolean contains(double x, double y) {
			// Cheap bounding-box rejection before the exact Area test.
			if (!this.bounds.containsXY(x, y)) {
				return false;
			}

			return this.area.contains(x, y);
		}

		/**
		 * Returns the bounds of the object that implements this interface.
		 */
		@Override
		public SpatialBounds getBoundingBox() {
			return this.bounds;
		}

		/**
		 * Returns <code>true</code> if the specified bounds overlaps the bounds of the
		 * object that implements this interface.
		 */
		@Override
		public boolean hasBoundingBoxOverlap(SpatialBounds bounds) {
			// Only X and Y overlap matters, since the index is queried with 2D locations.
			return bounds.hasOverlap2D(this.bounds);
		}

	}

	/**
	 * A class to store the triangles in the index. A triangle consists of a plane
	 * and a bounding box.
	 */
	protected static class Triangle implements SpatialBoxObject {

		/* The three 3d coordinates of the triangle */
		private Coordinate vertexA;
		private Coordinate vertexB;
		private Coordinate vertexC;

		/* The 2d lines of the triangle */
		private OLine2D edgeAB;

		private OLine2D edgeBC;

		private OLine2D edgeCA;

		/* The sides of the three edges for quick point in triangle test */
		private boolean sideAB;

		private boolean sideBC;

		private boolean sideCA;

		/* The 3d plane of the triangle */
		private OPlane3D plane;

		/* The bounds of the triangle */
		private SpatialBounds bounds;

		/**
		 * Creates a new triangle.
		 */
		protected Triangle(Coordinate vertexA, Coordinate vertexB, Coordinate vertexC) {
			this.vertexA = vertexA;
			this.vertexB = vertexB;
			this.vertexC = vertexC;

			/* Create the 2d edges of the triangle */
			this.edgeAB = OLine2D.fromCoordinates(vertexA, vertexB);
			this.edgeBC = OLine2D.fromCoordinates(vertexB, vertexC);
			this.edgeCA = OLine2D.fromCoordinates(vertexC, vertexA);

			/* Now figure out the side of each edge for the point in triangle test */
			double mx = (vertexA.getX() + vertexB.getX() + vertexC.getX()) / 3;
			double my = (vertexA.getY() + vertexB.getY() + vertexC.getY()) / 3;

			OPoint2D pMiddle = new OPoint2D(mx, my, false);

			this.sideAB = this.edgeAB.isLeft(pMiddle);
			this.sideBC = this.edgeBC.isLeft(pMiddle);
			this.sideCA = this.edgeCA.isLeft(pMiddle);

			/* Finally calculate the plane in 3D */
			this.plane = OPlane3D.fromCoordinates(vertexA, vertexB, vertexC);

			/* And the bounds */
			this.bounds = new SpatialBounds();
			this.bounds.addCoordinate(vertexA);
			this.bounds.addCoordinate(vertexB);
			this.bounds.addCoordinate(vertexC);
		}

		/**
		 * Returns the 3d plane of the triangle.
		 */
		protected OPlane3D getPlane() {
			return this.plane;
		}

		/**
		 * Returns <code>true</code> if the specified point is within the triangle.
		 */
		protected boolean contains(OPoint2D p) {
			// A point is inside only if it lies on the centroid's side of all three edges.
			if (this.edgeAB.isLeft(p) != this.sideAB) {
				return false;
			}

			if (this.edgeBC.isLeft(p) != this.sideBC) {
				return false;
			}

			if (this.edgeCA.isLeft(p) != this.sideCA) {
				return false;
			}

			return true;
		}

		/**
		 * Returns the bounds of the object that implements this interface.
		 */
		@Override
		public SpatialBounds getBoundingBox() {
			return this.bounds;
		}

		/**
		 * Returns <code>true</code> if the specified bounds overlaps the bounds of the
		 * object that implements this interface.
		 */
		@Override
		public boolean hasBoundingBoxOverlap(SpatialBounds bounds) {
			return bounds.hasOverlap2D(this.bounds);
		}

	}

	
}
