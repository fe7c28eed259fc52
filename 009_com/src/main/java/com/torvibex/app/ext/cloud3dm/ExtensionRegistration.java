/*
 * Hooks the cloud upload application extension into the extension framework by the class name of
 * Cloud3DMExtension: register adds that name to AppExtensionManager and unregister removes the
 * same name.
 */
package com.torvibex.app.ext.cloud3dm;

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
        return "The 'cloud upload' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(Cloud3DMExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(Cloud3DMExtension.class.getName());
    }

}
