/*
 * Turns a ViewDefinition into the affine transforms, scales and system-space bounds needed to draw
 * one view. The constructor first rewrites a 3D top view into an equivalent 2D definition through
 * toTopView2D. It then builds systemToRenderTransform from origin scaling, rotation and a raster
 * step, adds the device transform to get systemToDeviceTransform, and inverts both. The view
 * rectangle is then mapped back through the render inverse to fill the min/max bounds and
 * spatialBounds. canUse2DWorkSet applies the same test that toTopView2D enforces, so callers can
 * check a 3D definition before building a workset. Everything is set in the constructor and no
 * method of the class changes it afterwards.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class ViewWorkSet
{
	// Transformations
	private AffineTransform orientationTransform;
	/**
	 * Device transforms are the render transforms followed by the view definition's device
	 * transform, when it has one; each inverse is computed once from its forward transform.
	 */
	private AffineTransform systemToDeviceTransform;
	private AffineTransform deviceToSystemTransform;
	private AffineTransform systemToRenderTransform;
	private AffineTransform renderToSystemTransform;

	// Bounds
	private Coord2dDouble minSystemBound;
	private Coord2dDouble maxSystemBound;

	// Bounds
	private SpatialBounds spatialBounds;

	// Scales
	private double systemToRenderScale;
	/**
	 * Reciprocal of systemToRenderScale; with scale 0.5 and resolution 2 both are 1.0.
	 */
	private double renderToSystemScale;

	/**
	 * Requires a system area on the definition. Any exception thrown in the steps below, the
	 * missing-area check included, is logged with the render transform built so far, which is null
	 * if the failure came before it. It is then rethrown wrapped in a new RuntimeException.
	 */
	ViewWorkSet(ViewDefinition vd) 
	{
		try
		{
			if(!vd.hasSystemArea())throw new RuntimeException("ViewWorkSet : Cannot create a workset if no system area has been set in the view definition");

			// Convert 3D top views to 2D views
			if(vd.is3D()) vd = toTopView2D(vd);

			// Scale
			double s              = vd.getScale();
			double resolution     = vd.getRenderResolution();
			// Rotation keeps lengths, so this is the length factor of the finished
			// systemToRenderTransform: scale 0.5 and resolution 2 give 1.0, so 10 system units
			// span 10 render pixels.
			this.systemToRenderScale = s * resolution;
			this.renderToSystemScale = 1.0 / systemToRenderScale;

			// Origin Transform
			double tx = (-vd.getOriginX()) * s;
			double ty = (-vd.getOriginY()) * s;
			// First step: move the view origin to (0,0) and apply the scale; later steps are
			// pre-concatenated so they act on this step's output.
			this.systemToRenderTransform = new AffineTransform(s, 0.0, 0.0, s, tx, ty);

			// Orientation
			double ca = Math.cos(vd.getOrientation());
			double sa = Math.sin(vd.getOrientation());
			// Quarter turns get exact values because Math.cos(Math.PI/2) gives about 6e-17 rather
			// than 0, which would leave tiny off-axis terms in axis-aligned views. The tests use
			// ==, so only those exact radian values are snapped.
			if(vd.getOrientation() == 0.0 ) { ca = 1.0; sa = 0.0; }
			if(vd.getOrientation() == Math.PI * 0.5 ) { ca = 0.0; sa = 1.0; }
			if(vd.getOrientation() == Math.PI ) { ca = -1.0; sa = 0.0; }
			if(vd.getOrientation() == Math.PI * 1.5 ) { ca = 0.0; sa = -1.0; }
			// The matrix maps (x, y) to (ca*x - sa*y, sa*x + ca*y), a counter-clockwise rotation
			// by the orientation angle in a y-up frame.
			this.orientationTransform = new AffineTransform(ca, sa, -sa, ca, 0.0, 0.0);

			// Orientation transform
			if(vd.getOrientation() != 0.0) systemToRenderTransform.preConcatenate(orientationTransform);

			// Raster transform
			double ax = vd.getAlignmentX() * vd.getViewWidth();
			double ay = vd.getAlignmentY() * vd.getViewHeight();
			// Last step: scale to pixels, flip Y so system up becomes image down, and move the
			// origin to the alignment point. Example: scale 0.5, resolution 2, origin (100,200),
			// no rotation, an 800x600 view aligned at (0.5,0.5). System (100,200) lands at pixel
			// (400,300), and (110,200) lands at (410,300).
			systemToRenderTransform.preConcatenate(new AffineTransform(resolution, 0.0, 0.0, -resolution, ax, ay));

			// Inverse
			this.renderToSystemTransform = Transforms.createInverse(systemToRenderTransform);

			// Device transform : renderTransform + deviceTransform
			this.systemToDeviceTransform = (AffineTransform)systemToRenderTransform.clone();
			AffineTransform dat = vd.getDeviceTransform();
			if(dat != null) systemToDeviceTransform.preConcatenate(dat);

			// Inverse
			this.deviceToSystemTransform = Transforms.createInverse(systemToDeviceTransform);

			// Bounds
			Point2D.Double minPoint = new Point2D.Double(0.0, 0.0);
			Point2D.Double maxPoint = new Point2D.Double(0.0, 0.0);
			// Maps the view rectangle in render pixels back to system coordinates; the device
			// transform takes no part in these bounds.
			CoordinateUtils.affineTransformBounds2D(0.0, 0.0, vd.getViewWidth(), vd.getViewHeight(), renderToSystemTransform, minPoint, maxPoint);
			this.minSystemBound = new Coord2dDouble(minPoint.x, minPoint.y);
			this.maxSystemBound = new Coord2dDouble(maxPoint.x, maxPoint.y);

			// Bounds
			this.spatialBounds = new SpatialBounds();
			// spatialBounds is seeded from the two corner coordinates only.
			spatialBounds.addCoordinate(minSystemBound);
			spatialBounds.addCoordinate(maxSystemBound);

		}
		catch(Exception ex)
		{
			Message.print("ViewWorkSet", "Workset transformation is " + systemToRenderTransform);
			throw new RuntimeException("ViewWorkSet : Noninvertible transform : " + ex);
		}
	}

	/**
	 * True for any 2D definition, or for a 3D one looking straight down (tilt exactly -90.0) with
	 * a parallel raster; these are the cases toTopView2D accepts without throwing.
	 */
	static boolean canUse2DWorkSet(ViewDefinition vd)
	{
		if(vd.is2D()) return true;
		ViewProjection ip = vd.getProjection();
		if(ip.getTilt() != -90.0) return false;
		else if(ip.getRaster() instanceof ViewRasterParallel) return true;
		return false;
	}

	/**
	 * Returns 2D definitions as given; any other definition must pass the same test as
	 * canUse2DWorkSet, or an exception is thrown.
	 */
	static ViewDefinition toTopView2D(ViewDefinition vd)
	{
		if(vd.is2D()) return vd;
		ViewProjection ip = vd.getProjection();
		if(ip.getTilt() != -90.0) throw new RuntimeException("ViewWorkSet : Cannot create a 2D workset for non-topview 3D view " + vd);
		else if(!(ip.getRaster() instanceof ViewRasterParallel)) throw new RuntimeException("ViewWorkSet : Cannot create a 2D workset for non-parallel 3D view " + vd);

		ViewRasterParallel raster = (ViewRasterParallel)ip.getRaster();

		// Calculate view scale, rotation
		double scale = 1.0 / (raster.getPixelSize() * 3779.5275590551178);
		double rotation = 0.017453292519943295 * (ip.getPan() - ip.getRoll());
		// Alignment on each axis is the raster origin divided by the raster size, and the new view
		// takes the raster's width and height.
		double ax = raster.getOriginX() / raster.getWidth();
		double ay = raster.getOriginY() / raster.getHeight();
		ViewDefinition vd2 = new ViewDefinition(raster.getWidth(), raster.getHeight(), vd.getSystemUnit(), 3779.5275590551178);
		vd2.setAlignmentX(ax);
		vd2.setAlignmentY(ay);
		vd2.setCRS(vd.getCRS());
		// The 3D definition's origin becomes the point system area of the new definition, with the
		// derived scale and rotation.
		vd2.setPointSystemArea(vd.getOriginX(), vd.getOriginY(), scale, rotation);
		return vd2;
	}

	// Public methods

	public final AffineTransform getOrientationTransform() { return orientationTransform; }
	public final AffineTransform getSystemToRenderTransform() { return systemToRenderTransform; }
	public final AffineTransform getRenderToSystemTransform() { return renderToSystemTransform; }
	public final AffineTransform getSystemToDeviceTransform() { return systemToDeviceTransform; }
	public final AffineTransform getDeviceToSystemTransform() { return deviceToSystemTransform; }

	public final Coord2dDouble getMinSystemBound() { return minSystemBound; }
	public final double getMinSystemBoundX() { return minSystemBound.getX(); }
	public final double getMinSystemBoundY() { return minSystemBound.getY(); }
	public final Coord2dDouble getMaxSystemBound() { return maxSystemBound; }
	public final double getMaxSystemBoundX() { return maxSystemBound.getX(); }
	public final double getMaxSystemBoundY() { return maxSystemBound.getY(); }

	/**
	 * getSpatialBounds hands out copy() of the stored bounds, while peekSpatialBounds returns the
	 * stored object itself, so changes made through it reach this workset.
	 */
	public final SpatialBounds getSpatialBounds() { return spatialBounds.copy(); }
	public final SpatialBounds peekSpatialBounds() { return spatialBounds; }

	public final double getSystemToRenderScale() { return systemToRenderScale; }
	public final double getRenderToSystemScale() { return renderToSystemScale; }
}
