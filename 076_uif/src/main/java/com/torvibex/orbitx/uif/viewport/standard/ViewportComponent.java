package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.buffer.BufferImage;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * This is a standard 2D implementation of a component that is used to show an
 * I_Viewport.
 */
public final class ViewportComponent extends JComponent implements I_ViewportComponent, ComponentListener {

	/** The key used to store a 'Map2D' view in a frame */
	public static final String NAME_MAP2D = "mapCanvas2D";
	/**
	 * The I_Viewport object that is being shown by this component.
	 */
	private I_Viewport viewport;
	/**
	 * A boolean value indicating whether the viewport is double-buffered. If a
	 * viewport is double-buffered it will be rendered into an IntBufferImage
	 * and copied in the paint-component method of this component
	 */
	private boolean buffered;
	/**
	 * Indicates whether the viewport should be resized to fit in the component
	 */
	private boolean fitToComponent;
	/**
	 * Use the view's preferred size as the the component's preferred size.
	 * That, way if sizing is being managed externally in a scroll pane, we can
	 * continualy display exactly what is in the viewport
	 */
	private boolean useViewPreferredSize;
	/**
	 * A list containing all the I_ViewportOverlay objects that should be
	 * rendered on top of this component.
	 */
	private ArrayList<I_ViewportOverlay> overlays;
	/**
	 * A TreeMap containing any properties that are required for communicating
	 * with overlays
	 */
	private TreeMap<String, Object> overlayProperties;
	/**
	 * A DisplayHotspotList object containing the hotspots on the last render
	 * of this component.
	 */
	private DisplayHotspotList hotspotList;
	/**
	 * A ViewportFunctionManager responsible for handling mouse events
	 * for this component
	 */
	private ViewportFunctionManager functionManager;
	//
	//-------------------------------------------
	//
	/** Object used as lock when buffering this component */
	private Object lock = new Object();
	/** Change count of the last buffered representation */
	private long changeCount;
	/** The buffer of the last buffered representation */
	private IntBufferImage buffer;
	//
	//-------------------------------------------
	//
	/**
	 * An optional BackgroundRenderer for doing the rendering when
	 * using a buffer and the renderers require remote resources
	 */
	private BackgroundRenderer backgroundRenderer;
	//
	//-------------------------------------------
	//
	/** An optional temporary surface to show during playback */
	private BufferedImage temporaryImage;
	/** An optional view definition describing the temporaryImage */
	private ViewDefinition temporaryDefinition;

	/**
	 * Initialize this component to show the specified I_Viewport object.
	 *
	 * @param viewport         The I_Viewport representation.
	 * @param buffered         A boolean value indicating whether the viewport
	 *                         should be double
	 *                         buffered.
	 * @param fitToComponent   A boolean value indicating whether the viewport
	 *                         should automatically be
	 *                         resized to fit in the component.
	 */
	public ViewportComponent(I_Viewport viewport, boolean buffered, boolean fitToComponent) {
		this.viewport = viewport;
		this.buffered = buffered;
		this.fitToComponent = fitToComponent;
		this.useViewPreferredSize = true;
		//
		this.overlayProperties = new TreeMap<String, Object>();
		this.overlays = new ArrayList<I_ViewportOverlay>();
		this.hotspotList = new DisplayHotspotList();
		//
		this.overlayProperties.put("HotspotList", hotspotList);
		//
		setDoubleBuffered(true);
		// The component listens to its own resize events, which is what drives componentResized
		// below.
		addComponentListener(this);
		setBackground(Color.white);
	}

	/**
	 * Returns a pointer to this object as a Component object.
	 *
	 * @return A pointer to this object.
	 */
	@Override
	public final Component getComponent() {
		return this;
	}

	/**
	 * Get the I_Viewport object that is associated with this component.
	 *
	 * @return A I_Viewport object.
	 */
	@Override
	public final I_Viewport getViewport() {
		return viewport;
	}

	/**
	 * Sets the viewport for this viewport component. This method will NOT close
	 * the old viewport
	 *
	 * @param viewport The viewport to show in this component
	 */
	@Override
	public final void setViewport(I_Viewport viewport) {
		this.viewport = viewport;
	}

