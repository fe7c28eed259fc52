package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;

/**
 * Interface to implement an object text label.
 */
public interface ObjectLabelFactory {

  /**
   * Get factory name.
   * @return Factory name.
   */
  public String getFactoryName();
  
  /**
   * Get factory description.
   * @return Factory description.
   */
  public String getFactoryDescription();
  
  /**
   * Create a label on an object.
   * @param set Data set.
   * @param modelDefinition Model definition.
   * @param object Object.
   * @return Label.
   */
  public String createLabel(DataSet set, ModelDefinition modelDefinition, SpatialInformationObject object);
}
