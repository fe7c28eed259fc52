package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Abstract 2D or 3D coordinate or vertex, with optional extended attributes.
 * NOTE: The coordinate is mutable.
 *
 */
public abstract class Coordinate implements I_DataObject
 {

 /**
  * The base class declares no serialized properties, so a subclass with properties must supply its
  * own definitions.
  */
 private static final DataPropertyDefinition[] propertyDefinitions = 
       new DataPropertyDefinition[]{};
  
 // **** DE-SERIALIZATION ****
 
 /**
  * Returns the static property definitions of the coordinate.
  */
 public DataPropertyDefinitionList getPropertyDefinitions()
  { return new DataPropertyDefinitionList(0,propertyDefinitions,null,null); }

 /**
  * Since the base declares no properties, every definition reaching it is unknown and throws.
  */
 public void getPropertyValue(DataPropertyDefinition p, I_PropertyValueSetter v) throws PropertyNotFoundException
  { throw new PropertyNotFoundException(p); }

 public void setPropertyValue(DataPropertyDefinition p, I_PropertyValueGetter v) throws PropertyNotFoundException, InvalidPropertyValueException
  { throw new PropertyNotFoundException(p); }
 
 // **** PROPERTIES ****
 
 /**
  * Returns or change X position.
  */
 public abstract double getX();
 /**
  * Subclasses decide what each setter does; the base only fixes the accessor names that copyTo,
  * copyFrom and CoordinateModel.convert call.
  */
 public abstract void setX(double x);
 /**
  * Returns or change Y position.
  */
 public abstract double getY();
 public abstract void setY(double y);
 
 /**
  * Returns or change Z position (0.0 if not existing).
  */
 public abstract double getZ();
 /**
  * getZ reads 0.0 when there is no Z, so a round trip through a 2D coordinate turns any Z into
  * 0.0.
  */
 public abstract void setZ(double z);
 
 /**
  * Returns or change M measure (0.0 if not existing).
  */
 public abstract double getM();
 public abstract void setM(double m);
 
 /**
  * Returns or change texture coordinate U (0.0 if not existing).
  */
 public double getU()
  { return 0.0; }
 /**
  * By default the value is dropped, so getU keeps returning 0.0 on classes without U.
  */
 public void setU(double u)
  { }
 
 /**
  * Returns or change texture coordinate V (0.0 if not existing).
  */
 public double getV()
  { return 0.0; }
 public void setV(double v)
  { }

 /**
  * Returns or change ARGB color with one byte ranging from 0-255 per component (0.0 if not existing).
  */
 public double getC()
  { return 0.0; }
 /**
  * Like U and V, C is ignored unless a subclass overrides both accessors.
  */
 public void setC(double c)
  { }
 
 /**
  * Returns or change NX normal vector (0.0 if not existing).
  */
 public double getNX()
  { return 0.0; }
 public void setNX(double nx)
  { }
 /**
  * Returns or change NY normal vector (0.0 if not existing).
  */
 public double getNY()
  { return 0.0; }
 public void setNY(double ny)
  { }
 /**
  * Returns or change NZ normal vector (0.0 if not existing).
  */
 public double getNZ()
  { return 0.0; }
 public void setNZ(double nz)
  { }
  
 /**
  * Returns the names of components (X, Y, Z, M, ...).
  */
 public abstract String[] getComponentNames();
   
 /**
  * Gets a component value identified by its name.
  * @param name    Name of component (see getComponentNames for available names)
  */
 public abstract Double getComponent(String name);
  
 /**
  * Sets a component value identified by its name.
  * The Z or M component cannot be set if they are not available in the current coordinate model.
  * @param name    Name of component (see getComponentNames for available names)
  * @param value   New value
  */
 public abstract void setComponent(String name, Double value);
 
 // **** COMPARISON ****
 
 /**
  * Returns true if all components of this and other coordinates are 
  * exactly equal.
  */
 public abstract boolean isEqual(Coordinate other);
 
 /**
  * Returns true if X and Y components of coordinate are
  * exactly equal.
  */
 public abstract boolean isEqual2D(Coordinate other);
 
 /**
  * Returns true if all components of other coordinate
  * are exactly equal (X, Y and possible Z).
  * Does not check the equality of M or other attribute!
  */
 public abstract boolean isEqual3D(Coordinate other);
 
 /**
  * Returns true if X and Y components of coordinate are
  * near equal within tolerance.
  */
 public abstract boolean isNear2D(Coordinate other,double tolerance);
  
 /**
  * Returns true if XYZ components of coordinate are
  * near equal within tolerance.
  */
 public abstract boolean isNear3D(Coordinate other,double tolerance);
 
 /**
  * Returns a copy of this coordinate.
  */
 public abstract Coordinate copy();
 
 /**
  * Copies the content of this coordinate into the other one.
  * @param other Other coordinate
  */
 public void copyTo(Coordinate other)
  {
  // Going through the accessors lets any two subclasses exchange values; components missing on
  // either side read 0.0 or are ignored.
  other.setX(getX()); other.setY(getY());
  other.setZ(getZ()); other.setM(getM());
  other.setU(getU()); other.setV(getV());
  other.setC(getC());
  // TODO other.nx ...
  }
 
 /**
  * Copies the content of the other coordinate into this one.
  * @param other Other coordinate
  */
 public void copyFrom(Coordinate other)
  {
  // This mirrors copyTo: the same components, read from other and written into this.
  setX(other.getX()); setY(other.getY());
  setZ(other.getZ()); setM(other.getM());
  setU(other.getU()); setV(other.getV());
  setC(other.getC());
  // TODO other.nx ...
  }
 
 /**
  * Returns the size of the coordinate in bytes.
  */
 public abstract long getByteSize();
 
 }
