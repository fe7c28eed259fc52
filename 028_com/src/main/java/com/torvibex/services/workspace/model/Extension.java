package com.torvibex.services.workspace.model;

import com.torvibex.tool.Types;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;

import java.util.ArrayList;

/**
 * Model of an Orbit extension.
 */
public final class Extension
  implements
    I_DataObject
  {
  //Constants.
  private static final DataPropertyDefinition nameDefinition=new DataPropertyDefinition
    ("Name","n","9",false);
  private static final DataPropertyDefinition displayNameDefinition=new DataPropertyDefinition
    ("DisplayName","dn","9",false);
  /**
   * User levels are the one array property, marked by the true flag; name and display name are
   * single strings.
   */
  private static final DataPropertyDefinition userLevelDefinition=new DataPropertyDefinition
    ("UserLevel","l",ExtensionUserLevel.class.getName(),true);
  private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
    {
    nameDefinition,
    displayNameDefinition,
    userLevelDefinition
    };
    
  //Data.
  private String name;
  private String displayName;
  /**
   * Shared with the caller. The constructor stores the list it is given and getUserLevels returns
   * it, so edits on either side show in the other.
   */
  private ArrayList<ExtensionUserLevel> userLevels;

  /**
   * Create a new extension.
   * @param name The machine-readable name of the extension.
   * @param displayName The human-readable name of the extension.
   * @param userLevels The userLevels for the extension.
   */
  public Extension(String name,String displayName,ArrayList<ExtensionUserLevel> userLevels)
    {
    this.name=name;
    this.displayName=displayName;
    this.userLevels=userLevels;
    }
    
  /**
   * Create a new extension from a data object initializer.
   * @param p_oInitializer The initializer.
   */
  public Extension(I_DataObjectInitializer p_oInitializer)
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
    // Matching is by ==. userLevels must be non-null when this runs, since toArray is called on
    // it, and the array passed on is a copy of the list.
    if (p_oPropertyDefinition==nameDefinition) p_oPropertyValueSetter.setString(name);
    else if (p_oPropertyDefinition==displayNameDefinition) p_oPropertyValueSetter.setString(displayName);
    else if (p_oPropertyDefinition==userLevelDefinition) p_oPropertyValueSetter.setObjects(userLevels.toArray());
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
    // The user level list is replaced, not merged, so a list taken earlier from getUserLevels no
    // longer belongs to this extension.
    if (p_oPropertyDefinition==nameDefinition) name=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==displayNameDefinition) displayName=p_oPropertyValueGetter.getString();
    else if (p_oPropertyDefinition==userLevelDefinition) userLevels=Types.getTypedList(p_oPropertyValueGetter.getObjects(),new ExtensionUserLevel[0]);
    else throw new PropertyNotFoundException(p_oPropertyDefinition);
    }

  /**
   * Get the name of the extension.
   * @return The name of the extension.
   */
  public final String getName()
    {
    return(name);
    }

  /**
   * Get the human-readable name of the extension.
   * @return The human-readable name of the extension.
   */
  public final String getDisplayName()
    {
    return(displayName);
    }

  /**
   * Get the user levels for the extension.
   * @return The user levels.
   */
  public final ArrayList<ExtensionUserLevel> getUserLevels()
    {
    return(userLevels);
    }
  
  /**
   * Find the index of the first occurrence of the specified extension name.
   * @param extensions The extensions to check.
   * @param name Name to find.
   * @return The index, or -1 if the extension name is not found.
   */
  public static int indexOf(Extension[] extensions,String name)
    {
    // Names compare ignoring case and the first match wins: for names {"Alpha", "beta", "Beta"},
    // looking up "BETA" returns 1. A null name returns -1, but the array and each element's name
    // must be non-null.
    for (int i=0;i<extensions.length;i++)
      if (extensions[i].getName().equalsIgnoreCase(name)) return(i);
    return(-1);
    }
  
  /**
   * Read an extension configuration from a file.
   * @param path The file path.
   * @return The extension.
   */
  public static Extension readFromFile(String path)
    throws
    Exception
    {
    // The file's keys are added under a new root key with empty name and value, and the extension
    // is built from that root. writeToFile stores only the root's children, so the two sides
    // match.
    DataKey oRootKey;
    (oRootKey=new DataKey("","")).addChildren(DataKeyStore.readFile(path));
    // The cast fails with ClassCastException if the built object is not an Extension.
    return((Extension)DataKeyReader.create(oRootKey,Extension.class.getName()));
    }
  
  /**
   * Write an extension to a file.
   * @param path The file path.
   * @param extension The extension.
   */
  public static void writeToFile(String path,Extension extension)
    throws
    Exception
    {
    DataKey oRootKey;
    DataKeyWriter.addProperties(extension,oRootKey=new DataKey("",""));
    // Only the children are written, not the empty root itself, to mirror readFromFile, which adds
    // a fresh root on load.
    DataKeyStore.writeFile(path,"Orbit Extension File",oRootKey.listChildren());
    }
  }
