package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

/**
 * Base abstract class to create a SymbolFactory.
 */
public abstract class SymbolFactory {
	/**
	 * Factory async ready promise
	 */
	public APromise<SymbolFactory> ready;

	/**
	 * Create symbol factory
	 */
	public SymbolFactory() {
		// Subclasses must resolve this promise once they are usable. SymbolFactoryLocal resolves
		// it at the end of its constructor.
		this.ready = new APromise<SymbolFactory>();
	}
	
	/**
	 * @return Promise resolved when symbol factory is ready to work
	 */
	public APromise<SymbolFactory> isReady() {
		return this.ready;
	}

	/**
	 * Initialize symbol factory
	 * @param options Symbol factory options (depending on specific factory)
	 * @return Initialized symbol factory
	 */
	public SymbolFactory init(Object options) {
		// The base init does nothing and returns this factory.
		return this;
	}

	/**
	 * @return List of symbol declarations (this does not load symbols 3D object itself)
	 */
	public ArrayList<SymbolDeclaration> listSymbols() {
		// The default returns a new empty list on each call.
		return new ArrayList<SymbolDeclaration>();
	};

	/**
	 * Load the 3D object considered symbol and return true
	 * if symbol can be rendered directly in a given viewport.
	 * @param symbolDeclaration Symbol declaration to process
	 * @param imapViewer Viewer on which we want to load the symbol for rendering
	 * @return True if the symbol can be rendered in the given viewport, false otherwise
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public boolean loadSymbol(SymbolDeclaration symbolDeclaration, IMapViewer imapViewer) throws Exception {
		// The base loadSymbol loads nothing and always reports true.
		return true;
	};
	
	/**
	 * Find a symbol declaration from the given symbol identifier
	 * @param symbolId Symbol id to look for
	 * @return Symbol declaration or null if not found
	 */
	@SuppressWarnings("unused")
	public SymbolDeclaration getSymbolDeclaration(String symbolId) {
		// The base factory knows no symbols, so lookups give null.
		return null;
	}
	
	/**
	 * Read symbol 3D properties from the given internal symbol id.
	 * This does not load the symbol 3D object content.
	 * @param symbolId Symbol id
	 * @return Symbol 3D ready to load and use, or null if file was not found or could not be read
	 */
	@SuppressWarnings("unused")
	public Symbol3D readSymbol(String symbolId) {
		return null;
	}
}
