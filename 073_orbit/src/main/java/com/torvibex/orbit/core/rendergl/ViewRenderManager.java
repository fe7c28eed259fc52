package com.torvibex.orbit.core.rendergl;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplaySurface;
import com.torvibex.orbit.core.render.support.AnaglyphComposite;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.render.support.ComponentColorFilter;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLComponent;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLSurface;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * This class implements renderer for views. The renderer holds caches and
 * resources for a rendering context. The viewpoint manager defines a viewpoint
 * to be rendered.
 */
public final class ViewRenderManager {

	public static final int STEREO_NONE = 0;
	public static final int STEREO_ANAGLYPH = 1;
	public static final int STEREO_SIDE_BY_SIDE = 2;
	public static final int STEREO_TOP_BOTTOM = 3;
	public static final int STEREO_SIDE_BY_SIDE_RVF = 4; // Side-by-side, Right view vertical-flip
	public static final int STEREO_SIDE_BY_SIDE_RHF = 5; // Side-by-side, Right view horizontal-flip
	public static final int STEREO_SIDE_BY_SIDE_RHVF = 6; // Side-by-side, Right view both-flip

	private GLComponent component;
	private ViewDefinition viewDefinition;
	private ViewLayerList layerList;
	private DisplayHotspotList displayHotspotList; // Hotspots for interactors
	private boolean fastRender; // Fast rendering (for interactive moves)
	private Boolean logDepthEnabled; // Use log-depth-buffer if enabled
	private String name;
	private boolean reference; // Reference window
	private String renderMode; // Rendering mode "3D", "2D" as active default
	private String activeFunctionName; // Active function name from function
										// manager
	private boolean viewCursorVisible; // View cursor ON/OFF
	private int stereoMode; // Stereo mode setting, STEREO_NONE,
							// STEREO_SIDE_BY_SIDE, STEREO_ANAGLYPH, ...
	private double positionUserTime; // Move position time for "Fly-To" operations
	private AffineTransform rightDisplayCalibration; // Screen device right-view
														// calibration
														// transformation from
														// display raster to
														// view raster, null if
														// none
	private SPart photoFootprint; // Last photo footprint or null (photo-plane
									// intersection on the view system area
									// plane)

	private DataManager dataManager;

	private GLSurface displaySurface; // Display surface image copier and
										// identify object
	private Graphics2D graphics2D; // Last / incoming graphics2D environment
									// (current valid only during frame.render)

	private int frameId; // GL frame id when currently rendering
	private double frameTime; // Frame time, computed at start of render method,
								// within render method it is exactly the same
								// for every call - use it.

	private GLGraphics currentGraphics; // Current GL graphics object, NULL
										// outside of frame rendering
	private GLGraphics lastFrameGL; // Last rendered frame GL object

	private FrameDefinition frameDefinition; // Definition for currently
												// rendering a frame

	private boolean readPixelColors; // Read pixel colors from rendered surface
	private ColorBuffer pixelColors; // Read pixel colors from rendered surface

	private ArrayList<FrameListener> frameListeners; // Frame listener for
														// rendering steps

	private int framePointCount; // Statistics count point count
	private int frameTriangleCount; // Statistics count triangle 3D object count
	private int frameDataSize; // Statistics for frame data size (bytes)
	private boolean frameLoadingData; // Statistics frame is loading block data

	private FrameRateCounter frameRateCounter;

	private double startTime; // Time when constructed
	private double lastGarbageTime; // Time when last garbage run executed

	// A constructor for view render manager. The created manager points to the
	// given GLComponent instance.
	public ViewRenderManager(GLComponent xcomponent) {
		super();
		this.component = xcomponent;

		viewDefinition = null;
		layerList = new ViewLayerList();
		displayHotspotList = new DisplayHotspotList();
		fastRender = false;
		// Null means not yet queried; render fills it once from the GL.
		logDepthEnabled = null; // Use log-depth-buffer if enabled
		name = null;
		reference = false;
		renderMode = null;
		activeFunctionName = null;
		stereoMode = STEREO_NONE;
		rightDisplayCalibration = null;
		photoFootprint = null;

		dataManager = new DataManager(this);
		displaySurface = new GLSurface();
		graphics2D = null;
		frameId = 0;
		frameTime = 0;

		currentGraphics = null;
		lastFrameGL = null;

		frameDefinition = null;

		readPixelColors = false;
		pixelColors = null;

		frameListeners = new ArrayList<FrameListener>();

		framePointCount = 0;
		frameTriangleCount = 0;
		frameDataSize = 0;
		frameLoadingData = false;

		frameRateCounter = new FrameRateCounter();

		// lastGarbageTime starts at construction time, so the first garbage run can happen only
		// once 60 have passed.
		startTime = Times.currentTime();
		lastGarbageTime = startTime;
	}

	/**
	 * A method to get the GLComponent on which the view render manager points.
	 * @return A GLComponent instance.
	 */
	public final GLComponent getComponent() {
		return component;
	}

	/**
	 * A method to get the current graphics 2D environment.
	 * @return A Graphics2D instance or null if not set.
	 */
	public final Graphics2D getGraphics2D() {
		return graphics2D;
	}

	/**
	 * A method to set the current graphics 2D environment.
	 * @param xgraphics2D The Graphics2D instance or null for none.
	 */
	public final void setGraphics2D(Graphics2D xgraphics2D) {
		graphics2D = xgraphics2D;
	}

	/**
	 * A method to get the viewpoint as a ViewDefinition instance.
	 * @return A ViewDefinition instance.
	 */
	public final ViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	/**
	 * A method to set the viewpoint as a ViewDefinition instance.
	 * @param xviewDefinition The ViewDefinition instance.
	 */
	public final void setViewDefinition(ViewDefinition xviewDefinition) {
		viewDefinition = xviewDefinition;
	}

	/**
	 * A method to get the list of layers to be rendered.
	 * @return The ViewLayerList instance.
	 */
	public final ViewLayerList getLayerList() {
		return layerList;
	}

	/**
	 * A method to set the list of layers to be rendered.
	 * @param xviewLayerList The ViewLayerList instance.
	 */
	public final void setLayerList(ViewLayerList xviewLayerList) {
		layerList = xviewLayerList;
	}

	/**
	 * A method to get the display hotspots list instance.
	 * @return The DisplayHotspotList list instance.
	 */
	public final DisplayHotspotList getDisplayHotspotList() {
		return displayHotspotList;
	}

	/**
	 * A method to set the display hotspots list instance.
	 * @param xdisplayHotspotList The DisplayHotspotList instance.
	 */
	public final void setDisplayHotspotList(DisplayHotspotList xdisplayHotspotList) {
		displayHotspotList = xdisplayHotspotList;
	}

	/**
	 * A method to check for the fast render mode.
	 * @return true if the render mode is fast.
	 */
	public final boolean isFastRender() {
		return fastRender;
	}

	/**
	 * A method to set the fast render mode to this viewpoint as true or false.
	 * @param xfastRender The new value for the viewpoint fast render mode.
	 */
	public final void setFastRender(boolean xfastRender) {
		fastRender = xfastRender;
	}

	/**
	 * A method to get the name of this view render manager.
	 * @return The view render manager name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * A method to set the name of this viewpoint.
	 * @param xname The viewpoint name.
	 */
	public final void setName(String xname) {
		name = xname;
	}

	/**
	 * A method to check the reference window mode.
	 * @return true if is the reference window.
	 */
	public final boolean isReference() {
		return reference;
	}

	/**
	 * A method to set the reference window mode.
	 * @param xreference The reference mode.
	 */
	public final void setReference(boolean xreference) {
		reference = xreference;
	}

	/**
	 * A method to get the render mode.
	 * @return "3D" or "2D" or null if not set.
	 */
	public final String getRenderMode() {
		return renderMode;
	}

	/**
	 * A method to set the render mode.
	 * @param xrenderMode "3D" or "2D" or null if not set.
	 */
	public final void setRenderMode(String xrenderMode) {
		renderMode = xrenderMode;
	}

	/**
	 * A method to get the view position use time
	 * 
	 * @return A double the view position use time
	 */
	public final double getPositionUserTime() {
		return positionUserTime;
	}

	/**
	 * A method to set the view position user time.
	 * @param xpositionUserTime The user time for the position.
	 */
	public final void setPositionUserTime(double xpositionUserTime) {
		this.positionUserTime = xpositionUserTime;
	}

