/*
 * Wraps another ModelIterator and filters each block it yields, keeping only the objects that pass
 * an object-id, a spatial and an attribute restriction, each of which may be null. Definition,
 * block count, rewind and close are passed straight to the wrapped iterator, so the block count
 * stays that of the source even though blocks may shrink. When all three restrictions are null,
 * blocks come through as the original Model instances; otherwise each block is rebuilt from the
 * objects it keeps.
 */
package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;

/**
 * Iterates over the blocks of a model, dropping the objects rejected by the optional restrictions.
 */
public final class RestrictedModel implements ModelIterator
{
  private DataSet          dataSet;
  private ModelIterator        iterator;
  private ObjectIdRestriction  objectIdRestriction;
  private SpatialRestriction   spatialRestriction;
  private AttributeRestriction attributeRestriction;

  public RestrictedModel(DataSet dataSet, ModelIterator iterator, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction)
  {
    // The dataset is required because the spatial and attribute checks take its description or the
    // dataset itself.
    if (dataSet == null) {
      throw new IllegalArgumentException("RestrictedModel : Dataset is null");
    }
    if (iterator == null) {
      throw new IllegalArgumentException("RestrictedModel : Model is null");
    }
    this.dataSet  = dataSet;
    this.iterator = iterator;
    this.objectIdRestriction  = objectIdRestriction;
    this.spatialRestriction   = spatialRestriction;
    this.attributeRestriction = attributeRestriction;
  }

  @Override
  public final ModelDefinition getModelDefinition()
    throws Exception
  {
    return iterator.getModelDefinition();
  }

  @Override
  public final int getBlockCount()
    throws Exception
  {
    return iterator.getBlockCount();
  }

  @Override
  public final Model nextBlock()
    throws Exception
  {
    Model model;

    // 1. Get model
    model = iterator.nextBlock();
    // A null block marks the end of the source and is passed on unchanged.
    if (model == null) { return null; } 

    // 2. If no restrictions
    if ((objectIdRestriction == null) && (spatialRestriction == null) && (attributeRestriction == null)) {
      return model;
    }

    // 3. Do restriction
    DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
    ModelDefinition    modelDefinition    = model.getDefinition();
    // The list is given the source block's object count, which is the most objects that can be
    // kept.
    InsertOrderObjectList objects = InsertOrderObjectList.create(model.getObjectCount());
    for (int ii=0; ii < model.getObjectCount(); ++ii) {
      SpatialInformationObject object = model.getObject(ii);
      boolean reject = ObjectIdRestriction.rejects(objectIdRestriction, object);
      if (!reject) {
        reject = SpatialRestriction.rejects(spatialRestriction, dataSetDescription, modelDefinition, object);
      }   
      if (!reject) {
        reject = AttributeRestriction.rejects(attributeRestriction, dataSet, modelDefinition, object);
      }
      if (!reject) {
        objects.addNewObject(object);
      }
    }
    // A block where every object is rejected still comes back as an empty Model rather than null,
    // so callers do not mistake it for the end of iteration.
    return new Model(modelDefinition, objects, null);
  }

  @Override
  public final void rewind()
  {
    iterator.rewind();
  }

  @Override
  public final void close()
  {
    iterator.close();
  }
}
