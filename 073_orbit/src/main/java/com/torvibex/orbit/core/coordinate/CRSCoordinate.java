package com.torvibex.orbit.core.coordinate;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import java.util.Locale;

/**
 * Coordinate object with CRS.
 */
public final class CRSCoordinate implements I_DataObject
 {

 /**
  * Property lookups compare definitions by reference, so callers must pass this exact instance.
  */
 private static final DataPropertyDefinition crsDefinition = 
       new DataPropertyDefinition("CRS","s","9",false);
 private static final DataPropertyDefinition coordinateDefinition = 
       new DataPropertyDefinition("Coordinate","c",Coordinate.class.getName(),false);
 private static final DataPropertyDefinition[] propertyDefinitions = 
       new DataPropertyDefinition[]{crsDefinition,coordinateDefinition};
 
 /**
  * Both fields stay null only when the constructor gets two nulls for de-serialization; otherwise
  * both are non-null.
  */
 private String crsCode;
 private Coordinate coordinate;
 
 /**
  * Creates a coordinate-CRS pair.
  * NOTE: If both arguments are null (de-serialization), the members are NOT initialized with data!
  * @param crsCode
  * @param coordinate
  */
 public CRSCoordinate(String crsCode, Coordinate coordinate)
  {
  // Check arguments
  if (crsCode==null && coordinate==null)
   return;
  else if (crsCode==null)
   throw new IllegalArgumentException("CRSCoordinate : The CRS is null");
  else if (coordinate==null)
   throw new IllegalArgumentException("CRSCoordinate : The coordinate is null");
  // Set atributes
  this.crsCode = crsCode;
  // The reference is kept as passed, so later changes to the mutable Coordinate by the caller show
  // up here.
  this.coordinate = coordinate;
  }
 
 /**
  * Creates a coordinate-CRS pair from a crs and a coordinate.
  * @param crs
  * @param coordinate
  */
 public static CRSCoordinate create(CRS crs, Coordinate coordinate)
  { return new CRSCoordinate(crs.getCode()+"",coordinate); }
 
 // **** DE-SERIALIZATION ****
 
 public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
  { return initializer.setPropertyValues(new CRSCoordinate((String)null,null)); }

 public final DataPropertyDefinitionList getPropertyDefinitions()
  { return new DataPropertyDefinitionList(0,propertyDefinitions,null,null); }

 /**
  * Definitions are matched by identity, not by name; any other instance throws
  * PropertyNotFoundException.
  */
 public final void getPropertyValue(DataPropertyDefinition p, I_PropertyValueSetter v) throws PropertyNotFoundException
  {
  // CRS
  if (p==crsDefinition)
   { v.setString(crsCode); return; }
  // Coordinate
  if (p==coordinateDefinition)
   { v.setObject(coordinate); return; }
  // Error
  throw new PropertyNotFoundException(p);
  }

 public final void setPropertyValue(DataPropertyDefinition p, I_PropertyValueGetter v) throws PropertyNotFoundException, InvalidPropertyValueException
  {
  // CRS
  if (p==crsDefinition)
   { crsCode = v.getString(); return; }
  // Coordinate
  if (p==coordinateDefinition)
   { coordinate = (Coordinate)v.getObject(); return; }
  // Error
  throw new PropertyNotFoundException(p);
  }
 
 // **** PROPERTIES ****
 
 /**
  * Returns the code of the CRS.
  */
 public final String getCRS()
  { return crsCode; }
 
 /**
  * Returns the CRS object.
  */
 public final CRS findCRS()
  { return CRSFactory.getCRS(crsCode); }

 /**
  * Returns the coordinate.
  */
 public final Coordinate getCoordinate()
  { return coordinate; }
 
 // **** TRANSFORMS ****
 
 /**
  * Converts the coordinate into the CRS specified by the passed code if needed.
  * @param newCRS
  */
 public final CRSCoordinate transformTo(String newCRS)
  {
  // If same CRS, no need to convert
  if (Strings.equalsIgnoreCase(newCRS,crsCode))
   return new CRSCoordinate(crsCode,coordinate);
  // Convert
  CRSTransform t = new CRSTransform(crsCode,newCRS);
  // The result is typed Coord3dDouble whatever model the source coordinate had.
  Coord3dDouble c = t.transform(coordinate);
  // The new code is stored exactly as passed, with no case normalisation.
  return new CRSCoordinate(newCRS,c);
  }
 
 /**
  * Converts the coordinate into the new CRS if needed.
  */
 public final CRSCoordinate transformToCRS(CRS newCRS)
  {
  // If no crs
  if (newCRS==null)
   return new CRSCoordinate(crsCode,coordinate);
  // If other crs
  return transformTo(newCRS.getCode()+"");
  }
 
 // **** COMPARISON ****
 
 /**
  * Returns a copy of this coordinate.
  */
 public final CRSCoordinate copy()
  { return new CRSCoordinate(crsCode,coordinate.copy()); }
 
 /**
  * This function returns true if this and other coordinates
  * are equal.
  */
 public final boolean isEqual(CRSCoordinate other)
  {
  // Test CRS
  if (!Strings.equalsIgnoreCase(other.crsCode,crsCode))
   return false;
  // Test coordinate
  return other.coordinate.isEqual(coordinate);
  }

 /**
  * Compares the CRS code ignoring case and the coordinate with isEqual.
  */
 @Override
 public final boolean equals(Object object)
  {
  // A null argument fails instanceof, so equals(null) returns false.
  if (object instanceof CRSCoordinate)
   return isEqual((CRSCoordinate)object);
  else
   return false;
  }

 /**
  * Hashes the CRS code only, case-folded, so that it stays consistent with equals.
  */
 @Override
 public final int hashCode()
  { return crsCode==null ? 0 : crsCode.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode(); }

 @Override
 public final String toString()
  { return "[CRSCoordinate:crs="+crsCode+",coordinate="+coordinate+"]"; }
 
 }
