package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;

import java.util.TreeMap;

/**
 * <p>
 * DataSetGroup represents a set of related DataSet objects.
 * </p>
 * 
 * <p>
 * DataSetGroup define the methods required for a functional data set group.
 * </p>
 */
public interface DataSetGroup
{
	/**
	 * Get the location of this DataSetGroup.
	 * 
	 * @return DataSetLocation of this DataSetGroup.
	 */
	public DataSetLocation getLocation();
	
	/**
	 * Return all datasets of this group.
	 * 
	 * @return The datasets in this DataSetGroup.
	 */
	public DataSet[] listDataSets() throws Exception;
	
	/**
	 * Precondition: dataSetName != null.
	 * Finds a dataset, and returns it if it exists.
	 * @param dataSetName Name of the dataset.
	 * @return The dataset, or null if not found.
	 */
	public DataSet findDataSet(
		String dataSetName)
	throws
		Exception;
	
	/**
	 * Precondition: dataSetName != null.
	 * Gets a dataset.
	 * @param dataSetName Name of the dataset.
	 * @return The dataset, or null if not found.
	 */
	public DataSet getDataSet(
		String dataSetName)
	throws
		Exception;
	
	/**
	 * Precondition: dataSetName != null
	 * @param dataSetName Name of the dataset
	 * @return The dataset, or null if not found.
	 */
	public DataSet openDataSet(
		String dataSetName)
	throws
		Exception;
	
	/**
	 * Precondition: dataSetName != null.
	 * @param dataSetName Name of the dataset
	 * @param p The permissions to open the dataset with.
	 * @return The dataset, or null if not found.
	 */
	public DataSet openDataSetWithPermissions(
		String          dataSetName,
		DataSetPermissions p)
	throws
		Exception;
	
	/**
	 * Close a dataset.
	 * @param dataSetName The name of the dataset.
	 */
	public void closeDataSet(
		String dataSetName)
	throws
		Exception;
	
	/**
	 * Run an operation.
	 * @param operation The operation to run.
	 * @return The operation result.
	 * @throws Exception Raised if an error occurs.
	 */
	public DataSetOperationResult runOperation(
		DataSetOperation operation)
	throws
		Exception;
	
	/**
	 * Render a dataset on a ViewGraphics.
	 * @param dataSetName The name of the dataset.
	 * @param viewDefinition Definition of the view to render the dataset on.
	 * @param ll Layer list describing the layer style.
	 * @param viewGraphics Graphics device to display on.
	 */
	public void render(
		String                       dataSetName,
		ViewDefinition               viewDefinition,
		LayerList                    ll,
		ViewGraphics                 viewGraphics)
	throws
		Exception;
	
	/**
	 * Render a dataset on a Buffer.
	 * @param dataSetName The name of the dataset.
	 * @param manager The RenderManager object.
	 * @param viewDefinition Definition of the view to render the dataset on.
	 * @param ll Layer list describing the layer style.
	 * @param buffer The display buffer to display on.
	 * @param parameters Parameters for displaying the buffer.
	 */
	public void renderDisplayBuffer(
		String                       dataSetName,
		RenderManager                manager,
		ViewDefinition               viewDefinition,
		LayerList                    ll,
		DisplayBuffer                buffer,
		TreeMap    <String,Object>   parameters)
	throws
		Exception;
	
	/**
	 * Get the descriptions of all datasets of a data set group.
	 * @return The collection of data set descriptions.
	 */
	public DataSetDescription[] listAllDescriptions()
	throws
		Exception;
	
	/**
	 * Get the permissions of all datasets of a data set group.
	 * @return The collection of data set permissions.
	 */
	public DataSetPermissions[] listAllPermissions()
	throws
		Exception;
	
	/**
	 * Close all datasets of the group.
	 * This has the effect of closing the group up.
	 */
	public void closeGroup()
	throws
		Exception;

}
