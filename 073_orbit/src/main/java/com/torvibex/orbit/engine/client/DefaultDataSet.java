package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.GroupDataSet;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.operation.ChangeDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.ChangeDataSetResult;
import com.torvibex.orbit.system.dataset.operation.FindObjectsOperation;
import com.torvibex.orbit.system.dataset.operation.FindObjectsResult;
import com.torvibex.orbit.system.dataset.operation.GetModelsOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelsResult;
import com.torvibex.orbit.system.dataset.operation.ReadObjectOperation;
import com.torvibex.orbit.system.dataset.operation.ReadObjectResult;
import com.torvibex.orbit.system.dataset.operation.SaveDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.SetModels;
import com.torvibex.tool.status.StatusList;

/**
 * DataSet management.
 */
public final class DefaultDataSet extends GroupDataSet implements ServerDataSet, I_DataSet {
	/** Client that manages the dataset */
	private DefaultClient client;
	/** Group that manage all the DataSet */
	private DataSetGroup dataSetGroup;
	/** DataSet */
	private DataSet dataSet;
	/** Dataset location */
	private DataSetLocation location;
	/** Dataset name */
	private String dataSetName;
	/** File name of the legend */
	private String legendFileName;
	/** True if the dataset has changed since last save action (and the dataset is not an autoread dataset) */ 
	private boolean changed;

	/**
	 * Create a dataset managed by the given client
	 */
	DefaultDataSet(final DefaultClient client, final DataSetGroup dataSetGroup, final DataSet dataSet) {
		// Super constructor
		super(dataSetGroup, dataSet);
		
		this.client = client;
		this.dataSetGroup = dataSetGroup;
		this.dataSet = dataSet;
		// Location and name are cached at construction, so getDataSetName, getDataSetLocation and
		// toString keep working after release().
		this.location = dataSetGroup.getLocation();
		this.dataSetName = dataSet.getDataSetName();
	}

	/**
	 * Release the dataset
	 */
	final void release() throws Exception {
		// The group is closed before the fields are cleared. Once client is null, isClosed()
		// reports true.
		super.close();
		client = null;
		dataSetGroup = null;
		dataSet = null;
		legendFileName = null;
		changed = false;
	}

	////////////////////////////////////////////////
	// Dataset methods specific to the implemented//
	// I_DataSet interface                        //
	////////////////////////////////////////////////

	/**
	 * Get the dataset name
	 * @return Dataset name
	 */
	@Override
	public final String getDataSetName() {
		return dataSetName;
	}

	///////////////////////
	// Dataset edition   //
	// @see GroupDataSet //
	///////////////////////
	
	/**
	 * Apply a list of changes to the dataset
	 * @param changeList List of changes
	 * @param undoable True to generate the list of changes to undo the operation
	 * @param statusList Status list to inform user about failing changes
	 * @return The list of changes to undo the operations
	 */
	@Override
	public final DataSetChangeList applyChanges(DataSetChangeList changeList, boolean undoable, StatusList statusList) throws Exception {
		checkOpen();
		// The change event fires only after the parent call returns. If it throws, listeners are
		// not notified.
		DataSetChangeList undoList = super.applyChanges(changeList, undoable, statusList);
		// Changed dataset event
		client.fireEvent(5, this, null, null);
		return undoList;
	}

	/**
	 * Set a new content.
	 * @param dataSet DataSet with the content to set
	 * @param undoable True to generate the list of changes to undo the operation
	 * @param statusList Status list to inform user about failing changes
	 */
	@Override
	public final void setContent(DataSet dataSet, boolean undoable, StatusList statusList) throws Exception {
		checkOpen();
		super.setContent(dataSet, undoable, statusList);
		// Changed dataset event
		client.fireEvent(5, this, null, null);
	}

	/**
	 * Set a new legend to the dataset
	 * @param legend New legend
	 */
	@Override
	public final void setLegend(Legend legend) throws Exception {
		checkOpen();
		super.setLegend(legend);	
		// Changed dataset event
		client.fireEvent(5, this, null, null);
	}
		
	////////////////////////
	// Dataset navigation //
	////////////////////////

	/**
	 * Close dataset. Call I_OrbitClient.closeDataSet
	 */
	@Override
	public final void close() throws Exception {
		if (!isClosed()) {
			// Closing goes through the client so that the client's list is updated and the closing
			// and closed events fire. The client then calls release().
			getOrbitClient().closeDataSet(getDataSetName());
		}
	}
	
