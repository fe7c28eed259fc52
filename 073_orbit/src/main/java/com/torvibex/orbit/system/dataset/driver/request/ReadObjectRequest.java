package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** DriverRequest to read an object from a model in the current dataset. */
public class ReadObjectRequest implements DriverRequest
{
  /** The model ID */
  private long modelId; 

  /** The object ID. */
  private long objectId;

  /** Creates a new ReadObjectRequest
    * @param modelId The model ID
    * @param objectId The object ID */
  public ReadObjectRequest(long modelId,long objectId)
  {
    // Both IDs are plain longs stored as given. No range check is made, so zero or negative IDs
    // pass through unchanged.
    this.modelId=modelId;
    this.objectId=objectId; 
  }

  /** Gets the model ID */
  public long getModelId()
  {
    return modelId;
  }

  /** Gets the object ID */
  public long getObjectId()
  {
    return objectId;
  }
}
