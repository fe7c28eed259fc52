package com.torvibex.orbit.core.filter;

/** <code>DataSetFilter</code> filters objects in a group of datasets for
  * a given dataset.
  *
  * @see DataSet
  */

public interface DataSetFilter extends ModelFilter
{
}
