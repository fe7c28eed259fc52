/*
 * Builds the Swing editor for a dataset's attribute definitions and keeps its controls in step
 * with the owning EditorAttributes object. The constructor assembles every component once. It
 * always adds the Naming tab, and adds the Structure and Rules tabs only when the properties mode
 * is 2 or higher. The owner reads and writes field values through the getters and setters here. It
 * hears every button, combo box, checkbox and prefix/suffix field through the single listener
 * passed to addActionListener. Loss of focus on the prefix and suffix fields, and formula choices
 * in the searchable combo, are forwarded straight to the owner. The enabling methods clear and
 * disable controls to match the current selection, and disable set and attribute editing when a
 * join definition targets the selected attribute set.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.combobox.SearchableComboBox;
import com.torvibex.tool.ui.combobox.SearchableComboBoxListener;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as the SearchableComboBoxListener of formulaCombo, so formula choices arrive in
 * itemHolderStateChanged. It is also the FocusListener of the prefix and suffix fields, and
 * focusLost turns their edits into an action on the owner.
 */
final class EditorAttributesPanel implements SearchableComboBoxListener, FocusListener {

    /**
     * Owner of this panel: it receives forwarded focus events and formula changes, and its
     * structure editor's properties mode decides at construction whether the Structure and Rules
     * tabs exist.
     */
    private EditorAttributes editorAttributes;

    /**
     * Placeholder texts, localized through Settings.getLanguage with the given default and padded
     * with one space on each side; being static finals, they are read once when the class
     * initializes.
     */
    final static String noModelSelectedText = " " + Settings.getLanguage("datasetproperties.contents.model.naming.primary.noselect.combo", "-no model selected-") + " ";
    final static String noMaptipAttributeText = " " +Settings.getLanguage("datasetproperties.contents.model.naming.maptip.notavailable.combo", "-no maptip attribute-")+ " ";
    final static String noPrimaryAttributeText = " " + Settings.getLanguage("datasetproperties.contents.model.naming.primary.notavailable.combo", "-no primary attribute-")+ " ";

    static {
        String noAttributeSelectedText = " " + Settings.getLanguage("datasetproperties.contents.model.rules.attribute.noselect.combo", "-choose attribute-") + " ";
    }

    /**
     * Holds the tabs; it fills the center of mainPanel, and its size is fixed in the constructor
     * from getMaximumPreferredSize.
     */
    private OTabPanel tabPanel = OrbitComponents.createTabPanel();
    /**
     * Root component handed out by getComponent; created in the constructor rather than at its
     * declaration.
     */
    private JPanel mainPanel;

    /**
     * Its preferred size counts toward the tab size computed in getMaximumPreferredSize.
     */
    private JPanel contentPanel = OrbitComponents.createPanel(new BorderLayout());

    private JPanel buttonPanel = OrbitComponents.createPanel();
    private JButton saveButton = OrbitComponents.createButton();

    /* Tabs in the window : Naming tab, Structure tab and Rules tab.
       Here are the components needed in each tab */

    private JPanel namingPanel = OrbitComponents.createPanel(new VerticalLayout()); //Naming tab


    // NAMING and DISPLAY
    private JPanel namingFieldsPanel = OrbitComponents.createPanel(new TableLayout(2));

    /**
     * The internal name, user name and description get label/field pairs; their set methods enable
     * or disable each pair together.
     */
    private JLabel userNameLabel = OrbitComponents.createLabel();
    private JTextField userNameField = OrbitComponents.createTextField();
    private JLabel internalNameLabel = OrbitComponents.createLabel();
    private JTextField internalNameField = OrbitComponents.createTextField();
    private JLabel descriptionLabel = OrbitComponents.createLabel();
    private JTextField descriptionField = OrbitComponents.createTextField();

    /**
     * Placed in setButtonPanel, which is the last cell added to the naming table, so the button
     * appears below the three name rows.
     */
    private JButton setButton = OrbitComponents.createButton();
    private JPanel setButtonPanel = OrbitComponents.createPanel();

    //Panel with checkBoxes and textfields
    private JPanel hyperlinkPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
    /**
     * The constructor reassigns these three fields to newly created labelled checkboxes before
     * adding them to hyperlinkPanel, so the panel shows the replacements and listeners must be
     * attached after construction.
     */
    private JCheckBox urlCheckBox = OrbitComponents.createCheckBox();
    private JCheckBox imageUrlCheckBox = OrbitComponents.createCheckBox();
    private JCheckBox activateUrlCheckBox = OrbitComponents.createCheckBox();
    /**
     * Ten-column fields; both are focus-listened by this panel, so a typed value reaches the owner
     * on focus loss as well as on Enter.
     */
    private JTextField prefixField = OrbitComponents.createTextField(10);
    private JTextField suffixField = OrbitComponents.createTextField(10);
    /**
     * Created in the constructor; their enabled state follows urlCheckBox in enableSections and
     * setOptionsEnabled.
     */
    private JLabel prefixLabel, suffixLabel;

    private JPanel annotationsPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
    /**
     * Also replaced by labelled checkboxes in the constructor; the activate box is enabled only
     * while the first one is selected.
     */
    private JCheckBox annotationsCheckBox = OrbitComponents.createCheckBox();
    private JCheckBox annotationsActivateCheckBox = OrbitComponents.createCheckBox();

    private JPanel mappingPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
    /**
     * Replaced in the constructor like the other checkboxes; the activate box depends on the
     * image-identifier box being selected.
     */
    private JCheckBox mappingImageCheckBox = OrbitComponents.createCheckBox();
    private JCheckBox mappingImageActivateCheckBox = OrbitComponents.createCheckBox();

    //Combo box panel
    private JPanel primaryFieldPanel = OrbitComponents.createPanel(new TableLayout(1));
    /**
     * Both combos start with no items, and nothing in this class adds any, so their contents are
     * supplied through getPrimaryFieldCombo and getMaptipFieldCombo.
     */
    private JComboBox<ItemHolder> primaryFieldCombo = OrbitComponents.createComboBox(new ItemHolder[0]);

