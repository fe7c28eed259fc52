/*
 * Links the module system to the desktop map client. Most I_ClientManager methods forward to the
 * desktop's selection, data set list, viewport and orbit client. The extension itself keeps the
 * selection modules, the handed-in queries and one document view manager. createExtension only
 * stores the application; openExtension adds a 2D viewport popup function that asks each selection
 * module to add items for the current selection, and closeExtension removes the extension's tabs.
 * getClientManager returns the instance itself, so one object serves both interfaces.
 */
package com.torvibex.app.ext.orbit;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.orbit.publics.DocumentViewManager;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.ext.orbit.publics.SelectionModule;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The orbit module: the application extension named "orbit" through which the other modules
 * reach the map client of the desktop (its data sets, selection, the panels beside the map and
 * the popup menu of the map for the selected objects).
 */
public final class OrbitModuleClient extends AbstractExtension implements I_OrbitModuleClient, I_ClientManager {

	public static final String EXTENSION_NAME = "orbit";

	/**
	 * Set by createExtension and null before it.
	 */
	private Application application;

	/**
	 * The queries the modules handed in; nothing in the desktop reads a query list yet.
	 */
	private final ArrayList<DataObjectMap> queries = new ArrayList<DataObjectMap>();

	/**
	 * Modules may be added before or after openExtension, since the popup reads the list each time
	 * it is built.
	 */
	private final ArrayList<SelectionModule> selectionModules = new ArrayList<SelectionModule>();

	private final DocumentViewManager documentViewManager = new DocumentViewManager();

	@Override
	public void createExtension(Application application, I_Service service, String clientName,
			String mainKeyWord, int userLevel, DataKey dataKey, Properties options) throws Exception {
		// Only the application is kept; the service, names, user level, data key and options are
		// not used.
		this.application = application;
	}

	/**
	 * Adds the items of the selection modules, for the selected objects, to the popup menu of the map.
	 */
	@Override
	public void openExtension() throws Exception {
		// The 2D viewport function manager, so the items appear in the popup of the 2D map.
		ViewportFunctionManager manager = getDesktop().getViewportFunctionManager2D();
		BasicFunctionGroup group = new BasicFunctionGroup(manager, "OrbitSelectionModules");
		group.addFunction(new AbstractFunction() {
			@Override
			public void addToPopup(JPopupMenu popup) {
				// Loops over a copy of the list, so a module added while the popup is built does
				// not disturb the loop.
				for (SelectionModule module : selectionModules.toArray(new SelectionModule[0])) {
					// The selection is read when the popup is built, so each module sees the
					// objects selected at that moment.
					module.addToPopup(popup, getDesktop().getSelectedObjectList());
				}
			}

			@Override
			public void setEnabled(boolean enabled) {
			}
		});
		manager.add(group);
	}

	@Override
	public void closeExtension() throws Exception {
		// Passes this extension, the same owner each PluginPanel from addMapPanel is built with.
		getWorkspace().getTabArea().removeAll(this);
	}

	@Override
	public String getExtensionName() {
		return EXTENSION_NAME;
	}

	@Override
	public Application getApplication() {
		return application;
	}

	/**
	 * The extension keeps no workspace state: saving and loading do nothing.
	 */
	@Override
	public void saveToWorkspace(String name, DataKey dataKey) {
	}

	@Override
	public void loadFromWorkspace(String name, DataKey dataKey) {
	}

	/**
	 * No component or wizard is offered: getComponent returns null for every id and activateWizard
	 * does nothing.
	 */
	@Override
	public Object getComponent(String id) {
		return null;
	}

	@Override
	public void activateWizard(String id) {
	}

	// ------------------------------------------------------------------ I_OrbitModuleClient

	@Override
	public I_ClientManager getClientManager() {
		return this;
	}

	/**
	 * The component becomes a tab of the tab area beside the map.
	 */
	@Override
	public void addMapPanel(String title, JComponent component) {
		// The panel is owned by this extension and labelled with the title.
		PluginPanel panel = new PluginPanel(this, component).setLabel(title);
		panel.setInternName(TabArea.INTERN_ORBIT_MAP);
		getWorkspace().getTabArea().addPanel(panel);
	}

	@Override
	public void addToQueryList(DataObjectMap[] queries) {
		// The maps are appended in order; duplicates are kept.
		this.queries.addAll(Arrays.asList(queries));
	}

