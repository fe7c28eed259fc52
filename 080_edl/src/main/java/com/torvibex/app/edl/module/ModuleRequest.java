/*
 * Immutable request to a module server, holding the target module name, a municipality NIS code
 * and the DataObject payload. The two-argument constructor sets the NIS code to 0, and
 * ModuleServer builds one with a null module name for NIS requests.
 */
package com.torvibex.app.edl.module;

import com.torvibex.app.edl.util.DataObject;

/**
 * A request to the server side of a module.
 */
public class ModuleRequest {

	private final String module;

	private final DataObject dataObject;

	/** NIS code of the municipality whose data the request is about; 0 for none. */
	private final int nis;

	public ModuleRequest(String module, DataObject dataObject) {
		this(module, 0, dataObject);
	}

	public ModuleRequest(String module, int nis, DataObject dataObject) {
		this.module = module;
		this.nis = nis;
		this.dataObject = dataObject;
	}

	public int getNIS() {
		return nis;
	}

	public String getModule() {
		return module;
	}

	public DataObject getDataObject() {
		return dataObject;
	}
}
