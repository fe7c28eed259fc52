package com.torvibex.tool.argument;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Utilities for parsing key-value properties from text.
 * The separators passed to {@code read} and {@code write}
 * can contain multiple separator characters if needed.
 * This class can be used to write and read a line of properties.
 * Note that some parameters might require values to be
 * quoted if these values contain special characters like
 * spaces or other separators.
 */
public final class PropertyLine {

    /**
     * Returns true if the character at the position parameter
     * is escaped by a backslash character, allowing to not split the
     * string.
     *
     * @param text The text
     * @param pos  The position of the character ot check at.
     * @return True if the character at this position is escaped
     */
    private static boolean isEscaped(
            final String text, final int pos) {
        // Position 0 has no preceding character. Only the single preceding character is checked,
        // so in \\" the quote still counts as escaped.
        if (pos == 0) return false;
        final String s = Strings.substring(text, pos - 1, pos);
        return Strings.equals(s, "\\");
    }

    /**
     * Finds all positions of parsing markers in a text,
     * ignoring markers inside a quote.
     *
     * @param text     The text to parse
     * @param markers  Character markers to match
     * @return The list of positions of markers in the text
     */
    private static ArrayList<Integer> findSeparators(
            final String text, final String markers) {
        final ArrayList<Integer> positions = new ArrayList<Integer>();
        if (text == null)
            return positions;
        // quote escaped characters are not counted
        boolean quoted = false;
        // Markers between unescaped quotes are not reported. For example, a="x,y",b with marker
        // "," yields only position 7.
        for (int i = 0; i < Strings.getLength(text); ++i) {
            final String s = Strings.substring(text, i, i + 1);
            final boolean cescaped = isEscaped(text, i);
            // An escaped quote does not toggle the quoted state, and the backslash is kept here.
            if (s.equals("\"")
                    && !cescaped)
                quoted = !quoted;
            else if (!quoted &&
                    Strings.indexOf(markers, s) >= 0) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Remove quotes enclosing a delimited string, and un-escape quotes
     * if needed.
     *
     * @param text The text to un-quote
     * @return The unquoted text
     */
    private static String unquote(final String text) {
        if (text == null) return text;
        // Text without a quote is returned unchanged, backslashes included.
        if (Strings.indexOf(text, "\"") < 0) return text;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < Strings.getLength(text); ++i) {
            final String s = Strings.substring(text, i, i + 1);
            final boolean escaped = isEscaped(text, i);
            // Every unescaped quote is dropped, not only the enclosing pair. The remaining \"
            // pairs are then reduced to ". For example, "a\"b" becomes a"b.
            if (!Strings.equals(s, "\"") || escaped) {
                sb.append(s);
            }
        }
        return MetaMappings.replace(sb.toString(), "\\\"", "\"");
    }

    /**
     * Parse out a property line into the properties object.
     *
     * @param text       The text to parse
     * @param properties The properties object to add to
     */
    private static void addProperty(
            final String text,
            final String markers,
            final Properties properties) {
        final ArrayList<Integer> list = findSeparators(text, markers);
        if (list.size() > 0) {
            // take the substring as two properties
            final int p = list.get(0);
            final String key = unquote(Strings.substring(text, 0, p));
            final String value = unquote(Strings.substringFrom(text, p + 1));
            // A repeated key overwrites the earlier value.
            properties.setProperty(key, value);
            Message.print(
                    "PropertyLine",
                    "Added property '" +
                            key + "', '" + value + "'"
            );
        } else {
            // just add the key with an empty value
            final String key = unquote(text);
            // A segment without a value marker becomes a key with an empty value.
            properties.setProperty(key, "");
            Message.print(
                    "PropertyLine",
                    "Added property '" +
                            key + "'"
            );
        }
    }

    /**
     * Parse a properties line into a Properties object.
     * The parameter {@code markers} can contain multiple separators.
     *
     * @param text           The text to parse as properties
     * @param valueMarkers   The character markers between a key and a value
     * @param markers        The character markers to split properties at
     * @return The Properties extracted from the text
     */
    public static Properties read(
            final String text,
            final String valueMarkers,
            final String markers) {
        final Properties properties = new Properties();
        if (text == null) return properties;
        if (Strings.getLength(text) == 0) return properties;

        final ArrayList<Integer> list = findSeparators(text, markers);
        final int l = list.size();

        // parse out the substrings as properties
        for (int i = 0; i < l + 1; ++i) {
            final int start = i == 0 ? 0 : list.get(i - 1) + 1;
            final int end = i == l ?
                    Strings.getLength(text) :
                    list.get(i);
            final String substr = Strings.substring(
                    text, start, end);
            if (Strings.getLength(substr) > 0) {
                addProperty(substr, valueMarkers, properties);
            }
        }
        return properties;
    }

    /**
     * Returns true if the text parameter contains at least
     * one of the characters in the chars argument.
     *
     * @param text  The text to check
     * @param chars A list of characters
     * @return True if at least one of the characters
     * was found in the text
     */
    private static boolean containsAnyChar(
            final String text,
            final String chars) {
        int i;
        for (i = 0; i < Strings.getLength(chars); ++i) {
            final String c = Strings.charStringAt(chars, i);
            if (Strings.indexOf(text, c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Write a Properties object to a text line, using the separators passed
     * as parameter. The valueMarker is used to separate key-value pairs.
     * Both the key-value marker used and tye pair separator are quoted
     * if they contain any of these characters.
     *
     * @param properties     The properties object to write out to text
     * @param valueMarker    The character marker between a key and a value
     * @param pairSeparator  The separator between key-value pairs
     * @return The text representing all properties
     */
    public static String write(
            final Properties properties,
            final String valueMarker,
            final String pairSeparator) {
        if (properties == null) return "";
        final StringBuffer text = new StringBuffer();
        // A key or value is quoted if it contains any single character from either marker string.
        final String specialChars = valueMarker + pairSeparator;
        // stringPropertyNames returns a set, so the order of the pairs is not fixed.
        for (String key : properties.stringPropertyNames()) {
            final String value = properties.getProperty(key);
            if (value == null) continue;
            if (text.length() > 0) {
                text.append(pairSeparator);
            }
            // append the key value, quoting if necessary
            final boolean quoteKey = containsAnyChar(key, specialChars);
            if (quoteKey) text.append("\"");
            text.append(MetaMappings.replace(key, "\"", "\\\""));
            if (quoteKey) text.append("\"");
            // append the value
            if (Strings.getLength(value) > 0) {
                final boolean quoteValue = containsAnyChar(value, specialChars);
                text.append(valueMarker);
                if (quoteValue) text.append("\"");
                text.append(MetaMappings.replace(value, "\"", "\\\""));
                if (quoteValue) text.append("\"");
            }
        }
        return text.toString();
    }

    /**
     * Private constructor for the only needed
     * static methods of this class.
     */
    private PropertyLine() { }
}
