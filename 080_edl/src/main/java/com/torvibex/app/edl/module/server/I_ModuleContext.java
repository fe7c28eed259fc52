package com.torvibex.app.edl.module.server;

/**
 * The context in which the server opens a module.
 */
public interface I_ModuleContext {
}
