package com.torvibex.orbitx.uif.datasetlist.state;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State of the dataset list.
 * 
 */
public class DataSetListState implements I_DataObject {
	
	public static final String MODULE = "DataSetListState"; 

	/** Name of the current state. */
	private String name;

	/** Ordered list of itens. */
	private List<DataSetItemState> items;
	
	/** Whether to show storage format column. */
	private boolean showStorageFormat;

	/** Whether to show resource location column. */
	private boolean showResourceLocation;
	
	// "9" = string type, "1" = boolean type
	private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
	/**
	 * This definition is flagged true, and its value is exchanged as an object array of
	 * DataSetItemState through setObjects and getObjects.
	 */
	private static final DataPropertyDefinition itemDefinition = new DataPropertyDefinition("Item", "n", DataSetItemState.class.getCanonicalName(), true);
	private static final DataPropertyDefinition showStorageFormatDefinition = new DataPropertyDefinition("ShowStorageFormat", "ssf", "1", false);
	private static final DataPropertyDefinition showResourceLocationDefinition = new DataPropertyDefinition("ShowResourceLocation", "srl", "1", false);

	/**
	 * As in DataSetItemState, definitions are matched by reference, so only these instances are
	 * recognised.
	 */
	private static final DataPropertyDefinition[] allDefinitions = new DataPropertyDefinition[] { nameDefinition, itemDefinition, showResourceLocationDefinition, showStorageFormatDefinition };
	
	
	/**
	 * Creates a new instance, extracts state from a dataset list.
	 * @param list
	 * @param name
	 */
	public DataSetListState(DataSetList list, String name) {
		// The name is set first because extract rejects a null name.
		this(name);
		extract(list);
	}
	
