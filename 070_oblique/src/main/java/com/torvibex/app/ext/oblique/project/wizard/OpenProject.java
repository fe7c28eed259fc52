/*
 * Swaps the extension's open project for the one a declaration names. The optional license check
 * on the project file's parent directory runs first and can refuse without touching anything.
 * After that the current project is closed, and the new one is opened under a busy cursor.
 */
package com.torvibex.app.ext.oblique.project.wizard;

import com.torvibex.app.ext.mapping.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.ext.oblique.ObliqueExtension;
import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * Opens a declared project in place of the current one.
 */
public final class OpenProject {

	private OpenProject() {
	}

	/**
	 * Close the current project and open the project of a declaration.
	 *
	 * @param extension The obliques extension.
	 * @param declaration The project declaration.
	 * @param checksRestrictions True to check the data license of the project directory first.
	 * @return The opened project, or null when it could not be opened (the current project is
	 *         then closed).
	 */
	public static Project setProject(ObliqueExtension extension, ProjectDeclaration declaration, boolean checksRestrictions) {
		File projectDirectory = new File(declaration.getProjectFile()).getParentFile();
		if (checksRestrictions && !DataLicenseTypeRestrictions.checkMappingDirectory(projectDirectory)) {
			return null;
		}
		CursorManager.setBusyCursor();
		try {
			// Closing comes first, so if opening fails the extension is left with no project
			// rather than the old one.
			extension.closeProjectDataType();
			ObliqueDataType dataType = extension.openProjectDataType(declaration, extension.getOrbitClient());
			return dataType.getProject();
		}
		catch (Exception ex) {
			Message.printError("OpenProject", ex, "Error while opening project '" + declaration.getName() + "'");
			return null;
		}
		finally {
			// Runs on success and on failure alike, so the cursor is always restored once it has
			// been set.
			CursorManager.clearBusyCursor();
		}
	}
}
