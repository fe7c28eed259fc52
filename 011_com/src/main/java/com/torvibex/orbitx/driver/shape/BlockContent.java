package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.Model;

/**
 * Pairs a block's definition with the model holding its objects; the object count comes from the
 * model.
 */
final class BlockContent
{
  //  Members

  private BlockDefinition definition;        // Block definition
  private Model           model;             // Model containing the block objects
  
  /**
   * Initialize the block content with the block definition and the model (containing the objects).
   * 
   * @param definition Block definition.
   * @param model Model containing the block objects.
   */
  BlockContent(BlockDefinition definition, Model model)
  {
    this.definition = definition;
    this.model      = model;
  }
  
  /** Returns the model contained in the block. */
  final Model getModel()
  {
    return model;
  }

  /** Returns the number of spatial objects in the block. */
  final int getObjectCount()
  {
    return model.getObjectCount();
  }
}
