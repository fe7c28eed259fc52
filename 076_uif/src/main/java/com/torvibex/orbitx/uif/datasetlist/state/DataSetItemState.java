/*
 * Holds a snapshot of one dataset list item that can be saved and restored: the dataset's
 * location, name and legend file, plus nine display flags. A snapshot is filled in one of three
 * ways: from a live DataSetItem, from another state through the copy constructor, or field by
 * field through the I_DataObject property methods. Those property methods map each static
 * definition to a field by comparing references. apply pushes the snapshot back onto an item and
 * reloads the legend from disk when the file exists. The definitions, allDefinitions,
 * getPropertyValue and setPropertyValue must stay in step, because each property is handled in all
 * four places.
 */
package com.torvibex.orbitx.uif.datasetlist.state;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Dataset item state, which is persistant.
 * 
 */
public class DataSetItemState implements I_DataObject {

	/** I_DataSet location */
	private DataSetLocation location;
	
	/** I_DataSet name */
	private String dataSetName;

	/** Legend filename */
	private String legendFileName;

	// States
	private boolean visible;
	private boolean visibleInOverview;
	private boolean legendDisplayVisible;
	private boolean selectable;
	private boolean transparent;
	private boolean soloSafe;
	private boolean locked;
	private boolean isolated;
	private boolean collapsed;

	// Property definitions ("9" = string type, "1" = boolean type)
	private static final DataPropertyDefinition locationDefinition = new DataPropertyDefinition("DataSetLocation", "dsl", DataSetLocation.class.getName(), false);
	/**
	 * The third argument gives the value type, and the last argument is false for every property
	 * here. Each definition object is used as a key by reference, so it must be created only once,
	 * as a static field.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition("DataSetName", "dsn", "9", false);
	private static final DataPropertyDefinition legendFileDefinition = new DataPropertyDefinition("LegendFile", "lf", "9", false);
	private static final DataPropertyDefinition visibleDefinition = new DataPropertyDefinition("Visible", "v", "1", false);
	private static final DataPropertyDefinition visibleInOverviewDefinition = new DataPropertyDefinition("VisibleInOverview", "vio", "1", false);
	private static final DataPropertyDefinition legendDisplayVisibleDefinition = new DataPropertyDefinition("LegendDisplayVisible", "ldv", "1", false);
	private static final DataPropertyDefinition selectableDefinition = new DataPropertyDefinition("Selectable", "s", "1", false);
	private static final DataPropertyDefinition transparentDefinition = new DataPropertyDefinition("Transparent", "t", "1", false);
	private static final DataPropertyDefinition soloSafeDefinition = new DataPropertyDefinition("SoloSafe", "ss", "1", false);
	private static final DataPropertyDefinition lockedDefinition = new DataPropertyDefinition("Locked", "l", "1", false);
	private static final DataPropertyDefinition isolatedDefinition = new DataPropertyDefinition("Isolated", "i", "1", false);
	private static final DataPropertyDefinition collapsedDefinition = new DataPropertyDefinition("Collapsed", "c", "1", false);

	/**
	 * getPropertyDefinitions exposes exactly these definitions. A new property needs an entry here
	 * and a branch in both getPropertyValue and setPropertyValue, or the get and set methods will
	 * throw PropertyNotFoundException for it.
	 */
	private static final DataPropertyDefinition[] allDefinitions = new DataPropertyDefinition[] { 
		locationDefinition, dataSetNameDefinition, legendFileDefinition, visibleDefinition, visibleInOverviewDefinition, legendDisplayVisibleDefinition, selectableDefinition, transparentDefinition, soloSafeDefinition, lockedDefinition, isolatedDefinition, collapsedDefinition };

	/**
	 * Wraps a DataSetItem.
	 * @param item
	 */
	public DataSetItemState(DataSetItem item) {
		
		resetDefaults();
		
		// A null location stays null, since copy() cannot be called on it. Otherwise the state
		// holds the result of copy() rather than the dataset's own reference.
		if (item.getDataSet().getDataSetLocation() != null) {
			this.location = item.getDataSet().getDataSetLocation().copy();
		} else {
			this.location = null;
		}
		this.dataSetName = item.getDataSet().getDataSetName();
		this.legendFileName = item.getDataSet().getLegendFileName();
		this.visible = item.isVisible();
		this.visibleInOverview = item.isVisibleInOverview();
		this.legendDisplayVisible = item.isLegendDisplayVisible();
		this.selectable = item.isSelectable();
		// The item calls this flag dimmed while the state calls it transparent. apply writes it
		// back through setDimmed, so the two names mean one flag.
		this.transparent = item.isDimmed();
		this.soloSafe = item.isSoloSafe();
		this.locked = item.isLocked();
		this.isolated = item.isIsolated();
		this.collapsed = item.isCollapsed();
	}
	
