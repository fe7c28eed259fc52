package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;

/**
 * The map client of the orbit module: its desktop, selection and data sets.
 */
public interface I_ClientManager {

	public UIFDesktop getDesktop();

	public SelectionManager getSelectionManager();

	public DataSetList getDataSetList();

	public void addDataSetListener(DataSetList.Listener listener);

	/**
	 * The loaded data set with the name, or null.
	 */
	public I_DataSetHolder findDataSet(String dataSetName);

	/**
	 * Add a module to the popup menu of the selected objects.
	 */
	public void addSelectionModule(SelectionModule module);

}
