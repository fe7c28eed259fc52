/*
 * Describes a view: pixel size, system unit and render resolution, CRS, either a 2D system area
 * (origin, scale, orientation, alignment) or a 3D ViewProjection, plus display, clip, fetch and
 * stereo settings. The projection field decides the mode: when it is non-null the view is 3D, and
 * the origin getters, visibility and pixel projection use it; otherwise the 2D fields apply.
 * Setters that change geometry clear the cached ViewWorkSet, and getWorkSet rebuilds it on demand
 * from this view. Serialization goes through the I_DataObject property table, with the projection
 * flattened into a double array.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Describes a view: its size in pixels, render resolution (pixels per system unit), CRS and the
 * area of the world it shows. A 2D view shows a system area given by an origin, a scale and an
 * orientation; the origin is placed at the alignment fraction of the view size. A 3D view shows
 * what a ViewProjection sees. The transforms derived from a 2D area are held in a ViewWorkSet,
 * built on first request and dropped on every change.
 */
public final class ViewDefinition implements I_DataObject {

	// Dots per meter at 96 dpi, the default render resolution
	private static final double DEFAULT_RESOLUTION = 3779.5275590551178;

	// Size of the views created for bounds only (queries, overlaps)
	private static final int BOUNDS_VIEW_SIZE = 1000;

	/**
	 * All descriptors are compared by identity in getPropertyValue and setPropertyValue, so only
	 * these instances are recognized.
	 */
	private static final DataPropertyDefinition widthDefinition = new DataPropertyDefinition("ViewWidth", "w", "4", false);
	private static final DataPropertyDefinition heightDefinition = new DataPropertyDefinition("ViewHeight", "h", "4", false);
	private static final DataPropertyDefinition unitDefinition = new DataPropertyDefinition("SystemUnit", "u", "4", false);
	private static final DataPropertyDefinition resolutionDefinition = new DataPropertyDefinition("RenderResolution", "r", "7", false);
	private static final DataPropertyDefinition crsDefinition = new DataPropertyDefinition("CRS", "c", "9", false);
	private static final DataPropertyDefinition areaDefinition = new DataPropertyDefinition("SystemArea", "a", "7", true);
	private static final DataPropertyDefinition alignmentDefinition = new DataPropertyDefinition("Alignment", "al", "7", true);
	private static final DataPropertyDefinition backgroundDefinition = new DataPropertyDefinition("Background", "b", "9", false);
	private static final DataPropertyDefinition fillBackgroundDefinition = new DataPropertyDefinition("FillBackground", "fb", "1", false);
	private static final DataPropertyDefinition deviceTransformDefinition = new DataPropertyDefinition("DeviceTransform", "dt", "7", true);
	private static final DataPropertyDefinition clipDefinition = new DataPropertyDefinition("Clip", "cl", SpatialBounds.class.getName(), false);
	private static final DataPropertyDefinition masterAreaDefinition = new DataPropertyDefinition("MasterViewArea", "ma", SpatialBounds.class.getName(), false);
	private static final DataPropertyDefinition viewClipDefinition = new DataPropertyDefinition("ViewClip", "vc", ViewClip.class.getName(), false);
	private static final DataPropertyDefinition fetchDefinition = new DataPropertyDefinition("Fetch", "f", "7", true);
	private static final DataPropertyDefinition defaultZDefinition = new DataPropertyDefinition("DefaultZ", "z", "7", false);
	private static final DataPropertyDefinition projectionDefinition = new DataPropertyDefinition("Projection", "p", "7", true);
	private static final DataPropertyDefinition projectionCRSDefinition = new DataPropertyDefinition("ProjectionCRS", "pc", "9", false);

	/**
	 * The order of this array is the property order that getPropertyDefinitions reports.
	 */
	private static final DataPropertyDefinition[] definitions = {
		widthDefinition, heightDefinition, unitDefinition, resolutionDefinition, crsDefinition,
		areaDefinition, alignmentDefinition, backgroundDefinition, fillBackgroundDefinition,
		deviceTransformDefinition, clipDefinition, masterAreaDefinition, viewClipDefinition,
		fetchDefinition, defaultZDefinition, projectionDefinition, projectionCRSDefinition,
	};

	// View size (pixels), system unit (CoordinateUnit code), pixels per system unit
	private int viewWidth;
	private int viewHeight;
	private int systemUnit;
	private double renderResolution;
	private String crs;

	// 2D system area
	private boolean systemArea;
	/**
	 * Origin, scale and orientation are written out only while systemArea is true; clearing the
	 * area leaves their last values in place.
	 */
	private double originX;
	private double originY;
	/**
	 * Scale 1 and an alignment of 0.5 are the starting values, which put the origin at the center
	 * of the view.
	 */
	private double scale = 1.0;
	private double orientation;
	private double alignmentX = 0.5;
	private double alignmentY = 0.5;

	// 3D projection (null for a 2D view)
	private ViewProjection projection;

	private Color background;
	/**
	 * Fill is on unless set otherwise.
	 */
	private boolean fillBackground = true;
	/**
	 * Null means view pixels are device pixels; getDeviceTransform2 turns null into an identity.
	 */
	private AffineTransform deviceTransform;
	private SpatialBounds clip;
	private SpatialBounds masterViewArea;
	private ViewClip viewClip;
	private double defaultZ;
	/**
	 * Radius 0 means no fetch limit; a null fetchOrigin means the view origin is used.
	 */
	private double fetchRadius;
	private Coord3dDouble fetchOrigin;

