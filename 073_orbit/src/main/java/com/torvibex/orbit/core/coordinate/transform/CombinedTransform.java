/*
 * Composes a sequence of coordinate transforms into one transform. Forward mapping runs the held
 * transforms in array order, and inverse mapping runs their inverses in reverse order. In both
 * directions each step feeds its output to the next step through one shared output coordinate.
 * combine2 and combine3 build such chains and drop null arguments.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class CombinedTransform implements CoordinateTransform
{
/**
 * Sole data-object property, holding the transform array. The getter and setter match it by
 * identity, so callers must pass this same definition instance.
 */
private static final DataPropertyDefinition transformProperty = new DataPropertyDefinition(
"Transform","t",CoordinateTransform.class.getName(),true);
private static final DataPropertyDefinition [] transformProperties = new DataPropertyDefinition [] {
transformProperty};
/**
 * Array order is the order steps run in forward mapping. newDataObject starts it as null and
 * relies on the initializer to fill it.
 */
private CoordinateTransform [] transforms;

public CombinedTransform(CoordinateTransform [] transforms)
  {
  this.transforms = transforms;
  }
public static I_DataObject newDataObject(I_DataObjectInitializer init)
  {
  return init.setPropertyValues(new CombinedTransform(null));
  }
public final DataPropertyDefinitionList getPropertyDefinitions()
  {
  return new DataPropertyDefinitionList(0,transformProperties,null,null);
  }
public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value)
      throws PropertyNotFoundException
  {
  if(property==transformProperty)value.setObjects(transforms);else throw new PropertyNotFoundException(property);
  }
public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value)
      throws PropertyNotFoundException,InvalidPropertyValueException
  {
  // Rebuilds the array from the value's objects as a CoordinateTransform array sized by the
  // value's count.
  if(property==transformProperty)transforms=Types.getTypedArray(value.getObjects(),
          new CoordinateTransform [value.getCount()]);else throw new PropertyNotFoundException(property);
  }
public final CoordinateTransform [] getTransforms()
  {
  return transforms;
  }
public final boolean isLinear()
  {
  // The chain is linear only when every step is linear, and an empty chain counts as linear.
  for(CoordinateTransform transform:transforms) if(!transform.isLinear())return false;
  return true;
  }
private Coordinate chainTransform(Coordinate coord,Coordinate out) throws TransformException
  {
  for(int i=0;i<transforms.length;i++) {
    CoordinateTransform transform=transforms[i];
    // After the first step, each transform reads from and writes to the same out object, so every
    // step must accept one object as both input and output.
    transform.transformTo(coord,out);
    coord=out;
    }
  // With no transforms the loop never runs, and out is returned without coord being read.
  return out;
  }
public final Coordinate transformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return chainTransform(coord,out);
  }
public final Coord3dDouble transform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)chainTransform(coord,new Coord3dDouble(0,0,0));
  }
private Coordinate chainInverseTransform(Coordinate coord,Coordinate out) throws TransformException
  {
  for(int i=0;i<transforms.length;i++) {
    // Walks backwards so the inverses undo the chain: for [A,B], forward mapping yields B(A(x))
    // and inverse mapping yields the inverse of A applied to the inverse of B applied to y.
    CoordinateTransform transform=transforms[transforms.length-1-i];
    transform.inverseTransformTo(coord,out);
    coord=out;
    }
  return out;
  }
public final Coordinate inverseTransformTo(Coordinate coord,Coordinate out) throws TransformException
  {
  return chainInverseTransform(coord,out);
  }
public final Coord3dDouble inverseTransform(Coordinate coord) throws TransformException
  {
  return (Coord3dDouble)chainInverseTransform(coord,new Coord3dDouble(0,0,0));
  }
public final String toString()
  {
  // Produces, for example, [CombinedTransform:transforms(2)=a,b], with each element printed by its
  // own toString.
  StringBuffer buffer=new StringBuffer();
  buffer.append("[CombinedTransform:");
  buffer.append("transforms(");
  buffer.append(transforms.length);
  buffer.append(")=");
  for(int i=0;i<transforms.length;i++) {
    if(i>0)buffer.append(",");
    buffer.append(transforms[i]);
    }
  buffer.append("]");
  return buffer.toString();
  }

public static CoordinateTransform combine2(CoordinateTransform t1,CoordinateTransform t2)
  {
  // A null argument means no transform, so the other argument is returned as is, and two nulls
  // give null.
  if(t1==null)return t2;
  if(t2==null)return t1;
  return new CombinedTransform(new CoordinateTransform [] { t1,t2 });
  }

public static CoordinateTransform combine3(CoordinateTransform t1,CoordinateTransform t2,CoordinateTransform t3)
  {
  // Any null argument is folded away through combine2. For example, t1=null, t2=A, t3=B gives a
  // chain of A then B, and only A being non-null gives A itself.
  if(t1==null||t2==null||t3==null)return combine2(combine2(t1,t2),t3);
  return new CombinedTransform(new CoordinateTransform [] { t1,t2,t3 });
  }
}
