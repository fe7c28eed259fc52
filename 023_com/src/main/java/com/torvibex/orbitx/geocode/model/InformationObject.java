/*
 * Holds the address fields of one geocode request as a Properties map, and the constants give the
 * key names. Its only data object property, Properties, carries the whole map, so writing and
 * rebuilding the object moves every key at once. GeocodeService passes it unchanged to each
 * plugin.
 */
package com.torvibex.orbitx.geocode.model;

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

//   DESCRIPTION : Object containing information related to get a specific address
// ----------------------------------------------------------------------------------------------- \\

final public class InformationObject implements I_DataObject
{
  /**
   * Key names for the properties map; the class stores any key and checks none of them.
   */
  public static final String COUNTRY_NAME = "CountryName";
  public static final String COUNTRY_CODE = "CountryCode";
  public static final String AREA_NAME = "AreaName";
  public static final String AREA_CODE = "AreaCode";
  public static final String POSTAL_CODE = "PostalCode";
  public static final String STREET_NAME = "StreetName";
  public static final String STREET_CODE = "StreetCode";
  public static final String HOUSE_NUMBER = "HouseNumber";
  public static final String CROSS_AREA_NAME = "CrossAreaName";
  public static final String CROSS_AREA_CODE = "CrossAreaCode";
  public static final String CROSS_POSTAL_CODE = "CrossPostalCode";
  public static final String CROSS_STREET_NAME = "CrossStreetName";
  public static final String CROSS_STREET_CODE = "CrossStreetCode";
  public static final String LANGUAGE = "Language";
  public static final String TARGET_CRS = "TargetCRS";
  
  /**
   * Matched by identity in getPropertyValue and setPropertyValue; any other definition raises
   * PropertyNotFoundException.
   */
  private static final DataPropertyDefinition PROPERTIES_DEFINITION = new DataPropertyDefinition("Properties", "p", PropertiesDataObject.class.getName(), false);
  private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { PROPERTIES_DEFINITION };
  
  
  
  private Properties properties;
  
  
  
  /**
   * Keeps the given map itself, so later changes to it show through this object.
   */
  public InformationObject(Properties properties)
  {
    this.properties = properties;
  }
  
  // ----------------------------------------------------------------------------------------------- \\



  public InformationObject(I_DataObjectInitializer initializer)
  throws Exception
  {
    // setPropertyValue receives the written map and sets the field to the properties it contains.
    initializer.setPropertyValues(this);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
  }


  public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
  {
    // Wraps the map in a new PropertiesDataObject on each read.
    if (definition == PROPERTIES_DEFINITION) valueSetter.setObject(new PropertiesDataObject(this.properties));
    else throw new PropertyNotFoundException(definition);
  }


  public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if (definition == PROPERTIES_DEFINITION)
    {
      // The cast fails with ClassCastException when the value is not a PropertiesDataObject.
      PropertiesDataObject propertiesObject = (PropertiesDataObject) valueGetter.getObject();
      this.properties = propertiesObject.getProperties();
    }
    else throw new PropertyNotFoundException(definition);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final Properties getProperties()
  {
    return this.properties;
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final String getProperty(String key)
  {
    // A missing key gives null, following the Properties lookup including its defaults; a null map
    // makes this method and toString throw NullPointerException.
    return this.properties.getProperty(key);
  }


  public final String getProperty(String key, String defaultValue)
  {
    // The default is returned only when the key is absent from both the map and its defaults.
    return this.properties.getProperty(key, defaultValue);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  @Override
  public final String toString()
  {
    // The text form is the map's own toString, listing every key and value.
    return this.properties.toString();
  }
}
