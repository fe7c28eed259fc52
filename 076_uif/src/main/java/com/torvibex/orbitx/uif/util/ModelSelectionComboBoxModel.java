/*
 * Combo box model filled from a data set list: index 0 is a "no model" holder, and each following
 * item wraps a {data set, model definition} pair in an ItemHolder. fill rebuilds the whole list,
 * filtered by visibility and spatial object type. It restores the previous selection by data set
 * identity and model id, and otherwise selects index 0. When listening, the model registers itself
 * with the data set list and refills on item changes, bulk changes and moves; stopListening or
 * setDatasetList detaches it.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model listing the models of the data sets of a data set list. The first item means
 * "no model"; each other item holds {data set, model definition}. The list is rebuilt when the
 * data set list changes, keeping the selection when it is still there.
 */
public class ModelSelectionComboBoxModel extends DefaultComboBoxModel<Object> implements DataSetList.Listener {

	private DataSetList dataSetList;
	private boolean withDataSetName;
	private int spatialObjectType;
	private boolean onlyVisible;
	/**
	 * This tells whether the model is registered with the current list, and also whether a later
	 * setDatasetList registers with the new one.
	 */
	private boolean listening;

	/**
	 * Creates a model listing every model; the data set list is set later.
	 * @param withDataSetName True to put the data set name before the model name.
	 * @param onlyVisible True to list only the data sets visible in the list.
	 * @param listen True to follow the changes of the data set list.
	 */
	public ModelSelectionComboBoxModel(boolean withDataSetName, boolean onlyVisible, boolean listen) {
		// A null list gives a combo box holding only the "no model" item until setDatasetList is
		// called.
		this(null, withDataSetName, 0, onlyVisible, listen);
	}

	/**
	 * Creates a model.
	 * @param dataSetList The data set list, or null.
	 * @param withDataSetName True to put the data set name before the model name.
	 * @param spatialObjectType Only models of this spatial object type are listed, 0 for all.
	 * @param onlyVisible True to list only the data sets visible in the list.
	 * @param listen True to follow the changes of the data set list.
	 */
	public ModelSelectionComboBoxModel(DataSetList dataSetList, boolean withDataSetName, int spatialObjectType,
			boolean onlyVisible, boolean listen) {
		this.withDataSetName = withDataSetName;
		this.spatialObjectType = spatialObjectType;
		this.onlyVisible = onlyVisible;
		this.listening = listen;
		setDatasetList(dataSetList);
	}

	/**
	 * Sets the data set list whose models are listed.
	 */
	public void setDatasetList(DataSetList dataSetList) {
		// The old list is detached before being replaced, so its changes no longer trigger fill on
		// this model.
		if (this.dataSetList != null && listening) this.dataSetList.removeListener(this);
		this.dataSetList = dataSetList;
		if (dataSetList != null && listening) dataSetList.addListener(this);
		fill();
	}

	/**
	 * Stops following the changes of the data set list.
	 */
	public void stopListening() {
		if (dataSetList != null && listening) dataSetList.removeListener(this);
		// After this call, setDatasetList no longer registers with new lists either.
		listening = false;
	}

	/** The data set of the item at the index, null for the "no model" item */
	public I_DataSet getDatasetAt(int index) {
		Object[] pair = getPair(index);
		return pair == null ? null : (I_DataSet) pair[0];
	}

	/** The model of the item at the index, null for the "no model" item */
	public ModelDefinition getModelAt(int index) {
		Object[] pair = getPair(index);
		return pair == null ? null : (ModelDefinition) pair[1];
	}

	private Object[] getPair(int index) {
		// Out-of-range indexes give null, including the -1 that getIndexOf returns when nothing
		// matches.
		if (index < 0 || index >= getSize()) return null;
		Object object = ((ItemHolder) getElementAt(index)).getObject();
		// The "no model" holder wraps null, which fails the instanceof test, so it gives null as
		// well.
		return object instanceof Object[] ? (Object[]) object : null;
	}

	private void fill() {
		// The selected pair is read before removeAllElements, because that call clears the
		// selection.
		Object[] selected = getPair(getIndexOf(getSelectedItem()));
		removeAllElements();
		addElement(new ItemHolder(null, Settings.getLanguage("uif.modelselection.noselect", "-no model selected-")));
		ItemHolder reselect = null;
		if (dataSetList != null) {
			for (int i = 0; i < dataSetList.size(); i++) {
				DataSetItem item = dataSetList.get(i);
				// Hidden data sets are skipped only when onlyVisible is set; items without a data
				// set are always skipped.
				if (onlyVisible && !item.isVisible()) continue;
				I_DataSet dataSet = item.getDataSet();
				if (dataSet == null) continue;
				try {
					for (ModelDefinition model : dataSet.getModelDefinitions()) {
						// A spatial object type of 0 or less lists models of every type.
						if (spatialObjectType > 0 && model.getSpatialObjectType() != spatialObjectType) continue;
						String label = withDataSetName ? dataSet.getUserName() + " : " + model.getUserName() : model.getUserName();
						ItemHolder holder = new ItemHolder(new Object[] {dataSet, model}, label);
						addElement(holder);
						// The data set is matched by reference but the model by id, so a different
						// definition object with the same id is still reselected.
						if (selected != null && selected[0] == dataSet && ((ModelDefinition) selected[1]).getId() == model.getId()) reselect = holder;
					}
				} catch (Exception e) {
					// An error on one data set is reported, and the models of the other data sets
					// are still listed.
					Message.printError("ModelSelectionComboBoxModel", e, "Error while listing the models of '" + dataSet.getDataSetName() + "'");
				}
			}
		}
		// When the previously selected model is no longer listed, the "no model" item is selected.
		setSelectedItem(reselect != null ? reselect : getElementAt(0));
	}

	/*
	 * DataSetList.Listener
	 */

	@Override
	public void changedItem(DataSetList list, int operationType, DataSetListItem item) {
		// Any operation type rebuilds the list.
		fill();
	}

	@Override
	public void changedItems(DataSetList list) {
		fill();
	}

	/**
	 * Only item changes, bulk changes and moves rebuild the list; the remaining events are
	 * ignored.
	 */
	@Override
	public void changedSelectedItem(DataSetList list, DataSetListItem item) {
	}

	@Override
	public void changedRecordableItem(DataSetList list, DataSetListItem item) {
	}

	@Override
	public void showContextMenu(DataSetList dataSetList, DataSetListItem item, Component component, int x, int y) {
	}

	@Override
	public void moved(DataSetList list, DataSetListItem item) {
		fill();
	}

	@Override
	public void save(DataSetList list, DataSetListItem item) {
	}

}
