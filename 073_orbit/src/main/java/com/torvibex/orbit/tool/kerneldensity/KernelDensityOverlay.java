package com.torvibex.orbit.tool.kerneldensity;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.operation.ThematicColorOperation;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Kernel density overlay
 */
public final class KernelDensityOverlay implements I_ViewportOverlay {

    // Kernel density calculator
    private KernelDensity kernelDensity;
    // Kernel density color list
    private Color[] colors;
    // Number of levels
    private int levelCount;
    // Overlay visibility
    private boolean visible;
    // Overlay transparency
    private double transparency;
    // Calculated density values, reused between renders
    private double[] values;
    // Raster image
    private RasterImage raster;
    // Legend
    private Legend legend;

    /**
     * Constructor
     */
    public KernelDensityOverlay(KernelDensity kernelDensity, int levelCount, Color[] colors) {
        this.kernelDensity = kernelDensity;
        this.levelCount = levelCount;
        this.colors = colors;
        this.visible = true;
        this.transparency = 0.75;
        // An empty array makes the first render allocate one sized to the view.
        this.values = new double[0];
    }

    /**
     * Is visible
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Set visible
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Get transparency
     */
    public final double getTransparency() {
        return transparency;
    }

    /**
     * Set transparency
     */
    public final void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /**
     * Render the density overlay on the view
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition definition, TreeMap parameters) {
        try {
            // Render only when visible and with positive opacity
            if (!this.visible) {
                return;
            }
            // Zero or negative transparency means alpha 0, so nothing visible would be drawn.
            if (this.transparency <= 0.0) {
                return;
            }
            if (!definition.hasSystemArea()) {
                return;
            }

            // Get the view size and the transform bridging render page and system area
            int width = definition.getViewWidth();
            int height = definition.getViewHeight();
            AffineTransform transform = definition.getWorkSet().getRenderToSystemTransform();

            // Get or create the "values" array
            int size = width * height;
            if (this.values.length < size) {
                // The array only grows, with 4000 spare entries so slightly larger views reuse it;
                // e.g. 800x600 gives 480000 samples and an array of 484000.
                this.values = new double[size + 4000];
            }
            // Make the raster
            this.raster = this.kernelDensity.calculateAsRaster(width, height, this.values, transform, null);
            // Normalize the raster
            KernelDensity.normalize(this.raster, 1.0);
            // Create the legend
            SpecialSamples specials = new SpecialSamples();
            // The legend is built after normalizing, so its ranges match the normalized samples.
            this.legend = KernelDensity.createLegend(1L, levelCount, this.colors, true, this.raster);
            // Get the thematic color operation
            Modifier modifier = this.legend.get(0).getModifierSet().find("Image.ThematicColor", null);
            ThematicColorOperation tco = ImageStyle.createThematicColoring(modifier);
            ThematicColorOperation.Theme themes[] = tco.getRanges();
            // Get raster min and max
            double min = themes[0].getSample0();
            double max = themes[themes.length - 1].getSample1();
            // Get transparency alpha
            int alpha = (int)(255 * this.transparency);
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            int alphaShifted = (alpha << 24);
            // Process all image pixels to transform them in RGBA values
            int[] rgbValues = new int[size];
            for (int n = 0, yy = 0; yy < height; yy++) {
                for (int xx = 0; xx < width; xx++, n++) {
                    double v = this.values[n];
                    // Pixels having 0 sample are fully transparent (this is important to do first)
                    if (v == 0.0) {
                        rgbValues[n] = 0;
                    } else {
                        int rgb;
                        // Pixels having value < min are all white
                        if (v < min) {
                            rgb = 0x00FFFFFF;
                        // Pixels having value > max are all black
                        } else if (v > max) {
                            rgb = 0;
                        // Other pixels have the interpolated color
                        } else {
                            rgb = tco.getColor(v, specials);
                            // The theme color's own alpha is dropped so that only the overlay
                            // transparency applies.
                            rgb &= 0x00FFFFFF;
                        }
                        // Add the alpha component based on desired transparency
                        rgb |= alphaShifted;
                        rgbValues[n] = rgb;
                    }
                }
            }
            // Make the BufferedImage from the RGBA array
            BufferedImage image = BufferedImageFactory.createARGBInt(width, height, rgbValues, false);
            // Render the buffered image
            g.drawImage(image, 0, 0, null);
        } catch (Exception e) {
            // Errors are only logged, so a failed overlay does not stop the rest of the view from
            // rendering.
            Message.printError("KernelDensityOverlay", e, "Error while rendering KDE overlay");
        }
    }

    /**
     * Save raster with its georeferencing and legend
     */
    public final void saveRaster(String fileName) throws Exception {
        // Precondition: a render must have got past the legend step first, because raster and
        // legend are set only there; this saves the raster of the most recent view.
        Message.print("KernelDensityOverlay", "Saving KDE raster (" + this.raster.getWidth() + "," + this.raster.getHeight()+ ") to '" + fileName + "'");
        // Save raster with the transform
        Properties properties = new Properties();
        ImageWriteManager.setTransform(properties, this.raster.getGeoTransform());
        ImageWriteManager.write(fileName, this.raster, properties, null);
        // Save the affine transform also
        GeoreferenceFile.write(fileName, this.raster.getGeoTransform());
        // Save the legend
        String olgFileName = Files.replaceExtension(fileName, "olg");
        // The legend goes next to the image, under the same name with the .olg extension.
        LegendStore.writeLegend(olgFileName, "KDE", this.legend, false);
    }
}
