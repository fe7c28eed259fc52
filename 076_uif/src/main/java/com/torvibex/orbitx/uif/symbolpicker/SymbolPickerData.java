package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Symbol library interface.
 *
 */
public class SymbolPickerData {

    /** Log messages tag. */
    private final String logTag = "SymbolPickerData";

    /** "No library selected..." text. */
    private String noLibraryLabel = Settings.getLanguage("symbolpicker.nosymbols.combo", "-pick a library-");

    /** Symbol search parameter. */
    private boolean ignoreCase = true;

    /** Libraries names item holder. */
    private ArrayList<ItemHolder> libraryItems = new ArrayList<ItemHolder>();

    /** Wrapped libraries. */
    private SymbolLibraryWrapper[] libraryWrappers;

    /** Current symbol library. */
    private SymbolLibrary library;

    /** Symbols of the current library. */
    private Symbol[] symbols;


    /**
     * Constructor.
     */
    public SymbolPickerData() {
        // The library list is filled at construction, so the lookup methods can index
        // libraryWrappers without a null check.
        refreshLibrariesArray();
	}


    //
    // SYMBOLS
    //


    /**
     * Returns the symbols of the current library.
     * @return The symbols, or null if no library is open.
     */
    public Symbol[] getSymbols() {
        return symbols;
	}

    /**
     * Returns the currently selected symbol library.
     * @return The current library or null.
     */
    public SymbolLibrary getLibrary() {
        return library;
	}

    /**
     * Search for a symbol by name.
     * Returns the first symbol whose name contains the given text,
     * ignoring the case as specified by {@link SymbolPickerData#ignoreCase}.
     *
     * @param symbolName Name tag of the symbol to be found.
     * @return The {@link Symbol} found or null.
     */
    public Symbol findSymbol(String symbolName) {
        // Without an open library symbols is null and nothing is found.
        if (symbols == null) {
            return null;
        }
        for (int i = 0; i < symbols.length; i++) {
            String name = symbols[i].getName();

            // Determine the last offset in name we should check
            int endName = name.length() - symbolName.length();

            // The name is scanned at every offset where the search text still fits, for example
            // "RiverBank" (9) and "bank" (4) give endName 5, offsets 0 to 5, and a match at 5 when
            // case is ignored. A search longer than the name gives a negative endName and skips
            // the name.
            for (int j = 0; j <= endName; j++) {
                if (name.regionMatches(ignoreCase, j, symbolName, 0, symbolName.length())) {
                    return symbols[i];
				}
			}
		}

        return null;
	}


    //
    // LIBRARIES
    //


    /**
     * Returns the index of the given symbol library in the list of
     * available libraries, compared by name. The comparison is case
     * sensitive. If no match is found, returns -1.
     *
     * @param library Index will be for the library with this library's name.
     * @return Integer index or -1.
     * @exception NullPointerException library was null;
     */
    public int getIndexForLibrary(SymbolLibrary library) {
        return getIndexForLibrary(library.getName());
	}

    /**
     * Returns the index of a symbol library with the given name. The input
     * string is compared against the internally maintained list of available
     * symbol library names. The comparison is case sensitive. If no match is
     * found, returns -1.
     *
     * @param libraryName Index will be for the library with this name.
     * @return Integer index or -1.
     */
    public int getIndexForLibrary(String libraryName) {
        // Scan the list of libraries and
        // compare the names. Return the first matched index
        String item = null;
        // Index i corresponds to the ItemHolder at position i + 1 in libraryItems, because
        // position 0 holds the placeholder with value -1.
        for (int i = 0; i < libraryWrappers.length; i++) {
            item = libraryWrappers[i].getName();
            if (item.equals(libraryName)) {
                return i;
			}
		}

        return -1;
	}

    /**
     * Returns the SymbolLibrary object for the supplied library name.
     * @param libraryName The library name as it is displayed in the menu list.
     * @return SymbolLibrary Instance you are looking for, or null.
     * @exception Exception Unable to open the Library instance.
     */
    public SymbolLibrary getLibraryForName(String libraryName) throws Exception {
        // The default library's name (DefaultSymbols) stands for the manager's default library.
        SymbolLibraryWrapper defaultLibrary = SymbolLibraryManager.isDefaultLibraryName(libraryName)
            ? SymbolLibraryManager.getDefaultLibrary() : null;
        if (defaultLibrary != null) libraryName = defaultLibrary.getName();
        for (int i = 0; i < libraryWrappers.length; i++) {
            SymbolLibraryWrapper lw = libraryWrappers[i];
            // The first name match wins. An exception from getLibrary() reaches the caller.
            if (lw.getName().equals(libraryName)) {
                return lw.getLibrary();
			}
		}

        return null;
	}

    /**
     * Open the {@link SymbolLibrary} instance.
     * @param library Library to open.
     * @return Returns true if we did something.
     */
    public boolean openLibrary(SymbolLibrary library) {
        // A null library clears the current one and then falls through, so null is stored and true
        // is returned.
        if (library == null) {
            clear();
		}

        // we cannot read titles of objects with no name
        if (this.library != null) {
            // Libraries are compared by name: one with the same name as the open library returns
            // false without reloading its symbols, even when it is another instance.
            if (library != null & this.library.getName() != null & library != null && library.getName() != null) {
                if (this.library.getName().equals(library.getName())) {
                    return false;
				}
			}
		}

        //
        // NEW LIBRARY
        //

        try {
			// grab this library
            this.library = library;
            if (this.library == null) {
                symbols = null;
			} else {
                // If getSymbols() throws, the library field already holds the new library while
                // symbols is reset to null below.
                symbols = this.library.getSymbols();
			}
            return true;
		} catch (Exception e) {
            Message.printError(logTag, e, "Exception while opening library.");
            symbols = null;
            return false;
		}
	}


    /**
     * Reloads the available libraries and rebuilds the library menu items.
     */
    public void refreshLibrariesArray() {
        // Reset the item list and clear it
        libraryItems.clear();
        // Only the symbol array is dropped here; the library field keeps its value.
        symbols = null;

        // Fetch all of our worthy libraries and
        // place them in a temporary array
        libraryWrappers = SymbolLibraryManager.getLibraries();

        // The first item is the "no library selected" label with value -1,
        // followed by the libraries with their index as value
        libraryItems.add(new ItemHolder(Integer.valueOf(-1), noLibraryLabel));
        // With three libraries the items are the placeholder (-1), then 0, 1 and 2, so an item's
        // value is its index in libraryWrappers.
        for (int i = 0; i < libraryWrappers.length; i++) {
            libraryItems.add(new ItemHolder(Integer.valueOf(i), libraryWrappers[i].getName()));
		}
	}

    /**
     * Returns the abstracted library names array in object format.
     * @return The library menu items.
     */
    public Object[] getLibrariesArray() {
        return libraryItems.toArray();
	}

    /**
     * Forget the current library.
     */
    public void clear() {
        // Only the library is forgotten; symbols keeps its array until the next openLibrary or
        // refresh.
        library = null;
	}
}
