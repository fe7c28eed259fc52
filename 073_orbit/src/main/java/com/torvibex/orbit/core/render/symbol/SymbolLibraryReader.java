/*
 * Builds a SymbolLibrary from a zip archive given as a local file path, a resource location or raw
 * bytes. The public methods open a ResourcePool over the archive, pass it to loadLibrary and close
 * it once loading returns. loadLibrary walks every listed entry and skips names that end in a
 * separator or whose last part starts with a dot. For each remaining entry it loads optional
 * properties from a same-named .ini entry and lets the matching symbol reader build the symbol.
 * Each entry's failure is logged without stopping the rest, and the result is sorted by symbol
 * name.
 */
package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.dataset.factory.ADataSetFactory;
import com.torvibex.orbit.core.render.symbol.dataset.DataSetSymbolReader;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbolReader;
import com.torvibex.orbit.core.render.symbol.text.TextSymbolReader;
import com.torvibex.orbit.core.render.symbol.vector.VectorSymbolReader;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.orbit.system.dataset.driver.ZipFileResourcePool;
import com.torvibex.orbit.system.dataset.driver.ZipStreamResourcePool;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resource;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Used for reading libraries of symbols.
 */
public final class SymbolLibraryReader {

	/**
	 * Constructor.
	 */
	private SymbolLibraryReader() {
	}

	/**
	 * Loads a library of symbols.
	 */
	private static SymbolLibrary loadLibrary(String libraryName,
			ResourcePool pool, ADataSetFactory dataFactory) throws Exception {
		ArrayList symbolList;
		String[] list;
		int i;
		boolean ok;
		boolean noAccessFlag;
		String f;
		int p;
		boolean isVectorFile;
		boolean isImageFile;
		boolean isTextFile;
		boolean isDataSetFile;
		Properties properties;
		ItemInput in;
		String baseFileName;
		Symbol symbol;
		symbolList = new ArrayList();
		list = pool.listResources();
		// Check each resource for files which can be used as symbols
		noAccessFlag = false;
		// The labelled loop lets a failed access test end the whole scan; the library is then
		// returned with whatever symbols were read, which is none when the very first test fails.
		checkNoAccess: for (i = 0; i < list.length; i++) {
			try {
				// The access test runs only while noAccessFlag is false. It stays false when the
				// test throws, so the test is then repeated on the next entry.
				if (noAccessFlag == false) {
					// Perform one time test
					ok = true;
					f = list[i];
					// The name part starts after the last '/', or after the last '\\' when there
					// is none; with neither, p is -1 and the check looks at index 0. For example,
					// "dir/up" gives p=3 and checks "u" at index 4.
					p = f.lastIndexOf('/');
					if (p < 0) {
						p = f.lastIndexOf('\\');
					}
					// A file name ?
					if (p + 1 == Strings.getLength(f)
							|| Strings.equals(Strings.charStringAt(f, p + 1), ".")) {
						// Directory-like or dot-prefixed entries need no test, so ok stays true.
						ok = true;
					} else {
						// The combined condition below reduces to the image check, so only entries
						// the image reader accepts run doOneTimeTest.
						isVectorFile = VectorSymbolReader.acceptsResource(f);
						isImageFile = ImageSymbolReader.acceptsResource(f);
						isTextFile = TextSymbolReader.acceptsResource(f);
						isDataSetFile = DataSetSymbolReader
								.acceptsResource(f);
						// If suitable file
						if ((isVectorFile || isImageFile || isTextFile || isDataSetFile)
								&& ImageSymbolReader.acceptsResource(f)) {
							// Perform check
							ok = ImageSymbolReader.doOneTimeTest(pool, f);
						}
					}
					// Abort if no access
					if (ok == false) {
						Message
								.printError("SymbolLibraryReader",
										"No access to internet for library '"
												+ libraryName + "'!");
						// Leaving here skips every later entry, including those the readers would
						// accept.
						break checkNoAccess;
					}
				}
				// One time test passed, mark as done :
				noAccessFlag = true;
				f = list[i];
				p = f.lastIndexOf('/');
				if (p < 0) {
					p = f.lastIndexOf('\\');
				}
				// A file name ?
				if (p + 1 != Strings.getLength(f)
						&& !Strings.equals(Strings.charStringAt(f, p + 1), ".")) {
					isVectorFile = VectorSymbolReader.acceptsResource(f);
					isImageFile = ImageSymbolReader.acceptsResource(f);
					isTextFile = TextSymbolReader.acceptsResource(f);
					isDataSetFile = DataSetSymbolReader.acceptsResource(f);
					// If suitable file
					if (isVectorFile || isImageFile || isTextFile
							|| isDataSetFile) {
						properties = new Properties();
						// Optional per-symbol settings sit beside the symbol under the same name
						// with an ini extension; when it is missing, the reader gets empty
						// properties.
						baseFileName = FileSystem.replaceExtension(f, "ini");
						if (pool.hasResource(baseFileName)) {
							in = pool.readResource(baseFileName);
							if (in != null) {
								properties.load(new ItemInputStream(in));
								pool.closeRead(in);
							}
						}
						// Get symbol name
						baseFileName = FileSystem.trimExtension(f);
						// Read the symbol
						symbol = null;
						// These checks are not exclusive. If several readers accept one name, each
						// reads it in turn and the last one wins: data set over text over image
						// over vector.
						if (VectorSymbolReader.acceptsResource(f)) {
							symbol = VectorSymbolReader.read(baseFileName, f,
									pool, properties);
						}
						if (ImageSymbolReader.acceptsResource(f)) {
							symbol = ImageSymbolReader.read(baseFileName, f,
									pool, properties);
						}
						if (TextSymbolReader.acceptsResource(f)) {
							symbol = TextSymbolReader.read(baseFileName, f,
									pool, properties);
						}
						if (DataSetSymbolReader.acceptsResource(f)) {
							symbol = DataSetSymbolReader.read(baseFileName, f,
									pool, properties, dataFactory);
						}
						// Ensure we got the symbol
						if (symbol != null) {
							// Add to the list
							symbolList.add(symbol);
						} else {
							// Issue warning
							Message.print("SymbolLibraryReader",
									"Symbol '" + baseFileName
											+ "' was not read");
						}
					}
				}
			} catch (Exception e) {
				// Catching inside the loop means one bad entry only costs that symbol.
				Message.printError("SymbolLibraryReader", e,
						"Error while reading symbol '" + list[i] + "'");
			}
		}
		// Sort symbols by name
		Symbol[] loadedSymbols = (Symbol[]) symbolList.toArray(new Symbol[0]);
		// Symbols end up ordered by name through SymbolNameComparator, whatever order the pool
		// listed them in.
		Arrays.sort(loadedSymbols, new SymbolNameComparator());
		return new SymbolLibrary(libraryName, loadedSymbols);
	}

