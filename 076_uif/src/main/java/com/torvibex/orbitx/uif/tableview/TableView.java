/*
 * Shows the attribute rows of one dataset in a Swing table, with combo boxes for model and
 * attribute set, and mirrors the selection between the table rows and the shared selected-objects
 * list. setDataSet fills the model box, fillSets fills the set box from the chosen model, and load
 * reads the attribute sets and swaps the row model's contents. The syncing flag is raised around
 * each programmatic change of boxes, rows or selection. This keeps the callbacks this class
 * registers on itself (actionPerformed, valueChanged, changedObjects) from starting another reload
 * or selection push in response.
 */
package com.torvibex.orbitx.uif.tableview;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.ObjectListViewer;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The attribute table of a dataset: one row per object (its id and the attributes of the chosen
 * attribute set of the chosen model), at most the limit rows. When linked with the map (the
 * check box of the object inspector), selected rows are the map selection and the rows follow
 * the map selection.
 */
public class TableView implements ITableView, ListSelectionListener, ObjectListListener, ActionListener {

	private final UIFDesktop desktop;
	private final SelectionManager selectionManager;
	private final JPanel panel;
	private final JTable table;
	private final JComboBox<String> modelBox;
	private final JComboBox<String> setBox;
	private final JLabel countLabel;
	private final RowModel rowModel = new RowModel();

	private I_DataSet dataSet;
	/**
	 * Parallel to the model box items by index; model() relies on the positions matching.
	 */
	private ModelDefinition[] models = new ModelDefinition[0];
	/**
	 * Starts at 0, which shows all rows.
	 */
	private int limit;
	/**
	 * True while this class changes Swing or selection state itself; all three listeners return
	 * early while it is set.
	 */
	private boolean syncing;

	public TableView(UIFDesktop desktop, SelectionManager selectionManager) {
		this.desktop = desktop;
		this.selectionManager = selectionManager;
		table = OrbitComponents.createTable();
		table.setModel(rowModel);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		modelBox = new JComboBox<String>();
		setBox = new JComboBox<String>();
		modelBox.addActionListener(this);
		setBox.addActionListener(this);
		countLabel = OrbitComponents.createLabel("");

		JPanel top = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(modelBox);
		top.add(setBox);
		top.add(countLabel);
		// A link check box exists only when the desktop has an object inspector with a list
		// viewer; without one, isLinked is always false.
		JCheckBox link = linkCheckBox();
		if (link != null) {
			top.add(link);
		}
		panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		panel.add(OrbitComponents.createScrollPane(table), BorderLayout.CENTER);
		if (selectionManager != null) {
			// Registers on the shared selection list so that changedObjects runs whenever the map
			// selection changes.
			selectionManager.getSelectedObjects().addListener(this);
		}
	}

	private ObjectListViewer objectListViewer() {
		ObjectInspector inspector = desktop == null ? null : desktop.getObjectInspector();
		return inspector == null ? null : inspector.getObjectListViewer();
	}

	private JCheckBox linkCheckBox() {
		ObjectListViewer viewer = objectListViewer();
		return viewer == null ? null : viewer.getLinkWithMapCheckBox(this);
	}

	private boolean isLinked() {
		ObjectListViewer viewer = objectListViewer();
		// All three must hold. Without a selection manager, the view never links, even if the
		// check box is on.
		return viewer != null && viewer.isLinkWithMap() && selectionManager != null;
	}

	public JComponent getComponent() {
		return panel;
	}

	/**
	 * The most rows shown; 0 or less for all.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Shows the objects of a dataset (null empties the table).
	 */
	public void setDataSet(I_DataSet dataSet) {
		this.dataSet = dataSet;
		// removeAllItems and addItem fire actionPerformed on the model box. Raising syncing makes
		// those calls return early, so the table loads only once, at the end of setDataSet.
		syncing = true;
		try {
			modelBox.removeAllItems();
			models = new ModelDefinition[0];
			if (dataSet != null) {
				models = dataSet.getModelDefinitions();
				for (ModelDefinition model : models) {
					// A model without a name is labelled by its id.
					modelBox.addItem(model.getName() == null ? String.valueOf(model.getId()) : model.getName());
				}
			}
			// With one model or none, the box is hidden. Swing's default combo model selects the
			// first item added, so the single model is still chosen.
			modelBox.setVisible(models.length > 1);
			fillSets();
		} catch (Exception e) {
			// The error is only reported. Load still runs, with whatever the boxes hold.
			Message.printError("TableView", e, "Error while reading the models of the dataset");
		} finally {
			syncing = false;
		}
		load();
	}

	private ModelDefinition model() {
		int index = modelBox.getSelectedIndex();
		// Guards the -1 of an empty box and any index beyond the models array.
		return (index < 0 || index >= models.length) ? null : models[index];
	}

	private AttributeSetDefinition attributeSet() {
		ModelDefinition model = model();
		int index = setBox.getSelectedIndex();
		if (model == null || index < 0) {
			return null;
		}
		// The set box index is used as a position in listNonJoinedAttributeSets, which is the
		// order fillSets added the names in.
		return model.listNonJoinedAttributeSets()[index];
	}

	private void fillSets() {
		setBox.removeAllItems();
		ModelDefinition model = model();
		if (model != null) {
			for (AttributeSetDefinition set : model.listNonJoinedAttributeSets()) {
				setBox.addItem(set.getName());
			}
		}
	}

