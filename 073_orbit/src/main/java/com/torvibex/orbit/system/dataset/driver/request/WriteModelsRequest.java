package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** DriverRequest to write models to the resource's dataset */
public class WriteModelsRequest implements DriverRequest
{
  /** Models to write */
  private Model[] models;

  /** The legend to save */
  private Legend legend;

  /** Creates a new WriteModelsRequest
    * @param models The models to write
    * @param legend the legend to write */
  public WriteModelsRequest(Model[] models,Legend legend)
  {
    // Models and legend are held as given. getModels returns the same array instance, so changes
    // made to it after construction reach this request.
    this.models=models;
    this.legend=legend;
  }

  /** Gets the legend to save. */
  public Legend getLegend()
  {
    return legend;
  }

  /** Gets the models to write. */
  public Model[] getModels()
  {
    return models;
  }
}
