package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** Response to ReadModelsRequest */
public class ReadModelsReply implements DriverReply
{
  /** The dataset */
  private DataSetDescription dataSet;
  
  /** The read models */
  private Model[] models;
  
  /** The read legend */
  private Legend legend;
  
  /** Creates a new ReadModelsReply
    * @param dataSet The dataset
    * @param models The read models 
    * @param legend The read legend */
  public ReadModelsReply(DataSetDescription dataSet,Model[] models,Legend legend)
  {
    // The dataset description, models and legend are held as given, without null checks or copies.
    // getModels returns the same array the caller passed, so writes to it reach every holder of
    // this reply.
    this.dataSet=dataSet;
    this.models=models;
    this.legend=legend;
  }
  
  /** Gets the dataset */
  public DataSetDescription getDataSet()
  {
    return dataSet;
  }
  
  /** Gets the read models */
  public Model[] getModels()
  {
    return models;
  }
  
  /** Gets the read legend */
  public Legend getLegend()
  {
    return legend;
  }
}