	/**
	 * Parse stereo mode string to integer constant
	 * @param s String to parse, "none", "anaglyph", "side-by-side"
	 * @return Integer constant for stereo mode
	 */
	public static int parseStereoMode(String s) {
		// Matching ignores case, and null means no stereo.
		if (s == null) {
			return STEREO_NONE;
		}
		if (Strings.equalsIgnoreCase(s, "none")) {
			return STEREO_NONE;
		} else if (Strings.equalsIgnoreCase(s, "ana")
				|| Strings.equalsIgnoreCase(s, "anaglyph")) {
			return STEREO_ANAGLYPH;
		} else if (Strings.equalsIgnoreCase(s, "tb")
				|| Strings.equalsIgnoreCase(s, "top-bottom")) {
			return STEREO_TOP_BOTTOM;
		} else if (Strings.equalsIgnoreCase(s, "sbs")
				|| Strings.equalsIgnoreCase(s, "side-by-side")) {
			return STEREO_SIDE_BY_SIDE;
		} else if (Strings.equalsIgnoreCase(s, "sbs-hf")
				|| Strings.equalsIgnoreCase(s, "side-by-side-horizontal-flip")) {
			return STEREO_SIDE_BY_SIDE_RHF;
		} else if (Strings.equalsIgnoreCase(s, "sbs-vf")
				|| Strings.equalsIgnoreCase(s, "side-by-side-vertical-flip")) {
			return STEREO_SIDE_BY_SIDE_RVF;
		} else if (Strings.equalsIgnoreCase(s, "sbs-hvf")
				|| Strings.equalsIgnoreCase(s,
						"side-by-side-horizontal-vertical-flip")) {
			return STEREO_SIDE_BY_SIDE_RHVF;
		} else {
			// Any unrecognised non-null string selects side-by-side, not no stereo.
			return STEREO_SIDE_BY_SIDE;
		}
	}

	/**
	 * A method to check the visibility of the view cursor.
	 * @return true if visible.
	 */
	public final boolean isViewCursorVisible() {
		return viewCursorVisible;
	}

	/**
	 * A method to set the view cursor visible or not.
	 * @param xviewCursorVisible The visibility setting.
	 */
	public final void setViewCursorVisible(boolean xviewCursorVisible) {
		viewCursorVisible = xviewCursorVisible;
	}

	/**
	 * A method to get the active function name.
	 * @return The active function name or null if not set.
	 */
	public final String getActiveFunctionName() {
		return activeFunctionName;
	}

	/**
	 * A method to set the active function name.
	 * @param xactiveFunctionName The active function name.
	 */
	public final void setActiveFunctionName(String xactiveFunctionName) {
		activeFunctionName = xactiveFunctionName;
	}

	/**
	 * A method to get the current stereo mode.
	 * @return The current stereo mode, STEREO_NONE, STEREO_ANAGLYPH, or other.
	 */
	public final int getStereoMode() {
		return stereoMode;
	}

	/**
	 * A method to set the current stereo mode.
	 * @param xstereoMode The stereo mode.
	 */
	public final void setStereoMode(int xstereoMode) {
		stereoMode = xstereoMode;
	}

	/**
	 * A method to get the right calibration display affine transform.
	 * @return The AffineTransform instance.
	 */
	public final AffineTransform getRightDisplayCalibration() {
		return rightDisplayCalibration;
	}

	/**
	 * A method to set the right side calibration transform.
	 * @param xrightDisplayCalibration The AffineTransform instance or null.
	 */
	public final void setRightDisplayCalibration(
			AffineTransform xrightDisplayCalibration) {
		rightDisplayCalibration = xrightDisplayCalibration;
	}

	/**
	 * A method to get the photo footprint as an SPart instance.
	 * @return The SPart instance or null if not applicable.
	 */
	public final SPart getPhotoFootprint() {
		return photoFootprint;
	}

	/**
	 * A method to set the photo footprint as an SPart instance.
	 * @param xphotoFootprint The SPart instance or null if not applicable.
	 */
	public final void setPhotoFootprint(SPart xphotoFootprint) {
		photoFootprint = xphotoFootprint;
	}

	/**
	 * Buffer data block objects packed / interleaved to a single buffer
	 * @param gl GL graphics instance
	 * @param block Data block to make buffers of
	 * @return Buffered data block wrapper
	 */
	public final BufferedDataBlock bufferBlock(GLGraphics gl, DataBlock block) {
		return dataManager.bufferBlock(gl, block);
	}

	/**
	 * Re-buffer data block objects packed / interleaved to a single buffer
	 * @param gl GL graphics instance
	 * @param block Data block to make buffers of
	 * @return Buffered data block wrapper
	 */
	public final BufferedDataBlock reBufferBlock(GLGraphics gl, DataBlock block) {
		return dataManager.updateBlock(gl, block);
	}

	/**
	 * List of buffered data blocks
	 * @return List of current buffered data blocks
	 */
	public final ArrayList<BufferedDataBlock> listBufferedBlocks() {
		return dataManager.getBlocks();
	}

	// ---------------------------------------------------------

	// Frame information during rendering of a frame process

	/**
	 * Get current frame id (step id) (0, 1, ...)
	 * @return Get current frame id if rendering, or the last frame id
	 */
	public final int getFrameId() {
		return frameId;
	}

	/**
	 * Get frame time. This time is computed (from current time) at the
	 * beginning of the frame and is exactly the same for every call within the
	 * same frame (here)
	 * @return Frame time
	 */
	public final double getFrameTime() {
		return frameTime;
	}

