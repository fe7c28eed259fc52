package com.torvibex.orbit.core.legend.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.legend.Legend;

/**
 * Wraps a dataset but keeps its own legend, which getLegend returns instead of the wrapped
 * dataset's.
 */
public final class LegendDataSet
extends WrapperDataSet {

  // Values
  private DataSet dataSet;
  private Legend legend;

  /** Constructor.
   */
  public LegendDataSet( DataSet dataSet, Legend legend ) {

    this.dataSet = dataSet;
    this.legend = legend;

  }

  // Implementation of WrapperDataSet

  @Override
  protected final DataSet getWrappedDataSet() throws Exception {

    return dataSet;

  }
  
  // Implementation of DataSet

  @Override
  public final Legend getLegend() throws Exception
  {

    checkOpen();

    return legend;

  }
  
  @Override
  public final void setLegend( Legend legend ) throws Exception
  {

    checkOpen();

    // Only the local copy is changed; the wrapped dataset keeps its own legend.
    this.legend = legend;

  }

}