	/**
	 * Returns the ViewDefinition of the viewport shown by this component.
	 *
	 * @return The ViewDefinition of this component's viewport
	 */
	@Override
	public final ViewDefinition getViewDefinition() {
		return getViewport().getViewDefinition();
	}

	/**
	 * Refresh the component in the most expeditious manner
	 */
	@Override
	public final void render() {
		render(false);
	}

	/**
	 * Refresh the component.
	 *
	 * @param forceRedraw Set to true if the component should be explicitly
	 *                    redrawn. If this
	 *                    is set to false, there will be no redraw if this is
	 *                    component's viewport's change
	 *                    count is the same as it was during a previous render.
	 */
	@Override
	public final void render(boolean forceRedraw) {
		if (forceRedraw) {
			// Invalidating before the repaint lets a forced redraw bypass the change-count check
			// described above.
			viewport.invalidate();
		}
		if (isShowing()) {
			repaint();
		} else {
			// Nothing is painted while the component is not showing, and the busy cursor is
			// otherwise cleared at the end of paintComponent, so it is cleared here instead.
			CursorManager.clearBusyCursor();
		}
	}

	/**
	 * Get the AffineTransform used to transform viewport coordinates to
	 * component coordinates.
	 *
	 * @return An AffineTransform object.
	 */
	@Override
	public final AffineTransform getViewportToComponentTransform() {
		// Only an inset offset with no scaling: insets left 3 and top 5 map viewport (0,0) to
		// component (3,5).
		Insets i = getInsets();
		return new AffineTransform(1, 0, 0, 1, i.left, i.top);
	}

	/**
	 * Get the AffineTransform used to transform component coordinates to
	 * viewport coordinates, i.e. this is the inverse of the
	 * getViewportToComponentTransform()
	 * transform.
	 *
	 * @return An AffineTransform object.
	 */
	@Override
	public final AffineTransform getComponentToViewportTransform() {
		Insets i = getInsets();
		return new AffineTransform(1, 0, 0, 1, -(double) i.left, -(double) i.top);
	}

	/**
	 * Transforms the specified pixel coordinate to a system coordinate based on
	 * the current view parameters. The specified point object will NOT be
	 * modified by this
	 * action.
	 *
	 * @param pixelCoordinate The pixel coordinate.
	 * @return The transformed system coordinate.
	 */
	@Override
	public final Point2D.Double componentToSystem(Point2D.Double pixelCoordinate) {
		Point2D.Double p2 = new Point2D.Double();
		// Insets are removed first, then the work set's render-to-system transform is applied;
		// systemToComponent applies the inverse steps in reverse order.
		getComponentToViewportTransform().transform(pixelCoordinate, p2);
		getViewport().getViewDefinition().getWorkSet().getRenderToSystemTransform().transform(p2, p2);
		return p2;
	}

	/**
	 * Transforms the specified system coordinate to a pixel coordinate based on
	 * the current view parameters.
	 * The specified point object will NOT be modified by this action.
	 *
	 * @param systemCoordinate The system coordinate.
	 * @return The transformed pixel coordinate.
	 */
	@Override
	public final Point2D.Double systemToComponent(Point2D.Double systemCoordinate) {
		Point2D.Double p2 = new Point2D.Double();
		getViewport().getViewDefinition().getWorkSet().getSystemToRenderTransform().transform(systemCoordinate, p2);
		getViewportToComponentTransform().transform(p2, p2);
		return p2;
	}

	/**
	 * Get the TreeMap containing the properties used to pass things like the
	 * DisplayHotspotList to the view overlays.
	 */
	@Override
	public final TreeMap<String, Object> getOverlayProperties() {
		return overlayProperties;
	}

	/**
	 * Add an overlay to the list of overlays to render
	 *
	 * @param overlay The overlay to add
	 */
	@Override
	public final void addOverlay(final I_ViewportOverlay overlay) {
		if (overlay == null) {
			return;
		}
		// The list is guarded by its own monitor, and getOverlays copies it, so overlays can be
		// added or removed while a paint iterates its snapshot.
		synchronized (overlays) {
			overlays.add(overlay);
		}
		getComponent().repaint();
	}

