/*
 * Immutable description of one editable property: the name used as key in Properties, label,
 * tooltip, editor type, column width, default text and top gap. PropertyPanel reads the
 * package-visible fields directly when it builds each row.
 */
package com.torvibex.tool.dialog;

/**
 * The definition of a property edited in a PropertyPanel.
 */
public class PropertyDefinition {

	/** The type of true/false properties; the others are 1 text, 2 integer and 3 decimal */
	static final int TYPE_BOOLEAN = 4;

	final String name;
	final String label;
	final String tooltip;
	/**
	 * Only TYPE_BOOLEAN is handled specially by PropertyPanel; every other value gets a text
	 * field.
	 */
	final int type;
	/** The width of the editor in columns, 0 for the default */
	final int size;
	/**
	 * Null means no default, so the editor starts empty and copyToPanel leaves it unchanged for
	 * missing properties.
	 */
	private final String defaultValue;
	/** The space above the editor in pixels */
	final int gap;

	/**
	 * @param name the name of the property
	 * @param label the label shown beside the editor
	 * @param tooltip the tooltip of the editor
	 * @param type the type: 1 text, 2 integer, 3 decimal, 4 true/false
	 * @param size the width of the editor in columns, 0 for the default
	 */
	public PropertyDefinition(String name, String label, String tooltip, int type, int size) {
		// Delegates with no default value, no extra value and no gap.
		this(name, label, tooltip, type, size, null, null, 0);
	}

	/**
	 * @param defaultValue the value when the property is not set
	 * @param extra an extra value, not used by the standard editors
	 */
	public PropertyDefinition(String name, String label, String tooltip, int type, int size, String defaultValue, Object extra) {
		// Delegates with a gap of 0.
		this(name, label, tooltip, type, size, defaultValue, extra, 0);
	}

	/**
	 * @param gap the space above the editor in pixels
	 */
	public PropertyDefinition(String name, String label, String tooltip, int type, int size, String defaultValue, Object extra, int gap) {
		this.name = name;
		this.label = label;
		this.tooltip = tooltip;
		this.type = type;
		this.size = size;
		this.defaultValue = defaultValue;
		// The extra value is accepted but not stored by this constructor.
		this.gap = gap;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
