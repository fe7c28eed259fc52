/*
 * Presents one Model as an iteration of exactly one block: nextBlock hands it out once and then
 * returns null until rewind. A private lock guards the consumed flag and the model reference, so
 * concurrent nextBlock calls give the model to only one caller.
 */
package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.model.definition.ModelDefinition;

/**
 * Iterator that returns a single model as its only block.
 */
public final class SingleModelIterator implements ModelIterator
{
  private Object lock;
  private Model model;
  private boolean consumed;

  public SingleModelIterator(Model model)
  {
    lock = new Object();
    if (model == null) {
      throw new IllegalArgumentException("SingleModelIterator : Model is null");
    }
    this.model = model;
    this.consumed = false;
  }

  public final Model getModel() { return model; }

  // ------------------------------------------------------------------------
  // ModelIterator operations
  // ------------------------------------------------------------------------
  @Override
  public final ModelDefinition getModelDefinition()
    throws Exception
  {
    return model.getDefinition();
  }

  @Override
  public final int getBlockCount()
    throws Exception
  {
    return 1;
  }

  @Override
  public final Model nextBlock()
    throws Exception
  {
    synchronized (lock) {
      if (!consumed) {
        consumed = true;
        return model;
      } else {
        return null;
      }
    }
  }

  @Override
  public final void rewind()
  {
    synchronized (lock) {
      consumed = false;
    }
  }

  @Override
  public final void close()
  {
    synchronized (lock) {
      consumed = true;
      // Clearing the model means nextBlock returns null even after a later rewind.
      model = null;
    }
  }
}
