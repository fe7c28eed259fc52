package com.torvibex.orbit.core.render.symbol.image;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.render.support.ComponentColorFilter;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.tool.Images;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.util.ImageUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Properties;

/**
 * A symbol displaying an image. A transform indicates where this image is placed in the 2D space.<br>
 * This symbol is defined by:
 * - A name.
 * - A loaded image.
 * - Some configuration properties.
 * - A transform that converts the input images to symbol coordinates.<br>
 * By default, an image symbol always displays the whole image in a square of 1x1 unit. The number of pixels in the
 * image does not impact the size of the symbol (except of course for clipping).<br>
 * For instance if the image width is greater than image height, the symbol will be centered and it will occupy the
 * whole area in the X axis whereas it will take only part of the area in the Y axis.
 */
public final class ImageSymbol implements Symbol {
    /** Name of the image width property. */
    public static final String IMAGE_WIDTH = "image_width";

    /** Name of the image height property. */
    public static final String IMAGE_HEIGHT = "image_height";

    /** Color filter to apply to this image when rendering. */
    public static final String COLOR_FILTER = "color_filter";

    // Symbol name
    private String name;

    // The loaded image to display
    private Image image;

    // A grayscale variation of the source image
    private Image grayscaleImage;

    // A left anaglyph variation of the source image
    private Image leftAnaglyphImage;

    // A right anaglyph variation of the source image
    private Image rightAnaglyphImage;

    // The symbol default configuration
    private Properties configuration;

    // The normalizing transform to use to display the image in 1x1 region
    private AffineTransform transform;

    // A transform to use to display the symbol at pixel resolution
    private AffineTransform pixelTransform;
    
    // The URL associated to this image (if required)
    private String imageURL;

    // The displayed bounds of this symbol in a 1x1 region (general case)
    private Rectangle2D bounds;

    // The displayed bounds of this symbol when it is displayed at pixel resolution
    private Rectangle2D pixelBounds;

    /**
     * Create a new image symbol.
     * @param name Symbol name.
     * @param image Displayed image.
     * @param configuration Possibly in-memory symbol configuration.
     */
    public ImageSymbol(String name, Image image, Properties configuration, AffineTransform transform) {
        this.name = name;
        this.image = image;
        this.grayscaleImage = null;
        this.leftAnaglyphImage = null;
        this.rightAnaglyphImage = null;
        this.configuration = configuration;
        this.transform = transform;

        // A supplied transform is used unchanged, and resize_method is then ignored.
        if (this.transform == null) {
            // Set the transform to match the symbol size (see 'resize_method' configuration property).
            // By default, this resize method is set to 'fit_best'.
            String resize_method = "fit_best";
            if (configuration != null) {
                resize_method = configuration.getProperty("resize_method", resize_method);
            }

            final String resize_mode = resize_method;
            final ImageSymbol me = this;
            int imageWidth = this.image.getWidth(null);
            // java.awt.Image reports -1 while the size is not yet known, so images that are not
            // fully loaded are rejected here.
            if (imageWidth <= 0) {
                throw new RuntimeException("ImageSymbol : Wrong image width: " + imageWidth);
            }
            int imageHeight = this.image.getHeight(null);
            if (imageHeight <= 0) {
                throw new RuntimeException("ImageSymbol : Wrong image height: " + imageHeight);
            }

            // Create the transform to apply to images
            me.transform = Transforms.create();
            // Only "stretch_to_fit" (in any letter case) selects this branch. Any other value,
            // including unknown ones, uses fit_best.
            if (resize_mode.equalsIgnoreCase("stretch_to_fit")) {
                // Stretch the image to the symbol size. In general, this does not keep the image aspect ratio...
                me.transform.scale(1.0 / imageWidth, -1.0 / imageHeight);
                me.transform.translate(-0.5 * imageWidth, -0.5 * imageHeight);
            } else {
                // This is the common case. Fit the image to the symbol size and keep the image aspect ratio.
                double imageSize = Math.max(imageWidth, imageHeight);
                // For a 400x200 image the scale is 1/400, so the corners map to (-0.5, 0.25) and
                // (0.5, -0.25).
                me.transform.scale(1.0 / imageSize, -1.0 / imageSize);
                me.transform.translate(-0.5 * imageWidth, -0.5 * imageHeight);
            }
        }

        // Construct the transform mapping the image to the pixel resolution location used for rendering
        final ImageSymbol me = this;
        int imageWidth = this.image.getWidth(null);
        int imageHeight = this.image.getHeight(null);
        double offsetX = 0.5 * imageWidth, offsetY = 0.5 * imageHeight;

        // Set the pixel transform and bounds
        me.pixelTransform = java.awt.geom.AffineTransform.getTranslateInstance(-offsetX, -offsetY);
        me.pixelBounds = new Rectangle2D.Double(-offsetX, -offsetY, imageWidth, imageHeight);

        // Compute the symbol bounds
        final Point2D.Double pointOrigin = new Point2D.Double(0, 0);
        // Only two opposite corners are transformed. Min and max reorder them because the Y flip
        // puts the image origin at the top.
        me.transform.transform(pointOrigin, pointOrigin);
        final Point2D.Double pointHotspot = new Point2D.Double(me.image.getWidth(null), me.image.getHeight(null));
        me.transform.transform(pointHotspot, pointHotspot);
        final double binX = Math.min(pointOrigin.x, pointHotspot.x);
        final double binY = Math.min(pointOrigin.y, pointHotspot.y);
        final double maxX = Math.max(pointOrigin.x, pointHotspot.x);
        final double maxY = Math.max(pointOrigin.y, pointHotspot.y);
        me.bounds = new Rectangle2D.Double(binX, binY, maxX - binX, maxY - binY);

        this.imageURL = null;
    }
    /**
     * Get the URL associated to this image, returns null the image is not associated to an URL
     * @return Image URL, or null.
     */
    public String getImageURL(){
        return imageURL;
    }
    /**
     * Set the url associated to this image
     * @param url Image URL.
     */
    public void setImageURL(String url){
        this.imageURL=url;
    }
    /**
     * Get the underlying image. Used when rendering to an other format than a view display.
     * @return Loaded image.
     */
    public Image getImage() {
        return this.image;
    }
    
