package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_DataSetListener2;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * TorviBex client. The class that enables to open/close objects.
 */
public final class DefaultClient implements I_OrbitClient {
	/** True if the client has been opened */
	private boolean opened;
	/** True if the client has been closed */
	private boolean closed;
	/** The dataset manager */
	private DataSetManager dataSetManager = new DataSetManager();
	/** List of opened datasets */
	private ArrayList<DefaultDataSet> dataSets = new ArrayList<DefaultDataSet>();
	/** List of opened viewports */
	private ArrayList<DefaultViewport> viewports = new ArrayList<DefaultViewport>();
	/** List of listeners for events in the client */
	private ArrayList<I_DataSetListener> dataSetListeners = new ArrayList<I_DataSetListener>();
	/** List of listeners for events in the client */
	private ArrayList<I_DataSetListener2> dataSetListeners2 = new ArrayList<I_DataSetListener2>();

	/**
	 * Get the dataset manager
	 * @return Dataset manager
	 */
	final DataSetManager getDataSetManager() {
		return dataSetManager;
	}

	/** Open the default client */
	@Override
	public final void open() throws Exception {
		// Check if the client has already been opened
		if (opened) {
			// A client goes through one lifecycle: open once, close once. The opened check comes
			// first, so a second open() fails even after close().
			throw new RuntimeException("DefaultClient : The Orbit client has already been opened");
		}
		if (closed) {
			// A closed client cannot be reopened; a new DefaultClient is needed.
			throw new RuntimeException("DefaultClient : The Orbit client has been closed and cannot be reopened");
		}
		opened = true;
		
		// Initialize CRS factory
		CRSFactory2.initialize();
	}
	
	/** Close the default client and all dataset associated with it */
	@Override
	public final void close() throws Exception {
		// Check if the client has not been opened
		if (!opened) {
			// Closing a client that was never opened is an error, while a second close() returns
			// silently.
			throw new RuntimeException("DefaultClient : The Orbit client has not been opened");
		}
		// Check if the client has already been closed
		if (closed) {
			return;
		}
		closed = true;
		
		// Close all viewports	
		for (int i = 0; i < viewports.size(); i++) {
			try {
				viewports.get(i).dispose();
			} catch (Exception e) {
				Message.printError("DefaultClient", e, "Error while closing viewport");
			}
		}
		viewports.clear();
		
		// Close all datasets
		for (int i = 0; i < dataSets.size(); i++) {
			try {
				// release() is called directly rather than closeDataSet(), so no closing or closed
				// events fire here and the manager is not asked to close each dataset. The manager
				// is closed as a whole below.
				dataSets.get(i).release();
			} catch (Exception e) {
				Message.printError("DefaultClient", e, "Error while closing dataset");
			}
		}
		dataSets.clear();
		
		// Close dataset manager
		try {
			dataSetManager.close();
		} catch (Exception e) {
			Message.printError("DefaultClient", e, "Error while closing the dataset manager");
		}
		// After this, every manager-backed call is blocked by checkOpen() because closed is
		// already true.
		dataSetManager = null;
	}

	/**
	 * True if the client has been closed
	 * @return True if the client has been closed
	 */
	@Override
	public final boolean isClosed() {
		return closed;
	}

	/**
	 * Checks if the orbit client is open
	 * @throws RuntimeException 
	 */
	private void checkOpen() throws RuntimeException {
		// Every public operation except isClosed() goes through this check, so it fails both
		// before open() and after close().
		if (!opened) {
			throw new RuntimeException("DefaultClient : The orbit client has not been opened");
		}
		if (closed) {
			throw new RuntimeException("DefaultClient : The orbit client has been closed");
		}
	}

	////////////////////////
	// DataSet management //
	////////////////////////

	/**
	 * Open a dataset using a name
	 * @param dataSetName Name of the dataset
	 * @return Opened dataset
	 * @throws Exception
	 */
	@Override
	public final I_DataSet openDataSet(final String dataSetName) throws Exception {
		return openDataSetWithPermissions(dataSetName, null);
	}

