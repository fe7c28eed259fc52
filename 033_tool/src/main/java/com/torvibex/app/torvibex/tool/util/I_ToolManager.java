package com.torvibex.app.torvibex.tool.util;

import java.awt.Component;

/**
 * Interface implemented by a manager of tools.
 */
public interface I_ToolManager {
    /**
     * @return Parent component.
     */
    public Component getParent();
}
