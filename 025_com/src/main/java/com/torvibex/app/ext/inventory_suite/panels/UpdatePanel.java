/*
 * Holds one table model of name/value rows for the attributes of one inventory object and shows it
 * in two tables at once. toonInventaris sets the theme and object id and reads the attribute set
 * of the theme's dataset. It drops the names the theme hides, reads the remaining values and hands
 * them to setModel, which builds a fresh model and installs it, with renderers and an editor, in
 * both tables. The fields theme, objectId, attributeSet and kolomNamen are shared by every later
 * call: readValues, updateWaarde and updateFunctionColumns read and write the row of that same
 * object, and model row i holds kolomNamen[i].
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.objectinspector.function.MemorizeAttributeFunction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfo;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Het panel met de tabel "bijwerken": per attribuut van het getoonde inventarisatie-object een rij
 * met naam en waarde. De tabel staat in het detail-tabblad (getComponent) en, tijdens een wizard,
 * in het wizard-assistent panel (getPanel2); beide tonen hetzelfde model.
 */
public class UpdatePanel {

	private InventorySuiteClient client;
	private JPanel panel;
	private JPanel panel2;
	private JTable table;
	private JTable table2;
	private UpdateTableModel model;
	private AttributeSetDefinition attributeSet;
	/**
	 * Starts empty so the constructor's setModel(null, null) adds no rows and never indexes the
	 * null values array.
	 */
	private String[] kolomNamen = new String[0];
	private String theme;
	private String objectId;

	public UpdatePanel(InventorySuiteClient client) {
		this.client = client;
		this.table = OrbitComponents.createTable();
		this.table2 = OrbitComponents.createTable();
		this.panel = OrbitComponents.createPanel(new BorderLayout());
		this.panel.add(new JScrollPane(table), BorderLayout.CENTER);
		this.panel2 = OrbitComponents.createPanel(new BorderLayout());
		this.panel2.add(new JScrollPane(table2), BorderLayout.CENTER);
		setModel(null, null);
	}

	public JComponent getComponent() {
		return panel;
	}

	public JComponent getPanel2() {
		return panel2;
	}

	public InventorySuiteClient getInventarisatieSuiteClient() {
		return client;
	}

	/**
	 * De werkbalk van de desktop-functie die attribuutwaarden onthoudt en plakt; de verplichte
	 * attributen worden niet geplakt. Null zolang de desktop die functie niet heeft.
	 */
	public OToolBar getMemorizeToolbar() {
		MemorizeAttributeFunction function = (MemorizeAttributeFunction) client.getDesktop()
				.getViewportFunctionManager().findFunction(MemorizeAttributeFunction.class);
		if (function == null) {
			return null;
		}
		// Required attributes are marked not editable each time the toolbar is fetched, before it
		// is returned.
		function.setListNotEditableAttributes(RequiredAttributes.REQUIRED_ATTRIBUTES);
		return function.getMemorizeToolbar();
	}

