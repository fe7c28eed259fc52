package com.torvibex.orbit.core.filter;

/** <code>ModelFilter</code> filters objects in a single model.
  *
  * @see DataSet
  */

public interface ModelFilter extends ObjectFilter
{
}
