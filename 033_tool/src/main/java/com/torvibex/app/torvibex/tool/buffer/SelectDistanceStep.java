/*
 * Wizard step that lets the user pick a buffer distance, either a typed fixed value or an
 * attribute read from each object, with optional multiple rings and a merge option. getComponent
 * builds the Swing controls once, and setSource may run earlier, so attribute enablement is held
 * in a field until the panel exists. Radio, combo, check box and key events adjust which controls
 * are enabled and then end in refreshDistance. That method recomputes the mode and completion,
 * informs every registered Listener and asks the wizard to re-evaluate step states. Listeners must
 * be added before setSource or any event runs, because the notify loops read the list without a
 * null check.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectDistanceStep implements I_WizardStep, ActionListener, KeyListener {
    private String className = "SelectDistanceStep";

    //Private attributes
    private int defaultRings = 1;

    //Interface implementation
    private boolean enabled = false;
    private boolean completed = false;
    /**
     * Always one of the three DISTANCE_ constants below, recomputed only in refreshDistance.
     */
    private int distanceMode = DISTANCE_NOTSET;
    public static final int DISTANCE_FIXED = 1;
    public static final int DISTANCE_ATTRIBUTE = 2;
    public static final int DISTANCE_NOTSET = 3;

    /**
     * Attribute radio enablement requested by setSource before the panel existed; getComponent
     * passes it back to setAttributeEnabled.
     */
    private boolean attributeEnabled = true;

    //Content strings
    private String userName = Settings.getLanguage("uif.bufferwizard.distance.username", "Distance");
    private String title = Settings.getLanguage("uif.bufferwizard.distance.title", "Specify Buffer Distance");
    private String description = Settings.getLanguage("uif.bufferwizard.distance.description", "Specify Buffer Distance");

    //Components
    private JPanel mainPanel;
    //Fixed distance
    private ButtonGroup buttonGroup;
    private JPanel fixedPanel;
    private NumericJTextField fixedDistanceField;
    private JRadioButton fixedRadio;
    //Attribute distance
    private JPanel attributePanel;
    private JComboBox attributeComboBox;
    /**
     * Created eagerly so that setSource can load or clear attributes before getComponent has built
     * the combo box.
     */
    private AttributeSelectionComboBoxModel attributeModel = new AttributeSelectionComboBoxModel();
    private JRadioButton attributeRadio;
    private JCheckBox multipleRingsCheck;
    private JCheckBox mergeCheck;
    private NumericJTextField ringsField;

    //Other
    private ArrayList<Listener> listeners;
    private I_Wizard wizard;

    public SelectDistanceStep(I_Wizard wizard) {
        this.wizard = wizard;

    }

    /**
     * The list is created on first add, so notifications before any add would fail on the null
     * list.
     */
    public void addListener(Listener l) {
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    //Select the correct mode and send notification to listeners.
    private void refreshDistance() {
        // The button group allows only one radio to be selected, so at most one branch can match.
        // Fixed mode also needs a nonzero distance: an empty field gives 0, so with the fixed
        // radio selected the mode falls through to DISTANCE_NOTSET.
        if (enabled) {
            // Before getComponent has run, an enabled step keeps its previous mode, because the
            // controls that decide it do not exist yet.
            if (attributeRadio != null) {
                double fixeddistance = getSelectedFixedDistance();
                if (fixedRadio.isSelected() && fixedRadio.isEnabled() && (fixeddistance != 0)) {
                    distanceMode = DISTANCE_FIXED;
                } else if (attributeRadio.isSelected() && attributeRadio.isEnabled() && (getSelectedAttributeDefinition() != null)) {
                    distanceMode = DISTANCE_ATTRIBUTE;
                } else {
                    distanceMode = DISTANCE_NOTSET;
                }
            }
        } else {
            distanceMode = DISTANCE_NOTSET;
        }
        // Completion follows the mode directly, and the wizard reads it through isCompleted after
        // the state change fired below.
        completed = (distanceMode != DISTANCE_NOTSET);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).distanceSet(distanceMode);
        }
        wizard.getEventManager().fireStepStatesChange();
    }

    private void notifyMultipleRings(int rings) {
        boolean mult = multipleRingsCheck.isSelected();
        // A ring count of -1 means an enabled but empty count field. Listeners then hear false
        // even with the box ticked, so multiple rings need both the tick and a count.
        if (rings == -1) mult = false;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).multipleRingsSet(mult);
        }
    }

    /**
     * With no panel yet, the request is only stored; otherwise it is applied at once and dependent
     * controls are re-enabled to match.
     */
    private void setAttributeEnabled(boolean enabled) {
        if (attributeRadio != null) {
            attributeRadio.setEnabled(enabled);
            updateControls();
        } else {
            attributeEnabled = enabled;
        }
    }

    //Interface functions
    public double getSelectedFixedDistance() {
        double distance;
        String text = fixedDistanceField.getText();
        // An empty field maps to 0, which refreshDistance treats as no fixed distance; other text
        // goes through Numbers.getDouble with 0 as the fallback.
        if (text.equals("")) {
            distance = 0;
        } else {
            distance = Numbers.getDouble(fixedDistanceField.getText(), 0);
        }
        return distance;
    }

    /**
     * Three outcomes: a disabled field yields defaultRings (1), an enabled empty field yields -1,
     * and otherwise the field value is cast to int, so 2.7 becomes 2.
     */
    public int getNumberOfRings() {
        int result;
        String rings = ringsField.getText();
        if (ringsField.isEnabled()) {
            if (rings.equals("")) {
                result = -1; //No rings
            } else {
                result = (int) ringsField.getValue();
            }
        } else {
            result = defaultRings;
        }
        return result;
    }

    public AttributeDefinition getSelectedAttributeDefinition() {
        Object selectedItem = attributeModel.getSelectedItem();
        // Real entries are ItemHolders wrapping a two-element array of attribute set definition
        // and attribute definition; any other selected item yields null.
        if (selectedItem instanceof ItemHolder) {
            return (AttributeDefinition) ((Object[]) ((ItemHolder) selectedItem).getObject())[1];
        }
        return null;
    }

    public AttributeSetDefinition getSelectedAttributeSetDefinition() {
        Object selectedItem = attributeModel.getSelectedItem();
        if (selectedItem instanceof ItemHolder) {
            return (AttributeSetDefinition) ((Object[]) ((ItemHolder) selectedItem).getObject())[0];
        }
        return null;
    }

    public ModelDefinition getSelectedModelDefinition() {
        return attributeModel.getModelDefinition();
    }

    public void setSource(int sourceType, ModelDefinition geoDefinition, boolean usesGeometry) {
        // Type 1 disables the step. Types 2, 3 and 4 set the attribute list and its option; any
        // other type enables the step but leaves the attribute list unchanged.
        enabled = (sourceType != 1);
        if (sourceType == 2) {
            attributeModel.clear();
            setAttributeEnabled(false);
        } else if (sourceType == 4) {
            attributeModel.setModel(geoDefinition);
            setAttributeEnabled(true);
        } else if (sourceType == 3) {
            // For type 3 the attribute option is offered only when usesGeometry is true; otherwise
            // the list is emptied and the option disabled.
            if (usesGeometry) {
                attributeModel.setModel(geoDefinition);
            } else {
                attributeModel.clear();
            }
            setAttributeEnabled(usesGeometry);
        }

        refreshDistance();
    }

    //I_WizardStep
    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    public JComponent getComponent() {
        // Controls are built on the first call and cached, so every getter that reads a control
        // needs this to have run.
        if (mainPanel == null) {
            buttonGroup = new ButtonGroup();

            mainPanel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(mainPanel);
            WizardStyle.stepTitle(mainPanel, title);
            WizardStyle.text(mainPanel, description, 5);

            //Add fixed distance option.
            fixedPanel = WizardStyle.getPanel();
            String label = Settings.getLanguage("uif.bufferwizard.distance.fixed.radio", "Fixed Distance");
            fixedRadio = OrbitComponents.createRadioButton(label);
            fixedRadio.addActionListener(this);
            // Fixed distance starts selected, so the attribute controls begin disabled once
            // updateControls runs.
            fixedRadio.setSelected(true);
            buttonGroup.add(fixedRadio);

            WizardStyle.addIndentation(fixedPanel, 1);
            WizardStyle.component(mainPanel, fixedRadio);
            fixedDistanceField = new NumericJTextField(1.0, 6, 5);
            // Key listener so that typing a distance selects the fixed option via keyReleased.
            fixedDistanceField.addKeyListener(this);
            WizardStyle.component(fixedPanel, fixedDistanceField);
            WizardStyle.component(mainPanel, fixedPanel);

            //Add attribute option
            label = Settings.getLanguage("uif.bufferwizard.distance.attribute.radio", "Distance from Attribute");
            attributeRadio = OrbitComponents.createRadioButton(label);
            attributeRadio.addActionListener(this);
            buttonGroup.add(attributeRadio);

            attributeComboBox = OrbitComponents.createComboBox();
            attributeComboBox.setModel(attributeModel);
            attributeComboBox.setSelectedIndex(0);
            // Choosing a real attribute in the combo also selects the attribute radio in
            // actionPerformed.
            attributeComboBox.addActionListener(this);

            attributePanel = WizardStyle.getPanel();

            WizardStyle.addIndentation(attributePanel, 1);
            WizardStyle.component(attributePanel, attributeComboBox);
            WizardStyle.component(mainPanel, attributeRadio);
            WizardStyle.component(mainPanel, attributePanel);


            //Add multiple rings check box and field.
            label = Settings.getLanguage("uif.bufferwizard.distance.multiplerings.checkbox", "Multiple Rings");
            multipleRingsCheck = OrbitComponents.createCheckBox(label);
            multipleRingsCheck.addActionListener(this);

            //Add Merge Buffers Checkbox
            label = Settings.getLanguage("uif.bufferwizard.distance.mergeobjects.checkbox", "Dissolve Objects");
            mergeCheck = OrbitComponents.createCheckBox(label);
            mergeCheck.addActionListener(this);


            ringsField = new NumericJTextField(1.0, 3, 2);
            ringsField.addKeyListener(this);

            JPanel attributeOptions = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
            attributeOptions.add(multipleRingsCheck);
            attributeOptions.add(ringsField, HorizontalLayout.place(3, 0.5f));
            JPanel ringsPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
            ringsPanel.add(attributeOptions, VerticalLayout.place(8, 0f));
            WizardStyle.addIndentation(ringsPanel, 1);

            WizardStyle.component(mainPanel, ringsPanel);
            WizardStyle.component(mainPanel, mergeCheck);
            //Set attribute enabled
            setAttributeEnabled(attributeEnabled);

            updateControls();
        }
        return mainPanel;
    }

    public JComponent getHelpComponent() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void activatedStep() {
        refreshDistance();
    }

    private void updateControls() {
        // The attribute combo and rings check box are usable only under the attribute option. The
        // rings count field follows the check box in both branches.
        if (fixedRadio.isSelected()) {
            fixedDistanceField.setEnabled(true);
        } else {
            fixedDistanceField.setEnabled(false);
        }
        if (attributeRadio.isSelected()) {
            attributeComboBox.setEnabled(true);
            multipleRingsCheck.setEnabled(true);
            ringsField.setEnabled(multipleRingsCheck.isSelected());
        } else {
            attributeComboBox.setEnabled(false);
            multipleRingsCheck.setEnabled(false);
            ringsField.setEnabled(multipleRingsCheck.isSelected());
        }
    }

    //Action commands
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fixedRadio) {
            updateControls();
        } else if (e.getSource() == attributeRadio || (e.getSource() == attributeComboBox && (getSelectedAttributeDefinition() != null))) {
            if (!attributeRadio.isSelected()) {
                // doClick fires this method again for attributeRadio, which runs updateControls
                // and a nested refreshDistance before the outer refresh below.
                attributeRadio.doClick();
            } else {
                updateControls();
            }
        } else if (e.getSource() == multipleRingsCheck) {
            ringsField.setEnabled(multipleRingsCheck.isSelected());
            // getNumberOfRings is read after the field's enablement changes, so unticking returns
            // defaultRings and reports false.
            notifyMultipleRings(getNumberOfRings());
        } else if (e.getSource() == mergeCheck) {
            boolean selected = mergeCheck.isSelected();
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).mergeSet(selected);
            }
        }
        // Every action, handled or not, ends by recomputing the mode and notifying listeners.
        refreshDistance();

    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == ringsField) {
            // Listeners hear the current state before the tick. With the box unticked they first
            // get false; doClick then fires actionPerformed, which enables the field and reports
            // again with the typed count.
            notifyMultipleRings(getNumberOfRings());
            if (!multipleRingsCheck.isSelected()) {
                multipleRingsCheck.doClick();
            }
        } else if (e.getSource() == fixedDistanceField && !fixedRadio.isSelected()) {
            // Typing a fixed distance while the attribute option is chosen switches to fixed
            // through a simulated click.
            fixedRadio.doClick();
        }
        refreshDistance();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Callbacks for state changes. distanceSet receives one of the DISTANCE_ constants, and the
     * other two receive the current check box outcome.
     */
    public interface Listener {
        public void distanceSet(int distanceMode);

        public void multipleRingsSet(boolean rings);

        public void mergeSet(boolean merge);

    }

    /**
     * Reads the check box directly, so the panel must already be built.
     */
    public boolean getMergeObjects() {
        return mergeCheck.isSelected();
    }
}
