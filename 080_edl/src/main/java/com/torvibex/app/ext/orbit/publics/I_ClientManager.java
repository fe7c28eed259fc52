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

}
