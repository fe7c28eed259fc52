/*
 * Builds the import-type page of the geocode wizard and reduces its radio buttons, merge checkbox,
 * polygon column combo and value field to one numeric import type, plus the column and value that
 * go with it. Construction lays out the controls and registers the step as their listener. After
 * that, every change runs updateEnabledState to grey out options that do not apply, and
 * updateCompletion to decide whether the wizard may move on. The column list is read from the
 * wizard's table and rebuilt each time the step is activated, keeping the previously chosen column
 * position where it can. Box import is checked against a Z column index held by the wizard, not
 * against anything chosen on this page.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Wizard step that picks how geocoded rows become geometry: points (optionally merged), polylines
 * split by a column, or 3D boxes. Radio buttons and the column combo report through
 * actionPerformed, and the value field through keyReleased, once it holds the new text.
 */
public class SelectTypeStep extends AbstractWizardStep implements ActionListener,
        KeyListener {

    /**
     * Used as the source name when refreshColumns logs a failure to read column definitions.
     */
    public static final String MODULE = "SelectTypeStep";

    private GeocodeWizard wizard;

    private JRadioButton pointButton;

    private JRadioButton polylineButton;

    private JRadioButton boxButton;

    private JRadioButton equalsButton;

    private JRadioButton changesButton;

    private JCheckBox mergeCheckBox;

    /**
     * Backed by columnModel, whose list index 0 is a placeholder, so combo index N means table
     * column N-1.
     */
    private JComboBox polygonColumnCombo;

    private TableColumnComboBoxModel columnModel;

    private JTextField polygonValueField;

    /**
     * Kept as a field so updateEnabledState can switch the whole polyline option group on or off
     * at once.
     */
    private JPanel polygonPanel;

    public SelectTypeStep(I_Wizard wizardIn) {
        super(wizardIn, Settings.getLanguage(
                "uif.importgeocodewizard.selecttype.username", "Type"),
                Settings.getLanguage(
                        "uif.importgeocodewizard.selecttype.title",
                        "Choose Import Type"));
        // Must be assigned before createWizardComponents runs, because refreshColumns reads
        // wizard.getTable(); the cast fails for any other wizard type.
        this.wizard = (GeocodeWizard) wizardIn;

        createWizardComponents();
    }

    protected void createWizardComponents() {
        // create components
        pointButton = OrbitComponents
                .createRadioButton(Settings
                        .getLanguage(
                                "uif.importgeocodewizard.selecttype.radiobutton.point",
                                "Import as Points"));
        polylineButton = OrbitComponents.createRadioButton(Settings
                .getLanguage(
                        "uif.importgeocodewizard.selecttype.radiobutton.polyline",
                        "Import as Polylines"));
        boxButton = OrbitComponents.createRadioButton(Settings.getLanguage(
                "uif.importgeocodewizard.selecttype.radiobutton.box",
                "Import as 3D Boxes"));

        mergeCheckBox = OrbitComponents
                .createCheckBox(
                        Settings.getLanguage(
                                "uif.importgeocodewizard.selecttype.checkbox.merge",
                                "Merge rows of coinciding points"), false);

        columnModel = new TableColumnComboBoxModel();
        polygonColumnCombo = OrbitComponents.createComboBox(columnModel);
        Components.setPreferredWidth(polygonColumnCombo, 225);
        // The 20-pixel left border indents the combo under its label.
        polygonColumnCombo.setBorder(new EmptyBorder(0, 20, 0, 0));
        
        equalsButton = OrbitComponents.createRadioButton(Settings.getLanguage(
                "uif.importgeocodewizard.selecttype.radiobutton.equals",
                "equals value"));
        changesButton = OrbitComponents
                .createRadioButton(Settings
                        .getLanguage(
                                "uif.importgeocodewizard.selecttype.radiobutton.changes",
                                "value changes"));
        // Starts as "0", so the "equals value" choice counts as complete as soon as a column is
        // picked.
        polygonValueField = OrbitComponents.createTextField("0");
        polygonValueField.setColumns(10);

        // configure components
        ButtonGroup group = new ButtonGroup();
        group.add(pointButton);
        group.add(polylineButton);
        group.add(boxButton);

        ButtonGroup groupPolygon = new ButtonGroup();
        groupPolygon.add(equalsButton);
        groupPolygon.add(changesButton);

        JPanel pointPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
        WizardStyle.addIndentation(pointPanel, 1);
        pointPanel.add(mergeCheckBox);

        //----------------
        // Make new polygon if value equals _________
        JPanel equalPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        equalPanel.add(equalsButton);
        equalPanel.add(polygonValueField, HorizontalLayout.place(5, 0.5f));
        //----------------
        // Make new polygon when _________ changes value
        JPanel columnPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));

        columnPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.importgeocodewizard.selecttype.label.polygon",
                "Make new polygon when")), VerticalLayout.place(0));
        columnPanel.add(polygonColumnCombo, VerticalLayout.place(5));


        //----------------

        polygonPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
        WizardStyle.addIndentation(polygonPanel, 1);

        polygonPanel.add(columnPanel);
        polygonPanel.add(equalPanel, VerticalLayout.place(3, 0.0f));
        polygonPanel.add(changesButton, VerticalLayout.place(3, 0.0f));


        // Defaults give import type 10, and switching to polylines yields 40 until "equals value"
        // is chosen.
        pointButton.setSelected(true);
        changesButton.setSelected(true);
        pointButton.addActionListener(this);
        polylineButton.addActionListener(this);
        boxButton.addActionListener(this);
        changesButton.addActionListener(this);
        equalsButton.addActionListener(this);
        polygonColumnCombo.addActionListener(this);
        polygonValueField.addKeyListener(this);

        // assemble components
        JPanel panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0f));
        panel.add(pointButton, VerticalLayout.place(0, 0.0f));
        panel.add(pointPanel, VerticalLayout.place(2, 0.0f));
        panel.add(polylineButton, VerticalLayout.place(5, 0.0f));
        panel.add(polygonPanel, VerticalLayout.place(2, 0.0f));
        panel.add(boxButton, VerticalLayout.place(5, 0.0f));

        // wrap in standard wizard component
        refreshColumns();
        updateEnabledState();

        JPanel component = super.generateBasicComponent();
        WizardStyle
                .text(component,
                        Settings.getLanguage(
                                "uif.importgeocodewizard.selecttype.description",
                                "Choose Import Type"), 5);
        WizardStyle.component(component, panel);
        super.setComponent(component);
    }

    // 10/20: points, 30/40: polylines, 50: boxes, 0: none selected
    public int getImportType() {
        // The merge checkbox is only read under points and the equals radio only under polylines,
        // so their leftover state from another choice never leaks into the result.
        if (pointButton.isSelected()) {
            if (mergeCheckBox.isSelected()) {
                return 20;
            }
            else {
                return 10;
            }
        }
        else if (polylineButton.isSelected()) {
          if (equalsButton.isSelected()) {
              return 30;
          }
          else {
            return 40;}
        }
        else if (boxButton.isSelected()) {
            return 50;
        }

        return 0;
    }

    /**
     * Trimmed, so a value of only spaces reads as "" and blocks completion for type 30.
     */
    public String getPolygonValue() { return polygonValueField.getText().trim(); }

    public int getPolygonColumnIndex() {
        // Gives -1 when the placeholder is selected and -2 when the combo has no selection; only 0
        // and above name a real column.
        return columnModel.toTableIndex(polygonColumnCombo.getSelectedIndex());
    }

    /**
     * Starts complete, and each check for the current type can only clear it, so types 10 and 20
     * are always complete. For example, type 30 with column 2 chosen but value "  " ends
     * incomplete.
     */
    public void updateCompletion() {
        int type = getImportType();

        boolean complete = true;

        // Check polygon column
        if (type == 30 || type == 40) {
            if (getPolygonColumnIndex() < 0) {
                complete = false;
            }
        }
        // Check polygon value
        if (type == 30) {
            if (getPolygonValue().equals("")) {
                complete = false;
            }
        }

        // Check zColumn
        if (type == 50) {
            // Box import needs the wizard to report a Z column; -1 means none is chosen.
            if (wizard.getZColumnIndex() == -1) {
                complete = false;
            }
        }

        this.setCompleted(complete);
    }


    private void refreshColumns() {
        I_Table table = wizard.getTable();

        // remember old index
        int oldIndex = columnModel
                .toTableIndex(polygonColumnCombo.getSelectedIndex());
        // A placeholder or empty selection gives -1 or -2 and is raised to 0, so after a refresh
        // the first real column is preselected (list index 1).
        if (oldIndex < 0) {
            oldIndex = 0;
        }

        // refresh definitions
        columnModel.clear();
        // With no table, the model is left holding only the " -no columns- " entry.
        if (table == null) {
            return;
        }
        ColumnDefinition[] cd = null;
        try {
            cd = table.getColumnDefinitions();
        } catch (Exception e) {
            // shouldn't happen
            Message.printError(MODULE, e,
                    "Exception while getting column definitions from table.");
            // On failure, too, the combo keeps only the " -no columns- " entry and no selection is
            // restored.
            return;
        }
        columnModel.setColumnDefinitions(cd);

        // try to restore index
        polygonColumnCombo.setSelectedIndex(columnModel.toListIndex(oldIndex));
    }

    private void updateEnabledState() {
        Components.setEnabled(mergeCheckBox, pointButton.isSelected());
        Components.setEnabled(polygonPanel, polylineButton.isSelected());
        // Set after the panel so that the field keeps its narrower rule: it is editable only when
        // polylines and "equals value" are both selected.
        Components.setEnabled(polygonValueField, polylineButton.isSelected() && equalsButton.isSelected());
    }

    @Override
    public void activatedStep() {
        super.activatedStep();
        // The table may have changed since this step was last shown, so the column list is rebuilt
        // on every activation.
        refreshColumns();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Any radio button or combo change first updates which controls are enabled, then rechecks
        // completion for the new type.
        updateEnabledState();
        updateCompletion();
    }

    @Override
    public void keyPressed(KeyEvent ke) {}

    @Override
    public void keyReleased(KeyEvent ke) { updateCompletion(); }

    @Override
    public void keyTyped(KeyEvent ke) {}
}
