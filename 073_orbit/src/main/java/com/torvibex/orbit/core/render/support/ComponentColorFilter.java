package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.RenderHints;

import java.awt.Color;

/**
 * A color filter used to compute the anaglyph of color.  This class defines a color filter that multiplies the
 * 32-bit ARGB color components by arbitrary (double-precision) constants and then clips the results to
 * the [0-255] range.
 */
public final class ComponentColorFilter
        implements ColorFilter
{

    /**
     * The first filter in the "anaglyph pair".  This colour filter keeps only the red and alpha components.
     */
    public final static  ComponentColorFilter ANAGLYPH_LEFT = new ComponentColorFilter(null, 1, 0, 0, 1);

    /**
     * The second filter in the "anaglyph pair".  This colour filter keeps only the green, blue and alpha components.
     */
    public final static  ComponentColorFilter ANAGLYPH_RIGHT = new ComponentColorFilter(null, 0, 1, 1, 1);
    
    // Property definition for the parent filter property
    private final static  DataPropertyDefinition parentDefinition = new DataPropertyDefinition(
        "Parent",
        "p",
        ColorFilter.class.getName(),
        false);
    
	// Property definition for the red scaling property
    private final static  DataPropertyDefinition redDefinition = new DataPropertyDefinition(
        "Red",
        "r",
        "7",
        false);
    
    // Property definition for the green scaling property
    private final static  DataPropertyDefinition greenDefinition = new DataPropertyDefinition(
        "Green",
        "g",
        "7",
        false);
    
    // Property definition for the blue scaling property
    private final static  DataPropertyDefinition blueDefinition = new DataPropertyDefinition(
        "Blue",
        "b",
        "7",
        false);
    
    // Property definition for the alpha scaling property
    private final static  DataPropertyDefinition alphaDefinition = new DataPropertyDefinition(
        "Alpha",
        "a",
        "7",
        false);
    
    // Definitions for the properties supported by instances of this class
    private final static  DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
        parentDefinition, redDefinition, greenDefinition, blueDefinition, alphaDefinition};
    
    
    // The parent color filter to be applied first
    private ColorFilter parentFilter;
    
    // The scaling factor to be used for the red component.
    private double redScale;
    
    // The scaling factor to be used for the green component.
    private double greenScale;
    
    // The scaling factor to be used for the blue component.
    private double blueScale;
    
    // The scaling factor to be used for the alpha component.
    private double alphaScale;
    
    
    /**
     * Construct a new component color filter.
     * @param parentFilter the parent color filter (if any)
     * @param redScale the red component scale
     * @param greenScale the green component scale
     * @param blueScale the blue component scale
     * @param alphaScale the alpha component scale
     */
    public ComponentColorFilter(ColorFilter parentFilter, double redScale, double greenScale, double blueScale, double alphaScale)
    {
        // The parent filter may be null, in which case filterColor applies only this filter's
        // scaling.
        this.parentFilter = parentFilter;
        this.redScale = redScale;
        this.greenScale = greenScale;
        this.blueScale = blueScale;
        this.alphaScale = alphaScale;
    }

    
    /**
     * Service method to construct a color filter initialized from a given initializer.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // All scales start at zero. Any component whose property the initializer does not set
        // becomes 0, so with nothing set every colour maps to fully transparent black.
        return initializer.setPropertyValues(
            new ComponentColorFilter(null, 0, 0, 0, 0));
    }
    
    
    // Implementation of the I_DataObject interface
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on each call over the same shared definitions array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Definitions are matched by identity. Only the static definitions of this class are
     * recognised; any other instance, even one with the same name, throws
     * PropertyNotFoundException.
     */
    public final void getPropertyValue(
        DataPropertyDefinition  definition,
        I_PropertyValueSetter   setter)
            throws PropertyNotFoundException
    {
    	// Values for parent filter property requested...
    	
        if (definition == parentDefinition)
        {
            setter.setObject(parentFilter);
        }
        
        // Values for red scaling property requested...
        
        else if (definition == redDefinition)
        {
            setter.setDouble(redScale);
        }
        
        // Values for green scaling property requested...
        
        else if (definition == greenDefinition)
        {
            setter.setDouble(greenScale);
        }
        
        // Values for blue scaling property requested...
        
        else if (definition == blueDefinition)
        {
            setter.setDouble(blueScale);
        }
        
        // Values for alpha scaling property requested...
        
        else if (definition == alphaDefinition)
        {
            setter.setDouble(alphaScale);
        }
        
        // Property not found...
        
        else
        {
            // This is reached for any definition not listed in propertyDefinitions.
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(
        DataPropertyDefinition  definition,
        I_PropertyValueGetter   getter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException
    {
    	// Value for parent filter property specified...
    	
        if (definition == parentDefinition)
        {
            // Null is accepted and means no parent. A non-null object that is not a ColorFilter
            // fails the cast here.
            parentFilter = (ColorFilter)getter.getObject();
        }
        
        // Values for red scaling property specified...
        
        else if (definition == redDefinition)
        {
            // Scales are stored as given. Negative or large values are allowed, because filter
            // clips the results.
            redScale = getter.getDouble();
        }
        
        // Values for green scaling property specified...
        
        else if (definition == greenDefinition)
        {
            greenScale = getter.getDouble();
        }
        
        // Values for blue scaling property specified...
        
        else if (definition == blueDefinition)
        {
            blueScale = getter.getDouble();
        }
        
        // Values for alpha scaling property specified...
        
        else if (definition == alphaDefinition)
        {
            alphaScale = getter.getDouble();
        }
        
        // Property not found...
        
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }
    
    
    /**
     * Returns the parent filter for this filter.
     * @return the parent filter (if any)
     */
    public final ColorFilter getParentFilter()
    {
        // This returns the parent filter itself, or null if there is none.
        return parentFilter;
    }
    

    /**
     * Apply the direct post-processing transformation to the given image colors.
     * @param color the color to be transformed
     * @return the filtered color
     */
    public final Color filter(Color color)
    {
    	// Was a color provided?
    	
    	if (color == null)
    	{
    		// A null colour passes straight through, so filterColor also returns null if the
    		// parent filter returns null.
    		return null;
    	}
    	
    	// Apply the transformation
    	
        int red = (int)Math.round(redScale*color.getRed());
        // Each product is rounded rather than truncated. For example, green scale 0.5 times green
        // 255 gives 127.5, which becomes 128.
        int green = (int)Math.round(greenScale*color.getGreen());
        int blue = (int)Math.round(blueScale*color.getBlue());
        int alpha = (int)Math.round(alphaScale*color.getAlpha());
        
        // Each channel is clipped to 0..255 on its own. With red scale 1.5 and red 200, the
        // product 300 becomes 255. With a negative scale the product becomes 0. Clipping also
        // keeps each value within 8 bits, so the shifts below cannot spill into a neighbouring
        // channel.
        if (red < 0)
        {
            red = 0;
        }
        else if (red > 255)
        {
            red = 255;
        }
        
        if (green < 0)
        {
            green = 0;
        }
        else if (green > 255)
        {
            green = 255;
        }
        
        if (blue < 0)
        {
            blue = 0;
        }
        else if (blue > 255)
        {
            blue = 255;
        }
        
        if (alpha < 0)
        {
            alpha = 0;
        }
        else if (alpha > 255)
        {
            alpha = 255;
        }
        
        // This packs the channels as ARGB. Passing true keeps the alpha byte; without it the
        // colour would come out opaque. For alpha 255 the shift makes the int negative, which is
        // the expected packing.
        return new Color((alpha << 24) | (red << 16) | (green << 8) | blue, true);
    }
    

    // Implementation of the ColorFilter interface
    
    /**
     * Apply the direct post-processing transformation to the given image colors.  This method first passes the color
     * to its parent filter (if any) and then applies its direct filtering effect, producing the filtered color.
     * @param color the color to be filtered
     */
    @Override
    public final Color filterColor(Color color)
    {
        // Was a parent filter provided...
        
        if (parentFilter != null)
        {
            // Invoke the parent filter
            
            color = parentFilter.filterColor(color);
        }
        
        // Apply the transformation
        
        return filter(color);
    }
    
    
    /**
     * Apply the filtering to the colours used in the given image.  This method passes the hints to the parent
     * filter (if any).
     * @param hints the image hints to be updated
     */
    @Override
    public final void filterImageColors(RenderHints hints)
    {
        // Was a parent filter provided...
        
        if (parentFilter != null)
        {
            // Invoke the parent filter
            
            parentFilter.filterImageColors(hints);
        }
    }
    
}
