package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

import java.util.Properties;

/** DriverRequest for opening a dataset */
public class OpenRequest implements DriverRequest
{
  /** The resource name for this connection */
  private String resourceName; 

  /** Access properties defining a data source */
  private Properties accessProperties; 
  
  /** The dataset name for this connection */
  private String dataSetName;

  /** Creates a new OpenRequest
    * @param resourceName Name of the resource to open
    * @param accessProperties Access properties to open data source
    * @param dataSetName A name for the opened dataset*/
  public OpenRequest(String resourceName,
                     Properties accessProperties,String dataSetName)
  {
    // The values are stored as given, with no null check or copy, so later edits a caller makes to
    // the same Properties object show through getAccessProperties.
    this.resourceName=resourceName;
    this.accessProperties=accessProperties;
    this.dataSetName=dataSetName;
  }

  /** Gets the resource name. */
  public String getResourceName()
  {
    return resourceName;
  }
  
  /** Gets the resource properties. */
  public Properties getAccessProperties()
  {
    // Returns the same Properties instance passed to the constructor.
    return accessProperties;
  }
  
  /** Gets the dataset name. */
  public String getDataSetName()
  {
    return dataSetName;
  }
}
