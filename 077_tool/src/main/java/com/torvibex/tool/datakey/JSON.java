/*
 * Converts between JSON text and DataKey trees with a recursive descent parser and a recursive
 * encoder. Both share conventions kept on the keys: value types for scalars, the array-element
 * flag, and the '[]' marker. Decoding records each scalar's kind in its value type so that
 * encoding can reproduce it, while untyped keys are judged from their text. Because arrays
 * normally flatten into same-named siblings, the encoder regroups children by name, and the array
 * getters undo either layout.
 */
package com.torvibex.tool.datakey;

import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JSON text to and from DataKeys. An object becomes a key whose children are its members, a
 * scalar a key holding its text as value, with the value type 9 (string), 1 (boolean), 5 or 7
 * (number), or a null value for null. An array becomes one child per element, all named by the
 * array and marked as array elements, so that "a":[1,2] gives two children "a"; with flag
 * FLAG_ARRAY_KEYS an array is one child whose children are the elements instead.
 * <p>When encoding, children with the same name form an array, as does a child marked as array
 * element (see setArrayListValue) or holding the value "[]"; a child with value "[]" and no
 * children stands for an empty array. A value without type is written as a number or boolean
 * when it reads as one, else as a string.
 */
public final class JSON {

	/** Decode flag: keep each array as one key holding the elements. */
	private static final int FLAG_ARRAY_KEYS = 1;

	/**
	 * The value of a key that stands for an empty array; encodeArray skips such keys when they
	 * have no children.
	 */
	private static final String ARRAY_MARKER = "[]";

	private JSON() {
	}

	/* Decode JSON text into a root key named "" */
	public static DataKey decode(String text) {
		return decodeWithFlags(text, 0);
	}

	/* Decode JSON text into a root key named "", with decode flags */
	public static DataKey decodeWithFlags(String text, int flags) {
		Parser p = new Parser(text, flags);
		DataKey root = new DataKey("", "");
		p.skip();
		// The root is a container place, so a top-level array becomes one key named '' whose
		// children are the elements.
		p.value(root, "", true);
		p.skip();
		// Only whitespace may follow the value, so '1 2' throws; empty text throws from peek.
		if (p.pos < text.length())
			throw p.error("Unexpected text after the JSON value");
		return root.getChildAt(0);
	}

	/* The elements of the array child with the name (as decoded with FLAG_ARRAY_KEYS), or null */
	public static DataKey[] getArrayValue(DataKey key, String name) {
		DataKey k = key.getChild(name);
		return k == null ? null : k.listChildren();
	}

	/* The children with the name if they form an array, else null */
	public static DataKey[] getArrayValueLegacy(DataKey key, String name) {
		DataKey[] all = key.getChildren(name);
		// An array decoded with FLAG_ARRAY_KEYS is one key holding the elements
		if (all.length == 1 && !all[0].isArrayElement() && all[0].getChildCount() > 0 && all[0].getChildAt(0).isArrayElement())
			return all[0].listChildren();
		// Example: two children a=1 and a=2 marked as elements give [a=1, a=2], and a lone marker
		// child a='[]' gives an empty array. Same-named children without marks give null.
		boolean array = false;
		ArrayList<DataKey> elements = new ArrayList<DataKey>();
		for (DataKey k : all) {
			if (k.isArrayElement() || ARRAY_MARKER.equals(k.getValue()))
				array = true;
			if (!(ARRAY_MARKER.equals(k.getValue()) && k.getChildCount() == 0))
				elements.add(k);
		}
		return array ? elements.toArray(new DataKey[0]) : null;
	}

	/*
	 * Mark the listed children (already added to the parent under the name) as the elements of an
	 * array; an empty list adds an empty array, null does nothing.
	 */
	public static void setArrayListValue(DataKey parent, String name, List<DataKey> list) {
		if (list == null)
			return;
		// Without the marker, an empty list would leave no child under the name, and the encoder
		// would write nothing for it.
		if (list.isEmpty())
			parent.addChild(new DataKey(name, ARRAY_MARKER));
		for (DataKey k : list)
			k.setArrayElement(true);
	}

	/* Encode a key as JSON text: a key with children as object or array, else its value */
	public static String encode(DataKey key) {
		StringBuilder b = new StringBuilder();
		encodeValue(b, key);
		return b.toString();
	}

	private static void encodeValue(StringBuilder b, DataKey key) {
		if (key.getChildCount() == 0) {
			if (ARRAY_MARKER.equals(key.getValue()))
				b.append("[]");
			else
				encodeScalar(b, key);
			return;
		}
		// Unnamed array elements, as the decoder makes of a top level array
		boolean array = true;
		for (DataKey c : key.listChildren())
			if (!c.isArrayElement() || (c.getName() != null && c.getName().length() > 0))
				array = false;
		if (array) {
			encodeArray(b, key.listChildren());
			return;
		}
		LinkedHashMap<String, ArrayList<DataKey>> groups = new LinkedHashMap<String, ArrayList<DataKey>>();
		// Grouping by name in first-seen order gathers same-named children even when they are not
		// adjacent: a=1, b=x, a=2 gives {"a":[1,2],"b":"x"}.
		for (DataKey c : key.listChildren())
			groups.computeIfAbsent(c.getName() == null ? "" : c.getName(), n -> new ArrayList<DataKey>()).add(c);
		b.append('{');
		boolean first = true;
		for (String name : groups.keySet()) {
			ArrayList<DataKey> g = groups.get(name);
			if (!first)
				b.append(',');
			first = false;
			encodeString(b, name);
			b.append(':');
			// A single child still forms an array when it is marked or holds the marker, so a
			// decoded one-element array stays an array.
			boolean isArray = g.size() > 1;
			for (DataKey c : g)
				if (c.isArrayElement() || ARRAY_MARKER.equals(c.getValue()))
					isArray = true;
			if (isArray)
				encodeArray(b, g.toArray(new DataKey[0]));
			else
				encodeValue(b, g.get(0));
		}
		b.append('}');
	}

