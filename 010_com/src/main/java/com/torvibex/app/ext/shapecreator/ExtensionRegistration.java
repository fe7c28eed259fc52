/*
 * Hooks the shape creator application extension into the extension framework by the class name of
 * ShapeCreatorExtension, which register adds to AppExtensionManager and unregister removes again
 * under the same name.
 */
package com.torvibex.app.ext.shapecreator;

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
        return "The 'shape creator' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ShapeCreatorExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ShapeCreatorExtension.class.getName());
    }

}
