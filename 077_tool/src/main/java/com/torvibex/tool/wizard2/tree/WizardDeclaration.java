package com.torvibex.tool.wizard2.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class represents a wizard displayed in the wizard tree. Selecting it asks its extension to
 * activate the wizard by its internal name.
 */
public final class WizardDeclaration extends DefaultMutableTreeNode
{
    private String extensionName;
    private WizardGroup group;
    private String internalName;
    private String displayName;
    private boolean enabled;

    /**
     * Constructor of the class.
     * @param extensionName Name of the extension that created the wizard.
     * @param group Group containing this wizard.
     * @param internalName Name identifying the wizard in its extension.
     * @param displayName Name of the wizard to be displayed.
     */
    public WizardDeclaration(String extensionName, WizardGroup group, String internalName, String displayName)
    {
        this.extensionName = extensionName;
        this.group = group;
        this.internalName = internalName;
        this.displayName = displayName;
        this.enabled = true;
    }

    public final String getExtensionName()
    {
        return extensionName;
    }

    public final String getInternalName()
    {
        return internalName;
    }

    /**
     * Is this wizard enabled? A disabled wizard is shown greyed and cannot be selected.
     * @return True if this wizard is enabled, false otherwise.
     */
    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public final boolean isLeaf()
    {
        return true;
    }

    @Override
    public final TreeNode getParent()
    {
        return group;
    }

    @Override
    public final String toString()
    {
        return displayName;
    }
}
