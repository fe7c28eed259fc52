/*
 * Builds and manages a Swing panel in which the user picks a dataset model, composes a list of
 * attribute conditions joined by AND/OR connectors, runs the query and views the result in an
 * object finder tab. The panel is constructed with its owning QueryBuilder, but its components are
 * only wired in initGUI, which must run before the other methods because the condition actions and
 * editors are set up there. Most controls forward their events to the QueryBuilder, which calls
 * back into addCondition, removeCondition, updateCondition and selectConditionButton. The file
 * toolbar buttons are handled in this panel's own actionPerformed and hand saving and loading to
 * QueryStore. The conditionButtons and connectorBoxes lists mirror the children of
 * conditionsPanel, which alternate button, connector, button.
 */
package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinderPanel;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.ModelSelectionComboBoxModel;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Acts as its own ActionListener only for the four file toolbar buttons; every other control
 * registers the QueryBuilder passed to initGUI as its listener.
 */
public class QueryBuilderPanel extends JPanel implements ActionListener{

    /**
     * Length limit used when matching a condition's "set:attribute" name against the titles in the
     * attribute combo box, which are cut to this many characters.
     */
    public static final int MAX_CHAR_ATTRIBUTE_LIST = 35;
    /**
     * Owning builder, queried for the current data set and model definition before a query file is
     * opened or saved, and passed to QueryStore.
     */
    private QueryBuilder queryBuilder;
    private JPanel modelPanel = OrbitComponents.createPanel(new TableLayout(2));
    private JLabel modelLabel = OrbitComponents.createLabel();
    /**
     * Supplies the dataset models; index 0 is treated by updateEnabled as "no model chosen", so
     * the condition area stays disabled until another entry is picked.
     */
    private ModelSelectionComboBoxModel modelComboModel = new ModelSelectionComboBoxModel(true, false, true);
    private JComboBox modelCombo = OrbitComponents.createComboBox(modelComboModel);
    private JPanel conditionsPanel = OrbitComponents.createPanel();
    private JScrollPane conditionsScroll = OrbitComponents.createScrollPane(conditionsPanel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    /**
     * Groups the condition buttons so at most one is selected at a time, which is what lets the
     * selection lookups return a single button.
     */
    private ButtonGroup conditionGroup = new ButtonGroup();
    /**
     * Conditions in display order; the button at list index i is child 2*i of conditionsPanel.
     */
    private List<ConditionButton> conditionButtons = new ArrayList<ConditionButton>();
    /**
     * Connector box i joins condition i and condition i+1 and is child 2*i+1 of conditionsPanel,
     * so this list is always one shorter than conditionButtons when both are non-empty.
     */
    private List<JComboBox> connectorBoxes = new ArrayList<JComboBox>();
    private JPanel addRemovePanel = OrbitComponents.createPanel();
    private JPanel conditionEditPanel = OrbitComponents.createPanel();
    /**
     * Each item wraps an Object[] whose element 0 is the AttributeSetDefinition and element 1 the
     * AttributeDefinition; getValueList and addConditionByNames read those slots directly.
     */
    private JComboBox<ItemHolder> conAttributeBox =  OrbitComponents.createComboBox(new ItemHolder[] {});
    private JComboBox<String> conOperatorBox = OrbitComponents.createComboBox(new String[] {});
    /**
     * Replaced at runtime by addValueEditor with an editor that suits the chosen attribute;
     * getValueList and setValueList dispatch on its concrete class.
     */
    private JComponent conValueEditor = OrbitComponents.createTextField();
    private JPanel valueChoicePanel = OrbitComponents.createPanel(new TableLayout(1));
    private JLabel valueHintLabel = OrbitComponents.createLabel();
    private JButton selectFromListButton =  OrbitComponents.createButton();
    private JButton selectFromObjectButton = OrbitComponents.createButton();
    private JButton addWildCardButton = OrbitComponents.createButton();
    private JButton statisticsButton = OrbitComponents.createButton();
    private OToolBar fileToolBar = OrbitComponents.createToolBar();
    private JButton newQueryButton = OrbitComponents.createButton();
    private JButton openQueryButton = OrbitComponents.createButton();
    private JButton saveQueryButton = OrbitComponents.createButton();
    private JButton saveQueryAsButton = OrbitComponents.createButton();
    private JPanel runClearPanel = OrbitComponents.createPanel();
    private JButton runButton =  OrbitComponents.createButton();
    private JButton clearButton =  OrbitComponents.createButton();
    private OTabPanel tabPanel = OrbitComponents.createTabPanel();
    private JPanel conditionsTab = OrbitComponents.createPanel();
    private JPanel conditionsBuildPanel = OrbitComponents.createPanel();
    private JPanel resultTab;
    private JPanel contentPanel = OrbitComponents.createPanel();
    private JPanel conditionsLayoutPanel = OrbitComponents.createPanel(new VerticalLayout());
    private JPanel selectorPanel = OrbitComponents.createPanel(new TableLayout(1));
    private JPanel northPanel = OrbitComponents.createPanel(new TableLayout(2));
    private ObjectFinderPanel objectFinderPanel;
    private ToolAction addConditionAction;
    private ToolAction updateConditionAction;
    private ToolAction removeConditionAction;
    /**
     * Updated only after a successful open or save-as; a plain save writes here without asking for
     * a file.
     */
    private String queryFilePath; //null if the query is not saved in file
    
    
    /*
     * Class constructor.
     * @param queryBuilder The query builder owning this panel
     */
    public QueryBuilderPanel(QueryBuilder queryBuilder){

        // Only the owner reference is stored here; no component is wired until initGUI runs.
        this.queryBuilder = queryBuilder;


    }

    /*
     * Initiate the graphical component of the QueryBuilderPanel.
     * @param orbitClient    Reference to the OrbitClient
     * @param eventListener  The Listener for the graphical component of the QueryBuilderPanel
     * @param objectFinder   The ObjectFinder used to display the query result
     */
    public void initGUI(I_OrbitClient orbitClient, QueryBuilder eventListener, ObjectFinder objectFinder) {

        /**
         * Model selection
         */
        modelLabel.setText(Settings.getLanguage("uif.querybuilder.panel.label.model", "Query in Model")+" : ");
        // The combo box sends its selection changes to the QueryBuilder, which reacts to a new
        // model choice.
        modelCombo.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.combobox.model.tooltip", "Choose Dataset Model to Query in"));
        modelCombo.addActionListener(eventListener);
        modelPanel.add(modelLabel);
        modelPanel.add(modelCombo);

        /**
         * Condition panel : list of conditions built
         */
        conditionsPanel.setBackground(new Color(255,255,255));
        // A fixed preferred height of 1000 pixels inside a 130-pixel-high scroll viewport keeps
        // vertical scrolling available however many conditions the FlowLayout wraps onto new rows.
        conditionsPanel.setPreferredSize(new Dimension(350,1000));
        conditionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        conditionsScroll.setBorder(BorderFactory.createLineBorder(new Color(0,0,0),1));
        conditionsScroll.setMinimumSize(new Dimension(415,130));
        conditionsScroll.setPreferredSize(new Dimension(415,130));

        /**
         * Condition creation
         */
        addConditionAction = ToolActionFactory.create("", "uif.querybuilder.condition.add", eventListener);
        // The three condition actions share one listener; update and remove are later enabled only
        // while a condition is selected.
        updateConditionAction = ToolActionFactory.create("", "uif.querybuilder.condition.update", eventListener);
        removeConditionAction = ToolActionFactory.create("", "uif.querybuilder.condition.remove", eventListener);
        addRemovePanel.setLayout(new FlowLayout());
        addRemovePanel.add(addConditionAction.createButton());
        addRemovePanel.add(updateConditionAction.createButton());
        addRemovePanel.add(removeConditionAction.createButton());

        conAttributeBox.setBounds(new Rectangle(163, 83, 130, 25));
        conAttributeBox.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.combobox.choose.attribute.tooltip", "Choose Attribute"));
        conAttributeBox.addActionListener(eventListener);

        conOperatorBox.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.combobox.choose.operator.tooltip", "Choose Operator"));
        conOperatorBox.addActionListener(eventListener);
        // The operator list is fixed; setEnabledAddWildCard compares the selection with "=" and
        // selectConditionButton selects a stored operator by its string.
        conOperatorBox.addItem("=");
        conOperatorBox.addItem("<>");
        conOperatorBox.addItem("<");
        conOperatorBox.addItem(">");
        conOperatorBox.addItem("<=");
        conOperatorBox.addItem(">=");

        // The initial value editor is a plain text field; its width is set here because
        // addValueEditor swaps in other editors later.
        Components.setPreferredWidth(conValueEditor, 150);

        conValueEditor.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.editor.attribute.value.tooltip", "Enter Attribute Value"));

        conditionEditPanel.add(conAttributeBox);
        conditionEditPanel.add(conOperatorBox);
        conditionEditPanel.add(conValueEditor);
        conditionEditPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.querybuilder.panel.titled.border.edit.condition",
                "Edit this Condition")));

        // The edit row and the value choice options stack vertically beneath the add/update/remove
        // buttons.
        conditionsLayoutPanel.add(conditionEditPanel, VerticalLayout.place(0, true));
        conditionsLayoutPanel.add(valueChoicePanel, VerticalLayout.place(0, true));

        /**
         * Value choices
         */

        valueHintLabel.setText(Settings.getLanguage("uif.querybuilder.panel.label.typing", "Type a Value, or choose an option below, and press 'Update'"));
        
        // These value helper buttons only notify the QueryBuilder; the code that fills the value
        // editor from a list, an object or a wildcard is not in this panel.
        selectFromListButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.select.from.list", "> Select a Value from the Attribute Table ..."));
        selectFromListButton.addActionListener(eventListener);
        selectFromListButton.setBounds(new Rectangle(134, 51, 73, 27));

        selectFromObjectButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.select.from.object", "> Select a Value from Selected Object"));
        selectFromObjectButton.addActionListener(eventListener);

        addWildCardButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.add.wildcard", "> Add a * wildcard"));
        addWildCardButton.addActionListener(eventListener);
        addWildCardButton.setBounds(new Rectangle(202, 106, 61, 27));

        statisticsButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.view.statistics", "> View Attribute Statistics ..."));
        statisticsButton.addActionListener(eventListener);

        valueChoicePanel.add(valueHintLabel);
        valueChoicePanel.add(selectFromObjectButton);
        valueChoicePanel.add(selectFromListButton);
        valueChoicePanel.add(addWildCardButton);
        valueChoicePanel.add(statisticsButton);
        valueChoicePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.querybuilder.panel.titled.border.choose.value", "Choose a Value")));

        /*
         * Buttons for query file management
         */
        
        ImageIcon imageIcon = Resources.getImageIcon("action_new.gif");
        // The four file buttons use zero margins so the icon alone sets the button size, and they
        // report to this panel rather than to the QueryBuilder.
        newQueryButton.setIcon(imageIcon);
        newQueryButton.setMargin(new Insets(0,0,0,0));
        newQueryButton.addActionListener(this);
        newQueryButton.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.button.new.tooltip", "New Query (clear)"));
        
        imageIcon = Resources.getImageIcon("action_open.gif");
        openQueryButton.setIcon(imageIcon);
        openQueryButton.setMargin(new Insets(0,0,0,0));
        openQueryButton.addActionListener(this);
        openQueryButton.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.button.open.tooltip", "Open Query from file ..."));                
        
        imageIcon = Resources.getImageIcon("action_save.gif");
        saveQueryButton.setIcon(imageIcon);
        saveQueryButton.setMargin(new Insets(0,0,0,0));
        saveQueryButton.addActionListener(this);
        saveQueryButton.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.button.save.tooltip", "Save Query to file"));                
        
        imageIcon = Resources.getImageIcon("action_save_as.gif");
        saveQueryAsButton.setIcon(imageIcon);
        saveQueryAsButton.setMargin(new Insets(0,0,0,0));
        saveQueryAsButton.addActionListener(this);
        saveQueryAsButton.setToolTipText(Settings.getLanguage("uif.querybuilder.panel.button.saveas.tooltip", "Save Query to other file ..."));                
                
        fileToolBar.add(newQueryButton);
        fileToolBar.add(openQueryButton);
        fileToolBar.add(saveQueryButton);
        fileToolBar.add(saveQueryAsButton);

        /**
         * conditionsTab tab
         */
        JPanel conditionsTabNorthPanel = OrbitComponents.createPanel(new BorderLayout());
        conditionsTabNorthPanel.add(runClearPanel, BorderLayout.WEST);
        conditionsTabNorthPanel.add(fileToolBar, BorderLayout.EAST);
        conditionsTab.setLayout(new BorderLayout());
        conditionsTab.add(conditionsBuildPanel, BorderLayout.CENTER);
        conditionsTab.add(conditionsTabNorthPanel, BorderLayout.NORTH);
        conditionsBuildPanel.setLayout(new BorderLayout());
        conditionsBuildPanel.add(addRemovePanel, BorderLayout.NORTH);
        conditionsBuildPanel.add(conditionsLayoutPanel, BorderLayout.CENTER);
        conditionsBuildPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.querybuilder.panel.titled.border.build.conditions", "Build Conditions")));

        /**
         * Result tab (display the result object list of a query)
         */
        objectFinderPanel = new ObjectFinderPanel(objectFinder);
        objectFinderPanel.addObjectInspector(objectFinder.getObjectInspector().getComponent());
        objectFinderPanel.addSelectPanel(objectFinder);
        resultTab = (JPanel) objectFinderPanel.getComponent();
        resultTab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        resultTab.setPreferredSize(new Dimension(405,335));
        // Tab order matters for setSelectedTab callers, which look the tab up by its component
        // rather than by position.
        tabPanel.add(Settings.getLanguage("uif.querybuilder.condition.title", "Build Query Conditions"), conditionsTab);
        tabPanel.add(Settings.getLanguage("uif.querybuilder.result.title", "Query Result"), resultTab);

        /**
         * Run and clear buttons
         */
        runButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.run", "Run Query"));
        // Run and Clear are handled by the QueryBuilder; the Clear button takes a different path
        // from the New file button, which resets the file path and clears conditions here.
        runButton.addActionListener(eventListener);
        clearButton.setText(Settings.getLanguage("uif.querybuilder.panel.button.clear", "Clear"));
        clearButton.addActionListener(eventListener);
        runClearPanel.add(runButton);
        runClearPanel.add(clearButton);

        /**
         * Selector Panel (first main panel)
         */
        selectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,2));
        selectorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        selectorPanel.setMinimumSize(new Dimension(165,90));
        selectorPanel.setPreferredSize(new Dimension(380,225));
        selectorPanel.add(modelPanel);
        selectorPanel.add(conditionsScroll);

        northPanel.setPreferredSize(new Dimension(1,185));
        northPanel.setLayout(new BorderLayout());
        northPanel.add(selectorPanel, BorderLayout.CENTER);

        this.setOpaque(false);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(tabPanel, BorderLayout.CENTER);
        this.setLayout(new BorderLayout());
        this.setBounds(new Rectangle(0, 0, 549,375));
        this.add(contentPanel, BorderLayout.CENTER);
                
        //Initialize the dataSetList
        modelComboModel.setDatasetList(objectFinder.getDataSetList());
        modelCombo.setSelectedIndex(0);

        //Update Components Enabling
        updateEnabled();
    }

    public JComboBox getModelCombo() {
        return modelCombo;
    }

    public ModelSelectionComboBoxModel getModelComboModel() {
        return modelComboModel;
    }

    /**
     * Scans in list order and returns the first selected button, or null when the list is empty or
     * nothing is selected; the ButtonGroup allows at most one match.
     */
    public ConditionButton getSelectedConditionButton() {
        ConditionButton condition = null;
        int size = getConditionButtonSize();
        for (int i = 0; i < size; i++) {
            condition = conditionButtons.get(i);
            if (condition.isSelected()) {
                return condition;
            }
        }
        return null;
    }

    /**
     * Same scan as getSelectedConditionButton but returns the list position, or -1 when none is
     * selected; removeCondition uses this position to work out which connector to drop.
     */
    public int getIndexSelectedConditionButton() {
        ConditionButton condition = null;
        int size = getConditionButtonSize();
        for (int i = 0; i < size; i++) {
            condition = conditionButtons.get(i);
            if (condition.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public int getConditionButtonSize() {
        return conditionButtons.size();
    }

    public ConditionButton getConditionButton(int index) {
        return conditionButtons.get(index);
    }

    /**
     * Copies the current attribute, operator and value list from the edit row into the given
     * button; the value list can be null when the editor type is not recognised.
     */
    private void refreshCondition(ConditionButton button){
        button.updateCondition((ItemHolder)getConAttributeBox().getSelectedItem(),
                                  (String)conOperatorBox.getSelectedItem(),
                                  getValueList());
    }

    /**
     * Loads the selected condition back into the edit row so it can be changed and then applied
     * with updateCondition; does nothing when no condition is selected.
     */
    public void selectConditionButton(QueryBuilder eventListener) {
        ConditionButton condition = getSelectedConditionButton();
        if (condition == null)
            return;

        ItemHolder itemHolder = null;
        // The key mirrors the list titles, e.g. set "Roads" and attribute "Width" give
        // "Roads:Width".
        String name = condition.getCondition().getAttributeSetUserName()+":"+condition.getCondition().getAttributeUserName();
        for (int i = 0; i < conAttributeBox.getItemCount(); i++) {
            itemHolder = conAttributeBox.getItemAt(i);
            // Titles in the attribute list are truncated to MAX_CHAR_ATTRIBUTE_LIST
            if (name.length() > MAX_CHAR_ATTRIBUTE_LIST)
                name = name.substring(0,MAX_CHAR_ATTRIBUTE_LIST);
            // On a match the combo box points at that attribute; itemHolder keeps the matched item
            // for the editor swap below.
            if (name.equals(itemHolder.getTitle())) {
                conAttributeBox.setSelectedIndex(i);
                break;
            }
        }
        // The operator is restored before the editor, which matters because the wildcard option
        // depends on the selected operator.
        conOperatorBox.setSelectedItem(condition.getOperator());

        // The QueryBuilder must install the editor for this attribute first, because setValueList
        // writes into whichever editor is current at call time.
        eventListener.addValueEditor(itemHolder);
        setValueList(condition.getValues());
}

    /**
     * Returns "AND" or "OR" from the connector at the given index, i.e. the one joining conditions
     * index and index+1.
     */
    public String getOperator(int index) {
        return (String)connectorBoxes.get(index).getSelectedItem();
    }

    public JComboBox<ItemHolder> getConAttributeBox() {
        return conAttributeBox;
    }

    public JComboBox getConOperatorBox() {
        return  conOperatorBox;
    }

    /**
     * Swaps the value editor: the old one is taken out of the edit row, the new one is stored and
     * appended at the end, and layout is redone so the row resizes.
     */
    public void addValueEditor(JComponent component){
        removeValueEditor();
        conValueEditor = component;
        conditionEditPanel.add(conValueEditor);
        revalidate();
        conditionEditPanel.repaint();
    }

    public void removeValueEditor(){
        conditionEditPanel.remove(conValueEditor);
    }

    /**
     * Reads the current editor into a one-element list. A numeric editor is converted by the
     * attribute's type code; a text field gives its text, a combo box its selected item, and a
     * check box the string "true" or "false". Any other editor, or a value of null, is logged and
     * makes the method return null.
     */
    public List<Object> getValueList() {
        Object value = null;
        // The numeric branch comes first, so it takes precedence over the generic text field
        // branch below.
        if (conValueEditor instanceof NumericJTextField){
            NumericJTextField editor = (NumericJTextField)conValueEditor;
            ItemHolder holder = (ItemHolder)conAttributeBox.getSelectedItem();
            if (holder != null) {                
                AttributeDefinition attDef = (AttributeDefinition)((Object[])holder.getObject())[1];
                // Attribute type codes: 2..5 integer-like, 6..7 floating point
                switch(attDef.getType()) {
                    case 2:
                        value = editor.getInteger();
                        break;
                    case 3:
                        value = editor.getInteger();
                        break;
                    case 4:
                        value = editor.getInteger();
                        break;
                    case 5:
                        value = editor.getInteger();
                        break;
                    case 6:
                        value = editor.getFloat();
                        break;
                    case 7:
                        value = editor.getFloat();
                        break;


                    // Other type codes, or no selected attribute, fall back to the editor's
                    // generic number value.
                    default:
                        value = editor.getNumber();
                }
            } else {
                value = editor.getNumber();
            }
        }else
            if (conValueEditor instanceof JTextField){
                JTextField editor = (JTextField)conValueEditor;
                value = editor.getText();
            }else
                if (conValueEditor instanceof JComboBox){
                    JComboBox editor = (JComboBox)conValueEditor;
                    value = editor.getSelectedItem();
                }else if (conValueEditor instanceof JCheckBox){
                    JCheckBox editor = (JCheckBox)conValueEditor;
                    value = String.valueOf(editor.isSelected());
                }
        if (value == null){
            Message.print("QueryBuilderPanel", "The type of the value editor isn't supported !!!");
            return null;
        }

        // A fresh list is built on each call, so callers can keep it without it changing when the
        // editor is edited later.
        List<Object> list = new ArrayList<Object>();
        list.add(value);
        return list;
    }

    /**
     * Writes the first element of the list into the current editor using the same class dispatch
     * as getValueList; any further elements are ignored.
     */
    public void setValueList(List<Object> list) {
        Object object = list.get(0);
        if (conValueEditor instanceof NumericJTextField){
            NumericJTextField editor = (NumericJTextField)conValueEditor;
            // Numeric editors take every number as a double, e.g. an Integer 5 becomes 5.0 before
            // setValue.
            Number number = (Number)object;
            editor.setValue(number.doubleValue());
        }else
            if (conValueEditor instanceof JTextField){
                JTextField editor = (JTextField)conValueEditor;
                editor.setText(object + "");
            }else
                if (conValueEditor instanceof JComboBox){
                    JComboBox editor = (JComboBox)conValueEditor;
                    editor.setSelectedItem(object);
                }else if (conValueEditor instanceof JCheckBox){
                    JCheckBox editor = (JCheckBox)conValueEditor;
                    // The value is turned into text and parsed, so only text equal to "true",
                    // ignoring case, checks the box; everything else unchecks it.
                    Boolean isSelected = new Boolean(object + "");
                    editor.setSelected(isSelected);
                }
    }

    public JComponent getConValueEditor() {
        return conValueEditor;
    }

    /**
     * Builds a condition from the edit row and appends it, unless an equal condition (by
     * ConditionButton.isEqual) is already listed, in which case a warning is printed and nothing
     * changes.
     */
    public void addCondition(QueryBuilder eventListener) {
        //Create ConditionButton
        ConditionButton conditionButton = new ConditionButton();
        conditionButton.addActionListener(eventListener);
        refreshCondition(conditionButton);

        boolean ok = true;
        ConditionButton button;
        int size = getConditionButtonSize();
        for (int i = 0; i < size; i++) {
            button = getConditionButton(i);
            if (button.isEqual(conditionButton)) {
                ok = false;
                break;
            }
        }

        if (!ok) {
            Message.print("QueryBuilderPanel", "WARNING: The condition button ia already added");
            return;
        }

        //Add ConditionButton
        if (conditionButtons.size() > 0) {
            JComboBox operatorBox = OrbitComponents.createComboBox(new String[]{"AND","OR"});
            connectorBoxes.add(operatorBox);
            conditionsPanel.add(operatorBox);
        }
        conditionButtons.add(conditionButton);
        conditionGroup.add(conditionButton);
        conditionsPanel.add(conditionButton);
        //Select this ConditionButton
        conditionButton.setSelected(true);

        updateEnabled();

        conditionsPanel.revalidate();
        conditionsPanel.repaint();
    }

    /**
     * Removes the selected condition together with one neighbouring connector so the alternation
     * stays intact; without a selection nothing happens.
     */
    public void removeCondition() {
        int index =  getIndexSelectedConditionButton();
        if (index != -1) {
            ConditionButton button = getSelectedConditionButton();
            conditionButtons.remove(index);
            conditionsPanel.remove(button);

            // For index i > 0 the connector before the button is dropped. After the button leaves
            // the panel, that connector is still at child position 2i-1, e.g. removing condition 2
            // from B0 C0 B1 C1 B2 removes child 3 (C1).
            if (index > 0) {
                connectorBoxes.remove(index-1);
                conditionsPanel.remove(2*index-1);
            }else if (connectorBoxes.size() > 0) {
                connectorBoxes.remove(0);
                conditionsPanel.remove(0);
            }

            updateEnabled();
            
            conditionsPanel.revalidate();
            conditionsPanel.repaint();
        }
    }

    /**
     * Applies the edit row to the selected condition in place; its position and connectors stay as
     * they are.
     */
    public void updateCondition() {
        //1.To verify the ConditionButton choice
        ConditionButton button = getSelectedConditionButton();
        //2.To update the enabling of the GUI
        updateEnabled();
        //3.To refresh the ConditionButton
        refreshCondition(button);

        conditionsPanel.revalidate();
        conditionsPanel.repaint();
    }

    public JButton getRunButton() {
        return runButton;
    }

    /**
     * True when at least one condition exists, whether or not one is selected.
     */
    public boolean isConditionAvailable() {
        if (conditionButtons.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Empties both mirror lists and every child of conditionsPanel, so connectors and buttons are
     * cleared together.
     */
    public void clearConditions() {
        conditionButtons.clear();
        connectorBoxes.clear();
        conditionsPanel.removeAll();
        //Update GUI
        updateEnabled();

        conditionsPanel.revalidate();
        conditionsPanel.repaint();
    }

    public JButton getClearButton() {
        return clearButton;
    }

    public JButton getSelectFromObjectButton() {
        return selectFromObjectButton;
    }

    public JButton getSelectFromListButton() {
        return selectFromListButton;
    }

    public JButton getAddWildCardButton() {
        return addWildCardButton;
    }

    public JButton getStatisticsButton() {
        return statisticsButton;
    }               

    public JPanel getResultTab() {
        return resultTab;
    }

    /**
     * Selects the tab that holds the given component, such as the result tab after a query has
     * run.
     */
    public void setSelectedTab(Component component) {
        int index =  tabPanel.indexOfTab(component);
        tabPanel.setSelectedIndex(index);
    }

    /**
     * Recomputes enabled states from the model choice and the condition selection; it is called
     * after each change to the condition list.
     */
    public void updateEnabled() {
        //Update the enabling of the value for the QueryBuilder.
        boolean selectedModel = modelCombo.getSelectedIndex() != 0;
        // The size check comes before the selection scan, so the scan is skipped when there are no
        // conditions.
        boolean conditionAvailable = conditionButtons.size() > 0  && getSelectedConditionButton() != null;
        //Update the enabling of the Component into the QueryBuilder
        updateConditionAction.setEnabled(conditionAvailable);
        removeConditionAction.setEnabled(conditionAvailable);
        // Both the condition list and the tabs stay disabled while index 0 of the model combo box
        // is selected.
        Components.setEnabled(conditionsScroll, selectedModel);
        Components.setEnabled(tabPanel, selectedModel);
    }

    /*
     * Graphical enabling of the component regarding certains criteria linked to
     * the ObjectAttribute.
     */
    public void setEnabledAddWildCard(AttributeDefinition attDef) {
        // Reads the current operator, so this should be called again after the operator changes
        // for the button state to stay current.
        String operator = (String)conOperatorBox.getSelectedItem();
        // Wildcards only apply to free string attributes (type 8) with the "=" operator
        if (attDef.getType() == 8 &&
                operator.equals("=") &&
                attDef.getAllowedValues() == null){
            addWildCardButton.setEnabled(true);
        }else{
            addWildCardButton.setEnabled(false);
        }
    }

    /*
     * Add a condition to Query using the names and the values of the condition.
     */
    final boolean addConditionByNames(QueryBuilder eventListener, 
                                       String attSetName, 
                                       String attName, 
                                       String operator,
                                       List<String> values) {
        //Create ConditionButton
        ConditionButton conditionButton = new ConditionButton();
        conditionButton.addActionListener(eventListener);

        //Get the ItemHolder
        ItemHolder itemHolder = null;
        ItemHolder holder;
        for (int i = 0; i < conAttributeBox.getItemCount(); i++) {
            holder = conAttributeBox.getItemAt(i);
            AttributeSetDefinition attSetDef = (AttributeSetDefinition)((Object[])holder.getObject())[0];
            AttributeDefinition attDef = (AttributeDefinition)((Object[])holder.getObject())[1];
            if (attSetDef.getName().equalsIgnoreCase(attSetName) &&
                    attDef.getName().equalsIgnoreCase(attName)) {
                itemHolder = holder;
                break;
            }
        }
        // When nothing matches, no button is added, so the lists and the panel stay unchanged.
        if (itemHolder == null)
            return false;

        //Get an instance of AttributeDefinition
        AttributeDefinition attDef = (AttributeDefinition)((Object[]) (itemHolder.getObject()))[1];
        //Get the list of value of the ConditionButton
        List<Object> valueList = new ArrayList<Object> ();

        // Each stored string is parsed by the attribute definition, so the values get the
        // attribute's own type rather than staying text.
        Iterator<String> it = values.iterator();
        String val;
        while(it.hasNext()) {
            val = it.next();
            valueList.add(attDef.valueFromString(val));
        }

        //Refresh the ConditionButton
        conditionButton.updateCondition(itemHolder, operator, valueList);
        
        //Add ConditionButton
        conditionButtons.add(conditionButton);
        conditionGroup.add(conditionButton);
        conditionsPanel.add(conditionButton);
        //Select this ConditionButton
        conditionButton.setSelected(true);

        return true;
    }

    /**
     * Add a connector in a loaded query
     * @param operator 
     */
    final void addConnector(String operator){
        JComboBox box = OrbitComponents.createComboBox(new String[]{"AND", "OR"});
        connectorBoxes.add(box);
        conditionsPanel.add(box);
        if (operator.equalsIgnoreCase("OR")){
            box.setSelectedIndex(1);
        }
    }

    /**
     * Returns the live list, so changes by callers such as QueryStore alter the panel's state
     * directly.
     */
    final List<ConditionButton> getConditionButtons() {
        return conditionButtons;
    }

    final List<JComboBox> getConnectorBoxes() {
        return connectorBoxes;
    }
    
    /*
     * invoked as a result of saveQueryAsButton.
     */
    private void saveQueryAs() {
        if (queryBuilder.getDataSet() != null && 
            queryBuilder.getModelDefinition() != null &&
                conditionButtons.size() != 0) {
            try {
                String[] extensions = new String[] {"oqf"};
                String[] filterNames = new String[] {"Orbit Query File"};
                String fileName = FileSelection.selectWriteFile(null, this, queryFilePath, extensions, filterNames);
                if (fileName == null)
                    return;
                QueryStore.save(fileName, queryBuilder, this);
                // The path is stored only after QueryStore.save returns, so a failed save leaves
                // the previous path in place.
                queryFilePath = fileName;
                
            } catch (Exception e) { 
                Message.printError("QueryBuilderPanel", e,"Error during query save-as");
            }         
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // New clears the remembered file path as well as the conditions, so the next Save asks for
        // a file.
        if (e.getSource() == newQueryButton){
            queryFilePath = null;
            clearConditions();
            return;
        }
        if (e.getSource() == openQueryButton){
            // Opening needs a data set and a model definition but no existing conditions.
            if (queryBuilder.getDataSet() != null && 
                    queryBuilder.getModelDefinition() != null) {
                try {
                    String[] extensions = new String[] {"oqf"};
                    String[] filterNames = new String[] {"Orbit Query File"};
                    String fileName = FileSelection.selectReadFile(null, this, queryFilePath, extensions, filterNames);
                    if (fileName == null)
                        return;
                    QueryStore.load(fileName, queryBuilder, this);
                    queryFilePath = fileName;

                } catch (Exception ex) { 
                    Message.printError("QueryBuilderPanel", ex,"Error during query open");
                }         
            }
            return;
        }      
        if (e.getSource() == saveQueryButton){
            if (queryBuilder.getDataSet() != null && 
                queryBuilder.getModelDefinition() != null &&
                    conditionButtons.size() != 0) {
                // When no file has been chosen yet, Save falls back to Save As, so the user is
                // asked for a file once.
                if (queryFilePath == null){
                    saveQueryAs();                                        
                }else
                    try {
                        QueryStore.save(queryFilePath, queryBuilder, this);
                    } catch (Exception ex) { 
                        Message.printError("QueryBuilderPanel", ex,"Error during query save");
                    }         
            }
            return;
        }       
        // Save As always opens the file chooser, seeded with the last path so the dialog can start
        // there.
        if (e.getSource() == saveQueryAsButton){
            saveQueryAs();
            return;
        }        
    }

    /**
     * Returns the action that creates the add button; the action reports to the QueryBuilder given
     * in initGUI.
     */
    public ToolAction getAddCondition() {
        return addConditionAction;
    }
    public ToolAction getRemoveCondition() {
        return removeConditionAction;
    }
    public ToolAction getUpdateCondition() {
        return updateConditionAction;
    }
}
