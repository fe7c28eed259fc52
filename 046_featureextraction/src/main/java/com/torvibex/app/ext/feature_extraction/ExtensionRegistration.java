/*
 * Registers FeatureExtractionClient with AppExtensionManager by its class name on register and
 * removes that same name on unregister. Both calls build the name the same way, so they stay in
 * step if the class is renamed.
 */
package com.torvibex.app.ext.feature_extraction;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'feature extraction' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(FeatureExtractionClient.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(FeatureExtractionClient.class.getName());
    }
}
