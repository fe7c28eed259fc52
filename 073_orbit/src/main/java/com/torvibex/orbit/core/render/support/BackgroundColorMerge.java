/*
 * Color filter that pulls colours toward a fixed background colour by a weight, after first
 * applying an optional parent filter. filterColor blends a single Color. filterImageColors queues
 * an equivalent raster operation on the render hints rather than changing pixels itself. The three
 * fields are also exposed as data-object properties, so the filter can be built from constructor
 * arguments or from an initializer that calls back into setPropertyValue.
 */
package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.RasterOperationList;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.operation.BackgroundColorMergeOperation;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.message.Message;

import java.awt.Color;

public final class BackgroundColorMerge implements ColorFilter {

    private static final DataPropertyDefinition parentDefinition = new DataPropertyDefinition (
            "Parent",
            "p",
            ColorFilter.class.getName (),
            false
    );

    private static final DataPropertyDefinition alphaDefinition = new DataPropertyDefinition (
            "Alpha",
            "a",
            "7",
            false
    );

    private static final DataPropertyDefinition backgroundDefinition = new DataPropertyDefinition (
            "Background",
            "b",
            "4",
            false
    );

    /**
     * These static definition objects act as the property keys: get/setPropertyValue match them by
     * reference, so any other definition instance raises PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] definitions = {
            parentDefinition,
            alphaDefinition,
            backgroundDefinition
    };

    private ColorFilter parentFilter;
    private double alpha;
    private Color backgroundColor;

    public BackgroundColorMerge (double alpha, Color backgroundColor) {
        this (null, alpha, backgroundColor);
    }

    public BackgroundColorMerge (ColorFilter parentFilter, double alpha, Color backgroundColor) {
        // Alpha must lie in [0, 1]; 1 keeps the input colour and 0 yields the background.
        if (alpha < 0.0 || alpha > 1.0) {
            throw new IllegalArgumentException ("BackgroundColorMerge : Invalid alpha " + alpha);
        }
        if (backgroundColor == null) {
            throw new IllegalArgumentException ("BackgroundColorMerge : Color is null");
        }
        this.parentFilter = parentFilter;
        this.alpha = alpha;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Fields are filled by the initializer calling back into setPropertyValue for each property.
     */
    public BackgroundColorMerge (I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues (this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions () {
        return new DataPropertyDefinitionList (0, definitions, null, null);
    }

    public final void getPropertyValue (DataPropertyDefinition definition, I_PropertyValueSetter setter)
            throws PropertyNotFoundException {

        if (definition == parentDefinition) {
            setter.setObject (parentFilter);
        }
        else if (definition == alphaDefinition) {
            setter.setDouble (alpha);
        }
        else if (definition == backgroundDefinition) {
            // The background is stored as its packed ARGB int; setPropertyValue rebuilds it with
            // hasalpha true, so its alpha survives the round trip.
            setter.setInt (backgroundColor.getRGB ());
        }
        else {
            throw new PropertyNotFoundException (definition);
        }
    }

    public final void setPropertyValue (DataPropertyDefinition definition, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {

        if (definition == parentDefinition) {
            parentFilter = (ColorFilter) getter.getObject ();
        }
        else if (definition == alphaDefinition) {
            alpha = getter.getDouble ();
        }
        else if (definition == backgroundDefinition) {
            backgroundColor = new Color (getter.getInt (), true);
        }
        else {
            throw new PropertyNotFoundException (definition);
        }
    }

    /**
     * Blends each RGB channel as alpha * color + (1 - alpha) * background, then rounds; for alpha
     * 0.25, red 200 and background red 40 the result is 50 + 30 = 80. The input colour's own alpha
     * is kept and the background's is ignored; null passes through as null.
     */
    public final Color merge (Color color) {
        if (color == null) {
            return null;
        }
        double alpha = this.alpha;
        double oneMinusAlpha = 1.0 - this.alpha;
        int red = (int) Math.round (alpha * color.getRed () + oneMinusAlpha * backgroundColor.getRed ());
        int green = (int) Math.round (alpha * color.getGreen () + oneMinusAlpha * backgroundColor.getGreen ());
        int blue = (int) Math.round (alpha * color.getBlue () + oneMinusAlpha * backgroundColor.getBlue ());
        return new Color (red, green, blue, color.getAlpha ());
    }

    @Override
    public final Color filterColor (Color color) {
        // The parent runs first, so chained filters apply from the innermost parent outward and
        // this merge comes last.
        if (parentFilter != null) {
            color = parentFilter.filterColor (color);
        }
        return merge (color);
    }

    @Override
    public final void filterImageColors (RenderHints hints) {
        if (parentFilter != null) {
            parentFilter.filterImageColors (hints);
        }
        // Positions of the red, green and blue bands within the image's samples; without them no
        // operation is queued and only an error is printed.
        int[] rgbIndexes = hints.getImage ().getColorModel ().getRGBIndexes ();
        if (rgbIndexes == null) {
            Message.printError (
                    "BackgroundColorMerge",
                    "Image " + hints.getImage ().getColorModel () + " does not have RGB bands"
            );
        }
        else {
            // Creates and stores a list when the hints have none, so the operation is appended to
            // the list the hints hold.
            RasterOperationList operations = hints.getOperations ();
            if (operations == null) {
                operations = new RasterOperationList ();
                hints.setOperations (operations);
            }
            // Starts from a white pixel so that bands other than RGB keep white values, then
            // places the background's channels at the RGB band positions.
            SampleValue[] values = hints.getImage ().getSampleModel ().createWhitePixel ();
            values[rgbIndexes[0]] = SampleValue.create (backgroundColor.getRed ());
            values[rgbIndexes[1]] = SampleValue.create (backgroundColor.getGreen ());
            values[rgbIndexes[2]] = SampleValue.create (backgroundColor.getBlue ());
            operations.add (new BackgroundColorMergeOperation (alpha, values));
        }
    }

}
