/*
 * Makes ImagePixelCreatorExtension known to the application extension manager by its fully
 * qualified class name. register adds that name and unregister removes the same name, so the two
 * calls undo each other.
 */
package com.torvibex.app.ext.image_pixel_creator;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'image pixel creator' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ImagePixelCreatorExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ImagePixelCreatorExtension.class.getName());
    }
}
