package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This print view definition allows to define the rendering properties for a
 * given print of a given viewport (size, resolution, scale, ...).
 */
public final class DefaultPrintView implements I_PrintView {
    /** Root viewport. */
    private DefaultViewport viewport;
    /** Current view definition. */
    private ViewDefinition baseDefinition;
    /** Print preview mode. */
    private boolean printPreview;
    /** Internal viewport. */
    private DefaultViewport printViewport;

    /** Print width (in pixels at 72 dpi). */
    private double width;
    /** Print height (in pixels at 72 dpi). */
    private double height;
    /** Target print resolution. */
    private double resolution;
    /** Current render view definition. */
    private ViewDefinition renderDefinition;

    /** Print preferred scale. */
    private double preferredScale;
    /** Fixed scale. */
    private boolean fixedScale;
    /** Focus area. */
    private SpatialBounds focusArea;

    /**
     * Creates a new print view definition based on the given viewport.
     *
     * @param vp Print source viewport.
     * @param layers a custom layer list (optional).
     * @param printPreview True if we print at preview resolution.
     * @throws Exception if an error occurred while creating the print viewport
     */
    DefaultPrintView(DefaultViewport vp, LayerList layers, boolean printPreview) throws Exception {
        this.viewport = vp;
        this.printPreview = printPreview;
        // Initialize view
        baseDefinition = this.viewport.getViewDefinition();
        // Create print viewport
        String tmpVPName = vp.getViewName() + (this.printPreview ? ":printpreview" : ":print");
        // A separate viewport with a suffixed name renders the print, so the source viewport is
        // not touched. The base definition is only copied before it is changed.
        printViewport = new DefaultViewport(vp.getClient(), tmpVPName, baseDefinition);
        // Setup print viewport
        if (layers==null) {
            // Without a custom list the print shares the source viewport's layer list.
            layers = vp.getLayerList();
        }
        printViewport.setLayerList(layers);
        // Fix preferred scale by default
        fixedScale = true;
    }

    /** {@inheritDoc}. */
    @Override
    public final void close() throws Exception {
        // Dispose errors are logged, not rethrown, and the fields are cleared anyway. A second
        // close does nothing, and isClosed then reports true.
        if (printViewport!=null) {
            try {
                printViewport.dispose();
            } catch (Exception ex) {
                Message.printError("DefaultPrintView", ex, "Error while closing print viewport");
            }
        }
        viewport = null;
        printViewport = null;
        renderDefinition = null;
    }

    /**
     * Method that should be invoked by all methods other than {@link #close()}
     * to ensure that this print view has not been closed. If it has been closed,
     * an exception will be thrown.
     *
     * @throws RuntimeException If the print view has already been closed.
     */
    private void checkNotClosed() throws RuntimeException {
        if (isClosed()) {
            throw new RuntimeException("DefaultPrintView : This print view has been closed");
        }
    }
    
    /** {@inheritDoc}. */
    @Override
    public final boolean isClosed() {
        if (printViewport==null) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc}. */
    @Override
    public final I_Viewport getViewport() {
        checkNotClosed();
        return viewport;
    }

    /** {@inheritDoc}. */
    @Override
    public final double getWidth() {
        checkNotClosed();
        return width;
    }