	/**
	 * Checks if the dataset has been closed
	 * @return True if the dataset has been closed
	 */
	@Override
	public final boolean isClosed() {
		// Closed state is derived only from the client reference, which release() clears.
		if (client == null) { 
			return true;
		}
		return false;
	}

	/**
	 * Get the client that manages the dataset
	 * @return The client
	 */
	@Override
	public final I_OrbitClient getOrbitClient() {
		// Check if the dataset has been closed
		checkOpen();
		return client;
	}

	/**
	 * Get the DataSetGroup that reads and writes to the server.
	 * @return The DataSetGroup
	 */
	@Override
	public final DataSetGroup getDataSetServer() {
		// Check if the dataset has been closed
		checkOpen();
		return dataSetGroup;
	}
	
	/**
	 * Get the dataset location.
	 * @return The location of the dataset
	 */
	@Override
	public final DataSetLocation getDataSetLocation() {
		// There is no open check here, so the cached location stays readable after the dataset is
		// closed.
		return location;
	}
	
	/**
	 * Returns true if the dataset location is local.
	 * @return True if the dataset location is local
	 */
	@Override
	public final boolean isLocal() {
		checkOpen();
		return getDataSetLocation().isLocal();
	}

	//////////////////////////////////////////////////////
	// Check permission on the structure, the content   //
	// and the display of the dataset.                  //
	// If true is returned, the dataset may be editable //
	//////////////////////////////////////////////////////

	/**
	 * Check if the dataset structure is editable
	 * @return True if the structure if editable
	 */
	@Override
	public final boolean isStructureEditable() {
		// Check if the dataset has been closed
		checkOpen();
		try {
			return getDataSetPermissions().isStructureEditable();
		} catch (Exception e) {
			// Permission lookup failures are wrapped so that this boolean accessor declares no
			// checked exception.
			throw new RuntimeException("DefaultDataSet : Error while getting permissions", e);
		}
	}

	/**
	 * Check if the dataset content is editable
	 * @return True if the content if editable
	 */
	@Override
	public final boolean isContentEditable() {
		// Check if the dataset has been closed
		checkOpen();
		try {
			return getDataSetPermissions().isContentEditable();
		} catch (Exception e) {
			throw new RuntimeException("DefaultDataSet : Error while getting permissions", e);
		}
	}

	/**
	 * Check if the dataset display is editable
	 * @return True if the display if editable
	 */
	@Override
	public final boolean isDisplayEditable() {
		// Check if the dataset has been closed
		checkOpen();
		try {
			return getDataSetPermissions().isDisplayEditable();
		} catch (Exception e) {
			throw new RuntimeException("DefaultDataSet : Error while getting permissions", e);
		}
	}

	/**
	 * Get the username given to the dataset
	 * @return Username
	 */
	@Override
	public final String getUserName() {
		try {
			DataSetDescription dataSetDescription = getDataSetDescription();
			String userName = dataSetDescription.getUserName();
			if (userName == null) {
				// When the description has no user name, the dataset name is used instead.
				userName = getDataSetName();
			}
			return userName;
		} catch (Exception e) {
			// The checked exception is wrapped, because the interface method declares none.
			throw new RuntimeException("DefaultDataSet : Error while getting dataset username", e);
		}
	}

