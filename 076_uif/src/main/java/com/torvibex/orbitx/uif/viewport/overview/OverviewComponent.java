package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A component representing an overview of another viewport and allowing users
 * to pan by clicking within the displayed map.  The data sets displayed in
 * the overview are kept in a list of their own.<br>
 * <br>
 * This component maintains its own viewport which in turn maintains its own
 * layer list.  The overview layer list is kept synchronized with the data
 * sets of a data set list that are marked as visible in the overview, using
 * the {@link #synchronizeToList()} method.<br>
 * <br>
 * The component can also be configured as a drop target.
 */
public final class OverviewComponent implements
		ViewportListener, DataSetList.Listener {
	/**
	 * Manager of the main viewport this overview follows and pans. A null value marks the
	 * component as closed.
	 */
	private ViewportFunctionManager viewportManager;
	private DataSetList dataSetList;
	
	/**
	 * Manager of the small overview viewport created in the constructor.
	 */
	private ViewportFunctionManager overviewManager;
	private OverviewFunctionGroup functionGroup;
	private InvertedBoundsRenderer boundsRenderer;
	
	/**
	 * When non-null, entries 0 and 1 are the corners of the area the overview always shows.
	 */
	private Coord2dDouble[] fixedBounds;
	/**
	 * Names of the data sets drawn in the overview, in drawing order. Duplicates are possible
	 * through addDataSet.
	 */
	private ArrayList<String> dataSetNames;
	private DragOverview dragOverview;
	private PreferenceManager preferenceManager;
	
	/**
	 * Create a new overview.  The overview is attached to the viewport of the
	 * specified function manager.  Overview manipulations will immediately
	 * cause that viewport to update.
	 * @param preferenceManager The preference manager used by the overview's
	 * function manager.
	 * @param viewportManager The function manager of the viewport being
	 * displayed in the main window.
	 * @param dataSetList The data set list the overview is synchronized with.
	 */
	public OverviewComponent(PreferenceManager preferenceManager,
			ViewportFunctionManager viewportManager,DataSetList dataSetList) {
		super();
		this.preferenceManager = preferenceManager;
		this.viewportManager = viewportManager;
		this.dataSetList = dataSetList;
		this.dataSetNames = new ArrayList<String>();
		
		// Initial size of the overview view definition: 160 by 160.
		int overviewWidth = 160;
		int overviewHeight = 160;
		
		try {
			
			//Create an overview viewport based on the same properties
			//(CRS, resolution and system unit) as the viewport manager's
			//viewport. 
			
			I_Viewport viewport = viewportManager.getViewport();
			ViewDefinition viewportDefinition = viewport.getViewDefinition();
			String viewportName = viewport.getViewName();
			double viewportResolution = viewportDefinition.getRenderResolution();
			int viewportSystemUnit = viewportDefinition.getSystemUnit();
			
			ViewDefinition definition = new ViewDefinition(
				overviewWidth,overviewHeight,
				viewportSystemUnit,viewportResolution);
			definition.setCRS(viewportDefinition.getCRS());
			
			I_OrbitClient client = viewport.getOrbitClient();
			I_Viewport newViewport = client.openViewport(
				viewportName + ":overview",definition);
			// The overview listens to its own viewport so that viewportPreRender can rebuild its
			// layer list and area before each render.
			newViewport.addListener(this);
			
			//Create the overview viewport component, function manager and group:
			
			ViewportComponent viewportComponent = new ViewportComponent(
				newViewport,true,true);
			viewportComponent.getComponent().setBackground(Color.white);
			
			overviewManager = new ViewportFunctionManager(
				preferenceManager,
				viewportComponent);
			
			// The argument order is intentional: the group's "viewportManager" is this overview's
			// manager, and its "overviewManager" is the main viewport's manager.
			functionGroup = new OverviewFunctionGroup(
				overviewManager,viewportManager);
			overviewManager.add(functionGroup);
			// Pan is active from the start; the group switches functions as the mouse moves.
			overviewManager.setActiveFunction(functionGroup.getPanFunction());
			
			//Listen to the main viewport so that the overview is rendered
			//again after the main viewport has rendered:
			
			viewportManager.getViewport().addListener(this);
			
			//Create a bounds render overlay:
			
			boundsRenderer = new InvertedBoundsRenderer(
				viewportComponent,viewportManager.getViewportComponent());
			viewportComponent.addOverlay(boundsRenderer);
		} catch (Exception e) {
			Message.printError("OverviewComponent",e,
				"Error while opening overview");
		}
		// Registered outside the try block, so it happens even when opening the overview failed.
		this.dataSetList.addListener(this);
	}
	
	/**
	 * Set up this overview component to accept drag and drop operations.
	 * @param dataSetList The data set list handed to the drop handler.
	 */
	public final void configureDropTarget(DataSetList dataSetList) {
		// Must be called before addDropListener, because dragOverview is null until then.
		dragOverview = new DragOverview(getComponent(),dataSetList);
	}
	
	/**
	 * Closes the overview viewport and detaches this component from the
	 * viewport provided in the constructor.
	 */
	public final void close() {
		// A second call to close does nothing, because the first call nulls viewportManager.
		if(viewportManager == null) {
			return;
		}
		
		//Close the overview viewport.
	
		I_Viewport overviewViewport = overviewManager.getViewport();
		// The listener is removed before closing, so no render callback reaches this component
		// while the overview viewport closes.
		overviewViewport.removeListener(this);
		
		try {
			overviewViewport.close();
		} catch (Exception e) {
			Message.printError("OverviewComponent",e,
				"Error while closing viewport");
		}
		// The overlay is removed even if closing the viewport threw.
		overviewManager.getViewportComponent().removeOverlay(boundsRenderer);
		
		//Remove a listener from the viewport provided in the constructor:
		
		viewportManager.getViewport().removeListener(this);
		dataSetList.removeListener(this);
		
		//Set everything to null:
		
		viewportManager = null;
		dataSetList = null;
		overviewManager = null;
		functionGroup = null;
		boundsRenderer = null;
		fixedBounds = null;
	}
	
	/**
	 * Get the viewport component used by this overview.
	 * @return The underlying viewport component.
	 */
	public final I_ViewportComponent getViewportComponent() {
		return overviewManager.getViewportComponent();
	}
	
	/**
	 * Get the viewport used by this overview.
	 * @return The underlying viewport.
	 */
	public final I_Viewport getViewport() {
		return getViewportComponent().getViewport();
	}
	
	/**
	 * Get the component used to represent this overview.
	 * @return The Swing component used to represent this overview.
	 */
	public final JComponent getComponent() {
		return (JComponent)getViewportComponent().getComponent();
	}
	
	private void refreshOverview(boolean invalidate) {
		I_ViewportComponent viewportComponent = getViewportComponent();
		
		if(viewportComponent == null) {
			return;
		}
		
		if(invalidate) {
			viewportComponent.getViewport().invalidate();
		}
		viewportComponent.render();
	}
	
	/**
	 * Add a specified data set to the overview list.
	 * @param dataSet The data set to add to the overview.
	 */
	public final void addDataSet(DataSetItem dataSet) {
		String dataSetName = dataSet.getDataSetName();
		
		if(dataSetName != null) {
			// Null names are skipped. A repeated name is added again, and removeDataSet removes
			// only its first occurrence.
			dataSetNames.add(dataSetName);
		}
		
		// Adding a data set always makes pan the active overview function again.
		overviewManager.setActiveFunction(functionGroup.getPanFunction());
		refreshOverview(true);
		
		dataSet.setVisibleInOverview(true);
	}
	
	/**
	 * Remove a specified data set from the overview list.
	 * @param dataSet The data set to remove from the overview.
	 */
	public final void removeDataSet(DataSetItem dataSet) {
		String dataSetName = dataSet.getDataSetName();
		
		if(dataSetName != null) {
			dataSetNames.remove(dataSetName);
		}
	
		refreshOverview(true);
		
		dataSet.setVisibleInOverview(false);
	}
	
	/**
	 * See if the overview contains a specified data set. 
	 * @param dataSetName The name of the data set to test for.
	 * @return True if the specidied data set is being displayed in the 
	 * overview.
	 */
	public final boolean hasDataSet(String dataSetName) {
		return dataSetNames.contains(dataSetName);
	}
	
	/**
	 * See if the overview contains a specified data set. 
	 * @param dataSet The data set to test for.
	 * @return True if the specidied data set is being displayed in the 
	 * overview.
	 */
	public final boolean hasDataSet(DataSetItem dataSet) {
		return hasDataSet(dataSet.getDataSetName());
	}
	
	/**
	 * Get the names of the data sets being displayed in the overview.
	 * @return The names of the data sets being displayed in the overview.
	 */
	public final String[] listDataSets() {
		// Returns a new array, so callers cannot change the internal list through it.
		return dataSetNames.toArray(new String[0]);
	}
	
	/**
	 * Get the underlying data set objects being displayed in the overview.
	 * @return The data set objects being displayed in the overview.
	 */
	public final I_DataSet[] findDataSets() {
		I_OrbitClient orbitClient = overviewManager.
			getViewport().getOrbitClient();
		
		ArrayList<I_DataSet> foundDataSets = new ArrayList<I_DataSet>();
		
		// Names that no longer resolve to a data set are skipped, so the result can be shorter
		// than listDataSets().
		for(int i=0;i<dataSetNames.size();i++) {
			I_DataSet dataSet = 
				orbitClient.findDataSet(dataSetNames.get(i));
			
			if(dataSet != null) {
				foundDataSets.add(dataSet);
			}
		}
		return foundDataSets.toArray(new I_DataSet[0]);
	}
	
	/**
	 * Get the bounds being displayed by the overview.  If null, the system
	 * area of the overview is cleared before each render.
	 * @return The overview bounds.
	 */
	public final Coord2dDouble[] getFixedBounds() {
		return fixedBounds;
	}
	
	/**
	 * Set the bounds being displayed by the overview.
 	 * @param bounds The overview bounds.
	 */
	public final void setFixedBounds(Coord2dDouble[] bounds) {
		// The array is stored as given, not copied, and takes effect at the next overview render
		// because nothing is refreshed here.
		fixedBounds = bounds;
	}

	/**
	 * This component listens to both viewports; only the overview's own pre-render rebuilds layers
	 * and area.
	 */
	public final void viewportPreRender(I_Viewport viewport) {
		if(viewport != overviewManager.getViewport()) {
			return;
		}
		
		//Update the overview's layer list to only contain those layers
		//that should be visible, in their correct order:
		
		String[] dataSetNames = listDataSets();
		
		LayerList layerList = new LayerList();
		
		for(int i=0;i<dataSetNames.length;i++) {
			// One layer per name, in list order, rebuilt on every render so the overview always
			// matches dataSetNames.
			layerList.add(new DataSetLayer(dataSetNames[i]));
		}
		viewport.setLayerList(layerList);
		
		//Get the viewport's existing definition.  If the bounds being
		//displayed are fixed, set them to the fixed bounds:
		
		ViewDefinition viewDefinition = viewport.getViewDefinition();
		
		if(fixedBounds != null) {
			// Needs at least two entries, which are used as the two corners of the box.
			viewDefinition.setBoxSystemArea(fixedBounds[0].getX(),
				fixedBounds[0].getY(),
				fixedBounds[1].getX(),
				fixedBounds[1].getY(),0);
		} else {
			viewDefinition.clearSystemArea();
		}
		// The CRS is copied from the main viewport on every render, so the overview follows CRS
		// changes made after construction.
		viewDefinition.setCRS(viewportManager.getViewport().
			getViewDefinition().getCRS());
		viewport.setViewDefinition(viewDefinition);
	}
	
	public final void viewportPostRender(I_Viewport viewport) {
		// Only the main viewport's post-render matters here. Passing false renders the overview
		// again without invalidating its viewport.
		if(viewport == viewportManager.getViewport()) {
			refreshOverview(false);
		}
	}

	public final void changedSelectedItem(DataSetList list,
			DataSetListItem item) {	
	}

	public final void changedRecordableItem(DataSetList list,
			DataSetListItem item) {
	}

	/**
	 * The order of the list matters to the overview, so moves trigger a resync.
	 */
	public final void moved(DataSetList list, DataSetListItem item) {
		synchronizeToList();
	}

	public final void save(DataSetList list, DataSetListItem item) {
	}

	public final void showContextMenu(DataSetList list, DataSetListItem item,
			Component component, int x, int y) {
	}

	public final void changedItems(DataSetList list) {
		synchronizeToList();
	}
	
	/**
	 * This method compares the items in data set list to determine which 
	 * items should visible in the overview.  It then sets it own list of data 
	 * set to synchronize with the contents of the data set list.
 	 * */
	public final void synchronizeToList() {	
		List<String> overviewItems = new ArrayList<String>();
		
		List<?> dataSetListItems = dataSetList.getItems();
		
		//Find visible items in the data set list:
		
		for(int i=0;i<dataSetListItems.size();i++) {
			// Every item in the data set list must be a DataSetItem; any other type throws
			// ClassCastException here.
			DataSetItem item = (DataSetItem)dataSetListItems.get(i);
			
			if(!item.isVisibleInOverview() || item.getDataSetName() == null) {
				continue;
			}
			overviewItems.add(item.getDataSetName());
		}
		
		//If the contents of the lists are not the same, replace the
		//overview's data set names with the visible items and then
		//refresh the overview:
		
		if(sameContents(dataSetNames,overviewItems)){
			return;
		}	
		dataSetNames.clear();
		dataSetNames.addAll(overviewItems);
		
		refreshOverview(true);
	}
	
	private static boolean sameContents(List<String> list1, List<String> list2){
		// Different sizes mean different contents, which keeps the loop below within both lists.
		if(list1.size()!=list2.size()){
			return false;
		}
		for(int i=0;i<list1.size();i++){
			if(!list1.get(i).equals(list2.get(i))){
				return false;
			}
		}
		return true;
	}
	
	public final void addDropListener(DragOverview.DropListener dropListener){
		dragOverview.addListener(dropListener);
	}

	public final void changedItem(DataSetList list, int row,
			DataSetListItem item) {
		//Only changes to these columns affect the overview:
		if(row == 0 || row == 15 || row == 18 || row == 20) {
			synchronizeToList();
		}
	}
}
