/*
 * Carries the outcome of one geocode lookup: a status code, a detail text, an optional coordinate
 * and optional extra properties. It implements the data object protocol by mapping four property
 * definitions to these fields, so a result can be written out and rebuilt through property getters
 * and setters. The initializer constructor rebuilds a result that way. GeocodeService treats a
 * result as a match only when getLocation is non-null.
 */
package com.torvibex.orbitx.geocode.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

//   DESCRIPTION : Object containing the result of a geocoding operation
// ----------------------------------------------------------------------------------------------- \\

final public class GeocodeResult implements I_DataObject
{
  /**
   * Status codes are plain ints stored without checks; the 101 to 106 group is named for found
   * outcomes and the 201 to 203 group for failures.
   */
  public static final int LOCATION_FOUND = 101;
  public static final int HOUSE_FOUND = 102;
  public static final int CROSSROAD_FOUND = 103;
  public static final int STREET_FOUND = 104;
  public static final int AREA_FOUND = 105;
  public static final int COUNTRY_FOUND = 106;
  public static final int LOCATION_NOT_FOUND = 201;
  public static final int INVALID_GEOCODE_REQUEST = 202;
  public static final int GEOCODING_ERROR = 203;
  
  /**
   * Text values named for house number outcomes; nothing in this class reads them.
   */
  public static final String _HOUSE_NUMBER_FOUND = "HouseNumberFound";
  public static final String _HOUSE_NUMBER_NOT_FOUND = "HouseNumberNotFound";
  public static final String _HOUSE_NUMBER_INTERPOLATED = "HouseNumberInterpolated";
  
  
  /**
   * Definitions are matched by identity in getPropertyValue and setPropertyValue, so only these
   * static instances are accepted; any other definition raises PropertyNotFoundException.
   */
  private static final DataPropertyDefinition STATUS_CODE_DEFINITION = new DataPropertyDefinition("StatusCode", "s", "4", false);
  private static final DataPropertyDefinition DETAIL_DEFINITION = new DataPropertyDefinition("Detail", "d", "9", false);
  private static final DataPropertyDefinition LOCATION_DEFINITION = new DataPropertyDefinition("Location", "l", Coordinate.class.getName(), false);
  private static final DataPropertyDefinition PROPERTIES_DEFINITION = new DataPropertyDefinition("Properties", "p", PropertiesDataObject.class.getName(), false);
  
  /**
   * Order in which getPropertyDefinitions exposes the four properties.
   */
  private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS =
  {
    STATUS_CODE_DEFINITION,
    DETAIL_DEFINITION,
    LOCATION_DEFINITION,
    PROPERTIES_DEFINITION
  };
  
  
  
  private int statusCode;
  private String detail;
  private Coordinate location;
  private Properties properties;
  
  
  
  /**
   * Leaves location and properties null, so getLocation returns null and GeocodeService's locate
   * treats the result as unmatched.
   */
  public GeocodeResult(int statusCode, String detail)
  {
    this.statusCode = statusCode;
    this.detail = detail;
  }
  
  
  
  public GeocodeResult(int statusCode, String detail, Coordinate location)
  {
    this(statusCode, detail, location, null);
  }
  
  
  
  public GeocodeResult(int statusCode, String detail, Coordinate location, Properties properties)
  {
    this.statusCode = statusCode;
    this.detail = detail;
    this.location = location;
    this.properties = properties;
  }
  
  // ----------------------------------------------------------------------------------------------- \\



  public GeocodeResult(I_DataObjectInitializer initializer)
  throws Exception
  {
    // The initializer fills the fields through setPropertyValue; any field it does not set stays
    // at zero or null.
    initializer.setPropertyValues(this);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    // Builds a new definition list on each call around the shared definition array.
    return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
  }


  /**
   * Properties are wrapped in a new PropertiesDataObject on each read, even when the field is
   * null.
   */
  public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
  {
    if      (definition == STATUS_CODE_DEFINITION) valueSetter.setInt(this.statusCode);
    
    else if (definition == DETAIL_DEFINITION    ) valueSetter.setString(this.detail);
    
    else if (definition == LOCATION_DEFINITION  ) valueSetter.setObject(this.location);
    
    else if (definition == PROPERTIES_DEFINITION) valueSetter.setObject(new PropertiesDataObject(this.properties));
    
    
    else throw new PropertyNotFoundException(definition);
  }


  /**
   * Location and properties values are cast to Coordinate and PropertiesDataObject, so a value of
   * another type raises ClassCastException, and a null properties object raises
   * NullPointerException.
   */
  public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if      (definition == STATUS_CODE_DEFINITION) this.statusCode = valueGetter.getInt();
    
    else if (definition == DETAIL_DEFINITION    ) this.detail = valueGetter.getString();
    
    else if (definition == LOCATION_DEFINITION  ) this.location = (Coordinate) valueGetter.getObject();
    
    else if (definition == PROPERTIES_DEFINITION) this.properties = ((PropertiesDataObject) valueGetter.getObject()).getProperties();
     
    
    else throw new PropertyNotFoundException(definition);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final int getStatusCode()
  {
    return this.statusCode;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final String getDetail()
  {
    return this.detail;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final Coordinate getLocation()
  {
    return this.location;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final Properties getProperties()
  {
    return this.properties;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  public static Coordinate transform(Coordinate source, CRSTransform crsTransform)
  {
    // With no transform, the same coordinate object is returned unchanged; otherwise transformTo
    // receives the source and a new Coord2dDouble at 0.0, 0.0 as its second argument.
    if (crsTransform == null) return source;
    
    return crsTransform.transformTo(source, new Coord2dDouble(0.0, 0.0));
  }
}
