/*
 * Holds one entry of an otm file for the editor. The name doubles as the otm line name, and an int
 * type code from the constants below decides how the value is edited and what class it holds.
 * getValueText turns the value into the text that the Format classes write into otm lines.
 */
package com.torvibex.toolx.image.ext.otm;

import com.torvibex.tool.setting.Settings;

/**
 * A definition of an otm (tile map) file: its name, how it is edited and its value.
 * <p>
 * Types: 0 text, 1 integer, 2 multi-line text, 3 decimal, 4 image format (one of
 * {@link OTMFileReader#getImageFormats}), 5 flag, 6 the three tile placeholders of a tile path
 * (a String[] of "&lt;TileX&gt;", "&lt;TileY&gt;", "&lt;Level&gt;", "&lt;TileXi&gt;",
 * "&lt;TileYi&gt;" or "&lt;QuadKey&gt;").
 */
public final class OTMConfigDefinition {

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_TEXT_AREA = 2;
	public static final int TYPE_DECIMAL = 3;
	public static final int TYPE_IMAGE_FORMAT = 4;
	public static final int TYPE_FLAG = 5;
	public static final int TYPE_TILES = 6;

	private String name;
	private int type;
	/**
	 * Its class follows the type, for example Integer for TileSize and String[] for TYPE_TILES;
	 * the Format classes read it only through getValueText.
	 */
	private Object value;
	private boolean editable;

	/**
	 * @param name name of the definition in the otm file
	 * @param type type of the value (TYPE_*)
	 * @param value initial value
	 * @param editable {@code false} for a value the user does not edit
	 */
	public OTMConfigDefinition(String name, int type, Object value, boolean editable) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.editable = editable;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		// Language key "otm.definition." plus the lower-cased name, for example
		// otm.definition.tilesize, with the name itself as fallback text.
		return Settings.getLanguage("otm.definition." + name.toLowerCase(), name);
	}

	public String getTooltip() {
		// Same key with ".tooltip" appended, and null as the fallback.
		return Settings.getLanguage("otm.definition." + name.toLowerCase() + ".tooltip", null);
	}

	public int getType() {
		return type;
	}

	public boolean isEditable() {
		return editable;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/* The value as written in an otm file; tile placeholders are joined by '/' */
	public String getValueText() {
		if (value instanceof String[]) {
			// Tile placeholders {"<Level>", "<TileX>", "<TileY>"} become
			// "<Level>/<TileX>/<TileY>", the path part of a generic template; a null value gives
			// an empty text.
			return String.join("/", (String[]) value);
		}
		return (value == null) ? "" : value.toString();
	}
}