	/**
	 * Is this data block a garbage collect candidate, or can this data block be
	 * removed internally
	 * @param block Data block to garbage
	 * @return Returns true if the block is candidate for garbage removal at
	 *         this frame and time
	 */
	public final boolean isGarbageDataBlock(DataBlock block) {
		// The age is measured from frameTime, not the current time, so the answer is fixed within
		// one frame. Blocks idle for more than 60 in Times.currentTime units qualify.
		double dur = frameTime - block.getAccessTime();
		if (dur > 60) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------

	// Screen capture block

	/**
	 * Read pixel colors flag for last screen render shot
	 * @return True if pixel colors are stored
	 */
	public final boolean getReadPixelColors() {
		return readPixelColors;
	}

	/**
	 * Read pixel colors flag for last screen render shot
	 * @param bb Set true to store pixel colors
	 */
	public final void setReadPixelColors(boolean bb) {
		readPixelColors = bb;
	}

	/**
	 * Get the latest pixel colors buffer read at the end of the frame
	 * @return Read the pixel colors array from the end of the previous frame
	 */
	public final ColorBuffer getPixelColors() {
		return pixelColors;
	}

	// ---------------------------------------------------------

	// Frame listeners block

	/**
	 * Add frame listener for this view manager
	 * @param listener Frame listener to add
	 */
	public final void addFrameListener(FrameListener listener) {
		frameListeners.add(listener);
	}

	/**
	 * Remove a frame listener for this view manager
	 * @param listener Frame listener to remove
	 */
	public final void removeFrameListener(FrameListener listener) {
		frameListeners.remove(listener);
	}

	// ---------------------------------------------------------

	/**
	 * Adjust a near-far range to usable values. With the logarithmic depth
	 * buffer a small fixed near distance is used. Otherwise the near-far ratio
	 * is limited.
	 * @param range Near/far range to adjust
	 * @param logDepth Set true if the logarithmic depth buffer is enabled
	 * @return Adjusted near-far range
	 */
	private static Range adjustNearFarRange(Range range, boolean logDepth) {
		double min = range.getMin();
		double max = range.getMax();
		if (logDepth) {
			if (max < 1.0) {
				max = 1.0;
			}
			// The log depth buffer tolerates a huge ratio, so the near distance is always the
			// fixed 0.001 and the far distance is at least 1. The incoming near value is ignored.
			return Range.create(0.001, max);
		} else {
			if (max <= 0) {
				max = 1;
			}
			if (min <= 0) {
				// With no positive near distance, the near is derived from the far distance at the
				// 4096 ratio limit. For example, far 2048 gives near 0.5.
				min = max / 4096.0;
			}
			if (min >= max) {
				// A range collapsed to a single value or inverted is widened around the near value
				// by a factor of two each way. For example, 10..8 becomes 5..20.
				return Range.create(min * 0.5, min * 2);
			} else {
				double ratio = max / min;
				if (ratio <= 4096.0) {
					return Range.create(min, max);
				} else {
					double min2 = min;
					double max2 = max;
					// The near distance is raised until far/near is exactly 4096, and the far
					// distance is kept. For example, 0.1..10000 becomes about 2.44..10000.
					min = max / 4096.0;
					// If the corrected near distance would exceed 5, both ends are replaced by the
					// fixed 5..20480 (still ratio 4096), so anything beyond 20480 is clipped. For
					// example, 1..100000 ends up as 5..20480.
					if (min > 5) {
						min = 5;
						max = 1024 * 20.0;
					}
					Message.printError("ViewRenderManager", null, "Forced near-far "
							+ min2 + ":" + max2 + " (ratio " + (max2 / min2)
							+ ") to " + min + ":" + max + " (ratio "
							+ (max / min) + ")");
					return Range.create(min, max);
				}
			}
		}
	}

	/**
	 * Compute near far range for all objects being rendered / intersecting the
	 * view volume
	 * @param frameView Frame view definition
	 * @param orenderLayers Layers to compute near-far range for
	 * @param orenderRequests Render requests (output)
	 * @param logDepth Set true if the logarithmic depth buffer is enabled
	 * @return Near-far range of all objects to render
	 */
	private static Range computeObjectNearFar(
			ViewDefinition frameView,
			ArrayList<ViewLayer> orenderLayers,
			RenderRequest[] orenderRequests,
			boolean logDepth) {

		Range alln = new Range();
		for (int i = 0; i < orenderLayers.size(); i++) {

			ViewLayer layer = orenderLayers.get(i);
			RenderRequest rr = orenderRequests[i];
			// rr.frameView is set here. render later compares r.view with r.frameView to decide
			// which requests take the shared range, so this assignment must happen first.
			rr.frameView = frameView;

			Range objectNearFar = new Range();
			// A custom near-far from the layer is merged in, so it can only widen the range
			// derived from the blocks.
			if (rr.customNearFar != null) {
				objectNearFar.addRange(rr.customNearFar);
			}

			for (ObjectBlock block : rr.objectBlocks) {
				OBounds3D objectBounds = block.getObjectBounds();
				OBounds3D bounds = rr.modelMatrix.transformBounds(objectBounds);
				// The z overrides apply only to valid bounds. Invalid bounds still go to
				// getNearFarRange unchanged.
				if (bounds.isValid()) {
					// zMode values other than 1, 2 and 3 leave the transformed z as it is.
					if (rr.zMode == 1) { // Additive z
						double medianZ = rr.zValue;
						bounds.setMinMaxZ(
								bounds.getMinZ() + medianZ,
								bounds.getMaxZ() + medianZ);
					}
					if (rr.zMode == 2) { // Forced to default z
						double medianZ = rr.view.getDefaultZ();
						bounds.setMinMaxZ(medianZ, medianZ);
					}
					if (rr.zMode == 3) { // Forced to default z plus value
						double medianZ = rr.view.getDefaultZ() + rr.zValue;
						bounds.setMinMaxZ(medianZ, medianZ);
					}
				}
				Range blockNearFar = Range.getNearFarRange(bounds, rr.view
						.getProjection());
				objectNearFar.addRange(blockNearFar);
			}

			// Compute/update near-far object range based on this
			if (rr.view == rr.frameView) {
				alln.addRange(objectNearFar);
			} else {
				if (!objectNearFar.isValid()) {
					// An empty per-layer range gets the single value 1, which adjustNearFarRange
					// then widens to 0.5..2 when log depth is off.
					objectNearFar.add(1);
				}
				rr.objectNearFar = adjustNearFarRange(objectNearFar, logDepth);
			}
		}

		// If no objects have any near-far then use 0.25 .. 1024 as near-far range
		if (!alln.isValid()) {
			alln.add(0.25);
			alln.add(1024.0);
		}

		// Enforce minimum near distance
		if (alln.getMin() < 0.125) {
			alln.setMin(0.125);
		}

		alln.moveMax(1);

		return adjustNearFarRange(alln, logDepth);
	}

	/**
	 * Render layers 3D for a view
	 * @param gl GL instance
	 * @param viewRenderManager View render manager
	 * @param orenderLayers Layers to render
	 * @param orenderRequests Rendering requests (with prepareToRender first)
	 * @param frameView Frame view when using alternative view definition, or
	 *            null
	 * @param alternativeView Alternative view definition to use, or null (for
	 *            stereo vision)
	 * @param mode2d Set true if 2D rendering mode (no depth test)
	 */
	private static void renderLayers3D(
			GLGraphics gl,
			ViewRenderManager viewRenderManager,
			ArrayList<ViewLayer> orenderLayers,
			RenderRequest[] orenderRequests,
			ViewDefinition frameView,
			ViewDefinition alternativeView, // Or null
			boolean mode2d) {

		// Clear z-buffer only, not colors
		gl.clearDepth(1f);
		// Only depth is cleared, so a second stereo pass draws over the first pass's colors
		// instead of erasing them. The color buffer is cleared once, in render.
		gl.clear(2); // Depth buffer

		// Every request's view is swapped here and set back to frameView at the end, so callers
		// must pass the frame view whenever they pass an alternative view.
		if (alternativeView != null) {
			// Use common alternative view definition for all layers
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].view = alternativeView;
			}
		}

		// Render first layer backgrounds without depth test
		gl.disable(602); // Depth test
		// Backgrounds are drawn with the depth test off so they never hide the layer content drawn
		// after them.
		for (int i = 0; i < orenderLayers.size(); i++) {
			ViewLayer layer = orenderLayers.get(i);
			layer.renderBackground3D(gl, viewRenderManager, orenderRequests[i]);
		}
		// In 2D mode depth testing stays off, and layers simply overdraw each other in list order.
		if (!mode2d) {
			gl.enable(602);
		}

		// Opaque layers first
		for (int i = 0; i < orenderLayers.size(); i++) {
			if (!orenderLayers.get(i).hasTransparency()) {
				orenderLayers.get(i).render3D(gl, viewRenderManager,
						orenderRequests[i]);
			}
		}

		// Transparent layers next
		for (int i = 0; i < orenderLayers.size(); i++) {
			if (orenderLayers.get(i).hasTransparency()) {
				orenderLayers.get(i).render3D(gl, viewRenderManager,
						orenderRequests[i]);
			}
		}

		// No depth-test after this
		gl.disable(602);

		// Render layer foregrounds
		for (int i = 0; i < orenderLayers.size(); i++) {
			// Foregrounds are drawn with no depth test, on top of everything from this pass.
			ViewLayer layer = orenderLayers.get(i);
			layer.renderForeground3D(gl, viewRenderManager, orenderRequests[i]);
		}

