package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.Classes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps track of all known driver class names and
 * returns information about drivers matching a resource name or format.
 */
public final class ResourceDriverManager
{
  // Static variables

  private static ArrayList<String> drivers=new ArrayList<String>();

  // ADD REMOVE FUNCTIONS

  /**
   * Test whether the drivers list contains the driver class name.
   * @param driver The driver class name to be tested.
   * @return <code>true</code> if the driver name is in the list.
   */
  public static boolean hasDriver(String driver)
  {
    // Every access to the list locks the list itself, so calls from different threads see it in a
    // consistent state.
    synchronized (drivers)
    {
      return (drivers.contains(driver));
    }
  }

  /**
   * Add the driver class name to the list, only if it is not null
   * and not already in the list.
   * @param driver The driver class name to be added.
   */
  public static void addDriver(String driver)
  {
    // Null is ignored silently, so the list never holds null.
    if (driver==null) {
      return;
    }
    synchronized (drivers)
    {
      // The check and the add run under one lock, so two threads cannot insert the same name
      // twice. Insertion order is kept, and it decides ties in findBestDriver.
      if (!drivers.contains(driver)) {
        drivers.add(driver);
      }
    }
  }

  /**
   * Remove the driver class name from the list.
   * If the driver does not exist in the list nothing happens.
   * @param driver The driver class name to be removed.
   */
  public static void removeDriver(String driver)
  {
    if (driver==null) {
      return;
    }
    synchronized (drivers)
    {
      // Because addDriver keeps names unique, removing one occurrence removes the name completely.
      drivers.remove(driver);
    }
  }

  /**
   * Remove all drivers from the list.
   */
  public static void clearDrivers()
  {
    synchronized (drivers)
    {
      drivers.clear();
    }
  }

  /**
   * Return all the registered driver class names.
   * @return The String array containing all the registered driver class names.
   */
  public static String[] getDrivers()
  {
    synchronized (drivers)
    {
      // The copy is taken under the lock. Callers work on this snapshot, so later registrations or
      // removals do not affect it.
      return drivers.toArray(new String[0]);
    }
  }

  // Functions returning all the drivers and formats informations

  /**
   * Instantiate each registered driver and return its description.
   * Drivers which fail are reported and skipped.
   * @return The array of ResourceDriverInfo informations
   */
  public static ResourceDriverInfo[] getResourceDriverInfo()
  {
    // This works on a snapshot, so the lock is not held while drivers are instantiated.
    String [] drivers=getDrivers();
    ArrayList list = new ArrayList();
    String className;
    ResourceDriver driver;

    for (int i=0;i<drivers.length;i++)
    {
      try
      {
        className=Classes.checkClassName(drivers[i]);
        // Each call creates a new driver instance through its no-argument constructor. Failures
        // thrown as Exception are caught below, but Errors such as LinkageError propagate.
        driver=(ResourceDriver)(Class.forName(className)).newInstance();
        ResourceDriverInfo info = driver.getDriverInfo();
        // A null description is dropped without any report.
        if (info!=null) {
          list.add(info);
        }
      } catch (Exception e) {
        // One failing driver is reported and skipped, and the remaining drivers are still
        // processed.
        Message.printError("ResourceDriverManager",e,"Error while accessing resource driver");
      }
    }

    // Results keep registration order, minus the skipped drivers.
    return ((ResourceDriverInfo[])list.toArray(new ResourceDriverInfo[0]));
  }

  /**
   * Return the formats with a positive read quality.
   * @param infos The array of resource driver descriptions.
   * @return The array of readable formats
   */
  public static ResourceFormat[] getReadFormats(ResourceDriverInfo[] infos)
  {
    ArrayList list = new ArrayList();
    for (int i=0;i<infos.length;i++)
    {
      ResourceDriverInfo info = infos[i];
      ResourceFormat[] formats = info.getFormats();
      for (int j = 0; j < formats.length; j++)
      {
        ResourceFormat format = formats[j];
        // Formats with zero or negative quality are left out. The same format object can appear
        // more than once if several infos list it.
        if (format.getReadQuality()>0)
          list.add(format);
      }
    }
    return (ResourceFormat[]) list.toArray(new ResourceFormat[0]);
  }

  /**
   * Return the formats of the registered drivers with a positive read quality.
   * @return The array of readable formats
   */
  public static ResourceFormat[] getReadFormats()
  {
    return getReadFormats(getResourceDriverInfo());
  }

  /**
   * Return the list of the read formats except image and database based ones.
   * @return the list of formats
   */
  public static List<ResourceFormat> getReadFormatsNoImageAndDatabaseBased(){
      List<ResourceFormat> out = new ArrayList<ResourceFormat>();
      // Each call instantiates every registered driver again.
      for(ResourceFormat format : getReadFormats()){
          if(!format.isImageFormat() && !format.isDatabaseBased() ){
              out.add(format);
          }
      }
      return out;
  }
  /**
   * Return the list of the read formats except image ones.
   * @return the list of formats
   */
  public static List<ResourceFormat> getReadFormatsNoImageBased(){
      List<ResourceFormat> out = new ArrayList<ResourceFormat>();
      for(ResourceFormat format : getReadFormats()){
          if(!format.isImageFormat()){
              out.add(format);
          }
      }
      return out;
  }

