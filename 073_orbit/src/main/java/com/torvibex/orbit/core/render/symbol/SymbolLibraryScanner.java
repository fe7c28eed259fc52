package com.torvibex.orbit.core.render.symbol;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Used for defining symbol libraries.
 */
final class SymbolLibraryScanner {

	/**
	 * Shared by all callers; it holds 0 until the first completed scan.
	 */
	private static long lastScanTime = 0L;

	/**
	 * Constructor.
	 */
	private SymbolLibraryScanner() {
	}

	/**
	 * Scans the provided directory.
	 */
	private static void scanDirectory(final String directory,
			ArrayList<SymbolLibraryWrapper> foundResults) {
		String d;
		String[] list;
		String f;
		String name;
		String libraryName;
		boolean isFirst;
		try {
			// Abort if nothing to do
			if (directory.length() == 0) {
				return;
			}
			// Get directory name
			d = Settings.replaceMetaMappings(directory);
			// Read directory
			list = Resources.list(d);
			// Process each file
			for (int i = 0; i < list.length; i++) {
				f = list[i];
				// If library file
				if (f.toLowerCase().endsWith(".osl")) {
					// Get library name without extension
					name = Resources.getName(f);
					// Drops the four-character ".osl" suffix, so "Roads.osl" becomes "Roads".
					libraryName = name.substring(0, name.length() - 4);
					// Check if not already loaded
					isFirst = true;
					// Names are compared without case. The first directory scanned wins, so
					// earlier path entries take precedence over later ones.
					checkIfAlreadyLoaded: for (SymbolLibraryWrapper wrapper : foundResults) {
						if (wrapper.getName().equalsIgnoreCase(libraryName)) {
							isFirst = false;
							break checkIfAlreadyLoaded;
						}
					}
					if (isFirst) {
						foundResults.add(new SymbolLibraryWrapper(libraryName,
								null, f));
					}
				}
			}
		} catch (Exception e) {
			Message.printError("SymbolLibraryScanner", e,
					"Error while checking symbol directory '" + directory
							+ "'");
		}
	}

	/**
	 * Scans all libraries available.
	 */
	static void scanLibraries(ArrayList<SymbolLibraryWrapper> foundResults) {
		long now;
		final String symbolPath;
		ArrayList pathList;
		String[] p;
		// Wait at least 1 minute between scans
		now = System.currentTimeMillis();
		if ((now - lastScanTime) < 60000) {
			return;
		}
		// Get symbol path
		pathList = new ArrayList();
		symbolPath = Settings.get("orbit.symbol.path", "");
		if (symbolPath.length() > 0) {
			Message.print("SymbolLibraryScanner", "Orbit symbol path is '"
					+ symbolPath + "'");
			// Get path elements
			p = Strings.split(symbolPath, ";");
			for (int i = 0; i < p.length; i++) {
				// Replace meta mappings
				p[i] = Settings.replaceMetaMappings(p[i]);
				// Add to path
				pathList.add(p[i]);
			}
		} else {
			// Use default paths
			pathList.add(Settings.replaceMetaMappings("<SYSTEMPATH>/symbols"));
			String other = Settings.replaceMetaMappings("<LIBPATH>/symbols");
			// Avoids scanning the same directory twice when both defaults resolve to the same
			// path.
			if (!pathList.contains(other)) {
				pathList.add(other);
			}
		}
		// Do the scan for all defined paths
		p = (String[]) pathList.toArray(new String[0]);
		for (int i = 0; i < p.length; i++) {
			// Scan
			scanDirectory(
					Settings.replaceMetaMappings(p[i]).trim(), foundResults);
		}
		// Remember scan time
		lastScanTime = now;
	}

}
