package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** Response to ReadModelDefinitionsRequest */
public class ReadModelDefinitionsReply implements DriverReply
{
  /** The model definitions */
  private ModelDefinition[] modelDefinitions;
  
  /** Creates a new ReadModelDefinitionsReply
    * @param modelDefinitions The model definitions */
  public ReadModelDefinitionsReply(ModelDefinition[] modelDefinitions)
  {
    // The array is stored and returned as given, not copied, so changes to its elements reach
    // every holder of this reply.
    this.modelDefinitions=modelDefinitions;
  }
  
  /** Gets the model definitions */
  public ModelDefinition[] getModelDefinitions()
  {
    return modelDefinitions;
  }
}
