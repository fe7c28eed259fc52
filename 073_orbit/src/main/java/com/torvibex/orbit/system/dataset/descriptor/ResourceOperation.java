package com.torvibex.orbit.system.dataset.descriptor;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

/**
 * One entry of a descriptor file, applied to dataset descriptions and model definitions.
 * ResourceDescriptor creates implementations by class name with Class.newInstance, so they need a
 * public no-argument constructor. They must also appear in its class list.
 */
public interface ResourceOperation
{
  public abstract String getName();

  /**
   * Checks if the operation accepts the given name, most often the class name
   * of the operation.
   *
   * @param dataKeyName The name used to identify this operation.
   * @return True if the operation recognizes the name.
   */
  public abstract boolean acceptsName(String dataKeyName);

  /**
   * Initialize the resource operation.
   *
   * @param dataKey      A DataKey that describes this operation.
   * @param metaMappings A list of meta tag to value mappings.
   */
  public abstract void initialize(DataKey dataKey, MetaMappings metaMappings);

  /**
   * Returns all operation properties.
   *
   * @return The properties.
   */
  public abstract DataKey getAllProperties();

  /**
   * Checks if the operation applies to the dataset itself rather than to a
   * model.
   *
   * @param dataSetDescription The dataset description.
   * @return True if the operation applies to the dataset
   */
  public abstract boolean isDataSetOperation(
    DataSetDescription dataSetDescription);

  /**
   * Checks if this operation applies to models.
   *
   * @param modelDefinition The model definition.
   * @return True if the operation applies to models
   */
  public abstract boolean isModelOperation(ModelDefinition modelDefinition);

  /**
   * Runs the operation on a dataset description or any model definition or
   * definitions. This can be null or an empty array if there are none.
   *
   * @param dataSetDescription The dataset description.
   * @param modelDefinitions   The model definitions.
   */
  public abstract void run(DataSetDescription dataSetDescription,
    ModelDefinition[] modelDefinitions) throws Exception;

  /**
   * Returns the properties necessay for reproducing the operation. This method
   * should return all properties which apply to the given dataset or model
   * definitions.
   *
   * @param dataSetDescription The dataset description.
   * @param modelDefinitions   The model definitions.
   * @return Properties describing the operation.
   */
  public abstract DataKey[] getProperties(
    DataSetDescription dataSetDescription, ModelDefinition[] modelDefinitions);

  /**
   * Offsets all relevant model indeces.
   *
   * @param baseIndex The base model index to offset by.
   */
  public abstract void offsetModelIds(long baseIndex);
}