	/**
	 * Creates a new instance.
	 * @param name
	 */
	public DataSetListState(String name) {
		this.name = name;
		this.items = new ArrayList<DataSetItemState>();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param initializer
	 * @throws Exception
	 */
	public DataSetListState(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}
	
	/** Clones. */
	public DataSetListState(DataSetListState state) {
		this.name = state.name;
		this.items = new ArrayList<DataSetItemState>();
		for (DataSetItemState i : state.items) {
			// Each item state is cloned, so edits to the copy leave the source view unchanged.
			this.items.add(new DataSetItemState(i));
		}
		this.showResourceLocation = state.showResourceLocation;
		this.showStorageFormat = state.showStorageFormat;
	}
	
	//
	// I_DataObject interface
	//
	
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, allDefinitions, null, null);
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter output) throws PropertyNotFoundException {

		if (definition == nameDefinition) {
			output.setString(this.name);
		} else if (definition == itemDefinition) {
			output.setObjects(this.items.toArray());
		} else if (definition == showResourceLocationDefinition) {
			output.setBoolean(this.showResourceLocation);
		} else if (definition == showStorageFormatDefinition) {
			output.setBoolean(this.showStorageFormat);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter input) throws PropertyNotFoundException, InvalidPropertyValueException {

		if (definition == nameDefinition) {
			this.name = input.getString();
		} else if (definition == itemDefinition) {
			this.items = Types.getTypedList(input.getObjects(), new DataSetItemState[0]);
		} else if (definition == showResourceLocationDefinition) {
			this.showResourceLocation = input.getBoolean();
		} else if (definition == showStorageFormatDefinition) {
			this.showStorageFormat = input.getBoolean();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/** Name of the view. */
	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	
	/** If storage format column should be displayed. */
	public boolean getShowStorageFormat() { return this.showStorageFormat; }
	public void setShowStorageFormat(boolean showStorageFormat) { this.showStorageFormat = showStorageFormat; }
	
	/** If resource location column should be displayed. */
	public boolean getShowResourceLocation() { return showResourceLocation; }
	public void setShowResourceLocation(boolean showResourceLocation) { this.showResourceLocation = showResourceLocation; }
	
	/**
	 * Gets the list of items.
	 * @return
	 */
	public List<DataSetItemState> listItems() {
		// This is a read-only view backed by the live list. It shows later additions, and changes
		// must go through addItem or the other mutators.
		return Collections.unmodifiableList(this.items);
	}
	
	public void addItem(DataSetItemState item) {
		this.items.add(item);
	}
	
	/**
	 * Checks if an item exists in the list (by dataset name).
	 * @param dataSetName
	 * @return
	 */
	public boolean existsItem(String dataSetName) {
		
		for (int i=0; i<items.size(); i++) {
			DataSetItemState iState = items.get(i);
			// The match on dataset name is exact and case-sensitive.
			if (iState.getDataSetName().equals(dataSetName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Extracts view from dataset list.
	 * @param list
	 */
	public void extract(DataSetList list) {
		
		// The check comes before clearing, so a state without a name keeps its old items.
		if (this.name == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}
		
		items.clear();
		for (int i = 0; i < list.size(); i++) {
			DataSetItem item = list.get(i);
			
			// Items hidden from the list are skipped, so a saved view holds only the visible ones,
			// in list order.
			if (!item.isVisibleInList()) {
				continue;
			}
			
			items.add(new DataSetItemState(item));
		}
	}
	
	/**
	 * Applies view on dataset list.
	 * @param list
	 */
	public void apply(DataSetList list) {
		
		I_OrbitClient client = list.getClient();
		
		int index = 0;
		
		try {
			// The finally block always switches updating mode off again, even if an item fails.
			list.setUpdating(true);
			
			// First invisibilize all items in current list
			for (DataSetItem i : list.list()) {
				// Everything is hidden first, so datasets absent from this state stay hidden
				// afterwards.
				i.setVisibleInList(false);
			}
			
			// Add items from view to list
			for (int i = 0; i < items.size(); i++) {
				
				DataSetItemState iState = items.get(i);
				String dataSetName = iState.getDataSetName();
				
				I_DataSet dataSet = null;
				try {
					DataSetItem item = list.find(dataSetName);
					
					// Datasets not yet in the list are opened through the client by name and
					// location. A failure is logged and that state is skipped.
					dataSet = item == null ? null : item.getDataSet();
					if (dataSet == null) {
						// Dataset not found in dataset list, open it.
						dataSet = client.openDataSet(dataSetName, iState.getDataSetLocation(), null, null, null);
					}
				} catch (Exception e) {
					Message.printError(MODULE, e, "Error opening dataset '" + dataSetName + "' on location " + iState.getDataSetLocation());
				}
				
				if (dataSet != null) {
					
					DataSetItem item = list.find(dataSet);
					
					// Check on GL dependencies
					if (GLUtils.endsWithPlaceholder(dataSet.getDataSetName())){
						// A GL dataset is added only for names ending in the GL placeholder and
						// items without one yet. The derived name is used only if a GL driver
						// accepts it.
						if (!item.hasGLDataSets()) {
							// Add dataset gl
							String gldataSetname = GLUtils.replacePlaceHolder(dataSet.getDataSetName());
							if (DriverFactoryGL.acceptsFile(gldataSetname)) {
								DataSetGL datasetgl = new DataSetGL(gldataSetname);
								item.addDataSetGL(datasetgl);
							}
						}
					}
					
					item.setVisibleInList(true);
					iState.apply(item);
					// Removing and then inserting at index moves the item to the next slot from
					// the top. Example: state [B, A] applied to list [A, B, C] gives [B, A, C],
					// with C hidden.
					list.remove(item);
					list.add(index++, item);		// add item at index (and increase index in iteration)
				} else {
					Message.printDebug(MODULE, "Dataset '" + dataSetName + "' on location '" + iState.getDataSetLocation() + "' not found in list.");
				}
			}
		} finally {
			list.setUpdating(false);
		}
	}
	
	/**
	 * Re-orders resources based on a DataSetList.
	 * @param list
	 * @param dataSetList
	 */
	public static void orderResourcesToList(ResourceList list, final DataSetList dataSetList) {
		
		// Build comparator
		Comparator<Resource> c =  new Comparator<Resource>(){

			@Override
			public int compare(Resource r1, Resource r2) {
				
				// Resources are ordered by the position of their dataset in the dataset list.
				DataSetItem i1 = dataSetList.find(r1.getDataSetName());
				DataSetItem i2 = dataSetList.find(r2.getDataSetName());
				
				return ((Integer)dataSetList.indexOf(i1)).compareTo(dataSetList.indexOf(i2));
			}
		};
		
		// Copy list, sort, and then re-insert in given resource list
		List<Resource> refList = new ArrayList<Resource>();
		for (int i=0; i<list.count(); i++) {
			refList.add(list.get(i));
		}
		// Collections.sort is stable, so resources with equal positions keep their current
		// relative order.
		Collections.sort(refList, c);
		
		// Clear list, and add again in right order
		list.clear();
		for (Resource r : refList) {
			list.add(r);
		}
	}
	
	private static Resource findResource(ResourceList list, DataSetItemState iState) {
		
		for (int i=0; i<list.count(); i++) {
			Resource res = list.get(i);
			// A resource without a location matches on name alone. Otherwise its type, location
			// and name must all equal the state's. The first match is returned.
			if ((res.getLocation()==null || res.getLocation().getType().equals(iState.getDataSetLocation().getType())) && (res.getLocation()==null || res.getLocation().getLocation().equals(iState.getDataSetLocation().getLocation())) && res.getDataSetName().equals(iState.getDataSetName()))  {
				return res;
			}
		}
		return null;
	}
	
	
	/**
	 * Sorts the dataset order of this to given resource list.
	 * @param resources
	 * @param reverse
	 */
	public void orderToResources(final ResourceList resources, final boolean reverse) {
		
		// Build comparator
		Comparator<DataSetItemState> c =  new Comparator<DataSetItemState>(){

			@Override
			public int compare(DataSetItemState iState1, DataSetItemState iState2) {
				Resource r1 = findResource(resources, iState1);
				Resource r2 = findResource(resources, iState2);

				Integer i1 = resources.indexOf(r1);
				Integer i2 = resources.indexOf(r2);
				
				// reverse swaps the operands, which gives descending resource order.
				if (!reverse) {
					return i1.compareTo(i2);
				} else {
					return i2.compareTo(i1);
				}
			}
		};
		
		// Copy list of datasets, sort, and then re-insert in this view state
		List<DataSetItemState> refList = new ArrayList<DataSetItemState>();
		refList.addAll(items);
		// The sort is stable, so states with equal resource positions keep their current order.
		Collections.sort(refList, c);
		
		// Clear list, and add again in right order
		this.items.clear();
		for (DataSetItemState r : refList) {
			this.items.add(r);
		}	
		
	}
	
	/**
	 * Adds a dataset to this view.
	 * @param location
	 * @param name
	 */
	public void addDataSet(DataSetLocation location, String name) {
		
		// The new state has default flags: selectable, everything else false.
		DataSetItemState iState = new DataSetItemState();
		iState.setDataSetLocation(location);
		iState.setDataSetName(name);
		items.add(0, iState);		// Add on top
	}
	
	/**
	 * Remove a dataset from this view.
	 * @param location
	 * @param name
	 */

	public void removeDataSet(DataSetLocation location, String name) {
		for (DataSetItemState item : items) {
			// When either side has a null location, only the name is compared.
			if ((item.getDataSetLocation()==null || location ==null || item.getDataSetLocation().same(location)) && (item.getDataSetName().equals(name))) {
				// Returning right after the removal stops the for-each before it touches the
				// modified list, which would throw ConcurrentModificationException. Only the first
				// match is removed.
				items.remove(item);
				return;
			}
		}
	}
	
}
