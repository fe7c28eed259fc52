/*
 * Color space that returns one stored packed int color for every pixel and intersection, ignoring
 * the view projection, pixel position and point. The color is set either by a constructor or
 * through the data-object property interface. That interface exposes a single "Color" definition,
 * and both the getter and the setter match it by reference identity.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.Color;

public final class FixedColorSpace
        extends ObjectColorSpace
{
    /**
     * The definition is a shared static instance that lookups compare with ==, so an equal but
     * separately built definition raises PropertyNotFoundException.
     */
    private static final DataPropertyDefinition colorProperty = new DataPropertyDefinition("Color", "c", "4", false);
    
    private static final DataPropertyDefinition[] properties = { colorProperty };
    
    private int color;
    
    public FixedColorSpace(int color)
    {
        this.color = color;
    }
    
    public FixedColorSpace(Color color)
    {
        // Color.getRGB packs alpha, red, green and blue into one int, so opaque red becomes
        // 0xffff0000.
        this(color.getRGB());
    }
    
    public FixedColorSpace(I_DataObjectInitializer initializer)
        throws Exception
    {
        // The color field keeps Java's default 0 unless the initializer sets it through
        // setPropertyValue with the color definition.
        initializer.setPropertyValues(this);
    }
    
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0,properties,null,null);
    }
    
    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter)
        throws PropertyNotFoundException
    {
        if (propertyDefinition == colorProperty)
            propertyValueSetter.setInt(color);
        else
            throw new PropertyNotFoundException(propertyDefinition);
    }
    
    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (propertyDefinition == colorProperty)
            color = propertyValueGetter.getInt();
        else
            throw new PropertyNotFoundException(propertyDefinition);
    }
    
    @Override
    public final int getObjectColor(ViewProjection viewProjection, int x, int y, OPoint3D intersection)
    {
        // The intersection argument is never read here, so a null point, as FixedDistance passes,
        // is accepted.
        return color;
    }
}
