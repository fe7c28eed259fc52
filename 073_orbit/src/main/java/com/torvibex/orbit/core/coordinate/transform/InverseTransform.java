/*
 * Presents another coordinate transform with its directions swapped. Forward calls go to the
 * wrapped transform's inverse mapping, and inverse calls go to its forward mapping. The wrapped
 * transform is the only data-object property and is set as a single object.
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

public final class InverseTransform implements CoordinateTransform
{
private static final DataPropertyDefinition transformProperty = new DataPropertyDefinition(
"Transform","t",CoordinateTransform.class.getName(),false);
private static final DataPropertyDefinition [] transformProperties = new DataPropertyDefinition [] { transformProperty };
/**
 * Null after newDataObject until the initializer sets the property. Every mapping call and
 * isLinear dereference it.
 */
private CoordinateTransform transform;

public InverseTransform(CoordinateTransform transform)
  {
  this.transform=transform;
  }
public static I_DataObject newDataObject(I_DataObjectInitializer init)
  {
  return init.setPropertyValues(new InverseTransform(null));
  }
public final DataPropertyDefinitionList getPropertyDefinitions()
  {
  return new DataPropertyDefinitionList(0,transformProperties,null,null);
  }
public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value)
      throws PropertyNotFoundException
  {
  if(property==transformProperty)value.setObject(transform);else throw new PropertyNotFoundException(property);
  }
public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value)
      throws PropertyNotFoundException,InvalidPropertyValueException
  {
  // The stored object is cast to CoordinateTransform, so a value of another type fails here with a
  // ClassCastException.
  if(property==transformProperty)transform=(CoordinateTransform)value.getObject();
  else throw new PropertyNotFoundException(property);
  }
public final CoordinateTransform getTransform()
  {
  return transform;
  }
public final boolean isLinear()
  {
  // Delegated as is, since the inverse of a linear mapping is also linear.
  return transform.isLinear();
  }
private Coordinate applyInverse(Coordinate coord,Coordinate out) throws TransformException
  {
  // Example: when wrapping a CoordinateTransform3D T, transform(x) returns T's inverse applied to
  // x and reuses the inverse that T caches.
  transform.inverseTransformTo(coord,out);
  return out;
  }
public final Coordinate transformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return applyInverse(coord,out);
  }
public final Coord3dDouble transform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)applyInverse(coord,new Coord3dDouble(0,0,0));
  }
private Coordinate applyForward(Coordinate coord,Coordinate out) throws TransformException
  {
  // The inverse of the inverse is the original mapping, so inverse calls run the wrapped transform
  // forward.
  transform.transformTo(coord,out);
  return out;
  }
public final Coordinate inverseTransformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return applyForward(coord,out);
  }
public final Coord3dDouble inverseTransform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)applyForward(coord,new Coord3dDouble(0,0,0));
  }
public final String toString()
  {
  // Prints as [InverseTransform:...] with the wrapped transform's own text inside.
  return "[InverseTransform:"+transform+"]";
  }
}
