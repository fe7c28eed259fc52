/*
 * Fills a combo box with the attributes of one model, led by a "-Choose-" item that stands for no
 * attribute. setModel rebuilds the items, passing each attribute through the type list and the
 * optional Filter, and builds each item through AttributeSelectionBox2.createAttributeItem. The
 * updating flag mutes actionPerformed during a rebuild, so the Listener hears only choices made
 * afterwards, including those made through clearSelection or selectAttribute. The filter and the
 * meta and band settings are read only by setModel, so they must be set before it is called to
 * take effect.
 */
package com.torvibex.orbitx.uif.util.selection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box of the attributes of one model of a data set, labelled "attribute set : attribute".
 * The first item means "no attribute". The items hold the same values as those of
 * AttributeSelectionBox2 {data set, model, attribute set, attribute}.
 */
public final class AttributeSelectionBox implements ActionListener {

	/**
	 * Told when the user chooses an attribute (all null for "no attribute").
	 */
	public interface Listener {
		public void attributeSelected(AttributeSelectionBox box, I_DataSet dataSet, ModelDefinition model,
				AttributeSetDefinition attributeSet, AttributeDefinition attribute);
	}

	/**
	 * Tells which attributes are listed.
	 */
	public interface Filter {
		public boolean displayAttribute(AttributeSelectionBox box, I_DataSet dataSet, ModelDefinition model,
				AttributeSetDefinition attributeSet, AttributeDefinition attribute);
	}

	/**
	 * May be null, in which case actionPerformed does nothing.
	 */
	private final Listener listener;
	/** The attribute types listed, or null for all */
	private final int[] attributeTypes;
	private final JComboBox<ItemHolder> comboBox;
	/**
	 * Consulted after the type check, so it only sees attributes whose type is already listed.
	 */
	private Filter filter;
	private boolean includeMetaAttributes;
	private boolean showImageBandNames;
	/**
	 * The data set and model given to the last setModel call, passed on to the filter and the
	 * listener.
	 */
	private I_DataSet dataSet;
	private ModelDefinition model;
	/**
	 * True while setModel rebuilds the items, so the selection events fired by removeAllItems,
	 * addItem and setSelectedIndex reach no listener.
	 */
	private boolean updating;

	/**
	 * @param listener Told of the choices, or null.
	 */
	public AttributeSelectionBox(Listener listener) {
		this(listener, null);
	}

	/**
	 * @param listener Told of the choices, or null.
	 * @param attributeTypes The attribute types listed, or null for all.
	 */
	public AttributeSelectionBox(Listener listener, int[] attributeTypes) {
		this.listener = listener;
		this.attributeTypes = attributeTypes;
		comboBox = OrbitComponents.createComboBox(new ItemHolder[0]);
		comboBox.addActionListener(this);
		// Runs setModel(null, null), so the box always holds at least the "-Choose-" item.
		clearModel();
	}

	public JComponent getComponent() {
		return comboBox;
	}

