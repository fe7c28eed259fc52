/*
 * Models a mutable tree in which every node carries a name and a text value; the typed getters
 * parse that text on demand and fall back to a caller default when it is absent or unparsable.
 * Children keep their insertion order and are found by linear name scans, so the first match wins
 * and duplicate names are allowed. addChild is the only place that links a child to its parent,
 * and it keeps each key in at most one parent's list. The tree can also be flattened into
 * Properties or printed as indented lines.
 */
package com.torvibex.tool.datakey;

import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A named tree of text values: each key has a name, a value, an optional value type (a type id of
 * dataobject.PrimitiveTypes, 0 if not given, used when the key is written as JSON) and an ordered
 * list of child keys. Several children may have the same name. DataKeyStore reads and writes them.
 */
public final class DataKey {

	private String name;
	private String value;
	private int valueType;
	/** True for an element of a JSON array (see JSON). */
	private boolean arrayElement;
	/**
	 * Set only by addChild; it stays null for a root.
	 */
	private DataKey parent;
	private final ArrayList<DataKey> children = new ArrayList<DataKey>();

	/**
	 * Constructor.
	 *
	 * @param name name of the key
	 * @param value value of the key
	 */
	public DataKey(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/* The value as a double, or the default if it is no number */
	public double getDoubleValue(double defaultValue) {
		return toDouble(value, defaultValue);
	}

	/* Value type id (see PrimitiveTypes), 0 if none is given */
	public int getValueType() {
		return valueType;
	}

	/* Set the value type id and return this key */
	public DataKey setValueType(int valueType) {
		this.valueType = valueType;
		return this;
	}

	boolean isArrayElement() {
		return arrayElement;
	}

	void setArrayElement(boolean arrayElement) {
		this.arrayElement = arrayElement;
	}

	public DataKey getParent() {
		return parent;
	}

	/* Add a child at the end and return it */
	public DataKey addChild(DataKey child) {
		// Detaching first keeps a key in one list only, so adding a key to its current parent
		// moves it to the end.
		if (child.parent != null)
			child.parent.children.remove(child);
		child.parent = this;
		children.add(child);
		return child;
	}

	/* Add children at the end; null is ignored */
	public void addChildren(DataKey[] keys) {
		if (keys != null)
			for (DataKey k : keys)
				addChild(k);
	}

	public int getChildCount() {
		return children.size();
	}

	public DataKey getChildAt(int index) {
		return children.get(index);
	}

	/* First child with the name, or null */
	public DataKey getFirstChild(String name) {
		return getChild(name);
	}

	/* First child with the name, or null */
	public DataKey getChild(String name) {
		// A child with a null name never matches, so getChild(null) returns null.
		for (DataKey k : children)
			if (k.name != null && k.name.equals(name))
				return k;
		return null;
	}

	public boolean hasChild(String name) {
		return getChild(name) != null;
	}

	/* All children */
	public DataKey[] listChildren() {
		// Returns a new array, so children added or removed afterwards do not change it.
		return children.toArray(new DataKey[0]);
	}

	/* All children */
	public DataKey[] getChildren() {
		return listChildren();
	}

	/* All children with the name, in order */
	public DataKey[] getChildren(String name) {
		ArrayList<DataKey> r = new ArrayList<DataKey>();
		for (DataKey k : children)
			if (k.name != null && k.name.equals(name))
				r.add(k);
		return r.toArray(new DataKey[0]);
	}

	/* The children of the first child with the name, empty if there is none */
	public DataKey[] getGrandChildren(String name) {
		DataKey k = getChild(name);
		return k == null ? new DataKey[0] : k.listChildren();
	}

	/* The key at a path of child names separated by '/', or null */
	public DataKey getChildWithPath(String path) {
		DataKey[] k = getChildrenWithPath(path);
		return k.length == 0 ? null : k[0];
	}

	/* All keys at a path of child names separated by '/' */
	public DataKey[] getChildrenWithPath(String path) {
		ArrayList<DataKey> level = new ArrayList<DataKey>();
		level.add(this);
		// Each part replaces the current level with all same-named children of every key in it, so
		// 'a/b' finds every b under every a. Empty parts are skipped, so '/a//b' equals 'a/b', and
		// an empty path returns this key.
		for (String part : path.split("/")) {
			if (part.length() == 0)
				continue;
			ArrayList<DataKey> next = new ArrayList<DataKey>();
			for (DataKey k : level)
				for (DataKey c : k.getChildren(part))
					next.add(c);
			level = next;
		}
		return level.toArray(new DataKey[0]);
	}

	/* Value of the first child with the name, or the default if there is none or its value is null */
	public String getChildValue(String name, String defaultValue) {
		DataKey k = getChild(name);
		// A child that exists but holds a null value, as JSON null decodes, also yields the
		// default.
		return (k == null || k.value == null) ? defaultValue : k.value;
	}

	/* Set the value of the first child with the name, adding the child if there is none; return the child */
	public DataKey setChildValue(String name, String value) {
		DataKey k = getChild(name);
		if (k == null)
			return addChild(new DataKey(name, value));
		k.value = value;
		return k;
	}

	public int getChildIntValue(String name, int defaultValue) {
		String s = getChildValue(name, null);
		try {
			// The integer parse is tried first so exact values are kept. If it fails, the double
			// fallback truncates: '2.7' gives 2, and '3e9' clamps to Integer.MAX_VALUE under
			// Java's narrowing rule.
			return s == null ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return (int) toDouble(s, defaultValue);
		}
	}

	public long getChildLongValue(String name, long defaultValue) {
		String s = getChildValue(name, null);
		try {
			// Uses the same fallback as getChildIntValue, so '1.9' gives 1 and 'x' gives the
			// default.
			return s == null ? defaultValue : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return (long) toDouble(s, defaultValue);
		}
	}

	public double getChildDoubleValue(String name, double defaultValue) {
		return toDouble(getChildValue(name, null), defaultValue);
	}

	/* "true", "yes" and "1" are true, "false", "no" and "0" false, anything else the default */
	public boolean getChildBooleanValue(String name, boolean defaultValue) {
		String s = getChildValue(name, null);
		if (s == null)
			return defaultValue;
		s = s.trim();
		// Words match case-insensitively after trimming, so ' YES ' is true, while '2' or 'on'
		// give the default.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0"))
			return false;
		return defaultValue;
	}

	public Color getChildColorValue(String name, Color defaultValue) {
		String s = getChildValue(name, null);
		return s == null ? defaultValue : Colors.parseColor(s, defaultValue);
	}

	/* Values of all children with the name as doubles (NaN where a value is no number) */
	public double[] getChildDoubleValues(String name) {
		DataKey[] k = getChildren(name);
		double[] r = new double[k.length];
		for (int i = 0; i < k.length; i++)
			r[i] = toDouble(k[i].value, Double.NaN);
		return r;
	}

	private static double toDouble(String s, double defaultValue) {
		if (s == null)
			return defaultValue;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/*
	 * The values of the tree as properties: each key with a value is named by the names on its
	 * path below this key, joined by the separator.
	 */
	public Properties toProperties(String separator) {
		Properties p = new Properties();
		// This key's own name and value are left out; every path starts at a child's name.
		for (DataKey k : children)
			k.addProperties(p, k.name, separator);
		return p;
	}

	private void addProperties(Properties p, String path, String separator) {
		// An empty value is written only for a leaf, so with separator '.' a key a='' holding
		// b='1' yields just a.b=1. A null value is never written, and a later duplicate path
		// overwrites an earlier one.
		if (value != null && (value.length() > 0 || children.isEmpty()))
			p.setProperty(path, value);
		for (DataKey k : children)
			k.addProperties(p, path + separator + k.name, separator);
	}

	/* Lines showing the tree, indented by the given number of spaces per level */
	public List<String> getPrintLines(int indent) {
		ArrayList<String> lines = new ArrayList<String>();
		addPrintLines(lines, "", indent);
		return lines;
	}

	private void addPrintLines(List<String> lines, String prefix, int indent) {
		lines.add(prefix + name + "=" + value);
		// The prefix grows by indent spaces per level, so depth 2 with indent 2 gives four spaces.
		StringBuilder b = new StringBuilder(prefix);
		for (int i = 0; i < indent; i++)
			b.append(' ');
		for (DataKey k : children)
			k.addPrintLines(lines, b.toString(), indent);
	}

	/* The tree as text, one key a line */
	public String getPrint() {
		StringBuilder b = new StringBuilder();
		for (String line : getPrintLines(2))
			b.append(line).append('\n');
		return b.toString();
	}

	/* Print the tree as messages */
	public void print() {
		for (String line : getPrintLines(2))
			Message.print("DataKey", line);
	}

	public String toString() {
		return name + "=" + value + (children.isEmpty() ? "" : " (" + children.size() + " children)");
	}

}