	/**
	 * Open a dataset using a name with attributed permissions
	 * @param dataSetName Name of the dataset
	 * @param permissions Permissions attributed to the dataset to open
	 * @return Opened dataset
	 * @throws Exception
	 */
	@Override
	public final I_DataSet openDataSetWithPermissions(final String dataSetName, final DataSetPermissions permissions) throws Exception {
		return openDataSetInternal(dataSetName, null, null, null, null, permissions);
	}

	/**
	 * Open a dataset using a location
	 * @param dataSetName Name of the dataset to open
	 * @param location Location of the dataset server
	 * @param login Login to connect to the dataset server
	 * @param password Password to connect to the dataset server
	 * @param dataSetPath Path of the dataset
	 * @return Opened dataset
	 * @throws Exception
	 */
	@Override
	public final I_DataSet openDataSet(final String dataSetName, final DataSetLocation location, final String login, final String password, final String dataSetPath) throws Exception {
		return openDataSetInternal(dataSetName, location, login, password, dataSetPath, null);
	}
	
	/**
	 * Open a dataset using a name, a location and then permissions
	 * @param dataSetName Name of the dataset to open
	 * @param location Location of the dataset server. If null, the local location is used
	 * @param login Login to connect to the dataset server
	 * @param password Password to connect to the dataset server
	 * @param dataSetPath Path of the dataset
	 * @param permissions Permissions attributed to the dataset to open
	 * @return Opened dataset
	 * @throws Exception
	 */
	private I_DataSet openDataSetInternal(final String dataSetName, DataSetLocation location, final String login, final String password, final String dataSetPath, final DataSetPermissions permissions) throws Exception {
		// Check if the client is open
		checkOpen();
		
		// Check the dataset location
		if (location == null) {
			// A null location means the local server.
			location = new DataSetLocation("LOCAL", "local", "local");
		}

		// Check if the dataset has already been opened
		DefaultDataSet openedDataSet = getDataSetByName(dataSetName);
		// Opening a name that is already open, ignoring case, fails instead of returning the
		// existing dataset.
		if (openedDataSet != null) {
			throw new Exception("DefaultClient : Dataset '" + dataSetName + "' has already been opened");
		}
	
		// Open the dataset
		DataSetGroup dataSetGroup = dataSetManager.openDataSet(dataSetName, location, login, password, dataSetPath, permissions);
		// Get the dataset
		DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

		// Create and add the dataset
		DefaultDataSet defaultDataSet = new DefaultDataSet(this, dataSetGroup, dataSet);
		synchronized(dataSets) {
			dataSets.add(defaultDataSet);
		}
		// Opened dataset event
		fireEvent(1, defaultDataSet, null, null);
		return defaultDataSet;
	}

	/**
	 * Add dataset manually in the opened dataset group
	 * @param dataSetGroup DataSet group
	 * @param dataSet DataSet
	 * @throws Exception
	 */
	@Override
	public final I_DataSet addDataSet(DataSetGroup dataSetGroup, final DataSet dataSet) throws Exception {
		// Check if the client is open
		checkOpen();

		// Check the dataset
		if (dataSetGroup == null) {
			throw new Exception("DefaultClient : No dataset group");
		}
		if (dataSet == null) {
			throw new Exception("DefaultClient : No dataset");
		}

		// Create and add the dataset
		DefaultDataSet defaultDataSet = new DefaultDataSet(this, dataSetGroup, dataSet);
		synchronized(dataSets) {
			dataSets.add(defaultDataSet);
		}
		
		// Add the dataset in the dataset group if it is not already here
		if (dataSetGroup instanceof LocalDataSetGroup) {		
			LocalDataSetGroup localGroup = (LocalDataSetGroup)dataSetGroup;
			if (localGroup.findDataSet(dataSet.getDataSetName()) == null) {
				localGroup.addDataSet(dataSet);
			}
		}
		
		// Opened dataset event
		fireEvent(1, defaultDataSet, null, null);
		return defaultDataSet;
	}

