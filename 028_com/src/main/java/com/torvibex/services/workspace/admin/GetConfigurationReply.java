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
 * The reply to a request to get a server's current configuration.
 */
public final class GetConfigurationReply
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition extensionDefinition=new DataPropertyDefinition
    ("Extension","e",Extension.class.getName(),true);
  /**
   * Both definitions end in true; in these classes that flag is set exactly on the properties
   * exchanged as object arrays through setObjects and getObjects.
   */
  private static final DataPropertyDefinition workspaceDefinition=new DataPropertyDefinition
    ("Workspace","w",Workspace.class.getName(),true);
  /**
   * getPropertyDefinitions wraps this same array on every call. The get and set methods match
   * entries by reference, so a definition only works if it is one of these instances.
   */
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    extensionDefinition,
    workspaceDefinition
    };
    
  //Data.
  private Extension[] extensions;
  /**
   * Both arrays are held by reference. The constructor and the getters share them with the caller,
   * so changes on either side show in the other.
   */
  private Workspace[] workspaces;
    
  /**
   * Create a new reply.
   * @param extensions The extensions loaded by the server.
   * @param workspaces The workspaces exported by the server.
   */
  public GetConfigurationReply(Extension[] extensions,Workspace[] workspaces)
    {
    this.extensions=extensions;
    this.workspaces=workspaces;
    }
    
  /**
   * Create a new reply from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public GetConfigurationReply(I_DataObjectInitializer p_oInitializer)
    throws
      Exception
    {
    // Fills the fields through setPropertyValue; any property the initializer does not set stays
    // null.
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
    // Definitions are compared with ==, not equals, so an equal copy of a definition falls through
    // to PropertyNotFoundException. The arrays are passed on as they are, null included.
    if (p_oPropertyDefinition==extensionDefinition) p_oPropertyValueSetter.setObjects(extensions);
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
    // The new array is sized from getCount and handed to getTypedArray. The cast result replaces
    // the previous array rather than being merged into it, and a result of another type fails with
    // ClassCastException.
    if (p_oPropertyDefinition==extensionDefinition) extensions=Types.getTypedArray(p_oPropertyValueGetter.getObjects(),new Extension[p_oPropertyValueGetter.getCount()]);
    else if (p_oPropertyDefinition==workspaceDefinition) workspaces=Types.getTypedArray(p_oPropertyValueGetter.getObjects(),new Workspace[p_oPropertyValueGetter.getCount()]);
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the extensions from the reply.
   * @return The extensions.
   */
  public final Extension[] getExtensions()
    {
    return(extensions);
    }

  /**
   * Get the workspaces from the reply.
   * @return The workspaces.
   */
  public final Workspace[] getWorkspaces()
    {
    return(workspaces);
    }
  }