	/**
	 * Reads a library into a library object.
	 */
	public static SymbolLibrary read(String fileName,
			ADataSetFactory dataFactory) throws Exception {
		String f;
		File file;
		Resource res;
		ResourcePool pool;
		SymbolLibrary library;
		// The library name comes from the given file name, not from the archive content.
		String libraryName = FileSystem.getName(fileName, false);
		Message.print("SymbolLibraryReader", "Reading symbol library '"
				+ fileName + "'");
		f = fileName;
		file = new File(f);
		// Read from a zip file or a resource
		if (!file.exists()) {
			// Not a local file, use a resource
			res = Resources.create(f);
			// Fails at once when the resource gives no input, before any pool is created.
			if (!res.canInput()) {
				throw new RuntimeException(
						"SymbolLibraryReader : Cannot read symbol library '"
								+ f + "'");
			}
			pool = new ZipStreamResourcePool(res.getInputStream());
		} else {
			// An existing local file is opened directly as a zip file.
			pool = ZipFileResourcePool.openFile(f);
		}
		// Now load the library
		library = loadLibrary(libraryName, pool, dataFactory);
		pool.close();
		Message.print("SymbolLibraryReader", "Read "
				+ library.getSymbols().length + " symbols");
		return library;
	}

	/**
	 * Creates a library from the content of a zip file.
	 */
	public static SymbolLibrary readFromContent(String libraryName,
			byte[] content, ADataSetFactory dataFactory) throws Exception {
		SymbolLibrary library;
		ResourcePool pool;
		Message.print("SymbolLibraryReader", "Creating symbol library '"
				+ libraryName + "'");
		// The byte array is opened as zip content; the library name is taken as given by the
		// caller.
		pool = ZipFileResourcePool.openFileContent(content);
		library = loadLibrary(libraryName, pool, dataFactory);
		pool.close();
		Message.print("SymbolLibraryReader", "Read "
				+ library.getSymbols().length + " symbols");
		return library;
	}
}
