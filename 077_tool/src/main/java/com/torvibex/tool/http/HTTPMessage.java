/*
 * Static helpers that format the current time for HTTP date headers and read a color from
 * hexadecimal request text.
 */
package com.torvibex.tool.http;

import java.awt.Color;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Values of HTTP messages.
 */
public final class HTTPMessage {

	private HTTPMessage() {
	}

	/* The current time as HTTP date, e.g. "Tue, 3 Jun 2008 11:05:30 GMT" */
	public static String getHTTPDate() {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
	}

	/* A color given as hexadecimal RGB ("0xRRGGBB", "#RRGGBB" or "RRGGBB"), or the default */
	public static Color getHTTPColor(String text, Color defaultColor) {
		if (text == null)
			return defaultColor;
		String s = text.trim();
		if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		else if (s.startsWith("#"))
			s = s.substring(1);
		try {
			// Color(int) uses only the low 24 bits, so the result is always opaque. Empty or
			// non-hex text, or more digits than an int holds, falls back to the default.
			return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
			return defaultColor;
		}
	}

}
