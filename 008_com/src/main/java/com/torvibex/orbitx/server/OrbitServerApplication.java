/*
 * Implements ToolApplication for a process that has no window, workspace, user or extensions, so
 * that code written against that interface can run inside the server. Every interface method is a
 * no-op or returns null, an empty array or one of its arguments unchanged, except getLicenseKey,
 * which forwards to the OrbitServer given at construction. Listeners are accepted and dropped, so
 * no callback ever fires.
 */
package com.torvibex.orbitx.server;

import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.application.ToolApplicationListener;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
* Dummy ToolApplication used by the server; only the license key is provided.
*/

final class OrbitServerApplication implements ToolApplication {

    /**
     * The constructor does not check this for null; a null value shows up as a
     * NullPointerException inside getLicenseKey, where it is caught.
     */
    private OrbitServer server;


    OrbitServerApplication(
            OrbitServer server
    ) {

        this.server = server;

    }


    /**
     * Listeners are not stored, so registering one has no effect and removeListener has nothing to
     * remove.
     */
    public final void addListener(
            ToolApplicationListener listener
    ) {
    }


    public final void removeListener(
            ToolApplicationListener listener
    ) {
    }


    public final Container getContainer() {

        return null;

    }


    public final JFrame getFrame() {

        return null;

    }


    public final JMenuBar getMenuBar() {

        return null;

    }


    public final OToolBar getToolBar() {

        return null;

    }


    public final ToolWorkspace getToolWorkspace() {

        return null;

    }


    public final Object getComponent(
            String id
    ) {

        return null;

    }


    /**
     * Returns a new zero-length array rather than null, so callers can loop over the result
     * without a null check; the two findExtension overloads and getExtension return null instead.
     */
    public final ToolAppExtension[] listExtensions() {

        return new ToolAppExtension[ 0 ];

    }


    public final ToolAppExtension findExtension(
            String extensionId) {

        return null;

    }


    public final <T> T findExtension(
            Class<T> extensionClass
    ) {

        return null;

    }


    public final ToolAppExtension getExtension(
            String extensionId) {

        return null;

    }


    public final String makeRelativeToWorkspace(
            String path,
            String context
    ) {

        return context;

    }


    public final String makeAbsoluteFromWorkspace(
            String path,
            String context
    ) {

        return context;

    }


    public final LicenseKey getLicenseKey() {

        // Any RuntimeException from the server is logged and turned into a null key, including the
        // NullPointerException thrown when the server field is null. Callers must treat null as
        // meaning no license is available.
        try {

            return server.getLicenseKey();

        } catch ( RuntimeException e ) {

            Message.printError(
                    "OrbitServerApplication",
                    e,
                    "Error while getting license" );

            return null;

        }

    }


    public final ServerLogin getServerLogin() {

        return null;

    }


    public final String getUserDisplayName() {

        return null;

    }


    public final String getUserLoginName() {

        return null;

    }


    public final String getUserLoginPassword() {

        return null;

    }


    public final String getUserGroupLoginName() {

        return null;

    }


    public final Object doAction(
            String actionId,
            Object... parameters
    ) throws Exception {

        return null;

    }


    public final void openPreferenceItem(
            String preferenceSectionId,
            String preferenceItemId
    ) {
    }


    public final void showDetectorInPreferencePanel(
            String categoryId
    ) {
    }

}
