/*
 * Identity coordinate transform: forward and inverse mapping both copy the input's x, y and z into
 * the output unchanged. It has no data-object properties, so reading or writing any property
 * throws PropertyNotFoundException, and it reports itself as linear.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class NullTransform implements CoordinateTransform
{
/**
 * An empty definition array shared by all instances, since there is nothing to configure.
 */
private static final DataPropertyDefinition [] noProperties = new DataPropertyDefinition [0];

public static I_DataObject newDataObject(I_DataObjectInitializer init)
  {
  return init.setPropertyValues(new NullTransform());
  }
public final DataPropertyDefinitionList getPropertyDefinitions()
  {
  return new DataPropertyDefinitionList(0,noProperties,null,null);
  }
public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value)
      throws PropertyNotFoundException
  {
  // No property exists, so every request fails whatever definition is passed.
  throw new PropertyNotFoundException(property);
  }
public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value)
      throws PropertyNotFoundException, InvalidPropertyValueException
  {
  throw new PropertyNotFoundException(property);
  }
public final boolean isLinear()
  {
  return true;
  }
private static Coordinate copyCoordinate(Coordinate coord,Coordinate out) throws TransformException
  {
  // Copies only x, y and z. When coord and out are the same object, the copy leaves it unchanged.
  out.setX(coord.getX());
  out.setY(coord.getY());
  out.setZ(coord.getZ());
  return out;
  }
public final Coordinate transformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return copyCoordinate(coord,out);
  }
public final Coord3dDouble transform(Coordinate coord) throws TransformException
  {
  // Example: input (1,2,3) yields a new Coord3dDouble (1,2,3) separate from the input object.
  return (Coord3dDouble)copyCoordinate(coord,new Coord3dDouble(0,0,0));
  }
private static Coordinate copyInverseCoordinate(Coordinate coord,Coordinate out) throws TransformException
  {
  // Same copy as the forward direction, because the identity mapping is its own inverse.
  out.setX(coord.getX());
  out.setY(coord.getY());
  out.setZ(coord.getZ());
  return out;
  }
public final Coordinate inverseTransformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return copyInverseCoordinate(coord,out);
  }
public final Coord3dDouble inverseTransform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)copyInverseCoordinate(coord,new Coord3dDouble(0,0,0));
  }
}
