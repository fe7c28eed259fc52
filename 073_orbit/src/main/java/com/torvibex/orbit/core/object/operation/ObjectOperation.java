package com.torvibex.orbit.core.object.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectList;

/**
 * Definition of a performer of operations for collections of objects.
 */
public interface ObjectOperation {

  /**
   * Starts the processing of objects.
   * It has to allocate ressources and return their identifier.
   * Shouldn't throw IllegalArgumentException since they are ignored by the calling method
   * and may be throwed later.
   * @param dataSet Dataset  to process.
   * @param modelDefinition Models definition restriction.
   * @param parameters Parameters for this operation.
   * @return Process identifier assigned to the process
   * @throws Exception Any problem, but no IllegalArgumentException.
   */
  public Object startObjectProcessing (DataSet   dataSet, ModelDefinition modelDefinition, Object[] parameters)
    throws Exception;

  /**
   * Processes specified objects and saves updated version of them.
   * @param dataSet Dataset to process.
   * @param modelDefinition Models definition restriction.
   * @param objects Objects to process.
   * @param parameters Parameters for this operation.
   * @param objectProcessingId Process identifier assigned by startObjectProcessing.
   * @return true if the process has to continue, false if it has completed successfully.
   * @throws Exception If problem caused the process to stop.
   */
  public boolean processObjects (DataSet dataSet, ModelDefinition modelDefinition, ObjectList objects, Object[]  parameters, Object objectProcessingId)
    throws Exception;

  /**
   * Stops the processing of objects.
   * It has to clean ressources allocated by the process and return their identifier.
   * @param dataSet  Dataset to process.
   * @param modelDefinition Model definition restriction.
   * @param parameters Parameters for this operation.
   * @param objectProcessingId Process identifier returned by startObjectProcessing.
   * @return Process identifier  assigned to the process
   * @throws Exception Any problem, but no IllegalArgumentException.
   */
  public Object stopObjectProcessing (DataSet   dataSet, ModelDefinition modelDefinition, Object[] parameters, Object objectProcessingId)
    throws Exception;

}
