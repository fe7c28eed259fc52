package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.tool.Colors;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Aggregation of color/depth/pixel and hotspot buffers that correspond to a given
 * view definition/projection
 */
public final class ViewBuffer implements ViewSurface {
    /**
     * The main color and depth buffers are owned directly. The layer buffers and the layer pixel
     * stream are created on first request and then reused.
     */
    private ViewDefinition definition;  // Generating view definition
    
    private ColorBuffer colorBuffer;  // Surface color buffer
    private DepthBuffer depthBuffer;  // Depth buffer
    
    // The following elements are used during multi-pass rendering.
    private ColorBuffer layerColorBuffer;
    private DepthBuffer layerDepthBuffer;
    private PixelStream layerPixelStream;  // Single-pass transparent pixel stream
    /**
     * Unlike the layer stream, this one collects transparent pixels across every pass and is only
     * drawn by stopRendering.
     */
    private PixelStream transparencyBuffer;  // Transparent pixel buffer (spans all passes)
    private DisplayHotspotList hotspotList;  // Multi-pass hotspot list
    
    /**
     * Constructor
     * @param definition 
     */
    public ViewBuffer (ViewDefinition definition) {
        this.definition = definition;
        this.colorBuffer = new ColorBuffer(definition);
        this.depthBuffer = new DepthBuffer(definition);
        this.transparencyBuffer = new PixelStream(definition);
        this.hotspotList = new DisplayHotspotList();
    }

    /**
     * Constructor
     * @param definition
     * @param colorBuffer
     * @param depthBuffer
     * @param transparencyBuffer
     * @param hotspotList 
     */
    public ViewBuffer (ViewDefinition definition, ColorBuffer colorBuffer, DepthBuffer depthBuffer, PixelStream transparencyBuffer, DisplayHotspotList hotspotList) {
        // All parts are stored by reference; getLayerViewBuffer relies on this to share the
        // transparency buffer and the hotspot list.
        this.definition = definition;
        this.colorBuffer = colorBuffer;
        this.depthBuffer = depthBuffer;
        this.transparencyBuffer = transparencyBuffer;
        this.hotspotList = hotspotList;
    }
    
    /**
     * Does the view buffer fit the wanted size
     * @param width
     * @param height
     * @return 
     */
    public final boolean hasSize (int width, int height) {
        // The size is read from the color buffer alone; the depth buffer is assumed to match.
        if (getWidth() != width) return false;
        if (getHeight() != height) return false;
        return true;
    }
    
    /**
     * Does the view buffer fit the wanted size
     * @param definition
     * @return 
     */
    public final boolean hasSize (ViewDefinition definition) {
        if (getWidth() != definition.getViewWidth()) return false;
        if (getHeight() != definition.getViewHeight()) return false;
        return true;
    }
    
    /**
     * Clear the view buffer
     */
    public final void clear () {
        // Depth 0 is the "no data" marker that add() and getWorldPosition() test for.
        if (this.colorBuffer != null) this.colorBuffer.fill(0);
        if (this.depthBuffer != null) this.depthBuffer.fill(0.0);
        // -- Layer buffers
        if (this.layerPixelStream != null) this.layerPixelStream.clear();
        // -- Transparency buffer and hotspot list
        if (this.transparencyBuffer != null) this.transparencyBuffer.clear();
        if (this.hotspotList != null) this.hotspotList.clear();
    }
    
    /**
     * Start rendering
     * @param definition
     * @param clearFirst 
     */
    public final void startRendering (ViewDefinition definition, boolean clearFirst) {
        this.definition = definition;
        // Adjust the view buffer sizes to the view size
        this.colorBuffer.adjustTo(definition);
        this.depthBuffer.adjustTo(definition);
        if (this.layerColorBuffer != null) this.layerColorBuffer.adjustTo(definition);
        if (this.layerDepthBuffer != null) this.layerDepthBuffer.adjustTo(definition);
        if (this.layerPixelStream != null) this.layerPixelStream.adjustTo(definition);
        this.transparencyBuffer.adjustTo(definition);
        // Reset the buffers
        if (clearFirst) this.clear();
        else {
            // Without clearFirst, color and depth keep the previous contents, but the per-frame
            // pixel streams and hotspots are still emptied. Layer color and depth buffers are
            // never cleared here.
            if (this.layerPixelStream != null) this.layerPixelStream.clear();
            if (this.transparencyBuffer != null) this.transparencyBuffer.clear();
            if (this.hotspotList != null) this.hotspotList.clear();
        }
    }
    
    /**
     * Stop rendering
     * Add the transparent pixels
     */
    public final void stopRendering () {
        // pixelAlpha is true, so the 0 global alpha is ignored and each pixel's own top color byte
        // sets its opacity. Depth is updated.
        if (this.transparencyBuffer != null) this.transparencyBuffer.addTransparentPixels(this, true, 0, true);
    }
    
    /**
     * Get the view definition
     * @return 
     */
    public final ViewDefinition getDefinition () {
        return this.definition;
    }
    
    /**
     * Get the view projection
     * @return 
     */
    public final ViewProjection getProjection () {
        return this.definition.getProjection();
    }
    
