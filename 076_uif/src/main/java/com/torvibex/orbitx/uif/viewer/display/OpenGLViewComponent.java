package com.torvibex.orbitx.uif.viewer.display;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewport.widget.DirectPaintWidget;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.buffer.BufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.swing.JComponent;

/**
 * OpenGL rendering component using a JOGL <code>GLCanvas</code> (stereo)
 * or <code>GLJPanel</code> (mono) object.
 */
public final class OpenGLViewComponent extends BasicViewComponent
	implements GLEventListener {

	/** Use stereo display */
    private boolean stereo;
	
    /** Drawable Swing component (GLCanvas or GLJPanel) */
	private GLAutoDrawable drawable;

	/** Display-driven rendering in progress */
	private boolean rendering;

    /** User interface desktop */
    private UIFDesktop desktop;

	/** Stereo rendering buffers */
	private ByteBuffer stereoRightBuffer, stereoLeftBuffer;
	
	/** Mono rendering buffers */
	private ByteBuffer monoBuffer;

    /** Frame counter */
    private long frameCount;

	/** Pending OpenGL information print request */
	private boolean infoPending;
	
	/** Pending OpenGL redraw of the current frame */
	private boolean redrawPending;

	/**
	 * Test if a viewer display mode is accepted by the viewer component.
	 */
	public static boolean acceptsDisplayMode(String displayMode) {
		// displayMode must not be null. The comparison ignores case.
		if (displayMode.equalsIgnoreCase("opengl")) {
			return true;
		}
		else if (displayMode.equalsIgnoreCase("jogl")) {
			return true;
		}
		else if (displayMode.equalsIgnoreCase("opengl-mono")) {
			return true;
		}
		else if (displayMode.equalsIgnoreCase("jogl-mono")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Create a new view component but do not open it.
	 */
	public OpenGLViewComponent() {
		super(null);
	}
		
	/**
	 * Create a new view component:
	 * <ul>
	 *   <li> Use the given display mode:
		<ul>
		<li> <code>opengl</code> (Use stereo if OpenGL library supports it). </li>
		<li> <code>opengl-mono</code> (Always use mono display). </li>
		</ul>
	 * </ul>
	 * @param displayMode Display mode.
	 * @param viewer Parent viewer instance.
	 * @param desktop Application desktop associated with the viewer.
	 * @throws Exception On errors during viewer creation/opening.
	 */
	public OpenGLViewComponent(String displayMode, Viewer viewer, UIFDesktop desktop)
		throws Exception {
		super(null);
        open(displayMode, viewer, desktop);
	}

	/**
	 * Open the viewer for processing.
	 * @param displayMode Display mode.
	 * @param viewer Parent viewer instance.
	 * @param desktop Application desktop associated with the viewer.
	 */
	@Override
	public final void open(String displayMode, Viewer viewer, UIFDesktop desktop)
		throws Exception {

        // The desktop is read only in compositeOverlays, for the 3D widget container.
        this.desktop = desktop;
        this.viewer = viewer;

        // Explicit test for stereoscopic display
		stereo = !displayMode.toLowerCase().endsWith("-mono");
        
        // Initialize stereoscopic rendering
        GLProfile profile = GLProfile.getDefault();
        // Stereo is requested for every mode not ending in "-mono", in any case, so "opengl" and
        // "jogl" both request it. displayMode must not be null.
        GLCapabilities glc = new GLCapabilities(profile);
        Message.print("OpenGLViewComponent",
            "Requesting OpenGL stereo? " + stereo);
        glc.setStereo(stereo);
        // This reports only the requested value. Whether stereo was actually granted is known from
        // the chosen capabilities on the first display().
        Message.print("OpenGLViewComponent",
            "Got OpenGL stereo? " + glc.getStereo());
            
		// Create cannonical JOGL GLCanvas/GLJPanel
		if (stereo) {
			// Stereo requests get a heavyweight GLCanvas and mono requests a GLJPanel. A later
			// stereo fallback keeps the GLCanvas.
			Message.print("OpenGLViewComponent",
				"Creating heavyweight OpenGL GLCanvas");
            drawable = new GLCanvas(glc);
		}
		else {
			Message.print("OpenGLViewComponent",
				"Creating lightweight OpenGL GLJPanel");
			drawable = new GLJPanel(glc);
		}

        // Add as event listener for the OpenGL canvas
        drawable.addGLEventListener(this);
		
		// Update view component information
		viewer.setStereo(stereo);
		
		//
		// Initialize user interface interaction controllers
		//
		mouseController = new MouseController(getComponent());

        // Request a redraw and the OpenGL information on the first display
        redrawPending = true;
		// Without redrawPending, the first display() would not render the view, because
		// lastViewDefinition is still null and no size change can be detected.
		infoPending = true;
    }

	/**
	 * Close the current view component.
	 */
	@Override
	public final void close() {

		// Clean-up and deregister the cannonical canvas
        if (drawable != null) {
            // The listener is removed before destroy, so JOGL does not call dispose() on this
            // object during teardown.
            drawable.removeGLEventListener(this);
            drawable.destroy();
            // After close, getComponent() returns null.
            drawable = null;
        }
		
		// Clean-up all rendering buffers
		stereoLeftBuffer = null;
		stereoRightBuffer = null;
		// Nulling the buffers makes toPixelBuffer allocate fresh ones if rendering resumes.
		monoBuffer = null;
		
		// Do standard view component close operations
		super.close();
	}

	/**
	 * Get the GL drawable component of the view component.
	 */
	@Override
	public final Component getComponent() {
		return (Component)drawable;
	}

	/**
	 * Get the GL drawable component of the view component.
	 */
	public final Component getDisplayComponent() {
		return getComponent();
	}

	/**
	 * Render the display with the current view.
	 */
	@Override
	public final void render() {

        // Request OpenGL canvas redraw
        try {
	        // This renders through the display(GLAutoDrawable) callback below. Only runtime
	        // exceptions are caught, and the busy cursor is cleared even after a failure.
	        drawable.display();
        }
        catch (RuntimeException ex) {
            Message.printError("OpenGLViewComponent", ex,
                "Error while displaying OpenGL canvas");
        }

        // Always clear current busy cursor when done with repaint
        CursorManager.clearBusyCursor();
	}

	/**
	 * Test is the display is currently being rendered.
	 */
	@Override
	public final boolean isRendering() {
		// This is true only while display() runs.
		return rendering;
	}

	/**
	 * Render the display with the current view.
	 * @param full Full rendering required (no incremental rendering).
	 */
	@Override
	public final void render(boolean full) {
        if (full) {
            // This forces display() to rebuild the view. Otherwise display() only recomposites
            // overlays onto the existing buffers, unless the size changed.
            redrawPending = true;
        }
		render();
	}
	
	/**
	 * Get a reference to the display buffer for the view component.
	 * Not implemented for the OpenGL view component.
	 */
	@Override
	public final BufferImage getBuffer() {
		// This component always returns null.
		return null;
	}
	
	/**
	 * Return the image buffer used to store the component view geometry.
	 * Not implemented for the OpenGL view component.
	 * @return A <code>BufferedImage</code> object of the component buffer.
	 */
	@Override
	public final BufferedImage getImageBuffer() {
		return null;
	}

	//
	// GLEventListener interface
	//

	/**
	 * Method describing what an implementing object should do when the
	 * OpenGL context is created (e.g. creating Display Lists, etc.).
	 * @param drawable Reference to the GLAutoDrawable interface for this event.
    */
	public final void init(GLAutoDrawable drawable)
	{
		GL2 gl = drawable.getGL().getGL2();
        // The clear color is opaque black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
 	}

	/**
	 * Method describing what an implementing object should do when the
	 * OpenGL rendering component detects that all the GL resources associated
	 * with the GLAutoDrawable must be reclaimed.
	 */
	public final void dispose(GLAutoDrawable drawable)
	{
	}

	/**
	* Method describing what an implementing object should do when the
	* OpenGL rendering component is resized.
	*/
	public final void reshape(GLAutoDrawable drawable, int arg1, int arg2, int width, int height)
	{
		GL2 gl = drawable.getGL().getGL2();
		GLU glu = new GLU();

		// The orthographic projection maps one unit to one pixel with the origin at the lower
		// left. glRasterPos2i(0, 0) in display() relies on this to place images at the bottom-left
		// corner.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluOrtho2D(0,width,0,height);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Add the overlay objects to the view image atop the background of the viewer.
	 * @param viewBuffer The input view buffer.
	 * @return Composited image containing overlay objects and the background.
	 */
	private int[] compositeOverlays(ViewBuffer viewBuffer) {
		
		// Copy the background of the viewer into the overlay layer
		int width = viewBuffer.getWidth();
		int height = viewBuffer.getHeight();
		ColorBuffer leftColorBuffer = viewBuffer.getColorBuffer();
		int []srcPixels = leftColorBuffer.getBuffer();
		ColorBuffer leftLayerBuffer = viewBuffer.getLayerColorBuffer();
		int []dstPixels = leftLayerBuffer.getBuffer();
		// The scene is copied into the layer buffer so that overlays draw on the copy. The color
		// buffer stays intact for later recomposites without a full redraw. Both buffers must hold
		// at least width * height ints.
		System.arraycopy(srcPixels, 0, dstPixels, 0, width * height);

		// Render overlays
		Graphics2D g2 = viewBuffer.getLayerColorBuffer().getImageRGB().createGraphics();
		// Overlays use the buffer's own definition, so each eye buffer gets matching overlays.
		this.renderAllDynamicOverlays(g2, viewBuffer.getDefinition());

        // Get the 3D widget overlay objects from the current viewport
        if (drawable instanceof GLCanvas) {
            // 3D widgets are handled only for a GLCanvas. The widget component is placed over the
            // canvas in screen coordinates.
            WidgetContainer container = desktop.getViewportWidgetContainer3D();
            if (container != null) {
                // Place the widget component over the display component on screen
                Point cp = getComponent().getLocationOnScreen();
                JComponent component = container.getWidgetComponent();
                component.setBounds(cp.x, cp.y, getComponent().getWidth(),
                    getComponent().getHeight());
                // Layout is forced so that widgets paint at their current bounds.
                component.getLayout().layoutContainer(component);
                I_ViewportWidget []widgets = container.listWidgets();
                for (I_ViewportWidget widget : widgets) {
                    // Rendering of direct-render widgets
                    if (widget instanceof DirectPaintWidget) {
                        ((DirectPaintWidget)widget).paintDirect(g2, viewBuffer.getLayerColorBuffer());
                    }
                }
            }
		}
		g2.dispose();
		
		// This returns the layer buffer's own array, not a copy.
		return dstPixels;
	}
	
	/**
	 * Convert a 0xAARRGGBB per pixel buffer to a byte pixel buffer
	 * of 4-byte aligned lines, with three bytes per pixel in BGR order.
	 * @param pixels Source pixel buffer (0xAARRGGBB).
	 * @param width Width in pixels.
	 * @param height Height in pixels.
	 * @param pixelBuffer Preallocated target pixel buffer (or null, then this is
			allocated).
	 * @return The same buffer as <code>pixelBuffer</code>, but reference again
			for convenience.
	 */
	private static ByteBuffer toPixelBuffer(int []pixels, int width,
			int height, ByteBuffer pixelBuffer) {
		
		//-------------------------------------------------------------
		// Convert the Java pixel map (0xAARRGGBB) to bytes in BGR order,
		// i.e. starting from the low byte of each pixel.
		//-------------------------------------------------------------

		// Determine the number of bytes per pixel row for proper alignment
		// <n> byte buffer alignment will be ensured in the final buffer
		int currentByte = width * 3;
		int alignmentBytes = 4;
		// Rows are padded to a multiple of 4 bytes, the default OpenGL unpack alignment for
		// glDrawPixels. Example: width 5 gives 15 bytes, rounded up to 16, so each row gets 1
		// padding byte.
		int numberBytesPixelColumn = ((currentByte-1)/alignmentBytes + 1) * alignmentBytes;
		int alignmentPaddingBytes = numberBytesPixelColumn - currentByte;
		
		// Create/reallocate a buffer of bytes to render pixels
		// Make sure the direct buffer is cleared before rendering to it
		if ((pixelBuffer == null) ||
			(pixelBuffer.capacity() < height * numberBytesPixelColumn))
			pixelBuffer = Buffers.newDirectByteBuffer(height * numberBytesPixelColumn);
		// A buffer that is large enough is reused, so buffers only ever grow. clear() and limit()
		// restrict it to exactly height * row bytes.
		pixelBuffer.clear();
		// Rows are written bottom-up. Example: with width 4 and height 3, output row 0 reads from
		// index 8, the start of the last image row.
		pixelBuffer.limit(height * numberBytesPixelColumn);

		// Loop over all rows of the image, i.e. all horizontal lines
		// (Note: The Graphics2D origin is at the upper left while the OpenGL
		// rendering origin is at the lower left, so take care to draw
		// backwards!)
		for (int row = 0; row < height; ++row) {
		
			// Start at the last image row for the first OpenGL row
			int pixel_index = (height - 1 - row) * width;
					
			// Create the OpenGL pixel buffer
			for (int col = 0; col < width; ++col) {
			
				// Read integer-valued pixel (0xAARRGGBB)
				int pixel = (pixels[pixel_index++]);
			
				// Split into color bytes
				byte pixelB = (byte)pixel;
				// Casting to byte keeps the low 8 bits, so alpha is dropped. The order B, G, R
				// matches GL_BGR in display().
				byte pixelG = (byte)(pixel >> 8);
				byte pixelR = (byte)(pixel >> 16);

				// Store in three-byte OpenGL color buffer
				pixelBuffer.put(pixelB);  // Blue
				pixelBuffer.put(pixelG);  // Green
				pixelBuffer.put(pixelR);  // Red
			}

			// Add extra alignment bytes at end of line for memory alignment as needed
			for (int ig = 0; ig < alignmentPaddingBytes; ++ig) {
				pixelBuffer.put((byte)0);
			}
		}
		// The position returns to 0 so glDrawPixels reads from the first byte. The limit stays at
		// the image size.
		pixelBuffer.rewind();
		return pixelBuffer;
	}

	/**
	 * Method describing what an implementing object should do when the
	 * OpenGL rendering component redraws the GL scene.
	 */
	public final void display(GLAutoDrawable drawable) {

        // Flag that we are in the process of rendering
        rendering = true;

		GL2 gl = drawable.getGL().getGL2();

		//
		//-------------------------------------------------------------
		// Allocate pixel buffers and render the scene to the canvas
		//-------------------------------------------------------------
		//

		// Print some OpenGL information on the first pass
		if (infoPending) {

			// Chosen capabilities are known only once the context exists, so the stereo check runs
			// on the first display() rather than in open().
			infoPending = false;

			Message.print("OpenGLViewComponent",
				"OpenGL information:");
			Message.print("OpenGLViewComponent",
				"Vendor   : " + gl.glGetString(GL2.GL_VENDOR));
			Message.print("OpenGLViewComponent",
				"Renderer : " + gl.glGetString(GL2.GL_RENDERER));
			Message.print("OpenGLViewComponent",
				"Version  : " + gl.glGetString(GL2.GL_VERSION));
				
			// See what OpenGL capabilites were actually obtained,
			// since they may not be what was requested at startup
			GLCapabilitiesImmutable caps = this.drawable.getChosenGLCapabilities();
			Message.print("OpenGLViewComponent",
				"Have OpenGL stereo? " + caps.getStereo());
			if (stereo && !caps.getStereo()) {
				Message.printWarning("OpenGLViewComponent",
					"No OpenGL stereo available, falling back to mono display");
				// The fallback is permanent: later frames take the mono path while the drawable
				// stays a GLCanvas.
				stereo = false;
				viewer.setStereo(stereo);
			}
		}

		int width = getComponent().getWidth();
		int height = getComponent().getHeight();
		// Returning here leaves redrawPending set, so a pending redraw runs on the next display()
		// with a valid size.
		if ((width <= 0) || (height <= 0)) {
			Message.print("OpenGLViewComponent",
				"Invalid size (" + width + "," + height + ")");
			rendering = false;
			return;
		}
		
		// Get the view definition object for current display
		// Check if the current view does not match the previous one rendered
		// and a render call is pending
		boolean redraw = redrawPending;
		// A redraw is needed when one was requested or when the size differs from the last
		// rendered view. Otherwise only overlays are recomposited onto the existing buffers.
		ViewDefinition viewDef = null;
		if (lastViewDefinition != null) {
			if (width != lastViewDefinition.getViewWidth()) {
				redraw = true;
			}
			if (height != lastViewDefinition.getViewHeight()) {
				redraw = true;
			}
		}
		if (redraw) {
			viewDef = viewer.getRenderViewDefinition(width, height);
			Message.print("OpenGLViewComponent",
				"Rendering Canvas view (" + width + "," + height + ")");

			// Render the frame corresponding to the current view definition
			try {
				renderView(viewDef, isFastRender());
			}
			catch (Exception e) {
				// On failure the frame still composites whatever the buffers hold.
				Message.printError("OpenGLViewComponent", e,
					"Error while rendering viewport");
			}
			
			// Force cursor refresh
			ViewCursor viewCursor = viewer.getViewCursor();
			if (viewCursor != null) {
				viewCursor.refresh();
			}
		}

		//-------------------------------------------------------------
		// Render the 3D scene to the GL display component
		//-------------------------------------------------------------

		// Monoscopic display
		if (!stereo) {

			// Composite the overlays and get the display buffer image
			int dstPixels[] = compositeOverlays(displayBufferMono.getViewBuffer());
	
			// Convert the RGB pixel map to OpenGL pixel ordering
			monoBuffer = toPixelBuffer(dstPixels, width, height, monoBuffer);

			// Render the mono buffer
			gl.glRasterPos2i(0, 0);
			// The view buffer matches width and height here, because any size change forces a
			// redraw above. glDrawPixels reads width * height pixels as unsigned BGR bytes, laid
			// out by toPixelBuffer.
			gl.glDrawPixels(width, height, gl.GL_BGR,
				gl.GL_UNSIGNED_BYTE, monoBuffer);

			frameCount = frameCount + 1;
			Message.print("OpenGLViewComponent",
				"Rendered " + frameCount + " OpenGL mono frames");
		}

		// Stereoscopic display
		else {

			//-------------------------------------------------------------
			// Generate left and right-eye image pixels from the indicated
			// object representations.
			//-------------------------------------------------------------

			// Composite the overlays and get the display buffer image
			int leftPixels[] = compositeOverlays(displayBufferStereo.getLeftViewBuffer());
			// Each eye is composited separately with its own view definition.
			int rightPixels[] = compositeOverlays(displayBufferStereo.getRightViewBuffer());
	
			// Convert the RGB pixel map to OpenGL pixel ordering
			stereoLeftBuffer = toPixelBuffer(leftPixels, width, height, stereoLeftBuffer);
			stereoRightBuffer = toPixelBuffer(rightPixels, width, height, stereoRightBuffer);

			// Render both left and right buffers
			gl.glDrawBuffer(GL2.GL_LEFT);
			gl.glRasterPos2i(0, 0);
			gl.glDrawPixels(width, height, gl.GL_BGR,
				gl.GL_UNSIGNED_BYTE, stereoLeftBuffer);
			gl.glDrawBuffer(GL2.GL_RIGHT);
			gl.glRasterPos2i(0, 0);
			gl.glDrawPixels(width, height, gl.GL_BGR,
				gl.GL_UNSIGNED_BYTE, stereoRightBuffer);

			frameCount = frameCount + 1;
			Message.print("OpenGLViewComponent",
				"Rendered " + frameCount + " OpenGL stereo frames");
		}
		// This is cleared only after a frame is drawn; early returns keep it set.
		redrawPending = false;
        rendering = false;
	}
}
