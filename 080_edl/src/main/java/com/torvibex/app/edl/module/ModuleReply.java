/*
 * Immutable wrapper of the DataObject that a module server's processRequest returns and
 * ModuleServer unwraps for the client.
 */
package com.torvibex.app.edl.module;

import com.torvibex.app.edl.util.DataObject;

/**
 * The reply of the server side of a module.
 */
public class ModuleReply {

	private final DataObject dataObject;

	public ModuleReply(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public DataObject getDataObject() {
		return dataObject;
	}
}
