/*
 * Edits a parameter stored as an integer flag through a check box. The constructor builds the box
 * in place of the base panel, newValue copies the modifier's value into the box, and each click
 * writes 1 or 0 back through setValue, which notifies the other editors sharing the context.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class BooleanParameterEditor extends AbstractParameterEditor implements ActionListener {

    public BooleanParameterEditor(ParameterDescription parameter,
                                  EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(parameter, context, configuration, modifierSet);
        
        JCheckBox cb = OrbitComponents.createCheckBox();
        cb.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        cb.addActionListener(this);
        // Replaces the panel made by the base constructor, so getEditorComponent and
        // getPreviewComponent return the check box.
        component = cb;

        newValue();
    }

    protected void newValue() {
        // Update value in editor
        // Retrieve value
        Integer val = (Integer) getValue();
        if (val == null) {
            val = 0;
        }

        JCheckBox cb = (JCheckBox) component;
        Integer cbval = cb.isSelected() ? 1 : 0;

        // The box is only touched when it differs from the stored value, e.g. a stored 1 with the
        // box unchecked calls setSelected(true); any non-zero value counts as checked.
        if (!val.equals(cbval)) {
            cb.setSelected(val != 0);
        }
    }

    public I_ModifierSetEditor copy() {
        return new BooleanParameterEditor(parameter, context, configuration, modifierSet);
    }

    public void actionPerformed(ActionEvent e) {
        JCheckBox cb = (JCheckBox) component;
        setValue(cb.isSelected() ? 1 : 0);
    }
}
