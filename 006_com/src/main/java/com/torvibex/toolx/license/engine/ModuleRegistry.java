/*
 * Looks up a module in a comma-separated text resource and reports whether the fourth column marks
 * it as having a client version. Every call reopens the resource and scans it from the start.
 * Nothing is cached, and the first row whose name matches decides the result.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.BufferedReader;

/**
 * Registry for all publicly released ITK modules.
 * Contains the names of the modules and if they have a client
 * application version or are just a server module without a end user UI.
 *
 */
public final class ModuleRegistry {

    private ModuleRegistry() {}

	/**
	 * Reads from the registry the value for whether or not the given module has a client version.
	 *
	 * @param moduleName Full module name.
	 * @return null if the module is not found. A non-null value that can tested with
	 * booleanValue to read either TRUE or FALSE.
	 * @exception RuntimeException If an error occurs during the registry parsing.
	 */
	public static Boolean isClientModule( String moduleName ) {
		try {
			BufferedReader strm = Resources.openTextFile("CODE:/resources_core_license/module_registry.txt");
			// The header is skipped, but lineCount starts at 1 to include it, so the numbers in
			// messages match physical lines in the file.
			strm.readLine(); // Skips the header line
			int lineCount = 1;
			String raw;
			while ((raw=strm.readLine())!=null) {
				lineCount++;
				if (raw.length()==0) continue;
				String[] v = Strings.split(raw,",");
				// Short rows are reported and skipped instead of aborting the whole lookup.
				if (v.length<4) {
					Message.print("ModuleRegistry","Expected at least 4 columns on line "+lineCount+", not "+v.length);
					continue;
				}
				// Removing quotes if needed
				for( char quote : new char[] { '\"' , '\'' } ) {
					for( int i=0; i<v.length; i++ ) {
						if (v[i].length()<2) continue;
						if (v[i].charAt(0)==quote && v[i].charAt(v[i].length()-1)==quote) {
							v[i] = v[i].substring(1,v[i].length()-1);
						}
					}
				}
				// Name must match
				if (v[0].equals(moduleName)) {
					// Found it!
					strm.close();
					// Any nonzero integer means TRUE. A non-numeric fourth column throws, and the
					// exception surfaces as the RuntimeException below.
					int value = Integer.parseInt( v[3] );
					return value==0 ? Boolean.FALSE : Boolean.TRUE;
				}
			}
			Message.print("ModuleRegistry","Module "+moduleName+" not found in "+lineCount+" registry lines");
			strm.close();
			return null;
		} catch (Exception e) {
			// Read and parse errors are all rethrown unchecked with the original exception as the
			// cause.
			throw new RuntimeException("ModuleRegistry : Error while reading module list",e);
		}
	}


}
