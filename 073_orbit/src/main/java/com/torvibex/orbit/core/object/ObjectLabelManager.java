package com.torvibex.orbit.core.object;

import com.torvibex.tool.Classes;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manage a list of object label factory.
 */
public final class ObjectLabelManager {
  
  /**
   * Holds factory class names, not instances. Every access locks on this list.
   */
  private static ArrayList<String> factoryNames;
  
  static {
    factoryNames = new ArrayList();
  }
  
  /**
   * Add a new factory.
   * @param factoryName Name of a new factory.
   */
  public static void addFactory(String factoryName) {
    // Null names are ignored, and a name already listed is not added again.
    if(factoryName==null) {
      return;
    }
    synchronized(factoryNames) {
      if(!factoryNames.contains(factoryName)) {
        factoryNames.add(factoryName);
      }
    }
  }  

  /**
   * Remove a factory.
   * @param factoryName Factory name.
   */
  public static void removeFactory(String factoryName) {
    if(factoryName==null) {
      return;
    }
    synchronized(factoryNames) {
      factoryNames.remove(factoryName);
    }
  }
  
  /**
   * Test if a factory has been registered.
   * @param factoryName Factory name.
   * @return true if on the list of factories.
   */
  public static boolean hasFactory(String factoryName) {
    synchronized(factoryNames) {
      return factoryNames.contains(factoryName);
    }
  }

  /**
   * Clear factories.
   */
  public static void clearFactories() {
    synchronized(factoryNames) {
      factoryNames.clear();
    }
  }

  /**
   * List factory names.
   * @return List of names.
   */
  public static String[] listFactories() {
    synchronized(factoryNames) {
      return factoryNames.toArray(new String[0]);
    }
  }

  /**
   * Get all factories.
   * @return All factories.
   */
  public static ObjectLabelFactory[] getAllFactories() {

    // Runs before any factory class is loaded by name.
    ExtensionManager.initialize();
    
    String factoryName;
    ArrayList<ObjectLabelFactory> labelFactoryList = new ArrayList();
    synchronized(factoryNames) {
      for(int i=0;i<factoryNames.size();i++) {
        factoryName = factoryNames.get(i); 
        factoryName = Classes.checkClassName(factoryName);
        try {
          // Each call creates new instances, and the class needs a public no-argument constructor.
          // A class that fails to load, instantiate or cast is logged and skipped, so the result
          // can be shorter than the name list.
          labelFactoryList.add((ObjectLabelFactory)Class.forName(factoryName).newInstance());
        } catch(Exception e) {
          Message.printError("ObjectLabelManager",e,"Error while loading class '"+factoryName+"'");
        }
      }
    }
    
    return labelFactoryList.toArray(new ObjectLabelFactory[0]);
  }
  
  private ObjectLabelManager() {
  }
}