	/**
	 * Remove an overlay from the list of overlays to render
	 *
	 * @param overlay The overlay to remove
	 */
	@Override
	public final void removeOverlay(final I_ViewportOverlay overlay) {
		if (overlay == null) {
			return;
		}
		synchronized (overlays) {
			overlays.remove(overlay);
		}
		getComponent().repaint();
	}

	/**
	 * Get a copy of the array containing the overlays that should be rendered
	 * on top of this component.
	 *
	 * @return An array containing overlays.
	 */
	@Override
	public final I_ViewportOverlay[] getOverlays() {
		synchronized (overlays) {
			return overlays.toArray(new I_ViewportOverlay[0]);
		}
	}

	/** Get the DisplayHotspotList associated with this view. */
	@Override
	public final DisplayHotspotList getViewOverlayHotspotList() {
		return hotspotList;
	}

	/**
	 * Moves an overlay to the bottom of the overlay stack. Returns false if the
	 * overlay is not in the list.
	 */
	public final boolean moveOverlayToBack(final I_ViewportOverlay overlay) {
		synchronized (overlays) {
			int index = overlays.indexOf(overlay);
			if (index == -1) {
				return false;
			} else {
				I_ViewportOverlay ov = overlays.remove(index);
				// Index 0 is drawn first, so it ends up beneath every other overlay.
				overlays.add(0, ov);
				return true;
			}
		}
	}

	/**
	 * Moves an overlay to the top of the overlay stack. Returns false if the
	 * overlay is not in the list.
	 */
	public final boolean moveOverlayToFront(final I_ViewportOverlay overlay) {
		synchronized (overlays) {
			int index = overlays.indexOf(overlay);
			if (index == -1) {
				return false;
			} else {
				I_ViewportOverlay ov = overlays.remove(index);
				// The last element is drawn last, so it ends up on top.
				overlays.add(ov);
				return true;
			}
		}
	}

	/**
	 * Get the function manager that is responsible for this view component
	 */
	@Override
	public final ViewportFunctionManager getFunctionManager() {
		return functionManager;
	}

	/**
	 * Set the function manager that is responsible for this view component
	 *
	 * @param functionManager The function manager to set
	 */
	@Override
	public final void setFunctionManager(ViewportFunctionManager functionManager) {
		this.functionManager = functionManager;
	}

	/**
	 * Get the representation of this buffered viewport as a buffer image.
	 *
	 * @return An IntBufferImage sized for the current ViewDefinition.
	 * @throws RuntimeException If the viewport component is not buffered.
	 */
	@Override
	public final BufferImage getBuffer() {
		if (!buffered) {
			throw new RuntimeException("ViewportComponent : The viewport component is not buffered");
		}
		synchronized (lock) {
			// This only sizes the buffer to the current view; its pixels are filled by
			// drawBufferedView or by a background render.
			if (changeCount != viewport.getChangeCount()) {
				buffer = reuseOrCreateBuffer(buffer, viewport.getViewDefinition());
			}
			return buffer;
		}
	}

	/**
	 * Get the representation of this buffered viewport as a Java image.
	 *
	 * @return A BufferedImage view of the viewport buffer.
	 * @throws RuntimeException If the viewport component is not buffered.
	 */
	@Override
	public final BufferedImage getImageBuffer() {
		if (!buffered) {
			throw new RuntimeException("ViewportComponent : The viewport component is not buffered");
		}
		return getBuffer().asBufferedImage();
	}

	/**
	 * Returns a buffer image matching the view size of the given ViewDefinition,
	 * reusing the given buffer or its int array where possible.
	 *
	 * @param buffer     If a buffer if passed in, and if it matches the requested
	 *                   size, it will be returned directly
	 * @param definition The ViewDefinition
	 * @return An IntBufferImage sized for the specified ViewDefinition.
	 */
	private static IntBufferImage reuseOrCreateBuffer(IntBufferImage buffer, ViewDefinition definition) {
		int width = definition.getViewWidth();
		int height = definition.getViewHeight();
		if (buffer != null && buffer.getWidth() == width && buffer.getHeight() == height) {
			return buffer;
		}
		// A large enough old array is reused even when the shape differs. A 400x300 view needs
		// 120000 ints, so an old 800x600 array of 480000 ints is reused, still holding old pixels
		// until the next render.
		int length = width * height;
		int array[] = null;
		if (buffer == null || buffer.getIntBuffer().length < length) {
			array = new int[length];
		} else {
			array = buffer.getIntBuffer();
		}
		return new IntBufferImage(201, array, width, height);
	}

