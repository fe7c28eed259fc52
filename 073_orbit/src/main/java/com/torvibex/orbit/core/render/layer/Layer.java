package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.render.support.TransparencyFilter;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.dataobject.I_DataObject;

/**
 * This interface represents a layer, one of the basic components of an overview.
 * Layers define how the data sets are displayed in an overview.
 */
public interface Layer extends I_DataObject {

  /**
   * Returns a label of the layer.
   * @return label
   */
  String getLabel();

  /**
   * Returns TRUE if the operations of this layer do not change
   * the content of a view.
   * @return cosmetic flag
   */
  boolean isCosmetic();

  /**
   * Returns TRUE if this layer uses a data type.
   * @return data type flag
   */
  boolean isDataTypeLayer();

  /**
   * Returns the data type used by this layer.
   * If the layer does not use a data type, null is returned.
   * @return data type
   */
  DataType getDataType();

  /**
   * Returns the location of the data type used by this layer.
   * If the layer does not use a data type, null is returned.
   * @return data type location
   */
  DataSetLocation getDataTypeLocation();

  /**
   * Returns the name of the data set of this layer.
   * @return data set name
   */
  String getDataSetName();

  /**
   * Returns a handle of the data set used by this layer.
   * If this instance does not use a data set, or if the data set is not currently
   * loaded, the method returns null.
   * @return data set handle or null
   */
  I_DataSet getDataSet();

  /**
   * Sets the cached handle of the data set used by this layer.
   * @param aDataSet data set handle
   */
  void setDataSet(I_DataSet aDataSet);

  /**
   * Returns TRUE if individual objects can be selected.
   * @return selectable flag
   */
  boolean isSelectable();

  /**
   * Returns TRUE if this layer completely fills or creates
   * the view before rendering.
   * @return view filling flag
   */
  boolean isViewFilling();

  /**
   * Returns an optional restriction of objects based on unique object IDs.
   * If the method returns null, no restriction is made.
   * @return ID restriction or null
   */
  ObjectIdRestriction getObjectIdRestriction();

  /**
   * Sets the object ID restriction.
   * @param anObjectIdRestriction new object ID restriction to use
   */
  void setObjectIdRestriction(ObjectIdRestriction anObjectIdRestriction);

  /**
   * Returns an optional restriction of objects based on spatial bounds.
   * If the method returns null, no restriction is made.
   * @return spatial restriction or null
   */
  SpatialRestriction getSpatialRestriction();

  /**
   * Sets the spatial restriction.
   * @param aSpatialRestriction new spatial restriction or NULL to remove the restriction
   */
  void setSpatialRestriction(SpatialRestriction aSpatialRestriction);

  /**
   * Returns an optional restriction of objects based on model attributes.
   * If the method returns null, no restriction is made.
   * @return model attribute restriction or null
   */
  AttributeRestriction getAttributeRestriction();

  /**
   * Sets the attribute restriction.
   * @param anAttributeRestriction new attribute restriction to use
   */
  void setAttributeRestriction(AttributeRestriction anAttributeRestriction);

  /**
   * Returns the coordinate transform from input to view coordinate system.
   * @return coordinate transform
   */
  CoordinateTransform getCoordinateTransform();

  /**
   * Sets the coordinate transform from input to view coordinate system.
   * @param aCoordinateTransform coordinate transform
   */
  void setCoordinateTransform(CoordinateTransform aCoordinateTransform);

  /**
   * Returns a z model defining the height of objects rendered with this layer.
   * @return z model
   */
  ZModel getZModel();

  /**
   * Sets a z model for this layer.
   * @param aZModel z model or null
   */
  void setZModel(ZModel aZModel);

  /**
   * Returns a filter to restrict the visibility of objects contained in a data set.
   * @return object filter
   */
  ObjectFilter getObjectFilter();

  /**
   * Sets a filter for this layer.
   * @param anObjectFilter object filter
   */
  void setObjectFilter(ObjectFilter anObjectFilter);

