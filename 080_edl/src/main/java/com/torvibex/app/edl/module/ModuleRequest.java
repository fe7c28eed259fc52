package com.torvibex.app.edl.module;

import com.torvibex.app.edl.util.DataObject;

/**
 * A request to the server side of a module.
 */
public class ModuleRequest {

	private final String module;

	private final DataObject dataObject;

	public ModuleRequest(String module, DataObject dataObject) {
		this.module = module;
		this.dataObject = dataObject;
	}

	public String getModule() {
		return module;
	}

	public DataObject getDataObject() {
		return dataObject;
	}
}
