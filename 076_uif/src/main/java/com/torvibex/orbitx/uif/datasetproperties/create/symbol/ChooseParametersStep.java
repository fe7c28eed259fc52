/*
 * Wizard step that decides which attributes feed a dynamic symbol's name, orientation and size.
 * Two grouped radio buttons pick the mode. Auto uses an attribute set chosen in a single combo,
 * which offers a new-set entry. Custom uses a checkbox plus an attribute box for each parameter.
 * setModel loads every box for the chosen dataset and model and pre-fills custom choices from the
 * legend's matching Symbol modifiers. Attribute callbacks record each parameter's set and
 * attribute, keep one attribute from serving two parameters, and end in updateState, which sets
 * the step's completion.
 */
package com.torvibex.orbitx.uif.datasetproperties.create.symbol;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.selection.AttributeSelectionBox;
import com.torvibex.orbitx.uif.util.selection.AttributeSetSelectionBox;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Symbol wizard step for the symbol parameters.
 * <p/>
 * Fields allow use of automatic creation of attributes or existing
 * attributes for Symbol parameters. See the {@code MODE_AUTO} and {@code
 * MODE_CUSTOM} parameters.
 */
public class ChooseParametersStep extends AbstractWizardStep implements AttributeSelectionBox.Listener, AttributeSetSelectionBox.Listener, ActionListener {
    public static final String MODULE = "ChooseParametersStep";
    private static String parametersUsername = Settings.getLanguage("uif.symbolwizard.parameters.username", "Parameters");
    private static String parametersTitle = Settings.getLanguage("uif.symbolwizard.parameters.title", "Symbol Attribute Parameters");
    private static String parametersDescription = Settings.getLanguage("uif.symbolwizard.parameters.description", "Define the Attributes to be used as Symbol parameters");
    /**
     * Values returned by getMode: auto whenever its radio is selected, custom otherwise.
     */
    public static final int MODE_AUTO = 10;
    public static final int MODE_CUSTOM = 20;
    private JRadioButton autoRadio;
    private JRadioButton customRadio;
    private AttributeSelectionBox nameBox;
    private AttributeSelectionBox orientationBox;
    private AttributeSelectionBox sizeBox;
    private JCheckBox nameCheck;
    private JCheckBox orientationCheck;
    private JCheckBox sizeCheck;
    /**
     * Chosen attribute per parameter, paired with the set fields below. attributeSelected writes
     * them, and updateState and the parameter getters read them.
     */
    private AttributeDefinition choiceAttribute;
    private AttributeDefinition orientationAttribute;
    private AttributeDefinition sizeAttribute;
    private AttributeSetDefinition choiceAttributeSet;
    private AttributeSetDefinition orientationAttributeSet;
    private AttributeSetDefinition sizeAttributeSet;
    private SizeUnitBox sizeUnitBox;
    private JComboBox<String> orientationUnitCombo;
    private JPanel choiceLine;
    private JPanel orientationLine;
    private JPanel sizeLine;
    /**
     * Combos of the three attribute boxes and of the size unit box, kept here so enableControls
     * can toggle them directly.
     */
    private JComboBox choiceCombo;
    private JComboBox orientationCombo;
    private JComboBox sizeCombo;
    private JComboBox sizeUnitCombo;
    /**
     * Auto-mode selector; attributeSetSelected stores its pick in attributeSet.
     */
    private AttributeSetSelectionBox attributeSetCombo;
    private AttributeSetDefinition attributeSet;

    public ChooseParametersStep(I_Wizard wizard) {
        super(wizard, parametersUsername, parametersTitle);
        createWizardComponents();
    }

