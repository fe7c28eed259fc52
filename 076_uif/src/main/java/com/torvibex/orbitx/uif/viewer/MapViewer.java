/*
 * Holds the state of one 3D view and builds from it, on demand, the ViewProjection and
 * ViewDefinition for any pixel size. That state is the CRS, an immutable position, pan/tilt/roll,
 * field of view or parallel pixel size, projection and navigation mode, clip, and display
 * settings. Position and angle setters go through applyPosition and applyAngles, then changed(),
 * which always notifies the position listeners and re-renders only when asked. Sizes that depend
 * on the screen come from the attached ViewerComponent, so queries such as getViewRasterPixelSize
 * and getViewFOV need one set. Every viewer registers in the static INSTANCES map under its id
 * from construction until setViewerId replaces that id.
 */
package com.torvibex.orbitx.uif.viewer;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.geomodel.TextureModel;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.TouchController;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A 3D map viewer: the state of a view (CRS, position, pan/tilt/roll in degrees, field of view or
 * parallel pixel size, projection and navigation mode, clip, ground height, properties) from which
 * the render view definition of any size is built, with its view component, function manager and
 * view cursor.
 * <p>
 * Navigation modes: free moving (the default; in render mode "2d" it is the 2D free move), fixed
 * position (only the angles and the field of view change), fixed projection (a perspective raster
 * of fixed pixel size whose center can be offset). Setters re-render the view unless told not
 * to. Angles are in degrees: pan 0 faces north (+y), tilt 0 is level and -90 looks down.
 */
public abstract class MapViewer implements IMapViewer {

	/**
	 * All viewers by viewer id.
	 */
	public static final Map<String, MapViewer> INSTANCES = new ConcurrentHashMap<String, MapViewer>();

	/**
	 * Every perspective raster uses focal length 1, so its pixel sizes are measured on the plane
	 * at distance 1 and field-of-view formulas reduce to a tangent of half the angle.
	 */
	private static final double FOCAL = 1.0;
	private static final double DEFAULT_FOV = 60.0;
	private static final double DEFAULT_MAX_FOV = 130.0;
	private static final double BYTES_PER_MB = 1024.0 * 1024.0;

	/**
	 * Guarded by the class lock in the constructor, giving ids "viewer1", "viewer2" and so on
	 * across all instances.
	 */
	private static int counter;

	private enum Navigation { FREE, FIXED_POSITION, FIXED_PROJECTION }

	private String viewerId;
	private String name;
	/**
	 * Access is synchronized on the map itself.
	 */
	private final TreeMap<String, Object> properties = new TreeMap<String, Object>();
	private boolean reference;
	private Color viewBackground = Color.WHITE;
	private double screenDPI;
	private String renderMode = "3d";
	private OPoint3D lightDirection;
	private double viewFetchRadius;
	private OPoint3D fetchOrigin;
	private OPoint3D floatingMark;
	private boolean floatingMarkVisible;
	private Double groundHeight;
	private boolean stereo;
	private TextureModel globalElevationModel;
	private ViewLayerList viewLayerList;
	private ViewClip viewClip;

	private String viewCRS;
	private OPoint3D viewPosition;
	private double viewPan;
	private double viewTilt;
	private double viewRoll;
	private double viewFOV = DEFAULT_FOV;
	private double viewMaxFOV = DEFAULT_MAX_FOV;
	private boolean parallelProjection;
	private double parallelPixelSize = 1.0;
	private Navigation navigation = Navigation.FREE;
	/**
	 * Used only with FIXED_PROJECTION. Together with fixedCenterOffset it replaces viewFOV when
	 * building a perspective raster.
	 */
	private double fixedPixelSize = 1.0;
	private Point fixedCenterOffset = new Point(0, 0);

	private ViewerComponent viewComponent;
	private ViewportFunctionManager viewFunctionManager;
	private final ViewCursor viewCursor;

	/**
	 * These lists are not synchronized. Listeners are called from array copies, so a listener may
	 * remove itself during its callback.
	 */
	private final ArrayList<ViewPositionListener> positionListeners = new ArrayList<ViewPositionListener>();
	private final ArrayList<ViewerPropertyChangeListener> propertyListeners = new ArrayList<ViewerPropertyChangeListener>();

