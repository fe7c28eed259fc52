/*
 * Implements every I_DataSetListener callback with an empty body, so a subclass overrides only the
 * events it needs and silently ignores all others.
 */
package com.torvibex.orbit.system.client;

public abstract class AbstractDataSetListener implements I_DataSetListener
{

  @Override
  public void openedDataSet(I_DataSet dataSet)
  {
  }

  @Override
  public void closingDataSet(I_DataSet dataSet)
  {
  }

  @Override
  public void closedDataSet(String dataSetName)
  {
  }

  @Override
  public void copiedDataSet(I_DataSet source, I_DataSet copy)
  {
  }

  @Override
  public void changedDataSet(I_DataSet source)
  {
  }

}