	/**
	 * Close an opened dataset
	 * @param dataSetName Name of the dataset to close
	 * @throws Exception
	 */
	@Override
	public final void closeDataSet(final String dataSetName) throws Exception {
		// Check if the client is open
		checkOpen();
		
		// Find the dataset to close
		DefaultDataSet defaultDataSet = getDataSetByName(dataSetName);
		if (defaultDataSet == null) {
			// An unknown name is only warned about, so closing twice is harmless. closeViewport
			// throws in the same situation.
			Message.printWarning("DefaultClient", "Cannot find dataset '" + dataSetName + "' to close");
			return;
		}

		// Closing dataset event
		fireEvent(2, defaultDataSet, null, null);

		// Remove it from the list of opened dataset and close it
		synchronized(dataSets) {
			dataSets.remove(defaultDataSet);
		}
		dataSetManager.closeDataSet(dataSetName);
		// release() nulls the dataset's client, which is what makes isClosed() return true
		// afterwards.
		defaultDataSet.release();
		
		// Closed dataset event
		fireEvent(3, null, dataSetName, null);
	}

	/**
	 * Get the number of opened datasets
	 * @return Number of opened datasets
	 */
	@Override
	public final int getDataSetCount() {
		// Check if the client is open
		checkOpen();
		synchronized(dataSets) {
			return dataSets.size();
		}
	}

	/**
	 * Get an opened dataset
	 * @param index Index of the dataset in the list of opened datasets
	 * @return Opened dataset
	 */
	@Override
	public final I_DataSet getDataSet(final int index) {
		// Check if the client is open
		checkOpen();
		synchronized(dataSets) {
			// An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.get.
			return dataSets.get(index);
		}
	}

	/**
	 * Return the list of opened datasets
	 * @return List of opened datasets
	 */
	@Override
	public final I_DataSet[] listDataSets() {
		// Check if the client is open
		checkOpen();
		synchronized(dataSets) {
			// This returns a snapshot. Later opens and closes do not change the returned array.
			return dataSets.toArray(new I_DataSet[0]);
		}
	}

	/**
	 * Find a dataset using its name in the list of opened datasets
	 * @param dataSetName Name of the dataset to find
	 * @return DataSet with the given name. Null if not found
	 */
	private DefaultDataSet getDataSetByName(final String dataSetName) {
		synchronized(dataSets) {
			for (int i = 0; i < dataSets.size(); i++) {			
				DefaultDataSet dataSet = dataSets.get(i);
				// Names match case-insensitively, so "Roads" and "roads" count as the same open
				// dataset.
				if (dataSet.getDataSetName().equalsIgnoreCase(dataSetName)) {
					return dataSet;
				}
			}
		}
		return null;
	}

	/**
	 * Find a dataset using its name in the list of opened datasets
	 * @param dataSetName Name of the dataset to find
	 * @return DataSet with the given name. Null if not found
	 */
	@Override
	public final I_DataSet findDataSet(final String dataSetName) {
		// Check if the client is open
		checkOpen();
		return getDataSetByName(dataSetName);
	}

	////////////////////////////
	// DataSet management low //
	///////////////////////////
	
	/**
	 * Return the local opened dataset server
	 * @return LocalDataSetGroup
	 * @throws Exception
	 */
	@Override
	public final DataSetGroup getLocalDataSetServer() throws Exception {
		// Check if the client is open
		checkOpen();
		// The null location and credentials are passed to the manager as they are. Unlike
		// openDataSetServer, no event fires here.
		DataSetGroup localDataSetGroup = dataSetManager.openDataSetServer(null, null, null, null);
		return localDataSetGroup;
	}
	