    /** {@inheritDoc}. */
    @Override
    public final double getHeight() {
        checkNotClosed();
        return height;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setSize(double width, double height) {
        checkNotClosed();
        this.width = width;
        this.height = height;
    }

    /** {@inheritDoc}. */
    @Override
    public final double getResolution() {
        checkNotClosed();
        return resolution;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setResolution(double resolution) {
        checkNotClosed();
        this.resolution = resolution;
    }

    /** {@inheritDoc}. */
    @Override
    public final double getPreferredScale() {
        checkNotClosed();
        return preferredScale;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setPreferredScale(double preferredScale) {
        checkNotClosed();
        this.preferredScale = preferredScale;
    }

    /** {@inheritDoc}. */
    @Override
    public final boolean isFixedScale() {
        checkNotClosed();
        return fixedScale;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setFixedScale(boolean fixedScale) {
        checkNotClosed();
        this.fixedScale = fixedScale;
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialBounds getFocusArea() {
        checkNotClosed();
        return focusArea;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setFocusArea(SpatialBounds focusArea) {
        checkNotClosed();
        this.focusArea = focusArea;
    }

    /** {@inheritDoc}. */
    @Override
    public final AffineTransform getRenderToUserTransform() {
        checkNotClosed();
        double dpi = resolution;
        if (printPreview) {
            dpi = 72;
        }
        // Converts render pixels back to user units (1/72 inch). At 300 dpi the factor is 72/300 =
        // 0.24; preview always uses 72 dpi, which gives the identity. Outside preview the
        // resolution must be set above zero first.
        double s = 72 / dpi;
        return new AffineTransform(s, 0, 0, s, 0, 0);
    }

    /** {@inheritDoc}. */
    @Override
    public final AffineTransform getUserToRenderTransform() {
        checkNotClosed();
        double dpi = resolution;
        if (printPreview) {
            dpi = 72;
        }
        // Inverse of the render-to-user factor: 300 dpi gives 300/72 ≈ 4.167 render pixels per
        // user unit.
        double s = dpi / 72;
        return new AffineTransform(s, 0, 0, s, 0, 0);
    }

    /**
     * Prepares the local render view definition.
     *
     * @param dpi Current render resolution.
     */
    private void prepareDefinition(double dpi) {
        // Copy definition from internal viewport
        renderDefinition = baseDefinition.copy();
        // Set white background for print
        boolean atWhite = Settings.get("orbit.print.white.background", "true").equalsIgnoreCase("true");
        if (atWhite) {
            // Set background color to white
            renderDefinition.setBackground(Color.white);
        }
        // Reset any device transform
        renderDefinition.setDeviceTransform(null);
        // Ensure width and height is greater than 0
        int w = (int)Math.ceil(width/72*dpi);
        // Pixel size is rounded up and kept at least 1, so a size never set still yields a valid
        // view. A width of 595 at 300 dpi gives ceil(2479.17) = 2480.
        if (w<=0) {
            w = 1;
        }
        int h = (int)Math.ceil(height/72*dpi);
        if (h<=0) {
            h = 1;
        }
        // Refresh definition
        renderDefinition.setViewSize(w, h);
        // Multiplies the render resolution so its DPI equals the target dpi; a 96 DPI base at 300
        // dpi gives a factor of 3.125.
        double rs = dpi/renderDefinition.getRenderResolutionDPI();
        renderDefinition.setRenderResolution(rs*renderDefinition.getRenderResolution());
        // Scale and area are only set outside of 3D
        if (!baseDefinition.is3D()) {
	        // Precedence: a positive preferred scale wins and the focus area only recenters;
	        // otherwise the focus area sets the bounds; otherwise the view is fitted only when the
	        // scale is not fixed.
	        if (preferredScale>0) {
	            // Define specific preferred scale
	            renderDefinition.setScale(preferredScale);
	            // And if necessary, specific focus area
	            if (focusArea!=null) {
	                renderDefinition.setOrigin(focusArea.getCenterX(), focusArea.getCenterY());
	            }
	        }
	        else {
	            if (focusArea!=null) {
	                // Set global focus area
	                renderDefinition.setBoundsSystemArea(focusArea);
	            }
	            else {
	                // Fixed scale is the default from the constructor, which keeps the base
	                // definition's scale unchanged.
	                if (!fixedScale) {
	                    // Manually define the scale to fit the original
	                    // view definition into the rendering definition.
	                    if (renderDefinition.hasSystemArea()) {
	                        // Compute the space system area in inches
	                        double dpiRatio = renderDefinition.getRenderResolutionDPI();
	                        // Print and original view sizes in inches. For 8x6 against 10x5 the
	                        // ratios are 0.8 and 1.2, and 0.8 is applied to the scale.
	                        double systemWidth = renderDefinition.getViewWidth()/dpiRatio;
	                        double systemHeight = renderDefinition.getViewHeight()/dpiRatio;
	                        // Compute the system space of the original rendering definition
	                        // as a reference
	                        double refRatio = baseDefinition.getRenderResolutionDPI();
	                        double refWidth = baseDefinition.getViewWidth()/refRatio;
	                        double refHeight = baseDefinition.getViewHeight()/refRatio;
	                        // Get the smallest ratio
	                        double ratio = Math.min(systemWidth/refWidth, systemHeight/refHeight);
	                        // Use this ratio to set the final scale
	                        renderDefinition.setScale(ratio*renderDefinition.getScale());
	                    }
	                }
	            }
	        }
        }
    }

    /** {@inheritDoc}. */
    @Override
    public final ViewDefinition getViewDefinition() {
        // Rebuilds the render definition on every call, so a previously returned definition is
        // replaced, not updated.
        checkNotClosed();
        double dpi = resolution;
        if (printPreview) {
            dpi = 72;
        }
        // Prepare render definition
        prepareDefinition(dpi);
        // Return local definition
        return renderDefinition;
    }

    /** {@inheritDoc}. */
    @Override
    public final LayerList getLayerList() {
        checkNotClosed();
        return printViewport.getLayerList();
    }

    /** {@inheritDoc}. */
    @Override
    public final void setLayerList(LayerList layers) throws Exception {
        checkNotClosed();
        printViewport.setLayerList(layers);
    }

    /** {@inheritDoc}. */
    @Override
    public final void render(ViewGraphics g, double x, double y, double w, double h) throws Exception {
        checkNotClosed();
        double dpi = resolution;
        if (printPreview) {
            dpi = 72;
        }
        // Refresh content
        if (!baseDefinition.is3D()) {
	        // Prepare definition for render
	        prepareDefinition(dpi);
	        // Process render (only if there is a system area defined)
	        if (!renderDefinition.hasSystemArea()) {
	            // In 2D nothing is drawn without a system area; 3D skips preparation and builds
	            // its definition from the projection.
	            return;
	        }
        }
        // Ensure the area to render is inside the paper defintion
        double gx1 = x;
        double gy1 = y;
        double gx2 = x+w;
        double gy2 = y+h;
        if (x<0) {
            gx1 = 0;
        }
        else if (x>width) {
            gx1 = width;
        }
        if (y<0) {
            gy1 = 0;
        }
        else if (y>height) {
            gy1 = height;
        }
        if (x+w<0) {
            gx2 = 0;
        }
        else if (x+w>width) {
            gx2 = width;
        }
        if (y+h<0) {
            gy2 = 0;
        }
        else if (y+h>height) {
            gy2 = height;
        }
        x = Math.min(gx1, gx2);
        y = Math.min(gy1, gy2);
        w = Math.max(gx1, gx2)-x;
        h = Math.max(gy1, gy2)-y;
        // Stop if empty destination area
        if (w<=0 || h==0) {
            return;
        }
        // The device transform is built on top of this one, and it is put back after rendering,
        // even when rendering failed.
        AffineTransform oldt = g.getTransform();
        try {
            double scale = 1.0;
            if (printPreview) {
                // In preview the render follows the current graphics zoom: a scale of 2 gives 0.5
                // here, so the view size and render resolution are doubled.
                scale = 1.0/oldt.getScaleX();
            }
            // Transform location on destination area
            // -> this is expressed in user units (1/72 inch), we translate
            //    it here into render units (pixels at given dpi)
            double renderX = x/72*dpi;
            double renderY = y/72*dpi;
            // Transform size on destination area
            double renderW = w/72*dpi;
            double renderH = h/72*dpi;
            if (!baseDefinition.is3D()) {
                // Create render view definition according to the destination
                // area definition
                ViewDefinition definition = renderDefinition.copy();
                // The destination rectangle's center is converted to system coordinates through
                // the whole-page definition, so each partial render keeps its place on the full
                // page.
                SpatialBounds systemArea = renderDefinition.getWorkSet().getSpatialBounds();
                definition.setMasterViewArea(systemArea);
                Point2D.Double geoLocation = new Point2D.Double(renderX+renderW*0.5, renderY+renderH*0.5);
                definition.getWorkSet().getDeviceToSystemTransform().transform(geoLocation, geoLocation);
                definition.setPointSystemArea(geoLocation.x, geoLocation.y, definition.getScale(), definition.getOrientation());
                definition.setRenderResolution(definition.getRenderResolution()/scale);
                int rw = (int)Math.ceil(renderW/scale);
                int rh = (int)Math.ceil(renderH/scale);
                definition.setViewSize(rw, rh);
                // Define device transform
                AffineTransform dt = new AffineTransform(oldt);
                // Maps render pixels back to user units (0.24 at 300 dpi without preview) and
                // translates to the destination corner.
                double zs = 72/dpi*scale;
                dt.concatenate(new AffineTransform(zs, 0, 0, zs, x, y));
                definition.setDeviceTransform(dt);
                // Render on viewport
                printViewport.render(g, definition, null);
            } else {
                // Create render view definition according to the destination
                // area definition
                double zs = dpi/scale;
                Rectangle2D.Double clip = new Rectangle2D.Double(x, y, w, h);
                // rw and rh allows to have a coherent size comparing with the main viewport
                double rw = width;
                double rh = height;
                ViewDefinition reference = baseDefinition;
                ViewDefinition definition = reference;
                // Get projection
                ViewProjection projection = reference.getProjection();
        		// Only a perspective raster is supported here; any other raster type fails the
        		// cast and is logged by the catch below.
        		final ViewRasterPerspective rasterRef = (ViewRasterPerspective)projection.getRaster();
        		// Compute raster center and base pixel size
        		double rasterCenterX = (rasterRef.getOriginX() + 0.5*rasterRef.getWidth())*rasterRef.getPixelSize();
        		double rasterCenterY = (rasterRef.getOriginY() + 0.5*rasterRef.getHeight())*rasterRef.getPixelSize();
        		// Size in meters of one raster pixel at zs dots per inch, since 2.54/(zs*100) =
        		// 0.0254/zs; at 300 dpi this is about 8.47e-5 m.
        		double baseScale = 1.0/(zs/2.54*100);
        		// Sized from the whole paper, not the clip, so every clipped render is a
        		// sub-raster of one page-wide raster and tiles line up.
        		int newRasterWidth = (int) Math.round(rw / 72 * zs);
        		int newRasterHeight = (int) Math.round(rh / 72 * zs);
        		// Origins are chosen so the new full-page raster keeps the same center as the
        		// reference raster, expressed in the new pixel size.
        		double newRefOriginX = rasterCenterX / baseScale - 0.5 * newRasterWidth;
        		double newRefOriginY = rasterCenterY / baseScale - 0.5 * newRasterHeight;
        		
        		ViewRasterPerspective printRaster = new ViewRasterPerspective(
        				rasterRef.getFocal(),
        				newRasterWidth, newRasterHeight, 
        				newRefOriginX, newRefOriginY,
        				baseScale);
        		//Compute submatrix
        		double clipX1 = clip.x / 72 * 0.0254 / baseScale;
        		double clipY1 = clip.y / 72 * 0.0254 / baseScale;
        		double clipX2 = clipX1 + clip.width / 72 * 0.0254 / baseScale;
        		double clipY2 = clipY1 + clip.height / 72 * 0.0254 / baseScale;
        		int clipWidth = (int) Math.round(clipX2 - clipX1);
        		int clipHeight = (int) Math.round(clipY2 - clipY1);
        		
        		ViewRasterPerspective printRasterClip = new ViewRasterPerspective(
        				printRaster.getFocal(),
        				clipWidth, clipHeight, 
        				printRaster.getOriginX() - clipX1,
        				printRaster.getOriginY() - clipY1,
        				printRaster.getPixelSize());
        		
        		//Print projection
        		ViewProjection printProjection = new ViewProjection(
        				projection.getOrigin(),
        				projection.getCRS(), 
        				projection.getPan(), 
        				projection.getTilt(), 
        				projection.getRoll(), 
        				printRasterClip);
        		
        		definition = ViewDefinition.createFromProjection(printProjection);
            	// Define device transform
            	AffineTransform dt = new AffineTransform(oldt);
            	// Maps raster pixels at zs dpi back to user units and places them at the clipped
            	// destination corner.
            	dt.concatenate(new AffineTransform(72.0/zs, 0, 0, 72.0/zs, x, y));
            	definition.setDeviceTransform(dt);
            	// Render on viewport
            	printViewport.render(g, definition, null);
            }
        } catch (Exception ex) {
            Message.printError("DefaultPrintView", ex, "Error while rendering print view");
        }
        g.setTransform(oldt);
    }

    /** {@inheritDoc}. */
    @Override
    public final String toString() {
        return "[PrintView]";
    }
}