	// Reads the rows of the chosen model and attribute set.
	private void load() {
		ModelDefinition model = model();
		AttributeSetDefinition set = attributeSet();
		AttributeSetHolder[] holders = new AttributeSetHolder[0];
		if (dataSet != null && model != null && set != null) {
			try {
				// On failure the holders stay empty, so the table shows no rows.
				holders = dataSet.getAttributeSets(model.getId(), null, set.getName(), 0);
			} catch (Exception e) {
				Message.printError("TableView", e, "Error while reading the attributes of '" + dataSet.getDataSetName() + "'");
			}
		}
		// A limit of 100 with 250 holders shows 100 rows and the label reads "100 / 250 rows"; a
		// limit of 0 shows all 250.
		int count = (limit > 0) ? Math.min(limit, holders.length) : holders.length;
		AttributeSetHolder[] shown = new AttributeSetHolder[count];
		System.arraycopy(holders, 0, shown, 0, count);
		// A structure change makes JTable clear its selection, which fires valueChanged. Syncing
		// keeps that empty selection from being pushed to the map.
		syncing = true;
		try {
			rowModel.set(set, shown);
		} finally {
			syncing = false;
		}
		countLabel.setText(count + " / " + holders.length + " " + Settings.getLanguage("uif.tableview.rows", "rows"));
		// The new rows start unselected, so the map selection is applied to them again.
		if (isLinked()) {
			doLinkFromMap();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (syncing) {
			return;
		}
		if (event.getSource() == modelBox) {
			// A model change refills the set box under syncing, so the refill's events are
			// ignored. Load then runs once for the new model and its first set.
			syncing = true;
			fillSets();
			syncing = false;
		}
		load();
	}

	//------------------------------------------------------------------ link with the map

	@Override
	public void doLinkToMap() {
		if (isLinked()) {
			pushSelection();
		}
	}

	@Override
	public void doLinkFromMap() {
		if (!isLinked() || dataSet == null || model() == null) {
			return;
		}
		// Clearing and adding row selections fire valueChanged; syncing stops those from being
		// pushed back to the map.
		syncing = true;
		try {
			table.clearSelection();
			ObjectList selection = selectionManager.getSelectedObjects();
			for (int row = 0; row < rowModel.getRowCount(); row++) {
				// A row is selected when the reference built from dataset name, current model id
				// and the row's object id is in the selection list.
				ObjectReference ref = new ObjectReference(dataSet.getDataSetName(), model().getId(), rowModel.getObjectId(row));
				if (selection.containsReference(ref)) {
					table.addRowSelectionInterval(row, row);
				}
			}
		} finally {
			syncing = false;
		}
	}

	// The selected rows become the map selection.
	private void pushSelection() {
		if (dataSet == null || model() == null) {
			return;
		}
		ArrayList<ObjectReference> refs = new ArrayList<ObjectReference>();
		for (int row : table.getSelectedRows()) {
			refs.add(new ObjectReference(dataSet.getDataSetName(), model().getId(), rowModel.getObjectId(row)));
		}
		try {
			// Throws when the dataset is not open in its client or the model is missing. The error
			// is reported and the map selection is left unchanged.
			ObjectWrapper[] wrappers = ObjectWrapper.create(dataSet.getOrbitClient(), refs.toArray(new ObjectReference[0]));
			// replace notifies the list's listeners, including this view's changedObjects. Syncing
			// keeps that from reselecting the rows while the push is still running.
			syncing = true;
			selectionManager.getSelectedObjects().replace(wrappers);
		} catch (Exception e) {
			Message.printError("TableView", e, "Error while selecting the objects of the table on the map");
		} finally {
			syncing = false;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Events while a drag is still adjusting are skipped, so a drag pushes the selection only
		// once, when it settles.
		if (!syncing && !event.getValueIsAdjusting() && isLinked()) {
			pushSelection();
		}
	}

	@Override
	public void changedObjects(ObjectList objectList) {
		if (!syncing) {
			doLinkFromMap();
		}
	}

	@Override
	public void changedActiveObject(ObjectList objectList) {
	}

	//------------------------------------------------------------------ rows

	// Object id and the attributes of one attribute set per row.
	private static final class RowModel extends AbstractTableModel {
		private AttributeSetDefinition set;
		private AttributeSetHolder[] holders = new AttributeSetHolder[0];

		void set(AttributeSetDefinition set, AttributeSetHolder[] holders) {
			this.set = set;
			this.holders = holders;
			// A structure change is fired because the columns depend on the attribute set, not
			// just the rows.
			fireTableStructureChanged();
		}

		long getObjectId(int row) {
			return holders[row].getObjectId();
		}

		@Override
		public int getRowCount() {
			return holders.length;
		}

		@Override
		public int getColumnCount() {
			// Column 0 holds the object id, followed by one column per attribute. A null set gives
			// no columns at all.
			return set == null ? 0 : set.size() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? Settings.getLanguage("uif.tableview.id", "Id") : set.get(column - 1).getName();
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return holders[row].getObjectId();
			}
			// Column c shows attribute c - 1 of the set. For example, column 1 shows the first
			// attribute.
			return holders[row].getAttributeSet().getObjectAt(null, set, set.get(column - 1), column - 1, null);
		}
	}
}
