/*
 * Opens a named document with an external program, choosing how from the document type, the
 * platform and settings. The one-argument openDocument passes a null type to the two-argument
 * form. That form reads an optional "[type]" prefix from the name and runs "exec" names directly.
 * On Windows it uses ShellExecute; elsewhere it reads a per-type command setting, resolves a bare
 * command name through findFileByBaseName over java.library.path, and resolves the document
 * through resolveLocalPath before running the command. All methods are static and share no state.
 */
package com.torvibex.tool.document;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.ApplicationStarter;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinDef;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
* The Document class contains static methods to show/open documents with a viewer or browser. The main method for this is:
* openDocument(String, String)
* 
*/
public final class Document {
	
	/**
	 * Returns the first entry of dir whose name, with the text from its last period removed,
	 * equals basename ignoring case, or null if none does. For example, "Viewer.exe" yields
	 * "Viewer" and "a.tar.gz" yields "a.tar". The order of entries is whatever dir.list() gives.
	 */
	private static File findFileByBaseName(final File dir, final String basename) {
		String [] files = dir.list();
		// list() gives null when dir is not a readable directory; an empty array makes the loop
		// return null.
		if (files == null) {
			files = new String[0];
		}
		for (final String file : files) {
			// Find the last period
			final int period = file.lastIndexOf('.');
			String basename2 = null;
			// A leading period, as in ".rc", yields an empty basename; a name with no period is
			// compared whole.
			if (period >= 0) {
				basename2 = file.substring(0, period);
			}
			else {
				basename2 = file;
			}
			if (basename.equalsIgnoreCase(basename2)) {
				return new File(dir,file);
			}
		}
		return null;
	}
	
	/**
	Determine the path that a filename will be resolved to by the open command.
	If the path starts with "http" or "ftp", or does not exist as a local file,
	then the original path will be returned.  Otherwise, it will be resolved to the canonical path.
	@param path filename/path to resolve
	@return resolved filename/path
	*/
	private static String resolveLocalPath ( final String path )
	{
		final String pathLower = path.toLowerCase();
		if ( pathLower.startsWith("http") || pathLower.startsWith("ftp")) {
			return path;
		}
		final File file = new File ( path );
		if ( !file.exists() ) {
			// Not a local file...
			return path;
		}
		try {
			// The canonical path resolves a relative name against the working directory and
			// removes "." and ".." segments.
			return file.getCanonicalPath();
		}
		catch ( final IOException e ) {
			// On failure the original path is still returned, so the open goes ahead with the
			// unresolved name.
			Message.printError("Document", e, "Error while getting filename '" + path + "'" );
			return path;
		}
	}
	
	/**
	Open a document using a viewer that is either set from an explicit setting or determined from the platform.  Refer to the additional
	openDocument method for more information.
	@param name Name of the file to open.
	@return true if no error occurred, false if an error occurred.
	*/
	public static boolean openDocument(final String name) {
		return openDocument(null, name);
	}
	