    /**
     * Generate the UI.
     * <p/>
     * Automatic (or custom) choice allows use of attributes for symbol
     * parameters. Automatic creation allows use of a new or existing attribute
     * set for all symbol fields.
     */
    public void createWizardComponents() {
        JPanel comp = super.generateBasicComponent();
        WizardStyle.text(comp, parametersDescription, 5);

        /*
         * Auto creation choice
         */
        autoRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.symbolwizard.parameters.auto", "Add required attributes to model : "));
        autoRadio.addActionListener(this);
        // This label names the combo entry that stands for creating a new attribute set.
        attributeSetCombo = new AttributeSetSelectionBox(this, Settings.getLanguage("uif.symbolwizard.parameters.auto.create", "-new attributeset-"));
        JComboBox attributesetCombo = attributeSetCombo.getComboBox();

        WizardStyle.addIndentation(autoRadio, 0);
        WizardStyle.addIndentation(attributesetCombo, 1);

        /*
         * Manual choice
         */
        orientationUnitCombo = OrbitComponents.createComboBox(new String[0]);
        // Offers degrees, gons and radians. getOrientationUnit returns the selected string, and
        // initFromModifier selects the unit stored in the legend.
        orientationUnitCombo.addItem("DEG");
        orientationUnitCombo.addItem("GON");
        orientationUnitCombo.addItem("RAD");


        sizeUnitBox = new SizeUnitBox();
        sizeUnitCombo = sizeUnitBox.getComponent();


        customRadio = OrbitComponents.createRadioButton(Settings.getLanguage("uif.symbolwizard.parameters.custom", "Choose attributes for use with Symbols."));
        customRadio.addActionListener(this);
        WizardStyle.addIndentation(customRadio, 0);

        nameBox = new AttributeSelectionBox(this);
        orientationBox = new AttributeSelectionBox(this);
        sizeBox = new AttributeSelectionBox(this);
        nameCheck = OrbitComponents.createCheckBox(Settings.getLanguage("uif.symbolwizard.parameters.custom.choice", "Name") + " ");
        choiceCombo = nameBox.getComboBox();
        orientationCheck = OrbitComponents.createCheckBox(Settings.getLanguage("uif.symbolwizard.parameters.custom.orientation", "Orientation ") + " ");
        orientationCombo = orientationBox.getComboBox();
        sizeCheck = OrbitComponents.createCheckBox(Settings.getLanguage("uif.symbolwizard.parameters.custom.size", "Size") + " ");
        sizeCombo = sizeBox.getComboBox();

        Components.setPreferredWidth(orientationCombo, 130);
        Components.setPreferredWidth(sizeCombo, 130);

        choiceLine = OrbitComponents.createPanel(new HorizontalLayout());
        choiceLine.add(nameCheck, HorizontalLayout.place(0));
        choiceLine.add(choiceCombo, HorizontalLayout.place(0));

        orientationLine = OrbitComponents.createPanel(new HorizontalLayout());
        orientationLine.add(orientationCheck, HorizontalLayout.place(0));
        orientationLine.add(orientationCombo, HorizontalLayout.place(0));
        orientationLine.add(orientationUnitCombo, HorizontalLayout.place(2));

        sizeLine = OrbitComponents.createPanel(new HorizontalLayout());
        sizeLine.add(sizeCheck, HorizontalLayout.place(0));
        sizeLine.add(sizeCombo, HorizontalLayout.place(0));
        sizeLine.add(sizeUnitCombo, HorizontalLayout.place(2));

        WizardStyle.addIndentation(choiceLine, 1);
        WizardStyle.addIndentation(orientationLine, 1);
        WizardStyle.addIndentation(sizeLine, 1);

        nameCheck.addActionListener(this);
        orientationCheck.addActionListener(this);
        sizeCheck.addActionListener(this);

        WizardStyle.component(comp, autoRadio);
        WizardStyle.component(comp, attributesetCombo);
        WizardStyle.component(comp, customRadio, 10);
        WizardStyle.component(comp, choiceLine, 10);
        WizardStyle.component(comp, orientationLine, 10);
        WizardStyle.component(comp, sizeLine, 10);

        // Grouping makes the two radios exclusive, so once customRadio is set below, getMode and
        // updateState see exactly one of them selected.
        ButtonGroup typeButtons = new ButtonGroup();
        typeButtons.add(autoRadio);
        typeButtons.add(customRadio);

        // Starts in custom mode: checkboxes enabled, their combos disabled until ticked, and the
        // attribute-set combo disabled. setSelected fires no action event, so actionPerformed does
        // not run here.
        enableControls(true);
        customRadio.setSelected(true);


        super.setComponent(comp);
    }

    /**
     * Unticks the parameter and drops its attribute; setModel uses it when the legend gives
     * nothing to pre-fill.
     */
    private static void resetBox(JCheckBox check, AttributeSelectionBox box) {
        check.setSelected(false);
        box.clearSelection();
    }