	private static void encodeArray(StringBuilder b, DataKey[] elements) {
		b.append('[');
		boolean first = true;
		for (DataKey c : elements) {
			if (ARRAY_MARKER.equals(c.getValue()) && c.getChildCount() == 0)
				continue;
			if (!first)
				b.append(',');
			first = false;
			encodeValue(b, c);
		}
		b.append(']');
	}

	private static void encodeScalar(StringBuilder b, DataKey key) {
		String v = key.getValue();
		int type = key.getValueType();
		// Null always writes null, and types 9 and 8 always write strings. Type 1 takes 'true' or
		// '1' as true and anything else as false, while an untyped key is a boolean only for
		// exactly 'true' or 'false'.
		if (v == null)
			b.append("null");
		else if (type == 9 || type == 8)
			encodeString(b, v);
		else if (type == 1 || (type == 0 && (v.equals("true") || v.equals("false"))))
			b.append(v.trim().equalsIgnoreCase("true") || v.trim().equals("1") ? "true" : "false");
		else if ((type >= 2 && type <= 7) || type == 0) {
			// Numbers must match the strict JSON grammar after trimming, otherwise they are
			// quoted. Untyped '1.50' is written as 1.50, but '007' and '1.' become strings.
			if (v.trim().matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
				b.append(v.trim());
			else
				encodeString(b, v);
		} else
			encodeString(b, v);
	}

	private static void encodeString(StringBuilder b, String s) {
		b.append(Strings.quote(s));
	}

	/**
	 * Recursive descent JSON parser adding the values it reads to keys.
	 */
	private static final class Parser {

		private final String text;
		private final int flags;
		private int pos;

		Parser(String text, int flags) {
			this.text = text;
			this.flags = flags;
		}

		RuntimeException error(String message) {
			return new IllegalArgumentException("JSON : " + message + " at position " + pos);
		}

		void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
		}

		char peek() {
			if (pos >= text.length())
				throw error("Unexpected end of text");
			return text.charAt(pos);
		}

		void expect(char c) {
			if (peek() != c)
				throw error("Expected '" + c + "'");
			pos++;
		}

		/*
		 * Read a value and add it to the parent as child(ren) with the name. In a container place
		 * (the top, an array element, or any place with FLAG_ARRAY_KEYS) an array is one key.
		 */
		void value(DataKey parent, String name, boolean container) {
			char c = peek();
			if (c == '{') {
				DataKey key = parent.addChild(new DataKey(name, ""));
				pos++;
				skip();
				if (peek() == '}') {
					pos++;
					return;
				}
				while (true) {
					skip();
					String member = string();
					skip();
					expect(':');
					skip();
					// Members are not container places, so an array member spreads its elements
					// into this object as same-named siblings.
					value(key, member, false);
					skip();
					if (peek() == ',') {
						pos++;
						continue;
					}
					expect('}');
					return;
				}
			}
			if (c == '[') {
				pos++;
				DataKey target = parent;
				String elementName = name;
				// Example: in an object, "a":[1,[2,3]] adds a=1 and a second a holding ''=2 and
				// ''=3, all marked as elements, because the nested array sits in a container
				// place.
				if (container || (flags & FLAG_ARRAY_KEYS) != 0) {
					target = parent.addChild(new DataKey(name, ""));
					elementName = "";
				}
				skip();
				if (peek() == ']') {
					pos++;
					// The marker is set only on a key made for the array, so an empty array in a
					// member place without the flag adds no child at all.
					if (target != parent)
						target.setValue(ARRAY_MARKER);
					return;
				}
				while (true) {
					skip();
					int before = target.getChildCount();
					value(target, elementName, true);
					for (int i = before; i < target.getChildCount(); i++)
						target.getChildAt(i).setArrayElement(true);
					skip();
					if (peek() == ',') {
						pos++;
						continue;
					}
					expect(']');
					return;
				}
			}
			if (c == '"') {
				parent.addChild(new DataKey(name, string())).setValueType(9);
				return;
			}
			int start = pos;
			// A bare word runs to the next delimiter or whitespace and must then be null, a
			// boolean or a number. '-1.5e3' gets type 7 and '42' type 5, while 'nul' throws.
			while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0)
				pos++;
			String word = text.substring(start, pos);
			if (word.equals("null"))
				parent.addChild(new DataKey(name, null));
			else if (word.equals("true") || word.equals("false"))
				parent.addChild(new DataKey(name, word)).setValueType(1);
			else if (word.matches("-?[0-9]+(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
				parent.addChild(new DataKey(name, word)).setValueType(word.matches("-?[0-9]+") ? 5 : 7);
			else
				throw error("Invalid value '" + word + "'");
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = peek();
				pos++;
				if (c == '"')
					return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = peek();
				pos++;
				switch (e) {
					case 'n':
						b.append('\n');
						break;
					case 'r':
						b.append('\r');
						break;
					case 't':
						b.append('\t');
						break;
					case 'b':
						b.append('\b');
						break;
					case 'f':
						b.append('\f');
						break;
					case 'u':
						if (pos + 4 > text.length())
							throw error("Invalid unicode escape");
						// Reads exactly four characters as hex; a non-hex character makes parseInt
						// throw NumberFormatException.
						b.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default:
						// Any other escaped character is kept as it is, which covers
						// backslash-quote, a double backslash and backslash-slash.
						b.append(e);
				}
			}
		}

	}

}
