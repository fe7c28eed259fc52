/*
 * Lets the user choose how a symbol is repeated along a shape, from a fixed list of integer codes
 * shown with translated labels. The constructor fills a combo box, and newValue() selects the
 * entry whose code equals the current value. actionPerformed writes the selected entry's code back
 * to the modifier.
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

/**
 * Contains a list of symbol repetition types.
 * 
 */
public class SymbolRepetitionTypeParameterEditor extends AbstractParameterEditor
        implements ActionListener {

    /**
     * Creates a new editor.
     *
     * @param parameter     UserParameter : which renderer parameter is this editor.
     * @param context       Editing context.
     * @param configuration configuration of the editor.
     * @param targetSet     Targeted modifiers.
     */
    public SymbolRepetitionTypeParameterEditor(ParameterDescription parameter,
                                               EditorContext context,
                                               EditorConfiguration configuration,
                                               ModifierSet targetSet) {
        super(parameter, context, configuration, targetSet);
        JComboBox<ItemHolder> box = OrbitComponents.createComboBox(new ItemHolder[0]);
        // Entries are in display order, not numeric order: codes 0, 1, 4, 2, 5, 6, 3, 7, 8. The
        // combo index therefore differs from the code, so code 3 ("Part middle") sits at index 6.
        // Each label comes from Settings.getLanguage, with the English text as the fallback.
        addTypeItem(box, 0, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.interval", "Interval"));
        addTypeItem(box, 1, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.joins", "Vertices"));
        addTypeItem(box, 4, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.middlesegment", "Segment middle"));
        addTypeItem(box, 2, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.endpoints", "Part ends"));
        addTypeItem(box, 5, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.firstpoint", "Part 1st vertex"));
        addTypeItem(box, 6, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.lastpoint", "Part last vertex"));
        addTypeItem(box, 3, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.middlepart", "Part middle"));
        addTypeItem(box, 7, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.part_area_centers", "Part center"));
        addTypeItem(box, 8, Settings.getLanguage("uif.legendeditor.symbolrepetitiontype.path_area_center", "Object center"));
        // The listener is added after all nine entries exist, so filling the box does not write a
        // value.
        box.addActionListener(this);
        this.component = box;
        newValue();
    }

    /**
     * The type is boxed as an Integer so newValue() can compare it with equals and actionPerformed
     * can cast it back directly.
     */
    private static void addTypeItem(JComboBox<ItemHolder> box, int type, String name) {
        box.addItem(new ItemHolder(Integer.valueOf(type), name));
    }

    /**
     * Updates component from the new value of the edited modifier.
     */
    @Override
    protected void newValue() {
        Integer type = (Integer) getValue();
        if (type == null) {
            // A missing value is shown as code 0, the "Interval" entry at index 0.
            type = 0;
        }
        // Selects appropriate component component.
        boolean chosen = false;
        JComboBox<ItemHolder> box = (JComboBox<ItemHolder>) component;
        for (int i = 0; i < box.getItemCount(); i++) {
            ItemHolder holder = box.getItemAt(i);
            Integer t = (Integer) holder.getObject();
            // Matching uses Integer.equals on the stored code, not the index. For example, a value
            // of 4 selects index 2, "Segment middle".
            if (t.equals(type)) {
                box.setSelectedIndex(i);
                chosen = true;
                break;
            }
        }
        // A code outside the nine listed is only logged. The current selection stays as it was.
        if (!chosen) {
            Message.print("SymbolRepetitionTypeParameterEditor",
                    "Symbol repetition type '" + type + "' not found in combobox");
        }
    }

    /**
     * Copies the editor.
     *
     * @return The copied editor.
     */
    @Override
    public I_ModifierSetEditor copy() {
        return new SymbolRepetitionTypeParameterEditor(parameter, context,
                configuration, modifierSet);
    }

    /**
     * Called when an action occurs on the component. Sets the selected type
     * as value.
     * @param e Event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox<ItemHolder> box = (JComboBox<ItemHolder>) component;
        ItemHolder holder = (ItemHolder) box.getSelectedItem();
        // The stored value is the entry's code. For example, picking "Part ends" at index 3 writes
        // 2.
        Integer value = (Integer) holder.getObject();
        setValue(value);
    }
}