	/**
	 * Toon de attributen van een inventarisatie-object; een null thema of id maakt de tabel leeg.
	 * exactZoom wordt door de client zelf afgehandeld (setInventarisatie): deze tabel beweegt de kaart niet.
	 */
	public void toonInventaris(String theme, String objectId, boolean exactZoom) {
		this.theme = theme;
		this.objectId = objectId;
		// The previous object's state is cleared first, so a null theme or id, or a failure below,
		// ends with an empty table instead of stale rows.
		attributeSet = null;
		kolomNamen = new String[0];
		Object[] values = new Object[0];
		String dataSetName = null;
		if (theme != null && objectId != null) {
			try {
				dataSetName = client.getDataSetNameByTheme(theme);
				I_DataSet dataSet = client.getOrbitClient().findDataSet(dataSetName);
				ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.ATTRIBUTESET_ID);
				attributeSet = modelDefinition.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
				String hidden = client.getAttributesHiddenByTheme(theme);
				// Names are split on commas without trimming: "a,b" hides a and b, while "a, b"
				// hides a and an attribute named " b".
				ArrayList<String> hiddenNames = new ArrayList<String>(Arrays.asList((hidden == null ? "" : hidden).split(",")));
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < attributeSet.size(); i++) {
					String name = attributeSet.get(i).getName();
					if (!hiddenNames.contains(name)) {
						names.add(name);
					}
				}
				kolomNamen = names.toArray(new String[0]);
				values = readValues(kolomNamen);
				// When no stored row comes back, the result is an array of nulls, which setModel
				// shows as empty strings.
				if (values == null) {
					values = new Object[kolomNamen.length];
				}
			}
			catch (Exception e) {
				Message.printError("UpdatePanel", e, "Error while showing inventory object '" + objectId + "' of theme '" + theme + "'");
				attributeSet = null;
				kolomNamen = new String[0];
				values = new Object[0];
			}
		}
		setModel(values, dataSetName);
	}

	private Object[] readValues(String[] columns) throws Exception {
		// Uses the theme and objectId fields, so it reads the object last passed to
		// toonInventaris; callers pair the returned values with columns by index.
		String tableName = client.getTableNameByDataSetName(client.getDataSetNameByTheme(theme));
		return client.getAttributenRij(tableName, theme, objectId, columns);
	}

	private void setModel(Object[] values, String dataSetName) {
		// A new model on each call, shared by both tables, so an edit in either table shows in the
		// other.
		model = new UpdateTableModel(this, new String[]{
				Settings.getLanguage("inventarisatie_suite.tab.data.column.name", "Name"),
				Settings.getLanguage("inventarisatie_suite.tab.data.column.value", "Value")}, attributeSet);
		for (int i = 0; i < kolomNamen.length; i++) {
			model.addRow(new Object[]{kolomNamen[i], values[i] == null ? "" : values[i]});
		}
		JTable[] tables = {table, table2};
		for (JTable t : tables) {
			// An open editor is cancelled before the model is swapped, so a pending edit is not
			// written into the new object's rows.
			if (t.isEditing()) {
				t.getCellEditor().cancelCellEditing();
			}
			t.setModel(model);
			UpdateCellRenderer renderer = new UpdateCellRenderer(this);
			t.getColumnModel().getColumn(0).setCellRenderer(renderer);
			t.getColumnModel().getColumn(1).setCellRenderer(renderer);
			// The value editor needs a dataset name, so the empty table made by the constructor
			// gets none.
			if (dataSetName != null) {
				t.getColumnModel().getColumn(1).setCellEditor(new AttributeEditor(this, client, dataSetName));
			}
		}
	}

	public String[] getKolomNamen() {
		return kolomNamen;
	}

	public int getAantalwaarden() {
		return kolomNamen.length;
	}

	/**
	 * Het type (AttributeTypes) van het attribuut in de rij, -1 als het onbekend is.
	 */
	public int getAttributeDefinitionType(JTable table, int row) {
		if (attributeSet == null) {
			return -1;
		}
		// The definition is looked up by the name in column 0 of the given table, so this works
		// for either table.
		AttributeDefinition definition = attributeSet.find((String) table.getValueAt(row, 0));
		return definition == null ? -1 : definition.getType();
	}

	/**
	 * Sla de nieuwe waarde van een attribuut op bij het getoonde object.
	 * @return de opgeslagen waarde, of de vorige waarde als het opslaan mislukt
	 */
	public Object updateWaarde(String name, Object value) {
		int row = Arrays.asList(kolomNamen).indexOf(name);
		// Read before saving so it can be returned if saving fails; null when the name has no row.
		Object oldValue = row < 0 ? null : model.getValueAt(row, 1);
		try {
			AttributeDefinition definition = attributeSet == null ? null : attributeSet.find(name);
			// Only a value whose type does not fit the attribute definition is converted before it
			// is stored.
			if (definition != null && value != null && !definition.isTypeCompatible(value)) {
				value = AttributeValue.convert(value, definition.getType(), null);
			}
			String tableName = client.getTableNameByDataSetName(client.getDataSetNameByTheme(theme));
			client.updateAttributenRij(tableName, theme, objectId, new String[]{name}, new Object[]{value});
			// The value is read back after saving, so the caller gets what the store now holds; a
			// stored null comes back as an empty string, as in setModel.
			Object[] stored = readValues(new String[]{name});
			return (stored == null || stored[0] == null) ? "" : stored[0];
		}
		catch (Exception e) {
			Message.printError("UpdatePanel", e, "Error while updating attribute '" + name + "'");
			return oldValue;
		}
	}

	/**
	 * Sla de waarde van de rij met de gegeven naam op (via het tabelmodel).
	 */
	public void updateValueWithColumn(String name, Object value) {
		int row = Arrays.asList(kolomNamen).indexOf(name);
		// A name without a row is ignored.
		if (row >= 0) {
			model.setValueAt(value, row, 1);
		}
	}

	/**
	 * Ververs de tabellen en de kaart.
	 * @param stopEditing true: de lopende bewerking is al opgeslagen en wordt afgesloten
	 */
	public void refreshView(boolean stopEditing) {
		JTable[] tables = {table, table2};
		for (JTable t : tables) {
			// An open editor is cancelled only when stopEditing is true; otherwise editing
			// continues and the tables and map are just repainted.
			if (stopEditing && t.isEditing()) {
				t.getCellEditor().cancelCellEditing();
			}
			t.repaint();
		}
		client.repaintMap();
	}

	/**
	 * Lees de waarden van de functie-kolommen (attributen met een expressie) van het getoonde
	 * object opnieuw in.
	 */
	public void updateFunctionColumns() {
		if (attributeSet == null || objectId == null) {
			return;
		}
		try {
			for (int i = 0; i < kolomNamen.length; i++) {
				AttributeDefinition definition = attributeSet.find(kolomNamen[i]);
				// Only attributes with an expression are read again, because their values are
				// computed rather than typed.
				if (definition != null && definition.getExpression() != null) {
					Object[] stored = readValues(new String[]{kolomNamen[i]});
					// Replaced as a row: setValueAt would store the value again.
					model.removeRow(i);
					// Inserted at the same index, so row i still holds kolomNamen[i].
					model.insertRow(i, new Object[]{kolomNamen[i], (stored == null || stored[0] == null) ? "" : stored[0]});
				}
			}
		}
		catch (Exception e) {
			Message.printError("UpdatePanel", e, "Error while updating the function columns");
		}
	}

	/**
	 * Selecteer de eerste rij en geef de tabel in de wizard de focus.
	 */
	public void setFocusFirsRow() {
		// Guard for an empty table: selecting row 0 when there are no rows would throw.
		if (model.getRowCount() == 0) {
			return;
		}
		table.setRowSelectionInterval(0, 0);
		table2.setRowSelectionInterval(0, 0);
		// Only the second table, the one in the wizard panel, gets the focus.
		table2.requestFocusInWindow();
	}

	/**
	 * Zet de attributen van het getoonde object in de info van een view (het eerste, vette label
	 * is het object-id).
	 */
	public void checkViewInfo(ViewInfo viewInfo) {
		if (objectId == null || kolomNamen.length == 0) {
			return;
		}
		// The first property pairs the theme with the object id; the attribute rows follow in
		// table order.
		viewInfo.addProperty(theme, objectId);
		for (int i = 0; i < kolomNamen.length; i++) {
			// Values are taken from the model as shown, not read from the store again.
			viewInfo.addProperty(kolomNamen[i], String.valueOf(model.getValueAt(i, 1)));
		}
		viewInfo.setUpdated(true);
	}
}
