package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetProperties;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.model.ModelReference;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;

public interface I_DataSet extends DataSet
{

  /**
   * Get the parent OrbitClient
   * @return Parent OrbitClient
   */
  public I_OrbitClient getOrbitClient();

  /**
   * Get the DataSetServer
   * @return DataSetServer
   */
  public DataSetGroup getDataSetServer();

  /**
   * Get the DataSet location
   * @return DataSet location
   */
  public DataSetLocation getDataSetLocation();

  /**
   * Return 'true' if this is a local DataSet
   * @return 'true' if local, 'false' if hosted
   */
  public boolean isLocal();

  /**
   * Return 'true' if structure is editable
   * @return 'true' if structure is editable
   */
  public boolean isStructureEditable();

  /**
   * Return 'true' if content is editable
   * @return 'true' if content is editable
   */
  public boolean isContentEditable();

  /**
   * Return 'true' if display is editable
   * @return 'true' if display is editable
   */
  public boolean isDisplayEditable();

  /**
   * Get the user name
   * @return user name
   */
  public String getUserName();

  /**
   * Get the DataSet properties
   * @return DataSet properties
   * @throws Exception
   */
  public DataSetProperties getDataSetProperties() throws Exception;

  /**
   * Get the ModelProperties
   * @param modelId Model ID
   * @return ModelProperties
   * @throws Exception
   */
  public ModelProperties getModelProperties(long modelId) throws Exception;

  /**
   * Get a Model
   * @param modelId Model ID
   * @return Model
   * @throws Exception
   */
  public Model getModel(long modelId) throws Exception;

  /**
   * Get a Model
   * @param modelId Model ID
   * @param viewport Viewport
   * @return Model
   * @throws Exception
   */
  public Model getModel(long modelId, ViewDefinition viewport) throws Exception;

  /**
   * Get a list of Models
   * @return Models
   * @throws Exception
   */
  public Model[] getModels() throws Exception;

  /**
   * Set a list of Models
   * @throws Exception
   */
  public void setModels(Model[] models) throws Exception;

  /**
   * Set a list of Models
   * @throws Exception
   */
  public void setModels(Model[] models, boolean fireEvent) throws Exception;

  /**
   * Save DataSet
   * @throws Exception
   */
  public void save() throws Exception;

  /**
   * Get the legend file name
   * @return Legend file name
   */
  public String getLegendFileName();

  /**
   * Set the legend file name
   * @param legendFileName Legend file name
   */
  public void setLegendFileName(String legendFileName);

  /**
   * Find objects by their attribute content
   * @param restriction Attribute restriction
   * @return ObjectHolder[]
   * @throws Exception
   */
  public ObjectHolder[] findObjects(AttributeRestriction restriction)
      throws Exception;

  /**
   * Read an object from the DataSet
   * @param modelId Model ID
   * @param objId Object ID
   * @return SpatialInformationObject
   * @throws Exception
   */
  public SpatialInformationObject readObject(long modelId, long objId)
      throws Exception;

  /**
   * Filter the Model objects
   * @param modelFilter Model filter
   * @return ModelReference[]
   * @throws Exception
   */
  public ModelReference[] filterModels(ModelFilter modelFilter) throws Exception;

  /**
   * Get objects using a filter (only references are returned)
   * @param objFilter Object filter
   * @return ObjectHolder[]
   * @throws Exception
   */
  public ObjectHolder[] filterObjects(ObjectFilter objFilter) throws Exception;

  /**
   * Get an object given its reference (only a reference is returned)
   * @param reference Object reference
   * @return ObjectHolder
   * @throws Exception
   */
  public ObjectHolder getObject(ObjectReference reference) throws Exception;

  /**
   * Get objects given their references (full objects are fetched)
   * @param references Object references
   * @return ObjectHolder[]
   * @throws Exception
   */
  public ObjectHolder[] getObjects(ObjectReference[] references)
      throws Exception;

  /**
   * Get objects given their references (ObjectReferences are only loaded if fullObjects is 'false')
   * @param references Object references
   * @param fullObjects 'true' for full objects, 'false' for object references
   * @return ObjectHolder[]
   * @throws Exception
   */
  public ObjectHolder[] getObjects(ObjectReference[] references, boolean fullObjects)
      throws Exception;

  /**
   * Get objects' bounds given their references
   * @param references Object references
   * @return Coord2dDouble[]
   * @throws Exception
   */
  public Coord2dDouble[] getBounds(ObjectReference[] references) throws Exception;

  /**
   * Get objects' attribute sets
   * @param modelId Model id (ignored for local)
   * @param objectIds Object ids
   * @param attributeSetClass AttributeSet class name
   * @param noValue Value to return when no value exists
   * @return AttributeSetHolder[]
   * @throws Exception
   */
  public AttributeSetHolder[] getAttributeSets(long modelId, long[] objectIds,
      String attributeSetClass, int noValue) throws Exception;

  /**
   * Get objects' attribute values
   * @param modelId Model id (ignored for local)
   * @param objectIds Object ids
   * @param attributeSetClass AttributeSet class name
   * @param attributeName AttributeName
   * @return Object[]
   * @throws Exception
   */
  public Object[] getAttributes(long modelId, long[] objectIds,
      String attributeSetClass, String attributeName) throws Exception;

  /**
   * Get objects' attribute set statistics
   * @param modelId Model id (ignored for local)
   * @param attributeSetClass AttributeSet class name
   * @param attributeName AttributeName
   * @return AttributeStatistics
   * @throws Exception
   */
  public AttributeStatistics getAttributeStatistics(long modelId,
      String attributeSetClass, String attributeName) throws Exception;

  /**
   * Get all coordinates that are used in this DataSet
   * @param minX X min
   * @param minY Y min
   * @param maxX X max
   * @param maxY Y max
   * @return Coordinates
   * @throws Exception
   */
  public Coordinate[] getCoordinates(double minX, double minY, double maxX,
      double maxY) throws Exception;

  /**
   * Get all coordinates that are used in this Model
   * @param modelId Model ID
   * @param minX X min
   * @param minY Y min
   * @param maxX X max
   * @param maxY Y max
   * @return Coordinates
   * @throws Exception
   */
  public Coordinate[] getCoordinates(long modelId, double minX, double minY,
      double maxX, double maxY) throws Exception;

  /**
   * Process operation on the dataset
   * @param op operation
   * @return operation result
   * @throws Exception
   */
  public DataSetOperationResult runOperation(DataSetOperation op)
      throws Exception;

  /**
   * Apply a change list
   * @param changeList changes
   * @param throwFlag true to throw error, false to return it with the result
   * @return resulting change list
   * @throws Exception
   */
  public DataSetChangeList change(DataSetChangeList changeList, boolean throwFlag) throws Exception;

  /**
   * Fire changed dataset event
   */
  public void fireChangeEvent();

  /**
   * Return 'true' if Model list has been changed
   * @return 'true' if Model list has been changed
   */
  public boolean hasChanged();

}
