/*
 * Lets the user pick a symbol library from a combo box and stores the chosen library's name as the
 * parameter value. The constructor lists every library that SymbolLibraryManager reports, and
 * newValue() then selects the entry that matches the current value. Selecting an entry calls
 * actionPerformed, which writes that entry's name back to the modifier.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Edits a symbol library.
 * 
 */
public class SymbolLibraryParameterEditor extends AbstractParameterEditor
                                    implements ActionListener {
    /**
     * Creates a new editor.
     * 
     * @param parameter UserParameter : which renderer parameter is this editor.
     * @param context Editing context.
     * @param configuration configuration of the editor.
     * @param targetSet  Targeted modifiers.
     */
    public SymbolLibraryParameterEditor(ParameterDescription parameter,
                                        EditorContext context,
                                        EditorConfiguration configuration,
                                        ModifierSet targetSet) {
        super(parameter, context, configuration, targetSet);
        // The libraries are read once, when the editor is built. A library added later only
        // appears in a new editor or one made by copy().
        SymbolLibraryWrapper[] libs = SymbolLibraryManager.getLibraries();
        JComboBox<ItemHolder> box = OrbitComponents.createComboBox(new ItemHolder[0]);
        for (int i = 0; i < libs.length; i++) {
            SymbolLibraryWrapper lib = libs[i];
            // Each entry keeps the library object for matching in newValue(). Its title is the
            // library name, which actionPerformed stores as the value.
            box.addItem(new ItemHolder(lib,
                                        lib.getName()));
        }
        // The listener is added only after the combo box is filled, so adding items does not write
        // values. Selections made by the newValue() call below can still reach actionPerformed.
        box.addActionListener(this);
        this.component = box;
        newValue();
    }

    /**
     * Updates component from the new value of the edited modifier.
     */
    @Override
    protected void newValue() {
        String dispFont = (String) getValue();
        // A missing value is treated as an empty name, so the equals and default-name checks below
        // never get null.
        if (dispFont == null) {
            dispFont = "";
        }
        try {
            // This is computed once, outside the loop. It lets any library whose name counts as a
            // default name match a value that is itself a default name, even when the two names
            // differ.
            boolean isDefault = SymbolLibraryManager.isDefaultLibraryName(dispFont);
            boolean chosen = false;
            // Selects appropriate component component.
            JComboBox<ItemHolder> box = (JComboBox<ItemHolder>) component;
            for (int i = 0; i < box.getItemCount(); i++) {
                ItemHolder holder = box.getItemAt(i);
                SymbolLibraryWrapper lib = (SymbolLibraryWrapper) holder.getObject();
                String name = lib.getName();
                // For each entry, the exact-name test runs before the default-name test, and the
                // loop stops at the first entry that passes either one. An earlier entry that
                // passes only the default test wins over a later exact match.
                if (dispFont.equals(name)) {
                    box.setSelectedIndex(i);
                    chosen = true;
                    break;
                }
                if (isDefault && SymbolLibraryManager.isDefaultLibraryName(name)) {
                    box.setSelectedIndex(i);
                    chosen = true;
                    break;
                }
            }
            // When nothing matches, the previous selection stays and nothing is written. Every
            // entry is logged to show what the combo box holds.
            if (!chosen) {
                Message.print("SymbolLibraryParameterEditor", 
                        "Library '" + dispFont + "' not found in combobox " + 
                        "(size " + box.getItemCount() + ")");
                for (int i = 0; i < box.getItemCount(); i++) {
                    ItemHolder holder = box.getItemAt(i);
                    SymbolLibraryWrapper lib = (SymbolLibraryWrapper) holder.getObject();
                    String name = lib.getName();
                    Message.print("SymbolLibraryParameterEditor", "Library " + 
                            i + " is '" + name + "'");
                }
            }
        } catch (Exception e) {
            Message.printError("SymbolLibraryParameterEditor", e, 
                    "Error while selecting symbol library");
        }
    }

    /**
     * Copies the editor.
     * 
     * @return The copied editor.
     */
    @Override
    public I_ModifierSetEditor copy() {
        return new SymbolLibraryParameterEditor(parameter, context, 
                configuration, modifierSet);
    }

    /**
     * Action performed. Sets the title of the selected library as value.
     * @param e Event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox<ItemHolder> box = (JComboBox<ItemHolder>) component;
        ItemHolder holder = (ItemHolder) box.getSelectedItem();
        // The title is the library name set in the constructor, not the wrapper object.
        setValue(holder.getTitle());
    }
}
