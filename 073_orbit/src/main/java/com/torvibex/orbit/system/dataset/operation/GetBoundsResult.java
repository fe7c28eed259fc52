/*
 * Carries a CRS string and an array of 2D coordinates for the bounds as two data properties; it is
 * the result type of GetBoundsOperation. The coordinates go out through setObjects and come back
 * as a generic object array, which setPropertyValue converts to a Coord2dDouble array. getCRS and
 * getBounds return the stored references unchanged.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetBoundsResult implements DataSetOperationResult
{
    private static final DataPropertyDefinition crsProperty = new DataPropertyDefinition("CRS", "c",
            "9", false);

    /**
     * Typed by the Coord2dDouble class name and flagged true for its array value.
     */
    private static final DataPropertyDefinition boundsProperty = new DataPropertyDefinition("Bounds", "b",
            Coord2dDouble.class.getName(),
            true);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            crsProperty,
            boundsProperty};

    private String crs;
    private Coord2dDouble[] bounds;

    public GetBoundsResult(String crs, Coord2dDouble[] bounds)
    {
        this.crs = crs;
        this.bounds = bounds;
    }

    /**
     * Both fields stay null unless the initializer supplies them.
     */
    public GetBoundsResult(I_DataObjectInitializer dataObjectInitializer) throws Exception
    {
        dataObjectInitializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null,
                null);
    }

    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
    {
        // The bounds go out through setObjects, and any other descriptor throws
        // PropertyNotFoundException.
        if(dataPropertyDefinition == crsProperty)
            propertyValueSetter.setString(crs);
        else if(dataPropertyDefinition == boundsProperty)
            propertyValueSetter.setObjects(bounds);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if(dataPropertyDefinition == crsProperty)
            crs = propertyValueGetter.getString();
        else if(dataPropertyDefinition == boundsProperty)
            bounds = Types.getTypedArray(propertyValueGetter.getObjects(),
                    new Coord2dDouble[propertyValueGetter.getCount()]);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public String getCRS()
    {
        return crs;
    }

    public Coord2dDouble[] getBounds()
    {
        // Returns the stored array directly, so a caller's changes to it reach this object.
        return bounds;
    }
}
