/*
 * Provides the wizard step in which the user builds the ordered list of attributes for a new
 * theme, each with a name, display name, type and an optional rule (none, value list or formula).
 * The `attributes` list of `ThemaAttribuut` holds the data. The table never holds its own copy:
 * after every add, update, remove or move, the rows are rebuilt from that list through
 * `toTabelAttribute`. `activatedStep` first checks the theme settings held by `DataStap` and sends
 * the wizard back one step on the first failure. Otherwise it reloads the list from
 * `memoryAttributes` and appends preset attributes. Button, radio, combo, key and mouse events all
 * arrive at this one object and are told apart by action command or source.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemeCreateWizard;
import com.torvibex.app.ext.inventory_suite.stappen.AttributenModel;
import com.torvibex.app.ext.inventory_suite.stappen.AttributenTableModel;
import com.torvibex.app.ext.inventory_suite.stappen.TabelAttribute;
import com.torvibex.app.ext.inventory_suite.stappen.ValueList;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.orbitx.uif.datasetproperties.create.PresetConfiguration;
import com.torvibex.orbitx.uif.datasetproperties.create.SymbolPreparation;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComboBoxPopupMenuListener;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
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
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Stap van de wizard: 
 * Een theme-attribuut toevoegen aan de lijst met 
 * theme-attributen voor het thema. De gebruiker kan 
 * voor dit attribuut een naam, weergavenaam, type en regel opgeven.
 * 
 * A step of the wizard: To add an attribute to the list of theme-
 * attributes for a theme. The user can specify for this attribute a name, 
 * displayed name, type and rule.
 */
public final class AttribuutStap extends AbstractWizardStep implements I_WizardStep, ActionListener, ItemListener, KeyListener, MouseListener {
	/**
     * opdrachten voor de radiobuttons.
     */
	private static String noRuleCommand = "no_rule";
	/**
	 * `actionPerformed` checks the three radio command strings before it looks at any event
	 * source, so a radio click only switches the rule mode and never reaches the button branches.
	 */
	private static String formulaCommand = "formula";
	private static String valueListCommand = "valuelist";
	/**
	 * De wizard waarvan deze stap een component is.
	 */
	private ThemeCreateWizard wizard;
	/**
	 * De client voor inventarisatie.
	 */
	private InventorySuiteClient client;
	/**
	 * Knop voor het toevoegen van een attribuut.
	 */
	private JButton addButton;
	/**
	 * Knop voor verwijderen van een attribuut.
	 */
	private JButton removeButton;
	/**
	 * Knop voor aanpassen van een attribuut.
	 */
	private JButton updateButton;
	/**
	 * Knop voor verplaatsen van een attribuut.
	 */
	private JButton moveUpButton, moveDownButton;
	/**
	 * Tekstregel voor het invoeren van de attribuutnaam.
	 */
	private JTextField nameField;
	/**
	 * Tekstregel voor het invoeren van de attribuutweergavenaam.
	 */
	private JTextField displayField;
	/**
	 * Combobox voor het kiezen van een attribuuttype.
	 */
	private JComboBox typeCombo;
	/**
	 * Een combo box voor het selecteren van een formule.
	 */
	private JComboBox<ItemHolder> formulaCombo;
	
	/**
	 * Het attribuuttype als een tekenreeks.
	 */
	private String attributType;
	/**
	 * De attribuutlijst.
	 */
	private ArrayList<ThemaAttribuut> attributes;
	/**
	 * De lijst met attributen die in het geheugen wordt opgeslagen.
	 */
	private ArrayList<ThemaAttribuut> memoryAttributes;
	/**
	 * De gegevensstap van de wizard.
	 * Deze stap bevat de naam van het thema en de FeatureDetector 
	 * nodig voor het aanmaken van de attributenlijst voor het thema.
	 */
	private DataStap dataStap;
	/**
	 * De naam van het thema.
	 */
	private String themeName;
	/**
	 * Radio knop.
	 */
	private JRadioButton noRuleRadio;
	/**
	 * Radio knop.
	 */
	private JRadioButton valueListRadio;
	/**
	 * Radio knop.
	 */
	private JRadioButton formulaRadio;
	/**
	 * Paneel voor de componenten van de gekozen regel.
	 */
	private JPanel formulaPanel;
	/**
	 * De geselecteerde regelmodus, dat wil zegen de momenteel geselecteerde radio-knop.
	 */
	private String ruleMode;
	/**
	 * Een klasse voor het bewerken van een waardenlijst.
	 */
	private ValueList valueListEditor;
	/**
	 * De geselecteerde formule.
	 */
	private String selectedFormula;
	/**
	 * Knop voor het aanmaken van een waardenlijst.
	 */
	private JButton createListButton;
	/**
	 * Dialoogvenster voor het bewerken van een waardenlijst.
	 */
	private JDialog valueListDialog;
	/**
	 * waardenlijst van het attribuut dat wordt bewerkt.
	 */
	private AttributeValueList allowedValues;
	/**
	 * tabel met thematische attributen.
	 */
	private JTable  attributeTable;
	/**
	 * Tabel model voor. attribuutlijst in het thema.
	 */
	private AttributenTableModel tableModel;
	
	/**
	 * Construeer deze klasse en initialiseer alle componenten.
	 * 
	 * @param client InventorySuiteClient De klant voor inventarisatie.
	 * @param wizard ThemeCreateWizard De wizard.
	 * @param step De naam van de (wizard)stap.
	 * @param desc De beschrijving van de (wizard)stap.
	 * @param dataStap DataStap De gegevensstap met de geselecteerde gegevens uit het thema.
	 */
	public AttribuutStap(final InventorySuiteClient client, final ThemeCreateWizard wizard, 
			final String step, final String desc, final DataStap dataStap) {
		
		// The superclass receives the wizard, step name and description; the step's panel is built
		// afterwards and handed over through `setComponent`.
		super(wizard, step, desc);
		
		// The client is kept for the name checks in `activatedStep` and `saveAttribute` and for
		// placing the value-list dialog.
		this.client = client;
		this.wizard = wizard;
		// `DataStap` is read again on every activation, so changes made in the earlier step are
		// picked up each time this step is shown.
		this.dataStap = dataStap;
		
		JPanel upperPanel = WizardStyle.stepPanel();
		
		JLabel ruleLabel = OrbitComponents.createLabel(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.rule.label", 
						"Rule : "));
		
