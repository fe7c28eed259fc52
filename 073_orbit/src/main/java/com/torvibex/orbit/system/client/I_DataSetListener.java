package com.torvibex.orbit.system.client;

/**
 * Receives DataSet lifecycle events. closedDataSet gets only a name rather than an I_DataSet,
 * unlike closingDataSet.
 */
public interface I_DataSetListener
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

  /**
   * On closed DataSet event
   * @param dataSetName Closed DataSet
   */
  public void closedDataSet(String dataSetName);

  /**
   * On copied DataSet event
   * @param source Source DataSet
   * @param copy Copied DataSet
   */
  public void copiedDataSet(I_DataSet source, I_DataSet copy);

  /**
   * On changed DataSet event
   * @param dataSet Changed DataSet
   */
  public void changedDataSet(I_DataSet dataSet);

}
