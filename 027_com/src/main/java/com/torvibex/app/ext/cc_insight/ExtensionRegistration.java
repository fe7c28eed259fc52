/*
 * Registers and unregisters the context insights extension with AppExtensionManager by passing the
 * class name of CCInsightExtension rather than an instance; unregister removes the same name that
 * register adds.
 */
package com.torvibex.app.ext.cc_insight;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'context insights' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(CCInsightExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(CCInsightExtension.class.getName());
    }
}
