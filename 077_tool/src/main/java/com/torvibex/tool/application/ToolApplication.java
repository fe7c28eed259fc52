package com.torvibex.tool.application;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * A class representing the global application that is displayed to the users, together with its
 * Menu.
 */
public interface ToolApplication {

    /**
     * Adds the given listener to the toolApplication.
     * @param toolApplicationListener The listener to add
     */
    void addListener(ToolApplicationListener toolApplicationListener);

    /**
     * Removes the given listener
     *
     * @param toolApplicationListener The listener of the app to remove
     */
    void removeListener(ToolApplicationListener toolApplicationListener);

    /**
     * Return the container of this application.
     * @return The container of this application
     */
    Container getContainer();

    /**
     * The owner frame of this application.
     * @return The owner frame of this application
     */
    JFrame getFrame();

    /**
     * Return the menu of the application
     * @return the menu of the application
     */
    JMenuBar getMenuBar();

    /**
     * Return the main toolbar of the application
     * @return THe main toolbar of the application.
     */
    OToolBar getToolBar();

    /**
     * Return the tool workspaces of this application
     * @return The workspace of this application.
     */
    ToolWorkspace getToolWorkspace();

    /**
     * Returns the GUI component whose id is specified in parameter
     * @param name The GUI component id
     * @return THe component corresponding to  name
     */
    Object getComponent(String name);

    /**
     * List all available extensions.
     * @return List of all available extensions
     */
    ToolAppExtension[] listExtensions();

    /**
     * Find an extension.
     * @param name Extension name
     * @return null or the extension
     */
    ToolAppExtension findExtension(String name);

    /**
     * Find an extension by class
     * @param c Extension class to find
     * @param <T> Extension type
     * @return Extension instance of null
     */
    <T> T findExtension(Class<T> c);

    /**
     * Retrieve an extension.
     * @param name Extension name
     * @return Extension instance
     */
    ToolAppExtension getExtension(final String name);

    /**
     * Transform an absolute path to a filename relative to the work directory.
     * @param absoluteFilename Absolute path of the file to convert
     * @param msg Purpose of the file to display in the error message
     * @return Relative path to the workspace directory
     */
    String makeRelativeToWorkspace(String absoluteFilename, String msg);

    /**
     * Convert path to absolute path relative to the workspace directory
     * @param absolutePath The file corresponding to the absolute path.
     * @param msg Purpose of the file to display in the error message
     * @return The absolute path
     */
    String makeAbsoluteFromWorkspace(String absolutePath, String msg);

    /**
     * Provides current license key which permits checking for module activations
     * @return The current license key
     */
    LicenseKey getLicenseKey();

    /**
     * @return Current login used to connect with the server
     */
    ServerLogin getServerLogin();

    /**
     * @return The current user name
     */
    String getUserDisplayName();

    /**
     * @return The current user login name
     */
    String getUserLoginName();

    /**
     * @return Current user password used to connect with the server
     */
    String getUserLoginPassword();

    /**
     * @return Current user groupe login name used to connect with the server
     */
    String getUserGroupLoginName();

    /**
     * Trigger action on one or many component
     * @param id ID of the component
     * @param args Argument to pass to the component
     * @return The message for components
     * @throws Exception in case of error
     */
    Object doAction(String id, Object... args) throws Exception;

    /**
     * The method returns nothing, so callers get no report of whether a matching preference item
     * was found.
     */
    void openPreferenceItem(String title, String itemTitle);

    /**
     * Open preference detector panel
     * @param title detectorName
     */
    void showDetectorInPreferencePanel(String title);
}
