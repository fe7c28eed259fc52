package com.torvibex.services.workspace.admin;

import com.torvibex.services.workspace.model.Extension;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request to set a server's current configuration.
 */
public final class SetConfigurationRequest
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition loginIdentifierDefinition=new DataPropertyDefinition
    ("LoginIdentifier","i","9",false);
  /**
   * The last argument is true for the two array properties and false for the single login
   * identifier.
   */
  private static final DataPropertyDefinition extensionDefinition=new DataPropertyDefinition
    ("Extension","e",Extension.class.getName(),true);
  private static final DataPropertyDefinition workspaceDefinition=new DataPropertyDefinition
    ("Workspace","w",Workspace.class.getName(),true);
  /**
   * The get and set methods accept these definitions whether or not they are listed here, but only
   * the listed ones are reported by getPropertyDefinitions.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    loginIdentifierDefinition,
    extensionDefinition,
    workspaceDefinition
    };
    
  //Data.
  private String loginIdentifier;
  private Extension[] extensions;
  /**
   * Arrays are kept by reference; neither the constructor nor the getters copy them.
   */
  private Workspace[] workspaces;
    
  /**
   * Create a new request.
   * @param loginIdentifier The identifier of the login to use.
   * @param extensions The extensions to load in the server.
   * @param workspaces The workspaces which the server should export.
   */
  public SetConfigurationRequest(String loginIdentifier,Extension[] extensions,Workspace[] workspaces)
    {
    this.loginIdentifier=loginIdentifier;
    this.extensions=extensions;
    this.workspaces=workspaces;
    }
    
  /**
   * Create a new request from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public SetConfigurationRequest(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Any property the initializer leaves unset stays null.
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
    // Matching uses ==, so only these static definition instances are recognised. Null fields are
    // passed to the setter unchanged.
    if (p_oPropertyDefinition==loginIdentifierDefinition) p_oPropertyValueSetter.setString(loginIdentifier);
    else if (p_oPropertyDefinition==extensionDefinition) p_oPropertyValueSetter.setObjects(extensions);
    else if (p_oPropertyDefinition==workspaceDefinition) p_oPropertyValueSetter.setObjects(workspaces);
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
    // Each branch replaces its field outright. Arrays come from getTypedArray, sized by getCount
    // and cast to the element type, and a result of another type fails with ClassCastException.
    if (p_oPropertyDefinition==loginIdentifierDefinition) loginIdentifier=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==extensionDefinition) extensions=Types.getTypedArray(p_oPropertyValueGetter.getObjects(),new Extension[p_oPropertyValueGetter.getCount()]);
    else if (p_oPropertyDefinition==workspaceDefinition) workspaces=Types.getTypedArray(p_oPropertyValueGetter.getObjects(),new Workspace[p_oPropertyValueGetter.getCount()]);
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
    
  /**
   * Get the extensions from the request.
   * @return The extensions.
   */
  public final Extension[] getExtensions()
    {
    // Returns the stored array itself, so changes made by the caller alter this request.
    return(extensions);
    }

  /**
   * Get the workspaces from the request.
   * @return The workspaces.
   */
  public final Workspace[] getWorkspaces()
    {
    return(workspaces);
    }
  }