	/**
	 * Open a dataset server
	 * @param location Location of the server to connect
	 * @param login Login to connect to the server
	 * @param password Password to connect to the server
	 * @param secureSessionId Secure session id
	 * @return Returns the DataSetGroup
	 * @throws Exception
	 */
	@Override
	public final DataSetGroup openDataSetServer(final DataSetLocation location, final String login, final String password, final String secureSessionId) throws Exception {
		// Check if the client is open
		checkOpen();
		if (location == null) {
			throw new Exception("DefaultClient : The dataset location is null");
		}

		// Open the dataset server
		DataSetGroup dataSetGroup = dataSetManager.openDataSetServer(location, login, password, secureSessionId);
		// Opened dataset server event
		fireEvent(6, null, null, null);
		return dataSetGroup;
	}

	/**
	 * Open a dataset server
	 * @param location Location of the server to connect
	 * @param login Login information to connect to the server
	 * @return Returns the DataSetGroup
	 * @throws Exception
	 */
	@Override
	public final DataSetGroup openDataSetServer(final DataSetLocation location, final ServerLogin login) throws Exception {
		// Check if the client is open
		checkOpen();
		if (location == null) {
			throw new Exception("DefaultClient : The dataset location is null");
		}

		// Open the dataset server
		DataSetGroup dataSetGroup = dataSetManager.openDataSetServer(location, login);
		// Opened dataset server event
		fireEvent(6, null, null, null);
		return dataSetGroup;
	}

	/**
	 * Close a dataset server
	 * @param location Location of the server to close
	 * @throws Exception
	 */
	@Override
	public final void closeDataSetServer(final DataSetLocation location) throws Exception {
		// Check if the client is open
		checkOpen();
		if (location == null) {
			throw new Exception("DefaultClient : The dataset location is null");
		}
		dataSetManager.closeDataSetServer(location);
		// Closed dataset server event
		fireEvent(7, null, null, null);
	}

	/**
	 * Return an opened dataset server
	 * @param location Location of the server
	 * @return The DataSetGroup used to connect to the server
	 */
	@Override
	public final DataSetGroup findDataSetServer(final DataSetLocation location) {
		// Check if the client is open
		checkOpen();
		DataSetGroup dataSetGroup = dataSetManager.findDataSetServer(location);
		return dataSetGroup;
	}

	/**
	 * Return a list of opened dataset server
	 * @return List of all opened datasetservers 
	 */
	@Override
	public final DataSetGroup[] listDataSetServers() {
		// Check if the client is open
		checkOpen();
		DataSetGroup[] dataSetGroup = dataSetManager.listDataSetServers();
		return dataSetGroup;
	}

	/**
	 * Return the description of datasets located on a dataset server
	 * @param location Dataset server location
	 * @return Description of datasets located on a dataset server
	 * @throws Exception
	 */
	@Override
	public final DataSetDescription[] getDataSetDescriptions(DataSetLocation location) throws Exception {
		// Check if the client is open
		checkOpen();
		if (location == null) {
			throw new Exception("DefaultClient : The dataset location is null");
		}
		DataSetDescription[] descriptions = dataSetManager.listDataSetDescriptions(location);
		// Got dataset descriptions event
		fireEvent(8, null, null, null);
		return descriptions;
	}

	/**
	 * Return the permissions of datasets located on a dataset server
	 * @param location Dataset server location
	 * @return Permissions of datasets located on a dataset server
	 * @throws Exception
	 */
	@Override
	public final DataSetPermissions[] getDataSetPermissions(DataSetLocation location) throws Exception {
		// Check if the client is open
		checkOpen();
		if (location == null) {
			throw new Exception("DefaultClient : The dataset location is null");
		}

		DataSetPermissions[] permissions = dataSetManager.listDataSetPermissions(location);
		// Got dataset permissions event
		fireEvent(9, null, null, null);
		return permissions;
	}

