/*
 * Compares strings by parsing the text after the prefix's length as a long, so "img10" sorts after
 * "img9" for prefix "img".
 */
package com.torvibex.app.ext.panorama.util.detection;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.Comparator;

/**
 * Orders keys by the number that follows a common prefix.
 */
public class KeyComparator implements Comparator<String> {

    private String prefix;

    public KeyComparator(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public int compare(String o1, String o2) {
        long l1 = extractIndex(prefix, o1);
        long l2 = extractIndex(prefix, o2);
        return Numbers.compareLong(l1, l2);
    }

    private static long extractIndex(String prefix, String str) {
        // Only the prefix length is used, and the prefix text itself is never checked.
        str = str.substring(Strings.getLength(prefix), Strings.getLength(str));
        return Numbers.getLong(str, 0);
    }
}
