/*
 * Holds a name together with a symbol library; the constructor stores both, they are never
 * reassigned, and the getters return the same references.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.symbol.SymbolLibrary;

/**
 * Current value of a symbol library.
 */
final class CurrentSymbolLibrary
{
	CurrentSymbolLibrary(String name, SymbolLibrary library)
	{
		this.name		= name;
		this.library	= library;
	}
	
	final String getName() { return name; }
	final SymbolLibrary getLibrary() { return library; }
	
	private String name;
	private SymbolLibrary library;
}
