package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** DriverReply with a read object */
public class ReadObjectReply implements DriverReply
{
  /** Read object */
  private SpatialInformationObject object;

  /** Creates a new ReadObjectReply
    * @param object The object */
  public ReadObjectReply(SpatialInformationObject object)
  {
    // The object is stored as given, with no null check, and getObject returns that same instance.
    this.object=object;  
  }
  
  /** Gets the object */
  public SpatialInformationObject getObject()
  {
    return object;
  }
}
