package com.torvibex.tool.wizard2.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class represents a wizard group displayed in the wizard tree.
 */

public final class WizardGroup extends DefaultMutableTreeNode
{
    private String extensionName;
    /**
     * Parent returned by getParent(). The inherited getPath() follows this chain upward and stops
     * at a group whose group is null.
     */
    private WizardGroup group;
    private String displayName;
    /**
     * Children live in this list, not in the inherited node storage, and the tree reads them only
     * through the overrides below. Add them with the typed add methods here, not with the
     * inherited ones.
     */
    private ArrayList<TreeNode> children;
    private boolean mappingGroup;
    private boolean assetInventoryGroup;

    /**
     * Constructor of the class.
     * @param extensionName Name of the extension that created the wizard.
     * @param group Group containing this group.
     * @param displayName Name of the group to be displayed.
     */

    public WizardGroup(String extensionName, WizardGroup group, String displayName)
    {
        this.extensionName = extensionName;
        this.group = group;
        this.displayName = displayName;

        children = new ArrayList<TreeNode>();
        mappingGroup = false;
        assetInventoryGroup = false;
    }

    /**
     * Gets the name of the extension that created the wizard.
     * @return The name of the extension.
     */

    public final String getExtensionName()
    {
        return extensionName;
    }

    /**
     * Gets the group containing this object.
     * @return The group containing this object.
     */

    public final WizardGroup getGroup()
    {
        return group;
    }

    /**
     * Gets the name of the group to be displayed.
     * @return The name of the group to be displayed.
     */

    public final String getDisplayName()
    {
        return displayName;
    }

    /**
     * Is this group a mapping group?
     * @return True if this group is a mapping group, false otherwise.
     */

    public final boolean isMappingGroup()
    {
        return mappingGroup;
    }

    /**
     * Defines whether this group is a mapping group.
     * @param mappingGroup True if this group is a mapping group, false otherwise.
     */

    public final void setMappingGroup(boolean mappingGroup)
    {
        this.mappingGroup = mappingGroup;
    }

    /**
     * Is this group an asset inventory group?
     * @return True if this group is an asset inventory group, false otherwise.
     */

    public final boolean isAssetInventoryGroup()
    {
        return assetInventoryGroup;
    }

    /**
     * Defines whether this group is an asset inventory group.
     * @param assetInventoryGroup True if this group is an asset inventory group, false otherwise.
     */

    public final void setAssetInventoryGroup(boolean assetInventoryGroup)
    {
        this.assetInventoryGroup = assetInventoryGroup;
    }

    /**
     * Is this group empty?
     * @return True if this group is empty, false otherwise.
     */

    public final boolean isEmpty()
    {
        if (children.size() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Adds a wizard in this group.
     * @param wizard Wizard to be added.
     */

    public final void add(WizardDeclaration wizard)
    {
        // Duplicates are not checked, so the same node added twice is listed twice. The wizard's
        // parent is not set here.
        children.add(wizard);
    }

    /**
     * Adds a group in this group.
     * @param group Group to be added.
     */

    public final void add(WizardGroup group)
    {
        children.add(group);
    }

    /**
     * Removes a wizard in this group.
     * @param wizard Wizard to be removed.
     */

    public final void remove(WizardDeclaration wizard)
    {
        // Removes the first equal entry; does nothing if the wizard is absent.
        children.remove(wizard);
    }

    /**
     * Removes a group in this group.
     * @param group Group to be removed.
     */

    public final void remove(WizardGroup group)
    {
        children.remove(group);
    }

    /**
     * Clears this group (removes all the tree nodes in this group).
     */

    public final void clear()
    {
        children.clear();
    }

    /**
     * Sorts the children of this group (first the wizards then the groups, each sorted by their name).
     */

    public final void sortChildren()
    {
        // Wizards come before groups; within each kind, nodes are ordered by display text,
        // ignoring case.
        Collections.sort(children, new Comparator<TreeNode>()
        {
            @Override
            public int compare(TreeNode treeNode1, TreeNode treeNode2)
            {
                boolean group1 = (treeNode1 instanceof WizardGroup);
                boolean group2 = (treeNode2 instanceof WizardGroup);

                if (group1 != group2)
                {
                    // Example: group vs wizard gives 1 - 0 = 1, so the group sorts after the
                    // wizard; the reverse gives -1.
                    return (group1?1:0) - (group2?1:0);
                }
                else
                {
                    // A node whose toString() returns null, such as a group with a null display
                    // name, makes this comparison throw.
                    return treeNode1.toString().toLowerCase().compareTo(treeNode2.toString().toLowerCase());
                }
            }
        });
    }

    @Override
    public final int getChildCount()
    {
        return children.size();
    }

    @Override
    public final TreeNode getChildAt(int index)
    {
        // An index outside 0..getChildCount()-1 throws IndexOutOfBoundsException.
        return children.get(index);
    }

    @Override
    public final Enumeration children()
    {
        // Copies into a Vector, so the enumeration is a snapshot that later add or remove calls do
        // not change.
        return new Vector(children).elements();
    }

    @Override
    public final int getIndex(TreeNode treeNode)
    {
        // Returns -1 when the node is not a child of this group.
        return children.indexOf(treeNode);
    }

    @Override
    public final boolean getAllowsChildren()
    {
        return true;
    }

    @Override
    public final boolean isLeaf()
    {
        // Always false, so even an empty group shows as a folder rather than a leaf.
        return false;
    }

    @Override
    public final TreeNode getParent()
    {
        return group;
    }

    @Override
    public final String toString()
    {
        return getDisplayName();
    }
}