	/**
	 * Find a model with the given model Id
	 * @param modelId Id of the model to read
	 * @return Model read
	 */
	@Override
	public final Model getModel(long modelId) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		return getModel(modelId, null);
	}

	/**
	 * Find a model with the given model Id
	 * @param modelId Id of the model to read
	 * @param defaultViewDefinition Default view definition
	 * @return Model read
	 */
	@Override
	public final Model getModel(long modelId, ViewDefinition defaultViewDefinition) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		// Execute a GetModels operations
		GetModelsResult result = (GetModelsResult)runOperation(new GetModelsOperation(dataSetName, false, modelId, defaultViewDefinition));
		Model[] models = result.getModels();
		// Return the first model if any
		if (models.length == 1) {
			return models[0];
		} else {
			return null;
		}
	}

	/**
	 * List the models in the dataset
	 * @return List of models in the dataset
	 * @throws Exception
	 */
	@Override
	public final Model[] getModels() throws Exception {
		// Check if the dataset has been closed
		checkOpen();	
		// Execute a GetModels operations
		GetModelsResult result = (GetModelsResult)runOperation(new GetModelsOperation(dataSetName, true, 0L, null));
		// Returns all models
		Model[] models = result.getModels();
		return models;
	}

	/**
	 * Set a new list of models to the dataset as an undoable change.
	 * @param newModels Models to set
	 * @throws Exception
	 */
	@Override
	public final void setModels(final Model[] newModels) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		// This is undoable by default.
		setModels(newModels, true);
	}

	/**
	 * Set a new list of models to the dataset.
	 * @param newModels Models that compose the dataset
	 * @param undoable True to enable the undo of the change
	 * @throws Exception
	 */
	@Override
	public final void setModels(final Model[] newModels, boolean undoable) throws Exception {
		// Check if the dataset has been closed
		checkOpen();

		// Setting the models goes through the same permission checks and change-flag handling as
		// change().
		applyChangeList(new DataSetChangeList(new SetModels(newModels)), undoable);
	}

	/**
	 * Save the edited dataSet
	 * @throws Exception
	 */
	@Override
	public final void save() throws Exception {
		// Check if the dataset has been closed
		checkOpen();

		// Save the dataset
		SaveDataSetOperation saveDataSetOperation = new SaveDataSetOperation(dataSetName);
		runOperation(saveDataSetOperation);
				
		// The dataset is now unchanged
		changed = false;
	}

	/**
	 * Get the name of the legend file.
	 * @return File name of the legend file
	 */
	@Override
	public final String getLegendFileName() {
		checkOpen();
		return legendFileName;
	}

	/**
	 * Set the name of the legend file.
	 * @param legendFileName File name of the legend file
	 */
	@Override
	public final void setLegendFileName(String legendFileName) {
		checkOpen();
		this.legendFileName = legendFileName;
	}

	/////////////////////////
	// Read/Write commands //
	/////////////////////////


	/**
	 * Returns a list of object holders whose attributes match the given attribute
	 * restriction.
	 * @param attributeRestriction Attribute restriction
	 * @return List of object holders
	 * @throws Exception
	 */
	@Override
	public final ObjectHolder[] findObjects(final AttributeRestriction attributeRestriction) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		// Execute the FindObjects operation
		FindObjectsResult result = (FindObjectsResult)runOperation(new FindObjectsOperation(dataSetName, attributeRestriction));
		return result.getObjects();
	}

	/**
	 * Read the object with the given object identifiers.
	 * @param modelId Id of the model containing the object
	 * @param objectId Id of the object in the model
	 * @return Read object
	 * @throws Exception
	 */
	@Override
	public final SpatialInformationObject readObject(long modelId, long objectId) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		// Execute the ReadObject operation
		ReadObjectResult result = (ReadObjectResult)runOperation(new ReadObjectOperation(dataSetName, modelId, objectId));
		// Return the read object
		return result.getSpatialInformationObject();
	}

	///////////////////////////////////////
	// Read/write commands shortcut      //
	// getObjects, getAttributes, change //
	///////////////////////////////////////

	/**
	 * Get the objects from the given object references
	 * @param objectReferences - references of the objects to get
	 * @return Object holders with the requested object references
	 * @throws Exception
	 */
	@Override
	public final ObjectHolder[] getObjects(final ObjectReference[] objectReferences) throws Exception {
		return getObjects(objectReferences, false);
	}

	/**
	 * Get the object from the given object reference
	 * @param objectReference Object reference
	 * @return Object holder with the requested object reference
	 * @throws Exception
	 */
	@Override
	public final ObjectHolder getObject(final ObjectReference objectReference) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		ObjectHolder[] objectHolders = getObjects(new ObjectReference[] {objectReference});
		// The result is null unless exactly one holder comes back, including when the array is
		// null.
		if (objectHolders != null && objectHolders.length == 1) {
			return objectHolders[0];
		} else {
			return null;
		}
	}

	/**
	 * Get the 2D bounds of the given object references
	 * @param objectReferences References of the objects to get
	 * @return 2D bounds (2 entries) Null if it cannot be computed.
	 * @throws Exception
	 */
	@Override
	public final Coord2dDouble[] getBounds(final ObjectReference[] objectReferences) throws Exception {
		SpatialBounds bounds = getObjectBounds(objectReferences);
		// Invalid bounds, for example when none of the referenced objects can be found, give null
		// rather than a two-element array.
		if (!bounds.isValid()) {
			return null;
		} else {
			// Element 0 is the minimum corner and element 1 is the maximum corner.
			return new Coord2dDouble[] {bounds.getMin2D(), bounds.getMax2D()};
		}
	}

	/**
	 * Get the attribute values of the given objects
	 * @param modelId - Id of the model containing the objects
	 * @param localNumericIds - Numeric ids of the objects in the given model
	 * @param layerName - Layer name
	 * @param groupName - Group name
	 * @return Attribute values
	 * @throws Exception
	 */
	@Override
	public final Object[] getAttributes(final long modelId, final long[] localNumericIds, final String layerName, final String groupName) throws Exception {
		return getAttributeValues(modelId, localNumericIds, layerName, groupName);
	}

	//////////////////////
	// Edition commands //
	// @see GroupDataSet //
	/////////////////////
	
	/**
	 * Apply a list of changes to the dataset with changes behaviour
	 * @param changeList List of changes to apply
	 * @param enableUndo True to enable the persistence of old content and the undo action
	 * @return List of changes to undo the operations
	 * @throws Exception
	 */
	private DataSetChangeList applyChangeList(DataSetChangeList changeList, boolean enableUndo) throws Exception {
		// All three permission checks run before the operation. A list that mixes, for example,
		// content and display changes is rejected as a whole if any one category is not editable,
		// and nothing is applied.
		if (changeList.isStructureChange() && !isStructureEditable()) {
			throw new RuntimeException("DefaultDataSet : The structure of dataset '" + dataSetName + "' is not editable");
		}
		if (changeList.isContentChange() && !isContentEditable()) {
			throw new RuntimeException("DefaultDataSet : The content of dataset '" + dataSetName + "' is not editable");
		}
		if (changeList.isDisplayChange() && !isDisplayEditable()) {
			throw new RuntimeException("DefaultDataSet : The display of dataset '" + dataSetName + "' is not editable");
		}

		// Execute the change operation
		ChangeDataSetOperation changeDataSetOperation = new ChangeDataSetOperation(getDataSetName(), changeList, enableUndo);
		ChangeDataSetResult result = (ChangeDataSetResult)runOperation(changeDataSetOperation);
		
		// Update the changed flag and inform change listeners
		if ((changeList.isStructureChange() || changeList.isContentChange()) && !result.isAutoRead()) {
			// Any structure or content change marks the dataset as changed, undoable or not.
			changed = true;
		}
		// Listeners are notified for every applied list, including display-only ones.
		client.fireEvent(5, this, null, null);

		// Return the undo change list
		return result.getUndoChangeList();
	}

	/**
	 * Apply change to the dataset
	 * @param changeList List of changes to apply
	 * @param enableUndo True to enable the persistence of old content and the undo action
	 * @return List of changes to undo the operations
	 * @throws Exception
	 */
	@Override
	public final DataSetChangeList change(DataSetChangeList changeList, boolean enableUndo) throws Exception {
		// Check if the dataset has been closed
		checkOpen();
		DataSetChangeList undoList = applyChangeList(changeList, enableUndo);
		return undoList;
	}

	//////////////////////////
	// Listeners management //
	//////////////////////////

	/**
	 * Inform the listeners that the dataset has been changed
	 */
	@Override
	public final void fireChangeEvent() {
		client.fireEvent(5, this, null, null);
	}

	/**
	 * Returns true if the dataset has been modified since the last save action
	 * @return True if the dataset has been modified since the last save action
	 */
	@Override
	public final boolean hasChanged() {
		// Check if the dataset has been closed
		checkOpen();	
		return changed;
	}
	
	/** Get the DataSetGroup */
	@Override
	public final DataSetGroup getServerDataSetGroup() throws Exception {
		// The result is null when the wrapped dataset is not itself a ServerDataSet.
		if (dataSet instanceof ServerDataSet) {
			return ((ServerDataSet)dataSet).getServerDataSetGroup();
		} else {
			return null;
		}
	}

	////////////////////////////////
	// Objects methods specific to //
	// the Object class            //
	////////////////////////////////
	
	/**
	 * Returns the String representation of this dataset.
	 * @return String - A String object that represents this dataset.
	 */
	@Override
	public final String toString() {
		return "[DataSet:name='" + dataSetName + "']";
	}
}
