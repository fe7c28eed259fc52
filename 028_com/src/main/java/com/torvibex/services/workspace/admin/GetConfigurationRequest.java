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
 * Request to get a server's current configuration.
 */
public final class GetConfigurationRequest
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition loginIdentifierDefinition=new DataPropertyDefinition
    ("LoginIdentifier","i","9",false);
  /**
   * The login identifier is the only property, and the get and set methods below match its
   * definition by reference.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    loginIdentifierDefinition
    };
    
  //Data.
  private String loginIdentifier;
    
  /**
   * Create a new request.
   * @param loginIdentifier The identifier of the login to use.
   */
  public GetConfigurationRequest(String loginIdentifier)
    {
    this.loginIdentifier=loginIdentifier;
    }
    
  /**
   * Create a new request from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public GetConfigurationRequest(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Leaves loginIdentifier null unless the initializer sets it.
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
    // Only the exact loginIdentifierDefinition instance matches. Any other definition, even one
    // with the same name, throws PropertyNotFoundException.
    if (p_oPropertyDefinition==loginIdentifierDefinition) p_oPropertyValueSetter.setString(loginIdentifier);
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
    // Replaces the identifier with whatever the getter returns, with no check on its value.
    if (p_oPropertyDefinition==loginIdentifierDefinition) loginIdentifier=p_oPropertyValueGetter.getString();
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the login identifier from the request.
   * @return The login identifier.
   */
  public final String getLoginIdentifier()
    {
    return(loginIdentifier);
    }
  }
