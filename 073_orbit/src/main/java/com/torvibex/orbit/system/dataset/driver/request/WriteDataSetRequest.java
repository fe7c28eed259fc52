package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** Driver request to write a dataset. */
public class WriteDataSetRequest implements DriverRequest
{
  /** Dataset to write */
  private DataSet dataSet;
  
  /** Constructs a new WriteDataSetRequest */
  public WriteDataSetRequest(DataSet dataSet)
  {
    // The dataset is held by reference as given, with no null check.
    this.dataSet=dataSet;
  }
  
  /** Gets the dataset */
  public DataSet getDataSet()
  {
    return dataSet;
  }
}
