package com.torvibex.app.framework;

import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;

import java.io.File;

/**
 * Used to avoid implementing all method on extensions creation
 */
public abstract class AbstractExtension implements AppExtension {

    @Override
    public Object doAction(String action, Object... params) throws Exception {
        // Default for extensions that handle no actions: every action yields null.
        return null;
    }

    /**
     * @return The application of the extension; null for an extension that keeps none
     */
    public Application getApplication() {
        return null;
    }

    /**
     * @return The workspace of the application
     */
    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }

    /**
     * @return The desktop of the application
     */
    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }

    /**
     * @return The directory of the extension; null for an extension that keeps none
     */
    public File getExtensionDirectory() {
        return null;
    }

    /**
     * @return The properties of the extension (each extension names their kind); null for one that keeps none
     */
    public Object getProperties() {
        return null;
    }

}
