package com.torvibex.orbit.core.render.symbol;

import com.torvibex.tool.Strings;

import java.util.Comparator;

/**
 * Compare two symbols after their name.
 */
public final class SymbolNameComparator implements Comparator<Symbol> {

	/**
	 * Compares two symbols.
	 */
	@Override
	public final int compare(Symbol symbol1, Symbol symbol2) {
		// Defines the order of symbols inside a loaded library.
		return Strings.compareTo(symbol1.getName(), symbol2.getName());
	}
}
