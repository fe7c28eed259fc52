package com.torvibex.orbitx.uif.legendeditor.editors.parameter.track;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SelectedDataSetCRSTracker</code> tracks the crs of the selected 
 * dataset, and allows CRS users to listen to updates and modify their 
 * behaviours accordingly.
 * 
 */
public class SelectedDataSetCRSTracker 
	extends AbstractDataSetListListener implements I_DataSetListener, I_CRSTracker {
	
	public static final String MODULE = "SelectedDataSetTracker";
	
	/** Listeners for CRS update events. */
	private List<I_CRSUser> listeners;
	
	/** DataSetList which we use to track the currently selected dataset. */
	private DataSetList dataSetList;
	
	/** Default unit for x-direction, if the selected dataset has no CRS. */
	private String defaultXUnitName;
	
	/** Default unit for y-direction, if the selected dataset has no CRS. */
	private String defaultYUnitName;
	
	/**
	 * A <code>SelectedDataSetCRSTracker</code> tracks the crs of the selected 
	 * dataset, and will notify CRS users if the crs of the selected dataset 
	 * changes.
	 */
	public SelectedDataSetCRSTracker() {
		listeners = new ArrayList<I_CRSUser>();
	}
	
	/**
	 * Sets the dataSetList which stores the currently selected dataset 
	 * we are tracking, and the client whose dataset changes we listen to. 
	 * @param dataSetList The dataSetList that stores the currently 
	 * 		  selected dataset.
	 * @param client The client which reports changes to datasets.
	 */
	public void setDataSource(DataSetList dataSetList, I_OrbitClient client) {
		this.dataSetList = dataSetList;
		// This registers first and updates afterwards, so users added before the data source
		// existed receive the current CRS.
		this.dataSetList.addListener(this);
		
		client.addDataSetListener(this);
		
		updateAllListeners();
	}
	
	/**
	 * Sets the default unit for the x and y direction. These will be used
	 * if the selected dataset has no CRS, when we update
	 * I_CRSUser's CRS.
	 * @param xUnitName The default unit for the x-direction.
	 * @param yUnitName The default unit for the y-direction.
	 */
	public void setDefaultUnits(String xUnitName, String yUnitName) {
		this.defaultXUnitName = xUnitName;
		this.defaultYUnitName = yUnitName;
		
		updateAllListeners();
	}
	
	@Override
	public void addListener(I_CRSUser user) {
		listeners.add(user);
		// A new user receives the current state at once. Before setDataSource, that state is null
		// for the CRS and both units.
		updateListener(user);
	}
	
	@Override
	public void removeListener(I_CRSUser user) {
		// Removes a single occurrence; a user added twice stays registered once.
		listeners.remove(user);
	}
	
	/**
	 * Updates CRS Users with the current CRS and units. 
	 */
	private void updateAllListeners() {
		for (I_CRSUser user : listeners) {
			updateListener(user);
		}
	}
	
	/**
	 * Updates the given CRS User with the currently selected dataset's 
	 * CRS and units. If the dataset has no CRS, the units are set to the 
	 * default units provided to this tracker. If no dataset is selected or
	 * an error occurs, the CRS and units are set to <code>null</code>.
	 * @param user The listener to update.
	 */
	private void updateListener(I_CRSUser user) {
		try {
			// try to configure crs by determining the current selected dataset
			I_DataSet dataSet = getSelectedDataSet();
			if (dataSet != null) {
				CRS crs = null;
				// The default units apply only when the dataset's description has no CRS.
				String xUnitName = defaultXUnitName;
				String yUnitName = defaultYUnitName;
				
				// update units if can determine crs for this data set
				DataSetDescription desc = dataSet.getDataSetDescription(); 
				String geometryCRS = desc.getCRS();
				if (geometryCRS != null) {
					// find the crs for the current data set
					crs = CRSFactory.findCRS(geometryCRS);
					
					// use the unit of the crs's first axis for both directions
					xUnitName = TrackerUtil.getMainUnitName(crs);
					// Both directions use the first axis's unit. If the CRS or its unit cannot be
					// resolved, both units are null rather than the defaults.
					yUnitName = TrackerUtil.getMainUnitName(crs);
				}
				
				user.setCRS(crs, xUnitName, yUnitName);
				// Returning here skips the clearing call below.
				return; // done if there's a selected dataset
			} 
			
		} catch (Exception error) {
			// Any failure, such as an unreadable description, falls through to clearing the users'
			// CRS.
			Message.printError(MODULE, error,
				"Error while retrieving selected dataset's crs.");
		}

        // no selected dataset or an error occurred, so clear the crs and units
        user.setCRS(null, null, null);
	}
	
	/**
	 * Gets the dataset of the item currently selected in the dataSetList.
	 * @return The selected dataset, or <code>null</code> if no dataset 
	 * 		   is selected or the dataSetList has not been set yet.
	 */
	private I_DataSet getSelectedDataSet() {
		// Has no value until setDataSource is called.
		if (dataSetList == null) {
			return null;
		}
		
		DataSetListItem selectedItem = dataSetList.getSelected();
		if (selectedItem != null) {
			return selectedItem.getDataSet();
		} else {
			return null;
		}
	}
	
	// listener methods for detecting changes in the selected dataset //

	public void changedDataSet(I_DataSet dataSet) {
		// update the CRS users if the changed dataset is the selected one
		if (dataSet == null) {
			return;
		}
			
		I_DataSet selectedDataSet = getSelectedDataSet();
		if (selectedDataSet != null) {
			// is the dataset that has been updated the dataset that is currently 
			// selected?
			if (selectedDataSet.getDataSetLocation().same(dataSet.getDataSetLocation())) {
				// their locations are the same, and now we work with the name
				// of the dataset that was changed: if this name is the name
				// of the selected dataset, and their locations are the same, 
				// this dataset has been updated
				if (selectedDataSet.getDataSetName().equals(dataSet.getDataSetName())) {
					updateAllListeners();
				}
			}
		}
	}

	@Override
	public void changedSelectedItem(DataSetList list, DataSetListItem item) {
		// event when a new dataset is selected in the dataset list
		updateAllListeners();
	}

	/**
	 * Only content changes and selection changes affect the CRS; the other dataset events are
	 * ignored.
	 */
	public void closedDataSet(String dataSetName) {
		// nothing to do here!
	}

	public void closingDataSet(I_DataSet dataSet) {
		// nothing to do here!
	}

	public void copiedDataSet(I_DataSet source, I_DataSet destination) {
		// nothing to do here!
	}

	public void openedDataSet(I_DataSet dataSet) {
		// nothing to do here!
	}
}