	/**
	 * Does the layer list contain any layers that will need to get remote
	 * server resources to be rendered
	 *
	 * @param layerList The LayerList
	 * @param client    The I_OrbitClient
	 */
	private static boolean hasRemoteResources(LayerList layerList, I_OrbitClient client) {
		// With no layer list there is nothing remote, and the buffer is rendered on the painting
		// thread.
		if (layerList == null) {
			return false;
		}
		//
		// Walk through each of the layers in the list
		//
		for (int i = 0; i < layerList.size(); i++) {
			Layer layer = layerList.get(i);
			String datasetName = layer.getDataSetName();
			if (datasetName != null) {
				I_DataSet dataset = client.findDataSet(datasetName);
				if (dataset != null) {
					try {
						// A dataset whose description cannot be read is logged and treated as
						// local, so the remaining layers are still checked.
						if (dataset.getDataSetDescription().getUsesRemoteResources()) {
							return true;
						}
					} catch (Exception e) {
						Message.printError("ViewportComponent", e, "Error while checking for remote resources");
					}
				}
			}
		}
		return false;
	}

	/**
	 * Called when a background renderer is complete to repaint the buffer
	 */
	final void completeBackgroundRender(BackgroundRenderer renderer, IntBufferImage buffer, long changeCount) {
		synchronized (lock) {
			// Only the renderer currently registered may publish a result; a result from any other
			// renderer is dropped. Clearing the field lets the next paint start a new render.
			if (renderer != backgroundRenderer) {
				return;
			} else {
				backgroundRenderer = null;
			}
			// If the viewport changed during the background render, the result is dropped and the
			// viewport invalidated, so the repaint below starts a fresh render.
			if (changeCount == viewport.getChangeCount()) {
				this.changeCount = changeCount;
				this.buffer = buffer;
			} else {
				viewport.invalidate();
			}
			repaint();
		}
	}

