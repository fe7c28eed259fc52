package com.torvibex.app.ext.moviemaker;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'movie maker' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(MovieMakerExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(MovieMakerExtension.class.getName());
    }
}