    /**
     * Get the in-memory configuration. Used when saving the symbol.
     * @return Configuration.
     */
    public Properties getConfiguration() {
        return this.configuration;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getType() {
        return "IMAGE";
    }

    @Override
    public Rectangle2D getBounds() {
        return this.bounds;
    }

    @Override
    public Shape getCoveredArea(HashMap<String, Object> renderHints) {
        // A PixelResolution hint that is not a Boolean throws ClassCastException.
        Boolean pixelResolution = renderHints == null ? null : (Boolean) renderHints.get("PixelResolution");
        if (pixelResolution != null && pixelResolution) {
            return this.pixelBounds;
        }
        return this.bounds;
    }

    @Override
    public void render(ViewGraphics vg, Color outlineColor, Color fillColor, HashMap<String, Object> renderHints) {
        Boolean grayscale = renderHints == null ? null : (Boolean) renderHints.get("Grayscale");
        if (grayscale == null) {
            grayscale = Boolean.FALSE;
        }
        Image image = this.image;
        if (grayscale == Boolean.TRUE) {
            final ImageSymbol me = this;
            // The grayscale version is built on first request and cached. If conversion yields
            // null, the original image is cached so conversion is not retried.
            if (me.grayscaleImage == null) {
                me.grayscaleImage = ImageUtil.toGrayscale(me.image);
            }
            if (me.grayscaleImage == null) {
                me.grayscaleImage = me.image;
            }
            image = me.grayscaleImage;
        }

        // Manage anaglyph rendering
        ColorFilter colorFilter = null;
        if (renderHints != null) {
            colorFilter = (ColorFilter) renderHints.get(COLOR_FILTER);
        }
        if (colorFilter == ComponentColorFilter.ANAGLYPH_LEFT) {
            // The cache holds whatever image was current on the first request, grayscale or not.
            // Later calls reuse it regardless of the grayscale hint.
            if (this.leftAnaglyphImage == null) {
                this.leftAnaglyphImage = Images.createLeftAnaglyph(image, "symbol " + this.name);
            }
            image = this.leftAnaglyphImage;
        }
        if (colorFilter == ComponentColorFilter.ANAGLYPH_RIGHT) {
            if (this.rightAnaglyphImage == null) {
                this.rightAnaglyphImage = Images.createRightAnaglyph(image, "symbol " + this.name);
            }
            image = this.rightAnaglyphImage;
        }

        Boolean pixelResolution = renderHints == null ? null : (Boolean) renderHints.get("PixelResolution");
        if (pixelResolution != null && pixelResolution) {
            // At pixel resolution the image is drawn one pixel per unit around the origin,
            // matching the bounds from getCoveredArea.
            vg.drawImage(null, this.pixelTransform, 0.0, image);
        } else {
            vg.drawImage(null, this.transform, 0.0, image);
        }
    }

    @Override
    public boolean hasOverlap(Rectangle2D cutInRectangle) {
        // These are always the 1x1 bounds, even when rendering at pixel resolution.
        return cutInRectangle.intersects(this.bounds);
    }

    @Override
    public String getProperty(String name) {
        if (name == null) {
            return null;
        }
        // The image size takes precedence over any configuration entry with the same name, and the
        // name match ignores case.
        if (name.equalsIgnoreCase(IMAGE_WIDTH)) {
            return "" + this.image.getWidth(null);
        }
        if (name.equalsIgnoreCase(IMAGE_HEIGHT)) {
            return "" + this.image.getHeight(null);
        }
        if (this.configuration == null) {
            return null;
        }
        return this.configuration.getProperty(name);
    }

}
