package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.tool.dataobject.I_DataObject;

/**
 * Interface to change a dataset (structure or content).
 */
public interface DataSetChange extends I_DataObject
{  
  /**
   * Get the change description.
   */
  public String getDescription();

  /**
   * This indicates if the dataset structure changes.
   */
  public boolean isStructureChange();

  /**
   * This indicates if the dataset content changes.
   */
  public boolean isContentChange();

  /**
   * This indicates if changing the dataset modifies its display.
   */
  public boolean isDisplayChange();

  /**
   * Get if the change needs to read models.
   */
  public boolean readModels();
  
  /**
   * Change a dataset.
   * 
   * @param dataSetUnit Unit of the dataset to change.
   * @param dataSet Dataset to change.
   * @param dataSetGroup Group of the dataset.
   * @return The change cancelling this change (or null if there is none).
   */
  public DataSetChange change(DataSetUnit dataSetUnit, DataSet dataSet, DataSetGroup dataSetGroup) throws Exception;
}
