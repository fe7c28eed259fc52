package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.tool.login.ServerLogin;

/**
 * Call open before use and close when done. OrbitClientFactory opens a client straight after
 * creating it, and closes its DataSets before closing the client. DataSets are reached by name
 * (openDataSet, findDataSet, closeDataSet) or by index below getDataSetCount. Servers are keyed by
 * DataSetLocation. Viewports are keyed by name or by index below getViewportCount. DataTypes are
 * registered here and matched to a DataSetLocation by findDataType.
 */
public interface I_OrbitClient
{

  /**
   * Open OrbitClient
   * @throws Exception
   */
  public void open() throws Exception;

  /**
   * Close OrbitClient
   * @throws Exception
   */
  public void close() throws Exception;

  /**
   * Return 'true' if closed
   * @return 'true' if closed
   */
  public boolean isClosed();

  /**
   * Open DataSet with the default write permissions
   * @param dataSetName DataSet name
   * @return DataSet handler
   * @throws Exception
   */
  public I_DataSet openDataSet(String dataSetName) throws Exception;

  /**
   * Open DataSet with specified permissions
   * @param dataSetName DataSet name
   * @param dataSetPermissions Specified permissions
   * @return DataSet handler
   * @throws Exception
   */
  public I_DataSet openDataSetWithPermissions(String dataSetName,
      DataSetPermissions dataSetPermissions) throws Exception;

  /**
   * Open DataSet definition file
   * @param dataSetName Name of the DataSet
   * @param dataSetLocation DataSet location
   * @param userName Optional user name
   * @param password Optional user password
   * @param defaultProviderName Default provider name
   * @return DataSet handler
   * @throws Exception
   */
  public I_DataSet openDataSet(String dataSetName,
      DataSetLocation dataSetLocation, String userName, String password,
      String defaultProviderName) throws Exception;

  /**
   * Add a new DataSet
   * @param dataSetGroup DataSetGroup
   * @param orbDataSet DataSet
   * @return Added DataSet
   * @throws Exception
   */
  public I_DataSet addDataSet(DataSetGroup dataSetGroup, DataSet orbDataSet) throws Exception;

  /**
   * Close a DataSet
   * @param dataSetName DataSet name
   * @throws Exception
   */
  public void closeDataSet(String dataSetName) throws Exception;

  /**
   * Get the DataSet count
   * @return DataSet count
   */
  public int getDataSetCount();

  /**
   * Get a DataSet
   * @param index DataSet index
   * @return DataSet
   */
  public I_DataSet getDataSet(int index);

  /**
   * Get all DataSets
   * @return DataSets
   */
  public I_DataSet[] listDataSets();

  /**
   * Find a DataSet by name
   * @param dataSetName DataSet name
   * @return DataSet
   */
  public I_DataSet findDataSet(String dataSetName);

  /**
   * Get the local DataSetGroup
   * @return local DataSetGroup
   * @throws Exception
   */
  public DataSetGroup getLocalDataSetServer() throws Exception;

  /**
   * Open a DataSetGroup
   * @param dataSetLocation DataSet server location
   * @param userName User name
   * @param userPassword User password
   * @param defaultProviderName Default provider name
   * @return DataSetGroup
   * @throws Exception
   */
  public DataSetGroup openDataSetServer(DataSetLocation dataSetLocation,
      String userName, String userPassword, String defaultProviderName)
      throws Exception;

  /**
   * Open a DataSetServer
   * @param dataSetLocation DataSet server location
   * @param serverLogin Server login
   * @return DataSetServer
   * @throws Exception
   */
  public DataSetGroup openDataSetServer(DataSetLocation dataSetLocation,
      ServerLogin serverLogin) throws Exception;

  /**
   * Close a DataSetGroup
   * @param dataSetLocation DataSet server location
   * @throws Exception
   */
  public void closeDataSetServer(DataSetLocation dataSetLocation)
      throws Exception;

  /**
   * Find a DataSetGroup by location
   * @param dataSetLocation DataSetGroup location
   * @return DataSetGroup
   */
  public DataSetGroup findDataSetServer(DataSetLocation dataSetLocation);

  /**
   * Get all DataSetGroup handlers
   * @return DataSetGroup[]
   */
  public DataSetGroup[] listDataSetServers();

  /**
   * Find all DataSet descriptions for a DataSetGroup
   * @param dataSetLocation DataSetGroup location
   * @return array of descriptions
   * @throws Exception
   */
  public DataSetDescription[] getDataSetDescriptions(DataSetLocation dataSetLocation)
      throws Exception;

  /**
   * Get permissions for a DataSetGroup
   * @param dataSetLocation DataSetGroup location
   * @return array of permissions
   * @throws Exception
   */
  public DataSetPermissions[] getDataSetPermissions(DataSetLocation dataSetLocation)
      throws Exception;


  /**
   * Add a new DataType
   * @param dataType DataType
   * @throws Exception
   */
  public void addDataType(DataType dataType) throws Exception;

  /**
   * Remove a DataType
   * @param dataType DataType
   * @throws Exception
   */
  public void removeDataType(DataType dataType) throws Exception;

  /**
   * List registered DataTypes
   * @return DataTypes
   */
  public DataType[] listDataTypes();

  /**
   * Find a DataType for a DataSet
   * @param dataSetLocation DataSet location
   * @return DataType
   */
  public DataType findDataType(DataSetLocation dataSetLocation);

  /**
   * Open a Viewport
   * @param viewportName Viewport name
   * @param viewport Viewport
   * @return Viewport
   * @throws Exception
   */
  public I_Viewport openViewport(String viewportName, ViewDefinition viewport)
      throws Exception;

  /**
   * Close a Viewport
   * @param viewportName Viewport name
   * @throws Exception
   */
  public void closeViewport(String viewportName) throws Exception;

  /**
   * Get the Viewport count
   * @return Viewport count
   */
  public int getViewportCount();

  /**
   * Get a Viewport
   * @param index Viewport index
   * @return Viewport
   */
  public I_Viewport getViewport(int index);

  /**
   * Get all Viewports
   * @return Viewports
   */
  public I_Viewport[] listViewports();

  /**
   * Find a Viewport by name
   * @param viewportName Viewport name
   * @return Viewport
   */
  public I_Viewport findViewport(String viewportName);

  /**
   * Get a list of resource drivers
   * @return ResourceDriverInfo[]
   * @throws Exception
   */
  public ResourceDriverInfo[] getResourceDriverInfo() throws Exception;

  
  /**
   * Client-level counterpart of I_DataSet.getObjects, taking references rather than a single
   * DataSet.
   */
  public ObjectHolder[] getObjects(ObjectReference[] references)
      throws Exception;

  /**
   * Same choice between full objects and bare references as the I_DataSet overload with
   * fullObjects.
   */
  public ObjectHolder[] getObjects(ObjectReference[] references,
      boolean fullObjects) throws Exception;

  
  /**
   * Registers for all five DataSet events; AbstractDataSetListener gives a no-op base.
   */
  public void addDataSetListener(I_DataSetListener listener);

  public void removeDataSetListener(I_DataSetListener listener);

  /**
   * Separate registration path for I_DataSetListener2, which receives only open and closing
   * events.
   */
  public void addDataSetListener2(I_DataSetListener2 listener);

  public void removeDataSetListener2(I_DataSetListener2 listener);
  
}
