/*
 * Maps Content-Type values or file names to a MIME type, using a fixed table of lower-case file
 * extensions searched in order.
 */
package com.torvibex.tool.http;

/**
 * MIME types.
 */
public final class MIMETypes {

	private static final String[][] EXTENSIONS = {
			{"xml", "text/xml"}, {"json", "application/json"}, {"html", "text/html"}, {"htm", "text/html"},
			{"txt", "text/plain"}, {"css", "text/css"}, {"js", "application/javascript"},
			{"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
			{"tif", "image/tiff"}, {"tiff", "image/tiff"}, {"pdf", "application/pdf"}, {"zip", "application/zip"}};

	private MIMETypes() {
	}

	/*
	 * The MIME type of a Content-Type value (its parameters dropped, e.g. "text/xml; charset=UTF-8"
	 * gives "text/xml") or of a file name by its extension; "application/octet-stream" if unknown.
	 */
	public static String getMIMEType(String text) {
		if (text == null)
			return "application/octet-stream";
		String s = text.trim();
		int semicolon = s.indexOf(';');
		if (semicolon >= 0)
			s = s.substring(0, semicolon).trim();
		// Any text with a '/' after its first character is taken as a type already and is only
		// lower-cased.
		if (s.indexOf('/') > 0)
			return s.toLowerCase();
		// Without a '.', the whole text is the extension, so "PNG" and "photo.PNG" both give
		// image/png.
		String extension = s.substring(s.lastIndexOf('.') + 1).toLowerCase();
		for (String[] e : EXTENSIONS)
			if (e[0].equals(extension))
				return e[1];
		return "application/octet-stream";
	}

}
