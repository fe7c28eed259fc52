/*
 * Registers the template extraction extension class with the application's extension manager by
 * class name, and removes the same class name on unregister.
 */
package com.torvibex.app.ext.template_extraction;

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
        return "The 'template extraction' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        // The same class name string is passed to removeExtension in unregister.
        AppExtensionManager.addExtension(TemplateExtractionExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(TemplateExtractionExtension.class.getName());
    }

}
