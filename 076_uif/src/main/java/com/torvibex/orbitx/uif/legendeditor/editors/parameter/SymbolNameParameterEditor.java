package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.symbolpicker.SymbolCellRenderer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * Edits a symbol name.
 * 
 */
public class SymbolNameParameterEditor extends AbstractParameterEditor 
                                    implements ActionListener {
    /**
     * Edited item. Symbols of the current library.
     */
    private JComboBox<Symbol> symbolCB;
    
    /**
     * Name of the parameter holding the symbol library.
     */
    private String libraryName;
    
    /**
     * Library which symbols are already loaded. It can be different from
     * the current library value.
     */
    private String loadedLibrary;
    
    /**
     * Creates a new editor.
     * 
     * @param parameter UserParameter : which renderer parameter is this editor.
     * @param context Editing context.
     * @param configuration configuration of the editor.
     * @param targetSet  Targeted modifiers.
     */
    public SymbolNameParameterEditor(ParameterDescription parameter,
                                    EditorContext context,
                                    EditorConfiguration configuration,
                                    ModifierSet targetSet) {
        super(parameter, context, configuration, targetSet);
        // We suppose that the name of the parameter finishes with "Name"
        String name = this.parameter.getName();
        // The parameter name must end with "Name", because its last four characters are replaced.
        // For example, "Marker.SymbolName" becomes "Marker.SymbolLibrary". A name shorter than
        // four characters throws StringIndexOutOfBoundsException.
        libraryName = name.substring(0, name.length() - 4) + "Library";
        symbolCB = OrbitComponents.createComboBox(new Symbol[0]);
        symbolCB.addActionListener(this);
        this.component = symbolCB;
        // The library is resolved inside newValue, so the combo box is filled before the value is
        // matched.
        newValue();
    }

    /**
     * Updates component from the new value of the edited modifier.
     */
    @Override
    protected void newValue() {
        // Reloads only when the library name differs from the one already loaded.
        loadSymbols();
        String dispFont = (String) getValue();
        if (dispFont == null) {
            // With no value, the first symbol is shown. Selecting it fires actionPerformed, which
            // stores that symbol's name as the value.
            if (symbolCB.getItemCount() > 0) {
                symbolCB.setSelectedIndex(0);
            }
            return;
        }
        // Selects appropriate component component.
        boolean chosen = false;
        for (int i = 0; i < symbolCB.getItemCount(); i++) {
            Symbol item = symbolCB.getItemAt(i);
            String name = item.getName();
            // Matching ignores case, like the filter in loadSymbols. The selection then writes
            // back the symbol's own spelling of the name.
            if (dispFont.equalsIgnoreCase(name)) {
                symbolCB.setSelectedIndex(i);
                chosen = true;
                break;
            }
        }
        if (!chosen) {
            Message.printWarning("SymbolNameParameterEditor", 
                    "Unable to find symbol '" + dispFont + "'");
            if (symbolCB.getItemCount() > 0) {
                symbolCB.setSelectedIndex(0);
            }
        }
    }

    /**
     * Copies the editor.
     * 
     * @return The copied editor.
     */
    @Override
    public I_ModifierSetEditor copy() { 
        return new SymbolNameParameterEditor(parameter, context, 
                configuration, modifierSet);
    }
    /**
     * Action performed. Update the target modifier value.
     * @param e Event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only events from this editor's own combo box update the value.
        if (e.getSource() != component) {
            return;
        }
        JComboBox<Symbol> box = (JComboBox<Symbol>) component;
        // An empty list or no selection leaves the value untouched.
        if (box.getItemCount() == 0) {
            return;
        }
        Symbol symbol = (Symbol) box.getSelectedItem();
        if (symbol == null) {
            return;
        }
        setValue(symbol.getName());
    }
    
    /**
     * Loads symbols from the library.
     */
    private void loadSymbols() {
        String name = null;
        // Get the library name from the modifier set
        ParameterDescription desc = configuration.getParameterManager(
                ).get(libraryName);
        // Without a modifier set or a library modifier, the library falls back to
        // "DefaultSymbols".
        if (modifierSet != null) {
            Modifier ref = modifierSet.find(libraryName, null);
            if (ref != null) {
                name = (String) ref.getDefaultPValue(desc);
            }
        }
        if (name == null) {
            name = "DefaultSymbols";
        }
        // Skips the reload when this library's symbols are already listed.
        if (loadedLibrary != null && loadedLibrary.equals(name)) {
            return;
        }
        try {
            // Symbol filter
            TreeSet<String> symbolSet = null;
            Object[] possibleValues = parameter.getPossibleValues();
            // A null list of possible values means no filter. Otherwise only symbols whose names
            // appear in the list, ignoring case, are shown.
            if (possibleValues != null) {
                symbolSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < possibleValues.length; i++) {
                    symbolSet.add(possibleValues[i].toString());
                }
            }

            SymbolLibraryWrapper wrapper = SymbolLibraryManager.findLibrary(name);
            // If the library is not found, the list keeps its previous symbols and loadedLibrary
            // is unchanged, so the next call tries again.
            if (wrapper == null) {
                return;
            }
            SymbolLibrary lib = wrapper.getLibrary();
            if (lib == null) {
                return;
            }
            // The listener is detached while the list is rebuilt. Adding to an empty combo box
            // selects the first item, which would otherwise write that item back as the value.
            symbolCB.removeActionListener(this);
            symbolCB.removeAllItems();
            symbolCB.setRenderer(new SymbolCellRenderer());
            Symbol[] symbols = lib.getSymbols();
            for (int i = 0; i < symbols.length; i++) {
                Symbol symbol = symbols[i];
                if (symbolSet == null 
                        || symbolSet.contains(symbol.getName())) {
                    symbolCB.addItem(symbols[i]);
                }
            }
            symbolCB.addActionListener(this);
            // Recorded only after a full reload. An exception before this point is only logged and
            // leaves the cache unchanged, so the load is retried.
            loadedLibrary = name;
        } catch (Exception e) {
            Message.printError("SymbolNameParameterEditor", e, 
                    "Error while symbols from library '" + name + "'");
        }
    }

	/**
	 * Returns the selected symbol.
	 * @return Symbol Symbol.
	 */
	public Symbol getSelectedSymbol(){
		// Returns null when nothing is selected, for example when the library has no symbols.
		return (Symbol)((JComboBox<?>) component).getSelectedItem();
	}

    /**
     * Modifier value changed.
     *
     * @param editor Editor.
     * @param name Name of modifier that has changed.
     */
    @Override
    public void modifierChanged(I_ModifierSetEditor editor, String name) {
        // A change to the library modifier, with the name compared ignoring case, reloads the
        // symbols and reselects the value. The loadSymbols call inside newValue then returns early
        // because of the cache.
        if (name.equalsIgnoreCase(libraryName)) {
            loadSymbols();
            newValue();
        }
        super.modifierChanged(editor, name);
    }
}
