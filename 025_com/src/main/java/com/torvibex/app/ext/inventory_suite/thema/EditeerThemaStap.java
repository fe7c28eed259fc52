/*
 * Lets the user edit the attribute list of the theme chosen in an earlier wizard step, with each
 * attribute's rule being none, a value list or a formula. The constructor builds the form, buttons
 * and table, and loads the theme's dataset attributes into the working list `attributes` while
 * `definitions` keeps the matching definitions. activatedStep first checks the earlier steps'
 * choices; if one is missing it steps back with a warning, otherwise it reloads when the theme
 * changed. Add, update, remove and row clicks change `attributes`, each entry flagged "update",
 * "add" or "remove". The table is then rebuilt from that list through changedTabelAttributenList.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.app.ext.inventory_suite.stappen.AttributenModel;
import com.torvibex.app.ext.inventory_suite.stappen.AttributenTableModel;
import com.torvibex.app.ext.inventory_suite.stappen.TabelAttribute;
import com.torvibex.app.ext.inventory_suite.stappen.ValueList;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public final class EditeerThemaStap extends AbstractWizardStep implements I_WizardStep, ActionListener, ItemListener,
		MouseListener {

	/**
	 * Used only to step the wizard back when activatedStep finds a missing choice from an earlier
	 * step.
	 */
	private ThemeEditWizard wizard;

	private InventorySuiteClient client;

	private JButton updateButton;

	private JButton addButton;

	private JButton removeButton;

	private JTextField nameField;

	private JTextField usernameField;

	private JComboBox typeCombo;

	private JComboBox formulaCombo;

	/**
	 * Type chosen in typeCombo; it starts as the combo's first item and itemStateChanged keeps it
	 * current.
	 */
	private String selectedType;

	/**
	 * Working list read by getAttributen. Loaded entries carry the flag "update", new ones "add",
	 * and removed ones "remove". Removed entries stay in the list but are hidden from the table.
	 */
	private ArrayList<ThemaAttribuut> attributes;

	/**
	 * Source of the theme name, read in the constructor and on every activation.
	 */
	private SelecteerThemaEditeerStap selectThemeStep;

	/**
	 * Source of the dataset type and of the symbol and color choices checked in activatedStep.
	 */
	private EditeerDataStap editDataStep;

	/**
	 * Theme loaded at the last activation. An unchanged theme is not reloaded, so pending edits
	 * survive moving back and forth. The constructor's load does not set it, so the first
	 * activation loads again.
	 */
	private String lastTheme;

	private JRadioButton noRuleRadio;

	private JRadioButton valueListRadio;

	private JRadioButton formulaRadio;

	private JPanel rulePanel;

	/**
	 * Holds "no_rule", "valuelist" or "formula", the same strings as the radio action commands;
	 * refreshRulePanel picks the shown controls from it.
	 */
	private String ruleMode;

	/**
	 * Function name picked in formulaCombo, or the NO_FORMULA placeholder.
	 */
	private String selectedFormula;

	private JButton createValueListButton;

	/**
	 * Built on the first value-list request and reused afterwards.
	 */
	private JDialog valueListDialog;

	/**
	 * Value list given to the next added or updated attribute in value-list mode. It is set by
	 * updateAttribute and cleared when the dialog window closes and after each add.
	 */
	private AttributeValueList allowedValues;

	private JTable attributeTable;

	private AttributenTableModel tableModel;

	/**
	 * Definitions of the loaded attributes, in load order, searched by name in findDefinition.
	 */
	private ArrayList<AttributeDefinition> definitions;

	/**
	 * Definition of the row last clicked. It is null for attributes added in this step, because
	 * those have no loaded definition; the value-list button then does nothing.
	 */
	private AttributeDefinition selectedDefinition;

	private ValueList valueListModel;

	/**
	 * edit theme constructor.
	 */
	public EditeerThemaStap(final InventorySuiteClient client, final ThemeEditWizard wizard, final String name,
			final String description, final SelecteerThemaEditeerStap selectThemeStep,
			final EditeerDataStap editDataStep) {
		super(wizard, name, description);
		this.client = client;
		this.wizard = wizard;
		this.selectThemeStep = selectThemeStep;
		this.editDataStep = editDataStep;
		JPanel panel = WizardStyle.stepPanel();
		JLabel ruleLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attribute.rule.label", "Rule : "));

		// Each radio's action command is the ruleMode value that actionPerformed assigns when the
		// radio is chosen.
		noRuleRadio = OrbitComponents
				.createRadioButton(Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.new.step.attribute.no_rule.radiobutton", "No Rule"));
		noRuleRadio.setOpaque(false);
		noRuleRadio.setActionCommand("no_rule");
		noRuleRadio.addActionListener(this);
		noRuleRadio.setSelected(true);

		valueListRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attribute.valuelist.radiobutton", "Valuelist"));
		valueListRadio.setOpaque(false);
		valueListRadio.setActionCommand("valuelist");
		valueListRadio.addActionListener(this);

		formulaRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attribute.formula.radiobutton", "Formula"));
		formulaRadio.setOpaque(false);
		formulaRadio.setActionCommand("formula");
		formulaRadio.addActionListener(this);

		// The group keeps exactly one rule radio selected; no-rule starts selected.
		ButtonGroup group = new ButtonGroup();
		group.add(noRuleRadio);
		group.add(formulaRadio);
		group.add(valueListRadio);

		JPanel radioPanel = OrbitComponents.createPanel(new TableLayout(3, 1));
		radioPanel.setOpaque(false);
		radioPanel.add(noRuleRadio);
		radioPanel.add(valueListRadio);
		radioPanel.add(formulaRadio);

		// Stays disabled until formula mode is entered.
		formulaCombo = OrbitComponents.createComboBox();
		formulaCombo.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.formula.tooltip",
				"Select the formula for the attribute"));
		formulaCombo.addItemListener(this);
		formulaCombo.setEditable(false);
		formulaCombo.setEnabled(false);
		fillFormulaCombo();

		// The placeholder forces an explicit choice: isFormulaMissing rejects add or update in
		// formula mode until a real function is picked.
		selectedFormula = InventorySuiteClient.NO_FORMULA;

		createValueListButton = OrbitComponents.createButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.button.valuelist.name", "Create Valuelist"));
		createValueListButton.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.button.valuelist.tooltip",
				"Create a valuelist for an attribute"));
		createValueListButton.addActionListener(this);
		createValueListButton.setEnabled(false);

		valueListModel = new ValueList(EditeerThemaStap.this);

		nameField = OrbitComponents.createTextField(20);
		nameField.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.attribute.tooltip",
				"Fill in the name of an attribute"));
		JLabel nameLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.attribute.label", "Attribute : "));
		usernameField = OrbitComponents.createTextField(20);
		usernameField.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.username.tooltip",
				"Fill in the username of the attribute"));
		JLabel usernameLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.username.label", "Displayname : "));
		// Starts disabled; resetForm enables it on activation.
		typeCombo = OrbitComponents.createComboBox(RequiredAttributes.ATTRIBUTE_TYPES);
		typeCombo.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.editattributes.types.tooltip",
				"Select the attribute type"));
		// Read before the listener is added, so selectedType has a value even if the user never
		// touches the combo.
		selectedType = (String) typeCombo.getItemAt(0);
		typeCombo.addItemListener(this);
		typeCombo.setEditable(false);
		typeCombo.setEnabled(false);

		// Its children are swapped by refreshRulePanel according to ruleMode; it starts with the
		// type combo.
		rulePanel = OrbitComponents.createPanel();
		rulePanel.setOpaque(false);
		rulePanel.add(typeCombo);

		JPanel infoPanel = OrbitComponents.createPanel(new TableLayout(2));
		infoPanel.setOpaque(false);
		infoPanel.add(nameLabel);
		infoPanel.add(nameField);
		infoPanel.add(usernameLabel);
		infoPanel.add(usernameField);
		infoPanel.add(ruleLabel);
		infoPanel.add(radioPanel);
		infoPanel.add(OrbitComponents.createLabel(""));
		infoPanel.add(rulePanel);

		WizardStyle.component(panel, infoPanel, 0);

		// Update and remove stay disabled until a table row is clicked, because both act on the
		// clicked attribute.
		updateButton = OrbitComponents.createButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.button.attribute.update.name", "Update"));
		updateButton.setPreferredSize(new Dimension(55, 22));
		updateButton.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.button.attribute.update.tooltip",
				"Update an attribute in the list"));
		updateButton.addActionListener(this);
		updateButton.setEnabled(false);

		addButton = OrbitComponents.createButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.button.attribute.add.name", "+"));
		addButton.setPreferredSize(new Dimension(45, 22));
		addButton.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.button.attribute.new.tooltip",
				"New attribute to the list"));
		addButton.addActionListener(this);

		removeButton = OrbitComponents.createButton(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.button.attribute.remove.name", "-"));
		removeButton.setPreferredSize(new Dimension(45, 22));
		removeButton.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.edit.step.edit.attributes.button.attribute.remove.tooltip",
				"Remove an attribute in the list"));
		removeButton.addActionListener(this);
		removeButton.setEnabled(false);

		JPanel directPanel = OrbitComponents.createPanel(new HorizontalLayout());
		directPanel.setOpaque(false);
		directPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		directPanel.add(updateButton, HorizontalLayout.place(5));
		directPanel.add(addButton, HorizontalLayout.place(5));
		directPanel.add(removeButton, HorizontalLayout.place(5));
		WizardStyle.component(panel, directPanel, 0);

		// Single selection lets getSelectedAttribute map one row to one attribute. Columns hold
		// name, display name, type and rule text in that order, matching the four-element row
		// arrays built below.
		attributeTable = OrbitComponents.createTable();
		tableModel = new AttributenTableModel();
		attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attributeTable.setModel(tableModel);
		attributeTable.addMouseListener(this);
		TableColumn nameColumn = attributeTable.getColumnModel().getColumn(0);
		nameColumn.setPreferredWidth(75);
		TableColumn typeColumn = attributeTable.getColumnModel().getColumn(2);
		typeColumn.setPreferredWidth(55);
		TableColumn ruleColumn = attributeTable.getColumnModel().getColumn(3);
		ruleColumn.setPreferredWidth(110);
		panel.add(OrbitComponents.createScrollPane(attributeTable), VerticalLayout.place(5, true, true));

		JPanel comp = super.generateBasicComponent();
		WizardStyle.component(comp, panel, VerticalLayout.place(5, true, true));
		super.setComponent(comp);
		// If a theme is already chosen, its attributes are loaded at once; otherwise the table
		// stays empty until activation.
		String theme = selectThemeStep.getTheme();
		Message.print("EditeerThemaStap", "-Selected theme : " + theme);
		if (theme == null) {
			return;
		}
		loadAttributes(theme);
	}

	/**
	 * change selected attributes model event.
	 * 
	 * @param logs
	 */
	public void changedTabelAttributenList(final List<TabelAttribute> logs) {
		// Every table refresh in this class ends here. The model's rows are replaced wholesale, so
		// row indices do not match positions in `attributes`.
		Message.print("EditeerThemaStap", "Selected tabel-attributen : " + logs.size());
		tableModel.setTabelAttributenList(logs);
		attributeTable.repaint();
	}

	/**
	 * Checks the earlier steps in order: a non-empty theme, a dataset type, then the type's
	 * styling. POINT needs a symbol name and library, LINE needs an outline color, and any other
	 * type needs a fill color. The first failure steps back and shows a warning. Otherwise
	 * attributes are reloaded only if the theme differs from lastTheme, and the form is cleared.
	 */
	@Override
	public void activatedStep() {
		String theme = selectThemeStep.getTheme();
		if (theme == null || theme.length() == 0) {
			wizard.previousComponent();
			String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
					"Warning");
			String message = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.no.theme.select",
					"No theme selected!");
			MessageDialog.showWarningDialog(getComponent(), message, title);
			return;
		}
		String type = editDataStep.getType();
		if (type == null) {
			wizard.previousComponent();
			String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
					"Warning");
			String message = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.no.type.select",
					"No type dataset selected!");
			MessageDialog.showWarningDialog(getComponent(), message, title);
			return;
		}
		if (type.equals("POINT")) {
			String symbolName = editDataStep.getSymbolName();
			if (symbolName == null || symbolName.length() == 0) {
				wizard.previousComponent();
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.no.symbolname.select",
						"No symbolname selected!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			String symbolLibrary = editDataStep.getNameLibrary();
			if (symbolLibrary == null || symbolLibrary.length() == 0) {
				wizard.previousComponent();
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.no.symbollibrary.select",
						"No symbol library selected!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
		} else {
			if (type.equals("LINE")) {
				Color outlineColor = editDataStep.getOutlineColor();
				if (outlineColor == null) {
					wizard.previousComponent();
					String title = Settings.getLanguage(
							"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
					String message = Settings
							.getLanguage(
									"inventarisatie_suite.procedure.theme.dialog.window.warning.no.outlinecolor.select",
									"No outline color selected!");
					MessageDialog.showWarningDialog(getComponent(), message, title);
					return;
				}
			} else {
				Color fillColor = editDataStep.getFillColor();
				if (fillColor == null) {
					wizard.previousComponent();
					String title = Settings.getLanguage(
							"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
					String message = Settings.getLanguage(
							"inventarisatie_suite.procedure.theme.dialog.window.warning.no.fillcolor.select",
							"No fill color selected!");
					MessageDialog.showWarningDialog(getComponent(), message, title);
					return;
				}
			}
		}

		if (lastTheme == null || !lastTheme.equals(theme)) {
			loadAttributes(theme);
		}
		lastTheme = theme;
		resetForm();
	}

	/**
	 * Returns the form to a blank no-rule state and disables update and remove because no row is
	 * then being edited. allowedValues is not touched here.
	 */
	private void resetForm() {
		nameField.setText("");
		usernameField.setText("");
		ruleMode = "no_rule";
		refreshRulePanel();
		noRuleRadio.setSelected(true);
		typeCombo.setEnabled(true);
		updateButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Follows the chain theme, dataset name, dataset, model definition MODEL_ID, attribute set
	 * ATTRIBUTESET_ID. A null at any link returns early with both lists already emptied and the
	 * table left unchanged. Only names accepted by isRequiredAttribute are kept. Names found in
	 * the comma-separated hidden list get displayed=false. An expression such as "area()" is
	 * stored as "area" so it matches the formula combo values. The rule text prefers the value
	 * list, e.g. five values give "valuelist (5)", else "formula (area)", else empty. Any
	 * exception is logged and leaves the lists partly filled.
	 */
	private void loadAttributes(String theme) {
		try {
			definitions = new ArrayList<AttributeDefinition>();
			this.attributes = new ArrayList<ThemaAttribuut>();
			String nameDataSet = client.getDataSetNameByTheme(theme);
			if (nameDataSet == null) {
				return;
			}
			I_DataSet ds = client.getDesktop().getOrbitClient().findDataSet(nameDataSet);
			if (ds == null) {
				return;
			}
			ModelDefinition md = ds.getModelDefinition(InventorySuiteClient.MODEL_ID);
			if (md == null) {
				return;
			}
			AttributeSetDefinition asd = md.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
			if (asd == null) {
				return;
			}
			String atts = client.getAttributesHiddenByTheme(theme);
			if (atts == null) {
				return;
			}
			String[] auxAtts = Strings.split(atts, ",");
			ArrayList<String> listAtts = new ArrayList<String>();
			for (int i = 0; i < auxAtts.length; i++) {
				listAtts.add(auxAtts[i]);
			}
			List<TabelAttribute> items = new ArrayList<TabelAttribute>();
			for (int l = 0; l < asd.size(); l++) {
				AttributeDefinition ad = asd.get(l);
				String name = ad.getName();
				if (InventorySuiteClient.isRequiredAttribute(name)) {
					String usernname = ad.getUserName();
					String type = ad.getTypeDescription();
					boolean displayed = true;
					if (listAtts.contains(name)) {
						displayed = false;
					}
					String formula = ad.getExpression();
					if (formula != null) {
						formula = formula.replace("()", "");
					}
					AttributeValueList avl = ad.getAllowedValues();
					AttributeValueListProvider avlp = ad.getAllowedValuesProvider();
					ThemaAttribuut attr = new ThemaAttribuut(name, usernname, type, displayed, formula, avl, avlp,
							"update");
					this.attributes.add(attr);
					AttributenModel am = new AttributenModel();
					Object[] data = new Object[4];
					data[0] = name;
					data[1] = usernname;
					data[2] = type;
					String rules = "";
					if (avl != null) {
						rules = "valuelist (" + avl.size() + ")";
					} else {
						if (formula != null) {
							rules = "formula (" + formula + ")";
						}
					}
					data[3] = rules;
					TabelAttribute ta = new TabelAttribute(am, data);
					items.add(ta);
					definitions.add(ad);
				}
			}
			changedTabelAttributenList(items);
		} catch (Exception e) {
			Message.printError("EditeerThemaStap", e, "Error set list attributes");
		}
	}

	/**
	 * The table hides removed entries, so row numbers differ from list positions. The row's name
	 * field is therefore matched exactly against `attributes`, and the first match is returned. It
	 * returns null when nothing is selected or no name matches.
	 */
	private ThemaAttribuut getSelectedAttribute() {
		int row = attributeTable.getSelectedRow();
		if (row == -1) {
			return null;
		}
		int[] selectedRows = new int[1];
		selectedRows[0] = row;
		TabelAttribute[] ta = tableModel.getSelectedTabelAttributen(selectedRows);
		if (ta == null || ta.length == 0) {
			return null;
		}
		if (ta.length > 1) {
			return null;
		}
		TabelAttribute logs = ta[0];
		String nameAttribuut = (String) logs.getField(AttributenModel.NAME[0]);

		int index = -1;
		for (int i = 0; i < this.attributes.size(); i++) {
			ThemaAttribuut attr = this.attributes.get(i);
			String name = attr.getName();
			if (name.equals(nameAttribuut)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return null;
		}
		ThemaAttribuut attribute = attributes.get(index);
		return attribute;
	}

	/**
	 * Returns the live list, including entries flagged "remove" that have not yet been dropped by
	 * an update.
	 */
	public ArrayList<ThemaAttribuut> getAttributen() {
		return attributes;
	}

	/**
	 * Only the controls for the current mode are shown; controls of other modes are hidden by
	 * removal but not disabled. revalidate and repaint are needed because children change after
	 * the panel is already displayed.
	 */
	private void refreshRulePanel() {
		rulePanel.removeAll();
		if (ruleMode.equals("no_rule")) {
			typeCombo.setEnabled(true);
			rulePanel.add(typeCombo);
		}
		if (ruleMode.equals("valuelist")) {
			typeCombo.setEnabled(true);
			createValueListButton.setEnabled(true);
			rulePanel.add(typeCombo);
			rulePanel.add(createValueListButton);
		}
		if (ruleMode.equals("formula")) {
			formulaCombo.setEnabled(true);
			rulePanel.add(formulaCombo);
		}
		rulePanel.revalidate();
		rulePanel.repaint();

	}

	/**
	 * A formula rule needs a real function: with the formula radio selected and the NO_FORMULA
	 * placeholder chosen, a warning is shown and true returned.
	 */
	private boolean isFormulaMissing() {
		if (formulaRadio.isSelected() && selectedFormula.equals(InventorySuiteClient.NO_FORMULA)) {
			String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
					"Warning");
			String message = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.formula",
					"No formula selected!");
			MessageDialog.showWarningDialog(getComponent(), message, title);
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive over the whole list, removed entries included, so "Width" is refused if
	 * "width" exists or was removed in this step.
	 */
	private boolean isAttributeNameFree(String attr) {
		for (int i = 0; i < this.attributes.size(); i++) {
			ThemaAttribuut attribute = this.attributes.get(i);
			if (attr.equalsIgnoreCase(attribute.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends the attribute, then rebuilds every visible row the same way refreshTable does,
	 * skipping entries flagged "remove".
	 */
	public void toevoegenAttribuut(ThemaAttribuut attribuut) {
		this.attributes.add(attribuut);
		List<TabelAttribute> items = new ArrayList<TabelAttribute>();
		for (int i = 0; i < attributes.size(); i++) {
			ThemaAttribuut attr = attributes.get(i);
			String type = attr.getTypeAttribuut();
			if (type.equals("remove")) {
				continue;
			}
			AttributenModel am = new AttributenModel();
			Object[] data = new Object[4];
			data[0] = attr.getName();
			data[1] = attr.getUsername();
			data[2] = attr.getType();
			AttributeValueList avl = attr.getAttributeValueList();
			String formula = attr.getExpression();
			String rules = "";
			if (avl != null) {
				rules = "valuelist (" + avl.size() + ")";
			} else {
				if (formula != null) {
					rules = "formula (" + formula + ")";
				}
			}
			data[3] = rules;
			TabelAttribute ta = new TabelAttribute(am, data);
			items.add(ta);
		}
		changedTabelAttributenList(items);
	}

	/**
	 * Rebuilds the rows from `attributes` without changing the list, used after a remove flag is
	 * set.
	 */
	private void refreshTable() {
		List<TabelAttribute> items = new ArrayList<TabelAttribute>();
		for (int i = 0; i < attributes.size(); i++) {
			ThemaAttribuut attr = attributes.get(i);
			String type = attr.getTypeAttribuut();
			if (type.equals("remove")) {
				continue;
			}
			AttributenModel am = new AttributenModel();
			Object[] data = new Object[4];
			data[0] = attr.getName();
			data[1] = attr.getUsername();
			data[2] = attr.getType();
			AttributeValueList avl = attr.getAttributeValueList();
			String formula = attr.getExpression();
			String rules = "";
			if (avl != null) {
				rules = "valuelist (" + avl.size() + ")";
			} else {
				if (formula != null) {
					rules = "formula (" + formula + ")";
				}
			}
			data[3] = rules;
			TabelAttribute ta = new TabelAttribute(am, data);
			items.add(ta);
		}
		changedTabelAttributenList(items);
	}

	/**
	 * Radio commands only switch ruleMode and the rule panel. The buttons are told apart by
	 * source. Update and add both take the display name from the form, falling back to the
	 * attribute name. Both build the attribute from the selected rule. In formula mode the type
	 * comes from the function's result type, and the type combo is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String action = ae.getActionCommand();
		if (action.equals("no_rule")) {
			ruleMode = "no_rule";
			refreshRulePanel();
		}
		if (action.equals("valuelist")) {
			ruleMode = "valuelist";
			refreshRulePanel();
		}
		if (action.equals("formula")) {
			ruleMode = "formula";
			refreshRulePanel();
		}
		// Update needs an existing attribute matched case-insensitively, possibly one flagged
		// "remove". The replacement always gets the flag "update" and displayed=true, so an
		// attribute added in this step and then updated loses its "add" flag.
		if (ae.getSource() == updateButton) {
			// name
			String name = nameField.getText();
			if (name == null || name.length() == 0) {
				return;
			}
			ThemaAttribuut matchUpdate = null;
			for (int i = 0; i < this.attributes.size(); i++) {
				ThemaAttribuut attribute = this.attributes.get(i);
				if (name.equalsIgnoreCase(attribute.getName())) {
					matchUpdate = attribute;
					break;
				}
			}
			if (matchUpdate == null) {
				return;
			}
			if (isFormulaMissing()) {
				return;
			}
			// username
			String username = usernameField.getText();
			if (username == null || username.length() == 0) {
				username = name;
			}
			if (noRuleRadio.isSelected()) {
				Message.print("EditeerThemaStap", "No rule is selected!");
				matchUpdate = new ThemaAttribuut(name, username, selectedType, true, null, null, null, "update");
			}
			if (valueListRadio.isSelected()) {
				Message.print("EditeerThemaStap", "ValueList is selected!");
				matchUpdate = new ThemaAttribuut(name, username, selectedType, true, null, allowedValues, null,
						"update");
			}
			if (formulaRadio.isSelected()) {
				Message.print("EditeerThemaStap", "Formula is selected!");
				int formulaType = AttributeFunctionManager.getAttributeTypeOfFunction(selectedFormula, true, true, true,
						0);
				String type = InventorySuiteClient.getDataTypeAttribute(formulaType);
				matchUpdate = new ThemaAttribuut(name, username, type, true, selectedFormula, null, null, "update");
			}
			updateThemaAttribute(matchUpdate);
			resetForm();
		}
		// Checks run in order: non-empty, not already in the list, no disallowed characters (the
		// offending ones are shown in the message), accepted by isRequiredAttribute, accepted by
		// isNotUsedName, not spatial, formula chosen. The first failure warns and stops.
		if (ae.getSource() == addButton) {
			// name
			String name = nameField.getText();
			if (name == null || name.length() == 0) {
				return;
			}
			if (!isAttributeNameFree(name)) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.exists",
						"The attribute exists!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			String wrongCharacter = NameControls.wrongCharacters2(name);
			if (wrongCharacter != null) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.wrong.characters",
						"Attribute contains wrong characters!")
						+ " ( " + wrongCharacter + " ) ";
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			if (!InventorySuiteClient.isRequiredAttribute(name)) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.required",
						"This attribute is a required attribute!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			if (!client.isNotUsedName(name)) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.not.used",
						"This attribute is a not used attribute!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			if (OrbitSQL.isSpatialAttribute(name)) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.spatial",
						"This attribute is a spatial attribute!");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}
			if (isFormulaMissing()) {
				return;
			}
			// username
			String username = usernameField.getText();
			if (username == null || username.length() == 0) {
				username = name;
			}

			ThemaAttribuut attr = null;
			if (noRuleRadio.isSelected()) {
				Message.print("EditeerThemaStap", "No rule is selected!");
				attr = new ThemaAttribuut(name, username, selectedType, true, null, null, null, "add");
			}
			if (valueListRadio.isSelected()) {
				Message.print("EditeerThemaStap", "ValueList is selected!");
				attr = new ThemaAttribuut(name, username, selectedType, true, null, allowedValues, null, "add");
			}
			if (formulaRadio.isSelected()) {
				Message.print("EditeerThemaStap", "Formula is selected!");
				int formulaType = AttributeFunctionManager.getAttributeTypeOfFunction(selectedFormula, true, true, true,
						0);
				String type = InventorySuiteClient.getDataTypeAttribute(formulaType);
				attr = new ThemaAttribuut(name, username, type, true, selectedFormula, null, null, "add");
			}
			toevoegenAttribuut(attr);
			resetForm();
			// Cleared after the add so the next attribute does not silently reuse this value list.
			allowedValues = null;
		}
		// Remove only sets the flag, so the attribute stays in `attributes` but disappears from
		// the table.
		if (ae.getSource() == removeButton) {
			ThemaAttribuut attribuut = getSelectedAttribute();
			if (attribuut == null) {
				return;
			}
			attribuut.setTypeAttribuut("remove");
			refreshTable();
			resetForm();
		}
		// Needs a typed name and a clicked loaded attribute. The value-list view is filled from
		// that attribute's definition before the dialog is shown.
		if (ae.getSource() == createValueListButton) {
			String name = nameField.getText();
			if (name == null || name.length() == 0) {
				String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title",
						"Warning");
				String message = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.no_attribute",
						"Enter the name of an attribute.");
				MessageDialog.showWarningDialog(getComponent(), message, title);
				return;
			}

			if (selectedDefinition == null) {
				return;
			}
			valueListModel.updateTable(selectedDefinition);
			// create dialog
			if (valueListDialog == null) {
				JPanel pane = OrbitComponents.createPanel(new BorderLayout());
				pane.add(BorderLayout.CENTER, valueListModel.getComponent());

				String title = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.new.step.attributes.button.valuelist.title",
						"Create ValueList");
				valueListDialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(), title, true);
				valueListDialog.getContentPane().add(pane);
				valueListDialog.setSize(new Dimension(220, 220));
				valueListDialog.setLocationRelativeTo(client.getContainer());
				// Closing the window through its frame discards the chosen values via frameClosed.
				valueListDialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(final WindowEvent arg0) {
						frameClosed();
					}
				});
			}
			valueListDialog.setVisible(true);
		}
	}

	/**
	 * Clearing here means a dialog closed by its window leaves no value list for the next add or
	 * update.
	 */
	protected void frameClosed() {
		allowedValues = null;

	}

	/**
	 * A combo change fires a DESELECTED event for the old item and a SELECTED event for the new
	 * one; only the latter carries the value to store.
	 */
	@Override
	public void itemStateChanged(ItemEvent ie) {
		int key = ie.getStateChange();
		if (key == ItemEvent.DESELECTED) {
			return;
		}
		if (ie.getSource() == typeCombo) {
			selectedType = (String) ie.getItem();
		}
		if (ie.getSource() == formulaCombo) {
			// Every formula entry is treated as an ItemHolder whose object is the function name.
			ItemHolder ih = (ItemHolder) formulaCombo.getSelectedItem();
			selectedFormula = (String) ih.getObject();
		}
	}

	/**
	 * Index 0 is the NO_FORMULA placeholder, used as both label and value; mouseClicked selects
	 * index 0 to clear the formula choice. The sorted function list follows in order.
	 */
	private void fillFormulaCombo() {
		List list = AttributeFunctionManager.getSortedList(true, true, true);
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		{
			String title = InventorySuiteClient.NO_FORMULA;
			model.addElement(new ItemHolder(title, title));
		}
		for (int i = 0; i < list.size(); i++) {
			model.addElement(list.get(i));
		}
		formulaCombo.setModel(model);
	}

	/**
	 * Matches the exact name against the loaded definitions only, so attributes added in this step
	 * give null. Any exception is logged and also gives null.
	 */
	private AttributeDefinition findDefinition(ThemaAttribuut attr) {
		try {
			String name = attr.getName();
			for (int i = 0; i < definitions.size(); i++) {
				AttributeDefinition ad = definitions.get(i);
				if (name.equals(ad.getName())) {
					return ad;
				}
			}
			return null;
		} catch (Exception e) {
			Message.printError("EditeerThemaStap", e, "Error while get attribute definition.");
			return null;
		}
	}

	/**
	 * Copies the clicked attribute into the form. setSelected on a radio fires no action event, so
	 * ruleMode is set and the panel refreshed here directly. A formula is matched after stripping
	 * "()", e.g. "area()" selects "area"; with no match the combo keeps its previous item. For the
	 * other modes the type combo is set to the matching type, and keeps its previous item if none
	 * matches. The formula combo is reset to the placeholder.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		ThemaAttribuut attribuut = getSelectedAttribute();
		if (attribuut == null) {
			return;
		}
		String name = attribuut.getName();
		nameField.setText(name);
		String username = attribuut.getUsername();
		usernameField.setText(username);
		String formula = attribuut.getExpression();
		AttributeValueList avl = attribuut.getAttributeValueList();

		if (formula != null) {
			formulaRadio.setSelected(true);
			ruleMode = "formula";
			refreshRulePanel();
			formula = formula.replace("()", "");
			DefaultComboBoxModel model = (DefaultComboBoxModel) formulaCombo.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				ItemHolder ih = (ItemHolder) model.getElementAt(i);
				String str = (String) ih.getObject();
				if (str.equals(formula)) {
					formulaCombo.setSelectedIndex(i);
					break;
				}
			}
		} else {
			if (avl != null) {
				valueListRadio.setSelected(true);
				String type = attribuut.getType();
				for (int i = 0; i < RequiredAttributes.ATTRIBUTE_TYPES.length; i++) {
					String str = RequiredAttributes.ATTRIBUTE_TYPES[i];
					if (str.equals(type)) {
						typeCombo.setSelectedIndex(i);
					}
				}
				ruleMode = "valuelist";
				refreshRulePanel();
				formulaCombo.setSelectedIndex(0);
			} else {
				noRuleRadio.setSelected(true);
				String type = attribuut.getType();
				for (int i = 0; i < RequiredAttributes.ATTRIBUTE_TYPES.length; i++) {
					String str = RequiredAttributes.ATTRIBUTE_TYPES[i];
					if (str.equals(type)) {
						typeCombo.setSelectedIndex(i);
					}
				}
				ruleMode = "no_rule";
				refreshRulePanel();
				formulaCombo.setSelectedIndex(0);
			}
		}
		updateButton.setEnabled(true);
		removeButton.setEnabled(true);
		selectedDefinition = findDefinition(attribuut);
	}

	/**
	 * These MouseListener methods are required by the interface; only clicks are acted on.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Replaces the attribute with the same name and drops removed attributes.
	 */
	private void updateThemaAttribute(ThemaAttribuut matchUpdate) {
		// Rebuilds both the list and the rows in one pass, keeping the order. Entries flagged
		// "remove" are left out of the new list, so an update drops them for good. The entry whose
		// name equals the new one exactly is replaced in place. Example: [a, b (remove), c (add)]
		// updated with c gives [a, c (update)].
		String attrName = matchUpdate.getName();

		List<TabelAttribute> items = new ArrayList<TabelAttribute>();
		ArrayList<ThemaAttribuut> updated = new ArrayList<ThemaAttribuut>();
		for (int i = 0; i < this.attributes.size(); i++) {
			ThemaAttribuut attr = this.attributes.get(i);
			String type = attr.getTypeAttribuut();
			if (type.equals("remove")) {
				continue;
			}
			if (attr.getName().equals(attrName)) {
				items.add(new TabelAttribute(new AttributenModel(), new Object[] { matchUpdate.getName(),
						matchUpdate.getUsername(), matchUpdate.getType(),
						(matchUpdate.getAttributeValueList() != null) ? "valuelist ("
								+ matchUpdate.getAttributeValueList().size() + ")" : (matchUpdate.getExpression() != null
								? ("formula (" + matchUpdate.getExpression() + ")") : "") }));
				updated.add(matchUpdate);
			} else {
				items.add(new TabelAttribute(new AttributenModel(), new Object[] { attr.getName(), attr.getUsername(),
						attr.getType(),
						(attr.getAttributeValueList() != null)
								? "valuelist (" + attr.getAttributeValueList().size() + ")" : (attr.getExpression() != null
										? ("formula (" + attr.getExpression() + ")") : "") }));
				updated.add(attr);
			}
		}
		this.attributes = updated;
		changedTabelAttributenList(items);
	}

	/**
	 * Takes the value list from the given definition as the pending allowedValues and hides the
	 * dialog without firing the close handler, so the values are kept.
	 */
	public void updateAttribute(AttributeDefinition ad) {
		allowedValues = ad.getAllowedValues();
		valueListDialog.setVisible(false);
	}

}
