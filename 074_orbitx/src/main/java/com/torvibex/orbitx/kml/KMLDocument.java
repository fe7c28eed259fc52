/*
 * Writes and reads a Document element, which otherwise behaves exactly like a Folder.
 */
package com.torvibex.orbitx.kml;

import com.torvibex.orbitx.kml.feature.Folder;

/**
 * The "Document" element: a container of features that also holds the shared styles.
 */
public class KMLDocument extends Folder {

	@Override
	public String getElementName() {
		return "Document";
	}
}
