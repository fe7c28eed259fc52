package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;

import java.util.Properties;

/** DriverRequest for opening a resource from a resource pool */
public class OpenResourceRequest implements DriverRequest
{
  /** The resource pool for this connection */
  private ResourcePool resourcePool; 
  
  /** The resource name for this connection */
  private String resourceName; 

  /** Access properties defining a data source */
  private Properties accessProperties; 
  
  /** The dataset name for this connection */
  private String dataSetName;

  /** Creates a new OpenResourceRequest
    * @param resourcePool The resource pool
    * @param resourceName Name of the resource to open
    * @param accessProperties Access properties to open data source
    * @param dataSetName A name for the opened dataset*/
  public OpenResourceRequest(ResourcePool resourcePool,
                     String resourceName,
                     Properties accessProperties,String dataSetName)
  {
    // Like OpenRequest, but also carries the pool the resource is opened from. All four values are
    // stored as given, without null checks or copies.
    this.resourcePool=resourcePool;
    this.resourceName=resourceName;
    this.accessProperties=accessProperties;
    this.dataSetName=dataSetName;
  }
  
  /** Gets the resource pool. */
  public ResourcePool getResourcePool()
  {
    return resourcePool;
  }

  /** Gets the resource name. */
  public String getResourceName()
  {
    return resourceName;
  }
  
  /** Gets the resource properties. */
  public Properties getAccessProperties()
  {
    // Returns the same Properties instance the caller passed in, so edits made to it later remain
    // visible here.
    return accessProperties;
  }
  
  /** Gets the dataset name. */
  public String getDataSetName()
  {
    return dataSetName;
  }
}
