/*
 * Adapts a Transform3D to the coordinate transform contract. Forward mapping goes to the wrapped
 * transform, and inverse mapping goes to its inverse, which is created on first use and then
 * reused. The transform's elements are exposed as a single double-array property. Replacing them
 * through setPropertyValue rebuilds the transform and discards the cached inverse.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class CoordinateTransform3D implements CoordinateTransform
{
private static final DataPropertyDefinition parameterProperty=new DataPropertyDefinition(
"Parameter","p","7",true);
private static final DataPropertyDefinition [] parameterProperties=new DataPropertyDefinition []
  { parameterProperty };
private Transform3D transform;
/**
 * Stays null until inverseTransformTo first needs it, and is kept in step with transform by being
 * reset whenever transform is replaced.
 */
private Transform3D cachedInverse;

public CoordinateTransform3D(Transform3D transform)
  {
  this.transform=transform;
  this.cachedInverse=null;
  }
public static I_DataObject newDataObject(I_DataObjectInitializer init)
  {
  return init.setPropertyValues(new CoordinateTransform3D(null));
  }
public final DataPropertyDefinitionList getPropertyDefinitions()
  {
  return new DataPropertyDefinitionList(0,parameterProperties,null,null);
  }
public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value)
      throws PropertyNotFoundException
  {
  // Exports the elements of the current transform as doubles, the same form setPropertyValue reads
  // back.
  if(property==parameterProperty)value.setDoubles(transform.getElements());
  else throw new PropertyNotFoundException(property);
  }
public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value)
      throws PropertyNotFoundException,InvalidPropertyValueException
  {
  if(property==parameterProperty) {
    double [] elements=value.getDoubles();
    transform=Transform3D.createWithElements(elements);
    // Without this reset, inverse calls would keep using the inverse of the previous transform.
    cachedInverse=null;
    }
  else throw new PropertyNotFoundException(property);
  }
public final boolean isLinear()
  {
  // Reports linear whatever elements the wrapped transform holds.
  return true;
  }
public final Coordinate transformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  transform.transformCoordinate(coord,out);
  return out;
  }
public final Coord3dDouble transform(Coordinate coord) throws TransformException
  {
  // The result is the new Coord3dDouble passed in as the output.
  return (Coord3dDouble)transformTo(coord,new Coord3dDouble(0,0,0));
  }
public final Coordinate inverseTransformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  // The inverse is computed lazily, so a transform used only forward never builds one.
  if(cachedInverse==null)cachedInverse=transform.createInverse();
  cachedInverse.transformCoordinate(coord,out);
  return out;
  }
public final Coord3dDouble inverseTransform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)inverseTransformTo(coord,new Coord3dDouble(0,0,0));
  }
public final String toString()
  {
  return "[CoordinateTransform3D:transform="+transform+"]";
  }
}