	// Stereo
	private boolean stereo;
	/**
	 * The eye views are plain references and are not carried over by copy.
	 */
	private double stereoSeparationDistance;
	private double stereoFocusDistance;
	private ViewDefinition stereoLeftView;
	private ViewDefinition stereoRightView;

	// Derived transforms, built on request
	private ViewWorkSet workSet;

	/**
	 * Creates a 2D view without system area.
	 * @param viewWidth width in pixels
	 * @param viewHeight height in pixels
	 * @param systemUnit coordinate unit code of the system (CoordinateUnit.METER...)
	 * @param renderResolution pixels per system unit
	 */
	public ViewDefinition(int viewWidth, int viewHeight, int systemUnit, double renderResolution) {
		// No system area is set, so hasSystemArea is false until an area or a projection is given.
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.systemUnit = systemUnit;
		this.renderResolution = renderResolution;
	}

	/**
	 * Creates a view from a data object initializer.
	 */
	public ViewDefinition(I_DataObjectInitializer initializer) throws Exception {
		// The defaults are applied first, so any property the initializer does not supply keeps
		// them.
		this(1, 1, CoordinateUnit.METER, DEFAULT_RESOLUTION);
		initializer.setPropertyValues(this);
	}

	/**
	 * Creates a 2D view of a fixed size showing the given bounds.
	 * Invalid bounds give a view without system area.
	 * @param bounds system bounds to show
	 * @param crs view CRS (may be null)
	 */
	public static ViewDefinition createForBounds(SpatialBounds bounds, String crs) {
		// CRS is set before the area; null or invalid bounds leave the view without a system area.
		ViewDefinition view = new ViewDefinition(BOUNDS_VIEW_SIZE, BOUNDS_VIEW_SIZE, CoordinateUnit.METER, DEFAULT_RESOLUTION);
		view.setCRS(crs);
		if (bounds != null && bounds.isValid()) {
			view.setBoundsSystemArea(bounds);
		}
		return view;
	}

	/**
	 * Creates a 3D view showing what the projection sees, with the size of its raster.
	 * @param projection view projection
	 */
	public static ViewDefinition createFromProjection(ViewProjection projection) {
		// Only the size and CRS come from the projection; the 2D area fields keep their defaults
		// and are ignored because the projection is set.
		ViewDefinition view = new ViewDefinition(projection.getWidth(), projection.getHeight(), CoordinateUnit.METER, DEFAULT_RESOLUTION);
		view.crs = projection.getCRS();
		view.projection = projection;
		return view;
	}

	/**
	 * Returns a 2D copy of a view whose system area covers the view bounds in the CRS of a data
	 * set, or null if the bounds cannot be converted.
	 * @param view view definition
	 * @param dataSet data set description giving the target CRS
	 */
	public static ViewDefinition forDataSet(ViewDefinition view, DataSetDescription dataSet) {
		try {
			// An explicit clip is preferred; otherwise the bounds come from the work set.
			SpatialBounds bounds = view.getClip();
			if (bounds == null) {
				bounds = view.getWorkSet().getSpatialBounds();
			}
			CoordinateTransform transform = ViewTransform.createForDataSet(dataSet, view.getCRS());
			// A copy is converted, so the view's own clip or work-set bounds object is not passed
			// to the conversion.
			bounds = ViewTransform.viewToDataSetSpatialBounds(bounds.copy(), transform);
			if (bounds == null || !bounds.isValid()) {
				return null;
			}
			// toView2D returns this for a 2D view, so the copy is what keeps the caller's view
			// unchanged.
			ViewDefinition converted = view.toView2D().copy();
			converted.setCRS(dataSet.getCRS());
			// Orientation is zeroed before fitting, so the converted bounds are fitted
			// axis-aligned, and the same bounds become the clip.
			converted.orientation = 0.0;
			converted.setBoundsSystemArea(bounds);
			converted.clip = bounds;
			converted.masterViewArea = null;
			return converted;
		} catch (Exception e) {
			Message.printError("ViewDefinition", e, "Cannot convert view to the CRS of dataset '" + dataSet.getDataSetName() + "'");
			return null;
		}
	}

	/**
	 * Returns the render resolution (pixels per system unit) for a number of dots per inch.
	 * @param dpi dots per inch
	 * @param systemUnit coordinate unit code of the system
	 */
	public static double getResolutionFromDPI(double dpi, int systemUnit) {
		// dpi / 0.0254 gives dots per meter, then the unit size scales it to dots per system unit.
		// For example, 96 dpi in meters gives 96 / 0.0254 ≈ 3779.53, the default render
		// resolution.
		return dpi / 0.0254 * CoordinateUnit.getByCode(systemUnit).getMeterPerUnit();
	}

	/**
	 * Tells if world bounds lie within a distance of the view origin (or of a given center).
	 * @param view view definition
	 * @param bounds bounds in data set coordinates
	 * @param zModel height model of the objects (or null)
	 * @param transform data set to view transform (or null)
	 * @param center sphere center in view coordinates, or null for the view origin
	 * @param distance sphere radius
	 */
	public static boolean isVisibleClipSphere(ViewDefinition view, SpatialBounds bounds, ZModel zModel, CoordinateTransform transform, Coord3dDouble center, double distance) {
		// Null or invalid bounds are never visible.
		SpatialBounds viewBounds = toViewBounds(bounds, zModel, transform);
		if (viewBounds == null) {
			return false;
		}
		if (center == null) {
			// The default center includes Z: the projection origin for a 3D view, defaultZ for a
			// 2D view.
			center = view.getOrigin3D();
		}
		// The test is inclusive, so bounds exactly at the radius count as visible.
		return viewBounds.getDistance3D(center) <= distance;
	}