    /**
     * Pre-fills one parameter from the legend modifier named Symbol plus modifierName for this
     * model, returning true on success. It returns false in several cases: no legend, setup,
     * modifier or attribute query; a query that selects anything other than exactly one attribute;
     * or a modifier that has value ranges.
     */
    private boolean initFromModifier(String modifierName, JCheckBox check, AttributeSelectionBox box, I_DataSet dataSet, ModelDefinition model) {
        try {
            Legend legend = dataSet.getLegend();
            if (legend == null) {
                return false;
            }
            LegendSetup setup = legend.getForModel(model.getId());
            if (setup == null) {
                return false;
            }

            modifierName = "Symbol." + modifierName;
            Modifier m = setup.getModifierSet().find(modifierName, null);
            if (m == null) {
                return false;
            }

            AttributeQuery query = m.getAttributeQuery();
            if (query == null) {
                return false;
            }
            if (query.getSelectionCount() != 1) {
                return false;
            }
            if (m.getValueRangeCount() > 0) {
                return false;
            }

            String aSet = query.getAttributeSetName();
            String a = query.getSelection(0).getName();
            // A successful pre-fill switches the step to custom mode. setModel then re-applies
            // enableControls from this radio.
            this.customRadio.setSelected(true);
            box.getComboBox().setEnabled(true);

            box.selectAttribute(aSet, a);
            check.setSelected(true);

            // Units come from the same modifier: orientation selects its value unit string, and
            // size lets SizeUnitBox read the modifier.
            if (check == orientationCheck) {
                orientationUnitCombo.setSelectedItem(m.getValueUnit());
            }
            if (check == sizeCheck) {
                sizeUnitBox.applyModifier(m);
            }

            return true;
        } catch (Exception e1) {
            // Any error is logged and counts as no pre-fill, so setModel resets that parameter.
            Message.printError(MODULE, e1, "Error while initializing attribute");
        }

        return false;
    }

    public void setModel(I_DataSet dataset, ModelDefinition model) {
        // A null dataset or model empties every box and forgets the chosen attributes and
        // attribute set. Completion is not recomputed in this branch.
        if (dataset == null || model == null) {
            nameBox.clearModel();
            orientationBox.clearModel();
            sizeBox.clearModel();
            attributeSetCombo.clearModel();

            choiceAttribute = null;
            orientationAttribute = null;
            sizeAttribute = null;
            attributeSet = null;
        } else {
            attributeSetCombo.setModel(dataset, model);

            /*
             * Attribute box setup and initialization
             */
            nameBox.setModel(dataset, model);
            if (!initFromModifier("Name", nameCheck, nameBox, dataset, model)) {
                resetBox(nameCheck, nameBox);
            }
            orientationBox.setModel(dataset, model);
            if (!initFromModifier("Orientation", orientationCheck, orientationBox, dataset, model)) {
                resetBox(orientationCheck, orientationBox);
            }
            sizeBox.setModel(dataset, model);
            if (!initFromModifier("Size", sizeCheck, sizeBox, dataset, model)) {
                resetBox(sizeCheck, sizeBox);
            }

            // Re-applied because initFromModifier may have switched to custom mode and ticked
            // checkboxes.
            enableControls(customRadio.isSelected());

            updateState();
        }
    }

    /**
     * All custom controls first follow enable, then each combo is narrowed to its own checkbox,
     * and the attribute-set combo always takes the opposite state. Example: enable true with only
     * Size ticked leaves the three checkboxes, the size combo and the size unit combo enabled. The
     * name and orientation combos, and the attribute-set combo, end up disabled.
     */
    private void enableControls(boolean enable) {
        nameCheck.setEnabled(enable);
        choiceCombo.setEnabled(enable);
        orientationCheck.setEnabled(enable);
        orientationCombo.setEnabled(enable);
        orientationUnitCombo.setEnabled(enable);
        sizeCheck.setEnabled(enable);
        sizeCombo.setEnabled(enable);
        sizeUnitCombo.setEnabled(enable);

        if (enable) {
            choiceCombo.setEnabled(nameCheck.isSelected());
            sizeCombo.setEnabled(sizeCheck.isSelected());
            sizeUnitCombo.setEnabled(sizeCheck.isSelected());
            orientationCombo.setEnabled(orientationCheck.isSelected());
            orientationUnitCombo.setEnabled(orientationCheck.isSelected());
        }

        attributeSetCombo.getComboBox().setEnabled(!enable);
    }


