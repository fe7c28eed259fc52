package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.RenderHints;

/**
 * A transparency filter that multiplies transparency values by a constant and adds another constant.
 */
public final class ScaledTransparencyFilter
        implements TransparencyFilter
{

    // Property definition for the scale property
    private static final DataPropertyDefinition scaleDefinition = new DataPropertyDefinition(
        "Scale",
        "s",
        "7",
        false);
    
    // Property definition for the offset property
    private static final DataPropertyDefinition offsetDefinition = new DataPropertyDefinition(
        "Offset",
        "o",
        "7",
        false);
    
    // Property definition for the parent filter property
    private static final DataPropertyDefinition parentDefinition = new DataPropertyDefinition(
        "Parent",
        "p",
        TransparencyFilter.class.getName(),
        false);
    
    // Definitions for the properties supported by instances of this class
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
        scaleDefinition, offsetDefinition, parentDefinition};

    
    // The scale factor to be applied to the transparency value
    private double scale;
    
    // The offset to be applied to the transparency value after the scale is applied
    private double offset;
    
    // The parent transparency filter
    private TransparencyFilter parentFilter;

    
    /**
     * Construct a new scaled transparency filter.
     * @param scale the scale factor for the transparency value
     * @param offset the additive offset to be applied to the scaled value
     * @param parentFilter the parent filter (if any)
     */
    public ScaledTransparencyFilter(double scale, double offset, TransparencyFilter parentFilter)
    {
        // The parent may be null. When it is set, its result is scaled and offset by this filter
        // rather than the raw input.
        this.scale = scale;
        this.offset = offset;
        this.parentFilter = parentFilter;
    }
    
    
    /**
     * Construct a new scaled transparency filter.
     * @param scale the scale factor for the transparency value
     * @param offset the additive offset to be applied to the scaled value
     */
    public ScaledTransparencyFilter(double scale, double offset)
    {
        // With no parent, filterTransparency applies only scale and offset, then clipping.
        this(scale, offset, null);
    }
    
    
    /**
     * Construct a new scaled transparency filter with property values to be specified by
     * the context in which it should be initialized.
     */
    public ScaledTransparencyFilter(I_DataObjectInitializer initializer)
        throws Exception
    {
        // Properties are set during construction. Scale and offset default to 0.0 if the
        // initializer omits them, which maps every transparency to 0.
        initializer.setPropertyValues(this);
    }
    

    // Implementation of the I_DataObject interface
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list is built on each call over the shared definitions array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Definitions are matched by identity, so only the static definitions of this class are found;
     * any other definition throws PropertyNotFoundException.
     */
    public final void getPropertyValue(
        DataPropertyDefinition  definition,
        I_PropertyValueSetter   setter)
            throws PropertyNotFoundException
    {
        // Values for scale property requested...
        
        if (definition == scaleDefinition)
        {
            setter.setDouble(scale);
        }
        
        // Values for offset property requested...
        
        else if (definition == offsetDefinition)
        {
            setter.setDouble(offset);
        }
        
        // Values for parent filter property requested...
        
        else if (definition == parentDefinition)
        {
            setter.setObject(parentFilter);
        }
        
        // Property not found...
        
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(
        DataPropertyDefinition  definition,
        I_PropertyValueGetter   getter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException
    {
        // Value for scale property specified...
        
        if (definition == scaleDefinition)
        {
            // Any double is stored as given, because the result is clipped in filterTransparency.
            scale = getter.getDouble();
        }
        
        // Value for offset property specified...
        
        else if (definition == offsetDefinition)
        {
            offset = getter.getDouble();
        }
        
        // Value for parent filter property specified...
        
        else if (definition == parentDefinition)
        {
            // Null is accepted and means no parent. A non-null value that is not a
            // TransparencyFilter fails the cast.
            parentFilter = (TransparencyFilter)getter.getObject();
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
    public final TransparencyFilter getParentFilter()
    {
        return parentFilter;
    }
    
    
    // Implementation of the TransparencyFilter interface
    
    /**
     * Apply the filtering to a given transparency value.  This method first passes the value
     * to its parent filter (if any) and then applies the scale/offset values to the
     * value an return the result.  If this would result in a transparency value less than
     * zero (0) or greater than one (1), the result will be clipped within that range.
     * @param transparency the transparency vlaue to be filtered
     */
    @Override
    public final double filterTransparency(double transparency)
    {
        // Was a parent filter provided...
        
        if (parentFilter != null)
        {
            // Invoke the parent filter
            
            transparency = parentFilter.filterTransparency(transparency);
        }
        
        // Apply the transformation
        
        transparency = scale*transparency + offset;
        
        // Clip the transparency value...
        
        if (transparency < 0)
        {
            // The result is clipped to 0..1. With scale 2 and offset -0.5, an input of 0.2 gives
            // -0.1, which becomes 0, and an input of 0.9 gives 1.3, which becomes 1. A NaN result
            // fails both comparisons and is returned unchanged.
            transparency = 0;
        }
        else if (transparency > 1)
        {
            transparency = 1;
        }
        
        // Return the transformed value
        
        return transparency;
    }
    
    
    /**
     * Apply the filtering to the transparency values used in a given image.  This method passes
     * the hints to the parent filter (if any).
     * @param hints the image hints to be updated
     */
    @Override
    public final void filterImageTransparency(RenderHints hints)
    {
        // Apply parent filter first, if any
        
        if (parentFilter != null)
        {
            // Only the parent changes the hints; this filter adds no image hint of its own, so its
            // scale and offset apply only through filterTransparency.
            parentFilter.filterImageTransparency(hints);
        }
    }
    
}
