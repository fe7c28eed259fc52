package com.torvibex.services.workspace.model;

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

/**
 * Model of an item in a display list in Orbit.
 */
public final class DisplayListItem
  implements
    I_DataObject
  {
  //Constants.
  public static final String VISIBLE="Visible";
  public static final String SELECTABLE="Selectable";
  public static final String SOLOSAFE="SoloSafe";
  public static final String OVERVIEW="Overview";
  public static final String LEGENDDISPLAY="LegendDisplay";
  /**
   * These are keys for the free-form property map. VISIBLE shares its text with the Visible
   * property definition, but setProperty(VISIBLE, ...) writes to the map and never changes the
   * field read by isVisible.
   */
  public static final String LEGEND="Legend";
  private static final DataPropertyDefinition dataSetNameDefinition=new DataPropertyDefinition
    ("DataSetName","d","9",false);
  private static final DataPropertyDefinition visibleDefinition=new DataPropertyDefinition
    ("Visible","v","1",false);
  private static final DataPropertyDefinition propertiesDefinition=new DataPropertyDefinition
    ("Properties","p",PropertiesDataObject.class.getName(),false);
  /**
   * The visible flag is a property of its own beside the map, so it travels apart from anything
   * stored under the VISIBLE key.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    dataSetNameDefinition,
    visibleDefinition,
    propertiesDefinition
    };
    
  //Data.
  private String dataSetName;
  private boolean visible;
  private Properties properties;

  /**
   * Create a new display list item.
   * @param dataSetName The name of the data set the item links to.
   * @param visible Whether the data set is visible.
   */
  public DisplayListItem(String dataSetName,boolean visible)
    {
    this.dataSetName=dataSetName;
    this.visible=visible;
    // Starts with an empty map so getProperty works at once.
    properties=new Properties();
    }
    
  /**
   * Create a new display list item from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public DisplayListItem(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Unless the initializer sets them, dataSetName and properties stay null and visible stays
    // false.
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
    // Only these static instances match, by ==. The map goes out wrapped in a new
    // PropertiesDataObject each time.
    if (p_oPropertyDefinition==dataSetNameDefinition) p_oPropertyValueSetter.setString(dataSetName);
    else if (p_oPropertyDefinition==visibleDefinition) p_oPropertyValueSetter.setBoolean(visible);
    else if (p_oPropertyDefinition==propertiesDefinition) p_oPropertyValueSetter.setObject(new PropertiesDataObject(properties));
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
    // A properties value that is not a PropertiesDataObject fails the cast with
    // ClassCastException. Each branch replaces its field outright.
    if (p_oPropertyDefinition==dataSetNameDefinition) dataSetName=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==visibleDefinition) visible=p_oPropertyValueGetter.getBoolean();
    else if (p_oPropertyDefinition==propertiesDefinition) properties=((PropertiesDataObject)p_oPropertyValueGetter.getObject()).getProperties();
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the name of the data set the item links to.
   * @return The data set name.
   */
  public final String getDataSetName()
    {
    return(dataSetName);
    }

  /**
   * Set the name of the data set the item links to.
   * @param dataSetName The data set name.
   */
  public final void setDataSetName(String dataSetName)
    {
    this.dataSetName=dataSetName;
    }

  /**
   * Get whether the data set is visible.
   * @return True if the data set is visible; false otherwise.
   */
  public final boolean isVisible()
    {
    return(visible);
    }

  /**
   * Set whether the data set is visible.
   * @param visible True if the data set is visible; false otherwise.
   */
  public final void setVisible(boolean visible)
    {
    this.visible=visible;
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
    // A null key or value throws NullPointerException from Properties.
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
    // Any stored text other than "true", ignoring case, reads as false. The default applies only
    // when the key is absent.
    return(getProperty(key,""+defaultValue).equalsIgnoreCase("true"));
    }
    
  /**
   * Set a property value.
   * @param key The property key.
   * @param value The property value.
   */
  public final void setBooleanProperty(String key,boolean value)
    {
    setProperty(key,""+value);
    }
    
  }