    private JPanel maptipFieldPanel = OrbitComponents.createPanel(new TableLayout(1));
    private JComboBox<ItemHolder> maptipFieldCombo = OrbitComponents.createComboBox(new ItemHolder[0]);


    //STRUCTURE
    private JPanel structurePanel = OrbitComponents.createPanel(new VerticalLayout()); //Structure tab
    /**
     * Holds the add/remove model button row above the type and coordinate table.
     */
    private JPanel modelsPanel = OrbitComponents.createPanel(new TableLayout(1));

    //Add/remove model buttons
    private JButton addModelButton = OrbitComponents.createButton();
    private JButton removeModelButton = OrbitComponents.createButton();

    private JPanel modelTypePanel = OrbitComponents.createPanel(new TableLayout(2));
    private JLabel modelTypeLabel = OrbitComponents.createLabel();
    /**
     * Filled in the constructor with Point, Line and Area; enabled only when both deleteEnabled
     * and coordinate are passed to setModelButtonsEnabled.
     */
    private JComboBox<String> modelTypeCombo = OrbitComponents.createComboBox(new String[0]);

    private JLabel coordinateLabel = OrbitComponents.createLabel();
    /**
     * Filled in the constructor with 2D, 2D M, 3D and 3D M.
     */
    private JComboBox<String> coordinateCombo = OrbitComponents.createComboBox(new String[0]);


    /**
     * Three-column table holding the add and remove attribute-set buttons.
     */
    private JPanel attributeSetsPanel = OrbitComponents.createPanel(new TableLayout(3));
    private JButton addSetButton = OrbitComponents.createButton();
    private JButton removeSetButton = OrbitComponents.createButton();

    private JPanel attributesPanel = OrbitComponents.createPanel(new TableLayout( 1));
    private JPanel attributeFieldsPanel = OrbitComponents.createPanel(new TableLayout(2));
    private JLabel attributeNameLabel = OrbitComponents.createLabel();
    /**
     * Twelve columns wide; cleared whenever attribute deletion is disabled, and the only component
     * given the key listener from addKeyListener.
     */
    private JTextField attributeNameField = OrbitComponents.createTextField(12);
    private JLabel attributeTypeLabel = OrbitComponents.createLabel();
    /**
     * Filled with the eight datatype names in the constructor; locked for attributes that carry an
     * expression.
     */
    private JComboBox<String> attributeTypeCombo = OrbitComponents.createComboBox(new String[0]);

    private JPanel attributeButtonsPanel = OrbitComponents.createPanel();
    private JButton addAttributeButton = OrbitComponents.createButton();
    private JButton removeAttributeButton = OrbitComponents.createButton();
    private JButton updateAttributeButton = OrbitComponents.createButton();
    private JButton moveUpButton = OrbitComponents.createButton();
    private JButton moveDownButton = OrbitComponents.createButton();

    // RULES PANEL
    private JPanel rulesPanel =  OrbitComponents.createPanel(new VerticalLayout());
    /**
     * Its children are rebuilt by setRuleEditor, so anything added here outside that method
     * disappears on the next call.
     */
    private JPanel attributeRulesPanel =  OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
    private JPanel attributeRuleFieldsPanel = OrbitComponents.createPanel(new TableLayout(2));
    private JLabel ruleNameLabel = OrbitComponents.createLabel();
    private JLabel ruleLabel = OrbitComponents.createLabel();
    /**
     * Item order is fixed in the constructor: the no-rule label, then Formula, then Valuelist,
     * which matches the codes 1 and 2 that setRuleEditor takes.
     */
    private JComboBox<String> ruleCombo = OrbitComponents.createComboBox(new String[0]);
    /**
     * Built at the end of the constructor with this panel as its listener; setRuleEditor shows it
     * for code 1.
     */
    private SearchableComboBox formulaCombo;
    /**
     * Value-list editor bound to the owner; setRuleEditor shows it for code 2.
     */
    private ValueList valueList;

    private JPanel attributeSetRulesPanel = OrbitComponents.createPanel();
    /**
     * Enabled and disabled together with ruleCombo in setRuleControlsEnabled.
     */
    private JCheckBox oneRowCheckBox = OrbitComponents.createCheckBox();

