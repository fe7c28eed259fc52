/*
 * Declares what modules reach through the orbit module's client manager: the desktop and its
 * selection, the data set list and editor, the active map view with its functions, and the
 * document views. It also declares the opening, closing and finding of data sets. Data sets are
 * known by their data set name, the name that findDataSet, getActiveDataSetName and removeDataSet
 * take and give.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;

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

	public ObjectList getSelectedObjectList();

	public ObjectList getQueryObjectList();

	public DataSetEditor getDataSetEditor();

	/**
	 * The function manager of the active map view.
	 */
	public ViewportFunctionManager getViewportControlManager();

	public StandardFunctionGroup getStandardFunctions();

	public I_ViewportComponent getViewportComponent();

	public I_Viewport getViewport();

	public DocumentViewManager getDocumentViewManager();

	/**
	 * Name of the data set selected in the data set list, or null.
	 */
	public String getActiveDataSetName();

	public void setActiveDataSetName(String dataSetName);

	/**
	 * Selects the first data set of the group (see DataSetItem.setGroupName) in the data set list.
	 */
	public void selectDataSetGroup(String groupName);

	/**
	 * Opens the described data set at the location (optional user name, password, default provider
	 * and legend file) into the data set list, shown or hidden.
	 */
	public void addDataSet(DataSetDescription description, DataSetLocation location, String userName,
			String password, String defaultProviderName, String legendFileName, boolean visible) throws Exception;

	/**
	 * Closes the data set, which takes it from the data set list.
	 */
	public void removeDataSet(String dataSetName) throws Exception;

}
