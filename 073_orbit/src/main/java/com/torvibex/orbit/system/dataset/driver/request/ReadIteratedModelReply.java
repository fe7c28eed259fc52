package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/** DriverReply with an iterator of models. */
public class ReadIteratedModelReply implements DriverReply
{
  /** Iterator */
  private ModelIterator iterator;

  /** Creates a new ReadIteratedModelReply
    * @param iterator The iterator. */
  public ReadIteratedModelReply(ModelIterator iterator)
  {
    // The iterator is held as given, not copied; every caller of getIterator receives the same
    // instance and its current position.
    this.iterator=iterator;  
  }

  /** Gets the iterator. */    
  public ModelIterator getIterator()
  {
    return iterator;
  }
}