    /**
     * Get the buffer width
     * @return 
     */
    public final int getWidth () {
        return this.colorBuffer.getWidth();
    }

    /**
     * Get the buffer height
     * @return 
     */
    public final int getHeight () {
        return this.colorBuffer.getHeight();
    }
    
    /**
     * Get the color buffer
     * -- This method is faster than the interface's getColorSurface()
     * 	method.
     * @return 
     */
    public final ColorBuffer getColorBuffer () {
        return this.colorBuffer;
    }
    
    /**
     * Get the color buffer surface
     * @return 
     */
    @Override
    public final ColorSurface getColorSurface () {
        return this.colorBuffer;
    }
    
    /**
     * Get the depth buffer
     * -- This method is faster than the interface's getDepthSurface()
     * 	method.
     * @return 
     */
    public final DepthBuffer getDepthBuffer () {
        return this.depthBuffer;
    }
    
    /**
     * Get the depth buffer surface
     * @return 
     */
    @Override
    public final DepthSurface getDepthSurface () {
        return this.depthBuffer;
    }
    
    /**
     * Should return all objects within the screen area
     * @param area
     * @return 
     */
    @Override
    public final ArrayList<DataSetObject> findObjects (Rectangle area) {
// TODO: To retrieve object references we will need an index buffer.
        return new ArrayList();
    }
    
    /**
     * Should return all object highlights within the screen area
     * @param area
     * @return 
     */
    @Override
    public final ArrayList<MapObjectReference> findMapObjects (Rectangle area) {
// TODO: To retrieve object references we will need an index buffer.
        return new ArrayList();
    }
    
    /**
     * Get the layer color buffer.
     * @return 
     */
    public final ColorBuffer getLayerColorBuffer () {
        if (this.layerColorBuffer == null) {
            // Created with the definition current at first use; later size changes come from
            // startRendering.
            this.layerColorBuffer = new ColorBuffer(this.definition);
        }
        return this.layerColorBuffer;
    }
    
    /**
     * Get the layer depth buffer.
     * @return 
     */
    public final DepthBuffer getLayerDepthBuffer () {
        if (this.layerDepthBuffer == null) {
            this.layerDepthBuffer = new DepthBuffer(this.definition);
        }
        return this.layerDepthBuffer;
    }
    
    /**
     * Get the layer pixel stream for transparent renderers.
     * @return 
     */
    public final PixelStream getLayerPixelStream () {
        if (this.layerPixelStream == null) {
            this.layerPixelStream =  new PixelStream(this.definition);
        }
        return this.layerPixelStream;
    }
    
    /**
     * Get the layer view buffer
     * @return 
     */
    public final ViewBuffer getLayerViewBuffer () {
        // A new wrapper on every call. It reuses the cached layer buffers but shares this buffer's
        // transparency stream and hotspot list, so transparent pixels from every layer pass gather
        // in one stream.
        return new ViewBuffer(this.definition, this.getLayerColorBuffer(), this.getLayerDepthBuffer(), this.transparencyBuffer, this.hotspotList);
    }
    
    /**
     * Get the transparency buffer
     * -- There may be no transparency
     * @return 
     */
    public final PixelStream getTransparencyBuffer () {
        return this.transparencyBuffer;
    }
    
    /**
     * Get the hotspot buffer
     * -- There may be no hotspots
     * @return 
     */
    public final DisplayHotspotList getHotspotList () {
        return this.hotspotList;
    }

    /**
     * Add a buffer content to this one
     * -- Where the content depth is smaller than this one, use the content
     * 	pixel. Note that the content may contain "holes".
     * -- It is recommended to set the alpha channel to NULL beforehand.
     * @param brush 
     */
    public final void add (ViewBuffer brush) {
        // Verify the buffer dimensions
        if (brush == null) return;
        int n, m;
        // Both buffers must have identical width and height, because pixels are matched by array
        // index.
        if ((n = this.colorBuffer.getWidth()) != brush.colorBuffer.getWidth()) throw new RuntimeException("ViewBuffer : Different buffer width "+n+"<>"+brush.colorBuffer.getWidth());
        if ((m = this.colorBuffer.getHeight()) != brush.colorBuffer.getHeight()) throw new RuntimeException("ViewBuffer : Different buffer height "+m+"<>"+brush.colorBuffer.getHeight());
        
        // Pick up the buffer arrays
        float[] zbuffer = this.depthBuffer.getBuffer();
        float[] rbuffer = brush.depthBuffer.getBuffer();
        int[] cbuffer = this.colorBuffer.getBuffer();
        int[] bbuffer = brush.colorBuffer.getBuffer();
        
        // Add the buffer content
        float z1, z2;
        for (int i = 0, N = n * m; i < N; i++) {
            // Compare the pixels
            if ((z1 = rbuffer[i]) <= 0) continue;
            // On equal depth the brush pixel wins. Depth is always updated when the pixel is
            // taken.
            if (((z2 = zbuffer[i]) == 0) || (z1 <= z2)) {
                // Add the pixel
                cbuffer[i] = bbuffer[i];
                zbuffer[i] = z1;
            }
        }
    }
    
