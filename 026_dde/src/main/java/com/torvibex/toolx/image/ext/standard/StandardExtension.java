/*
 * Plugs the standard formats into the shared image managers. register adds the Java image IO
 * reader, the TIFF reader and the Java image IO writer as factories, each by its fully qualified
 * class name. unregister removes those same three names, so a factory added to one method must
 * also be added to the other.
 */
package com.torvibex.toolx.image.ext.standard;

import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.toolx.image.ext.imageio.IIOReader;
import com.torvibex.toolx.image.ext.imageio.IIOWriter;
import com.torvibex.toolx.image.ext.tiff.TIFFReader;

/**
 * Extension of the standard image formats: the readers of the Java image IO formats and of TIFF,
 * and the Java image IO writer.
 */
public final class StandardExtension implements Extension {

	public String getDescription() {
		return "Standard image formats (JPEG, PNG, BMP, GIF, TIFF)";
	}

	public void register() {
		ImageReadManager.addFactory(IIOReader.class.getName());
		ImageReadManager.addFactory(TIFFReader.class.getName());
		ImageWriteManager.addFactory(IIOWriter.class.getName());
	}

	public void unregister() {
		ImageReadManager.removeFactory(IIOReader.class.getName());
		ImageReadManager.removeFactory(TIFFReader.class.getName());
		ImageWriteManager.removeFactory(IIOWriter.class.getName());
	}
}
