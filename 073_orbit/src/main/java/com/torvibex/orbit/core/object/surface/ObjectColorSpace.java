/*
 * Base for color sources that map a pixel and its world intersection to a color, plus static
 * helpers that brighten or darken colors. The default data-object methods expose no properties:
 * the definition list is empty, and every get or set throws PropertyNotFoundException until a
 * subclass overrides them.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public abstract class ObjectColorSpace
        implements I_DataObject
{
    private final static DataPropertyDefinition[] emptyProperties = new DataPropertyDefinition[0];
    
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0,emptyProperties,null,null);
    }
    
    @Override
    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
        throws PropertyNotFoundException
    {
        throw new PropertyNotFoundException(propertyDefinition);
    }
    
    @Override
    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
    {
        throw new PropertyNotFoundException(propertyDefinition);
    }
    
    public abstract int getObjectColor(ViewProjection viewProjection, int x, int y, OPoint3D intersection);
    
    /**
     * Get shaded version of a color.
     * @param color ARGB color.
     * @param factor Brightness factor.
     *               Negative values generate shadows.
     *               Positive values generate highlights.
     */
    public static int shadeColor(int color, double factor)
    {
        // A zero factor returns the input unchanged and skips the round trip through double
        // scaling.
        if (factor == 0)
            return color;
        
        // Extract components
        int r = ((color>>16)&0xff);
        int g = ((color>>8)&0xff);
        int b = (color&0xff);
        // Alpha is masked in place and never scaled, so shading keeps the original transparency.
        int a = (color&0xff000000);
        
        // Scale components
        double scaleFactor = 1.0+0.5*factor;
        
        // The factor maps to a scale of 1 + factor/2: factor 0.4 gives 1.2, so red 200 becomes
        // 240, and factor -2 gives 0, turning every channel black. The cast truncates toward zero.
        r = (int)(r*scaleFactor);
        g = (int)(g*scaleFactor);
        b = (int)(b*scaleFactor);
        
        // Clamping keeps each channel in 0..255; factor 1 scales 200 to 300, which is clamped to
        // 255 so it cannot spill into the neighbouring channel's bits.
        if (r < 0)
            r = 0;
        if (r > 0xff)
            r = 0xff;
        if (g < 0)
            g = 0;
        if (g > 0xff)
            g = 0xff;
        if (b < 0)
            b = 0;
        if (b > 0xff)
            b = 0xff;
        
        // Recompose color
        return a | r<<16 | g<<8 | b;
    }
    
    /**
     * Applies the same scale and clamp as shadeColor to one channel value instead of a packed
     * color; for example, 100 with factor -1 scales by 0.5 to give 50.
     */
    public static int shadeColorSample(int colorSample, double factor)
    {
        if (factor == 0)
            return colorSample;
        
        // Scale components
        double scaleFactor = 1.0+0.5*factor;
        
        int newColorSample = (int)(colorSample*scaleFactor);
        if (newColorSample < 0)
            newColorSample = 0;
        if (newColorSample > 0xff)
            newColorSample = 0xff;
        
        return newColorSample;
    }
}
