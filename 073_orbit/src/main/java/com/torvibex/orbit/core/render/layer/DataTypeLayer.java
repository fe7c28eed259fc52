package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.spath.SPath;

/**
 * The superclass for all data type layers.
 *
 * Data type layers do not use data sets, so they do not render any dataset objects.
 */
public abstract class DataTypeLayer extends AbstractLayer {

  /**
   * This is set once in the constructor and never reassigned. If it is null, getDataTypeLocation()
   * throws a NullPointerException.
   */
  private DataType dataType;

  /**
   * Creates a new data type layer.
   */
  protected DataTypeLayer(DataType dataType) {
    this.dataType = dataType;
  }

  /**
   * Returns TRUE if the operations of this layer do not change
   * the content of a view.
   * @return cosmetic flag
   */
  @Override
  public boolean isCosmetic() {
    return false;
  }

  /**
   * Returns TRUE because this layer uses a data type.
   * @return data type flag
   */
  @Override
  public boolean isDataTypeLayer() {
    return true;
  }

  /**
   * Returns the data type used by this layer.
   * @return data type
   */
  @Override
  public DataType getDataType() {
    return dataType;
  }

  /**
   * Returns the location of the data type used by this layer.
   * @return data type location
   */
  @Override
  public DataSetLocation getDataTypeLocation() {
    return dataType.getLocation();
  }

  /**
   * Returns null because this layer does not use any data set.
   * @return null
   */
  @Override
  public String getDataSetName() {
    // A data type layer has no data set name. The visibility methods below therefore reject every
    // data set, model and object, and prepareForCheckingVisibility has nothing to prepare.
    return null;
  }

  /**
   * Returns TRUE if individual objects can be selected.
   * @return selectable flag
   */
  @Override
  public boolean isSelectable() {
    // Because no data set objects are rendered, there is nothing to select.
    return false;
  }

  /**
   * Prepare visibility checking.
   * @param rRenderManager       render manager
   */
  @Override
  public void prepareForCheckingVisibility(RenderManager rRenderManager) {}

  /**
   * Returns TRUE if the given data set is visible when rendered with this layer.
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @return always FALSE
   */
  @Override
  public boolean isVisibleDataSet(RenderManager rRenderManager, DataSet aDataSet) {
    return false;
  }

  /**
   * Returns TRUE if the given model of a data set is visible when rendered with this layer.
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @return always FALSE
   */
  @Override
  public boolean isVisibleModel(RenderManager rRenderManager, DataSet aDataSet,
                                ModelDefinition aModelDef) {
    return false;
  }

  /**
   * Returns TRUE if an object is really visible.
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @param anObject             spatial object
   * @param aPath                symbol path of the object that is in use for rendering; or NULL
   * @param aPreliminaryBounds   preliminary bounds of the object for checking
   * @return always FALSE
   */
  @Override
  public boolean isVisible(RenderManager rRenderManager, DataSet aDataSet,
                           ModelDefinition aModelDef,
                           SpatialInformationObject anObject,
                           SPath aPath,
                           SpatialBounds aPreliminaryBounds) {
    return false;
  }

  /**
   * Adds a list of attribute names used for rendering into the given attribute name list.
   * This layer adds no attributes.
   * @param rUsedAttributeNames  resulting attribute name list
   * @param rDataSet             data set
   * @param rModelDef            model definition of the object
   */
  @Override
  public void addUsedAttributes(AttributeNameList rUsedAttributeNames,
                                DataSet rDataSet,
                                ModelDefinition rModelDef)
      throws Exception {}

  /**
   * Returns a copy of this layer.
   * This method always throws an exception; subclasses must override this
   * method to create a copy of the layer.
   * @return a copy of this layer
   */
  @Override
  public Layer copy() {
    // Subclasses that support copying must override this, since the abstract base cannot create an
    // instance of the concrete type.
    throw new RuntimeException(
        "DataTypeLayer : Cannot copy a custom layer");
  }

  /**
   * Returns a new layer with the same properties but a different dataset name.
   * This method always throws an exception because a data type layer does not
   * use datasets.
   * @param aDataSetName new data set name for the new layer
   */
  @Override
  public Layer changeDataSetName(String aDataSetName) {
    // Callers that rename layers must check isDataTypeLayer() first, because this always throws.
    throw new RuntimeException(
        "DataTypeLayer : A custom layer does not use datasets");
  }
}