    @Override
    public void updateState() {
        boolean ok = true;
        // Auto mode is accepted without checks, and the auto branch below forces true as well.
        if (!customRadio.isSelected()) {
            ok = true;
        } else {
            //custom
            Message.print(MODULE, "Choice : " + nameCheck.isSelected()
                    + " : " + choiceAttribute);
            Message.print(MODULE, "Orientation : " + orientationCheck.isSelected()
                    + " : " + orientationAttribute);
            Message.print(MODULE, "Size : " + sizeCheck.isSelected()
                    + " : " + sizeAttribute);

            // In custom mode, every ticked parameter needs an attribute and at least one parameter
            // must be ticked. Example: Name ticked with no attribute gives false, while only
            // Orientation ticked with an attribute gives true.
            ok = nameCheck.isSelected() == false || choiceAttribute != null;
            ok = ok && (orientationCheck.isSelected() == false || orientationAttribute != null);
            ok = ok && (sizeCheck.isSelected() == false || sizeAttribute != null);

            ok = ok && (nameCheck.isSelected() || orientationCheck.isSelected() || sizeCheck.isSelected());
        }

        if (autoRadio.isSelected()) {
            // Expects the current item to hold an Object[] whose first element is the set. That
            // element is only logged, and completion is true regardless.
            ItemHolder choice = attributeSetCombo.getCurrentItem();
            Object[] availables = (Object[]) choice.getObject();
            Object attributeSet = availables[0];
            Message.print(MODULE, "Choice : " + attributeSet);
            ok = true;

        }
        setCompleted(ok);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Shared by both radios and the three checkboxes: any click re-applies enablement and
        // recomputes completion.
        enableControls(customRadio.isSelected());
        updateState();
    }

    public Object[] getChoiceAttribute() {
        // Each parameter getter returns null when its checkbox is unticked. Otherwise it returns a
        // two-element {set, attribute} array, whose entries are null if nothing was picked.
        if (nameCheck.isSelected() == false) {
            return null;
        }
        return new Object[]{choiceAttributeSet, choiceAttribute};
    }

    public Object[] getOrientationAttribute() {
        if (orientationCheck.isSelected() == false) {
            return null;
        }
        return new Object[]{orientationAttributeSet, orientationAttribute};
    }

    public Object[] getSizeAttribute() {
        if (sizeCheck.isSelected() == false) {
            return null;
        }
        return new Object[]{sizeAttributeSet, sizeAttribute};
    }

    /**
     * Compares by reference: a box holding the very same set and attribute instances loses its
     * selection, so one attribute is not used for two parameters.
     */
    private static void clearIfSelected(AttributeSelectionBox b1, AttributeSelectionBox b2, AttributeSetDefinition aSet, AttributeDefinition a) {
        if (b1.getAttributeSetDefinition() == aSet && b1.getAttributeDefinition() == a) {
            b1.clearSelection();
        }
        if (b2.getAttributeSetDefinition() == aSet && b2.getAttributeDefinition() == a) {
            b2.clearSelection();
        }

    }

    @Override
    public void attributeSelected(AttributeSelectionBox source, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSetDefinition, AttributeDefinition attributeDefinition) {
        // Stores the pick in the fields of the box that sent it, then clears the same attribute
        // from the other two boxes.
        if (source == nameBox) {
            this.choiceAttributeSet = attributeSetDefinition;
            this.choiceAttribute = attributeDefinition;
            clearIfSelected(orientationBox, sizeBox, attributeSetDefinition, attributeDefinition);
        } else if (source == orientationBox) {
            this.orientationAttributeSet = attributeSetDefinition;
            this.orientationAttribute = attributeDefinition;
            clearIfSelected(nameBox, sizeBox, attributeSetDefinition, attributeDefinition);
        } else if (source == sizeBox) {
            this.sizeAttributeSet = attributeSetDefinition;
            this.sizeAttribute = attributeDefinition;
            clearIfSelected(nameBox, orientationBox, attributeSetDefinition, attributeDefinition);
        }
        updateState();
    }

    @Override
    public void activatedStep() {
        // Recomputes completion when the step is activated.
        updateState();
    }

    public String getSizeType() {
        return sizeUnitBox.getType();
    }

    public String getSizeUnit() {
        return sizeUnitBox.getUnit();
    }

    public String getOrientationUnit() {
        return (String) orientationUnitCombo.getSelectedItem();
    }

    public int getMode() {
        return autoRadio.isSelected() ? MODE_AUTO : MODE_CUSTOM;
    }

    @Override
    public void attributeSetSelected(AttributeSetSelectionBox source, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSetDefinition) {
        // Records the auto-mode set. getAttributeSetDefinition returns it, or null after setModel
        // is given a missing dataset or model.
        this.attributeSet = attributeSetDefinition;
        updateState();
    }

    public AttributeSetDefinition getAttributeSetDefinition() {
        return attributeSet;
    }
}