    /**
     * Order matters: all panels are filled before getMaximumPreferredSize measures them, and items
     * are added to the combos before addActionListener can run, so a combo's automatic first
     * selection reaches no outside listener.
     */
    EditorAttributesPanel(EditorAttributes editorAttributes){

        this.editorAttributes = editorAttributes;


        mainPanel = OrbitComponents.createPanel();

        // The value list needs the owner, so it is created once editorAttributes is stored.
        valueList = new ValueList(editorAttributes);

        namingFieldsPanel.setBounds(new Rectangle(54, 42, 10 ,10));

        internalNameLabel.setText(Settings.getLanguage("datasetproperties.contents.model.attributenaming.internalname.label", "Name :")+ " ");
        userNameLabel.setText(Settings.getLanguage("datasetproperties.contents.model.attributenaming.name.label","User Name :") + " ");
        descriptionLabel.setText(Settings.getLanguage("datasetproperties.contents.model.attributenaming.description.label", "Description :") + " ");

        // Labels get 97 pixels and fields 120, so the three name rows line up in the two-column
        // table.
        Components.setPreferredWidth(internalNameLabel, 97);
        Components.setPreferredWidth(internalNameField, 120);

        Components.setPreferredWidth(descriptionLabel, 97);
        Components.setPreferredWidth(descriptionField,120);

        Components.setPreferredWidth(userNameLabel,97);
        Components.setPreferredWidth(userNameField,120);


        // Added as label, field pairs to match the two columns given to TableLayout.
        namingFieldsPanel.add(internalNameLabel);
        namingFieldsPanel.add(internalNameField);
        namingFieldsPanel.add(userNameLabel);
        namingFieldsPanel.add(userNameField);
        namingFieldsPanel.add(descriptionLabel);
        namingFieldsPanel.add(descriptionField);
        namingFieldsPanel.add(setButtonPanel);

        setButton.setText(Settings.getLanguage("datasetproperties.contents.model.set.button", "Set"));

        // Replaces the checkbox created at the field declaration with one carrying its localized
        // text.
        urlCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.hyperlink.box", "The attribute contains URL."));
        imageUrlCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.hyperlink.image.box", "The attribute is an Image URL."));
        activateUrlCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.hyperlink.activate.box", "Activate URL at selection."));

        hyperlinkPanel.add(urlCheckBox);
        hyperlinkPanel.add(imageUrlCheckBox);
        hyperlinkPanel.add(activateUrlCheckBox);

        // Registering focus listeners here forwards an edit when the user tabs or clicks away; the
        // action listener added later fires only on Enter.
        prefixField.addFocusListener(this);
        suffixField.addFocusListener(this);
        prefixLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.contents.model.prefix", "Prefix")+" : ");
        suffixLabel = OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.contents.model.suffix", "Suffix")+" : ");
        // createLabeledPanel puts each label and its field side by side in one row.
        hyperlinkPanel.add(createLabeledPanel(prefixLabel, prefixField));
        hyperlinkPanel.add(createLabeledPanel(suffixLabel, suffixField));

        hyperlinkPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.hyperlink.title", "Hyperlink")));

        annotationsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.annotations.box", "The attribute contains annotations."));
        annotationsActivateCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.annotations.activate.box", "Activate annotations at selection."));

        annotationsPanel.add(annotationsCheckBox);
        annotationsPanel.add(annotationsActivateCheckBox);

        annotationsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.annotations.title", "Annotations")));

        mappingImageCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.mapping_image.box", "Attribute contains image identifier"));
        mappingImageActivateCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.contents.model.mapping_image.activate.box", "Open image at selection"));

        mappingPanel.add(mappingImageCheckBox);
        mappingPanel.add(mappingImageActivateCheckBox);

        mappingPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.mapping.title", "Mapping Resource")));

        primaryFieldPanel.setBounds(new Rectangle(126, 159, 10, 10));
        primaryFieldPanel.add(primaryFieldCombo);

        primaryFieldPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.primaryfield.title","Primary Field")));

        maptipFieldPanel.setBounds(new Rectangle(126, 159, 10, 10));
        maptipFieldPanel.add(maptipFieldCombo);

        maptipFieldPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.maptipfield.title","MapTip Field")));

        // Right alignment keeps the Set button under the field column.
        setButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        setButtonPanel.add(setButton);

        saveButton.setText(Settings.getLanguage("datasetproperties.contents.model.save.button", "Save"));
        saveButton.setHorizontalAlignment(SwingConstants.RIGHT);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(saveButton);

        // The add order sets the top-to-bottom order of the sections in the Naming tab.
        namingPanel.add(namingFieldsPanel, VerticalLayout.place(0, true));
        namingPanel.add(hyperlinkPanel, VerticalLayout.place(2, true));
        namingPanel.add(annotationsPanel, VerticalLayout.place(2, true));
        namingPanel.add(mappingPanel, VerticalLayout.place(2, true));
        namingPanel.add(primaryFieldPanel, VerticalLayout.place(2, true));
        namingPanel.add(maptipFieldPanel, VerticalLayout.place(2, true));


        // The Structure tab stacks models, attribute sets and attributes in that order.
        structurePanel.add(modelsPanel, VerticalLayout.place(0, true));
        structurePanel.add(attributeSetsPanel, VerticalLayout.place(5, true));
        structurePanel.add(attributesPanel, VerticalLayout.place(5, true));

        modelTypeLabel.setText(Settings.getLanguage("datasetproperties.contents.model.structure.model.type.label", "Type :"));
        coordinateLabel.setText(Settings.getLanguage("datasetproperties.contents.model.structure.model.coordinate.label","Coordinate :"));

        modelTypePanel.add(modelTypeLabel);
        modelTypePanel.add(modelTypeCombo);
        modelTypePanel.add(coordinateLabel);
        modelTypePanel.add(coordinateCombo);


        //Add and remove model buttons
        addModelButton.setIcon(Resources.getImageIcon("rows_add.gif"));
        // The model, attribute-set and attribute add/remove buttons share the same icons and
        // tooltip keys, so the owner tells them apart by event source.
        addModelButton.setToolTipText(Settings.getLanguage(
                "datasetproperties.legend.classification.add.tooltip",
                "Add a record to the list"));

        removeModelButton.setIcon(Resources.getImageIcon("rows_remove.gif"));
        removeModelButton.setToolTipText(Settings.getLanguage(
                "datasetproperties.legend.classification.remove.tooltip",
                "Remove a record from the list"));

        // Three-column row holding the two model buttons.
        JPanel buttonRow = OrbitComponents.createPanel(new TableLayout(3));
        buttonRow.add(addModelButton);
        buttonRow.add(removeModelButton);

        //Add buttons and combos to the panel
        modelsPanel.add(buttonRow);
        // The row goes above the type and coordinate table.
        modelsPanel.add(modelTypePanel);

        //Add and remove attribute set buttons
        addSetButton.setIcon(Resources.getImageIcon("rows_add.gif"));
        addSetButton.setToolTipText(Settings.getLanguage(
                "datasetproperties.legend.classification.add.tooltip",
                "Add a record to the list"));

        removeSetButton.setIcon(Resources.getImageIcon("rows_remove.gif"));
        removeSetButton.setToolTipText(Settings.getLanguage(
                "datasetproperties.legend.classification.remove.tooltip",
                "Remove a record from the list"));

        //Add buttons to the panel
        attributeSetsPanel.add(addSetButton);
        attributeSetsPanel.add(removeSetButton);

        // Two-column table pairing each label with its field.
        attributeFieldsPanel.add(attributeNameLabel);
        attributeFieldsPanel.add(attributeNameField);
        attributeFieldsPanel.add(attributeTypeLabel);
        attributeFieldsPanel.add(attributeTypeCombo);

        // The five attribute buttons share one row; the enabling code switches update, move up and
        // move down with deleteEnabled.
        attributeButtonsPanel.add(addAttributeButton);
        attributeButtonsPanel.add(removeAttributeButton);
        attributeButtonsPanel.add(updateAttributeButton);
        attributeButtonsPanel.add(moveUpButton);
        attributeButtonsPanel.add(moveDownButton);

        attributesPanel.add(attributeFieldsPanel);
        attributesPanel.add(attributeButtonsPanel);


        attributeNameLabel.setText(Settings.getLanguage("datasetproperties.contents.attribute.name.label", "Attribute Name")+" :");
        attributeTypeLabel.setText(Settings.getLanguage("datasetproperties.contents.attribute.type.label", "Attribute Datatype")+" :");

        attributeTypeCombo.setBounds(new java.awt.Rectangle(131, 52, 130, 25));

        addAttributeButton.setIcon(Resources.getImageIcon("rows_add.gif"));
        addAttributeButton.setToolTipText(Settings.getLanguage("datasetproperties.legend.classification.add.tooltip","Add a record to the list"));

        removeAttributeButton.setIcon(Resources.getImageIcon("rows_remove.gif"));
        removeAttributeButton.setToolTipText(Settings.getLanguage("datasetproperties.legend.classification.remove.tooltip", "Remove a record from the list"));

        // The update button uses the icon models_close_one.gif and its own set tooltip key.
        updateAttributeButton.setIcon(Resources.getImageIcon("models_close_one.gif"));
        updateAttributeButton.setToolTipText(Settings.getLanguage("datasetproperties.legend.classification.set.tooltip", "Update a record in the list"));

        moveUpButton.setIcon(Resources.getImageIcon("rows_move_up.gif"));
        moveUpButton.setToolTipText(Settings.getLanguage("datasetproperties.legend.classification.up.tooltip","Move a record up in the list"));

        moveDownButton.setIcon(Resources.getImageIcon("rows_move_down.gif"));
        moveDownButton.setToolTipText(Settings.getLanguage("datasetproperties.legend.classification.down.tooltip", "Move a record down in the list"));

        // The first row pairs a fixed Name label with ruleNameLabel, whose text is set by the
        // owner through getRuleNameLabel.
        attributeRuleFieldsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.contents.model.rules.name.label","Name :")));
        attributeRuleFieldsPanel.add(ruleNameLabel);

        attributeRuleFieldsPanel.add(ruleLabel);
        attributeRuleFieldsPanel.add(ruleCombo);


        ruleLabel.setText(Settings.getLanguage("datasetproperties.contents.model.rules.attribute.rule.label","Rule :"));


        // The initial rules panel shows only the name/rule row, the same layout setRuleEditor
        // builds for any code other than 1 or 2.
        attributeRulesPanel.add(attributeRuleFieldsPanel, VerticalLayout.place(0));

        oneRowCheckBox.setText(Settings.getLanguage("datasetproperties.contents.model.rules.attributeset.onerow.checkbox","One Row Required at all times"));
        attributeSetRulesPanel.add(oneRowCheckBox);

        rulesPanel.add(attributeRulesPanel, VerticalLayout.place(0, true));
        rulesPanel.add(attributeSetRulesPanel, VerticalLayout.place(5, true));

        attributesPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.attribute.title","Attributes in Attribute Set")));
        attributeRulesPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.rules.attribute.title", "Attribute Rules")));
        attributeSetRulesPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.rules.attributeset.title","Attribute Set Rules")));
        attributeSetsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.structure.set.title","Attribute Sets in Model")));
        namingFieldsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.attributenaming.title", "Naming")));
        modelsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("datasetproperties.contents.model.structure.model.title","Models in Dataset")));


        // The tab panel is the only child of mainPanel and fills it.
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(tabPanel, BorderLayout.CENTER);

        //fill the comboboxes with models and geometries and datatypes


        JComboBox box = modelTypeCombo;
        // Model geometry choices, read back by the owner through getModelTypeCombo.
        box.addItem("Point");
        box.addItem("Line");
        box.addItem("Area");


        JComboBox coordinateBox = coordinateCombo;
        // Coordinate dimension choices.
        coordinateBox.addItem("2D");
        coordinateBox.addItem("2D M");
        coordinateBox.addItem("3D");
        coordinateBox.addItem("3D M");

        JComboBox attributeTypeBox = attributeTypeCombo;
        // Datatype names in a fixed order, from STRING through FLOAT8.
        attributeTypeBox.addItem("STRING");
        attributeTypeBox.addItem("BOOLEAN");
        attributeTypeBox.addItem("INT1");
        attributeTypeBox.addItem("INT2");
        attributeTypeBox.addItem("INT4");
        attributeTypeBox.addItem("INT8");
        attributeTypeBox.addItem("FLOAT4");
        attributeTypeBox.addItem("FLOAT8");

        JComboBox ruleBox = ruleCombo;
        // The no-rule label comes first, so a fresh combo selects index 0 and setRuleEditor stays
        // on code 0.
        ruleBox.addItem(noRuleLabel());
        ruleBox.addItem("Formula");
        ruleBox.addItem("Valuelist");


        // Created after the static texts and before the tab sizing; the boolean and width
        // arguments go to SearchableComboBox unchanged.
        formulaCombo = new SearchableComboBox(this, true, 240);
        String str = Settings.getLanguage("datasetproperties.contents.model.rules.combobox.formula.tooltip", "Select the formula for the attribute");
        formulaCombo.setToolTipText(str);
        str = Settings.getLanguage("datasetproperties.contents.model.rules.combobox.formula.text", " - Search formulas - ");
        formulaCombo.setSearchText(str);
        // The formula choices come from AttributeFunctionManager once at construction; later
        // changes to that list are not picked up here.
        List holders = AttributeFunctionManager.getSortedList(true, true, true);
        formulaCombo.setHolders(holders);

        // Measured after every panel is filled, with 40 pixels added in each direction; if the
        // largest preferred sizes are 300 wide and 500 high, the tab panel becomes 340 by 540.
        Dimension d = getMaximumPreferredSize(40, 40);

        tabPanel.setSize(d);
        tabPanel.setPreferredSize(d);

        tabPanel.addTab(Settings.getLanguage("datasetproperties.contents.namingtab.name", "Naming"), namingPanel);
        // The mode comes from the owner's structure editor. Below 2 only the Naming tab is added,
        // although structurePanel and rulesPanel are still built and updated by the other methods.
        int modus = editorAttributes.getStructureEditor().getProperties().getPropertiesModus().getModus();
        if(modus >= 2) {
            tabPanel.addTab(Settings.getLanguage("datasetproperties.contents.structuretab.name", "Structure"), structurePanel);
            tabPanel.addTab(Settings.getLanguage("datasetproperties.contents.rulestab.name", "Rules"), rulesPanel);
        }
    }

    /**
     * Returns the root panel that the caller places in its window.
     */
    public final JPanel getComponent(){
        return mainPanel;
    }

    /**
     * Horizontal panel holding a label followed by its component.
     */
    private static JComponent createLabeledPanel(JLabel label, JComponent component) {
        JPanel p = OrbitComponents.createPanel(new HorizontalLayout());
        p.add(label);
        p.add(component);
        return p;
    }

    /**
     * Switches tab contents by panel visibility, not by removing tabs. All six queries run before
     * any setVisible, so an exception from them leaves the three panels as they were. For example,
     * a remote vector dataset keeps Naming visible and hides Structure and Rules.
     */
    public final void updateTheTabs(I_DataSet resource){
        //decide which tabs have to be visible
        try {
            boolean pointCloud = ResourceUtils.isPointCloudDataSet(resource);
            boolean tinDem = ResourceUtils.isTinDemDataSet(resource);
            boolean image = ResourceUtils.isImageDataSet(resource);
            // canApplyChanges is stored under this name; when it is false, Structure and Rules are
            // hidden.
            boolean retrievalAllowed = ResourceUtils.canApplyChanges(resource);
            boolean remoteResource = ResourceUtils.isRemoteResource(resource);
            boolean dynamic = ResourceUtils.hasDynamicReading(resource);
            /*switch tabs on or off*/
            if(pointCloud || tinDem || image){
                namingPanel.setVisible(false);
            }
            else{
                namingPanel.setVisible(true);
            }

            // Structure needs a local, static, writable vector dataset: remote, dynamic-reading or
            // non-writable resources hide it.
            if(pointCloud || tinDem || image || remoteResource || dynamic || !retrievalAllowed){
                structurePanel.setVisible(false);
            }
            else{
                structurePanel.setVisible(true);
            }

            // Rules follow Structure except that dynamic reading alone does not hide them.
            if(pointCloud || tinDem || image || remoteResource || !retrievalAllowed){
                rulesPanel.setVisible(false);
            }
            else{
                rulesPanel.setVisible(true);
            }
        }
        catch(Exception e){
            // Failures are logged and not rethrown, so callers never see them.
            Message.printError("EditorAttributesPanel", e, "Error while update tabs");
        }
    }

    public final void showNamingPanel(){
        // The Structure and Rules tabs are added only when the mode is 2 or higher, so only the
        // Naming tab is always present to select.
        tabPanel.setSelectedComponent(namingPanel);
    }

    public final void showStructurePanel(){
        tabPanel.setSelectedComponent(structurePanel);
    }

    public final void showRulesPanel(){
        tabPanel.setSelectedComponent(rulesPanel);
    }

    public final void addActionListener(ActionListener actionListener) {
        // One listener receives events from every control, and the getters below let it tell
        // sources apart. Each call adds the listener again and Swing keeps duplicates, so calling
        // this twice delivers every event twice.
        primaryFieldCombo.addActionListener(actionListener);
        maptipFieldCombo.addActionListener(actionListener);
        setButton.addActionListener(actionListener);

        saveButton.addActionListener(actionListener);

        ruleCombo.addActionListener(actionListener);

        modelTypeCombo.addActionListener(actionListener);
        coordinateCombo.addActionListener(actionListener);

        addModelButton.addActionListener(actionListener);
        removeModelButton.addActionListener(actionListener);

        addSetButton.addActionListener(actionListener);
        removeSetButton.addActionListener(actionListener);

        addAttributeButton.addActionListener(actionListener);
        removeAttributeButton.addActionListener(actionListener);
        updateAttributeButton.addActionListener(actionListener);
        moveUpButton.addActionListener(actionListener);
        moveDownButton.addActionListener(actionListener);

        urlCheckBox.addActionListener(actionListener);
        imageUrlCheckBox.addActionListener(actionListener);
        activateUrlCheckBox.addActionListener(actionListener);

        // On JTextField the action fires on Enter; focus loss on these fields is routed through
        // focusLost instead.
        prefixField.addActionListener(actionListener);
        suffixField.addActionListener(actionListener);

        annotationsCheckBox.addActionListener(actionListener);
        annotationsActivateCheckBox.addActionListener(actionListener);

        mappingImageCheckBox.addActionListener(actionListener);
        mappingImageActivateCheckBox.addActionListener(actionListener);

        oneRowCheckBox.addActionListener(actionListener);
    }

    public final void addKeyListener(KeyListener keyListener) {
        // Only the attribute name field gets key events.
        attributeNameField.addKeyListener(keyListener);
   }

    /**
     * Show the editor of the given rule (1 formula, 2 value list, otherwise none)
     * @param s
     */
    final void setRuleEditor(int s){
        // Rebuilds the rules panel from scratch, always starting with the name/rule row. For
        // example, s = 1 adds the formula combo below it, s = 2 adds the value list stretched to
        // fill, and 0, used by setRuleControlsEnabled, leaves only the row.
        attributeRulesPanel.removeAll();


        if(s == 1){
            attributeRulesPanel.add(attributeRuleFieldsPanel, VerticalLayout.place(0));
            attributeRulesPanel.add(formulaCombo.getComponent(), VerticalLayout.place(5));
        }
        else if(s == 2){
            attributeRulesPanel.add(attributeRuleFieldsPanel, VerticalLayout.place(0));
            attributeRulesPanel.add(valueList.getComponent(),VerticalLayout.place(5, true));

        }
        else{
            attributeRulesPanel.add(attributeRuleFieldsPanel, VerticalLayout.place(0));
        }

        // Called so that the changed children appear at once.
        attributeRulesPanel.repaint();
        attributeRulesPanel.updateUI();
    }



    /**
     * Return the string of the internal name field
     * @return
     */
    final String getInternalName(){
        // Returns the field text as typed, with no trimming; an empty field gives an empty string.
        return internalNameField.getText();
    }

    /**
     * Set the internal name (or delete it) and the enables
     * of some field (true enable the component, false
     * disable the component and its label)
     * @param internalName
     * @param enabled
     */
    final void setInternalName(String internalName, boolean enabled){
        // Label and field are enabled together, and null is stored as empty text so the field is
        // cleared.
        internalNameLabel.setEnabled(enabled);
        internalNameField.setEnabled(enabled);
        if(internalName == null){
            internalName = "";
        }
        internalNameField.setText(internalName);
    }

    /**
     * Return the string of the user name field
     * @return
     */
    final String getUserName(){
        return userNameField.getText();
    }

    /**
     * Set the user name (or delete it) and the enables
     * of some field (true enable the component, false
     * disable the component and its label)
     * @param userName
     * @param enabled
     */
    final void setUserName(String userName, boolean enabled){
        // Same pattern as setInternalName: the enable flag covers label and field, and null clears
        // the field.
        userNameLabel.setEnabled(enabled);
        userNameField.setEnabled(enabled);
        if(userName == null) {
            userName = "";
        }
        userNameField.setText(userName);
    }

    /**
     * Return the string of the description field
     * @return
     */
    final String getDescription(){
        return descriptionField.getText();
    }

    /**
     * Set the description (or delete it) and the enables
     * of some field (true enable the component, false
     * disable the component and its label)
     * @param description
     * @param enabled
     */
    final void setDescription(String description, boolean enabled){
        // Same pattern for the description pair.
        descriptionLabel.setEnabled(enabled);
        descriptionField.setEnabled(enabled);
        if(description == null) {
            description = "";
        }
        descriptionField.setText(description);
    }

    /**
     * Reset the sections and buttons of all tabs
     */
    final void resetFields(){
        // Disables every naming section, which also clears its values, and disables all buttons.
        // Null model and set skip the join checks, deleteEnabled false empties the attribute name
        // field, and the rule editor returns to code 0.
        setSectionsEnabled(false, false, false, false);
        setModelButtonsEnabled(false, false, false);
        setAttributeSetButtonsEnabled(null, null, false, false);
        setAttributeButtonsEnabled(null, null, null, false, false);
        setRuleControlsEnabled(false);
    }

    /**
     * Set the sections of the naming tab
     * The disabled sections of components are suppressed
     * and the field in the component too.
     * @param naming
     * @param hyperlink
     * @param annotations
     * @param mapping
     */
    final void setSectionsEnabled(boolean naming, boolean hyperlink, boolean annotations, boolean mapping){
        // Enabling runs first and clearing second. The primary and maptip panels follow the naming
        // flag, but their combo selections are not cleared here.
        enableSections(naming, hyperlink, annotations, mapping);
        if(!naming) {
            // Clearing the three name fields does not fire action events, so the owner is not
            // notified.
            internalNameField.setText("");
            userNameField.setText("");
            descriptionField.setText("");
        }
        if(!hyperlink) {
            // Deselecting programmatically fires no action events, so the owner's stored hyperlink
            // options are left as they were.
            urlCheckBox.setSelected(false);
            imageUrlCheckBox.setSelected(false);
            activateUrlCheckBox.setSelected(false);
            prefixField.setText("");
            suffixField.setText("");
        }
        if(!annotations) {
            annotationsCheckBox.setSelected(false);
            annotationsActivateCheckBox.setSelected(false);
        }
        if(!mapping) {
            mappingImageCheckBox.setSelected(false);
            mappingImageActivateCheckBox.setSelected(false);
        }
    }

    /**
     * Call "setEnabled" methods for all components
     * @param naming
     * @param hyperlink
     * @param annotations
     * @param mapping
     */
    private void enableSections(boolean naming, boolean hyperlink, boolean annotations, boolean mapping){
        // The naming flag also covers the primary and maptip field panels.
        Components.setEnabled(namingFieldsPanel, naming);
        Components.setEnabled(primaryFieldPanel, naming);
        Components.setEnabled(maptipFieldPanel, naming);

        Components.setEnabled(hyperlinkPanel, hyperlink);
        Components.setEnabled(annotationsPanel, annotations);
        Components.setEnabled(mappingPanel, mapping);

        // Runs after the panel-wide call, so these finer settings are the ones left. With
        // hyperlink true and URL unchecked, the URL box stays enabled while image URL, activate,
        // prefix and suffix are disabled.
        if(hyperlink) {
            boolean url = urlCheckBox.isSelected();
            imageUrlCheckBox.setEnabled(url);
            activateUrlCheckBox.setEnabled(url);
            prefixLabel.setEnabled(url);
            suffixLabel.setEnabled(url);
            prefixField.setEnabled(url);
            suffixField.setEnabled(url);
        }
        if(annotations) {
            // The activate box is usable only while the annotations box is selected.
            boolean check = annotationsCheckBox.isSelected();
            annotationsActivateCheckBox.setEnabled(check);
        }
        if(mapping) {
            // Same dependency for the mapping image pair.
            boolean mapIm = mappingImageCheckBox.isSelected();
            mappingImageActivateCheckBox.setEnabled(mapIm);
        }
    }
    /**
     * Set components enabled
     * Then, focus on the three checkboxes when alone (that is to say, ensable = true)
     * @param urlOption
     * @param annotationOption
     * @param mappingOption
     */
    final void setOptionsEnabled(boolean urlOption, boolean annotationOption, boolean mappingOption){
        // Unlike enableSections, the primary and maptip panels are always enabled and the name
        // fields are left alone. Nothing is cleared, so stored selections survive disabling.
        Components.setEnabled(primaryFieldPanel,true);
        Components.setEnabled(maptipFieldPanel,true);

        Components.setEnabled(hyperlinkPanel, urlOption);
        Components.setEnabled(annotationsPanel, annotationOption);
        Components.setEnabled(mappingPanel,mappingOption);

        // Same master and dependent rule as in enableSections, so both methods leave the same
        // sub-states for the same checkbox selections.
        if(urlOption) {
            boolean url = urlCheckBox.isSelected();
            imageUrlCheckBox.setEnabled(url);
            activateUrlCheckBox.setEnabled(url);
            prefixLabel.setEnabled(url);
            suffixLabel.setEnabled(url);
            prefixField.setEnabled(url);
            suffixField.setEnabled(url);
        }
        if(annotationOption) {
            boolean check = annotationsCheckBox.isSelected();
            annotationsActivateCheckBox.setEnabled(check);
        }
        if(mappingOption) {
            boolean mapIm = mappingImageCheckBox.isSelected();
            mappingImageActivateCheckBox.setEnabled(mapIm);
        }
    }

    /**
     * Set the model buttons enabled.
     * Then enable the type combo. boxe if deleteEnabled and coordinate are true
     * @param addEnabled
     * @param deleteEnabled
     * @param coordinate
     */
    final void setModelButtonsEnabled(boolean addEnabled, boolean deleteEnabled, boolean coordinate) {
        // With (true, true, false), both buttons and the coordinate, primary and maptip combos are
        // enabled while the type combo stays disabled.
        addModelButton.setEnabled(addEnabled);
        removeModelButton.setEnabled(deleteEnabled);
        modelTypeCombo.setEnabled(deleteEnabled && coordinate);
        coordinateCombo.setEnabled(deleteEnabled);
        primaryFieldCombo.setEnabled(deleteEnabled);
        maptipFieldCombo.setEnabled(deleteEnabled);
        // Also resets the rule editor to code 0 and sets ruleCombo and oneRowCheckBox to
        // deleteEnabled.
        setRuleControlsEnabled(deleteEnabled);
    }

    /**
     * Set the attribute set buttons enabled
     * @param model
     * @param set
     * @param addEnabled
     * @param deleteEnabled
     */
    final void setAttributeSetButtonsEnabled(ModelDefinition model, AttributeSetDefinition set, boolean addEnabled, boolean deleteEnabled) {
        // Deactivate delete option if a join definition exists with this set of attributes.
        if (model != null && set != null) {
            // Checks every join of the model; each join whose target attribute set id matches the
            // selected set forces deleteEnabled off and logs a message, so several matching joins
            // log several times.
            JoinDefinition definition;
            for (int i = 0; i < model.getJoinDefinitionCount(); i++) {
                definition = model.getJoinDefinition(i);
                if (definition.getTargetAttributeSetId() == set.getId()) {
                    //Attribute set cannot be removed
                    Message.print("EditorAttributesPanel",
                            "Remove button disabled because of existance of a join definition.");
                    deleteEnabled = false;
                }
            }
        }

        // Adding a set is never blocked by joins, only removing one.
        addSetButton.setEnabled(addEnabled);
        removeSetButton.setEnabled(deleteEnabled);
    }

    /**
     * set the attribute buttons enabled
     * @param model
     * @param set
     * @param attribute
     * @param addEnabled
     * @param deleteEnabled
     */
    final void setAttributeButtonsEnabled(ModelDefinition model, AttributeSetDefinition set, AttributeDefinition attribute, boolean addEnabled, boolean deleteEnabled)   {
        // Same join scan as for sets, but a match blocks both adding and deleting attributes of
        // that set.
        if (model != null && set != null){
            JoinDefinition definition;
            for(int i = 0; i < model.getJoinDefinitionCount(); i++){
                definition = model.getJoinDefinition(i);
                // Deactivate add or delete option if a join definition exists with this set of attributes.
                if (definition.getTargetAttributeSetId() == set.getId()){
                    //Attribute set cannot be modified
                    Message.print("EditorAttributesPanel",
                            "Add and Remove buttons disabled because of existance of a join definition.");
                    addEnabled = false;
                    deleteEnabled = false;
                }
            }
        }

        // Runs after the join scan, so a join-blocked set also empties the name field.
        if(!deleteEnabled) {
            attributeNameField.setText("");
        }
        // Editable and enabled follow addEnabled, so the name can be typed only when adding is
        // allowed.
        attributeNameField.setEditable(addEnabled);
        attributeNameField.setEnabled(addEnabled);
        boolean composed = false;
        // An attribute with an expression is composed: its type combo stays locked even when
        // adding is allowed.
        if (attribute != null && attribute.getExpression() != null) {
            composed = true;
        }

        attributeTypeCombo.setEnabled(addEnabled && !composed);

        addAttributeButton.setEnabled(addEnabled);
        removeAttributeButton.setEnabled(deleteEnabled);
        // Update and both move buttons share deleteEnabled, since they all need an existing
        // selected attribute.
        updateAttributeButton.setEnabled(deleteEnabled);
        moveUpButton.setEnabled(deleteEnabled);
        moveDownButton.setEnabled(deleteEnabled);
    }

    private void setRuleControlsEnabled(boolean enabled) {
        // Always collapses the rule editor to code 0, even when enabling, so the owner must call
        // setRuleEditor again to show a formula or value list.
        setRuleEditor(0);
        ruleCombo.setEnabled(enabled);
        oneRowCheckBox.setEnabled(enabled);
    }

    /**
     * Getters like this one expose components so the owner can compare event sources and read or
     * change their state directly.
     */
    final JButton getAddModelButton() {
        return addModelButton;
    }

    final JButton getRemoveModelButton() {
        return removeModelButton;
    }

    final JButton getAddSetButton() {
        return addSetButton;
    }

    final JButton getRemoveSetButton() {
        return removeSetButton;
    }

    final JButton getAddAttributeButton() {
        return addAttributeButton;
    }

    final JButton getRemoveAttributeButton() {
        return removeAttributeButton;
    }

    final JButton getUpdateAttributeButton() {
        return updateAttributeButton;
    }

    final JButton getMoveUpButton() {
        return moveUpButton;
    }

    final JButton getMoveDownButton() {
        return moveDownButton;
    }

    final JCheckBox getImageUrlCheckBox() {
        return imageUrlCheckBox;
    }

    final JCheckBox getUrlCheckBox() {
        return urlCheckBox;
    }

    /**
     * Reads the live checkbox state, not a stored copy.
     */
    final boolean isUrlSelected() {
        return urlCheckBox.isSelected();
    }
    final void setUrlSelected(boolean b) {
        // Programmatic selection fires no action event and does not update the dependent controls;
        // call setOptionsEnabled or setSectionsEnabled afterwards to refresh them.
        urlCheckBox.setSelected(b);
    }

    final boolean isImageUrlSelected() {
        return imageUrlCheckBox.isSelected();
    }
    final void setImageUrlSelected(boolean b) {
        // Same as setUrlSelected: no event is fired and dependent enablement is not refreshed.
        imageUrlCheckBox.setSelected(b);
    }

    final JCheckBox getActivateUrlCheckBox() {
        return activateUrlCheckBox;
    }

    final JTextField getPrefixField(){
        return prefixField;
    }

    final JTextField getSuffixField(){
        return suffixField;
    }

    final boolean isActivateUrlSelected() {
        return activateUrlCheckBox.isSelected();
    }
    final void setActivateUrlSelected(boolean b) {
        // Same as setUrlSelected: the checkbox state changes without an action event.
        activateUrlCheckBox.setSelected(b);
    }

    final JCheckBox getAnnotationsCheckBox() {
        return annotationsCheckBox;
    }

    final JCheckBox getAnnotationsActivateCheckBox() {
        return annotationsActivateCheckBox;
    }

    final JCheckBox getMappingImageCheckBox() {
        return mappingImageCheckBox;
    }

    final JCheckBox getMappingImageActivateCheckBox() {
        return mappingImageActivateCheckBox;
    }

    final JCheckBox getOneRowCheckBox() {
        return oneRowCheckBox;
    }
    final void setOneRowSelected(boolean b) {
        // Changes only the checkbox state; listeners added through addActionListener are not
        // notified.
        oneRowCheckBox.setSelected(b);
    }

    final JTextField getAttributeNameField() {
        return attributeNameField;
    }

    final JButton getSetButton() {
        return setButton;
    }

    final JComboBox<ItemHolder> getPrimaryFieldCombo() {
        // The only way the primary field combo receives its items, since this class adds none.
        return primaryFieldCombo;
    }

    final JComboBox<ItemHolder> getMaptipFieldCombo() {
        return maptipFieldCombo;
    }

    final JButton getSaveButton() {
        return saveButton;
    }

    final JComboBox<String> getModelTypeCombo() {
        return modelTypeCombo;
    }

    final JComboBox<String> getCoordinateCombo() {
        return coordinateCombo;
    }

    final JComboBox<String> getAttributeTypeCombo() {
        return attributeTypeCombo;
    }

    final JLabel getRuleNameLabel() {
        // The owner sets the rule's name text through this label; the panel never writes it.
        return ruleNameLabel;
    }

    final JComboBox<String> getRuleCombo() {
        return ruleCombo;
    }

    final SearchableComboBox getFormulaCombo() {
        return formulaCombo;
    }

    /**
     * Built fresh from Settings on each call and used as the first ruleCombo item, so compare it
     * with equals, not ==.
     */
    static String noRuleLabel() {
        return Settings.getLanguage("datasetproperties.contents.model.rules.attribute.rule.noselect.combo"," -no rule- ");
    }

    /**
     * Hands the window to formulaCombo.createWindow; formulaCombo exists from construction on, so
     * this can be called at any time after that.
     */
    public final void createWindowFormulas(Window window){
        formulaCombo.createWindow(window);
    }

    /**
     * Gives the owner the same ValueList instance that setRuleEditor shows for code 2.
     */
    protected final ValueList getValueList(){
        return valueList;
    }

    /**
     * Gaining focus triggers nothing; only focus loss is forwarded.
     */
    @Override
    public final void focusGained(FocusEvent e) {

    }

    /**
     * Only the prefix and suffix fields register this listener here. Their loss of focus is
     * wrapped in an ActionEvent with id 2, command "Focus lost" and the field as source, and is
     * sent straight to the owner rather than to listeners added through addActionListener.
     */
    @Override
    public final void focusLost(FocusEvent e) {
        //Update the actionListener of the editor attributes for the field text value
        editorAttributes.actionPerformed(new ActionEvent(e.getSource(), 2, "Focus lost"));
    }

    /**
     * Called by formulaCombo when a formula holder is chosen; it logs the holder and passes it
     * unchanged to the owner's changeFormula.
     */
    public final void itemHolderStateChanged(ItemHolder holder) {
        Message.print("EditorAttributesPanel", "Change formula : " + holder);
        editorAttributes.changeFormula(holder);
    }

    /**
     * Takes the largest preferred width and height separately over the four panels, then adds the
     * deltas; sizes of 300x500 and 350x400 with deltas 40, 40 give 390x540.
     */
    public final Dimension getMaximumPreferredSize(int deltaWidth, int deltaHeight){
        int width = 0;
        int height = 0;
        // Measures the panels whether or not their tabs were added, so the size also fits
        // Structure and Rules in low modes.
        JPanel[] panels = new JPanel[]{namingPanel, structurePanel, contentPanel, rulesPanel};
        for(int i = 0; i < panels.length; i++){
            JPanel panel = panels[i];
            width = Math.max(width, panel.getPreferredSize().width);
            height = Math.max(height, panel.getPreferredSize().height);
        }
        return new Dimension(width + deltaWidth, height + deltaHeight);

    }

}
