/*
 * Contract of a module's server side: openModule receives the context and the module's settings
 * map, processRequest turns each ModuleRequest into a ModuleReply, and closeModule ends the
 * module; name and description identify it.
 */
package com.torvibex.app.edl.module.server;

import com.torvibex.app.edl.module.ModuleReply;
import com.torvibex.app.edl.module.ModuleRequest;
import com.torvibex.app.edl.util.DataObjectMap;

/**
 * The server side of a module: opened with its settings, it answers the requests of its clients.
 */
public abstract class AbstractModuleServer {

	public abstract void openModule(I_ModuleContext context, DataObjectMap dataObjectMap) throws Exception;

	public abstract void closeModule() throws Exception;

	public abstract String getModuleName();

	public abstract String getModuleDescription();

	public abstract ModuleReply processRequest(ModuleRequest request) throws Exception;

}