  /**
   * Returns a filter to convert colors of original objects to new colors
   * prior to rendering them.
   * @return color filter
   */
  ColorFilter getColorFilter();

  /**
   * Sets a filter that can convert colors of objects prior to rendering them.
   * @param aColorFilter color remap filter
   */
  void setColorFilter(ColorFilter aColorFilter);

  /**
   * Returns a filter for transparency handling.
   * @return transparency filter
   */
  TransparencyFilter getTransparencyFilter();

  /**
   * Sets a filter for transparency handling.
   * @param aTransparencyFilter transparency filter
   */
  void setTransparencyFilter(TransparencyFilter aTransparencyFilter);

  /**
   * Returns the object color space used by this layer.
   * @return object color space
   */
  ObjectColorSpace getObjectColorSpace();

  /**
   * Sets the object color space.
   * @param aColorSpace object color space
   */
  void setObjectColorSpace(ObjectColorSpace aColorSpace);

  /**
   * Returns a clip applied to the graphics prior to rendering any data.
   * @return graphics clip
   */
  SpatialArea getGraphicsClip();

  /**
   * Sets a graphics clip.
   * @param aClip graphics clip or null
   */
  void setGraphicsClip(SpatialArea aClip);

  /**
   * Prepare visibility checking.
   * Use this check if you need to check the visibility of many
   * data sets using the same layer.
   * @param rRenderManager       render manager
   */
  void prepareForCheckingVisibility(RenderManager rRenderManager);

  /**
   * Returns TRUE if the given data set is visible when rendered with this layer.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @return TRUE to show the data set
   */
  boolean isVisibleDataSet(RenderManager rRenderManager, DataSet aDataSet);

  /**
   * Returns TRUE if the given model of a data set is visible when rendered with this layer.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @return TRUE to show the data set
   */
  boolean isVisibleModel(RenderManager rRenderManager, DataSet aDataSet,
                         ModelDefinition aModelDef);

  /**
   * Returns TRUE if an object is really visible.
   * If an object is not visible, it is not necessary to render the object
   * because it does not influence the view at all.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rRenderManager       render manager
   * @param aDataSet             data set
   * @param aModelDef            model definition
   * @param anObject             spatial object
   * @param aPath                symbol path of the object that is in use for rendering; or NULL
   * @param aPreliminaryBounds   preliminary bounds of the object for checking
   * @return TRUE if the object is visible
   */
  boolean isVisible(RenderManager rRenderManager, DataSet aDataSet,
                    ModelDefinition aModelDef,
                    SpatialInformationObject anObject,
                    SPath aPath,
                    SpatialBounds aPreliminaryBounds);

  /**
   * Renders the layer.
   * @param rRenderManager  render manager
   * @param rViewGraphics   view graphics
   */
  Layer render(RenderManager rRenderManager, ViewGraphics rViewGraphics)
      throws Exception;

  /**
   * Renders this layer to an extra display buffer.
   * @param rRenderManager  render manager
   * @param rDisplayBuffer  display buffer
   */
  Layer renderDisplayBuffer(RenderManager rRenderManager, DisplayBuffer rDisplayBuffer)
      throws Exception;

  /**
   * Adds a list of attribute names used for rendering into the given attribute name list.
   * NOTE: prepareForCheckingVisibility() must be called once before
   * using this method!
   * @param rUsedAttributeNames  resulting attribute name list
   * @param rDataSet             data set
   * @param rModelDef            model definition of the object
   */
  void addUsedAttributes(AttributeNameList rUsedAttributeNames,
                         DataSet rDataSet,
                         ModelDefinition rModelDef)
      throws Exception;

  /**
   * Returns a copy of this layer.
   * @return a copy of this layer
   */
  Layer copy();

  /**
   * Returns a new layer with the same properties but a different dataset name.
   * @param aDataSetName new data set name for the new layer
   */
  Layer changeDataSetName(String aDataSetName);

}