	/**
	 * Add a datatype in the manager
	 * @param dataType DataType to add
	 * @throws Exception
	 */
	@Override
	public final void addDataType(final DataType dataType) throws Exception {
		// Check if the client is open
		checkOpen();
		// Data types are kept as dataset servers in the manager. listDataTypes recovers them by
		// filtering the server list.
		dataSetManager.addDataSetServer(dataType);
	}
	
	/**
	 * Remove a datatype from the manager
	 * @param dataType DataType to remove
	 * @throws Exception
	 */
	@Override
	public final void removeDataType(final DataType dataType) throws Exception {
		// Check if the client is open
		checkOpen();
		dataSetManager.removeDataSetServer(dataType);
	}
	
	/**
	 * Return the list of user data types
	 * @return The list of user data types
	 */
	@Override
	public final DataType[] listDataTypes() {
		// Check if the client is open
		checkOpen();
		// List all datatypes
		ArrayList<DataType> list = new ArrayList<DataType>();
		DataSetGroup[] dataSetGroups = dataSetManager.listDataSetServers();
		for (DataSetGroup dataSetGroup : dataSetGroups) {
			// Servers that are not data types are skipped. With no servers, an empty array is
			// returned.
			if (dataSetGroup instanceof DataType) {
				list.add((DataType)dataSetGroup);
			}
		}
		DataType[] dataTypes = list.toArray(new DataType[0]);
		return dataTypes;
	}

	/**
	 * Find a data type
	 * @param dataTypeLocation Location of the DataType
	 * @return Found DataType. Null if not found
	 */
	@Override
	public final DataType findDataType(final DataSetLocation dataTypeLocation) {
		// Check if the client is open
		checkOpen();
		// A null result passes the cast and is returned. A server that is not a DataType makes the
		// cast throw ClassCastException.
		return (DataType)dataSetManager.findDataSetServer(dataTypeLocation);
	}

	//////////////////////////////
	// Viewport open/close/find //
	//////////////////////////////

	/**
	 * Open a viewport
	 * @param viewportName Name of the viewport to open. If null, a default name is affected
	 * @param viewDefinition View definition
	 * @return The opened viewport
	 * @throws Exception
	 */
	@Override
	public final I_Viewport openViewport(final String viewportName, final ViewDefinition viewDefinition) throws Exception {
		// Check if the client is open
		checkOpen();
		String name = viewportName;
		// Check the viewport name
		if (name == null) {
			// Without a name, the lowest unused positive integer is used. With viewports "1" and
			// "3" open, the new one is named "2".
			for (int i = 1; true; i++) {
				name = "" + i;
				if (getViewportByName(name) == null) {
					break;
				}
			}
		}
		
		// Check if the viewport has already been opened
		DefaultViewport openedViewport = getViewportByName(name);
		if (openedViewport != null) {
			throw new Exception("DefaultClient : Viewport '" + name + "' has already been opened");
		}

		// Open the viewport
		DefaultViewport defaultViewport = new DefaultViewport(this, name, viewDefinition);
		synchronized(viewports) {
			viewports.add(defaultViewport);
		}
		return defaultViewport;
	}
	
	/**
	 * Close a viewport
	 * @param viewportName Name of the viewport to close
	 * @throws Exception
	 */
	@Override
	public final void closeViewport(final String viewportName) throws Exception {
		// Check if the client is open
		checkOpen();

		// Find the viewport
		DefaultViewport defaultViewport = getViewportByName(viewportName);
		if (defaultViewport == null) {
			throw new Exception("DefaultClient : Cannot find viewport '" + viewportName + "' to close");
		}

		// Remove it from the list and close it
		synchronized(viewports) {
			viewports.remove(defaultViewport);
		}
		defaultViewport.dispose();
	}
	
	/**
	 * Get the number of opened viewports
	 * @return The number of opened viewports
	 */
	@Override
	public final int getViewportCount() {
		// Check if the client is open
		checkOpen();
		synchronized(viewports) {
			return viewports.size();
		}
	}

