package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.dataset.factory.DefaultDataSetFactory;

/**
 * Wrapper for keeping track of symbol libraries.
 */
public final class SymbolLibraryWrapper {

	private String libraryName;
	private String resourceLocation;
	private SymbolLibrary library;
	private Object lock;

	/**
	 * Constructor.
	 */
	public SymbolLibraryWrapper(String libraryName, SymbolLibrary library,
			String resourceLocation) { 
		// A null library means it is read from the resource location on the first call to
		// getLibrary.
		this.lock = new Object();
		this.libraryName = libraryName;
		this.library = library;
		this.resourceLocation = resourceLocation;
	}

	/**
	 * Gets the name of the symbol library.
	 */
	public final String getName() {
		return libraryName;
	}

	/**
	 * Gets the resource location.
	 */
	public final String getResourceLocation() {
		return resourceLocation;
	}

	/**
	 * Gets the symbol library. If it is not already read, this method reads the
	 * symbol library from the resource location.
	 */
	public final SymbolLibrary getLibrary() throws Exception {
		synchronized (lock) {
			// Loaded lazily on first use and kept afterwards. If reading throws, the field stays
			// null and the next call tries again.
			if (library == null) {
				library = SymbolLibraryReader.read(resourceLocation,
						new DefaultDataSetFactory());
			}
		}
		return library;
	}
}
