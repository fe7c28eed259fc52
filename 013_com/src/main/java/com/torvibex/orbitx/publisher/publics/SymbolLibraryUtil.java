/*
 * Resolves a symbol library by name: a library already known to the SymbolLibraryManager is read
 * through its wrapper; otherwise it is read from the given location and registered only when
 * reading succeeds. Read errors become a warning and a null result.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.tool.message.Message;

/**
 * Loads symbol libraries through the SymbolLibraryManager, so each library is read once.
 */
public class SymbolLibraryUtil
{

	/**
	 * Loads the default symbol library, or returns null when there is none.
	 */
	public static SymbolLibrary getDefaultSymbolLibrary()
	{
		return getLibrary(SymbolLibraryManager.getDefaultLibrary());
	}

	/**
	 * Finds the library by name; an unknown name is read from the given location and registered
	 * once read. A library that cannot be read gives null.
	 */
	public static SymbolLibrary getSymbolLibrary(String name, String location)
	{
		SymbolLibraryWrapper wrapper = SymbolLibraryManager.findLibrary(name);
		// A registered wrapper is used as it is and its location is not consulted.
		if (wrapper != null)
			return getLibrary(wrapper);
		// The probing wrapper holds no library yet, only the name and location to read from.
		SymbolLibrary library = getLibrary(new SymbolLibraryWrapper(name, null, location));
		// Only a library that was read is registered, so a failing location is tried again on the
		// next call.
		if (library != null)
			SymbolLibraryManager.addLibrary(new SymbolLibraryWrapper(name, library, location));
		return library;
	}

	private static SymbolLibrary getLibrary(SymbolLibraryWrapper wrapper)
	{
		if (wrapper == null)
			return null;
		try
		{
			// Any exception while reading is logged as a warning and turned into null.
			return wrapper.getLibrary();
		}
		catch (Exception e)
		{
			Message.printWarning("SymbolLibraryUtil", "Unable to read symbol library '" + wrapper.getName() + "': " + e.getMessage());
			return null;
		}
	}
}