	protected MapViewer() {
		synchronized (MapViewer.class) {
			viewerId = "viewer" + (++counter);
		}
		name = viewerId;
		// A headless environment has no screen to query, so it falls back to 96 DPI.
		screenDPI = GraphicsEnvironment.isHeadless() ? 96.0 : Toolkit.getDefaultToolkit().getScreenResolution();
		viewCursor = new ViewCursor(this);
		// The viewer stays in INSTANCES until setViewerId moves it to another id or removes it
		// with null.
		INSTANCES.put(viewerId, this);
	}

	//------------------------------------------------------------------ static

	/**
	 * Pixel size of a perspective raster (focal 1) of the given width showing the horizontal
	 * field of view (degrees).
	 */
	public static double getPixelSize(int width, double fov) {
		return ViewRasterPerspective.getPixelSizeForFOV(width, fov, FOCAL);
	}

	/**
	 * The CRS in which to look at the data: the current view CRS, else the first CRS of the
	 * bounds; null when there is neither.
	 */
	public static String determineViewCRS(ArrayList<CRSSpatialBounds> bounds, String currentCRS) {
		// An existing view CRS always wins. Otherwise bounds with a null CRS are skipped, and an
		// empty list gives null.
		if (currentCRS != null) {
			return currentCRS;
		}
		for (CRSSpatialBounds b : bounds) {
			if (b.getCRS() != null) {
				return b.getCRS();
			}
		}
		return null;
	}

	//------------------------------------------------------------------ identity and properties

	public String getViewerId() {
		return viewerId;
	}

