/*
 * Holds the changes applied together to a dataset, with the user, host and time they were made,
 * and exposes that record through the data-object property protocol so it can be written and
 * rebuilt. The convenience constructors fill user and host from the Settings meta-mappings and
 * take the timestamp from the current time in TIMESTAMP_FORMAT, then hand off to the main
 * constructor. size, get and list give access to the change array. The four flag methods report
 * whether any contained change touches structure, content or display, or needs models read.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.setting.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List of changes applied on a dataset.
 */
public final class DataSetChangeList implements I_DataObject
{
  /** Time stamp format of the changes. */
  public final static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  /** Get/set property definitions. */
  private static final DataPropertyDefinition 
    DATA_SET_NAME_PROPERTY = new DataPropertyDefinition("DataSetName", "d", "9", false),
    USER_PROPERTY = new DataPropertyDefinition("User", "u", "9", false),
    HOST_PROPERTY = new DataPropertyDefinition("Host", "h", "9", false),
    TIMESTAMP_PROPERTY = new DataPropertyDefinition("Timestamp", "t", "9", false),
    CHANGE_PROPERTY = new DataPropertyDefinition("Change", "c", DataSetChange.class.getName(), true),
    PROPERTIES[] = new DataPropertyDefinition[]
    {
      DATA_SET_NAME_PROPERTY,
      USER_PROPERTY,
      HOST_PROPERTY,
      TIMESTAMP_PROPERTY,
      CHANGE_PROPERTY
    };
  
  /** Name of the change dataset. */
  private String dataSetName;
  
  /** Name of the user. */
  private String user;
  
  /** Name of the host. */
  private String host;

  /** Time stamp of the change. */
  private String timestamp;

  /** Change list. */
  private DataSetChange changes[];
  
  /**
   * Construct.
   */
  public DataSetChangeList(String user, String host, String timestamp, DataSetChange changes[])
  {
    // Only this constructor path rejects a null array; the initializer constructor keeps whatever
    // setPropertyValue stores.
    if(changes == null)
    {
      throw new IllegalArgumentException("DataSetChangeList : The list of changes is null");
    }

    // No constructor sets dataSetName; it stays null until setPropertyValue assigns it.
    this.user = user;
    this.host = host;
    this.timestamp = timestamp;
    this.changes = changes;
  }

  /**
   * Construct.
   */
  public DataSetChangeList(DataSetChange changes[])
  {
    // The timestamp is text of the form year.month.day hour:minute:second on a 24-hour clock,
    // taken when the list is built rather than when its changes are applied.
    this(Settings.replaceMetaMappings("<USERNAME>"), Settings.replaceMetaMappings("<HOSTNAME>"), TIMESTAMP_FORMAT.format(new Date()), changes);
  }
  
  /**
   * Construct.
   */
  public DataSetChangeList(DataSetChange change)
  {
    // Wraps the single change in a one-element array, so size() is 1 and get(0) returns it.
    this(new DataSetChange[] { change });
  }
    
  /**
   * Construct.
   */
  public DataSetChangeList(I_DataObjectInitializer initializer) throws Exception
  {
    // Every field, including the change array, comes from setPropertyValue calls made by the
    // initializer.
    initializer.setPropertyValues(this);
  }
  
  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(DataPropertyDefinition, I_PropertyValueSetter)
   */
  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) 
    throws PropertyNotFoundException
  {
    if(propertyDefinition == DATA_SET_NAME_PROPERTY)
    {
      // This can be null when the list was built by a constructor rather than read back.
      propertyValueSetter.setString(dataSetName);
    }
    else if(propertyDefinition == USER_PROPERTY)
    {
      propertyValueSetter.setString(user);
    }
    else if(propertyDefinition == HOST_PROPERTY)
    {
      propertyValueSetter.setString(host);
    }
    else if(propertyDefinition == TIMESTAMP_PROPERTY)
    {
      propertyValueSetter.setString(timestamp);
    }
    else if(propertyDefinition == CHANGE_PROPERTY)
    {
      // The array is handed over as a group of objects, each element being itself a DataSetChange
      // data object.
      propertyValueSetter.setObjects(changes);
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(DataPropertyDefinition, I_PropertyValueGetter)
   */
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) 
    throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if(propertyDefinition == DATA_SET_NAME_PROPERTY)
    {
      dataSetName = propertyValueGetter.getString();
    }
    else if(propertyDefinition == USER_PROPERTY)
    {
      user = propertyValueGetter.getString();
    }
    else if(propertyDefinition == HOST_PROPERTY)
    {
      host = propertyValueGetter.getString();
    }
    else if(propertyDefinition == TIMESTAMP_PROPERTY)
    {
      timestamp = propertyValueGetter.getString();
    }
    else if(propertyDefinition == CHANGE_PROPERTY)
    {
      // The whole change array is replaced by the converted values read from the getter.
      changes = Types.getTypedArray(propertyValueGetter.getObjects(), new DataSetChange[propertyValueGetter.getCount()]);
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }  
  
  /**
   * Get the user.
   */
  public final String getUser()
  {
    return user;
  }
  
  /**
   * Get the host name.
   */
  public final String getHost()
  {
    return host;
  }
  
  /**
   * Get the time stamp.
   */
  public final String getTimestamp()
  {
    return timestamp;
  }

  /**
   * Size of the list.
   */
  public final int size()
  {
    return changes.length;
  }
  
  /**
   * Get a change.
   */
  public final DataSetChange get(int index)
  {
    // Throws ArrayIndexOutOfBoundsException for any index outside 0 to size()-1.
    return changes[index];
  }

  /**
   * Get the list.
   */
  public final DataSetChange[] list()
  {
    // Returns the internal array itself, so writes to it change this list.
    return changes;
  }

  /**
   * If any change the structure of the dataset.
   */
  public final boolean isStructureChange()
  {
    // Stops at the first change whose flag is set and returns false for an empty list; for
    // example, [AddObjects, AddModel] gives true because AddModel is a structure change.
    for(int i = 0; i < changes.length; i++)
    {
      if(changes[i].isStructureChange())
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * If any change the content of models.
   */
  public final boolean isContentChange()
  {
    // Follows the same pattern; a list holding only AddModel gives false because AddModel does not
    // change content.
    for(int i = 0; i < changes.length; i++)
    {
      if(changes[i].isContentChange())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * If any change the display of the dataset.
   */
  public final boolean isDisplayChange()
  {
    // For example, [AddObjects, MoveAttribute] gives false because neither of them changes the
    // display.
    for(int i = 0; i < changes.length; i++)
    {
      if(changes[i].isDisplayChange())
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * If any change needs to read models.
   */
  public final boolean readModels()
  {
    // AddModel, AddObjects and MoveAttribute all return true here, so any non-empty list made only
    // of these returns true.
    for(int i = 0; i < changes.length; i++)
    {
      if(changes[i].readModels())
      {
        return true;
      }
    }
    return false;
  }
}
