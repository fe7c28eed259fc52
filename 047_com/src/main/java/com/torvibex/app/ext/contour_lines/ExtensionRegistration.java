/*
 * Adds ContourLinesExtension to AppExtensionManager by class name on register and removes the same
 * name on unregister. Because both calls build the name the same way, registration and removal
 * always match.
 */
package com.torvibex.app.ext.contour_lines;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'contour lines' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ContourLinesExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ContourLinesExtension.class.getName());
    }
}
