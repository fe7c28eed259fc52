package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.message.Message;

import java.util.Iterator;
import java.util.Properties;

/** Common write options
  * <p>New instances of this class cannot be created from other classes. All methods in this
  * class extract parameters from property lists containing resource properties. */
public final class WriteOptions
{
  /** Property name for output of Z component. */
  static public final String WRITE_Z="Z";
  
  /** Property name for output of M component. */
  static public final String WRITE_M="M";

  /** Extracts a property by name, ignoring case in the keys. */
  static public String getValue(Properties properties,String name,String defaultValue)
  {
    // Every key is scanned because Properties lookup is case-sensitive; e.g. a key "z" matches the
    // name "Z". If several keys differ only in case, the first one the iterator yields wins.
    Iterator i=properties.keySet().iterator();
    while (i.hasNext())
      {
        String candidate=(String)i.next();        
        if ((candidate!=null)&&(candidate.equalsIgnoreCase(name)))
          {
            return properties.getProperty(candidate);
          }
      }
    return defaultValue;
  }

  /** Gets a named write option. */
  static public boolean getBoolean(Properties properties,String name,boolean defaultValue)
  {
    // A null property list yields the default without any lookup.
    if (properties==null) return defaultValue;
    String value;
    if ((value=getValue(properties,name,null))!=null)
      {
        // "true" and "false" match in any case. An empty value counts as true, so a bare "Z="
        // enables the option. Any other text logs a warning and falls back to the default.
        if ((value.equalsIgnoreCase("true"))) return true;
        else if ((value.equalsIgnoreCase("false"))) return false;
        else if ((value.equalsIgnoreCase(""))) return true;
        else
          {
            Message.printWarning("WriteOptions","Illegal value '"+value+
                                 "' for write option '"+name+"'");
            return defaultValue;
          }
      }
    else
      {
        return defaultValue;
      }
  }

  /** Checks whether any model declares a Z component. */
  static public boolean hasZ(Model[] models)
  {
    // Stops at the first model whose coordinate model has "Z". An empty array gives false.
    for (int i=0;i<models.length;i++)
      {
        if (models[i].getDefinition().getCoordinateModel().hasComponent("Z")) return true;
      }
    return false;
  }

  /** Checks whether any model definition declares a Z component. */
  static public boolean hasZ(ModelDefinition[] modelDefinitions)
  {
    for (int i=0;i<modelDefinitions.length;i++)
      {
        if (modelDefinitions[i].getCoordinateModel().hasComponent("Z")) return true;
      }
    return false;
  }
  
  /** Gets whether Z coordinates must be written. */
  static public boolean writeZ(Properties resourceProperties,boolean valueIfHasZ)
  {
    // valueIfHasZ is only the fallback. An explicit Z property in any case overrides it, e.g.
    // "z=false" turns Z output off.
    return getBoolean(resourceProperties,WRITE_Z,valueIfHasZ);
  }
  
  /** Checks whether any model declares a M component. */
  static public boolean hasM(Model[] model)
  {
    for (int i=0;i<model.length;i++)
      {
        if (model[i].getDefinition().getCoordinateModel().hasComponent("M")) return true;
      }
    return false;
  }
  
  /** Checks whether any model definition declares a M component. */
  static public boolean hasM(ModelDefinition[] modelDefinitions)
  {
    for (int i=0;i<modelDefinitions.length;i++)
      {
        if (modelDefinitions[i].getCoordinateModel().hasComponent("M")) return true;
      }
    return false;
  }
  
  /** Gets whether M coordinates must be written. */
  static public boolean writeM(Properties resourceProperties,boolean valueIfHasM)
  {
    return getBoolean(resourceProperties,WRITE_M,valueIfHasM);
  }
  
  /** Private constructor. */
  private WriteOptions()
  {
  }
}