  /**
   * Return the formats with a positive write quality.
   * @param infos The array of driver information
   * @return The array of writable formats
   */
  public static ResourceFormat[] getWriteFormats(ResourceDriverInfo[] infos)
  {
    ArrayList list = new ArrayList();
    for (int i=0;i<infos.length;i++)
    {
      ResourceDriverInfo info = infos[i];
      ResourceFormat[] formats = info.getFormats();
      for (int j = 0; j < formats.length; j++)
      {
        ResourceFormat format = formats[j];
        if (format.getWriteQuality()>0)
          list.add(format);
      }
    }
    return (ResourceFormat[]) list.toArray(new ResourceFormat[0]);
  }
  /**
   * Return the formats of the registered drivers with a positive write quality.
   * @return The array of writable formats
   */
  public static ResourceFormat[] getWriteFormats()
  {
    return getWriteFormats(getResourceDriverInfo());
  }

  /**
   * Return the write formats except image and database based ones.
   * @return the list of formats
   */
  public static List<ResourceFormat> getWriteFormatsNoImageAndDatabaseBased(){
      List<ResourceFormat> out = new ArrayList<ResourceFormat>();
      // Each call instantiates every registered driver again.
      for(ResourceFormat format : getWriteFormats()){
          if(!format.isImageFormat() && !format.isDatabaseBased() ){
              out.add(format);
          }
      }
      return out;
  }

  /**
     * Return the csv format if available.
     * @param infos The array of driver information
     * @return the first format named "csv" (case insensitive), or null
     */
     public static ResourceFormat getCSVFormat(ResourceDriverInfo[] infos)
     {
       // This returns on the first match in driver order, then format order. A null infos array
       // throws NullPointerException.
       for (int i=0;i<infos.length;i++)
       {

           for (ResourceFormat format : infos[i].getFormats())
           {
               // The comparison ignores case, so "CSV" and "Csv" also match.
               if(format.getName().equalsIgnoreCase("csv")){
                   return format;
               }
           }
         }
       return null;
     }

  /**
   * Check if a resource format with the given name is available.
   * @param extension The resource format name to test. (csv for example).
   * @return <code>true</code> if the available formats contains
   * format, otherwise return <code>false</code>.
   */
  public static boolean isExtensionAvailable(String extension){
      // Every registered driver is instantiated on each call. A null extension never matches,
      // because equalsIgnoreCase(null) returns false.
      for(ResourceDriverInfo info : getResourceDriverInfo()){
          for(ResourceFormat resource : info.getFormats()){
              if(resource.getName().equalsIgnoreCase(extension)){
                  return true;
              }
          }
      }
      return false;
  }

  // TEST IF A DRIVER SUPPORTS A RESOURCE

  /**
   * Find the driver with the highest strictly positive read or write
   * quality for the resource name within a set of available drivers
   * @param infos
   * @param extendedResourceName
   * @param forRead
   * @return the best driver to be used on name, or null
   */
  private static ResourceDriverInfo findBestDriver
    (ResourceDriverInfo[] infos, String extendedResourceName, boolean forRead)
  {
    ResourceDriverInfo bestDriver = null;
    // The properties part is stripped, so only the plain resource name is matched against the
    // patterns.
    String resourceName=
      new ExtendedResourceName(extendedResourceName).getResourceName();
    // Starting at 0 with a strict comparison means formats with zero or negative quality are never
    // chosen, and null is returned when no matching format has a positive quality.
    float bestQuality = 0;

    for (int i=0;i<infos.length;i++)
    {
      ResourceDriverInfo info = infos[i];
      ResourceFormat[] formats = info.getFormats();
      // Every format of every driver is considered, unlike ResourceDriverInfo.findFormat, which
      // stops at the first match.
      for (int j = 0; j < formats.length; j++)
      {
        ResourceFormat format = formats[j];
        if (Pattern.matches(resourceName,format.getResourceNamePattern()))
        {
          float quality=(forRead?format.getReadQuality():
            format.getWriteQuality());

          // The strict '>' keeps the earliest driver when qualities are equal. For example, if A
          // and B both match with quality 0.8, A is chosen when it comes first in infos.
          if (quality>bestQuality)
          {
            bestDriver=info;
            bestQuality=quality;
          }
        }
      }
    }
    return (bestDriver);
  }

  /**
   * Find the best driver for a read operation on the resource
   * within a set of available drivers
   * @param infos array of available drivers infos
   * @param extendedResourceName the resource name
   * @return the best driver to be used on name
   */
  public static ResourceDriverInfo findReadDriver
    (ResourceDriverInfo[] infos, String extendedResourceName)
  {
    return (findBestDriver(infos,extendedResourceName,true));
  }

  /**
   * Find the best driver for a write operation to the resource
   * within a set of available drivers
   * @param infos array of available drivers infos
   * @param extendedResourceName the resource name
   * @return the best driver to be used on resource
   */
  public static ResourceDriverInfo findWriteDriver
    (ResourceDriverInfo[] infos, String extendedResourceName)
  {
    return (findBestDriver(infos,extendedResourceName,false));
  }


  /**
   * Return whether the best read driver for the resource has dynamic reading.
   * @param extendedResourceName
   * @return false if no read driver is found, otherwise the driver's hasDynamicReading().
   */
  public static boolean hasDynamicReading(String extendedResourceName) throws Exception
  {
    // All registered drivers are instantiated to choose one, and the chosen driver is then
    // instantiated a second time below.
    ResourceDriverInfo[] infos = ResourceDriverManager.getResourceDriverInfo();
    ResourceDriverInfo info=findReadDriver(infos,extendedResourceName);

    if (info==null) {
      return false;
    }
    
    String className = Classes.checkClassName(info.getClassName());
    // This instance is never opened, so hasDynamicReading is answered without a call to
    // openResource.
    ResourceDriver driver = (ResourceDriver)(Class.forName(className)).newInstance();
    return (driver.hasDynamicReading());
  }

  /**
   * Private empty constructor of this static class.
   */
  private ResourceDriverManager() {}
}
