package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Transforms;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

/**
 * Used for rendering symbols.
 */
public final class SymbolRenderer {

	/**
	 * Constructor.
	 */
	private SymbolRenderer() {
	}

	/**
	 * Renders a centered symbol with the specified transform.
	 */
	public static boolean renderSymbol(String libraryName, String symbolName,
			ViewGraphics g2, double x, double y, double width, double rotation,
			Color backgroundColor, Color foregroundColor) throws Exception {
		SymbolLibraryWrapper library;
		Symbol symbol;
		// Find library
		library = null;
		// A null library name selects the default library.
		if (libraryName == null) {
			library = SymbolLibraryManager.getDefaultLibrary();
		} else {
			library = SymbolLibraryManager.findLibrary(libraryName);
		}
		// Abort if it does not exist
		if (library == null) {
			return false;
		}
		// Find symbol
		symbol = library.getLibrary().findSymbol(symbolName);
		// Abort if it does not exist
		if (symbol == null) {
			return false;
		}
		// Now render the symbol
		renderSymbolDirect(symbol, g2, x, y, width, rotation, backgroundColor,
				foregroundColor);
		// Done, return 'ok'
		return true;
	}

	/**
	 * Renders a symbol directly without library lookup.
	 */
	public static void renderSymbolDirect(Symbol symbol, ViewGraphics g2,
			double x, double y, double width, double rotation,
			Color backgroundColor, Color foregroundColor) throws Exception {
		AffineTransform saveTransform;
		AffineTransform newTransform;
		HashMap<String, Object> imageCache;
		// Remember current transform for restore later
		saveTransform = g2.getTransform();
		// Build new transform
		newTransform = Transforms.copy(saveTransform);
		newTransform.translate(x, y);
		if (rotation != 0) {
			// The rotation is in radians around the symbol center.
			newTransform.rotate(rotation);
		}
		// One symbol unit becomes width units. With width 16, the point (0.5, 0.5) lands 8 right
		// of x and 8 above y.
		newTransform.scale(width, width);
		// Flips y so positive symbol y points up on the view.
		newTransform.scale(1, -1);
		g2.setTransform(newTransform);
		// Render the symbol
		imageCache = new HashMap<String, Object>();
		symbol.render(g2, backgroundColor, foregroundColor, imageCache);
		// Restore the graphics transform
		g2.setTransform(saveTransform);
	}
}
