package com.torvibex.app.ext.photolocator.util;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The dataset selection component, used to select the dataset to work with.
 */
public final class DataSetSelectionBox implements ActionListener {

	private DataSetList datasets;
	private Listener listener;
	private JComboBox comboBox;
	private Filter filter;
	// A set of custom items to add to the list
	private ItemHolder[] items;
	
	/**
	 * Listener associated with this box.
	 */
	public static interface Listener {
		public void dataSetSelected(DataSetSelectionBox dataSetSelection, I_DataSet dataset);
		public void customItemSelected(ItemHolder item);
	}
	
	/**
	 * An optional Filter you can use to remove some DataSets from the combo box.
	 */
	public static interface Filter {
		public boolean displayDataSet(DataSetSelectionBox dataSetSelection, I_DataSet dataset);
	}

	/**
	 * Create a new DataSetSelection component with the given DataSetList as context.
	 */
	public DataSetSelectionBox(DataSetList datasets, Listener listener, ItemHolder[] items) {
		// The listener is required up front because actionPerformed calls it without a null check.
		if (listener == null) {
			throw new IllegalArgumentException("DataSetSelectionBox : Listener is null");
		}
		this.datasets = datasets;
		this.items = items;
		this.listener = listener;
		comboBox = OrbitComponents.createComboBox();
		comboBox.addActionListener(this);
		populateComboBox();
		
		// Listen to the dataset list
		datasets.addListener(new AbstractDataSetListListener() {
			// Any addition or removal rebuilds the whole list, which keeps the current selection
			// if that dataset is still listed.
			public void changedItems(DataSetList list) {
				refreshComboBox();
			}
		});
	}

	/**
	 * Get the dataset selection component.
	 */
	public JComponent getComponent() {
		return getComboBox();
	}
	
	public JComboBox getComboBox() {
		return comboBox;
	}

	/**
	 * Refresh the list of available datasets from the given dataset list, notably
	 * if new data set have been added to it.
	 */
	public void refreshComboBox() {
		populateComboBox();
	}

	/**
	 * Put into the combo box all the elements corresponding to
	 * available datasets.
	 */
	void populateComboBox() {
		// The selection is read before the items are cleared so it can be restored. The action
		// listener is detached while rebuilding so the listener is not notified.
		I_DataSet currentDataSet = getDataSet();
		comboBox.removeActionListener(this);
		comboBox.removeAllItems();
		// The placeholder holds a null object, so getDataSet returns null for it and selecting it
		// goes to customItemSelected.
		comboBox.addItem(new ItemHolder(null,Settings.getLanguage("uif.datasetselection.choose", "-Choose-")));
		// Add custom items to the list
		for (int i = 0; i < items.length; i++) {
			// Custom items always sit between the placeholder and the datasets. The array may be
			// empty but must not be null.
			comboBox.addItem(items[i]);
		}
		
		for (int i = 0; i < datasets.size(); i++) {
			// A failing dataset is logged and skipped so the remaining ones are still listed.
			try {
				I_DataSet dataset = datasets.get(i).getDataSet();
				if (dataset != null && (filter == null || filter.displayDataSet(this, dataset))) {
					String dsname = dataset.getDataSetDescription().getUserName();
					ItemHolder choice = new ItemHolder(dataset, dsname);
					comboBox.addItem(choice);
					// Matching is by identity, not equals.
					if (dataset == currentDataSet) {
						comboBox.setSelectedItem(choice);
					}
				}
			} catch (Exception ex) {
				Message.printError("DataSetSelectionBox",ex,"Error while adding dataset");
			}
		}
		comboBox.addActionListener(this);
	}

	/**
	 * Get the currently selected dataset, or null if no dataset is selected.
	 */
	public I_DataSet getDataSet() {
		ItemHolder currentItem = (ItemHolder) comboBox.getSelectedItem();
		if (currentItem != null && currentItem.getObject() instanceof I_DataSet) {
			return (I_DataSet) currentItem.getObject();
		}
		return null;
	}

	/**
	 * Set the current selected dataset (ensure that the dataset belongs to the current context,
	 * or this will be ignored). To unselect the current dataset, call this with null.
	 *
	 * @param dataset DataSet to select
	 */
	public void setDataSet(I_DataSet dataset) {
		if(dataset==null) {
			comboBox.setSelectedItem(null);
		}
		else {
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				ItemHolder optionHolder = (ItemHolder) comboBox.getItemAt(i);
				// Identity comparison, as in populateComboBox. The placeholder and custom items
				// never match a non-null dataset.
				if (optionHolder.getObject() == dataset) {
					comboBox.setSelectedIndex(i);
					return;
				}
			}
			// An unknown dataset leaves the current selection unchanged and is only logged.
			Message.print("DataSetSelectionBox", "Dataset '" + dataset.getDataSetName() + "' not found");
		}
	}

	/**
	 * Listen to the combo box to get the selected dataset.
	 */
	@Override
        public void actionPerformed(ActionEvent e) {
		ItemHolder currentItem = (ItemHolder) comboBox.getSelectedItem();
		if (currentItem == null) {
			return;
		}
		// Listener exceptions are caught and logged, so the busy cursor is cleared afterwards.
		CursorManager.setBusyCursor();
		try {
			if (currentItem.getObject() instanceof I_DataSet) {
				I_DataSet dataset = (I_DataSet) currentItem.getObject();
				listener.dataSetSelected(this, dataset);
			} else {
				listener.customItemSelected(currentItem);
			}
		} catch (Exception ex) {
			Message.printError("DataSetSelectionBox",ex,"Error while selecting dataset");
		}
		CursorManager.clearBusyCursor();
	}

	/**
	 * Get the current dataset filter of this dataset selection box.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Set the filter used in order to hide some datasets.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
		// A new filter takes effect at once because the list is rebuilt.
		populateComboBox();
	}
}
