/*
 * Holds the per-data-set WFS settings: the data set name, an abstract and an optional maximum
 * request area. Values pass in and out through the data-object property interface, where each
 * definition is matched by reference against the static instances. allowsBounds uses the area
 * limit to accept or reject a requested bounding box.
 */
package com.torvibex.orbitx.ogc_wfs.config;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public class DataSetConfiguration implements I_DataObject
{
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "ds", "9", false);
    private static final DataPropertyDefinition abstractProperty = new DataPropertyDefinition("Abstract", "a", "9", false);
    private static final DataPropertyDefinition maxAreaProperty = new DataPropertyDefinition("MaximumArea", "bbx", "7", false);

    /**
     * The same definition objects are handed to getPropertyDefinitions and compared with == in the
     * accessors, so a property must be both listed here and matched below.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]
    {
        DataSetConfiguration.dataSetNameProperty,
        DataSetConfiguration.abstractProperty,
        DataSetConfiguration.maxAreaProperty
    };

    public String dataSetName;

    public String abstractText;

    /**
     * Null means no area limit.
     */
    public Double maxArea;

    public DataSetConfiguration(I_DataObjectInitializer initializer) throws Exception
    {
        initializer.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(
                0,
                DataSetConfiguration.propertyDefinitions,
                null,
                null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValue) throws PropertyNotFoundException
    {
        if (definition == DataSetConfiguration.dataSetNameProperty)
        {
            propertyValue.setString(this.dataSetName);
            return;
        }
        if (definition == DataSetConfiguration.abstractProperty)
        {
            propertyValue.setString(this.abstractText);
            return;
        }
        if (definition == DataSetConfiguration.maxAreaProperty)
        {
            propertyValue.setDouble(this.maxArea);
            return;
        }

        // Any definition not in the list is rejected rather than ignored.
        throw new PropertyNotFoundException(definition);
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValue) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (definition == DataSetConfiguration.dataSetNameProperty)
        {
            this.dataSetName = propertyValue.getString();
            return;
        }
        if (definition == DataSetConfiguration.abstractProperty)
        {
            this.abstractText = propertyValue.getString();
            return;
        }
        if (definition == DataSetConfiguration.maxAreaProperty)
        {
            // A null stored value keeps maxArea null, which turns the area check off.
            this.maxArea = propertyValue.isNull() ? null : Double.valueOf(propertyValue.getDouble());
            return;
        }

        throw new PropertyNotFoundException(definition);
    }

    public String getAbstract()
    {
        return this.abstractText;
    }

    /**
     * Area is width times height of the bounds; with maxArea 100, a 10 by 20 box gives 200 > 100,
     * so it is rejected and logged, while a 5 by 20 box gives 100 and passes because the limit is
     * inclusive.
     */
    public boolean allowsBounds(SpatialBounds bounds)
    {
        // The limit check comes first, so with no limit even null or invalid bounds are allowed.
        if (this.maxArea == null) return true;
        if (bounds == null) return false;
        if (bounds.isInvalid()) return false;

        double area = bounds.getSizeX()*bounds.getSizeY();

        boolean allowed = area <= this.maxArea;

        if (allowed == false)
        {
            Message.printError("DataSetConfiguration", "Bounds are too large : "+area+" > "+this.maxArea);
        }

        return allowed;
    }
}