    /**
     * Add another buffer's content
     * @param brush
     * @param depthTest
     * @param updateDepth
     * @param alpha 
     */
    public final void add (ViewBuffer brush, boolean depthTest, boolean updateDepth, double alpha) {
        // Verify the buffer dimensions
        if (brush == null) return;
        int n, m;
        if ((n = this.colorBuffer.getWidth()) != brush.colorBuffer.getWidth()) throw new RuntimeException("ViewBuffer : Different buffer width "+n+"<>"+brush.colorBuffer.getWidth());
        if ((m = this.colorBuffer.getHeight()) != brush.colorBuffer.getHeight()) throw new RuntimeException("ViewBuffer : Different buffer height "+m+"<>"+brush.colorBuffer.getHeight());
        
        // Pick up the buffer arrays
        float[] zb = this.depthBuffer.getBuffer();
        float[] rb = brush.depthBuffer.getBuffer();
        int[] cb = this.colorBuffer.getBuffer();
        int[] bb = brush.colorBuffer.getBuffer();
        
        // Add the pixels
        float z1, z2;
        // Weights passed to Colors.combine, e.g. alpha 0.25 gives alpha0 0.75.
        double alpha0 = 1 - alpha;
        for (int i = 0, N = n * m; i < N; i++) {
            // Compare the pixels
            if ((z1 = rb[i]) <= 0) continue;  // No data or behind the view camera
            // With depthTest false, every brush pixel that has a positive depth is combined,
            // whatever the stored depth.
            if (!depthTest || ((z2 = zb[i]) == 0) || !(z1 > z2)) {
                // Add the brush pixel to this pixel's buffer
                cb[i] = Colors.combine(cb[i], bb[i], alpha, alpha0);
                if (updateDepth) zb[i] = z1;
            }
        }
    }
    
    /**
     * Add another buffer's content, test the z_depth, don't be selective
     * -- The depth values will be updated; it is recommended to set the alpha
     *   channel to NULL beforehand.
     * @param brush
     * @param alpha 
     */
    public final void add (ViewBuffer brush, double alpha) {
        add(brush, true, true, alpha);
    }
    
    /**
     * Get an image buffer's content
     * -- It is recommended to set all alpha channels to NULL beforehand.
     * @param brush 
     */
    public final void set (ViewBuffer brush) {
        // Verify the buffer dimensions
        if (brush == null) return;
        int n, m;
        if ((n = this.colorBuffer.getWidth()) != brush.colorBuffer.getWidth()) throw new RuntimeException("ViewBuffer : Different buffer width "+n+"<>"+brush.colorBuffer.getWidth());
        if ((m = this.colorBuffer.getHeight()) != brush.colorBuffer.getHeight()) throw new RuntimeException("ViewBuffer : Different buffer height "+m+"<>"+brush.colorBuffer.getHeight());
        
        // Pick up the buffer arrays
        float[] zb = this.depthBuffer.getBuffer();
        float[] rb = brush.depthBuffer.getBuffer();
        int[] cb = this.colorBuffer.getBuffer();
        int[] bb = brush.colorBuffer.getBuffer();
        
        // Replace the pixels
        int N = n * m;
        // No depth test here: brush holes (depth 0) are copied as well and become empty in this
        // buffer.
        System.arraycopy(rb, 0, zb, 0, N);  // Copy all depth values
        System.arraycopy(bb, 0, cb, 0, N);  // Copy all color values
    }
    
    /**
     * Get the world position of a pixel in view
     * ! The return buffer must be a OLine3D
     * @param projection
     * @param dbuffer
     * @param x
     * @param y
     * @param rb0
     * @param pos
     * @return 
     */
    public static boolean getWorldPosition(ViewProjection projection, DepthBuffer dbuffer, int x, int y, OLine3D rb0, OPoint3D pos) {
        // Validate the input
        if (x < 0 || y < 0 || x >= dbuffer.getWidth() || y >= dbuffer.getHeight()) return false;
        // Verify the buffer data
        float z;
        // Depth 0 means nothing was drawn at this pixel, so no world position exists.
        if ((z = dbuffer.getBuffer()[y * dbuffer.getWidth() + x]) == 0) return false;
        // Get the camera vector and the view position
        projection.getRaster().pixelToView(x, y, rb0.getPoint0(), rb0.getPoint1());
        // The depth is scaled against the squared length of the view ray segment; e.g. depth 25
        // with squared length 4 gives the parameter sqrt(25 / 4) = 2.5.
        rb0.getPointTo(Math.sqrt(z / rb0.getSquaredLength()), pos);
        // Compute the world position
        projection.viewToWorld(pos, pos);
        return true;
    }
    
    /**
     * Get the world position of a pixel in view
     * ! The return buffer must be a OLine3D
     * @param x
     * @param y
     * @param rb0
     * @param pos
     * @return 
     */
    public final boolean getWorldPosition (int x, int y, OLine3D rb0, OPoint3D pos) {
        // Uses the projection of the current definition and the main depth buffer, not the layer
        // buffer.
        return getWorldPosition(this.definition.getProjection(), this.depthBuffer, x, y, rb0, pos);
    }
    
}
