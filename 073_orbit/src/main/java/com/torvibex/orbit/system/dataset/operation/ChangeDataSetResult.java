package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/** Contains undo information created by an DataSetOperation. */
public final class ChangeDataSetResult
implements DataSetOperationResult
{
  /** Property definition used to store the undo dataset changes */
  static private final DataPropertyDefinition undoChangeListDefinition=
    new DataPropertyDefinition("UndoChangeList","u",DataSetChangeList.class.getName(),false);

  /** Property definition used to store if changes were made on a autoread dataset */
  static private final DataPropertyDefinition autoReadDefinition=
    new DataPropertyDefinition("AutoRead","a","1",false);

  /** List of property definitions */
  static private final DataPropertyDefinition[] propertyDefinitions=
    {
      undoChangeListDefinition,
      autoReadDefinition
    };

  /** List of changes needed to undo the modifications to the group. */
  private DataSetChangeList undoChangeList;

  /** If set, changes were made on an auto-read dataset. */
  private boolean autoRead;
  
  /** Creates a new ChangeDataSetResult. */
  public ChangeDataSetResult(DataSetChangeList undoChangeList,boolean autoRead)
  {
    // undoChangeList holds the changes that reverse the operation. autoRead tells whether the
    // changes were made on a dataset whose model buffer was disabled, as ChangeDataSetOperation
    // sets it.
    this.undoChangeList=undoChangeList;
    this.autoRead=autoRead;
  }

  /** Creates a new ChangeDataSetResult with values set up from dataobject initializer. */
  public ChangeDataSetResult(I_DataObjectInitializer initializer)
  throws Exception
  {
    // Fields are filled through setPropertyValue. Any property the initializer skips stays null or
    // false.
    initializer.setPropertyValues(this);
  }

  //Inherited from DataObject

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
  }
  
  /**
   * Definitions are matched by identity. Only the two static instances of this class are
   * recognised; any other definition throws PropertyNotFoundException.
   */
  public final void getPropertyValue(DataPropertyDefinition definition,
                                     I_PropertyValueSetter result)
  throws PropertyNotFoundException
  {
    if (definition==undoChangeListDefinition)
      {
        result.setObject(this.undoChangeList);
      }
    else if (definition==autoReadDefinition)
      {
        result.setBoolean(this.autoRead);
      }
    else
      {
        throw new PropertyNotFoundException(definition);
      }
  }
  
  public final void setPropertyValue(DataPropertyDefinition definition,
                                     I_PropertyValueGetter source)
  throws PropertyNotFoundException,InvalidPropertyValueException
  {
    if (definition==undoChangeListDefinition)
      {
        // The stored object must be a DataSetChangeList; any other type throws ClassCastException
        // here.
        this.undoChangeList=(DataSetChangeList)source.getObject();
      }
    else if (definition==autoReadDefinition)
      {
        this.autoRead=source.getBoolean();
      }
    else
      {
        throw new PropertyNotFoundException(definition);
      }
  }

  //DataSetModifier

  public final DataSetChangeList getUndoChangeList()
  {
    return undoChangeList;
  }
  
  public final boolean isAutoRead()
  {
    return autoRead;
  }
}
