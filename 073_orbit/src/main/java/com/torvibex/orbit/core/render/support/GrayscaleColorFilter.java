package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.RenderHints;

import java.awt.Color;

/**
 * A filter implementation that converts all colors to grayscale.
 */
public final class GrayscaleColorFilter
        implements ColorFilter
{

    // Property definition for the parent filter property
    private final static DataPropertyDefinition parentDefinition = new DataPropertyDefinition(
        "Parent",
        "p",
        ColorFilter.class.getName(),
        false);
    
    // Definitions for the properties supported by instances of this class
    private final static DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
        parentDefinition};
    
    
    // The parent color filter to be applied first
    private ColorFilter parentFilter;
    
    
    /**
     * Construct a new grayscale color filter.
     */
    public GrayscaleColorFilter()
    {
    }
    
    
    /**
     * Construct a new grayscale color filter.
     * @param parentFilter the parent color filter (if any)
     */
    public GrayscaleColorFilter(ColorFilter parentFilter)
    {
        // The parent may be null, in which case filterColor only converts the colour to grayscale.
        this.parentFilter = parentFilter;
    }

    
    /**
     * Construct a new grayscale color filter with property values to be specified by
     * the context in which it should be initialized.
     */
    public GrayscaleColorFilter(I_DataObjectInitializer initializer)
        throws Exception
    {
        // Properties are set on this object while it is still being constructed. The parent stays
        // null unless the initializer supplies it, and the returned value is not used.
        initializer.setPropertyValues(this);
    }

    
    // Implementation of the I_DataObject interface
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on each call over the shared one-entry definitions array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Definitions are matched by identity, so only this class's own static parentDefinition is
     * found; any other definition throws.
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
        
        // Property not found...
        
        else
        {
            // This is reached for any definition other than parentDefinition.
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
            // Null is accepted and clears the parent. A non-null value that is not a ColorFilter
            // fails the cast.
            parentFilter = (ColorFilter)getter.getObject();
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
     * Converts a color to grayscale.  Null is returned if a null color is provided.
     * @param color any (nullable) color
     * @return a grayscale color
     */
    public static Color grayscale(Color color)
    {
        // Was no color provided...
        
        if (color == null)
        {
            // Return null for consistency
            
            return null;
        }
        
        // Compute the gray level (unadjusted average of RGB components)
        
        int level = (color.getRed() + color.getGreen() + color.getBlue())/3;
        
        // Return the gray color with the alpha value intact
        
        return new Color(level, level, level, color.getAlpha());
    }
    

    // Implementation of the ColorFilter interface
    
    /**
     * Apply the color filter to a given color.  This method first passes the color
     * to its parent filter (if any) and then converts the resulting color to
     * grayscale and returns it.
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
        
        // Convert the resulting color to grayscale
        
        return grayscale(color);
    }
    
    
    /**
     * Apply the filtering to the colours used in the given image.  This method passes the hints to the parent
     * filter (if any) and then sets the grayscale flag.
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
        
        // Set the grayscale rendering flag
        
        hints.setGrayscale(true);
    }
    
}
