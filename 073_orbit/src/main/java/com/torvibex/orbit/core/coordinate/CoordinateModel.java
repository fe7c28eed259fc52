package com.torvibex.orbit.core.coordinate;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Describes the coordinate model (2D, 3D, etc).
 * CoordinateModel objects are immutable.
 */
public final class CoordinateModel implements I_DataObject
 {
 
 /**
  * getInstanceWithComponents returns only these four objects. De-serialized models are separate
  * objects, so compare models with same(), not ==.
  */
 public static final CoordinateModel CM_2D  = new CoordinateModel(false,false);
 public static final CoordinateModel CM_2DM = new CoordinateModel(false,true);
 public static final CoordinateModel CM_3D  = new CoordinateModel(true,false);
 public static final CoordinateModel CM_3DM = new CoordinateModel(true,true);

 /**
  * Matched by identity in getPropertyValue and setPropertyValue.
  */
 private static final DataPropertyDefinition classNameDefinition = 
       new DataPropertyDefinition("CoordinateClassName","n","9",false);
 private static final DataPropertyDefinition[] propertyDefinitions = 
       new DataPropertyDefinition[]{classNameDefinition};
 
 /**
  * Gets an instance from the available components.
  * @param hasZComponent   True if the model has a Z component
  * @param hasMComponent   True if the model has a M component
  */
 public static CoordinateModel getInstanceWithComponents(boolean hasZComponent, boolean hasMComponent)
  {
  // Instance
  if (hasZComponent && hasMComponent)
   return CM_3DM;
  else if (hasZComponent)
   return CM_3D;
  else if (hasMComponent)
   return CM_2DM;
  else
   return CM_2D;
  }
 
 /**
  * Gets an instance from a model name.
  * @param className   Full java class name for Coordinate
  */
 public static CoordinateModel getInstanceForClass(String className)
  {
  // We test assuming good name
  boolean hasZComponent = Strings.indexOf(className,"3d") >= 0;
  // The name is only scanned for markers: "3d" anywhere gives Z and a trailing "M" gives M. For
  // example "...ext3d.Coord3dDoubleM" gives CM_3DM and "...ext2d.Coord2dDouble" gives CM_2D.
  boolean hasMComponent = Strings.endsWith(className,"M");
  return getInstanceWithComponents(hasZComponent,hasMComponent);
  }
  
 /**
  * Gets an instance from an example coordinate.
  * @param coordinate   Example coordinate
  */
 public static CoordinateModel getInstanceForCoordinate(Coordinate coordinate)
  {
  // A component counts as present when getComponent returns a non-null value for its name.
  boolean hasZComponent = coordinate.getComponent("z") != null;
  boolean hasMComponent = coordinate.getComponent("m") != null;
  return getInstanceWithComponents(hasZComponent,hasMComponent);
  }
 
  
 /**
  * Create a coordinate of the passed model.
  * 
  * @param hasZ
  * @param hasM
  * @return
  */
 public static Coordinate createCoordinate(boolean hasZ, boolean hasM)
  {
  // Every branch assigns, so the result is never null and all its components start at zero.
  Coordinate coord = null;
  // 3D/M
  if (hasZ && hasM)
   coord = new Coord3dDoubleM(0,0,0,0);
  else if (hasZ)
   coord = new Coord3dDouble(0,0,0);  
  else if (hasM)
   coord = new Coord2dDoubleM(0,0,0);  
  else
   coord = new Coord2dDouble(0,0);  
  return coord;
  }
 
 // **** MODEL ****
 
 /**
  * Flag indicating that the coordinate has a Z component.
  */
 private boolean hasZComponent;
 /**
  * Flag indicating that the coordinate has a M component.
  */
 private boolean hasMComponent;
 
 /**
  * Coordinate template. This will contain as much attributes as possible, so
  * that we can get some information about the model.
  */
 private Coordinate template;
 
 /**
  * List of component names (getComponentNames from template).
  */
 private String[] componentNames;
 
 /**
  * Creates an instance from attributes (deserialization or a template copy).
  */
 private CoordinateModel(boolean hasZComponent, boolean hasMComponent)
  {
  this.hasZComponent = hasZComponent;
  this.hasMComponent = hasMComponent;
  // The template fixes the concrete class, and componentNames comes from it, so counts and indexes
  // follow that class's component order.
  this.template = createCoordinate(hasZComponent,hasMComponent);
  this.componentNames = template.getComponentNames();
  }

 // **** DE-SERIALIZATION ****
 
 /**
  * Static constructor needed for de-serialization.
  */
 public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
  { return initializer.setPropertyValues(new CoordinateModel(false,false)); }
 
 public final DataPropertyDefinitionList getPropertyDefinitions()
  { return new DataPropertyDefinitionList(0,propertyDefinitions,null,null); }

 /**
  * The written name has to keep the "3d" and trailing "M" markers after
  * Classes.getLegacyClassName, because setPropertyValue rebuilds the model from them alone.
  */
 public final void getPropertyValue(DataPropertyDefinition p, I_PropertyValueSetter v) throws PropertyNotFoundException
  {
  // Class name
  if (p==classNameDefinition)
   { v.setString(Classes.getLegacyClassName(getCoordinateClassName())); return; }
  // Error
  throw new PropertyNotFoundException(p);
  }

 public final void setPropertyValue(DataPropertyDefinition p, I_PropertyValueGetter v) throws PropertyNotFoundException, InvalidPropertyValueException
  {
  // Class name
  if (p==classNameDefinition)
   {
   // The template is shared with one of the four constants. This class hands out only copies of
   // it, so it is never changed through a model.
   String cname = Classes.checkClassName(v.getString());
   CoordinateModel cm = getInstanceForClass(cname);
   // Simulate final modifications...
   this.hasZComponent = cm.hasZComponent;
   this.hasMComponent = cm.hasMComponent;
   this.template = cm.template;
   this.componentNames = cm.componentNames;
   return;
   }
  // Error
  throw new PropertyNotFoundException(p);
  }
 
 // **** PROPERTIES ****

 /**
  * Returns the model name (full Java class name of Coordinate object).
  */
 public final String getCoordinateClassName()
  {
  // 3D/M
  if (hasZComponent && hasMComponent)
   return "com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM";
  else if (hasZComponent)
   return "com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble";
  else if (hasMComponent)
   return "com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM";
  else
   return "com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble";
  }
 
 /**
  * Returns the short model name (2D, 2DM, 3D or 3DM).
  */
 public final String getCoordinateName()
  {
  // 3D/M
  if (hasZComponent && hasMComponent)
   return "3DM";
  else if (hasZComponent)
   return "3D";
  else if (hasMComponent)
   return "2DM";
  else
   return "2D";
  }
  
 /**
  * Returns the component count from the coordinate, including X and Y (e.g. 3 for XYM).
  */
 public final int getComponentCount()
  { return componentNames.length; }
 
 /**
  * Returns the component name at an index from the coordinate, including X and Y (e.g. "m" for XYM).
  */
 public final String getComponentName(int n)
  { return componentNames[n]; }
 
 /**
  * Returns the component index from the coordinate, including X and Y (e.g. 2 for "m" in XYM).
  */
 public final int getComponentIndex(String name)
  {
  // Names are compared ignoring case; -1 means absent. For an XYM model, "M" gives index 2.
  for(int n=0;n<componentNames.length;n++)
   if (Strings.equalsIgnoreCase(componentNames[n],name))
    return n;
  return -1;
  }
 
 /**
  * Returns true if the coordinate has a specific component (e.g. "m" for XYM).
  */
 public final boolean hasComponent(String name)
  {
  if (getComponentIndex(name)>=0)
   return true;
  else
   return false;
  }
  
 /**
  * Returns true if the coordinate model contains the 3rd dimension (Z).
  */
 public final boolean hasComponentZ()
  { return hasZComponent; }
  
 /**
  * Returns true if the coordinate model contains an additional measure or attribute (M).
  */
 public final boolean hasComponentM()
  { return hasMComponent; }
  
 /**
  * Returns true if the coordinate has a Z component.
  */
 public static boolean hasZ(Coordinate coordinate)
  {
  // A null coordinate has neither Z nor M.
  if (coordinate==null)
   return false;
  else if (coordinate.getComponent("z") != null)
   return true;
  else
   return false;
  }
  
 /**
  * Returns true if the coordinate has a M component.
  */
 public static boolean hasM(Coordinate coordinate)
  {
  if (coordinate==null)
   return false;
  else if (coordinate.getComponent("m") != null)
   return true;
  else
   return false;
  }

 // **** COORDINATE CONVERSION ****
 
 /**
  * Creates a coordinate of the current model.
  */
 public final Coordinate create()
  { return template.copy(); }

 /**
  * Creates a 2D position in the current model.
  */
 public final Coordinate createXY(double x, double y)
  { 
  // Works on a copy, so the shared template keeps its zero values.
  Coordinate c = template.copy();
  c.setX(x); c.setY(y); 
  return c;
  }
 
 /**
  * Creates a 3D position in the current model.
  */
 public final Coordinate createXYZ(double x, double y, double z)
  { 
  Coordinate c = template.copy();
  c.setX(x); c.setY(y); c.setZ(z);
  return c; 
  }
 
 /**
  * Creates a 3D position with measure in the current model.
  */
 public final Coordinate createXYZM(double x, double y, double z, double m)
  { 
  Coordinate c = template.copy();
  c.setX(x); c.setY(y); c.setZ(z); c.setM(m);
  return c; 
  }
 
 /**
  * Creates a coordinate of the current model, from a coordinate of another type.
  * Creates a new coordinate even if the current model matches the argument.
  */
 public final Coordinate convert(Coordinate c)
  { 
  Coordinate c2;
  c2 = template.copy();
  // Only X, Y, Z and M are carried over; U, V, C and normals of the source are lost. A source
  // without Z or M reads 0.0, so XY (1,2) converted to 3DM gives (1,2,0,0).
  c2.setX(c.getX()); c2.setY(c.getY()); c2.setZ(c.getZ()); c2.setM(c.getM());
  return c2;
  }
 
 /**
  * Creates a coordinate list of the current model, from a coordinate list of another type.
  * Always creates a new list with new coordinates.
  */
 public final Coordinate[] convertList(Coordinate[] cs, int count)
  { 
  // Only the first count entries are converted. A count larger than cs.length throws
  // ArrayIndexOutOfBoundsException.
  Coordinate[] cs2 = new Coordinate[count];
  for(int i=0;i<count;i++)
   cs2[i] = convert(cs[i]);
  return cs2;
  }
 
 // **** COMPARISON ****
 
 /**
  * Returns true if the coordinate is valid w.r.t. the current model.
  */
 public final boolean valid(Coordinate coordinate)
  {
  // 3D
  if (hasZ(coordinate) != hasZComponent)
   return false;
  // M
  if (hasM(coordinate) != hasMComponent)
   return false;
  // OK
  return true;
  }

 /**
  * Exception if the coordinate is not valid w.r.t. the current model.
  */
 public final void check(Coordinate coordinate) throws IllegalArgumentException
  {
  // hasZ and hasM treat null as having neither, so a null coordinate passes only in a 2D model.
  if (!valid(coordinate))
   throw new IllegalArgumentException("CoordinateModel : Coordinate "+coordinate+" is not valid in model "+getCoordinateClassName());
  }
 
 /**
  * Returns true if the model is identical to the passed model. 
  * 
  * @param cm
  * @return
  */
 public final boolean same(CoordinateModel cm)
  {
  // Only the Z and M flags are compared, so a de-serialized model matches its constant.
  if (cm == null)
   return false;
  if (cm.hasZComponent != this.hasZComponent)
   return false;
  if (cm.hasMComponent != this.hasMComponent)
   return false;
  return true;
  }
  
 // **** STRING ****
 
 @Override
 public final String toString()
  { return "[CoordinateModel:class='"+getCoordinateClassName()+"]"; }

 }
