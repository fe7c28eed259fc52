package com.torvibex.app.framework;

import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.application.UIFApplication;

/**
 * Application as seen by extensions: UIFApplication plus access to the workspace.
 */
public interface Application extends UIFApplication {

    /**
     * Get the current workspace
     * @return Workspace
     */
    Workspace getWorkspace();

}