	/**
	 * Draw the buffered view
	 *
	 * @param g2d The graphics context to draw into
	 * @return True if this operation is non-blocking, i.e. a background
	 *         operation is going on
	 * @throws Exception If the buffered image display fails
	 */
	private boolean drawBufferedView(Graphics2D g2d) throws Exception {
		boolean drawnSuccessfully = false;
		boolean processingInBackground = false;
		synchronized (lock) {
			// There are three cases: the buffer is current, a background render is still running,
			// or a new render must start.
			if (viewport.getChangeCount() == changeCount) {
				//
				// The current buffer is still good
				//
				processingInBackground = false;
			} else if (backgroundRenderer != null) {
				//
				// We are processing in the background
				//
				processingInBackground = true;
			} else {
				viewport.firePreRenderEvent();
				boolean hasRemote = hasRemoteResources(viewport.getLayerList(), viewport.getOrbitClient());
				if (hasRemote) {
					// The paint returns at once; completeBackgroundRender stores the result and
					// repaints when the thread finishes.
					backgroundRenderer = new BackgroundRenderer(this);
					Thread rt = new Thread(backgroundRenderer, "ViewportBackgroundRenderer");
					rt.start();
					processingInBackground = true;
				} else {
					backgroundRenderer = null;
					buffer = reuseOrCreateBuffer(buffer, viewport.getViewDefinition());
					BufferedImage image = buffer.asBufferedImage();
					ViewGraphics vg = new ViewGraphics(image);
					// The count is recorded before rendering, so any change made during the render
					// leaves the buffer marked stale for the next paint.
					changeCount = viewport.getChangeCount();
					viewport.render(vg, null, null, false, true);
					vg.dispose();
				}
			}
			if (!processingInBackground && buffer != null) {
				BufferedImage image = buffer.asBufferedImage();
				Insets i = getInsets();

				// With no clip the whole buffer is drawn at the inset offset. Otherwise the clip
				// is converted to buffer coordinates and clamped: left inset 2, clip x 0 and width
				// 100 on a 50-pixel view gives x 0 and w 50, drawn at 2.
				Rectangle rect = g2d.getClipBounds();
				if (rect == null) {
					g2d.drawImage(image, i.left, i.top, null);
				} else {
					ViewDefinition vd = viewport.getViewDefinition();
					int width = vd.getViewWidth();
					int height = vd.getViewHeight();
					int x = rect.x - i.left;
					if (x < 0) {
						x = 0;
					}
					int y = rect.y - i.top;
					if (y < 0) {
						y = 0;
					}
					int w = rect.width;
					if ((x + w) > width) {
						w = width - x;
					}
					int h = rect.height;
					if ((y + h) > height) {
						h = height - y;
					}
					// A clip lying entirely outside the view gives w or h of zero or less, and
					// getSubimage would throw for such a region.
					if (w > 0 && h > 0) {
						BufferedImage subImage = image.getSubimage(x, y, w, h);
						g2d.drawImage(subImage, i.left + x, i.top + y, null);
					}
				}
				// This is set even when the clip misses the view, so the background is not filled
				// over the existing content.
				drawnSuccessfully = true;
			}
		}
		// The background fill runs only while a background render is pending or no buffer exists
		// yet.
		if (!drawnSuccessfully) {
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
		return processingInBackground;
	}

	/**
	 * Paints this component by rendering the contained viewport.
	 *
	 * @param g The graphics context from Java Swing.
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The incoming transform is kept so it can be restored at the end and used as the base for
		// the overlays.
		AffineTransform at = g2d.getTransform();
		if (viewport == null || viewport.isClosed()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			CursorManager.clearBusyCursor();
			return;
		}
		//
		// Resize if necessary
		//
		if (fitToComponent) {
			Dimension d = getInnerSize();
			int width = d.width;
			int height = d.height;
			ViewDefinition vd = viewport.getViewDefinition();
			int w = vd.getViewWidth();
			int h = vd.getViewHeight();
			// This keeps the view size equal to the inner size even when no resize event came
			// before this paint.
			if (width != w || height != h) {
				vd.setViewSize(width, height);
				viewport.setViewDefinition(vd);
			}
		}
		//
		// Before we do an actual paint use the requested background color of this
		// view.
		//
		Color color = viewport.getViewDefinition().getBackground();
		if (color != null) {
			// Later background fills in this component then use the view's own color.
			setBackground(color);
		}
		try {
			// A temporary image takes precedence over both the direct render and the buffer.
			if (temporaryImage != null) {
				AffineTransform temp = g2d.getTransform();
				AffineTransform temp2 = new AffineTransform(temp);
				temp2.concatenate(getViewportToComponentTransform());
				g2d.setTransform(temp2);
				g2d.drawImage(temporaryImage, 0, 0, temporaryImage.getWidth(), temporaryImage.getHeight(), 0, 0,
						temporaryImage.getWidth(), temporaryImage.getHeight(), null);
				g2d.setTransform(temp);
			} else if (!buffered) {
				ViewDefinition vd = viewport.getViewDefinition();
				AffineTransform temp = g2d.getTransform();
				AffineTransform temp2 = getViewportToComponentTransform();
				// The device transform becomes the Swing graphics transform followed by the inset
				// offset, so the viewport draws straight into this graphics context.
				temp2.preConcatenate(temp);
				vd.setDeviceTransform(temp2);
				viewport.setViewDefinition(vd);
				ViewGraphics vg = new ViewGraphics(g2d);
				viewport.render(vg, null, null);
				g2d.setTransform(temp);
			} else {
				boolean processingInBackground = drawBufferedView(g2d);
				// On this path the transform was never changed, and overlays and clearing the busy
				// cursor wait for the completion repaint.
				if (processingInBackground) {
					// The background renderer repaints when it is done
					return;
				}
			}
		} catch (Exception E) {
			Message.printError("ViewportComponent", E, "Error while rendering viewport");
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		//
		// Now draw the overlays
		//
		ViewDefinition vd = getViewport().getViewDefinition().copy();
		// With a temporary image, overlays use temporaryDefinition; when that is null, as after
		// setTemporaryImage(image), no overlays are drawn.
		if (temporaryImage != null) {
			vd = temporaryDefinition;
		}
		if (vd != null) {
			AffineTransform at2 = new AffineTransform(at);
			at2.concatenate(getViewportToComponentTransform());
			vd.setDeviceTransform(at2);
			//
			// Clear the DisplayHotspotList
			//
			hotspotList.clear();
			//
			// Draw all the overlay views
			//
			I_ViewportOverlay overlays[] = getOverlays();
			for (int i = 0; i < overlays.length; i++) {
				try {
					// The transform is reset before each overlay so one overlay's changes do not
					// carry over to the next. An overlay that throws is logged and the rest still
					// draw.
					g2d.setTransform(at2);
					overlays[i].renderViewportOverlay(g2d, vd, overlayProperties);
				} catch (Exception e) {
					Message.printError("ViewportComponent", e, "Error while rendering overlay");
				}
			}
		}
		g2d.setTransform(at);
		CursorManager.clearBusyCursor();
	}

	/**
	 * Returns the Preferred Size of this viewport.
	 *
	 * @return The preferred size of this viewport.
	 */
	@Override
	public final Dimension getPreferredSize() {
		if (!useViewPreferredSize) {
			return super.getPreferredSize();
		}
		if (viewport == null) {
			return super.getPreferredSize();
		}
		Insets i = this.getInsets();
		// Insets of 2 on every side around a 400x300 view give 404x304.
		int width = i.left + viewport.getViewDefinition().getViewWidth() + i.right;
		int height = i.top + viewport.getViewDefinition().getViewHeight() + i.bottom;
		return new Dimension(width, height);
	}

	/**
	 * Indicates whether the viewport's preferred size should be used as
	 * the component's preferred size
	 */
	public final boolean isUseViewPreferredSize() {
		return useViewPreferredSize;
	}

	/**
	 * Sets the option indicating whether the viewport's preferred size should be
	 * used
	 * as the component's preferred size
	 *
	 * @param useViewPreferredSize If true use the viewport's preferred size as
	 *                 the component's preferred size
	 */
	public final void setUseViewPreferredSize(boolean useViewPreferredSize) {
		this.useViewPreferredSize = useViewPreferredSize;
	}

	/**
	 * Returns the actual size of the component that can be used to display the
	 * image (i.e. the actual component size minus the insets).
	 *
	 * @return The component size minus the component insets.
	 */
	private Dimension getInnerSize() {
		Insets insets = getInsets();
		// The result is zero or negative when the component is smaller than its insets.
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		return new Dimension(width, height);
	}

	/**
	 * Sets the view size of the contained viewport to the inner size of this
	 * component and repaints if the size changed.
	 */
	public final void checkSize() {
		Dimension d = getInnerSize();
		int width = d.width;
		int height = d.height;
		// There is no null check on the viewport here; componentResized checks it before calling.
		ViewDefinition vd = viewport.getViewDefinition();
		int w = vd.getViewWidth();
		int h = vd.getViewHeight();
		if (width != w || height != h) {
			vd.setViewSize(width, height);
			viewport.setViewDefinition(vd);
			if (isShowing()) {
				// The busy cursor stays until the resulting paint clears it at the end of
				// paintComponent.
				CursorManager.setBusyCursor();
				repaint();
			}
		}
	}

	/**
	 * Resizes the contained viewport to fit the component if required.
	 *
	 * @param event The ComponentEvent from Java Swing.
	 */
	@Override
	public final void componentResized(ComponentEvent event) {
		if (viewport == null) {
			return;
		}
		if (!fitToComponent) {
			return;
		}
		try {
			Dimension d = getInnerSize();
			int width = d.width;
			int height = d.height;
			// Sizes of zero or less, such as before layout, are skipped so the view is never given
			// a non-positive size.
			if (width > 0 && height > 0) {
				checkSize();
			}
		} catch (Exception e) {
			Message.printError("ViewportComponent", e, "Error while processing resize");
		}
	}

	/**
	 * Not implemented.
	 *
	 * @param event The ComponentEvent from Java Swing.
	 */
	@Override
	public final void componentHidden(ComponentEvent event) {
	}

	/**
	 * Not implemented.
	 *
	 * @param event The ComponentEvent from Java Swing.
	 */
	@Override
	public final void componentMoved(ComponentEvent event) {
	}

	/**
	 * Not implemented.
	 *
	 * @param event The ComponentEvent from Java Swing.
	 */
	@Override
	public final void componentShown(ComponentEvent event) {
	}

	/**
	 * Set the temporary image and render
	 *
	 * @param image The Image to assign to the temporary image
	 */
	@Override
	public final void setTemporaryImage(BufferedImage image) {
		this.temporaryImage = image;
		// A null definition means overlays are not drawn while this image is shown. Passing a null
		// image returns to normal rendering.
		this.temporaryDefinition = null;
		repaint();
	}

	/**
	 * Set the temporary image and the associated temporary view definition and
	 * render
	 *
	 * @param image      The Image to assign to the temporary image
	 * @param definition The ViewDefinition associated with the temporary image
	 */
	public final void setTemporaryImage(BufferedImage image, ViewDefinition definition) {
		this.temporaryImage = image;
		this.temporaryDefinition = definition;
		repaint();
	}

	/**
	 * Static utility method to create and return a compatible image from the
	 * given component
	 *
	 * @param component    The component to create the image from
	 * @param withOverlays true of overlays should be added to the image
	 */
	public static BufferedImage createCompatibleImage(I_ViewportComponent component, boolean withOverlays) {
		// For a ViewportComponent that is not buffered, getImageBuffer throws rather than
		// returning null.
		BufferedImage viewportImage = component.getImageBuffer();
		if (viewportImage == null) {
			return null;
		}
		Component comp = component.getComponent();

		BufferedImage compatibleImage = comp.getGraphicsConfiguration().createCompatibleImage(viewportImage.getWidth(),
				viewportImage.getHeight());
		Graphics2D g2d = compatibleImage.createGraphics();
		g2d.drawImage(viewportImage, 0, 0, null);
		// Add the overlays
		if (withOverlays) {
			ViewDefinition vd = component.getViewport().getViewDefinition();
			vd.setDeviceTransform(null);
			// The overlays get an empty map, so they see neither the hotspot list nor
			// HIDDEN_MAP_2D, and hiddenOnMap2D returns false for them.
			TreeMap properties = new TreeMap();
			I_ViewportOverlay overlays[] = component.getOverlays();
			for (int i = 0; i < overlays.length; i++) {
				try {
					// The image starts at the buffer origin with no insets, so each overlay draws
					// with an identity transform.
					g2d.setTransform(new AffineTransform());
					overlays[i].renderViewportOverlay(g2d, vd, properties);
				} catch (Exception e) {
					Message.printError("ViewportComponent", e, "Error while rendering overlay");
				}
			}
		}
		g2d.dispose();
		Message.print("ViewportComponent", "Created screen compatible image of (" + compatibleImage.getWidth() + ","
				+ compatibleImage.getHeight() + ")");
		return compatibleImage;
	}

	/**
	 * Static method to return the screen resolution in DPI for
	 * device-independent calculations
	 * 
	 * @return Screen resolution in dots per inch, which is the # of pixels in an
	 *         inch
	 */
	public static double getScreenResolutionDPI() {
		java.awt.Toolkit tk = Toolkit.getDefaultToolkit();
		return tk.getScreenResolution();
	}

	/**
	 * Static method to return the screen resolution in #pixels per meter for
	 * device-independent calculations
	 * 
	 * @return Screen resolution in dots per meter, which is the number of pixels
	 *         in a meter
	 */
	public static double getScreenResolutionDPM() {
		// One inch is 0.0254 m, so 96 DPI gives about 3779.5 pixels per meter.
		return getScreenResolutionDPI() / 0.0254;
	}
}
