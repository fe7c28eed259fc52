package com.torvibex.orbit.system.client;

/**
 * Narrower listener with only the open and closing events, registered through addDataSetListener2.
 */
public interface I_DataSetListener2
{

  /**
   * On open DataSet event
   * @param dataSet Opened DataSet
   */
  public void openedDataSet(I_DataSet dataSet);

  /**
   * On closing DataSet event
   * @param dataSet Closing DataSet
   */
  public void closingDataSet(I_DataSet dataSet);

}
