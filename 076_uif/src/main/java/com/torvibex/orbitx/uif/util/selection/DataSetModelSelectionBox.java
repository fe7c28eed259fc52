/*
 * Lists models in a combo box, from one data set or from all data sets of a DataSetList, each item
 * holding an Object[] of {data set, model}. fill rebuilds the items from whichever source was set
 * last, after the image and type filters, and then restores the previous choice by data set
 * identity and model id. While a list is the source, a listener on it re-runs fill on every
 * change, and the setters move that listener so only the current list is watched. The updating
 * flag keeps rebuilds and setModel from reaching the Listener; only other selection changes,
 * mostly the user's, are reported.
 */
package com.torvibex.orbitx.uif.util.selection;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box of models: those of one data set, or those of all data sets of a data set list
 * (then labelled "data set : model"). Each item holds {data set, model}.
 */
public final class DataSetModelSelectionBox implements ActionListener {

	/**
	 * Told when a model is chosen (nulls for "-Choose-").
	 */
	public interface Listener {
		public void modelSelected(DataSetModelSelectionBox box, I_DataSet dataSet, ModelDefinition model);
	}

	private final Listener listener;
	private final boolean withChooseItem;
	private final JComboBox<ItemHolder> comboBox;
	private DataSetList dataSetList;
	private I_DataSet dataSet;
	/**
	 * Both filters are applied in fill, and their setters refill at once.
	 */
	private boolean hideImageTypes;
	private int[] typeWhitelist;
	/**
	 * True during fill and setModel, which mutes actionPerformed.
	 */
	private boolean updating;

	/**
	 * Any change to the list, of one item or of all, rebuilds the whole box.
	 */
	private final AbstractDataSetListListener listListener = new AbstractDataSetListListener() {
		@Override
		public void changedItem(DataSetList list, int operationType, DataSetListItem item) {
			fill();
		}

		@Override
		public void changedItems(DataSetList list) {
			fill();
		}
	};

	/**
	 * @param listener Told of the choices.
	 * @param withChooseItem True to start the list with "-Choose-" (no model).
	 */
	public DataSetModelSelectionBox(Listener listener, boolean withChooseItem) {
		this.listener = listener;
		this.withChooseItem = withChooseItem;
		comboBox = OrbitComponents.createComboBox(new ItemHolder[0]);
		comboBox.addActionListener(this);
		// With no source yet, this leaves only "-Choose-", or an empty box without it.
		fill();
	}

	/**
	 * Lists the models of the data sets of the list.
	 */
	public DataSetModelSelectionBox(DataSetList dataSetList, Listener listener, boolean withChooseItem) {
		this(listener, withChooseItem);
		setDataSets(dataSetList);
	}

	public JComponent getComponent() {
		return comboBox;
	}

	public JComboBox<ItemHolder> getComboBox() {
		return comboBox;
	}

	/**
	 * Lists the models of all data sets of the list, following its changes.
	 */
	public void setDataSets(DataSetList dataSetList) {
		// Detaches from the previous list first, so its later changes no longer refill this box.
		if (this.dataSetList != null) this.dataSetList.removeListener(listListener);
		this.dataSetList = dataSetList;
		// The list and a single data set exclude each other; setDataSet likewise clears the list.
		this.dataSet = null;
		if (dataSetList != null) dataSetList.addListener(listListener);
		fill();
	}

	/**
	 * Lists the models of the data set.
	 */
	public void setDataSet(I_DataSet dataSet) {
		if (this.dataSetList != null) this.dataSetList.removeListener(listListener);
		this.dataSetList = null;
		this.dataSet = dataSet;
		fill();
	}

	/** True to leave out the image models */
	public void setHideImageTypes(boolean hide) {
		hideImageTypes = hide;
		fill();
	}

	/** Lists only the models of these spatial object types (null for all) */
	public void setTypeWhitelist(int[] types) {
		typeWhitelist = types;
		fill();
	}

	/**
	 * Selects the model of the data set, without telling the listener.
	 */
	public void setModel(I_DataSet dataSet, ModelDefinition model) {
		updating = true;
		select(dataSet, model);
		updating = false;
	}

	private void select(I_DataSet dataSet, ModelDefinition model) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			Object[] pair = (Object[]) comboBox.getItemAt(i).getObject();
			// The data set must be the same object, while the model is matched by getId, so a
			// reloaded ModelDefinition with the same id is still found; "-Choose-" items have a
			// null pair and are skipped.
			if (pair != null && pair[0] == dataSet && model != null && ((ModelDefinition) pair[1]).getId() == model.getId()) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
		// With no match, the first item is chosen: "-Choose-" if present, otherwise the first
		// model.
		if (comboBox.getItemCount() > 0) comboBox.setSelectedIndex(0);
	}

	private Object[] getSelectedPair() {
		ItemHolder item = (ItemHolder) comboBox.getSelectedItem();
		return item == null ? null : (Object[]) item.getObject();
	}

	public I_DataSet getDataSet() {
		Object[] pair = getSelectedPair();
		return pair == null ? null : (I_DataSet) pair[0];
	}

	public ModelDefinition getModel() {
		Object[] pair = getSelectedPair();
		return pair == null ? null : (ModelDefinition) pair[1];
	}

	private void fill() {
		// Read before the items are removed, since removeAllItems loses the current selection.
		Object[] selected = getSelectedPair();
		updating = true;
		comboBox.removeAllItems();
		if (withChooseItem) comboBox.addItem(new ItemHolder(null, Settings.getLanguage("uif.modelselection.choose", "-Choose-")));
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		if (dataSet != null) dataSets.add(dataSet);
		if (dataSetList != null) {
			for (int i = 0; i < dataSetList.size(); i++) {
				I_DataSet set = dataSetList.get(i).getDataSet();
				if (set != null) dataSets.add(set);
			}
		}
		for (I_DataSet set : dataSets) {
			try {
				for (ModelDefinition model : set.getModelDefinitions()) {
					int type = model.getSpatialObjectType();
					if (hideImageTypes && type == SpatialImage.TYPE) continue;
					if (typeWhitelist != null && !Numbers.listContains(typeWhitelist, type)) continue;
					// Only list mode prefixes the data set name, as "data set : model", to tell
					// models of different data sets apart.
					String label = dataSetList == null ? model.getUserName() : set.getUserName() + " : " + model.getUserName();
					comboBox.addItem(new ItemHolder(new Object[] {set, model}, label));
				}
			} catch (Exception e) {
				// A failing data set is reported and skipped, while the others are still listed.
				Message.printError("DataSetModelSelectionBox", e, "Error while listing the models of '" + set.getDataSetName() + "'");
			}
		}
		// If the old model is gone, select falls back to index 0, and the listener is not told
		// because updating is still true.
		if (selected != null) select((I_DataSet) selected[0], (ModelDefinition) selected[1]);
		updating = false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating || listener == null) return;
		// Data set and model are both null for "-Choose-" or an empty box.
		listener.modelSelected(this, getDataSet(), getModel());
	}

}