	/**
	 * Get an opened viewport
	 * @param index Index of the Viewport in the list of opened viewports
	 * @return Viewport
	 */
	@Override
	public final I_Viewport getViewport(final int index) {
		// Check if the client is open
		checkOpen();
		synchronized(viewports) {
			return viewports.get(index);
		}
	}

	/**
	 * Return the list of opened viewports
	 * @return List of opened viewports
	 */
	@Override
	public final I_Viewport[] listViewports() {
		// Check if the client is open
		checkOpen();
		synchronized(viewports) {
			return viewports.toArray(new I_Viewport[0]);
		}
	}

	/**
	 * Find a viewport using its name in the list of opened viewports
	 * @param viewportName Name of the viewport to find
	 * @return Viewport with the given name. Null if not found
	 */
	private DefaultViewport getViewportByName(final String viewportName) {
		synchronized(viewports) {
			for (int i = 0; i < viewports.size(); i++) {			
				DefaultViewport viewport = viewports.get(i);
				// Unlike dataset names, viewport names match case-sensitively.
				if (viewport.getViewName().equals(viewportName)) {
					return viewport;
				}
			}
		}
		return null;
	}

	/**
	 * Find a viewport using its name in the list of opened viewports
	 * @param viewportName Name of the viewport to find
	 * @return Viewport with the given name. Null if not found
	 */
	@Override
	public final I_Viewport findViewport(final String viewportName) {
		// Check if the client is open
		checkOpen();
		return getViewportByName(viewportName);
	}

	/**
	 * Get the resource driver information
	 * @return The resource driver information
	 * @throws Exception
	 */
	@Override
	public final ResourceDriverInfo[] getResourceDriverInfo() throws Exception {
		// Check if the client is open
		checkOpen();
		return ResourceDriverManager.getResourceDriverInfo();
	}

	/////////////////////////////////
	// Objects and attribute right //
	/////////////////////////////////
	
	/**
	 * Get the objects from the given object references
	 * @param references References of the objects to get
	 * @return Object holders with the requested object references
	 * @throws Exception
	 */
	@Override
	public final ObjectHolder[] getObjects(ObjectReference[] references) throws Exception {
		return getObjects(references, false);
	}

	/**
	 * Get the objects from the given object references
	 * @param references References of the objects to get
	 * @param onlyUsed Flag passed to each dataset query
	 * @return Object holders with the requested object references
	 * @throws Exception
	 */
	@Override
	public final ObjectHolder[] getObjects(ObjectReference[] references, boolean onlyUsed) throws Exception {
		// Check if the client is open
		checkOpen();
		// Build the list of object holder
		ArrayList<ObjectHolder> list = new ArrayList<ObjectHolder>();

		// Build a list of dataset for the requested models
		String[] dataSetNames = ObjectReference.getDataSets(references);

		// For each requested dataset
		for (int i = 0; i < dataSetNames.length; i++) {
			final String dataSetName = dataSetNames[i];
			// Get the dataset in the list of opened datasets
			I_DataSet dataSet = findDataSet(dataSetName);
			if (dataSet == null) {
				// References to datasets that are not open are skipped silently rather than
				// failing the whole call.
				continue;
			}
			// Send a query to the dataset to get all objects
			ObjectHolder[] holders = dataSet.getObjects(ObjectReference.listDataSet(references, dataSetName), onlyUsed);
			// Add new holders
			for (int iHolder = 0; iHolder < holders.length; iHolder++) {
				list.add(holders[iHolder]);
			}
		}

		// Holders are concatenated in the order of the dataset names.
		return list.toArray(new ObjectHolder[0]);
	}

	///////////////////////
	// Dataset listeners //
	///////////////////////
	
