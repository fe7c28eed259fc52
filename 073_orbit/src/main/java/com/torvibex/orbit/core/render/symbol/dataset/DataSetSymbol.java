package com.torvibex.orbit.core.render.symbol.dataset;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.FillStyle;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Properties;

/**
 * A DataSetSymbol allows to use data objects inside symbols. This data could be read from an external file.
 */
public final class DataSetSymbol implements Symbol {
    // The symbol name
    private String name;

    // Internally used to represent the DataSet
    private DataSetDescription description;

    // The loaded data models of the symbol
    private Model[] models;

    // The loaded legend of the symbol
    private Legend legend;

    // The configuration properties
    private Properties configuration;

    // The bounds of the symbol when rendered without transformation
    private Rectangle2D.Double bounds;

    // Flag specifying if elements of the symbol should be filled using symbol color only
    // If the flag is set to 'false', any fill color defined in the symbol legend is kept.
    // By default, if this flag is not set in the symbol configuration, it is 'false'.
    private boolean fillWithSymbolColor;

    /**
     * Create a new dataset symbol.
     * In the configuration properties, 'keep_aspect_ratio' (default true) is used to keep or not the dataset aspect
     * ratio, and 'resize_method' (default fit_to_symbol) is used to decide if data should be resized to fit the symbol
     * size or not ('none' will not resize the data).
     * @param name Symbol name.
     * @param models Loaded models.
     * @param legend Loaded legend.
     * @param configuration Possibly in-memory symbol configuration.
     */
    public DataSetSymbol(String name, Model[] models, Legend legend, Properties configuration) {
        this.name = name;
        this.models = models;
        this.legend = legend;
        this.configuration = configuration;
        this.description = new DataSetDescription(this.name);

        // Transform the models to match the symbol size (see 'resize_method' configuration property).
        applyConfiguredTransform(this.models, this.configuration);

        // Computed after the models were transformed, so these bounds are in symbol space. With
        // the default settings, data 200x100 centered on (1000, 500) becomes the rectangle (-0.5,
        // -0.25, 1.0, 0.5).
        this.bounds = computeBounds(this.models);
        // Only the value "true", in any letter case, enables this flag. Any other value keeps the
        // fill colors defined in the legend.
        this.fillWithSymbolColor = configuration.getProperty("FillWithSymbolColor", "false")
                .equalsIgnoreCase("true");
    }

    /**
     * Get the underlying models. Used when rendering to an other format than a view display.
     * @return Loaded models.
     */
    public Model[] getModels() {
        // These are the models the constructor transformed in place, not the coordinates as read
        // from the resource.
        return this.models;
    }

    /**
     * Get the in-memory configuration. Used when saving the symbol.
     * @return Configuration.
     */
    public Properties getConfiguration() {
        return this.configuration;
    }

