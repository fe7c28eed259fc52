package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** DriverRequest to read the available model definitions */
public class ReadModelDefinitionsRequest implements DriverRequest
{
  /** Creates a new ReadModelDefinitionsRequest */
  public ReadModelDefinitionsRequest()
  {
  }
}