	/** Clones */
	public DataSetItemState(DataSetItemState state) {
		
		resetDefaults();
		
		// Same null guard as for an item: the location is taken through copy() only when present.
		// All other fields are primitives or strings and are assigned directly.
		if (state.location != null) {
			this.location = state.location.copy();
		} else {
			this.location = null;
		}
		this.dataSetName = state.dataSetName;
		this.legendFileName = state.legendFileName;
		this.visible = state.visible;
		this.visibleInOverview = state.visibleInOverview;
		this.legendDisplayVisible = state.legendDisplayVisible;
		this.selectable = state.selectable;
		this.transparent = state.transparent;
		this.soloSafe = state.soloSafe;
		this.locked = state.locked;
		this.isolated = state.isolated;
		this.collapsed = state.collapsed;
	}
	
	/**
	 * Creates a new instance.
	 */
	public DataSetItemState() {
		// Leaves location, name and legend file null and every flag false except selectable, which
		// resetDefaults sets to true.
		resetDefaults();
	}
	
	/**
	 * Resets to default values.
	 */
	private void resetDefaults() {
		
		// States built without an item start selectable. Because a Java boolean field starts
		// false, this line is what makes a fresh state selectable.
		this.selectable = true;
		this.collapsed = false;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param initializer
	 * @throws Exception
	 */
	public DataSetItemState(I_DataObjectInitializer initializer) throws Exception {
		// resetDefaults is not called on this path. Any flag the initializer does not set keeps
		// the Java default of false, including selectable.
		initializer.setPropertyValues(this);
	}
	
	//
	// I_DataObject interface
	//
	
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list object is built on each call around the same shared static array.
		return new DataPropertyDefinitionList(0, allDefinitions, null, null);
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter output) throws PropertyNotFoundException {
		
		// The comparisons are by reference. A definition that is equal in content but is a
		// different object falls through to PropertyNotFoundException.
		if (definition == locationDefinition) {
			output.setObject(this.location);
		} else if (definition == dataSetNameDefinition) {
			output.setString(this.dataSetName);
		} else if (definition == legendFileDefinition) {
			output.setString(this.legendFileName);
		} else if (definition == visibleDefinition) {
			output.setBoolean(this.visible);
		} else if (definition == visibleInOverviewDefinition) {
			output.setBoolean(this.visibleInOverview);
		} else if (definition == legendDisplayVisibleDefinition) {
			output.setBoolean(this.legendDisplayVisible);
		} else if (definition == selectableDefinition) {
			output.setBoolean(this.selectable);
		} else if (definition == transparentDefinition) {
			output.setBoolean(this.transparent);
		} else if (definition == soloSafeDefinition) {
			output.setBoolean(this.soloSafe);
		} else if (definition == lockedDefinition) {
			output.setBoolean(this.locked);
		} else if (definition == isolatedDefinition) {
			output.setBoolean(this.isolated);
		} else if (definition == collapsedDefinition) {
			output.setBoolean(this.collapsed);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter input) throws PropertyNotFoundException, InvalidPropertyValueException {

		if (definition == locationDefinition) {
			// The stored object is cast without a type check. A value that is not a
			// DataSetLocation raises ClassCastException rather than InvalidPropertyValueException.
			this.location = (DataSetLocation)input.getObject();
		} else if (definition == dataSetNameDefinition) {
			this.dataSetName = input.getString();
		} else if (definition == legendFileDefinition) {
			this.legendFileName = input.getString();
		} else if (definition == visibleDefinition) {
			this.visible = input.getBoolean();
		} else if (definition == visibleInOverviewDefinition) {
			this.visibleInOverview = input.getBoolean();
		} else if (definition == legendDisplayVisibleDefinition) {
			this.legendDisplayVisible = input.getBoolean();
		} else if (definition == selectableDefinition) {
			this.selectable = input.getBoolean();
		} else if (definition == transparentDefinition) {
			this.transparent = input.getBoolean();
		} else if (definition == soloSafeDefinition) {
			this.soloSafe = input.getBoolean();
		} else if (definition == lockedDefinition) {
			this.locked = input.getBoolean();
		} else if (definition == isolatedDefinition) {
			this.isolated = input.getBoolean();
		} else if (definition == collapsedDefinition) {
			this.collapsed = input.getBoolean();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}
	
	//
	// Properties
	// 
	
	/** Location. */
	public DataSetLocation getDataSetLocation() { return location; }
	/**
	 * Stores the given reference as is, unlike the constructors, which go through copy().
	 */
	public void setDataSetLocation(DataSetLocation location) { this.location = location; }
	
	/** I_DataSet name. */
	public String getDataSetName() { return dataSetName; }
	public void setDataSetName(String dataSetName) { this.dataSetName = dataSetName; }
	
	/**	Legend file name. */
	public String getLegendFile() { return legendFileName; }
	public void setLegendFile(String legendFileName) { this.legendFileName = legendFileName; }
	
	/** Is visible */
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	
	/** Is visible in overview */
	public boolean isVisibleInOverview() { return visibleInOverview; }
	public void setVisibleInOverview(boolean visibleInOverview) { this.visibleInOverview = visibleInOverview; }
	
	/** If dataset should represent itself as legend display. */
	public boolean isLegendDisplayVisible() { return this.legendDisplayVisible; }
	public void setLegendDisplayVisible(boolean legendDisplayVisible) { this.legendDisplayVisible = legendDisplayVisible; }

	/**	Is selectable */
	public boolean isSelectable() { return selectable; }
	public void setSelectable(boolean selectable) { this.selectable = selectable; }
	
	/** Is transparent (in view). */
	public boolean isTransparent() { return transparent; }
	public void setTransparent(boolean transparent) { this.transparent = transparent; }
	
	/** Is solo safe. */
	public boolean isSoloSafe() { return soloSafe; }
	public void setSoloSafe(boolean soloSafe) { this.soloSafe = soloSafe;  }
	
	/** Is locked. */
	public boolean isLocked() { return locked; }
	public void setLocked(boolean locked) { this.locked = locked;  }
	
	/** Is isolated. */
	public boolean isIsolated() { return isolated; }
	public void setIsolated(boolean isolated) { this.isolated = isolated;  }
	
	/** Is collapsed. */
	public boolean isCollapsed() { return collapsed; }
	public void setCollapsed(boolean collapsed) { this.collapsed = collapsed;  }

	
	/**
	 * Applies state to dataset item.
	 * @param item
	 */
	public void apply(DataSetItem item) {

		// The legend file name is written to the dataset before any check. A missing, empty or
		// unreadable file still replaces the stored name, but the legend object is replaced only
		// after a successful read.
		item.getDataSet().setLegendFileName(this.legendFileName);
		
		try {
			boolean exists = false;
			// A null or empty name skips the disk check, so setLegend is not called and no legend
			// is read.
			if ((this.legendFileName != null) && (this.legendFileName.length() != 0)) {
				exists = new File(legendFileName).exists(); 
				if (exists) {
					Legend legend = LegendStore.readLegend(this.legendFileName);
					// If readLegend returns null, the dataset's current legend is left in place
					// and nothing is printed.
					if(null!=legend){
                                            Message.print(DataSetItemState.class.getSimpleName(), "Set new legend : " + this.legendFileName);
                                            item.getDataSet().setLegend(legend);
                                        }
				}
			}
			
		} catch (Exception ex) {
			// Read errors are logged and swallowed, so the flags below are still applied when the
			// legend fails to load.
			Message.printError(DataSetItemState.class.getSimpleName(), ex, "Error while set legend.");
		}
		
		// The flags are applied whatever happened with the legend. Each one is copied straight
		// across, with transparent going to setDimmed.
		item.setVisible(this.visible);
		item.setVisibleInOverview(this.visibleInOverview);
		item.setCollapsed(this.collapsed);
		item.setIsolated(this.isolated);
		item.setLegendDisplayVisible(this.legendDisplayVisible);
		item.setLocked(this.locked);
		item.setSelectable(this.selectable);
		item.setSoloSafe(this.soloSafe);
		item.setDimmed(this.transparent);
	}
}
