/*
 * Registers the script tab by adding the fully qualified class name of ScriptExtension to
 * AppExtensionManager, and unregisters it by removing that same name, so the two calls always stay
 * matched.
 */
package com.torvibex.app.torvibex.script;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration of the script tab
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'script' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ScriptExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ScriptExtension.class.getName());
    }
}
