/*
 * Registers the clash detection extension with the extension framework. register and unregister
 * add or remove the extension's class name in AppExtensionManager's list.
 */
package com.torvibex.app.ext.clash_detection2;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Extension registration.
 */
public final class ExtensionRegistration implements Extension {

    /**
     * @{@link Extension}
     */
    public final String getDescription() {
        return "The 'clash detection' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        // Only the class name is stored, so ClashDetectionExtension is not instantiated here.
        AppExtensionManager.addExtension(ClashDetectionExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        // Removes by the same name string that register added.
        AppExtensionManager.removeExtension(ClashDetectionExtension.class.getName());
    }

}
