/*
 * ToolsOther calls navigateToTools after a popup menu item shows a tool panel; the getters expose
 * the sibling side bars.
 */
package com.torvibex.app.torvibex.sidebar;

/**
 * Context for tools other.
 *
 */
public interface ToolsOtherContext {
    /**
     * Navigate to tools.
     */
    public void navigateToTools();      

    public ToolsOther getToolsOther();

    public ToolsSideBar2D getTools2D();

    public ToolsSideBar3D getTools3D();

    public ToolsSideBarGL getToolsGL();

    public LibrarySideBar getLibrary();
}