	/**
	Open a document using a viewer that is either set from an explicit setting or determined from the platform.  The following steps are used:
	<ol>
		<li>
		If the type name is null, then check the document name for "[TypeName]DocumentName".  If found, then remove the value in brackets to
		determine the type.
		</li>
		<li>
		If the type name is "exec", then the ApplicationStarter.execute() method is used with the document name split using "$".
		</li>
		<li>
		If the OS is windows, then the ShellExecute command is called.
		</li>
		<li>
		For other OSs, the "system.opendocument" setting (with ".TypeName" appended if a type is given) is read and
		meta mappings are applied to it.
		</li>
		<li>
		If the resulting command contains no slash, backslash or period, the directories in "java.library.path"
		are searched for a file whose basename matches the command, and the first match is used.
		</li>
	</ol>
	@param type Type of the document, or null.
	@param name Name of the file to open.
	@return true if no error occurred, false if an error occurred (the command's exit status is not checked).
	*/
	public static boolean openDocument(String type, String name) {
		Message.print("Document", "Request to open document '" + name + "' (type='" + type + "')");
		// Null and empty names are rejected before any type parsing or platform check.
		if (name == null) {
			// Expect a non-null name;
			Message.printError("Document", "Cannot open a document with a null name" );
			return false;
		}
		if (name.length() == 0) {
			// Expect a non-empty name;
			Message.printError("Document", "Cannot open a document with an empty name" );
			return false;
		}
		if (type == null) {
			// See if type is given in the name...
			
			int pos1 = name.indexOf("[");
			int pos2 = name.indexOf("]");
			// The prefix counts only when "[" is the first character and a "]" follows. For
			// example, "[pdf]manual.pdf" gives type "pdf" and name "manual.pdf"; "x[pdf]y" is left
			// as it is.
			if ((pos1 == 0) && (pos2 > 0)) {
				type = name.substring(pos1 + 1, pos2);
				name = name.substring(pos2 + 1);
			}
		}
		
		// The "$"-separated pieces become the program and its arguments. This branch runs before
		// the Windows check, so it applies on every platform.
		if (type != null && type.equalsIgnoreCase("exec")) {
			try {
				String [] array = null;
				String name0 = name;
				array = Strings.split(name, "$");
				Message.print("Document", "Executing command '" + name0 + "'");
				ApplicationStarter.execute(array, null, null, false );
			}
			catch (Exception e) {
				Message.printError("Document", e, "Error while showing document '" + name + "'");
				return false;
			}
			return true;
		}

		// On Windows the type and the settings are ignored and the name is passed straight to the
		// shell.
		if ( Platform.isWindows()) {
			Message.print("Document", "Using Win32 ShellExecute to open '" + name + "'");
			final Shell32 shell = Shell32.INSTANCE;
			// 5 is the SW_SHOW window command
			final WinDef.INT_PTR ret = shell.ShellExecute(null, null, name, null, null, 5);
			final long value = Pointer.nativeValue(ret.toPointer());
			// ShellExecute returns a value greater than 32 on success, and 32 or less as an error
			// code.
			final boolean error = (value <= 32);
			Message.print("Document", "ShellExecute result is " + value + ", error? " + error);
			return !error;
		}
		
		// With type "pdf" the key is "system.opendocument.pdf".
		String setting0 = "system.opendocument";
		if (type != null) {
			setting0 += "." + type;
		}
		final String command0 = Settings.get(setting0,null);
		// A missing setting is an error and an empty one a warning; both return false without
		// running anything.
		if (command0 == null) {
			Message.printError("Document", "Unable to find the open-document setting '" + setting0 + "'" );
			return false;
		}
		if (command0.length() == 0) {
			Message.printWarning( "Document", "The open-document setting '" + setting0 + "' has not been specified" );
			return false;
		}
		String command = Settings.replaceMetaMappings(command0);
		Message.print("Document", "Using command '" + command + "'");
		
		// If a full path is not given for the program, try to find it in the library path.
		if ((command.indexOf('/') < 0) && (command.indexOf('\\') < 0) && (command.indexOf('.') < 0) ) { 
			com.torvibex.tool.Platform.getPlatformName();
			File file = null;
			final String basename = command;
			String librarypath = System.getProperty("java.library.path");
			if ((librarypath != null) && (librarypath.length() > 0) ) {
				final List<String> paths = Strings.splitAsList(librarypath, File.pathSeparator);
				// Directories are tried in path order and the first match wins.
				for (final String path: paths) {
					file = findFileByBaseName(new File(path),basename);
					if (file != null) {
						break;
					}
				}
			}
			if (file != null) {
				// Use the full path to the file:
				command = file.getPath();
			}
			Message.print("Document", "Found library command '" + file + "'");
		}
		
		String param = name;
		// Set the parameter to the file.
		param = Settings.replaceMetaMappings(param);
		// Resolve the path to an absolute path if it is not an http or ftp address...
		param = resolveLocalPath ( param );
		
		// Now run the command to open the document...

		try {
			Message.print("Document", "Executing command [" + command + "][" + param + "]");
			// The program and the document are passed as two separate elements of the array.
			final String [] array = new String [] {command, param};
			ApplicationStarter.execute(array, null, null, false);
		}
		catch (Exception e) {
			// False is returned only when execute throws.
			Message.printError("Document", e, "Error while showing document '" + param + "'");
			return false;
		}

		return true;
	}
	
	/**
	Constructor.
	*/
	private Document() {
	}
}
