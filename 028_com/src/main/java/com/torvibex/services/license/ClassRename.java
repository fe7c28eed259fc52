package com.torvibex.services.license;

import com.torvibex.tool.Classes;
import com.torvibex.tool.extension.Extension;

/**
 * Maps the old license server package names to the current ones.
 */
public final class ClassRename implements Extension
{
	/*** Creates a new ClassRename instance. */
	public ClassRename()
	{
		// Registered in the constructor rather than in register(), which is empty, so the mappings
		// take effect as soon as the extension is instantiated. Both old and new prefixes end with
		// a dot and pair the admin and user packages one to one.
		Classes.addOldPackageName("com.talvarix.licenseserver.admin.", "com.torvibex.services.license.admin.");
		Classes.addOldPackageName("com.talvarix.licenseserver.user.", "com.torvibex.services.license.user.");
	}
    
/*---------------------------------------------------------------------------------------------------------------------
* CLASS DESCRIPTION
*--------------------------------------------------------------------------------------------------------------------*/

	/*** Returns a description of the extension. */
	public final String getDescription()
	{
		return "Class-Rename extension of the License tools";
	}
/*---------------------------------------------------------------------------------------------------------------------
* REGISTRATION
*--------------------------------------------------------------------------------------------------------------------*/

	/*** Function called when the program registers the extensions it implements. */
	public final void register() throws Exception
	{
	}

	/*** Function called when the program unregisters the extensions it implements. */
	public final void unregister() throws Exception
	{
	}
}
