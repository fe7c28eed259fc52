package com.torvibex.services.workspace.model;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Model of an Orbit extension user level.
 */
public final class ExtensionUserLevel
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition userNameDefinition=new DataPropertyDefinition
    ("UserName","u","9",false);
  private static final DataPropertyDefinition userGroupNameDefinition=new DataPropertyDefinition
    ("UserGroupName","g","9",false);
  private static final DataPropertyDefinition userLevelDefinition=new DataPropertyDefinition
    ("UserLevel","l","9",false);
  /**
   * All three properties are single strings. The level is kept as text and is never parsed or
   * checked here.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    userNameDefinition,
    userGroupNameDefinition,
    userLevelDefinition
    };
    
  //Data.
  private String userName,userGroupName,userLevel;

  /**
   * Create a new extension user level.
   * @param userName The user name.
   * @param userGroupName The user group name.
   * @param userLevel The user level.
   */
  public ExtensionUserLevel(String userName,String userGroupName,String userLevel)
    {
    this.userName=userName;
    this.userGroupName=userGroupName;
    // Any of the three may be null; nothing here checks them.
    this.userLevel=userLevel;
    }
    
  /**
   * Create a new extension user level from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public ExtensionUserLevel(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Fields the initializer does not set stay null.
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
    // Definitions match by ==, so only these three static instances are recognised; anything else
    // throws PropertyNotFoundException.
    if (p_oPropertyDefinition==userNameDefinition) p_oPropertyValueSetter.setString(userName);
    else if (p_oPropertyDefinition==userGroupNameDefinition) p_oPropertyValueSetter.setString(userGroupName);
    else if (p_oPropertyDefinition==userLevelDefinition) p_oPropertyValueSetter.setString(userLevel);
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
    // Each value from the getter is stored as given and replaces the old one. No check ties the
    // user name, group name and level together.
    if (p_oPropertyDefinition==userNameDefinition) userName=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==userGroupNameDefinition) userGroupName=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==userLevelDefinition) userLevel=p_oPropertyValueGetter.getString();
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the user name.
   * @return The user name.
   */
  public final String getUserName()
    {
    return(userName);
    }

  /**
   * Set the user name.
   * @param userName The user name.
   */
  public final void setUserName(String userName)
    {
    this.userName=userName;
    }

  /**
   * Get the user group name.
   * @return The user group name.
   */
  public final String getUserGroupName()
    {
    return(userGroupName);
    }

  /**
   * Set the user group name.
   * @param userGroupName The user group name.
   */
  public final void setUserGroupName(String userGroupName)
    {
    this.userGroupName=userGroupName;
    }

  /**
   * Get the user level.
   * @return The user level.
   */
  public final String getUserLevel()
    {
    return(userLevel);
    }

  /**
   * Set the user level.
   * @param userLevel The user level.
   */
  public final void setUserLevel(String userLevel)
    {
    // The level can change after construction, and as with the other setters no format is
    // enforced.
    this.userLevel=userLevel;
    }
  }
