package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * An editor for line length parameters. This editor shows a number field and a
 * combo box for units.
 * 
 */
public final class LengthParameterEditor extends AbstractParameterEditor
        implements ActionListener, FocusListener {
    // UI components
    private NumericJTextField numericField;

    /** Box for modifier units */
    private UnitBox unitBox;

    /**
     * Creates a new editor.
     * 
     * @param parameter
     *            Description of the parameter to edit.
     * @param context
     *            A <code>EditorContext</code> object giving context objects for allowing the
     *            modifier editor to find linked parameters.
     * @param config
     *            The editor configuration.
     * @param modifierSet
     *            The modifier set whose content should be edited.
     * 
     */
    public LengthParameterEditor(ParameterDescription parameter,
            EditorContext context, EditorConfiguration config,
            ModifierSet modifierSet) {
        super(parameter, context, config, modifierSet);

        // Create input field
        numericField = new NumericJTextField(0.0, 6, 6);
        numericField.addActionListener(this);
        // Losing focus commits a typed number even if Enter was never pressed.
        numericField.addFocusListener(this);

        // Add modifier selectors
        if (getValueTypeEditing()) {
            unitBox = new UnitBox();
            unitBox.addActionListener(this);
            JPanel panel = OrbitComponents.createPanel(new HorizontalLayout(3,0.5f));
            panel.add(numericField);
            panel.add(unitBox.getComponent());
            component = panel;
        } else {
            component = numericField;
        }
        newValue();
    }

    /**
     * Returns the scale factor.
     * 
     * @return 1000 for unscaled values without a unit, otherwise 1
     */
    private double getUnitScale() {
        // Determine modifier type and associated multiplication factor.
        String modifierType = getModifier().getValueType();
        // A missing value type counts as SCALED, which always gives factor 1.
        if (modifierType == null) {
            modifierType = "SCALED";
        }
        String modifierUnit = getModifier().getValueUnit();

        // The factor is 1000 only for UNSCALED without a unit. For example, a stored 0.0025 is
        // shown as 2.5.
        if (modifierUnit == null && modifierType.equalsIgnoreCase("UNSCALED")) {
            return 1000.0;
        }
        return 1.0;
    }

    @Override
    protected final void newValue() {
        // Get parameter value
        Double value = (Double) getValue();
        if (value == null) {
            value = 0.0;
        }

        // Update num field
        double scaler = getUnitScale();
        // Shown value = stored value × factor.
        numericField.setValue(scaler == 1.0 ? value : value * scaler);

        // Update unit box
        if (unitBox != null) {
            int modifierType = UnitBox.findModifierType(getModifier());
            // -1 means the modifier matched no entry in the box, and type 10 is selected instead.
            if (modifierType == -1) {
                modifierType = 10;
            }
            unitBox.setSelectedType(modifierType);
        }
    }

    @Override
    protected final void updateValue() {
        // A disabled editor never writes, including on focus loss and unit box actions.
        if (!isEnabled()) {
            return;
        }

        // Observe changes in unit box
        if (getValueTypeEditing()) {
            // The unit selection is written to the modifier before the number is read. That way
            // getUnitScale() below already reflects the newly chosen unit.
            String modifierType = unitBox.getSelectedModifierType();
            String modifierUnit = unitBox.getSelectedModifierUnit();

            if (modifierType != getModifier().getValueType() || modifierUnit != getModifier().getValueUnit()) {
                getModifier().setValueType(modifierType);
                getModifier().setValueUnit(modifierUnit);
            }
        }

        // Update value
        double value = numericField.getValue();
        double scale = getUnitScale();
        // Stored value = typed value ÷ factor. For example, typing 2.5 with factor 1000 stores
        // 0.0025.
        value = scale == 1.0 ? value : value / scale;
        setValue(value);
    }

    @Override
    public final void setEditingEnabled(boolean enabled) {
        super.setEditingEnabled(enabled);
        if (unitBox != null) {
            unitBox.setEnabled(enabled);
        }
        if (numericField != null) {
            numericField.setEnabled(enabled);
        }
    }

    /**
     * Returns a new instance of this editor.
     */
    @Override
    public final I_ModifierSetEditor copy() {
        return new LengthParameterEditor(parameter, context, configuration,
                modifierSet);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Handle action events in unit boxes
        if (unitBox != null && e.getSource() == unitBox.getComponent()) {
            updateValue(); 
        } else if (e.getSource() == numericField) {
            updateValue(); 
        }
    }

    @Override
    public final void focusGained(FocusEvent e) {
    }

    @Override
    public final void focusLost(FocusEvent e) {
        updateValue();
    }
}