		// Each radio gets its own action command, which `actionPerformed` maps onto `ruleMode`
		// before `updateRulePanel` swaps the controls.
		this.noRuleRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.no_rule.radiobutton", 
						"No Rule"));
		this.noRuleRadio.setActionCommand(noRuleCommand);
		this.noRuleRadio.addActionListener(this);
		
		this.valueListRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.valuelist.radiobutton", 
						"Valuelist"));
		this.valueListRadio.setActionCommand(valueListCommand);
		this.valueListRadio.addActionListener(this);
		
		this.formulaRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.formula.radiobutton", 
						"Formula"));
		this.formulaRadio.setActionCommand(formulaCommand);
		this.formulaRadio.addActionListener(this);
		
		// The button group allows only one rule radio to be selected at a time; `saveAttribute`
		// relies on this when it builds exactly one attribute.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.noRuleRadio);
		buttonGroup.add(this.formulaRadio);
		buttonGroup.add(this.valueListRadio);
		
		
		JPanel radioPanel = OrbitComponents.createPanel(new TableLayout(3, 1));
		radioPanel.add(this.noRuleRadio);
		radioPanel.add(this.valueListRadio);
		radioPanel.add(this.formulaRadio);
		
		// The formula combo is shown only in formula mode. Its item listener copies the chosen
		// function into `selectedFormula`.
		this.formulaCombo = OrbitComponents.createComboBox();
		Components.setPreferredWidth(this.formulaCombo, 150);
		this.formulaCombo.addPopupMenuListener(new ComboBoxPopupMenuListener(true, false));
		this.formulaCombo.setToolTipText(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attributes.formula.tooltip", 
						"Select the formula for the attribute"));
		this.formulaCombo.addItemListener(this);
		this.formulaCombo.setEditable(false);
		
		// The model is filled once, here, with the placeholder entry first and then the sorted
		// functions.
		this.fillFormulaCombo();
		
		// The field starts at the placeholder, which is also the first combo entry, so choosing
		// the formula radio without picking a function is rejected in `saveAttribute`.
		this.selectedFormula = InventorySuiteClient.NO_FORMULA;
		
		this.createListButton = OrbitComponents.createButton(
				Settings.getLanguage("uif.createwizard.makeattributelist.editor.button.create.list", 
						"Create list"));
		Components.setPreferredHeight(this.createListButton, 24);
		this.createListButton.setToolTipText(
				Settings.getLanguage("uif.createwizard.makeattributelist.editor.button.create.valuelist.tooltip", 
				"Create a valuelist for an attribute"));
		this.createListButton.addActionListener(this);
		// One value-list editor is created per step and reused each time the create-list button
		// opens the dialog.
		this.valueListEditor = new ValueList(this);
		
		this.nameField = OrbitComponents.createTextField(19);
		// The key listener lets `keyReleased` enable the add button while the user types and save
		// the attribute when Enter is pressed.
		this.nameField.addKeyListener(this);
		this.nameField.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.name.tooltip", 
				"Fill in the name of an attribute"));
		JLabel aName = OrbitComponents.createLabel(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attributes.name.label", 
				"Name : "));
		
		this.displayField = OrbitComponents.createTextField(19);
		this.displayField.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.display.tooltip", 
				"Fill in the display name of the attribute"));
		JLabel aDisplay = OrbitComponents.createLabel(
				Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attributes.display.label", 
				"Display : "));
		
		// The type combo lists the allowed attribute types; its chosen item is tracked in
		// `attributType` by `itemStateChanged`.
		this.typeCombo = OrbitComponents.createComboBox(RequiredAttributes.ATTRIBUTE_TYPES);
		this.typeCombo.setToolTipText(Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.new.step.attributes.types.tooltip", 
				"Select the attribute type"));
		
		// The first type is stored up front because the item listener only fires when the
		// selection changes, so a user who never touches the combo still gets a valid type.
		this.attributType = (String)this.typeCombo.getItemAt(0);
		
		this.typeCombo.addItemListener(this);
		this.typeCombo.setEditable(false);
		
		// This panel is emptied and refilled by `updateRulePanel`, so which controls it holds
		// depends on the current rule mode.
		this.formulaPanel = OrbitComponents.createPanel(new HorizontalLayout());
		
		// The add, remove, update and move buttons all report to `actionPerformed`, which tells
		// them apart by event source.
		this.addButton = OrbitComponents.createButton(Resources.getImageIcon("rows_add.gif"));
		this.addButton.setPreferredSize(new Dimension(30, 22));
		this.addButton.setToolTipText(
				Settings.getLanguage("datasetproperties.legend.classification.add.tooltip", 
						 "Add a record to the list"));
		this.addButton.addActionListener(this);
		
		this.removeButton = OrbitComponents.createButton(Resources.getImageIcon("rows_remove.gif"));
		this.removeButton.setPreferredSize(new Dimension(30, 22));
		this.removeButton.setToolTipText(
				Settings.getLanguage("datasetproperties.legend.classification.remove.tooltip", 
						 "Remove a record from the list"));
		this.removeButton.addActionListener(this);
		
		// The update button replaces the selected attribute in place with the values in the input
		// fields.
		this.updateButton = OrbitComponents.createButton(Resources.getImageIcon("models_close_one.gif"));
		this.updateButton.setPreferredSize(new Dimension(30, 22));
		this.updateButton.setToolTipText(
				Settings.getLanguage("datasetproperties.legend.classification.set.tooltip", 
						 "Update a record from the list"));
		this.updateButton.addActionListener(this);
		
		// The move buttons swap the selected attribute with its neighbour; `moveAttribute` ignores
		// moves past either end.
		this.moveUpButton = OrbitComponents.createButton(Resources.getImageIcon("rows_move_up.gif"));
		this.moveUpButton.setPreferredSize(new Dimension(30, 22));
		this.moveUpButton.setToolTipText(
				Settings.getLanguage("datasetproperties.legend.classification.up.tooltip", 
						 "Move a record up in the list"));
		this.moveUpButton.addActionListener(this);
		
		this.moveDownButton = OrbitComponents.createButton(Resources.getImageIcon("rows_move_down.gif"));
		this.moveDownButton.setPreferredSize(new Dimension(30, 22));
		this.moveDownButton.setToolTipText(
				Settings.getLanguage("datasetproperties.legend.classification.down.tooltip", 
						 "Move a record down in the list"));
		this.moveDownButton.addActionListener(this);
		
		
		// A two-column table layout pairs each label with its field: name, display name, and the
		// rule radios.
		JPanel attributPanel = OrbitComponents.createPanel(new TableLayout(2));
		attributPanel.add(aName);
		attributPanel.add(this.nameField);
		attributPanel.add(aDisplay);
		attributPanel.add(this.displayField);
		attributPanel.add(ruleLabel);
		attributPanel.add(radioPanel);
		WizardStyle.component(upperPanel, attributPanel, 0);
		
		//Deze deel is voor de attribuutlijst & tabel
		JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
		// Place 0 puts the add button first; the others and the rule panel follow with a gap of 2.
		buttonPanel.add(this.addButton, HorizontalLayout.place(0));
		buttonPanel.add(this.removeButton, HorizontalLayout.place(2));
		buttonPanel.add(this.updateButton, HorizontalLayout.place(2));
		buttonPanel.add(this.moveUpButton, HorizontalLayout.place(2));
		buttonPanel.add(this.moveDownButton, HorizontalLayout.place(2));
		buttonPanel.add(this.formulaPanel, HorizontalLayout.place(2));
		WizardStyle.component(upperPanel, buttonPanel, 5);
		
		// The attribute table shows one row per entry of `attributes`, in list order.
		this.attributeTable = OrbitComponents.createTable();
		this.attributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		this.attributeTable.getTableHeader().setReorderingAllowed(false);
		// The custom renderer is set for `Object.class`, so it draws every cell and adds a tooltip
		// when the text is wider than the column.
		this.attributeTable.setDefaultRenderer(Object.class, new AttributeCellRenderer());
		
		tableModel = new AttributenTableModel();
		
		// Single selection keeps `getSelectedAttribute` and the move/remove actions working on
		// exactly one row.
		this.attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.attributeTable.setModel(this.tableModel);
		// Mouse clicks and key presses on the table load the selected attribute into the input
		// fields.
		this.attributeTable.addMouseListener(this);
		this.attributeTable.addKeyListener(this);
		
		upperPanel.add(OrbitComponents.createScrollPane(this.attributeTable), 
				VerticalLayout.place(5, true, true));
		
		//Het hele wizard paneel 
		JPanel superPanel = super.generateBasicComponent();
		WizardStyle.component(superPanel, upperPanel, 
			VerticalLayout.place(5, true, true));
		
		super.setComponent(superPanel);

		// `memoryAttributes` is still null here, so this call creates an empty `attributes` list
		// and an empty table. `addAttribute` and the other list operations need that list to
		// exist.
		this.reloadAttributes();
		
		// The no-rule radio is selected before `updateRulePanel` runs so that the rule panel
		// starts with just the type combo.
		this.noRuleRadio.setSelected(true);
		this.ruleMode = AttribuutStap.noRuleCommand;
		this.updateRulePanel();
		
	}
	
	/**
	 * Een lijst met aangepaste tabelattributen.
	 * 
	 * @param attributes List<TabelAttribute>
	 */
	private void showTableAttributes(final List<TabelAttribute> attributes) {
		// Replaces all table rows at once; callers always pass the full rebuilt list, never a
		// change.
		Message.print("AttribuutStap", "Selected table attributes : " + attributes.size());
		
		this.tableModel.setTabelAttributenList(attributes);
		this.attributeTable.repaint();
		
		// The button states depend on the table selection, which the new model may have cleared,
		// so they are recomputed here.
		this.updateButtonStates();
	}
	
	/**
	 * @see AbstractWizardStep#activatedStep()
	 */
	public final void activatedStep() {
		// This local name hides the `themeName` field; the field is set from it further down, and
		// only while it is still null.
		String themeName = dataStap.getNameTheme();
		
		// Each failed check below follows the same pattern: disable the last step, go back to the
		// previous step and show a warning. The later checks also return early so that no
		// attributes are loaded.
		if ((themeName == null) || (themeName.length() == 0)) {
			wizard.setEnabledLastStep(false);
			wizard.previousComponent();
				
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.no.theme", 
				"There is no name for the theme!");
			MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);
		} 
		else {
			// Controleer op de gereserveerde namen : systeem. 
			boolean isNotUsedName = client.isNotUsedName(themeName);
			if (!isNotUsedName) {
				wizard.setEnabledLastStep(false);
				wizard.previousComponent();
				
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.theme.not.used", 
					"This name is a protected system name and cannot be used.");
				MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);

				return;
			}
			
			// A non-null result holds the offending characters and is appended to the warning in
			// brackets, so the user sees which characters to remove.
			String charactersNL = NameControls.wrongCharacters(themeName, false); 
			if(charactersNL != null){
				wizard.setEnabledLastStep(false);
				wizard.previousComponent();
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.theme.wrong.characters", 
					"Name theme contains wrong characters!");
			
				warningMessage = warningMessage + " ( " + charactersNL + " ) ";
				MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);
				
				return;
			}

			
			// Two uniqueness checks follow: the theme name must be new as a theme and also as a
			// table name.
			boolean isUnique = client.isUniqueTheme(themeName);
			if (!isUnique) {
				wizard.setEnabledLastStep(false);
				wizard.previousComponent();
				
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.theme.exists", 
					"The theme already exists! Choose a different name for the theme.");
				MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);

				return;
			}
			
			isUnique = client.isUniqueTableByDataSetName(themeName);
			if(!isUnique) {
				wizard.setEnabledLastStep(false);
				wizard.previousComponent();
				
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.table.exists", 
					"The table already exists! Choose a different name for the theme.");
				MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);

				return;
			}
			
			// A missing or empty CRS string sends the user back to choose one before any
			// attributes are built.
			String crsDataSet = dataStap.getCRSDataSet();
			if((crsDataSet == null) || (crsDataSet.length() == 0)) {
				wizard.setEnabledLastStep(false);
				wizard.previousComponent();
				
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.no.crs", 
					"Choose a CRS in the view.");
				MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);

				return;
			} 
			else {
				// Controleer op de huidige symbolnaam
				boolean noName = dataStap.hasSymbolName();
				// When `hasSymbolName` returns true the step is left with the symbol-name warning.
				if (noName) {
					wizard.setEnabledLastStep(false);
					wizard.previousComponent();
					
					String titleWindow = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
					String warningMessage = Settings.getLanguage(
						"inventarisatie_suite.procedure.theme.dialog.window.warning.no.symbolname", 
						"Choose a symbolname.");
					MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);

					return;
				}
			}
			
			// The theme name is stored only on the first successful activation; later activations
			// with another name leave the field unchanged.
			if(this.themeName == null) {
				this.themeName = themeName;
			}
			// The last step is enabled only once every check above has passed.
			wizard.setEnabledLastStep(true);
			
			// These values are read from `DataStap` and decide which preset attribute groups are
			// appended after the reload.
			int spatialType = dataStap.getSpatialType();
			boolean hasSymbolDataSet = dataStap.isSymbolsDataSetSelected();
			boolean hasBoxesDataSet = dataStap.isBoxesDataSetSelected();
			FeatureDetector detector = dataStap.getSelectedFeatureDetector();
			
			// Reloading first resets `attributes` to the remembered user list. The presets below
			// are then added again, and `addAttributeFromDefinition` skips any name already
			// present, so repeated activations do not create duplicate rows.
			reloadAttributes();
			
			// Symbol attributes come from `SymbolPreparation` when a symbol data set is selected
			// in the data step.
			if (hasSymbolDataSet) {
				AttributeDefinition[] symbolDefinitions = SymbolPreparation.getAttributeDefinitions();
				for (int i = 0; i < symbolDefinitions.length; i++) {
					addAttributeFromDefinition(symbolDefinitions[i]);
				}
			}
			if (hasBoxesDataSet) {
				// The box measure attributes are asked for with a fixed argument, separate from
				// the detector-based measures below.
				AttributeDefinition[] boxDefinitions = PresetConfiguration.getMeasureFunctionAttributes(15);
				for (int i = 0; i < boxDefinitions.length; i++) {
					addAttributeFromDefinition(boxDefinitions[i]);
				}
			}
			
			// Feature-detection attributes and then measure-function attributes are added only
			// when a detector was chosen; both depend on the detector and the spatial type.
			if (detector != null) {
				AttributeDefinition[] featureDefinitions = PresetConfiguration.getFeatureDetectionAttributes(detector, spatialType);
				for (int i = 0; i < featureDefinitions.length; i++) {
					this.addAttributeFromDefinition(featureDefinitions[i]);
				}
				
				AttributeDefinition[] measureDefinitions = PresetConfiguration.getMeasureFunctionAttributes(detector, spatialType);
				for (int i = 0; i < measureDefinitions.length; i++) {
					this.addAttributeFromDefinition(measureDefinitions[i]);
				}
			}	
		}
	}
	
	/**
	 * Converteert een AttributeDefinition naar een ThemaAttribuut en voegt het toe.
	 *  
	 * @param attrDef AttributeDefinition
	 */
	private void addAttributeFromDefinition(final AttributeDefinition attrDef) {
		// The name check ignores case, so a preset named `width` is skipped if the user already
		// has `Width`.
		String name = attrDef.getName();
		boolean isUnused = isNameUnused(attributes, name);
		if (!isUnused) {
			Message.print("AttribuutStap", "Attribute '" + name + "' already in the list!");
			return;
		}
		
		String desc = attrDef.getUserName();
		// The numeric definition type is turned into the type string that the table and the type
		// combo use.
		String type = InventorySuiteClient.getDataTypeAttribute(attrDef.getType());
		
		String formula = attrDef.getExpression();
		// Every `()` is removed from the expression, so a value such as `AREA()` is stored as
		// `AREA`; a null expression stays null and the attribute has no formula.
		if (formula != null) {
			formula = formula.replace("()", "");	
		}
		
		// Preset attributes never carry a value list; they go through `addAttribute`, so the table
		// is rebuilt after each one.
		ThemaAttribuut attribut = new ThemaAttribuut(
			name, desc, type, true, formula, null, null, "add");
		addAttribute(attribut);
	}
	
	/**
	 * Converteer thematischAttribuut naar een attribuut voor de tabel.
	 * 
	 * @param attribute ThemaAttribuut
	 * @return TabelAttribute
	 */
	private static TabelAttribute toTabelAttribute(final ThemaAttribuut attribute) {
		// Builds the four table cells: name, display name, type, and a rule summary.
		AttributenModel model = new AttributenModel();
		Object[] items = new Object[4];
		
		items[0] = attribute.getName();
		items[1] = attribute.getUsername();
		items[2] = attribute.getType();
		
		AttributeValueList list = attribute.getAttributeValueList();
		String formula = attribute.getExpression();
		String value = "";
		// A value list wins over a formula in the summary: a list of 3 values shows `valuelist
		// (3)`, a formula `AREA` shows `formula (AREA)`, and no rule leaves the cell empty.
		if (list != null) {
			value = "valuelist (" + list.size() + ")"; 
		} 
		else if (formula != null) {
			value = "formula (" + formula + ")"; 
		}
		items[3] = value;
		
		TabelAttribute tableAttribute = new TabelAttribute(model, items);
		return tableAttribute;
	}
	
	/**
	 * Ververs de thematische lijst van attributen in de detailweergave overeenkomstig het bestaande
	 * model.
	 */
	private void refreshTable() {

		// Rebuilds every row from `attributes`, so the table order always matches the list order.
		List<TabelAttribute> tabelAttributList = new ArrayList<TabelAttribute>();
		for (int i = 0; i < attributes.size(); i++) {
			ThemaAttribuut thematischAttribute = attributes.get(i);
			TabelAttribute tabelAttribute = toTabelAttribute(thematischAttribute);
			tabelAttributList.add(tabelAttribute);
		}
		
		showTableAttributes(tabelAttributList);
	}
	
	/**
	 * Herladen van de lijst met attributen vanuit de attributen 
	 * die in het geheugen zijn opgeslagen.
	 */
	private void reloadAttributes() {
		
		Message.print("AttribuutStap", "Clear attributes");
		// A new list is created instead of clearing the old one, so the list object saved by
		// `setMemoryAttributes` keeps its contents.
		this.attributes = new ArrayList<ThemaAttribuut>();

		// Remembered attributes are copied one by one into the fresh list. Adding to or removing
		// from `attributes` afterwards does not change `memoryAttributes`, although both lists
		// point to the same attribute objects.
		if (this.memoryAttributes != null) {
			Message.print("AttribuutStap", "Add memory attributes : " + this.memoryAttributes.size());
			for (int i = 0; i < memoryAttributes.size(); i++) {
				ThemaAttribuut thematischAttribute = this.memoryAttributes.get(i);
				this.attributes.add(thematischAttribute);
			}
			this.refreshTable();
		} 
		else {
			// With nothing remembered the table is emptied through the same path, which also
			// refreshes the button states.
			List<TabelAttribute> tabelAttributList = new ArrayList<TabelAttribute>();
			showTableAttributes(tabelAttributList);
		}
	}	
	
	/**
	 * voeg een ATTRIBUTEN toe aan de lijst.
	 * 
	 * @param attributen ThemaAttribuut
	 */
	public final void addAttribute(final ThemaAttribuut attributen) {
		// Passing null clears the whole list and the table; a non-null attribute is appended at
		// the end without any name check, so callers check the name first.
		if (attributen == null) {
			this.attributes = new ArrayList<ThemaAttribuut>();
			List<TabelAttribute> tabelAttributList = new ArrayList<TabelAttribute>();
			this.showTableAttributes(tabelAttributList);
		}
		else {
			this.attributes.add(attributen);
			this.refreshTable();
		}
	}
	
	/**
	 * stel de lijst met attributen die wordt ingevoerd in het thema 
	 * als een attribuutlijst in geheugen op.
	 */
	public final void setMemoryAttributes() {
		// Saves a reference to the current list, not a copy. The next `reloadAttributes` copies
		// its elements into a new list, and only from then on do further edits stop reaching it.
		this.memoryAttributes = this.attributes;
	}

	/**
	 * verplaatst een ThemaAttribuut op of neer in de tabel met attributen in het model.
	 * 
	 * @param attr ThemaAttribuut
	 * @param upward boolean waar als verplaatst naar boven, anders naar beneden
	 */
	private void moveAttribute(final ThemaAttribuut attr, final boolean upward) {
		// An attribute not in the list gives -1 and the call does nothing.
		int location = this.attributes.indexOf(attr);
		if (location == -1) {
			return;
		}
		// Moving the first element up or the last element down does nothing, which is why the move
		// buttons can stay enabled for any selected row.
		if ((location == 0) && upward) {
			return;
		}
		if ((location == this.attributes.size() - 1) && !upward) {
			return;
		}
		
		// Example: with 4 attributes, index 2 moved up swaps with index 1; index 3 moved down
		// stops at the check above.
		int newLocation = upward ? location - 1 : location + 1;
		Message.print("AttribuutStap", "Move attribute to location : " + location + " --> " + newLocation);
	
		// Voeg het attribuut op de specificatie locatie
		Collections.swap(attributes, location , newLocation);

		// The rows are rebuilt here instead of through `refreshTable` so the row selection can be
		// set afterwards.
		List<TabelAttribute> tabelAttributList = new ArrayList<TabelAttribute>();
		for (int i = 0; i < this.attributes.size(); i++) {
			ThemaAttribuut thematischAttribute = this.attributes.get(i);
			TabelAttribute tabelAttribute = toTabelAttribute(thematischAttribute);
			tabelAttributList.add(tabelAttribute);

		}
		this.tableModel.setTabelAttributenList(tabelAttributList);
		this.attributeTable.repaint();
		// The moved row stays selected, so pressing a move button again keeps moving the same
		// attribute.
		this.attributeTable.setRowSelectionInterval(newLocation, newLocation);
		this.updateButtonStates();	
	}
	
	/**
	 * geef het selected ThemaAttribuut, of als er geen selectie is, de waarde null .
	 * 
	 * @return ThemaAttribuut
 	 */
	private ThemaAttribuut getSelectedAttribute() {
		// -1 means no row is selected.
		int row = this.attributeTable.getSelectedRow();
		if (row == -1) {
			return null;
		}
		
		TabelAttribute[] items = null;
		int[] indices = new int[1];
		indices[0] = row;
		// The table row is looked up through the table model, then matched back to a
		// `ThemaAttribuut` by its name cell.
		items = this.tableModel.getSelectedTabelAttributen(indices);
		if ((items == null) || (items.length == 0)) {
			return null;
		}
		if (items.length > 1) {
			return null;
		}
		
		TabelAttribute selectedAttribute = items[0];
		// The name in the table row is the key; this assumes names in `attributes` are unique,
		// which the add and update checks enforce ignoring case.
		String id = (String)selectedAttribute.getField(AttributenModel.NAME[0]);
		
		ThemaAttribuut a = null;
		for (int i = 0; i < this.attributes.size(); i++) {
			a = this.attributes.get(i); 
			// The comparison is case-sensitive and returns the first match; if no attribute
			// matches, the method returns null.
			if (a.getName().equals(id)) {
				return a;
			} 
		}	
		return null;		
	}		
	
	/**
	 * geef waar als de name niet wordt gebruikt in de attributelijst attributes.
	 * 
	 * @param attributes ArrayList<ThemaAttribuut>
	 * @param name String
	 * @return boolean
	 */
	private static boolean isNameUnused(final ArrayList<ThemaAttribuut> attributes, final String name) {
		// Case-insensitive linear search: `Length` counts as used when `LENGTH` is already in the
		// list.
		for (int i = 0; i < attributes.size(); i++) {
			ThemaAttribuut attr = attributes.get(i);
			if (name.equalsIgnoreCase(attr.getName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * geef de attribuutlijst. 
	 * 
	 * @return attributes ArrayList<ThemaAttribuut>
	 */
	public final ArrayList<ThemaAttribuut> getAttributen() {
		// Returns the live list, so changes made by the caller also change what this step shows
		// the next time the table is rebuilt.
		return this.attributes;
	}
	
	/**
	 * Update het regelpaneel.
	 */
	private void updateRulePanel() {
		// Old controls are removed first so switching modes never leaves controls from the
		// previous mode in the panel.
		this.formulaPanel.removeAll();
		
		if (this.ruleMode.equals(AttribuutStap.noRuleCommand)) {
			this.formulaPanel.add(this.typeCombo, HorizontalLayout.place(0));
		}
		else if (this.ruleMode.equals(AttribuutStap.valueListCommand)) {
			// In value-list mode the type combo stays, because the list's values need a type, and
			// the create-list button is added next to it.
			this.formulaPanel.add(this.typeCombo, HorizontalLayout.place(0));
			this.formulaPanel.add(this.createListButton, HorizontalLayout.place(2));
		}	
		else if (this.ruleMode.equals(AttribuutStap.formulaCommand)) {
			// In formula mode the type combo is left out; `saveAttribute` takes the type from the
			// chosen function instead.
			this.formulaPanel.add(this.formulaCombo, HorizontalLayout.place(2));
		}	
	
		// `revalidate` is needed after removing and adding children so the layout is worked out
		// again before repainting.
		this.formulaPanel.revalidate();
		this.formulaPanel.repaint();
	}
	
	/**
	 * laad het geselecteerde attribuut in de invoervelden.
	 */
	private void loadSelectedAttribute() {
		ThemaAttribuut attribute = this.getSelectedAttribute();
		// With no selection the text fields are cleared, but the rule radios and combos keep their
		// last state.
		if (attribute == null) {
			this.nameField.setText("");
			this.displayField.setText("");
			return;
		}
		
		this.nameField.setText(attribute.getName());
		this.displayField.setText(attribute.getUsername());
		
		String type = attribute.getType();
		Message.print("AttribuutStap", "Type = " + type);
		
		String expr = attribute.getExpression();	
		Message.print("AttribuutStap", "Expression = " + expr);
		
		AttributeValueList list = attribute.getAttributeValueList();
		Message.print("AttribuutStap", "Value list = " + list);
		
		// Any value list left from an earlier edit is dropped before the new selection's rule is
		// loaded.
		this.allowedValues = null;		
		// An expression selects formula mode even when the attribute also has a value list; only
		// attributes without an expression fall through to the list check.
		if (expr != null) {
			this.formulaRadio.setSelected(true);
			this.ruleMode = AttribuutStap.formulaCommand;
			// Selecting the matching combo index fires `itemStateChanged`, which updates
			// `selectedFormula`; if no entry matches, the combo and `selectedFormula` are left as
			// they were.
			for (int i = 0; i < this.formulaCombo.getItemCount(); i++) {
				ItemHolder itemHolder = this.formulaCombo.getItemAt(i);
				String item = (String)itemHolder.getObject();
				if (item.equals(expr)) {
					this.formulaCombo.setSelectedIndex(i);
				}
			}
		} else if (list != null) {
			this.valueListRadio.setSelected(true);
			this.ruleMode = AttribuutStap.valueListCommand;
			// Matching the type selects it in the combo, and the item listener keeps
			// `attributType` in step with it.
			for (int i = 0; i < this.typeCombo.getItemCount(); i++) {
				String item = (String)this.typeCombo.getItemAt(i);
				if (item.equals(type)) {
					this.typeCombo.setSelectedIndex(i);
				}
			}
			// The editor works on `list.copy()`, and the stored attribute keeps its own list until
			// the user saves.
			this.allowedValues = list.copy();
		} 
		else {
			this.noRuleRadio.setSelected(true);
			this.ruleMode = noRuleCommand;
			for (int i = 0; i < this.typeCombo.getItemCount(); i++) {
				String item = (String)this.typeCombo.getItemAt(i);
				if (item.equals(type)) {
					this.typeCombo.setSelectedIndex(i);
				}
			}		
		}
		// The rule panel is refreshed last so it matches the `ruleMode` just chosen.
		this.updateRulePanel();
	}	
	
	/**
	 * controleer of de knoppen beschikbaar zijn.
	 */
	private void updateButtonStates() {
		// Blank names turn off add: `"   "` trims to length 0, so the button is disabled.
		String name = this.nameField.getText();
		if ((name != null) && (name.trim().length() != 0)) {
			this.addButton.setEnabled(true);
		} 
		else {
			this.addButton.setEnabled(false);
		}

		// Remove, update and both move buttons depend only on whether a row is selected; boundary
		// moves are handled in `moveAttribute`.
		int row = this.attributeTable.getSelectedRow();
		if (row == -1) {
			this.removeButton.setEnabled(false);
			this.updateButton.setEnabled(false);
			this.moveUpButton.setEnabled(false);
			this.moveDownButton.setEnabled(false);
		} 
		else {
			this.removeButton.setEnabled(true);
			this.updateButton.setEnabled(true);
			this.moveUpButton.setEnabled(true);
			this.moveDownButton.setEnabled(true);
		}	
	}
	
	/**
	 * Vullen van de combo met formules.
	 */
	private void fillFormulaCombo() {
		// The three boolean flags are passed through unchanged; the same flags are used when
		// `saveAttribute` asks for a function's type.
		List<ItemHolder> list = AttributeFunctionManager.getSortedList(true, true, true);
		DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
		String NO_FORMULA = InventorySuiteClient.NO_FORMULA;
		// The placeholder is both the label and the value of entry 0, so `itemStateChanged` sets
		// `selectedFormula` to it when the user picks it.
		model.addElement(new ItemHolder(NO_FORMULA, NO_FORMULA));
		for (int i = 0; i < list.size(); i++) {
			ItemHolder item = list.get(i);
			model.addElement(item);
		}
		this.formulaCombo.setModel(model);
	}
	
	/**
	 * Voeg het attribuut toe of werk het geselecteerde attribuut bij, afhankelijk van de bron.
	 * 
	 * @param source Object
	 */
	private void saveAttribute(final Object source) {
		// An empty name quietly does nothing; every later check shows a warning and returns, so no
		// attribute is saved unless all checks pass.
		String name = this.nameField.getText();
		if ((name == null) || (name.length() == 0)) {
			return;
		}
		
		// Only the plain space character is caught here; other characters are checked by
		// `wrongCharacters2` further down.
		int index = name.indexOf(" ");
		if (index >= 0) {
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.space", 
				"Don't use a space in attribute name!");
			MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
			return;		
		}
		
		// Anything but the add button counts as an update, including Enter in the name field when
		// a row is selected.
		if (source != this.addButton) {
			// On update the selected attribute is skipped by identity, so it can keep its own name
			// or change its case; e.g. renaming `Width` to `WIDTH` passes, but renaming it to
			// another attribute's name fails.
			ThemaAttribuut unusedAttribute = getSelectedAttribute();
			boolean nameLegal = true;
			ArrayList<ThemaAttribuut> attributList = this.attributes;
			for (int i = 0; i < attributList.size(); i++) {
				ThemaAttribuut currentAttribute = attributList.get(i);
				if ((unusedAttribute != null) && 
					(unusedAttribute == currentAttribute)) {
					continue;
				}
				if (name.equalsIgnoreCase(currentAttribute.getName())) {
					nameLegal = false;
					break;
				}
			}
			if (!nameLegal) {
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.exists", 
					"The attribute exists!");
				MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
				return;
			}	
		} 
		else {		
			// On add the name must differ, ignoring case, from every existing attribute.
			boolean isUnique = isNameUnused(this.attributes, name);
			if (!isUnique) {
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.exists", 
					"The attribute exists!");
				MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
				return;
			}
		}

		// A non-null result lists the rejected characters, which are shown in brackets after the
		// warning.
		final String charactersNL = NameControls.wrongCharacters2(name); 
		if(charactersNL != null){
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.wrong.characters", 
				"Attribute contains wrong characters!");
		
			warningMessage = warningMessage + " ( " + charactersNL + " ) ";
			MessageDialog.showWarningDialog(getComponent(), warningMessage, titleWindow);
			
			return;
		}

		// The save stops with a warning when `isRequiredAttribute` returns false for the name.
		boolean isRequiredAttribute = InventorySuiteClient.isRequiredAttribute(name);
		if (!isRequiredAttribute) {
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.required", 
				"This attribute is a required attribute!");
			MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
			return;
		}
		
		// Controleer op de naam: bestand- of systeem. 
		// Deze zijn niet toegestaan.  
		boolean isNotUsedName = client.isNotUsedName(name);
		if (!isNotUsedName) {
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.not.used", 
				"This attribute is a not used attribute!");
			MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
			return;
		}
		
		// Names recognised as spatial attributes by `OrbitSQL` are refused.
		boolean isSpatialAttributen = OrbitSQL.isSpatialAttribute(name);
		if (isSpatialAttributen) {
			String titleWindow = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
			String warningMessage = Settings.getLanguage(
				"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.spatial", 
				"This attribute is a spatial attribute!");
			MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
			return;
		}
		
		// Formula mode needs a real function; the placeholder from `fillFormulaCombo` is rejected.
		if (this.formulaRadio.isSelected()) {
			if (this.selectedFormula.equals(InventorySuiteClient.NO_FORMULA)) {
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.formula", 
					"No formula selected!");
				MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
				return;
			}
		}
		
		// An empty display name falls back to the attribute name, so every saved attribute has
		// one.
		String desc = this.displayField.getText();	
		if ((desc == null) || (desc.length() == 0)) {
			desc = name;
		}
		
		// The three checks are separate `if` statements, but the button group lets only one radio
		// be selected, so exactly one of them builds the attribute.
		ThemaAttribuut attributen = null;
		if (this.noRuleRadio.isSelected()) {
			Message.print("AttribuutStap", "No rule is selected!");
			attributen = new ThemaAttribuut(
				name, desc, this.attributType, true, null, null, null, "add");
		}	
		if (this.valueListRadio.isSelected()) {
			Message.print("AttribuutStap", "ValueList is selected!");
			// In value-list mode the current `allowedValues` is stored, which may be null if the
			// dialog was never confirmed.
			attributen = new ThemaAttribuut(
				name, desc, this.attributType, true, null, this.allowedValues, null, "add");
		}
		if (this.formulaRadio.isSelected()) {
			Message.print("AttribuutStap", "Formula is selected!");
			// The type is taken from the chosen function, not from the type combo, so the combo's
			// value is ignored in formula mode.
			int type = AttributeFunctionManager.getAttributeTypeOfFunction(
					this.selectedFormula, true, true, true, 0);
			String dataType = InventorySuiteClient.getDataTypeAttribute(type);
			attributen = new ThemaAttribuut(
				name, desc, dataType, true, this.selectedFormula, null, null, "add");
		}
		
		// Add appends at the end of the list.
		if (source == this.addButton) {			
			addAttribute(attributen);
		} 
		else {
			// Update replaces the selected attribute at the same index, so its position in the
			// list is kept.
			if (attributen != null) {
				ThemaAttribuut aOud = this.getSelectedAttribute();
				if (aOud != null) {
					int i = this.attributes.indexOf(aOud);
					if (i >= 0) {
						Message.print("AttribuutStap", "Update attribute on location : " + i);
						this.attributes.set(i, attributen);
						refreshTable();
					}
				}
			}
		}
		
		// The fields and the pending value list are cleared after every successful save so the
		// next attribute starts fresh.
		this.nameField.setText("");
		this.displayField.setText("");
		this.allowedValues = null;
		this.updateButtonStates();
		this.nameField.requestFocus();
				
	}

	/**
	 * Verwerk gebeurtenissen van klikken op knoppen.
	 * 
	 * @param e ActionEvent
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		
		// The radio commands only switch which rule controls are shown; nothing is saved until add
		// or update is pressed.
		if (e.getActionCommand().equals(AttribuutStap.noRuleCommand)) {
			this.ruleMode = noRuleCommand;
			this.updateRulePanel();
			return;
		}
		
		if (e.getActionCommand().equals(AttribuutStap.valueListCommand)) {
			this.ruleMode = valueListCommand;
			this.updateRulePanel();
			return;
		}
		
		if (e.getActionCommand().equals(AttribuutStap.formulaCommand)) {
			this.ruleMode = formulaCommand;
			this.updateRulePanel();
			return;
		}
		
		// Add and update share one save routine, which uses the source to choose between appending
		// and replacing.
		if ((e.getSource() == this.addButton) || (e.getSource() == this.updateButton)) {
			saveAttribute(e.getSource());
			return;
		}
		
		if (e.getSource() == this.removeButton) {
			// Nothing happens when no row is selected or the row cannot be matched to an
			// attribute.
			ThemaAttribuut attr = this.getSelectedAttribute();
			if (attr == null) {
				return;
			}
			
			// Verkrijg de locatie, anders dan -1, van het ThemaAttribuut in de lijst.
			int location = this.attributes.indexOf(attr);
			// verwijder het ThemaAttribuut uit de lijst.
			this.attributes.remove(attr);
			// Bouw de tabelattributen opnieuw op uit de attribuutlijst.
			List<TabelAttribute> tabelAttributList = new ArrayList<TabelAttribute>();
			for (int i = 0; i < this.attributes.size(); i++) {
				ThemaAttribuut thematischAttribute = this.attributes.get(i);
				TabelAttribute tabelAttribute = toTabelAttribute(thematischAttribute);
				tabelAttributList.add(tabelAttribute);
			}
			this.tableModel.setTabelAttributenList(tabelAttributList);
			this.attributeTable.repaint();
			
			// The selection moves to the row now at the old index, or to the new last row.
			// Example: removing index 2 of 3 leaves 2 rows, so row 1 is selected.
			int size = tabelAttributList.size();
			if (size > 0) {
				if (location >= size) {
					location = size - 1;
				}
				// Selecteer een ander ThemaAttribuut.
				int[] indices = new int[1];
				indices[0] = location;
				this.attributeTable.setRowSelectionInterval(indices[0], indices[0]);
			}
			
			// Loads the newly selected attribute into the fields, or clears them when the list
			// became empty.
			this.loadSelectedAttribute();
			this.updateButtonStates();
			this.nameField.requestFocus();
			return;
		}
		
		// Both move buttons use the selected attribute; `moveAttribute` keeps it selected after
		// the swap.
		if (e.getSource() == this.moveUpButton) {
			ThemaAttribuut attribute = this.getSelectedAttribute();
			if (attribute == null) {
				return;
			}
			
			this.moveAttribute(attribute, true);
			
			return;
		}
		
		if (e.getSource() == this.moveDownButton) {
			ThemaAttribuut attribute = this.getSelectedAttribute();
			if (attribute == null) {
				return;
			}
			
			this.moveAttribute(attribute, false);
			
			return;
		}
		
		if (e.getSource() == this.createListButton) {
			
			// A value list is tied to an attribute name, so the dialog is refused until a name is
			// typed.
			String name = this.nameField.getText();	
			if ((name == null) || (name.length() == 0)) {
				String titleWindow = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
				String warningMessage = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.dialog.window.warning.attribute.no_attribute", 
					"Enter the name of an attribute.");
				MessageDialog.showWarningDialog(this.getComponent(), warningMessage, titleWindow);
				return;
			}
		
			// maak een attribuutdefinitie met het gekozen type en de huidige waardenlijst
			int type = InventorySuiteClient.getTypeAttribute(this.attributType);
			AttributeDefinition attributeDefintion = 
				new AttributeDefinition(name, null, type, null);  
			attributeDefintion.setAllowedValues(this.allowedValues);   
			this.valueListEditor.updateTable(attributeDefintion);
			
			// The dialog is created once, the first time it is needed, and reused afterwards; the
			// editor inside it is the same instance each time.
			if (this.valueListDialog == null) {
				JPanel panel = OrbitComponents.createPanel(new BorderLayout());
				panel.add(BorderLayout.CENTER, this.valueListEditor.getComponent());
				
				String title = Settings.getLanguage(
					"inventarisatie_suite.procedure.theme.new.step.attributes.button.valuelist.title", "Create ValueList");
				this.valueListDialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(), title, true);
				this.valueListDialog.getContentPane().add(panel);
				this.valueListDialog.setSize(new Dimension(220, 220));		
				this.valueListDialog.setLocationRelativeTo(client.getContainer());
				// Closing the window with its close control throws away the pending value list
				// through `frameClosed`.
				this.valueListDialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(final WindowEvent e) {
						frameClosed();
					}
				});			
			}
			this.valueListDialog.setVisible(true);
			
			return;
		}

	}
	
	/**
	 * Verwerk een frame gesloten gebeurtenis.
	 */
	protected final void frameClosed() {
		// Dropping the list here means a value-list attribute saved next gets no values unless the
		// dialog is confirmed again.
		this.allowedValues = null;
	}
	
	/**
	 * Neem het geselecteerde type of de geselecteerde formule over.
	 * 
	 * @param e ItemEvent
	 */                     	
	@Override
	public final void itemStateChanged(final ItemEvent e) {
		// A selection change fires a deselect and a select event; only the select event is used.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		if (e.getSource() == this.typeCombo) {
			// The raw item is the type string from `ATTRIBUTE_TYPES`.
			this.attributType = (String)e.getItem(); // Attribuuttype.
			return;
		}
		if (e.getSource() == this.formulaCombo) {
			// The combo's selected holder is read, and its stored object is the function name
			// compared against the placeholder in `saveAttribute`.
			ItemHolder item = (ItemHolder)this.formulaCombo.getSelectedItem();
			String selectedFormula = (String)item.getObject();
			this.selectedFormula = selectedFormula;
			return;
		}
	}
	
	/**
	 * Werk het attribuut bij.
	 * 
	 * @param attributeDefinition AttributeDefinition
	 */
	public final void updateAttribute(final AttributeDefinition attributeDefinition) {
		// Keeps the edited value list for the next save and hides the dialog; the dialog must
		// already have been created by the create-list button.
		this.allowedValues = attributeDefinition.getAllowedValues();
		this.valueListDialog.setVisible(false);
	}
	
	/**
	* Niet gebruikt.
	* 
	* @param e KeyEvent
	*/   	
	@Override	
	public final void keyPressed(final KeyEvent e) {
		
	}
	
	/**
	 * Verwerk toetsgebeurtenissen van het naamveld en de tabel.
	 * 
	 * @param e KeyEvent
	 */   	
	@Override	
	public final void keyReleased(final KeyEvent e) {
		// In the name field, Enter saves: as a new attribute when no row is selected, otherwise as
		// an update of the selected row.
		if (this.nameField == e.getSource()) {
			if (e.getKeyChar() == '\n') {
				ThemaAttribuut attribute = this.getSelectedAttribute();
				if (attribute == null) {
					this.saveAttribute(this.addButton);
				} 
				else {
					this.saveAttribute(this.updateButton);
				}
			}
			else {
				// Any other key re-checks the add button so it follows the typed text.
				this.updateButtonStates();
			}
		} 
		else if (this.attributeTable == e.getSource()) {
			// Key releases on the table, such as arrow navigation, load the newly selected row.
			this.loadSelectedAttribute();
			this.updateButtonStates();
		}
	}
	
	/**
	 * Niet gebruikt.
	 * 
	 * @param e KeyEvent
	 */   
	@Override
	public final void keyTyped(final KeyEvent e) {
		
	}
	
	/**
	 * Verwerk gebeurtenis tijdens het klikken op de tabel als deze is geselecteerd.
	 * 
	 * @param e MouseEvent
	 */
	@Override
	public final void mouseClicked(final MouseEvent e) {
		// A click on the table loads the clicked attribute into the fields and refreshes the
		// buttons.
		if (this.attributeTable == e.getSource()) {
			this.loadSelectedAttribute();
			this.updateButtonStates();
		}
	}

	/**
	 * Niet gebruikt.
	 * 
	 * @param e MouseEvent
	 */	
	@Override
	public final void mouseEntered(final MouseEvent e) {
		
	}
	
	/**
	 * Niet gebruikt.
	 * 
	 * @param e MouseEvent
	 */	
	@Override
	public final void mouseExited(final MouseEvent e) {

	}
	
	/**
	 * Niet gebruikt.
	 * 
	 * @param e MouseEvent
	 */
	@Override
	public final void mousePressed(final MouseEvent e) {

	}
	
	/**
	 * Niet gebruikt.
	 * 
	 * @param e MouseEvent
	 */
	@Override	
	public final void mouseReleased(final MouseEvent e) {

	}
	/**
	 * Klasse die tooltips genereert voor cellen in de tabel met attributen
	 * waarvan de tekst breder is dan de kolom.
	 */
	class AttributeCellRenderer extends DefaultTableCellRenderer {
		/**
		 * De omvattende stap.
		 */
		private AttribuutStap step;
		
		/**
		 * Construct het.
		 */
		AttributeCellRenderer() {
			// The default renderer setup is kept; this subclass only adds tooltip handling on top
			// of it.
			super();
			this.step = AttribuutStap.this;
		}
		
		/**
		 * Geef de geconfigureerde component voor de cel terug. 
		 * In dit geval: vul een tooltip in als de tekst langer is dan de breedte
		 * van de kolom.
		 * 
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean Of de cel is geselecteerd (waar) of niet (onwaar).
		 * @param hasFocus boolean Of de cel de focus heeft (waar) of niet (onwaar).
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			
			// The superclass configures a label with the cell text and colours; only its tooltip
			// is changed here.
			JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// De tekst van het label.
			String labelText = cell.getText();
			
			// Object om de afmetingen van een string te berekenen.
			FontRenderContext frc = new FontRenderContext(null, false, false);
			// Berekent de afmetingen van de tekst in het lettertype van de cel.
			Rectangle2D sb = cell.getFont().getStringBounds(labelText, frc);
			// Het getal van de tekstbreedte
			int lengthPix = (int)sb.getWidth();
			
			// De celbreedte.
			int columnWidth = table.getColumnModel().getColumn(column).getWidth() - 10;  

			// 10 pixels are taken off the column width as margin. Example: text 120 px wide in a
			// 125 px column is compared with 115, so the tooltip is set.
			if (lengthPix > columnWidth) {
				cell.setToolTipText(labelText);
			} 
			else {
				// The same renderer label is reused for every cell, so the tooltip must be cleared
				// explicitly or it would carry over from an earlier wide cell.
				cell.setToolTipText(null);
			}

			return cell;
		}
	}
}
