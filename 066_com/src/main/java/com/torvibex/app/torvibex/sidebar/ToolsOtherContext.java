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
}
