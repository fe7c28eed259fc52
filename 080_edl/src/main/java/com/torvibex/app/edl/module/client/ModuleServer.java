/*
 * Client-side entry to module servers: each call wraps its payload in a ModuleRequest, passes it
 * to the service, and unwraps the ModuleReply it expects back.
 */
package com.torvibex.app.edl.module.client;

import com.torvibex.app.edl.module.ModuleReply;
import com.torvibex.app.edl.module.ModuleRequest;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.tool.network.I_Service;

/**
 * The server side of a module, as a client reaches it through the service that launched the
 * module.
 */
public class ModuleServer {

	private final I_Service service;

	public ModuleServer(I_Service service) {
		this.service = service;
	}

	/**
	 * Sends a request to the module and returns the data of its reply.
	 */
	public DataObject process(String module, DataObject request) throws Exception {
		// The cast expects the service to answer a ModuleRequest with a ModuleReply; any other
		// object throws ClassCastException, and a null reply throws NullPointerException on
		// getDataObject.
		ModuleReply reply = (ModuleReply) service.process(new ModuleRequest(module, request));
		return reply.getDataObject();
	}

	/**
	 * Sends a request about the data of a municipality (its NIS code) to the module and returns
	 * the data of its reply.
	 */
	public DataObject process(int nis, DataObject request) throws Exception {
		// The module name is null here, so only the NIS code identifies what the request is about.
		ModuleReply reply = (ModuleReply) service.process(new ModuleRequest(null, nis, request));
		return reply.getDataObject();
	}
}