	// Bounds in view coordinates, with the heights of the z model
	private static SpatialBounds toViewBounds(SpatialBounds bounds, ZModel zModel, CoordinateTransform transform) {
		// Invalid bounds give null, which both visibility tests treat as not visible.
		if (bounds == null || !bounds.isValid()) {
			return null;
		}
		SpatialBounds result = bounds.copy();
		// With a Z model, each of the 8 corners gets its Z replaced by the model's height at that
		// X/Y, and the result is the box of those adjusted corners.
		if (zModel != null) {
			SpatialBounds heights = new SpatialBounds();
			for (int corner = 0; corner < 8; corner++) {
				Coord3dDouble c = new Coord3dDouble(0.0, 0.0, 0.0);
				result.getCorner(corner, c);
				heights.addXYZ(c.getX(), c.getY(), zModel.getZ(c.getX(), c.getY(), c.getZ()));
			}
			result = heights;
		}
		// The transform is applied last, after the Z model has been applied to the corners.
		if (transform != null) {
			result = ViewTransform.dataSetToViewSpatialBounds(result, transform);
		}
		return result;
	}

	/*
	 * I_DataObject
	 */

	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == widthDefinition) {
			setter.setInt(viewWidth);
		} else if (definition == heightDefinition) {
			setter.setInt(viewHeight);
		} else if (definition == unitDefinition) {
			setter.setInt(systemUnit);
		} else if (definition == resolutionDefinition) {
			setter.setDouble(renderResolution);
		} else if (definition == crsDefinition) {
			setter.setString(crs);
		} else if (definition == areaDefinition) {
			// The area is written as [originX, originY, scale, orientation], or null without an
			// area; setPropertyValue reads the same order.
			setter.setDoubles(systemArea ? new double[] {originX, originY, scale, orientation} : null);
		} else if (definition == alignmentDefinition) {
			setter.setDoubles(new double[] {alignmentX, alignmentY});
		} else if (definition == backgroundDefinition) {
			// getRGB includes alpha, so the hex holds ARGB. For opaque red, 0xffff0000, the text
			// is "ffff0000"; setPropertyValue parses it as a long (4294901760) and casts it to
			// int, giving 0xffff0000 again, a value that would overflow an int parse.
			setter.setString(background == null ? null : Integer.toHexString(background.getRGB()));
		} else if (definition == fillBackgroundDefinition) {
			setter.setBoolean(fillBackground);
		} else if (definition == deviceTransformDefinition) {
			// AffineTransform.getMatrix fills six values, which the matching setter passes back to
			// the AffineTransform(double[]) constructor.
			double[] matrix = null;
			if (deviceTransform != null) {
				matrix = new double[6];
				deviceTransform.getMatrix(matrix);
			}
			setter.setDoubles(matrix);
		} else if (definition == clipDefinition) {
			setter.setObject(clip);
		} else if (definition == masterAreaDefinition) {
			setter.setObject(masterViewArea);
		} else if (definition == viewClipDefinition) {
			setter.setObject(viewClip);
		} else if (definition == fetchDefinition) {
			// One value when there is no origin, four with one; the reader tells them apart by
			// length.
			setter.setDoubles(fetchOrigin == null ? new double[] {fetchRadius}
				: new double[] {fetchRadius, fetchOrigin.getX(), fetchOrigin.getY(), fetchOrigin.getZ()});
		} else if (definition == defaultZDefinition) {
			setter.setDouble(defaultZ);
		} else if (definition == projectionDefinition) {
			// The projection CRS travels as its own property because projectionToValues holds only
			// numbers.
			setter.setDoubles(projection == null ? null : projectionToValues(projection));
		} else if (definition == projectionCRSDefinition) {
			setter.setString(projection == null ? null : projection.getCRS());
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The work set is dropped for every property, including ones that do not affect it.
		workSet = null;
		if (definition == widthDefinition) {
			viewWidth = getter.getInt();
		} else if (definition == heightDefinition) {
			viewHeight = getter.getInt();
		} else if (definition == unitDefinition) {
			systemUnit = getter.getInt();
		} else if (definition == resolutionDefinition) {
			renderResolution = getter.getDouble();
		} else if (definition == crsDefinition) {
			crs = getter.getString();
		} else if (definition == areaDefinition) {
			double[] area = getter.getDoubles();
			// A null area clears the flag but leaves the previous origin, scale and orientation in
			// place.
			systemArea = area != null;
			if (systemArea) {
				originX = area[0];
				originY = area[1];
				scale = area[2];
				orientation = area[3];
			}
		} else if (definition == alignmentDefinition) {
			double[] alignment = getter.getDoubles();
			// Exactly two values are expected: X first, then Y.
			alignmentX = alignment[0];
			alignmentY = alignment[1];
		} else if (definition == backgroundDefinition) {
			String color = getter.getString();
			// The hex is parsed as a long and cast to int so that colors with the alpha bit set
			// survive; the Color keeps that alpha.
			background = color == null ? null : new Color((int) Long.parseLong(color, 16), true);
		} else if (definition == fillBackgroundDefinition) {
			fillBackground = getter.getBoolean();
		} else if (definition == deviceTransformDefinition) {
			double[] matrix = getter.getDoubles();
			deviceTransform = matrix == null ? null : new AffineTransform(matrix);
		} else if (definition == clipDefinition) {
			clip = (SpatialBounds) getter.getObject();
		} else if (definition == masterAreaDefinition) {
			masterViewArea = (SpatialBounds) getter.getObject();
		} else if (definition == viewClipDefinition) {
			viewClip = (ViewClip) getter.getObject();
		} else if (definition == fetchDefinition) {
			double[] fetch = getter.getDoubles();
			fetchRadius = fetch[0];
			// Fewer than four values means no fetch origin.
			fetchOrigin = fetch.length < 4 ? null : new Coord3dDouble(fetch[1], fetch[2], fetch[3]);
		} else if (definition == defaultZDefinition) {
			defaultZ = getter.getDouble();
		} else if (definition == projectionDefinition) {
			double[] values = getter.getDoubles();
			// The projection takes whatever crs holds when this property is read.
			projection = values == null ? null : projectionFromValues(values, crs);
		} else if (definition == projectionCRSDefinition) {
			String projectionCRS = getter.getString();
			// A ProjectionCRS that arrives while there is no projection is ignored; otherwise it
			// replaces the projection's CRS and keeps its origin.
			if (projection != null && projectionCRS != null) {
				projection = projection.newOriginAndCRS(projection.getOrigin(), projectionCRS);
			}
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	// Projection as values: raster type (1 parallel, 2 perspective), origin, angles, raster
	private static double[] projectionToValues(ViewProjection projection) {
		// The 15 values are: [0] type, [1..3] origin, [4..6] pan, tilt and roll, [7,8] raster
		// size, [9,10] raster origin, [11] pixel size, [12] focal (left at 0 for a parallel
		// raster), [13,14] horizontal and vertical flips as 1 or 0.
		ViewRaster raster = projection.getRaster();
		OPoint3D o = projection.getOrigin();
		double type, originX, originY, pixelSize, focal = 0.0;
		if (raster instanceof ViewRasterPerspective) {
			ViewRasterPerspective perspective = (ViewRasterPerspective) raster;
			type = 2;
			originX = perspective.getOriginX();
			originY = perspective.getOriginY();
			pixelSize = perspective.getPixelSize();
			focal = perspective.getFocal();
		} else if (raster instanceof ViewRasterParallel) {
			ViewRasterParallel parallel = (ViewRasterParallel) raster;
			type = 1;
			originX = parallel.getOriginX();
			originY = parallel.getOriginY();
			pixelSize = parallel.getPixelSize();
		} else {
			// Only perspective and parallel rasters can be written; any other raster type throws.
			throw new RuntimeException("ViewDefinition : Cannot transfer a projection with raster " + raster);
		}
		return new double[] {type, o.getX(), o.getY(), o.getZ(), projection.getPan(), projection.getTilt(), projection.getRoll(),
			raster.getWidth(), raster.getHeight(), originX, originY, pixelSize, focal,
			projection.getHorizontalFlip() ? 1 : 0, projection.getVerticalFlip() ? 1 : 0};
	}

	private static ViewProjection projectionFromValues(double[] v, String crs) {
		// Any type value other than 2 is read back as a parallel raster; the raster size is
		// truncated to int.
		int width = (int) v[7];
		int height = (int) v[8];
		ViewRaster raster;
		if (v[0] == 2) {
			raster = new ViewRasterPerspective(v[12], width, height, v[9], v[10], v[11]);
		} else {
			raster = new ViewRasterParallel(width, height, v[9], v[10], v[11]);
		}
		// The 4th OPoint3D argument is passed as false.
		ViewProjection projection = new ViewProjection(new OPoint3D(v[1], v[2], v[3], false), crs, v[4], v[5], v[6], raster);
		projection.setHorizontalFlip(v[13] != 0);
		projection.setVerticalFlip(v[14] != 0);
		return projection;
	}

	/*
	 * Size and resolution
	 */

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		// Each geometry setter clears the work set so the next getWorkSet rebuilds it from the new
		// value.
		this.viewWidth = viewWidth;
		workSet = null;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
		workSet = null;
	}

	/**
	 * Changes the view size; the origin keeps its alignment, so the view grows around it.
	 */
	public void setViewSize(int viewWidth, int viewHeight) {
		// Only the size changes; origin and alignment stay as they are, so the origin stays at the
		// same fraction of the new size.
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		workSet = null;
	}

	public int getSystemUnit() {
		return systemUnit;
	}

	/**
	 * Returns the number of pixels per system unit at scale 1.
	 */
	public double getRenderResolution() {
		return renderResolution;
	}

	public void setRenderResolution(double renderResolution) {
		this.renderResolution = renderResolution;
		workSet = null;
	}

	/**
	 * Changes the render resolution and the view size so that the view keeps showing the same
	 * system area: the size follows the resolution (half the resolution, half the pixels).
	 */
	public void setRenderResolutionAndSize(double renderResolution) {
		// For example, a 1000x800 view at 3779.53 changed to 1889.76 gives a factor of 0.5 and a
		// 500x400 view. Sizes are rounded up and kept at least 1.
		double factor = renderResolution / this.renderResolution;
		this.viewWidth = Math.max(1, (int) Math.ceil(viewWidth * factor));
		this.viewHeight = Math.max(1, (int) Math.ceil(viewHeight * factor));
		this.renderResolution = renderResolution;
		workSet = null;
	}

	/**
	 * Returns the render resolution in dots per inch.
	 */
	public double getRenderResolutionDPI() {
		// This is the inverse of getResolutionFromDPI: the default 3779.53 per meter gives back 96
		// dpi.
		return renderResolution * 0.0254 / CoordinateUnit.getByCode(systemUnit).getMeterPerUnit();
	}

	/*
	 * CRS and system area
	 */

	public String getCRS() {
		return crs;
	}

	public void setCRS(String crs) {
		this.crs = crs;
		workSet = null;
	}

	/**
	 * Tells if the view shows a defined area: a 2D system area or a 3D projection.
	 */
	public boolean hasSystemArea() {
		// A projection counts as an area even when the 2D flag is false.
		if (projection != null) {
			return true;
		}
		return systemArea;
	}

	/**
	 * Removes the system area (and the projection of a 3D view).
	 */
	public void clearSystemArea() {
		systemArea = false;
		projection = null;
		workSet = null;
	}

	/**
	 * Sets a 2D system area: the origin point is shown at the alignment position of the view.
	 * @param originX origin X (system units)
	 * @param originY origin Y (system units)
	 * @param scale view scale (0.001 for 1:1000)
	 * @param orientation view rotation (radians)
	 */
	public void setPointSystemArea(double originX, double originY, double scale, double orientation) {
		// Setting a 2D area drops any projection, which makes the view 2D.
		this.projection = null;
		this.systemArea = true;
		this.originX = originX;
		this.originY = originY;
		this.scale = scale;
		this.orientation = orientation;
		workSet = null;
	}

	/**
	 * Sets a 2D system area showing the whole box, centered in the view, with the given
	 * orientation. The scale is the largest one at which the rotated box fits.
	 */
	public void setBoxSystemArea(double minX, double minY, double maxX, double maxY, double orientation) {
		// The fitting scale is the smaller of the two that fit width and height. For example, a
		// 100x50 box at orientation 0 in a 1000x1000 view at 10 pixels per unit gives sx =
		// 1000/(100*10) = 1 and sy = 1000/(50*10) = 2, so s = 1. At 90° the rotated size becomes
		// 50x100.
		double dx = Math.abs(maxX - minX);
		double dy = Math.abs(maxY - minY);
		double ca = Math.cos(orientation);
		double sa = Math.sin(orientation);
		// Box size in the rotated view frame
		double w = Math.abs(dx * ca) + Math.abs(dy * sa);
		double h = Math.abs(dx * sa) + Math.abs(dy * ca);
		double s = this.scale;
		// A box with no extent keeps the current scale instead of dividing by zero.
		if (w > 0.0 || h > 0.0) {
			double sx = (w > 0.0) ? viewWidth / (w * renderResolution) : Double.MAX_VALUE;
			double sy = (h > 0.0) ? viewHeight / (h * renderResolution) : Double.MAX_VALUE;
			s = Math.min(sx, sy);
		}
		// The box center goes to the view center: the origin lies away from it by the alignment
		// offset, rotated back into the system frame (view y runs down).
		double ox = (0.5 - alignmentX) * viewWidth / (s * renderResolution);
		double oy = -(0.5 - alignmentY) * viewHeight / (s * renderResolution);
		double cx = 0.5 * (minX + maxX);
		double cy = 0.5 * (minY + maxY);
		setPointSystemArea(cx - (ca * ox + sa * oy), cy - (-sa * ox + ca * oy), s, orientation);
	}

	/**
	 * Sets a 2D system area showing the whole bounds, keeping the orientation.
	 */
	public void setBoundsSystemArea(SpatialBounds bounds) {
		// The current orientation is kept, so the fit is done in the rotated frame.
		setBoxSystemArea(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY(), orientation);
	}

	/**
	 * Moves the origin of the 2D system area.
	 */
	public void setOrigin(double originX, double originY) {
		// Only the 2D fields change: the systemArea flag is not set and a 3D projection is not
		// removed.
		this.originX = originX;
		this.originY = originY;
		workSet = null;
	}

	/**
	 * Returns the origin X: the projection origin of a 3D view.
	 */
	public double getOriginX() {
		// A 3D view reports the projection origin, not the 2D origin fields.
		if (projection != null) {
			return projection.getOrigin().getX();
		}
		return originX;
	}

	public double getOriginY() {
		if (projection != null) {
			return projection.getOrigin().getY();
		}
		return originY;
	}

	/**
	 * Returns the origin Z: the projection origin of a 3D view, the default Z of a 2D view.
	 */
	public double getOriginZ() {
		if (projection != null) {
			return projection.getOrigin().getZ();
		}
		return defaultZ;
	}

	public Coord2dDouble getOrigin() {
		return new Coord2dDouble(getOriginX(), getOriginY());
	}

	public Coord3dDouble getOrigin3D() {
		return new Coord3dDouble(getOriginX(), getOriginY(), getOriginZ());
	}

	/**
	 * Returns the height used for objects without a height (ground level).
	 */
	public double getDefaultZ() {
		return defaultZ;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Returns the system units per scaled unit (1000 at scale 1:1000).
	 */
	public double getInverseScale() {
		// Scale 0.001 gives 1000; a scale of 0 gives infinity.
		return 1.0 / scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
		workSet = null;
	}

	/**
	 * Returns the view rotation in radians.
	 */
	public double getOrientation() {
		return orientation;
	}

	public void setOrientation(double orientation) {
		this.orientation = orientation;
		workSet = null;
	}

	public double getAlignmentX() {
		return alignmentX;
	}

	/**
	 * Sets where the origin is placed, as a fraction of the view width (0.5 is the center).
	 */
	public void setAlignmentX(double alignmentX) {
		this.alignmentX = alignmentX;
		workSet = null;
	}

	public double getAlignmentY() {
		return alignmentY;
	}

	public void setAlignmentY(double alignmentY) {
		this.alignmentY = alignmentY;
		workSet = null;
	}

	/**
	 * Centers the view on a pixel and multiplies the scale by a factor (2 zooms in, 1 only pans).
	 */
	public void zoomToPoint(int x, int y, double factor) {
		Point2D.Double p = new Point2D.Double(x, y);
		// The pixel is converted with the work set of the current scale, before setPointSystemArea
		// clears it.
		getWorkSet().getRenderToSystemTransform().transform(p, p);
		// That point becomes the origin, so it is now shown at the alignment pixel, at the new
		// scale.
		setPointSystemArea(p.x, p.y, scale * factor, orientation);
		if (alignmentX != 0.5 || alignmentY != 0.5) {
			// The origin is shown at the alignment pixel A: moving it to the point shown at
			// 2A - center brings the zoom point to the center.
			Point2D.Double q = new Point2D.Double((2.0 * alignmentX - 0.5) * viewWidth, (2.0 * alignmentY - 0.5) * viewHeight);
			// Converted with the work set rebuilt for the new scale, since setPointSystemArea
			// cleared the old one.
			getWorkSet().getRenderToSystemTransform().transform(q, q);
			setOrigin(q.x, q.y);
		}
	}

	/*
	 * 2D/3D
	 */

	public boolean is3D() {
		return projection != null;
	}

	public boolean is2D() {
		return projection == null;
	}

	/**
	 * Tells if a 2D work set can be derived: a 2D view or a straight-down parallel 3D view.
	 */
	public boolean is2DCompatible() {
		return ViewWorkSet.canUse2DWorkSet(this);
	}

	/**
	 * Returns the projection of a 3D view; for a 2D view with a system area, the equivalent
	 * straight-down parallel projection.
	 */
	public ViewProjection getProjection() {
		if (projection != null) {
			return projection;
		}
		if (!systemArea) {
			return null;
		}
		// A new projection is built on each call, so changing it does not change the view. For
		// example, scale 0.001 at 3779.53 pixels per meter gives a pixel size of about 0.2646
		// units.
		double pixelSize = 1.0 / (scale * renderResolution);
		ViewRaster raster = new ViewRasterParallel(viewWidth, viewHeight, alignmentX * viewWidth, alignmentY * viewHeight, pixelSize);
		// The raster origin is the alignment pixel, pan is the orientation in degrees and tilt is
		// -90; Z is the default Z.
		return new ViewProjection(new OPoint3D(originX, originY, defaultZ, false), crs, Math.toDegrees(orientation), -90.0, 0.0, raster);
	}

	/**
	 * Returns the projection of a 3D view, or null for a 2D view.
	 */
	public ViewProjection peekProjection() {
		return projection;
	}

	/**
	 * Returns this 2D view, or a 2D view of a 3D one: the top view for a straight-down parallel
	 * projection, else the view seen from above the projection origin, at the scale of the
	 * pixel size at the view center.
	 */
	public ViewDefinition toView2D() {
		// A 2D view is returned as itself, so callers that change the result copy it first, as
		// forDataSet and createChildView do.
		if (is2D()) {
			return this;
		}
		if (ViewWorkSet.canUse2DWorkSet(this)) {
			ViewDefinition view = ViewWorkSet.toTopView2D(this);
			copyDisplayTo(view);
			return view;
		}
		ViewRaster raster = projection.getRaster();
		// The distance from the eye to the ground is kept at 1 or more, so a pixel size is always
		// taken at some distance in front of the view.
		double distance = Math.max(1.0, Math.abs(projection.getOrigin().getZ() - defaultZ));
		double pixelSize = raster.getPixelSizeAtDistance(distance);
		if (pixelSize <= 0.0) {
			pixelSize = 1.0 / DEFAULT_RESOLUTION;
		}
		// The derived view uses the default resolution, whatever resolution this view has.
		ViewDefinition view = new ViewDefinition(viewWidth, viewHeight, systemUnit, DEFAULT_RESOLUTION);
		view.setCRS(crs);
		// The scale is chosen so that one pixel at the default resolution covers the pixel size
		// measured at the ground distance; the rotation is taken from the projection pan.
		view.setPointSystemArea(getOriginX(), getOriginY(), 1.0 / (pixelSize * DEFAULT_RESOLUTION), Math.toRadians(projection.getPan()));
		copyDisplayTo(view);
		return view;
	}

	// Display settings shared by a view and the views derived from it
	private void copyDisplayTo(ViewDefinition view) {
		// Clip and master view area are not among these settings. The device transform passes
		// through Transforms.copy, while viewClip and fetchOrigin are assigned as the same
		// references.
		view.background = background;
		view.fillBackground = fillBackground;
		view.deviceTransform = deviceTransform == null ? null : Transforms.copy(deviceTransform);
		view.viewClip = viewClip;
		view.defaultZ = defaultZ;
		view.fetchRadius = fetchRadius;
		view.fetchOrigin = fetchOrigin;
	}

	/**
	 * Returns the transforms and bounds of the 2D system area (created on first request).
	 */
	public ViewWorkSet getWorkSet() {
		if (workSet == null) {
			// The work set is built from this view's current fields and cached until a setter
			// clears it.
			workSet = new ViewWorkSet(this);
		}
		return workSet;
	}

	/*
	 * Device and clipping
	 */

	/**
	 * Returns the transform from view pixels to the device, or null for none.
	 */
	public AffineTransform getDeviceTransform() {
		return deviceTransform;
	}

	/**
	 * Returns the transform from view pixels to the device, the identity when none is set.
	 */
	public AffineTransform getDeviceTransform2() {
		if (deviceTransform == null) {
			// When none is set, a new identity transform is returned on each call; otherwise the
			// stored transform itself is returned.
			return new AffineTransform();
		}
		return deviceTransform;
	}

	public void setDeviceTransform(AffineTransform deviceTransform) {
		this.deviceTransform = deviceTransform;
		workSet = null;
	}

	/**
	 * Returns the bounds that limit rendering (system units), or null to use the view bounds.
	 */
	public SpatialBounds getClip() {
		return clip;
	}

	public void setClip(SpatialBounds clip) {
		// The clip, master area, view clip and display setters leave the work set in place.
		this.clip = clip;
	}

	/**
	 * Returns the exact area shown by a rotated 2D view, when its bounds are wider than it.
	 */
	public SPath getClipArea() {
		// Null when a clip is set, there is no area, the view is not 2D-compatible, or the view is
		// not rotated.
		if (clip != null || !hasSystemArea() || !is2DCompatible() || getWorkSet().getOrientationTransform().getType() == AffineTransform.TYPE_IDENTITY) {
			return null;
		}
		Rectangle2D.Double view = new Rectangle2D.Double(0, 0, viewWidth, viewHeight);
		// The pixel rectangle mapped to system units is a rotated quadrilateral, tighter than the
		// axis-aligned bounds around it.
		return new SPath(CoordinateModel.CM_2D, getWorkSet().getRenderToSystemTransform().createTransformedShape(view));
	}

	/**
	 * Returns the area of the whole view when this one renders a part of it, or null.
	 */
	public SpatialBounds getMasterViewArea() {
		return masterViewArea;
	}

	public void setMasterViewArea(SpatialBounds masterViewArea) {
		this.masterViewArea = masterViewArea;
	}

	public ViewClip getViewClip() {
		return viewClip;
	}

	public void setViewClip(ViewClip viewClip) {
		this.viewClip = viewClip;
	}

	/**
	 * Returns the radius around the fetch origin within which data is loaded (0 for none).
	 */
	public double getFetchRadius() {
		return fetchRadius;
	}

	public void setFetchRadius(double fetchRadius) {
		this.fetchRadius = fetchRadius;
	}

	/**
	 * Returns the center of the fetch radius, or null to use the view origin.
	 */
	public Coord3dDouble getFetchOrigin() {
		return fetchOrigin;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public boolean getFillBackground() {
		return fillBackground;
	}

	public void setFillBackground(boolean fillBackground) {
		this.fillBackground = fillBackground;
	}

	/*
	 * Visibility
	 */

	/**
	 * Tells if data set bounds are visible in the view.
	 * @param bounds bounds in data set coordinates
	 * @param zModel height model of the objects (or null)
	 * @param transform data set to view transform (or null)
	 */
	public boolean isVisible(SpatialBounds bounds, ZModel zModel, CoordinateTransform transform) {
		SpatialBounds viewBounds = toViewBounds(bounds, zModel, transform);
		if (viewBounds == null) {
			return false;
		}
		if (is3D()) {
			// A 3D view asks the projection, ignoring clip and work-set bounds.
			return projection.isVisible(OBounds3D.fromBounds(viewBounds), null);
		}
		// In 2D an explicit clip wins over the work-set bounds.
		SpatialBounds area = (clip != null) ? clip : getWorkSet().peekSpatialBounds();
		return viewBounds.hasOverlap2D(area);
	}

	/**
	 * Tells if 2D bounds cover less than one pixel in both directions; never for a 3D view.
	 */
	public boolean isSmallerThanOnePixel(SpatialBounds bounds) {
		if (is3D()) {
			return false;
		}
		// Both sizes must be under one pixel. For example, at 10 pixels per unit, bounds of 0.05
		// by 0.09 units give 0.5 and 0.9 pixels, so the result is true.
		double s = getWorkSet().getSystemToRenderScale();
		return bounds.getSizeX() * s < 1.0 && bounds.getSizeY() * s < 1.0;
	}

	/**
	 * Draws the outline of 2D bounds (system units) on graphics using the system transform.
	 */
	public void renderBounds(SpatialBounds bounds, ViewGraphics graphics, Color color) {
		if (bounds == null || !bounds.isValid()) {
			return;
		}
		// The caller's transform is saved here and restored after drawing.
		AffineTransform transform = graphics.getTransform();
		graphics.setColor(color);
		// Drawn in pixels so the outline keeps a width of one pixel
		graphics.setTransform(getDeviceTransform2());
		graphics.drawShape(getWorkSet().getSystemToRenderTransform().createTransformedShape(bounds.getRectangle()));
		graphics.setTransform(transform);
	}

	/**
	 * Projects a world point to pixel coordinates; false if it is not in front of the view.
	 */
	public boolean worldToPixel(OPoint3D world, OPoint3D pixel) {
		if (is3D()) {
			return projection.worldToPixel(world, pixel);
		}
		// In 2D the world Z is ignored, the pixel Z is 0 and the result is always true.
		Point2D.Double p = new Point2D.Double(world.getX(), world.getY());
		getWorkSet().getSystemToRenderTransform().transform(p, p);
		pixel.setXYZ(p.x, p.y, 0.0);
		return true;
	}

	/*
	 * Stereo and child views
	 */

	public boolean isStereo() {
		return stereo;
	}

	public void setStereo(boolean stereo) {
		this.stereo = stereo;
	}

	/**
	 * Returns the distance between the two eyes (system units).
	 */
	public double getStereoSeparationDistance() {
		return stereoSeparationDistance;
	}

	public void setStereoSeparationDistance(double stereoSeparationDistance) {
		this.stereoSeparationDistance = stereoSeparationDistance;
	}

	/**
	 * Returns the distance in front of the view at which both eyes look (0 for parallel eyes).
	 */
	public double getStereoFocusDistance() {
		return stereoFocusDistance;
	}

	public void setStereoFocusDistance(double stereoFocusDistance) {
		this.stereoFocusDistance = stereoFocusDistance;
	}

	/**
	 * Creates the left and right eye views of a 3D view: copies moved half the separation
	 * distance to each side, turned towards the focus point.
	 */
	public ViewDefinition[] createStereoPair() {
		// getProjection means a 2D view with an area gets its straight-down projection, so both
		// eye views come back as 3D views.
		ViewProjection base = getProjection();
		double half = 0.5 * stereoSeparationDistance;
		// The focus point is taken from the base before the eyes move, so both eyes turn to the
		// same point.
		OPoint3D focus = (stereoFocusDistance > 0.0) ? base.moveOriginPoint(stereoFocusDistance, 0.0, 0.0) : null;
		ViewDefinition[] pair = new ViewDefinition[2];
		for (int side = 0; side < 2; side++) {
			// Side 0 is the left eye, moved by -half; side 1 is the right eye, moved by +half.
			ViewProjection eye = base.copy().moveOrigin(0.0, (side == 0) ? -half : half, 0.0);
			if (focus != null) {
				eye = eye.focusTo(focus);
			}
			ViewDefinition view = copy();
			view.projection = eye;
			// The eye views have stereo turned off and no eye views of their own.
			view.stereo = false;
			view.stereoLeftView = null;
			view.stereoRightView = null;
			pair[side] = view;
		}
		return pair;
	}

	public void setStereoLeftRightViews(ViewDefinition leftView, ViewDefinition rightView) {
		this.stereoLeftView = leftView;
		this.stereoRightView = rightView;
	}

	public ViewDefinition getStereoLeftView() {
		return stereoLeftView;
	}

	public ViewDefinition getStereoRightView() {
		return stereoRightView;
	}

	/**
	 * Makes this view draw into a part of a parent view: its pixels are placed at an offset in
	 * the parent, optionally flipped, then through the parent device transform.
	 */
	public void setAsChildView(ViewDefinition parent, int offsetX, int offsetY, boolean horizontalFlip, boolean verticalFlip) {
		// The steps compose so that a child pixel is flipped within the child's own size first,
		// then offset, then passed through the parent device transform.
		AffineTransform transform = new AffineTransform(parent.getDeviceTransform2());
		transform.translate(offsetX, offsetY);
		if (horizontalFlip) {
			// For example, a horizontal flip maps child x = 0 to viewWidth and x = viewWidth to 0;
			// it uses this view's size, so the size must be set before this call.
			transform.concatenate(new AffineTransform(-1, 0, 0, 1, viewWidth, 0));
		}
		if (verticalFlip) {
			transform.concatenate(new AffineTransform(1, 0, 0, -1, 0, viewHeight));
		}
		setDeviceTransform(transform);
	}

	/**
	 * Creates a 2D view of the pixel rectangle [x1,x2[ x [y1,y2[ of this view, at the same scale
	 * and orientation, drawing at its place through the device transform.
	 */
	public ViewDefinition createChildView(int x1, int y1, int x2, int y2) {
		ViewDefinition child = toView2D().copy();
		// The size is set before setAsChildView, which reads it for any flips.
		child.setViewSize(x2 - x1, y2 - y1);
		child.setAsChildView(this, x1, y1, false, false);
		// The child origin is the parent point at the child alignment position
		Point2D.Double p = new Point2D.Double(x1 + child.alignmentX * child.viewWidth, y1 + child.alignmentY * child.viewHeight);
		getWorkSet().getRenderToSystemTransform().transform(p, p);
		child.setOrigin(p.x, p.y);
		return child;
	}

	/**
	 * Returns a copy: the projection, device transform and bounds are copied, the stereo eye
	 * views are not.
	 */
	public ViewDefinition copy() {
		// The work set is not copied, so the copy builds its own when first asked.
		ViewDefinition view = new ViewDefinition(viewWidth, viewHeight, systemUnit, renderResolution);
		view.crs = crs;
		view.systemArea = systemArea;
		view.originX = originX;
		view.originY = originY;
		view.scale = scale;
		view.orientation = orientation;
		view.alignmentX = alignmentX;
		view.alignmentY = alignmentY;
		view.projection = (projection == null) ? null : projection.copy();
		copyDisplayTo(view);
		// The eye views are not copied; the stereo settings are.
		view.clip = (clip == null) ? null : clip.copy();
		view.masterViewArea = (masterViewArea == null) ? null : masterViewArea.copy();
		view.stereo = stereo;
		view.stereoSeparationDistance = stereoSeparationDistance;
		view.stereoFocusDistance = stereoFocusDistance;
		return view;
	}

	@Override
	public String toString() {
		String area;
		// The projection is reported first, since it overrides the 2D area.
		if (projection != null) {
			area = "projection=" + projection;
		} else if (systemArea) {
			area = "origin=(" + originX + "," + originY + "),scale=" + scale + ",orientation=" + orientation;
		} else {
			area = "no system area";
		}
		return "[ViewDefinition:size=" + viewWidth + "x" + viewHeight + ",crs=" + crs + "," + area + "]";
	}
}
