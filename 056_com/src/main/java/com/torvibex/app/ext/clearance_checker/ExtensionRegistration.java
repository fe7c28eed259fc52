/*
 * Plugs the clearance checker into the application extension framework. register adds
 * ClearanceCheckerExtension to AppExtensionManager by its class name, and unregister removes it
 * under that same name, so the two calls always match.
 */
package com.torvibex.app.ext.clearance_checker;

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
        return "The 'clearance checker' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ClearanceCheckerExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ClearanceCheckerExtension.class.getName());
    }

}
