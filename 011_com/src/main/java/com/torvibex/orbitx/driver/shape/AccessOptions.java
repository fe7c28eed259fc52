/*
 * Names the shapefile read option for ignoring errors and builds its property definition, with a
 * label and description, when the class is initialized.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.tool.dialog.PropertyDefinition;

public final class AccessOptions
{
	//
	//	Access options
	//

    public static final String READ_IGNORE_ERRORS = "ReadIgnoreError";

	//
	//	Access option definitions
	//

	static {
        new PropertyDefinition(READ_IGNORE_ERRORS, "Ignore errors when reading",
			"Ignore errors when reading a shapefile, as opposed to failing with an error", 4, 0);
		
	}
	
	/**
	 * Private so that the class is never instantiated and only holds the option name.
	 */
	private AccessOptions()
	{
	}
}