	// ------------------------------------------------------------------ I_ClientManager

	@Override
	public SelectionManager getSelectionManager() {
		return getDesktop().getSelectionManager();
	}

	@Override
	public DataSetList getDataSetList() {
		return getDesktop().getDataSetList();
	}

	@Override
	public void addDataSetListener(DataSetList.Listener listener) {
		getDataSetList().addListener(listener);
	}

	/**
	 * The loaded data set of that name; a data set opened from a file is also found by the name
	 * of the file without its folder and extension.
	 */
	@Override
	public I_DataSetHolder findDataSet(String dataSetName) {
		// Example: with no data set named "roads" but one named "/data/roads.shp", the exact
		// lookup fails and the loop matches the trimmed name; it stops at the first match because
		// its condition tests item == null.
		DataSetItem item = getDataSetList().find(dataSetName);
		for (int i = 0; (item == null) && (i < getDataSetList().size()); i++) {
			if (dataSetName.equals(Files.trimPathAndExtension(getDataSetList().get(i).getDataSetName()))) {
				item = getDataSetList().get(i);
			}
		}
		// A method reference to item.getDataSet, so each call on the holder reads the item's
		// current data set.
		return (item == null) ? null : item::getDataSet;
	}

	@Override
	public void addSelectionModule(SelectionModule module) {
		selectionModules.add(module);
	}

	@Override
	public ObjectList getSelectedObjectList() {
		return getDesktop().getSelectedObjectList();
	}

	@Override
	public ObjectList getQueryObjectList() {
		return getDesktop().getQueryObjectList();
	}

	@Override
	public DataSetEditor getDataSetEditor() {
		return getDesktop().getDataSetEditor();
	}

	@Override
	public ViewportFunctionManager getViewportControlManager() {
		// Returns the desktop's general viewport function manager, not the 2D one used in
		// openExtension.
		return getDesktop().getViewportFunctionManager();
	}

	@Override
	public StandardFunctionGroup getStandardFunctions() {
		return getDesktop().getStandardFunctionGroup();
	}

	@Override
	public I_ViewportComponent getViewportComponent() {
		return getDesktop().getViewportComponent();
	}

	@Override
	public I_Viewport getViewport() {
		return getDesktop().getViewport();
	}

	@Override
	public DocumentViewManager getDocumentViewManager() {
		return documentViewManager;
	}

	@Override
	public String getActiveDataSetName() {
		DataSetListItem item = getDataSetList().getSelected();
		// Null when no data set is selected.
		return (item == null) ? null : item.getDataSetName();
	}

	@Override
	public void setActiveDataSetName(String dataSetName) {
		// An unknown name leaves the selection unchanged; unlike findDataSet, no match by file
		// name is tried.
		DataSetItem item = getDataSetList().find(dataSetName);
		if (item != null) {
			getDataSetList().setSelected(item);
		}
	}

	@Override
	public void selectDataSetGroup(String groupName) {
		// Selects the first item of the group and refreshes the display; a group with no item
		// changes nothing.
		for (DataSetItem item : getDataSetList().getItems()) {
			if (item.isInGroup(groupName)) {
				getDataSetList().setSelected(item);
				getDataSetList().refreshDisplay();
				return;
			}
		}
	}

	@Override
	public void addDataSet(DataSetDescription description, DataSetLocation location, String userName,
			String password, String defaultProviderName, String legendFileName, boolean visible) throws Exception {
		// Opened through the desktop's orbit client; of the description, only the data set name is
		// used here.
		I_DataSet dataSet = getDesktop().getOrbitClient().openDataSet(description.getDataSetName(), location,
				userName, password, defaultProviderName);
		if (legendFileName != null) {
			// A null legend file name leaves the data set's legend setting untouched.
			dataSet.setLegendFileName(legendFileName);
		}
		// The list is searched by the opened data set; if it holds no item for it, the visibility
		// argument has no effect.
		DataSetItem item = getDataSetList().find(dataSet);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	@Override
	public void removeDataSet(String dataSetName) throws Exception {
		// Closes by name through the orbit client, without the file-name match that findDataSet
		// tries.
		getDesktop().getOrbitClient().closeDataSet(dataSetName);
	}

}
