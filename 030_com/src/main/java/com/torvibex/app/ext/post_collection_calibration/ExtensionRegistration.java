/*
 * Adds the post collection calibration extension's class name to the application extension list on
 * register, and removes it on unregister.
 */
package com.torvibex.app.ext.post_collection_calibration;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'post collection calibration' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(PostCollectionCalibrationExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        // The same class name used by register is removed here.
        AppExtensionManager.removeExtension(PostCollectionCalibrationExtension.class.getName());
    }
}