	/**
	 * Add a listener for events in the client
	 * @param listener Listener
	 */
	@Override
	public final void addDataSetListener(final I_DataSetListener listener) {
		// Check if the client is open
		checkOpen();
		// A null listener is ignored rather than stored.
		if (listener != null) {
			synchronized(dataSetListeners) {
				dataSetListeners.add(listener);
			}
		}
	}
	
	/**
	 * Remove a listener for events in the client
	 * @param listener Listener
	 */
	@Override
	public final void removeDataSetListener(final I_DataSetListener listener) {
		// Check if the client is open
		checkOpen();
		if (listener != null) {
			synchronized(dataSetListeners) {
				dataSetListeners.remove(listener);
			}
		}
	}

	/**
	 * Add a listener for events in the client
	 * @param listener Listener
	 */
	@Override
	public final void addDataSetListener2(final I_DataSetListener2 listener) {
		// Check if the client is open
		checkOpen();
		if (listener != null) {
			synchronized(dataSetListeners2) {
				dataSetListeners2.add(listener);
			}
		}
	}
	
	/**
	 * Remove a listener for events in the client
	 * @param listener Listener
	 */
	@Override
	public final void removeDataSetListener2(final I_DataSetListener2 listener) {
		// Check if the client is open
		checkOpen();
		if (listener != null) {
			synchronized(dataSetListeners2) {
				dataSetListeners2.remove(listener);
			}
		}
	}

	/** 
	 * Inform listeners that something changed in the datasets
	 * @param eventType Event (1 opened, 2 closing, 3 closed, 4 copied, 5 changed; other values reach no listener)
	 * @param openDataSet Dataset concerned by the event
	 * @param closeDataSetname Name of the closed dataset
	 * @param changeDataSet Not used
	 */
	final void fireEvent(final int eventType, final I_DataSet openDataSet, final String closeDataSetname, final I_DataSet changeDataSet) {
		// Notify listeners
		I_DataSetListener[] listeners;
		// The listeners are copied under the lock and called outside it. A listener can then add
		// or remove listeners during dispatch without a ConcurrentModificationException, and no
		// lock is held while listener code runs.
		synchronized(dataSetListeners) {
			listeners = dataSetListeners.toArray(new I_DataSetListener[0]);
		}
		
		for (int iListener = 0; iListener < listeners.length; iListener++) {
			// Each listener is called in its own try block, so one failing listener is logged and
			// the rest are still notified.
			try {
				// Codes 1, 2, 3 and 5 are the only ones fired in this class. Codes 6 to 9, used
				// for server and description events, match no branch and reach no listener.
				if (eventType == 1) {
					listeners[iListener].openedDataSet(openDataSet);
				} else if (eventType == 2) {
					listeners[iListener].closingDataSet(openDataSet);
				} else if (eventType == 3) {
					listeners[iListener].closedDataSet(closeDataSetname);
				} else if (eventType == 4) {
					listeners[iListener].copiedDataSet(null, openDataSet);
				} else if (eventType == 5) {
					listeners[iListener].changedDataSet(openDataSet);
				}
			} catch (Exception e) {
				Message.printError("DefaultClient", e, "Error while informing dataset listener");
			}
		}
				
		// Notify listeners
		I_DataSetListener2[] listeners2;
		synchronized(dataSetListeners2) {
			listeners2 = dataSetListeners2.toArray(new I_DataSetListener2[0]);
		}
		
		// Second-generation listeners only receive the opened (1) and closing (2) events.
		for (int iListener = 0; iListener < listeners2.length; iListener++) {
			try {
				if (eventType == 1) {
					listeners2[iListener].openedDataSet(openDataSet);
				} else if (eventType == 2) {
					listeners2[iListener].closingDataSet(openDataSet);
				}
			} catch (Exception e) {
				Message.printError("DefaultClient", e, "Error while informing dataset listener");
			}
		}
	}
	
	@Override
	public final String toString() {
		return "[OrbitClient]";
	}
}
