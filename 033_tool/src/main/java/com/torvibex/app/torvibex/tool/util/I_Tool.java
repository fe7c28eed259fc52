package com.torvibex.app.torvibex.tool.util;

import javax.swing.JComponent;

/**
 * Interface implemented by tools.
 */
public interface I_Tool {

    /**
     * @param manager Manager of tool
     */
    public void setManager(I_ToolManager manager);

    /**
     * @return Name of tool.
     */
    public String getName();

    /**
     * @return Description of tool.
     */
    public String getDescription();

    /**
     * @return JComponent Component of tool, that can be already existing or just
     * returned (e.g., object invoked).
     */
    public JComponent getComponent();

    /**
     * Directive for open, shortcutable actions to be listed under group(s)
     * @return List of group identifiers
     */
    public Object[] getCategory();

}
