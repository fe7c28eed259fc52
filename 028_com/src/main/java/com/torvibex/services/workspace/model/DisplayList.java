package com.torvibex.services.workspace.model;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Model of a display list in Orbit.
 */
public final class DisplayList
  implements
    I_DataObject
  {
  //Constants.
  public static final String SHOW_DATASET_NAME="ShowDataSetName";
  /**
   * These keys are for use with getProperty and setProperty. Their values live in the properties
   * map, not in fields.
   */
  public static final String SHOW_FORMAT="ShowFormat";
  private static final DataPropertyDefinition nameDefinition=new DataPropertyDefinition
    ("Name","n","9",false);
  private static final DataPropertyDefinition propertiesDefinition=new DataPropertyDefinition
    ("Properties","p",PropertiesDataObject.class.getName(),false);
  private static final DataPropertyDefinition itemDefinition=new DataPropertyDefinition
    ("Item","i",DisplayListItem.class.getName(),true);
  /**
   * This is the order getPropertyDefinitions reports: name, properties, then items.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    nameDefinition,
    propertiesDefinition,
    itemDefinition
    };
    
  //Data.
  private String name;
  private Properties properties;
  /**
   * Held by reference. The second constructor shares the caller's list, and getItemList returns
   * this same list.
   */
  private ArrayList<DisplayListItem> items;

  /**
   * Create a new display list.
   * @param name The display list name.
   */
  public DisplayList(String name)
    {
    this.name=name;
    // Both plain constructors start with an empty property map, so the property getters can be
    // called at once.
    properties=new Properties();
    items=new ArrayList<DisplayListItem>();
    }
    
  /**
   * Create a new display list.
   * @param name The display list name.
   * @param items The display list items.
   */
  public DisplayList(String name,ArrayList<DisplayListItem> items)
    {
    this.name=name;
    properties=new Properties();
    // The caller's list is stored, not copied.
    this.items=items;
    }
    
  /**
   * Create a new display list from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public DisplayList(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Fields the initializer does not set stay null, including properties and items.
    p_oInitializer.setPropertyValues(this);
    }

  /**
   * Get the property definitions of this object.
   * @return The property definitions of this object.
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
    {
    return(new DataPropertyDefinitionList(0,propertyDefinitions,null,null));
    }

  /**
   * Get a property value.
   * @param p_oPropertyDefinition The definition of the property whose value should be retrieved.
   * @param p_oPropertyValueSetter The setter to pass the property value to.
   * @throws PropertyNotFoundException Thrown if the definition does not relate to this object.
   */
  public final void getPropertyValue(DataPropertyDefinition p_oPropertyDefinition,I_PropertyValueSetter p_oPropertyValueSetter)
    throws
      PropertyNotFoundException
    {
    // Properties are wrapped in a new PropertiesDataObject on every call. Items go out as a fresh
    // Object array from toArray, so later list changes don't alter what was handed over.
    if (p_oPropertyDefinition==nameDefinition) p_oPropertyValueSetter.setString(name);
    else if (p_oPropertyDefinition==propertiesDefinition) p_oPropertyValueSetter.setObject(new PropertiesDataObject(properties));
    else if (p_oPropertyDefinition==itemDefinition) p_oPropertyValueSetter.setObjects(items.toArray());
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Set a property value.
   * @param p_oPropertyDefinition The property definition to set the property value for.
   * @param p_oPropertyValueGetter The getter to retrieve the property value from.
   * @throws PropertyNotFoundException Thrown if the definition does not relate to this object.
   * @throws InvalidPropertyValueException Thrown if the property value obtained from the getter is invalid for the property.
   */
  public final void setPropertyValue(DataPropertyDefinition p_oPropertyDefinition,I_PropertyValueGetter p_oPropertyValueGetter)
    throws
      PropertyNotFoundException,
      InvalidPropertyValueException
    {
    // The properties value must be a PropertiesDataObject, or the cast throws ClassCastException.
    // Each branch replaces its field, so a list taken earlier from getItemList stays detached from
    // this object.
    if (p_oPropertyDefinition==nameDefinition) name=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==propertiesDefinition) properties=((PropertiesDataObject)p_oPropertyValueGetter.getObject()).getProperties();
    else if (p_oPropertyDefinition==itemDefinition) items=Types.getTypedList(p_oPropertyValueGetter.getObjects(),new DisplayListItem[0]);
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the name of the display list.
   * @return The display list name.
   */
  public final String getName()
    {
    return(name);
    }

  /**
   * Set the name of the display list.
   * @param name The display list name.
   */
  public final void setName(String name)
    {
    this.name=name;
    }

  /**
   * Get a property value.
   * @param key The property key.
   * @param defaultValue The default value to return if no property is found with the key specified.
   * @return The property value.
   */
  public final String getProperty(String key,String defaultValue)
    {
    return(properties.getProperty(key,defaultValue));
    }

  /**
   * Set a property value.
   * @param key The property key.
   * @param value The property value.
   */
  public final void setProperty(String key,String value)
    {
    // Properties rejects a null key or value with NullPointerException.
    properties.setProperty(key,value);
    }
    
  /**
   * Get a property value.
   * @param key The property key.
   * @param defaultValue The default value to return if no property is found with the key specified.
   * @return True if the property value is "true" (ignoring case); false otherwise.
   */
  public final boolean getBooleanProperty(String key,boolean defaultValue)
    {
    // The default is turned into text first, so a missing key yields defaultValue. Only "true" in
    // any case reads as true: "TRUE" gives true, while "yes" or "1" give false.
    return(getProperty(key,""+defaultValue).equalsIgnoreCase("true"));
    }
    
  /**
   * Set a property value.
   * @param key The property key.
   * @param value The property value.
   */
  public final void setBooleanProperty(String key,boolean value)
    {
    // Stores "true" or "false", which getBooleanProperty reads back unchanged.
    setProperty(key,""+value);
    }
    
  /**
   * Get the list of display list items.
   * @return The display list items.
   */
  public final List<DisplayListItem> getItemList()
    {
    return(items);
    }

  /**
   * Get a list of the data set names in the display.
   * @return The data set names.
   */
  public final List<String> getDataSetNames()
    {
    List<String> dataSetNames=new ArrayList<String>();
    // Names keep list order, and duplicates and nulls are copied as they are. The returned list is
    // new, so changing it leaves the items alone.
    for (DisplayListItem oItem:items)
      dataSetNames.add(oItem.getDataSetName());
    return(dataSetNames);
    }
    
  /**
   * Find a data set in the display list.
   * @param dataSetName The data set's name.
   * @return The item in question, or null if it does not exist.
   */
  public final DisplayListItem findDataSet(String dataSetName)
    {
    // The match is case-sensitive and returns the first item found. Every item checked needs a
    // non-null data set name, since equals is called on it.
    for (DisplayListItem oItem:items)
      if (oItem.getDataSetName().equals(dataSetName))
        return(oItem);
    return(null);
    }
    
  }
