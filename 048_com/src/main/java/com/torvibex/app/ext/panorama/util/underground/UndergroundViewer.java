/*
 * A JPanel holding a second Viewer that open() builds from the tab's GL or 3D viewer, sharing its
 * background, client and layer factory, with panning as its only function. focus(coordinate) then
 * sets a parallel camera DISTANCE meters behind the point, along the direction this view's type
 * gives. The camera is scaled so the slice width fills the panel, and the view is clipped to a
 * thin box. getRectanglePoints and getViewPoints give outlines in world coordinates, and mouse
 * moves are mapped back to a parent-viewer pixel in movePoint. open() must run first; before it,
 * viewer is null and focus and the outline methods return early.
 */
package com.torvibex.app.ext.panorama.util.underground;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.sliceview.SliceViewUtils;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One underground view: a parallel-projection viewer on the data of the 3D (or GL) viewer of the
 * tab, looking at a thin slice through the open-views point. Longitudinal looks across the view
 * direction of the 3D viewer, transversal along it, horizontal from above.
 */
public final class UndergroundViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Half width of the slice, in meters */
	private static final double HALF_WIDTH = 15.0;
	/** Half thickness of the slice, in meters */
	private static final double HALF_DEPTH = 0.5;
	/** Distance of the camera to the slice, in meters */
	private static final double DISTANCE = 10.0;
	/** Thickness of the clip box, in percent of the view height */
	private static final int CLIP_PERCENT = 5;

	private final UndergroundTab tab;
	private final int type;
	private final Color color;
	private final String indication;
	private final JPanel actionToolbar;

	/**
	 * Set only in open(), from whichever of the tab's GL or 3D viewer was active at that moment.
	 */
	private Viewer parent;
	private Viewer viewer;
	private DefaultViewComponent viewComponent;
	/**
	 * Last coordinate given to focus. It is null until then, which makes updateMovePoint return at
	 * once and makes getRectanglePoints focus first.
	 */
	private CRSCoordinate center;
	/**
	 * null until a move has been mapped, and again after the mouse leaves this view.
	 */
	private Point movePoint;

	public UndergroundViewer(UndergroundTab tab, int type, Color color, String indication) {
		super(new BorderLayout());
		this.tab = tab;
		this.type = type;
		this.color = color;
		this.indication = indication;
		this.actionToolbar = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		JLabel label = new JLabel(indication);
		label.setForeground(color);
		this.actionToolbar.add(label);
	}

	/**
	 * Creates the viewer on the layers of the tab's current 3D viewer.
	 */
	public void open() {
		parent = tab.isViewGL() ? tab.getViewerGL() : tab.getViewer3D();
		BasicViewerGroup group = new BasicViewerGroup();
		viewer = new Viewer(group, new BasicViewerPreferences());
		viewer.setViewerId("underground" + indication);
		viewer.setName(indication);
		group.addViewer(viewer);
		viewer.setViewBackground(parent.getViewBackground());
		viewer.setOrbitClient(parent.getOrbitClient());
		viewer.setViewportLayerListFactory(parent.getViewportLayerListFactory());
		viewComponent = new DefaultViewComponent(viewer);
		viewer.setViewComponent(viewComponent);
		ViewportFunctionManager parentManager = parent.getViewFunctionManager();
		ViewportFunctionManager functionManager = new ViewportFunctionManager(parentManager.getApplication(),
				parentManager.getPreferenceManager(), viewComponent);
		viewer.setViewFunctionManager(functionManager);
		BasicFunctionGroup functionGroup = new BasicFunctionGroup(functionManager, "BasicFunctionGroup");
		functionManager.add(functionGroup);
		PanFunction3D panFunction = new PanFunction3D(viewer, functionGroup);
		functionGroup.addFunction(panFunction);
		functionManager.setDefaultFunction(panFunction);
		functionManager.setActiveFunction(panFunction);
		// Every mouse move is mapped back to a pixel of the parent viewer in updateMovePoint.
		viewComponent.getComponent().addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				updateMovePoint(e.getX(), e.getY());
			}
		});
		viewComponent.getComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				movePoint = null;
				tab.renderViewers();
			}
		});
		add(viewComponent.getComponent(), BorderLayout.CENTER);
	}

	public void close() {
		if (viewComponent != null)
			viewComponent.close();
		viewComponent = null;
	}

	public boolean sameType(int type) {
		return this.type == type;
	}

	public Color getColor() {
		return color;
	}

	public String getIndication() {
		return indication;
	}

	public JComponent getActionToolbar() {
		return actionToolbar;
	}

	/** Position in the 3D viewer (pixels) of the point under the mouse in this view, or null */
	public Point getMovePoint() {
		return movePoint;
	}

	/**
	 * Puts the view on the slice through the coordinate.
	 */
	public void focus(CRSCoordinate coordinate) {
		if ((coordinate == null) || (viewer == null))
			return;
		center = coordinate;
		// Until this viewer has its own view CRS, the parent's is used to place the coordinate.
		String crs = viewer.getViewCRS() != null ? viewer.getViewCRS() : parent.getViewCRS();
		OPoint3D c = OPoint3D.fromCoordinate(coordinate.transformTo(crs).getCoordinate(), true);
		OPoint3D direction = getViewDirection();
		// The camera sits DISTANCE (10 m) behind the point and looks along direction toward it.
		OPoint3D position = c.addScaled(direction, -DISTANCE);
		// Width is kept at least 1, so the scale below never divides by zero while the panel is
		// not yet laid out.
		int width = Math.max(1, viewComponent.getComponent().getWidth());
		viewer.setParallelProjection();
		// The scale 2 * HALF_WIDTH / width is meters per pixel: a 600 px wide panel gives 0.05 m
		// per pixel, so the 30 m slice width fills it.
		viewer.setViewPositionAndAngles(crs, position, ViewProjection.getPanAngle(direction),
				ViewProjection.getTiltAngle(direction), 0.0, 2 * HALF_WIDTH / width, true);
		// The clip box is made only once the viewer has a display projection; otherwise the view
		// is rendered without it.
		if (viewer.getDisplayViewProjection() != null) {
			SpatialBox box = SliceViewUtils.createSliceBox(viewer, c, direction, CLIP_PERCENT);
			SliceViewUtils.setViewClipBox(viewer, box);
		}
		viewComponent.render(true);
	}

	/**
	 * Outline of the slice seen from above, at the given center, in the given CRS.
	 */
	public ArrayList<OPoint3D> getRectanglePoints(String crs, OPoint3D c) {
		if ((c == null) || (viewer == null))
			return null;
		if (center == null)
			focus(new CRSCoordinate(crs, c.getCoordinate()));
		OPoint3D direction = getViewDirection();
		OPoint3D across;
		OPoint3D along;
		// Horizontal gives a 30 m by 30 m square aligned with the axes. The other types give 30 m
		// across the view direction by 1 m along it (2 * HALF_DEPTH), which is the footprint of
		// the slice.
		if (type == UndergroundManager.TYPE_HORIZONTAL) {
			across = new OPoint3D(HALF_WIDTH, 0.0, 0.0, true);
			along = new OPoint3D(0.0, HALF_WIDTH, 0.0, true);
		} else {
			across = direction.crossProduct(OPoint3D.UNIT_Z).setLength(HALF_WIDTH);
			along = direction.setLength(HALF_DEPTH);
		}
		return corners(c, across, along);
	}

	/**
	 * Area seen from the camera onto the slice, or null for the horizontal view.
	 */
	public ArrayList<OPoint3D> getViewPoints(String crs, OPoint3D c) {
		if ((c == null) || (viewer == null) || (type == UndergroundManager.TYPE_HORIZONTAL))
			return null;
		OPoint3D direction = getViewDirection();
		OPoint3D across = direction.crossProduct(OPoint3D.UNIT_Z).setLength(HALF_WIDTH);
		ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
		// A triangle from the camera position to both ends of the slice width.
		points.add(c.addScaled(direction, -DISTANCE));
		points.add(c.addScaled(across, 1.0));
		points.add(c.addScaled(across, -1.0));
		return points;
	}

	/**
	 * Corners in the order (-a,-b), (+a,-b), (+a,+b), (-a,+b), going around the rectangle so
	 * consecutive points form its edges.
	 */
	private static ArrayList<OPoint3D> corners(OPoint3D c, OPoint3D a, OPoint3D b) {
		ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
		points.add(c.addScaled(a, -1.0).addScaled(b, -1.0));
		points.add(c.addScaled(a, 1.0).addScaled(b, -1.0));
		points.add(c.addScaled(a, 1.0).addScaled(b, 1.0));
		points.add(c.addScaled(a, -1.0).addScaled(b, 1.0));
		return points;
	}

	/**
	 * Horizontal view direction of the parent viewer, turned for the type of this view.
	 */
	private OPoint3D getViewDirection() {
		if (type == UndergroundManager.TYPE_HORIZONTAL)
			return new OPoint3D(0.0, 0.0, -1.0, true);
		OPoint3D d = null;
		ViewProjection projection = parent.getDisplayViewProjection();
		if (projection != null)
			d = projection.getViewDirection();
		// With no projection, or a parent looking straight up or down (no horizontal part), the
		// direction falls back to north, UNIT_Y.
		if ((d == null) || (Math.abs(d.getX()) + Math.abs(d.getY()) < 1e-9))
			d = OPoint3D.UNIT_Y;
		// Flattened into the horizontal plane and made unit length.
		d = new OPoint3D(d.getX(), d.getY(), 0.0, true).setLength(1.0);
		if (type == UndergroundManager.TYPE_LONGITUDINAL)
			d = d.crossProduct(OPoint3D.UNIT_Z).setLength(1.0);
		return d;
	}

	/**
	 * Maps the mouse position on the slice to the pixel of the same point in the parent viewer.
	 */
	private void updateMovePoint(int x, int y) {
		try {
			ViewProjection own = viewer.getDisplayViewProjection();
			ViewProjection other = parent.getDisplayViewProjection();
			if ((own == null) || (other == null) || (center == null))
				return;
			OLine3D ray = new OLine3D(OPoint3D.create(), OPoint3D.create(), true);
			// The pixel gives a ray in world space. It is met with the plane through center facing
			// the view direction, which is the slice this view shows.
			own.pixelToWorld(x, y, ray);
			OPoint3D c = OPoint3D.fromCoordinate(center.transformTo(own.getCRS()).getCoordinate(), true);
			OPoint3D world = OPlane3D.create(c, getViewDirection()).getLineIntersection(ray);
			// A ray parallel to the plane has no intersection and leaves movePoint as it was.
			if (world == null)
				return;
			OPoint3D pixel = OPoint3D.create();
			// If the point falls outside the parent's view, movePoint keeps its last value, but
			// the viewers are still redrawn.
			if (other.worldToPixel(world, pixel))
				movePoint = new Point((int) pixel.getX(), (int) pixel.getY());
			tab.renderViewers();
		} catch (Exception e) {
			// Errors are only logged, because this runs inside a Swing mouse listener.
			Message.printError("UndergroundViewer", e, "Error while following the mouse");
		}
	}
}
