/*
 * Adds the class name of MobileMappingAgivExtension to AppExtensionManager on register and removes
 * the same name on unregister, so the two calls must stay paired.
 */
package com.torvibex.app.ext.mobile_mapping_agiv;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'mobile mapping AGIV' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(MobileMappingAgivExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(MobileMappingAgivExtension.class.getName());
    }
}
