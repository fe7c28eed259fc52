/*
 * Hooks the extension into the application by handing the ExtensionManager class name to
 * AppExtensionManager on register and taking the same name back out on unregister, so the two
 * calls work as a matched pair.
 */
package com.torvibex.app.ext.panorama;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

public final class ExtensionRegistration implements Extension {
    public String getDescription() {
        return "The 'mapping' application extension";
    }

    @Override
    public void register() throws Exception {
        AppExtensionManager.addExtension(ExtensionManager.class.getName());
    }

    @Override
    public void unregister() throws Exception {
        AppExtensionManager.removeExtension(ExtensionManager.class.getName());
    }
}
