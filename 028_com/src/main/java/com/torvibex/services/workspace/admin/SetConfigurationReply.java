package com.torvibex.services.workspace.admin;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply to a request to set a server's configuration.
 */
public final class SetConfigurationReply
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[0];
    
  /**
   * Create a new reply.
   */
  public SetConfigurationReply()
    {
    }
    
  /**
   * Create a new reply from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public SetConfigurationReply(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // There are no properties, so the initializer has nothing to assign and the object carries no
    // data beyond its type.
    p_oInitializer.setPropertyValues(this);
    }

  /**
   * Get the property definitions of this object.
   * @return The property definitions of this object.
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
    {
    // Returns a list over the empty definitions array, so readers of the definitions see no
    // properties at all.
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
    // Always throws, since no definition can belong to this object.
    throw new PropertyNotFoundException(p_oPropertyDefinition);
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
    // Always throws for the same reason: there is no field to set.
    throw new PropertyNotFoundException(p_oPropertyDefinition);
    }
  }
