/*
 * Holds the coordinate found by FindClosestCoordinateOperation, or null when no candidate passed
 * its filters. It exposes that coordinate as the single property "Coordinate", so the result can
 * be read and rebuilt through the data-object property interface.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class FindClosestCoordinateResult
    implements DataSetOperationResult
{

  private static final DataPropertyDefinition coordinateProperty =
      new DataPropertyDefinition("Coordinate", "c", Coordinate.class.getName(), false);

  private static final DataPropertyDefinition[] propertyDefinitions =
      new DataPropertyDefinition[]
          {
              coordinateProperty,
          };

  /**
   * null means the search found nothing. getCoordinate returns the field unchanged.
   */
  private Coordinate coordinate;

  public FindClosestCoordinateResult(Coordinate coordinate)
  {
    this.coordinate = coordinate;
  }

  /**
   * coordinate stays null until the initializer sets the property.
   */
  public FindClosestCoordinateResult(I_DataObjectInitializer initializer) throws Exception
  {
    initializer.setPropertyValues(this);
  }

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  public final void getPropertyValue(
      DataPropertyDefinition definition, I_PropertyValueSetter setter)
      throws PropertyNotFoundException
  {
    // Identity match on the one definition. Any other definition raises PropertyNotFoundException.
    if (definition == coordinateProperty)
    {
      setter.setObject(this.coordinate);
    }
    else
    {
      throw new PropertyNotFoundException(definition);
    }
  }

  /**
   * The cast needs the getter to deliver a Coordinate or null, otherwise a ClassCastException
   * escapes.
   */
  public final void setPropertyValue(
      DataPropertyDefinition definition, I_PropertyValueGetter getter)
      throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if (definition == coordinateProperty)
    {
      this.coordinate = (Coordinate) getter.getObject();
    }
    else
    {
      throw new PropertyNotFoundException(definition);
    }
  }

  public final Coordinate getCoordinate()
  {
    return coordinate;
  }

}
