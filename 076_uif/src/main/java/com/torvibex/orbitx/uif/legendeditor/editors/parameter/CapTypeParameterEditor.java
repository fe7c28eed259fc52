/*
 * Lets the user pick a line cap type from a combo box whose items pair an integer code with a
 * localized label. newValue selects the item whose code matches the modifier's stored value, and a
 * user selection is written back through setValue.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class CapTypeParameterEditor extends AbstractParameterEditor implements ActionListener {
    public CapTypeParameterEditor(ParameterDescription parameter,
                                  EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        super(parameter, context, configuration, modifierSet);

        // cap type codes: 0 = square, 2 = round, 1 = butt
        JComboBox cb = OrbitComponents.createComboBox(new ItemHolder[0]);
        String label = Settings.getLanguage("uif.legendeditor.captype.square", "Square");
        // Items are listed square, round, butt, so list position and code differ for the last two;
        // selection must go through the stored key, never the index.
        ItemHolder x = new ItemHolder(Integer.valueOf(0), label);
        cb.addItem(x);

        label = Settings.getLanguage("uif.legendeditor.captype.round", "Round");
        x = new ItemHolder(Integer.valueOf(2), label);
        cb.addItem(x);

        label = Settings.getLanguage("uif.legendeditor.captype.butt", "Butt");
        x = new ItemHolder(Integer.valueOf(1), label);
        cb.addItem(x);
        cb.addActionListener(this);

        component = cb;

        newValue();
    }

    protected void newValue() {
        Integer val = (Integer) getValue();
        if (val == null) {
            // A missing value is shown as code 0, the first item.
            val = 0;
        }

        JComboBox cb = (JComboBox) component;

        for (int i = 0; i < cb.getItemCount(); i++) {
            ItemHolder x = (ItemHolder) cb.getItemAt(i);
            Integer key = (Integer) x.getObject();
            // Codes are compared as Integer objects, e.g. a stored 2 matches the item at index 1.
            if (key.equals(val)) {
                // Selecting here also fires actionPerformed, which passes the same code to
                // setValue; when it equals the stored value, setValue stores nothing and fires no
                // event.
                cb.setSelectedIndex(i);
                return;
            }
        }

        // Reached only when no item holds the code, e.g. a stored 5; the combo box keeps its
        // previous selection.
        Message.print("CapTypeParameterEditor", "Cap type '" + val + "' not found in combobox");
    }


    public I_ModifierSetEditor copy() {
        return new CapTypeParameterEditor(parameter, context, configuration, modifierSet);
    }


    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) component;
        ItemHolder item = (ItemHolder) cb.getSelectedItem();
        setValue((Integer) item.getObject());
    }

    
    
}
