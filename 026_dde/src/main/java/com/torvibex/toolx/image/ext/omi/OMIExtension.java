/*
 * Plugs the OIF and tile map formats into the shared image managers. register adds the OIF and otm
 * reader factories and the OIF writer factory, each by its fully qualified class name. unregister
 * removes those same three names, so any factory added to one method must also be added to the
 * other.
 */
package com.torvibex.toolx.image.ext.omi;

import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.toolx.image.ext.oif.OIFReader;
import com.torvibex.toolx.image.ext.oif.OIFWriter;
import com.torvibex.toolx.image.ext.otm.OTMReader;

/**
 * Extension of the Orbit image formats: the reader and writer of OIF files (omi, oif) and the
 * reader of tile map files (otm).
 */
public final class OMIExtension implements Extension {

	public String getDescription() {
		return "Orbit image formats (OMI, OIF, OTM)";
	}

	public void register() {
		ImageReadManager.addFactory(OIFReader.class.getName());
		ImageReadManager.addFactory(OTMReader.class.getName());
		ImageWriteManager.addFactory(OIFWriter.class.getName());
	}

	public void unregister() {
		ImageReadManager.removeFactory(OIFReader.class.getName());
		ImageReadManager.removeFactory(OTMReader.class.getName());
		ImageWriteManager.removeFactory(OIFWriter.class.getName());
	}
}
