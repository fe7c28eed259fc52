/*
 * Carries the AttributeStatistics produced by GetAttributeStatisticsOperation as a single data
 * property. The result can be read back through getPropertyValue or rebuilt through
 * setPropertyValue and the initializer constructor. getStatistics returns whatever object the last
 * constructor or setter stored.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetAttributeStatisticsResult implements DataSetOperationResult
{
    /**
     * The type string is the AttributeStatistics class name, and the descriptor is matched by
     * reference in both accessors.
     */
    private static final DataPropertyDefinition statisticsProperty = new DataPropertyDefinition("Statistics", "s",
            AttributeStatistics.class.getName(), false);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            statisticsProperty};

    private AttributeStatistics statistics;

    public GetAttributeStatisticsResult(AttributeStatistics statistics)
    {
        this.statistics = statistics;
    }

    /**
     * Stores nothing itself; statistics stays null unless the initializer supplies it.
     */
    public GetAttributeStatisticsResult(I_DataObjectInitializer dataObjectInitializer) throws Exception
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
        // Any descriptor other than the one static instance throws PropertyNotFoundException.
        if(dataPropertyDefinition == statisticsProperty)
            propertyValueSetter.setObject(statistics);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // The cast throws ClassCastException if the getter yields an object of another type.
        if(dataPropertyDefinition == statisticsProperty)
            statistics = (AttributeStatistics)propertyValueGetter.getObject();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public AttributeStatistics getStatistics()
    {
        return statistics;
    }
}
