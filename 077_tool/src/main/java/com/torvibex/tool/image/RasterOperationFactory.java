/*
 * Builds a raster operation by reflection from the first key of a data key file. The class named
 * by that key's Class child is created through its no-argument constructor and then given the same
 * key as its parameters. Any later keys in the file are ignored.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;

import java.io.File;

/**
 * Creates raster operations from data key files. The first key names the operation class in its
 * child "Class" and holds the parameters handed to {@link RasterOperation#setParameters}.
 */
public final class RasterOperationFactory {

	/**
	 * Read a raster operation from a file. The operation class needs a public constructor
	 * without arguments.
	 */
	public static RasterOperation readFromFile(File file) throws Exception {
		DataKey[] keys = DataKeyStore.readFile(file.getPath());
		if (keys == null || keys.length == 0) {
			throw new RuntimeException("RasterOperationFactory : No operation in '" + file + "'");
		}
		String className = keys[0].getChildValue("Class", "").trim();
		if (className.length() == 0) {
			throw new RuntimeException("RasterOperationFactory : No operation class in '" + file + "'");
		}
		// A class that does not implement RasterOperation fails here with a ClassCastException.
		RasterOperation operation = (RasterOperation) Class.forName(className).getDeclaredConstructor().newInstance();
		operation.setParameters(keys[0]);
		return operation;
	}

	private RasterOperationFactory() {
	}
}