	public JComboBox<ItemHolder> getComboBox() {
		return comboBox;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/** True to list the meta attributes (of the attribute sets and the model) too */
	public void setIncludeMetaAttributes(boolean include) {
		includeMetaAttributes = include;
	}

	/** True to label the attributes of an image model as its bands */
	public void setShowImageBandNames(boolean show) {
		showImageBandNames = show;
	}

	/**
	 * Lists the attributes of the model of the data set.
	 */
	public void setModel(I_DataSet dataSet, ModelDefinition model) {
		this.dataSet = dataSet;
		this.model = model;
		updating = true;
		comboBox.removeAllItems();
		// Index 0 is always this item, with a null object, which the getters and selectAttribute
		// rely on.
		comboBox.addItem(new ItemHolder(null, Settings.getLanguage("uif.attributeselection.choose", "-Choose-")));
		if (model != null) {
			try {
				// Counts only the regular attributes across all attribute sets, starting at 1: a
				// set A of two attributes and a set B of one give bands 1, 2 and 3.
				int band = 0;
				for (int i = 0; i < model.getAttributeSetCount(); i++) {
					AttributeSetDefinition attributeSet = model.getAttributeSet(i);
					for (int k = 0; k < attributeSet.size(); k++) {
						// The count grows before the type and filter checks, so hidden attributes
						// still use up a band number.
						band++;
						add(attributeSet, attributeSet.get(k), band);
					}
					if (includeMetaAttributes) {
						// Meta attributes get band 0, so they are never labelled as bands.
						for (AttributeDefinition meta : attributeSet.getMetaAttributes()) add(attributeSet, meta, 0);
					}
				}
				AttributeSetDefinition metaSet = model.getMetaAttributeSet();
				if (includeMetaAttributes && metaSet != null) {
					for (int k = 0; k < metaSet.size(); k++) add(metaSet, metaSet.get(k), 0);
				}
			} catch (Exception e) {
				// On failure the items added so far remain in the list, and the error is only
				// reported.
				Message.printError("AttributeSelectionBox", e, "Error while listing the attributes");
			}
		}
		// Resets the choice to "no attribute" after every rebuild, without telling the listener.
		comboBox.setSelectedIndex(0);
		updating = false;
	}

	private void add(AttributeSetDefinition attributeSet, AttributeDefinition attribute, int band) {
		if (attributeTypes != null && !Numbers.listContains(attributeTypes, attribute.getType())) return;
		if (filter != null && !filter.displayAttribute(this, dataSet, model, attributeSet, attribute)) return;
		String label = attributeSet.getUserName() + " : " + attribute.getUserName();
		// Only regular attributes of an image model are relabelled, e.g. "Band 3 : name" instead
		// of "set : name".
		if (showImageBandNames && band > 0 && model.getSpatialObjectType() == SpatialImage.TYPE) {
			label = Settings.getLanguage("uif.attributeselection.band", "Band") + " " + band + " : " + attribute.getUserName();
		}
		comboBox.addItem(AttributeSelectionBox2.createAttributeItem(label, dataSet, model, attributeSet, attribute));
	}

	/**
	 * Empties the list (only the "no attribute" item remains).
	 */
	public void clearModel() {
		setModel(null, null);
	}

	/**
	 * Selects "no attribute".
	 */
	public void clearSelection() {
		if (comboBox.getItemCount() > 0) comboBox.setSelectedIndex(0);
	}

	/**
	 * Selects the attribute by the names of its attribute set and itself.
	 * @return True if it is listed.
	 */
	public boolean selectAttribute(String attributeSetName, String attributeName) {
		// Starts at 1 to skip "-Choose-", whose null object would give a null attribute set here;
		// names match case-insensitively and the first match wins.
		for (int i = 1; i < comboBox.getItemCount(); i++) {
			ItemHolder item = comboBox.getItemAt(i);
			if (getAttributeSet(item).getName().equalsIgnoreCase(attributeSetName) && getAttribute(item).getName().equalsIgnoreCase(attributeName)) {
				// Not muted by updating, so a match tells the listener.
				comboBox.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/** The model whose attributes are listed */
	public ModelDefinition getModel() {
		return model;
	}

	/** The chosen item */
	public ItemHolder getAttributeItem() {
		return (ItemHolder) comboBox.getSelectedItem();
	}

	public AttributeSetDefinition getAttributeSetDefinition() {
		return getAttributeSet(getAttributeItem());
	}

	public AttributeDefinition getAttributeDefinition() {
		return getAttribute(getAttributeItem());
	}

	/** The attribute set of an item, null for "no attribute" */
	public static AttributeSetDefinition getAttributeSet(ItemHolder item) {
		// Both null checks let callers pass the selected item directly, including when nothing or
		// "-Choose-" is selected.
		return item == null || item.getObject() == null ? null : AttributeSelectionBox2.getAttributeSet(item);
	}

	/** The attribute of an item, null for "no attribute" */
	public static AttributeDefinition getAttribute(ItemHolder item) {
		return item == null || item.getObject() == null ? null : AttributeSelectionBox2.getAttribute(item);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating || listener == null) return;
		ItemHolder item = getAttributeItem();
		// "-Choose-" yields null for the data set and model too, not only for the attribute.
		boolean chosen = item != null && item.getObject() != null;
		listener.attributeSelected(this, chosen ? dataSet : null, chosen ? model : null, getAttributeSet(item), getAttribute(item));
	}

}
