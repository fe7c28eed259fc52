/*
 * Color space that picks a color by the height of the intersection point. Heights at or below MinZ
 * take the first table entry, heights at or above MaxZ take the last, and heights between are
 * blended for a two-entry table or bucketed evenly otherwise. The three values come from the
 * constructor or from the data-object properties, each matched by definition identity.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Colors;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ZGradientColorSpace
        extends ObjectColorSpace
{
    private static final DataPropertyDefinition minZProperty = new DataPropertyDefinition("MinZ","z0","7",false);
    private static final DataPropertyDefinition maxZProperty = new DataPropertyDefinition("MaxZ","z1","7",false);
    private static final DataPropertyDefinition colorTableProperty = new DataPropertyDefinition("ColorTable","c","4",true);
    
    private static final DataPropertyDefinition[] properties = { minZProperty, maxZProperty, colorTableProperty };
    
    private double minZ;
    private double maxZ;
    private int[] colorTable;
    
    public ZGradientColorSpace(double minZ, double maxZ, int[] colorTable)
    {
        this.minZ = minZ;
        this.maxZ = maxZ;
        this.colorTable = colorTable;
    }
    
    public ZGradientColorSpace(I_DataObjectInitializer initializer)
        throws Exception
    {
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
        if (propertyDefinition == minZProperty)
            propertyValueSetter.setDouble(minZ);
        else if (propertyDefinition == maxZProperty)
            propertyValueSetter.setDouble(maxZ);
        else if (propertyDefinition == colorTableProperty)
            propertyValueSetter.setInts(colorTable);
        else
            throw new PropertyNotFoundException(propertyDefinition);
    }
    
    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (propertyDefinition == minZProperty)
            minZ = propertyValueGetter.getDouble();
        else if (propertyDefinition == maxZProperty)
            maxZ = propertyValueGetter.getDouble();
        else if (propertyDefinition == colorTableProperty)
            colorTable = propertyValueGetter.getInts();
        else
            throw new PropertyNotFoundException(propertyDefinition);
    }
    
    @Override
    public final int getObjectColor(ViewProjection viewProjection, int x, int y, OPoint3D intersection)
    {
        // Requires a non-null intersection and a color table with at least one entry, since both
        // are dereferenced without checks.
        double z = intersection.getZ();
        
        if (z <= minZ)
            return colorTable[0];
        else if (z >= maxZ)
            return colorTable[colorTable.length-1];
        
        // t is the fraction of the way from minZ to maxZ; for example, minZ 0, maxZ 100 and z 25
        // give 0.25.
        double t = (z-minZ)/(maxZ-minZ);
        if (t <= 0)
            return colorTable[0];
        else if (t >= 1.0)
            return colorTable[colorTable.length-1];
        
        // Only two-entry tables are blended; larger tables return one of their entries unchanged,
        // so the color steps between bands.
        if (colorTable.length == 2)
            return Colors.interpolate(colorTable[0],colorTable[1],t);
        
        // The range splits into as many equal bands as there are entries: with four colors and t =
        // 0.6, the index is (int)2.4 = 2. Because t stays below 1 here, the index stays below the
        // table length.
        int i = (int)(colorTable.length*t);
        return colorTable[i];
    }
}
