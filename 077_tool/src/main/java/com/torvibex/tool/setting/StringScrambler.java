/*
 * Turns strings into scrambled form and back by swapping characters by position between two
 * equal-position tables. A character found at index p in the source table is replaced by the
 * character at index p in the other table. Characters missing from the source table pass through
 * unchanged, and null input returns null. unscrambleString does the same lookup with the tables in
 * the opposite roles.
 */
package com.torvibex.tool.setting;

import com.torvibex.tool.Strings;

public final class StringScrambler {
	private static final String scrambleCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "0123456789.,:;+-*%$=_!?/<>(){}[] ";
	private static final String unscrambleCharacters = "y4<8vJH/nkMDA%T$Q,W.iOr-X9{qEVfNPhjK*Y2g(d+cpI57stu mo13bBz!0[SLwe}xa>]6:?Z)Cl=_GR;UF";

	private StringScrambler() {}

	public static String scrambleString(String text) {
		//here we encrypt
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// The length and character access go through Strings helpers, and each character is
		// handled as a one-character string.
		int l = Strings.getLength(text);
		for (int i=0; i<l; i++) {
			String ch = Strings.charStringAt(text, i);
			int p = Strings.indexOf(scrambleCharacters, ch);
			// Characters outside the table, such as accented letters, are copied as they are.
			if (p < 0) {
				sb.append(ch);
			}
			else {
				ch = Strings.charStringAt(unscrambleCharacters, p);
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static String unscrambleString(String text) {
		//here we decrypt
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int l = Strings.getLength(text);
		for (int i=0; i<l; i++) {
			String ch = Strings.charStringAt(text, i);
			// Looks the character up in the second table and maps it back to the same index in the
			// first table.
			int p = Strings.indexOf(unscrambleCharacters, ch);
			if (p < 0) {
				sb.append(ch);
			}
			else {
				ch = Strings.charStringAt(scrambleCharacters, p);
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
