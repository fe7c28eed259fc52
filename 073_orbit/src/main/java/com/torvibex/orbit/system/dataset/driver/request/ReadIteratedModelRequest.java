package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/** DriverRequest to read an iterator on model data. */
public class ReadIteratedModelRequest implements DriverRequest
{
  /** The model ID */
  private long modelId; 

  /** The view definition with the extent to use in the query. */
  private ViewDefinition viewDefinition; 
  
  /** Tells if geometry must be returned in the query. */
  private boolean needSpatial;
  
  /** Tells if attributes must be returned in the query. */
  private boolean needAttributes;
  
  /** The list of attributes to return in the query. */
  private AttributeNameList attributes;

  /** Creates a new ReadIteratedModelRequest
    * @param modelId The model ID.
    * @param viewDefinition The view definition with the extent to use in the query.
    * @param needSpatial Indicates whether geometry must be returned in the query.
    * @param needAttributes Indicates whether attributes must be returned in the query.
    * @param attributes The list of attributes to return in the query. */
  public ReadIteratedModelRequest(long modelId,
                                  ViewDefinition viewDefinition,
                                  boolean needSpatial,
                                  boolean needAttributes,
                                  AttributeNameList attributes)
  {
    // needSpatial and needAttributes select what the query returns, and attributes names which
    // attributes to return. attributes may be null, as the two-argument constructor passes.
    this.modelId=modelId;
    this.viewDefinition=viewDefinition;
    this.needSpatial=needSpatial;
    this.needAttributes=needAttributes;
    this.attributes=attributes;
  }

  /** Creates a new ReadIteratedModelRequest
    * @param modelId The model ID.
    * @param viewDefinition The view definition with the extent to use in the query. */
  public ReadIteratedModelRequest(long modelId,
                                  ViewDefinition viewDefinition)
  {
    // Defaults to a full read: geometry and attributes are both requested, with a null attribute
    // list rather than a named one.
    this(modelId,
         viewDefinition,
         true,
         true,
         null);
  }

  /** Gets the model ID. */
  public long getModelId()
  {
    return modelId;
  }

  /** Gets the view definition with the extent to use in the query. */
  public ViewDefinition getViewDefinition()
  {
    return viewDefinition;
  }

  /** Gets whether geometry must be returned in the query. */
  public boolean isNeedSpatial()
  {
    return needSpatial;
  }

  /** Gets whether attributes must be returned in the query. */
  public boolean isNeedAttributes()
  {
    return needAttributes;
  }

  /** Gets the list of attributes to return in the query. */
  public AttributeNameList getAttributes()
  {
    // May return null; the two-argument constructor always sets it to null.
    return attributes;
  }
}
