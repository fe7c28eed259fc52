package com.torvibex.app.ext.mapping.util;

import java.io.File;

/**
 * Told when a mapping run is chosen for georeferencing (see
 * CreateGeoreferenceFile.fireGeoreferenceMappingListeners).
 */
public interface GeoreferenceMappingListener {

	/**
	 * @param projectFile Project file of the run to georeference.
	 */
	public void setGeoreferenceProjectFile(File projectFile);
}