	public void setViewerId(String id) {
		// The two-argument remove deletes the entry only while it maps to this viewer, so another
		// viewer holding the same id is left alone.
		INSTANCES.remove(viewerId, this);
		viewerId = id;
		// A null id leaves the viewer unregistered; ConcurrentHashMap accepts no null key.
		if (id != null) {
			INSTANCES.put(id, this);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getProperty(String name) {
		synchronized (properties) {
			return properties.get(name);
		}
	}

	/**
	 * A null value removes the property. Property listeners are told of every change.
	 */
	public void setProperty(String name, Object value) {
		Object old;
		synchronized (properties) {
			// A null value removes the entry, and the previous value becomes old in both branches.
			old = (value == null) ? properties.remove(name) : properties.put(name, value);
		}
		// The comparison is by identity: an equal but distinct value still notifies, and removing
		// an absent property (null to null) does not.
		if (old == value) {
			return;
		}
		for (ViewerPropertyChangeListener l : propertyListeners.toArray(new ViewerPropertyChangeListener[0])) {
			l.propertyChanged(this, name, old, value);
		}
	}

	public void addPropertyListener(ViewerPropertyChangeListener listener) {
		// Duplicates are ignored, so each listener is called once per event.
		if (!propertyListeners.contains(listener)) {
			propertyListeners.add(listener);
		}
	}

	public void removePropertyListener(ViewerPropertyChangeListener listener) {
		propertyListeners.remove(listener);
	}

	public void addViewPositionListener(ViewPositionListener listener) {
		if (!positionListeners.contains(listener)) {
			positionListeners.add(listener);
		}
	}

	public void removeViewPositionListener(ViewPositionListener listener) {
		positionListeners.remove(listener);
	}

	/**
	 * Tells the position listeners that the view moved.
	 */
	public void fireViewPositionUpdateEvent() {
		for (ViewPositionListener l : positionListeners.toArray(new ViewPositionListener[0])) {
			l.changedViewPosition(this);
		}
	}

	//------------------------------------------------------------------ display settings

	public boolean isReference() {
		return reference;
	}

	/**
	 * A change clears the floating mark of the reference view.
	 */
	public void setReference(boolean flag) {
		// Only a real change clears the mark and forces a full-quality render.
		if (reference != flag) {
			reference = flag;
			floatingMark = null;
			repaint(true);
		}
	}

	public Color getViewBackground() {
		return viewBackground;
	}

	public void setViewBackground(Color color) {
		this.viewBackground = color;
		repaint(true);
	}

	public double getScreenDPI() {
		return screenDPI;
	}

	public void setScreenDPI(double dpi) {
		this.screenDPI = dpi;
	}

	/**
	 * "3d" (the default), "2d", "slice" or a photo mode.
	 */
	public String getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(String mode) {
		// No repaint happens here. The mode also changes which of isFreeMoving and isFreeMoving2D
		// is true.
		this.renderMode = mode;
	}

	/**
	 * Null: the projection's default light.
	 */
	public OPoint3D getLightDirection() {
		return lightDirection;
	}

	public void setLightDirection(OPoint3D direction) {
		this.lightDirection = direction;
		repaint(true);
	}

	public double getViewFetchRadius() {
		return viewFetchRadius;
	}

	public void setViewFetchRadius(double radius) {
		this.viewFetchRadius = radius;
	}

	public OPoint3D getFetchOrigin() {
		return fetchOrigin;
	}

	public void setFetchOrigin(OPoint3D origin) {
		this.fetchOrigin = origin;
	}

	public OPoint3D getFloatingMark() {
		return floatingMark;
	}

	public void setFloatingMark(OPoint3D position) {
		this.floatingMark = position;
	}

	public boolean isFloatingMarkVisible() {
		return floatingMarkVisible;
	}

	public void setFloatingMarkVisible(boolean flag) {
		this.floatingMarkVisible = flag;
	}

	public Double getGroundHeight() {
		return groundHeight;
	}

	public void setGroundHeight(Double height) {
		this.groundHeight = height;
	}

	public boolean isStereo() {
		return stereo;
	}

	public void setStereo(boolean flag) {
		this.stereo = flag;
	}

	public boolean isMono() {
		return !stereo;
	}

	public TextureModel getGlobalElevationModel() {
		return globalElevationModel;
	}

	public void setGlobalElevationModel(TextureModel surface) {
		this.globalElevationModel = surface;
		repaint(true);
	}

	public ViewClip getViewClip() {
		return viewClip;
	}

	/**
	 * Null removes the clip.
	 */
	public void setViewClip(ViewClip clip) {
		this.viewClip = clip;
		repaint(true);
	}

	/**
	 * True when vertical drags tilt the view the other way.
	 */
	public abstract boolean isInverseTilt();

	//------------------------------------------------------------------ projection and navigation

	public boolean isPerspectiveProjection() {
		return !parallelProjection;
	}

	public boolean isParallelProjection() {
		return parallelProjection;
	}

	public void setPerspectiveProjection() {
		parallelProjection = false;
	}

	/**
	 * A parallel projection is never a fixed projection; the viewer then moves freely.
	 */
	public void setParallelProjection() {
		parallelProjection = true;
		// Leaving FIXED_PROJECTION goes to FREE; a FIXED_POSITION mode is kept.
		if (navigation == Navigation.FIXED_PROJECTION) {
			navigation = Navigation.FREE;
		}
	}

	/**
	 * Free moving in 3D (not in render mode "2d").
	 */
	public boolean isFreeMoving() {
		// FREE navigation counts as 3D free moving only outside render mode "2d"; in "2d"
		// isFreeMoving2D is true instead.
		return navigation == Navigation.FREE && !"2d".equals(renderMode);
	}

	/**
	 * Free moving in render mode "2d": the view moves over the XY plane.
	 */
	public boolean isFreeMoving2D() {
		return navigation == Navigation.FREE && "2d".equals(renderMode);
	}

	public void setFreeMoving() {
		navigation = Navigation.FREE;
	}

	public boolean hasFixedPosition() {
		return navigation == Navigation.FIXED_POSITION;
	}

	public void setFixedPosition() {
		navigation = Navigation.FIXED_POSITION;
	}

	public boolean hasFixedProjection() {
		return navigation == Navigation.FIXED_PROJECTION;
	}

	/**
	 * A perspective raster of fixed pixel size, its center offset (in pixels) from the view
	 * center. A null center keeps no offset.
	 */
	public void setFixedProjection(double viewPPLU, Point viewCenter) {
		navigation = Navigation.FIXED_PROJECTION;
		// A fixed projection is always perspective. A pixel size of 0 or less keeps the previous
		// one; for example, (0.0, null) keeps the size and resets the offset to zero.
		parallelProjection = false;
		if (viewPPLU > 0.0) {
			fixedPixelSize = viewPPLU;
		}
		// The point is copied, so later changes to the caller's Point do not move the raster
		// center.
		fixedCenterOffset = (viewCenter == null) ? new Point(0, 0) : new Point(viewCenter);
	}

	public double getFixedProjectionRasterPixelSize() {
		return fixedPixelSize;
	}

	public Point getFixedProjectionRasterPixelCenterOffset() {
		// A copy is returned so callers cannot change the stored offset.
		return new Point(fixedCenterOffset);
	}

	//------------------------------------------------------------------ position and angles

	public String getViewCRS() {
		return viewCRS;
	}

	/**
	 * Immutable; null before a position is set.
	 */
	public OPoint3D getViewPosition() {
		return viewPosition;
	}

	/**
	 * The view position in another CRS; null without position.
	 */
	public Coordinate getViewPosition(String crs) {
		if (!hasViewPosition()) {
			return null;
		}
		// A null CRS, or one equal to the view CRS ignoring case, returns the stored coordinate
		// without transforming it.
		if (crs == null || Strings.equalsIgnoreCase(crs, viewCRS)) {
			return viewPosition.getCoordinate();
		}
		return CRSTransform.transformCoordinate(viewPosition.getCoordinate(), viewCRS, crs);
	}

	public boolean hasViewPosition() {
		return viewPosition != null && viewCRS != null;
	}

	public double getViewPan() {
		return viewPan;
	}

	public double getViewTilt() {
		return viewTilt;
	}

	public double getViewRoll() {
		return viewRoll;
	}

	/**
	 * Horizontal field of view in degrees; with a fixed projection, the one its pixel size gives
	 * at the current width.
	 */
	public double getViewFOV() {
		// Without a component or with zero width, the stored viewFOV is returned even in fixed
		// projection.
		if (hasFixedProjection() && viewComponent != null) {
			int width = viewComponent.getComponent().getWidth();
			if (width > 0) {
				// The half-width on the focal plane gives the half angle. For width 1000 and pixel
				// size 0.001: 0.5 * 1000 * 0.001 = 0.5, atan(0.5) is about 26.57°, so the FOV is
				// about 53.13°.
				return 2.0 * Math.toDegrees(Math.atan(0.5 * width * fixedPixelSize / FOCAL));
			}
		}
		return viewFOV;
	}

	public double getViewMaxFOV() {
		return viewMaxFOV;
	}

	public void setViewMaxFOV(double fov) {
		this.viewMaxFOV = fov;
		// Lowering the maximum also clamps the current field of view; raising it leaves the field
		// of view unchanged.
		if (viewFOV > fov) {
			viewFOV = fov;
		}
	}

	/**
	 * Parallel: the raster pixel size. Perspective: the pixel size at the ground under the view
	 * center, or on the focal plane when there is no ground in front.
	 */
	public double getViewRasterPixelSize() {
		if (parallelProjection) {
			return parallelPixelSize;
		}
		// With no component the width is 0, the projection is null, and 0.0 is returned.
		ViewProjection projection = getRenderViewProjection(componentWidth(), componentHeight());
		if (projection == null) {
			return 0.0;
		}
		ViewRaster raster = projection.getRaster();
		double distance = FOCAL;
		// Only a downward tilt over a known ground gives a slant distance along the view center.
		// For example, z 110, ground 10 and tilt -30 give height 100; 100 / sin 30° = 200.
		if (groundHeight != null && viewTilt < 0.0) {
			double height = viewPosition.getZ() - groundHeight;
			// A view at or below the ground keeps the focal distance of 1.
			if (height > 0.0) {
				distance = height / Math.sin(Math.toRadians(-viewTilt));
			}
		}
		return raster.getPixelSizeAtDistance(distance);
	}

	/**
	 * Pixel size of the parallel projection.
	 */
	public void setViewRasterPixelSize(double pixelSize) {
		// Sizes of 0 or less are ignored.
		if (pixelSize > 0.0) {
			parallelPixelSize = pixelSize;
		}
	}

	public double getPixelSize2D() {
		return parallelPixelSize;
	}

	public void setPixelSize2D(double pixelSize) {
		// Shares its field with the parallel projection pixel size.
		setViewRasterPixelSize(pixelSize);
	}

	public void setViewPosition(String crs, OPoint3D position) {
		setViewPosition(crs, position, true);
	}

	/**
	 * Moves the view; a null CRS keeps the view CRS, another one becomes the view CRS.
	 */
	public void setViewPosition(String crs, OPoint3D position, boolean render) {
		applyPosition(crs, position);
		changed(render);
	}

	public void setViewPosition(String crs, OPoint3D position, double pan, double tilt) {
		// A fov of 0 keeps the current field of view or pixel size, and the roll is kept.
		setViewPositionAndAngles(crs, position, pan, tilt, viewRoll, 0.0, true);
	}

	/**
	 * The last value is the field of view (perspective) or the pixel size (parallel); 0 keeps it.
	 */
	public void setViewPosition(String crs, OPoint3D position, double pan, double tilt, double fov) {
		setViewPositionAndAngles(crs, position, pan, tilt, viewRoll, fov, true);
	}

	public void setViewPosition(String crs, OPoint3D position, double pan, double tilt, double fov, boolean render) {
		// The roll is kept; only pan, tilt and the optional fov change.
		applyPosition(crs, position);
		applyAngles(pan, tilt, viewRoll, fov);
		changed(render);
	}

	public void setViewPosition(String crs, OPoint3D position, double pan, double tilt, double roll, double fov, boolean render) {
		applyPosition(crs, position);
		applyAngles(pan, tilt, roll, fov);
		changed(render);
	}

	/**
	 * Sets position and angles and re-renders. The fov is the field of view (perspective) or the
	 * pixel size (parallel); 0 keeps it. A direction indication points the view center: the
	 * center offset of a fixed projection is cleared.
	 */
	public void setViewPositionAndAngles(String crsDefinition, OPoint3D position, double pan, double tilt, double roll, double fov, boolean isDirection) {
		applyPosition(crsDefinition, position);
		applyAngles(pan, tilt, roll, fov);
		// Pointing at a direction re-centres a fixed projection, so the requested angles point at
		// the middle of the raster.
		if (isDirection && hasFixedProjection()) {
			fixedCenterOffset = new Point(0, 0);
		}
		changed(true);
	}

	public void setViewAngles(double pan, double tilt) {
		// A fov of 0 keeps the field of view and the roll is kept.
		applyAngles(pan, tilt, viewRoll, 0.0);
		changed(true);
	}

	public void setViewAngles(double pan, double tilt, double fov) {
		applyAngles(pan, tilt, viewRoll, fov);
		changed(true);
	}

	/**
	 * A fov of 0 keeps the field of view (or parallel pixel size).
	 */
	public void setViewAngles(double pan, double tilt, double roll, double fov, boolean render) {
		applyAngles(pan, tilt, roll, fov);
		changed(render);
	}

	public void setViewPan(double pan) {
		viewPan = pan;
		changed(true);
	}

	public void setViewTilt(double tilt) {
		viewTilt = tilt;
		changed(true);
	}

	public void setViewRoll(double roll) {
		viewRoll = roll;
		changed(true);
	}

	/**
	 * Field of view in degrees, at most the maximum field of view.
	 */
	public void setViewFOV(double fov) {
		if (fov > 0.0) {
			// A field of view of 0 or less is ignored, but listeners are still notified and the
			// view re-rendered.
			viewFOV = Math.min(fov, viewMaxFOV);
		}
		changed(true);
	}

	/**
	 * Turns the view by pixel offsets and multiplies the field of view (a zoom factor).
	 */
	public void moveViewAngles(int dx, int dy, double fovFactor) {
		// max(1) avoids a division by zero with no component or zero width.
		int width = Math.max(1, componentWidth());
		// For example, with FOV 60 and width 600 there are 0.1 degrees per pixel, so dx 50 pans 5
		// degrees and dy 20 tilts down 2 degrees.
		double degreesPerPixel = getViewFOV() / width;
		viewPan += dx * degreesPerPixel;
		viewTilt -= dy * degreesPerPixel;
		// For example, a factor of 0.5 halves the field of view; a factor of 0 or less keeps it.
		// The result is capped at the maximum.
		if (fovFactor > 0.0) {
			viewFOV = Math.min(viewFOV * fovFactor, viewMaxFOV);
		}
		changed(true);
	}

	/**
	 * Moves the view position by offsets in the view CRS.
	 */
	public void moveViewPositionAbsolute(double dx, double dy, double dz) {
		if (!hasViewPosition()) {
			return;
		}
		// Offsets are in view CRS units, and the new point is made immutable like every stored
		// position.
		viewPosition = viewPosition.move(dx, dy, dz).asImmutable();
		changed(true);
	}

	/**
	 * Moves the view forward, right and up within a plane (forward and right follow the pan).
	 */
	public void moveViewPositionPlane(OPlane3D plane, double forward, double right, double up) {
		// Unlike getViewRasterPixelSize, this clamps the size to 1, so it works before a component
		// is shown. It still needs a view position.
		ViewProjection projection = getRenderViewProjection(Math.max(1, componentWidth()), Math.max(1, componentHeight()));
		if (projection == null) {
			return;
		}
		viewPosition = projection.moveOriginPointInPlane(plane, forward, right, up).asImmutable();
		changed(true);
	}

	private void applyPosition(String crs, OPoint3D position) {
		if (crs != null) {
			viewCRS = crs;
		}
		// The stored position is immutable, which lets getViewPosition return it directly. A null
		// position clears it, so hasViewPosition becomes false.
		viewPosition = (position == null) ? null : OPoint3D.fromPoint(position, true).asImmutable();
	}

	private void applyAngles(double pan, double tilt, double roll, double fov) {
		viewPan = pan;
		viewTilt = tilt;
		viewRoll = roll;
		// The same argument means the pixel size in parallel projection and the degrees of view in
		// perspective. A value of 0 or less changes neither.
		if (fov > 0.0) {
			if (parallelProjection) {
				parallelPixelSize = fov;
			} else {
				viewFOV = Math.min(fov, viewMaxFOV);
			}
		}
	}

	/**
	 * Position listeners are always notified; only the repaint depends on the flag. repaint(false)
	 * leaves the component's fast-render setting as it is.
	 */
	private void changed(boolean render) {
		fireViewPositionUpdateEvent();
		if (render) {
			repaint(false);
		}
	}

	//------------------------------------------------------------------ rendering

	/**
	 * The projection to display the view at the given size; null without position.
	 */
	public ViewProjection getRenderViewProjection(int width, int height) {
		// Every caller depends on this null result when there is no position or the size is empty.
		if (!hasViewPosition() || width <= 0 || height <= 0) {
			return null;
		}
		ViewRaster raster;
		if (parallelProjection) {
			raster = ViewRasterParallel.create(width, height, parallelPixelSize);
		} else if (hasFixedProjection()) {
			// The principal point is moved against the offset. For width 800 and offset x 100 it
			// is 400 - 100 = 300.
			raster = new ViewRasterPerspective(FOCAL, width, height, 0.5 * width - fixedCenterOffset.x, 0.5 * height - fixedCenterOffset.y, fixedPixelSize);
		} else {
			raster = ViewRasterPerspective.createFOV(FOCAL, width, height, viewFOV);
		}
		ViewProjection projection = new ViewProjection(viewPosition, viewCRS, viewPan, viewTilt, viewRoll, raster);
		if (lightDirection != null) {
			projection.setLightDirection(lightDirection);
		}
		return projection;
	}

	/**
	 * The view definition to display the view at the given size; null without position.
	 */
	public ViewDefinition getRenderViewDefinition(int width, int height) {
		ViewProjection projection = getRenderViewProjection(width, height);
		if (projection == null) {
			return null;
		}
		ViewDefinition view = ViewDefinition.createFromProjection(projection);
		// The render resolution comes from the screen DPI, in the view's system unit.
		view.setRenderResolution(ViewDefinition.getResolutionFromDPI(screenDPI, view.getSystemUnit()));
		view.setBackground(viewBackground);
		view.setStereo(stereo);
		view.setViewClip(viewClip);
		view.setFetchRadius(viewFetchRadius);
		return view;
	}

	public ViewDefinition getDisplayViewDefinition() {
		return viewComponent == null ? null : viewComponent.getDisplayViewDefinition();
	}

	public ViewProjection getDisplayViewProjection() {
		return viewComponent == null ? null : viewComponent.getDisplayViewProjection();
	}

	public ViewLayerList getViewLayerList() {
		return viewLayerList;
	}

	/**
	 * A new list re-renders the view.
	 */
	public void setViewLayerList(ViewLayerList layerList) {
		if (layerList != viewLayerList) {
			viewLayerList = layerList;
			repaint(true);
		}
	}

	/**
	 * Data bounds of the GL view layers.
	 */
	public ArrayList<CRSSpatialBounds> getLayerDataBounds() {
		ArrayList<CRSSpatialBounds> list = new ArrayList<CRSSpatialBounds>();
		if (viewLayerList == null) {
			return list;
		}
		for (ViewLayer layer : viewLayerList.listLayers()) {
			try {
				CRSSpatialBounds bounds = layer.getDataBounds();
				if (bounds != null && bounds.getBounds() != null && bounds.getBounds().isValid()) {
					list.add(bounds);
				}
			} catch (Exception e) {
				Message.printError("MapViewer", e, "Error while getting the bounds of layer '" + layer.getResourceName() + "'");
			}
		}
		return list;
	}

	/**
	 * Data loaded by the GL view layers, in megabytes.
	 */
	public double getLayerMDataSize() {
		if (viewLayerList == null) {
			return 0.0;
		}
		long size = 0;
		for (ViewLayer layer : viewLayerList.listLayers()) {
			size += layer.getDataLoadSize();
		}
		return size / BYTES_PER_MB;
	}

	/**
	 * Re-renders the view component; a fat paint is a full-quality render.
	 */
	public void repaint(boolean requestFatPaint) {
		// Without a component, repaint does nothing.
		if (viewComponent == null) {
			return;
		}
		if (requestFatPaint) {
			// A fat paint only switches fast rendering off; a plain repaint never switches it back
			// on.
			viewComponent.setFastRender(false);
		}
		viewComponent.render(true);
	}

	/**
	 * The hotspot at a component pixel: overlay hotspots, then GL or buffer hotspots.
	 */
	public DisplayHotspot findHotspotXY(int x, int y) {
		if (viewComponent == null) {
			return null;
		}
		// Overlay hotspots come first, so they win over anything drawn beneath them.
		DisplayHotspot hotspot = viewComponent.getViewOverlayHotspotList().find(x, y);
		if (hotspot != null) {
			return hotspot;
		}
		ViewRenderManager renderManager = viewComponent.getGLRenderManager();
		// When a GL render manager exists, its result is returned even if null, and the buffer is
		// not searched.
		if (renderManager != null) {
			return renderManager.getDisplayHotspotList().find(x, y);
		}
		try {
			ViewSurface surface = viewComponent.getViewSurface();
			// Only a ViewBuffer surface keeps a hotspot list; any other surface gives null.
			if (surface instanceof ViewBuffer) {
				return ((ViewBuffer) surface).getHotspotList().find(x, y);
			}
		} catch (RuntimeException e) {
			Message.printError("MapViewer", e, "Error while finding a hotspot");
		}
		return null;
	}

	private int componentWidth() {
		return viewComponent == null ? 0 : viewComponent.getComponent().getWidth();
	}

	private int componentHeight() {
		return viewComponent == null ? 0 : viewComponent.getComponent().getHeight();
	}

	//------------------------------------------------------------------ components and functions

	public ViewerComponent getViewComponent() {
		return viewComponent;
	}

	public void setViewComponent(ViewerComponent component) {
		this.viewComponent = component;
	}

	public ViewCursor getViewCursor() {
		return viewCursor;
	}

	public ViewportFunctionManager getViewFunctionManager() {
		return viewFunctionManager;
	}

	public void setViewFunctionManager(ViewportFunctionManager manager) {
		this.viewFunctionManager = manager;
	}

	public ViewportFunction getActiveFunction() {
		return viewFunctionManager == null ? null : viewFunctionManager.getActiveFunction();
	}

	public void setActiveFunction(ViewportFunction function) {
		if (viewFunctionManager != null) {
			viewFunctionManager.setActiveFunction(function);
		}
	}

	public ViewportFunction getDefaultFunction() {
		return viewFunctionManager == null ? null : viewFunctionManager.getDefaultFunction();
	}

	public ViewportFunction findFunction(Class<?> type) {
		return viewFunctionManager == null ? null : viewFunctionManager.findFunction(type);
	}

	/**
	 * True while a 3D measure is the active function.
	 */
	public boolean hasActiveMeasureFunction() {
		return getActiveFunction() instanceof MeasureFunction3D;
	}

	public MouseController getMouseController() {
		return viewComponent == null ? null : viewComponent.getMouseController();
	}

	public TouchController getTouchController() {
		return viewComponent == null ? null : viewComponent.getTouchController();
	}

	public ViewRenderManager getViewRenderManager() {
		return viewComponent == null ? null : viewComponent.getGLRenderManager();
	}

	/**
	 * Time of the last user move of the view (0 when never moved).
	 */
	public double getPositionUserTime() {
		MouseController controller = getMouseController();
		// Without a mouse controller, the time is 0.
		return controller == null ? 0.0 : controller.getPositionUserTime();
	}

	@Override
	public String toString() {
		return "[MapViewer:id=" + viewerId + ",crs=" + viewCRS + ",position=" + viewPosition + ",pan=" + viewPan + ",tilt=" + viewTilt + ",roll=" + viewRoll + "]";
	}
}
