package com.torvibex.orbitx.uif.viewer.symbol3D;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A SymbolLibrary3D represents a collection of 3D symbols that can be
 * used by various objects in the application.
 */
public final class SymbolLibrary3D {
	/**
	 * Symbol library name (should be unique)
	 */
	private String name;
	/**
	 * Symbols associated to their ids
	 */
	private TreeMap<String, Symbol3D> symbols;
	
	/**
	 * Create empty symbol 3D library
	 * @param symbolName Library name
	 */
	public SymbolLibrary3D(String symbolName) {
		this.name = symbolName;
		// A TreeMap with String keys rejects a null id, and it orders ids as text.
		this.symbols = new TreeMap<String, Symbol3D>();
	}
	
	/**
	 * Add a symbol to this symbol library. If the given id is already used
	 * by the library, the old symbol is replaced by the new one without any message
	 * @param id New symbol id
	 * @param symbol 3D symbol
	 */
	public final void addSymbol(String id, Symbol3D symbol) {
		// A duplicate id replaces the earlier symbol without notice.
		this.symbols.put(id, symbol);
	}
	
	/**
	 * Get symbol from this library having the given symbol id
	 * @param id Symbol id
	 * @return 3D symbol or null if symbol was not found
	 */
	public final Symbol3D getSymbol(String id) {
		return this.symbols.get(id);
	}
	
	/**
	 * @return Array list of symbols in this symbol library
	 */
	public final ArrayList<Symbol3D> getSymbols() {
		// A new list is built on each call, in id text order, so "10" comes before "9".
		ArrayList<Symbol3D> libSymbols = new ArrayList<Symbol3D>();
		for(String id : this.symbols.keySet()) {
			libSymbols.add(this.symbols.get(id));
		}
		return libSymbols;
	}
}