		if (alternativeView != null) {
			// For all layers ..
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].view = frameView;
			}
		}
	}

	/**
	 * Render layers 2D for view
	 * @param gl Graphics2D instance
	 * @param viewRenderManager View render manager
	 * @param orenderLayers Layers to render
	 * @param orenderRequests Rendering requests (with prepareToRender done
	 *            first)
	 * @param frameView Frame view when using alternative view definition, or
	 *            null
	 * @param alternativeView Alternative view definition to use, or null
	 * @param lrendering Color filter flags for color filtered rendering or null
	 *            for normal
	 */
	private static void renderLayers2D(
			Graphics2D gl,
			ViewRenderManager viewRenderManager,
			ArrayList<ViewLayer> orenderLayers,
			RenderRequest[] orenderRequests,
			ViewDefinition frameView,
			ViewDefinition alternativeView, // Or null
			ColorFilter lrendering) {

		if (alternativeView != null) {
			// All layers same alternative view
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].view = alternativeView;
			}
		}
		// The color filter is set on every request for this pass and reset to null afterwards. A
		// filter a request held beforehand is not restored.
		if (lrendering != null) {
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].colorFilter = lrendering;
			}
		}

		// Layers draw into a child copy so their transform, clip and composite changes do not leak
		// into gl, which the caller keeps using.
		Graphics2D layergl = (Graphics2D) gl.create();
		for (int i = 0; i < orenderLayers.size(); i++) {
			orenderLayers.get(i).render2D(layergl, viewRenderManager,
					orenderRequests[i]);
		}
		layergl.dispose();

		if (alternativeView != null) {
			// All layers back to frame view
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].view = frameView;
			}
		}
		if (lrendering != null) {
			for (int i = 0; i < orenderLayers.size(); i++) {
				orenderRequests[i].colorFilter = null;
			}
		}
	}

	/**
	 * Render viewpoint using GL graphics instance, in global 3D CPS coordinates
	 * and perspective view, or 2D set graphics environment
	 * @param frameId Frame rendering id
	 * @param gl GL graphics instance
	 * @param clearScreen Not used
	 * @param killAllesServerHere Not used
	 */
	public final void render(int frameId, GLGraphics gl,
			boolean clearScreen,
			boolean killAllesServerHere) {

		// frameId, the GL references and frameTime are set before the early returns below, so they
		// advance even when nothing is drawn.
		this.frameId = frameId;
		currentGraphics = gl;
		lastFrameGL = gl;

		frameTime = Times.currentTime();

		// Handle current view definition
		ViewDefinition frameView = viewDefinition;
		if (frameView == null) {
			Message.print("ViewRenderManager", "No view definition");
			return;
		}

		// Stereo mode is fixed for the whole frame
		int stereoMode = this.stereoMode;

		// Handle stereo setting
		if (stereoMode != STEREO_NONE) {
			// Missing stereo parameters default to separation 0.2 and focus distance 50. These
			// values are written into the shared view definition and stay there after the frame.
			frameView.setStereo(true);
			if (frameView.getStereoSeparationDistance() <= 0) {
				frameView.setStereoSeparationDistance(0.2);
			}
			if (frameView.getStereoFocusDistance() <= 0) {
				frameView.setStereoFocusDistance(50.0);
			}
		} else {
			frameView.setStereo(false);
		}

		// Handle anaglyph stereo (uses 3D operations)
		if (stereoMode == STEREO_ANAGLYPH) {
			ViewDefinition[] stereoViews = frameView.createStereoPair();
			ViewDefinition leftView = stereoViews[0];
			ViewDefinition rightView = stereoViews[1];
			leftView.setAsChildView(frameView, 0, 0, false, false);
			rightView.setAsChildView(frameView, 0, 0, false, false);
			frameView.setStereoLeftRightViews(leftView, rightView);
		} else if (stereoMode == STEREO_SIDE_BY_SIDE
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RVF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
			ViewDefinition[] stereoViews = frameView.createStereoPair();
			ViewDefinition leftView = stereoViews[0];
			ViewDefinition rightView = stereoViews[1];
			// Half-size
			int rightViewOffsetX = Numbers.divInt(frameView.getViewWidth(), 2);
			// Left view
			leftView.getProjection().setRaster(
					leftView.getProjection().getRaster()
							.changeSize(rightViewOffsetX, frameView.getViewHeight()));
			// The right view gets the full width minus the left width, so the two halves always
			// sum to the full view width, even when it is odd.
			leftView.setViewWidth(leftView.getProjection().getWidth());
			leftView.setViewHeight(leftView.getProjection().getHeight());
			leftView.setAsChildView(frameView, 0, 0, false, false);

			// Right view
			rightView.getProjection().setRaster(
					rightView.getProjection().getRaster()
							.changeSize(frameView.getViewWidth() - rightViewOffsetX,
									frameView.getViewHeight()));
			// Flips and display calibration apply to the right view only. The left view is never
			// flipped.
			if (stereoMode == STEREO_SIDE_BY_SIDE_RHF || stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
				rightView.getProjection().setHorizontalFlip(true);
			}
			if (stereoMode == STEREO_SIDE_BY_SIDE_RVF || stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
				rightView.getProjection().setVerticalFlip(true);
			}
			rightView.getProjection().setDisplayCalibration(this.rightDisplayCalibration);
			rightView.setViewWidth(rightView.getProjection().getWidth());
			rightView.setViewHeight(rightView.getProjection().getHeight());
			// The right child view starts at the left view's width and carries the right
			// projection's flips.
			rightView.setAsChildView(frameView, leftView.getViewWidth(), 0,
					rightView.getProjection().getHorizontalFlip(),
					rightView.getProjection().getVerticalFlip());

			frameView.setStereoLeftRightViews(leftView, rightView);
		} else if (stereoMode == STEREO_TOP_BOTTOM) {
			ViewDefinition[] stereoViews = frameView.createStereoPair();
			ViewDefinition leftView = stereoViews[0];
			ViewDefinition rightView = stereoViews[1];
			// Half-size
			int rightViewOffsetY = Numbers.divInt(frameView.getViewHeight(), 2);
			// Left view, offset top-left
			leftView.getProjection().setRaster(
					leftView.getProjection().getRaster()
							.changeSize(frameView.getViewWidth(), rightViewOffsetY));
			leftView.setViewWidth(leftView.getProjection().getWidth());
			leftView.setViewHeight(leftView.getProjection().getHeight());
			leftView.setAsChildView(frameView, 0, 0, false, false);
			// Right view, offset below the left view
			rightView.getProjection().setRaster(
					rightView.getProjection().getRaster()
							.changeSize(frameView.getViewWidth(),
									frameView.getViewHeight() - rightViewOffsetY));
			rightView.setViewWidth(rightView.getProjection().getWidth());
			rightView.setViewHeight(rightView.getProjection().getHeight());
			rightView.setAsChildView(frameView, 0, leftView.getViewHeight(),
					false, false);
			frameView.setStereoLeftRightViews(leftView, rightView);

			gl.viewport(0, 0, frameView.getViewWidth(), frameView.getViewHeight());
		}

		// Frame definition block

		FrameDefinition fd = new FrameDefinition();
		fd.frameId = this.frameId;
		fd.renderManager = this;
		fd.gl = gl;
		fd.graphics2D = graphics2D;
		fd.view = frameView;
		fd.fetchProjection = fd.view.getProjection();
		// In stereo, one fetch projection (the left eye's) serves both eyes.
		if (frameView.isStereo()) {
			fd.fetchProjection = frameView.getStereoLeftView().getProjection();
		}
		fd.stereoMode = stereoMode;

		// Rendering information
		if (logDepthEnabled == null) {
			// This is queried once, from the GL of the first rendered frame, and cached for the
			// manager's lifetime.
			logDepthEnabled = BasicShader.isLogDepthEnabled(gl) ? Boolean.TRUE : Boolean.FALSE; // Once
		}

		// Handle view definition and projection
		if (!frameView.hasSystemArea()) {
			Message.print("ViewRenderManager", "No view definition system area");
			return;
		}
		if (frameView.getCRS() == null) {
			Message.print("ViewRenderManager", "No view system crs");
			return;
		}

		// Handle layers in rendering order (basemap layers first)
		ArrayList<ViewLayer> renderLayers = new ArrayList<ViewLayer>();
		fd.frameLayers = renderLayers;
		boolean mode2d = false;
		// Only a renderMode of "2d" (any case) turns off depth testing. Null or any other value
		// renders with depth.
		if (renderMode != null) {
			if (renderMode.equalsIgnoreCase("2d")) {
				mode2d = true;
			}
		}

		// View layers list is by-natural rendering order by definition
		// All basemap layers to list first
		for (ViewLayer layer : layerList.listBasemapLayers()) {
			renderLayers.add(layer);
		}
		// Then all layers to list second
		for (ViewLayer layer : layerList.listLayers()) {
			renderLayers.add(layer);
		}

		// Frame listeners -- surround rendering (frame is rendered when
		// .render2D is called after surrounding rendering is done)
		FrameListener[] framel = frameListeners.toArray(new FrameListener[0]);
		for (FrameListener fl : framel) {
			fl.frameStart(frameId, gl, frameView);
		}

		// Backdrop layer rendering only in explicit 3D mode
		boolean mode3d = renderMode != null && renderMode.equalsIgnoreCase("3d");
		ViewLayer backdropLayer = layerList.getBackdropLayer();
		// The backdrop is added only when renderMode is "3d" (any case), not when renderMode is
		// null.
		if (mode3d && backdropLayer != null) {
			// Backdrop last layer in list, even after overlays
			renderLayers.add(backdropLayer);
		}

		// First check for layer GL contexts when needed
		dataManager.resetGLContext(gl);
		// checkGL runs for every layer in the list, including the backdrop, after the data manager
		// has been reset to this GL.
		for (int i = 0; i < renderLayers.size(); i++) {
			renderLayers.get(i).checkGL(gl);
		}

		// Render requests (index in layer list)
		float polyOffset = 0;
		RenderRequest[] renderRequests = new RenderRequest[renderLayers.size()];
		fd.renderRequests = renderRequests;
		frameDefinition = fd;
		for (int i = 0; i < renderLayers.size(); i++) {

			// Pre-access block data, do last access now already
			ViewLayer layer = renderLayers.get(i);
			// Each request is stored at the same index as its layer. renderLayers3D and
			// renderLayers2D pair layers with requests by index.
			RenderRequest rr = layer.prepareToRender(fd, gl, this, frameView, null);
			rr.viewId = this.name;
			rr.frameDefinition = fd;
			renderRequests[i] = rr;

			// Set render requests resource and access time
			for (ObjectBlock block : rr.objectBlocks) {
				// Stamping blocks with frameTime keeps them from being judged garbage while this
				// frame uses them.
				block.setAccessTime(frameTime);
			}

			// Different depth offset for every 2D layer
			if (layer.is2D()) {
				// 2D layers get offsets 0, -2, -4 and so on in list order, so each later 2D layer
				// gets a more negative offset.
				layer.setDepthOffset2D(polyOffset);
				polyOffset -= 2;
			}
		}

		// Frame and render statistics
		framePointCount = 0;
		frameTriangleCount = 0;
		frameDataSize = 0;
		frameLoadingData = false;
		for (RenderRequest rq : renderRequests) {
			for (ObjectBlock block : rq.objectBlocks) {
				// These counts come from the fetched blocks by packing format. The per-request
				// counts added after rendering raise these totals further.
				int t = rq.objectPool.getPackingFormat();
				if (ObjectFormat.isObjectType(t, 1)) { // Points
					framePointCount += block.getObjectCount();
				}
				if (ObjectFormat.isObjectType(t, 2)) { // Triangles
					frameTriangleCount += block.getObjectCount();
				}
				frameDataSize += block.getBlockData().size();
			}
			if (rq.loadingData) {
				frameLoadingData = true;
			}
		}
		frameRateCounter.addFrame(frameTime);

		// Get near-far for all objects being rendered in the frame
		Range alln = computeObjectNearFar(frameView, renderLayers,
				renderRequests, logDepthEnabled.booleanValue());
		// Only requests on the frame view take the shared range. Requests with their own view keep
		// the range set in computeObjectNearFar.
		for (RenderRequest r : renderRequests) {
			if (r.view == r.frameView) {
				r.objectNearFar = alln;
			}
		}

		// Show frame basic data
		String x = Numbers.doubleToString(frameView.getOriginX(), 3);
		String y = Numbers.doubleToString(frameView.getOriginY(), 3);
		String z = Numbers.doubleToString(frameView.getOriginZ(), 3);
		String pan = Numbers.doubleToString(frameView.getProjection().getPan(),
				1);
		String tilt = Numbers.doubleToString(frameView.getProjection()
				.getTilt(), 1);
		String roll = Numbers.doubleToString(frameView.getProjection()
				.getRoll(), 1);
		String g = Numbers.doubleToString(frameView.getDefaultZ(), 1);
		String pixelSize = "";
		ViewRaster vr = frameView.getProjection().getRaster();
		if (vr instanceof ViewRasterParallel) {
			pixelSize = "par:"
					+ Numbers.doubleToString(
							((ViewRasterParallel) vr).getPixelSize(), 2);
		}
		if (vr instanceof ViewRasterPerspective) {
			pixelSize = "per:"
					+ Numbers.doubleToString(
							((ViewRasterPerspective) vr).getPixelSize(), 2);
		}
		String fetchRadius = Numbers.doubleToString(frameView.getFetchRadius(),
				1);
		String nf = Numbers.doubleToString(alln.getMin(), 3) + "/"
				+ Numbers.doubleToString(alln.getMax(), 1);
		Message.print("ViewRenderManager", "Rendering frame " + frameId
				+ " of '" + this.name
				+ "', " + "" + renderLayers.size() + " layers"
				+ ", at c:" + frameView.getCRS() + ",x:" + x
				+ ",y:" + y + ",z:" + z
				+ ",g:" + g +
				",p:" + pan + ",t:" + tilt + ",r:" + roll + ",ps:" + pixelSize
				+ ",fr:"
				+ fetchRadius + ",rm=" + renderMode + ",nf=" + nf
				+ ",fast=" + fastRender);

		// Reset viewport
		gl.viewport(0, 0, frameView.getViewWidth(), frameView.getViewHeight());

		// A missing background clears to white. The color buffer is cleared once here for all
		// stereo passes.
		Color bc = frameView.getBackground();
		if (bc == null) {
			bc = Color.WHITE;
		}
		gl.clearColor((float) (bc.getRed() / 255.), (float) (bc.getGreen() / 255.),
				(float) (bc.getBlue() / 255.), 1f);
		gl.clear(1); // Color buffer

		if (stereoMode == STEREO_ANAGLYPH) {
			Message.print("ViewRenderManager", "Rendering anaglyph stereo");

			// Render anaglyph, left (RED), fast change color mask per view
			ViewDefinition leftView = frameView.getStereoLeftView();
			// The left eye writes red and alpha and the right eye writes green and blue, so both
			// passes fill one buffer without overwriting each other's channels.
			gl.colorMask(true, false, false, true); // RED view
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, leftView, mode2d);

			// Render anaglyph, right (CYAN)
			ViewDefinition rightView = frameView.getStereoRightView();
			gl.colorMask(false, true, true, false); // CYAN view
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, rightView, mode2d);

			gl.colorMask(true, true, true, true); // Restore color writes
		} else if (stereoMode == STEREO_SIDE_BY_SIDE
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RVF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
			Message.print("ViewRenderManager", "Rendering side-by-side stereo");

			// Left view
			ViewDefinition leftView = frameView.getStereoLeftView();
			// Each eye gets a viewport matching its projection size, and the full viewport is
			// restored after the right eye.
			gl.viewport(0, 0, leftView.getProjection().getWidth(),
					leftView.getProjection().getHeight());
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, leftView, mode2d);

			// Right view
			ViewDefinition rightView = frameView.getStereoRightView();
			gl.viewport(leftView.getProjection().getWidth(), 0, rightView
					.getProjection().getWidth(), rightView.getProjection()
					.getHeight()); // Half view/pixels
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, rightView, mode2d);

			gl.viewport(0, 0, frameView.getViewWidth(), frameView.getViewHeight());
		} else if (stereoMode == STEREO_TOP_BOTTOM) {
			Message.print("ViewRenderManager", "Rendering top-bottom stereo");

			// Left view
			ViewDefinition leftView = frameView.getStereoLeftView();
			gl.viewport(0, 0, leftView.getProjection().getWidth(),
					leftView.getProjection().getHeight());
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, leftView, mode2d);

			// Right view
			ViewDefinition rightView = frameView.getStereoRightView();
			// The right eye's viewport starts at the left eye's height.
			gl.viewport(0, leftView.getProjection().getHeight(), rightView
					.getProjection().getWidth(), rightView.getProjection()
					.getHeight()); // Half view/pixels
			renderLayers3D(gl, this, renderLayers, renderRequests,
					frameView, rightView, mode2d);

			gl.viewport(0, 0, frameView.getViewWidth(), frameView.getViewHeight());
		} else {
			renderLayers3D(gl, this, renderLayers, renderRequests, frameView,
					null, mode2d);
		}

		// frameStop is called after the 3D passes but before the 2D overlay and the surface
		// update.
		for (FrameListener fl : framel) {
			fl.frameStop(frameId, gl, frameView);
		}

		// Render 2D elements afterwards, with clearing
		if (graphics2D != null) {
			// The 2D overlay is drawn only when a Graphics2D was set, and that area is cleared
			// first.
			render2D(graphics2D, true);
		}

		// Surface update when rendered
		displaySurface.renderedFrame(gl, frameView, renderLayers,
				renderRequests);

		// Pixel colors are read after the surface update. When reading is off the old buffer is
		// dropped, so getPixelColors never returns an earlier frame's pixels.
		if (readPixelColors) {
			pixelColors = displaySurface.bufferColorArea(0, 0, frameView
					.getViewWidth(), frameView.getViewHeight());
		} else {
			pixelColors = null;
		}

		// Do cleanups
		if (frameTime - lastGarbageTime > 60) {
			// Garbage collection runs at most once per 60 of frame time and covers only the layers
			// of this frame.
			Message.print("ViewRenderManager", "Doing garbage collect at frame " + this.frameId);

			lastGarbageTime = frameTime;
			for (int i = 0; i < renderLayers.size(); i++) {
				renderLayers.get(i).doGarbageCollect(this);
			}

			// Remove closed block resources
			dataManager.removeClosedBlocks();
		}
		// After this line currentGraphics is null again; it is non-null only while a frame is
		// being drawn.
		currentGraphics = null;

		// Frame and render statistics
		for (RenderRequest r : renderRequests) {
			// Per-request render counts are added on top of the block counts taken before
			// rendering.
			framePointCount += r.pointCount;
			frameTriangleCount += r.triangleCount;
			frameDataSize += r.dataSize;
		}

		// Check for no gl error
		int e = gl.getError();
		// A GL error is only logged, and the frame is kept.
		if (e != 0) {
			Message.print("ViewRenderManager", "GL error " + e + " at end of frame " + this.frameId);
		}
	}

	/**
	 * Render currently setup rendering layers 2D objects to graphics 2D in
	 * current display surface coordinates (raster)
	 * @param gl Graphics 2D environment
	 * @param forceRendering Clear the graphics area before rendering
	 */
	public final void render2D(Graphics2D gl, boolean forceRendering) {

		if (gl == null) {
			return;
		}

		FrameDefinition fd = frameDefinition;
		// render2D only works after a render call. It uses the layers, requests and stereo mode
		// stored by the last render, not the current field values.
		if (fd == null) {
			return; // No 3D render info
		}

		ViewDefinition frameView = fd.view;
		@SuppressWarnings("unchecked")
		ArrayList<ViewLayer> renderLayers = fd.frameLayers;
		RenderRequest[] renderRequests = fd.renderRequests;
		int stereoMode = fd.stereoMode;

		if (forceRendering) {
			// Forced rendering resets the composite to opaque source-over and the transform to
			// identity before clearing, so the caller's state cannot shrink or blend the clear.
			gl.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					1));
			gl.setTransform(new AffineTransform(1, 0, 0, 1, 0, 0));
			gl.clearRect(0, 0, frameView.getViewWidth(), frameView.getViewHeight());
		}

		// Handle anaglyph stereo
		if (stereoMode == STEREO_ANAGLYPH) {
			Message.print("ViewRenderManager", "Rendering 2D anaglyph stereo");

			// Left view
			ViewDefinition leftView = frameView.getStereoLeftView();
			// Each eye draws through its own child graphics with an AnaglyphComposite and the
			// matching left or right color filter.
			Graphics2D layergl = (Graphics2D) gl.create();
			layergl.setComposite(new AnaglyphComposite(true, 1.0));
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					leftView, ComponentColorFilter.ANAGLYPH_LEFT); // Left
																	// anaglyph
																	// color
																	// filter
			layergl.dispose();

			// Right view
			ViewDefinition rightView = frameView.getStereoRightView();
			layergl = (Graphics2D) gl.create();
			layergl.setComposite(new AnaglyphComposite(false, 1.0));
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					rightView, ComponentColorFilter.ANAGLYPH_RIGHT); // Right
																		// anaglyph
																		// color
																		// filter
			layergl.dispose();
		} else if (stereoMode == STEREO_SIDE_BY_SIDE
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RVF
				|| stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
			Message.print("ViewRenderManager", "Rendering 2D side-by-side stereo");

			// Left view
			ViewDefinition leftView = frameView.getStereoLeftView();

			// Left view device transform
			leftView.setDeviceTransform(new AffineTransform(
					0.5, 0, // Half size
					0, 1, 0, 0));
			// The left device transform halves x so full-width 2D content lands in the left half.
			// The clip keeps stray drawing out of the right half.
			Graphics2D layergl = (Graphics2D) gl.create();
			// 2D-rendering setup
			layergl.clip(new Rectangle2D.Double(0, 0, leftView.getProjection()
					.getWidth(), leftView.getProjection().getHeight()));
			layergl.setTransform(leftView.getDeviceTransform());
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					leftView, null);
			layergl.dispose();

			// Right view
			ViewDefinition rightView = frameView.getStereoRightView();
			// The right half maps x to 0.5*x plus the left width. The flip translate and scale act
			// on coordinates first. For example, with view width 1280 and left width 640,
			// horizontal flip maps x = 0 to 1280 and x = 1280 to 640, mirroring inside the right
			// half.
			AffineTransform filp = new AffineTransform(0.5, 0, 0, 1,
					leftView.getProjection().getWidth(), 0);
			if (stereoMode == STEREO_SIDE_BY_SIDE_RVF) {
				filp.translate(0, frameView.getViewHeight());
				filp.scale(1, -1);
			} else if (stereoMode == STEREO_SIDE_BY_SIDE_RHF) {
				filp.translate(frameView.getViewWidth(), 0);
				filp.scale(-1, 1);
			} else if (stereoMode == STEREO_SIDE_BY_SIDE_RHVF) {
				filp.translate(frameView.getViewWidth(), frameView.getViewHeight());
				filp.scale(-1, -1);
			}
			rightView.setDeviceTransform(filp);
			layergl = (Graphics2D) gl.create();
			// 2D-rendering setup
			layergl.clip(new Rectangle2D.Double(leftView.getProjection()
					.getWidth(), 0, rightView.getProjection().getWidth(),
					rightView.getProjection().getHeight()));
			layergl.setTransform(rightView.getDeviceTransform());
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					rightView, null);
			layergl.dispose();
		} else if (stereoMode == STEREO_TOP_BOTTOM) {
			Message.print("ViewRenderManager", "Rendering 2D top-bottom stereo");

			// Left view
			ViewDefinition leftView = frameView.getStereoLeftView();

			// Left view device transform
			leftView.setDeviceTransform(new AffineTransform(1, 0, 0,
					0.5, // Half height
					0, 0)); // no left shift
			// Top-bottom halves y instead. The right view's transform shifts it down by the left
			// view's height, and its clip covers only that lower band.
			Graphics2D layergl = (Graphics2D) gl.create();
			// 2D-rendering setup
			layergl.clip(new Rectangle2D.Double(0, 0, leftView.getProjection()
					.getWidth(), leftView.getProjection().getHeight()));
			layergl.setTransform(leftView.getDeviceTransform());
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					leftView, null);
			layergl.dispose();

			// Right view
			ViewDefinition rightView = frameView.getStereoRightView();
			rightView.setDeviceTransform(new AffineTransform(
					1, 0, 0, 0.5, // Half size
					0, leftView.getProjection().getHeight()));
			layergl = (Graphics2D) gl.create();
			// 2D-rendering setup
			layergl.clip(new Rectangle2D.Double(0, leftView.getProjection()
					.getHeight(), rightView.getProjection().getWidth(),
					rightView.getProjection().getHeight()));
			layergl.setTransform(rightView.getDeviceTransform());
			renderLayers2D(layergl, this, renderLayers, renderRequests, frameView,
					rightView, null);
			layergl.dispose();
		} else {
			// Without stereo the caller's graphics is passed on directly. renderLayers2D still
			// draws through its own child copy.
			renderLayers2D(gl, this, renderLayers, renderRequests, frameView,
					null, null);
		}
	}

	/**
	 * Last frame GL instance if previous frames exist
	 * @return Get last frame GL instance if it exits or null if none
	 */
	public final GLGraphics getLastFrameGL() {
		return lastFrameGL;
	}

	/**
	 * Get display surface where the last rendered frame was shot, this can be
	 * used to identify properties (colors and display objects) of rendered
	 * pixels
	 * @return Display surface instance of this render manager for identifying
	 *         (hot-spot probing) objects rendered
	 */
	public final DisplaySurface getDisplaySurface() {
		return displaySurface;
	}

	/**
	 * Engine requests a repaint, and signal this to the original component
	 */
	public final void requestRepaint() {
		component.requestRepaint();
	}

	/**
	 * Frame rendering statistics, total number of rendered points in this frame
	 * @return Number of points rendered in the last created frame
	 */
	public final int getFramePointCount() {
		return framePointCount;
	}

	/**
	 * Frame rendering statistics, total number of rendered triangles in this
	 * frame
	 * @return Get number if triangles rendered in the last created frame
	 */
	public final int getFrameTriangleCount() {
		return frameTriangleCount;
	}

	/**
	 * Frame rendering statistics, total number of bytes of data rendered in
	 * this frame
	 * @return Get number of data bytes rendered in the last created frame
	 */
	public final int getFrameDataSize() {
		return frameDataSize;
	}

	/**
	 * Frame rendering statistics, does this frame contain an active data
	 * loading operation
	 * @return Is the current frame loading data (objects, terrain detail)
	 */
	public final boolean isFrameLoadingData() {
		return frameLoadingData;
	}

	/**
	 * Frame rendering statistics, what is the current frame rate in frames per
	 * second
	 * @return Current frame rate of rendering
	 */
	public final double getFramesPerSecond() {
		// The rate is computed against the current time, not frameTime, so it is measured at call
		// time.
		return frameRateCounter.getFrameRate(Times.currentTime(), 3.0);
	}

	/**
	 * List total layer data load size
	 */
	public final long getLayerDataLoadSize() {
		long size = 0;
		// Only listLayers() is summed. Basemap and backdrop layers, which render takes from
		// separate lists, are not counted.
		for (ViewLayer layer : layerList.listLayers()) {
			size = Numbers.addLong(size, layer.getDataLoadSize());
		}
		return size;
	}

	/**
	 * Create a projection matrix from the given viewpoint
	 * @param vp Viewpoint to create the projection for
	 * @param oNearFar Near far range to use
	 * @return projection matrix
	 */
	public static GLMatrix createProjectionMatrix(ViewProjection vp,
			Range oNearFar) {
		if (vp.getRaster() instanceof ViewRasterPerspective) {
			ViewRasterPerspective vr = (ViewRasterPerspective) vp.getRaster();
			double pixelSize = vr.getPixelSize();
			double d = vr.getFocal();
			// The vertical field of view in degrees is 2*atan(0.5*height*pixelSize/focal). For
			// example, height 1000, pixel size 0.001 and focal 1 give about 53.13. The last two
			// arguments shift the frustum by the raster origin's offset from the raster centre, in
			// focal units.
			GLMatrix m = GLMatrix.createPerspectiveWithTransform(
					2.0 * Math.atan2(0.5 * vr.getHeight() * pixelSize, d)
							/ Math.PI * 180.0,
					(0.0 + vp.getWidth()) / vp.getHeight(),
					oNearFar.getMin(), oNearFar.getMax(), (vr.getOriginX() - 0.5
							* vr.getWidth())
							* pixelSize / d, -(vr.getOriginY() - 0.5
							* vr.getHeight())
							* pixelSize / d);
			// Raster horizontal and vertical mirroring/flipping
			if (vp.getHorizontalFlip()) {
				// Flips are pre-multiplied, so they mirror the projected output. The calibration
				// is pre-multiplied last and acts on the already flipped result.
				m.preMultiply(GLMatrix.create().scale(-1, 1, 1));
			}
			if (vp.getVerticalFlip()) {
				m.preMultiply(GLMatrix.create().scale(1, -1, 1));
			}
			if (vp.getDisplayCalibration() != null) {
				m.preMultiply(GLMatrix.fromAffineTransform(vp
						.getDisplayCalibration()));
			}
			return m;
		} else if (vp.getRaster() instanceof ViewRasterParallel) {
			// The ortho box spans from the view point of pixel (0, height) to that of pixel
			// (width, 0), that is, from the bottom-left to the top-right of the raster.
			OPoint3D minPoint = OPoint3D.create();
			vp.getRaster().pixelToView(0, vp.getHeight(), minPoint, minPoint);
			OPoint3D maxPoint = OPoint3D.create();
			vp.getRaster().pixelToView(vp.getWidth(), 0, maxPoint, maxPoint);
			double min = oNearFar.getMin();
			double max = oNearFar.getMax();
			GLMatrix m = GLMatrix.createOrtho(minPoint.getX(),
					maxPoint.getX(), minPoint.getY(), maxPoint.getY(), min, max);
			// Raster horizontal and vertical mirroring/flipping
			if (vp.getHorizontalFlip()) {
				m.preMultiply(GLMatrix.create().scale(-1, 1, 1));
			}
			if (vp.getVerticalFlip()) {
				m.preMultiply(GLMatrix.create().scale(1, -1, 1));
			}
			if (vp.getDisplayCalibration() != null) {
				m.preMultiply(GLMatrix.fromAffineTransform(vp
						.getDisplayCalibration()));
			}
			return m;
		} else {
			// Only perspective and parallel rasters are supported. Any other raster type throws.
			throw new RuntimeException(
					"ViewRenderManager : Invalid view raster to create projection matrix: "
							+ vp.getRaster());
		}
	}

	/**
	 * Create a view translation matrix from the given viewpoint. The view
	 * definition must be in the same coordinate reference system as the viewed
	 * objects (data).
	 * @param vp Viewpoint to create view translation for
	 * @return View translation matrix
	 */
	public static GLMatrix createViewMatrix(ViewProjection vp) {
		// Rotate scene from local coordinate system
		GLMatrix viewMatrix = GLMatrix.fromTransform(vp
				.getWorldToViewTransform(false));
		// Flip Z for correct face order of scene being used in rendering
		for (int j = 0; j < 4; j++) {
			// Negating row 2 flips view z, which isBoxVisible treats as positive in front of the
			// view, to the GL convention of looking down negative z.
			viewMatrix.setElement(2, j, -viewMatrix.getElement(2, j));
		}
		return viewMatrix;
	}

	/**
	 * Create the view matrix from the GL-mode world-to-view transform
	 * @param vp Viewpoint to create the view rotation for
	 * @return View rotation matrix
	 */
	public static GLMatrix createViewMatrix0(ViewProjection vp) {
		// Rotate scene from local coordinate system
		GLMatrix viewMatrix = GLMatrix.fromTransform(vp
				.getWorldToViewTransform(true));
		// Flip Z for correct face order of scene being used in rendering
		for (int j = 0; j < 4; j++) {
			// This applies the same z flip as createViewMatrix, here to the GL-mode world-to-view
			// transform.
			viewMatrix.setElement(2, j, -viewMatrix.getElement(2, j));
		}
		return viewMatrix;
	}

	/**
	 * Create the model matrix used to position sub-level system area objects to
	 * the local view scene. The result can be multiplied to the view matrix to
	 * obtain a single model-view matrix.
	 * @param layerObject Layer object
	 * @param vp View projection for which the objects are projected
	 * @return Model matrix transformation that can be multiplied to view matrix
	 */
	public static GLMatrix createModelMatrix(
			ObjectPool layerObject,
			ViewProjection vp) {

		String layerCRS = layerObject.getCRS();
		OPoint3D pos = layerObject.getOrigin();

		// Rotate objects to the view coordinate system, view origin
		// transformed to layer CRS
		Transform3D objectRotation = createCRSTransformation(
				vp,
				layerCRS,
				CRSTransform.transformPoint(vp.getOrigin(), vp.getCRS(), layerCRS));
		// The CRS rotation is built around the view origin converted into the layer CRS, not
		// around the pool origin.
		GLMatrix rotationMatrix = GLMatrix.fromTransform(objectRotation);
		// Model matrix
		GLMatrix modelMatrix = new GLMatrix();
		modelMatrix.multiply(rotationMatrix);
		modelMatrix.translate(pos.getX(), pos.getY(), pos.getZ()); // Move to
																	// pool
																	// origin
		return modelMatrix;
	}

	/**
	 * Create a model view matrix, incl view and model matrices in one
	 * @param layerObject Layer object
	 * @param vp View projection for which the objects are projected
	 * @return Model-view matrix transformation, i.e. view matrix X model matrix
	 */
	public static GLMatrix createModelViewMatrix(
			ObjectPool layerObject,
			ViewProjection vp) {

		String layerCRS = layerObject.getCRS();
		OPoint3D pos = layerObject.getOrigin();

		// Rotate objects to the view coordinate system, view origin
		// transformed to layer CRS
		Transform3D objectRotation = createCRSTransformation(
				vp,
				layerCRS,
				CRSTransform.transformPoint(vp.getOrigin(), vp.getCRS(), layerCRS));
		GLMatrix rotationMatrix = GLMatrix.fromTransform(objectRotation);
		// Model-View matrix,
		GLMatrix modelViewMatrix = new GLMatrix();
		// ! Rotate scene by view matrix without any positioning
		modelViewMatrix.multiply(createViewMatrix0(vp));
		// ! Translate world to origin from the view origin
		modelViewMatrix.translate(-vp.getOrigin().getX(), -vp.getOrigin()
				.getY(), -vp.getOrigin().getZ());
		// Rotate objects from local coordinate system to view coordinate system
		modelViewMatrix.multiply(rotationMatrix);
		// Move to pool origin
		modelViewMatrix.translate(pos.getX(), pos.getY(), pos.getZ());
		return modelViewMatrix;
	}

	/**
	 * Create transform from CPS, into view coordinate system
	 * @param vp View projection set
	 * @param fromCRS CPS from
	 * @param cpsOrigin CPS Origin
	 * @return Transform to apply to input to get output for view
	 */
	public static Transform3D createCRSTransformation(
			ViewProjection vp,
			String fromCRS,
			OPoint3D cpsOrigin) {

		return CRSTransform.createTransform3D(fromCRS, cpsOrigin, vp.getCRS());
	}

	// ---------------------------------------------------------

	// View frustum clip-test

	// Check if all points are outside the given plane
	private static boolean isPlaneOutside(OPlane3D plane, OPoint3D[] points) {
		// Exactly eight points are expected. A point lying on the plane (value 0) counts as
		// outside.
		for (int i = 0; i < 8; i++) {
			if (plane.getValue(points[i]) > 0) {
				// One point visible is enough
				return false;
			}
		}
		return true;
	}

	/**
	 * Test if the axis aligned box "bounds" is visible inside the clip-space
	 * defined by the given parameters. The maxDistance limits the distance
	 * from the view position.
	 * @param vp View projection set
	 * @param maxDistance Maximum distance from the view position (origin), not
	 *            tested if not positive
	 * @param bounds Bounds in world coordinates of objects
	 * @param transform World coordinate transform to apply to bounds, or null
	 * @return True if the box is visible, false otherwise
	 */
	public static boolean isBoxVisible(
			ViewProjection vp,
			double maxDistance,
			OBounds3D bounds,
			Transform3D transform) {

		// Invalid bounds are never visible.
		if (!bounds.isValid()) {
			return false;
		}

		// One corner must be in front of the view
		boolean cornerInFront = false;
		OPoint3D[] corners = new OPoint3D[8];
		for (int i = 0; i < 8; i++) {
			OPoint3D p = OPoint3D.create();
			bounds.getCorner(i, p);
			if (transform != null) {
				transform.transform(p, p); // Apply CRS transform
			}
			vp.worldToView(p, p); // View coordinates
			corners[i] = p;
			// Only strictly positive z counts as in front. A box entirely at or behind the view
			// plane is rejected before any other test.
			if (p.getZ() > 0) {
				// Corner point in front of the view
				cornerInFront = true;
			}
		}
		if (!cornerInFront) {
			return false;
		}

		// Check distance first when possible
		if (maxDistance > 0) {
			// Distance test against transformed bounding box diagonal
			double diaDist = 0.5 * corners[0].getDistance(corners[7]);
			// Corners 0 and 7 are used as the two ends of the box diagonal. A box is rejected only
			// when its centre lies farther from the view origin than maxDistance plus half the
			// diagonal. For example, with maxDistance 100 and half diagonal 10, only centres
			// beyond 110 are rejected.
			OPoint3D dp = OPoint3D.getAverage2(corners[0], corners[7]);
			double dpDist = dp.getLength();
			if (dpDist > maxDistance + diaDist) {
				return false;
			}
		}

		// Check perspective clip plane sides only
		// Top-left corner
		OPoint3D pa_w = OPoint3D.create();
		OPoint3D na_w = OPoint3D.create();
		// Each pixel corner gives two view points along its ray, and each side plane is built from
		// points of two neighbouring rays.
		vp.getRaster().pixelToView(0, 0, pa_w, na_w);

		// Top-right corner
		OPoint3D pb_w = OPoint3D.create();
		OPoint3D nb_w = OPoint3D.create();
		vp.getRaster().pixelToView(0 + vp.getWidth(), 0, pb_w, nb_w);

		// Bottom-left corner
		OPoint3D pc_w = OPoint3D.create();
		OPoint3D nc_w = OPoint3D.create();
		vp.getRaster().pixelToView(0, 0 + vp.getHeight(), pc_w, nc_w);

		// Bottom-right corner
		OPoint3D pd_w = OPoint3D.create();
		OPoint3D nd_w = OPoint3D.create();
		vp.getRaster().pixelToView(0 + vp.getWidth(), 0 + vp.getHeight(), pd_w, nd_w);

		// Test the four side planes of the view frustum
		if (isPlaneOutside(new OPlane3D(pa_w, na_w, nc_w), corners)) {
			// Each side plane is tested on its own, so a box outside the frustum near one of its
			// edges can still be reported visible; the result errs towards visible. Near and far
			// planes are not tested.
			return false;
		}
		if (isPlaneOutside(new OPlane3D(pd_w, nd_w, nb_w), corners)) {
			return false;
		}
		if (isPlaneOutside(new OPlane3D(pb_w, nb_w, na_w), corners)) {
			return false;
		}
		if (isPlaneOutside(new OPlane3D(pc_w, nc_w, nd_w), corners)) {
			return false;
		}

		return true;
	}

	/**
	 * Get view footprint as SPart instance with the given z-level, made of the
	 * view corner rays intersected with the z-plane
	 * @param viewProjection View projection set
	 * @param zLevel Z-plane for view footprint
	 * @return Part
	 */
	public static SPart getViewFootprint(ViewProjection viewProjection,
			double zLevel) {
		OPoint3D pa_w = OPoint3D.create(); // Top-left corner
		OPoint3D na_w = OPoint3D.create();
		viewProjection.getRaster().pixelToView(0, 0, pa_w, na_w);

		OPoint3D pb_w = OPoint3D.create(); // Top-right corner
		OPoint3D nb_w = OPoint3D.create();
		viewProjection.getRaster().pixelToView(0 + viewProjection.getWidth(), 0, pb_w, nb_w);

		OPoint3D pc_w = OPoint3D.create(); // Bottom-left corner
		OPoint3D nc_w = OPoint3D.create();
		viewProjection.getRaster().pixelToView(0, 0 + viewProjection.getHeight(), pc_w, nc_w);

		OPoint3D pd_w = OPoint3D.create(); // Bottom-right corner
		OPoint3D nd_w = OPoint3D.create();
		viewProjection.getRaster().pixelToView(0 + viewProjection.getWidth(), 0 + viewProjection.getHeight(),
				pd_w, nd_w);

		// The ray points are converted to world coordinates so the intersection below uses world
		// z.
		viewProjection.viewToWorld(pa_w, pa_w);
		viewProjection.viewToWorld(na_w, na_w);
		viewProjection.viewToWorld(pb_w, pb_w);
		viewProjection.viewToWorld(nb_w, nb_w);
		viewProjection.viewToWorld(pc_w, pc_w);
		viewProjection.viewToWorld(nc_w, nc_w);
		viewProjection.viewToWorld(pd_w, pd_w);
		viewProjection.viewToWorld(nd_w, nd_w);

		OLine3D a = new OLine3D(pa_w, na_w, false);
		OLine3D b = new OLine3D(pb_w, nb_w, false);
		OLine3D c = new OLine3D(pc_w, nc_w, false);
		OLine3D d = new OLine3D(pd_w, nd_w, false);

		// Each corner ray is intersected with the plane z = zLevel.
		Coord3dDouble pa = a.getPoint(a.getPointAtZ(zLevel)).getCoordinate();
		Coord3dDouble pb = b.getPoint(b.getPointAtZ(zLevel)).getCoordinate();
		Coord3dDouble pc = c.getPoint(c.getPointAtZ(zLevel)).getCoordinate();
		Coord3dDouble pd = d.getPoint(d.getPointAtZ(zLevel)).getCoordinate();
		SPart part = new SPart(CoordinateModel.CM_3D);
		// The ring runs bottom-left, bottom-right, top-right, top-left and is then closed.
		part.moveTo(pc);
		part.lineTo(pd);
		part.lineTo(pb);
		part.lineTo(pa);
		part.close();
		return part;
	}
}