    /**
     * Indicate if the data aspect ratio has to be kept when rendered in a new symbol bounds.
     * @return Is the data aspect ratio to be kept.
     */
    public boolean isKeepRatio () {
        // The models were transformed once in the constructor, so changing this property
        // afterwards does not rescale them.
        return this.configuration.getProperty("keep_aspect_ratio", "true").equalsIgnoreCase("true");
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getType() {
        return "VECTOR";
    }

    @Override
    public Rectangle2D getBounds() {
        return this.bounds;
    }

    @Override
    public Shape getCoveredArea(HashMap<String, Object> renderHints) {
        return this.bounds;
    }

    @Override
    public void render(ViewGraphics vg, Color outlineColor, Color fillColor, HashMap<String, Object> renderHints) {
        try {
            AffineTransform transform = vg.getTransform();

            // Construct the dataset to display. We use a memory dataset that only fit the needs of the symbol
            MemoryDataSet source = new MemoryDataSet(this.description, DataSetPermissions.NO_EDITING, this.models,
                    this.legend, null, null, null);

            // Color has to be changed into predefined outline color, and predefined fill color if specified by symbol
            ModifierSet modifiers = new ModifierSet();
            // The base color, outline color and text color all take the outline color. Fill is
            // only overridden when the flag is set.
            modifiers.add(Modifier.create(BasicStyle._COLOR, outlineColor));
            modifiers.add(Modifier.create(LineStyle._COLOR.addPrefix("Outline."), outlineColor));
            modifiers.add(Modifier.create(TextStyle._COLOR.addPrefix("Text."), outlineColor));
            if (fillWithSymbolColor) {
                modifiers.add(Modifier.create(FillStyle._COLOR.addPrefix("Fill."), fillColor));
            }
            // If a pattern is specified, add the expected modifiers
            String patternName = renderHints == null ? null : (String) renderHints.get("OutlinePatternName");
            if (patternName != null) {
                modifiers.add(Modifier.create(LineStyle._PATTERN_NAME.addPrefix("Outline."), patternName));
                // Both pattern modifiers are added together, and the length is always 0.1 whatever
                // the hint holds.
                modifiers.add(Modifier.create(LineStyle._PATTERN_LENGTH.addPrefix("Outline."), 0.1));
            }

            // Apply the modifiers for every model of the dataset
            LayerList layerList = new LayerList();
            for (Model model : models) {
                // Every layer shares the same modifier set instance.
                layerList.add(new ModelLayer(source.getDataSetName(), model.getId(), null, modifiers, null));
            }

            // Define the render manager needed to draw the dataset.
            // The view is set to the size of 256x256 pixels.
            double pixelSizeMeter = CoordinateUtils.transformSize(1.0, transform);
            // A transform that maps 1.0 to 0 gives an infinite factor here rather than an
            // exception.
            double meterSizePixel = 1.0 / pixelSizeMeter;
            ViewDefinition view = new ViewDefinition(256, 256, 0, pixelSizeMeter);
            view.setPointSystemArea(0, 0, 1, 0);

            // Apply the device transform on the view.
            transform.scale(meterSizePixel, -meterSizePixel);
            transform.translate(-128, -128);
            view.setDeviceTransform(transform);

            // Set the clip bounds
            view.setClip(SpatialBounds.fromXY(this.bounds.getMinX(), this.bounds.getMinY(), this.bounds.getMaxX(),
                    this.bounds.getMaxY()));

            // Create the renderer and render the dataset
            RenderManager rm = RenderManager.createForView(view);
            rm.render(StandardGroup.create(source), layerList, vg);
        } catch(Exception e) {
            Message.printError("DataSetSymbol", e, "Error while rendering dataset symbol '" + this.name + "'");
        }
    }

    @Override
    public boolean hasOverlap(Rectangle2D cutInRectangle) {
        return cutInRectangle.intersects(getBounds());
    }

    @Override
    public String getProperty(String name) {
        // This is the only place in the class that tolerates a null configuration.
        if (this.configuration == null) {
            return null;
        }
        return this.configuration.getProperty(name);
    }

    /* **********************************************************************************************************
     * ********************************************** PRIVATE METHODS *******************************************
     * ********************************************************************************************************** */

    // Compute the bounds of the loaded models
    private static Rectangle2D.Double computeBounds(Model[] models) {
        // Null is returned when the accumulated area is invalid, and getBounds then returns null.
        SpatialBounds area = new SpatialBounds();
        for (int i = 0; i < models.length; ++i) {
            area.add(models[i].getBounds());
        }
        if (area.isInvalid()) {
            return null;
        }
        return new Rectangle2D.Double(area.getMinX(), area.getMinY(), area.getSizeX(), area.getSizeY());
    }

    // Apply the configured transform (resize the data in terms of the 'resize_method' and 'keep_aspect_ratio'
    // configured properties)
    private static void applyConfiguredTransform(Model[] models, Properties configuration) {
        // Any value other than "none" (in any letter case), including unknown values, applies the
        // fit transform.
        String resize_method = configuration.getProperty("resize_method", "fit_to_symbol");
        if (resize_method.equalsIgnoreCase("none")) {
            // Do not apply any transform.
            return;
        }

        // Keep is set to true if the aspect ratio has to be kept when rendering
        // (default behavior if no configuration).
        boolean keepAspectRatio = configuration.getProperty("keep_aspect_ratio", "true")
                .equalsIgnoreCase("true");

        // Compute the actual bounds that has to be stretched to fit the symbol
        Rectangle2D sourceArea = computeBounds(models);
        // By default the source rectangle is the data bounds. Each of center_x, center_y, width
        // and height can override one value independently, and empty strings are ignored.
        double sizeX = sourceArea.getWidth();
        double sizeY = sourceArea.getHeight();
        double centerX = sourceArea.getMinX() + sizeX * 0.5;
        double centerY = sourceArea.getMinY() + sizeY * 0.5;
        double rotationDegree = 0.0;

        // Read the source bounds required to stretch the symbol
        String value;

        // X coord of the source bounds center.
        value = configuration.getProperty("center_x");
        if (value != null && Strings.getLength(value) > 0) {
            // Non-numeric text throws NumberFormatException, which propagates out of the
            // constructor.
            centerX = Double.parseDouble(value);
        }

        // Y coord of the source bounds center.
        value = configuration.getProperty("center_y");
        if (value != null && Strings.getLength(value) > 0) {
            centerY = Double.parseDouble(value);
        }

        // Width of the source bounds.
        value = configuration.getProperty("width");
        if (value != null && Strings.getLength(value) > 0) {
            sizeX = Double.parseDouble(value);
        }

        // Height of the source bounds.
        value = configuration.getProperty("height");
        if (value != null && Strings.getLength(value) > 0) {
            sizeY = Double.parseDouble(value);
        }

        // Rotation of the source bounds to stretch.
        value = configuration.getProperty("rotation");
        if (value != null && Strings.getLength(value) > 0) {
            rotationDegree = Double.parseDouble(value);
        }

        // Compute the scale needed to fit dataset actual bounds to the symbol bounds
        double scaleX, scaleY;
        if (keepAspectRatio) {
            // Keep the aspect ratio. So, scale the X and Y axes equally.
            double scale = 1.0 / Math.max(sizeX, sizeY);
            scaleX = scale;
            scaleY = scale;
        } else {
            // Do not keep the aspect ratio. Scale X and Y differently.
            scaleX = 1.0 / sizeX;
            scaleY = 1.0 / sizeY;
        }

        // Compute the transform to apply to the models
        AffineTransform transform = Transforms.create();
        // Degrees are converted to radians. The rotation is applied last, around the symbol
        // origin, to the centered and scaled coordinates.
        if (rotationDegree != 0.0) {
            transform.rotate(rotationDegree / 180.0 * Math.PI);
        }
        transform.scale(scaleX, scaleY);
        // AffineTransform concatenates, so a point is translated first, then scaled, then rotated,
        // which is the reverse of the call order.
        transform.translate(-centerX, -centerY);
        AffineTransform2D transform2D = AffineTransform2D.fromAffineTransform(transform, null);

        // Apply the transform to the models
        for (int i = 0; i < models.length; ++i) {
            // The models are modified in place, so the caller's array holds transformed
            // coordinates afterwards.
            models[i].transform(transform2D, false);
        }
    }
}
