/*
 * Base for composite legend editors that hold a list of child parameter editors and forward most
 * interface calls to each child in list order. Subclasses create the list in their constructor and
 * fill it with ItemHolder entries whose object is an I_ModifierSetEditor. Every forwarding method
 * returns without effect while the list is null. Context and configuration are fixed at
 * construction, while the modifier set and the label can be replaced later.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.simple;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;

import javax.swing.JLabel;

public abstract class AbstractSimpleEditor implements I_ModifierSetEditor {

    protected AbstractSimpleEditor(EditorContext context, EditorConfiguration configuration, ModifierSet modifierSet) {
        this.context = context;
        this.configuration = configuration;
        this.modifierSet = modifierSet;
    }

    @Override
    public final EditorContext getContext() {
        return context;
    }

    // Die Konfiguration zur Initialisierung des Editors
    @Override
    public final EditorConfiguration getConfiguration() {
        return configuration;
    }

    // Gibt alle Parameternamen zurueck , die von dem Editor
    // manipuliert werden
    @Override
    public final String[] getParameterNames(boolean includeChildren) {
        // A null list means no child editors exist yet, so there are no names to report.
        if (list == null) {
            return new String[0];
        }
        // Names are merged in first-seen order and duplicates are skipped, so children returning
        // {A, B} and {B, C} give {A, B, C}.
        ArrayList names = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor object = (I_ModifierSetEditor) holder.getObject();
            String[] parameterNames = object.getParameterNames(includeChildren);
            for (int j = 0; j < parameterNames.length; j++) {
                if (names.contains(parameterNames[j])) {
                    continue;
                }
                names.add(parameterNames[j]);
            }
        }
        return (String[]) names.toArray(new String[0]);
    }

    // Gibt das Modifier-Set zurueck , das vom Editor
    // bearbeitet wird
    @Override
    public final ModifierSet getModifierSet() {
        return modifierSet;
    }

    // Setzt ein Modifikator-Set
    @Override
    public final void setModifierSet(ModifierSet modifierSet) {
        // Returns before storing the new set when no children exist, so getModifierSet then still
        // returns the previous set.
        if (list == null) {
            return;
        }
        // The same set instance is handed to every child, so all children edit one shared set.
        this.modifierSet = modifierSet;
        for (int i = 0; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor object = (I_ModifierSetEditor) holder.getObject();
            object.setModifierSet(this.modifierSet);
        }
    }

    // Schreibt die Parameterliste in den modifierset
    @Override
    public void updateModifierSet() {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor object = (I_ModifierSetEditor) holder.getObject();
            object.updateModifierSet();
        }
    }

    // Gibt an, ob die Parametereinstellungen aktiviert sind
    @Override
    public boolean isEditingEnabled() {
        // Reports true regardless of any earlier setEditingEnabled call.
        return true;
    }

    // Setzt, ob das Editingpanel aktiviert ist
    @Override
    public void setEditingEnabled(boolean aFlag) {
        // The label is updated first so it follows the flag even when there are no child editors.
        EditorUtil.enableLabel(label, aFlag);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor object = (I_ModifierSetEditor) holder.getObject();
            object.setEditingEnabled(aFlag);
        }
    }

    @Override
    public final JLabel getLabel() {
        return label;
    }

    @Override
    public final void setLabel(JLabel aLabel) {
        label = aLabel;
    }

    // Schließt das Editorfenster
    @Override
    public void close() {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ItemHolder holder = list.get(i);
            I_ModifierSetEditor object = (I_ModifierSetEditor) holder.getObject();
            object.close();
        }
    }

    /**
     * The list stays null until a subclass assigns it, and the label stays null until setLabel is
     * called.
     */
    protected EditorContext context;
    protected EditorConfiguration configuration;
    protected ModifierSet modifierSet;
    protected ArrayList<ItemHolder> list;
    protected JLabel label;
}
