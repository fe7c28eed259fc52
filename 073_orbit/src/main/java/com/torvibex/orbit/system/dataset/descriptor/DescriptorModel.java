/*
 * Wraps a model iterator so that every block it yields carries the model definition as amended by
 * a ResourceDescriptor. The definition is copied and processed once, at construction, then
 * attached to each block returned by nextBlock. Block count, rewind and close go straight to the
 * wrapped iterator.
 */
package com.torvibex.orbit.system.dataset.descriptor;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;

public final class DescriptorModel implements ModelIterator
{
  private ResourceDescriptor descriptor;
  private DataSet dataSet;
  private ModelIterator modelIterator;
  private ModelDefinition modelDefinition;

  public DescriptorModel(ResourceDescriptor descriptor, DataSet dataSet,
    ModelIterator modelIterator) throws Exception
  {
    this.descriptor = descriptor;
    this.dataSet = dataSet;
    this.modelIterator = modelIterator;

    // create=true copies the definition first, so the wrapped iterator's own definition is left
    // unchanged; processing once means all blocks share this instance.
    modelDefinition = this.descriptor.processModelDefinition(
      modelIterator.getModelDefinition(), true);
  }

  public final ModelDefinition getModelDefinition() throws Exception
  {
    return modelDefinition;
  }

  public final int getBlockCount() throws Exception
  {
    return modelIterator.getBlockCount();
  }

  public final Model nextBlock() throws Exception
  {
    Model m;
    // A null block marks the end of iteration and is passed through.
    if((m = modelIterator.nextBlock()) == null) return null;

    // The new block keeps the wrapped block's object list and bounds and swaps in only the
    // processed definition.
    return new Model(modelDefinition, m.getObjectList(), m.peekBounds());
  }

  public final void rewind()
  {
    modelIterator.rewind();
  }

  public final void close()
  {
    modelIterator.close();
  }
}
