/*
 * Reads style values from a legend's renderer and modifier set for the KML export. Every lookup
 * goes through getValue: the renderer's parameter manager finds the description by its prefixed
 * name, then the modifier set supplies its value for that description, or the description's
 * default is used when there is no set. A parameter the renderer lacks gives null, which
 * getBoolean turns into false and getOutlineWidth into 1.0. getSymbol draws a library symbol into
 * an image and encodes it as PNG.
 */
package com.torvibex.orbitx.driver.kml;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.symbol.SymbolRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Reads the style of a legend for the KML export: the value a parameter of a renderer has in a
 * modifier set (the parameter default when the set has no modifier for it).
 */
final class LegendUtil {

	private LegendUtil() {
	}

	static boolean isPathRenderer(Renderer renderer) {
		return renderer instanceof PathRenderer;
	}

	static boolean isTextRenderer(Renderer renderer) {
		return renderer instanceof TextRenderer;
	}

	static boolean isPointRenderer(Renderer renderer) {
		return renderer instanceof PointRenderer;
	}

	static boolean getBasicVisibility(Renderer renderer, ModifierSet modifierSet) {
		return getBoolean(renderer, modifierSet, PathRenderer.PREFIX_BASIC_STYLE + "Visibility");
	}

	static Boolean getOutlineVisibility(Renderer renderer, ModifierSet modifierSet) {
		// Boxed from getBoolean, so never null.
		return getBoolean(renderer, modifierSet, PathRenderer.PREFIX_OUTLINE_STYLE + "Visibility");
	}

	static Color getOutlineColor(Renderer renderer, ModifierSet modifierSet) {
		// Null when the renderer has no such parameter.
		return (Color) getValue(renderer, modifierSet, PathRenderer.PREFIX_OUTLINE_STYLE + "Color");
	}

	static Double getOutlineWidth(Renderer renderer, ModifierSet modifierSet) {
		Object width = getValue(renderer, modifierSet, PathRenderer.PREFIX_OUTLINE_STYLE + "Width");
		// A missing or non-numeric width gives 1.0.
		return (width instanceof Number) ? ((Number) width).doubleValue() : 1.0;
	}

	static Boolean getFillVisibility(Renderer renderer, ModifierSet modifierSet) {
		return getBoolean(renderer, modifierSet, PathRenderer.PREFIX_FILL_STYLE + "Visibility");
	}

	static Color getFillColor(Renderer renderer, ModifierSet modifierSet) {
		return (Color) getValue(renderer, modifierSet, PathRenderer.PREFIX_FILL_STYLE + "Color");
	}

	/* The attribute set of the attribute the text shows, null for a fixed text */
	static String getTextAttributeSetName(Renderer renderer, ModifierSet modifierSet) {
		AttributeQuery query = getTextQuery(modifierSet);
		// A set without a text modifier, or a text that is no attribute query, gives null.
		return (query == null) ? null : query.getAttributeSetName();
	}

	/* The attribute the text shows, null for a fixed text */
	static String getTextAttributeName(Renderer renderer, ModifierSet modifierSet) {
		AttributeQuery query = getTextQuery(modifierSet);
		// Only the first selection is used; a query with none gives null.
		return (query == null || query.getSelectionCount() == 0) ? null : query.getSelection(0).getName();
	}

	static String getPointSymbolLibrary(Renderer renderer, ModifierSet modifierSet) {
		return (String) getValue(renderer, modifierSet, PointRenderer.PREFIX_SYMBOL_STYLE + "Library");
	}

	static String getPointSymbolName(Renderer renderer, ModifierSet modifierSet) {
		return (String) getValue(renderer, modifierSet, PointRenderer.PREFIX_SYMBOL_STYLE + "Name");
	}

	/**
	 * A PNG picture of a symbol of a library (null for the default library), on a transparent
	 * square of the width.
	 */
	static byte[] getSymbol(String library, String name, Integer pixelWidth, Color fillColor, Color outlineColor)
		throws Exception {
		// Unboxes pixelWidth, so it must not be null.
		BufferedImage image = new BufferedImage(pixelWidth, pixelWidth, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics graphics = new ViewGraphics(image);
		// Centred in the square, with size argument pixelWidth − 2: 30 for a 32-pixel square.
		boolean found = SymbolRenderer.renderSymbol(library, name, graphics, pixelWidth / 2.0, pixelWidth / 2.0,
			pixelWidth - 2, 0.0, fillColor, outlineColor);
		// Disposed before the found check, so the graphics is released even when the call throws.
		graphics.dispose();
		if (!found) {
			throw new RuntimeException("LegendUtil : Symbol '" + name + "' of library '" + library + "' not found");
		}
		// The image, transparent where nothing was drawn, encoded as PNG bytes in memory.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/* The "Text" parameter as an attribute query of the text renderer, or null */
	private static AttributeQuery getTextQuery(ModifierSet modifierSet) {
		// Looked up only in the set, with no renderer default, so a null set or a set without the
		// parameter gives null.
		Modifier modifier = (modifierSet == null) ? null : modifierSet.find(TextRenderer.PREFIX_TEXT_STYLE + "Text", null);
		return (modifier == null) ? null : modifier.getAttributeQuery();
	}

	private static boolean getBoolean(Renderer renderer, ModifierSet modifierSet, String name) {
		Object value = getValue(renderer, modifierSet, name);
		// A Boolean is returned as it is, a Number is true when non-zero (1 → true, 0 → false),
		// and null or any other value is false.
		return (value instanceof Boolean) ? (Boolean) value : (value instanceof Number) && ((Number) value).intValue() != 0;
	}

	private static Object getValue(Renderer renderer, ModifierSet modifierSet, String name) {
		// The name includes the style prefix, as the getters above build it.
		ParameterDescription description = renderer.getParameterManager().find(name);
		if (description == null) {
			return null;
		}
		return (modifierSet == null) ? description.getDefaultValue() : modifierSet.getDefaultValue(description);
	}
}
