package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** DriverRequest to read models from the data source. */
public class ReadModelsRequest implements DriverRequest
{
  
  /** The view definition with the extent to use in the query. */
  private ViewDefinition viewDefinition; 
  
  /** Creates a new ReadModelsRequest
    * @param viewDefinition The view definition with the extent to use in the query */
  public ReadModelsRequest(ViewDefinition viewDefinition)
  {
    // The view definition is held as given and carries the extent that limits the query. No null
    // check is made here.
    this.viewDefinition=viewDefinition;
  }

  /** Gets the view definition with the extent to use in the query. */
  public ViewDefinition getViewDefinition()
  {
    return viewDefinition;
  }
}
