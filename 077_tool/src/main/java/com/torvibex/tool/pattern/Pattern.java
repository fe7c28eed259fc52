/*
 * Matches wildcard patterns in one forward pass that backtracks only to the last '*', and checks
 * texts for wildcard characters. matchesCase moves through text and pattern together and remembers
 * the latest star with the text position where it began. On a mismatch it lets that star absorb
 * one more character and retries from just after the star.
 */
package com.torvibex.tool.pattern;

/**
 * Matching of texts with wildcard patterns: '*' stands for any sequence of characters
 * (also empty), '?' for exactly one character.
 */
public final class Pattern {

  /* Checks if the text matches the wildcard pattern, ignoring case. */
  public static boolean matches(String text, String pattern) {
    return matchesCase(text, pattern, false);
  }

  /* Checks if the text matches the wildcard pattern, case sensitive or not. */
  public static boolean matchesCase(String text, String pattern, boolean caseSensitive) {
    // Null text or a null pattern never matches. Empty text matches only an empty pattern or one
    // made only of stars.
    if ((text == null) || (pattern == null)) return false;
    int t = 0, p = 0;             // Positions in text and pattern
    int starP = -1, starT = 0;    // Last '*' seen in the pattern and the text position it took
    while (t < text.length()) {
      if ((p < pattern.length()) && (pattern.charAt(p) != '*')
          && ((pattern.charAt(p) == '?') || sameChar(text.charAt(t), pattern.charAt(p), caseSensitive))) {
        t++;
        p++;
      } else if ((p < pattern.length()) && (pattern.charAt(p) == '*')) {
        // A star first takes no characters at all. It grows one character at a time only when
        // later matching fails.
        starP = p++;
        starT = t;
      } else if (starP >= 0) {
        // Let the last '*' take one more character
        p = starP + 1;
        t = ++starT;
      } else {
        return false;
      }
    }
    while ((p < pattern.length()) && (pattern.charAt(p) == '*')) p++;
    return (p == pattern.length());
  }

  /* Checks if the text holds a '*' or '?' wildcard. */
  public static boolean hasWildcards(String text) {
    return containsWildcards(text, "*?");
  }

  /* Checks if the text holds any of the given wildcard characters. */
  public static boolean containsWildcards(String text, String wildcards) {
    if ((text == null) || (wildcards == null)) return false;
    for (int i = 0; i < text.length(); i++)
      if (wildcards.indexOf(text.charAt(i)) >= 0) return true;
    return false;
  }

  /* Compares two characters, optionally ignoring case. */
  private static boolean sameChar(char a, char b, boolean caseSensitive) {
    if (a == b) return true;
    if (caseSensitive) return false;
    // Both mappings are compared because some characters are equal under only one of the two case
    // mappings.
    return (Character.toUpperCase(a) == Character.toUpperCase(b))
        || (Character.toLowerCase(a) == Character.toLowerCase(b));
  }

  /** Static methods only. */
  private Pattern() {}
}
